package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;
import android.os.Bundle;

import ecommerce.plobalapps.shopify.storefront.Discounts;
import ecommerce.plobalapps.shopify.storefront.StorefrontException;
import ecommerce.plobalapps.shopify.storefront.StorefrontTask;
import ecommerce.plobalapps.shopify.storefront.Tags;

import plobalapps.android.baselib.callbacks.TaskCallback;

/**
 * Applies the gift card code in the bundle (code under tag_code) to the cart's checkout
 * (checkoutGiftCardsAppend). Completes with the Checkout; fails with the shop's message.
 */
public class DiscountCodeTask extends StorefrontTask {
    private final Bundle bundle;

    public DiscountCodeTask(int requestCode, Object replyTo, Context context, Bundle bundle, TaskCallback callback) {
        super(requestCode, replyTo, context, callback);
        this.bundle = bundle;
    }

    @Override
    protected Object perform() throws Exception {
        try {
            return Discounts.applyGiftCard(context, Tags.string(context, bundle, "tag_code"));
        } catch (StorefrontException e) {
            throw failure(e);
        }
    }
}
