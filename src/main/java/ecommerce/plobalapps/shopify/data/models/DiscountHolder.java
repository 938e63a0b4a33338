package ecommerce.plobalapps.shopify.data.models;

import ecommerce.plobalapps.shopify.data.discount.DiscountModel;

/**
 * The discount of the current checkout as the order summary shows it. Kept by DiscountManager.
 */
public final class DiscountHolder {
    public static DiscountModel discount;

    private DiscountHolder() {
    }
}
