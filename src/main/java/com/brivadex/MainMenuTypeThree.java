/*
 * Drives the app's main screen: a row of feature tabs in a pager built from the configured menu
 * JSON, a side drawer built from the stored drawer arrangement, and the routing of incoming
 * intents, deep links, dynamic links and deferred links to a tab or to a separate screen. onCreate
 * builds the views, the drawer toggle, the drawer and the tabs, and registers local and global
 * broadcast receivers, which onDestroy unregisters. Feature intents wait until the base service is
 * bound. State is shared through static fields (instance, backStack, featureIdSelected) and
 * AppConfig globals, and service replies come back through a Messenger to MainHandler on the main
 * thread.
 */
package com.brivadex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brivadex.activities.BaseActivity;
import com.brivadex.activities.LiveStreamingListActivity;
import com.brivadex.activities.LoginActivity;
import com.brivadex.activities.LoginRegisterActivity;
import com.brivadex.activities.MainActivityContainer;
import com.brivadex.activities.ProductActivity;
import com.brivadex.activities.ProductDetailsActivity;
import com.brivadex.activities.SplashActivity;
import com.brivadex.activities.TrackOrderActivity;
import com.brivadex.adapters.MainPagerAdapter;
import com.brivadex.logging.AnalyticsTracker;
import com.brivadex.logging.AppDetailsHelper;
import com.brivadex.logging.CartHost;
import com.brivadex.services.NotificationCountTask;
import com.brivadex.b.MenuHost;
import com.brivadex.cart.CartAdapter;
import com.brivadex.cart.CartFragment;
import com.brivadex.cart.CartFragment2;
import com.brivadex.cart.CategoryGridFragment;
import com.brivadex.cart.DefaultCategoryFragment;
import com.brivadex.cart.HomeFragment;
import com.brivadex.cart.HomeFragment2;
import com.brivadex.cart.HomeGridFragment;
import com.brivadex.cart.ImageGridFragment;
import com.brivadex.cart.MoreFragment;
import com.brivadex.cart.MorePageFragment;
import com.brivadex.cart.ProfileFragment;
import com.brivadex.cart.ProfileFragment2;
import com.brivadex.cart.PullNotificationsFragment;
import com.brivadex.cart.SearchFragment;
import com.brivadex.cart.ShoppingCartFragment;
import com.brivadex.cart.WishListFragment;
import com.brivadex.view.CustomViewPager;
import com.brivadex.view.SlidingTabLayout;
import com.clevertap.android.sdk.CleverTapAPI;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.squareup.picasso.Callback;

import ecommerce.plobalapps.shopify.common.DynamicLayoutUtility;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plobalapps.android.baselib.ImageLoaderFactory;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppDataHandler;
import plobalapps.android.baselib.utils.AppLog;
import plobalapps.android.baselib.b.BaseHelper;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.ErrorTags;
import plobalapps.android.baselib.b.UserManager;
import plobalapps.android.baselib.c.ActionCallback;
import plobalapps.android.baselib.callbacks.DataCallback;
import plobalapps.android.baselib.interfaces.RequestCallback;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.model.CategoryConfigModel;
import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.LayoutModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.ThemeModel;

/**
 * Host activity for the tab pager and the drawer. Its interfaces let fragments inside the pager
 * ask it to switch features, refresh the cart badge, forward request results, push tab history or
 * send service requests. Other screens reach the live activity through the static instance, which
 * is set in onCreate and cleared in onDestroy.
 */
public class MainMenuTypeThree extends BaseActivity implements CartHost, MenuHost, ActionCallback, DataCallback, RequestCallback {

    /**
     * Static flag shared across screens. It is set true in onCreate and on each new intent, and
     * set false once onBackPressed has handled a step back between tabs.
     */
    public static boolean isInTabNavigation;
    /**
     * The most recently created activity. onDestroy clears it only while it still points at the
     * activity being destroyed, so a newer activity created first keeps its reference.
     */
    public static MainMenuTypeThree instance;
    protected SharedPreferences prefs;
    protected SharedPreferences.Editor prefsEditor;
    /**
     * Set true in onCreate and false in onDestroy. It tracks whether the activity exists, not
     * whether it is in the foreground, because onPause and onStop do not touch it.
     */
    public static boolean isActivityVisible;
    boolean hasPendingRefresh = false;
    /**
     * Set true when a feature intent carries menu_position and the matching tab was selected from
     * it.
     */
    public static boolean menuPositionSet;
    /**
     * Feature id taken from the last feature intent that reached the tab-selection step.
     * onPageSelected compares it with the cart feature id and skips the fragment refresh while the
     * cart is the selected feature.
     */
    public static String featureIdSelected = "";
    boolean isDrawerBusy = false;
    private Fragment searchFragment;
    private MainMenuTypeThree.DrawerRefreshReceiver drawerRefreshReceiver;

    /**
     * Set from the menu theme's show_cart_on_header option during onCreate. It gates every header
     * cart count update in the drawer callbacks, the receivers, onStart and
     * refreshCurrentFragment.
     */
    private boolean isCartOnHeader;
    /**
     * App id and API key from AppDetailsHelper. Some error reports pass these, while most others
     * pass the ErrorTags values.
     */
    private String appId = "";
    private String apiKey = "";

    /**
     * Two lists share the drawer. mainDrawerPanel holds the top-level list; subDrawerPanel slides
     * in with a category's children when the drawer layout uses slide-in navigation.
     */
    private RecyclerView subDrawerList, mainDrawerList;
    private RelativeLayout drawerContainer, mainDrawerPanel, subDrawerPanel;

    /**
     * Starts at 5 and is replaced by the real number of menu tabs in setupTabs. selectTab ignores
     * any position at or beyond it, so it must match the adapter's page count.
     */
    private int tabCount = 5;
    /**
     * app_feature_id of the page last selected in onPageSelected. When setupTabs runs again, for
     * example from initUpdateReceiver, the tab with the same app_feature_id becomes the initial
     * tab, so the user stays on the tab they were viewing.
     */
    public String appFeatureId = "";

    /**
     * Index picked in setupTabs by matching appFeatureId, or 0 when nothing matches or
     * appFeatureId is empty.
     */
    public int initialTabIndex = 0;

    /**
     * Set when the home fragment is refreshed as the current page. onDestroy then stores
     * "next_launch" under "is_first_launch" in preferences.
     */
    private boolean isFirstLaunchPending = false;
    private String pendingLink = "";

    private TextView dividerView;
    /**
     * Index of the page shown in the pager. It is updated on page selection and in selectTab, and
     * is reapplied in onNewIntent, after a successful currency reply, and in the delayed refresh
     * that onResume posts.
     */
    public int currentPosition = 0;

    /**
     * History of visited tab indices, most recent at index 0. onCreate seeds it with [0],
     * pushTabHistory moves a page to the front, and onBackPressed pops the front and shows the
     * next entry. It is static, so a newer activity reseeds it in its own onCreate.
     */
    private static ArrayList<Integer> backStack;

    // UI elements
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;

    private SlidingTabLayout tabLayout;
    private CustomViewPager viewPager;
    /**
     * Null until setupTabs succeeds. Most callers check it first, and it is rebuilt each time
     * setupTabs runs.
     */
    private MainPagerAdapter pagerAdapter;
    /**
     * menuConfigs is the raw tab array from baseHelper. tabItems is the copy that setupTabs
     * appends to and that position lookups read, so it must be emptied before setupTabs runs again
     * or every tab would appear twice.
     */
    private JSONArray menuConfigs, tabItems;
    /**
     * Fragment of the selected page. It is the target that onDataReceived, the receivers and
     * refreshCurrentFragment dispatch to, and it is updated on page selection and by the delayed
     * runnables in setupTabs and onResume.
     */
    private Fragment currentFragment;


    /**
     * Reply channel passed with every service request. Its handler is MainHandler, which routes
     * replies by message code.
     */
    private Messenger messenger;
    private UserManager userManager;

    private LinearLayout loginContainer;
    private TextView loginButton, nameTextView;

    /**
     * Header inflated from drawer_v3 by setupLoginViewV3. loadDrawer checks it to know whether the
     * classic login button and name label must be put back into the login container.
     */
    private View loginView;

    private TextView titleTextView;


    /**
     * Singleton that also holds the tabs-loaded, drawer-loaded and cart-updated flags this
     * activity reads and resets.
     */
    private AppDataHandler appDataHandler;
    private AppDetailsHelper appDetailsHelper;
    /**
     * Non-cancelable progress dialog shown while a logout request runs and dismissed in
     * onLogoutResponse.
     */
    private ProgressDialog progressDialog = null;
    private RelativeLayout mainRelativeLayout;
    /**
     * Filled by the drawer arrangement observer in loadDrawer. onSubDrawerBack reuses them to
     * rebuild a previous submenu level with the same styling.
     */
    private ThemeModel drawerTheme = null;
    private CategoryConfigModel drawerCategoryConfig = null;

    /**
     * Undoes what onCreate set up: it resets shared loaded flags, clears static HomeFragment
     * caches and unregisters every receiver, so a later instance starts from a clean state.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing these flags makes the next instance load its tabs and drawer again instead of
        // treating them as already loaded.
        appDataHandler.setTabsLoaded(false);
        appDataHandler.setDrawerLoaded(false);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(secondCallReceiver);
        // HomeFragment keeps static cache state, which is reset here so a new main screen reloads
        // products instead of reusing a stale page tag.
        HomeFragment.productsLoaded = false;
        HomeFragment.cacheSaved = false;
        HomeFragment.currentPageTag = "";

        // Local-broadcast receivers registered in onCreate are removed here. LocalBroadcastManager
        // ignores a receiver it does not know, so these calls do not fail if registration was
        // skipped.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cartUpdateReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(paymentReceiver);
        // Marks the app data handler as no longer running along with this activity.
        AppDataHandler.isRunning = false;
        isActivityVisible = false;
        if (instance == this) instance = null;
        // The first-launch marker is written only if the home fragment was shown as the current
        // page during this activity's life.
        if (isFirstLaunchPending) {
            savePreference("is_first_launch", "next_launch");
        }
        // Context.unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered. That happens if onCreate's try block failed before registering
        // drawerRefreshReceiver, so the catch absorbs it.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(deepLinkReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(initUpdateReceiver);
            unregisterReceiver(drawerRefreshReceiver);
        } catch (Exception ex) {
        }
    }

    /**
     * Returns the current main activity or null once it has been destroyed. Callers must check for
     * null before using it.
     */
    public static MainMenuTypeThree instance() {
        return instance;
    }

    /**
     * Enabling shows the drawer container and loads its content from preferences. Disabling hides
     * it and locks the drawer closed so an edge swipe cannot pull out an empty panel.
     */
    private void setDrawerEnabled(boolean enabled) {
        if (enabled) {
            drawerContainer.setVisibility(View.VISIBLE);

            loadDrawer();
        } else {
            drawerContainer.setVisibility(View.GONE);

            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerContainer);
        }
    }

    /**
     * Builds the main screen in a fixed order. The layout is chosen, views and listeners are
     * wired, the drawer toggle is created before the drawer is enabled, then tabs are built,
     * receivers registered and links handled. BaseHelper.init runs last, after the tabs exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The asset typeface is created once per process and cached in AppConfig, because creating
        // it from assets on every launch would reload the file.
        if (AppConfig.defaultTypeface == null) {
            AppConfig.defaultTypeface = Typeface.createFromAsset(getAssets(), "default_font.ttf");
        }

        // Menu type "3" selects a dedicated layout; anything else, including an empty value, falls
        // back to activity_main. Both layouts must contain every view id looked up below or the
        // casts and calls will fail.
        if (!TextUtils.isEmpty(AppConfig.appModel.getMenu_type()) && AppConfig.appModel.getMenu_type().equalsIgnoreCase("3")) {
            setContentView(R.layout.main_menu_type_3);
        } else {
            setContentView(R.layout.activity_main);
        }

        isInTabNavigation = true;
        mainRelativeLayout = (RelativeLayout) findViewById(R.id.main_relative);
        // Tab history starts with tab 0 so that pressing back from another tab returns to the
        // first tab before the activity closes.
        backStack = new ArrayList<>();
        backStack.add(0);
        appDetailsHelper = AppDetailsHelper.getInstance();
        // Published before any receiver is registered, so other screens can reach this activity as
        // soon as it exists.
        instance = this;
        isActivityVisible = true;
        tabItems = new JSONArray();
        appDataHandler = AppDataHandler.getInstance(this);
        // Shared preferences named after the package. They also hold drawer_arrangement and
        // drawer_version, which loadDrawer, setupLoginViewV3 and DrawerMenuAdapter read.
        prefs = getSharedPreferences(getPackageName(), 0);
        prefsEditor = prefs.edit();

        appId = appDetailsHelper.getAppId();
        apiKey = appDetailsHelper.getApiKey();

        // Handler() binds to the calling thread's Looper. onCreate runs on the main thread, so
        // replies delivered to this messenger are handled on the UI thread, where MainHandler can
        // update views.
        messenger = new Messenger(new MainMenuTypeThree.MainHandler());

        tabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        viewPager = (CustomViewPager) findViewById(R.id.mainViewpager);
        dividerView = (TextView) findViewById(R.id.main_menu_3_divider);
        // The toolbar's search icon opens the full-screen search.
        findViewById(R.id.imageView_search_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainMenuTypeThree.this, com.brivadex.activities.SearchProductNewActivity.class));
            }
        });

        drawerLayout = (DrawerLayout) findViewById(R.id.main_menu_drawer_layout);
        drawerContainer = (RelativeLayout) findViewById(R.id.main_menu_drawer_relativeLayout);
        mainDrawerPanel = (RelativeLayout) findViewById(R.id.main_drawer_relativeLayout);
        subDrawerPanel = (RelativeLayout) findViewById(R.id.sub_drawer_relativeLayout);

        loginButton = (TextView) findViewById(R.id.textView_login);
        nameTextView = (TextView) findViewById(R.id.textView_name);
        // Kept as a field so the logout click handler can show it and onLogoutResponse can dismiss
        // it when the reply arrives.
        progressDialog = new ProgressDialog(MainMenuTypeThree.this);
        progressDialog.setCancelable(false);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setVisibility(View.GONE);
        userManager = UserManager.getInstance();

        // Receiver for the "2ndCall" local broadcast. It reloads the drawer when that broadcast
        // reports a count of 2.
        LocalBroadcastManager.getInstance(this).registerReceiver(secondCallReceiver, new IntentFilter("2ndCall"));

        // Page selection is the main hook for tab changes. It records the new position and
        // app_feature_id, logs the screen, refreshes the newly visible fragment and hides the soft
        // keyboard.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                try {
                    // tabItems and the adapter are built from the same array in setupTabs, so the
                    // pager position indexes the matching tab object directly.
                    JSONObject obj = tabItems.getJSONObject(position);
                    currentPosition = position;
                    String featureId = obj.getString("feature_id");
                    appFeatureId = obj.getString("app_feature_id");
                    trackScreen(obj.getString("feature_name"), featureId);

                    // While the selected feature is the cart, the refresh and keyboard handling
                    // are skipped, because the cart is refreshed through its own paths.
                    if (!featureIdSelected.equalsIgnoreCase(getApplicationContext().getResources().getString(R.string.config_shop_cart))) {
                        if (pagerAdapter != null) {
                            currentFragment = pagerAdapter.getFragment(position);
                            refreshCurrentFragment();
                            // The keyboard is closed through the focused view's window token.
                            // Without a focused view there is no token, so the null check avoids a
                            // NullPointerException.
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                            if (getCurrentFocus() != null) {
                                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any JSON or fragment error during a page change is reported in the
                    // background instead of crashing the swipe.
                    new ErrorReportTask(MainMenuTypeThree.this, e, ErrorTags.appId, ErrorTags.apiKey, this.getClass().getSimpleName()).execute();

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int pos, float posOffset, int posOffsetPx) {
            }
        });

        tabLayout.setDividerColors(getResources().getColor(R.color.transparent));
        // The tab bar background comes from the theme helper; the tab dividers are made
        // transparent just above.
        tabLayout.setBackgroundColor(baseHelper.getTabBackgroundColor());

        ImageView backBtn = findViewById(R.id.sub_drawer_back_ImageView);

        titleTextView = findViewById(R.id.textView_title);

        subDrawerList = findViewById(R.id.menu_layout_drawer_Sub_ListView);

        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onSubDrawerBack();
            }
        });

        // Raises the tab strip above sibling views in the relative layout so the pager content
        // cannot draw over it.
        tabLayout.bringToFront();

        // When the theme hides the tab bar, swiping is turned off as well. Pages can then be
        // reached only programmatically, through selectTab, the drawer or feature switches.
        if (AppConfig.appModel.getMenuThemeModel() != null && AppConfig.appModel.getMenuThemeModel().getHide_tabbar()) {
            tabLayout.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
            viewPager.setPagingEnabled(false);
        }


        // Top-level drawer list. Its adapter is set asynchronously once the drawer arrangement has
        // been parsed in loadDrawer.
        mainDrawerList = (RecyclerView) findViewById(R.id.menu_layout_drawer_ListView);
        loginContainer = (LinearLayout) findViewById(R.id.layout_login);
        // Fills the drawer's login area from the current session before the click handlers below
        // rely on its text.
        updateLoginView();

        nameTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name label doubles as a login prompt. A tap starts login only while the
                // label shows the login title, which updateLoginView sets for signed-out users.
                if (nameTextView.getText().toString().equals(getString(R.string.title_login))) {
                    // Login is started here only if MyApplication does not report that it has
                    // already handled the request for this activity.
                    if (!MyApplication.getInstance().isLoginHandled(MainMenuTypeThree.this)) {
                        Intent intent = new Intent(MainMenuTypeThree.this, LoginActivity.class);
                        intent.putExtra("isFromPlaceOrder", true);
                        intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_value_side_panel));
                        intent.putExtra("is_guest_login", false);
                        // Request code 201 is matched in onActivityResult, which refreshes the
                        // login area when the result carries login code 10.
                        startActivityForResult(intent, 201);
                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }
                }

            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The login button is shown as the logout action for a signed-in user. Passing
                // true makes the confirmation cancelable and adds a cancel button.
                showLogoutDialog(getString(R.string.dialog_logout_message), true);

            }
        });

        // Must run before anything else touches the toggle, because onPostCreate and
        // onConfigurationChanged call methods on drawerToggle without a null check.
        setupDrawerToggle();

        // Drawer enablement follows the menu theme. With no theme the drawer is hidden and locked;
        // an exception from the theme calls is swallowed and leaves the drawer in its layout
        // state.
        if (AppConfig.appModel.getMenuThemeModel() != null){
            try {
                setDrawerEnabled(AppConfig.appModel.getMenuThemeModel().getDrawer());

                /* Show cart on header */
                if(AppConfig.appModel.getMenuThemeModel().isShow_cart_on_header()){
                    // Once true, header cart counts are refreshed on start, on drawer close and on
                    // cart updates.
                    isCartOnHeader = true;
                }
            } catch (Exception e) {

            }
        } else {
            setDrawerEnabled(false);
        }

        // All following steps share one try block. If any call throws, the remaining registrations
        // and link handling are skipped silently, which onDestroy tolerates through its guarded
        // unregister.
        try {
            setupTabs();

            // Pull-notification updates refresh the tab badges and the drawer's inbox counters
            // through notificationReceiver.
            LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver, new IntentFilter("pull_notifications_update_broadcast"));
            LocalBroadcastManager.getInstance(this).registerReceiver(deepLinkReceiver, new IntentFilter("deferred_deep_link"));

            // Registered on the Context rather than through LocalBroadcastManager, because
            // onLogoutResponse announces user changes with Context.sendBroadcast.
            drawerRefreshReceiver = new DrawerRefreshReceiver();
            registerReceiver(drawerRefreshReceiver, new IntentFilter("user_update_broadcast"));


            // Firebase resolves a dynamic link from the launch intent asynchronously; a link found
            // there is opened once, deduplicated by AppConfig.lastDynamicLink.
            handleDynamicLinkIntent(getIntent());

            // Handles extras and data on the launch intent synchronously, including target_url
            // links, live streaming redirects, pending deep links and a stored referrer URL.
            handleDeepLinkIntent(getIntent());

            // Looks up a dynamic link on getIntent() a second time; its success listener only
            // reads the link.
            handleDynamicLink();

            // Cart, payment polling and configuration refresh broadcasts drive badge updates,
            // fragment refreshes and full rebuilds of the tabs and drawer.
            LocalBroadcastManager.getInstance(this).registerReceiver(cartUpdateReceiver, new IntentFilter("cart_update_broadcast"));
            LocalBroadcastManager.getInstance(this).registerReceiver(paymentReceiver, new IntentFilter("payment_polling_broadcast"));
            LocalBroadcastManager.getInstance(this).registerReceiver(initUpdateReceiver, new IntentFilter("init_update_broadcast"));
        } catch (Exception e) {

        }

        // Called last, after the tabs and receivers exist, with this activity as both the context
        // and the host.
        BaseHelper.init(this, MainMenuTypeThree.this);

    }

    /**
     * The header cart count is refreshed each time the activity becomes visible, because the cart
     * may have changed on another screen.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (isCartOnHeader) {
            updateHeaderCartCount();
        }
    }

    /**
     * true refreshes the login area and then opens the drawer, so its content is current when it
     * slides in. false closes the start drawer if it is open.
     */
    @Override
    public void toggleDrawer(boolean openOrClose) {
        if (openOrClose) {
            updateLoginView();

            // The drawer is opened by its container view, so DrawerLayout uses that view's
            // gravity.
            drawerLayout.openDrawer(drawerContainer);
        } else if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(drawerContainer);
        } else {
            drawerLayout.isDrawerOpen(GravityCompat.END);
        }
    }

    /**
     * Syncs the hamburger icon with the drawer's restored open or closed state once view
     * restoration has finished.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    /**
     * Passes configuration changes to the toggle so its icon and drawer state stay consistent
     * after rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Toolbar action clicks are delegated to handleToolbarAction, which the base activity
     * provides.
     */
    @Override
    protected void onToolbarActionClicked() {
        handleToolbarAction();

    }

    /**
     * Creates the drawer toggle bound to the toolbar and layers extra behavior onto the drawer
     * callbacks: options menu refresh, cart count refresh, search-fragment refresh and
     * notification count refresh.
     */
    private void setupDrawerToggle() {

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerClosed(View drawerView) {
                // Rebuilds the options menu after the drawer closes and refreshes the header cart
                // count, since items may have been added from drawer destinations.
                invalidateOptionsMenu();
                if(isCartOnHeader){
                    updateHeaderCartCount();
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // drawer is settling while neither side is open
                if (newState == DrawerLayout.STATE_SETTLING
                        && !drawerLayout.isDrawerOpen(GravityCompat.END) && !drawerLayout.isDrawerOpen(GravityCompat.START)) {

                    // Runs when the drawer starts settling while neither side is flagged open.
                    // When search is shown on top, the search area's cart fragment is asked to
                    // reload.
                    if (AppConfig.appModel.getMenuThemeModel() != null && AppConfig.appModel.getMenuThemeModel().isShow_search_on_top()) {

                        if (searchFragment instanceof CartFragment2)
                            ((CartFragment2) searchFragment).sendCartRequest();
                        else if (searchFragment instanceof CartFragment && AppConfig.searchRefreshFlag.equalsIgnoreCase("yes")) {
                            // The flag is reset before the refresh, so a single "yes" causes only
                            // one refresh even though settling events repeat.
                            AppConfig.searchRefreshFlag = "no";
                            ((CartFragment)searchFragment).onFragmentVisible(true);

                        }
                    }
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu();
                // Any open keyboard is closed when the drawer opens so it does not cover the
                // drawer list.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                if (getCurrentFocus()!=null) {
                    imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                }

                if (AppConfig.pullNotificationsEnabled) {

                    // Before telling listeners, the unread count is re-read from storage so that
                    // badges redrawn in response show the latest value.
                    AppConfig.unreadNotificationCount = AppDataHandler.with(MainMenuTypeThree.this).getUnreadCount();
                    // notificationReceiver in this activity receives this broadcast and updates
                    // the tab badges and the drawer rows' inbox counters.
                    Intent intent = new Intent("pull_notifications_update_broadcast");
                    LocalBroadcastManager.getInstance(MainMenuTypeThree.this).sendBroadcast(intent);
                }
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }
        };

        drawerLayout.addDrawerListener(drawerToggle);
    }

    /**
     * Moves the pager to a tab if the index is below tabCount. setCurrentItem fires onPageSelected
     * when the page actually changes, and that listener refreshes the fragment.
     */
    private void selectTab(int position) {
        if (position < tabCount) {
            currentPosition = position;
            viewPager.setCurrentItem(position);
        }
    }

    /**
     * Brings the current fragment up to date and sets the toolbar for its type. Two independent
     * if-chains run, so a fragment can match one branch in each, and the toolbar state set last
     * wins. The header cart is updated at the end when it is enabled.
     */
    private void refreshCurrentFragment() {
        try {
            if (currentFragment != null) {
                // Search screens hide the toolbar. The "32" target does not equal the cart id, so
                // updateToolbar's non-cart branch also resets the search and edit icons.
                if (currentFragment instanceof SearchFragment) {

                    updateToolbar(false, "32");


                } else if (currentFragment instanceof CartFragment2) {
                    ((CartFragment2) currentFragment).sendCartRequest();

                    updateToolbar(true, getString(R.string.config_shop_cart));


                } else if (currentFragment instanceof CartFragment) {
                    ((CartFragment) currentFragment).onFragmentVisible(true);
                    updateToolbar(true, getString(R.string.config_shop_cart));

                }

                // Second chain, evaluated even when the first chain matched. Each branch triggers
                // the fragment's own reload and then sets the toolbar for that feature.
                if (currentFragment instanceof ShoppingCartFragment) {
                    ((ShoppingCartFragment) currentFragment).sendCartRequest();
                    updateToolbar(true, getString(R.string.config_shop_cart));

                } else if (currentFragment instanceof ProfileFragment2) {
                    ((ProfileFragment2) currentFragment).refreshProfile();
                    updateToolbar(true, getString(R.string.config_shop_profile));

                } else if (currentFragment instanceof ProfileFragment) {
                    ((ProfileFragment) currentFragment).requestLoginStatus();
                    updateToolbar(true, getString(R.string.config_shop_profile));

                } else if (currentFragment instanceof HomeFragment2) {
                    ((HomeFragment2) currentFragment).refreshAdapters();
                    updateToolbar(true, getString(R.string.config_shop_home));

                    // Home
                } else if (currentFragment instanceof HomeGridFragment) {
                    updateToolbar(true, getString(R.string.config_shop_home));

                    // Home
                }  else if (currentFragment instanceof HomeFragment) {
                    // The home fragment is not reloaded here; it only marks the first-launch
                    // preference to be written when the activity is destroyed.
                    isFirstLaunchPending = true;
                }else if (currentFragment instanceof ImageGridFragment) {
                    ((ImageGridFragment) currentFragment).refreshImages();
                } else if (currentFragment instanceof PullNotificationsFragment) {
                    ((PullNotificationsFragment) currentFragment).onVisible();
                } else if (currentFragment instanceof  WishListFragment){
                    ((WishListFragment) currentFragment).onScreenAttached();

                    updateToolbar(true, getString(R.string.config_shop_fav));

                } else if (currentFragment instanceof MorePageFragment){
                    updateToolbar(true, getString(R.string.config_shop_more));

                } else if (currentFragment instanceof WishListFragment){
                    updateToolbar(true, getString(R.string.config_shop_profile));

                } else if (currentFragment instanceof CategoryGridFragment){
                    updateToolbar(true, getString(R.string.config_shop_categories));

                } else if (currentFragment instanceof DefaultCategoryFragment || currentFragment instanceof CartAdapter){
                    updateToolbar(true, getString(R.string.config_shop_categories));

                }

                // Header cart visibility depends on the fragment type, so it is refreshed after
                // every fragment change.
                if(isCartOnHeader){
                    updateHeaderCart();
                }
            }
        } catch (Exception e) {

            // Failures in fragment refreshes are reported but do not stop the page change.
            new ErrorReportTask(this, e, ErrorTags.appId, ErrorTags.apiKey, this.getClass().getSimpleName()).execute();

        }
    }

    /**
     * Handles the reply to service request 14, which onServiceBound sends when the app model has
     * no currency. On success it re-selects the current page.
     */
    private void onCurrencyResponse(Message msg) {
        try {
            boolean RequestStatus = msg.getData().getBoolean("REQUEST_STATUS");
            if (RequestStatus) {
                // Reapplies the remembered position to the pager after the successful reply.
                viewPager.setCurrentItem(currentPosition);

            }
        } catch (Exception e) {

            new ErrorReportTask(this, e, ErrorTags.appId, ErrorTags.apiKey, this.getClass().getSimpleName()).execute();

        }
    }


    /**
     * Switches to the tab showing a feature. The fragment is found by feature id and its
     * page_position argument selects the page. Two special round feature ids are handled:
     * "change_tab_to_favourite" opens the favourites section of the profile feature, and
     * "change_tab_to_home" falls back to tab 0 when no page was switched. "drawer" closes the
     * drawer afterwards.
     */
    @Override
    public void switchToFeature(String featureId, String roundFeatureId) {
        try {
            if (pagerAdapter != null) {
                // Returns null when no tab holds this feature, in which case no page is selected
                // from the fragment.
                Fragment frag = pagerAdapter.getFragmentByFeatureId(featureId);
                boolean isSwitched = false;
                if (frag != null) {
                    Bundle args = frag.getArguments();
                    // Only fragments created with a page_position argument can be switched to;
                    // others leave isSwitched false.
                    if (args.containsKey("page_position")) {
                        int selected_page = args.getInt("page_position");
                        viewPager.setCurrentItem(selected_page);
                        isSwitched = true;
                    }
                }

                // Switch to favorite tab from My profile
                if (featureId.equalsIgnoreCase(getResources().getString(R.string.config_shop_profile)) && roundFeatureId.equalsIgnoreCase("change_tab_to_favourite")) {
                    // The customer account setting decides where favourites live. When it equals
                    // the "disabled" string, the wish list's Favorite tab is selected; any other
                    // non-empty value opens the favourites tab of the native profile; an empty
                    // value also uses the wish list.
                    String isNativeProfileEnabled = Utility.getInstance(this).getCustomerAccountSettings();
                    if (!TextUtils.isEmpty(isNativeProfileEnabled)) {
                        if (isNativeProfileEnabled.equalsIgnoreCase(getApplicationContext().getString(R.string.disabled))) {
                            if (frag instanceof WishListFragment) {
                                ((WishListFragment) frag).selectTab("Favorite");
                            }
                        } else {
                            ((ProfileFragment2) frag).openFavouritesTab();

                        }
                    } else {
                        if (frag instanceof WishListFragment) {
                            ((WishListFragment) frag).selectTab("Favorite");
                        }
                    }
                }
                // Falls back to tab 0 for the home request when the feature was not found as a
                // page or had no page_position.
                if (!isSwitched && roundFeatureId.equalsIgnoreCase("change_tab_to_home") ) {
                    viewPager.setCurrentItem(0);
                }
            }


            // Runs whether or not the adapter exists, so the "drawer" request closes the drawer
            // even before tabs are built.
            switch (roundFeatureId){
                case "drawer":
                    toggleDrawer(false);
                    break;
                default:
                    break;
            }

        } catch (Exception ex) {
            ex.printStackTrace();

            new ErrorReportTask(this, ex, ErrorTags.appId, ErrorTags.apiKey, this.getClass().getSimpleName()).execute();

        }
    }

    /**
     * Like switchToFeature, but it finds the fragment through findFragment and hands the config to
     * a HomeGridFragment. It has no "drawer" case, so the drawer stays as it is.
     */
    @Override
    public void switchToFeatureWithConfig(String featureId, String roundFeatureId, ConfigModel configModel) {
        try {
            if (pagerAdapter != null) {
                // Uses the adapter's findFragment lookup here instead of getFragmentByFeatureId.
                Fragment frag = pagerAdapter.findFragment(featureId);
                boolean isSwitched = false;
                if (frag != null) {
                    Bundle args = frag.getArguments();
                    if (args.containsKey("page_position")) {
                        int selected_page = args.getInt("page_position");
                        viewPager.setCurrentItem(selected_page);
                        isSwitched = true;
                    }
                    // The supplied config is applied only when the target is a home grid; other
                    // fragment types ignore it.
                    if(frag instanceof HomeGridFragment){
                        ((HomeGridFragment) frag).applyConfig(configModel);
                    }
                }

                // Switch to favorite tab from My profile
                if (featureId.equalsIgnoreCase(getResources().getString(R.string.config_shop_profile)) && roundFeatureId.equalsIgnoreCase("change_tab_to_favourite")) {
                    String isNativeProfileEnabled = Utility.getInstance(this).getCustomerAccountSettings();
                    if (!TextUtils.isEmpty(isNativeProfileEnabled)) {
                        if (isNativeProfileEnabled.equalsIgnoreCase(getApplicationContext().getString(R.string.disabled))) {
                            if (frag instanceof WishListFragment) {
                                ((WishListFragment) frag).selectTab("Favorite");
                            }
                        } else {
                            ((ProfileFragment2) frag).openFavouritesTab();

                        }
                    } else {
                        if (frag instanceof WishListFragment) {
                            ((WishListFragment) frag).selectTab("Favorite");
                        }
                    }
                }
                // Same home fallback as switchToFeature: tab 0 is selected only if no page was
                // switched.
                if (!isSwitched && roundFeatureId.equalsIgnoreCase("change_tab_to_home") ) {
                    viewPager.setCurrentItem(0);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();

            new ErrorReportTask(this, ex, ErrorTags.appId, ErrorTags.apiKey, this.getClass().getSimpleName()).execute();

        }
    }

    /**
     * Back first closes an open start drawer. Otherwise, if no end drawer is open, it steps back
     * through the tab history. Example: history [3, 0] drops 3 and shows tab 0; pressing back
     * again empties [0] and lets the activity finish with a fade. With an end drawer open, back
     * does nothing here.
     */
    @Override
    public void onBackPressed() {
        // Close the navigation drawer when the back button is pressed

        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            // Closing the start drawer consumes the back press, so tab history is not touched.
            drawerLayout.closeDrawer(drawerContainer);
        } else if (!drawerLayout.isDrawerOpen(GravityCompat.END)) {

            // Drops the page being left. With a single entry the list becomes empty, and the next
            // check finishes the activity.
            if (backStack.size() > 0) {
                backStack.remove(0);
            }

            // The new front entry is the page to return to. Its page change then runs
            // onPageSelected and refreshes that fragment.
            if (backStack.size() > 0) {
                viewPager.setCurrentItem(backStack.get(0));
            } else {
                // No history remains, so default back handling finishes the activity and a fade
                // transition replaces the default animation.
                super.onBackPressed();
                overridePendingTransition(R.anim.shopify_fade_in, R.anim.shopify_fade_out);
            }

            // Leaving through back history clears the tab-navigation flag; onNewIntent sets it
            // again.
            isInTabNavigation = false;

        }
    }


    /**
     * Runs once the base service binds, which is when service requests can be sent. A missing
     * currency triggers request 14, then the launch intent's feature extras are applied.
     */
    @Override
    protected void onServiceBound(ComponentName name, IBinder service) {
        Intent intent = getIntent();
        // The currency request is sent only while the app model has no currency; its reply reaches
        // onCurrencyResponse.
        if (TextUtils.isEmpty(AppConfig.appModel.getCurrency())) {
            requestService(14, null);
        }
        if (intent != null) {
            // false means the launch intent, so the first history entry is replaced with the
            // requested tab.
            handleFeatureIntent(intent, false);
        }
    }

    /**
     * Applies a "feature_json" extra. Container features, except the notification inbox layout,
     * open MainActivityContainer with a container_id chosen from the feature id; the inbox layout
     * opens the inbox directly. Any other feature selects the tab named by menu_position and
     * updates the tab history. Errors are reported and the intent is otherwise ignored.
     */
    private void handleFeatureIntent(Intent intent, boolean isOnNewIntent) {

        try {
            boolean isFromPushNotification = false;


            // Without a feature_json extra the intent carries no feature request and nothing
            // happens.
            if (intent.hasExtra("feature_json")) {
                Bundle bundle = intent.getExtras();
                String jsonString = bundle.getString("feature_json");
                if (!TextUtils.isEmpty(jsonString)) {
                    JSONObject jsonObject = new JSONObject(jsonString);

                    String appFeatureId = jsonObject.getString("app_feature_id");
                    String featureId = jsonObject.getString("feature_id");
                    String LayoutId = jsonObject.getString("layout_id");
                    String featureName = jsonObject.getString("feature_name");


                    /* Open feature as container */
                    if (baseHelper.isContainerFeature(appFeatureId) && !TextUtils.isEmpty(featureId)) {

                        // Each known feature id maps to a container_id. An unmatched feature id
                        // still opens the container, without a container_id key.
                        boolean isContainer = true;
                        if (getString(R.string.config_shop_more).equalsIgnoreCase(featureId)){
                            jsonObject.put("container_id", "7");
                        } else if (getString(R.string.config_shop_profile).equalsIgnoreCase(featureId)) {
                            jsonObject.put("container_id", "5");
                        } else if (getString(R.string.config_shop_cart).equalsIgnoreCase(featureId)) {
                            jsonObject.put("container_id", "2");
                        } else if (getString(R.string.config_shop_categories).equalsIgnoreCase(featureId)) {
                            jsonObject.put("isSubcategory", false);
                            jsonObject.put("container_id", "CONTAINER_CATEGORY");
                        } else if(getString(R.string.config_shop_home).equalsIgnoreCase(featureId)) {
                            jsonObject.put("container_id", "8");

                        } else if("31".equalsIgnoreCase(featureId)) {
                            // For feature "31" with the inbox layout, no container opens. The
                            // CleverTap inbox is initialised and shown by feature name instead.
                            if (!TextUtils.isEmpty(LayoutId) && LayoutId.equals(getString(R.string.layout_id_notification_app_inbox))) {

                                isContainer = false;
                                // getDefaultInstance can return null when CleverTap is not set up,
                                // so the inbox is initialised only if an instance exists.
                                CleverTapAPI clevertap = CleverTapAPI.getDefaultInstance((Context) this);
                                if (clevertap != null) {
                                    clevertap.initializeInbox();
                                }
                                AnalyticsTracker.ImageLoader.openAppInbox(this, featureName);
                            }else{
                                jsonObject.put("container_id", "31");
                            }


                        } else if(getString(R.string.config_shop_fav).equalsIgnoreCase(featureId)) {
                            jsonObject.put("container_id", "CONTAINER_WISHLIST");
                        } else if("32".equalsIgnoreCase(featureId)) {
                            jsonObject.put("container_id", "CONTAINER_SEARCH");

                        }


                        // The container screen receives the whole feature object, including the
                        // container_id added above, as a JSON string.
                        if (isContainer) {
                            /* Open feature as container*/
                            Intent intent2 = new Intent(getApplicationContext(), MainActivityContainer.class);
                            intent2.putExtra("feature_details", jsonObject.toString());
                            startActivity(intent2);
                        }

                        // Any container feature, whether it opened a container or the inbox, marks
                        // the intent as consumed so the tab-selection step below is skipped.
                        isFromPushNotification = true;
                    }



                    // Non-container features are shown as a tab inside this activity instead.
                    if (!isFromPushNotification) {
                        if (jsonObject.has("menu_position")) {
                            // For the launch intent the seeded first history entry is replaced.
                            // Example: history [0] with menu_position 3 becomes [3], so back from
                            // that tab closes the activity. For a new intent, history is left to
                            // pushTabHistory.
                            if (!isOnNewIntent) {
                                backStack.remove(0);

                            }
                            // getInt throws if menu_position is not numeric; the outer catch
                            // reports it and the tab stays unchanged.
                            int position = jsonObject.getInt("menu_position");
                            selectTab(position);
                            // Puts the requested tab in front of the history, replacing the entry
                            // removed above.
                            if (!isOnNewIntent) {
                                backStack.add(0, position);

                            }
                            // Records that the tab came from a feature intent; the position is
                            // also written to the app log.
                            menuPositionSet = true;
                            AppLog.log("Menu position", String.valueOf(position));
                            featureId = jsonObject.getString("feature_id");
                        }

                        // Remembered globally so onPageSelected can tell when the cart was the
                        // requested feature.
                        if (jsonObject.has("feature_id")) {
                            featureIdSelected = jsonObject.getString("feature_id");
                        }
                    }



                }
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, appId, apiKey, "").execute();

            e.printStackTrace();
        }
    }

    /**
     * Applies a later intent to the existing activity. Tab navigation is marked active, feature
     * extras and links are handled, and the pager is then pointed back at currentPosition.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // true keeps the tab history unchanged, since the activity already has its own history.
        if (intent != null) {
            isInTabNavigation = true;
            handleFeatureIntent(intent, true);
            handleDynamicLinkIntent(intent);
            handleDeepLinkIntent(intent);
            handleDynamicLink();
        }
        // Restores the pager to the remembered position, which the feature handling above may have
        // just updated, and logs it.
        viewPager.setCurrentItem(currentPosition);
        AppLog.log("selected tab", String.valueOf(currentPosition));

    }

    /**
     * All service requests go through the base activity with this messenger, so replies reach
     * MainHandler.
     */
    @Override
    public void requestService(int serviceId, Bundle bundle) {
        sendRequest(serviceId, bundle, messenger);
    }


    /**
     * Restarts the notification count task, refreshes the cart badge if another screen changed the
     * cart, posts a delayed refresh of the visible fragment, and logs a screen analytics event
     * chosen by the visible fragment's type.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Starts the notification count task on every resume.
        NotificationCountTask.start(this);

        // The cart-updated flag is consumed here: it is cleared before the badge is redrawn, so
        // the update is shown once.
        if (appDataHandler.isCartUpdated()) {
            appDataHandler.setCartUpdated(false);
            updateCartBadge();
        }

        // Deferred by 200 ms on the main looper so the pager has restored its page and fragment
        // before the refresh reads it.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {

                currentFragment = pagerAdapter.getFragment(currentPosition);
                refreshCurrentFragment();
            }
        }, 200);

        try {

            // Analytics run only when tabs exist. Each branch sends the same action and platform
            // parameters and differs only in the screen name string.
            if (pagerAdapter != null) {
                Fragment fragment = pagerAdapter.getFragment(currentPosition);
                // Both cart fragment types are logged as the cart screen; the later branches map
                // home, category, more, favourite and profile types to their screen names.
                if (fragment instanceof CartFragment2 || fragment instanceof CartFragment) {
                    JSONObject obj = new JSONObject();
                    String screenName = getString(R.string.tag_analytics_cart);

                    obj.put(getString(R.string.tag_analytics_feature_name), screenName);
                    obj.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));

                    HashMap<String, Object> params = new HashMap<>();
                    params.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));

                    baseHelper.trackEvent(params, obj);
                } else if (fragment instanceof HomeFragment) {
                    JSONObject obj = new JSONObject();
                    String screenName = getString(R.string.tag_analytics_home);

                    obj.put(getString(R.string.tag_analytics_feature_name), screenName);
                    obj.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));

                    HashMap<String, Object> params = new HashMap<>();
                    params.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));

                    baseHelper.trackEvent(params, obj);
                } else if (fragment instanceof HomeFragment2) {
                    JSONObject obj = new JSONObject();
                    String screenName = getString(R.string.tag_analytics_home);

                    obj.put(getString(R.string.tag_analytics_feature_name), screenName);
                    obj.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));

                    HashMap<String, Object> params = new HashMap<>();
                    params.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));

                    baseHelper.trackEvent(params, obj);
                } else if (fragment instanceof DefaultCategoryFragment || fragment instanceof CartAdapter) {
                    JSONObject obj = new JSONObject();
                    String screenName = getString(R.string.tag_analytics_category);

                    obj.put(getString(R.string.tag_analytics_feature_name), screenName);
                    obj.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));

                    HashMap<String, Object> params = new HashMap<>();
                    params.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));

                    baseHelper.trackEvent(params, obj);
                } else if (fragment instanceof MorePageFragment) {
                    JSONObject obj = new JSONObject();
                    String screenName = getString(R.string.tag_analytics_more);

                    obj.put(getString(R.string.tag_analytics_feature_name), screenName);
                    obj.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));

                    HashMap<String, Object> params = new HashMap<>();
                    params.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));

                    baseHelper.trackEvent(params, obj);
                } else if (fragment instanceof WishListFragment) {
                    JSONObject obj = new JSONObject();
                    String screenName = getString(R.string.tag_analytics_favorite);

                    obj.put(getString(R.string.tag_analytics_feature_name), screenName);
                    obj.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));

                    HashMap<String, Object> params = new HashMap<>();
                    params.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));

                    baseHelper.trackEvent(params, obj);
                } else if (fragment instanceof ProfileFragment2 || fragment instanceof ProfileFragment) {
                    JSONObject obj = new JSONObject();
                    String screenName = getString(R.string.tag_analytics_my_profile);

                    obj.put(getString(R.string.tag_analytics_feature_name), screenName);
                    obj.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));

                    HashMap<String, Object> params = new HashMap<>();
                    params.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));

                    baseHelper.trackEvent(params, obj);
                }
            }
        } catch (Exception e) {

            new ErrorReportTask(this, e, appId, apiKey, "").execute();

        }
    }


    /**
     * Linear, case-insensitive search of tabItems by feature_id. Example: with tabs whose
     * feature_ids are "a", "b", "c", a lookup of "B" returns 1. Tabs without feature_id are
     * skipped.
     */
    public int getTabPosition(String featureId) {

        try {
            // Scans in tab order and returns the first match, so a duplicated feature id resolves
            // to its lowest index.
            for (int pos = 0; pos < tabItems.length(); pos++) {
                JSONObject obj = tabItems.getJSONObject(pos);
                if (obj.has("feature_id") && featureId.equalsIgnoreCase(obj.getString("feature_id"))) {
                    return pos;
                }
            }
        } catch (Exception e) {

            new ErrorReportTask(this, e, ErrorTags.appId, ErrorTags.apiKey, this.getClass().getSimpleName()).execute();

        }
        // Returned when no tab matches or a JSON error was reported. Callers treat it as "not a
        // tab".
        return -1;
    }

    /**
     * Redraws the cart count on the cart tab, or rebuilds the tabs when no cart tab exists.
     * Example: three cart items show "3"; an empty cart hides the counter.
     */
    @Override
    public void updateCartBadge() {
        try {

            // The cart's feature id is taken from the string resource so it matches the configured
            // menu.
            int pos = getTabPosition(MainMenuTypeThree.this.getResources().getString(R.string.config_shop_cart));
            if (pos != -1) {
                // Expects the tab strip child at this index to be a RelativeLayout containing
                // txt_cart_count; a different view type throws and is reported.
                RelativeLayout relativeLayout = (RelativeLayout) tabLayout.getTabStripView().getChildAt(pos);

                TextView cartCount = (TextView) relativeLayout.findViewById(R.id.txt_cart_count);

                // The count is the number of cart entries in the list, not the sum of their
                // quantities.
                ArrayList<ShoppingCartItem> list = getCartItems();
                if (list.size() > 0) {
                    cartCount.setVisibility(View.VISIBLE);
                    cartCount.setText(String.valueOf(list.size()));
                } else {
                    cartCount.setVisibility(View.GONE);
                }
            } else {
                // Without a cart tab, the tab strip is redrawn and the adapter resets, notifies
                // and refreshes its tabs.
                if (tabLayout != null) {
                    tabLayout.invalidate();
                }
                if (pagerAdapter != null) {
                    pagerAdapter.resetTabs();
                    pagerAdapter.notifyDataSetChanged();
                    pagerAdapter.refreshTabs();
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorTags.appId, ErrorTags.apiKey, this.getClass().getSimpleName()).execute();
        }

    }

    /**
     * Moves a page to the front of the tab history, removing any earlier entry for it so each page
     * appears at most once. Example: [3, 0] after visiting 1 becomes [1, 3, 0]; visiting 3 then
     * gives [3, 1, 0].
     */
    @Override
    public void pushTabHistory(int currentPage) {
        // Stops at the first match. Pages added only through this method never appear twice, so
        // one removal is enough.
        for (int i = 0; i < backStack.size(); i++) {
            if (currentPage == backStack.get(i)) {
                backStack.remove(i);
                break;
            }
        }
        // The current page always ends up at index 0, where onBackPressed removes it first.
        backStack.add(0, currentPage);
    }


    /**
     * Builds the tab pager from the configured menu tabs. It sizes tabCount, copies each tab into
     * tabItems while choosing the initial tab by appFeatureId, creates the adapter and binds the
     * tab strip. It then either refreshes the first fragment directly or selects the initial tab,
     * and records the current fragment after a short delay.
     */
    private void setupTabs() {
        try {

            // The menu tab array comes from baseHelper; its length, not the default 5, becomes
            // tabCount.
            menuConfigs = baseHelper.getMenuTabs();

            // Keeps tabCount equal to the adapter's page count, so selectTab's bound check matches
            // the real number of tabs.
            int length = menuConfigs.length();
            if (length != tabCount) {
                tabCount = length;
            }

            // The initial tab is chosen by app_feature_id. If several tabs share it, the last one
            // wins because the loop does not break.
            initialTabIndex = 0;
            for (int pos = 0; pos < tabCount; pos++) {

                JSONObject obj = menuConfigs.getJSONObject(pos);
                // Appends rather than replaces, so the caller must give tabItems a fresh array
                // before calling again, as initUpdateReceiver does.
                tabItems.put(obj);

                // appFeatureId is empty on first creation, so tab 0 is chosen. After a page change
                // it holds that tab's id, so a rebuild returns to the same tab.
                if (!appFeatureId.isEmpty()) {
                    if (obj.getString("app_feature_id").equalsIgnoreCase(appFeatureId)) {
                        this.initialTabIndex = pos;
                    }
                }

            }

            // The chosen tab becomes the current position before the adapter exists, so later
            // lookups use it.
            this.currentPosition = initialTabIndex;

            // The adapter reads the same tabItems array, so page positions and tabItems indices
            // match.
            pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), this, tabItems);
            viewPager.setAdapter(pagerAdapter);

            JSONObject jsonobj = tabItems.getJSONObject(currentPosition);

            String featureId = jsonobj.getString("feature_id");
            // Binds the tab strip after the adapter is set, so the strip builds one tab view per
            // page.
            tabLayout.setViewPager(viewPager);

            Fragment fragment = pagerAdapter.getFragment(currentPosition);

            // Runs 300 ms later, when the adapter has created the page fragment, and stores it as
            // the current fragment for dispatching.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    try {
                        currentFragment = pagerAdapter.getFragment(currentPosition);
                        boolean isCartTab = currentFragment instanceof CartFragment2;

                    } catch (Exception e) {

                    }
                }
            }, 300);

            // Page 0 is already current after setAdapter, so no page change would fire to load it;
            // its fragment is triggered here by type instead.
            if (currentPosition == 0) {
                if (fragment instanceof CartFragment2) {
                    ((CartFragment2) fragment).sendCartRequest();
                } else if (fragment instanceof CartFragment) {
                    ((CartFragment) fragment).onFragmentVisible(true);
                } else if (fragment instanceof HomeFragment) {
                    ((HomeFragment) fragment).reload();
                } else if (fragment instanceof HomeFragment2) {
                    ((HomeFragment2) fragment).refreshAdapters();
                } else if (fragment instanceof DefaultCategoryFragment) {
                    ((DefaultCategoryFragment) fragment).loadCategories();
                } else if (fragment instanceof CartAdapter) {
                    ((CartAdapter) fragment).loadCategories();
                }else if (fragment instanceof MorePageFragment) {
                    ((MoreFragment) fragment).refreshMore();
                } else if (fragment instanceof WishListFragment) {
                    ((WishListFragment) fragment).onScreenAttached();
                }else if (fragment instanceof CategoryGridFragment) {
                    ((CategoryGridFragment) fragment).loadCategories();
                }


            } else {

                // For other initial tabs, selecting the page fires onPageSelected, which refreshes
                // that fragment.
                selectTab(currentPosition);
            }

        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorTags.appId, ErrorTags.apiKey, this.getClass().getSimpleName()).execute();

        }
    }

    /**
     * Asks the More tab's fragment to reload its entries, if a More tab exists. Errors, including
     * a null adapter, are reported.
     */
    @Override
    public void refreshMoreFragment() {
        try {
            // The fragment is found by the More feature id and treated as a MoreFragment.
            Fragment fragment = pagerAdapter.getFragmentByFeatureId(getString(R.string.config_shop_more));
            if (fragment != null) {
                ((MoreFragment) fragment).refreshMore();
            }
        } catch (Exception e) {

            new ErrorReportTask(this, e, ErrorTags.appId, ErrorTags.apiKey, this.getClass().getSimpleName()).execute();

        }
    }

    /**
     * Routes link data found on an intent. A live streaming redirect wins first. Then a target_url
     * extra opens a product, a collection or the generic deep link. Without one,
     * AppConfig.pendingDeepLink, then the intent's data, then a stored referrer URL is used, and
     * the splash screen is closed before the link opens.
     */
    private void handleDeepLinkIntent(Intent intent) {
        try {
            // Reads the package preferences in private mode, the same file onCreate opened, to
            // fetch and clear the stored referrer URL.
            SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);

            if (intent != null) {

                String directProductURLFromDeepLink = "";
                // A target_url extra carries a full URL, which takes priority over the intent's
                // data URI below.
                if (intent.hasExtra("target_url")) {
                    directProductURLFromDeepLink = intent.getStringExtra("target_url");
                }


                // Live streaming redirects open the stream list, passing stream_id if present, and
                // stop all further link handling for this intent.
                if (intent.hasExtra("live_streaming_redirect") && intent.getBooleanExtra("live_streaming_redirect", false)) {
                    Intent liveStreamingListIntent = new Intent(this, LiveStreamingListActivity.class);
                    if (intent.hasExtra("stream_id")) {
                        liveStreamingListIntent.putExtra("stream_id", intent.getStringExtra("stream_id"));
                    }
                    startActivity(liveStreamingListIntent);
                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    return;
                }

                // The target URL is tested for a products path value, then a collections path
                // value, and otherwise passed to openDeepLink as both URI and raw string.
                if (!TextUtils.isEmpty(directProductURLFromDeepLink)) {
                    Uri data = Uri.parse(directProductURLFromDeepLink);

                    // getPathValue extracts the value that follows the named path part of the URL;
                    // an empty result means the URL is not a product link.
                    String productName = baseHelper.getPathValue(directProductURLFromDeepLink, "products");
                    if (!TextUtils.isEmpty(productName)) {
                        Intent productIntent = new Intent(this, ProductDetailsActivity.class);
                        ProductModel productModel = new ProductModel();
                        // On the shop's own host the path value is a handle; on any other host it
                        // is stored as a product id.
                        if (baseHelper.isShopHost(this, data.getHost())) {
                            productModel.setProductHandle(productName);
                        } else {
                            productModel.setProduct_id(productName);
                        }
                        productIntent.putExtra("TAG", productModel);
                        productIntent.putExtra("ID", 0);
                        startActivity(productIntent);
                        return;
                    }

                    // Same handling for collections: a handle on the shop host, a category id
                    // elsewhere, plus an optional title query value.
                    String collectionName = baseHelper.getPathValue(directProductURLFromDeepLink, "collections");
                    if (!TextUtils.isEmpty(collectionName)) {
                        Intent collectionIntent = new Intent(this, ProductActivity.class);
                        CategoryModel categoryModel = new CategoryModel();
                        if (baseHelper.isShopHost(this, data.getHost())) {
                            categoryModel.setHandle(collectionName);
                        } else {
                            categoryModel.setCategory_id(collectionName);
                        }
                        collectionIntent.putExtra(getString(R.string.categorymodel), categoryModel);

                        // A "title" query value, when present, is passed on for the collection
                        // screen's title.
                        String title = baseHelper.getQueryValue(directProductURLFromDeepLink, "title");
                        if (!TextUtils.isEmpty(title)) {
                            collectionIntent.putExtra(getString(R.string.title), title);
                        }


                        collectionIntent.putExtra("ID", categoryModel.getCategory_id());
                        startActivity(collectionIntent);
                        return;
                    }
                    if (data != null) {
                        openDeepLink(data, directProductURLFromDeepLink);
                        return;
                    }
                }

                Uri data = null;
                // A pending deep link saved in AppConfig takes priority over the intent's own
                // data, and is cleared so it opens only once.
                if (!TextUtils.isEmpty(AppConfig.pendingDeepLink)) {
                    data = Uri.parse(AppConfig.pendingDeepLink);
                    AppConfig.pendingDeepLink = "";
                } else {
                    // Otherwise the intent's data URI is used; it may be null.
                    data = intent.getData();
                }

                try {
                    // The splash screen is finished before navigating so back from the link's
                    // screen does not return to it.
                    if (SplashActivity.isActive && SplashActivity.getInstance() != null) {
                        SplashActivity.getInstance().finish();
                    }
                } catch (Exception ex) {
                }
                // With no link so far, a referrer URL stored in preferences is used once; commit
                // clears it synchronously, so a crash right after cannot replay it.
                if (data == null) {
                    String deepLinkReferrerUrlString = prefs.getString(getString(R.string.deeplink_referrer_url), "");
                    AppLog.log("Deeplinking", "goToDeepLinkedScreen ->  data == null -> deeplink_referrer_url - " + deepLinkReferrerUrlString);
                    if (!TextUtils.isEmpty(deepLinkReferrerUrlString)) {
                        data = Uri.parse(deepLinkReferrerUrlString);
                        prefs.edit().putString(getString(R.string.deeplink_referrer_url), "").commit();
                    }
                }

                // openDeepLink ignores a null URI, so reaching here without any link does nothing.
                openDeepLink(data, "");
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorTags.appId, ErrorTags.apiKey, this.getClass().getSimpleName()).execute();

        }
    }

    /**
     * Copies each query parameter name and its first value into a JSON object. Example:
     * "?a=1&b=2&a=3" gives {"a":"1","b":"2"}, since getQueryParameter returns the first value of a
     * repeated name.
     */
    public JSONObject getQueryParams(Uri deepLink) {
        JSONObject jsonObject = new JSONObject();
        // Iterate through the parameter names and values
        Set<String> argNames = deepLink.getQueryParameterNames();
        // A put failure for one parameter is printed and skipped, so the remaining parameters are
        // still copied.
        for (String argName : argNames) {
            String argValue = deepLink.getQueryParameter(argName);
            try {
                jsonObject.put(argName, argValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    /**
     * Opens the feature referenced by roundFeatureId, either as a container or by switching tabs.
     * */

    public void openFeature(String roundFeatureId, Bundle bundle) {

        // Resolves a feature by its app feature id. Container features open MainActivityContainer
        // with a container_id mapped from the feature id; the notification inbox layout opens the
        // inbox directly. Non-container features select their tab after a 100 ms delay. Errors are
        // swallowed.
        try {
            // An empty result means the id is unknown and nothing happens.
            String jsonString = baseHelper.getFeatureJson(roundFeatureId);
            if (!TextUtils.isEmpty(jsonString)) {
                JSONObject features = new JSONObject(jsonString);
                JSONObject feature = new JSONObject();

                String appFeatureId = features.getString("app_feature_id");
                String featureId = features.getString("feature_id");
                String layoutId = features.getString("layout_id");
                // Container features get a container_id by feature id, like handleFeatureIntent,
                // plus image gallery support and a separate container for the CleverTap inbox
                // layout of feature "31".
                if (baseHelper.isContainerFeature(appFeatureId)) {


                    /* Open feature as container */
                    feature = baseHelper.getFeatureObject(appFeatureId);

                    // With an empty app feature id no container is opened and the feature is shown
                    // as a tab instead.
                    if (!TextUtils.isEmpty(appFeatureId)) {

                        if (getString(R.string.config_shop_more).equalsIgnoreCase(featureId)){
                            feature.put("container_id", "7");
                        } else if (getString(R.string.config_shop_profile).equalsIgnoreCase(featureId)) {
                            feature.put("container_id", "5");
                        } else if (getString(R.string.config_shop_cart).equalsIgnoreCase(featureId)) {
                            feature.put("container_id", "2");
                        } else if (getString(R.string.config_shop_categories).equalsIgnoreCase(featureId)) {
                            feature.put("isSubcategory", false);
                            feature.put("container_id", "CONTAINER_CATEGORY");
                        } else if(getString(R.string.config_shop_home).equalsIgnoreCase(featureId)) {
                            feature.put("container_id", "8");

                        } else if (getString(R.string.config_shop_image_gallery).equalsIgnoreCase(featureId)) {
                            feature.put("container_id", "CONTAINER_IMAGES_GRID");
                        } else if("31".equalsIgnoreCase(featureId)) {
                            // For feature "31", the CleverTap inbox layout opens container "0",
                            // the app inbox layout opens the inbox and returns without a
                            // container, and any other layout uses container "31".
                            if (layoutId.equals(getString(R.string.layout_id_ct_notification_app_inbox))) {
                                feature.put("container_id", "0");
                            } else if (layoutId.equals(getString(R.string.layout_id_notification_app_inbox))) {
                                openAppInbox(features.getString("feature_name"));
                                return;
                            } else{
                                feature.put("container_id", "31");
                            }


                        } else if(getString(R.string.config_shop_fav).equalsIgnoreCase(featureId)) {
                            feature.put("container_id", "CONTAINER_WISHLIST");
                        } else if("32".equalsIgnoreCase(featureId)) {
                            feature.put("container_id", "CONTAINER_SEARCH");

                        }

                        // A caller-supplied bundle is reused, so keys such as REDIRECT_TO reach
                        // the container alongside app_details and app_feature_id.
                        if (bundle == null) {
                            bundle = new Bundle();
                        }
                        // The container receives the app details and app feature id inside the
                        // bundle stored under "TAG", and the feature object under
                        // "feature_details".
                        bundle.putString("app_details", appDetailsHelper.getAppDetails(getApplicationContext()).toString());
                        bundle.putString("app_feature_id", appFeatureId);
                        // The container is started from the application context, with feature
                        // details as a JSON string.
                        Intent intent = new Intent(getApplicationContext(), MainActivityContainer.class);
                        intent.putExtra("TAG", bundle);
                        intent.putExtra("feature_details", feature.toString());
                        startActivity(intent);
                    }else {
                        // Copied into a final local so the delayed runnable can pass it to the
                        // profile fragment.
                        final Bundle finalBundle = bundle;
                        // The tab switch is posted 100 ms later on the main looper. The runnable
                        // reads menu_position, sets the title, selects the tab, closes the drawer
                        // and, for the profile feature, hands the bundle to a ProfileFragment that
                        // is current at that moment.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    int position = features.getInt("menu_position");
                                    String menuTabName = features.getString("feature_name");
                                    setScreenTitle(menuTabName);
                                    selectTab(position);
                                    toggleDrawer(false);
                                    if (getString(R.string.config_shop_profile).equalsIgnoreCase(featureId)) {
                                        if (currentFragment != null && currentFragment instanceof ProfileFragment) {
                                            ((ProfileFragment) currentFragment).handleRedirectArgs(finalBundle);
                                        }
                                    }
                                } catch (Exception ex) {

                                }
                            }
                        }, 100);
                    }


                    return;
                } else {
                    // Non-container features take the same delayed tab-switch path as above;
                    // missing keys or a non-profile fragment end the runnable silently.
                    final Bundle finalBundle = bundle;
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int position = features.getInt("menu_position");
                                String menuTabName = features.getString("feature_name");
                                setScreenTitle(menuTabName);
                                selectTab(position);
                                toggleDrawer(false);
                                if (getString(R.string.config_shop_profile).equalsIgnoreCase(featureId)) {
                                    if (currentFragment != null && currentFragment instanceof ProfileFragment) {
                                        ((ProfileFragment) currentFragment).handleRedirectArgs(finalBundle);
                                    }
                                }
                            } catch (Exception ex) {

                            }
                        }
                    }, 100);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Opens the app inbox under the given feature name, initialising the CleverTap inbox first
     * whenever a default instance exists.
     */
    private void openAppInbox(final String featureName) {
        CleverTapAPI clevertap = CleverTapAPI.getDefaultInstance((Context) this);
        if (clevertap != null) {
            clevertap.initializeInbox();
        }
        AnalyticsTracker.ImageLoader.openAppInbox(this, featureName);
    }


    @Override
    public void onRefresh() {
    }

    /**
     * Logs a screen event for a tab. The screen name parameter is the tab title, while the feature
     * name comes from the feature id. Profile maps to favourite or my-profile depending on the
     * native profile preference and the account setting; unknown ids map to "more".
     */
    private void trackScreen(String actionBarName, String feature_id) {
        try {


            HashMap<String, Object> params = new HashMap<>();

            params.put(getString(R.string.tag_analytics_macro_screen_name), actionBarName);

            // Home is the default, but the final else replaces it with "more" for any unmatched
            // id, so the default only shows if an exception interrupts the chain.
            String screenName = getString(R.string.tag_analytics_home);
            if (feature_id.equalsIgnoreCase(getString(R.string.config_shop_home))) {

                screenName = getString(R.string.tag_analytics_home);
            } else if (feature_id.equalsIgnoreCase(getString(R.string.config_shop_categories))) {

                screenName = getString(R.string.tag_analytics_category);
            } else if (feature_id.equalsIgnoreCase(getString(R.string.config_shop_profile))) {
                // The profile tab logs as "my profile" only when the native profile preference is
                // true and the account setting is non-empty and not "disabled"; all other cases
                // log it as favourites.
                if (prefs.getBoolean(getString(R.string.tag_isNativeMyProfile), false)){
                    String isNativeProfileEnabled = Utility.getInstance(this).getCustomerAccountSettings();
                    if (!TextUtils.isEmpty(isNativeProfileEnabled)) {
                        if (isNativeProfileEnabled.equalsIgnoreCase(getApplicationContext().getString(R.string.disabled))) {
                            screenName = getString(R.string.tag_analytics_favorite);
                        } else {

                            screenName = getString(R.string.tag_analytics_my_profile);
                        }
                    } else {

                        screenName = getString(R.string.tag_analytics_favorite);
                    }
                } else {
                    screenName = getString(R.string.tag_analytics_favorite);
                }
            } else if (feature_id.equalsIgnoreCase(getString(R.string.config_shop_cart))) {

                screenName = getString(R.string.tag_analytics_cart);
            } else {

                // Every other feature id, including search and custom features, is logged under
                // the "more" screen name.
                screenName = getString(R.string.tag_analytics_more);
            }

            JSONObject obj = new JSONObject();

            obj.put(getString(R.string.tag_analytics_feature_name), screenName);
            obj.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));

            // The same platform parameter is added to every screen event before it is sent through
            // baseHelper.
            params.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));

            baseHelper.trackEvent(params, obj);
        } catch (Exception e) {
            new ErrorReportTask(MainMenuTypeThree.this, e, AppConfig.appModel.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Routes profile events by name to the profile tab's fragment. Each case casts to the fragment
     * class it expects, so a profile tab of the other class throws a ClassCastException.
     */
    @Override
    public void onUserEvent(String event, Object data) {
        switch (event) {
            // Both "35" profile events trigger the same login-status refresh on ProfileFragment.
            case "user_profile_page_update_address_35":
            case "user_profile_page_35": {
                ProfileFragment profileFragment = (ProfileFragment) pagerAdapter.getFragmentByFeatureId(getResources().getString(R.string.config_shop_profile));
                if (profileFragment != null) {
                    profileFragment.requestLoginStatus();
                }
                break;
            }
            // The plain profile events go to ProfileFragment2: one refreshes the whole profile,
            // the next refreshes only the addresses.
            case "user_profile_page": {
                ProfileFragment2 profileFragment = (ProfileFragment2) pagerAdapter.getFragmentByFeatureId(getResources().getString(R.string.config_shop_profile));
                if (profileFragment != null) {
                    profileFragment.refreshUserProfile();
                }
                break;
            }
            case "user_profile_page_update_address": {
                ProfileFragment2 profileFragment = (ProfileFragment2) pagerAdapter.getFragmentByFeatureId(getResources().getString(R.string.config_shop_profile));
                if (profileFragment != null) {
                    profileFragment.refreshAddresses();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Updates the drawer's login area after login (request 201) or registration (request 202).
     * Each case acts only when the result intent carries the code 10 under its own key.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // A cancelled login returns no data or a different code, so the drawer keeps its
            // signed-out state.
            if (requestCode == 201 && data != null && data.getIntExtra("login", 0) == 10) {
                updateLoginView();
            }
            // After registration, the new user is also identified to Intercom with the stored ID
            // and EMAIL, unless this is a preview app or the ID is empty.
            if (requestCode == 202 && data != null && data.getIntExtra("register", 0) == 10) {
                updateLoginView();
                // Preview apps skip Intercom registration entirely.
                if (!AppConfig.appModel.is_preview_app()) {
                    Utility utility = Utility.getInstance(this);
                    String userId = utility.getKeyValuePair("ID");
                    if (!TextUtils.isEmpty(userId)) {
                        Intercom.client().registerIdentifiedUser(Registration.create().withUserId(userId)
                                .withEmail(utility.getKeyValuePair("EMAIL")));
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(getApplicationContext(), e, ErrorTags.appId, ErrorTags.apiKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Builds a confirmation dialog whose OK button starts request 23 and shows a blocking progress
     * dialog until onLogoutResponse dismisses it. With isLogoutNeeded the dialog becomes
     * cancelable and gains a cancel button; otherwise OK is the only way out.
     */
    private void showLogoutDialog(String alertMessage, final boolean isLogoutNeeded) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage(alertMessage);
            // Non-cancelable by default; the isLogoutNeeded branch below makes it cancelable
            // again.
            alertDialogBuilder.setCancelable(false);

            // OK shows the progress dialog before sending the request so the user cannot interact
            // while it runs.
            alertDialogBuilder.setPositiveButton(getString(R.string.Ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            progressDialog.setMessage(getResources().getString(R.string.please_wait));
                            progressDialog.show();
                            Bundle bundle = new Bundle();
                            bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_value_side_panel));
                            // The bundle records the side panel as the source screen for analytics
                            // of this request.
                            requestService(23, bundle);
                            dialog.dismiss();
                        }
                    });

            // Adds the cancel path only when a logout is optional, so a mandatory prompt has no
            // way to decline.
            if (isLogoutNeeded) {
                alertDialogBuilder.setCancelable(true);
                alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel_btn),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }
                        });
            }
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Handles the reply to request 23. The progress dialog is dismissed first so it closes even on
     * failure. On success, a missing or false login flag switches the drawer to signed-out and
     * broadcasts the change; a true flag shows the customer's first name with a logout button.
     */
    private void onLogoutResponse(Message message) {
        try {
            Bundle bundle = message.getData();
            boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");
            // Dismissed before checking the status so a failed request does not leave the screen
            // blocked.
            progressDialog.dismiss();
            // Failed requests change nothing visible besides the dismissed dialog.
            if (requestStatus) {
                updateCartBadge();
                // a missing login flag is treated as logged out
                if (!bundle.containsKey(getString(R.string.is_user_loged_in)) || !bundle.getBoolean(getString(R.string.is_user_loged_in))) {
                    // Intercom is moved from the signed-in user to an anonymous one, except in
                    // preview apps.
                    if (!AppConfig.appModel.is_preview_app()) {
                        /* Logout from intercom */
                        Intercom.client().logout();
                        Intercom.client().registerUnidentifiedUser();
                    }

                    // The drawer shows the login prompt again, which makes the name label start
                    // login on tap.
                    loginButton.setVisibility(View.GONE);
                    nameTextView.setText(getString(R.string.title_login));

                    // Both are global broadcasts; "user_update_broadcast" reaches this activity's
                    // drawerRefreshReceiver as well as other listeners.
                    sendBroadcast(new Intent("logout_broadcast"));
                    sendBroadcast(new Intent("user_update_broadcast"));
                } else {
                    // A null first name leaves an empty label instead of the text "null".
                    if (SDKUtility.getCustomer().firstName != null) {
                        nameTextView.setText(SDKUtility.getCustomer().firstName);
                    } else {
                        nameTextView.setText("");
                    }
                    loginButton.setText(getString(R.string.logout));
                    loginButton.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * Handles the reply to request 8. It acts only when the reply's TAG equals the login-status
     * key: signed-in shows the full name and a logout label, signed-out hides the button. Any
     * other reply is ignored.
     */
    private void onLoginStatusResponse(Message message) {
        try {
            Bundle bundle = message.getData();
            // The request status is read but does not gate the UI update.
            bundle.getBoolean("REQUEST_STATUS");
            // A reply without TAG or with a different TAG leaves the drawer unchanged.
            if (bundle.containsKey("TAG")) {
                if (bundle.getString("TAG").equalsIgnoreCase(getString(R.string.is_user_loged_in))) {
                    if (bundle.getBoolean(getString(R.string.is_user_loged_in))) {

                        loginButton.setText(getString(R.string.logout));
                        nameTextView.setVisibility(View.VISIBLE);
                        nameTextView.setText(getCustomerName());

                    } else {
                        loginButton.setVisibility(View.GONE);
                    }

                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * Joins first and last name with a space. Example: first "X" and last "Y" give "X Y". If
     * either is null the result is empty.
     */
    private String getCustomerName() {
        if (SDKUtility.getCustomer().firstName != null && SDKUtility.getCustomer().lastName != null) {
            return SDKUtility.getCustomer().firstName + " " + SDKUtility.getCustomer().lastName;
        }
        return "";
    }

    /**
     * Refreshes the drawer's login area. For drawer_v3 the configured header is rebuilt first,
     * then the classic label and button are set from the session. Errors are swallowed so a
     * missing view cannot break callers such as toggleDrawer.
     */
    public void updateLoginView() {
        try {

            // Only drawer_v3 uses the configurable header; other versions keep the classic login
            // label and button.
            String drawerConfigVersion = prefs.getString("drawer_version","");
            if (!TextUtils.isEmpty(drawerConfigVersion) && drawerConfigVersion.equalsIgnoreCase("drawer_v3")){
                setupLoginViewV3();
            }

            // A logged-in flag without a loaded customer is treated as signed out, so the label
            // never shows a name it cannot read.
            if (Utility.getInstance(getApplicationContext()).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                loginButton.setVisibility(View.VISIBLE);
                nameTextView.setText(getCustomerName());
                loginButton.setText(BaseHelper.formatText(getString(R.string.logout)));

            } else {
                nameTextView.setText(BaseHelper.formatText(getString(R.string.title_login)));
                loginButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onHeaderActionClicked() {

        handleHeaderAction();
    }

    /**
     * Shows or hides the toolbar and adjusts its search icon and cart edit button for the target
     * feature. Cart targets configure the edit toggle for ShoppingCartFragment or the search icon
     * for CartFragment. Other targets show the search icon unless the cart is on the header, or
     * the home tab already shows search on top.
     */
    public void updateToolbar(boolean isVisible, String target) {
        if (toolbar != null) {
            if (isVisible) {
                toolbar.setVisibility(View.VISIBLE);
            } else {
                toolbar.setVisibility(View.GONE);

            }
        }

        // An empty target changes only the toolbar's visibility.
        if (!TextUtils.isEmpty(target)) {
            if (target.equals(getString(R.string.config_shop_cart))) {
                if (currentFragment != null) {
                    // The edit button appears only when the cart has items, and it starts in the
                    // "edit" state with apply controls shown.
                    if (currentFragment instanceof ShoppingCartFragment) {
                        ShoppingCartFragment cartFragment = ((ShoppingCartFragment) currentFragment);
                        ImageView imageViewSearch = (ImageView) findViewById(R.id.imageView_search_view);
                        TextView imageViewEdit = (TextView) findViewById(R.id.cart_edit_custom_menu_textView);
                        if (imageViewSearch != null) {
                            imageViewSearch.setVisibility(View.GONE);
                            // An empty cart hides the edit button, since there is nothing to edit.
                            if (getCartItems().size() > 0) {
                                imageViewEdit.setText(getString(R.string.edit));
                                cartFragment.setApplyHidden(false);
                                imageViewEdit.setVisibility(View.VISIBLE);
                            } else {
                                imageViewEdit.setVisibility(View.GONE);
                            }
                        }

                        // A new listener replaces the previous one on each call and captures the
                        // current cart fragment, so it always acts on the fragment this call
                        // configured.
                        imageViewEdit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // The button's text is its state: "edit" switches to done mode
                                    // and hides the apply controls, while "done" switches back.
                                    if (imageViewEdit.getText().toString().equals(getString(R.string.edit))) {
                                        cartFragment.setApplyHidden(true);
                                        imageViewEdit.setText(getString(R.string.done));
                                    } else {
                                        cartFragment.setApplyHidden(false);
                                        imageViewEdit.setText(getString(R.string.edit));
                                    }
                                } catch (Exception ex) {

                                }

                            }
                        });


                    } else if (currentFragment instanceof CartFragment) {
                        // The other cart fragment hides the edit button and shows search unless
                        // the cart sits on the header.
                        ImageView imageViewSearch = (ImageView) findViewById(R.id.imageView_search_view);
                        TextView imageViewEdit = (TextView) findViewById(R.id.cart_edit_custom_menu_textView);
                        if (imageViewSearch != null) {
                            if(!isCartOnHeader) {
                                imageViewSearch.setVisibility(View.VISIBLE);
                            }else{
                                imageViewSearch.setVisibility(View.GONE);
                            }
                            imageViewEdit.setVisibility(View.GONE);
                        }


                    }

                }
            } else {
                // Non-cart targets hide the cart edit button and show search, unless the cart is
                // on the header.
                ImageView imageViewSearch = (ImageView) findViewById(R.id.imageView_search_view);
                TextView imageViewEdit = (TextView) findViewById(R.id.cart_edit_custom_menu_textView);
                if (imageViewSearch != null) {
                    if(!isCartOnHeader){
                        imageViewSearch.setVisibility(View.VISIBLE);


                        // On home, search is hidden when a home fragment type already shows search
                        // at the top of its content.
                        if(target.equals(getString(R.string.config_shop_home))){
                            if (currentFragment != null && (currentFragment instanceof HomeFragment2 || currentFragment instanceof HomeGridFragment) && (AppConfig.appModel.getMenuThemeModel() != null && AppConfig.appModel.getMenuThemeModel().isShow_search_on_top())) {
                                imageViewSearch.setVisibility(View.GONE);
                            }
                        }

                    }else{
                        imageViewSearch.setVisibility(View.GONE);
                    }
                    imageViewEdit.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Slides the sub panel in with a category's children, animating from the right for forward
     * navigation and from the left for backward. The main panel is hidden when the animation ends.
     * The list is rebuilt with a new adapter using layout id "2", so tapping a row with children
     * goes one level deeper through the same panel.
     */
    private void showSubMenu(CategoryModel categoryModel, ThemeModel config, CategoryConfigModel categoryConfig, int level, boolean isForward, String childPos) {
        ArrayList<LayoutModel> listCategory = categoryModel.getSubCategorieLayoutModels();
        Animation animation=null;

        // Direction decides the entry animation; both hide the main panel on completion.
        if(isForward){
            animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shopify_right_in);

        } else {
            animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shopify_left_in);

        }
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // The main panel is hidden after the animation, not before, so it stays visible
                // underneath while the sub panel slides over it.
                mainDrawerPanel.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });



        // The animation starts before the panel becomes visible so its first frame is already at
        // the start position.
        subDrawerPanel.startAnimation(animation);
        subDrawerPanel.setVisibility(View.VISIBLE);

        // The drawer background follows the theme color; an invalid color string throws from
        // Color.parseColor.
        if (config.getBg_color() != null) {
            drawerContainer.setBackgroundColor(Color.parseColor(config.getBg_color()));
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        subDrawerList.setLayoutManager(layoutManager);
        subDrawerList.setHasFixedSize(true);

        // Sub-level adapters get an unnamed parent category and base position "0", plus layout id
        // "2" so their rows use the slide-in branch of bindMenuItem.
        DrawerMenuAdapter subMenuAdapter = new DrawerMenuAdapter(this, listCategory, "list", level, config, categoryConfig, new CategoryModel(), "0", "2");
        subDrawerList.setAdapter(subMenuAdapter);

    }

    /**
     * Steps back through AppConfig.drawerBackStack, the categories opened through slide-in. The
     * top is popped; if another remains it is shown again with a backward animation, otherwise the
     * sub panel slides out and the main list returns. Example: [A, B] pops B and shows A's
     * children; [A] pops A and closes the sub panel.
     */
    private void onSubDrawerBack() {

        try {
            // An empty stack still slides the sub panel out, so the back button always returns to
            // the main list from there.
            if (AppConfig.drawerBackStack.size() > 0){
                // Index of the category being left; after removal, index peek_position - 1 is the
                // new top.
                int peek_position = AppConfig.drawerBackStack.size()-1;
                AppConfig.drawerBackStack.remove(peek_position);
                // A remaining category is re-shown at level 0 with the drawer's saved theme and
                // config, titled with its name if it has one.
                if (peek_position>0){
                    CategoryModel categoryModel = AppConfig.drawerBackStack.get(peek_position-1);
                    if (!TextUtils.isEmpty(categoryModel.getCategory_name())){
                        titleTextView.setText(categoryModel.getCategory_name());
                    }
                    // false selects the left-in animation so the move reads as going back.
                    showSubMenu(categoryModel,drawerTheme,drawerCategoryConfig,0,false,"0");
                } else{
                    Animation animation=null;


                    // The main panel becomes visible at once while the sub panel slides out over
                    // it, and the sub panel is hidden when its animation ends.
                    animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shopify_right_out);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            subDrawerPanel.setVisibility(View.GONE);
                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });



                    subDrawerPanel.startAnimation(animation);
                    mainDrawerPanel.setVisibility(View.VISIBLE);
                }
            }else{
                Animation animation=null;


                animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shopify_right_out);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        subDrawerPanel.setVisibility(View.GONE);
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });



                subDrawerPanel.startAnimation(animation);
                mainDrawerPanel.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the drawer_v3 login header from the stored drawer arrangement. Its loginview_config
     * has before_login and after_login sections, each with a split weight and left and right views
     * giving label HTML, weight, click link and colors. The section used depends on the session.
     * Errors, such as an empty arrangement, end the build with the header partly built.
     */
    public void setupLoginViewV3() {
        try {

            // An empty preference string makes the JSONObject constructor throw, which ends this
            // method in the catch below.
            String jsonString = prefs.getString("drawer_arrangement","");
            JSONObject arrangement = new JSONObject(jsonString);
            String drawerConfigVersion = prefs.getString("drawer_version","");

            // An empty arrangement object leaves the login container untouched.
            if (arrangement.length() > 0) {
                if (arrangement.has("show_loginview") && arrangement.getBoolean("show_loginview")) {
                        if (arrangement.has("loginview_config")){
                            if (!TextUtils.isEmpty(drawerConfigVersion) && drawerConfigVersion.equalsIgnoreCase("drawer_v3")){
                                loginContainer.setVisibility(View.VISIBLE);
                                // Clearing first makes repeated calls rebuild a single header.
                                // This also detaches the classic login button and name label,
                                // which loadDrawer re-adds for other drawer versions.
                                loginContainer.removeAllViews();

                                // Inflated without a parent and then added to the container, so
                                // each call creates a fresh header view.
                                loginView = getLayoutInflater().inflate(R.layout.drawer_v3,null);
                                LinearLayout container = loginView.findViewById(R.id.layout_drawer_v3);
                                TextView leftTitle = loginView.findViewById(R.id.textView_left_title);
                                ImageView leftImage = loginView.findViewById(R.id.iv_left_view);
                                RelativeLayout leftLayout = loginView.findViewById(R.id.left_view);

                                TextView rightTitle = loginView.findViewById(R.id.textView_right_title);
                                ImageView rightImage = loginView.findViewById(R.id.iv_right_view);
                                RelativeLayout rightLayout = loginView.findViewById(R.id.right_view);

                                if (loginView != null){
                                    loginContainer.addView(loginView);
                                }

                                if(arrangement.has("loginview_config")) {
                                    JSONObject loginConfig = arrangement.getJSONObject("loginview_config");
                                    // Signed-in users get the after_login layout; everyone else,
                                    // including a logged-in flag without a loaded customer, gets
                                    // before_login.
                                    if (Utility.getInstance(getApplicationContext()).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                                        if (loginConfig.has("after_login")){
                                            JSONObject afterLogin = loginConfig.getJSONObject("after_login");
                                            if (afterLogin.has("split")){
                                                // Width 0 with a weight lets the parent LinearLayout
                                                // size the header by weight. Example: a split of 1
                                                // next to a sibling of weight 1 gives each half the
                                                // width.
                                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                                                params.weight = afterLogin.getInt("split");

                                                container.setLayoutParams(params);
                                            }

                                            if(afterLogin.has("left_view")) {
                                                JSONObject left_view = afterLogin.getJSONObject("left_view");

                                                // REPLACE_NAME in the label HTML is swapped for the
                                                // customer's full name; an empty label falls back to
                                                // the plain name.
                                                if(left_view.has("label_html")){
                                                    if(left_view.has("label_html") && !TextUtils.isEmpty(left_view.getString("label_html"))){
                                                        String customerName = getCustomerName();
                                                        // Example: "Hi REPLACE_NAME" for first "X" and last
                                                        // "Y" becomes "Hi X Y", then the HTML is rendered.
                                                        String customerLabel = left_view.getString("label_html").replace("REPLACE_NAME", customerName);
                                                        leftTitle.setText(Html.fromHtml(customerLabel));
                                                        leftTitle.setVisibility(View.VISIBLE);
                                                    }else{
                                                        leftTitle.setText(Html.fromHtml(getCustomerName()));
                                                        leftTitle.setVisibility(View.VISIBLE);
                                                    }
                                                }

                                                // Each side's own weight overrides its default
                                                // layout params within the header row.
                                                if(left_view.has("weight")){
                                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                                                    params.weight = left_view.getInt("weight");
                                                    leftLayout.setLayoutParams(params);
                                                }

                                                // link_type and id are read when the view is tapped;
                                                // a missing key throws inside the listener and the
                                                // tap does nothing.
                                                leftLayout.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        try {
                                                            handleDrawerLink(getApplicationContext(),left_view.getString("link_type"),left_view.getString("id"));
                                                        } catch (Exception ex) {

                                                        }
                                                    }
                                                });

                                                // Colors go through Color.parseColor, which throws
                                                // IllegalArgumentException for a malformed string;
                                                // that aborts the rest of the header build through
                                                // the outer catch.
                                                if(left_view.has("configuration")){
                                                    JSONObject leftConfig = left_view.getJSONObject("configuration");

                                                    if (leftConfig.has("bg_color")){
                                                        // Background color applies to the whole left area,
                                                        // behind its image and title.
                                                        leftLayout.setBackgroundColor(Color.parseColor(leftConfig.getString("bg_color")));
                                                    }

                                                    if (leftConfig.has("text_color")){
                                                        leftTitle.setTextColor(Color.parseColor(leftConfig.getString("text_color")));
                                                    }

                                                    // The background image is loaded only for a
                                                    // non-empty URL; load success and failure are not
                                                    // acted on.
                                                    if (leftConfig.has("bg_url") && !TextUtils.isEmpty(leftConfig.getString("bg_url"))){
                                                        ImageLoaderFactory.with(getApplicationContext()).load(leftConfig.getString("bg_url"))
                                                                .into(leftImage, new Callback() {
                                                                    @Override
                                                                    public void onSuccess() {

                                                                    }

                                                                    @Override
                                                                    public void onError() {

                                                                    }
                                                                });
                                                    }

                                                }
                                            }

                                            // The right side shows its label only when the HTML is
                                            // non-empty; weight, click and styling follow.
                                            if (afterLogin.has("right_view")){
                                                JSONObject right_view = afterLogin.getJSONObject("right_view");
                                                if (right_view.has("label_html") && !TextUtils.isEmpty(right_view.getString("label_html"))){
                                                    rightTitle.setText(Html.fromHtml(right_view.getString("label_html")));
                                                    rightTitle.setVisibility(View.VISIBLE);
                                                }
                                                rightLayout.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        try {
                                                            handleDrawerLink(getApplicationContext(),right_view.getString("link_type"),right_view.getString("id"));
                                                        } catch (Exception ex) {

                                                        }
                                                    }
                                                });


                                                if (right_view.has("weight")){
                                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                                                    params.weight = right_view.getInt("weight");
                                                    rightLayout.setLayoutParams(params);
                                                }

                                                // Right-side styling has its own try, so a bad color
                                                // there is printed instead of reaching the outer
                                                // catch.
                                                try{
                                                    if (right_view.has("configuration")){
                                                        JSONObject rightConfig = right_view.getJSONObject("configuration");

                                                        if (rightConfig.has("bg_color")){
                                                            rightLayout.setBackgroundColor(Color.parseColor(rightConfig.getString("bg_color")));
                                                        }

                                                        if (rightConfig.has("text_color")){
                                                            rightTitle.setTextColor(Color.parseColor(rightConfig.getString("text_color")));
                                                        }

                                                        if (rightConfig.has("bg_url") && !TextUtils.isEmpty(rightConfig.getString("bg_url"))){
                                                            ImageLoaderFactory.with(getApplicationContext()).load(rightConfig.getString("bg_url")).
                                                                    into(rightImage, new Callback() {
                                                                        @Override
                                                                        public void onSuccess() {

                                                                        }

                                                                        @Override
                                                                        public void onError() {

                                                                        }
                                                                    });
                                                        }

                                                    }
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }


                                            }
                                        }
                                    } else {

                                        // Signed-out layout, mirroring the signed-in one, except
                                        // that the left label is shown as given without name
                                        // substitution.
                                        if (loginConfig.has("before_login")){
                                            JSONObject beforeLogin = loginConfig.getJSONObject("before_login");
                                            if (beforeLogin.has("split")){
                                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                                                params.weight = beforeLogin.getInt("split");

                                                container.setLayoutParams(params);
                                            }

                                            if(beforeLogin.has("left_view")) {
                                                JSONObject left_view = beforeLogin.getJSONObject("left_view");
                                                // The label is rendered whenever the key exists,
                                                // even if empty, unlike the signed-in branch.
                                                if(left_view.has("label_html")){
                                                    leftTitle.setText(Html.fromHtml(left_view.getString("label_html")));
                                                    leftTitle.setVisibility(View.VISIBLE);
                                                }

                                                if(left_view.has("weight")){
                                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                                                    params.weight = left_view.getInt("weight");
                                                    leftLayout.setLayoutParams(params);
                                                }

                                                // Same deferred link handling as the signed-in
                                                // branch: the link is read on tap and errors are
                                                // swallowed.
                                                leftLayout.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        try {
                                                            handleDrawerLink(getApplicationContext(),left_view.getString("link_type"),left_view.getString("id"));
                                                        } catch (Exception ex) {

                                                        }
                                                    }
                                                });

                                                if(left_view.has("configuration")){
                                                    JSONObject leftConfig = left_view.getJSONObject("configuration");

                                                    if (leftConfig.has("bg_color")){
                                                        leftLayout.setBackgroundColor(Color.parseColor(leftConfig.getString("bg_color")));
                                                    }

                                                    if (leftConfig.has("text_color")){
                                                        leftTitle.setTextColor(Color.parseColor(leftConfig.getString("text_color")));
                                                    }

                                                    if (leftConfig.has("bg_url") && !TextUtils.isEmpty(leftConfig.getString("bg_url"))){
                                                        ImageLoaderFactory.with(getApplicationContext()).load(leftConfig.getString("bg_url")).into(leftImage, new Callback() {
                                                            @Override
                                                            public void onSuccess() {

                                                            }

                                                            @Override
                                                            public void onError() {

                                                            }
                                                        });
                                                    }

                                                }
                                            }

                                            if (beforeLogin.has("right_view")){
                                                JSONObject right_view = beforeLogin.getJSONObject("right_view");
                                                if (right_view.has("label_html")){
                                                    rightTitle.setText(Html.fromHtml(right_view.getString("label_html")));
                                                    rightTitle.setVisibility(View.VISIBLE);
                                                }
                                                if (right_view.has("weight")){
                                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                                                    params.weight = right_view.getInt("weight");
                                                    rightLayout.setLayoutParams(params);
                                                }

                                                rightLayout.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        try {
                                                            handleDrawerLink(getApplicationContext(),right_view.getString("link_type"),right_view.getString("id"));
                                                        } catch (Exception ex) {

                                                        }
                                                    }
                                                });

                                                if (right_view.has("configuration")){
                                                    JSONObject rightConfig = right_view.getJSONObject("configuration");

                                                    if (rightConfig.has("bg_color")){
                                                        rightLayout.setBackgroundColor(Color.parseColor(rightConfig.getString("bg_color")));
                                                    }

                                                    if (rightConfig.has("text_color")){
                                                        rightTitle.setTextColor(Color.parseColor(rightConfig.getString("text_color")));
                                                    }

                                                    if (rightConfig.has("bg_url") && !TextUtils.isEmpty(rightConfig.getString("bg_url"))){
                                                        ImageLoaderFactory.with(getApplicationContext()).load(rightConfig.getString("bg_url")).into(rightImage, new Callback() {
                                                            @Override
                                                            public void onSuccess() {

                                                            }

                                                            @Override
                                                            public void onError() {

                                                            }
                                                        });
                                                    }

                                                }


                                            }
                                        }

                                    }
                                }
                            }

                        }else{
                            // With show_loginview set but no loginview_config, the container is
                            // shown with whatever it already holds.
                            loginContainer.setVisibility(View.VISIBLE);
                        }

                }else{
                    // Reached when show_loginview is missing or false, hiding the whole login
                    // area.
                    loginContainer.setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    * handler for drawer_v3 actions
    * */
    public void handleDrawerLink(Context context,String linkType,String data){

        // Handles a tap in the drawer_v3 header. The drawer closes first, then a "url" link opens
        // a webview container and a "feature_link" either starts login or opens the named feature
        // as a container or a tab. A slide transition follows whenever both arguments are
        // non-empty.
        toggleDrawer(false);

        // Empty link type or data only closes the drawer, with no navigation and no transition.
        if (!TextUtils.isEmpty(linkType) && !TextUtils.isEmpty(data)){
            try{
                // URL links open container "4" with the URL as webview_url inside elements_json,
                // plus the app details.
                if (linkType.equalsIgnoreCase("url")){
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("container_id","4");
                    jsonObject.put("app_details",appDetailsHelper.getAppDetails(getApplicationContext()));
                    JSONObject elementsJson = new JSONObject();
                    elementsJson.put("webview_url",data);
                    jsonObject.put("elements_json",elementsJson);

                    Intent intent = new Intent(getApplicationContext(), MainActivityContainer.class);
                    intent.putExtra("feature_details", jsonObject.toString());
                    startActivity(intent);

                }else if (linkType.equalsIgnoreCase("feature_link")){
                    try {
                        // The "login_register" feature link starts login with request code 201,
                        // the same as the drawer's name label, unless MyApplication reports it
                        // handled.
                        if(!TextUtils.isEmpty(data) && data.equalsIgnoreCase("login_register")) {
                            if (!MyApplication.getInstance().isLoginHandled(MainMenuTypeThree.this)) {
                                Intent intent = new Intent(MainMenuTypeThree.this, LoginActivity.class);
                                intent.putExtra("isFromPlaceOrder", true);
                                intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_value_side_panel));
                                intent.putExtra("is_guest_login", false);
                                startActivityForResult(intent, 201);
                                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }
                        }else{
                            // Other data is an app feature id; unknown ids, or an empty menu, do
                            // nothing.
                            String jsonString = baseHelper.getFeatureJson(data);
                            if (!TextUtils.isEmpty(jsonString)) {
                                JSONObject features = new JSONObject(jsonString);
                                JSONArray tabs = baseHelper.getMenuItems();
                                // Features open only when the menu has at least one item.
                                if (tabs.length() > 0) {
                                    JSONObject feature = new JSONObject();

                                    String appFeatureId = features.getString("app_feature_id");
                                    String featureId = features.getString("feature_id");
                                    /* Open feature as container */
                                    if (baseHelper.isContainerFeature(appFeatureId)) {

                                        // Container features get a container_id by feature id;
                                        // unmatched ids open the container without one.
                                        feature = baseHelper.getFeatureObject(appFeatureId);

                                        // An empty app feature id falls back to selecting the tab
                                        // from menu_position.
                                        if (!TextUtils.isEmpty(appFeatureId)) {

                                            if (getString(R.string.config_shop_more).equalsIgnoreCase(featureId)){
                                                feature.put("container_id", "7");
                                            } else if (getString(R.string.config_shop_profile).equalsIgnoreCase(featureId)) {
                                                feature.put("container_id", "5");
                                            } else if (getString(R.string.config_shop_cart).equalsIgnoreCase(featureId)) {
                                                feature.put("container_id", "2");
                                            } else if (getString(R.string.config_shop_categories).equalsIgnoreCase(featureId)) {
                                                feature.put("container_id", "CONTAINER_CATEGORY");
                                            } else if(getString(R.string.config_shop_home).equalsIgnoreCase(featureId)) {
                                                feature.put("container_id", "8");

                                            } else if (getString(R.string.config_shop_image_gallery).equalsIgnoreCase(featureId)) {
                                                feature.put("container_id", "CONTAINER_IMAGES_GRID");
                                            }

                                            Bundle bundle = new Bundle();
                                            bundle.putString("app_details", appDetailsHelper.getAppDetails(getApplicationContext()).toString());
                                            bundle.putString("feature_details", feature.toString());
                                            bundle.putString("app_feature_id", appFeatureId);
                                            Intent intent = new Intent(getApplicationContext(), MainActivityContainer.class);
                                            intent.putExtra("feature_details", feature.toString());
                                            startActivity(intent);
                                        }else {
                                            int position = features.getInt("menu_position");
                                            String menuTabName = features.getString("feature_name");
                                            setScreenTitle(menuTabName);
                                            selectTab(position);
                                            toggleDrawer(false);
                                        }
                                    } else {
                                        // Non-container features switch tab immediately, unlike
                                        // openFeature, which delays by 100 ms.
                                        int position = features.getInt("menu_position");
                                        String menuTabName = features.getString("feature_name");
                                        setScreenTitle(menuTabName);
                                        selectTab(position);
                                        toggleDrawer(false);
                                    }
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }catch(Exception e){
                // Failures in either branch are reported through the supplied context.
                new ErrorReportTask(context, e, ErrorTags.appId, ErrorTags.apiKey, this.getClass().getSimpleName()).execute();

            }
            // The slide transition is applied after any handled link, whether or not a screen was
            // started.
            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
        }

    }

    /**
     * Receives service replies on the main thread and routes them by message code: 23 to the
     * logout handler, 8 to the login-status handler and 14 to the currency handler. Other codes go
     * to the default Handler behavior.
     */
    private class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 23:
                    onLogoutResponse(msg);
                    break;
                case 8:
                    onLoginStatusResponse(msg);
                    break;
                case 14:
                    onCurrencyResponse(msg);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Sets the unread badge on the tab whose feature_id is "27" or "31", from
     * AppConfig.unreadNotificationCount. Example: a count of 0 hides the badge, 4 shows "4". Other
     * keys, a missing tab or a tab view that is not a RelativeLayout change nothing.
     */
    public void updateNotificationBadge(String key, JSONObject message) {
        if (!TextUtils.isEmpty(key)) {
            // Only these two feature ids carry a notification badge on their tab.
            if (key.equals("27") || key.equals("31")) {
                // Reuses the feature-id lookup, so -1 means the feature is not a tab.
                int index = getTabPosition(key);
                if (index != -1) {

                    View indexOfTab = tabLayout.getTabStripView().getChildAt(index);
                    // The instanceof check guards the cast, since tab views of other types have no
                    // badge view.
                    if (indexOfTab instanceof RelativeLayout) {
                        TextView cartCount = (TextView) ((RelativeLayout) indexOfTab).findViewById(R.id.txt_cart_count);

                        // The count shown is the global value, which onDrawerOpened re-reads from
                        // storage before broadcasting.
                        if (AppConfig.unreadNotificationCount == 0) {
                            cartCount.setVisibility(View.GONE);
                        } else {
                            String text = String.valueOf(AppConfig.unreadNotificationCount);

                            cartCount.setText(text);
                            cartCount.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Forwards a data bundle to the current fragment when it is a search, home, home grid, wish
     * list or profile fragment, each through its own result method. Other fragment types and a
     * null current fragment ignore the data.
     */
    @Override
    public void onDataReceived(Bundle bundle) {
        if (currentFragment != null) {
            if (currentFragment instanceof SearchFragment) {
                ((SearchFragment) currentFragment).handleRequestResult(bundle);
            } else if (currentFragment instanceof HomeFragment2) {
                ((HomeFragment2) currentFragment).handleResult(bundle);
            } else if (currentFragment instanceof HomeGridFragment) {
                ((HomeGridFragment) currentFragment).onDataReceived(bundle);
            } else if (currentFragment instanceof WishListFragment) {
                ((WishListFragment) currentFragment).onAddToCartResult(bundle);
            } else if (currentFragment instanceof ProfileFragment2) {
                ((ProfileFragment2) currentFragment).onDataReceived(bundle);
            }
        }
    }

    /**
     * Hides the header cart on cart tabs, where it would duplicate the screen, and shows it
     * elsewhere. The count is then refreshed when the header cart is enabled.
     */
    private void updateHeaderCart(){
        if (currentFragment instanceof CartFragment || currentFragment instanceof CartFragment2) {
            headerCartView.setVisibility(View.GONE);
        }else{
            headerCartView.setVisibility(View.VISIBLE);
        }

        if(isCartOnHeader){
            updateHeaderCartCount();
        }
    }

    /**
     * Writes the cart entry count into the header cart badge, or an empty string instead of "0"
     * when the cart is empty.
     */
    protected void updateHeaderCartCount() {
        ArrayList<ShoppingCartItem> list = getCartItems();
        if (list.size() > 0) {
            headerCartCount.setText(String.valueOf(list.size()));
        } else {
            headerCartCount.setText("");
        }

    }


    /**
     * Returns the circular badge drawable tinted with the feature's badge color using SRC_ATOP,
     * which keeps the circle's shape and replaces its color.
     */
    private Drawable getBadgeBackground(String menuFeatureId) {
        Drawable myIcon = getResources().getDrawable(R.drawable.circle_background);
        int badgeColor = baseHelper.getBadgeColor(menuFeatureId);
        // A result of -1 from getBadgeColor selects a black tint; any other value is used as the
        // tint color.
        if (badgeColor == -1) {
            myIcon.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(Color.BLACK, BlendModeCompat.SRC_ATOP));
        } else {
            myIcon.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(badgeColor, BlendModeCompat.SRC_ATOP));
        }


        return myIcon;

    }

    @Override
    public void onFeatureEvent(String event, Bundle bundle) {
    }

    /**
     * Reloads the drawer when the "2ndCall" broadcast reports a count of 2. A missing count
     * defaults to 0 and is ignored.
     */
    BroadcastReceiver secondCallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int count = intent.getIntExtra("count", 0);
            // The action is checked even though registration filters on it, so this receiver
            // reacts only to that action.
            if (intent.getAction().equals("2ndCall") && count == 2) {
                loadDrawer();
            }
        }
    };

    /**
     * Rebuilds the drawer from the stored drawer_arrangement. The main panel is reset, the login
     * header is prepared for the drawer version, and then the arrangement is parsed into menu
     * items on an IO thread. The theme, category config and list adapter are applied on the main
     * thread. An empty arrangement object disables the drawer.
     */
    public void loadDrawer() {
        String layoutId = "";
        DynamicLayoutUtility layoutUtility = DynamicLayoutUtility.getInstance();
        try {
            // Every reload starts from the main list with the sub panel hidden.
            mainDrawerPanel.setVisibility(View.VISIBLE);
            subDrawerPanel.setVisibility(View.GONE);
            // An empty string makes the JSONObject constructor throw, which the catch swallows;
            // only "{}" reaches the disable branch.
            String jsonString = prefs.getString("drawer_arrangement", "");
            JSONObject arrangement = new JSONObject(jsonString);
            String drawerConfigVersion = prefs.getString("drawer_version", "");
            // An arrangement with no keys is treated as no drawer.
            if (arrangement.length() > 0) {
                if (arrangement.has("layout_id")) {
                    layoutId = arrangement.getString("layout_id");
                }
                // show_loginview decides the login area. drawer_v3 builds the configurable header;
                // other versions restore the classic login button and name label.
                if (arrangement.has("show_loginview") && arrangement.getBoolean("show_loginview")) {
                    if (!TextUtils.isEmpty(drawerConfigVersion) && drawerConfigVersion.equalsIgnoreCase("drawer_v3")) {
                        setupLoginViewV3();
                    } else {
                        // A previous drawer_v3 header is removed, and the classic views, detached
                        // when that header was built, are put back.
                        if (loginView != null) {
                            loginContainer.removeView(loginView);
                            loginContainer.addView(loginButton);
                            loginContainer.addView(nameTextView);
                        }
                        loginContainer.setVisibility(View.VISIBLE);
                    }
                }
                // Copied into a final local so the anonymous observer can pass it to the adapter.
                final String drawerLayoutId = layoutId;
                // Parsing runs on an IO thread and results arrive on the main thread, so the
                // observer can touch drawer views directly.
                layoutUtility.getDrawerArrangementList(this, arrangement).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                        .subscribe(new DisposableObserver<ConfigModel>() {
                            @Override
                            public void onNext(ConfigModel model) {
                                // object2 holds the drawer theme and object3 the category config.
                                // Both are stored before the list adapter is built from object1,
                                // so the adapter receives the current theme.
                                if (model.object2 != null) {
                                    drawerTheme = (ThemeModel) model.object2;
                                    if (drawerTheme.getBg_color() != null) {
                                        drawerContainer.setBackgroundColor(Color.parseColor(drawerTheme.getBg_color()));
                                    }
                                }
                                if (model.object3 != null) {
                                    drawerCategoryConfig = (CategoryConfigModel) model.object3;
                                }
                                // object1 is the list of top-level menu items. A fresh vertical
                                // layout manager and adapter replace any previous list.
                                if (model.object1 != null) {
                                    ArrayList<LayoutModel> menuItems = (ArrayList<LayoutModel>) model.object1;
                                    LinearLayoutManager layoutManager = new LinearLayoutManager(MainMenuTypeThree.this, LinearLayoutManager.VERTICAL, false);
                                    mainDrawerList.setLayoutManager(layoutManager);
                                    mainDrawerList.setHasFixedSize(true);
                                    DrawerMenuAdapter menuAdapter = new DrawerMenuAdapter(MainMenuTypeThree.this, menuItems, "list",
                                            0, drawerTheme, drawerCategoryConfig, new CategoryModel(), "0", drawerLayoutId);
                                    mainDrawerList.setAdapter(menuAdapter);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A parsing failure turns off the drawer flag in the shared app
                                // model. The current drawer stays as it is; the change affects
                                // later checks of that flag.
                                if (AppConfig.appModel.getMenuThemeModel() != null) {
                                    ThemeModel menuThemeModel = AppConfig.appModel.getMenuThemeModel();
                                    menuThemeModel.setDrawer(false);
                                    AppConfig.appModel.setMenuThemeModel(menuThemeModel);
                                }
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
            } else {
                setDrawerEnabled(false);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Rebuilds tabs and drawer after an init update broadcast. tabItems is replaced first because
     * setupTabs appends to it.
     */
    BroadcastReceiver initUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Without a fresh array, setupTabs would append every tab to the old list and
            // positions would no longer match the new adapter.
            tabItems = new JSONArray();
            setupTabs();
            loadDrawer();
        }

    };

    /**
     * Recyclable list of drawer rows, used for the main list, the sub panel and inline nested
     * lists. Layout id "2" selects slide-in navigation through the sub panel; other layout ids
     * expand children inline with a nested adapter one level deeper. Each tap also logs an
     * analytics position path, such as "3-1", built from parent and child positions.
     */
    private class DrawerMenuAdapter extends RecyclerView.Adapter {

        private ArrayList<LayoutModel> layoutModels;
        private Context context;
        private String listType = "";

        /**
         * parentPosition is recomputed on every tap and shared by all rows of this adapter.
         * basePosition stays fixed as the position string this adapter was created with.
         */
        private String parentPosition = "";
        private String basePosition = "";
        // shared by all items so repeated taps within 1.5 s are ignored
        final boolean[] clickLock = {false};
        private ThemeModel theme;

        /**
         * Category config passed down to nested adapters and used when a category screen opens.
         */
        private CategoryConfigModel categoryConfig;
        private CategoryModel parentCategory;
        private String layoutId;
        /**
         * Depth of this list: 0 for the main list, increased by one for each nested or slide-in
         * level. It is compared with the theme's submenu_levels to decide whether rows can expand.
         */
        private int level;

        private BaseHelper dataHelper;

        /**
         * Drawer version from preferences; with layout id "2", drawer_v3 rows show a divider
         * indented by level.
         */
        private String drawerVersion;


        /**
         * Single view type; the layout manager uses this to create row holders.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createMenuItemView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindMenuItem((MenuItemViewHolder) holder, position);
        }

        /**
         * currentPos seeds both the changing position and the fixed base position used to build
         * child positions.
         */
        public DrawerMenuAdapter(Context context, ArrayList<LayoutModel> data, String listType, int drawerLevel, ThemeModel themeModel, CategoryConfigModel categoryConfig,
                                 CategoryModel categoryModel, String currentPos, String layoutId) {

            this.context = context;
            this.layoutModels = data;
            this.parentCategory = categoryModel;
            this.listType = listType;
            this.parentPosition = currentPos;
            this.basePosition = currentPos;
            this.theme = themeModel;
            this.level = drawerLevel;
            this.categoryConfig = categoryConfig;
            this.layoutId = layoutId;
            dataHelper = BaseHelper.getInstance(context);

            // Read from the outer activity's preferences once per adapter.
            drawerVersion = prefs.getString("drawer_version","");

        }

        /**
         * All rows share one layout, so the view type is always 0.
         */
        @Override
        public int getItemViewType(int position) {

            return 0;
        }

        @Override
        public int getItemCount() {
            // A null or empty list produces no rows.
            if (layoutModels != null && layoutModels.size() > 0) {
                return layoutModels.size();
            } else {
                return 0;
            }
        }

        // Create new views (invoked by the layout manager)
        public MenuItemViewHolder createMenuItemView(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.drawer_list_item, null);

            MenuItemViewHolder viewHolder = new MenuItemViewHolder(view);
            return viewHolder;
        }


        // Replace the contents of a view (invoked by the layout manager)
        public void bindMenuItem(final MenuItemViewHolder holder, final int position) {

            // Analytics map built per bind and filled on tap; being a LinkedHashMap it keeps
            // insertion order, and repeated taps overwrite the same keys.
            final LinkedHashMap<String, Object> paramsMap = new LinkedHashMap<>();
            new ThemeModel();
            ThemeModel childTheme = new ThemeModel();
            boolean isParentTheme = true;
            try {

                final LayoutModel layoutModel = layoutModels.get(position);
                final CategoryModel category = layoutModel.getCategoryModel();

                // A category's own theme overrides the adapter theme for this row but inherits
                // submenu_levels, so the nesting depth limit stays the same.
                if (category.getThemeModel() != null) {
                    childTheme = category.getThemeModel();
                    // Writes the parent's submenu depth into the category's own theme model.
                    childTheme.setSubmenu_levels(theme.getSubmenu_levels());
                    isParentTheme = false;
                }

                // currentTheme decides this row's text, icon and background colors.
                final ThemeModel currentTheme = isParentTheme?theme:childTheme;

                // A malformed color is ignored locally so the rest of the row still binds.
                if (currentTheme.getText_color() != null && !TextUtils.isEmpty(currentTheme.getText_color())) {
                    try {
                        holder.titleText.setTextColor(Color.parseColor(currentTheme.getText_color()));
                    } catch (Exception ex) {
                    }
                }

                // Multi-store rows with children in the main list leave the title text as it is;
                // every other row shows the formatted category name.
                if(!TextUtils.isEmpty(layoutModel.getExtra_details()) && layoutModel.getExtra_details().equalsIgnoreCase("multi_store") && listType.equals("list") && category.getSubCategorieLayoutModels()!=null && category.getSubCategorieLayoutModels().size() > 0){
                } else{
                    holder.titleText.setText(BaseHelper.formatText(category.getCategory_name()));
                }

                // Sub-list rows show a divider and draw the title at alpha 128 of 255, about half
                // opacity.
                if (listType.equals("sub")) {
                    holder.divider.setVisibility(View.VISIBLE);
                    holder.titleText.setTextColor(holder.titleText.getTextColors().withAlpha(128));

                }

                // Counters appear only for feature-link rows whose feature id is "31". The inbox
                // layouts read the unread count from AppDataHandler; other layouts use
                // AppConfig.unreadNotificationCount. Example: 0 unread hides the counter, 7 shows
                // "7" in the feature's badge colors.
                if (!TextUtils.isEmpty(category.getCategoryType()) && category.getCategoryType().equalsIgnoreCase("feature_link")) {


                    String featureData = dataHelper.getFeatureJson(category.getCategory_id());
                    if (!TextUtils.isEmpty(featureData)) {
                        JSONObject feature = new JSONObject(featureData);
                        String menuFeatureId = feature.getString("feature_id");
                        String LayoutId = feature.getString("layout_id");

                        // Other feature ids never show a counter.
                        if (menuFeatureId.equals("31")) {

                            // Both inbox layout ids read the stored unread count at bind time;
                            // notificationReceiver rebinds the rows when counts change.
                            if (!TextUtils.isEmpty(LayoutId) && LayoutId.equals(getString(R.string.layout_id_ct_notification_app_inbox))){
                                int unreadCount = AppDataHandler.with(MainMenuTypeThree.this).getUnreadCount();
                                if (unreadCount < 1) {
                                    holder.cartCountText.setVisibility(View.GONE);
                                } else {
                                    holder.cartCountText.setText(String.valueOf(unreadCount));
                                    holder.cartCountText.setVisibility(View.VISIBLE);
                                    holder.cartCountText.setTextColor(dataHelper.getBadgeTextColor(menuFeatureId));
                                    holder.cartCountText.setBackground(getBadgeBackground(menuFeatureId));
                                }
                            }else if (!TextUtils.isEmpty(LayoutId) && LayoutId.equals(getString(R.string.layout_id_notification_app_inbox))){
                                int unreadCount = AppDataHandler.with(MainMenuTypeThree.this).getUnreadCount();
                                if (unreadCount < 1) {
                                    holder.cartCountText.setVisibility(View.GONE);
                                } else {
                                    holder.cartCountText.setText(String.valueOf(unreadCount));
                                    holder.cartCountText.setVisibility(View.VISIBLE);
                                    holder.cartCountText.setTextColor(dataHelper.getBadgeTextColor(menuFeatureId));
                                    holder.cartCountText.setBackground(getBadgeBackground(menuFeatureId));
                                }
                            }else {
                                // Any other "31" layout uses the global count kept by the
                                // pull-notification flow.
                                if (AppConfig.unreadNotificationCount < 1) {
                                    holder.cartCountText.setVisibility(View.GONE);
                                } else {
                                    holder.cartCountText.setText(String.valueOf(AppConfig.unreadNotificationCount));
                                    holder.cartCountText.setVisibility(View.VISIBLE);
                                    holder.cartCountText.setTextColor(dataHelper.getBadgeTextColor(menuFeatureId));
                                    holder.cartCountText.setBackground(getBadgeBackground(menuFeatureId));
                                }
                            }

                        } else {
                            holder.cartCountText.setVisibility(View.GONE);
                        }
                    } else {
                        holder.cartCountText.setVisibility(View.GONE);
                    }
                } else {
                    holder.cartCountText.setVisibility(View.GONE);

                }



                // Tap handling differs by adapter layout id: the inbox layout opens the app inbox,
                // "2" uses slide-in navigation with a click lock, and anything else expands inline
                // or opens the category.
                holder.rootView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            // With the inbox layout id, a tap on any row opens the app inbox under
                            // the row's name.
                            if (!TextUtils.isEmpty(layoutId) && layoutId.equals(getString(R.string.layout_id_notification_app_inbox))){
                                AnalyticsTracker.ImageLoader.openAppInbox(getApplicationContext(), category.getCategory_name());
                            }else if (TextUtils.isEmpty(layoutId) || !layoutId.equalsIgnoreCase("2")) {
                                if (category != null) {
                                    Bundle bundle = new Bundle();
                                    paramsMap.put("ID", category.getCategory_id());
                                    paramsMap.put("LinkType", category.getCategoryType());
                                    paramsMap.put("Name", category.getCategory_name());

                                    bundle.putString("item_id", category.getCategory_id());
                                    bundle.putString("link_type", category.getCategoryType());
                                    bundle.putString("item_name", category.getCategory_name());

                                    // An unnamed parent marks a top-level row, logged with source
                                    // "Side Panel" and its own position.
                                    if (parentCategory.getCategory_name() == null) {
                                        paramsMap.put("Source", "Side Panel");
                                        bundle.putString("source", "Side Panel");

                                        parentPosition = "" + category.getPosition();
                                    } else {
                                        // Example: parent position 3 and child position 1 at level
                                        // 1 give "3-1". At level 2 the base position and adapter
                                        // index are used, such as "3-1-0". Deeper levels reuse the
                                        // last value.
                                        if (level == 1) {
                                            parentPosition = parentCategory.getPosition() + "-" + category.getPosition();
                                        } else if (level == 2) {
                                            parentPosition = basePosition + "-" + position;
                                        }
                                        paramsMap.put("Source", parentCategory.getCategory_name());
                                        bundle.putString("source", parentCategory.getCategory_name());

                                    }

                                    // The same position is logged to all three analytics calls
                                    // under their own key styles.
                                    paramsMap.put("Position", parentPosition);
                                    bundle.putString("position", parentPosition);

                                    dataHelper.logEvent("Sidepanel Clicked", paramsMap);
                                    dataHelper.logBundleEvent("sidepanel_clicked", bundle);
                                    dataHelper.logMapEvent("sidepanel_clicked", paramsMap);

                                }

                                // Expansion applies only to rows with children; leaf rows open
                                // their category at once.
                                if (category.getSubCategorieLayoutModels() != null && category.getSubCategorieLayoutModels().size() != 0) {

                                    // Rows expand while the theme allows more levels than this
                                    // one; past the limit the category opens as a screen.
                                    if (theme.getSubmenu_levels() > level) {
                                        // The icon's rotation is the expansion state: 90 reads as
                                        // collapsed, so the tap expands; any other rotation
                                        // collapses.
                                        if (holder.icon.getRotation() == 90) {
                                            if (theme.getBg_color() != null) {
                                                holder.submenuLayout.setBackgroundColor(Color.parseColor(currentTheme.getBg_color()));
                                            }

                                            holder.titleText.setTypeface(Typeface.DEFAULT_BOLD);
                                            holder.titleText.setTextColor(Color.parseColor(currentTheme.getText_color()));
                                            // Rotating to 270 records the expanded state for the
                                            // next tap.
                                            holder.icon.setRotation(270);
                                            holder.subMenuList.setVisibility(View.VISIBLE);

                                            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                                            holder.subMenuList.setLayoutManager(layoutManager);
                                            holder.subMenuList.setHasFixedSize(true);
                                            // The nested adapter is one level deeper, uses this
                                            // category as parent, and takes the current position
                                            // as its base, so its rows log paths such as "3-1".
                                            DrawerMenuAdapter subMenuAdapter = new DrawerMenuAdapter(context, category.getSubCategorieLayoutModels(), "sub",
                                                    level + 1, theme, categoryConfig, category, parentPosition, layoutId);
                                            holder.subMenuList.setAdapter(subMenuAdapter);
                                        } else {
                                            // Collapsing sets rotation 90 and restores sub-row
                                            // styling; top-level rows with children keep their
                                            // current typeface.
                                            holder.icon.setRotation(90);
                                            holder.subMenuList.setVisibility(View.GONE);
                                            if (listType.equals("sub")) {
                                                holder.titleText.setTypeface(Typeface.DEFAULT);
                                                holder.titleText.setTextColor(holder.titleText.getTextColors().withAlpha(128));
                                            } else {
                                                if (category.getSubCategorieLayoutModels() != null && category.getSubCategorieLayoutModels().size() != 0) {

                                                } else {
                                                    holder.titleText.setTypeface(Typeface.DEFAULT_BOLD);

                                                }
                                            }
                                        }
                                    } else {
                                        // Beyond the submenu depth, a row with children opens as a
                                        // category screen.
                                        openCategory(context, category, categoryConfig);
                                    }

                                } else {


                                    openCategory(context, category, categoryConfig);
                                }
                            }else{
                                if (clickLock[0]) return ;
                                clickLock[0] = true;

                                Bundle bundle = new Bundle();
                                paramsMap.put("ID", category.getCategory_id());
                                paramsMap.put("LinkType", category.getCategoryType());
                                paramsMap.put("Name", category.getCategory_name());
                                paramsMap.put("ID", category.getCategory_id());
                                paramsMap.put("LinkType", category.getCategoryType());
                                paramsMap.put("Name", category.getCategory_name());

                                bundle.putString("item_id", category.getCategory_id());
                                bundle.putString("link_type", category.getCategoryType());
                                bundle.putString("item_name", category.getCategory_name());

                                // Slide-in mode positions: level 0 logs the category position;
                                // level 1 joins base and category position; level 2 joins base and
                                // adapter index.
                                if (level == 0) {
                                    paramsMap.put("Source", "Side Panel");
                                    parentPosition = "" + category.getPosition();
                                    bundle.putString("source", "Side Panel");

                                } else if (level == 1) {
                                    parentPosition = basePosition + "-" + category.getPosition();
                                } else if (level == 2) {
                                    parentPosition = basePosition + "-" + position;
                                }
                                // Non-top-level taps log the parent category's name as source.
                                if (level != 0) {
                                    paramsMap.put("Source", parentCategory.getCategory_name());
                                    bundle.putString("source", parentCategory.getCategory_name());
                                }

                                paramsMap.put("Position", parentPosition);
                                bundle.putString("position", parentPosition);

                                dataHelper.logEvent("Sidepanel Clicked", paramsMap);
                                dataHelper.logBundleEvent("sidepanel_clicked", bundle);
                                dataHelper.logMapEvent("sidepanel_clicked", paramsMap);

                                // Rows with children open one level deeper in the sub panel titled
                                // with their name, and are pushed onto AppConfig.drawerBackStack
                                // so onSubDrawerBack can return.
                                if (category.getSubCategorieLayoutModels() != null && category.getSubCategorieLayoutModels().size() > 0) {
                                    titleTextView.setText(category.getCategory_name());
                                    showSubMenu(category,theme,categoryConfig,1+level,true,parentPosition);
                                    // Pushed after the sub panel is built; onSubDrawerBack pops it
                                    // to go back.
                                    AppConfig.drawerBackStack.add(category);
                                    if (theme.getBg_color() != null) {
                                        drawerContainer.setBackgroundColor(Color.parseColor(theme.getBg_color()));
                                    }
                                } else {
                                    openCategory(context, category, categoryConfig);
                                }

                                // Releases the shared click lock 1500 ms after the tap, so further
                                // taps are ignored until then.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        clickLock[0] = false;
                                    }
                                }, 1500);



                            }
                        } catch (Exception ex) {

                        }
                    }
                });

                // The row background follows the row's theme color when set.
                if (currentTheme.getBg_color() != null && !TextUtils.isEmpty(currentTheme.getBg_color())) {
                    holder.rootView.setBackgroundColor(Color.parseColor(currentTheme.getBg_color()));
                }


                // The expand icon is shown only while the row's theme allows deeper levels and
                // tinted with the icon color. In slide-in mode its rotation is reset to 0, since
                // there it marks navigation, not expansion.
                if (category.getSubCategorieLayoutModels() != null) {

                    if (currentTheme.getSubmenu_levels() > level) {
                        holder.icon.setVisibility(View.VISIBLE);
                        if (currentTheme.getIcon_color() != null && !TextUtils.isEmpty(currentTheme.getIcon_color())) {
                            holder.icon.setColorFilter(Color.parseColor(currentTheme.getIcon_color()));

                        }

                        if(!TextUtils.isEmpty(layoutId) && layoutId.equalsIgnoreCase("2")) {
                            holder.icon.setRotation(0);
                        }

                        // The icon gets equal start and end margins from the top_margin_21
                        // dimension.
                        int leftOffset = getResources().getDimensionPixelSize(R.dimen.top_margin_21);
                        setIconMargins(holder.icon,leftOffset);
                    }
                }

                // Top-level rows are indented by the top_margin_21 dimension.
                if (level == 0) {
                    int columnSpacing = getResources().getDimensionPixelSize(R.dimen.top_margin_21);
                    holder.innerLayout.setPaddingRelative(columnSpacing,0,0,0);
                }

                // Deeper rows indent linearly. If top_margin_35 is d pixels, a level-2 row and its
                // divider start 2d pixels in.
                if (level > 0) {
                    int columnSpacing = getResources().getDimensionPixelSize(R.dimen.top_margin_35);

                    int finalSpacing = columnSpacing * level;

                    holder.innerLayout.setPaddingRelative(finalSpacing, 0, 0, 0);
                    setStartMargin(holder.divider,finalSpacing);
                }


                // drawer_v3 with layout id "2" shows a divider on every row, indented by
                // top_margin_21 times the level, so top-level dividers start at the edge.
                if(!TextUtils.isEmpty(drawerVersion) && !TextUtils.isEmpty(layoutId) && drawerVersion.equalsIgnoreCase("drawer_v3") && layoutId.equalsIgnoreCase("2")) {
                    holder.divider.setVisibility(View.VISIBLE);
                    int columnSpacing = getResources().getDimensionPixelSize(R.dimen.top_margin_21);
                    setStartMargin(holder.divider,(columnSpacing * level));
                }

                // An icon object with show true makes the item icon visible, optionally tinted and
                // loaded from its URL.
                if (category.getIconJsonObject() != null){
                    JSONObject icon = category.getIconJsonObject();
                    if (icon.has("show") && icon.getBoolean("show")) {
                        holder.itemIcon.setVisibility(View.VISIBLE);
                        if (icon.has("color")) {
                            holder.itemIcon.setColorFilter(Color.parseColor(icon.getString("color")));
                        }

                        if (icon.has("url")) {
                            AnalyticsTracker.ImageLoader.loadIcon(MainMenuTypeThree.this, holder.itemIcon, icon.getString("url"));
                        }
                    }
                }



            } catch (Exception ex) {

            }
        }

        /**
         * Changes only views whose layout params support margins; requestLayout applies the new
         * margin.
         */
        private void setStartMargin(View view,int margin){
            if(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams){
                ((ViewGroup.MarginLayoutParams)view.getLayoutParams()).setMarginStart(margin);
                view.requestLayout();
            }
        }

        /**
         * Applies the same offset to left and right, keeping the icon centred within its margins.
         */
        private void setIconMargins(ImageView imageView, int leftOffset) {
            if (imageView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams){
                ((ViewGroup.MarginLayoutParams)imageView.getLayoutParams()).setMargins(leftOffset,0,leftOffset,0);
                imageView.requestLayout();
            }
        }

        /**
         * Opens the screen for a drawer category after closing the drawer. Categories with
         * children open a category container; other rows dispatch on type: category and group open
         * the product list, product opens details, webview opens a custom tab, app_feature walks a
         * feature's elements by path, and feature_link calls openFeature. multi_store does
         * nothing.
         */
        public void openCategory(Context context, final CategoryModel category, CategoryConfigModel categoryConfig) {
            CategoryModel targetCategory = category;
            String type = category.getCategoryType();
            // The drawer closes before navigating so it is shut when the user returns.
            toggleDrawer(false);

            try {
                // Children take priority over the type, so a category with children always opens
                // the category container.
                if (category.getSubCategorieLayoutModels() != null && category.getSubCategorieLayoutModels().size() > 0) {

                    JSONObject feature = new JSONObject();
                    feature.put("feature_name", category.getCategory_name());
                    feature.put("isSubcategory", false);
                    feature.put("container_id", "CONTAINER_CATEGORY");
                    Intent intent = new Intent(context.getApplicationContext(), MainActivityContainer.class);
                    intent.putExtra("feature_details", feature.toString());
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList(context.getString(R.string.list),category.getSubCategorieLayoutModels());
                    // The category's own configuration is merged over the drawer's category
                    // config; without one, the drawer's config is passed unchanged.
                    final String configJson = category.getConfigurationJsonObject();
                    if (!TextUtils.isEmpty(configJson)) {
                        JSONObject jsonObject = new JSONObject(configJson);
                        DynamicLayoutUtility dynamicLayoutUtility = DynamicLayoutUtility.getInstance();
                        CategoryConfigModel configModel = dynamicLayoutUtility.getCategoryThemeConfig(jsonObject, categoryConfig);
                        bundle.putParcelable(context.getString(R.string.config), configModel);
                    } else {
                        bundle.putParcelable(context.getString(R.string.config), categoryConfig);
                    }
                    intent.putExtra("TAG", bundle);
                    context.startActivity(intent);
                } else if (type.equalsIgnoreCase(context.getString(R.string.category))) {
                    // Category rows open the product list with id, title and the category model.
                    final Intent intent = new Intent(context, ProductActivity.class);
                    intent.putExtra("ID", category.getCategory_id());
                    intent.putExtra(context.getString(R.string.title), category.getCategory_name());
                    intent.putExtra(context.getString(R.string.categorymodel), category);
                    context.startActivity(intent);
                } else if (type.equalsIgnoreCase(context.getString(R.string.product))) {

                    try {
                        Intent intent = new Intent(context, ProductDetailsActivity.class);
                        ProductModel product = appDetailsHelper.getProductModel(category);
                        intent.putExtra("TAG", product);
                        intent.putExtra("ID", 0);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        new ErrorReportTask(context, e, ErrorTags.appId, ErrorTags.apiKey, this.getClass().getSimpleName()).execute();

                    }

                } else if (type.equalsIgnoreCase(context.getString(R.string.webview))) {

                    try {
                        // A webview row keeps its URL in the tags field; buildUrl rewrites it
                        // before launch.
                        String url = category.getTags();

                        if (!TextUtils.isEmpty(url)) {

                            BaseHelper helper = BaseHelper.getInstance(context.getApplicationContext());

                            // The custom tab uses the theme's toolbar color, shows the page title,
                            // uses the back arrow as close icon and adds a share item.
                            url = helper.buildUrl(url);

                            Uri website = Uri.parse(url);

                            CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
                            intentBuilder.setToolbarColor(helper.getToolbarColor());
                            intentBuilder.setShowTitle(true);
                            intentBuilder.setCloseButtonIcon(BitmapFactory.decodeResource(context.getResources(),R.drawable.back_arrow));
                            intentBuilder.addDefaultShareMenuItem();

                            CustomTabsIntent customTabsIntent = intentBuilder.build();
                            // The context is cast to Activity for the launch; the adapter is
                            // always created with this activity.
                            customTabsIntent.launchUrl((Activity)context, website);
                        }
                    } catch (Exception e) {
                        new ErrorReportTask(context, e, ErrorTags.appId, ErrorTags.apiKey, this.getClass().getSimpleName()).execute();

                    }
                } else if (type.equalsIgnoreCase("multi_store")) {
                } else if (type.equalsIgnoreCase("group")) {
                    final Intent intent = new Intent(context, ProductActivity.class);

                    intent.putExtra("ID", category.getCategory_id());
                    intent.putExtra(context.getString(R.string.title), category.getCategory_name());
                    intent.putExtra(context.getString(R.string.categorymodel), category);
                    context.startActivity(intent);

                } else if (type.equalsIgnoreCase("app_feature")) {

                    // The category id is a path split on "/": the first part names an app feature
                    // and later parts step into its elements_json. Example: "F/shop/2" reads
                    // elements.shop and, if that is an array, its element at index 2.
                    BaseHelper helper = BaseHelper.getInstance(this.context);
                    String[] data = category.getCategory_id().split("/");



                    // An unknown app feature id leaves nothing to open.
                    String jsonToDisplay = helper.getFeatureJson(data[0]);
                    if (!TextUtils.isEmpty(jsonToDisplay)) {

                        JSONObject jsonObject = new JSONObject(jsonToDisplay);
                        DynamicLayoutUtility dynamicLayoutUtility = DynamicLayoutUtility.getInstance();

                        try {
                            // Get the elements and feature_id from Json
                            JSONObject elements = jsonObject.getJSONObject("elements_json");
                            String featureId = jsonObject.getString("feature_id");

                            Object resultObject = elements;
                            // Starts at the second part, since the first named the feature.
                            for(int i = 1; i < data.length; i++) {
                                // Path walking runs only for the categories feature; other
                                // features skip the loop and resolve from elements_json itself.
                                if (featureId.equals(this.context.getString(R.string.config_shop_categories))) {

                                    // At the first step, an object under that key also supplies
                                    // the base category config for the target.
                                    if (i == 1 && !elements.isNull(data[i]) && elements.get(data[i]) instanceof JSONObject) {
                                        JSONObject shopData = elements.getJSONObject(data[1]);
                                        // All products page details
                                        categoryConfig = dynamicLayoutUtility.getCategoryThemeConfig(shopData, null);
                                    }

                                    // Object steps follow the key and merge that object's
                                    // "configuration" into the config, so deeper levels override
                                    // shallower ones.
                                    if(resultObject instanceof JSONObject) {
                                        JSONObject tempObject = (JSONObject)resultObject;
                                        resultObject = tempObject.get(data[i]);

                                        if (!tempObject.isNull("configuration")) {
                                            // JSON data for the page
                                            JSONObject config = tempObject.getJSONObject("configuration");
                                            categoryConfig = dynamicLayoutUtility.getCategoryThemeConfig(config, categoryConfig);
                                        }

                                    } else if (resultObject instanceof JSONArray) {
                                        JSONArray tempObjectArray = (JSONArray)resultObject;
                                        // Array steps need a numeric part used as the index; a
                                        // non-numeric part leaves the current array unchanged.
                                        if (data[i].matches("[0-9]+")) {
                                            resultObject = tempObjectArray.get(Integer.parseInt(data[i]));
                                        }
                                    }
                                }

                            }

                            // An object result is turned into one category; an array result uses
                            // the category of its first element.
                            if (resultObject instanceof JSONObject) {
                                JSONObject finalElements = (JSONObject)resultObject;
                                targetCategory = dynamicLayoutUtility.getCategoryType(this.context.getApplicationContext(), 0, finalElements, "-1");
                            } else if (resultObject instanceof JSONArray) {
                                JSONArray finalElements = (JSONArray)resultObject;
                                targetCategory = ((LayoutModel) dynamicLayoutUtility.getCategoryElementsList(this.context, finalElements, "-1").get(0)).getCategoryModel();
                            }
                            // Opens the resolved category with the merged config.
                            appDetailsHelper.navigateToCategory(this.context, targetCategory, categoryConfig, "", "", "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                } else if (type.equalsIgnoreCase("feature_link")) {
                    // Feature links reuse the activity's openFeature, which chooses between a
                    // container and a tab.
                    MainMenuTypeThree.this.openFeature(category.getCategory_id(), null);
                }
            } catch (Exception e) {
                new ErrorReportTask(context, e, ErrorTags.appId, ErrorTags.apiKey, this.getClass().getSimpleName()).execute();

            }
            ((Activity) context).overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
        }

        /**
         * Holds the row's title, counter, icons, divider, nested list and layout containers,
         * looked up once per row view.
         */
        public class MenuItemViewHolder extends RecyclerView.ViewHolder {
            View rootView;
            ImageView icon;
            ImageView itemIcon;
            TextView titleText;
            TextView cartCountText;
            RecyclerView subMenuList;
            View divider;
            LinearLayout innerLayout;
            RelativeLayout submenuLayout;

            public MenuItemViewHolder(View itemView) {
                super(itemView);
                rootView = itemView;
                icon = (ImageView) itemView.findViewById(R.id.drawer_icon_imageview);
                itemIcon = (ImageView) itemView.findViewById(R.id.item_icon);
                titleText = (TextView) itemView.findViewById(R.id.drawer_title_textView);
                cartCountText = (TextView) itemView.findViewById(R.id.drawer_cart_count);
                subMenuList = (RecyclerView) itemView.findViewById(R.id.menu_layout_drawer_subListView);
                divider = itemView.findViewById(R.id.drawer_header_divider);
                innerLayout = (LinearLayout) itemView.findViewById(R.id.drawer_inner_linear_layout);
                submenuLayout = (RelativeLayout) itemView.findViewById(R.id.layout_submenu);
            }
        }

    }

    /**
     * Reacts to cart update broadcasts while the cart-updated flag is set. It refreshes the tab
     * badge on search screens, the cart toolbar, the search area's cart fragment and the header
     * count. The flag is left set; onResume clears it.
     */
    private BroadcastReceiver cartUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Broadcasts arriving while the flag is clear are ignored.
                if (appDataHandler.isCartUpdated()) {


                    if (currentFragment != null && currentFragment instanceof SearchFragment){
                        updateCartBadge();
                    }


                    // On the cart screen the toolbar is reconfigured so the edit button follows
                    // the new item count.
                    if (currentFragment != null) {
                        if (currentFragment instanceof ShoppingCartFragment) {
                            updateToolbar(true, getString(R.string.config_shop_cart));
                        }

                        // The search area's cart fragment is refreshed with false, unlike the true
                        // passed when a cart becomes visible.
                        if(searchFragment instanceof CartFragment){
                            ((CartFragment) searchFragment).onFragmentVisible(false);
                        }

                    }

                    // The header count is refreshed independently of the current fragment.
                    if(isCartOnHeader){
                        updateHeaderCartCount();
                    }

                }
            } catch (Exception ex) {

            }

        }
    };

    /**
     * Updates notification badges on the two notification tabs and rebinds the drawer rows so
     * their inbox counters are recomputed. It does nothing while pull notifications are disabled.
     */
    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Disabled pull notifications leave badges untouched.
            if (AppConfig.pullNotificationsEnabled) {
                updateNotificationBadge("31", null);
                updateNotificationBadge("27", null);
                // notifyDataSetChanged rebinds every row, and bindMenuItem re-reads the unread
                // counts.
                if (mainDrawerList != null && mainDrawerList.getAdapter() != null) {
                    mainDrawerList.getAdapter().notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Receives deferred deep link data as a serializable string map under "data" and routes it
     * through handleDeferredDeepLink.
     */
    private BroadcastReceiver deepLinkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.hasExtra("data")) {
                // The extra must be a Map of strings; a different type fails at this cast.
                Map<String, String> customData = (Map<String, String>) intent.getSerializableExtra("data");
                handleDeferredDeepLink(customData);
            }
        }
    };

    /**
     * Refreshes cart-related UI after a payment polling broadcast: the tab badge on search, home
     * and cart screens, the cart toolbar, the visible cart fragment, the header count and the
     * search area's cart when search is shown on top.
     */
    private BroadcastReceiver paymentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                if (currentFragment != null && currentFragment instanceof SearchFragment){
                    updateCartBadge();
                }


                if (currentFragment != null && currentFragment instanceof ShoppingCartFragment) {
                    updateToolbar(true, getString(R.string.config_shop_cart));
                }



                if (currentFragment != null && currentFragment instanceof HomeFragment2) {
                    updateCartBadge();
                }

                if (currentFragment != null && currentFragment instanceof CartFragment) {

                    updateCartBadge();
                    ((CartFragment)currentFragment).onFragmentVisible(true);
                }
                if(isCartOnHeader){
                    updateHeaderCartCount();
                }


                // The search area's cart fragment is refreshed only when search is shown on top of
                // the screen.
                if (searchFragment != null && (AppConfig.appModel.getMenuThemeModel() != null && AppConfig.appModel.getMenuThemeModel().isShow_search_on_top())) {
                    if (searchFragment instanceof CartFragment2) {
                        ((CartFragment2) searchFragment).sendCartRequest();

                    } else if (searchFragment instanceof CartFragment) {
                        ((CartFragment)searchFragment).onFragmentVisible(true);
                    }
                }

            } catch (Exception ex) {

            }

        }
    };

    /**
     * Opens a deferred link by priority: feature_link opens a feature, webview opens a webview
     * container, and anything else uses deep_link_value. An empty map does nothing.
     */
    private void handleDeferredDeepLink(Map<String, String> data) {
        try {
            // An empty map carries no link.
            if (data.size() > 0) {
                if (data.containsKey("feature_link") && !TextUtils.isEmpty(data.get("feature_link"))) {
                    openFeature(data.get("feature_link"), null);
                }else if (data.containsKey("webview") && !TextUtils.isEmpty(data.get("webview"))) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("feature_name", " ");
                    jsonObject.put("container_id", "4");
                    jsonObject.put("is_deeplink", true);
                    JSONObject elementsJson = new JSONObject();
                    elementsJson.put("webview_url", data.get("webview"));
                    jsonObject.put("elements_json", elementsJson);
                    Intent intent = new Intent(this, MainActivityContainer.class);

                    intent.putExtra("feature_details", jsonObject.toString());
                    this.startActivity(intent);

                } else {
                    // Missing deep_link_value gives null, which openDeepLinkValue ignores.
                    String deepLinkUrl = data.get("deep_link_value");
                    openDeepLinkValue(deepLinkUrl);
                }
            }

        } catch (Exception ex) {

        }
    }

    /**
     * Opens a URL string as a product, then as a collection, else through openDeepLink, with a
     * slide transition for the first two. Empty input does nothing.
     */
    private void openDeepLinkValue(String productUrl) {
        if (!TextUtils.isEmpty(productUrl)) {
            String productName = baseHelper.getPathValue(productUrl, "products");
            if (!TextUtils.isEmpty(productName)) {
                Intent productIntent = new Intent(this, ProductDetailsActivity.class);
                ProductModel productModel = new ProductModel();
                // Here the whole URL is passed to isShopHost, unlike the host-only checks in
                // handleDeepLinkIntent and openDeepLink.
                if (baseHelper.isShopHost(this, productUrl)) {
                    productModel.setProductHandle(productName);
                } else {
                    productModel.setProduct_id(productName);
                }
                productIntent.putExtra("TAG", productModel);
                productIntent.putExtra("ID", 0);
                startActivity(productIntent);
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                return;
            }

            String collectionName = baseHelper.getPathValue(productUrl, "collections");
            if (!TextUtils.isEmpty(collectionName)) {
                Intent collectionIntent = new Intent(this, ProductActivity.class);
                CategoryModel categoryModel = new CategoryModel();
                if (baseHelper.isShopHost(this, productUrl)) {
                    categoryModel.setHandle(collectionName);
                } else {
                    categoryModel.setCategory_id(collectionName);
                }
                collectionIntent.putExtra(getString(R.string.categorymodel), categoryModel);
                String title = baseHelper.getQueryValue(productUrl, "title");
                if (!TextUtils.isEmpty(title)) {
                    collectionIntent.putExtra(getString(R.string.title), title);
                }
                collectionIntent.putExtra("ID", categoryModel.getCategory_id());
                startActivity(collectionIntent);
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                return;
            }
            // Neither products nor collections: the URL is parsed and routed by its path segments,
            // with the raw string kept for the custom-tab fallback.
            Uri data = Uri.parse(productUrl);
            if (data != null) {
                openDeepLink(data, productUrl);
            }
        }
    }

    /**
     * Requests a dynamic link for the activity's current intent. The listeners are registered with
     * this activity, so Play Services removes them when the activity stops; failures are logged.
     */
    private void handleDynamicLink() {
        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        if (pendingDynamicLinkData != null) {
                            pendingDynamicLinkData.getLink();
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w("TAG", "getDynamicLink:onFailure", e);
                    }
                });
    }

    /**
     * Opens the link from a dynamic link on the given intent, once per distinct link.
     * AppConfig.lastDynamicLink holds the last link opened, and an identical link is ignored.
     * Before opening, intent data is cleared and any open product or product list screen is
     * finished, so the target is not stacked on an older one.
     */
    private void handleDynamicLinkIntent(Intent intent) {
        FirebaseDynamicLinks.getInstance().getDynamicLink(intent)
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // Get deep link from result (may be null if no link is found)

                        Uri deepUri = null;
                        if (pendingDynamicLinkData != null) {
                            deepUri = pendingDynamicLinkData.getLink();
                        }
                        // A null link means the intent was not a dynamic link and nothing happens.
                        if (deepUri != null) {
                            // Example: the same link twice is opened once; a different link
                            // replaces the stored value and opens.
                            if (!TextUtils.isEmpty(AppConfig.lastDynamicLink)) {
                                if (!AppConfig.lastDynamicLink.equalsIgnoreCase(deepUri.toString())) {
                                    AppConfig.lastDynamicLink = deepUri.toString();
                                    // Clear intent deeplink data
                                    getIntent().setData(null);
                                    // Product screens are closed before navigating so the new
                                    // target does not sit above an older product.
                                    if (ProductDetailsActivity.isActive && ProductDetailsActivity.getInstance() != null) {
                                        ProductDetailsActivity.getInstance().finish();
                                    }
                                    if (ProductActivity.isActivityActive && ProductActivity.getInstance() != null) {
                                        ProductActivity.getInstance().finish();
                                    }
                                    // The link is routed like any deep link, with no raw URL
                                    // fallback.
                                    openDeepLink(deepUri, "");
                                }
                            } else {
                                AppConfig.lastDynamicLink = deepUri.toString();
                                if (ProductDetailsActivity.isActive && ProductDetailsActivity.getInstance() != null) {
                                    ProductDetailsActivity.getInstance().finish();
                                }
                                if (ProductActivity.isActivityActive && ProductActivity.getInstance() != null) {
                                    ProductActivity.getInstance().finish();
                                }
                                openDeepLink(deepUri, "");
                            }
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                    }
                });
    }

    /**
     * Routes a link URI by its path segments. A null URI does nothing. Keyword segments set the
     * link type and other segments the id: products and collections open directly; pages, blogs,
     * policies, account, orders, wishlist, cart and search go to their screens; unmatched links
     * are resolved by AppDetailsHelper. A URI without segments but with a raw URL opens in a
     * custom tab.
     */
    public void openDeepLink(Uri data, String directProductURLFromDeepLink) {
        if(data != null)
        try {
            boolean isLocalizationUrl = false;
            // The localization check compares the URI with each language's storefront root on the
            // shop URL; a match opens the home feature instead of routing the path.
            if (!TextUtils.isEmpty(data.toString()) && AppConfig.Localization.enabled && AppConfig.appModel.getSelectedLanguage() != null
                    && !TextUtils.isEmpty(AppConfig.appModel.getSelectedLanguage().getCountry_code())
                    && AppConfig.Localization.enabled && !TextUtils.isEmpty("")) {
                Utility  util = Utility.getInstance(MainMenuTypeThree.this);
                try {
                    JSONObject jsonObj = new JSONObject("");
                    if (!jsonObj.isNull("languages")) {
                        JSONArray languagesArray = jsonObj.getJSONArray("languages");
                        int languagesArrayLength = languagesArray.length();

                        if (languagesArrayLength > 0) {
                            for (int i = 0; i < languagesArrayLength; i++) {
                                JSONObject shopDetails = languagesArray.getJSONObject(i);
                                if (shopDetails.has("value")){
                                    String localisedPathSlash = "https://" + util.getShop_url() + "/" + shopDetails.getString("value") + "/";
                                    String localisedPath = "https://" + util.getShop_url() + "/" + shopDetails.getString("value");
                                    if (localisedPathSlash.equals(data.toString()) || localisedPath.equals(data.toString())) {
                                        isLocalizationUrl = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception ex) {

                }
                if (isLocalizationUrl) {
                    try {
                        String homeFeatureID = baseHelper.getFeatureByFeatureId(getString(R.string.config_shop_home)).getString("app_feature_id");
                        if (!TextUtils.isEmpty(homeFeatureID)) {
                            openFeature(homeFeatureID, null);
                        }
                    } catch (Exception ex) {

                    }
                }
            }
            // All non-localization URIs go through path-segment routing.
            if (!isLocalizationUrl) {

                AppLog.log("Deeplinking", "Deeplinking url = " + data.toString());
                // Path segments, last segment, path, raw query, query map and title are read once
                // for the branches below.
                List<String> deepLinkdata = data.getPathSegments();
                String tempDataString = data.getLastPathSegment();
                String pathString = data.getPath();
                String queryParams = data.getQuery();
                JSONObject dataParams = getQueryParams(data);
                String productTitle = data.getQueryParameter("title");
                boolean needsLookup = false;
                // URIs without path segments fall through to the raw URL custom tab, if one was
                // given.
                if (deepLinkdata != null && deepLinkdata.size() > 0) {
                    String linkType = "";
                    String productId = "";

                    // Each keyword segment overwrites linkType and each other segment overwrites
                    // productId, so the last of each wins. Example: "/en/products/shirt" gives
                    // linkType "products" and productId "shirt";
                    // "/collections/summer/products/shirt" gives "products" and "shirt".
                    for (int i = 0; i < deepLinkdata.size(); i++) {
                        // A first segment containing "home" is skipped so it is not taken as an
                        // id.
                        if (i != 0 || !deepLinkdata.get(i).contains("home")) {
                            if (deepLinkdata.get(i).contains("products") || deepLinkdata.get(i).contains("collections") ||
                                    deepLinkdata.get(i).contains("pages") || deepLinkdata.get(i).contains("policies") || deepLinkdata.get(i).contains("account") ||
                                    deepLinkdata.get(i).contains("cart") || deepLinkdata.get(i).contains("blogs") || deepLinkdata.get(i).contains("search") ||
                                    deepLinkdata.get(i).contains("orders") || deepLinkdata.get(i).contains("wishlist")) {

                                linkType = deepLinkdata.get(i);
                            } else {
                                productId = deepLinkdata.get(i);
                            }
                        }
                    }
                    // A link type with an id goes to the typed screens; a type alone goes to the
                    // feature screens further down.
                    if (!TextUtils.isEmpty(linkType) && !TextUtils.isEmpty(productId)) {
                        SharedPreferences.Editor editor = prefs.edit();
                        // Product links store the id as a handle on the shop host and as a product
                        // id elsewhere, then clear the stored referrer URL.
                        if (linkType.contains("products")) {
                            Intent productIntent = new Intent(this, ProductDetailsActivity.class);
                            ProductModel productModel = new ProductModel();
                            if (baseHelper.isShopHost(this, data.getHost())) {
                                productModel.setProductHandle(productId);
                            } else {
                                productModel.setProduct_id(productId);
                            }
                            productIntent.putExtra("TAG", productModel);
                            productIntent.putExtra("ID", 0);
                            startActivity(productIntent);
                            // The referrer URL is cleared once a link has opened a screen, so it
                            // is not replayed on the next launch.
                            editor.putString(getString(R.string.deeplink_referrer_url), "").commit();
                        } else if (linkType.contains("collections")) {
                            Intent productIntent = new Intent(this, ProductActivity.class);
                            CategoryModel categoryModel = new CategoryModel();
                            if (baseHelper.isShopHost(this, data.getHost())) {
                                categoryModel.setHandle(productId);
                            } else {
                                categoryModel.setCategory_id(productId);
                            }
                            productIntent.putExtra(getString(R.string.categorymodel), categoryModel);
                            if (!TextUtils.isEmpty(productTitle)) {
                                productIntent.putExtra(getString(R.string.title), productTitle);
                            }
                            productIntent.putExtra("ID", productId);
                            startActivity(productIntent);
                            editor.putString(getString(R.string.deeplink_referrer_url), "").commit();
                        } else if (linkType.contains("pages") || linkType.contains("blogs")) {
                            // Pages and blogs are matched by the full path: search-results opens
                            // search, orders opens the order screen, wishlist opens favourites,
                            // and anything else is treated as a storefront page.
                            if (!TextUtils.isEmpty(pathString) && pathString.contains("search-results")) {
                                // The search keyword is the q parameter, or the last path segment
                                // without one.
                                String keyword = data.getQueryParameter("q") != null ? data.getQueryParameter("q") : tempDataString;
                                JSONObject obj = new JSONObject();
                                obj.put("feature_name", getString(R.string.tag_analytics_search));
                                obj.put("container_id", "CONTAINER_SEARCH");
                                obj.put("feature_name", getString(R.string.search));
                                obj.put("search_key", keyword);
                                obj.put("is_deeplink", true);
                                Intent intent = new Intent(this, MainActivityContainer.class);
                                intent.putExtra("feature_details", obj.toString());
                                startActivity(intent);
                                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            } else if (!TextUtils.isEmpty(pathString) && pathString.contains("orders")) {
                                String source_screen_id = getString(R.string.tag_source_screen_my_orders);
                                // The orders screen layout is read from preferences keyed by the
                                // my-orders source id, defaulting to "0"; resolveLayoutId then
                                // chooses the container for "1" or the track-order screen
                                // otherwise.
                                String layoutId = prefs.getString(source_screen_id + "layout_id", "0");
                                String fallbackLayoutId = prefs.getString(source_screen_id + "fallback_layout_id", "0");
                                String result = AnalyticsTracker.ImageLoader.resolveLayoutId(layoutId, fallbackLayoutId);

                                if (result.equals("1")) {
                                    JSONObject obj = new JSONObject();
                                    obj.put("feature_name", getString(R.string.my_orders));
                                    obj.put("container_id", "CONTAINER_MY_ORDERS");
                                    Intent orderContainerIntent = new Intent(this, MainActivityContainer.class);
                                    orderContainerIntent.putExtra("feature_details", obj.toString());
                                    startActivity(orderContainerIntent);
                                } else {
                                    startActivity(new Intent(this, TrackOrderActivity.class));
                                }
                                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            } else if (!TextUtils.isEmpty(pathString) && pathString.contains("wishlist")) {
                                // Wishlist paths open favourites as a tab or a container.
                                openFavorites();
                            } else {
                                //for storefront urls
                                openStorefrontPage(data);
                            }
                        } else if (linkType.contains("policies")) {
                            // Policy links show the storefront page.
                            openStorefrontPage(data);
                        } else if (linkType.contains("account")) {
                            if (TextUtils.isEmpty(productId)) {
                                needsLookup = true;
                            } else if (productId.equalsIgnoreCase("login")) {
                                // Account login opens the profile feature for signed-in users;
                                // otherwise it prepares and starts login unless MyApplication
                                // reports it handled.
                                if (Utility.getInstance(MainMenuTypeThree.this).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                                    String profileFeatureId = baseHelper.getFeatureByFeatureId(getString(R.string.config_shop_profile)).getString("app_feature_id");
                                    if (!TextUtils.isEmpty(profileFeatureId)) {
                                        openFeature(profileFeatureId, null);
                                    }
                                } else if (!MyApplication.getInstance().isLoginHandled(MainMenuTypeThree.this)) {
                                    AnalyticsTracker.ImageLoader.prepareLogin(MainMenuTypeThree.this);
                                    Intent intent1 = new Intent(MainMenuTypeThree.this, LoginActivity.class);
                                    intent1.putExtra("app_id", ErrorTags.appId);
                                    intent1.putExtra("api_key", ErrorTags.apiKey);
                                    intent1.putExtra("is_guest_login", false);
                                    startActivity(intent1);
                                }
                            } else if (productId.equalsIgnoreCase("register")) {
                                // Account register also opens the profile when signed in, and the
                                // login/register screen otherwise.
                                if (Utility.getInstance(MainMenuTypeThree.this).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                                    String profileFeatureId = baseHelper.getFeatureByFeatureId(getString(R.string.config_shop_profile)).getString("app_feature_id");
                                    if (!TextUtils.isEmpty(profileFeatureId)) {
                                        openFeature(profileFeatureId, null);
                                    }
                                } else {
                                    startActivity(new Intent(this, LoginRegisterActivity.class));
                                }
                            } else if (productId.equalsIgnoreCase("addresses")) {
                                // Account addresses opens the profile feature with REDIRECT_TO set
                                // to "addresses", which the profile handles after the tab switch.
                                String profileFeatureId = baseHelper.getFeatureByFeatureId(getString(R.string.config_shop_profile)).getString("app_feature_id");
                                if (!TextUtils.isEmpty(profileFeatureId)) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("REDIRECT_TO", productId);
                                    openFeature(profileFeatureId, bundle);
                                }
                            } else {
                                // Other account ids cannot be routed locally and are resolved
                                // through the lookup.
                                needsLookup = true;
                            }
                        } else if (!TextUtils.isEmpty(linkType) && linkType.contains("wishlist")) {
                            // Wishlist links with an id still open favourites, ignoring the id.
                            openFavorites();
                        } else if (linkType.contains("orders")) {
                            String source_screen_id = getString(R.string.tag_source_screen_my_orders);
                            String layoutId = prefs.getString(source_screen_id + "layout_id", "0");
                            String fallbackLayoutId = prefs.getString(source_screen_id + "fallback_layout_id", "0");
                            String result = AnalyticsTracker.ImageLoader.resolveLayoutId(layoutId, fallbackLayoutId);

                            // Same order routing as above, except that the track-order screen also
                            // receives the link URL when it is on the shop host.
                            if (result.equals("1")) {
                                JSONObject obj = new JSONObject();
                                obj.put("feature_name", getString(R.string.my_orders));
                                obj.put("container_id", "CONTAINER_MY_ORDERS");
                                Intent orderContainerIntent = new Intent(this, MainActivityContainer.class);
                                orderContainerIntent.putExtra("feature_details", obj.toString());
                                startActivity(orderContainerIntent);
                            } else {
                                Intent track = new Intent(this, TrackOrderActivity.class);
                                // Only shop-host links are passed to the track-order screen.
                                if (baseHelper.isShopHost(this, data.getHost())) {
                                    track.putExtra("webview_url", data.toString());
                                }
                                startActivity(track);
                            }

                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        } else {
                            needsLookup = true;
                        }
                    } else if (!TextUtils.isEmpty(linkType)) {
                        // A link type without an id opens the cart or profile feature, favourites,
                        // the orders screen or search, and anything else goes to the lookup.
                        if (linkType.contains("cart")) {
                            JSONObject tab = baseHelper.getFeatureByFeatureId(getString(R.string.config_shop_cart));
                            if (tab != null) {
                                String cartFeatureId = tab.getString("app_feature_id");
                                if (!TextUtils.isEmpty(cartFeatureId)) {
                                    openFeature(cartFeatureId, null);
                                }
                            }
                        } else if (linkType.contains("account")) {
                            JSONObject tab = baseHelper.getFeatureByFeatureId(getString(R.string.config_shop_profile));
                            if (tab != null) {
                                String profileFeatureId = tab.getString("app_feature_id");
                                if (!TextUtils.isEmpty(profileFeatureId)) {
                                    openFeature(profileFeatureId, null);
                                }
                            }
                        } else if (!TextUtils.isEmpty(linkType) && linkType.contains("wishlist")) {
                            openFavorites();
                        } else if (linkType.contains("orders")) {
                            String source_screen_id = getString(R.string.tag_source_screen_my_orders);
                            String layoutId = prefs.getString(source_screen_id + "layout_id", "0");
                            String fallbackLayoutId = prefs.getString(source_screen_id + "fallback_layout_id", "0");
                            String result = AnalyticsTracker.ImageLoader.resolveLayoutId(layoutId, fallbackLayoutId);

                            if (result.equals("1")) {
                                JSONObject obj = new JSONObject();
                                obj.put("feature_name", getString(R.string.my_orders));
                                obj.put("container_id", "CONTAINER_MY_ORDERS");
                                Intent orderContainerIntent = new Intent(this, MainActivityContainer.class);
                                orderContainerIntent.putExtra("feature_details", obj.toString());
                                startActivity(orderContainerIntent);
                            } else
                                startActivity(new Intent(this, TrackOrderActivity.class));
                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        } else if ((TextUtils.isEmpty(linkType) || !linkType.equalsIgnoreCase("search")) && !linkType.equalsIgnoreCase("search-results")) {
                            needsLookup = true;
                        } else {
                            // The search key is the q parameter, otherwise the raw query with "q="
                            // removed, otherwise the last segment unless it is "search". Example:
                            // "/search?q=shoes" gives "shoes"; a bare "/search" keeps a null key.
                            if (queryParams != null)
                                queryParams = data.getQueryParameter("q") != null ? data.getQueryParameter("q") : queryParams.replaceAll("q=", "");
                            else if (!tempDataString.equalsIgnoreCase("search"))
                                queryParams = tempDataString;
                            // feature_name is written twice, so the search title replaces the
                            // analytics name in the container's JSON.
                            JSONObject obj = new JSONObject();
                            obj.put("feature_name", getString(R.string.tag_analytics_search));
                            obj.put("container_id", "CONTAINER_SEARCH");
                            obj.put("feature_name", getString(R.string.search));
                            obj.put("search_key", queryParams);
                            obj.put("is_deeplink", true);
                            Intent intent = new Intent(this, MainActivityContainer.class);
                            intent.putExtra("feature_details", obj.toString());
                            startActivity(intent);
                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                    } else {
                        needsLookup = true;
                    }

                    // Unrouted links are resolved asynchronously from the path, query map and
                    // title; a non-null result is opened as a feature id.
                    if (needsLookup) {
                        // Runs after all branches, so any branch that set needsLookup ends here.
                        appDetailsHelper.resolveDeepLink(
                                this,
                                pathString,
                                dataParams,
                                productTitle, new TaskCallback() {
                                    @Override
                                    public void onTaskCompleted(Object result) {
                                        // The result is converted to a string and treated as an
                                        // app feature id; failures are ignored.
                                        if (result != null) {
                                            openFeature(String.valueOf(result), null);
                                        }
                                    }

                                    @Override
                                    public void onTaskFailed(Object failureMessage) {

                                    }
                                });
                    }
                } else if (!TextUtils.isEmpty(directProductURLFromDeepLink)) {

                    // To open product from webview in chrome custom tabs
                    Uri website = Uri.parse(directProductURLFromDeepLink);
                    CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
                    intentBuilder.setToolbarColor(baseHelper.getToolbarColor());
                    intentBuilder.setShowTitle(true);
                    intentBuilder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow));

                    intentBuilder.addDefaultShareMenuItem();
                    CustomTabsIntent customTabsIntent = intentBuilder.build();
                    customTabsIntent.launchUrl(this, website);
                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Shows a storefront URL: shop-host URLs open in a webview container flagged as a deep link,
     * other hosts in a custom tab styled like the rest of the app. JSON errors propagate to the
     * caller.
     */
    private void openStorefrontPage(Uri data) throws JSONException {
        // The host decides whether the page stays inside the app's webview or opens in a custom
        // tab.
        if (baseHelper.isShopHost(this, data.getHost())) {
            JSONObject obj = new JSONObject();
            obj.put("feature_name", " ");
            obj.put("container_id", "4");
            obj.put("app_details", appDetailsHelper.getAppDetails(this));
            obj.put("is_deeplink", true);
            JSONObject elementsJson = new JSONObject();
            elementsJson.put("webview_url", data.toString());
            obj.put("elements_json", elementsJson);
            Intent intent = new Intent(this, MainActivityContainer.class);
            intent.putExtra("feature_details", obj.toString());
            startActivity(intent);
        } else {
            // External URLs get the same custom tab styling as webview drawer items.
            CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
            intentBuilder.setToolbarColor(baseHelper.getToolbarColor());
            intentBuilder.setShowTitle(true);
            intentBuilder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow));
            intentBuilder.addDefaultShareMenuItem();
            CustomTabsIntent customTabsIntent = intentBuilder.build();
            customTabsIntent.launchUrl(this, data);
        }
    }

    /**
     * Opens favourites as a tab when the favourites feature is a non-container tab, and otherwise
     * as container "6" with the favourite flag. The title comes from the feature, with the
     * favourite label as fallback.
     */
    public void openFavorites() {
        try {
            String featureName = "";
            boolean openAsContainer = false;
            JSONObject tab = baseHelper.getFeatureByFeatureId(getResources().getString(R.string.config_shop_fav));
            if (tab != null) {
                String favFeatureId = tab.getString("app_feature_id");

                if (tab.has("feature_name")) {
                    featureName = tab.getString("feature_name");
                }

                // Without a favourites feature, openAsContainer stays false and the tab lookup
                // below decides.
                openAsContainer = baseHelper.isContainerFeature(favFeatureId);
            }

            if (TextUtils.isEmpty(featureName)){
                featureName = getString(R.string.label_favorite);
            }

            // A non-container feature that is not among the tabs falls back to the container.
            if (!openAsContainer) {
                int item_pos = getTabPosition(getResources().getString(R.string.config_shop_fav));
                if (item_pos != -1) {
                    selectTab(item_pos);
                } else {
                    // Missing tab means the container is the only way to show favourites.
                    openAsContainer = true;
                }
            }

            // The container opens favourites with a slide transition.
            if (openAsContainer) {
                JSONObject obj = new JSONObject();
                obj.put("feature_name", featureName);
                obj.put("container_id", "6");
                obj.put("favourite", true);
                Intent intent = new Intent(MainMenuTypeThree.this, MainActivityContainer.class);
                intent.putExtra("feature_details", obj.toString());
                startActivity(intent);
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Receives the global user update broadcast and refreshes the drawer's login area.
     * setupLoginViewV3 re-reads the arrangement, rebuilds the header for drawer_v3 and hides the
     * login container when show_loginview is false.
     */
    public class DrawerRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs the classic refresh first, which also rebuilds the v3 header when that version
            // is set; the second call applies the arrangement again.
            updateLoginView();
            setupLoginViewV3();

        }
    }


}
