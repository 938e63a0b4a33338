/*
 * Defines a fragment that implements DataCallback and holds references to several layouts, a total
 * TextView, a CartHelper, three lists of IntegrationsModel, a loading flag and three float
 * amounts. Its inner click listener reads a position from the tapped view's tag and opens a
 * CartItemDialog bound to this fragment for that position.
 */
package com.brivadex.cart;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.brivadex.R;
import com.brivadex.adapters.ProductAdapter;
import com.brivadex.logging.AppDetailsHelper;
import com.brivadex.logging.CartHost;
import com.google.android.material.textfield.TextInputLayout;
import com.shopify.buy3.Storefront;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

import ecommerce.plobalapps.shopify.integrations.limespot.LimeSpotTask;
import ecommerce.plobalapps.shopify.api.products.ProductListTask;
import plobalapps.android.baselib.callbacks.DataCallback;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.utils.AppConstants;
import plobalapps.android.baselib.utils.CartHelper;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.ObserverModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ShoppingCartItem;

public class CartFragment extends BaseFragment implements DataCallback {

    private LinearLayout bottomLayout, footerIntegrationLayout, formContainer, belowLineItemsContainer, aboveLineItemIntegrationLayout;
    TextView totalText;
    CartHelper cartHelper2;

    boolean cartFlagSecondary;
    private ArrayList<IntegrationsModel> middleIntegrationItems, aboveLineItemIntegrationItems, integrations;

    boolean isLoading;

    float subtotal, paymentAmount, discountAmount;


    /**
     * The position comes from each clicked view's tag rather than from listener state, so one
     * instance can serve any number of views.
     */
    class TagClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The tag must be an Integer or unset; a tag of any other type makes this cast throw
            // ClassCastException.
            Integer pos = (Integer) view.getTag();
            // An unset tag and negative values open nothing, so a tag of -1 is ignored while a tag
            // of 3 opens the dialog for position 3.
            if (pos != null && pos >= 0) {
                // The dialog receives the enclosing fragment along with the position.
                CartItemDialog cartItemDialog = new CartItemDialog(CartFragment.this, pos);
                cartItemDialog.show();
            }
        }
    }

}
