/*
 * Lets a product move between Android components as a Parcel. writeToParcel writes the fourteen
 * strings, then the main image, then the image, option and variant lists, then the three flags and
 * finally the two public strings. The protected constructor, reached through CREATOR, reads the
 * same fields back in the same order. The nested ImageInfo, ProductOptions and Variant objects are
 * written and rebuilt through their own CREATOR fields, so each of those classes must also keep
 * its own write and read order in step.
 */
package plobalapps.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A shop product: its ids, texts, images, options and variants. isAllDetailsAvailable is false
 * for a product known only from a list (id, title, first image) until its details are loaded.
 * jsonObject keeps the product's JSON as it was stored or received.
 */
public class ProductModel implements Parcelable {

    private String product_id;
    private String title;
    private String vendor;
    private String description;
    private String product_type;
    private String tags;
    private String productHandle;
    private String productURL;
    private String created_at;
    private String updated_at;
    private String published_at;
    private String excludeProperties;
    private String hiddenProductPrice;
    /**
     * Kept as plain text rather than as a parsed object, so it crosses the Parcel as one string.
     */
    private String jsonObject;
    private ImageInfo imageInfo;
    private ArrayList<ImageInfo> imageInfoList;
    private ArrayList<ProductOptions> optionList;
    private ArrayList<Variant> variantList;
    /**
     * A fresh object starts as false, as any boolean field does, until setIsAllDetailsAvailable
     * changes it.
     */
    private boolean isAllDetailsAvailable;
    /**
     * Has a getter but no setter here, so inside this class only the Parcel constructor assigns
     * it.
     */
    private boolean subscriptionOnly;
    /** True when no variant can be bought. */
    public boolean isOutOfStock;
    /** The title in the selected language, when the shop has one. */
    public String product_selected_lang_title;
    /** The variant that a wish-list entry of this product is for. */
    public String selectedVariantId;

    public ProductModel() {
    }

    protected ProductModel(Parcel in) {
        product_id = in.readString();
        title = in.readString();
        vendor = in.readString();
        description = in.readString();
        product_type = in.readString();
        tags = in.readString();
        productHandle = in.readString();
        productURL = in.readString();
        created_at = in.readString();
        updated_at = in.readString();
        published_at = in.readString();
        excludeProperties = in.readString();
        hiddenProductPrice = in.readString();
        jsonObject = in.readString();
        // readTypedObject matches writeTypedObject, which writes a marker before the object. When
        // no image was written, it returns null, so a product without a main image comes back with
        // a null image.
        imageInfo = in.readTypedObject(ImageInfo.CREATOR);
        // createTypedArrayList returns null when writeTypedList wrote a null list, so null lists
        // stay null and empty lists stay empty after unparcelling.
        imageInfoList = in.createTypedArrayList(ImageInfo.CREATOR);
        optionList = in.createTypedArrayList(ProductOptions.CREATOR);
        variantList = in.createTypedArrayList(Variant.CREATOR);
        // Each flag was written as one byte, 1 or 0, and any nonzero byte reads back as true.
        isAllDetailsAvailable = in.readByte() != 0;
        subscriptionOnly = in.readByte() != 0;
        // The public fields are parcelled after the private ones, so a new field must be added at
        // the same place in both methods.
        isOutOfStock = in.readByte() != 0;
        product_selected_lang_title = in.readString();
        selectedVariantId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(product_id);
        dest.writeString(title);
        dest.writeString(vendor);
        dest.writeString(description);
        dest.writeString(product_type);
        dest.writeString(tags);
        dest.writeString(productHandle);
        dest.writeString(productURL);
        dest.writeString(created_at);
        dest.writeString(updated_at);
        dest.writeString(published_at);
        dest.writeString(excludeProperties);
        dest.writeString(hiddenProductPrice);
        dest.writeString(jsonObject);
        // Passing flags on lets the ImageInfo's own writeToParcel see the same flags as this call.
        dest.writeTypedObject(imageInfo, flags);
        // Each element is written by its own writeToParcel, and a null list is written as a length
        // of -1.
        dest.writeTypedList(imageInfoList);
        dest.writeTypedList(optionList);
        dest.writeTypedList(variantList);
        dest.writeByte((byte) (isAllDetailsAvailable ? 1 : 0));
        dest.writeByte((byte) (subscriptionOnly ? 1 : 0));
        dest.writeByte((byte) (isOutOfStock ? 1 : 0));
        dest.writeString(product_selected_lang_title);
        dest.writeString(selectedVariantId);
    }

    @Override
    public int describeContents() {
        // Zero because nothing special, such as a file descriptor, is written.
        return 0;
    }

    public static final Creator<ProductModel> CREATOR = new Creator<ProductModel>() {
        @Override
        public ProductModel createFromParcel(Parcel in) {
            return new ProductModel(in);
        }

        @Override
        public ProductModel[] newArray(int size) {
            return new ProductModel[size];
        }
    };

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getProduct_type() {
        return product_type;
    }

    public void setProduct_type(String product_type) {
        this.product_type = product_type;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getProductHandle() {
        return productHandle;
    }

    public void setProductHandle(String productHandle) {
        this.productHandle = productHandle;
    }

    public String getProductURL() {
        return productURL;
    }

    public void setProductURL(String productURL) {
        this.productURL = productURL;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setPublished_at(String published_at) {
        this.published_at = published_at;
    }

    /** The custom attribute key that is left out when the line's attributes are read. */
    public String getExcludeProperties() {
        return excludeProperties;
    }

    public void setExcludeProperties(String excludeProperties) {
        this.excludeProperties = excludeProperties;
    }

    /** The price of a hidden linked product (such as a gift-wrap fee), as text; null if none. */
    public String getHiddenProductPrice() {
        return hiddenProductPrice;
    }

    /**
     * jsonObject has only a setter here, so its text leaves this object only through the Parcel.
     */
    public void setJsonObject(String jsonObject) {
        this.jsonObject = jsonObject;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public void setImageInfo(ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }

    /**
     * Returns the stored list, not a copy, so changes made through it also change this product.
     */
    public ArrayList<ImageInfo> getImageInfoList() {
        return imageInfoList;
    }

    public void setImageInfoList(ArrayList<ImageInfo> imageInfoList) {
        this.imageInfoList = imageInfoList;
    }

    public ArrayList<ProductOptions> getOptionList() {
        return optionList;
    }

    public void setOptionList(ArrayList<ProductOptions> optionList) {
        this.optionList = optionList;
    }

    public ArrayList<Variant> getVariantList() {
        return variantList;
    }

    /**
     * Keeps the given list itself, so later changes by the caller show up in this product.
     */
    public void setVariantList(ArrayList<Variant> variantList) {
        this.variantList = variantList;
    }

    public boolean isAllDetailsAvailable() {
        return isAllDetailsAvailable;
    }

    public void setIsAllDetailsAvailable(boolean isAllDetailsAvailable) {
        this.isAllDetailsAvailable = isAllDetailsAvailable;
    }

    public boolean isSubscriptionOnly() {
        return subscriptionOnly;
    }

    public boolean isOutOfStock() {
        return isOutOfStock;
    }
}
