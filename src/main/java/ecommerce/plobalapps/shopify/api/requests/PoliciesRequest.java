/*
 * Fetches the shop's privacy, refund, shipping and terms-of-service policies with one Storefront
 * query and returns them as a JSONArray through an Observable. buildQuery only stores the query
 * text, and execute falls back to QUERY when buildQuery was never called, so that call is
 * optional. The request is sent inside fromCallable, so nothing goes out until the Observable is
 * subscribed.
 */
package ecommerce.plobalapps.shopify.api.requests;

import com.shopify.buy3.GraphClient;

import org.json.JSONArray;
import org.json.JSONObject;

import ecommerce.plobalapps.shopify.api.graph.StorefrontCall;
import io.reactivex.Observable;

/**
 * The shop's policies (privacy, refund, shipping, terms of service) as a JSONArray of {id, title,
 * handle, body, url}, those the shop has.
 */
public class PoliciesRequest {
    static final String QUERY = "query Policies { shop { privacyPolicy { ...Policy } refundPolicy { ...Policy }"
            + " shippingPolicy { ...Policy } termsOfService { ...Policy } } }"
            + " fragment Policy on ShopPolicy { id title handle body url }";
    /**
     * The order of these keys sets the order of the returned array. A policy the shop has not set
     * comes back as null and is skipped, so the array holds between zero and four entries.
     */
    private static final String[] KEYS = {"privacyPolicy", "refundPolicy", "shippingPolicy", "termsOfService"};

    private final GraphClient client;
    private String query;

    public PoliciesRequest(GraphClient client) {
        this.client = client;
    }

    public PoliciesRequest buildQuery() {
        query = QUERY;
        return this;
    }

    public Observable<JSONArray> execute() {
        return Observable.fromCallable(() -> {
            // getJSONObject throws when the reply has no "shop" object, and fromCallable passes
            // that exception to the subscriber as an error.
            JSONObject shop = StorefrontCall.run(client, query == null ? QUERY : query, new JSONObject()).getJSONObject("shop");
            JSONArray policies = new JSONArray();
            for (String key : KEYS) {
                JSONObject policy = shop.optJSONObject(key);
                if (policy != null) {
                    policies.put(policy);
                }
            }
            return policies;
        });
    }
}
