/*
 * A singleton subclass of AppUtils whose four price helpers all end in AppUtils.formatPrice(price,
 * key). The one-argument forms pass the fixed key "product.price".
 */
package plobalapps.android.baselib.utils;

import android.content.Context;

/**
 * AppUtils under the name some screens use. formatPrice(price), getPriceString(price) format a
 * product price; getFormattedPrice and formatPriceForKey are AppUtils.formatPrice.
 */
public class PlobalFunctions extends AppUtils {
    private static PlobalFunctions instance;

    private PlobalFunctions(Context context) {
        super(context);
    }

    public static synchronized PlobalFunctions getInstanceOfPlobalFunctions(Context context) {
        if (instance == null) {
            // Only the first call's context counts; later contexts are ignored. A null context
            // reaches AppUtils as null.
            instance = new PlobalFunctions(context == null ? null : context.getApplicationContext());
        }
        return instance;
    }

    public String formatPrice(String price) {
        return formatPrice(price, "product.price");
    }

    public String getPriceString(String price) {
        return formatPrice(price, "product.price");
    }

    public String getFormattedPrice(String price, String key) {
        return formatPrice(price, key);
    }

    public String formatPriceForKey(Object price, String key) {
        // The price is turned into text with String.valueOf, so 12.5 becomes "12.5". A null stays
        // null instead of becoming "null".
        return formatPrice(price == null ? null : String.valueOf(price), key);
    }
}
