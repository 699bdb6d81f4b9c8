package fiveutils;

import android.app.Activity;
import android.content.pm.ApplicationInfo;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.VersionInfo;

import l7.b_2;
import l7.f_2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the four Five adapters share: the empty check for slot ids, starting the Five SDK from the
 * server parameter JSON, the debug-log flag, the mapping of Five error codes to Google Mobile Ads
 * error codes, and the adapter's version.
 */
public class FiveAdUtils {
    private static final String APP_ID_KEY = "FIVE_APP_ID";

    /** Set when the SDK is started: true in a debuggable build of the app. */
    public static boolean debugLogEnabled = false;

    public static final VersionInfo versionInfo = new VersionInfo(1, 0, 0);

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * Starts the Five SDK for the app id in FIVE_APP_ID of the server parameter JSON. A malformed
     * parameter or a missing app id throws, which the adapters report as a failed load.
     */
    public static void initializeFiveSdk(Activity activity, String parameter) throws JSONException {
        String appId = new JSONObject(parameter).getString(APP_ID_KEY);
        debugLogEnabled = (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        b_2.a(activity.getApplicationContext(), appId);
    }

    public static int toAdMobErrorCode(f_2 fiveErrorCode) {
        switch (fiveErrorCode) {
            case NETWORK_ERROR:
                return AdRequest.ERROR_CODE_NETWORK_ERROR;
            case NO_CACHED_AD:
            case NO_FILL:
            case SUPPRESSED:
            case CONTENT_UNAVAILABLE:
                return AdRequest.ERROR_CODE_NO_FILL;
            case BAD_APP_ID:
            case BAD_SLOT_ID:
            case INVALID_STATE:
            case UNSUPPORTED_OS_VERSION:
                return AdRequest.ERROR_CODE_INVALID_REQUEST;
            default: // STORAGE_ERROR, PLAYER_ERROR, INTERNAL_ERROR
                return AdRequest.ERROR_CODE_INTERNAL_ERROR;
        }
    }
}
