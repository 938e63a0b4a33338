package plobalapps.android.baselib.utils;

import android.content.Context;

/** The app's local storage (cart, wish list, counts); clearAll empties it. */
public class StorageHelper {
    private final Context context;

    private StorageHelper(Context context) {
        this.context = context;
    }

    public static StorageHelper getInstance(Context context) {
        return new StorageHelper(context == null ? null : context.getApplicationContext());
    }

    /** Empties the cart, the wish list and the counts (AppDataHandler.clearAll). */
    public void clearAll() {
        AppDataHandler.getInstance(context).clearAll();
    }
}
