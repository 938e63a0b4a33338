package com.brivadex.cart;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.brivadex.R;
import com.brivadex.activities.MainActivityContainer;
import com.brivadex.logging.AppDetailsHelper;
import com.brivadex.logging.BaseWebBridge;
import com.brivadex.logging.CartHost;
import com.google.gson.Gson;
import ecommerce.plobalapps.shopify.cart.CartRepository;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.data.product.repository.ProductRepository;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import org.json.JSONException;
import org.json.JSONObject;
import plobalapps.android.baselib.callbacks.DataCallback;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.utils.AppDataHandler;
import plobalapps.android.baselib.utils.AppLog;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;

//to show cart items

public class CartFragment extends BaseFragment implements DataCallback {

    private ArrayList<ShoppingCartItem> cartItems = null;
    private CartAdapter adapter = null;
    private View rootView = null;
    private LinearLayout bottomLayout;
    float subtotal;
    float paymentAmount;
    float discountAmount;
    private CartHost cartHost;
    private DotProgressBar progressBar;
    TextView totalText;
    boolean isLoading;
    private RelativeLayout loadingLayout;
    private AppDataHandler appDataHandler;
    boolean cartFlagSecondary;

    private HashMap<String, String> itemMessages;

    long lastClickTime;
    private boolean deleteInProgress;

    private String bottomMessage;
    private String bottomMessageColor;

    //order attributes
    private HashMap<String, String> attributeErrors;
    private HashMap<String, String> orderAttributes;

    public class CartJsBridge extends BaseWebBridge {
        private Dialog dialog = null;
        private Context context = null;

        public CartJsBridge(Context context) {
            super(context);
            this.context = context;
        }

        public CartJsBridge(Context context, Dialog dialog) {
            super(context);
            this.dialog = dialog;
            this.context = context;
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void validateData(String data) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.has("valid")) {
                    boolean result = jsonObject.getBoolean("valid");
                    String id = jsonObject.getString("id");
                    if (result) {
                        if (attributeErrors.size() > 0) {
                            if (attributeErrors.containsKey(id))
                                attributeErrors.remove(id);
                        }
                    } else {
                        if (jsonObject.has("message")) {
                            String message = jsonObject.getString("message");
                            attributeErrors.put(id, message);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void setMessage(final String data) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject jsonObject = new JSONObject(data);
                String type = jsonObject.getString("type");
                String message = jsonObject.getString("message");
                if (message == null) {
                    message = "";
                }
                final String text = message;
                if (type.equals("line_item")) {
                    final String lineItemId = jsonObject.getString("line_item_id");
                    if (!TextUtils.isEmpty(lineItemId)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (cartItems != null && cartItems.size() > 0) {

                                        for (int i = 0; i < cartItems.size(); i++) {
                                            ShoppingCartItem item = cartItems.get(i);
                                            if (item.getLine_item_unique_id().equals(lineItemId)) {
                                                JSONObject object = new JSONObject();
                                                object.put("message", text);
                                                if (!jsonObject.isNull("color")) {
                                                    String color = jsonObject.getString("color");
                                                    if (!TextUtils.isEmpty(color)) {
                                                        object.put("color", color);
                                                    }
                                                }
                                                itemMessages.put(item.getVariant_id(), object.toString());
                                                adapter.notifyDataSetChanged();
                                                break;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                } else if (type.equals("cart")) {
                    String position = jsonObject.getString("position");
                    switch (position) {
                        case "top":
                            final RelativeLayout layout = rootView.findViewById(R.id.shopping_cart_extra_message);
                            final TextView textView = rootView.findViewById(R.id.shopping_cart_extra_message_textview);
                            if (!TextUtils.isEmpty(message)) {
                                if (!jsonObject.isNull("color")) {
                                    String color = jsonObject.getString("color");
                                    if (!TextUtils.isEmpty(color))
                                        textView.setTextColor(Color.parseColor(color));
                                }
                                layout.setVisibility(View.VISIBLE);
                                textView.setText(message);
                            } else {
                                layout.setVisibility(View.GONE);
                            }
                            break;
                        case "bottom":
                            if (!TextUtils.isEmpty(message)) {
                                if (!jsonObject.isNull("color")) {
                                    String color = jsonObject.getString("color");
                                    if (!TextUtils.isEmpty(color))
                                        bottomMessageColor = color;
                                }
                                bottomMessage = message;
                            } else {
                                bottomMessage = "";
                            }
                            break;
                        default:
                    }
                }
            } catch (Exception e) {
            }
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void setQuantity(String data) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                final JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.has("quantity")) {
                    String quantityText = jsonObject.getString("quantity");
                    final String lineItemId = jsonObject.getString("line_item_id");
                    if (!TextUtils.isEmpty(quantityText) && !TextUtils.isEmpty(lineItemId)) {
                        final int quantity = Integer.parseInt(quantityText);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (cartItems != null && cartItems.size() > 0) {

                                        for (int i = 0; i < cartItems.size(); i++) {
                                            if (cartItems.get(i).getLine_item_unique_id().equals(lineItemId)) {
                                                updateCartItem(i, quantity, "FROM_CODE");
                                                break;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });

                    }
                }
            } catch (Exception e) {
            }
        }


        @SuppressWarnings("unused")
        @JavascriptInterface
        public void ctaClick(String data) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                final JSONObject object = new JSONObject(data);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(data)) {
                            try {
                                if (!object.isNull("cta_type") && object.getString("cta_type").equals("place_order")) {
                                    if (!object.isNull("type")) {
                                        if (object.getString("type").equals("add_extra_product")) {
                                            String variantId = object.isNull("variant_id") ? "" : object.getString("variant_id");
                                            String productId = object.isNull("product_id") ? "" : object.getString("product_id");
                                            if (!TextUtils.isEmpty(variantId)) {
                                                ShoppingCartItem cartItem = new ShoppingCartItem();
                                                cartItem.setVariant_id(variantId);
                                                ProductModel productModel = new ProductModel();
                                                productModel.setProduct_id(productId);
                                                int quantity = object.isNull("quantity") ? 1 : object.getInt("quantity");
                                                cartItem.setProduct(productModel);
                                                cartItem.setQuantity(quantity);
                                                sendCartAnalytics();
                                                sendValidateRequest(cartItem);
                                            } else {
                                                sendCartAnalytics();
                                                sendValidateRequest((ShoppingCartItem) null);
                                            }
                                        } else {
                                            sendCartAnalytics();
                                            sendValidateRequest((ShoppingCartItem) null);
                                        }
                                    }

                                }

                            } catch (Exception e) {
                            }
                        }
                    }
                });
            } catch (Exception e) {
            }
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void addOrderAttributeProperty(String data) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject object = new JSONObject(data);
                Iterator<String> iterator = object.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    try {
                        String value = object.getString(key);
                        orderAttributes.put(key, value);
                    } catch (Exception e) {
                    }
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dispatchEvent("cart_update");
                    }
                });
            } catch (Exception e) {
            }
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void removeOrderAttributeProperty(String key) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            if (orderAttributes.containsKey(key)) {
                orderAttributes.remove(key);
                if (orderAttributes.size() == 0) {
                    orderAttributes = new HashMap<>();
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dispatchEvent("cart_update");
                    }
                });

            }
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void openURLNew(String data) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject jsonObject = new JSONObject(data);
                String type = "";
                if (jsonObject.has("type")) {
                    type = jsonObject.getString("type");
                }
                String url = "";
                if (jsonObject.has("url")) {
                    url = jsonObject.getString("url");
                }
                if (!TextUtils.isEmpty(url)) {
                    switch (type) {
                        case "browser":
                            Uri uri = Uri.parse(url);
                            androidx.browser.a.c_2.a_2 builder = new androidx.browser.a.c_2.a_2();
                            builder.a(appSession.getPrimaryColor());
                            builder.a(true);
                            builder.a(BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow));
                            builder.a();
                            androidx.browser.a.c_2 customTabsIntent = builder.b();
                            customTabsIntent.a(activity, uri);
                            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            break;
                        case "dialog":
                            final String dialogUrl = url;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showWebDialog(dialogUrl);
                                }
                            });
                            break;
                        case "in_app":
                            AppDetailsHelper helper = new AppDetailsHelper();
                            JSONObject object = new JSONObject();
                            try {
                                String title = "";
                                if (!jsonObject.isNull("title")) {
                                    title = jsonObject.getString("title");
                                }
                                if (!TextUtils.isEmpty(title)) {
                                    object.put("feature_name", title);
                                } else {
                                    object.put("feature_name", "");
                                }
                                object.put("container_id", "4");
                                object.put("app_details", helper.getAppDetails(activity));
                                JSONObject subObject = new JSONObject();
                                subObject.put("webview_url", url);
                                object.put("elements_json", subObject);
                                Intent intent = new Intent(activity, MainActivityContainer.class);
                                intent.putExtra("feature_details", object.toString());
                                startActivity(intent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        default:
                    }


                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void redirectTo(String data) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject object = new JSONObject(data);
                String appFeatureId = "";
                if (object.has("app_feature_id")) {
                    appFeatureId = object.getString("app_feature_id");
                }
                switch (appFeatureId) {
                    case "previousmenu":
                        if (dialog != null) {
                            dialog.dismiss();
                        } else {
                            activity.finish();
                        }
                        break;
                    default:
                }
            } catch (Exception e) {
            }
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void addToCart(String data) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                AppLog.log("CarPg-", "addtocart....." + data);
                JSONObject object = new JSONObject(data);
                if (!object.isNull("variant_id")) {
                    String variantId = object.getString("variant_id");
                    int quantity = 1;
                    String productType = "";
                    if (!object.isNull("quantity")) {
                        quantity = object.getInt("quantity");
                    }
                    if (!object.isNull("product_type")) {
                        productType = object.getString("product_type");
                    }
                    LinkedHashMap<String, String> attributes = new LinkedHashMap<>();
                    if (!object.isNull("attributes")) {
                        JSONObject jsonObject = object.getJSONObject("attributes");
                        Iterator<String> iterator = jsonObject.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            try {
                                String value = jsonObject.getString(key);
                                attributes.put(key, value);
                            } catch (Exception e) {
                            }
                        }
                    }
                    final int finalQuantity = quantity;
                    final String finalProductType = productType;

                    //fetch the product and needed data

                    ProductRepository productRepository = new ProductRepository(SDKUtility.graphClient(), activity.getApplicationContext());
                    productRepository.getProductsByVariant(variantId).toObservable().b(io.a.i.a_2.b()).a(io.a.a.b.a_2.a()).c(new io.a.f.a_2() {
                        @Override
                        public void onNext(Object o) {
                            ArrayList<ProductModel> modelArrayList = (ArrayList<ProductModel>) o;
                            handleProducts(modelArrayList);
                        }

                        public void handleProducts(ArrayList<ProductModel> model) {
                            try {
                                Gson gson = new Gson();
                                for (int i = 0; i < model.size(); i++) {
                                    try {

                                        progressBar.setVisibility(View.VISIBLE);
                                        loadingLayout.setVisibility(View.VISIBLE);
                                        loadingLayout.setBackgroundColor(0x0000);

                                        ProductModel productModel = model.get(i);
                                        if (!TextUtils.isEmpty(finalProductType)) {
                                            productModel.setProduct_type(finalProductType);
                                        }
                                        productModel.setJsonObject(gson.toJson(productModel));
                                        ShoppingCartItem cartItem = new ShoppingCartItem();
                                        cartItem.setProduct(productModel);
                                        cartItem.setQuantity(finalQuantity);
                                        cartItem.setSelling_plan_id("");
                                        cartItem.setSelling_plan_name("");
                                        cartItem.setAvailQuantity(-1);
                                        cartItem.setVariantIndex(0);
                                        cartItem.setAvailableForSale(true);
                                        cartItem.setVariant_id(((Variant) productModel.getVariantList().get(0)).getVariants_Id());
                                        if (attributes.size() > 0) {
                                            cartItem.setCustomAttributes(attributes);
                                        }
                                        Bundle bundle = new Bundle();
                                        int status = appDataHandler.getItemIndex(cartItem);
                                        if (status == -1) {
                                            bundle.putString("TAG", getString(R.string.add));
                                        } else
                                            bundle.putString("TAG", getString(R.string.tag_update));

                                        bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_cart));
                                        bundle.putBoolean("IS_FROM_SCRIPT", true);
                                        bundle.putParcelable(getString(R.string.cart_item), cartItem);


                                        deleteInProgress = true;
                                        navigate(9, bundle);
                                    } catch (Exception e) {
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                }
            } catch (Exception e) {
            }
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void removeFromCart(String data) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                AppLog.log("CarPg-", "addtocartRemove....." + data);
                JSONObject object = new JSONObject(data);
                if (!object.isNull("variant_id")) {
                    String variantId = object.getString("variant_id");
                    LinkedHashMap<String, String> attributes = new LinkedHashMap<>();
                    if (!object.isNull("attributes")) {
                        JSONObject jsonObject = object.getJSONObject("attributes");
                        Iterator<String> iterator = jsonObject.keys();

                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            try {
                                String value = jsonObject.getString(key);
                                attributes.put(key, value);
                            } catch (Exception e) {
                            }
                        }
                    }
                    final ShoppingCartItem item = new CartRepository(context).findItem(variantId, attributes);
                    if (item != null) {
                        com.clevertap.android.sdk.al.a(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.VISIBLE);
                                loadingLayout.setVisibility(View.VISIBLE);
                                loadingLayout.setBackgroundColor(0x0000);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("send_order_details", true);
                                bundle.putString("TAG", activity.getString(R.string.delete));
                                bundle.putParcelable(activity.getString(R.string.cart_item), item);
                                bundle.putString("source_screen", activity.getString(R.string.cart));
                                navigate(9, bundle);
                            }
                        });
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    class TagClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Integer position = (Integer) v.getTag();
            if (position != null) {
                if (position >= 0) {
                    new CartItemDialog(CartFragment.this, position).show();
                }
            }
        }
    }

}
