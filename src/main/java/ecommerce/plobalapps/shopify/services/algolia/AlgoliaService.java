/*
 * A single shared Algolia search helper. search() runs SearchProviders.search on subscription and
 * registers each subscription in a CompositeDisposable, so cancel() can stop them all. The filter
 * screen's custom filters are kept on the same shared instance.
 */
package ecommerce.plobalapps.shopify.services.algolia;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.services.search.SearchProviders;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.IntegrationsModel;

/**
 * Search through Algolia (POST {url}/indexes/products/query {query, filters, page, hitsPerPage},
 * header X-Algolia-API-Key); the custom filters of the filter screen are kept here.
 */
public class AlgoliaService {
    private static final AlgoliaService INSTANCE = new AlgoliaService();
    private final CompositeDisposable running = new CompositeDisposable();
    private JSONObject customFilters;

    public static AlgoliaService getInstance() {
        return INSTANCE;
    }

    public Observable<ConfigModel> search(Object context, String keywords, IntegrationsModel integration, String tag, Object sourceScreen,
                                          String filterQuery) {
        // No sort and no collection are sent, and out-of-stock products are kept.
        return Observable.fromCallable(() -> SearchProviders.search(SearchProviders.ALGOLIA, integration, keywords, tag, "", filterQuery, "", true))
                .doOnSubscribe(running::add);
    }

    /** Stops the searches that are running. */
    public void cancel() {
        // clear() disposes the tracked subscriptions but leaves the container open, so later
        // searches can still be added.
        running.clear();
    }

    public void setCustomFilters(JSONObject filters) {
        customFilters = filters;
    }

    public JSONObject getCustomFilters() {
        return customFilters;
    }
}
