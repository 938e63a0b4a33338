/*
 * Holds the mutable state of a checkout screen (billing address, payment amount, buy-now flag and
 * guest email) in an activity that also acts as CartHost and DataCallback.
 */
package com.brivadex.activities

import com.brivadex.binding.CheckoutPageBaseBinding
import com.brivadex.logging.CartHost
import plobalapps.android.baselib.callbacks.DataCallback
import plobalapps.android.baselib.model.AddressModel

class SinglePageCheckoutActivity : BaseActivity(), CartHost, DataCallback {

    private var billingAddress: AddressModel? = null //chosen billing address
    private var isLoading2 = false

    private var binding: CheckoutPageBaseBinding? = null
    private var paymentAmount: Float = 0.toFloat()
    private var isFromBuyNow: Boolean = false
    /**
     * Typed nullable but starts as an empty string rather than null.
     */
    private var guestEmail: String? = ""
}
