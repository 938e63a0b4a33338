/*
 * Exposes InstantSearchKeywordsService under the search package, passing every constructor
 * argument through unchanged; all of its behaviour lives in the superclass.
 */
package ecommerce.plobalapps.shopify.api.search;

import ecommerce.plobalapps.shopify.services.search.InstantSearchKeywordsService;

/** The search screen's InstantSearch+ keyword suggestions: InstantSearchKeywordsService. */
public class InstantSearchKeywords extends InstantSearchKeywordsService {
    public InstantSearchKeywords(Object context, String url, String keywords, String tag, boolean showOutOfStock) {
        super(context, url, keywords, tag, showOutOfStock);
    }
}
