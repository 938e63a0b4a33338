/*
 * Builds a settings-style screen with store, currency and language pickers, a login or logout row,
 * rate and share rows, lists of info pages and policy pages, and server-configured feature links.
 * It asks its host activity for data by sending numbered requests through sendToActivity with its
 * own Messenger, and MessageHandler routes each reply by code to a handle method that updates the
 * views. Page and policy lists are cached in preferences. When a response differs from the cache,
 * the older copy is parked in AppDataHandler's pending fields and a new-updates label is shown.
 * Store and language switches wipe cart, checkout and preference state, then restart the app.
 */
package com.brivadex.cart;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivadex.MainMenuTypeThree;
import com.brivadex.MyApplication;
import com.brivadex.R;
import com.brivadex.activities.BaseActivity;
import com.brivadex.activities.ContactUsActivity;
import com.brivadex.activities.LoginActivity;
import com.brivadex.activities.MainActivityContainer;
import com.brivadex.activities.PreviewActivity;
import com.brivadex.activities.SplashActivity;
import com.brivadex.logging.AnalyticsLogger;
import com.brivadex.logging.AppDetailsHelper;
import com.brivadex.logging.CartHost;
import com.brivadex.utils.ImageLoader;
import com.facebook.FacebookSdk;

import ecommerce.plobalapps.shopify.api.requests.PoliciesRequest;
import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import io.intercom.android.sdk.Intercom;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.listeners.OnClickedListener;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.CurrencyModel;
import plobalapps.android.baselib.model.LanguageModel;
import plobalapps.android.baselib.model.StoreModel;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppDataHandler;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.ErrorTags;
import plobalapps.android.baselib.utils.StoreHelper;

/**
 * Relies on members inherited from BaseFragment: hostActivity, prefs, prefsEditor, priceUtil,
 * networkUtil, eventTracker, showToast and the string and boolean preference helpers. The attached
 * activity must be a BaseActivity for requests to be sent, and a CartHost for onCreateView to get
 * past its early setup.
 */
public class MorePageFragment extends BaseFragment {

    /**
     * Position passed in the "page_position" argument. It stays -1 until onCreateView reads it.
     */
    int pagePosition = -1;
    /**
     * Reply address handed to the host with every request. It wraps a MessageHandler, so replies
     * run handleMessage on the thread that created it in onCreateView.
     */
    private Messenger messenger;
    private View rootView;
    private LayoutInflater inflater;
    private TextView languageText, logoutText, currencyText, showLoveText, profileText, moreTitleText, infoText, languageNameText, currencyNameText;
    /**
     * The parse methods rebuild both lists from scratch on each config reply. Their order is the
     * order shown in the pickers, so a dialog position indexes straight into them.
     */
    private ArrayList<CurrencyModel> currencyModels;
    private ArrayList<LanguageModel> languageModels;
    private LinearLayout infoLayout, moreLayout, showLoveLayout;
    private AppDetailsHelper appDetails;
    private StoreHelper storeDb;
    /**
     * The host activity seen as a CartHost. It is used to refresh login state after request 23 and
     * to open features when this screen is not inside MainActivityContainer.
     */
    private CartHost pageController;
    /**
     * handleUserConfig, handleLoginStatus and LogoutReceiver keep this in step. The logout row
     * reads it to choose between the logout dialog and the login screen, and a store switch sends
     * request 23 only while it is true.
     */
    private boolean isLoggedIn = false;
    private RelativeLayout currencyLayout, languageLayout, storeLayout, contactUsLayout;
    private DotProgressBar infoProgressBar, moreProgressBar;
    /**
     * itemTitle holds the title of the most recent row built by renderInfoPages. shareText comes
     * from the config reply in handleUserConfig and is placed before the link in the share intent.
     */
    private String itemTitle = "", shareText;
    private boolean guestLoginEnabled = true;
    private LogoutReceiver logoutReceiver;
    /**
     * Initially checked entries of the two pickers. The parse methods move them to the entry that
     * matches the current selection and leave them unchanged when nothing matches. A successful
     * currency reply also sets the currency index.
     */
    private int selectedCurrencyIndex = 0;
    private int selectedLanguageIndex = 0;
    /**
     * Only the value "external" makes renderInfoPages tag url rows for a browser custom tab. Any
     * other value from the config reply sends those rows to the in-app container instead. Rows
     * built before the config reply arrives use this default.
     */
    private String webviewType = "external";
    private TextView storeNameText;
    private TextView storeLabelText;
    /**
     * Set from the "is_MainActivityContainer" argument. openFeature uses it to choose between
     * starting a new MainActivityContainer and handing the feature to the CartHost.
     */
    private boolean isFromMainContainer;
    private ArrayList<StoreModel> storeModels;
    /**
     * Targets for renderConfigArrangement. Entries whose position is "above_login" go to the
     * second layout and the rest go to the first. cartBadgeReceiver searches the first one for the
     * row tagged "31".
     */
    private LinearLayout topIntegrationsLayout, aboveLoginIntegrationsLayout;
    /**
     * Visible while a newer page or policy list is waiting to replace the one on screen. Tapping
     * it runs newUpdatesClickListener.
     */
    private TextView newUpdatesText;
    private ImageView loginArrow;
    /**
     * Set in onCreateView when the launcher activity's class name contains "PreviewMainActivity".
     * It switches logout to the preview dialog, stops handleUserConfig from relabelling the row,
     * and makes restarts return to PreviewActivity.
     */
    private boolean isPreviewApp = false;

    /**
     * Swaps in the newest lists. The texts saved under PAGE_RESPONSE and POLICIES_RESPONSE are
     * already the newest, because each handler saves a response even when it only parks the old
     * copy. Example: the cache holds A and reply B arrives. Pending becomes A, the cache becomes
     * B, and the screen still shows A. A tap then renders B and clears pending.
     */
    View.OnClickListener newUpdatesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                AnalyticsLogger.log("MorPg-new_updates_available_click-setOnClickListener");
                // Each section is checked on its own, so a tap replaces only the lists that have a
                // pending copy. A pending field is cleared only after its section has been
                // rendered.
                if (AppDataHandler.pendingInfoPages != null) {
                    String infoPages = getStringPref("PAGE_RESPONSE", "");
                    JSONArray pageResponse = new JSONArray(infoPages);
                    renderInfoPages(pageResponse, getResources().getString(R.string.caller_info));
                    AppDataHandler.pendingInfoPages = null;
                }
                if (AppDataHandler.pendingPolicies != null) {
                    String policies = getStringPref("POLICIES_RESPONSE", "");
                    JSONArray pageResponse = new JSONArray(policies);
                    renderInfoPages(pageResponse, getResources().getString(R.string.caller_more));
                    AppDataHandler.pendingPolicies = null;
                }
                //clear new updates for info pages
                newUpdatesText.setVisibility(View.GONE);
            } catch (Exception e) {

                // Failures in the tap are reported through ErrorReportTask instead of reaching the
                // click dispatcher. If parsing fails before the label is hidden, the label stays
                // visible.
                ErrorReportTask task = new ErrorReportTask(getActivity(), e, AppConfig.currentApp.getApp_id(), "", getClass().getSimpleName());
                task.execute();

            }
        }
    };

    /**
     * Fetches the more-page configuration again when a local "more_page_content_update_broadcast"
     * arrives. renderConfigArrangement then rebuilds both feature-link layouts.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            fetchMoreConfig();
        }
    };

    /**
     * Refreshes the count on the row tagged "31" when the local
     * "pull_notifications_update_broadcast" arrives. It does nothing unless
     * AppConfig.showCartBadge is set and the top layout already has rows. The count comes from
     * AppConfig.cartCount, not from the broadcast extras.
     */
    private BroadcastReceiver cartBadgeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppConfig.showCartBadge && topIntegrationsLayout != null && topIntegrationsLayout.getChildCount() > 0) {
                for (int i = 0; i < topIntegrationsLayout.getChildCount(); i++) {
                    View view = topIntegrationsLayout.getChildAt(i);
                    // renderConfigArrangement tags each feature row with its feature id, which is
                    // how this row is found. A count of 0 hides the badge.
                    if (view.getTag() != null && view.getTag().equals("31")) {
                        TextView cartCountText = view.findViewById(R.id.txt_cart_count);
                        if (AppConfig.cartCount == 0) {
                            cartCountText.setVisibility(View.GONE);
                        } else {
                            cartCountText.setText(String.valueOf(AppConfig.cartCount));
                            cartCountText.setVisibility(View.VISIBLE);
                            // The badge is tinted with the configured color directly, without the
                            // -1 check that createBadgeDrawable applies.
                            Drawable badgeColor = getResources().getDrawable(R.drawable.circle_background);
                            badgeColor.setColorFilter(priceUtil.getBadgeColor("31"), PorterDuff.Mode.SRC_ATOP);
                            cartCountText.setTextColor(priceUtil.getBadgeTextColor("31"));
                            cartCountText.setBackground(badgeColor);
                        }

                    }
                }

            }


        }
    };

    /**
     * Inflates more_page, finds the views, wires the row listeners and sends the first requests to
     * the host. Everything up to the config request sits in one try block. A failure there is
     * reported and skips the rest of that setup, but the receiver registrations after the block
     * still run and rootView is still returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            AnalyticsLogger.log("MorPg-onCreateView");
            // getArguments() must be non-null here. When it is null, the call throws and the catch
            // below skips the rest of setup.
            pagePosition = getArguments().getInt("page_position");
            this.inflater = inflater;
            rootView = inflater.inflate(R.layout.more_page, container, false);

            storeDb = StoreHelper.getInstance();
            newUpdatesText = rootView.findViewById(R.id.home_new_updates_available);
            newUpdatesText.setOnClickListener(newUpdatesClickListener);
            appDetails = AppDetailsHelper.getInstance();
            // The host activity must implement CartHost. A failed cast lands in the catch below
            // before any listener is wired.
            pageController = (CartHost) hostActivity;
            // Created before any sendToActivity call, because each request carries this messenger
            // as its reply address.
            messenger = new Messenger(new MessageHandler());
            //Initialize
            infoProgressBar = rootView.findViewById(R.id.more_info_progressBar);
            infoText = rootView.findViewById(R.id.txtview_info);
            moreLayout = rootView.findViewById(R.id.more_LinearLayout);
            moreProgressBar = rootView.findViewById(R.id.more_progressBar);
            moreTitleText = rootView.findViewById(R.id.txtview_more);
            showLoveLayout = rootView.findViewById(R.id.layout_show_yor_love);
            storeLayout = rootView.findViewById(R.id.layout_store);
            storeNameText = rootView.findViewById(R.id.txtview_store_selected_name);
            storeLabelText = rootView.findViewById(R.id.txtview_store_label);
            // The store list and the current store's name are read once per view creation. The
            // store picker works from this snapshot.
            storeModels = storeDb.getStores(hostActivity);
            storeNameText.setText(storeDb.getStoreName(hostActivity, AppConfig.currentApp.getApp_id()));
            currencyLayout = rootView.findViewById(R.id.layout_currency);
            currencyText = rootView.findViewById(R.id.txtview_currency);
            currencyNameText = rootView.findViewById(R.id.txtview_currency_name);
            languageLayout = rootView.findViewById(R.id.layout_multi_lang);
            languageText = rootView.findViewById(R.id.txtview_multi_lang);
            languageNameText = rootView.findViewById(R.id.txtview_multi_lang_name);
            showLoveText = rootView.findViewById(R.id.txtview_show_love);
            logoutText = rootView.findViewById(R.id.txtview_logout);
            // Must be assigned before loadMorePolicies and the handlers read or edit prefs. It is
            // the package-named preferences file, the same one that store switching and the
            // preview logout clear as a whole.
            prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), hostActivity.MODE_PRIVATE);
            infoLayout = rootView.findViewById(R.id.more_info_LinearLayout);
            loginArrow = rootView.findViewById(R.id.imageView_loginarrow);
            // On a fresh fragment isLoggedIn is still false here, so the arrow shows. If the view
            // is recreated, the value kept from earlier replies decides.
            if (isLoggedIn) {
                loginArrow.setVisibility(View.GONE);
            } else {
                loginArrow.setVisibility(View.VISIBLE);

            }
            //dynamic layout
            topIntegrationsLayout = rootView.findViewById(R.id.layout_top_integrations);
            aboveLoginIntegrationsLayout = rootView.findViewById(R.id.above_login_integrations);
            contactUsLayout = rootView.findViewById(R.id.layout_contact_us);
            profileText = rootView.findViewById(R.id.txtview_profile);
            // Records the tap under the contact-us title, then opens ContactUsActivity.
            contactUsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    trackPageClick(getString(R.string.contact_us));

                    Intent intent = new Intent(v.getContext().getApplicationContext(), ContactUsActivity.class);
                    startActivity(intent);
                    // Each screen opened from this fragment uses the same right-in, left-out
                    // transition.
                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                }
            });
            RelativeLayout manageOrder = rootView.findViewById(R.id.layout_manage_orders);
            manageOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            RelativeLayout logoutLayout = rootView.findViewById(R.id.layout_logout);
            // Reads the class name of the package's launcher activity to detect the preview build.
            // For that build the row gets the preview logout label.
            String className = getActivity().getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName()).getComponent().getClassName();
            if (className.contains("PreviewMainActivity")) {
                isPreviewApp = true;
                logoutText.setText(getString(R.string.preview_logout));

            }

            // Three-way choice. The preview build gets the preview logout dialog, and a logged-in
            // user gets the logout confirmation. Anyone else goes to LoginActivity, unless
            // MyApplication.handleCustomLogin returns true, in which case nothing more happens
            // here.
            logoutLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsLogger.log("MorPg-layout_logout-setOnClickListener");
                    if (isPreviewApp) {
                        showPreviewLogoutDialog();
                    } else {
                        if (isLoggedIn) {
                            showLogoutDialog();
                        } else {
                            if (!MyApplication.getInstance().handleCustomLogin(requireActivity())) {
                                Intent login = new Intent(hostActivity, LoginActivity.class);
                                // Marks the login as non-guest and passes this screen as the
                                // analytics source screen.
                                login.putExtra("is_guest_login", false);
                                login.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_more));
                                hostActivity.startActivity(login);
                                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                            }
                        }
                    }

                }
            });
            RelativeLayout rateApp = rootView.findViewById(R.id.layout_rate_us);

            rateApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsLogger.log("MorPg-layout_rate_us-setOnClickListener");
                    // The rating page address is the store base URL resource followed by this
                    // app's package name. The rate action is tracked after the page is launched.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_store_base_url) + getActivity().getPackageName()));
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    //Track
                    trackRate();
                }
            });
            RelativeLayout shareApp = rootView.findViewById(R.id.layout_share_app);
            shareApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsLogger.log("MorPg-layout_share_app-setOnClickListener");

                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    // With deep linking enabled, the shared text ends with the deep link host
                    // string; otherwise it ends with the store page link for this package. In both
                    // cases shareText comes first, followed by a blank line.
                    if (AppConfig.currentApp != null && (AppConfig.currentApp.is_deep_linking_enable())) {

                        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText + "\n\n" + getString(R.string.deep_link_host));
                    } else {
                        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText + "\n\n" + getString(R.string.play_store_base_url) + getActivity().getPackageName());
                    }
                    // createChooser shows the chooser on each share instead of reusing a default
                    // sharing app.
                    startActivity(Intent.createChooser(sendIntent, "Share with"));

                    //Track
                    trackShare();
                }
            });
            // The pickers open only after a config reply has filled the list. Before that, a tap
            // does nothing.
            currencyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currencyModels != null && currencyModels.size() > 0) {
                        showCurrencyDialog(selectedCurrencyIndex);
                    }

                }
            });
            languageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (languageModels != null && languageModels.size() > 0) {
                        showLanguageDialog(selectedLanguageIndex);
                    }
                }
            });
            storeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (storeModels != null && storeModels.size() > 0) {
                        // Picking a store resets the session for it. The choice is saved and login
                        // state is refreshed if signed in. Cart, navigation stack, preferences and
                        // checkout are then cleared, and the app restarts at SplashActivity.
                        AppDetailsHelper.getInstance().showStoreDialog(hostActivity, false, storeModels, new OnClickedListener() {

                            @Override
                            public void onClicked(View view, int position) {
                                final StoreModel store = storeModels.get(position);

                                // Saves the chosen store in the store database under the
                                // MULTI_STORE_DB and MULTI_STORE_LIST_SELECTED keys, using the
                                // model's string form.
                                storeDb.saveData(hostActivity, "MULTI_STORE_DB", "MULTI_STORE_LIST_SELECTED", store.toString());

                                //Tracking
                                LinkedHashMap<String, Object> storeData = new LinkedHashMap<>();
                                // The event data keeps insertion order with App Id first. It is
                                // sent as "Store Switched" after the cart is cleared.
                                storeData.put("App Id", store.getApp_id());
                                storeData.put("App Name", store.getName());

                                // Sends the same request 23 as the logout dialog. Its reply goes
                                // to handleLoginStatus.
                                if (isLoggedIn) {
                                    Bundle loadingInfo = new Bundle();
                                    loadingInfo.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_value_more_pages));
                                    sendToActivity(23, loadingInfo);
                                }

                                // Cart and navigation stack belong to the old store and are
                                // cleared here. The size check only skips clearing a stack that is
                                // already empty.
                                priceUtil.clearCart();
                                if (AppConfig.navigationStack.size() > 0) {
                                    AppConfig.navigationStack.clear();
                                }
                                priceUtil.pushEvent("Store Switched", storeData);
                                // Wipes the whole package-named preferences file, including the
                                // cached page and policy lists. commit() writes synchronously, so
                                // the wipe is stored before the restart begins.
                                SharedPreferences.Editor edit = hostActivity.getSharedPreferences(getActivity().getPackageName(), hostActivity.MODE_PRIVATE).edit();
                                edit.clear();
                                edit.commit();
                                SDKUtility.getInstance(hostActivity).clearCheckOut();
                                // prefs refers to the same file, so the reset flag is written
                                // after the wipe. If it were written earlier, clear() would remove
                                // it.
                                prefsEditor = prefs.edit();
                                prefsEditor.putBoolean(AppConfig.Flags.resetKey, true);
                                prefsEditor.remove("checkout_id");
                                prefsEditor.remove("checkout_type");
                                prefsEditor.commit();
                                // When the store has a tracking account id, its config is saved
                                // and the tracking client is reinitialised with that id and token.
                                // "Store Entered" is pushed after the reinitialisation, and then
                                // the user identity is reset.
                                if (!TextUtils.isEmpty(store.getClevertap_account_id())) {
                                    AppDataHandler.saveStoreConfig(hostActivity, store);
                                    priceUtil.initCleverTap(store.getClevertap_account_id(), store.getClevertap_token());
                                    priceUtil.pushEvent("Store Entered", null);
                                    priceUtil.setUserIdentity("");

                                }
                                // Request 24 is answered by handleClearCache, which empties
                                // HomeFragment's static lists.
                                sendToActivity(24, null);
                                Intent splashIntent = new Intent(hostActivity, SplashActivity.class);
                                // finishAffinity closes this task's activities. The host can still
                                // start the splash intent afterwards because finishing does not
                                // destroy it at once.
                                hostActivity.finishAffinity();
                                try {
                                    // A failure while clearing the shared cache list is only
                                    // printed, so it cannot stop the restart.
                                    AppConfig.cacheList.clear();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                hostActivity.startActivity(splashIntent);
                                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }
                        });
                    }


                }
            });


            // Lists parked by an earlier instance of this screen are shown at once together with
            // the new-updates label.
            if (AppDataHandler.pendingInfoPages != null) {
                newUpdatesText.setVisibility(View.VISIBLE);
                renderInfoPages(AppDataHandler.pendingInfoPages, getResources().getString(R.string.caller_info));
            }
            // Asks the host for the info pages. The reply comes back under code 11 to
            // handlePagesResponse.
            sendToActivity(11, null);
            if (AppDataHandler.pendingPolicies != null) {
                newUpdatesText.setVisibility(View.VISIBLE);
                renderInfoPages(AppDataHandler.pendingPolicies, getResources().getString(R.string.caller_more));
            }

            // Shows the cached policy list and refreshes it from the network. prefs must already
            // be set at this point.
            loadMorePolicies();

            // Requests the screen config, tagged with the more_page string. handleConfigResult
            // handles the reply under code 34 and uses it to toggle sections.
            Bundle moreConfigBundle = new Bundle();
            moreConfigBundle.putString("TAG", getString(R.string.more_page));
            sendToActivity(34, moreConfigBundle);

        } catch (Exception e) {

            ErrorReportTask task = new ErrorReportTask(getActivity(), e, AppConfig.currentApp.getApp_id(), "", getClass().getSimpleName());
            task.execute();

        }


        // Registered on the activity for the global "logout_broadcast" action. It sits outside the
        // try, so it runs even when setup fails. onDestroyView unregisters it from the same
        // activity.
        logoutReceiver = new LogoutReceiver();
        getActivity().registerReceiver(logoutReceiver, new IntentFilter("logout_broadcast"));

        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("is_MainActivityContainer")) {
                isFromMainContainer = bundle.getBoolean("is_MainActivityContainer", false);
            }
        }
        // Both local receivers are removed in onDestroyView, so each view creation holds exactly
        // one registration of each.
        LocalBroadcastManager.getInstance(hostActivity).registerReceiver(cartBadgeReceiver, new IntentFilter("pull_notifications_update_broadcast"));
        LocalBroadcastManager.getInstance(hostActivity).registerReceiver(refreshReceiver, new IntentFilter("more_page_content_update_broadcast"));
        // The screen view is tracked on each view creation.
        priceUtil.trackScreenView(getString(R.string.tag_analytics_more), getActivity());

        return rootView;
    }

    /**
     * Shows the cached policy list, filtered, and then refreshes it. A non-empty cached array is
     * rendered right away and fetched again when online. A cached empty array only sets the
     * section's visibility. With no cached text, the list is fetched only when online. Cached text
     * that is not a JSON array throws and is dropped by the outer catch.
     */
    private void loadMorePolicies() {
        try {
            String policies = prefs.getString("POLICIES_RESPONSE", "");

            if (!TextUtils.isEmpty(policies)) {
                JSONArray pageResponse = new JSONArray(policies);

                if (pageResponse.length() > 0) {

                    // Keeps entries that have no handle and drops those whose handle priceUtil
                    // reports as hidden. Example: [{handle:"a"}, {title:"b"}] with "a" hidden
                    // gives [{title:"b"}].
                    JSONArray filteredArray = new JSONArray();

                    for (int i = 0; i < pageResponse.length(); i++) {
                        if (pageResponse.getJSONObject(i).has("handle")) {
                            if (!priceUtil.isPolicyHidden(pageResponse.getJSONObject(i).getString("handle"))) {
                                filteredArray.put(pageResponse.getJSONObject(i));

                            }
                        } else {
                            filteredArray.put(pageResponse.getJSONObject(i));

                        }
                    }

                    renderInfoPages(filteredArray, getResources().getString(R.string.caller_more));

                    // The network refresh starts only after the cached list is on screen, so the
                    // section has rows while the request is pending.
                    if (networkUtil.isNetworkAvailable()) {

                        // The query runs on the io scheduler and results arrive on the main
                        // thread, which handlePolicies needs because it changes views.
                        new PoliciesRequest(SDKUtility.graphClient()).buildQuery().execute().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<JSONArray>() {

                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onNext(JSONArray response) {


                                        handlePolicies(response);


                                    }

                                    // On failure the section keeps its rows if it has any;
                                    // otherwise the title and list are hidden. The progress bar is
                                    // hidden in both cases.
                                    @Override
                                    public void onError(Throwable e) {
                                        try {
                                            if (moreLayout != null && moreLayout.getChildCount() > 0) {
                                                moreLayout.setVisibility(View.VISIBLE);
                                                moreTitleText.setVisibility(View.VISIBLE);
                                                moreProgressBar.setVisibility(View.GONE);
                                            } else {
                                                moreTitleText.setVisibility(View.GONE);
                                                moreLayout.setVisibility(View.GONE);
                                                moreProgressBar.setVisibility(View.GONE);
                                            }
                                        } catch (Exception e1) {
                                            //Nothing to do
                                        }
                                    }

                                    @Override
                                    public void onComplete() {

                                    }

                                    // Filters the fetched list the same way as the cached one,
                                    // then compares its serialized text with the cached text. Any
                                    // textual difference counts as an update.
                                    private void handlePolicies(JSONArray object) {

                                        try {

                                            if (object != null) {

                                                JSONArray newObject = new JSONArray();

                                                for (int i = 0; i < object.length(); i++) {

                                                    if (object.getJSONObject(i).has("handle")) {
                                                        if (!priceUtil.isPolicyHidden(object.getJSONObject(i).getString("handle"))) {
                                                            newObject.put(object.getJSONObject(i));

                                                        }
                                                    } else {
                                                        newObject.put(object.getJSONObject(i));

                                                    }
                                                }

                                                String preferences = getStringPref("POLICIES_RESPONSE", "");
                                                // With no cache, the filtered reply is rendered
                                                // directly.
                                                if (TextUtils.isEmpty(preferences)) {
                                                    renderInfoPages(newObject, getResources().getString(R.string.caller_more));
                                                } else if (!preferences.equals(newObject.toString())) {
                                                    // Parks the old cached list only when nothing is
                                                    // parked yet, so after several changed replies the
                                                    // pending copy is still the oldest one. The screen
                                                    // is not re-rendered; only the label is shown.
                                                    if (AppDataHandler.pendingPolicies == null) {
                                                        AppDataHandler.pendingPolicies = new JSONArray(preferences);
                                                    }
                                                    newUpdatesText.setVisibility(View.VISIBLE);
                                                } else {
                                                    // When the reply matches the cache, a parked list
                                                    // takes precedence over the reply.
                                                    if (AppDataHandler.pendingPolicies != null) {
                                                        renderInfoPages(AppDataHandler.pendingPolicies, getResources().getString(R.string.caller_more));

                                                    } else {
                                                        renderInfoPages(newObject, getResources().getString(R.string.caller_more));
                                                    }
                                                }
                                                // In every case the filtered reply becomes the new
                                                // cache. That is why newUpdatesClickListener later
                                                // renders the newest list from preferences.
                                                saveStringPref("POLICIES_RESPONSE", newObject.toString());
                                            }
                                        } catch (Exception e1) {
                                            //Nothing to do
                                        }


                                    }
                                });

                    }
                }
                else {
                    if (moreLayout != null && moreLayout.getChildCount() > 0) {
                        moreLayout.setVisibility(View.VISIBLE);
                        moreTitleText.setVisibility(View.VISIBLE);
                        moreProgressBar.setVisibility(View.GONE);
                    } else {
                        moreTitleText.setVisibility(View.GONE);
                        moreLayout.setVisibility(View.GONE);
                        moreProgressBar.setVisibility(View.GONE);
                    }
                }
            }
            else {
                // With no cached text, the fetch runs only when online. Offline, the section keeps
                // its initial state.
                if (networkUtil.isNetworkAvailable()) {

                    // Same request and handling as the cached branch above. The cache is usually
                    // still empty when this reply arrives, so handlePolicies normally renders it
                    // directly. It parks a copy only if another reply saved a list in the
                    // meantime.
                    new PoliciesRequest(SDKUtility.graphClient()).buildQuery().execute().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<JSONArray>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(JSONArray response) {


                                    handlePolicies(response);


                                }

                                @Override
                                public void onError(Throwable e) {
                                    try {
                                        if (moreLayout != null && moreLayout.getChildCount() > 0) {
                                            moreLayout.setVisibility(View.VISIBLE);
                                            moreTitleText.setVisibility(View.VISIBLE);
                                            moreProgressBar.setVisibility(View.GONE);
                                        } else {
                                            moreTitleText.setVisibility(View.GONE);
                                            moreLayout.setVisibility(View.GONE);
                                            moreProgressBar.setVisibility(View.GONE);
                                        }
                                    } catch (Exception e1) {
                                        //Nothing to do
                                    }
                                }

                                @Override
                                public void onComplete() {

                                }

                                private void handlePolicies(JSONArray object) {

                                    try {

                                        if (object != null) {

                                            JSONArray newObject = new JSONArray();

                                            for (int i = 0; i < object.length(); i++) {

                                                if (object.getJSONObject(i).has("handle")) {
                                                    if (!priceUtil.isPolicyHidden(object.getJSONObject(i).getString("handle"))) {
                                                        newObject.put(object.getJSONObject(i));

                                                    }
                                                } else {
                                                    newObject.put(object.getJSONObject(i));

                                                }
                                            }

                                            String preferences = getStringPref("POLICIES_RESPONSE", "");
                                            if (TextUtils.isEmpty(preferences)) {
                                                renderInfoPages(newObject, getResources().getString(R.string.caller_more));
                                            } else if (!preferences.equals(newObject.toString())) {
                                                if (AppDataHandler.pendingPolicies == null) {
                                                    AppDataHandler.pendingPolicies = new JSONArray(preferences);
                                                }
                                                newUpdatesText.setVisibility(View.VISIBLE);
                                            } else {
                                                if (AppDataHandler.pendingPolicies != null) {
                                                    renderInfoPages(AppDataHandler.pendingPolicies, getResources().getString(R.string.caller_more));

                                                } else {
                                                    renderInfoPages(newObject, getResources().getString(R.string.caller_more));
                                                }
                                            }
                                            saveStringPref("POLICIES_RESPONSE", newObject.toString());
                                        }
                                    } catch (Exception e1) {
                                        //Nothing to do
                                    }


                                }
                            });

                }
            }
        }
        catch (Exception e) {
            //Nothing to do
        }
    }

    /**
     * Public entry that records an open of this screen as a feature event under the more-screen
     * analytics name.
     */
    public void trackScreen() {
        //Track
        trackFeatureClick(getString(R.string.tag_analytics_more));
    }

    /**
     * Sends one screen event. Its action object names the feature and the screens action, and the
     * platform is sent as metadata. Failures are reported with the app id rather than with the
     * error tags the other trackers use.
     */
    private void trackFeatureClick(String featureName) {
        try {
            JSONObject actionObject = new JSONObject();
            actionObject.put(getString(R.string.tag_analytics_feature_name), featureName);
            actionObject.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> metaData = new HashMap<>();
            metaData.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            priceUtil.trackScreenEvent(metaData, actionObject);


        } catch (Exception e) {

            ErrorReportTask task = new ErrorReportTask(getActivity(), e, AppConfig.currentApp.getApp_id(), "", getClass().getSimpleName());
            task.execute();

        }
    }

    /**
     * Reports a share twice. The first is a tracked action carrying the send-nothing flag "1", the
     * platform and the commerce platform. The second is a map event named "share" whose content
     * type is the app-shared action string.
     */
    private void trackShare() {
        try {
            JSONObject actionObject = new JSONObject();
            actionObject.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_more));
            actionObject.put(getString(R.string.tag_analytics_action), getString(R.string.action_app_shared));
            HashMap<String, Object> metaData = new HashMap<>();
            metaData.put(getString(R.string.tag_analytics_macro_send_nothing), String.valueOf(1));
            metaData.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            metaData.put(getString(R.string.tag_analytics_macro_ecom_platform), getString(R.string.tag_analytics_macro_value_ecom_platform));

            priceUtil.trackAction(metaData, actionObject);

            Map<String, Object> appsFlyerData = new HashMap<>();
            appsFlyerData.put("af_content_type", getString(R.string.action_app_shared));
            priceUtil.logMapEvent("share", appsFlyerData);
        } catch (Exception e) {
            ErrorReportTask task = new ErrorReportTask(getActivity(), e, ErrorTags.primary, ErrorTags.secondary, getClass().getSimpleName());
            task.execute();

        }
    }

    /**
     * An empty title returns before anything is sent, so rows without a title produce no
     * page-click event. Otherwise the title is sent as the page name with the more-page click
     * action, and again in a "more_pages" map event.
     */
    private void trackPageClick(String linkTitle) {
        try {
            if (TextUtils.isEmpty(linkTitle)) {
                return;
            }
            HashMap<String, Object> eventProperties = new HashMap<>();
            eventProperties.put(getString(R.string.tag_analytics_macro_page_name), linkTitle);

            JSONObject actionObject = new JSONObject();
            actionObject.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_more));
            actionObject.put(getString(R.string.tag_analytics_action), getString(R.string.action_more_page_click));
            priceUtil.trackAction(eventProperties, actionObject);


            Map<String, Object> appsFlyerData = new HashMap<>();
            appsFlyerData.put("name", linkTitle);
            priceUtil.logMapEvent("more_pages", appsFlyerData);

        } catch (Exception e) {
            ErrorReportTask task = new ErrorReportTask(getActivity(), e, ErrorTags.primary, ErrorTags.secondary, getClass().getSimpleName());
            task.execute();

        }
    }

    /**
     * Sends a rate action, then a Facebook rate event if the Facebook SDK is initialized, then the
     * "af_rate" map event with no data.
     */
    private void trackRate() {
        try {
            JSONObject actionObject = new JSONObject();
            actionObject.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_more));
            actionObject.put(getString(R.string.tag_analytics_action), getString(R.string.action_app_rate));
            HashMap<String, Object> metaData = new HashMap<>();
            metaData.put(getString(R.string.tag_analytics_macro_send_nothing), String.valueOf(1));
            metaData.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            metaData.put(getString(R.string.tag_analytics_macro_ecom_platform), getString(R.string.tag_analytics_macro_value_ecom_platform));
            priceUtil.trackAction(metaData, actionObject);

            //Track Facebook
            if (FacebookSdk.isInitialized()) {
                Bundle facebookValues = new Bundle();
                // No rating is collected on this screen, so the Facebook event carries -1 as its
                // value and an empty parameter bundle.
                double rate = -1;
                priceUtil.logFacebookEvent("fb_mobile_rate", rate, facebookValues);
            }

            priceUtil.logMapEvent("af_rate", null);

        } catch (Exception e) {
            ErrorReportTask task = new ErrorReportTask(getActivity(), e, ErrorTags.primary, ErrorTags.secondary, getClass().getSimpleName());
            task.execute();

        }
    }

    /**
     * Restarts into PreviewActivity for the preview build and into SplashActivity otherwise. The
     * preview path starts the new activity before finishing the task; the other path finishes
     * first. Both use finishAffinity to close this task's activities.
     */
    public void restartApp(String code) {

        if (isPreviewApp) {

            Intent restart = new Intent(hostActivity, PreviewActivity.class);
            startActivity(restart);
            hostActivity.finishAffinity();

        } else {
            hostActivity.finishAffinity();
            Intent restart = new Intent(hostActivity, SplashActivity.class);
            startActivity(restart);
        }

    }

    /**
     * Confirmation for leaving the preview build. OK wipes the package-named preferences, sends
     * request 24 and then request 23 with this screen as source, and replaces the host with
     * PreviewActivity. Cancel only dismisses the dialog.
     */
    private void showPreviewLogoutDialog() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(hostActivity);
        alertDialogBuilder.setMessage(getString(R.string.dialog_logout_message));
        alertDialogBuilder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int id) {
                SharedPreferences.Editor edit = getActivity().getSharedPreferences(getActivity().getPackageName(), hostActivity.MODE_PRIVATE).edit();
                edit.clear();
                edit.commit();
                Bundle bundle = new Bundle();
                bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_value_more_pages));
                sendToActivity(24, null);
                sendToActivity(23, bundle);
                Intent intent = new Intent(hostActivity, PreviewActivity.class);
                // The host is finished before PreviewActivity is started from it. Starting an
                // activity from one that is finishing still works.
                hostActivity.finish();
                hostActivity.startActivity(intent);
                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                dialogInterface.dismiss();

            }
        });

        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });


        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    /**
     * When the menu has just selected this screen, the pages are requested again and the policies
     * reloaded. The condition is that menuPositionSet is set and the selected feature id equals
     * config_shop_more. handlePagesResponse and handlePoliciesResponse clear menuPositionSet, so
     * one selection triggers one refresh.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (MainMenuTypeThree.menuPositionSet && MainMenuTypeThree.featureIdSelected.equalsIgnoreCase(getActivity().getResources().getString(R.string.config_shop_more))) {
            sendToActivity(11, null);
            loadMorePolicies();
        }
        // Two code-8 requests follow, one tagged with the logged-in key and one with the config
        // key. handleUserConfig updates the login label from either reply. It reads the config
        // object only from a reply whose TAG equals the config string.
        Bundle bundle2 = new Bundle();
        bundle2.putString("TAG", getResources().getString(R.string.is_user_loged_in));
        sendToActivity(8, bundle2);

        //Tracking
        AnalyticsLogger.log("MorPg-onResume");

        Bundle bundle = new Bundle();
        bundle.putString("TAG", getResources().getString(R.string.config));
        sendToActivity(8, bundle);
    }

    /**
     * Confirmation for signing out. OK sends request 23, and handleLoginStatus uses the reply to
     * relabel the row. The app restarts only when the first navigation stack entry has the id
     * "loginscreen": preview builds go to PreviewActivity and others to SplashActivity.
     */
    private void showLogoutDialog() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(hostActivity);
        alertDialogBuilder.setMessage(getString(R.string.dialog_logout_message));
        alertDialogBuilder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int id) {
                Bundle bundle = new Bundle();
                bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_value_more_pages));
                sendToActivity(23, bundle);
                dialogInterface.dismiss();
                // The size check keeps get(0) from running on an empty stack.
                if (AppConfig.navigationStack.size() > 0 && AppConfig.navigationStack.get(0).getId().equals("loginscreen")) {
                    if (isPreviewApp) {
                        Intent intent = new Intent(hostActivity, PreviewActivity.class);
                        startActivity(intent);
                        hostActivity.finish();
                    } else {
                        hostActivity.finish();
                        Intent intent = new Intent(hostActivity, SplashActivity.class);
                        startActivity(intent);

                    }
                }
            }
        });

        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });


        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    /**
     * Does nothing when the fragment is detached, so late taps or callbacks never reach a missing
     * activity. The attached activity must be a BaseActivity. Replies come back through messenger
     * to MessageHandler.
     */
    public void sendToActivity(int key, Bundle bundle) {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).sendRequest(key, bundle, messenger);
        }
    }

    /**
     * Applies a currency chosen through request 60. The previous code is saved before the
     * selection is replaced. That save is skipped when no currency is selected yet.
     */
    private void handleCurrencyResult(Message msg) {
        try {
            // Replies can arrive after the fragment has been detached. This check stops getString
            // and the views from being used in that case.
            if (isAdded()) {
                Bundle bundle = msg.getData();
                boolean isSuccess = bundle.getBoolean("REQUEST_STATUS");
                if (isSuccess) {

                    // The position echoes the one sent from showCurrencyDialog, so the picker
                    // reopens with this entry checked.
                    int position = bundle.getInt(getString(R.string.tag_position));

                    CurrencyModel currencyData = bundle.getParcelable("ID");
                    currencyNameText.setText(currencyData.getName());
                    selectedCurrencyIndex = position;
                    prefsEditor.putString(getString(R.string.tag_selected_currency), currencyData.toString());
                    prefsEditor.commit();
                    // Change events are sent only when a previous currency exists, because each
                    // event reports the previous code and name next to the new ones.
                    if (AppConfig.currentApp.getSelectedCurrency() != null) {

                        LinkedHashMap<String, Object> eventProperties = new LinkedHashMap<>();
                        eventProperties.put("Name", currencyData.getName());
                        eventProperties.put("Code", currencyData.getCurrency_code());
                        eventProperties.put("Previous Code", AppConfig.currentApp.getSelectedCurrency().getCurrency_code());
                        eventProperties.put("Previous Name", AppConfig.currentApp.getSelectedCurrency().getName());
                        priceUtil.pushEvent("Currency Changed", eventProperties);


                        Bundle appsFlyerData = new Bundle();
                        appsFlyerData.putString("currency_name", currencyData.getName());
                        appsFlyerData.putString("currency_code", currencyData.getCurrency_code());
                        appsFlyerData.putString("previous_currency_code", AppConfig.currentApp.getSelectedCurrency().getCurrency_code());
                        appsFlyerData.putString("previous_currency_name", AppConfig.currentApp.getSelectedCurrency().getName());
                        priceUtil.logBundleEvent("currency_changed", appsFlyerData);

                        Map<String, Object> clevertapData = new HashMap<>();
                        clevertapData.put("currency_name", currencyData.getName());
                        clevertapData.put("currency_code", currencyData.getCurrency_code());
                        clevertapData.put("previous_currency_code", AppConfig.currentApp.getSelectedCurrency().getCurrency_code());
                        clevertapData.put("previous_currency_name", AppConfig.currentApp.getSelectedCurrency().getName());
                        priceUtil.logMapEvent("currency_changed", clevertapData);

                    }
                    if (AppConfig.currentApp.getSelectedCurrency() != null) {
                        prefs.edit().putString(getActivity().getString(R.string.tag_earlier_selected_currency), AppConfig.currentApp.getSelectedCurrency().getCurrency_code()).apply();
                    }
                    AppConfig.currentApp.setSelectedCurrency(currencyData);
                } else {
                    // A failed reply shows the connectivity toast only when the device is offline.
                    // Other failures leave the screen unchanged.
                    if (!networkUtil.isNetworkAvailable()) {
                        showToast(getString(R.string.check_internet));
                    }
                }


            }
        } catch (Exception e) {
            //Nothing to do
        }


    }

    /**
     * Applies the reply to request 34. Visibility of the show-your-love, currency, language and
     * contact-us rows follows the booleans in the reply, and a missing boolean reads as false and
     * hides its row. Titles and the webview type change only when their keys are present.
     */
    private void handleConfigResult(Message msg) {
        try {
            if (isAdded()) {
                Bundle args = msg.getData();
                boolean isSuccess = args.getBoolean("REQUEST_STATUS");
                if (isSuccess) {
                    boolean isShowProfile = args.getBoolean(getString(R.string.is_contact_us));
                    boolean isShowShowLove = args.getBoolean(getString(R.string.is_show_your_love));
                    if (isShowShowLove) {
                        showLoveLayout.setVisibility(View.VISIBLE);
                        showLoveText.setVisibility(View.VISIBLE);
                    } else {
                        showLoveLayout.setVisibility(View.GONE);
                        showLoveText.setVisibility(View.GONE);
                    }
                    boolean isShowCurrency = args.getBoolean(getString(R.string.tag_multi_currency));

                    boolean isShowShopifyCurrency = args.getBoolean(getString(R.string.tag_shopify_currency));
                    // When the second currency flag is also set, the list is read from preferences
                    // and matched by name. Otherwise the list comes in the reply and
                    // parseCurrencies matches it by code.
                    if (isShowCurrency) {
                        if (isShowShopifyCurrency) {

                            String shopifyCurrencies = getStringPref(getString(R.string.tag_shopify_currency_list), "");

                            parseShopifyCurrencies(shopifyCurrencies, AppConfig.currentApp.getSelectedCurrency());

                        } else {

                            String multiCurrencies = args.getString(getString(R.string.tag_multi_currency_list));

                            parseCurrencies(multiCurrencies, AppConfig.currentApp.getSelectedCurrency());

                        }


                        // The row is shown even if parsing left the list empty. In that case the
                        // click listener ignores taps.
                        currencyLayout.setVisibility(View.VISIBLE);
                        currencyText.setVisibility(View.VISIBLE);
                    } else {
                        currencyLayout.setVisibility(View.GONE);
                        currencyText.setVisibility(View.GONE);
                    }
                    boolean isShowMultiLang = args.getBoolean(getString(R.string.tag_multi_lang));
                    if (isShowMultiLang) {
                        String multiLanguages = args.getString(getString(R.string.tag_multi_lang_list));
                        parseLanguages(multiLanguages, AppConfig.currentApp.getSelectedLanguage());
                        languageLayout.setVisibility(View.VISIBLE);
                        languageText.setVisibility(View.VISIBLE);
                    } else {
                        languageLayout.setVisibility(View.GONE);
                        languageText.setVisibility(View.GONE);
                    }

                    if (args.containsKey(getString(R.string.tag_more_title))) {
                        moreTitleText.setText(args.getString(getString(R.string.tag_more_title)));
                    }

                    if (args.containsKey(getString(R.string.tag_info_title))) {
                        infoText.setText(args.getString(getString(R.string.tag_info_title)));
                    }

                    if (args.containsKey(getString(R.string.tag_show_love_title))) {
                        showLoveText.setText(args.getString(getString(R.string.tag_show_love_title)));
                    }

                    if (args.containsKey(getString(R.string.tag_showContactUs_title))) {
                        profileText.setText(args.getString(getString(R.string.tag_showContactUs_title)));
                    }

                    // Affects only rows rendered after this reply. Rows already on screen keep
                    // their tags.
                    if (args.containsKey(getString(R.string.tag_more_webview_type))) {
                        webviewType = args.getString(getString(R.string.tag_more_webview_type));
                    }

                    if (isShowProfile) {
                        contactUsLayout.setVisibility(View.VISIBLE);
                        profileText.setVisibility(View.VISIBLE);
                    } else {
                        contactUsLayout.setVisibility(View.GONE);
                        profileText.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {

            ErrorReportTask task = new ErrorReportTask(hostActivity, e, ErrorTags.primary, ErrorTags.secondary, getClass().getSimpleName());
            task.execute();

        }
    }

    /**
     * Rebuilds currencyModels from a JSON array. Each entry must carry value, format, decimal and
     * label; a missing key throws, and the catch keeps the entries read so far. The entry whose
     * value equals the selected currency code becomes the checked index and fills the name label.
     * When no currency is selected, the app's default code is used instead.
     */
    private void parseCurrencies(String multiCurrencies, CurrencyModel currentCurrency) {
        currencyModels = new ArrayList<>();
        String selected = (currentCurrency != null) ? currentCurrency.getCurrency_code() : AppConfig.currentApp.getCurrency();
        try {

            JSONArray array = new JSONArray(multiCurrencies);
            for (int i = 0; i < array.length(); i++) {
                CurrencyModel model = new CurrencyModel();
                JSONObject object = array.getJSONObject(i);

                String value = object.getString("value");
                String format = object.getString("format");
                String decimal = object.getString("decimal");
                model.setDecimal(decimal);
                model.setCurrency_code(value);
                model.setCurrency_format(format);
                String name = object.getString("label");

                // For any code it knows, java.util.Currency supplies the display name in the
                // default locale; for example "USD" under an English locale gives "US Dollar". An
                // unknown code throws, and the label from the JSON is used instead.
                try {
                    Currency currency = Currency.getInstance(value);
                    name = currency.getDisplayName();
                } catch (Exception e) {
                    name = object.getString("label");
                }
                model.setName(name);


                // The comparison is exact and case-sensitive. If several entries match, the last
                // one wins.
                if (selected.equals(value)) {
                    selectedCurrencyIndex = i;
                    currencyNameText.setText(name);
                }
                currencyModels.add(model);
            }

        } catch (Exception e) {
            e.getLocalizedMessage();
        }


    }

    /**
     * Matches on name, ignoring case, not on code. A null current currency marks no item.
     */
    private void parseShopifyCurrencies(String shopifyCurrencies, CurrencyModel currentCurrency) {

        // Each entry needs currency_code, currency_format, decimal, name, country_code and
        // position. A missing key or a non-integer position throws, and the catch keeps the
        // entries read so far. The name is stored as given, without a locale lookup.
        currencyModels = new ArrayList<>();
        try {

            JSONArray array = new JSONArray(shopifyCurrencies);
            for (int i = 0; i < array.length(); i++) {
                CurrencyModel model = new CurrencyModel();
                JSONObject object = array.getJSONObject(i);

                String currencyCode = object.getString("currency_code");
                String currencyFormat = object.getString("currency_format");
                String currencyDecimal = object.getString("decimal");

                String currencyName = object.getString("name");
                String countryCode = object.getString("country_code");
                int currencyPos = object.getInt("position");

                model.setCurrency_code(currencyCode);
                model.setCurrency_format(currencyFormat);
                model.setDecimal(currencyDecimal);
                model.setName(currencyName);
                model.setCountryCode(countryCode);
                model.setPosition(currencyPos);

                if (currentCurrency != null && model.getName().equalsIgnoreCase(currentCurrency.getName())) {
                    selectedCurrencyIndex = i;
                    currencyNameText.setText(model.getName());
                }
                currencyModels.add(model);
            }

        } catch (Exception e) {
            e.getLocalizedMessage();
        }


    }

    /**
     * Parse the language list and mark the currently selected language
     */
    private void parseLanguages(String multiLanguages, LanguageModel language) {
        // Only value and label are required for each entry; language_namespace and source_type are
        // copied when present. value becomes the model's country code. An entry whose value equals
        // the current language's country code becomes the checked index and fills the name label.
        languageModels = new ArrayList<>();
        try {
            String countryCode = "";
            if (language != null) {
                countryCode = language.getCountry_code();
            }
            if (TextUtils.isEmpty(countryCode) && language != null) {
                countryCode = language.getCountry_code();
            }
            // An unparsable list or a missing key throws. The catch keeps the languages read so
            // far and the checked index as it was last set.
            JSONArray array = new JSONArray(multiLanguages);
            for (int i = 0; i < array.length(); i++) {
                LanguageModel model = new LanguageModel();
                JSONObject object = array.getJSONObject(i);
                String value = object.getString("value");
                if (object.has("language_namespace")) {
                    String language_namespace = object.getString("language_namespace");
                    model.setLanguage_namespace(language_namespace);
                }
                if (object.has("source_type")) {
                    String source_type = object.getString("source_type");
                    model.setSource_type(source_type);
                }
                model.setCountry_code(value);
                String name = object.getString("label");
                model.setName(name);


                if (countryCode.equals(value)) {
                    selectedLanguageIndex = i;
                    languageNameText.setText(name);
                }
                if (countryCode.equals(value)) {
                    selectedLanguageIndex = i;
                    languageNameText.setText(name);
                }
                languageModels.add(model);

            }

        } catch (Exception e) {
            e.getLocalizedMessage();
        }


    }

    /**
     * Applies the reply to request 11 by comparing the raw response text with PAGE_RESPONSE. With
     * no cache, the response is rendered. If it differs, the old cached list is parked as pending
     * (only when none is parked yet) and the label is shown. If it is the same, the parked list is
     * rendered if there is one, otherwise the response. The response is saved in every success
     * case.
     */
    private void handlePagesResponse(Message msg) {
        try {
            // Cleared before the attached check, so the refresh started in onResume counts as done
            // even when the reply arrives after detach.
            if (MainMenuTypeThree.menuPositionSet) {
                MainMenuTypeThree.menuPositionSet = false;
            }
            if (isAdded()) {
                Bundle bundle = msg.getData();
                boolean status = bundle.getBoolean("REQUEST_STATUS");
                if (status) {
                    String pageResponse = bundle.getString("TAG");
                    String prefPageList = getStringPref("PAGE_RESPONSE", "");
                    if (TextUtils.isEmpty(prefPageList)) {
                        JSONArray array = new JSONArray(pageResponse);
                        renderInfoPages(array, getResources().getString(R.string.caller_info));
                    } else if (!prefPageList.equals(pageResponse)) {
                        if (AppDataHandler.pendingInfoPages == null) {
                            AppDataHandler.pendingInfoPages = new JSONArray(prefPageList);
                        }
                        newUpdatesText.setVisibility(View.VISIBLE);
                    } else {
                        if (AppDataHandler.pendingInfoPages != null) {
                            renderInfoPages(AppDataHandler.pendingInfoPages, getResources().getString(R.string.caller_info));

                        } else {
                            JSONArray array = new JSONArray(pageResponse);
                            renderInfoPages(array, getResources().getString(R.string.caller_info));
                        }
                    }
                    saveStringPref("PAGE_RESPONSE", pageResponse);
                } else {
                    // On failure the section keeps any rows it already has. Without rows, the
                    // title, list and progress bar are hidden.
                    if (infoLayout != null && infoLayout.getChildCount() > 0) {
                        infoLayout.setVisibility(View.VISIBLE);
                        infoText.setVisibility(View.VISIBLE);
                    } else {
                        infoText.setVisibility(View.GONE);
                        infoLayout.setVisibility(View.GONE);
                        infoProgressBar.setVisibility(View.GONE);
                    }
                }


            }
        } catch (Exception e) {

            ErrorReportTask task = new ErrorReportTask(hostActivity, e, ErrorTags.primary, ErrorTags.secondary, getClass().getSimpleName());
            task.execute();

        }
    }

    /**
     * Handles the reply under code 38 the same way for policies. It compares against
     * POLICIES_RESPONSE, parks the old list in pendingPolicies, and renders into the more section.
     */
    private void handlePoliciesResponse(Message msg) {
        try {
            if (MainMenuTypeThree.menuPositionSet) {
                MainMenuTypeThree.menuPositionSet = false;
            }
            if (isAdded()) {
                Bundle bundle = msg.getData();
                boolean status = bundle.getBoolean("REQUEST_STATUS");
                if (status) {
                    String pageResponse = bundle.getString("TAG");
                    String prefPageList = getStringPref("POLICIES_RESPONSE", "");
                    if (TextUtils.isEmpty(prefPageList)) {
                        JSONArray array = new JSONArray(pageResponse);
                        renderInfoPages(array, getResources().getString(R.string.caller_more));
                    } else if (!prefPageList.equals(pageResponse)) {
                        if (AppDataHandler.pendingPolicies == null) {
                            AppDataHandler.pendingPolicies = new JSONArray(prefPageList);
                        }
                        newUpdatesText.setVisibility(View.VISIBLE);
                    } else {
                        if (AppDataHandler.pendingPolicies != null) {
                            renderInfoPages(AppDataHandler.pendingPolicies, getResources().getString(R.string.caller_more));
                        } else {
                            JSONArray array = new JSONArray(pageResponse);
                            renderInfoPages(array, getResources().getString(R.string.caller_more));
                        }

                    }
                    saveStringPref("POLICIES_RESPONSE", pageResponse);
                } else {
                    if (moreLayout != null && moreLayout.getChildCount() > 0) {
                        moreLayout.setVisibility(View.VISIBLE);
                        moreTitleText.setVisibility(View.VISIBLE);
                        moreProgressBar.setVisibility(View.GONE);
                    } else {
                        moreTitleText.setVisibility(View.GONE);
                        moreLayout.setVisibility(View.GONE);
                        moreProgressBar.setVisibility(View.GONE);
                    }
                }


            }
        } catch (Exception e) {

            ErrorReportTask task = new ErrorReportTask(hostActivity, e, ErrorTags.primary, ErrorTags.secondary, getClass().getSimpleName());
            task.execute();

        }
    }


    /**
     * Applies replies to request 8. While the fragment is attached, a "user_update_broadcast" is
     * sent for every reply, before the status is checked. In the preview build the login label is
     * left alone. When the reply's TAG is the config string, the config JSON sets shareText and,
     * outside preview, shows or hides the logout row according to the login-button flag.
     */
    private void handleUserConfig(Message msg) {
        try {
            if (isAdded()) {
                Intent intent = new Intent("user_update_broadcast");
                hostActivity.sendBroadcast(intent);
                Bundle bundle = msg.getData();
                boolean status = bundle.getBoolean("REQUEST_STATUS");
                if (status) {
                    if (!isPreviewApp) {
                        // isLoggedIn changes only when the reply carries the key. Otherwise the
                        // last known value is used to relabel the row.
                        if (bundle.containsKey(getString(R.string.is_user_loged_in))) {
                            isLoggedIn = bundle.getBoolean(getString(R.string.is_user_loged_in));
                        }
                        if (isLoggedIn) {
                            logoutText.setText(getString(R.string.logout));
                        } else {
                            logoutText.setText(getString(R.string.title_login));
                            loginArrow.setVisibility(View.VISIBLE);
                        }
                    }

                    if (bundle.containsKey("TAG")) {
                        if (bundle.getString("TAG").equalsIgnoreCase(getResources().getString(R.string.config))) {
                            String config = bundle.getString(getString(R.string.config));
                            // getString and getBoolean throw on missing keys, so a config without
                            // share text also skips the login-button update. The catch reports the
                            // error.
                            JSONObject object = new JSONObject(config);
                            shareText = object.getString(getString(R.string.share_app));
                            if (!isPreviewApp) {
                                boolean isShowLogin = object.getBoolean(getString(R.string.is_login_btn_req));
                                guestLoginEnabled = object.getBoolean(getString(R.string.guest_login));
                                RelativeLayout logout = rootView.findViewById(R.id.layout_logout);
                                if (isShowLogin) {
                                    logout.setVisibility(View.VISIBLE);
                                } else {
                                    logout.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {

            ErrorReportTask task = new ErrorReportTask(hostActivity, e, ErrorTags.primary, ErrorTags.secondary, getClass().getSimpleName());
            task.execute();
        }

    }

    /**
     * Answers request 24 by emptying HomeFragment's static product and banner lists. It runs
     * whether or not the fragment is attached; only the error report checks attachment.
     */
    private void handleClearCache(Message msg) {


        try {
            Bundle bundle = msg.getData();
            HomeFragment.products.clear();
            HomeFragment.customBanners.clear();
            HomeFragment.smartBanners.clear();
            HomeFragment.products.clear();
        } catch (Exception e) {
            if (isAdded()) {
                ErrorReportTask task = new ErrorReportTask(hostActivity, e, ErrorTags.primary, ErrorTags.secondary, getClass().getSimpleName());
                task.execute();
            }
        }

    }

    /**
     * Applies the reply to request 23. On success the CartHost refreshes its login state first.
     * When signed in, the row reads logout and the arrow is hidden. When signed out outside
     * preview apps, the Intercom user is logged out and replaced by an unidentified one. Then
     * "user_update_broadcast" is sent, and the row reads login with the arrow showing.
     */
    private void handleLoginStatus(Message msg) {
        try {
            Bundle bundle = msg.getData();
            boolean status = bundle.getBoolean("REQUEST_STATUS");
            if (status) {
                pageController.refreshLoginState();
                if (bundle.containsKey(getString(R.string.is_user_loged_in))) {
                    isLoggedIn = bundle.getBoolean(getString(R.string.is_user_loged_in));
                }
                if (isLoggedIn) {
                    logoutText.setText(getString(R.string.logout));
                    loginArrow.setVisibility(View.GONE);
                } else {
                    if (!AppConfig.currentApp.is_preview_app()) {
                        Intercom.client().logout();
                        Intercom.client().registerUnidentifiedUser();
                    }
                    Intent intent = new Intent("user_update_broadcast");
                    hostActivity.sendBroadcast(intent);
                    logoutText.setText(getString(R.string.title_login));
                    loginArrow.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            if (isAdded()) {
                ErrorReportTask task = new ErrorReportTask(hostActivity, e, ErrorTags.primary, ErrorTags.secondary, getClass().getSimpleName());
                task.execute();
            }
        }

    }

    /**
     * Render fetched information pages or policy pages into their section
     */
    private void renderInfoPages(JSONArray jArray, String call) {
        AnalyticsLogger.log("MorPg-initInfoPages");
        // The call string picks the section. That section is emptied first, so each render
        // replaces its rows instead of adding to them.
        if (call.equalsIgnoreCase(getResources().getString(R.string.caller_info))) {
            infoLayout.removeAllViews();
        }
        if (call.equalsIgnoreCase(getResources().getString(R.string.caller_more))) {
            moreLayout.removeAllViews();
        }
        for (int i = 0; i < jArray.length(); i++) {
            try {
                final JSONObject item = jArray.getJSONObject(i);
                String tag = "";
                boolean show = false;
                // A row is built only for an item with a non-empty url, body_html or body, checked
                // in that order. Only a url item under the "external" webview type gets the
                // custom-tab tag. All other items get an empty tag and open in the in-app
                // container.
                if (item.has("url") && !TextUtils.isEmpty(item.getString("url"))) {
                    String url = item.getString("url");
                    show = true;
                    if (webviewType.equals("external")) {
                        tag = getString(R.string.customtabview);
                    }

                } else if (item.has("body_html") && !TextUtils.isEmpty(item.getString("body_html"))) {
                    String url = item.getString("body_html");
                    show = true;
                } else if (item.has("body") && !TextUtils.isEmpty(item.getString("body"))) {
                    String url = item.getString("body");
                    show = true;
                }
                if (show) {

                    View menuItem = inflater.inflate(R.layout.more_list_item, null);
                    final TextView resTextView = (TextView) menuItem.findViewById(R.id.more_list_item_TextView);
                    if (jArray != null && (i == jArray.length() - 1)) {
                        TextView devider = (TextView) menuItem.findViewById(R.id.more_list_item_divider_TextView);
                        devider.setVisibility(View.GONE);
                    }
                    // itemTitle is reset for each row. A title whose text is "null" is treated as
                    // missing, and other titles are rendered as HTML.
                    itemTitle = "";
                    String title = "";
                    if (item.has("title")) {
                        title = item.getString("title");
                        itemTitle = title;
                        if ((!TextUtils.isEmpty(title)) && (!title.toString().equals("null"))) {
                            resTextView.setText(Html.fromHtml(title));
                        } else {
                            title = "";
                            itemTitle = "";
                            resTextView.setText("");
                        }
                    }
                    menuItem.setTag(tag);
                    menuItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                AnalyticsLogger.log("MorPg-infoView-setOnClickListener");
                                // The tag set when the row was built decides the route on tap.
                                String tab = (String) v.getTag();

                                trackFeatureClick(getString(R.string.tag_analytics_webview));
                                String url = item.optString("url");
                                if (AppConfig.Flags.localizedUrls) {
                                    if (!TextUtils.isEmpty("")) {
                                        if (AppConfig.currentApp.getSelectedLanguage() != null) {
                                            if (!TextUtils.isEmpty(priceUtil.getDefaultLanguageCode())) {
                                                if (!priceUtil.getDefaultLanguageCode().equalsIgnoreCase(AppConfig.currentApp.getSelectedLanguage().getCountry_code())) {
                                                    if (item.has("url")) {
                                                        if (!url.contains("/" + AppConfig.currentApp.getSelectedLanguage().getCountry_code() + "/")) {
                                                            Uri uri = Uri.parse(url);
                                                            String host = uri.getHost();
                                                            url = url.replace(host, host + "/" + AppConfig.currentApp.getSelectedLanguage().getCountry_code());
                                                            item.remove("url");
                                                            item.put("url", url);
                                                        }
                                                    }

                                                }
                                            }
                                        }
                                    }
                                }

                                // Custom-tab rows are tracked with their visible title, and the
                                // URL goes through prepareWebUrl. If this app is the default
                                // handler for the URL, it opens inside MainActivityContainer as
                                // container "4" and is marked as a deep link. Otherwise it opens
                                // in a custom tab with the theme color, a back-arrow close icon
                                // and a share menu item.
                                if (!TextUtils.isEmpty(tab) && (tab.equalsIgnoreCase(getString(R.string.customtabview)))) {
                                    trackPageClick(resTextView.getText().toString());
                                    url = priceUtil.prepareWebUrl(url);
                                    boolean isOwnAppLink = isOwnAppLink(url);
                                    if (isOwnAppLink) {
                                        JSONObject elements_json = new JSONObject();
                                        elements_json.put("webview_url", url);
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("feature_name", " ");
                                        jsonObject.put("container_id", "4");
                                        jsonObject.put("app_details", appDetails.getAppDetails(getActivity()));
                                        jsonObject.put("is_deeplink", true);
                                        jsonObject.put("elements_json", elements_json);
                                        Intent intent = new Intent(getActivity(), MainActivityContainer.class);
                                        intent.putExtra("feature_details", jsonObject.toString());
                                        startActivity(intent);
                                    } else {
                                        Uri webpageUrl = Uri.parse(url);
                                        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

                                        builder.setToolbarColor(priceUtil.getThemeColor());
                                        builder.setShowTitle(true);
                                        builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow));
                                        builder.addDefaultShareMenuItem();

                                        CustomTabsIntent customTabsIntent = builder.build();
                                        customTabsIntent.launchUrl(getActivity(), webpageUrl);
                                        hostActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                    }

                                } else {
                                    // Other rows open container "3" with the whole item as
                                    // elements_json, so the container receives the url or body
                                    // directly.
                                    JSONObject jsonObject = new JSONObject();
                                    if (item.has("title")) {
                                        jsonObject.put("feature_name", item.getString("title"));
                                    } else {
                                        jsonObject.put("feature_name", "");
                                    }
                                    jsonObject.put("container_id", "3");
                                    jsonObject.put("elements_json", item);
                                    Intent intent = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
                                    intent.putExtra("feature_details", jsonObject.toString());
                                    getActivity().startActivity(intent);
                                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                }
                            } catch (Exception e) {

                                ErrorReportTask task = new ErrorReportTask(getActivity(), e, ErrorTags.primary, ErrorTags.secondary, getClass().getSimpleName());
                                task.execute();

                            }
                        }
                    });

                    if (call.equalsIgnoreCase(getResources().getString(R.string.caller_info))) {
                        infoLayout.addView(menuItem);
                    }
                    // Policy rows are added only while the boolean preference named by tag_more is
                    // true. Otherwise the section stays empty and is hidden below. Info rows are
                    // added without that check.
                    if (call.equalsIgnoreCase(getResources().getString(R.string.caller_more)) && (getBooleanPref(getResources().getString(R.string.tag_more), false))) {
                        moreLayout.addView(menuItem);
                    }
                }
            } catch (Exception e) {

                ErrorReportTask task = new ErrorReportTask(getActivity(), e, ErrorTags.primary, ErrorTags.secondary, getClass().getSimpleName());
                task.execute();

            }
        }
        // Section visibility follows the row count after the loop. The section's progress bar is
        // hidden in both outcomes.
        if (call.equalsIgnoreCase(getResources().getString(R.string.caller_info)) && (infoLayout != null && infoLayout.getChildCount() > 0)) {
            infoLayout.setVisibility(View.VISIBLE);
            infoText.setVisibility(View.VISIBLE);
            infoProgressBar.setVisibility(View.GONE);
        } else if (call.equalsIgnoreCase(getResources().getString(R.string.caller_info))) {
            infoLayout.setVisibility(View.GONE);
            infoText.setVisibility(View.GONE);
            infoProgressBar.setVisibility(View.GONE);
        }
        if ((call.equalsIgnoreCase(getResources().getString(R.string.caller_more))) && (moreLayout != null && moreLayout.getChildCount() > 0)) {
            moreLayout.setVisibility(View.VISIBLE);
            moreTitleText.setVisibility(View.VISIBLE);
            moreProgressBar.setVisibility(View.GONE);
        } else if (call.equalsIgnoreCase(getResources().getString(R.string.caller_more))) {
            moreTitleText.setVisibility(View.GONE);
            moreLayout.setVisibility(View.GONE);
            moreProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the package manager which activity would handle a VIEW intent for the URL. The link
     * counts as the app's own only when that activity belongs to this package. With no match the
     * package name is null, which gives false.
     */
    private boolean isOwnAppLink(String url) {

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        ResolveInfo resolveInfo = getActivity().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

        String packageName = null;
        if (resolveInfo != null && resolveInfo.activityInfo != null) {
            packageName = resolveInfo.activityInfo.packageName;
        }
        boolean isOwnApp = TextUtils.equals(getActivity().getPackageName(), packageName);
        return isOwnApp;
    }

    /**
     * Undoes the three registrations made in onCreateView. The logout receiver is removed from the
     * activity it was registered on.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(logoutReceiver);
        LocalBroadcastManager.getInstance(hostActivity).unregisterReceiver(cartBadgeReceiver);
        LocalBroadcastManager.getInstance(hostActivity).unregisterReceiver(refreshReceiver);
    }

    /**
     * Show Currency options as dialog
     */
    private void showCurrencyDialog(int selectedCurrencyIndex) {
        CharSequence currencyValues[] = null;

        // Names are collected in list order, so the picked position indexes currencyModels
        // directly.
        ArrayList<String> currencyNames = new ArrayList<>();
        for (int i = 0; i < currencyModels.size(); i++) {
            currencyNames.add(currencyModels.get(i).getName());
        }
        currencyValues = currencyNames.toArray(new CharSequence[currencyNames.size()]);
        AlertDialog.Builder builder;
        // Lollipop and later use the Material light alert theme; older versions use the default
        // dialog theme.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(hostActivity, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(hostActivity);
        }

        builder.setTitle(getString(R.string.change_currency));
        builder.setSingleChoiceItems(currencyValues, selectedCurrencyIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                // An offline tap only shows a toast and keeps the dialog open. Online, the
                // position and model go to the host as request 60, and handleCurrencyResult
                // applies the choice when the reply arrives.
                if (networkUtil.isNetworkAvailable()) {
                    AnalyticsLogger.log("MorPg-createCurrencyOptionDialog-setSingleChoiceItems-itemPosition-" + position);
                    Bundle bundle = new Bundle();
                    bundle.putInt(getString(R.string.tag_position), position);
                    bundle.putParcelable("ID", currencyModels.get(position));
                    sendToActivity(60, bundle);
                    dialog.dismiss();
                } else {
                    showToast(getString(R.string.check_internet));
                }

            }
        });

        builder.create().show();
    }

    /**
     * Show Language options as dialog
     */
    private void showLanguageDialog(int selectedLanguageIndex) {
        CharSequence languageValues[] = null;


        ArrayList<String> languageNames = new ArrayList<>();
        for (int i = 0; i < languageModels.size(); i++) {
            languageNames.add(languageModels.get(i).getName());
        }
        languageValues = languageNames.toArray(new CharSequence[languageNames.size()]);
        AlertDialog.Builder builder;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(hostActivity, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(hostActivity);
        }
        builder.setTitle(getString(R.string.change_language));
        builder.setSingleChoiceItems(languageValues, selectedLanguageIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                // Choosing the language already set does nothing and leaves the dialog open. Any
                // choice counts as new when no language has been set.
                LanguageModel model = languageModels.get(position);
                if (AppConfig.currentApp.getSelectedLanguage() == null || !AppConfig.currentApp.getSelectedLanguage().getCountry_code().equals(model.getCountry_code())) {
                    // Wipes state tied to the old language: the cart, SDK data (errors ignored),
                    // commerce data, the "caching" preferences file and the checkout.
                    priceUtil.clearCart();


                    Utility instance = Utility.getInstance(hostActivity);
                    try {
                        SDKUtility sdkUtility = SDKUtility.getInstance(hostActivity);
                        sdkUtility.clearSDK();
                    } catch (Exception e) {

                    }
                    instance.clearEcomData();
                    SharedPreferences.Editor editor = hostActivity.getSharedPreferences("caching", hostActivity.MODE_PRIVATE).edit();
                    editor.clear();
                    editor.commit();

                    SDKUtility.getInstance(hostActivity).clearCheckOut();

                    // The cached page and policy lists and both pending copies are emptied. After
                    // the restart, the handlers take their no-cache branch and render fresh lists
                    // instead of flagging updates.
                    prefsEditor = prefs.edit();
                    prefsEditor.remove("checkout_id");
                    prefsEditor.remove("checkout_type");
                    prefsEditor.putString(getResources().getString(R.string.review_client_details), "");
                    prefsEditor.putString("PAGE_RESPONSE", "");
                    prefsEditor.putString("POLICIES_RESPONSE", "");
                    // Saves the new choice as "multi_language" in its string form and sets the
                    // reset flag.
                    prefsEditor.putString("multi_language", model.toString());
                    prefsEditor.putBoolean(AppConfig.Flags.resetKey, true);
                    AppDataHandler.pendingInfoPages = null;
                    AppDataHandler.pendingPolicies = null;
                    prefsEditor.commit();
                    languageNameText.setText(model.getName());
                    dialog.dismiss();

                    //Tracking
                    if (AppConfig.currentApp.getSelectedLanguage() != null) {
                    // This handler does not replace AppConfig's language, so it still holds the
                    // old one here. The events therefore pair the new name and code with the
                    // previous ones.
                    LinkedHashMap<String, Object> eventProperties = new LinkedHashMap<>();
                    eventProperties.put("Name", model.getName());
                    eventProperties.put("Code", model.getCountry_code());
                    eventProperties.put("Previous Code", AppConfig.currentApp.getSelectedLanguage().getCountry_code());
                    eventProperties.put("Previous Name", AppConfig.currentApp.getSelectedLanguage().getName());
                    priceUtil.pushEvent("Language Changed", eventProperties);

                    Bundle appsFlyerData = new Bundle();
                    appsFlyerData.putString("language_name", model.getName());
                    appsFlyerData.putString("language_code", model.getCountry_code());
                    appsFlyerData.putString("previous_language_code", AppConfig.currentApp.getSelectedLanguage().getCountry_code());
                    appsFlyerData.putString("previous_language_name", AppConfig.currentApp.getSelectedLanguage().getName());
                    priceUtil.logBundleEvent("language_changed", appsFlyerData);

                    Map<String, Object> clevertapData = new HashMap<>();
                    clevertapData.put("language_name", model.getName());
                    clevertapData.put("language_code", model.getCountry_code());
                    clevertapData.put("previous_language_code", AppConfig.currentApp.getSelectedLanguage().getCountry_code());
                    clevertapData.put("previous_language_name", AppConfig.currentApp.getSelectedLanguage().getName());
                    priceUtil.logMapEvent("language_changed", clevertapData);
                    }

                    // Restarts through restartApp, which returns to the preview screen or the
                    // splash screen.
                    restartApp(model.getCountry_code());
                }

            }
        });

        builder.create().show();
    }

    /**
     * Repeats the local unregistrations after onDestroyView. LocalBroadcastManager ignores
     * receivers it no longer holds.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(hostActivity).unregisterReceiver(logoutReceiver);
        LocalBroadcastManager.getInstance(hostActivity).unregisterReceiver(cartBadgeReceiver);
        LocalBroadcastManager.getInstance(hostActivity).unregisterReceiver(refreshReceiver);

    }

    /**
     * Fetches the config on every start, so returning to the screen rebuilds the feature links.
     */
    @Override
    public void onStart() {
        super.onStart();
        fetchMoreConfig();
    }

    /**
     * Requests the "more_page_configuration" config. The work runs on the io scheduler and results
     * arrive on the main thread. A ConfigModel whose object1 is a string is parsed and passed to
     * renderConfigArrangement. A null object1, bad JSON or an error is ignored and the current
     * links stay.
     */
    private void fetchMoreConfig() {

        new GetConfigHandler(hostActivity, "more_page_configuration", new JSONObject()).
                sendRequest().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new DisposableObserver() {
            @Override
            public void onNext(Object value) {
                handleConfig((ConfigModel) value);
            }

            private void handleConfig(ConfigModel configModel) {

                try {
                    if (configModel.object1 != null) {
                        String reponse = (String) configModel.object1;
                        JSONObject responseObject = new JSONObject(reponse);
                        renderConfigArrangement(responseObject);
                    }
                } catch (Exception e) {
                    //Nothing to do
                }


            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Render config arrangement
     */
    public void renderConfigArrangement(JSONObject config) {
        try {
            if (config != null) {
                // Nothing changes unless the config has show set to true and contains an
                // arrangement array. Only then are both layouts cleared and refilled.
                if (config.has("show")) {
                    boolean show = config.getBoolean("show");
                    if (show) {
                        if (config.has("arrangement")) {
                            JSONArray arrangement = config.getJSONArray("arrangement");
                            View itemView;

                            topIntegrationsLayout.removeAllViews();
                            aboveLoginIntegrationsLayout.removeAllViews();
                            // The top layout becomes visible whenever there are entries, even if
                            // none of them is shown.
                            if (arrangement.length() > 0) {
                                topIntegrationsLayout.setVisibility(View.VISIBLE);
                            }
                            // the last seen title carries over to items that have none
                            String title = "";
                            for (int i = 0; i < arrangement.length(); i++) {
                                JSONObject item = arrangement.getJSONObject(i);

                                // Entries without show, or with show false, are skipped. The
                                // remaining entries must have a link_type.
                                if (item.has("show")) {
                                    if (item.getBoolean("show")) {
                                        String linkType = item.getString("link_type");
                                        switch (linkType) {
                                            case "feature_link":
                                                itemView = inflater.inflate(R.layout.items_more_page, null);
                                                TextView textView = itemView.findViewById(R.id.txtView_title);
                                                if (item.has("title")) {
                                                    title = item.getString("title");
                                                    textView.setText(item.getString("title"));
                                                }
                                                final String featureTitle = title;
                                                String featureDetails = "";
                                                // Feature details are looked up by the entry's id.
                                                // Empty details leave the row with no tag and no
                                                // click listener. Otherwise app_feature_id,
                                                // feature_id and layout_id are all required.
                                                featureDetails = priceUtil.getFeatureDetails(item.getString("id"));
                                                if (!TextUtils.isEmpty(featureDetails)) {
                                                    final JSONObject featureObject = new JSONObject(featureDetails);

                                                    final String appFeatureId = featureObject.getString("app_feature_id");
                                                    final String featureId = featureObject.getString("feature_id");
                                                    final String layoutId = featureObject.getString("layout_id");
                                                    // Feature "31" rows carry a badge. For either
                                                    // notification inbox layout the badge shows the
                                                    // unread notification count, and a count below 1
                                                    // hides it. For any other layout it shows
                                                    // AppConfig.cartCount, and a count of 0 hides it.
                                                    if (featureId.equals("31")) {
                                                        TextView cartCount = itemView.findViewById(R.id.txt_cart_count);
                                                        if (!TextUtils.isEmpty(layoutId) && layoutId.equals(getString(R.string.layout_id_ct_notification_app_inbox))) {
                                                            int notificationCount = AppDataHandler.getInstance(hostActivity).getUnreadCount();
                                                            if (notificationCount < 1) {
                                                                cartCount.setVisibility(View.GONE);
                                                            } else {
                                                                cartCount.setText(String.valueOf(notificationCount));
                                                                cartCount.setVisibility(View.VISIBLE);
                                                                cartCount.setTextColor(priceUtil.getBadgeTextColor(featureId));
                                                                cartCount.setBackground(createBadgeDrawable(featureId));
                                                            }
                                                        } else if (!TextUtils.isEmpty(layoutId) && layoutId.equals(getString(R.string.layout_id_notification_app_inbox))) {
                                                            int notificationCount = AppDataHandler.getInstance(hostActivity).getUnreadCount();
                                                            if (notificationCount < 1) {
                                                                cartCount.setVisibility(View.GONE);
                                                            } else {
                                                                cartCount.setText(String.valueOf(notificationCount));
                                                                cartCount.setVisibility(View.VISIBLE);
                                                                cartCount.setTextColor(priceUtil.getBadgeTextColor(featureId));
                                                                cartCount.setBackground(createBadgeDrawable(featureId));
                                                            }
                                                        } else {
                                                            if (AppConfig.cartCount == 0) {
                                                                cartCount.setVisibility(View.GONE);
                                                            } else {
                                                                cartCount.setText(String.valueOf(AppConfig.cartCount));
                                                                cartCount.setVisibility(View.VISIBLE);
                                                                cartCount.setTextColor(priceUtil.getBadgeTextColor(featureId));
                                                                cartCount.setBackground(createBadgeDrawable(featureId));
                                                            }
                                                        }

                                                    }
                                                    // The feature id tag lets cartBadgeReceiver find
                                                    // this row later.
                                                    itemView.setTag(featureId);
                                                    itemView.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            try {
                                                                // Layout "53" opens MainActivityContainer with
                                                                // container "0" and skips the feature checks below.
                                                                if (!TextUtils.isEmpty(layoutId) && layoutId.equals("53")) {
                                                                    featureObject.put("container_id", "0");
                                                                    Bundle bundle = new Bundle();
                                                                    bundle.putString("app_details", AppDetailsHelper.getInstance().getAppDetails(hostActivity).toString());
                                                                    bundle.putString("feature_details", featureObject.toString());

                                                                    bundle.putString("app_feature_id", appFeatureId);
                                                                    Intent intent = new Intent(hostActivity, MainActivityContainer.class);
                                                                    intent.putExtra("feature_details", featureObject.toString());
                                                                    hostActivity.startActivity(intent);
                                                                } else if (!TextUtils.isEmpty(layoutId) && layoutId.equals(getString(R.string.layout_id_notification_app_inbox))) {
                                                                    // The notification inbox layout opens the inbox
                                                                    // using the row's title.
                                                                    ImageLoader.openNotificationInbox(hostActivity, featureTitle);
                                                                } else {
                                                                    // With no features loaded, the tap does nothing. An
                                                                    // enabled feature with an app feature id gets its
                                                                    // container id from the feature id (for example
                                                                    // config_shop_cart gives "2") and opens
                                                                    // MainActivityContainer directly. Any other case
                                                                    // goes through openFeature. Each opened feature
                                                                    // sends a feature-linked event with the more-page
                                                                    // source.
                                                                    if (priceUtil.getFeatures().length() > 0) {
                                                                        if (priceUtil.isFeatureEnabled(appFeatureId)) {
                                                                            if (!TextUtils.isEmpty(appFeatureId)) {
                                                                                if (getString(R.string.config_shop_more).equalsIgnoreCase(featureId)) {
                                                                                    featureObject.put("container_id", "7");
                                                                                } else if (getString(R.string.config_shop_profile).equalsIgnoreCase(featureId)) {
                                                                                    featureObject.put("container_id", "5");
                                                                                } else if (getString(R.string.config_shop_cart).equalsIgnoreCase(featureId)) {
                                                                                    featureObject.put("container_id", "2");
                                                                                } else if (getString(R.string.config_shop_categories).equalsIgnoreCase(featureId)) {
                                                                                    featureObject.put("container_id", "CONTAINER_CATEGORY");
                                                                                } else if (getString(R.string.config_shop_home).equalsIgnoreCase(featureId)) {
                                                                                    featureObject.put("container_id", "8");
                                                                                } else if (getString(R.string.config_shop_image_gallery).equalsIgnoreCase(featureId)) {
                                                                                    featureObject.put("container_id", "CONTAINER_IMAGES_GRID");
                                                                                } else if ("31".equalsIgnoreCase(featureId)) {
                                                                                    featureObject.put("container_id", "31");
                                                                                } else if (getString(R.string.config_shop_fav).equalsIgnoreCase(featureId)) {
                                                                                    featureObject.put("container_id", "CONTAINER_WISHLIST");
                                                                                } else if ("32".equalsIgnoreCase(featureId)) {
                                                                                    featureObject.put("container_id", "CONTAINER_SEARCH");
                                                                                }
                                                                                Bundle bundle = new Bundle();
                                                                                bundle.putString("app_details", appDetails.getAppDetails(hostActivity).toString());
                                                                                bundle.putString("feature_details", featureObject.toString());

                                                                                bundle.putString("app_feature_id", appFeatureId);
                                                                                Intent intent = new Intent(hostActivity, MainActivityContainer.class);
                                                                                intent.putExtra("feature_details", featureObject.toString());
                                                                                hostActivity.startActivity(intent);
                                                                                eventTracker.sendFeatureLinkedEvent(hostActivity, appFeatureId, featureTitle, getString(R.string.more_page));
                                                                            } else {
                                                                                openFeature(featureObject, featureId, appFeatureId);
                                                                                eventTracker.sendFeatureLinkedEvent(hostActivity, appFeatureId, featureTitle, getString(R.string.more_page));
                                                                            }
                                                                        } else {
                                                                            openFeature(featureObject, featureId, appFeatureId);
                                                                            eventTracker.sendFeatureLinkedEvent(hostActivity, appFeatureId, featureTitle, getString(R.string.more_page));
                                                                        }
                                                                    }

                                                                }
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }


                                                        }
                                                    });
                                                }
                                                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                                        LinearLayout.LayoutParams.MATCH_PARENT);
                                                // Each feature row gets a bottom margin equal to the
                                                // top_margin_16 dimension.
                                                textParams.bottomMargin = (int) getResources().getDimension(R.dimen.top_margin_16);
                                                itemView.setLayoutParams(textParams);
                                                break;

                                            case "no_link":

                                                // A "no_link" entry becomes a section only when its
                                                // type is "section". Other types produce no view.
                                                if (item.getString("type").equals("section")) {

                                                    itemView = inflater.inflate(R.layout.more_page_section_item, null);
                                                    TextView headerTextView = itemView.findViewById(R.id.more_page_section_item_header_textview);
                                                    LinearLayout sectionLayout = itemView.findViewById(R.id.more_page_section_item_LinearLayout);
                                                    if (item.has("title")) {
                                                        headerTextView.setText(item.getString("title"));
                                                    } else {
                                                        headerTextView.setVisibility(View.GONE);
                                                    }


                                                    // layout_id defaults to "vertical".
                                                    // "horizontal_icon_only" lays the items out in one
                                                    // horizontal row of equally weighted icons on a
                                                    // transparent background.
                                                    if (item.has("items")) {
                                                        String layoutId = "vertical";
                                                        if (item.has("layout_id")) {
                                                            layoutId = item.getString("layout_id");
                                                        }
                                                        JSONArray items = item.getJSONArray("items");

                                                        if (items.length() > 0) {


                                                            if (layoutId.equals("horizontal_icon_only")) {
                                                                sectionLayout.setOrientation(LinearLayout.HORIZONTAL);
                                                            }

                                                            for (int k = 0; k < items.length(); k++) {

                                                                final JSONObject itemObj = items.getJSONObject(k);

                                                                // Each sub-item must carry show. A missing key
                                                                // throws, and because only the outer catch handles
                                                                // it, the remaining arrangement entries are not
                                                                // rendered.
                                                                if (itemObj.getBoolean("show")) {


                                                                    // A list row is inflated first and replaced by an
                                                                    // image row for the horizontal layout.
                                                                    View menuItem = inflater.inflate(R.layout.more_list_item, null);
                                                                    if (layoutId.equals("horizontal_icon_only")) {
                                                                        menuItem = inflater.inflate(R.layout.more_page_image_item, null);
                                                                        LinearLayout imageLayout = menuItem.findViewById(R.id.more_page_image_LinearLayout);
                                                                        ImageView imageView = menuItem.findViewById(R.id.more_page_image_ImageView);

                                                                        String imageUrl = "";

                                                                        if (itemObj.has("icon_url")) {
                                                                            imageUrl = itemObj.getString("icon_url");
                                                                        }

                                                                        // An icon without a URL hides its image view.
                                                                        if (!TextUtils.isEmpty(imageUrl)) {
                                                                            ImageLoader.loadImage(hostActivity, imageView, imageUrl);
                                                                        } else {
                                                                            imageView.setVisibility(View.GONE);
                                                                        }
                                                                        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                                                        imageParams.weight = 1;
                                                                        imageParams.gravity = Gravity.CENTER;
                                                                        menuItem.setLayoutParams(imageParams);
                                                                        menuItem.setPadding((int) getResources().getDimension(R.dimen.top_margin_8), (int) getResources().getDimension(R.dimen.top_margin_8), (int) getResources().getDimension(R.dimen.top_margin_8), (int) getResources().getDimension(R.dimen.top_margin_8));
                                                                        sectionLayout.setBackgroundColor(ContextCompat.getColor(hostActivity, android.R.color.transparent));

                                                                    } else {
                                                                        final TextView resTextView = (TextView) menuItem.findViewById(R.id.more_list_item_TextView);
                                                                        // The divider is hidden on the last sub-item.
                                                                        if (k == items.length() - 1) {
                                                                            TextView devider = (TextView) menuItem.findViewById(R.id.more_list_item_divider_TextView);
                                                                            devider.setVisibility(View.GONE);
                                                                        }

                                                                        // The title variable is shared with the feature-row
                                                                        // case. A section item's title can therefore carry
                                                                        // over to a later feature row that has no title of
                                                                        // its own.
                                                                        if (itemObj.has("title")) {
                                                                            title = itemObj.getString("title");
                                                                            if ((!TextUtils.isEmpty(title)) && (!title.toString().equals("null"))) {
                                                                                resTextView.setText(Html.fromHtml(title));
                                                                            } else {
                                                                                resTextView.setText("");
                                                                                title = "";
                                                                            }
                                                                        } else {
                                                                            title = "";
                                                                        }
                                                                    }

                                                                    menuItem.setOnClickListener(new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View v) {
                                                                            try {
                                                                                AnalyticsLogger.log("MorPg-infoView-setOnClickListener");

                                                                                // A tap acts only when the item has a url. A
                                                                                // link_type equal to the external_webview string
                                                                                // opens a custom tab; any other value opens
                                                                                // container "3" with the item.
                                                                                if (itemObj.has("url")) {
                                                                                    String url = itemObj.getString("url");
                                                                                    if (itemObj.getString("link_type").equals(getString(R.string.external_webview))) {
                                                                                        Uri webpageUrl = Uri.parse(priceUtil.prepareWebUrl(url));
                                                                                        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

                                                                                        builder.setToolbarColor(priceUtil.getThemeColor());
                                                                                        builder.setShowTitle(true);
                                                                                        builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow));
                                                                                        builder.addDefaultShareMenuItem();

                                                                                        CustomTabsIntent customTabsIntent = builder.build();
                                                                                        customTabsIntent.launchUrl(getActivity(), webpageUrl);
                                                                                        hostActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                                                                    } else {
                                                                                        JSONObject jsonObject = new JSONObject();
                                                                                        if (itemObj.has("title")) {
                                                                                            jsonObject.put("feature_name", itemObj.getString("title"));
                                                                                        } else {
                                                                                            jsonObject.put("feature_name", "");
                                                                                        }
                                                                                        jsonObject.put("container_id", "3");
                                                                                        jsonObject.put("elements_json", itemObj);
                                                                                        Intent intent = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
                                                                                        intent.putExtra("feature_details", jsonObject.toString());
                                                                                        getActivity().startActivity(intent);
                                                                                        getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                                                                    }

                                                                                }
                                                                            } catch (Exception e) {

                                                                                ErrorReportTask task = new ErrorReportTask(getActivity(), e, ErrorTags.primary, ErrorTags.secondary, getClass().getSimpleName());
                                                                                task.execute();

                                                                            }
                                                                        }
                                                                    });
                                                                    sectionLayout.addView(menuItem);
                                                                }


                                                            }
                                                        }

                                                    }
                                                    break;
                                                } else {
                                                    itemView = null;
                                                    break;
                                                }


                                            default:
                                                itemView = null;
                                                break;
                                        }
                                        // Rows go to the above-login layout when position is
                                        // "above_login" and to the top layout otherwise. A missing
                                        // or JSON-null position counts as top.
                                        if (itemView != null) {
                                            String position = "top";
                                            if (!item.isNull("position")) {
                                                position = item.getString("position");
                                            }

                                            if (position.equals("above_login")) {
                                                aboveLoginIntegrationsLayout.addView(itemView);
                                            } else {
                                                topIntegrationsLayout.addView(itemView);
                                            }

                                        }


                                    }
                                }

                            }

                        }

                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Maps the feature id to a container id in the same way as the click handler. When this screen
     * runs inside MainActivityContainer, it starts a new one with the feature details. Otherwise
     * it asks the CartHost to open the app feature with the "more_page" source and a new, empty
     * ConfigModel. Errors are swallowed.
     */
    public void openFeature(JSONObject featureObject, String featureId, String appFeatureId) {
        try {

            if (getString(R.string.config_shop_more).equalsIgnoreCase(featureId)) {
                featureObject.put("container_id", "7");
            } else if (getString(R.string.config_shop_profile).equalsIgnoreCase(featureId)) {
                featureObject.put("container_id", "5");
            } else if (getString(R.string.config_shop_cart).equalsIgnoreCase(featureId)) {
                featureObject.put("container_id", "2");
            } else if (getString(R.string.config_shop_categories).equalsIgnoreCase(featureId)) {
                featureObject.put("container_id", "CONTAINER_CATEGORY");
            } else if (getString(R.string.config_shop_home).equalsIgnoreCase(featureId)) {
                featureObject.put("container_id", "8");
            } else if (getString(R.string.config_shop_image_gallery).equalsIgnoreCase(featureId)) {
                featureObject.put("container_id", "CONTAINER_IMAGES_GRID");
            } else if ("31".equalsIgnoreCase(featureId)) {
                featureObject.put("container_id", "31");
            } else if ("32".equalsIgnoreCase(featureId)) {
                featureObject.put("container_id", "CONTAINER_SEARCH");
            }
            if (isFromMainContainer) {
                Bundle bundle = new Bundle();
                bundle.putString("app_details", appDetails.getAppDetails(hostActivity).toString());
                bundle.putString("feature_details", featureObject.toString());

                bundle.putString("app_feature_id", appFeatureId);
                Intent intent = new Intent(hostActivity, MainActivityContainer.class);
                intent.putExtra("feature_details", featureObject.toString());
                hostActivity.startActivity(intent);
            } else {
                final ConfigModel model = new ConfigModel();
                //open feature
                pageController.openFeature(appFeatureId, "more_page", model);
            }

        } catch (Exception e) {

        }
    }

    /**
     * Tints the circle background with the feature's badge color. A configured value of -1 is
     * replaced by a fixed fallback color.
     */
    private Drawable createBadgeDrawable(String featureId) {
        Drawable badgeColor = getResources().getDrawable(R.drawable.circle_background);
        int configuredColor = priceUtil.getBadgeColor(featureId);
        int color;
        if (configuredColor == -1) {
            color = -16777216;
        } else {
            color = configuredColor;
        }
        // The compat filter picks the platform blend-mode filter or an equivalent PorterDuff
        // filter depending on the OS version.
        badgeColor.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP));
        return badgeColor;
    }

    // Responses from the host activity, keyed by request code
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Codes not listed here are ignored.
            switch (msg.what) {
                case 34:
                    handleConfigResult(msg);
                    break;
                case 11:
                    handlePagesResponse(msg);
                    break;
                case 38:
                    handlePoliciesResponse(msg);
                    break;
                case 8:
                    handleUserConfig(msg);
                    break;
                case 60:
                    handleCurrencyResult(msg);
                    break;
                case 23:
                    handleLoginStatus(msg);
                    break;
                case 24:
                    handleClearCache(msg);
                    break;
            }
        }
    }

    /**
     * Answers "logout_broadcast" by marking the user as logged out and relabelling the row
     * locally, without asking the host. Errors, such as getString after detach, are swallowed.
     */
    public class LogoutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                logoutText.setText(getString(R.string.title_login));
                loginArrow.setVisibility(View.VISIBLE);
                isLoggedIn = false;
            } catch (Exception e) {
            }

        }
    }


}
