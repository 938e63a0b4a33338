package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;
import android.os.Bundle;

import ecommerce.plobalapps.shopify.storefront.CheckoutService;
import ecommerce.plobalapps.shopify.storefront.StorefrontException;
import ecommerce.plobalapps.shopify.storefront.StorefrontTask;

import plobalapps.android.baselib.callbacks.TaskCallback;

/**
 * The shipping rates that the shop offers for the checkout's address (availableShippingRates,
 * awaited until ready). Completes with the list of Checkout.ShippingRate (empty: no shipping there).
 */
public class ShippingRatesTask extends StorefrontTask {

    public ShippingRatesTask(int requestCode, Object replyTo, Context context, String tag, Bundle orderDetails,
                             TaskCallback callback) {
        super(requestCode, replyTo, context, callback);
    }

    @Override
    protected Object perform() throws Exception {
        try {
            return new CheckoutService(context).shippingRates();
        } catch (StorefrontException e) {
            throw failure(e);
        }
    }
}
