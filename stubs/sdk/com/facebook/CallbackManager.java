// Stand-in for the Facebook login SDK (com.facebook), which is not served here. A sign-in completes
// with the account that the system property brivadex.signin.facebook names ("email|name"); without it
// the sign-in is cancelled.
package com.facebook;

import android.content.Intent;

/** Routes activity results to the login callbacks. */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> FacebookSdk.isFacebookRequestCode(requestCode);
        }
    }
}
