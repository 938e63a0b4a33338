/*
 * Holds one banner's fields as plain strings, plus a nested image and category, and moves them
 * between components through Parcelable. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them: nine strings, then the ImageInfo, then the CategoryModel. Adding,
 * removing or reordering a field must therefore be done in both places, or every later field reads
 * the wrong data. Only the banner id and type have setters; within this class, the other fields
 * are set only by the Parcel constructor.
 */
package plobalapps.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One banner of a banner section: its image, title and what a tap opens (type_of_banner: webview,
 * external_webview, product, category, feature_link, ...; banner_id, web_url or the category say
 * where). start_time and end_time (milliseconds, as text) limit when it shows.
 */
public class BannerModel implements Parcelable {

    private String banner_id;
    private String banner_name;
    private String banner_url;
    private String type_of_banner;
    private String web_url;
    private String image_type;
    private String view_type;
    /**
     * The time limits are kept as text, not numbers, so callers must parse them; a null or
     * non-numeric value passes through this class unchanged.
     */
    private String start_time;
    private String end_time;
    private ImageInfo imageInfo;
    private CategoryModel categoryModel;

    public BannerModel() {
    }

    protected BannerModel(Parcel in) {
        banner_id = in.readString();
        banner_name = in.readString();
        banner_url = in.readString();
        type_of_banner = in.readString();
        web_url = in.readString();
        image_type = in.readString();
        view_type = in.readString();
        start_time = in.readString();
        end_time = in.readString();
        // readTypedObject reads the presence marker that writeTypedObject wrote, so a null
        // imageInfo or categoryModel that was written out comes back as null rather than failing.
        imageInfo = in.readTypedObject(ImageInfo.CREATOR);
        categoryModel = in.readTypedObject(CategoryModel.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(banner_id);
        dest.writeString(banner_name);
        dest.writeString(banner_url);
        dest.writeString(type_of_banner);
        dest.writeString(web_url);
        dest.writeString(image_type);
        dest.writeString(view_type);
        dest.writeString(start_time);
        dest.writeString(end_time);
        // The flags are passed on so the nested objects are written under the same rules as this
        // one.
        dest.writeTypedObject(imageInfo, flags);
        dest.writeTypedObject(categoryModel, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR is the static field that Parcel readers use to rebuild a BannerModel; LayoutModel
     * uses it to read its banner list.
     */
    public static final Creator<BannerModel> CREATOR = new Creator<BannerModel>() {
        @Override
        public BannerModel createFromParcel(Parcel in) {
            return new BannerModel(in);
        }

        @Override
        public BannerModel[] newArray(int size) {
            return new BannerModel[size];
        }
    };

    public String getBanner_id() {
        return banner_id;
    }

    public void setBanner_id(String banner_id) {
        this.banner_id = banner_id;
    }

    public String getBanner_name() {
        return banner_name;
    }

    public String getBanner_url() {
        return banner_url;
    }

    public String getType_of_banner() {
        return type_of_banner;
    }

    public void setType_of_banner(String type_of_banner) {
        this.type_of_banner = type_of_banner;
    }

    public String getWeb_url() {
        return web_url;
    }

    public String getImage_type() {
        return image_type;
    }

    public String getView_type() {
        return view_type;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public CategoryModel getCategoryModel() {
        return categoryModel;
    }
}
