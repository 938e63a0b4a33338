/*
 * Holds the state of a single-page checkout screen as private mutable fields with starting
 * defaults, on an activity that also serves as a cart host and a data callback.
 */
package com.brivadex.activities

import com.brivadex.binding.CheckoutPageBaseBinding
import com.brivadex.logging.CartHost
import plobalapps.android.baselib.callbacks.DataCallback
import plobalapps.android.baselib.model.IntegrationsModel

class SinglePageCheckoutActivity : BaseActivity(), CartHost, DataCallback {

    /**
     * Starts true, so shipping counts as required until it is set false.
     */
    private var shippingRequired: Boolean = true

    private var isLoading: Boolean = false;
    private var isProcessing: Boolean = false
    /**
     * Null when the activity is created, so each use must handle null.
     */
    private var binding: CheckoutPageBaseBinding? = null
    private var checkoutAddressReady: Boolean = false
    private var integrations: ArrayList<IntegrationsModel>? = null
    private var checkoutBehaviours: HashMap<String, String>? = null
    private var currentAttributes: HashMap<String, String>? = null
    /**
     * Starts at zero.
     */
    private var paymentAmount: Float = 0.toFloat()
}
