/*
 * Fetches the shop's payment settings once through StorefrontClient and keeps them in a static
 * field shared by all callers, guarded by the class lock. Callers always get a fresh copy from
 * cached, so changing what they receive never alters the kept settings.
 */
package ecommerce.plobalapps.shopify.storefront;

import ecommerce.plobalapps.shopify.data.models.Checkout;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The shop's payment settings (shop.paymentSettings): where cards are vaulted and which brands are
 * accepted. Read once and kept.
 */
public final class PaymentSettings {
    private static Checkout.PaymentInfo info;

    private PaymentSettings() {
    }

    public static synchronized Checkout.PaymentInfo cached() {
        // With nothing loaded, the copy is an empty PaymentInfo.
        Checkout.PaymentInfo copy = new Checkout.PaymentInfo();
        if (info != null) {
            copy.paymentMethods.addAll(info.paymentMethods);
            copy.acceptedCardBrands.addAll(info.acceptedCardBrands);
            copy.cardVaultUrl = info.cardVaultUrl;
            copy.currencyCode = info.currencyCode;
        }
        return copy;
    }

    /** Reads the settings from the shop unless they are known. Blocking. */
    public static Checkout.PaymentInfo load() throws StorefrontException {
        synchronized (PaymentSettings.class) {
            if (info != null) {
                return cached();
            }
        }
        // The query runs outside the lock. Two first calls at once may both query, and the result
        // of whichever finishes last is kept.
        JSONObject settings = Json.obj(Json.obj(StorefrontClient.query(StorefrontQueries.PAYMENT_SETTINGS, null), "shop"),
                "paymentSettings");
        Checkout.PaymentInfo loaded = new Checkout.PaymentInfo();
        // A missing shop or paymentSettings still stores an empty PaymentInfo, so the shop is not
        // asked again until reset.
        if (settings != null) {
            loaded.cardVaultUrl = Json.str(settings, "cardVaultUrl");
            loaded.currencyCode = Json.str(settings, "currencyCode");
            JSONArray brands = settings.optJSONArray("acceptedCardBrands");
            for (int i = 0; brands != null && i < brands.length(); i++) {
                loaded.acceptedCardBrands.add(brands.optString(i));
            }
            // credit_card is offered only when a vault URL and at least one brand came back.
            if (loaded.cardVaultUrl != null && !loaded.acceptedCardBrands.isEmpty()) {
                loaded.paymentMethods.add("credit_card");
            }
        }
        synchronized (PaymentSettings.class) {
            info = loaded;
            return cached();
        }
    }

    /** Forgets the settings (another shop). */
    public static synchronized void reset() {
        info = null;
    }
}
