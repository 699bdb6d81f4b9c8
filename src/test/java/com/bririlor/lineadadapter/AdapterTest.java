/*
 * Checks the callbacks each Five adapter hands to a Google Mobile Ads host. It covers the event
 * order for a banner, interstitial, native and rewarded ad over their lifetime, and the failures
 * for a missing slot id, malformed or absent parameters, a non-Activity context and an SDK that
 * fails to start. It also checks how Five load errors map to AdMob error codes. Each test records
 * events in a Host and runs queued work with idle() before asserting, so assertions see only what
 * has been delivered by then.
 */
package com.bririlor.lineadadapter;

import static com.bririlor.lineadadapter.Host.SLOT;
import static com.bririlor.lineadadapter.Host.idle;
import static com.bririlor.lineadadapter.Host.parameter;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;

import l7.b_2;
import l7.f_2;
import l7.h_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AdapterTest {
    /**
     * Built and resumed for each test instance; banners and media views are attached to its
     * content view to show them.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ViewGroup content = activity.findViewById(android.R.id.content);

    private Host loadBanner(BririLorLineCustomBanner adapter, Bundle serverParameters) {
        // An unnamed Host, as every host in these tests is; only its recorded events and ad are
        // read.
        Host host = new Host(null);
        adapter.loadBannerAd(new MediationBannerAdConfiguration(activity, serverParameters, AdSize.SMART_BANNER), host);
        return host;
    }

    @Test
    public void bannerForwardsViewEventsUntilClosed() {
        Host host = loadBanner(new BririLorLineCustomBanner(), parameter(SLOT));
        idle();
        View view = ((MediationBannerAd) host.ad).getView();
        content.addView(view);
        idle();
        // Removing the view is what closes the banner.
        content.removeView(view);
        idle();
        content.addView(view); // shown again after the close: the host hears nothing more
        idle();
        assertEquals(asList("onSuccess", "onAdOpened", "reportAdImpression", "onAdClosed"), host.events);
    }

    @Test
    public void interstitialShowsLoadedAd() {
        Host host = new Host(null);
        new BririLorLineCustomInterstitial().loadInterstitialAd(
                new MediationInterstitialAdConfiguration(activity, parameter(SLOT)), host);
        idle();
        ((MediationInterstitialAd) host.ad).showAd(activity);
        idle();
        // The interstitial opens, records its impression and closes within one idle(), so the host
        // sees its whole lifetime at once.
        assertEquals(asList("onSuccess", "onAdOpened", "reportAdImpression", "onAdClosed"), host.events);
    }

    @Test
    public void nativeMapsLoadedAdAndPlaysItsMediaView() {
        Host host = new Host(null);
        new BririLorLineCustomNative().loadNativeAd(new MediationNativeAdConfiguration(activity,
                parameter("{\"FIVE_APP_ID\":\"app-1\",\"FIVE_SLOT_ID\":\"slot-2\",\"FIVE_VIDEO_VIEW_WIDTH\":320}")), host);
        idle();
        UnifiedNativeAdMapper mapper = (UnifiedNativeAdMapper) host.ad;
        assertEquals("Five ad for slot slot-2", mapper.getHeadline());
        assertEquals(320, mapper.getMediaView().getLayoutParams().width);
        content.addView(mapper.getMediaView());
        idle();
        // Playback is reported before the impression, and no close follows, since the view stays
        // attached.
        assertEquals(asList("onSuccess", "onAdOpened", "onVideoPlay", "reportAdImpression"), host.events);
    }

    @Test
    public void rewardedShowGrantsRewardAtClose() {
        Host host = new Host(null);
        new BririLorLineCustomRewarded().loadRewardedAd(
                new MediationRewardedAdConfiguration(activity, parameter(SLOT)), host);
        idle();
        ((MediationRewardedAd) host.ad).showAd(activity);
        idle();
        // The reward comes before onAdClosed, so a host acting on close already knows about the
        // reward.
        assertEquals(asList("onSuccess", "onAdOpened", "onVideoStart", "reportAdImpression",
                "onUserEarnedReward", "onAdClosed"), host.events);
    }

    @Test
    public void requestsWithoutSlotIdOrActivityFailWithInvalidRequest() {
        Host noSlot = loadBanner(new BririLorLineCustomBanner(), parameter("{\"FIVE_APP_ID\":\"app-1\"}"));
        Host malformed = new Host(null);
        new BririLorLineCustomInterstitial().loadInterstitialAd(
                new MediationInterstitialAdConfiguration(activity, parameter("{\"FIVE_SLOT_ID\":")), malformed);
        Host noParameter = new Host(null);
        new BririLorLineCustomRewarded().loadRewardedAd(
                new MediationRewardedAdConfiguration(activity, new Bundle()), noParameter);
        Host application = new Host(null);
        new BririLorLineCustomNative().loadNativeAd(
                new MediationNativeAdConfiguration(activity.getApplication(), parameter(SLOT)), application);
        idle();
        // Code 1 is AdRequest.ERROR_CODE_INVALID_REQUEST. A parameter without a slot id gives
        // "Missing slotId.", while an empty server-parameters Bundle gives the longer "not found"
        // message. The native adapter refuses the Application context.
        assertEquals(asList("onFailure 1: Missing slotId."), noSlot.events);
        assertEquals(asList("onFailure 1: Missing slotId."), malformed.events);
        assertEquals(asList("onFailure 1: failed to load ad: Five slot id is not found."), noParameter.events);
        assertEquals(asList("onFailure 1: failed to load ad: Five native requires an Activity context to load."),
                application.events);
    }

    @Test
    public void loadsFailWhenTheSdkDoesNotStart() throws Exception {
        // The flag is static, so a load in an earlier test may already have set it. Clearing it
        // makes each adapter try to start the SDK again.
        Field initialized = b_2.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.setBoolean(null, false); // as before the first load
        // The app id key is present but empty, so the JSON parses and the failure comes from
        // starting the SDK.
        Bundle noAppId = parameter("{\"FIVE_APP_ID\":\"\",\"FIVE_SLOT_ID\":\"slot-1\"}");
        Host banner = loadBanner(new BririLorLineCustomBanner(), noAppId);
        Host interstitial = new Host(null);
        new BririLorLineCustomInterstitial().loadInterstitialAd(
                new MediationInterstitialAdConfiguration(activity, noAppId), interstitial);
        Host nativeAd = new Host(null);
        new BririLorLineCustomNative().loadNativeAd(new MediationNativeAdConfiguration(activity, noAppId), nativeAd);
        Host rewarded = new Host(null);
        new BririLorLineCustomRewarded().loadRewardedAd(new MediationRewardedAdConfiguration(activity, noAppId), rewarded);
        idle();
        for (Host host : asList(banner, interstitial, nativeAd, rewarded)) {
            assertEquals(asList("onFailure 1: Error in initializing"), host.events);
        }
    }

    @Test
    public void loadErrorsReachTheHostAsAdMobCodes() {
        // The array index is the expected AdMob code: PLAYER_ERROR gives 0 (internal error),
        // BAD_SLOT_ID 1 (invalid request), NETWORK_ERROR 2 and NO_FILL 3, as
        // FiveAdUtils.toAdMobErrorCode maps them.
        f_2[] fiveCodes = {f_2.PLAYER_ERROR, f_2.BAD_SLOT_ID, f_2.NETWORK_ERROR, f_2.NO_FILL};
        for (int expected = 0; expected < fiveCodes.length; expected++) {
            // A new adapter and host each round keep every host's events to a single load.
            BririLorLineCustomBanner adapter = new BririLorLineCustomBanner();
            Host host = loadBanner(adapter, parameter(SLOT));
            // The error goes straight into the adapter's listener method, with the adapter's
            // getView() result cast to h_2 as its first argument.
            adapter.onFiveAdLoadError((h_2) adapter.getView(), fiveCodes[expected]);
            idle(); // the load result that follows the error is not handed on
            // The assertion message names the Five code, and the expected text shows the error
            // carries slot-1 from SLOT.
            assertEquals(fiveCodes[expected].name(), asList("onFailure " + expected + ": onFiveAdError: slotId=slot-1, errorCode="
                    + fiveCodes[expected]), host.events);
        }
    }
}
