package com.brivadex.activities

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brivadex.R
import com.brivadex.binding.CheckoutPageBaseBinding
import com.brivadex.logging.AnalyticsLogger
import com.brivadex.logging.AppDetailsHelper
import com.brivadex.logging.CartHost
import ecommerce.plobalapps.shopify.common.SDKUtility
import org.json.JSONObject
import plobalapps.android.baselib.callbacks.DataCallback
import plobalapps.android.baselib.model.AddressModel
import plobalapps.android.baselib.model.IntegrationsModel
import plobalapps.android.baselib.model.OrderDetailsItemModel
import plobalapps.android.baselib.model.PaymentOptionsModel
import plobalapps.android.baselib.utils.AppConfig
import plobalapps.android.baselib.utils.AppDataHandler
import plobalapps.android.baselib.utils.BaseLibHelper

class SinglePageCheckoutActivity : BaseActivity() , CartHost, DataCallback{

    companion object

    private var integrations: java.util.ArrayList<IntegrationsModel> ? = null
    private var checkoutBehaviours: java.util.HashMap<String, String> ? = null
    private var currentAttributes: java.util.HashMap<String, String> ? = null
    private var layoutInflater: LayoutInflater? = null
    private var sdkUtility: SDKUtility? = null
    private var baseLibHelper: BaseLibHelper? = null
    private var isNewCheckout = false
    private var callback: CartHost? = null
    private var billingSameAsShipping = true
    private var shippingAddress: AddressModel? = null
    private var billingAddress: AddressModel? = null
    private var paymentOption: PaymentOptionsModel? = null
    private var creditCardDetails: JSONObject? = null
    private var isCreditCardSelected = false
    private var isSetupComplete = false
    var binding: CheckoutPageBaseBinding? = null
        private set
    private var checkoutAsGuestSetting: String? = null

    private var couponCode: String? = null
    private var bottomSheet: com.google.android.material.bottomsheet.a_2? = null
    private var alertDialog: AlertDialog? = null
    private var isProcessing = false
    private var orderDetailsItems: java.util.ArrayList<OrderDetailsItemModel>? = null
    private var productLoader: AppDetailsHelper? = null
    var isCouponLocked = false
    private var shopifyClient: com.shopify.buy3.d_2? = null
    private var checkoutId: String? = null
    private var isRefreshPending = false
    private var isAddressUpdated = false
    private var checkoutAddressReady = false
    private var isViewCreated = false
    private var cartManager: AppDataHandler? = null
    private val emailRequestCode = 203
    var isShippingSaved = true
    var isBillingSaved = true

    private var isAddressOnly = false
    private var isOffersVisible = false
    private var paymentAmount = 0f
    private var isFromBuyNow = false
    private var addressSelectionShown: Boolean = false
    private var guestEmail: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.binding = DataBindingUtil.setContentView(this, R.layout.activity_single_page)
        val context: Context = this
        cartManager = AppDataHandler.getInstance(context)
        val intent = intent
        if (intent != null) {
            // All values default when the extra is missing: not buy-now, a payment amount of 0,
            // and an empty guest email.
            isFromBuyNow = intent.getBooleanExtra(getString(R.string.tag_is_from_buy_now), false)
            paymentAmount = intent.getFloatExtra("payment_amount", 0.0F)
            val bundle = intent.extras
            if (bundle != null) {
                addressSelectionShown = bundle.getBoolean(getString(R.string.is_guest_login), false)
                guestEmail = bundle.getString(getString(R.string.guest_email), "")
            }
            // The hooks, order attributes and integrations extras are cast without checks, so a
            // sender passing a different serializable type fails here with ClassCastException.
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

            if (intent.hasExtra("payment_option_selected")) {
                paymentOption = intent.getParcelableExtra("payment_option_selected")
                // Credit card fields are shown only when the passed payment option's id equals the
                // credit_card string; getParcelableExtra can return null here, and the !! then
                // throws.
                if (paymentOption!!.getId()
                        .equals(getString(R.string.credit_card))
                ) isCreditCardSelected = true
            }
            layoutInflater = getLayoutInflater()
        }

        binding!!.summaryText.setOnClickListener {
            AnalyticsLogger.logEvent("SinglePageCheckoutActivity" + "btn_myprofile_login" + "-setOnClickListener")
            val intent = Intent(applicationContext, LoginActivity::class.java)
            intent.putExtra("isFromPlaceOrder", true)
            intent.putExtra(
                applicationContext.getString(R.string.tag_analytics_macro_source_screen),
                getString(R.string.title_checkout)
            )
            intent.putExtra("is_guest_login", false)
            // The login screen's result returns with request code 201 and is marked as coming from
            // place order, not as a guest login.
            startActivityForResult(intent, 201)
            overridePendingTransition(
                R.anim.shopify_right_in,
                R.anim.shopify_left_out
            )
        }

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

            // The guest checkout setting is matched by case-sensitive substring, checking
            // required, then optional, then disabled; the first match wins. An empty or unmatched
            // setting leaves both views at their layout defaults.
            if (!TextUtils.isEmpty(checkoutAsGuestSetting)) {
                if (checkoutAsGuestSetting!!.contains(getString(R.string.required), ignoreCase = false)) {
                    // Required hides the guest option and leaves only sign-in; optional shows
                    // both; disabled hides the sign-in prompt.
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

            binding!!.iconSeventeen.setColorFilter(resources.getColor(R.color.checkout_offers_section_icon_color))
            binding!!.arrowIcon.setColorFilter(resources.getColor(R.color.checkout_offers_section_icon_color))
            binding!!.iconEleven.setColorFilter(resources.getColor(R.color.checkout_offers_section_icon_color))
            binding!!.iconTwelve.setColorFilter(resources.getColor(R.color.checkout_offers_section_icon_color))
            binding!!.iconThirteen.setColorFilter(resources.getColor(R.color.checkout_offers_section_icon_color))
            binding!!.iconFourteen.setColorFilter(resources.getColor(R.color.checkout_offers_section_icon_color))

            // The checkout id is read from the preference stored under the
            // tag_shopify_country_list key, and the address-ready flag under tag_shopify_currency;
            // the key names do not match what is stored, so both keys must stay in step with the
            // code that writes them.
            checkoutId = AppPreferences.getString(
                getString(R.string.tag_shopify_country_list),
                null
            )
            checkoutAddressReady = AppPreferences.getBoolean(
                getString(R.string.tag_shopify_currency),
                false
            )


            // processCheckout runs on every ACTION_DOWN, so repeated taps each start a checkout
            // attempt; nothing in this listener itself debounces them.
            binding!!.actionButton.setOnTouchListener { view, motionEvent ->
                if (motionEvent?.action == MotionEvent.ACTION_DOWN) {
                    processCheckout()
                }
                // Returns the view's own touch handling so the button still shows press state and
                // fires clicks, while processCheckout runs as soon as the finger goes down rather
                // than waiting for the click.
                view?.onTouchEvent(motionEvent) ?: true
            }

        binding!!.iconImageOne.setOnClickListener {
            showAddressDialog("shipping_address")

        }

        binding!!.iconImageTwo.setOnClickListener {
            showAddressPicker("shipping_address", false)
        }

        binding!!.iconFifteen.setOnClickListener {
            // Card details open only after a shipping address exists; otherwise the user is asked
            // to add one.
            shippingAddress?.let {
                showCardDetails("")
            } ?: kotlin.run {
                showAlertMessage("${getString(R.string.add)} ${getString(R.string.address)}")
            }

        }

        binding!!.iconImageThree.setOnClickListener {
            val paymentModels =
                sdkUtility!!.checkoutNew.paymentInfo.paymentMethods
            // The card dialog opens only when the current checkout offers at least one payment
            // method; with none, the tap does nothing.
            if (paymentModels.size > 0) {
                showCreditCardDialog()
            }
        }


        binding!!.layoutEight.setOnClickListener {
            AnalyticsLogger.logEvent("SinglePageCheckoutActivity" + "layout_coupon_code" + "-setOnClickListener")
            // A new coupon can be entered only while none is applied and coupons are not locked.
            if (TextUtils.isEmpty(couponCode) && !isCouponLocked) {
                showApplyCouponDialog()
            }
        }

        binding!!.layoutNine.setOnClickListener {
            AnalyticsLogger.logEvent("SinglePageCheckoutActivity" + "layout_gift_card" + "-setOnClickListener")
            showGiftCouponDialog()
        }

        // the removed coupon's code may be carried in the view's tag
        binding!!.iconTwelve.setOnClickListener { view1: View ->
            if (NetworkChecker.isConnected()) {
                // Defaults to the applied coupon; a tag on the tapped view, when present,
                // overrides it. Any failure reading the tag leaves the applied coupon in place.
                var code = couponCode
                try {
                    if (view1.tag != null) code = view1.tag.toString()
                } catch (ignored: Exception) {
                }
                // Throws if there is no applied coupon and the view carries no tag.
                showRemoveCouponWarningPopup(code!!)
            } else {
                showAlertMessage(getString(R.string.check_internet))
            }
        }

        // recyclerView
        binding!!.recyclerViewTwo
            .layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        binding!!.recyclerViewTwo.setHasFixedSize(true)
        try {
            // Order items depend on whether this is a buy-now flow; a failure while loading them
            // is ignored and leaves the list as it was.
            orderDetailsItems =
                getOrderDetailsItems(
                    isFromBuyNow,
                    this
                )
            if (orderDetailsItems != null) {
                // populateOrderDetails is called here only when there are items, and then again
                // unconditionally later in onCreate.
                if (orderDetailsItems!!.size > 0) populateOrderDetails()
            }
        } catch (ignored: Exception) {
        }

        // For a session with no customer once the checkout address is ready, the shipping currency
        // is overwritten with the general currency format before the config and summary are
        // loaded.
        if (SDKUtility.getCustomer() == null && checkoutAddressReady) {
            AppConfig.currencySettings.shippingCurrency =
                AppConfig.currencySettings.currency_format
        }
        // The checkout config is loaded before the summary, items, sign-in prompt and addresses
        // are built.
        loadCheckoutConfig()

        updateCartSummary()
        populateOrderDetails()
        updateItemsView()
        updateSignInPrompt()
        fetchAddresses()

        // analytics screen event
        AnalyticsTracker.trackScreen(getString(R.string.tag_analytics_checkout), this)
    }

}
