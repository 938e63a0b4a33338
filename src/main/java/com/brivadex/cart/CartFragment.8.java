/*
 * Turns saved cart JSON into ShoppingCartItem objects and drives the cart's discount and checkout
 * steps. parseCartItem reads one of two JSON shapes. Discount changes run as background
 * DiscountTask or CheckoutDiscountTask jobs, sometimes posted on a Handler with a delay, and every
 * completion hides progressBar and loadingLayout again. The code shares state through the global
 * AppConfig.discountPending and AppConfig.appliedCouponCode values and through the maps
 * checkoutStatusMap, attributeErrors, orderAttributes and hooks. Checkout is ordered:
 * proceedCheckout first re-applies the backend's applied code to the checkout and only then opens
 * the checkout web view. appContext exists only between onAttach and onDetach, so delayed
 * runnables check isAdded before they touch it.
 */
package com.brivadex.cart;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import com.brivadex.R;
import com.brivadex.logging.CartHost;
import com.brivadex.view.ErrorSpan;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.data.discount.DiscountManager;
import ecommerce.plobalapps.shopify.parser.ProductParser;
import ecommerce.plobalapps.shopify.task.CheckoutDiscountTask;
import ecommerce.plobalapps.shopify.tasks.DiscountTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.callbacks.DataCallback;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ProductOptions;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppLog;
import plobalapps.android.baselib.utils.PreferenceHelper;

/**
 * Shows a list of the products in the shopping cart
 *
 */
public class CartFragment extends BaseFragment implements DataCallback {

    /**
     * When true, proceedCheckout calls sdkUtility.clearCheckOut before any coupon is re-applied or
     * the checkout web view opens.
     */
    private boolean clearCheckoutPending;
    /**
     * Required by DataCallback; every event is ignored.
     */
    @Override
    public void onEvent(String message, Object object) {
    }

    /**
     * Non-null only between onAttach and onDetach. The posted discount runnables read it only
     * after isAdded() passes, because a detached fragment would find it null.
     */
    private Context appContext = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        appContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        appContext = null;
    }

    /**
     * Builds a cart item from one of two JSON shapes, chosen by the "type" key. An empty or
     * missing type means a full product record whose variants, options, images and properties are
     * rebuilt into a ProductModel. A non-empty type means a lightweight line with only id, type,
     * quantity and one variant. A few line-level keys are then read for both shapes. Any exception
     * is caught, so the method never returns null: it returns the item with whatever was set
     * before the failure.
     */
    public ShoppingCartItem parseCartItem(JSONObject jsonObject) {
        ShoppingCartItem shoppingCartItem = new ShoppingCartItem();
        ProductModel productModel = new ProductModel();
        try {

            // A missing "type" key becomes "", which sends the record down the full-product
            // branch.
            String type = (jsonObject.has("type") ? jsonObject.getString("type") : "");
            Gson gson2 = new Gson();
            if (TextUtils.isEmpty(type)) {
                // Product-level options. Position and name are each optional here, so a missing
                // one keeps the ProductOptions default.
                ArrayList<ProductOptions> option_list = new ArrayList<>();
                if (jsonObject.has("optionList")) {
                    JSONArray jsonArraytwo = jsonObject.getJSONArray("optionList");
                    for (int k = 0; k < jsonArraytwo.length(); k++) {
                        JSONObject productTwoObj = jsonArraytwo.getJSONObject(k);
                        ProductOptions productOptions = new ProductOptions();
                        if (productTwoObj.has("position")) {
                            productOptions.setPosition(productTwoObj.getInt("position"));
                        }
                        if (productTwoObj.has("name")) {
                            productOptions.setName(productTwoObj.getString("name"));
                        }
                        option_list.add(productOptions);
                    }
                }
                // In this branch "variantList" is required: getJSONArray throws when it is
                // missing, control jumps to the catch, and the item comes back without a product.
                JSONArray jsonArray = jsonObject.getJSONArray("variantList");
                ArrayList<Variant> variantArrayList = new ArrayList<Variant>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    Variant variant = new Variant();
                    if (jsonObject1.has("title")) {
                        variant.setTitle(jsonObject1.getString("title"));
                    }

                    if (jsonObject1.has("variants_Id")) {
                        variant.setVariants_Id(jsonObject1.getString("variants_Id"));
                    }

                    // Prices are stored as strings and parsed with Float.parseFloat, so "19.99"
                    // becomes 19.99f. A non-numeric string throws NumberFormatException and ends
                    // parsing through the catch below.
                    if (jsonObject1.has("price")) {
                        variant.setPrice(Float.parseFloat(jsonObject1.getString("price")));
                    }

                    if (jsonObject1.has("original_price")) {
                        variant.setOriginal_price(Float.parseFloat(jsonObject1.getString("original_price")));
                    }

                    // The "discounted_price" value goes into the variant's total-discount field,
                    // not into its price.
                    if (jsonObject1.has("discounted_price")) {
                        variant.setTotal_discount(Float.parseFloat(jsonObject1.getString("discounted_price")));
                    }

                    // isNull is true both for a missing key and for JSON null, so either one skips
                    // the options. Unlike the product-level options, "name" is required here
                    // (getString throws without it), while position falls back to 0.
                    if (!jsonObject1.isNull("optionList")) {
                        ArrayList<ProductOptions> optionArrayList = new ArrayList<ProductOptions>();
                        JSONArray options = jsonObject1.getJSONArray("optionList");
                        for (int j = 0; j < options.length(); j++) {
                            ProductOptions productOptions = new ProductOptions();
                            JSONObject optionsObj = options.getJSONObject(j);
                            if (optionsObj.has("position")) {
                                productOptions.setPosition(optionsObj.getInt("position"));
                            } else {
                                productOptions.setPosition(0);
                            }
                            productOptions.setName(optionsObj.getString("name"));
                            optionArrayList.add(productOptions);
                        }
                        variant.setOptionList(optionArrayList);
                    }

                    // Variant images use the snake_case "image_id" key, unlike the camelCase
                    // "imageId" in "imageInfoList" below.
                    if (!jsonObject1.isNull("imageInfoArray")) {
                        JSONArray jsonArray1 = jsonObject1.getJSONArray("imageInfoArray");
                        ArrayList<ImageInfo> imageInfos = new ArrayList<ImageInfo>();
                        for (int k = 0; k < jsonArray1.length(); k++) {
                            JSONObject jsonObject2 = jsonArray1.getJSONObject(k);
                            ImageInfo imageInfo = new ImageInfo();
                            if (jsonObject2.has("src")) {
                                imageInfo.setSrc(jsonObject2.getString("src"));
                            }
                            if (jsonObject2.has("image_id")) {
                                imageInfo.setImageId(jsonObject2.getString("image_id"));
                            }
                            imageInfos.add(imageInfo);
                        }
                        variant.setImageInfoArrayList(imageInfos);
                    }
                    //by default mark quantityCheck flag as false
                    variant.setQuantityCheck(false);
                    variantArrayList.add(variant);
                }

                // excludeProperties is passed to the model only when the key exists; otherwise the
                // model keeps its own default.
                String excludeProperties = "";
                if (jsonObject.has("excludeProperties")) {
                    excludeProperties = jsonObject.getString("excludeProperties");
                    productModel.setExcludeProperties(excludeProperties);
                }


                // A LinkedHashMap keeps the keys in the order the JSON iterator yields them. The
                // map ends up as the item's custom attributes, and it is set even when empty.
                LinkedHashMap<String, String> props = new LinkedHashMap<String, String>();
                if (jsonObject.has("properties")){
                    JSONObject propertiesObject = jsonObject.getJSONObject("properties");
                    Iterator<String> keys = propertiesObject.keys();
                    while (keys.hasNext()){
                        String key = keys.next();
                        props.put(key,propertiesObject.getString(key));
                    }
                }

                // imageInfo is the single primary image and imageInfoList is the gallery. The
                // gallery prefers "imageInfoList" with its camelCase fields and falls back to
                // "imageInfoArray", which has only src and image_id. When both keys exist, only
                // "imageInfoList" is read.
                ImageInfo imageInfo = new ImageInfo();
                ArrayList<ImageInfo> imageInfoList = new ArrayList<>();
                if (jsonObject.has("imageInfoList")) {
                    JSONArray jsonArray3 = jsonObject.getJSONArray("imageInfoList");
                    for (int j = 0; j < jsonArray3.length(); j++) {
                        JSONObject imageInfoObj = jsonArray3.getJSONObject(j);
                        ImageInfo imageInfoItem = new ImageInfo();
                        if (imageInfoObj.has("created_at")) {
                            imageInfoItem.setCreated_at(imageInfoObj.getString("created_at"));
                        }

                        if (imageInfoObj.has("updated_at")) {
                            imageInfoItem.setUpdated_at(imageInfoObj.getString("updated_at"));
                        }

                        if (imageInfoObj.has("originalSrc")) {
                            imageInfoItem.setOriginalSrc(imageInfoObj.getString("originalSrc"));
                        }

                        if (imageInfoObj.has("src")) {
                            imageInfoItem.setSrc(imageInfoObj.getString("src"));
                        }

                        if (imageInfoObj.has("videoUrl")) {
                            imageInfoItem.setVideoUrl(imageInfoObj.getString("videoUrl"));
                        }

                        if (imageInfoObj.has("id")) {
                            imageInfoItem.setId(imageInfoObj.getString("id"));
                        }

                        if (imageInfoObj.has("imageId")) {
                            imageInfoItem.setImageId(imageInfoObj.getString("imageId"));
                        }
                        imageInfoList.add(imageInfoItem);
                    }
                } else if (jsonObject.has("imageInfoArray")) {
                    JSONArray jsonArray3 = jsonObject.getJSONArray("imageInfoArray");
                    for (int j = 0; j < jsonArray3.length(); j++) {
                        JSONObject imageInfoObj = jsonArray3.getJSONObject(j);
                        ImageInfo imageInfoItem = new ImageInfo();
                        if (imageInfoObj.has("src")) {
                            imageInfoItem.setSrc(imageInfoObj.getString("src"));
                        }

                        if (imageInfoObj.has("image_id")) {
                            imageInfoItem.setImageId(imageInfoObj.getString("image_id"));
                        }
                        imageInfoList.add(imageInfoItem);
                    }
                }

                // The primary image is filled only when "imageInfo" exists. Otherwise the empty
                // ImageInfo created above is still stored, so the model's image is never null.
                if (jsonObject.has("imageInfo")) {
                    JSONObject imageInfoObj = jsonObject.getJSONObject("imageInfo");
                    if (imageInfoObj.has("created_at")) {
                        imageInfo.setCreated_at(imageInfoObj.getString("created_at"));
                    }

                    if (imageInfoObj.has("updated_at")) {
                        imageInfo.setUpdated_at(imageInfoObj.getString("updated_at"));
                    }

                    if (imageInfoObj.has("originalSrc")) {
                        imageInfo.setOriginalSrc(imageInfoObj.getString("originalSrc"));
                    }

                    if (imageInfoObj.has("src")) {
                        imageInfo.setSrc(imageInfoObj.getString("src"));
                    }

                    if (imageInfoObj.has("videoUrl")) {
                        imageInfo.setVideoUrl(imageInfoObj.getString("videoUrl"));
                    }

                    if (imageInfoObj.has("id")) {
                        imageInfo.setId(imageInfoObj.getString("id"));
                    }

                    if (imageInfoObj.has("imageId")) {
                        imageInfo.setImageId(imageInfoObj.getString("imageId"));
                    }
                }

                // Product fields are copied only when present. In this shape the product id comes
                // from "id", while the typed shape reads "product_id".
                if (jsonObject.has("title")) {
                    productModel.setTitle(jsonObject.getString("title"));
                }
                if (jsonObject.has("id")) {
                    productModel.setProduct_id(jsonObject.getString("id"));
                }
                if (jsonObject.has("vendor")) {
                    productModel.setVendor(jsonObject.getString("vendor"));
                }
                if (jsonObject.has("description")) {
                    productModel.setDescription(jsonObject.getString("description"));
                }
                if (jsonObject.has("created_at")) {
                    productModel.setCreated_at(jsonObject.getString("created_at"));
                }
                if (jsonObject.has("updated_at")) {
                    productModel.setUpdated_at(jsonObject.getString("updated_at"));
                }
                if (jsonObject.has("published_at")) {
                    productModel.setPublished_at(jsonObject.getString("published_at"));
                }
                if (jsonObject.has("tags")) {
                    productModel.setTags(jsonObject.getString("tags"));
                }
                if (jsonObject.has("productHandle")) {
                    productModel.setProductHandle(jsonObject.getString("productHandle"));
                }
                if (jsonObject.has("tags")) {
                    productModel.setTags(jsonObject.getString("tags"));
                }
                if (jsonObject.has("productURL")) {
                    productModel.setProductURL(jsonObject.getString("productURL"));
                }

                productModel.setVariantList(variantArrayList);
                productModel.setImageInfo(imageInfo);
                productModel.setImageInfoList(imageInfoList);
                productModel.setOptionList(option_list);

                // The JSON is taken from the assembled model after all setters have run, so it
                // holds the rebuilt variants, images and options rather than the raw input.
                // Serialising any earlier would leave those lists out.
                String json = gson2.toJson(productModel);
                productModel.setJsonObject(json);

                shoppingCartItem.setProduct(productModel);

                // The chosen variant comes from "selected_variant_id" here; the typed shape uses
                // "variant_id".
                if (jsonObject.has("selected_variant_id")) {
                    shoppingCartItem.setVariant_id(jsonObject.getString("selected_variant_id"));
                }

                if (jsonObject.has("quantity")) {
                    shoppingCartItem.setQuantity(jsonObject.getInt("quantity"));
                }

                // A missing available quantity is stored as -1, which keeps it apart from a real
                // count of 0.
                if (jsonObject.has("available_quantity")) {
                    shoppingCartItem.setAvailQuantity(jsonObject.getInt("available_quantity"));
                } else {
                    shoppingCartItem.setAvailQuantity(-1);
                }

                // Selling-plan and subscription fields default to empty strings, and
                // subscription_only defaults to "0", so readers get non-null values whether or not
                // the keys were sent.
                if (jsonObject.has("selling_plan_id")) {
                    shoppingCartItem.setSelling_plan_id(jsonObject.getString("selling_plan_id"));
                } else {
                    shoppingCartItem.setSelling_plan_id("");
                }

                if (jsonObject.has("selling_plan_name")) {
                    shoppingCartItem.setSelling_plan_name(jsonObject.getString("selling_plan_name"));
                } else {
                    shoppingCartItem.setSelling_plan_name("");
                }

                if (jsonObject.has("subscription_string")) {
                    shoppingCartItem.setSubscriptionString(jsonObject.getString("subscription_string"));
                } else {
                    shoppingCartItem.setSubscriptionString("");
                }


                if (jsonObject.has("subscription_only")) {
                    shoppingCartItem.setSubscriptionOnly(jsonObject.getString("subscription_only"));
                } else {
                    shoppingCartItem.setSubscriptionOnly("0");
                }


                // Items in this shape always start as in stock.
                shoppingCartItem.setIsOutOfStock(false);

                //add properties
                shoppingCartItem.setCustomAttributes(props);

            } else {
                // Lightweight shape: the raw JSON text is kept as the product's JSON, and no
                // options or images are built.
                if (jsonObject.has("product_id")) {
                    productModel.setProduct_id(jsonObject.getString("product_id"));
                }

                if (jsonObject.has("type")) {
                    productModel.setProduct_type(jsonObject.getString("type"));
                }
                //set quantity
                if (jsonObject.has("quantity")) {
                    shoppingCartItem.setQuantity(jsonObject.getInt("quantity"));
                }
                // Builds a one-element variant list holding the line's variant id and optional
                // price, so code reading the product's variants finds this line's variant. Without
                // "variant_id" the product gets no variant list at all.
                if (jsonObject.has("variant_id")) {
                    String varianti = jsonObject.getString("variant_id");
                    shoppingCartItem.setVariant_id(varianti);
                    ArrayList<Variant> variantArrayList = new ArrayList<Variant>();
                    Variant variant = new Variant();
                    variant.setVariants_Id(varianti);
                    if (jsonObject.has("price")) {
                        variant.setPrice(Float.parseFloat(jsonObject.getString("price")));
                    }
                    variantArrayList.add(variant);
                    productModel.setVariantList(variantArrayList);
                }

                productModel.setJsonObject(jsonObject.toString());
                shoppingCartItem.setProduct(productModel);
                shoppingCartItem.setIsOutOfStock(false);
            }

            // The fields from here on are read for both shapes.
            if (jsonObject.has("cart_line_item_id")) {
                shoppingCartItem.setCartLineItemId(jsonObject.getString("cart_line_item_id"));
            }

            // A line counts as available for sale unless the key is present and false.
            if (jsonObject.has("is_available_for_sale")) {
                shoppingCartItem.setAvailableForSale(jsonObject.getBoolean("is_available_for_sale"));
            } else {
                shoppingCartItem.setAvailableForSale(true);
            }

            // "cart_line_detail_model" holds a JSON array encoded as a string, so it is re-parsed
            // with new JSONArray before ProductParser reads it. A parse failure ends in the catch,
            // and the fields set above are kept.
            if (jsonObject.has("cart_line_detail_model")) {
                //parse cart line details model
                ProductParser parser2 = new ProductParser(activity.getApplicationContext());
                shoppingCartItem.setCartLineDetailsModel(parser2.parseCartLineDetails(new JSONArray(jsonObject.getString("cart_line_detail_model"))));
            }

            if (jsonObject.has("has_discount_allocation")) {
                shoppingCartItem.setHas_discount_allocation(jsonObject.getInt("has_discount_allocation"));
            }

        } catch (Exception ex) {
            // Parsing stops at the first exception; everything assigned before it stays on the
            // returned item.
            ex.printStackTrace();
        }
        return shoppingCartItem;
    }

    private CartHost cartHost;
    /**
     * Supplies the current cart and the local discount read by checkPendingDiscount, and clears
     * the checkout in proceedCheckout.
     */
    SDKUtility sdkUtility;
    /**
     * Reads the stored cart id in applyDiscountWithDelay; without a non-empty id, no removal task
     * runs.
     */
    PreferenceHelper cartHelper2;
    /**
     * Only when true does checkPendingDiscount refresh an already-applied code after the selected
     * currency changes.
     */
    private boolean autoLoadProducts;

    private ArrayList<ShoppingCartItem> cartItems = null;
    private TagClickListener itemClickListener = null;
    private CartAdapter adapter = null;
    private RecyclerView recyclerView = null;

    float subtotal;
    /**
     * paymentAmount is passed to the checkout options sheet as "payment_amount".
     */
    float paymentAmount;
    float discountAmount;

    private LinearLayout bottomLayout;
    /**
     * Both loading views are hidden at the end of every discount task, successful or failed, and
     * by updateCheckoutState.
     */
    private DotProgressBar progressBar;
    private RelativeLayout loadingLayout;

    private Button checkoutButton;
    private HashMap<String, String> hooks;
    private ArrayList<IntegrationsModel> integrations;
    /**
     * Readiness flags keyed by name. The checkout button is visible only while every value is
     * true.
     */
    private HashMap<String, Boolean> checkoutStatusMap;
    /**
     * Validation messages that validateAttributes joins into a single popup. Any entry blocks
     * checkout validation.
     */
    private HashMap<String, String> attributeErrors;
    /**
     * Forwarded to the checkout sheet only when non-empty.
     */
    private HashMap<String, String> orderAttributes;

    /**
     * Each clickable cart row carries its list position as an Integer tag. A null or negative tag
     * is ignored; any other value opens a CartItemDialog for that index.
     */
    class TagClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            Integer integer = (Integer) v.getTag();
            if (integer != null && integer >= 0) {
                new CartItemDialog(CartFragment.this, integer).show();
            }
        }
    }

    /**
     * Shows a URL in a cancelable untitled dialog with the progress dots hidden. JavaScript and
     * DOM storage are enabled, and a CartJsBridge holding the activity and the dialog is exposed
     * to page scripts as "AndroidBridge".
     */
    private void showWebDialog(String url) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.webview_integrations);
        dialog.setCancelable(true);
        WebView webView = (WebView) dialog.findViewById(R.id.webview_1_webview);
        DotProgressBar dotProgressBar = (DotProgressBar) dialog.findViewById(R.id.webview_1_progressBar);
        dotProgressBar.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        webView.addJavascriptInterface(new CartJsBridge(activity , dialog), "AndroidBridge");
        dialog.show();
    }

    /**
     * Always hides the loading views. The button's visibility changes only when the map has
     * entries: for {"a":true,"b":false} the first false value hides the button, while a null or
     * empty map leaves it as it was.
     */
    public void updateCheckoutState() {
        boolean isAllSet = true;
        if (checkoutStatusMap != null && checkoutStatusMap.size() > 0) {
            for (Map.Entry<String, Boolean> entry : checkoutStatusMap.entrySet()) {
                if (!entry.getValue()) {
                    isAllSet = false;
                    break;
                }
            }
            progressBar.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);

            if (isAllSet) {
                checkoutButton.setVisibility(View.VISIBLE);
            } else {
                checkoutButton.setVisibility(View.GONE);
            }
        } else {
            progressBar.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Joins all error messages with "<br/>" in key-set order, so errors "A" and "B" give
     * "A<br/>B". It shows the popup and returns false when the joined text is non-empty; otherwise
     * it returns true. attributeErrors must be non-null.
     */
    private boolean validateAttributes() {
        if (attributeErrors.size() > 0) {
            Iterator it = attributeErrors.keySet().iterator();
            String message = "";
            ArrayList<String> errors = new ArrayList<>();
            while (it.hasNext()) {
                String key = (String) it.next();
                if (!TextUtils.isEmpty(message)) {
                    message = message + "<br/>";
                }
                message = message + attributeErrors.get(key);
            }
            if (!TextUtils.isEmpty(message)) {
                showValidationFailedPopup(message);
                return false;
            }
        }
        return true;
    }

    // should send order attributes
    public void openCheckout(String isUserLogedIn) {
        CheckoutOptionsFragment fragment = new CheckoutOptionsFragment();

        Bundle bundle = new Bundle();
        if (orderAttributes.size() != 0) {
            bundle.putSerializable("order_attributes", orderAttributes);
        }
        bundle.putString("source_screen", getString(R.string.tag_analytics_cart));
        if (hooks.containsKey("setCheckoutBehaviourWithAddress")) {
            bundle.putSerializable("hooks", hooks);
        }
        if (integrations != null && integrations.size() > 0) {
            bundle.putSerializable(getString(R.string.integrations), integrations);
        }
        bundle.putBoolean(getString(R.string.tag_is_from_buy_now),false);
        bundle.putFloat("payment_amount", paymentAmount);
        bundle.putString(getString(R.string.is_user_loged_in), isUserLogedIn);
        fragment.setArguments(bundle);
        fragment.show(activity.getSupportFragmentManager(), fragment.getTag());
    }

    /**
     * Runs a DiscountTask with an empty code and the given remove flag, but only once the fragment
     * is added and a cart id is stored. A removal waits 3000 ms and clears discountPending at
     * once, so a second checkPendingDiscount in that window does not schedule another removal.
     * Without removal the delay is 0.
     */
    private void applyDiscountWithDelay(Boolean needToRemoveDiscount) {
        int delay = 0;
        if (needToRemoveDiscount) {
            delay = 3000;
            AppConfig.discountPending = false;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Guards against running after detach, when appContext is null and activity may be
                // gone.
                if (isAdded()) { //isAdded

                    String cart_id = cartHelper2.getPreference(activity.getApplicationContext(), activity.getApplicationContext().getPackageName(), activity.getApplicationContext().getResources()
                            .getString(R.string.cart_id), ""); //get the cart id from preference

                    // With no stored cart id nothing is sent, and the loading views stay as they
                    // were.
                    if (cart_id != null && !cart_id.isEmpty()) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("TAG", appContext.getString(R.string.tag_apply));
                        bundle.putString(appContext.getString(R.string.tag_code), "");
                        bundle.putBoolean(appContext.getString(R.string.need_to_remove_discount), needToRemoveDiscount);
                        new DiscountTask(-1, null, activity.getApplicationContext(), bundle, new TaskCallback() {
                            @Override
                            public void onTaskCompleted(Object result) {
                                // On success the list and the discount display are redrawn from
                                // the latest discount state, and the pending flag is cleared
                                // again. A failure only hides the loading views.
                                AppLog.debug("AppliedCouponCode.R", DiscountManager.getAppliedDiscount() + "..." + sdkUtility.getLocalDiscount());
                                openListScreen();
                                refreshDiscountUI();
                                progressBar.setVisibility(View.GONE);
                                loadingLayout.setVisibility(View.GONE);
                                AppConfig.discountPending = false;
                            }

                            @Override
                            public void onTaskFailed(Object result) {
                                progressBar.setVisibility(View.GONE);
                                loadingLayout.setVisibility(View.GONE);
                            }
                        }).start();
                    }
                }
            }
        }, delay);
    }


    /**
     * Applies the coupon code, waiting a little longer when no coupon dialog is shown
     */
    private void applyCouponCode(final String couponCode, final com.google.android.material.bottomsheet.a_2 dialog, final TextInputLayout textInputLayout, final DotProgressBar dotProgressBar, final TextView couponRemove, final EditText couponCodeView) {

        // Calls with no dialog are the automatic path from checkPendingDiscount and wait 3000 ms;
        // calls with a dialog run at once. Every view argument may be null, so each is checked
        // before use.
        int delay = 0;
        if (dialog == null) {
            delay = 3000;
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) { //isAdded

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("TAG", appContext.getString(R.string.tag_apply));
                    bundle.putString(appContext.getString(R.string.tag_code), couponCode);
                    new DiscountTask(-1, null, activity.getApplicationContext(), bundle, new TaskCallback() {
                        @Override
                        public void onTaskCompleted(Object result) {

                            // The result is taken as the applied code string. The dialog closes
                            // only when it is non-empty, so an empty result leaves the sheet open.
                            AppConfig.appliedCouponCode = (String) result;
                            AppLog.debug("Resume.DiscountApplied2",AppConfig.appliedCouponCode);
                            if (dialog != null && !AppConfig.appliedCouponCode.isEmpty()) {
                                dialog.dismiss();
                            }
                            refreshDiscountUI();
                            openListScreen();
                            // Clearing the local discount after it reaches the backend stops
                            // checkPendingDiscount from applying the same code again.
                            sdkUtility.setLocalDiscount(null);
                            progressBar.setVisibility(View.GONE);
                            loadingLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onTaskFailed(Object result) {
                            // The failure message is spanned over its whole length with the error
                            // colour. The sheet's spinner, remove link and input field are then
                            // restored so the user can try again.
                            SpannableString errorMessage = new SpannableString(getString(R.string.msg_apply_coupon_failure));
                            errorMessage.setSpan(new ErrorSpan(AppConfig.errorColor), 0, errorMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            if (textInputLayout != null) {
                                textInputLayout.setError(errorMessage);
                                textInputLayout.setErrorEnabled(true);
                            }

                            if (dotProgressBar != null) {
                                dotProgressBar.setVisibility(View.GONE);
                            }

                            if (couponRemove != null) {
                                couponRemove.setVisibility(View.VISIBLE);
                            }

                            if (couponCodeView != null) {
                                couponCodeView.setEnabled(true);
                            }
                            progressBar.setVisibility(View.GONE);
                            loadingLayout.setVisibility(View.GONE);
                        }
                    }).start();
                }
            }
        }, delay);
    }

    /**
     * Checking for the local discount code and applying it
     * if its not already applied
     */
    private void checkPendingDiscount() {
        // Decision tree. With no cart, nothing happens. An enabled local code that matches the
        // applied one (case-insensitive) refreshes only on a currency change, while any other
        // enabled local code is applied automatically. A disabled local code, or no local code,
        // removes the discount when one is pending; with no local code and nothing pending, the UI
        // just refreshes.
        if (sdkUtility.getCart() != null) {
            //Local discount flow.
            if(sdkUtility.getLocalDiscount()!=null){
                if(sdkUtility.getLocalDiscount().enabled){
                    if(DiscountManager.getAppliedDiscount()!=null && DiscountManager.getAppliedDiscount().enabled &&
                            DiscountManager.getAppliedDiscount().code.equalsIgnoreCase(sdkUtility.getLocalDiscount().code)){
                        //Same code already applied in backend, refresh only if the currency changed

                        if(autoLoadProducts && !prefs.getString(getContext().getString(R.string.tag_earlier_selected_currency), "").equalsIgnoreCase(AppConfig.appSettings.getSelectedCurrency().getCurrency_code())) {
                            // Runs only when autoLoadProducts is set and the stored earlier
                            // currency differs from the selected currency code, for example "USD"
                            // against "EUR".
                            refreshDiscountUI();
                        }

                    }else {
                        //apply local code in backend
                        applyCouponCode(sdkUtility.getLocalDiscount().code, null, null, null, null, null);
                    }
                }else {
                    //Remove the discount when a removal is pending
                    if (AppConfig.discountPending) {
                        applyDiscountWithDelay(true);
                    }
                }
            }else {
                //No local discount: remove a pending discount, otherwise refresh
                if (AppConfig.discountPending) {
                    applyDiscountWithDelay(true);
                }else{
                    refreshDiscountUI();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration of cartReceiver; leaving it registered would keep delivering
        // broadcasts to a destroyed fragment.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(cartReceiver);
    }

    TextView totalText;
    boolean cartFlagSecondary;
    BroadcastReceiver cartReceiver;

    /**
     * The order matters: the checkout may be cleared first, then the backend's applied code is
     * re-applied to the checkout, and only then does the web view open. With no applied code the
     * web view opens directly.
     */
    private void proceedCheckout(boolean isGoToCheckout) {
        if (clearCheckoutPending) {
           sdkUtility.clearCheckOut();
        }
        String couponCode = "";
        if (DiscountManager.getAppliedDiscount() != null) {
            couponCode = DiscountManager.getAppliedDiscount().code;
        }
        // For example, an applied code "SAVE10" leads to applyDiscountCode("SAVE10",
        // isGoToCheckout, true), and the web view opens only after that task ends.
        if (!couponCode.isEmpty()) {
            applyDiscountCode(couponCode, isGoToCheckout,true);
        } else {
            openCheckoutWebView(isGoToCheckout);
        }
    }

    /**
     * Re-applies a code to the checkout through CheckoutDiscountTask. When continueCheckout is
     * true, both success and failure open the checkout web view, so a rejected code never blocks
     * checkout. When it is false, neither outcome opens it.
     */
    private void applyDiscountCode(final String couponCode, final boolean isGoToCheckout, final boolean continueCheckout) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("TAG", getString(R.string.tag_apply));
        bundle.putString(getString(R.string.tag_code), couponCode);
        new CheckoutDiscountTask(-1, null, activity.getApplicationContext(), bundle, new TaskCallback() {
            @Override
            public void onTaskCompleted(Object result) {
                if(continueCheckout) {
                    openCheckoutWebView(isGoToCheckout);
                }
            }

            @Override
            public void onTaskFailed(Object result) {
                if(continueCheckout) {
                    openCheckoutWebView(isGoToCheckout);
                }
            }
        }).start();
    }
}
