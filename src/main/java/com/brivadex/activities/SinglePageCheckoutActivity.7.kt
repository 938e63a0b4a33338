/*
 * Declares a checkout activity that also acts as a cart host and data callback, keeping its
 * checkout state in nullable fields and two public flags.
 */
package com.brivadex.activities

import com.brivadex.logging.CartHost
import java.util.ArrayList
import java.util.HashMap
import plobalapps.android.baselib.callbacks.DataCallback
import plobalapps.android.baselib.model.IntegrationsModel
import plobalapps.android.baselib.utils.PreferenceHelper

class SinglePageCheckoutActivity : BaseActivity(), CartHost, DataCallback {

    /**
     * These four fields start null, so each read needs a null check or safe call.
     */
    private var integrations: ArrayList<IntegrationsModel>? = null
    private var checkoutBehaviours: HashMap<String, String>? = null
    private var currentAttributes: HashMap<String, String>? = null
    private var baseLibHelper: PreferenceHelper? = null
    private var guestEmail = ""
    /**
     * Both flags start false and are public and mutable, so any caller may set or reset them.
     */
    var isShippingSaved = false
    var isBillingSaved = false
}
