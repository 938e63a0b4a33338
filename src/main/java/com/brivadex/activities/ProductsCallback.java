package com.brivadex.activities;

import java.util.List;

import plobalapps.android.baselib.callbacks.DataCallback;
import plobalapps.android.baselib.callbacks.TaskCallback;

/**
 * The checkout's products have their details: the host hears "checkout_products" with the line
 * items they belong to (whether or not the details could be loaded, the line items are shown).
 */
public class ProductsCallback implements TaskCallback {

    private final List<?> lineItems;
    private final DataCallback host;

    public ProductsCallback(List<?> lineItems, DataCallback host) {
        this.lineItems = lineItems;
        this.host = host;
    }

    @Override
    public void onTaskCompleted(Object products) {
        host.onDataReceived("checkout_products", lineItems);
    }

    @Override
    public void onTaskFailed(Object error) {
        host.onDataReceived("checkout_products", lineItems);
    }
}
