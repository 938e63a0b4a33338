package ecommerce.plobalapps.shopify.storefront;

import com.shopify.buy3.GraphClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import plobalapps.android.baselib.network.Http;

/**
 * Sends GraphQL documents to the shop's Storefront API (POST {"query","variables"} with the
 * Storefront access token) and unwraps the answer: GraphQL errors and the user errors of mutation
 * payloads become {@link StorefrontException}s. Blocking: call it off the main thread.
 */
public final class StorefrontClient {

    private StorefrontClient() {
    }

    /** Runs a query and returns its "data". */
    public static JSONObject query(String document, JSONObject variables) throws StorefrontException {
        return query(null, document, variables);
    }

    /** Runs a query with the given shop client (null: the app's shop) and returns its "data". */
    public static JSONObject query(GraphClient client, String document, JSONObject variables) throws StorefrontException {
        JSONObject body = new JSONObject();
        try {
            body.put("query", document);
            body.put("variables", variables == null ? new JSONObject() : variables);
        } catch (JSONException e) {
            throw new StorefrontException("INVALID", null, e.getMessage());
        }
        Map<String, String> headers = new HashMap<>();
        GraphClient shop = client != null ? client : ShopConfig.client();
        headers.put("X-Shopify-Storefront-Access-Token", shop.getAccessToken());
        String reply;
        try {
            reply = Http.post(shop.getEndpoint(), body.toString(), headers);
        } catch (Http.HttpException e) {
            throw new StorefrontException("HTTP_" + e.code, null, e.getMessage());
        } catch (IOException e) {
            throw new StorefrontException(e.getMessage(), e);
        }
        try {
            JSONObject json = new JSONObject(reply);
            JSONArray errors = json.optJSONArray("errors");
            if (errors != null && errors.length() > 0) {
                JSONObject first = errors.getJSONObject(0);
                JSONObject extensions = first.optJSONObject("extensions");
                String code = extensions == null ? "GRAPHQL" : extensions.optString("code", "GRAPHQL");
                throw new StorefrontException(code, null, first.optString("message"));
            }
            return json.getJSONObject("data");
        } catch (JSONException e) {
            throw new StorefrontException("INVALID_RESPONSE", null, e.getMessage());
        }
    }

    /**
     * Runs a mutation and returns its payload (data.{field}); the first of its customerUserErrors,
     * checkoutUserErrors or userErrors is thrown.
     */
    public static JSONObject mutate(String document, JSONObject variables, String field) throws StorefrontException {
        return mutate(null, document, variables, field);
    }

    /** A mutation with the given shop client (null: the app's shop); see {@link #mutate(String, JSONObject, String)}. */
    public static JSONObject mutate(GraphClient client, String document, JSONObject variables, String field)
            throws StorefrontException {
        JSONObject payload = query(client, document, variables).optJSONObject(field);
        if (payload == null) {
            throw new StorefrontException("NOT_FOUND", null, field + " returned nothing");
        }
        StorefrontException error = userError(payload);
        if (error != null) {
            throw error;
        }
        return payload;
    }

    /** The first user error of a mutation payload, or null. */
    public static StorefrontException userError(JSONObject payload) {
        for (String key : new String[]{"customerUserErrors", "checkoutUserErrors", "userErrors"}) {
            JSONArray errors = payload.optJSONArray(key);
            if (errors != null && errors.length() > 0) {
                JSONObject error = errors.optJSONObject(0);
                JSONArray fields = error.optJSONArray("field");
                String field = fields == null || fields.length() == 0 ? null : fields.optString(fields.length() - 1);
                return new StorefrontException(error.optString("code", "INVALID"), field, error.optString("message"));
            }
        }
        return null;
    }
}
