/*
 * Runs Discounts.remove when the task performs, and hands the returned Checkout to the task's
 * callback.
 */
package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;
import android.os.Bundle;

import ecommerce.plobalapps.shopify.data.models.Checkout;
import ecommerce.plobalapps.shopify.storefront.Discounts;
import ecommerce.plobalapps.shopify.storefront.StorefrontException;
import ecommerce.plobalapps.shopify.storefront.StorefrontTask;
import ecommerce.plobalapps.shopify.storefront.TaskFailure;

import plobalapps.android.baselib.callbacks.TaskCallback;

/**
 * Removes the discount code from the checkout (checkoutDiscountCodeRemove). Completes with the
 * Checkout, its totals without the discount.
 */
public class RemoveCouponTask extends StorefrontTask {

    public RemoveCouponTask(int requestCode, Object replyTo, Context context, Bundle bundle, TaskCallback callback) {
        super(requestCode, replyTo, context, callback);
    }

    @Override
    protected Object perform() throws Exception {
        try {
            Checkout checkout = Discounts.remove(context);
            // A null from Discounts.remove is reported as a failure, so the callback never
            // receives a null result.
            if (checkout == null) {
                throw new TaskFailure("There is no checkout");
            }
            return checkout;
        } catch (StorefrontException e) {
            // Storefront errors go through the inherited failure(), whose result is thrown, so
            // this task reports errors the same way as the other StorefrontTask subclasses.
            throw failure(e);
        }
    }
}
