/*
 * Lets a variant move between Android components as a Parcel. writeToParcel writes the id and
 * title, the three prices, position and quantity, the two flags, the shipping charge, the option
 * and image lists, and the plan text. The protected constructor, reached through CREATOR, reads
 * them back in the same order. Option values and images are rebuilt through the ProductOptions and
 * ImageInfo CREATOR fields.
 */
package plobalapps.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A product variant: its id, prices, option values, images and stock. quantityCheck is true when
 * the variant is sold out (quantity says how many are left);
 * variantSubscriptionPlanModel holds the variant's selling plans (JSON) when it can be bought
 * as a subscription, null otherwise.
 */
public class Variant implements Parcelable {

    private String variants_Id;
    private String title;
    /**
     * The prices and the discount are separate floats, and nothing here ties price, original_price
     * and total_discount together, so each one is set on its own.
     */
    private float price;
    private float original_price;
    private float total_discount;
    /**
     * position and quantity have getters but no setters here, so inside this class only the Parcel
     * constructor sets them.
     */
    private int position;
    private int quantity;
    private boolean quantityCheck;
    private boolean shippingRequires;
    /**
     * shippingRequires and shippingCharges have only getters here, so inside this class only the
     * Parcel constructor sets them.
     */
    private float shippingCharges;
    private ArrayList<ProductOptions> optionList;
    private ArrayList<ImageInfo> imageInfoArrayList;
    private String variantSubscriptionPlanModel;

    public Variant() {
    }

    protected Variant(Parcel in) {
        variants_Id = in.readString();
        title = in.readString();
        price = in.readFloat();
        original_price = in.readFloat();
        total_discount = in.readFloat();
        position = in.readInt();
        quantity = in.readInt();
        // Each flag comes back from one byte, and any nonzero byte reads as true.
        quantityCheck = in.readByte() != 0;
        shippingRequires = in.readByte() != 0;
        shippingCharges = in.readFloat();
        // A list written as null by writeTypedList comes back as null, not as an empty list.
        optionList = in.createTypedArrayList(ProductOptions.CREATOR);
        imageInfoArrayList = in.createTypedArrayList(ImageInfo.CREATOR);
        variantSubscriptionPlanModel = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(variants_Id);
        dest.writeString(title);
        dest.writeFloat(price);
        dest.writeFloat(original_price);
        dest.writeFloat(total_discount);
        dest.writeInt(position);
        dest.writeInt(quantity);
        dest.writeByte((byte) (quantityCheck ? 1 : 0));
        dest.writeByte((byte) (shippingRequires ? 1 : 0));
        // The shipping charge goes between the flags and the lists, and the constructor reads it
        // at the same point.
        dest.writeFloat(shippingCharges);
        dest.writeTypedList(optionList);
        dest.writeTypedList(imageInfoArrayList);
        // Written last and read last, and a null plan text stays null, which the class comment
        // treats as no subscription.
        dest.writeString(variantSubscriptionPlanModel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Variant> CREATOR = new Creator<Variant>() {
        @Override
        public Variant createFromParcel(Parcel in) {
            return new Variant(in);
        }

        @Override
        public Variant[] newArray(int size) {
            return new Variant[size];
        }
    };

    public String getVariants_Id() {
        return variants_Id;
    }

    public void setVariants_Id(String variants_Id) {
        this.variants_Id = variants_Id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getOriginal_price() {
        return original_price;
    }

    public void setOriginal_price(float original_price) {
        this.original_price = original_price;
    }

    public float getTotal_discount() {
        return total_discount;
    }

    public void setTotal_discount(float total_discount) {
        this.total_discount = total_discount;
    }

    public int getPosition() {
        return position;
    }

    public int getQuantity() {
        return quantity;
    }

    public boolean isQuantityCheck() {
        return quantityCheck;
    }

    public void setQuantityCheck(boolean quantityCheck) {
        this.quantityCheck = quantityCheck;
    }

    public boolean isShippingRequires() {
        return shippingRequires;
    }

    public float getShippingCharges() {
        return shippingCharges;
    }

    /**
     * Returns the stored list, not a copy, so edits made through it change this variant.
     */
    public ArrayList<ProductOptions> getOptionList() {
        return optionList;
    }

    public void setOptionList(ArrayList<ProductOptions> optionList) {
        this.optionList = optionList;
    }

    public ArrayList<ImageInfo> getImageInfoArrayList() {
        return imageInfoArrayList;
    }

    public void setImageInfoArrayList(ArrayList<ImageInfo> imageInfoArrayList) {
        this.imageInfoArrayList = imageInfoArrayList;
    }

    public String getVariantSubscriptionPlanModel() {
        return variantSubscriptionPlanModel;
    }
}
