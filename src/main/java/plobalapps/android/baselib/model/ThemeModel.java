/*
 * Lets a theme move between Android components as a Parcel. writeToParcel writes the five strings,
 * submenu_levels and the four flags, and the protected constructor, reached through CREATOR, reads
 * them back in that same order.
 */
package plobalapps.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Colours and layout of a menu, drawer or category list (colours as "#rrggbb" strings), and for
 * the app menu whether it is a drawer, hides the tab bar and shows cart and search in the header;
 * submenu_levels is how many levels of sub-menus open inline.
 */
public class ThemeModel implements Parcelable {

    private String bg_color;
    private String text_color;
    private String secondary_text_color;
    private String icon_color;
    private String layout_type;
    /**
     * Travels through the Parcel as an int, and it is 0 when no value has been set, as with any
     * int field.
     */
    private int submenu_levels;
    private boolean drawer;
    private boolean hide_tabbar;
    private boolean show_cart_on_header;
    private boolean show_search_on_top;

    public ThemeModel() {
    }

    protected ThemeModel(Parcel in) {
        bg_color = in.readString();
        text_color = in.readString();
        secondary_text_color = in.readString();
        icon_color = in.readString();
        layout_type = in.readString();
        submenu_levels = in.readInt();
        // The four flags were written one byte each, 1 or 0, in the order drawer, hide_tabbar,
        // show_cart_on_header, show_search_on_top. Reading them in any other order would swap
        // their meanings.
        drawer = in.readByte() != 0;
        hide_tabbar = in.readByte() != 0;
        show_cart_on_header = in.readByte() != 0;
        show_search_on_top = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Colours go out as the strings held, with no parsing or check of their form here.
        dest.writeString(bg_color);
        dest.writeString(text_color);
        dest.writeString(secondary_text_color);
        dest.writeString(icon_color);
        dest.writeString(layout_type);
        dest.writeInt(submenu_levels);
        dest.writeByte((byte) (drawer ? 1 : 0));
        dest.writeByte((byte) (hide_tabbar ? 1 : 0));
        dest.writeByte((byte) (show_cart_on_header ? 1 : 0));
        dest.writeByte((byte) (show_search_on_top ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // Zero because nothing special, such as a file descriptor, is written.
        return 0;
    }

    public static final Creator<ThemeModel> CREATOR = new Creator<ThemeModel>() {
        @Override
        public ThemeModel createFromParcel(Parcel in) {
            return new ThemeModel(in);
        }

        @Override
        public ThemeModel[] newArray(int size) {
            return new ThemeModel[size];
        }
    };

    /**
     * The getters return the held strings as they are, which is null for any colour that was never
     * set.
     */
    public String getBg_color() {
        return bg_color;
    }

    public String getText_color() {
        return text_color;
    }

    public String getSecondary_text_color() {
        return secondary_text_color;
    }

    public String getIcon_color() {
        return icon_color;
    }

    public String getLayout_type() {
        return layout_type;
    }

    public int getSubmenu_levels() {
        return submenu_levels;
    }

    public void setSubmenu_levels(int submenu_levels) {
        this.submenu_levels = submenu_levels;
    }

    /** Whether the menu is a side drawer. */
    public boolean getDrawer() {
        return drawer;
    }

    public void setDrawer(boolean drawer) {
        this.drawer = drawer;
    }

    /**
     * hide_tabbar, show_cart_on_header and show_search_on_top have only getters here, so inside
     * this class only the Parcel constructor sets them.
     */
    public boolean getHide_tabbar() {
        return hide_tabbar;
    }

    public boolean isShow_cart_on_header() {
        return show_cart_on_header;
    }

    public boolean isShow_search_on_top() {
        return show_search_on_top;
    }
}
