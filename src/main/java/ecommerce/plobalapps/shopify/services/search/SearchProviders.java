/*
 * Every provider wrapper ends up here. search() builds the provider's request, Http sends it, and
 * toModel() reads the JSON reply into one ConfigModel shape whatever the provider. Page tokens are
 * zero-based page indexes written as decimal strings: toModel writes page+1 as TAG, and search
 * parses the next tag back into an index. collectionPage() keeps per-list paging state in
 * StoreConfig on top of search(). filters() records each facet's title and attribute in the shared
 * FIELDS map, which buildFilterQuery() reads later, so filters that came from a reply's facets are
 * queried by their attributes.
 */
package ecommerce.plobalapps.shopify.services.search;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import ecommerce.plobalapps.shopify.api.graph.StorefrontCall;
import ecommerce.plobalapps.shopify.common.AppBackend;
import ecommerce.plobalapps.shopify.common.ModelFields;
import ecommerce.plobalapps.shopify.parser.ProductParser;
import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.FilterModel;
import plobalapps.android.baselib.model.FilterValueModel;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.network.Http;

/**
 * The search providers' API, shared by the provider services: one request per provider in its own
 * form (at the integration's URL with the integration's key), its reply read into the ConfigModel
 * the search screens take: {object1: products, object2: {REQUEST_STATUS, keywords, products_end,
 * TAG (the next page's token, also after the last page, whose next page is empty: a request's ""
 * asks for the first page, so a later request must not start over)}, object3: categories,
 * object4: keywords}.
 * The filter queries: searchanise restrictBy[field]=a|b, searchspring filter.field=a, boost
 * pf_t_field[]=a, algolia field:a AND (field:b OR field:c).
 */
public final class SearchProviders {
    /**
     * Provider names as returned by provider(). search, toModel and buildFilterQuery switch on
     * them, and any other string takes their default branches.
     */
    public static final String SEARCHANISE = "searchanise";
    public static final String ALGOLIA = "algolia";
    public static final String KLEVU = "klevu";
    public static final String LIQUID = "liquid";
    public static final String SEARCHSPRING = "searchspring";
    public static final String BOOST = "boost";
    public static final String INSTANTSEARCH = "instantsearch";
    /** Each facet's attribute by the title that names its filter, for buildFilterQuery. */
    private static final Map<String, String> FIELDS = java.util.Collections.synchronizedMap(new HashMap<String, String>());

    /**
     * Only static members; no instances.
     */
    private SearchProviders() {
    }

    /** The provider of an integration type (shopify_liquid: liquid, boost_commerce: boost, ...). */
    public static String provider(String type) {
        // Checked in this order, and the first name found wins, e.g. "boost_commerce" gives boost.
        // A type that matches none is returned lowercased, and null gives "".
        String t = type == null ? "" : type.toLowerCase();
        if (t.contains("searchanise")) return SEARCHANISE;
        if (t.contains("algolia")) return ALGOLIA;
        if (t.contains("klevu")) return KLEVU;
        if (t.contains("liquid")) return LIQUID;
        if (t.contains("searchspring")) return SEARCHSPRING;
        if (t.contains("boost")) return BOOST;
        if (t.contains("instantsearch")) return INSTANTSEARCH;
        return t;
    }

    /** The service's base URL of an integration (its value, else its url). */
    public static String baseUrl(IntegrationsModel integration) {
        // The integration's value is used only when it starts with "http"; otherwise its url is
        // used. Trailing slashes are stripped so "/search" and "/indexes/..." join cleanly: a base
        // ending in "//" loses both.
        String url = integration == null ? "" : integration.getValue();
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            url = integration == null ? "" : integration.getUrl();
        }
        return url == null ? "" : url.replaceAll("/+$", "");
    }

    /**
     * One page of a search (blocking). tag: the token of the page ("" for the first); sort: the
     * app's sort name; collection: a collection id or handle to search in ("" for all).
     */
    public static ConfigModel search(String provider, IntegrationsModel integration, String keywords, String tag, String sort,
                                     String filterQuery, String collection, boolean showOutOfStock) throws IOException, JSONException {
        // The integration's extra_details is the provider key: api_key, ticket, siteId, shop or
        // the Algolia header.
        return search(provider, baseUrl(integration), integration == null ? "" : integration.getExtra_details(), keywords, tag, sort,
                filterQuery, collection, showOutOfStock);
    }

    public static ConfigModel search(String provider, String url, String key, String keywords, String tag, String sort,
                                     String filterQuery, String collection, boolean showOutOfStock) throws IOException, JSONException {
        int perPage = StorefrontCall.PAGE_SIZE;
        // The tag is the zero-based page index as a decimal string, with "" or null meaning 0. A
        // non-numeric tag throws NumberFormatException.
        int page = TextUtils.isEmpty(tag) ? 0 : Integer.parseInt(tag);
        String q = keywords == null ? "" : keywords.trim();
        String[] order = sort(sort);
        Map<String, String> headers = new HashMap<>();
        String reply;
        StringBuilder query = new StringBuilder();
        // Searchanise and Klevu take a zero-based item offset, the others a one-based page. With a
        // page size of 20 and tag "2", startIndex is 40 but Boost's page is 3. Algolia and unknown
        // providers add nothing here.
        switch (provider) {
            case SEARCHANISE:
                // categories is sent as "true" only for the first page.
                param(query, "api_key", key).param(query, "q", q).param(query, "startIndex", page * perPage).param(query, "maxResults", perPage)
                        .param(query, "categories", page == 0);
                break;
            case KLEVU:
                param(query, "ticket", key).param(query, "term", q).param(query, "paginationStartsFrom", page * perPage).param(query, "noOfResults", perPage);
                break;
            case LIQUID:
                param(query, "key", key).param(query, "q", q).param(query, "page", page + 1).param(query, "per_page", perPage);
                break;
            case SEARCHSPRING:
                param(query, "siteId", key).param(query, "q", q).param(query, "page", page + 1).param(query, "resultsPerPage", perPage);
                break;
            case BOOST:
                param(query, "shop", key).param(query, "q", q).param(query, "page", page + 1).param(query, "limit", perPage);
                break;
            case INSTANTSEARCH:
                param(query, "q", q).param(query, "page", page + 1).param(query, "per_page", perPage).param(query, "categories", page == 0 ? 1 : 0);
                break;
            default:
                break;
        }
        // Relevance gives an empty sort field and so no sort parameters.
        if (!TextUtils.isEmpty(order[0])) {
            param(query, "sort_by", order[0]).param(query, "sort_order", order[1]);
        }
        if (!TextUtils.isEmpty(collection)) {
            param(query, "collection", collection);
        }
        // Algolia gets a POST with a JSON body instead: the key goes in a header, the page stays
        // zero-based, and the query string built above is not sent.
        if (ALGOLIA.equals(provider)) {
            headers.put("X-Algolia-API-Key", key);
            JSONObject body = new JSONObject().put("query", q).put("page", page).put("hitsPerPage", perPage);
            if (!TextUtils.isEmpty(filterQuery)) body.put("filters", filterQuery);
            if (!TextUtils.isEmpty(order[0])) body.put("sort_by", order[0]).put("sort_order", order[1]);
            if (!TextUtils.isEmpty(collection)) body.put("collection", collection);
            reply = Http.post(url + "/indexes/products/query", body.toString(), headers);
        } else {
            if (!TextUtils.isEmpty(filterQuery)) {
                // Appended unchanged: buildFilterQuery already encodes the Searchanise,
                // Searchspring and Boost pairs through param.
                query.append(query.length() == 0 ? "" : "&").append(filterQuery);
            }
            // An InstantSearch+ URL is the endpoint itself, while the others get /search; "&" is
            // used when the URL already has a query.
            String endpoint = INSTANTSEARCH.equals(provider) ? url : url + "/search";
            reply = Http.get(endpoint + (endpoint.contains("?") ? "&" : "?") + query, headers);
        }
        // A reply that is not a JSON object throws JSONException to the caller.
        return toModel(provider, new JSONObject(reply), q, page, perPage, showOutOfStock);
    }

    /**
     * A collection's next page through a provider (StoreConfig keeps the page of each list):
     * {object1: products, object2: {REQUEST_STATUS, keywords, products_end, TAG}}.
     */
    public static ConfigModel collectionPage(String provider, IntegrationsModel integration, CategoryModel category, String keywords,
                                             String filterQuery, String sort, boolean showOutOfStock) throws IOException, JSONException {
        // The collection is the category's id, else its handle, and "" when there is no category.
        String collection = category == null ? "" : TextUtils.isEmpty(category.getCategory_id()) ? category.getHandle() : category.getCategory_id();
        // The "provider:" prefix keeps these page counters apart from ProductSearchService's
        // "search:" lists, even for equal inputs.
        String list = "provider:" + provider + "|" + collection + "|" + sort + "|" + filterQuery + "|" + keywords;
        String tag = ecommerce.plobalapps.shopify.api.config.StoreConfig.getInstance().nextCursor(list);
        ConfigModel model = search(provider, integration, keywords, tag == null ? "" : tag, sort, filterQuery, collection == null ? "" : collection, showOutOfStock);
        JSONObject status = (JSONObject) model.object2;
        // Saves the returned TAG and whether more pages remain, so the next call for the same list
        // asks for the following page. A missing products_end counts as the last page.
        ecommerce.plobalapps.shopify.api.config.StoreConfig.getInstance().savePage(list, status.optString("TAG"), !status.optBoolean("products_end", true));
        return model;
    }

    /** The ConfigModel of a provider's reply. */
    static ConfigModel toModel(String provider, JSONObject reply, String keywords, int page, int perPage, boolean showOutOfStock)
            throws JSONException {
        JSONArray items;
        int total;
        // Each provider names its item array and total differently; Liquid and unknown providers
        // read products and total.
        switch (provider) {
            case SEARCHANISE:
                items = reply.optJSONArray("items");
                total = reply.optInt("totalItems");
                break;
            case ALGOLIA:
                items = reply.optJSONArray("hits");
                total = reply.optInt("nbHits");
                break;
            case KLEVU:
                items = reply.optJSONArray("result");
                total = reply.optJSONObject("meta") == null ? 0 : reply.optJSONObject("meta").optInt("totalResultsFound");
                break;
            case SEARCHSPRING:
                items = reply.optJSONArray("results");
                total = reply.optJSONObject("pagination") == null ? 0 : reply.optJSONObject("pagination").optInt("totalResults");
                break;
            case BOOST:
                items = reply.optJSONArray("products");
                total = reply.optInt("total_product");
                break;
            case INSTANTSEARCH:
                items = reply.optJSONArray("items");
                total = reply.optInt("total");
                break;
            default:
                items = reply.optJSONArray("products");
                total = reply.optInt("total");
        }
        ArrayList<ProductModel> products = ProductParser.fromItems(items);
        // Out-of-stock products are removed after parsing, so a page can be shorter than perPage.
        // The end test below uses the total, so the removals do not end paging early.
        if (!showOutOfStock) {
            for (Iterator<ProductModel> it = products.iterator(); it.hasNext(); ) {
                if (it.next().isOutOfStock) it.remove();
            }
        }
        // The end is reached when the items through this page cover the total: page 2, perPage 20
        // and total 60 give 3×20 = 60 ≥ 60, so true. A missing total reads as 0 and ends paging at
        // the first page.
        boolean end = (page + 1) * perPage >= total;
        ConfigModel model = new ConfigModel();
        model.object1 = products;
        // The total is stored next to the status fields.
        model.object2 = new JSONObject().put("REQUEST_STATUS", true).put("keywords", keywords)
                .put("products_end", end).put("TAG", String.valueOf(page + 1)).put("total", total);
        // Categories are read from any provider's reply and kept only when the array is non-empty;
        // a non-object entry throws JSONException.
        JSONArray categories = reply.optJSONArray("categories");
        if (categories != null && categories.length() > 0) {
            ArrayList<CategoryModel> list = new ArrayList<>();
            for (int i = 0; i < categories.length(); i++) {
                JSONObject c = categories.getJSONObject(i);
                CategoryModel category = new CategoryModel();
                category.setCategory_id(c.optString("id"));
                category.setCategory_name(c.optString("title"));
                category.setHandle(c.optString("handle"));
                category.setCategoryType("category");
                list.add(category);
            }
            model.object3 = list;
        }
        JSONArray suggestions = reply.optJSONArray("suggestions");
        // An empty suggestions array still gives an empty list, so object4 stays null only when
        // the reply has no such array.
        if (suggestions != null) {
            model.object4 = strings(suggestions);
        }
        JSONArray facets = reply.optJSONArray("facets");
        if (facets != null && facets.length() > 0) {
            model.object5 = filters(facets);
        }
        return model;
    }

    /**
     * A reply's facets ([{attribute, title, buckets: [{value, title, count}]}]) as the search screen's
     * filters (object5): named by their titles, which buildFilterQuery turns back into their
     * attributes, nothing selected.
     */
    static ArrayList<FilterModel> filters(JSONArray facets) {
        ArrayList<FilterModel> filters = new ArrayList<>();
        for (int i = 0; i < facets.length(); i++) {
            // Non-object facets and buckets are skipped, and only the value of each bucket is
            // kept.
            JSONObject facet = facets.optJSONObject(i);
            if (facet == null) continue;
            ArrayList<FilterValueModel> values = new ArrayList<>();
            JSONArray buckets = facet.optJSONArray("buckets");
            for (int j = 0; buckets != null && j < buckets.length(); j++) {
                JSONObject bucket = buckets.optJSONObject(j);
                if (bucket != null) values.add(new FilterValueModel(bucket.optString("value")));
            }
            // The filter is named by the facet's title, else its attribute, else "" when both are
            // missing.
            FilterModel filter = ModelFields.set(new FilterModel(), "name", facet.optString("title", facet.optString("attribute")));
            // Only facets with an attribute are recorded, keyed by the shown name; a later facet
            // with the same title replaces the earlier attribute.
            if (facet.has("attribute")) FIELDS.put(filter.getName(), facet.optString("attribute"));
            ModelFields.set(filter, "values", values);
            filters.add(ModelFields.set(filter, "selectedValues", new ArrayList<FilterValueModel>()));
        }
        return filters;
    }

    /** Keyword suggestions of a keywords endpoint ({"suggestions": [...]}) as object4. */
    public static ConfigModel keywords(String url, String keywords) throws IOException, JSONException {
        StringBuilder query = new StringBuilder();
        param(query, "q", keywords == null ? "" : keywords.trim());
        JSONObject reply = new JSONObject(Http.get(url + (url.contains("?") ? "&" : "?") + query, new HashMap<>()));
        ConfigModel model = new ConfigModel();
        // The suggestions form a single page: products_end is true and TAG is empty.
        model.object2 = new JSONObject().put("REQUEST_STATUS", true).put("keywords", keywords).put("products_end", true).put("TAG", "");
        // A missing suggestions array gives an empty list.
        model.object4 = strings(reply.optJSONArray("suggestions"));
        return model;
    }

    /** {sort_by, sort_order} of the app's sort names ("" for relevance). */
    static String[] sort(String sort) {
        // collectionSort's result is read as [sort key name, reversed flag]; a null flag counts as
        // ascending.
        Object[] key = StorefrontCall.collectionSort(sort);
        String order = Boolean.TRUE.equals(key[1]) ? "desc" : "asc";
        switch ((String) key[0]) {
            case "PRICE":
                return new String[]{"price", order};
            case "TITLE":
                return new String[]{"title", order};
            case "CREATED":
                return new String[]{"created", order};
            case "BEST_SELLING":
                // Best selling is always descending, whatever the flag.
                return new String[]{"best_selling", "desc"};
            default:
                // Any other key, relevance included, gives empty strings and so no sort
                // parameters.
                return new String[]{"", ""};
        }
    }

    /**
     * A filter query in a provider's syntax: restrictBy (searchanise), filter. (searchspring),
     * pf_t_ (boost), field:value (algolia). Price values "min TO max" become "min-max".
     */
    public static String buildFilterQuery(String provider, ArrayList<FilterModel> filters) {
        StringBuilder query = new StringBuilder();
        if (filters == null) {
            return "";
        }
        for (FilterModel filter : filters) {
            // Filters without a selection add nothing.
            if (filter == null || filter.getSelectedValues() == null || filter.getSelectedValues().isEmpty()) continue;
            // A name that came from a reply's facets maps back to its attribute through FIELDS.
            // Any other name is lowercased with spaces turned into underscores, e.g. "Product
            // Type" becomes product_type.
            String field = FIELDS.containsKey(filter.getName()) ? FIELDS.get(filter.getName()) : filter.getName().toLowerCase().replace(' ', '_');
            ArrayList<String> values = new ArrayList<>();
            for (FilterValueModel value : filter.getSelectedValues()) {
                // Price ranges change form: "10 TO 50" becomes "10-50".
                values.add(value.getValue().replaceAll("\\s+TO\\s+", "-"));
            }
            switch (provider) {
                case SEARCHANISE:
                    // All values go in one parameter joined by "|", e.g. restrictBy[vendor]=A|B
                    // before encoding.
                    param(query, "restrictBy[" + field + "]", TextUtils.join("|", values));
                    break;
                case SEARCHSPRING:
                    // Searchspring and Boost repeat the key once per value.
                    for (String v : values) param(query, "filter." + field, v);
                    break;
                case BOOST:
                    for (String v : values) param(query, "pf_t_" + field + "[]", v);
                    break;
                // Algolia and any other provider get the field:value form. A filter's values are
                // ORed inside parentheses when there is more than one, filters are joined with
                // AND, and values with a space are quoted: vendor A and Big Co give (vendor:A OR
                // vendor:"Big Co"). This form is not URL-encoded.
                default:
                    if (query.length() > 0) query.append(" AND ");
                    StringBuilder group = new StringBuilder();
                    for (String v : values) {
                        if (group.length() > 0) group.append(" OR ");
                        group.append(field).append(':').append(v.contains(" ") ? "\"" + v + "\"" : v);
                    }
                    query.append(values.size() > 1 ? "(" + group + ")" : group.toString());
            }
        }
        return query.toString();
    }

    static ArrayList<String> strings(JSONArray array) {
        ArrayList<String> list = new ArrayList<>();
        // Non-string entries become strings through optString; a null array gives an empty list.
        for (int i = 0; array != null && i < array.length(); i++) list.add(array.optString(i));
        return list;
    }

    /** Appends key=value (URL-encoded) to a query string. */
    static Param param(StringBuilder query, String key, Object value) {
        // The "&" goes only between pairs, never first.
        if (query.length() > 0) query.append('&');
        // A null value is sent as empty, not as "null"; the key and value both go through
        // AppBackend.encode.
        query.append(AppBackend.encode(key)).append('=').append(AppBackend.encode(String.valueOf(value == null ? "" : value)));
        // The returned Param writes to the same builder.
        return new Param(query);
    }

    /** Chains param calls. */
    static final class Param {
        private final StringBuilder query;

        Param(StringBuilder query) {
            this.query = query;
        }

        /**
         * The builder argument is ignored and pairs go to the wrapped builder, so chains written
         * as .param(query, ...) read like the static call.
         */
        Param param(StringBuilder ignored, String key, Object value) {
            return SearchProviders.param(query, key, value);
        }
    }

    /** The failure ConfigModel for a keyword: {object2: {REQUEST_STATUS: false, keywords}}. */
    public static ConfigModel failure(String keywords) {
        ConfigModel model = new ConfigModel();
        // JSONObject.put declares JSONException; if it is thrown, the model is still returned with
        // object2 unset.
        try {
            model.object2 = new JSONObject().put("REQUEST_STATUS", false).put("keywords", keywords);
        } catch (JSONException ignored) {
        }
        return model;
    }
}
