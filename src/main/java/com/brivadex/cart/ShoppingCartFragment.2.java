package com.brivadex.cart;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.brivadex.MyApplication;
import com.brivadex.R;
import com.brivadex.activities.LoginActivity;
import com.brivadex.adapters.ProductAdapter;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.ObserverModel;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.ErrorTags;

public class ShoppingCartFragment extends BaseFragment{
    private RelativeLayout progressOverlay;
    private DotProgressBar progressBar;
    private RecyclerView cartRecyclerView = null;
    private Button continueButton;
    private View footerView2 = null;
    private LinearLayout integrationsContainer, fieldsContainer, aboveTotalContainer, belowTotalContainer;
    private ArrayList<IntegrationsModel> allIntegrations, footerIntegrations2;
    private ArrayList<String> integrationIds;

    private boolean autoLoadRelated;
    private ArrayList<IntegrationsModel> integrations;
    private LayoutInflater inflater = null;
    private HashMap<String, Boolean> flagMap;
    private String cartId;
    private static Bundle savedRecyclerState;
    private int selectedPosition = -1;
    float subtotalAmount;
    float paymentAmount;
    float discountAmount;
    View.OnClickListener clickListener;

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

                            if (autoLoadRelated)
                                loadProducts(productList, adapter);

                        } else {
                            integrationsContainer.removeView(view);
                        }
                        break;
                    case "local_delivery":
                        if (REQUEST_STATUS) {
                            this.renderFields();
                        } else {
                            //check for internet connectivity
                            if (networkHelper.isConnected())
                                this.renderFields();
                            else {
                                String message = bundle.getString(getString(R.string.check_internet));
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

    private void restoreRecyclerState() {
        if (savedRecyclerState != null) {
            Parcelable listState = savedRecyclerState.getParcelable("recycler_state");
            cartRecyclerView.getLayoutManager().onRestoreInstanceState(listState);
        }
    }

    private void saveRecyclerState() {
        savedRecyclerState = new Bundle();
        Parcelable listState = cartRecyclerView.getLayoutManager().onSaveInstanceState();
        savedRecyclerState.putParcelable("recycler_state", listState);
    }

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
                progressBar.setVisibility(View.GONE);
                progressOverlay.setVisibility(View.GONE);
            }
            ensureSavedState();
        } catch (Exception ex) {
            ErrorReportTask errorReportTask = new ErrorReportTask(getActivity(), ex, ErrorTags.ERROR_SOURCE, ErrorTags.ERROR_TYPE, this.getClass().getSimpleName());
            errorReportTask.execute();
        }
    }

    private void handleOrderDetailsResponse(Message msg) {
        if (isAdded()) {
            try {
                Bundle bundle = msg.getData();
                boolean REQUEST_STATUS = bundle.getBoolean("REQUEST_STATUS");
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

                        int lines = (int) integration.getDetailsObject();

                        if (lines > 0) {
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

                        if (!TextUtils.isEmpty(integration.getValue()))
                            checkBox.setChecked(true);

                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton,
                                                         boolean isChecked) {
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
                        webview_1_webview.addJavascriptInterface(new CartScriptBridge(getContext()), "AndroidBridge");

                        String file_contentCheck = "";
                        String version = "";

                        if (!TextUtils.isEmpty(integration.getVersion())) {
                            version = integration.getVersion();
                        }

                        String integrationID = "";
                        if (!TextUtils.isEmpty(integration.getIntegration_id())) {
                            integrationID = integration.getIntegration_id();
                            file_contentCheck = prefs.getString("cart_webviews" + integrationID + version, "");
                        }

                        if (TextUtils.isEmpty(file_contentCheck)) {
                            webview_1_webview.loadUrl(integration.getValue());
                        } else {
                            webview_1_webview.loadDataWithBaseURL(
                                    integration.getValue(),
                                    file_contentCheck,
                                    "text/html; charset=UTF-8",
                                    null, null);
                        }

                        ArrayList<ObserverModel> observerModelArrayList = integration.getObserverModelArrayList();
                        new JSONObject();
                        if (observerModelArrayList != null && observerModelArrayList.size() > 0) {
                            if (!allIntegrations.contains(integration)) {
                                allIntegrations.add(integration);
                            }
                        }

                        integration.setDetailsObject(view);
                        if (integrationIds != null && integrationIds.size() > 0) {
                            if (!TextUtils.isEmpty(integration.getIntegration_id())) {
                                if (integrationIds.contains(integration.getIntegration_id())) {
                                    continueButton.setVisibility(View.GONE);
                                    flagMap.put(integration.getIntegration_id(), false);
                                }
                            }
                        }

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
                                return false;
                            }
                        });
                        break;
                }

                if (view != null) {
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
}
