// Stands in for the Adobe Creative SDK foundation: initialization only logs.
package com.adobe.creativesdk.foundation;

import android.content.Context;
import android.util.Log;

public class AdobeCSDKFoundation {
    public static void initializeCSDKFoundation(Context context) {
        Log.i("AdobeCSDKFoundation", "initializeCSDKFoundation " + context.getPackageName());
    }
}
