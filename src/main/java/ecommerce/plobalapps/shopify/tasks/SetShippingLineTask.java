/*
 * Sends the chosen rate's handle to CheckoutService.setShippingLine and returns the Checkout it
 * gives back.
 */
package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;

import ecommerce.plobalapps.shopify.data.checkout.CheckoutModels;
import ecommerce.plobalapps.shopify.storefront.CheckoutService;
import ecommerce.plobalapps.shopify.storefront.StorefrontException;
import ecommerce.plobalapps.shopify.storefront.StorefrontTask;

import plobalapps.android.baselib.callbacks.TaskCallback;

/**
 * Chooses a shipping rate for the checkout (checkoutShippingLineUpdate). Completes with the
 * Checkout, its totals now with shipping.
 */
public class SetShippingLineTask extends StorefrontTask {
    /**
     * Only its handle is read, and that happens when the task performs, not when it is built; it
     * must be non-null by then.
     */
    private final CheckoutModels.ShippingRate rate;

    public SetShippingLineTask(int requestCode, Object replyTo, Context context, String tag,
                               CheckoutModels.ShippingRate rate, TaskCallback callback) {
        super(requestCode, replyTo, context, callback);
        this.rate = rate;
    }

    @Override
    protected Object perform() throws Exception {
        try {
            // The rate is identified to the shop by its handle alone; its other fields are not
            // sent.
            return new CheckoutService(context).setShippingLine(rate.handle);
        } catch (StorefrontException e) {
            throw failure(e);
        }
    }
}
