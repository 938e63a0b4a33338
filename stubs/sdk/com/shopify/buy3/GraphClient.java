// Stand-in for the Shopify Mobile Buy SDK's GraphClient (com.shopify.buy3), which is not served
// here: a client of one shop's Storefront API, built with its domain and access token. It sends
// GraphQL documents through the app's one network layer (plobalapps.android.baselib.network.Http).
package com.shopify.buy3;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import plobalapps.android.baselib.network.Http;

public class GraphClient {
    public static final String API_VERSION = "2024-01";

    private final String shopDomain;
    private final String accessToken;

    GraphClient(String shopDomain, String accessToken) {
        this.shopDomain = shopDomain;
        this.accessToken = accessToken;
    }

    public static Builder builder(Context context) {
        return new Builder();
    }

    public String getShopDomain() {
        return shopDomain;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** The Storefront endpoint: https://{shop domain}/api/{version}/graphql.json. */
    public String getEndpoint() {
        return "https://" + shopDomain + "/api/" + API_VERSION + "/graphql.json";
    }

    /**
     * Runs a query or mutation (blocking: call it off the main thread) and returns its "data".
     * A transport failure, an HTTP error or a GraphQL error is a {@link GraphError}.
     */
    public JSONObject queryGraph(String query, JSONObject variables) throws GraphError {
        try {
            JSONObject body = new JSONObject();
            body.put("query", query);
            body.put("variables", variables == null ? new JSONObject() : variables);
            Map<String, String> headers = new HashMap<>();
            headers.put("X-Shopify-Storefront-Access-Token", accessToken);
            JSONObject reply = new JSONObject(Http.post(getEndpoint(), body.toString(), headers));
            JSONArray errors = reply.optJSONArray("errors");
            if (errors != null && errors.length() > 0) {
                throw new GraphError(errors.getJSONObject(0).optString("message"));
            }
            return reply.optJSONObject("data");
        } catch (Http.HttpException e) {
            throw new GraphError("HTTP " + e.code + ": " + e.body, e);
        } catch (IOException | JSONException e) {
            throw new GraphError(String.valueOf(e.getMessage()), e);
        }
    }

    public static class Builder {
        private String shopDomain;
        private String accessToken;

        public Builder shopDomain(String shopDomain) {
            this.shopDomain = shopDomain;
            return this;
        }

        public Builder accessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public GraphClient build() {
            if (shopDomain == null || accessToken == null) {
                throw new IllegalStateException("shopDomain and accessToken are required");
            }
            return new GraphClient(shopDomain, accessToken);
        }
    }
}
