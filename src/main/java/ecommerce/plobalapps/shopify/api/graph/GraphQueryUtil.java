package ecommerce.plobalapps.shopify.api.graph;

import android.content.Context;

import com.shopify.buy3.GraphClient;

import ecommerce.plobalapps.shopify.services.storefront.ShopifySearchService;
import io.reactivex.Single;
import plobalapps.android.baselib.model.ConfigModel;

/**
 * The search screen's Storefront search: a page of products for a text (tag: the cursor to start
 * after). Emits {object1: products, object2: whether a next page exists, object3: the end cursor}.
 */
public class GraphQueryUtil {
    private final GraphClient client;
    private final Context context;

    public GraphQueryUtil(GraphClient client, Context context, boolean graphSearchEnabled) {
        this.client = client;
        this.context = context;
    }

    public Single<ConfigModel> search(String keywords, ConfigModel input, String tag) {
        return new ShopifySearchService(client, context, false).prepare(keywords, input, tag).execute().singleOrError();
    }
}
