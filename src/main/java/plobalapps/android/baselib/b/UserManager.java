/*
 * Keeps one session object for the whole process, created on the first getInstance call. Every
 * method locks that object, so signIn replaces all three fields in one step.
 */
package plobalapps.android.baselib.b;

/** The signed-in customer of this session: id, email and access token (all empty when signed out). */
public class UserManager {
    private static UserManager instance;
    private String customerId = "";
    private String email = "";
    private String accessToken = "";

    private UserManager() {
    }

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    public synchronized void signIn(String customerId, String email, String accessToken) {
        // A null becomes an empty string, so the getters never return null.
        this.customerId = customerId == null ? "" : customerId;
        this.email = email == null ? "" : email;
        this.accessToken = accessToken == null ? "" : accessToken;
    }

    public synchronized void signOut() {
        // Signing out is a sign-in with empty values.
        signIn("", "", "");
    }

    public synchronized boolean isSignedIn() {
        // Only the token decides: an id or email without a token still counts as signed out.
        return !accessToken.isEmpty();
    }

    public synchronized String getCustomerId() {
        return customerId;
    }

    public synchronized String getEmail() {
        return email;
    }

    public synchronized String getAccessToken() {
        return accessToken;
    }
}
