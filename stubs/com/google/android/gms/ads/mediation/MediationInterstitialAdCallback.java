// Stands in for Google Mobile Ads' MediationInterstitialAdCallback.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

public interface MediationInterstitialAdCallback extends MediationAdCallback {
    void onAdFailedToShow(AdError error);

    void onAdLeftApplication();
}
