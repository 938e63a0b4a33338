/*
 * Static shortcuts so cart screens can log events, format prices and read the screen width without
 * holding an AppHelper. Each method looks up the helper anew through the application instance and
 * delegates a single call to it.
 */
package com.brivadex.cart;

import com.brivadex.MyApplication;
import com.brivadex.logging.AppHelper;

import org.json.JSONObject;

import java.util.Map;

/** The cart screens' static entry to the app's helper object (AppHelper): events, prices, screen width. */
public final class CartAnalytics {

    /**
     * Not instantiable; only the static methods are used.
     */
    private CartAnalytics() {
    }

    private static AppHelper helper() {
        return AppHelper.getInstance(MyApplication.getInstance());
    }

    public static void sendEvent(Map<?, ?> macros, JSONObject attributes) {
        helper().trackEvent(macros, attributes);
    }

    /**
     * Delegates to the two-argument formatPrice, passing key through unchanged.
     */
    public static String formatPrice(String amount, String key) {
        return helper().formatPrice(amount, key);
    }

    public static String formatPriceDefault(String amount) {
        return helper().formatPrice(amount);
    }

    public static boolean isPriceEnabled() {
        return helper().isPriceEnabled();
    }

    public static int getScreenWidth() {
        return helper().getScreenWidth();
    }
}
