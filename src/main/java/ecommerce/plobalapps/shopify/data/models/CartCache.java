package ecommerce.plobalapps.shopify.data.models;

import ecommerce.plobalapps.shopify.storefront.CheckoutMapper;
import ecommerce.plobalapps.shopify.storefront.ShopSession;

/**
 * The cart details of the current checkout (SDKUtility.getCart()): the ones put here, else built
 * from the session's checkout on each read. Cleared when the checkout or its discounts change.
 */
public final class CartCache {
    private static CartDetailsModel cart;

    private CartCache() {
    }

    /** The cart of the session's checkout (null without a checkout). */
    public static CartDetailsModel get() {
        synchronized (CartCache.class) {
            if (cart != null) {
                return cart;
            }
        }
        ShopSession session = ShopSession.current();
        Checkout checkout = session == null ? null : session.getCheckout();
        return checkout == null ? null : CheckoutMapper.cart(checkout);
    }

    public static synchronized void put(CartDetailsModel details) {
        cart = details;
    }

    public static synchronized void clear() {
        cart = null;
    }
}
