package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;

import ecommerce.plobalapps.shopify.storefront.Backends;

import org.json.JSONObject;

import io.reactivex.Observable;

/**
 * Posts the signed-in customer to the login hook that the app's configuration names and emits the
 * hook's answer (JSON text with "actions").
 */
public class LoginHookTask {
    private final JSONObject body;
    private final String url;

    public LoginHookTask(Context context, JSONObject body, String url) {
        this.body = body;
        this.url = url;
    }

    public Observable<String> toObservable() {
        return Backends.post(url, body);
    }
}
