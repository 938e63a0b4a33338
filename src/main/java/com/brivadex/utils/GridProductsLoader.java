/*
 * Each load posts one GraphQL request to the shop's Storefront endpoint, whose host, version and
 * access token come from the ecomm object of the app's dependency_json, and reads back its data,
 * turning a reported error into an IOException. fetchProduct builds a fresh model from one reply,
 * while fetchProducts sends one request per product in turn and fills the given models in place.
 * fill maps the reply's fields, options, images and variants into the model and then marks it
 * fully loaded; amount, image and strings are its parsing helpers.
 */
package com.brivadex.utils;

import android.content.Context;
import android.text.TextUtils;

import com.brivadex.logging.AppHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ProductOptions;
import plobalapps.android.baselib.network.Http;
import plobalapps.android.baselib.model.Variant;

/**
 * Loads products' full details (options, variants with prices and stock, images) from the shop's
 * Storefront API, for product grids whose items came as summaries. Blocking: call it off the main
 * thread. The shop's domain, API version and access token come from the app details.
 */
public final class GridProductsLoader {

    /**
     * Only the first 20 images and 100 variants are requested, so a product with more is loaded
     * with those alone.
     */
    static final String PRODUCT_FIELDS = "id handle title vendor productType tags onlineStoreUrl"
            + " options { name values }"
            + " images(first: 20) { edges { node { id url } } }"
            + " variants(first: 100) { edges { node { id title availableForSale quantityAvailable requiresShipping"
            + " price { amount } compareAtPrice { amount } selectedOptions { name value } image { id url } } } }";

    /**
     * Both variables are declared; callers set only one of them, id or handle.
     */
    static final String PRODUCT_QUERY = "query product($id: ID, $handle: String) { product(id: $id, handle: $handle) { "
            + PRODUCT_FIELDS + " } }";

    private GridProductsLoader() {
    }

    /** The Storefront endpoint of the app's shop. */
    static String endpoint(Context context) {
        JSONObject ecomm = ecomm(context);
        // A missing api_version falls back to the default written here.
        String version = ecomm.optString("api_version", "2024-01");
        return "https://" + ecomm.optString("myshopify_domain") + "/api/" + version + "/graphql.json";
    }

    private static JSONObject ecomm(Context context) {
        // A missing dependency_json or ecomm yields an empty object, so every lookup falls back to
        // its default or to empty text.
        JSONObject dependency = AppHelper.getInstance(context).getApp().optJSONObject("dependency_json");
        JSONObject ecomm = dependency != null ? dependency.optJSONObject("ecomm") : null;
        return ecomm != null ? ecomm : new JSONObject();
    }

    /** Runs a Storefront query and returns its "data" (errors throw). */
    static JSONObject query(Context context, String query, JSONObject variables) throws IOException, JSONException {
        JSONObject request = new JSONObject();
        request.put("query", query);
        // Null variables are sent as an empty object.
        request.put("variables", variables != null ? variables : new JSONObject());
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Shopify-Storefront-Access-Token", ecomm(context).optString("storefront_access_token"));
        // A reply that is not JSON throws JSONException out of this method.
        JSONObject reply = new JSONObject(Http.post(endpoint(context), request.toString(), headers));
        JSONArray errors = reply.optJSONArray("errors");
        if (errors != null && errors.length() > 0) {
            // Only the first error's message is reported; a first entry that is not an object
            // gives query failed.
            throw new IOException(errors.optJSONObject(0) != null ? errors.optJSONObject(0).optString("message") : "query failed");
        }
        JSONObject data = reply.optJSONObject("data");
        // Missing data becomes an empty object, so the callers' product lookup yields null rather
        // than failing.
        return data != null ? data : new JSONObject();
    }

    /** The product with that id (a Storefront gid) or else handle, with all its details; null if the shop has none. */
    public static ProductModel fetchProduct(Context context, String id, String handle) throws IOException, JSONException {
        JSONObject variables = new JSONObject();
        // A non-empty id wins; the handle is sent only when the id is null or empty.
        if (!TextUtils.isEmpty(id)) {
            variables.put("id", id);
        } else {
            variables.put("handle", handle);
        }
        JSONObject product = query(context, PRODUCT_QUERY, variables).optJSONObject("product");
        if (product == null) {
            return null;
        }
        ProductModel model = new ProductModel();
        fill(model, product);
        return model;
    }

    /**
     * Fills each product of the list (in place) with its full details; products the shop no longer
     * has are left as they were. Returns how many were filled.
     */
    public static int fetchProducts(Context context, List<ProductModel> products) throws IOException, JSONException {
        // Counts only the products for which the shop returned a product.
        int filled = 0;
        if (products == null) {
            return 0;
        }
        // Requests run one after another; a failing one throws out of the loop, leaving earlier
        // products filled and later ones untouched.
        for (ProductModel product : products) {
            // Null products and those without an id are skipped and not counted.
            if (product == null || TextUtils.isEmpty(product.getProduct_id())) {
                continue;
            }
            JSONObject variables = new JSONObject();
            variables.put("id", product.getProduct_id());
            JSONObject json = query(context, PRODUCT_QUERY, variables).optJSONObject("product");
            if (json != null) {
                fill(product, json);
                filled++;
            }
        }
        return filled;
    }

    /**
     * Storefront money amounts arrive as decimal text such as 19.99; missing or unparsable amounts
     * become 0.
     */
    private static float amount(JSONObject money) {
        if (money == null) {
            return 0f;
        }
        try {
            return Float.parseFloat(money.optString("amount", "0"));
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /** Copies a Storefront product (JSON) into the model. */
    static void fill(ProductModel model, JSONObject product) {
        // The id becomes the reply's Storefront gid, replacing what the model held.
        model.setProduct_id(product.optString("id"));
        model.setProductHandle(product.optString("handle"));
        model.setTitle(product.optString("title"));
        model.setVendor(product.optString("vendor"));
        // Tags are joined with commas, so [sale, new] becomes sale,new; with no tags array the
        // model's tags are kept.
        JSONArray tags = product.optJSONArray("tags");
        if (tags != null) {
            ArrayList<String> tagList = new ArrayList<>();
            for (int i = 0; i < tags.length(); i++) {
                tagList.add(tags.optString(i));
            }
            model.setTags(TextUtils.join(",", tagList));
        }
        // isNull is true for a missing or JSON-null field, so a product not in the online store
        // keeps its previous URL.
        if (!product.isNull("onlineStoreUrl")) {
            model.setProductURL(product.optString("onlineStoreUrl"));
        }

        ArrayList<ProductOptions> options = new ArrayList<>();
        JSONArray optionJson = product.optJSONArray("options");
        for (int i = 0; optionJson != null && i < optionJson.length(); i++) {
            JSONObject option = optionJson.optJSONObject(i);
            ProductOptions productOption = new ProductOptions();
            productOption.setName(option.optString("name"));
            // Positions are 1-based in reply order: options Size and Color get 1 and 2.
            productOption.setPosition(i + 1);
            productOption.setValues(strings(option.optJSONArray("values")));
            options.add(productOption);
        }
        model.setOptionList(options);

        ArrayList<ImageInfo> images = new ArrayList<>();
        JSONArray imageEdges = product.optJSONObject("images") != null ? product.optJSONObject("images").optJSONArray("edges") : null;
        for (int i = 0; imageEdges != null && i < imageEdges.length(); i++) {
            JSONObject node = imageEdges.optJSONObject(i).optJSONObject("node");
            images.add(image(node));
        }
        model.setImageInfoList(images);
        // The first image becomes the main one; with none, the previous main image stays.
        if (!images.isEmpty()) {
            model.setImageInfo(images.get(0));
        }

        ArrayList<Variant> variants = new ArrayList<>();
        JSONArray variantEdges = product.optJSONObject("variants") != null ? product.optJSONObject("variants").optJSONArray("edges") : null;
        for (int i = 0; variantEdges != null && i < variantEdges.length(); i++) {
            JSONObject node = variantEdges.optJSONObject(i).optJSONObject("node");
            Variant variant = new Variant();
            variant.setVariants_Id(node.optString("id"));
            variant.setTitle(node.optString("title"));
            float price = amount(node.optJSONObject("price"));
            float compareAt = amount(node.optJSONObject("compareAtPrice"));
            variant.setPrice(price);
            variant.setOriginal_price(compareAt);
            // Discount percent off the compare-at price: price 75 and compareAt 100 give 25; no
            // compare-at price, or one not above the price, gives 0.
            variant.setTotal_discount(compareAt > price && compareAt > 0 ? (compareAt - price) * 100f / compareAt : 0f);
            // a variant that cannot be bought counts as a tracked one with nothing left
            variant.setQuantityCheck(!node.optBoolean("availableForSale", true));
            ArrayList<ProductOptions> selected = new ArrayList<>();
            JSONArray selectedJson = node.optJSONArray("selectedOptions");
            for (int j = 0; selectedJson != null && j < selectedJson.length(); j++) {
                JSONObject pair = selectedJson.optJSONObject(j);
                ProductOptions value = new ProductOptions();
                // The entry's name is the option's value, not its name: Size = M gives name M,
                // values [M], and its position in order.
                value.setName(pair.optString("value"));
                value.setPosition(j + 1);
                ArrayList<String> values = new ArrayList<>();
                values.add(pair.optString("value"));
                value.setValues(values);
                selected.add(value);
            }
            variant.setOptionList(selected);
            ArrayList<ImageInfo> variantImages = new ArrayList<>();
            // Each variant gets at most one image, and an empty list when it has none.
            if (node.optJSONObject("image") != null) {
                variantImages.add(image(node.optJSONObject("image")));
            }
            variant.setImageInfoArrayList(variantImages);
            variants.add(variant);
        }
        model.setVariantList(variants);
        // Marks the model fully loaded only after every list has been replaced.
        model.setIsAllDetailsAvailable(true);
    }

    /**
     * A null node gives an empty ImageInfo; the id fills both id fields and the url both source
     * fields.
     */
    private static ImageInfo image(JSONObject node) {
        ImageInfo info = new ImageInfo();
        if (node != null) {
            info.setId(node.optString("id"));
            info.setImageId(node.optString("id"));
            info.setSrc(node.optString("url"));
            info.setOriginalSrc(node.optString("url"));
        }
        return info;
    }

    private static ArrayList<String> strings(JSONArray array) {
        ArrayList<String> list = new ArrayList<>();
        // A null array gives an empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }
}
