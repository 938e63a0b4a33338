package ecommerce.plobalapps.shopify.requests.hooks;

import ecommerce.plobalapps.shopify.storefront.Backends;

import org.json.JSONObject;

import io.reactivex.Observable;

/**
 * Posts the device and cart details to a merchant's cart hook; emits the hook's answer
 * ({"actions": [{"call", "params"}]}).
 */
public class HooksRequest {
    private final String url;
    private final JSONObject body;

    public HooksRequest(String url, JSONObject body) {
        this.url = url;
        this.body = body;
    }

    public Observable<JSONObject> getObservable() {
        return Backends.postJson(url, body);
    }
}
