/*
 * Runs all four Five adapters once, as the Google Mobile Ads host would, and prints what each host
 * object receives, so the output reads as each ad's sequence of callbacks. State carries through
 * the run: the first loads start the Five SDK, so the second round of initialize finds it already
 * started. The ads read after each idle() are the ones those loads delivered.
 */
package com.bririlor.lineadadapter;

import static com.bririlor.lineadadapter.Host.SLOT;
import static com.bririlor.lineadadapter.Host.idle;
import static com.bririlor.lineadadapter.Host.parameter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the Google Mobile Ads host for the four Five adapters and prints every callback each one
 * hands back: initialization, a load with server parameters {@value Host#SLOT}, showing what
 * loaded, then two requests that fail.
 */
@RunWith(RobolectricTestRunner.class)
public class AdapterExample {
    @Test
    public void run() {
        // setup() takes the activity through to resumed, so its content view is attached and views
        // added to it are shown.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        BririLorLineCustomBanner banner = new BririLorLineCustomBanner();
        BririLorLineCustomInterstitial interstitial = new BririLorLineCustomInterstitial();
        BririLorLineCustomNative nativeAd = new BririLorLineCustomNative();
        BririLorLineCustomRewarded rewarded = new BririLorLineCustomRewarded();
        Adapter[] adapters = {banner, interstitial, nativeAd, rewarded};

        System.out.println("-- initializing the adapters before the Five SDK has started");
        // Nothing has started the Five SDK yet, so this shows what initialize reports in that
        // state.
        initialize(activity, adapters);

        System.out.println("-- loading a banner, an interstitial, a native and a rewarded ad");
        Host bannerHost = new Host("banner");
        banner.loadBannerAd(new MediationBannerAdConfiguration(activity, parameter(SLOT), AdSize.SMART_BANNER), bannerHost);
        Host interstitialHost = new Host("interstitial");
        interstitial.loadInterstitialAd(new MediationInterstitialAdConfiguration(activity, parameter(SLOT)), interstitialHost);
        Host nativeHost = new Host("native");
        nativeAd.loadNativeAd(new MediationNativeAdConfiguration(activity, parameter(SLOT)), nativeHost);
        Host rewardedHost = new Host("rewarded");
        rewarded.loadRewardedAd(new MediationRewardedAdConfiguration(activity, parameter(SLOT)), rewardedHost);
        // Idling lets the load callbacks reach the hosts; host.ad is read only after this.
        idle();

        System.out.println("-- placing the banner and the native media view, showing the interstitial and the rewarded ad");
        // Each host.ad holds the object the adapter passed to onSuccess, cast here to the kind its
        // ad type delivers.
        View bannerView = ((MediationBannerAd) bannerHost.ad).getView();
        content.addView(bannerView);
        UnifiedNativeAdMapper mapper = (UnifiedNativeAdMapper) nativeHost.ad;
        System.out.println("native: headline \"" + mapper.getHeadline() + "\", body \"" + mapper.getBody()
                + "\", call to action \"" + mapper.getCallToAction() + "\", advertiser \"" + mapper.getAdvertiser() + "\"");
        // Attaching the media view starts the native ad's playback, which its host then reports.
        content.addView(mapper.getMediaView());
        ((MediationInterstitialAd) interstitialHost.ad).showAd(activity);
        ((MediationRewardedAd) rewardedHost.ad).showAd(activity);
        idle();
        System.out.println("-- removing the banner");
        // Detaching the banner is what closes it; AdapterTest sees onAdClosed at this point and
        // nothing after.
        content.removeView(bannerView);
        idle();

        System.out.println("-- initializing the adapters again, now that the loads started the Five SDK");
        initialize(activity, adapters);

        System.out.println("-- a banner without a slot id, an interstitial with the application as context");
        // Without FIVE_SLOT_ID the banner is refused with "Missing slotId.".
        new BririLorLineCustomBanner().loadBannerAd(new MediationBannerAdConfiguration(activity,
                parameter("{\"FIVE_APP_ID\":\"app-1\"}"), AdSize.SMART_BANNER), new Host("banner, no slot id"));
        // The interstitial gets the Application instead of an Activity; whatever it hands back is
        // printed.
        new BririLorLineCustomInterstitial().loadInterstitialAd(new MediationInterstitialAdConfiguration(
                activity.getApplication(), parameter(SLOT)), new Host("interstitial, application context"));
        idle();
    }

    private static void initialize(Activity activity, Adapter... adapters) {
        for (Adapter adapter : adapters) {
            // Each host's name joins the adapter's class name and version, and the empty list
            // passes no mediation configurations.
            adapter.initialize(activity, new Host(adapter.getClass().getSimpleName() + " " + adapter.getVersionInfo()),
                    Collections.emptyList());
        }
    }
}
