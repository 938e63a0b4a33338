package com.brivadex.logging.browser;

import android.content.Context;

import com.brivadex.utils.BrowserHelper;

/** Opens a banner's web address outside the app (BrowserHelper). */
public final class BrowserLauncher {

    private BrowserLauncher() {
    }

    public static void open(Context context, String url) {
        BrowserHelper.INSTANCE.openUrl(context, url);
    }
}
