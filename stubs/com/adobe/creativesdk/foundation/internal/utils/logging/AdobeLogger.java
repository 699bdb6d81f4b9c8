// Stands in for the Adobe SDK's logger: writes to the Android log.
package com.adobe.creativesdk.foundation.internal.utils.logging;

import android.util.Log;

public class AdobeLogger {
    public static void a(Level level, String tag, String message, Throwable t) {
        Log.e(tag, level + ": " + message, t);
    }
}
