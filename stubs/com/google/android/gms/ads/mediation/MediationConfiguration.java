// Stands in for Google Mobile Ads' MediationConfiguration: the server parameter key of a custom event.
package com.google.android.gms.ads.mediation;

public class MediationConfiguration {
    public static final String CUSTOM_EVENT_SERVER_PARAMETER_FIELD = "parameter";
}
