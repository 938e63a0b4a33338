/*
 * Loads one product from the Storefront API and parses it into a ProductModel. The query is chosen
 * by whether the given key looks like an id or a handle. fetchProduct hands the blocking static
 * fetch to the ApiExecutor, which answers the listener; fetch can also be called directly off the
 * main thread. The constructor stores the application context in AppBackend before any request
 * runs.
 */
package ecommerce.plobalapps.shopify.api.requests;

import android.content.Context;

import com.shopify.buy3.GraphClient;
import com.shopify.buy3.GraphError;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.api.callbacks.ApiCallbacks;
import ecommerce.plobalapps.shopify.api.executors.ApiExecutor;
import ecommerce.plobalapps.shopify.api.graph.StorefrontCall;
import ecommerce.plobalapps.shopify.common.AppBackend;
import ecommerce.plobalapps.shopify.parser.ProductParser;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.ProductModel;

/** One product with all its variants, by id (or handle): the listener gets its ProductModel. */
public class ProductRequest {
    static final String BY_ID = "query Product($id: ID!, $identifiers: [HasMetafieldsIdentifier!]!, $variants: Int!) {"
            + " product(id: $id) { ...ProductFields } } " + ProductParser.PRODUCT_FIELDS;
    static final String BY_HANDLE = "query ProductByHandle($handle: String!, $identifiers: [HasMetafieldsIdentifier!]!, $variants: Int!) {"
            + " product(handle: $handle) { ...ProductFields } } " + ProductParser.PRODUCT_FIELDS;

    private final ApiExecutor executor;
    private final GraphClient client;
    private final String sourceScreen;

    public ProductRequest(ApiExecutor executor, GraphClient client, Context context, String sourceScreen) {
        // When no executor is given, the shared ApiExecutor instance is used.
        this.executor = executor == null ? ApiExecutor.getInstance() : executor;
        this.client = client;
        this.sourceScreen = sourceScreen;
        AppBackend.init(context);
    }

    /** input.object1: the metafield identifiers to fetch; position: unused (-1). */
    public void fetchProduct(final String productId, final ConfigModel input, int position, ApiCallbacks.ResponseListener listener) {
        // Only input.object1 is used; a null input sends null identifiers to productVariables.
        executor.execute(() -> fetch(client, productId, input == null ? null : input.object1), listener);
    }

    /** The product (blocking); an unknown product is a GraphError. */
    public static ProductModel fetch(GraphClient client, String productId, Object identifiers) throws Exception {
        boolean handle = productId != null && !productId.startsWith("gid://") && !productId.matches("[0-9]+");
        JSONObject variables = StorefrontCall.productVariables(identifiers, false);
        // Only the variable that the chosen query declares is set: "handle" for BY_HANDLE, and
        // "id" for BY_ID. A numeric key is first wrapped by gid as a Product id.
        variables.put(handle ? "handle" : "id", handle ? productId : StorefrontCall.gid("Product", productId));
        JSONObject data = StorefrontCall.run(client, handle ? BY_HANDLE : BY_ID, variables);
        // A missing data object and a null product are both turned into a GraphError below, so
        // callers never get a null ProductModel.
        JSONObject product = data == null ? null : data.optJSONObject("product");
        if (product == null) {
            throw new GraphError("Product not found: " + productId);
        }
        return ProductParser.fromStorefront(product);
    }
}
