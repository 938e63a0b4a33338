package plobalapps.android.baselib.utils;

/**
 * The LimeSpot recommendations integration: whether the app uses it, the key that its token
 * request gave, and whether a token request is running (so only one runs at a time).
 */
public class LimeSpotSettings {
    public boolean enabled;
    public String apiKey = "";
    public boolean fetchInProgress;
    /** Same as {@link #apiKey} under the names some screens use; kept equal by {@link #setApiKey}. */
    public String accountId = "";
    public String token = "";
    /** Other names of {@link #fetchInProgress}: separate fields that screens set and read. */
    public boolean fetching;
    public boolean syncRunning;
    public boolean isRequestRunning;

    public void setApiKey(String key) {
        apiKey = key == null ? "" : key;
        accountId = apiKey;
        token = apiKey;
    }
}
