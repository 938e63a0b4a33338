/*
 * Keeps the signed-in customer, its access token, the current checkout, the local discount and
 * per-e-mail guest addresses in memory, and mirrors each change into SharedPreferences as Gson
 * JSON, one key each. get creates a single instance per application context, and the constructor
 * restores every value, dropping any that no longer parses. Setters write through at once and also
 * update state outside these preferences: the account screens' CustomerDetails, the app's cart_id
 * preference, CartCache and DiscountManager. The public getters and setters of state synchronize
 * on the instance.
 */
package ecommerce.plobalapps.shopify.storefront;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ecommerce.plobalapps.shopify.data.discount.DiscountManager;
import ecommerce.plobalapps.shopify.data.discount.DiscountModel;
import ecommerce.plobalapps.shopify.data.model.CustomerAccessToken;
import ecommerce.plobalapps.shopify.data.model.CustomerModel;
import ecommerce.plobalapps.shopify.data.model.LocalDiscount;
import ecommerce.plobalapps.shopify.data.models.CartCache;
import ecommerce.plobalapps.shopify.data.models.Checkout;
import ecommerce.plobalapps.shopify.models.customer.CustomerDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import plobalapps.android.baselib.model.AddressModel;

/**
 * What the app keeps of its customer and checkout between starts (SharedPreferences, JSON through
 * Gson): the signed-in customer and its access token, the current checkout, the discount code chosen
 * on this device, and the addresses a guest used, by e-mail.
 */
public final class ShopSession {
    private static final String PREFERENCES = "brivadex_shop_session";
    private static final String CUSTOMER = "customer";
    private static final String TOKEN = "customer_access_token";
    private static final String CHECKOUT = "checkout";
    private static final String LOCAL_DISCOUNT = "local_discount";
    private static final String GUEST_ADDRESSES = "guest_addresses";

    /**
     * The one session kept; it is replaced when get sees another application context.
     */
    private static ShopSession instance;

    private final Context context;
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();
    private CustomerModel customer;
    private CustomerAccessToken token;
    private Checkout checkout;
    private LocalDiscount localDiscount;

    private ShopSession(Context context) {
        // Prefers the application context, so the singleton holds no shorter-lived context.
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        preferences = this.context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        customer = read(CUSTOMER, CustomerModel.class);
        token = read(TOKEN, CustomerAccessToken.class);
        checkout = read(CHECKOUT, Checkout.class);
        localDiscount = read(LOCAL_DISCOUNT, LocalDiscount.class);
        // DiscountManager starts from the restored checkout, or from null when none was saved.
        DiscountManager.update(checkout);
    }

    /** The session of the application (a new one when the application is another one). */
    public static synchronized ShopSession get(Context context) {
        Context application = context.getApplicationContext() == null ? context : context.getApplicationContext();
        // Contexts are compared by identity, so only a different application object opens a new
        // session.
        if (instance == null || instance.context != application) {
            instance = new ShopSession(application);
        }
        return instance;
    }

    /** The session of the application that AppBackend knows, else the one a context opened, else null. */
    public static synchronized ShopSession current() {
        Context application = ecommerce.plobalapps.shopify.common.AppBackend.context();
        // Falls back to the last session opened, which is null before any call to get.
        return application != null ? get(application) : instance;
    }

    public Context context() {
        return context;
    }

    public synchronized CustomerModel getCustomer() {
        return customer;
    }

    public synchronized CustomerAccessToken getAccessToken() {
        return token;
    }

    public synchronized boolean isSignedIn() {
        // A customer without a token, or a token whose accessToken is null, counts as signed out.
        return customer != null && token != null && token.accessToken != null;
    }

    /** Keeps the signed-in customer (null: signed out) and its details for the account screens. */
    public synchronized void setCustomer(CustomerModel model) {
        customer = model;
        // A customer carrying a new access token replaces the kept token, with no expiry, before
        // the customer is written.
        if (model != null && model.accessToken != null) {
            if (token == null || !model.accessToken.equals(token.accessToken)) {
                token = new CustomerAccessToken(model.accessToken, null);
                write(TOKEN, token);
            }
        }
        write(CUSTOMER, model);
        SharedPreferences details = context.getSharedPreferences(CustomerDetails.PREFERENCES, Context.MODE_PRIVATE);
        // Signing out (null) also drops the token and the account screens' details.
        if (model == null) {
            token = null;
            write(TOKEN, null);
            details.edit().remove(CustomerDetails.KEY).apply();
        } else {
            CustomerDetails customerDetails = new CustomerDetails();
            customerDetails.id = model.id;
            customerDetails.firstName = model.firstName;
            customerDetails.lastName = model.lastName;
            customerDetails.email = model.email;
            customerDetails.phone = model.phone;
            customerDetails.tags = model.tags;
            details.edit().putString(CustomerDetails.KEY, gson.toJson(customerDetails)).apply();
        }
    }

    public synchronized void setAccessToken(CustomerAccessToken accessToken) {
        token = accessToken;
        write(TOKEN, accessToken);
        // The new token is copied into the kept customer as well, so both saved values agree.
        if (customer != null && accessToken != null) {
            customer.accessToken = accessToken.accessToken;
            write(CUSTOMER, customer);
        }
    }

    public synchronized Checkout getCheckout() {
        return checkout;
    }

    /** Keeps the current checkout (null: none) and what is derived from it. */
    public synchronized void setCheckout(Checkout value) {
        checkout = value;
        if (value != null) {
            // Derived from the sign-in state at this moment, so setting the customer first makes a
            // checkout non-guest.
            value.isGuestCheckout = !isSignedIn();
        }
        write(CHECKOUT, value);
        // The cart screen reads the cart's checkout id as the app preference cart_id.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString(Tags.res(context, "cart_id"), value == null ? "" : value.id).apply();
        // Every checkout change empties CartCache and passes the new checkout, or null, to
        // DiscountManager.
        CartCache.clear();
        DiscountManager.update(value);
    }

    public synchronized LocalDiscount getLocalDiscount() {
        return localDiscount;
    }

    public synchronized void setLocalDiscount(DiscountModel discount) {
        // A LocalDiscount or null is kept as it is. Any other DiscountModel is copied into a
        // LocalDiscount with its amount, applied flag, code and enabled flag.
        if (discount == null || discount instanceof LocalDiscount) {
            localDiscount = (LocalDiscount) discount;
        } else {
            localDiscount = new LocalDiscount(discount.amount, discount.applied, discount.code);
            localDiscount.enabled = discount.enabled;
        }
        write(LOCAL_DISCOUNT, localDiscount);
    }

    /** Addresses a guest used with this e-mail, newest first. */
    public synchronized ArrayList<AddressModel> getGuestAddresses(String email) {
        ArrayList<AddressModel> list = guestAddresses().get(email == null ? "" : email.toLowerCase());
        return list == null ? new ArrayList<AddressModel>() : list;
    }

    public synchronized void setGuestAddresses(String email, List<AddressModel> addresses) {
        Map<String, ArrayList<AddressModel>> all = guestAddresses();
        // The whole map is read, the e-mail's list is replaced by a copy of addresses, and the map
        // is written back.
        all.put(email == null ? "" : email.toLowerCase(), new ArrayList<>(addresses));
        preferences.edit().putString(GUEST_ADDRESSES, gson.toJson(all)).apply();
    }

    /** Forgets the checkout and the discount state that came with it. */
    public synchronized void clearCheckout() {
        setCheckout(null);
    }

    /** Forgets everything: customer, token, checkout, discounts and guest addresses. */
    public synchronized void clear() {
        customer = null;
        token = null;
        checkout = null;
        localDiscount = null;
        // Clearing this file also removes the guest addresses. The cart_id preference is set to ""
        // rather than removed, as setCheckout(null) also does.
        preferences.edit().clear().apply();
        context.getSharedPreferences(CustomerDetails.PREFERENCES, Context.MODE_PRIVATE).edit()
                .remove(CustomerDetails.KEY).apply();
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString(Tags.res(context, "cart_id"), "").apply();
        CartCache.clear();
        DiscountManager.clear();
    }

    private Map<String, ArrayList<AddressModel>> guestAddresses() {
        // Parsed again on every call, so each caller gets a map of its own; when nothing is saved,
        // the result is an empty map.
        String json = preferences.getString(GUEST_ADDRESSES, null);
        if (json == null) {
            return new HashMap<>();
        }
        Map<String, ArrayList<AddressModel>> map = gson.fromJson(json,
                new TypeToken<HashMap<String, ArrayList<AddressModel>>>() {
                }.getType());
        return map == null ? new HashMap<String, ArrayList<AddressModel>>() : map;
    }

    private <T> T read(String key, Class<T> type) {
        String json = preferences.getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            // Any Gson failure reads as null, so a value saved in a shape that no longer fits is
            // treated as absent.
            return gson.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void write(String key, Object value) {
        // Null removes the key, which read later reports as null; apply writes in the background.
        if (value == null) {
            preferences.edit().remove(key).apply();
        } else {
            preferences.edit().putString(key, gson.toJson(value)).apply();
        }
    }
}
