/*
 * Drives the cart screen. It runs onload integration hooks that post the app and cart details and
 * hold back the checkout button until the awaited hooks answer. It builds local-delivery date and
 * time pickers that write the chosen slot into the order attributes. It also gives text views a
 * collapsible "view more"/"view less" label. Validation responses route the user to login or on to
 * checkout creation, and the checkout web view is opened last. orderAttributes, hooks,
 * integrations, awaitedIds and checkoutStatusMap are shared by all of these steps, and most of
 * them are forwarded to the login and checkout screens.
 */
package com.brivadex.cart;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.brivadex.MyApplication;
import com.brivadex.R;
import com.brivadex.activities.LoginActivity;
import com.brivadex.activities.MainActivityContainer;
import com.brivadex.logging.AnalyticsLogger;
import com.brivadex.logging.AppDetailsHelper;
import com.brivadex.logging.CartHost;
import com.brivadex.logging.CheckoutRequest;
import com.google.android.material.textfield.TextInputLayout;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.tasks.CreateCheckoutTask;
import ecommerce.plobalapps.shopify.tasks.IntegrationHook;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plobalapps.android.baselib.callbacks.DataCallback;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.ObserverModel;
import plobalapps.android.baselib.model.PaymentOptionsModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.integrations.CartLocalDeliveryModel;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.CartHelper;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.ErrorTags;

/**
 * Fragment whose callbacks (integration responses, picker dialogs, validation messages, checkout
 * tasks) all mutate the shared fields below, so the fields must be set up before any of those
 * callbacks fire.
 */
public class CartFragment extends BaseFragment implements DataCallback {
    /**
     * Only paymentAmount is read here; it is forwarded as the "payment_amount" extra to the
     * web-checkout login and to the checkout container.
     */
    float subtotal, paymentAmount, discountAmount;
    private DotProgressBar progressBar;
    TextView totalText;
    /**
     * Set to "" when validation passes with no clear-checkout step pending, and to the cart's web
     * URL otherwise.
     */
    private String cartId;
    /**
     * Holds the validation bundle's cartValid string, which is compared case-insensitively with
     * "true".
     */
    private String cartValid;
    boolean isLoading;
    /**
     * isBusy decides whether a failed validation shows the retry popup or re-runs
     * onFragmentVisible(true). clearCheckoutPending switches validation and checkout to the branch
     * that reuses the cart web URL and clears any existing checkout.
     */
    private boolean isBusy, deleteInProgress, clearCheckoutPending;
    CartHelper cartHelper2;
    /**
     * Becomes true after a successful list refresh and is handed to each new CartAdapter.
     */
    private boolean fromPlaceOrder;
    /**
     * Maps an integration id to its chosen value, such as a local-delivery slot. It is passed to
     * login intents and to checkout creation only when non-empty.
     */
    private HashMap<String, String> orderAttributes;
    /**
     * Integrations whose response stored the address checkout hook and that carry observer models;
     * an entry is removed whenever that hook is dropped.
     */
    private ArrayList<IntegrationsModel> observedIntegrations;
    /**
     * Ids of integrations whose onload hook must answer before checkout is allowed.
     */
    private ArrayList<String> awaitedIds;
    /**
     * Maps an action name to its params JSON string. Only "setCheckoutBehaviourWithAddress" is
     * stored here, and the whole map goes to LoginActivity when that key is present.
     */
    private HashMap<String, String> hooks;
    /**
     * Maps an integration id to whether its hook has answered: false when the request goes out and
     * true when a response arrives, after which updateCheckoutState is called.
     */
    private HashMap<String, Boolean> checkoutStatusMap;

    // Opens the item dialog for the position stored in the clicked view's tag
    class TagClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The tag must be an Integer; any other tag type throws here, and a null or negative
            // position is ignored.
            Integer position = (Integer) view.getTag();
            if (position != null && position >= 0) {
                new CartItemDialog(CartFragment.this, position).show();
            }
        }
    }
}
