// Stand-in for the Intercom Android SDK (io.intercom.android.sdk), which is not served here: it
// records the calls made to it (Intercom.calls()) and shows nothing.
package io.intercom.android.sdk.push;

import android.app.Application;

import io.intercom.android.sdk.Intercom;

public class IntercomPushClient {
    public void sendTokenToIntercom(Application application, String token) {
        Intercom.record("sendTokenToIntercom(" + token + ")");
    }
}
