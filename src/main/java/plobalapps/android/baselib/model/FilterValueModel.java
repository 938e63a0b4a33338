/*
 * Wraps one filter value string so that it can sit in FilterModel's typed lists and cross a
 * Parcel; that single string is all that is written and read.
 */
package plobalapps.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

/** One value of a product filter (for price, a "min TO max" range). */
public class FilterValueModel implements Parcelable {

    private String value;

    public FilterValueModel() {
    }

    /**
     * Builds a value directly, for example new FilterValueModel("10 TO 50") for a price range; the
     * text is stored without any check.
     */
    public FilterValueModel(String value) {
        this.value = value;
    }

    protected FilterValueModel(Parcel in) {
        value = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FilterValueModel> CREATOR = new Creator<FilterValueModel>() {
        @Override
        public FilterValueModel createFromParcel(Parcel in) {
            return new FilterValueModel(in);
        }

        @Override
        public FilterValueModel[] newArray(int size) {
            return new FilterValueModel[size];
        }
    };

    public String getValue() {
        return value;
    }
}
