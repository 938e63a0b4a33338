package ecommerce.plobalapps.shopify.data.discount;

/**
 * The cart's view of the checkout's discount code (see DiscountManager).
 */
public final class DiscountStore {
    /** The applied discount code, or null. Kept by DiscountManager. */
    public static DiscountModel currentDiscount;

    private DiscountStore() {
    }

    public static DiscountModel getDiscount() {
        return currentDiscount;
    }

    /** Forgets the discount until the shop reports it again. */
    public static void clear() {
        DiscountManager.clear();
    }
}
