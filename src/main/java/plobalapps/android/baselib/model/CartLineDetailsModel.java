/*
 * Carries one discount title and amount across a Parcel. The Parcel constructor reads the string
 * and then the float, in the order writeToParcel writes them, so both sides must change together.
 */
package plobalapps.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One discount allocated to a cart line: the discount's title and the amount it takes off the
 * line.
 */
public class CartLineDetailsModel implements Parcelable {

    private String discountTile;
    /**
     * Held as a float; when never set it is 0, and it is still written to the Parcel as 0.
     */
    private float discountedAmount;

    public CartLineDetailsModel() {
    }

    protected CartLineDetailsModel(Parcel in) {
        discountTile = in.readString();
        discountedAmount = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(discountTile);
        dest.writeFloat(discountedAmount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CartLineDetailsModel> CREATOR = new Creator<CartLineDetailsModel>() {
        @Override
        public CartLineDetailsModel createFromParcel(Parcel in) {
            return new CartLineDetailsModel(in);
        }

        @Override
        public CartLineDetailsModel[] newArray(int size) {
            return new CartLineDetailsModel[size];
        }
    };

    public String getDiscountTile() {
        return discountTile;
    }

    public float getDiscountedAmount() {
        return discountedAmount;
    }
}
