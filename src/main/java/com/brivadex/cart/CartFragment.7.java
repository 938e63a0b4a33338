/*
 * Shows the shopping cart, collects the cart's form integrations, manages the coupon entry and
 * applied-coupon views, and passes cart events to webview integrations. Cart changes such as
 * updating, clearing or replacing items are not made here: each one is packed into a Bundle and
 * handed to navigate. Webview integrations get a JSON snapshot of the screen and the cart through
 * evaluateJavascript. Their asynchronous results can hold the checkout button back, through
 * awaitedIds and checkoutStatusMap, or replace the whole cart through addCartItemsFromJson. The
 * coupon views are rebuilt from the shared state in AppConfig.appliedDiscount and the
 * DiscountManager singleton.
 */
package com.brivadex.cart;

import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.data.discount.DiscountManager;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import com.brivadex.R;
import com.brivadex.logging.AnalyticsLogger;
import com.brivadex.logging.AppDetailsHelper;
import com.brivadex.logging.AppHelper;
import com.brivadex.view.ErrorSpan;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppDataHandler;
import plobalapps.android.baselib.callbacks.DataCallback;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.AddressModel;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.ObserverModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.integrations.CartLocalDeliveryModel;

/**
 * Shows the shopping cart together with its integrations and the applied coupon.
 */
public class CartFragment extends BaseFragment implements DataCallback {

    /**
     * Overlay shown with progressBar while a cart change or a webview script is running. Its
     * background is set to colour 0, which is fully transparent, so the cart stays visible under
     * it.
     */
    private RelativeLayout loadingLayout;
    boolean isInDiscountCodeUIFlow;

    private int itemCount = 0;
    /**
     * Cart items in display order. updateCartItem indexes into this list directly, so positions
     * passed in must be valid for it.
     */
    private ArrayList<ShoppingCartItem> cartItems = null; // all cart items
    float subtotal;
    float paymentAmount;
    float totalAmount;
    /**
     * integrations feeds buildCartData for the JSON sent to webviews. observedIntegrations is the
     * list searched for observers of an event, so it must be non-null before any event is
     * dispatched.
     */
    private ArrayList<IntegrationsModel> integrations;
    private ArrayList<IntegrationsModel> observedIntegrations;

    /**
     * Its getCartData() is the cart read when the JSON snapshot is built for webview integrations.
     */
    private AppDataHandler cartHelper;
    private AppHelper appHelper;
    SDKUtility sdkUtility;

    private LinearLayout formContainer;
    private LinearLayout contentLayout;
    TextView infoText;

    private DotProgressBar progressBar;

    private RelativeLayout appliedCouponView;
    // coupon views
    private TextView couponCodeText;
    private TextView appliedCouponCodeText;
    private TextView appliedCouponSuccessText;
    private TextView couponRemoveText;
    private ImageView couponSelectIcon;

    /**
     * Integration ids whose webview script must finish before checkout is allowed. Dispatching to
     * one of them hides the checkout button until its script returns.
     */
    private ArrayList<String> awaitedIds;

    //check out button and states
    private Button checkoutButton;
    private boolean fromPlaceOrder;
    /**
     * Passed as-is into buildCartData, so the attributes appear in the cart JSON that webview
     * integrations receive.
     */
    private HashMap<String, String> orderAttributes;
    /**
     * Loaded from the "sync" preference by loadSyncId. It is attached to validate requests only
     * when it is non-empty.
     */
    private String syncId;
    /**
     * Integration id mapped to whether its webview script has returned. An entry is set to false
     * when its event is sent and to true in the evaluateJavascript callback, before
     * updateCheckoutState runs.
     */
    private HashMap<String, Boolean> checkoutStatusMap; // ids & statuses
    /**
     * Reset to false before every cart request sent through navigate. Its current value is copied
     * into the "is_webview" field of the webview JSON.
     */
    private boolean deleteInProgress;

    private TagClickListener itemClickListener = null;
    private ActionClickListener actionClickListener = null;

    BroadcastReceiver cartReceiver;


    /**
     * Opens the dialog of the cart item whose position is attached to the clicked view.
     */
    class TagClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            //Get The Original Position that is attached to the Views
            final Integer viewDetailsID = (Integer) view.getTag();

            // The tag must be an Integer, or the cast above throws. Views with a null or negative
            // tag open no dialog.
            if (viewDetailsID != null && viewDetailsID >= 0) {
                //create cart item dialog
                (CartFragment.this.new CartItemDialog(CartFragment.this, viewDetailsID)).show();
            }

        }

    }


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
                               // Confirming clears the coupon flag and then calls
                               // applyDiscountWithDelay with true. Declining only dismisses the
                               // alert.
                               AppConfig.couponApplied = false;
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


        // Set for any observer whose event matches, whatever the integration type. So a match with
        // no runnable action still counts as handled, and the null completion at the end is
        // skipped.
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
                        handled = true;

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
                                    if (awaitedIds != null && awaitedIds.size() > 0 && !TextUtils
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

                                    if (!TextUtils.isEmpty(jsonString)) {

                                        final WebView finalWebview = webView;
                                        String action = observerModel.action;
                                        // "jsonData" in the action is replaced with the full JSON
                                        // text, and a "javascript:" prefix is removed because
                                        // evaluateJavascript takes plain script. For example,
                                        // "javascript:onCart(jsonData)" becomes
                                        // "onCart({\"json_data\":...})".
                                        if (action.contains("jsonData")) {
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

}
