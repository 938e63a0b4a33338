package com.brivadex.activities;

import com.brivadex.cart.NetworkUtils;

/** The connectivity check for the checkout's static calls (NetworkUtils, as BaseActivity's connectivityChecker). */
public final class NetworkChecker {

    private NetworkChecker() {
    }

    public static boolean isConnected() {
        return NetworkUtils.isConnected();
    }
}
