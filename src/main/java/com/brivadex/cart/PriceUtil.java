package com.brivadex.cart;

import com.brivadex.MyApplication;
import com.brivadex.logging.AppHelper;

/** The home screen's static entry to the theme's accent colour and the screen width (AppHelper). */
public final class PriceUtil {

    private PriceUtil() {
    }

    public static int getAccentColor() {
        return AppHelper.getInstance(MyApplication.getInstance()).getAccentColor();
    }

    public static int getScreenWidth() {
        return AppHelper.getInstance(MyApplication.getInstance()).getScreenWidth();
    }
}
