package ecommerce.plobalapps.shopify.task;

import android.content.Context;
import android.os.Bundle;

import ecommerce.plobalapps.shopify.tasks.DiscountTask;

import plobalapps.android.baselib.callbacks.TaskCallback;

/**
 * Applies the cart's discount code to the checkout before the web checkout opens (see
 * DiscountTask). Completes with the applied code.
 */
public class CheckoutDiscountTask extends DiscountTask {

    public CheckoutDiscountTask(int requestCode, Object replyTo, Context context, Bundle bundle, TaskCallback callback) {
        super(requestCode, replyTo, context, bundle, callback);
    }
}
