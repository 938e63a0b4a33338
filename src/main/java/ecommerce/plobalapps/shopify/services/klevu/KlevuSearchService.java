/*
 * Wraps one Klevu search page in an Observable that calls SearchProviders.search when subscribed,
 * with no sort, filters or collection, and with out-of-stock products kept.
 */
package ecommerce.plobalapps.shopify.services.klevu;

import ecommerce.plobalapps.shopify.services.search.SearchProviders;
import io.reactivex.Observable;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.IntegrationsModel;

/** Search through Klevu (GET {url}/search?ticket=&term=&paginationStartsFrom=&noOfResults=). */
public class KlevuSearchService {
    private final IntegrationsModel integration;
    private final String keywords;
    private final String tag;

    public KlevuSearchService(Object context, IntegrationsModel integration, String keywords, String tag, Object sourceScreen) {
        this.integration = integration;
        this.keywords = keywords;
        this.tag = tag;
    }

    public Observable<ConfigModel> search() {
        // tag is the previous reply's TAG; "" or null asks for the first page.
        return Observable.fromCallable(() -> SearchProviders.search(SearchProviders.KLEVU, integration, keywords, tag, "", "", "", true));
    }
}
