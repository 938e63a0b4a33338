package ecommerce.plobalapps.shopify.data.models;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One line of the cart or of the checkout: a variant, its quantity and attributes, and the
 * discounts given to it. {@link #id} is the variant id, so the lines of the local cart and those of
 * the checkout compare by it; {@link #lineItemId} is the checkout line's own id.
 */
public class CartItemModel {
    public String id;
    public String lineItemId;
    public String variantId;
    public String productId;
    public String title;
    public String variantTitle = "";
    /** Unit price as a decimal string. */
    public String price = "0";
    public int quantity;
    public Image image;
    public HashMap<String, String> attributes = new HashMap<>();
    public ArrayList<Checkout.DiscountAllocation> discountAllocations = new ArrayList<>();
    public ArrayList<CartDetailsModel.DiscountLineItem> discountLineItem = new ArrayList<>();

    public CartItemModel() {
    }

    public CartItemModel(String variantId, int quantity, HashMap<String, String> attributes) {
        this.id = variantId;
        this.variantId = variantId;
        this.quantity = quantity;
        if (attributes != null) {
            this.attributes = attributes;
        }
    }

    /** A product image. */
    public static class Image {
        public String src;

        public Image() {
        }

        public Image(String src) {
            this.src = src;
        }
    }
}
