/*
 * Sends the customer's Storefront queries and mutations and keeps the results in ShopSession. Most
 * calls need the session's access token through accessToken(), which throws TOKEN_INVALID when
 * there is none. Password or Multipass sign-in first gets a token, then signIn reads the customer
 * with it, stores customer and token, and tries to associate an open checkout through
 * CheckoutService. Address changes refetch the customer afterwards, ignoring failures, so the
 * session's customer follows them. logout tries to delete the token at the shop and then clears
 * the customer and checkout here.
 */
package ecommerce.plobalapps.shopify.storefront;

import android.content.Context;
import android.text.TextUtils;

import ecommerce.plobalapps.shopify.data.model.CustomerAccessToken;
import ecommerce.plobalapps.shopify.data.model.CustomerModel;
import ecommerce.plobalapps.shopify.data.models.Checkout;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import plobalapps.android.baselib.model.AddressModel;

/**
 * The customer operations against the shop's Storefront API: accounts, access tokens (password or
 * Multipass), details, addresses and orders. A customer who signs in becomes the session's
 * customer, and the current checkout becomes theirs. Blocking: call them off the main thread.
 */
public class CustomerService {
    private final Context context;
    private final ShopSession session;

    public CustomerService(Context context) {
        this.context = context;
        this.session = ShopSession.get(context);
    }

    /** Signs in with e-mail and password; a wrong pair is refused with UNIDENTIFIED_CUSTOMER. */
    public CustomerModel login(String email, String password) throws StorefrontException {
        // Blank input is refused locally, with no request, using the same code as a refused pair.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            throw new StorefrontException("UNIDENTIFIED_CUSTOMER", "password", "Unidentified customer");
        }
        JSONObject payload = StorefrontClient.mutate(StorefrontQueries.ACCESS_TOKEN_CREATE,
                Json.of("input", Json.of("email", email.trim(), "password", password)), "customerAccessTokenCreate");
        return signIn(token(payload));
    }

    /** Signs in with a Multipass token; a bad token is refused with INVALID_MULTIPASS_REQUEST. */
    public CustomerModel loginWithMultipass(String multipassToken) throws StorefrontException {
        JSONObject payload = StorefrontClient.mutate(StorefrontQueries.ACCESS_TOKEN_CREATE_WITH_MULTIPASS,
                Json.of("multipassToken", multipassToken), "customerAccessTokenCreateWithMultipass");
        return signIn(token(payload));
    }

    /** Creates the account; an e-mail in use is refused with TAKEN. Returns the new customer's id. */
    public String register(String firstName, String lastName, String email, String password, String phone)
            throws StorefrontException {
        // The e-mail is trimmed, with null kept as null. The phone is added only when non-empty.
        // register does not sign the customer in.
        JSONObject input = Json.of("firstName", firstName, "lastName", lastName, "email", email == null ? null : email.trim(),
                "password", password);
        try {
            if (!TextUtils.isEmpty(phone)) {
                input.put("phone", phone);
            }
        } catch (Exception ignored) {
        }
        JSONObject payload = StorefrontClient.mutate(StorefrontQueries.CUSTOMER_CREATE, Json.of("input", input), "customerCreate");
        return Json.str(Json.obj(payload, "customer"), "id");
    }

    /** Reads the signed-in customer again. */
    public CustomerModel fetch() throws StorefrontException {
        String token = accessToken();
        JSONObject json = Json.obj(StorefrontClient.query(StorefrontQueries.CUSTOMER, Json.of("customerAccessToken", token)),
                "customer");
        // No customer for the token means it is no longer accepted: the session's customer is
        // cleared before the refusal.
        if (json == null) {
            session.setCustomer(null);
            throw new StorefrontException("TOKEN_INVALID", "customerAccessToken", "access denied");
        }
        CustomerModel customer = CustomerMapper.customer(json, token);
        session.setCustomer(customer);
        return customer;
    }

    /** Changes the customer's details; blank values stay as they are. A new password gives a new token. */
    public CustomerModel update(String firstName, String lastName, String email, String phone, String password)
            throws StorefrontException {
        // Blank or null values are skipped; e.g. update("Ann", "", null, null, null) sends only
        // firstName.
        JSONObject input = new JSONObject();
        try {
            putIfSet(input, "firstName", firstName);
            putIfSet(input, "lastName", lastName);
            putIfSet(input, "email", email);
            putIfSet(input, "phone", phone);
            putIfSet(input, "password", password);
        } catch (Exception e) {
            throw new StorefrontException("INVALID", null, e.getMessage());
        }
        return update(input);
    }

    /** Changes the customer with a CustomerUpdateInput. */
    public CustomerModel update(JSONObject customerUpdateInput) throws StorefrontException {
        String token = accessToken();
        JSONObject payload = StorefrontClient.mutate(StorefrontQueries.CUSTOMER_UPDATE,
                Json.of("customerAccessToken", token, "customer", customerUpdateInput), "customerUpdate");
        JSONObject newToken = Json.obj(payload, "customerAccessToken");
        // A returned token replaces the session's token, and the customer is then mapped with that
        // newer token.
        if (newToken != null) {
            token = Json.str(newToken, "accessToken");
            session.setAccessToken(new CustomerAccessToken(token, Json.str(newToken, "expiresAt")));
        }
        CustomerModel customer = CustomerMapper.customer(payload.optJSONObject("customer"), token);
        session.setCustomer(customer);
        return customer;
    }

    public ArrayList<AddressModel> addresses() throws StorefrontException {
        JSONObject customer = Json.obj(StorefrontClient.query(StorefrontQueries.CUSTOMER_ADDRESSES,
                Json.of("customerAccessToken", accessToken())), "customer");
        ArrayList<AddressModel> addresses = new ArrayList<>();
        if (customer == null) {
            throw new StorefrontException("TOKEN_INVALID", "customerAccessToken", "access denied");
        }
        // The default address is moved to the front and the others keep their order; e.g. A, B, C
        // with default C gives C, A, B.
        String defaultId = Json.str(Json.obj(customer, "defaultAddress"), "id");
        List<JSONObject> nodes = Json.nodes(customer, "addresses");
        for (JSONObject node : nodes) {
            AddressModel address = Addresses.fromJson(node);
            if (Json.str(node, "id").equals(defaultId)) {
                addresses.add(0, address);
            } else {
                addresses.add(address);
            }
        }
        return addresses;
    }

    public AddressModel addAddress(AddressModel address) throws StorefrontException {
        JSONObject payload = StorefrontClient.mutate(StorefrontQueries.ADDRESS_CREATE,
                Json.of("customerAccessToken", accessToken(), "address", Addresses.input(address)), "customerAddressCreate");
        AddressModel created = Addresses.fromJson(payload.optJSONObject("customerAddress"));
        // The session's customer is refetched so its default address follows; a failed refetch
        // does not undo the change.
        refreshQuietly();
        return created;
    }

    public AddressModel updateAddress(AddressModel address) throws StorefrontException {
        JSONObject payload = StorefrontClient.mutate(StorefrontQueries.ADDRESS_UPDATE,
                Json.of("customerAccessToken", accessToken(), "id", address.getId(), "address", Addresses.input(address)),
                "customerAddressUpdate");
        AddressModel updated = Addresses.fromJson(payload.optJSONObject("customerAddress"));
        refreshQuietly();
        return updated;
    }

    public void deleteAddress(String id) throws StorefrontException {
        StorefrontClient.mutate(StorefrontQueries.ADDRESS_DELETE, Json.of("customerAccessToken", accessToken(), "id", id),
                "customerAddressDelete");
        refreshQuietly();
    }

    public void setDefaultAddress(String id) throws StorefrontException {
        StorefrontClient.mutate(StorefrontQueries.DEFAULT_ADDRESS_UPDATE,
                Json.of("customerAccessToken", accessToken(), "addressId", id), "customerDefaultAddressUpdate");
        refreshQuietly();
    }

    /** The customer's orders, newest first (the Storefront API's Order objects). */
    public List<JSONObject> orders() throws StorefrontException {
        JSONObject customer = Json.obj(StorefrontClient.query(StorefrontQueries.CUSTOMER_ORDERS,
                Json.of("customerAccessToken", accessToken())), "customer");
        if (customer == null) {
            throw new StorefrontException("TOKEN_INVALID", "customerAccessToken", "access denied");
        }
        return Json.nodes(customer, "orders");
    }

    /** Signs out: the token is deleted at the shop and the customer and checkout forgotten here. */
    public void logout() {
        CustomerAccessToken token = session.getAccessToken();
        // Failure to delete the token at the shop is ignored, and the local customer and checkout
        // are cleared in every case.
        if (token != null && token.accessToken != null) {
            try {
                StorefrontClient.query(StorefrontQueries.ACCESS_TOKEN_DELETE, Json.of("customerAccessToken", token.accessToken));
            } catch (StorefrontException ignored) {
            }
        }
        session.setCustomer(null);
        session.clearCheckout();
    }

    /**
     * The token must be in the session before associateCustomer, which reads it from there. A read
     * that finds no customer stores nothing.
     */
    private CustomerModel signIn(CustomerAccessToken token) throws StorefrontException {
        JSONObject json = Json.obj(StorefrontClient.query(StorefrontQueries.CUSTOMER,
                Json.of("customerAccessToken", token.accessToken)), "customer");
        if (json == null) {
            throw new StorefrontException("UNIDENTIFIED_CUSTOMER", null, "Unidentified customer");
        }
        CustomerModel customer = CustomerMapper.customer(json, token.accessToken);
        session.setCustomer(customer);
        session.setAccessToken(token);
        Checkout checkout = session.getCheckout();
        // Only an open checkout is associated, and any failure still leaves the customer signed
        // in.
        if (checkout != null && !checkout.isCompleted()) {
            try {
                new CheckoutService(context).associateCustomer();
            } catch (StorefrontException ignored) {
                // The checkout stays a guest's; the next checkout step associates it again.
            }
        }
        return customer;
    }

    private static CustomerAccessToken token(JSONObject payload) throws StorefrontException {
        // A payload without a token object is refused as UNIDENTIFIED_CUSTOMER.
        JSONObject token = Json.obj(payload, "customerAccessToken");
        if (token == null) {
            throw new StorefrontException("UNIDENTIFIED_CUSTOMER", null, "Unidentified customer");
        }
        return new CustomerAccessToken(Json.str(token, "accessToken"), Json.str(token, "expiresAt"));
    }

    private String accessToken() throws StorefrontException {
        CustomerAccessToken token = session.getAccessToken();
        if (token == null || token.accessToken == null) {
            throw new StorefrontException("TOKEN_INVALID", "customerAccessToken", "Not signed in");
        }
        return token.accessToken;
    }

    /**
     * Errors are swallowed so the address call's result still returns; a fetch that finds no
     * customer still clears the session's customer.
     */
    private void refreshQuietly() {
        try {
            fetch();
        } catch (StorefrontException ignored) {
        }
    }

    /**
     * Null and empty values are not put, which leaves those fields unchanged at the shop.
     */
    private static void putIfSet(JSONObject object, String key, String value) throws Exception {
        if (!TextUtils.isEmpty(value)) {
            object.put(key, value);
        }
    }
}
