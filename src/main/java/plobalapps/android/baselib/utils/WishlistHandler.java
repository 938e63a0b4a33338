package plobalapps.android.baselib.utils;

import android.content.Context;

/** AppDataHandler under the name some screens use: getInstance gives the same store. */
public final class WishlistHandler {
    private WishlistHandler() {
    }

    public static AppDataHandler getInstance(Context context) {
        return AppDataHandler.getInstance(context);
    }
}
