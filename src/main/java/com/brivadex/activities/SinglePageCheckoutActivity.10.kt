package com.brivadex.activities

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.brivadex.R
import com.brivadex.binding.CheckoutPageBaseBinding
import com.brivadex.logging.AnalyticsLogger
import com.brivadex.logging.CartHost
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import ecommerce.plobalapps.shopify.data.model.ShopifyCheckout
import ecommerce.plobalapps.shopify.tasks.PaymentTask
import org.json.JSONArray
import plobalapps.android.baselib.utils.AppConfig
import plobalapps.android.baselib.utils.AppDataHandler
import plobalapps.android.baselib.helper.ExceptionLog
import plobalapps.android.baselib.callbacks.DataCallback
import plobalapps.android.baselib.callbacks.TaskCallback
import plobalapps.android.baselib.model.AddressModel
import plobalapps.android.baselib.model.OrderDetailsItemModel
import plobalapps.android.baselib.model.PaymentOptionsModel
import plobalapps.android.baselib.model.ShoppingCartItem
import plobalapps.android.baselib.model.Variant
import java.util.ArrayList
import java.util.LinkedHashMap

class SinglePageCheckoutActivity : BaseActivity(), CartHost, DataCallback {

    companion object

    private var checkoutId: String? = null
    private var sdkUtility: SDKUtility? = null

    private var callback: CartHost? = null

    private var selectedShippingAddress: AddressModel? = null
    private var billingAddress: AddressModel? = null //chosen billing address
    private var paymentOption: PaymentOptionsModel? = null
    private var isActivityResumed = false
    private var isShippingRequired = false
    private var isProcessing = false
    private var isLoading = false
    private var isLoading2 = false

    private var binding: CheckoutPageBaseBinding? = null
    private var paymentAmount: Float = 0.toFloat()
    private var cartManager: AppDataHandler? = null
    private var isFromBuyNow: Boolean = false

    private var cardDetails: com.shopify.buy3.d_2? = null
    private var guestEmail: String? = ""

    private fun openOnePageCheckout() {
        val intent = Intent(this, OnePageCheckoutActivity::class.java)
        intent.putExtra("payment_amount", paymentAmount)
        val args = Bundle()
        // The buy-now flag is set globally as well as in the extras, so the next screen can read
        // it either way.
        AppConfig.isBuyNow = isFromBuyNow
        analyticsTracker.trackPaymentInfo(sdkUtility!!.getCheckoutNew().token, paymentOption)

        // Guest extras are added only for a non-empty email. An empty string means a signed-in
        // user.
        if (guestEmail != null && guestEmail != "") {
            args.putBoolean(getString(R.string.is_guest_login), true)
            args.putString(getString(R.string.guest_email), guestEmail)
        }
        args.putParcelable(getString(R.string.tag_payment_model), paymentOption)
        args.putBoolean(getString(R.string.tag_is_from_buy_now), isFromBuyNow)
        intent.putExtra(getString(R.string.tag_is_from_buy_now), isFromBuyNow)
        intent.putExtra(getString(R.string.type), "checkout_type_webview")
        intent.putExtra("EXTRA", args)
        // The card ending is passed only when the stored card details give a non-empty value.
        if (cardDetails != null) {
            if (cardDetails!!.a().isNotEmpty()) {
                intent.putExtra(getString(R.string.card_end), cardDetails!!.a())
            }
        }
        // With no separate billing address chosen, the shipping address is sent as billing.
        if (billingAddress != null) {
            intent.putExtra(getString(R.string.billing_address), billingAddress)
        } else {
            intent.putExtra(getString(R.string.billing_address), selectedShippingAddress)
        }
        intent.putExtra("FromNativeCheckout", true)
        startActivity(intent)
        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
    }

    fun showDialogWithMessage(message: String) {
        // Showing the dialog can throw, for example once the activity is finishing. Such errors
        // are swallowed, so a missing alert never crashes checkout.
        try {
            AnalyticsLogger.log("SinglePageCheckoutActivity" + "showDialogWithMessage")
            val alert = AlertDialog.Builder(this)
            alert.setTitle(getString(R.string.dialog_update_cart_alert))
            alert.setCancelable(false)
            alert.setMessage(message)
            alert.setPositiveButton(getString(R.string.Ok)) { dialog, which -> dialog.dismiss() }
            alert.create().show()
        } catch (e: Exception) {

        }
    }

    fun getOrderDetailsItems(
        isFromBuyNow: Boolean,
        context: Context
    ): ArrayList<OrderDetailsItemModel>? {
        val orderDetailsItems = ArrayList<OrderDetailsItemModel>()
        val subTotal = OrderDetailsItemModel()
        val tax = OrderDetailsItemModel()
        val discount = OrderDetailsItemModel()
        try {
            var cartItems: ArrayList<ShoppingCartItem>? = ArrayList()
            if (isFromBuyNow) {
                // Buy-now checks out only the single buy-now item, not the cart.
                cartItems.add(cartManager!!.getBuyNowItem())
            } else {
                cartItems=cartManager!!.getCartItems()
            }
            subTotal.setName(context.getString(R.string.sub_total_text))
            discount.setName(context.getString(R.string.discount))
            tax.setName(context.getString(R.string.tax_title))
            discount.setIsAdd(false)
            subTotal.setIsAdd(true)
            tax.setIsAdd(true)
            if (cartItems != null && cartItems.size > 0) {
                val shopifyCheckout = SDKUtility.getInstance(context).getCart()
                // Discounts already allocated to the cart's line items count toward the discount row
                var allocatedDiscount = 0f
                if (shopifyCheckout != null) {
                    if (shopifyCheckout.lineItems.size > 0) {
                        for (item in shopifyCheckout.lineItems) {
                            if (item.discountAllocations != null) {
                                for (allocation in item.discountAllocations) {
                                    allocatedDiscount = allocatedDiscount + (allocation.amount.toFloat())
                                }
                            }
                        }
                    }
                }
                var totalOriginal = 0f
                var totalSelling = 0f
                // The discount row starts from the cart's allocated discounts, and per-item
                // discounts are added on top of that.
                var discountTotal = allocatedDiscount
                var linkedPrice = 0f
                val utility = Utility.getInstance(applicationContext)
                for (item in cartItems) {
                    // A failing item is logged and skipped; the totals gathered so far are kept
                    try {
                        val productModel = item.getProduct()
                        // Items without a product type are priced from their variant. Items with a
                        // type add only their hidden product price to the package row.
                        if (productModel.getProduct_type() == null) {
                            val variantModel: Variant = utility.getVariantByVariantId(
                                item.getVariant_id(),
                                item.getProduct().getVariantList()
                            )
                            val sellingPrice = variantModel.getPrice() * item.getQuantity()
                            totalSelling += sellingPrice
                            var originPrice = sellingPrice
                            // Original price counts only when it is positive and above the selling
                            // price, so the subtotal never drops below what is charged. Example:
                            // price 8, original 10, quantity 3 gives selling 24 and original 30.
                            if (variantModel.getOriginal_price() > 0 && variantModel.getOriginal_price() > variantModel.getPrice()) {
                                originPrice =
                                    variantModel.getOriginal_price() * item.getQuantity()
                            }
                            totalOriginal += originPrice

                            var totalDiscount = 0f
                            if (item.getCustomAttributes() != null) {
                                var customAttribute: MutableMap<String, String>? =
                                    item.getCustomAttributes()
                                // Only the single attribute key equal to excludeProperties,
                                // ignoring case, is dropped before the linked-product and discount
                                // keys are read.
                                val excludeProperties = productModel.getExcludeProperties()
                                if (excludeProperties != null && !TextUtils.isEmpty(
                                        excludeProperties
                                    )
                                ) {
                                    val newAttributes = LinkedHashMap<String, String>()
                                    for ((key, value) in customAttribute!!) {
                                        if (!key.equals(excludeProperties, true)) {
                                            newAttributes[key] = value
                                        }
                                    }
                                    customAttribute = newAttributes
                                }
                                // Malformed linked products or discount amounts are ignored
                                try {
                                    if (customAttribute!!.containsKey("pa_linked_products")) {
                                        val lProductId = customAttribute["pa_linked_products"] as String
                                        val linkedItems = JSONArray(lProductId)
                                        // Each linked entry adds price times qty. A missing qty
                                        // throws, which ends the whole attribute block for this
                                        // item, so later linked entries and the discounted amount
                                        // are skipped.
                                        for (i in 0 until linkedItems.length()) {
                                            val linkItem = linkedItems.getJSONObject(i)
                                            if (!TextUtils.isEmpty(linkItem.getString("product_id")) && !linkItem.isNull(
                                                    "price"
                                                )
                                            ) {
                                                val price = linkItem.getString("price")
                                                val quantity = linkItem.getString("qty")
                                                if (!TextUtils.isEmpty(price)) {
                                                    linkedPrice =
                                                        linkedPrice + (java.lang.Float.parseFloat(
                                                            price
                                                        ) * java.lang.Float.parseFloat(quantity))
                                                }
                                            }
                                        }
                                    }
                                    if (customAttribute.containsKey("line_item_discounted_amount")) {
                                        val discountTotalAmount =
                                            customAttribute["line_item_discounted_amount"] as String
                                        if (!TextUtils.isEmpty(discountTotalAmount)) {
                                            // The stored amount is per unit, so it is scaled by
                                            // quantity. An amount of 1.5 with quantity 4 adds 6.
                                            totalDiscount =
                                                (java.lang.Float.parseFloat(discountTotalAmount) * item.getQuantity())
                                        }
                                    }
                                } catch (e: Exception) {

                                }
                            }
                            // A parsed line_item_discounted_amount takes precedence over the
                            // original-versus-selling gap, so one item never adds both. With the
                            // example above and no attribute, 6 is added to the discount.
                            if (totalDiscount > 0) {
                                discountTotal = discountTotal + totalDiscount
                            } else if (originPrice > sellingPrice) {
                                discountTotal = discountTotal + (originPrice - sellingPrice)
                            }
                        } else if (productModel.getHiddenProductPrice() != null && item.getQuantity() > 0) {
                            val price = productModel.getHiddenProductPrice()
                            if (!TextUtils.isEmpty(price) && item.getQuantity() > 0) {
                                linkedPrice += (java.lang.Float.parseFloat(price) * item.getQuantity())
                            }
                        }
                    } catch (ex: Exception) {
                        val exceptionLog = ExceptionLog(
                            context,
                            ex,
                            AppConfig.appDetails.getApp_id(),
                            "",
                            this::class.java.simpleName
                        )
                        exceptionLog.execute()
                    }

                }
                // The subtotal shows the larger of the original and selling totals. The discount
                // row then explains the gap down to the selling price.
                if (totalOriginal > totalSelling) {
                    subTotal.setAmount(totalOriginal)
                } else {
                    subTotal.setAmount(totalSelling)
                }
                discount.setAmount(discountTotal)
                orderDetailsItems.add(subTotal)
                // The package row appears only when linked or hidden prices add up to more than
                // zero.
                if (linkedPrice > 0) {
                    val packageItem = OrderDetailsItemModel()
                    packageItem.setName(context.getString(R.string.total_price_cart_item))
                    packageItem.setIsAdd(true)
                    packageItem.setAmount(linkedPrice)
                    orderDetailsItems.add(packageItem)
                }
                orderDetailsItems.add(discount)
                // Tax is read from the cart again. A row is added only for a positive amount, and
                // a failure here leaves the list without tax instead of failing it.
                try {
                    var taxTotal = 0f
                    val cartTax = SDKUtility.getInstance(context).getCart()
                    if (cartTax != null) {
                        if (cartTax.totalTaxAmount.toFloat() > 0) {
                            taxTotal = cartTax.totalTaxAmount.toFloat()
                        }
                    }
                    if (taxTotal > 0) {
                        tax.setAmount(taxTotal)
                        orderDetailsItems.add(tax)
                    }
                } catch (ex: Exception) {

                }
                return orderDetailsItems
            } else {
                subTotal.setAmount(0f)
                discount.setAmount(0f)
                orderDetailsItems.add(subTotal)
                orderDetailsItems.add(discount)
                return orderDetailsItems
            }
        } catch (ex: Exception) {
            val exceptionLog = ExceptionLog(
                context,
                ex,
                AppConfig.appDetails.getApp_id(),
                "",
                this::class.java.simpleName
            )
            exceptionLog.execute()
        }
        // Null is returned only when the outer block throws, for example when cartManager is null.
        return null
    }

    private fun showPaymentFailure(data: Any?) {
        // Clearing isProcessing and restoring the button lets the user try paying again after a
        // failure.
        isProcessing = false
        binding!!.checkoutButton.visibility = View.VISIBLE
        binding!!.checkoutProgress.visibility = View.INVISIBLE
        var errorMessage = ""
        // A dialog is shown only for a non-empty message, but the analytics event is always sent,
        // with an empty Message if there is none.
        if (data != null && !TextUtils.isEmpty(data.toString())) {
            showDialogWithMessage(data.toString())
            errorMessage = data.toString()
        }
        val pro = LinkedHashMap<String, Any>()
        pro.put("Message", "" + errorMessage)
        pro.put("Type", "Shopify Validation")
        analyticsTracker.trackEvent("Credit Card Payment Failed", pro)
    }

    private fun startCreditCardPayment(data: Any?) {
        // The caller must pass a ShopifyCheckout; any other type throws ClassCastException here.
        val checkout = data as ShopifyCheckout
        PaymentTask(
            this,
            checkout.id, getString(R.string.credit_card),
            object : TaskCallback {
                // Success and failure are handled the same way. A returned checkout refreshes the
                // cart, a String is shown as a failure, and any other type only restores the
                // button.
                override fun onTaskCompleted(response: Any) {
                    setProcessing(false)
                    binding!!.checkoutButton.visibility = View.VISIBLE
                    binding!!.checkoutProgress.visibility = View.INVISIBLE
                    if (response is ShopifyCheckout) {
                        onCartUpdated(response)
                    } else {
                        if (response is String) {
                            showPaymentFailure(response)
                        }
                    }
                }

                override fun onTaskFailed(response: Any) {
                    setProcessing(false)
                    binding!!.checkoutButton.visibility = View.VISIBLE
                    binding!!.checkoutProgress.visibility = View.INVISIBLE

                    if (response is ShopifyCheckout) {
                        onCartUpdated(response)
                    } else {
                        if (response is String) {
                            showPaymentFailure(response)
                        }
                    }
                }
            }
        ).start()
    }

    /**
     * The guest is tracked before initUtility runs. Errors from either step are swallowed.
     */
    fun loginGuestUser(id: String) {
        try {
            val pro = LinkedHashMap<String, Any>()
            pro.put("email", id)
            pro.put("Source", "Addresses")
            analyticsTracker.trackEvent("Guest User Login", pro)
            initUtility(id, "Addresses")
        } catch (e: Exception) {

        }
    }

}
