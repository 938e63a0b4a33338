package com.brivadex.cart;

import android.content.Context;

import com.brivadex.logging.BaseWebBridge;

/** The bridge of the cart's integration web views ("AndroidBridge"): the calls every bridge shares. */
public class JavaScriptBridge extends BaseWebBridge {

    public JavaScriptBridge(Context context) {
        super(context);
    }
}
