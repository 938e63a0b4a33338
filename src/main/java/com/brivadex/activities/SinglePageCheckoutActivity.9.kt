package com.brivadex.activities

import android.app.AlertDialog
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.Menu
import android.view.View
import com.brivadex.R
import com.brivadex.binding.CheckoutPageBaseBinding
import com.brivadex.logging.CartHost
import com.google.android.material.bottomsheet.a_2
import com.google.gson.Gson
import com.shopify.buy3.CreditCard
import ecommerce.plobalapps.shopify.api.model.CheckoutData
import ecommerce.plobalapps.shopify.api.model.CheckoutError
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import ecommerce.plobalapps.shopify.tasks.ApiTask
import java.util.ArrayList
import org.json.JSONObject
import plobalapps.android.baselib.utils.AppDataHandler
import plobalapps.android.baselib.callbacks.DataCallback
import plobalapps.android.baselib.callbacks.TaskCallback
import plobalapps.android.baselib.model.AddressModel
import plobalapps.android.baselib.model.IntegrationsModel
import plobalapps.android.baselib.model.OrderDetailsItemModel
import plobalapps.android.baselib.model.ShoppingCartItem

class SinglePageCheckoutActivity : BaseActivity(), CartHost, DataCallback {
    private var integrations: ArrayList<IntegrationsModel>? = null
    private var sdkUtility: SDKUtility? = null
    private var selectedAddressModel: AddressModel? = null
    private var billingAddress: AddressModel? = null
    private var creditCardDetails: JSONObject? = null
    private var hasCreditCardDetails: Boolean = false
    private var checkoutAsGuestSetting: String? = null
    private var isLoading2: Boolean = false
    private var paymentAmount: Float = 0f
    private var isFromBuyNow: Boolean = false
    private var appDataHandler: AppDataHandler? = null
    private var guestEmail: String = ""
    private var billingSameAsShipping: Boolean = true
    private var currentText: String? = null
    private var isPending: Boolean = false
    private var alertDialog: AlertDialog? = null
    private var isProcessing: Boolean = false

    private var bottomSheet: a_2? = null
    private var orderDetailsItems: ArrayList<OrderDetailsItemModel>? = null
    private var cardDetails: CreditCard? = null
    private var binding: CheckoutPageBaseBinding? = null

    private var addressSelectionShown: Boolean = false

    override fun onStart() {
        super.onStart()
        setToolbarTitle(Html.fromHtml(getString(R.string.title_checkout)))
        // When isLoading2 is set, the toolbar navigation icon is removed and the back arrow is
        // kept invisible each time the screen starts.
        if (isLoading2) {
            try {
                toolbar.navigationIcon = null
                backArrow.setImageResource(R.drawable.back_arrow)
                backArrow.visibility = View.INVISIBLE
            } catch (e: Exception) {
                e.localizedMessage
            }
        }
    }

    override fun onFeatureInput(feature_id: String, message: String) {
        if (feature_id.equals("credit_card_details") && !TextUtils.isEmpty(message)) {
            creditCardDetails = JSONObject(message)
            hasCreditCardDetails = true
            // The card row and its listeners are set up only when the card details include a
            // number.
            if (creditCardDetails!!.has("number")) {
                val fullNumber = creditCardDetails!!.getString("number")
                binding!!.textEleven.text = analyticsTracker.maskCardNumber(fullNumber)
                binding!!.iconSixteen.visibility = View.VISIBLE
                binding!!.iconFifteen.visibility = View.GONE
                binding!!.iconSixteen.setOnClickListener { showCardDetails(message) }
                binding!!.layoutSix.visibility = View.VISIBLE
                binding!!.layoutSix.setOnClickListener {
                    // While billing matches shipping, a tap opens the billing picker; otherwise
                    // the tap only turns matching back on and shows the panel as hidden.
                    if (billingSameAsShipping) showAddressDialog("billing_address", false)
                    else {
                        billingSameAsShipping = true
                        binding!!.iconImageFour.setImageResource(R.drawable.selected)
                        binding!!.linearLayoutOne.visibility = View.GONE
                        billingAddress = selectedAddressModel
                        // After billing takes the previous shipping address, shipping resets to
                        // the customer's default address.
                        selectedAddressModel = SDKUtility.getCustomer().defaultAddress
                    }
                }
                binding!!.itemImage.setOnClickListener { showAddressDialog("billing_address", false) }
            }
            // Billing defaults to the shipping address only if no billing address was chosen
            // before the card details arrived.
            if (billingAddress == null) billingAddress = selectedAddressModel
        }
    }

    // Receives the selected shipping rate and the chosen shipping or billing address.
    override fun onDataReceived(type: String, data: Any) {
        try {
            if (type.equals("selected_shipping_rate")) {
                val sr = data as CheckoutData.ShippingRate
                binding!!.spinnerProgress.visibility
                applyCartItems(sr)
            } else if (type.equals("shipping_address")) {
                val addr = data as AddressModel
                // An address without an id clears both shipping and billing selections, so the UI
                // falls back to its no-address state.
                if (addr.id != null) {
                    selectedAddressModel = addr
                    billingAddress = addr
                    if (selectedAddressModel!!.email != null) {
                        guestEmail = selectedAddressModel!!.email
                        // A non-empty email on the chosen shipping address logs that guest in
                        // straight away.
                        if (!TextUtils.isEmpty(guestEmail)) loginGuestUser(guestEmail)
                    }
                } else {
                    selectedAddressModel = null
                    billingAddress = null
                }
                updateAddressUi()
            } else if (type.equals("billing_address")) {
                billingAddress = data as AddressModel?
                if (billingAddress != null) {
                    // Each billing selection flips the "same as shipping" flag and its icon.
                    if (!billingSameAsShipping) {
                        billingSameAsShipping = true
                        binding!!.iconImageFour.setImageResource(R.drawable.selected)
                    } else {
                        billingSameAsShipping = false
                        binding!!.iconImageFour.setImageResource(R.drawable.select_box)
                    }
                    // The billing panel is shown only when the chosen billing address differs from
                    // the shipping one; a match forces "same as shipping" back on, whatever the
                    // toggle above decided.
                    if (!billingAddress!!.id.equals(selectedAddressModel!!.id)) {
                        binding!!.linearLayoutOne.visibility = View.VISIBLE
                        binding!!.iconImageFour.setImageResource(R.drawable.select_box)
                        showBillingAddress(billingAddress!!)
                    } else {
                        billingSameAsShipping = true
                        binding!!.linearLayoutOne.visibility = View.GONE
                        binding!!.iconImageFour.setImageResource(R.drawable.selected)
                    }
                } else {
                    billingAddress = null
                }
            }
        } catch (e: Exception) {
            e.localizedMessage
        }
    }

    override fun onResume() {
        super.onResume()
        sdkUtility = SDKUtility.getInstance(applicationContext)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // The items are hidden only when both exist; the menu is then invalidated so the change
        // takes effect.
        if (menu != null && menu.findItem(R.id.action_product_grid_list_view) != null && menu.findItem(R.id.action_search) != null) {
            menu.findItem(R.id.action_product_grid_list_view).isVisible = false
            menu.findItem(R.id.action_search).isVisible = false
            invalidateOptionsMenu()
        }
        return true
    }

    fun updateCheckoutSummary() {
        try {
            val sdkUtility = SDKUtility.getInstance(applicationContext)
            var count: Int
            if (sdkUtility.checkoutNew != null) {
                val checkout = sdkUtility.checkoutNew
                // Buy-now always counts as one item, whatever the cart holds.
                count = if (isFromBuyNow) 1 else cartItems.size
                // When a checkout exists, the amount shown comes from its paymentDue and not from
                // the local cart sum.
                paymentAmount = checkout.paymentDue.toFloat()
            } else {
                if (isFromBuyNow) {
                    count = 1
                    appDataHandler!!.singleItem
                } else {
                    count = cartItems.size
                }
            }
            // The plural string is used only for counts above one, so a count of 0 uses the
            // singular wording.
            val itemText = if (count > 1) String.format(getString(R.string.msg_items_count_normal), count.toString())
                           else String.format(getString(R.string.msg_item_count_normal), count.toString())
            binding!!.textSixteen.text = itemText
            binding!!.textSeventeen.text = analyticsTracker.formatPrice(paymentAmount.toString())
        } catch (ignore: Exception) { }
    }

    fun updateCartSummary() {
        try {
            var mShoppingCartItems: ArrayList<ShoppingCartItem> = ArrayList()
            if (isFromBuyNow) mShoppingCartItems.add(appDataHandler!!.singleItem)
            else mShoppingCartItems = appDataHandler!!.shoppingCartData

            val utility = Utility.getInstance(applicationContext)
            val count = mShoppingCartItems.size
            var discount = 0f
            var discountedAmount = 0f
            var subTotal = 0f
            // paymentAmount is rebuilt from zero on every call, so repeated calls do not stack
            // totals.
            paymentAmount = 0f
            if (count > 0) {
                for (i in 0 until count) {
                    val model = mShoppingCartItems[i]
                    if (model.product.product_type == null) {
                        val variant = utility.getVariantByVariantId(mShoppingCartItems[i].variant_id, mShoppingCartItems[i].product.variantList)
                        val price = variant.price
                        // subTotal is reassigned on each pass rather than added to, so only the
                        // current item's quantity times price feeds the running total below.
                        subTotal = mShoppingCartItems[i].quantity * price
                        val origPrice = variant.original_price
                        // With a variant priced 8 and originally 10, and quantity 3, discount
                        // becomes 30; with no higher original price it becomes 8 times 3, which is
                        // 24.
                        discount = if (origPrice > 0 && origPrice > price) origPrice * model.quantity
                                   else price * model.quantity
                        val mapProps = model.customAttributes
                        if (mapProps != null) {
                            try {
                                if (mapProps.containsKey("line_item_discounted_amount")) {
                                    val s = mapProps["line_item_discounted_amount"]
                                    if (!TextUtils.isEmpty(s)) {
                                        // discountedAmount keeps its value into later items until
                                        // another item sets it, so an item with no discount
                                        // attribute can still take the discounted branch below.
                                        discountedAmount = s!!.toFloat()
                                        discountedAmount *= model.quantity
                                    }
                                }
                            } catch (ignore: Exception) { }
                        }
                    } else if (model.product.hiddenProductPrice != null && model.quantity > 0) {
                        val price = model.product.hiddenProductPrice
                        // For products with a type, only discount grows here and subTotal keeps
                        // the value from the previous typed-less item, or 0 if there was none.
                        if (!TextUtils.isEmpty(price) && model.quantity > 0) discount += price.toFloat() * model.quantity
                    }
                    // With discount 30 and a discounted amount of 6 per unit times 3 units, which
                    // is 18, this adds 12; otherwise it adds the item's subTotal.
                    paymentAmount += if (discountedAmount > 0) discount - discountedAmount else subTotal
                }
            }
            val countString = if (count > 1)
                String.format(getString(R.string.msg_items_count_normal), count.toString())
            else String.format(getString(R.string.msg_item_count_normal), count.toString())
            binding!!.textSixteen.text = countString
        } catch (ignore: Exception) { }
    }

    fun updateCheckoutTotals() {
        try {
            val sdkUtility = SDKUtility.getInstance(applicationContext)
            var count: Int
            if (sdkUtility.checkoutNew != null) {
                val checkout = sdkUtility.checkoutNew
                count = if (isFromBuyNow) 1 else cartItems.size
                paymentAmount = checkout.paymentDue.toFloat()
            } else {
                if (isFromBuyNow) {
                    count = 1
                    appDataHandler!!.singleItem
                } else {
                    count = cartItems.size
                }
            }
            val itemText = if (count > 1) String.format(getString(R.string.msg_items_count_normal), count.toString())
                           else String.format(getString(R.string.msg_item_count_normal), count.toString())
            binding!!.textSixteen.text = itemText
            binding!!.textSeventeen.text = analyticsTracker.formatPrice(paymentAmount.toString())
        } catch (ignore: Exception) { }
    }

    fun updateSignInPrompt() {
        try {
            if (Utility.getInstance(applicationContext).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                binding!!.summaryText.visibility = View.GONE
                binding!!.textTwentyThree.text = getString(R.string.signed_in_as) + " " + SDKUtility.getCustomer().email
                binding!!.textTwentyThree.visibility = View.VISIBLE
            } else {
                // With guest checkout set to optional, the summary is shown and the link reads as
                // an alternative; with it disabled, only the guest title is set.
                if (!TextUtils.isEmpty(checkoutAsGuestSetting) && checkoutAsGuestSetting.equals(getString(R.string.optional))) {
                    binding!!.summaryText.visibility = View.VISIBLE
                    binding!!.textTwentyThree.text = getString(R.string.or) + " " + getString(R.string.title_checkout_as_guest)
                } else if (!TextUtils.isEmpty(checkoutAsGuestSetting) && checkoutAsGuestSetting.equals(getString(R.string.disabled))) {
                    binding!!.textTwentyThree.text = getString(R.string.title_checkout_as_guest)
                }
                binding!!.textTwentyThree.setOnClickListener { onViewClick(it) }
            }
        } catch (ignore: Exception) { }
    }

    // ---- payment ----

    fun buildAddressRequest(address: AddressModel?): CheckoutData.AddressRequest? =
        if (address != null) CheckoutData.AddressRequest(
            address.id, address.address1, address.address2, address.mobile, address.company,
            address.first_name, address.last_name, address.pincode, address.country,
            address.city, address.state) else null

    fun submitCreditCard() {
        var cardJsonString: String? = null
        try {
            var card_number: String? = null
            var firstName: String? = null
            var lastName: String? = null
            var expireMonth: String? = null
            var expireYear: String? = null
            var card_cvv: String? = null
            if (creditCardDetails!!.has("number")) card_number = creditCardDetails!!.getString("number")
            if (creditCardDetails!!.has("firstName")) firstName = creditCardDetails!!.getString("firstName")
            if (creditCardDetails!!.has("lastName")) lastName = creditCardDetails!!.getString("lastName")
            if (creditCardDetails!!.has("expireMonth") && creditCardDetails!!.has("expireYear")) {
                expireMonth = creditCardDetails!!.getString("expireMonth")
                expireYear = creditCardDetails!!.getString("expireYear")
            }
            if (creditCardDetails!!.has("verificationCode")) card_cvv = creditCardDetails!!.getString("verificationCode")
            // Any missing card field makes a non-null assertion throw here; the catch swallows it,
            // cardJsonString stays null, and the request below is still sent with that null value.
            cardDetails = CreditCard(card_number!!, firstName!!, lastName!!, expireMonth!!, expireYear!!, card_cvv!!)
            val gson = Gson()
            cardJsonString = gson.toJson(cardDetails)
        } catch (ignore: Exception) { }

        val bundle = Bundle()
        bundle.putString("TAG", getString(R.string.add))
        bundle.putString(getString(R.string.tag_model_json), cardJsonString)
        // isProcessing is cleared only in onTaskCompleted; the failure path leaves it set and
        // leaves the spinner showing.
        isProcessing = true
        binding!!.actionButton.visibility = View.INVISIBLE
        binding!!.spinnerProgress.visibility = View.VISIBLE
        // The shipping address is the default payment address; a separate billing address replaces
        // it only when the user has turned off "same as shipping".
        var payment = SDKUtility.getInstance(applicationContext).checkoutNew.shippingAddress
        if (!billingSameAsShipping && billingAddress != null) payment = buildAddressRequest(billingAddress)

        ApiTask(-1, null, applicationContext, bundle, payment, object : TaskCallback {
            override fun onTaskCompleted(response: Any) {
                try {
                    isProcessing = false
                    binding!!.actionButton.visibility = View.VISIBLE
                    binding!!.spinnerProgress.visibility = View.INVISIBLE
                    // The checkout is reset only after the button and spinner are restored, so the
                    // UI is usable again even if the reset throws.
                    resetCheckout()
                } catch (ignore: Exception) { isProcessing = false }
            }
            override fun onTaskFailed(response: Any) {
                if (response is CheckoutError) processResponse(response)
                else onResponse2(response)
            }
        }).execute()
    }

    companion object
}
