/*
 * Refreshes the current checkout through CheckoutService and completes with it. A null refresh
 * fails the task with a message, and a shop error fails it with the shop's message. The tag and
 * bundle passed to the constructor are not kept.
 */
package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;
import android.os.Bundle;

import ecommerce.plobalapps.shopify.data.models.Checkout;
import ecommerce.plobalapps.shopify.storefront.CheckoutService;
import ecommerce.plobalapps.shopify.storefront.StorefrontException;
import ecommerce.plobalapps.shopify.storefront.StorefrontTask;
import ecommerce.plobalapps.shopify.storefront.TaskFailure;

import plobalapps.android.baselib.callbacks.TaskCallback;

/**
 * Lists the checkout as the shop now computes it (after a discount change). Completes with the
 * Checkout.
 */
public class CheckoutListTask extends StorefrontTask {

    public CheckoutListTask(int requestCode, Object replyTo, Context context, String tag, Bundle bundle,
                            TaskCallback callback) {
        super(requestCode, replyTo, context, callback);
    }

    @Override
    protected Object perform() throws Exception {
        try {
            Checkout checkout = new CheckoutService(context).refresh();
            // Null means there is no checkout to show.
            if (checkout == null) {
                throw new TaskFailure("There is no checkout");
            }
            return checkout;
        } catch (StorefrontException e) {
            throw failure(e);
        }
    }
}
