/*
 * Reuses CollectionProductsQuery's paging with the collection found by handle. fetchProducts
 * passes no filters and empty sort and tags, so the default collection order applies, and its
 * StoreConfig list key starts with "handle:", keeping its cursor apart from id-based lists.
 */
package ecommerce.plobalapps.shopify.api.queries;

import android.content.Context;

import com.shopify.buy3.GraphClient;

import ecommerce.plobalapps.shopify.api.callbacks.ShopifyCallbacks;
import ecommerce.plobalapps.shopify.api.config.StoreConfig;
import plobalapps.android.baselib.model.ConfigModel;

/** A collection's products by the collection's handle, paged like CollectionProductsQuery. */
public class CollectionByHandleQuery extends CollectionProductsQuery {

    public CollectionByHandleQuery(StoreConfig storeConfig, GraphClient client, Context context, String sourceScreen, boolean defaultVariantOnly) {
        super(storeConfig, client, context, sourceScreen, defaultVariantOnly);
    }

    public void fetchProducts(String handle, ConfigModel input, String searchTerm, ShopifyCallbacks.MultiResponseCallback callback) {
        fetch("handle", handle, null, input, searchTerm, "", "", callback);
    }
}
