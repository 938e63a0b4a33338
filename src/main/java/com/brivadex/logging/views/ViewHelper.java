/*
 * Static helpers that share no state. The wait dialog is built in code from a spinner and a text
 * view; image progress is driven by a pre-draw listener on the image's view tree; a sticker is
 * placed by setting its layout's gravity from words in a position string; and Storefront metafield
 * identifiers are deduplicated by their namespace.key text, keeping the first of each in the order
 * met.
 */
package com.brivadex.logging.views;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.shopify.buy3.Storefront;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import plobalapps.android.baselib.customView.DotProgressBar;

/** View helpers the product screens share: the wait dialog, image progress, stickers, metafield lists. */
public final class ViewHelper {

    private ViewHelper() {
    }

    /** A non-cancelable "please wait" dialog (a spinner and the message); not shown yet. */
    public static AlertDialog createProgressDialog(Context context, String message, LayoutInflater inflater) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        // Converts 24 dp to pixels for the screen's density (60 px at density 2.5); it pads all
        // four sides and separates the text from the spinner.
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        content.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(message);
        text.setPadding(padding, 0, 0, 0);
        content.addView(text);
        AlertDialog dialog = new AlertDialog.Builder(context).setView(content).create();
        // Back presses and outside taps do not close it, so the caller must dismiss it as well as
        // show it.
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Shows the image's progress indicator until the image view has a picture, then hides it (a
     * missing indicator is skipped).
     */
    public static void attachImageProgress(Context context, final ImageView image, final DotProgressBar progress) {
        if (image == null || progress == null) {
            return;
        }
        // A picture already set, as in a reused row, hides the indicator at once and registers no
        // listener.
        if (image.getDrawable() != null) {
            progress.setVisibility(View.GONE);
            return;
        }
        progress.setVisibility(View.VISIBLE);
        // The listener runs before every draw of the tree and stays registered until a drawable is
        // seen.
        image.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (image.getDrawable() != null) {
                    progress.setVisibility(View.GONE);
                    image.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                // Returning true lets each frame draw; false would cancel it.
                return true;
            }
        });
    }

    /**
     * Places a sticker in its layout's corner: position is top_left, top_right, bottom_left,
     * bottom_right, or center (anything else: top left).
     */
    public static void positionSticker(LinearLayout layout, String position, ImageView sticker) {
        if (layout == null) {
            return;
        }
        // Lowercasing lets mixed-case values match; null becomes empty and falls to top left.
        String value = position == null ? "" : position.toLowerCase();
        // Bottom is checked before center, so bottom_center is bottom; bottom_right gives BOTTOM |
        // END, and center gives both centre gravities.
        int vertical = value.contains("bottom") ? Gravity.BOTTOM : value.contains("center") && !value.contains("top") ? Gravity.CENTER_VERTICAL : Gravity.TOP;
        // END and START follow layout direction, so right means the left side in right-to-left
        // layouts.
        int horizontal = value.contains("right") ? Gravity.END : value.contains("center") && !value.contains("left") ? Gravity.CENTER_HORIZONTAL : Gravity.START;
        // The gravity is set on the layout, so it moves all of the layout's children, not only the
        // sticker.
        layout.setGravity(vertical | horizontal);
        if (sticker != null) {
            sticker.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The metafields that the configurations name (each {"metafields": [{namespace, key}]}), once each,
     * in order.
     */
    public static ArrayList<Storefront.HasMetafieldsIdentifier> buildMetafieldIdentifiers(ArrayList<JSONObject> configs) {
        // Keyed by namespace.key in insertion order: configs naming custom.size, then custom.size
        // and custom.color, give custom.size, custom.color.
        LinkedHashMap<String, Storefront.HasMetafieldsIdentifier> identifiers = new LinkedHashMap<>();
        if (configs != null) {
            for (JSONObject config : configs) {
                JSONArray metafields = config == null ? null : config.optJSONArray("metafields");
                if (metafields == null) {
                    continue;
                }
                for (int i = 0; i < metafields.length(); i++) {
                    JSONObject metafield = metafields.optJSONObject(i);
                    // Entries without a key are skipped; a missing namespace becomes empty, giving
                    // an id such as .size.
                    if (metafield == null || metafield.optString("key").isEmpty()) {
                        continue;
                    }
                    String namespace = metafield.optString("namespace");
                    String key = metafield.optString("key");
                    String id = namespace + "." + key;
                    if (!identifiers.containsKey(id)) {
                        identifiers.put(id, new Storefront.HasMetafieldsIdentifier(namespace, key));
                    }
                }
            }
        }
        return new ArrayList<>(identifiers.values());
    }

    /** The identifiers with repeats (same namespace and key) left out, in order. */
    public static ArrayList<Storefront.HasMetafieldsIdentifier> uniqueIdentifiers(ArrayList<Storefront.HasMetafieldsIdentifier> identifiers) {
        LinkedHashMap<String, Storefront.HasMetafieldsIdentifier> unique = new LinkedHashMap<>();
        if (identifiers != null) {
            for (Storefront.HasMetafieldsIdentifier identifier : identifiers) {
                // Same key text as buildMetafieldIdentifiers, so the first identifier of each pair
                // is the one kept.
                String id = identifier.getNamespace() + "." + identifier.getKey();
                if (!unique.containsKey(id)) {
                    unique.put(id, identifier);
                }
            }
        }
        return new ArrayList<>(unique.values());
    }
}
