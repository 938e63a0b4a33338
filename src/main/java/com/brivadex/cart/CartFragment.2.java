/*
 * Shows the shopping cart: an asynchronous cart-config request fills the screen, listing the cart
 * items whose product type is null and building a footer of price rows. The same config switches
 * the coupon, gift-card, form and integration sections on or off. displayOrderDetails adds up the
 * signed row amounts into paymentAmount, and updateCartSummary then shows that total with the item
 * count and attaches the checkout listener, so the two must run in that order. Outgoing requests
 * go through navigate to the host BaseActivity together with this fragment's messenger. Replies
 * arrive as Messages and are handled by the handle…Result methods. The list's scroll position is
 * kept across pause and resume in a static Bundle that every instance shares.
 */
package com.brivadex.cart;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivadex.MainMenuTypeThree;
import com.brivadex.MyApplication;
import com.brivadex.R;
import com.brivadex.activities.BaseActivity;
import com.brivadex.activities.LoginActivity;
import com.brivadex.adapters.ProductAdapter;
import com.brivadex.logging.AnalyticsLogger;
import com.brivadex.logging.AnalyticsTracker;
import com.brivadex.logging.AppDetailsHelper;
import com.brivadex.logging.CartHost;
import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.data.cart.CartState;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plobalapps.android.baselib.callbacks.DataCallback;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.OrderDetailsItemModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppDataHandler;
import plobalapps.android.baselib.utils.AppLog;
import plobalapps.android.baselib.utils.CartDataHelper;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.ErrorTags;

public class CartFragment extends BaseFragment implements DataCallback {
    /**
     * paymentAmount is reset to 0 and rebuilt as a signed sum on every displayOrderDetails pass,
     * and both the footer total and the summary bar show it.
     */
    float subtotal, paymentAmount, discountAmount;

    /**
     * Static, so one saved scroll state is shared by every instance of this fragment; it stays
     * null until the first onPause.
     */
    private static Bundle cartState;
    private DotProgressBar progressBar;
    /**
     * isLoading holds the config's has_gift_card flag and cartFlagSecondary its
     * has_discount_coupon flag. Each config response first resets them to false and true.
     */
    boolean isLoading, cartFlagSecondary;
    CartDataHelper cartHelper;
    private RelativeLayout loadingLayout, couponCodeLayout, giftCardLayout;

    /**
     * Filled from the config's restricted_action_ids only when that array is non-empty; otherwise
     * it keeps its previous value, which starts as null.
     */
    private ArrayList<String> awaitedIds;
    private ArrayList<IntegrationsModel> integrations, middleIntegrationItems, aboveLineItemIntegrationItems;
    /**
     * Recomputed in updateCartSummary: true when any cart item has a non-empty selling plan id, in
     * which case the gift-card section is hidden.
     */
    private boolean clearCheckoutPending;
    /**
     * Built from the config's "reviews" object; when it is non-empty, recommendation products are
     * loaded with these identifiers instead of the price-only load.
     */
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    TextView totalText;
    private boolean isBusy;
    private LinearLayout footerIntegrationLayout, formContainer, bottomLayout;
    BroadcastReceiver cartReceiver;

    /**
     * Holds the filtered list from the latest displayCartItems call; updateCartSummary counts its
     * quantities.
     */
    private ArrayList<ShoppingCartItem> cartItems = null;

    /**
     * Reads the row position from the clicked view's tag, which must be an Integer or the cast
     * fails. A null or negative tag is ignored; any other value opens a CartItemDialog for that
     * position.
     */
    class TagClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Integer position = (Integer) v.getTag();
            if (position != null && position >= 0) {
                CartItemDialog dialog = new CartItemDialog(CartFragment.this, position);
                dialog.show();
            }
        }
    }

}
