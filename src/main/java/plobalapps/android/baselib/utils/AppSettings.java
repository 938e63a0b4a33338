package plobalapps.android.baselib.utils;

import android.content.Context;
import android.graphics.Color;

import org.json.JSONObject;

/** The app's look settings: the theme's primary colour, and the screen width. */
public class AppSettings {
    private static AppSettings instance;
    private final Context context;

    private AppSettings(Context context) {
        this.context = context;
    }

    public static synchronized AppSettings getInstance(Context context) {
        if (instance == null) {
            instance = new AppSettings(context == null ? null : context.getApplicationContext());
        }
        return instance;
    }

    /** The theme's primary_color (the toolbar colour); a dark grey when none is set. */
    public int getPrimaryColor() {
        return themeColor("primary_color", Color.DKGRAY);
    }

    /** A colour of the app details' theme_json, or the fallback when absent or unreadable. */
    public static int themeColor(String key, int fallback) {
        JSONObject theme = AppConfig.appDetails.getTheme_json();
        String value = theme == null ? "" : theme.optString(key);
        try {
            return value.isEmpty() ? fallback : Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    public int getScreenWidth() {
        return AppUtils.getInstance(context).getScreenWidth();
    }
}
