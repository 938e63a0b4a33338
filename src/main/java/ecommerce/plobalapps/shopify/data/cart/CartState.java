package ecommerce.plobalapps.shopify.data.cart;

/**
 * Whether a change of the cart is on its way to the shop (pending) and not yet answered.
 */
public final class CartState {
    private static final CartState INSTANCE = new CartState();

    public volatile boolean pending;

    private CartState() {
    }

    public static CartState getInstance() {
        return INSTANCE;
    }
}
