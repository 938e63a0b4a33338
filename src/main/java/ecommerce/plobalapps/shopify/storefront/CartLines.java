/*
 * Turns the app's locally stored cart into checkout line models and compares them with a
 * checkout's lines. read collects the lines through line, input serialises them as
 * CheckoutLineItemInput JSON, and same decides whether a checkout already holds exactly these
 * lines. Items that cannot become a line are dropped along the way.
 */
package ecommerce.plobalapps.shopify.storefront;

import android.content.Context;

import ecommerce.plobalapps.shopify.data.models.CartItemModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppDataHandler;

/**
 * The lines of the app's local cart (AppDataHandler) as the checkout takes them: variant, quantity
 * and line attributes.
 */
public final class CartLines {

    private CartLines() {
    }

    /** The local cart's lines (the buy-now item alone when buying one item now). */
    public static ArrayList<CartItemModel> read(Context context) {
        ArrayList<CartItemModel> lines = new ArrayList<>();
        AppDataHandler cart = AppDataHandler.getInstance(context);
        List<ShoppingCartItem> items = cart.getCartItems();
        // When buy-now is on and a buy-now item exists, that item replaces the whole cart, so the
        // checkout gets only it.
        if (AppConfig.isBuyNow && cart.getBuyNowItem() != null) {
            items = new ArrayList<>();
            items.add(cart.getBuyNowItem());
        }
        // A null cart list yields an empty list, not null.
        if (items == null) {
            return lines;
        }
        for (ShoppingCartItem item : items) {
            CartItemModel line = line(item);
            if (line != null) {
                lines.add(line);
            }
        }
        return lines;
    }

    public static CartItemModel line(ShoppingCartItem item) {
        // Items with no variant id, or with a quantity of zero or less, give null, and read leaves
        // them out.
        if (item == null || item.getVariant_id() == null || item.getQuantity() <= 0) {
            return null;
        }
        // Attributes are copied into a new map, so the line has its own map even when the item has
        // none.
        HashMap<String, String> attributes = new HashMap<>();
        Map<String, String> custom = item.getCustomAttributes();
        if (custom != null) {
            attributes.putAll(custom);
        }
        CartItemModel line = new CartItemModel(item.getVariant_id(), item.getQuantity(), attributes);
        if (item.getProduct() != null) {
            line.productId = item.getProduct().getProduct_id();
            line.title = item.getProduct().getTitle();
        }
        return line;
    }

    /** [CheckoutLineItemInput]. */
    public static JSONArray input(List<CartItemModel> lines) {
        JSONArray array = new JSONArray();
        for (CartItemModel line : lines) {
            JSONObject input = Json.of("variantId", line.id, "quantity", line.quantity);
            // customAttributes is sent only for a non-empty map. If building it throws, the line
            // is sent without attributes instead of failing.
            if (line.attributes != null && !line.attributes.isEmpty()) {
                try {
                    input.put("customAttributes", Json.attributes(line.attributes));
                } catch (Exception ignored) {
                }
            }
            array.put(input);
        }
        return array;
    }

    /** Whether the checkout's lines are the given ones (variant, quantity and attributes). */
    public static boolean same(List<CartItemModel> checkoutLines, List<CartItemModel> lines) {
        // Different sizes fail at once. Otherwise each wanted line must use up a distinct checkout
        // line, so order doesn't matter but duplicates do: [A×1, A×1] against [A×1, A×2] fails.
        if (checkoutLines.size() != lines.size()) {
            return false;
        }
        List<CartItemModel> left = new ArrayList<>(checkoutLines);
        for (CartItemModel line : lines) {
            CartItemModel match = null;
            for (CartItemModel other : left) {
                // A line with a null id never matches, and null attributes compare as an empty
                // map.
                if (line.id != null && line.id.equals(other.id) && line.quantity == other.quantity
                        && attributes(line).equals(attributes(other))) {
                    match = other;
                    break;
                }
            }
            if (match == null) {
                return false;
            }
            left.remove(match);
        }
        return true;
    }

    private static Map<String, String> attributes(CartItemModel line) {
        return line.attributes == null ? new HashMap<String, String>() : line.attributes;
    }
}
