/*
 * Holds the app's settings as read from a JSON app object, and the rest of the program reads them
 * through the getters. update copies the top-level keys and the keys of the nested
 * dependency_json.ecomm object. Each key falls back to the value already held. Gson then turns the
 * theme, image config, first language and one currency entry into model objects. The shop currency
 * code that update reads decides which currency entry it picks, and later the three helpers at the
 * end compare the selected currency's code with it to choose the rate and money format. Until
 * update runs, the strings are empty, the models are null, and the helpers give rate 1 and an
 * empty format.
 */
package plobalapps.android.baselib.utils;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import plobalapps.android.baselib.model.CurrencyModel;
import plobalapps.android.baselib.model.ImageConfigModel;
import plobalapps.android.baselib.model.LanguageModel;
import plobalapps.android.baselib.model.ThemeModel;

/**
 * The app's settings from the app-config backend's app details (the "app" object of
 * GET /apps/{app_id}/details): identity, menu type, theme, shop, currency and language.
 * {@link AppConfig#appDetails} holds the one instance; {@link #update(JSONObject)} refills it.
 */
public class AppDetails {
    /**
     * One Gson instance is shared by every parse in update, across all instances of the class.
     */
    private static final Gson GSON = new Gson();

    /**
     * Strings start as "" so their getters give an empty string rather than null before the first
     * update.
     */
    private String app_id = "";
    private String app_key = "";
    private String name = "";
    private String client_id = "";
    private String email = "";
    private String modified_date = "";
    private String menu_type = "";
    private String customer_account = "";
    private String start_feature = "";
    private String splash_path = "";
    private String logo_path = "";
    private String intercom_user_id = "";
    private String platform = "";
    private String myshopify_domain = "";
    private String storefront_access_token = "";
    private String api_version = "";
    private String currency = "";
    private boolean is_preview_app;
    private boolean is_free_trial_expired;
    private boolean is_myaccount_webview;
    private boolean is_dependant_product_options;
    /**
     * Unlike the other flags, deep linking starts enabled, so an app object without this key
     * leaves it on.
     */
    private boolean is_deep_linking_enable = true;
    private JSONObject theme_json;
    private ThemeModel menuThemeModel;
    private ImageConfigModel imageConfigModel;
    private LanguageModel selectedLanguage;
    private CurrencyModel selectedCurrency;

    /** Fills the settings from the app details' "app" object; absent keys keep their defaults. */
    public void update(JSONObject app) {
        // A missing dependency_json gives an empty object here, and one without an ecomm object
        // gives null, which is caught below. Either way ecomm is non-null for every read that
        // follows, and absent ecomm keys keep their old values.
        JSONObject ecomm = app.optJSONObject("dependency_json") == null ? new JSONObject()
                : app.optJSONObject("dependency_json").optJSONObject("ecomm");
        if (ecomm == null) {
            ecomm = new JSONObject();
        }
        // Each read passes the current value as its fallback, so a later update with fewer keys
        // leaves earlier settings in place instead of clearing them.
        app_id = app.optString("app_id", app_id);
        app_key = app.optString("app_key", app_key);
        name = app.optString("name", name);
        client_id = app.optString("client_id", client_id);
        email = app.optString("email", email);
        modified_date = app.optString("modified_date", modified_date);
        menu_type = app.optString("menu_type", menu_type);
        customer_account = app.optString("customer_account", customer_account);
        start_feature = app.optString("start_feature", start_feature);
        splash_path = app.optString("splash_path", splash_path);
        logo_path = app.optString("logo_path", logo_path);
        intercom_user_id = app.optString("intercom_user_id", intercom_user_id);
        is_preview_app = app.optBoolean("is_preview_app", is_preview_app);
        is_myaccount_webview = app.optBoolean("is_myaccount_webview", is_myaccount_webview);
        is_dependant_product_options = app.optBoolean("is_dependant_product_options", is_dependant_product_options);
        is_deep_linking_enable = app.optBoolean("is_deep_linking_enable", is_deep_linking_enable);
        platform = ecomm.optString("platform", platform);
        myshopify_domain = ecomm.optString("myshopify_domain", myshopify_domain);
        storefront_access_token = ecomm.optString("storefront_access_token", storefront_access_token);
        api_version = ecomm.optString("api_version", api_version);
        // Must stay before the currencies loop, which matches entries against this code.
        currency = ecomm.optString("currency_code", currency);
        // Both theme fields change together, and only when theme_json is an object; otherwise the
        // previous ones remain.
        if (app.optJSONObject("theme_json") != null) {
            theme_json = app.optJSONObject("theme_json");
            menuThemeModel = GSON.fromJson(app.optJSONObject("theme_json").toString(), ThemeModel.class);
        }
        if (ecomm.optJSONObject("image_config") != null) {
            imageConfigModel = GSON.fromJson(ecomm.optJSONObject("image_config").toString(), ImageConfigModel.class);
        }
        JSONArray languages = app.optJSONArray("languages");
        // Only the first language is taken, and a missing or empty array keeps the earlier
        // selection.
        if (languages != null && languages.length() > 0) {
            selectedLanguage = GSON.fromJson(languages.optJSONObject(0).toString(), LanguageModel.class);
        }
        JSONArray currencies = app.optJSONArray("currencies");
        if (currencies != null) {
            for (int i = 0; i < currencies.length(); i++) {
                JSONObject item = currencies.optJSONObject(i);
                // The first entry is taken as a default, and any later entry whose code matches
                // the shop currency, ignoring case, replaces it, so the last match wins. Example:
                // with shop currency "EUR" and entries USD then EUR, i=0 picks USD and i=1 matches
                // and picks EUR. This replaces a currency set through setSelectedCurrency whenever
                // the array holds an object.
                if (item != null && (i == 0 || currency.equalsIgnoreCase(item.optString("currency_code")))) {
                    selectedCurrency = GSON.fromJson(item.toString(), CurrencyModel.class);
                }
            }
        }
    }

    public String getApp_id() {
        return app_id;
    }

    public String getApp_key() {
        return app_key;
    }

    public String getName() {
        return name;
    }

    public String getClient_id() {
        return client_id;
    }

    public String getEmail() {
        return email;
    }

    public String getModified_date() {
        return modified_date;
    }

    public String getMenu_type() {
        return menu_type;
    }

    public String getCustomer_account() {
        return customer_account;
    }

    public String getStart_feature() {
        return start_feature;
    }

    public String getSplash_path() {
        return splash_path;
    }

    public String getLogo_path() {
        return logo_path;
    }

    public String getIntercom_user_id() {
        return intercom_user_id;
    }

    public String getPlatform() {
        return platform;
    }

    /**
     * Overrides the ecomm platform until an update whose ecomm object carries a platform key.
     */
    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getMyshopify_domain() {
        return myshopify_domain;
    }

    public String getStorefront_access_token() {
        return storefront_access_token;
    }

    public String getApi_version() {
        return api_version;
    }

    /** The shop's currency code. */
    public String getCurrency() {
        return currency;
    }

    public boolean is_preview_app() {
        return is_preview_app;
    }

    public void setIs_preview_app(boolean is_preview_app) {
        this.is_preview_app = is_preview_app;
    }

    public boolean is_free_trial_expired() {
        return is_free_trial_expired;
    }

    /**
     * update never touches this flag; it changes only through this setter.
     */
    public void setIs_free_trial_expired(boolean is_free_trial_expired) {
        this.is_free_trial_expired = is_free_trial_expired;
    }

    public boolean is_myaccount_webview() {
        return is_myaccount_webview;
    }

    public boolean is_dependant_product_options() {
        return is_dependant_product_options;
    }

    public boolean is_deep_linking_enable() {
        return is_deep_linking_enable;
    }

    /** The theme's raw settings (colours, fonts, splash switches), or null before the app details. */
    public JSONObject getTheme_json() {
        return theme_json;
    }

    public ThemeModel getMenuThemeModel() {
        return menuThemeModel;
    }

    public void setMenuThemeModel(ThemeModel menuThemeModel) {
        this.menuThemeModel = menuThemeModel;
    }

    public ImageConfigModel getImageConfigModel() {
        return imageConfigModel;
    }

    public LanguageModel getSelectedLanguage() {
        return selectedLanguage;
    }

    public void setSelectedLanguage(LanguageModel selectedLanguage) {
        this.selectedLanguage = selectedLanguage;
    }

    public CurrencyModel getSelectedCurrency() {
        return selectedCurrency;
    }

    public void setSelectedCurrency(CurrencyModel selectedCurrency) {
        this.selectedCurrency = selectedCurrency;
    }

    /**
     * Units of the chosen currency per unit of the shop's currency: 1 while the shop's own currency
     * is selected or the chosen one's rate is unknown.
     */
    public java.math.BigDecimal getSelectedRate() {
        // isForeignCurrencySelected is checked first, so selectedCurrency is non-null when getRate
        // is called. Going through Float.toString keeps the rate as printed: a float rate of 0.92
        // gives BigDecimal 0.92, not the long binary expansion that new BigDecimal(double) would
        // give.
        return !isForeignCurrencySelected() || selectedCurrency.getRate() <= 0 ? java.math.BigDecimal.ONE
                : new java.math.BigDecimal(Float.toString(selectedCurrency.getRate()));
    }

    /** The chosen currency's money format ("€{{amount}}"), or "" while the shop's own currency is selected. */
    public String getSelectedMoneyFormat() {
        // The foreign check runs first, so selectedCurrency is non-null when its format is read,
        // and a null format also yields "".
        return !isForeignCurrencySelected() || selectedCurrency.getCurrency_format() == null ? "" : selectedCurrency.getCurrency_format();
    }

    public boolean isForeignCurrencySelected() {
        // Codes are compared ignoring case, so a selected "usd" against shop currency "USD" counts
        // as the shop's own. With no selection or no code, the result is false.
        return selectedCurrency != null && selectedCurrency.getCurrency_code() != null
                && !selectedCurrency.getCurrency_code().equalsIgnoreCase(currency);
    }
}
