/*
 * Runs the shopping-cart screen. It handles the results of activities it launched, shows the
 * dialogs for validation, retry and account-detail failures, switches the layout to the empty-cart
 * state, starts item deletion and reports checkout analytics. onActivityResult dispatches on
 * request code. Validation results mark the cart invalid and hand the returned items to the
 * CartAdapter. An OK result reloads the cart id and continues checkout. An order result either
 * opens OnePageCheckoutActivity or reloads the checkout and reconciles the stored discount. Each
 * asynchronous step first shows the shared loadingLayout and progressBar overlay, and its
 * callbacks decide when to hide it again.
 */
package com.brivadex.cart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.data.discount.DiscountModel;
import ecommerce.plobalapps.shopify.data.discount.DiscountStore;
import ecommerce.plobalapps.shopify.tasks.GetCheckoutTask;
import ecommerce.plobalapps.shopify.tasks.UpdateCheckoutTask;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.callbacks.DataCallback;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.PaymentOptionsModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;
import com.brivadex.logging.AppHelper;
import plobalapps.android.baselib.utils.AppLog;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.ErrorTags;

public class CartFragment extends BaseFragment implements DataCallback {
    private int lastPosition = -1;
    private int cartItemCount = 0;

    /**
     * Decides whether the empty-cart button just finishes the activity or asks cartHost to
     * navigate to the shop home.
     */
    private boolean isFromMainActivity;
    /**
     * Routes the empty-cart button: "secondary", "drawer" or anything else. A null value makes the
     * string switch throw, and the surrounding catch reports that exception.
     */
    private String cartType;

    /**
     * Indexed by adapter position in deleteCartItem and iterated in sendCartAnalytics, so its
     * order must match the list the adapter shows.
     */
    private ArrayList<ShoppingCartItem> cartItems= null;
    /**
     * Created here when a validation result arrives and no adapter exists yet; otherwise the
     * existing one receives the validated items.
     */
    private CartAdapter adapter= null;
    private RecyclerView recyclerView= null;
    private View rootView= null;
    /**
     * Holds the price-details layout that showEmptyCart hides.
     */
    private View footerView = null;

    /**
     * Overlay shown with a transparent background, so the cart stays visible beneath it while work
     * is in progress.
     */
    private RelativeLayout loadingLayout;
    private LinearLayout bottomLayout;
    private DotProgressBar progressBar;

    private Utility utility;
    SDKUtility sdkUtility;

    /**
     * Receives navigation requests to the shop home from the empty-cart button.
     */
    private CartHost cartHost;

    /**
     * An empty value means no cart exists yet, which sends the login result down the view-type
     * request instead of straight to checkout.
     */
    private String cartId;
    /**
     * Forwarded to the checkout activity only when non-empty. A non-empty list also makes the
     * retry popup run validateRequiredFields first.
     */
    private ArrayList<IntegrationsModel> integrations;
    /**
     * Forwarded as "order_attributes" only when it holds at least one entry.
     */
    private HashMap<String, String> orderAttributes;

    /**
     * Set to true whenever a validation result reports a non-empty list of items.
     */
    private boolean cartInvalid;
    /**
     * Raw string from the result intent, compared case-insensitively with "false".
     */
    private String cartValid;
    /**
     * Passed to the adapter along with the validated items.
     */
    private boolean fromPlaceOrder;
    /**
     * Reset to false just before navigating for a delete.
     */
    private boolean deleteInProgress;
    /**
     * Set while the retry's integration event is running and cleared in its onTaskCompleted.
     */
    private boolean isBusy;
    /**
     * When true, an order result with neither an order id nor a url skips the checkout refresh
     * entirely.
     */
    private boolean clearCheckoutPending;
    /**
     * Cleared when the user cancels the retry popup.
     */
    private boolean cartRequestPending;

    float subtotal;
    /**
     * Sent as the "payment_amount" extra to checkout and rounded to an int for trackCheckout.
     */
    float paymentAmount;
    float discountTotal;
    AppHelper appHelper;
    TextView titleTextView;
    boolean isLoaded;
    long lastClickTime;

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
                                        adapter.setValidatedItems(list,fromPlaceOrder);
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
                                    adapter.setValidatedItems(list,fromPlaceOrder);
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
                                recyclerView.c(cartItems.size()+1);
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
     * Each clickable view carries its item position as an Integer tag. A null or negative tag is
     * ignored; any other value opens CartItemDialog for that position.
     */
    class TagClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Integer tag = (Integer) v.getTag();
            if (tag != null && tag >= 0) {
                CartItemDialog cartItemDialog = new CartItemDialog(CartFragment.this, tag);
                cartItemDialog.show();
            }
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
            float price = variant.getPrice();
            // A price of zero or less falls back to the original price, so a 0.0 variant price
            // reports its original 20.0.
            if(price<=0.00)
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

}
