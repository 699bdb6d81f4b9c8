// Stands in for the Adobe Creative SDK's client credentials interface, which the Application supplies.
package com.adobe.creativesdk.foundation.auth;

public interface IAdobeAuthClientCredentials {
    String[] getAdditionalScopesList();

    String getClientID();

    String getClientSecret();

    String getRedirectURI();
}
