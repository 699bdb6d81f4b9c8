/*
 * Bridges a native ad from the l7 classes into the Google Mobile Ads mediation Adapter API.
 * initialize reports success only when b_2.b() returns true. loadNativeAd reads a slot id and a
 * video view width from the JSON custom-event server parameter, builds a k_2 and a
 * FiveNativeMapper around it, registers this object as listener through h and i, then calls f. The
 * result arrives in onFiveAdLoad or onFiveAdLoadError, which answer the stored load callback once.
 * After a successful load, the onFiveAd* overrides forward clicks, impressions and video events to
 * the MediationNativeAdCallback that onSuccess returned.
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
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationNativeAdCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.google.android.gms.ads.mediation.VersionInfo;

import java.util.List;

import l7.b_2;
import l7.f_2;
import l7.h_2;
import l7.j_2;
import l7.k_2;
import l7.n_2;

import org.json.JSONObject;

import fiveutils.FiveAdUtils;
import fiveutils.FiveNativeMapper;

public class BririLorLineCustomNative extends Adapter implements j_2, n_2 {

    /**
     * Set only in onFiveAdLoad, from the value onSuccess returns; each event override that
     * forwards to it does nothing while it is still null.
     */
    @Nullable
    private MediationNativeAdCallback adCallback;
    /**
     * Created together with nativeMapper in loadNativeAd; the mapper wraps this object and is
     * filled by mapNativeAd in onFiveAdLoad before it is handed to Google.
     */
    private k_2 fiveNativeAd;
    private FiveNativeMapper nativeMapper;
    /**
     * Held from loadNativeAd until the first load result; it is set to null after onSuccess or
     * onFailure returns, so a second result does not answer the same request again.
     */
    @Nullable
    private MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback> loadCallback;

    /**
     * JSON key looked up in the custom-event server parameter to find the slot id.
     */
    private String slotKey = "FIVE_SLOT_ID";
    /**
     * Empty until a load finds the key; once non-empty it is not read from JSON again, so later
     * loads on the same instance keep the first slot id.
     */
    private String slotId = "";
    /**
     * 0 means not yet set; loadNativeAd fills it from FIVE_VIDEO_VIEW_WIDTH or, when that is
     * absent or 0, uses 200, and keeps the value for later loads.
     */
    int videoViewWidth = 0;

    private static final String LOG_TAG = "BririLorLineCustomNative";

    /**
     * Succeeds only when b_2.b() returns true; a false result or any Throwable from that call
     * falls through to onInitializationFailed, and the SDK initialization itself is left to
     * loadNativeAd.
     */
    @Override
    public void initialize(Context context, InitializationCompleteCallback initializationCompleteCallback, List<MediationConfiguration> list) {
        try {
            if(b_2.b()) {
                initializationCompleteCallback.onInitializationSucceeded();
                return;
            }
        } catch (Throwable e) {
            Log.d(LOG_TAG, "isInitialized callback failed");
        }
        initializationCompleteCallback.onInitializationFailed("FiveSDK must be initialized before initializing Google Ads SDK");
    }

    @Override
    public void loadNativeAd(MediationNativeAdConfiguration mediationNativeAdConfiguration,
                             @NonNull MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback> callback) {
        // Any Context that is not an Activity fails the load at once with code 1, before the
        // server parameter is read.
        Context context = mediationNativeAdConfiguration.getContext();
        if (!(context instanceof Activity)) {
            Log.d(LOG_TAG, "failed to load ad: Five native requires an Activity context to load.");
            callback.onFailure(new AdError(1, "failed to load ad: Five native requires an Activity context to load.", ""));
            return;
        }
        try {
            Activity activity = (Activity) context;
            Bundle serverParameters = mediationNativeAdConfiguration.getServerParameters();
            String parameter = serverParameters.getString(MediationConfiguration.CUSTOM_EVENT_SERVER_PARAMETER_FIELD, "");

            if (parameter != null) {
                try {
                    // A malformed parameter is only logged by the catch below; whether the load
                    // continues is decided by the slotId check that follows.
                    JSONObject jsonObject = new JSONObject(parameter);
                    if (FiveAdUtils.isEmpty(slotId) && jsonObject.has(slotKey)) {
                        slotId = jsonObject.optString(slotKey, "");
                    }
                    // Example: a parameter with FIVE_VIDEO_VIEW_WIDTH 320 sets 320; without the
                    // key optInt returns 0 and the default of 200 is applied below.
                    if(videoViewWidth == 0) {
                        videoViewWidth = jsonObject.optInt("FIVE_VIDEO_VIEW_WIDTH", 0);
                    }
                } catch (Throwable e) {
                    Log.e(LOG_TAG, "Could not parse malformed JSON: " + parameter, e);
                }
            }

            // Reached with an empty slotId when the JSON lacked the key, could not be parsed, and
            // no earlier load on this instance stored one.
            if (FiveAdUtils.isEmpty(slotId)) {
                Log.e(LOG_TAG, "Missing slotId.");
                callback.onFailure(new AdError(1, "Missing slotId.", ""));
                return;
            }

            if(videoViewWidth == 0) {
                videoViewWidth = 200;
            }

            // The raw parameter string goes to FiveAdUtils.initializeFiveSdk. b_2.b() is checked again
            // afterwards because the ad is created only when it returns true; else the load fails.
            if(!b_2.b()) {
                FiveAdUtils.initializeFiveSdk(activity, parameter);
            }
            if(b_2.b()) {
                fiveNativeAd = new k_2(context, slotId, videoViewWidth);
                // Stored before f is called, because onFiveAdLoad and onFiveAdLoadError report the
                // result through this field.
                this.loadCallback = callback;
                this.nativeMapper = new FiveNativeMapper(fiveNativeAd);
                // Both listener registrations come before f, so the overrides in this class are in
                // place when f runs.
                this.fiveNativeAd.h(this);
                this.fiveNativeAd.i(this);
                this.fiveNativeAd.f();
            } else {
                callback.onFailure(new AdError(1, "Error in initializing", ""));
            }
        } catch (Throwable t) {
            if (FiveAdUtils.debugLogEnabled) {
                Log.e(LOG_TAG, "Error in initializing ", t);
            }
            callback.onFailure(new AdError(1, "Error in initializing", ""));
        }
    }

    @Override
    public void onFiveAdClick(@NonNull h_2 fiveAd) {
        Log.i(LOG_TAG, "onFiveAdClick: slotId=" + slotId);
        if (adCallback != null) {
            try {
                adCallback.reportAdClicked();
            } catch (Throwable e) {
                if (FiveAdUtils.debugLogEnabled) {
                    Log.e(LOG_TAG, "reportAdClick MediationNativeAd callback failed", e);
                }
            }
            try {
                adCallback.onAdOpened();
            } catch (Throwable e) {
                if (FiveAdUtils.debugLogEnabled) {
                    Log.e(LOG_TAG, "onAdOpened MediationNativeAd callback failed", e);
                }
            }
            try {
                adCallback.onAdLeftApplication();
            } catch (Throwable e) {
                if (FiveAdUtils.debugLogEnabled) {
                    Log.e(LOG_TAG, "onAdLeftApplication MediationNativeAd callback failed", e);
                }
            }
        }
    }

    @Override
    public void onFiveAdClose(@NonNull h_2 fiveAd) {
        if (FiveAdUtils.debugLogEnabled) {
            Log.i(LOG_TAG, "onFiveAdClose: slotId=" + slotId);
        }
        if (adCallback != null) {
            try {
                adCallback.onAdClosed();
            } catch (Throwable e) {
                if (FiveAdUtils.debugLogEnabled) {
                    Log.e(LOG_TAG, "onAdClosed MediationNativeAd callback failed", e);
                }
            }
        }
    }

    @Override
    public void onFiveAdImpression(@NonNull h_2 fiveAd) {
        if (FiveAdUtils.debugLogEnabled) {
            Log.i(LOG_TAG, "onFiveAdImpression: slotId=" + slotId);
        }
        if (adCallback != null) {
            try {
                adCallback.reportAdImpression();
            } catch (Throwable e) {
                if (FiveAdUtils.debugLogEnabled) {
                    Log.e(LOG_TAG, "reportAdImpression MediationNativeAd callback failed", e);
                }
            }
        }
    }

    @Override
    public void onFiveAdPause(@NonNull h_2 fiveAd) {
        if (FiveAdUtils.debugLogEnabled) {
            Log.i(LOG_TAG, "onFiveAdPause: slotId=" + slotId);
        }
        if (adCallback != null) {
            try {
                adCallback.onVideoPause();
            } catch (Throwable e) {
                if (FiveAdUtils.debugLogEnabled) {
                    Log.e(LOG_TAG, "onVideoPause MediationNativeAd callback failed", e);
                }
            }
        }
    }

    @Override
    public void onFiveAdRecover(@NonNull h_2 fiveAd) {
        if (FiveAdUtils.debugLogEnabled) {
            Log.i(LOG_TAG, "onFiveAdRecover: slotId=" + slotId);
        }
    }

    @Override
    public void onFiveAdReplay(@NonNull h_2 fiveAd) {
        if (FiveAdUtils.debugLogEnabled) {
            Log.i(LOG_TAG, "onFiveAdReplay: slotId=" + slotId);
        }
        if (adCallback != null) {
            try {
                adCallback.onVideoPlay();
            } catch (Throwable e) {
                if (FiveAdUtils.debugLogEnabled) {
                    Log.e(LOG_TAG, "onVideoPlay MediationNativeAd callback failed", e);
                }
            }
        }
    }

    @Override
    public void onFiveAdResume(@NonNull h_2 fiveAd) {
        if (FiveAdUtils.debugLogEnabled) {
            Log.i(LOG_TAG, "onFiveAdResume: slotId=" + slotId);
        }
        if (adCallback != null) {
            try {
                adCallback.onVideoPlay();
            } catch (Throwable e) {
                if (FiveAdUtils.debugLogEnabled) {
                    Log.e(LOG_TAG, "onVideoPlay MediationNativeAd callback failed", e);
                }
            }
        }
    }

    @Override
    public void onFiveAdStall(@NonNull h_2 fiveAd) {
        if (FiveAdUtils.debugLogEnabled) {
            Log.i(LOG_TAG, "onFiveAdStall: slotId=" + slotId);
        }
    }

    @Override
    public void onFiveAdStart(@NonNull h_2 fiveAd) {
        if (FiveAdUtils.debugLogEnabled) {
            Log.i(LOG_TAG, "onFiveAdStart: slotId=" + slotId);
        }
        if (adCallback != null) {
            try {
                adCallback.onAdOpened();
            } catch (Throwable e) {
                if (FiveAdUtils.debugLogEnabled) {
                    Log.e(LOG_TAG, "onAdOpened MediationNativeAd callback failed", e);
                }
            }
            try {
                adCallback.onVideoPlay();
            } catch (Throwable e) {
                if (FiveAdUtils.debugLogEnabled) {
                    Log.e(LOG_TAG, "onVideoPlay MediationNativeAd callback failed", e);
                }
            }
        }
    }

    @Override
    public void onFiveAdViewError(@NonNull h_2 fiveAd, @NonNull f_2 fiveErrorCode) {
        String reason = "onFiveAdError: slotId=" + slotId + ", errorCode=" + fiveErrorCode;

        if (FiveAdUtils.debugLogEnabled) {
            Log.e(LOG_TAG, reason);
        }
    }

    @Override
    public void onFiveAdViewThrough(@NonNull h_2 fiveAd) {
        if (FiveAdUtils.debugLogEnabled) {
            Log.i(LOG_TAG, "onFiveAdViewThrough: slotId=" + slotId);
        }
        if (adCallback != null) {
            try {
                adCallback.onVideoComplete();
            } catch (Throwable e) {
                if (FiveAdUtils.debugLogEnabled) {
                    Log.e(LOG_TAG, "onVideoComplete MediationNativeAd callback failed", e);
                }
            }
        }
    }

    @Override
    public void onFiveAdLoadError(@NonNull h_2 fiveAd, @NonNull f_2 fiveErrorCode) {
        String reason = "onFiveAdError: slotId=" + slotId + ", errorCode=" + fiveErrorCode;
        if (FiveAdUtils.debugLogEnabled) {
            Log.e(LOG_TAG, reason);
        }

        if (loadCallback == null) {
            if (FiveAdUtils.debugLogEnabled) {
                Log.e(LOG_TAG, "Loaded ad failed to show.");
            }
            return;
        }
        try {
            loadCallback.onFailure(new AdError(FiveAdUtils.toAdMobErrorCode(fiveErrorCode), reason, ""));
            loadCallback = null;
        } catch (Throwable e) {
            if (FiveAdUtils.debugLogEnabled) {
                Log.e(LOG_TAG, "onError MediationNativeAd callback failed", e);
            }
        }
    }

    @Override
    public void onFiveAdLoad(@NonNull h_2 fiveAd) {
        if (FiveAdUtils.debugLogEnabled) {
            Log.i(LOG_TAG, "onFiveAdLoad: slotId=" + slotId);
        }
        nativeMapper.mapNativeAd();
        if (loadCallback != null) {
            try {
                adCallback = loadCallback.onSuccess(nativeMapper);
                loadCallback = null;
            } catch (Throwable e) {
                if (FiveAdUtils.debugLogEnabled) {
                    Log.e(LOG_TAG, "onAdLoad success MediationNativeAd callback failed", e);
                }
            }
        }
    }

    @Override
    public VersionInfo getSDKVersionInfo() {
        return FiveAdUtils.versionInfo;
    }

    @Override
    public VersionInfo getVersionInfo() {
        return FiveAdUtils.versionInfo;
    }
}
