package ecommerce.plobalapps.shopify.handlers;

import android.content.Context;

import ecommerce.plobalapps.shopify.storefront.CustomerService;
import ecommerce.plobalapps.shopify.storefront.Refusal;
import ecommerce.plobalapps.shopify.storefront.StorefrontException;
import ecommerce.plobalapps.shopify.storefront.StorefrontTask;
import ecommerce.plobalapps.shopify.storefront.TaskFailure;

import plobalapps.android.baselib.callbacks.TaskCallback;

/**
 * Changes the signed-in customer's details (customerUpdate): first and last name, e-mail, phone and
 * password; empty values stay as they are. Completes with the CustomerModel; fails with a
 * ResponseModel (TOO_SHORT for a short password, TAKEN for an e-mail in use ...).
 */
public class UpdateCustomerHandler extends StorefrontTask {
    private final String firstName;
    private final String lastName;
    private final String email;
    private final String phone;
    private final String password;

    public UpdateCustomerHandler(int requestCode, Object replyTo, Context context, String firstName, String lastName,
                                 String email, String phone, String password, TaskCallback callback) {
        super(requestCode, replyTo, context, callback);
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.phone = phone;
        this.password = password;
    }

    @Override
    protected Object perform() throws Exception {
        try {
            return new CustomerService(context).update(firstName, lastName, email, phone, password);
        } catch (StorefrontException e) {
            throw new TaskFailure(new Refusal(e));
        }
    }
}
