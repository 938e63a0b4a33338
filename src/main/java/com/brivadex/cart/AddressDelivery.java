package com.brivadex.cart;

import android.os.Bundle;
import android.text.TextUtils;

import com.brivadex.logging.CartHost;

import plobalapps.android.baselib.c.ActionCallback;
import plobalapps.android.baselib.callbacks.DataCallback;
import plobalapps.android.baselib.listeners.RequestResultListener;
import plobalapps.android.baselib.model.AddressModel;

/**
 * Hands an address chosen or saved in the address screens to their host: the checkout (a
 * DataCallback, or a CartHost) takes it as its shipping or billing address; from a profile page
 * (source_screen user_profile_page…) the host hears that the customer's addresses changed, as the
 * user event "<source>_update_address" and as a request result (TAG address_update).
 */
final class AddressDelivery {

    private AddressDelivery() {
    }

    static void notifyHost(Object host, String type, String source, AddressModel address) {
        String addressType = TextUtils.isEmpty(type) ? "shipping_address" : type;
        if (source != null && source.startsWith("user_profile_page")) {
            if (host instanceof ActionCallback) {
                ((ActionCallback) host).onUserEvent(source + "_update_address", address);
            }
            if (host instanceof RequestResultListener) {
                Bundle result = new Bundle();
                result.putBoolean("REQUEST_STATUS", true);
                result.putString("TAG", "address_update");
                result.putParcelable("address", address);
                ((RequestResultListener) host).onRequestResult(result);
            }
        } else if (host instanceof DataCallback) {
            ((DataCallback) host).onDataReceived(addressType, address);
        } else if (host instanceof CartHost) {
            ((CartHost) host).onDataReceived(addressType, address);
        }
    }
}
