/*
 * Runs product searches on Searchspring as a singleton whose methods pass everything to
 * SearchProviders with the SEARCHSPRING provider. buildFilterQuery turns the chosen filters into
 * the string that search then takes as its filterQuery.
 */
package ecommerce.plobalapps.shopify.services.search;

import java.util.ArrayList;

import io.reactivex.Observable;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.FilterModel;
import plobalapps.android.baselib.model.IntegrationsModel;

/** Search through Searchspring (GET {url}/search?siteId=&q=&page=&resultsPerPage=&filter.f=...). */
public class SearchSpringService {
    private static final SearchSpringService INSTANCE = new SearchSpringService();

    public static SearchSpringService getInstance() {
        return INSTANCE;
    }

    public String buildFilterQuery(ArrayList<FilterModel> filters) {
        return SearchProviders.buildFilterQuery(SearchProviders.SEARCHSPRING, filters);
    }

    public Observable<ConfigModel> search(Object context, IntegrationsModel integration, String keywords, String tag, String filterQuery,
                                          boolean showOutOfStock, Object sourceScreen) {
        // The lookup runs only when the Observable is subscribed. The sort and the argument after
        // filterQuery are passed as empty strings.
        return Observable.fromCallable(() -> SearchProviders.search(SearchProviders.SEARCHSPRING, integration, keywords, tag, "", filterQuery, "", showOutOfStock));
    }
}
