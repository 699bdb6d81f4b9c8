package fiveutils;

import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;

import l7.k_2;

/**
 * Hands a loaded Five native ad to Google Mobile Ads: its texts, and its main view as the media
 * view. Five counts impressions and clicks itself (the adapter forwards them), so the host is told
 * not to.
 */
public class FiveNativeMapper extends UnifiedNativeAdMapper {
    private final k_2 nativeAd;

    public FiveNativeMapper(k_2 nativeAd) {
        this.nativeAd = nativeAd;
    }

    public void mapNativeAd() {
        setHeadline(nativeAd.getAdTitle());
        setBody(nativeAd.getDescriptionText());
        setCallToAction(nativeAd.getButtonText());
        setAdvertiser(nativeAd.getAdvertiserName());
        setMediaView(nativeAd.getAdMainView());
        setHasVideoContent(true);
        setOverrideImpressionRecording(true);
        setOverrideClickHandling(true);
    }
}
