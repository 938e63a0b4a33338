package ecommerce.plobalapps.shopify.storefront;

/**
 * A refusal of the shop: a user error of a Storefront mutation (code, field, message), a GraphQL
 * error, or a failed exchange with a backend.
 */
public class StorefrontException extends Exception {
    public final String code;
    public final String field;

    public StorefrontException(String code, String field, String message) {
        super(message);
        this.code = code;
        this.field = field;
    }

    public StorefrontException(String message, Throwable cause) {
        super(message, cause);
        this.code = "NETWORK";
        this.field = null;
    }
}
