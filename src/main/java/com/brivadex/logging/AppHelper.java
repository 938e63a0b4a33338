package com.brivadex.logging;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import plobalapps.android.baselib.model.PaymentOptionsModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.Variant;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppDataHandler;

/**
 * The app's helper object. It reads the app details that the app-config backend sent (cached in the
 * app's preferences under R.string.review_client_details, as the start screens store them):
 * features and tabs, theme colours, shop host, price display; it formats prices and discounts,
 * and records analytics events (kept in the breadcrumb log and in the list of recent events).
 * The screens hold this one object under several field names (baseHelper, analyticsTracker,
 * cartAnalytics, priceUtil, appHelper, configHelper ...).
 */
public class AppHelper {

    /** How many recent analytics events stay in memory. */
    public static final int MAX_EVENTS = 100;
    static final String PREF_DEVICE_ID = "device_id";
    static final String PREF_PUSH_TOKEN = "push_token";
    static final String PREF_NOTIFICATIONS = "push_notifications_enabled";
    static final String PREF_SESSION_COUNT = "session_count";
    static final String PREF_USER_IDENTITY = "analytics_user_identity";
    static final String PREF_PHONE_VERIFIED = "phone_number_verified";
    static final String PREF_PAYMENT_OPTION = "payment_option_";

    private static AppHelper instance;

    private final Context context;
    private final ArrayList<String> events = new ArrayList<>();
    private String cachedDetails;
    private JSONObject cachedApp;
    private String currentScreen = "";

    /** The helper of the running application (a new application, as in tests, gets a new helper). */
    public static synchronized AppHelper getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new AppHelper(app);
        }
        return instance;
    }

    AppHelper(Context context) {
        this.context = context;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    // ---- the app details ----

    /** The "app" object of the cached app details (empty before the first reply). */
    public synchronized JSONObject getApp() {
        int key = context.getResources().getIdentifier("review_client_details", "string", context.getPackageName());
        String details = key == 0 ? "" : prefs().getString(context.getString(key), "");
        if (details == null) {
            details = "";
        }
        if (!details.equals(cachedDetails)) {
            cachedDetails = details;
            cachedApp = new JSONObject();
            if (!details.isEmpty()) {
                try {
                    JSONObject reply = new JSONObject(details);
                    JSONObject app = reply.optJSONObject("app");
                    cachedApp = app != null ? app : reply;
                } catch (JSONException e) {
                    AnalyticsLogger.log("AppHelper-app-details-unreadable");
                }
            }
        }
        return cachedApp;
    }

    private JSONObject theme() {
        JSONObject theme = getApp().optJSONObject("theme_json");
        return theme != null ? theme : new JSONObject();
    }

    private JSONObject ecomm() {
        JSONObject dependency = getApp().optJSONObject("dependency_json");
        JSONObject ecomm = dependency != null ? dependency.optJSONObject("ecomm") : null;
        return ecomm != null ? ecomm : new JSONObject();
    }

    private JSONObject settings() {
        JSONObject settings = getApp().optJSONObject("settings");
        return settings != null ? settings : new JSONObject();
    }

    /** The app's features (one object per feature). */
    public JSONArray getFeatures() {
        JSONArray features = getApp().optJSONArray("features");
        return features != null ? features : new JSONArray();
    }

    /** The feature whose app_feature_id, or else whose feature_id (its type), is `id`; null if none. */
    public JSONObject findFeature(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        JSONArray features = getFeatures();
        for (int i = 0; i < features.length(); i++) {
            JSONObject feature = features.optJSONObject(i);
            if (feature != null && id.equals(feature.optString("app_feature_id"))) {
                return feature;
            }
        }
        for (int i = 0; i < features.length(); i++) {
            JSONObject feature = features.optJSONObject(i);
            if (feature != null && id.equals(feature.optString("feature_id"))) {
                return feature;
            }
        }
        return null;
    }

    public JSONObject getFeatureById(String appFeatureId) {
        return findFeature(appFeatureId);
    }

    public JSONObject getFeatureObject(String appFeatureId) {
        return findFeature(appFeatureId);
    }

    public JSONObject getFeatureByKey(String featureId) {
        return findFeature(featureId);
    }

    public JSONObject getFeatureByFeatureId(String featureId) {
        return findFeature(featureId);
    }


    public JSONObject getFeatureConfig(String id) {
        return findFeature(id);
    }

    public JSONObject getLayoutConfig(String id) {
        return findFeature(id);
    }

    public JSONObject getPageConfig(String id) {
        return findFeature(id);
    }

    /** The feature as JSON text ("" if none), as screens pass it in an intent's feature_json. */
    public String getFeatureJson(String id) {
        JSONObject feature = findFeature(id);
        return feature != null ? feature.toString() : "";
    }

    public String getFeatureLink(String id) {
        return getFeatureJson(id);
    }

    public String getFeatureData(String id) {
        return getFeatureJson(id);
    }

    public String getFeatureDetails(String id) {
        return getFeatureJson(id);
    }

    /** The name of the feature ("" if none). */
    public String getFeatureName(String id) {
        JSONObject feature = findFeature(id);
        return feature != null ? feature.optString("feature_name") : "";
    }

    /** Whether the feature exists and is enabled. */
    public boolean isFeatureEnabled(String id) {
        JSONObject feature = findFeature(id);
        return feature != null && feature.optBoolean("enabled", true);
    }

    public boolean hasFeature(String id) {
        return isFeatureEnabled(id);
    }

    /** The tab features, in the order of the app's menu_tabs. */
    public JSONArray getMenuTabs() {
        JSONArray tabs = new JSONArray();
        JSONArray ids = getApp().optJSONArray("menu_tabs");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                JSONObject feature = findFeature(ids.optString(i));
                if (feature != null && feature.optBoolean("enabled", true)) {
                    tabs.put(feature);
                }
            }
        }
        return tabs;
    }

    public JSONArray getMenuItems() {
        return getMenuTabs();
    }

    /** Whether the feature is one of the tabs. */
    public boolean isTabFeature(String appFeatureId) {
        JSONArray tabs = getMenuTabs();
        for (int i = 0; i < tabs.length(); i++) {
            JSONObject tab = tabs.optJSONObject(i);
            if (tab != null && (tab.optString("app_feature_id").equals(appFeatureId)
                    || tab.optString("feature_id").equals(appFeatureId))) {
                return true;
            }
        }
        return false;
    }

    /** Whether the feature exists but is not a tab, so it opens in a container screen. */
    public boolean isContainerFeature(String appFeatureId) {
        return findFeature(appFeatureId) != null && !isTabFeature(appFeatureId);
    }

    public boolean isAppFeature(String appFeatureId) {
        return isContainerFeature(appFeatureId);
    }

    /** The icon URL of a feature object ("" if none). */
    public String getIconUrl(JSONObject feature) {
        if (feature == null) {
            return "";
        }
        JSONObject icon = feature.optJSONObject("icon");
        if (icon != null) {
            return icon.optString("url");
        }
        return feature.optString("icon_url");
    }

    /** The shop's own web login page, when the app's settings name one ("" otherwise). */
    public String getCustomLoginUrl() {
        return settings().optString("custom_login_url");
    }

    public boolean isPolicyHidden(String handle) {
        JSONArray hidden = settings().optJSONArray("hidden_policies");
        if (hidden != null) {
            for (int i = 0; i < hidden.length(); i++) {
                if (hidden.optString(i).equalsIgnoreCase(handle)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isMetafieldsEnabled() {
        return settings().optBoolean("metafields_enabled", false);
    }

    public boolean isPriceEnabled() {
        JSONObject display = ecomm().optJSONObject("product_display");
        JSONObject price = display != null ? display.optJSONObject("price") : null;
        return price == null || price.optBoolean("show", true);
    }

    /** The language marked default ("" if the app names none). */
    public String getDefaultLanguageCode() {
        JSONArray languages = getApp().optJSONArray("languages");
        if (languages == null || languages.length() == 0) {
            return "";
        }
        for (int i = 0; i < languages.length(); i++) {
            JSONObject language = languages.optJSONObject(i);
            if (language != null && "default".equals(language.optString("source_type"))) {
                return language.optString("language_namespace", language.optString("country_code"));
            }
        }
        JSONObject first = languages.optJSONObject(0);
        return first != null ? first.optString("language_namespace") : "";
    }

    public boolean isMultiLanguageEnabled() {
        JSONArray languages = getApp().optJSONArray("languages");
        return languages != null && languages.length() > 1;
    }

    /** The label in the current language when the app details translate it, else the label. */
    public String localize(String label) {
        JSONObject translations = getApp().optJSONObject("translations");
        if (translations == null || label == null) {
            return label;
        }
        JSONObject language = translations.optJSONObject(Locale.getDefault().getLanguage());
        return language != null ? language.optString(label, label) : label;
    }

    // ---- the shop's web addresses ----

    /** Whether the host (or the host of a URL) is the shop's own web host. */
    public boolean isShopHost(Context context, String hostOrUrl) {
        if (TextUtils.isEmpty(hostOrUrl)) {
            return false;
        }
        String host = hostOrUrl.contains("://") ? Uri.parse(hostOrUrl).getHost() : hostOrUrl;
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        if (host.startsWith("www.")) {
            host = host.substring(4);
        }
        return host.equals(ecomm().optString("shop_url").toLowerCase(Locale.ROOT))
                || host.equals(ecomm().optString("myshopify_domain").toLowerCase(Locale.ROOT));
    }

    /** The path segment that follows `segment` in the URL's path ("" if none). */
    public String getPathValue(String url, String segment) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        List<String> segments = Uri.parse(url).getPathSegments();
        for (int i = 0; i < segments.size() - 1; i++) {
            if (segments.get(i).equalsIgnoreCase(segment)) {
                return segments.get(i + 1);
            }
        }
        return "";
    }

    /** The URL's query parameter ("" if none). */
    public String getQueryValue(String url, String key) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String value = Uri.parse(url).getQueryParameter(key);
        return value != null ? value : "";
    }

    /** A page URL made absolute on the shop's host (https when no scheme is given). */
    public String prepareWebUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        if (url.startsWith("//")) {
            return "https:" + url;
        }
        if (url.startsWith("/")) {
            return "https://" + ecomm().optString("shop_url") + url;
        }
        if (!url.contains("://")) {
            return "https://" + url;
        }
        return url;
    }

    /** The app's address on the app-config backend, ending with "/". */
    public String getBaseUrl(Context context) {
        String appId = getApp().optString("app_id");
        if (TextUtils.isEmpty(appId)) {
            int res = context.getResources().getIdentifier("app_id", "string", context.getPackageName());
            appId = res == 0 ? "" : context.getString(res);
        }
        return "https://appconfig.example/api/v1/apps/" + appId + "/";
    }

    // ---- theme and screen ----

    private int color(String key, int fallback) {
        String value = theme().optString(key);
        if (!TextUtils.isEmpty(value)) {
            try {
                return Color.parseColor(value);
            } catch (IllegalArgumentException e) {
                AnalyticsLogger.log("AppHelper-bad-color-" + key);
            }
        }
        return fallback;
    }

    public int getThemeColor() {
        return color("primary_color", Color.BLACK);
    }

    public int getToolbarColor() {
        return color("toolbar_color", getThemeColor());
    }

    public int getHeaderColor() {
        return getToolbarColor();
    }

    public int getTextColor() {
        return color("text_color", Color.WHITE);
    }

    public int getIconColor() {
        return color("icon_color", getThemeColor());
    }

    public int getTabBackgroundColor() {
        return color("tab_bg_color", Color.WHITE);
    }

    public int getAccentColor() {
        return color("secondary_color", getThemeColor());
    }

    /** The badge colour of a feature's count (the feature's own, else the theme's). */
    public int getBadgeColor(String featureId) {
        JSONObject feature = findFeature(featureId);
        String own = feature != null ? feature.optString("badge_color") : "";
        if (!TextUtils.isEmpty(own)) {
            try {
                return Color.parseColor(own);
            } catch (IllegalArgumentException ignored) {
                // fall back to the theme's
            }
        }
        return color("badge_color", Color.RED);
    }

    public int getBadgeTextColor(String featureId) {
        return color("badge_text_color", Color.WHITE);
    }

    public int getScreenWidth() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public int getDisplayWidth() {
        return getScreenWidth();
    }

    public boolean isTablet() {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    // ---- prices and product labels ----

    /**
     * The amount with two decimals in the shop's money format (e.g. "${{amount}}" gives "$12.50"),
     * or in the currency chosen on the more page (its rate and format) when that is another.
     */
    public String formatPrice(String amount, String key) {
        double value;
        try {
            value = Double.parseDouble(amount) * AppConfig.appDetails.getSelectedRate().doubleValue();
        } catch (Exception e) {
            return amount == null ? "" : amount;
        }
        String format = TextUtils.isEmpty(AppConfig.appDetails.getSelectedMoneyFormat())
                ? ecomm().optString("money_format") : AppConfig.appDetails.getSelectedMoneyFormat();
        if (TextUtils.isEmpty(format)) {
            format = "{{amount}}";
        }
        String text = format
                .replace("{{amount_no_decimals}}", String.format(Locale.US, "%,.0f", value))
                .replace("{{amount}}", String.format(Locale.US, "%,.2f", value));
        return Html.fromHtml(text).toString();
    }

    public String formatPrice(String amount) {
        return formatPrice(amount, "price");
    }

    public String formatDisplayPrice(String amount, String key) {
        return formatPrice(amount, key);
    }

    public String formatOriginalPrice(String amount) {
        return formatPrice(amount, "product.compare_at_price");
    }

    /** A discount percentage rounded to a whole number, e.g. "12.6" gives "13". */
    public String formatPercentage(String percent) {
        try {
            return String.valueOf(Math.round(Double.parseDouble(percent)));
        } catch (Exception e) {
            return percent == null ? "" : percent;
        }
    }

    public String formatDiscount(String percent) {
        return formatPercentage(percent);
    }

    public String formatDiscountPercent(String percent) {
        return formatPercentage(percent);
    }

    /** Shows the product's title (HTML entities decoded) in the view. */
    public void applyTitleStyle(ProductModel product, TextView titleView) {
        if (product != null && titleView != null && product.getTitle() != null) {
            titleView.setText(Html.fromHtml(product.getTitle()).toString());
        }
    }

    public void applyProductTitle(ProductModel product, TextView titleView) {
        applyTitleStyle(product, titleView);
    }

    public void styleProductTitle(ProductModel product, TextView titleView) {
        applyTitleStyle(product, titleView);
    }

    /**
     * Shows the product's title, and the variant's title in the second view (hidden when there is no
     * variant or it is the single "Default Title" variant).
     */
    public void bindProductLabel(ProductModel product, TextView titleView, Variant variant, TextView variantView) {
        applyTitleStyle(product, titleView);
        if (variantView != null) {
            String title = variant != null ? variant.getTitle() : null;
            if (TextUtils.isEmpty(title) || "Default Title".equalsIgnoreCase(title)) {
                variantView.setVisibility(View.GONE);
            } else {
                variantView.setVisibility(View.VISIBLE);
                variantView.setText(title);
            }
        }
    }

    public void bindVariantDetails(ProductModel product, TextView titleView, Variant variant, TextView variantView) {
        bindProductLabel(product, titleView, variant, variantView);
    }

    public void applyProductLabels(ProductModel product, TextView titleView, Variant variant, TextView variantView) {
        bindProductLabel(product, titleView, variant, variantView);
    }

    // ---- the device, user and cart ----

    public static boolean isValidEmailAddress(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public boolean isValidEmail(String email) {
        return isValidEmailAddress(email);
    }

    /** This installation's id (made once and kept in the preferences). */
    public String getDeviceId() {
        String id = prefs().getString(PREF_DEVICE_ID, "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            prefs().edit().putString(PREF_DEVICE_ID, id).apply();
        }
        return id;
    }

    /** The push token this device registered ("" before one is known). */
    public String getPushToken() {
        return prefs().getString(PREF_PUSH_TOKEN, "");
    }

    public void setPushToken(String token) {
        prefs().edit().putString(PREF_PUSH_TOKEN, token).apply();
    }

    /** With write the user's push-notification choice is stored; returns the choice (on by default). */
    public boolean notificationsEnabled(boolean write, boolean value) {
        if (write) {
            prefs().edit().putBoolean(PREF_NOTIFICATIONS, value).apply();
        }
        return prefs().getBoolean(PREF_NOTIFICATIONS, true);
    }

    /** The customer object of a social-login check reply, or null when the shop has no such customer. */
    public JSONObject parseCustomer(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject reply = new JSONObject(json);
            JSONObject customer = reply.optJSONObject("customer");
            if (customer == null && reply.optJSONObject("data") != null) {
                customer = reply.optJSONObject("data").optJSONObject("customer");
            }
            return customer;
        } catch (JSONException e) {
            return null;
        }
    }

    /** The card number with all but its last four digits hidden ("**** **** **** 4242"). */
    public String maskCardNumber(String number) {
        String digits = number == null ? "" : number.replaceAll("[^0-9]", "");
        if (digits.length() <= 4) {
            return digits;
        }
        return "**** **** **** " + digits.substring(digits.length() - 4);
    }

    /** Whether the customer's phone number was verified in the app (the verification screen records it). */
    public boolean isPhoneNumberVerified() {
        return prefs().getBoolean(PREF_PHONE_VERIFIED, false);
    }

    public void setPhoneNumberVerified(boolean verified) {
        prefs().edit().putBoolean(PREF_PHONE_VERIFIED, verified).apply();
    }

    /** The customer logged in or out: "user_update_broadcast" goes to the app's receivers, global and local. */
    public void notifyUserUpdated(Context context) {
        Intent intent = new Intent("user_update_broadcast");
        context.sendBroadcast(new Intent(intent).setPackage(context.getPackageName()));
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /** Whether the shop's prices include tax (the e-commerce setting taxes_included). */
    public boolean isTaxIncluded() {
        return ecomm().optBoolean("taxes_included", false);
    }

    /** Whether checkout tracking is on (the app setting tracking_enabled, on by default). */
    public boolean isTrackingEnabled() {
        return settings().optBoolean("tracking_enabled", true);
    }

    /** Checkout began with the payment option. */
    public void trackCheckout(String checkoutId, PaymentOptionsModel option) {
        recordEvent("checkout_payment_selected", checkoutId + " " + (option == null ? "" : option.getName()));
    }

    /** The payment details were entered for the checkout (its token). */
    public void trackPaymentInfo(String checkoutToken, PaymentOptionsModel option) {
        recordEvent("add_payment_info", checkoutToken + " " + (option == null ? "" : option.getName()));
    }

    /** A shipping rate was chosen for an order of that amount. */
    public void sendSelectedShippingAnalytics(Context context, Object shippingRate, float amount) {
        recordEvent("shipping_selected", shippingRate + " " + amount);
    }

    /** The "please wait" dialog (ViewHelper.createProgressDialog). */
    public android.app.AlertDialog createDialog(Context context, String message, android.view.LayoutInflater inflater) {
        return com.brivadex.logging.views.ViewHelper.createProgressDialog(context, message, inflater);
    }

    /** Remembers the payment option chosen for a checkout. */
    public void savePaymentOption(String checkoutId, PaymentOptionsModel option) {
        prefs().edit().putString(PREF_PAYMENT_OPTION + checkoutId, option == null ? "" : option.getName()).apply();
        recordEvent("payment_option", option == null ? null : option.getName());
    }

    /** The name of the payment option chosen for the checkout ("" if none). */
    public String getSavedPaymentOption(String checkoutId) {
        return prefs().getString(PREF_PAYMENT_OPTION + checkoutId, "");
    }

    /** Empties the cart kept on the device. */
    public void clearCart() {
        AppDataHandler.getInstance(context).clearCart();
    }

    // ---- analytics ----

    /** Records an analytics event: it goes to the breadcrumb log and the list of recent events. */
    public void recordEvent(String name, Object properties) {
        String entry = name + (properties == null ? "" : " " + properties);
        synchronized (events) {
            if (events.size() == MAX_EVENTS) {
                events.remove(0);
            }
            events.add(entry);
        }
        AnalyticsLogger.log("event-" + entry);
    }

    /** The recent events, oldest first. */
    public List<String> getRecentEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    public String getCurrentScreen() {
        return currentScreen;
    }

    private static String describe(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            try {
                json.put(key, String.valueOf(bundle.get(key)));
            } catch (JSONException ignored) {
                // keys are strings
            }
        }
        return json.toString();
    }

    private static String describe(Map<?, ?> map, JSONObject attributes) {
        JSONObject json = new JSONObject();
        try {
            if (map != null) {
                for (Map.Entry<?, ?> entry : map.entrySet()) {
                    json.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                }
            }
            if (attributes != null) {
                Iterator<String> keys = attributes.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    json.put(key, attributes.get(key));
                }
            }
        } catch (JSONException ignored) {
            // keys are strings
        }
        return json.toString();
    }

    /** A screen was shown. */
    public void trackScreen(String screenName, Context screen) {
        currentScreen = screenName == null ? "" : screenName;
        recordEvent("screen_view", screenName);
    }

    public void trackScreenView(String screenName, Context screen) {
        trackScreen(screenName, screen);
    }

    public void logScreen(String screenName, Context screen) {
        trackScreen(screenName, screen);
    }

    public void setCurrentScreen(String screenName, Context screen) {
        trackScreen(screenName, screen);
    }

    /** A feature event: macro values and the event's attributes (feature_name, action ...). */
    public void trackEvent(Map<?, ?> macros, JSONObject attributes) {
        String name = attributes != null ? attributes.optString("action", "event") : "event";
        recordEvent(name, describe(macros, attributes));
    }

    public void trackFeatureEvent(Map<?, ?> macros, JSONObject attributes) {
        trackEvent(macros, attributes);
    }

    public void trackScreenView(Map<?, ?> macros, JSONObject attributes) {
        trackEvent(macros, attributes);
    }

    public void trackScreenEvent(Map<?, ?> macros, JSONObject attributes) {
        trackEvent(macros, attributes);
    }

    public void trackAction(Map<?, ?> macros, JSONObject attributes) {
        trackEvent(macros, attributes);
    }

    public void track(Map<?, ?> macros, JSONObject attributes) {
        trackEvent(macros, attributes);
    }

    public void logEvent(Map<?, ?> macros, JSONObject attributes) {
        trackEvent(macros, attributes);
    }

    public void sendAnalytics(Map<?, ?> macros, JSONObject attributes) {
        trackEvent(macros, attributes);
    }

    public void sendAnalyticsEvent(Map<?, ?> macros, JSONObject attributes) {
        trackEvent(macros, attributes);
    }

    /** A named event with properties. */
    public void trackEvent(String name, Map<String, Object> properties) {
        recordEvent(name, describe(properties, null));
    }

    public void pushEvent(String name, Map<String, Object> properties) {
        trackEvent(name, properties);
    }

    public void logMapEvent(String name, Map<String, Object> properties) {
        trackEvent(name, properties);
    }

    public void trackBundleEvent(String name, Bundle properties) {
        recordEvent(name, describe(properties));
    }

    public void logBundleEvent(String name, Bundle properties) {
        trackBundleEvent(name, properties);
    }

    /** A named event with a value (an amount or count) and parameters. */
    public void logFacebookEvent(String name, double value, Bundle parameters) {
        recordEvent(name, value + (parameters == null ? "" : " " + describe(parameters)));
    }

    public void trackEvent(String name, double value, Bundle parameters) {
        logFacebookEvent(name, value, parameters);
    }

    /** A categorised event (category, action, label, value, name). */
    public void trackEvent(String category, String action, String label, long value, String name) {
        recordEvent(name, category + "/" + action + "/" + label + "/" + value);
    }

    public void logEvent(String name, String value) {
        recordEvent(name, value);
    }

    /** The user started checkout: the amount, the item quantity and the number of lines. */
    public void trackCheckout(Activity screen, long amount, int quantity, int lines) {
        recordEvent("checkout_started", amount + "/" + quantity + "/" + lines);
    }

    /** A session of the app began: the session count is kept in the preferences. */
    public void startSession() {
        int count = prefs().getInt(PREF_SESSION_COUNT, 0) + 1;
        prefs().edit().putInt(PREF_SESSION_COUNT, count).apply();
        recordEvent("session_start", String.valueOf(count));
    }

    /** The app details changed (a new modified_date arrived). */
    public void updateAppStatus() {
        recordEvent("app_status_updated", getApp().optString("modified_date"));
    }

    /** Analytics for another store's account: later events carry that account. */
    public void initCleverTap(String accountId, String token) {
        recordEvent("analytics_account", accountId);
    }

    public void setUserIdentity(String identity) {
        prefs().edit().putString(PREF_USER_IDENTITY, identity).apply();
        recordEvent("user_identity", identity);
    }
}
