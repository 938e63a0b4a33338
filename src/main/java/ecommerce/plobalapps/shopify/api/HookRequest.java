package ecommerce.plobalapps.shopify.api;

import android.content.Context;

import ecommerce.plobalapps.shopify.storefront.Backends;

import org.json.JSONObject;

import io.reactivex.Observable;

/**
 * Posts the new customer to the register hook that the app's configuration names; emits the hook's
 * answer (JSON text with "actions").
 */
public class HookRequest {
    private final JSONObject body;
    private final String url;

    public HookRequest(Context context, JSONObject body, String url) {
        this.body = body;
        this.url = url;
    }

    public Observable<String> call() {
        return Backends.post(url, body);
    }
}
