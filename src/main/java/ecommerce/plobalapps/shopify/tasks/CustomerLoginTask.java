package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;

import ecommerce.plobalapps.shopify.storefront.CustomerService;
import ecommerce.plobalapps.shopify.storefront.Refusal;
import ecommerce.plobalapps.shopify.storefront.StorefrontException;
import ecommerce.plobalapps.shopify.storefront.StorefrontTask;
import ecommerce.plobalapps.shopify.storefront.TaskFailure;
import plobalapps.android.baselib.callbacks.TaskCallback;

/**
 * Signs a customer in with e-mail and password (customerAccessTokenCreate). Completes with the
 * CustomerModel; fails with a ResponseModel whose code is UNIDENTIFIED_CUSTOMER for a wrong pair.
 */
public class CustomerLoginTask extends StorefrontTask {
    private final String email;
    private final String password;

    public CustomerLoginTask(int requestCode, Object replyTo, Context context, String email, String password,
                             TaskCallback callback) {
        super(requestCode, replyTo, context, callback);
        this.email = email;
        this.password = password;
    }

    @Override
    protected Object perform() throws Exception {
        try {
            return new CustomerService(context).login(email, password);
        } catch (StorefrontException e) {
            throw new TaskFailure(new Refusal(e));
        }
    }
}
