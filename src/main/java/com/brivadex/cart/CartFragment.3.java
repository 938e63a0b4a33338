package com.brivadex.cart;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.brivadex.R;
import com.brivadex.adapters.ProductAdapter;
import com.brivadex.logging.AppDetailsHelper;
import com.brivadex.logging.CartHost;
import com.google.android.material.textfield.TextInputLayout;
import com.shopify.buy3.Storefront;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

import ecommerce.plobalapps.shopify.integrations.limespot.LimeSpotTask;
import ecommerce.plobalapps.shopify.api.products.ProductListTask;
import plobalapps.android.baselib.callbacks.DataCallback;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.utils.AppConstants;
import plobalapps.android.baselib.utils.CartHelper;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.ObserverModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ShoppingCartItem;

public class CartFragment extends BaseFragment implements DataCallback {

    private LinearLayout bottomLayout, footerIntegrationLayout, formContainer, belowLineItemsContainer, aboveLineItemIntegrationLayout;
    TextView totalText;
    CartHelper cartHelper2;

    private Button checkoutButton;

    boolean cartFlagSecondary;

    private ArrayList<ShoppingCartItem> cartItems = null;
    private ArrayList<IntegrationsModel> middleIntegrationItems, aboveLineItemIntegrationItems, integrations;
    private HashMap<String, Boolean> checkoutStatusMap;
    private HashMap<String, String> orderAttributes;

    private View footerView = null;
    private LayoutInflater inflater = null;
    private boolean autoLoadProducts;
    private CartHost cartHost;
    private AppDetailsHelper appPreferences;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    private JSONObject analyticsJson;

    boolean isLoading;

    private ArrayList<IntegrationsModel> observedIntegrations;
    private ArrayList<String> awaitedIds;
    private boolean isVisibleToUser;

    float subtotal, paymentAmount, discountAmount;

    public void renderForm() {
        formContainer.removeAllViews();
        try {
            for (int i = 0; i < integrations.size(); i++) {
                IntegrationsModel integrationsModel = integrations.get(i);
                View view = null;

                switch (integrationsModel.getType()) {

                    case "note":
                        view = inflater.inflate(R.layout.ui_material_midtext, null);
                        EditText editText = view.findViewById(R.id.ui_Material_midText_EditText);

                        editText.setHint(integrationsModel.getLabel());
                        editText.setText(integrationsModel.getValue());
                        final TextInputLayout textInputLayout = view.findViewById(R.id.ui_Material_midText_TextInputLayout);
                        editText.addTextChangedListener(new TextWatcher() {

                            public void afterTextChanged(Editable s) {
                            }

                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                if (!TextUtils.isEmpty(textInputLayout.getError())) {
                                    textInputLayout.setErrorEnabled(false);
                                    textInputLayout.setError(null);
                                }
                                integrationsModel.setValue(s.toString());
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


                    case "text":

                        TextView textView = new TextView(activity);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins((int) getResources().getDimension(R.dimen.top_margin_10), (int) getResources().getDimension(R.dimen.top_margin_10),
                                (int) getResources().getDimension(R.dimen.top_margin_10), (int) getResources().getDimension(R.dimen.top_margin_10));
                        textView.setLayoutParams(layoutParams);
                        Spanned label = Html.fromHtml(integrationsModel.getLabel());
                        textView.setText(label);

                        int maxLine = (int) integrationsModel.getDetailsObject();
                        if (maxLine > 0) {
                            String view_more_text = getString(R.string.view_more);
                            applyTruncation(textView, maxLine, view_more_text, integrationsModel.getLabel(), maxLine);
                        }
                        view = textView;

                        break;


                    case "checkbox":
                        view = inflater.inflate(R.layout.ui_checkbox, null);
                        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.ui_checkbox);
                        final TextView textView1 = (TextView) view.findViewById(R.id.ui_checkbox_textView);
                        final RelativeLayout mRelativelayout = (RelativeLayout) view.findViewById(R.id.ui_checkbox_relative);

                        textView1.setText(Html.fromHtml(integrationsModel.getLabel()));
                        textView1.setMovementMethod(LinkMovementMethod.getInstance());

                        if (!TextUtils.isEmpty(integrationsModel.getValue())) {
                            checkBox.setChecked(true);
                        }

                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                if (b) {
                                    if (!TextUtils.isEmpty(integrationsModel.getDefault_values())) {
                                        integrationsModel.setValue(integrationsModel.getDefault_values());
                                        orderAttributes.put(integrationsModel.getId(), integrationsModel.getDefault_values());
                                    } else {
                                        if (orderAttributes.containsKey(integrationsModel.getId()))
                                            orderAttributes.remove(integrationsModel.getId());
                                        integrationsModel.setValue("DO_NOT_TRACK");
                                    }
                                } else {
                                    if (orderAttributes.containsKey(integrationsModel.getId()))
                                        orderAttributes.remove(integrationsModel.getId());
                                    integrationsModel.setValue("");
                                }
                            }
                        });

                        textView1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                boolean status = !checkBox.isChecked();
                                checkBox.setChecked(status);
                            }
                        });
                        break;


                    case "local_delivery":
                        view = createLocalDeliveryView(integrationsModel);
                        break;
                }

                if (view != null) {
                    view.setTag(integrationsModel);
                    formContainer.addView(view);
                }
            }

        } catch (Exception e) {
            String error = e.getMessage();
        }
    }


    public void renderWebviews() {
        try {
                // Webview integrations are only built once
                if (!isVisibleToUser && aboveLineItemIntegrationItems != null && aboveLineItemIntegrationItems.size() > 0) {

                    belowLineItemsContainer.removeAllViews();
                    bottomLayout.removeAllViews();
                    aboveLineItemIntegrationLayout.removeAllViews();
                    isVisibleToUser = true;
                    for (int i = 0; i < aboveLineItemIntegrationItems.size(); i++) {
                        IntegrationsModel integrationsModel = aboveLineItemIntegrationItems.get(i);
                        View view = null;
                        switch (integrationsModel.getType()) {
                            case "webview":

                                view = inflater.inflate(R.layout.webview_integrations, null);
                                final DotProgressBar webView_progressBar = view.findViewById(R.id.webview_1_progressBar);
                                final WebView webView1 = view.findViewById(R.id.webview_1_webview);

                                webView_progressBar.setVisibility(View.GONE);

                                webView1.setWebViewClient(new WebViewClient());
                                webView1.getSettings().setJavaScriptEnabled(true);
                                webView1.getSettings().setDomStorageEnabled(true);
                                webView1.addJavascriptInterface(new JavaScriptBridge(getContext()), "AndroidBridge");

                                String versionName = TextUtils.isEmpty(integrationsModel.getVersion()) ? "" : integrationsModel.getVersion();
                                String cachedData = TextUtils.isEmpty(integrationsModel.getIntegration_id()) ? "" : prefs.getString(String.format("cart_webviews%s%s", integrationsModel.getIntegration_id(), versionName), "");

                                if (TextUtils.isEmpty(cachedData)) {
                                    webView1.loadUrl(integrationsModel.getValue());
                                } else {
                                    webView1.loadDataWithBaseURL(integrationsModel.getValue(), cachedData, "text/html; charset=UTF-8", null, null);
                                }

                                ArrayList<ObserverModel> observerModelArrayList = integrationsModel.getObserverModelArrayList();
                                JSONObject extra_details = new JSONObject();
                                integrationsModel.setDetailsObject(view);
                                if (observerModelArrayList != null && observerModelArrayList.size() > 0 && !observedIntegrations.contains(integrationsModel)) {
                                    observedIntegrations.add(integrationsModel);
                                }

                                if (awaitedIds != null && awaitedIds.size() > 0 && !TextUtils.isEmpty(integrationsModel.getIntegration_id()) && awaitedIds.contains(integrationsModel.getIntegration_id())) {
                                    checkoutButton.setVisibility(View.GONE);
                                    checkoutStatusMap.put(integrationsModel.getIntegration_id(), false);
                                }

                                webView1.setWebViewClient(new WebViewClient() {
                                    @Override
                                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                        return false;
                                    }

                                    @Override
                                    public void onPageFinished(WebView view, String url) {
                                        webView1.setVisibility(View.VISIBLE);
                                        dispatchEvent("onload");

                                        if (awaitedIds != null && awaitedIds.size() > 0 && !TextUtils.isEmpty(integrationsModel.getIntegration_id()) && awaitedIds.contains(integrationsModel.getIntegration_id())) {
                                            checkoutStatusMap.put(integrationsModel.getIntegration_id(), true);
                                            updateCheckoutState();
                                        }

                                    }
                                });
                                webView1.setWebChromeClient(new WebChromeClient());
                                break;
                        }
                        if (view != null) {
                            if (integrationsModel.getPosition().equalsIgnoreCase("above_total_view")) {
                                view.setTag(integrationsModel);
                                bottomLayout.setVisibility(View.VISIBLE);
                                bottomLayout.addView(view);
                            } else if (integrationsModel.getPosition().equalsIgnoreCase("above_line_items")) {
                                view.setTag(integrationsModel);
                                aboveLineItemIntegrationLayout.setVisibility(View.VISIBLE);
                                aboveLineItemIntegrationLayout.addView(view);
                            } else {
                                view.setTag(integrationsModel);
                                belowLineItemsContainer.setVisibility(View.VISIBLE);
                                belowLineItemsContainer.addView(view);
                            }

                        }

                    }

                }
        } catch (Exception e) {
            String error = e.getMessage();
        }

    }

    public void renderProducts() {
        footerIntegrationLayout.removeAllViews();
        String productId = "";
        if (cartItems != null && cartItems.size() > 0) {
            for (int i = 0; i < cartItems.size(); i++) {
                if (!TextUtils.isEmpty(productId)) {
                    productId += ",";
                }
                productId += cartItems.get(i).getProduct().getProduct_id();
            }
        }

        if (!TextUtils.isEmpty(productId)) {
            try {
                for (int i = 0; i < middleIntegrationItems.size(); i++) {
                    IntegrationsModel integrationsModel = middleIntegrationItems.get(i);
                    View view = null;
                    switch (integrationsModel.getType()) {
                        case "CrossSell":
                        case "BoughtTogether":
                        case "Related":
                        case "Upsell":
                            view = inflater.inflate(R.layout.horizontal_scroll_products_view, null);
                            final TextView textView = view.findViewById(R.id.horizontal_scroll_products_textView);
                            textView.setText(integrationsModel.getLabel());
                            if (AppConstants.LimeSpot.enabled) {
                                long currentTime = System.currentTimeMillis();
                                long expire_date = Long.parseLong(prefs.getLong("LIMESPOTEXPIRE_DATE", 0) + "");
                                boolean canCall = false;
                                // A valid token opens the LimeSpot layout; otherwise a single refresh request is started
                                if (!TextUtils.isEmpty(AppConstants.LimeSpot.token) && currentTime < expire_date) {
                                    canCall = false;
                                    Bundle data = new Bundle();
                                    data.putString("TAG", "LIMESPOT");
                                    data.putString(getString(R.string.type), integrationsModel.getType());
                                    data.putString("ID", productId);
                                    data.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_cart));
                                    data.putSerializable(getResources().getString(R.string.integrations), integrationsModel);
                                    integrationsModel.setDetailsObject(view);
                                    navigate(59, data);
                                } else
                                    canCall = true;

                                if (canCall && !AppConstants.LimeSpot.isRequestRunning) {
                                    AppConstants.LimeSpot.isRequestRunning = true;
                                    LimeSpotTask limeSpot = new LimeSpotTask(getContext());
                                    limeSpot.execute().a(AndroidSchedulers.mainThread()).b(Schedulers.c()).a(new Observer<Bundle>() {
                                        @Override
                                        public void onSubscribe(Disposable d) {

                                        }

                                        @Override
                                        public void onNext(Bundle data) {
                                            handleLimespotResult(data);
                                        }

                                        protected void handleLimespotResult(Bundle data) {
                                            AppConstants.LimeSpot.isRequestRunning = false;
                                            Intent intent = new Intent("limespot_apicall_broadcast");
                                            LocalBroadcastManager.getInstance(getContext()).a(intent);

                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            AppConstants.LimeSpot.isRequestRunning = false;
                                        }

                                        @Override
                                        public void onComplete() {
                                        }
                                    });
                                }
                            }
                            break;
                        case "hooks":
                            addHookIntegration(integrationsModel);
                            break;
                        case "nosto":
                            view = inflater.inflate(R.layout.horizontal_scroll_products_view, null);
                            final TextView horizontal_scroll_products_textView_2 = view.findViewById(R.id.horizontal_scroll_products_textView);
                            horizontal_scroll_products_textView_2.setText(integrationsModel.getLabel());

                            final RelativeLayout progressRelativelayout2 = view.findViewById(R.id.horizontal_scroll_products_header_relativeLayout);
                            final ImageView horizontal_scroll_products_imageView_2 = view.findViewById(R.id.horizontal_scroll_products_imageView);

                            integrationsModel.setDetailsObject(view);
                            String pId = "";

                            if (cartItems.size() > 0) {
                                ShoppingCartItem item = cartItems.get(0);
                                pId = item.getProduct().getProduct_id();
                            }

                            final View finalView = view;
                            new ProductListTask(activity.getApplicationContext(), new Bundle(), "", pId, integrationsModel.getExtra_details(), integrationsModel.getValue()).execute().b(Schedulers.b()).a(AndroidSchedulers.mainThread()).a(new Observer<ArrayList<ProductModel>>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(ArrayList<ProductModel> productModels) {
                                    handleProductList(productModels);
                                }

                                protected void handleProductList(final ArrayList<ProductModel> models) {
                                    if (isAdded()) {
                                        final View view = (View) integrationsModel.getDetailsObject();
                                        final RelativeLayout progressRelativelayout = view.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout);
                                        progressRelativelayout.setVisibility(View.GONE);
                                        if (models != null && models.size() > 0) {
                                            RelativeLayout relativeLayout = view.findViewById(R.id.horizontal_scroll_products_relativeLayout);
                                            relativeLayout.setVisibility(View.VISIBLE);
                                            RecyclerView recyclerView = view.findViewById(R.id.horizontal_scroll_products_recyclerView);
                                            //set recyclerView Layout
                                            LinearLayoutManager layoutManager = new LinearLayoutManager(activity.getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
                                            recyclerView.setLayoutManager(layoutManager);
                                            recyclerView.setHasFixedSize(true);
                                            final ProductAdapter productAdapter = new ProductAdapter(activity.getApplicationContext(), models, integrationsModel.getType(), getString(R.string.tag_analytics_pdp), analyticsJson, false);
                                            recyclerView.setAdapter(productAdapter);
                                            boolean loadBulkData = false;
                                            if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                                appPreferences.loadProductsWithMetafields(activity.getApplicationContext(), models, null, true, false, metafieldIdentifiers, new TaskCallback() {
                                                    @Override
                                                    public void onTaskCompleted(Object result) {
                                                        if (productAdapter != null) {
                                                            productAdapter.notifyDataSetChanged();
                                                        }
                                                    }

                                                    @Override
                                                    public void onTaskFailed(Object error) {
                                                    }
                                                });
                                            } else
                                                loadBulkData = true;

                                            if (loadBulkData && host.isBulkLoadingEnabled()) {
                                                appPreferences.loadProductsWithMetafields(activity.getApplicationContext(), models, null, true, true, metafieldIdentifiers, new TaskCallback() {
                                                    @Override
                                                    public void onTaskCompleted(Object result) {
                                                        if (productAdapter != null) {
                                                            productAdapter.notifyDataSetChanged();
                                                        }
                                                    }

                                                    @Override
                                                    public void onTaskFailed(Object error) {
                                                    }
                                                });
                                            }

                                            if (autoLoadProducts) {
                                                refreshProducts(models, productAdapter);
                                            }
                                        } else {
                                            progressRelativelayout.setVisibility(View.GONE);
                                            footerIntegrationLayout.removeView(view);
                                        }
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    if (isAdded()) {
                                        final View view = finalView;
                                        final RelativeLayout progressRelativelayout = view.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout);
                                        progressRelativelayout.setVisibility(View.GONE);
                                        footerIntegrationLayout.removeView(finalView);
                                    }
                                }

                                @Override
                                public void onComplete() {
                                }
                            });

                            break;
                        case "webview":
                            view = inflater.inflate(R.layout.webview_integrations, null);
                            final DotProgressBar webView_progressBar = view.findViewById(R.id.webview_1_progressBar);
                            final WebView webView1 = view.findViewById(R.id.webview_1_webview);

                            webView_progressBar.setVisibility(View.GONE);
                            webView1.setVisibility(View.VISIBLE);
                            webView1.setWebViewClient(new WebViewClient());
                            webView1.getSettings().setJavaScriptEnabled(true);
                            webView1.getSettings().setDomStorageEnabled(true);
                            webView1.addJavascriptInterface(new JavaScriptBridge(getContext()), "AndroidBridge");
                            ArrayList<ObserverModel> observerModelArrayList = integrationsModel.getObserverModelArrayList();
                            webView1.loadUrl(integrationsModel.getValue());
                            integrationsModel.setDetailsObject(view);
                            if (observerModelArrayList != null && observerModelArrayList.size() > 0) {
                                observedIntegrations.add(integrationsModel);
                            }

                            if (awaitedIds != null && awaitedIds.size() > 0 && !TextUtils.isEmpty(integrationsModel.getIntegration_id()) && awaitedIds.contains(integrationsModel.getIntegration_id())) {
                                checkoutButton.setVisibility(View.GONE);
                                checkoutStatusMap.put(integrationsModel.getIntegration_id(), false);
                            }

                            webView1.setWebViewClient(new WebViewClient() {
                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    return false;
                                }

                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    dispatchEvent("onload");

                                    if (awaitedIds != null && awaitedIds.size() > 0 && !TextUtils.isEmpty(integrationsModel.getIntegration_id()) && awaitedIds.contains(integrationsModel.getIntegration_id())) {
                                        checkoutStatusMap.put(integrationsModel.getIntegration_id(), true);
                                        updateCheckoutState();
                                    }
                                }
                            });
                            break;
                    }

                    if (view != null) {
                        view.setTag(integrationsModel);
                        footerIntegrationLayout.addView(view);
                    }

                }
            } catch (Exception e) {
                String error = e.getMessage();
            }
        }
    }


    class TagClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Integer pos = (Integer) view.getTag();
            if (pos != null && pos >= 0) {
                CartItemDialog cartItemDialog = new CartItemDialog(CartFragment.this, pos);
                cartItemDialog.show();
            }
        }
    }

    private void refreshProducts(final ArrayList<ProductModel> models, final ProductAdapter productAdapter) {

        appPreferences.loadProducts(activity.getApplicationContext(), models, "", null, true, true, new TaskCallback() {

            @Override
            public void onTaskCompleted(Object result) {
                if (productAdapter != null) {
                    productAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onTaskFailed(Object error) {

            }
        });
    }

}
