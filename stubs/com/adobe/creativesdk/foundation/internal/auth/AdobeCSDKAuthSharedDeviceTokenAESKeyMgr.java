// Stands in for the Adobe sign-in SDK's shared device-token key manager: one random AES key per process.
package com.adobe.creativesdk.foundation.internal.auth;

import android.util.Base64;

import java.security.SecureRandom;

public class AdobeCSDKAuthSharedDeviceTokenAESKeyMgr {
    private static final AdobeCSDKAuthSharedDeviceTokenAESKeyMgr instance = new AdobeCSDKAuthSharedDeviceTokenAESKeyMgr();
    private final String key;

    private AdobeCSDKAuthSharedDeviceTokenAESKeyMgr() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        key = Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static AdobeCSDKAuthSharedDeviceTokenAESKeyMgr a() {
        return instance;
    }

    public String b() {
        return key;
    }
}
