package ecommerce.plobalapps.shopify.api.config;

import android.content.Context;
import android.text.TextUtils;

import com.shopify.buy3.GraphClient;

import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import ecommerce.plobalapps.shopify.common.AppBackend;

/**
 * The shop that the catalogue queries go to: its myshopify domain and Storefront access token, set
 * from the app details (or read from them on first use), and the paging state of the product lists
 * (the end cursor of the last page of each list).
 */
public class StoreConfig {
    private static final StoreConfig INSTANCE = new StoreConfig();

    private String shopDomain;
    private String accessToken;
    private String shopUrl;
    private GraphClient client;
    private final Map<String, String> cursors = new HashMap<>();
    private String lastList;

    public static StoreConfig getInstance() {
        return INSTANCE;
    }

    /** Sets the shop; a new shop drops the client and the paging state. */
    public synchronized void setShop(String shopDomain, String accessToken) {
        if (!TextUtils.equals(shopDomain, this.shopDomain) || !TextUtils.equals(accessToken, this.accessToken)) {
            this.shopDomain = shopDomain;
            this.accessToken = accessToken;
            client = null;
            cursors.clear();
        }
    }

    /** Sets the shop from the app details' dependency_json.ecomm. */
    public synchronized void setShop(JSONObject ecomm) {
        setShop(ecomm.optString("myshopify_domain"), ecomm.optString("storefront_access_token"));
        shopUrl = ecomm.optString("shop_url", shopUrl);
    }

    public synchronized void clear() {
        shopDomain = null;
        accessToken = null;
        shopUrl = null;
        client = null;
        cursors.clear();
    }

    public synchronized String getShopDomain() {
        return shopDomain;
    }

    public synchronized String getShopUrl() {
        return TextUtils.isEmpty(shopUrl) ? shopDomain : shopUrl;
    }

    /** The client of the shop if it is known, else null (no network here). */
    public synchronized GraphClient currentClient() {
        if (client == null && !TextUtils.isEmpty(shopDomain) && !TextUtils.isEmpty(accessToken)) {
            client = GraphClient.builder(AppBackend.context()).shopDomain(shopDomain).accessToken(accessToken).build();
        }
        return client;
    }

    /**
     * The client to use: the given one, else the shop's, read from the app details when nobody set
     * it. Blocking: call it off the main thread.
     */
    public GraphClient client(GraphClient given) throws IOException {
        if (given != null) {
            return given;
        }
        GraphClient current = currentClient();
        if (current != null) {
            return current;
        }
        Context context = AppBackend.context();
        if (context == null) {
            throw new IOException("the shop is not known yet");
        }
        JSONObject ecomm = AppBackend.details(context).optJSONObject("dependency_json");
        ecomm = ecomm == null ? null : ecomm.optJSONObject("ecomm");
        if (ecomm == null) {
            throw new IOException("the app details name no shop");
        }
        setShop(ecomm);
        return currentClient();
    }

    /**
     * The cursor after which the next page of a list starts, or null for its first page. A list is
     * named by all that selects it (collection, sort, filters, search); it starts over after its
     * last page, and when another list was asked for in between.
     */
    public synchronized String nextCursor(String list) {
        if (!list.equals(lastList)) {
            cursors.remove(list);
            lastList = list;
        }
        return cursors.get(list);
    }

    /** Records a page: its end cursor, or the list's end. */
    public synchronized void savePage(String list, String endCursor, boolean hasNextPage) {
        if (hasNextPage && !TextUtils.isEmpty(endCursor)) {
            cursors.put(list, endCursor);
        } else {
            cursors.remove(list);
        }
        lastList = list;
    }

    /** Starts every list over at its first page. */
    public synchronized void resetPaging() {
        cursors.clear();
        lastList = null;
    }
}
