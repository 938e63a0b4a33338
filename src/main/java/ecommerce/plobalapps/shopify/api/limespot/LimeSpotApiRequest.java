/*
 * Fetches a LimeSpot access token from the integration's URL, stores it as AppConfig.LimeSpot's
 * key and writes its absolute expiry to the app's private preferences. fetch wraps the blocking
 * token call in a cold Observable, so the request runs on subscription, on whichever scheduler the
 * subscriber picks.
 */
package ecommerce.plobalapps.shopify.api.limespot;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;

import ecommerce.plobalapps.shopify.common.AppBackend;
import io.reactivex.Observable;
import plobalapps.android.baselib.network.Http;
import plobalapps.android.baselib.utils.AppConfig;

/**
 * LimeSpot's access token (GET {url}/token?key=, the app details' limespot integration): it becomes
 * AppConfig.LimeSpot's key, its expiry the app preference LIMESPOTEXPIRE_DATE (milliseconds). Emits
 * {REQUEST_STATUS, token, expires}; without a LimeSpot integration the status is false.
 */
public class LimeSpotApiRequest {
    public static final String EXPIRY_PREFERENCE = "LIMESPOTEXPIRE_DATE";
    private final Context context;

    public LimeSpotApiRequest(Object context) {
        // A non-Context argument, null included, falls back to AppBackend's context, which init
        // then receives.
        this.context = context instanceof Context ? (Context) context : AppBackend.context();
        AppBackend.init(this.context);
    }

    public Observable<Bundle> fetch() {
        return Observable.fromCallable(() -> token(context));
    }

    /** Fetches and keeps the token (blocking). */
    public static Bundle token(Context context) throws IOException, org.json.JSONException {
        Bundle bundle = new Bundle();
        JSONObject integration = AppBackend.integration(context, "limespot");
        if (integration == null) {
            bundle.putBoolean("REQUEST_STATUS", false);
            return bundle;
        }
        // Trailing slashes are stripped so exactly one slash precedes the path: a value ending in
        // "api//" becomes "api/token?key=" plus the encoded extra_details.
        String url = integration.optString("value").replaceAll("/+$", "") + "/token?key=" + AppBackend.encode(integration.optString("extra_details"));
        // getString throws JSONException when the reply lacks a token, so nothing is stored and
        // the Observable errors.
        JSONObject reply = new JSONObject(Http.get(url, new HashMap<>()));
        String token = reply.getString("token");
        // expires_in is read as seconds and defaults to 3600, giving now plus 3,600,000 ms as an
        // epoch time in milliseconds.
        long expires = System.currentTimeMillis() + reply.optLong("expires_in", 3600) * 1000L;
        AppConfig.LimeSpot.setApiKey(token);
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putLong(EXPIRY_PREFERENCE, expires).apply();
        bundle.putBoolean("REQUEST_STATUS", true);
        bundle.putString("token", token);
        bundle.putLong("expires", expires);
        return bundle;
    }
}
