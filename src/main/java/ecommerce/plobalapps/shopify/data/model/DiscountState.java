package ecommerce.plobalapps.shopify.data.model;

import ecommerce.plobalapps.shopify.data.discount.DiscountModel;

/**
 * The checkout screen's view of the applied coupon (kept by DiscountManager).
 */
public final class DiscountState {
    public static DiscountModel appliedCoupon;

    private DiscountState() {
    }
}
