/*
 * Describes a category or menu entry and carries it, with its image, theme, icon and nested
 * sections, through a Parcel. writeToParcel and the Parcel constructor walk the same field order:
 * nine strings, the position, the two typed objects, the icon JSON, the configuration text and the
 * sub-section list. Each sub-section is a LayoutModel, which can itself hold a CategoryModel, so
 * parcelling recurses through the whole tree and its size grows with the tree's depth. Setters
 * cover only the id, name, type and handle; in this class, only the Parcel constructor sets the
 * rest.
 */
package plobalapps.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A category (collection) or menu entry: its id and handle, names, image and icon, its type
 * (category, sub_category, feature_link, ...), its sub-categories and how its products are
 * sorted and filtered.
 */
public class CategoryModel implements Parcelable {

    private String category_id;
    private String category_name;
    private String categoryType;
    private String handle;
    private String parent_id;
    private String sub_title;
    private String tags;
    private String tagsForCategory;
    private String sortOrder;
    private int position;
    private ImageInfo imageInfo;
    private ThemeModel themeModel;
    /**
     * Held as a parsed JSONObject, unlike configurationJsonObject, which stays as text. JSONObject
     * is not Parcelable, so JsonParcel moves it as a string.
     */
    private JSONObject iconJsonObject;
    private String configurationJsonObject;
    private ArrayList<LayoutModel> subCategorieLayoutModels;

    public CategoryModel() {
    }

    protected CategoryModel(Parcel in) {
        category_id = in.readString();
        category_name = in.readString();
        categoryType = in.readString();
        handle = in.readString();
        parent_id = in.readString();
        sub_title = in.readString();
        tags = in.readString();
        tagsForCategory = in.readString();
        sortOrder = in.readString();
        position = in.readInt();
        imageInfo = in.readTypedObject(ImageInfo.CREATOR);
        themeModel = in.readTypedObject(ThemeModel.CREATOR);
        // JsonParcel.read returns null both for a null icon and for text that does not parse, so
        // bad JSON drops the icon instead of throwing.
        iconJsonObject = JsonParcel.read(in);
        configurationJsonObject = in.readString();
        // createTypedArrayList returns null when a null list was written, so a missing sub-section
        // list stays null rather than becoming an empty list.
        subCategorieLayoutModels = in.createTypedArrayList(LayoutModel.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(category_id);
        dest.writeString(category_name);
        dest.writeString(categoryType);
        dest.writeString(handle);
        dest.writeString(parent_id);
        dest.writeString(sub_title);
        dest.writeString(tags);
        dest.writeString(tagsForCategory);
        dest.writeString(sortOrder);
        dest.writeInt(position);
        dest.writeTypedObject(imageInfo, flags);
        dest.writeTypedObject(themeModel, flags);
        JsonParcel.write(dest, iconJsonObject);
        dest.writeString(configurationJsonObject);
        // writeTypedList writes each LayoutModel through its own writeToParcel, which may write a
        // CategoryModel again. The tree must not contain a cycle, such as a category inside its
        // own sub-sections, or writing would recurse without end.
        dest.writeTypedList(subCategorieLayoutModels);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CategoryModel> CREATOR = new Creator<CategoryModel>() {
        @Override
        public CategoryModel createFromParcel(Parcel in) {
            return new CategoryModel(in);
        }

        @Override
        public CategoryModel[] newArray(int size) {
            return new CategoryModel[size];
        }
    };

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(String categoryType) {
        this.categoryType = categoryType;
    }

    public String getHandle() {
        return handle;
    }

    public void setHandle(String handle) {
        this.handle = handle;
    }

    public String getParent_id() {
        return parent_id;
    }

    public String getSub_title() {
        return sub_title;
    }

    /** The tags (or URL) that a tag-type entry links to. */
    public String getTags() {
        return tags;
    }

    /** The product tags that filter this category's product list. */
    public String getTagsForCategory() {
        return tagsForCategory;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public int getPosition() {
        return position;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public ThemeModel getThemeModel() {
        return themeModel;
    }

    /** The same theme as getThemeModel(). */
    public ThemeModel getTheme_model() {
        return getThemeModel();
    }

    public JSONObject getIconJsonObject() {
        return iconJsonObject;
    }

    /** The category list's own configuration, as JSON text. */
    public String getConfigurationJsonObject() {
        return configurationJsonObject;
    }

    /**
     * Returns the list itself, not a copy, so changes a caller makes show up in this model and in
     * what it parcels next.
     */
    public ArrayList<LayoutModel> getSubCategorieLayoutModels() {
        return subCategorieLayoutModels;
    }
}
