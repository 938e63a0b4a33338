/*
 * Declares a checkout activity whose state is a nullable list of order items, a boolean flag, a
 * helper and a view binding.
 */
package com.brivadex.activities

import com.brivadex.binding.CheckoutPageBaseBinding
import com.brivadex.logging.AppDetailsHelper
import com.brivadex.logging.CartHost
import plobalapps.android.baselib.callbacks.DataCallback
import plobalapps.android.baselib.model.OrderDetailsItemModel

class SinglePageCheckoutActivity : BaseActivity(),
        CartHost,
    DataCallback {

    /**
     * Starts as null, so any code reading it must handle a missing list.
     */
    private var orderDetailsItems: ArrayList<OrderDetailsItemModel>? = null
    private var isFromBuyNow: Boolean = false
    private var baseLibHelper: AppDetailsHelper? = null

    /**
     * Stays null until a binding is assigned, so uses must check it first.
     */
    private var binding: CheckoutPageBaseBinding? = null
}
