package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;

import plobalapps.android.baselib.callbacks.TaskCallback;

/**
 * Reads the checkout again after the web checkout came back without an order (see GetCheckoutTask).
 */
public class CheckoutRefreshTask extends GetCheckoutTask {

    public CheckoutRefreshTask(int requestCode, Object replyTo, Context context, Object unused, boolean create,
                               String email, TaskCallback callback) {
        super(requestCode, replyTo, context, unused, create, email, callback);
    }
}
