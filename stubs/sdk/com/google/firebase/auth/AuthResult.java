// Stand-in for Firebase Authentication (com.google.firebase.auth), which is not served here: signs in
// with the credential of a Google sign-in (the Google Sign-In stand-in puts "email|name" in its id
// token), keeps the user until signOut.
package com.google.firebase.auth;

public class AuthResult {
    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
