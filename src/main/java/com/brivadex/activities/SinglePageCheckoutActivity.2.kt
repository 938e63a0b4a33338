package com.brivadex.activities

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.brivadex.R
import com.brivadex.binding.CheckoutPageBaseBinding
import com.brivadex.cart.AddressDialogFragment
import com.brivadex.logging.AnalyticsLogger
import com.brivadex.logging.AnalyticsTracker
import com.brivadex.logging.AppDetailsHelper
import com.brivadex.logging.CartHost
import com.brivadex.view.ErrorSpan
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputLayout
import com.shopify.graphql.support.ID
import ecommerce.plobalapps.shopify.buy3.base.UseCase
import ecommerce.plobalapps.shopify.buy3.checkout.CheckoutUseCase
import ecommerce.plobalapps.shopify.buy3.executor.TaskExecutor
import ecommerce.plobalapps.shopify.data.models.Checkout
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import ecommerce.plobalapps.shopify.tasks.AddressTask
import org.json.JSONObject
import plobalapps.android.baselib.callbacks.DataCallback
import plobalapps.android.baselib.callbacks.TaskCallback
import plobalapps.android.baselib.customView.DotProgressBar
import plobalapps.android.baselib.model.AddressModel
import plobalapps.android.baselib.model.ConfigModel
import plobalapps.android.baselib.model.IntegrationsModel
import plobalapps.android.baselib.model.PaymentOptionsModel
import plobalapps.android.baselib.model.ShoppingCartItem
import plobalapps.android.baselib.utils.AppConfig
import plobalapps.android.baselib.utils.AppDataHandler

class SinglePageCheckoutActivity : BaseActivity(), CartHost, DataCallback {

    companion object {
        private const val REQUEST_FULL_ORDER_DATA = 401
    }

    private var paymentOption: PaymentOptionsModel? = null
    private var shippingAddress: AddressModel? = null
    private var billingAddress: AddressModel? = null
    private var alertDialog: AlertDialog? = null
    private var bottomSheet: BottomSheetDialog? = null
    private var creditCardDetails: JSONObject? = null
    private var sdkUtility: SDKUtility? = null
    private var isShippingRequired = false
    private var checkoutAsGuestSetting: String? = null
    private var checkoutBehaviours: HashMap<String, String>? = null
    private var guestEmail: String = ""
    private var couponCode: String? = null
    private var isProcessing = false
    private var statusText: String? = null
    var binding: CheckoutPageBaseBinding? = null
    private var isUpdating = false

    private var isAddressOnly = false
    private var isFromBuyNow = false
    private var isLoading = false
    private var checkoutAddressReady = false
    private var billingSameAsShipping: Boolean = true

    private var integrations: ArrayList<IntegrationsModel>? = null

    private fun processCheckout() {
        if (connectivityChecker.isConnected()) {
            if (isAddressOnly) {
                // When a checkout behaviour is configured, it takes over from the native payment
                // flow: the address fields are merged into that JSON and the checkout opens in a
                // container screen.
                if (checkoutBehaviours != null && checkoutBehaviours!!.containsKey("setCheckoutBehaviourWithAddress")) {
                    try {
                        val checkoutResultJsonObject = JSONObject(checkoutBehaviours!!["setCheckoutBehaviourWithAddress"])
                        val appDetailsHelper = AppDetailsHelper.getInstance()
                        val addressResultJsonObject = appDetailsHelper.getAddressJson(applicationContext, shippingAddress, guestEmail)
                        // Address keys overwrite any behaviour key of the same name, so the
                        // address always wins on a clash.
                        for (key in addressResultJsonObject.keys()) {
                            try {
                                // Each key is put separately, so one failing key does not stop the
                                // rest from being copied.
                                checkoutResultJsonObject.put(key, addressResultJsonObject[key])
                            } catch (e: Exception) { e.printStackTrace() }
                        }
                        // Set before tracking and launching, so anything reading
                        // AppConfig.isBuyNow in the next screen sees this checkout's mode.
                        AppConfig.isBuyNow = isFromBuyNow
                        checkoutTracker.trackCheckout(sdkUtility!!.checkoutNew.id, paymentOption)
                        val appDataHandler = AppDataHandler.getInstance(applicationContext)
                        var lineItems = ArrayList<ShoppingCartItem>()
                        // Buy-now sends only its single item; otherwise the whole stored cart is
                        // sent as the line items.
                        if (isFromBuyNow) lineItems.add(appDataHandler.buyNowItem) else lineItems = appDataHandler.shoppingCartData
                        try {
                            // These go in after the merge, so "screen", "event" and "cart" replace
                            // any same-named key from the behaviour or the address.
                            checkoutResultJsonObject.put("screen", "checkout")
                            checkoutResultJsonObject.put("event", "onload")
                            checkoutResultJsonObject.put("cart", appDetailsHelper.getCartJson(applicationContext, lineItems, integrations))
                        } catch (e: Exception) { e.printStackTrace() }
                        val resultAppDetails = AppDetailsHelper()
                        val results = JSONObject()
                        results.put("feature_name", getString(R.string.title_checkout))
                        results.put("container_id", "4")
                        results.put("app_details", resultAppDetails.getAppDetails(applicationContext))
                        val elements = JSONObject()
                        results.put("elements_json", checkoutResultJsonObject)
                        val intent = Intent(applicationContext, MainActivityContainer::class.java)
                        intent.putExtra("feature_details", results.toString())
                        // The result comes back with request code 401 (REQUEST_FULL_ORDER_DATA).
                        startActivityForResult(intent, REQUEST_FULL_ORDER_DATA)
                    } catch (e: Exception) { e.printStackTrace() }
                } else if (shippingAddress != null) {
                    if (paymentOption != null) {
                        // A due amount of zero or less skips payment entirely and goes to the
                        // reload branch below.
                        if (java.lang.Double.parseDouble(sdkUtility!!.checkoutNew.paymentDue) > 0) {
                            // The credit card option is matched against the localized string,
                            // ignoring case; any other option goes to the web checkout.
                            if (paymentOption!!.id.equals(getString(R.string.credit_card), ignoreCase = true)) {
                                // The card is submitted only when shipping is required and card
                                // details are already held; otherwise the card entry form is
                                // shown.
                                if (isShippingRequired && creditCardDetails != null) {
                                    if (!billingSameAsShipping && billingAddress != null) {
                                        // isProcessing keeps repeated taps from submitting the
                                        // card twice.
                                        if (!isProcessing)
                                            submitCreditCard()
                                    } else if (billingSameAsShipping && shippingAddress != null) {
                                        if (!isProcessing)
                                            submitCreditCard()
                                    }
                                } else
                                    showCardDetails("")
                            } else
                                openWebCheckout(paymentOption!!)
                        } else {
                            // Nothing left to pay: reload the checkout behind a processing dialog
                            if (!isProcessing) {
                                // Set before the request starts so taps made while it runs are
                                // ignored; both callbacks clear it again.
                                isProcessing = true
                                // The dialog is built once and reused, and cannot be dismissed by
                                // the user while the checkout reloads.
                                if (alertDialog == null) {
                                    val analyticsTracker = AnalyticsTracker
                                    alertDialog = analyticsTracker.createDialog(this@SinglePageCheckoutActivity, getString(R.string.payment_under_processing), layoutInflater)
                                    alertDialog!!.setCancelable(false)
                                }
                                alertDialog!!.show()
                                val graphConfigTask = CheckoutUseCase(TaskExecutor.getInstance(), SDKUtility.graphClient())
                                graphConfigTask.execute(ID(sdkUtility!!.checkoutNew.id), object : UseCase.Callback<ConfigModel> {
                                    override fun onResponse(response: ConfigModel?) {
                                        try {
                                            // The stored checkout is replaced only when the
                                            // response carries one; either way the button comes
                                            // back and the checkout is reset.
                                            if (response?.object1 != null) {
                                                sdkUtility!!.setCheckoutNew(response.object1 as Checkout)
                                            }
                                            binding!!.actionButton.visibility = View.VISIBLE
                                            binding!!.spinnerProgress.visibility = View.INVISIBLE
                                            resetCheckout()
                                            isProcessing = false
                                        } catch (e: Exception) { e.printStackTrace() }
                                    }

                                    // Failure restores the same UI state as success, so the user
                                    // can try again.
                                    override fun onError(throwable: Throwable) {
                                        binding!!.actionButton.visibility = View.VISIBLE
                                        binding!!.spinnerProgress.visibility = View.INVISIBLE
                                        resetCheckout()
                                        isProcessing = false
                                    }
                                })
                            }
                        }
                    }
                } else {
                    showToast(getString(R.string.add) + " " + getString(R.string.address))
                    showAddressDialog("shipping_address")
                }
            }
        } else {
            showToast(getString(R.string.check_internet))
        }
    }

    fun showAddressDialog(address_type: String) {
        // A "required" setting only lets logged-in customers add an address
        if (!TextUtils.isEmpty(checkoutAsGuestSetting) && checkoutAsGuestSetting!!.contains(getString(R.string.required))) {
            if (Utility.getInstance(applicationContext).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                val addressDialogFragment = AddressDialogFragment()
                val bundle = Bundle()
                if (!TextUtils.isEmpty(guestEmail))
                    bundle.putString(getString(R.string.guest_email), guestEmail)
                if (!TextUtils.isEmpty(address_type))
                    bundle.putString("address_type", address_type)
                bundle.putString("source_screen", "checkout_single_page")
                addressDialogFragment.arguments = bundle
                addressDialogFragment.show(supportFragmentManager, addressDialogFragment.tag)
            } else {
                showToast(getString(R.string.please_login_your_account))
            }
        } else {
            val addressDialogFragment = AddressDialogFragment()
            val bundle = Bundle()
            if (!TextUtils.isEmpty(guestEmail))
                bundle.putString(getString(R.string.guest_email), guestEmail)
            // The dialog asks for an email only when guest checkout is allowed, nobody is logged
            // in and no customer is loaded.
            if (!TextUtils.isEmpty(checkoutAsGuestSetting) && !checkoutAsGuestSetting!!.contains(getString(R.string.required)) &&
                !Utility.getInstance(applicationContext).IsUserLoggedIn() && SDKUtility.getCustomer() == null
            ) {
                bundle.putBoolean("add_email", true)
            }
            // An empty address type is left out of the bundle rather than passed as an empty
            // string.
            if (!TextUtils.isEmpty(address_type))
                bundle.putString("address_type", address_type)
            bundle.putString("source_screen", "checkout_single_page")
            addressDialogFragment.arguments = bundle
            addressDialogFragment.show(supportFragmentManager, addressDialogFragment.tag)
        }
    }

    fun fetchAddresses() {
        // A guest email takes precedence over a logged-in customer when looking up addresses.
        if (!TextUtils.isEmpty(guestEmail)) {
            val customerModel = AddressModel()
            customerModel.email = guestEmail
            AddressTask(
                -1, null, applicationContext, customerModel, getString(R.string.list),
                object : TaskCallback {
                    override fun onTaskCompleted(response: Any) {
                        // The first returned address becomes the shipping address; an empty list
                        // keeps the current one, and totals are refreshed either way.
                        val addreses = response as ArrayList<AddressModel>
                        if (addreses.size > 0) {
                            shippingAddress = addreses[0]
                        }
                        updateTotals()
                    }

                    // On failure the shipping address and totals are left as they were.
                    override fun onTaskFailed(response: Any) {}
                }
            ).start()
        } else if (SDKUtility.getCustomer() != null) {
            if (Utility.getInstance(applicationContext).IsUserLoggedIn() &&
                SDKUtility.getCustomer() != null
            ) {
                // While loading with the checkout's address ready, the checkout's fields are
                // copied onto the existing shipping address; if there is none yet, nothing is
                // copied.
                if (isLoading && checkoutAddressReady) {
                    shippingAddress?.let {
                        it.address1 = sdkUtility!!.checkoutNew.shippingAddress.address1
                        it.address2 = sdkUtility!!.checkoutNew.shippingAddress.address2
                        it.city = sdkUtility!!.checkoutNew.shippingAddress.city
                        it.company = sdkUtility!!.checkoutNew.shippingAddress.company
                        it.country = sdkUtility!!.checkoutNew.shippingAddress.country
                        it.first_name = sdkUtility!!.checkoutNew.shippingAddress.firstName
                        it.last_name = sdkUtility!!.checkoutNew.shippingAddress.lastName
                        it.pincode = sdkUtility!!.checkoutNew.shippingAddress.zip
                        it.state = sdkUtility!!.checkoutNew.shippingAddress.province
                        it.mobile = sdkUtility!!.checkoutNew.shippingAddress.phone
                    }
                } else {
                    // Otherwise the customer's default address replaces the current shipping
                    // address.
                    shippingAddress = SDKUtility.getCustomer().defaultAddress
                }
            }
            updateAddressUi()
        } else {
            updateAddressUi()
            // With no guest email and no customer, this section is hidden.
            binding!!.layoutFour!!.visibility = View.GONE
        }
    }

    private fun showApplyCouponDialog() {
        AnalyticsLogger.log("SinglePageCheckoutActivityshowApplyCouponDialog")
        // A new sheet is created on every call and replaces the reference to any earlier one.
        bottomSheet = BottomSheetDialog(this@SinglePageCheckoutActivity)
        bottomSheet!!.window!!.setWindowAnimations(R.style.bottom_dialog_animation)
        val inflater = layoutInflater
        val view = inflater.inflate(R.layout.dialog_offers_new, null)
        bottomSheet!!.setContentView(view)

        val progressbarView = view.findViewById<RelativeLayout>(R.id.dialog_progressbar_view)
        val progressBar = view.findViewById<DotProgressBar>(R.id.progressbar)
        val titleText = view.findViewById<TextView>(R.id.offers_new_title_textView)
        titleText.text = getString(R.string.offer_title_coupon)
        val offerText = view.findViewById<EditText>(R.id.editTxt_offer)
        if (!TextUtils.isEmpty(couponCode)) {
            offerText.setText(couponCode)
            // Puts the cursor after the prefilled coupon so typing continues at the end.
            offerText.setSelection(offerText.text.length)
        }
        val offerInputLayout = view.findViewById<TextInputLayout>(R.id.offer_TextInputLayout)
        offerInputLayout.hint = getString(R.string.offer_hint_coupon)
        offerInputLayout.hint = getString(R.string.offer_hint_coupon)
        val proceedButton = view.findViewById<TextView>(R.id.btn_offer)
        proceedButton.text = getString(R.string.shopping_cart_coupon_code_apply_coupon)
        proceedButton.isAllCaps = true
        proceedButton.setOnClickListener {
            try {
                AnalyticsLogger.log("SinglePageCheckoutActivityshowApplyCouponDialog-tv_proceed_button")
                // The code is trimmed, so input made only of whitespace counts as empty.
                val coupon = offerText.text.toString().trim()
                // Empty input and lost connectivity are both shown inline on the field and return
                // before any request is made.
                if (coupon.isEmpty()) {
                    offerInputLayout.isErrorEnabled = true
                    val errorString = SpannableString(getString(R.string.offer_empty_coupon))
                    errorString.setSpan(
                        ErrorSpan(AppConfig.errorStyle), 0, errorString.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    offerInputLayout.error = errorString
                    return@setOnClickListener
                }
                if (!connectivityChecker.isConnected()) {
                    offerInputLayout.isErrorEnabled = true
                    val errorString = SpannableString(getString(R.string.internet_unavailble))
                    errorString.setSpan(
                        ErrorSpan(AppConfig.errorStyle), 0, errorString.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    offerInputLayout.error = errorString
                    return@setOnClickListener
                }
                // The error is cleared and the input, button and progress are switched before the
                // request, so the field cannot be edited while it runs.
                offerInputLayout.error = ""
                offerInputLayout.isErrorEnabled = false
                progressBar.visibility = View.VISIBLE
                proceedButton.visibility = View.INVISIBLE
                offerText.isEnabled = false
                applyCouponCode(coupon, offerInputLayout, progressbarView, proceedButton, offerText, progressBar)
            } catch (e: Exception) { }
        }
        bottomSheet!!.show()
    }

}
