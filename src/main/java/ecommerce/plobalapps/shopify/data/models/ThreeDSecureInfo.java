/*
 * Carries a card payment that the buyer must confirm (the page to open, plus the checkout and
 * payment ids) between Android components as a Parcelable. CREATOR rebuilds it from a Parcel
 * through the protected constructor.
 */
package ecommerce.plobalapps.shopify.data.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A card payment that the card's issuer wants the buyer to confirm: the page to open, and the
 * checkout and payment it belongs to.
 */
public class ThreeDSecureInfo implements Parcelable {
    public String webviewUrl;
    public String checkoutId;
    public String paymentId;

    public ThreeDSecureInfo(String webviewUrl, String checkoutId, String paymentId) {
        this.webviewUrl = webviewUrl;
        this.checkoutId = checkoutId;
        this.paymentId = paymentId;
    }

    /**
     * Reads the three strings in the order writeToParcel writes them. Changing one order without
     * the other would swap the fields silently.
     */
    protected ThreeDSecureInfo(Parcel in) {
        webviewUrl = in.readString();
        checkoutId = in.readString();
        paymentId = in.readString();
    }

    public static final Creator<ThreeDSecureInfo> CREATOR = new Creator<ThreeDSecureInfo>() {
        @Override
        public ThreeDSecureInfo createFromParcel(Parcel in) {
            return new ThreeDSecureInfo(in);
        }

        @Override
        public ThreeDSecureInfo[] newArray(int size) {
            return new ThreeDSecureInfo[size];
        }
    };

    /**
     * Returns 0 because the object holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(webviewUrl);
        dest.writeString(checkoutId);
        dest.writeString(paymentId);
    }
}
