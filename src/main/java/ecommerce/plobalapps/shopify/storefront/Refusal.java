package ecommerce.plobalapps.shopify.storefront;

import plobalapps.android.baselib.model.ResponseModel;

/**
 * A shop's refusal as the sign-in screens read it: the Storefront API's error code
 * (UNIDENTIFIED_CUSTOMER, TAKEN, INVALID, INVALID_MULTIPASS_REQUEST ...) and its message.
 */
public class Refusal extends ResponseModel {
    private final String code;
    private final String message;

    public Refusal(String code, String message) {
        this.code = code;
        this.message = message == null ? "" : message;
    }

    public Refusal(StorefrontException e) {
        this(e.code, e.getMessage());
    }

    @Override
    public String getResponseCodeString() {
        return code;
    }

    @Override
    public String getResponse() {
        return message;
    }

    @Override
    public String toString() {
        return message;
    }
}
