/*
 * Gives instance-style access to two of ViewHelper's product-row jobs: building metafield
 * identifiers from configuration JSON, and placing a sticker in a row. Each method passes its
 * arguments to ViewHelper unchanged.
 */
package com.brivadex.helpers;

import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brivadex.logging.views.ViewHelper;
import com.shopify.buy3.Storefront;

import org.json.JSONObject;

import java.util.ArrayList;

/** Product row helpers (ViewHelper's metafield list and sticker position). */
public final class ProductHelper {

    /**
     * The single shared instance; the private constructor below keeps callers from making others.
     */
    public static final ProductHelper INSTANCE = new ProductHelper();

    private ProductHelper() {
    }

    public ArrayList<Storefront.HasMetafieldsIdentifier> getMetafieldIdentifiers(ArrayList<JSONObject> configs) {
        return ViewHelper.buildMetafieldIdentifiers(configs);
    }

    public void setStickerPosition(LinearLayout layout, String position, ImageView sticker) {
        ViewHelper.positionSticker(layout, position, sticker);
    }
}
