/*
 * Bundles the display settings for a category list and passes them between components as a
 * Parcelable. writeToParcel writes the nested ThemeModel, two strings, the title line limit and
 * then five flags, and the Parcel constructor reads them back in that same sequence. The five
 * booleans must keep their relative order: each is one unnamed byte, so a swap would silently
 * exchange two settings rather than fail.
 */
package plobalapps.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How a category list is shown: its theme, the thumbnails' shape and padding, which titles and
 * thumbnails appear, and whether sub-categories open on the product list page.
 */
public class CategoryConfigModel implements Parcelable {

    private ThemeModel theme_model;
    private String thumbnail_type;
    private String thumbnail_view_type;
    /**
     * The maximum number of lines for a category title; it is 0 when never set, and this class
     * neither clamps nor checks it.
     */
    private int title_max_line_count;
    private boolean is_Subcategories_on_plp;
    private boolean show_title;
    private boolean show_sub_title;
    private boolean show_thumbnail_on_root;
    private boolean show_thumbnail_on_children;

    public CategoryConfigModel() {
    }

    protected CategoryConfigModel(Parcel in) {
        theme_model = in.readTypedObject(ThemeModel.CREATOR);
        thumbnail_type = in.readString();
        thumbnail_view_type = in.readString();
        title_max_line_count = in.readInt();
        // Each flag travels as a byte: true is written as 1, and any nonzero byte reads back as
        // true.
        is_Subcategories_on_plp = in.readByte() != 0;
        show_title = in.readByte() != 0;
        show_sub_title = in.readByte() != 0;
        show_thumbnail_on_root = in.readByte() != 0;
        show_thumbnail_on_children = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null theme_model is written with a null marker and comes back as null.
        dest.writeTypedObject(theme_model, flags);
        dest.writeString(thumbnail_type);
        dest.writeString(thumbnail_view_type);
        dest.writeInt(title_max_line_count);
        dest.writeByte((byte) (is_Subcategories_on_plp ? 1 : 0));
        dest.writeByte((byte) (show_title ? 1 : 0));
        dest.writeByte((byte) (show_sub_title ? 1 : 0));
        dest.writeByte((byte) (show_thumbnail_on_root ? 1 : 0));
        dest.writeByte((byte) (show_thumbnail_on_children ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CategoryConfigModel> CREATOR = new Creator<CategoryConfigModel>() {
        @Override
        public CategoryConfigModel createFromParcel(Parcel in) {
            return new CategoryConfigModel(in);
        }

        @Override
        public CategoryConfigModel[] newArray(int size) {
            return new CategoryConfigModel[size];
        }
    };

    public ThemeModel getTheme_model() {
        return theme_model;
    }

    public String getThumbnail_type() {
        return thumbnail_type;
    }

    public String getThumbnail_view_type() {
        return thumbnail_view_type;
    }

    public int getTitle_max_line_count() {
        return title_max_line_count;
    }

    public boolean isIs_Subcategories_on_plp() {
        return is_Subcategories_on_plp;
    }

    public boolean isShow_title() {
        return show_title;
    }

    public boolean isShow_sub_title() {
        return show_sub_title;
    }

    public boolean isShow_thumbnail_on_root() {
        return show_thumbnail_on_root;
    }

    public boolean isShow_thumbnail_on_children() {
        return show_thumbnail_on_children;
    }
}
