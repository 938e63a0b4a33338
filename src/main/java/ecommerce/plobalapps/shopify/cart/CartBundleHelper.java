package ecommerce.plobalapps.shopify.cart;

import android.content.Context;
import android.os.Bundle;

import ecommerce.plobalapps.shopify.storefront.Tags;

import java.util.ArrayList;

import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.service.CartRequests;
import plobalapps.android.baselib.utils.AppDataHandler;

/**
 * Adds an item to the local cart and answers as the cart service does: the request's bundle with
 * REQUEST_STATUS (false when nothing more of it is available, by the cart request's stock rule),
 * the message under the "add" string (and "message" for a refusal), and the cart's new count.
 */
public final class CartBundleHelper {
    private static final CartBundleHelper INSTANCE = new CartBundleHelper();

    private CartBundleHelper() {
    }

    public static CartBundleHelper getInstance() {
        return INSTANCE;
    }

    public Bundle buildCartBundle(Context context, Object replyTo, ShoppingCartItem item, Bundle request) {
        Bundle reply = request == null ? new Bundle() : new Bundle(request);
        String add = Tags.res(context, "add");
        reply.putString("TAG", add);
        if (item == null || item.getVariant_id() == null) {
            reply.putBoolean("REQUEST_STATUS", false);
            return reply;
        }
        AppDataHandler cart = AppDataHandler.getInstance(context);
        int before = quantityOf(cart, item);
        String refusal = new CartRequests(context).stockRefusal(item, before + Math.max(1, item.getQuantity()));
        if (refusal != null) {
            reply.putBoolean("REQUEST_STATUS", false);
            reply.putString(add, refusal);
            reply.putString("message", refusal);
            return reply;
        }
        int index = cart.addToCart(item);
        ArrayList<ShoppingCartItem> items = cart.getCartItems();
        int after = index >= 0 && index < items.size() ? items.get(index).getQuantity() : before;
        boolean added = after > before;
        reply.putBoolean("REQUEST_STATUS", added);
        reply.putString(add, Tags.res(context, added ? "added_to_your_bag" : "no_quantity"));
        reply.putInt("cart_count", cart.getCartCount());
        return reply;
    }

    private static int quantityOf(AppDataHandler cart, ShoppingCartItem item) {
        int index = cart.findCartItem(item);
        return index < 0 ? 0 : cart.getCartItems().get(index).getQuantity();
    }
}
