/*
 * Runs one InstantSearch+ page on subscription. The search call takes the URL directly and an
 * empty key.
 */
package ecommerce.plobalapps.shopify.services.search;

import io.reactivex.Observable;
import plobalapps.android.baselib.model.ConfigModel;

/**
 * InstantSearch+ products (GET {url}?q=&page=&per_page=&categories=): the products, and on the
 * first page with categoryFetch the matching collections as object3.
 */
public class InstantSearchProductsService {
    private final String url;
    private final String keywords;
    private final String tag;
    private final boolean showOutOfStock;
    private final boolean categoryFetch;

    public InstantSearchProductsService(Object context, String url, String keywords, String tag, boolean showOutOfStock, boolean categoryFetch) {
        this.url = url;
        this.keywords = keywords;
        this.tag = tag;
        this.showOutOfStock = showOutOfStock;
        this.categoryFetch = categoryFetch;
    }

    public Observable<ConfigModel> search() {
        return Observable.fromCallable(() -> {
            // SearchProviders asks for categories only on the first page (categories=1 when the
            // page is 0).
            ConfigModel model = SearchProviders.search(SearchProviders.INSTANTSEARCH, url, "", keywords, tag, "", "", "", showOutOfStock);
            // Categories in the reply are dropped unless the caller asked for them, so object3 is
            // then null.
            if (!categoryFetch) {
                model.object3 = null;
            }
            return model;
        });
    }
}
