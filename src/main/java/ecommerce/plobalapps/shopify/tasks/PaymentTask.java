package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;

import ecommerce.plobalapps.shopify.data.model.ShopifyCheckout;
import ecommerce.plobalapps.shopify.storefront.CheckoutService;
import ecommerce.plobalapps.shopify.storefront.StorefrontException;
import ecommerce.plobalapps.shopify.storefront.StorefrontTask;
import ecommerce.plobalapps.shopify.storefront.TaskFailure;

import plobalapps.android.baselib.callbacks.TaskCallback;

/**
 * Follows a checkout's payment until the shop completes it (after a card payment that the buyer
 * confirmed). Completes with the ShopifyCheckout and its order; fails with the payment's error
 * message, or with the ShopifyCheckout when it is still not completed.
 */
public class PaymentTask extends StorefrontTask {
    private final String checkoutId;
    private final String method;

    public PaymentTask(Context context, String checkoutId, String method, TaskCallback callback) {
        super(-1, null, context, callback);
        this.checkoutId = checkoutId;
        this.method = method;
    }

    @Override
    protected Object perform() throws Exception {
        ShopifyCheckout status;
        try {
            status = new CheckoutService(context).paymentStatus(checkoutId, null);
        } catch (StorefrontException e) {
            throw failure(e);
        }
        if (status.errorMessage != null) {
            throw new TaskFailure(status.errorMessage);
        }
        if (!status.completed) {
            throw new TaskFailure(status);
        }
        return status;
    }
}
