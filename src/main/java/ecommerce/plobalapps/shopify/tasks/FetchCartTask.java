package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;
import android.os.Bundle;

import plobalapps.android.baselib.callbacks.TaskCallback;

/**
 * Fetches the cart's checkout again (a guest's, after a coupon was removed). Completes with the
 * Checkout.
 */
public class FetchCartTask extends CheckoutListTask {

    public FetchCartTask(int requestCode, Object replyTo, Context context, String tag, Bundle bundle,
                         TaskCallback callback) {
        super(requestCode, replyTo, context, tag, bundle, callback);
    }
}
