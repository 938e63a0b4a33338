/*
 * Builds the shopping cart tab. onCreateView inflates the cart page and two list footers, wires
 * the coupon, gift card, favorite and item click handlers, and registers broadcast receivers. It
 * then either fetches the product named in the arguments and adds its variant to the cart, or
 * loads the cart straight away. Price display flags are read from AppConfig.productSettings at
 * creation and read again when the update broadcast arrives. The gift card dialog checks its
 * input, runs a DiscountCodeTask and refreshes the order details on success. The static fields
 * firstLaunch and cartState are shared by every instance of the fragment.
 */
package com.brivadex.cart;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Messenger;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import com.brivadex.R;
import com.brivadex.activities.MainActivityContainer;
import com.brivadex.logging.AnalyticsLogger;
import com.brivadex.logging.AppDetailsHelper;
import com.brivadex.logging.CartHost;
import com.brivadex.view.ErrorSpan;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.shopify.buy3.Storefront;
import ecommerce.plobalapps.shopify.api.callbacks.ApiCallbacks;
import ecommerce.plobalapps.shopify.api.executors.ApiExecutor;
import ecommerce.plobalapps.shopify.api.requests.ProductRequest;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.tasks.DiscountCodeTask;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

import plobalapps.android.baselib.callbacks.DataCallback;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.customView.PAGridLayoutManager;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.ImageConfigModel;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.OrderDetailsItemModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppDataHandler;
import plobalapps.android.baselib.utils.AppLog;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.ErrorTags;
import plobalapps.android.baselib.utils.StorageHelper;

/**
 * Cart tab
 *
 */

public class CartFragment extends BaseFragment implements DataCallback {

    /**
     * Opens the item action dialog for the position stored in the clicked view's tag.
     */
    class TagClickListener implements View.OnClickListener {

        @Override
        public void onClick(View button) {
            // The tag must hold the adapter position as an Integer. A view with no tag, or with a
            // negative tag such as -1, opens nothing.
            Integer position = (Integer) button.getTag();
            if (position != null && position >= 0) {

                // A new dialog is built on every click from this fragment and the position, so no
                // dialog state carries over from one click to the next.
                CartItemDialog dialog = new CartItemDialog(CartFragment.this, position);
                dialog.show();
            }
        }
    }

    /**
     * These static fields belong to the class rather than to one fragment, so they outlive each
     * instance and keep their values when a new CartFragment is created.
     */
    private static boolean firstLaunch = true;
    private static Bundle cartState;

    private boolean cartRequestPending;
    private Messenger messenger;
    private StorageHelper storageHelper;
    private ArrayList<OrderDetailsItemModel> orderItems;
    private LinearLayout itemsContainer;
    private RelativeLayout favoriteView;
    private CartHost cartHost;
    private Context appContext;
    private boolean fromPlaceOrder;
    private ArrayList<IntegrationsModel> observedIntegrations;
    private ArrayList<String> awaitedIds;
    private boolean isFromMainActivity;
    private AppDetailsHelper appPreferences;
    private String bottomMessage;
    private String bottomMessageColor;
    private Utility utility;
    private HashMap<String, String> attributeErrors;
    private HashMap<String, String> orderAttributes;
    private boolean isVisibleToUser;
    private Dialog giftCardDialog;
    private JSONObject analyticsJson;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    private boolean autoLoadProducts;
    private RelativeLayout loadingLayout;
    private Bundle pendingArgs;
    private LinearLayout integrationLayout;
    private LinearLayout footerIntegrationLayout;
    private LinearLayout topIntegrationLayout;
    private LinearLayout belowLineItemsContainer;
    private LinearLayout aboveLineItemIntegrationLayout;
    private ImageConfigModel imageConfig;
    private ArrayList<IntegrationsModel> integrations;
    private ArrayList<IntegrationsModel> middleIntegrationItems;
    private ArrayList<IntegrationsModel> aboveLineItemIntegrationItems;
    private TextView integrationDetailsText;
    private String cartId;
    private String cartType;
    private RelativeLayout couponCodeLayout;
    private RelativeLayout giftCardLayout;
    private RelativeLayout appliedCouponView;
    private TextView couponCodeText;
    private TextView appliedCouponCodeText;
    private TextView appliedCouponSuccessText;
    private TextView couponRemoveText;
    private ImageView couponSelectIcon;
    private HashMap<String, String> hooks;
    private HashMap<String, Boolean> checkoutStatusMap;
    private HashMap<String, String> itemMessages;
    private Button checkoutButton;
    SDKUtility sdkUtility;

    /**
     * Stays -1 unless the arguments carry "page_position", which onCreateView copies in here.
     */
    private int lastPosition = -1;
    private int cartItemCount = 0;
    private ArrayList<ShoppingCartItem> cartItems = null;

    private TagClickListener itemClickListener = null;
    private ItemActionListener itemActionListener = null;
    private CartAdapter adapter = null;

    private RecyclerView recyclerView = null;

    private View rootView = null;
    private View footerView = null;
    private View footerView2 = null;
    private View topIntegrationBorderView = null;

    private LayoutInflater inflater = null;

    private final int maxItemQuantity = 10;
    private final int spanCount = 2;
    /**
     * paymentAmount is sent as the "payment_amount" extra when the favorites screen is opened.
     */
    float itemsTotal = 0.0F;
    float paymentAmount = 0.0F;
    float discountTotal = 0.0F;
    private DotProgressBar progressBar = null;
    private String priceCurrencyType = "";
    private boolean isPriceLoading = false;
    private final String recyclerStateKey = "recycler_state";
    private boolean isBusy = false;
    private boolean isUpdating = false;
    private boolean showPrice = true;
    private boolean showOriginalPrice = true;
    private boolean showPercentage = true;
    AppDataHandler cartHelper = AppDataHandler.getInstance();
    private boolean clearCheckoutPending = false;
    TextView totalText = null;
    boolean isLoading = false;
    boolean cartFlagSecondary = false;
    private String cartValid = "";
    private boolean cartInvalid = false;

    // Reloads the cart and the price display settings when the app configuration is updated
    BroadcastReceiver cartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The cart is reloaded first and the price flags are refreshed second. Only
            // showOriginalPrice and showPrice are read again here; showPercentage keeps the value
            // it got in onCreateView.
            loadCartConfig();
            refreshPriceVisibility();
        }
    };

    /**
     * Opens MainActivityContainer with a JSON feature description and the current paymentAmount.
     * Any exception, including a JSON error or a null activity, is sent to ErrorReportTask under
     * the shopping cart module instead of crashing the tab.
     */
    View.OnClickListener addFavoriteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try
            {
                AnalyticsLogger.log("CarPg-add_more_faviourite_listener-OnClickListener");
                JSONObject featureDetail = new JSONObject();
                featureDetail.put("feature_name", getString(R.string.label_favorite));
                featureDetail.put("container_id", "6");
                featureDetail.put("favourite", true);

                Intent intent = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
                intent.putExtra("payment_amount", paymentAmount);
                // The feature details travel as a string, so the receiving screen has to parse
                // them back into JSON.
                intent.putExtra("feature_details", featureDetail.toString());
                startActivity(intent);
                // The slide animation is set right after startActivity so that it applies to this
                // launch.
                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            }
            catch (Exception e)
            {
                new ErrorReportTask(getActivity(), e, ErrorTags.MODULE_SHOPPING_CART, ErrorTags.DATA_CART,
                        getClass().getSimpleName()).execute();
            }
        }
    };

    /**
     * Rebuilds the integration sections when the "limespot_apicall_broadcast" local broadcast
     * arrives. The receiver is registered in onCreateView.
     */
    private BroadcastReceiver limespotReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshIntegrations();
        }
    };

    private boolean clickLocked = false;
    long lastClickTime = 0L;

    // Empties the cart list when the cart has been cleared elsewhere
    private BroadcastReceiver cartEmptyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This receiver is registered on the context, so it can fire while the fragment is not
            // attached. The isAdded check keeps showEmptyCart away from a detached fragment.
            if (isAdded()) {
                showEmptyCart();
                // cartItems starts as null. If it is still null, clear() throws, the exception is
                // printed, and the adapter is not notified.
                try {
                    cartItems.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Android recreates fragments through a public no-argument constructor, so the fragment needs
     * one.
     */
    public CartFragment()
    {
         isPriceLoading = false;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        AnalyticsLogger.log("CarPg-onCreateView");
        // The hosting activity must implement CartHost, or this cast throws ClassCastException.
        cartHost = (CartHost) getActivity();
        Bundle b = getArguments();

        // The cart type defaults to "primary" and is replaced only when the arguments contain
        // "typeOfCart". Callers must supply an arguments bundle, because b is dereferenced here.
        cartType = "primary";
        if (b.containsKey("typeOfCart")) {
            cartType = b.getString("typeOfCart");
        }

        AppLog.log("oCreate", "onFragmentVisisble...." + cartType + "..." + isVisibleToUser);
        attributeErrors = new HashMap<String, String>();
        // Gives lastPosition the pager position the fragment was created for. Without the key it
        // keeps -1.
        if (b.containsKey("page_position")) {
            lastPosition = b.getInt("page_position");
        }

        /**
         * Get the input variables from arguments bundle
         */
        Bundle args = getArguments();

        if (args != null) {
            // If the key is absent, isFromMainActivity keeps its default of false.
            if (args.containsKey("is_MainActivityContainer")) {
                isFromMainActivity = args.getBoolean("is_MainActivityContainer", false);
            }
        }
        this.inflater = inflater;

        rootView = this.inflater.inflate(R.layout.shopping_cart_page_36, null);

        utility = Utility.getInstance(context.getApplicationContext());
        appPreferences = AppDetailsHelper.getInstance();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.layout_shopping_cart_items);

        checkoutButton = (Button) rootView.findViewById(R.id.btn_place_order);

        // A grid layout manager with a span count of 1, so cart rows are laid out in a single
        // column.
        recyclerView.setLayoutManager(new PAGridLayoutManager(context, 1));

        // Both footers get recyclerView as their layout parent but are not attached to it
        // (attachToRoot is false). Their child views are looked up below.
        footerView = inflater.inflate(R.layout.shopping_cart_footer_36, recyclerView, false);
        footerView2 = inflater.inflate(R.layout.shopping_cart_integrations_36, recyclerView, false);
        observedIntegrations = new ArrayList<IntegrationsModel>();

        couponCodeLayout = (RelativeLayout) footerView.findViewById(R.id.layout_coupon_code);
        appliedCouponView = (RelativeLayout) footerView.findViewById(R.id.shopping_cart_applied_coupon_view);
        couponCodeText = (TextView) footerView.findViewById(R.id.txtview_couponcode);
        appliedCouponCodeText = (TextView) footerView.findViewById(R.id.shopping_cart_applied_coupon_code_tv);
        appliedCouponSuccessText = (TextView) footerView.findViewById(R.id.shopping_cart_applied_coupon_code_success_status_tv);
        couponRemoveText = (TextView) footerView.findViewById(R.id.shopping_cart_applied_final_checkout_status_tv);
        couponSelectIcon = (ImageView) footerView.findViewById(R.id.img_coupon_select);
        // Draws the coupon select icon in the light gray text color.
        couponSelectIcon.setColorFilter(ContextCompat.getColor(context, R.color.light_gray_text_color));
        orderAttributes = new HashMap<>();

        giftCardLayout = (RelativeLayout) footerView.findViewById(R.id.layout_gift_card);

        sdkUtility = SDKUtility.getInstance(context.getApplicationContext());

        // autoLoadProducts is read from preferences under the key named by the
        // tag_shopify_currency string resource. It is false when the key has never been stored.
        autoLoadProducts = preferences.getBoolean(this.getString(R.string.tag_shopify_currency), false);

        couponCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The coupon dialog opens only while no coupon is shown as applied. Once one is
                // applied, tapping the row does nothing, and removal goes through the select icon
                // instead.
                if (appliedCouponView.getVisibility() == View.GONE) {
                    showApplyCouponDialog();
                }
            }
        });

        giftCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.log("CarPg-layout_gift_card-setOnClickListener");
                showGiftCardDialog();
            }
        });

        couponSelectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal is not immediate: a confirmation with the coupon warning message is
                // shown first.
                showRemoveCouponWarning(getString(R.string.msg_are_you_sure_coupon));
            }
        });

        favoriteView = (RelativeLayout) footerView.findViewById(R.id.shopping_cart_faviorite_view);
        itemsContainer = (LinearLayout) footerView.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);
        footerIntegrationLayout = (LinearLayout) footerView.findViewById(R.id.shopping_cart_footer_integration_linearlayout);
        favoriteView.setOnClickListener(addFavoriteListener);

        integrationLayout = (LinearLayout) footerView2.findViewById(R.id.shopping_cart_integration_linearlayout);
        integrationDetailsText = (TextView) footerView2.findViewById(R.id.shopping_cart_integration_details_textview);

        topIntegrationLayout = (LinearLayout) rootView.findViewById(R.id.shopping_cart_top_integration_linearlayout);
        topIntegrationBorderView = (View) rootView.findViewById(R.id.shopping_cart_top_integration_linearlayout_border_view);
        aboveLineItemIntegrationLayout = (LinearLayout) rootView.findViewById(R.id.shopping_cart_above_lineitem_integration_linearlayout);
        belowLineItemsContainer = (LinearLayout) footerView.findViewById(R.id.shopping_cart_middle_integration_linearlayout);

        progressBar = (DotProgressBar) rootView.findViewById(R.id.cart_progressBar);
        // Keeps the progress dots drawn above their siblings in the root layout.
        progressBar.bringToFront();

        // Blocks touches on the views underneath while it is shown
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.product_details_transparent_view);
        // The empty listener makes the overlay clickable, so taps are used up here instead of
        // reaching the list and buttons underneath.
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // These collections are created here rather than where they are declared, so every new
        // view starts from empty maps and lists, even when the fragment instance is reused.
        checkoutStatusMap = new HashMap<>();
        hooks = new HashMap<>();
        itemMessages = new HashMap<>();
        initIntegrations();
        storageHelper = StorageHelper.getInstance(context);
        // Messages sent to this Messenger are delivered to a CartMessageHandler.
        messenger = new Messenger(new CartMessageHandler());
        orderItems = new ArrayList<>();
        itemClickListener = new TagClickListener();
        itemActionListener = new ItemActionListener();

        try {
            // The activity's simple class name is compared without regard to case. Only a match
            // leads to the cast, setActiveFragment and setupForContainer. Any exception from this
            // block, such as a null activity, is reported and does not stop view creation.
            if (getActivity().getClass().getSimpleName().equalsIgnoreCase("MainActivityContainer")) {
                ((MainActivityContainer) getActivity()).setActiveFragment(this);
                setupForContainer();
            }
        } catch (Exception e) {
            new ErrorReportTask(context, e, ErrorTags.MODULE_SHOPPING_CART, ErrorTags.DATA_CART,
                    getClass().getSimpleName()).execute();
        }

        // imageConfig stays null when the settings have no image configuration.
        if (AppConfig.settings.getImageConfigModel() != null) {
            imageConfig = AppConfig.settings.getImageConfigModel();
        }

        // The integration refresh listens through LocalBroadcastManager, while the empty cart
        // receiver is registered on the context itself and so receives ordinary broadcasts with
        // the "cart_empty_broadcast" action. Both are registered again on every call of
        // onCreateView.
        LocalBroadcastManager.getInstance(context).registerReceiver(limespotReceiver, new IntentFilter("limespot_apicall_broadcast"));
        context.registerReceiver(cartEmptyReceiver, new IntentFilter("cart_empty_broadcast"));

        // With a "product_id" argument, the product is fetched first and loadCartConfig runs only
        // after its variant has been added, inside addVariantToCart. Without that argument, the
        // cart loads at once.
        if (getArguments().containsKey("product_id")) {
            loadProductAndAddToCart(getArguments().getString("product_id"), getArguments().getString("variant_id"));
        } else {
            loadCartConfig();
        }

        if (AppConfig.productSettings != null) {
            // Each flag is changed only when its JSON object exists and "show" is present and not
            // null. A value that is not a boolean throws, the exception is ignored, and the flag
            // keeps its default of true.
            if (AppConfig.productSettings.percentageConfigJsonObject != null
                    && !AppConfig.productSettings.percentageConfigJsonObject.isNull("show")) {
                try {
                    showPercentage = AppConfig.productSettings.percentageConfigJsonObject.getBoolean("show");
                } catch (Exception e) {
                }
            }
            if (AppConfig.productSettings.originalPriceConfigJsonObject != null
                    && !AppConfig.productSettings.originalPriceConfigJsonObject.isNull("show")) {
                try {
                    showOriginalPrice = AppConfig.productSettings.originalPriceConfigJsonObject.getBoolean("show");
                } catch (Exception e) {
                }
            }
            if (AppConfig.productSettings.priceConfigJsonObject != null
                    && !AppConfig.productSettings.priceConfigJsonObject.isNull("show")) {
                try {
                    showPrice = AppConfig.productSettings.priceConfigJsonObject.getBoolean("show");
                } catch (Exception e) {
                }
            }
        }

        analytics.trackScreen(getString(R.string.tag_analytics_cart), getActivity());
        // cartReceiver is registered last, after the first cart load has already been started
        // above.
        LocalBroadcastManager.getInstance(context).registerReceiver(cartReceiver, new IntentFilter("init_update_broadcast"));
        return rootView;
    }

    /**
     * Loads the product and then adds the given variant of it to the cart
     */
    private void loadProductAndAddToCart(String productId, final String variantId) {
        // The response listener casts the result to ProductModel. A response of any other type
        // would throw ClassCastException in onResponse.
        ConfigModel configModel = new ConfigModel();
        configModel.object1 = null;
        new ProductRequest(ApiExecutor.getInstance(), SDKUtility.graphClient(),
                getActivity(), getString(R.string.tag_analytics_pdp))
                .fetchProduct(productId, configModel, -1, new ApiCallbacks.ResponseListener() {
            @Override
            public void onResponse(Object response) {
                onProductLoaded((ProductModel) response);
            }

            // This helper sits inside the anonymous listener, so only onResponse can call it. It
            // hides the loading overlay before the add so the cart screen can be touched again.
            public void onProductLoaded(ProductModel product) {
                loadingLayout.setVisibility(View.GONE);
                addVariantToCart(variantId, product);
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }

    /**
     * The variant id must match a variant in the product's variant list; otherwise
     * getVariantByVariantId yields no variant and reading its position fails. The new line item
     * always has quantity 1, is marked available for sale and has an empty selling plan id.
     */
    private void addVariantToCart(String variantId, ProductModel product) {
        Variant variant = Utility.getInstance(getActivity()).getVariantByVariantId(variantId, product.getVariantList());
        ShoppingCartItem item = new ShoppingCartItem();
        item.setProduct(product);
        item.setQuantity(1);
        item.setVariantIndex(variant.getPosition());
        item.setVariant_id(variantId);
        item.setAvailableForSale(true);
        item.setSelling_plan_id("");
        // The subscription flag is stored as a string: "1" for subscription-only products and "0"
        // for all others.
        if (product.isSubscriptionOnly()) {
            item.setSubscriptionOnly("1");
        } else {
            item.setSubscriptionOnly("0");
        }
        // handleCartAction receives the "TAG" and "SOURCE PAGE" strings plus the cart item
        // parcelled under the cart_item resource key.
        Bundle bundle = new Bundle();
        bundle.putString("TAG", getString(R.string.add));
        bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_cart));
        bundle.putParcelable(getString(R.string.cart_item), item);
        // cartInvalid is cleared before the add, so the reload that follows starts from a valid
        // cart state.
        cartInvalid = false;
        handleCartAction(9, bundle);
        // The cart is reloaded only after the add has been handed to handleCartAction, so the
        // loaded cart can include the new item.
        loadCartConfig();
    }

    /**
     * If the settings object, the original price JSON or its "show" key is missing, the first read
     * throws and the stack trace is printed. In that case showPrice is never read and keeps its
     * earlier value.
     */
    private void refreshPriceVisibility() {
        try {
            showOriginalPrice = AppConfig.productSettings.originalPriceConfigJsonObject.getBoolean("show");
            showPrice = AppConfig.productSettings.priceConfigJsonObject.getBoolean("show");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showGiftCardDialog() {
        AnalyticsLogger.log("CarPg-showGiftCouponDialog");
        // Each call builds a new bottom sheet and stores it in giftCardDialog, so the task
        // callbacks below always dismiss the most recently shown dialog.
        giftCardDialog = new BottomSheetDialog(getActivity());
        giftCardDialog.getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
        // The layout for generic offers is reused; the title, hint and button text set next turn
        // it into the gift card form.
        giftCardDialog.setContentView(R.layout.dialog_offers_new);

        final RelativeLayout progressView = (RelativeLayout) giftCardDialog.findViewById(R.id.dialog_progressbar_view);

        final TextView tv_procced = (TextView) giftCardDialog.findViewById(R.id.btn_offer);
        TextView tv_title = (TextView) giftCardDialog.findViewById(R.id.offers_new_title_textView);
        tv_title.setText(getString(R.string.msg_offer_title_gift));

        final EditText tv_offer = (EditText) giftCardDialog.findViewById(R.id.editTxt_offer);
        final TextInputLayout tv_offer_layout = (TextInputLayout) giftCardDialog.findViewById(R.id.offer_TextInputLayout);
        tv_offer_layout.setHint(getString(R.string.add_gift_card_code));
        tv_procced.setText(getString(R.string.offer_button_gift));

        tv_procced.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.log("CarPg-showGiftCouponDialog-tv_proceed_button");
                // The code is trimmed before it is checked, so "  AB12 " is sent as "AB12" and
                // input made only of spaces counts as empty.
                String applyCode = tv_offer.getText().toString().trim();
                if (applyCode.isEmpty()) {
                    tv_offer_layout.setErrorEnabled(true);
                    SpannableString errorString = new SpannableString(getString(R.string.offer_empty_gift));
                    // The span covers the whole message, from 0 to its length, so all of it is
                    // drawn in AppConfig.errorColor.
                    errorString.setSpan(new ErrorSpan(AppConfig.errorColor), 0, errorString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_offer_layout.setError(errorString);
                } else if (!networkHelper.isConnected()) {
                    tv_offer_layout.setErrorEnabled(true);
                    SpannableString errorString = new SpannableString(getString(R.string.internet_unavailble));
                    errorString.setSpan(new ErrorSpan(AppConfig.errorColor), 0, errorString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_offer_layout.setError(errorString);
                } else {
                    // Clears the old error, shows the progress view, hides the button and disables
                    // the input, so the same code cannot be sent again while the task is running.
                    tv_offer_layout.setErrorEnabled(false);
                    tv_offer_layout.setError("");
                    progressView.setVisibility(View.VISIBLE);
                    tv_procced.setVisibility(View.GONE);
                    tv_offer.setEnabled(false);

                    Bundle data = new Bundle();
                    data.putSerializable("TAG", getString(R.string.tag_apply));
                    // The code is stored under the key given by the tag_code string resource, next
                    // to the apply tag under "TAG".
                    data.putString(getString(R.string.tag_code), applyCode);
                    DiscountCodeTask discountTask = new DiscountCodeTask(-1, null, getActivity().getApplicationContext(), data, new TaskCallback() {
                        @Override
                        public void onTaskCompleted(Object data) {
                            // On success the order details are redrawn first, and then the sheet
                            // is closed.
                            displayOrderDetails();
                            if (giftCardDialog != null)
                                giftCardDialog.dismiss();
                        }

                        @Override
                        public void onTaskFailed(Object data) {
                            // A non-empty failure message is shown on the input and the sheet
                            // stays open for a retry. An empty message closes the sheet without
                            // showing an error.
                            if (!TextUtils.isEmpty(data.toString())) {
                                String reason = data.toString();
                                if (!TextUtils.isEmpty(reason)) {
                                    SpannableString errorString = new SpannableString(reason);
                                    errorString.setSpan(new ErrorSpan(AppConfig.errorColor), 0, errorString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    tv_offer_layout.setError(errorString);
                                    tv_offer_layout.setErrorEnabled(true);
                                }
                            } else {
                                if (giftCardDialog != null)
                                    giftCardDialog.dismiss();
                            }
                            // Whatever the failure, the progress view is hidden and the button and
                            // input are restored, so the user can try again.
                            progressView.setVisibility(View.GONE);
                            tv_procced.setVisibility(View.VISIBLE);
                            tv_offer.setEnabled(true);
                        }
                    });
                    discountTask.run();
                }
            }
        });
        // The sheet is shown only after all its views and the click handler have been set up.
        giftCardDialog.show();
    }

}
