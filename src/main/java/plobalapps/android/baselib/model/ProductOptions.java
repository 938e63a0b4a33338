/*
 * Lets an option move between Android components as a Parcel. writeToParcel writes name, position,
 * values, translated_name and translated_values, and the protected constructor, reached through
 * CREATOR, reads them back in that order. Variant and ProductModel rebuild their option lists
 * through this CREATOR.
 */
package plobalapps.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A product option (such as Size) with its values; on a variant, name holds the variant's value
 * of that option. The translated fields hold the shop language's names when there are any.
 */
public class ProductOptions implements Parcelable {

    private String name;
    /**
     * Has a setter but no getter here, and it travels through the Parcel as an int.
     */
    private int position;
    private ArrayList<String> values;
    private String translated_name;
    private ArrayList<String> translated_values;

    public ProductOptions() {
    }

    protected ProductOptions(Parcel in) {
        name = in.readString();
        position = in.readInt();
        // createStringArrayList gives null for a list that was written as null, so a missing
        // values list stays null.
        values = in.createStringArrayList();
        translated_name = in.readString();
        translated_values = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(position);
        dest.writeStringList(values);
        dest.writeString(translated_name);
        dest.writeStringList(translated_values);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ProductOptions> CREATOR = new Creator<ProductOptions>() {
        @Override
        public ProductOptions createFromParcel(Parcel in) {
            return new ProductOptions(in);
        }

        @Override
        public ProductOptions[] newArray(int size) {
            return new ProductOptions[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public ArrayList<String> getValues() {
        return values;
    }

    public void setValues(ArrayList<String> values) {
        this.values = values;
    }

    /**
     * Inside this class only the Parcel constructor sets the translated fields, because there are
     * no setters for them.
     */
    public String getTranslated_name() {
        return translated_name;
    }

    public ArrayList<String> getTranslated_values() {
        return translated_values;
    }
}
