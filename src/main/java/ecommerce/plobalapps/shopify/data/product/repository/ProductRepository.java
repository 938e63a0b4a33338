/*
 * Loads products as RxJava sources whose blocking work runs only on subscription.
 * getProductsByVariant and the static productOfVariant send one Storefront GraphQL query for a
 * variant's node, parse its product and move that variant to the front of the variant list.
 * getProducts pages a collection through ProductSearchService for any integration whose type isn't
 * "shopify_filters", and through CollectionProductsQuery otherwise. It wraps the products and a
 * status object in a ConfigModel.
 */
package ecommerce.plobalapps.shopify.data.product.repository;

import android.content.Context;
import android.os.Bundle;

import com.shopify.buy3.GraphClient;
import com.shopify.buy3.GraphError;

import org.json.JSONObject;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.api.graph.StorefrontCall;
import ecommerce.plobalapps.shopify.api.queries.CollectionProductsQuery;
import ecommerce.plobalapps.shopify.common.AppBackend;
import ecommerce.plobalapps.shopify.parser.ProductParser;
import ecommerce.plobalapps.shopify.services.ProductSearchService;
import io.reactivex.Observable;
import io.reactivex.Single;
import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.ProductModel;

/**
 * Products for the cart and the product lists: the product of a variant (its variant first), and a
 * collection's next page through a search integration or the Storefront API.
 */
public class ProductRepository {
    /**
     * The query reaches the product through the variant node, and the fields come from
     * ProductParser's appended fragment. productOfVariant starts from
     * StorefrontCall.productVariables and sets only $id itself.
     */
    static final String BY_VARIANT = "query ProductOfVariant($id: ID!, $identifiers: [HasMetafieldsIdentifier!]!, $variants: Int!) {"
            + " node(id: $id) { ... on ProductVariant { id product { ...ProductFields } } } } " + ProductParser.PRODUCT_FIELDS;

    private final GraphClient client;

    public ProductRepository(GraphClient client, Context context) {
        this.client = client;
        AppBackend.init(context);
    }

    /**
     * Builds a new repository on each call, with a null GraphClient and the context that
     * AppBackend already holds.
     */
    public static ProductRepository getInstance() {
        return new ProductRepository(null, AppBackend.context());
    }

    /** The product of a variant, with that variant first in its variant list; an unknown variant is an error. */
    public Single<ArrayList<ProductModel>> getProductsByVariant(final String variantId) {
        // fromCallable defers the blocking query until subscription, so an exception from
        // productOfVariant reaches the subscriber as onError.
        return Single.fromCallable(() -> {
            ArrayList<ProductModel> list = new ArrayList<>();
            list.add(productOfVariant(client, variantId));
            return list;
        });
    }

    /** Blocking: the product of a variant, that variant first. */
    public static ProductModel productOfVariant(GraphClient client, String variantId) throws Exception {
        JSONObject variables = StorefrontCall.productVariables(null, false);
        variables.put("id", StorefrontCall.gid("ProductVariant", variantId));
        JSONObject data = StorefrontCall.run(client, BY_VARIANT, variables);
        // Null data, or a node without a product (for example an id that is not a variant),
        // becomes a GraphError, so callers never get a null product.
        JSONObject node = data == null ? null : data.optJSONObject("node");
        if (node == null || node.optJSONObject("product") == null) {
            throw new GraphError("Variant not found: " + variantId);
        }
        ProductModel product = ProductParser.fromStorefront(node.getJSONObject("product"));
        String id = node.optString("id");
        // Moves the variant whose id equals the node's id to index 0. For example, variants [A, B,
        // C] with id C become [C, A, B]. When no id matches, the order stays as parsed.
        for (int i = 0; i < product.getVariantList().size(); i++) {
            if (id.equals(product.getVariantList().get(i).getVariants_Id())) {
                product.getVariantList().add(0, product.getVariantList().remove(i));
                break;
            }
        }
        // Set from the node even when no variant in the list matched.
        product.selectedVariantId = id;
        return product;
    }

    /**
     * A collection's next page: through the search integration when one is given, else the
     * Storefront collection. {object1: products, object2: {REQUEST_STATUS, products_end, TAG}}.
     */
    public Observable<ConfigModel> getProducts(final Context context, final String categoryId, final String handle, final String sort,
                                               final IntegrationsModel integration, final String query, final String sourceScreen, final Object subId) {
        return Observable.fromCallable(() -> {
            ConfigModel model = new ConfigModel();
            JSONObject status = new JSONObject();
            // A null integration, or one of type shopify_filters, takes the Storefront collection
            // branch below.
            if (integration != null && !"shopify_filters".equals(integration.getType())) {
                CategoryModel category = new CategoryModel();
                category.setCategory_id(categoryId);
                category.setHandle(handle);
                Bundle bundle = new ProductSearchService(context, new JSONObject(), sourceScreen, query, sort, "", category, integration).run();
                // The list is read under the key that ProductSearchService.listKey gives for this
                // context.
                model.object1 = bundle.getParcelableArrayList(ProductSearchService.listKey(context));
                status.put("REQUEST_STATUS", bundle.getBoolean("REQUEST_STATUS"));
                status.put("products_end", bundle.getBoolean("products_end"));
                status.put("TAG", bundle.getString("TAG", ""));
            } else {
                CollectionProductsQuery collection = new CollectionProductsQuery(null, client, context, sourceScreen, false);
                // A non-empty categoryId is looked up by its Collection global id; otherwise the
                // handle is used, even when it is null.
                boolean byId = categoryId != null && !categoryId.isEmpty();
                Object[] page = collection.page(byId ? "id" : "handle", byId ? StorefrontCall.gid("Collection", categoryId) : handle,
                        null, null, query, sort, "");
                // page[0] holds the products, page[1] the tag and page[2] whether more pages
                // follow, so products_end is its negation. For example, page[2] = false gives
                // products_end = true.
                model.object1 = page[0];
                // Always true in this branch, because a failing page() throws out of the callable
                // and reaches the subscriber as onError instead.
                status.put("REQUEST_STATUS", true);
                status.put("products_end", !(Boolean) page[2]);
                status.put("TAG", page[1]);
            }
            model.object2 = status;
            return model;
        });
    }
}
