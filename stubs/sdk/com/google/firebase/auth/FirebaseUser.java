// Stand-in for Firebase Authentication (com.google.firebase.auth), which is not served here: signs in
// with the credential of a Google sign-in (the Google Sign-In stand-in puts "email|name" in its id
// token), keeps the user until signOut.
package com.google.firebase.auth;

public class FirebaseUser {
    private final String email;
    private final String displayName;

    FirebaseUser(String email, String displayName) {
        this.email = email;
        this.displayName = displayName;
    }

    public String getUid() {
        return "fb-" + Integer.toHexString(email.toLowerCase().hashCode());
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }
}
