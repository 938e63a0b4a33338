package com.brivadex.logging;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

/**
 * Base of the JavaScript bridges that the screens add to their web views (as "AndroidBridge"). It
 * keeps the bridge's context and offers the calls every bridge shares; the screens' bridges add
 * their own.
 */
public class BaseWebBridge {

    protected final Context bridgeContext;

    public BaseWebBridge(Context context) {
        this.bridgeContext = context;
    }

    /** The page shares a text: it goes to the system's share sheet. */
    @JavascriptInterface
    public void shareData(String text) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
        if (bridgeContext == null || TextUtils.isEmpty(text)) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(send, null);
        if (!(bridgeContext instanceof android.app.Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        bridgeContext.startActivity(chooser);
    }
}
