package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import ecommerce.plobalapps.shopify.data.models.Checkout;
import ecommerce.plobalapps.shopify.storefront.Discounts;
import ecommerce.plobalapps.shopify.storefront.StorefrontException;
import ecommerce.plobalapps.shopify.storefront.StorefrontTask;
import ecommerce.plobalapps.shopify.storefront.Tags;

import plobalapps.android.baselib.callbacks.TaskCallback;

/**
 * Applies the discount code in the bundle (TAG tag_apply, code under tag_code) to the cart's
 * checkout; an empty code removes the checkout's code. Completes with the code the shop applied
 * ("" after a removal); fails with the shop's message when the code is unknown or doesn't apply.
 */
public class DiscountTask extends StorefrontTask {
    private final Bundle bundle;

    public DiscountTask(int requestCode, Object replyTo, Context context, Bundle bundle, TaskCallback callback) {
        super(requestCode, replyTo, context, callback);
        this.bundle = bundle;
    }

    @Override
    protected Object perform() throws Exception {
        String code = Tags.string(context, bundle, "tag_code");
        try {
            if (TextUtils.isEmpty(code) || Tags.is(context, Tags.tag(bundle), "remove")) {
                Discounts.remove(context);
                return "";
            }
            Checkout checkout = Discounts.apply(context, code);
            return checkout.getDiscountCode().code;
        } catch (StorefrontException e) {
            throw failure(e);
        }
    }
}
