/*
 * Fragment that holds payment, total and loading state in fields and opens a CartItemDialog for
 * whichever position a tapped view carries in its tag. Because it implements DataCallback, it can
 * be passed wherever that callback type is expected.
 */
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
import androidx.browser.customtabs.CustomTabsIntent;
import com.brivadex.R;
import com.brivadex.activities.MainActivityContainer;
import com.brivadex.logging.AppDetailsHelper;
import com.brivadex.logging.BaseWebBridge;
import com.brivadex.logging.CartHost;
import com.google.gson.Gson;
import ecommerce.plobalapps.shopify.cart.CartRepository;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.data.product.repository.ProductRepository;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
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
    float paymentAmount;
    private DotProgressBar progressBar;
    TextView totalText;
    boolean isLoading;
    boolean cartFlagSecondary;

    long lastClickTime;

    //order attributes
    private HashMap<String, String> attributeErrors;


    /**
     * One listener instance can serve many views, since the position travels in each view's tag;
     * the tag must be an Integer or null, as any other type makes the cast below throw
     * ClassCastException.
     */
    class TagClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A view whose tag was never set yields null here, and the click does nothing.
            Integer position = (Integer) v.getTag();
            if (position != null) {
                // Negative values such as -1 are skipped, so only positions from zero upward open
                // a dialog.
                if (position >= 0) {
                    // A fresh dialog is built on every valid click; for example, a tag of 2 opens
                    // one bound to this fragment and position 2.
                    new CartItemDialog(CartFragment.this, position).show();
                }
            }
        }
    }

}
