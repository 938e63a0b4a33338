/*
 * Turns the data of a web page's add-to-cart request into products. withData stores the text and
 * replaces null with an empty string. toObservable parses that text with variantIds when
 * subscribed, then fetches each variant's product in turn through
 * ProductRepository.productOfVariant. One failing variant therefore fails the whole list.
 */
package ecommerce.plobalapps.shopify.data.products.remote;

import android.content.Context;

import com.shopify.buy3.GraphClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.common.AppBackend;
import ecommerce.plobalapps.shopify.data.product.repository.ProductRepository;
import io.reactivex.Observable;
import plobalapps.android.baselib.model.ProductModel;

/**
 * The products that a web page asks to add to the cart: its data names variants (a JSON array of
 * variant ids or of {variant_id}, or an object with "items" or "variant_id"); each comes back as
 * its product with that variant first.
 */
public class ProductListRequest {
    private final GraphClient client;
    private String data = "";

    public ProductListRequest(GraphClient client, Context context) {
        this.client = client;
        AppBackend.init(context);
    }

    public ProductListRequest withData(String data) {
        this.data = data == null ? "" : data;
        return this;
    }

    public Observable<ArrayList<ProductModel>> toObservable() {
        // Products keep the order of the ids. Empty data yields an empty list without any network
        // call.
        return Observable.fromCallable(() -> {
            ArrayList<ProductModel> products = new ArrayList<>();
            for (String variantId : variantIds(data)) {
                products.add(ProductRepository.productOfVariant(client, variantId));
            }
            return products;
        });
    }

    /**
     * Accepts a JSON array, a JSON object with an "items" array, a single object, or plain
     * comma-separated ids. For example, " 12, ,34" gives [12, 34] and {"variant_id":5} gives [5].
     */
    static ArrayList<String> variantIds(String data) throws org.json.JSONException {
        ArrayList<String> ids = new ArrayList<>();
        String text = data.trim();
        JSONArray array;
        if (text.startsWith("[")) {
            array = new JSONArray(text);
        } else if (text.startsWith("{")) {
            JSONObject object = new JSONObject(text);
            array = object.optJSONArray("items");
            if (array == null) {
                array = new JSONArray().put(object);
            }
        } else {
            array = new JSONArray();
            for (String id : text.split(",")) {
                if (!id.trim().isEmpty()) array.put(id.trim());
            }
        }
        for (int i = 0; i < array.length(); i++) {
            Object item = array.get(i);
            // An object gives its variant_id, falling back to id and then to an empty string; any
            // other item uses String.valueOf. Empty ids are dropped, but duplicates are kept, so a
            // variant listed twice is fetched twice.
            String id = item instanceof JSONObject ? ((JSONObject) item).optString("variant_id", ((JSONObject) item).optString("id")) : String.valueOf(item);
            if (!id.isEmpty()) ids.add(id);
        }
        return ids;
    }
}
