/*
 * Describes one page section and carries it, with its banners, nested sections, category and
 * loaded products, through a Parcel. The Parcel constructor reads seven strings, two JSON objects,
 * the timer, six ints, five flags, the category and three lists in exactly the order writeToParcel
 * writes them. Any field change must therefore be made on both sides at the same position. The
 * type nests itself: layoutModels holds LayoutModels, and categoryModel can hold LayoutModels too,
 * so parcelling walks the whole tree recursively. Besides the configured data, the request flags
 * and productModel are mutable state that the setters update.
 */
package plobalapps.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One section of a configured page (home page, category list, drawer): its type and layout, the
 * collection or products it shows (id, limit), its banners, nested sections and the products
 * loaded for it, and the request flags that the page keeps while it loads them.
 */
public class LayoutModel implements Parcelable {

    private String id;
    private String name;
    private String type;
    private String layout_id;
    private String url;
    private String bg_color;
    /**
     * The same details can be held twice: as raw text here and as a JSONObject in
     * extra_details_object. setExtra_details updates only the text, not the parsed object, so
     * after a call the two may differ.
     */
    private String extra_details;
    private JSONObject extra_details_object;
    private JSONObject configurationBanner;
    private String timer;
    /**
     * limit and originalLimit are separate fields with separate setters. Changing limit leaves
     * originalLimit as it was, so the earlier value stays available.
     */
    private int limit;
    private int originalLimit;
    private int position;
    private int rowCount;
    private int selected_postion;
    private int shelf_multiplier;
    private boolean display_title;
    private boolean cache_disabled;
    /**
     * Both request flags are parcelled, so a section rebuilt from a Parcel still reports that a
     * request was sent; only their setters and the Parcel constructor change them.
     */
    private boolean is_request_sent;
    private boolean is_api_request_sent;
    private boolean is_item_decorated;
    private CategoryModel categoryModel;
    private ArrayList<BannerModel> list;
    private ArrayList<LayoutModel> layoutModels;
    private ArrayList<ProductModel> productModel;

    public LayoutModel() {
    }

    protected LayoutModel(Parcel in) {
        id = in.readString();
        name = in.readString();
        type = in.readString();
        layout_id = in.readString();
        url = in.readString();
        bg_color = in.readString();
        extra_details = in.readString();
        // JsonParcel.read returns null for JSON text that is null or does not parse, so these two
        // objects come back as null rather than throwing.
        extra_details_object = JsonParcel.read(in);
        configurationBanner = JsonParcel.read(in);
        timer = in.readString();
        limit = in.readInt();
        originalLimit = in.readInt();
        position = in.readInt();
        rowCount = in.readInt();
        selected_postion = in.readInt();
        shelf_multiplier = in.readInt();
        // Each flag is one byte, 1 for true. The five flags are unnamed in the stream, so swapping
        // two lines here or in writeToParcel would exchange their values without any error.
        display_title = in.readByte() != 0;
        cache_disabled = in.readByte() != 0;
        is_request_sent = in.readByte() != 0;
        is_api_request_sent = in.readByte() != 0;
        is_item_decorated = in.readByte() != 0;
        // A null category comes back as null, through the marker that writeTypedObject wrote.
        categoryModel = in.readTypedObject(CategoryModel.CREATOR);
        list = in.createTypedArrayList(BannerModel.CREATOR);
        // Reading the nested sections re-enters this constructor through CREATOR for each child,
        // so the recursion goes as deep as the nesting; a null list stays null.
        layoutModels = in.createTypedArrayList(LayoutModel.CREATOR);
        // productModel travels with the section, so the loaded products are part of the Parcel and
        // add to its size.
        productModel = in.createTypedArrayList(ProductModel.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(layout_id);
        dest.writeString(url);
        dest.writeString(bg_color);
        dest.writeString(extra_details);
        JsonParcel.write(dest, extra_details_object);
        JsonParcel.write(dest, configurationBanner);
        dest.writeString(timer);
        dest.writeInt(limit);
        dest.writeInt(originalLimit);
        dest.writeInt(position);
        dest.writeInt(rowCount);
        dest.writeInt(selected_postion);
        dest.writeInt(shelf_multiplier);
        dest.writeByte((byte) (display_title ? 1 : 0));
        dest.writeByte((byte) (cache_disabled ? 1 : 0));
        dest.writeByte((byte) (is_request_sent ? 1 : 0));
        dest.writeByte((byte) (is_api_request_sent ? 1 : 0));
        dest.writeByte((byte) (is_item_decorated ? 1 : 0));
        dest.writeTypedObject(categoryModel, flags);
        dest.writeTypedList(list);
        dest.writeTypedList(layoutModels);
        dest.writeTypedList(productModel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LayoutModel> CREATOR = new Creator<LayoutModel>() {
        @Override
        public LayoutModel createFromParcel(Parcel in) {
            return new LayoutModel(in);
        }

        @Override
        public LayoutModel[] newArray(int size) {
            return new LayoutModel[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLayout_id() {
        return layout_id;
    }

    public void setLayout_id(String layout_id) {
        this.layout_id = layout_id;
    }

    public String getUrl() {
        return url;
    }

    public String getBg_color() {
        return bg_color;
    }

    public String getExtra_details() {
        return extra_details;
    }

    public void setExtra_details(String extra_details) {
        this.extra_details = extra_details;
    }

    public JSONObject getExtra_details_object() {
        return extra_details_object;
    }

    public JSONObject getConfigurationBanner() {
        return configurationBanner;
    }

    /** Seconds between automatic slides, as text ("" for none). */
    public String getTimer() {
        return timer;
    }

    public void setTimer(String timer) {
        this.timer = timer;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getOriginalLimit() {
        return originalLimit;
    }

    public void setOriginalLimit(int originalLimit) {
        this.originalLimit = originalLimit;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getRowCount() {
        return rowCount;
    }

    public int getSelected_postion() {
        return selected_postion;
    }

    public int getShelf_multiplier() {
        return shelf_multiplier;
    }

    public boolean isDisplay_title() {
        return display_title;
    }

    public boolean isCache_disabled() {
        return cache_disabled;
    }

    public boolean isIs_request_sent() {
        return is_request_sent;
    }

    public void setIs_request_sent(boolean is_request_sent) {
        this.is_request_sent = is_request_sent;
    }

    public boolean isIs_api_request_sent() {
        return is_api_request_sent;
    }

    public void setIs_api_request_sent(boolean is_api_request_sent) {
        this.is_api_request_sent = is_api_request_sent;
    }

    public void setIs_item_decorated(boolean is_item_decorated) {
        this.is_item_decorated = is_item_decorated;
    }

    public CategoryModel getCategoryModel() {
        return categoryModel;
    }

    public void setCategoryModel(CategoryModel categoryModel) {
        this.categoryModel = categoryModel;
    }

    /**
     * Returns the banners as the live list, not a copy.
     */
    public ArrayList<BannerModel> getList() {
        return list;
    }

    public ArrayList<LayoutModel> getLayoutModels() {
        return layoutModels;
    }

    public ArrayList<ProductModel> getProductModel() {
        return productModel;
    }

    /**
     * Replaces the list reference; a null argument is stored and later parcelled as a null list.
     */
    public void setProductModel(ArrayList<ProductModel> productModel) {
        this.productModel = productModel;
    }
}
