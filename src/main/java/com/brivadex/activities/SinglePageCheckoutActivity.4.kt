package com.brivadex.activities

import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.brivadex.R
import com.brivadex.binding.CheckoutPageBaseBinding
import com.brivadex.logging.AppDetailsHelper
import com.brivadex.logging.CartHost
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.data.models.DiscountHolder
import plobalapps.android.baselib.model.ShoppingCartItem
import plobalapps.android.baselib.callbacks.DataCallback
import plobalapps.android.baselib.callbacks.TaskCallback
import plobalapps.android.baselib.model.OrderDetailsItemModel
import plobalapps.android.baselib.model.ProductModel
import plobalapps.android.baselib.utils.AppDataHandler
import plobalapps.android.baselib.utils.AppLog

class SinglePageCheckoutActivity : BaseActivity(),
        CartHost,
    DataCallback {

    private var isLoading2: Boolean = false

    private var orderDetailsItems: ArrayList<OrderDetailsItemModel>? = null
    private var isFromBuyNow: Boolean = false
    private var baseLibHelper: AppDetailsHelper? = null
    private var sdkUtility: SDKUtility? = null


    private var couponCode = ""


    private var cartManager: AppDataHandler? = null

    private var binding: CheckoutPageBaseBinding? = null

    private var shopifyClient: com.shopify.buy3.d_2? = null

    private var checkoutId: String? = null

    // sum of the order detail rows, added or subtracted by their sign
    private var orderTotal = 0f

    /**
     * Fetch the given products, then show the checkout line items
     * @param products products to fetch
     */
    private fun fetchProducts(products: java.util.ArrayList<ProductModel>) {

        // The line items are captured before the request starts, and both callbacks show this same
        // list.
        val lineItems = sdkUtility!!.checkoutNew.lineItems

        baseLibHelper!!.getProductDetails(this, products, "checkout", null, true, true,
            object : TaskCallback {
                override fun onTaskCompleted(result: Any?) {
                    getBinding()!!.cartItemsRecyclerView.visibility = View.VISIBLE
                    getBinding()!!.cartItemsRecyclerView.adapter = CartItemsAdapter(applicationContext, lineItems)
                    getBinding()!!.cartItemsRecyclerView.adapter!!.notifyDataSetChanged()

                }

                // A failed fetch still shows the line items, so the list appears whether or not
                // the product details loaded.
                override fun onTaskFailed(result: Any?) {
                    getBinding()!!.cartItemsRecyclerView.visibility = View.VISIBLE
                    getBinding()!!.cartItemsRecyclerView.adapter = CartItemsAdapter(applicationContext, lineItems)
                    getBinding()!!.cartItemsRecyclerView.adapter!!.notifyDataSetChanged()

                }

            })
    }


    private fun updateItemsView() {
        var orderItems: ArrayList<ShoppingCartItem> = ArrayList<ShoppingCartItem>()

        if (isFromBuyNow) {
            // Buy-now checkout shows only the single buy-now item instead of the cart contents.
            orderItems.add(cartManager!!.getBuyNowItem())
        } else {
            orderItems = cartManager!!.getCartItems()
        }

        // For an empty list the recycler view's visibility and adapter are left as they were.
        if (orderItems.size > 0) {
            binding!!.cartItemsRecyclerView.visibility = View.VISIBLE
            binding!!.cartItemsRecyclerView.adapter = CartAdapter(applicationContext, orderItems)
        }
        // The plural message is used only for more than one item, so both zero and one use the
        // singular string.
        if (orderItems.size > 1) {
            binding!!.itemsCountTextView.text =
                String.format(getString(R.string.msg_items_count_normal), orderItems.size)
        } else {
            binding!!.itemsCountTextView.text =
                String.format(getString(R.string.msg_item_count_normal), orderItems.size)
        }
    }


    /**
     * Populate the order detail rows, the coupon views and the order total
     */
    private fun populateOrderDetails() {
        // Nothing is updated when the list is null or empty, so views and orderTotal keep their
        // previous state.
        if (orderDetailsItems != null && orderDetailsItems!!.size != 0) {

            binding!!.orderDetailsLayout.visibility = View.VISIBLE
            // Old rows are removed first so that repeated calls don't stack duplicate rows in the
            // container.
            binding!!.orderDetailsContainer.removeAllViews()

            // Reset before summing, because each call rebuilds every row and would otherwise add
            // onto the previous total.
            orderTotal = 0f
            for (itemView in 0 until orderDetailsItems!!.size) {

                val rowView = layoutInflater.inflate(R.layout.order_details_item, null)
                // find views
                val nameTextView =
                    rowView.findViewById<View>(R.id.order_details_item_name_textview) as TextView
                val valueTextView =
                    rowView.findViewById<View>(R.id.order_details_item_value_textview) as TextView

                //get Items at index
                val valueItem = orderDetailsItems!![itemView]
                //Get Row Name
                val rowName = valueItem.name
                //Get Row Value
                val rowValue = valueItem.amount
                // set values
                nameTextView.text = rowName
                AppLog.debug("RowName", rowName + "..." + rowValue)


                // A shipping row is shown as the free label in green only when its name matches
                // the shipping resource string, ignoring case, and its amount is exactly zero. Any
                // other zero row still shows a formatted price.
                if (rowName.equals(getString(R.string.shipping_charges), ignoreCase = true) && rowValue == 0f) {
                    valueTextView.text = getString(R.string.label_free)
                    valueTextView.setTextColor(resources.getColor(R.color.green))
                } else {
                    valueTextView.text = AnalyticsTracker.formatPriceWithCurrency(valueItem.amount.toString())
                }

                // add value amount according to sign of value
                if (valueItem.isAdd) {
                    // Rows flagged isAdd raise the total and all others lower it, so the result is
                    // a signed sum. For example, rows of 100 (add), 10 (add) and 15 (not add) give
                    // 95.
                    orderTotal += valueItem.amount
                } else {
                    orderTotal -= valueItem.amount
                }
                // add view
                binding!!.orderDetailsContainer.addView(rowView)
            }
            // check if discount is applicable
            val discountModel = DiscountHolder.discount
            // The coupon views show only for an applicable discount with a non-empty code and a
            // positive amount. Otherwise couponCode is cleared and the apply-coupon views come
            // back.
            if (discountModel != null && discountModel.applicable && discountModel.code.isNotEmpty() && discountModel.amount.toDouble() > 0.0f) {

                binding!!.couponAppliedLayout!!.visibility = View.VISIBLE
                binding!!.applyCouponLayout.visibility = View.GONE
                // make coupon details view visible
                binding!!.couponDetailsLayout.visibility = View.VISIBLE
                binding!!.couponActionView.visibility = View.VISIBLE

                couponCode = discountModel.code

                val discountKeyword =
                    mainSharedPreferences.getString(getString(R.string.tag_mobile_discount), "")

                // The stored mobile discount keyword is stripped from the displayed code. An empty
                // or absent keyword, which defaults to "", leaves the code unchanged.
                if (!TextUtils.isEmpty(discountKeyword!!) && couponCode.contains(discountKeyword)) {
                    couponCode = couponCode.replace(discountKeyword, "")
                }
                val html = Html.fromHtml("<font color=\"#0099cc\">$couponCode</font> " + getString(
                    R.string.msg_discount_applied) + "</font>")
                binding!!.discountAppliedTextView.text = html

                val priceWithCurrencySymbol = AnalyticsTracker.formatPriceWithCurrency(discountModel.amount)

                var couponeApplyMsg = getString(R.string.msg_coupon_code_applied_message)
                // A '%' in the raw string is taken to mean a format placeholder, so the price is
                // substituted in. Otherwise the price is appended after a space.
                if (couponeApplyMsg.contains('%')) {
                    couponeApplyMsg =
                        getString(R.string.msg_coupon_code_applied_message, priceWithCurrencySymbol)
                    binding!!.couponMessageTextView.text = String.format(couponeApplyMsg)
                } else {
                    binding!!.couponMessageTextView.text =
                        getString(R.string.msg_coupon_code_applied_message) + " " + priceWithCurrencySymbol
                }

                // The tag keeps the full discount code, including any keyword, while couponCode
                // holds only the stripped display form.
                binding!!.couponActionView.tag = discountModel.code
            } else {

                // clear the coupon code
                couponCode = ""

                // hide the applied coupon views
                binding!!.couponAppliedLayout!!.visibility = View.GONE
                binding!!.applyCouponLayout.visibility = View.VISIBLE

                // make coupon details view gone
                binding!!.couponDetailsLayout.visibility = View.GONE
                binding!!.couponActionView.visibility = View.GONE
            }

            // update final price in the view
            AppLog.debug("OrderItemTotal", orderTotal.toString() + "...")
            // The order total and the payable amount both show the same summed value, and the
            // discount amount is not subtracted here.
            binding!!.orderTotalTextView.text = AnalyticsTracker.formatPriceWithCurrency(orderTotal.toString())
            binding!!.payableAmountTextView.text = AnalyticsTracker.formatPriceWithCurrency(orderTotal.toString())
        }

    }

    companion object
}
