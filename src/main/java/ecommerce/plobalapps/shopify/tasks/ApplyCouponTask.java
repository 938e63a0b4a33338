package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;
import android.os.Bundle;

import plobalapps.android.baselib.callbacks.TaskCallback;

/**
 * Applies a gift card (code under tag_code) to the one-page checkout. Completes with the Checkout,
 * whose gift cards now pay part of it; fails with the shop's message.
 */
public class ApplyCouponTask extends DiscountCodeTask {

    public ApplyCouponTask(int requestCode, Object replyTo, Context context, Bundle bundle, TaskCallback callback) {
        super(requestCode, replyTo, context, bundle, callback);
    }
}
