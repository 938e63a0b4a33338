/*
 * Runs Searchanise searches through SearchProviders with the SEARCHANISE provider. Each instance
 * fixes the keywords, tag and sort, so a search call varies only the filter query.
 * buildFilterQuery produces that filter query from the chosen filters. The shared instance exists
 * for that purpose and is built with null and empty values.
 */
package ecommerce.plobalapps.shopify.services.search;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.common.AppBackend;
import io.reactivex.Observable;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.FilterModel;
import plobalapps.android.baselib.model.IntegrationsModel;

/** Search through Searchanise (GET {url}/search?api_key=&q=&startIndex=&maxResults=&restrictBy[f]=...). */
public class SearchaniseService {
    /** The filter-query builder of the product lists. */
    public static final SearchaniseService instance = new SearchaniseService(null, null, "", "", "", null);

    private final IntegrationsModel integration;
    private final String keywords;
    private final String tag;
    private final String sort;

    public SearchaniseService(Object context, IntegrationsModel integration, String keywords, String tag, String sort, Object sourceScreen) {
        // Only a real Android Context reaches AppBackend.init. Any other object, including the
        // null given by the shared instance, passes null.
        AppBackend.init(context instanceof android.content.Context ? (android.content.Context) context : null);
        this.integration = integration;
        this.keywords = keywords;
        this.tag = tag;
        this.sort = sort;
    }

    /** One page of results; filterQuery in restrictBy form ("" for none). */
    public Observable<ConfigModel> search(String filterQuery) {
        // Out-of-stock products are requested on every call, since the flag is fixed at true. The
        // request runs only on subscription.
        return Observable.fromCallable(() -> SearchProviders.search(SearchProviders.SEARCHANISE, integration, keywords, tag, sort, filterQuery, "", true));
    }

    public String buildFilterQuery(ArrayList<FilterModel> filters) {
        return SearchProviders.buildFilterQuery(SearchProviders.SEARCHANISE, filters);
    }
}
