// Stands in for Google Mobile Ads' MediationAdCallback: the events every loaded ad reports.
package com.google.android.gms.ads.mediation;

public interface MediationAdCallback {
    void onAdOpened();

    void onAdClosed();

    void reportAdImpression();

    void reportAdClicked();
}
