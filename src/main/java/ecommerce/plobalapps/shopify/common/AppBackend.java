package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import plobalapps.android.baselib.network.Http;

/**
 * The app-config backend (https://appconfig.example/api/v1): the app's details, its screen
 * configurations and notifications, for the app id and key of the string resources app_id and
 * app_key (the app id of the store chosen on a multi-store app's more page instead, when one is).
 * Blocking: call it off the main thread.
 */
public final class AppBackend {
    public static final String BASE = "https://appconfig.example/api/v1";

    private static Context appContext;
    private static JSONObject details;

    private AppBackend() {
    }

    /** Keeps the application context for the classes that get none (the latest application's). */
    public static synchronized void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static synchronized Context context() {
        return appContext;
    }

    /** The app id: the store chosen on the more page (a multi-store app's), else the resource app_id. */
    public static String appId(Context context) {
        plobalapps.android.baselib.model.StoreModel store = context == null ? null
                : plobalapps.android.baselib.utils.StoreHelper.getInstance().getSelectedStore(context);
        return store != null && !TextUtils.isEmpty(store.getApp_id()) ? store.getApp_id() : resource(context, "app_id");
    }

    public static String appKey(Context context) {
        return resource(context, "app_key");
    }

    /** A string resource by name ("" when the app has none). */
    public static String resource(Context context, String name) {
        if (context == null) {
            return "";
        }
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    public static String appUrl(Context context, String path) {
        return BASE + "/apps/" + appId(context) + "/" + path;
    }

    /** The app details' "app" object, fetched once per process. */
    public static JSONObject details(Context context) throws IOException {
        synchronized (AppBackend.class) {
            if (details != null) {
                return details;
            }
        }
        JSONObject reply = get(appUrl(context, "details"));
        JSONObject app = reply.optJSONObject("app");
        if (app == null) {
            throw new IOException("no app in the app details");
        }
        synchronized (AppBackend.class) {
            details = app;
        }
        Utility.getInstance(context).saveAppDetails(app);
        return app;
    }

    /** The app-wide integration of a type in the app details (such as nosto or limespot), or null. */
    public static JSONObject integration(Context context, String type) throws IOException {
        org.json.JSONArray integrations = details(context).optJSONArray("integrations");
        for (int i = 0; integrations != null && i < integrations.length(); i++) {
            JSONObject integration = integrations.optJSONObject(i);
            if (integration != null && type.equalsIgnoreCase(integration.optString("type"))) {
                return integration;
            }
        }
        return null;
    }

    /** Forgets the cached details (another app, or new details). */
    public static synchronized void clear() {
        details = null;
    }

    /** A screen configuration by name. */
    public static JSONObject config(Context context, String name) throws IOException {
        return get(appUrl(context, "configs/" + encode(name)));
    }

    /** GET a JSON reply; a reply whose "error" is not 0 is an IOException with its message. */
    public static JSONObject get(String url) throws IOException {
        Map<String, String> headers = new HashMap<>();
        Context context = context();
        if (context != null && !TextUtils.isEmpty(appKey(context))) {
            headers.put("X-App-Key", appKey(context));
        }
        return parse(Http.get(url, headers));
    }

    /** POST a JSON body and parse the JSON reply. */
    public static JSONObject post(String url, JSONObject body, JSONObject headers) throws IOException {
        return parse(Http.post(url, body == null ? "{}" : body.toString(), headers(headers)));
    }

    public static Map<String, String> headers(JSONObject json) {
        Map<String, String> headers = new HashMap<>();
        if (json != null) {
            for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                headers.put(key, json.optString(key));
            }
        }
        return headers;
    }

    static JSONObject parse(String text) throws IOException {
        try {
            JSONObject json = new JSONObject(text);
            if (json.optInt("error", 0) != 0) {
                throw new IOException(json.optString("message", "error " + json.optInt("status")));
            }
            return json;
        } catch (JSONException e) {
            throw new IOException("not JSON: " + e.getMessage());
        }
    }

    public static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8").replace("+", "%20");
        } catch (java.io.UnsupportedEncodingException e) {
            return value;
        }
    }
}
