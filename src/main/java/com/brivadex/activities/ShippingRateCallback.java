package com.brivadex.activities;

import com.brivadex.logging.AnalyticsLogger;

import plobalapps.android.baselib.callbacks.DataCallback;
import plobalapps.android.baselib.callbacks.TaskCallback;

/**
 * After the checkout's cart is fetched again, puts back the shipping rate that was selected before:
 * the host hears it as "selected_shipping_rate" (nothing when no rate was selected).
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
        if (selectedRate != null) {
            host.onDataReceived("selected_shipping_rate", selectedRate);
        }
    }

    @Override
    public void onTaskFailed(Object error) {
        AnalyticsLogger.log("Checkout-cart-refetch-failed-" + error);
    }
}
