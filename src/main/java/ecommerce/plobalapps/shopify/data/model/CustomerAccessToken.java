package ecommerce.plobalapps.shopify.data.model;

/**
 * The Storefront API's customer access token: the signed-in customer's key to its data.
 */
public class CustomerAccessToken {
    public String accessToken;
    public String expiresAt;

    public CustomerAccessToken() {
    }

    public CustomerAccessToken(String accessToken, String expiresAt) {
        this.accessToken = accessToken;
        this.expiresAt = expiresAt;
    }
}
