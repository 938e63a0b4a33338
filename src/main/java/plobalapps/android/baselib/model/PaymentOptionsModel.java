/*
 * Passes a payment option between Android components as a Parcel. writeToParcel writes id then
 * name, and the protected constructor, reached through CREATOR, reads them back in that order.
 */
package plobalapps.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A way to pay at checkout ("credit_card", "other" for the web checkout, ...). */
public class PaymentOptionsModel implements Parcelable {

    private String id;
    private String name;

    public PaymentOptionsModel() {
    }

    protected PaymentOptionsModel(Parcel in) {
        // The reads must match the write order in writeToParcel; swapping them would give id the
        // name's value and name the id's value.
        id = in.readString();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        // Zero because nothing special, such as a file descriptor, is written.
        return 0;
    }

    public static final Creator<PaymentOptionsModel> CREATOR = new Creator<PaymentOptionsModel>() {
        @Override
        public PaymentOptionsModel createFromParcel(Parcel in) {
            return new PaymentOptionsModel(in);
        }

        @Override
        public PaymentOptionsModel[] newArray(int size) {
            return new PaymentOptionsModel[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
