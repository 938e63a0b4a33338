package com.brivadex.cart;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Messenger;
import android.text.Html;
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
import androidx.recyclerview.widget.RecyclerView;
import com.brivadex.R;
import com.brivadex.activities.OnePageCheckoutActivity;
import com.brivadex.logging.AnalyticsLogger;
import com.brivadex.logging.CartHost;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.customView.FlowLayout;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.PaymentOptionsModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.integrations.CartLocalDeliveryModel;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.ErrorTags;

public class ShoppingCartFragment extends BaseFragment {

    private static Bundle savedState;
    float subtotal;
    float paymentAmount;
    float gestureLastY;
    private LayoutInflater inflater = null;
    private RecyclerView cartRecyclerView = null;
    private CartAdapter cartAdapter = null;
    private DotProgressBar progressBar;
    private RelativeLayout progressOverlay;
    private View footerView = null, rootView = null, footerView2 = null;
    private Messenger messenger;
    private TextView couponCodeView;
    private RelativeLayout appliedCouponView;
    private ImageView couponSelectIcon;
    private TextView appliedCouponCodeView;
    private String syncToken;
    private FlowLayout giftCardFlowLayout;
    private ArrayList<ShoppingCartItem> cartItems = null;
    private CartHost cartHost;
    private String cartId;
    private String cartValidText;
    private ArrayList<IntegrationsModel> integrations;
    private LinearLayout fieldsContainer;
    private boolean fromHostActivity;
    private boolean inStock;
    private boolean allowOutOfStock;

    /**
     * Revenue, quantity, and product count are sent as strings in the analytics parameters. Any
     * failure is reported and never stops the checkout flow.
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
            if(com.facebook.u.i()) {
                Bundle params_facecook = new Bundle();
                params_facecook.putString("Quantity", String.valueOf(quantity));
                params_facecook.putString("fb_num_items", String.valueOf(numberOfProducts));
                // The Facebook event receives revenue as its numeric value, separately from the
                // string copy in the parameters.
                analytics.logFacebookEvent("fb_mobile_initiated_checkout", revenue, params_facecook);
            }

        }catch (Exception e){
            new ErrorReportTask(activity, e, ErrorTags.ERROR_TYPE, ErrorTags.ERROR_SUBTYPE, activity.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Retrying sends the same account view request (message 16) as a successful login. The dialog
     * cannot be cancelled, so the user must pick retry or close.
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
                    // A transparent overlay blocks touches while the request is pending without
                    // dimming the screen.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            AnalyticsLogger.log("CarPg-onActivityResult-requestCode" + requestCode);
            switch (requestCode) {
                // returning from login
                case 201:
                    if (data != null) {
                        int login = data.getIntExtra("login", 0);
                        // A login result of 10 reloads the account view through message 16 while
                        // the overlay blocks input. Any other result falls through to the cart
                        // validation check.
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
                            // Only the literal "false", ignoring case, replaces the shown items
                            // with the validated list. allowOutOfStock is then set so the checkout
                            // can continue with those items.
                            if(cartValidText.equalsIgnoreCase("false")) {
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
                    }
                    break;
                // a checkout URL came back: continue in the one page checkout
                case 301:
                    // The returned url itself is not passed on. OnePageCheckoutActivity gets the
                    // payment amount, the integrations, and a placeholder "other" payment model,
                    // and its result comes back as request 300.
                    if (data != null && data.hasExtra("url")) {
                        Intent intent = new Intent(activity, OnePageCheckoutActivity.class);
                        intent.putExtra("payment_amount", paymentAmount);
                        // Integrations are attached only when the list is non-empty, so the
                        // checkout screen sees a missing extra rather than an empty list.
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
                    // This handles the same validation result as the login return path and updates
                    // the cart the same way.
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
     * Every cart section is hidden and the empty state layout is reused with cart-specific text,
     * image, and button width.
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
                    // cartId decides where "continue shopping" goes. "secondary" closes the
                    // activity with a slide animation, while "drawer" and every other value switch
                    // the host to the home tab unless the fragment was opened from its host
                    // activity, in which case the activity is finished. A null cartId throws in
                    // the switch and is reported.
                    switch (cartId) {
                        case "secondary":
                            activity.finish();
                            activity.overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
                            break;
                        case "drawer":
                            if (!fromHostActivity) {
                                cartHost.openTab(activity.getString(R.string.config_shop_home), cartId);
                            } else {
                                activity.finish();
                            }
                            break;
                        default:
                            if (!fromHostActivity) {
                                cartHost.openTab(activity.getString(R.string.config_shop_home), "change_tab_to_home");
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


    @SuppressWarnings("ConstantConditions")
    public void deleteItem(int index, TextView tv_removeItem) {
        try {
            // The index must be valid in cartItems; an out of range index throws and is reported
            // instead of sending a request.
            ShoppingCartItem item = cartItems.get(index);
            progressBar.setVisibility(View.VISIBLE);
            progressOverlay.setVisibility(View.VISIBLE);
            progressOverlay.setBackgroundColor(0);
            Bundle b = new Bundle();
            b.putBoolean("send_order_details", true);
            b.putString("TAG", getString(R.string.delete));
            // A visible remove label marks the item as out of stock, and the delete request
            // carries that flag so the activity can treat it differently.
            if (tv_removeItem.getVisibility() == View.VISIBLE) {
                b.putString(getString(R.string.outOfStock), getString(R.string.outOfStock));
            }
            b.putParcelable(getString(R.string.cart_item), item);
            b.putString("source_screen", getString(R.string.cart));
            // Message 9 carries cart item operations: delete, update, and clear are told apart by
            // the TAG string. The overlay shown above stays up until the activity replies.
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

    private boolean areIntegrationsValid() {
        boolean isValid = true;
        for (int i = 0; i < fieldsContainer.getChildCount(); i++) {
            View view = fieldsContainer.getChildAt(i);
            final IntegrationsModel model = (IntegrationsModel) view.getTag();
            // Only required fields with an empty value are checked. Every child of fieldsContainer
            // must carry its IntegrationsModel as the view tag, or the cast and isRequired call
            // fail.
            if (model.isRequired() && TextUtils.isEmpty(model.getValue())) {
                switch (model.getType()) {
                    case "note": {
                        final TextInputLayout nameText = (TextInputLayout) view.findViewById(R.id.ui_Material_midText_TextInputLayout);
                        nameText.setErrorEnabled(true);
                        // A blank two-space error turns on the error styling without showing any
                        // text under the field.
                        nameText.setError("  ");

                        isValid = false;
                    }
                    break;
                    // A checkbox has no inline error state, so its own error message is shown
                    // instead, and only when one is configured.
                    case "checkbox":
                        isValid = false;
                        if(!TextUtils.isEmpty(model.getError_message())){
                            showMessage(model.getError_message());
                        }
                        break;
                    // A local delivery field is marked invalid whenever its model value is empty,
                    // even if both the date and the time are set. The date and time checks only
                    // decide which inputs turn red.
                    case "local_delivery": {
                        final CartLocalDeliveryModel deliveryModel = ((CartLocalDeliveryModel) model.getDetailsObject());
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
        // All children are checked before returning rather than stopping at the first failure, so
        // every missing field is highlighted at once.
        return isValid;
    }

    private void validateCart() {
        Bundle b = new Bundle();
        b.putString("TAG", getString(R.string.validate));
        b.putBoolean("send_order_details", true);
        // The sync token is sent only when one has been loaded. Otherwise validation runs without
        // it.
        if (!TextUtils.isEmpty(syncToken)) {
            b.putString("sync", syncToken);
        }
        sendMessageToActivity(31, b);
    }

    public void updateItem(int index, int quantity, String msg) {
        // Unlike deleteItem, this method has no try block, so an invalid index or a null cartItems
        // propagates to the caller.
        ShoppingCartItem item = cartItems.get(index);
        progressBar.setVisibility(View.VISIBLE);
        progressOverlay.setVisibility(View.VISIBLE);
        progressOverlay.setBackgroundColor(0);
        Bundle b = new Bundle();
        b.putString("TAG", getString(R.string.tag_update));
        // The new quantity travels under the "ID" key, and FROM tells the activity which control
        // started the change.
        b.putInt("ID", quantity);
        b.putString("FROM", msg);
        b.putBoolean("send_order_details", true);
        b.putParcelable(getString(R.string.cart_item), item);
        b.putString("source_screen", getString(R.string.cart));
        sendMessageToActivity(9, b);
    }

    private void clearCart() {
        Bundle data = new Bundle();
        data.putString("TAG", getString(R.string.clear_list));
        // A clear request is always marked as a normal cart action, not a buy now one.
        data.putBoolean(getString(R.string.tag_is_from_buy_now), false);
        sendMessageToActivity(9, data);
    }

    private void loadSyncToken() {
        // An empty stored value leaves any existing token unchanged rather than clearing it.
        String syncIdTemp = prefs.getString("sync", "");
        if (!TextUtils.isEmpty(syncIdTemp)) {
            syncToken = syncIdTemp;
        }
    }

    private void showDiscountInfo() {
        // AppConfig.discountCode is global state, and this view only mirrors it. An empty or null
        // code shows the coupon entry field and hides the applied coupon row.
        if (!TextUtils.isEmpty(AppConfig.discountCode)) {
            couponCodeView.setVisibility(View.GONE);
            appliedCouponView.setVisibility(View.VISIBLE);
            couponSelectIcon.setVisibility(View.VISIBLE);
            String discount_code = AppConfig.discountCode;
            String mobile_discount = prefs.getString(getString(R.string.tag_mobile_discount), "");
            // the mobile discount part is not shown to the user
            if (!TextUtils.isEmpty(mobile_discount) && discount_code.contains(mobile_discount)) {
                discount_code = discount_code.replace(mobile_discount, "");
            }
            // The code is placed inside HTML markup, so any markup characters in the code or in
            // the message string are interpreted by Html.fromHtml.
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

    private void showGiftCards() {
        // All chips are removed first because this method runs again whenever the gift card list
        // changes. Without the clear, every card would appear once per call.
        giftCardFlowLayout.removeAllViews();
        if (AppConfig.giftCardNumbers != null && AppConfig.giftCardNumbers.size() > 0) {
            giftCardFlowLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < AppConfig.giftCardNumbers.size(); i++) {
                final int index = i;
                final View cardView = inflater.inflate(R.layout.payment_options_gift_card_item_flow_layout, null);
                final TextView nameText = cardView.findViewById(R.id.payment_options_gift_name);
                ((ImageView) cardView.findViewById(R.id.payment_options_gift_remove_iv)).setColorFilter(ContextCompat.getColor(activity, R.color.green));
                final String cardNumber = AppConfig.giftCardNumbers.get(index);
                // Only the last four characters of each gift card number are shown, so
                // "1234567890123456" is displayed as "****3456". The code requires every stored
                // number to have at least four characters; a shorter one makes substring throw.
                nameText.setText("****"+cardNumber.substring(cardNumber.length() - 4));
                cardView.findViewById(R.id.payment_options_gift_remove).setOnClickListener(new View.OnClickListener() {
                    @Override
                        public void onClick(View view) {
                            if(networkUtils.isConnected()) {
                                // The index and card number are captured when this view is built.
                                // The list is rebuilt on each call, so a stale index can only come
                                // from a click made before the next rebuild.
                                removeGiftCard(index, cardNumber);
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

            // The add chip goes after the card chips so it always ends the row. It is only shown
            // when at least one card exists; with an empty list the whole layout is hidden.
            final View view = getLayoutInflater().inflate(R.layout.payment_options_gift_card_add_sing, null);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showGiftCouponDialog();
                }
            });
            int height = (int) getResources().getDimension(R.dimen.top_margin_26);
            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
            // A one pixel right margin is used here instead of top_margin_10, because nothing
            // follows this last chip.
            params.rightMargin = 1;
            view.setLayoutParams(params);
            giftCardFlowLayout.addView(view);
        } else {
            giftCardFlowLayout.setVisibility(View.GONE);
        }
    }
}
