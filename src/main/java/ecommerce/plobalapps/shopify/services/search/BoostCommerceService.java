/*
 * A shared entry point for Boost Commerce. Filter queries follow BoostService's rules, and
 * collection pages go through SearchProviders.collectionPage, which remembers for each list which
 * page comes next.
 */
package ecommerce.plobalapps.shopify.services.search;

import java.util.ArrayList;

import io.reactivex.Observable;
import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.IntegrationsModel;

import plobalapps.android.baselib.model.FilterModel;

/** The product lists' Boost Commerce filter queries (pf_t_field[]=value); and its collection pages. */
public class BoostCommerceService {
    private static final BoostCommerceService INSTANCE = new BoostCommerceService();

    public static BoostCommerceService getInstance() {
        return INSTANCE;
    }

    /**
     * Gives the same result as BoostService.buildFilterQuery, e.g. a vendor filter with A selected
     * becomes pf_t_vendor[]=A, URL-encoded.
     */
    public String buildFilterQuery(ArrayList<FilterModel> filters) {
        return BoostService.getInstance().buildFilterQuery(filters);
    }

    /** A collection's next page: {object1: products, object2: {REQUEST_STATUS, products_end, TAG}}. */
    public Observable<ConfigModel> getProducts(Object context, IntegrationsModel integration, CategoryModel category, String keywords,
                                               String filterQuery, String sort, boolean showOutOfStock, String sourceScreen) {
        // Null keywords become "" before they reach the list key and the query.
        return Observable.fromCallable(() -> SearchProviders.collectionPage(SearchProviders.BOOST, integration, category,
                keywords == null ? "" : keywords, filterQuery, sort, showOutOfStock));
    }
}
