/*
 * Bound service that hands the account system the binder of a newly created DC authenticator on
 * each bind.
 */
package com.adobe.creativesdk.foundation.internal.auth.authenticator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AdobeCSDKAdobeIDAuthenticatorServiceCC extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        init();
    }

    private void init() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return new AdobeCSDKAdobeIDAuthenticatorDC(this).getIBinder();
    }
}
