package com.brivadex.activities

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import com.brivadex.R
import com.brivadex.binding.CheckoutPageBaseBinding
import com.brivadex.logging.AnalyticsLogger
import com.brivadex.logging.CartHost
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.data.checkout.CheckoutDiscounts
import ecommerce.plobalapps.shopify.data.checkout.CheckoutModels
import ecommerce.plobalapps.shopify.tasks.CheckoutRefreshTask
import ecommerce.plobalapps.shopify.tasks.SetShippingLineTask
import java.io.Serializable
import java.math.BigDecimal
import plobalapps.android.baselib.callbacks.DataCallback
import plobalapps.android.baselib.callbacks.TaskCallback
import plobalapps.android.baselib.utils.AppDataHandler
import plobalapps.android.baselib.utils.ErrorReportTask
import plobalapps.android.baselib.utils.ErrorTags
import plobalapps.android.baselib.model.AddressModel
import plobalapps.android.baselib.model.IntegrationsModel
import plobalapps.android.baselib.model.PaymentOptionsModel

class SinglePageCheckoutActivity : BaseActivity(), CartHost, DataCallback {

    companion object

    private var checkoutId: String? = null
    var binding: CheckoutPageBaseBinding? = null
    private var paymentAmount: Float = 0f
    private var paymentOption: PaymentOptionsModel? = null
    private var isFromBuyNow: Boolean = false

    private var shippingRequired = false
    private var isCreditCardSelected = false
    private var guestEmail: String = ""
    private val emailRequestCode = 0

    private var isRefreshing: Boolean = false
    private var isBillingSaved: Boolean = false

    private var checkoutAddressReady: Boolean = false

    private var countryMatched: Boolean = false

    private var isCurrencyEnabled: Boolean = false

    private var cartManager: AppDataHandler? = null
    private var integrations: ArrayList<IntegrationsModel>? = null

    private var isLoading: Boolean = false

    /**
     * Sets the chosen rate on the checkout, then updates the shipping row and totals. isOOPS only
     * decides whether analytics are sent.
     */
    private fun fetchShippingCharge(shipping_method: CheckoutModels.ShippingRate, isOOPS: Boolean) {
        SetShippingLineTask(
            -1, null, applicationContext,
            getString(R.string.set_shipping_charge),
            shipping_method,
            object : TaskCallback {
                override fun onTaskCompleted(details: Any) {

                    // This is marked first, so that the later UI and total updates run with
                    // shipping already flagged as required.
                    setShippingRequired(true)

                    if (isOffersVisible) {
                        setOffersVisible(false)
                    }

                    if (binding!!.spinnerProgress.visibility == View.VISIBLE) {

                    }

                    // When isOOPS is true, the shipping choice is applied without sending
                    // selected-shipping analytics.
                    if (!isOOPS) {
                        analyticsHelper.sendSelectedShippingAnalytics(
                            applicationContext,
                            shipping_method,
                            paymentAmount
                        )
                    }

                    binding!!.progressBar.visibility = View.GONE

                    binding!!.detailText.visibility = View.GONE
                    binding!!.valueText.visibility = View.GONE
                    binding!!.iconImageThree.visibility = View.GONE

                    binding!!.layoutEleven.visibility = View.VISIBLE
                    try {

                        binding!!.layoutEleven.visibility = View.GONE
                        binding!!.layoutFour.visibility = View.VISIBLE
                        binding!!.iconImageThree.visibility = View.VISIBLE
                        binding!!.valueText.visibility = View.VISIBLE
                        binding!!.valueText.text = shipping_method.title
                        binding!!.detailText.visibility = View.VISIBLE

                        // compareTo is used rather than equals because BigDecimal.equals also
                        // compares scale. For example, a price of 0.00 would not equal
                        // BigDecimal(0.0), while compareTo returns 0 for both.
                        if (shipping_method.price.compareTo(BigDecimal(0.0)) == 0) {

                            binding!!.detailText.setTextColor(
                                ContextCompat.getColor(applicationContext, R.color.green)
                            )
                            binding!!.detailText.text = getString(R.string.label_free)

                        } else {

                            // A non-zero price refreshes payments instead of showing the "free"
                            // label.
                            refreshPayments()

                        }

                        // Coupon, offers and totals are updated only after the shipping line is
                        // set, so totals include the new shipping charge. The cart is cleared
                        // last.
                        setCouponVisible(true)

                        openOffers()

                        updateCheckoutTotals()

                        clearCart()

                    } catch (_: Exception) {
                    }
                }

                // When setting the shipping line fails, the progress UI is cleared and the rates
                // are loaded again so another rate can be chosen.
                override fun onTaskFailed(details: Any) {
                    binding!!.layoutEleven.visibility = View.GONE
                    binding!!.progressBar.visibility = View.GONE
                    binding!!.valueText.visibility = View.VISIBLE

                    loadShippingRates()
                }
            }
        ).start()
    }

    /**
     * Builds a single display string from the address. For example, address1 "12 Main St",
     * address2 "Apt 4", city "Springfield", state "IL", pincode "62701" and country "US" give "12
     * Main St, Apt 4, Springfield, IL - 62701, US". A company, when present, goes on its own first
     * line.
     */
    private fun showBillingAddress(model: AddressModel?) {

        try {
            if (model != null) {
                var data = ""
                if (!TextUtils.isEmpty(model.company)) {
                    data = data + model.company
                }
                if (!TextUtils.isEmpty(data)) {
                    data = "$data\n"
                }
                data = data + model.address1
                if (!TextUtils.isEmpty(model.address2)) {
                    data = "$data, " + model.address2
                }
                if (!TextUtils.isEmpty(model.state)) {
                    // The state is added after the city only when it is non-empty. Otherwise the
                    // city alone is added.
                    data = "${data}, ${model.city}, ${model.state}"
                } else {
                    data = "$data, ${model.city}"
                }
                if (!TextUtils.isEmpty(model.pincode)) {
                    data = "$data - ${model.pincode}"
                }

                data = "$data, ${model.country}"

                if (!TextUtils.isEmpty(model.mobile)) {
                    // trimIndent removes the blank first and last lines and the indentation of
                    // this raw string, leaving "\n" plus the mobile number. The number therefore
                    // appears on its own line.
                    data += """

                     ${model.mobile}
                """.trimIndent()
                }

                binding!!.titleText.text = data
                binding!!.subtitleText.text = "${model.first_name} ${model.last_name}"

            } else {
                // A null billing address hides the whole billing section. A null shipping address,
                // by contrast, leaves its views unchanged.
                binding!!.linearLayoutOne.visibility = View.GONE
            }

        } catch (_: Exception) {
        }

    }

    /**
     * Uses the same format as showBillingAddress, but writes into the shipping views and makes the
     * name line visible.
     */
    private fun showShippingAddress(model: AddressModel?) {
        if (model != null) {
            try {
                var data = ""
                if (!TextUtils.isEmpty(model.company)) {
                    data = data + model.company
                }
                if (!TextUtils.isEmpty(data)) {
                    data = "$data\n"
                }
                data = data + model.address1
                if (!TextUtils.isEmpty(model.address2)) {
                    data = "$data, " + model.address2
                }
                if (!TextUtils.isEmpty(model.state)) {
                    data = "${data}, ${model.city}, ${model.state}"
                } else {
                    data = "$data, ${model.city}"
                }
                if (!TextUtils.isEmpty(model.pincode)) {
                    data = "$data - ${model.pincode}"
                }

                data = "$data, ${model.country}"
                if (!TextUtils.isEmpty(model.mobile)) {
                    data += """

                     ${model.mobile}
                """.trimIndent()
                }


                binding!!.labelOne.text = data
                binding!!.labelTwo.text = "${model.first_name} ${model.last_name}"
                binding!!.labelTwo.visibility = View.VISIBLE

            } catch (_: Exception) {

            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            AnalyticsLogger.log(
                "SinglePageCheckoutActivity" +
                        "onActivityResult-requestCode-" + requestCode
            )

            // The first matching branch wins. The literal codes 201, 202 and 301 must not equal
            // emailRequestCode, which is 0, or the wrong branch would handle the result.
            when (requestCode) {
                // --- Profile sign-in / register (201 / 202) ---
                201 -> {
                    // The sign-in screen reports success with a "login" extra of 10. Any other
                    // value, or no data at all, leaves the guest state untouched.
                    if (data != null && data.getIntExtra("login", 0) == 10) {
                        // Clearing guestEmail drops the guest identity before the signed-in user's
                        // addresses are fetched.
                        guestEmail = ""
                        updateSignInPrompt()
                        fetchAddresses()

                    }
                }

                202 -> {
                    // Registration reports success with a "register" extra of 10, the same
                    // contract as sign-in.
                    if (data != null && data.getIntExtra("register", 0) == 10) {
                        guestEmail = ""
                        updateSignInPrompt()
                        fetchAddresses()
                    }
                }

                // --- Guest email picker ---
                emailRequestCode -> {
                    if (data != null && data.hasExtra("email_id")) {
                        val email = data.getStringExtra("email_id")
                        // An empty or null email is ignored, so an earlier guest email stays in
                        // place.
                        if (!TextUtils.isEmpty(email)) {
                            guestEmail = email!!
                            binding!!.textTwentyThree.text =
                                getString(R.string.signed_in_as) + " " + email
                        }
                    }
                }

                // --- WebView checkout return (301) ---
                301 -> {
                    if (data != null && connectivityChecker.isConnected()) {

                        val orderNumber = if (data.hasExtra("orderId"))
                            data.getStringExtra("orderId") else ""

                        // An order is treated as placed only when the returned order id is
                        // non-empty and does not start with "0". A missing "orderId" extra becomes
                        // "" and so falls to the refresh branch below.
                        if (!TextUtils.isEmpty(orderNumber) && !orderNumber!!.startsWith("0")) {

                            val orderResultData = Bundle()
                            // A payment model returned by the WebView takes precedence. The
                            // locally selected paymentOption is the fallback and may be null.
                            if (data.hasExtra(getString(R.string.tag_payment_model))) {
                                val model = data.extras!!.getParcelable<PaymentOptionsModel>(
                                    getString(R.string.tag_payment_model)
                                )
                                orderResultData.putParcelable(
                                    getString(R.string.tag_payment_model), model
                                )
                            } else {
                                orderResultData.putParcelable(
                                    getString(R.string.tag_payment_model), paymentOption
                                )
                            }
                            orderResultData.putBoolean(
                                getString(R.string.tag_is_from_buy_now), isFromBuyNow
                            )
                            orderResultData.putString("orderId", orderNumber)

                            val onePageIntent = Intent(
                                applicationContext, OnePageCheckoutActivity::class.java
                            )
                            onePageIntent.putExtra("payment_amount", paymentAmount)
                            // Integrations are only attached when the list holds at least one
                            // entry, so the receiver must handle the extra being absent.
                            if (integrations != null && integrations!!.size > 0) {
                                onePageIntent.putExtra(
                                    getString(R.string.integrations), integrations as Serializable
                                )
                            }
                            onePageIntent.putExtra(getString(R.string.tag_is_from_buy_now), isFromBuyNow)
                            onePageIntent.putExtra(getString(R.string.type), "checkout_type_webview")
                            onePageIntent.putExtra("EXTRA", orderResultData)
                            startActivity(onePageIntent)
                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)

                        } else {
                            // WebView closed without an order: refresh the checkout
                            isLoading = false
                            // The overlay stays up for the whole refresh. Both callbacks below
                            // hide it, and so does the outer catch.
                            binding!!.loadingOverlay.visibility = View.VISIBLE

                            CheckoutRefreshTask(
                                -1, null, applicationContext, null, false, "",
                                object : TaskCallback {
                                    override fun onTaskCompleted(details: Any) {
                                        binding!!.loadingOverlay.visibility = View.GONE
                                        // The SDKUtility instance is read again after the refresh,
                                        // so the discount check below sees current state.
                                        setSdkUtility(SDKUtility.getInstance(applicationContext))
                                        // Local discount state is dropped only when the SDK holds
                                        // no local discount. An existing one is kept across the
                                        // refresh.
                                        if (getSdkUtility()?.getLocalDiscount() == null) {
                                            CheckoutDiscounts.reset()
                                        }

                                        // With currency enabled, a discount is marked pending and
                                        // addresses are fetched again before the cart is cleared.
                                        // The cart is cleared in either case.
                                        if (isCurrencyEnabled) {
                                            setDiscountPending(true)
                                            fetchAddresses()
                                            clearCart()
                                        } else {
                                            clearCart()
                                        }

                                        // A "url" extra means the WebView still produced a result,
                                        // so the flow moves to the order screen with a generic
                                        // "Other" payment model.
                                        if (data != null && data.hasExtra("url")) {
                                            try {
                                                val onePageIntent = Intent(
                                                    applicationContext,
                                                    OnePageCheckoutActivity::class.java
                                                )
                                                onePageIntent.putExtra("payment_amount", paymentAmount)
                                                if (integrations != null &&
                                                    integrations!!.size > 0) {
                                                    onePageIntent.putExtra(
                                                        getString(R.string.integrations),
                                                        integrations as Serializable
                                                    )
                                                }
                                                val extras = Bundle()
                                                val replaceModel = PaymentOptionsModel()
                                                replaceModel.name = "Other"
                                                replaceModel.id = "other"
                                                extras.putParcelable(
                                                    getString(R.string.tag_payment_model), replaceModel
                                                )
                                                extras.putBoolean(
                                                    getString(R.string.tag_is_from_buy_now), isFromBuyNow
                                                )
                                                onePageIntent.putExtra(
                                                    getString(R.string.tag_is_from_buy_now), isFromBuyNow
                                                )
                                                onePageIntent.putExtra(
                                                    getString(R.string.type), "checkout_type_webview"
                                                )
                                                onePageIntent.putExtra("EXTRA", extras)
                                                startActivity(onePageIntent)
                                                overridePendingTransition(
                                                    R.anim.shopify_right_in, R.anim.shopify_left_out
                                                )
                                                // This return skips the spinner and guest-mode reset
                                                // below, because this screen is being left.
                                                return
                                            } catch (ex: Exception) {
                                                ex.printStackTrace()
                                            }
                                        }

                                        // When there is no "url" extra, the shipping row goes back
                                        // to its loading state and guest mode is switched on.
                                        binding!!.progressBar.visibility = View.VISIBLE
                                        binding!!.valueText.visibility = View.GONE
                                        binding!!.detailText.visibility = View.GONE
                                        setGuestMode(true)
                                    }

                                    override fun onTaskFailed(details: Any) {
                                        setSdkUtility(SDKUtility.getInstance(applicationContext))
                                        // On failure, discounts are reset only when neither the
                                        // SDK's local discount nor
                                        // CheckoutDiscounts.appliedDiscount is set.
                                        if (getSdkUtility()?.getLocalDiscount() == null &&
                                            CheckoutDiscounts.appliedDiscount == null) {
                                            CheckoutDiscounts.reset()
                                        }

                                        clearCart()
                                        binding!!.loadingOverlay.visibility = View.GONE

                                        if (data != null && data.hasExtra("url")) {
                                            val extras = Bundle()
                                            val selectedModel = paymentOption
                                            extras.putParcelable(
                                                getString(R.string.tag_payment_model), selectedModel
                                            )
                                            extras.putBoolean(
                                                getString(R.string.tag_is_from_buy_now), isFromBuyNow
                                            )
                                            try {
                                                val onePageIntent = Intent(
                                                    applicationContext,
                                                    OnePageCheckoutActivity::class.java
                                                )
                                                onePageIntent.putExtra("payment_amount", paymentAmount)
                                                if (integrations != null &&
                                                    integrations!!.size > 0) {
                                                    onePageIntent.putExtra(
                                                        getString(R.string.integrations),
                                                        integrations as Serializable
                                                    )
                                                }
                                                val replaceExtras = Bundle()
                                                val replaceModel = PaymentOptionsModel()
                                                replaceModel.name = "Other"
                                                replaceModel.id = "other"
                                                replaceExtras.putParcelable(
                                                    getString(R.string.tag_payment_model), replaceModel
                                                )
                                                onePageIntent.putExtra(
                                                    getString(R.string.tag_is_from_buy_now), isFromBuyNow
                                                )
                                                onePageIntent.putExtra(
                                                    getString(R.string.type), "checkout_type_webview"
                                                )
                                                onePageIntent.putExtra("EXTRA", replaceExtras)
                                                startActivity(onePageIntent)
                                                overridePendingTransition(
                                                    R.anim.shopify_right_in, R.anim.shopify_left_out
                                                )
                                            } catch (ex: Exception) {
                                                ex.printStackTrace()
                                            }
                                        }
                                    }
                                }).start()
                        }
                    }
                }
            }

        } catch (e: Exception) {
            // The overlay is hidden here so that a failure anywhere above cannot leave the screen
            // blocked.
            binding!!.loadingOverlay.visibility = View.GONE
            ErrorReportTask(
                applicationContext,
                e,
                ErrorTags.MODULE,
                ErrorTags.CATEGORY,
                javaClass.simpleName
            ).execute()
        }
    }


}
