package plobalapps.android.baselib.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import plobalapps.android.baselib.model.StoreModel;

/**
 * Keeps a multi-store app's store data; saveData and getData are PreferenceHelper's save and get.
 * Under MULTI_STORE_DB: MULTI_STORE_LIST, the app details' stores (JSON), and
 * MULTI_STORE_LIST_SELECTED, the store chosen on the more page (a StoreModel's JSON).
 */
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

    /** The app's stores (empty for a single-store app). */
    public ArrayList<StoreModel> getStores(Context context) {
        try {
            ArrayList<StoreModel> stores = new Gson().fromJson(getData(context, "MULTI_STORE_DB", "MULTI_STORE_LIST"),
                    new TypeToken<ArrayList<StoreModel>>() { }.getType());
            return stores == null ? new ArrayList<StoreModel>() : stores;
        } catch (RuntimeException e) {
            return new ArrayList<>();
        }
    }

    /** The store chosen on the more page, or null while none is. */
    public StoreModel getSelectedStore(Context context) {
        try {
            return new Gson().fromJson(getData(context, "MULTI_STORE_DB", "MULTI_STORE_LIST_SELECTED"), StoreModel.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The name of the store that the app shows: the chosen one, else the one of this app's own id; "" for none. */
    public String getStoreName(Context context, String appId) {
        StoreModel selected = getSelectedStore(context);
        if (selected != null && selected.getName() != null) {
            return selected.getName();
        }
        for (StoreModel store : getStores(context)) {
            if (appId != null && appId.equals(store.getApp_id()) && store.getName() != null) {
                return store.getName();
            }
        }
        return "";
    }
}
