// Stand-in for the Facebook login SDK (com.facebook), which is not served here. A sign-in completes
// with the account that the system property brivadex.signin.facebook names ("email|name"); without it
// the sign-in is cancelled.
package com.facebook;

import com.facebook.login.LoginResult;

/** The stand-in's sign-in: the configured account, or cancelled. */
public final class FacebookLogin {
    private FacebookLogin() {
    }

    public static void complete(FacebookCallback<LoginResult> callback) {
        String[] account = FacebookSdk.configuredAccount();
        if (account == null) {
            callback.onCancel();
            return;
        }
        AccessToken token = new AccessToken(account[0], account[1], account[2]);
        AccessToken.setCurrentAccessToken(token);
        callback.onSuccess(new LoginResult(token));
    }
}
