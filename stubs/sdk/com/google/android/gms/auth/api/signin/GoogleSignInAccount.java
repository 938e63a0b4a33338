// Stand-in for Google Sign-In (play-services-auth, com.google.android.gms.auth.api), which is not
// served here. A sign-in completes with the account that the system property brivadex.signin.google
// names ("email|name"); without it the sign-in is cancelled (status 12501).
package com.google.android.gms.auth.api.signin;

/** A signed-in Google account; its id token carries "email|name" for the Firebase Auth stand-in. */
public class GoogleSignInAccount {
    private final String email;
    private final String displayName;

    public GoogleSignInAccount(String email, String displayName) {
        this.email = email;
        this.displayName = displayName;
    }

    static GoogleSignInAccount configured() {
        String value = System.getProperty(GoogleSignInApi.ACCOUNT_PROPERTY);
        if (value == null || !value.contains("@")) {
            return null;
        }
        String[] parts = value.split("\\|", 2);
        return new GoogleSignInAccount(parts[0].trim(), parts.length > 1 ? parts[1].trim() : "");
    }

    public String getId() {
        return "g-" + Integer.toHexString(email.toLowerCase().hashCode());
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIdToken() {
        return email + "|" + displayName;
    }
}
