package ecommerce.plobalapps.shopify.handlers;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.api.request.PostRequest;
import io.reactivex.Observable;

/** The account page's integrations: their content comes from their URLs. */
public final class IntegrationHandler {
    private IntegrationHandler() {
    }

    /** POSTs {json_data} with headers to an integration's URL; emits the reply's text (HTML). */
    public static class Request {
        private final PostRequest request;

        public Request(Object url, JSONObject body, JSONObject headers) {
            request = new PostRequest(url, body, headers);
        }

        public Observable<String> getObservable() {
            return request.getObservable();
        }
    }
}
