package plobalapps.android.baselib.utils;

import android.content.Context;
import android.graphics.Typeface;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import plobalapps.android.baselib.helpers.store.StoreDetails;
import plobalapps.android.baselib.model.CategoryModel;

/**
 * The app's static state: the settings that the app details fill ({@link #loadAppDetails}) and
 * the session values that the screens share. Each holder has one main name; the other names
 * that callers use are the same object (listed beside each).
 */
public final class AppConfig {

    private AppConfig() {
    }

    // ---- settings from the app details ----

    /** The app settings. Other names of the same object follow. */
    public static final AppDetails appDetails = new AppDetails();
    public static final AppDetails appModel = appDetails;
    public static final AppDetails config = appDetails;
    public static final AppDetails currentApp = appDetails;
    public static final AppDetails appSettings = appDetails;
    public static final AppDetails settings = appDetails;
    public static final AppDetails appInfo = appDetails;
    public static final AppDetails shopDetails = appDetails;
    public static final AppDetails shopInfo = appDetails;

    /** How product lists show products. Other names of the same object follow. */
    public static final DisplaySettings displayConfig = new DisplaySettings();
    public static final DisplaySettings priceDisplayConfig = displayConfig;
    public static final DisplaySettings productListConfig = displayConfig;
    public static final DisplaySettings productSettings = displayConfig;
    public static final DisplaySettings GridSettings = displayConfig;
    public static final DisplaySettings themeConfig = displayConfig;
    public static final DisplaySettings configModel = displayConfig;

    /** The variant options settings (dependency_json.ecomm.variant_options); productDetailSettings is the same object. */
    public static JSONObject variantOptionsConfig;
    public static JSONObject productDetailSettings;

    /** The shop's currency; currencySettings is the same object. */
    public static final CurrencyInfo currencyInfo = new CurrencyInfo();
    public static final CurrencyInfo currencySettings = currencyInfo;

    /** The LimeSpot integration; Limespot, LimespotConfig and AppConstants.LimeSpot are the same object. */
    public static final LimeSpotSettings LimeSpot = new LimeSpotSettings();
    public static final LimeSpotSettings Limespot = LimeSpot;
    public static final LimeSpotSettings LimespotConfig = LimeSpot;

    /** The Klaviyo integration. */
    public static final Integration Klaviyo = new Integration();

    /** The features of the app by app_feature_id, in the order the app details list them. */
    public static final LinkedHashMap<String, JSONObject> features = new LinkedHashMap<>();
    /** The features that the app opens at start; navigationStack is the same list. */
    public static final ArrayList<AppFeature> splashFeatures = new ArrayList<>();
    public static final ArrayList<AppFeature> navigationStack = splashFeatures;

    /** The checkout flow version the configuration asks for ("version_1" …). */
    public static String checkoutVersion = "";

    public static boolean pullNotificationsEnabled;
    public static boolean showCartBadge;
    public static boolean isBadgeCountEnabled;

    // ---- fonts ----

    /** The font of the app's texts and error messages. Other names of the same object follow. */
    public static final Typeface typeface = Typeface.DEFAULT;
    public static final Typeface errorColor = typeface;
    public static final Typeface errorStyle = typeface;
    public static final Typeface spanStyle = typeface;
    public static final Typeface appFont = typeface;
    public static final Typeface customTypeface = typeface;
    /** The font loaded from the app's assets by the menu screen (null until then). */
    public static Typeface defaultTypeface;

    /** The application context, set by {@link #loadAppDetails} and AppDataHandler.getInstance. */
    public static Context appContext;

    // ---- session state ----

    public static String pendingDeepLink = "";
    public static String lastDynamicLink = "";
    public static String searchRefreshFlag = "no";
    /** The applied discount code. appliedDiscount and discountCode are other names for it (separate fields). */
    public static String appliedCouponCode = "";
    public static String appliedDiscount = "";
    public static String discountCode = "";
    public static boolean couponApplied;
    public static boolean discountPending;
    /** The checkout is for the buy-now item; isFromBuyNow is another name for it (a separate field). */
    public static boolean isBuyNow;
    public static boolean isFromBuyNow;
    public static boolean isOrderPlaced;
    /** Unread notifications; pullNotificationCount and notificationCount are other names (separate fields). */
    public static int unreadNotificationCount;
    public static int pullNotificationCount;
    public static int notificationCount;
    public static int cartCount;
    /** Gift card codes applied to the checkout; appliedGiftCards is the same list. */
    public static final ArrayList<String> giftCardNumbers = new ArrayList<>();
    public static final ArrayList<String> appliedGiftCards = giftCardNumbers;
    /** The drawer categories opened, innermost last. */
    public static final ArrayList<CategoryModel> drawerBackStack = new ArrayList<>();
    /** Data the screens cache for the session; cleared when the store changes. */
    public static final ArrayList<Object> cacheList = new ArrayList<>();

    // ---- switches ----

    public static final class Debug {
        public static boolean enabled;

        private Debug() {
        }
    }

    public static final class Features {
        /** Products come from the shop's Storefront API. */
        public static boolean USE_SHOPIFY_APIS = true;
        /** The wish list is kept on the customer's account (see WishlistSettings). */
        public static boolean wishlistSyncEnabled;
        public static boolean cartEnabled = true;

        private Features() {
        }
    }

    public static final class Flags {
        /** The preference key that asks the next start to reset the app's data. */
        public static final String resetKey = "reset_app_data";
        public static boolean useCurrencyFormat = true;
        public static boolean localizedUrls;

        private Flags() {
        }
    }

    public static final class Localization {
        public static boolean enabled;

        private Localization() {
        }
    }

    /** Same switch as {@link Localization#enabled}, under another name (a separate field). */
    public static final class LanguageConfig {
        public static boolean isMultiLanguageEnabled;

        private LanguageConfig() {
        }
    }

    /**
     * The wish list settings. requiresLogin is the main name; loginRequired is another (a separate
     * field set with it); isAccountWishlist says the list is kept on the customer's account.
     */
    public static class WishlistSettings {
        public static boolean requiresLogin;
        public static boolean loginRequired;
        public static boolean isAccountWishlist;
    }

    /** WishlistSettings under another name: the same static fields. */
    public static class WishListConfig extends WishlistSettings {
    }

    /** WishlistSettings under a third name (its static fields, reached through this instance). */
    public static final WishlistSettings WishlistConfig = new WishlistSettings();

    /** A third-party integration's switch and key. */
    public static class Integration {
        public boolean enabled;
        public String apiKey = "";
    }

    /**
     * Fills the settings from the app-config backend's app details: either the whole reply
     * ({status, error, app}) or its "app" object.
     */
    public static void loadAppDetails(Context context, JSONObject details) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        JSONObject app = details.optJSONObject("app") != null ? details.optJSONObject("app") : details;
        appDetails.update(app);
        restoreChoices(context, app);

        JSONObject ecomm = app.optJSONObject("dependency_json") == null ? null
                : app.optJSONObject("dependency_json").optJSONObject("ecomm");
        if (ecomm == null) {
            ecomm = new JSONObject();
        }
        displayConfig.update(ecomm.optJSONObject("product_display"));
        setVariantOptionsConfig(ecomm.optJSONObject("variant_options"));
        currencyInfo.currency = ecomm.optString("currency_code", currencyInfo.currency);
        currencyInfo.currency_format = ecomm.optString("money_format", currencyInfo.currency_format);
        if (appDetails.getSelectedCurrency() != null && currencyInfo.currency_format.isEmpty()) {
            currencyInfo.currency_format = "{{amount}}";
        }

        features.clear();
        JSONArray list = app.optJSONArray("features");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject feature = list.optJSONObject(i);
            if (feature != null) {
                features.put(feature.optString("app_feature_id", feature.optString("feature_id")), feature);
            }
        }
        splashFeatures.clear();
        JSONObject start = features.get(appDetails.getStart_feature());
        if (start != null) {
            splashFeatures.add(new AppFeature(start));
        }

        JSONObject settingsJson = app.optJSONObject("settings");
        if (settingsJson == null) {
            settingsJson = new JSONObject();
        }
        setWishlistRequiresLogin(settingsJson.optBoolean("wishlist_requires_login", WishlistSettings.requiresLogin));
        WishlistSettings.isAccountWishlist = settingsJson.optBoolean("wishlist_on_account", WishlistSettings.isAccountWishlist);
        Features.wishlistSyncEnabled = WishlistSettings.isAccountWishlist;
        StoreDetails.serverWishlist = WishlistSettings.isAccountWishlist;
        pullNotificationsEnabled = settingsJson.optBoolean("pull_notifications_enabled", pullNotificationsEnabled);
        isBadgeCountEnabled = pullNotificationsEnabled;
        showCartBadge = settingsJson.optBoolean("show_cart_badge", showCartBadge);
        checkoutVersion = settingsJson.optString("checkout_version", checkoutVersion);
        AppConstants.checkoutVersion = checkoutVersion;
        ErrorTags.checkoutVersion = checkoutVersion;

        JSONArray languages = app.optJSONArray("languages");
        Localization.enabled = languages != null && languages.length() > 1;
        LanguageConfig.isMultiLanguageEnabled = Localization.enabled;

        LimeSpot.enabled = false;
        Klaviyo.enabled = false;
        JSONArray integrations = app.optJSONArray("integrations");
        for (int i = 0; integrations != null && i < integrations.length(); i++) {
            JSONObject integration = integrations.optJSONObject(i);
            if (integration == null) {
                continue;
            }
            String type = integration.optString("type");
            if ("limespot".equalsIgnoreCase(type)) {
                LimeSpot.enabled = true;
            } else if ("klaviyo".equalsIgnoreCase(type)) {
                Klaviyo.enabled = true;
                Klaviyo.apiKey = integration.optString("extra_details");
            }
        }
    }

    /**
     * The currency and the language chosen on the more page (the preferences tag_selected_currency
     * and multi_language, each the model's JSON), while the app details still offer them.
     */
    private static void restoreChoices(Context context, JSONObject app) {
        if (context == null) {
            return;
        }
        android.content.SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        int currencyKey = context.getResources().getIdentifier("tag_selected_currency", "string", context.getPackageName());
        JSONObject currency = offered(app.optJSONArray("currencies"), "currency_code",
                currencyKey == 0 ? "" : prefs.getString(context.getString(currencyKey), ""));
        if (currency != null) {
            appDetails.setSelectedCurrency(new com.google.gson.Gson().fromJson(currency.toString(), plobalapps.android.baselib.model.CurrencyModel.class));
        }
        JSONObject language = offered(app.optJSONArray("languages"), "country_code", prefs.getString("multi_language", ""));
        if (language != null) {
            appDetails.setSelectedLanguage(new com.google.gson.Gson().fromJson(language.toString(), plobalapps.android.baselib.model.LanguageModel.class));
        }
    }

    /** The entry of the list whose key is the one of the saved model's JSON, or null. */
    private static JSONObject offered(JSONArray list, String key, String saved) {
        try {
            String value = saved.isEmpty() ? "" : new JSONObject(saved).optString(key);
            for (int i = 0; list != null && !value.isEmpty() && i < list.length(); i++) {
                if (list.optJSONObject(i) != null && value.equalsIgnoreCase(list.optJSONObject(i).optString(key))) {
                    return list.optJSONObject(i);
                }
            }
        } catch (org.json.JSONException ignored) {
        }
        return null;
    }

    /** The JSON of a feature by its app_feature_id (or feature_id), or null. */
    public static JSONObject getFeature(String id) {
        if (id == null) {
            return null;
        }
        JSONObject feature = features.get(id);
        if (feature == null) {
            for (JSONObject candidate : features.values()) {
                if (id.equals(candidate.optString("feature_id"))) {
                    return candidate;
                }
            }
        }
        return feature;
    }

    /** Sets the variant options settings under both of their names. */
    public static void setVariantOptionsConfig(JSONObject options) {
        variantOptionsConfig = options;
        productDetailSettings = options;
    }

    /** Sets whether the wish list needs a login, under both of its names. */
    public static void setWishlistRequiresLogin(boolean required) {
        WishlistSettings.requiresLogin = required;
        WishlistSettings.loginRequired = required;
    }

    /** Sets the applied discount code under its three names. */
    public static void setAppliedCouponCode(String code) {
        appliedCouponCode = code == null ? "" : code;
        appliedDiscount = appliedCouponCode;
        discountCode = appliedCouponCode;
        couponApplied = !appliedCouponCode.isEmpty();
    }

    /** Sets the unread notification count under its three names. */
    public static void setUnreadNotificationCount(int count) {
        unreadNotificationCount = count;
        pullNotificationCount = count;
        notificationCount = count;
    }

    /** Sets the buy-now mode under both of its names. */
    public static void setBuyNow(boolean buyNow) {
        isBuyNow = buyNow;
        isFromBuyNow = buyNow;
    }
}
