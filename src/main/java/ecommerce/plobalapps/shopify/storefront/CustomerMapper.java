/*
 * Maps a Storefront Customer JSON object and its access token into a CustomerModel, adding its
 * tags and the id of its last checkout when that checkout is not completed.
 */
package ecommerce.plobalapps.shopify.storefront;

import ecommerce.plobalapps.shopify.data.model.CustomerModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the Storefront API's Customer (fragment CustomerFields) into the app's CustomerModel.
 */
public final class CustomerMapper {

    private CustomerMapper() {
    }

    public static CustomerModel customer(JSONObject json, String accessToken) {
        CustomerModel customer = new CustomerModel(Json.str(json, "id"), accessToken, Json.str(json, "firstName"),
                Json.str(json, "lastName"), Json.str(json, "email"), Json.str(json, "phone"), null,
                Addresses.fromJson(Json.obj(json, "defaultAddress")), null);
        // A missing tags array adds no tags.
        JSONArray tags = json.optJSONArray("tags");
        for (int i = 0; tags != null && i < tags.length(); i++) {
            customer.tags.add(tags.optString(i));
        }
        JSONObject checkout = Json.obj(json, "lastIncompleteCheckout");
        // A checkout with a completedAt value is ignored, so lastCheckout keeps what the
        // constructor gave it.
        if (checkout != null && Json.str(checkout, "completedAt") == null) {
            customer.lastCheckout = Json.str(checkout, "id");
        }
        return customer;
    }
}
