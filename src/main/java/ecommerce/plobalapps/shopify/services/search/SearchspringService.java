/*
 * Serves the product lists' Searchspring needs as a singleton. Filter queries are built by
 * delegating to SearchSpringService. Collection pages come from SearchProviders.collectionPage
 * with the SEARCHSPRING provider.
 */
package ecommerce.plobalapps.shopify.services.search;

import java.util.ArrayList;

import io.reactivex.Observable;
import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.IntegrationsModel;

import plobalapps.android.baselib.model.FilterModel;

/** The product lists' Searchspring filter queries (filter.field=value); and its collection pages. */
public class SearchspringService {
    private static final SearchspringService INSTANCE = new SearchspringService();

    public static SearchspringService getInstance() {
        return INSTANCE;
    }

    public String buildFilterQuery(ArrayList<FilterModel> filters) {
        // Delegating means both Searchspring classes produce the same filter.field=value strings.
        return SearchSpringService.getInstance().buildFilterQuery(filters);
    }

    /** A collection's next page: {object1: products, object2: {REQUEST_STATUS, products_end, TAG}}. */
    public Observable<ConfigModel> getProducts(Object context, IntegrationsModel integration, CategoryModel category, String keywords,
                                               String filterQuery, String sort, boolean showOutOfStock, String sourceScreen) {
        // A null keywords value becomes an empty string before the provider sees it. The page is
        // fetched only when the Observable is subscribed.
        return Observable.fromCallable(() -> SearchProviders.collectionPage(SearchProviders.SEARCHSPRING, integration, category,
                keywords == null ? "" : keywords, filterQuery, sort, showOutOfStock));
    }
}
