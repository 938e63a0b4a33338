package plobalapps.android.baselib.utils;

import android.content.Context;

/** AppUtils under the name some screens use. */
public class BaseUtility extends AppUtils {
    private BaseUtility(Context context) {
        super(context);
    }

    public static AppUtils getInstance(Context context) {
        return AppUtils.getInstance(context);
    }
}
