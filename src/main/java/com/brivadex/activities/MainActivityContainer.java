/*
 * Hosts one screen inside a single activity, choosing the fragment from the "container_id" in the
 * JSON string passed as the "feature_details" extra. onCreate parses that extra and the other
 * launch extras into fields, and registers two local broadcast receivers that onDestroy removes.
 * onStart then calls createFragment and showFragment; the image list is the exception and waits
 * for onServiceConnected. showFragment builds the fragment's argument bundle, replaces the content
 * frame with containerId as the tag, and records the fragment in currentFragment. Menu
 * preparation, resume refresh, broadcasts and request results branch on that field's type, while
 * back handling looks the fragment up by its tag.
 */
package com.brivadex.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivadex.R;
import com.brivadex.cart.AccountFragment;
import com.brivadex.cart.AddressListDialogFragment;
import com.brivadex.cart.CartAdapter;
import com.brivadex.cart.CartFragment;
import com.brivadex.cart.CartFragment2;
import com.brivadex.cart.CategoryGridFragment;
import com.brivadex.cart.DefaultCategoryFragment;
import com.brivadex.cart.EditFormFragment;
import com.brivadex.cart.EditProfileFragment;
import com.brivadex.cart.HomeFragment;
import com.brivadex.cart.HomeFragment2;
import com.brivadex.cart.HomeGridFragment;
import com.brivadex.cart.ImageGridFragment;
import com.brivadex.cart.ImageListFragment;
import com.brivadex.cart.MorePageFragment;
import com.brivadex.cart.OffersFragment;
import com.brivadex.cart.OrdersFragment;
import com.brivadex.cart.PhoneNumberFragment;
import com.brivadex.cart.ProfileFragment;
import com.brivadex.cart.ProfileFragment2;
import com.brivadex.cart.PullNotificationsFragment;
import com.brivadex.cart.SearchFragment;
import com.brivadex.cart.SettingsFragment;
import com.brivadex.cart.ShoppingCartFragment;
import com.brivadex.cart.WishListFragment;
import com.brivadex.cart.chat.SupportChatFragment;
import com.brivadex.logging.AppDetailsHelper;
import com.brivadex.logging.CartHost;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import org.json.JSONObject;

import plobalapps.android.baselib.listeners.ComponentEventListener;
import plobalapps.android.baselib.listeners.RequestResultListener;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.CustomerImageModel;
import plobalapps.android.baselib.model.PaymentOptionsModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppDataHandler;
import plobalapps.android.baselib.utils.AppLog;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.ErrorTags;

/**
 * As the host for cart, request and component callbacks, the activity passes each result to
 * whichever fragment is shown and drops callbacks that match no handled fragment type.
 */
public class MainActivityContainer extends BaseActivity implements View.OnClickListener, CartHost, RequestResultListener, ComponentEventListener {

    /**
     * Assigned in showFragment just before the transaction is built. If it is still null when
     * onBackPressed reads it, the exception is caught there and back falls through to the default
     * exit.
     */
    protected FragmentManager fragmentManager;
    /**
     * The fragment most recently handed to showFragment or setWishListFragment. It is set right
     * after commit, before the transaction runs. createFragment hands this same instance back when
     * the requested type matches, so repeated onStart calls reuse one fragment for those types.
     */
    private Fragment currentFragment;

    /**
     * Picks the fragment in createFragment, tags it in the fragment manager and selects the case
     * in onPrepareOptionsMenu. If onCreate's parsing fails it stays empty, createFragment's switch
     * then returns null, and showFragment only logs.
     */
    private String containerId = "";
    /**
     * Parsed from the "feature_details" extra. It stays null when that extra is missing or is not
     * valid JSON, and containerId then stays empty as well.
     */
    private JSONObject featureDetails;
    private String previousTag = "";
    private String currentTag = "";
    private String nextTag = "";
    /**
     * Read from the launch intent. It is copied into the fragment arguments under the same
     * resource key, together with the payment amount, order id and payment model, only in
     * showFragment's full-argument branch.
     */
    private boolean isFromBuyNow = false;
    private float paymentAmount;
    private String orderId;
    private PaymentOptionsModel paymentOptions;
    /**
     * Never changed here, so every fragment given the full argument set receives true under
     * "is_MainActivityContainer".
     */
    private boolean isMainActivityContainer = true;
    private boolean isSubcategory = false;
    /**
     * The "TAG" bundle extra. When present it becomes the fragment's argument bundle itself, so
     * every key showFragment adds is written into this same object. For a category container it
     * also selects the reduced argument set.
     */
    private Bundle tagBundle = null;
    /**
     * Filled by createFragment for the category, profile, home and cart cases, or by
     * showFragment's full-argument branch. The search block of showFragment reads it before that
     * branch runs, so on a first search display it is usually still empty.
     */
    private String appFeatureId = "";
    /**
     * Set only from the "position" extra in onServiceConnected. It is forwarded to the fragment
     * only when greater than zero.
     */
    private int position = 0;
    private String layoutId = "";
    private String path = "";
    private boolean favourite = false;
    private boolean isDeeplink = false;
    private boolean supportChat = false;
    /**
     * Becomes false when the feature has no usable title, and a deeplinked search then receives
     * is_title false. Nothing sets it back to true.
     */
    private boolean showTitle = true;

    /**
     * Comes from the feature's "search_key". It is forwarded only when a search or support chat
     * container was opened as a deeplink.
     */
    private String searchKey = "";

    ArrayList<CustomerImageModel> customerImages;
    private String responseData;
    /**
     * Launch source. The value "Splash Screen", compared ignoring case, hides the toolbar in
     * onStart and makes showFragment forward responseData.
     */
    public String sourcePage;
    /**
     * Checked by the cart update receiver, whose badge handling runs only while the cart is
     * enabled.
     */
    private AppDataHandler baseHelper;
    private AppDetailsHelper appSession;
    /**
     * Listens for "cart_update_broadcast". The menu is prepared again, so the toolbar's cart badge
     * shows the new count. The edit button acts only when the cart is enabled and the current
     * fragment is a ShoppingCartFragment. cartCountView is only assigned in onPrepareOptionsMenu,
     * so a broadcast that arrives before the menu is built throws. The empty catch turns that into
     * a no-op.
     */
    private BroadcastReceiver cartUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            invalidateOptionsMenu();
            try {
                if (baseHelper.isCartEnabled()) {
                    if (currentFragment != null && currentFragment instanceof ShoppingCartFragment) {
                        if (getCartItems().size() > 0) {
                            cartCountView.setVisibility(View.VISIBLE);
                        } else {
                            cartCountView.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    };
    /**
     * Listens for "payment_polling_broadcast". When the shown fragment is a CartFragment, it calls
     * onPaymentStatusUpdated and then marks the fragment visible again, the same refresh onResume
     * performs. Other fragment types ignore the broadcast, and any exception is dropped.
     */
    private BroadcastReceiver paymentPollingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (currentFragment != null) {
                    if (currentFragment instanceof CartFragment) {
                        onPaymentStatusUpdated();
                        ((CartFragment) currentFragment).onFragmentVisible(true);
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Reads the launch extras into fields before any fragment exists; showFragment later copies
     * them into the fragment's arguments. All parsing shares one try block. The first failing
     * lookup therefore skips the remaining fields and the receiver registration, and is only
     * reported.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_container);

        Intent intent = getIntent();
        // The buy-now flag stays false when the extra is absent.
        if (intent != null && intent.hasExtra(getString(R.string.tag_is_from_buy_now))) {
            isFromBuyNow = intent.getBooleanExtra(getString(R.string.tag_is_from_buy_now), false);
        }
        AppLog.log("is_from_buy_now", getClass().getSimpleName() + " " + String.valueOf(isFromBuyNow));

        // The payment model is read only when the extra is present. Otherwise paymentOptions stays
        // null and a null parcelable goes into the fragment arguments.
        if (intent != null && intent.hasExtra(getString(R.string.tag_payment_model))) {
            paymentOptions = intent.getParcelableExtra(getString(R.string.tag_payment_model));
            AppLog.log("payment_model", "Mode " + paymentOptions.getName());
        } else {
            AppLog.log("payment_model", "Mode Not Received");
        }

        appSession = AppDetailsHelper.getInstance();

        // A missing "payment_amount" gives 0 and a missing "orderId" gives null; both are
        // forwarded unchanged.
        paymentAmount = getIntent().getFloatExtra("payment_amount", 0);
        orderId = getIntent().getStringExtra("orderId");

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        RelativeLayout liveStreamButtonLayout = (RelativeLayout) findViewById(R.id.layout_live_Streaming_button);
        // Both floating controls start hidden, whatever the container.
        fab.setVisibility(View.GONE);
        liveStreamButtonLayout.setVisibility(View.GONE);
        baseHelper = AppDataHandler.getInstance(this);

        try {
            if (intent != null) {
                // getExtras returns null for an intent without extras, and the getString below
                // then throws. The catch reports this and leaves containerId empty.
                Bundle featureBundle = intent.getExtras();
                /* Read container id from feature bundle*/
                String featureDetailsJson = featureBundle.getString("feature_details");
                featureDetails = new JSONObject(featureDetailsJson);
                // "container_id" is the one required key. The optional keys after it keep their
                // false or empty defaults when absent.
                containerId = featureDetails.getString("container_id");
                if (featureDetails.has("favourite")) {
                    // favourite is forwarded to the fragment only when it is true.
                    favourite = featureDetails.getBoolean("favourite");
                }

                if (featureDetails.has("is_deeplink")) {
                    isDeeplink = featureDetails.getBoolean("is_deeplink");
                }

                if (intent.hasExtra("support_chat")) {
                    supportChat = intent.getBooleanExtra("support_chat", false);
                }


                if (featureDetails.has("search_key")) {
                    searchKey = featureDetails.getString("search_key");
                }

                if (featureDetails.has("isSubcategory")) {
                    isSubcategory = featureDetails.getBoolean("isSubcategory");
                }

                if (featureDetails.has("path")) {
                    path = featureDetails.getString("path");
                }

                if (featureDetails.has("layout_id")) {
                    layoutId = featureDetails.getString("layout_id");
                }

                // The same "TAG" bundle is read again in onServiceConnected, so both paths see it.
                if (intent.hasExtra("TAG")) {
                    tagBundle = intent.getBundleExtra("TAG");
                }
                if (intent.hasExtra("SOURCE PAGE")) {
                    sourcePage = intent.getStringExtra("SOURCE PAGE");
                }
                if (intent.hasExtra("response_data")) {
                    responseData = intent.getStringExtra("response_data");
                }
            }
            // Registration sits inside the try, so it happens only when all the parsing above
            // completes without an exception.
            LocalBroadcastManager.getInstance(this).registerReceiver(cartUpdateReceiver, new IntentFilter("cart_update_broadcast"));
            LocalBroadcastManager.getInstance(this).registerReceiver(paymentPollingReceiver, new IntentFilter("payment_polling_broadcast"));
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorTags.ERROR_SOURCE, ErrorTags.ERROR_TYPE, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Click events routed to the activity's own listener are ignored.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Container activity onStart life cycle
     */
    @Override
    protected void onStart() {
        // onStart runs each time the screen becomes visible again. The fragment is therefore
        // created or reused, and the transaction repeated, on every return.
        super.onStart();
        //Set toolbar hidden if this call is from splash
        if (!TextUtils.isEmpty(sourcePage) && sourcePage.equalsIgnoreCase("Splash Screen")) {
            View view = toolbarContainer;
            view.setVisibility(View.GONE);
        }
        // Only the image list is deferred to onServiceConnected; every other container is shown
        // here.
        if (!containerId.equalsIgnoreCase("CONTAINER_IMAGES_LIST")) {
            /* Show the fragment of container id*/
            showFragment(createFragment(containerId), featureDetails, tagBundle, position);
        }

    }

    /**
     * Builds the argument bundle in a fixed order: title first, then the search and support-chat
     * keys, then either the reduced category set or the full set, then position, product and order
     * keys. A null fragment, from an unknown container id or a failed profile lookup, is only
     * logged. Any exception, such as a missing "feature_name", is reported and leaves the previous
     * fragment on screen.
     */
    public void showFragment(Fragment fragment, JSONObject featureDetails, Bundle tagBundle, int position) {

        try {
            if (fragment != null) {// Check whether fragment is not null



                Bundle containerBundle;
                // Without a "TAG" bundle, a fresh Bundle carries the arguments.
                if (tagBundle != null) {
                    containerBundle = tagBundle;
                } else {
                    containerBundle = new Bundle();
                }
                // getString throws if "feature_name" is missing. A JSON null comes back as the
                // text "null", which the next check treats as having no title.
                String title = featureDetails.getString("feature_name").trim();

                if (TextUtils.isEmpty(title) || title.toString().equals("null")) {
                    setTitle("");
                    showTitle = false;
                } else {
                    // Html.fromHtml renders markup in the feature name, so "Shop &amp; Save" is
                    // shown as "Shop & Save".
                    setToolbarTitle(Html.fromHtml(title));
                }


                if (favourite) {
                    containerBundle.putBoolean("favourite", favourite);
                }

                // On a splash launch, the prefetched response is handed to the fragment along with
                // the source marker.
                if (!TextUtils.isEmpty(sourcePage) && sourcePage.equalsIgnoreCase("Splash Screen")) {
                    containerBundle.putString("response_data", responseData);
                    containerBundle.putString("SOURCE PAGE", "Splash Screen");
                }
                // "CONTAINER_SEARCH" and "4", the support chat id in createFragment, get the same
                // extra keys.
                if (containerId.equals("CONTAINER_SEARCH") || containerId.equalsIgnoreCase("4")) {
                    if (!TextUtils.isEmpty(appFeatureId)) {
                        containerBundle.putString("app_feature_id", appFeatureId);
                    }
                    if (isDeeplink) {
                        containerBundle.putBoolean("is_deeplink", isDeeplink);
                        if (!TextUtils.isEmpty(searchKey)) {
                            containerBundle.putString("search_key", searchKey);
                        }
                        // is_title is only ever put as false; when a title exists the fragment
                        // sees no key at all.
                        if (!showTitle) {
                            containerBundle.putBoolean("is_title", showTitle);
                        }
                    }
                }


                // A category opened with a "TAG" bundle keeps whatever that bundle holds and gains
                // only the layout, subcategory, path and feature keys. App details, feature
                // details and payment data are added only in the else branch.
                if (tagBundle != null && containerId.equals("CONTAINER_CATEGORY")) {
                    // layout_id is passed only for the category 3, 4 and 5 layouts, compared
                    // ignoring case.
                    if (!TextUtils.isEmpty(layoutId) && (layoutId.equalsIgnoreCase(getString(R.string.layout_id_category_3)) || layoutId.equalsIgnoreCase(getString(R.string.layout_id_category_4)) || layoutId.equalsIgnoreCase(getString(R.string.layout_id_category_5)))) {
                        containerBundle.putString("layout_id", layoutId);
                    }
                    if (isSubcategory) {
                        containerBundle.putBoolean("isSubcategory", isSubcategory);
                    }
                    if (!TextUtils.isEmpty(path)) {
                        containerBundle.putString("path", path);
                    }
                    if (!TextUtils.isEmpty(appFeatureId)) {
                        containerBundle.putString("app_feature_id", appFeatureId);
                    }
                } else {
                    // Full argument set: used for every other container, and for a category opened
                    // without a "TAG" bundle.
                    containerBundle.putString("app_details", appSession.getAppDetails(this).toString());//Pass the app details to the fragment
                    containerBundle.putString("feature_details", featureDetails.toString());
                    containerBundle.putFloat("payment_amount", paymentAmount);
                    containerBundle.putString("orderId", orderId);
                    if (featureDetails.has("app_feature_id")) {
                        containerBundle.putString("app_feature_id", featureDetails.getString("app_feature_id"));
                        // Remembers the feature id so that a later search display in this activity
                        // can pass it on.
                        appFeatureId = featureDetails.getString("app_feature_id");
                    }
                    containerBundle.putBoolean("is_MainActivityContainer", isMainActivityContainer);
                    containerBundle.putString("typeOfCart", "secondary");
                    containerBundle.putBoolean(getString(R.string.tag_is_from_buy_now), isFromBuyNow);
                    containerBundle.putParcelable(getString(R.string.tag_payment_model), paymentOptions);
                }
                // Zero, the default when onServiceConnected never read a position, is not
                // forwarded.
                if (position > 0) {
                    containerBundle.putInt("position", position);
                }
                // Product and variant ids are forwarded only as a pair; one without the other is
                // dropped.
                if (getIntent().hasExtra("product_id") && getIntent().hasExtra("variant_id")) {
                    containerBundle.putString("product_id", getIntent().getStringExtra("product_id"));
                    containerBundle.putString("variant_id", getIntent().getStringExtra("variant_id"));
                }

                // The orders screen always receives layout_id, even when it is empty.
                if (containerId.equals("CONTAINER_MY_ORDERS")) {
                    containerBundle.putString("layout_id", layoutId);
                }

                fragmentManager = getSupportFragmentManager(); // Get fragment manager from activity
                // Arguments are attached before the transaction is built, so the fragment already
                // has them when it is created.
                fragment.setArguments(containerBundle);//Set the bundle to fragment

                FragmentTransaction manager = fragmentManager.beginTransaction();//Create fragment transaction
                // Using containerId as the tag is what lets onBackPressed find this fragment again
                // with findFragmentByTag.
                manager.replace(R.id.main_frame_container, fragment, containerId);

                // commit schedules the transaction rather than running it at once, so
                // currentFragment points to the new fragment before it is attached.
                manager.commit();
                currentFragment = fragment;

            } else {
                AppLog.log("MainMenuTypeThree", "Error in creating fragment");
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorTags.ERROR_SOURCE, ErrorTags.ERROR_TYPE, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Lets a fragment change the toolbar title, using the same empty and "null" rules as
     * showFragment but without touching showTitle.
     */
    @Override
    public void updateTitle(String key, String title) {
        if (TextUtils.isEmpty(title) || title.toString().equals("null")) {
            setTitle("");
        } else {
            setToolbarTitle(Html.fromHtml(title));
        }
    }

    /**
     * Rereads the launch intent to refresh tagBundle and position, and shows only the image list
     * container. The check and call after the block use the containerId and featureDetails fields
     * set by onCreate. The same-named values parsed inside the block are local to it.
     */
    @Override
    protected void onServiceConnected(ComponentName className, IBinder arg1) {
        try {
            Intent intent = getIntent();
            if (intent != null) {
                Bundle featureBundle = intent.getExtras();
                /* Read container id from feature bundle*/
                String featureDetailsJson = featureBundle.getString("feature_details");
                JSONObject featureDetails = new JSONObject(featureDetailsJson);
                String containerId = featureDetails.getString("container_id");
                customerImages = new ArrayList<>();
                if (intent.hasExtra("TAG")) {
                    tagBundle = intent.getBundleExtra("TAG");
                }
                // A failure reading "position" is ignored, and the previous value is kept.
                try {
                    if (intent.hasExtra("position")) {
                        position = intent.getIntExtra("position", 0);
                    }
                } catch (Exception e) {

                }
            }
            if (containerId.equalsIgnoreCase("CONTAINER_IMAGES_LIST")) {
                showFragment(createFragment(containerId), featureDetails, tagBundle, position);
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorTags.ERROR_SOURCE, ErrorTags.ERROR_TYPE, getClass().getSimpleName()).execute();
        }

    }

    /**
     * Maps a container id to a fragment and, as a side effect, stores the id in the containerId
     * field. For orders, search, wish list, the category grid and list layouts, support chat,
     * phone verification, account, edit form and both cart layouts, an already shown fragment of
     * the same type is returned instead of a new one. Any unlisted id returns null, which
     * showFragment logs.
     */
    private Fragment createFragment(String containerId) {
        AppLog.log("appdebug", "container_id " + containerId);
        this.containerId = containerId;
        switch (containerId) {
            case "CONTAINER_IMAGES_LIST":
                return new ImageListFragment();
            case "CONTAINER_IMAGES_GRID":
                return new ImageGridFragment();
            case "CONTAINER_MY_ORDERS":
                if (currentFragment != null) {
                    if (currentFragment instanceof OrdersFragment) {
                        return currentFragment;
                    }
                }
                return new OrdersFragment();
            case "CONTAINER_SEARCH": // If the container is search
                if (currentFragment != null) {
                    if (currentFragment instanceof SearchFragment) {
                        return currentFragment;
                    }
                }
                return new SearchFragment();
            case "CONTAINER_WISHLIST": // if container is wishlist
                if (currentFragment != null) {
                    if (currentFragment instanceof WishListFragment) {
                        return currentFragment;
                    }
                }
                return new WishListFragment();
            // The category layout is looked up from the configured feature: by app_feature_id when
            // present, otherwise from the shop-categories feature. A failed lookup leaves the
            // layout empty, which selects DefaultCategoryFragment.
            case "CONTAINER_CATEGORY": // if container is category

                String layoutIdCategory = "";
                try {
                    if (featureDetails.has("app_feature_id")) {
                        appFeatureId = featureDetails.getString("app_feature_id");
                        layoutIdCategory = analyticsTracker.getFeatureById(appFeatureId).getString("layout_id");
                    } else {
                        JSONObject featureDetails = analyticsTracker.getFeatureByKey(getString(R.string.config_shop_categories));
                        layoutIdCategory = featureDetails.getString("layout_id");
                    }
                } catch (Exception e) {

                }
                // Layout 4, ignoring case, gives the grid. Layout 2 ignoring case, or layout 3
                // matched exactly, gives CartAdapter. Any other value falls through to the default
                // fragment.
                if (layoutIdCategory.equalsIgnoreCase(getString(R.string.layout_id_category_4))) {
                    if (currentFragment != null) {
                        if (currentFragment instanceof CategoryGridFragment) {
                            return currentFragment;
                        }
                    }
                    return new CategoryGridFragment();
                } else if (layoutIdCategory.equalsIgnoreCase(getString(R.string.layout_id_category_2)) || layoutIdCategory.equals(getString(R.string.layout_id_category_3))) {

                    if (currentFragment != null) {
                        if (currentFragment instanceof CartAdapter) {
                            return currentFragment;
                        }
                    }
                    return new CartAdapter();
                } else {
                    return new DefaultCategoryFragment();
                }
            case "4":
                // if container is support chat
                invalidateOptionsMenu();
                if (currentFragment != null) {
                    if (currentFragment instanceof SupportChatFragment) {
                        return currentFragment;
                    }
                }
                return new SupportChatFragment();

            case "7":

                return new MorePageFragment();

            case "phone_number_verification":
                if (currentFragment != null) {
                    if (currentFragment instanceof PhoneNumberFragment) {
                        return currentFragment;
                    }
                }
                return new PhoneNumberFragment();

            case "edit_profile_info":
                return new EditProfileFragment();

            case "3":
                return new OffersFragment();

            // appSession picks the profile fragment from the feature JSON. If the lookup throws,
            // null is returned and showFragment only logs it.
            case "5": // if container is profile details
                Fragment fragment = null;
                try {
                    if (featureDetails.has("app_feature_id")) {
                        appFeatureId = featureDetails.getString("app_feature_id");
                        JSONObject featureDetails = analyticsTracker.getFeatureById(appFeatureId);
                        fragment = appSession.getProfileFragment(getApplicationContext(), featureDetails);
                    } else {
                        JSONObject featureDetails2 = analyticsTracker.getFeatureByKey(getString(R.string.config_shop_profile));
                        fragment = appSession.getProfileFragment(getApplicationContext(), featureDetails2);
                    }
                } catch (Exception e) {

                }
                return fragment;
            case "0": // if container is My Account
                // The account screen forces the toolbar visible and hides the search image,
                // through the "31" key in setActionBarVisibility.
                setActionBarVisibility(true, "31");
                if (currentFragment != null) {
                    if (currentFragment instanceof AccountFragment) {
                        return currentFragment;
                    }
                }
                return new AccountFragment();
            case "31":
                return new PullNotificationsFragment();
            case "1":
                if (currentFragment != null) {
                    if (currentFragment instanceof EditFormFragment) {
                        return currentFragment;
                    }
                }
                return new EditFormFragment();
            // Home layout home_3 gives the grid and home_2 gives HomeFragment2. Any other value,
            // including an empty one after a failed lookup, gives HomeFragment.
            case "8":
                String layoutIdHomeTab = "";
                try {
                    if (featureDetails.has("app_feature_id")) {
                        appFeatureId = featureDetails.getString("app_feature_id");
                        layoutIdHomeTab = analyticsTracker.getFeatureById(appFeatureId).getString("layout_id");
                    } else {
                        JSONObject featureDetails2 = analyticsTracker.getFeatureByKey(getString(R.string.config_shop_home));
                        layoutIdHomeTab = featureDetails2.getString("layout_id");
                    }
                } catch (Exception e) {

                }
                if (layoutIdHomeTab.equalsIgnoreCase(getString(R.string.layout_id_home_3))) {
                    return new HomeGridFragment();
                } else if (layoutIdHomeTab.equalsIgnoreCase(getString(R.string.layout_id_home_2))) {
                    return new HomeFragment2();
                } else {
                    return new HomeFragment();
                }
            // Only layout cart_2, matched exactly, gives CartFragment; everything else, including
            // a failed lookup, gives CartFragment2. A cart opened from the menu carries no
            // app_feature_id, so it falls back to the shop-cart feature.
            case "2": // if container is Shopping cart
                String layoutIdCrtTab = "";
                try {
                    if (featureDetails.has("app_feature_id")) {
                        appFeatureId = featureDetails.getString("app_feature_id");
                        layoutIdCrtTab = analyticsTracker.getFeatureById(appFeatureId).getString("layout_id");
                    } else {
                        JSONObject featureDetails2 = analyticsTracker.getFeatureByKey(getString(R.string.config_shop_cart));
                        layoutIdCrtTab = featureDetails2.getString("layout_id");
                    }
                } catch (Exception e) {

                }
                if (layoutIdCrtTab.equals(getString(R.string.layout_id_cart_2))) {

                    if (currentFragment != null) {
                        if (currentFragment instanceof CartFragment) {
                            return currentFragment;
                        }
                    }

                    return new CartFragment();
                } else {

                    if (currentFragment != null) {
                        if (currentFragment instanceof CartFragment2) {
                            return currentFragment;
                        }
                    }

                    return new CartFragment2();
                }
            // "6" is a second id that also opens the wish list.
            case "6": // if container is wishlist
                if (currentFragment != null) {
                    if (currentFragment instanceof WishListFragment) {
                        return currentFragment;
                    }
                }
                return new WishListFragment();

            case "CONTAINER_SETTINGS": // if container is settings
                return new SettingsFragment();

        }
        // Unknown ids reach this point, and so does the empty id left by a failed parse.
        return null;
    }

    /** The toolbar menu (search, cart and cart-edit actions) that onPrepareOptionsMenu adjusts. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Runs after each invalidateOptionsMenu call, including those from the cart update receiver
     * and createFragment, and adjusts the inflated menu by containerId. Click listeners on action
     * views are set again on every pass. Ids without a case keep the menu as inflated.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (!TextUtils.isEmpty(containerId)) {
            switch (containerId) {
                case "31":
                    menu.findItem(R.id.action_search).setVisible(false);
                    break;
                case "8":
                    // Hide the toolbar search when the home page shows search on top
                    if (currentFragment != null && currentFragment instanceof HomeFragment2
                            && AppConfig.config.getMenuThemeModel() != null
                            && AppConfig.config.getMenuThemeModel().isShow_search_on_top()) {
                        menu.findItem(R.id.action_search).setVisible(false);
                    }
                    break;
                // Support chat shows the cart action; the toolbar and the search action keep their
                // current state.
                case "4":
                    try {
                        menu.findItem(R.id.action_cart).setVisible(true);
                        View companyLogoIcon = menu.findItem(R.id.action_cart).getActionView(); // Get apps toolbar icon view(E.G: Cart Icon)
                        // Tapping starts a new MainActivityContainer for container "2", with the
                        // cart's feature name and this screen's payment_amount; the current screen
                        // is not finished.
                        companyLogoIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    JSONObject featureDetails;
                                    featureDetails = new JSONObject();
                                    featureDetails.put("feature_name", analyticsTracker.getFeatureName(getString(R.string.config_shop_cart)));
                                    featureDetails.put("container_id", "2");
                                    Intent intent = new Intent(getApplicationContext(), MainActivityContainer.class);
                                    intent.putExtra("feature_details", featureDetails.toString());
                                    intent.putExtra("payment_amount", paymentAmount);
                                    startActivity(intent);
                                } catch (Exception exp) {

                                }

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Search hides the toolbar container here, yet still sets up the cart action, its
                // badge and its click handler.
                case "CONTAINER_SEARCH":
                    toolbarContainer.setVisibility(View.GONE);
                    menu.findItem(R.id.action_cart).setVisible(true);
                    menu.findItem(R.id.action_search).setVisible(false);

                    // Get apps toolbar icon view(E.G: Cart Icon)
                    View navIconViewCart = menu.findItem(R.id.action_cart).getActionView();
                    TextView textView = (TextView) navIconViewCart.findViewById(R.id.cart_custom_menu_textView);
                    textView.setTextColor(analyticsTracker.getTextColor());
                    ArrayList<ShoppingCartItem> cartItems = getCartItems();
                    // The badge shows the count from getCartItems, so a cart with 3 items reads
                    // "3"; an empty cart hides the badge.
                    if (cartItems.size() > 0) {
                        textView.setText(String.valueOf(cartItems.size()));
                        textView.setVisibility(View.VISIBLE);
                    } else {
                        textView.setVisibility(View.GONE);
                    }
                    navIconViewCart.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                JSONObject featureDetails;
                                featureDetails = new JSONObject();
                                featureDetails.put("feature_name", analyticsTracker.getFeatureName(getString(R.string.config_shop_cart)));
                                featureDetails.put("container_id", "2");
                                Intent intent = new Intent(getApplicationContext(), MainActivityContainer.class);
                                intent.putExtra("feature_details", featureDetails.toString());
                                intent.putExtra("payment_amount", paymentAmount);
                                startActivity(intent);
                            } catch (Exception exp) {

                            }

                        }
                    });
                    break;
                // The wish list and category cases leave the menu as inflated.
                case "CONTAINER_WISHLIST":


                    break;
                case "CONTAINER_CATEGORY":
                    break;
                // The image grid hides the toolbar, while the image list, profile edit and phone
                // verification show it. All four hide both cart and search.
                case "CONTAINER_IMAGES_GRID":
                    toolbarContainer.setVisibility(View.GONE);
                    menu.findItem(R.id.action_cart).setVisible(false);
                    menu.findItem(R.id.action_search).setVisible(false);
                    break;
                case "CONTAINER_IMAGES_LIST":
                    toolbarContainer.setVisibility(View.VISIBLE);
                    menu.findItem(R.id.action_cart).setVisible(false);
                    menu.findItem(R.id.action_search).setVisible(false);
                    break;
                case "edit_profile_info":
                    toolbarContainer.setVisibility(View.VISIBLE);
                    menu.findItem(R.id.action_cart).setVisible(false);
                    menu.findItem(R.id.action_search).setVisible(false);
                    break;
                case "phone_number_verification":
                    toolbarContainer.setVisibility(View.VISIBLE);
                    menu.findItem(R.id.action_cart).setVisible(false);
                    menu.findItem(R.id.action_search).setVisible(false);
                    break;
                // Orders hide search and get the same cart badge and click handling as search.
                // Exceptions here are printed so the rest of the menu pass still completes.
                case "CONTAINER_MY_ORDERS":
                    menu.findItem(R.id.action_search).setVisible(false);
                    try {
                        menu.findItem(R.id.action_cart).setVisible(true);
                        View navIconView = menu.findItem(R.id.action_cart).getActionView(); // Get apps toolbar icon view(E.G: Cart Icon)
                        textView = (TextView) navIconView.findViewById(R.id.cart_custom_menu_textView);
                        textView.setTextColor(analyticsTracker.getTextColor());
                        cartItems = getCartItems();
                        if (cartItems.size() > 0) {
                            textView.setText(String.valueOf(cartItems.size()));
                            textView.setVisibility(View.VISIBLE);
                        } else {
                            textView.setVisibility(View.GONE);
                        }
                        navIconView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    /*Initialize cart fragment details*/
                                    JSONObject featureDetails;
                                    featureDetails = new JSONObject();
                                    featureDetails.put("feature_name", analyticsTracker.getFeatureName(getString(R.string.config_shop_cart)));
                                    featureDetails.put("container_id", "2");
                                    Intent intent = new Intent(getApplicationContext(), MainActivityContainer.class);
                                    intent.putExtra("feature_details", featureDetails.toString());
                                    intent.putExtra("payment_amount", paymentAmount);
                                    startActivity(intent);
                                } catch (Exception exp) {

                                }

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Account falls through into the cart case. It therefore also hides the grid/list
                // toggle and gets the edit button when a ShoppingCartFragment is shown.
                case "0":
                    if (currentFragment != null && currentFragment instanceof AccountFragment) {
                        menu.findItem(R.id.action_search).setVisible(false);
                    }
                    // falls through
                case "2":
                    menu.findItem(R.id.action_product_grid_list_view).setVisible(false);
                    // The view stored in cartCountView is the edit button's label, not a number.
                    // The edit action is made visible only when the cart holds items; otherwise it
                    // stays as inflated.
                    if (currentFragment != null && currentFragment instanceof ShoppingCartFragment) {
                        menu.findItem(R.id.action_search).setVisible(false);
                        ArrayList<ShoppingCartItem> cartItemsList = getCartItems();
                        MenuItem cartEdit = menu.findItem(R.id.action_cart_edit);
                        View navView = cartEdit.getActionView();
                        cartCountView = navView.findViewById(R.id.cart_edit_custom_menu_textView);
                        cartCountView.setTextColor(analyticsTracker.getTextColor());
                        if (cartItemsList.size() > 0) {
                            cartCountView.setVisibility(View.VISIBLE);
                            cartEdit.setVisible(true);
                        }
                        navView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    ShoppingCartFragment fragment1 = (ShoppingCartFragment) currentFragment; //Cast the fragment to ShoppingCart fragment
                                    // When the label reads the edit string, apply is hidden and
                                    // the label becomes done. Any other label, including a first
                                    // label that differs from both, shows apply and resets the
                                    // label to edit.
                                    if (cartCountView.getText().toString().equals(getString(R.string.edit))) {
                                        fragment1.setApplyHidden(true);
                                        cartCountView.setText(getString(R.string.done));
                                    } else {
                                        fragment1.setApplyHidden(false);
                                        cartCountView.setText(getString(R.string.edit));
                                    }
                                } catch (Exception e) {

                                }
                            }
                        });
                    }
                    break;
            }
        }
        return true;
    }

    /**
     * Lets the shown fragment stop the exit: support chat consumes back when handleBackPressed
     * returns true, and an edit form asks for confirmation first. Otherwise the activity returns
     * RESULT_OK with an empty intent and plays the reverse slide.
     */
    @Override
    public void onBackPressed() {
        try {
            // The lookup works because createFragment updates containerId before showFragment uses
            // it as the tag.
            Fragment fragment = fragmentManager.findFragmentByTag(containerId);
            if (fragment != null) {
                if (fragment instanceof SupportChatFragment) {
                    SupportChatFragment supportChatFragment = (SupportChatFragment) fragment;
                    if (supportChatFragment.handleBackPressed()) {
                        return;
                    }
                } else {
                    if (fragment instanceof EditFormFragment) {
                        showLeaveConfirmation();
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        super.onBackPressed();
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out); // Override the pop up fragment transition
    }

    private void showLeaveConfirmation() {
        new AlertDialog.Builder(this).setTitle(R.string.leave_page_message_title).setMessage(R.string.leave_page_message).setPositiveButton(R.string.yes_button, (dialog, which) -> onLeaveConfirmed(dialog, which)).setNegativeButton(R.string.no_button, (dialog, which) -> onLeaveCancelled(dialog, which)).show();
    }

    /**
     * Calls the superclass back handling directly. Going through this class's onBackPressed would
     * find the edit form again and show the dialog a second time.
     */
    private void onLeaveConfirmed(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        super.onBackPressed();
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }

    /**
     * Declining only closes the dialog, and the edit form stays on screen.
     */
    private static void onLeaveCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Removes the two receivers registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cartUpdateReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(paymentPollingReceiver);
        super.onDestroy();
    }

    @Override
    public void showSupportChat() {
        // A launch with the "support_chat" extra set to true keeps the chat button hidden.
        if (!supportChat) {
            showSupportChatButton();
        }
    }

    @Override
    protected void hideSupportChat() {
        hideSupportChatButton();
    }

    /**
     * When a CartFragment2 enters, the cart is reloaded and the forward slide plays. Other
     * fragments, and any exception, are ignored.
     */
    public void onFragmentEntered(Fragment fragment) {
        try {
            if (fragment instanceof CartFragment2) {
                CartFragment2 cartFragment2 = (CartFragment2) fragment;
                cartFragment2.sendCartRequest();
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out); // Override pop up fragment transition
            }
        } catch (Exception e) {

        }
    }

    /**
     * Refreshes the shown fragment according to its type; only the first matching branch runs.
     * Cart fragments also force the toolbar visible and hide the search image, and the account
     * screen does the same through the "31" key.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (currentFragment != null) {
                if (currentFragment instanceof CartFragment2) {
                    CartFragment2 cartFragment2 = (CartFragment2) currentFragment;
                    cartFragment2.sendCartRequest();
                    setActionBarVisibility(true, getString(R.string.config_shop_cart));
                } else if (currentFragment instanceof CartFragment) {
                    CartFragment cartFragment = (CartFragment) currentFragment;
                    cartFragment.onFragmentVisible(true);
                    setActionBarVisibility(true, getString(R.string.config_shop_cart));
                } else if (currentFragment instanceof ShoppingCartFragment) {
                    ShoppingCartFragment shoppingCartFragment = (ShoppingCartFragment) currentFragment;
                    shoppingCartFragment.sendCartRequest();
                    setActionBarVisibility(true, getString(R.string.config_shop_cart));

                } else if (currentFragment instanceof AccountFragment) {
                    setActionBarVisibility(true, "31");
                } else if (currentFragment instanceof ProfileFragment2) {
                    ProfileFragment2 profileFragment = (ProfileFragment2) currentFragment;
                    profileFragment.refreshContent();
                } else if (currentFragment instanceof ProfileFragment) {
                    ProfileFragment profileFragment = (ProfileFragment) currentFragment;
                    profileFragment.requestLoginStatus();
                } else if (currentFragment instanceof WishListFragment) {
                    WishListFragment wishListFragment = (WishListFragment) currentFragment;
                    wishListFragment.onScreenAttached();
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorTags.ERROR_SOURCE, ErrorTags.ERROR_TYPE, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Four profile-page component events open the address list dialog; any other name is ignored.
     */
    @Override
    public void onComponentEvent(String componentName, Object responseObject) {
        switch (componentName) {
            case "user_profile_page":
            case "user_profile_page_update_address":
            case "user_profile_page_35":
            case "user_profile_page_update_address_35":
                showUserProfileDialog();

                break;
        }
    }


    /**
     * The dialog learns through "source_screen" that it was opened from the profile page.
     */
    public void showUserProfileDialog() {
        AddressListDialogFragment addressListDialogFragment = new AddressListDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("source_screen", "user_profile_page");
        addressListDialogFragment.setArguments(bundle);

        addressListDialogFragment.show(getSupportFragmentManager(), addressListDialogFragment.getTag());
    }


    /** The wish list shown here tells this screen about itself: results and menu calls go to it. */
    public void setWishListFragment(WishListFragment wishListFragment) {
        currentFragment = wishListFragment;
    }

    /**
     * Toggles the toolbar container when it exists, then the search image by key. The shop-cart
     * config key or "31" hides it, any other non-empty key shows it, and an empty key leaves it
     * alone. For example, the account screen passes "31" and gets a visible toolbar with no search
     * image.
     */
    public void setActionBarVisibility(boolean isVisible, String layoutId) {
        if (toolbarContainer != null) {
            if (isVisible) {
                toolbarContainer.setVisibility(View.VISIBLE);
            } else {
                toolbarContainer.setVisibility(View.GONE);
            }
        }
        if (!TextUtils.isEmpty(layoutId)) {
            if (layoutId.equals(getString(R.string.config_shop_cart))) {
                ImageView imageView = (ImageView) findViewById(R.id.imageView_search_view);
                if (imageView != null) {
                    imageView.setVisibility(View.GONE);
                }
            } else if (layoutId.equals("31")) {
                ImageView imageView = (ImageView) findViewById(R.id.imageView_search_view);
                if (imageView != null) {
                    imageView.setVisibility(View.GONE);
                }
            } else {
                ImageView imageView = (ImageView) findViewById(R.id.imageView_search_view);
                if (imageView != null) {
                    imageView.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    @Override
    public void onComponentItemClick(String componentName, String itemName, ConfigModel clickItemData) {
    }

    @Override
    public void onComponentAction(String key, Bundle extras) {
    }

    /** A screen's result handed to the host (the variant chooser's cart reply) goes to the shown screen. */
    @Override
    public void onDataReceived(Bundle bundle) {
        onRequestResult(bundle);
    }

    /**
     * Sends a result to the shown fragment's handler by type: search, HomeFragment2, wish list or
     * ProfileFragment2. With no fragment shown, or any other type, the result is dropped.
     */
    @Override
    public void onRequestResult(Bundle result) {
        if (currentFragment != null) {
            if (currentFragment instanceof SearchFragment) {
                SearchFragment searchFragment = (SearchFragment) currentFragment;
                searchFragment.handleRequestResult(result);
            } else if (currentFragment instanceof HomeFragment2) {
                HomeFragment2 homeFragment = (HomeFragment2) currentFragment;
                homeFragment.handleResult(result);
            } else if (currentFragment instanceof WishListFragment) {
                WishListFragment wishListFragment = (WishListFragment) currentFragment;
                wishListFragment.onAddToCartResult(result);
            } else if (currentFragment instanceof ProfileFragment2) {
                ProfileFragment2 profileFragment2 = (ProfileFragment2) currentFragment;
                profileFragment2.handleAddressUpdate(result);
            }
        }
    }


    /**
     * Called by the payment polling receiver just before the cart fragment is refreshed; it
     * changes nothing here.
     */
    @Override
    public void onPaymentStatusUpdated() {

    }

    /**
     * Completion callbacks cause no action in this activity.
     */
    @Override
    public void onActionCompleted() {

    }
}
