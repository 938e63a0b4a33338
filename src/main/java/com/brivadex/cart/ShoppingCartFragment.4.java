package com.brivadex.cart;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivadex.MainMenuTypeThree;
import com.brivadex.MyApplication;
import com.brivadex.R;
import com.brivadex.activities.GuestLoginActivity;
import com.brivadex.activities.LoginActivity;
import com.brivadex.activities.MainActivityContainer;
import com.brivadex.activities.OnePageCheckoutActivity;
import com.brivadex.logging.AnalyticsLogger;
import com.brivadex.logging.CartHost;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppDataHandler;
import plobalapps.android.baselib.utils.AppLog;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.ErrorTags;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.OrderDetailsItemModel;
import plobalapps.android.baselib.model.PaymentOptionsModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;

// Cart screen: shows the cart items, handles the cart responses and routes the user to checkout.
public class ShoppingCartFragment extends BaseFragment
{
    private static Bundle savedArgs;

    private CartHost cartManager;
    private AppDataHandler cartItemRemover;
    private RecyclerView cartRecyclerView = null;
    private ArrayList<ShoppingCartItem> cartItems = null;
    private ArrayList<OrderDetailsItemModel> orderDetailsItems;

    private int response = -1;
    private boolean isRefreshing = false;
    private boolean allowOutOfStock, inStock, applyHidden;
    private DotProgressBar progressBar;
    private RelativeLayout progressOverlay;
    private Bundle savedState;
    float subtotal, paymentAmount;
    float gestureLastY;
    private String cartValidText;
    private String cartId;
    private String syncToken;
    private ArrayList<IntegrationsModel> integrations, footerIntegrations, footerIntegrations2;
    private ArrayList< String > integrationIds;
    private LinearLayout integrationsContainer, aboveTotalContainer;
    private HashMap<String, String> checkoutHooks;
    private Utility utility;
    private CartAdapter cartAdapter = null;
    private View footerView2 = null;
    View.OnClickListener itemClickListener;

    /**
     * Builds a span in which the first occurrence of viewMoreString is clickable. A click toggles
     * the text view: when collapsedMaxLines is not -1 it expands with no line limit and a "view
     * less" label, and otherwise it collapses back to originalMaxLines with a "view more" label.
     */
    private SpannableStringBuilder linkifyText(final Spanned text, final TextView textView, final int collapsedMaxLines, final String viewMoreString, final String originalString, final int originalMaxLines) {
        String content = text.toString();
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // When viewMoreString does not occur, the builder comes back with no clickable span, so
        // the text cannot be toggled.
        if (content.contains(viewMoreString)) {
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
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
     * Runs only when the response carries REQUEST_STATUS true and a TAG equal to the list string,
     * ignoring case. It sets inStock to true and saves the cart state before it builds a new
     * CartAdapter, so the saved "isFromPlaceOrder" flag matches the adapter that is shown.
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
            putCartState();
            ensureSavedState();
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorTags.CATEGORY, ErrorTags.LABEL, this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Writes inStock under the "isFromPlaceOrder" key and stores the current cartItems list, which
     * may be null, under "Synclist". It creates savedState first when it is null.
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
        // Replaces savedState with the bundle that the framework passes in. That bundle is null on
        // a first creation, and later calls to putCartState then create a fresh bundle.
        savedState = savedInstanceState;
    }

    @Override
    public void onStop() {
        super.onStop();

        // allowOutOfStock is cleared on every stop. While it is true, sendCartRequest returns
        // early, so the cart can be requested again once the screen comes back.
        allowOutOfStock = false;

    }

    /**
     * Returns true at the first cart line that is not available for sale, or whose variant has
     * quantity checking enabled. It returns false for an empty cart, and also when any exception
     * occurs, for example a null cartItems list or a variant that is not found.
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

                // This branch only sets a value that is already true, because both branches depend
                // on v.isQuantityCheck(). The result depends only on that flag.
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
     * Routes a cart response by its TAG (update, delete, list, add_all). When the fragment is no
     * longer added, it only clears the refresh flag and the progress views, so a later
     * sendCartRequest is not ignored.
     */
    private void onCartResponse(Message m) {
        try {
            if (isAdded()) {
                Bundle data = m.getData();
                boolean requestStatus = data.getBoolean("REQUEST_STATUS");
                if (data.containsKey("TAG")) {
                    String tag = data.getString("TAG");
                    if (tag.equalsIgnoreCase(getString(R.string.tag_update))) {

                        progressBar.setVisibility(View.GONE);
                        progressOverlay.setVisibility(View.GONE);
                        if (requestStatus) {
                            // This branch reads cartItems without a null check, unlike the delete
                            // branch. A null list ends up in the catch block, which leaves the
                            // progress views already hidden.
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

                            // Message 27 with the list TAG is sent after every successful update.
                            // The delete branch sends it twice, once inside the success path and
                            // again unconditionally.
                            Bundle b = new Bundle();
                            b.putString("TAG", getResources().getString(R.string.list));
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
                                // Removes the deleted line by the integer ID that the response
                                // carries, before the emptiness check below, so that check sees
                                // the list without that line.
                                cartItemRemover.removeItem(data.getInt("ID"));
                            }

                            // The adapter gets the empty list before the empty-cart view is shown,
                            // so that no stale rows remain behind it.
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
                            // The local broadcast and cartManager.onCartUpdated() fire only when
                            // the delete succeeds. A failed delete only shows the message.
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                            cartManager.onCartUpdated();
                        } else {
                            if (data.containsKey(getString(R.string.delete))) {
                                showCartMessage(data.getString(getString(R.string.delete)));
                            }
                        }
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

                        // The refresh flag is cleared before the list is processed, so a new
                        // sendCartRequest is accepted even if setupCartList throws inside its own
                        // catch block.
                        isRefreshing = false;
                        // On the "zepo" platform the adapter is not rebuilt from this response.
                        if (!AppConfig.settings.getPlatform().equalsIgnoreCase("zepo")) {
                            setupCartList(data);
                        }
                        Bundle b = new Bundle();
                        b.putString("TAG", getResources().getString(R.string.list));
                        sendMessageToActivity(27, b);
                        if (cartItems != null && cartItems.size() > 0) {
                            // When integrations are pending, the progress overlay stays visible,
                            // and the integration flow is left to dismiss it.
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
                isRefreshing = false;
                progressBar.setVisibility(View.GONE);
                progressOverlay.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorTags.CATEGORY, ErrorTags.LABEL, this.getClass().getSimpleName()).execute();
        }
    }

    private void onCartItemsResponse(Message m) {
        try {
            if (isAdded()) {
                Bundle data = m.getData();
                boolean requestStatus = data.getBoolean("REQUEST_STATUS");

                // The TAG is read without a containsKey check. A missing TAG throws, and the outer
                // catch block reports it.
                if (requestStatus && data.getString("TAG").equalsIgnoreCase(getString(R.string.list))) {
                    // Then populate the order items list

                    orderDetailsItems = data.getParcelableArrayList(getResources().getString(R.string.list));
                    try {
                        if (orderDetailsItems != null && orderDetailsItems.size() > 0) {
                            displayOrderDetails();
                        } else {
                            showEmptyCart();
                        }
                        // updateCartItems runs whether the order list is empty or not, so it also
                        // runs after showEmptyCart.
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
     * Guards: it returns early while allowOutOfStock is set or while a list request is already in
     * flight, tracked by isRefreshing. Both cases skip the progress overlay and message 9.
     */
    public void sendCartRequest() {
        if (allowOutOfStock == true) {
            return;
        }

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
        // The flag is set before the request goes out, and it is cleared only by the list response
        // or by a response that arrives while the fragment is detached.
        isRefreshing = true;
        cartRecyclerView.setVisibility(View.GONE);

        progressBar.setVisibility(View.VISIBLE);
        progressOverlay.setVisibility(View.VISIBLE);
        // A white overlay hides the list while it reloads. The validate flow uses a transparent
        // one instead.
        progressOverlay.setBackgroundColor(Color.WHITE);

        Bundle b = new Bundle();
        b.putBoolean("send_order_details", true);
        b.putString("TAG", getString(R.string.list));
        // The sync token is attached only when it is non-empty, and then under the "sync" key.
        if (!TextUtils.isEmpty(syncToken)) {
            b.putString("sync", syncToken);
        }
        sendMessageToActivity(9, b);
        if (footerIntegrations != null) {
            if (footerIntegrations.size() > 0) {
                integrationsContainer.setVisibility(View.VISIBLE);
                populateIntegrations();
            }
        }

        // The above-total container is hidden whenever there are no second-footer integrations, so
        // leftover web views do not remain visible.
        if (footerIntegrations2 != null && footerIntegrations2.size() > 0) {
            aboveTotalContainer.setVisibility(View.VISIBLE);
            renderWebViews();
        } else {
            aboveTotalContainer.setVisibility(View.GONE);
        }
    }

    /**
     * On success it opens MainActivityContainer with request code 301, carrying a fixed "other"
     * payment option and an orderId of "0".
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
                        // This ErrorReportTask is created without execute(), unlike the outer
                        // handler, so the failure is not sent.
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
     * Every response hides the overlay first. On failure it offers a retry when the network is
     * available, and otherwise it shows the no-internet message.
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
                    // Reads "ID" without a containsKey check. A missing ID throws a
                    // NullPointerException, which the outer catch block reports.
                    if (data.getString("ID").equalsIgnoreCase(getString(R.string.get_view_type))) {
                        if (data.getBoolean(getString(R.string.get_view_type))) {

                            if (data.containsKey("TAG")) {
                                String tag = data.getString("TAG");
                                // For the required and optional tags, a logged-in user goes
                                // straight to checkout (request 300), and otherwise to login
                                // (request 201). Any other tag sends the user to guest login
                                // (request 203).
                                if (tag.equalsIgnoreCase(getString(R.string.required)) ||
                                        tag.equalsIgnoreCase(getString(R.string.optional))) {
                                    boolean isUserLogedIn = data.getBoolean(getString(R.string.is_user_loged_in));
                                    if (isUserLogedIn) {

                                        Intent intentOnePageCheckoutActivity = new Intent(activity, OnePageCheckoutActivity.class);
                                        intentOnePageCheckoutActivity.putExtra("payment_amount", paymentAmount);
                                        // The hooks map is forwarded only when it holds the
                                        // "setCheckoutBehaviourWithAddress" key. checkoutHooks has
                                        // to be non-null here.
                                        if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                            intentOnePageCheckoutActivity.putExtra("hooks", checkoutHooks);
                                        }
                                        if (integrations != null && integrations.size() > 0) {
                                            intentOnePageCheckoutActivity.putExtra(getString(R.string.integrations), integrations);
                                        }
                                        startActivityForResult(intentOnePageCheckoutActivity, 300);
                                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                    } else {
                                        // When shouldSkipLogin is true, nothing is started, and
                                        // the user stays on the cart.
                                        if (!MyApplication.getInstance().shouldSkipLogin(requireActivity())) {
                                            Intent intentLoginActivity = new Intent(activity, LoginActivity.class);
                                            intentLoginActivity.putExtra("isFromPlaceOrder", true);
                                            intentLoginActivity.putExtra("payment_amount", paymentAmount);
                                            intentLoginActivity.putExtra(getString(R.string.tag_analytics_macro_source_screen)
                                                    , getString(R.string.tag_source_screen_place_order));
                                            if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                                intentLoginActivity.putExtra("hooks", checkoutHooks);
                                            }
                                            // Guest login is offered only for the optional tag.
                                            // The required tag forces a full login.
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
                                // Stored with putSerializable even though the value is a String,
                                // so readers have to fetch it as a String under "TAG".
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
        // For every cart line, the summary gets one "pId_<id>_p_<price>_q_<qty>" segment, and the
        // segments are joined with "_". For example, two lines give
        // "pId_1_p_9.99_q_2_pId_2_p_5.00_q_1".
        String summary = "";
        int totalQuantity = 0;
        for (int i = 0; i < cartItems.size(); i++) {
            ShoppingCartItem cartItem = cartItems.get(i);
            String productId = cartItem.getProduct().getProduct_id();
            Variant variant = utility.getVariantByVariantId(cartItem.getVariant_id(),
                    cartItem.getProduct().getVariantList());
            float price = variant.getPrice();
            // A price that is zero or negative falls back to the original price.
            if (price <= 0.0) {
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
        // The result of this call is discarded, and the summary is not passed on.
        TextUtils.isEmpty(summary);
        // The total is rounded to the nearest whole unit. For example, 12.5 becomes 13 and 12.49
        // becomes 12. The third argument is the number of cart lines, not the quantity.
        logCartTotals(Math.round(paymentAmount), totalQuantity, cartItems.size());
    }
}
