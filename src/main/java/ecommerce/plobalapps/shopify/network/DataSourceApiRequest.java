package ecommerce.plobalapps.shopify.network;

import java.util.HashMap;

import io.reactivex.Observable;
import plobalapps.android.baselib.network.Http;

/** A home page data source: GET its URL, the reply's text (one home section's JSON). */
public class DataSourceApiRequest {

    public Observable<String> fetch(String url) {
        return Observable.fromCallable(() -> Http.get(url, new HashMap<>()));
    }
}
