/*
 * Lets a cart line move between Android components as a Parcel. writeToParcel writes the product
 * through ProductModel's own parcelling, then the variant, quantity, stock and selling-plan
 * fields. Next come the custom attributes, as a count followed by key and value pairs, and last
 * the line id, the checkout details list and the discount flag. The protected constructor, reached
 * through CREATOR, reads them in the same order. getLine_item_unique_id falls back to the variant
 * id until setCartLineItemId gives the line its own id.
 */
package plobalapps.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One line of the cart: the product, the chosen variant and quantity, the selling plan when it is
 * bought as a subscription, its custom attributes and what the checkout said about it (stock,
 * discounts). availQuantity is -1 when the stock is unknown.
 */
public class ShoppingCartItem implements Parcelable {

    private ProductModel product;
    private String variant_id;
    private int variantIndex;
    private int quantity;
    /**
     * The -1 default is written and read like any other int, so an unknown stock is still -1 after
     * unparcelling.
     */
    private int availQuantity = -1;
    /**
     * A new line counts as on sale until setAvailableForSale(false) is called.
     */
    private boolean availableForSale = true;
    private boolean isOutOfStock;
    private String selling_plan_id;
    private String selling_plan_name;
    private String subscriptionString;
    /**
     * Held as text, unlike the boolean of the same name on ProductModel, and a new line starts as
     * "0".
     */
    private String subscriptionOnly = "0";
    /**
     * Declared as a HashMap, but the Parcel constructor fills a LinkedHashMap, which keeps the
     * pairs in the order they were read.
     */
    private HashMap<String, String> customAttributes;
    private String line_item_unique_id;
    private ArrayList<CartLineDetailsModel> cartLineDetailsModel;
    private int has_discount_allocation;

    public ShoppingCartItem() {
    }

    protected ShoppingCartItem(Parcel in) {
        // A null product reads back as null, because writeTypedObject marks whether an object
        // follows.
        product = in.readTypedObject(ProductModel.CREATOR);
        variant_id = in.readString();
        variantIndex = in.readInt();
        quantity = in.readInt();
        availQuantity = in.readInt();
        availableForSale = in.readByte() != 0;
        isOutOfStock = in.readByte() != 0;
        selling_plan_id = in.readString();
        selling_plan_name = in.readString();
        subscriptionString = in.readString();
        subscriptionOnly = in.readString();
        // This is the count written by writeToParcel: -1 means the map was null and leaves
        // customAttributes null, while 0 gives an empty map.
        int size = in.readInt();
        if (size >= 0) {
            customAttributes = new LinkedHashMap<>();
            for (int i = 0; i < size; i++) {
                // Java evaluates arguments left to right, so the first readString is the key and
                // the second is its value, matching the write order. For the map {"note": "gift"}
                // the Parcel holds 1, "note", "gift", and this loop runs once.
                customAttributes.put(in.readString(), in.readString());
            }
        }
        line_item_unique_id = in.readString();
        cartLineDetailsModel = in.createTypedArrayList(CartLineDetailsModel.CREATOR);
        has_discount_allocation = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedObject(product, flags);
        dest.writeString(variant_id);
        dest.writeInt(variantIndex);
        dest.writeInt(quantity);
        dest.writeInt(availQuantity);
        dest.writeByte((byte) (availableForSale ? 1 : 0));
        dest.writeByte((byte) (isOutOfStock ? 1 : 0));
        dest.writeString(selling_plan_id);
        dest.writeString(selling_plan_name);
        dest.writeString(subscriptionString);
        dest.writeString(subscriptionOnly);
        // A null map is written as -1 so that the reader can tell it apart from an empty map,
        // which is written as 0.
        if (customAttributes == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(customAttributes.size());
            // Pairs go out in the map's iteration order. A HashMap given to setCustomAttributes
            // has no fixed order, so the rebuilt LinkedHashMap keeps whatever order it had here.
            for (Map.Entry<String, String> entry : customAttributes.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        }
        dest.writeString(line_item_unique_id);
        // A null list is written as -1 and read back as null by createTypedArrayList.
        dest.writeTypedList(cartLineDetailsModel);
        dest.writeInt(has_discount_allocation);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShoppingCartItem> CREATOR = new Creator<ShoppingCartItem>() {
        @Override
        public ShoppingCartItem createFromParcel(Parcel in) {
            return new ShoppingCartItem(in);
        }

        @Override
        public ShoppingCartItem[] newArray(int size) {
            return new ShoppingCartItem[size];
        }
    };

    public ProductModel getProduct() {
        return product;
    }

    public void setProduct(ProductModel product) {
        this.product = product;
    }

    public String getVariant_id() {
        return variant_id;
    }

    public void setVariant_id(String variant_id) {
        this.variant_id = variant_id;
    }

    public int getVariantIndex() {
        return variantIndex;
    }

    public void setVariantIndex(int variantIndex) {
        this.variantIndex = variantIndex;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getAvailQuantity() {
        return availQuantity;
    }

    public void setAvailQuantity(int availQuantity) {
        this.availQuantity = availQuantity;
    }

    public boolean isAvailableForSale() {
        return availableForSale;
    }

    public void setAvailableForSale(boolean availableForSale) {
        this.availableForSale = availableForSale;
    }

    public void setIsOutOfStock(boolean isOutOfStock) {
        this.isOutOfStock = isOutOfStock;
    }

    public String getSelling_plan_id() {
        return selling_plan_id;
    }

    public void setSelling_plan_id(String selling_plan_id) {
        this.selling_plan_id = selling_plan_id;
    }

    public String getSelling_plan_name() {
        return selling_plan_name;
    }

    public void setSelling_plan_name(String selling_plan_name) {
        this.selling_plan_name = selling_plan_name;
    }

    public String getSubscriptionString() {
        return subscriptionString;
    }

    public void setSubscriptionString(String subscriptionString) {
        this.subscriptionString = subscriptionString;
    }

    /** "1" when the product can only be bought as a subscription, "0" otherwise. */
    public String getSubscriptionOnly() {
        return subscriptionOnly;
    }

    public void setSubscriptionOnly(String subscriptionOnly) {
        this.subscriptionOnly = subscriptionOnly;
    }

    /**
     * Returns the stored map itself, so changes made through it change this line.
     */
    public HashMap<String, String> getCustomAttributes() {
        return customAttributes;
    }

    public void setCustomAttributes(HashMap<String, String> customAttributes) {
        this.customAttributes = customAttributes;
    }

    /**
     * The id of this line in the shop's cart, by which integrations name the line; before the
     * line has one, its variant id.
     */
    public String getLine_item_unique_id() {
        // Example: with variant_id "123" and no line id set, this returns "123"; after
        // setCartLineItemId("abc") it returns "abc".
        return line_item_unique_id != null ? line_item_unique_id : variant_id;
    }

    /** Sets the id that getLine_item_unique_id() returns. */
    public void setCartLineItemId(String cartLineItemId) {
        this.line_item_unique_id = cartLineItemId;
    }

    public ArrayList<CartLineDetailsModel> getCartLineDetailsModel() {
        return cartLineDetailsModel;
    }

    public void setCartLineDetailsModel(ArrayList<CartLineDetailsModel> cartLineDetailsModel) {
        this.cartLineDetailsModel = cartLineDetailsModel;
    }

    public void setHas_discount_allocation(int has_discount_allocation) {
        this.has_discount_allocation = has_discount_allocation;
    }
}
