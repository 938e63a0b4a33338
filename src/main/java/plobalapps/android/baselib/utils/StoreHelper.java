package plobalapps.android.baselib.utils;

import android.content.Context;

/** Keeps a multi-store app's store data; saveData and getData are PreferenceHelper's save and get. */
public class StoreHelper {
    private static StoreHelper instance;

    private StoreHelper() {
    }

    public static synchronized StoreHelper getInstance() {
        if (instance == null) {
            instance = new StoreHelper();
        }
        return instance;
    }

    public void saveData(Context context, String database, String key, String value) {
        PreferenceHelper.getInstance().savePreference(context, database, key, value);
    }

    public String getData(Context context, String database, String key) {
        return PreferenceHelper.getInstance().getPreference(context, database, key, "");
    }
}
