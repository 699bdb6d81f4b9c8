/*
 * Stands in for the ad SDK's side of an adapter call in tests: one object implements the
 * initialization, load and per-format ad callbacks, so the same Host can be passed wherever the
 * adapter expects any of them. Each callback appends a readable event string to events in arrival
 * order and, when a name was given, echoes it to standard output. onSuccess and onFailure also
 * keep the ad or error for later assertions. The static helpers build the server-parameter Bundle
 * and drain the Robolectric main looper so that posted callbacks arrive before the checks run.
 */
package com.bririlor.lineadadapter;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the Google Mobile Ads host for one adapter call: records each callback it receives and,
 * when given a name, prints it.
 */
@SuppressWarnings("rawtypes")
class Host implements InitializationCompleteCallback, MediationAdLoadCallback, MediationBannerAdCallback,
        MediationInterstitialAdCallback, MediationNativeAdCallback, MediationRewardedAdCallback {
    /**
     * JSON carrying an app id and a slot id, meant to be wrapped by parameter() before it is
     * handed to the adapter.
     */
    static final String SLOT = "{\"FIVE_APP_ID\":\"app-1\",\"FIVE_SLOT_ID\":\"slot-1\"}";

    /**
     * Events in arrival order; duplicates are kept, so a callback that fires twice shows up twice.
     */
    final List<String> events = new ArrayList<>();
    /**
     * Null keeps the host silent; events are still recorded either way.
     */
    private final String name;
    /** The ad handed to onSuccess, or the error handed to onFailure. */
    Object ad;
    /**
     * Set only by onFailure and stays null after a successful load; onAdFailedToShow does not
     * store its error here.
     */
    AdError error;

    Host(String name) {
        this.name = name;
    }

    /**
     * Puts the JSON in a fresh Bundle under CUSTOM_EVENT_SERVER_PARAMETER_FIELD, the key the
     * adapter reads its server parameters from.
     */
    static Bundle parameter(String json) {
        Bundle serverParameters = new Bundle();
        serverParameters.putString(MediationConfiguration.CUSTOM_EVENT_SERVER_PARAMETER_FIELD, json);
        return serverParameters;
    }

    /** Delivers what the SDKs posted to the main thread. */
    static void idle() {
        // Runs the tasks already due without moving the clock, so anything posted with a delay
        // stays queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void add(String event) {
        events.add(event);
        if (name != null) {
            System.out.println(name + ": " + event);
        }
    }

    @Override
    public void onInitializationSucceeded() {
        add("onInitializationSucceeded");
    }

    @Override
    public void onInitializationFailed(String error) {
        add("onInitializationFailed: " + error);
    }

    /**
     * Returning this makes the same Host the callback for the loaded ad, so show-time events land
     * in the same list after the load result.
     */
    @Override
    public Host onSuccess(Object ad) {
        this.ad = ad;
        add("onSuccess");
        return this;
    }

    /**
     * The code and message go into the event text so that a test can match the exact failure, and
     * the error object is kept as well.
     */
    @Override
    public void onFailure(AdError error) {
        this.error = error;
        add("onFailure " + error.getCode() + ": " + error.getMessage());
    }

    @Override
    public void onAdOpened() {
        add("onAdOpened");
    }

    @Override
    public void onAdClosed() {
        add("onAdClosed");
    }

    @Override
    public void reportAdImpression() {
        add("reportAdImpression");
    }

    @Override
    public void reportAdClicked() {
        add("reportAdClicked");
    }

    @Override
    public void onAdLeftApplication() {
        add("onAdLeftApplication");
    }

    @Override
    public void onAdFailedToShow(AdError error) {
        add("onAdFailedToShow " + error.getCode() + ": " + error.getMessage());
    }

    /**
     * Only the arrival is recorded; the reward's type and amount are dropped.
     */
    @Override
    public void onUserEarnedReward(RewardItem reward) {
        add("onUserEarnedReward");
    }

    @Override
    public void onVideoStart() {
        add("onVideoStart");
    }

    @Override
    public void onVideoPlay() {
        add("onVideoPlay");
    }

    @Override
    public void onVideoPause() {
        add("onVideoPause");
    }

    @Override
    public void onVideoComplete() {
        add("onVideoComplete");
    }
}
