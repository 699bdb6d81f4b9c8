// Stands in for Google Mobile Ads' MediationBannerAd: the loaded banner's view, placed by the host.
package com.google.android.gms.ads.mediation;

import android.view.View;

public interface MediationBannerAd {
    View getView();
}
