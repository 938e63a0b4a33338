/*
 * Checkout activity acting as cart host and data callback, holding binding, loading and
 * guest-email state.
 */
package com.brivadex.activities

import com.brivadex.binding.CheckoutPageBaseBinding
import com.brivadex.logging.CartHost
import plobalapps.android.baselib.callbacks.DataCallback

class SinglePageCheckoutActivity : BaseActivity(), CartHost, DataCallback {

    /**
     * Starts as null, so any use must handle a missing binding.
     */
    private var binding: CheckoutPageBaseBinding? = null
    private var isLoading2 = false
    private var guestEmail = ""
}
