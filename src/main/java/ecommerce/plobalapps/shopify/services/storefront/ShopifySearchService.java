/*
 * Pages through Storefront search results with a reusable, stateful request. prepare sets the
 * keywords, metafield identifiers and starting cursor, sortByPrice optionally switches the order,
 * and execute builds the GraphQL variables from those fields and runs QUERY through
 * StorefrontCall. The fields are read inside the callable, so they take their values at
 * subscription time, not when execute is called. To page, the caller passes the emitted end cursor
 * (object3) back as prepare's tag while object2 is true.
 */
package ecommerce.plobalapps.shopify.services.storefront;

import android.content.Context;
import android.text.TextUtils;

import com.shopify.buy3.GraphClient;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.api.graph.StorefrontCall;
import ecommerce.plobalapps.shopify.common.AppBackend;
import ecommerce.plobalapps.shopify.parser.ProductParser;
import io.reactivex.Observable;
import plobalapps.android.baselib.model.ConfigModel;

/**
 * Product search through the Storefront API's search: one page per call (tag: the cursor after
 * which it starts, "" for the first). Emits {object1: products, object2: whether a next page
 * exists, object3: the page's end cursor}.
 */
public class ShopifySearchService {
    /**
     * Asks only for PRODUCT results. The ProductParser fragment text is appended so that
     * ...ProductFields resolves within the same query document.
     */
    static final String QUERY = "query Search($query: String!, $first: Int!, $after: String, $sortKey: SearchSortKeys, $reverse: Boolean,"
            + " $filters: [ProductFilter!], $identifiers: [HasMetafieldsIdentifier!]!, $variants: Int!) {"
            + " search(query: $query, first: $first, after: $after, sortKey: $sortKey, reverse: $reverse, productFilters: $filters, types: [PRODUCT]) {"
            + " totalCount pageInfo { hasNextPage endCursor } nodes { ... on Product { ...ProductFields } } } } " + ProductParser.PRODUCT_FIELDS;

    private final GraphClient client;
    private final boolean defaultVariantOnly;
    private String keywords = "";
    private Object identifiers;
    private String after;
    private String sortKey = "RELEVANCE";
    private boolean reverse;

    public ShopifySearchService(GraphClient client, Context context, boolean defaultVariantOnly) {
        this.client = client;
        this.defaultVariantOnly = defaultVariantOnly;
        AppBackend.init(context);
    }

    /** input.object1: the metafield identifiers to fetch. */
    public ShopifySearchService prepare(String keywords, ConfigModel input, String tag) {
        // Keywords are trimmed and null becomes "", so "  shoes " is sent as "shoes".
        this.keywords = keywords == null ? "" : keywords.trim();
        this.identifiers = input == null ? null : input.object1;
        // An empty or null tag leaves after as null. execute then omits the after variable, so the
        // first page is returned.
        this.after = TextUtils.isEmpty(tag) ? null : tag;
        return this;
    }

    /** Sorts by price (ascending, or descending with reverse); the default is relevance. */
    public ShopifySearchService sortByPrice(boolean reverse) {
        // The sort stays with the instance: prepare resets neither sortKey nor reverse, so later
        // pages keep the price order.
        this.sortKey = "PRICE";
        this.reverse = reverse;
        return this;
    }

    public Observable<ConfigModel> execute() {
        return Observable.fromCallable(() -> {
            JSONObject variables = StorefrontCall.productVariables(identifiers, defaultVariantOnly);
            variables.put("query", keywords);
            variables.put("first", StorefrontCall.PAGE_SIZE);
            if (after != null) variables.put("after", after);
            variables.put("sortKey", sortKey);
            variables.put("reverse", reverse);
            JSONObject search = StorefrontCall.run(client, QUERY, variables).getJSONObject("search");
            JSONObject pageInfo = search.getJSONObject("pageInfo");
            ConfigModel model = new ConfigModel();
            model.object1 = StorefrontCall.products(search);
            model.object2 = pageInfo.optBoolean("hasNextPage");
            model.object3 = pageInfo.isNull("endCursor") ? "" : pageInfo.optString("endCursor");
            return model;
        });
    }
}
