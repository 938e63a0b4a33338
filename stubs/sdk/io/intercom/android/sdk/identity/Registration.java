// Stand-in for the Intercom Android SDK (io.intercom.android.sdk), which is not served here: it
// records the calls made to it (Intercom.calls()) and shows nothing.
package io.intercom.android.sdk.identity;

public class Registration {
    private String userId;
    private String email;

    public static Registration create() {
        return new Registration();
    }

    public Registration withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public Registration withEmail(String email) {
        this.email = email;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public String toString() {
        return "userId=" + userId + ", email=" + email;
    }
}
