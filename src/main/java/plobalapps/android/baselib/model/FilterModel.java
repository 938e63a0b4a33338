package plobalapps.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/** A product filter (such as price or a product option) and the values the user selected. */
public class FilterModel implements Parcelable {

    private String name;
    private ArrayList<FilterValueModel> selectedValues;
    private int values_selected_count;

    public FilterModel() {
    }

    protected FilterModel(Parcel in) {
        name = in.readString();
        selectedValues = in.createTypedArrayList(FilterValueModel.CREATOR);
        values_selected_count = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeTypedList(selectedValues);
        dest.writeInt(values_selected_count);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FilterModel> CREATOR = new Creator<FilterModel>() {
        @Override
        public FilterModel createFromParcel(Parcel in) {
            return new FilterModel(in);
        }

        @Override
        public FilterModel[] newArray(int size) {
            return new FilterModel[size];
        }
    };

    public String getName() {
        return name;
    }

    public ArrayList<FilterValueModel> getSelectedValues() {
        return selectedValues;
    }

    public int getValues_selected_count() {
        return values_selected_count;
    }
}
