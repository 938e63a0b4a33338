/*
 * Exposes InstantSearchProductsService under the search package. The only change is that url,
 * taken as an Object, is turned into text with String.valueOf, so a null url arrives as "null".
 */
package ecommerce.plobalapps.shopify.api.search;

import ecommerce.plobalapps.shopify.services.search.InstantSearchProductsService;

/** The search screen's InstantSearch+ products: InstantSearchProductsService. */
public class InstantSearchProducts extends InstantSearchProductsService {
    public InstantSearchProducts(Object context, Object url, String keywords, String tag, boolean showOutOfStock, boolean categoryFetch) {
        super(context, String.valueOf(url), keywords, tag, showOutOfStock, categoryFetch);
    }
}
