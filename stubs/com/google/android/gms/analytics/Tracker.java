// Stands in for Google Analytics v4's Tracker: logs what it is set and sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private static final String TAG = "GoogleAnalytics";
    private final String trackingId;
    private String screenName;
    private String title;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        Log.i(TAG, trackingId + " enableAdvertisingIdCollection " + enabled);
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Only logs here, whereas Google Analytics would dispatch the hit to its servers.
     */
    public void send(Map<String, String> params) {
        Log.i(TAG, trackingId + " send " + params + " screen=" + screenName + " title=" + title);
    }
}
