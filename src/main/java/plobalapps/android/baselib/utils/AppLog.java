package plobalapps.android.baselib.utils;

import android.util.Log;

/**
 * The app's log. log is the main name (debug level); debug, d, info, i, warn, error and e write at
 * their own level. Debug and info lines are written only while AppConfig.Debug.enabled is set.
 */
public final class AppLog {
    private AppLog() {
    }

    public static void log(String tag, String message) {
        if (AppConfig.Debug.enabled) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void debug(String tag, String message) {
        log(tag, message);
    }

    public static void d(String tag, String message) {
        log(tag, message);
    }

    public static void info(String tag, String message) {
        if (AppConfig.Debug.enabled) {
            Log.i(tag, String.valueOf(message));
        }
    }

    public static void i(String tag, String message) {
        info(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        error(tag, message);
    }
}
