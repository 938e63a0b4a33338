/*
 * Builds a plain-text share intent for a product, opens the system chooser, then records a
 * product_shared analytics event. shareText forms the shared body, and shareProduct is reached
 * through the singleton instance.
 */
package com.brivadex.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;

import com.brivadex.logging.AppHelper;

import java.util.HashMap;

import plobalapps.android.baselib.model.ProductModel;

/** Shares a product: its title and web address go to the system's share sheet. */
public final class ShareHelper {

    public static final ShareHelper instance = new ShareHelper();

    private ShareHelper() {
    }

    /** The text shared for the product: its title and, when known, its web address. */
    public static String shareText(ProductModel product) {
        // The title is HTML-decoded so that markup or entities in it are not shared literally; a
        // null title becomes empty text.
        String title = product.getTitle() == null ? "" : Html.fromHtml(product.getTitle()).toString();
        String url = product.getProductURL();
        // For example, title "Shoes" with no URL gives "Shoes", and with a URL gives "Shoes", a
        // newline, then the URL.
        return TextUtils.isEmpty(url) ? title : title + "\n" + url;
    }

    public void shareProduct(Activity activity, ProductModel product, String sourceScreen) {
        // A null activity or product means nothing is shared and no event is tracked.
        if (activity == null || product == null) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, product.getTitle());
        send.putExtra(Intent.EXTRA_TEXT, shareText(product));
        // startActivity returns at once, so the event below is tracked whether or not the user
        // completes the share.
        activity.startActivity(Intent.createChooser(send, product.getTitle()));
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("product_id", product.getProduct_id());
        properties.put("source_screen", sourceScreen);
        AppHelper.getInstance(activity).trackEvent("product_shared", properties);
    }
}
