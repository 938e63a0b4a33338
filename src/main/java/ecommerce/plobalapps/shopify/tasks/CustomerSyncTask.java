/*
 * Builds a JSON request from the action, the app key and the customer's fields, posts it to the
 * backend's customers/sync address, and turns the reply's "customer" object into a new
 * CustomerModel. toObservable defers that work to subscription through fromCallable, so the
 * network call runs on the subscribing thread unless subscribeOn moves it. Any exception thrown in
 * sync reaches the subscriber as the Observable's error. The password travels Base64-encoded in
 * both directions.
 */
package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import ecommerce.plobalapps.shopify.data.model.CustomerModel;
import ecommerce.plobalapps.shopify.storefront.Json;
import ecommerce.plobalapps.shopify.common.AppBackend;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import plobalapps.android.baselib.network.Http;

/**
 * Keeps a socially signed-in customer in step with the app-config backend
 * (POST /apps/{app_id}/customers/sync): "GET" asks for the customer's shop credentials (the backend
 * creates them on first use), "UPDATE" records the ones the app signed in with. Emits the customer,
 * with its password when the backend gives one.
 */
public class CustomerSyncTask {
    private final Context context;
    private final Object appDetails;
    private final CustomerModel customer;
    private final String action;

    public CustomerSyncTask(Context context, Object appDetails, CustomerModel customer, String action) {
        // Holds the application context when there is one, so a task kept by a pending Observable
        // does not hold an Activity; it falls back to the given context when getApplicationContext
        // returns null.
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        this.appDetails = appDetails;
        this.customer = customer;
        this.action = action;
    }

    public Observable<CustomerModel> toObservable() {
        return Observable.fromCallable(new Callable<CustomerModel>() {
            @Override
            public CustomerModel call() throws Exception {
                // fromCallable calls this once per subscription, so subscribing twice posts the
                // request twice.
                return sync();
            }
        });
    }

    private CustomerModel sync() throws Exception {
        // An empty or null password is sent as null. Any other password is sent as the Base64 of
        // its UTF-8 bytes, with NO_WRAP so no line break enters the JSON string; for example "abc"
        // is sent as "YWJj".
        JSONObject body = Json.of("action", action, "app_key", AppBackend.appKey(context), "customer",
                Json.of("id", customer.id, "email", customer.email, "first_name", customer.firstName,
                        "last_name", customer.lastName, "phone", customer.phone,
                        "password", TextUtils.isEmpty(customer.password) ? null
                                : Base64.encodeToString(customer.password.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)));
        JSONObject reply = new JSONObject(Http.post(AppBackend.appUrl(context, "customers/sync"), body.toString(), null));
        JSONObject data = reply.optJSONObject("customer");
        if (data == null) {
            // A reply without a "customer" object fails the Observable, with the reply's "message"
            // when it has one and the fixed text otherwise.
            throw new IllegalStateException(reply.optString("message", "customer sync refused"));
        }
        // Only id, names, email and phone come from the reply; the constructor arguments given as
        // null here are not copied from the input customer.
        CustomerModel synced = new CustomerModel(Json.str(data, "id"), null, Json.str(data, "first_name"),
                Json.str(data, "last_name"), Json.str(data, "email"), Json.str(data, "phone"), null, null, null);
        String password = Json.str(data, "password");
        // When the reply has no password, the input customer's own password is kept as it was
        // given, not encoded. Otherwise the reply's Base64 is decoded back to UTF-8 text.
        synced.password = password == null ? customer.password
                : new String(Base64.decode(password, Base64.DEFAULT), StandardCharsets.UTF_8);
        return synced;
    }
}
