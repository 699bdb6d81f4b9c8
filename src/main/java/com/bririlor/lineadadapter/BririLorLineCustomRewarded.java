/*
 * Bridges a rewarded ad from the l7 classes into the Google Mobile Ads mediation API, acting both
 * as Adapter and as the MediationRewardedAd handed back on success. loadRewardedAd reads the slot
 * id from the JSON server parameter, calls FiveAdUtils.initializeFiveSdk when b_2.b() is false,
 * builds an m_2, registers this object through c and d, stores the load callback and calls b.
 * onFiveAdLoad or onFiveAdLoadError then answers that callback once. showAd needs a successful
 * load first, since it uses fiveRewardedAd; afterwards click, impression, video and reward events
 * go to the returned MediationRewardedAdCallback.
 */
package com.bririlor.lineadadapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.VersionInfo;
import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.List;

import l7.b_2;
import l7.f_2;
import l7.h_2;
import l7.j_2;
import l7.l_2;
import l7.m_2;
import l7.n_2;

import org.json.JSONObject;

import fiveutils.FiveAdUtils;

public class BririLorLineCustomRewarded extends Adapter
        implements MediationRewardedAd, j_2, n_2 {

    /**
     * Empty until a load finds FIVE_SLOT_ID; once set it is never read again, so later loads on
     * this instance keep the first slot id.
     */
    private String slotId = "";
    private String slotKey = "FIVE_SLOT_ID";
    /**
     * Assigned in onFiveAdLoad from onSuccess; event overrides skip forwarding while it is null.
     */
    private MediationRewardedAdCallback adCallback;
    private m_2 fiveRewardedAd;
    /**
     * Pending until the first load result and set to null after it is answered, which is how
     * onFiveAdLoadError tells a failed load from a later show failure.
     */
    private MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> loadCallback;
    private String logTag = "BririLorLineCustomRewarded";

    @Override
    public void initialize(Context context, InitializationCompleteCallback initializationCompleteCallback, List<MediationConfiguration> list) {

        try {
            if (b_2.b()) {
                initializationCompleteCallback.onInitializationSucceeded();
                return;
            }
        } catch (Throwable ignored) {
            Log.d(logTag, "isInitialized callback failed");
        }
        initializationCompleteCallback.onInitializationFailed("FiveSDK must be initialized before initializing Google Ads SDK");
    }

    @Override
    public void loadRewardedAd(MediationRewardedAdConfiguration mediationRewardedAdConfiguration, @NonNull MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback) {
        Context context = mediationRewardedAdConfiguration.getContext();
        // Any Context that is not an Activity fails the load at once with code 1; m_2 and
        // FiveAdUtils.initializeFiveSdk are both given the Activity.
        if (!(context instanceof Activity)) {
            Log.d(logTag, "failed to load ad: Five reward requires an Activity context to load.");
            callback.onFailure(new AdError(1, "failed to load ad: Five reward requires an Activity context to load.", ""));
            return;
        }
        try {
            Activity activity = (Activity) context;
            Bundle serverParameters = mediationRewardedAdConfiguration.getServerParameters();
            String parameter = serverParameters.getString(MediationConfiguration.CUSTOM_EVENT_SERVER_PARAMETER_FIELD, "");
            if (parameter != null) {
                try {
                    // The JSON is parsed only while slotId is still empty, so once a slot id is
                    // stored the parameter string is never inspected for it again.
                    if (FiveAdUtils.isEmpty(slotId)) {
                        JSONObject jsonObject = new JSONObject(parameter);
                        if(jsonObject.has(slotKey))
                            this.slotId = jsonObject.getString(slotKey);
                    }
                } catch (Throwable e) {
                    Log.e(logTag, "Could not parse malformed JSON: " + parameter, e);
                }
            }

            // Reached when the key was absent, the JSON could not be parsed, and no earlier load
            // stored a slot id.
            if (FiveAdUtils.isEmpty(slotId)) {
                Log.e(logTag, "failed to load ad: Five slot id is not found.");
                callback.onFailure(new AdError(1, "failed to load ad: Five slot id is not found.", ""));
                return;
            }

            // The raw parameter string goes to FiveAdUtils.initializeFiveSdk. b_2.b() is checked again
            // because the ad is created only when it returns true; else the load fails.
            if(!b_2.b()) {
                FiveAdUtils.initializeFiveSdk(activity, parameter);
            }
            if (b_2.b()) {
                fiveRewardedAd = new m_2(activity, slotId);
                // Listeners are registered through c and d and loadCallback is stored before b is
                // called, because the result is delivered through onFiveAdLoad or
                // onFiveAdLoadError, which read loadCallback.
                fiveRewardedAd.c(this);
                fiveRewardedAd.d(this);
                this.loadCallback = callback;
                fiveRewardedAd.b();
            } else {
                callback.onFailure(new AdError(1, "Error in initializing", ""));
            }

        } catch (Throwable t) {
            // Any Throwable during setup fails the load with code 1; the stack trace is logged
            // only with FiveAdUtils.debugLogEnabled.
            if (FiveAdUtils.debugLogEnabled) {
                Log.e(logTag, "Error in initializing ", t);
            }
            callback.onFailure(new AdError(1, "Error in initializing", ""));
        }
    }

    @Override
    public void showAd(@NonNull Context context) {
        if (!(context instanceof Activity)) {
            Log.d(logTag, "failed to load ad: Five reward requires an Activity context to load.");
            adCallback.onAdFailedToShow(new AdError(1, "failed to load ad: Five reward requires an Activity context to load.", ""));
            return;
        }
        Activity activity = (Activity) context;
        // e reports whether showing started: true leads to onAdOpened, false to onAdFailedToShow
        // with ERROR_CODE_INTERNAL_ERROR; neither is sent when adCallback is null.
        boolean shown = fiveRewardedAd.e(activity);
        if (adCallback != null) {
            if (shown) {
                adCallback.onAdOpened();
            } else {
                adCallback.onAdFailedToShow(new AdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, "fail to show Five reward ad.", ""));
            }
        }
    }

    @Override
    public void onFiveAdClick(@NonNull h_2 fiveAd) {
        if (FiveAdUtils.debugLogEnabled) {
            Log.i(logTag, "onFiveAdClick");
        }
        if (adCallback != null) {
            try {
                adCallback.reportAdClicked();
            } catch (Throwable e) {
                if (FiveAdUtils.debugLogEnabled) {
                    Log.e(logTag, "reportAdClick MediationRewardedAd callback failed", e);
                }
            }
        }
    }

    @Override
    public void onFiveAdClose(@NonNull h_2 fiveAd) {
        if (FiveAdUtils.debugLogEnabled) {
            Log.i(logTag, "onFiveAdClose");
        }
        if (adCallback != null) {
            if (fiveRewardedAd.a() != l_2.ERROR) {
                try {
                    adCallback.onUserEarnedReward(RewardItem.DEFAULT_REWARD);
                } catch (Throwable e) {
                    if (FiveAdUtils.debugLogEnabled) {
                        Log.e(logTag, "onUserEarnedReward MediationRewardedAd callback failed", e);
                    }
                }
            }
            try {
                adCallback.onAdClosed();
            } catch (Throwable e) {
                if (FiveAdUtils.debugLogEnabled) {
                    Log.e(logTag, "onAdClosed MediationRewardedAd callback failed", e);
                }
            }
        }
    }

    @Override
    public void onFiveAdImpression(@NonNull h_2 fiveAd) {
        if (FiveAdUtils.debugLogEnabled) {
            Log.i(logTag, "onFiveAdImpression");
        }
        if (adCallback != null) {
            try {
                adCallback.reportAdImpression();
            } catch (Throwable e) {
                if (FiveAdUtils.debugLogEnabled) {
                    Log.e(logTag, "reportAdImpression MediationRewardedAd callback failed", e);
                }
            }
        }
    }

    @Override
    public void onFiveAdPause(@NonNull h_2 fiveAd) {
        if (FiveAdUtils.debugLogEnabled) {
            Log.i(logTag, "onFiveAdPause");
        }
    }

    @Override
    public void onFiveAdRecover(@NonNull h_2 fiveAd) {
        if (FiveAdUtils.debugLogEnabled) {
            Log.i(logTag, "onFiveAdRecover");
        }
    }

    @Override
    public void onFiveAdReplay(@NonNull h_2 fiveAd) {
        if (FiveAdUtils.debugLogEnabled) {
            Log.i(logTag, "onFiveAdReplay");
        }
    }

    @Override
    public void onFiveAdResume(@NonNull h_2 fiveAd) {
        if (FiveAdUtils.debugLogEnabled) {
            Log.i(logTag, "onFiveAdResume");
        }
    }

    @Override
    public void onFiveAdStall(@NonNull h_2 fiveAd) {
        if (FiveAdUtils.debugLogEnabled) {
            Log.i(logTag, "onFiveAdStall");
        }
    }

    @Override
    public void onFiveAdStart(@NonNull h_2 fiveAd) {
        if (FiveAdUtils.debugLogEnabled) {
            Log.i(logTag, "onFiveAdStart");
        }
        if (adCallback != null) {
            try {
                adCallback.onVideoStart();
            } catch (Throwable e) {
                if (FiveAdUtils.debugLogEnabled) {
                    Log.e(logTag, "rewardedVideoStart MediationRewardedAd callback failed", e);
                }
            }
        }
    }

    @Override
    public void onFiveAdViewError(@NonNull h_2 fiveAd, @NonNull f_2 fiveErrorCode) {
        String reason = "onFiveAdViewError: slotId=" + slotId + ", errorCode=" + fiveErrorCode;
        if (FiveAdUtils.debugLogEnabled) {
            Log.e(logTag, reason);
        }
    }

    @Override
    public void onFiveAdViewThrough(@NonNull h_2 fiveAd) {
        if (FiveAdUtils.debugLogEnabled) {
            Log.i(logTag, "onFiveAdViewThrough");
        }
        if (adCallback != null) {
            try {
                adCallback.onVideoComplete();
            } catch (Throwable e) {
                if (FiveAdUtils.debugLogEnabled) {
                    Log.e(logTag, "onVideoComplete MediationRewardedAd callback failed", e);
                }
            }
        }
    }

    @Override
    public void onFiveAdLoadError(@NonNull h_2 fiveAd, @NonNull f_2 fiveErrorCode) {
        String reason = "onFiveAdLoadError: slotId=" + slotId + ", errorCode=" + fiveErrorCode;
        if (FiveAdUtils.debugLogEnabled) {
            Log.e(logTag, reason);
        }

        if (loadCallback != null) {
            try {
                loadCallback.onFailure(new AdError(FiveAdUtils.toAdMobErrorCode(fiveErrorCode), reason, ""));
                loadCallback = null;
            } catch (Throwable e) {
                if (FiveAdUtils.debugLogEnabled) {
                    Log.e(logTag, "onError MediationRewardedAd callback failed", e);
                }
            }
        }
        // The load was already reported, so the error is reported as a show failure
        else if (adCallback != null) {
            try {
                adCallback.onAdFailedToShow(new AdError(AdRequest.ERROR_CODE_INTERNAL_ERROR,
                        "fail to show Five ad with error code " + fiveErrorCode, ""));
            } catch (Throwable e) {
                if (FiveAdUtils.debugLogEnabled) {
                    Log.e(logTag, "onError MediationRewardedAd callback failed", e);
                }
            }
        }
    }

    @Override
    public void onFiveAdLoad(@NonNull h_2 fiveAd) {
        if (FiveAdUtils.debugLogEnabled) {
            Log.i(logTag, "onFiveAdLoad");
        }

        if (loadCallback != null) {
            try {
                adCallback = loadCallback.onSuccess(this);
                loadCallback = null;
            } catch (Throwable e) {
                if (FiveAdUtils.debugLogEnabled) {
                    Log.e(logTag, "onAdLoad MediationRewardedAd callback failed", e);
                }
            }
        }
    }


    @NonNull
    @Override
    public VersionInfo getSDKVersionInfo() {
        return FiveAdUtils.versionInfo;
    }

    @NonNull
    @Override
    public VersionInfo getVersionInfo() {
        return FiveAdUtils.versionInfo;
    }
}
