// Stand-in for the Facebook login SDK (com.facebook), which is not served here. A sign-in completes
// with the account that the system property brivadex.signin.facebook names ("email|name"); without it
// the sign-in is cancelled.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
