package plobalapps.android.baselib.service;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import ecommerce.plobalapps.shopify.api.config.StoreConfig;
import ecommerce.plobalapps.shopify.api.requests.PoliciesRequest;
import ecommerce.plobalapps.shopify.common.AppBackend;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import plobalapps.android.baselib.model.CurrencyModel;
import plobalapps.android.baselib.network.Http;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppDataHandler;
import plobalapps.android.baselib.utils.StoreHelper;

/**
 * The app-wide requests: app details (1), data status (4, 39), info pages (11), policies (38), the
 * more page's flags (34), currencies (14, 60, 61) and the cache (24), from the app-config backend,
 * the shop and the preferences.
 */
final class AppRequests extends RequestGroup {

    AppRequests(Context context) {
        super(context);
    }

    /**
     * 1: the app details (no ID: the shop app's) or a preview code's details (ID). Reply
     * REQUEST_STATUS and RESPONSE, the backend's JSON (its error body when it refuses, such as the
     * preview's 402 "free trial expired"). Good details become the app's settings.
     */
    void appDetails(Bundle request, Reply reply) {
        String code = request.getString("ID");
        String url = TextUtils.isEmpty(code) ? AppBackend.appUrl(context, "details")
                : AppBackend.BASE + "/preview/" + AppBackend.encode(code);
        reply.echo(request, "ID");
        try {
            String body = Http.get(url, appKeyHeader());
            JSONObject json = new JSONObject(body);
            boolean ok = json.optInt("status", 200) == 200 && json.optInt("error", 0) == 0;
            JSONObject app = json.optJSONObject("app");
            if (ok && app != null) {
                AppBackend.clear();
                Utility.getInstance(context).saveAppDetails(app);
                AppConfig.loadAppDetails(context, json);
                keepDrawer(app);
                keepSearchLayout(app);
                keepScreenSettings(app);
                keepSettings(app);
            }
            reply.status(ok).data.putString("RESPONSE", body);
        } catch (Http.HttpException e) {
            reply.status(false).data.putString("RESPONSE", e.body);
        } catch (IOException | JSONException e) {
            reply.status(false).data.putString("RESPONSE", "");
            reply.putMessage(text("base_url_failure", "The app could not reach its server."));
        }
    }

    /**
     * Keeps the more page's and the account page's settings as the preferences they read: whether
     * the shop's policies are listed (settings.show_policies: tag_more), the orders screen's layout
     * (settings.orders_layout_id: "My Orders" + layout_id; 1 or 2 the app's list, else the shop's
     * web page) and a multi-store app's stores (stores: StoreHelper's MULTI_STORE_LIST).
     */
    private void keepScreenSettings(JSONObject app) {
        JSONObject settings = app.optJSONObject("settings") == null ? new JSONObject() : app.optJSONObject("settings");
        prefs().edit().putBoolean(k("tag_more"), settings.optBoolean("show_policies", true))
                .putString(k("tag_source_screen_my_orders") + "layout_id", settings.optString("orders_layout_id", "0")).apply();
        StoreHelper.getInstance().saveData(context, "MULTI_STORE_DB", "MULTI_STORE_LIST", array(app, "stores").toString());
    }

    /** Keeps the search feature's (32) layout as the preference the search screens read. */
    private void keepSearchLayout(JSONObject app) {
        JSONArray features = array(app, "features");
        for (int i = 0; i < features.length(); i++) {
            JSONObject feature = features.optJSONObject(i);
            if (feature != null && "32".equals(feature.optString("feature_id"))) {
                prefs().edit().putString(k("integrations") + k("search") + "layout_id", feature.optString("layout_id")).apply();
            }
        }
    }

    /**
     * Keeps the app details' settings as the preferences of the same names that the screens read
     * (sorting_layout_id, filters_collection_key, product_actions_plp ...): flags as flags, any other
     * value as its text (a list or object as its JSON).
     */
    private void keepSettings(JSONObject app) {
        JSONObject settings = app.optJSONObject("settings");
        android.content.SharedPreferences.Editor editor = prefs().edit();
        for (java.util.Iterator<String> keys = settings == null ? null : settings.keys(); keys != null && keys.hasNext(); ) {
            String key = keys.next();
            Object value = settings.opt(key);
            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else {
                editor.putString(key, String.valueOf(value));
            }
        }
        editor.apply();
    }

    /** Keeps the drawer's configuration (drawer_version, drawer_arrangement) as the preferences the menu screen reads. */
    private void keepDrawer(JSONObject app) {
        JSONObject arrangement = app.optJSONObject("drawer_arrangement");
        prefs().edit().putString("drawer_version", app.optString("drawer_version"))
                .putString("drawer_arrangement", arrangement != null ? arrangement.toString() : "").apply();
    }

    /** 4: whether the app's data is ready (details known, wish list synced). Reply REQUEST_STATUS. */
    void dataStatus(Bundle request, Reply reply) {
        reply.status(!TextUtils.isEmpty(AppConfig.appDetails.getApp_id()) && store().isWishListSynced());
    }

    /**
     * 39: loads the app's data again (details; the wish list counts as synced with the account,
     * whose list is the local one). Reply 39 and then the status as 4, which the screens read.
     */
    void resync(Bundle request, Reply reply) {
        try {
            app();
            store().setWishListSynced(true);
            store().setDataLoaded(true);
            reply.status(true);
        } catch (IOException e) {
            reply.status(false);
            reply.putMessage(text("check_internet", "Please check your internet connection."));
        }
        reply.send();
        reply.send(4, new Bundle(reply.data));
    }

    /**
     * 11: the info pages: the pages (title and url) that the more page configuration lists under
     * info_pages. Reply REQUEST_STATUS and TAG, the pages as a JSON array text.
     */
    void infoPages(Bundle request, Reply reply) throws IOException {
        JSONArray pages = new JSONArray();
        JSONArray listed = array(configuration("more_page_configuration"), "info_pages");
        for (int i = 0; i < listed.length(); i++) {
            JSONObject item = listed.optJSONObject(i);
            if (item != null && item.optBoolean("show", true) && !TextUtils.isEmpty(item.optString("url"))) {
                pages.put(page(item));
            }
        }
        reply.status(true).data.putString("TAG", pages.toString());
    }

    private static JSONObject page(JSONObject item) {
        JSONObject page = new JSONObject();
        try {
            page.put("title", item.optString("title"));
            page.put("url", item.optString("url"));
            page.put("link_type", item.optString("link_type"));
        } catch (JSONException ignored) {
        }
        return page;
    }

    /** 38: the shop's policies. Reply REQUEST_STATUS and TAG, the policies as a JSON array text. */
    void policies(Bundle request, Reply reply) throws IOException {
        app();
        JSONArray policies = new PoliciesRequest(SDKUtility.graphClient()).buildQuery().execute().blockingFirst();
        reply.status(true).data.putString("TAG", policies.toString());
    }

    /**
     * 34 (TAG more page): what the more page shows: contact us, "show your love", currencies and
     * languages (JSON arrays of {value, label, ...}), titles and the web page type.
     */
    void morePage(Bundle request, Reply reply) throws IOException {
        JSONObject app = app();
        JSONObject config = configuration("more_page_configuration");
        Bundle data = reply.data;
        data.putBoolean(k("is_contact_us"), config.optBoolean("show_contact_us", true));
        data.putBoolean(k("is_show_your_love"), config.optBoolean("show_your_love", true));
        JSONArray currencies = currencyOptions(array(app, "currencies"));
        data.putBoolean(k("tag_multi_currency"), currencies.length() > 1);
        data.putBoolean(k("tag_shopify_currency"), false);
        data.putString(k("tag_multi_currency_list"), currencies.toString());
        JSONArray languages = languageOptions(array(app, "languages"));
        data.putBoolean(k("tag_multi_lang"), languages.length() > 1);
        data.putString(k("tag_multi_lang_list"), languages.toString());
        putIfSet(data, k("tag_more_title"), config.optString("more_title"));
        putIfSet(data, k("tag_info_title"), config.optString("info_title"));
        putIfSet(data, k("tag_show_love_title"), config.optString("show_love_title"));
        putIfSet(data, k("tag_showContactUs_title"), config.optString("contact_us_title"));
        data.putString(k("tag_more_webview_type"), config.optString("webview_type", "internal"));
        reply.status(true);
    }

    private static void putIfSet(Bundle data, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            data.putString(key, value);
        }
    }

    /** The app's currencies as the more page reads them: {value, label, format, decimal}. */
    static JSONArray currencyOptions(JSONArray currencies) {
        JSONArray options = new JSONArray();
        for (int i = 0; i < currencies.length(); i++) {
            JSONObject currency = currencies.optJSONObject(i);
            if (currency == null) {
                continue;
            }
            JSONObject option = new JSONObject();
            try {
                option.put("value", currency.optString("currency_code"));
                option.put("label", currency.optString("name"));
                option.put("format", currency.optString("currency_format"));
                option.put("decimal", currency.optString("decimal", "2"));
            } catch (JSONException ignored) {
            }
            options.put(option);
        }
        return options;
    }

    /** The app's languages as the more page reads them: {value, label, language_namespace, source_type}. */
    static JSONArray languageOptions(JSONArray languages) {
        JSONArray options = new JSONArray();
        for (int i = 0; i < languages.length(); i++) {
            JSONObject language = languages.optJSONObject(i);
            if (language == null) {
                continue;
            }
            JSONObject option = new JSONObject();
            try {
                option.put("value", language.optString("country_code"));
                option.put("label", language.optString("name"));
                option.put("language_namespace", language.optString("language_namespace"));
                option.put("source_type", language.optString("source_type"));
            } catch (JSONException ignored) {
            }
            options.put(option);
        }
        return options;
    }

    /**
     * 14: the currency settings: the app details' currencies are kept as the preference
     * tag_shopify_currency_list. Reply REQUEST_STATUS and ID, the selected currency's code.
     */
    void currency(Bundle request, Reply reply) throws IOException {
        JSONObject app = app();
        prefs().edit().putString(k("tag_shopify_currency_list"), array(app, "currencies").toString()).apply();
        CurrencyModel selected = AppConfig.appDetails.getSelectedCurrency();
        reply.status(true).data.putString("ID", selected != null ? selected.getCurrency_code() : AppConfig.appDetails.getCurrency());
    }

    /**
     * 60: a currency chosen (ID, a CurrencyModel; tag_position) when the app offers it; the screen
     * applies it. Without one (the preview's start), the currency settings are read again. Reply
     * REQUEST_STATUS, tag_position and ID (the offered currency as the app details give it: name,
     * format and rate to the shop's currency).
     */
    void changeCurrency(Bundle request, Reply reply) throws IOException {
        JSONArray currencies = array(app(), "currencies");
        reply.echo(request, "ID", k("tag_position"));
        Object chosen = request.get("ID");
        if (!(chosen instanceof CurrencyModel)) {
            reply.status(true);
            return;
        }
        String code = ((CurrencyModel) chosen).getCurrency_code();
        for (int i = 0; i < currencies.length(); i++) {
            JSONObject currency = currencies.optJSONObject(i);
            if (currency != null && currency.optString("currency_code").equalsIgnoreCase(code)) {
                reply.data.putParcelable("ID", new com.google.gson.Gson().fromJson(currency.toString(), CurrencyModel.class));
                reply.status(true);
                return;
            }
        }
        reply.status(false).putMessage(text("service_currency_not_offered", "This currency is not offered."));
    }

    /** 61: the currencies' rates; prices are in the shop's currency, so nothing changes. */
    void refreshCurrencies(Bundle request, Reply reply) throws IOException {
        app();
        reply.status(true);
    }

    /** 24: forgets the cached details, the home page's collections and the list paging. */
    void clearCache(Bundle request, Reply reply) {
        AppBackend.clear();
        StoreConfig.getInstance().resetPaging();
        AppDataHandler store = store();
        store.setSmartCollections(null);
        store.setCustomCollections(null);
        store.setDataLoaded(false);
        AppDataHandler.pendingInfoPages = null;
        AppDataHandler.pendingPolicies = null;
        reply.status(true);
    }

    private Map<String, String> appKeyHeader() {
        Map<String, String> headers = new HashMap<>();
        String key = AppBackend.appKey(context);
        if (!TextUtils.isEmpty(key)) {
            headers.put("X-App-Key", key);
        }
        return headers;
    }
}
