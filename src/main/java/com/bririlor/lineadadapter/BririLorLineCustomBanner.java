/*
 * Connects a mediation banner request to an l7 banner view and relays the view's events back to
 * the mediation layer. initialize reports success only when b_2.b() returns true. loadBannerAd
 * reads a slot id from the server parameter JSON, runs SDK setup through FiveAdUtils if needed,
 * builds an e_2 and registers this object as its listener. From then on, l7 callbacks drive the
 * flow: onFiveAdLoad hands this object to the load callback and keeps the ad callback it returns,
 * and click, impression, start and close events go to that ad callback while it is set. The slot
 * id, load callback and ad callback are instance state shared by these methods.
 */
package com.bririlor.lineadadapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.VersionInfo;

import java.util.List;

import l7.b_2;
import l7.e_2;
import l7.f_2;
import l7.h_2;
import l7.j_2;
import l7.n_2;

import org.json.JSONObject;

import fiveutils.FiveAdUtils;

/**
 * One instance plays three roles: the mediation adapter, the banner returned through onSuccess,
 * and the j_2/n_2 listener given to the e_2 view. A single load's state therefore lives here from
 * request to close.
 */
public class BririLorLineCustomBanner extends Adapter implements MediationBannerAd, j_2, n_2 {

    private String TAG = "BririLorLineCustomBanner";
    /**
     * Key looked up in the server parameter JSON, so for {"FIVE_SLOT_ID":"123"} the slot id
     * becomes "123".
     */
    private String SLOT_ID_KEY = "FIVE_SLOT_ID";

    /**
     * Set only in loadBannerAd once setup succeeds, and getView returns it as is. It stays null if
     * every load so far failed before that point.
     */
    @Nullable
    private e_2 bannerView;

    /**
     * Obtained from loadCallback.onSuccess in onFiveAdLoad. Every event forwarder checks it for
     * null, so events before a successful load, or after onFiveAdClose clears it, are dropped.
     */
    @androidx.annotation.Nullable
    private MediationBannerAdCallback adCallback;

    /**
     * Stored just before a() is called, so onFiveAdLoad and onFiveAdLoadError can answer the
     * pending request. It is cleared after a reported load error.
     */
    @androidx.annotation.Nullable
    private MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> loadCallback;

    /**
     * Starts empty and is filled from the first parameter JSON that carries the key. Later loads
     * on the same instance keep that value, even if their JSON names another slot.
     */
    private String slotId = "";

    @Override
    public void initialize(
            @NonNull Context context,
            @NonNull InitializationCompleteCallback initializationCompleteCallback,
            @NonNull List<MediationConfiguration> list) {
            // Success is reported only when b_2.b() returns true. A false result, or an exception
            // from the check, falls through to the failure report below.
            try
            {
                boolean init = b_2.b();
                if (init)
                {
                    initializationCompleteCallback.onInitializationSucceeded();
                    return;
                }
            }catch (Throwable e) {
                Log.d(TAG, "isInitialized callback failed");
            }
            initializationCompleteCallback.onInitializationFailed(
                "FiveSDK must be initialized before initializing Google Ads SDK");
    }

    @Override
    public void loadBannerAd(
            MediationBannerAdConfiguration mediationBannerAdConfiguration,
            @NonNull MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationAdLoadCallback) {
            Context configContext = mediationBannerAdConfiguration.getContext();
            // Only an Activity passes this check. An application context, for example, fails here
            // before any parameter is read.
            if (!(configContext instanceof Activity)) {
                    Log.d(TAG, "failed to load ad: Five banner requires an Activity context to load.");
                    mediationAdLoadCallback.onFailure(
                            new AdError(
                                    1,
                                    "failed to load ad: Five banner requires an Activity context to load.",
                                    ""));
                    return;
            }
            try
            {
                Activity activity = (Activity) configContext;

                Bundle serverParameters = mediationBannerAdConfiguration.getServerParameters();
                // Bundle.getString with a default returns "" both for a missing key and for a key
                // mapped to null, so an absent parameter reaches the JSON parse as an empty
                // string.
                String parameter = serverParameters.getString("parameter", "");
                if (parameter != null)
                {
                    try
                    {
                        // The slot id is only taken from the server parameter JSON while none is set yet
                        if (FiveAdUtils.isEmpty(this.slotId))
                        {
                            // An empty or non-JSON string throws here. The catch only logs it, so
                            // slotId stays empty and the check below fails the load with "Missing
                            // slotId.".
                            JSONObject jsonObject = new JSONObject(parameter);
                            if (jsonObject.has(SLOT_ID_KEY))
                            {
                                this.slotId = jsonObject.optString(SLOT_ID_KEY, "");
                            }
                        }
                    }
                    catch (Throwable e)
                    {
                        Log.e(TAG, "Could not parse malformed JSON: " + parameter, e);
                    }
                }

                if (FiveAdUtils.isEmpty(this.slotId))
                {
                    Log.e(TAG, "Missing slotId.");
                    mediationAdLoadCallback.onFailure(new AdError(1,
                            "Missing slotId.", ""));
                    return;
                }

                // When b_2.b() is false, SDK setup is tried with the same raw parameter string.
                // The result is then checked again, and only a true second result creates the
                // view; a false one fails the load.
                boolean isInitialized = b_2.b();
                if (!isInitialized)
                {
                    FiveAdUtils.initializeFiveSdk(activity, parameter);
                }

                boolean initialized = b_2.b();

                if (initialized)
                {
                    // getWidthInPixels converts the requested size to pixels for this device, so a
                    // 320 dp banner on a 2.0-density screen gives 640 px for the e_2 view.
                    int adWidthPx = mediationBannerAdConfiguration.getAdSize().getWidthInPixels(configContext);
                    bannerView = new e_2(configContext, this.slotId, adWidthPx);
                    // The load callback and both listeners are in place before a() is called, so
                    // any load event arriving after that call finds them.
                    this.loadCallback = mediationAdLoadCallback;
                    bannerView.setLoadListener(this);
                    bannerView.setViewEventListener(this);
                    bannerView.a();
                }
                else
                {
                    mediationAdLoadCallback.onFailure(new AdError(1, "Error in initializing", ""));
                }
            }
            catch (Throwable e)
            {
                // Any exception from parameter reading through view creation ends in one generic
                // failure. The stack trace is logged only when debug logging is on.
                if (FiveAdUtils.debugLogEnabled)
                {
                    Log.e(TAG, "Error in initializing ", e);
                }
                mediationAdLoadCallback.onFailure(new AdError(1, "Error in initializing", ""));
            }
    }

    @Override
    public void onFiveAdClick(@NonNull h_2 fiveAd) {
        if (FiveAdUtils.debugLogEnabled)
        {
            StringBuilder sb = new StringBuilder("onFiveAdClick: slotId=");
            sb.append(this.slotId);
            Log.i(TAG, sb.toString());
        }
        // The field is read once for the null check. The three reports below each have their own
        // try, so an exception in one does not stop the next.
        MediationAdCallback mediationAdCallback = this.adCallback;
        if (mediationAdCallback != null)
        {
            try
            {
                // A click is reported as clicked, then opened, then left-application, in that
                // order.
                mediationAdCallback.reportAdClicked();
            } catch (Throwable e)
            {
                if (FiveAdUtils.debugLogEnabled)
                {
                    Log.e(TAG, "onAdClicked MediationBannerAd callback failed", e);
                }
            }
            try
            {
                this.adCallback.onAdOpened();
            } catch (Throwable e)
            {
                if (FiveAdUtils.debugLogEnabled)
                {
                    Log.e(TAG, "onAdOpened MediationBannerAd callback failed", e);
                }
            }
            try
            {
                this.adCallback.onAdLeftApplication();
            } catch (Throwable e)
            {
                if (FiveAdUtils.debugLogEnabled)
                {
                    Log.e(TAG, "onAdLeftApplication AdMob callback failed", e);
                }
            }
        }
    }

    @Override
    public void onFiveAdClose(@NonNull h_2 fiveAd) {
        if (FiveAdUtils.debugLogEnabled)
        {
            StringBuilder sb = new StringBuilder();
            sb.append("onFiveAdClose: slotId=");
            sb.append(this.slotId);
            Log.i(TAG, sb.toString());
        }
        MediationAdCallback mediationAdCallback = this.adCallback;
        if (mediationAdCallback != null)
        {
            try
            {
                // The callback is cleared only if onAdClosed returns normally, so later events on
                // this instance are no longer forwarded. If onAdClosed throws, the callback stays
                // set.
                mediationAdCallback.onAdClosed();
                this.adCallback = null;
            } catch (Throwable e)
            {
                if (FiveAdUtils.debugLogEnabled)
                {
                    Log.e(TAG, "onAdClosed MediationBannerAd callback failed", e);
                }
            }
        }
    }

    @Override
    public void onFiveAdImpression(@NonNull h_2 fiveAd) {
        if (FiveAdUtils.debugLogEnabled)
        {
            StringBuilder sb = new StringBuilder();
            sb.append("onFiveAdImpression: slotId=");
            sb.append(this.slotId);
            Log.i(TAG, sb.toString());
        }
        MediationAdCallback mediationAdCallback = this.adCallback;
        if (mediationAdCallback != null)
        {
            try
            {
                // Each impression event from the view is forwarded as it arrives. Repeats are not
                // filtered here.
                mediationAdCallback.reportAdImpression();
            } catch (Throwable e)
            {
                if (FiveAdUtils.debugLogEnabled)
                {
                    Log.e(TAG, "reportAdImpression MediationBannerAd callback failed", e);
                }
            }
        }
    }

    @Override
    public void onFiveAdLoad(@NonNull h_2 fiveAd) {
        if (FiveAdUtils.debugLogEnabled)
        {
            StringBuilder sb = new StringBuilder();
            sb.append("onFiveAdLoad: slotId=");
            sb.append(this.slotId);
            Log.i(TAG, sb.toString());
        }
        // Nothing happens if no load reached view creation, since loadCallback is set only there.
        MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> callback = this.loadCallback;
        if (callback != null)
        {
            try
            {
                // The returned callback receives all later display events. If onSuccess throws,
                // adCallback keeps its previous value.
                this.adCallback = callback.onSuccess(this);
            } catch (Throwable e)
            {
                if (FiveAdUtils.debugLogEnabled)
                {
                    Log.e(TAG, "adLoad MediationBannerAd callback failed", e);
                }
            }
        }
    }

    @Override
    public void onFiveAdLoadError(@NonNull h_2 fiveAd, @NonNull f_2 fiveErrorCode) {
        // The message is built even with debug logging off, because it also becomes the AdError
        // message, e.g. "onFiveAdError: slotId=123, errorCode=" followed by fiveErrorCode's string
        // form.
        StringBuilder sb = new StringBuilder();
        sb.append("onFiveAdError: slotId=");
        sb.append(this.slotId);
        sb.append(", errorCode=");
        sb.append(fiveErrorCode);
        String mediationErrorMessage = sb.toString();
        if (FiveAdUtils.debugLogEnabled)
        {
            Log.e(TAG, mediationErrorMessage);
        }
        MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> callback = this.loadCallback;
        if (callback != null)
        {
            try
            {
                // FiveAdUtils.toAdMobErrorCode turns the l7 error into the numeric code the
                // AdError carries.
                int adMobErrorCode = FiveAdUtils.toAdMobErrorCode(fiveErrorCode);
                AdError error = new AdError(adMobErrorCode, mediationErrorMessage, "");
                callback.onFailure(error);
                // Clearing the callback means a second load error on this instance finds no
                // callback and is not reported. If onFailure throws, the callback stays set.
                this.loadCallback = null;
            } catch (Throwable e)
            {
                if (FiveAdUtils.debugLogEnabled)
                {
                    Log.e(TAG, "onError MediationBannerAd callback failed", e);
                }
            }
        }
    }

    /**
     * Pause, recover, replay, resume, stall and view-through events are only logged, and only in
     * debug mode. No mediation callback hears of them.
     */
    @Override
    public void onFiveAdPause(@NonNull h_2 fiveAd) {
        if (FiveAdUtils.debugLogEnabled)
        {
            StringBuilder sb = new StringBuilder();
            sb.append("onFiveAdPause: slotId=");
            sb.append(this.slotId);
            Log.i(TAG, sb.toString());
        }
    }

    @Override
    public void onFiveAdRecover(@NonNull h_2 fiveAd) {
        if (FiveAdUtils.debugLogEnabled)
        {
            StringBuilder sb = new StringBuilder();
            sb.append("onFiveAdRecover: slotId=");
            sb.append(this.slotId);
            Log.i(TAG, sb.toString());
        }
    }

    @Override
    public void onFiveAdReplay(@NonNull h_2 fiveAd) {
        if (FiveAdUtils.debugLogEnabled)
        {
            StringBuilder sb = new StringBuilder();
            sb.append("onFiveAdReplay: slotId=");
            sb.append(this.slotId);
            Log.i(TAG, sb.toString());
        }
    }

    @Override
    public void onFiveAdResume(@NonNull h_2 fiveAd) {
        if (FiveAdUtils.debugLogEnabled)
        {
            StringBuilder sb = new StringBuilder();
            sb.append("onFiveAdResume: slotId=");
            sb.append(this.slotId);
            Log.i(TAG, sb.toString());
        }
    }

    @Override
    public void onFiveAdStall(@NonNull h_2 fiveAd) {
        if (FiveAdUtils.debugLogEnabled)
        {
            StringBuilder sb = new StringBuilder();
            sb.append("onFiveAdStall: slotId=");
            sb.append(this.slotId);
            Log.i(TAG, sb.toString());
        }
    }

    @Override
    public void onFiveAdStart(@NonNull h_2 fiveAd) {
        if (FiveAdUtils.debugLogEnabled)
        {
            StringBuilder sb = new StringBuilder();
            sb.append("onFiveAdStart: slotId=");
            sb.append(this.slotId);
            Log.i(TAG, sb.toString());
        }
        // A start is forwarded as onAdOpened, the same report a click also makes.
        MediationAdCallback mediationAdCallback = this.adCallback;
        if (mediationAdCallback != null)
        {
            try
            {
                mediationAdCallback.onAdOpened();
            } catch (Throwable e)
            {
                if (FiveAdUtils.debugLogEnabled)
                {
                    Log.e(TAG, "onAdOpened MediationBannerAd callback failed", e);
                }
            }
        }
    }

    @Override
    public void onFiveAdViewError(@NonNull h_2 fiveAd, @NonNull f_2 fiveErrorCode) {
        // A banner view error is only logged. No mediation callback is told of it.
        if (FiveAdUtils.debugLogEnabled)
        {
            StringBuilder sb = new StringBuilder();
            sb.append("onFiveAdViewError: slotId=");
            sb.append(this.slotId);
            sb.append(", errorCode=");
            sb.append(fiveErrorCode);
            Log.e(TAG, sb.toString());
        }
    }

    @Override
    public void onFiveAdViewThrough(@NonNull h_2 fiveAd) {
        if (FiveAdUtils.debugLogEnabled)
        {
            StringBuilder sb = new StringBuilder();
            sb.append("onFiveAdViewThrough: slotId=");
            sb.append(this.slotId);
            Log.i(TAG, sb.toString());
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

    @NonNull
    @Override
    public View getView() {
        // Returns the e_2 built by the last loadBannerAd that got past setup, or null if none did.
        return bannerView;
    }
}
