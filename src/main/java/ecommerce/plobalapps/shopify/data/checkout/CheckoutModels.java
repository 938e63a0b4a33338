package ecommerce.plobalapps.shopify.data.checkout;

import java.math.BigDecimal;

/**
 * Small checkout value types shared by the checkout screens and tasks. The other shipping-rate
 * types (Checkout.ShippingRate, CheckoutData.ShippingRate) extend this one, so a rate chosen in any
 * of them can be set on the checkout.
 */
public final class CheckoutModels {

    private CheckoutModels() {
    }

    /** A shipping rate that the Storefront API offers for the checkout's address. */
    public static class ShippingRate {
        public String handle;
        public String title;
        public BigDecimal price = BigDecimal.ZERO;

        public ShippingRate() {
        }

        public ShippingRate(String handle, String title, BigDecimal price) {
            this.handle = handle;
            this.title = title;
            this.price = price == null ? BigDecimal.ZERO : price;
        }

        public String getHandle() {
            return handle;
        }

        public String getTitle() {
            return title;
        }

        public BigDecimal getPrice() {
            return price;
        }

        @Override
        public String toString() {
            return title + " (" + price.toPlainString() + ")";
        }
    }
}
