package ecommerce.plobalapps.shopify.storefront;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import plobalapps.android.baselib.network.Http;

/**
 * JSON exchanges with the app-config backend, hooks, scripts and other services that the app's
 * configuration names, as Observables that do the exchange when subscribed.
 */
public final class Backends {

    private Backends() {
    }

    /** POSTs the JSON and emits the reply's text. */
    public static Observable<String> post(final String url, final JSONObject body) {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws IOException {
                return Http.post(url, body == null ? "{}" : body.toString(), null);
            }
        });
    }

    /** POSTs the JSON and emits the reply as JSON. */
    public static Observable<JSONObject> postJson(final String url, final JSONObject body) {
        return Observable.fromCallable(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws IOException, JSONException {
                return new JSONObject(Http.post(url, body == null ? "{}" : body.toString(), null));
            }
        });
    }

    /** GETs the address and emits the reply's text. */
    public static Observable<String> get(final String url) {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws IOException {
                return Http.get(url, null);
            }
        });
    }
}
