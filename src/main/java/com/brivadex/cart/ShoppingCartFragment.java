/*
 * Shows the cart as one RecyclerView of cart lines followed by footer rows for price details,
 * config-driven form fields and an optional script-set message, and runs the coupon, gift card,
 * validation and checkout flows around it. Cart work is delegated to the host activity: requests
 * leave through sendMessageToActivity as a numeric code plus a Bundle, and replies return through
 * a Messenger whose CartHandler routes each code to one handler that redraws views. A cart config
 * fetched in onCreateView decides which offer rows, fields and integrations appear. WebView
 * integrations call back through CartScriptBridge, and flagMap holds back the place-order button
 * until restricted integrations report loaded.
 */
package com.brivadex.cart;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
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
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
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
import com.brivadex.logging.BaseWebBridge;
import com.brivadex.logging.CartHost;
import com.brivadex.view.ErrorSpan;
import com.facebook.FacebookSdk;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.model.discount.DiscountResponse;
import ecommerce.plobalapps.shopify.modules.hooks.HookPostTask;
import ecommerce.plobalapps.shopify.modules.limespot.LimespotConfigTask;
import ecommerce.plobalapps.shopify.modules.nosto.NostoProductsTask;
import ecommerce.plobalapps.shopify.requests.GiftCardValidator;
import ecommerce.plobalapps.shopify.service.discount.DiscountCodeRequest;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plobalapps.android.baselib.ImageLoaderFactory;
import plobalapps.android.baselib.ImageTransformation;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.customView.FlowLayout;
import plobalapps.android.baselib.customView.PAGridLayoutManager;
import plobalapps.android.baselib.customView.PicassoImageLoadedCallback;
import plobalapps.android.baselib.model.AddressModel;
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
import plobalapps.android.baselib.utils.AppDataHandler;
import plobalapps.android.baselib.utils.AppLog;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.ErrorTags;

/**
 * The screen's lifecycle drives the data flow: onCreateView inflates the page and both footers,
 * wires listeners and fetches the config; onResume sends the cart list request; onPause saves the
 * scroll position; onDestroyView drops the local broadcast receiver. Almost every visible change
 * after that is made from a CartHandler reply, so view fields must already be set up before any
 * message comes back.
 */
public class ShoppingCartFragment extends BaseFragment {

    /**
     * Runs when the place-order button is tapped. It checks the config form fields first, then
     * stock, and only after both pass starts the validate request; a failed check shows feedback
     * but never raises the progress overlay.
     */
    class PlaceOrderClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            AnalyticsLogger.log("CarPg-PlaceOrderClickListener-onClick");

            boolean isCartValid = true;
            // The form fields are only checked when the config supplied any. areIntegrationsValid
            // marks every invalid field, not just the first, so the user sees all problems at
            // once.
            if (integrations != null && integrations.size() > 0) {
                isCartValid = areIntegrationsValid();
                if (!isCartValid) {
                    // Scrolls to the form-fields footer. Rows are the cart lines at 0..n-1, the
                    // details footer at n and the fields footer at n+1; with 3 lines that is
                    // position 4, whether or not the extra-message row exists, because that row is
                    // appended after it.
                    cartRecyclerView.scrollToPosition(cartItems.size() + 1);
                }
            }

            if (isCartValid) {
                // A line that is not for sale, or whose variant has its quantity check set, counts
                // as out of stock and blocks the order with a popup instead of a request.
                boolean hasOutOfStockItems = hasOutOfStockItems();

                if (!hasOutOfStockItems) {
                    // Analytics are sent before the request so the reported total is the
                    // paymentAmount currently on screen.
                    sendCartAnalytics();
                    progressBar.setVisibility(View.VISIBLE);
                    progressOverlay.setVisibility(View.VISIBLE);
                    // A transparent overlay blocks taps while keeping the cart visible;
                    // onValidateResponse hides it when the reply arrives.
                    progressOverlay.setBackgroundColor(Color.TRANSPARENT);
                    // The validate reply comes back under code 31 and is handled by
                    // onValidateResponse, which continues the checkout chain on success.
                    validateCart();
                } else {
                    showValidationFailedPopup(getString(R.string.cart_valiaton_failed));
                }
            }
        }
    }

    /**
     * Opens the quantity editor for a cart line. onBindViewHolder stores the row position as the
     * tag of the quantity text, and this listener is shared by all rows.
     */
    class CartItemClickListener implements View.OnClickListener {


        @Override
        public void onClick(View v) {
            // A missing or negative tag is ignored, so a view that was never bound as a cart row
            // cannot open the dialog.
            Integer position = (Integer) v.getTag();
            if (position != null && position >= 0) {
                new EditItemDialog(ShoppingCartFragment.this, position).show();
            }
        }
    }

    private final int pageSize = 10;
    private final int spanCount = 2;
    private final String recyclerStateKey = "recycler_state";
    /**
     * Set on the favourites row in the details footer; opens the container activity with the
     * favourites feature and the current payment amount.
     */
    View.OnClickListener itemClickListener;
    /**
     * Holds at most the key setCheckoutBehaviourWithAddress, mapped to the params JSON string of a
     * hook response. When present it is passed as the "hooks" extra to the login, guest login and
     * checkout activities.
     */
    private HashMap<String, String> checkoutHooks;
    /**
     * Integration id to loaded flag for integrations listed in integrationIds. Entries start false
     * when the integration is rendered and turn true when its page, hook or script finishes;
     * refreshLoadingState shows the place-order button only when all are true.
     */
    private HashMap<String, Boolean> flagMap;
    /**
     * Line item unique id to a JSON string with "message" and an optional "color", written by
     * CartScriptBridge.setMessage and read when a cart row is bound to show its second option
     * line.
     */
    private HashMap<String, String> lineItemMessages;
    /**
     * Form-field integrations from the config's object2, rendered into fieldsContainer. Their
     * values are edited in place by the field views and then passed to the checkout and guest
     * login screens.
     */
    private ArrayList<IntegrationsModel> integrations;
    /**
     * Footer integrations from object1 (product carousels, hooks, webviews), rebuilt by
     * populateIntegrations into integrationsContainer.
     */
    private ArrayList<IntegrationsModel> footerIntegrations;
    /**
     * Webview integrations from object4, placed above or below the total by renderWebViews.
     */
    private ArrayList<IntegrationsModel> footerIntegrations2;
    /**
     * True when the arguments say the fragment sits in MainActivityContainer; the empty-cart
     * button then finishes the activity instead of switching tabs.
     */
    private boolean fromHostActivity;
    private String couponCode;
    private boolean paymentOfflineSelected;
    /**
     * Integrations that declare observers; runWebviewIntegrations walks this list to push cart
     * data into their WebViews on "onload" and "cart_update". The render paths check contains
     * before adding.
     */
    private ArrayList<IntegrationsModel> allIntegrations;
    /**
     * The local cart store. getCartItems reads through it, and a successful delete reply removes
     * the item from it by id.
     */
    private AppDataHandler cartItemRemover;
    /**
     * Set when login or checkout returns an invalid-cart list that is shown instead of the fetched
     * cart. While it is true sendCartRequest does nothing and every row with a variant is shown
     * out of stock; onStop clears it.
     */
    private boolean allowOutOfStock;
    private int selectedPosition = -1;
    /**
     * Null until the first updateCartItems; afterwards it holds the filtered list from
     * getCartItems, or the list passed to CartAdapter.setItems.
     */
    private ArrayList<ShoppingCartItem> cartItems = null;
    private CartItemClickListener tagClickListener = null;
    private PlaceOrderClickListener placeOrderListener = null;
    /**
     * Replaced by a new instance on each updateCartItems and setupCartList call rather than
     * updated in place.
     */
    private CartAdapter cartAdapter = null;
    private RecyclerView cartRecyclerView = null;
    private View rootView = null;
    /**
     * The details footer (order rows, total, coupon and gift card rows, favourites and the
     * below-total container). It is inflated once and wrapped by every DetailsHolder, so its child
     * views can be looked up at any time.
     */
    private View footerView2 = null;
    /**
     * The form-fields footer, inflated once and wrapped by EmptyViewHolder as view type 3.
     */
    private View footerView = null;
    private View bottomView = null;
    private static Bundle sharedArguments;
    private RelativeLayout integrationMainLayout;
    private RelativeLayout favoriteView;
    private LinearLayout orderDetailsContainer;
    private LinearLayout integrationsContainer;
    private LinearLayout aboveTotalContainer;
    private LinearLayout belowTotalContainer;
    private TextView integrationTitleView;
    private LinearLayout fieldsContainer;
    private RelativeLayout couponLayout;
    private RelativeLayout giftCardLayout;
    private RelativeLayout appliedCouponView;
    private ImageView couponSelectIcon;
    private TextView couponCodeView;
    private TextView appliedCouponCodeView;
    private TextView couponStatusView;
    private ArrayList<OrderDetailsItemModel> orderDetailsItems;
    private LayoutInflater inflater = null;
    /**
     * paymentAmount is the signed sum of the order-detail rows, recomputed by displayOrderDetails
     * and passed as "payment_amount" to every screen this fragment starts.
     */
    float subtotal = 0, paymentAmount = 0;
    float gestureLastY = 0;
    private Button continueButton;
    private RelativeLayout progressOverlay;
    private ProgressDialog loadingDialog;
    /**
     * Set by CartScriptBridge for position "bottom". When non-empty the adapter grows by one row,
     * and getItemViewType shifts the footer types so the message is the last row.
     */
    private String cartExtraMessage;
    private String cartExtraMessageColor;
    private ImageConfigModel imageConfig;
    private Utility utility;
    private FlowLayout giftCardFlowLayout;
    private Bundle pendingBundle;
    private boolean isGiftCardEnabled;
    private static boolean showFirstTime = true;
    /**
     * The host activity cast to CartHost; used to report cart updates and to switch tabs from the
     * empty-cart screen.
     */
    private CartHost cartManager;
    private String cartId;
    /**
     * Read from preferences in onCreateView. When true, each product carousel fetches fuller
     * product data after it is first drawn.
     */
    private boolean autoLoadRelated;
    private AppDetailsHelper appSettings;

    /**
     * Registered in onCreateView and unregistered in onDestroyView, so it only rebuilds the footer
     * integrations while the view exists.
     */
    private BroadcastReceiver apiCallReceiver;


    public ShoppingCartFragment() {
        loadingDialog = null;
        isRefreshing = false;
        // Built in the constructor so it exists before onCreateView attaches it to the favourites
        // row.
        itemClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {

                    AnalyticsLogger.log("CarPg-add_more_faviourite_listener-OnClickListener");

                    // The feature_details extra names the favourites feature and the container id
                    // the container activity is opened with.
                    JSONObject featureObject = new JSONObject();
                    featureObject.put("feature_name", getString(R.string.label_favorite));
                    featureObject.put("container_id", "6");

                    Intent intent = new Intent(getActivity()
                            .getApplicationContext(),
                            MainActivityContainer.class);

                    // The current total travels with every screen this fragment opens; here it is
                    // whatever displayOrderDetails last computed.
                    intent.putExtra("payment_amount", paymentAmount);
                    intent.putExtra("feature_details",featureObject.toString() );
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                } catch (Exception e) {
                    // Any failure building or starting the intent is reported and the tap does
                    // nothing else.
                    new ErrorReportTask(getActivity(), e, ErrorTags.appId,
                            ErrorTags.sourceTag, getClass().getSimpleName()).execute();
                }


            }
        };
        // The broadcast it listens for is sent by populateIntegrations after its config task
        // finishes, so the carousels are rebuilt once the new settings are in place.
        apiCallReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                populateIntegrations();

            }
        };
        this.isRefreshing = false;
    }


    private DotProgressBar progressBar = null;
    /**
     * Holds the "true"/"false" string from a validate reply or an activity result; only the
     * comparison against those two values is used.
     */
    private String cartValidText = "";
    /**
     * Guards against overlapping cart list requests: sendCartRequest sets it and returns early
     * while it is set, and the list reply, or a reply arriving while the fragment is detached,
     * clears it.
     */
    private boolean isRefreshing;
    /**
     * Ids from the config's restricted_action_ids. An integration whose id is listed hides the
     * place-order button and adds a false entry to flagMap until it reports that it has loaded.
     */
    private ArrayList<String> integrationIds;
    /**
     * Fetches the cart page config on an IO thread and applies it on the main thread. The emitted
     * ConfigModel carries four slots: object1 footer integrations, object2 form fields, object3 a
     * settings JSONObject and object4 the above/below-total webviews. Errors are dropped, so on
     * failure no footer is configured and the cart list waits for the order-details reply to fill
     * it.
     */
    private void fetchCartConfig() {

        // ** get cart page configuration
        GetConfigHandler configHandler = new GetConfigHandler(appContext, getString(R.string.cart),  new JSONObject());
        configHandler.sendRequest().observeOn(AndroidSchedulers.mainThread()).
                subscribeOn(Schedulers.io()).subscribe(new DisposableObserver<Object>() {
            @Override
            public void onNext(Object config) {
                handleConfig((ConfigModel) config);
            }

            @Override
            public void onError(Throwable exception) {
            }

            @Override
            public void onComplete() {
            }

            public void handleConfig(ConfigModel cm) {

                // The reply may arrive after the fragment is detached, when getString and the
                // views can no longer be used, so everything is skipped then.
                if (isAdded()) {

                    // Rows are filled first so the footers configured below have an adapter to
                    // appear in.
                    updateCartItems();
                    JSONObject obj = new JSONObject();

                    // ** get configuration for display/hide coupon and gift card
                    try {
                        // object3 is the settings object. Missing flags default to false, and a
                        // malformed value is swallowed by the inner catch with both flags left
                        // false.
                        if (cm.object3 != null) {
                            obj = (JSONObject) cm.object3;
                            boolean hasCoupon = false;
                            boolean hasGiftCard = false;
                            try {
                                hasCoupon = obj.has(getString(R.string.has_discount_coupon)) ? obj.getBoolean(getString(R.string.has_discount_coupon)) : false;
                                hasGiftCard = obj.has(getString(R.string.has_gift_card)) ? obj.getBoolean(getString(R.string.has_gift_card)) : false;
                            } catch (Exception e) {
                            }
                            try {
                                // When either offer type is on, the offers block and the gift card
                                // row are shown; the coupon row and its divider are hidden when
                                // only gift cards are enabled. With both flags false nothing is
                                // changed here.
                                if (hasCoupon || hasGiftCard) {
                                    RelativeLayout offersLayout = footerView2.findViewById(R.id.summary_discount_relativeLayout);
                                    TextView offersDivider = footerView2.findViewById(R.id.offers_divider);
                                    offersLayout.setVisibility(View.VISIBLE);
                                    showDiscountInfo();
                                    giftCardLayout.setVisibility(View.VISIBLE);
                                    if (hasCoupon) {
                                        couponLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        couponLayout.setVisibility(View.GONE);
                                        offersDivider.setVisibility(View.GONE);
                                    }
                                }
                                // The ids arrive as a JSON array written as a string. An empty
                                // array leaves integrationIds as it was, which is null on first
                                // load.
                                if(obj.has("restricted_action_ids")) {
                                    String arrayData = obj.getString("restricted_action_ids");
                                    JSONArray restrictedActionsArray = new JSONArray(arrayData);

                                    if (restrictedActionsArray.length() > 0) {
                                        integrationIds = new ArrayList<>();
                                        for (int i = 0; i < restrictedActionsArray.length(); i++) {
                                            integrationIds.add(restrictedActionsArray.getString(i));
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    } catch (Exception e) {
                    }

                    if (cm.object2 != null) {
                        integrations = (ArrayList<IntegrationsModel>) cm.object2;

                        if (integrations != null && integrations.size() > 0) {
                            // obj is still the empty JSONObject when object3 was null, so the
                            // title stays hidden in that case.
                            if(obj.has(getString(R.string.title))){
                                try {
                                    integrationTitleView.setText(obj.getString(getString(R.string.title)));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                integrationTitleView.setVisibility(View.VISIBLE);

                            }
                            // renderFields builds one view per form integration;
                            // areIntegrationsValid later walks the same container.
                            fieldsContainer.setVisibility(View.VISIBLE);
                            renderFields();
                        } else {
                            fieldsContainer.setVisibility(View.GONE);
                            // With no form fields the whole fields block is hidden, leaving the
                            // fields footer row empty.
                            integrationMainLayout.setVisibility(View.GONE);
                        }
                    } else {
                        integrationMainLayout.setVisibility(View.GONE);

                    }


                    // A null slot leaves the container's visibility untouched, while an empty list
                    // hides it.
                    if (cm.object1 != null) {
                        footerIntegrations = (ArrayList<IntegrationsModel>) cm.object1;
                        if (footerIntegrations != null && footerIntegrations.size() > 0) {
                            integrationsContainer.setVisibility(View.VISIBLE);
                            // Footer integrations need the cart product ids, which updateCartItems
                            // above has just loaded.
                            populateIntegrations();
                        } else {
                            integrationsContainer.setVisibility(View.GONE);
                        }
                    }

                    // object4 controls the above-total container; belowTotalContainer is shown on
                    // demand by renderWebViews.
                    if (cm.object4 != null) {
                        footerIntegrations2 = (ArrayList<IntegrationsModel>) cm.object4;
                        if (footerIntegrations2 != null && footerIntegrations2.size() > 0) {
                            aboveTotalContainer.setVisibility(View.VISIBLE);
                            renderWebViews();
                        } else {
                            aboveTotalContainer.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }


    /**
     * Builds the whole page, wires listeners and starts the config fetch. The cart contents are
     * not requested here; onResume does that.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        AnalyticsLogger.log("CarPg-onCreateView");
        cartManager = (CartHost) getActivity();
        // The fragment expects arguments: b is dereferenced before the null check further down.
        Bundle b = getArguments();


        // showEmptyCart chooses its button action from this id; anything other than "secondary" or
        // "drawer" takes the default branch.
        cartId="primary";

        if(b.containsKey("typeOfCart"))
            cartId=b.getString("typeOfCart");

        //** position of the page
        if(b.containsKey("page_position"))
            selectedPosition = b.getInt("page_position");

        if(getArguments() != null){
            if(getArguments().containsKey("is_MainActivityContainer")){
                fromHostActivity = getArguments().getBoolean("is_MainActivityContainer", false);
            }
        }

        this.inflater = inflater;

        // Inflated without a parent, so the root layout's own layout params are not applied.
        this.rootView = inflater.inflate(R.layout.shopping_cart_page_36,
                null);

        utility = Utility.getInstance(appContext.getApplicationContext());

        appSettings = AppDetailsHelper.getInstance();
        this.cartRecyclerView = rootView
                .findViewById(R.id.layout_shopping_cart_items);
        continueButton = rootView.findViewById(R.id.btn_place_order);


        // A grid layout manager with one span lays the rows out as a single column.
        cartRecyclerView.setLayoutManager(new PAGridLayoutManager(appContext, 1));
        // Both footers are inflated against the RecyclerView for correct layout params but not
        // attached; the adapter attaches them as rows later.
        this.footerView2 = inflater.inflate(
                R.layout.shopping_cart_footer_42, cartRecyclerView,
                false);
        this.footerView = inflater.inflate(
                R.layout.shopping_cart_integrations_36, cartRecyclerView,
                false);

        allIntegrations = new ArrayList<>();

        couponLayout = footerView2.findViewById(R.id.layout_coupon_code);
        giftCardFlowLayout = footerView2.findViewById(R.id.payment_options_gift_card_flow_layout);
        appliedCouponView = footerView2.findViewById(R.id.shopping_cart_applied_coupon_view);
        couponCodeView = footerView2.findViewById(R.id.txtview_couponcode);
        appliedCouponCodeView = footerView2.findViewById(R.id.shopping_cart_applied_coupon_code_tv);
        couponStatusView = footerView2.findViewById(R.id.shopping_cart_applied_coupon_code_success_status_tv);
        couponSelectIcon = footerView2.findViewById(R.id.img_coupon_select);
        couponSelectIcon.setColorFilter(ContextCompat.getColor(appContext, R.color.light_gray_text_color));
        giftCardLayout = footerView2.findViewById(R.id.layout_gift_card);

        // The preference key comes from a resource string; the flag only controls the extra
        // product fetch after carousels are drawn.
        autoLoadRelated = prefs.getBoolean(getString(R.string.tag_shopify_currency), false);

        // Opens the coupon dialog only while no coupon is applied; once one is applied the row
        // shows it and removal goes through couponSelectIcon instead.
        couponLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (TextUtils.isEmpty(AppConfig.appliedCouponCode)) {
                    showApplyCouponDialog();

                }
            }
        });

        giftCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGiftCouponDialog();
            }
        });

        // The icon is visible only while a coupon is applied (see showDiscountInfo), so this path
        // always removes an existing coupon.
        couponSelectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRemoveCouponWarning(getString(R.string.msg_are_you_sure_coupon));
            }
        });

        favoriteView = (RelativeLayout) footerView2
                .findViewById(R.id.shopping_cart_faviorite_view);

        orderDetailsContainer = (LinearLayout) footerView2.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);
        integrationsContainer = (LinearLayout) footerView2.findViewById(R.id.shopping_cart_footer_integration_linearlayout);


        favoriteView.setOnClickListener(itemClickListener);

        fieldsContainer = (LinearLayout) footerView.findViewById(R.id.shopping_cart_integration_linearlayout);
        integrationMainLayout = (RelativeLayout) footerView.findViewById(R.id.shopping_cart_integration_main_relative);
        integrationTitleView = footerView.findViewById(R.id.shopping_cart_integration_details_textview);
        aboveTotalContainer = (LinearLayout) rootView.findViewById(R.id.shopping_cart_top_integration_linearlayout);
        bottomView = rootView.findViewById(R.id.shopping_cart_top_integration_linearlayout_border_view);
        belowTotalContainer = (LinearLayout) footerView2.findViewById(R.id.shopping_cart_middle_integration_linearlayout);


        loadingDialog = new ProgressDialog(appContext);

       progressBar = rootView.findViewById
                (R.id.cart_progressBar);
        // Brought to front so the dots draw above progressOverlay, which covers the same area.
        progressBar.bringToFront();
        progressOverlay = (RelativeLayout) rootView.findViewById
                (R.id.product_details_transparent_view);

        //**added to remove clicking on the background ingnoring clicking on overlay layout by making its onclicklistener
        // overrode empty function
        progressOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        flagMap = new HashMap<String, Boolean>();
        checkoutHooks = new HashMap<String, String>();
        lineItemMessages = new HashMap<String, String>();
        // Loaded before any request is sent so sendCartRequest and validateCart can attach the
        // "sync" value.
        loadSyncToken();
        cartItemRemover = AppDataHandler.getInstance(appContext);
        // Created before onResume sends the first request, so every reply has a Handler to land
        // in. CartHandler has no Looper argument and binds to the thread running onCreateView, so
        // handlers run on the main thread.
        messenger = new Messenger(new CartHandler());
        // Starts empty; displayOrderDetails does nothing with it until an order-details reply
        // replaces it.
        orderDetailsItems = new ArrayList<OrderDetailsItemModel>();
        tagClickListener = new CartItemClickListener();
        placeOrderListener = new PlaceOrderClickListener();

        try {

            // The check compares the simple class name of the host, so only that container
            // activity is told the fragment entered and a screen view is tracked from here.
            if (getActivity().getClass().getSimpleName()
                    .equalsIgnoreCase("MainActivityContainer")) {
                ((MainActivityContainer) getActivity()).onFragmentEntered(this);
                trackScreenView();
            }


        } catch (Exception e) {
            new ErrorReportTask(appContext, e, ErrorTags.appId,
                    ErrorTags.sourceTag, getClass().getSimpleName()).execute();
        }

        // Kept for CartAdapter, which sizes product images from its view type; when absent, rows
        // use the unset -1 sizes.
        if (AppConfig.appModel.getImageConfigModel() != null) {
            imageConfig = AppConfig.appModel.getImageConfigModel();
        }

        // Paired with the unregister in onDestroyView; registering in onCreateView keeps one
        // registration per created view.
        LocalBroadcastManager.getInstance(appContext).registerReceiver(apiCallReceiver, new IntentFilter("limespot_apicall_broadcast"));

        // ** fetch the default cart page configuration
        fetchCartConfig();
        commonUtils.trackScreen(getString(R.string.tag_analytics_cart), getActivity());
        return rootView;
    }

    /**
     * Re-reads the cart from the store and rebuilds the adapter. With items it also refreshes the
     * order-detail rows and restores the last saved scroll position; with none it switches to the
     * empty-cart layout.
     */
    private void updateCartItems() {

        cartItems = getCartItems();
        if (cartItems != null && cartItems.size() > 0) {
            // A new adapter per refresh means every row is rebound, including the details footer,
            // whose bind re-runs displayOrderDetails.
            cartAdapter = new CartAdapter();
            cartRecyclerView.setAdapter(cartAdapter);
            cartRecyclerView.setVisibility(View.VISIBLE);
            displayOrderDetails();
            restoreRecyclerState();
        } else {
            // The list is empty here, so clear only matters when it was replaced by
            // CartAdapter.setItems; any failure is printed and ignored.
            showEmptyCart();
            try{
                cartItems.clear();
                if(cartAdapter!=null){
                    cartAdapter.notifyDataSetChanged();

                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns the stored cart lines whose product has no product_type. Typed lines, such as those
     * built by parseCartItem from a "type" entry, stay in the store but never appear as rows, in
     * counts or in the ids sent to integrations; e.g. a store with one plain line and one typed
     * line yields a list of one.
     */
    public ArrayList<ShoppingCartItem> getCartItems(){

            ArrayList<ShoppingCartItem> all_items = cartItemRemover.getCartItems();
            ArrayList<ShoppingCartItem> items = new ArrayList<ShoppingCartItem>();
            for (int i = 0; i < all_items.size(); i++) {
                if (all_items.get(i).getProduct().getProduct_type() == null)
                    items.add(all_items.get(i));
            }
             return items;

    }

    public void trackScreenView() {
        trackCartAnalytics();

    }

    /**
     * Sends one screen event with the cart feature name and platform macro; any exception is
     * reported and otherwise ignored.
     */
    private void trackCartAnalytics() {

        try {
            JSONObject featureJSONOBJ = new JSONObject();

            String feature_name = getString(R.string.tag_analytics_cart);
            featureJSONOBJ.put(getString(R.string.tag_analytics_feature_name),
                    feature_name);
            featureJSONOBJ.put(getString(R.string.tag_analytics_action),
                    getString(R.string.tag_analytics_screens));
            HashMap<String, Object> macros = new HashMap<>();
            macros.put(getString(R.string.tag_analytics_macro_platform),
                    getString(R.string.tag_analytics_macro_value_platform));
            commonUtils.trackEvent(macros, featureJSONOBJ);

        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, AppConfig.appModel.getApp_id(), "",
                    getClass().getSimpleName()).execute();
        }

    }

    /**
     * Saves the list's scroll state into the static savedRecyclerState, so a later instance of
     * this fragment can restore it.
     */
    @Override
    public void onPause() {

        super.onPause();

        AnalyticsLogger.log("CarPg-onPause");
        saveRecyclerState();
    }


    /**
     * Each return to the page refreshes the cart, unless sendCartRequest finds a request already
     * running or a returned invalid-cart list on screen.
     */
    @Override
    public void onResume() {

        super.onResume();

        AnalyticsLogger.log("CarPg-onResume");

        // When the side menu had this cart feature selected, the selection is cleared;
        // sendCartRequest then resets menuPositionSet.
        if (MainMenuTypeThree.menuPositionSet) {
            if (MainMenuTypeThree.featureIdSelected
                    .equalsIgnoreCase(getActivity().getResources().getString(
                            R.string.config_shop_cart))) {
                MainMenuTypeThree.featureIdSelected = "";
            }
        }

        sendCartRequest();
        Bundle bundle = new Bundle();
        bundle.putString("TAG", getResources().getString(R.string.cart_order_details));
        // Asks the host for order details; the reply is handled by handleOrderDetailsResponse
        // through CartHandler code 34.
        sendMessageToActivity(34, bundle);
    }


    /***
     * to diaplay the order details into respective layout(footer view)
     */
    private void displayOrderDetails() {

        AnalyticsLogger.log("CarPg-displayOrderDetails");
        if (orderDetailsItems != null) {
            // An order details list with no rows is treated as an empty cart when there are no items.
            if (orderDetailsItems.size() == 0) {
                if (cartItems == null || cartItems.size() == 0) {
                    showEmptyCart();
                }
            } else {
                View container;
                // Looked up again because a DetailsHolder may have replaced the field; both point
                // into the same footerView2.
                orderDetailsContainer = (LinearLayout) footerView2.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);
                orderDetailsContainer.removeAllViews();
                // Reset before the loop, so the total is derived only from the current rows and
                // never from a previous run.
                paymentAmount = 0;
                for (int i = 0; i < orderDetailsItems.size(); i++) {
                    OrderDetailsItemModel model = orderDetailsItems.get(i);
                    container = inflater.inflate(R.layout.order_details_item, null);
                    TextView nameView = (TextView) container.findViewById(R.id.order_details_item_name_textview);
                    TextView valueView = (TextView) container.findViewById(R.id.order_details_item_value_textview);
                    String name = model.getName();
                    float value = model.getAmount();
                    nameView.setText(name);
                    // The shipping row is matched by its display name against a resource string;
                    // only an exact zero amount shows the free label in green.
                    if (name.equalsIgnoreCase(getString(R.string.shipping_charges)) && value == 0.0f) {
                        valueView.setText(getString(R.string.label_free));
                        valueView.setTextColor(getResources().getColor(R.color.green));

                    } else {
                        valueView.setText(commonUtils.formatPrice(String.valueOf(model
                                .getAmount())));

                    }
                    if (model.isAdd())
                        paymentAmount += model.getAmount();
                    else
                        paymentAmount -= model.getAmount();
                    orderDetailsContainer.addView(container);
                }

                TextView deleteBtn = (TextView) footerView2
                        .findViewById(R.id.txt_edit_total_value);
                // This view shows the grand total in the footer; updateCartSummary writes the same
                // amount into the bottom bar.
                deleteBtn.setText(commonUtils.formatPrice(String.valueOf(paymentAmount)));

                // The summary is only refreshed when there are order rows; an empty detail list
                // with items leaves the previous summary in place.
                updateCartSummary();
            }

        }
    }

    /**
     * Shows the bottom bar with the item count and total, and undoes what showEmptyCart hides. The
     * count sums quantities, not lines: lines of quantity 3 and 1 show 4.
     */
    private void updateCartSummary() {

        TextView itemTextView = (TextView) rootView
                .findViewById(R.id.txtview_item_count);
        TextView amountText = (TextView) rootView.findViewById(R.id.txtview_total);
        int itemCount = 0;
        for (int i = 0; i < cartItems.size(); i++) {
            itemCount += cartItems.get(i).getQuantity();
        }
        itemTextView.setText(String.format(
                appContext.getString(R.string.msg_items_count),
                String.valueOf(itemCount)));
        amountText.setText(String.format(
                appContext.getString(R.string.msg_total_tems_count),
                commonUtils.formatPrice(String.valueOf(paymentAmount))));
        // The place-order button gets its listener here, so it does nothing until a summary has
        // been shown at least once.
        continueButton.setOnClickListener(placeOrderListener);
        RelativeLayout totalPriceLayout = rootView.findViewById(R.id.layout_item_rupees);
        // The separate total strip is hidden; the total is shown in the place-order bar and the
        // details footer.
        totalPriceLayout.setVisibility(View.GONE);
        cartRecyclerView.setVisibility(View.VISIBLE);
        RelativeLayout priceDetailslayout = footerView2.findViewById(R.id.layout_price_details);
        priceDetailslayout.setVisibility(View.VISIBLE);
        RelativeLayout layoutPlaceOrder = rootView.findViewById(R.id.layout_place_order);
        layoutPlaceOrder.setVisibility(View.VISIBLE);
        RelativeLayout layoutPageEmpty = rootView.findViewById(R.id.shopping_cart_page_empty_RelativeLayout);
        layoutPageEmpty.setVisibility(View.GONE);

    }


    private Messenger messenger;

    /***
     * to send message to activity to perform certain actions
     */
    public void sendMessageToActivity(int event, Bundle bundle) {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).handleFragmentMessage(event,
                    bundle, messenger);
        }
    }

    /***
     * to handle the response after receiving message from host activity
     */
    private void handleRequestResult(Message msg) {

        try {

            msg.getData().getBoolean("REQUEST_STATUS");

        } catch (Exception e) {
            new ErrorReportTask(appContext, e, ErrorTags.appId,
                    ErrorTags.sourceTag, cartManager.getClass().getSimpleName()).execute();

        }
    }

    /**
     * Static, so it is shared by every instance and outlives the fragment; written by
     * saveRecyclerState and read by restoreRecyclerState.
     */
    private static Bundle savedRecyclerState;
    float subtotalAmount;
    float discountAmount;
    View.OnClickListener clickListener;

    /**
     * Handles replies to message 59. For carousel types the integration's view travels in the
     * bundle as its details object, set in populateIntegrations before the request; the spinner is
     * hidden, and the products fill a horizontal list or the view is removed on failure.
     * local_delivery replies rebuild the form fields so the new time slots appear. Exceptions are
     * swallowed.
     */
    private void handleRelatedProductsResponse(Message msg) {
        try {
            Bundle bundle = msg.getData();
            boolean REQUEST_STATUS = bundle.getBoolean("REQUEST_STATUS");
            if (bundle.containsKey(getString(R.string.type))) {
                String integrationType = bundle.getString(getString(R.string.type));
                switch (integrationType) {
                    case "Upsell":
                    case "CrossSell":
                    case "BoughtTogether":
                    case "Related":
                        IntegrationsModel integrationsModel = (IntegrationsModel) bundle.getSerializable(getString(R.string.integrations));
                        View view = (View) integrationsModel.getDetailsObject();
                        RelativeLayout progressBarLayout = view
                                .findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout);
                        progressBarLayout.setVisibility(View.GONE);

                        if (REQUEST_STATUS) {
                            // The product list is read as a raw ArrayList and handed to
                            // ProductAdapter together with the integration type, so the adapter
                            // can tell the carousels apart.
                            ArrayList productList = bundle.getParcelableArrayList(getString(R.string.list));
                            RelativeLayout horizontalScrollMainLayout = view
                                    .findViewById(R.id.horizontal_scroll_products_relativeLayout);
                            horizontalScrollMainLayout.setVisibility(View.VISIBLE);

                            RecyclerView recyclerView = view
                                    .findViewById(R.id.horizontal_scroll_products_recyclerView);
                            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(
                                    context, RecyclerView.HORIZONTAL, false);
                            recyclerView.setLayoutManager(mLayoutManager);
                            recyclerView.setHasFixedSize(true);

                            ProductAdapter adapter = new ProductAdapter(
                                    context.getApplicationContext(), productList, integrationType,
                                    getString(R.string.tag_analytics_cart),
                                    null, false);
                            recyclerView.setAdapter(adapter);

                            // The extra fetch happens only when the preference flag is on; the
                            // carousel is already drawn with what the reply carried.
                            if (autoLoadRelated)
                                loadProductDetails(productList, adapter);

                        } else {
                            integrationsContainer.removeView(view);
                        }
                        break;
                    case "local_delivery":
                        // On failure the fields are still rebuilt while online, so the time picker
                        // comes back enabled or disabled to match the model; offline, only a
                        // message is shown.
                        if (REQUEST_STATUS) {
                            this.renderFields();
                        } else {
                            //check for internet connectivity
                            if (networkHelper.isConnected())
                                this.renderFields();
                            else {
                                String message = getString(R.string.check_internet);
                                showErrorMessage(message);
                            }
                        }
                        break;
                }
            } else if (bundle.containsKey(getString(R.string.message))) {
                String message = bundle.getString(getString(R.string.message));
                showErrorMessage(message);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Does nothing when no state was ever saved; otherwise it applies the last saved layout
     * manager state to the current list.
     */
    private void restoreRecyclerState() {
        if (savedRecyclerState != null) {
            Parcelable listState = savedRecyclerState.getParcelable("recycler_state");
            cartRecyclerView.getLayoutManager().onRestoreInstanceState(listState);
        }
    }

    /**
     * Called before each cart and order-details reply is handled, because those handlers may
     * replace the adapter and would otherwise lose the scroll position.
     */
    private void saveRecyclerState() {
        savedRecyclerState = new Bundle();
        Parcelable listState = cartRecyclerView.getLayoutManager().onSaveInstanceState();
        savedRecyclerState.putParcelable("recycler_state", listState);
    }

    /**
     * Handles code 8 replies tagged is_user_loged_in. A logged-in user with a connection only gets
     * the transparent overlay here; otherwise a message is shown or, unless the application
     * handles login itself, LoginActivity opens with request code 303.
     */
    private void handleLoginResponse(Message msg) {
        try {
            Bundle bundle = msg.getData();
            boolean REQUEST_STATUS = bundle.getBoolean("REQUEST_STATUS");
            if (bundle.containsKey("TAG")) {
                String TAG = bundle.getString("TAG");
                if (TAG.equalsIgnoreCase(getString(R.string.is_user_loged_in))) {
                    if (bundle.getBoolean(getString(R.string.is_user_loged_in))) {
                        //check for internet connectivity

                        if (networkHelper.isConnected()) {
                            progressBar.setVisibility(View.VISIBLE);
                            progressOverlay.setVisibility(View.VISIBLE);
                            progressOverlay.setBackgroundColor(Color.TRANSPARENT);
                        } else {
                            String message = getString(R.string.check_internet);
                            showErrorMessage(message);
                        }
                    } else {
                        //show login screen
                        if (!MyApplication.getInstance().isLoginHandled(requireActivity())) {
                            Intent intent = new Intent(context, LoginActivity.class);
                            intent.putExtra("payment_amount", paymentAmount);
                            intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_place_order));
                            startActivityForResult(intent, 303);
                            getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ErrorReportTask errorReportTask = new ErrorReportTask(getActivity(), ex, ErrorTags.ERROR_SOURCE, ErrorTags.ERROR_TYPE, this.getClass().getSimpleName());
            errorReportTask.execute();
        }
    }

    /**
     * Handles code 35 coupon replies: hides the progress views and shows the reply's message when
     * the request failed. CartHandler restores the scroll position after this returns.
     */
    private void handleCouponResponse(Message msg) {
        try {
            if (isAdded()) {
                Bundle bundle = msg.getData();
                boolean REQUEST_STATUS = bundle.getBoolean("REQUEST_STATUS");
                bundle.getBoolean("remove_coupon_code");
                if (bundle.containsKey("TAG")) {
                    String TAG = bundle.getString("TAG");
                    if (TAG.equalsIgnoreCase(getString(R.string.coupon))) {
                        progressBar.setVisibility(View.GONE);
                        progressOverlay.setVisibility(View.GONE);
                        if (!REQUEST_STATUS) {
                            String message = bundle.getString(getString(R.string.message));
                            showErrorMessage(message);
                        }
                    } else {
                        TAG.equalsIgnoreCase(getString(R.string.tag_details));
                    }
                }

            } else {
                // Even when detached the progress views are hidden, so a later reattach does not
                // find a stuck overlay.
                progressBar.setVisibility(View.GONE);
                progressOverlay.setVisibility(View.GONE);
            }
            ensureSavedState();
        } catch (Exception ex) {
            ErrorReportTask errorReportTask = new ErrorReportTask(getActivity(), ex, ErrorTags.ERROR_SOURCE, ErrorTags.ERROR_TYPE, this.getClass().getSimpleName());
            errorReportTask.execute();
        }
    }

    /**
     * Handles code 34 replies. On success, when the bundle carries the order-details key, it asks
     * for the order rows with message 27, which lands in onCartItemsResponse.
     */
    private void handleOrderDetailsResponse(Message msg) {
        if (isAdded()) {
            try {
                Bundle bundle = msg.getData();
                boolean REQUEST_STATUS = bundle.getBoolean("REQUEST_STATUS");
                // The list is made visible even before the status is checked, undoing the hide
                // done by sendCartRequest.
                cartRecyclerView.setVisibility(View.VISIBLE);
                if (REQUEST_STATUS) {
                    if (bundle.containsKey(getString(R.string.cart_order_details))) {
                        bundle.getBoolean(getString(R.string.cart_order_details));
                        Bundle b = new Bundle();
                        b.putString("TAG", getResources().getString(R.string.list));
                        sendMessageToActivity(27, b);
                    }

                }
            } catch (Exception ex) {
                ErrorReportTask errorReportTask = new ErrorReportTask(getActivity(), ex, ErrorTags.ERROR_SOURCE, ErrorTags.ERROR_TYPE, this.getClass().getSimpleName());
                errorReportTask.execute();
            }
        }
    }

    /**
     * Rebuilds one view per form integration: "text", "note", "local_delivery" and "checkbox"; any
     * other type adds nothing. Each view is tagged with its IntegrationsModel, which
     * areIntegrationsValid reads back by child order. An exception stops the loop silently,
     * leaving the views already added.
     */
    public void renderFields() {
        fieldsContainer.removeAllViews();
        try {
            for (int i = 0; i < integrations.size(); i++) {
                final IntegrationsModel integration = integrations.get(i);

                View view = null;
                switch (integration.getType()) {
                    case "text":
                        TextView tv = new TextView(context);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        );

                        params.setMargins((int) getResources().getDimension(R.dimen.top_margin_10), (int) getResources().getDimension(R.dimen.top_margin_10), (int) getResources().getDimension(R.dimen.top_margin_10), (int) getResources().getDimension(R.dimen.top_margin_10));
                        tv.setLayoutParams(params);
                        tv.setText(Html.fromHtml(integration.getLabel()));

                        // For "text" the details object holds a line count; a positive count makes
                        // the text collapsible after that many lines.
                        int lines = (int) integration.getDetailsObject();

                        if (lines > 0) {
                            // The arguments run in a different order from the parameter names: the
                            // label text is the full text restored on expand, and the last
                            // argument is the line count used when collapsing again.
                            setExpandableText(tv, lines, getString(R.string.view_more), integration.getLabel(), lines);
                        }
                        view = tv;
                        break;

                    case "note":
                        view = inflater.inflate(R.layout.ui_material_midtext, null);
                        final EditText editText = (EditText) view
                                .findViewById(R.id.ui_Material_midText_EditText);
                        editText.setHint(integration.getLabel());
                        editText.setText(integration.getValue());
                        final TextInputLayout inputLayout = view.findViewById(R.id.ui_Material_midText_TextInputLayout);

                        // Every edit is written straight into the model, so the value survives a
                        // rebuild of the fields and reaches checkout. The first edit after a
                        // validation error also clears that error.
                        editText.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                if (!TextUtils.isEmpty(inputLayout.getError())) {
                                    inputLayout.setErrorEnabled(false);
                                    inputLayout.setError(null);
                                }
                                integration.setValue(s.toString());
                            }

                            @Override
                            public void afterTextChanged(Editable editable) {
                            }
                        });

                        // While the note has focus the parent is asked not to intercept touches,
                        // so the field scrolls its own text instead of the cart list moving.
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

                    case "local_delivery":
                        view = createLocalDeliveryView(integration);
                        break;

                    case "checkbox":
                        view = inflater.inflate(R.layout.ui_checkbox, null);
                        CheckBox checkBox = view.findViewById(R.id.ui_checkbox);
                        TextView business_email_marketing_textView = view.findViewById(R.id.ui_checkbox_textView);
                        RelativeLayout ui_checkbox_relative = view.findViewById(R.id.ui_checkbox_relative);
                        business_email_marketing_textView.setText(Html.fromHtml(integration.getLabel()));
                        business_email_marketing_textView.setMovementMethod(LinkMovementMethod.getInstance());

                        // Any stored value counts as checked, so a rebuild keeps the box ticked.
                        if (!TextUtils.isEmpty(integration.getValue()))
                            checkBox.setChecked(true);

                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton,
                                                         boolean isChecked) {
                                // Ticking stores default_values when set, else the literal
                                // DO_NOT_TRACK; unticking stores an empty value, which fails
                                // validation for a required checkbox.
                                if (isChecked) {
                                    if (!TextUtils.isEmpty(integration.getDefault_values()))
                                        integration.setValue(integration.getDefault_values());
                                    else
                                        integration.setValue("DO_NOT_TRACK");
                                } else {
                                    integration.setValue("");
                                }
                            }
                        });

                        // Tapping the label toggles the box. The label also uses
                        // LinkMovementMethod, so links inside it still respond to their own taps.
                        business_email_marketing_textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                checkBox.setChecked(!checkBox.isChecked());
                            }
                        });
                        break;
                }

                if (view != null) {
                    view.setTag(integration);
                    fieldsContainer.addView(view);
                }
            }
        } catch (Exception e) {
            String s = e.getMessage();
        }
    }

    /**
     * Rebuilds the above/below-total webviews from footerIntegrations2; only the "webview" type
     * creates a view. Cached HTML is preferred over a network load, and each view is stored as its
     * integration's details object so runWebviewIntegrations can find the WebView later.
     * Exceptions stop the loop silently.
     */
    public void renderWebViews() {
        belowTotalContainer.removeAllViews();
        aboveTotalContainer.removeAllViews();
        try {
            for (int i = 0; i < footerIntegrations2.size(); i++) {
                final IntegrationsModel integration = footerIntegrations2.get(i);

                View view = null;
                switch (integration.getType()) {
                    case "webview":
                        view = inflater.inflate(R.layout.webview_integrations, null);
                        DotProgressBar webview_1_progressBar = view.findViewById(R.id.webview_1_progressBar);
                        WebView webview_1_webview = view.findViewById(R.id.webview_1_webview);
                        webview_1_progressBar.setVisibility(View.GONE);

                        WebViewClient webViewClient = new WebViewClient();
                        webview_1_webview.setWebViewClient(webViewClient);

                        webview_1_webview.getSettings().setJavaScriptEnabled(true);
                        // Exposes CartScriptBridge to page scripts as the global "AndroidBridge".
                        webview_1_webview.addJavascriptInterface(new CartScriptBridge(getContext()), "AndroidBridge");

                        String file_contentCheck = "";
                        String version = "";

                        if (!TextUtils.isEmpty(integration.getVersion())) {
                            version = integration.getVersion();
                        }

                        String integrationID = "";
                        if (!TextUtils.isEmpty(integration.getIntegration_id())) {
                            integrationID = integration.getIntegration_id();
                            // The cache key joins a fixed prefix, the integration id and its
                            // version; id 42 with version 3 reads the key "cart_webviews423". A
                            // missing id skips the cache and loads the URL.
                            file_contentCheck = prefs.getString("cart_webviews" + integrationID + version, "");
                        }

                        if (TextUtils.isEmpty(file_contentCheck)) {
                            webview_1_webview.loadUrl(integration.getValue());
                        } else {
                            // Cached HTML is loaded with the integration URL as base URL, so
                            // relative links resolve and isSameOrigin still treats that host as
                            // the page's own.
                            webview_1_webview.loadDataWithBaseURL(
                                    integration.getValue(),
                                    file_contentCheck,
                                    "text/html; charset=UTF-8",
                                    null, null);
                        }

                        ArrayList<ObserverModel> observerModelArrayList = integration.getObserverModelArrayList();
                        new JSONObject();
                        // Only integrations that declare observers are registered for
                        // runWebviewIntegrations; the contains check keeps repeated renders from
                        // adding duplicates.
                        if (observerModelArrayList != null && observerModelArrayList.size() > 0) {
                            if (!allIntegrations.contains(integration)) {
                                allIntegrations.add(integration);
                            }
                        }

                        integration.setDetailsObject(view);
                        // A restricted integration hides the place-order button and starts as not
                        // loaded; onPageFinished below flips its flag.
                        if (integrationIds != null && integrationIds.size() > 0) {
                            if (!TextUtils.isEmpty(integration.getIntegration_id())) {
                                if (integrationIds.contains(integration.getIntegration_id())) {
                                    continueButton.setVisibility(View.GONE);
                                    flagMap.put(integration.getIntegration_id(), false);
                                }
                            }
                        }

                        // This client replaces the plain one set above. Each finished page runs
                        // the "onload" observers of every registered integration, not only this
                        // one.
                        webview_1_webview.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                runWebviewIntegrations("onload");
                                if (integrationIds != null && integrationIds.size() > 0) {
                                    if (!TextUtils.isEmpty(integration.getIntegration_id()))
                                        if (integrationIds.contains(integration.getIntegration_id())) {
                                            flagMap.put(integration.getIntegration_id(), true);
                                            refreshLoadingState();
                                        }
                                }
                            }

                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                // Keeps same-origin navigation inside the WebView and sends other
                                // links to an outside app.
                                return openOutsideOrigin(activity, url, integration.getValue());
                            }
                        });
                        break;
                }

                if (view != null) {
                    // Integrations with position above_total_view go above the total; every other
                    // position goes into the details footer below it.
                    if (integration.getPosition().equalsIgnoreCase("above_total_view")) {
                        view.setTag(integration);
                        aboveTotalContainer.setVisibility(View.VISIBLE);
                        aboveTotalContainer.addView(view);
                    } else {
                        view.setTag(integration);
                        belowTotalContainer.setVisibility(View.VISIBLE);
                        belowTotalContainer.addView(view);
                    }
                }
            }
        } catch (Exception e) {
            String s = e.getMessage();
        }
    }

    /**
     * Static bundle that putCartState writes into; onActivityCreated replaces it with the bundle
     * the system passes in, which is null on first creation.
     */
    private static Bundle savedState;

    /**
     * Set to true by setupCartList and by the CartAdapter constructors, and set to false while
     * rows are bound.
     */
    private boolean inStock;

    float touchX;
    float touchY;
    float touchDelta;

    /**
     * Rebuilds the footer integrations from footerIntegrations. Nothing is drawn when the cart is
     * empty, because the product ids are required; the container is still cleared first. Each type
     * is mapped to a numeric case; unknown types map to -1 and add no view.
     */
    public void populateIntegrations() {

        integrationsContainer.removeAllViews();

        // comma-separated product ids of the cart items
        String cartProductIds = "";
        // Builds a comma-separated id list in cart order; products 11 and 12 give "11,12".
        if (cartItems != null && cartItems.size() > 0) {
            for (int i = 0; i < cartItems.size(); i++) {
                if (!TextUtils.isEmpty(cartProductIds)) {
                    cartProductIds = cartProductIds + ",";
                }
                cartProductIds = cartProductIds + cartItems.get(i).getProduct().getProduct_id();
            }
        }

        if (!TextUtils.isEmpty(cartProductIds)) {
            try {

                for (int k = 0; k < footerIntegrations.size(); k++) {
                    final IntegrationsModel integration = footerIntegrations.get(k);
                    String type = integration.getType();

                    int keyValue = -1;
                    switch (type) {
                        case "Upsell":
                            keyValue = 0;
                            break;
                        case "CrossSell":
                            keyValue = 1;
                            break;
                        case "BoughtTogether":
                            keyValue = 2;
                            break;

                        case "Related":
                            keyValue = 3;
                            break;
                        case "hooks":
                            keyValue = 4;
                            break;
                        case "webview":
                            keyValue = 5;
                            break;

                        case "nosto":
                            keyValue = 6;
                    }
                    View v = null;
                    switch (keyValue) {
                        case 0:  // Upsell product
                        case 1:  // CrossSell product
                        case 2:  // BoughtTogether products
                        case 3: {  // RelatedProducts
                            v = inflater.inflate(R.layout.horizontal_scroll_products_view, null);
                            TextView textView = (TextView) v.findViewById(R.id.horizontal_scroll_products_textView);
                            textView.setText(integration.getLabel());

                            // sending limespot event to get updated products list
                            if (AppConfig.LimespotConfig.enabled) {
                                boolean needToCall = true;
                                long currentTime = System.currentTimeMillis();
                                // The expiry is a stored time in milliseconds compared with the
                                // current clock; a missing value of 0 always counts as expired.
                                long limespotWorkingHours = prefs.getLong("LIMESPOTEXPIRE_DATE", 0L);
                                if (!TextUtils.isEmpty(AppConfig.LimespotConfig.accountId) && currentTime < limespotWorkingHours) {

                                    Bundle dataBundle = new Bundle();
                                    dataBundle.putString("TAG", "LIMESPOT");
                                    dataBundle.putString(getString(R.string.type), integration.getType());
                                    dataBundle.putString("ID", cartProductIds);
                                    dataBundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_cart));
                                    dataBundle.putSerializable(getResources().getString(R.string.integrations), integration);
                                    // The view must be attached before the request, since
                                    // handleRelatedProductsResponse finds its spinner and list
                                    // through this details object.
                                    integration.setDetailsObject(v);
                                    sendMessageToActivity(59, dataBundle);
                                    needToCall = false;
                                }
                                // The global running flag keeps several carousels, or repeated
                                // renders, from starting parallel config tasks; both the result
                                // and the error path clear it.
                                if (needToCall && !AppConfig.LimespotConfig.syncRunning) {
                                    AppConfig.LimespotConfig.syncRunning = true;
                                    new LimespotConfigTask(getContext()).getObservable()
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribeOn(Schedulers.newThread())
                                            .subscribe(new Observer() {
                                                @Override
                                                public void onSubscribe(Disposable d) {

                                                }

                                                @Override
                                                public void onNext(Object object) {
                                                    handleLimespotResult((Bundle) object);
                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    AppConfig.LimespotConfig.syncRunning = false;

                                                }

                                                @Override
                                                public void onComplete() {

                                                }

                                                public void handleLimespotResult(Bundle dataBundle) {
                                                    AppConfig.LimespotConfig.syncRunning = false;

                                                    // notify listeners that the limespot settings were refreshed
                                                    Intent lintent = new Intent("limespot_apicall_broadcast");
                                                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(lintent);

                                                }

                                            });

                                }
                            }

                            break;
                        }

                        case 4: { // Hooks
                            // Hook integrations add no view; they only post the cart to a URL and
                            // may install a checkout hook.
                            sendIntegrationEvent(integration);
                            break;
                        }

                        // Same as the webview branch of renderWebViews, except the URL is always
                        // loaded and no cached HTML is used.
                        case 5: { // Webview
                            v = inflater.inflate(R.layout.webview_integrations, null);
                            DotProgressBar webview_progressBar = (DotProgressBar) v.findViewById(R.id.webview_1_progressBar);
                            WebView webView = (WebView) v.findViewById(R.id.webview_1_webview);
                            webview_progressBar.setVisibility(View.GONE);
                            webView.setVisibility(View.VISIBLE);
                            webView.setWebViewClient(new WebViewClient());
                            WebSettings webSettings = webView.getSettings();
                            webSettings.setJavaScriptEnabled(true);
                            webView.addJavascriptInterface(new CartScriptBridge(getContext()), "AndroidBridge");

                            // load hooks data here
                            final ArrayList<ObserverModel> observerModelArrayList = integration.getObserverModelArrayList();
                            webView.loadUrl(integration.getValue());
                            if (observerModelArrayList != null && observerModelArrayList.size() > 0 && !allIntegrations.contains(integration)) {
                                allIntegrations.add(integration);
                            }

                            integration.setDetailsObject(v);

                            // integrations requiring callback for loading blocks
                            if (integrationIds != null && integrationIds.size() > 0 && !TextUtils.isEmpty(integration.getIntegration_id()) && integrationIds.contains(integration.getIntegration_id())) {
                                continueButton.setVisibility(View.GONE);

                                flagMap.put(integration.getIntegration_id(), false);
                            }

                            // webview callback
                            webView.setWebViewClient(new WebViewClient() {
                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    runWebviewIntegrations("onload");

                                    if (integrationIds != null && integrationIds.size() > 0 && !TextUtils.isEmpty(integration.getIntegration_id()) && integrationIds.contains(integration.getIntegration_id())) {
                                        flagMap.put(integration.getIntegration_id(), true);
                                        refreshLoadingState();
                                    }
                                }

                                @Override
                                public boolean shouldOverrideUrlLoading(WebView webview, String url) {
                                    return openOutsideOrigin(activity, url, integration.getValue());
                                }
                            });
                            break;
                        }
                        // Requests products for the first cart line's product id only; the view
                        // shows its spinner until the task emits and is removed on error or when
                        // the list comes back empty.
                        case 6: { // Nosto
                            v = inflater.inflate(R.layout.horizontal_scroll_products_view, null);

                            TextView textView = (TextView) v.findViewById(R.id.horizontal_scroll_products_textView);
                            textView.setText(integration.getLabel());

                            final RelativeLayout header_layout = (RelativeLayout) v.findViewById(R.id.horizontal_scroll_products_header_relativeLayout);
                            final ImageView imageView = (ImageView) v.findViewById(R.id.horizontal_scroll_products_imageView);

                            // Stored so handleProducts can find the view again from the
                            // integration rather than from the closure.
                            integration.setDetailsObject(v);
                            final String itemsProductId;
                            if (cartItems.size() > 0) {
                                itemsProductId = cartItems.get(0).getProduct().getProduct_id();

                            } else {
                                itemsProductId = "";
                            }

                            NostoProductsTask nostoProductsAsyncTask = new NostoProductsTask(activity.getApplicationContext(), new Bundle(), "", itemsProductId,
                                    integration.getExtra_details(), integration.getValue());

                            final View finalV = v;
                            nostoProductsAsyncTask.getObservable().subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Observer() {
                                                   @Override
                                                   public void onSubscribe(Disposable d) {

                                                   }

                                                   @Override
                                                   public void onNext(Object object) {
                                                       handleProducts((ArrayList) object);

                                                   }

                                                   @Override
                                                   public void onError(Throwable e) {

                                                       if (isAdded()) {
                                                           RelativeLayout progressBar_layout = (RelativeLayout) finalV.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout);
                                                           progressBar_layout.setVisibility(View.GONE);
                                                           integrationsContainer.removeView(finalV);
                                                       }


                                                   }

                                                   @Override
                                                   public void onComplete() {

                                                   }

                                                   public void handleProducts(ArrayList<ProductModel> productModels) {

                                                       if (isAdded()) {
                                                           View view = (View) integration.getDetailsObject();

                                                           RelativeLayout progressBar_layout = (RelativeLayout) view.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout);
                                                           progressBar_layout.setVisibility(View.GONE);


                                                           if (productModels != null && productModels.size() > 0) {
                                                               RelativeLayout headerRelativeLayout = (RelativeLayout) view.findViewById(R.id.horizontal_scroll_products_relativeLayout);
                                                               headerRelativeLayout.setVisibility(View.VISIBLE);

                                                               final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.horizontal_scroll_products_recyclerView);
                                                               recyclerView.setLayoutManager(new LinearLayoutManager(activity.getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
                                                               recyclerView.setHasFixedSize(true);

                                                               // The loop's type string goes to the adapter, so
                                                               // these carousels are labelled with the integration
                                                               // type.
                                                               final ProductAdapter productAdapter = new ProductAdapter(activity.getApplicationContext(), productModels, type, getString(R.string.tag_analytics_pdp), null, false);
                                                               recyclerView.setAdapter(productAdapter);

                                                               if (autoLoadRelated)
                                                                   loadProductDetails(productModels, productAdapter);
                                                           } else {
                                                               // no widget details - removing the grid and progress bar
                                                               integrationsContainer.removeView(view);
                                                           }
                                                       }

                                                   }


                                               }

                                    );
                            break;
                        }
                    }

                    // Views are added in footerIntegrations order; hook integrations leave v null
                    // and add nothing.
                    if (v != null) {
                        v.setTag(integration);
                        integrationsContainer.addView(v);
                    }
                }
            } catch (Exception ex) {
                String withErrorMsg = ex.getMessage();

            }
        }
    }

    /**
     * Builds a request of app details plus screen, event and cart JSON. Only integrations with
     * event "onload" and id "POST" post it to the integration URL. The reply's first action can
     * install setCheckoutBehaviourWithAddress into checkoutHooks, which later travels to checkout;
     * a reply without it drops any hook installed earlier.
     */
    private void sendIntegrationEvent(final IntegrationsModel integration) {

        try {

            Context appCtx = activity.getApplicationContext();
            JSONObject mainRequest = appSettings.buildAppDetails(appCtx, (AddressModel) null);

            // A failure while adding cart details is swallowed, and the request is still sent with
            // whatever was added.
            try {
                mainRequest.put("screen", "cart");
                mainRequest.put("event", integration.getEvent());

                // building cart details
                JSONObject cartJson = appSettings.buildCartDetails(appCtx, cartItems, integrations);
                mainRequest.put("cart", cartJson);
            } catch (Exception e) {
            }

            // integrations requiring callback for loading blocks
            if (integrationIds != null && integrationIds.size() > 0 && !TextUtils.isEmpty(integration.getIntegration_id()) && integrationIds.contains(integration.getIntegration_id())) {
                continueButton.setVisibility(View.GONE);
                flagMap.put(integration.getIntegration_id(), false);
            }

            if (!TextUtils.isEmpty(integration.getEvent()) && integration.getEvent().equalsIgnoreCase("onload") && integration.getId().equals("POST"))
                new HookPostTask(integration.getValue(), mainRequest).getObservable()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.newThread())
                        .subscribe(new Observer() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(Object object) {
                                handleActionsResponse((JSONObject) object);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // For a restricted integration that is not required, a failed post
                                // brings the button back; otherwise only the missing-connection
                                // case shows a message, and the button stays hidden.
                                if (integrationIds != null && integrationIds.size() > 0 && !TextUtils.isEmpty(integration.getIntegration_id())) {
                                    if (integrationIds.contains(integration.getIntegration_id()) && !integration.isRequired()) {
                                        continueButton.setVisibility(View.VISIBLE);
                                    } else {
                                        if (!networkMonitor.isOnline())
                                            showErrorMessage(getString(R.string.check_internet));
                                    }
                                }

                                // A failed post also removes any previously installed address hook
                                // and unregisters the integration's observers.
                                if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                    checkoutHooks.remove("setCheckoutBehaviourWithAddress");
                                    allIntegrations.remove(integration);
                                }
                            }

                            @Override
                            public void onComplete() {

                            }

                            public void handleActionsResponse(JSONObject jsonObject) {

                                boolean actionProcessed;

                                // The flag is set before the body is parsed, so even a reply
                                // without actions counts as loaded.
                                if (integrationIds != null && integrationIds.size() > 0 && !TextUtils.isEmpty(integration.getIntegration_id()) && integrationIds.contains(integration.getIntegration_id())) {
                                    flagMap.put(integration.getIntegration_id(), true);
                                    refreshLoadingState();
                                }

                                actionProcessed = false;
                                try {
                                    JSONArray jsonArray;
                                    if ((jsonArray = jsonObject.getJSONArray("actions")) != null && jsonArray.length() > 0) {

                                        // only the first action is processed
                                        JSONObject actionJson = jsonArray.getJSONObject(0);
                                        final String key = actionJson.getString("call");

                                        // set checkout behaviour with address
                                        if (key.equalsIgnoreCase("setCheckoutBehaviourWithAddress")) {
                                            final JSONObject params = actionJson.getJSONObject("params");
                                            final String url = params.getString("url");
                                            if (params != null && !TextUtils.isEmpty(url)) {
                                                actionProcessed = true;
                                                // The whole params object is stored as a string; the
                                                // activities started with the "hooks" extra receive
                                                // this map.
                                                checkoutHooks.put(key, params.toString());
                                                final ArrayList<ObserverModel> observerModelArrayList2 = integration.getObserverModelArrayList();
                                                if (observerModelArrayList2 != null && observerModelArrayList2.size() > 0) {
                                                    allIntegrations.add(integration);
                                                }
                                            }
                                        }
                                    }

                                    // Any reply that did not install the hook removes one
                                    // installed earlier, so the hook reflects the latest response.
                                    if (!actionProcessed && checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                        checkoutHooks.remove("setCheckoutBehaviourWithAddress");
                                        allIntegrations.remove(integration);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        });
        } catch (Exception e) {
        }

    }

    /**
     * For a WebView's shouldOverrideUrlLoading: links on the integration's own origin stay inside
     * the WebView by returning false. Any other link goes to an ACTION_VIEW intent, and true stops
     * the WebView from loading it. A failure to start that activity is swallowed, so the tap
     * simply does nothing.
     */
    public static boolean openOutsideOrigin(Context context, String url, String baseUrl) {
        if (isSameOrigin(url, baseUrl)) {
            return false;
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Two URLs share an origin when scheme and host match ignoring case and ports are equal; paths
     * are ignored. Uri.getPort returns -1 when no port is written, so a link with an explicit port
     * 443 against a base without a port compares 443 with -1 and does not match. A null on either
     * side, or a base without scheme or host, never matches.
     */
    public static boolean isSameOrigin(String url, String baseUrl) {
        if (url == null || baseUrl == null) return false;
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(baseUrl);
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
                && base.getPort() == target.getPort();
    }

    /**
     * Builds the date and time pickers for one local delivery integration whose details object is
     * a CartLocalDeliveryModel. Choosing a date asks the host for time slots (59); the reply
     * rebuilds the fields, so this method runs again and reads the refreshed slot list. The
     * integration value is only filled once a time is chosen.
     */
    private View createLocalDeliveryView(final IntegrationsModel integration) {

        final View localDeliveryView = inflater.inflate(R.layout.cart_local_delivery, null);
        final CartLocalDeliveryModel cartLocalDeliveryModel = (CartLocalDeliveryModel) integration.getDetailsObject();

        // declaring UI elements
        final EditText dateButton = (EditText) localDeliveryView.findViewById(R.id.ui_datepicker_btn);
        final EditText timeButton = (EditText) localDeliveryView.findViewById(R.id.ui_timepicker_btn);
        final TextInputLayout dateTextInputLayout = (TextInputLayout) localDeliveryView.findViewById(R.id.ui_datepicker_textinput);
        final TextInputLayout timeTextInptLayout = (TextInputLayout) localDeliveryView.findViewById(R.id.ui_timePicker_textinput);
        final DotProgressBar dotProgressButton = (DotProgressBar) localDeliveryView.findViewById(R.id.ui_timepicker_btn_progress);

        // The stored display date is written as year/month/day without zero padding, the same
        // format onDateSet produces.
        final String displayDate = cartLocalDeliveryModel.getSelected_display_date();
        if (!TextUtils.isEmpty(displayDate)) dateButton.setText(displayDate);

        // date picker input click
        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);
                if (!TextUtils.isEmpty(displayDate)) {
                    // format should be yyyy/mm/dd
                    try {

                        // Parts y, 3 and 9 open the picker at month index 2, day 9, since the
                        // picker counts months from 0. A stored value that does not split into
                        // three numbers leaves the picker on today.
                        String[] dateData = displayDate.split("/");
                        if (dateData.length == 3) {
                            year = Integer.parseInt(dateData[0]);
                            month = Integer.parseInt(dateData[1]) - 1;
                            day = Integer.parseInt(dateData[2]);
                        }

                    } catch (Exception e) {
                        //selected date corrupted
                    }
                }

                DatePickerDialog datePickerDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {

                        // The picker's date is turned into a calendar to get the short month and
                        // weekday names for the long display form.
                        final Calendar cal = new GregorianCalendar(view.getYear(), view.getMonth(),
                                view.getDayOfMonth());
                        final String month_string = DateFormat.format("MMM", cal.getTime()).toString();
                        final String selectedDate = year + "/" + (monthOfYear + 1) + "/" + dayOfMonth;

                        boolean processNextStep = true;
                        if (!TextUtils.isEmpty(cartLocalDeliveryModel.getSelected_display_date())) {
                            // Picking the date already stored does nothing, so no new slot request
                            // is sent.
                            if (cartLocalDeliveryModel.getSelected_display_date().equals(selectedDate)) {
                                processNextStep = false;
                            }
                        }
                        if (processNextStep) {

                            final String selectedDay = DateFormat.format("EEE", cal.getTime()).toString();
                            // The long form is weekday, short month, day and year with a trailing
                            // space; it is the text placed before between in the integration
                            // value.
                            final String displayableDate = selectedDay + " " + month_string + " " + dayOfMonth + " " + year + " ";
                            dateButton.setText(selectedDate);
                            cartLocalDeliveryModel.setSelected_date(displayableDate);
                            cartLocalDeliveryModel.setSelected_display_date(selectedDate);

                            Bundle dataBundle = new Bundle();
                            dataBundle.putString("TAG", getString(R.string.cart));
                            dataBundle.putString(getString(R.string.type), "local_delivery");
                            dataBundle.putSerializable("local_delivery", integration);
                            // The integration, with its updated model, is sent to the host; the
                            // reply arrives in handleRelatedProductsResponse as local_delivery.
                            sendMessageToActivity(59, dataBundle);

                            // show progress while the time slots are fetched
                            dotProgressButton.setVisibility(View.VISIBLE);
                            timeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            timeButton.setText(getString(R.string.select_time_text));
                            // The time picker stays disabled until the reply rebuilds the fields
                            // with new slots.
                            timeButton.setEnabled(false);

                            // reset selected time
                            cartLocalDeliveryModel.setSelected_time("");
                            // A new date invalidates any earlier time: the model, the integration
                            // value and the slot list are all cleared.
                            integration.setValue("");
                            ArrayList<String> timeListArrayList = cartLocalDeliveryModel.getTimeListArrayList();
                            if (timeListArrayList != null && timeListArrayList.size() > 0) {
                                timeListArrayList.clear();
                            }
                        }
                    }
                }, year, month, day);

                // One second before now is the earliest selectable date, so today stays
                // selectable.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                datePickerDialog.show();
            }
        });

        if (!TextUtils.isEmpty(cartLocalDeliveryModel.getSelected_time())) {
            timeButton.setText(cartLocalDeliveryModel.getSelected_time());
        }

        // Captured when the view is built; the button is enabled only when this list has slots, so
        // a rebuild is needed to see new ones.
        final ArrayList<String> timeSlots = cartLocalDeliveryModel.getTimeListArrayList();
        if (timeSlots != null && timeSlots.size() > 0) timeButton.setEnabled(true);
        else {
            timeButton.setEnabled(false);
        }

        timeButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(final View v) {


                int savedIndex = -1;
                if (!TextUtils.isEmpty(cartLocalDeliveryModel.getSelected_time())) {
                    for (int i = 0; i < timeSlots.size(); i++) {
                        // Slots are listed with to, while the stored time uses and; comparing
                        // after the replacement finds the slot, e.g. stored "9 and 11" matches
                        // slot "9 to 11".
                        if (cartLocalDeliveryModel.getSelected_time().equals(timeSlots.get(i).replace("to", "and"))) {
                            savedIndex = i;
                            break;
                        }
                    }
                }
                final int savedPosition = savedIndex;
                final CharSequence[] cs = timeSlots.toArray(new CharSequence[timeSlots.size()]);
                AlertDialog.Builder builder = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
                else
                    builder = new AlertDialog.Builder(activity);


                builder.setSingleChoiceItems(cs, savedPosition, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        final String selected_time = timeSlots.get(item).replace("to", "and");
                        String saved_selected_time = cartLocalDeliveryModel.getSelected_time();
                        boolean processNextStep = true;
                        if (!TextUtils.isEmpty(saved_selected_time)) {
                            if (selected_time.equals(saved_selected_time)) {
                                processNextStep = false;
                            }
                        }
                        if (processNextStep) {
                            timeButton.setText(selected_time);
                            cartLocalDeliveryModel.setSelected_time(selected_time);
                            // The value sent with the order joins the long date and the slot,
                            // giving text shaped like weekday month day year, then between 9 and
                            // 11.
                            integration.setValue(cartLocalDeliveryModel.getSelected_date() + " between " + selected_time);
                            // A validation error on the time field is cleared and its red text
                            // restored to black once a slot is chosen.
                            if (!TextUtils.isEmpty(timeTextInptLayout.getError())) {
                                timeTextInptLayout.setErrorEnabled(false);
                                timeTextInptLayout.setError(null);
                                timeButton.setTextColor(ContextCompat.getColor(activity, R.color.black));
                            }
                        }
                        dialog.dismiss();
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });


        return localDeliveryView;
    }

    /**
     * Collapses or expands a TextView after layout, once the line count is known. The view's first
     * text is kept in its tag. The listener removes itself, so each call handles exactly one
     * layout pass; linkifyText's click calls this again with the other state.
     */
    public void setExpandableText(final TextView textView, final int maxLine,
                                  final String expandText, final String viewMore, final int colorClickableText) {

        if (textView.getTag() == null) {
            textView.setTag(textView.getText());
        }
        ViewTreeObserver vto = textView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {

                ViewTreeObserver vto = textView.getViewTreeObserver();
                vto.removeGlobalOnLayoutListener(this);

                // A count of 0 keeps only the first line before adding the expand label.
                if (maxLine == 0) {
                    int lineEndIndex = textView.getLayout().getLineEnd(0);
                    String text_Sub_V1 = textView.getText().subSequence(0,
                            lineEndIndex - expandText.length() + 1).toString();
                    text_Sub_V1 = text_Sub_V1 + " " + expandText;
                    textView.setText(text_Sub_V1);

                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setText(
                            linkifyText(
                                    Html.fromHtml(textView.getText().toString()),
                                    textView,
                                    maxLine,
                                    expandText,
                                    viewMore,
                                    colorClickableText),
                            TextView.BufferType.SPANNABLE);


                } else if (maxLine > 0 && textView.getLineCount() > maxLine) {
                    int lineEndIndex = textView.getLayout().getLineEnd(maxLine - 1);
                    String text_Sub_V1 = textView.getText().subSequence(0,
                            lineEndIndex - expandText.length() + 1).toString();
                    text_Sub_V1 = text_Sub_V1 + " " + expandText;
                    textView.setText(text_Sub_V1);

                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setText(
                            linkifyText(
                                    Html.fromHtml(textView.getText().toString()),
                                    textView,
                                    maxLine,
                                    expandText,
                                    viewMore,
                                    colorClickableText),
                            TextView.BufferType.SPANNABLE);

                } else if (maxLine > 0 && textView.getLineCount() <= maxLine) {
                    // Text that already fits is shown whole from the full-text argument, with no
                    // label.
                    String text_Sub_V1 = viewMore;
                    textView.setText(Html.fromHtml(text_Sub_V1));

                } else {
                    // The expanded state (maxLine -1) shows the full text followed by the label
                    // passed in, such as the view-less string.
                    String text_Sub_V1 = viewMore + " " + expandText;
                    textView.setText(text_Sub_V1);

                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setText(
                            linkifyText(
                                    Html.fromHtml(textView.getText().toString()),
                                    textView,
                                    maxLine,
                                    expandText,
                                    viewMore,
                                    colorClickableText),
                            TextView.BufferType.SPANNABLE);

                }
            }
        });
    }

    private static Bundle savedArgs;

    private int response = -1;
    private String syncToken;

    /**
     * Makes the first occurrence of the label clickable. A click on a collapsed view re-runs
     * setExpandableText with -1 and the view-less label; a click on an expanded one collapses it
     * back to the stored line count with the view-more label.
     */
    private SpannableStringBuilder linkifyText(final Spanned text, final TextView textView, final int collapsedMaxLines, final String viewMoreString, final String originalString, final int originalMaxLines) {
        String content = text.toString();
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        if (content.contains(viewMoreString)) {
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Setting the same layout params requests a new layout pass, so the listener
                    // added by the next setExpandableText call fires.
                    textView.setLayoutParams(textView.getLayoutParams());
                    textView.invalidate();
                    if (collapsedMaxLines != -1) {
                        setExpandableText(textView, -1, getString(R.string.view_less), originalString, originalMaxLines);
                    } else {
                        setExpandableText(textView, originalMaxLines, getString(R.string.view_more), originalString, originalMaxLines);
                    }
                }
            }, content.indexOf(viewMoreString), content.indexOf(viewMoreString) + viewMoreString.length(), 0);
        }
        return builder;
    }

    /**
     * For a successful list reply, marks the cart as in stock, stores it in the saved bundle and
     * rebuilds the adapter; binding rows can then set inStock to false again.
     */
    private void setupCartList(Bundle data) {
        AnalyticsLogger.log("CarPg-handleProductOutOfStock");
        try {
            if (data.getBoolean("REQUEST_STATUS")) {
                if (data.containsKey("TAG") && data.getString("TAG").equalsIgnoreCase(getString(R.string.list))) {
                    inStock = true;
                    putCartState();

                    cartAdapter = new CartAdapter(inStock);
                    cartRecyclerView.setAdapter(cartAdapter);

                }
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorTags.CATEGORY, ErrorTags.LABEL, this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * When the validate response is received, send the view type request.
     */
    private void onValidateResponse(Message m) {
        try {
            // The progress views are hidden first, so they also clear when the tag does not match.
            progressBar.setVisibility(View.GONE);
            progressOverlay.setVisibility(View.GONE);

            Bundle data = m.getData();

            boolean requestStatus = data.getBoolean("REQUEST_STATUS");
            if (data.getString("TAG").equalsIgnoreCase(getString(R.string.validate))) {
                if (requestStatus) {
                    cartValidText = data.getString(getString(R.string.cartValid));
                    if (cartValidText.equalsIgnoreCase("true")) {
                        progressOverlay.setVisibility(View.VISIBLE);
                        progressOverlay.setBackgroundColor(Color.TRANSPARENT);
                        Bundle bundle = new Bundle();
                        bundle.putString("ID", getString(R.string.get_view_type));
                        sendMessageToActivity(16, bundle);
                    } else {
                        if (data.containsKey(getString(R.string.message))) {
                            showValidationFailedPopup(data.getString(getString(R.string.message)));
                        }

                    }
                } else {

                    if (data.containsKey(getString(R.string.message))) {
                        showValidationFailedPopup(data.getString(getString(R.string.message)));
                    }

                }
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorTags.CATEGORY, ErrorTags.LABEL, this.getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // Writes the cart into the static bundle rather than outState, so it outlives this
            // instance.
            putCartState();
            ensureSavedState();
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorTags.CATEGORY, ErrorTags.LABEL, this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Creates the static bundle if needed and stores the stock flag and the current cart list
     * under isFromPlaceOrder and Synclist.
     */
    private void putCartState() {
        if (savedState == null) {
            savedState = new Bundle();
        }
        savedState.putBoolean("isFromPlaceOrder", inStock);
        savedState.putSerializable("Synclist", cartItems);
    }

    private void ensureSavedState() {
        try {
            if (savedState == null) {
                savedState = new Bundle();
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorTags.CATEGORY, ErrorTags.LABEL, this.getClass().getSimpleName()).execute();
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Replaces the static bundle with the system's one, which may be null.
        savedState = savedInstanceState;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Clearing the flag lets the next onResume fetch the cart again instead of keeping the
        // returned invalid-cart list on screen.
        allowOutOfStock = false;

    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(apiCallReceiver);
        super.onDestroyView();
    }

    /**
     * Returns true at the first line that is not for sale or whose variant has its quantity check
     * set. Any exception, such as a line whose variant id is not in its product's list, is
     * reported and the method returns false.
     */
    private boolean hasOutOfStockItems() {
        try {
            AnalyticsLogger.log("CarPg-checkForOutOfStockItems");

            for (int i = 0; i < cartItems.size(); i++) {
                ShoppingCartItem cartItem = cartItems.get(i);
                Variant v = utility.getVariantByVariantId(cartItem.getVariant_id(), cartItem.getProduct().getVariantList());

                if (cartItem.isAvailableForSale() == false) {
                    return true;
                }

                boolean variantLevelInventory = v.isQuantityCheck();

                if (allowOutOfStock && v.isQuantityCheck()) {
                    variantLevelInventory = true;
                }

                if (variantLevelInventory) {
                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorTags.CATEGORY, ErrorTags.LABEL, this.getClass().getSimpleName()).execute();
        }
        return false;

    }

    /**
     * Handles code 9 replies by tag: update, delete, list and add_all each refresh rows and ask
     * for new order details (27). Replies that arrive while detached only reset isRefreshing and
     * the progress views.
     */
    private void onCartResponse(Message m) {
        try {
            if (isAdded()) {
                Bundle data = m.getData();
                boolean requestStatus = data.getBoolean("REQUEST_STATUS");
                if (data.containsKey("TAG")) {
                    String tag = data.getString("TAG");
                    // Quantity change reply; updateItem sends it with the new quantity and a FROM
                    // source.
                    if (tag.equalsIgnoreCase(getString(R.string.tag_update))) {

                        progressBar.setVisibility(View.GONE);
                        progressOverlay.setVisibility(View.GONE);
                        if (requestStatus) {
                            // Tested on the list held before refresh; updateCartItems re-reads the
                            // store in the other branch.
                            if (cartItems.size() == 0) {
                                showEmptyCart();
                            } else {
                                updateCartItems();
                            }
                            if (data.containsKey(getString(R.string.tag_update))) {
                                String msg = getResources().getString(R.string.product_update_to_cart);
                                String from = "";
                                if (data.containsKey("FROM")) {
                                    from = data.getString("FROM");
                                } else {
                                    from = "FROM_USER_ACTION";
                                }
                                // Updates made by the app itself do not run the integrations
                                if (!from.equals("FROM_CODE")) {
                                    runWebviewIntegrations("cart_update");
                                }
                                showCartMessage(msg);
                            }

                            Bundle b = new Bundle();
                            b.putString("TAG", getResources().getString(R.string.list));
                            // Asks for fresh order rows so the totals match the changed cart; the
                            // reply lands in onCartItemsResponse.
                            sendMessageToActivity(27, b);
                        } else {
                            if (data.containsKey(getString(R.string.tag_update))) {
                                showCartMessage(data.getString(getString(R.string.tag_update)));
                            }
                        }
                    } else if (tag.equalsIgnoreCase(getString(R.string.delete))) {
                        if (requestStatus) {
                            if (data.containsKey("ID"))  // Item was removed
                            {
                                cartItemRemover.removeItem(data.getInt("ID"));
                            }

                            if (cartItems != null && cartItems.size() == 0) {
                                cartAdapter.setItems(cartItems, inStock);
                                showEmptyCart();
                            } else {
                                updateCartItems();
                            }

                            Bundle b = new Bundle();
                            b.putString("TAG", getResources().getString(R.string.list));
                            sendMessageToActivity(27, b);

                            if (data.containsKey(getString(R.string.delete))) {
                                showCartMessage(data.getString(getString(R.string.delete)));
                            }
                            runWebviewIntegrations("cart_update");
                            Intent intent = new Intent("cart_update_broadcast");
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                            cartManager.onCartUpdated();
                        } else {
                            if (data.containsKey(getString(R.string.delete))) {
                                showCartMessage(data.getString(getString(R.string.delete)));
                            }
                        }
                        // Footer integrations are rebuilt after every delete reply, success or
                        // not, because their product ids depend on the cart.
                        if (footerIntegrations != null) {
                            if (footerIntegrations.size() > 0) {
                                integrationsContainer.setVisibility(View.VISIBLE);
                                populateIntegrations();
                            }
                        }

                        progressBar.setVisibility(View.GONE);
                        progressOverlay.setVisibility(View.GONE);

                        Bundle b = new Bundle();
                        b.putString("TAG", getResources().getString(R.string.list));
                        sendMessageToActivity(27, b);
                    } else if (tag.equalsIgnoreCase(getString(R.string.list))) {

                        isRefreshing = false;
                        // For one platform name the adapter is not rebuilt here; the rows then
                        // come from onCartItemsResponse.
                        if (!AppConfig.settings.getPlatform().equalsIgnoreCase("zepo")) {
                            setupCartList(data);
                        }
                        Bundle b = new Bundle();
                        b.putString("TAG", getResources().getString(R.string.list));
                        sendMessageToActivity(27, b);
                        if (cartItems != null && cartItems.size() > 0) {
                            // With restricted integrations the progress stays up until
                            // refreshLoadingState hides it after they report.
                            if (integrationIds != null && integrationIds.size() > 0) {
                                // Do not dismiss progress
                            } else {
                                progressBar.setVisibility(View.GONE);
                                progressOverlay.setVisibility(View.GONE);
                            }
                        } else {
                            progressBar.setVisibility(View.GONE);
                            progressOverlay.setVisibility(View.GONE);
                        }
                    } else if (tag.equalsIgnoreCase(getString(R.string.add_all)) && data.containsKey(getString(R.string.add_all))) {
                        progressBar.setVisibility(View.GONE);
                        progressOverlay.setVisibility(View.GONE);
                        if (requestStatus) {
                            if (data.containsKey(getString(R.string.cart_item))) {
                                if (cartItems.size() == 0) {
                                    cartAdapter.setItems(cartItems, inStock);
                                    showEmptyCart();
                                } else {
                                    updateCartItems();
                                }
                            }

                            Bundle b = new Bundle();
                            b.putString("TAG", getResources().getString(R.string.list));
                            sendMessageToActivity(27, b);

                        }
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    progressOverlay.setVisibility(View.GONE);
                }
            } else {
                // A reply while detached still clears the refresh guard, so the next onResume can
                // send again.
                isRefreshing = false;
                progressBar.setVisibility(View.GONE);
                progressOverlay.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorTags.CATEGORY, ErrorTags.LABEL, this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Handles code 27: the bundle carries the order-detail rows under the list key. Rows present
     * redraw the totals, none show the empty cart, and in both cases the cart rows are reloaded
     * from the store. A failed reply is ignored.
     */
    private void onCartItemsResponse(Message m) {
        try {
            if (isAdded()) {
                Bundle data = m.getData();
                boolean requestStatus = data.getBoolean("REQUEST_STATUS");

                if (requestStatus && data.getString("TAG").equalsIgnoreCase(getString(R.string.list))) {
                    // Then populate the order items list

                    orderDetailsItems = data.getParcelableArrayList(getResources().getString(R.string.list));
                    try {
                        if (orderDetailsItems != null && orderDetailsItems.size() > 0) {
                            displayOrderDetails();
                        } else {
                            showEmptyCart();
                        }
                        updateCartItems();
                    } catch (Exception e) {
                        new ErrorReportTask(getActivity(), e, ErrorTags.CATEGORY, ErrorTags.LABEL, this.getClass().getSimpleName()).execute();
                    }
                }
            }

        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorTags.CATEGORY, ErrorTags.LABEL, this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Starts a cart list refresh through the host (9) and rebuilds the footer integrations and
     * webviews. The request is skipped while a returned invalid-cart list is on screen or another
     * refresh is running.
     */
    public void sendCartRequest() {
        if (allowOutOfStock == true) {
            return;
        }

        // Each refresh leaves edit mode, so remove buttons disappear and images return at the next
        // bind.
        applyHidden = false;
        if (MainMenuTypeThree.menuPositionSet) {
            MainMenuTypeThree.menuPositionSet = false;
        }
        if (isRefreshing) {
            AppLog.log("CarPg-", "Cart Request Ignored");
            return;
        } else {
            AppLog.log("CarPg-", "Cart Request Sent");

        }
        isRefreshing = true;
        cartRecyclerView.setVisibility(View.GONE);

        progressBar.setVisibility(View.VISIBLE);
        progressOverlay.setVisibility(View.VISIBLE);
        // A white overlay hides the cart completely while it reloads, unlike the transparent one
        // used for in-place actions.
        progressOverlay.setBackgroundColor(Color.WHITE);

        Bundle b = new Bundle();
        b.putBoolean("send_order_details", true);
        b.putString("TAG", getString(R.string.list));
        // The sync value read from preferences is attached only when one was stored.
        if (!TextUtils.isEmpty(syncToken)) {
            b.putString("sync", syncToken);
        }
        sendMessageToActivity(9, b);
        // Rebuilt on each refresh, so WebViews reload and product carousels are fetched again.
        if (footerIntegrations != null) {
            if (footerIntegrations.size() > 0) {
                integrationsContainer.setVisibility(View.VISIBLE);
                populateIntegrations();
            }
        }

        if (footerIntegrations2 != null && footerIntegrations2.size() > 0) {
            aboveTotalContainer.setVisibility(View.VISIBLE);
            renderWebViews();
        } else {
            aboveTotalContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Handles code 43. On success it opens the container activity with the checkout feature, a
     * payment model named Other with id other and order id "0", using request code 301;
     * onActivityResult then opens the one-page checkout when a url comes back.
     */
    private void onCheckoutResponse(Message m) {
        try {
            if (isAdded()) {
                Bundle data = m.getData();
                boolean requestStatus = data.getBoolean("REQUEST_STATUS");
                progressOverlay.setVisibility(View.GONE);
                if (requestStatus) {
                    try {
                        PaymentOptionsModel paymentOptionsModel = new PaymentOptionsModel();
                        paymentOptionsModel.setName("Other");
                        paymentOptionsModel.setId("other");
                        JSONObject details = new JSONObject();
                        details.put("feature_name", getString(R.string.title_checkout));
                        details.put("container_id", "1");
                        Intent intentOnePageCheckoutActivity = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
                        intentOnePageCheckoutActivity.putExtra("feature_details", details.toString());
                        intentOnePageCheckoutActivity.putExtra("payment_amount", paymentAmount);
                        intentOnePageCheckoutActivity.putExtra("orderId", 0 + "");
                        intentOnePageCheckoutActivity.putExtra(getString(R.string.tag_payment_model),
                                paymentOptionsModel);
                        intentOnePageCheckoutActivity.putExtra(getString(R.string.tag_is_from_buy_now), false);
                        startActivityForResult(intentOnePageCheckoutActivity, 301);
                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    } catch (Exception ex) {
                        new ErrorReportTask(getActivity(), ex, ErrorTags.CATEGORY, ErrorTags.LABEL, this.getClass().getSimpleName());
                    }
                } else {
                    if (data.containsKey(getString(R.string.message))) {
                        showValidationFailedPopup(data.getString(getString(R.string.message)));
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorTags.CATEGORY, ErrorTags.LABEL, this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Handles code 16, the view-type reply. A failure offers a retry when the network is up. For
     * the get_view_type ID, true routes by the reply's tag to checkout, login or guest login;
     * false sends the form integrations to the host as a webview checkout (43).
     */
    private void onPlaceOrderResponse(Message m) {
        try {
            if (isAdded()) {
                Bundle data = m.getData();
                boolean requestStatus = data.getBoolean("REQUEST_STATUS");
                progressOverlay.setVisibility(View.GONE);
                if (!requestStatus) {
                    if (networkUtils.isNetworkAvailable()) {
                        showRetryDialog();
                    } else {
                        showCartMessage(getString(R.string.check_internet));
                    }
                } else {
                    if (data.getString("ID").equalsIgnoreCase(getString(R.string.get_view_type))) {
                        if (data.getBoolean(getString(R.string.get_view_type))) {

                            if (data.containsKey("TAG")) {
                                String tag = data.getString("TAG");
                                // required and optional both need a logged-in user; only optional
                                // lets LoginActivity offer guest checkout.
                                if (tag.equalsIgnoreCase(getString(R.string.required)) ||
                                        tag.equalsIgnoreCase(getString(R.string.optional))) {
                                    boolean isUserLogedIn = data.getBoolean(getString(R.string.is_user_loged_in));
                                    if (isUserLogedIn) {

                                        Intent intentOnePageCheckoutActivity = new Intent(activity, OnePageCheckoutActivity.class);
                                        intentOnePageCheckoutActivity.putExtra("payment_amount", paymentAmount);
                                        // The address hook, when a hook response installed one,
                                        // travels with every checkout-bound intent.
                                        if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                            intentOnePageCheckoutActivity.putExtra("hooks", checkoutHooks);
                                        }
                                        if (integrations != null && integrations.size() > 0) {
                                            intentOnePageCheckoutActivity.putExtra(getString(R.string.integrations), integrations);
                                        }
                                        startActivityForResult(intentOnePageCheckoutActivity, 300);
                                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                    } else {
                                        // The application can take over the login step; then
                                        // nothing is started here.
                                        if (!MyApplication.getInstance().shouldSkipLogin(requireActivity())) {
                                            Intent intentLoginActivity = new Intent(activity, LoginActivity.class);
                                            intentLoginActivity.putExtra("isFromPlaceOrder", true);
                                            intentLoginActivity.putExtra("payment_amount", paymentAmount);
                                            intentLoginActivity.putExtra(getString(R.string.tag_analytics_macro_source_screen)
                                                    , getString(R.string.tag_source_screen_place_order));
                                            if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                                intentLoginActivity.putExtra("hooks", checkoutHooks);
                                            }
                                            if (tag.equalsIgnoreCase(getString(R.string.optional))) {
                                                intentLoginActivity.putExtra("is_guest_login", true);
                                            } else {
                                                intentLoginActivity.putExtra("is_guest_login", false);
                                            }
                                            startActivityForResult(intentLoginActivity, 201);
                                            getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                        }
                                    }
                                } else {
                                    // Any other tag goes straight to guest checkout with request
                                    // code 203.
                                    Intent intentGuestLoginActivity = new Intent(activity, GuestLoginActivity.class);
                                    intentGuestLoginActivity.putExtra("isFromPlaceOrder", true);
                                    intentGuestLoginActivity.putExtra("payment_amount", paymentAmount);
                                    intentGuestLoginActivity.putExtra("is_guest_login", true);
                                    if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                        intentGuestLoginActivity.putExtra("hooks", checkoutHooks);
                                    }
                                    if (integrations != null && integrations.size() > 0) {
                                        intentGuestLoginActivity.putExtra(getString(R.string.integrations), integrations);
                                    }
                                    startActivityForResult(intentGuestLoginActivity, 203);
                                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                }

                            }
                        } else {
                            // Checkout goes through the webview integrations
                            try {
                                Bundle b = new Bundle();
                                if (integrations != null && integrations.size() > 0) {
                                    b.putSerializable(getString(R.string.integrations), integrations);
                                }
                                b.putSerializable("TAG", getResources().getString(R.string.webview));
                                sendMessageToActivity(43, b);
                            } catch (Exception ex) {
                                new ErrorReportTask(getActivity(), ex, ErrorTags.CATEGORY, ErrorTags.LABEL, this.getClass().getSimpleName());
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorTags.CATEGORY, ErrorTags.LABEL, this.getClass().getSimpleName()).execute();
        }
    }

    // Reports the cart total, the total quantity and the number of cart lines.
    private void sendCartAnalytics() {
        String summary = "";
        int totalQuantity = 0;
        for (int i = 0; i < cartItems.size(); i++) {
            ShoppingCartItem cartItem = cartItems.get(i);
            String productId = cartItem.getProduct().getProduct_id();
            Variant variant = utility.getVariantByVariantId(cartItem.getVariant_id(),
                    cartItem.getProduct().getVariantList());
            // A missing variant counts as price 0; a price of 0 or less falls back to the original
            // price, so price 0 with original 25 reports 25.
            float price = variant != null ? variant.getPrice() : 0f;
            if (price <= 0.0 && variant != null) {
                price = variant.getOriginal_price();
            }
            String formattedPrice = appUtils.formatPrice("" + price);
            int quantity = cartItem.getQuantity();
            totalQuantity += quantity;
            if (i == 0) {
                summary = "pId_" + productId + "_p_" + formattedPrice + "_q_" + quantity;
            } else {
                summary = summary + "_pId_" + productId + "_p_" + formattedPrice + "_q_" + quantity;
            }
        }
        TextUtils.isEmpty(summary);
        // The total is rounded to a whole number: 99.5 reports 100. The last argument is the
        // number of cart lines, not units.
        trackCheckout(Math.round(paymentAmount), totalQuantity, cartItems.size());
    }

    private CartHost cartHost;

    /**
     * Sends the checkout event with amount, quantity and line count as strings, and a matching
     * Facebook SDK event only when that SDK has been initialised.
     */
    private void trackCheckout(long revenue, int quantity, int numberOfProducts) {
        try {
            JSONObject jsonActionObject = new JSONObject();
            jsonActionObject.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_cart));
            jsonActionObject.put(getString(R.string.tag_analytics_action), getString(R.string.action_place_order));

            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put(getString(R.string.tag_analytics_macro_cart_amount), String.valueOf(revenue));
            params.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            params.put(getString(R.string.tag_analytics_macro_ecom_platform), getString(R.string.tag_analytics_macro_value_ecom_platform));
            params.put(getString(R.string.tag_analytics_macro_quantity), String.valueOf(quantity));
            params.put(getString(R.string.tag_analytics_macro_no_of_products), String.valueOf(numberOfProducts));

            analytics.trackEvent(params, jsonActionObject);

            // Facebook event, only when the SDK is ready
            if(FacebookSdk.isInitialized()) {
                Bundle params_facecook = new Bundle();
                params_facecook.putString("Quantity", String.valueOf(quantity));
                params_facecook.putString("fb_num_items", String.valueOf(numberOfProducts));
                analytics.logFacebookEvent("fb_mobile_initiated_checkout", revenue, params_facecook);
            }

        }catch (Exception e){
            new ErrorReportTask(activity, e, ErrorTags.ERROR_TYPE, ErrorTags.ERROR_SUBTYPE, activity.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Offers one retry of the view-type request; the dialog cannot be cancelled by tapping
     * outside, only by its close button.
     */
    private void showRetryDialog() {
        androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        alertDialog.setMessage(getResources().getString(R.string.customer_account_detail_fail)).setPositiveButton(getString(R.string.tryagain), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                try {
                    Bundle b = new Bundle();
                    b.putString("ID", getString(R.string.get_view_type));
                    sendMessageToActivity(16, b);
                    progressOverlay.setVisibility(View.VISIBLE);
                    progressOverlay.setBackgroundColor(0);
                } catch (Exception e) {
                    new ErrorReportTask(getActivity(), e, ErrorTags.ERROR_TYPE, ErrorTags.ERROR_SUBTYPE, getClass().getSimpleName()).execute();
                }
            }
        }).setNegativeButton(getString(R.string.btn_close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        androidx.appcompat.app.AlertDialog dialog = alertDialog.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Handles returns from login (201), from the container checkout that may hand back a url
     * (301), and from checkout (300). Returns with a cartValid of "false" and a non-empty
     * validate_list show that list in place of the cart and set allowOutOfStock.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            AnalyticsLogger.log("CarPg-onActivityResult-requestCode" + requestCode);
            switch (requestCode) {
                // returning from login
                case 201:
                    if (data != null) {
                        int login = data.getIntExtra("login", 0);
                        // A login extra of 10 continues checkout by requesting the view type
                        // again, when connected.
                        if (login == 10) {
                            if(networkUtils.isConnected()) {
                                progressOverlay.setVisibility(View.VISIBLE);
                                progressOverlay.setBackgroundColor(0);
                                Bundle b = new Bundle();
                                b.putString("ID", getString(R.string.get_view_type));
                                sendMessageToActivity(16, b);
                            }else{
                                showMessage(getString(R.string.check_internet));
                            }
                        } else if (data.hasExtra(getString(R.string.cartValid))){
                            cartValidText = data.getStringExtra(getString(R.string.cartValid));
                            if(cartValidText.equalsIgnoreCase("false")) {
                                ArrayList<ShoppingCartItem> shoppingCartItemModels = data.getExtras().getParcelableArrayList(getString(R.string.validate_list));
                                if (shoppingCartItemModels != null && shoppingCartItemModels.size() > 0) {
                                    // With the flag set, onResume no longer refreshes, so the
                                    // returned list stays until onStop.
                                    this.allowOutOfStock = true;
                                    if (cartAdapter != null) {
                                        // setItems replaces the fragment's cartItems with the
                                        // returned list before the summary recount.
                                        cartAdapter.setItems(shoppingCartItemModels, inStock);
                                        updateCartSummary();
                                    } else {
                                        cartAdapter = new CartAdapter(inStock);
                                        cartRecyclerView.setAdapter(cartAdapter);
                                    }
                                }
                            }
                        }
                    }
                    break;
                // a checkout URL came back: continue in the one page checkout
                case 301:
                    // Only a result carrying a url opens the one-page checkout, as a webview
                    // checkout with request code 300.
                    if (data != null && data.hasExtra("url")) {
                        Intent intent = new Intent(activity, OnePageCheckoutActivity.class);
                        intent.putExtra("payment_amount", paymentAmount);
                        if(integrations != null && integrations.size() > 0){
                            intent.putExtra(getString(R.string.integrations), integrations);
                        }
                        Bundle extras = new Bundle();

                        PaymentOptionsModel dummyPaymentModel = new PaymentOptionsModel();
                        dummyPaymentModel.setName("Other");
                        dummyPaymentModel.setId("other");
                        extras.putParcelable(getString(R.string.tag_payment_model), dummyPaymentModel);
                        extras.putBoolean(getString(R.string.tag_is_from_buy_now), false);
                        intent.putExtra(getString(R.string.type), "checkout_type_webview");
                        intent.putExtra("EXTRA", extras);
                        startActivityForResult(intent, 300);
                    }
                    break;
                // returning from checkout
                case 300:
                    if (data != null && data.hasExtra(getString(R.string.cartValid))) {
                        cartValidText = data.getStringExtra(getString(R.string.cartValid));
                        if (cartValidText.equalsIgnoreCase("false")) {
                            ArrayList<ShoppingCartItem> shoppingCartItemModels = data.getExtras().getParcelableArrayList(getString(R.string.validate_list));
                            if (shoppingCartItemModels != null && shoppingCartItemModels.size() > 0) {
                                this.allowOutOfStock = true;
                                if (cartAdapter != null) {
                                    cartAdapter.setItems(shoppingCartItemModels, inStock);
                                    updateCartSummary();
                                } else {
                                    cartAdapter = new CartAdapter(inStock);
                                    cartRecyclerView.setAdapter(cartAdapter);
                                }
                            }
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorTags.ERROR_TYPE, ErrorTags.ERROR_SUBTYPE, getClass().getSimpleName()).execute();
        }
    }

    /*
    * Shows a non-cancelable alert with the given message and an "Ok" button that dismisses it.
    * */
    private void showValidationFailedPopup(final String errorMessage) {
        try {
            AnalyticsLogger.log("CarPg-showValidationFailedPopup");
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setTitle(getString(R.string.dialog_update_cart_alert));
            dialog.setCancelable(false);
            dialog.setMessage(errorMessage);
            dialog.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            dialog.create().show();
        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorTags.ERROR_TYPE, ErrorTags.ERROR_SUBTYPE, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Switches the page to its empty state and sets the continue-shopping action by cartId:
     * "secondary" finishes the activity; "drawer" and the default switch to the home tab, or
     * finish when hosted in the container activity.
     */
    void showEmptyCart() {
        ((RelativeLayout) rootView.findViewById(R.id.layout_item_rupees)).setVisibility(View.GONE);
        if (cartRecyclerView != null) {
            cartRecyclerView = rootView.findViewById(R.id.layout_shopping_cart_items);
        }
        cartRecyclerView.setVisibility(View.GONE);
        ((RelativeLayout) footerView2.findViewById(R.id.layout_price_details)).setVisibility(View.GONE);
        ((RelativeLayout) rootView.findViewById(R.id.layout_place_order)).setVisibility(View.GONE);

        ((RelativeLayout) rootView.findViewById(R.id.shopping_cart_page_empty_RelativeLayout)).setVisibility(View.VISIBLE);
        ImageView emptyHolderImg = rootView.findViewById(R.id.error_screen_purpose_image);

        Button continueOrRetryBtn_icon = rootView.findViewById(R.id.error_screen_retry_btn);
        // The button width comes from a dimension resource, and its label is set to continue
        // shopping.
        continueOrRetryBtn_icon.getLayoutParams().width = (int) getResources().getDimension(R.dimen.home_page_item_height);
        continueOrRetryBtn_icon.setText(getString(R.string.continue_shopping));
        TextView emptyHolderTxt = rootView.findViewById(R.id.error_screen_description);
        emptyHolderImg.setColorFilter(ContextCompat.getColor(activity, R.color.error_screen_image_color));
        emptyHolderImg.setImageResource(R.drawable.new_error_empty_cart);
        emptyHolderTxt.setText(getString(R.string.shopping_cart_is_empty));

        continueOrRetryBtn_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    AnalyticsLogger.log("CarPg-shopNowButton-setOnClickListener");
                    switch (cartId) {
                        case "secondary":
                            activity.finish();
                            activity.overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
                            break;
                        case "drawer":
                            if (!fromHostActivity) {
                                cartManager.openTab(activity.getString(R.string.config_shop_home), cartId);
                            } else {
                                activity.finish();
                            }
                            break;
                        default:
                            if (!fromHostActivity) {
                                cartManager.openTab(activity.getString(R.string.config_shop_home), "change_tab_to_home");
                            } else {
                                activity.finish();
                            }
                    }
                } catch (Exception e) {
                    new ErrorReportTask(activity, e, ErrorTags.ERROR_TYPE, ErrorTags.ERROR_SUBTYPE, getContext().getClass().getSimpleName()).execute();
                }
            }
        });
    }


    /**
     * Sends a delete request (9) for the line at index; the reply is handled in onCartResponse's
     * delete branch. When the row's availability text is visible, the request is marked out of
     * stock.
     */
    @SuppressWarnings("ConstantConditions")
    public void deleteItem(int index, TextView tv_removeItem) {
        try {
            ShoppingCartItem item = cartItems.get(index);
            progressBar.setVisibility(View.VISIBLE);
            progressOverlay.setVisibility(View.VISIBLE);
            progressOverlay.setBackgroundColor(0);
            Bundle b = new Bundle();
            b.putBoolean("send_order_details", true);
            b.putString("TAG", getString(R.string.delete));
            // The visibility of the row's availability text is what decides the outOfStock flag
            // here.
            if (tv_removeItem.getVisibility() == View.VISIBLE) {
                b.putString(getString(R.string.outOfStock), getString(R.string.outOfStock));
            }
            b.putParcelable(getString(R.string.cart_item), item);
            b.putString("source_screen", getString(R.string.cart));
            sendMessageToActivity(9, b);
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorTags.ERROR_TYPE, ErrorTags.ERROR_SUBTYPE, getClass().getSimpleName()).execute();
        }
    }


    /**
     * Show Alert Dialog
     *
     * @param index Deleted items Index of given to dialog (this is deleted at positive action)
     */
    private void confirmRemoveItem(final int index, final TextView tv_removeItem) {
        androidx.appcompat.app.AlertDialog.Builder alertDialog2 = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        alertDialog2.setMessage(R.string.should_remove_item_cart).setPositiveButton(getString(R.string.yes_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                deleteItem(index, tv_removeItem);
            }
        }).setNegativeButton(getResources().getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        androidx.appcompat.app.AlertDialog alert = alertDialog2.create();
        alert.show();
    }

    /**
     * Walks the rendered fields by child order; every child must carry an IntegrationsModel tag,
     * which renderFields sets. Only required fields with an empty value fail, and all failures are
     * marked before returning. Required "text" entries have no case and never fail.
     */
    private boolean areIntegrationsValid() {
        boolean isValid = true;
        for (int i = 0; i < fieldsContainer.getChildCount(); i++) {
            View view = fieldsContainer.getChildAt(i);
            final IntegrationsModel model = (IntegrationsModel) view.getTag();
            if (model.isRequired() && TextUtils.isEmpty(model.getValue())) {
                switch (model.getType()) {
                    case "note": {
                        final TextInputLayout nameText = (TextInputLayout) view.findViewById(R.id.ui_Material_midText_TextInputLayout);
                        nameText.setErrorEnabled(true);
                        // A two-space error is non-empty, so the layout enters its error state
                        // without visible text; the note's watcher clears it on the next edit.
                        nameText.setError("  ");

                        isValid = false;
                    }
                    break;
                    case "checkbox":
                        isValid = false;
                        if(!TextUtils.isEmpty(model.getError_message())){
                            showMessage(model.getError_message());
                        }
                        break;
                    case "local_delivery": {
                        final CartLocalDeliveryModel deliveryModel = ((CartLocalDeliveryModel) model.getDetailsObject());
                        // A required delivery field fails when its value is empty; the date and
                        // time inputs are marked red for whichever part is missing.
                        if (TextUtils.isEmpty(deliveryModel.getSelected_display_date())) {
                            //this is required
                            final EditText textView = (EditText) view.findViewById(R.id.ui_datepicker_btn);
                            final TextInputLayout nameText = (TextInputLayout) view.findViewById(R.id.ui_datepicker_textinput);
                            nameText.setErrorEnabled(true);
                            nameText.setError("  ");
                            textView.setTextColor(Color.RED);
                        }
                        if (TextUtils.isEmpty(deliveryModel.getSelected_time())) {
                            //this is required
                            final EditText textView = (EditText) view.findViewById(R.id.ui_timepicker_btn);
                            final TextInputLayout nameText = (TextInputLayout) view.findViewById(R.id.ui_timePicker_textinput);
                            nameText.setErrorEnabled(true);
                            nameText.setError("  ");
                            textView.setTextColor(Color.RED);
                        }

                        isValid = false;
                    }
                    break;
                }
            }
        }
        return isValid;
    }

    /**
     * Asks the host to validate the cart (31), sending the sync value when one was stored.
     */
    private void validateCart() {
        Bundle b = new Bundle();
        b.putString("TAG", getString(R.string.validate));
        b.putBoolean("send_order_details", true);
        if (!TextUtils.isEmpty(syncToken)) {
            b.putString("sync", syncToken);
        }
        sendMessageToActivity(31, b);
    }

    /**
     * Sends an update request (9) for the line at index. The ID key carries the new quantity, not
     * the index, and FROM tells onCartResponse whether observers should run.
     */
    public void updateItem(int index, int quantity, String msg) {
        ShoppingCartItem item = cartItems.get(index);
        progressBar.setVisibility(View.VISIBLE);
        progressOverlay.setVisibility(View.VISIBLE);
        progressOverlay.setBackgroundColor(0);
        Bundle b = new Bundle();
        b.putString("TAG", getString(R.string.tag_update));
        b.putInt("ID", quantity);
        b.putString("FROM", msg);
        b.putBoolean("send_order_details", true);
        b.putParcelable(getString(R.string.cart_item), item);
        b.putString("source_screen", getString(R.string.cart));
        sendMessageToActivity(9, b);
    }

    /**
     * Asks the host to clear the whole cart; handleCartJson sends this before re-adding the lines
     * a script returned.
     */
    private void clearCart() {
        Bundle data = new Bundle();
        data.putString("TAG", getString(R.string.clear_list));
        data.putBoolean(getString(R.string.tag_is_from_buy_now), false);
        sendMessageToActivity(9, data);
    }

    /**
     * An empty preference leaves syncToken null, and requests then omit the sync key.
     */
    private void loadSyncToken() {
        String syncIdTemp = prefs.getString("sync", "");
        if (!TextUtils.isEmpty(syncIdTemp)) {
            syncToken = syncIdTemp;
        }
    }

    private void showDiscountInfo() {
        // AppConfig.appliedCouponCode is global state, and this view only mirrors it. An empty or null
        // code shows the coupon entry field and hides the applied coupon row.
        if (!TextUtils.isEmpty(AppConfig.appliedCouponCode)) {
            couponCodeView.setVisibility(View.GONE);
            appliedCouponView.setVisibility(View.VISIBLE);
            couponSelectIcon.setVisibility(View.VISIBLE);
            String discount_code = AppConfig.appliedCouponCode;
            String mobile_discount = prefs.getString(getString(R.string.tag_mobile_discount), "");
            // the mobile discount part is not shown to the user
            if (!TextUtils.isEmpty(mobile_discount) && discount_code.contains(mobile_discount)) {
                discount_code = discount_code.replace(mobile_discount, "");
            }
            // The applied code is shown in blue followed by the applied label; with code SAVE10MOB
            // and stored tag MOB the text shows SAVE10.
            Spanned spanned = Html.fromHtml("<font color=\"#0099cc\">" + discount_code
                    + "</font> " + getString(R.string.msg_discount_applied)
                    + "</font>");
            appliedCouponCodeView.setText(spanned);
        } else {
            couponCodeView.setVisibility(View.VISIBLE);
            appliedCouponView.setVisibility(View.GONE);
            couponSelectIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws the gift card chips from AppConfig.giftCardNumbers, each masked to its last four
     * characters, plus an add chip that opens the gift card dialog. With no numbers the row is
     * hidden.
     */
    private void showGiftCards() {
        giftCardFlowLayout.removeAllViews();
        if (AppConfig.giftCardNumbers != null && AppConfig.giftCardNumbers.size() > 0) {
            giftCardFlowLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < AppConfig.giftCardNumbers.size(); i++) {
                final int index = i;
                final View cardView = inflater.inflate(R.layout.payment_options_gift_card_item_flow_layout, null);
                final TextView nameText = cardView.findViewById(R.id.payment_options_gift_name);
                ((ImageView) cardView.findViewById(R.id.payment_options_gift_remove_iv)).setColorFilter(ContextCompat.getColor(activity, R.color.green));
                final String cardNumber = AppConfig.giftCardNumbers.get(index);
                // A number 1234567890 is shown as ****7890.
                nameText.setText("****"+cardNumber.substring(cardNumber.length() - 4));
                cardView.findViewById(R.id.payment_options_gift_remove).setOnClickListener(new View.OnClickListener() {
                    @Override
                        public void onClick(View view) {
                            // Removal asks for confirmation only when online; offline it just
                            // shows a message.
                            if(networkUtils.isConnected()) {
                                confirmRemoveGiftCard(index, cardNumber);
                            }else{
                                showMessage(getString(R.string.check_internet));
                            }
                        }
                });
                FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.rightMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                cardView.setLayoutParams(params);
                giftCardFlowLayout.addView(cardView);
            }

            final View view = getLayoutInflater().inflate(R.layout.payment_options_gift_card_add_sing, null);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showGiftCouponDialog();
                }
            });
            int height = (int) getResources().getDimension(R.dimen.top_margin_26);
            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
            params.rightMargin = 1;
            view.setLayoutParams(params);
            giftCardFlowLayout.addView(view);
        } else {
            giftCardFlowLayout.setVisibility(View.GONE);
        }
    }

    private boolean applyHidden;
    private static Bundle savedBundle;
    private String savedText;
    private int selectedIndex = -1;
    private View primaryView = null;
    private View secondaryView = null;
    float startX;
    float startY;
    float swipeDistance;

    /**
     * Toggles edit mode: remove buttons show and product images hide while true, and the
     * place-order button hides. notifyDataSetChanged rebinds the rows so they pick up the flag.
     */
    public void setApplyHidden(boolean applyHidden) {
        this.applyHidden = applyHidden;
        if (cartAdapter != null) {
            cartAdapter.notifyDataSetChanged();
        }
        if (!applyHidden) {
            continueButton.setVisibility(View.VISIBLE);
        } else {
            continueButton.setVisibility(View.GONE);
        }
    }

    /**
     * Applies a coupon from a bottom sheet. Empty input and no connection are reported inline.
     * Otherwise the stored mobile tag is appended when missing and the code is checked; on failure
     * a tagged code is retried once without the tag. Success stores the server's code globally,
     * redraws the offer row and asks for new order rows (27).
     */
    private void showApplyCouponDialog() {
        AnalyticsLogger.setCurrentPage("CarPg-showApplyCouponDialog");

        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        dialog.getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
        dialog.setContentView(R.layout.dialog_offers_new);
        EditText editText_offer;
        TextView btn_offer;
        TextInputLayout offer_TextInputLayout;

        RelativeLayout dialog_progressbar_view = (RelativeLayout) dialog.findViewById(R.id.dialog_progressbar_view);
        DotProgressBar progressBar = (DotProgressBar) dialog.findViewById(R.id.progressBar);
        TextView tv_offers_new = (TextView) dialog.findViewById(R.id.offers_new_title_textView);
        tv_offers_new.setText(getString(R.string.offer_title_coupon));
        editText_offer = (EditText) dialog.findViewById(R.id.editTxt_offer);
        if (!TextUtils.isEmpty(AppConfig.appliedCouponCode)) {
            editText_offer.setText(AppConfig.appliedCouponCode);
            editText_offer.setSelection(editText_offer.getText().length());
        }
        offer_TextInputLayout = (TextInputLayout) dialog.findViewById(R.id.offer_TextInputLayout);
        offer_TextInputLayout.setHint(getString(R.string.offer_hint_coupon));
        btn_offer = (TextView) dialog.findViewById(R.id.btn_offer);
        btn_offer.setText(getString(R.string.shopping_cart_coupon_code_apply_coupon));
        btn_offer.setAllCaps(true);

        btn_offer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    AnalyticsLogger.setCurrentPage("CarPg-showApplyCouponDialog-tv_proceed_button");

                    // Trimmed, so spaces around the code never reach the request.
                    String couponCode = editText_offer.getText().toString().trim();
                    if (couponCode.isEmpty()) {
                        offer_TextInputLayout.setErrorEnabled(true);
                        SpannableString spannableString = new SpannableString(getString(R.string.offer_empty_coupon));
                        spannableString.setSpan(new ErrorSpan(AppConfig.spanStyle), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        offer_TextInputLayout.setError(spannableString);
                    } else if (!networkHelper.isConnected()) {
                        offer_TextInputLayout.setErrorEnabled(true);
                        SpannableString spannableString = new SpannableString(getString(R.string.internet_unavailble));
                        spannableString.setSpan(new ErrorSpan(AppConfig.spanStyle), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        offer_TextInputLayout.setError(spannableString);
                    } else {
                        offer_TextInputLayout.setError("");
                        offer_TextInputLayout.setErrorEnabled(false);
                        progressBar.setVisibility(View.VISIBLE);
                        btn_offer.setVisibility(View.INVISIBLE);
                        editText_offer.setEnabled(false);

                        String mobileTag = sharedPreferences.getString(getString(R.string.tag_mobile_discount), "");
                        // Typed SAVE10 with tag MOB is first sent as SAVE10MOB; the retry below
                        // sends SAVE10.
                        if (!TextUtils.isEmpty(mobileTag) && !couponCode.contains(mobileTag)) {
                            couponCode = couponCode + mobileTag;
                        }

                        final String finalCouponCode1 = couponCode;
                        new DiscountCodeRequest(activity.getApplicationContext(), couponCode).asObservable()
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer() {
                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onNext(Object c) {
                                        handleResponse((DiscountResponse) c);
                                    }

                                    public void handleResponse(DiscountResponse result) {
                                        // The stored code is the one the server returns, which may
                                        // differ from what was typed.
                                        AppConfig.appliedCouponCode = result.discountCode;
                                        showDiscountInfo();
                                        // The order details (27) bring the totals with the discount.
                                        Bundle b = new Bundle();
                                        b.putString("TAG", getResources().getString(R.string.list));
                                        sendMessageToActivity(27, b);
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        if (finalCouponCode1.contains(mobileTag)) {
                                            // Retry with the code as typed, without the mobile discount tag
                                            String alternateCouponCode = finalCouponCode1.replace(mobileTag, "");
                                            new DiscountCodeRequest(activity.getApplicationContext(), alternateCouponCode).asObservable()
                                                    .subscribeOn(Schedulers.io())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe(new Observer() {
                                                        @Override
                                                        public void onSubscribe(Disposable d) {

                                                        }

                                                        @Override
                                                        public void onNext(Object c) {
                                                            handleResponse((DiscountResponse) c);
                                                        }

                                                        public void handleResponse(DiscountResponse result) {
                                                            AppConfig.appliedCouponCode = result.discountCode;
                                                            showDiscountInfo();
                                                            Bundle b = new Bundle();
                                                            b.putString("TAG", getResources().getString(R.string.list));
                                                            sendMessageToActivity(27, b);
                                                            if (dialog != null) {
                                                                dialog.dismiss();
                                                            }
                                                        }

                                                        @Override
                                                        public void onError(Throwable e) {
                                                            SpannableString spannableString = new SpannableString(getString(R.string.msg_apply_coupon_failure));
                                                            spannableString.setSpan(new ErrorSpan(AppConfig.spanStyle), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                            offer_TextInputLayout.setError(spannableString);
                                                            offer_TextInputLayout.setErrorEnabled(true);
                                                            progressBar.setVisibility(View.GONE);
                                                            btn_offer.setVisibility(View.VISIBLE);
                                                            editText_offer.setEnabled(true);
                                                        }

                                                        @Override
                                                        public void onComplete() {

                                                        }
                                                    });
                                        } else {
                                            // Without the tag there is nothing to retry, so the
                                            // error is shown and the form unlocked.
                                            SpannableString spannableString = new SpannableString(getString(R.string.msg_apply_coupon_failure));
                                            spannableString.setSpan(new ErrorSpan(AppConfig.spanStyle), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            offer_TextInputLayout.setError(spannableString);
                                            offer_TextInputLayout.setErrorEnabled(true);
                                            progressBar.setVisibility(View.GONE);
                                            btn_offer.setVisibility(View.VISIBLE);
                                            editText_offer.setEnabled(true);
                                        }
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                    }
                } catch (Exception e) {
                }
            }
        });
        dialog.show();
    }

    /**
     * Clears the applied coupon after confirmation. Only the global code and the offer row change;
     * no request is sent and the totals are not refreshed here.
     */
    private void showRemoveCouponWarning(String msgRemoveCoupon) {
        try {
            AnalyticsLogger.setCurrentPage("CarPg-showRemoveCouponWarningPopup");
            new androidx.appcompat.app.AlertDialog.Builder(activity)
                    .setTitle(getString(R.string.dialog_update_cart_alert))
                    .setMessage(msgRemoveCoupon)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                AppConfig.appliedCouponCode = "";
                                showDiscountInfo();
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            } catch (Exception e) {
                            }

                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
        } catch (Exception e) {
        }
    }

    /**
     * Pushes cart data into the WebViews of registered integrations whose observers listen for
     * pageName ("onload" or "cart_update"). The observer action is a script with a jsonData or
     * all_data placeholder, replaced by {"json_data": {...}} holding app details, screen, event
     * and cart. A jsonData script's result can replace the cart through handleCartJson; an
     * all_data script only re-shows the button for restricted integrations.
     */
    private void runWebviewIntegrations(String pageName) {
        if (allIntegrations.size() > 0) {
            for (int i = 0; i < allIntegrations.size(); i++) {
                IntegrationsModel integrationsModel = allIntegrations.get(i);
                ArrayList<ObserverModel> observerModelArrayList = integrationsModel.getObserverModelArrayList();
                for (int j = 0; j < observerModelArrayList.size(); j++) {
                    ObserverModel model = observerModelArrayList.get(j);
                    if (pageName.equals(model.on)) {
                        WebView webview = null;
                        if (integrationsModel.getDetailsObject() instanceof View) {
                            View converterView = (View) integrationsModel.getDetailsObject();
                            webview = (WebView) converterView.findViewById(R.id.webview_1_webview);
                        }

                        String integrationType = integrationsModel.getType();
                        switch (integrationType) {
                            case "webview":
                                try {
                                    // Restricted webviews hide the button again while their script
                                    // runs; the result callback marks them loaded.
                                    if (webview != null && integrationIds != null && integrationIds.size() > 0 && !TextUtils.isEmpty(integrationsModel.getIntegration_id()) &&
                                            integrationIds.contains(integrationsModel.getIntegration_id())) {
                                        continueButton.setVisibility(View.GONE);
                                        flagMap.put(integrationsModel.getIntegration_id(), false);
                                    }

                                    AddressModel addressModel = null;
                                    AppDetailsHelper appDetails = AppDetailsHelper.getInstance();

                                    JSONObject stringToSend = new JSONObject();

                                    JSONObject jsonDataObject = appDetails.buildBaseJson(activity.getApplicationContext(), addressModel);
                                    jsonDataObject.put("screen", "cart");
                                    jsonDataObject.put("event", integrationsModel.getEvent());
                                    // Uses the filtered cart from the store, so typed lines are
                                    // never sent to scripts.
                                    ArrayList<ShoppingCartItem> itemArrayList = getCartItems();
                                    jsonDataObject.put("cart", appDetails.buildCartJson(activity.getApplicationContext(), itemArrayList, integrations));
                                    stringToSend.put("json_data", jsonDataObject);

                                    String toSend = stringToSend.toString();
                                    if (!TextUtils.isEmpty(toSend) && webview != null) {
                                        String action = model.action;
                                        if (action.contains("jsonData")) {
                                            progressBar.setVisibility(View.VISIBLE);
                                            progressOverlay.setVisibility(View.VISIBLE);
                                            // An action of javascript:update(jsonData) becomes
                                            // update({"json_data":{...}}); the prefix is stripped
                                            // because evaluateJavascript takes plain script.
                                            action = action.replace("jsonData", toSend);
                                            action = action.replace("javascript:", "");
                                            webview.evaluateJavascript(action, new ValueCallback() {
                                                @Override
                                                public void onReceiveValue(Object jsonObject) {
                                                    // WebView hands the script's return value over
                                                    // serialised as JSON text, so handleCartJson can
                                                    // only parse it when the script returns an object.
                                                    handleResult((String) jsonObject);
                                                }

                                                public void handleResult(String result) {
                                                    progressBar.setVisibility(View.GONE);
                                                    progressOverlay.setVisibility(View.GONE);
                                                    if (integrationIds != null && integrationIds.size() > 0 && !TextUtils.isEmpty(integrationsModel.getIntegration_id()) &&
                                                            integrationIds.contains(integrationsModel.getIntegration_id())) {
                                                        flagMap.put(integrationsModel.getIntegration_id(), true);
                                                        refreshLoadingState();
                                                    }
                                                    handleCartJson(result);

                                                }
                                            });
                                        } else if (action.contains("all_data")) {
                                            action = action.replace("all_data", toSend);
                                            action = action.replace("javascript:", "");
                                            webview.evaluateJavascript(action, new ValueCallback() {
                                                @Override
                                                public void onReceiveValue(Object jsonObject) {
                                                    handleResult((String) jsonObject);
                                                }

                                                public void handleResult(String result) {
                                                    if (integrationIds != null && integrationIds.size() > 0 && !TextUtils.isEmpty(integrationsModel.getIntegration_id()) &&
                                                            integrationIds.contains(integrationsModel.getIntegration_id())) {
                                                        continueButton.setVisibility(View.VISIBLE);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                } catch (Exception e) {
                                }
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads a script result shaped {"json_data":{"cart":{"items":[...]}}}. When items is present
     * the whole cart is cleared first, then each item is parsed and all of them are re-added in
     * one add_all request. An empty items array therefore clears the cart and adds nothing; a
     * result without items changes nothing. Parse errors are ignored.
     */
    public void handleCartJson(String resu) {
        try {
            ArrayList<ShoppingCartItem> listCartItems = new ArrayList<>();
            JSONObject jsonObjectMain = new JSONObject(resu);
            if (jsonObjectMain.has("json_data")) {
                JSONObject jsonObject = jsonObjectMain.getJSONObject("json_data");
                if (jsonObject.has("cart")) {
                    JSONObject jsonObjectCart = jsonObject.getJSONObject("cart");
                    if (jsonObjectCart.has("items")) {
                        JSONArray lineItems = jsonObjectCart.getJSONArray("items");
                        clearCart();
                        for (int i = 0; i < lineItems.length(); i++) {
                            JSONObject jsonObjectItem = lineItems.getJSONObject(i);
                            ShoppingCartItem item = parseCartItem(jsonObjectItem);
                            if (item != null) {
                                listCartItems.add(item);
                            }
                        }
                    }
                }

                if (listCartItems.size() > 0) {
                    //need to add to cart
                    Bundle mBundle = new Bundle();
                    mBundle.putString("TAG", getString(R.string.add_all));
                    mBundle.putString("source_screen", getString(R.string.cart));
                    mBundle.putParcelableArrayList(getString(R.string.cart_item), listCartItems);
                    sendMessageToActivity(9, mBundle);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Items without a "type" carry a full product description; typed items only carry
     * ids and quantity and keep their raw JSON on the product.
     */
    public ShoppingCartItem parseCartItem(JSONObject jsonObjectItem) {
        ShoppingCartItem shoppingCartItem = new ShoppingCartItem();
        ProductModel productModel = new ProductModel();
        try {

            String type = "";
            if(jsonObjectItem.has("type")) {
                type = jsonObjectItem.getString("type");
            }
            // Gson serialises the finished model so the product keeps a JSON copy of itself.
            Gson gson = new Gson();
            if (TextUtils.isEmpty(type)) {
                ArrayList<ProductOptions> optionArrayList = new ArrayList<>();
                if (jsonObjectItem.has("optionList")) {
                    JSONArray optionLists = jsonObjectItem.getJSONArray("optionList");
                    for (int j = 0; j < optionLists.length(); j++) {
                        ProductOptions option;
                        JSONObject jsonObjectOption = optionLists.getJSONObject(j);

                        option = new ProductOptions();
                        if (jsonObjectOption.has("position")) {
                            option.setPosition(jsonObjectOption.getInt("position"));

                        }
                        if (jsonObjectOption.has("name")) {
                            option.setName(jsonObjectOption.getString("name"));

                        }
                        optionArrayList.add(option);


                    }
                }

                // variantList is required for untyped items: without it the exception is caught
                // below and the item is returned with no product attached.
                JSONArray variants = jsonObjectItem.getJSONArray("variantList");
                ArrayList<Variant> variantArrayList = new ArrayList<>();
                for (int j = 0; j < variants.length(); j++) {
                    JSONObject jsonObjectVariant = variants.getJSONObject(j);
                    Variant variant = new Variant();
                    if (jsonObjectVariant.has("title")) {
                        variant.setTitle(jsonObjectVariant.getString("title"));
                    }
                    if (jsonObjectVariant.has("variants_Id")) {
                        variant.setVariants_Id(jsonObjectVariant.getString("variants_Id"));
                    }
                    if (jsonObjectVariant.has("price")) {
                        // Prices are read as strings and parsed; "19.99" gives 19.99.
                        // discounted_price is stored as the variant's total discount.
                        variant.setPrice(Float.parseFloat(jsonObjectVariant.getString("price")));
                    }
                    if (jsonObjectVariant.has("original_price")) {
                        variant.setOriginal_price(Float.parseFloat(jsonObjectVariant.getString("original_price")));
                    }
                    if (jsonObjectVariant.has("discounted_price")) {
                        variant.setTotal_discount(Float.parseFloat(jsonObjectVariant.getString("discounted_price")));
                    }
                    if (!jsonObjectVariant.isNull("optionList")) {
                        ArrayList<ProductOptions> optionArrayList1 = new ArrayList<>();
                        JSONArray optionList = jsonObjectVariant.getJSONArray("optionList");
                        for (int k = 0; k < optionList.length(); k++) {
                            ProductOptions productOptions = new ProductOptions();
                            JSONObject jsonObjectItem1 = optionList.getJSONObject(k);
                            if (jsonObjectItem1.has("position")) {
                                productOptions.setPosition(jsonObjectItem1.getInt("position"));

                            } else {
                                productOptions.setPosition(0);
                            }
                            productOptions.setName(jsonObjectItem1.getString("name"));
                            optionArrayList1.add(productOptions);
                        }

                        variant.setOptionList(optionArrayList1);
                    }

                    if (!jsonObjectVariant.isNull("imageInfoArray")) {
                        JSONArray optionList = jsonObjectVariant.getJSONArray("imageInfoArray");
                        ArrayList<ImageInfo> imageInfoArrayList = new ArrayList<>();
                        for (int k = 0; k < optionList.length(); k++) {
                            JSONObject jsonObjectImage = optionList.getJSONObject(k);
                            ImageInfo imageInfo = new ImageInfo();

                            if (jsonObjectImage.has("src")) {
                                imageInfo.setSrc(jsonObjectImage.getString("src"));
                            }
                            if (jsonObjectImage.has("image_id")) {
                                imageInfo.setImageId(jsonObjectImage.getString("image_id"));
                            }
                            imageInfoArrayList.add(imageInfo);
                        }
                        variant.setImageInfoArrayList(imageInfoArrayList);
                    }
                    // Parsed variants always have the quantity check off, so rows built from
                    // script data are shown in stock.
                    variant.setQuantityCheck(false);
                    variantArrayList.add(variant);

                }


                if (jsonObjectItem.has("excludeProperties")) {
                    productModel.setExcludeProperties(jsonObjectItem.getString("excludeProperties"));
                }

                LinkedHashMap<String, String> custom_attrs = new LinkedHashMap<>();
                if (jsonObjectItem.has("properties")) {
                    JSONObject jsonObject = jsonObjectItem.getJSONObject("properties");
                    Iterator<String> iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // Every property value is kept as a string; the row later hides keys
                        // listed in hide_from_display.
                        custom_attrs.put(key, jsonObject.getString(key));
                    }
                }

                ImageInfo defaultImageInfo = new ImageInfo();
                ArrayList<ImageInfo> imageInfoArrayList = new ArrayList<>();
                if (jsonObjectItem.has("imageInfoList")) {
                    JSONArray jsonArray = jsonObjectItem.getJSONArray("imageInfoList");
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject jsonObjectImage = jsonArray.getJSONObject(j);
                        ImageInfo imageInfo = new ImageInfo();
                        if (jsonObjectImage.has("created_at")) {
                            imageInfo.setCreated_at(jsonObjectImage.getString("created_at"));
                        }
                        if (jsonObjectImage.has("updated_at")) {
                            imageInfo.setUpdated_at(jsonObjectImage.getString("updated_at"));
                        }
                        if (jsonObjectImage.has("originalSrc")) {
                            imageInfo.setOriginalSrc(jsonObjectImage.getString("originalSrc"));
                        }
                        if (jsonObjectImage.has("src")) {
                            imageInfo.setSrc(jsonObjectImage.getString("src"));
                        }
                        if (jsonObjectImage.has("videoUrl")) {
                            imageInfo.setVideoUrl(jsonObjectImage.getString("videoUrl"));
                        }
                        if (jsonObjectImage.has("id")) {
                            imageInfo.setId(jsonObjectImage.getString("id"));
                        }
                        if (jsonObjectImage.has("imageId")) {
                            imageInfo.setImageId(jsonObjectImage.getString("imageId"));
                        }
                        imageInfoArrayList.add(imageInfo);
                    }
                }
                if (jsonObjectItem.has("imageInfo")) {

                    JSONObject jsonObjectImage = jsonObjectItem.getJSONObject("imageInfo");
                    if (jsonObjectImage.has("created_at")) {
                        defaultImageInfo.setCreated_at(jsonObjectImage.getString("created_at"));
                    }
                    if (jsonObjectImage.has("updated_at")) {
                        defaultImageInfo.setUpdated_at(jsonObjectImage.getString("updated_at"));
                    }
                    if (jsonObjectImage.has("originalSrc")) {
                        defaultImageInfo.setOriginalSrc(jsonObjectImage.getString("originalSrc"));
                    }
                    if (jsonObjectImage.has("src")) {
                        defaultImageInfo.setSrc(jsonObjectImage.getString("src"));
                    }
                    if (jsonObjectImage.has("videoUrl")) {
                        defaultImageInfo.setVideoUrl(jsonObjectImage.getString("videoUrl"));
                    }
                    if (jsonObjectImage.has("id")) {
                        defaultImageInfo.setId(jsonObjectImage.getString("id"));
                    }
                    if (jsonObjectImage.has("imageId")) {
                        defaultImageInfo.setImageId(jsonObjectImage.getString("imageId"));
                    }
                }

                if (jsonObjectItem.has("title")) {
                    productModel.setTitle(jsonObjectItem.getString("title"));
                }
                if (jsonObjectItem.has("id")) {
                    productModel.setProduct_id(jsonObjectItem.getString("id"));
                }
                if (jsonObjectItem.has("vendor")) {
                    productModel.setVendor(jsonObjectItem.getString("vendor"));
                }
                if (jsonObjectItem.has("description")) {
                    productModel.setDescription(jsonObjectItem.getString("description"));
                }
                if (jsonObjectItem.has("created_at")) {
                    productModel.setCreated_at(jsonObjectItem.getString("created_at"));
                }
                if (jsonObjectItem.has("updated_at")) {
                    productModel.setUpdated_at(jsonObjectItem.getString("updated_at"));
                }
                if (jsonObjectItem.has("published_at")) {
                    productModel.setPublished_at(jsonObjectItem.getString("published_at"));
                }
                if (jsonObjectItem.has("tags")) {
                    productModel.setTags(jsonObjectItem.getString("tags"));
                }
                if (jsonObjectItem.has("productHandle")) {
                    productModel.setProductHandle(jsonObjectItem.getString("productHandle"));
                }
                if (jsonObjectItem.has("tags")) {
                    productModel.setTags(jsonObjectItem.getString("tags"));
                }

                if (jsonObjectItem.has("productURL")) {
                    productModel.setProductURL(jsonObjectItem.getString("productURL"));
                }

                productModel.setVariantList(variantArrayList);
                productModel.setImageInfo(defaultImageInfo);
                productModel.setImageInfoList(imageInfoArrayList);
                productModel.setOptionList(optionArrayList);
                productModel.setJsonObject(gson.toJson(productModel));
                shoppingCartItem.setProduct(productModel);
                if (jsonObjectItem.has("selected_variant_id")) {
                    shoppingCartItem.setVariant_id(jsonObjectItem.getString("selected_variant_id"));
                }
                if (jsonObjectItem.has("quantity")) {
                    shoppingCartItem.setQuantity(jsonObjectItem.getInt("quantity"));
                }
                shoppingCartItem.setIsOutOfStock(false);
                shoppingCartItem.setCustomAttributes(custom_attrs);

            } else {
                // Typed items keep only ids, type and quantity; the type makes getCartItems skip
                // them in the cart list.
                if (jsonObjectItem.has("product_id")) {
                    productModel.setProduct_id(jsonObjectItem.getString("product_id"));
                }
                if (jsonObjectItem.has("type")) {
                    productModel.setProduct_type(jsonObjectItem.getString("type"));
                }
                if (jsonObjectItem.has("quantity")) {
                    shoppingCartItem.setQuantity(jsonObjectItem.getInt("quantity"));
                }
                if (jsonObjectItem.has("variant_id")) {
                    shoppingCartItem.setVariant_id(jsonObjectItem.getString("variant_id"));
                }
                productModel.setJsonObject(jsonObjectItem.toString());
                // The second call serialises the model while it still holds the raw item JSON in
                // that same field, so the raw text ends up nested inside the stored string.
                productModel.setJsonObject(gson.toJson(productModel));
                shoppingCartItem.setProduct(productModel);
                shoppingCartItem.setIsOutOfStock(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shoppingCartItem;
    }

    /**
     * Hides the progress views and, when restricted integrations are tracked, shows the
     * place-order button only if every flag is true. With flags a true and b false the button
     * stays hidden; once b turns true it shows. With no flags the button is left as it is.
     */
    public void refreshLoadingState() {
        if (flagMap != null && flagMap.size() > 0) {
            boolean allLoaded = true;
            for (Map.Entry<String, Boolean> entry : flagMap.entrySet()) {
                boolean loaded = entry.getValue();
                if (!loaded) {
                    allLoaded = false;
                    break;
                }
            }
            progressBar.setVisibility(View.GONE);
            progressOverlay.setVisibility(View.GONE);
            if (allLoaded) {
                continueButton.setVisibility(View.VISIBLE);
            } else {
                continueButton.setVisibility(View.GONE);
            }
        } else {
            progressBar.setVisibility(View.GONE);
            progressOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * Source markers for updateItem: the edit dialog sends FROM_USER_ACTION and the script bridge
     * sends FROM_CODE.
     */
    private static final String FROM_USER_ACTION = "FROM_USER_ACTION";
    private static final String FROM_CODE = "FROM_CODE";

    private String cartNote;
    private AppDetailsHelper appDetailsHelper;
    private Messenger serviceMessenger;

    float touchStartX;
    float touchStartY;
    float touchDeltaX;

    /**
     * Applies a gift card from a bottom sheet. Empty input, no connection and a code already in
     * AppConfig.appliedGiftCards are reported inline without a request. A valid non-empty code is
     * added, the chips are redrawn and new order rows are requested (27); the dialog closes on any
     * emitted result.
     */
    private void showGiftCouponDialog() {
        AnalyticsLogger.log("CarPg-showGiftCouponDialog");

        final BottomSheetDialog dialog = new BottomSheetDialog(hostActivity);
        dialog.getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
        dialog.setContentView(R.layout.dialog_offers_new);
        final RelativeLayout dialog_progressbar_view = (RelativeLayout) dialog.findViewById(R.id.dialog_progressbar_view);
        final DotProgressBar pBar = (DotProgressBar) dialog.findViewById(R.id.progressBar);

        TextView offer_new_title_textView = (TextView) dialog.findViewById(R.id.offers_new_title_textView);
        offer_new_title_textView.setText(getString(R.string.msg_offer_title_gift));

        final EditText offer_editText = (EditText) dialog.findViewById(R.id.editTxt_offer);
        final TextInputLayout inputLayout = (TextInputLayout) dialog.findViewById(R.id.offer_TextInputLayout);
        inputLayout.setHint(getString(R.string.add_gift_card_code));

        final TextView tv_proceed_button = (TextView) dialog.findViewById(R.id.btn_offer);
        tv_proceed_button.setText(getString(R.string.offer_button_gift));
        tv_proceed_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnalyticsLogger.log("CarPg-showGiftCouponDialog-tv_proceed_button");
                String offer = offer_editText.getText().toString().trim();

                if (offer.isEmpty()) {
                    inputLayout.setErrorEnabled(true);
                    String first = getString(R.string.offer_empty_gift);
                    SpannableString ss1 = new SpannableString(first);
                    ErrorSpan errorSpan = new ErrorSpan(AppConfig.appFont);
                    ss1.setSpan(errorSpan, 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    inputLayout.setError(ss1);
                    return;
                }

                if (!connectionChecker.isConnected()) {
                    inputLayout.setErrorEnabled(true);
                    String first = getString(R.string.internet_unavailble);
                    SpannableString ss1 = new SpannableString(first);
                    ErrorSpan errorSpan = new ErrorSpan(AppConfig.appFont);
                    ss1.setSpan(errorSpan, 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    inputLayout.setError(ss1);
                    return;
                }

                // The duplicate check is an exact match on the trimmed input.
                if (AppConfig.appliedGiftCards.contains(offer)) {
                    inputLayout.setErrorEnabled(true);
                    String first = getString(R.string.gift_card_already_applied);
                    SpannableString ss1 = new SpannableString(first);
                    ErrorSpan errorSpan = new ErrorSpan(AppConfig.appFont);
                    ss1.setSpan(errorSpan, 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    inputLayout.setError(ss1);
                } else {
                    inputLayout.setErrorEnabled(false);
                    inputLayout.setError("");

                    pBar.setVisibility(View.VISIBLE);
                    tv_proceed_button.setVisibility(View.INVISIBLE);
                    offer_editText.setEnabled(false);

                    new GiftCardValidator(hostActivity.getApplicationContext())
                            .validate(offer)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<String>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(String giftCardCode) {
                                    // An empty emitted code closes the dialog without applying
                                    // anything.
                                    if (!TextUtils.isEmpty(giftCardCode)) {
                                        AppConfig.appliedGiftCards.add(giftCardCode);
                                        showGiftCards();
                                        // The order details (27) bring the totals with the card.
                                        Bundle b = new Bundle();
                                        b.putString("TAG", getResources().getString(R.string.list));
                                        sendMessageToActivity(27, b);
                                    }

                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    if (inputLayout != null) {
                                        String first = getString(R.string.offer_invalid_gift);
                                        SpannableString ss1 = new SpannableString(first);
                                        ErrorSpan errorSpan = new ErrorSpan(AppConfig.appFont);
                                        ss1.setSpan(errorSpan, 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        inputLayout.setError(ss1);
                                        inputLayout.setErrorEnabled(true);
                                    }
                                    pBar.setVisibility(View.GONE);
                                    tv_proceed_button.setVisibility(View.VISIBLE);
                                    offer_editText.setEnabled(true);
                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                }
            }
        });

        dialog.show();
    }

    /**
     * After confirmation removes the entry at position i from AppConfig.appliedGiftCards and
     * redraws the chips; no request is sent from here.
     */
    private void confirmRemoveGiftCard(int i, String giftCardCode) {

        try {
            AnalyticsLogger.log("CarPg-showRemoveGiftCardWarningPopup");
            new androidx.appcompat.app.AlertDialog.Builder(hostActivity).setTitle(getString(R.string.dialog_update_cart_alert)).setMessage(getString(R.string.msg_are_you_sure_gift))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                AppConfig.appliedGiftCards.remove(i);
                                showGiftCards();
                            } catch (Exception e) {
                            }

                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
        } catch (Exception e) {
        }
    }

    /**
     * Asks AppDetailsHelper for fuller data on the carousel products, then tells the adapter to
     * rebind its rows. Failures are ignored, leaving the carousel as drawn.
     */
    private void loadProductDetails(ArrayList<ProductModel> products, ProductAdapter adapter) {
        appSettings.fetchProducts(hostActivity.getApplicationContext(), products, "", null, true, true, new TaskCallback() {
            @Override
            public void onTaskCompleted(Object result) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onTaskFailed(Object error) {
            }
        });
    }

    /**
     * Row layout: positions 0 to n-1 are cart lines (type 1), then the details footer (type 2),
     * the form-fields footer (type 3) and, when cartExtraMessage is set, a message row (type 4).
     * Three lines give 5 rows (3 is type 2, 4 is type 3), or 6 with a message (5 is type 4). An
     * empty cart gives no rows, footers included.
     */
    private class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Picasso imageLoader;
        /**
         * Recomputed by getItemCount; getItemViewType uses the value stored by the last count.
         */
        private int baseItemCount = 2;

        CartAdapter() {
            imageLoader = ImageLoaderFactory.getImageLoader(getContext());
        }

        /**
         * Also sets the fragment's inStock flag, which the rows may clear while binding.
         */
        public CartAdapter(boolean in_stock) {
            this();
            inStock = in_stock;
        }

        /**
         * Replaces the fragment's cartItems with the given list, so later reads everywhere see it.
         */
        public void setItems(ArrayList<ShoppingCartItem> items, boolean in_stock) {
            cartItems = items;
            inStock = in_stock;
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            int count = 0;
            if (cartItems != null) {
                count = cartItems.size() + baseItemCount;
            }
            if (TextUtils.isEmpty(cartExtraMessage)) {
                // Counting from the end keeps the footer types correct for any number of cart
                // lines.
                if (position == count - 1) {
                    return 3;
                } else if (position == count - 2) {
                    return 2;
                } else {
                    return 1;
                }
            } else {
                if (position == count - 1) {
                    return 4;
                } else if (position == count - 2) {
                    return 3;
                } else if (position == count - 3) {
                    return 2;
                } else {
                    return 1;
                }
            }
        }

        @Override
        public int getItemCount() {
            if (cartItems != null && cartItems.size() > 0) {
                if (TextUtils.isEmpty(cartExtraMessage)) {
                    baseItemCount = 2;
                } else {
                    baseItemCount = 3;
                }
                return cartItems.size() + baseItemCount;
            } else {
                return 0;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            RecyclerView.ViewHolder vh = null;
            View v = null;
            switch (viewType) {
                case 1:
                    // -1 leaves the image size unset when no known view type is configured
                    int width = -1;
                    int height = -1;
                    if (imageConfig != null) {
                        String viewType1 = imageConfig.getImage_view_type();
                        switch (viewType1) {
                            case "vertical":
                                width = (int) hostActivity.getResources().getDimension(R.dimen.product_listitem_width);
                                height = (int) (width * 1.5);
                                break;
                            case "square":
                                width = (int) hostActivity.getResources().getDimension(R.dimen.product_listitem_width);
                                height = width;
                                break;
                        }
                    }
                    v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.shopping_cart_item_42, null);
                    vh = new CartItemViewHolder(v, width, height);

                    break;
                case 2:
                    // The same footer View instance is wrapped each time a holder of this type is
                    // created.
                    vh = new DetailsHolder(footerView2);
                    break;
                case 3:
                    vh = new EmptyViewHolder(footerView);
                    break;
                case 4:
                    v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.shopping_cart_footer_message, null);
                    vh = new ExtraMessageViewHolder(v);
                    break;
            }
            return vh;
        }


        public class ExtraMessageViewHolder extends RecyclerView.ViewHolder {
            TextView messageText;

            public ExtraMessageViewHolder(View view) {
                super(view);
                messageText = (TextView) view.findViewById(R.id.shopping_cart_extra_message_textview);
            }
        }

        public class EmptyViewHolder extends RecyclerView.ViewHolder {
            public EmptyViewHolder(View view) {
                super(view);
            }
        }

        public class DetailsHolder extends RecyclerView.ViewHolder {
            public DetailsHolder(View view) {
                super(view);

                // The favourites row is hidden whenever a details holder is created, and
                // orderDetailsContainer is pointed at this footer's row container.
                favoriteView = (RelativeLayout) view.findViewById(R.id.shopping_cart_faviorite_view);
                favoriteView.setVisibility(View.GONE);

                orderDetailsContainer = (LinearLayout) view.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);
            }
        }

        public class CartItemViewHolder extends RecyclerView.ViewHolder {

            RelativeLayout imageContainer;
            ImageView productImage;
            TextView titleText, shippingChargesText, soldOutFavText,
                    soldOutRemoveText, optionOneText,
                    optionTwoText, optionThreeText, quantityText, priceText, availabilityText;
            DotProgressBar imageProgress;
            RelativeLayout soldOutLayout;
            Button removeButton;

            public CartItemViewHolder(View itemView, int viewType, int viewWidthType) {
                super(itemView);

                imageContainer = itemView.findViewById(R.id.layout_user_image);
                productImage = itemView.findViewById(R.id.imgView_product_image);
                titleText = itemView.findViewById(R.id.txtview_product_name);
                imageProgress = itemView.findViewById(R.id.imgView_product_image_pb);
                shippingChargesText = itemView.findViewById(R.id.shipping_charges_shopping_cart_value_textview);
                soldOutLayout = itemView.findViewById(R.id.shopping_cart_item_sold_out_RelativeLayout);
                soldOutFavText = itemView.findViewById(R.id.shopping_cart_item_sold_out_fav_TextView);
                removeButton = itemView.findViewById(R.id.shopping_cart_item_remove_button);
                soldOutRemoveText = itemView.findViewById(R.id.shopping_cart_item_sold_out_remove_TextView);
                optionOneText = itemView.findViewById(R.id.shopping_cart_item_variant_option_1);
                optionTwoText = itemView.findViewById(R.id.shopping_cart_item_variant_option_2);
                optionThreeText = itemView.findViewById(R.id.shopping_cart_item_variant_option_3);
                quantityText = itemView.findViewById(R.id.txt_item_qty_value);
                priceText = itemView.findViewById(R.id.txt_price_discounted);
                availabilityText = itemView.findViewById(R.id.item_availability_textview);

                AnalyticsTracker.ImageLoader.setUpImageView(hostActivity, productImage, imageProgress);
            }

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            switch (holder.getItemViewType()) {

                // Color parse failures are ignored, leaving the previous text color.
                case 4: {

                    ExtraMessageViewHolder viewHolder = (ExtraMessageViewHolder) holder;

                    if(!TextUtils.isEmpty(cartExtraMessage)) {

                        if(!TextUtils.isEmpty(cartExtraMessageColor)) {

                            try {
                                int color = Color.parseColor(cartExtraMessageColor);
                                viewHolder.messageText.setTextColor(color);
                            }
                            catch(Exception e) {
                            }
                        }

                        viewHolder.messageText.setText(cartExtraMessage);
                    }
                    else {
                        viewHolder.messageText.setText("");
                    }

                    break;
                }

                case 2: {

                    // Each bind of the details footer rebuilds the order rows and recomputes the
                    // total.
                    displayOrderDetails();

                    break;
                }

                case 1: {

                    try {

                        final CartItemViewHolder viewHolder = (CartItemViewHolder) holder;
                        // Cart lines come first in the adapter, so the position is also the index
                        // into cartItems.
                        final ShoppingCartItem cartInfo = (ShoppingCartItem) cartItems.get(position);

                        final String variantId = cartInfo.getVariant_id();

                        final ProductModel model = cartInfo.getProduct();

                        if (applyHidden)
                            viewHolder.removeButton.setVisibility(View.VISIBLE);
                        else
                            viewHolder.removeButton.setVisibility(View.GONE);

                        // The listener captures the bind position, which is the index deleteItem
                        // later uses.
                        viewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmRemoveItem(position, viewHolder.availabilityText);
                            }
                        });
                        // A tap on the quantity opens the quantity dialog of this row.
                        viewHolder.quantityText.setTag(position);
                        viewHolder.quantityText.setOnClickListener(tagClickListener);

                        // Load the product image
                        if (model.getImageInfoList() != null && model.getImageInfoList().size() > 0) {

                            ImageInfo imageInfo = null;
                            String sizeImage1="";
                            //check for variant image
                            if (model.getVariantList() != null && model.getVariantList().size() > 0) {

                                ArrayList<Variant> totalVariants = model.getVariantList();
                                for (int i = 0; i < totalVariants.size(); i++) {

                                    //extract variant image
                                    if (!TextUtils.isEmpty(totalVariants.get(i).getVariants_Id()) && !TextUtils.isEmpty(variantId) && (variantId.equalsIgnoreCase(totalVariants.get(i).getVariants_Id()))) {

                                        if (totalVariants.get(i).getImageInfoArrayList() != null && totalVariants.get(i).getImageInfoArrayList().size() > 0) {

                                            ArrayList<ImageInfo> imagesInfo = totalVariants.get(i).getImageInfoArrayList();
                                            if (imagesInfo.size() > 0) {
                                                sizeImage1 = imagesInfo.get(0).getImageId();
                                                imageInfo = imagesInfo.get(0);
                                            }
                                        }
                                    }
                                }
                            }

                            // In edit mode no image is loaded and the image view is hidden.
                            if (!applyHidden) {

                                ImageInfo imageInfo1 = null;
                                if (!TextUtils.isEmpty(sizeImage1)) {
                                    ArrayList<ImageInfo> modelImageInfoList = model.getImageInfoList();
                                    for (int index = 0; index < modelImageInfoList.size(); index++) {
                                        String productImageId = modelImageInfoList.get(index).getImageId();
                                        if (!TextUtils.isEmpty(productImageId) && (productImageId.equalsIgnoreCase(sizeImage1))) {
                                            imageInfo1 = (ImageInfo) model.getImageInfoList().get(index);
                                            break;
                                        }
                                    }
                                } else {

                                    imageInfo1 = (ImageInfo) model.getImageInfoList().get(0);
                                }

                                if (imageInfo1 == null && imageInfo != null) {

                                    try {
                                        String variantSrc = imageInfo.getSrc();
                                        ArrayList<ImageInfo> modelImageInfoList = model.getImageInfoList();
                                        Uri uri = Uri.parse(variantSrc);
                                        String imageUri = uri.getLastPathSegment();
                                        if (!TextUtils.isEmpty(imageUri)) {
                                            for (int index = 0; index < modelImageInfoList.size(); index++) {

                                                if (modelImageInfoList.get(index).getType() == null) {
                                                    Uri uri1 = Uri.parse(modelImageInfoList.get(index).getSrc());
                                                    String imageUri1 = uri1.getLastPathSegment();

                                                    if (imageUri.equalsIgnoreCase(imageUri1)) {
                                                        imageInfo1 = (ImageInfo) model.getImageInfoList().get(index);
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                }

                                viewHolder.productImage.setVisibility(View.VISIBLE);

                                if (imageInfo1 != null && !TextUtils.isEmpty(imageInfo1.getSrc())) {

                                    try {

                                        final String sizeImage = imageInfo1.getSrc();
                                        final int imageWidth = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                        final int imageHeight = (int) getResources().getDimension(R.dimen.product_listitem_height);

                                        FragmentActivity activity = hostActivity;
                                        // Loads at list-item size with the transformation and a
                                        // center crop. On failure the image is retried without the
                                        // resize, and a second failure shows the grey no-image
                                        // placeholder. These callbacks hide the fragment's page
                                        // progress bar, while the row spinner is handed to
                                        // PicassoImageLoadedCallback.
                                        imageLoader.load(sizeImage).resize(imageWidth, (int) getResources().getDimension(R.dimen.product_listitem_height)).transform(new ImageTransformation(activity, imageWidth, imageHeight)).centerCrop().into(viewHolder.productImage, new PicassoImageLoadedCallback(viewHolder.imageProgress) {

                                            @Override
                                            public void onSuccess() {
                                                if (progressBar != null) {
                                                    progressBar.setVisibility(View.GONE);
                                                }
                                            }

                                            @Override
                                            public void onError() {

                                                if (progressBar != null) {
                                                    progressBar.setVisibility(View.GONE);
                                                }

                                                // Retry without the size constraints
                                                imageLoader.load(sizeImage).transform(new ImageTransformation(hostActivity, imageWidth, imageHeight))
                                                        .into(viewHolder.productImage, new PicassoImageLoadedCallback(viewHolder.imageProgress) {
                                                            @Override
                                                            public void onError() {

                                                                viewHolder.productImage.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                                                                viewHolder.productImage.setImageResource(R.drawable.icon_product_no_image);
                                                            }

                                                            @Override
                                                            public void onSuccess() {
                                                            }
                                                        });
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        new ErrorReportTask(getActivity(), e,
                                                ErrorTags.primaryTag,
                                                ErrorTags.secondaryTag,
                                                getClass().getSimpleName()).execute();
                                    }
                                } else {
                                    // Cancelling matters for recycled rows, so a late load from an
                                    // earlier bind cannot land in this one.
                                    imageLoader.cancelRequest(viewHolder.productImage);
                                    viewHolder.productImage.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                                    viewHolder.imageProgress.setVisibility(View.GONE);
                                    viewHolder.productImage.setImageResource(R.drawable.icon_product_no_image);
                                }
                            } else {
                                viewHolder.imageProgress.setVisibility(View.GONE);
                                viewHolder.productImage.setVisibility(View.GONE);
                            }
                        } else {
                            imageLoader.cancelRequest(viewHolder.productImage);

                            if (!applyHidden) {
                                viewHolder.productImage.setVisibility(View.VISIBLE);
                                viewHolder.productImage.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                                viewHolder.imageProgress.setVisibility(View.GONE);
                                viewHolder.productImage.setImageResource(R.drawable.icon_product_no_image);
                            } else {
                                viewHolder.imageProgress.setVisibility(View.GONE);
                                viewHolder.productImage.setVisibility(View.GONE);
                            }
                        }

                        // The variant whose id matches the line's variant id, ignoring case; if
                        // several match, the last one wins.
                        Variant variant = null;

                        if (model.getVariantList() != null && model.getVariantList().size() > 0) {

                            ArrayList<Variant> totalVariants = model.getVariantList();
                            for (int i = 0; i < totalVariants.size(); i++) {

                                if (!TextUtils.isEmpty(totalVariants.get(i).getVariants_Id()) && !TextUtils.isEmpty(variantId) && (variantId.equalsIgnoreCase(totalVariants.get(i).getVariants_Id())))
                                    variant = totalVariants.get(i);
                            }
                        }

                        // Set title
                        if (!TextUtils.isEmpty(model.getTitle())) {
                            viewHolder.titleText.setText(Html.fromHtml(model.getTitle()));
                        } else {
                            viewHolder.titleText.setText("");
                        }

                        productHelper.showProductInfo(model, viewHolder.titleText, variant, viewHolder.optionOneText);

                        // A line shows out of stock unless its variant exists, has its quantity
                        // check off and allowOutOfStock is false; while a returned invalid-cart
                        // list is shown, every line with a variant counts as out of stock.
                        boolean showOutOfStock = !(variant != null && !variant.isQuantityCheck() && !allowOutOfStock);
                        if (!showOutOfStock)
                            ShoppingCartFragment.this.inStock = false;

                        // Lines not for sale, or with no matching variant, show the not-available
                        // text instead.
                        if (cartInfo.isAvailableForSale() && variant != null) {

                            if (showOutOfStock) {
                                viewHolder.quantityText.setText(String.format(getString(R.string.msg_quantity), String.valueOf(cartInfo.getQuantity())));
                                viewHolder.availabilityText.setVisibility(View.VISIBLE);
                                viewHolder.availabilityText.setText(R.string.outOfStock);
                                cartInfo.setIsOutOfStock(true);
                                viewHolder.availabilityText.setTextColor(getResources().getColor(R.color.product_discount_color));
                            } else {
                                viewHolder.quantityText.setText(String.format(getString(R.string.msg_quantity), String.valueOf(cartInfo.getQuantity())));
                                viewHolder.availabilityText.setVisibility(View.GONE);
                                viewHolder.quantityText.setPaintFlags(viewHolder.quantityText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                            }

                        } else {

                            viewHolder.quantityText.setText(String.format(getString(R.string.msg_quantity), String.valueOf(cartInfo.getQuantity())));
                            viewHolder.availabilityText.setVisibility(View.VISIBLE);
                            viewHolder.availabilityText.setText(R.string.product_not_available_onstore);
                            viewHolder.availabilityText.setTextColor(getResources().getColor(R.color.product_discount_color));
                        }

                        // The sold-out block follows the availability text; its remove text is
                        // hidden, while the favourite action deletes the line and then asks the
                        // host (10) to add the product to the wish list when the store's index
                        // lookup returns -1.
                        if (viewHolder.availabilityText.getVisibility() == View.GONE) {
                            viewHolder.soldOutLayout.setVisibility(View.GONE);
                        } else {
                            viewHolder.soldOutLayout.setVisibility(View.VISIBLE);
                            viewHolder.soldOutRemoveText.setVisibility(View.GONE);
                            viewHolder.soldOutRemoveText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmRemoveItem(position, viewHolder.availabilityText);
                                }
                            });
                            viewHolder.soldOutFavText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    deleteItem(position, viewHolder.availabilityText);
                                    int index = cartItemRemover.indexOf(cartInfo.getProduct());
                                    if (index == -1) {
                                        Bundle args = new Bundle();
                                        args.putString("TAG", getString(R.string.add));
                                        args.putParcelable(getString(R.string.wish_list), cartInfo.getProduct());
                                        sendMessageToActivity(10, args);
                                    }
                                }
                            });
                        }

                        // Set custom option selection
                        if (variant != null) {

                            // Option names are joined with " / ", skipping names that contain the
                            // default title; Red and M give "Red / M".
                            ArrayList<ProductOptions> options = variant.getOptionList();
                            String message = "";
                            if (options != null) {

                                for (int i = 0; i < options.size(); i++) {
                                    String option = options.get(i).getName();

                                    if (!option.contains(getResources().getString(R.string.default_title_value))) {
                                        message += option;
                                        if (i < options.size() - 1)
                                            message += " / ";
                                    }
                                }
                            }

                            String finalMessage = "";
                            // Custom attributes are listed as a bold key line followed by the
                            // value, e.g. Engraving with value AB. The keys pa_linked_products and
                            // hide_from_display, and every key listed in the JSON array under
                            // hide_from_display, are left out.
                            if (cartInfo.getCustomAttributes() != null && cartInfo.getCustomAttributes().size() > 0) {

                                HashMap<String, String> map = cartInfo.getCustomAttributes();
                                ArrayList<String> hideKeys = new ArrayList<>();
                                if(map.containsKey("hide_from_display")) {
                                    String json = map.get("hide_from_display");
                                    JSONArray keyList = new JSONArray(json);
                                    for(int index=0; index<keyList.length(); index++) {
                                        hideKeys.add(keyList.getString(index));
                                    }
                                }

                                for (Map.Entry<String, String> entry : map.entrySet()) {
                                    String key = entry.getKey();
                                    if((!key.equals("pa_linked_products")) && (!key.equals("hide_from_display") && (!hideKeys.contains(key)))){
                                        finalMessage += ("<font color='#000000'><strong>" + key + " : </strong></font><br/>" + entry.getValue());
                                    }
                                }
                            }


                            if (!(TextUtils.isEmpty(message) && TextUtils.isEmpty(finalMessage))) {

                                viewHolder.optionOneText.setVisibility(View.VISIBLE);

                                if (!TextUtils.isEmpty(finalMessage))
                                    message += ("<br/>" + finalMessage);

                                viewHolder.optionOneText.setText(Html.fromHtml(message));
                            } else {
                                viewHolder.optionOneText.setVisibility(View.GONE);
                            }
                            // A script message stored for this line's unique id fills the second
                            // option line, with its color when one was given; malformed data is
                            // ignored.
                            if(!TextUtils.isEmpty(cartInfo.getLine_item_unique_id())  && lineItemMessages.containsKey(cartInfo.getLine_item_unique_id())) {
                                try {
                                    String messageLine = lineItemMessages.get(cartInfo.getLine_item_unique_id());
                                    JSONObject messageJson = new JSONObject(messageLine);
                                    if(!messageJson.isNull("message")) {
                                        String text = messageJson.getString("message");
                                        if(!messageJson.isNull("color")) {
                                            String colorString = messageJson.getString("color");
                                            int colorInt = Color.parseColor(colorString);
                                            viewHolder.optionTwoText.setTextColor(colorInt);
                                        }

                                        viewHolder.optionTwoText.setVisibility(View.VISIBLE);
                                        viewHolder.optionTwoText.setText(Html.fromHtml(text));
                                    } else {
                                        viewHolder.optionTwoText.setVisibility(View.GONE);
                                    }
                                } catch (Exception e) {
                                    // Ignore malformed message data
                                }
                            } else {
                                viewHolder.optionTwoText.setVisibility(View.GONE);
                            }

                            variant.getOriginal_price();
                            float price = variant.getPrice();

                            // The row shows the variant's current price, formatted by the product
                            // helper.
                            viewHolder.priceText.setText(productHelper.formatPrice(String.valueOf(price)));
                        }

                        // Tapping the image opens product details with a model holding only id and
                        // title, plus the line's variant id under ID.
                        viewHolder.imageContainer.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                AnalyticsLogger.log("CarPg-cartViewHolder-mainRelativeLayout-setOnClickListener-id-" + model.getProduct_id());
                                Intent intent = new Intent(getActivity(), ProductDetailsActivity.class);
                                ProductModel pdpModel = new ProductModel();
                                pdpModel.setProduct_id(model.getProduct_id());
                                pdpModel.setTitle(model.getTitle());
                                intent.putExtra("TAG", pdpModel);
                                intent.putExtra("ID", cartInfo.getVariant_id());
                                startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }
                        });

                    } catch (Exception e) {
                        new ErrorReportTask(getActivity(), e,
                                ErrorTags.primaryTag,
                                ErrorTags.secondaryTag,
                                getClass().getSimpleName()).execute();
                    }

                    break;
                }
            }
        }

        @Override
        public long getItemId(int position) {

            return position;
        }
    }

    /**
     * Quantity editor for the line at itemIndex; owner is the fragment that receives the update.
     */
    public class EditItemDialog extends Dialog {
        ShoppingCartFragment owner;
        int itemIndex = 0;
        EditText quantityTxt = null;
        Variant selectedVariant = null;


        public EditItemDialog(ShoppingCartFragment owner, int itemIndex) {
            super(ShoppingCartFragment.this.getActivity());
            this.owner = owner;
            this.itemIndex = itemIndex;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.shopping_cart_edit_item);
            bindItem();
        }

        /**
         * Fills the dialog from the cart line: title, the selected variant's options and the
         * current quantity. The variant defaults to the first one and is replaced by the one whose
         * id matches the line's; any failure is reported.
         */
        private void bindItem() {
            try {
                ShoppingCartItem item = cartItems.get(itemIndex);
                ProductModel product = item.getProduct();

                /** Set Item Title Here */
                TextView title = (TextView) EditItemDialog.this.findViewById(R.id.txt_product_title);
                if (!TextUtils.isEmpty(product.getTitle())) {
                    title.setText(Html.fromHtml(product.getTitle()));
                } else {
                    title.setText("");
                }

                /** Set Item Variant here */
                if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                    selectedVariant = product.getVariantList().get(0);

                    ArrayList<Variant> variantList = product.getVariantList();
                    for (int i = 0; i < variantList.size(); i++) {

                        if (!TextUtils.isEmpty(variantList.get(i).getVariants_Id()) && !TextUtils.isEmpty(item.getVariant_id())) {
                            String variantId = variantList.get(i).getVariants_Id();

                            if (item.getVariant_id().equalsIgnoreCase(variantId)) {
                                selectedVariant = variantList.get(i);
                            }
                        }
                    }
                }

                // Without an option list on the product or without a variant, the whole product
                // info block is hidden.
                if (product.getOptionList() != null && selectedVariant != null) {

                    TextView optionTextView1 = (TextView) EditItemDialog.this.findViewById(R.id.txt_product_variant_option_1);
                    TextView optionTextView2 = (TextView) EditItemDialog.this.findViewById(R.id.txt_product_variant_option_2);
                    TextView optionTextView3 = (TextView) EditItemDialog.this.findViewById(R.id.txt_product_variant_option_3);

                    ArrayList<ProductOptions> optionsList = selectedVariant.getOptionList();
                    String optionString = "";

                    for (int i = 0; i < optionsList.size(); i++) {

                        if (optionsList.get(i).getName() == null || TextUtils.isEmpty(optionsList.get(i).getName())) {
                            continue;
                        }

                        String option = optionsList.get(i).getName();
                        String defaultTitle = getResources().getString(R.string.default_title_value);

                        if (option.contains(defaultTitle)) {
                            continue;
                        }

                        // Concatenating the parsed HTML keeps only its text, so entities are
                        // decoded and tags dropped: "S &amp; M" becomes "S & M".
                        optionString += Html.fromHtml(option);

                        if (i < optionsList.size() - 1) {
                            optionString += " / ";
                        }
                    }

                    if (!TextUtils.isEmpty(optionString)) {
                        optionTextView1.setVisibility(View.VISIBLE);
                        optionTextView1.setText(optionString);
                    } else {
                        optionTextView1.setVisibility(View.GONE);
                    }
                } else {
                    findViewById(R.id.layout_product_info).setVisibility(View.GONE);
                }

                /** Quantity */
                quantityTxt = (EditText) findViewById(R.id.spinner_product_quantity);
                quantityTxt.setText(String.valueOf(cartItems.get(itemIndex).getQuantity()));
                quantityTxt.setSelection(quantityTxt.getText().length());

                /* Update Information Here */
                Button updateBtn = (Button) findViewById(R.id.btn_add_edited_item);
                updateBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (!TextUtils.isEmpty(quantityTxt.getText().toString())) {
                            int quantity = Integer.parseInt(quantityTxt.getText().toString());
                            AnalyticsLogger.log("CarPg-btn_add_edited_item-setOnClickListener-quantity-" + quantity);

                            // Quantities below 1 are rejected; an unchanged quantity just closes
                            // the dialog without a request.
                            if (quantity < 1) {
                                showMessage(getString(R.string.cart_edit_quantity));
                            } else {
                                if (quantity != cartItems.get(itemIndex).getQuantity()) {
                                    // A changed quantity goes to updateItem as a user action, so
                                    // the cart_update observers run after the reply.
                                    EditItemDialog.this.owner.updateItem(itemIndex, quantity, FROM_USER_ACTION);
                                    dismiss();
                                } else {
                                    dismiss();
                                }
                            }
                        } else {
                            showMessage(getString(R.string.cart_edit_quantity_empty));
                        }
                    }
                });

                Button cancelBtn = (Button) findViewById(R.id.btn_cancel_edit_item);
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditItemDialog.this.dismiss();
                    }
                });
            } catch (Exception e) {
                new ErrorReportTask(getActivity(), e, ErrorTags.errorCode, ErrorTags.errorLevel, getClass().getSimpleName()).execute();
            }
        }
    }

    /**
     * Bridge exposed to integration pages as AndroidBridge. Its methods are called on a WebView
     * background thread, so anything touching views or the cart list is posted to the UI thread.
     */
    public class CartScriptBridge extends BaseWebBridge {
        private Context hostContext;

        public CartScriptBridge(Context context) {
            super(context);
            this.hostContext = context;
        }

        /**
         * Write @JavascriptInterface above every method
         * which are supposed to access by WebView
         */

        @JavascriptInterface
        public void validateData(String jsonObject) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {

            try {
                // Parsing only checks that the payload is valid JSON before it is shown
                new JSONObject(jsonObject);
                showMessage(jsonObject);
            } catch (Exception e) {
            }
        }

        /**
         * Accepts {"type":"line_item","line_item_id":...,"message":...,"color":...} to attach a
         * message to one cart line, or {"type":"cart","position":"top"|"bottom",...} for a
         * cart-wide message. Line messages are stored only when a line with that id exists. A
         * bottom message is only stored; it shows once the adapter next counts and binds its rows.
         */
        @JavascriptInterface
        public void setMessage(String jsonObject) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                final JSONObject object = new JSONObject(jsonObject);
                String type = object.getString("type");
                String message = object.getString("message");
                if (message == null) {
                    message = "";
                }
                if (type.equals("line_item")) {
                    final String line_item_unique_id = object.getString("line_item_id");

                    if (!TextUtils.isEmpty(line_item_unique_id)) {
                        final String message_1 = message;

                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (cartItems != null && cartItems.size() > 0) {

                                        for (int i = 0; i < cartItems.size(); i++) {

                                            if (cartItems.get(i).getLine_item_unique_id().equals(line_item_unique_id)) {

                                                JSONObject messageObject = new JSONObject();
                                                messageObject.put("message", message_1);

                                                if (!object.isNull("color")) {
                                                    String color = object.getString("color");
                                                    if (!TextUtils.isEmpty(color)) {
                                                        messageObject.put("color", color);
                                                    }
                                                }

                                                // Stored as JSON text so onBindViewHolder can read
                                                // message and color back for that line.
                                                lineItemMessages.put(line_item_unique_id, messageObject.toString());
                                                cartAdapter.notifyDataSetChanged();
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
                    final String position = object.getString("position");
                    final String message_2 = message;
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                switch (position) {
                                    case "top":
                                        // The top banner lives in the page layout and changes at
                                        // once; an empty message hides it.
                                        RelativeLayout cartMessageRel = (RelativeLayout) rootView.findViewById(R.id.shopping_cart_extra_message);
                                        TextView cartMessageText = (TextView) rootView.findViewById(R.id.shopping_cart_extra_message_textview);
                                        if (!TextUtils.isEmpty(message_2)) {
                                            if (!object.isNull("color")) {
                                                String color = object.getString("color");
                                                if (!TextUtils.isEmpty(color)) {
                                                    cartMessageText.setTextColor(Color.parseColor(color));
                                                }
                                            }
                                            cartMessageRel.setVisibility(View.VISIBLE);
                                            cartMessageText.setText(message_2);
                                        } else {
                                            cartMessageRel.setVisibility(View.GONE);
                                        }
                                        break;
                                    case "bottom":
                                        if (!TextUtils.isEmpty(message_2)) {
                                            if (!object.isNull("color")) {
                                                String color = object.getString("color");
                                                if (!TextUtils.isEmpty(color)) {
                                                    cartExtraMessageColor = color;
                                                }
                                            }
                                            cartExtraMessage = message_2;
                                        } else {
                                            cartExtraMessage = "";
                                        }
                                        break;
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            } catch (Exception e) {
            }
        }

        /**
         * Accepts {"quantity":"2","line_item_id":...}; getString also accepts a number. The
         * matching line is updated with FROM_CODE, so the reply does not re-run cart_update
         * observers. Unknown ids and malformed payloads are ignored.
         */
        @JavascriptInterface
        public void setQuantity(String jsonObject) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            JSONObject object = null;
            try {
                object = new JSONObject(jsonObject);
                if (object.has("quantity")) {
                    String quantity_string = object.getString("quantity");
                    String line_item_unique_id = object.getString("line_item_id");

                    if (!TextUtils.isEmpty(quantity_string) && !TextUtils.isEmpty(line_item_unique_id)) {
                        final int quantity = Integer.parseInt(quantity_string);
                        final String line_item_unique_id_1 = line_item_unique_id;

                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (cartItems != null && cartItems.size() > 0) {

                                        for (int i = 0; i < cartItems.size(); i++) {

                                            if (cartItems.get(i).getLine_item_unique_id().equals(line_item_unique_id_1)) {
                                                updateItem(i, quantity, FROM_CODE);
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
    }

    private static Bundle sharedArgs;
    View.OnClickListener placeOrderClickListener;

    /**
     * Routes host replies by message code to their handlers. Replies to 9 and 27 save the scroll
     * position first because their handlers may rebuild the adapter; 35 restores it afterwards.
     * Unknown codes are ignored.
     */
    private class CartHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 10: {

                    handleRequestResult(msg);
                    break;
                }

                case 43: {

                    onCheckoutResponse(msg);
                    break;
                }

                case 16: {

                    onPlaceOrderResponse(msg);
                    break;
                }

                case 8: {

                    handleLoginResponse(msg);
                    break;
                }

                case 9: {

                    saveRecyclerState();
                    onCartResponse(msg);
                    break;
                }

                case 27: {

                    saveRecyclerState();
                    onCartItemsResponse(msg);
                    break;
                }

                case 31: {

                    onValidateResponse(msg);
                    break;
                }

                case 59: {

                    handleRelatedProductsResponse(msg);
                    break;
                }

                case 35: {

                    handleCouponResponse(msg);
                    restoreRecyclerState();

                    break;
                }

                case 34: {

                    handleOrderDetailsResponse(msg);
                    break;
                }

                default: {
                    break;
                }
            }
        }
    }
}
