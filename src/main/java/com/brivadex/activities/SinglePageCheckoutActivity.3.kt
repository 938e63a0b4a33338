package com.brivadex.activities

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.brivadex.R
import com.brivadex.binding.CheckoutPageBaseBinding
import com.brivadex.logging.AnalyticsLogger
import com.brivadex.logging.CartHost
import com.brivadex.view.ErrorSpan
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputLayout
import ecommerce.plobalapps.shopify.data.models.CartCache
import ecommerce.plobalapps.shopify.data.models.ThreeDSecureInfo
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.tasks.ApplyCouponTask
import ecommerce.plobalapps.shopify.tasks.FetchCartTask
import ecommerce.plobalapps.shopify.tasks.RemoveCouponTask
import ecommerce.plobalapps.shopify.tasks.RemoveGiftCardTask
import org.json.JSONObject
import plobalapps.android.baselib.utils.AppConfig
import plobalapps.android.baselib.utils.BaseLibHelper
import plobalapps.android.baselib.callbacks.DataCallback
import plobalapps.android.baselib.callbacks.TaskCallback
import plobalapps.android.baselib.customView.DotProgressBar
import plobalapps.android.baselib.model.OrderDetailsItemModel
import plobalapps.android.baselib.model.PaymentOptionsModel
import plobalapps.android.baselib.model.ProductModel

class SinglePageCheckoutActivity : BaseActivity(), CartHost, DataCallback {

    private var sdkUtility: SDKUtility? = null
    private var baseLibHelper: BaseLibHelper? = null
    private var isUpdating: Boolean = false
    var binding: CheckoutPageBaseBinding? = null
    private var isAddressOnly: Boolean = false
    private var bottomSheet: BottomSheetDialog? = null
    private var orderDetailsItems: ArrayList<OrderDetailsItemModel>? = null
    var isCouponLocked = false


    private var checkoutId: String? = null
    private var paymentOption: PaymentOptionsModel? = null
    private var isFromBuyNow: Boolean = false
    private var isLoading: Boolean = false
    private var isLoading2: Boolean = false
    private var checkoutAddressReady: Boolean = false
    private var currentCode: String = ""

    companion object {

        private fun onShippingRateSelected(activity: SinglePageCheckoutActivity, di: DialogInterface, i: Int) {
            // Both values come from the current checkoutNew at the moment OK is pressed, not from
            // when the dialog was shown, so a checkout that changed in between is the one used.
            val isShippingRequired = activity.sdkUtility!!.checkoutNew.shippingRates.isRequired
            val availableShippingRates = activity.sdkUtility!!.checkoutNew.shippingRates.shippingRates

            // A rate is applied only when shipping is required and at least one rate exists;
            // otherwise the checkout is marked through setShippingRequired instead.
            if (isShippingRequired && availableShippingRates.size > 0) {
                val shippingRate = activity.selectShippingRate(availableShippingRates)
                activity.applyCartItems(shippingRate)
                // Set after the rate is applied so that isAddressOnly stays false if
                // applyCartItems throws.
                activity.isAddressOnly = true
            } else {
                activity.setShippingRequired()
            }
            // Runs on both branches so the summary always reflects the outcome of the OK press.
            activity.displayOrderDetails()
        }

        private fun onRemoveCouponConfirmed(activity: SinglePageCheckoutActivity, enteredCoupon: String, di: DialogInterface, i: Int) {
            activity.removeCoupon(enteredCoupon)
        }

        private fun removeGiftCard(activity: SinglePageCheckoutActivity, details: String, dialog: DialogInterface?, i: Int) {
            try {
                val bundle = Bundle()
                bundle.putSerializable("TAG", activity.getString(R.string.remove))
                bundle.putString(activity.getString(R.string.tag_model_json), details)

                // Completion and failure both run on this task's callback; on success offers are
                // reopened and the cart cleared before the dialog closes, so the cart state
                // refreshes even if the dialog was already gone.
                RemoveGiftCardTask(-1, null, activity.applicationContext, bundle, object : TaskCallback() {
                    override fun onTaskCompleted(response: Any) {
                        activity.openOffers()
                        activity.clearCart()
                        dialog?.dismiss()
                    }

                    override fun onTaskFailed(response: Any) {
                        val cartHost = activity.getCallback()
                        cartHost!!.hideProgress()
                        // A failure with a non-empty response shows it as an error and leaves the
                        // dialog open so the user can retry; an empty response only closes the
                        // dialog.
                        if (!TextUtils.isEmpty(response.toString())) {
                            val msg = response.toString()
                            if (!TextUtils.isEmpty(msg)) {
                                activity.showErrorMessage(msg)
                            }
                        } else {
                            dialog?.dismiss()
                        }
                    }
                }).execute()
            } catch (e: Exception) {
            }

        }

        private fun applyGiftCoupon(input: EditText?, lay_textInput: TextInputLayout, activity: SinglePageCheckoutActivity, progressBar: DotProgressBar?, apply_btn: TextView, v: View) {
            AnalyticsLogger.log("SinglePageCheckoutActivityshowGiftCouponDialog-tv_proceed_button")
            val enteredCoupon = input!!.text.toString()
            // Trimming drops every character up to and including space, so a code of only spaces
            // or control characters counts as empty and is rejected before any network call.
            val couponCode = enteredCoupon.trim { it <= ' ' }
            if (couponCode.isEmpty()) {
                lay_textInput.isErrorEnabled = true
                val couponNotAvailable = SpannableString(activity.getString(R.string.offer_empty_gift))
                couponNotAvailable.setSpan(ErrorSpan(AppConfig.errorColor), 0, couponNotAvailable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                lay_textInput.error = couponNotAvailable

            } else if (!activity.networkHelper.isConnected) {
                //Check if Internet present
                lay_textInput.isErrorEnabled = true
                val msg = SpannableString(activity.getString(R.string.internet_unavailble))
                msg.setSpan(ErrorSpan(AppConfig.errorColor), 0, msg.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                lay_textInput.error = msg

            } else {
                // The error is cleared before the request so a message from an earlier attempt
                // does not stay on screen while this one runs.
                lay_textInput.isErrorEnabled = false
                lay_textInput.error = ""
                // The button is hidden and the field disabled while the request runs, so the same
                // code cannot be submitted twice; onTaskFailed restores all three.
                progressBar!!.visibility = View.VISIBLE
                apply_btn.visibility = View.INVISIBLE
                input.isEnabled = false
                val bundle = Bundle()
                bundle.putSerializable("TAG", activity.getString(R.string.tag_apply))
                bundle.putString(activity.getString(R.string.tag_code), couponCode)

                ApplyCouponTask(-1, null, activity.applicationContext, bundle, object : TaskCallback() {
                    override fun onTaskCompleted(response: Any) {
                        // On success the controls are not re-enabled, because the bottom sheet is
                        // dismissed and a new sheet is built on the next open.
                        activity.openOffers()
                        activity.clearCart()
                        if (activity.bottomSheet != null) activity.bottomSheet!!.dismiss()
                    }

                    override fun onTaskFailed(response: Any) {
                        // An empty failure response is treated as nothing to show, and the sheet
                        // is closed instead of displaying a blank error.
                        if (!TextUtils.isEmpty(response.toString())) {
                            val msg = response.toString()

                            if (!TextUtils.isEmpty(msg)) {
                                val couponNotAvailable = SpannableString(msg)
                                couponNotAvailable.setSpan(ErrorSpan(AppConfig.errorColor), 0, couponNotAvailable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                lay_textInput.error = couponNotAvailable
                                lay_textInput.isErrorEnabled = true
                            }
                        } else {
                            if (activity.bottomSheet != null) {
                                activity.bottomSheet!!.dismiss()
                            }
                        }
                        progressBar.visibility = View.GONE
                        apply_btn.visibility = View.VISIBLE
                        input.isEnabled = true
                    }
                }).execute()
            }

        }
    }

    private fun showGiftCouponDialog() {
        AnalyticsLogger.log("SinglePageCheckoutActivityshowGiftCouponDialog")
        val activity = this
        // A new sheet replaces the field on each open; the apply callback dismisses whatever sheet
        // is stored at completion time.
        bottomSheet = BottomSheetDialog(this@SinglePageCheckoutActivity)
        // The window and each view found below are force-unwrapped; a layout without these ids
        // throws here rather than failing quietly later.
        bottomSheet!!.window!!.setWindowAnimations(R.style.bottom_dialog_animation)
        bottomSheet!!.setContentView(R.layout.dialog_offers_new)
        val dialog_progressbar_view = bottomSheet!!.findViewById<RelativeLayout>(R.id.dialog_progressbar_view)
        val progressBar = bottomSheet!!.findViewById<DotProgressBar>(R.id.progressbar)
        val title = bottomSheet!!.findViewById<TextView>(R.id.offers_new_title_textView)
        title!!.text = getString(R.string.msg_offer_title_gift)
        val input = bottomSheet!!.findViewById<EditText>(R.id.editTxt_offer)
        val lay_textInput = bottomSheet!!.findViewById<TextInputLayout>(R.id.offer_TextInputLayout)
        lay_textInput!!.hint = getString(R.string.add_gift_card_code)
        val apply_btn = bottomSheet!!.findViewById<TextView>(R.id.btn_offer)
        apply_btn!!.text = getString(R.string.offer_button_gift)

        apply_btn.setOnClickListener { v ->
            applyGiftCoupon(input, lay_textInput, activity, progressBar, apply_btn, v)
        }

        bottomSheet!!.show()
    }

    private fun showRemoveCouponWarningPopup(enteredCoupon: String) {
        try {
            AnalyticsLogger.log("SinglePageCheckoutActivityshowRemoveCouponWarningPopup")
            val activity = this
            androidx.appcompat.app.AlertDialog.Builder(this)
                    .setTitle(getString(R.string.dialog_update_cart_alert))
                    .setMessage(getString(R.string.msg_are_you_sure_coupon))
                    .setPositiveButton(android.R.string.yes) { di, i -> onRemoveCouponConfirmed(activity, enteredCoupon, di, i) }
                    .setNegativeButton(android.R.string.no) { dialog, which -> onDialogConfirm(dialog, which) }
                    .show()
        } catch (ignored: Exception) {
        }

    }

    private fun removeCoupon(couponCode: String) {
        try {
            // When a checkout exists the code is removed on the server; otherwise only the local
            // cache is cleared and the order summary rebuilt from locally held items.
            if (sdkUtility!!.checkoutNew != null) {
                val bundle = Bundle()
                // Set before the request starts; on the guest path it is not cleared here but left
                // to the fetch callback, while the other paths clear it directly.
                isCouponLocked = true
                bundle.putSerializable("TAG", getString(R.string.remove))
                bundle.putString(getString(R.string.tag_code), couponCode)
                RemoveCouponTask(-1, null, applicationContext, bundle, object : TaskCallback() {
                    override fun onTaskCompleted(response: Any) {
                        // The stored code is cleared before the views switch back, so any redraw
                        // triggered below shows no coupon.
                        setCouponCode("")
                        CartCache.clear()
                        binding!!.textTwentyFour.visibility = View.VISIBLE
                        binding!!.layoutSixteen.visibility = View.GONE
                        binding!!.iconTwelve.visibility = View.GONE
                        val checkoutNew = sdkUtility!!.checkoutNew
                        // The selected rate is read before the cart refetch so
                        // ShippingRateCallback can reapply it once the refreshed cart arrives.
                        val selectedRate = checkoutNew.selectedRate
                        // Guest checkouts refetch the cart with the same bundle; signed-in
                        // checkouts reopen offers and clear the cart instead.
                        if (checkoutNew.isGuestCheckout) {
                            FetchCartTask(-1, null, applicationContext, getString(R.string.list), bundle, ShippingRateCallback(selectedRate, this@SinglePageCheckoutActivity)).execute()
                        } else {
                            openOffers()
                            clearCart()
                            bottomSheet?.dismiss()
                            isCouponLocked = false
                        }
                    }

                    override fun onTaskFailed(response: Any) {
                        val cartHost = getCallback()
                        cartHost!!.hideProgress()
                        // As with the gift card path, a non-empty failure is shown and the sheet
                        // kept open, and only an empty response closes it and unlocks coupons.
                        if (!TextUtils.isEmpty(response.toString())) {
                            val error = response.toString()
                            if (!TextUtils.isEmpty(error)) {
                                showErrorMessage(error)
                            }
                        } else {
                            bottomSheet?.dismiss()
                            isCouponLocked = false
                        }
                    }
                }).execute()
            } else {
                CartCache.clear()
                orderDetailsItems = getOrderDetailsItems(isFromBuyNow, this)
                if (orderDetailsItems != null) {
                    // The summary is rebuilt only when there is at least one item; an empty or
                    // null list leaves the current view unchanged.
                    if (orderDetailsItems!!.size > 0) {
                        populateOrderDetails()
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    private fun openWebCheckout(model: PaymentOptionsModel) {
        try {
            // Stored in shared config as well as the intent extra so screens opened later in the
            // flow can read it without this intent.
            AppConfig.isFromBuyNow = isFromBuyNow
            // The chosen option is saved against the checkout id before leaving, so it can be
            // looked up after the web checkout returns.
            trackingHelper.savePaymentOption(sdkUtility!!.checkoutNew.id, model)
            AnalyticsLogger.log("SinglePageCheckoutActivitycallWebCheckOut")
            val feature_details_json = JSONObject()

            feature_details_json.put("feature_name", getString(R.string.title_checkout))
            feature_details_json.put("container_id", "1")

            val intent = Intent(applicationContext, MainActivityContainer::class.java)
            intent.putExtra("feature_details", feature_details_json.toString())
            intent.putExtra("payment_amount", 0)
            intent.putExtra(getString(R.string.tag_payment_model), model)
            intent.putExtra("orderId", "0")
            intent.putExtra(getString(R.string.tag_is_from_buy_now), isFromBuyNow)
            // The 3D Secure path below uses the same request code 301, so the result handler
            // cannot tell the two flows apart by code alone.
            startActivityForResult(intent, 301)
            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)

        } catch (ignored: Exception) {
        }

    }

    private fun open3DSecureWebView(threeDSecureInfo: ThreeDSecureInfo) {

        try {
            val feature_details_json = JSONObject()

            feature_details_json.put("feature_name", getString(R.string.title_checkout))
            feature_details_json.put("container_id", "1")

            val intent = Intent(applicationContext, MainActivityContainer::class.java)
            val elementJson = JSONObject()
            // The verification page address travels inside feature_details as elements_json, while
            // the full ThreeDSecureInfo is also passed as a parcelable under TAG with TYPE
            // "3d-secure".
            elementJson.put("webview_url", threeDSecureInfo.webviewUrl)
            feature_details_json.put("elements_json", elementJson)
            intent.putExtra("feature_details", feature_details_json.toString())
            intent.putExtra("payment_amount", 0)
            // Uses the option stored on the activity, which is null if no payment option was
            // chosen beforehand.
            intent.putExtra(getString(R.string.tag_payment_model), paymentOption)
            val bundle = Bundle()
            bundle.putString("TYPE", "3d-secure")
            bundle.putParcelable("extra_details", threeDSecureInfo)
            intent.putExtra("TAG", bundle)
            intent.putExtra("orderId", "0")
            intent.putExtra(getString(R.string.tag_is_from_buy_now), isFromBuyNow)
            startActivityForResult(intent, 301)
            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)

        } catch (ignored: Exception) {
        }

    }

    private fun showRemoveGiftCardWarningPopup(details: String) {
        try {
            AnalyticsLogger.log("SinglePageCheckoutActivityshowRemoveGiftCardWarningPopup")
            val activity = this
            androidx.appcompat.app.AlertDialog.Builder(this)
                    .setTitle(getString(R.string.dialog_update_cart_alert))
                    .setMessage(getString(R.string.msg_are_you_sure_gift))
                    .setPositiveButton(android.R.string.yes) { di, i -> removeGiftCard(activity, details, di, i) }
                    .setNegativeButton(android.R.string.no) { dialog, which -> onDialogDismiss(dialog, which) }
                    .show()
        } catch (ignored: Exception) {
        }

    }

    fun showMessageDialog(message: String) {
        val activity = this
        // Not cancelable, so the only way out is OK, which always runs the shipping-rate handling.
        AlertDialog.Builder(this@SinglePageCheckoutActivity)
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton(getString(R.string.Ok)) { dialog, which -> onShippingRateSelected(activity, dialog, which) }
                .create()
                .show()
    }

    fun loadCheckout() {
        sdkUtility = SDKUtility.getInstance(applicationContext)
        // Nothing is drawn until a checkout exists; with no checkout the screen keeps its current
        // contents.
        if (sdkUtility!!.checkoutNew != null) {
            updateCartItems()
            displayOrderDetails()
            updateCheckoutTotals()
        }
    }

    private fun updateCartItems() {
        val lineItems = sdkUtility!!.checkoutNew.lineItems
        // One plural form for more than one item and the singular form otherwise, so zero items
        // also uses the singular text, e.g. "0 item".
        if (lineItems.size > 1) {
            binding!!.textNineteen.text = String.format(getString(R.string.msg_items_count_normal), lineItems.size)
        } else {
            binding!!.textNineteen.text = String.format(getString(R.string.msg_item_count_normal), lineItems.size)
        }
        // With tracking on, the item list is filled from loaded product data instead of the
        // adapter below, so the recycler is not shown on that path.
        if (trackingHelper.isTrackingEnabled) {
            val products = ArrayList<ProductModel>()
            for (lineItem in lineItems) {
                val product = ProductModel()
                product.setProduct_id(lineItem.productId)
                products.add(product)
            }
            if (products.size > 0) {
                loadProducts(products)
                // Products are fetched only once the checkout address is ready; before that only
                // loadProducts runs.
                if (checkoutAddressReady) {
                    fetchProducts(products)
                }
            }
        } else {
            binding!!.recyclerViewTwo.visibility = View.VISIBLE
            binding!!.recyclerViewTwo.adapter = CartItemsAdapter(applicationContext, lineItems)
        }
    }


}
