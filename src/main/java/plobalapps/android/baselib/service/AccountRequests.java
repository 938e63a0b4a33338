package plobalapps.android.baselib.service;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ecommerce.plobalapps.shopify.common.AppBackend;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.data.model.CustomerModel;
import ecommerce.plobalapps.shopify.storefront.CustomerService;
import ecommerce.plobalapps.shopify.storefront.ShopSession;
import ecommerce.plobalapps.shopify.storefront.StorefrontException;
import ecommerce.plobalapps.shopify.tasks.CustomerSyncTask;
import plobalapps.android.baselib.model.FormModel;
import plobalapps.android.baselib.utils.AppConfig;

/**
 * The customer's requests: sign-in state, e-mail login and the app's login settings (8), the
 * register form and registration (20), logout (23), the account page (15), the customer-account
 * setting (42), the customer's details (49) and orders (48), and account deletion (62), through
 * the shop's customer API (CustomerService) and the app details.
 */
final class AccountRequests extends RequestGroup {

    AccountRequests(Context context) {
        super(context);
    }

    /**
     * 8: with EMAIL and PASSWORD a login (reply REQUEST_STATUS and message); with TAG
     * is_user_loged_in the sign-in state; with TAG config the app's login settings (config, a JSON
     * text of share_app, is_login_btn_req and guest_login). Every reply carries is_user_loged_in.
     */
    void login(Bundle request, Reply reply) throws IOException {
        String tag = request.getString("TAG");
        reply.echo(request, "TAG");
        if (request.containsKey("EMAIL") || request.containsKey("PASSWORD")) {
            try {
                app();
                new CustomerService(context).login(request.getString("EMAIL"), request.getString("PASSWORD"));
                reply.status(true).putMessage("");
            } catch (StorefrontException e) {
                reply.status(false).putMessage(refusal(e));
            }
        } else if (is(tag, "config")) {
            app();
            String account = customerAccount();
            JSONObject config = new JSONObject();
            try {
                config.put(k("share_app"), shareText());
                config.put(k("is_login_btn_req"), !is(account, "disabled"));
                config.put(k("guest_login"), is(account, "optional"));
            } catch (JSONException ignored) {
            }
            reply.status(true).data.putString(k("config"), config.toString());
        } else {
            reply.status(true);
        }
        reply.data.putBoolean(k("is_user_loged_in"), signedIn());
    }

    private String shareText() {
        String name = AppConfig.appDetails.getName();
        String shop = Utility.getInstance(context).getShop_url();
        String text = TextUtils.isEmpty(name) ? text("app_name", "") : name;
        return TextUtils.isEmpty(shop) ? text : text + ": https://" + shop;
    }

    /**
     * 20: TAG init gives the register form (list: the register configuration's JSON text, whose
     * "form" the screen draws); TAG register creates the account from the form (list: the
     * FormModels; contact_number) and signs it in. Reply TAG, REQUEST_STATUS, message.
     */
    void register(Bundle request, Reply reply) throws IOException {
        String tag = request.getString("TAG");
        reply.echo(request, "TAG");
        if (is(tag, "init")) {
            try {
                JSONObject config = configuration("register");
                reply.status(true).data.putString(k("list"), config.toString());
            } catch (IOException e) {
                reply.status(false).putMessage(text("check_internet", "Please check your internet connection."));
            }
            return;
        }
        Serializable list = request.getSerializable(k("list"));
        String first = field(list, "first_name");
        String last = field(list, "last_name");
        String email = field(list, "email");
        String password = field(list, "password");
        String phone = request.getString("contact_number");
        if (TextUtils.isEmpty(password) && !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(email)) {
            // a phone sign-up's form has no password fields: the app-config backend gives the
            // account its credentials (customer sync), as for a social sign-in, and the login
            // screen signs in with them
            app();
            password = new CustomerSyncTask(context, null, new CustomerModel(null, null, first, last, email, phone, null, null, null),
                    "GET").toObservable().blockingFirst().password;
        }
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            reply.status(false).putMessage(text("service_register_missing", "Please enter your e-mail and password."));
            return;
        }
        try {
            app();
            CustomerService customers = new CustomerService(context);
            customers.register(first, last, email, password, phone);
            customers.login(email, password);
            reply.status(true).putMessage(text("service_registered", "Your account has been created."));
        } catch (StorefrontException e) {
            reply.status(false).putMessage(refusal(e));
        }
    }

    /** The value of the form field with this id (or this input type), or "". */
    private static String field(Serializable list, String id) {
        if (!(list instanceof List)) {
            return "";
        }
        for (Object item : (List<?>) list) {
            if (item instanceof FormModel) {
                FormModel form = (FormModel) item;
                if (id.equalsIgnoreCase(form.getId()) || ("material_" + id).equalsIgnoreCase(form.getInput_type())) {
                    return form.getValue() == null ? "" : form.getValue().trim();
                }
            }
        }
        return "";
    }

    /** 23: signs out (the token is deleted at the shop). Reply REQUEST_STATUS and is_user_loged_in. */
    void logout(Bundle request, Reply reply) {
        new CustomerService(context).logout();
        store().setWishListSynced(false);
        reply.status(true).data.putBoolean(k("is_user_loged_in"), signedIn());
    }

    /**
     * 15: the account page: REQUEST_STATUS, tag_my_account_show (the app has customer accounts)
     * and TAG, the shop's account page URL.
     */
    void accountPage(Bundle request, Reply reply) throws IOException {
        app();
        String shop = Utility.getInstance(context).getShop_url();
        reply.status(true);
        reply.data.putBoolean(k("tag_my_account_show"), !is(customerAccount(), "disabled"));
        reply.data.putString("TAG", "https://" + shop + "/account");
    }

    /** 42: the customer-account setting of the app details. Reply REQUEST_STATUS and TAG. */
    void customerAccountSetting(Bundle request, Reply reply) throws IOException {
        app();
        reply.status(true).data.putString("TAG", customerAccount());
    }

    /**
     * 49: the signed-in customer's details (customer_details: JSON of firstName, lastName, email,
     * phone, id); with TAG update and first_name, last_name, email they are changed first. A bad
     * or missing token answers the message tag_access_denied.
     */
    void customer(Bundle request, Reply reply) {
        reply.echo(request, "TAG");
        try {
            CustomerService customers = new CustomerService(context);
            CustomerModel customer = "update".equalsIgnoreCase(request.getString("TAG"))
                    ? customers.update(request.getString("first_name"), request.getString("last_name"),
                    request.getString("email"), null, null)
                    : customers.fetch();
            JSONObject json = new JSONObject();
            json.put("id", customer.id);
            json.put("firstName", customer.firstName);
            json.put("lastName", customer.lastName);
            json.put("email", customer.email);
            json.put("phone", customer.phone);
            reply.status(true).data.putString(k("customer_details"), json.toString());
        } catch (StorefrontException e) {
            reply.status(false).putMessage(refusal(e));
        } catch (JSONException e) {
            reply.status(false).putMessage(text("customer_account_detail_fail", "We could not load your account details."));
        }
    }

    /**
     * 48: the customer's orders, newest first: order_history (a list of the orders' JSON texts) and
     * orders (a JSON array text of the Storefront orders). A bad token answers tag_access_denied.
     */
    void orders(Bundle request, Reply reply) {
        reply.echo(request, "TAG");
        try {
            List<JSONObject> orders = new CustomerService(context).orders();
            ArrayList<String> history = new ArrayList<>();
            JSONArray array = new JSONArray();
            for (JSONObject order : orders) {
                history.add(order.toString());
                array.put(order);
            }
            reply.status(true);
            reply.data.putSerializable(k("order_history"), history);
            reply.data.putString("orders", array.toString());
        } catch (StorefrontException e) {
            reply.status(false).putMessage(refusal(e));
        }
    }

    /**
     * 62: asks the app's backend to delete the signed-in customer's account (hook delete_account,
     * with the customer's access token), then signs out. Reply REQUEST_STATUS and message; after a
     * deletion also the logout's reply (23: REQUEST_STATUS, is_user_loged_in false).
     */
    void deleteAccount(Bundle request, Reply reply) {
        CustomerModel customer = ShopSession.get(context).getCustomer();
        if (!signedIn() || customer == null) {
            reply.status(false).putMessage(text("please_login_your_account", "Please log in to your account"));
            return;
        }
        try {
            JSONObject body = new JSONObject();
            body.put("customer_id", customer.id);
            body.put("email", customer.email);
            body.put("customer_access_token", ShopSession.get(context).getAccessToken().accessToken);
            AppBackend.post(AppBackend.appUrl(context, "hooks/delete_account"), body, null);
            new CustomerService(context).logout();
            store().setWishListSynced(false);
            reply.status(true).putMessage(text("service_account_deleted", "Your account has been deleted."));
            reply.send();
            Bundle loggedOut = new Bundle();
            loggedOut.putBoolean(Reply.STATUS, true);
            loggedOut.putBoolean(k("is_user_loged_in"), signedIn());
            reply.send(23, loggedOut);
        } catch (IOException | JSONException e) {
            reply.status(false).putMessage(text("service_account_not_deleted", "Your account could not be deleted. Please try again."));
        }
    }

    /** A shop's refusal as the screens show it; a bad token is the string tag_access_denied. */
    private String refusal(StorefrontException e) {
        if ("TOKEN_INVALID".equals(e.code)) {
            return k("tag_access_denied");
        }
        if ("UNIDENTIFIED_CUSTOMER".equals(e.code)) {
            return text("service_login_refused", "Incorrect e-mail or password.");
        }
        if ("NETWORK".equals(e.code)) {
            return text("check_internet", "Please check your internet connection.");
        }
        return TextUtils.isEmpty(e.getMessage()) ? text("service_request_failed", "Something went wrong. Please try again.") : e.getMessage();
    }
}
