/*
 * Loads one page of a collection's products from the search provider that the integration type
 * names, and packs it into a Bundle for the product list. run() takes the collection out of the
 * filter query and builds a list key from the provider, collection, sort, filters and term. It
 * then asks StoreConfig for that list's cursor, calls SearchProviders.search with it, and saves
 * the returned TAG and whether more pages remain. Repeated calls with the same inputs walk forward
 * through the pages, while a change to any input starts a new list at its first page.
 */
package ecommerce.plobalapps.shopify.services;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ecommerce.plobalapps.shopify.api.config.StoreConfig;
import ecommerce.plobalapps.shopify.common.AppBackend;
import ecommerce.plobalapps.shopify.services.search.SearchProviders;
import io.reactivex.Observable;
import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.ProductModel;

/**
 * A collection's products through its search integration, a page per call (StoreConfig keeps the
 * page of each list): sorted, filtered by the filter query (its trailing " AND (key ==id)" clause is
 * the collection, which goes by its id instead). Emits a Bundle {REQUEST_STATUS, product_list (the
 * string resource's name), products_end, TAG}.
 */
public class ProductSearchService {
    /**
     * Matches a clause such as " AND (key ==42)" only at the very end of the query; group 1 is
     * what follows "==" ("42"), and matcher.start() is where the clause begins, so it can be cut
     * off.
     */
    private static final Pattern COLLECTION_CLAUSE = Pattern.compile("\\s*AND\\s*\\(\\s*[^=()]*==\\s*([^()]*)\\)\\s*$");

    private final Context context;
    private final String searchTerm;
    private final String sort;
    private final String filterQuery;
    private final CategoryModel category;
    private final IntegrationsModel integration;

    public ProductSearchService(Object context, JSONObject appDetails, Object sourceScreen, String searchTerm, String sort, String filterQuery,
                                CategoryModel category, IntegrationsModel integration) {
        // Any argument that is not a Context falls back to AppBackend's context, which is then the
        // one passed to init.
        this.context = context instanceof Context ? (Context) context : AppBackend.context();
        AppBackend.init(this.context);
        this.searchTerm = searchTerm;
        this.sort = sort;
        // Null becomes "", so the matcher in run() and the list key always get a string.
        this.filterQuery = filterQuery == null ? "" : filterQuery;
        this.category = category;
        this.integration = integration;
    }

    /** The Bundle key of the product list (the string resource product_list). */
    public static String listKey(Context context) {
        // An empty resource lookup falls back to the literal "product_list".
        String key = AppBackend.resource(context, "product_list");
        return TextUtils.isEmpty(key) ? "product_list" : key;
    }

    public Observable<Bundle> search() {
        return Observable.fromCallable(this::run);
    }

    /** One page (blocking). */
    public Bundle run() throws Exception {
        String filters = filterQuery;
        // The category's id wins over the clause: the clause fills in the collection only when the
        // id is empty, but it is cut from the filters either way. Example: "x AND (key ==42)" with
        // no category gives collection "42" and filters "x".
        String collection = category == null ? "" : category.getCategory_id();
        Matcher matcher = COLLECTION_CLAUSE.matcher(filters);
        if (matcher.find()) {
            if (TextUtils.isEmpty(collection)) collection = matcher.group(1).trim();
            filters = filters.substring(0, matcher.start());
        }
        // The handle is used only when neither the id nor the clause gave a collection.
        if (TextUtils.isEmpty(collection) && category != null) {
            collection = category.getHandle();
        }
        String provider = SearchProviders.provider(integration == null ? "" : integration.getType());
        // Every input is part of the key, so each combination keeps its own page counter.
        String list = "search:" + provider + "|" + collection + "|" + sort + "|" + filters + "|" + searchTerm;
        // A null cursor means no page was saved for this list yet; "" asks for the first page.
        String tag = StoreConfig.getInstance().nextCursor(list);
        ConfigModel model = SearchProviders.search(provider, integration, searchTerm, tag == null ? "" : tag, sort, filters,
                collection == null ? "" : collection, true);
        JSONObject status = (JSONObject) model.object2;
        // A missing products_end counts as the end, so savePage is told that no more pages remain.
        boolean end = status.optBoolean("products_end", true);
        StoreConfig.getInstance().savePage(list, status.optString("TAG"), !end);
        Bundle bundle = new Bundle();
        bundle.putBoolean("REQUEST_STATUS", status.optBoolean("REQUEST_STATUS"));
        @SuppressWarnings("unchecked")
        ArrayList<ProductModel> products = (ArrayList<ProductModel>) model.object1;
        bundle.putParcelableArrayList(listKey(context), products);
        bundle.putBoolean("products_end", end);
        bundle.putString("TAG", status.optString("TAG"));
        return bundle;
    }
}
