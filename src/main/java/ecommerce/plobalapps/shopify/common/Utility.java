package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.api.config.StoreConfig;
import ecommerce.plobalapps.shopify.data.model.CustomerModel;
import ecommerce.plobalapps.shopify.storefront.ShopSession;
import plobalapps.android.baselib.model.Variant;

/**
 * The shop settings and customer facts that the screens ask about: sign-in state, the customer's
 * details, the shop's address, the customer-account and out-of-stock settings of the app details.
 */
public class Utility {
    static final String PREFERENCES = "brivadex_shop_settings";
    private static Utility instance;
    private final Context context;

    private Utility(Context context) {
        this.context = context;
    }

    public static synchronized Utility getInstance(Context context) {
        AppBackend.init(context);
        if (instance == null || instance.context != AppBackend.context()) {
            instance = new Utility(AppBackend.context());
        }
        return instance;
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Keeps the settings of the app details that the screens ask for (customer_account, the shop's
     * address, dependency_json.ecomm's show_out_of_stock_products_*) and sets the shop.
     */
    public void saveAppDetails(JSONObject app) {
        SharedPreferences.Editor editor = preferences().edit();
        editor.putString("customer_account", app.optString("customer_account", ""));
        JSONObject dependency = app.optJSONObject("dependency_json");
        JSONObject ecomm = dependency == null ? null : dependency.optJSONObject("ecomm");
        if (ecomm != null) {
            editor.putString("shop_url", ecomm.optString("shop_url", ecomm.optString("myshopify_domain")));
            for (java.util.Iterator<String> keys = ecomm.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (key.startsWith("show_out_of_stock_products")) {
                    editor.putBoolean(key, ecomm.optBoolean(key, true));
                }
            }
            StoreConfig.getInstance().setShop(ecomm);
        }
        editor.apply();
    }

    /** Whether a customer is signed in (the session that SDKUtility keeps). */
    public boolean IsUserLoggedIn() {
        ShopSession session = ShopSession.current();
        return (session != null ? session : ShopSession.get(context)).isSignedIn();
    }

    /** The app's customer-account setting: "optional", "required" or "disabled" ("" unknown). */
    public String getCustomerAccountSettings() {
        return preferences().getString("customer_account", "");
    }

    /** A detail of the signed-in customer: ID, EMAIL, FIRSTNAME, LASTNAME or PHONE ("" if none). */
    public String getKeyValuePair(String key) {
        CustomerModel customer = SDKUtility.getCustomer();
        if (customer == null || key == null) {
            return "";
        }
        String value;
        switch (key.toUpperCase()) {
            case "ID":
                value = customer.id;
                break;
            case "EMAIL":
                value = customer.email;
                break;
            case "FIRSTNAME":
                value = customer.firstName;
                break;
            case "LASTNAME":
                value = customer.lastName;
                break;
            case "PHONE":
                value = customer.phone;
                break;
            default:
                value = null;
        }
        return value == null ? "" : value;
    }

    /** The shop's host name (such as shop.brivadex.example). */
    public String getShop_url() {
        String url = preferences().getString("shop_url", "");
        return TextUtils.isEmpty(url) && StoreConfig.getInstance().getShopUrl() != null ? StoreConfig.getInstance().getShopUrl() : url;
    }

    /** Whether out-of-stock products show on a screen (the key names it; shown when unset). */
    public boolean showOutOfStockProducts(Object key) {
        return preferences().getBoolean(String.valueOf(key), true);
    }

    /** An amount ("49.5") in the shop's currency ("$49.50"); the text as given when it is no number. */
    public String formatPrice(String amount) {
        try {
            return new ecommerce.plobalapps.shopify.core.ShopifyHelper(context).formatPrice(Double.parseDouble(amount));
        } catch (NumberFormatException | NullPointerException e) {
            return amount;
        }
    }

    /** The variant of a list with this id, or null. */
    public Variant getVariantByVariantId(String variantId, ArrayList<Variant> variants) {
        if (variants == null || variantId == null) {
            return null;
        }
        for (Variant variant : variants) {
            if (variantId.equals(variant.getVariants_Id())) {
                return variant;
            }
        }
        return null;
    }

    /** Forgets the shop data of this device: session, paging and settings. */
    public void clearEcomData() {
        SDKUtility.getInstance(context).clearSDK();
        preferences().edit().clear().apply();
    }
}
