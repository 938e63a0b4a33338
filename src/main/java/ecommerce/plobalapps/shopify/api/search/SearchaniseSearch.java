/*
 * Exposes SearchaniseService under the search package, passing the context, integration, keywords,
 * tag, sort and source screen through unchanged; the superclass does all the work.
 */
package ecommerce.plobalapps.shopify.api.search;

import ecommerce.plobalapps.shopify.services.search.SearchaniseService;
import plobalapps.android.baselib.model.IntegrationsModel;

/** The search screen's Searchanise search: SearchaniseService. */
public class SearchaniseSearch extends SearchaniseService {
    public SearchaniseSearch(Object context, IntegrationsModel integration, String keywords, String tag, String sort, Object sourceScreen) {
        super(context, integration, keywords, tag, sort, sourceScreen);
    }
}
