/*
 * Drives the cart screen. It runs onload integration hooks that post the app and cart details and
 * hold back the checkout button until the awaited hooks answer. It builds local-delivery date and
 * time pickers that write the chosen slot into the order attributes. It also gives text views a
 * collapsible "view more"/"view less" label. Validation responses route the user to login or on to
 * checkout creation, and the checkout web view is opened last. orderAttributes, hooks,
 * integrations, awaitedIds and checkoutStatusMap are shared by all of these steps, and most of
 * them are forwarded to the login and checkout screens.
 */
package com.brivadex.cart;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.brivadex.MyApplication;
import com.brivadex.R;
import com.brivadex.activities.LoginActivity;
import com.brivadex.activities.MainActivityContainer;
import com.brivadex.logging.AnalyticsLogger;
import com.brivadex.logging.AppDetailsHelper;
import com.brivadex.logging.CartHost;
import com.brivadex.logging.CheckoutRequest;
import com.google.android.material.textfield.TextInputLayout;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.tasks.CreateCheckoutTask;
import ecommerce.plobalapps.shopify.tasks.IntegrationHook;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plobalapps.android.baselib.callbacks.DataCallback;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.ObserverModel;
import plobalapps.android.baselib.model.PaymentOptionsModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.integrations.CartLocalDeliveryModel;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.CartHelper;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.ErrorTags;

/**
 * Fragment whose callbacks (integration responses, picker dialogs, validation messages, checkout
 * tasks) all mutate the shared fields below, so the fields must be set up before any of those
 * callbacks fire.
 */
public class CartFragment extends BaseFragment implements DataCallback {
    private ArrayList<ShoppingCartItem> cartItems = null;
    private CartAdapter adapter = null;
    private RecyclerView recyclerView = null;
    private LayoutInflater inflater = null;
    /**
     * Only paymentAmount is read here; it is forwarded as the "payment_amount" extra to the
     * web-checkout login and to the checkout container.
     */
    float subtotal, paymentAmount, discountAmount;
    private DotProgressBar progressBar;
    private LinearLayout bottomLayout;
    private Button checkoutButton;
    TextView totalText;
    /**
     * Set to "" when validation passes with no clear-checkout step pending, and to the cart's web
     * URL otherwise.
     */
    private String cartId;
    /**
     * Holds the validation bundle's cartValid string, which is compared case-insensitively with
     * "true".
     */
    private String cartValid;
    boolean isLoading;
    /**
     * isBusy decides whether a failed validation shows the retry popup or re-runs
     * onFragmentVisible(true). clearCheckoutPending switches validation and checkout to the branch
     * that reuses the cart web URL and clears any existing checkout.
     */
    private boolean isBusy, deleteInProgress, clearCheckoutPending;
    SDKUtility sdkUtility;
    CartHelper cartHelper2;
    /**
     * Becomes true after a successful list refresh and is handed to each new CartAdapter.
     */
    private boolean fromPlaceOrder;
    private RelativeLayout loadingLayout;
    private Utility utility;
    /**
     * Maps an integration id to its chosen value, such as a local-delivery slot. It is passed to
     * login intents and to checkout creation only when non-empty.
     */
    private HashMap<String, String> orderAttributes;
    private ArrayList<IntegrationsModel> integrations;
    /**
     * Integrations whose response stored the address checkout hook and that carry observer models;
     * an entry is removed whenever that hook is dropped.
     */
    private ArrayList<IntegrationsModel> observedIntegrations;
    /**
     * Ids of integrations whose onload hook must answer before checkout is allowed.
     */
    private ArrayList<String> awaitedIds;
    /**
     * Maps an action name to its params JSON string. Only "setCheckoutBehaviourWithAddress" is
     * stored here, and the whole map goes to LoginActivity when that key is present.
     */
    private HashMap<String, String> hooks;
    /**
     * Maps an integration id to whether its hook has answered: false when the request goes out and
     * true when a response arrives, after which updateCheckoutState is called.
     */
    private HashMap<String, Boolean> checkoutStatusMap;
    private AppDetailsHelper appPreferences;
    private CartHost cartHost;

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
                            .a(AndroidSchedulers.mainThread()).b(io.a.i.a_2.c()).a(new Observer<JSONObject>() {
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
                        if (delivery.getSelected_time().equals(timeSlots.get(i))) {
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
                    textview.setText(orgText);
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

    // Opens the item dialog for the position stored in the clicked view's tag
    class TagClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The tag must be an Integer; any other tag type throws here, and a null or negative
            // position is ignored.
            Integer position = (Integer) view.getTag();
            if (position != null && position >= 0) {
                new CartItemDialog(CartFragment.this, position).show();
            }
        }
    }
}
