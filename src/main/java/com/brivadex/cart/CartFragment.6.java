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
    private DotProgressBar progressBar;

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
    /**
     * Sent as the "payment_amount" extra to checkout and rounded to an int for trackCheckout.
     */
    float paymentAmount;
    float discountTotal;
    long lastClickTime;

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

}
