/*
 * Describes one shop currency and moves it between components either as a Parcelable or, through
 * toString, as Gson JSON text. The Parcel constructor reads five strings, the position and the
 * rate in the order writeToParcel writes them, so a field change must touch both. Every field has
 * a setter, so other code can build a currency field by field before parcelling it or turning it
 * into JSON.
 */
package plobalapps.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A currency that the shop offers: its name, code, price format and decimals. */
public class CurrencyModel implements Parcelable {

    private String name;
    private String currency_code;
    private String currency_format;
    /**
     * The number of decimals is kept as text, not an int, so it is stored exactly as given and any
     * parsing is left to callers.
     */
    private String decimal;
    private String countryCode;
    private int position;
    /**
     * Defaults to 0 when never set; it is parcelled as a float, so the value comes back unchanged.
     */
    private float rate;

    public CurrencyModel() {
    }

    protected CurrencyModel(Parcel in) {
        name = in.readString();
        currency_code = in.readString();
        currency_format = in.readString();
        decimal = in.readString();
        countryCode = in.readString();
        position = in.readInt();
        rate = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(currency_code);
        dest.writeString(currency_format);
        dest.writeString(decimal);
        dest.writeString(countryCode);
        dest.writeInt(position);
        dest.writeFloat(rate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CurrencyModel> CREATOR = new Creator<CurrencyModel>() {
        @Override
        public CurrencyModel createFromParcel(Parcel in) {
            return new CurrencyModel(in);
        }

        @Override
        public CurrencyModel[] newArray(int size) {
            return new CurrencyModel[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCurrency_code() {
        return currency_code;
    }

    public void setCurrency_code(String currency_code) {
        this.currency_code = currency_code;
    }

    public void setCurrency_format(String currency_format) {
        this.currency_format = currency_format;
    }

    public void setDecimal(String decimal) {
        this.decimal = decimal;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /** Units of this currency per unit of the shop's currency; 0 when unknown. */
    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    /** The money format of prices in this currency, e.g. "€{{amount}}". */
    public String getCurrency_format() {
        return currency_format;
    }

    /** The currency as JSON (its fields), the form in which the preferences keep it. */
    @Override
    public String toString() {
        // A new Gson instance is built on each call. By default Gson skips null fields, so a
        // currency without a format yields JSON that has no key for it.
        return new com.google.gson.Gson().toJson(this);
    }
}
