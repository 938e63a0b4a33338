/*
 * Drives the cart screen by turning result Messages from cart, order-list, payment and
 * checkout-login requests into view changes and screen launches. onFragmentVisible sends a list
 * request through navigate(9) and sets cartRequestPending. The list reply handled by
 * handleCartMessage clears that flag, so only one list request is in flight at a time. The
 * handlers share cartItems, the integration lists, hooks, orderAttributes and paymentAmount, which
 * together decide what is shown and which extras go to the checkout, login and payment screens.
 * State saved across recreation goes through the pendingArgs bundle.
 */
package com.brivadex.cart;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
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
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.data.cart.CartDiscount;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

import plobalapps.android.baselib.callbacks.DataCallback;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.OrderDetailsItemModel;
import plobalapps.android.baselib.model.PaymentOptionsModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppLog;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.ErrorTags;

public class CartFragment extends BaseFragment implements DataCallback {

    private int lastPosition = -1;
    /**
     * Written to pendingArgs under "isFromPlaceOrder" when state is saved, and passed to
     * adapter.updateItems with each emptied cart list.
     */
    private boolean fromPlaceOrder;
    private com.brivadex.helpers.CartHost cartHost;
    /**
     * Counts successful update replies that carry the update key; the success message shows only
     * when it moves from 0 to 1.
     */
    private int cartItemCount = 0;
    private ArrayList<ShoppingCartItem> cartItems = null;
    private ArrayList<OrderDetailsItemModel> orderItems;
    private TagClickListener itemClickListener = null;
    private CartAdapter adapter = null;
    private RecyclerView recyclerView = null;
    private ArrayList<IntegrationsModel> integrations;
    private HashMap<String, String> hooks, orderAttributes;
    private String cartType, syncId;
    private ArrayList<IntegrationsModel> middleIntegrationItems;
    private ArrayList<IntegrationsModel> aboveLineItemIntegrationItems;
    /**
     * Cleared in onStop. While it is true, onFragmentVisible sends no list request, and
     * hasOutOfStockItems counts quantity-checked variants with unknown stock as out of stock.
     */
    private boolean cartInvalid;
    float subtotal, paymentAmount, discountAmount;
    private DotProgressBar progressBar;
    /**
     * Set when a list request is sent and cleared when a list reply arrives or the fragment is
     * detached; it blocks duplicate list requests.
     */
    private boolean cartRequestPending;
    plobalapps.android.baselib.utils.CartHelper cartHelper2;
    /**
     * While this holds ids, a list reply for a non-empty cart leaves the progress views showing.
     */
    private ArrayList<String> awaitedIds;
    private Utility utility;
    private RelativeLayout loadingLayout;
    /**
     * Holds saved state. onActivityCreated replaces it with the saved-instance bundle, which may
     * be null, and saveState rebuilds it on demand.
     */
    private Bundle pendingArgs;
    private LinearLayout footerIntegrationLayout;
    private LinearLayout bottomLayout;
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
                renderWebviews();
            }

            // The bottom form area follows the above-line-item list both ways: shown when items
            // exist, hidden otherwise.
            if (aboveLineItemIntegrationItems != null && aboveLineItemIntegrationItems.size() > 0) {
                bottomLayout.setVisibility(View.VISIBLE);
                renderForm();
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
                                ());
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
                                    ());
                        }
                    }
                }
            } else {
                // A failed reply shows a login error when online, and otherwise the internet-check
                // message.
                if (networkHelper.isConnected()) {
                    showLoginError();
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

    /**
     * Opens the item dialog for a clicked cart row, using the row index stored as the view's tag.
     */
    class TagClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The cast expects the tag to be an Integer or null; any other tag type throws here.
            Integer index = (Integer) v.getTag();
            if (index != null) {
                // Null and negative tags are ignored, so a row with no valid index opens no
                // dialog.
                if (index >= 0) {
                    CartItemDialog dialog = new CartItemDialog(CartFragment.this, index);
                    dialog.show();
                }
            }

        }

    }

}
