/*
 * Asks Nosto for a slot's recommended products and parses them into ProductModels. The constructor
 * resolves the context and keeps productId, slot and the last argument; execute and
 * buildObservable both return a cold Observable that runs recommend on subscription. recommend
 * takes the URL and API key from the nosto integration, posts the request and hands the "products"
 * array to ProductParser.
 */
package ecommerce.plobalapps.shopify.api.products;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import ecommerce.plobalapps.shopify.common.AppBackend;
import ecommerce.plobalapps.shopify.parser.ProductParser;
import io.reactivex.Observable;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.network.Http;

/**
 * Nosto recommendations: the products of a slot, for a product when one is given (POST
 * {url}/recommendations {api_key, slot, product_id, limit}). The last argument is the service's URL
 * or the number of products; the URL and key default to the app details' nosto integration.
 */
public class ProductListTask {
    private final Context context;
    private final String productId;
    private final String slot;
    private final String urlOrLimit;

    /**
     * The bundle and tag arguments are not kept; a null slot becomes "" and any other slot its
     * string form.
     */
    public ProductListTask(Object context, Bundle bundle, String tag, String productId, Object slot, String urlOrLimit) {
        this.context = context instanceof Context ? (Context) context : AppBackend.context();
        AppBackend.init(this.context);
        this.productId = productId;
        this.slot = slot == null ? "" : String.valueOf(slot);
        this.urlOrLimit = urlOrLimit;
    }

    public Observable<ArrayList<ProductModel>> execute() {
        return Observable.fromCallable(() -> recommend(context, productId, slot, urlOrLimit));
    }

    public Observable<ArrayList<ProductModel>> buildObservable() {
        return execute();
    }

    /** The slot's products (blocking). */
    public static ArrayList<ProductModel> recommend(Context context, String productId, String slot, String urlOrLimit) throws Exception {
        JSONObject integration = AppBackend.integration(context, "nosto");
        // An argument starting with "http" is used as the URL; otherwise the integration's value
        // is, and with neither the call throws IOException before any request.
        String url = urlOrLimit != null && urlOrLimit.startsWith("http") ? urlOrLimit : integration == null ? "" : integration.optString("value");
        if (TextUtils.isEmpty(url)) {
            throw new IOException("no nosto integration");
        }
        // Only an all-digit argument sets the limit, so "25" gives 25 while a URL or null gives
        // 10; digits beyond int range make parseInt throw.
        int limit = urlOrLimit != null && urlOrLimit.matches("[0-9]+") ? Integer.parseInt(urlOrLimit) : 10;
        JSONObject body = new JSONObject();
        // With a URL argument but no integration, the api_key is sent as "".
        body.put("api_key", integration == null ? "" : integration.optString("extra_details"));
        body.put("slot", slot);
        if (!TextUtils.isEmpty(productId)) body.put("product_id", productId);
        body.put("limit", limit);
        JSONObject reply = new JSONObject(Http.post(url.replaceAll("/+$", "") + "/recommendations", body.toString(), new HashMap<>()));
        JSONArray items = reply.optJSONArray("products");
        return ProductParser.fromItems(items);
    }
}
