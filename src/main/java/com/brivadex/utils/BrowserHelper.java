package com.brivadex.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.browser.customtabs.CustomTabsIntent;

import com.brivadex.logging.AnalyticsLogger;
import com.brivadex.logging.AppHelper;

/** Opens web pages outside the app: a Custom Tab in the app's toolbar colour, else the browser. */
public final class BrowserHelper {

    public static final BrowserHelper INSTANCE = new BrowserHelper();

    private BrowserHelper() {
    }

    /** Opens the URL (made absolute on the shop's host when it is a path); an empty URL does nothing. */
    public void openUrl(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url) || "null".equalsIgnoreCase(url)) {
            return;
        }
        AppHelper helper = AppHelper.getInstance(context);
        Uri uri = Uri.parse(helper.prepareWebUrl(url));
        try {
            CustomTabsIntent tab = new CustomTabsIntent.Builder()
                    .setToolbarColor(helper.getToolbarColor())
                    .setShowTitle(true)
                    .build();
            if (!(context instanceof android.app.Activity)) {
                tab.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            tab.launchUrl(context, uri);
        } catch (ActivityNotFoundException e) {
            AnalyticsLogger.log("BrowserHelper-no-browser-" + uri);
        }
    }
}
