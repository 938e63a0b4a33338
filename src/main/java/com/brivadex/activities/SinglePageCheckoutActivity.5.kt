package com.brivadex.activities

import android.app.AlertDialog
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.brivadex.R
import com.brivadex.binding.CheckoutPageBaseBinding
import com.brivadex.cart.CheckoutSession
import com.brivadex.logging.AnalyticsLogger
import com.brivadex.logging.CartHost
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import ecommerce.plobalapps.shopify.api.model.Discount
import ecommerce.plobalapps.shopify.api.model.checkout.AppliedGiftCard
import ecommerce.plobalapps.shopify.common.SDKUtility
import org.json.JSONObject
import plobalapps.android.baselib.callbacks.DataCallback
import plobalapps.android.baselib.customView.FlowLayout
import plobalapps.android.baselib.model.GiftCard
import plobalapps.android.baselib.model.OrderDetailsItemModel
import plobalapps.android.baselib.model.PaymentOptionsModel
import plobalapps.android.baselib.utils.AppLog
import plobalapps.android.baselib.utils.BaseUtility

class SinglePageCheckoutActivity : BaseActivity(), CartHost, DataCallback {

    private var extraParams: HashMap<String, String>? = null
    private var sdkUtility: SDKUtility? = null
    private var baseUtility: BaseUtility? = null
    private var paymentOption: PaymentOptionsModel? = null
    private var creditCardDetails: JSONObject? = null
    private var couponCode: String? = null
    private var bottomSheetDialog: BottomSheetDialog? = null
    private var alertDialog: AlertDialog? = null
    private var orderDetailsItems: ArrayList<OrderDetailsItemModel>? = null
    private var cardDetails: com.shopify.buy3.d_2? = null
    private var binding: CheckoutPageBaseBinding? = null
    private var isInitialized = false
    private var isRefreshing = false
    private var isPaused = false
    private var selectedOption = ""

    companion object

    private var checkoutId: String? = null

    private var isLoading = false

    private var isFromBuyNow = false

    // Renders the order details rows, the applied gift cards and the discount summary
    private fun displayOrderDetails() {
        updateCheckoutSummary()
        AnalyticsLogger.log("SinglePageCheckoutActivitydisplayOrderDetails")
        val orderDetailsBundle = sdkUtility!!.getOrderDetailsFromCheckOut()
        val orderDetailsItemList = orderDetailsBundle.getParcelableArrayList<OrderDetailsItemModel>(resources.getString(R.string.cart_order_details))!!
        val discountAllocations = sdkUtility!!.checkoutNew.discountAllocations

        // When the order has no rows, nothing below runs and the previously rendered rows and
        // total stay on screen.
        if (orderDetailsItemList.size != 0) {
            // paymentDue is read on checkoutNew, which was already dereferenced above, so the null
            // check here does not guard that earlier access.
            if (sdkUtility!!.checkoutNew != null && sdkUtility!!.checkoutNew.paymentDue.toDouble() > 0) {
                binding!!.layoutSeven.visibility = View.GONE

                // Display selected credit card details in Payment Method
                if (creditCardDetails != null && creditCardDetails!!.has("number")) {
                    val paymentNumber = creditCardDetails!!.getString("number")
                    // Only a masked form of the card number is put into the view.
                    binding!!.textEleven.text = AnalyticsTracker.maskNumber(paymentNumber)
                } else {
                    binding!!.iconSixteen.visibility = View.GONE
                    binding!!.iconFifteen.visibility = View.VISIBLE
                    binding!!.textEleven.text = getString(R.string.add_payment_info)
                }
            } else {
                if (paymentOption != null) {
                    // Nothing is due, so a credit card payment is not required
                    if (paymentOption!!.id.equals(getString(R.string.credit_card), ignoreCase = true)) {
                        binding!!.layoutSix.visibility = View.GONE
                        binding!!.linearLayoutOne.visibility = View.GONE
                        binding!!.iconSixteen.visibility = View.GONE
                        binding!!.iconFifteen.visibility = View.GONE
                        binding!!.textEleven.text = getString(R.string.order_free_payment_not_required)
                    } else {
                        binding!!.layoutSeven.visibility = View.VISIBLE
                    }
                }
            }
            // Both containers are cleared before rebuilding, so refreshing the checkout does not
            // duplicate rows or gift card chips.
            binding!!.linearLayoutFour.removeAllViews()
            binding!!.flowLayoutPrice.removeAllViews()
            var isGiftCardExist = false
            var total = 0f
            val gson = Gson()
            // Kept across rows: a discount found in one row still applies to the rows after it
            var discount: Discount? = null
            for (i in 0 until orderDetailsItemList.size) {
                AppLog.log("OrderItemDetail", orderDetailsItemList[i].name)
                val orderDetail = orderDetailsItemList[i]
                val row = layoutInflater.inflate(R.layout.order_details_item, null)
                val orderDetailsName = row.findViewById<View>(R.id.order_details_item_name_textview) as TextView
                val orderDetailsValue = row.findViewById<View>(R.id.order_details_item_value_textview) as TextView
                val orderDetailListPrice = orderDetail.amount
                var orderNameString: String? = null
                var giftCard: AppliedGiftCard? = null
                var rowName: String
                if (orderDetail.id != null) {
                    if (orderDetail.id == getString(R.string.tag_gift_card)) {
                        giftCard = gson.fromJson(orderDetail.name, AppliedGiftCard::class.java)
                        val amountUsed = giftCard!!.amountUsed.toString()
                        val balance = giftCard!!.balance.toString()
                        val id = giftCard!!.id
                        val lastCharacters = giftCard!!.lastCharacters
                        val code = GiftCard(amountUsed, balance, id, lastCharacters)
                        // Each gift card row is appended to the session's applied gift card list.
                        // Nothing here clears that list first, so calling this method again can
                        // add the same card again.
                        CheckoutSession.getAppliedGiftCards().add(code)
                        rowName = getString(R.string.msg_offer_title_gift)+" : ****" + giftCard!!.lastCharacters
                        orderNameString = rowName
                    } else if (orderDetail.id.equals(getString(R.string.tag_discount_coupon), ignoreCase = true)) {
                        discount = gson.fromJson(orderDetail.name, Discount::class.java)
                        rowName = getString(R.string.discount)
                        orderNameString = rowName
                    } else if (orderDetail.id.equals(getString(R.string.tag_shipping_rate), ignoreCase = true)) {
                        orderNameString = orderDetail.name
                    }
                    // A discount parsed from an earlier row takes priority, and the SDK's local
                    // discount is used only when none has been found. Line item allocations are
                    // collected only when a discount is already set or there is no local discount.
                    if (discount == null && sdkUtility!!.localDiscount != null) {
                        discount = sdkUtility!!.localDiscount
                    } else if ((sdkUtility!!.checkoutNew.lineItems.size) > 0) {
                        // Collect the discount allocations of every line item
                        for (index in 0 until sdkUtility!!.checkoutNew.lineItems.size) {
                            // This runs once for every row that has an id, so the same allocations
                            // can be appended to the invoice list several times.
                            CheckoutSession.getInvoiceList().addAll(sdkUtility!!.checkoutNew.lineItems.get(index).discountAllocations!!)
                        }
                    }
                } else {
                    // Rows without an id show their raw name. orderNameString is always null at
                    // this point, so the name is always used.
                    rowName = ""
                    if (TextUtils.isEmpty(orderNameString)) {
                        rowName = orderDetail.name
                    }
                    orderNameString = rowName
                }
                orderDetailsName.text = orderNameString
                var isDiscountFound = false
                // A shipping row with an amount of exactly zero shows the free label in green
                // instead of a price.
                if (orderDetail.id != null && orderDetail.id.equals(getString(R.string.tag_shipping_rate), ignoreCase = true) && orderDetailListPrice == 0f) {
                    orderDetailsValue.text = getString(R.string.label_free)
                    orderDetailsValue.setTextColor(resources.getColor(R.color.green))
                } else {
                    var price = AnalyticsTracker.formatPrice(java.lang.Float.toString(orderDetail.amount))
                    // Rows with isAdd false are deductions. They get a minus sign and are
                    // subtracted from the running total below.
                    if(orderDetail.isAdd==false) {
                        price = "-"+" "+price
                        orderDetailsValue.setTextColor(ContextCompat.getColor(this@SinglePageCheckoutActivity.applicationContext, R.color.green))
                    }
                    orderDetailsValue.text = price
                }
                if (discountAllocations != null && discountAllocations.size > 0 && orderDetail.id != null && orderDetail.id == getString(R.string.tag_shipping_rate)) {
                    // For a shipping row, only the first checkout-level discount allocation is
                    // subtracted. For example, shipping 10.0 with a 10.0 allocation gives 0.0,
                    // which is shown as free.
                    var m_value = orderDetail.amount - discountAllocations.get(0).amount.toFloat()
                    orderDetailsValue.text = AnalyticsTracker.formatPrice(java.lang.Float.toString(m_value))
                    if (m_value <= 0) {
                        orderDetailsValue.setTextColor(ContextCompat.getColor(this@SinglePageCheckoutActivity.applicationContext, R.color.green))
                        orderDetailsValue.text = getString(R.string.label_free)
                    }
                    // This marks the row as already counted, so the plain amount below is not
                    // added to the total a second time.
                    isDiscountFound = true
                    if (orderDetail.isAdd)
                        total = total + m_value
                    else
                        total = total - m_value
                }
                if (!isDiscountFound) {
                    if (orderDetail.isAdd)
                        total = total + orderDetail.amount
                    else
                        total = total - orderDetail.amount
                }

                // Update gift card information
                if (giftCard != null) {
                    binding!!.flowLayoutPrice.visibility = View.VISIBLE
                    val layout = layoutInflater.inflate(R.layout.payment_options_gift_card_item_flow_layout, null)
                    val giftName = layout.findViewById<View>(R.id.payment_options_gift_name) as TextView
                    val giftRemoveIv = layout.findViewById<View>(R.id.payment_options_gift_remove_iv) as ImageView // Gift card remove button
                    giftRemoveIv.setColorFilter(ContextCompat.getColor(this@SinglePageCheckoutActivity.applicationContext, R.color.green))
                    giftName.text = "****" + giftCard!!.lastCharacters

                    (layout.findViewById<View>(R.id.payment_options_gift_remove) as RelativeLayout).setOnClickListener {
                        // Removing a gift card needs a network call, so without a connection only
                        // a toast is shown.
                        if (internetHelper.isConnected()) {
                            // The row's raw JSON name is passed on, so the remove popup can
                            // identify which card to remove.
                            showRemoveGiftCardWarningPopup(orderDetail.name)
                        } else {
                            showToast(getString(R.string.check_internet))
                        }
                    }

                    val layoutParams = FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    layoutParams.rightMargin = resources.getDimension(R.dimen.top_margin_10).toInt()
                    layout.layoutParams = layoutParams
                    binding!!.flowLayoutPrice.addView(layout)
                    isGiftCardExist = true
                }

                // discount
                if (discount != null && discount.amount.length > 0 && discount.amount.toDouble() > 0) {
                    binding!!.textTwentyFour.visibility = View.GONE
                    binding!!.layoutSixteen.visibility = View.VISIBLE
                    binding!!.iconTwelve.visibility = View.VISIBLE
                    couponCode = discount.code
                    val lastDiscountCode = mainSharedPreferences.getString(getString(R.string.tag_mobile_discount), "")!!
                    // A stored mobile discount code is removed from the displayed coupon text, so
                    // only the remaining part of the code is shown.
                    if (!TextUtils.isEmpty(lastDiscountCode) && couponCode!!.contains(lastDiscountCode)) {
                        couponCode = couponCode!!.replace(lastDiscountCode, "")
                    }
                    val discoundDetails = Html
                            .fromHtml("<font color=\"#0099cc\">" + couponCode + "</font> " + getString(R.string.msg_discount_applied) + "</font>")
                    binding!!.textFifteen.text = discoundDetails
                    val formattedPrice = AnalyticsTracker.formatPrice(discount.amount)
                    val confirmationMessage = getString(R.string.msg_coupon_code_applied_message)
                    // Some translations of the message may have no format placeholder, so the
                    // price is appended to the text instead of being substituted.
                    if (confirmationMessage.contains("%")) {
                        binding!!.textThirteen.text = String.format(getString(R.string.msg_coupon_code_applied_message, formattedPrice))
                    } else {
                        binding!!.textThirteen.text = getString(R.string.msg_coupon_code_applied_message) + " " + formattedPrice
                    }
                    // The icon's tag carries the full discount code, not the trimmed display text,
                    // so later actions get the real code.
                    binding!!.iconTwelve.tag = discount.code
                } else {
                    couponCode = ""
                    binding!!.textTwentyFour.visibility = View.VISIBLE
                    binding!!.layoutSixteen.visibility = View.GONE
                    binding!!.iconTwelve.visibility = View.GONE
                }
                binding!!.linearLayoutFour.addView(row)
            }
                    // After the loop, the "add gift card" button is placed only when at least one
                    // gift card row was shown, so it sits after the applied cards in the same flow
                    // layout.
                    if (!isGiftCardExist) {
                        binding!!.flowLayoutPrice.visibility = View.GONE
                    } else {
                        val addGiftCardBtn = layoutInflater.inflate(R.layout.payment_options_gift_card_add_sing, null)
                        addGiftCardBtn.setOnClickListener {
                            showGiftCouponDialog()
                        }
                        val layoutParams = FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, resources.getDimension(R.dimen.top_margin_26).toInt())
                        layoutParams.rightMargin = 1
                        addGiftCardBtn.layoutParams = layoutParams
                        binding!!.flowLayoutPrice.addView(addGiftCardBtn)
                    }
                    // A total from the order details bundle takes priority; the running total
                    // built in the loop is shown only when the bundle has none.
                    if (orderDetailsBundle.containsKey(getString(R.string.total_price))) {
                        binding!!.textTwentyTwo.text = AnalyticsTracker.formatPrice(orderDetailsBundle.getString(getString(R.string.total_price)))
                    } else {
                        binding!!.textTwentyTwo.text = AnalyticsTracker.formatPrice(total.toString())
                    }
        }
    }
}
