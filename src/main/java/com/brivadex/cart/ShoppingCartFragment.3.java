package com.brivadex.cart;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.textfield.TextInputLayout;

import io.a.h_2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.brivadex.R;
import com.brivadex.adapters.ProductAdapter;
import com.brivadex.logging.AppDetailsHelper;

import ecommerce.plobalapps.shopify.modules.hooks.HookPostTask;
import ecommerce.plobalapps.shopify.modules.limespot.LimespotConfigTask;
import ecommerce.plobalapps.shopify.modules.nosto.NostoProductsTask;

import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.AddressModel;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.ObserverModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.integrations.CartLocalDeliveryModel;

public class ShoppingCartFragment extends BaseFragment {

    private static Bundle savedState;
    private LinearLayout integrationsContainer;
    private ArrayList<IntegrationsModel> integrations;
    private ArrayList<IntegrationsModel> footerIntegrations;
    private ArrayList<String> integrationIds;
    private ArrayList<IntegrationsModel> allIntegrations;
    private Button continueButton;
    private HashMap<String, String> checkoutHooks;
    private HashMap<String, Boolean> flagMap;

    private AppDetailsHelper appSettings;

    private boolean inStock;
    private int selectedPosition = -1;
    private ArrayList<ShoppingCartItem> cartItems = null;
    private LayoutInflater inflater = null;
    private boolean autoLoadRelated;
    private String cartId;

    float touchX;
    float touchY;
    float touchDelta;

    View.OnClickListener itemClickListener;

    public void populateIntegrations() {

        integrationsContainer.removeAllViews();

        // comma-separated product ids of the cart items
        String cartProductIds = "";
        // Builds the id list in cart order, with a comma only between entries. For example, items
        // with ids 12 and 34 give "12,34". An empty or null cart leaves the string empty.
        if (cartItems != null && cartItems.size() > 0) {
            for (int i = 0; i < cartItems.size(); i++) {
                if (!TextUtils.isEmpty(cartProductIds)) {
                    cartProductIds = cartProductIds + ",";
                }
                cartProductIds = cartProductIds + cartItems.get(i).getProduct().getProduct_id();
            }
        }

        // With no product ids, no integration is rendered, but the container has already been
        // cleared above.
        if (!TextUtils.isEmpty(cartProductIds)) {
            try {

                for (int k = 0; k < footerIntegrations.size(); k++) {
                    final IntegrationsModel integration = footerIntegrations.get(k);
                    String type = integration.getType();

                    int keyValue = -1;
                    // The type string maps to a case number. Unknown types keep -1, match no case
                    // and add no view. A null type throws inside the switch, and the outer catch
                    // then ends the whole loop, so the integrations after it are skipped too.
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
                            // The product strip is added to the container in every one of these
                            // cases, even when no request is sent. In that case it keeps whatever
                            // loading state the layout shows.
                            v = inflater.inflate(R.layout.horizontal_scroll_products_view, null);
                            TextView textView = (TextView) v.findViewById(R.id.horizontal_scroll_products_textView);
                            textView.setText(integration.getLabel());

                            // sending limespot event to get updated products list
                            if (AppConfig.LimespotConfig.enabled) {
                                boolean needToCall = true;
                                long currentTime = System.currentTimeMillis();
                                long limespotWorkingHours = prefs.getLong("LIMESPOTEXPIRE_DATE", 0L);
                                // A stored expiry later than now, together with an account id,
                                // means the Limespot settings are still valid. The product request
                                // then goes straight to the activity with message 59, carrying the
                                // view to fill. A missing account id or an expired time falls
                                // through to a settings sync instead.
                                if (!TextUtils.isEmpty(AppConfig.LimespotConfig.accountId) && currentTime < limespotWorkingHours) {

                                    Bundle dataBundle = new Bundle();
                                    dataBundle.putString("TAG", "LIMESPOT");
                                    dataBundle.putString(getString(R.string.type), integration.getType());
                                    dataBundle.putString("ID", cartProductIds);
                                    dataBundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_cart));
                                    dataBundle.putSerializable(getResources().getString(R.string.integrations), integration);
                                    integration.setDetailsObject(v);
                                    sendMessageToActivity(59, dataBundle);
                                    needToCall = false;
                                }
                                // The static syncRunning flag lets only one settings sync run at a
                                // time across all screens. The flag is cleared on error and on
                                // result. A success that never calls onNext leaves it set.
                                if (needToCall && !AppConfig.LimespotConfig.syncRunning) {
                                    AppConfig.LimespotConfig.syncRunning = true;
                                    new LimespotConfigTask(getContext()).getObservable()
                                            .a(io.a.a.b.a_2.a())
                                            .b(io.a.i.a_2.c())
                                            .a(new h_2() {
                                                @Override
                                                public void onSubscribe(io.a.b.b_2 d) {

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

                                                // Clears the flag first so a listener reacting to
                                                // the broadcast can start a new sync.
                                                public void handleLimespotResult(Bundle dataBundle) {
                                                    AppConfig.LimespotConfig.syncRunning = false;

                                                    // notify listeners that the limespot settings were refreshed
                                                    Intent lintent = new Intent("limespot_apicall_broadcast");
                                                    androidx.i.a.a_2.a(getContext()).a(lintent);

                                                }

                                            });

                                }
                            }

                            break;
                        }

                        // Hooks post data only; v stays null, so nothing is added to the
                        // container.
                        case 4: { // Hooks
                            sendIntegrationEvent(integration);
                            break;
                        }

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
                            if (observerModelArrayList != null && observerModelArrayList.size() > 0) {
                                // Only webviews with observers are kept in allIntegrations, so
                                // runWebviewIntegrations can reach them later.
                                allIntegrations.add(integration);
                            }

                            integration.setDetailsObject(v);

                            // integrations requiring callback for loading blocks
                            if (integrationIds != null && integrationIds.size() > 0 && !TextUtils.isEmpty(integration.getIntegration_id()) && integrationIds.contains(integration.getIntegration_id())) {
                                // The webview blocks checkout until its page finishes. The button
                                // stays hidden while flagMap holds false for this id.
                                continueButton.setVisibility(View.GONE);

                                flagMap.put(integration.getIntegration_id(), false);
                            }

                            // webview callback
                            webView.setWebViewClient(new WebViewClient() {
                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    runWebviewIntegrations("onload");

                                    // The webview's id was recorded as false in flagMap before
                                    // loading. Setting it to true here, followed by
                                    // refreshLoadingState, lets the gated continue button reappear
                                    // once every blocking integration reports in.
                                    if (integrationIds != null && integrationIds.size() > 0 && !TextUtils.isEmpty(integration.getIntegration_id()) && integrationIds.contains(integration.getIntegration_id())) {
                                        flagMap.put(integration.getIntegration_id(), true);
                                        refreshLoadingState();
                                    }
                                }

                                @Override
                                public boolean shouldOverrideUrlLoading(WebView webview, String url) {
                                    // Links on the integration's own origin stay inside the
                                    // WebView by returning false. Any other link goes to an
                                    // ACTION_VIEW intent, and true stops the WebView from loading
                                    // it. A failure to start that activity is swallowed, so the
                                    // tap simply does nothing.
                                    if (isSameOrigin(url, integration.getValue())) {
                                        return false;
                                    }
                                    try {
                                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                    } catch (Exception e) {
                                    }
                                    return true;
                                }
                            });
                            break;
                        }
                        case 6: { // Nosto
                            v = inflater.inflate(R.layout.horizontal_scroll_products_view, null);

                            TextView textView = (TextView) v.findViewById(R.id.horizontal_scroll_products_textView);
                            textView.setText(integration.getLabel());

                            final RelativeLayout header_layout = (RelativeLayout) v.findViewById(R.id.horizontal_scroll_products_header_relativeLayout);
                            final ImageView imageView = (ImageView) v.findViewById(R.id.horizontal_scroll_products_imageView);

                            integration.setDetailsObject(v);
                            final String itemsProductId;
                            // Nosto is queried with the first cart item's product id only. The
                            // other items do not affect the recommendations.
                            if (cartItems.size() > 0) {
                                itemsProductId = cartItems.get(0).getProduct().getProduct_id();

                            } else {
                                itemsProductId = "";
                            }

                            NostoProductsTask nostoProductsAsyncTask = new NostoProductsTask(activity.getApplicationContext(), new Bundle(), "", itemsProductId,
                                    integration.getExtra_details(), integration.getValue());

                            final View finalV = v;
                            nostoProductsAsyncTask.getObservable().b(io.a.i.a_2.b())
                                    .a(io.a.a.b.a_2.a())
                                    .a(new h_2() {
                                                   @Override
                                                   public void onSubscribe(io.a.b.b_2 d) {

                                                   }

                                                   @Override
                                                   public void onNext(Object object) {
                                                       handleProducts((ArrayList) object);

                                                   }

                                                   @Override
                                                   public void onError(Throwable e) {

                                                       // The callback can arrive after the fragment is
                                                       // detached. isAdded keeps it from touching views or
                                                       // resources then.
                                                       if (isAdded()) {
                                                           RelativeLayout progressBar_layout = (RelativeLayout) finalV.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout);
                                                           progressBar_layout.setVisibility(View.GONE);
                                                           // On failure the whole strip is removed rather than
                                                           // left empty.
                                                           integrationsContainer.removeView(finalV);
                                                       }


                                                   }

                                                   @Override
                                                   public void onComplete() {

                                                   }

                                                   public void handleProducts(ArrayList<ProductModel> productModels) {

                                                       if (isAdded()) {
                                                           // Reads the view back from the integration, where it
                                                           // was stored with setDetailsObject before the
                                                           // request started.
                                                           View view = (View) integration.getDetailsObject();

                                                           RelativeLayout progressBar_layout = (RelativeLayout) view.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout);
                                                           progressBar_layout.setVisibility(View.GONE);


                                                           if (productModels != null && productModels.size() > 0) {
                                                               RelativeLayout headerRelativeLayout = (RelativeLayout) view.findViewById(R.id.horizontal_scroll_products_relativeLayout);
                                                               headerRelativeLayout.setVisibility(View.VISIBLE);

                                                               final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.horizontal_scroll_products_recyclerView);
                                                               recyclerView.setLayoutManager(new LinearLayoutManager(activity.getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
                                                               recyclerView.setHasFixedSize(true);

                                                               final ProductAdapter productAdapter = new ProductAdapter(activity.getApplicationContext(), productModels, type, getString(R.string.tag_analytics_pdp), null, false);
                                                               recyclerView.setAdapter(productAdapter);

                                                               // Further loading of products happens only when
                                                               // autoLoadRelated is set.
                                                               if (autoLoadRelated)
                                                                   loadProducts(productModels, productAdapter);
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
     * Builds the app-details request and posts it for "onload" POST hooks only. Other events and
     * methods still hide the continue button when gated, but send nothing.
     */
    private void sendIntegrationEvent(final IntegrationsModel integration) {

        try {

            Context appCtx = activity.getApplicationContext();
            JSONObject mainRequest = appSettings.buildAppDetails(appCtx, (AddressModel) null);

            // A JSON failure here is swallowed. The request is then sent without the screen, event
            // or cart fields that were not yet added.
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

            // The event is matched case-insensitively, but the id must be exactly "POST". A null
            // id throws, and the outer catch swallows it.
            if (!TextUtils.isEmpty(integration.getEvent()) && integration.getEvent().equalsIgnoreCase("onload") && integration.getId().equals("POST"))
                new HookPostTask(integration.getValue(), mainRequest).getObservable()
                        .a(io.a.a.b.a_2.a())
                        .b(io.a.i.a_2.c())
                        .a(new h_2() {
                            @Override
                            public void onSubscribe(io.a.b.b_2 d) {

                            }

                            @Override
                            public void onNext(Object object) {
                                handleActionsResponse((JSONObject) object);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // On failure, a gated hook that is not required lets the user
                                // continue. A required or ungated hook keeps the button hidden and
                                // only reports when the device is offline.
                                if (integrationIds != null && integrationIds.size() > 0 && !TextUtils.isEmpty(integration.getIntegration_id())) {
                                    if (integrationIds.contains(integration.getIntegration_id()) && !integration.isRequired()) {
                                        continueButton.setVisibility(View.VISIBLE);
                                    } else {
                                        if (!networkMonitor.isOnline())
                                            showErrorMessage(getString(R.string.check_internet));
                                    }
                                }

                                // A failed hook drops any stored address-based checkout behaviour,
                                // so a stale one is not used.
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

                                // Any response, whatever its actions, marks a gated hook as
                                // loaded.
                                if (integrationIds != null && integrationIds.size() > 0 && !TextUtils.isEmpty(integration.getIntegration_id()) && integrationIds.contains(integration.getIntegration_id())) {
                                    flagMap.put(integration.getIntegration_id(), true);
                                    refreshLoadingState();
                                }

                                actionProcessed = false;
                                try {
                                    JSONArray jsonArray;
                                    // Only the first entry of "actions" is read; later entries are
                                    // ignored. A missing "actions" key throws JSONException, which
                                    // is caught below, so the cleanup after it is skipped.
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
                                                // Stores the whole params object as a JSON string
                                                // under the action name, for use at checkout.
                                                checkoutHooks.put(key, params.toString());
                                                final ArrayList<ObserverModel> observerModelArrayList2 = integration.getObserverModelArrayList();
                                                if (observerModelArrayList2 != null && observerModelArrayList2.size() > 0) {
                                                    allIntegrations.add(integration);
                                                }
                                            }
                                        }
                                    }

                                    // A response without a usable address action clears any
                                    // earlier one, so the stored behaviour always follows the
                                    // latest response.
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

    private static boolean isSameOrigin(String url, String baseUrl) {
        if (url == null || baseUrl == null) return false;
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(baseUrl);
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
                && base.getPort() == target.getPort();
    }

    /**
     * Builds the date and time picker for local delivery from the CartLocalDeliveryModel held in
     * the integration. Picking a date asks the activity for time slots; picking a slot writes the
     * final text into the integration's value.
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
                // The stored date is year/month/day with a one-based month and no padding. Parsing
                // subtracts 1 because Calendar months are zero-based, so "7" opens the picker on
                // month index 6. A malformed date falls back to today.
                if (!TextUtils.isEmpty(displayDate)) {
                    // format should be yyyy/mm/dd
                    try {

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

                        final Calendar cal = new GregorianCalendar(view.getYear(), view.getMonth(),
                                view.getDayOfMonth());
                        final String month_string = DateFormat.format("MMM", cal.getTime()).toString();
                        // Adds 1 to the zero-based picker month, so picker month 0 is stored as
                        // "1". This matches the parsing above.
                        final String selectedDate = year + "/" + (monthOfYear + 1) + "/" + dayOfMonth;

                        boolean processNextStep = true;
                        // Picking the same date again changes nothing, so the chosen time and
                        // slots are kept.
                        if (!TextUtils.isEmpty(cartLocalDeliveryModel.getSelected_display_date())) {
                            if (cartLocalDeliveryModel.getSelected_display_date().equals(selectedDate)) {
                                processNextStep = false;
                            }
                        }
                        if (processNextStep) {

                            final String selectedDay = DateFormat.format("EEE", cal.getTime()).toString();
                            // Human-readable form, weekday, month name, day and year, followed by
                            // a trailing space. It becomes the start of the integration value once
                            // a time is picked.
                            final String displayableDate = selectedDay + " " + month_string + " " + dayOfMonth + " " + year + " ";
                            dateButton.setText(selectedDate);
                            cartLocalDeliveryModel.setSelected_date(displayableDate);
                            cartLocalDeliveryModel.setSelected_display_date(selectedDate);

                            Bundle dataBundle = new Bundle();
                            dataBundle.putString("TAG", getString(R.string.cart));
                            dataBundle.putString(getString(R.string.type), "local_delivery");
                            dataBundle.putSerializable("local_delivery", integration);
                            // Message 59 with type local_delivery asks the activity to fetch time
                            // slots for the new date.
                            sendMessageToActivity(59, dataBundle);

                            // show progress while the time slots are fetched
                            dotProgressButton.setVisibility(View.VISIBLE);
                            timeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            timeButton.setText(getString(R.string.select_time_text));
                            // The time input stays disabled until new slots arrive. The old time
                            // and slots are cleared below, so a time from another date cannot be
                            // submitted.
                            timeButton.setEnabled(false);

                            // reset selected time
                            cartLocalDeliveryModel.setSelected_time("");
                            integration.setValue("");
                            ArrayList<String> timeListArrayList = cartLocalDeliveryModel.getTimeListArrayList();
                            if (timeListArrayList != null && timeListArrayList.size() > 0) {
                                timeListArrayList.clear();
                            }
                        }
                    }
                }, year, month, day);

                // Sets the minimum one second in the past, which keeps today selectable while
                // earlier days are blocked.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                datePickerDialog.show();
            }
        });

        if (!TextUtils.isEmpty(cartLocalDeliveryModel.getSelected_time())) {
            timeButton.setText(cartLocalDeliveryModel.getSelected_time());
        }

        final ArrayList<String> timeSlots = cartLocalDeliveryModel.getTimeListArrayList();
        // The time input is enabled only when slots already exist, for example when restoring a
        // saved selection.
        if (timeSlots != null && timeSlots.size() > 0) timeButton.setEnabled(true);
        else {
            timeButton.setEnabled(false);
        }

        timeButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(final View v) {


                // Preselects the saved slot in the dialog. -1 means no item is checked.
                int savedIndex = -1;
                if (!TextUtils.isEmpty(cartLocalDeliveryModel.getSelected_time())) {
                    for (int i = 0; i < timeSlots.size(); i++) {
                        if (cartLocalDeliveryModel.getSelected_time().equals(timeSlots.get(i))) {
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
                        // Every "to" in the slot text becomes "and", so the value reads "<date>
                        // between <time>".
                        final String selected_time = timeSlots.get(item).replace("to", "and");
                        String saved_selected_time = cartLocalDeliveryModel.getSelected_time();
                        boolean processNextStep = true;
                        if (!TextUtils.isEmpty(saved_selected_time)) {
                            // Choosing the current time again changes nothing, but the dialog
                            // still closes.
                            if (selected_time.equals(saved_selected_time)) {
                                processNextStep = false;
                            }
                        }
                        if (processNextStep) {
                            timeButton.setText(selected_time);
                            cartLocalDeliveryModel.setSelected_time(selected_time);
                            integration.setValue(cartLocalDeliveryModel.getSelected_date() + " between " + selected_time);
                            // A validation error shown earlier is cleared once a time is chosen.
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
     * Truncates the text to maxLine lines and appends expandText as a link. maxLine 0 keeps a
     * single line. A text that already fits is replaced by viewMore. A negative maxLine shows
     * viewMore followed by expandText.
     */
    public void setExpandableText(final TextView textView, final int maxLine,
                                  final String expandText, final String viewMore, final int colorClickableText) {

        // The tag keeps the original full text the first time only, so repeated calls do not store
        // truncated text.
        if (textView.getTag() == null) {
            textView.setTag(textView.getText());
        }
        ViewTreeObserver vto = textView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {

                ViewTreeObserver vto = textView.getViewTreeObserver();
                // The listener removes itself so the truncation runs once, after the first layout,
                // when line ends are known.
                vto.removeGlobalOnLayoutListener(this);

                if (maxLine == 0) {
                    // The cut leaves room for the link text. For example, a line ending at 40 with
                    // expandText "More" (length 4) keeps characters 0 to 36, then adds " More".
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
                    String text_Sub_V1 = viewMore;
                    textView.setText(text_Sub_V1);

                } else {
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


    /**
     * Each cart row carries its position as an Integer tag. A missing or negative tag opens no
     * edit dialog.
     */
    class CartItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            Integer position = (Integer) v.getTag();
            if (position != null && position >= 0) {
                EditItemDialog editItemDialog = new EditItemDialog(ShoppingCartFragment.this, position);
                editItemDialog.show();
            }
        }

    }


}
