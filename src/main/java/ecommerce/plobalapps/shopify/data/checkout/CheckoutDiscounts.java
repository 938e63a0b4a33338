package ecommerce.plobalapps.shopify.data.checkout;

import ecommerce.plobalapps.shopify.data.discount.DiscountManager;
import ecommerce.plobalapps.shopify.data.discount.DiscountModel;

/**
 * The discount applied to the checkout (kept by DiscountManager); reset() forgets it.
 */
public final class CheckoutDiscounts {
    public static DiscountModel appliedDiscount;

    private CheckoutDiscounts() {
    }

    public static void reset() {
        DiscountManager.clear();
    }
}
