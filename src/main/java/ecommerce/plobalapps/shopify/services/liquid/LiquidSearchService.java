/*
 * Wraps one page of the shop's Liquid search in an Observable; the request runs only on
 * subscription, through SearchProviders.search.
 */
package ecommerce.plobalapps.shopify.services.liquid;

import ecommerce.plobalapps.shopify.services.search.SearchProviders;
import io.reactivex.Observable;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.IntegrationsModel;

/** Search through the shop's Liquid search page (GET {url}/search?key=&q=&page=&per_page=). */
public class LiquidSearchService {
    private final IntegrationsModel integration;
    private final String keywords;
    private final String tag;
    private final boolean showOutOfStock;

    public LiquidSearchService(Object context, IntegrationsModel integration, String keywords, String tag, String logTag, boolean showOutOfStock) {
        this.integration = integration;
        this.keywords = keywords;
        this.tag = tag;
        this.showOutOfStock = showOutOfStock;
    }

    public Observable<ConfigModel> search() {
        // showOutOfStock is passed on. When it is false, out-of-stock products are dropped after
        // parsing, so a page can hold fewer items than the page size. Sort, filters and collection
        // stay empty.
        return Observable.fromCallable(() -> SearchProviders.search(SearchProviders.LIQUID, integration, keywords, tag, "", "", "", showOutOfStock));
    }
}
