// Stands in for Google Mobile Ads' AdListener: the callbacks AdView and InterstitialAd report, on
// the main thread.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
