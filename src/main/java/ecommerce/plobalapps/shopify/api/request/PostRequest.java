package ecommerce.plobalapps.shopify.api.request;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.common.AppBackend;
import io.reactivex.Observable;
import plobalapps.android.baselib.network.Http;

/** POSTs a JSON body with headers to an integration's URL; emits the reply's text (such as a page's HTML). */
public class PostRequest {
    private final String url;
    private final JSONObject body;
    private final JSONObject headers;

    public PostRequest(Object url, JSONObject body, JSONObject headers) {
        this.url = String.valueOf(url);
        this.body = body == null ? new JSONObject() : body;
        this.headers = headers;
    }

    public Observable<String> getObservable() {
        return Observable.fromCallable(() -> Http.post(url, body.toString(), AppBackend.headers(headers)));
    }
}
