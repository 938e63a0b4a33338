package com.brivadex.activities;

import android.content.Context;

import com.brivadex.logging.AppHelper;

import plobalapps.android.baselib.model.AddressModel;

/** The checkout's address analytics: the choice of a shipping address for an order of that amount. */
public final class AnalyticsTracker2 {

    private AnalyticsTracker2() {
    }

    public static void sendSelectAddressAnalytics(Context context, AddressModel address, float amount) {
        AppHelper.getInstance(context).recordEvent("shipping_address_selected", String.valueOf(amount));
    }
}
