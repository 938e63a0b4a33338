package com.brivadex.activities

import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.brivadex.R
import com.brivadex.binding.CheckoutPageBaseBinding
import com.brivadex.logging.CartHost
import com.brivadex.view.ErrorSpan
import com.google.android.material.textfield.TextInputLayout
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.data.models.Checkout
import ecommerce.plobalapps.shopify.data.model.DiscountState
import ecommerce.plobalapps.shopify.data.model.LocalDiscount
import ecommerce.plobalapps.shopify.tasks.CheckoutListTask
import ecommerce.plobalapps.shopify.tasks.DiscountTask
import java.math.BigDecimal
import org.json.JSONArray
import org.json.JSONObject
import plobalapps.android.baselib.callbacks.DataCallback
import plobalapps.android.baselib.callbacks.TaskCallback
import plobalapps.android.baselib.utils.AppConfig
import plobalapps.android.baselib.utils.BaseLibHelper
import plobalapps.android.baselib.customView.DotProgressBar
import plobalapps.android.baselib.model.AddressModel
import plobalapps.android.baselib.model.IntegrationsModel

class SinglePageCheckoutActivity : BaseActivity(), CartHost, DataCallback {

    private var shippingRequired: Boolean = true

    private var checkoutId: String? = null

    private var isLoading: Boolean = false;
    private var isProcessing: Boolean = false
    private var binding: CheckoutPageBaseBinding? = null
    private var checkoutAddressReady: Boolean = false
    private var countryMatched: Boolean = false

    companion object

    private var shippingAddress: AddressModel? = null
    private var baseLibHelper: BaseLibHelper? = null
    private var layoutInflater: LayoutInflater? = null
    private var sdkUtility: SDKUtility? = null
    private var integrations: ArrayList<IntegrationsModel>? = null
    private var checkoutBehaviours: HashMap<String, String>? = null
    private var currentAttributes: HashMap<String, String>? = null
    private var paymentAmount: Float = 0.toFloat()

    private fun updateAddressUi(): Unit {
        if (shippingAddress != null) {
            AnalyticsTracker2.sendSelectAddressAnalytics(
                getApplicationContext(),
                shippingAddress,
                paymentAmount
            )
            showShippingAddress(shippingAddress!!)

            if (checkoutAddressReady && checkoutId != null) {
                countryMatched = false
                // checkoutId is parsed here as a JSON object keyed by country name, each value an
                // array read by index: 0 is the country code, 2 the currency code, 3 an HTML
                // currency format and 4 the decimal setting. A value that is not a JSONArray
                // throws ClassCastException.
                val obj = JSONObject(checkoutId)
                val iterator = obj.keys()
                while (iterator.hasNext()) {
                    val key = iterator.next()
                    val value = obj.get(key)
                    val valueArray = value as JSONArray
                    if (key == shippingAddress!!.getCountry()) {
                        AppConfig.currencyInfo.setShippingCurrency(
                            Html.fromHtml(
                                AnalyticsTracker.prepareHtml(
                                    valueArray.getString(3)
                                )
                            ).toString()
                        )
                        AppConfig.currencyInfo.shippingCountryCode = valueArray.getString(0)
                        AppConfig.currencyInfo.shippingCurrencyCode = valueArray.getString(2)
                        AppConfig.currencyInfo.shippingCurrencyDecimal = valueArray.getString(4)
                        countryMatched = true
                        break
                    }
                }
                //if country is not matched in the checkout response
                //we are fetching the first country matched by the currency
                if (!countryMatched) {
                    // Fallback when no key equals the address country: take the first entry in key
                    // order whose currency code equals the app currency, ignoring case. The
                    // country code is then set to "invalid" so it cannot be mistaken for a matched
                    // country.
                    var base: JSONArray? = null
                    val keysIterator = obj.keys()
                    while (base == null && keysIterator.hasNext()) {
                        val key = keysIterator.next()
                        val value = obj.get(key)
                        val valueArray = value as JSONArray
                        if (valueArray.getString(2)
                                .equals(AppConfig.currencyInfo.getCurrency(), ignoreCase = true)
                        ) {
                            base = valueArray
                        }
                    }

                    // If nothing matches by country or by currency, the shipping currency fields
                    // keep whatever values they held before.
                    if (base != null) {
                        AppConfig.currencyInfo.setShippingCurrency(
                            Html.fromHtml(
                                AnalyticsTracker.prepareHtml(
                                    base.getString(3)
                                )
                            ).toString()
                        )
                        AppConfig.currencyInfo.shippingCountryCode = "invalid"
                        AppConfig.currencyInfo.shippingCurrencyCode = base.getString(2)
                        AppConfig.currencyInfo.shippingCurrencyDecimal = base.getString(4)
                    }
                }
            }
            // With no checkout yet, a fresh one is created. Otherwise the existing one is compared
            // with the current cart, address, attributes and note to choose between recreate,
            // update or display only.
            if (sdkUtility?.getCheckoutNew() == null) {
                submitCheckout("", "")
            } else {
                updateCheckoutState()
            }
            binding!!.layoutEleven.setVisibility(View.GONE)

            binding!!.iconImageTwo.setVisibility(View.VISIBLE)
            binding!!.labelOne.setVisibility(View.VISIBLE)
            binding!!.labelTwo.setVisibility(View.VISIBLE)
            binding!!.iconImageOne.setVisibility(View.GONE)
            binding!!.iconImageTwo.setVisibility(View.VISIBLE)

        } else {
            // With no address, the action button is disabled and the address and price rows are
            // hidden until an address is chosen.
            binding!!.layoutFour.setVisibility(View.GONE)

            setButtonEnabled(false)
            binding!!.linearLayoutOne.setVisibility(View.GONE)
            binding!!.iconImageTwo.setVisibility(View.GONE)
            binding!!.progressBar.setVisibility(View.GONE)

            binding!!.labelTwo.setVisibility(View.GONE)
            binding!!.labelOne.setText(getString(R.string.no_address_added))
            binding!!.iconImageOne.setVisibility(View.VISIBLE)

            binding!!.layoutSix.setVisibility(View.GONE)
            binding!!.labelOne.setText(getString(R.string.no_address_added))
            // Without an address, the shipping currency falls back to the app currency format, but
            // only once the checkout address data has been loaded.
            if (checkoutAddressReady) {
                AppConfig.currencyInfo.setShippingCurrency(
                    AppConfig.currencyInfo.getCurrency_format()
                )
            }

        }
    }

    /**
     * if any of the items are changed then update checkout new object and change the view
     * according to current checkout behaviors and details
     */
    private fun updateCheckoutState() {

        val cartChanged = cartChanged()
        val addressChanged =
                addressChanged(
                    sdkUtility?.getCheckoutNew()?.shippingAddress,
                    shippingAddress
                )

        val attributesChanged =
            attributesChanged(sdkUtility?.getCheckoutNew()?.customAttributes, currentAttributes)
        val checkoutNoteChanged = isNoteChanged()

        //check if prev Applied coupon is available
        val discountAllocations = sdkUtility!!.getCheckoutNew().discountAllocations

        if (discountAllocations != null && discountAllocations.size > 0) {
            if (discountAllocations[0].amount.toFloat() > 0.toFloat()) {
                sdkUtility?.setCheckoutNew(null)
                submitCheckout("", "")
                return
            }
        }

        // Any two changes together, or a note change alongside any other change, drop the checkout
        // and submit a new one with empty arguments. Single changes go to the branches below and
        // update the existing checkout by id.
        if (cartChanged && addressChanged) {
            sdkUtility?.setCheckoutNew(null)
            submitCheckout("", "")
        } else if (attributesChanged && addressChanged) {
            sdkUtility?.setCheckoutNew(null)
            submitCheckout("", "")
        } else if (cartChanged && attributesChanged) {
            sdkUtility?.setCheckoutNew(null)
            submitCheckout("", "")
        } else if (checkoutNoteChanged && (cartChanged || attributesChanged || addressChanged)) {
            sdkUtility?.setCheckoutNew(null)
            submitCheckout("", "")

        } else if (cartChanged || addressChanged) {
            // update the checkout
            val checkoutId = if (cartChanged) "Y" else "N"
            sdkUtility?.getCheckoutNew()?.let { submitCheckout(it.id, checkoutId) }
        } else if (attributesChanged && checkoutNoteChanged) {
            sdkUtility?.getCheckoutNew()?.let { submitCheckout(it.id, "ON") }
        } else if (attributesChanged) {
            sdkUtility?.getCheckoutNew()?.let { submitCheckout(it.id, "orderCustom") }
        } else if (checkoutNoteChanged) {
            sdkUtility?.getCheckoutNew()?.let { submitCheckout(it.id, "note") }
        } else {
            // Nothing differs from the stored checkout, so only the views are refreshed and no
            // request is made.
            updateCheckoutViews(true)
        }

    }
    private fun isNoteChanged(): Boolean {
        // Only a "note" integration with a non-empty value counts. When several exist, the last
        // one wins. If none is found, the stored checkout note must be null for the result to be
        // "unchanged".
        var noteInIF: String? = null
        if (integrations != null) {
            for (integration in integrations!!) {
                if (TextUtils.equals(integration.getType(), "note")) {
                    val value = integration.getValue()
                    if (value.length > 0) {
                        noteInIF = integration.getValue()
                    }
                }
            }
        }
        val oldNote = sdkUtility?.getCheckoutNew()?.note
        return noteInIF != oldNote
    }
    private fun applyCoupon() {
        val code = if (DiscountState.appliedCoupon != null) DiscountState.appliedCoupon.code else ""
        // A blank or missing applied coupon code while a local discount still exists means the
        // coupon was cleared, so it is removed instead of applied.
        if (code.isNullOrBlank()) {
            if (sdkUtility!!.getLocalDiscount() != null) {
                removeCoupon(code)
                return
            }
        }
        applyCouponCode(code, null, null, null, null, null)
    }

    private fun addressChanged(
        shippingAddressNew: Checkout.Address?,
        shippingAddressOld: AddressModel?
    ): Boolean {
        // Compares field by field with plain equality. An empty string and null count as
        // different, and a null on one side only counts as a change.
        return shippingAddressNew?.address1 != shippingAddressOld?.getAddress1()
                || shippingAddressNew?.address2 != shippingAddressOld?.getAddress2()
                || shippingAddressNew?.phone != shippingAddressOld?.getMobile()
                || shippingAddressNew?.zip != shippingAddressOld?.getPincode()
                || shippingAddressNew?.country != shippingAddressOld?.getCountry()
                || shippingAddressNew?.province != shippingAddressOld?.getState()
                || shippingAddressNew?.city != shippingAddressOld?.getCity()

    }



    private fun applyCouponCode(
        couponCode: String, input_layout: TextInputLayout?, coupon_layout: RelativeLayout?,
        errorTxt: TextView?, coupon_input: EditText?, mProgDialog: DotProgressBar?
    ) {

        val bundle = Bundle()
        // The apply tag and the code go in one bundle. The same bundle is then reused for the
        // checkout list request that runs after a successful discount.
        bundle.putSerializable("TAG", getString(R.string.tag_apply))
        bundle.putString(getString(R.string.tag_code), couponCode)

        DiscountTask(-1, null, applicationContext, bundle, object : TaskCallback {
            override fun onTaskCompleted(response: Any) {
                val sdkUtility = getSdkUtility(this@SinglePageCheckoutActivity)
                val checkout = sdkUtility!!.getCheckoutNew()
                val checkoutDiscount = checkout.totalPrice
                // discountApplied is read from the checkout held by the SDK utility after the task
                // completes. If it is false, offers are opened, the cart is cleared and the sheet
                // is dismissed.
                if (checkout.discountApplied) {
                    val task = CheckoutListTask(-1, null, applicationContext
                            , getString(R.string.list), bundle,
                        CouponSuccessCallback(mProgDialog, errorTxt, checkoutDiscount,this@SinglePageCheckoutActivity )
                    )
                    task.executeTask()
                } else {
                    openOffers(this@SinglePageCheckoutActivity)
                    clearCart(this@SinglePageCheckoutActivity)
                    val bottomSheet = getBottomSheet(this@SinglePageCheckoutActivity)
                    bottomSheet?.dismiss()
                }
            }

            override fun onTaskFailed(response: Any) {
                // A non-empty failure message is shown as an error span on the input layout. An
                // empty message just dismisses the bottom sheet. In both cases the progress view
                // is hidden and the input is enabled again.
                if (!TextUtils.isEmpty(response.toString())) {
                    var errorMsg = response.toString()
                    //Setting Error Message
                    if (!TextUtils.isEmpty(errorMsg)) {
                        val spannableString = SpannableString(errorMsg)
                        spannableString.setSpan(ErrorSpan(AppConfig.errorColor), 0, spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        input_layout?.setError(spannableString)
                        input_layout?.setErrorEnabled(true)
                    }
                } else {
                    val bottomSheet = getBottomSheet(this@SinglePageCheckoutActivity)
                    bottomSheet?.dismiss()
                }
                mProgDialog?.setVisibility(View.GONE)
                errorTxt?.setVisibility(View.VISIBLE)
                coupon_input?.setEnabled(true)
            }
        }).executeTask()
    }
    /**
     * Update the discount value onm UI
     */
    private fun updateDiscountDisplay() {
        val checkoutNew = sdkUtility!!.getCheckoutNew()
        val checkoutDiscount = checkoutNew.totalPrice
        val discountApplications = checkoutNew.discountAllocations

        if (discountApplications != null && discountApplications.size > 0) {
            // Shown price is the total minus the first allocation only. For example, a total of
            // 50.00 with an allocation of 12.50 shows 37.5, and an allocation of 50 or more shows
            // the free label. Any further allocations are ignored.
            val discountAmount = checkoutDiscount!!.amount.toFloat() - discountApplications[0].amount.toFloat()
            if (discountAmount <= 0) {
                binding!!.detailText.setTextColor(
                    ContextCompat.getColor(
                        getApplicationContext(),
                        R.color.green
                    )
                )
                binding!!.detailText.setText(getString(R.string.label_free))
            } else {
                binding!!.detailText.text = (AnalyticsTracker.formatPrice(
                    discountAmount.toString()
                ))
            }
            // The local discount is rebuilt with the allocated amount and marked as not pending,
            // keeping its code, so it follows what the checkout actually applied.
            if (sdkUtility!!.getLocalDiscount() != null) {
                val allocatedAmount = discountApplications[0].amount
                val checkoutDiscount1 = LocalDiscount(allocatedAmount, true, sdkUtility!!.getLocalDiscount().code)
                checkoutDiscount1.pending = false
                sdkUtility?.setLocalDiscount(checkoutDiscount1)
            }

        } else {
            try {
                // compareTo is used instead of equals so that a zero with any scale, such as 0.00,
                // counts as free.
                if (BigDecimal.ZERO.compareTo(checkoutDiscount!!.amount) == 0) {
                    binding!!.detailText.setTextColor(
                        ContextCompat.getColor(
                            getApplicationContext(),
                            R.color.green
                        )
                    )
                    binding!!.detailText.setText(getString(R.string.label_free))
                } else {
                    binding!!.detailText.setTextColor(
                        ContextCompat.getColor(
                            getApplicationContext(),
                            R.color.black
                        )
                    )
                    binding!!.detailText.text = (AnalyticsTracker.formatPrice(
                        checkoutDiscount.amount.toString()
                    ))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        updateCartItems()
        displayOrderDetails()
    }

    private fun attributesChanged(
        attributesNew: java.util.HashMap<String, String>?,
        attributesOld: java.util.HashMap<String, String>?): Boolean {
        // A non-null empty new map with no old map counts as unchanged. When there is no old map
        // at all, the result is always false.
        if (attributesNew != null && attributesNew.isEmpty() && attributesOld == null) {
            return false
        }
        return if (attributesOld != null) {
            // Only the sets of values are compared. Keys and duplicate values do not matter, so
            // swapping values between keys is not seen as a change.
            HashSet<String>(attributesNew?.values) != HashSet<String>(attributesOld.values)
        } else {
            false
        }
    }

    private fun cartChanged(): Boolean {
        val checkoutItemsOld = sdkUtility?.getCheckoutNew()?.lineItems
        val checkoutItemsNew = SDKUtility.CartLineItemList
        // Any exception, including a missing stored checkout or missing line items, is treated as
        // a cart change, which leads to a resubmit.
        try {
            // A different item count is a change. With equal counts, each new item must find a
            // match among the old items, otherwise the cart counts as changed.
            if (checkoutItemsOld!!.size != checkoutItemsNew.size) {
                return true
            } else {
                for (item in checkoutItemsNew) {
                    var matched = false
                    for (oldItem in checkoutItemsOld) {
                        if (item.id == oldItem.id) {
                            // check quantity changed?
                            if (item.quantity != oldItem.quantity) {
                                matched = false
                                continue
                            }
                        } else if (HashSet<String>(item.attributes.values) == HashSet<String>(item.attributes.values)) {
                            continue
                        }
                        matched = true
                    }
                    if (!matched) return true
                }
            }
        } catch (e: Exception) {
            return true
        }

        return false
    }

    private fun setButtonEnabled(b: Boolean) {

        binding!!.actionButton.setEnabled(b)
        if (b) {
            binding!!.actionButton.getBackground().setAlpha(255)
        } else {
            // 41 of 255 is about 16% opacity, which dims the disabled button. 255 restores it to
            // full opacity.
            binding!!.actionButton.getBackground().setAlpha(41)
        }
    }


}
