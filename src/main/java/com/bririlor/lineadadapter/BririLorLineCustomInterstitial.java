/*
 * Connects a mediation interstitial request to an l7 interstitial and relays its events.
 * initialize succeeds only when b_2.b() returns true. loadInterstitialAd reads a slot id from the
 * server parameter JSON, runs setup through FiveAdUtils when needed, builds an i_2 from the
 * Activity and passes this object to it as listener. onFiveAdLoad hands this object to the load
 * callback and keeps the returned ad callback, which then receives click, impression, start, close
 * and show-failure reports. showAd works only after a load has created the i_2. Unlike the banner,
 * neither callback is ever cleared.
 */
package com.bririlor.lineadadapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.VersionInfo;

import java.util.List;

import l7.b_2;
import l7.f_2;
import l7.h_2;
import l7.i_2;
import l7.j_2;
import l7.n_2;

import org.json.JSONObject;

import fiveutils.FiveAdUtils;

/**
 * One instance plays three roles: the adapter, the interstitial returned through onSuccess, and
 * the j_2/n_2 listener handed to the i_2. A single load's state stays here until the ad closes.
 */
public class BririLorLineCustomInterstitial
        extends Adapter
        implements MediationInterstitialAd, j_2, n_2 {

    private String TAG = "BririLorLineCustomInterstitial";
    /**
     * JSON key holding the slot id, so {"FIVE_SLOT_ID":"77"} yields slot id "77".
     */
    private String SLOT_ID_KEY = "FIVE_SLOT_ID";

    /**
     * Created in loadInterstitialAd after setup succeeds. While it is null, showAd only logs.
     */
    @androidx.annotation.Nullable
    private i_2 interstitialAd;

    /**
     * Set only from onSuccess in onFiveAdLoad and never cleared, so events that arrive after a
     * close still reach it.
     */
    private MediationInterstitialAdCallback adCallback;
    /**
     * Stays set after a result is reported, so a later load event for this ad reaches it again.
     */
    private MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
            loadCallback;

    /**
     * Filled once from the first parameter JSON that has the key. While it stays empty, every load
     * fails with "Missing slotId.".
     */
    @androidx.annotation.Nullable
    private String slotId = "";

    @Override
    public void initialize (
        @NonNull Context context,
        @NonNull InitializationCompleteCallback initializationCompleteCallback,
        @NonNull List<MediationConfiguration> list) {
        // Success is reported only when b_2.b() returns true. A false result or an exception from
        // the check leads to the failure report below.
        try
        {
            boolean init = b_2.b();
            if (init)
            {
                initializationCompleteCallback.onInitializationSucceeded();
                return;
            }
        } catch (Throwable e)
        {
            Log.d(TAG, "isInitialized callback failed");
        }
        initializationCompleteCallback.onInitializationFailed(
                "FiveSDK must be initialized before initializing Google Ads SDK");
    }

    @Override
    public void loadInterstitialAd(@NonNull MediationInterstitialAdConfiguration adConfiguration,
            @NonNull MediationAdLoadCallback<MediationInterstitialAd,
                    MediationInterstitialAdCallback> callback)
    {
        Context configContext = adConfiguration.getContext();
        // Only an Activity is accepted, because the i_2 below is constructed from it.
        if (!(configContext instanceof Activity))
        {
            Log.d(TAG, "failed to load ad: Five interstitial requires an Activity context to load.");
            callback.onFailure(
                    new AdError(
                            1,
                            "failed to load ad: Five interstitial requires an Activity context to load.",
                            ""));
            return;
        }
        try
        {
            Activity activity = (Activity) configContext;

            Bundle serverParameters = adConfiguration.getServerParameters();
            // The default makes a missing or null-mapped key come back as "", which the JSON parse
            // then rejects.
            String parameter = serverParameters.getString("parameter", "");
            if (parameter != null)
            {
                try
                {
                    // The slot id is only taken from the server parameter JSON while none is set yet
                    if (FiveAdUtils.isEmpty(this.slotId))
                    {
                        // A malformed or empty string throws here and is only logged. slotId then
                        // stays empty, so the next check fails the load.
                        JSONObject jsonObject = new JSONObject(parameter);
                        if (jsonObject.has(SLOT_ID_KEY))
                        {
                            this.slotId = jsonObject.optString(SLOT_ID_KEY, "");
                        }
                    }
                } catch (Throwable e)
                {
                    Log.e(TAG, "Could not parse malformed JSON: " + parameter, e);
                }
            }

            if (FiveAdUtils.isEmpty(this.slotId))
            {
                Log.e(TAG, "Missing slotId.");
                callback.onFailure(new AdError(1,
                        "Missing slotId.", ""));
                return;
            }

            // When b_2.b() is false, setup is tried with the raw parameter string. The result is
            // checked again, and only a true second result creates the ad; a false one fails the load.
            boolean isInitialized = b_2.b();
            if (!isInitialized)
            {
                FiveAdUtils.initializeFiveSdk(activity, parameter);
            }

            boolean initialized = b_2.b();

            if (initialized)
            {
                // No ad size is involved. The interstitial is bound only to the Activity and the
                // slot id.
                interstitialAd = new i_2(activity, this.slotId);
                // The load callback is stored, and this object is passed to b and c, before a() is
                // called, so load events that follow a() can be answered.
                this.loadCallback = callback;
                interstitialAd.b(this);
                interstitialAd.c(this);
                interstitialAd.a();
            }
            else
            {
                callback.onFailure(new AdError(1, "Error in initializing", ""));
            }
        }
        catch (Throwable e)
        {
            // Any exception from parameter reading through ad creation becomes one generic
            // failure, logged only in debug mode.
            if (FiveAdUtils.debugLogEnabled)
            {
                Log.e(TAG, "Error in initializing ", e);
            }
            callback.onFailure(new AdError(1, "Error in initializing", ""));

        }
    }

    @Override
    public void onFiveAdClick(@NonNull h_2 fiveAd) {
        if (FiveAdUtils.debugLogEnabled)
        {
            Log.i(TAG, "onFiveAdClicked");
        }
        // Clicks are reported as clicked, opened and left-application. Each report has its own
        // try, so one failure does not skip the rest.
        MediationInterstitialAdCallback mediationInterstitialAdCallback = this.adCallback;
        if (mediationInterstitialAdCallback != null)
        {
            try
            {
                mediationInterstitialAdCallback.reportAdClicked();
            } catch (Throwable e)
            {
                if (FiveAdUtils.debugLogEnabled)
                {
                    Log.e(TAG, "onAdClicked MediationInterstitialAd callback failed", e);
                }
            }
            try
            {
                this.adCallback.onAdOpened();
            } catch (Throwable e)
            {
                if (FiveAdUtils.debugLogEnabled)
                {
                    Log.e(TAG, "onAdOpened MediationInterstitialAd callback failed", e);
                }
            }
            try
            {
                this.adCallback.onAdLeftApplication();
            } catch (Throwable e)
            {
                if (FiveAdUtils.debugLogEnabled)
                {
                    Log.e(TAG, "onAdLeftApplication MediationInterstitialAd callback failed", e);
                }
            }
        }
    }

    @Override
    public void onFiveAdClose(@NonNull h_2 fiveAd) {
        if (FiveAdUtils.debugLogEnabled)
        {
            Log.i(TAG, "onFiveAd closed");
        }
        MediationInterstitialAdCallback mediationInterstitialAdCallback = this.adCallback;
        if (mediationInterstitialAdCallback != null)
        {
            try
            {
                // adCallback is not cleared here, so it remains the target of any later events.
                mediationInterstitialAdCallback.onAdClosed();
            } catch (Throwable e)
            {
                if (FiveAdUtils.debugLogEnabled)
                {
                    Log.e(TAG, "onAdClose MediationInterstitialAd callback failed", e);
                }
            }
        }
    }

    @Override
    public void onFiveAdImpression(@NonNull h_2 fiveAd) {
        if (FiveAdUtils.debugLogEnabled)
        {
            Log.i(TAG, "onFiveAdImpression");
        }
        MediationInterstitialAdCallback mediationInterstitialAdCallback = this.adCallback;
        if (mediationInterstitialAdCallback != null)
        {
            try
            {
                // Every impression event is forwarded. Repeats are not filtered.
                mediationInterstitialAdCallback.reportAdImpression();
            } catch (Throwable e)
            {
                if (FiveAdUtils.debugLogEnabled)
                {
                    Log.e(TAG, "reportAdImpression AdMob listener failed", e);
                }
            }
        }
    }

    @Override
    public void onFiveAdLoad(@NonNull h_2 fiveAd) {
        if (FiveAdUtils.debugLogEnabled)
        {
            Log.i(TAG, "onFiveAdLoaded");
        }
        MediationAdLoadCallback<MediationInterstitialAd,
                MediationInterstitialAdCallback> callback =
            this.loadCallback;
        if (callback != null)
        {
            try
            {
                // The returned callback receives all later display reports. If onSuccess throws,
                // adCallback keeps its earlier value.
                this.adCallback = callback.onSuccess(this);
                if (FiveAdUtils.debugLogEnabled)
                {
                    Log.i(TAG, "Ad has loaded");
                }
            } catch (Throwable e)
            {
                if (FiveAdUtils.debugLogEnabled)
                {
                    Log.e(TAG, "onAdLoad MediationInterstitialAd callback failed", e);
                }
            }
        }
    }

    @Override
    public void onFiveAdLoadError(@NonNull h_2 fiveAd, @NonNull f_2 fiveErrorCode) {
        // The message is built unconditionally because it doubles as the AdError message, e.g.
        // "onFiveAdLoadError: slotId=77, errorCode=" plus fiveErrorCode's string form.
        StringBuilder sb = new StringBuilder();
        sb.append("onFiveAdLoadError: slotId=");
        sb.append(this.slotId);
        sb.append(", errorCode=");
        sb.append(fiveErrorCode);
        String mediationErrorMessage = sb.toString();
        if (FiveAdUtils.debugLogEnabled)
        {
            Log.e(TAG, mediationErrorMessage);
        }
        MediationAdLoadCallback<MediationInterstitialAd,
                MediationInterstitialAdCallback> callback = this.loadCallback;
        if (callback != null)
        {
            try
            {
                int adMobErrorCode = FiveAdUtils.toAdMobErrorCode(fiveErrorCode);
                AdError error = new AdError(adMobErrorCode, mediationErrorMessage, "");
                // loadCallback is not cleared after onFailure, so a repeated load error would be
                // reported again.
                callback.onFailure(error);
            } catch (Throwable e)
            {
                if (FiveAdUtils.debugLogEnabled)
                {
                    Log.e(TAG, "onError MediationInterstitialAd callback failed", e);
                }
            }
        }
    }

    /**
     * Pause, recover, replay, resume, stall and view-through events are only logged in debug mode
     * and not forwarded.
     */
    @Override
    public void onFiveAdPause(@NonNull h_2 fiveAd) {
        if (FiveAdUtils.debugLogEnabled)
        {
            Log.i(TAG, "onFiveAdPause");
        }
    }

    @Override
    public void onFiveAdRecover(@NonNull h_2 fiveAd) {
        if (FiveAdUtils.debugLogEnabled) {
            Log.i(TAG, "onFiveAdRecover");
        }
    }

    @Override
    public void onFiveAdReplay(@NonNull h_2 fiveAd) {
        if (FiveAdUtils.debugLogEnabled) {
            Log.i(TAG, "onFiveAdReplay");
        }
    }

    @Override
    public void onFiveAdResume(@NonNull h_2 fiveAd) {
        if (FiveAdUtils.debugLogEnabled) {
            Log.i(TAG, "onFiveAdResume");
        }
    }

    @Override
    public void onFiveAdStall(@NonNull h_2 fiveAd) {
        if (FiveAdUtils.debugLogEnabled) {
            Log.i(TAG, "onFiveAdStall");
        }
    }

    @Override
    public void onFiveAdStart(@NonNull h_2 fiveAd) {
        if (FiveAdUtils.debugLogEnabled)
        {
            Log.i(TAG, "onFiveAd start");
        }
        // A start is reported as onAdOpened, the same report a click also makes.
        MediationInterstitialAdCallback mediationInterstitialAdCallback = this.adCallback;
        if (mediationInterstitialAdCallback != null)
        {
            try
            {
                mediationInterstitialAdCallback.onAdOpened();
            } catch (Throwable e)
            {
                if (FiveAdUtils.debugLogEnabled)
                {
                    Log.e(TAG, "onAdOpen MediationInterstitialAd callback failed", e);
                }
            }
        }
    }

    @Override
    public void onFiveAdViewError(@NonNull h_2 fiveAd, @NonNull f_2 fiveErrorCode) {
        StringBuilder sb = new StringBuilder();
        sb.append("onFiveAdViewError: slotId=");
        sb.append(this.slotId);
        sb.append(", errorCode=");
        sb.append(fiveErrorCode);
        String mediationErrorMessage = sb.toString();
        if (FiveAdUtils.debugLogEnabled)
        {
            Log.e(TAG, mediationErrorMessage);
        }
        // After a successful load, a view error becomes onAdFailedToShow, with the code mapped as
        // for load errors. Before that, it is only logged.
        MediationInterstitialAdCallback mediationInterstitialAdCallback = this.adCallback;
        if (mediationInterstitialAdCallback != null)
        {
            try
            {
                int adMobErrorCode = FiveAdUtils.toAdMobErrorCode(fiveErrorCode);
                AdError error = new AdError(adMobErrorCode, mediationErrorMessage, "");
                mediationInterstitialAdCallback.onAdFailedToShow(error);
            } catch (Throwable e)
            {
                if (FiveAdUtils.debugLogEnabled)
                {
                    Log.e(TAG, "onAdFailedToShow MediationInterstitialAd callback failed", e);
                }
            }
        }
    }

    @Override
    public void onFiveAdViewThrough(@NonNull h_2 fiveAd) {
        if (FiveAdUtils.debugLogEnabled)
        {
            Log.i(TAG, "onFiveAdViewThrough");
        }
    }

    @Override
    public void showAd(@NonNull Context context) {
        // The Context argument is not read; display goes through the i_2 built during load. An
        // exception from d() is logged in debug mode, and no callback reports it.
        if (interstitialAd != null)
        {
            try
            {
                interstitialAd.d();
                if (FiveAdUtils.debugLogEnabled)
                {
                    Log.i(TAG, "Ad will show now");
                }
            } catch (Throwable e)
            {
                if (FiveAdUtils.debugLogEnabled)
                {
                    Log.e(TAG, "Could not show Interstitial Ad", e);
                }
            }
        } else if (FiveAdUtils.debugLogEnabled)
        {
            Log.e(TAG, "Ad not loaded.");
        }
    }

    @NonNull
    @Override
    public VersionInfo getSDKVersionInfo() {
        // Both version getters return the same FiveAdUtils.versionInfo object.
        return FiveAdUtils.versionInfo;
    }

    @NonNull
    @Override
    public VersionInfo getVersionInfo() {
        return FiveAdUtils.versionInfo;
    }
}
