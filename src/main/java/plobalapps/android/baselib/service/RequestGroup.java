package plobalapps.android.baselib.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;

import ecommerce.plobalapps.shopify.common.AppBackend;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.storefront.ShopSession;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppDataHandler;

/** What the request groups share: the context, the words, the local stores and the app's details. */
abstract class RequestGroup {
    final Context context;

    RequestGroup(Context context) {
        this.context = context;
    }

    /** A Bundle key or tag word: the value of the app's string resource of that name. */
    String k(String name) {
        return Texts.key(context, name);
    }

    String text(String name, String fallback) {
        return Texts.text(context, name, fallback);
    }

    boolean is(String tag, String... names) {
        return Texts.is(context, tag, names);
    }

    AppDataHandler store() {
        return AppDataHandler.getInstance(context);
    }

    /** The app's preferences (the file the screens use). */
    SharedPreferences prefs() {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /** A customer is signed in (the shop session of this application). */
    boolean signedIn() {
        return ShopSession.get(context).isSignedIn();
    }

    /** The app details' "app" object; read from the app-config backend when not known yet. */
    JSONObject app() throws IOException {
        JSONObject app = AppBackend.details(context);
        if (TextUtils.isEmpty(AppConfig.appDetails.getApp_id())) {
            AppConfig.loadAppDetails(context, app);
        }
        return app;
    }

    /** The customer-account setting of the app details (optional when the details don't say). */
    String customerAccount() {
        String setting = Utility.getInstance(context).getCustomerAccountSettings();
        if (TextUtils.isEmpty(setting)) {
            setting = AppConfig.appDetails.getCustomer_account();
        }
        return TextUtils.isEmpty(setting) ? k("optional") : setting;
    }

    /** A screen configuration's "configuration" object (empty when it has none). */
    JSONObject configuration(String name) throws IOException {
        JSONObject config = AppBackend.config(context, name).optJSONObject("configuration");
        return config == null ? new JSONObject() : config;
    }

    static JSONArray array(JSONObject json, String key) {
        JSONArray array = json == null ? null : json.optJSONArray(key);
        return array == null ? new JSONArray() : array;
    }
}
