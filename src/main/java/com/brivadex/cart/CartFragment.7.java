/*
 * Shows the shopping cart, collects the cart's form integrations, manages the coupon entry and
 * applied-coupon views, and passes cart events to webview integrations. Cart changes such as
 * updating, clearing or replacing items are not made here: each one is packed into a Bundle and
 * handed to navigate. Webview integrations get a JSON snapshot of the screen and the cart through
 * evaluateJavascript. Their asynchronous results can hold the checkout button back, through
 * awaitedIds and checkoutStatusMap, or replace the whole cart through addCartItemsFromJson. The
 * coupon views are rebuilt from the shared state in AppConfig.appliedDiscount and the
 * DiscountManager singleton.
 */
package com.brivadex.cart;

import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.data.discount.DiscountManager;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import com.brivadex.R;
import com.brivadex.logging.AnalyticsLogger;
import com.brivadex.logging.AppDetailsHelper;
import com.brivadex.logging.AppHelper;
import com.brivadex.view.ErrorSpan;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppDataHandler;
import plobalapps.android.baselib.callbacks.DataCallback;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.AddressModel;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.ObserverModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.integrations.CartLocalDeliveryModel;

/**
 * Shows the shopping cart together with its integrations and the applied coupon.
 */
public class CartFragment extends BaseFragment implements DataCallback {

    /**
     * Overlay shown with progressBar while a cart change or a webview script is running. Its
     * background is set to colour 0, which is fully transparent, so the cart stays visible under
     * it.
     */
    private RelativeLayout loadingLayout;
    /**
     * Cart items in display order. updateCartItem indexes into this list directly, so positions
     * passed in must be valid for it.
     */
    private ArrayList<ShoppingCartItem> cartItems = null; // all cart items
    float paymentAmount;
    /**
     * integrations feeds buildCartData for the JSON sent to webviews. observedIntegrations is the
     * list searched for observers of an event, so it must be non-null before any event is
     * dispatched.
     */
    private ArrayList<IntegrationsModel> integrations;

    /**
     * Its getCartData() is the cart read when the JSON snapshot is built for webview integrations.
     */
    private AppDataHandler cartHelper;
    private AppHelper appHelper;

    private DotProgressBar progressBar;
    // coupon views
    private TextView couponCodeText;

    /**
     * Integration ids whose webview script must finish before checkout is allowed. Dispatching to
     * one of them hides the checkout button until its script returns.
     */
    private ArrayList<String> awaitedIds;

    //check out button and states
    private Button checkoutButton;
    /**
     * Passed as-is into buildCartData, so the attributes appear in the cart JSON that webview
     * integrations receive.
     */
    private HashMap<String, String> orderAttributes;
    /**
     * Integration id mapped to whether its webview script has returned. An entry is set to false
     * when its event is sent and to true in the evaluateJavascript callback, before
     * updateCheckoutState runs.
     */
    private HashMap<String, Boolean> checkoutStatusMap; // ids & statuses
    /**
     * Reset to false before every cart request sent through navigate. Its current value is copied
     * into the "is_webview" field of the webview JSON.
     */
    private boolean deleteInProgress;

    BroadcastReceiver cartReceiver;


    /**
     * Opens the dialog of the cart item whose position is attached to the clicked view.
     */
    class TagClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            //Get The Original Position that is attached to the Views
            final Integer viewDetailsID = (Integer) view.getTag();

            // The tag must be an Integer, or the cast above throws. Views with a null or negative
            // tag open no dialog.
            if (viewDetailsID != null && viewDetailsID >= 0) {
                //create cart item dialog
                (CartFragment.this.new CartItemDialog(CartFragment.this, viewDetailsID)).show();
            }

        }

    }

}
