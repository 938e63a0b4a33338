/*
 * Holds the state for a checkout screen. The integrations, order items and view binding are
 * nullable and start as null, and the payment amount starts at zero.
 */
package com.brivadex.activities

import com.brivadex.binding.CheckoutPageBaseBinding
import com.brivadex.logging.CartHost
import java.util.ArrayList
import plobalapps.android.baselib.callbacks.DataCallback
import plobalapps.android.baselib.model.IntegrationsModel
import plobalapps.android.baselib.model.OrderDetailsItemModel

class SinglePageCheckoutActivity : BaseActivity(), CartHost, DataCallback {

    private var integrations: ArrayList<IntegrationsModel>? = null
    private var paymentAmount: Float = 0f
    private var isFromBuyNow: Boolean = false
    /**
     * Starts true, so the billing address matches the shipping address until this flag is changed.
     */
    private var billingSameAsShipping: Boolean = true
    private var isProcessing: Boolean = false
    private var orderDetailsItems: ArrayList<OrderDetailsItemModel>? = null
    private var binding: CheckoutPageBaseBinding? = null
}
