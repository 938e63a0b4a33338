/*
 * A lazily created singleton whose methods each open the named SharedPreferences file in private
 * mode and read, write or remove one key. Writes use apply(), so a value read straight after a
 * write already shows it, while the disk write finishes later.
 */
package plobalapps.android.baselib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** Reads and writes single values of a named SharedPreferences file. */
public class PreferenceHelper {
    private static PreferenceHelper instance;

    /**
     * Protected rather than private, so a subclass can still construct one.
     */
    protected PreferenceHelper() {
    }

    public static synchronized PreferenceHelper getInstance() {
        if (instance == null) {
            instance = new PreferenceHelper();
        }
        return instance;
    }

    private static SharedPreferences prefs(Context context, String name) {
        // The context must be non-null, because every method calls it first.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getPreference(Context context, String name, String key, String defaultValue) {
        // Returns defaultValue only when the key is absent. A key stored as another type makes
        // getString throw ClassCastException.
        return prefs(context, name).getString(key, defaultValue);
    }

    public void savePreference(Context context, String name, String key, String value) {
        prefs(context, name).edit().putString(key, value).apply();
    }

    public long getLong(Context context, String name, String key, long defaultValue) {
        return prefs(context, name).getLong(key, defaultValue);
    }

    public void putLong(Context context, String name, String key, long value) {
        prefs(context, name).edit().putLong(key, value).apply();
    }

    public boolean getBoolean(Context context, String name, String key, boolean defaultValue) {
        return prefs(context, name).getBoolean(key, defaultValue);
    }

    public void putBoolean(Context context, String name, String key, boolean value) {
        prefs(context, name).edit().putBoolean(key, value).apply();
    }

    /**
     * Removing a missing key changes nothing. A later get then returns its default.
     */
    public void removePreference(Context context, String name, String key) {
        prefs(context, name).edit().remove(key).apply();
    }
}
