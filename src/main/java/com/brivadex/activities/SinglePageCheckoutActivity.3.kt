/*
 * Declares a checkout activity that implements the cart and data callback interfaces and keeps
 * private state flags, all starting false, plus an order item list.
 */
package com.brivadex.activities

import com.brivadex.logging.CartHost
import plobalapps.android.baselib.callbacks.DataCallback
import plobalapps.android.baselib.model.OrderDetailsItemModel

class SinglePageCheckoutActivity : BaseActivity(), CartHost, DataCallback {

    private var isUpdating: Boolean = false
    private var isAddressOnly: Boolean = false
    /**
     * Starts null, so any reader must handle the unset case.
     */
    private var orderDetailsItems: ArrayList<OrderDetailsItemModel>? = null
    private var isFromBuyNow: Boolean = false
    private var isLoading: Boolean = false
    private var checkoutAddressReady: Boolean = false
}
