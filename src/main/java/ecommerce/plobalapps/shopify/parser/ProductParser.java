/*
 * Maps product JSON of two shapes onto the app's ProductModel, Variant, ProductOptions and
 * ImageInfo models. parseProducts parses a text, and nodes pulls the product objects out of a
 * connection, a "products" wrapper or an array. Each object goes to fromStorefront or fromItem
 * depending on its fields, and both share the image, option and variant builders at the end. Reads
 * use opt* defaults for missing fields, and some model fields are written by name through
 * ModelFields.set. identifiers builds the metafield variable that the PRODUCT_FIELDS query
 * declares.
 */
package ecommerce.plobalapps.shopify.parser;

import android.content.Context;
import android.text.TextUtils;

import com.shopify.buy3.Storefront;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ecommerce.plobalapps.shopify.common.AppBackend;
import ecommerce.plobalapps.shopify.common.DynamicLayoutUtility;
import ecommerce.plobalapps.shopify.common.ModelFields;
import plobalapps.android.baselib.model.BannerModel;
import plobalapps.android.baselib.model.CartLineDetailsModel;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ProductOptions;
import plobalapps.android.baselib.model.Variant;

/**
 * Turns the shop's product JSON into the app's models: Storefront product nodes (the fields of
 * {@link #PRODUCT_FIELDS}), the item shape of the search and recommendation services, banner lists
 * and cart line details.
 */
public class ProductParser {
    /**
     * The Storefront fields of a product as the app shows it. The query that uses it declares
     * $identifiers: [HasMetafieldsIdentifier!]! and $variants: Int!.
     */
    public static final String PRODUCT_FIELDS = "fragment ProductFields on Product { id handle title description vendor"
            + " productType tags createdAt updatedAt publishedAt onlineStoreUrl availableForSale totalInventory requiresSellingPlan"
            + " options { name values } images(first: 10) { nodes { id url altText width height } }"
            + " variants(first: $variants) { nodes { id title sku availableForSale quantityAvailable requiresShipping"
            + " price { amount currencyCode } compareAtPrice { amount } selectedOptions { name value } image { id url }"
            + " sellingPlanAllocations(first: 10) { nodes { sellingPlan { id name } } } } }"
            + " metafields(identifiers: $identifiers) { namespace key value type } }";

    /**
     * The Android context when the constructor got one, null otherwise.
     */
    private final Context context;

    /**
     * Accepts any object; a non-Context leaves the context null, and AppBackend.init is still
     * called with that value.
     */
    public ProductParser(Object context) {
        this.context = context instanceof Context ? (Context) context : null;
        AppBackend.init(this.context);
    }

    /**
     * Products of a JSON text: a Storefront ProductConnection ({"edges"} or {"nodes"}), an object
     * with "products", or an array of product nodes or service items.
     */
    public ArrayList<ProductModel> parseProducts(String json, Object sourceScreen) {
        ArrayList<ProductModel> products = new ArrayList<>();
        // Null or empty text returns the empty list without parsing.
        if (TextUtils.isEmpty(json)) {
            return products;
        }
        try {
            // The first non-blank character decides the parse: '[' gives a JSONArray and anything
            // else a JSONObject, so a bare array of items and a wrapped connection both work.
            Object value = json.trim().startsWith("[") ? new JSONArray(json) : new JSONObject(json);
            for (JSONObject node : nodes(value)) {
                // A Storefront node has variants as a connection object or an availableForSale
                // field, while a service item has a variants array and "available". For example,
                // {"variants":[...],"available":true} goes to fromItem and
                // {"availableForSale":false} goes to fromStorefront.
                products.add(node.opt("variants") instanceof JSONObject || node.has("availableForSale") ? fromStorefront(node) : fromItem(node));
            }
        } catch (JSONException e) {
            // A parse failure happens before any product is added, so malformed text yields an
            // empty list.
            return products;
        }
        return products;
    }

    /** The product nodes of a connection, an object with "products", or an array. */
    public static List<JSONObject> nodes(Object value) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = null;
        if (value instanceof JSONArray) {
            array = (JSONArray) value;
        } else if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            // A "products" key is unwrapped recursively before anything else, so
            // {"products":{"edges":[...]}} and {"products":[...]} both work.
            if (object.has("products")) {
                return nodes(object.opt("products"));
            }
            // A "nodes" array takes precedence; "edges" is read only without it, taking each
            // edge's "node" object and skipping edges that have none.
            array = object.optJSONArray("nodes");
            if (array == null && object.has("edges")) {
                JSONArray edges = object.optJSONArray("edges");
                for (int i = 0; edges != null && i < edges.length(); i++) {
                    JSONObject node = edges.optJSONObject(i).optJSONObject("node");
                    if (node != null) list.add(node);
                }
                return list;
            }
        }
        // Reached for a plain array or a nodes array, and non-object elements are skipped. A value
        // that is neither an array nor an object, null included, gives an empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optJSONObject(i) != null) list.add(array.optJSONObject(i));
        }
        return list;
    }

    public ArrayList<BannerModel> parseBanners(String json) {
        ArrayList<BannerModel> banners = new ArrayList<>();
        try {
            // A null text throws NullPointerException here, which the RuntimeException catch turns
            // into an empty list.
            Object value = json.trim().startsWith("[") ? new JSONArray(json) : new JSONObject(json);
            // An object must hold the banners under "banners"; any other object yields no banners.
            JSONArray array = value instanceof JSONArray ? (JSONArray) value : ((JSONObject) value).optJSONArray("banners");
            for (int i = 0; array != null && i < array.length(); i++) {
                banners.add(DynamicLayoutUtility.getInstance().banner(array.getJSONObject(i)));
            }
        } catch (JSONException | RuntimeException e) {
            // A failure in any element, also inside DynamicLayoutUtility, stops the loop and
            // returns the banners built so far.
            return banners;
        }
        return banners;
    }

    /** Cart line discounts: [{title or discountTile, amount or discountedAmount}]. */
    public ArrayList<CartLineDetailsModel> parseCartLineDetails(JSONArray array) {
        ArrayList<CartLineDetailsModel> lines = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json == null) continue;
            CartLineDetailsModel line = new CartLineDetailsModel();
            // The title comes from "discountTile", else from "title", else it is the empty string
            // from optString.
            ModelFields.set(line, "discountTile", json.optString("discountTile", json.optString("title")));
            // The keys are tried in the order discountedAmount, discounted_amount, amount. For
            // example, {"title":"SALE","amount":5} gives 5.0, and no key at all gives 0.
            double amount = json.has("discountedAmount") ? json.optDouble("discountedAmount")
                    : json.has("discounted_amount") ? json.optDouble("discounted_amount") : json.optDouble("amount", 0);
            ModelFields.set(line, "discountedAmount", (float) amount);
            lines.add(line);
        }
        return lines;
    }

    // ---- Storefront nodes

    /** A ProductModel of a Storefront product node with the fields of PRODUCT_FIELDS. */
    public static ProductModel fromStorefront(JSONObject node) {
        ProductModel product = new ProductModel();
        product.setProduct_id(node.optString("id"));
        product.setTitle(node.optString("title"));
        product.setVendor(node.optString("vendor"));
        product.setDescription(node.optString("description"));
        // product_type is left null: the cart screens mark their extra lines with it (they list only
        // lines without one), so the catalogue's productType doesn't go there.
        product.setTags(join(node.optJSONArray("tags")));
        product.setProductHandle(node.optString("handle"));
        product.setProductURL(node.optString("onlineStoreUrl"));
        product.setCreated_at(node.optString("createdAt"));
        product.setUpdated_at(node.optString("updatedAt"));
        product.setPublished_at(node.optString("publishedAt"));

        ArrayList<ImageInfo> images = new ArrayList<>();
        // images is a connection, so nodes() reads either its nodes or its edges; a missing images
        // object gives no images.
        for (JSONObject image : nodes(node.optJSONObject("images"))) {
            images.add(image(image.optString("id"), image.optString("url")));
        }
        product.setImageInfoList(images);
        // The first image becomes the main image; without images the main image stays unset.
        if (!images.isEmpty()) {
            product.setImageInfo(images.get(0));
        }

        ArrayList<ProductOptions> options = new ArrayList<>();
        JSONArray optionArray = node.optJSONArray("options");
        for (int i = 0; optionArray != null && i < optionArray.length(); i++) {
            JSONObject option = optionArray.optJSONObject(i);
            // Options get 1-based positions in reply order, so Size then Color get 1 and 2.
            options.add(option(option.optString("name"), strings(option.optJSONArray("values")), i + 1));
        }
        product.setOptionList(options);

        ArrayList<Variant> variants = new ArrayList<>();
        List<JSONObject> variantNodes = nodes(node.optJSONObject("variants"));
        for (int i = 0; i < variantNodes.size(); i++) {
            JSONObject v = variantNodes.get(i);
            JSONObject price = v.optJSONObject("price");
            JSONObject compare = v.optJSONObject("compareAtPrice");
            ArrayList<ImageInfo> variantImages = new ArrayList<>();
            // A variant's image list holds at most its one image from the reply.
            JSONObject variantImage = v.optJSONObject("image");
            if (variantImage != null) {
                variantImages.add(image(variantImage.optString("id"), variantImage.optString("url")));
            }
            ArrayList<ProductOptions> selected = new ArrayList<>();
            JSONArray selectedArray = v.optJSONArray("selectedOptions");
            for (int j = 0; selectedArray != null && j < selectedArray.length(); j++) {
                // Each selected option keeps only its value, put in the option's name with an
                // empty values list; the reply's option name is not kept.
                selected.add(option(selectedArray.optJSONObject(j).optString("value"), new ArrayList<>(), j + 1));
            }
            // When quantityAvailable is null or absent, availableForSale stands in as 1 or 0. For
            // example, {quantityAvailable:null, availableForSale:true} gives 1, and
            // {quantityAvailable:7} gives 7.
            int quantity = v.isNull("quantityAvailable") ? (v.optBoolean("availableForSale") ? 1 : 0) : v.optInt("quantityAvailable");
            // A missing price or compareAtPrice object counts as 0, and requiresShipping defaults
            // to true.
            Variant variant = variant(v.optString("id"), v.optString("title"), price == null ? 0 : price.optDouble("amount", 0),
                    compare == null ? 0 : compare.optDouble("amount", 0), quantity, v.optBoolean("requiresShipping", true), i + 1,
                    selected, variantImages);
            // Replaces the check that variant() based on quantity: availableForSale decides, so
            // quantityAvailable 0 with availableForSale true is not blocked. Only when
            // availableForSale is absent does quantity > 0 decide.
            variant.setQuantityCheck(!v.optBoolean("availableForSale", quantity > 0));
            // the selling plans the variant can be bought with (a subscription), kept as their JSON
            JSONArray plans = new JSONArray();
            // Only allocations with a sellingPlan object are kept. The plans are stored as JSON
            // text, and only when there is at least one, so a variant without plans keeps the
            // model's default.
            for (JSONObject allocation : nodes(v.optJSONObject("sellingPlanAllocations"))) {
                if (allocation.optJSONObject("sellingPlan") != null) plans.put(allocation.optJSONObject("sellingPlan"));
            }
            if (plans.length() > 0) {
                ModelFields.set(variant, "variantSubscriptionPlanModel", plans.toString());
            }
            variants.add(variant);
        }
        product.setVariantList(variants);
        // A missing requiresSellingPlan reads as false.
        ModelFields.set(product, "subscriptionOnly", node.optBoolean("requiresSellingPlan"));
        // The product's availableForSale decides; only when it is absent does the product count as
        // in stock if any variant's quantity is above 0.
        product.isOutOfStock = !node.optBoolean("availableForSale", anyInStock(variants));
        // Storefront nodes are always marked complete, unlike service items, where it depends on
        // the variants array.
        product.setIsAllDetailsAvailable(true);
        // The raw node is kept as text next to the mapped fields.
        product.setJsonObject(node.toString());
        return product;
    }

    // ---- service items

    /**
     * A ProductModel of the item that the search and recommendation services return: {id,
     * handle, title, vendor, product_type, tags, description, url, price, compare_at_price,
     * available, image, images, options [{name, values}], variants [{id, title, price,
     * compare_at_price, available, quantity, options [{name, value}]}]}.
     */
    public static ProductModel fromItem(JSONObject item) {
        ProductModel product = new ProductModel();
        product.setProduct_id(item.optString("id"));
        product.setTitle(item.optString("title"));
        product.setVendor(item.optString("vendor"));
        product.setDescription(item.optString("description"));
        Object tags = item.opt("tags");
        // Tags may arrive as an array, which is joined with commas, or already as text.
        product.setTags(tags instanceof JSONArray ? join((JSONArray) tags) : item.optString("tags"));
        product.setProductHandle(item.optString("handle"));
        product.setProductURL(item.optString("url"));
        ArrayList<ImageInfo> images = new ArrayList<>();
        JSONArray imageArray = item.optJSONArray("images");
        for (int i = 0; imageArray != null && i < imageArray.length(); i++) {
            // Service images are plain URLs without ids, so ids are made from the product id and a
            // 1-based index: product 42's second image gets "42/image/2".
            images.add(image(item.optString("id") + "/image/" + (i + 1), imageArray.optString(i)));
        }
        // The single "image" is used only when the images array gave nothing; the isNull check
        // also rejects a JSON null image.
        if (images.isEmpty() && !TextUtils.isEmpty(item.optString("image")) && !item.isNull("image")) {
            images.add(image(item.optString("id") + "/image/1", item.optString("image")));
        }
        product.setImageInfoList(images);
        if (!images.isEmpty()) {
            product.setImageInfo(images.get(0));
        }
        ArrayList<ProductOptions> options = new ArrayList<>();
        JSONArray optionArray = item.optJSONArray("options");
        for (int i = 0; optionArray != null && i < optionArray.length(); i++) {
            JSONObject option = optionArray.optJSONObject(i);
            options.add(option(option.optString("name"), strings(option.optJSONArray("values")), i + 1));
        }
        product.setOptionList(options);
        ArrayList<Variant> variants = new ArrayList<>();
        JSONArray variantArray = item.optJSONArray("variants");
        for (int i = 0; variantArray != null && i < variantArray.length(); i++) {
            JSONObject v = variantArray.optJSONObject(i);
            ArrayList<ProductOptions> selected = new ArrayList<>();
            JSONArray selectedArray = v.optJSONArray("options");
            for (int j = 0; selectedArray != null && j < selectedArray.length(); j++) {
                selected.add(option(selectedArray.optJSONObject(j).optString("value"), new ArrayList<>(), j + 1));
            }
            // quantity wins when it is present and not null; otherwise available gives 1 or 0, so
            // {"available":true} without quantity gives 1.
            int quantity = v.has("quantity") && !v.isNull("quantity") ? v.optInt("quantity") : (v.optBoolean("available") ? 1 : 0);
            // Prices here are plain numbers, and a null compare_at_price is 0. Items carry no
            // shipping flag, so requiresShipping is always true, and no variant image is set.
            Variant variant = variant(v.optString("id"), v.optString("title"), v.optDouble("price", 0),
                    v.isNull("compare_at_price") ? 0 : v.optDouble("compare_at_price", 0), quantity, true, i + 1, selected, new ArrayList<>());
            // As in fromStorefront, "available" decides the check when present, and quantity > 0
            // decides only without it.
            variant.setQuantityCheck(!v.optBoolean("available", quantity > 0));
            variants.add(variant);
        }
        // An item without variants gets one default variant priced from the item, so every product
        // from here has at least one variant. Its id is "<product id>/variant", its title "Default
        // Title" and its quantity 1 or 0 from "available".
        if (variants.isEmpty()) {
            variants.add(variant(item.optString("id") + "/variant", "Default Title", item.optDouble("price", 0),
                    item.isNull("compare_at_price") ? 0 : item.optDouble("compare_at_price", 0), item.optBoolean("available") ? 1 : 0,
                    true, 1, new ArrayList<>(), new ArrayList<>()));
        }
        product.setVariantList(variants);
        // "available" on the item decides; without it, any variant with quantity above 0 marks the
        // product in stock.
        product.isOutOfStock = !item.optBoolean("available", anyInStock(variants));
        // Only items that came with a variants array count as complete; items without one carry
        // just the default variant.
        product.setIsAllDetailsAvailable(variantArray != null);
        product.setJsonObject(item.toString());
        return product;
    }

    /** The products of an array of service items. */
    public static ArrayList<ProductModel> fromItems(JSONArray items) {
        ArrayList<ProductModel> products = new ArrayList<>();
        // A null array and non-object elements are skipped.
        for (int i = 0; items != null && i < items.length(); i++) {
            if (items.optJSONObject(i) != null) products.add(fromItem(items.optJSONObject(i)));
        }
        return products;
    }

    // ---- parts

    static ImageInfo image(String id, String url) {
        // The same id fills both id fields, and the same URL fills both src fields.
        ImageInfo image = new ImageInfo();
        image.setId(id);
        image.setImageId(id);
        image.setSrc(url);
        image.setOriginalSrc(url);
        return image;
    }

    static ProductOptions option(String name, ArrayList<String> values, int position) {
        ProductOptions option = new ProductOptions();
        option.setName(name);
        option.setValues(values);
        option.setPosition(position);
        return option;
    }

    static Variant variant(String id, String title, double price, double compareAt, int quantity, boolean requiresShipping,
                           int position, ArrayList<ProductOptions> options, ArrayList<ImageInfo> images) {
        Variant variant = new Variant();
        variant.setVariants_Id(id);
        variant.setTitle(title);
        variant.setPrice((float) price);
        // The original price and the discount are set only when compareAt exceeds price. Price 75
        // with compareAt 100 gives original 100 and discount round(25*100/100) = 25 percent; 19.99
        // against 29.99 gives 33. For a non-negative price, compareAt is then above 0, so the
        // division never divides by zero.
        variant.setOriginal_price((float) (compareAt > price ? compareAt : 0));
        variant.setTotal_discount(compareAt > price ? (float) Math.round((compareAt - price) * 100 / compareAt) : 0f);
        // The quantity check holds for a variant that is sold out (the cart screens block such lines).
        variant.setQuantityCheck(quantity <= 0);
        variant.setOptionList(options);
        variant.setImageInfoArrayList(images);
        // These three fields are written by name through ModelFields, not through setters.
        ModelFields.set(variant, "quantity", quantity);
        ModelFields.set(variant, "position", position);
        ModelFields.set(variant, "shippingRequires", requiresShipping);
        return variant;
    }

    /**
     * An empty list gives false, so a Storefront product with no variants and no availableForSale
     * counts as out of stock.
     */
    private static boolean anyInStock(ArrayList<Variant> variants) {
        for (Variant v : variants) {
            if (v.getQuantity() > 0) return true;
        }
        return false;
    }

    /**
     * Joins with commas and no spaces, so ["a","b"] gives "a,b"; a null or empty array gives "".
     */
    static String join(JSONArray array) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; array != null && i < array.length(); i++) {
            if (text.length() > 0) text.append(",");
            text.append(array.optString(i));
        }
        return text.toString();
    }

    /**
     * A null array gives an empty list, and each element becomes its text form.
     */
    static ArrayList<String> strings(JSONArray array) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) list.add(array.optString(i));
        return list;
    }

    /** The GraphQL variables of a metafield identifier list (null or empty: none). */
    public static JSONArray identifiers(Object identifiers) {
        JSONArray array = new JSONArray();
        // Each HasMetafieldsIdentifier becomes {"namespace","key"} for the $identifiers variable
        // of PRODUCT_FIELDS; elements of other types and non-List input are skipped.
        if (identifiers instanceof List) {
            for (Object o : (List<?>) identifiers) {
                if (o instanceof Storefront.HasMetafieldsIdentifier) {
                    Storefront.HasMetafieldsIdentifier id = (Storefront.HasMetafieldsIdentifier) o;
                    try {
                        array.put(new JSONObject().put("namespace", id.getNamespace()).put("key", id.getKey()));
                    } catch (JSONException ignored) {
                    }
                }
            }
        }
        return array;
    }

    /** A lower-case key of a text, for comparisons. */
    static String key(String text) {
        // Locale.ROOT keeps lower-casing independent of the device language, for example the
        // Turkish dotless i, and trimming comes after lowering.
        return text == null ? "" : text.toLowerCase(Locale.ROOT).trim();
    }
}
