package ecommerce.plobalapps.shopify.tasks;

import ecommerce.plobalapps.shopify.storefront.Backends;

import org.json.JSONObject;

import io.reactivex.Observable;

/**
 * The cart's integration hooks: the merchant's hook that the cart posts its contents to.
 */
public final class IntegrationHook {

    private IntegrationHook() {
    }

    /** Posts the cart's JSON to the hook and emits the hook's answer ({"actions": [...]}). */
    public static class PostRequest {
        private final String url;
        private final JSONObject body;

        public PostRequest(String url, JSONObject body) {
            this.url = url;
            this.body = body;
        }

        public Observable<JSONObject> toObservable() {
            return Backends.postJson(url, body);
        }
    }
}
