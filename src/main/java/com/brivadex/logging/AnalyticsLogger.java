package com.brivadex.logging;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's breadcrumb log: the screens log each step they take, the entries go to logcat and the
 * last MAX_ENTRIES stay in memory so that an error report can say what led up to it.
 */
public final class AnalyticsLogger {

    public static final int MAX_ENTRIES = 50;
    private static final String TAG = "Brivadex";
    private static final ArrayList<String> entries = new ArrayList<>();

    private AnalyticsLogger() {
    }

    public static void log(String entry) {
        synchronized (entries) {
            if (entries.size() == MAX_ENTRIES) {
                entries.remove(0);
            }
            entries.add(entry);
        }
        Log.d(TAG, String.valueOf(entry));
    }

    public static void logEvent(String entry) {
        log(entry);
    }

    public static void trace(String entry) {
        log(entry);
    }

    public static void track(String entry) {
        log(entry);
    }

    public static void setCurrentPage(String entry) {
        log(entry);
    }

    /** The kept entries, oldest first. */
    public static List<String> getEntries() {
        synchronized (entries) {
            return new ArrayList<>(entries);
        }
    }
}
