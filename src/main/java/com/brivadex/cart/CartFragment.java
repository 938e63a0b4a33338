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
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.brivadex.MainMenuTypeThree;
import com.brivadex.MyApplication;
import com.brivadex.R;
import com.brivadex.activities.BaseActivity;
import com.brivadex.activities.GuestLoginActivity;
import com.brivadex.activities.LoginActivity;
import com.brivadex.activities.MainActivityContainer;
import com.brivadex.activities.OnePageCheckoutActivity;
import com.brivadex.activities.ProductDetailsActivity;
import com.brivadex.adapters.ProductAdapter;
import com.brivadex.logging.AnalyticsLogger;
import com.brivadex.logging.AnalyticsTracker;
import com.brivadex.logging.AppDetailsHelper;
import com.brivadex.logging.AppHelper;
import com.brivadex.logging.BaseWebBridge;
import com.brivadex.logging.CartHost;
import com.brivadex.logging.CheckoutRequest;
import com.brivadex.view.ErrorSpan;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.shopify.buy3.Storefront;
import com.squareup.picasso.Picasso;
import ecommerce.plobalapps.shopify.api.callbacks.ApiCallbacks;
import ecommerce.plobalapps.shopify.api.executors.ApiExecutor;
import ecommerce.plobalapps.shopify.api.products.ProductListTask;
import ecommerce.plobalapps.shopify.api.requests.ProductRequest;
import ecommerce.plobalapps.shopify.cart.CartRepository;
import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.data.cart.CartDiscount;
import ecommerce.plobalapps.shopify.data.cart.CartState;
import ecommerce.plobalapps.shopify.data.discount.DiscountManager;
import ecommerce.plobalapps.shopify.data.discount.DiscountModel;
import ecommerce.plobalapps.shopify.data.discount.DiscountStore;
import ecommerce.plobalapps.shopify.data.product.repository.ProductRepository;
import ecommerce.plobalapps.shopify.integrations.limespot.LimeSpotTask;
import ecommerce.plobalapps.shopify.parser.ProductParser;
import ecommerce.plobalapps.shopify.task.CheckoutDiscountTask;
import ecommerce.plobalapps.shopify.tasks.CreateCheckoutTask;
import ecommerce.plobalapps.shopify.tasks.DiscountCodeTask;
import ecommerce.plobalapps.shopify.tasks.DiscountTask;
import ecommerce.plobalapps.shopify.tasks.GetCheckoutTask;
import ecommerce.plobalapps.shopify.tasks.IntegrationHook;
import ecommerce.plobalapps.shopify.tasks.UpdateCheckoutTask;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plobalapps.android.baselib.ImageLoaderFactory;
import plobalapps.android.baselib.ImageTransformation;
import plobalapps.android.baselib.callbacks.DataCallback;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.customView.PAGridLayoutManager;
import plobalapps.android.baselib.customView.PicassoImageLoadedCallback;
import plobalapps.android.baselib.helpers.NumberUtils;
import plobalapps.android.baselib.model.AddressModel;
import plobalapps.android.baselib.model.CartLineDetailsModel;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.ImageConfigModel;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.ObserverModel;
import plobalapps.android.baselib.model.OrderDetailsItemModel;
import plobalapps.android.baselib.model.PaymentOptionsModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ProductOptions;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;
import plobalapps.android.baselib.model.integrations.CartLocalDeliveryModel;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppConstants;
import plobalapps.android.baselib.utils.AppDataHandler;
import plobalapps.android.baselib.utils.AppLog;
import plobalapps.android.baselib.utils.CartDataHelper;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.ErrorTags;
import plobalapps.android.baselib.utils.PreferenceHelper;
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
            renderProducts();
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

        formContainer = (LinearLayout) footerView2.findViewById(R.id.shopping_cart_integration_linearlayout);
        integrationDetailsText = (TextView) footerView2.findViewById(R.id.shopping_cart_integration_details_textview);

        bottomLayout = (LinearLayout) rootView.findViewById(R.id.shopping_cart_top_integration_linearlayout);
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
        loadSyncId();
        storageHelper = StorageHelper.getInstance(context);
        // Messages sent to this Messenger are delivered to a CartMessageHandler.
        messenger = new Messenger(new CartMessageHandler());
        orderItems = new ArrayList<>();
        itemClickListener = new TagClickListener();
        itemActionListener = new ItemActionListener();
        buttonListener = new CartButtonListener();

        try {
            // The activity's simple class name is compared without regard to case. Only a match
            // leads to the cast, onFragmentEntered and trackScreen. Any exception from this
            // block, such as a null activity, is reported and does not stop view creation.
            if (getActivity().getClass().getSimpleName().equalsIgnoreCase("MainActivityContainer")) {
                ((MainActivityContainer) getActivity()).onFragmentEntered(this);
                trackScreen();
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

        // With a "product_id" argument, the product is fetched first and loadCartConfig runs after
        // its variant has been added, inside addVariantToCart, or when the fetch fails. Without
        // that argument, the cart loads at once.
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
                if (isAdded()) {
                    loadCartConfig();
                }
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
        // navigate receives the "TAG" and "SOURCE PAGE" strings plus the cart item
        // parcelled under the cart_item resource key.
        Bundle bundle = new Bundle();
        bundle.putString("TAG", getString(R.string.add));
        bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_cart));
        bundle.putParcelable(getString(R.string.cart_item), item);
        // cartInvalid is cleared before the add, so the reload that follows starts from a valid
        // cart state.
        cartInvalid = false;
        navigate(9, bundle);
        // The cart is reloaded only after the add has been handed to navigate, so the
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
                            // On success the order details are redrawn first, and asked for
                            // again (their reply shows the card); then the sheet is closed.
                            displayOrderDetails();
                            openListScreen();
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

    private CartButtonListener buttonListener = null;
    private AppDataHandler appDataHandler = cartHelper;

    /**
     * Sends the cart config request with empty JSON parameters and handles only onNext; errors and
     * completion are ignored. Nothing runs unless the fragment is still added, because every step
     * needs getString and the inflated views.
     */
    private void loadCartConfig() {

        AppLog.info("CardRelatedData", "CardRelatedData ");
        new GetConfigHandler(context, getString(R.string.cart), new JSONObject()).sendRequest()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new DisposableObserver() {
                    @Override
                    public void onNext(Object o) {
                        ConfigModel configModel = (ConfigModel) o;
                        if (isAdded()) {
                            // The item list and summary are drawn before the optional sections
                            // below, so the cart shows even if the config parsing that follows
                            // fails.
                            displayCartItems();
                            JSONObject jsonObject = new JSONObject();
                            if (configModel.object3 != null) {
                                try {
                                    jsonObject = (JSONObject) configModel.object3;
                                    AppLog.debug("CardRelatedData", "CardRelatedData " + jsonObject);
                                    // Defaults when a key is absent: gift card off, coupon on. For
                                    // example, {"has_gift_card": true} with no coupon key leaves
                                    // both flags true, and both sections become visible.
                                    isLoading = false;
                                    cartFlagSecondary = true;
                                    try {
                                        if (jsonObject.has(getString(R.string.has_discount_coupon))) {
                                            cartFlagSecondary = jsonObject.getBoolean(getString(R.string.has_discount_coupon));
                                        }
                                        if (jsonObject.has(getString(R.string.has_gift_card))) {
                                            isLoading = jsonObject.getBoolean(getString(R.string.has_gift_card));
                                        }
                                    } catch (Exception ignored) {
                                    }

                                    // The discount area is only touched when at least one feature
                                    // is on. The divider is hidden whenever either feature is off,
                                    // so it stays visible only when both are shown. For example,
                                    // coupon true and gift false hides the gift layout and the
                                    // divider and shows the coupon layout.
                                    if (cartFlagSecondary || isLoading) {
                                        RelativeLayout summaryDiscountRelativeLayout = (RelativeLayout) footerView.findViewById(R.id.summary_discount_relativeLayout);
                                        totalText = (TextView) footerView.findViewById(R.id.offers_divider);
                                        summaryDiscountRelativeLayout.setVisibility(View.VISIBLE);
                                        refreshDiscountUI();
                                        if (isLoading) {
                                            giftCardLayout.setVisibility(View.VISIBLE);
                                        } else {
                                            giftCardLayout.setVisibility(View.GONE);
                                            totalText.setVisibility(View.GONE);
                                        }
                                        if (cartFlagSecondary) {
                                            couponCodeLayout.setVisibility(View.VISIBLE);
                                        } else {
                                            couponCodeLayout.setVisibility(View.GONE);
                                            totalText.setVisibility(View.GONE);
                                        }
                                    }

                                    // The value is a string containing JSON array text, so it is
                                    // parsed a second time. For example, the text ["a","b"] gives
                                    // awaitedIds [a, b], while [] leaves awaitedIds unchanged.
                                    if (jsonObject.has("restricted_action_ids")) {
                                        String restrictedIds = jsonObject.getString("restricted_action_ids");
                                        JSONArray ids = (new JSONArray(restrictedIds));
                                        if (ids.length() > 0) {
                                            awaitedIds = new ArrayList<>();
                                            for (int i = 0; i < ids.length(); i++) {
                                                awaitedIds.add(ids.getString(i));
                                            }
                                        }
                                    }
                                    // isNull is true both for a missing key and for JSON null, so
                                    // the object is read only when it is really present. It is
                                    // wrapped in a one-element list for the metafield conversion.
                                    if (!jsonObject.isNull("reviews")) {
                                        analyticsJson = jsonObject.getJSONObject("reviews");
                                        if (analyticsJson != null) {
                                            ArrayList<JSONObject> metaFields = new ArrayList<>();
                                            metaFields.add(analyticsJson);
                                            metafieldIdentifiers = AnalyticsTracker.ImageLoader.toMetafields(metaFields);
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }

                            // A non-empty integrations list shows and renders the form, and the
                            // title line appears only if the config has a title key. When object2
                            // is null, the form container keeps its current visibility.
                            if (configModel.object2 != null) {
                                integrations = (ArrayList<IntegrationsModel>) configModel.object2;
                                if (integrations != null && integrations.size() > 0) {
                                    if (jsonObject.has(getString(R.string.title))) {
                                        try {
                                            integrationDetailsText.setText(jsonObject.getString(getString(R.string.title)));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        integrationDetailsText.setVisibility(View.VISIBLE);
                                    }
                                    formContainer.setVisibility(View.VISIBLE);
                                    renderForm();
                                } else {
                                    formContainer.setVisibility(View.GONE);
                                }
                            }

                            // When object1 is missing, the old list from an earlier response is
                            // cleared and the footer section hidden, so stale integrations are not
                            // kept. If there was no earlier list, the layout is left as it is.
                            if (configModel.object1 != null) {
                                middleIntegrationItems = (ArrayList<IntegrationsModel>) configModel.object1;
                                if (middleIntegrationItems != null && middleIntegrationItems.size() > 0) {
                                    footerIntegrationLayout.setVisibility(View.VISIBLE);
                                    renderProducts();
                                } else {
                                    footerIntegrationLayout.setVisibility(View.GONE);
                                }
                            } else if (middleIntegrationItems != null) {
                                middleIntegrationItems.clear();
                                footerIntegrationLayout.setVisibility(View.GONE);
                            }

                            // Same rule as the footer integrations, applied to object4 and
                            // bottomLayout.
                            if (configModel.object4 != null) {
                                aboveLineItemIntegrationItems = (ArrayList<IntegrationsModel>) configModel.object4;
                                if (aboveLineItemIntegrationItems != null && aboveLineItemIntegrationItems.size() > 0) {
                                    bottomLayout.setVisibility(View.VISIBLE);
                                } else {
                                    bottomLayout.setVisibility(View.GONE);
                                }
                            } else if (aboveLineItemIntegrationItems != null) {
                                aboveLineItemIntegrationItems.clear();
                                bottomLayout.setVisibility(View.GONE);
                            }

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * With items, a new CartAdapter is attached every time, the footer rows and summary are
     * rebuilt, and the saved scroll position is reapplied. Without items, the empty state is
     * shown, and a pending CartState triggers applyDiscountWithDelay(true).
     */
    private void displayCartItems() {

        cartItems = getCartItemsWithoutType();
        if (cartItems != null && cartItems.size() > 0) {
            adapter = new CartAdapter();
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.VISIBLE);
            displayOrderDetails();
            // Applied after the new adapter is set, so the saved scroll state is given to the list
            // that now holds the items.
            restoreRecyclerState();
        } else {
            showEmptyCart();
            if (CartState.getInstance() != null && CartState.getInstance().pending) {
                applyDiscountWithDelay(Boolean.valueOf(true));
            }
            try {
                // Any adapter attached by an earlier non-empty load is notified, so it redraws
                // after the list is emptied.
                cartItems.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Keeps only the items whose product type is null; any non-null type, even an empty string,
     * excludes the item. For example, types null, "gift", null give two items. The result is
     * always a new list.
     */
    public ArrayList<ShoppingCartItem> getCartItemsWithoutType() {
        ArrayList<ShoppingCartItem> tempCartItems = appDataHandler.getCartItems();
        ArrayList<ShoppingCartItem> itemList = new ArrayList<>();
        for (int i = 0; i < tempCartItems.size(); i++) {
            if (tempCartItems.get(i).getProduct().getProduct_type() == null) {
                itemList.add(tempCartItems.get(i));
            }
        }
        return itemList;
    }

    public void trackScreen() {
        sendCartAnalytics2();
    }

    /**
     * Sends a screen event with the cart screen as the feature name, "screens" as the action and
     * the platform macro. Any exception is passed to ErrorReportTask with the app id instead of
     * being thrown.
     */
    private void sendCartAnalytics2() {
        try {
            JSONObject jSONObjectAttributes = new JSONObject();
            String screenName = getString(R.string.tag_analytics_cart);
            jSONObjectAttributes.put(getString(R.string.tag_analytics_feature_name), screenName);
            jSONObjectAttributes.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));

            HashMap<String, Object> macros = new HashMap<>();
            macros.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));

            CartAnalytics.sendEvent(macros, jSONObjectAttributes);
        } catch (Exception e) {
            new plobalapps.android.baselib.utils.ErrorReportTask(getActivity(), e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * The scroll position is saved here, while the RecyclerView and its layout manager still
     * exist, so the next displayCartItems can restore it.
     */
    @Override
    public void onPause() {
        super.onPause();
        AnalyticsLogger.log("CarPg-onPause");
        saveRecyclerState();
        isVisibleToUser = false;

    }


    /**
     * Clears the main menu's pending selection when it points at the cart, and resets the busy and
     * pending-request flags. For the "primary" cart type it tells onFragmentVisible whether the
     * currency changed. It then always sends request 34.
     */
    @Override
    public void onResume() {
        super.onResume();
        AnalyticsLogger.log("CarPg-onResume");

        if (MainMenuTypeThree.menuPositionSet && MainMenuTypeThree.featureIdSelected.equalsIgnoreCase(getActivity().getResources().getString(R.string.config_shop_cart))) {
            MainMenuTypeThree.featureIdSelected = "";
        }
        isBusy = false;
        AppLog.info("onResume", "onFragmentVisisble...1." + cartType + "..." + isVisibleToUser);
        cartRequestPending = false;
        if (cartType.equals("primary")) {
            // true only when auto-loading is on and the stored earlier currency differs, ignoring
            // case, from the currently selected one. For example, "USD" against "EUR" gives true,
            // and "usd" against "USD" gives false.
            if (autoLoadProducts && !prefs.getString(getContext().getString(R.string.tag_earlier_selected_currency), "").equalsIgnoreCase(AppConfig.config.getSelectedCurrency().getCurrency_code())) {
                onFragmentVisible(true);
            } else {
                onFragmentVisible(false);
            }
        }
        Bundle pb = new Bundle();
        pb.putString("TAG", getResources().getString(R.string.cart_order_details));

        // Sent on every resume for every cart type, with TAG set to the cart order details string.
        navigate(34, pb);
    }

    /**
     * Returns at once when there are no order rows, leaving the footer, paymentAmount and the
     * summary bar as they were. Otherwise it clears and re-inflates one row per model, then writes
     * the total.
     */
    private void displayOrderDetails() {
        AnalyticsLogger.log("CarPg-displayOrderDetails");
        if (orderItems == null || orderItems.size() == 0)
            return;

        itemsContainer = footerView.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);
        itemsContainer.removeAllViews();

        // Reset before the loop so repeated calls do not add the amounts twice.
        paymentAmount = 0;
        String fmt;
        for (int i = 0; i < orderItems.size(); i++) {
            OrderDetailsItemModel model = orderItems.get(i);
            // Inflated without a parent, hence the lint suppression; addView at the end of the
            // loop attaches the row.
            @SuppressLint("InflateParams")
            View view = inflater.inflate(R.layout.order_details_item, null);

            TextView textView = (TextView) view.findViewById(R.id.order_details_item_name_textview);
            TextView valueTextView = (TextView) view.findViewById(R.id.order_details_item_value_textview);
            String modelText = model.getName();
            float modelPrice = model.getAmount();

            textView.setText(modelText);

            // The shipping row is matched by name, ignoring case, and a zero amount shows the
            // green free label instead of a price.
            if (modelText.equalsIgnoreCase(getString(R.string.shipping_charges)) && modelPrice == 0) {
                valueTextView.setText(getString(R.string.label_free));
                valueTextView.setTextColor(getResources().getColor(R.color.green));
            } else {

                // With currency formatting on, every row uses the cart.subtotal format; otherwise
                // the default price format is used.
                if (AppConfig.Flags.useCurrencyFormat) {
                    if (modelText.equals(getString(R.string.discount))) {
                        fmt = CartAnalytics.formatPrice(String.valueOf(model.getAmount()), "cart.subtotal");
                        valueTextView.setText(fmt);
                    } else {
                        fmt = CartAnalytics.formatPrice(String.valueOf(model.getAmount()), "cart.subtotal");
                        valueTextView.setText(fmt);
                    }
                } else {
                    fmt = CartAnalytics.formatPriceDefault(String.valueOf(model.getAmount()));
                    valueTextView.setText(fmt);
                }
            }

            // The sign comes from isAdd and not from the name. For example, Subtotal 100 (add),
            // Discount 10 (not add) and Shipping 0 (add) give 90.
            if (model.isAdd()) {
                paymentAmount += model.getAmount();
            } else {
                paymentAmount -= model.getAmount();
            }

            itemsContainer.addView(view);
        }

        ((TextView) footerView.findViewById(R.id.txt_edit_total_value)).setText(CartAnalytics.formatPrice(String.valueOf(paymentAmount), "cart.total"));
        // Must follow the loop, because the summary bar reads the paymentAmount computed above.
        updateCartSummary();
    }

    /**
     * Request 27 with TAG set to the list string; handleOrderDetailsResult calls this after a
     * successful order-details reply.
     */
    private void openListScreen() {
        Bundle pb = new Bundle();
        pb.putString("TAG", getResources().getString(R.string.list));
        navigate(27, pb);
    }

    /**
     * The count adds up quantities, not lines: two lines with quantities 3 and 1 show 4. Any
     * subscription item hides the gift card and divider. Otherwise they are shown only when the
     * gift-card flag is on, and left as they are when it is off.
     */
    private void updateCartSummary() {
        clearCheckoutPending = false;
        TextView itemCountTextView = (TextView) rootView.findViewById(R.id.txtview_item_count);
        TextView totalTextView = (TextView) rootView.findViewById(R.id.txtview_total);
        int count = 0;
        for (int i = 0; i < cartItems.size(); i++) {
            count += cartItems.get(i).getQuantity();
            if ((cartItems.get(i).getSelling_plan_id() != null) && (!cartItems.get(i).getSelling_plan_id().isEmpty())) {
                clearCheckoutPending = true;
            }
        }
        if (clearCheckoutPending) {
            if (giftCardLayout != null) {
                giftCardLayout.setVisibility(View.GONE);
            }

            if (totalText != null) {
                totalText.setVisibility(View.GONE);
            }
        } else if (isLoading) {
            if (giftCardLayout != null) {
                giftCardLayout.setVisibility(View.VISIBLE);
            }
            if (totalText != null) {
                totalText.setVisibility(View.VISIBLE);
            }
        }

        itemCountTextView.setText(String.format(context.getString(R.string.msg_items_count), String.valueOf(count)));
        totalTextView.setText(String.format(context.getString(R.string.msg_total_tems_count), CartAnalytics.formatPrice(String.valueOf(paymentAmount), "cart.total")));
        // The checkout listener is attached only here, so checkout responds only after a summary
        // has been drawn.
        checkoutButton.setOnClickListener(buttonListener);
        checkoutButton.setBackgroundColor((ContextCompat.getColor(context, R.color.solid_style_background_color)));

        ((RelativeLayout) rootView.findViewById(R.id.layout_item_rupees)).setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        ((RelativeLayout) footerView.findViewById(R.id.layout_price_details)).setVisibility(View.VISIBLE);
        ((RelativeLayout) rootView.findViewById(R.id.layout_place_order)).setVisibility(View.VISIBLE);
        ((RelativeLayout) rootView.findViewById(R.id.shopping_cart_page_empty_RelativeLayout)).setVisibility(View.GONE);

    }

    /**
     * Does nothing while detached. The host must be a BaseActivity, and this fragment's messenger
     * is passed with every request.
     */
    public void navigate(int id, Bundle pb) {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).dispatchRequest(id, pb, messenger);
        }
    }

    /**
     * Acts only on success: an ID other than -1 shows the remove message, and -1 shows the adding
     * message. A failed reply shows nothing.
     */
    private void handleWishlistResult(Message msg) {
        try {
            Bundle b = msg.getData();
            boolean result = b.getBoolean("REQUEST_STATUS");
            if (result) {
                int i = b.getInt("ID");
                if (i != -1) {
                    showMessage(getResources().getString(R.string.remove_from_wishlist));
                } else {
                    showMessage(getResources().getString(R.string.adding_to_wishlist));
                }
            }
        } catch (Exception e) {
            new plobalapps.android.baselib.utils.ErrorReportTask(context, e, ErrorTags.appId, ErrorTags.extraInfo, cartHost.getClass().getSimpleName()).execute();
        }
    }

    /**
     * The four recommendation types share one handling path. The integration model carries the
     * inflated row view, and that row's spinner is hidden whether or not the request succeeded.
     * Types not listed are ignored, and all exceptions are swallowed.
     */
    private void handleRecommendations(Message msg) {
        try {
            Bundle b = msg.getData();
            final boolean result = b.getBoolean("REQUEST_STATUS");
            if (b.containsKey(getString(R.string.type))) {
                final String type = b.getString(getString(R.string.type));
                switch (type) {
                    case "Upsell":
                    case "CrossSell":
                    case "BoughtTogether":
                    case "Related":
                        IntegrationsModel integrationsModel = (IntegrationsModel) b.getSerializable(getString(R.string.integrations));
                        final View itemView = (View) integrationsModel.getDetailsObject();
                        RelativeLayout progressBar = (RelativeLayout) itemView.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout);
                        progressBar.setVisibility(View.GONE);
                        if (result) {
                            final ArrayList products = b.getParcelableArrayList(getString(R.string.list));
                            // Set to false once the metafield load starts, so at most one
                            // loadProducts call is made per reply.
                            boolean loadMetaData = true;
                            //Relative layout showing reccomendations in CartScreen
                            RelativeLayout relativeLayout = (RelativeLayout) itemView.findViewById(R.id.horizontal_scroll_products_relativeLayout);
                            relativeLayout.setVisibility(View.VISIBLE);
                            RecyclerView recyclerView = (RecyclerView) itemView.findViewById(R.id.horizontal_scroll_products_recyclerView);
                            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                            recyclerView.setHasFixedSize(true);
                            final ProductAdapter productAdapter = new ProductAdapter(context.getApplicationContext(), products, type, getString(R.string.tag_analytics_cart), analyticsJson,false);
                            recyclerView.setAdapter(productAdapter);
                            if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                appPreferences.loadProducts(context.getApplicationContext(), products, null, true, false, metafieldIdentifiers, new TaskCallback() {
                                    @Override
                                    public void onTaskCompleted(Object data) {
                                        if (productAdapter != null) {
                                            productAdapter.notifyDataSetChanged();
                                        }
                                    }

                                    @Override
                                    public void onTaskFailed(Object data) {
                                    }
                                });
                                loadMetaData = false;
                            }

                            // The price-only load runs only when no metafield identifiers exist
                            // and price display is enabled; both callbacks just refresh the
                            // adapter.
                            if (loadMetaData && CartAnalytics.isPriceEnabled()) {
                                appPreferences.loadProducts(context.getApplicationContext(), products, null, true, true, metafieldIdentifiers, new TaskCallback() {
                                    @Override
                                    public void onTaskCompleted(Object data) {
                                        if (productAdapter != null) {
                                            productAdapter.notifyDataSetChanged();
                                        }
                                    }

                                    @Override
                                    public void onTaskFailed(Object data) {
                                    }
                                });
                            }
                            if (autoLoadProducts) {
                                refreshProducts(products, productAdapter);
                            }
                        } else {
                            // A failed recommendation request removes its whole row from the
                            // footer integrations.
                            footerIntegrationLayout.removeView(itemView);
                        }
                        break;
                    case "local_delivery":
                        if (result) {
                            renderForm();
                        } else {
                            // Offline failures show the check_internet message; failures while
                            // connected still render the form.
                            if (NetworkUtils.isConnected()) {
                                renderForm();
                            } else {
                                showMessage(getString(R.string.check_internet));
                            }
                        }
                        break;
                }
            } else if (b.containsKey(getString(R.string.message))) {
                showMessage(b.getString(getString(R.string.message)));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Replaces the static bundle on every pause, so only the latest position is kept. It relies on
     * the layout manager being set.
     */
    private void saveRecyclerState() {
        cartState = new Bundle();
        Parcelable listState = recyclerView.getLayoutManager().onSaveInstanceState();
        cartState.putParcelable("recycler_state", listState);
    }


    /**
     * Does nothing before the first save; because the bundle is static, a position saved by one
     * instance also applies to another.
     */
    private void restoreRecyclerState() {
        if (cartState != null) {
            Parcelable listState = cartState.getParcelable("recycler_state");
            recyclerView.getLayoutManager().onRestoreInstanceState(listState);
        }
    }


    /**
     * Acts only on replies tagged with the logged-in check. If logged in and online, the loading
     * overlay is shown over a transparent background. If not logged in and the app agrees,
     * LoginActivity starts for result code 303 with the payment amount and source screen, using a
     * slide transition.
     */
    private void handleLoginResult(Message msg) {
        try {
            Bundle b = msg.getData();
            boolean result = b.getBoolean("REQUEST_STATUS");
            if (b.containsKey("TAG") && b.getString("TAG").equalsIgnoreCase(getString(R.string.is_user_loged_in))) {
                if (b.getBoolean(getString(R.string.is_user_loged_in))) {

                    if (NetworkUtils.isConnected()) {
                        progressBar.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.VISIBLE);
                        loadingLayout.setBackgroundColor(0);
                    } else {
                        showMessage(getString(R.string.check_internet));
                    }
                } else {
                    if (!MyApplication.getInstance().isLoggedIn(requireActivity())) {
                        Intent loginIntent = new Intent(context, LoginActivity.class);
                        loginIntent.putExtra("payment_amount", paymentAmount);
                        loginIntent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_place_order));
                        startActivityForResult(loginIntent, 303);
                        getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }

                }
            }

        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorTags.appId, ErrorTags.extraInfo, getClass().getSimpleName()).execute();
        }
    }


    /**
     * When detached, it only hides the spinner and overlay. When attached, a coupon-tagged reply
     * hides them and shows the reply's message on failure. ensureBundle runs in both cases.
     */
    private void handleCouponResult(Message msg) {
        try {
            if (!isAdded()) {
                progressBar.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
            } else {
                Bundle b = msg.getData();
                boolean requestStatus = b.getBoolean("REQUEST_STATUS");
                boolean isPromotedCoupon = b.getBoolean("remove_coupon_code");

                if (b.containsKey("TAG")) {
                    String tag = b.getString("TAG");
                    if (tag.equalsIgnoreCase(getString(R.string.coupon))) {
                        progressBar.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.GONE);
                        if (!requestStatus) {
                            showMessage(b.getString(getString(R.string.message)));
                        }
                    } else {
                        tag.equalsIgnoreCase(getString(R.string.tag_details));
                    }
                }
            }
            ensureBundle();

        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorTags.appId, ErrorTags.extraInfo, getClass().getSimpleName()).execute();

        }

    }


    /**
     * Ignored when detached. It always makes the list visible again, and it opens the list screen
     * only when the reply succeeded and contains the order-details key.
     */
    private void handleOrderDetailsResult(Message msg) {
        if (!isAdded()) return;
        try {
            Bundle b = msg.getData();
            boolean result = b.getBoolean("REQUEST_STATUS");
            recyclerView.setVisibility(View.VISIBLE);
            if (result && b.containsKey(getString(R.string.cart_order_details))) {
                b.getBoolean(getString(R.string.cart_order_details));
                openListScreen();
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorTags.appId, ErrorTags.extraInfo, getClass().getSimpleName()).execute();
        }
    }

    public void renderForm() {
        formContainer.removeAllViews();
        try {
            for (int i = 0; i < integrations.size(); i++) {
                IntegrationsModel integrationsModel = integrations.get(i);
                View view = null;

                switch (integrationsModel.getType()) {

                    case "note":
                        view = inflater.inflate(R.layout.ui_material_midtext, null);
                        EditText editText = view.findViewById(R.id.ui_Material_midText_EditText);

                        editText.setHint(integrationsModel.getLabel());
                        editText.setText(integrationsModel.getValue());
                        final TextInputLayout textInputLayout = view.findViewById(R.id.ui_Material_midText_TextInputLayout);
                        editText.addTextChangedListener(new TextWatcher() {

                            public void afterTextChanged(Editable s) {
                            }

                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                if (!TextUtils.isEmpty(textInputLayout.getError())) {
                                    textInputLayout.setErrorEnabled(false);
                                    textInputLayout.setError(null);
                                }
                                integrationsModel.setValue(s.toString());
                            }
                        });

                        editText.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                if (editText.hasFocus()) {
                                    v.getParent().requestDisallowInterceptTouchEvent(true);
                                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                                        case MotionEvent.ACTION_SCROLL:
                                            v.getParent().requestDisallowInterceptTouchEvent(false);
                                            return true;
                                    }
                                }
                                return false;
                            }
                        });
                        break;


                    case "text":

                        TextView textView = new TextView(activity);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins((int) getResources().getDimension(R.dimen.top_margin_10), (int) getResources().getDimension(R.dimen.top_margin_10),
                                (int) getResources().getDimension(R.dimen.top_margin_10), (int) getResources().getDimension(R.dimen.top_margin_10));
                        textView.setLayoutParams(layoutParams);
                        Spanned label = Html.fromHtml(integrationsModel.getLabel());
                        textView.setText(label);

                        int maxLine = (int) integrationsModel.getDetailsObject();
                        if (maxLine > 0) {
                            String view_more_text = getString(R.string.view_more);
                            applyTruncation(textView, maxLine, view_more_text, integrationsModel.getLabel(), maxLine);
                        }
                        view = textView;

                        break;


                    case "checkbox":
                        view = inflater.inflate(R.layout.ui_checkbox, null);
                        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.ui_checkbox);
                        final TextView textView1 = (TextView) view.findViewById(R.id.ui_checkbox_textView);
                        final RelativeLayout mRelativelayout = (RelativeLayout) view.findViewById(R.id.ui_checkbox_relative);

                        textView1.setText(Html.fromHtml(integrationsModel.getLabel()));
                        textView1.setMovementMethod(LinkMovementMethod.getInstance());

                        if (!TextUtils.isEmpty(integrationsModel.getValue())) {
                            checkBox.setChecked(true);
                        }

                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                if (b) {
                                    if (!TextUtils.isEmpty(integrationsModel.getDefault_values())) {
                                        integrationsModel.setValue(integrationsModel.getDefault_values());
                                        orderAttributes.put(integrationsModel.getId(), integrationsModel.getDefault_values());
                                    } else {
                                        if (orderAttributes.containsKey(integrationsModel.getId()))
                                            orderAttributes.remove(integrationsModel.getId());
                                        integrationsModel.setValue("DO_NOT_TRACK");
                                    }
                                } else {
                                    if (orderAttributes.containsKey(integrationsModel.getId()))
                                        orderAttributes.remove(integrationsModel.getId());
                                    integrationsModel.setValue("");
                                }
                            }
                        });

                        textView1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                boolean status = !checkBox.isChecked();
                                checkBox.setChecked(status);
                            }
                        });
                        break;


                    case "local_delivery":
                        view = createLocalDeliveryView(integrationsModel);
                        break;
                }

                if (view != null) {
                    view.setTag(integrationsModel);
                    formContainer.addView(view);
                }
            }

        } catch (Exception e) {
            String error = e.getMessage();
        }
    }


    public void renderWebviews() {
        try {
                // Webview integrations are only built once
                if (!isVisibleToUser && aboveLineItemIntegrationItems != null && aboveLineItemIntegrationItems.size() > 0) {

                    belowLineItemsContainer.removeAllViews();
                    bottomLayout.removeAllViews();
                    aboveLineItemIntegrationLayout.removeAllViews();
                    isVisibleToUser = true;
                    for (int i = 0; i < aboveLineItemIntegrationItems.size(); i++) {
                        IntegrationsModel integrationsModel = aboveLineItemIntegrationItems.get(i);
                        View view = null;
                        switch (integrationsModel.getType()) {
                            case "webview":

                                view = inflater.inflate(R.layout.webview_integrations, null);
                                final DotProgressBar webView_progressBar = view.findViewById(R.id.webview_1_progressBar);
                                final WebView webView1 = view.findViewById(R.id.webview_1_webview);

                                webView_progressBar.setVisibility(View.GONE);

                                webView1.setWebViewClient(new WebViewClient());
                                webView1.getSettings().setJavaScriptEnabled(true);
                                webView1.getSettings().setDomStorageEnabled(true);
                                webView1.addJavascriptInterface(new CartJsBridge(getContext()), "AndroidBridge");

                                String versionName = TextUtils.isEmpty(integrationsModel.getVersion()) ? "" : integrationsModel.getVersion();
                                String cachedData = TextUtils.isEmpty(integrationsModel.getIntegration_id()) ? "" : prefs.getString(String.format("cart_webviews%s%s", integrationsModel.getIntegration_id(), versionName), "");

                                if (TextUtils.isEmpty(cachedData)) {
                                    webView1.loadUrl(integrationsModel.getValue());
                                } else {
                                    webView1.loadDataWithBaseURL(integrationsModel.getValue(), cachedData, "text/html; charset=UTF-8", null, null);
                                }

                                ArrayList<ObserverModel> observerModelArrayList = integrationsModel.getObserverModelArrayList();
                                JSONObject extra_details = new JSONObject();
                                integrationsModel.setDetailsObject(view);
                                if (observerModelArrayList != null && observerModelArrayList.size() > 0 && !observedIntegrations.contains(integrationsModel)) {
                                    observedIntegrations.add(integrationsModel);
                                }

                                if (awaitedIds != null && awaitedIds.size() > 0 && !TextUtils.isEmpty(integrationsModel.getIntegration_id()) && awaitedIds.contains(integrationsModel.getIntegration_id())) {
                                    checkoutButton.setVisibility(View.GONE);
                                    checkoutStatusMap.put(integrationsModel.getIntegration_id(), false);
                                }

                                webView1.setWebViewClient(new WebViewClient() {
                                    @Override
                                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                        return ShoppingCartFragment.openOutsideOrigin(activity, url, integrationsModel.getValue());
                                    }

                                    @Override
                                    public void onPageFinished(WebView view, String url) {
                                        webView1.setVisibility(View.VISIBLE);
                                        dispatchEvent("onload");

                                        if (awaitedIds != null && awaitedIds.size() > 0 && !TextUtils.isEmpty(integrationsModel.getIntegration_id()) && awaitedIds.contains(integrationsModel.getIntegration_id())) {
                                            checkoutStatusMap.put(integrationsModel.getIntegration_id(), true);
                                            updateCheckoutState();
                                        }

                                    }
                                });
                                webView1.setWebChromeClient(new WebChromeClient());
                                break;
                        }
                        if (view != null) {
                            if (integrationsModel.getPosition().equalsIgnoreCase("above_total_view")) {
                                view.setTag(integrationsModel);
                                bottomLayout.setVisibility(View.VISIBLE);
                                bottomLayout.addView(view);
                            } else if (integrationsModel.getPosition().equalsIgnoreCase("above_line_items")) {
                                view.setTag(integrationsModel);
                                aboveLineItemIntegrationLayout.setVisibility(View.VISIBLE);
                                aboveLineItemIntegrationLayout.addView(view);
                            } else {
                                view.setTag(integrationsModel);
                                belowLineItemsContainer.setVisibility(View.VISIBLE);
                                belowLineItemsContainer.addView(view);
                            }

                        }

                    }

                }
        } catch (Exception e) {
            String error = e.getMessage();
        }

    }

    public void renderProducts() {
        footerIntegrationLayout.removeAllViews();
        String productId = "";
        if (cartItems != null && cartItems.size() > 0) {
            for (int i = 0; i < cartItems.size(); i++) {
                if (!TextUtils.isEmpty(productId)) {
                    productId += ",";
                }
                productId += cartItems.get(i).getProduct().getProduct_id();
            }
        }

        if (!TextUtils.isEmpty(productId)) {
            try {
                for (int i = 0; i < middleIntegrationItems.size(); i++) {
                    IntegrationsModel integrationsModel = middleIntegrationItems.get(i);
                    View view = null;
                    switch (integrationsModel.getType()) {
                        case "CrossSell":
                        case "BoughtTogether":
                        case "Related":
                        case "Upsell":
                            view = inflater.inflate(R.layout.horizontal_scroll_products_view, null);
                            final TextView textView = view.findViewById(R.id.horizontal_scroll_products_textView);
                            textView.setText(integrationsModel.getLabel());
                            if (AppConstants.LimeSpot.enabled) {
                                long currentTime = System.currentTimeMillis();
                                long expire_date = Long.parseLong(prefs.getLong("LIMESPOTEXPIRE_DATE", 0) + "");
                                boolean canCall = false;
                                // A valid token opens the LimeSpot layout; otherwise a single refresh request is started
                                if (!TextUtils.isEmpty(AppConstants.LimeSpot.token) && currentTime < expire_date) {
                                    canCall = false;
                                    Bundle data = new Bundle();
                                    data.putString("TAG", "LIMESPOT");
                                    data.putString(getString(R.string.type), integrationsModel.getType());
                                    data.putString("ID", productId);
                                    data.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_cart));
                                    data.putSerializable(getResources().getString(R.string.integrations), integrationsModel);
                                    integrationsModel.setDetailsObject(view);
                                    navigate(59, data);
                                } else
                                    canCall = true;

                                if (canCall && !AppConstants.LimeSpot.isRequestRunning) {
                                    AppConstants.LimeSpot.isRequestRunning = true;
                                    LimeSpotTask limeSpot = new LimeSpotTask(getContext());
                                    limeSpot.execute().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread()).subscribe(new Observer<Bundle>() {
                                        @Override
                                        public void onSubscribe(Disposable d) {

                                        }

                                        @Override
                                        public void onNext(Bundle data) {
                                            handleLimespotResult(data);
                                        }

                                        protected void handleLimespotResult(Bundle data) {
                                            AppConstants.LimeSpot.isRequestRunning = false;
                                            Intent intent = new Intent("limespot_apicall_broadcast");
                                            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            AppConstants.LimeSpot.isRequestRunning = false;
                                        }

                                        @Override
                                        public void onComplete() {
                                        }
                                    });
                                }
                            }
                            break;
                        case "hooks":
                            runIntegrationAction(integrationsModel);
                            break;
                        case "nosto":
                            view = inflater.inflate(R.layout.horizontal_scroll_products_view, null);
                            final TextView horizontal_scroll_products_textView_2 = view.findViewById(R.id.horizontal_scroll_products_textView);
                            horizontal_scroll_products_textView_2.setText(integrationsModel.getLabel());

                            final RelativeLayout progressRelativelayout2 = view.findViewById(R.id.horizontal_scroll_products_header_relativeLayout);
                            final ImageView horizontal_scroll_products_imageView_2 = view.findViewById(R.id.horizontal_scroll_products_imageView);

                            integrationsModel.setDetailsObject(view);
                            String pId = "";

                            if (cartItems.size() > 0) {
                                ShoppingCartItem item = cartItems.get(0);
                                pId = item.getProduct().getProduct_id();
                            }

                            final View finalView = view;
                            new ProductListTask(activity.getApplicationContext(), new Bundle(), "", pId, integrationsModel.getExtra_details(), integrationsModel.getValue()).execute().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ArrayList<ProductModel>>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(ArrayList<ProductModel> productModels) {
                                    handleProductList(productModels);
                                }

                                protected void handleProductList(final ArrayList<ProductModel> models) {
                                    if (isAdded()) {
                                        final View view = (View) integrationsModel.getDetailsObject();
                                        final RelativeLayout progressRelativelayout = view.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout);
                                        progressRelativelayout.setVisibility(View.GONE);
                                        if (models != null && models.size() > 0) {
                                            RelativeLayout relativeLayout = view.findViewById(R.id.horizontal_scroll_products_relativeLayout);
                                            relativeLayout.setVisibility(View.VISIBLE);
                                            RecyclerView recyclerView = view.findViewById(R.id.horizontal_scroll_products_recyclerView);
                                            //set recyclerView Layout
                                            LinearLayoutManager layoutManager = new LinearLayoutManager(activity.getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
                                            recyclerView.setLayoutManager(layoutManager);
                                            recyclerView.setHasFixedSize(true);
                                            final ProductAdapter productAdapter = new ProductAdapter(activity.getApplicationContext(), models, integrationsModel.getType(), getString(R.string.tag_analytics_pdp), analyticsJson, false);
                                            recyclerView.setAdapter(productAdapter);
                                            boolean loadBulkData = false;
                                            if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                                appPreferences.loadProductsWithMetafields(activity.getApplicationContext(), models, null, true, false, metafieldIdentifiers, new TaskCallback() {
                                                    @Override
                                                    public void onTaskCompleted(Object result) {
                                                        if (productAdapter != null) {
                                                            productAdapter.notifyDataSetChanged();
                                                        }
                                                    }

                                                    @Override
                                                    public void onTaskFailed(Object error) {
                                                    }
                                                });
                                            } else
                                                loadBulkData = true;

                                            if (loadBulkData && cartHost.isBulkLoadingEnabled()) {
                                                appPreferences.loadProductsWithMetafields(activity.getApplicationContext(), models, null, true, true, metafieldIdentifiers, new TaskCallback() {
                                                    @Override
                                                    public void onTaskCompleted(Object result) {
                                                        if (productAdapter != null) {
                                                            productAdapter.notifyDataSetChanged();
                                                        }
                                                    }

                                                    @Override
                                                    public void onTaskFailed(Object error) {
                                                    }
                                                });
                                            }

                                            if (autoLoadProducts) {
                                                refreshProducts(models, productAdapter);
                                            }
                                        } else {
                                            progressRelativelayout.setVisibility(View.GONE);
                                            footerIntegrationLayout.removeView(view);
                                        }
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    if (isAdded()) {
                                        final View view = finalView;
                                        final RelativeLayout progressRelativelayout = view.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout);
                                        progressRelativelayout.setVisibility(View.GONE);
                                        footerIntegrationLayout.removeView(finalView);
                                    }
                                }

                                @Override
                                public void onComplete() {
                                }
                            });

                            break;
                        case "webview":
                            view = inflater.inflate(R.layout.webview_integrations, null);
                            final DotProgressBar webView_progressBar = view.findViewById(R.id.webview_1_progressBar);
                            final WebView webView1 = view.findViewById(R.id.webview_1_webview);

                            webView_progressBar.setVisibility(View.GONE);
                            webView1.setVisibility(View.VISIBLE);
                            webView1.setWebViewClient(new WebViewClient());
                            webView1.getSettings().setJavaScriptEnabled(true);
                            webView1.getSettings().setDomStorageEnabled(true);
                            webView1.addJavascriptInterface(new CartJsBridge(getContext()), "AndroidBridge");
                            ArrayList<ObserverModel> observerModelArrayList = integrationsModel.getObserverModelArrayList();
                            webView1.loadUrl(integrationsModel.getValue());
                            integrationsModel.setDetailsObject(view);
                            if (observerModelArrayList != null && observerModelArrayList.size() > 0 && !observedIntegrations.contains(integrationsModel)) {
                                observedIntegrations.add(integrationsModel);
                            }

                            if (awaitedIds != null && awaitedIds.size() > 0 && !TextUtils.isEmpty(integrationsModel.getIntegration_id()) && awaitedIds.contains(integrationsModel.getIntegration_id())) {
                                checkoutButton.setVisibility(View.GONE);
                                checkoutStatusMap.put(integrationsModel.getIntegration_id(), false);
                            }

                            webView1.setWebViewClient(new WebViewClient() {
                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    return ShoppingCartFragment.openOutsideOrigin(activity, url, integrationsModel.getValue());
                                }

                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    dispatchEvent("onload");

                                    if (awaitedIds != null && awaitedIds.size() > 0 && !TextUtils.isEmpty(integrationsModel.getIntegration_id()) && awaitedIds.contains(integrationsModel.getIntegration_id())) {
                                        checkoutStatusMap.put(integrationsModel.getIntegration_id(), true);
                                        updateCheckoutState();
                                    }
                                }
                            });
                            break;
                    }

                    if (view != null) {
                        view.setTag(integrationsModel);
                        footerIntegrationLayout.addView(view);
                    }

                }
            } catch (Exception e) {
                String error = e.getMessage();
            }
        }
    }

    private void refreshProducts(final ArrayList<ProductModel> models, final ProductAdapter productAdapter) {

        appPreferences.loadProducts(activity.getApplicationContext(), models, "", null, true, true, new TaskCallback() {

            @Override
            public void onTaskCompleted(Object result) {
                if (productAdapter != null) {
                    productAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onTaskFailed(Object error) {

            }
        });
    }

    private LinearLayout bottomLayout;

    /**
     * Builds a JSON payload from the app details plus screen, event and cart details, then sends
     * it for onload POST integrations and handles the reply. Any exception from the outer block is
     * swallowed, so a failure leaves the button state as already set.
     */
    private void runIntegrationAction(final IntegrationsModel iModel) {
        try {
            JSONObject jsonObject = appPreferences.getAppDetails(activity.getApplicationContext(), null);
            // A failure while adding these fields is ignored, and the request still goes out with
            // whatever fields were added before the failure.
            try {
                jsonObject.put("screen", "cart");
                jsonObject.put("event", iModel.getEvent());
                jsonObject.put("is_webview", deleteInProgress);
                jsonObject.put("cart", appPreferences.getCartDetails(activity.getApplicationContext(), cartItems, integrations, orderAttributes));
            } catch (Exception e) {
            }
            // This check runs for every event, before the onload filter below. Only an onload POST
            // response can later flip the entry to true.
            if (awaitedIds != null && awaitedIds.size() > 0 && !TextUtils.isEmpty(iModel.getIntegration_id())) {
                if (awaitedIds.contains(iModel.getIntegration_id())) {
                    checkoutButton.setVisibility(View.GONE);
                    checkoutStatusMap.put(iModel.getIntegration_id(), false);
                }
            }
            // The event test ignores case, but the "POST" id test below is case-sensitive.
            if (!TextUtils.isEmpty(iModel.getEvent()) && iModel.getEvent().equalsIgnoreCase("onload")) {
                if (iModel.getId().equals("POST") ) {
                    // The observer is scheduled on the main thread because its callbacks change
                    // view visibility and show messages.
                    new IntegrationHook.PostRequest(iModel.getValue(), jsonObject).toObservable()
                            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread()).subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(JSONObject jsonObject) {
                            // Successful replies are all handled by the helper below.
                            handleIntegrationResponse(jsonObject);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // For an awaited integration that is not required, the button comes
                            // back so checkout isn't blocked. A required one keeps it hidden, and
                            // the user only sees the connectivity message when offline. Ids that
                            // aren't awaited fall into the same offline check.
                            if (awaitedIds != null && awaitedIds.size() > 0 && !TextUtils.isEmpty(iModel.getIntegration_id())) {
                                if (awaitedIds.contains(iModel.getIntegration_id()) && !iModel.isRequired()) {
                                    checkoutButton.setVisibility(View.VISIBLE);
                                } else if (!networkHelper.isConnected()) {
                                    showMessage(getString(R.string.check_internet));
                                }
                            }
                            // A failed call drops any stored address checkout hook, so stale
                            // params are not forwarded to login.
                            if (hooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                hooks.remove("setCheckoutBehaviourWithAddress");
                                observedIntegrations.remove(iModel);
                            }
                        }

                        // First marks the awaited integration as answered, then looks at only the
                        // first entry of "actions".
                        void handleIntegrationResponse(JSONObject jsonObject) {
                            if (awaitedIds != null && awaitedIds.size() > 0 && !TextUtils.isEmpty(iModel.getIntegration_id())) {
                                if (awaitedIds.contains(iModel.getIntegration_id())) {
                                    checkoutStatusMap.put(iModel.getIntegration_id(), true);
                                    updateCheckoutState();
                                }
                            }
                            boolean shouldRemoveObserver = false;
                            try {
                                JSONArray actionsArray = jsonObject.getJSONArray("actions");
                                if (actionsArray != null && actionsArray.length() > 0) {
                                    JSONObject actionObject = actionsArray.getJSONObject(0);
                                    String actionCalled = actionObject.getString("call");
                                    // The hook is kept only when the action is
                                    // setCheckoutBehaviourWithAddress and its params carry a
                                    // non-empty "url". The integration is also tracked as observed
                                    // when it has observer models.
                                    if (actionCalled.equalsIgnoreCase("setCheckoutBehaviourWithAddress")) {
                                        JSONObject params = actionObject.getJSONObject("params");
                                        String checkoutBehaviour = params.getString("url");
                                        if (params != null && !TextUtils.isEmpty(checkoutBehaviour)) {
                                            hooks.put(actionCalled, params.toString());
                                            ArrayList<ObserverModel> observerModelArrayList = iModel.getObserverModelArrayList();
                                            if (observerModelArrayList != null && observerModelArrayList.size() > 0) {
                                                observedIntegrations.add(iModel);
                                                shouldRemoveObserver = false;
                                            }
                                        } else {
                                            shouldRemoveObserver = true;
                                        }
                                    } else {
                                        shouldRemoveObserver = true;
                                    }
                                } else {
                                    shouldRemoveObserver = true;
                                }
                                // Any other outcome removes a hook stored earlier. For example, a
                                // later reply calling a different action clears the address
                                // behaviour that an earlier reply set.
                                if (shouldRemoveObserver && hooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                    hooks.remove("setCheckoutBehaviourWithAddress");
                                    observedIntegrations.remove(iModel);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * Inflates a date field and a time field bound to the integration's CartLocalDeliveryModel.
     * The details object must be that type, or the cast throws. Choosing a new date resets the
     * time, and choosing a time writes "<date> between <slot>" into both the model value and
     * orderAttributes.
     */
    @NonNull
    private View createLocalDeliveryView(final IntegrationsModel model) {
        View localDeliveryview = inflater.inflate(R.layout.cart_local_delivery, null);
        final CartLocalDeliveryModel delivery = (CartLocalDeliveryModel) model.getDetailsObject();
        final EditText datePicker = (EditText) localDeliveryview.findViewById(R.id.ui_datepicker_btn);
        final EditText timePicker = (EditText) localDeliveryview.findViewById(R.id.ui_timepicker_btn);
        final TextInputLayout datePickerTextInput = (TextInputLayout) localDeliveryview.findViewById(R.id.ui_datepicker_textinput);
        final TextInputLayout timePickerTextInput = (TextInputLayout) localDeliveryview.findViewById(R.id.ui_timePicker_textinput);
        final DotProgressBar timeProgressBar = (DotProgressBar) localDeliveryview.findViewById(R.id.ui_timepicker_btn_progress);

        // Captured once when the view is built. The date dialog always opens at this value, even
        // after a later pick changes the model.
        final String displayDate = delivery.getSelected_display_date();
        if (!TextUtils.isEmpty(displayDate)) {
            datePicker.setText(displayDate);
        }
        datePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar myCalendar = Calendar.getInstance();
                int year = myCalendar.get(Calendar.YEAR);
                int month = myCalendar.get(Calendar.MONTH);
                int day = myCalendar.get(Calendar.DAY_OF_MONTH);
                if (!TextUtils.isEmpty(displayDate)) {
                    try {
                        // Expects "y/m/d" with a 1-based month. Anything that doesn't split into
                        // three parts, or won't parse, leaves the dialog on today.
                        String[] date = displayDate.split("/");
                        if (date.length == 3) {
                            year = Integer.parseInt(date[0]);
                            // Calendar months start at 0, so a month part of 3 becomes index 2.
                            month = Integer.parseInt(date[1]) - 1;
                            day = Integer.parseInt(date[2]);
                        }
                    } catch (Exception e) {
                        // ignore
                    }
                }
                DatePickerDialog fromDatePickerDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar myCalendar = new GregorianCalendar(new Locale("en"));
                        myCalendar.set(view.getYear(), view.getMonth(), view.getDayOfMonth());
                        String strMonth = new SimpleDateFormat("MMM", Locale.ENGLISH).format(myCalendar.getTime()).toString();
                        // Built in the same unpadded y/m/d form that the click handler parses, so
                        // a month of 3 is written as "3", not "03".
                        String strDateDisplay = year + "/" + (monthOfYear + 1) + "/" + dayOfMonth;
                        // Everything below runs only when the date actually changes; picking the
                        // same day again keeps the chosen time.
                        if (TextUtils.isEmpty(delivery.getSelected_display_date()) || !delivery.getSelected_display_date().equals(strDateDisplay)) {
                            // Long form is weekday abbreviation, month abbreviation, day and year
                            // in English. It becomes the prefix of the stored attribute value.
                            String strDate = new SimpleDateFormat("EEE", Locale.ENGLISH).format(myCalendar.getTime()).toString() + " " + strMonth + " " + dayOfMonth + " " + year + " ";
                            datePicker.setText(strDateDisplay);
                            delivery.setSelected_date(strDate);
                            delivery.setSelected_display_date(strDateDisplay);
                            Bundle b = new Bundle();
                            b.putString("TAG", getString(R.string.cart));
                            b.putString(getString(R.string.type), "local_delivery");
                            b.putSerializable("local_delivery", model);
                            // The model, carrying its new date, is passed on under the
                            // local_delivery type before the time field is reset.
                            navigate(59, b);
                            // The time field is disabled and cleared, with its progress bar shown,
                            // so a slot picked for the old date cannot be kept.
                            timeProgressBar.setVisibility(View.VISIBLE);
                            timePicker.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            timePicker.setText(getString(R.string.select_time_text));
                            timePicker.setEnabled(false);
                            delivery.setSelected_time("");
                            // The attribute and model value are removed too, so checkout never
                            // carries a time chosen for a previous date.
                            if (orderAttributes.containsKey(model.getId())) {
                                orderAttributes.remove(model.getId());
                            }
                            model.setValue("");
                            ArrayList<String> timelist = delivery.getTimeListArrayList();
                            if (timelist != null && timelist.size() > 0) {
                                timelist.clear();
                            }

                        }
                    }

                }, year, month, day);

                // Days before today are blocked. Subtracting a second keeps today itself
                // selectable.
                fromDatePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                fromDatePickerDialog.show();
            }

        });
        if (!TextUtils.isEmpty(delivery.getSelected_time())) {
            timePicker.setText(delivery.getSelected_time());
        }
        // The slot list is captured here, and the time field is enabled only when that list is
        // non-empty at build time.
        final ArrayList<String> timeSlots = delivery.getTimeListArrayList();
        if (timeSlots != null && timeSlots.size() > 0) {
            timePicker.setEnabled(true);
        } else {
            timePicker.setEnabled(false);
        }

        timePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Preselects the stored slot in the dialog; -1 shows no preselection when the time
                // is empty or not in the list.
                int selectedIndex = -1;
                if (!TextUtils.isEmpty(delivery.getSelected_time())) {
                    for (int i = 0; i < timeSlots.size(); i++) {
                        if (delivery.getSelected_time().equals(timeSlots.get(i).replace("to", "and"))) {
                            selectedIndex = i;
                            break;
                        }
                    }
                }
                CharSequence[] items = timeSlots.toArray(new CharSequence[timeSlots.size()]);
                AlertDialog.Builder builder;
                // The Material light alert theme is only available from Lollipop on; older devices
                // get the default dialog theme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(activity);
                }
                builder.setSingleChoiceItems(items, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Every "to" becomes "and", so a slot "9 to 11" is stored as "9 and 11"
                        // and the attribute reads "<date> between 9 and 11".
                        String selectedItem = timeSlots.get(whichButton).replace("to", "and");
                        // The comparison uses the already converted text, so re-picking the
                        // current slot changes nothing.
                        if (TextUtils.isEmpty(delivery.getSelected_time()) || !selectedItem.equals(delivery.getSelected_time())) {
                            timePicker.setText(selectedItem);
                            delivery.setSelected_time(selectedItem);
                            model.setValue(delivery.getSelected_date() + " between " + selectedItem);
                            orderAttributes.put(model.getId(), delivery.getSelected_date() + " between " + selectedItem);
                            // Clears a validation error left on the time field once a slot is
                            // picked, and restores the black text color.
                            if (!TextUtils.isEmpty(timePickerTextInput.getError())) {
                                timePickerTextInput.setErrorEnabled(false);
                                timePickerTextInput.setError(null);
                                timePicker.setTextColor(ContextCompat.getColor(activity, R.color.black));
                            }
                        }
                        // The dialog closes on any pick, whether or not the value changed.
                        dialog.dismiss();


                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }

        });
        return localDeliveryview;
    }

    /**
     * Waits for layout so that line counts and line ends are known, then removes its listener so
     * it runs only once. maxLine 0 keeps the first line plus the label, a positive maxLine cuts
     * only text longer than that many lines, and a negative maxLine shows the full orgText plus
     * the label. The first text shown is saved in the tag the first time only.
     */
    public void applyTruncation(TextView textview, int maxLine, String expandText, String orgText, int collapsedLine) {
        if (textview.getTag() == null) {
            textview.setTag(textview.getText());
        }

        textview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                textview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (maxLine == 0) {
                    int lineEndIndex = textview.getLayout().getLineEnd(0);
                    String text = textview.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + " " + expandText;
                    textview.setText(text);
                    // Without LinkMovementMethod the ClickableSpan added below would not receive
                    // taps.
                    textview.setMovementMethod(LinkMovementMethod.getInstance());
                    // The text is re-parsed with Html.fromHtml, so any markup in it is rendered
                    // rather than shown literally.
                    textview.setText(
                            buildViewMoreSpan(Html.fromHtml(textview.getText().toString()), textview, maxLine, expandText, orgText, collapsedLine),
                            TextView.BufferType.SPANNABLE);
                } else if (maxLine > 0 && textview.getLineCount() > maxLine) {
                    int lineEndIndex = textview.getLayout().getLineEnd(maxLine - 1);
                    String text = textview.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + " " + expandText;
                    textview.setText(text);
                    textview.setMovementMethod(LinkMovementMethod.getInstance());
                    textview.setText(
                            buildViewMoreSpan(Html.fromHtml(textview.getText().toString()), textview, maxLine, expandText, orgText, collapsedLine),
                            TextView.BufferType.SPANNABLE);
                } else if (maxLine > 0 && textview.getLineCount() <= maxLine) {
                    // Text that fits within maxLine is shown as orgText with no label.
                    textview.setText(Html.fromHtml(orgText));
                } else {
                    String text = orgText + " " + expandText;
                    textview.setText(text);
                    textview.setMovementMethod(LinkMovementMethod.getInstance());
                    textview.setText(
                            buildViewMoreSpan(Html.fromHtml(textview.getText().toString()), textview, maxLine, expandText, orgText, collapsedLine),
                            TextView.BufferType.SPANNABLE);
                }
            }
        });
    }

    /**
     * Makes the first occurrence of expandText tappable. If the label text doesn't appear, the
     * text is returned without a span.
     */
    private SpannableStringBuilder buildViewMoreSpan(Spanned text, final TextView textview, final int maxLine, final String expandText, final String orgText, final int collapsedLine) {

        String strLabel = text.toString();
        SpannableStringBuilder spanTxt = new SpannableStringBuilder(text);

        if (strLabel.contains(expandText)) {
            spanTxt.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Re-setting the same layout params requests a new layout, which fires the
                    // listener that the next applyTruncation call adds.
                    textview.setLayoutParams(textview.getLayoutParams());
                    textview.invalidate();
                    // Toggles between states: any collapsed state expands to full text with "view
                    // less", and the expanded state (-1) collapses back to collapsedLine lines
                    // with "view more".
                    if (maxLine != -1) {
                        applyTruncation(textview, -1, getString(R.string.view_less), orgText, collapsedLine);
                    } else {
                        applyTruncation(textview, collapsedLine, getString(R.string.view_more), orgText, collapsedLine);
                    }
                }
            }, strLabel.indexOf(expandText), strLabel.indexOf(expandText) + expandText.length(), 0);

        }

        return spanTxt;
    }


    /**
     * On a successful response tagged as the list, marks the cart as coming from place order,
     * saves state and swaps in a fresh adapter. Exceptions, such as a missing TAG string, are sent
     * to ErrorReportTask.
     */
    private void refreshItemList(Bundle bundle) {
        AnalyticsLogger.log("CarPg-handleProductOutOfStock");
        try {
            if (bundle.getBoolean("REQUEST_STATUS")) {
                if (bundle.containsKey("TAG")) {
                    if (bundle.getString("TAG").equalsIgnoreCase(getString(R.string.list))) {
                        fromPlaceOrder = true;
                        saveState();
                        adapter = new CartAdapter(fromPlaceOrder);
                        recyclerView.setAdapter(adapter);
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorTags.PRIMARY, ErrorTags.SECONDARY, this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Splits on the stored web-checkout flag. The native path acts on the validation result, while
     * the web path skips validation, asks for login when the store requires an account, and then
     * goes to checkout.
     */
    private void handleValidateResponse(Message message) {
        try {
            // Preferences named after the package and opened in mode 0 (private).
            SharedPreferences isWebCheckout = activity.getSharedPreferences(activity.getPackageName(), 0);
            if (!isWebCheckout.getBoolean(getActivity().getString(R.string.tag_isWebCheckout), false)) {
                progressBar.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                Bundle bundle = message.getData();
                boolean status = bundle.getBoolean("REQUEST_STATUS");
                if (bundle.getString("TAG").equalsIgnoreCase(getString(R.string.validate))) {
                    if (status) {
                        cartValid = bundle.getString(getString(R.string.cartValid));
                        // A missing cartValid string throws here, and the outer catch sends it to
                        // error reporting.
                        if (cartValid.equalsIgnoreCase("true")) {
                            loadingLayout.setVisibility(View.VISIBLE);
                            loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                            // With no clear-checkout step pending, the cart id is reset and
                            // navigation continues with the view-type request. Otherwise the
                            // cart's web URL is used and checkout goes through login.
                            if (!clearCheckoutPending) {
                                cartId = "";
                                Bundle bundle1 = new Bundle();
                                bundle1.putString("ID", getString(R.string.get_view_type));
                                navigate(16, bundle1);
                            } else {

                                cartId = sdkUtility.getCart().webUrl;
                                // Login is needed when the user isn't logged in or there is no
                                // customer. If openCustomLogin handles it, nothing more happens
                                // here.
                                if (!utility.IsUserLoggedIn() || SDKUtility.getCustomer() == null) {
                                    if (!MyApplication.getInstance().openCustomLogin(requireActivity())) {
                                        Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                                        if (hooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                            loginIntent.putExtra("hooks", hooks);
                                        }
                                        if (orderAttributes.size() != 0) {
                                            loginIntent.putExtra("order_attributes", orderAttributes);
                                        }
                                        loginIntent.putExtra("isFromPlaceOrder", true);
                                        loginIntent.putExtra(getString(R.string.tag_is_from_buy_now), true);
                                        loginIntent.putExtra(getString(R.string.tag_is_subscription_checkout), true);
                                        loginIntent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_place_order));
                                        // Request code 201 separates this login from the
                                        // web-checkout login (304) and the checkout screen (301).
                                        startActivityForResult(loginIntent, 201);
                                        getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                    }
                                } else {
                                    proceedCheckout(true);
                                }
                            }
                        } else {
                            if (bundle.containsKey(getString(R.string.message))) {
                                String message1 = bundle.getString(getString(R.string.message));
                                showValidationRetryPopup(message1);
                            }
                        }
                    } else {
                        // A failed validation shows the retry popup only when not busy; while
                        // busy, the fragment re-runs its visible-state handling instead.
                        if(!isBusy){
                            if (bundle.containsKey(getString(R.string.message))) {
                                String message1 = bundle.getString(getString(R.string.message));
                                showValidationRetryPopup(message1);
                            }
                        }else{
                            onFragmentVisible(true);
                        }

                    }
                }
            } else {
                // Web checkout: customers must log in first when the store requires an account
                if (utility.getCustomerAccountSettings() != null
                        && utility.getCustomerAccountSettings().equalsIgnoreCase(activity.getString(R.string.required))
                        && SDKUtility.getCustomer() == null) {
                    // Account-required stores send a guest-less login carrying the amount, hooks,
                    // attributes and integrations, and return before any checkout starts.
                    Intent loginIntent = new Intent(activity, LoginActivity.class);
                    loginIntent.putExtra("isFromPlaceOrder", true);
                    loginIntent.putExtra("payment_amount", paymentAmount);
                    loginIntent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_place_order));
                    if (hooks.containsKey("setCheckoutBehaviourWithAddress")) {
                        loginIntent.putExtra("hooks", hooks);
                    }
                    if (orderAttributes.size() != 0) {
                        loginIntent.putExtra("order_attributes", orderAttributes);
                    }
                    if (integrations != null && integrations.size() > 0) {
                        loginIntent.putExtra(getString(R.string.integrations), integrations);
                    }
                    loginIntent.putExtra("is_guest_login", false);
                    startActivityForResult(loginIntent, 304);
                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    return;
                }
                // The loader stays up over a transparent background until a checkout step hides
                // it.
                progressBar.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.VISIBLE);
                loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                cartId = sdkUtility.getCart().webUrl;
                proceedToCheckout();
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorTags.PRIMARY, ErrorTags.SECONDARY, this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * With a customer who has a last checkout or an existing checkout, a pending clear drops the
     * current checkout and proceeds, and otherwise a checkout is created from the last one.
     * Without these, a pending clear does the same drop and proceed, and otherwise
     * placeOrderRequest(false) creates a fresh checkout.
     */
    private void proceedToCheckout() {
        if (SDKUtility.getCustomer() != null && ((SDKUtility.getCustomer().lastCheckout != null) || sdkUtility.getCheckoutNew() != null)) {
            if (clearCheckoutPending) {
                if (sdkUtility.getCheckoutNew() != null) {
                    sdkUtility.clearCheckOut();
                }
                proceedCheckout(false);
            } else {
                CheckoutRequest checkoutRequest = new CheckoutRequest();
                // lastCheckout may be null here when only the current checkout exists.
                checkoutRequest.createCheckout(sdkUtility, activity, integrations, orderAttributes, SDKUtility.getCustomer().lastCheckout, new TaskCallback() {
                    @Override
                    public void onTaskCompleted(Object result) {
                        proceedCheckout(false);
                    }

                    @Override
                    public void onTaskFailed(Object errorMessage) {
                        progressBar.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.GONE);
                        // A failed checkout creation falls back to placeOrderRequest(true) after
                        // hiding the loaders.
                        placeOrderRequest(true);
                    }
                });
            }
        } else {
            if (clearCheckoutPending) {
                if (sdkUtility.getCheckoutNew() != null) {
                    sdkUtility.clearCheckOut();
                }
                proceedCheckout(false);

            } else {
                placeOrderRequest(false);
            }

        }
    }

    /**
     * Starts a CreateCheckoutTask with the current integrations and order attributes. Success
     * hides the loaders and proceeds, and failure shows the error object's text.
     */
    private void placeOrderRequest(boolean isWebViewCheckout) {
        CreateCheckoutTask orderRequest = new CreateCheckoutTask(-1, null, activity.getApplicationContext(), integrations, orderAttributes, "", new TaskCallback() {
            @Override
            public void onTaskCompleted(Object result) {
                progressBar.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                proceedCheckout(false);
            }

            @Override
            public void onTaskFailed(Object errorMessage) {
                progressBar.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                showMessage(errorMessage.toString());
            }
        });
        orderRequest.start();
    }

    /**
     * Builds an "Other" payment option and a checkout feature description, then opens
     * MainActivityContainer with request code 301. Any exception is only printed, which leaves the
     * loaders hidden and no screen opened.
     */
    private void openCheckoutWebView(boolean isRedirecToCheckout) {
        try {
            progressBar.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            PaymentOptionsModel paymentModel1 = new PaymentOptionsModel();
            paymentModel1.setName("Other");
            paymentModel1.setId("other");
            // Only when not redirecting and a checkout exists: the order-placed flag is reset and
            // the "Other" option is saved against that checkout's id.
            if (!isRedirecToCheckout) {
                if (sdkUtility.getCheckoutNew() != null) {
                    AppConfig.isOrderPlaced = false;
                    paymentHelper.savePaymentOption(sdkUtility.getCheckoutNew().id, paymentModel1);
                }
            }
            JSONObject featureDetails = new JSONObject();
            featureDetails.put("feature_name", getString(R.string.title_checkout));
            featureDetails.put("container_id", "1");
            JSONObject elementsJson = new JSONObject();
            elementsJson.put("webview_url", sdkUtility.getCart().webUrl);
            // webview_url is attached only when redirecting or when a clear is pending; in other
            // cases the feature details carry no URL.
            if (isRedirecToCheckout || clearCheckoutPending) {
                featureDetails.put("elements_json", elementsJson);
            }
            Intent i = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
            i.putExtra("feature_details", featureDetails.toString());
            i.putExtra("payment_amount", paymentAmount);
            i.putExtra("orderId", "0");
            i.putExtra(getString(R.string.tag_payment_model), paymentModel1);
            i.putExtra(getString(R.string.tag_is_from_buy_now), false);
            startActivityForResult(i, 301);
            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    TextView statusText;
    boolean isViewCreated;
    boolean isDataLoaded;
    /**
     * Reset to false each time a new list request is sent.
     */
    private boolean deleteInProgress;
    BroadcastReceiver cartUpdateReceiver;
    View.OnClickListener clickListener;
    /**
     * Set only by hasOutOfStockItems: true when some item's known stock is below its requested
     * quantity.
     */
    private boolean isReceiverRegistered;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // saveState writes into pendingArgs, so on return pendingArgs is non-null unless an
            // exception occurred first.
            saveState();
            ensureBundle();
        } catch (Exception ex) {
            new ErrorReportTask(getActivity(), ex, ErrorTags.codeValue,
                    ErrorTags.codeText, getClass().getSimpleName
                    ()).execute
                    ();
        }
    }

    /**
     * Stores the cart state in the pending arguments bundle.
     */
    private void saveState() {
        // Creates the bundle on first use, because onActivityCreated may have left it null when
        // there was no saved state.
        if (pendingArgs == null) {
            pendingArgs = new Bundle();
        }
        pendingArgs.putBoolean("isFromPlaceOrder", fromPlaceOrder);
        // Stores the cart item list itself under "Synclist"; it may be null if no list was ever
        // loaded.
        pendingArgs.putSerializable("Synclist", cartItems);

    }

    /**
     * Makes sure that pendingArgs is not null.
     */
    private void ensureBundle() {

        try {
            if (pendingArgs == null) {
                pendingArgs = new Bundle();
            }
        } catch (Exception ex) {
            new ErrorReportTask(getActivity(), ex, ErrorTags.codeValue,
                    ErrorTags.codeText, getClass().getSimpleName
                    ()).execute
                    ();
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Replaces any earlier bundle, so pendingArgs is null on a first creation with no saved
        // state.
        this.pendingArgs = savedInstanceState;

    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the flag here lets the next onFragmentVisible call send a fresh list request.
        cartInvalid = false;
    }

    /**
     * Returns true when any cart item cannot be bought as it stands. Any exception in the loop,
     * such as a null cartItems, is reported and the method returns false.
     */
    private boolean hasOutOfStockItems() {
        try {

            AnalyticsLogger.trace("CarPg-checkForOutOfStockItems");
            // Reset before the scan so it reflects only the current items.
            isReceiverRegistered = false;
            // Returns at the first blocking item, so later items are not checked and may not set
            // isReceiverRegistered.
            for (int i1 = 0; i1 < cartItems.size(); i1++) {

                ShoppingCartItem item = cartItems.get(i1);
                Variant v = utility.getVariantByVariantId(item.getVariant_id(), item.getProduct().getVariantList());

                // An item not available for sale blocks at once, before any stock value is
                // considered.
                if (!item.isAvailableForSale()) {
                    return true;
                }

                // A known stock below the requested quantity only raises the flag; it does not by
                // itself make the item blocking. For example, stock 3 with quantity 5 sets the
                // flag but leaves hasOutOfStock false further down.
                if (item.getAvailQuantity() != -1 && item.getAvailQuantity() < item.getQuantity() && !isReceiverRegistered) {
                    isReceiverRegistered = true;
                }

                // Here -1 means unknown stock; any other value starts as out of stock, but only
                // when the variant has quantity checking turned on.
                boolean hasOutOfStock_1 = item.getAvailQuantity() == -1 ? false : true;
                boolean hasOutOfStock = v.isQuantityCheck() ? hasOutOfStock_1 : false;
                // An invalid cart treats every quantity-checked variant as out of stock, whatever
                // its stock value.
                if (cartInvalid && v.isQuantityCheck()){
                    hasOutOfStock = true;

                }

                // Known stock overrides the two checks above: 0 always blocks and any positive
                // value clears. So only -1 or other negative stock keeps the earlier result. For
                // example, stock -1 with an invalid cart and quantity checking ends true, while
                // stock 2 ends false.
                if (item.getAvailQuantity() == 0){
                    hasOutOfStock = true;
                }else if (item.getAvailQuantity() >0){
                    hasOutOfStock = false;
                }

                // subscription-only items need a selling plan
                if (TextUtils.isEmpty(item.getSelling_plan_id())) {
                    // A subscription-only item ("1") with no selling plan chosen blocks even when
                    // stock is positive.
                    if (item.getSubscriptionOnly().equals("1")) {
                        hasOutOfStock = true;
                    }
                }

                if (hasOutOfStock){
                    return true;
                }

            }
        } catch (Exception ex) {
            new ErrorReportTask(getActivity(), ex, ErrorTags.codeValue,
                    ErrorTags.codeText, getClass().getSimpleName
                    ()).execute
                    ();
        }
        // Also reached for an empty cart, since the loop never runs.
        return false;
    }

    /**
     * Picks the reply kind from the "TAG" string, compared without case against resource strings.
     * It redraws the list, hides the loaders and fires cart events on success. After any reply it
     * refreshes the integration sections.
     */
    private void handleCartMessage(Message message) {
        try {

            // When the fragment is detached, no TAG is handled, but the pending flag is still
            // cleared in the else branch so later requests are not blocked.
            if (isAdded()) {
                Bundle bundle = message.getData();
                boolean status = bundle.getBoolean(
                        "REQUEST_STATUS");
                boolean isUpdateDiscountUI;
                // A reply with no TAG only stops the loading indicators.
                if (!bundle.containsKey("TAG")) {
                    progressBar.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                } else {

                    String from;
                    String TAG = bundle.getString("TAG");
                    if (TAG.equalsIgnoreCase(getString(R.string.add))) {
                        progressBar.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.GONE);
                        // A failed add gives feedback only when the fragment was opened with a
                        // "product_id" argument.
                        if (status) {

                            displayCartItems();
                            openListScreen();
                            refreshDiscountUI();
                            from = "FROM_USER_ACTION";
                            // The event source defaults to user action. Only an explicit
                            // "FROM_CODE" suppresses the cart_update event, so refreshes started
                            // by code do not count as user updates.
                            if (bundle.containsKey("FROM")) {
                                from = bundle.getString("FROM");
                            }
                            // check whether cart event is triggered from code or user action
                            if (!from.equals("FROM_CODE"))
                                dispatchEvent("cart_update");
                            if (getArguments() != null && getArguments().containsKey("product_id")) {
                                showMessage(getString(R.string.added_to_your_bag));
                            }
                        } else {
                            if (getArguments() != null && getArguments().containsKey("product_id")) {
                                showMessage(getString(R.string.no_quantity));
                            }
                        }
                    } else if (TAG.equalsIgnoreCase(getString(R.string.tag_update))) {
                        // Loaders are hidden before the result check, so they stop on failure as
                        // well.
                        progressBar.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.GONE);
                        if (status) {
                            // An emptied cart switches to the empty-cart view instead of redrawing
                            // an empty list.
                            if (cartItems.size() == 0) {
                                showEmptyCart();
                            } else {
                                displayCartItems();
                            }
                            // Events and the success message need the update key in the reply; a
                            // plain status refresh only redraws.
                            if (bundle.containsKey(getString(R.string.tag_update))) {
                                String success_message = this.getResources().getString(R.string.product_update_to_cart);
                                from = "FROM_USER_ACTION";
                                if (bundle.containsKey("FROM")) {
                                    from = bundle.getString("FROM");
                                }
                                if (!from.equals("FROM_CODE"))
                                    dispatchEvent("cart_update");
                                // Pre-increment: the counter goes 0 to 1 on the first update and
                                // the message shows, then 2, 3 and so on, so it never shows again.
                                if (++cartItemCount == 1)
                                    showMessage(success_message);
                            }

                            openListScreen();
                            try {
                                // getBoolean returns false when the key is absent, so the discount
                                // area is refreshed only when the reply asks for it.
                                isUpdateDiscountUI = bundle.getBoolean("update_cart_discount_ui");
                                if (isUpdateDiscountUI) {
                                    refreshDiscountUI();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            // On failure the value stored under the update key is shown as the
                            // error text.
                            if (bundle.containsKey(getString(R.string.tag_update)))
                                showMessage(bundle.getString(getString(R.string.tag_update)));
                        }
                    } else if (TAG.equalsIgnoreCase(getString(R.string.delete))) {
                        // Unlike the update branch, loaders are hidden only after the result is
                        // handled. The event here is not filtered by "FROM".
                        if (status) {
                            if (cartItems != null && cartItems.size() == 0) {
                                // The adapter gets the empty list before the empty view is shown,
                                // so it holds no stale rows.
                                adapter.updateItems(cartItems, fromPlaceOrder);
                                showEmptyCart();
                            } else {
                                displayCartItems();
                            }
                            openListScreen();
                            try {
                                isUpdateDiscountUI = bundle.getBoolean("update_cart_discount_ui", false);
                                if (isUpdateDiscountUI) {
                                    refreshDiscountUI();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            if (bundle.containsKey(getString(R.string.delete)))
                                showMessage(bundle.getString(getString(R.string.delete)));
                            // Besides the analytics-style event, other screens are told through a
                            // local "cart_update_broadcast" and the host's onCartChanged callback.
                            dispatchEvent("cart_update");
                            Intent intent = new Intent("cart_update_broadcast");
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                            cartHost.onCartChanged();

                        } else {
                            if (bundle.containsKey(getString(R.string.delete)))
                                showMessage(bundle.getString(getString(R.string.delete)));
                        }
                        // Reached after both success and failure, so the list screen is always
                        // restored after a delete reply.
                        progressBar.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.GONE);
                        openListScreen();
                    } else if (TAG.equalsIgnoreCase(getString(R.string.list))) {
                        // Clearing the flag lets onFragmentVisible send the next list request.
                        cartRequestPending = false;
                        // On the "zepo" platform the reply bundle is not used to rebuild the item
                        // list.
                        if (!AppConfig.settings.getPlatform().equalsIgnoreCase("zepo")) {
                            refreshItemList(bundle);
                        }
                        openListScreen();
                        try {
                            // A pending discount is rechecked only when the reply asks for it and
                            // a current CartDiscount exists.
                            isUpdateDiscountUI = bundle.getBoolean("update_cart_discount_ui");
                            if (isUpdateDiscountUI && CartDiscount.getCurrent() != null)
                                checkPendingDiscount();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // A non-empty cart keeps the loaders up while awaitedIds still holds ids;
                        // an empty or null cart always hides them.
                        if (cartItems != null && cartItems.size() > 0) {
                            if (awaitedIds == null || awaitedIds.size() <= 0) {
                                progressBar.setVisibility(View.GONE);
                                loadingLayout.setVisibility(View.GONE);

                            }
                        } else {
                            progressBar.setVisibility(View.GONE);
                            loadingLayout.setVisibility(View.GONE);
                        }
                    } else if (TAG.equalsIgnoreCase(getString(R.string
                            .add_all))) {
                        // The add-all branch acts only when the reply holds its own key; with no
                        // key it leaves the loaders showing.
                        if (bundle.containsKey(getString(R.string.add_all))) {
                            progressBar.setVisibility(View.GONE);
                            loadingLayout.setVisibility(View.GONE);
                            if (status) {
                                if (bundle.containsKey(getString(R.string.cart_item))) {

                                    // For an emptied cart only the adapter is reset; no empty-cart
                                    // view is shown in this branch.
                                    if (cartItems.size() == 0) {
                                        adapter.updateItems(
                                                cartItems, fromPlaceOrder);
                                    } else {
                                        refreshDiscountUI();
                                        displayCartItems();
                                    }
                                }
                                openListScreen();
                            }
                        }
                    }

                }
            } else {
                cartRequestPending = false;
                progressBar.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
            }


            // The footer is made visible when middle items exist but is not hidden here when they
            // are absent.
            if (middleIntegrationItems != null && middleIntegrationItems.size() > 0) {
                footerIntegrationLayout.setVisibility(View.VISIBLE);
                renderProducts();
            }

            // The above-total area follows the above-line-item list both ways: shown when items
            // exist, hidden otherwise.
            if (aboveLineItemIntegrationItems != null && aboveLineItemIntegrationItems.size() > 0) {
                bottomLayout.setVisibility(View.VISIBLE);
                renderWebviews();
            } else {
                bottomLayout.setVisibility(View.GONE);
            }

        } catch (Exception ex) {
            new ErrorReportTask(getActivity(), ex, ErrorTags.codeValue,
                    ErrorTags.codeText, getClass().getSimpleName
                    ()).execute
                    ();
        }
    }

    /**
     * On a successful list reply, takes the order item list stored under the list resource-string
     * key and redraws the cart. A failed reply changes nothing.
     */
    private void handleListMessage(Message message) {

        try {
            if (isAdded()) {
                Bundle bundle = message.getData();
                boolean status = bundle.getBoolean(
                        "REQUEST_STATUS");
                if (status) {
                    String TAG = bundle.getString("TAG");
                    if (TAG.equalsIgnoreCase(getString(R.string.list))) {
                        orderItems = bundle.getParcelableArrayList(this
                                .getResources().getString(R.string.list));

                        try {
                            // A display error is reported here, so it does not reach the outer
                            // handler.
                            displayCartItems();
                        } catch (Exception ex) {
                            new ErrorReportTask(getActivity(), ex, ErrorTags
                                    .codeValue, ErrorTags.codeText, this
                                    .getClass().getSimpleName()).execute();
                        }

                    }
                }
            }

        } catch (Exception ex) {
            new ErrorReportTask(getActivity(), ex, ErrorTags.codeValue,
                    ErrorTags.codeText, getClass().getSimpleName
                    ()).execute
                    ();
        }
    }

    /**
     * Called with true when the cart becomes visible; false does nothing. It hides the list, shows
     * the loading layer and sends one list request.
     */
    public void onFragmentVisible(boolean check) {

        AppLog.debug("OnResume", "onFragmentVisisble..." + cartType + "....." + check);

        // No request is sent while the cart is invalid.
        if (check && !cartInvalid) {
            // Clears a static flag of the main menu each time the cart is shown.
            if (MainMenuTypeThree.menuPositionSet) {
                MainMenuTypeThree.menuPositionSet = false;
            }

            // If a list request is already pending, this call only logs; the pending flag is
            // cleared by the list reply.
            if (!cartRequestPending) {
                AppLog.info("CarPg-", "Cart Request Sent");
                cartRequestPending = true;
                recyclerView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.VISIBLE);

                loadingLayout.setBackgroundColor(getResources().getColor(R.color
                        .cart_page_main_background_color));
                Bundle bundle = new Bundle();
                // Requests order details too, with the discount refresh turned off.
                bundle.putBoolean("send_order_details", true);
                bundle.putBoolean("update_cart_discount_ui", false);
                bundle.putString("TAG", getString(R.string.list));

                // The sync id is sent only when it is set and non-empty.
                if (!TextUtils.isEmpty(syncId)) {
                    bundle.putString("sync", syncId);
                }

                deleteInProgress = false;
                // Destination 9 is the one that carries the list request; its result comes back as
                // a "TAG" list reply.
                navigate(9, bundle);

            } else {
                AppLog.info("CarPg-", "Cart Request Ignored");

            }

        }

    }

    /**
     * A successful payment reply opens the payment container with a fixed "Other" payment option.
     * A failed one offers a retry popup when the reply carries a message.
     */
    private void handlePaymentMessage(Message message) {

        try {
            if (isAdded()) {
                Bundle bundle = message.getData();
                boolean status = bundle.getBoolean(
                        "REQUEST_STATUS");
                // Loading is hidden before the status is read, so it stops for both outcomes.
                loadingLayout.setVisibility(View.GONE);
                if (status) {

                    try {

                        PaymentOptionsModel paymentOptionsModel = new PaymentOptionsModel();
                        paymentOptionsModel.setName("Other");
                        paymentOptionsModel.setId("other");

                        JSONObject analyticsdata = new JSONObject();
                        analyticsdata.put("feature_name", getString(R.string.title_checkout));
                        analyticsdata.put("container_id", "1");

                        Intent paymentIntent = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
                        paymentIntent.putExtra("feature_details", analyticsdata.toString());
                        // Sends the current paymentAmount with a placeholder order id of "0", and
                        // marks this flow as not a buy-now.
                        paymentIntent.putExtra("payment_amount", paymentAmount);
                        paymentIntent.putExtra("orderId", "0");
                        paymentIntent.putExtra(getString(R.string.tag_payment_model), paymentOptionsModel);
                        paymentIntent.putExtra(getString(R.string.tag_is_from_buy_now), false);
                        // The result comes back with request code 301.
                        startActivityForResult(paymentIntent, 301);
                        activity.overridePendingTransition(R.anim
                                .shopify_right_in, R.anim.shopify_left_out);

                    } catch (Exception ex) {
                        new ErrorReportTask(getActivity(), ex, ErrorTags.codeValue,
                                ErrorTags.codeText, getClass().getSimpleName
                                ()).execute();
                    }

                } else {
                    // With no message key in a failed reply, nothing is shown.
                    if (bundle.containsKey(getString(R.string.message))) {
                        String message1 = bundle.getString(getString(R.string.message));
                        showValidationRetryPopup(message1);
                    }
                }

            }
        } catch (Exception ex) {
            new ErrorReportTask(getActivity(), ex, ErrorTags.codeValue,
                    ErrorTags.codeText, getClass().getSimpleName
                    ()).execute
                    ();
        }
    }

    /**
     * Routes checkout after a login-check reply to one of four places: the one-page checkout (code
     * 300), login (201), guest login (203), or navigation target 43 with a webview TAG. The choice
     * depends on the reply flags, the tag (required, optional or other) and the native-login
     * preference.
     */
    private void handleCheckoutLoginMessage(Message message) {
        try {
            // Returns early when detached, since the branches below need the activity and
            // resources.
            if (!isAdded()) {
                return;
            }
            Bundle bundle = message.getData();
            boolean status = bundle.getBoolean("REQUEST_STATUS");
            loadingLayout.setVisibility(View.GONE);
            if (status) {
                // Replies whose "ID" is not the view-type key are ignored once loading is hidden.
                String tab_id = bundle.getString("ID");
                if (tab_id.equalsIgnoreCase(getString(R.string.get_view_type))) {
                    // True selects the native checkout screens below; false selects the webview or
                    // native-login path in the else branch.
                    if (bundle.getBoolean(getString(R.string.get_view_type))) {
                        if (bundle.containsKey("TAG")) {
                            String tag = bundle.getString("TAG");
                            // When the global checkout version is "version_1", openCheckout takes
                            // the tag and all routing below is skipped.
                            if (!TextUtils.isEmpty(ErrorTags.checkoutVersion) && ErrorTags.checkoutVersion.equalsIgnoreCase("version_1")) {
                                openCheckout(tag);
                            } else {
                                // Both "required" and "optional" go to the login check; any other
                                // tag goes straight to guest login.
                                if (tag.equalsIgnoreCase(getString(R.string.required)) || tag.equalsIgnoreCase(getString(R.string.optional))) {
                                    if (bundle.getBoolean(
                                            getString(R.string.is_user_loged_in))) {
                                        Intent intent = new Intent(activity, OnePageCheckoutActivity.class);
                                        intent.putExtra("payment_amount", paymentAmount);
                                        // Hooks are forwarded only when they hold the address
                                        // behaviour key; a null hooks map throws and is reported
                                        // by the outer handler.
                                        if (hooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                            intent.putExtra("hooks", hooks);
                                        }
                                        if (integrations != null && integrations.size() > 0) {
                                            intent.putExtra(getString(R.string.integrations), integrations);
                                        }
                                        if (orderAttributes != null && orderAttributes.size() != 0) {
                                            intent.putExtra("order_attributes", orderAttributes);
                                        }
                                        // The result returns with request code 300.
                                        startActivityForResult(intent, 300);
                                        activity.overridePendingTransition(R.anim
                                                .shopify_right_in, R.anim.shopify_left_out);
                                    } else {
                                        // The application's custom login gets first chance. The
                                        // login screen opens only when it reports that it did not
                                        // handle the request.
                                        if (!MyApplication.getInstance().handleCustomLogin(requireActivity())) {
                                            Intent intent = new Intent(activity, LoginActivity.class);
                                            intent.putExtra("isFromPlaceOrder", true);
                                            intent.putExtra("payment_amount", paymentAmount);
                                            intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_place_order));
                                            if (hooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                                intent.putExtra("hooks", hooks);
                                            }
                                            if (orderAttributes.size() != 0) {
                                                intent.putExtra("order_attributes", orderAttributes);
                                            }
                                            if (integrations != null && integrations.size() > 0) {
                                                intent.putExtra(getString(R.string.integrations), integrations);
                                            }
                                            // Guest checkout is allowed only for the "optional"
                                            // tag. For example, tag "required" sends
                                            // is_guest_login false.
                                            if (tag.equalsIgnoreCase(getString(R.string.optional))) {
                                                intent.putExtra("is_guest_login", true);
                                            } else {
                                                intent.putExtra("is_guest_login", false);
                                            }
                                            // The result returns with request code 201.
                                            startActivityForResult(intent, 201);
                                            getActivity().overridePendingTransition(R.anim
                                                    .shopify_right_in, R.anim.shopify_left_out);
                                        }
                                    }
                                } else {
                                    // Tags other than required and optional skip login and open
                                    // guest login with guest mode on.
                                    Intent intent = new Intent(activity, GuestLoginActivity.class);
                                    intent.putExtra("isFromPlaceOrder", true);
                                    intent.putExtra("payment_amount", paymentAmount);
                                    intent.putExtra("is_guest_login", true);
                                    if (hooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                        intent.putExtra("hooks", hooks);
                                    }
                                    if (integrations != null && integrations.size() > 0) {
                                        intent.putExtra(getString(R.string.integrations), integrations);
                                    }
                                    // The result returns with request code 203.
                                    startActivityForResult(intent, 203);
                                    getActivity().overridePendingTransition(R.anim
                                            .shopify_right_in, R.anim.shopify_left_out);
                                }
                            }
                        }
                    } else {
                        try {
                            // The preference defaults to false, so without it checkout always goes
                            // to the webview path at target 43.
                            if (prefs.getBoolean(getString(R.string.tag_isNativeLogin), false)) {
                                if (bundle.containsKey("TAG")) {
                                    String tag = bundle.getString("TAG");
                                    if (tag.equalsIgnoreCase(getString(R.string.required)) || tag.equalsIgnoreCase(getString(R.string.optional))) {
                                        // A logged-in user with native login goes to the webview
                                        // checkout, not the one-page screen used in the branch
                                        // above.
                                        if (bundle.getBoolean(
                                                getString(R.string.is_user_loged_in))) {
                                            Bundle paramBundle = new Bundle();
                                            if (integrations != null && integrations.size() > 0) {
                                                paramBundle.putSerializable(getString(R.string.integrations), integrations);
                                            }

                                            if (orderAttributes.size() != 0) {
                                                paramBundle.putSerializable("order_attributes", orderAttributes);
                                            }
                                            // The TAG is the webview string, and the bundle also
                                            // carries integrations and order attributes when there
                                            // are any.
                                            paramBundle.putSerializable("TAG", getResources().getString(R.string.webview));
                                            navigate(43, paramBundle);
                                        } else {
                                            if (!MyApplication.getInstance().handleCustomLogin(requireActivity())) {
                                                Intent intent = new Intent(activity, LoginActivity.class);
                                                intent.putExtra("isFromPlaceOrder", true);
                                                intent.putExtra("payment_amount", paymentAmount);
                                                intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_place_order));
                                                if (hooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                                    intent.putExtra("hooks", hooks);
                                                }
                                                if (orderAttributes.size() != 0) {
                                                    intent.putExtra("order_attributes", orderAttributes);
                                                }
                                                if (integrations != null && integrations.size() > 0) {
                                                    intent.putExtra(getString(R.string.integrations), integrations);
                                                }
                                                if (tag.equalsIgnoreCase(getString(R.string.optional))) {
                                                    intent.putExtra("is_guest_login", true);
                                                } else {
                                                    intent.putExtra("is_guest_login", false);
                                                }
                                                startActivityForResult(intent, 201);
                                                getActivity().overridePendingTransition(R.anim
                                                        .shopify_right_in, R.anim.shopify_left_out);
                                            }
                                        }
                                    } else {
                                        Intent intent = new Intent(activity, GuestLoginActivity.class);
                                        intent.putExtra("isFromPlaceOrder", true);
                                        intent.putExtra("payment_amount", paymentAmount);
                                        intent.putExtra("is_guest_login", true);
                                        if (hooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                            intent.putExtra("hooks", hooks);
                                        }
                                        if (integrations != null && integrations.size() > 0) {
                                            intent.putExtra(getString(R.string.integrations), integrations);
                                        }
                                        startActivityForResult(intent, 203);
                                        getActivity().overridePendingTransition(R.anim
                                                .shopify_right_in, R.anim.shopify_left_out);
                                    }
                                }
                            } else {
                                // Without native login, the webview checkout opens with no login
                                // check and no tag check.
                                Bundle paramBundle = new Bundle();
                                if (integrations != null && integrations.size() > 0) {
                                    paramBundle.putSerializable(getString(R.string.integrations), integrations);
                                }

                                if (orderAttributes.size() != 0) {
                                    paramBundle.putSerializable("order_attributes", orderAttributes);
                                }
                                paramBundle.putSerializable("TAG", getResources().getString(R.string.webview));
                                navigate(43, paramBundle);
                            }
                        } catch (Exception ex) {
                            new ErrorReportTask(getActivity(), ex, ErrorTags.codeValue,
                                    ErrorTags.codeText, getClass().getSimpleName
                                    ()).execute();
                        }
                    }
                }
            } else {
                // A failed reply shows a login error when online, and otherwise the internet-check
                // message.
                if (networkHelper.isConnected()) {
                    showCustomerDetailFailedDialog();
                } else {
                    showMessage(getString(R.string.check_internet));
                }
            }
        } catch (Exception ex) {
            new ErrorReportTask(getActivity(), ex, ErrorTags.codeValue,
                    ErrorTags.codeText, getClass().getSimpleName
                    ()).execute
                    ();
        }
    }

    float subtotal;
    AppHelper appHelper;
    TextView titleTextView;
    boolean isLoaded;

    /**
     * Dispatches on request code. The whole body sits in one try, so any exception in a branch is
     * sent to ErrorReportTask instead of escaping the callback.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        try {
            AnalyticsLogger.log("CarPg-onActivityResult-requestCode" + requestCode);
            switch (requestCode) {
                case 201:
                    if (data != null) {
                        // A missing extra defaults to 0, so only an explicit 10 takes the first
                        // branch.
                        int type = data.getIntExtra("login", 0);
                        if (type == 10) {
                            if (networkUtils.isConnected()) {
                                // With a cart id, checkout continues at once. Without one, the
                                // overlay is shown and a view-type request is made through
                                // navigate(16).
                                if (!TextUtils.isEmpty(cartId)) {
                                    proceedCheckout(true);
                                } else {
                                    loadingLayout.setVisibility(View.VISIBLE);
                                    // Colour 0 is fully transparent ARGB.
                                    loadingLayout.setBackgroundColor(0);
                                    Bundle viewTypeBundle = new Bundle();
                                    viewTypeBundle.putString("ID", getString(R.string.get_view_type));
                                    navigate(16, viewTypeBundle);
                                }
                            } else {
                                showInternetAlert(getString(R.string.check_internet));
                            }
                        } else if (data.hasExtra(getString(R.string.cartValid))) {
                            cartValid = data.getStringExtra(getString(R.string.cartValid));
                            // Only the string "false", in any case, triggers item handling; any
                            // other value leaves cart state unchanged.
                            if (cartValid.equalsIgnoreCase("false")) {
                                Bundle bundle = data.getExtras();
                                ArrayList<ShoppingCartItem> list = bundle.getParcelableArrayList(getString(R.string.validate_list));
                                // A null or empty list leaves cartInvalid and the adapter
                                // untouched.
                                if (list != null && list.size() > 0) {
                                    cartInvalid = true;
                                    // An existing adapter gets the validated items and the summary
                                    // is recomputed. When no adapter exists, a new one built from
                                    // fromPlaceOrder alone is attached.
                                    if (adapter != null) {
                                        adapter.updateItems(list,fromPlaceOrder);
                                        updateCartSummary();
                                    } else {
                                        adapter = new CartAdapter(fromPlaceOrder);
                                        recyclerView.setAdapter(adapter);
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 300:
                    // 300 is the request code used when checkout is reopened from the url branch
                    // below, so its validation results land here and are handled like the 201
                    // case.
                    if (data != null && data.hasExtra(getString(R.string.cartValid))) {
                        cartValid = data.getStringExtra(getString(R.string.cartValid));
                        if (cartValid.equalsIgnoreCase("false")) {
                            Bundle bundle = data.getExtras();
                            ArrayList<ShoppingCartItem> list = bundle.getParcelableArrayList(getString(R.string.validate_list));
                            if (list != null && list.size() > 0) {
                                cartInvalid = true;
                                if (adapter != null) {
                                    adapter.updateItems(list,fromPlaceOrder);
                                    updateCartSummary();
                                } else {
                                    adapter = new CartAdapter(fromPlaceOrder);
                                    recyclerView.setAdapter(adapter);
                                }
                            }
                        }
                    }
                    break;
                case 304:
                    // Only RESULT_OK continues; any other result leaves the screen as it is.
                    if (resultCode == Activity.RESULT_OK) {
                        progressBar.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.VISIBLE);
                        loadingLayout.setBackgroundColor(0);
                        // The cart id is refreshed from the SDK cart before proceedToCheckout, so
                        // checkout starts from the current cart.
                        cartId = sdkUtility.getCart().id;
                        proceedToCheckout();
                    }
                    break;
                case 301:
                    if (data != null) {
                        // Starts empty, so a missing extra falls through to the url or refresh
                        // branches.
                        String order_id = "";
                        if (data.hasExtra("orderId")) {
                            order_id = data.getStringExtra("orderId");
                        }
                        // An id of "0" is treated like a missing id and does not open the order
                        // flow.
                        if (!TextUtils.isEmpty(order_id) && !order_id.equals("0")) {
                            Bundle bundle = new Bundle();
                            // Uses the payment model returned in the result when there is one;
                            // otherwise it uses a placeholder named "Other" with id "other".
                            if (data.hasExtra(getString(R.string.tag_payment_model))) {
                                PaymentOptionsModel paymentModel = data.getExtras().getParcelable(getString(R.string.tag_payment_model));
                                bundle.putParcelable(getString(R.string.tag_payment_model), paymentModel);
                            } else {
                                PaymentOptionsModel paymentModel = new PaymentOptionsModel();
                                paymentModel.setName("Other");
                                paymentModel.setId("other");
                                bundle.putParcelable(getString(R.string.tag_payment_model), paymentModel);
                            }
                            bundle.putBoolean(getString(R.string.tag_is_from_buy_now), false);
                            bundle.putString("orderId", order_id);
                            Intent i = new Intent(activity.getApplicationContext(), OnePageCheckoutActivity.class);
                            i.putExtra("payment_amount", paymentAmount);
                            if (integrations != null && integrations.size() > 0) {
                                i.putExtra(getString(R.string.integrations), integrations);
                            }
                            i.putExtra(getString(R.string.type), "checkout_type_webview");
                            i.putExtra("EXTRA", bundle);
                            // Started without a request code, so no result comes back here for
                            // this launch.
                            startActivity(i);
                            getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        } else if (data.hasExtra("url")) {
                            // A url without an order id reopens checkout for result under 300, so
                            // any validation failure it reports is handled by case 300.
                            Intent i = new Intent(activity, OnePageCheckoutActivity.class);
                            i.putExtra("payment_amount", paymentAmount);
                            if (integrations != null && integrations.size() > 0) {
                                i.putExtra(getString(R.string.integrations), integrations);
                            }
                            if (orderAttributes != null && orderAttributes.size() != 0) {
                                i.putExtra("order_attributes", orderAttributes);
                            }
                            Bundle bundle = new Bundle();
                            PaymentOptionsModel paymentModel = new PaymentOptionsModel();
                            paymentModel.setName("Other");
                            paymentModel.setId("other");
                            bundle.putParcelable(getString(R.string.tag_payment_model), paymentModel);
                            bundle.putBoolean(getString(R.string.tag_is_from_buy_now), false);
                            i.putExtra(getString(R.string.type), "checkout_type_webview");
                            i.putExtra("EXTRA", bundle);
                            startActivityForResult(i, 300);
                        } else if (!clearCheckoutPending) {

                            // When the result comes from the previous menu and a checkout exists,
                            // the checkout is updated with integrations and order attributes. Both
                            // callbacks are empty, so the overlay is not touched.
                            if (data.getBooleanExtra("isFromPreviousMenu", false) && sdkUtility.getCheckoutNew() != null) {
                                new UpdateCheckoutTask(-1, null, activity, SDKUtility.getCustomer().accessToken, "", integrations, orderAttributes, sdkUtility.getCheckoutNew().id, "Y", new TaskCallback() {
                                    @Override
                                    public void onTaskCompleted(Object obj) {

                                    }

                                    @Override
                                    public void onTaskFailed(Object obj) {

                                    }
                                }).start();
                            } else {
                                // Otherwise the checkout is reloaded, and the locally held
                                // discount is then reconciled with DiscountStore.
                                new GetCheckoutTask(-1, null, activity.getApplicationContext(), null, false, "", new TaskCallback() {
                                    @Override
                                    public void onTaskCompleted(Object response) {
                                        progressBar.setVisibility(View.VISIBLE);
                                        loadingLayout.setVisibility(View.VISIBLE);
                                        loadingLayout.setBackgroundColor(0);
                                        // Only a true value hides the overlay in this callback;
                                        // when it stays false, the overlay is left visible here.
                                        boolean discountFoundInCart = false;
                                        DiscountModel discount = sdkUtility.getLocalDiscount();
                                        // Clear the stored discount and apply it again when it no longer matches the checkout
                                        if(discount!=null){
                                            AppLog.debug("Checkoutcart...2", sdkUtility.getLocalDiscount().code+"...."+sdkUtility.getLocalDiscount().applied);

                                            // && binds tighter than ||. If the local "SAVE" is
                                            // applied and the store holds an applied "save", the
                                            // codes match ignoring case, the discount is found and
                                            // the overlay hides. If the local discount is
                                            // unapplied, it counts as found, but the store is also
                                            // cleared and the discount reapplied. If the local one
                                            // is applied but the store is null, it is not found
                                            // and nothing is cleared.
                                            if (!sdkUtility.getLocalDiscount().applied || DiscountStore.getDiscount() != null&&DiscountStore.getDiscount().applied&&DiscountStore.getDiscount().code.equalsIgnoreCase(sdkUtility.getLocalDiscount().code)) {
                                                discountFoundInCart = true;
                                            }
                                            if(!sdkUtility.getLocalDiscount().applied){
                                                DiscountStore.clear();
                                                applyDiscountWithDelay(true);
                                            }
                                        }else if(DiscountStore.getDiscount()==null || !DiscountStore.getDiscount().code.isEmpty()){
                                            DiscountStore.clear();
                                            applyDiscountWithDelay(true);
                                        }

                                        if(discountFoundInCart) {
                                            progressBar.setVisibility(View.GONE);
                                            loadingLayout.setVisibility(View.GONE);
                                        }
                                    }

                                    @Override
                                    public void onTaskFailed(Object errorObj) {
                                        AppLog.debug("Checkoutcart...fail", errorObj.toString());
                                        // A failed reload always hides the overlay.
                                        progressBar.setVisibility(View.GONE);
                                        loadingLayout.setVisibility(View.GONE);
                                    }
                                }).start();
                            }
                        }else{
                            // With a clear pending, the result only reads the store and logs. The
                            // checkout and overlay are not changed.
                            if(DiscountStore.getDiscount()!=null) {
                                DiscountModel localDiscount = DiscountStore.currentDiscount;
                                AppLog.debug("Discount","discount");
                            }

                        }
                    }
            }
        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorTags.CATEGORY, ErrorTags.SUB_CATEGORY, getClass().getSimpleName()).execute();
        }
    }


    /**
     * Non-cancelable dialog. "Try again" repeats the view-type request and shows the transparent
     * overlay while waiting; "Close" only dismisses.
     */
    private void showCustomerDetailFailedDialog() {

        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        alertDialogBuilder
                .setMessage(getResources().getString(R.string.customer_account_detail_fail))
                .setPositiveButton(getString(R.string.tryagain), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            Bundle viewTypeBundle = new Bundle();
                            viewTypeBundle.putString("ID", getString(R.string.get_view_type));
                            navigate(16, viewTypeBundle);
                            loadingLayout.setVisibility(View.VISIBLE);
                            loadingLayout.setBackgroundColor(0);
                        } catch (Exception e) {
                            new ErrorReportTask(getActivity(), e, ErrorTags.CATEGORY, ErrorTags.SUB_CATEGORY, getClass().getSimpleName()).execute();
                        }
                    }


                })
                .setNegativeButton(getString(R.string.btn_close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });


        // create alert dialog
        androidx.appcompat.app.AlertDialog alertDialog = alertDialogBuilder.create();
        // Back and outside taps cannot dismiss the dialog, so the user must pick one of the two
        // buttons.
        alertDialog.setCancelable(false);
        // show it
        alertDialog.show();
    }

    /**
     * One-button alert that only informs. It is built with the platform AlertDialog, unlike the
     * appcompat builder used above.
     */
    private void showValidationFailedPopup(String message) {
        try {
            AnalyticsLogger.log("CarPg-showValidationFailedPopup");
            AlertDialog.Builder adb = new AlertDialog.Builder(activity);
            adb.setTitle(getString(R.string.dialog_update_cart_alert));
            adb.setCancelable(false);
            adb.setMessage(message);
            adb.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog ad = adb.create();
            ad.show();
        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorTags.CATEGORY, ErrorTags.SUB_CATEGORY, getClass().getSimpleName()).execute();
        }
    }


    /**
     * The Retry button reruns the place-order flow: it checks the network, validates integration
     * fields when integrations exist, sends a "cta_click" event of type "place_order", and on
     * success sends analytics and a validation request. A failed event reopens this same popup, so
     * retries repeat until the user cancels or one succeeds.
     */
    private void showValidationRetryPopup(String message) {
        try {
            AnalyticsLogger.log("CarPg-showValidationFailedPopup");
            AlertDialog.Builder adb = new AlertDialog.Builder(activity);
            adb.setTitle(getString(R.string.dialog_update_cart_alert));
            adb.setCancelable(false);
            adb.setMessage(message);
            adb.setPositiveButton(getString(R.string.btn_retry), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (networkUtils.isConnected()) {
                        boolean dynamicValidated = true;
                        // Without integrations, dynamicValidated stays true and the event is sent
                        // straight away.
                        if(integrations!=null && integrations.size()>0) {
                            dynamicValidated =  validateRequiredFields();
                            if(!dynamicValidated){
                                recyclerView.scrollToPosition(cartItems.size()+1);
                            }
                        }
                        if (dynamicValidated) {
                            isBusy = true;
                            try {
                                progressBar.setVisibility(View.VISIBLE);
                                loadingLayout.setVisibility(View.VISIBLE);
                                loadingLayout.setBackgroundColor(0);
                                JSONObject data = new JSONObject();
                                data.put("type", "place_order");
                                dispatchIntegrationEvent("cta_click", data, new TaskCallback() {
                                    @Override
                                    public void onTaskCompleted(Object data) {
                                        isBusy = false;
                                        // A ShoppingCartItem result is validated together with
                                        // that item. A JSONObject result takes no further action.
                                        // Null or any other type validates the whole cart with
                                        // null.
                                        if (data != null && data instanceof ShoppingCartItem) {
                                            ShoppingCartItem cartItem = (ShoppingCartItem) data;
                                            sendCartAnalytics();
                                            sendValidateRequest(cartItem);
                                        } else if (data != null && data instanceof JSONObject) {

                                        } else {
                                            sendCartAnalytics();
                                            sendValidateRequest(null);
                                        }
                                    }

                                    @Override
                                    public void onTaskFailed(Object errorObj) {
                                        // Failure hides the loading layout and shows this popup
                                        // again with the validation-failed message.
                                        loadingLayout.setVisibility(View.GONE);
                                        showValidationRetryPopup(getString(R.string.cart_valiaton_failed));
                                    }
                                });

                            } catch (Exception e) {
                            }

                        }


                    } else {
                        showInternetAlert(getString(R.string.internet_unavailble));
                    }
                    // Runs right after the asynchronous event is started, so its callbacks arrive
                    // after the dialog is gone.
                    dialog.dismiss();
                }
            });
            // The second button depends on the message. The internet-unavailable text gets a plain
            // OK. Any other text gets Cancel, which clears cartRequestPending and reapplies the
            // discount.
            if (!message.equalsIgnoreCase(getString(R.string.internet_unavailble))) {
                adb.setNegativeButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        cartRequestPending = false;
                        applyDiscountWithDelay(true);
                        dialog.dismiss();
                    }
                });
            } else {
                adb.setNegativeButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
            AlertDialog ad = adb.create();
            ad.show();
        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorTags.CATEGORY, ErrorTags.SUB_CATEGORY, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Hides the item list, totals, border, bottom bar and place-order bar, then shows the empty
     * layout. Its error-screen image, text and button are reused as a "continue shopping" prompt.
     */
    void showEmptyCart() {
        try {

            RelativeLayout layout_item_rupees = (RelativeLayout) rootView.findViewById(R.id.layout_item_rupees);
            layout_item_rupees.setVisibility(View.GONE);
            if (recyclerView != null)
                recyclerView = (RecyclerView) rootView.findViewById(R.id.layout_shopping_cart_items);
            recyclerView.setVisibility(View.GONE);
            RelativeLayout layout_price_details = (RelativeLayout) footerView.findViewById(R.id.layout_price_details);
            layout_price_details.setVisibility(View.GONE);
            rootView.findViewById(R.id.shopping_cart_border_view).setVisibility(View.GONE);
            if(bottomLayout!=null)
                bottomLayout.setVisibility(View.GONE);
            RelativeLayout layout_place_order = (RelativeLayout) rootView.findViewById(R.id.layout_place_order);
            layout_place_order.setVisibility(View.GONE);

            RelativeLayout shopping_cart_page_empty_RelativeLayout = (RelativeLayout) rootView.findViewById(R.id.shopping_cart_page_empty_RelativeLayout);
            shopping_cart_page_empty_RelativeLayout.setVisibility(View.VISIBLE);

            ImageView error_screen_purpose_image = (ImageView) rootView.findViewById(R.id.error_screen_purpose_image);
            Button retrybtn_errorScreen = (Button) rootView.findViewById(R.id.error_screen_retry_btn);
            // getDimension already returns pixels as a float. The int cast truncates, so 120.7
            // becomes a width of 120.
            final float scale = getResources().getDimension(R.dimen.home_page_item_height);
            int pixels = (int) (scale);
            retrybtn_errorScreen.getLayoutParams().width = pixels;
            retrybtn_errorScreen.setText(getString(R.string.continue_shopping));
            TextView descriptionTextView = (TextView) rootView.findViewById(R.id.error_screen_description);
            // Tints the empty-cart image with the error-screen colour before the drawable is set.
            error_screen_purpose_image.setColorFilter(ContextCompat.getColor(activity, R.color.error_screen_image_color));
            error_screen_purpose_image.setImageResource(R.drawable.new_error_empty_cart);
            descriptionTextView.setText(getString(R.string.shopping_cart_is_empty));
            retrybtn_errorScreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        AnalyticsLogger.log("CarPg-shopNowButton-setOnClickListener");
                        // "secondary" finishes with a slide-back animation. "drawer" asks cartHost
                        // for the home page, passing cartType along, unless the fragment came from
                        // the main activity, in which case it finishes. Any other type navigates
                        // with "change_tab_to_home" under the same rule.
                        switch (cartType){
                            case "secondary":
                                activity.finish();
                                activity.overridePendingTransition(R.anim.shopify_left_in,R.anim.shopify_right_out);
                                break;
                            case "drawer":
                                if(!isFromMainActivity){
                                    cartHost.navigateTo(activity.getString(R.string.config_shop_home),cartType);
                                }else{
                                    activity.finish();
                                }
                                break;
                            default:
                                if(!isFromMainActivity)
                                    cartHost.navigateTo(activity.getString(R.string.config_shop_home),"change_tab_to_home");
                                else
                                    activity.finish();
                                break;
                        }
                    }catch (Exception e){
                        // Uses getContext().getClass(), so the report names the host's class
                        // rather than this fragment.
                        new ErrorReportTask(activity, e, ErrorTags.CATEGORY, ErrorTags.SUB_CATEGORY, getContext().getClass().getSimpleName()).execute();
                    }


                }
            });


        } catch (Exception e) {

        }

    }



    /**
     * The position must index cartItems; an out-of-range position throws and is reported by the
     * catch. The overlay is shown first and the delete request goes out through navigate(9) with
     * the item and its details.
     */
    public void deleteCartItem(int itemAdapterPosition, TextView outOfStock) {
        try {
            ShoppingCartItem cartItem = cartItems.get(itemAdapterPosition);
            progressBar.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.VISIBLE);
            loadingLayout.setBackgroundColor(0);
            Bundle details = new Bundle();
            details.putBoolean("send_order_details", true);
            details.putString("TAG", getString(R.string.delete));
            // The out-of-stock flag is added only when the label is visible at the moment of the
            // call.
            if (outOfStock.getVisibility() == View.VISIBLE)
                details.putString(getString(R.string.outOfStock), getString(R.string.outOfStock));
            details.putParcelable(getString(R.string.cart_item), cartItem);
            details.putString("source_screen",getString(R.string.cart));
            deleteInProgress = false;
            navigate(9, details);
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorTags.CATEGORY, ErrorTags.SUB_CATEGORY, getClass().getSimpleName()).execute();

        }
    }


    /**
     * Walks cartItems to build a "pId_<id>_p_<price>_q_<qty>" string, joining items with "_", and
     * sums the quantities. For example, quantities 2 and 1 give a total of 3 across 2 lines.
     */
    private void sendCartAnalytics(){
        String products = "";
        int quantity = 0;
        for (int i=0;i<cartItems.size();i++) {
            ShoppingCartItem cartItem = cartItems.get(i);
            String productId = cartItem.getProduct().getProduct_id();
            // The price comes from the variant that matches the item's variant id in its product's
            // variant list.
            Variant variant = utility.getVariantByVariantId(cartItem.getVariant_id(), cartItem.getProduct().getVariantList());
            float price = variant != null ? variant.getPrice() : 0;
            // A price of zero or less falls back to the original price, so a 0.0 variant price
            // reports its original 20.0.
            if(price<=0.00 && variant != null)
                price = variant.getOriginal_price();
            String strProPrice = cartAnalytics.formatPrice(price + "");
            int qty = cartItem.getQuantity();
            quantity = quantity + qty;
            if(i==0)
                products = "pId_" + productId + "_p_" + strProPrice + "_q_" + qty;
            else
                products = products + "_pId_" + productId + "_p_" + strProPrice + "_q_" + qty;

        }

        TextUtils.isEmpty(products);
        // Math.round on a float returns an int, so a payment of 19.5 is tracked as 20, along with
        // the total quantity and the line count.
        cartAnalytics.trackCheckout(activity, Math.round(paymentAmount), quantity,cartItems.size());

    }

    boolean isInDiscountCodeUIFlow;

    private int itemCount = 0;
    float totalAmount;

    private LinearLayout formContainer;
    private LinearLayout contentLayout;
    TextView infoText;
    /**
     * Loaded from the "sync" preference by loadSyncId. It is attached to validate requests only
     * when it is non-empty.
     */
    private String syncId;
    private CartButtonListener actionClickListener = null;


    /**
     * Marks every required form field that has no value and returns whether all of them are filled.
     */
    private boolean validateRequiredFields() {

        // Starts true and is only ever set to false, so one empty required field fails the whole
        // check, while every field still gets its error marking.
        boolean validation = true;

        for (int i = 0; i < formContainer.getChildCount(); i++) {

            View view = formContainer.getChildAt(i);
            // Every child of formContainer must carry its IntegrationsModel as a tag, because the
            // tag is used without a null or type check.
            IntegrationsModel integrationsModel = (IntegrationsModel) view.getTag();


            // Only fields that are required and have an empty value reach the switch. Optional
            // fields, and fields that already have a value, are left as they are.
            if (integrationsModel.isRequired() && TextUtils.isEmpty(integrationsModel.getValue())) {

                switch (integrationsModel.getType()) {
                    case "note":
                        final TextInputLayout editText = (TextInputLayout) view.findViewById(R.id.ui_Material_midText_TextInputLayout);
                        editText.setErrorEnabled(true);
                        // A blank error text turns on the red error state without showing any
                        // message under the field.
                        editText.setError("  ");

                        validation = false;

                        break;
                    case "checkbox":
                        // A checkbox has no inline error view, so its configured error message is
                        // shown instead. The check still fails even when that message is empty.
                        if (!TextUtils.isEmpty(integrationsModel.getError_message()))
                            showMessage(integrationsModel.getError_message());
                        validation = false;
                        break;
                    case "local_delivery":

                        // For local delivery, the date and the time are checked one by one, and
                        // each empty one is marked on its own picker.
                        CartLocalDeliveryModel localDeliveryModel = (CartLocalDeliveryModel)
                                integrationsModel.getDetailsObject();

                        if (TextUtils.isEmpty(localDeliveryModel.getSelected_display_date())) {

                            final EditText dateEditText = (EditText) view.
                                    findViewById(R.id.ui_datepicker_btn);

                            final TextInputLayout dateTextInputLayout = (TextInputLayout) view.
                                    findViewById(R.id.ui_datepicker_textinput);

                            dateTextInputLayout.setErrorEnabled(true);
                            dateTextInputLayout.setError("  ");
                            // Turns the picker text red as well as the TextInputLayout error, so
                            // the empty field stands out.
                            dateEditText.setTextColor(Color.RED);

                        }

                        if (TextUtils.isEmpty(localDeliveryModel.getSelected_time())) {

                            final EditText timeEditText = (EditText) view.
                                    findViewById(R.id.ui_timepicker_btn);

                            final TextInputLayout timeTextInputLayout = (TextInputLayout) view.
                                    findViewById(R.id.ui_timePicker_textinput);


                            timeTextInputLayout.setErrorEnabled(true);
                            timeTextInputLayout.setError("  ");
                            timeEditText.setTextColor(Color.RED);
                        }

                        // Set for every required local_delivery field that reaches here, whether
                        // or not the date and time checks above marked anything.
                        validation = false;

                        break;
                    default:
                        break;
                }


            }
        }


        return validation;
    }

    private void sendValidateRequest(ShoppingCartItem item) {
        Bundle args = new Bundle();
        // The "send_order_details" flag is set, and the current cart item is attached when one is
        // given. A null item sends a validate request with no item.
        args.putString("TAG", getString(R.string.validate));
        args.putBoolean("send_order_details", true);
        if (!TextUtils.isEmpty(syncId))
            args.putString("sync", syncId);
        if (item != null)
            args.putParcelable("extra_details", item);
        navigate(31, args);
    }

    public void updateCartItem(int pos, int id, String from) {

        ShoppingCartItem item = null;

        // Throws if cartItems is null or pos is out of range. No bounds check is made before the
        // overlay is shown.
        item = cartItems.get(pos);

        progressBar.setVisibility(View.VISIBLE);

        loadingLayout.setVisibility(View.VISIBLE);
        // Colour 0 makes the overlay transparent, so it blocks touches while the update runs
        // without hiding the cart.
        loadingLayout.setBackgroundColor(0);

        Bundle args = new Bundle();
        args.putString("TAG", getString(R.string.tag_update));
        args.putInt("ID", id);
        args.putString("FROM", from);
        args.putBoolean("send_order_details", true);
        args.putParcelable(getString(R.string.cart_item), item);
        args.putString("source_screen", getString(R.string.cart));
        // Cleared before each request, so the flag never carries over from an earlier delete into
        // the next request.
        deleteInProgress = false;

        navigate(9, args);
    }

    private void clearCart() {
        Bundle args = new Bundle();
        args.putString("TAG", getString(R.string.clear_list));
        args.putBoolean(getString(R.string.tag_is_from_buy_now), false);
       // Sends a clear request for the normal cart, not the buy-now cart, because
       // tag_is_from_buy_now is passed as false.
       deleteInProgress = false;
        navigate(9, args);
    }

    private void loadSyncId(){

        // An empty default means a missing preference leaves syncId unchanged, so an earlier value
        // is kept rather than wiped.
        String syncString = prefs.getString("sync", "");

        if (!TextUtils.isEmpty(syncString)){
            this.syncId = syncString;
        }

    }

    /**
     * Updates the coupon views from the current discount state.
     */
    private void refreshDiscountUI() {

        // Returns without changing anything when the fragment is not visible. The next visible
        // refresh rebuilds the views from the same shared state.
        if(!isVisible()){
            return;
        }

        // Copies the DiscountManager code into AppConfig only when AppConfig has none and the
        // manager reports it applied. An existing AppConfig value is never overwritten here.
        if (AppConfig.appliedDiscount.isEmpty() && DiscountManager.getInstance() != null
                && DiscountManager.getInstance().applied) {
            AppConfig.appliedDiscount = DiscountManager.getInstance().code;
        }

        if (!TextUtils.isEmpty(AppConfig.appliedDiscount)) {


            // A code is recorded, the applied view is still showing, there is no local discount,
            // and the manager no longer reports it applied. The UI goes back to the entry view, a
            // message is shown, and the discount is re-applied without removal.
            if (appliedCouponView.getVisibility() == View.VISIBLE &&
                    sdkUtility.getLocalDiscount() == null && DiscountManager.getInstance() != null
                    && !DiscountManager.getInstance().applied) {

                //discount not longer available
                couponCodeText.setVisibility(View.VISIBLE);
                appliedCouponView.setVisibility(View.GONE);
                couponSelectIcon.setVisibility(View.GONE);
                showMessage(getResources().getString(R.string.discount_no_longer_available));
                applyDiscountWithDelay(false);
                return;

            } else if(DiscountManager.getInstance() != null && DiscountManager.getInstance().applied) {

                couponCodeText.setVisibility(View.GONE);
                appliedCouponView.setVisibility(View.VISIBLE);
                couponSelectIcon.setVisibility(View.VISIBLE);
                // Removes every occurrence of the saved mobile discount code from the shown code.
                // With an applied code of "SAVE10MOBILE" and a saved code of "MOBILE", the label
                // shows "SAVE10" in blue, followed by the applied text.
                String couponCodeAsRule = AppConfig.appliedDiscount;
                String savedCouponCode = prefs.getString(getString(R.string.tag_mobile_discount), ""); // fetch if any discount code exists else empty string

                Spanned updatedCouponCode;

                if (!TextUtils.isEmpty(savedCouponCode)) {
                    if (couponCodeAsRule.contains(savedCouponCode)) {
                        couponCodeAsRule = couponCodeAsRule.replace(savedCouponCode, "");
                    }
                }

                //update cart status
                updatedCouponCode = Html.fromHtml("<font color=\"" + "#0099cc" + "\">" + couponCodeAsRule + "</font> " + getString(R.string.msg_discount_applied) + "</font>");
                appliedCouponCodeText.setText(updatedCouponCode);

                String couponCodePrice = utility.formatPrice(DiscountManager.getInstance().amount);
                // When the message resource has a '%' placeholder, the formatted amount is put
                // into it. Otherwise the amount is added to the end after a space, so both kinds
                // of resource text work.
                if (activity.getString(R.string.msg_coupon_code_applied_message).contains(String.valueOf("%".charAt(0)))) {
                    appliedCouponSuccessText.setText(activity.getString(R.string.msg_coupon_code_applied_message, couponCodePrice));
                } else {
                    appliedCouponSuccessText.setText(activity.getString(R.string.msg_coupon_code_applied_message) + " " + couponCodePrice);
                }

                appliedCouponSuccessText.setVisibility(View.VISIBLE);
                // A removable coupon shows the remove link in place of the success text. A coupon
                // that cannot be removed keeps the success text and hides the link.
                if( DiscountManager.getInstance().removable ){

                    couponRemoveText.setVisibility(View.VISIBLE);
                    appliedCouponSuccessText.setVisibility(View.GONE);
                }
                else
                    couponRemoveText.setVisibility(View.GONE);
            }

        } else {

            // Goes back to the entry view only when there is no manager or its code is empty. A
            // manager that still holds a code keeps whatever view is currently shown.
            if(DiscountManager.getInstance() == null || DiscountManager.getInstance().code.isEmpty()) {

                couponCodeText.setVisibility(View.VISIBLE);
                appliedCouponView.setVisibility(View.GONE);
                couponSelectIcon.setVisibility(View.GONE);
            }

            // With no applied code recorded, the first discount code on the cart is re-applied
            // when it is marked applicable. Only index 0 is checked.
            if(sdkUtility.getCart()!= null && sdkUtility.getCart().discountCodes.size()>0)
                if(sdkUtility.getCart().discountCodes.get(0).applicable)
                    applyDiscountWithDelay(false);
        }


    }

    /**
     * opens a bottom sheet to enter coupon code.
     */
    private void showApplyCouponDialog() {
        AnalyticsLogger.track("CarPg-showApplyCouponDialog");
        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        // getWindow() is used straight after construction to set the slide animation, before any
        // content is set or the dialog is shown.
        dialog.getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
        dialog.setContentView(R.layout.dialog_offers_new);

        RelativeLayout progressbarLayout = dialog.findViewById(R.id.dialog_progressbar_view);
        DotProgressBar progressIndicator = dialog.findViewById(R.id.progressbar);


        TextView couponDialogHintText = dialog.findViewById(R.id.offers_new_title_textView);
        couponDialogHintText.setText(getString(R.string.offer_title_coupon));

        final EditText editText = dialog.findViewById(R.id.editTxt_offer);
        // Prefills the field with the code already applied and moves the cursor to the end, so the
        // user can edit or resubmit it.
        if (!TextUtils.isEmpty(AppConfig.appliedDiscount)) {
            editText.setText(AppConfig.appliedDiscount);
            editText.setSelection(editText.getText().length());
        }

        final TextInputLayout textInputlayout = dialog.findViewById(R.id.offer_TextInputLayout);
        textInputlayout.setHint(getString(R.string.offer_hint_coupon));

        TextView applyCouponButton = (TextView) dialog.findViewById(R.id.btn_offer);
        applyCouponButton.setText(getString(R.string.shopping_cart_coupon_code_apply_coupon));
        applyCouponButton.setAllCaps(true);
        applyCouponButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                try {


                AnalyticsLogger.track("CarPg-showApplyCouponDialog-tv_proceed_button");
                final String couponCode = editText.getText().toString();

                boolean isCouponEmpty = TextUtils.isEmpty(couponCode);

                // Checks run in order: empty input first, then connectivity. Both show an error
                // span on the input layout and send no request.
                if (isCouponEmpty) {

                    textInputlayout.setErrorEnabled(true);
                    SpannableString errorString = new SpannableString(getString(
                            R.string.offer_empty_coupon));

                    ErrorSpan myErrorSpan = new ErrorSpan(AppConfig.appContext);

                    errorString.setSpan(myErrorSpan, 0, errorString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    textInputlayout.setError(errorString);


                } else if (!networkChecker.isConnected()) {

                    textInputlayout.setErrorEnabled(true);
                    SpannableString errorString = new SpannableString(getString(
                            R.string.internet_unavailble));

                    ErrorSpan myErrorSpan = new ErrorSpan(AppConfig.appContext);

                    errorString.setSpan(myErrorSpan, 0, errorString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    textInputlayout.setError(errorString);
                } else {
                    // Clears any earlier error and disables the error slot, so the layout does not
                    // keep empty error space while the request runs.
                    textInputlayout.setError("");
                    textInputlayout.setErrorEnabled(false);
                    progressIndicator.setVisibility(View.VISIBLE);
                    // INVISIBLE keeps the button's space in the layout, so the progress indicator
                    // takes its place without the sheet changing size. The button and the field
                    // are passed on so applyCouponCode can restore them.
                    applyCouponButton.setVisibility(View.INVISIBLE);
                    editText.setEnabled(false);

                    applyCouponCode(couponCode, dialog, textInputlayout, progressIndicator, applyCouponButton, editText);
                }
            } catch (Exception ex){
                    // Any exception while handling the tap is only logged. The dialog stays open
                    // in whatever state it had reached.
                    Log.e("Error",ex.getMessage());
                }
            }
        });


        dialog.show();
    }


    private void showRemoveCouponWarning(String updateMessage) {
        try {
            AnalyticsLogger.track("CarPg-showRemoveCouponWarningPopup");
            new AlertDialog.Builder(activity)
                    .setTitle(getString(R.string.dialog_update_cart_alert))
                    .setMessage(updateMessage)

                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                       @Override
                        public void onClick(DialogInterface dialog, int which) {
                           try {
                               // Confirming clears the applied coupon code and then calls
                               // applyDiscountWithDelay with true. Declining only dismisses the
                               // alert.
                               AppConfig.setAppliedCouponCode("");
                               applyDiscountWithDelay(true);
                            }
                            catch (Exception ex){}
                       }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        } catch (Exception ex){}

    }


    private void dispatchEvent(String event) {

        dispatchIntegrationEvent(event, null, null);
    }

    /**
     * Sends the cart data to every webview integration observing the given event.
     * The callback is always completed, with null when no integration handled the event.
     */
    private void dispatchIntegrationEvent(final String event, Object rawData, final TaskCallback callback) {


        // Set only once a script has been started for a matching observer. A match with no
        // runnable action is not counted, so the null completion at the end still runs.
        boolean handled = false;

        // Every integration and every observer is scanned with no early exit. An event matched by
        // several observers runs all of them, and the callback can complete once for each.
        if (observedIntegrations.size() > 0) {

            for (int i = 0; i < observedIntegrations.size(); i++) {

                // iterate all integrations
                IntegrationsModel integrationsModel = observedIntegrations.get(i);
                // Observers hold the event name in "on" and a script template in "action". The
                // template is matched exactly against the dispatched event.
                ArrayList<ObserverModel> observerModels = integrationsModel.getObserverModelArrayList();


                for (int j = 0; j < observerModels.size(); j++) {


                    ObserverModel observerModel = observerModels.get(j);


                    // Check if the event matches with any observable of the integration
                    if (event.equals(observerModel.on)) {


                        // Only a details object that is a View can give a webview. For any other
                        // details object webView stays null.

                        WebView webView = null;

                        // get the webview from the view details object
                        if (integrationsModel.getDetailsObject() instanceof View) {

                            // The webview is looked up inside the integration's own view by a
                            // fixed id, so each integration's layout must contain that id.
                            webView = ((View) integrationsModel.getDetailsObject()).findViewById(R.id.webview_1_webview);
                        }

                        switch (integrationsModel.getType()) {

                            case "webview":

                                try {

                                    // An integration that checkout waits on has its status set to
                                    // false and the checkout button hidden before its script is
                                    // sent. Checkout is shown again only through its callback.
                                    if (webView != null && (observerModel.action.contains("jsonData") || observerModel.action.contains("all_data"))
                                            && awaitedIds != null && awaitedIds.size() > 0 && !TextUtils
                                            .isEmpty(integrationsModel.getIntegration_id()) &&
                                            awaitedIds.contains(integrationsModel.getIntegration_id())) {

                                        checkoutButton.setVisibility(View.GONE);
                                        checkoutStatusMap.put(integrationsModel.getIntegration_id(),
                                                false);
                                    }

                                    AppDetailsHelper appDetailsHelper = AppDetailsHelper.getInstance();
                                    // JSON to hold json_data

                                    JSONObject integrationData = new JSONObject();

                                    // JSON to hold base details and the cart
                                    JSONObject jsonDataDetails = appDetailsHelper.buildScreenData(
                                            activity.getApplicationContext(), (AddressModel) null);
                                    // The snapshot is the screen data from buildScreenData, plus
                                    // screen, is_webview and event fields and the cart under
                                    // "cart". It is all wrapped as {"json_data": {...}}.
                                    jsonDataDetails.put("screen", "cart");
                                    jsonDataDetails.put("is_webview", deleteInProgress);
                                    jsonDataDetails.put("event", integrationsModel.getEvent());


                                    // The cart JSON is built from the cart data, all integrations
                                    // and the order attributes at dispatch time. Later changes
                                    // need another dispatch.
                                    JSONObject cartInfo = appDetailsHelper.buildCartData(
                                            activity.getApplicationContext(), cartHelper
                                                    .getCartData(), integrations, orderAttributes);

                                    jsonDataDetails.put("cart", cartInfo);
                                    integrationData.put("json_data", jsonDataDetails);

                                    String jsonString = integrationData.toString();

                                    if (!TextUtils.isEmpty(jsonString) && webView != null) {

                                        final WebView finalWebview = webView;
                                        String action = observerModel.action;
                                        // "jsonData" in the action is replaced with the full JSON
                                        // text, and a "javascript:" prefix is removed because
                                        // evaluateJavascript takes plain script. For example,
                                        // "javascript:onCart(jsonData)" becomes
                                        // "onCart({\"json_data\":...})".
                                        if (action.contains("jsonData")) {
                                            handled = true;
                                            progressBar.setVisibility(View.VISIBLE);
                                            loadingLayout.setVisibility(View.VISIBLE);
                                            loadingLayout.setBackgroundColor(0);
                                            // Shows the transparent overlay until the script
                                            // returns. evaluateJavascript gives its result to the
                                            // callback later, on the main thread.
                                            finalWebview.evaluateJavascript(
                                                    action.replace("jsonData", jsonString).replace("javascript:", ""),
                                                    new ValueCallback<String>() {

                                                        @Override
                                                        public void onReceiveValue(String result) {
                                                            // The fragment may have been detached before the
                                                            // script returned. Without this check the views and
                                                            // resources used below could fail.
                                                            if (isAdded()) {
                                                                progressBar.setVisibility(View.GONE);
                                                                loadingLayout.setVisibility(View.GONE);
                                                                // Marks this awaited integration as finished and
                                                                // lets updateCheckoutState decide, from the status
                                                                // map, whether checkout can be shown again.
                                                                if (awaitedIds != null && awaitedIds.size() > 0 && !TextUtils
                                                                        .isEmpty(integrationsModel.getIntegration_id()) &&
                                                                        awaitedIds.contains(integrationsModel.getIntegration_id())) {

                                                                    checkoutStatusMap.put(integrationsModel.getIntegration_id(),
                                                                            true);

                                                                    updateCheckoutState();
                                                                }

                                                                // while waiting for the bridge the callback gets the result itself
                                                                boolean waitingForBridge = false;
                                                                // evaluateJavascript returns the script result as
                                                                // JSON text. A result that is not an object fails to
                                                                // parse, and it is ignored by the catch below.
                                                                if (!TextUtils.isEmpty(result)) {
                                                                    try {
                                                                        JSONObject info = new JSONObject(result);
                                                                        // A result of type "wait_for_bridge" keeps the
                                                                        // overlay up and hands the parsed result to the
                                                                        // callback. Any other object is treated as a cart
                                                                        // payload.
                                                                        if (!info.isNull("type") && info.getString("type").equals("wait_for_bridge")) {

                                                                            progressBar.setVisibility(View.VISIBLE);
                                                                            loadingLayout.setVisibility(View.VISIBLE);
                                                                            loadingLayout.setBackgroundColor(0);
                                                                            waitingForBridge = true;

                                                                            try {
                                                                                if (callback != null) {
                                                                                    // The callback gets the bridge info here and does
                                                                                    // not get the null completion below, so it sees
                                                                                    // exactly one completion for this result.
                                                                                    callback.onTaskCompleted(info);
                                                                                }
                                                                            } catch (Exception e) {

                                                                            }
                                                                        } else {
                                                                            // Any result that is not a bridge wait is parsed as
                                                                            // a cart. Without a json_data.cart.items path,
                                                                            // addCartItemsFromJson changes nothing.
                                                                            addCartItemsFromJson(info);
                                                                        }

                                                                    } catch (Exception e) {

                                                                    }
                                                                }

                                                                // Completes with null on every path except a bridge
                                                                // wait, including an empty result or one that failed
                                                                // to parse.
                                                                if (!waitingForBridge && callback != null) {
                                                                    callback.onTaskCompleted(null);
                                                                }
                                                            }
                                                        }
                                                    });


                                        } else if (action.contains("all_data")) {
                                            handled = true;
                                            // The "all_data" form gets the same JSON but shows no
                                            // overlay and makes no cart change from the result.
                                            webView.evaluateJavascript(
                                                    action.replace("all_data", jsonString).replace("javascript:", ""),
                                                    new ValueCallback<String>() {

                                                        @Override
                                                        public void onReceiveValue(String result) {
                                                            // Only shows the checkout button again for an
                                                            // awaited integration. The status map is not updated
                                                            // and updateCheckoutState is not called on this
                                                            // path.
                                                            if (awaitedIds != null && awaitedIds.size() > 0 && !TextUtils
                                                                    .isEmpty(integrationsModel.getIntegration_id()) &&
                                                                    awaitedIds.contains(integrationsModel.getIntegration_id())) {

                                                                checkoutButton.setVisibility(View.VISIBLE);

                                                            }
                                                            // Completes with null whatever the script returned,
                                                            // because the result is not read here.
                                                            if (callback != null) {
                                                                callback.onTaskCompleted(null);
                                                            }

                                                        }
                                                    });

                                        }

                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                break;

                            default:

                                break;
                        }

                    }

                }

            }

        }
        // Sends the one guaranteed null completion when no observer matched the event, so callers
        // waiting on the callback still go on.
        if(!handled && callback != null)
            callback.onTaskCompleted(null);
    }


    /**
     * Replaces the cart with the items found in the given integration result.
     */
    public void addCartItemsFromJson(JSONObject info) {


        try {

            // Parse Fetch Cart response.
            ArrayList<ShoppingCartItem> items = new ArrayList<>();

            // Expects {"json_data": {"cart": {"items": [...]}}}. A missing level at any point
            // leaves the cart untouched.
            if (info.has("json_data")) {

                JSONObject jsonDataObject = info.getJSONObject("json_data");

                if (jsonDataObject.has("cart")) {
                    JSONObject cartObject = jsonDataObject.getJSONObject("cart");


                    if (cartObject.has("items")) {

                        // The clear request is sent as soon as an items array is found, before any
                        // item is parsed. An empty array, or one where every item parses to null,
                        // leaves the cart cleared with nothing added.
                        JSONArray cartArray = cartObject.getJSONArray("items");
                        // empty cart here.
                        clearCart();


                        // iterate all items of cart json array
                        for (int i = 0; i < cartArray.length(); i++) {
                            // extract an item from JSON array of items here
                            JSONObject productObject = cartArray.getJSONObject(i);

                            // create a cart item object
                            ShoppingCartItem shoppingCartItem = parseCartItem(productObject);


                            // finally, add cart items into a list
                            if (shoppingCartItem != null) {
                                // Items that parseCartItem returns as null are skipped, so one bad
                                // entry does not stop the rest being added.
                                items.add(shoppingCartItem);
                            }
                        }


                        // All parsed items are sent in one add_all request after the clear
                        // request, so the new cart replaces the old one and is not merged with it.
                        if (items.size() > 0) {
                            Bundle args = new Bundle();
                            args.putString("TAG", getString(R.string.add_all));
                            args.putString("source_screen", getString(R.string.cart));
                            args.putParcelableArrayList(getString(R.string.cart_item), items);
                            // Reset before the request so this bulk add is never sent with the
                            // flag from an earlier delete. Any exception in parsing is caught and
                            // ignored, and no error is shown.
                            deleteInProgress = false;

                            navigate(9, args);
                        }

                    }

                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * Required by DataCallback; every event is ignored.
     */
    @Override
    public void onEvent(String message, Object object) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        appContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        appContext = null;
    }

    /**
     * Builds a cart item from one of two JSON shapes, chosen by the "type" key. An empty or
     * missing type means a full product record whose variants, options, images and properties are
     * rebuilt into a ProductModel. A non-empty type means a lightweight line with only id, type,
     * quantity and one variant. A few line-level keys are then read for both shapes. Any exception
     * is caught, so the method never returns null: it returns the item with whatever was set
     * before the failure.
     */
    public ShoppingCartItem parseCartItem(JSONObject jsonObject) {
        ShoppingCartItem shoppingCartItem = new ShoppingCartItem();
        ProductModel productModel = new ProductModel();
        try {

            // A missing "type" key becomes "", which sends the record down the full-product
            // branch.
            String type = (jsonObject.has("type") ? jsonObject.getString("type") : "");
            Gson gson2 = new Gson();
            if (TextUtils.isEmpty(type)) {
                // Product-level options. Position and name are each optional here, so a missing
                // one keeps the ProductOptions default.
                ArrayList<ProductOptions> option_list = new ArrayList<>();
                if (jsonObject.has("optionList")) {
                    JSONArray jsonArraytwo = jsonObject.getJSONArray("optionList");
                    for (int k = 0; k < jsonArraytwo.length(); k++) {
                        JSONObject productTwoObj = jsonArraytwo.getJSONObject(k);
                        ProductOptions productOptions = new ProductOptions();
                        if (productTwoObj.has("position")) {
                            productOptions.setPosition(productTwoObj.getInt("position"));
                        }
                        if (productTwoObj.has("name")) {
                            productOptions.setName(productTwoObj.getString("name"));
                        }
                        option_list.add(productOptions);
                    }
                }
                // In this branch "variantList" is required: getJSONArray throws when it is
                // missing, control jumps to the catch, and the item comes back without a product.
                JSONArray jsonArray = jsonObject.getJSONArray("variantList");
                ArrayList<Variant> variantArrayList = new ArrayList<Variant>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    Variant variant = new Variant();
                    if (jsonObject1.has("title")) {
                        variant.setTitle(jsonObject1.getString("title"));
                    }

                    if (jsonObject1.has("variants_Id")) {
                        variant.setVariants_Id(jsonObject1.getString("variants_Id"));
                    }

                    // Prices are stored as strings and parsed with Float.parseFloat, so "19.99"
                    // becomes 19.99f. A non-numeric string throws NumberFormatException and ends
                    // parsing through the catch below.
                    if (jsonObject1.has("price")) {
                        variant.setPrice(Float.parseFloat(jsonObject1.getString("price")));
                    }

                    if (jsonObject1.has("original_price")) {
                        variant.setOriginal_price(Float.parseFloat(jsonObject1.getString("original_price")));
                    }

                    // The "discounted_price" value goes into the variant's total-discount field,
                    // not into its price.
                    if (jsonObject1.has("discounted_price")) {
                        variant.setTotal_discount(Float.parseFloat(jsonObject1.getString("discounted_price")));
                    }

                    // isNull is true both for a missing key and for JSON null, so either one skips
                    // the options. Unlike the product-level options, "name" is required here
                    // (getString throws without it), while position falls back to 0.
                    if (!jsonObject1.isNull("optionList")) {
                        ArrayList<ProductOptions> optionArrayList = new ArrayList<ProductOptions>();
                        JSONArray options = jsonObject1.getJSONArray("optionList");
                        for (int j = 0; j < options.length(); j++) {
                            ProductOptions productOptions = new ProductOptions();
                            JSONObject optionsObj = options.getJSONObject(j);
                            if (optionsObj.has("position")) {
                                productOptions.setPosition(optionsObj.getInt("position"));
                            } else {
                                productOptions.setPosition(0);
                            }
                            productOptions.setName(optionsObj.getString("name"));
                            optionArrayList.add(productOptions);
                        }
                        variant.setOptionList(optionArrayList);
                    }

                    // Variant images use the snake_case "image_id" key, unlike the camelCase
                    // "imageId" in "imageInfoList" below.
                    if (!jsonObject1.isNull("imageInfoArray")) {
                        JSONArray jsonArray1 = jsonObject1.getJSONArray("imageInfoArray");
                        ArrayList<ImageInfo> imageInfos = new ArrayList<ImageInfo>();
                        for (int k = 0; k < jsonArray1.length(); k++) {
                            JSONObject jsonObject2 = jsonArray1.getJSONObject(k);
                            ImageInfo imageInfo = new ImageInfo();
                            if (jsonObject2.has("src")) {
                                imageInfo.setSrc(jsonObject2.getString("src"));
                            }
                            if (jsonObject2.has("image_id")) {
                                imageInfo.setImageId(jsonObject2.getString("image_id"));
                            }
                            imageInfos.add(imageInfo);
                        }
                        variant.setImageInfoArrayList(imageInfos);
                    }
                    //by default mark quantityCheck flag as false
                    variant.setQuantityCheck(false);
                    variantArrayList.add(variant);
                }

                // excludeProperties is passed to the model only when the key exists; otherwise the
                // model keeps its own default.
                String excludeProperties = "";
                if (jsonObject.has("excludeProperties")) {
                    excludeProperties = jsonObject.getString("excludeProperties");
                    productModel.setExcludeProperties(excludeProperties);
                }


                // A LinkedHashMap keeps the keys in the order the JSON iterator yields them. The
                // map ends up as the item's custom attributes, and it is set even when empty.
                LinkedHashMap<String, String> props = new LinkedHashMap<String, String>();
                if (jsonObject.has("properties")){
                    JSONObject propertiesObject = jsonObject.getJSONObject("properties");
                    Iterator<String> keys = propertiesObject.keys();
                    while (keys.hasNext()){
                        String key = keys.next();
                        props.put(key,propertiesObject.getString(key));
                    }
                }

                // imageInfo is the single primary image and imageInfoList is the gallery. The
                // gallery prefers "imageInfoList" with its camelCase fields and falls back to
                // "imageInfoArray", which has only src and image_id. When both keys exist, only
                // "imageInfoList" is read.
                ImageInfo imageInfo = new ImageInfo();
                ArrayList<ImageInfo> imageInfoList = new ArrayList<>();
                if (jsonObject.has("imageInfoList")) {
                    JSONArray jsonArray3 = jsonObject.getJSONArray("imageInfoList");
                    for (int j = 0; j < jsonArray3.length(); j++) {
                        JSONObject imageInfoObj = jsonArray3.getJSONObject(j);
                        ImageInfo imageInfoItem = new ImageInfo();
                        if (imageInfoObj.has("created_at")) {
                            imageInfoItem.setCreated_at(imageInfoObj.getString("created_at"));
                        }

                        if (imageInfoObj.has("updated_at")) {
                            imageInfoItem.setUpdated_at(imageInfoObj.getString("updated_at"));
                        }

                        if (imageInfoObj.has("originalSrc")) {
                            imageInfoItem.setOriginalSrc(imageInfoObj.getString("originalSrc"));
                        }

                        if (imageInfoObj.has("src")) {
                            imageInfoItem.setSrc(imageInfoObj.getString("src"));
                        }

                        if (imageInfoObj.has("videoUrl")) {
                            imageInfoItem.setVideoUrl(imageInfoObj.getString("videoUrl"));
                        }

                        if (imageInfoObj.has("id")) {
                            imageInfoItem.setId(imageInfoObj.getString("id"));
                        }

                        if (imageInfoObj.has("imageId")) {
                            imageInfoItem.setImageId(imageInfoObj.getString("imageId"));
                        }
                        imageInfoList.add(imageInfoItem);
                    }
                } else if (jsonObject.has("imageInfoArray")) {
                    JSONArray jsonArray3 = jsonObject.getJSONArray("imageInfoArray");
                    for (int j = 0; j < jsonArray3.length(); j++) {
                        JSONObject imageInfoObj = jsonArray3.getJSONObject(j);
                        ImageInfo imageInfoItem = new ImageInfo();
                        if (imageInfoObj.has("src")) {
                            imageInfoItem.setSrc(imageInfoObj.getString("src"));
                        }

                        if (imageInfoObj.has("image_id")) {
                            imageInfoItem.setImageId(imageInfoObj.getString("image_id"));
                        }
                        imageInfoList.add(imageInfoItem);
                    }
                }

                // The primary image is filled only when "imageInfo" exists. Otherwise the empty
                // ImageInfo created above is still stored, so the model's image is never null.
                if (jsonObject.has("imageInfo")) {
                    JSONObject imageInfoObj = jsonObject.getJSONObject("imageInfo");
                    if (imageInfoObj.has("created_at")) {
                        imageInfo.setCreated_at(imageInfoObj.getString("created_at"));
                    }

                    if (imageInfoObj.has("updated_at")) {
                        imageInfo.setUpdated_at(imageInfoObj.getString("updated_at"));
                    }

                    if (imageInfoObj.has("originalSrc")) {
                        imageInfo.setOriginalSrc(imageInfoObj.getString("originalSrc"));
                    }

                    if (imageInfoObj.has("src")) {
                        imageInfo.setSrc(imageInfoObj.getString("src"));
                    }

                    if (imageInfoObj.has("videoUrl")) {
                        imageInfo.setVideoUrl(imageInfoObj.getString("videoUrl"));
                    }

                    if (imageInfoObj.has("id")) {
                        imageInfo.setId(imageInfoObj.getString("id"));
                    }

                    if (imageInfoObj.has("imageId")) {
                        imageInfo.setImageId(imageInfoObj.getString("imageId"));
                    }
                }

                // Product fields are copied only when present. In this shape the product id comes
                // from "id", while the typed shape reads "product_id".
                if (jsonObject.has("title")) {
                    productModel.setTitle(jsonObject.getString("title"));
                }
                if (jsonObject.has("id")) {
                    productModel.setProduct_id(jsonObject.getString("id"));
                }
                if (jsonObject.has("vendor")) {
                    productModel.setVendor(jsonObject.getString("vendor"));
                }
                if (jsonObject.has("description")) {
                    productModel.setDescription(jsonObject.getString("description"));
                }
                if (jsonObject.has("created_at")) {
                    productModel.setCreated_at(jsonObject.getString("created_at"));
                }
                if (jsonObject.has("updated_at")) {
                    productModel.setUpdated_at(jsonObject.getString("updated_at"));
                }
                if (jsonObject.has("published_at")) {
                    productModel.setPublished_at(jsonObject.getString("published_at"));
                }
                if (jsonObject.has("tags")) {
                    productModel.setTags(jsonObject.getString("tags"));
                }
                if (jsonObject.has("productHandle")) {
                    productModel.setProductHandle(jsonObject.getString("productHandle"));
                }
                if (jsonObject.has("tags")) {
                    productModel.setTags(jsonObject.getString("tags"));
                }
                if (jsonObject.has("productURL")) {
                    productModel.setProductURL(jsonObject.getString("productURL"));
                }

                productModel.setVariantList(variantArrayList);
                productModel.setImageInfo(imageInfo);
                productModel.setImageInfoList(imageInfoList);
                productModel.setOptionList(option_list);

                // The JSON is taken from the assembled model after all setters have run, so it
                // holds the rebuilt variants, images and options rather than the raw input.
                // Serialising any earlier would leave those lists out.
                String json = gson2.toJson(productModel);
                productModel.setJsonObject(json);

                shoppingCartItem.setProduct(productModel);

                // The chosen variant comes from "selected_variant_id" here; the typed shape uses
                // "variant_id".
                if (jsonObject.has("selected_variant_id")) {
                    shoppingCartItem.setVariant_id(jsonObject.getString("selected_variant_id"));
                }

                if (jsonObject.has("quantity")) {
                    shoppingCartItem.setQuantity(jsonObject.getInt("quantity"));
                }

                // A missing available quantity is stored as -1, which keeps it apart from a real
                // count of 0.
                if (jsonObject.has("available_quantity")) {
                    shoppingCartItem.setAvailQuantity(jsonObject.getInt("available_quantity"));
                } else {
                    shoppingCartItem.setAvailQuantity(-1);
                }

                // Selling-plan and subscription fields default to empty strings, and
                // subscription_only defaults to "0", so readers get non-null values whether or not
                // the keys were sent.
                if (jsonObject.has("selling_plan_id")) {
                    shoppingCartItem.setSelling_plan_id(jsonObject.getString("selling_plan_id"));
                } else {
                    shoppingCartItem.setSelling_plan_id("");
                }

                if (jsonObject.has("selling_plan_name")) {
                    shoppingCartItem.setSelling_plan_name(jsonObject.getString("selling_plan_name"));
                } else {
                    shoppingCartItem.setSelling_plan_name("");
                }

                if (jsonObject.has("subscription_string")) {
                    shoppingCartItem.setSubscriptionString(jsonObject.getString("subscription_string"));
                } else {
                    shoppingCartItem.setSubscriptionString("");
                }


                if (jsonObject.has("subscription_only")) {
                    shoppingCartItem.setSubscriptionOnly(jsonObject.getString("subscription_only"));
                } else {
                    shoppingCartItem.setSubscriptionOnly("0");
                }


                // Items in this shape always start as in stock.
                shoppingCartItem.setIsOutOfStock(false);

                //add properties
                shoppingCartItem.setCustomAttributes(props);

            } else {
                // Lightweight shape: the raw JSON text is kept as the product's JSON, and no
                // options or images are built.
                if (jsonObject.has("product_id")) {
                    productModel.setProduct_id(jsonObject.getString("product_id"));
                }

                if (jsonObject.has("type")) {
                    productModel.setProduct_type(jsonObject.getString("type"));
                }
                //set quantity
                if (jsonObject.has("quantity")) {
                    shoppingCartItem.setQuantity(jsonObject.getInt("quantity"));
                }
                // Builds a one-element variant list holding the line's variant id and optional
                // price, so code reading the product's variants finds this line's variant. Without
                // "variant_id" the product gets no variant list at all.
                if (jsonObject.has("variant_id")) {
                    String varianti = jsonObject.getString("variant_id");
                    shoppingCartItem.setVariant_id(varianti);
                    ArrayList<Variant> variantArrayList = new ArrayList<Variant>();
                    Variant variant = new Variant();
                    variant.setVariants_Id(varianti);
                    if (jsonObject.has("price")) {
                        variant.setPrice(Float.parseFloat(jsonObject.getString("price")));
                    }
                    variantArrayList.add(variant);
                    productModel.setVariantList(variantArrayList);
                }

                productModel.setJsonObject(jsonObject.toString());
                shoppingCartItem.setProduct(productModel);
                shoppingCartItem.setIsOutOfStock(false);
            }

            // The fields from here on are read for both shapes.
            if (jsonObject.has("cart_line_item_id")) {
                shoppingCartItem.setCartLineItemId(jsonObject.getString("cart_line_item_id"));
            }

            // A line counts as available for sale unless the key is present and false.
            if (jsonObject.has("is_available_for_sale")) {
                shoppingCartItem.setAvailableForSale(jsonObject.getBoolean("is_available_for_sale"));
            } else {
                shoppingCartItem.setAvailableForSale(true);
            }

            // "cart_line_detail_model" holds a JSON array encoded as a string, so it is re-parsed
            // with new JSONArray before ProductParser reads it. A parse failure ends in the catch,
            // and the fields set above are kept.
            if (jsonObject.has("cart_line_detail_model")) {
                //parse cart line details model
                ProductParser parser2 = new ProductParser(activity.getApplicationContext());
                shoppingCartItem.setCartLineDetailsModel(parser2.parseCartLineDetails(new JSONArray(jsonObject.getString("cart_line_detail_model"))));
            }

            if (jsonObject.has("has_discount_allocation")) {
                shoppingCartItem.setHas_discount_allocation(jsonObject.getInt("has_discount_allocation"));
            }

        } catch (Exception ex) {
            // Parsing stops at the first exception; everything assigned before it stays on the
            // returned item.
            ex.printStackTrace();
        }
        return shoppingCartItem;
    }

    /**
     * Reads the stored cart id in applyDiscountWithDelay; without a non-empty id, no removal task
     * runs.
     */
    PreferenceHelper cartHelper2 = PreferenceHelper.getInstance();
    float discountAmount;

    /**
     * Shows a URL in a cancelable untitled dialog with the progress dots hidden. JavaScript and
     * DOM storage are enabled, and a CartJsBridge holding the activity and the dialog is exposed
     * to page scripts as "AndroidBridge". Links to another origin open outside the app.
     */
    private void showWebDialog(String url) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.webview_integrations);
        dialog.setCancelable(true);
        WebView webView = (WebView) dialog.findViewById(R.id.webview_1_webview);
        DotProgressBar dotProgressBar = (DotProgressBar) dialog.findViewById(R.id.webview_1_progressBar);
        dotProgressBar.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                return ShoppingCartFragment.openOutsideOrigin(activity, link, url);
            }
        });
        webView.loadUrl(url);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        webView.addJavascriptInterface(new CartJsBridge(activity , dialog), "AndroidBridge");
        dialog.show();
    }

    /**
     * Always hides the loading views. The button's visibility changes only when the map has
     * entries: for {"a":true,"b":false} the first false value hides the button, while a null or
     * empty map leaves it as it was.
     */
    public void updateCheckoutState() {
        boolean isAllSet = true;
        if (checkoutStatusMap != null && checkoutStatusMap.size() > 0) {
            for (Map.Entry<String, Boolean> entry : checkoutStatusMap.entrySet()) {
                if (!entry.getValue()) {
                    isAllSet = false;
                    break;
                }
            }
            progressBar.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);

            if (isAllSet) {
                checkoutButton.setVisibility(View.VISIBLE);
            } else {
                checkoutButton.setVisibility(View.GONE);
            }
        } else {
            progressBar.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Joins all error messages with "<br/>" in key-set order, so errors "A" and "B" give
     * "A<br/>B". It shows the popup and returns false when the joined text is non-empty; otherwise
     * it returns true. attributeErrors must be non-null.
     */
    private boolean validateAttributes() {
        if (attributeErrors.size() > 0) {
            Iterator it = attributeErrors.keySet().iterator();
            String message = "";
            ArrayList<String> errors = new ArrayList<>();
            while (it.hasNext()) {
                String key = (String) it.next();
                if (!TextUtils.isEmpty(message)) {
                    message = message + "<br/>";
                }
                message = message + attributeErrors.get(key);
            }
            if (!TextUtils.isEmpty(message)) {
                showValidationFailedPopup(message);
                return false;
            }
        }
        return true;
    }

    // should send order attributes
    public void openCheckout(String isUserLogedIn) {
        CheckoutOptionsFragment fragment = new CheckoutOptionsFragment();

        Bundle bundle = new Bundle();
        if (orderAttributes.size() != 0) {
            bundle.putSerializable("order_attributes", orderAttributes);
        }
        bundle.putString("source_screen", getString(R.string.tag_analytics_cart));
        if (hooks.containsKey("setCheckoutBehaviourWithAddress")) {
            bundle.putSerializable("hooks", hooks);
        }
        if (integrations != null && integrations.size() > 0) {
            bundle.putSerializable(getString(R.string.integrations), integrations);
        }
        bundle.putBoolean(getString(R.string.tag_is_from_buy_now),false);
        bundle.putFloat("payment_amount", paymentAmount);
        bundle.putString(getString(R.string.is_user_loged_in), isUserLogedIn);
        fragment.setArguments(bundle);
        fragment.show(activity.getSupportFragmentManager(), fragment.getTag());
    }

    /**
     * Runs a DiscountTask with an empty code and the given remove flag, but only once the fragment
     * is added and a cart id is stored. A removal waits 3000 ms and clears discountPending at
     * once, so a second checkPendingDiscount in that window does not schedule another removal.
     * Without removal the delay is 0.
     */
    private void applyDiscountWithDelay(Boolean needToRemoveDiscount) {
        int delay = 0;
        if (needToRemoveDiscount) {
            delay = 3000;
            AppConfig.discountPending = false;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Guards against running after detach, when appContext is null and activity may be
                // gone.
                if (isAdded()) { //isAdded

                    String cart_id = cartHelper2.getPreference(activity.getApplicationContext(), activity.getApplicationContext().getPackageName(), activity.getApplicationContext().getResources()
                            .getString(R.string.cart_id), ""); //get the cart id from preference

                    // With no stored cart id nothing is sent, and the loading views stay as they
                    // were.
                    if (cart_id != null && !cart_id.isEmpty()) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("TAG", appContext.getString(R.string.tag_apply));
                        bundle.putString(appContext.getString(R.string.tag_code), "");
                        bundle.putBoolean(appContext.getString(R.string.need_to_remove_discount), needToRemoveDiscount);
                        new DiscountTask(-1, null, activity.getApplicationContext(), bundle, new TaskCallback() {
                            @Override
                            public void onTaskCompleted(Object result) {
                                // On success the list and the discount display are redrawn from
                                // the latest discount state, and the pending flag is cleared
                                // again. A failure only hides the loading views.
                                AppLog.debug("AppliedCouponCode.R", DiscountManager.getAppliedDiscount() + "..." + sdkUtility.getLocalDiscount());
                                openListScreen();
                                refreshDiscountUI();
                                progressBar.setVisibility(View.GONE);
                                loadingLayout.setVisibility(View.GONE);
                                AppConfig.discountPending = false;
                            }

                            @Override
                            public void onTaskFailed(Object result) {
                                progressBar.setVisibility(View.GONE);
                                loadingLayout.setVisibility(View.GONE);
                            }
                        }).start();
                    }
                }
            }
        }, delay);
    }


    /**
     * Applies the coupon code, waiting a little longer when no coupon dialog is shown
     */
    private void applyCouponCode(final String couponCode, final BottomSheetDialog dialog, final TextInputLayout textInputLayout, final DotProgressBar dotProgressBar, final TextView couponRemove, final EditText couponCodeView) {

        // Calls with no dialog are the automatic path from checkPendingDiscount and wait 3000 ms;
        // calls with a dialog run at once. Every view argument may be null, so each is checked
        // before use.
        int delay = 0;
        if (dialog == null) {
            delay = 3000;
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) { //isAdded

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("TAG", appContext.getString(R.string.tag_apply));
                    bundle.putString(appContext.getString(R.string.tag_code), couponCode);
                    new DiscountTask(-1, null, activity.getApplicationContext(), bundle, new TaskCallback() {
                        @Override
                        public void onTaskCompleted(Object result) {

                            // The result is taken as the applied code string. The dialog closes
                            // only when it is non-empty, so an empty result leaves the sheet open.
                            AppConfig.setAppliedCouponCode((String) result);
                            AppLog.debug("Resume.DiscountApplied2",AppConfig.appliedCouponCode);
                            if (dialog != null && !AppConfig.appliedCouponCode.isEmpty()) {
                                dialog.dismiss();
                            }
                            refreshDiscountUI();
                            openListScreen();
                            // Clearing the local discount after it reaches the backend stops
                            // checkPendingDiscount from applying the same code again.
                            sdkUtility.setLocalDiscount(null);
                            progressBar.setVisibility(View.GONE);
                            loadingLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onTaskFailed(Object result) {
                            // The failure message is spanned over its whole length with the error
                            // colour. The sheet's spinner, remove link and input field are then
                            // restored so the user can try again.
                            SpannableString errorMessage = new SpannableString(getString(R.string.msg_apply_coupon_failure));
                            errorMessage.setSpan(new ErrorSpan(AppConfig.errorColor), 0, errorMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            if (textInputLayout != null) {
                                textInputLayout.setError(errorMessage);
                                textInputLayout.setErrorEnabled(true);
                            }

                            if (dotProgressBar != null) {
                                dotProgressBar.setVisibility(View.GONE);
                            }

                            if (couponRemove != null) {
                                couponRemove.setVisibility(View.VISIBLE);
                            }

                            if (couponCodeView != null) {
                                couponCodeView.setEnabled(true);
                            }
                            progressBar.setVisibility(View.GONE);
                            loadingLayout.setVisibility(View.GONE);
                        }
                    }).start();
                }
            }
        }, delay);
    }

    /**
     * Checking for the local discount code and applying it
     * if its not already applied
     */
    private void checkPendingDiscount() {
        // Decision tree. With no cart, nothing happens. An enabled local code that matches the
        // applied one (case-insensitive) refreshes only on a currency change, while any other
        // enabled local code is applied automatically. A disabled local code, or no local code,
        // removes the discount when one is pending; with no local code and nothing pending, the UI
        // just refreshes.
        if (sdkUtility.getCart() != null) {
            //Local discount flow.
            if(sdkUtility.getLocalDiscount()!=null){
                if(sdkUtility.getLocalDiscount().enabled){
                    if(DiscountManager.getAppliedDiscount()!=null && DiscountManager.getAppliedDiscount().enabled &&
                            DiscountManager.getAppliedDiscount().code.equalsIgnoreCase(sdkUtility.getLocalDiscount().code)){
                        //Same code already applied in backend, refresh only if the currency changed

                        if(autoLoadProducts && !prefs.getString(getContext().getString(R.string.tag_earlier_selected_currency), "").equalsIgnoreCase(AppConfig.appSettings.getSelectedCurrency().getCurrency_code())) {
                            // Runs only when autoLoadProducts is set and the stored earlier
                            // currency differs from the selected currency code, for example "USD"
                            // against "EUR".
                            refreshDiscountUI();
                        }

                    }else {
                        //apply local code in backend
                        applyCouponCode(sdkUtility.getLocalDiscount().code, null, null, null, null, null);
                    }
                }else {
                    //Remove the discount when a removal is pending
                    if (AppConfig.discountPending) {
                        applyDiscountWithDelay(true);
                    }
                }
            }else {
                //No local discount: remove a pending discount, otherwise refresh
                if (AppConfig.discountPending) {
                    applyDiscountWithDelay(true);
                }else{
                    refreshDiscountUI();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(limespotReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(cartReceiver);
        context.unregisterReceiver(cartEmptyReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration of cartReceiver; leaving it registered would keep delivering
        // broadcasts to a destroyed fragment.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(cartReceiver);
    }

    /**
     * The order matters: the checkout may be cleared first, then the backend's applied code is
     * re-applied to the checkout, and only then does the web view open. With no applied code the
     * web view opens directly.
     */
    private void proceedCheckout(boolean isGoToCheckout) {
        if (clearCheckoutPending) {
           sdkUtility.clearCheckOut();
        }
        String couponCode = "";
        if (DiscountManager.getAppliedDiscount() != null) {
            couponCode = DiscountManager.getAppliedDiscount().code;
        }
        // For example, an applied code "SAVE10" leads to applyDiscountCode("SAVE10",
        // isGoToCheckout, true), and the web view opens only after that task ends.
        if (!couponCode.isEmpty()) {
            applyDiscountCode(couponCode, isGoToCheckout,true);
        } else {
            openCheckoutWebView(isGoToCheckout);
        }
    }

    /**
     * Re-applies a code to the checkout through CheckoutDiscountTask. When continueCheckout is
     * true, both success and failure open the checkout web view, so a rejected code never blocks
     * checkout. When it is false, neither outcome opens it.
     */
    private void applyDiscountCode(final String couponCode, final boolean isGoToCheckout, final boolean continueCheckout) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("TAG", getString(R.string.tag_apply));
        bundle.putString(getString(R.string.tag_code), couponCode);
        new CheckoutDiscountTask(-1, null, activity.getApplicationContext(), bundle, new TaskCallback() {
            @Override
            public void onTaskCompleted(Object result) {
                if(continueCheckout) {
                    openCheckoutWebView(isGoToCheckout);
                }
            }

            @Override
            public void onTaskFailed(Object result) {
                if(continueCheckout) {
                    openCheckoutWebView(isGoToCheckout);
                }
            }
        }).start();
    }

    public class CartJsBridge extends BaseWebBridge {
        private Dialog dialog = null;
        private Context context = null;

        public CartJsBridge(Context context) {
            super(context);
            this.context = context;
        }

        public CartJsBridge(Context context, Dialog dialog) {
            super(context);
            this.dialog = dialog;
            this.context = context;
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void validateData(String data) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.has("valid")) {
                    boolean result = jsonObject.getBoolean("valid");
                    String id = jsonObject.getString("id");
                    if (result) {
                        if (attributeErrors.size() > 0) {
                            if (attributeErrors.containsKey(id))
                                attributeErrors.remove(id);
                        }
                    } else {
                        if (jsonObject.has("message")) {
                            String message = jsonObject.getString("message");
                            attributeErrors.put(id, message);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void setMessage(final String data) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject jsonObject = new JSONObject(data);
                String type = jsonObject.getString("type");
                String message = jsonObject.getString("message");
                if (message == null) {
                    message = "";
                }
                final String text = message;
                if (type.equals("line_item")) {
                    final String lineItemId = jsonObject.getString("line_item_id");
                    if (!TextUtils.isEmpty(lineItemId)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (cartItems != null && cartItems.size() > 0) {

                                        for (int i = 0; i < cartItems.size(); i++) {
                                            ShoppingCartItem item = cartItems.get(i);
                                            if (item.getLine_item_unique_id().equals(lineItemId)) {
                                                JSONObject object = new JSONObject();
                                                object.put("message", text);
                                                if (!jsonObject.isNull("color")) {
                                                    String color = jsonObject.getString("color");
                                                    if (!TextUtils.isEmpty(color)) {
                                                        object.put("color", color);
                                                    }
                                                }
                                                itemMessages.put(item.getVariant_id(), object.toString());
                                                adapter.notifyDataSetChanged();
                                                break;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                } else if (type.equals("cart")) {
                    String position = jsonObject.getString("position");
                    switch (position) {
                        case "top":
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        final RelativeLayout layout = rootView.findViewById(R.id.shopping_cart_extra_message);
                                        final TextView textView = rootView.findViewById(R.id.shopping_cart_extra_message_textview);
                                        if (!TextUtils.isEmpty(text)) {
                                            if (!jsonObject.isNull("color")) {
                                                String color = jsonObject.getString("color");
                                                if (!TextUtils.isEmpty(color))
                                                    textView.setTextColor(Color.parseColor(color));
                                            }
                                            layout.setVisibility(View.VISIBLE);
                                            textView.setText(text);
                                        } else {
                                            layout.setVisibility(View.GONE);
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            break;
                        case "bottom":
                            if (!TextUtils.isEmpty(message)) {
                                if (!jsonObject.isNull("color")) {
                                    String color = jsonObject.getString("color");
                                    if (!TextUtils.isEmpty(color))
                                        bottomMessageColor = color;
                                }
                                bottomMessage = message;
                            } else {
                                bottomMessage = "";
                            }
                            break;
                        default:
                    }
                }
            } catch (Exception e) {
            }
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void setQuantity(String data) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                final JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.has("quantity")) {
                    String quantityText = jsonObject.getString("quantity");
                    final String lineItemId = jsonObject.getString("line_item_id");
                    if (!TextUtils.isEmpty(quantityText) && !TextUtils.isEmpty(lineItemId)) {
                        final int quantity = Integer.parseInt(quantityText);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (cartItems != null && cartItems.size() > 0) {

                                        for (int i = 0; i < cartItems.size(); i++) {
                                            if (cartItems.get(i).getLine_item_unique_id().equals(lineItemId)) {
                                                updateCartItem(i, quantity, "FROM_CODE");
                                                break;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });

                    }
                }
            } catch (Exception e) {
            }
        }


        @SuppressWarnings("unused")
        @JavascriptInterface
        public void ctaClick(String data) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                final JSONObject object = new JSONObject(data);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(data)) {
                            try {
                                if (!object.isNull("cta_type") && object.getString("cta_type").equals("place_order")) {
                                    if (!object.isNull("type")) {
                                        if (object.getString("type").equals("add_extra_product")) {
                                            String variantId = object.isNull("variant_id") ? "" : object.getString("variant_id");
                                            String productId = object.isNull("product_id") ? "" : object.getString("product_id");
                                            if (!TextUtils.isEmpty(variantId)) {
                                                ShoppingCartItem cartItem = new ShoppingCartItem();
                                                cartItem.setVariant_id(variantId);
                                                ProductModel productModel = new ProductModel();
                                                productModel.setProduct_id(productId);
                                                int quantity = object.isNull("quantity") ? 1 : object.getInt("quantity");
                                                cartItem.setProduct(productModel);
                                                cartItem.setQuantity(quantity);
                                                sendCartAnalytics();
                                                sendValidateRequest(cartItem);
                                            } else {
                                                sendCartAnalytics();
                                                sendValidateRequest((ShoppingCartItem) null);
                                            }
                                        } else {
                                            sendCartAnalytics();
                                            sendValidateRequest((ShoppingCartItem) null);
                                        }
                                    }

                                }

                            } catch (Exception e) {
                            }
                        }
                    }
                });
            } catch (Exception e) {
            }
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void addOrderAttributeProperty(String data) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject object = new JSONObject(data);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Iterator<String> iterator = object.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            try {
                                String value = object.getString(key);
                                orderAttributes.put(key, value);
                            } catch (Exception e) {
                            }
                        }
                        dispatchEvent("cart_update");
                    }
                });
            } catch (Exception e) {
            }
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void removeOrderAttributeProperty(final String key) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (orderAttributes.containsKey(key)) {
                        orderAttributes.remove(key);
                        if (orderAttributes.size() == 0) {
                            orderAttributes = new HashMap<>();
                        }
                        dispatchEvent("cart_update");
                    }
                }
            });
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void openURLNew(String data) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject jsonObject = new JSONObject(data);
                String type = "";
                if (jsonObject.has("type")) {
                    type = jsonObject.getString("type");
                }
                String url = "";
                if (jsonObject.has("url")) {
                    url = jsonObject.getString("url");
                }
                if (!TextUtils.isEmpty(url)) {
                    switch (type) {
                        case "browser":
                            Uri uri = Uri.parse(url);
                            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                            builder.setToolbarColor(appSession.getPrimaryColor());
                            builder.setShowTitle(true);
                            builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow));
                            builder.addDefaultShareMenuItem();
                            CustomTabsIntent customTabsIntent = builder.build();
                            customTabsIntent.launchUrl(activity, uri);
                            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            break;
                        case "dialog":
                            final String dialogUrl = url;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showWebDialog(dialogUrl);
                                }
                            });
                            break;
                        case "in_app":
                            AppDetailsHelper helper = new AppDetailsHelper();
                            JSONObject object = new JSONObject();
                            try {
                                String title = "";
                                if (!jsonObject.isNull("title")) {
                                    title = jsonObject.getString("title");
                                }
                                if (!TextUtils.isEmpty(title)) {
                                    object.put("feature_name", title);
                                } else {
                                    object.put("feature_name", "");
                                }
                                object.put("container_id", "4");
                                object.put("app_details", helper.getAppDetails(activity));
                                JSONObject subObject = new JSONObject();
                                subObject.put("webview_url", url);
                                object.put("elements_json", subObject);
                                Intent intent = new Intent(activity, MainActivityContainer.class);
                                intent.putExtra("feature_details", object.toString());
                                startActivity(intent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        default:
                    }


                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void redirectTo(String data) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject object = new JSONObject(data);
                String appFeatureId = "";
                if (object.has("app_feature_id")) {
                    appFeatureId = object.getString("app_feature_id");
                }
                switch (appFeatureId) {
                    case "previousmenu":
                        if (dialog != null) {
                            dialog.dismiss();
                        } else {
                            activity.finish();
                        }
                        break;
                    default:
                }
            } catch (Exception e) {
            }
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void addToCart(String data) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                AppLog.log("CarPg-", "addtocart....." + data);
                JSONObject object = new JSONObject(data);
                if (!object.isNull("variant_id")) {
                    String variantId = object.getString("variant_id");
                    int quantity = 1;
                    String productType = "";
                    if (!object.isNull("quantity")) {
                        quantity = object.getInt("quantity");
                    }
                    if (!object.isNull("product_type")) {
                        productType = object.getString("product_type");
                    }
                    LinkedHashMap<String, String> attributes = new LinkedHashMap<>();
                    if (!object.isNull("attributes")) {
                        JSONObject jsonObject = object.getJSONObject("attributes");
                        Iterator<String> iterator = jsonObject.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            try {
                                String value = jsonObject.getString(key);
                                attributes.put(key, value);
                            } catch (Exception e) {
                            }
                        }
                    }
                    final int finalQuantity = quantity;
                    final String finalProductType = productType;

                    //fetch the product and needed data

                    ProductRepository productRepository = new ProductRepository(SDKUtility.graphClient(), activity.getApplicationContext());
                    productRepository.getProductsByVariant(variantId).toObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver() {
                        @Override
                        public void onNext(Object o) {
                            ArrayList<ProductModel> modelArrayList = (ArrayList<ProductModel>) o;
                            handleProducts(modelArrayList);
                        }

                        public void handleProducts(ArrayList<ProductModel> model) {
                            try {
                                Gson gson = new Gson();
                                for (int i = 0; i < model.size(); i++) {
                                    try {

                                        progressBar.setVisibility(View.VISIBLE);
                                        loadingLayout.setVisibility(View.VISIBLE);
                                        loadingLayout.setBackgroundColor(0x0000);

                                        ProductModel productModel = model.get(i);
                                        if (!TextUtils.isEmpty(finalProductType)) {
                                            productModel.setProduct_type(finalProductType);
                                        }
                                        productModel.setJsonObject(gson.toJson(productModel));
                                        ShoppingCartItem cartItem = new ShoppingCartItem();
                                        cartItem.setProduct(productModel);
                                        cartItem.setQuantity(finalQuantity);
                                        cartItem.setSelling_plan_id("");
                                        cartItem.setSelling_plan_name("");
                                        cartItem.setAvailQuantity(-1);
                                        cartItem.setVariantIndex(0);
                                        cartItem.setAvailableForSale(true);
                                        cartItem.setVariant_id(((Variant) productModel.getVariantList().get(0)).getVariants_Id());
                                        if (attributes.size() > 0) {
                                            cartItem.setCustomAttributes(attributes);
                                        }
                                        Bundle bundle = new Bundle();
                                        int status = appDataHandler.getItemIndex(cartItem);
                                        if (status == -1) {
                                            bundle.putString("TAG", getString(R.string.add));
                                        } else
                                            bundle.putString("TAG", getString(R.string.tag_update));

                                        bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_cart));
                                        bundle.putBoolean("IS_FROM_SCRIPT", true);
                                        bundle.putParcelable(getString(R.string.cart_item), cartItem);


                                        deleteInProgress = true;
                                        navigate(9, bundle);
                                    } catch (Exception e) {
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                }
            } catch (Exception e) {
            }
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void removeFromCart(String data) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                AppLog.log("CarPg-", "addtocartRemove....." + data);
                JSONObject object = new JSONObject(data);
                if (!object.isNull("variant_id")) {
                    String variantId = object.getString("variant_id");
                    LinkedHashMap<String, String> attributes = new LinkedHashMap<>();
                    if (!object.isNull("attributes")) {
                        JSONObject jsonObject = object.getJSONObject("attributes");
                        Iterator<String> iterator = jsonObject.keys();

                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            try {
                                String value = jsonObject.getString(key);
                                attributes.put(key, value);
                            } catch (Exception e) {
                            }
                        }
                    }
                    final ShoppingCartItem item = new CartRepository(context).findItem(variantId, attributes);
                    if (item != null) {
                        com.clevertap.android.sdk.Utils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.VISIBLE);
                                loadingLayout.setVisibility(View.VISIBLE);
                                loadingLayout.setBackgroundColor(0x0000);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("send_order_details", true);
                                bundle.putString("TAG", activity.getString(R.string.delete));
                                bundle.putParcelable(activity.getString(R.string.cart_item), item);
                                bundle.putString("source_screen", activity.getString(R.string.cart));
                                navigate(9, bundle);
                            }
                        });
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private int selectedPosition = -1;
    float discount;
    float total;

    // Dialog for editing cart item
    public class CartItemDialog extends Dialog {

        CartFragment parent;
        int position = 0;
        EditText quantityInput = null;
        Variant selectedVariant = null;


        /**
         * The dialog is built on the fragment's activity; position is not checked against
         * cartItems here.
         */
        public CartItemDialog(CartFragment parent, int position) {
            super(CartFragment.this.getActivity());
            this.parent = parent;
            this.position = position;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The no-title feature must be requested before setContentView, or the window rejects
            // the request.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.shopping_cart_edit_item);
            populateViews();
        }


        /**
         * Any exception while filling the dialog, including a position outside cartItems, is
         * reported through ErrorReportTask, and the dialog keeps whatever views were already set.
         */
        private void populateViews() {

            try {


                ShoppingCartItem cartItem = cartItems.get(position);
                ProductModel product = cartItem.getProduct();

                TextView title = (TextView) this.findViewById(R.id.txt_product_title);
                if (!TextUtils.isEmpty(product.getTitle())) {
                    title.setText(Html.fromHtml(product.getTitle()));
                } else {
                    title.setText("");
                }
                if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                    // Starts from the first variant, then the loop overwrites it with every
                    // variant whose id equals the cart item's variant id ignoring case. The loop
                    // never stops early, so with duplicate ids the last match wins; for cart id
                    // "abc" and variants "x", "ABC", the second is chosen.
                    selectedVariant = product.getVariantList().get(0);

                    // pick the variant matching the cart item
                    ArrayList<Variant> variantList = product.getVariantList();
                    for (int i = 0; i < variantList.size(); i++) {
                        if (!TextUtils.isEmpty(variantList.get(i).getVariants_Id()) && !TextUtils.isEmpty(cartItem.getVariant_id())) {
                            String variantsId = variantList.get(i).getVariants_Id();

                            if (cartItem.getVariant_id().equalsIgnoreCase(variantsId)) {
                                selectedVariant = variantList.get(i);
                            }
                        }
                    }
                }


                // Option text is built only when the product has an option list and a variant was
                // found; otherwise the whole product info block is hidden.
                if(product.getOptionList()!=null && selectedVariant!=null){
                    TextView option1 = (TextView) this.findViewById(R.id.txt_product_variant_option_1);
                    TextView option2 = (TextView) this.findViewById(R.id.txt_product_variant_option_2);
                    TextView option3 = (TextView) this.findViewById(R.id.txt_product_variant_option_3);

                    String optionValue = "";

                    ArrayList<ProductOptions> optionsArrayList = selectedVariant.getOptionList();
                    for (int j = 0; j < optionsArrayList.size(); j++) {
                        if (optionsArrayList.get(j).getName() != null && !TextUtils.isEmpty(optionsArrayList.get(j).getName())) {


                            // Names containing the default title string are skipped, and the rest
                            // are joined with " / ", so "Red" and "Large" become "Red / Large".
                            // Only option1 shows the result; option2 and option3 are looked up but
                            // never set.
                            if (!optionsArrayList.get(j).getName().contains(getResources().getString(R.string.default_title_value))) {
                                optionValue = optionValue + Html.fromHtml(optionsArrayList.get(j).getName());
                                if (j < optionsArrayList.size() - 1) {
                                    optionValue += " / ";
                                }
                            }

                        }
                    }

                    if (!TextUtils.isEmpty(optionValue)) {
                        option1.setVisibility(View.VISIBLE);
                        option1.setText(optionValue);
                    } else {
                        option1.setVisibility(View.GONE);
                    }
                }else{
                    this.findViewById(R.id.layout_product_info).setVisibility(View.GONE);
                }





                quantityInput = (EditText) findViewById(R.id.spinner_product_quantity);
                quantityInput.setText(String.valueOf(cartItems.get(position).getQuantity()));
                // Places the cursor after the current quantity so typing continues from the end.
                quantityInput.setSelection(quantityInput.getText().length());


                Button btnAdd = (Button) this.findViewById(R.id.btn_add_edited_item);
                btnAdd.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {


                        // Empty input keeps the dialog open and shows a message instead of
                        // parsing.
                        if (!TextUtils.isEmpty(quantityInput.getText().toString())) {


                            int quantity = Integer.parseInt(quantityInput.getText().toString());

                            AnalyticsLogger.log("CarPg-btn_add_edited_item-setOnClickListener-quantity-" + quantity);

                            // Zero or negative keeps the dialog open with a message. A changed
                            // value resets cartItemCount and asks the fragment to update the item
                            // with the "FROM_USER_ACTION" source before closing. An unchanged
                            // value just closes, so no update is sent.
                            if (quantity < 1) {
                                showMessage(getString(R.string.cart_edit_quantity));
                            } else if (quantity != cartItems.get(position).getQuantity()) {
                                cartItemCount = 0;
                                parent.updateCartItem(position, quantity, "FROM_USER_ACTION");
                                dismiss();
                            } else {
                                dismiss();
                            }
                        } else {
                            showMessage(getString(R.string.cart_edit_quantity_empty));
                        }
                    }
                });
                Button cancelEdit = (Button) this.findViewById(R.id.btn_cancel_edit_item);
                cancelEdit.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

            } catch (Exception e) {
                // The report is tagged with the dialog's simple class name.
                new ErrorReportTask(getActivity(), e, ErrorTags.TAG_CLASS, ErrorTags.TAG_METHOD,
                        this.getClass().getSimpleName()).execute();
            }
        }


    }

    /* Adapter for cart recycler view */

    private class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Picasso imageLoader;
        /**
         * Recomputed in getItemCount; getItemViewType reads the value stored there last, so it
         * relies on getItemCount having run first.
         */
        private int footerCount = 2;


        CartAdapter() {
            imageLoader = ImageLoaderFactory.create(getContext());
        }

        /**
         * Records the flag on the fragment.
         */
        public CartAdapter(boolean fromPlaceOrder) {
            this();
            CartFragment.this.fromPlaceOrder = fromPlaceOrder;
        }

        /**
         * Swaps the shared list and flag, then redraws every row.
         */
        public void updateItems(ArrayList<ShoppingCartItem> items, boolean fromPlaceOrder) {
            cartItems = items;
            CartFragment.this.fromPlaceOrder = fromPlaceOrder;
            notifyDataSetChanged();
        }

        /**
         * Counts footer types back from the end of the list. With 3 items and no bottom message,
         * total is 5: positions 0–2 are type 1, position 3 is type 2 and position 4 is type 3.
         * With a message, total is 6, and positions 3, 4 and 5 become types 2, 3 and 4.
         */
        @Override
        public int getItemViewType(int position) {
            int total = cartItems == null ? 0 : cartItems.size() + footerCount;
            if (TextUtils.isEmpty(bottomMessage)) {
                if (position == total - 1) {
                    return 3;
                } else if (position == total - 2) {
                    return 2;
                }
                return 1;

            } else {
                if (position == total - 1) {
                    return 4;
                } else if (position == total - 2) {
                    return 3;
                } else if (position == total - 3) {
                    return 2;
                }
                return 1;
            }
        }

        @Override
        public int getItemCount() {

            if (cartItems != null && cartItems.size() > 0) {
                // A non-empty bottom message adds a third footer row for the message.
                if(TextUtils.isEmpty(bottomMessage)){
                    footerCount = 2;
                }else{
                    footerCount = 3;
                }
                return cartItems.size() + footerCount;
            } else {
                return 0;
            }
        }

        /**
         * Instead of keeping its own fields, the holder assigns favoriteView and itemsContainer
         * and attaches addFavoriteListener to the favourite view.
         */
        public class FavoriteHeaderHolder extends RecyclerView.ViewHolder {
            public FavoriteHeaderHolder(View view) {
                super(view);
                favoriteView = (RelativeLayout) view.findViewById(R.id.shopping_cart_faviorite_view);
                favoriteView.setOnClickListener(addFavoriteListener);
                itemsContainer = (LinearLayout) view.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);

            }
        }
        public class ExtraMessageHolder extends RecyclerView.ViewHolder {
            TextView extraMessageText;
            public ExtraMessageHolder(View view) {
                super(view);
                extraMessageText = (TextView) view.findViewById(R.id.shopping_cart_extra_message_textview);
            }
        }

        /**
         * Wraps footerView2 without binding anything to it.
         */
        public class BlankHolder extends RecyclerView.ViewHolder {
            public BlankHolder(View view) {
                super(view);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder vh = null;
            View view;
            switch (viewType) {
                case 1: // normal row
                    int width = -1;
                    int height = -1;

                    if (imageConfig != null) {
                        String imageType = imageConfig.getImage_view_type();
                        // "vertical" makes the height one and a half times the width, so a width
                        // of 200 px gives a height of 300. "square" makes the two equal, and any
                        // other type leaves both at -1.
                        switch (imageType) {
                            case "vertical":
                                width = (int) appContext.getResources().getDimension(R.dimen.product_listitem_width);
                                height = (int) (width * 1.5);
                                break;
                            case "square":
                                width = (int) appContext.getResources().getDimension(R.dimen.product_listitem_width);
                                height = width;
                                break;
                        }
                    }
                    // Inflating with a null root means the layout root's own layout params are not
                    // applied against the RecyclerView.
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shopping_cart_item_36, null);
                    vh = new ItemHolder(view, width,height);
                    break;
                case 2:
                    // Every holder of this type wraps the same footerView instance.
                    vh = new FavoriteHeaderHolder(footerView);
                    break;
                case 3:
                    vh = new BlankHolder(footerView2);
                    break;
                case 4:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shopping_cart_footer_message, null);
                    vh = new ExtraMessageHolder(view);
                    break;
            }

            // An unrecognised view type returns null.
            return vh;
        }



        /**
         * All item-row listeners set up here capture `position` as it was when the row was bound.
         * The rows must be bound again after `cartItems` changes, or a later click will act on
         * whatever item now sits at that index.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            // Dispatches on the holder's own view type and not on the position, so each holder is
            // only cast to the class that matches its type.
            int type = holder.getItemViewType();
            // 1: cart item, 2: order details, 4: extra message
            switch (type) {
                // The whole item-row bind is inside one try. Any exception, such as a missing JSON
                // key or a null field, stops binding at that point and is reported, and the views
                // bound later keep their values from earlier use of the holder.
                case 1:
                    try {
                        final ItemHolder itemHolder = (ItemHolder) holder;

                        // Item rows occupy positions 0 to size-1, so this index reaches the
                        // matching cart item only while footer rows come after all items.
                        final ShoppingCartItem shoppingCartItem = cartItems
                                .get(position);

                        // Decides how items with a selling plan are treated. When it is false, an
                        // item with a selling plan id is shown as not available and gets only the
                        // sold-out controls, both here and again further down.
                        boolean refreshPageOrder = false;
                        // The preference key is the `tag_analytics_pdp` string followed by
                        // "subscription". If the key is missing, the result is the empty string
                        // and the flag stays false.
                        String jsonString = sharedPreferences.getString(getString(R.string.tag_analytics_pdp) + "subscription", "");
                        if (!TextUtils.isEmpty(jsonString)) {
                            try {
                                JSONObject jsonObject = new JSONObject(jsonString);
                                // The flag becomes true only for JSON such as {"show":true}. If
                                // the "show" key is missing, or the stored text isn't valid JSON,
                                // the flag is false.
                                if (jsonObject.has("show")) {
                                    refreshPageOrder = jsonObject.getBoolean("show");
                                } else {
                                    refreshPageOrder = false;
                                }
                            } catch (Exception e) {
                                refreshPageOrder = false;
                            }
                        }

                        // There are three outcomes: plan items are hidden when the flag is off;
                        // the plan is shown when a subscription string exists; otherwise the
                        // subscription line is cleared and hidden.
                        if (!refreshPageOrder && !TextUtils.isEmpty(shoppingCartItem.getSelling_plan_id())) {
                            itemHolder.subscriptionText.setVisibility(View.GONE);
                            itemHolder.subscriptionText.setText("");
                        } else if (!TextUtils.isEmpty(shoppingCartItem.getSubscriptionString())) {
                            itemHolder.subscriptionText.setVisibility(View.VISIBLE);
                            itemHolder.subscriptionText.setTextColor(Color.BLACK);
                            String itemSubscription = shoppingCartItem.getSubscriptionString();
                            JSONObject itemSubscritionObj = new JSONObject(itemSubscription);
                            String productSpinnerPlaneName = itemSubscritionObj.getString("planName");
                            String productSpinnerPrice = itemSubscritionObj.getString("price");
                            itemSubscritionObj.getString("currencyStr");
                            String productSpinnerDiscount = itemSubscritionObj.getString("discountStr");
                            String planText = shoppingCartItem.getSelling_plan_name();
                            // Removes "$" and "USD" so that only the bare amount goes to the
                            // formatter. For example, "$5.00" becomes "5.00" and "3USD" becomes
                            // "3".
                            productSpinnerDiscount = productSpinnerDiscount.replace("$", "").replace("USD", "");


                            String subcriptionType = sharedPreferences.getString(getString(R.string.tag_analytics_pdp) + "SubscriptionType", "native");
                            // Is 1 only when the stored type equals "native", ignoring case, which
                            // is also the default when nothing is stored. Any other stored value
                            // gives 0.
                            int native_subscription = 0;
                            if (subcriptionType.equalsIgnoreCase("recharge")) {
                                native_subscription = 0;

                            } else if (subcriptionType.equalsIgnoreCase("native")) {
                                native_subscription = 1;
                            } else {
                                native_subscription = 0;
                            }

                            // The selling-plan name is printed only for the native type and only
                            // when it differs from the spinner plan name. This avoids printing the
                            // same name twice.
                            if (productSpinnerPlaneName.equalsIgnoreCase(planText) || native_subscription == 0) {
                                planText = "";
                            }

                            // A percentage such as "10%" is shown as it is. A bare amount such as
                            // "5.00" is passed through `formatPrice` with the "product.price" key.
                            if (!productSpinnerDiscount.contains("%")) {
                                productSpinnerDiscount = priceFormatter.formatPrice(String.valueOf(productSpinnerDiscount), "product.price");
                            }

                            // A price of "0" is replaced by the price of the variant at the item's
                            // variant index. That index must exist in the variant list, or the get
                            // throws into the outer catch.
                            if (productSpinnerPrice.equalsIgnoreCase("0")) {
                                productSpinnerPrice = String.valueOf(shoppingCartItem.getProduct().getVariantList().get(shoppingCartItem.getVariantIndex()).getPrice());
                            }
                            productSpinnerPrice = priceFormatter.formatPrice(productSpinnerPrice, "product.price");
                            // For example, plan "Monthly", an empty plan text, discount "10%" and
                            // a formatted price P give "Monthly  (10% Off) : P". The double space
                            // comes from the empty plan text.
                            String subscription = productSpinnerPlaneName + " " + planText + " (" + productSpinnerDiscount + " Off) : " + productSpinnerPrice;
                            // When the discount text is "0%" or "$0", ignoring case, the "(… Off)"
                            // part is dropped, giving for example "Monthly  :  P".
                            if (productSpinnerDiscount.equalsIgnoreCase("0%") || productSpinnerDiscount.equalsIgnoreCase("$0")) {
                                subscription = productSpinnerPlaneName + " " + planText + " :  " + productSpinnerPrice;
                            }
                            // Passed through `Html.fromHtml`, so any markup in the plan name or
                            // price is rendered and not shown as raw tags.
                            itemHolder.subscriptionText.setText(Html.fromHtml(subscription));

                        } else {
                            itemHolder.subscriptionText.setText("");
                            itemHolder.subscriptionText.setVisibility(View.GONE);
                        }
                        // This is the cart line's variant id. It is compared ignoring case against
                        // each variant's id, both to find the variant image and to find the
                        // selected variant below.
                        String isKnowVariantSelected = shoppingCartItem.getVariant_id();
                        final ProductModel product = shoppingCartItem.getProduct();

                        ArrayList<Variant> variant_List = null;
                        // Image lookup happens only when the product has at least one image.
                        // Otherwise the placeholder branch at the end of this block is used.
                        if (product.getImageInfoList() != null && product.getImageInfoList().size() > 0) {
                            ImageInfo inof_object = null;

                            String knownImageid = "";
                            ImageInfo variant_image_obj = null;
                            if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                                variant_List = product.getVariantList();
                                ArrayList<ImageInfo> image_info_list_for_variant = null;
                                // The loop has no break, so when several variants match, the last
                                // one with images decides `knownImageid` and `variant_image_obj`.
                                // Only the first image of that variant is used.
                                for (int k = 0; k < variant_List.size(); k++) {
                                    if (!TextUtils.isEmpty(variant_List.get(k).getVariants_Id()) && !TextUtils.isEmpty(isKnowVariantSelected) && isKnowVariantSelected.equalsIgnoreCase(variant_List.get(k).getVariants_Id()) && variant_List.get(k).getImageInfoArrayList() != null && variant_List.get(k).getImageInfoArrayList().size() > 0) {
                                        image_info_list_for_variant = variant_List.get(k).getImageInfoArrayList();
                                        if (image_info_list_for_variant.size() > 0) {
                                            knownImageid = image_info_list_for_variant.get(0).getImageId();
                                            variant_image_obj = image_info_list_for_variant.get(0);
                                        }
                                    }
                                }

                            }
                            // This call is reached only for products that have at least one image,
                            // because it sits inside the image-list check.
                            applyHideCtaRules(product, itemHolder);

                            // With a variant image id, the product's image list is searched for
                            // the same id, ignoring case. With no variant image, the product's
                            // first image is used directly.
                            if (!TextUtils.isEmpty(knownImageid)) {
                                ArrayList<ImageInfo> image_info_list = product.getImageInfoList();
                                for (int i = 0; i < image_info_list.size(); i++) {
                                    String imageid = image_info_list.get(i).getImageId();
                                    if (!TextUtils.isEmpty(imageid) && imageid.equalsIgnoreCase(knownImageid)) {
                                        inof_object = product.getImageInfoList().get(i);
                                        break;
                                    }
                                }
                            } else {
                                inof_object = product.getImageInfoList().get(0);
                            }
                            // fall back to matching the variant image by file name
                            if (inof_object == null && variant_image_obj != null) {
                                try {
                                    String variant_src = variant_image_obj.getSrc();
                                    ArrayList<ImageInfo> image_info_list = product.getImageInfoList();
                                    android.net.Uri uri = Uri.parse(variant_src);
                                    String segment = uri.getLastPathSegment();
                                    if (!TextUtils.isEmpty(segment)) {
                                        for (int i = 0; i < image_info_list.size(); i++) {
                                            ImageInfo imageInfo = image_info_list.get(i);
                                            // Only product images whose type is null take part in
                                            // the file-name match. Any exception in this fallback
                                            // is swallowed and leaves `inof_object` null, which
                                            // leads to the placeholder.
                                            if (imageInfo.getType() == null) {
                                                String after_segment = Uri.parse(imageInfo.getSrc()).getLastPathSegment();
                                                if (segment.equalsIgnoreCase(after_segment)) {
                                                    inof_object = imageInfo;
                                                    break;
                                                }
                                            }

                                        }
                                    }
                                } catch (Exception exception) {

                                }
                            }
                            // An image request is started only for a non-empty source. A matched
                            // image with an empty source also gets the gray placeholder.
                            if (inof_object != null && !TextUtils.isEmpty(inof_object.getSrc())) {
                                try {
                                    String image_src = inof_object.getSrc();
                                    // Both sizes are read from dimension resources. `newHeight`
                                    // comes from the same dimension as `height`, so the first
                                    // request is sized to the list-item width and height.
                                    int width = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                    int height = (int) getResources().getDimension(R.dimen.product_listitem_height);
                                    final int newHeight = (int) getResources().getDimension(R.dimen.product_listitem_height);
                                    // The first request resizes to width × newHeight and applies
                                    // `ImageTransformation`. The callback wraps the row's progress
                                    // view, and the `onError` below retries once without the
                                    // resize step.
                                    imageLoader.load(image_src)
                                            .resize(width, newHeight)
                                            .transform(new ImageTransformation(hostActivity, width, height))
                                            .centerCrop().into(itemHolder.productImage, new PicassoImageLoadedCallback(itemHolder.productImageProgress) {

                                        @Override
                                        public void onSuccess() {

                                            // `isAdded` is checked because image callbacks can
                                            // arrive after the fragment has left its activity,
                                            // when touching resources would throw.
                                            if (isAdded() && progressBar != null) {
                                                progressBar.setVisibility(View.GONE);
                                            }
                                        }

                                        @Override
                                        public void onError() {
                                            // On the first failure the progress view is hidden and
                                            // the same source is requested again with only the
                                            // transformation, into the same image view.
                                            if (isAdded()) {
                                                if (progressBar != null) {
                                                    progressBar.setVisibility(View.GONE);
                                                }
                                                imageLoader.load(image_src)
                                                        .transform(new ImageTransformation(hostActivity, width, height))
                                                        .into(itemHolder.productImage,
                                                                new PicassoImageLoadedCallback(
                                                                        itemHolder.productImageProgress) {
                                                                    @Override
                                                                    public void onError() {
                                                                        // When the retry also fails, the row shows the gray
                                                                        // background and the no-image icon, but only while
                                                                        // the fragment is still added.
                                                                        if (isAdded()) {
                                                                            itemHolder.productImage
                                                                                    .setBackgroundColor(getResources()
                                                                                            .getColor(R.color.image_background_gray));
                                                                            itemHolder.productImage
                                                                                    .setImageResource(R.drawable.icon_product_no_image);

                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onSuccess() {

                                                                    }
                                                                });
                                            }
                                        }
                                    });
                                } catch (Exception exception) {

                                    // An error while setting up the request is printed and
                                    // reported. The image view keeps whatever it showed from the
                                    // holder's earlier use.
                                    exception.printStackTrace();
                                    ErrorReportTask errorReportTask = new ErrorReportTask(getActivity(), exception, ErrorTags.PRIMARY_TAG, ErrorTags.SECONDARY_TAG, this.getClass().getSimpleName());
                                    errorReportTask.execute();
                                }
                            } else {
                                imageLoader.cancelRequest(itemHolder.productImage);
                                // A missing or empty image source gives the gray no-image
                                // placeholder and hides the progress view, so no spinner is left
                                // running.
                                itemHolder.productImage.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                                itemHolder.productImageProgress.setVisibility(View.GONE);
                                itemHolder.productImage.setImageResource(R.drawable.icon_product_no_image);
                            }

                        } else {
                            imageLoader.cancelRequest(itemHolder.productImage);
                            // A product with no images gets the same placeholder as a missing
                            // source.
                            itemHolder.productImage.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                            itemHolder.productImage.setImageResource(R.drawable.icon_product_no_image);
                            itemHolder.productImageProgress.setVisibility(View.GONE);
                        }

                        // This is the last variant whose id equals the cart line's variant id,
                        // ignoring case. If none matches, it stays null: the item is then shown as
                        // not available, and prices, options and shipping are not bound.
                        Variant selectedVariant = null;
                        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                            variant_List = product.getVariantList();
                            for (int k = 0; k < variant_List.size(); k++) {
                                if (!TextUtils.isEmpty(variant_List.get(k).getVariants_Id()) && !TextUtils.isEmpty(isKnowVariantSelected) && isKnowVariantSelected.equalsIgnoreCase(variant_List.get(k).getVariants_Id())) {
                                    selectedVariant = variant_List.get(k);
                                }
                            }
                        }
                        // The title is rendered as HTML. An empty or null title clears the view,
                        // so recycled rows don't show an earlier product's name.
                        if (!TextUtils.isEmpty(product.getTitle())) {

                            itemHolder.productName.setText(Html.fromHtml(product.getTitle()));
                        } else {
                            itemHolder.productName.setText("");
                        }
                        // `variantOption1` is also passed here. When a selected variant is found,
                        // its visibility and text are set again further down, after this call.
                        priceFormatter.applyProductLabels(product, itemHolder.productName, selectedVariant, itemHolder.variantOption1);

                        boolean availabilityFromQuantity;
                        // An available quantity of -1 means there is no stock count. Availability
                        // then depends only on `isAvailableForSale` and the selected variant, and
                        // `fromPlaceOrder` is cleared.
                        if (shoppingCartItem.getAvailQuantity() == -1) {
                            fromPlaceOrder = false;
                            availabilityFromQuantity = false;
                        } else {
                            availabilityFromQuantity = true;
                        }

                        // There are four states. For sale with a stock count of 0 means out of
                        // stock. For sale with a count above 0 shows "only N available". For sale
                        // with no count shows plain quantity. Not for sale, or no matching
                        // variant, shows "not available on store".
                        if (shoppingCartItem.isAvailableForSale() && selectedVariant != null) {
                            if (availabilityFromQuantity) {
                                if (shoppingCartItem.getAvailQuantity() == 0) {
                                    itemHolder.quantityValue.setText(String.format(getString(R.string.msg_quantity), String.valueOf(shoppingCartItem.getQuantity())));
                                    int flag = itemHolder.mrpPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG;
                                    itemHolder.quantityValue.setPaintFlags(flag);
                                    itemHolder.availabilityText.setVisibility(View.VISIBLE);
                                    itemHolder.availabilityText.setText(R.string.outOfStock);
                                    // This marks the cart model itself as out of stock during
                                    // binding. In this code it is only ever set to true, never
                                    // back to false.
                                    shoppingCartItem.setIsOutOfStock(true);
                                    itemHolder.availabilityText.setTextColor(getResources().getColor(R.color.product_discount_color));
                                } else {
                                    itemHolder.quantityValue.setText(String.format(hostActivity.getString(R.string.msg_quantity), String.valueOf(shoppingCartItem.getQuantity())));
                                    int flag = itemHolder.mrpPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG;
                                    itemHolder.quantityValue.setPaintFlags(flag);
                                    itemHolder.availabilityText.setVisibility(View.VISIBLE);
                                    // With an available quantity of 3, for example, the
                                    // `msg_only_product_available` format is filled with 3 and the
                                    // text is shown in orange.
                                    itemHolder.availabilityText.setText(String.format(hostActivity.getString(R.string.msg_only_product_available), shoppingCartItem.getAvailQuantity()));
                                    itemHolder.availabilityText.setTextColor(getResources().getColor(R.color.orange_color));
                                }

                            } else {

                                itemHolder.quantityValue.setText(String.format(getString(R.string.msg_quantity), String.valueOf(shoppingCartItem.getQuantity())));
                                itemHolder.availabilityText.setVisibility(View.GONE);
                                // Clears the strike-through flag, because a recycled holder may
                                // still carry it from an earlier out-of-stock binding.
                                int flag = itemHolder.quantityValue.getPaintFlags();
                                itemHolder.quantityValue.setPaintFlags(flag & (~Paint.STRIKE_THRU_TEXT_FLAG));
                            }
                        } else {
                            itemHolder.quantityValue.setText(String.format(getString(R.string.msg_quantity), String.valueOf(shoppingCartItem.getQuantity())));
                            int flag = itemHolder.mrpPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG;
                            itemHolder.quantityValue.setPaintFlags(flag);
                            itemHolder.availabilityText.setVisibility(View.VISIBLE);
                            itemHolder.availabilityText.setText(R.string.product_not_available_onstore);
                            itemHolder.availabilityText.setTextColor(getResources().getColor(R.color.product_discount_color));
                        }

                        // Only a stock count of exactly 0, or not being for sale, switches to the
                        // sold-out controls. A count of -1 keeps the quantity editor.
                        if (shoppingCartItem.getAvailQuantity() == 0 || !shoppingCartItem.isAvailableForSale()) {
                            itemHolder.addToCartLayout.setVisibility(View.GONE);
                            itemHolder.soldOutLayout.setVisibility(View.VISIBLE);
                            itemHolder.soldOutRemoveText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Without a network the item is not deleted, and a message is
                                    // shown.
                                    if (networkChecker.isNetworkAvailable()) {
                                        deleteCartItem(position, itemHolder.availabilityText);
                                    } else {
                                        showMessage(getString(R.string.internet_unavailble));
                                    }
                                }
                            });
                            itemHolder.soldOutFavText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // To move the item to favorites, the handler deletes the cart
                                    // line, marks the product's first variant as selected, then
                                    // adds the product to favorites. A result of -1 leads to
                                    // `navigate(10, ...)` with the product under the wish-list
                                    // key.
                                    if (networkChecker.isNetworkAvailable()) {
                                        deleteCartItem(position, itemHolder.availabilityText);
                                        String variants_id = "";
                                        try {
                                            // If the variant list is empty or null, the exception
                                            // is printed and `variants_id` stays empty, so no
                                            // "VARIANT" entry goes into the bundle.
                                            if (!TextUtils.isEmpty(shoppingCartItem.getProduct().getVariantList().get(0).getVariants_Id())) {
                                                variants_id = shoppingCartItem.getProduct().getVariantList().get(0).getVariants_Id();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // The first variant is used here, not the cart line's
                                        // variant, so the favorite may point at a different
                                        // variant than the one in the cart.
                                        shoppingCartItem.getProduct().selectedVariantId = variants_id;
                                        int entriesAdded = cartHelper.addToFavorites(shoppingCartItem.getProduct());
                                        if (entriesAdded == -1) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("TAG", getString(R.string.add));
                                            try {
                                                if (!TextUtils.isEmpty(variants_id)) {
                                                    bundle.putString("VARIANT", variants_id);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            bundle.putParcelable(getString(R.string.wish_list), shoppingCartItem.getProduct());
                                            navigate(10, bundle);
                                        }
                                    } else {
                                        showMessage(getString(R.string.internet_unavailble));
                                    }
                                }
                            });
                        } else {

                            // This is the in-stock path: the sold-out controls are hidden and the
                            // quantity editor shows the current quantity, with the cursor placed
                            // after the last character.
                            itemHolder.soldOutLayout.setVisibility(View.GONE);
                            itemHolder.quantityInput.setText(NumberUtils.formatNumber(String.valueOf(shoppingCartItem.getQuantity())));
                            itemHolder.quantityInput.setSelection(itemHolder.quantityInput.getText().length());
                            itemHolder.quantityInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                                @Override
                                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                    // Only the IME "done" action is handled, and it is consumed by
                                    // returning true. Other actions return false so the default
                                    // handling still runs.
                                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                                        if (networkChecker.isNetworkAvailable()) {

                                            if (!TextUtils.isEmpty(itemHolder.quantityInput.getText().toString())) {
                                                int quantity = Integer.parseInt(itemHolder.quantityInput
                                                        .getText().toString());
                                                AnalyticsLogger.log("CarPg-plus_ImageView-setOnClickListener-quantity-" + quantity);
                                                // A quantity below 1, such as 0, deletes the line. A
                                                // quantity equal to the stored one changes nothing.
                                                // Any other value is sent as an update tagged
                                                // "FROM_USER_ACTION".
                                                if (quantity < 1) {
                                                    deleteCartItem(position, itemHolder.availabilityText);
                                                } else {
                                                    if (quantity != cartItems.get(position).getQuantity()) {
                                                        updateCartItem(position, quantity, "FROM_USER_ACTION");
                                                    }

                                                }
                                                // After valid input the keyboard is hidden using the
                                                // window token of the activity's focused view.
                                                InputMethodManager inputManager = (InputMethodManager)
                                                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);

                                            } else {
                                                // Empty text is rejected with a message, and no
                                                // update or delete is made.
                                                showMessage(getString(R.string.cart_edit_quantity_empty));
                                            }
                                        } else {
                                            showMessage(getString(R.string.internet_unavailble));
                                        }

                                        return true;
                                    }

                                    return false;
                                }
                            });
                            // The plus and minus buttons pass the holder, the bound position and
                            // the clicked view to the fragment, which handles the quantity change
                            // there.
                            itemHolder.plusButton
                                    .setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            onPlusClick(itemHolder, position, v);
                                        }
                                    });
                            itemHolder.minusButton
                                    .setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            onMinusClick(itemHolder, position, v);

                                        }
                                    });
                        }
                        // This check runs after the availability branches above, so for plan items
                        // it overrides them. The row is shown as not available with sold-out
                        // controls, even when the item is in stock.
                        if (!refreshPageOrder && !TextUtils.isEmpty(shoppingCartItem.getSelling_plan_id())) {
                            itemHolder.availabilityText.setVisibility(View.VISIBLE);
                            itemHolder.availabilityText.setText(R.string.product_not_available_onstore);
                            itemHolder.availabilityText.setTextColor(getResources().getColor(R.color.product_discount_color));
                            itemHolder.soldOutLayout.setVisibility(View.VISIBLE);
                            itemHolder.addToCartLayout.setVisibility(View.GONE);
                            itemHolder.soldOutRemoveText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (networkChecker.isNetworkAvailable()) {
                                        deleteCartItem(position, itemHolder.availabilityText);
                                    } else {
                                        showMessage(getString(R.string.internet_unavailble));
                                    }
                                }
                            });
                            itemHolder.soldOutFavText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (networkChecker.isNetworkAvailable()) {
                                        deleteCartItem(position, itemHolder.availabilityText);
                                        String variants_id = "";
                                        try {
                                            if (!TextUtils.isEmpty(shoppingCartItem.getProduct().getVariantList().get(0).getVariants_Id())) {
                                                variants_id = shoppingCartItem.getProduct().getVariantList().get(0).getVariants_Id();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        shoppingCartItem.getProduct().selectedVariantId = variants_id;
                                        int entriesAdded = cartHelper.addToFavorites(shoppingCartItem.getProduct());
                                        if (entriesAdded == -1) {
                                            Bundle sendBundle = new Bundle();
                                            sendBundle.putString("TAG", getString(R.string.add));
                                            try {
                                                if (!TextUtils.isEmpty(variants_id)) {
                                                    sendBundle.putString("VARIANT", variants_id);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            sendBundle.putParcelable(getString(R.string.wish_list), shoppingCartItem.getProduct());

                                            navigate(10, sendBundle);


                                        }
                                    } else {
                                        showMessage(getString(R.string.internet_unavailble));
                                    }
                                }
                            });
                        } else if (TextUtils.isEmpty(shoppingCartItem.getSelling_plan_id())) {
                            // Only the exact string "1" marks a subscription-only product. Such an
                            // item can only be removed or moved to favorites from the cart.
                            if (shoppingCartItem.getSubscriptionOnly().equals("1")) {
                                itemHolder.availabilityText.setVisibility(View.VISIBLE);
                                itemHolder.availabilityText.setText(R.string.product_not_available_onstore_subscription_only);
                                itemHolder.availabilityText.setTextColor(getResources().getColor(R.color.product_discount_color));
                                itemHolder.soldOutLayout.setVisibility(View.VISIBLE);
                                itemHolder.addToCartLayout.setVisibility(View.GONE);
                                itemHolder.soldOutRemoveText.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (networkChecker.isNetworkAvailable()) {
                                            deleteCartItem(position, itemHolder.availabilityText);
                                        } else {
                                            showMessage(getString(R.string.internet_unavailble));
                                        }
                                    }
                                });
                                itemHolder.soldOutFavText.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (networkChecker.isNetworkAvailable()) {
                                            deleteCartItem(position, itemHolder.availabilityText);
                                            // Unlike the other favorites handlers, this one sets
                                            // no selected variant id before `addToFavorites`, and
                                            // the bundle it builds has no "VARIANT" entry.
                                            int entriesAdded = cartHelper.addToFavorites(shoppingCartItem.getProduct());
                                            if (entriesAdded == -1) {
                                                Bundle sendBundle = new Bundle();
                                                sendBundle.putString("TAG", getString(R.string.add));
                                                sendBundle.putParcelable(getString(R.string.wish_list), shoppingCartItem.getProduct());
                                                navigate(10, sendBundle);


                                            }
                                        } else {
                                            showMessage(getString(R.string.internet_unavailble));
                                        }
                                    }
                                });
                            }
                        }
                        // Options, custom attributes, item messages, prices and shipping are bound
                        // only when the cart line's variant was found.
                        if (selectedVariant != null) {

                            ArrayList<ProductOptions> options = selectedVariant.getOptionList();

                            String selectedVariantsString = "";
                            if (options != null) {
                                // Option names are joined with " / ", and any name that contains
                                // the `default_title_value` string is skipped. For example,
                                // options "Red" and "Large" give "Red / Large".
                                for (int j = 0; j < options.size(); j++) {
                                    final String value = options.get(j)
                                            .getName();
                                    if (!value.contains(getResources().getString(R.string.default_title_value))) {
                                        if (j == options.size() - 1) {
                                            selectedVariantsString += value;
                                        } else {
                                            selectedVariantsString += value
                                                    + " / ";
                                        }
                                    }
                                }
                            }
                            String customAttrString = "";
                            // Each custom attribute becomes a bold black "key :" line followed by
                            // its value, rendered as HTML.
                            if (shoppingCartItem.getCustomAttributes() != null && shoppingCartItem.getCustomAttributes().size() > 0) {
                                Iterator hmIterator = null;
                                Map.Entry mapElement = null;
                                String key = null, value = null;
                                HashMap<String, String> custom_list = shoppingCartItem.getCustomAttributes();
                                ArrayList arrayList = new ArrayList();
                                // keys listed under "hide_from_display" are not shown
                                if (custom_list.containsKey("hide_from_display")) {
                                    String str = (String) custom_list.get("hide_from_display");
                                    JSONArray jsonArray = new JSONArray(str);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        arrayList.add(jsonArray.getString(i));
                                    }
                                }
                                hmIterator = custom_list.entrySet().iterator();
                                while (hmIterator.hasNext()) {
                                    mapElement = (Map.Entry) hmIterator.next();
                                    key = (String) mapElement.getKey();
                                    // The "pa_linked_products" and "hide_from_display" keys are
                                    // never shown, and neither is any listed key. For example,
                                    // {"Engraving":"Hi","hide_from_display":"[\"_id\"]","_id":"7"}
                                    // shows only Engraving. `HashMap` iteration order is not
                                    // defined, so the order of attribute lines can vary.
                                    if (!key.equals("pa_linked_products") && !key.equals("hide_from_display") && !arrayList.contains(key)) {
                                        value = (String) mapElement.getValue();
                                        customAttrString = customAttrString + "<font color='#000000'><strong>" + key + " : </strong></font><br/>" + value + "<br/>";

                                    }

                                }

                            }

                            // The option line is hidden only when there is neither option text nor
                            // attribute text. Otherwise both parts are shown, joined by a line
                            // break.
                            if (TextUtils.isEmpty(selectedVariantsString) && TextUtils.isEmpty(customAttrString)) {
                                itemHolder.variantOption1.setVisibility(View.GONE);
                            } else {
                                itemHolder.variantOption1.setVisibility(View.VISIBLE);
                                itemHolder.variantOption1.setText(Html.fromHtml(selectedVariantsString + "<br/>" + customAttrString));
                            }

                            // The per-variant message is shown only when `itemMessages` has an
                            // entry for this variant id. JSON with a null or missing "message"
                            // hides the line.
                            if (!TextUtils.isEmpty(shoppingCartItem.getVariant_id()) && itemMessages.containsKey(shoppingCartItem.getVariant_id())) {
                                try {
                                    String content = itemMessages.get(shoppingCartItem.getVariant_id());


                                    JSONObject jsonObject = new JSONObject(content);
                                    if (!jsonObject.isNull("message")) {
                                        String message = jsonObject.getString("message");
                                        if (!jsonObject.isNull("color")) {
                                            String colorCode = jsonObject.getString("color");
                                            // A colour string that `parseColor` rejects throws
                                            // before the visibility and text are set. The catch
                                            // then leaves `variantOption2` as it was from the
                                            // holder's earlier use.
                                            int color = Color.parseColor(colorCode);
                                            itemHolder.variantOption2.setTextColor(color);
                                        }
                                        itemHolder.variantOption2.setVisibility(View.VISIBLE);
                                        itemHolder.variantOption2.setText(Html.fromHtml(message));
                                    } else {
                                        itemHolder.variantOption2.setVisibility(View.GONE);
                                    }
                                } catch (Exception e) {

                                }
                            } else {
                                itemHolder.variantOption2.setVisibility(View.GONE);
                            }

                            // `real_price` is the variant's original (compare-at) price and
                            // `discounted_price` is its selling price. Both are formatted through
                            // `priceFormatter`, each with its own key.
                            float real_price = selectedVariant.getOriginal_price();
                            float discounted_price = selectedVariant.getPrice();


                            // Each cart-line discount becomes one line in the form "title
                            // (-amount)". The title is URL-decoded first, so "SUMMER%2010" is
                            // shown as "SUMMER 10".
                            if (shoppingCartItem.getCartLineDetailsModel() != null && shoppingCartItem.getCartLineDetailsModel().size() > 0) {
                                String discount_label_text = "";
                                for (int i = 0; i < shoppingCartItem.getCartLineDetailsModel().size(); i++) {
                                    CartLineDetailsModel cartLineDetailsModel = shoppingCartItem.getCartLineDetailsModel().get(i);
                                    itemHolder.discountLabelText.setVisibility(View.VISIBLE);
                                    discount_label_text += URLDecoder.decode(cartLineDetailsModel.getDiscountTile()) + " " + "(-" + priceFormatter.formatPrice(String.valueOf(cartLineDetailsModel.getDiscountedAmount()), "product.compare_at_price") + ")";
                                    if (i != shoppingCartItem.getCartLineDetailsModel().size() - 1) {
                                        discount_label_text += "\n";
                                    }
                                }
                                itemHolder.discountLabelText.setText(discount_label_text);
                                itemHolder.discountLabelText.setTextColor(getResources().getColor(R.color.dark_green));
                            }

                            // The struck-through original price appears only when
                            // `showOriginalPrice` is set and the original price is above zero. It
                            // is then hidden again below if there is no discount.
                            if (showOriginalPrice && real_price > 0) {
                                itemHolder.mrpPrice.setVisibility(View.VISIBLE);
                                itemHolder.mrpPrice.setText(priceFormatter.formatPrice(String.valueOf(real_price), "product.compare_at_price"));
                            } else {
                                itemHolder.mrpPrice.setVisibility(View.GONE);
                            }

                            itemHolder.discountedPrice.setText(priceFormatter.formatPrice(String.valueOf(discounted_price), "product.price"));

                            // The discount percentage is read from the variant only when there is
                            // an original price. With `real_price` at 0, the discount stays 0.
                            float discountPercentage = 0;
                            if (real_price != 0) {
                                discountPercentage = selectedVariant.getTotal_discount();
                            }
                            // A discount above zero shows the "% off" label only when
                            // `showPercentage` is set. No discount hides both the original price
                            // and the percentage, whatever `showOriginalPrice` says.
                            if (discountPercentage > 0) {
                                if (showPercentage) {
                                    String percentage = priceFormatter.formatPercentage(String.valueOf(discountPercentage));
                                    itemHolder.discountPercent.setVisibility(View.VISIBLE);
                                    itemHolder.discountPercent.setText(String.format(getString(R.string.msg_percentage_off), percentage));
                                } else {
                                    itemHolder.discountPercent.setVisibility(View.GONE);
                                }
                            } else {
                                itemHolder.mrpPrice.setVisibility(View.GONE);
                                itemHolder.discountPercent.setVisibility(View.GONE);
                            }

                            // The strike-through flag is always applied to the original price
                            // view, whether or not that view is visible.
                            int flag = itemHolder.mrpPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG;
                            itemHolder.mrpPrice.setPaintFlags(flag);

                            // For variants that need shipping, a charge above 0 is formatted with
                            // the "display_price_type_shipping_rate" key. A charge of 0 or less
                            // shows the "shipping applicable" text.
                            if (selectedVariant.isShippingRequires()) {
                                itemHolder.shippingChargesLayout.setVisibility(View.VISIBLE);
                                if(selectedVariant.getShippingCharges()>0.0){
                                    itemHolder.shippingChargesValue.setText(priceFormatter.formatPrice(String.valueOf(selectedVariant.getShippingCharges()), "display_price_type_shipping_rate"));

                                }else{
                                    itemHolder.shippingChargesValue.setText(getResources().getString(R.string.shipping_applicable));

                                }
                            } else {
                                itemHolder.shippingChargesLayout.setVisibility(View.GONE);
                            }

                        } else {
                            // With no matching variant, only the shipping row is hidden. The price
                            // and option views keep whatever they showed from the holder's earlier
                            // use.
                            itemHolder.shippingChargesLayout.setVisibility(View.GONE);
                        }

                        // Tapping the image area opens `ProductDetailsActivity`. It passes a new
                        // `ProductModel` holding only the product id and title under "TAG", and
                        // the cart line's variant id under "ID".
                        itemHolder.userImageLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AnalyticsLogger.log("CarPg-cartViewHolder-mainRelativeLayout-setOnClickListener" + "-id-" + product.getProduct_id());
                                Intent detailsIntent = new Intent(getActivity(), ProductDetailsActivity.class);


                                ProductModel prodd = new ProductModel();
                                prodd.setProduct_id(product.getProduct_id());
                                prodd.setTitle(product.getTitle());


                                detailsIntent.putExtra("TAG", prodd);
                                detailsIntent.putExtra("ID", shoppingCartItem.getVariant_id());
                                startActivity(detailsIntent);
                                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }
                        });
                    } catch (Exception e) {
                        // `this` here is the `CartAdapter`, so the error report is tagged with
                        // "CartAdapter" and not the fragment's class name.
                        ErrorReportTask errorReportTask = new ErrorReportTask(getActivity(), e, ErrorTags.PRIMARY_TAG, ErrorTags.SECONDARY_TAG, this.getClass().getSimpleName());
                        errorReportTask.execute();
                    }

                    break;
                case 2:
                    // The order-details row ignores its holder: `displayOrderDetails` fills the
                    // details itself.
                    displayOrderDetails();
                    break;
                case 4:

                    ExtraMessageHolder extraMessageHolder = (ExtraMessageHolder) holder;

                    // An empty bottom message clears the text but leaves the text colour from the
                    // last binding.
                    if (!TextUtils.isEmpty(bottomMessage)) {

                        if (!TextUtils.isEmpty(bottomMessageColor)) {
                            try {
                                // A colour that `Color.parseColor` rejects is ignored, and the
                                // message is still shown in the view's existing colour.
                                int bottomColour = Color.parseColor(bottomMessageColor);
                                extraMessageHolder.extraMessageText.setTextColor(bottomColour);
                            } catch (Exception e) {

                            }
                        }
                        extraMessageHolder.extraMessageText.setText(bottomMessage);


                    } else {
                        extraMessageHolder.extraMessageText.setText("");
                    }


                    break;
            }
        }

        /**
         * Takes the current quantity from the text field rather than from the model, adds one, and
         * requests an update only if the result differs from the stored quantity. For example, a
         * field showing 3 with a stored 3 gives 4, so updateCartItem runs. An empty field or no
         * network only shows a message.
         */
        private void onPlusClick(ItemHolder itemHolder, int position, View v) {
            cartItemCount = 0;
            if (networkHelper.isNetworkAvailable()) {
                if (!TextUtils.isEmpty(itemHolder.quantityInput.getText().toString())) {
                    int quantity = Integer.parseInt(itemHolder.quantityInput.getText().toString());
                    quantity = quantity + 1;

                    AnalyticsLogger.log("CarPg-plus_ImageView-setOnClickListener-" + "quantity-" + quantity);

                    // If the field shows 2 but the item stores 3, then 2 + 1 equals the stored
                    // value and no update is sent.
                    if (quantity != cartItems.get(position).getQuantity())
                        updateCartItem(position, quantity, "FROM_USER_ACTION");
                } else {
                    showMessage(getString(R.string.cart_edit_quantity_empty));
                }
            } else {
                showMessage(getString(R.string.internet_unavailble));
            }
        }

        /**
         * Mirrors onPlusClick, but it logs the quantity before decrementing. A result below 1
         * deletes the line instead of updating it: a field showing 1 gives 0, which calls
         * deleteCartItem with this row's availability text view.
         */
        private void onMinusClick(ItemHolder itemHolder, int position, View v) {
            cartItemCount = 0;
            if (networkHelper.isNetworkAvailable()) {
                if (!TextUtils.isEmpty(itemHolder.quantityInput.getText().toString())) {
                    int quantity = Integer.parseInt(itemHolder.quantityInput.getText().toString());
                    AnalyticsLogger.log("CarPg-minus_ImageView-setOnClickListener-" + "quantity-" + quantity);
                    quantity = quantity - 1;
                    if (quantity < 1) {
                        deleteCartItem(position, itemHolder.availabilityText);
                    } else {
                        if (quantity != cartItems.get(position).getQuantity())
                            updateCartItem(position, quantity, "FROM_USER_ACTION");
                    }
                } else {
                    showMessage(getString(R.string.cart_edit_quantity_empty));
                }
            } else {
                showMessage(getString(R.string.internet_unavailble));
            }
        }

        /**
         * Reads a JSON rule from the shared preference hide_lineitem_cta. The visibility of the
         * quantity controls changes only when hide_quantity_selector is true, conditions is a
         * non-empty array and the product is non-null. In that case the product is wrapped as
         * object2 of a ConfigModel and checked with appPreferences.matchesConditions. A match
         * hides the controls and, when hide_pdp_action is true, disables the image layout; no
         * match shows the controls. Every other path, including malformed JSON, whose exception is
         * swallowed, leaves the views as they are.
         */
        private void applyHideCtaRules(ProductModel modelItem, ItemHolder itemHolder) {
            try {
                String hideWishlistCta = sharedPrefs.getString("hide_lineitem_cta", "");
                if (!TextUtils.isEmpty(hideWishlistCta)) {
                    JSONObject jsonObject = new JSONObject(hideWishlistCta);
                    if (jsonObject.has("hide_quantity_selector") && jsonObject.getBoolean("hide_quantity_selector")) {
                        if (!jsonObject.isNull("conditions")) {
                            JSONArray cond = jsonObject.getJSONArray("conditions");
                            if (cond.length() > 0) {
                                if (modelItem != null) {
                                    ConfigModel modelConfig = new ConfigModel();
                                    modelConfig.object2 = modelItem;
                                    boolean isValid = appPreferences.matchesConditions(cond, modelConfig);
                                    if (isValid) {
                                        itemHolder.addToCartLayout.setVisibility(View.GONE);
                                        if (jsonObject.has("hide_pdp_action") && jsonObject.getBoolean("hide_pdp_action")) {
                                            itemHolder.userImageLayout.setEnabled(false);
                                        }
                                    } else {
                                        itemHolder.addToCartLayout.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }

        /**
         * Ids equal adapter positions, so an item's id changes whenever rows before it are
         * inserted or removed.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        public class ItemHolder extends RecyclerView.ViewHolder {
            RelativeLayout userImageLayout;
            RelativeLayout shippingChargesLayout;
            ImageView productImage;
            TextView productName;
            TextView subscriptionText;
            DotProgressBar productImageProgress;
            TextView shippingChargesValue;
            EditText quantityInput;
            ImageView minusButton;
            ImageView plusButton;
            TextView quantityValue;
            TextView discountedPrice;
            TextView mrpPrice;
            TextView discountPercent;
            RelativeLayout soldOutLayout;
            RelativeLayout addToCartLayout;
            TextView soldOutFavText;
            TextView soldOutRemoveText;
            TextView variantOption1;
            TextView variantOption2;
            TextView variantOption3;
            TextView availabilityText;
            TextView discountLabelText;

            /**
             * An imageWidth of -1 keeps the layout's own image size. Any other value overrides
             * both width and height, even though only the width is tested.
             */
            public ItemHolder(View v, int imageWidth, int imageHeight) {
                super(v);
                userImageLayout = (RelativeLayout) v.findViewById(R.id.layout_user_image);
                shippingChargesLayout = (RelativeLayout) v.findViewById(R.id.shipping_charges_shopping_cart_relative_layout);
                productImage = (ImageView) v.findViewById(R.id.imgView_product_image);
                productName = (TextView) v.findViewById(R.id.txtview_product_name);
                subscriptionText = (TextView) v.findViewById(R.id.tvSubscriptionString);
                productImageProgress = (DotProgressBar) v.findViewById(R.id.imgView_product_image_pb);
                shippingChargesValue = (TextView) v.findViewById(R.id.shipping_charges_shopping_cart_value_textview);
                quantityInput = (EditText) v.findViewById(R.id.product_item_addtocart_total_quantity);
                soldOutLayout = (RelativeLayout) v.findViewById(R.id.shopping_cart_item_sold_out_RelativeLayout);
                addToCartLayout = (RelativeLayout) v.findViewById(R.id.product_item_addtocart_RelativeLayout);
                minusButton = (ImageView) v.findViewById(R.id.product_item_addtocart_minus);
                plusButton = (ImageView) v.findViewById(R.id.product_item_addtocart_plus);
                soldOutFavText = (TextView) v.findViewById(R.id.shopping_cart_item_sold_out_fav_TextView);
                soldOutRemoveText = (TextView) v.findViewById(R.id.shopping_cart_item_sold_out_remove_TextView);
                variantOption1 = (TextView) v.findViewById(R.id.shopping_cart_item_variant_option_1);
                variantOption2 = (TextView) v.findViewById(R.id.shopping_cart_item_variant_option_2);
                variantOption3 = (TextView) v.findViewById(R.id.shopping_cart_item_variant_option_3);
                quantityValue = (TextView) v.findViewById(R.id.txt_item_qty_value);
                discountedPrice = (TextView) v.findViewById(R.id.txt_price_discounted);
                mrpPrice = (TextView) v.findViewById(R.id.txt_price_mrp);
                discountPercent = (TextView) v.findViewById(R.id.txt_discount_percent);
                availabilityText = (TextView) v.findViewById(R.id.item_availability_textview);
                discountLabelText = (TextView) v.findViewById(R.id.item_discount_lable_textview);
                if (imageWidth != -1) {
                    productImage.getLayoutParams().width = imageWidth;
                    productImage.getLayoutParams().height = imageHeight;
                }
                // Binds the product image to its progress indicator through the analytics
                // tracker's image loader.
                AnalyticsTracker.ImageLoader.attach(activity, productImage, productImageProgress);
            }

        }
    }

    CartDataHelper cartHe;
    TextView totalTextView;
    boolean needToRegisterReceiver;
    long lastActionTime;

    boolean isdefault;
    boolean cart_empty;

    /**
     * Drives the place-order button; each guard that fails stops the flow with a popup, or
     * silently when validateAttributes returns false.
     */
    class CartButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AnalyticsLogger.log("CarPg-PlaceOrderClickListener-onClick");
            //To prevent double clicking.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            // The timestamp moves only on accepted taps, so the window is measured from the last
            // accepted one. For example, an accepted tap at 5000 ms causes a tap at 5800 to be
            // ignored, while a tap at 6000 passes because 1000 is not below 1000.
            lastClickTime = SystemClock.elapsedRealtime();
            if (networkHelper.isNetworkAvailable()) {
                if (validateAttributes()) {
                    // Computed before the receiver check but used only when no receiver is
                    // registered.
                    boolean hasOutOfStockItems = hasOutOfStockItems();
                    if (isReceiverRegistered) {
                        showValidationFailedPopup(getString(R.string.cart_fail_validation_message));
                    } else if (!hasOutOfStockItems) {
                        boolean valid = true;
                        if (integrations != null && integrations.size() > 0) {
                            valid = validateRequiredFields();
                            if (!valid) {
                                // When a required field fails, recyclerView.scrollToPosition is called with
                                // cartItems.size() + 1, a position past the last item row.
                                recyclerView.scrollToPosition(cartItems.size() + 1);
                            }
                        }
                        if (valid) {
                            try {
                                // The overlay is shown with a transparent background (color 0)
                                // before the asynchronous integration event is dispatched.
                                progressBar.setVisibility(View.VISIBLE);
                                loadingLayout.setVisibility(View.VISIBLE);
                                loadingLayout.setBackgroundColor(0);
                                JSONObject ctaObj = new JSONObject();
                                ctaObj.put("type", "place_order");
                                // The callback branches on the result type. A ShoppingCartItem is
                                // passed to sendValidateRequest; null or any other non-JSONObject
                                // sends a null item. A JSONObject takes neither branch, so nothing
                                // further happens here. Analytics are always sent before the
                                // validate request.
                                dispatchIntegrationEvent("cta_click", ctaObj, new TaskCallback() {
                                    @Override
                                    public void onTaskCompleted(Object object) {
                                        if (object != null && object instanceof ShoppingCartItem) {
                                            ShoppingCartItem item = (ShoppingCartItem) object;
                                            sendCartAnalytics();
                                            sendValidateRequest(item);
                                        } else if (object == null || !(object instanceof JSONObject)) {
                                            sendCartAnalytics();
                                            sendValidateRequest((ShoppingCartItem) null);
                                        }
                                    }

                                    @Override
                                    public void onTaskFailed(Object object) {
                                        // On failure only the loading layout is hidden before the
                                        // retry popup is offered.
                                        loadingLayout.setVisibility(View.GONE);
                                        showValidationRetryPopup(getString(R.string.cart_valiaton_failed));
                                    }
                                });
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        // Reached when out-of-stock items exist and no receiver is registered.
                        showValidationFailedPopup(getString(R.string.cart_fail_validation_message));
                    }
                }
            } else {
                // Going offline shows the retry popup rather than the validation-failed one.
                showValidationRetryPopup(getString(R.string.internet_unavailble));
            }
        }
    }

    /**
     * Dispatches on msg.what to the matching result method; unknown codes are ignored.
     */
    private class CartMessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    handleWishlistResult(msg);
                    break;
                case 9:
                    // The saved scroll state is restored before the cart data is applied; code 27
                    // does the same for the list message.
                    restoreRecyclerState();
                    handleCartMessage(msg);
                    break;
                case 8:
                    handleLoginResult(msg);
                    break;
                case 31:
                    handleValidateResponse(msg);
                    break;
                case 43:
                    handlePaymentMessage(msg);
                    break;
                case 35:
                    handleCouponResult(msg);
                    // Unlike the other codes, the coupon result saves recycler state after it is
                    // handled, so a later code 9 or 27 message can restore it.
                    saveRecyclerState();
                    break;
                case 16:
                    handleCheckoutLoginMessage(msg);
                    break;
                case 27:
                    restoreRecyclerState();
                    handleListMessage(msg);
                    break;
                case 34:
                    handleOrderDetailsResult(msg);
                    break;
                case 59:
                    handleRecommendations(msg);
                    break;
                default:
                    break;
            }
        }

    }

}
