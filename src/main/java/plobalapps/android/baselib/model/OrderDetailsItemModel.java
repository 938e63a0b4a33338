/*
 * Carries an order-summary row between Android components as a Parcel. writeToParcel writes the
 * four fields, and CREATOR rebuilds the object through the protected constructor, which reads them
 * back in that same order.
 */
package plobalapps.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of an order summary (sub-total, tax, discount, shipping rate, gift card ...): its id,
 * name, amount and whether the amount adds to the total (true) or is taken off it (false).
 */
public class OrderDetailsItemModel implements Parcelable {

    /**
     * getId has no matching setter here, so inside this class only the Parcel constructor sets id.
     */
    private String id;
    private String name;
    private float amount;
    private boolean isAdd;

    public OrderDetailsItemModel() {
    }

    protected OrderDetailsItemModel(Parcel in) {
        id = in.readString();
        name = in.readString();
        amount = in.readFloat();
        // The flag went out as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        isAdd = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeFloat(amount);
        dest.writeByte((byte) (isAdd ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcelable contract looks up this static field by name to rebuild single objects and
     * arrays of this type.
     */
    public static final Creator<OrderDetailsItemModel> CREATOR = new Creator<OrderDetailsItemModel>() {
        @Override
        public OrderDetailsItemModel createFromParcel(Parcel in) {
            return new OrderDetailsItemModel(in);
        }

        @Override
        public OrderDetailsItemModel[] newArray(int size) {
            return new OrderDetailsItemModel[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public boolean isAdd() {
        return isAdd;
    }

    public void setIsAdd(boolean isAdd) {
        this.isAdd = isAdd;
    }
}
