/*
 * Shows the shopping cart as a RecyclerView list with three kinds of rows: one row per cart item,
 * an order-details row and a bottom message row. The adapter reads the shared `cartItems` list by
 * adapter position, so item rows must come first and follow the list's order. Each item row is
 * built from the cart item and its product, from flags stored in `sharedPreferences`, from the
 * per-variant `itemMessages` map and from the price display flags. Row actions such as changing
 * quantity, removing an item or moving it to favorites call the fragment's `deleteCartItem`,
 * `updateCartItem`, `onPlusClick`, `onMinusClick` and `navigate`, after first checking the
 * network. A failure while binding an item row is reported through `ErrorReportTask` and the row
 * stays partly bound.
 */
package com.brivadex.cart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.squareup.picasso.Picasso;
import com.brivadex.R;
import com.brivadex.activities.ProductDetailsActivity;
import com.brivadex.logging.AnalyticsLogger;
import com.brivadex.logging.CartHost;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import plobalapps.android.baselib.ImageTransformation;
import plobalapps.android.baselib.callbacks.DataCallback;
import plobalapps.android.baselib.customView.PicassoImageLoadedCallback;
import plobalapps.android.baselib.utils.AppDataHandler;
import plobalapps.android.baselib.utils.CartDataHelper;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.ErrorTags;
import plobalapps.android.baselib.helpers.NumberUtils;
import plobalapps.android.baselib.model.CartLineDetailsModel;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ProductOptions;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;

/**
 * Holds the cart state that the inner adapter reads on every bind. Every field here is shared with
 * `CartAdapter` and its listeners, so a change to one of them shows up only on the next bind of
 * the affected rows.
 */
public class CartFragment extends BaseFragment implements
        DataCallback {

    /**
     * Cleared during binding whenever a bound item reports an available quantity of -1, so its
     * value depends on which rows have been bound so far.
     */
    private boolean fromPlaceOrder;
    /**
     * Its `addToFavorites` result decides the flow in the "move to favorites" handlers: a return
     * of -1 makes the handler call `navigate(10, ...)` with a bundle that holds the product under
     * the wish-list key.
     */
    private AppDataHandler cartHelper;
    /**
     * Text for the extra-message row (view type 4). When it is null or empty, that row's text is
     * cleared.
     */
    private String bottomMessage;
    /**
     * Colour string passed to `Color.parseColor` for the extra-message row. If it can't be parsed,
     * the error is swallowed and the text keeps whatever colour the view already had.
     */
    private String bottomMessageColor;
    /**
     * Keyed by variant id. Each value is a JSON string with a "message" field and an optional
     * "color" field, and it is shown in an item row's `variantOption2` when the row's variant id
     * is a key.
     */
    private HashMap<String, String> itemMessages;

    /**
     * Adapter positions of item rows are used directly as indexes into this list, so the list must
     * be set before any item row is bound.
     */
    private ArrayList<ShoppingCartItem> cartItems = null;
    float subtotal, paymentAmount, discountAmount;
    /**
     * Control what the price area of a row shows. `showOriginalPrice` allows the struck-through
     * compare-at price. `showPercentage` allows the "% off" label, but only when the variant has a
     * discount above zero.
     */
    private boolean showOriginalPrice, showPercentage;
    boolean needToRegisterReceiver, isLoading;
    BroadcastReceiver cartReceiver;
    /**
     * Attached to the favorite view when a `FavoriteHeaderHolder` is created, so it must already
     * be assigned at that time or that header gets no click handler.
     */
    View.OnClickListener addFavoriteListener;

    /**
     * Opens a `CartItemDialog` for the item whose adapter position is stored as the clicked view's
     * tag.
     */
    class TagClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The tag must be an `Integer`, because the cast throws for any other type. A null tag
            // or a negative tag does nothing.
            Integer position = (Integer) v.getTag();
            if (position != null && position >= 0) {

                CartItemDialog dialog = new CartItemDialog(CartFragment.this, position);
                dialog.show();

            }

        }
    }

    /**
     * Picks how to bind each row from the holder's view type: 1 for a cart item, 2 for order
     * details, 4 for the extra message. No other type is bound in `onBindViewHolder`.
     */
    private class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Used twice for each item row: once for the first image request and once for the retry
         * inside that request's `onError` callback.
         */
        private Picasso imageLoader;

        /**
         * Holds no child views and has no case in `onBindViewHolder`, so its view stays as it was
         * inflated.
         */
        public class BlankHolder extends RecyclerView.ViewHolder {

            public BlankHolder(View view) {
                super(view);
            }
        }

        /**
         * Finds the message `TextView` once at creation, so binding for view type 4 only has to
         * set its text and colour.
         */
        public class ExtraMessageHolder extends RecyclerView.ViewHolder {
            TextView extraMessageText;

            public ExtraMessageHolder(View view) {
                super(view);
                extraMessageText = (TextView) view.findViewById(R.id.shopping_cart_extra_message_textview);
            }
        }

        /**
         * Writes its views into `favoriteView` and `itemsContainer`, which are fields of the
         * enclosing classes and not of the holder. Those fields therefore point at the views of
         * the most recently created header.
         */
        public class FavoriteHeaderHolder extends RecyclerView.ViewHolder {
            public FavoriteHeaderHolder(View view) {
                super(view);
                favoriteView = (RelativeLayout) view.findViewById(R.id.shopping_cart_faviorite_view);
                favoriteView.setOnClickListener(addFavoriteListener);
                itemsContainer = (LinearLayout) view.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);
            }
        }

    }
}
