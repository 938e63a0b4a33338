/*
 * Declares a class with four private fields, where all but the Boolean start as null and the
 * Boolean starts as true.
 */
package com.brivadex.activities

import com.brivadex.logging.CartHost
import plobalapps.android.baselib.callbacks.DataCallback
import plobalapps.android.baselib.model.IntegrationsModel

class SinglePageCheckoutActivity : BaseActivity(), CartHost, DataCallback {

    /**
     * Null until assigned, and each string key holds only one value.
     */
    private var checkoutBehaviours: HashMap<String, String>? = null
    private var couponCode: String? = null
    private var billingSameAsShipping: Boolean = true

    private var integrations: ArrayList<IntegrationsModel>? = null
}
