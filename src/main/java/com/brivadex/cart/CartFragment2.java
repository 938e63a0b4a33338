/*
 * Shows the shopping cart: items saved in the app's cart store fill a RecyclerView, followed by
 * one footer row with price details and one row of cart integration inputs, while recommendation
 * and hook integrations render in a separate footer layout. Work is done by sending numbered
 * requests through the host BaseActivity with a Messenger; CartHandler receives the replies on the
 * main thread and routes them to the handle methods, which reload items, rebuild totals and chain
 * further requests such as the order-details request 27. Placing an order runs stock and
 * integration checks, a validate request 31 and a view-type request 16, then opens login, guest,
 * sheet or checkout screens whose results come back through onActivityResult. The fields
 * cartItems, orderDetails, orderTotal, fromPlaceOrder, hasValidationErrors and cartRequestInFlight
 * are shared by these handlers and by the inner adapter and dialog classes.
 */
package com.brivadex.cart;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.squareup.picasso.Picasso;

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
import com.brivadex.logging.AppDetailsHelper;
import com.brivadex.logging.CartHost;
import com.brivadex.utils.ImageStyleHelper;
import com.google.android.material.textfield.TextInputLayout;

import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.requests.hooks.HooksRequest;
import ecommerce.plobalapps.shopify.requests.recommendations.RequestNostoProductList;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plobalapps.android.baselib.ImageLoaderFactory;
import plobalapps.android.baselib.ImageTransformation;
import plobalapps.android.baselib.callbacks.DataCallback;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.customView.PicassoImageLoadedCallback;
import plobalapps.android.baselib.model.AddressModel;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.ImageConfigModel;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.IntegrationsModel;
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
import plobalapps.android.baselib.utils.ErrorReportTask;

/**
 * All screen state lives in instance fields, so the adapter, the edit dialog and the reply
 * handlers read and write the same cartItems, totals and flags instead of passing them around.
 */
public class CartFragment2 extends BaseFragment implements DataCallback {

    private final int maxTitleLines = 10;
    private final int minTitleLines = 2;
    private static boolean sFirstLoad = true;
    /**
     * Static, so the saved scroll position outlives this fragment instance and is applied to the
     * next cart screen that loads items; written by saveRecyclerState and read by
     * restoreRecyclerState under the key "recycler_state".
     */
    private static Bundle sRecyclerState;
    private final String recyclerStateKey = "recycler_state";
    /**
     * Read from the "page_position" argument when present; stays -1 otherwise.
     */
    private int pagePosition = -1;
    /**
     * Snapshot of the cart store taken in showCartItems; null until the first load, and the
     * adapter, the summary, the stock check and the analytics all index into it, so it must be
     * loaded before any of those run.
     */
    private ArrayList<ShoppingCartItem> cartItems = null;
    private EditClickListener editClickListener = null;
    private PlaceOrderClickListener placeOrderListener = null;
    /**
     * Replaced by a new instance on every showCartItems call and every successful list reply,
     * which is why scroll state is saved and restored around those reloads.
     */
    private CartAdapter cartAdapter = null;
    private RecyclerView cartList = null;
    /**
     * Source of the cart items; cartItems is read out of it, and delete replies remove entries
     * from it before the rows are reloaded.
     */
    private AppDataHandler cartStore;
    private View pageView = null;
    /**
     * footerView and integrationsView are inflated once and handed to every FooterHolder and
     * IntegrationsHolder, so those two rows show the same view instances across adapter rebuilds.
     */
    private View footerView = null;
    private View integrationsView = null;
    private LayoutInflater inflater = null;
    /**
     * Price rows from the latest order-details reply; displayOrderDetails sums them into
     * orderTotal, and an empty list leads to the empty-cart screen.
     */
    private ArrayList<OrderDetailsItemModel> orderDetails;
    private LinearLayout orderDetailsLayout, footerIntegrationsLayout;
    private RelativeLayout progressOverlay;
    private RelativeLayout favoriteView;
    /**
     * Bundle for cart state; replaced by the framework bundle in onActivityCreated, then filled by
     * saveCartState and created on demand by ensureSavedState.
     */
    private Bundle savedState;
    /**
     * Set when a checkout or login screen returns a list of invalid items; while true, every row
     * whose variant exists shows as out of stock and sendCartRequest sends nothing. Cleared in
     * onStop.
     */
    private boolean hasValidationErrors;
    /**
     * Flag handed to CartAdapter and kept in savedState; set after a successful list reply and
     * cleared while an in-stock row is bound.
     */
    private boolean fromPlaceOrder;
    /**
     * The hosting activity cast to CartHost; used to refresh the cart count and to navigate home
     * from the empty cart.
     */
    private CartHost host;
    /**
     * "primary" unless the arguments say otherwise; the empty-cart button finishes the activity
     * for "secondary" and navigates home or finishes for "drawer" and every other value.
     */
    private String cartType;
    /**
     * Wraps CartHandler and goes with every request so the host activity can send its reply back
     * to this fragment.
     */
    private Messenger messenger;
    private LinearLayout integrationsLayout;
    private ImageConfigModel imageConfig;
    private TextView integrationDetailsView;
    /**
     * Cart input integrations (note, text, checkbox, local_delivery) from the config; their models
     * hold what the user entered and are passed on to the login and checkout screens.
     */
    private ArrayList<IntegrationsModel> integrations;
    /**
     * Footer integrations from the config: recommendation strips, nosto strips and hooks.
     */
    private ArrayList<IntegrationsModel> footerIntegrations;
    /**
     * True when the "is_MainActivityContainer" argument says so; the empty-cart button then
     * finishes the activity instead of navigating home.
     */
    private boolean hostedInMainContainer;
    /**
     * Loaded from preferences under "sync" and added to list and validate requests only when
     * non-empty.
     */
    private String syncToken;
    /**
     * Keyed by hook action name; the only key written is "setCheckoutBehaviourWithAddress",
     * holding its params as JSON text, added or removed by each hook reply and passed to checkout
     * when present.
     */
    private HashMap<String, String> checkoutHooks;
    private Utility variantUtility;
    /**
     * Read from preferences; when true, nosto product lists go through currency conversion after
     * they are shown.
     */
    private boolean shopifyCurrency;
    private DotProgressBar progressBar = null;
    /**
     * Last cartValid string from a validate reply or an activity result; compared with "true" and
     * "false" ignoring case.
     */
    private String validStatus = "";
    /**
     * Cleared on resume and set just before a dialog retry of validation, so a second failed
     * validate reply reloads the cart instead of showing the dialog again.
     */
    private boolean retryAfterValidation = false;
    float pendingAmount = 0.0F;
    /**
     * Sum of the order-detail rows computed in displayOrderDetails; passed as "payment_amount" to
     * login and checkout screens and rounded for the checkout analytics event.
     */
    float orderTotal = 0.0F;
    float secondaryAmount = 0.0F;

    @Override
    public void onDataReceived(String id_key, Object object) {}

    /**
     * Quantity editor for one cart row; it reads the item at position from the fragment's
     * cartItems both when filling and when saving, so that list must not change while the dialog
     * is open.
     */
    public class EditItemDialog extends Dialog {
        int position = 0;
        EditText quantityInput = null;
        Variant selectedVariant = null;
        CartFragment2 owner;

        /**
         * Uses the outer fragment's activity as the dialog context, so the fragment must still be
         * attached when this is created.
         */
        public EditItemDialog(CartFragment2 cartPage, int position) {
            super(CartFragment2.this.getActivity());
            owner = cartPage;
            this.position = position;
        }

        /**
         * requestWindowFeature has to run before setContentView, and populateEditDialog has to run
         * after it so its findViewById calls find the inflated views.
         */
        @Override
        protected void onCreate(Bundle goldenSpark) {
            super.onCreate(goldenSpark);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.shopping_cart_edit_item);
            populateEditDialog();
        }

        /**
         * Fills the title, option line and quantity field and wires both buttons; any exception on
         * the way is reported and leaves the dialog partly filled.
         */
        private void populateEditDialog() {
            try {
                ShoppingCartItem cartItem = cartItems.get(position);
                ProductModel product = cartItem.getProduct();
                TextView productTitle = (TextView) findViewById(R.id.txt_product_title);
                if (!TextUtils.isEmpty(product.getTitle())) {
                    productTitle.setText(Html.fromHtml(product.getTitle()));
                } else {
                    productTitle.setText("");
                }

                // Starts from the first variant and replaces it with any variant whose id equals
                // the cart item's variant id, ignoring case; when several match, the last one in
                // list order wins.
                if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                    selectedVariant = product.getVariantList().get(0);
                    ArrayList<Variant> list = product.getVariantList();
                    for (int i = 0; i < list.size(); i++) {
                        if (!TextUtils.isEmpty(list.get(i).getVariants_Id())
                                && !TextUtils.isEmpty(cartItem.getVariant_id())) {
                            String variant = list.get(i).getVariants_Id();
                            if (cartItem.getVariant_id().equalsIgnoreCase(variant)) {
                                selectedVariant = list.get(i);
                            }
                        }
                    }
                }

                // Builds one line from the selected variant's option names joined by " / ",
                // skipping names that contain the default title string; options "Red" and "Large"
                // show "Red / Large".
                if (product.getOptionList() != null && selectedVariant != null) {
                    TextView option1 = (TextView) findViewById(R.id.txt_product_variant_option_1);
                    TextView option2 = (TextView) findViewById(R.id.txt_product_variant_option_2);
                    TextView option3 = (TextView) findViewById(R.id.txt_product_variant_option_3);

                    String optionString = "";
                    ArrayList<ProductOptions> selectedOptions = selectedVariant.getOptionList();
                    for (int i = 0; i < selectedOptions.size(); i++) {
                        if (selectedOptions.get(i).getName() != null
                                && !TextUtils.isEmpty(selectedOptions.get(i).getName())) {
                            String opt_value = selectedOptions.get(i).getName();
                            if (!opt_value.contains(getResources().getString(R.string.default_title_value))) {
                                // Html.fromHtml returns a Spanned, and appending it to a String
                                // keeps only its plain text, so markup is stripped and no styling
                                // survives.
                                optionString += Html.fromHtml(opt_value);
                                if (!(i >= (selectedOptions.size() - 1))) {
                                    optionString += " / ";
                                }
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(optionString)) {
                        option1.setVisibility(View.VISIBLE);
                        option1.setText(optionString);
                    } else {
                        option1.setVisibility(View.GONE);
                    }
                } else {
                    // Without option data or a selected variant, the whole product info block is
                    // hidden.
                    findViewById(R.id.layout_product_info).setVisibility(View.GONE);
                }

                quantityInput = (EditText) findViewById(R.id.spinner_product_quantity);
                quantityInput.setText(String.valueOf(cartItems.get(position).getQuantity()));
                // Puts the cursor after the current quantity so typing continues from the end.
                quantityInput.setSelection(quantityInput.getText().length());
                Button saveChanges = (Button) findViewById(R.id.btn_add_edited_item);
                saveChanges.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(quantityInput.getText().toString())) {
                            int quantity = Integer.parseInt(quantityInput.getText().toString());
                            AnalyticsLogger.log("CarPg-btn_add_edited_item-setOnClickListener-quantity-" + quantity);

                            // Quantities below 1 show an alert and keep the dialog open; an
                            // unchanged quantity just closes it, so only a real change sends an
                            // update request through the fragment.
                            if (quantity < 1) {
                                showCartAlert(getString(R.string.cart_edit_quantity));
                            } else if (quantity != cartItems.get(position).getQuantity()) {
                                owner.updateItemQuantity(position, quantity);
                                dismiss();
                            } else {
                                dismiss();
                            }
                        } else {
                            showCartAlert(getString(R.string.cart_edit_quantity_empty));
                        }
                    }
                });

                Button cancelEdit = (Button) findViewById(R.id.btn_cancel_edit_item);
                cancelEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            } catch (Exception error) {
                new ErrorReportTask(getActivity(), error, AppConstants.appId,
                        AppConstants.errorSource, getClass().getSimpleName()).execute();
            }
        }
    }

    /**
     * Reads the cart type, page position and container flag from the arguments, inflates the page
     * and its two footer rows, wires listeners and starts the config load; the arguments bundle
     * must be set, since containsKey is called on it directly.
     */
    @Override
    public View onCreateView(LayoutInflater inflater
            , ViewGroup container, Bundle goldenSpark) {
        AnalyticsLogger.log("CarPg-onCreateView");
        host = ((CartHost) getActivity());
        Bundle bundle = getArguments();
        cartType = "primary";
        if (bundle.containsKey("typeOfCart")) {
            cartType = bundle.getString("typeOfCart");
        }

        if (bundle.containsKey("page_position")) {
            pagePosition = bundle.getInt("page_position");
        }
        Bundle intentBundle = this.getArguments();
        if (intentBundle != null) {
            if (intentBundle.containsKey("is_MainActivityContainer")) {
                this.hostedInMainContainer = intentBundle.getBoolean("is_MainActivityContainer", false);
            }
        }

        // hostActivity comes from BaseFragment; its application context backs the shared Utility
        // used for variant lookups.
        variantUtility = Utility.getInstance(hostActivity.getApplicationContext());
        this.inflater = inflater;

        // Inflated without a parent; this view is returned as the fragment's root.
        pageView = inflater.inflate(R.layout.shopping_cart_page, null);
        checkoutHooks = new HashMap<String, String>();
        // The sync token is loaded before any request is built so list and validate requests can
        // carry it.
        loadSyncToken();
        // The config reply is observed on the main thread, so it is delivered after this method
        // returns and the views looked up below are in place when its onNext runs.
        loadCartConfig();

        cartList = (RecyclerView) pageView.findViewById(R.id.layout_shopping_cart_items);
        // A grid with a single span lays the rows out as one column.
        cartList.setLayoutManager(new GridLayoutManager(hostActivity, 1));
        // Inflating against cartList without attaching gives these views RecyclerView layout
        // params; the adapter reuses them as its last two rows.
        footerView = inflater.inflate(R.layout.shopping_cart_footer, cartList, false);
        integrationsView = inflater.inflate(R.layout.shopping_cart_integrations, cartList, false);
        favoriteView = (RelativeLayout) footerView.findViewById(R.id.shopping_cart_faviorite_view);
        orderDetailsLayout = (LinearLayout) footerView.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);
        footerIntegrationsLayout = (LinearLayout) footerView.findViewById(R.id.shopping_cart_footer_integration_linearlayout);
        // favoriteClickListener is a field set during construction, so it already exists here
        // although it is declared further down.
        favoriteView.setOnClickListener(favoriteClickListener);

        integrationsLayout = (LinearLayout) integrationsView.findViewById(R.id.shopping_cart_integration_linearlayout);
        integrationDetailsView = (TextView) integrationsView.findViewById(R.id.shopping_cart_integration_details_textview);

        progressBar = (DotProgressBar) pageView.findViewById(R.id.cart_progressBar);
        // Keeps the dot progress bar drawn above the overlay and the list.
        progressBar.bringToFront();

        progressOverlay = (RelativeLayout) pageView.findViewById(R.id.product_details_transparent_view);
        // An empty click listener makes the overlay consume taps, so the list under it cannot be
        // used while a request runs.
        progressOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        cartStore = AppDataHandler.getInstance(hostActivity);
        // A Handler created without a looper binds to the current thread's looper; onCreateView
        // runs on the main thread, so replies are handled there and may touch views.
        messenger = new Messenger(new CartHandler());
        orderDetails = new ArrayList<>();
        editClickListener = new EditClickListener();
        placeOrderListener = new PlaceOrderClickListener();
        shopifyCurrency = preferences.getBoolean(getString(R.string.tag_shopify_currency), false);

        try {
            // The container is matched by simple class name before the cast, so other host
            // activities skip this registration and screen tracking.
            if (getActivity().getClass().getSimpleName().equalsIgnoreCase("MainActivityContainer")) {
                ((MainActivityContainer) getActivity()).onFragmentEntered(this);
                this.trackScreen();
            }
        } catch (Exception e) {
            new ErrorReportTask(hostActivity,
                    e, AppConstants.appId,
                    AppConstants.errorSource, this.getClass().getSimpleName()).execute();
        }

        // Without image config, imageConfig stays null and cart rows keep the layout's default
        // image size.
        if (AppConfig.configModel.getImageConfigModel() != null) {
            imageConfig = AppConfig.configModel.getImageConfigModel();
        }

        commonUtils.trackScreenView(getString(R.string.tag_analytics_cart), getActivity());
        return pageView;
    }

    /**
     * Opens the favourites feature in MainActivityContainer, passing the feature details as JSON
     * text and the current orderTotal as "payment_amount".
     */
    View.OnClickListener favoriteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                AnalyticsLogger.log("CarPg-add_more_faviourite_listener-OnClickListener");
                JSONObject details = new JSONObject();
                details.put("feature_name", getString(R.string.label_favorite));
                details.put("container_id", "6");
                details.put("favourite", true);

                Intent orderIntent = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
                orderIntent.putExtra("payment_amount", orderTotal);

                orderIntent.putExtra("feature_details", details.toString());
                startActivity(orderIntent);
                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

            } catch (Exception e) {
                new ErrorReportTask(getActivity(), e, AppConstants.appId,
                        AppConstants.errorSource, getClass().getSimpleName()).execute();
            }
        }
    };
    /**
     * Stops sendCartRequest from stacking list requests; set when one is sent and cleared when a
     * list reply arrives or when any reply comes while the fragment is detached.
     */
    private boolean cartRequestInFlight = false;

    // Loads the cart config first, then shows the cart and its integrations.
    private void loadCartConfig() {
        // The config request runs on an IO thread; errors and completion are ignored, so on
        // failure neither items nor integrations are rendered from this path.
        new GetConfigHandler(hostActivity, getString(R.string.cart), new JSONObject())
                .sendRequest()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new DisposableObserver<ConfigModel>() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(ConfigModel configModel) {
                        // Replies arriving after the fragment is detached are dropped, since
                        // getString and the views need an attached fragment.
                        if (isAdded()) {

                            // Items are loaded first so renderFooterIntegrations below can build
                            // its product id list from cartItems.
                            showCartItems();

                            JSONObject extra = new JSONObject();
                            // object3 carries optional extras; only its entry under the localized
                            // title key is used, as the header above the integration inputs.
                            if (configModel.object3 != null) {
                                extra = (JSONObject) configModel.object3;
                            }

                            // object2 holds the cart input integrations and object1 the footer
                            // integrations; both are cast without checks, so the config handler
                            // must supply lists of IntegrationsModel.
                            if (configModel.object2 != null) {
                                integrations = (ArrayList<IntegrationsModel>) configModel.object2;

                                if (integrations != null && integrations.size() > 0) {
                                    if (extra.has(getString(R.string.title))) {
                                        try {
                                            integrationDetailsView.setText(extra.getString(getString(R.string.title)));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        integrationDetailsView.setVisibility(View.VISIBLE);
                                    }

                                    integrationsLayout.setVisibility(View.VISIBLE);
                                    renderIntegrationInputs();
                                } else {
                                    integrationsLayout.setVisibility(View.GONE);
                                }
                            }

                            if (configModel.object1 != null) {
                                footerIntegrations = (ArrayList<IntegrationsModel>) configModel.object1;

                                if (footerIntegrations != null && footerIntegrations.size() > 0) {
                                    footerIntegrationsLayout.setVisibility(View.VISIBLE);
                                    renderFooterIntegrations();
                                } else {
                                    footerIntegrationsLayout.setVisibility(View.GONE);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * Reloads cartItems from the store; a new adapter starts at the top, so restoreRecyclerState
     * is applied after it. A null or empty list shows the empty-cart screen instead.
     */
    private void showCartItems() {
        cartItems = cartStore.getCartItems();
        if (cartItems != null && cartItems.size() > 0) {
            cartAdapter = new CartAdapter();
            cartList.setAdapter(cartAdapter);
            cartList.setVisibility(View.VISIBLE);
            this.displayOrderDetails();
            restoreRecyclerState();
        } else {
            showEmptyCart();
        }
    }

    public void trackScreen() {
        sendScreenEvent();
    }

    /**
     * Sends a screens event with the cart feature name and the platform macro; failures are
     * reported, not thrown.
     */
    private void sendScreenEvent() {
        try {
            JSONObject options = new JSONObject();
            String screen_name = getString(R.string.tag_analytics_cart);
            options.put(getString(R.string.tag_analytics_feature_name), screen_name);
            options.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));

            HashMap<String, Object> macros = new HashMap<>();
            macros.put(getString(R.string.tag_analytics_macro_platform),
                    getString(R.string.tag_analytics_macro_value_platform));

            commonUtils.trackEvent(macros, options);
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, AppConfig.configModel.getApp_id(), "",
                    this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Saves the list scroll position into the static bundle so the next load can restore it.
     */
    @Override
    public void onPause() {
        super.onPause();
        AnalyticsLogger.log("CarPg-onPause");
        saveRecyclerState();
    }

    /**
     * Every resume reloads the cart: the list request goes out through sendCartRequest, then a
     * request 34 tagged cart_order_details follows, whose reply is handled by handleCartResponse.
     */
    @Override
    public void onResume() {
        super.onResume();
        AnalyticsLogger.log("CarPg-onResume");
        // When the menu has a position set and its selected feature is the cart, that selection is
        // cleared.
        if (MainMenuTypeThree.menuPositionSet) {
            if (MainMenuTypeThree.featureIdSelected.equalsIgnoreCase(getActivity().getResources().getString(R.string.config_shop_cart))) {
                MainMenuTypeThree.featureIdSelected = "";
            }
        }
        // A fresh visit starts with no validation retry in progress, so the first failed validate
        // reply shows the dialog.
        retryAfterValidation = false;
        sendCartRequest();

        Bundle bundle = new Bundle();
        bundle.putString("TAG", getResources().getString(R.string.cart_order_details));
        sendRequest2(34, bundle);
    }

    /**
     * Rebuilds the price rows from orderDetails and recomputes orderTotal from scratch. Empty
     * details show the empty cart when there are no items, and a null list is left untouched.
     */
    private void displayOrderDetails() {
        AnalyticsLogger.log("CarPg-displayOrderDetails");
        if (orderDetails != null) {
            if (orderDetails.size() == 0) {
                if (cartItems == null || cartItems.size() == 0) {
                    showEmptyCart();
                }
            } else { // Order Details
                // The layout is looked up again in footerView; FooterHolder also assigns this
                // field from the same view.
                orderDetailsLayout = (LinearLayout)
                        footerView.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);
                orderDetailsLayout.removeAllViews();
                // The total is rebuilt from zero every time; rows with isAdd add and the rest
                // subtract, so subtotal 100 (add), discount 10 (subtract) and shipping 5 (add)
                // give 95.
                orderTotal = 0;
                for (int i = 0; i < orderDetails.size(); i++) {
                    OrderDetailsItemModel detailItem = orderDetails.get(i);
                    View detailView = inflater.inflate(R.layout.order_details_item, null);
                    TextView orderItem = (TextView) detailView.findViewById(R.id.order_details_item_name_textview);
                    TextView orderValue = (TextView) detailView.findViewById(R.id.order_details_item_value_textview);
                    String name = detailItem.getName();
                    float amount = detailItem.getAmount();
                    orderItem.setText(name);

                    // A shipping row with amount 0 shows the free label in green instead of a
                    // price; the row name is compared with the localized shipping label, ignoring
                    // case.
                    if (name.equalsIgnoreCase(getString(R.string.shipping_charges))
                            && amount == 0) {
                        orderValue.setText(getString(R.string.label_free));
                        orderValue.setTextColor(getResources().getColor(R.color.green));
                    } else {
                        orderValue.setText(commonUtils.formatPrice(String.valueOf(detailItem.getAmount())));
                    }

                    if (detailItem.isAdd()) {
                        orderTotal += detailItem.getAmount();
                    } else {
                        orderTotal -= detailItem.getAmount();
                    }
                    orderDetailsLayout.addView(detailView);
                }
                ((TextView) footerView.findViewById(R.id.txt_edit_total_value))
                        .setText(commonUtils.formatPrice(String.valueOf(orderTotal)));
                // updateCartSummary loops over cartItems, so items must already be loaded whenever
                // order details are non-empty.
                this.updateCartSummary();
            }
        }
    }

    /**
     * Shows the item count as the sum of quantities (rows of 2 and 3 give 5, not 2), shows
     * orderTotal, binds the place-order button and switches the page from the empty state to the
     * cart layout.
     */
    private void updateCartSummary() {
        TextView itemCountText = (TextView) pageView.findViewById(R.id.txtview_item_count);
        TextView totalAmountText = (TextView) pageView.findViewById(R.id.txtview_total);
        int totalItems = 0;
        for (int i = 0; i < cartItems.size(); i++) {
            totalItems += cartItems.get(i).getQuantity();
        }

        itemCountText.setText(String.format(hostActivity.getString(R.string.msg_items_count), String
                .valueOf(totalItems)));
        totalAmountText.setText(String.format(hostActivity.getString(R.string.msg_total_tems_count),
                commonUtils.formatPrice(String.valueOf(orderTotal))));
        pageView.findViewById(R.id.btn_place_order).setOnClickListener(placeOrderListener);
        pageView.findViewById(R.id.layout_item_rupees).setVisibility(View.VISIBLE);
        cartList.setVisibility(View.VISIBLE);
        footerView.findViewById(R.id.layout_price_details).setVisibility(View.VISIBLE);
        pageView.findViewById(R.id.layout_place_order).setVisibility(View.VISIBLE);
        pageView.findViewById(R.id.shopping_cart_page_empty_RelativeLayout).setVisibility(View.GONE);
    }


    /**
     * Requests go out only while attached; the activity must be a BaseActivity, and replies come
     * back to CartHandler through the messenger.
     */
    public void sendRequest2(int requestType, Bundle bundle) {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).sendRequest(requestType, bundle, messenger);
        }
    }

    /**
     * Handles request 59 replies. Recommendation types find their row through the view that
     * renderFooterIntegrations stored as the model's details object, hide its spinner and either
     * show the product strip or remove the row on failure. local_delivery replies rebuild the
     * inputs so new time slots appear. Exceptions here are swallowed.
     */
    private void handleIntegrationResult(Message respondMsg) {


        try {
            Bundle data = respondMsg.getData();
            boolean status = data.getBoolean("REQUEST_STATUS");
            String type;
            if (data.containsKey(getString(R.string.type))) {
                type = data.getString(getString(R.string.type));

                switch (type) {
                    case "CrossSell":
                    case "Related":
                    case "Upsell":
                    case "BoughtTogether":
                        IntegrationsModel model = (IntegrationsModel) data.getSerializable(getString(R.string.integrations));
                        View integrationView = (View) model.getDetailsObject();

                        RelativeLayout progressBarRelativeLayout = (RelativeLayout) integrationView.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout);
                        progressBarRelativeLayout.setVisibility(View.GONE);

                        if (status) {
                            ArrayList<ProductModel> products = data.getParcelableArrayList(getString(R.string.list));
                            RelativeLayout scrollProductsRelativeLayout = (RelativeLayout) integrationView.findViewById(R.id.horizontal_scroll_products_relativeLayout);
                            scrollProductsRelativeLayout.setVisibility(View.VISIBLE);

                            RecyclerView recyclerView = (RecyclerView) integrationView.findViewById(R.id.horizontal_scroll_products_recyclerView);
                            recyclerView.setLayoutManager(new LinearLayoutManager(hostActivity, LinearLayoutManager.HORIZONTAL, false));
                            recyclerView.setHasFixedSize(true);
                            ProductAdapter mAdapter = new ProductAdapter(hostActivity.getApplicationContext(),
                                    products, type, getString(R.string.tag_analytics_cart), null, false);
                            recyclerView.setAdapter(mAdapter);
                        } else {
                            footerIntegrationsLayout.removeView(integrationView);
                        }

                        break;
                    case "local_delivery":

                        // On success, or on failure while still online, the inputs are rebuilt
                        // from their models; an offline failure only shows the no-internet alert.
                        if (status) {
                            renderIntegrationInputs();
                        } else {
                            if (networkUtils.isConnected()) {
                                renderIntegrationInputs();
                            } else {
                                showCartAlert(getString(R.string.check_internet));
                            }
                        }

                        break;
                }
            } else if (data.containsKey(getString(R.string.message))) { // Show error popup
                showCartAlert(data.getString(getString(R.string.message)));
            }
        } catch (Exception e) {

        }
    }

    /**
     * Applies the scroll state saved by any cart screen; does nothing before the first save.
     */
    private void restoreRecyclerState() {
        if (sRecyclerState != null) {
            Parcelable recycler_state = sRecyclerState.getParcelable("recycler_state");
            cartList.getLayoutManager().onRestoreInstanceState(recycler_state);
        }
    }

    /**
     * Replaces the static bundle on every call; needs cartList's layout manager, which
     * onCreateView sets.
     */
    private void saveRecyclerState() {
        sRecyclerState = new Bundle();
        Parcelable rvState = cartList.getLayoutManager().onSaveInstanceState();
        sRecyclerState.putParcelable("recycler_state", rvState);
    }

    /**
     * Handles the response of the logged-in check; opens the login screen when the user is not logged in.
     */
    private void handleLoginCheck(Message respondMsg) {
        try {
            Bundle data = respondMsg.getData();
            boolean status = data.getBoolean("REQUEST_STATUS");

            // Only replies tagged as the logged-in check are handled. Logged-in users who are
            // online get the spinner behind a transparent overlay; users not logged in are first
            // offered to MyApplication's login redirect, and LoginActivity starts with request
            // code 303 only when that returns false.
            if (data.containsKey("TAG")) {
                if (data.getString("TAG").equalsIgnoreCase(getString(R.string.is_user_loged_in))) {
                    if (data.getBoolean(getString(R.string.is_user_loged_in))) { // user has logged in already
                        if (networkUtils.isConnected()) {
                            progressBar.setVisibility(View.VISIBLE);
                            progressOverlay.setVisibility(View.VISIBLE);
                            progressOverlay.setBackgroundColor(Color.TRANSPARENT);
                        } else {
                            showCartAlert(getString(R.string.check_internet));
                        }
                    } else { // User has not logged in
                        if (!MyApplication.getInstance().handleLoginRedirect(requireActivity())) {
                            Intent loginIntent = new Intent(hostActivity, LoginActivity.class);
                            loginIntent.putExtra("payment_amount", orderTotal);
                            loginIntent.putExtra(getString(R.string.tag_analytics_macro_source_screen),
                                    getString(R.string.tag_source_screen_place_order));
                            startActivityForResult(loginIntent, 303);
                            getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, AppConstants.appId,
                    AppConstants.errorSource, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Coupon replies hide the progress and show the reply's message when the request failed;
     * ensureSavedState runs after every reply so savedState exists afterwards.
     */
    private void handleCouponResult(Message respondMsg) {
        try {
            if (isAdded()) {
                Bundle data = respondMsg.getData();
                boolean status = data.getBoolean("REQUEST_STATUS");
                boolean removeCoupon = data.getBoolean("remove_coupon_code");

                if (data.containsKey("TAG")) {
                    String tag = data.getString("TAG");
                    if (tag.equalsIgnoreCase(getString(R.string.coupon))) {
                        progressBar.setVisibility(View.GONE);
                        progressOverlay.setVisibility(View.GONE);

                        if (!status) {
                            showCartAlert(data.getString(getString(R.string.message)));
                        }
                    } else if (tag.equalsIgnoreCase(getString(R.string.tag_details))) {
                    }
                }
            } else {
                progressBar.setVisibility(View.GONE);
                progressOverlay.setVisibility(View.GONE);
            }

            ensureSavedState();
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, AppConstants.appId,
                    AppConstants.errorSource, getClass().getSimpleName()).execute();
        }
    }

    /**
     * On a successful reply the rows are reloaded from the store, and when the reply carries the
     * cart_order_details key an order-details request 27 tagged list follows so the totals
     * refresh.
     */
    private void handleCartResponse(Message respondMsg) {

        if (isAdded()) {
            try {
                Bundle data = respondMsg.getData();
                boolean status = data.getBoolean("REQUEST_STATUS");
                cartList.setVisibility(View.VISIBLE);
                if (status) {
                    showCartItems();

                    if (data.containsKey(getString(R.string.cart_order_details))) {
                        boolean cartOrderDetailsRequired = data.getBoolean(getString(R.string.cart_order_details));
                        Bundle bundle = new Bundle();
                        bundle.putString("TAG", getResources().getString(R.string.list));
                        sendRequest2(27, bundle);
                    }
                }
            } catch (Exception e) {
                new ErrorReportTask(getActivity(), e, AppConstants.appId,
                        AppConstants.errorSource, getClass().getSimpleName()).execute();
            }
        }
    }

    /**
     * Rebuilds the input rows from integrations; each row is tagged with its model, which
     * validateIntegrations reads back, and listeners write user input straight into the models. A
     * null list or a failing row ends the loop through the catch.
     */
    public void renderIntegrationInputs() {
        integrationsLayout.removeAllViews();
        try {
            for (int i = 0; i < integrations.size(); i++) {
                final IntegrationsModel integration = integrations.get(i);
                View integrationInputView = null;

                switch (integration.getType()) {
                    // Note fields show the label as hint and the stored value as text; typing
                    // clears any error set by validateIntegrations and copies the text into the
                    // model.
                    case "note":
                        integrationInputView = inflater.inflate(R.layout.ui_material_midtext, null);
                        EditText editText = (EditText) integrationInputView.findViewById(R.id.ui_Material_midText_EditText);
                        editText.setHint(integration.getLabel());
                        editText.setText(integration.getValue());

                        final TextInputLayout layout = (TextInputLayout) integrationInputView.findViewById(R.id.ui_Material_midText_TextInputLayout);
                        editText.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                if (!TextUtils.isEmpty(layout.getError())) {
                                    layout.setErrorEnabled(false);
                                    layout.setError(null);
                                }
                                integration.setValue(s.toString());
                            }

                            @Override
                            public void afterTextChanged(Editable s) {

                            }
                        });

                        // While the field has focus the parent is asked not to intercept touches,
                        // so a long note can scroll inside the RecyclerView; returning false
                        // leaves normal text handling to the EditText.
                        editText.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                if (editText.hasFocus()) {
                                    view.getParent().requestDisallowInterceptTouchEvent(true);
                                    switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                                        case MotionEvent.ACTION_SCROLL:
                                            view.getParent().requestDisallowInterceptTouchEvent(false);
                                            return true;
                                    }
                                }
                                return false;
                            }
                        });
                        break;
                    // Text rows are plain labels; their details object must hold an Integer line
                    // count, and a positive count collapses the label behind a view-more link.
                    case "text":
                        integrationInputView = new TextView(hostActivity);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT
                                , LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(
                                (int) getResources().getDimension(R.dimen.top_margin_10),
                                (int) getResources().getDimension(R.dimen.top_margin_10),
                                (int) getResources().getDimension(R.dimen.top_margin_10),
                                (int) getResources().getDimension(R.dimen.top_margin_10)
                        );
                        integrationInputView.setLayoutParams(layoutParams);
                        ((TextView) integrationInputView).setText(Html.fromHtml(integration.getLabel()));

                        int midText = (int) integration.getDetailsObject();
                        if (midText > 0)
                            setExpandableText((TextView) integrationInputView, midText, getString(R.string.view_more), integration.getLabel(), midText);
                        break;

                    // Checkbox labels are HTML with tappable links, and any stored value starts
                    // the box checked. Checking stores the default values, or "DO_NOT_TRACK" when
                    // there are none; unchecking clears the value, so a required box fails
                    // validation while unchecked.
                    case "checkbox":
                        integrationInputView = inflater.inflate(R.layout.ui_checkbox, null);
                        CheckBox checkBox = (CheckBox) integrationInputView.findViewById(R.id.ui_checkbox);
                        checkBox.setText(Html.fromHtml(integration.getLabel()));
                        checkBox.setMovementMethod(LinkMovementMethod.getInstance());
                        checkBox.setClickable(true);
                        if (!TextUtils.isEmpty(integration.getValue()))
                            checkBox.setChecked(true);

                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                if (b) { // checked
                                    if (!TextUtils.isEmpty(integration.getDefault_values())) {
                                        integration.setValue(integration.getDefault_values());
                                    } else {
                                        integration.setValue("DO_NOT_TRACK");
                                    }
                                } else { // unchecked
                                    integration.setValue("");
                                }
                            }
                        });
                        break;

                    case "local_delivery":
                        integrationInputView = createLocalDeliveryView(integration);
                        break;
                }

                // Types without a case produce no view and are skipped.
                if (integrationInputView != null) {
                    integrationInputView.setTag(integration);
                    integrationsLayout.addView(integrationInputView);
                }
            }
        } catch (Exception er) {
            er.getMessage();
        }
    }

    /**
     * Rebuilds the footer integrations. Product ids of all cart rows are joined with commas (ids
     * 11 and 12 give "11,12"; a product in two rows appears twice), and without items nothing is
     * rendered. Recommendation types send request 59 and wait for handleIntegrationResult, nosto
     * loads its list directly, and hooks update checkoutHooks without adding a row.
     */
    public void renderFooterIntegrations() {
        footerIntegrationsLayout.removeAllViews();

        String idsList = "";
        if (cartItems != null && cartItems.size() > 0) {
            for (int j = 0; j < cartItems.size(); j++) {
                if (!TextUtils.isEmpty(idsList)) {
                    idsList += ",";
                }
                idsList += cartItems.get(j).getProduct().getProduct_id();
            }
        }

        if (!TextUtils.isEmpty(idsList)) {
            try {
                for (int i = 0; i < footerIntegrations.size(); i++) {
                    final IntegrationsModel integration = footerIntegrations.get(i);
                    String type = integration.getType();
                    View integrationInputView = null;

                    switch (type) {
                        case "CrossSell":
                        case "Related":
                        case "Upsell":
                        case "BoughtTogether":
                            integrationInputView = inflater.inflate(R.layout.horizontal_scroll_products_view, null);
                            TextView headerTextView = (TextView) integrationInputView.findViewById(R.id.horizontal_scroll_products_textView);
                            headerTextView.setText(integration.getLabel());

                            // The "LIMESPOT" tag, type, ids and source screen go with the model;
                            // the view is stored on the model first so the reply can find the row
                            // it belongs to.
                            Bundle bundle = new Bundle();
                            bundle.putString("TAG", "LIMESPOT");
                            bundle.putString(getString(R.string.type), integration.getType());
                            bundle.putString("ID", idsList);
                            bundle.putString(getString(R.string.tag_analytics_macro_source_screen),
                                    getString(R.string.tag_analytics_cart));
                            bundle.putSerializable(getResources().getString(R.string.integrations), integration);
                            integration.setDetailsObject(integrationInputView);
                            sendRequest2(59, bundle);
                            break;
                        // Nosto rows fetch recommendations for the first cart product directly
                        // with RxJava instead of going through the host activity.
                        case "nosto":
                            // get Nosto data by rendering productCard view
                            integrationInputView = inflater.inflate(R.layout.horizontal_scroll_products_view, null);
                            headerTextView = (TextView) integrationInputView.findViewById(R.id.horizontal_scroll_products_textView);
                            headerTextView.setText(integration.getLabel());

                            RelativeLayout headerRelativeLayout = (RelativeLayout) integrationInputView.findViewById(R.id.horizontal_scroll_products_header_relativeLayout);
                            ImageView rightArrowImageView = (ImageView) integrationInputView.findViewById(R.id.horizontal_scroll_products_imageView);

                            integration.setDetailsObject(integrationInputView);

                            String firstpId = "";
                            if (cartItems.size() > 0) {
                                firstpId = cartItems.get(0).getProduct().getProduct_id();
                            }
                            // Copies for the anonymous observer, which needs final references.
                            final View detailsView = integrationInputView;
                            final String nostoType = type;
                            RequestNostoProductList requestNostoProductList =
                            new RequestNostoProductList(hostActivity.getApplicationContext(), new Bundle()
                                    , "", firstpId, integration.getExtra_details(), integration.getValue());

                            requestNostoProductList.getObservable().subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Observer<ArrayList<ProductModel>>() {
                                        @Override
                                        public void onSubscribe(Disposable d) {

                                        }

                                        @Override
                                        public void onNext(ArrayList<ProductModel> productModels) {

                                            if (isAdded()) {
                                                View integrationView = (View) integration.getDetailsObject();

                                                RelativeLayout progressBarRelativeLayout = (RelativeLayout) integrationView.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout);
                                                progressBarRelativeLayout.setVisibility(View.GONE);

                                                // A null or empty list removes the row rather than
                                                // leave an empty strip.
                                                if (productModels != null && productModels.size() > 0) {
                                                    RelativeLayout scrollProductsRelativeLayout = (RelativeLayout) integrationView.findViewById(R.id.horizontal_scroll_products_relativeLayout);
                                                    scrollProductsRelativeLayout.setVisibility(View.VISIBLE);

                                                    RecyclerView recyclerView = (RecyclerView) integrationView.findViewById(R.id.horizontal_scroll_products_recyclerView);
                                                    recyclerView.setLayoutManager(new LinearLayoutManager(hostActivity.getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
                                                    recyclerView.setHasFixedSize(true);
                                                    ProductAdapter mAdapter = new ProductAdapter(hostActivity.getApplicationContext(),
                                                            productModels, nostoType, getString(R.string.tag_analytics_pdp), null, false);
                                                    recyclerView.setAdapter(mAdapter);
                                                    // Prices are converted after the adapter is set; the
                                                    // conversion callback refreshes the adapter when it
                                                    // completes.
                                                    if (shopifyCurrency) {
                                                        refreshProductAdapter(productModels, mAdapter);
                                                    }
                                                } else {
                                                    footerIntegrationsLayout.removeView(integrationView);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            // On error the spinner is hidden and the row removed,
                                            // provided the fragment is still attached.
                                            if (isAdded()) {
                                                RelativeLayout progressBarRelativeLayout = (RelativeLayout) detailsView.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout);
                                                progressBarRelativeLayout.setVisibility(View.GONE);
                                                footerIntegrationsLayout.removeView(detailsView);
                                            }
                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    });
                            break;

                        // Hooks add no view; they build device details with the cart screen, the
                        // event name and the cart details, and send them in a HooksRequest built
                        // from the integration value.
                        case "hooks":
                            try {
                                AppDetailsHelper appDetailsHelper = AppDetailsHelper.getInstance();
                                JSONObject deviceDetails = appDetailsHelper.getDeviceDetails(hostActivity.getApplicationContext(), (AddressModel) null);
                                try {
                                    deviceDetails.put("screen", "cart");
                                    deviceDetails.put("event", integration.getEvent());
                                    // A failure while adding these fields is ignored and the
                                    // partial details are still used.
                                    deviceDetails.put("cart", appDetailsHelper.getCartDetails(hostActivity.getApplicationContext(), cartItems, integrations));
                                } catch (Exception e) {
                                }

                                // Only hooks with event "onload" (any case) and an id of exactly
                                // "POST" send a request.
                                if (!TextUtils.isEmpty(integration.getEvent()) && integration.getEvent().equalsIgnoreCase("onload")
                                        && integration.getId().equals("POST")) {
                                    HooksRequest hooksRequest = new HooksRequest(integration.getValue(), deviceDetails);
                                    hooksRequest.getObservable()
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribeOn(Schedulers.newThread())
                                            .subscribe(new Observer<JSONObject>() {
                                                @Override
                                                public void onSubscribe(Disposable d) {

                                                }

                                                @Override
                                                public void onNext(JSONObject result) {
                                                    // Only the first action is read; a
                                                    // "setCheckoutBehaviourWithAddress" call whose
                                                    // params hold a non-empty url is stored, and any
                                                    // other reply removes an earlier entry so checkout
                                                    // sees only the latest result.
                                                    boolean hasAction = false;
                                                    try {
                                                        JSONArray actionArr = result.getJSONArray("actions");
                                                        if (actionArr != null && actionArr.length() > 0) {
                                                            JSONObject obj = actionArr.getJSONObject(0);
                                                            String call = obj.getString("call");
                                                            if (call.equalsIgnoreCase("setCheckoutBehaviourWithAddress")) {
                                                                JSONObject params = obj.getJSONObject("params");
                                                                String triggeredUrl = params.getString("url");
                                                                if (params != null && !TextUtils.isEmpty(triggeredUrl)) {
                                                                    hasAction = true;
                                                                    checkoutHooks.put(call, params.toString());
                                                                }
                                                            }
                                                        }
                                                        if (!hasAction && checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                                            checkoutHooks.remove("setCheckoutBehaviourWithAddress");
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    // A failed hook request also removes the stored
                                                    // behaviour.
                                                    if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                                        checkoutHooks.remove("setCheckoutBehaviourWithAddress");
                                                    }
                                                }

                                                @Override
                                                public void onComplete() {

                                                }
                                            });
                                }

                            } catch (Exception e) {
                                e.getMessage();
                            }
                            break;
                    }

                    if (integrationInputView != null) {
                        integration.setDetailsObject(integrationInputView);
                        integrationInputView.setTag(integration);
                        footerIntegrationsLayout.addView(integrationInputView);
                    }
                }
            } catch (Exception er) {
                er.getMessage();
            }
        }
    }

    /**
     * Builds the delivery date and time pickers for one integration whose details object is a
     * CartLocalDeliveryModel. Picking a new date stores it, sends request 59 and disables the time
     * field; the reply rebuilds the inputs through handleIntegrationResult, and the rebuilt view
     * enables the time field when the model's time list is filled.
     */
    private View createLocalDeliveryView(final IntegrationsModel integration) {

        View integrationInputView = inflater.inflate(R.layout.cart_local_delivery, null);
        final CartLocalDeliveryModel deliveryModel = (CartLocalDeliveryModel) integration.getDetailsObject();
        final EditText datePickerTextView = (EditText) integrationInputView.findViewById(R.id.ui_datepicker_btn);
        final EditText timePickerTextView = (EditText) integrationInputView.findViewById(R.id.ui_timepicker_btn);

        final TextInputLayout datePickerTextinputLayout = (TextInputLayout) integrationInputView.findViewById(R.id.ui_datepicker_textinput);
        final TextInputLayout timePickerTextinputLayout = (TextInputLayout) integrationInputView.findViewById(R.id.ui_timePicker_textinput);
        final DotProgressBar timePickerProgressbar = (DotProgressBar) integrationInputView.findViewById(R.id.ui_timepicker_btn_progress);

        // Captured once; every rebuild creates a new view, so this snapshot matches the model as
        // it was when this view was built.
        final String selectedDate = deliveryModel.getSelected_display_date();
        if (!TextUtils.isEmpty(selectedDate)) {
            datePickerTextView.setText(selectedDate);
        }

        datePickerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //To show current date in the datepicker
                Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);

                // already selected date
                if (!TextUtils.isEmpty(selectedDate)) {
                    try {
                        // The display date is year/month/day with a 1-based month, while
                        // DatePicker months are 0-based, hence the minus one.
                        String[] selectedDates = selectedDate.split("/");
                        if (selectedDates.length == 3) {
                            mYear = Integer.parseInt(selectedDates[0]);
                            mMonth = Integer.parseInt(selectedDates[1]) - 1;
                            mDay = Integer.parseInt(selectedDates[2]);
                        }
                    } catch (Exception ex) {
                        // keep the current date
                    }
                }

                DatePickerDialog datePickerDialog = new DatePickerDialog(hostActivity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar cal = new GregorianCalendar(view.getYear(), view.getMonth(), view.getDayOfMonth());
                        String month_name = DateFormat.format("MMM", cal.getTime()).toString();

                        // monthOfYear is 0-based, so one is added for display, matching the format
                        // parsed above.
                        String dateToShow = year + "/" + (monthOfYear + 1) + "/" + dayOfMonth;

                        // Picking the date already shown changes nothing and sends no request.
                        if (TextUtils.isEmpty(deliveryModel.getSelected_display_date())
                                || !deliveryModel.getSelected_display_date().equals(dateToShow)) {
                            // a new date was picked: store the display and server formats
                            String dateOfWeek = DateFormat.format("EEE", cal.getTime()).toString();
                            // The server format is weekday abbreviation, month abbreviation, day
                            // and year separated by spaces, with a trailing space; DateFormat uses
                            // the device locale for the names.
                            String dateServerFormat = dateOfWeek + " " + month_name + " " + dayOfMonth + " " + year + " ";

                            datePickerTextView.setText(dateToShow);
                            deliveryModel.setSelected_date(dateServerFormat);
                            deliveryModel.setSelected_display_date(dateToShow);

                            Bundle bundle = new Bundle();
                            bundle.putString("TAG", getString(R.string.cart));
                            bundle.putString(getString(R.string.type), "local_delivery");
                            bundle.putSerializable("local_delivery", integration);
                            sendRequest2(59, bundle);

                            // Until the reply arrives the time field shows a spinner, loses its
                            // icon, shows the select-time prompt and is disabled; the stored time
                            // and the integration value are cleared, so validation fails until a
                            // slot is picked again.
                            timePickerProgressbar.setVisibility(View.VISIBLE);
                            timePickerTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            timePickerTextView.setText(getString(R.string.select_time_text));
                            timePickerTextView.setEnabled(false);
                            deliveryModel.setSelected_time("");
                            integration.setValue("");

                            // Clearing in place empties the same list object the model and the
                            // time listener share.
                            ArrayList<String> timeList = deliveryModel.getTimeListArrayList();
                            if (timeList != null && timeList.size() > 0) {
                                timeList.clear();
                            }
                        }
                    }
                }, mYear, mMonth, mDay);
                // Dates before now cannot be picked; subtracting one second keeps today
                // selectable.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                datePickerDialog.show();
            }
        });

        if (!TextUtils.isEmpty(deliveryModel.getSelected_time())) {
            timePickerTextView.setText(deliveryModel.getSelected_time());
        }

        // The time listener below uses this same list object, so clearing it after a date change
        // leaves no choices until the view is rebuilt.
        final ArrayList<String> timeList = deliveryModel.getTimeListArrayList();
        if (timeList != null && timeList.size() > 0) {
            timePickerTextView.setEnabled(true);
        } else {
            timePickerTextView.setEnabled(false);
        }

        timePickerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored times have "to" replaced by "and", so each slot is converted the same way
                // before comparing; a slot "10 to 12" is stored as "10 and 12". -1 leaves no item
                // checked.
                int alreadySelectedTime = -1;

                if (!TextUtils.isEmpty(deliveryModel.getSelected_time())) {
                    for (int i = 0; i < timeList.size(); i++) {
                        String time = timeList.get(i);
                        if (deliveryModel.getSelected_time().equals(time.replace("to", "and"))) {
                            alreadySelectedTime = i;
                            break;
                        }
                    }
                }

                CharSequence[] sequence = timeList.toArray(new CharSequence[timeList.size()]);
                AlertDialog.Builder builder;
                // Material light alert theme on Lollipop and later, the default dialog style
                // before.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(hostActivity,
                            android.R.style.Theme_Material_Light_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(hostActivity);
                }

                builder.setSingleChoiceItems(sequence, alreadySelectedTime, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {

                        String dateToShow = timeList.get(item);
                        dateToShow = dateToShow.replace("to", "and");

                        if (TextUtils.isEmpty(deliveryModel.getSelected_time())
                                || !dateToShow.equals(deliveryModel.getSelected_time())) {

                            // show the picked time slot
                            timePickerTextView.setText(dateToShow);
                            deliveryModel.setSelected_time(dateToShow);
                            // The value sent at checkout joins the server date and the slot,
                            // giving "<server date> between 10 and 12" for that example slot.
                            integration.setValue(deliveryModel.getSelected_date() + " between " + dateToShow);

                            // Clears the error and red text that validateIntegrations set for a
                            // missing time.
                            if (!TextUtils.isEmpty(timePickerTextinputLayout.getError())) {
                                timePickerTextinputLayout.setErrorEnabled(false);
                                timePickerTextinputLayout.setError(null);
                                timePickerTextView.setTextColor(ContextCompat.getColor(hostActivity, R.color.black));
                            }
                        }

                        dialog.dismiss();
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }

        });

        return integrationInputView;
    }

    // Adds a clickable "view more" / "view less" toggle to the TextView.
    // maxLineForTextView -1 shows the full text, buildWith is the collapsed line count.
    public void setExpandableText(final TextView textView, final int maxLineForTextView,
                                  final String textToViewMore, final String fulltext,
                                  final int buildWith) {

        // The first text set on the view is kept in its tag; later calls leave the tag as it is.
        if (textView.getTag() == null) {
            textView.setTag(textView.getText());
        }

        ViewTreeObserver vto = textView.getViewTreeObserver();

        // The listener waits for layout so getLayout and getLineCount are valid, and removes
        // itself so each call acts once.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                ViewTreeObserver obs = textView.getViewTreeObserver();
                obs.removeGlobalOnLayoutListener(this);

                // A limit of 0 cuts after the first line, a positive limit cuts only when the text
                // has more lines, a text that fits is shown whole without a link, and -1 shows the
                // whole text followed by the toggle label.
                if (maxLineForTextView == 0) {
                    int lineEndIndex = textView.getLayout().getLineEnd(0);
                    // The cut keeps lineEnd minus the label length plus 1 characters, then adds a
                    // space and the label; with a line ending at 40 and a 9-character label, 32
                    // characters remain before the label.
                    String text = textView.getText().subSequence(0, lineEndIndex - textToViewMore.length() + 1) + " " + textToViewMore;
                    textView.setText(text);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    // The cut text is parsed as HTML again and given a clickable span over the
                    // label.
                    textView.setText(
                            buildExpandableSpan(
                                    Html.fromHtml(textView.getText().toString()),
                                    textView, maxLineForTextView, textToViewMore, fulltext, buildWith
                            ), TextView.BufferType.SPANNABLE
                    );
                } else if (maxLineForTextView > 0 && textView.getLineCount() > maxLineForTextView) {
                    int lineEndIndex = textView.getLayout().getLineEnd(maxLineForTextView - 1);
                    String text = textView.getText().subSequence(0, lineEndIndex - textToViewMore.length() + 1) + " " + textToViewMore;
                    textView.setText(text);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setText(
                            buildExpandableSpan(
                                    Html.fromHtml(textView.getText().toString()),
                                    textView, maxLineForTextView, textToViewMore, fulltext, buildWith
                            ), TextView.BufferType.SPANNABLE
                    );
                } else if (maxLineForTextView > 0 && textView.getLineCount() <= maxLineForTextView) {
                    textView.setText(Html.fromHtml(fulltext));
                } else {
                    String text = fulltext + " " + textToViewMore;
                    textView.setText(text);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setText(
                            buildExpandableSpan(
                                    Html.fromHtml(textView.getText().toString()),
                                    textView, maxLineForTextView, textToViewMore, fulltext, buildWith
                            ), TextView.BufferType.SPANNABLE
                    );
                }

            }
        });
    }

    /**
     * Makes the first occurrence of the label clickable when present. Clicking a collapsed text
     * (limit not -1) re-runs setExpandableText with -1 and the view-less label; clicking an
     * expanded one collapses it back to buildWith lines with the view-more label, which is why
     * buildWith is passed along.
     */
    private SpannableStringBuilder buildExpandableSpan(Spanned rawStringToExpand,
                                                       final TextView textView,
                                                       final int maxLineForTextView,
                                                       final String textToViewMore,
                                                       final String fulltext,
                                                       final int buildWith) {

        String preSpannedString = rawStringToExpand.toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(rawStringToExpand);

        if (preSpannedString.contains(textToViewMore)) {
            ssb.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                // Setting the same layout params requests a new layout, which
                                // fires the layout listener added by the setExpandableText call
                                // below.
                                textView.setLayoutParams(textView.getLayoutParams());
                                textView.invalidate();

                                if (maxLineForTextView != -1) {
                                    setExpandableText(textView, -1, getString(R.string.view_less), fulltext, buildWith);
                                } else {
                                    setExpandableText(textView, buildWith, getString(R.string.view_more), fulltext, buildWith);
                                }
                            }
                        }, preSpannedString.indexOf(textToViewMore),
                    preSpannedString.indexOf(textToViewMore) + textToViewMore.length(), 0);
        }

        return ssb;
    }

    /**
     * For a successful reply tagged list, marks the cart as coming from place order, saves cart
     * state and installs a new adapter carrying that flag.
     */
    private void handleOutOfStock(Bundle data) {
        AnalyticsLogger.log("CarPg-handleProductOutOfStock");

        try {
            boolean status = data.getBoolean("REQUEST_STATUS");
            if (status) {
                if (data.containsKey("TAG")) {
                    String tag = data.getString("TAG");

                    if (tag.equalsIgnoreCase(getString(R.string.list))) { // Load the OrderDetails , Cart Items

                        fromPlaceOrder = true;
                        saveCartState();
                        cartAdapter = new CartAdapter(fromPlaceOrder);
                        cartList.setAdapter(cartAdapter);
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, AppConstants.appId,
                    AppConstants.errorSource, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Handles validate replies. A cartValid of "true" asks for the checkout view type (request 16)
     * behind a transparent overlay; any other value shows the retry dialog when a message is
     * present. A failed request shows the dialog on the first attempt, but after a dialog retry
     * reloads the cart instead.
     */
    private void handleValidateResult(Message respondMessage) {
        try {
            progressBar.setVisibility(View.GONE);
            progressOverlay.setVisibility(View.GONE);
            Bundle data = respondMessage.getData();
            boolean status = data.getBoolean("REQUEST_STATUS");

            String tag = data.getString("TAG");
            if (tag.equalsIgnoreCase(getString(R.string.validate))) {
                if (status) {
                    validStatus = data.getString(getString(R.string.cartValid));
                    if (validStatus.equalsIgnoreCase("true")) {
                        progressOverlay.setVisibility(View.VISIBLE);
                        progressOverlay.setBackgroundColor(Color.TRANSPARENT);
                        Bundle bundle = new Bundle();
                        bundle.putString("ID", getString(R.string.get_view_type));
                        sendRequest2(16, bundle);
                    } else {
                        if (data.containsKey(getString(R.string.message))) { // Show error popup
                            showValidationRetryDialog(data.getString(getString(R.string.message)));
                        }
                    }
                } else {
                    if (!retryAfterValidation) {
                        if (data.containsKey(getString(R.string.message))) { // Show error popup
                            showValidationRetryDialog(data.getString(getString(R.string.message)));
                        }
                    }
                    else {
                        sendCartRequest();
                    }

                }
            }
        } catch (
                Exception e) {
            new ErrorReportTask(getActivity(), e, AppConstants.appId,
                    AppConstants.errorSource, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Stores the place-order flag and the items in savedState; exceptions are reported rather than
     * thrown.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            saveCartState();
            ensureSavedState();
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, AppConstants.appId,
                    AppConstants.errorSource, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Creates savedState if needed, then stores fromPlaceOrder under "isFromPlaceOrder" and
     * cartItems under "Synclist".
     */
    private void saveCartState() {
        if (savedState == null) {
            savedState = new Bundle();
        }
        savedState.putBoolean("isFromPlaceOrder", fromPlaceOrder);
        savedState.putSerializable("Synclist", cartItems);
    }

    private void ensureSavedState() {
        try {
            if (savedState == null) {
                savedState = new Bundle();
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, AppConstants.appId,
                    AppConstants.errorSource, getClass().getSimpleName()).execute();
        }
    }

    /**
     * savedState becomes the restored bundle, or null on a first creation, before the save methods
     * add to it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        savedState = savedInstanceState;
    }

    /**
     * Leaving the screen drops validation errors, so the next visit shows normal stock states and
     * can send cart requests again.
     */
    @Override
    public void onStop() {
        super.onStop();
        hasValidationErrors = false;
    }

    /**
     * Returns true at the first item not available for sale or whose variant has quantity check
     * set; an exception during the scan is reported and the result is false.
     */
    private boolean hasOutOfStockItems() {

        try {
            AnalyticsLogger.log("CarPg-checkForOutOfStockItems");
            for (int i = 0; i < cartItems.size(); i++) {
                ShoppingCartItem cartItem = cartItems.get(i);
                Variant selectedVariant = variantUtility.getVariantByVariantId(cartItem.getVariant_id(), cartItem.getProduct().getVariantList());
                if (!cartItem.isAvailableForSale()) { // out of stock
                    return true;
                } else {
                    boolean outofStock = selectedVariant.isQuantityCheck();

                    if (hasValidationErrors && selectedVariant.isQuantityCheck()) { // After Place order validation
                        outofStock = true;
                    }

                    if (outofStock) {
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            new ErrorReportTask(getActivity(), ex, AppConstants.appId,
                    AppConstants.errorSource, getClass().getSimpleName()).execute();
        }

        return false;
    }

    /**
     * Refreshes the cart after update, delete and list responses.
     */
    private void handleUpdateDeleteList(Message respondMsg) {
        try {
            if (isAdded()) {
                Bundle data = respondMsg.getData();
                boolean status = data.getBoolean("REQUEST_STATUS");

                if (data.containsKey("TAG")) {
                    String tag = data.getString("TAG");

                    // Update replies hide the progress; on success they reload the rows, show the
                    // update alert if the reply carries that key and ask for fresh totals; on
                    // failure the reply's text is shown.
                    if (tag.equalsIgnoreCase(getString(R.string.tag_update))) {
                        progressBar.setVisibility(View.GONE);
                        progressOverlay.setVisibility(View.GONE);

                        if (status) {
                            // This is the size of the list before reloading; showCartItems then
                            // reads the store again.
                            if (cartItems.size() == 0) {
                                showEmptyCart();
                            } else {
                                showCartItems();
                            }
                            if (data.containsKey(getString(R.string.tag_update)))
                                showCartAlert(getResources().getString(R.string.product_update_to_cart));
                            // The order details (27) bring the totals of the new quantity.
                            Bundle bundle = new Bundle();
                            bundle.putString("TAG", getResources().getString(R.string.list));
                            sendRequest2(27, bundle);
                        } else {
                            if (data.containsKey(getString(R.string.tag_update)))
                                showCartAlert(data.getString(getString(R.string.tag_update)));
                        }
                    } else if (tag.equalsIgnoreCase(getString(R.string.delete))) {
                        // Delete replies remove the store entry at the "ID" index when present,
                        // reload the rows, notify other screens with a local
                        // "cart_update_broadcast" and refresh the host's cart count; failures show
                        // the reply's text.
                        if (status) {
                            if (data.containsKey("ID")) {
                                if (cartStore.getCartItems().size() > 0) {
                                    int position = data.getInt("ID");
                                    cartStore.removeItem(position);
                                }
                            }
                            if (cartItems.size() == 0) {
                                showEmptyCart();
                            } else {
                                showCartItems();
                            }

                            Intent intent = new Intent("cart_update_broadcast");
                            LocalBroadcastManager.getInstance(hostActivity)
                                    .sendBroadcast(intent);
                            host.refreshCartCount();
                        } else {
                            if (data.containsKey(getString(R.string.delete)))
                                showCartAlert(data.getString(getString(R.string.delete)));
                        }

                        // The product ids changed, so footer integrations are rebuilt for the new
                        // cart contents.
                        if (footerIntegrations != null && footerIntegrations.size() > 0) {
                            footerIntegrationsLayout.setVisibility(View.VISIBLE);
                            renderFooterIntegrations();
                        }

                        progressBar.setVisibility(View.GONE);
                        progressOverlay.setVisibility(View.GONE);

                        Bundle bundle = new Bundle();
                        bundle.putString("TAG", getResources().getString(R.string.list));
                        sendRequest2(27, bundle);
                    } else if (tag.equalsIgnoreCase(getString(R.string.list))) {

                        // Clearing the flag first lets the next sendCartRequest go out.
                        cartRequestInFlight = false;

                        // Platforms other than "zepo" rebuild the adapter through
                        // handleOutOfStock.
                        if (!AppConfig.configModel.getPlatform().equalsIgnoreCase("zepo")) {
                            handleOutOfStock(data);
                        }

                        // Order details are requested after every list reply so the totals follow
                        // the new list.
                        Bundle bundle = new Bundle();
                        bundle.putString("TAG", getResources().getString(R.string.list));
                        sendRequest2(27, bundle);
                        progressBar.setVisibility(View.GONE);
                        progressOverlay.setVisibility(View.GONE);
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    progressOverlay.setVisibility(View.GONE);
                }
            } else {
                // Replies that arrive while detached still clear the in-flight flag so a later
                // resume can request again.
                cartRequestInFlight = false;
                progressBar.setVisibility(View.GONE);
                progressOverlay.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, AppConstants.appId,
                    AppConstants.errorSource, getClass().getSimpleName()).execute();
        }
    }

    /**
     * On a successful list reply orderDetails is replaced; non-empty rows are displayed, otherwise
     * the empty cart, and showCartItems then reloads from the store, which shows the list again if
     * the store still has items.
     */
    private void handleOrderDetailsList(Message respondMsg) {
        try {
            if (isAdded()) {
                Bundle data = respondMsg.getData();
                boolean status = data.getBoolean("REQUEST_STATUS");

                if (status) {
                    String tag = data.getString("TAG");
                    if (tag.equalsIgnoreCase(getString(R.string.list))) { // Load the OrderDetails , Cart Items
                        orderDetails = data.getParcelableArrayList(getResources().getString(R.string.list));
                        try {
                            if (orderDetails != null && orderDetails.size() > 0) {
                                displayOrderDetails();
                            } else {
                                showEmptyCart();
                            }
                            showCartItems();
                        } catch (Exception e) {
                            new ErrorReportTask(getActivity(), e, AppConstants.appId,
                                    AppConstants.errorSource, getClass().getSimpleName()).execute();
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, AppConstants.appId,
                    AppConstants.errorSource, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Sends nothing while hasValidationErrors is set, and logs and skips while a list request is
     * in flight. Otherwise hides the list behind a white overlay so stale rows are not seen, sends
     * request 9 tagged list with order details and the sync token, and rebuilds the footer
     * integrations.
     */
    public void sendCartRequest() {
        if (!hasValidationErrors) {
            if (MainMenuTypeThree.menuPositionSet) {
                MainMenuTypeThree.menuPositionSet = false;
            }
            if (!cartRequestInFlight) {
                AppLog.log("CarPg-", "Cart Request Sent");
                cartRequestInFlight = true;
                cartList.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                progressOverlay.setVisibility(View.VISIBLE);
                progressOverlay.setBackgroundColor(Color.WHITE);
                Bundle bundle = new Bundle();
                bundle.putBoolean("send_order_details", true);
                bundle.putString("TAG", getString(R.string.list));

                if (!TextUtils.isEmpty(syncToken)) {
                    bundle.putString("sync", syncToken);
                }

                sendRequest2(9, bundle);
                if (footerIntegrations != null && footerIntegrations.size() > 0) {
                    footerIntegrationsLayout.setVisibility(View.VISIBLE);
                    renderFooterIntegrations();
                }
            } else {
                AppLog.log("CarPg-", "Cart Request Ignored");
            }
        }
    }

    /**
     * A successful checkout reply opens the checkout container with an "Other" payment model and
     * request code 301, which onActivityResult continues; a failure shows the retry dialog when a
     * message is present.
     */
    private void handleCheckoutResponse(Message respondMsg) {
        try {
            if (isAdded()) {
                Bundle data = respondMsg.getData();
                boolean status = data.getBoolean("REQUEST_STATUS");
                progressOverlay.setVisibility(View.GONE);

                if (status) {
                    try {
                        PaymentOptionsModel model = new PaymentOptionsModel();
                        model.setName("Other");
                        model.setId("other");

                        JSONObject details = new JSONObject();
                        details.put("feature_name", getString(R.string.title_checkout));
                        details.put("container_id", "1");

                        Intent orderIntent = new Intent(this.getActivity().getApplicationContext(), MainActivityContainer.class);
                        orderIntent.putExtra("feature_details", details.toString());
                        orderIntent.putExtra("payment_amount", orderTotal);
                        orderIntent.putExtra("orderId", "0");
                        orderIntent.putExtra(getString(R.string.tag_payment_model), model);
                        orderIntent.putExtra(getString(R.string.tag_is_from_buy_now), false);

                        startActivityForResult(orderIntent, 301);
                        this.hostActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    } catch (Exception ex) {
                        new ErrorReportTask(getActivity(), ex, AppConstants.appId,
                                AppConstants.errorSource, this.getClass().getSimpleName()).execute();
                    }
                } else {
                    if (data.containsKey(getString(R.string.message))) { // Show error popup
                        showValidationRetryDialog(data.getString(getString(R.string.message)));
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, AppConstants.appId,
                    AppConstants.errorSource, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Routes checkout after request 16. A true view type means the native flow: checkout version_1
     * shows the login sheet; a TAG other than required or optional opens guest login (203);
     * otherwise logged-in users open one-page checkout (300) with hooks and integrations and
     * others open login (201). A false view type sends the webview request 43 with the
     * integrations.
     */
    private void handleCheckoutRoute(Message message) {
        try {
            if (isAdded()) {
                Bundle data = message.getData();

                boolean status = data.getBoolean("REQUEST_STATUS");
                progressOverlay.setVisibility(View.GONE);

                if (status) {
                    if (data.getString("ID").equalsIgnoreCase(getString(R.string.get_view_type))) {
                        if (data.getBoolean(getString(R.string.get_view_type))) {
                            if (data.containsKey("TAG")) {
                                String status1 = data.getString("TAG");
                                if (!TextUtils.isEmpty(AppConstants.checkoutVersion) && AppConstants.checkoutVersion.equalsIgnoreCase("version_1")) {
                                    showLoginSheet(status1);
                                    return;
                                }
                                if (!status1.equalsIgnoreCase(getString(R.string.required))
                                        && !status1.equalsIgnoreCase(getString(R.string.optional))) {
                                    Intent intent = new Intent(hostActivity, GuestLoginActivity.class);
                                    intent.putExtra("isFromPlaceOrder", true);
                                    intent.putExtra("payment_amount", orderTotal);
                                    intent.putExtra("is_guest_login", true);
                                    if (integrations != null && integrations.size() > 0) {
                                        intent.putExtra(getString(R.string.integrations), integrations);
                                    }
                                    startActivityForResult(intent, 203);
                                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                } else {
                                    if (data.getBoolean(getString(R.string.is_user_loged_in))) {
                                        Intent checkoutIntent = new Intent(hostActivity, OnePageCheckoutActivity.class);
                                        checkoutIntent.putExtra("payment_amount", orderTotal);
                                        if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                            checkoutIntent.putExtra("hooks", checkoutHooks);
                                        }
                                        if (integrations != null && integrations.size() > 0) {
                                            checkoutIntent.putExtra(getString(R.string.integrations), integrations);
                                        }
                                        startActivityForResult(checkoutIntent, 300);
                                        getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                    } else {
                                        if (!MyApplication.getInstance().handleLoginRedirect(requireActivity())) {
                                            Intent intent = new Intent(hostActivity, LoginActivity.class);
                                            intent.putExtra("isFromPlaceOrder", true);
                                            intent.putExtra("payment_amount", orderTotal);
                                            intent.putExtra(getString(R.string.tag_analytics_macro_source_screen),
                                                    getString(R.string.tag_source_screen_place_order));
                                            // An optional login lets the user continue as guest; a
                                            // required one does not.
                                            if (status1.equalsIgnoreCase(getString(R.string.optional))) {
                                                intent.putExtra("is_guest_login", true);
                                            } else {
                                                intent.putExtra("is_guest_login", false);
                                            }
                                            startActivityForResult(intent, 201);
                                            getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                        }
                                    }
                                }
                            }
                        } else {
                            try {
                                Bundle bundle = new Bundle();
                                if (integrations != null && integrations.size() > 0) { // Save and pass the Integrations to Webview screen
                                    bundle.putSerializable(getString(R.string.integrations), integrations);
                                }

                                bundle.putSerializable("TAG", getResources().getString(R.string.webview));
                                sendRequest2(43, bundle);
                            } catch (Exception e) {
                                try {
                                    new ErrorReportTask(getActivity(), e, AppConstants.appId,
                                            AppConstants.errorSource, getClass().getSimpleName()).execute();
                                } catch (Exception ex) {
                                    new ErrorReportTask(getActivity(), ex, AppConstants.appId,
                                            AppConstants.errorSource, getClass().getSimpleName()).execute();
                                }
                            }
                        }
                    }
                } else if (networkUtils.isConnected()) { // Show error popup with retryOption
                    // Failed replies offer a retry while online and show the internet alert while
                    // offline.
                    showRetryDialog();
                } else {
                    showCartAlert(getString(R.string.check_internet));
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, AppConstants.appId,
                    AppConstants.errorSource, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Sums the quantities over all rows and reports the checkout event with orderTotal rounded,
     * the total quantity and the number of rows.
     */
    private void trackCartTotals() {

        String cartString = "";
        int totalQuantity = 0;
        for (int i = 0; i < cartItems.size(); i++) {
            ShoppingCartItem cartItem = cartItems.get(i);
            ProductModel shopifyProductModel = cartItem.getProduct();
            String pId = shopifyProductModel.getProduct_id();
            Variant variant = variantUtility.getVariantByVariantId(cartItem.getVariant_id(), cartItem.getProduct().getVariantList());
            // Uses the variant's price, falling back to its original price when the price is zero
            // or less; a missing variant counts as 0.
            float price = variant != null ? variant.getPrice() : 0;
            if (price <= 0 && variant != null) {
                price = variant.getOriginal_price();
            }
            String stringPrice = price + "";
            stringPrice = commonUtils.formatPrice(stringPrice);
            int quantity = cartItem.getQuantity();
            totalQuantity += quantity;
            if (i == 0) {
                cartString += "pId_" + pId + "_p_" + stringPrice + "_q_" + quantity;

            } else {
                cartString += "_pId_" + pId + "_p_" + stringPrice + "_q_" + quantity;
            }
        }

        if (!TextUtils.isEmpty(cartString)) {
        }
        // Math.round turns 95.6 into 96 before it is sent as a long.
        sendCheckoutEvent(Math.round(orderTotal), totalQuantity, cartItems.size());

    }

    private void sendCheckoutEvent(long totalPrice, int totalQuantity, int productCount) {
        try {
            commonUtils.trackCheckout(hostActivity, totalPrice, totalQuantity, productCount);
        } catch (Exception e) {
            new ErrorReportTask(hostActivity, e, AppConstants.appId,
                    AppConstants.errorSource, hostActivity.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Non-cancelable; "try again" resends the view-type request 16 behind a transparent overlay,
     * close only dismisses.
     */
    private void showRetryDialog() {
        androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        dialog.setMessage(getResources().getString(R.string.customer_account_detail_fail))
                .setPositiveButton(getString(R.string.tryagain), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            Bundle bundle = new Bundle();
                            bundle.putString("ID", getString(R.string.get_view_type));
                            sendRequest2(16, bundle);
                            progressOverlay.setVisibility(View.VISIBLE);
                            progressOverlay.setBackgroundColor(Color.TRANSPARENT);
                        } catch (Exception e) {
                            new ErrorReportTask(getActivity(), e, AppConstants.appId,
                                    AppConstants.errorSource, getClass().getSimpleName()).execute();
                        }
                    }
                })
                .setNegativeButton(getString(R.string.btn_close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

        androidx.appcompat.app.AlertDialog alertDialog = dialog.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Handles results from login (201), the checkout container (301) and one-page checkout (300);
     * other request codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            AnalyticsLogger.log("CarPg-onActivityResult-requestCode" + requestCode);
            if (requestCode == 201) { // Returned from Login/SingUp Screen
                if (data != null) {
                    // A "login" extra of 10 continues checkout by asking for the view type again;
                    // otherwise a "false" cartValid with a non-empty validate_list marks
                    // validation errors and refreshes the rows.
                    if (data.getIntExtra("login", 0) == 10) { // continue to checkout flow
                        if (networkUtils.isConnected()) {
                            progressOverlay.setVisibility(View.VISIBLE);
                            progressOverlay.setBackgroundColor(Color.TRANSPARENT);

                            Bundle bundle = new Bundle();
                            bundle.putString("ID", getString(R.string.get_view_type));
                            sendRequest2(16, bundle);
                        } else {
                            showCartAlert(getString(R.string.check_internet));
                        }
                    } else if (data.hasExtra(getString(R.string.cartValid))) {
                        validStatus = data.getStringExtra(getString(R.string.cartValid));
                        if (validStatus.equalsIgnoreCase("false")) {
                            Bundle dataBundle = data.getExtras();
                            ArrayList<ShoppingCartItem> items = dataBundle.getParcelableArrayList(getString(R
                                    .string.validate_list));
                            if (items != null && items.size() > 0) {
                                hasValidationErrors = true;
                                if (cartAdapter != null) {
                                    cartAdapter.setCartItems(items, fromPlaceOrder);
                                    // updateCartSummary refreshes totals and visibility around the
                                    // existing adapter; a new adapter is created when none exists.
                                    this.updateCartSummary();
                                } else {
                                    cartAdapter = new CartAdapter(fromPlaceOrder);
                                    cartList.setAdapter(cartAdapter);
                                }
                            }
                        }
                    }
                }
            } else if (requestCode == 301) { // Returned from the checkout screen
                // A "url" extra reopens checkout as a webview in OnePageCheckoutActivity, with the
                // "Other" payment model in an "EXTRA" bundle and request code 300 so its
                // validation result returns to the branch below.
                if (data != null && data.hasExtra("url")) {
                    Intent intent = new Intent(hostActivity, OnePageCheckoutActivity.class);
                    intent.putExtra("payment_amount", orderTotal);

                    if (integrations != null && integrations.size() > 0) {
                        intent.putExtra(getString(R.string.integrations), integrations);
                    }

                    Bundle bundle = new Bundle();
                    PaymentOptionsModel model = new PaymentOptionsModel();
                    model.setName("Other");
                    model.setId("other");

                    bundle.putParcelable(getString(R.string.tag_payment_model), model);
                    bundle.putBoolean(getString(R.string.tag_is_from_buy_now), false);
                    intent.putExtra(getString(R.string.type), "checkout_type_webview");
                    intent.putExtra("EXTRA", bundle);
                    startActivityForResult(intent, 300);
                }
            } else if (requestCode == 300) { // Validation Results
                // Invalid items are handled the same way as in the login branch.
                if (data != null && data.hasExtra(getString(R.string.cartValid))) {
                    validStatus = data.getStringExtra(getString(R.string.cartValid));
                    if (validStatus.equalsIgnoreCase("false")) {
                        Bundle dataBundle = data.getExtras();
                        ArrayList<ShoppingCartItem> items = dataBundle.getParcelableArrayList(getString(R
                                .string.validate_list));
                        if (items != null && items.size() > 0) {
                            hasValidationErrors = true;

                            if (cartAdapter != null) {
                                cartAdapter.setCartItems(items, fromPlaceOrder);
                                this.updateCartSummary();
                            } else {
                                cartAdapter = new CartAdapter(fromPlaceOrder);
                                cartList.setAdapter(cartAdapter);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(hostActivity, e, AppConstants.appId,
                    AppConstants.errorSource, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Non-cancelable alert under the update-cart title with a single OK button that only dismisses
     * it.
     */
    private void showCartAlert(String message) {
        try {
            AnalyticsLogger.log("CarPg-showValidationFailedPopup");
            AlertDialog.Builder msgBox = new AlertDialog.Builder(hostActivity);
            msgBox.setTitle(getString(R.string.dialog_update_cart_alert));
            msgBox.setCancelable(false);
            msgBox.setMessage(message);
            msgBox.setPositiveButton(getString(R.string.Ok), new
                    DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            msgBox.create().show();

        } catch (Exception e) {
            new ErrorReportTask(hostActivity, e, AppConstants.appId,
                    AppConstants.errorSource, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Retry re-checks required integrations, scrolling to the integrations row when one is
     * missing, and sends validation again with retryAfterValidation set. The cancel button reloads
     * the cart, except for the no-internet message where the button only closes the dialog.
     */
    private void showValidationRetryDialog(String msg) {
        try {
            AnalyticsLogger.log("CarPg-showValidationFailedPopup");
            AlertDialog.Builder msgBox = new AlertDialog.Builder(hostActivity);
            msgBox.setTitle(getString(R.string.dialog_update_cart_alert));
            msgBox.setCancelable(false);
            msgBox.setMessage(msg);
            msgBox.setPositiveButton(getString(R.string.btn_retry), new
                    DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            if (networkUtils.isConnected()) {
                                boolean okToSend = true;
                                if (integrations != null && integrations.size() > 0) {
                                    okToSend = validateIntegrations();
                                    if(!okToSend){
                                        // The integrations row follows the items and the price
                                        // footer, so with 3 items it sits at position 4, which is
                                        // size + 1.
                                        cartList.scrollToPosition(cartItems.size()+1);
                                    }
                                }

                                if(okToSend) {
                                    retryAfterValidation = true;
                                    sendValidateRequest();
                                }
                            } else {
                                showCartAlert(getString(R.string.internet_unavailble));
                            }

                            dialog.dismiss();
                        }
                    });
            if (!msg.equalsIgnoreCase(getString(R.string.internet_unavailble)))
                msgBox.setNegativeButton(getString(R.string.cancel_btn), new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sendCartRequest();
                                dialog.dismiss();
                            }
                        });
            else
                msgBox.setNegativeButton(getString(R.string.Ok), new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

            msgBox.create().show();

        } catch (Exception e) {
            new ErrorReportTask(hostActivity, e, AppConstants.appId,
                    AppConstants.errorSource, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Hides the list, price details and place-order bar, shows the empty-cart image and message,
     * and wires the continue-shopping button according to cartType.
     */
    void showEmptyCart() {

        pageView.findViewById(R.id.layout_item_rupees).setVisibility(View.GONE);
        if (cartList != null) {
            cartList = (RecyclerView) pageView.findViewById(R.id.layout_shopping_cart_items);
        }
        cartList.setVisibility(View.GONE);
        footerView.findViewById(R.id.layout_price_details).setVisibility(View.GONE);
        pageView.findViewById(R.id.layout_place_order).setVisibility(View.GONE);
        pageView.findViewById(R.id.shopping_cart_page_empty_RelativeLayout).setVisibility(View.VISIBLE);

        ImageView emptyCartImage = (ImageView) pageView.findViewById(R.id.error_screen_purpose_image);
        Button continueShoppingButton = (Button) pageView.findViewById(R.id.error_screen_retry_btn);
        continueShoppingButton.getLayoutParams().width = (int) getResources().
                getDimension(R.dimen.home_page_item_height);
        continueShoppingButton.setText(getString(R.string.continue_shopping));
        TextView emptyDescriptionTextview = (TextView) pageView.findViewById(R.id.error_screen_description);
        emptyCartImage.setColorFilter(ContextCompat.getColor(hostActivity, R.color.error_screen_image_color));
        emptyCartImage.setImageResource(R.drawable.new_error_empty_cart);
        emptyDescriptionTextview.setText(getString(R.string.shopping_cart_is_empty));
        continueShoppingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    AnalyticsLogger.log("CarPg-shopNowButton-setOnClickListener");
                    // "secondary" closes the activity; "drawer" and every other type navigate home
                    // through the host unless hosted in the main container, where the activity
                    // closes instead.
                    switch (cartType) {
                        case "secondary":
                            hostActivity.finish();
                            break;
                        case "drawer":
                            if (!hostedInMainContainer) {
                                host.navigateTo(hostActivity.getString(R.string.config_shop_home), cartType);
                            } else {
                                hostActivity.finish();
                            }
                            break;
                        default:
                            if (!hostedInMainContainer) {
                                host.navigateTo(hostActivity.getString(R.string.config_shop_home), "change_tab_to_home");
                            } else {
                                hostActivity.finish();
                            }
                            break;
                    }
                } catch (Exception e) {
                    new ErrorReportTask(hostActivity, e, AppConstants.appId,
                            AppConstants.errorSource, getContext().getClass().getSimpleName()).execute();
                }
            }
        });
    }

    /**
     * Holds one cart row's views; the remove and edit icons are tinted once here rather than on
     * every bind.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        RelativeLayout userImageLayout, shippingLayout;
        DotProgressBar imageProgress;
        ImageView productImage, removeIcon, editIcon;
        TextView productName, shippingValue, variantOption1, variantOption2, variantOption3, quantityText;
        TextView discountedPrice, mrpPrice, discountPercent, removeText, editText, availabilityText;

        public ItemHolder(View view, int layoutWidth, int layoutHeight) {
            super(view);
            userImageLayout = (RelativeLayout) view.findViewById(R.id.layout_user_image);
            shippingLayout = (RelativeLayout) view.findViewById(R.id.shipping_charges_shopping_cart_relative_layout);
            productImage = (ImageView) view.findViewById(R.id.imgView_product_image);
            productName = (TextView) view.findViewById(R.id.txtview_product_name);
            imageProgress = (DotProgressBar) view.findViewById(R.id.imgView_product_image_pb);
            shippingValue = (TextView) view.findViewById(R.id.shipping_charges_shopping_cart_value_textview);
            variantOption1 = (TextView) view.findViewById(R.id.shopping_cart_item_variant_option_1);
            variantOption2 = (TextView) view.findViewById(R.id.shopping_cart_item_variant_option_2);
            variantOption3 = (TextView) view.findViewById(R.id.shopping_cart_item_variant_option_3);
            quantityText = (TextView) view.findViewById(R.id.txt_item_qty_value);
            discountedPrice = (TextView) view.findViewById(R.id.txt_price_discounted);
            mrpPrice = (TextView) view.findViewById(R.id.txt_price_mrp);
            discountPercent = (TextView) view.findViewById(R.id.txt_discount_percent);
            removeIcon = (ImageView) view.findViewById(R.id.img_remove_item);
            removeIcon.setColorFilter(getResources().getColor(R.color.img_remove_color));
            removeText = (TextView) view.findViewById(R.id.txt_remove_item);
            editIcon = (ImageView) view.findViewById(R.id.img_edit_item);
            editIcon.setColorFilter(getResources().getColor(R.color.img_remove_color));
            editText = (TextView) view.findViewById(R.id.txt_edit_item);
            availabilityText = (TextView) view.findViewById(R.id.item_availability_textview);

            // A width of -1 keeps the layout's image size with a white background; otherwise the
            // image takes the size computed in onCreateViewHolder.
            if (layoutWidth != -1) {
                productImage.getLayoutParams().width = layoutWidth;
                productImage.getLayoutParams().height = layoutHeight;
            } else {
                productImage.setBackgroundColor(Color.WHITE);
            }
            ImageStyleHelper.instance.applyStyle(hostActivity, productImage, imageProgress);
        }
    }

    /**
     * Place order goes ahead only online, with no out-of-stock rows and all required integrations
     * filled; it then logs the checkout totals and sends the validate request 31 behind a
     * transparent overlay, whose reply handleValidateResult handles.
     */
    class PlaceOrderClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            AnalyticsLogger.log("CarPg-PlaceOrderClickListener-onClick");
            if (networkUtils.isConnected()) {
                if (!hasOutOfStockItems()) {
                    boolean okToSend = true;
                    if (integrations != null && integrations.size() > 0) {
                        okToSend = validateIntegrations();
                        if(!okToSend){
                            cartList.scrollToPosition(cartItems.size()+1);
                        }
                    }

                    if(okToSend) {
                        trackCartTotals();
                        progressBar.setVisibility(View.VISIBLE);
                        progressOverlay.setVisibility(View.VISIBLE);
                        progressOverlay.setBackgroundColor(Color.TRANSPARENT);
                        sendValidateRequest();
                    }
                } else {
                    showCartAlert(getString(R.string.cart_fail_validation_message));
                }
            } else {
                // Offline, the retry dialog opens with the no-internet message, which gives it a
                // plain OK as its second button.
                showValidationRetryDialog(getString(R.string.internet_unavailble));
            }
        }
    }

    /**
     * The row position comes from the view tag set in onBindViewHolder; a missing or negative tag
     * opens nothing.
     */
    class EditClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Integer position = (Integer) view.getTag();
            if (position != null && position >= 0) {
                EditItemDialog editDialog = new EditItemDialog(CartFragment2.this, position.intValue());
                editDialog.show();
            }
        }
    }

    /**
     * Clears the item's selling plan and marks it available before sending the delete request 9; a
     * visible availability label adds the out-of-stock flag. The reply is handled in the delete
     * branch of handleUpdateDeleteList.
     */
    public void removeCartItem(int position, TextView availabilityText) {
        try {
            ShoppingCartItem cartItem = cartItems.get(position);
            cartItem.setSelling_plan_id("");
            cartItem.setAvailableForSale(true);
            progressBar.setVisibility(View.VISIBLE);
            progressOverlay.setVisibility(View.VISIBLE);
            progressOverlay.setBackgroundColor(Color.TRANSPARENT);

            Bundle bundle = new Bundle();
            bundle.putBoolean("send_order_details", true);
            bundle.putString("TAG", getString(R.string.delete));
            if (availabilityText.getVisibility() == View.VISIBLE) {
                bundle.putString(getString(R.string.outOfStock), getString(R.string.outOfStock));
            }
            bundle.putParcelable(getString(R.string.cart_item), cartItem);
            bundle.putString("source_screen", getString(R.string.cart));

            sendRequest2(9, bundle);
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, AppConstants.appId,
                    AppConstants.errorSource, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Rows are the cart items followed by two fixed rows: the price footer (type 2) and the
     * integrations row (type 3). With 3 items the count is 5; positions 0 to 2 are items, 3 is the
     * footer and 4 the integrations.
     */
    private class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int footerRowCount = 2;
        private Picasso imageLoader;

        CartAdapter() {
            super();
            // Picasso instance from the shared loader factory, used for every item image.
            imageLoader = ImageLoaderFactory.getInstance(getContext());
        }

        /**
         * Also records the place-order flag on the fragment.
         */
        public CartAdapter(boolean messageFromPlaceOrder) {
            super();
            imageLoader = ImageLoaderFactory.getInstance(getContext());
            fromPlaceOrder = messageFromPlaceOrder;
        }

        /**
         * Stores the flag and rebinds all rows; binding reads the fragment's cartItems.
         */
        public void setCartItems(ArrayList<ShoppingCartItem> options, boolean messagee) {
            fromPlaceOrder = messagee;
            notifyDataSetChanged();
        }

        /**
         * The last position is the integrations row and the one before it the footer; every other
         * position is an item.
         */
        @Override
        public int getItemViewType(int position) {
            int type;
            int adapterCount = 0;
            if (cartItems != null) {
                adapterCount = cartItems.size() + footerRowCount;
            }

            if (position == adapterCount - 1) {
                type = 3;
            } else if (position == adapterCount - 2) {
                type = 2;
            } else {
                type = 1;
            }

            return type;
        }

        /**
         * A null or empty list gives 0, so the footer rows do not appear without items.
         */
        @Override
        public int getItemCount() {
            int size = 0;
            if (cartItems != null && cartItems.size() > 0) {
                size = cartItems.size() + footerRowCount;
            }
            return size;
        }

        /**
         * Item rows size the image from imageConfig: "vertical" uses the list item width and 1.5
         * times it as height (width 100 gives 150), "square" uses the width for both, and other
         * styles keep -1. Footer and integrations rows wrap the single shared views.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int layoutWidth = -1;
            int layoutHeight = -1;
            View fullView = null;
            switch (viewType) {
                case 1:
                    if (imageConfig != null) {
                        String imageStyle = imageConfig.getImage_view_type();
                        switch (imageStyle) {
                            case "vertical":
                                layoutWidth = (int) hostActivity.getResources().getDimension(R.dimen.product_listitem_width);
                                layoutHeight = (int) (layoutWidth * 1.5);
                                break;
                            case "square":
                                layoutWidth = (int) hostActivity.getResources().getDimension(R.dimen.product_listitem_width);
                                layoutHeight = layoutWidth;
                                break;
                        }
                    }

                    fullView = LayoutInflater.from(parent.getContext()).inflate(R.layout.shopping_cart_item, null);
                    return new ItemHolder(fullView, layoutWidth, layoutHeight);
                case 2:
                    return new FooterHolder(footerView);
                case 3:
                    return new IntegrationsHolder(integrationsView);
                default:
                    return null;
            }
        }

        /**
         * Binds item rows in full; binding the footer recomputes the order details and the total.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {


            switch (holder.getItemViewType()) {

                case 1:
                    try {
                        final ItemHolder itemHolder = (ItemHolder) holder;
                        final ShoppingCartItem cartItem = cartItems.get(position);
                        final String selectedVariantId = cartItem.getVariant_id();
                        final ProductModel product = cartItem.getProduct();
                        ArrayList<ImageInfo> images = product.getImageInfoList();

                        String variantImageId = "";
                        ImageInfo variantImage = null;
                        ImageInfo displayableImage = null; // final image to display

                        // Image choice: the selected variant's first image id is matched against
                        // the product image ids, and with no variant image the first product image
                        // is used. If the id match fails, product images with no type are matched
                        // by the last path segment of the variant image URL.
                        if (images != null && product.getImageInfoList().size() > 0) {
                            if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                                ArrayList<Variant> variantList = product.getVariantList();
                                for (int x = 0; x < variantList.size(); x++) {
                                    if (!TextUtils.isEmpty(variantList.get(x).getVariants_Id())
                                            && !TextUtils.isEmpty(selectedVariantId)) {
                                        String variantId = variantList.get(x).getVariants_Id();
                                        if (selectedVariantId.equalsIgnoreCase(variantId)) {
                                            if (variantList.get(x).getImageInfoArrayList() != null && variantList.get(x).getImageInfoArrayList().size() > 0) {
                                                ArrayList<ImageInfo> variantImages = variantList.get(x).getImageInfoArrayList();
                                                if (variantImages.size() > 0) {
                                                    variantImageId = variantImages.get(0).getImageId();
                                                    variantImage = variantImages.get(0);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            if (!TextUtils.isEmpty(variantImageId)) { // there are variant images.
                                ArrayList<ImageInfo> productImages = product.getImageInfoList();
                                for (int i = 0; i < productImages.size(); i++) {
                                    String productImageId = productImages.get(i).getImageId();
                                    if (!TextUtils.isEmpty(productImageId)) {
                                        if (productImageId.equalsIgnoreCase(variantImageId)) {
                                            displayableImage = product.getImageInfoList().get(i);
                                            break;
                                        }
                                    }
                                }
                            } else {
                                displayableImage = product.getImageInfoList().get(0);
                            }

                            if (displayableImage == null && variantImage != null) { // match the variant image by file name
                                try {
                                    String imageSrcVariant = variantImage.getSrc();
                                    ArrayList<ImageInfo> productImages = product.getImageInfoList();
                                    Uri uri = Uri.parse(imageSrcVariant);
                                    String lastPathSeg = uri.getLastPathSegment();

                                    if (!TextUtils.isEmpty(lastPathSeg)) {
                                        for (int j = 0; j < productImages.size(); j++) {
                                            if (productImages.get(j).getType() == null
                                                    && lastPathSeg.equalsIgnoreCase(Uri.parse(productImages.get(j).getSrc()).getLastPathSegment())) {
                                                displayableImage = productImages.get(j);
                                                break;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                }

                            }
                            if (displayableImage != null && !TextUtils.isEmpty(displayableImage.getSrc())) {
                                try {
                                    String url = displayableImage.getSrc();
                                    final int imgWidth = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                    final int imgHeight = (int) getResources().getDimension(R.dimen.product_listitem_height);
                                    final String imageUrl = url;
                                    // Loads resized and center-cropped; on error it retries
                                    // without resize and crop, and a second error shows the
                                    // no-image placeholder on gray. The first attempt's success or
                                    // error also hides the fragment's progress bar.
                                    imageLoader.load(url)
                                            .resize(imgWidth, (int) getResources().getDimension(R.dimen.product_listitem_height))
                                            .transform(new ImageTransformation(hostActivity, imgWidth, imgHeight))
                                            .centerCrop()
                                            .into(itemHolder.productImage, new PicassoImageLoadedCallback(itemHolder.imageProgress) {
                                                @Override
                                                public void onError() {
                                                    if (progressBar != null) {
                                                        progressBar.setVisibility(View.GONE);
                                                    }
                                                    CartAdapter.this.imageLoader.load(imageUrl)
                                                            .transform(new ImageTransformation(hostActivity, imgWidth, imgHeight))
                                                            .into(itemHolder.productImage, new PicassoImageLoadedCallback(itemHolder.imageProgress) {
                                                                @Override
                                                                public void onError() {
                                                                    itemHolder.productImage.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                                                                    itemHolder.productImage.setImageResource(R.drawable.icon_product_no_image);
                                                                }

                                                                @Override
                                                                public void onSuccess() {

                                                                }
                                                            });
                                                }

                                                @Override
                                                public void onSuccess() {
                                                    if (progressBar != null) {
                                                        progressBar.setVisibility(View.GONE);
                                                    }
                                                }
                                            });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    new ErrorReportTask(getActivity(), e, AppConstants.appId,
                                            AppConstants.errorSource, getClass().getSimpleName()).execute();
                                }
                            } else {
                                // Cancelling stops a recycled holder from receiving an image still
                                // loading for an earlier row.
                                imageLoader.cancelRequest(itemHolder.productImage);
                                // No images to display.
                                itemHolder.imageProgress.setVisibility(View.GONE);
                                itemHolder.productImage.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                                itemHolder.productImage.setImageResource(R.drawable.icon_product_no_image);
                            }
                        } else {
                            imageLoader.cancelRequest(itemHolder.productImage);
                            // No images to display.
                            itemHolder.productImage.setImageResource(R.drawable.icon_product_no_image);
                            itemHolder.productImage.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                            itemHolder.imageProgress.setVisibility(View.GONE);
                        }

                        ArrayList<Variant> variantList = null;
                        Variant selectedVariant = null;

                        // The last variant whose id matches the cart item's variant id, ignoring
                        // case; null when none matches.
                        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                            variantList = product.getVariantList();
                            for (int x = 0; x < variantList.size(); x++) {
                                if (!TextUtils.isEmpty(variantList.get(x).getVariants_Id())
                                        && !TextUtils.isEmpty(selectedVariantId)) {
                                    String variantId = variantList.get(x).getVariants_Id();
                                    if (selectedVariantId.equalsIgnoreCase(variantId))
                                        selectedVariant = variantList.get(x);
                                }
                            }
                        }


                        if (!TextUtils.isEmpty(product.getTitle())) {
                            itemHolder.productName.setText(Html.fromHtml(product.getTitle()));
                        } else {
                            itemHolder.productName.setText("");
                        }


                        commonUtils.bindVariantDetails(product, itemHolder.productName, selectedVariant, itemHolder.variantOption1);


                        // A row counts as out of stock when its variant has quantity check set or
                        // validation errors are recorded; binding an in-stock row clears
                        // fromPlaceOrder.
                        boolean isOutOfStock = false;
                        if (selectedVariant != null) {
                            if (selectedVariant.isQuantityCheck() || hasValidationErrors) {
                                isOutOfStock = true;
                            } else {
                                fromPlaceOrder = false;
                            }
                        }
                        // Three states: available with a variant but out of stock strikes the
                        // quantity, shows the out-of-stock label and disables edit; available and
                        // in stock removes those; not available or without a variant shows the
                        // not-on-store label and disables edit.
                        if (cartItem.isAvailableForSale() && selectedVariant != null) { // Product and variant is available in the store
                            if (isOutOfStock) { // Out of Stock
                                itemHolder.quantityText.setText(String.format(getString(R.string.msg_quantity), String.valueOf(cartItem.getQuantity())));
                                itemHolder.quantityText.setPaintFlags(itemHolder.mrpPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                itemHolder.availabilityText.setVisibility(View.VISIBLE);
                                itemHolder.availabilityText.setText(R.string.outOfStock);
                                itemHolder.editIcon.setEnabled(false);
                                itemHolder.editIcon.setClickable(false);
                                itemHolder.editText.setEnabled(false);
                                itemHolder.editText.setClickable(false);
                                cartItem.setIsOutOfStock(true);
                                itemHolder.availabilityText.setTextColor(getResources().getColor(R.color.product_discount_color));
                            } else { // In Stock
                                itemHolder.quantityText.setText(String.format(getString(R.string.msg_quantity), String.valueOf(cartItem.getQuantity())));
                                itemHolder.availabilityText.setVisibility(View.GONE);
                                itemHolder.editIcon.setEnabled(true);
                                itemHolder.editIcon.setClickable(true);
                                itemHolder.editText.setEnabled(true);
                                itemHolder.editText.setClickable(true);
                                itemHolder.quantityText.setPaintFlags(itemHolder.quantityText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                            }
                        } else { // Product is not Available for sale, out of Stock
                            itemHolder.quantityText.setText(String.format(getString(R.string.msg_quantity), String.valueOf(cartItem.getQuantity())));
                            itemHolder.quantityText.setPaintFlags(itemHolder.mrpPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            itemHolder.availabilityText.setVisibility(View.VISIBLE);
                            itemHolder.availabilityText.setText(R.string.product_not_available_onstore);
                            itemHolder.editIcon.setEnabled(false);
                            itemHolder.editIcon.setClickable(false);
                            itemHolder.editText.setEnabled(false);
                            itemHolder.editText.setClickable(false);
                            itemHolder.availabilityText.setTextColor(getResources().getColor(R.color.product_discount_color));
                        }


                        // Option names containing the default title are skipped, translated names
                        // are preferred, and the rest are joined with " / ".
                        if (selectedVariant != null) {
                            String optionString = "";
                            ArrayList<ProductOptions> options = selectedVariant.getOptionList();
                            for (int i = 0; i < options.size(); i++) {
                                String opt_value = options.get(i).getName();
                                if (!opt_value.contains(getResources().getString(R.string.default_title_value))) {
                                    if (!TextUtils.isEmpty(options.get(i).getTranslated_name())) {
                                        opt_value = options.get(i).getTranslated_name();
                                    }
                                    optionString += opt_value;
                                    if (!(i >= (options.size() - 1))) {
                                        optionString += " / ";
                                    }
                                }
                            }

                            if (!TextUtils.isEmpty(optionString)) {
                                itemHolder.variantOption1.setVisibility(View.VISIBLE);
                                itemHolder.variantOption1.setText(Html.fromHtml(optionString));
                            } else {
                                itemHolder.variantOption1.setVisibility(View.GONE);
                            }


                            // The original price is shown struck through and the current price
                            // beside it. The percentage comes from the variant's total discount:
                            // original 50, price 40 and a discount of 20 put 20 into the
                            // percent-off text; with no discount the struck price is hidden as
                            // well.
                            float price = selectedVariant.getOriginal_price();
                            float discPrice = selectedVariant.getPrice();

                            float discPercentage = 0;

                            if (price > 0) {
                                itemHolder.mrpPrice.setVisibility(View.VISIBLE);
                                itemHolder.mrpPrice.setText(commonUtils.formatDisplayPrice(String.valueOf(price),
                                        "product.compare_at_price"));
                            } else {
                                itemHolder.mrpPrice.setVisibility(View.GONE);
                            }
                            itemHolder.discountedPrice.setText(commonUtils.formatDisplayPrice(String.valueOf(discPrice),
                                    "product.compare_at_price"));

                            if (price != 0) {
                                discPercentage = selectedVariant.getTotal_discount();
                            }

                            if (discPercentage > 0) {
                                String percent = commonUtils.formatPercentage(String.valueOf(discPercentage));
                                itemHolder.discountPercent.setVisibility(View.VISIBLE);
                                itemHolder.discountPercent.setText(String.format(getString(R.string.msg_percentage_off), percent));
                            } else {
                                itemHolder.mrpPrice.setVisibility(View.GONE);
                                itemHolder.discountPercent.setVisibility(View.GONE);
                            }

                            itemHolder.mrpPrice.setPaintFlags(itemHolder.mrpPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                            // Rows that need shipping show a formatted rate when it is above 0 and
                            // the shipping-applicable text otherwise.
                            if (selectedVariant.isShippingRequires()) {
                                itemHolder.shippingLayout.setVisibility(View.VISIBLE);
                                if (selectedVariant.getShippingCharges() > 0) {
                                    itemHolder.shippingValue.setText(commonUtils.formatDisplayPrice
                                            (String.valueOf(selectedVariant.getShippingCharges()),
                                                    "display_price_type_shipping_rate"));
                                } else {
                                    itemHolder.shippingValue.setText(getResources().getString(R.string.shipping_applicable));
                                }
                            } else {
                                itemHolder.shippingLayout.setVisibility(View.GONE);
                            }

                        } else {
                            itemHolder.shippingLayout.setVisibility(View.GONE);
                        }


                        // position is the bind-time position captured by the listeners below.
                        itemHolder.removeIcon.setTag(position);
                        itemHolder.removeText.setTag(position);
                        itemHolder.removeIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                removeCartItem(position, itemHolder.availabilityText);
                            }
                        });
                        itemHolder.removeText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                removeCartItem(position, itemHolder.availabilityText);
                            }
                        });

                        itemHolder.editIcon.setTag(position);
                        itemHolder.editText.setTag(position);
                        itemHolder.editIcon.setOnClickListener(editClickListener);
                        itemHolder.editText.setOnClickListener(editClickListener);

                        // Opens product details with a model carrying only the product id and
                        // title, plus the cart row's variant id.
                        itemHolder.userImageLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AnalyticsLogger.log("CarPg-cartViewHolder-mainRelativeLayout-setOnClickListener-id-" + product.getProduct_id());
                                Intent intent = new Intent(getActivity(), ProductDetailsActivity.class);
                                ProductModel model = new ProductModel();
                                model.setProduct_id(product.getProduct_id());
                                model.setTitle(product.getTitle());
                                intent.putExtra("TAG", model);
                                intent.putExtra("ID", cartItem.getVariant_id());
                                startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }
                        });
                    } catch (Exception e) {
                        new ErrorReportTask(getActivity(), e, AppConstants.appId,
                                AppConstants.errorSource, getClass().getSimpleName()).execute();
                    }
                    break;
                case 2:
                    displayOrderDetails();
                    break;

            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Points the fragment's favoriteView and orderDetailsLayout at the shared footer views and
         * attaches the favourites listener again.
         */
        public class FooterHolder extends RecyclerView.ViewHolder {

            public FooterHolder(View itemView) {
                super(itemView);

                favoriteView = (RelativeLayout) itemView.findViewById(R.id.shopping_cart_faviorite_view);
                favoriteView.setOnClickListener(favoriteClickListener);
                orderDetailsLayout = (LinearLayout) itemView.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);
            }
        }

        public class IntegrationsHolder extends RecyclerView.ViewHolder {

            public IntegrationsHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * The "ID" key carries the new quantity here, unlike delete replies where it is an index; the
     * reply goes to the update branch of handleUpdateDeleteList.
     */
    public void updateItemQuantity(int position, int quantity) {
        ShoppingCartItem updatedItem = cartItems.get(position);
        progressBar.setVisibility(View.VISIBLE);
        progressOverlay.setVisibility(View.VISIBLE);
        progressOverlay.setBackgroundColor(Color.TRANSPARENT);
        Bundle bundle = new Bundle();

        bundle.putString("TAG", getString(R.string.tag_update));
        bundle.putInt("ID", quantity);
        bundle.putBoolean("send_order_details", true);
        bundle.putParcelable(getString(R.string.cart_item), updatedItem);

        sendRequest2(9, bundle);
    }

    /**
     * Leaves syncToken as it is when the stored value is empty.
     */
    private void loadSyncToken() {
        String storedToken = preferences.getString("sync", "");
        if (!TextUtils.isEmpty(storedToken)) {
            syncToken = storedToken;
        }
    }

    /**
     * Walks the rendered inputs, reading each model from its view tag. For required inputs with no
     * value, text rows pass, note and delivery rows get a blank error that highlights the field,
     * and checkbox rows show their error message if any; all but text make the result false. A
     * required empty note gives false even if everything else is filled.
     */
    private boolean validateIntegrations() {
        boolean allGood = true;
        for (int i = 0; i < integrationsLayout.getChildCount(); i++) {
            View view = integrationsLayout.getChildAt(i);
            IntegrationsModel integrationModel = (IntegrationsModel) view.getTag();
            if (integrationModel.isRequired() && TextUtils.isEmpty(integrationModel.getValue())) {
                switch (integrationModel.getType()) {
                    case "text":

                        break;
                    case "note":
                        TextInputLayout layout = (TextInputLayout) view.findViewById(R.id.ui_Material_midText_TextInputLayout);
                        layout.setErrorEnabled(true);
                        // A two-space error turns on the error styling without visible text.
                        layout.setError("  ");
                        allGood = false;
                        break;
                    case "local_delivery":
                        CartLocalDeliveryModel deliveryModel = (CartLocalDeliveryModel) integrationModel.getDetailsObject();
                        if (TextUtils.isEmpty(deliveryModel.getSelected_display_date())) {
                            EditText datePickerTextView = (EditText) view.findViewById(R.id.ui_datepicker_btn);
                            TextInputLayout datePickerTextinputLayout = (TextInputLayout) view.findViewById(R.id.ui_datepicker_textinput);
                            datePickerTextinputLayout.setErrorEnabled(true);
                            datePickerTextinputLayout.setError("  ");
                            datePickerTextView.setTextColor(Color.RED);
                        }

                        if (TextUtils.isEmpty(deliveryModel.getSelected_time())) {
                            EditText timePickerTextView = (EditText) view.findViewById(R.id.ui_timepicker_btn);
                            TextInputLayout timePickerTextinputLayout = (TextInputLayout) view.findViewById(R.id.ui_timePicker_textinput);
                            timePickerTextinputLayout.setErrorEnabled(true);
                            timePickerTextinputLayout.setError("  ");
                            timePickerTextView.setTextColor(Color.RED);
                        }
                        allGood = false;
                        break;
                    case "checkbox":
                        if (!TextUtils.isEmpty(integrationModel.getError_message())) {
                            showCartAlert(integrationModel.getError_message());
                        }
                        allGood = false;
                        break;
                }
            }
        }
        return allGood;
    }

    /**
     * Validate request 31 tagged validate, with order details and the sync token when one is
     * stored.
     */
    private void sendValidateRequest() {
        Bundle bundle = new Bundle();
        bundle.putString("TAG", getString(R.string.validate));
        bundle.putBoolean("send_order_details", true);
        if (!TextUtils.isEmpty(syncToken)) {
            bundle.putString("sync", syncToken);
        }
        sendRequest2(31, bundle);
    }

    /**
     * Shows the login and sign-up sheet with the cart as source, the hooks when stored, the
     * integrations, orderTotal and the login type taken from the view-type reply.
     */
    public void showLoginSheet(String loginType) {
        LoginSignUpSheet loginSignUpSheet = new LoginSignUpSheet();
        Bundle bundle = new Bundle();
        bundle.putString("source_screen", getString(R.string.tag_analytics_cart));

        if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
            bundle.putSerializable("hooks", checkoutHooks);
        }

        if (integrations != null && integrations.size() > 0) {
            bundle.putSerializable(getString(R.string.integrations), integrations);
        }

        bundle.putBoolean(getString(R.string.tag_is_from_buy_now), false);
        bundle.putFloat("payment_amount", orderTotal);

        bundle.putString(getString(R.string.is_user_loged_in), loginType);
        loginSignUpSheet.setArguments(bundle);
        loginSignUpSheet.show(hostActivity.getSupportFragmentManager(), loginSignUpSheet.getTag());
    }

    /**
     * Converts the prices of the nosto products and refreshes the adapter on success; a failure
     * leaves the prices as they were.
     */
    private void refreshProductAdapter(final ArrayList<ProductModel> productInfoList, final ProductAdapter adapter) {
        AppDetailsHelper.getInstance().convertCurrency(hostActivity.getApplicationContext(), productInfoList,
                "", null, true, true, new TaskCallback() {
                    @Override
                    public void onTaskCompleted(Object object) {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }

                    }

                    @Override
                    public void onTaskFailed(Object object) {

                    }
                });
    }

    // Handles the responses to requests sent through the host activity.
    private class CartHandler extends Handler {
        @Override
        public void handleMessage(Message respondMsg) {
            // Replies are routed by message code: 9 covers list, update and delete replies told
            // apart by tag, 27 order details, 31 validation, 16 checkout routing, 43 checkout, 59
            // integrations, 8 login checks, 34 cart and 35 coupons.
            switch (respondMsg.what) {
                case 8: // Login Check request
                    handleLoginCheck(respondMsg);
                    break;

                case 9: // cart updates should be handled here
                    // Scroll is saved before replies that rebuild the adapter, so showCartItems
                    // can restore it afterwards.
                    saveRecyclerState();
                    handleUpdateDeleteList(respondMsg);
                    break;

                case 16: // for getViewTypeResult
                    handleCheckoutRoute(respondMsg);
                    break;

                case 27:
                    saveRecyclerState();
                    handleOrderDetailsList(respondMsg);
                    break;

                case 31: // for cartValidate
                    handleValidateResult(respondMsg);
                    break;

                case 34: // Cart Request
                    handleCartResponse(respondMsg);
                    break;

                case 35: // For Coupon Result
                    handleCouponResult(respondMsg);
                    // Scroll is restored after a coupon reply.
                    restoreRecyclerState();
                    break;

                case 43: // checkout response
                    handleCheckoutResponse(respondMsg);
                    break;

                case 59: // footer integrations
                    handleIntegrationResult(respondMsg);
                    break;
            }
        }
    }

}
