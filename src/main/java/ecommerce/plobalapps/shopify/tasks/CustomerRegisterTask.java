/*
 * Registers a customer account and then signs it in on the task worker thread. The details come
 * from the CustomerModel given to the constructor, or from register(), which overwrites them and
 * starts the task. perform() reads whatever the fields hold when the worker runs it.
 */
package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;

import ecommerce.plobalapps.shopify.data.model.CustomerModel;
import ecommerce.plobalapps.shopify.storefront.CustomerService;
import ecommerce.plobalapps.shopify.storefront.Refusal;
import ecommerce.plobalapps.shopify.storefront.StorefrontException;
import ecommerce.plobalapps.shopify.storefront.StorefrontTask;
import ecommerce.plobalapps.shopify.storefront.TaskFailure;
import plobalapps.android.baselib.callbacks.TaskCallback;

/**
 * Creates a customer account (customerCreate) and signs it in. Completes with the CustomerModel;
 * fails with a ResponseModel coded TAKEN (e-mail in use), INVALID, TOO_SHORT ...
 */
public class CustomerRegisterTask extends StorefrontTask {
    private final CustomerModel customer;
    private String firstName;
    private String lastName;
    private String email;
    private String password;
    private String phone;

    public CustomerRegisterTask(int requestCode, Object replyTo, Context context, CustomerModel customer,
                                TaskCallback callback) {
        super(requestCode, replyTo, context, callback);
        this.customer = customer;
        // A null customer leaves every detail null until register() sets them.
        if (customer != null) {
            firstName = customer.firstName;
            lastName = customer.lastName;
            email = customer.email;
            password = customer.password;
            phone = customer.phone;
        }
    }

    /** Registers these details (phone may be empty) and starts the task. */
    public void register(String firstName, String lastName, String email, String password, String phone) {
        // The fields are set before start() queues the work, so perform() sees these values.
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.password = password;
        this.phone = phone;
        start();
    }

    @Override
    protected Object perform() throws Exception {
        CustomerService customers = new CustomerService(context);
        try {
            customers.register(firstName, lastName, email, password, phone);
            // Signs in with the same e-mail and password. If this step fails after the account was
            // created, the task still fails.
            return customers.login(email, password);
        } catch (StorefrontException e) {
            // Wrapped in a Refusal so onTaskFailed gets a coded response rather than a plain
            // message.
            throw new TaskFailure(new Refusal(e));
        }
    }
}
