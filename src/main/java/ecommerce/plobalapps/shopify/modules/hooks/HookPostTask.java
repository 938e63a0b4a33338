package ecommerce.plobalapps.shopify.modules.hooks;

import ecommerce.plobalapps.shopify.storefront.Backends;

import org.json.JSONObject;

import io.reactivex.Observable;

/**
 * Posts the cart to a merchant's cart hook (an integration with event "onload" and id "POST");
 * emits the hook's answer ({"actions": [...]}).
 */
public class HookPostTask {
    private final String url;
    private final JSONObject body;

    public HookPostTask(String url, JSONObject body) {
        this.url = url;
        this.body = body;
    }

    public Observable<JSONObject> getObservable() {
        return Backends.postJson(url, body);
    }
}
