/*
 * Holds one product filter, the values it offers and the user's picks, and carries both lists
 * through a Parcel. writeToParcel writes the name, the selected list, the selected count and the
 * offered list, and the Parcel constructor reads them back in that order.
 */
package plobalapps.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A product filter (such as price or a product option): the values it offers and the values the
 * user selected.
 */
public class FilterModel implements Parcelable {

    private String name;
    private ArrayList<FilterValueModel> selectedValues;
    /**
     * Parcelled on its own rather than recomputed, so after a Parcel round trip it still equals
     * the count that was last set.
     */
    private int values_selected_count;
    private ArrayList<FilterValueModel> values;

    public FilterModel() {
    }

    protected FilterModel(Parcel in) {
        name = in.readString();
        selectedValues = in.createTypedArrayList(FilterValueModel.CREATOR);
        values_selected_count = in.readInt();
        values = in.createTypedArrayList(FilterValueModel.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeTypedList(selectedValues);
        dest.writeInt(values_selected_count);
        dest.writeTypedList(values);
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

    /** The values the filter offers (null when not known). */
    public ArrayList<FilterValueModel> getValues() {
        return values;
    }

    /** Sets the selected values and their count. */
    public void setSelectedValues(ArrayList<FilterValueModel> selected) {
        selectedValues = selected;
        // The count follows the list: three selected values give 3, and null gives 0 instead of
        // throwing.
        values_selected_count = selected == null ? 0 : selected.size();
    }
}
