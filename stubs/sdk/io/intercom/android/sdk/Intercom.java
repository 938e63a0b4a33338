// Stand-in for the Intercom Android SDK (io.intercom.android.sdk), which is not served here: it
// records the calls made to it (Intercom.calls()) and shows nothing.
package io.intercom.android.sdk;

import io.intercom.android.sdk.identity.Registration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Intercom {
    public enum Visibility { GONE, VISIBLE }

    private static final Intercom CLIENT = new Intercom();
    private static final List<String> CALLS = Collections.synchronizedList(new ArrayList<>());

    public static Intercom client() {
        return CLIENT;
    }

    /** The calls made so far, as "method(arguments)". */
    public static List<String> calls() {
        return new ArrayList<>(CALLS);
    }

    public static void record(String call) {
        CALLS.add(call);
    }

    public void registerIdentifiedUser(Registration registration) {
        record("registerIdentifiedUser(" + registration + ")");
    }

    public void registerUnidentifiedUser() {
        record("registerUnidentifiedUser()");
    }

    public void logout() {
        record("logout()");
    }

    public void handlePushMessage() {
        record("handlePushMessage()");
    }

    public void setLauncherVisibility(Visibility visibility) {
        record("setLauncherVisibility(" + visibility + ")");
    }

    public void setBottomPadding(int padding) {
        record("setBottomPadding(" + padding + ")");
    }
}
