package ecommerce.plobalapps.shopify.services.filters;

import java.util.HashMap;

import io.reactivex.Observable;
import plobalapps.android.baselib.network.Http;

/** The facets (filters and their values) at a search provider's facets URL, as its JSON text. */
public class FacetsRequest {
    private final String url;

    public FacetsRequest(String url, Object context) {
        this.url = url;
    }

    public Observable<String> execute() {
        return Observable.fromCallable(() -> Http.get(url, new HashMap<>()));
    }
}
