package com.brivadex.helpers;

import com.brivadex.logging.AnalyticsLogger;

/** A breadcrumb for crash and error reports; the entries go to the app's breadcrumb log. */
public final class CrashLogger {

    private CrashLogger() {
    }

    public static void log(String entry) {
        AnalyticsLogger.log(entry);
    }
}
