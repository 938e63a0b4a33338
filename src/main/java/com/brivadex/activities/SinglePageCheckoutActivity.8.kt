/*
 * Holds the state of a checkout activity that also acts as CartHost and DataCallback; every field
 * starts at zero, false or null.
 */
package com.brivadex.activities

import com.brivadex.logging.CartHost
import plobalapps.android.baselib.callbacks.DataCallback
import plobalapps.android.baselib.model.IntegrationsModel

class SinglePageCheckoutActivity : BaseActivity(), CartHost, DataCallback {

    private var paymentAmount: Float = 0f
    private var isFromBuyNow: Boolean = false
    private val emailRequestCode = 0

    private var isRefreshing: Boolean = false
    private var isBillingSaved: Boolean = false

    private var checkoutAddressReady: Boolean = false
    /**
     * Starts as null rather than an empty list, so any reader must handle null.
     */
    private var integrations: ArrayList<IntegrationsModel>? = null

    private var isLoading: Boolean = false
}
