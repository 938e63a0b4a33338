// Stand-in for the Facebook login SDK (com.facebook), which is not served here. A sign-in completes
// with the account that the system property brivadex.signin.facebook names ("email|name"); without it
// the sign-in is cancelled.
package com.facebook;

/** The signed-in account's token; the current one is kept until logout. */
public class AccessToken {
    private static AccessToken current;
    final String userId;
    final String email;
    final String firstName;
    final String lastName;

    AccessToken(String email, String firstName, String lastName) {
        this.userId = "fb-" + Integer.toHexString(email.toLowerCase().hashCode());
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
        Profile.current = token == null ? null : new Profile(token.userId, token.firstName, token.lastName);
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return userId + "-token";
    }
}
