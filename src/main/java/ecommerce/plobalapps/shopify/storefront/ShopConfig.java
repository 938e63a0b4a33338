package ecommerce.plobalapps.shopify.storefront;

import android.text.TextUtils;

import com.shopify.buy3.GraphClient;

import ecommerce.plobalapps.shopify.api.config.StoreConfig;

import java.io.IOException;

/**
 * The shop that the customer and checkout operations talk to: its domain and Storefront access
 * token, as the shop's Storefront client (StoreConfig, from the app details) has them.
 */
public final class ShopConfig {
    public static final String STOREFRONT_API_VERSION = GraphClient.API_VERSION;

    private ShopConfig() {
    }

    /** The shop's Storefront client; the app details are read for it when the shop isn't known yet. */
    public static GraphClient client() throws StorefrontException {
        try {
            GraphClient client = StoreConfig.getInstance().client(null);
            if (client == null || TextUtils.isEmpty(client.getShopDomain())) {
                throw new StorefrontException("NOT_CONFIGURED", null, "The shop is not known yet");
            }
            return client;
        } catch (IOException e) {
            throw new StorefrontException(e.getMessage(), e);
        }
    }
}
