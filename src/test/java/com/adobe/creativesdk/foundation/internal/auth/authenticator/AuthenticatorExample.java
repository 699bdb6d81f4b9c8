/*
 * Prints, key by key, what the authenticator returns for five calls: an add and a token request
 * from a same-signed caller, the same two from a caller with another signature, and a request for
 * the "AdobeID refresh" token type.
 */
package com.adobe.creativesdk.foundation.internal.auth.authenticator;

import android.accounts.Account;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Does AccountManager's part: adds an AdobeID through the bound authenticator and gets its token. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AccountManagerPart.SignaturesByUid.class)
public class AuthenticatorExample {
    @Test
    public void addThenGetToken() throws Exception {
        AccountManagerPart part = new AccountManagerPart();
        Account account = new Account("someone@example.com", AccountManagerPart.TYPE);
        print("caller signed like the app: addAccount", part.addAccount(AccountManagerPart.SAME_SIGNED_UID, account.name, "token-123"));
        print("caller signed like the app: getAuthToken", part.getAuthToken(AccountManagerPart.SAME_SIGNED_UID, account, "AdobeID access"));
        // This call and the two after it come back as error Bundles. They print like results
        // because Response stores errors under AccountManager's keys.
        print("caller with another signature: addAccount", part.addAccount(AccountManagerPart.OTHER_SIGNED_UID, account.name, "token-456"));
        print("caller with another signature: getAuthToken", part.getAuthToken(AccountManagerPart.OTHER_SIGNED_UID, account, "AdobeID access"));
        print("caller signed like the app, token type \"AdobeID refresh\": getAuthToken", part.getAuthToken(AccountManagerPart.SAME_SIGNED_UID, account, "AdobeID refresh"));
    }

    private static void print(String call, Bundle result) {
        System.out.println(call);
        // Keys print in the order of the Bundle's key set, which need not be the order they were
        // put in.
        for (String key : result.keySet()) {
            System.out.println("    " + key + " = " + result.get(key));
        }
    }
}
