package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

import io.reactivex.Observable;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.integrations.CartLocalDeliveryModel;

/**
 * Fetches one screen configuration from the app-config backend
 * (GET /apps/{app_id}/configs/{name}, the request's parameters as the query) and hands it to the
 * screen as the ConfigModel that the screen reads (stubs/data README, "Screen configurations").
 */
public class GetConfigHandler {
    private final Context context;
    private final String name;
    private final JSONObject params;

    public GetConfigHandler(Object context, Object name, JSONObject params) {
        this.context = context instanceof Context ? ((Context) context).getApplicationContext() : AppBackend.context();
        AppBackend.init(this.context);
        this.name = configName(this.context, String.valueOf(name));
        this.params = params == null ? new JSONObject() : params;
    }

    /** The configuration's name: the screen names, with the product details tag read as "pdp". */
    static String configName(Context context, String name) {
        if (!TextUtils.isEmpty(name) && name.equals(AppBackend.resource(context, "tag_analytics_pdp"))) {
            return "pdp";
        }
        return name;
    }

    public String getName() {
        return name;
    }

    /** Emits the configuration once; a failed or unknown configuration is an error. */
    public Observable<ConfigModel> sendRequest() {
        return Observable.fromCallable(() -> "home_page".equals(name) ? homePage(context, fetch(context, name, params))
                : toModel(name, fetch(context, name, params)));
    }

    /** The preference that keeps the home page configuration the home screen last showed. */
    static final String HOME_PAGE_SHOWN = "home_page_configuration_shown";

    /** The changed home page that waits for the user's tap (tap_to_refresh), or null. */
    private static volatile String pendingHomePage;

    /** The user applied the changed home page: it is the one shown from now on. */
    public static void homePageApplied(Context context) {
        String pending = pendingHomePage;
        if (pending != null) {
            context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString(HOME_PAGE_SHOWN, pending).apply();
            pendingHomePage = null;
        }
    }

    /**
     * The home page as the home screen gets it. With tap_to_refresh, a configuration changed since
     * the one shown before (another modified_date) waits for the user's tap: object1 stays the
     * sections shown before, object3 holds the changed ones and is_new_updates_available is set.
     */
    static ConfigModel homePage(Context context, JSONObject reply) throws org.json.JSONException {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String shown = prefs.getString(HOME_PAGE_SHOWN, "");
        ConfigModel model = toModel("home_page", reply);
        JSONObject configuration = (JSONObject) model.object4;
        if (configuration.optBoolean("tap_to_refresh") && !TextUtils.isEmpty(shown)) {
            JSONObject before = new JSONObject(shown);
            if (!before.optString("modified_date").equals(reply.optString("modified_date"))) {
                model.object3 = model.object1;
                model.object1 = DynamicLayoutUtility.getInstance().layouts(before.optJSONArray("elements"), "-1");
                configuration.put("is_new_updates_available", true);
                pendingHomePage = reply.toString();
                return model;
            }
        }
        pendingHomePage = null;
        prefs.edit().putString(HOME_PAGE_SHOWN, reply.toString()).apply();
        return model;
    }

    static JSONObject fetch(Context context, String name, JSONObject params) throws java.io.IOException {
        StringBuilder path = new StringBuilder("configs/").append(AppBackend.encode(name));
        String separator = "?";
        for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
            String key = keys.next();
            path.append(separator).append(AppBackend.encode(key)).append('=').append(AppBackend.encode(params.optString(key)));
            separator = "&";
        }
        return AppBackend.get(AppBackend.appUrl(context, path.toString()));
    }

    /** The ConfigModel of a configuration reply, as each screen reads it. */
    static ConfigModel toModel(String name, JSONObject reply) {
        JSONObject configuration = reply.optJSONObject("configuration");
        if (configuration == null) {
            configuration = new JSONObject();
        }
        JSONArray integrations = reply.optJSONArray("integrations");
        ConfigModel model = new ConfigModel();
        switch (name) {
            case "home_page":
                ArrayList<?> layouts = DynamicLayoutUtility.getInstance().layouts(reply.optJSONArray("elements"), "-1");
                model.object1 = layouts;
                model.object2 = configuration;
                model.object3 = configuration.optBoolean("is_new_updates_available") ? layouts : null;
                model.object4 = configuration;
                break;
            case "cart":
                model.object1 = integrations(integrations, "position", "middle", "footer");
                model.object2 = integrations(integrations, "position", "fields");
                model.object3 = configuration;
                model.object4 = integrations(integrations, "position", "above_line_items", "above_total_view");
                break;
            case "search":
                model.object1 = first(integrations(integrations, "role", "search"));
                model.object2 = configuration;
                model.object3 = first(integrations(integrations, "role", "filter"));
                model.object4 = configuration;
                break;
            case "account":
                model.object1 = integrations(integrations, null);
                model.object3 = configuration.optJSONArray("features") == null ? new JSONArray() : configuration.optJSONArray("features");
                break;
            case "more_page_configuration":
                model.object1 = configuration.toString();
                break;
            case "checkout_summary_page":
                model.object1 = configuration.optBoolean("has_discount_coupon", true);
                model.object2 = configuration.optBoolean("has_gift_card", true);
                break;
            case "product":
            case "pdp":
                model.object1 = configuration;
                break;
            default:
                model.object1 = configuration;
                model.object2 = integrations(integrations, null);
        }
        return model;
    }

    /** The integrations whose key (position or role) is one of the values; all for a null key. */
    static ArrayList<IntegrationsModel> integrations(JSONArray array, String key, String... values) {
        ArrayList<IntegrationsModel> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json == null) continue;
            boolean wanted = key == null;
            for (String value : values) {
                wanted |= value.equalsIgnoreCase(json.optString(key));
            }
            if (wanted) {
                list.add(integration(json));
            }
        }
        return list;
    }

    /** An IntegrationsModel of its JSON (the model's field names are the JSON keys). */
    public static IntegrationsModel integration(JSONObject json) {
        IntegrationsModel model = new Gson().fromJson(json.toString(), IntegrationsModel.class);
        if ("text".equals(model.getType())) {
            model.setDetailsObject(json.optInt("max_lines", 3));
        } else if ("local_delivery".equals(model.getType())) {
            // the cart's delivery choice (date, time, the slots on offer) is kept in this model
            model.setDetailsObject(new CartLocalDeliveryModel());
        } else if (json.optJSONObject("details") != null) {
            model.setDetailsObject(json.optJSONObject("details").toString());
        }
        return model;
    }

    static IntegrationsModel first(ArrayList<IntegrationsModel> list) {
        return list.isEmpty() ? null : list.get(0);
    }
}
