package plobalapps.android.baselib.service;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

import ecommerce.plobalapps.shopify.api.graph.StorefrontCall;
import ecommerce.plobalapps.shopify.common.AppBackend;
import ecommerce.plobalapps.shopify.common.DynamicLayoutUtility;
import ecommerce.plobalapps.shopify.common.ModelFields;
import ecommerce.plobalapps.shopify.parser.ProductParser;
import plobalapps.android.baselib.model.BannerModel;
import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.model.FilterModel;
import plobalapps.android.baselib.model.FilterValueModel;
import plobalapps.android.baselib.model.LayoutModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.SortItems;
import plobalapps.android.baselib.network.Http;
import plobalapps.android.baselib.utils.AppConfig;

/**
 * The catalogue's requests, from the shop's Storefront API (through the shop library's
 * StorefrontCall and ProductParser) and the app's configuration: the home page's collections (2),
 * sort options (12), featured products and their title (18, 29), filters (33), the product list's
 * flags (34), home sections (55, 56) and recommendations or events (59).
 */
final class CatalogueRequests extends RequestGroup {
    static final int PAGE_SIZE = 10;

    private static final String COLLECTIONS = "query Collections($first: Int!) { collections(first: $first) {"
            + " nodes { id handle title image { url width height } } } }";
    private static final String PRODUCTS = "query Products($first: Int!, $after: String, $sortKey: ProductSortKeys,"
            + " $reverse: Boolean, $identifiers: [HasMetafieldsIdentifier!]!, $variants: Int!) {"
            + " products(first: $first, after: $after, sortKey: $sortKey, reverse: $reverse) {"
            + " nodes { ...ProductFields } pageInfo { hasNextPage endCursor } } } " + ProductParser.PRODUCT_FIELDS;
    private static final String COLLECTION_PRODUCTS = "query CollectionPage($id: ID, $handle: String, $first: Int!,"
            + " $after: String, $sortKey: ProductCollectionSortKeys, $reverse: Boolean,"
            + " $identifiers: [HasMetafieldsIdentifier!]!, $variants: Int!) { collection(id: $id, handle: $handle) {"
            + " id title products(first: $first, after: $after, sortKey: $sortKey, reverse: $reverse) {"
            + " nodes { ...ProductFields } pageInfo { hasNextPage endCursor } } } } " + ProductParser.PRODUCT_FIELDS;
    private static final String FILTERS = "query Filters($id: ID, $handle: String) { collection(id: $id, handle: $handle) {"
            + " products(first: 1) { filters { id label type values { id label count input } } } } }";
    private static final String RECOMMENDATIONS = "query Recommendations($productId: ID!,"
            + " $identifiers: [HasMetafieldsIdentifier!]!, $variants: Int!) {"
            + " productRecommendations(productId: $productId) { ...ProductFields } } " + ProductParser.PRODUCT_FIELDS;

    private final Gson gson = new Gson();

    CatalogueRequests(Context context) {
        super(context);
    }

    /**
     * 2: the home page's banners: the shop's collections that have an image (reply what 2) and the
     * banners of the home page configuration (a second reply, what 3). Both are kept in
     * AppDataHandler (smart and custom collections), where the screen reads them; each reply has
     * REQUEST_STATUS and SHOW (there are banners to show).
     */
    void collections(Bundle request, Reply reply) throws Exception {
        app();
        ArrayList<BannerModel> smart = new ArrayList<>();
        JSONObject data = StorefrontCall.run(null, COLLECTIONS, new JSONObject().put("first", 20));
        for (JSONObject node : ProductParser.nodes(data.optJSONObject("collections"))) {
            JSONObject image = node.optJSONObject("image");
            if (image == null || TextUtils.isEmpty(image.optString("url"))) {
                continue;
            }
            JSONObject banner = new JSONObject()
                    .put("banner_id", node.optString("id"))
                    .put("banner_name", node.optString("title"))
                    .put("type_of_banner", "category")
                    .put("image", new JSONObject().put("src", image.optString("url"))
                            .put("width", image.optInt("width")).put("height", image.optInt("height")))
                    .put("category", new JSONObject().put("category_id", node.optString("id"))
                            .put("category_name", node.optString("title")).put("handle", node.optString("handle"))
                            .put("category_type", "category"));
            smart.add(DynamicLayoutUtility.getInstance().banner(banner));
        }
        ArrayList<BannerModel> custom = new ArrayList<>();
        JSONArray elements = array(AppBackend.config(context, "home_page"), "elements");
        for (int i = 0; i < elements.length(); i++) {
            JSONObject element = elements.optJSONObject(i);
            if (element != null && ("banner".equals(element.optString("type")) || "promo".equals(element.optString("type")))) {
                JSONArray list = array(element, "list");
                for (int j = 0; j < list.length(); j++) {
                    if (list.optJSONObject(j) != null) {
                        custom.add(DynamicLayoutUtility.getInstance().banner(list.optJSONObject(j)));
                    }
                }
            }
        }
        store().setSmartCollections(smart);
        store().setCustomCollections(custom);
        store().setDataLoaded(true);
        reply.status(true).data.putBoolean("SHOW", !smart.isEmpty());
        Bundle customReply = new Bundle();
        customReply.putBoolean(Reply.STATUS, true);
        customReply.putBoolean("SHOW", !custom.isEmpty());
        reply.send();
        reply.send(3, customReply);
    }

    /**
     * 12: the sort options (avail_soting_type_list: SortItems whose id and sort_by are the sort's
     * name, as the product lists compare them, and sort_order asc / desc).
     */
    void sortOptions(Bundle request, Reply reply) {
        String[][] sorts = {{"manual_asc", "asc"}, {"best_selling_desc", "desc"}, {"price_asc", "asc"},
                {"price_desc", "desc"}, {"title_asc", "asc"}, {"title_desc", "desc"}, {"created_desc", "desc"},
                {"created_asc", "asc"}};
        ArrayList<SortItems> items = new ArrayList<>();
        for (String[] sort : sorts) {
            JSONObject json = new JSONObject();
            try {
                String name = k(sort[0]);
                json.put("id", name).put("name", name).put("sort_by", name).put("sort_order", sort[1]);
            } catch (JSONException ignored) {
            }
            items.add(gson.fromJson(json.toString(), SortItems.class));
        }
        reply.status(true).data.putSerializable(k("avail_soting_type_list"), items);
    }

    /**
     * 18: a page of the home page's products: the first product collection of the home page
     * configuration (is_featured_product), else the shop's best sellers. Request TAG: the cursor
     * ("" or SIZE 0: the first page). Reply REQUEST_STATUS, product_list, is_featured_product,
     * products_end, TAG (the next cursor) and status.
     */
    void featuredProducts(Bundle request, Reply reply) throws Exception {
        app();
        String cursor = request.getInt("SIZE", 0) == 0 ? null : request.getString("TAG");
        JSONObject featured = featuredElement();
        JSONObject connection;
        if (featured != null) {
            connection = collectionProducts(collectionId(featured), null, PAGE_SIZE, cursor, null);
        } else {
            connection = products("BEST_SELLING", false, PAGE_SIZE, cursor, null);
        }
        JSONObject pageInfo = connection == null ? null : connection.optJSONObject("pageInfo");
        reply.status(connection != null);
        reply.data.putParcelableArrayList(k("product_list"), connection == null ? new ArrayList<ProductModel>()
                : StorefrontCall.products(connection));
        reply.data.putBoolean("is_featured_product", featured != null);
        reply.data.putBoolean("products_end", pageInfo == null || !pageInfo.optBoolean("hasNextPage"));
        reply.data.putString("TAG", pageInfo == null || pageInfo.isNull("endCursor") ? "" : pageInfo.optString("endCursor"));
        reply.data.putString(k("status"), "");
    }

    /** The home page configuration's first product collection, or null. */
    private JSONObject featuredElement() throws IOException {
        JSONArray elements = array(AppBackend.config(context, "home_page"), "elements");
        for (int i = 0; i < elements.length(); i++) {
            JSONObject element = elements.optJSONObject(i);
            if (element != null && "productcollection".equals(element.optString("type"))) {
                return element;
            }
        }
        return null;
    }

    private static String collectionId(JSONObject element) {
        JSONObject category = element.optJSONObject("category");
        String id = category == null ? "" : category.optString("category_id");
        return TextUtils.isEmpty(id) ? element.optString("id") : id;
    }

    /**
     * 29: the home page products' heading (config: a JSON text whose message is the featured
     * collection's name when get_featured_title, else the best sellers' heading).
     */
    void title(Bundle request, Reply reply) throws Exception {
        String heading = text("service_popular_products", "Popular products");
        if (request.getBoolean(k("get_featured_title"))) {
            JSONObject featured = featuredElement();
            if (featured != null) {
                heading = featured.optString("name", heading);
            }
        }
        reply.status(true).data.putString(k("config"), new JSONObject().put(k("message"), heading).toString());
    }

    /**
     * 33: the filters of a collection (ID: its id or handle): list, a FilterModel per filter that
     * the shop offers for it (name: its label; values: its values' labels, a price range as "min TO
     * max"; nothing selected). Reply TAG list, REQUEST_STATUS.
     */
    void filters(Bundle request, Reply reply) throws Exception {
        app();
        String id = request.getString("ID", "");
        JSONObject variables = new JSONObject();
        if (id.startsWith("gid://") || id.matches("[0-9]+")) {
            variables.put("id", StorefrontCall.gid("Collection", id));
        } else {
            variables.put("handle", id);
        }
        ArrayList<FilterModel> filters = new ArrayList<>();
        JSONObject collection = StorefrontCall.run(null, FILTERS, variables).optJSONObject("collection");
        JSONArray list = collection == null ? new JSONArray() : array(collection.optJSONObject("products"), "filters");
        for (int i = 0; i < list.length(); i++) {
            JSONObject filter = list.optJSONObject(i);
            if (filter == null) {
                continue;
            }
            FilterModel model = ModelFields.set(new FilterModel(), "name", filter.optString("label"));
            ModelFields.set(model, "selectedValues", new ArrayList<FilterValueModel>());
            ArrayList<FilterValueModel> values = new ArrayList<>();
            JSONArray offered = array(filter, "values");
            for (int j = 0; j < offered.length(); j++) {
                JSONObject value = offered.optJSONObject(j);
                if (value != null) {
                    values.add(new FilterValueModel(filterValue(filter.optString("type"), value)));
                }
            }
            ModelFields.set(model, "values", values);
            filters.add(model);
        }
        reply.status(collection != null).data.putString("TAG", k("list"));
        reply.data.putParcelableArrayList(k("list"), filters);
    }

    /** A filter value as the filter builders read it: its label, or a price range's "min TO max". */
    private static String filterValue(String type, JSONObject value) {
        if ("PRICE_RANGE".equals(type)) {
            Object input = value.opt("input");
            JSONObject range = null;
            try {
                range = (input instanceof JSONObject ? (JSONObject) input : new JSONObject(String.valueOf(input))).optJSONObject("price");
            } catch (JSONException e) {
                range = null;
            }
            if (range != null) {
                return range.optDouble("min", 0) + " TO " + range.optDouble("max", 0);
            }
        }
        return value.optString("label");
    }

    /**
     * 34 (TAG product): the product list's flags of the product configuration: filter (filters on)
     * and show_default_variant_only.
     */
    void productListFlags(Bundle request, Reply reply) throws IOException {
        JSONObject config = configuration("product");
        reply.status(true);
        reply.data.putBoolean(k("filter"), config.optBoolean("filter", true));
        reply.data.putBoolean("show_default_variant_only", config.optBoolean("show_default_variant_only", false));
    }

    /**
     * 55, 56: the products of a home section (layout_model: a product collection, whose id is the
     * collection, or a product grid of its category's collection), up to its limit, set on the
     * layout. Reply REQUEST_STATUS and layout_model.
     */
    void sectionProducts(Bundle request, Reply reply) throws Exception {
        reply.echo(request, "TAG", "layout_model");
        LayoutModel layout = request.getParcelable("layout_model");
        if (layout == null) {
            reply.status(false);
            return;
        }
        app();
        CategoryModel category = layout.getCategoryModel();
        String id = category != null && !TextUtils.isEmpty(category.getCategory_id()) ? category.getCategory_id() : layout.getId();
        int limit = layout.getLimit() > 0 ? layout.getLimit() : PAGE_SIZE;
        String sort = category == null ? null : category.getSortOrder();
        JSONObject connection = collectionProducts(id, sort, limit, null, request.getString("metafields"));
        ArrayList<ProductModel> products = connection == null ? new ArrayList<ProductModel>() : StorefrontCall.products(connection);
        layout.setProductModel(products);
        reply.status(connection != null).data.putParcelable("layout_model", layout);
    }

    /**
     * 59: recommendations of a type (NewArrival, Popular, YouMayLike for a section or list, ID its
     * layout; Upsell, CrossSell, BoughtTogether, Related for products, ID their ids): from the
     * LimeSpot service when the app details configure it, else from the shop (newest, best
     * sellers, the product's recommendations). Reply REQUEST_STATUS, type, list and product_list
     * (the products), layout_model (with them), products_end, TAG, integrations, title. Events
     * (klaviyo, ACTIVTY_LOG, a sign-in) are only acknowledged.
     */
    void recommendations(Bundle request, Reply reply) {
        String type = request.getString(k("type"), "");
        reply.echo(request, "TAG", k("type"), k("integrations"), "layout_model", k("tag_analytics_macro_source_screen"));
        if (!"LIMESPOT".equalsIgnoreCase(request.getString("TAG")) || request.containsKey("ACTIVTY_LOG")
                || "Users".equalsIgnoreCase(type) || "ACTIVTY_LOG".equals(type)) {
            reply.status(true);
            return;
        }
        LayoutModel layout = request.getParcelable("layout_model");
        int limit = layout != null && layout.getLimit() > 0 ? layout.getLimit() : PAGE_SIZE;
        boolean forProducts = !"NewArrival".equalsIgnoreCase(type) && !"Popular".equalsIgnoreCase(type)
                && !"YouMayLike".equalsIgnoreCase(type);
        String productId = forProducts ? firstId(request.getString("ID", "")) : "";
        ArrayList<ProductModel> products;
        try {
            app();
            products = limeSpot(type, productId, limit);
            if (products == null) {
                products = shopRecommendations(type, productId, limit, request.getString("metafields"));
            }
        } catch (Exception e) {
            String message = text("check_internet", "Please check your internet connection.");
            reply.status(false).putMessage(message).data.putString(k("check_internet"), message);
            return;
        }
        if (layout != null) {
            layout.setProductModel(products);
            reply.data.putParcelable("layout_model", layout);
            if (!TextUtils.isEmpty(layout.getName())) {
                reply.data.putString(k("title"), layout.getName());
            }
        }
        reply.status(true);
        reply.data.putParcelableArrayList(k("list"), products);
        reply.data.putParcelableArrayList(k("product_list"), products);
        reply.data.putBoolean("products_end", true);
        reply.data.putBoolean(k("json_key_show_out_of_stock_products"), true);
    }

    private static String firstId(String ids) {
        return ids.split(",")[0].trim();
    }

    /** The shop's recommendations of a type; null type or product: the best sellers. */
    private ArrayList<ProductModel> shopRecommendations(String type, String productId, int limit, String metafields) throws Exception {
        JSONObject connection;
        if ("NewArrival".equalsIgnoreCase(type)) {
            connection = products("CREATED_AT", true, limit, null, metafields);
        } else if (!TextUtils.isEmpty(productId) && !"Popular".equalsIgnoreCase(type) && !"YouMayLike".equalsIgnoreCase(type)) {
            JSONObject variables = variables(metafields).put("productId", StorefrontCall.gid("Product", productId));
            JSONArray list = StorefrontCall.run(null, RECOMMENDATIONS, variables).optJSONArray("productRecommendations");
            ArrayList<ProductModel> products = new ArrayList<>();
            for (JSONObject node : ProductParser.nodes(list == null ? new JSONArray() : list)) {
                if (products.size() < limit) {
                    products.add(ProductParser.fromStorefront(node));
                }
            }
            return products;
        } else {
            connection = products("BEST_SELLING", false, limit, null, metafields);
        }
        return StorefrontCall.products(connection);
    }

    /**
     * Recommendations of the LimeSpot integration of the app details (its url; its key in
     * extra_details gives a token), or null when the app has none.
     */
    private ArrayList<ProductModel> limeSpot(String type, String productId, int limit) {
        JSONObject integration = null;
        try {
            JSONArray integrations = array(app(), "integrations");
            for (int i = 0; i < integrations.length(); i++) {
                if ("limespot".equalsIgnoreCase(integrations.optJSONObject(i).optString("type"))) {
                    integration = integrations.optJSONObject(i);
                }
            }
            if (integration == null || TextUtils.isEmpty(integration.optString("url"))) {
                return null;
            }
            String base = integration.optString("url").replaceAll("/+$", "");
            boolean fresh = TextUtils.isEmpty(AppConfig.LimeSpot.apiKey);
            if (fresh) {
                JSONObject token = new JSONObject(Http.get(base + "/token?key=" + AppBackend.encode(integration.optString("extra_details")), null));
                AppConfig.LimeSpot.setApiKey(token.optString("token"));
            }
            String url = base + "/recommendations?token=" + AppBackend.encode(AppConfig.LimeSpot.apiKey) + "&type="
                    + AppBackend.encode(type) + "&limit=" + limit
                    + (TextUtils.isEmpty(productId) ? "" : "&product_id=" + AppBackend.encode(productId));
            JSONObject reply;
            try {
                reply = new JSONObject(Http.get(url, null));
            } catch (Http.HttpException e) {
                if (e.code != 401 || fresh) {
                    throw e;
                }
                AppConfig.LimeSpot.setApiKey("");
                return limeSpot(type, productId, limit);
            }
            return ProductParser.fromItems(reply.optJSONArray("products"));
        } catch (Exception e) {
            return null;
        }
    }

    /** A page of the shop's products in a sort (ProductSortKeys). */
    private JSONObject products(String sortKey, boolean reverse, int first, String after, String metafields) throws Exception {
        JSONObject variables = variables(metafields).put("first", first).put("sortKey", sortKey).put("reverse", reverse);
        if (!TextUtils.isEmpty(after)) {
            variables.put("after", after);
        }
        return StorefrontCall.run(null, PRODUCTS, variables).optJSONObject("products");
    }

    /** A page of a collection's products (id or handle; sort: the app's sort names), or null when there is no such collection. */
    private JSONObject collectionProducts(String collection, String sort, int first, String after, String metafields) throws Exception {
        JSONObject variables = variables(metafields).put("first", first);
        if (!TextUtils.isEmpty(collection) && (collection.startsWith("gid://") || collection.matches("[0-9]+"))) {
            variables.put("id", StorefrontCall.gid("Collection", collection));
        } else {
            variables.put("handle", collection);
        }
        Object[] sortKey = StorefrontCall.collectionSort(sort);
        variables.put("sortKey", sortKey[0]).put("reverse", sortKey[1]);
        if (!TextUtils.isEmpty(after)) {
            variables.put("after", after);
        }
        JSONObject found = StorefrontCall.run(null, COLLECTION_PRODUCTS, variables).optJSONObject("collection");
        return found == null ? null : found.optJSONObject("products");
    }

    /**
     * The product fields' variables: the metafields and all variants. The metafields come as a JSON
     * array text of {namespace, key}, or of {namespace: key} as the home screen sends them.
     */
    private static JSONObject variables(String metafields) throws JSONException {
        JSONArray identifiers = new JSONArray();
        try {
            JSONArray given = TextUtils.isEmpty(metafields) ? new JSONArray() : new JSONArray(metafields);
            for (int i = 0; i < given.length(); i++) {
                JSONObject field = given.optJSONObject(i);
                if (field != null && !field.has("key") && field.length() == 1) {
                    String namespace = field.keys().next();
                    field = new JSONObject().put("namespace", namespace).put("key", field.optString(namespace));
                }
                if (field != null) {
                    identifiers.put(field);
                }
            }
        } catch (JSONException e) {
            identifiers = new JSONArray();
        }
        return new JSONObject().put("identifiers", identifiers).put("variants", 100);
    }
}
