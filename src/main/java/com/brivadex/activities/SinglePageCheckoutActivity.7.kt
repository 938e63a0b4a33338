package com.brivadex.activities

import android.app.AlertDialog
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import com.brivadex.R
import com.brivadex.binding.CheckoutPageBaseBinding
import com.brivadex.cart.AddressListDialogFragment
import com.brivadex.cart.CardDetailsDialogFragment
import com.brivadex.cart.CreditCardDialogFragment
import com.brivadex.logging.CartHost
import ecommerce.plobalapps.shopify.common.GetConfigHandler
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import ecommerce.plobalapps.shopify.data.models.Checkout
import ecommerce.plobalapps.shopify.tasks.CheckoutTask
import ecommerce.plobalapps.shopify.tasks.ShippingRatesTask
import java.util.ArrayList
import java.util.HashMap
import org.json.JSONObject
import plobalapps.android.baselib.callbacks.DataCallback
import plobalapps.android.baselib.callbacks.TaskCallback
import plobalapps.android.baselib.model.AddressModel
import plobalapps.android.baselib.model.ConfigModel
import plobalapps.android.baselib.model.IntegrationsModel
import plobalapps.android.baselib.model.PaymentOptionsModel
import plobalapps.android.baselib.utils.AppDataHandler
import plobalapps.android.baselib.utils.ErrorReportTask
import plobalapps.android.baselib.utils.ErrorTags
import plobalapps.android.baselib.utils.PreferenceHelper

class SinglePageCheckoutActivity : BaseActivity(), CartHost, DataCallback {

    companion object

    private var integrations: ArrayList<IntegrationsModel>? = null
    private var checkoutBehaviours: HashMap<String, String>? = null
    private var currentAttributes: HashMap<String, String>? = null
    private var inflater: LayoutInflater? = null
    private var sdkUtility: SDKUtility? = null
    private var baseLibHelper: PreferenceHelper? = null
    private var isNewCheckout = false
    private var shippingAddress: AddressModel? = null
    private var billingAddress: AddressModel? = null
    private var paymentOption: PaymentOptionsModel? = null
    private var isPaymentSelected = false
    private var checkoutAsGuestSetting: String? = null
    private var contactSetting: String? = null
    private var checkoutId: String? = null
    private var isCheckoutCreated = false
    private var isDataLoaded = false
    var binding: CheckoutPageBaseBinding? = null
    private var isGuestCheckout = false
    private var isAddressOnly = false
    private var isViewCreated = false
    private var isFromBuyNow = false
    private var appDataHandler: AppDataHandler? = null
    private var guestEmail = ""
    var isShippingSaved = false
    var isBillingSaved = false

    fun showAddressDialog(addressType: String, validateInfo: Boolean) {
        val addressDialog = AddressListDialogFragment()
        val bundle = Bundle()
        if (!TextUtils.isEmpty(guestEmail)) {
            bundle.putString(getString(R.string.guest_email), guestEmail)
        }
        // Any type other than "billing_address" is treated as shipping.
        if (addressType == "billing_address") {
            if (billingAddress != null) {
                bundle.putParcelable(getString(R.string.selected_address), billingAddress)
            }
        } else {
            if (shippingAddress != null) {
                bundle.putParcelable(getString(R.string.selected_address), shippingAddress)
            }
        }

        // The email field is requested only when guest checkout is configured and not set to
        // "required", and nobody is logged in or cached as a customer.
        if (!TextUtils.isEmpty(checkoutAsGuestSetting) && !checkoutAsGuestSetting.equals(getString(R.string.required), false) && !Utility.getInstance(applicationContext).IsUserLoggedIn() && SDKUtility.getCustomer() == null) {
            bundle.putBoolean("add_email", true)
        }
        bundle.putString("source_screen", "checkout_single_page")
        bundle.putString("address_type", addressType)
        bundle.putBoolean("address_validation", validateInfo)
        bundle.putBoolean("is_from_buy_now", isFromBuyNow)
        addressDialog.arguments = bundle
        addressDialog.a(supportFragmentManager, addressDialog.tag)
    }


    private fun loadCheckoutConfig() {
        val configParams = JSONObject()
        GetConfigHandler(applicationContext, "checkout_summary_page", configParams)
                .sendRequest().a(io.a.a.b.a_2.a()).b(io.a.i.a_2.b()).a(object : io.a.f.a_2<ConfigModel>() {
                    override fun onComplete() {
                    }

                    override fun onError(e: Throwable) {
                    }

                    // object1 switches the billing section, object2 the shipping section
                    override fun onNext(configModel: ConfigModel) {
                        // Each flag is applied only when the config sends it, so an absent value
                        // keeps the current setting. Turning off either section also hides
                        // textTen, even when the other section stays on.
                        if (configModel.object1 != null) {
                            isBillingSaved = configModel.object1 as Boolean
                            if (isBillingSaved) {
                                binding!!.layoutEight.visibility = View.VISIBLE
                            } else {
                                binding!!.layoutEight.visibility = View.GONE
                                binding!!.textTen.visibility = View.GONE
                            }
                        }
                        if (configModel.object2 != null) {
                            isShippingSaved = configModel.object2 as Boolean
                            if (isShippingSaved) {
                                binding!!.layoutNine.visibility = View.VISIBLE
                            } else {
                                binding!!.layoutNine.visibility = View.GONE
                                binding!!.textTen.visibility = View.GONE
                            }
                        }
                    }
                })
    }

    /**
     * starts the checkout task on the server, unless the checkout behaviour is set up with the address only
     */
    private fun submitCheckout(emailId: String, phone: String) {
        try {
            // Only the key's presence is checked; its value is ignored. In this mode no checkout
            // task runs and the order details are filled in locally.
            if (checkoutBehaviours != null && checkoutBehaviours!!.containsKey("setCheckoutBehaviourWithAddress")) {
                isAddressOnly = true
                setButtonEnabled(true)
                binding!!.layoutFour.visibility = View.GONE
                populateOrderDetails()
            } else {
                // With no guest email, the login string is sent in place of an email.
                var guestCheckoutEmail = getString(R.string.login)
                if (!TextUtils.isEmpty(guestEmail)) {
                    guestCheckoutEmail = guestEmail
                }
                binding!!.layoutFifteen.visibility = View.VISIBLE
                binding!!.valueText.visibility = View.GONE
                binding!!.detailText.visibility = View.GONE
                binding!!.iconImageThree.visibility = View.GONE
                isAddressOnly = false
                CheckoutTask(-1, null, this, shippingAddress, guestCheckoutEmail, integrations, currentAttributes, emailId, phone, object : TaskCallback {
                    override fun onTaskCompleted(response: Any) {
                        setLoading(false)
                    }

                    // isAddressOnly is set to false twice here; the first assignment already
                    // covers the offline path.
                    override fun onTaskFailed(response: Any) {
                        isAddressOnly = false
                        binding!!.layoutFifteen.visibility = View.GONE
                        binding!!.layoutFour.visibility = View.GONE
                        // Offline failures show only the connectivity message. Otherwise the
                        // server text is shown when it is not empty, and the coupon section is
                        // hidden.
                        if (!connectivityChecker.isConnected) {
                            showMessage(getString(R.string.check_internet))
                        } else {
                            if (!TextUtils.isEmpty(response.toString())) {
                                showServerMessage(response.toString())
                            }
                            setCouponVisible(false)
                            isAddressOnly = false
                        }
                    }
                }).start()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * call to update views as per checkout configuration
     */
    private fun updateCheckoutViews(validate: Boolean) {
        if (validate) {
            applyCoupon()
        }
        binding!!.layoutFifteen.visibility = View.GONE

        // The saved-address section is hidden only when both billing and shipping are off in the
        // config.
        if (!isShippingSaved && !isBillingSaved) {
            binding!!.textEighteen.visibility = View.GONE
            binding!!.layoutSeventeen.visibility = View.GONE

        } else {
            binding!!.textEighteen.visibility = View.VISIBLE
            binding!!.layoutSeventeen.visibility = View.VISIBLE
        }

        // Only checkouts that need shipping fetch rates. The rest skip the shipping section and
        // enable the button at once as address-only.
        isNewCheckout = sdkUtility!!.getCheckoutNew().requiresShipping
        if (isNewCheckout) {
            binding!!.layoutFour.visibility = View.VISIBLE
            binding!!.progressBar.visibility = View.VISIBLE
            binding!!.valueText.visibility = View.GONE
            binding!!.detailText.visibility = View.GONE
            loadShippingRates()
        } else {
            binding!!.layoutFour.visibility = View.GONE
            isAddressOnly = true
            setButtonEnabled(true)
        }
        // Runs in both branches, after the shipping-rate request has been started.
        loadCheckout()
    }

    /**
     * this is used to select shipping rate amongst the available list
     * @param shippingList, the selection is made from this list
     * @return the shipping rate already set on the checkout, else the first default one, else the first of the list
     */
    private fun selectShippingRate(shippingList: List<Checkout.ShippingRate>): Checkout.ShippingRate {
        val checkoutNew = sdkUtility!!.getCheckoutNew()
        // An existing shipping line takes priority, so reloading rates keeps the rate already
        // chosen, matched by handle ignoring case.
        if (checkoutNew.shippingLine != null) {
            var `in` = 0
            while (shippingList.size > `in`) {
                val shippingRate = shippingList[`in`]
                if (shippingRate.handle.equals(checkoutNew.shippingLine!!.handle, ignoreCase = true)) {
                    return shippingList[`in`]
                }
                `in`++
            }
        }

        /** if no shipping rate is set on the checkout,
         * choose the shipping method whose title is given as default */
        val shippingMethods = baseLibHelper!!.getPreference(applicationContext, packageName, getString(R.string.tag_default_shipping), "")
        if (!TextUtils.isEmpty(shippingMethods)) {
            try {
                val sMSplit = shippingMethods.split(",")
                for (sm in sMSplit) {
                    for (i in shippingList.indices) {
                        val shipping = shippingList[i]
                        if (shipping.title.equals(sm, ignoreCase = true))
                            return shipping
                    }
                }

            } catch (e: Exception) {
            }

        }
        // Reached only when no rate matches the checkout's shipping line or any default title. The
        // caller only calls this with a non-empty list, so index 0 exists; an empty list would
        // throw here.
        return shippingList[0]
    }

    /**
     * this is used load Shipping rate
     */
    private fun loadShippingRates(isCheckout: Boolean = false) {
        // When offline, no request is sent. The error dialog's OK button checks again before
        // dismissing.
        if (connectivityChecker.isConnected) {
            val body = sdkUtility!!.orderDetailsFromCheckOut
            val shippingRate = ShippingRatesTask(-1, null, applicationContext, getString(R.string.list), body, object : TaskCallback {
                override fun onTaskCompleted(response: Any) {
                    var onetime = false
                    // The task's response is cast unchecked. A different response type fails only
                    // when an element is read.
                    val shippingRates = response as List<Checkout.ShippingRate>
                    if (shippingRates.size > 0) {
                        binding!!.layoutTen.visibility = View.VISIBLE
                        onetime = true
                        applyCartItems(selectShippingRate(shippingRates), isCheckout)
                    }
                    // An empty rate list is treated like a failed request: the address is shown as
                    // not shippable and address-only mode is cleared.
                    if (!onetime) {
                        isAddressOnly = false
                        binding!!.progressBar.visibility = View.GONE
                        binding!!.valueText.visibility = View.VISIBLE
                        binding!!.iconImageThree.visibility = View.GONE
                        binding!!.valueText.text = getString(R.string.msg_dont_offer_shipping_to_selected_address)
                    }
                }

                override fun onTaskFailed(response: Any) {
                    isAddressOnly = false
                    binding!!.layoutTen.visibility = View.VISIBLE
                    binding!!.progressBar.visibility = View.GONE
                    binding!!.valueText.visibility = View.VISIBLE
                    binding!!.iconImageThree.visibility = View.GONE
                    binding!!.valueText.text = getString(R.string.msg_dont_offer_shipping_to_selected_address)
                    if (!connectivityChecker.isConnected) {
                        showMessage(getString(R.string.check_internet))
                    }
                }
            })
            shippingRate.start()
        } else {
            isAddressOnly = false
            showErrorDialog(getString(R.string.check_internet))
        }
    }

    /**
     * this method is used to show card details dialog
     */
    fun showCardDetails(details: String) {
        val creditCardDialog = CardDetailsDialogFragment()
        val bundle = Bundle()
        if (!TextUtils.isEmpty(guestEmail)) {
            bundle.putString(getString(R.string.guest_email), guestEmail)
        }
        // The buy-now flag uses a resource key here, while showAddressDialog passes the literal
        // "is_from_buy_now".
        bundle.putBoolean(getString(R.string.tag_is_from_buy_now), isFromBuyNow)
        bundle.putBoolean("single_page_checkout", true)
        // Card data is passed only when not empty, so the dialog can tell a new card from an
        // existing one.
        if (!TextUtils.isEmpty(details)) {
            bundle.putString("card_data", details)
        }
        creditCardDialog.arguments = bundle
        creditCardDialog.a(supportFragmentManager, creditCardDialog.tag)
    }

    /**
     * this method is used to show credit card dialog
     */
    fun showCreditCardDialog() {
        val creditCardDialog = CreditCardDialogFragment()
        val bundle = Bundle()
        bundle.putString("source_screen", "checkout_credit_card_page")
        creditCardDialog.arguments = bundle
        creditCardDialog.a(supportFragmentManager, creditCardDialog.tag)
    }


    /**
     * this method is used to show error dialog
     */
    private fun showErrorDialog(errorMessage: String) {
        try {
            val errorDialog = AlertDialog.Builder(this)
            errorDialog.setTitle(getString(R.string.dialog_update_cart_alert))
            errorDialog.setCancelable(false)
            errorDialog.setMessage(errorMessage)
            // When still offline, a new dialog is stacked on top and the old one is not dismissed.
            // Because the dialog cannot be cancelled, the user stays here until connectivity
            // returns.
            errorDialog.setPositiveButton(getString(R.string.Ok)) { dialog, _ ->
                if (connectivityChecker.isConnected) {
                    updateAddressUi()
                    dialog.dismiss()
                } else {
                    showErrorDialog(getString(R.string.check_internet))
                }
            }
            errorDialog.create().show()
        } catch (e: Exception) {
            ErrorReportTask(applicationContext, e, ErrorTags.CATEGORY, ErrorTags.ACTION, this@SinglePageCheckoutActivity.javaClass.simpleName).execute()
        }

    }
}
