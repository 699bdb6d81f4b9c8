/*
 * Checks the authenticator through AccountManagerPart. An added account is stored and gives back
 * its token. Callers with another signature, unknown uids, incomplete requests, wrong token types
 * and absent accounts are refused. A second Adobe ID replaces the first. The AccountManager handle
 * reads back what the authenticator stored, so each test checks both the returned Bundles and the
 * accounts left behind.
 */
package com.adobe.creativesdk.foundation.internal.auth.authenticator;

import static com.adobe.creativesdk.foundation.internal.auth.authenticator.AccountManagerPart.OTHER_SIGNED_UID;
import static com.adobe.creativesdk.foundation.internal.auth.authenticator.AccountManagerPart.SAME_SIGNED_UID;
import static com.adobe.creativesdk.foundation.internal.auth.authenticator.AccountManagerPart.TYPE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AccountManagerPart.SignaturesByUid.class)
public class AdobeCSDKAdobeIDAuthenticatorTest {
    private AccountManagerPart part;
    private AccountManager am;

    @Before
    public void setUp() {
        // A fresh part for each test installs the packages and binds the service again in
        // Robolectric's per-test application.
        part = new AccountManagerPart();
        am = AccountManager.get(RuntimeEnvironment.getApplication());
    }

    @Test
    public void addedAccountGivesItsTokenThroughTheBoundService() throws Exception {
        Bundle added = part.addAccount(SAME_SIGNED_UID, "a@example.com", "token-a");
        assertEquals("a@example.com", added.getString(AccountManager.KEY_ACCOUNT_NAME));
        assertEquals(TYPE, added.getString(AccountManager.KEY_ACCOUNT_TYPE));
        assertEquals("token-a", added.getString(AccountManager.KEY_AUTHTOKEN));
        Account account = new Account("a@example.com", TYPE);
        // The account must also be visible through AccountManager, not only in the returned
        // Bundle.
        assertArrayEquals(new Account[]{account}, am.getAccountsByType(TYPE));

        Bundle token = part.getAuthToken(SAME_SIGNED_UID, account, "AdobeID access");
        assertEquals("token-a", token.getString(AccountManager.KEY_AUTHTOKEN));
        assertEquals("a@example.com", token.getString(AccountManager.KEY_ACCOUNT_NAME));
        assertFalse(token.getString("adbAuth_device_token_aes_key").isEmpty());
        // The token comes back with a nonempty value under adbAuth_device_token_aes_key and with
        // the uid of the app that hosts the authenticator.
        assertEquals(RuntimeEnvironment.getApplication().getApplicationInfo().uid, token.getInt("adbAuth_authenticator_uid"));
    }

    @Test
    public void refusesUnauthorizedCallersIncompleteRequestsWrongTypesAndMissingTokens() throws Exception {
        Bundle noToken = AccountManagerPart.options(SAME_SIGNED_UID);
        noToken.putString("adbAuth_adobeId", "a@example.com");
        Bundle noId = AccountManagerPart.options(SAME_SIGNED_UID);
        noId.putString("adbAuth_authtoken", "token-a");
        // Four refused adds: a caller with another signature, uid -1 with no package, a request
        // with no token and one with no Adobe ID. Each ends as ERROR_CODE_CANCELED.
        for (Bundle refused : new Bundle[]{part.addAccount(OTHER_SIGNED_UID, "a@example.com", "token-a"),
                part.addAccount(-1, "a@example.com", "token-a"), part.addAccount(noToken), part.addAccount(noId)}) {
            assertEquals(AccountManager.ERROR_CODE_CANCELED, refused.getInt(AccountManager.KEY_ERROR_CODE));
        }
        assertEquals(0, am.getAccountsByType(TYPE).length);
        // The main looper is idled first, so a toast shown from a queued task exists before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("This account operation is not supported.", ShadowToast.getTextOfLatestToast());

        Account account = new Account("a@example.com", TYPE);
        // No account has been added yet, so asking for its token is a bad-authentication error.
        assertEquals(AccountManager.ERROR_CODE_BAD_AUTHENTICATION,
                part.getAuthToken(SAME_SIGNED_UID, account, "AdobeID access").getInt(AccountManager.KEY_ERROR_CODE));
        part.addAccount(SAME_SIGNED_UID, "a@example.com", "token-a");
        // Once the account exists, a caller whose signature differs from the app's is still
        // refused with bad arguments.
        Bundle otherCaller = part.getAuthToken(OTHER_SIGNED_UID, account, "AdobeID access");
        assertEquals(AccountManager.ERROR_CODE_BAD_ARGUMENTS, otherCaller.getInt(AccountManager.KEY_ERROR_CODE));
        assertEquals("caller UID Different", otherCaller.getString(AccountManager.KEY_ERROR_MESSAGE));
        // "AdobeID refresh" is refused as a token type even for the same-signed caller.
        Bundle wrongType = part.getAuthToken(SAME_SIGNED_UID, account, "AdobeID refresh");
        assertEquals(AccountManager.ERROR_CODE_BAD_ARGUMENTS, wrongType.getInt(AccountManager.KEY_ERROR_CODE));
        assertEquals("invalid authTokenType", wrongType.getString(AccountManager.KEY_ERROR_MESSAGE));
    }

    @Test
    public void secondAdobeIdReplacesTheFirstAndTheSameOneIsReused() throws Exception {
        Account first = new Account("a@example.com", TYPE), second = new Account("b@example.com", TYPE);
        part.addAccount(SAME_SIGNED_UID, first.name, "token-a");
        part.addAccount(SAME_SIGNED_UID, second.name, "token-b");
        assertArrayEquals(new Account[]{second}, am.getAccountsByType(TYPE));
        // No password is left for the first account, which shows it was removed rather than kept
        // alongside the second.
        assertEquals(null, am.getPassword(first));

        // The name differs from the stored one only in case, yet the account list is unchanged, so
        // the existing account is reused.
        Bundle again = part.addAccount(SAME_SIGNED_UID, "B@example.com", "token-b2");
        assertArrayEquals(new Account[]{second}, am.getAccountsByType(TYPE));
        // The test uses the name that came back rather than assuming its case, and finds the new
        // token under it.
        Account returned = new Account(again.getString(AccountManager.KEY_ACCOUNT_NAME), TYPE);
        assertEquals("token-b2", part.getAuthToken(SAME_SIGNED_UID, returned, "AdobeID access").getString(AccountManager.KEY_AUTHTOKEN));
    }
}
