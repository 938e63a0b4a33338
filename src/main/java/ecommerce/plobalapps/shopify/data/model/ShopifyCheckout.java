package ecommerce.plobalapps.shopify.data.model;

/**
 * A checkout's payment state: whether it is completed, and its order once it is.
 */
public class ShopifyCheckout {
    public String id;
    public boolean completed;
    public String orderId;
    public String orderName;
    public String paymentId;
    public boolean paymentReady;
    public String errorMessage;

    public ShopifyCheckout(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return completed ? "order " + orderName : (errorMessage != null ? errorMessage : "checkout " + id);
    }
}
