// Stand-in for Firebase Authentication (com.google.firebase.auth), which is not served here: signs in
// with the credential of a Google sign-in (the Google Sign-In stand-in puts "email|name" in its id
// token), keeps the user until signOut.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the user only in memory in one static instance and checks no token with a server, unlike
 * Firebase Auth, which verifies the credential and keeps the user across restarts.
 */
public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String[] parts = credential.idToken == null ? new String[0] : credential.idToken.split("\\|", 2);
        if (parts.length == 0 || !parts[0].contains("@")) {
            return Tasks.forException(new IllegalArgumentException("The supplied auth credential is malformed"));
        }
        currentUser = new FirebaseUser(parts[0], parts.length > 1 ? parts[1] : "");
        notifyListeners();
        return Tasks.forResult(new AuthResult(currentUser));
    }

    public void signOut() {
        boolean changed = currentUser != null;
        currentUser = null;
        if (changed) {
            notifyListeners();
        }
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        listener.onAuthStateChanged(this);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        for (AuthStateListener listener : new ArrayList<>(listeners)) {
            listener.onAuthStateChanged(this);
        }
    }

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }
}
