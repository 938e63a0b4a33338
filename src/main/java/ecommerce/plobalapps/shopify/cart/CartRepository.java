/*
 * Finds a line of the local cart kept by AppDataHandler, matching first on variant id and then on
 * the line's custom attributes.
 */
package ecommerce.plobalapps.shopify.cart;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.utils.AppDataHandler;

/**
 * Looks up lines of the app's local cart.
 */
public class CartRepository {
    private final Context context;

    public CartRepository(Context context) {
        this.context = context;
    }

    /**
     * The cart line of this variant with these line attributes (empty or null: any attributes), or
     * null.
     */
    public ShoppingCartItem findItem(String variantId, LinkedHashMap<String, String> attributes) {
        List<ShoppingCartItem> items = AppDataHandler.getInstance(context).getCartItems();
        if (items == null || variantId == null) {
            return null;
        }
        // fallback is used only when no attributes are asked for. It holds the first line of the
        // variant that has attributes, and is returned only if no attribute-free line of that
        // variant exists.
        ShoppingCartItem fallback = null;
        for (ShoppingCartItem item : items) {
            if (!variantId.equals(item.getVariant_id())) {
                continue;
            }
            Map<String, String> itemAttributes = item.getCustomAttributes();
            if (attributes == null || attributes.isEmpty()) {
                if (itemAttributes == null || itemAttributes.isEmpty()) {
                    return item;
                }
                if (fallback == null) {
                    fallback = item;
                }
            } else if (itemAttributes != null && itemAttributes.equals(attributes)) {
                return item;
            }
        }
        // When attributes were asked for and none matched exactly, the result is null rather than
        // the fallback.
        return attributes == null || attributes.isEmpty() ? fallback : null;
    }
}
