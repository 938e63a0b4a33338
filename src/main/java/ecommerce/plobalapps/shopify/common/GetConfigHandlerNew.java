/*
 * Builds the ConfigModels of the login, register and product-list screens on top of
 * GetConfigHandler's fetch and integration filtering. Each public method calls AppBackend.init
 * with the given context at once, then returns a deferred Observable. The request runs only when
 * that Observable is subscribed, and any fetch or JSON failure reaches the subscriber as an error.
 * The form configurations also write preferences before they emit.
 */
package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import io.reactivex.Observable;
import plobalapps.android.baselib.model.ConfigModel;

/**
 * The login, register and product-list configurations. Login and register emit {object1:
 * show_app_name, object2: show_login_details / show_native_form, object3: integrations} and keep the
 * configuration's scripts and social_login in the app's preferences (R.string.integrations +
 * R.string.tag_analytics_login) with its restricted_action_ids; the product list emits its primary
 * and fallback integrations.
 */
public class GetConfigHandlerNew {
    /**
     * The class has no fields, so every caller can share this one instance.
     */
    public static final GetConfigHandlerNew INSTANCE = new GetConfigHandlerNew();

    private GetConfigHandlerNew() {
    }

    public Observable<ConfigModel> getLoginConfig(Context context) {
        return formConfig(context, "login", "show_login_details");
    }

    public Observable<ConfigModel> getRegisterConfig(Context context) {
        return formConfig(context, "register", "show_native_form");
    }

    /** {object1: the role "primary" integration of plp, object2: its "fallback"} (null if none). */
    public Observable<ConfigModel> getPLPConfig(Context context) {
        // init runs now, on the caller's thread, while the fetch waits for subscription; the
        // callable reads the context back from AppBackend instead of capturing the argument.
        AppBackend.init(context);
        return Observable.fromCallable(() -> {
            JSONObject reply = GetConfigHandler.fetch(AppBackend.context(), "plp", new JSONObject());
            JSONArray integrations = reply.optJSONArray("integrations");
            ConfigModel model = new ConfigModel();
            // With no integrations array, integrations() returns an empty list and first() gives
            // null, so either field can be null.
            model.object1 = GetConfigHandler.first(GetConfigHandler.integrations(integrations, "role", "primary"));
            model.object2 = GetConfigHandler.first(GetConfigHandler.integrations(integrations, "role", "fallback"));
            // Unlike formConfig, no empty object is put in place of a missing configuration, so
            // object3 can be null.
            model.object3 = reply.optJSONObject("configuration");
            return model;
        });
    }

    private Observable<ConfigModel> formConfig(Context context, final String name, final String showKey) {
        AppBackend.init(context);
        return Observable.fromCallable(() -> {
            Context app = AppBackend.context();
            JSONObject reply = GetConfigHandler.fetch(app, name, new JSONObject());
            JSONObject configuration = reply.optJSONObject("configuration");
            if (configuration == null) {
                configuration = new JSONObject();
            }
            // Only the keys present are copied, so a reply without scripts or social_login stores
            // "{}". Login and register write the same preference key, so the later fetch replaces
            // what the earlier one kept.
            JSONObject stored = new JSONObject();
            if (configuration.has("scripts")) stored.put("scripts", configuration.get("scripts"));
            if (configuration.has("social_login")) stored.put("social_login", configuration.get("social_login"));
            SharedPreferences.Editor editor = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit();
            editor.putString(AppBackend.resource(app, "integrations") + AppBackend.resource(app, "tag_analytics_login"), stored.toString());
            JSONArray restricted = configuration.optJSONArray("restricted_action_ids");
            // An absent list is stored as an empty string rather than removed.
            editor.putString("restricted_action_ids", restricted == null ? "" : restricted.toString());
            editor.apply();
            ConfigModel model = new ConfigModel();
            // Both flags are true when their key is missing or can't be read as a boolean.
            model.object1 = configuration.optBoolean("show_app_name", true);
            model.object2 = configuration.optBoolean(showKey, true);
            // A null key keeps every integration, in reply order.
            model.object3 = GetConfigHandler.integrations(reply.optJSONArray("integrations"), null);
            return model;
        });
    }
}
