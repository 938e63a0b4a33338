package ecommerce.plobalapps.shopify.api.model;

import ecommerce.plobalapps.shopify.data.models.ThreeDSecureInfo;

/**
 * Why the shop refused a checkout step: the Storefront API's checkout user error (code, field,
 * message), or a card payment that waits for the buyer's confirmation (threeDSecureInfo).
 */
public class CheckoutError {
    public String code;
    public String field;
    public String message;
    public ThreeDSecureInfo threeDSecureInfo;

    public CheckoutError(String code, String field, String message) {
        this.code = code;
        this.field = field;
        this.message = message;
    }

    public boolean needsConfirmation() {
        return threeDSecureInfo != null;
    }

    @Override
    public String toString() {
        return message == null ? String.valueOf(code) : message;
    }
}
