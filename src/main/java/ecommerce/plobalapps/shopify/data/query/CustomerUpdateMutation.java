/*
 * Sends a customer's changed details to the Storefront customerUpdate mutation on ApiClient's
 * queue and keeps the local session in step. execute only wraps update in a Callable, so update's
 * result or exception reaches the callback through ApiClient. update builds the change object,
 * checks the token and calls StorefrontClient. It then maps the reply twice: into the ShopSession
 * when the reply is for the session's customer, and into the Storefront.Customer it returns.
 */
package ecommerce.plobalapps.shopify.data.query;

import com.shopify.buy3.GraphClient;
import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.api.callbacks.ApiCallbacks;
import ecommerce.plobalapps.shopify.data.client.ApiClient;
import ecommerce.plobalapps.shopify.data.model.CustomerAccessToken;
import ecommerce.plobalapps.shopify.storefront.CustomerMapper;
import ecommerce.plobalapps.shopify.storefront.Json;
import ecommerce.plobalapps.shopify.storefront.ShopSession;
import ecommerce.plobalapps.shopify.storefront.StorefrontClient;
import ecommerce.plobalapps.shopify.storefront.StorefrontException;
import ecommerce.plobalapps.shopify.storefront.StorefrontQueries;

import org.json.JSONObject;

import java.util.concurrent.Callable;

/**
 * The Storefront API's customerUpdate for a customer's access token: the result is the changed
 * customer; a refusal comes with its code (TOKEN_INVALID, TAKEN, TOO_SHORT ...). When it is the
 * session's customer, the session keeps the change (and the new token after a new password).
 */
public class CustomerUpdateMutation {
    private final ApiClient apiClient;
    private final GraphClient graphClient;

    public CustomerUpdateMutation(ApiClient apiClient, GraphClient graphClient) {
        this.apiClient = apiClient;
        this.graphClient = graphClient;
    }

    public void execute(final String customerAccessToken, final Storefront.CustomerUpdateInput input,
                        ApiCallbacks.ResultCallback<Storefront.Customer> callback) {
        apiClient.enqueue(new Callable<Storefront.Customer>() {
            @Override
            public Storefront.Customer call() throws Exception {
                return update(customerAccessToken, input);
            }
        }, callback);
    }

    private Storefront.Customer update(String token, Storefront.CustomerUpdateInput input) throws Exception {
        JSONObject changes = new JSONObject();
        putIfSet(changes, "email", input.getEmail());
        putIfSet(changes, "firstName", input.getFirstName());
        putIfSet(changes, "lastName", input.getLastName());
        putIfSet(changes, "phone", input.getPhone());
        putIfSet(changes, "password", input.getPassword());
        // A null Boolean means no change, but false is sent, unlike an empty string.
        if (input.getAcceptsMarketing() != null) {
            changes.put("acceptsMarketing", input.getAcceptsMarketing());
        }
        JSONObject payload;
        try {
            // Thrown inside the try so that a missing token ends like a server refusal, as
            // "TOKEN_INVALID: Customer access token is missing", without a network call.
            if (token == null) {
                throw new StorefrontException("TOKEN_INVALID", "customerAccessToken", "Customer access token is missing");
            }
            payload = StorefrontClient.mutate(graphClient, StorefrontQueries.CUSTOMER_UPDATE,
                    Json.of("customerAccessToken", token, "customer", changes), "customerUpdate");
        } catch (StorefrontException e) {
            // The message joins the refusal code and its text, and the StorefrontException stays
            // as the cause.
            throw new Exception(e.code + ": " + e.getMessage(), e);
        }
        JSONObject json = payload.getJSONObject("customer");
        // Null unless the reply holds a new customerAccessToken object.
        JSONObject newToken = Json.obj(payload, "customerAccessToken");
        ShopSession session = ShopSession.current();
        // Only a reply for the session's own customer, matched by id, changes the session.
        if (session != null && session.getCustomer() != null && Json.str(json, "id").equals(session.getCustomer().id)) {
            // The stored customer gets the reply's new token when there is one, else the token the
            // request used.
            String current = newToken == null ? token : Json.str(newToken, "accessToken");
            session.setCustomer(CustomerMapper.customer(json, current));
            if (newToken != null) {
                session.setAccessToken(new CustomerAccessToken(current, Json.str(newToken, "expiresAt")));
            }
        }
        // Built from the reply, not the input; a missing acceptsMarketing reads as false.
        return new Storefront.Customer().setId(Json.str(json, "id")).setEmail(Json.str(json, "email"))
                .setFirstName(Json.str(json, "firstName")).setLastName(Json.str(json, "lastName"))
                .setPhone(Json.str(json, "phone")).setAcceptsMarketing(json.optBoolean("acceptsMarketing"));
    }

    private static void putIfSet(JSONObject object, String key, String value) throws Exception {
        if (value != null && !value.isEmpty()) {
            object.put(key, value);
        }
    }
}
