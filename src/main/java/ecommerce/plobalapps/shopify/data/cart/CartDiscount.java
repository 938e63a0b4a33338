package ecommerce.plobalapps.shopify.data.cart;

import ecommerce.plobalapps.shopify.data.discount.DiscountManager;
import ecommerce.plobalapps.shopify.data.discount.DiscountModel;
import ecommerce.plobalapps.shopify.storefront.ShopSession;

/**
 * The discount that concerns the cart now: the code the buyer chose on this device, else the one
 * applied to the checkout; null when there is none.
 */
public final class CartDiscount {

    private CartDiscount() {
    }

    public static DiscountModel getCurrent() {
        DiscountModel local = ShopSession.current() == null ? null : ShopSession.current().getLocalDiscount();
        if (local != null) {
            return local;
        }
        return DiscountManager.getAppliedDiscount();
    }
}
