/*
 * Gives LiquidSearchService a search-screen name; the constructor forwards every argument, logTag
 * and showOutOfStock included, so behaviour is entirely the parent's.
 */
package ecommerce.plobalapps.shopify.api.liquid;

import ecommerce.plobalapps.shopify.services.liquid.LiquidSearchService;
import plobalapps.android.baselib.model.IntegrationsModel;

/** The search screen's Liquid search: LiquidSearchService. */
public class LiquidSearch extends LiquidSearchService {
    public LiquidSearch(Object context, IntegrationsModel integration, String keywords, String tag, String logTag, boolean showOutOfStock) {
        super(context, integration, keywords, tag, logTag, showOutOfStock);
    }
}
