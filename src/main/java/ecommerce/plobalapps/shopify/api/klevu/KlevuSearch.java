/*
 * Gives KlevuSearchService a search-screen name; the constructor forwards every argument
 * unchanged, so all search behaviour belongs to the parent.
 */
package ecommerce.plobalapps.shopify.api.klevu;

import ecommerce.plobalapps.shopify.services.klevu.KlevuSearchService;
import plobalapps.android.baselib.model.IntegrationsModel;

/** The search screen's Klevu search: KlevuSearchService. */
public class KlevuSearch extends KlevuSearchService {
    public KlevuSearch(Object context, IntegrationsModel integration, String keywords, String tag, Object sourceScreen) {
        super(context, integration, keywords, tag, sourceScreen);
    }
}
