/*
 * Stands in for AccountManager in tests. It gives the app and two other installed packages
 * signatures, binds the authenticator service, and calls its binder directly, so each response
 * comes back as a returned Bundle. A caller poses as another app only through the KEY_CALLER_UID
 * option, and signature checks between those uids only mean something when SignaturesByUid is
 * installed as a shadow.
 */
package com.adobe.creativesdk.foundation.internal.auth.authenticator;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.RemoteException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowPackageManager;

/** Plays AccountManager's part: binds the authenticator service and calls it through its binder. */
class AccountManagerPart {
    static final String TYPE = "com.adobe.creativesdk.foundation.auth.adobeID.DC";
    /**
     * Uids of the two packages the constructor installs: the first carries the app's own
     * signature, the second a different one.
     */
    static final int SAME_SIGNED_UID = 10501, OTHER_SIGNED_UID = 10502;
    final IAccountAuthenticator authenticator;

    /** Robolectric's checkSignatures(int, int) always answers SIGNATURE_MATCH; Android compares the uids' packages. */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class SignaturesByUid extends ShadowApplicationPackageManager {
        @Implementation
        protected int checkSignatures(int uid1, int uid2) {
            // Only the first package of each uid is compared. A uid with no packages, such as -1,
            // gives SIGNATURE_UNKNOWN_PACKAGE instead of a match.
            String[] p1 = getPackagesForUid(uid1), p2 = getPackagesForUid(uid2);
            return p1 == null || p2 == null ? PackageManager.SIGNATURE_UNKNOWN_PACKAGE : checkSignatures(p1[0], p2[0]);
        }
    }

    AccountManagerPart() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        Signature appSignature = new Signature("a1b2c3");
        // The app's own package gets the same signature object as the same-signed package, so
        // comparing the two by package name reports a match.
        pm.getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{appSignature};
        install(pm, "com.example.samesigned", SAME_SIGNED_UID, appSignature);
        install(pm, "com.example.othersigned", OTHER_SIGNED_UID, new Signature("d4e5f6"));
        // The binder calls come from the app's own process, so the app itself is granted
        // ACCOUNT_MANAGER.
        shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        authenticator = IAccountAuthenticator.Stub.asInterface(Robolectric.buildService(AdobeCSDKAdobeIDAuthenticatorServiceCC.class)
                .create().get().onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
    }

    private static void install(ShadowPackageManager pm, String packageName, int uid, Signature signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = new Signature[]{signature};
        pm.installPackage(info);
        // Mapping the uid to the package lets checkSignatures(int, int) find this package's
        // signature.
        pm.setPackagesForUid(uid, packageName);
    }

    static Bundle options(int callerUid) {
        Bundle options = new Bundle();
        // KEY_CALLER_UID tells the authenticator who asked; the tests change only this value to
        // act as a different app.
        options.putInt(AccountManager.KEY_CALLER_UID, callerUid);
        return options;
    }

    Bundle addAccount(Bundle options) throws RemoteException {
        Response response = new Response();
        authenticator.addAccount(response, TYPE, null, null, options);
        // The result is read as soon as the call returns, so it holds only an answer given during
        // the call, and is null otherwise.
        return response.result;
    }

    Bundle addAccount(int callerUid, String adobeId, String token) throws RemoteException {
        Bundle options = options(callerUid);
        options.putString("adbAuth_adobeId", adobeId);
        options.putString("adbAuth_authtoken", token);
        return addAccount(options);
    }

    Bundle getAuthToken(int callerUid, Account account, String tokenType) throws RemoteException {
        Response response = new Response();
        authenticator.getAuthToken(response, account, tokenType, options(callerUid));
        return response.result;
    }

    private static class Response extends IAccountAuthenticatorResponse.Stub {
        Bundle result;

        @Override
        public void onResult(Bundle result) {
            this.result = result;
        }

        @Override
        public void onRequestContinued() {
        }

        @Override
        public void onError(int code, String message) {
            // Errors go under AccountManager's own keys, so a test reads a refusal from the same
            // kind of Bundle as a success.
            result = new Bundle();
            result.putInt(AccountManager.KEY_ERROR_CODE, code);
            result.putString(AccountManager.KEY_ERROR_MESSAGE, message);
        }
    }
}
