/*
 * A single shared Boost Commerce wrapper over SearchProviders. It builds filter queries in Boost
 * syntax and runs one search page lazily, on subscription.
 */
package ecommerce.plobalapps.shopify.services.search;

import java.util.ArrayList;

import io.reactivex.Observable;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.FilterModel;
import plobalapps.android.baselib.model.IntegrationsModel;

/** Search through Boost Commerce (GET {url}/search?shop=&q=&page=&limit=&pf_t_f[]=...). */
public class BoostService {
    private static final BoostService INSTANCE = new BoostService();

    public static BoostService getInstance() {
        return INSTANCE;
    }

    public String buildFilterQuery(ArrayList<FilterModel> filters) {
        return SearchProviders.buildFilterQuery(SearchProviders.BOOST, filters);
    }

    public Observable<ConfigModel> search(Object context, IntegrationsModel integration, String keywords, String tag, String filterQuery,
                                          boolean showOutOfStock, Object sourceScreen) {
        // No sort and no collection are sent. filterQuery is appended to the URL as is, so it is
        // expected in buildFilterQuery's form.
        return Observable.fromCallable(() -> SearchProviders.search(SearchProviders.BOOST, integration, keywords, tag, "", filterQuery, "", showOutOfStock));
    }
}
