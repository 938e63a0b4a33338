package com.brivadex.cart;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Messenger;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.brivadex.R;
import com.brivadex.logging.AnalyticsLogger;
import com.brivadex.logging.AppDetailsHelper;
import com.brivadex.view.ErrorSpan;
import ecommerce.plobalapps.shopify.model.discount.DiscountResponse;
import ecommerce.plobalapps.shopify.service.discount.DiscountCodeRequest;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.AddressModel;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.ObserverModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ProductOptions;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;

public class ShoppingCartFragment extends BaseFragment {
    private DotProgressBar progressBar;
    private RelativeLayout progressOverlay;
    private Button continueButton;
    private boolean applyHidden;
    private ArrayList<IntegrationsModel> integrations;
    private ArrayList<IntegrationsModel> allIntegrations;
    private HashMap<String, Boolean> flagMap;
    private ArrayList<String> integrationIds;
    private static Bundle savedBundle;
    private String savedText;
    private Messenger messenger;
    private int selectedIndex = -1;
    private CartAdapter cartAdapter = null;
    private View primaryView = null;
    private View secondaryView = null;
    float startX;
    float startY;
    float swipeDistance;
    View.OnClickListener itemClickListener;

    /**
     * Toggles the apply state and the continue button together. The adapter is refreshed first, so
     * rows that read the flag redraw with the new value. continueButton must already be bound when
     * this is called.
     */
    public void setApplyHidden(boolean applyHidden) {
        this.applyHidden = applyHidden;
        if (cartAdapter != null) {
            cartAdapter.notifyDataSetChanged();
        }
        if (!applyHidden) {
            continueButton.setVisibility(View.VISIBLE);
        } else {
            continueButton.setVisibility(View.GONE);
        }
    }

    /**
     * Bottom sheet for entering a coupon code. The typed code may be sent twice: first with the
     * stored mobile tag appended, then as typed if that attempt fails. On success the sheet
     * closes; on failure the input is re-enabled and an error is shown.
     */
    private void showApplyCouponDialog() {
        AnalyticsLogger.setCurrentPage("CarPg-showApplyCouponDialog");

        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        dialog.getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
        dialog.setContentView(R.layout.dialog_offers_new);
        EditText editText_offer;
        TextView btn_offer;
        TextInputLayout offer_TextInputLayout;

        RelativeLayout dialog_progressbar_view = (RelativeLayout) dialog.findViewById(R.id.dialog_progressbar_view);
        DotProgressBar progressBar = (DotProgressBar) dialog.findViewById(R.id.progressBar);
        TextView tv_offers_new = (TextView) dialog.findViewById(R.id.offers_new_title_textView);
        tv_offers_new.setText(getString(R.string.offer_title_coupon));
        editText_offer = (EditText) dialog.findViewById(R.id.editTxt_offer);
        // Prefills the code that is already applied and puts the cursor at the end, so the user
        // can edit or re-apply it.
        if (!TextUtils.isEmpty(AppConfig.appliedCouponCode)) {
            editText_offer.setText(AppConfig.appliedCouponCode);
            editText_offer.setSelection(editText_offer.getText().length());
        }
        offer_TextInputLayout = (TextInputLayout) dialog.findViewById(R.id.offer_TextInputLayout);
        offer_TextInputLayout.setHint(getString(R.string.offer_hint_coupon));
        btn_offer = (TextView) dialog.findViewById(R.id.btn_offer);
        btn_offer.setText(getString(R.string.shopping_cart_coupon_code_apply_coupon));
        btn_offer.setAllCaps(true);

        btn_offer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    AnalyticsLogger.setCurrentPage("CarPg-showApplyCouponDialog-tv_proceed_button");

                    // The code is trimmed, so input made only of spaces counts as empty and is
                    // never sent.
                    String couponCode = editText_offer.getText().toString().trim();
                    if (couponCode.isEmpty()) {
                        offer_TextInputLayout.setErrorEnabled(true);
                        SpannableString spannableString = new SpannableString(getString(R.string.offer_empty_coupon));
                        spannableString.setSpan(new ErrorSpan(AppConfig.spanStyle), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        offer_TextInputLayout.setError(spannableString);
                    } else if (!networkHelper.isConnected()) {
                        offer_TextInputLayout.setErrorEnabled(true);
                        SpannableString spannableString = new SpannableString(getString(R.string.internet_unavailble));
                        spannableString.setSpan(new ErrorSpan(AppConfig.spanStyle), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        offer_TextInputLayout.setError(spannableString);
                    } else {
                        // Clears any earlier error before the request starts, so a stale message
                        // does not stay on screen while loading.
                        offer_TextInputLayout.setError("");
                        offer_TextInputLayout.setErrorEnabled(false);
                        // The button is hidden and the field disabled so a second tap cannot start
                        // another request while one is pending. Only the failure paths undo this;
                        // success dismisses the whole sheet instead.
                        progressBar.setVisibility(View.VISIBLE);
                        btn_offer.setVisibility(View.INVISIBLE);
                        editText_offer.setEnabled(false);

                        // The tag comes from shared preferences and may be absent. The contains
                        // check stops the tag being appended twice when the user typed or
                        // prefilled a code that already ends with it.
                        String mobileTag = sharedPreferences.getString(getString(R.string.tag_mobile_discount), "");
                        if (!TextUtils.isEmpty(mobileTag) && !couponCode.contains(mobileTag)) {
                            couponCode = couponCode + mobileTag;
                        }

                        // The observer callbacks need an effectively final copy of the code,
                        // including any appended tag, so onError can tell whether the tag was
                        // added.
                        final String finalCouponCode1 = couponCode;
                        // The request runs on the io scheduler and its result is delivered on the
                        // main thread, because the callbacks change views.
                        new DiscountCodeRequest(activity.getApplicationContext(), couponCode).asObservable()
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer() {
                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onNext(Object c) {
                                        handleResponse((DiscountResponse) c);
                                    }

                                    public void handleResponse(DiscountResponse result) {
                                        // The applied code is taken from the response, not from
                                        // the typed text. It may therefore differ from the input,
                                        // for example by carrying the mobile tag.
                                        AppConfig.appliedCouponCode = result.discountCode;
                                        showDiscountInfo();
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // A failure is retried once, with the tag removed, only
                                        // when the code sent contained the tag. Otherwise the
                                        // error is shown at once.
                                        if (finalCouponCode1.contains(mobileTag)) {
                                            // Retry with the code as typed, without the mobile discount tag
                                            String alternateCouponCode = finalCouponCode1.replace(mobileTag, "");
                                            // This second request has no further fallback. If it
                                            // fails, the generic failure message is shown and the
                                            // input is restored.
                                            new DiscountCodeRequest(activity.getApplicationContext(), alternateCouponCode).asObservable()
                                                    .subscribeOn(Schedulers.io())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe(new Observer() {
                                                        @Override
                                                        public void onSubscribe(Disposable d) {

                                                        }

                                                        @Override
                                                        public void onNext(Object c) {
                                                            handleResponse((DiscountResponse) c);
                                                        }

                                                        public void handleResponse(DiscountResponse result) {
                                                            AppConfig.appliedCouponCode = result.discountCode;
                                                            showDiscountInfo();
                                                            if (dialog != null) {
                                                                dialog.dismiss();
                                                            }
                                                        }

                                                        @Override
                                                        public void onError(Throwable e) {
                                                            // Same failure handling as the single-attempt path
                                                            // below. Keep the two in step when changing either.
                                                            SpannableString spannableString = new SpannableString(getString(R.string.msg_apply_coupon_failure));
                                                            spannableString.setSpan(new ErrorSpan(AppConfig.spanStyle), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                            offer_TextInputLayout.setError(spannableString);
                                                            offer_TextInputLayout.setErrorEnabled(true);
                                                            progressBar.setVisibility(View.GONE);
                                                            btn_offer.setVisibility(View.VISIBLE);
                                                            editText_offer.setEnabled(true);
                                                        }

                                                        @Override
                                                        public void onComplete() {

                                                        }
                                                    });
                                        } else {
                                            SpannableString spannableString = new SpannableString(getString(R.string.msg_apply_coupon_failure));
                                            spannableString.setSpan(new ErrorSpan(AppConfig.spanStyle), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            offer_TextInputLayout.setError(spannableString);
                                            offer_TextInputLayout.setErrorEnabled(true);
                                            progressBar.setVisibility(View.GONE);
                                            btn_offer.setVisibility(View.VISIBLE);
                                            editText_offer.setEnabled(true);
                                        }
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                    }
                } catch (Exception e) {
                }
            }
        });
        dialog.show();
    }

    /**
     * Asks before removing the applied coupon. Only the positive button changes state; the
     * negative button leaves the coupon as it is.
     */
    private void showRemoveCouponWarning(String msgRemoveCoupon) {
        try {
            AnalyticsLogger.setCurrentPage("CarPg-showRemoveCouponWarningPopup");
            new AlertDialog.Builder(activity)
                    .setTitle(getString(R.string.dialog_update_cart_alert))
                    .setMessage(msgRemoveCoupon)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // An empty code means no coupon is applied. showDiscountInfo is
                                // called right after so the cart reflects the removal.
                                AppConfig.appliedCouponCode = "";
                                showDiscountInfo();
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            } catch (Exception e) {
                            }

                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
        } catch (Exception e) {
        }
    }

    /**
     * Runs every observer of every integration whose "on" value equals pageName. Only integrations
     * of type "webview" are handled; other types match no case and do nothing.
     */
    private void runWebviewIntegrations(String pageName) {
        if (allIntegrations.size() > 0) {
            for (int i = 0; i < allIntegrations.size(); i++) {
                IntegrationsModel integrationsModel = allIntegrations.get(i);
                ArrayList<ObserverModel> observerModelArrayList = integrationsModel.getObserverModelArrayList();
                for (int j = 0; j < observerModelArrayList.size(); j++) {
                    ObserverModel model = observerModelArrayList.get(j);
                    if (pageName.equals(model.on)) {
                        WebView webview = null;
                        // The WebView is looked up only when the details object is a View.
                        // Otherwise webview stays null at the evaluate calls below.
                        if (integrationsModel.getDetailsObject() instanceof View) {
                            View converterView = (View) integrationsModel.getDetailsObject();
                            webview = (WebView) converterView.findViewById(R.id.webview_1_webview);
                        }

                        String integrationType = integrationsModel.getType();
                        switch (integrationType) {
                            case "webview":
                                try {
                                    // Integrations listed in integrationIds block checkout until
                                    // their script reports back. The button is hidden and the flag
                                    // set to false here; the result callback sets it back to true.
                                    if (integrationIds != null && integrationIds.size() > 0 && !TextUtils.isEmpty(integrationsModel.getIntegration_id()) &&
                                            integrationIds.contains(integrationsModel.getIntegration_id())) {
                                        continueButton.setVisibility(View.GONE);
                                        flagMap.put(integrationsModel.getIntegration_id(), false);
                                    }

                                    AddressModel addressModel = null;
                                    AppDetailsHelper appDetails = AppDetailsHelper.getInstance();

                                    // The payload is wrapped under "json_data". handleCartJson
                                    // expects the returned cart under the same key.
                                    JSONObject stringToSend = new JSONObject();

                                    JSONObject jsonDataObject = appDetails.buildBaseJson(activity.getApplicationContext(), addressModel);
                                    jsonDataObject.put("screen", "cart");
                                    jsonDataObject.put("event", integrationsModel.getEvent());
                                    ArrayList<ShoppingCartItem> itemArrayList = getCartItems();
                                    jsonDataObject.put("cart", appDetails.buildCartJson(activity.getApplicationContext(), itemArrayList, integrations));
                                    stringToSend.put("json_data", jsonDataObject);

                                    String toSend = stringToSend.toString();
                                    if (!TextUtils.isEmpty(toSend)) {
                                        String action = model.action;
                                        // "jsonData" is checked before "all_data", so an action
                                        // holding both placeholders takes only the first path. The
                                        // placeholder text is replaced with the serialized
                                        // payload.
                                        if (action.contains("jsonData")) {
                                            progressBar.setVisibility(View.VISIBLE);
                                            progressOverlay.setVisibility(View.VISIBLE);
                                            action = action.replace("jsonData", toSend);
                                            // The "javascript:" prefix is removed because
                                            // evaluateJavascript takes the script body, not a URL.
                                            action = action.replace("javascript:", "");
                                            // This path shows the progress overlay and expects the
                                            // script to return a cart, which handleCartJson then
                                            // applies.
                                            webview.evaluateJavascript(action, new ValueCallback() {
                                                @Override
                                                public void onReceiveValue(Object jsonObject) {
                                                    handleResult((String) jsonObject);
                                                }

                                                public void handleResult(String result) {
                                                    progressBar.setVisibility(View.GONE);
                                                    progressOverlay.setVisibility(View.GONE);
                                                    // Marks this integration as loaded, then re-checks
                                                    // all of them. The continue button comes back only
                                                    // once every tracked integration reports true.
                                                    if (integrationIds != null && integrationIds.size() > 0 && !TextUtils.isEmpty(integrationsModel.getIntegration_id()) &&
                                                            integrationIds.contains(integrationsModel.getIntegration_id())) {
                                                        flagMap.put(integrationsModel.getIntegration_id(), true);
                                                        refreshLoadingState();
                                                    }
                                                    handleCartJson(result);

                                                }
                                            });
                                        } else if (action.contains("all_data")) {
                                            action = action.replace("all_data", toSend);
                                            action = action.replace("javascript:", "");
                                            // This path shows no progress and ignores the returned
                                            // value. For gated integrations it only shows the
                                            // continue button again.
                                            webview.evaluateJavascript(action, new ValueCallback() {
                                                @Override
                                                public void onReceiveValue(Object jsonObject) {
                                                    handleResult((String) jsonObject);
                                                }

                                                public void handleResult(String result) {
                                                    if (integrationIds != null && integrationIds.size() > 0 && !TextUtils.isEmpty(integrationsModel.getIntegration_id()) &&
                                                            integrationIds.contains(integrationsModel.getIntegration_id())) {
                                                        continueButton.setVisibility(View.VISIBLE);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                } catch (Exception e) {
                                }
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces the cart with the items the integration returned. The cart is cleared only when
     * "items" exists, so an empty items array empties the cart and sends nothing. A missing key
     * leaves the cart untouched. Any parse failure is swallowed.
     */
    public void handleCartJson(String resu) {
        try {
            ArrayList<ShoppingCartItem> listCartItems = new ArrayList<>();
            JSONObject jsonObjectMain = new JSONObject(resu);
            if (jsonObjectMain.has("json_data")) {
                JSONObject jsonObject = jsonObjectMain.getJSONObject("json_data");
                if (jsonObject.has("cart")) {
                    JSONObject jsonObjectCart = jsonObject.getJSONObject("cart");
                    if (jsonObjectCart.has("items")) {
                        JSONArray lineItems = jsonObjectCart.getJSONArray("items");
                        clearCart();
                        for (int i = 0; i < lineItems.length(); i++) {
                            JSONObject jsonObjectItem = lineItems.getJSONObject(i);
                            ShoppingCartItem item = parseCartItem(jsonObjectItem);
                            // parseCartItem never returns null, so this check does not filter out
                            // partly parsed items.
                            if (item != null) {
                                listCartItems.add(item);
                            }
                        }
                    }
                }

                if (listCartItems.size() > 0) {
                    //need to add to cart
                    Bundle mBundle = new Bundle();
                    // The items are handed to the activity in a single message rather than being
                    // added here one by one.
                    mBundle.putString("TAG", getString(R.string.add_all));
                    mBundle.putString("source_screen", getString(R.string.cart));
                    mBundle.putParcelableArrayList(getString(R.string.cart_item), listCartItems);
                    sendMessageToActivity(9, mBundle);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Items without a "type" carry a full product description; typed items only carry
     * ids and quantity and keep their raw JSON on the product.
     */
    public ShoppingCartItem parseCartItem(JSONObject jsonObjectItem) {
        // The item and product are created before parsing. If parsing throws, the item comes back
        // partly filled, possibly with no product attached, because setProduct runs near the end.
        ShoppingCartItem shoppingCartItem = new ShoppingCartItem();
        ProductModel productModel = new ProductModel();
        try {

            String type = "";
            if(jsonObjectItem.has("type")) {
                type = jsonObjectItem.getString("type");
            }
            Gson gson = new Gson();
            // A missing "type" key and an empty "type" value both take the full-description path.
            if (TextUtils.isEmpty(type)) {
                ArrayList<ProductOptions> optionArrayList = new ArrayList<>();
                if (jsonObjectItem.has("optionList")) {
                    JSONArray optionLists = jsonObjectItem.getJSONArray("optionList");
                    for (int j = 0; j < optionLists.length(); j++) {
                        ProductOptions option;
                        JSONObject jsonObjectOption = optionLists.getJSONObject(j);

                        option = new ProductOptions();
                        if (jsonObjectOption.has("position")) {
                            option.setPosition(jsonObjectOption.getInt("position"));

                        }
                        if (jsonObjectOption.has("name")) {
                            option.setName(jsonObjectOption.getString("name"));

                        }
                        optionArrayList.add(option);


                    }
                }

                // "variantList" is required here: getJSONArray throws when it is missing, and the
                // whole item is left without a product.
                JSONArray variants = jsonObjectItem.getJSONArray("variantList");
                ArrayList<Variant> variantArrayList = new ArrayList<>();
                for (int j = 0; j < variants.length(); j++) {
                    JSONObject jsonObjectVariant = variants.getJSONObject(j);
                    Variant variant = new Variant();
                    if (jsonObjectVariant.has("title")) {
                        variant.setTitle(jsonObjectVariant.getString("title"));
                    }
                    if (jsonObjectVariant.has("variants_Id")) {
                        variant.setVariants_Id(jsonObjectVariant.getString("variants_Id"));
                    }
                    if (jsonObjectVariant.has("price")) {
                        // Prices are read as strings and then parsed, so both numeric and quoted
                        // values are accepted. A value that is not a number throws and aborts the
                        // item.
                        variant.setPrice(Float.parseFloat(jsonObjectVariant.getString("price")));
                    }
                    if (jsonObjectVariant.has("original_price")) {
                        variant.setOriginal_price(Float.parseFloat(jsonObjectVariant.getString("original_price")));
                    }
                    if (jsonObjectVariant.has("discounted_price")) {
                        variant.setTotal_discount(Float.parseFloat(jsonObjectVariant.getString("discounted_price")));
                    }
                    // isNull is true for both an absent key and a JSON null, so either case skips
                    // the list and leaves the variant's option list unset.
                    if (!jsonObjectVariant.isNull("optionList")) {
                        ArrayList<ProductOptions> optionArrayList1 = new ArrayList<>();
                        JSONArray optionList = jsonObjectVariant.getJSONArray("optionList");
                        for (int k = 0; k < optionList.length(); k++) {
                            ProductOptions productOptions = new ProductOptions();
                            JSONObject jsonObjectItem1 = optionList.getJSONObject(k);
                            if (jsonObjectItem1.has("position")) {
                                productOptions.setPosition(jsonObjectItem1.getInt("position"));

                            } else {
                                // Options without a position default to 0. The name, by contrast,
                                // is required: getString throws when it is missing.
                                productOptions.setPosition(0);
                            }
                            productOptions.setName(jsonObjectItem1.getString("name"));
                            optionArrayList1.add(productOptions);
                        }

                        variant.setOptionList(optionArrayList1);
                    }

                    if (!jsonObjectVariant.isNull("imageInfoArray")) {
                        JSONArray optionList = jsonObjectVariant.getJSONArray("imageInfoArray");
                        ArrayList<ImageInfo> imageInfoArrayList = new ArrayList<>();
                        for (int k = 0; k < optionList.length(); k++) {
                            JSONObject jsonObjectImage = optionList.getJSONObject(k);
                            ImageInfo imageInfo = new ImageInfo();

                            if (jsonObjectImage.has("src")) {
                                imageInfo.setSrc(jsonObjectImage.getString("src"));
                            }
                            if (jsonObjectImage.has("image_id")) {
                                imageInfo.setImageId(jsonObjectImage.getString("image_id"));
                            }
                            imageInfoArrayList.add(imageInfo);
                        }
                        variant.setImageInfoArrayList(imageInfoArrayList);
                    }
                    // Items restored from the integration are always marked as not needing a
                    // quantity check.
                    variant.setQuantityCheck(false);
                    variantArrayList.add(variant);

                }


                if (jsonObjectItem.has("excludeProperties")) {
                    productModel.setExcludeProperties(jsonObjectItem.getString("excludeProperties"));
                }

                // A LinkedHashMap keeps the properties in the order the JSON iterator returns
                // them. Values are stored as strings.
                LinkedHashMap<String, String> custom_attrs = new LinkedHashMap<>();
                if (jsonObjectItem.has("properties")) {
                    JSONObject jsonObject = jsonObjectItem.getJSONObject("properties");
                    Iterator<String> iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        custom_attrs.put(key, jsonObject.getString(key));
                    }
                }

                // The default image stays an empty ImageInfo when "imageInfo" is absent, so the
                // product never holds a null image.
                ImageInfo defaultImageInfo = new ImageInfo();
                ArrayList<ImageInfo> imageInfoArrayList = new ArrayList<>();
                if (jsonObjectItem.has("imageInfoList")) {
                    JSONArray jsonArray = jsonObjectItem.getJSONArray("imageInfoList");
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject jsonObjectImage = jsonArray.getJSONObject(j);
                        ImageInfo imageInfo = new ImageInfo();
                        if (jsonObjectImage.has("created_at")) {
                            imageInfo.setCreated_at(jsonObjectImage.getString("created_at"));
                        }
                        if (jsonObjectImage.has("updated_at")) {
                            imageInfo.setUpdated_at(jsonObjectImage.getString("updated_at"));
                        }
                        if (jsonObjectImage.has("originalSrc")) {
                            imageInfo.setOriginalSrc(jsonObjectImage.getString("originalSrc"));
                        }
                        if (jsonObjectImage.has("src")) {
                            imageInfo.setSrc(jsonObjectImage.getString("src"));
                        }
                        if (jsonObjectImage.has("videoUrl")) {
                            imageInfo.setVideoUrl(jsonObjectImage.getString("videoUrl"));
                        }
                        if (jsonObjectImage.has("id")) {
                            imageInfo.setId(jsonObjectImage.getString("id"));
                        }
                        if (jsonObjectImage.has("imageId")) {
                            imageInfo.setImageId(jsonObjectImage.getString("imageId"));
                        }
                        imageInfoArrayList.add(imageInfo);
                    }
                }
                if (jsonObjectItem.has("imageInfo")) {

                    JSONObject jsonObjectImage = jsonObjectItem.getJSONObject("imageInfo");
                    if (jsonObjectImage.has("created_at")) {
                        defaultImageInfo.setCreated_at(jsonObjectImage.getString("created_at"));
                    }
                    if (jsonObjectImage.has("updated_at")) {
                        defaultImageInfo.setUpdated_at(jsonObjectImage.getString("updated_at"));
                    }
                    if (jsonObjectImage.has("originalSrc")) {
                        defaultImageInfo.setOriginalSrc(jsonObjectImage.getString("originalSrc"));
                    }
                    if (jsonObjectImage.has("src")) {
                        defaultImageInfo.setSrc(jsonObjectImage.getString("src"));
                    }
                    if (jsonObjectImage.has("videoUrl")) {
                        defaultImageInfo.setVideoUrl(jsonObjectImage.getString("videoUrl"));
                    }
                    if (jsonObjectImage.has("id")) {
                        defaultImageInfo.setId(jsonObjectImage.getString("id"));
                    }
                    if (jsonObjectImage.has("imageId")) {
                        defaultImageInfo.setImageId(jsonObjectImage.getString("imageId"));
                    }
                }

                if (jsonObjectItem.has("title")) {
                    productModel.setTitle(jsonObjectItem.getString("title"));
                }
                if (jsonObjectItem.has("id")) {
                    productModel.setProduct_id(jsonObjectItem.getString("id"));
                }
                if (jsonObjectItem.has("vendor")) {
                    productModel.setVendor(jsonObjectItem.getString("vendor"));
                }
                if (jsonObjectItem.has("description")) {
                    productModel.setDescription(jsonObjectItem.getString("description"));
                }
                if (jsonObjectItem.has("created_at")) {
                    productModel.setCreated_at(jsonObjectItem.getString("created_at"));
                }
                if (jsonObjectItem.has("updated_at")) {
                    productModel.setUpdated_at(jsonObjectItem.getString("updated_at"));
                }
                if (jsonObjectItem.has("published_at")) {
                    productModel.setPublished_at(jsonObjectItem.getString("published_at"));
                }
                if (jsonObjectItem.has("tags")) {
                    productModel.setTags(jsonObjectItem.getString("tags"));
                }
                if (jsonObjectItem.has("productHandle")) {
                    productModel.setProductHandle(jsonObjectItem.getString("productHandle"));
                }
                if (jsonObjectItem.has("tags")) {
                    productModel.setTags(jsonObjectItem.getString("tags"));
                }

                if (jsonObjectItem.has("productURL")) {
                    productModel.setProductURL(jsonObjectItem.getString("productURL"));
                }

                productModel.setVariantList(variantArrayList);
                productModel.setImageInfo(defaultImageInfo);
                productModel.setImageInfoList(imageInfoArrayList);
                productModel.setOptionList(optionArrayList);
                // Serializes the product only after every field has been set. Moving this earlier
                // would leave the stored JSON missing the later fields.
                productModel.setJsonObject(gson.toJson(productModel));
                shoppingCartItem.setProduct(productModel);
                if (jsonObjectItem.has("selected_variant_id")) {
                    shoppingCartItem.setVariant_id(jsonObjectItem.getString("selected_variant_id"));
                }
                if (jsonObjectItem.has("quantity")) {
                    shoppingCartItem.setQuantity(jsonObjectItem.getInt("quantity"));
                }
                // Restored items are always marked in stock; no stock check is made here.
                shoppingCartItem.setIsOutOfStock(false);
                shoppingCartItem.setCustomAttributes(custom_attrs);

            } else {
                // Typed items carry only ids, type and quantity. Every other product field is left
                // at its default.
                if (jsonObjectItem.has("product_id")) {
                    productModel.setProduct_id(jsonObjectItem.getString("product_id"));
                }
                if (jsonObjectItem.has("type")) {
                    productModel.setProduct_type(jsonObjectItem.getString("type"));
                }
                if (jsonObjectItem.has("quantity")) {
                    shoppingCartItem.setQuantity(jsonObjectItem.getInt("quantity"));
                }
                if (jsonObjectItem.has("variant_id")) {
                    shoppingCartItem.setVariant_id(jsonObjectItem.getString("variant_id"));
                }
                productModel.setJsonObject(jsonObjectItem.toString());
                productModel.setJsonObject(gson.toJson(productModel));
                shoppingCartItem.setIsOutOfStock(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shoppingCartItem;
    }

    /**
     * Hides the progress overlay in every case. When integrations are being tracked, the continue
     * button is shown only if every flag is true; one false flag keeps it hidden.
     */
    public void refreshLoadingState() {
        if (flagMap != null && flagMap.size() > 0) {
            boolean allLoaded = true;
            for (Map.Entry<String, Boolean> entry : flagMap.entrySet()) {
                boolean loaded = entry.getValue();
                if (!loaded) {
                    allLoaded = false;
                    break;
                }
            }
            progressBar.setVisibility(View.GONE);
            progressOverlay.setVisibility(View.GONE);
            if (allLoaded) {
                continueButton.setVisibility(View.VISIBLE);
            } else {
                continueButton.setVisibility(View.GONE);
            }
        } else {
            progressBar.setVisibility(View.GONE);
            progressOverlay.setVisibility(View.GONE);
        }
    }

    class CartItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            // Each row stores its adapter position as the view tag. Taps on views with no tag or a
            // negative tag are ignored.
            Integer position = (Integer) view.getTag();
            if (position != null && position >= 0) {
                new EditItemDialog(ShoppingCartFragment.this, position).show();
            }
        }
    }

}
