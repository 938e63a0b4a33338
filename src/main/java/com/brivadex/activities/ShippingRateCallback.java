package com.brivadex.activities;

import com.brivadex.logging.AnalyticsLogger;

import ecommerce.plobalapps.shopify.api.model.CheckoutData;
import ecommerce.plobalapps.shopify.data.checkout.CheckoutModels;
import plobalapps.android.baselib.callbacks.DataCallback;
import plobalapps.android.baselib.callbacks.TaskCallback;

/**
 * After the checkout's cart is fetched again, puts back the shipping rate that was selected before:
 * the host hears it as "selected_shipping_rate", as a CheckoutData.ShippingRate (nothing when no rate
 * was selected).
 */
public class ShippingRateCallback implements TaskCallback {

    private final Object selectedRate;
    private final DataCallback host;

    public ShippingRateCallback(Object selectedRate, DataCallback host) {
        this.selectedRate = selectedRate;
        this.host = host;
    }

    @Override
    public void onTaskCompleted(Object result) {
        if (selectedRate instanceof CheckoutModels.ShippingRate && !(selectedRate instanceof CheckoutData.ShippingRate)) {
            CheckoutModels.ShippingRate rate = (CheckoutModels.ShippingRate) selectedRate;
            host.onDataReceived("selected_shipping_rate", new CheckoutData.ShippingRate(rate.handle, rate.title, rate.price));
        } else if (selectedRate != null) {
            host.onDataReceived("selected_shipping_rate", selectedRate);
        }
    }

    @Override
    public void onTaskFailed(Object error) {
        AnalyticsLogger.log("Checkout-cart-refetch-failed-" + error);
    }
}
