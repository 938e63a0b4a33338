package com.brivadex.cart;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivadex.MainMenuTypeThree;
import com.brivadex.R;
import com.brivadex.activities.BaseActivity;
import com.brivadex.activities.MainActivityContainer;
import com.brivadex.logging.AnalyticsLogger;
import com.brivadex.logging.AppDetailsHelper;
import com.brivadex.logging.CartHost;

import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.common.Utility;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.customView.FlowLayout;
import plobalapps.android.baselib.customView.PAGridLayoutManager;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.ImageConfigModel;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.OrderDetailsItemModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppDataHandler;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.ErrorTags;

public class ShoppingCartFragment extends BaseFragment {

    /**
     * Handles the place-order button: validates, then shows the progress overlay and starts the
     * order.
     */
    class PlaceOrderClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            AnalyticsLogger.log("CarPg-PlaceOrderClickListener-onClick");
            boolean isValid = true;
            // Integration validation runs only when the cart config supplied integrations; with
            // none, isValid stays true and only the general validation check applies.
            if (integrations != null && integrations.size() > 0) {
                isValid = validateIntegrations();
                if (!isValid) {
                    // Scrolls to the row just after the last cart item, where the integration
                    // fields footer sits, so the failing field is visible; the call is made on the
                    // RecyclerView as it stands.
                    cartRecyclerView.c(cartItems.size() + 1);
                }
            }
            if (isValid) {
                // Checkout is prepared and the order placed only when both the integration check
                // and the general validation pass; otherwise nothing is submitted.
                if (!hasValidationErrors()) {
                    prepareCheckout();
                    progressBar.setVisibility(View.VISIBLE);
                    progressOverlay.setVisibility(View.VISIBLE);
                    // The overlay is made transparent but visible so it still swallows taps on the
                    // page while the order request is in flight.
                    progressOverlay.setBackgroundColor(0);
                    placeOrder();
                } else {
                    showErrorMessage(getString(R.string.cart_valiaton_failed));
                }
            }
        }
    }

    /**
     * Opens the item dialog for the cart row whose position is stored in the clicked view's tag.
     */
    class CartItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The tag is the adapter position set on the item view; a missing or negative tag
            // opens no dialog.
            Integer tag = (Integer) view.getTag();
            if (tag != null && tag.intValue() >= 0) {
                new CartItemDialog(ShoppingCartFragment.this, tag).show();
            }
        }
    }

    private final int pageSize = 10;
    private final int spanCount = 2;
    private final String recyclerStateKey = "recycler_state";
    View.OnClickListener itemClickListener;
    private HashMap<String, String> checkoutHooks;
    private HashMap<String, Boolean> flagMap;
    private HashMap<String, String> lineItemMessages;
    private ArrayList<IntegrationsModel> integrations;
    private ArrayList<IntegrationsModel> footerIntegrations;
    private ArrayList<IntegrationsModel> footerIntegrations2;
    private boolean fromHostActivity;
    private String couponCode;
    private boolean paymentOfflineSelected;
    private ArrayList<IntegrationsModel> allIntegrations;
    private AppDataHandler cartItemRemover;
    private boolean allowOutOfStock;
    private int selectedPosition = -1;
    private ArrayList<ShoppingCartItem> cartItems = null;
    private CartItemClickListener tagClickListener = null;
    private PlaceOrderClickListener placeOrderListener = null;
    private CartAdapter cartAdapter = null;
    private RecyclerView cartRecyclerView = null;
    private View rootView = null;
    private View footerView2 = null;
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
    float subtotal = 0, paymentAmount = 0;
    float gestureLastY = 0;
    private Button continueButton;
    private RelativeLayout progressOverlay;
    private ProgressDialog loadingDialog;
    private String cartExtraMessage;
    private String cartExtraMessageColor;
    private ImageConfigModel imageConfig;
    private Utility utility;
    private FlowLayout giftCardFlowLayout;
    private Bundle pendingBundle;
    private boolean isGiftCardEnabled;
    private static boolean showFirstTime = true;
    private CartHost cartManager;
    private String cartId;
    private boolean autoLoadRelated;
    private AppDetailsHelper appSettings;

    private BroadcastReceiver apiCallReceiver;


    /**
     * Listeners and the broadcast receiver are built here so they exist before onCreateView wires
     * them to views and registers the receiver.
     */
    public ShoppingCartFragment() {
        loadingDialog = null;
        isRefreshing = false;
        itemClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {

                    AnalyticsLogger.log("CarPg-add_more_faviourite_listener-OnClickListener");

                    JSONObject featureObject = new JSONObject();
                    featureObject.put("feature_name", getString(R.string.label_favorite));
                    // The feature JSON tells MainActivityContainer which feature to open;
                    // container_id is passed as the string "6".
                    featureObject.put("container_id", "6");

                    Intent intent = new Intent(getActivity()
                            .getApplicationContext(),
                            MainActivityContainer.class);

                    // The current payment total is forwarded so the opened screen can show it.
                    intent.putExtra("payment_amount", paymentAmount);
                    intent.putExtra("feature_details",featureObject.toString() );
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                } catch (Exception e) {
                    // Any failure building or starting the intent is reported rather than
                    // crashing, including a null activity after detach.
                    new ErrorReportTask(getActivity(), e, ErrorTags.appId,
                            ErrorTags.sourceTag, getClass().getSimpleName()).execute();
                }


            }
        };
        // Rebuilds the footer integrations whenever the "limespot_apicall_broadcast" local
        // broadcast arrives.
        apiCallReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                populateIntegrations();

            }
        };
        this.isRefreshing = false;
    }


    private DotProgressBar progressBar = null;
    private String cartValidText = "";
    private boolean isRefreshing;
    private ArrayList<String> integrationIds;
    private void fetchCartConfig() {

        // ** get cart page configuration
        GetConfigHandler configHandler = new GetConfigHandler(appContext, getString(R.string.cart),  new JSONObject());
        // The config request runs on the io scheduler and results are delivered on the main
        // thread, because handleConfig touches views.
        configHandler.sendRequest().observeOn(AndroidSchedulers.mainThread()).
                subscribeOn(Schedulers.io()).subscribe(new DisposableObserver<Object>() {
            @Override
            public void onNext(Object config) {
                handleConfig((ConfigModel) config);
            }

            // Errors are dropped, so on a failed config request the cart items are never reloaded
            // by this path.
            @Override
            public void onError(Throwable exception) {
            }

            @Override
            public void onComplete() {
            }

            public void handleConfig(ConfigModel cm) {

                // The result can arrive after the fragment is detached; without this check
                // getString and view access would fail.
                if (isAdded()) {

                    // Cart items are reloaded before any config is applied, so the list shows even
                    // if config parsing fails below.
                    updateCartItems();
                    JSONObject obj = new JSONObject();

                    // ** get configuration for display/hide coupon and gift card
                    try {
                        // object3 holds the cart settings JSON; when absent, obj stays an empty
                        // object and the title lookup below finds nothing.
                        if (cm.object3 != null) {
                            obj = (JSONObject) cm.object3;
                            boolean hasCoupon = false;
                            boolean hasGiftCard = false;
                            try {
                                // A missing key means the feature is off; a value of the wrong
                                // type is swallowed and also leaves it off.
                                hasCoupon = obj.has(getString(R.string.has_discount_coupon)) ? obj.getBoolean(getString(R.string.has_discount_coupon)) : false;
                                hasGiftCard = obj.has(getString(R.string.has_gift_card)) ? obj.getBoolean(getString(R.string.has_gift_card)) : false;
                            } catch (Exception e) {
                            }
                            try {
                                if (hasCoupon || hasGiftCard) {
                                    RelativeLayout offersLayout = footerView2.findViewById(R.id.summary_discount_relativeLayout);
                                    TextView offersDivider = footerView2.findViewById(R.id.offers_divider);
                                    offersLayout.setVisibility(View.VISIBLE);
                                    showDiscountInfo();
                                    // The gift card row is shown whenever either feature is on,
                                    // while the coupon row follows only the coupon flag.
                                    giftCardLayout.setVisibility(View.VISIBLE);
                                    if (hasCoupon) {
                                        couponLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        couponLayout.setVisibility(View.GONE);
                                        // With only gift cards enabled, the divider between coupon
                                        // and gift card rows is hidden as well.
                                        offersDivider.setVisibility(View.GONE);
                                    }
                                }
                                if(obj.has("restricted_action_ids")) {
                                    // restricted_action_ids is stored as a JSON array string and
                                    // parsed in a second step.
                                    String arrayData = obj.getString("restricted_action_ids");
                                    JSONArray restrictedActionsArray = new JSONArray(arrayData);

                                    // integrationIds is replaced only for a non-empty array, so an
                                    // empty array keeps any earlier list.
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

                    // object2 holds the cart-field integrations rendered inside the integration
                    // footer.
                    if (cm.object2 != null) {
                        integrations = (ArrayList<IntegrationsModel>) cm.object2;

                        if (integrations != null && integrations.size() > 0) {
                            // The title is shown only when the settings JSON carries one;
                            // otherwise the title view keeps its layout visibility.
                            if(obj.has(getString(R.string.title))){
                                try {
                                    integrationTitleView.setText(obj.getString(getString(R.string.title)));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                integrationTitleView.setVisibility(View.VISIBLE);

                            }
                            fieldsContainer.setVisibility(View.VISIBLE);
                            renderFields();
                        } else {
                            fieldsContainer.setVisibility(View.GONE);
                            integrationMainLayout.setVisibility(View.GONE);
                        }
                    } else {
                        integrationMainLayout.setVisibility(View.GONE);

                    }


                    // object1 holds the footer integrations; when null, the container keeps its
                    // layout visibility.
                    if (cm.object1 != null) {
                        footerIntegrations = (ArrayList<IntegrationsModel>) cm.object1;
                        if (footerIntegrations != null && footerIntegrations.size() > 0) {
                            integrationsContainer.setVisibility(View.VISIBLE);
                            populateIntegrations();
                        } else {
                            integrationsContainer.setVisibility(View.GONE);
                        }
                    }

                    // object4 holds the integrations rendered as web views in the container above
                    // the total.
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


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        AnalyticsLogger.log("CarPg-onCreateView");
        cartManager = (CartHost) getActivity();
        Bundle b = getArguments();


        // Defaults to the primary cart unless the arguments name another cart type.
        cartId="primary";

        // getArguments() is dereferenced here without a null check, so this fragment requires
        // arguments to be set.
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

        // Inflated without a parent, so the root's layout params come from the container that adds
        // it.
        this.rootView = inflater.inflate(R.layout.shopping_cart_page_36,
                null);

        utility = Utility.getInstance(appContext.getApplicationContext());

        appSettings = AppDetailsHelper.getInstance();
        this.cartRecyclerView = rootView
                .findViewById(R.id.layout_shopping_cart_items);
        continueButton = rootView.findViewById(R.id.btn_place_order);


        // A single-column grid, giving a plain list of cart rows.
        cartRecyclerView.setLayoutManager(new PAGridLayoutManager(appContext, 1));
        // Both footers are inflated with the RecyclerView as parent only for layout params, and
        // not attached, so the adapter can add them as rows.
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

        autoLoadRelated = prefs.getBoolean(getString(R.string.tag_shopify_currency), false);

        couponLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The coupon dialog opens only while no coupon is applied; removal goes through
                // the select icon instead.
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
        progressBar.bringToFront();
        progressOverlay = (RelativeLayout) rootView.findViewById
                (R.id.product_details_transparent_view);

        //**added to remove clicking on the background ingnoring clicking on overlay layout by making its onclicklistener
        // overrode empty function
        progressOverlay.setOnClickListener(new View.OnClickListener() {
            // An empty listener makes the overlay consume clicks so views beneath it cannot be
            // tapped while it shows.
            @Override
            public void onClick(View v) {
            }
        });

        flagMap = new HashMap<String, Boolean>();
        checkoutHooks = new HashMap<String, String>();
        lineItemMessages = new HashMap<String, String>();
        loadSyncToken();
        cartItemRemover = AppDataHandler.getInstance(appContext);
        messenger = new Messenger(new CartHandler());
        orderDetailsItems = new ArrayList<OrderDetailsItemModel>();
        tagClickListener = new CartItemClickListener();
        placeOrderListener = new PlaceOrderClickListener();

        try {

            // The class is matched by simple name ignoring case; for any other host activity the
            // entry callback and screen tracking are skipped.
            if (getActivity().getClass().getSimpleName()
                    .equalsIgnoreCase("MainActivityContainer")) {
                ((MainActivityContainer) getActivity()).onFragmentEntered(this);
                trackScreenView();
            }


        } catch (Exception e) {
            new ErrorReportTask(appContext, e, ErrorTags.appId,
                    ErrorTags.sourceTag, getClass().getSimpleName()).execute();
        }

        if (AppConfig.appModel.getImageConfigModel() != null) {
            imageConfig = AppConfig.appModel.getImageConfigModel();
        }

        // The receiver is registered on every view creation; each registration needs a matching
        // unregister to avoid duplicate callbacks.
        LocalBroadcastManager.getInstance(appContext).registerReceiver(apiCallReceiver, new IntentFilter("limespot_apicall_broadcast"));

        // ** fetch the default cart page configuration
        fetchCartConfig();
        commonUtils.trackScreen(getString(R.string.tag_analytics_cart), getActivity());
        return rootView;
    }

    private void updateCartItems() {

        cartItems = getCartItems();
        // An empty list or a null result falls to the empty-cart branch.
        if (cartItems != null && cartItems.size() > 0) {
            cartAdapter = new CartAdapter();
            cartRecyclerView.setAdapter(cartAdapter);
            cartRecyclerView.setVisibility(View.VISIBLE);
            displayOrderDetails();
            restoreRecyclerState();
        } else {
            showEmptyCart();
            try{
                // When getCartItems returned null this throws and is only logged; the empty view
                // has already been shown.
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
     * Returns only items whose product has no product type; typed products are filtered out of
     * this cart view.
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

    @Override
    public void onPause() {

        super.onPause();

        AnalyticsLogger.log("CarPg-onPause");
        saveRecyclerState();
    }


    @Override
    public void onResume() {

        super.onResume();

        AnalyticsLogger.log("CarPg-onResume");

        // Clears the menu selection when it points at the cart, so the menu does not reopen the
        // cart feature.
        if (MainMenuTypeThree.menuPositionSet) {
            if (MainMenuTypeThree.featureIdSelected
                    .equalsIgnoreCase(getActivity().getResources().getString(
                            R.string.config_shop_cart))) {
                MainMenuTypeThree.featureIdSelected = "";
            }
        }

        // The cart is refreshed on every resume, not only on first creation.
        sendCartRequest();
        Bundle bundle = new Bundle();
        bundle.putString("TAG", getResources().getString(R.string.cart_order_details));
        sendMessageToActivity(34, bundle);
    }


    /***
     * to diaplay the order details into respective layout(footer view)
     */
    private void displayOrderDetails() {

        AnalyticsLogger.log("CarPg-displayOrderDetails");
        if (orderDetailsItems != null) {
            // An order details list with no rows is treated as an empty cart.
            if (orderDetailsItems.size() == 0) {
                showEmptyCart();
            } else {
                View container;
                // The container is looked up again and cleared so repeated calls do not duplicate
                // rows.
                orderDetailsContainer = (LinearLayout) footerView2.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);
                orderDetailsContainer.removeAllViews();
                // The total is rebuilt from scratch: each row adds or subtracts its amount by
                // isAdd, e.g. 100 subtotal, 10 shipping added and 15 discount subtracted give 95.
                paymentAmount = 0;
                for (int i = 0; i < orderDetailsItems.size(); i++) {
                    OrderDetailsItemModel model = orderDetailsItems.get(i);
                    container = inflater.inflate(R.layout.order_details_item, null);
                    TextView nameView = (TextView) container.findViewById(R.id.order_details_item_name_textview);
                    TextView valueView = (TextView) container.findViewById(R.id.order_details_item_value_textview);
                    String name = model.getName();
                    float value = model.getAmount();
                    nameView.setText(name);
                    // A shipping row with amount 0 reads as free in green instead of a zero price.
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
                // Despite the variable name, this view shows the computed total.
                deleteBtn.setText(commonUtils.formatPrice(String.valueOf(paymentAmount)));

                updateCartSummary();
            }

        }
    }

    private void updateCartSummary() {

        TextView itemTextView = (TextView) rootView
                .findViewById(R.id.txtview_item_count);
        TextView amountText = (TextView) rootView.findViewById(R.id.txtview_total);
        int itemCount = 0;
        // The item count is the sum of quantities, not the number of rows; two items with
        // quantities 2 and 3 show 5.
        for (int i = 0; i < cartItems.size(); i++) {
            itemCount += cartItems.get(i).getQuantity();
        }
        itemTextView.setText(String.format(
                appContext.getString(R.string.msg_items_count),
                String.valueOf(itemCount)));
        amountText.setText(String.format(
                appContext.getString(R.string.msg_total_tems_count),
                commonUtils.formatPrice(String.valueOf(paymentAmount))));
        // The place-order listener is attached only once a summary is shown, so an empty cart's
        // button does nothing through this path.
        continueButton.setOnClickListener(placeOrderListener);
        RelativeLayout totalPriceLayout = rootView.findViewById(R.id.layout_item_rupees);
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
        // Messages are dropped when the fragment is detached; the host activity must be a
        // BaseActivity.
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

            // The status flag is read but not used; a missing data bundle or a host failure ends
            // up in the error report.
            msg.getData().getBoolean("REQUEST_STATUS");

        } catch (Exception e) {
            new ErrorReportTask(appContext, e, ErrorTags.appId,
                    ErrorTags.sourceTag, cartManager.getClass().getSimpleName()).execute();

        }
    }
}
