/*
 * Fetches a collection's id, handle and title on ApiExecutor's pool and delivers a ConfigModel, or
 * the failure, on the main thread. fetchById turns a numeric id into a Collection global id first;
 * fetchByHandle sends the handle as given.
 */
package ecommerce.plobalapps.shopify.api.queries;

import android.content.Context;

import com.shopify.buy3.GraphClient;
import com.shopify.buy3.GraphError;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.api.callbacks.ShopifyCallbacks;
import ecommerce.plobalapps.shopify.api.config.StoreConfig;
import ecommerce.plobalapps.shopify.api.executors.ApiExecutor;
import ecommerce.plobalapps.shopify.api.graph.StorefrontCall;
import ecommerce.plobalapps.shopify.common.AppBackend;
import plobalapps.android.baselib.model.ConfigModel;

/** Looks a collection up by id or handle: the callback gets {object1: id, object2: title, object4: handle}. */
public class CollectionLookupQuery {
    /**
     * lookup puts exactly one key into the variables, so only one of $id and $handle is ever set.
     */
    static final String QUERY = "query CollectionLookup($id: ID, $handle: String) { collection(id: $id, handle: $handle) { id handle title } }";

    private final GraphClient client;

    public CollectionLookupQuery(StoreConfig storeConfig, GraphClient client, Context context) {
        this.client = client;
        AppBackend.init(context);
    }

    public void fetchById(String id, ConfigModel input, ShopifyCallbacks.ResponseCallback callback) {
        lookup("id", StorefrontCall.gid("Collection", id), callback);
    }

    public void fetchByHandle(String handle, ConfigModel input, ShopifyCallbacks.ResponseCallback callback) {
        lookup("handle", handle, callback);
    }

    private void lookup(final String by, final String value, final ShopifyCallbacks.ResponseCallback callback) {
        ApiExecutor.getInstance().background(() -> {
            try {
                JSONObject data = StorefrontCall.run(client, QUERY, new JSONObject().put(by, value));
                // No matching collection is turned into a GraphError, so the callback's onError
                // receives it by the same path as a network or query failure.
                JSONObject collection = data == null ? null : data.optJSONObject("collection");
                if (collection == null) {
                    throw new GraphError("Collection not found: " + value);
                }
                // Shares CollectionProductsQuery's model builder, so object3 is null here as well.
                final ConfigModel model = CollectionProductsQuery.collectionModel(collection);
                StorefrontCall.onMain(() -> callback.onResponse(model));
            } catch (final Exception e) {
                StorefrontCall.onMain(() -> callback.onError(e));
            }
        });
    }
}
