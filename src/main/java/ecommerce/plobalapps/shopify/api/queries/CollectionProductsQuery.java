/*
 * Loads a collection's products page by page through the Storefront API and reports them on the
 * main thread. The public fetch methods funnel into fetch, which runs page on ApiExecutor's pool.
 * page builds the sort, filter and paging variables, runs QUERY and converts the reply. Paging
 * state lives in StoreConfig under a key built from the lookup, sort, filters and search text, so
 * repeated calls with the same key advance through pages while any change starts a new list. A
 * search term instead fetches one large page and filters it on the device.
 */
package ecommerce.plobalapps.shopify.api.queries;

import android.content.Context;
import android.text.TextUtils;

import com.shopify.buy3.GraphClient;
import com.shopify.buy3.GraphError;
import com.shopify.buy3.Storefront;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

import ecommerce.plobalapps.shopify.api.callbacks.ShopifyCallbacks;
import ecommerce.plobalapps.shopify.api.config.StoreConfig;
import ecommerce.plobalapps.shopify.api.executors.ApiExecutor;
import ecommerce.plobalapps.shopify.api.graph.StorefrontCall;
import ecommerce.plobalapps.shopify.common.AppBackend;
import ecommerce.plobalapps.shopify.parser.ProductParser;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.ProductModel;

/**
 * A collection's products, a page at a time, through the Storefront API: sorted (the app's sort
 * names), filtered (ProductFilters and the category's tags) and paged by cursor (each call of the
 * same list gets its next page; StoreConfig keeps the cursor). The callback gets the products, the
 * page's end cursor, whether a next page exists and the collection's {id, title, metafields, handle}.
 */
public class CollectionProductsQuery {
    /**
     * Takes either $id or $handle. PRODUCT_FIELDS is appended because the nodes use its
     * ProductFields fragment, whose $identifiers and $variants come from productVariables.
     */
    static final String QUERY = "query CollectionProducts($id: ID, $handle: String, $first: Int!, $after: String,"
            + " $sortKey: ProductCollectionSortKeys, $reverse: Boolean, $filters: [ProductFilter!],"
            + " $identifiers: [HasMetafieldsIdentifier!]!, $variants: Int!) {"
            + " collection(id: $id, handle: $handle) { id handle title"
            + " products(first: $first, after: $after, sortKey: $sortKey, reverse: $reverse, filters: $filters) {"
            + " nodes { ...ProductFields } pageInfo { hasNextPage endCursor } } } } " + ProductParser.PRODUCT_FIELDS;

    protected final StoreConfig storeConfig;
    protected final GraphClient client;
    protected final Context context;
    protected final String sourceScreen;
    protected final boolean defaultVariantOnly;

    public CollectionProductsQuery(StoreConfig storeConfig, GraphClient client, Context context, String sourceScreen, boolean defaultVariantOnly) {
        // A null StoreConfig falls back to StoreConfig.getInstance(), which then holds the
        // cursors.
        this.storeConfig = storeConfig == null ? StoreConfig.getInstance() : storeConfig;
        this.client = client;
        this.context = context;
        this.sourceScreen = sourceScreen;
        this.defaultVariantOnly = defaultVariantOnly;
        AppBackend.init(context);
    }

    public void fetchProducts(String collectionId, ConfigModel input, String searchTerm, String sort, String tags,
                              ShopifyCallbacks.MultiResponseCallback callback) {
        fetchFilteredProducts(null, collectionId, input, searchTerm, sort, tags, callback);
    }

    public void fetchFilteredProducts(ArrayList<Storefront.ProductFilter> filters, String collectionId, ConfigModel input,
                                      String searchTerm, String sort, String tags, ShopifyCallbacks.MultiResponseCallback callback) {
        // A numeric id becomes a Collection global id; a null or empty id reaches page and fails
        // there with "No collection given".
        fetch("id", StorefrontCall.gid("Collection", collectionId), filters, input, searchTerm, sort, tags, callback);
    }

    /** Runs the query in the background; the callback runs on the main thread. */
    protected void fetch(final String by, final String value, final ArrayList<Storefront.ProductFilter> filters, final ConfigModel input,
                         final String searchTerm, final String sort, final String tags, final ShopifyCallbacks.MultiResponseCallback callback) {
        ApiExecutor.getInstance().background(() -> {
            try {
                final Object[] page = page(by, value, filters, input, searchTerm, sort, tags);
                StorefrontCall.onMain(() -> callback.onResponse(page[0], page[1], page[2], page[3]));
            } catch (final Exception e) {
                StorefrontCall.onMain(() -> callback.onError(e));
            }
        });
    }

    /** The next page of a collection's list (blocking): {products, end cursor, has next page, collection}. */
    public Object[] page(String by, String value, ArrayList<Storefront.ProductFilter> filters, ConfigModel input,
                         String searchTerm, String sort, String tags) throws GraphError, JSONException {
        // The check runs before any network call, and its error reaches onError on the main thread
        // like any other.
        if (TextUtils.isEmpty(value)) {
            throw new GraphError("No collection given");
        }
        Object[] sortKey = StorefrontCall.collectionSort(sort);
        JSONArray filterJson = StorefrontCall.filters(filters, tags);
        String list = by + ":" + value + "|" + sortKey[0] + sortKey[1] + "|" + filterJson + "|" + (searchTerm == null ? "" : searchTerm);
        boolean search = !TextUtils.isEmpty(searchTerm);
        JSONObject variables = StorefrontCall.productVariables(input == null ? null : input.object1, defaultVariantOnly);
        variables.put(by, value);
        // A search asks for 250 products at once and matches them locally, since QUERY has no text
        // argument; other lists use PAGE_SIZE, 10.
        variables.put("first", search ? 250 : StorefrontCall.PAGE_SIZE);
        // A search never resumes from a cursor; when nextCursor gives null, no after is sent and
        // the first page is fetched.
        String after = search ? null : storeConfig.nextCursor(list);
        if (after != null) {
            variables.put("after", after);
        }
        variables.put("sortKey", sortKey[0]);
        variables.put("reverse", sortKey[1]);
        variables.put("filters", filterJson);
        JSONObject data = StorefrontCall.run(client, QUERY, variables);
        JSONObject collection = data == null ? null : data.optJSONObject("collection");
        if (collection == null) {
            throw new GraphError("Collection not found: " + value);
        }
        JSONObject products = collection.getJSONObject("products");
        JSONObject pageInfo = products.getJSONObject("pageInfo");
        ArrayList<ProductModel> models = StorefrontCall.products(products);
        boolean hasNext = pageInfo.optBoolean("hasNextPage");
        // A null endCursor, as on an empty page, becomes "" rather than optString's text for null.
        String endCursor = pageInfo.isNull("endCursor") ? "" : pageInfo.optString("endCursor");
        if (search) {
            for (Iterator<ProductModel> it = models.iterator(); it.hasNext(); ) {
                if (!StorefrontCall.matches(it.next(), searchTerm)) it.remove();
            }
            // A search result is one page: hasNext is forced false and no cursor is saved, leaving
            // the list's stored position untouched.
            hasNext = false;
        } else {
            // The cursor is saved only after a successful reply, so a failed request leaves it
            // unchanged and a retry fetches the same page.
            storeConfig.savePage(list, endCursor, hasNext);
        }
        return new Object[]{models, endCursor, hasNext, collectionModel(collection)};
    }

    /** {object1: id, object2: title, object3: metafields (none), object4: handle}. */
    static ConfigModel collectionModel(JSONObject collection) {
        ConfigModel model = new ConfigModel();
        model.object1 = collection.optString("id");
        model.object2 = collection.optString("title");
        // Metafields are never filled; QUERY selects only id, handle and title.
        model.object3 = null;
        model.object4 = collection.optString("handle");
        return model;
    }
}
