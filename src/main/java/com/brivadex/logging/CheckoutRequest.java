package com.brivadex.logging;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.tasks.CreateCheckoutTask;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.model.IntegrationsModel;

/** Gets the customer a checkout before the cart proceeds to pay. */
public class CheckoutRequest {

    /**
     * Reuses the checkout the shop session already has; otherwise creates one from the cart with the
     * integrations and order attributes. lastCheckout is the customer's previous checkout (may be
     * null); the callback hears the checkout or the failure.
     */
    public void createCheckout(SDKUtility sdkUtility, Context context, ArrayList<IntegrationsModel> integrations,
                               HashMap<String, String> orderAttributes, Object lastCheckout, TaskCallback callback) {
        Object current = sdkUtility != null ? sdkUtility.getCheckoutNew() : null;
        if (current != null) {
            callback.onTaskCompleted(current);
            return;
        }
        AnalyticsLogger.log("CheckoutRequest-create-" + (lastCheckout != null ? "after-last" : "new"));
        new CreateCheckoutTask(-1, null, context.getApplicationContext(), integrations, orderAttributes, "", callback).start();
    }
}
