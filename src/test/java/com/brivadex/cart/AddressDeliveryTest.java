/*
 * Checks how AddressDelivery.notifyHost routes a saved address according to the kind of host and
 * the page name. A DataCallback host on the single-page checkout receives the address under a
 * billing or shipping key. A host that is both an ActionCallback and a RequestResultListener, on a
 * profile page, gets an update event and a successful request result instead. Two small recording
 * hosts keep whatever their callbacks last received.
 */
package com.brivadex.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import plobalapps.android.baselib.c.ActionCallback;
import plobalapps.android.baselib.callbacks.DataCallback;
import plobalapps.android.baselib.listeners.RequestResultListener;
import plobalapps.android.baselib.model.AddressModel;

@RunWith(RobolectricTestRunner.class)
public class AddressDeliveryTest {

    /**
     * Keeps the last key and value passed to onDataReceived, so the test can check both.
     */
    static class Checkout implements DataCallback {
        String type;
        Object data;

        @Override
        public void onDataReceived(String key, Object value) {
            type = key;
            data = value;
        }
    }

    /**
     * Keeps the last user event name and the last result bundle; the event's data is ignored.
     */
    static class ProfileHost implements ActionCallback, RequestResultListener {
        String event;
        Bundle result;

        @Override
        public void onUserEvent(String name, Object data) {
            event = name;
        }

        @Override
        public void onRequestResult(Bundle bundle) {
            result = bundle;
        }
    }

    @Test
    public void theCheckoutGetsTheAddressAsItsShippingOrBillingAddress() {
        AddressModel address = new AddressModel();
        Checkout checkout = new Checkout();
        AddressDelivery.notifyHost(checkout, "billing_address", "checkout_single_page", address);
        assertEquals("billing_address", checkout.type);
        assertSame(address, checkout.data);

        // An empty type falls back to "shipping_address".
        AddressDelivery.notifyHost(checkout, "", "checkout_single_page", address);
        assertEquals("shipping_address", checkout.type);
    }

    @Test
    public void aProfileHostHearsThatTheCustomersAddressesChanged() {
        AddressModel address = new AddressModel();
        ProfileHost host = new ProfileHost();
        // The event name is the page name with "_update_address" appended, so
        // "user_profile_page_35" gives "user_profile_page_35_update_address", and the result
        // bundle reports success.
        AddressDelivery.notifyHost(host, "", "user_profile_page_35", address);
        assertEquals("user_profile_page_35_update_address", host.event);
        assertTrue(host.result.getBoolean("REQUEST_STATUS"));

        Checkout checkout = new Checkout();
        // A plain checkout host on a profile page receives nothing, so its type stays null even
        // though a shipping type was passed.
        AddressDelivery.notifyHost(checkout, "shipping_address", "user_profile_page", address);
        assertNull(checkout.type);
    }
}
