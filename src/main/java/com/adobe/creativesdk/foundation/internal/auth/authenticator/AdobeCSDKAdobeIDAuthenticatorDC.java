/*
 * Implements the Android account authenticator that keeps one Adobe ID account of a fixed DC type
 * and stores its access token as the account's password. Each add or token request first reads the
 * caller UID from the options bundle and compares that caller's signing certificate with this
 * app's. A failed request gets an error code in the result bundle rather than an exception.
 * addAccount reuses or replaces the first existing account and then writes the token, which
 * getAuthToken reads back with extra keys. The other operations return null or a false feature
 * result, and toasts are posted through a handler on the main looper.
 */
package com.adobe.creativesdk.foundation.internal.auth.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.adobe.creativesdk.foundation.auth.R;
import com.adobe.creativesdk.foundation.internal.auth.AdobeCSDKAuthSharedDeviceTokenAESKeyMgr;
import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdk.foundation.internal.utils.logging.Level;

/**
 * Account authenticator for the AdobeID DC account type. Only callers signed with the
 * same certificate as this app may add accounts or read the stored token.
 */

public class AdobeCSDKAdobeIDAuthenticatorDC extends AbstractAccountAuthenticator {

    /**
     * Keeps the given context for AccountManager, resources and signature checks, and a handler on
     * the main looper so that toasts can be posted from any calling thread.
     */
    public AdobeCSDKAdobeIDAuthenticatorDC(Context context) {
        super(context);
        this.context = context;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    private final Context context;
    private boolean removalInProgress = false;
    private Handler mainHandler;

    public static void log(String msg) {
        Log.d("AdobeIdDCAuthenticator", msg);
    }

    /**
     * Compares the signing certificates of this app's UID and the caller's UID through
     * PackageManager; only an exact SIGNATURE_MATCH passes.
     */
    private boolean checkSignatureMatch(int callerUid) {
        int myUid = context.getApplicationInfo().uid;
        return (context.getPackageManager().checkSignatures(myUid, callerUid) == PackageManager.SIGNATURE_MATCH);
    }

    /**
     * A null bundle or a missing "callerUid" entry (read as -1) denies access without consulting
     * PackageManager.
     */
    private boolean isCallerAuthorized(Bundle options) {
        if (null != options) {
            int uid = options.getInt("callerUid", -1);
            if (uid != -1) {
                return checkSignatureMatch(uid);
            }
        }
        return false;
    }

    /**
     * ADD ACCOUNT
     *
     * @return Bundle with the account name, type and token, or with ERROR_CODE key.
     * ERROR_CODE_CANCELED = 4;
     */
    @Override
    public Bundle addAccount(final AccountAuthenticatorResponse response, final String accountType,
                             final String authTokenType, final String[] requiredFeatures, final Bundle options) {
        log("in addAccount : Trying adding account ");

        Bundle result = new Bundle();
        // The caller must pass the signature check, the options must be non-null and they must
        // hold "adbAuth_adobeId"; if "adbAuth_authtoken" is missing, the request also falls
        // through to the failure path below.
        if (isCallerAuthorized(options) && options != null && options.containsKey("adbAuth_adobeId"))
        {
            if (options.containsKey("adbAuth_authtoken")) {
                String adobeId = options.getString("adbAuth_adobeId");
                String sToken = options.getString("adbAuth_authtoken");
                Account addNewAccount = new Account(adobeId, accountType);
                AccountManager am = AccountManager.get(context);
                // check if earlier a deffirent adobeid was added
                Account[] accounts = am.getAccountsByType("com.adobe.creativesdk.foundation.auth.adobeID.DC");
                boolean addAccount = true;

                // Only accounts[0] is examined: the same ID, compared ignoring case, reuses it,
                // and a different ID removes it first.
                if (accounts != null && accounts.length > 0) {
                    log("in addAccount : more than one account - remove the existing one");
                    if (adobeId.equalsIgnoreCase(accounts[0].name)) {
                        log("in addAccount : existing one same as the new one - so just udpate");
                        addNewAccount = accounts[0];
                        addAccount = false;
                    } else {
                        //remove the old account
                        removeAdobeAccount(accounts[0]);
                    }
                }

                if (addAccount) {
                    //add a new account if none/ or already 1 registered by the same client
                    log("in addAccount : everything Ok . adding account to Account Manager " + adobeId);
                    // Adds the account with no password or user data; a false return is only
                    // logged, and the token write below still runs.
                    boolean accountAdded = am.addAccountExplicitly(addNewAccount, null, null);
                    log("in addAccount : Adding Account Manager  returned " + Boolean.toString(accountAdded));

                }
                // Runs for both new and reused accounts and overwrites any token previously stored
                // as the password.
                storeToken(addNewAccount, sToken);
                // Returns the stored account's name, which a reused account keeps in its own case.
                result.putString(AccountManager.KEY_ACCOUNT_NAME, addNewAccount.name);
                result.putString(AccountManager.KEY_ACCOUNT_TYPE, accountType);
                result.putString(AccountManager.KEY_AUTHTOKEN, sToken);
                return result;
            }
        }
        log("in addAccount : Permission Denied Or Bad Request - FAIL ");
        // Every rejection (unauthorized caller, null options, missing ID or token) reports
        // ERROR_CODE_CANCELED and shows the same toast, so the code alone does not tell which
        // check failed.
        result.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_CANCELED);
        showToast(context.getResources().getString(R.string.adobe_csdk_account_operation_not_supported));
        return result;
    }

    /**
     * Shows a long toast on the main thread.
     */
    private void showToast(final String msg) {
        // A Toast must be created on a looper thread; posting to mainHandler lets this be called
        // from a thread that has no looper.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Clears the credentials of the given account and removes it from the AccountManager.
     *
     * @param account
     */
    private void removeAdobeAccount(Account account) {
        log("in getAuthToken : Remove AdobeId account request - removing the account");
        removalInProgress = true;
        try {
            // The credentials are cleared before removal, and any exception from either step is
            // logged and swallowed, so addAccount goes on to add the new account.
            clearCredentials(account);
            AccountManager am = AccountManager.get(context);
            // No callback or handler is passed, so the result of the removal is not waited for.
            am.removeAccount(account, null, null);
        } catch (Exception e) {
            AdobeLogger.a(Level.ERROR, e.getClass().getSimpleName(), e.getMessage(), e);
        }
    }

    private String getStoredToken(Account account) {
        AccountManager am = AccountManager.get(context);
        // The token lives in the account's password field, so this returns null when none was
        // stored or after clearCredentials.
        return am.getPassword(account);
    }

    /**
     * CLEAR CREDENTIALS for Account
     */
    private void clearCredentials(Account account) {
        AccountManager am = AccountManager.get(context);
        am.invalidateAuthToken(account.type, null);
        // getAuthToken checks this nulled password, so the account then answers with
        // ERROR_CODE_BAD_AUTHENTICATION.
        am.setPassword(account, null);
    }

    /**
     * STORE CREDENTIALS for Account
     */
    private void storeToken(Account account, String sToken) {
        AccountManager am = AccountManager.get(context);
        am.setPassword(account, sToken);
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        // The same label is returned whatever token type is asked for.
        return context.getResources().getString(R.string.adobe_csdk_id_authenticator_accesslabel);
    }

    /**
     * Returns null, as do confirmCredentials and updateCredentials below; none of them changes the
     * account.
     */
    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response,
                                 String accountType) {
        //This is not supported.
        return null;
    }

    @Override
    public Bundle confirmCredentials(
            AccountAuthenticatorResponse response, Account account, Bundle options) {
        //This is not supported.
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response,
                                    Account account, String authTokenType, Bundle options) {
        // Not Supported
        return null;
    }

    @Override
    public Bundle hasFeatures(
            AccountAuthenticatorResponse response, Account account, String[] features) {
        // Every requested feature is reported as unsupported, whatever account or feature list is
        // passed.
        Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    /**
     * GET AUTH TOKEN
     *
     * @return Bundle with ERROR_CODE key.
     * ERROR_CODE_BAD_ARGUMENTS = 7;
     * ERROR_CODE_BAD_AUTHENTICATION = 9;
     */
    @Override
    public Bundle getAuthToken(
            final AccountAuthenticatorResponse response, final Account account, final String authTokenType, final Bundle options) {
        log("in getAuthToken : fetch token");
        // Because && short-circuits, the token type is compared only for authorized callers, and
        // only the exact, case-sensitive type "AdobeID access" is served.
        boolean isAllowed = isCallerAuthorized(options);
        // Validate access levels
        if (isAllowed && authTokenType.equals("AdobeID access")) {
            Bundle result = new Bundle();
            String sToken;

            log("in getAuthToken : Try getting authtoken from preference");
            // Reads the password that addAccount stored; no refresh is attempted here.
            sToken = getStoredToken(account);

            // TextUtils.isEmpty treats null and "" alike, so a cleared token and a never-set token
            // both take the else branch.
            if (!TextUtils.isEmpty(sToken)) {
                log("in getAuthToken : seems to have a Valid Token");
                result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
                result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
                result.putString(AccountManager.KEY_AUTHTOKEN, sToken);
                // Besides the standard keys, the bundle carries a value under
                // "adbAuth_device_token_aes_key" and this app's own UID under
                // "adbAuth_authenticator_uid".
                result.putString("adbAuth_device_token_aes_key", AdobeCSDKAuthSharedDeviceTokenAESKeyMgr.a().b());
                result.putInt("adbAuth_authenticator_uid", context.getApplicationInfo().uid);

            } else {
                /**
                 * No auth token stored for the account.
                 */
                log("in getAuthToken : auth Token not present in preference");
                result.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_BAD_AUTHENTICATION);
            }
            return result;
        }
        // permission denied
        log("in getAuthToken : FAILING due to permission check");
        final Bundle result = new Bundle();
        result.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_BAD_ARGUMENTS);
        // For example, an authorized caller asking for type "other" gets "invalid authTokenType",
        // while an unauthorized caller gets "caller UID Different" whatever type it asked for.
        result.putString(AccountManager.KEY_ERROR_MESSAGE, (isAllowed) ? "invalid authTokenType" : "caller UID Different");
        return result;
    }
}
