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
import com.google.android.material.bottomsheet.BottomSheetDialog;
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
     * Non-null only between onAttach and onDetach. The posted discount runnables read it only
     * after isAdded() passes, because a detached fragment would find it null.
     */
    private Context appContext = null;
    /**
     * Supplies the current cart and the local discount read by checkPendingDiscount, and clears
     * the checkout in proceedCheckout.
     */
    SDKUtility sdkUtility;
    /**
     * Only when true does checkPendingDiscount refresh an already-applied code after the selected
     * currency changes.
     */
    private boolean autoLoadProducts;
    /**
     * paymentAmount is passed to the checkout options sheet as "payment_amount".
     */
    float paymentAmount;
    /**
     * Both loading views are hidden at the end of every discount task, successful or failed, and
     * by updateCheckoutState.
     */
    private DotProgressBar progressBar;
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

    TextView totalText;
    boolean cartFlagSecondary;
    BroadcastReceiver cartReceiver;
}
