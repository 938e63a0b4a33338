/*
 * Drives the cart screen by turning result Messages from cart, order-list, payment and
 * checkout-login requests into view changes and screen launches. onFragmentVisible sends a list
 * request through navigate(9) and sets cartRequestPending. The list reply handled by
 * handleCartMessage clears that flag, so only one list request is in flight at a time. The
 * handlers share cartItems, the integration lists, hooks, orderAttributes and paymentAmount, which
 * together decide what is shown and which extras go to the checkout, login and payment screens.
 * State saved across recreation goes through the pendingArgs bundle.
 */
package com.brivadex.cart;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivadex.MainMenuTypeThree;
import com.brivadex.MyApplication;
import com.brivadex.R;
import com.brivadex.activities.GuestLoginActivity;
import com.brivadex.activities.LoginActivity;
import com.brivadex.activities.MainActivityContainer;
import com.brivadex.activities.OnePageCheckoutActivity;
import com.brivadex.logging.AnalyticsLogger;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.data.cart.CartDiscount;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

import plobalapps.android.baselib.callbacks.DataCallback;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.OrderDetailsItemModel;
import plobalapps.android.baselib.model.PaymentOptionsModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppLog;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.ErrorTags;

public class CartFragment extends BaseFragment implements DataCallback {
    /**
     * Written to pendingArgs under "isFromPlaceOrder" when state is saved, and passed to
     * adapter.updateItems with each emptied cart list.
     */
    private boolean fromPlaceOrder;
    private com.brivadex.helpers.CartHost cartHost;
    /**
     * Counts successful update replies that carry the update key; the success message shows only
     * when it moves from 0 to 1.
     */
    private int cartItemCount = 0;
    private HashMap<String, String> hooks, orderAttributes;
    private String cartType, syncId;
    /**
     * Cleared in onStop. While it is true, onFragmentVisible sends no list request, and
     * hasOutOfStockItems counts quantity-checked variants with unknown stock as out of stock.
     */
    private boolean cartInvalid;
    float subtotal, paymentAmount, discountAmount;
    private DotProgressBar progressBar;
    /**
     * Set when a list request is sent and cleared when a list reply arrives or the fragment is
     * detached; it blocks duplicate list requests.
     */
    private boolean cartRequestPending;
    plobalapps.android.baselib.utils.CartHelper cartHelper2;
    /**
     * While this holds ids, a list reply for a non-empty cart leaves the progress views showing.
     */
    private ArrayList<String> awaitedIds;
    /**
     * Holds saved state. onActivityCreated replaces it with the saved-instance bundle, which may
     * be null, and saveState rebuilds it on demand.
     */
    private Bundle pendingArgs;

    /**
     * Opens the item dialog for a clicked cart row, using the row index stored as the view's tag.
     */
    class TagClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The cast expects the tag to be an Integer or null; any other tag type throws here.
            Integer index = (Integer) v.getTag();
            if (index != null) {
                // Null and negative tags are ignored, so a row with no valid index opens no
                // dialog.
                if (index >= 0) {
                    CartItemDialog dialog = new CartItemDialog(CartFragment.this, index);
                    dialog.show();
                }
            }

        }

    }

}
