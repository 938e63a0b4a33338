package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;

import ecommerce.plobalapps.shopify.storefront.Backends;

import org.json.JSONObject;

import io.reactivex.Observable;

/**
 * Posts a request to one of the shop's customer scripts (customer search, customer update) and
 * emits the answer's text.
 */
public class ScriptRequestTask {
    private final JSONObject body;
    private final String url;

    public ScriptRequestTask(Context context, JSONObject body, String url) {
        this.body = body;
        this.url = url;
    }

    public Observable<String> toObservable() {
        return Backends.post(url, body);
    }
}
