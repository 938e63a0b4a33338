/*
 * Holds one wish-list entry and carries it between Android components as a Parcel. The reading
 * constructor takes the fields back in the order writeToParcel writes them: product, variant id,
 * then the availability flag. CREATOR is what the platform calls to rebuild an item or an array of
 * them.
 */
package plobalapps.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A wish-list entry: the product, the variant chosen and whether the shop still sells it. */
public class WishListItem implements Parcelable {

    private ProductModel product;
    private String variant_id;
    /**
     * Starts true, so an item built with the empty constructor counts as available until its flag
     * is changed.
     */
    private boolean available_onStore = true;

    public WishListItem() {
    }

    protected WishListItem(Parcel in) {
        product = in.readTypedObject(ProductModel.CREATOR);
        variant_id = in.readString();
        // The flag travels as one byte; any non-zero byte reads back as true.
        available_onStore = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The writing order must match the reading constructor, since a Parcel has no field names.
        // A null product is written as a null marker and read back as null.
        dest.writeTypedObject(product, flags);
        dest.writeString(variant_id);
        dest.writeByte((byte) (available_onStore ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WishListItem> CREATOR = new Creator<WishListItem>() {
        @Override
        public WishListItem createFromParcel(Parcel in) {
            return new WishListItem(in);
        }

        @Override
        public WishListItem[] newArray(int size) {
            return new WishListItem[size];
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

    public boolean isAvailable_onStore() {
        return available_onStore;
    }
}
