package ecommerce.plobalapps.shopify.api.graph;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.shopify.buy3.GraphClient;
import com.shopify.buy3.GraphError;
import com.shopify.buy3.Storefront;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ecommerce.plobalapps.shopify.api.config.StoreConfig;
import ecommerce.plobalapps.shopify.parser.ProductParser;
import plobalapps.android.baselib.model.ProductModel;

/**
 * The catalogue's Storefront calls: runs a GraphQL document with the shop's client, and the pieces
 * the queries share (global ids, sort keys, filters, product pages).
 */
public final class StorefrontCall {
    public static final int PAGE_SIZE = 10;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private StorefrontCall() {
    }

    /** Runs a document (blocking) and returns its data. */
    public static JSONObject run(GraphClient client, String query, JSONObject variables) throws GraphError {
        try {
            return StoreConfig.getInstance().client(client).queryGraph(query, variables);
        } catch (IOException e) {
            throw new GraphError(String.valueOf(e.getMessage()), e);
        }
    }

    public static void onMain(Runnable runnable) {
        MAIN.post(runnable);
    }

    /** A global id of a type: "301" becomes gid://shopify/{type}/301; other ids stay. */
    public static String gid(String type, String id) {
        if (id != null && id.matches("[0-9]+")) {
            return "gid://shopify/" + type + "/" + id;
        }
        return id;
    }

    /** The variables that the product fields need: metafield identifiers and the variant count. */
    public static JSONObject productVariables(Object identifiers, boolean defaultVariantOnly) throws JSONException {
        JSONObject variables = new JSONObject();
        variables.put("identifiers", ProductParser.identifiers(identifiers));
        variables.put("variants", defaultVariantOnly ? 1 : 100);
        return variables;
    }

    /** The products of a connection ("nodes"). */
    public static ArrayList<ProductModel> products(JSONObject connection) {
        ArrayList<ProductModel> products = new ArrayList<>();
        for (JSONObject node : ProductParser.nodes(connection)) {
            products.add(ProductParser.fromStorefront(node));
        }
        return products;
    }

    /**
     * A collection sort of the app's sort names (price-desc, title-ascending, created, best-selling,
     * manual, PRICE_DESC, and the labels of the sort options: "Price: low to high", "Name: Z to A",
     * "Oldest first" ...): {ProductCollectionSortKeys, reverse}.
     */
    public static Object[] collectionSort(String sort) {
        String s = sort == null ? "" : sort.toLowerCase(Locale.ROOT);
        boolean desc = s.contains("desc") || s.contains("high to low") || s.contains("z-a") || s.contains("z to a")
                || s.contains("newest");
        if (s.contains("price")) return new Object[]{"PRICE", desc};
        if (s.contains("title") || s.contains("alpha") || s.contains("name")) return new Object[]{"TITLE", desc};
        if (s.contains("created") || s.contains("date") || s.contains("newest") || s.contains("oldest")) return new Object[]{"CREATED", desc};
        if (s.contains("best")) return new Object[]{"BEST_SELLING", false};
        if (s.contains("manual")) return new Object[]{"MANUAL", false};
        return new Object[]{"COLLECTION_DEFAULT", false};
    }

    /** ProductFilter inputs as GraphQL variables, with a tag filter for each of the comma-separated tags. */
    public static JSONArray filters(List<Storefront.ProductFilter> filters, String tags) throws JSONException {
        JSONArray array = new JSONArray();
        if (filters != null) {
            for (Storefront.ProductFilter f : filters) {
                JSONObject json = new JSONObject();
                if (f.getAvailable() != null) json.put("available", f.getAvailable());
                if (f.getTag() != null) json.put("tag", f.getTag());
                if (f.getProductType() != null) json.put("productType", f.getProductType());
                if (f.getProductVendor() != null) json.put("productVendor", f.getProductVendor());
                if (f.getPrice() != null) {
                    JSONObject price = new JSONObject();
                    if (f.getPrice().getMin() != null) price.put("min", f.getPrice().getMin());
                    if (f.getPrice().getMax() != null) price.put("max", f.getPrice().getMax());
                    json.put("price", price);
                }
                if (f.getVariantOption() != null) {
                    json.put("variantOption", new JSONObject().put("name", f.getVariantOption().getName()).put("value", f.getVariantOption().getValue()));
                }
                if (f.getProductMetafield() != null) {
                    json.put("productMetafield", new JSONObject().put("namespace", f.getProductMetafield().getNamespace())
                            .put("key", f.getProductMetafield().getKey()).put("value", f.getProductMetafield().getValue()));
                }
                array.put(json);
            }
        }
        if (!TextUtils.isEmpty(tags)) {
            for (String tag : tags.split(",")) {
                if (!tag.trim().isEmpty()) array.put(new JSONObject().put("tag", tag.trim()));
            }
        }
        return array;
    }

    /** Whether a product's title, tags, type or vendor holds the text (case-insensitive). */
    public static boolean matches(ProductModel product, String text) {
        String t = text.toLowerCase(Locale.ROOT).trim();
        return contains(product.getTitle(), t) || contains(product.getTags(), t) || contains(product.getProduct_type(), t);
    }

    private static boolean contains(String value, String text) {
        return value != null && value.toLowerCase(Locale.ROOT).contains(text);
    }
}
