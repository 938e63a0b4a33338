package com.brivadex.activities

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brivadex.AppIds
import com.brivadex.R
import com.brivadex.Views
import com.brivadex.binding.CheckoutPageBaseBinding
import com.brivadex.cart.AddressDialogFragment
import com.brivadex.cart.AddressListDialogFragment
import com.brivadex.cart.CardDetailsDialogFragment
import com.brivadex.cart.CheckoutSession
import com.brivadex.cart.CreditCardDialogFragment
import com.brivadex.logging.AnalyticsLogger
import com.brivadex.logging.AnalyticsTracker
import com.brivadex.logging.AppDetailsHelper
import com.brivadex.logging.CartHost
import com.brivadex.utils.ImageLoader
import com.brivadex.view.ErrorSpan
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.shopify.buy3.CreditCard
import com.shopify.graphql.support.ID
import ecommerce.plobalapps.shopify.api.model.CheckoutData
import ecommerce.plobalapps.shopify.api.model.CheckoutError
import ecommerce.plobalapps.shopify.api.model.Discount
import ecommerce.plobalapps.shopify.api.model.checkout.AppliedGiftCard
import ecommerce.plobalapps.shopify.buy3.base.UseCase
import ecommerce.plobalapps.shopify.buy3.checkout.CheckoutUseCase
import ecommerce.plobalapps.shopify.buy3.executor.TaskExecutor
import ecommerce.plobalapps.shopify.common.GetConfigHandler
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import ecommerce.plobalapps.shopify.data.checkout.CheckoutDiscounts
import ecommerce.plobalapps.shopify.data.checkout.CheckoutModels
import ecommerce.plobalapps.shopify.data.model.DiscountState
import ecommerce.plobalapps.shopify.data.model.LocalDiscount
import ecommerce.plobalapps.shopify.data.model.ShopifyCheckout
import ecommerce.plobalapps.shopify.data.models.CartCache
import ecommerce.plobalapps.shopify.data.models.CartDetailsModel.DiscountLineItem
import ecommerce.plobalapps.shopify.data.models.CartItemModel
import ecommerce.plobalapps.shopify.data.models.Checkout
import ecommerce.plobalapps.shopify.data.models.DiscountHolder
import ecommerce.plobalapps.shopify.data.models.ThreeDSecureInfo
import ecommerce.plobalapps.shopify.tasks.AddressTask
import ecommerce.plobalapps.shopify.tasks.ApiTask
import ecommerce.plobalapps.shopify.tasks.ApplyCouponTask
import ecommerce.plobalapps.shopify.tasks.CheckoutListTask
import ecommerce.plobalapps.shopify.tasks.CheckoutRefreshTask
import ecommerce.plobalapps.shopify.tasks.CheckoutTask
import ecommerce.plobalapps.shopify.tasks.DiscountTask
import ecommerce.plobalapps.shopify.tasks.FetchCartTask
import ecommerce.plobalapps.shopify.tasks.PaymentTask
import ecommerce.plobalapps.shopify.tasks.RemoveCouponTask
import ecommerce.plobalapps.shopify.tasks.RemoveGiftCardTask
import ecommerce.plobalapps.shopify.tasks.SetShippingLineTask
import ecommerce.plobalapps.shopify.tasks.ShippingRatesTask
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import java.io.Serializable
import java.math.BigDecimal
import java.net.URLDecoder
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import kotlin.math.roundToInt
import org.json.JSONArray
import org.json.JSONObject
import plobalapps.android.baselib.callbacks.DataCallback
import plobalapps.android.baselib.callbacks.TaskCallback
import plobalapps.android.baselib.customView.DotProgressBar
import plobalapps.android.baselib.customView.FlowLayout
import plobalapps.android.baselib.helper.ExceptionLog
import plobalapps.android.baselib.model.AddressModel
import plobalapps.android.baselib.model.ConfigModel
import plobalapps.android.baselib.model.GiftCard
import plobalapps.android.baselib.model.ImageInfo
import plobalapps.android.baselib.model.IntegrationsModel
import plobalapps.android.baselib.model.OrderDetailsItemModel
import plobalapps.android.baselib.model.PaymentOptionsModel
import plobalapps.android.baselib.model.ProductModel
import plobalapps.android.baselib.model.ShoppingCartItem
import plobalapps.android.baselib.model.Variant
import plobalapps.android.baselib.utils.AppConfig
import plobalapps.android.baselib.utils.AppDataHandler
import plobalapps.android.baselib.utils.AppLog
import plobalapps.android.baselib.utils.BaseLibHelper
import plobalapps.android.baselib.utils.BaseUtility
import plobalapps.android.baselib.utils.ErrorReportTask
import plobalapps.android.baselib.utils.ErrorTags
import plobalapps.android.baselib.utils.PlobalFunctions

/**
 * The activity sets itself as callback in onCreate, so the hideProgress calls made by the failure
 * paths of removeCoupon and removeGiftCard go to this same instance.
 */
class SinglePageCheckoutActivity : BaseActivity() , CartHost, DataCallback{

    companion object {
        /**
         * Request code for the container screen that processCheckout opens when the
         * setCheckoutBehaviourWithAddress hook is configured.
         */
        private const val REQUEST_FULL_ORDER_DATA = 401

        /**
         * Positive-button handler of showMessageDialog. It reads the rates on the current
         * checkout; when shipping is required and at least one rate exists it applies the rate
         * chosen by selectShippingRate with isOOPS false, so shipping analytics are sent,
         * otherwise it only marks isShippingRequired, which processCheckout needs before a card
         * can be submitted. The order rows are redrawn in both cases. It lives in the companion
         * and takes the activity explicitly, since companion code cannot reach instance members on
         * its own.
         */
        private fun onShippingRateSelected(activity: SinglePageCheckoutActivity, di: DialogInterface, i: Int) {
            val isShippingRequired = activity.sdkUtility!!.checkoutNew.shippingRates.isRequired
            val availableShippingRates = activity.sdkUtility!!.checkoutNew.shippingRates.shippingRates

            // The size check is a precondition of selectShippingRate, whose last fallback reads
            // shippingList[0] and would throw on an empty list.
            if (isShippingRequired && availableShippingRates.size > 0) {
                val shippingRate = activity.selectShippingRate(availableShippingRates)
                activity.fetchShippingCharge(shippingRate, false)
                // Set after the rate is applied so that isAddressOnly stays false if
                // fetchShippingCharge throws.
                activity.isAddressOnly = true
            } else {
                // With no rate to apply, this flag still lets the credit card branch of
                // processCheckout go on to submitCreditCard once card details exist.
                activity.isShippingRequired = true
            }
            activity.displayOrderDetails()
        }

        /**
         * The code may come from iconTwelve's tag, which holds the unstripped discount code,
         * rather than from couponCode, which has the mobile discount keyword removed.
         */
        private fun onRemoveCouponConfirmed(activity: SinglePageCheckoutActivity, enteredCoupon: String, di: DialogInterface, i: Int) {
            activity.removeCoupon(enteredCoupon)
        }

        /**
         * Removes one applied gift card. details is the JSON text of the gift card row, the same
         * text displayOrderDetails parses into AppliedGiftCard. On success the checkout is shown
         * again through openOffers and CartCache is cleared so the cart is read afresh. On failure
         * progress is hidden; a non-empty message is shown, an empty one only dismisses the
         * dialog. Any exception while building or starting the task is swallowed and the screen
         * stays as it was.
         */
        private fun removeGiftCard(activity: SinglePageCheckoutActivity, details: String, dialog: DialogInterface?, i: Int) {
            try {
                val bundle = Bundle()
                bundle.putSerializable("TAG", activity.getString(R.string.remove))
                bundle.putString(activity.getString(R.string.tag_model_json), details)

                RemoveGiftCardTask(-1, null, activity.applicationContext, bundle, object : TaskCallback {
                    override fun onTaskCompleted(response: Any) {
                        activity.openOffers()
                        activity.clearCart()
                        dialog?.dismiss()
                    }

                    override fun onTaskFailed(response: Any) {
                        val cartHost = activity.callback
                        cartHost!!.hideProgress()
                        // An empty failure text is treated as nothing to report, so the dialog
                        // simply closes.
                        if (!TextUtils.isEmpty(response.toString())) {
                            val msg = response.toString()
                            if (!TextUtils.isEmpty(msg)) {
                                activity.showServerMessage(msg)
                            }
                        } else {
                            dialog?.dismiss()
                        }
                    }
                }).execute()
            } catch (e: Exception) {
            }

        }

        /**
         * Body of the gift card sheet's apply button. The trimmed code is checked in order: empty
         * gives an inline error, no connection gives another, and only a non-empty code with a
         * connection starts ApplyCouponTask. During the request the progress dots replace the
         * button and the input is disabled so the code cannot change mid-flight. Success redraws
         * the checkout, clears CartCache and closes the sheet; failure puts the server text under
         * the field, or closes the sheet when the text is empty, and then restores the controls.
         */
        private fun applyGiftCoupon(input: EditText?, lay_textInput: TextInputLayout, activity: SinglePageCheckoutActivity, progressBar: DotProgressBar?, apply_btn: TextView, v: View) {
            AnalyticsLogger.log("SinglePageCheckoutActivityshowGiftCouponDialog-tv_proceed_button")
            val enteredCoupon = input!!.text.toString()
            // The predicate strips leading and trailing characters up to and including the space
            // character, so tabs and newlines go too: a code typed with two leading spaces and a
            // trailing newline comes out bare.
            val couponCode = enteredCoupon.trim { it <= ' ' }
            if (couponCode.isEmpty()) {
                lay_textInput.isErrorEnabled = true
                val couponNotAvailable = SpannableString(activity.getString(R.string.offer_empty_gift))
                // The ErrorSpan covers the whole message, from index 0 to its length, so all of it
                // takes the configured error colour.
                couponNotAvailable.setSpan(ErrorSpan(AppConfig.errorColor), 0, couponNotAvailable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                lay_textInput.error = couponNotAvailable

            } else if (!activity.networkHelper.isConnected) {
                //Check if Internet present
                lay_textInput.isErrorEnabled = true
                val msg = SpannableString(activity.getString(R.string.internet_unavailble))
                msg.setSpan(ErrorSpan(AppConfig.errorColor), 0, msg.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                lay_textInput.error = msg

            } else {
                // An earlier error is cleared before the request, so a stale message does not sit
                // under the field while it runs.
                lay_textInput.isErrorEnabled = false
                lay_textInput.error = ""
                progressBar!!.visibility = View.VISIBLE
                apply_btn.visibility = View.INVISIBLE
                input.isEnabled = false
                val bundle = Bundle()
                bundle.putSerializable("TAG", activity.getString(R.string.tag_apply))
                bundle.putString(activity.getString(R.string.tag_code), couponCode)

                // The bundle carries the operation tag and the trimmed code; the callback closes
                // over the sheet's views so it can restore them.
                ApplyCouponTask(-1, null, activity.applicationContext, bundle, object : TaskCallback {
                    override fun onTaskCompleted(response: Any) {
                        activity.openOffers()
                        activity.clearCart()
                        if (activity.bottomSheet != null) activity.bottomSheet!!.dismiss()
                    }

                    // Non-empty text becomes the field's error and the sheet stays open for
                    // another try; an empty text closes the sheet.
                    override fun onTaskFailed(response: Any) {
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
                        // These three lines run for both kinds of failure, so the button and input
                        // come back even when the sheet was just dismissed.
                        progressBar.visibility = View.GONE
                        apply_btn.visibility = View.VISIBLE
                        input.isEnabled = true
                    }
                }).execute()
            }

        }
    }

    /**
     * Integrations passed in by the caller. They go into CheckoutTask, into the cart JSON of the
     * address hook and on to OnePageCheckoutActivity, and isNoteChanged takes the checkout note
     * from the entry of type note.
     */
    private var integrations: java.util.ArrayList<IntegrationsModel> ? = null
    /**
     * Checkout hooks from the hooks extra. The key setCheckoutBehaviourWithAddress switches the
     * screen to an address-only flow: submitCheckout creates no server checkout and
     * processCheckout opens a container screen with the hook's JSON instead of paying.
     */
    private var checkoutBehaviours: java.util.HashMap<String, String> ? = null
    /**
     * Order attributes from the caller, sent with CheckoutTask and compared with the checkout's
     * customAttributes by attributesChanged to decide whether the checkout must be updated or
     * recreated.
     */
    private var currentAttributes: java.util.HashMap<String, String> ? = null
    private lateinit var layoutInflater: LayoutInflater
    /**
     * Holder of the current checkout (checkoutNew) and the local discount; it is fetched again in
     * onResume, loadCheckout and the refresh callbacks, and members read the checkout through it
     * each time.
     */
    private var sdkUtility: SDKUtility? = null
    private var baseLibHelper: BaseLibHelper? = null
    private var isNewCheckout = false
    /**
     * Set to this activity in onCreate; the removal failure paths call hideProgress through it.
     */
    private var callback: CartHost? = null
    /**
     * When true, submitCreditCard sends the checkout's shipping address as billing; onDataReceived
     * and the billing row set up in onFeatureInput flip it as the user picks a separate billing
     * address or goes back.
     */
    private var billingSameAsShipping = true
    /**
     * Null means no address yet: updateAddressUi shows the empty state and disables the button,
     * and processCheckout asks for an address instead of paying.
     */
    private var shippingAddress: AddressModel? = null
    private var billingAddress: AddressModel? = null
    /**
     * Payment option chosen before this screen. Its id decides between card payment and web
     * checkout, and the object travels on to the confirmation and web screens.
     */
    private var paymentOption: PaymentOptionsModel? = null
    /**
     * Card data received in onFeatureInput; submitCreditCard reads the keys number, firstName,
     * lastName, expireMonth, expireYear and verificationCode from it.
     */
    private var creditCardDetails: JSONObject? = null
    /**
     * True when the incoming payment option id equals the credit card string; onCreate uses it to
     * show the card section.
     */
    private var isCreditCardSelected = false
    private var isSetupComplete = false
    var binding: CheckoutPageBaseBinding? = null
        private set
    /**
     * Guest checkout setting. It is tested for the required, optional and disabled strings, with
     * contains in onCreate and showAddressDialog and with equals in updateSignInPrompt and the
     * list version of showAddressDialog.
     */
    private var checkoutAsGuestSetting: String? = null

    /**
     * Applied code as displayed, with the mobile discount keyword stripped; empty means no coupon.
     * The coupon row opens the apply sheet only while it is empty and not locked.
     */
    private var couponCode = ""
    /**
     * Latest coupon or gift card sheet; each show method replaces it, and the success paths of the
     * coupon tasks dismiss whichever one is current.
     */
    private var bottomSheet: BottomSheetDialog? = null
    /**
     * Processing dialog for the nothing-due path; it is built once, cannot be cancelled and is
     * shown again on later taps.
     */
    private var alertDialog: AlertDialog? = null
    /**
     * Guards against double submission: it is raised when a card payment or a checkout reload
     * starts and lowered when those tasks report back.
     */
    private var isProcessing = false
    /**
     * Summary rows built on the device by getOrderDetailsItems from the local cart, drawn by
     * populateOrderDetails before a server checkout exists.
     */
    private var orderDetailsItems: java.util.ArrayList<OrderDetailsItemModel>? = null
    private var productLoader: AppDetailsHelper? = null
    /**
     * Raised while a coupon removal runs; while it is true, tapping the coupon row does not open
     * the apply sheet.
     */
    var isCouponLocked = false
    private var shopifyClient: CreditCard? = null
    /**
     * JSON text read from preferences under tag_shopify_country_list. updateAddressUi parses it as
     * an object whose keys are compared with the address country and whose values are arrays of
     * country and currency details.
     */
    private var checkoutId: String? = null
    private var isRefreshPending = false
    private var isAddressUpdated = false
    /**
     * Boolean preference under tag_shopify_currency. When true, updateAddressUi sets the shipping
     * currency from the JSON above, onCreate resets it for signed-out users, and fetchAddresses
     * and updateCartItems take their alternate paths.
     */
    private var checkoutAddressReady = false
    private var isViewCreated = false
    private var cartManager: AppDataHandler? = null
    /**
     * Request code for the guest email screen opened by onViewClick; onActivityResult reads
     * email_id from its result.
     */
    private val emailRequestCode = 203
    /**
     * Set from the checkout_summary_page config (object2); when false the gift card row is hidden,
     * and when both this and isBillingSaved are false, textEighteen and layoutSeventeen are hidden
     * too.
     */
    var isShippingSaved = true
    /**
     * Set from the same config (object1); it shows or hides the coupon row, and setCouponVisible
     * keeps that row hidden while it is false.
     */
    var isBillingSaved = true

    /**
     * Gate for processCheckout: a tap does nothing unless this is true. It turns true once a
     * shipping line is set, when the checkout needs no shipping or when the address hook is
     * configured, and false when checkout creation or shipping rates fail.
     */
    private var isAddressOnly = false
    private var isOffersVisible = false
    /**
     * Amount due. It starts from the intent, is recomputed from the cart in updateCartSummary and
     * replaced by the checkout's paymentDue in updateCheckoutSummary and updateCheckoutTotals;
     * analytics and the confirmation screen receive it.
     */
    private var paymentAmount = 0f
    /**
     * When true, every item list holds just the single buy-now item instead of the cart.
     */
    private var isFromBuyNow = false
    private var addressSelectionShown: Boolean = false
    /**
     * Guest email, empty for a signed-in customer. It is filled from the intent, from an address
     * that carries an email or from the guest email screen, and cleared after sign-in or
     * registration.
     */
    private var guestEmail: String = ""

    /**
     * Order matters here: the binding and cart handler must exist before any view or cart read,
     * the intent extras are read before the views they switch are set up, and fetchAddresses runs
     * last because it may start creating or updating the server checkout. Until then the screen
     * shows rows and totals worked out from the local cart.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.binding = DataBindingUtil.setContentView(this, R.layout.activity_single_page)
        val context: Context = this
        cartManager = AppDataHandler.getInstance(context)
        // appDataHandler and cartManager point to the same instance; the summary methods read the
        // former and the item methods the latter.
        appDataHandler = cartManager
        callback = this
        val intent = intent
        if (intent != null) {
            // Defaults to the normal cart flow when the flag is absent.
            isFromBuyNow = intent.getBooleanExtra(getString(R.string.tag_is_from_buy_now), false)
            paymentAmount = intent.getFloatExtra("payment_amount", 0.0F)
            val bundle = intent.extras
            if (bundle != null) {
                addressSelectionShown = bundle.getBoolean(getString(R.string.is_guest_login), false)
                guestEmail = bundle.getString(getString(R.string.guest_email), "")
            }
            if (intent.hasExtra("hooks")) {
                checkoutBehaviours = intent
                    .getSerializableExtra("hooks") as HashMap<String, String>
            }
            if (intent.hasExtra("order_attributes")) {
                currentAttributes = intent
                    .getSerializableExtra("order_attributes") as HashMap<String, String>
            }
            if (intent.hasExtra(getString(R.string.integrations))) {
                integrations = intent
                    .getSerializableExtra(getString(R.string.integrations)) as java.util.ArrayList<IntegrationsModel>
            }
            if (intent.hasExtra(getString(R.string.is_user_loged_in))) {
                checkoutAsGuestSetting = intent.getStringExtra(getString(R.string.is_user_loged_in))
            }

            // A card payment option turns on the card section below; any other option leaves it
            // hidden.
            if (intent.hasExtra("payment_option_selected")) {
                paymentOption = intent.getParcelableExtra("payment_option_selected")
                if (paymentOption!!.getId()
                        .equals(getString(R.string.credit_card))
                ) isCreditCardSelected = true
            }
            layoutInflater = getLayoutInflater()
        }

        // The sign-in link opens the login screen under request 201; a result whose login extra
        // equals 10 clears the guest email and loads addresses for the customer.
        binding!!.summaryText.setOnClickListener {
            AnalyticsLogger.logEvent("SinglePageCheckoutActivity" + "btn_myprofile_login" + "-setOnClickListener")
            val intent = Intent(applicationContext, LoginActivity::class.java)
            intent.putExtra("isFromPlaceOrder", true)
            intent.putExtra(
                applicationContext.getString(R.string.tag_analytics_macro_source_screen),
                getString(R.string.title_checkout)
            )
            intent.putExtra("is_guest_login", false)
            startActivityForResult(intent, 201)
            overridePendingTransition(
                R.anim.shopify_right_in,
                R.anim.shopify_left_out
            )
        }

        // Singletons fetched after the intent is read and before any method that touches the
        // checkout runs.
        sdkUtility = SDKUtility.getInstance(applicationContext)
        baseLibHelper = BaseLibHelper.getInstance()
        productLoader = AppDetailsHelper.getInstance()
            if (isCreditCardSelected) {
                binding!!.linearLayoutThree.visibility = View.VISIBLE
                binding!!.textEight.visibility = View.VISIBLE
            } else {
                binding!!.linearLayoutThree.visibility = View.GONE
                binding!!.textEight.visibility = View.GONE
            }

            // The first matching word wins: required hides the guest link and keeps sign-in,
            // optional shows both, disabled hides sign-in. An empty setting changes neither view.
            if (!TextUtils.isEmpty(checkoutAsGuestSetting)) {
                if (checkoutAsGuestSetting!!.contains(getString(R.string.required), ignoreCase = false)) {
                    binding!!.textTwentyThree.visibility = View.GONE
                    binding!!.summaryText.visibility = View.VISIBLE
                } else if (checkoutAsGuestSetting!!.contains(
                        getString(R.string.optional),
                        ignoreCase = false
                    )
                ) {
                    binding!!.textTwentyThree.visibility = View.VISIBLE
                    binding!!.summaryText.visibility = View.VISIBLE
                } else if (checkoutAsGuestSetting!!.contains(
                        getString(R.string.disabled),
                        ignoreCase = false
                    )
                ) {
                    binding!!.summaryText.visibility = View.GONE
                }
            }

            // All six section icons share one tint colour.
            binding!!.iconSeventeen.setColorFilter(resources.getColor(R.color.checkout_offers_section_icon_color))
            binding!!.arrowIcon.setColorFilter(resources.getColor(R.color.checkout_offers_section_icon_color))
            binding!!.iconEleven.setColorFilter(resources.getColor(R.color.checkout_offers_section_icon_color))
            binding!!.iconTwelve.setColorFilter(resources.getColor(R.color.checkout_offers_section_icon_color))
            binding!!.iconThirteen.setColorFilter(resources.getColor(R.color.checkout_offers_section_icon_color))
            binding!!.iconFourteen.setColorFilter(resources.getColor(R.color.checkout_offers_section_icon_color))

            // Loaded once here; updateAddressUi reads both values on every address change.
            checkoutId = AppPreferences.getString(
                getString(R.string.tag_shopify_country_list),
                null
            )
            checkoutAddressReady = AppPreferences.getBoolean(
                getString(R.string.tag_shopify_currency),
                false
            )


            // The checkout runs on ACTION_DOWN, before the finger lifts, and the event is then
            // passed to the view's own handling so the press state still shows; true is returned
            // only when the view is null.
            binding!!.actionButton.setOnTouchListener { view, motionEvent ->
                if (motionEvent?.action == MotionEvent.ACTION_DOWN) {
                    processCheckout()
                }
                view?.onTouchEvent(motionEvent) ?: true
            }

        // The add icon opens the address form; updateAddressUi shows it only while no address
        // exists.
        binding!!.iconImageOne.setOnClickListener {
            showAddressDialog("shipping_address")

        }

        // With an address present, the edit icon opens the address list preselected with it,
        // without validation.
        binding!!.iconImageTwo.setOnClickListener {
            showAddressDialog("shipping_address", false)
        }

        // Card details can only be entered once a shipping address exists; otherwise an alert asks
        // for one.
        binding!!.iconFifteen.setOnClickListener {
            shippingAddress?.let {
                showCardDetails("")
            } ?: kotlin.run {
                showAlertMessage("${getString(R.string.add)} ${getString(R.string.address)}")
            }

        }

        // The payment methods dialog opens only when the checkout lists at least one method;
        // otherwise the tap does nothing.
        binding!!.iconImageThree.setOnClickListener {
            val paymentModels =
                sdkUtility!!.checkoutNew.paymentInfo.paymentMethods
            if (paymentModels.size > 0) {
                showCreditCardDialog()
            }
        }


        // A coupon already shown, or a removal still running, keeps the apply sheet closed.
        binding!!.layoutEight.setOnClickListener {
            AnalyticsLogger.logEvent("SinglePageCheckoutActivity" + "layout_coupon_code" + "-setOnClickListener")
            if (TextUtils.isEmpty(couponCode) && !isCouponLocked) {
                showApplyCouponDialog()
            }
        }

        // The gift card sheet opens on every tap, with no such guard.
        binding!!.layoutNine.setOnClickListener {
            AnalyticsLogger.logEvent("SinglePageCheckoutActivity" + "layout_gift_card" + "-setOnClickListener")
            showGiftCouponDialog()
        }

        // the removed coupon's code may be carried in the view's tag
        binding!!.iconTwelve.setOnClickListener { view1: View ->
            if (NetworkChecker.isConnected()) {
                var code = couponCode
                try {
                    // The tag set by the discount views holds the unstripped code, so it is
                    // preferred over couponCode, from which the mobile keyword was removed.
                    if (view1.tag != null) code = view1.tag.toString()
                } catch (ignored: Exception) {
                }
                showRemoveCouponWarningPopup(code!!)
            } else {
                showAlertMessage(getString(R.string.check_internet))
            }
        }

        // recyclerView
        binding!!.recyclerViewTwo
            .layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        // Items are laid out as a horizontal strip.
        binding!!.recyclerViewTwo.setHasFixedSize(true)
        try {
            // Local rows are drawn at once so totals appear before any server checkout; a failure
            // here leaves the section empty rather than stopping the screen.
            orderDetailsItems =
                getOrderDetailsItems(
                    isFromBuyNow,
                    this
                )
            if (orderDetailsItems != null) {
                if (orderDetailsItems!!.size > 0) populateOrderDetails()
            }
        } catch (ignored: Exception) {
        }

        // A signed-out user has no address yet, so the shipping currency falls back to the base
        // currency format until updateAddressUi picks one from the address country.
        if (SDKUtility.getCustomer() == null && checkoutAddressReady) {
            AppConfig.currencySettings.shippingCurrency =
                AppConfig.currencySettings.currency_format
        }
        // The config answer arrives later and only shows or hides the coupon and gift card rows.
        loadCheckoutConfig()

        // updateCartSummary sets paymentAmount from the cart; populateOrderDetails draws the local
        // rows again and does nothing when there are none; updateItemsView fills the item strip;
        // fetchAddresses then starts the address path.
        updateCartSummary()
        populateOrderDetails()
        updateItemsView()
        updateSignInPrompt()
        fetchAddresses()

        // analytics screen event
        AnalyticsTracker.trackScreen(getString(R.string.tag_analytics_checkout), this)
    }

    /**
     * Set once a shipping line is applied, or when no rate is needed; the card branch of
     * processCheckout submits only while it is true.
     */
    private var isShippingRequired = false
    private var statusText: String? = null
    private var isUpdating = false
    /**
     * setLoading stores it; when true together with checkoutAddressReady, fetchAddresses copies
     * the checkout's address into the current one instead of taking the customer's default.
     */
    private var isLoading = false

    /**
     * Place-order handler. Offline it only shows a toast, and while isAddressOnly is false nothing
     * happens. Otherwise the address hook, when configured, opens a container screen; a shipping
     * address with a payment option pays by card, goes to web checkout or, when nothing is due,
     * reloads the checkout behind a dialog; no address asks for one. An address without a payment
     * option does nothing.
     */
    private fun processCheckout() {
        if (connectivityChecker.isConnected()) {
            if (isAddressOnly) {
                // Hook path: the hook's JSON is enriched with the address, screen, event and cart,
                // wrapped with feature name, container id and app details, and handed to
                // MainActivityContainer; any failure here is only printed.
                if (checkoutBehaviours != null && checkoutBehaviours!!.containsKey("setCheckoutBehaviourWithAddress")) {
                    try {
                        val checkoutResultJsonObject = JSONObject(checkoutBehaviours!!["setCheckoutBehaviourWithAddress"])
                        val appDetailsHelper = AppDetailsHelper.getInstance()
                        val addressResultJsonObject = appDetailsHelper.getAddressJson(applicationContext, shippingAddress, guestEmail)
                        // put replaces existing keys, so address fields override hook fields of
                        // the same name.
                        for (key in addressResultJsonObject.keys()) {
                            try {
                                checkoutResultJsonObject.put(key, addressResultJsonObject[key])
                            } catch (e: Exception) { e.printStackTrace() }
                        }
                        AppConfig.isBuyNow = isFromBuyNow
                        checkoutTracker.trackCheckout(sdkUtility!!.checkoutNew.id, paymentOption)
                        val appDataHandler = AppDataHandler.getInstance(applicationContext)
                        var lineItems = ArrayList<ShoppingCartItem>()
                        // Buy-now sends only the buy-now item; otherwise the whole cart list from
                        // the data handler is used.
                        if (isFromBuyNow) lineItems.add(appDataHandler.buyNowItem) else lineItems = appDataHandler.shoppingCartData
                        try {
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
                        // The container screen is launched for a result under
                        // REQUEST_FULL_ORDER_DATA.
                        startActivityForResult(intent, REQUEST_FULL_ORDER_DATA)
                    } catch (e: Exception) { e.printStackTrace() }
                } else if (shippingAddress != null) {
                    if (paymentOption != null) {
                        // paymentDue is text; a value such as 0.00 parses to zero and takes the
                        // nothing-due branch below.
                        if (java.lang.Double.parseDouble(sdkUtility!!.checkoutNew.paymentDue) > 0) {
                            if (paymentOption!!.id.equals(getString(R.string.credit_card), ignoreCase = true)) {
                                // Both the applied shipping line and the card data are needed;
                                // missing either opens the card dialog, even when a card was
                                // already entered but no rate has been applied yet.
                                if (isShippingRequired && creditCardDetails != null) {
                                    // With a separate billing address chosen it must be present;
                                    // otherwise the shipping address serves as billing. A separate
                                    // choice with no billing address falls through and nothing
                                    // happens.
                                    if (!billingSameAsShipping && billingAddress != null) {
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
                                // The flag is raised before the dialog so a second tap during the
                                // reload does nothing.
                                isProcessing = true
                                if (alertDialog == null) {
                                    val analyticsTracker = this.analyticsTracker
                                    alertDialog = analyticsTracker.createDialog(this@SinglePageCheckoutActivity, getString(R.string.payment_under_processing), layoutInflater)
                                    alertDialog!!.setCancelable(false)
                                }
                                alertDialog!!.show()
                                // The checkout is fetched again by id; a returned checkout
                                // replaces checkoutNew, and resetCheckout then opens the
                                // confirmation if it is completed or redraws it otherwise.
                                val graphConfigTask = CheckoutUseCase(TaskExecutor.getInstance(), SDKUtility.graphClient())
                                graphConfigTask.execute(ID(sdkUtility!!.checkoutNew.id), object : UseCase.Callback<ConfigModel> {
                                    override fun onResponse(response: ConfigModel?) {
                                        try {
                                            if (response?.object1 != null) {
                                                sdkUtility!!.setCheckoutNew(response.object1 as Checkout)
                                            }
                                            binding!!.actionButton.visibility = View.VISIBLE
                                            binding!!.spinnerProgress.visibility = View.INVISIBLE
                                            resetCheckout()
                                            isProcessing = false
                                        } catch (e: Exception) { e.printStackTrace() }
                                    }

                                    // On error the stored checkout is kept and resetCheckout runs
                                    // with it.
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
                    // No shipping address: the add-address form opens after the toast.
                    showToast(getString(R.string.add) + " " + getString(R.string.address))
                    showAddressDialog("shipping_address")
                }
            }
        } else {
            showToast(getString(R.string.check_internet))
        }
    }

    /**
     * Opens the add-address form. With the required setting only a signed-in customer gets the
     * form and anyone else sees a sign-in toast. Otherwise the form opens for everyone and also
     * asks for an email when a non-empty setting that is not required meets a signed-out user with
     * no customer; an empty setting does not ask.
     */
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
            if (!TextUtils.isEmpty(checkoutAsGuestSetting) && !checkoutAsGuestSetting!!.contains(getString(R.string.required)) &&
                !Utility.getInstance(applicationContext).IsUserLoggedIn() && SDKUtility.getCustomer() == null
            ) {
                bundle.putBoolean("add_email", true)
            }
            if (!TextUtils.isEmpty(address_type))
                bundle.putString("address_type", address_type)
            bundle.putString("source_screen", "checkout_single_page")
            addressDialogFragment.arguments = bundle
            addressDialogFragment.show(supportFragmentManager, addressDialogFragment.tag)
        }
    }

    /**
     * Picks the shipping address for the current user and passes on to updateAddressUi. A guest
     * email loads that guest's saved addresses; a signed-in customer takes the default address or,
     * in the case below, keeps the current one; with neither, the shipping section is hidden.
     */
    fun fetchAddresses() {
        if (!TextUtils.isEmpty(guestEmail)) {
            val customerModel = AddressModel()
            customerModel.email = guestEmail
            AddressTask(
                -1, null, applicationContext, customerModel, getString(R.string.list),
                object : TaskCallback {
                    override fun onTaskCompleted(response: Any) {
                        // The first returned address becomes the shipping address; an empty list
                        // keeps the current one, and the address views follow either way.
                        val addreses = response as ArrayList<AddressModel>
                        if (addreses.size > 0) {
                            shippingAddress = addreses[0]
                        }
                        updateAddressUi()
                    }

                    // A failed lookup leaves the address and its views as they were.
                    override fun onTaskFailed(response: Any) {}
                }
            ).start()
        } else if (SDKUtility.getCustomer() != null) {
            // A customer object without the signed-in flag keeps the current address unchanged
            // before the views are updated.
            if (Utility.getInstance(applicationContext).IsUserLoggedIn() &&
                SDKUtility.getCustomer() != null
            ) {
                // The existing object keeps its id and email but takes every field that
                // addressChanged compares from the checkout, so the next updateCheckoutState sees
                // no address change for it. A null shippingAddress stays null.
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
                    // A customer without a default address leaves shippingAddress null, which
                    // updateAddressUi shows as the empty state.
                    shippingAddress = SDKUtility.getCustomer().defaultAddress
                }
            }
            updateAddressUi()
        } else {
            // Neither a guest email nor a customer: the views follow the current address and the
            // shipping section is hidden.
            updateAddressUi()
            binding!!.layoutFour!!.visibility = View.GONE
        }
    }

    /**
     * Builds a fresh coupon sheet each time and stores it in bottomSheet. The input is checked
     * like the gift card sheet, then applyCouponCode runs with the sheet's views; the apply button
     * is passed in as errorTxt, so the failure path's visibility call on errorTxt brings the
     * button back.
     */
    private fun showApplyCouponDialog() {
        AnalyticsLogger.log("SinglePageCheckoutActivityshowApplyCouponDialog")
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
        // Any current code is prefilled with the cursor placed at its end.
        if (!TextUtils.isEmpty(couponCode)) {
            offerText.setText(couponCode)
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
                val coupon = offerText.text.toString().trim()
                if (coupon.isEmpty()) {
                    offerInputLayout.isErrorEnabled = true
                    val errorString = SpannableString(getString(R.string.offer_empty_coupon))
                    errorString.setSpan(
                        ErrorSpan(AppConfig.errorStyle), 0, errorString.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    offerInputLayout.error = errorString
                    // Returns from the click lambda only; the sheet stays open showing the error.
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
                // Progress dots replace the button and the field is locked until applyCouponCode
                // reports back.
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

    /**
     * When true, onStart hides the toolbar navigation icon and the back arrow.
     */
    private var isLoading2: Boolean = false
    private var currentCode: String = ""

    /**
     * Gift card variant of the offers sheet. The layout is set by id, so views are looked up on
     * the sheet and come back nullable; the click work is done by applyGiftCoupon in the
     * companion.
     */
    private fun showGiftCouponDialog() {
        AnalyticsLogger.log("SinglePageCheckoutActivityshowGiftCouponDialog")
        val activity = this
        bottomSheet = BottomSheetDialog(this@SinglePageCheckoutActivity)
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

    /**
     * Confirmation before removing a coupon: yes removes the given code, no only dismisses.
     * Failures to build the dialog are swallowed.
     */
    private fun showRemoveCouponWarningPopup(enteredCoupon: String) {
        try {
            AnalyticsLogger.log("SinglePageCheckoutActivityshowRemoveCouponWarningPopup")
            val activity = this
            androidx.appcompat.app.AlertDialog.Builder(this)
                    .setTitle(getString(R.string.dialog_update_cart_alert))
                    .setMessage(getString(R.string.msg_are_you_sure_coupon))
                    .setPositiveButton(android.R.string.yes) { di, i -> onRemoveCouponConfirmed(activity, enteredCoupon, di, i) }
                    .setNegativeButton(android.R.string.no) { dialog, which -> onDialogDismiss(dialog, which) }
                    .show()
        } catch (ignored: Exception) {
        }

    }

    /**
     * Removes a coupon. With a server checkout a RemoveCouponTask runs and the coupon row is reset
     * on success; guest checkouts then fetch the cart again with a callback given the previously
     * selected rate, others redraw the checkout and close the sheet. Without a checkout the local
     * rows are rebuilt from the cart. isCouponLocked is raised at the start and lowered here only
     * on the non-guest success path and on a failure with no message.
     */
    private fun removeCoupon(couponCode: String) {
        try {
            if (sdkUtility!!.checkoutNew != null) {
                val bundle = Bundle()
                isCouponLocked = true
                bundle.putSerializable("TAG", getString(R.string.remove))
                bundle.putString(getString(R.string.tag_code), couponCode)
                RemoveCouponTask(-1, null, applicationContext, bundle, object : TaskCallback {
                    override fun onTaskCompleted(response: Any) {
                        this@SinglePageCheckoutActivity.couponCode = ""
                        CartCache.clear()
                        binding!!.textTwentyFour.visibility = View.VISIBLE
                        binding!!.layoutSixteen.visibility = View.GONE
                        binding!!.iconTwelve.visibility = View.GONE
                        val checkoutNew = sdkUtility!!.checkoutNew
                        val selectedRate = checkoutNew.selectedRate
                        if (checkoutNew.isGuestCheckout) {
                            // The same bundle, still holding the remove tag and the code, is
                            // handed to FetchCartTask.
                            FetchCartTask(-1, null, applicationContext, getString(R.string.list), bundle, ShippingRateCallback(selectedRate, this@SinglePageCheckoutActivity)).execute()
                        } else {
                            openOffers()
                            clearCart()
                            bottomSheet?.dismiss()
                            isCouponLocked = false
                        }
                    }

                    // A failure with a message shows it and leaves the lock raised; one without
                    // closes the sheet and unlocks.
                    override fun onTaskFailed(response: Any) {
                        val cartHost = callback
                        cartHost!!.hideProgress()
                        if (!TextUtils.isEmpty(response.toString())) {
                            val error = response.toString()
                            if (!TextUtils.isEmpty(error)) {
                                showServerMessage(error)
                            }
                        } else {
                            bottomSheet?.dismiss()
                            isCouponLocked = false
                        }
                    }
                }).execute()
            } else {
                // No server checkout: the cache is cleared and the local rows are rebuilt from the
                // cart, redrawn only when there is at least one.
                CartCache.clear()
                orderDetailsItems = getOrderDetailsItems(isFromBuyNow, this)
                if (orderDetailsItems != null) {
                    if (orderDetailsItems!!.size > 0) {
                        populateOrderDetails()
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Hands payment to the web checkout screen. The payment option is passed to
     * trackingHelper.savePaymentOption with the checkout id, and orderId starts as 0;
     * onActivityResult treats an orderId starting with 0 as no order placed. The result arrives
     * under request 301.
     */
    private fun openWebCheckout(model: PaymentOptionsModel) {
        try {
            AppConfig.isFromBuyNow = isFromBuyNow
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
            startActivityForResult(intent, 301)
            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)

        } catch (ignored: Exception) {
        }

    }

    /**
     * Opens the card issuer's confirmation page in the same container. The page address goes into
     * elements_json, and the TAG bundle marks the type as 3d-secure and carries the whole
     * ThreeDSecureInfo. Sharing request 301 means its return is handled like a web checkout
     * return.
     */
    private fun open3DSecureWebView(threeDSecureInfo: ThreeDSecureInfo) {

        try {
            val feature_details_json = JSONObject()

            feature_details_json.put("feature_name", getString(R.string.title_checkout))
            feature_details_json.put("container_id", "1")

            val intent = Intent(applicationContext, MainActivityContainer::class.java)
            val elementJson = JSONObject()
            elementJson.put("webview_url", threeDSecureInfo.webviewUrl)
            feature_details_json.put("elements_json", elementJson)
            intent.putExtra("feature_details", feature_details_json.toString())
            intent.putExtra("payment_amount", 0)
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

    /**
     * Confirmation before removing a gift card; details is the card row's JSON, passed on to
     * removeGiftCard.
     */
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

    /**
     * The dialog cannot be cancelled, so it can only be left through OK, whose handler applies a
     * shipping rate or marks shipping as handled.
     */
    fun showMessageDialog(message: String) {
        val activity = this
        AlertDialog.Builder(this@SinglePageCheckoutActivity)
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton(getString(R.string.Ok)) { dialog, which -> onShippingRateSelected(activity, dialog, which) }
                .create()
                .show()
    }

    /**
     * Redraws from the server checkout: item strip and count, order rows, then totals. Without a
     * checkout it does nothing; openOffers is an alias for it.
     */
    fun loadCheckout() {
        sdkUtility = SDKUtility.getInstance(applicationContext)
        if (sdkUtility!!.checkoutNew != null) {
            updateCartItems()
            displayOrderDetails()
            updateCheckoutTotals()
        }
    }

    /**
     * The count uses the plural resource only above one item, so zero items read as singular. When
     * tracking is enabled the strip is filled after product details load, with fetchProducts run
     * only under checkoutAddressReady; otherwise the adapter is set straight from the checkout
     * line items.
     */
    private fun updateCartItems() {
        val lineItems = sdkUtility!!.checkoutNew.lineItems
        if (lineItems.size > 1) {
            binding!!.textNineteen.text = String.format(getString(R.string.msg_items_count_normal), lineItems.size)
        } else {
            binding!!.textNineteen.text = String.format(getString(R.string.msg_item_count_normal), lineItems.size)
        }
        if (trackingHelper.isTrackingEnabled) {
            val products = ArrayList<ProductModel>()
            for (lineItem in lineItems) {
                val product = ProductModel()
                product.setProduct_id(lineItem.productId)
                products.add(product)
            }
            if (products.size > 0) {
                loadProducts(products)
                if (checkoutAddressReady) {
                    fetchProducts(products)
                }
            }
        } else {
            binding!!.recyclerViewTwo.visibility = View.VISIBLE
            binding!!.recyclerViewTwo.adapter = CartItemsAdapter(applicationContext, lineItems)
        }
    }

    // sum of the order detail rows, added or subtracted by their sign
    private var orderTotal = 0f

    /**
     * Fetch the given products, then show the checkout line items
     * @param products products to fetch
     */
    private fun fetchProducts(products: java.util.ArrayList<ProductModel>) {

        // The line item list is captured before the request, and the adapter is built from it in
        // both outcomes, so the strip appears whether the details load or not.
        val lineItems = sdkUtility!!.checkoutNew.lineItems

        baseLibHelper!!.getProductDetails(this, products, "checkout", null, true, true,
            object : TaskCallback {
                override fun onTaskCompleted(result: Any?) {
                    binding!!.recyclerViewTwo.visibility = View.VISIBLE
                    binding!!.recyclerViewTwo.adapter = CartItemsAdapter(applicationContext, lineItems)
                    binding!!.recyclerViewTwo.adapter!!.notifyDataSetChanged()

                }

                override fun onTaskFailed(result: Any?) {
                    binding!!.recyclerViewTwo.visibility = View.VISIBLE
                    binding!!.recyclerViewTwo.adapter = CartItemsAdapter(applicationContext, lineItems)
                    binding!!.recyclerViewTwo.adapter!!.notifyDataSetChanged()

                }

            })
    }

    /**
     * Local counterpart of updateCartItems: it fills the strip from the cart or the buy-now item
     * before a server checkout exists. An empty list leaves the strip as it was but still writes
     * the count.
     */
    private fun updateItemsView() {
        var orderItems: ArrayList<ShoppingCartItem> = ArrayList<ShoppingCartItem>()

        // cartManager must already be set; onCreate does so first.
        if (isFromBuyNow) {
            orderItems.add(cartManager!!.getBuyNowItem())
        } else {
            orderItems = cartManager!!.getCartItems()
        }

        if (orderItems.size > 0) {
            binding!!.recyclerViewTwo.visibility = View.VISIBLE
            binding!!.recyclerViewTwo.adapter = CartAdapter(applicationContext, orderItems)
        }
        if (orderItems.size > 1) {
            binding!!.textNineteen.text =
                String.format(getString(R.string.msg_items_count_normal), orderItems.size)
        } else {
            binding!!.textNineteen.text =
                String.format(getString(R.string.msg_item_count_normal), orderItems.size)
        }
    }

    /**
     * Populate the order detail rows, the coupon views and the order total
     */
    private fun populateOrderDetails() {
        // Nothing happens when there are no rows, so whatever is shown stays.
        if (orderDetailsItems != null && orderDetailsItems!!.size != 0) {

            binding!!.layoutNineteen.visibility = View.VISIBLE
            // Old rows are removed first, so repeated calls do not stack duplicates.
            binding!!.linearLayoutFour.removeAllViews()

            // Reset on every call so the total reflects only the rows drawn now.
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


                // A shipping row with amount 0 reads as free in green; the row name is compared
                // ignoring case.
                if (rowName.equals(getString(R.string.shipping_charges), ignoreCase = true) && rowValue == 0f) {
                    valueTextView.text = getString(R.string.label_free)
                    valueTextView.setTextColor(resources.getColor(R.color.green))
                } else {
                    valueTextView.text = AnalyticsTracker.formatPriceWithCurrency(valueItem.amount.toString())
                }

                // add value amount according to sign of value
                if (valueItem.isAdd) {
                    // Example: subtotal 100 added, discount 15 subtracted and tax 8 added give 100
                    // - 15 + 8 = 93.
                    orderTotal += valueItem.amount
                } else {
                    orderTotal -= valueItem.amount
                }
                // add view
                binding!!.linearLayoutFour.addView(rowView)
            }
            // check if discount is applicable
            val discountModel = DiscountHolder.discount
            // The coupon views show only for an applicable discount with a code and a positive
            // amount; otherwise they are hidden and couponCode is cleared.
            if (discountModel != null && discountModel.applicable && discountModel.code.isNotEmpty() && discountModel.amount.toDouble() > 0.0f) {

                binding!!.layoutSixteen!!.visibility = View.VISIBLE
                binding!!.textTwentyFour.visibility = View.GONE
                // make coupon details view visible
                binding!!.textFourteen.visibility = View.VISIBLE
                binding!!.iconTwelve.visibility = View.VISIBLE

                couponCode = discountModel.code

                // A stored keyword is removed wherever it appears in the displayed code, e.g.
                // keyword APP turns SAVE10APP into SAVE10.
                val discountKeyword =
                    mainSharedPreferences.getString(getString(R.string.tag_mobile_discount), "")

                if (!TextUtils.isEmpty(discountKeyword!!) && couponCode.contains(discountKeyword)) {
                    couponCode = couponCode.replace(discountKeyword, "")
                }
                val html = Html.fromHtml("<font color=\"#0099cc\">$couponCode</font> " + getString(
                    R.string.msg_discount_applied) + "</font>")
                binding!!.textFifteen.text = html

                val priceWithCurrencySymbol = AnalyticsTracker.formatPriceWithCurrency(discountModel.amount)

                var couponeApplyMsg = getString(R.string.msg_coupon_code_applied_message)
                // A resource containing % is treated as a format and gets the price as its
                // argument; otherwise the price is appended after a space.
                if (couponeApplyMsg.contains('%')) {
                    couponeApplyMsg =
                        getString(R.string.msg_coupon_code_applied_message, priceWithCurrencySymbol)
                    binding!!.textThirteen.text = String.format(couponeApplyMsg)
                } else {
                    binding!!.textThirteen.text =
                        getString(R.string.msg_coupon_code_applied_message) + " " + priceWithCurrencySymbol
                }

                // The tag keeps the unstripped code for the remove icon.
                binding!!.iconTwelve.tag = discountModel.code
            } else {

                // clear the coupon code
                couponCode = ""

                // hide the applied coupon views
                binding!!.layoutSixteen!!.visibility = View.GONE
                binding!!.textTwentyFour.visibility = View.VISIBLE

                // make coupon details view gone
                binding!!.textFourteen.visibility = View.GONE
                binding!!.iconTwelve.visibility = View.GONE
            }

            // update final price in the view
            AppLog.debug("OrderItemTotal", orderTotal.toString() + "...")
            // Both total views get the same signed sum.
            binding!!.textTwentyTwo.text = AnalyticsTracker.formatPriceWithCurrency(orderTotal.toString())
            binding!!.textSeventeen.text = AnalyticsTracker.formatPriceWithCurrency(orderTotal.toString())
        }

    }

    private var extraParams: HashMap<String, String>? = null
    private var baseUtility: BaseUtility? = null
    private var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * Card built by submitCreditCard; openOnePageCheckout forwards its number when that is
     * non-empty.
     */
    private var cardDetails: CreditCard? = null
    private var isInitialized = false
    private var isRefreshing = false
    private var isPaused = false
    private var selectedOption = ""

    // Renders the order details rows, the applied gift cards and the discount summary
    private fun displayOrderDetails() {
        // Runs first so the item count and amount due come from the current checkout.
        updateCheckoutSummary()
        AnalyticsLogger.log("SinglePageCheckoutActivitydisplayOrderDetails")
        val orderDetailsBundle = sdkUtility!!.getOrderDetailsFromCheckOut()
        // The list is required; a bundle without it throws here.
        val orderDetailsItemList = orderDetailsBundle.getParcelableArrayList<OrderDetailsItemModel>(resources.getString(R.string.cart_order_details))!!
        val discountAllocations = sdkUtility!!.checkoutNew.discountAllocations

        if (orderDetailsItemList.size != 0) {
            // With money due the payment section shows either the masked card or a prompt to add
            // one.
            if (sdkUtility!!.checkoutNew != null && sdkUtility!!.checkoutNew.paymentDue.toDouble() > 0) {
                binding!!.layoutSeven.visibility = View.GONE

                // Display selected credit card details in Payment Method
                if (creditCardDetails != null && creditCardDetails!!.has("number")) {
                    val paymentNumber = creditCardDetails!!.getString("number")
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
            // Rows and gift card chips are rebuilt from scratch on each call.
            binding!!.linearLayoutFour.removeAllViews()
            binding!!.flowLayoutPrice.removeAllViews()
            var isGiftCardExist = false
            // Signed sum of the drawn rows, used only when the bundle has no total_price.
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
                    // A gift card row stores the card as JSON in its name; each call appends one
                    // GiftCard per such row to CheckoutSession's applied list.
                    if (orderDetail.id == getString(R.string.tag_gift_card)) {
                        giftCard = gson.fromJson(orderDetail.name, AppliedGiftCard::class.java)
                        val amountUsed = giftCard!!.amountUsed.toString()
                        val balance = giftCard!!.balance.toString()
                        val id = giftCard!!.id
                        val lastCharacters = giftCard!!.lastCharacters
                        val code = GiftCard(amountUsed, balance, id, lastCharacters)
                        CheckoutSession.getAppliedGiftCards().add(code)
                        // The label ends with four stars and the card's last characters, e.g. a
                        // card ending AB12 reads as the gift title, a colon and ****AB12.
                        rowName = getString(R.string.msg_offer_title_gift)+" : ****" + giftCard!!.lastCharacters
                        orderNameString = rowName
                    } else if (orderDetail.id.equals(getString(R.string.tag_discount_coupon), ignoreCase = true)) {
                        // The discount row also stores JSON; it is parsed here and drives the
                        // coupon views further down.
                        discount = gson.fromJson(orderDetail.name, Discount::class.java)
                        rowName = getString(R.string.discount)
                        orderNameString = rowName
                    } else if (orderDetail.id.equals(getString(R.string.tag_shipping_rate), ignoreCase = true)) {
                        // Rows with any other id keep a null label, which shows as empty text.
                        orderNameString = orderDetail.name
                    }
                    // For each row with an id: when no discount was seen yet and SDKUtility holds
                    // a local discount, that one is used; otherwise every line item's discount
                    // allocations are appended to CheckoutSession's invoice list, once per such
                    // row.
                    if (discount == null && sdkUtility!!.localDiscount != null) {
                        discount = sdkUtility!!.localDiscount
                    } else if ((sdkUtility!!.checkoutNew.lineItems.size) > 0) {
                        // Collect the discount allocations of every line item
                        for (index in 0 until sdkUtility!!.checkoutNew.lineItems.size) {
                            CheckoutSession.getInvoiceList().addAll(sdkUtility!!.checkoutNew.lineItems.get(index).discountAllocations!!)
                        }
                    }
                } else {
                    // Rows without an id show their own name.
                    rowName = ""
                    if (TextUtils.isEmpty(orderNameString)) {
                        rowName = orderDetail.name
                    }
                    orderNameString = rowName
                }
                orderDetailsName.text = orderNameString
                var isDiscountFound = false
                // Shipping at 0 reads as free, unless the allocation check below writes over it.
                if (orderDetail.id != null && orderDetail.id.equals(getString(R.string.tag_shipping_rate), ignoreCase = true) && orderDetailListPrice == 0f) {
                    orderDetailsValue.text = getString(R.string.label_free)
                    orderDetailsValue.setTextColor(resources.getColor(R.color.green))
                } else {
                    var price = AnalyticsTracker.formatPrice(java.lang.Float.toString(orderDetail.amount))
                    // Subtracted rows get a leading minus and a space in green, e.g. a discount of
                    // 15 shows as the minus sign before the formatted 15.
                    if(orderDetail.isAdd==false) {
                        price = "-"+" "+price
                        orderDetailsValue.setTextColor(ContextCompat.getColor(this@SinglePageCheckoutActivity.applicationContext, R.color.green))
                    }
                    orderDetailsValue.text = price
                }
                // The first checkout-level allocation is taken off the shipping row: shipping 10
                // with an allocation of 4 shows 6, and an allocation of 10 or more shows free. The
                // net value enters the total instead of the full amount.
                if (discountAllocations != null && discountAllocations.size > 0 && orderDetail.id != null && orderDetail.id == getString(R.string.tag_shipping_rate)) {
                    var m_value = orderDetail.amount - discountAllocations.get(0).amount.toFloat()
                    orderDetailsValue.text = AnalyticsTracker.formatPrice(java.lang.Float.toString(m_value))
                    if (m_value <= 0) {
                        orderDetailsValue.setTextColor(ContextCompat.getColor(this@SinglePageCheckoutActivity.applicationContext, R.color.green))
                        orderDetailsValue.text = getString(R.string.label_free)
                    }
                    // Marks the row as counted so it is not added again below.
                    isDiscountFound = true
                    if (orderDetail.isAdd)
                        total = total + m_value
                    else
                        total = total - m_value
                }
                // Example: subtotal 50 added, shipping 10 added and a discount of 5 subtracted
                // give a total of 55.
                if (!isDiscountFound) {
                    if (orderDetail.isAdd)
                        total = total + orderDetail.amount
                    else
                        total = total - orderDetail.amount
                }

                // Update gift card information
                if (giftCard != null) {
                    // One chip per gift card, each with a remove button that asks for confirmation
                    // when online and shows a toast when offline.
                    binding!!.flowLayoutPrice.visibility = View.VISIBLE
                    val layout = layoutInflater.inflate(R.layout.payment_options_gift_card_item_flow_layout, null)
                    val giftName = layout.findViewById<View>(R.id.payment_options_gift_name) as TextView
                    val giftRemoveIv = layout.findViewById<View>(R.id.payment_options_gift_remove_iv) as ImageView // Gift card remove button
                    giftRemoveIv.setColorFilter(ContextCompat.getColor(this@SinglePageCheckoutActivity.applicationContext, R.color.green))
                    giftName.text = "****" + giftCard!!.lastCharacters

                    (layout.findViewById<View>(R.id.payment_options_gift_remove) as RelativeLayout).setOnClickListener {
                        if (internetHelper.isConnected()) {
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
                    // Because discount carries across rows, the last row decides how the coupon
                    // views end up; couponCode gets the code with the mobile keyword stripped and
                    // the remove icon's tag the raw one.
                    binding!!.textTwentyFour.visibility = View.GONE
                    binding!!.layoutSixteen.visibility = View.VISIBLE
                    binding!!.iconTwelve.visibility = View.VISIBLE
                    couponCode = discount.code
                    val lastDiscountCode = mainSharedPreferences.getString(getString(R.string.tag_mobile_discount), "")!!
                    if (!TextUtils.isEmpty(lastDiscountCode) && couponCode!!.contains(lastDiscountCode)) {
                        couponCode = couponCode!!.replace(lastDiscountCode, "")
                    }
                    val discoundDetails = Html
                            .fromHtml("<font color=\"#0099cc\">" + couponCode + "</font> " + getString(R.string.msg_discount_applied) + "</font>")
                    binding!!.textFifteen.text = discoundDetails
                    val formattedPrice = AnalyticsTracker.formatPrice(discount.amount)
                    val confirmationMessage = getString(R.string.msg_coupon_code_applied_message)
                    if (confirmationMessage.contains("%")) {
                        binding!!.textThirteen.text = String.format(getString(R.string.msg_coupon_code_applied_message, formattedPrice))
                    } else {
                        binding!!.textThirteen.text = getString(R.string.msg_coupon_code_applied_message) + " " + formattedPrice
                    }
                    binding!!.iconTwelve.tag = discount.code
                } else {
                    couponCode = ""
                    binding!!.textTwentyFour.visibility = View.VISIBLE
                    binding!!.layoutSixteen.visibility = View.GONE
                    binding!!.iconTwelve.visibility = View.GONE
                }
                binding!!.linearLayoutFour.addView(row)
            }
                    // No gift card hides the chip area; with at least one, an add button that
                    // opens the gift card sheet is appended after the chips.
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
                    // The checkout's own total_price wins over the sum worked out above.
                    if (orderDetailsBundle.containsKey(getString(R.string.total_price))) {
                        binding!!.textTwentyTwo.text = AnalyticsTracker.formatPrice(orderDetailsBundle.getString(getString(R.string.total_price)))
                    } else {
                        binding!!.textTwentyTwo.text = AnalyticsTracker.formatPrice(total.toString())
                    }
        }
    }

    private var countryMatched: Boolean = false

    /**
     * Reacts to the current shipping address. With one it sends analytics, shows it, sets the
     * shipping currency from the country JSON when checkoutAddressReady, and then creates a
     * checkout if none exists or reconciles the existing one. Without one it shows the empty
     * state, disables the place-order button and resets the shipping currency.
     */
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
                // Per entry, array index 0 goes to shippingCountryCode, 2 to shippingCurrencyCode,
                // 3 (read through Html.fromHtml) to the shipping currency and 4 to
                // shippingCurrencyDecimal.
                val obj = JSONObject(checkoutId)
                val iterator = obj.keys()
                while (iterator.hasNext()) {
                    val key = iterator.next()
                    val value = obj.get(key)
                    val valueArray = value as JSONArray
                    // Keys are compared exactly with the address country; the first match wins and
                    // ends the loop.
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
                    var base: JSONArray? = null
                    val keysIterator = obj.keys()
                    // The first entry whose currency code equals the app currency, ignoring case,
                    // is used, and its country code is stored as the literal invalid. With no such
                    // entry the currency info stays as it was.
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
            // No checkout yet: one is created with empty emailId and phone; otherwise the stored
            // checkout is compared with the current state.
            if (sdkUtility?.getCheckoutNew() == null) {
                submitCheckout("", "")
            } else {
                updateCheckoutState()
            }
            binding!!.layoutEleven.setVisibility(View.GONE)

            binding!!.iconImageTwo.setVisibility(View.VISIBLE)
            binding!!.labelOne.setVisibility(View.VISIBLE)
            binding!!.labelTwo.setVisibility(View.VISIBLE)
            // The add icon is swapped for the edit icon, so taps now open the address list.
            binding!!.iconImageOne.setVisibility(View.GONE)
            binding!!.iconImageTwo.setVisibility(View.VISIBLE)

        } else {
            binding!!.layoutFour.setVisibility(View.GONE)

            // The place-order button stays disabled until an address leads to a usable checkout.
            setButtonEnabled(false)
            binding!!.linearLayoutOne.setVisibility(View.GONE)
            binding!!.iconImageTwo.setVisibility(View.GONE)
            binding!!.progressBar.setVisibility(View.GONE)

            binding!!.labelTwo.setVisibility(View.GONE)
            binding!!.labelOne.setText(getString(R.string.no_address_added))
            binding!!.iconImageOne.setVisibility(View.VISIBLE)

            binding!!.layoutSix.setVisibility(View.GONE)
            binding!!.labelOne.setText(getString(R.string.no_address_added))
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

        // All four change flags are worked out before any branch runs, comparing the stored
        // checkout with the cart, the address, the attributes and the note.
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

        // A positive first discount allocation forces a fresh checkout, and the flags above are
        // then ignored.
        if (discountAllocations != null && discountAllocations.size > 0) {
            if (discountAllocations[0].amount.toFloat() > 0.toFloat()) {
                sdkUtility?.setCheckoutNew(null)
                submitCheckout("", "")
                return
            }
        }

        // Two or more changes among cart, address and attributes, or a note change together with
        // any of them, discard the checkout and create a new one. A single change updates the
        // existing one: cart alone sends Y, address alone N, attributes alone orderCustom and note
        // alone note as the second argument. No change at all goes to updateCheckoutViews(true).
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
            // The checkout id and the marker go in as submitCheckout's emailId and phone
            // parameters.
            sdkUtility?.getCheckoutNew()?.let { submitCheckout(it.id, checkoutId) }
        } else if (attributesChanged && checkoutNoteChanged) {
            sdkUtility?.getCheckoutNew()?.let { submitCheckout(it.id, "ON") }
        } else if (attributesChanged) {
            sdkUtility?.getCheckoutNew()?.let { submitCheckout(it.id, "orderCustom") }
        } else if (checkoutNoteChanged) {
            sdkUtility?.getCheckoutNew()?.let { submitCheckout(it.id, "note") }
        } else {
            updateCheckoutViews(true)
        }

    }

    /**
     * Takes the last non-empty value among integrations of type note and compares it with the
     * checkout note. No note integration against a checkout note of empty text counts as a change,
     * since null differs from the empty string.
     */
    private fun isNoteChanged(): Boolean {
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

    /**
     * Re-applies the coupon remembered in DiscountState after the checkout changed. A blank code
     * with a local discount in SDKUtility removes that discount instead; otherwise applyCouponCode
     * runs with no views, so only the sheet handling of its callbacks matters.
     */
    private fun applyCoupon() {
        val code = if (DiscountState.appliedCoupon != null) DiscountState.appliedCoupon.code else ""
        if (code.isNullOrBlank()) {
            if (sdkUtility!!.getLocalDiscount() != null) {
                removeCoupon(code)
                return
            }
        }
        applyCouponCode(code, null, null, null, null, null)
    }

    /**
     * Compares only the two address lines, phone, zip, country, province and city; names and
     * company do not count. Two nulls compare equal, so no checkout address and no selected
     * address is no change.
     */
    private fun addressChanged(
        shippingAddressNew: Checkout.Address?,
        shippingAddressOld: AddressModel?
    ): Boolean {
        return shippingAddressNew?.address1 != shippingAddressOld?.getAddress1()
                || shippingAddressNew?.address2 != shippingAddressOld?.getAddress2()
                || shippingAddressNew?.phone != shippingAddressOld?.getMobile()
                || shippingAddressNew?.zip != shippingAddressOld?.getPincode()
                || shippingAddressNew?.country != shippingAddressOld?.getCountry()
                || shippingAddressNew?.province != shippingAddressOld?.getState()
                || shippingAddressNew?.city != shippingAddressOld?.getCity()

    }

    /**
     * Applies a coupon through DiscountTask. On success, a checkout that reports discountApplied
     * is fetched again with CouponSuccessCallback, given the total price read beforehand;
     * otherwise the checkout is redrawn, the cache cleared and the sheet closed. On failure the
     * message goes under the field, or an empty one closes the sheet, and the controls come back.
     * Every view parameter may be null.
     */
    private fun applyCouponCode(
        couponCode: String, input_layout: TextInputLayout?, coupon_layout: RelativeLayout?,
        errorTxt: TextView?, coupon_input: EditText?, mProgDialog: DotProgressBar?
    ) {

        // The couponCode parameter shadows the field of the same name, so this bundle carries the
        // code passed in.
        val bundle = Bundle()
        bundle.putSerializable("TAG", getString(R.string.tag_apply))
        bundle.putString(getString(R.string.tag_code), couponCode)

        DiscountTask(-1, null, applicationContext, bundle, object : TaskCallback {
            override fun onTaskCompleted(response: Any) {
                val sdkUtility = this@SinglePageCheckoutActivity.sdkUtility
                val checkout = sdkUtility!!.getCheckoutNew()
                val checkoutDiscount = checkout.totalPrice
                if (checkout.discountApplied) {
                    val task = CheckoutListTask(-1, null, applicationContext
                            , getString(R.string.list), bundle,
                        CouponSuccessCallback(mProgDialog, errorTxt, checkoutDiscount,this@SinglePageCheckoutActivity )
                    )
                    task.executeTask()
                } else {
                    openOffers()
                    clearCart()
                    val bottomSheet = this@SinglePageCheckoutActivity.bottomSheet
                    bottomSheet?.dismiss()
                }
            }

            override fun onTaskFailed(response: Any) {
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
                    val bottomSheet = this@SinglePageCheckoutActivity.bottomSheet
                    bottomSheet?.dismiss()
                }
                // errorTxt receives the apply button from showApplyCouponDialog, so this makes the
                // button visible again.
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
        // Shows the shipping price after discount in detailText, then redraws items and rows. With
        // allocations the first one is taken off the shipping price, e.g. 12.50 less 2.50 shows
        // 10.00, and anything at or below zero shows free; a local discount is also refreshed with
        // that allocation amount and marked no longer pending. Without allocations the plain price
        // shows, free when exactly zero.
        val checkoutNew = sdkUtility!!.getCheckoutNew()
        val checkoutDiscount = Checkout.PriceV2(checkoutNew.shippingLine?.price, checkoutNew.currencyCode)
        val discountApplications = checkoutNew.discountAllocations

        if (discountApplications != null && discountApplications.size > 0) {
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
            if (sdkUtility!!.getLocalDiscount() != null) {
                val allocatedAmount = discountApplications[0].amount
                val checkoutDiscount1 = LocalDiscount(allocatedAmount, true, sdkUtility!!.getLocalDiscount().code)
                checkoutDiscount1.pending = false
                sdkUtility?.setLocalDiscount(checkoutDiscount1)
            }

        } else {
            try {
                // BigDecimal.compareTo ignores scale, so 0.00 counts as zero here where equals
                // would not.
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

        // Called after a shipping line is set or a coupon is applied, so the strip and rows pick
        // up the changed checkout.
        updateCartItems()
        displayOrderDetails()
    }

    /**
     * Only the sets of attribute values are compared; keys and counts are not. No old attributes
     * means no change, as does an empty new map against none. Example: a gift attribute of yes
     * against one of no is a change.
     */
    private fun attributesChanged(
        attributesNew: java.util.HashMap<String, String>?,
        attributesOld: java.util.HashMap<String, String>?): Boolean {
        if (attributesNew != null && attributesNew.isEmpty() && attributesOld == null) {
            return false
        }
        return if (attributesOld != null) {
            HashSet<String>(attributesNew?.values) != HashSet<String>(attributesOld.values)
        } else {
            false
        }
    }

    /**
     * Compares the stored checkout's line items with SDKUtility.CartLineItemList. A size
     * difference is a change, and any exception, such as there being no stored checkout, is also
     * reported as a change.
     */
    private fun cartChanged(): Boolean {
        val checkoutItemsOld = sdkUtility?.getCheckoutNew()?.lineItems
        val checkoutItemsNew = SDKUtility.CartLineItemList
        try {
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

    /**
     * Alpha 255 draws the button fully opaque; the lower value dims it while disabled.
     */
    private fun setButtonEnabled(b: Boolean) {

        binding!!.actionButton.setEnabled(b)
        if (b) {
            binding!!.actionButton.getBackground().setAlpha(255)
        } else {
            binding!!.actionButton.getBackground().setAlpha(41)
        }
    }

    private var inflater: LayoutInflater? = null
    private var isPaymentSelected = false
    private var contactSetting: String? = null
    private var isCheckoutCreated = false
    private var isDataLoaded = false
    private var isGuestCheckout = false
    /**
     * Same instance as cartManager, set in onCreate.
     */
    private var appDataHandler: AppDataHandler? = null

    /**
     * Opens the address list for shipping or billing, preselecting the current address of that
     * type. The email field is requested under the same guest conditions as the form version, but
     * here the whole setting is compared with equals. validateInfo goes in as address_validation.
     */
    fun showAddressDialog(addressType: String, validateInfo: Boolean) {
        val addressDialog = AddressListDialogFragment()
        val bundle = Bundle()
        if (!TextUtils.isEmpty(guestEmail)) {
            bundle.putString(getString(R.string.guest_email), guestEmail)
        }
        if (addressType == "billing_address") {
            if (billingAddress != null) {
                bundle.putParcelable(getString(R.string.selected_address), billingAddress)
            }
        } else {
            if (shippingAddress != null) {
                bundle.putParcelable(getString(R.string.selected_address), shippingAddress)
            }
        }

        if (!TextUtils.isEmpty(checkoutAsGuestSetting) && !checkoutAsGuestSetting.equals(getString(R.string.required), false) && !Utility.getInstance(applicationContext).IsUserLoggedIn() && SDKUtility.getCustomer() == null) {
            bundle.putBoolean("add_email", true)
        }
        bundle.putString("source_screen", "checkout_single_page")
        bundle.putString("address_type", addressType)
        bundle.putBoolean("address_validation", validateInfo)
        bundle.putBoolean("is_from_buy_now", isFromBuyNow)
        addressDialog.arguments = bundle
        addressDialog.show(supportFragmentManager, addressDialog.tag)
    }

    /**
     * Fetches the checkout page config off the main thread and applies it on the main thread.
     */
    private fun loadCheckoutConfig() {
        val configParams = JSONObject()
        GetConfigHandler(applicationContext, "checkout_summary_page", configParams)
                .sendRequest().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(object : DisposableObserver<ConfigModel>() {
                    override fun onComplete() {
                    }

                    // Errors and completion are ignored, so both rows keep their layout visibility
                    // and both flags stay true.
                    override fun onError(e: Throwable) {
                    }

                    // object1 switches the billing section, object2 the shipping section
                    override fun onNext(configModel: ConfigModel) {
                        // Either flag being false also hides textTen.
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
            // Address-only flow: no server checkout is created; the button is enabled and the
            // local rows are shown.
            if (checkoutBehaviours != null && checkoutBehaviours!!.containsKey("setCheckoutBehaviourWithAddress")) {
                isAddressOnly = true
                setButtonEnabled(true)
                binding!!.layoutFour.visibility = View.GONE
                populateOrderDetails()
            } else {
                // Without a guest email, the text of R.string.login goes to the task.
                var guestCheckoutEmail = getString(R.string.login)
                if (!TextUtils.isEmpty(guestEmail)) {
                    guestCheckoutEmail = guestEmail
                }
                // layoutFifteen shows while the task runs; updateCheckoutViews or the failure path
                // hides it again.
                binding!!.layoutFifteen.visibility = View.VISIBLE
                binding!!.valueText.visibility = View.GONE
                binding!!.detailText.visibility = View.GONE
                binding!!.iconImageThree.visibility = View.GONE
                // The flag is cleared before the task so a tap in the meantime does nothing.
                isAddressOnly = false
                CheckoutTask(-1, null, this, shippingAddress, guestCheckoutEmail, integrations, currentAttributes, emailId, phone, object : TaskCallback {
                    override fun onTaskCompleted(response: Any) {
                        // setLoading(false) leads to updateCheckoutViews(true), which re-applies
                        // the coupon and loads shipping rates for the new checkout.
                        setLoading(false)
                    }

                    // On failure the shipping section is hidden; offline shows a connection
                    // message, otherwise any server message is shown and the coupon row hidden.
                    override fun onTaskFailed(response: Any) {
                        isAddressOnly = false
                        binding!!.layoutFifteen.visibility = View.GONE
                        binding!!.layoutFour.visibility = View.GONE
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
        // With validate, the remembered coupon is applied again first.
        if (validate) {
            applyCoupon()
        }
        binding!!.layoutFifteen.visibility = View.GONE

        // Both config flags off hides textEighteen and layoutSeventeen.
        if (!isShippingSaved && !isBillingSaved) {
            binding!!.textEighteen.visibility = View.GONE
            binding!!.layoutSeventeen.visibility = View.GONE

        } else {
            binding!!.textEighteen.visibility = View.VISIBLE
            binding!!.layoutSeventeen.visibility = View.VISIBLE
        }

        // A checkout that needs shipping shows the spinner and loads rates; one that does not is
        // ready to place at once.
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
        // Runs straight away in both cases, without waiting for the rates.
        loadCheckout()
    }

    /**
     * this is used to select shipping rate amongst the available list
     * @param shippingList, the selection is made from this list
     * @return the shipping rate already set on the checkout, else the first default one, else the first of the list
     */
    private fun selectShippingRate(shippingList: List<Checkout.ShippingRate>): Checkout.ShippingRate {
        val checkoutNew = sdkUtility!!.getCheckoutNew()
        // A rate whose handle matches the checkout's shipping line, ignoring case, is kept first.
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
        // The default preference is a comma-separated title list; titles are tried in that order,
        // each against every rate ignoring case, and the first hit wins. Example: Express,Standard
        // with rates Standard then Express picks Express. Titles are not trimmed, so a space after
        // the comma becomes part of the next title.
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
        // Last fallback; the caller must pass a non-empty list.
        return shippingList[0]
    }

    /**
     * this is used load Shipping rate
     */
    private fun loadShippingRates(isCheckout: Boolean = false) {
        // Asks for shipping rates for the current checkout; isCheckout is passed on as isOOPS, so
        // true skips the shipping analytics.
        if (connectivityChecker.isConnected) {
            val body = sdkUtility!!.orderDetailsFromCheckOut
            val shippingRate = ShippingRatesTask(-1, null, applicationContext, getString(R.string.list), body, object : TaskCallback {
                override fun onTaskCompleted(response: Any) {
                    var onetime = false
                    val shippingRates = response as List<Checkout.ShippingRate>
                    // Any rate applies the chosen one; an empty list shows the no-shipping message
                    // and clears isAddressOnly, so taps on the button do nothing.
                    if (shippingRates.size > 0) {
                        binding!!.layoutTen.visibility = View.VISIBLE
                        onetime = true
                        fetchShippingCharge(selectShippingRate(shippingRates), isCheckout)
                    }
                    if (!onetime) {
                        isAddressOnly = false
                        binding!!.progressBar.visibility = View.GONE
                        binding!!.valueText.visibility = View.VISIBLE
                        binding!!.iconImageThree.visibility = View.GONE
                        binding!!.valueText.text = getString(R.string.msg_dont_offer_shipping_to_selected_address)
                    }
                }

                // Failure shows the same no-shipping message and also reports a lost connection.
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
            // Offline: the error dialog's OK calls updateAddressUi again, repeating the whole
            // address path.
            isAddressOnly = false
            showErrorDialog(getString(R.string.check_internet))
        }
    }

    /**
     * this method is used to show card details dialog
     */
    fun showCardDetails(details: String) {
        // Card entry dialog; details, when non-empty, pre-fills it as card_data, and the
        // single_page_checkout and buy-now flags go with it.
        val creditCardDialog = CardDetailsDialogFragment()
        val bundle = Bundle()
        if (!TextUtils.isEmpty(guestEmail)) {
            bundle.putString(getString(R.string.guest_email), guestEmail)
        }
        bundle.putBoolean(getString(R.string.tag_is_from_buy_now), isFromBuyNow)
        bundle.putBoolean("single_page_checkout", true)
        if (!TextUtils.isEmpty(details)) {
            bundle.putString("card_data", details)
        }
        creditCardDialog.arguments = bundle
        creditCardDialog.show(supportFragmentManager, creditCardDialog.tag)
    }

    /**
     * this method is used to show credit card dialog
     */
    fun showCreditCardDialog() {
        // Payment methods dialog, opened from the payment row.
        val creditCardDialog = CreditCardDialogFragment()
        val bundle = Bundle()
        bundle.putString("source_screen", "checkout_credit_card_page")
        creditCardDialog.arguments = bundle
        creditCardDialog.show(supportFragmentManager, creditCardDialog.tag)
    }

    /**
     * this method is used to show error dialog
     */
    private fun showErrorDialog(errorMessage: String) {
        // Cannot be cancelled. OK retries through updateAddressUi when online; offline it opens
        // another copy of itself. Failures while building it are reported through ErrorReportTask.
        try {
            val errorDialog = AlertDialog.Builder(this)
            errorDialog.setTitle(getString(R.string.dialog_update_cart_alert))
            errorDialog.setCancelable(false)
            errorDialog.setMessage(errorMessage)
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

    private var shippingRequired = false

    private var isCurrencyEnabled: Boolean = false

    /**
     * Sets the chosen shipping rate on the checkout. Success marks shipping handled, enables the
     * button, sends shipping analytics unless isOOPS, shows the rate title and its price (free at
     * zero, otherwise the discounted price), shows the coupon row, and redraws checkout and totals
     * before clearing the cache. Failure loads the rates again, which selects and applies a rate
     * once more.
     */
    private fun fetchShippingCharge(shipping_method: CheckoutModels.ShippingRate, isOOPS: Boolean) {
        SetShippingLineTask(
            -1, null, applicationContext,
            getString(R.string.set_shipping_charge),
            shipping_method,
            object : TaskCallback {
                override fun onTaskCompleted(details: Any) {

                    // Both flags let processCheckout go ahead: isShippingRequired for the card
                    // branch and isAddressOnly for any tap at all.
                    isShippingRequired = true
                    // With the shipping line set, the order can be placed, as in updateCheckoutViews for a
                    // checkout that needs no shipping.
                    isAddressOnly = true
                    setButtonEnabled(true)

                    if (isOffersVisible) {
                        isOffersVisible = false
                    }

                    if (binding!!.spinnerProgress.visibility == View.VISIBLE) {

                    }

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

                        // compareTo ignores scale, so a price of 0.00 shows as free.
                        if (shipping_method.price.compareTo(BigDecimal(0.0)) == 0) {

                            binding!!.detailText.setTextColor(
                                ContextCompat.getColor(applicationContext, R.color.green)
                            )
                            binding!!.detailText.text = getString(R.string.label_free)

                        } else {

                            // A non-free rate goes through updateDiscountDisplay, which nets off
                            // any discount allocation and redraws items and rows.
                            updateDiscountDisplay()

                        }

                        setCouponVisible(true)

                        openOffers()

                        updateCheckoutTotals()

                        clearCart()

                    } catch (_: Exception) {
                    }
                }

                // The loading views are hidden before the rates are asked for again.
                override fun onTaskFailed(details: Any) {
                    binding!!.layoutEleven.visibility = View.GONE
                    binding!!.progressBar.visibility = View.GONE
                    binding!!.valueText.visibility = View.VISIBLE

                    loadShippingRates()
                }
            }
        ).start()
    }

    // Shows the checkout again after its gift cards, discount or shipping line changed.
    private fun openOffers() = loadCheckout()

    // Drops the cached cart details, so that they are read again from the changed checkout.
    private fun clearCart() = CartCache.clear()

    // The coupon row shows only where the checkout page config lets it (object1).
    private fun setCouponVisible(visible: Boolean) {
        binding!!.layoutEight.visibility = if (visible && isBillingSaved) View.VISIBLE else View.GONE
    }

    // A checkout task ended: the coupon, shipping rates and totals follow the new checkout.
    private fun setLoading(loading: Boolean) {
        isLoading = loading
        if (!loading) updateCheckoutViews(true)
    }

    // The refreshed checkout is shown again, with its shipping rates loaded anew.
    private fun setGuestMode(guest: Boolean) {
        // validate is false, so the remembered coupon is not re-applied this time.
        isGuestCheckout = guest
        if (sdkUtility?.checkoutNew != null) updateCheckoutViews(false)
    }

    private fun setDiscountPending(pending: Boolean) {
        // Does nothing when no local discount exists.
        sdkUtility?.localDiscount?.pending = pending
    }

    // After a payment or a reload: a completed checkout opens the order confirmation, any other is
    // shown again.
    private fun resetCheckout() {
        // A missing checkout counts as not completed, and loadCheckout then draws nothing.
        if (sdkUtility!!.checkoutNew?.isCompleted == true) openOnePageCheckout() else loadCheckout()
    }

    // A refused card payment: one that the card's issuer asks to confirm opens the issuer's page,
    // any other is shown as failed.
    private fun processResponse(error: CheckoutError) {
        // A refusal that needs no confirmation is shown as a payment failure.
        if (!error.needsConfirmation()) return showPaymentFailure(error)
        isProcessing = false
        binding!!.actionButton.visibility = View.VISIBLE
        binding!!.spinnerProgress.visibility = View.INVISIBLE
        // The page's result comes back under request 301, like a web checkout.
        open3DSecureWebView(error.threeDSecureInfo)
    }

    /**
     * Dismiss handler for the no buttons of the confirmation dialogs.
     */
    private fun onDialogDismiss(dialog: DialogInterface, which: Int) = dialog.dismiss()

    /**
     * Writes a billing address into the billing block as one text. Example: no company, address1
     * line1, city town, state region, pincode code, country land and a mobile number give "line1,
     * town, region - code, land" with the number on the next line. A null model hides the block;
     * formatting errors are swallowed.
     */
    private fun showBillingAddress(model: AddressModel?) {

        try {
            if (model != null) {
                var data = ""
                if (!TextUtils.isEmpty(model.company)) {
                    data = data + model.company
                }
                if (!TextUtils.isEmpty(data)) {
                    // A company, when present, sits on its own first line.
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
                    // trimIndent drops the blank first and last lines and the indentation, leaving
                    // one line break followed by the number.
                    data += """

                     ${model.mobile}
                """.trimIndent()
                }

                binding!!.titleText.text = data
                binding!!.subtitleText.text = "${model.first_name} ${model.last_name}"

            } else {
                binding!!.linearLayoutOne.visibility = View.GONE
            }

        } catch (_: Exception) {
        }

    }

    /**
     * Same format as showBillingAddress, written to the shipping labels; a null model changes
     * nothing.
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

    /**
     * Handles returns from sign-in (201), registration (202), the guest email screen
     * (emailRequestCode) and the web or card confirmation screens (301). Any exception hides the
     * loading view and is reported.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            AnalyticsLogger.log(
                "SinglePageCheckoutActivity" +
                        "onActivityResult-requestCode-" + requestCode
            )

            when (requestCode) {
                // --- Profile sign-in / register (201 / 202) ---
                201 -> {
                    // Only a login extra of 10 counts; the guest email is dropped so that
                    // fetchAddresses takes the customer path.
                    if (data != null && data.getIntExtra("login", 0) == 10) {
                        guestEmail = ""
                        updateSignInPrompt()
                        fetchAddresses()

                    }
                }

                202 -> {
                    if (data != null && data.getIntExtra("register", 0) == 10) {
                        guestEmail = ""
                        updateSignInPrompt()
                        fetchAddresses()
                    }
                }

                // --- Guest email picker ---
                emailRequestCode -> {
                    // A new guest email only updates the prompt; addresses are not fetched again
                    // here.
                    if (data != null && data.hasExtra("email_id")) {
                        val email = data.getStringExtra("email_id")
                        if (!TextUtils.isEmpty(email)) {
                            guestEmail = email!!
                            binding!!.textTwentyThree.text =
                                getString(R.string.signed_in_as) + " " + email
                        }
                    }
                }

                // --- WebView checkout return (301) ---
                301 -> {
                    // Nothing is done without result data or without a connection.
                    if (data != null && connectivityChecker.isConnected()) {

                        val orderNumber = if (data.hasExtra("orderId"))
                            data.getStringExtra("orderId") else ""

                        // An order number that is present and does not start with 0 means an order
                        // was placed, and the confirmation screen opens with it; an orderId of 0,
                        // such as the one openWebCheckout sends out, falls into the refresh
                        // branch.
                        if (!TextUtils.isEmpty(orderNumber) && !orderNumber!!.startsWith("0")) {

                            val orderResultData = Bundle()
                            // The payment model returned by the web screen wins over the one
                            // chosen here.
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
                            binding!!.layoutFifteen.visibility = View.VISIBLE

                            // On success the checkout is fetched again: discounts are reset when
                            // no local discount exists, the cache is cleared, and a result with a
                            // url extra opens the confirmation screen with an Other payment model
                            // and stops; otherwise the shipping section shows as loading and
                            // setGuestMode(true) redraws the checkout.
                            CheckoutRefreshTask(
                                -1, null, applicationContext, null, false, "",
                                object : TaskCallback {
                                    override fun onTaskCompleted(details: Any) {
                                        binding!!.layoutFifteen.visibility = View.GONE
                                        sdkUtility = SDKUtility.getInstance(applicationContext)
                                        if (sdkUtility?.getLocalDiscount() == null) {
                                            CheckoutDiscounts.reset()
                                        }

                                        // With isCurrencyEnabled the local discount is marked
                                        // pending and addresses are fetched again before the cache
                                        // is cleared.
                                        if (isCurrencyEnabled) {
                                            setDiscountPending(true)
                                            fetchAddresses()
                                            clearCart()
                                        } else {
                                            clearCart()
                                        }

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
                                                // Returns from the callback only, skipping the
                                                // redraw below.
                                                return
                                            } catch (ex: Exception) {
                                                ex.printStackTrace()
                                            }
                                        }

                                        binding!!.progressBar.visibility = View.VISIBLE
                                        binding!!.valueText.visibility = View.GONE
                                        binding!!.detailText.visibility = View.GONE
                                        setGuestMode(true)
                                    }

                                    // On failure discounts are reset only if neither a local nor
                                    // an applied discount exists; a url extra still opens the
                                    // confirmation with an Other payment model, and without one
                                    // nothing is redrawn.
                                    override fun onTaskFailed(details: Any) {
                                        sdkUtility = SDKUtility.getInstance(applicationContext)
                                        if (sdkUtility?.getLocalDiscount() == null &&
                                            CheckoutDiscounts.appliedDiscount == null) {
                                            CheckoutDiscounts.reset()
                                        }

                                        clearCart()
                                        binding!!.layoutFifteen.visibility = View.GONE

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
            // The loading view is hidden before the error is reported.
            binding!!.layoutFifteen.visibility = View.GONE
            ErrorReportTask(
                applicationContext,
                e,
                ErrorTags.MODULE,
                ErrorTags.CATEGORY,
                javaClass.simpleName
            ).execute()
        }
    }

    private var selectedAddressModel: AddressModel? = null
    private var hasCreditCardDetails: Boolean = false
    private var currentText: String? = null
    private var isPending: Boolean = false

    /**
     * The title is set from HTML on every start.
     */
    override fun onStart() {
        super.onStart()
        setToolbarTitle(Html.fromHtml(getString(R.string.title_checkout)))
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

    /**
     * Receives card data as JSON under credit_card_details; other ids and empty messages are
     * ignored. With a number the masked card shows, the edit icon reopens the dialog pre-filled
     * with this same JSON, and the billing row and icon get handlers. setOnClickListener replaces
     * any earlier handler, so repeated input does not stack them.
     */
    override fun onFeatureInput(feature_id: String, message: String) {
        if (feature_id.equals("credit_card_details") && !TextUtils.isEmpty(message)) {
            creditCardDetails = JSONObject(message)
            hasCreditCardDetails = true
            if (creditCardDetails!!.has("number")) {
                val fullNumber = creditCardDetails!!.getString("number")
                binding!!.textEleven.text = analyticsTracker.maskCardNumber(fullNumber)
                binding!!.iconSixteen.visibility = View.VISIBLE
                binding!!.iconFifteen.visibility = View.GONE
                binding!!.iconSixteen.setOnClickListener { showCardDetails(message) }
                binding!!.layoutSix.visibility = View.VISIBLE
                // While billing equals shipping the row opens the billing address list; otherwise
                // it switches back to same-as-shipping, moving selectedAddressModel into
                // billingAddress and the customer's default address into selectedAddressModel.
                binding!!.layoutSix.setOnClickListener {
                    if (billingSameAsShipping) showAddressDialog("billing_address", false)
                    else {
                        billingSameAsShipping = true
                        binding!!.iconImageFour.setImageResource(R.drawable.selected)
                        binding!!.linearLayoutOne.visibility = View.GONE
                        billingAddress = selectedAddressModel
                        selectedAddressModel = SDKUtility.getCustomer().defaultAddress
                    }
                }
                binding!!.itemImage.setOnClickListener { showAddressDialog("billing_address", false) }
            }
            // A billing address still missing is taken from the selected shipping address.
            if (billingAddress == null) billingAddress = selectedAddressModel
        }
    }

    // Receives the selected shipping rate and the chosen shipping or billing address.
    override fun onDataReceived(type: String, data: Any) {
        try {
            // A selected_shipping_rate message is applied as the shipping line, with analytics on.
            if (type.equals("selected_shipping_rate")) {
                val sr = data as CheckoutData.ShippingRate
                binding!!.spinnerProgress.visibility
                fetchShippingCharge(sr, false)
            } else if (type.equals("coupon_applied")) {
                bottomSheet?.dismiss()
                updateDiscountDisplay()
            } else if (type.equals("shipping_address")) {
                val addr = data as AddressModel
                if (addr.id != null) {
                    selectedAddressModel = addr
                    billingAddress = addr
                    if (selectedAddressModel!!.email != null) {
                        guestEmail = selectedAddressModel!!.email
                        if (!TextUtils.isEmpty(guestEmail)) loginGuestUser(guestEmail)
                    }
                } else {
                    selectedAddressModel = null
                    billingAddress = null
                }
                shippingAddress = selectedAddressModel
                updateAddressUi()
            } else if (type.equals("billing_address")) {
                // A billing address with the same id as the selected shipping address collapses to
                // same-as-shipping; a different id shows the billing block with that address. A
                // null one only clears the field.
                billingAddress = data as AddressModel?
                if (billingAddress != null) {
                    if (!billingSameAsShipping) {
                        billingSameAsShipping = true
                        binding!!.iconImageFour.setImageResource(R.drawable.selected)
                    } else {
                        billingSameAsShipping = false
                        binding!!.iconImageFour.setImageResource(R.drawable.select_box)
                    }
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
        // The singleton is fetched again on every resume.
        sdkUtility = SDKUtility.getInstance(applicationContext)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // The grid or list toggle and search are hidden on this screen when both items exist.
        if (menu != null && menu.findItem(R.id.action_product_grid_list_view) != null && menu.findItem(R.id.action_search) != null) {
            menu.findItem(R.id.action_product_grid_list_view).isVisible = false
            menu.findItem(R.id.action_search).isVisible = false
            invalidateOptionsMenu()
        }
        return true
    }

    /**
     * Writes the item count and amount due. With a checkout the amount is its paymentDue; without
     * one paymentAmount keeps its last value. A buy-now flow counts one item, and counts of zero
     * or one use the singular text.
     */
    fun updateCheckoutSummary() {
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

    /**
     * Recomputes paymentAmount from the cart on the device and writes the item count; the amount
     * itself is not shown here. Each ordinary product adds its discounted total when a per-unit
     * discount attribute exists, else quantity times price. Example for a first item at price 20,
     * original 25, quantity 2 and attribute 3: 25 × 2 − 3 × 2 = 44; without the attribute it adds
     * 20 × 2 = 40.
     */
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
            paymentAmount = 0f
            if (count > 0) {
                for (i in 0 until count) {
                    val model = mShoppingCartItems[i]
                    if (model.product.product_type == null) {
                        val variant = utility.getVariantByVariantId(mShoppingCartItems[i].variant_id, mShoppingCartItems[i].product.variantList)
                        val price = variant.price
                        subTotal = mShoppingCartItems[i].quantity * price
                        val origPrice = variant.original_price
                        discount = if (origPrice > 0 && origPrice > price) origPrice * model.quantity
                                   else price * model.quantity
                        val mapProps = model.customAttributes
                        if (mapProps != null) {
                            try {
                                if (mapProps.containsKey("line_item_discounted_amount")) {
                                    val s = mapProps["line_item_discounted_amount"]
                                    if (!TextUtils.isEmpty(s)) {
                                        discountedAmount = s!!.toFloat()
                                        discountedAmount *= model.quantity
                                    }
                                }
                            } catch (ignore: Exception) { }
                        }
                    } else if (model.product.hiddenProductPrice != null && model.quantity > 0) {
                        // Items with a product type contribute only a hidden price, multiplied by
                        // quantity.
                        val price = model.product.hiddenProductPrice
                        if (!TextUtils.isEmpty(price) && model.quantity > 0) discount += price.toFloat() * model.quantity
                    }
                    paymentAmount += if (discountedAmount > 0) discount - discountedAmount else subTotal
                }
            }
            val countString = if (count > 1)
                String.format(getString(R.string.msg_items_count_normal), count.toString())
            else String.format(getString(R.string.msg_item_count_normal), count.toString())
            binding!!.textSixteen.text = countString
        } catch (ignore: Exception) { }
    }

    /**
     * Same steps as updateCheckoutSummary; loadCheckout and fetchShippingCharge call this one.
     */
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

    /**
     * Signed-in customers see their email and no sign-in link. Others see wording chosen by the
     * guest setting, compared here with equals so the whole setting must match, and tapping the
     * text opens the guest email screen.
     */
    fun updateSignInPrompt() {
        try {
            if (Utility.getInstance(applicationContext).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                binding!!.summaryText.visibility = View.GONE
                binding!!.textTwentyThree.text = getString(R.string.signed_in_as) + " " + SDKUtility.getCustomer().email
                binding!!.textTwentyThree.visibility = View.VISIBLE
            } else {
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

    // The guest-checkout link asks for the guest's email; it comes back under emailRequestCode.
    private fun onViewClick(view: View) {
        val intent = Intent(applicationContext, GuestLoginActivity::class.java)
        intent.putExtra(GuestLoginActivity.EXTRA_EMAIL_ONLY, true)
        startActivityForResult(intent, emailRequestCode)
    }

    // ---- payment ----

    fun buildAddressRequest(address: AddressModel?): CheckoutData.AddressRequest? =
        if (address != null) CheckoutData.AddressRequest(
            address.id, address.address1, address.address2, address.mobile, address.company,
            address.first_name, address.last_name, address.pincode, address.country,
            address.city, address.state) else null

    /**
     * Builds the card from creditCardDetails, starts ApiTask with it and a billing address, and
     * shows the spinner meanwhile. A missing key makes a !! throw inside the try, leaving
     * cardJsonString null for the bundle. Success reloads through resetCheckout; a CheckoutError
     * goes to processResponse, which may open the issuer's confirmation page; anything else is
     * shown as a failure.
     */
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
            cardDetails = CreditCard(card_number!!, firstName!!, lastName!!, expireMonth!!, expireYear!!, card_cvv!!)
            val gson = Gson()
            cardJsonString = gson.toJson(cardDetails)
        } catch (ignore: Exception) { }

        val bundle = Bundle()
        bundle.putString("TAG", getString(R.string.add))
        bundle.putString(getString(R.string.tag_model_json), cardJsonString)
        // Raised before the request so processCheckout ignores further taps; onBackPressed also
        // refuses to leave while the spinner shows.
        isProcessing = true
        binding!!.actionButton.visibility = View.INVISIBLE
        binding!!.spinnerProgress.visibility = View.VISIBLE
        // Billing defaults to the checkout's shipping address; a separate billing address is
        // converted with buildAddressRequest.
        var payment = SDKUtility.getInstance(applicationContext).checkoutNew.shippingAddress
        if (!billingSameAsShipping && billingAddress != null) payment = buildAddressRequest(billingAddress)

        ApiTask(-1, null, applicationContext, bundle, payment, object : TaskCallback {
            override fun onTaskCompleted(response: Any) {
                try {
                    isProcessing = false
                    binding!!.actionButton.visibility = View.VISIBLE
                    binding!!.spinnerProgress.visibility = View.INVISIBLE
                    resetCheckout()
                } catch (ignore: Exception) { isProcessing = false }
            }
            override fun onTaskFailed(response: Any) {
                if (response is CheckoutError) processResponse(response)
                else showPaymentFailure(response)
            }
        }).execute()
    }

    private var selectedShippingAddress: AddressModel? = null
    private var isActivityResumed = false

    /**
     * Opens the order confirmation after a completed checkout. Guest flags go in only with a
     * non-empty guest email, the card number only when a card was built, and the billing address
     * falls back to the shipping address.
     */
    private fun openOnePageCheckout() {
        val intent = Intent(this, OnePageCheckoutActivity::class.java)
        intent.putExtra("payment_amount", paymentAmount)
        val args = Bundle()
        AppConfig.isBuyNow = isFromBuyNow
        // Payment info is tracked with the checkout token before leaving.
        analyticsTracker.trackPaymentInfo(sdkUtility!!.getCheckoutNew().token, paymentOption)

        if (guestEmail != null && guestEmail != "") {
            args.putBoolean(getString(R.string.is_guest_login), true)
            args.putString(getString(R.string.guest_email), guestEmail)
        }
        args.putParcelable(getString(R.string.tag_payment_model), paymentOption)
        args.putBoolean(getString(R.string.tag_is_from_buy_now), isFromBuyNow)
        intent.putExtra(getString(R.string.tag_is_from_buy_now), isFromBuyNow)
        intent.putExtra(getString(R.string.type), "checkout_type_webview")
        intent.putExtra("EXTRA", args)
        if (cardDetails != null) {
            if (cardDetails!!.number.isNotEmpty()) {
                intent.putExtra(getString(R.string.card_end), cardDetails!!.number)
            }
        }
        if (billingAddress != null) {
            intent.putExtra(getString(R.string.billing_address), billingAddress)
        } else {
            intent.putExtra(getString(R.string.billing_address), shippingAddress)
        }
        intent.putExtra("FromNativeCheckout", true)
        startActivity(intent)
        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
    }

    /**
     * Plain message that cannot be cancelled, with an OK button; errors while showing it are
     * swallowed.
     */
    fun showDialogWithMessage(message: String) {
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

    /**
     * Builds summary rows from the local cart before a server checkout: subtotal, an optional
     * package row, discount and an optional tax row, in that order. An empty cart gives a zero
     * subtotal and a zero discount; an error outside the item loop is logged and null returned.
     * Example: one item at price 20, original 25, quantity 2, with no attributes or allocations,
     * gives subtotal 50 and discount 10, drawn as a total of 40.
     */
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
                cartItems!!.add(cartManager!!.getBuyNowItem())
            } else {
                cartItems=cartManager!!.getCartItems()
            }
            subTotal.setName(context.getString(R.string.sub_total_text))
            discount.setName(context.getString(R.string.discount))
            tax.setName(context.getString(R.string.tax_title))
            // Only the discount row subtracts.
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
                var discountTotal = allocatedDiscount
                var linkedPrice = 0f
                val utility = Utility.getInstance(applicationContext)
                for (item in cartItems) {
                    // A failing item is logged and skipped; the totals gathered so far are kept
                    try {
                        val productModel = item.getProduct()
                        // Items with no product type are priced by variant; typed items only add
                        // their hidden price to the package row.
                        if (productModel.getProduct_type() == null) {
                            val variantModel: Variant = utility.getVariantByVariantId(
                                item.getVariant_id(),
                                item.getProduct().getVariantList()
                            )
                            val sellingPrice = variantModel.getPrice() * item.getQuantity()
                            totalSelling += sellingPrice
                            var originPrice = sellingPrice
                            // An original price counts only when it is positive and above the
                            // selling price.
                            if (variantModel.getOriginal_price() > 0 && variantModel.getOriginal_price() > variantModel.getPrice()) {
                                originPrice =
                                    variantModel.getOriginal_price() * item.getQuantity()
                            }
                            totalOriginal += originPrice

                            var totalDiscount = 0f
                            if (item.getCustomAttributes() != null) {
                                var customAttribute: MutableMap<String, String>? =
                                    item.getCustomAttributes()
                                // The single attribute whose key equals the excluded property
                                // name, ignoring case, is dropped before linked products and
                                // discounts are read.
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
                                    // pa_linked_products is a JSON array; each entry with a
                                    // product id and a price adds price times qty, e.g. price 5
                                    // and qty 2 add 10.
                                    if (customAttribute!!.containsKey("pa_linked_products")) {
                                        val lProductId = customAttribute["pa_linked_products"] as String
                                        val linkedItems = JSONArray(lProductId)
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
                                    // line_item_discounted_amount is per unit and is multiplied by
                                    // the item quantity.
                                    if (customAttribute.containsKey("line_item_discounted_amount")) {
                                        val discountTotalAmount =
                                            customAttribute["line_item_discounted_amount"] as String
                                        if (!TextUtils.isEmpty(discountTotalAmount)) {
                                            totalDiscount =
                                                (java.lang.Float.parseFloat(discountTotalAmount) * item.getQuantity())
                                        }
                                    }
                                } catch (e: Exception) {

                                }
                            }
                            // An attribute discount replaces the markdown rather than adding to
                            // it: attribute 3 at quantity 2 adds 6 even if the original price is 5
                            // higher per unit.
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
                // The larger total becomes the subtotal, so markdowns show in the discount row
                // instead of shrinking the subtotal.
                if (totalOriginal > totalSelling) {
                    subTotal.setAmount(totalOriginal)
                } else {
                    subTotal.setAmount(totalSelling)
                }
                discount.setAmount(discountTotal)
                orderDetailsItems.add(subTotal)
                // The package row appears only for a positive linked total and sits between
                // subtotal and discount.
                if (linkedPrice > 0) {
                    val packageItem = OrderDetailsItemModel()
                    packageItem.setName(context.getString(R.string.total_price_cart_item))
                    packageItem.setIsAdd(true)
                    packageItem.setAmount(linkedPrice)
                    orderDetailsItems.add(packageItem)
                }
                orderDetailsItems.add(discount)
                try {
                    var taxTotal = 0f
                    val cartTax = SDKUtility.getInstance(context).getCart()
                    if (cartTax != null) {
                        if (cartTax.totalTaxAmount.toFloat() > 0) {
                            taxTotal = cartTax.totalTaxAmount.toFloat()
                        }
                    }
                    // Tax appears only when the cart's total tax is positive.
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
        return null
    }

    /**
     * Restores the place-order button, shows any non-empty message and tracks a card payment
     * failure with that message.
     */
    private fun showPaymentFailure(data: Any?) {
        isProcessing = false
        binding!!.actionButton.visibility = View.VISIBLE
        binding!!.spinnerProgress.visibility = View.INVISIBLE
        var errorMessage = ""
        if (data != null && !TextUtils.isEmpty(data.toString())) {
            showDialogWithMessage(data.toString())
            errorMessage = data.toString()
        }
        val pro = LinkedHashMap<String, Any>()
        pro.put("Message", "" + errorMessage)
        pro.put("Type", "Shopify Validation")
        analyticsTracker.trackEvent("Credit Card Payment Failed", pro)
    }

    /**
     * Runs a card payment for the checkout passed as data, which must be a ShopifyCheckout. Both
     * callbacks behave alike: the button comes back, a ShopifyCheckout response calls
     * onCartUpdated, a String response is shown as a failure, and anything else only restores the
     * button.
     */
    private fun startCreditCardPayment(data: Any?) {
        val checkout = data as ShopifyCheckout
        PaymentTask(
            this,
            checkout.id, getString(R.string.credit_card),
            object : TaskCallback {
                override fun onTaskCompleted(response: Any) {
                    isProcessing = false
                    binding!!.actionButton.visibility = View.VISIBLE
                    binding!!.spinnerProgress.visibility = View.INVISIBLE
                    if (response is ShopifyCheckout) {
                        onCartUpdated()
                    } else {
                        if (response is String) {
                            showPaymentFailure(response)
                        }
                    }
                }

                override fun onTaskFailed(response: Any) {
                    isProcessing = false
                    binding!!.actionButton.visibility = View.VISIBLE
                    binding!!.spinnerProgress.visibility = View.INVISIBLE

                    if (response is ShopifyCheckout) {
                        onCartUpdated()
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
     * Tracks a guest sign-in from the address screen, then obtains the Utility instance; failures
     * are swallowed.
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

	private var isRefreshNeeded = false

	/**
	 * Failures are reported through ErrorReportTask.
	 */
	private fun initUtility(storeId: String, appId: String?) {
		try {
			Utility.getInstance(this)
		} catch (e: Exception) {
			ErrorReportTask(this, e, ErrorTags.CATEGORY, ErrorTags.SUB_CATEGORY, javaClass.simpleName).execute()
		}
	}

	/**
	 * Loads product details for the checkout line items; ProductsCallback is given the current
	 * line items and this activity.
	 */
	fun loadProducts(productModels: ArrayList<ProductModel>) {
		val callback = ProductsCallback(sdkUtility!!.checkoutNew.lineItems, this)
		productLoader!!.getProductDetails(this, productModels, isTaxIncluded, false, true, null, callback)
	}

	/**
	 * Sends a local payment_polling_broadcast whenever the activity is destroyed, which includes
	 * recreation on configuration changes.
	 */
	override fun onDestroy() {
		super.onDestroy()
		LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("payment_polling_broadcast"))
	}

    /**
     * Item strip adapter over local cart items. There is one view type, and each cell is 70% of
     * the screen width.
     */
    class CartAdapter(private val mContext: Context, private val mShoppingCartItems: ArrayList<ShoppingCartItem>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val itemViewType = 1

        private val plobalFunctions: PlobalFunctions = PlobalFunctions.getInstanceOfPlobalFunctions(mContext.applicationContext)
        private var halfScreenWidth: Int

        init {
            this.halfScreenWidth = this.plobalFunctions.getScreenWidth() / 2
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val context = viewGroup.context
            val cellView = LayoutInflater.from(context).inflate(R.layout.shopping_cart_item_checkout_new, viewGroup, false)
            return CartItemViewHolder(cellView)
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            val decodedImage = getItemViewType(position)
            if (decodedImage == itemViewType) {
                val cartHolder = viewHolder as CartItemViewHolder
                val currentCartItem = mShoppingCartItems[position]
                cartHolder.bind(currentCartItem, position, mContext)
            }
        }

        override fun getItemCount(): Int {
            return mShoppingCartItems.size
        }

        override fun getItemViewType(position: Int): Int {
            return itemViewType
        }

        inner class CartItemViewHolder(private val cartViewHolder: View) : RecyclerView.ViewHolder(cartViewHolder) {

            /**
             * Picks an image for the item: the first image of the variant matching its variant id,
             * found among product images by image id or, failing that, by file name; with no
             * variant image the product's first image; with no product images a placeholder. The
             * price is the variant price times quantity, and offer lines show when the item has
             * any.
             */
            fun bind(cartItem: ShoppingCartItem, position: Int, context: Context) {
                // Example: a screen 1080 pixels wide gives cells 756 pixels wide.
                cartViewHolder.layoutParams.width = (0.7 * this@CartAdapter.plobalFunctions.getScreenWidth()).roundToInt()
                val variantId = cartItem.variant_id
                val tempProduct = cartItem.product
                var defaultImageInfo: ImageInfo? = null
                if (tempProduct.imageInfoList != null && tempProduct.imageInfoList!!.size > 0) {
                    var imageId = ""
                    var defaultImageInfoForVariantImage: ImageInfo? = null
                    if (tempProduct.variantList != null && tempProduct.variantList.size > 0) {
                        val tempVariantList = tempProduct.variantList
                        var i = 0
                        // The do-while compares the value before the increment, so it visits every
                        // index from 0 to to inclusive; with no break, the last matching variant
                        // wins.
                        val to = tempVariantList.size - 1
                        if (i <= to) {
                            do {
                                if (!TextUtils.isEmpty(tempVariantList.get(i).variants_Id) && !TextUtils.isEmpty(variantId) && variantId!!.equals(tempVariantList.get(i).variants_Id!!, ignoreCase = true)) {
                                    if (tempVariantList.get(i).imageInfoArrayList != null && tempVariantList.get(i).imageInfoArrayList.size > 0) {
                                        val tempImageInfoArray = tempVariantList.get(i).imageInfoArrayList
                                        //the variant's first image is used
                                        if (tempImageInfoArray.size - 1 >= 0) {
                                            imageId = tempImageInfoArray.get(0).imageId
                                            defaultImageInfoForVariantImage = tempImageInfoArray.get(0)
                                        }
                                    }
                                }
                            } while (i++ != to)
                        }
                    }
                    // No variant image id: the first product image is used.
                    if (TextUtils.isEmpty(imageId)) {
                        //copy default data to main imageInfo
                        defaultImageInfo = tempProduct.imageInfoList.get(0)

                    } else {
                        val tempImageInfoArray = tempProduct.imageInfoList
                        var i = 0
                        val to = tempImageInfoArray.size - 1
                        if (i <= to) {
                            do {
                                val imageIdt = tempImageInfoArray.get(i).imageId
                                // Image ids are matched ignoring case, and the first hit ends the
                                // search.
                                if (!TextUtils.isEmpty(imageIdt) && imageIdt.equals(imageId, ignoreCase = true)) {
                                    //update main imageInfo
                                    defaultImageInfo = tempProduct.imageInfoList.get(i)
                                    break
                                }
                            } while (i++ != to)
                        }

                    }

                    if (defaultImageInfo == null) {
                        if (defaultImageInfoForVariantImage != null) {
                            try {
                                // Fallback by file name: an image whose last path segment matches,
                                // e.g. a/b/red.jpg and c/red.jpg, is taken even when the ids
                                // differ; only images with a null type are considered.
                                val searchingFileName = Uri.parse(defaultImageInfoForVariantImage!!.src).lastPathSegment
                                val tempImageInfoArray = tempProduct.imageInfoList
                                if (!TextUtils.isEmpty(searchingFileName)) {
                                    var i = 0
                                    val to = tempImageInfoArray.size - 1
                                    if (i <= to) {
                                        do {
                                            val availableImageInfoItem = tempImageInfoArray.get(i)
                                            if (availableImageInfoItem.type == null) {
                                                val currentFileName = Uri.parse(availableImageInfoItem.src).lastPathSegment
                                                if (searchingFileName!!.equals(currentFileName, ignoreCase = true)) {
                                                    defaultImageInfo = availableImageInfoItem
                                                    break
                                                }
                                            }
                                        } while (i++ != to)
                                    }
                                }
                            } catch (e: Exception) {
                                //lookup by file name failed, placeholder image is used
                            }

                        }
                    }

                    // A usable image loads with its progress dots; any loading exception is only
                    // printed.
                    if (defaultImageInfo != null && !TextUtils.isEmpty(defaultImageInfo!!.src)) {
                        //normal product image with image

                        try {
                            AnalyticsTracker.loadImage(this@CartAdapter.mContext
                                , cartViewHolder.findViewById<View>(AppIds.Views.imgView_product_image) as ImageView, defaultImageInfo!!.src
                                , cartViewHolder.findViewById<View>(AppIds.Views.imgView_product_image_pb) as DotProgressBar)

                        } catch (e1: Exception) {
                            try {
                                e1.printStackTrace()
                            } catch (e2: Exception) {
                                e2.printStackTrace()
                            }

                        }

                    } else {
                        //no image for specified variant
                        cartViewHolder.findViewById<ImageView>(AppIds.Views.imgView_product_image).setBackgroundColor(this@CartAdapter.mContext.resources.getColor(com.brivadex.R.color.image_background_gray))
                        cartViewHolder.findViewById<DotProgressBar>(AppIds.Views.imgView_product_image_pb).visibility = View.GONE
                        cartViewHolder.findViewById<ImageView>(AppIds.Views.imgView_product_image)
                            .setImageResource(com.brivadex.R.drawable.icon_product_no_image)

                    }
                } else {
                    //no images
                    cartViewHolder.findViewById<ImageView>(AppIds.Views.imgView_product_image).setBackgroundColor(this@CartAdapter.mContext.resources.getColor(com.brivadex.R.color.image_background_gray))
                    cartViewHolder.findViewById<DotProgressBar>(AppIds.Views.imgView_product_image_pb).visibility = View.GONE
                    cartViewHolder.findViewById<ImageView>(AppIds.Views.imgView_product_image)
                        .setImageResource(com.brivadex.R.drawable.icon_product_no_image)
                }

                //find the cart item's variant
                var cartItemModel: Variant? = null
                if (tempProduct.variantList != null && tempProduct.variantList!!.size > 0) {
                    val tempVariantList = tempProduct.variantList
                    var i = 0
                    val to = tempVariantList!!.size - 1
                    if (i <= to) {
                        do {
                            if (!TextUtils.isEmpty(tempVariantList!!.get(i).variants_Id) && !TextUtils.isEmpty(variantId) && variantId!!.equals(tempVariantList!!.get(i).variants_Id!!, ignoreCase = true)) {
                                cartItemModel = tempVariantList.get(i)
                            }
                        } while (i++ != to)
                    }
                }

                // Zero when no variant matches; quantities above one multiply, e.g. 12.5 × 3 =
                // 37.5.
                var price = 0.0f
                if (cartItemModel != null) {
                    price = cartItemModel.price
                }
                if (cartItem.cartLineDetailsModel != null && cartItem.cartLineDetailsModel.size > 0) {
                    val offersPrice = buildDiscountText(cartItem)
                    cartViewHolder.findViewById<TextView>(AppIds.Views.txt_offer_price).visibility = View.VISIBLE
                    cartViewHolder.findViewById<TextView>(AppIds.Views.txt_offer_price).text = offersPrice
                } else {
                    cartViewHolder.findViewById<TextView>(AppIds.Views.txt_offer_price).visibility = View.GONE
                }
                if (cartItem.quantity > 1) {
                    price = cartItem.quantity * price
                }
                cartViewHolder.findViewById<TextView>(AppIds.Views.txt_price).visibility = View.VISIBLE
                cartViewHolder.findViewById<TextView>(AppIds.Views.txt_price).text = this@CartAdapter.plobalFunctions.getPriceString(price.toString())
                val titleText = if (!TextUtils.isEmpty(tempProduct.title)) Html.fromHtml(tempProduct.title) else ""
                cartViewHolder.findViewById<TextView>(AppIds.Views.txt_product_title).text = titleText
                // The variant title is hidden when empty or equal to the default title value.
                var variantTitle = if (cartItemModel == null) "" else cartItemModel.title
                if (variantTitle == null) {
                    variantTitle = ""
                }
                if (variantTitle.length > 0 && !variantTitle.equals(
                                context.resources.getString(R.string.default_title_value),
                                ignoreCase = false)) {
                    cartViewHolder.findViewById<TextView>(AppIds.Views.txt_variant_title).visibility = View.VISIBLE
                    cartViewHolder.findViewById<TextView>(AppIds.Views.txt_variant_title).text = variantTitle
                } else {
                    cartViewHolder.findViewById<TextView>(AppIds.Views.txt_variant_title).visibility = View.GONE
                }
            }
        }

        /**
         * One line per offer: the URL-decoded title, a space and the amount in parentheses after a
         * minus, e.g. Summer%20Sale becomes Summer Sale; lines are joined with line breaks and
         * there is no trailing one.
         */
        private fun buildDiscountText(item: ShoppingCartItem): String {
            var discountText = ""
            var i = 0
            val to = item.cartLineDetailsModel.size - 1
            if (i <= to) {
                do {
                    val currentOffer = item.cartLineDetailsModel.get(i)
                    val token = URLDecoder.decode(currentOffer.discountTile)
                    val amount = this@CartAdapter.plobalFunctions.getFormattedPrice(currentOffer.discountedAmount.toString(), "product.compare_at_price")
                    discountText = discountText + token + " " + "(-" + amount + ")"
                    if (i < item.cartLineDetailsModel.size - 1) {
                        discountText = discountText + "\n"
                    }
                } while (i++ != to)
            }
            return discountText
        }
    }

    override fun onLoadStarted() {
    }

    override fun onLoadFinished() {
    }

    /**
     * Back is ignored while the payment spinner is visible, so the screen stays until the request
     * returns.
     */
    override fun onBackPressed() {
        if (binding!!.spinnerProgress.visibility == View.GONE || binding!!.spinnerProgress.visibility == View.INVISIBLE) {
            super.onBackPressed()
        }

    }

    override fun onCallbackResult(id: String, bundle: Bundle) {

    }

    override fun onConfigReceived(app_feature_id: String, message: String, configModel: ConfigModel) {

    }

    /**
     * Uses BaseActivity's navigateTo.
     */
    override fun navigateTo(featureId: String?, roundFeatureId: String?) = super<BaseActivity>.navigateTo(featureId, roundFeatureId)

    /**
     * Item strip adapter over checkout line items, with struck-through prices and discount titles.
     * sdkUtility supplies the local discount code used when a discount line has no titled
     * application.
     */
    class CartItemsAdapter(
        private val mContext: Context,private val product_list: List<CartItemModel>
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val ADDRESS_EDIT = 1
        private var sdkUtility: SDKUtility? = SDKUtility.getInstance(mContext)
        private val plobalFunctions: PlobalFunctions = PlobalFunctions.getInstanceOfPlobalFunctions(mContext.applicationContext)
        private var halfScreenWidth = plobalFunctions.getScreenWidth() / 2

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return CartItemViewHolder(
                LayoutInflater
                    .from(viewGroup.context)
                    .inflate(R.layout.shopping_cart_item_checkout_new, viewGroup, false)
            )
        }

        override fun onBindViewHolder(
            viewHolder: RecyclerView.ViewHolder,
            position: Int
        ) {
            if (getItemViewType(position) == ADDRESS_EDIT) {
                (viewHolder as CartItemViewHolder).bindItem(product_list[position], position, mContext)
            }
        }

        override fun getItemCount(): Int {
            return product_list.size
        }

        override fun getItemViewType(position: Int): Int {
            return ADDRESS_EDIT
        }

        internal inner class CartItemViewHolder(private val rootView: View) :
            RecyclerView.ViewHolder(rootView) {

            /**
             * Fills one checkout line item cell: image or placeholder, HTML title, price times
             * quantity and variant title.
             */
            fun bindItem(cartItem: CartItemModel, position: Int, context: Context) {

                rootView.layoutParams.width = (plobalFunctions.getScreenWidth() * 0.7).roundToInt()
                if (cartItem.image != null && !TextUtils.isEmpty(cartItem.image!!.src)) {
                    //load image
                    try {
                        ImageLoader.loadImage(
                            this@CartItemsAdapter.mContext,
                            itemView.findViewById<ImageView>(Views.Ids.imgView_product_image), cartItem.image!!.src,
                            itemView.findViewById<DotProgressBar>(Views.Ids.imgView_product_image_pb)
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } else {
                    rootView.findViewById<ImageView>(Views.Ids.imgView_product_image)
                        .setBackgroundColor(mContext.resources.getColor(R.color.image_background_gray))
                    rootView.findViewById<DotProgressBar>(Views.Ids.imgView_product_image_pb).visibility = View.GONE
                    rootView.findViewById<ImageView>(Views.Ids.imgView_product_image)
                        .setImageResource(R.drawable.icon_product_no_image)
                }

                rootView.findViewById<TextView>(Views.Ids.txtView_product_title).text = if (!TextUtils.isEmpty(cartItem.title)) Html.fromHtml(cartItem.title) else ""
                val compare_at_price: Float
                var compare_at_price_f = 0f
                compare_at_price = cartItem.price!!.toFloat()
                val quantity = cartItem.quantity
                // Example: price 30 at quantity 2 gives 60; a quantity of 0 or 1 keeps the unit
                // price.
                if (quantity > 1) {
                    compare_at_price_f = quantity * compare_at_price
                } else {
                    compare_at_price_f = compare_at_price
                }
                if (compare_at_price_f > 0) {
                    val priceTV = rootView.findViewById<TextView>(Views.Ids.txtView_compare_price)

                    val compareTP = rootView.findViewById<TextView>(Views.Ids.txtView_price)
                    val discountTV = rootView.findViewById<TextView>(Views.Ids.txtView_discount)
                    // With discount lines the full price is struck through and the current price
                    // is the full price minus all discount amounts, e.g. 60 less 10 and 5 shows
                    // 45.
                    if (cartItem.discountLineItem != null && cartItem.discountLineItem!!.size > 0) {
                        priceTV.visibility = View.VISIBLE
                        priceTV.text = plobalFunctions.formatPrice(compare_at_price_f.toString())
                        priceTV.paintFlags = priceTV.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                        compareTP.visibility = View.VISIBLE

                        val originalPrice = compare_at_price_f
                        var discountedPrice = 0f
                        for (discountLine in cartItem.discountLineItem!!) {
                            discountedPrice += discountLine.amount.toFloat()
                        }
                        var updatedPrice = originalPrice - discountedPrice
                        compareTP.text = plobalFunctions.formatPrice(updatedPrice.toString())

                        // Discount text shows only when the first line has a titled application
                        // and its type contains Automatic or Script.
                        if(cartItem.discountLineItem!![0].discountApplications != null && cartItem.discountLineItem!![0].discountApplications!!.size > 0 && cartItem.discountLineItem!![0].discountApplications!![0].title != null){
                            var coupon_code = cartItem.discountLineItem!![0].discountType
                            if(coupon_code.contains("Automatic") ||
                                coupon_code.contains("Script")){
                                discountTV.visibility = View.VISIBLE
                                discountTV.text = buildDiscountText(cartItem)
                            } else {
                                discountTV.visibility = View.GONE
                            }
                        }else{
                            discountTV.visibility = View.GONE
                        }

                    } else {
                        compareTP.visibility = View.VISIBLE
                        compareTP.text = plobalFunctions.formatPrice(compare_at_price_f.toString())
                    }
                    // The struck-through price hides when it reads the same as the current price,
                    // e.g. when the discounts sum to zero.
                    if (priceTV.text.toString().equals(compareTP.text.toString(), ignoreCase = true)) {
                        priceTV.visibility = View.GONE
                    } else {
                        priceTV.visibility = View.VISIBLE
                    }
                } else {
                    // A zero or negative total shows as the plain price with nothing to compare.
                    val compareTP = rootView.findViewById<TextView>(Views.Ids.txtView_price)
                    compareTP.visibility = View.VISIBLE
                    compareTP.text = plobalFunctions.formatPrice(compare_at_price_f.toString())
                }

                val variantName: String = cartItem.variantTitle
                val variantTV = rootView.findViewById<TextView>(Views.Ids.txtView_variant_title)
                // Same default-title rule as the cart adapter.
                if (variantName.length > 0 && !variantName.equals(context.resources.getString(R.string.default_title_value), ignoreCase = false)) {
                    variantTV.visibility = View.VISIBLE
                    variantTV.text = variantName
                } else {
                    variantTV.visibility = View.GONE
                }


            }
        }

        // One line per discount line item: its title followed by the discounted amount.
        private fun buildDiscountText(cartItem: CartItemModel):String{
            var coupon_discount_value = ""
            if(cartItem.discountLineItem.size > 0){
                for (i in (0..(cartItem.discountLineItem.size - 1))) {
                    val cartLineDetailsModel1: DiscountLineItem = cartItem.discountLineItem.get(i)
                    // Falls back to the local discount code, or empty text when there is none;
                    // e.g. a line without applications under local code SAVE5 reads SAVE5 followed
                    // by the amount.
                    var coupon_code = getDiscountTitle(cartLineDetailsModel1, sdkUtility?.localDiscount?.code ?: "")
                    coupon_discount_value += (URLDecoder.decode(coupon_code)+" (-"+"${
                    plobalFunctions.formatPriceForKey(cartLineDetailsModel1.amount, "product.compare_at_price")}"+")")
                    if(i<cartItem.discountLineItem.size - 1){
                        coupon_discount_value+="\n"
                    }
                }
            }
            return coupon_discount_value
        }

        // Uses the first discount application's title, or the given code when there is none.
        private fun getDiscountTitle(cartLineDetailsModel: DiscountLineItem, code: String): String {
            return if (!cartLineDetailsModel.discountApplications.isNullOrEmpty()) cartLineDetailsModel.discountApplications[0].title else code
        }

    }

    private var isRestoring: Boolean = false

}
