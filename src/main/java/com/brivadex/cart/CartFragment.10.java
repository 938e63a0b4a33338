/*
 * Displays the cart as a RecyclerView list with one row per cart item, followed by footer rows.
 * The footers are a favourite header, a blank row and an optional message row. The adapter and the
 * edit dialog share the fragment's cartItems list: the adapter replaces it, and the dialog reads
 * entries from it by row position. Clicking a row opens CartItemDialog, which shows the matching
 * variant's options and the current quantity. A changed quantity is passed back to the fragment
 * through updateCartItem.
 */
package com.brivadex.cart;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.brivadex.R;
import com.brivadex.logging.AnalyticsLogger;
import com.brivadex.logging.CartHost;
import com.squareup.picasso.Picasso;
import java.util.ArrayList;
import plobalapps.android.baselib.ImageLoaderFactory;
import plobalapps.android.baselib.callbacks.DataCallback;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.ErrorTags;
import plobalapps.android.baselib.model.ImageConfigModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ProductOptions;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;

/**
 * Shopping Cart shows items added to cart.
 */
public class CartFragment extends BaseFragment implements DataCallback {

    /**
     * footerView and footerView2 are handed as-is to the holders for view types 2 and 3, so they
     * must be set before the adapter creates those rows; the adapter never inflates them.
     */
    private View footerView = null;
    /**
     * Reset to zero by the edit dialog whenever a changed quantity is sent to updateCartItem.
     */
    private int cartItemCount = 0;
    /**
     * Adapter positions index this list directly, both in the adapter and in the edit dialog; when
     * it is null or empty getItemCount returns 0, so no rows or footers show at all.
     */
    private ArrayList<ShoppingCartItem> cartItems = null;

    /**
     * Written by the flag-taking adapter constructor and by updateItems; the value lives on the
     * fragment, not on the adapter.
     */
    private boolean fromPlaceOrder;


    /**
     * Reads the row position stored as an Integer tag on the clicked view; a missing tag or a
     * negative value opens nothing.
     */
    class TagClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Integer pos = (Integer) v.getTag();
            if (pos != null && pos >= 0) new CartItemDialog(CartFragment.this, pos).show();
        }
    }
    /**
     * Decides the image size of item rows; when null, rows get -1 for both width and height.
     */
    private ImageConfigModel imageConfig;



}
