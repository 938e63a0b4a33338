/*
 * Shopping-cart screen: an adapter renders cart lines with plus and minus quantity controls, along
 * with header, message and blank rows, and the listeners turn taps into quantity changes, item
 * dialogs or a place-order attempt. The cartItems list is shared by all of them, and adapter
 * positions index straight into it. Placing an order runs these checks in order: a one-second
 * debounce, network, attributes, the receiver flag, stock and required integration fields. Only
 * then does it raise a cta_click integration event, whose callback sends analytics and the
 * validate request. A Handler routes asynchronous results to per-result methods by message code.
 */
package com.brivadex.cart;

import android.content.BroadcastReceiver;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.squareup.picasso.Picasso;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.brivadex.R;
import com.brivadex.logging.AnalyticsLogger;
import com.brivadex.logging.AnalyticsTracker;
import com.brivadex.logging.AppDetailsHelper;
import com.brivadex.logging.CartHost;

import plobalapps.android.baselib.callbacks.DataCallback;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.utils.CartHelper;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ShoppingCartItem;

public class CartFragment extends BaseFragment implements DataCallback {
    CartHelper cartHelper2;
    BroadcastReceiver cartReceiver;
    /**
     * While true, the place-order listener refuses to continue and shows the validation-failed
     * popup, whatever the stock state.
     */
    private boolean isReceiverRegistered;
    /**
     * Both quantity handlers reset this to 0 before any other step, even when the network check
     * then fails.
     */
    private int cartItemCount = 0;
    /**
     * Null until loaded; adapter positions and the place-order scroll target are computed from its
     * size.
     */
    private ArrayList<ShoppingCartItem> cartItems = null;
    /**
     * Required-field validation before placing an order runs only when this list is non-null and
     * non-empty.
     */
    private ArrayList<IntegrationsModel> integrations;
    private DotProgressBar progressBar;
    TextView totalText;
    float paymentAmount;
    View.OnClickListener addFavoriteListener;
    /**
     * SystemClock.elapsedRealtime() of the last place-order tap that passed the debounce; it
     * starts at 0.
     */
    long lastClickTime;

    private class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Assigns the fragment's favoriteView and itemsContainer fields, so the fragment always
         * refers to the most recently created header. The click listener is whatever
         * addFavoriteListener held at construction; reassigning that field later does not affect
         * existing headers.
         */
        public class FavoriteHeaderHolder extends RecyclerView.ViewHolder {
            public FavoriteHeaderHolder(View v) {
                super(v);
                favoriteView = (RelativeLayout) v.findViewById(R.id.shopping_cart_faviorite_view);
                favoriteView.setOnClickListener(addFavoriteListener);
                itemsContainer = (LinearLayout) v.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);


            }

        }

        public class ExtraMessageHolder extends RecyclerView.ViewHolder {
            TextView extraMessageText;

            public ExtraMessageHolder(View v) {
                super(v);
                extraMessageText = (TextView) v.findViewById(R.id.shopping_cart_extra_message_textview);
            }

        }

        /**
         * Carries no bound views; used for rows that need only an empty layout.
         */
        public class BlankHolder extends RecyclerView.ViewHolder {
            public BlankHolder(View v) {
                super(v);
            }
        }

    }

    /**
     * Expects the clicked view's tag to be the item's adapter position as an Integer. A null or
     * negative tag is ignored; otherwise a CartItemDialog opens for that position.
     */
    class TagClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Integer posTag = (Integer) v.getTag();
            if (posTag != null && posTag >= 0) {
                new CartItemDialog(CartFragment.this, posTag).show();
            }
        }
    }
}
