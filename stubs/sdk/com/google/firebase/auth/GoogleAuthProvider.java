// Stand-in for Firebase Authentication (com.google.firebase.auth), which is not served here: signs in
// with the credential of a Google sign-in (the Google Sign-In stand-in puts "email|name" in its id
// token), keeps the user until signOut.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    public static final String PROVIDER_ID = "google.com";

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(PROVIDER_ID, idToken);
    }
}
