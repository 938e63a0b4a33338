/*
 * Runs the shopping app's account screen. It shows the signed-in customer's name and email,
 * switches between login and logout, and opens orders, addresses, favourites, settings, password
 * change and account deletion. Requests go to the hosting BaseActivity through sendToActivity
 * together with a Messenger, and MessageHandler routes incoming messages by their code to handlers
 * that redraw the logged-in or logged-out look. loadAccountConfig fetches a server config that
 * supplies the integrations list, which refreshIntegrations turns into WebViews, and the rows that
 * renderFeatures builds. Local broadcasts trigger config reloads, login rechecks and badge
 * refreshes, and the inner WebAppBridge lets integration pages call back into the app.
 */
package com.brivadex.cart;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivadex.MyApplication;
import com.brivadex.R;
import com.brivadex.activities.BaseActivity;
import com.brivadex.activities.LoginActivity;
import com.brivadex.activities.LoginRegisterActivity;
import com.brivadex.activities.MainActivityContainer;
import com.brivadex.activities.SplashActivity;
import com.brivadex.activities.TrackOrderActivity;
import com.brivadex.logging.AnalyticsLogger;
import com.brivadex.logging.AnalyticsTracker;
import com.brivadex.logging.AppDetailsHelper;
import com.brivadex.logging.BaseWebBridge;
import com.brivadex.logging.CartHost;
import com.brivadex.view.ErrorSpan;
import com.clevertap.android.sdk.CTInboxListener;
import com.clevertap.android.sdk.CleverTapAPI;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.common.PAEventLogger;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.handlers.IntegrationHandler;
import ecommerce.plobalapps.shopify.handlers.UpdateCustomerHandler;
import ecommerce.plobalapps.shopify.models.customer.CustomerDetails;

import io.intercom.android.sdk.Intercom;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import plobalapps.android.baselib.ImageLoaderFactory;
import plobalapps.android.baselib.callbacks.AlertCallback;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.WishListItem;
import plobalapps.android.baselib.network.NetworkConnectivity;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppDataHandler;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.ErrorTags;
import plobalapps.android.baselib.utils.PreferenceHelper;

/**
 * Implements DeleteAccountDialog.Listener so the deletion dialog shown by showLoginSheet can
 * report back through onDeleteAccountConfirmed, and CTInboxListener so initComponents can register
 * with the CleverTap inbox. activity, appHelper, networkUtil, preferences and skipInAppUpdate are
 * used throughout but are not declared here, so they come from the superclass.
 */
public class ProfileFragment extends BaseFragment implements DeleteAccountDialog.Listener, CTInboxListener {
    /**
     * These three rows are dimmed to alpha 0.3 and disabled whenever a handler decides the user is
     * logged out, and are restored to alpha 1 and enabled when a login is reported.
     */
    private RelativeLayout myOrdersLayout, addressLayout, favoritesLayout;
    private View rootView = null;
    /**
     * Set by casting the hosting activity in initComponents, so any activity that hosts this
     * fragment must implement CartHost or the cast throws ClassCastException.
     */
    private CartHost host;
    /**
     * Kept from onCreateView because refreshIntegrations and renderFeatures inflate views later,
     * when asynchronous config and customer results arrive.
     */
    private LayoutInflater inflater = null;
    private TextView userNameView, userEmailView, editProfileButton, deleteAccountView, changePasswordButton;
    /**
     * The button's label is the only login state its click listener consults: it starts a login
     * when the text equals title_login and offers logout otherwise, so every handler that changes
     * login state also rewrites this label.
     */
    private Button loginButton;
    private ArrayList<WishListItem> wishList = null;
    /**
     * Stops a second session-expired dialog from stacking on the first when both the
     * customer-details and the order-history replies report access denied.
     */
    private boolean isLogoutDialogShowing = false;
    /**
     * Created on first use and then reused, so repeated taps on the address row show the same
     * dialog fragment instead of building new ones.
     */
    private AddressListDialogFragment addressFragment;
    private boolean ready = true;
    private FrameLayout loaderContainer;
    /**
     * Wraps a MessageHandler and is passed with every request in sendToActivity, so messages sent
     * back through it arrive in handleMessage.
     */
    private Messenger messenger;
    /**
     * Null until loadAccountConfig delivers its first config. It drives the WebViews in
     * refreshIntegrations and is the list that isIntegrationUrl checks a bridge URL against.
     */
    private ArrayList<IntegrationsModel> integrations;
    /**
     * Holds the most recent customer parsed in handleCustomerDetails.
     */
    private CustomerDetails customer;
    private LinearLayout editProfileLayout, featuresLayout, topIntegrationsLayout;
    private AppDetailsHelper appInfo;
    private PAEventLogger eventLogger;
    /**
     * True when the hosting activity is MainActivityContainer. openFeature then starts a new
     * container activity instead of asking the host to navigate.
     */
    private boolean isInMainContainer;
    /**
     * Span built with the app's custom typeface and applied to the error text of the password
     * fields in showChangePasswordDialog.
     */
    private ErrorSpan errorSpan;
    /**
     * Set while an UpdateCustomerHandler request is running. The confirm button refuses to start
     * another update until onTaskCompleted or onTaskFailed clears it.
     */
    private boolean isPasswordUpdating = false;
    /**
     * Kept as a field so the update callbacks can dismiss the sheet once the password change
     * succeeds.
     */
    private BottomSheetDialog passwordDialog;


    /**
     * Inflates the layout and wires the views before anything else, because initComponents looks
     * views up in rootView and the receivers registered below can call handlers that touch those
     * views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AnalyticsLogger.log("ProPg-onCreateView");
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_profile_35, container, false);
        initComponents();
        // These are assigned after initComponents, which reads them only inside click listeners
        // and asynchronous callbacks. The config result is delivered on the main thread after
        // onCreateView returns.
        eventLogger = PAEventLogger.getInstance(activity);
        appInfo = AppDetailsHelper.getInstance();
        errorSpan = new ErrorSpan(AppConfig.customTypeface);
        // Compares simple class names rather than using instanceof, so any activity whose class is
        // named MainActivityContainer counts as the main container.
        if (activity.getClass().getSimpleName().equals(MainActivityContainer.class.getSimpleName())) {
            isInMainContainer = true;
        }

        // Registers three local receivers that are unregistered in onDestroyView, so each
        // broadcast reaches this fragment only while its view exists.
        LocalBroadcastManager.getInstance(activity).registerReceiver(badgeReceiver, new IntentFilter("pull_notifications_update_broadcast"));

        LocalBroadcastManager.getInstance(activity).registerReceiver(userUpdateReceiver, new IntentFilter("user_update_broadcast"));

        LocalBroadcastManager.getInstance(activity).registerReceiver(configReceiver, new IntentFilter("profile_page_content_update_broadcast"));
        // Handles a redirect request passed in the fragment arguments, such as opening the address
        // list straight away.
        handleRedirectArgs(getArguments());
        appHelper.trackScreen(getString(R.string.tag_analytics_my_profile), getActivity());

        return rootView;
    }

    /**
     * Adds an InAppUpdateFragment to the update container when the stored latest version is newer
     * than the built-in one. Returns at once when the superclass sets skipInAppUpdate.
     */
    private void showInAppUpdate() {
        if (skipInAppUpdate) {
            return;
        }
        // offer the update when a newer version than this one has been published
        long latestVersion = PreferenceHelper.getInstance().getLong(getActivity(),
                getActivity().getPackageName(), "latest_app_version", 0);
        // The stored value defaults to 0 when it is missing, so without a saved latest_app_version
        // no update is offered. The literal 92L compared here is the same value sent as the
        // Version-No header in integration requests.
        if (latestVersion > 92L) {
            InAppUpdateFragment updateFragment = new InAppUpdateFragment();
            // Uses add rather than replace, and the call runs on every onResume that passes the
            // version check.
            getChildFragmentManager().beginTransaction().add(R.id.profile_35_inapp_update_relativeLayout, updateFragment).commit();
        }

    }

    /**
     * Opens the address list when the arguments carry REDIRECT_TO equal to "addresses", compared
     * without case, so "Addresses" also matches. Nothing happens unless the user is logged in and
     * SDKUtility already holds a customer.
     */
    public void handleRedirectArgs(Bundle arguments) {
        if (arguments != null && arguments.containsKey("REDIRECT_TO")
                && arguments.getString("REDIRECT_TO").equalsIgnoreCase("addresses")) {
            if (Utility.getInstance(activity.getApplicationContext()).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                // When offline, only a check-internet message is shown and the address dialog
                // stays closed.
                if (networkUtil.isConnected()) {
                    showAddresses();
                } else {
                    showMessage(getString(R.string.check_internet));
                }
                // The "Address Viewed" event is logged even when the device was offline and the
                // dialog did not open.
                logEvent(activity.getString(R.string.tag_source_screen_my_profile), "Address Viewed");
            }
        }
    }

    /**
     * Looks up every view, attaches all click handlers, registers for the CleverTap inbox and
     * finally starts the config load that fills the integrations and feature rows.
     */
    private void initComponents() {
        AnalyticsLogger.log("ProPg-initComponents");
        host = (CartHost) activity;
        // Handler's no-argument constructor binds it to the current thread's looper, and this runs
        // on the main thread from onCreateView, so every reply is handled on the UI thread and may
        // touch views.
        messenger = new Messenger(new MessageHandler());
        loaderContainer = (FrameLayout) rootView.findViewById(R.id.loaderCnt);
        addressLayout = (RelativeLayout) rootView.findViewById(R.id.profile_35_address_relativeLayout);
        myOrdersLayout = (RelativeLayout) rootView.findViewById(R.id.profile_35_my_order_relativeLayout);
        favoritesLayout = (RelativeLayout) rootView.findViewById(R.id.profile_35_fav_relativeLayout);
        userNameView = (TextView) rootView.findViewById(R.id.profile_35_user_name);
        userEmailView = (TextView) rootView.findViewById(R.id.profile_35_user_email);
        topIntegrationsLayout = (LinearLayout) rootView.findViewById(R.id.profile_top_integrations);
        featuresLayout = (LinearLayout) rootView.findViewById(R.id.profile_35_features_integrations);
        editProfileLayout = (LinearLayout) rootView.findViewById(R.id.layout_edit_profile);
        editProfileButton = (TextView) rootView.findViewById(R.id.btn_edit_profile);
        changePasswordButton = (TextView) rootView.findViewById(R.id.btn_change_password);
        // Opens the edit-profile screen by passing a feature_details JSON with container_id
        // "edit_profile_info" to MainActivityContainer. Any exception while building it is ignored
        // and the tap does nothing.
        editProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    JSONObject containerObj = new JSONObject();
                    containerObj.put("feature_name", getString(R.string.edit_profile));
                    containerObj.put("container_id", "edit_profile_info");
                    Intent intent = new Intent(activity, MainActivityContainer.class);
                    intent.putExtra("feature_details", containerObj.toString());
                    startActivity(intent);
                    activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                } catch (Exception e) {

                }
            }
        });

        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangePasswordDialog();
            }
        });

        loginButton = (Button) rootView.findViewById(R.id.profile_35_login_button);
        deleteAccountView = (TextView) rootView.findViewById(R.id.btn_delete_account);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label decides the action. With the login title it starts a login, and with
                // any other text (the logout label set by the handlers) it asks to confirm logout.
                if (loginButton.getText().toString().equals(getString(R.string.title_login))) {
                    AnalyticsLogger.log("ProPg-btn_myprofile_login-setOnClickListener");
                    // launchCustomLogin returning true means the application started its own login
                    // flow. Only when it returns false does the built-in LoginActivity open, with
                    // request code 201, which onActivityResult handles.
                    if (!MyApplication.getInstance().launchCustomLogin(requireActivity())) {
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.putExtra("isFromPlaceOrder", true);
                        intent.putExtra(activity.getString(R.string.tag_analytics_macro_source_screen),
                                getString(R.string.tag_source_screen_my_profile));
                        intent.putExtra("is_guest_login", false);
                        startActivityForResult(intent, 201);
                        getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }
                } else {
                    AnalyticsLogger.log("ProPg-relativelayout_logout-setOnClickListener");
                    // Passing true makes the logout dialog cancelable and adds a cancel button,
                    // unlike the session-expired variant.
                    showLogoutDialog(getString(R.string.dialog_logout_message), true);
                }

            }
        });

        // Tapping delete account opens DeleteAccountDialog. A confirmed deletion comes back
        // through onDeleteAccountConfirmed.
        deleteAccountView.setOnClickListener(view ->
                showLoginSheet(view)
        );

        // getDefaultInstance can return null when CleverTap is not set up, hence the check. The
        // listener is set before initializeInbox so the inbox callbacks reach this fragment.
        CleverTapAPI clevertap = CleverTapAPI.getDefaultInstance(activity);
        if (clevertap != null) {
            clevertap.setCTNotificationInboxListener(this);
            clevertap.initializeInbox();
        }

        // Opens the favourites container (container_id "6" with a favourite flag) and also tells
        // the host to switch its tab. Both analytics calls run only if the navigation code above
        // them did not throw.
        favoritesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AnalyticsLogger.log("ProPg-favRelativeLayout-setOnClickListener");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("feature_name", activity.getString(R.string.label_favorite));
                    jsonObject.put("container_id", "6");
                    jsonObject.put("favourite", true);

                    Intent intent = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
                    intent.putExtra("feature_details", jsonObject.toString());
                    ProfileFragment.this.startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    host.changeTab(getResources().getString(R.string.config_shop_profile), "change_tab_to_favourite");
                    logEvent(activity.getString(R.string.tag_source_screen_my_profile), "Favorites Viewed");
                    logFeatureEvent(activity.getString(R.string.tag_source_screen_my_profile), "favorites_viewed");
                } catch (Exception e) {
                    new ErrorReportTask(activity, e, ErrorTags.CATEGORY, ErrorTags.TYPE,
                            ProfileFragment.this.getContext().getClass().getSimpleName()).execute();
                }

            }
        });
        myOrdersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.log("ProPg-myOrderRelativeLayout-setOnClickListener");
                if (networkUtil.isConnected()) {
                    try {
                        // Both ids are read from preferences under the my-orders source tag plus a
                        // suffix, and each defaults to "0" when missing.
                        String layoutId = preferences.getString(getString(R.string.tag_source_screen_my_orders) + "layout_id", "0");
                        String fallBackId = preferences.getString(getString(R.string.tag_source_screen_my_orders) + "fallback_layout_id", "0");
                        // A stored "2" is used as it is. Any other stored id goes through
                        // resolveLayoutId together with the fallback id, and that result picks one
                        // of the branches below.
                        if (!layoutId.equals("2")) {
                            layoutId = AnalyticsTracker.ImageLoader.resolveLayoutId(layoutId, fallBackId);
                        }
                        // Layout "1" opens the orders container with the resolved id in its
                        // layout_id.
                        if (layoutId.equals("1")) {
                            JSONObject containerObj = new JSONObject();
                            containerObj.put("feature_name", getString(R.string.my_orders));
                            containerObj.put("container_id", "CONTAINER_MY_ORDERS");
                            containerObj.put("layout_id", layoutId);
                            Intent intent = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
                            intent.putExtra("feature_details", containerObj.toString());
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        } else if (layoutId.equals("2")) {
                            JSONObject containerObj = new JSONObject();
                            containerObj.put("feature_name", getString(R.string.my_orders));
                            containerObj.put("container_id", "CONTAINER_MY_ORDERS");
                            containerObj.put("layout_id", preferences.getString(getString(R.string.tag_source_screen_my_orders) + "layout_id", "0"));
                            Intent intent = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
                            intent.putExtra("feature_details", containerObj.toString());
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        } else {
                            Intent orderHistoryActivityHolder = new Intent(getActivity(), TrackOrderActivity.class);
                            startActivity(orderHistoryActivityHolder);
                            getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                    } catch (Exception e) {

                    }
                    // These events are logged whenever the device is online, even if building the
                    // navigation intent threw and was swallowed above.
                    logEvent(activity.getString(R.string.tag_source_screen_my_profile), "My Orders Viewed");
                    logFeatureEvent(activity.getString(R.string.tag_source_screen_my_profile), "my_order_viewed");
                } else {
                    showMessage(getString(R.string.internet_unavailble));
                }
            }
        });
        // Opens the address dialog when online and shows a check-internet message otherwise. Both
        // analytics events are logged either way.
        addressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.log("ProPg-myAddressRelativeLayout-setOnClickListener");
                if (networkUtil.isConnected()) {
                    showAddresses();
                } else {
                    showMessage(getString(R.string.check_internet));
                }
                logEvent(activity.getString(R.string.tag_source_screen_my_profile), "Address Viewed");
                logFeatureEvent(activity.getString(R.string.tag_source_screen_my_profile), "address_viewed");
            }
        });
        // Opens the settings container, passing the current app details and an empty elements_json
        // object.
        RelativeLayout notificationLayout = (RelativeLayout) rootView.findViewById(R.id.profile_35_notification_relativeLayout);
        notificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    JSONObject containerObj = new JSONObject();
                    containerObj.put("feature_name", getString(R.string.settings));
                    containerObj.put("container_id", "CONTAINER_SETTINGS");
                    containerObj.put("app_details", appInfo.getAppDetails(activity));
                    containerObj.put("elements_json", new JSONObject());
                    Intent intent = new Intent(activity, MainActivityContainer.class);
                    intent.putExtra("feature_details", containerObj.toString());
                    startActivity(intent);
                    activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                } catch (Exception e) {

                }
            }
        });
        // Starts the asynchronous config fetch. Its result fills integrations and the feature rows
        // and then asks for the login status.
        loadAccountConfig();
    }

    /**
     * Shows DeleteAccountDialog through the child fragment manager, so the dialog is a child of
     * this fragment. The view argument is not used.
     */
    private void showLoginSheet(View v) {
        DeleteAccountDialog.Companion.newInstance().show(getChildFragmentManager(), DeleteAccountDialog.class.getSimpleName());
    }

    /**
     * Shows the shared address dialog, creating it on first use.
     */
    public void showAddresses() {
        if (addressFragment == null) {
            addressFragment = new AddressListDialogFragment();
        }
        // The visibility check keeps a quick second tap from calling show again while the dialog
        // is already on screen. New arguments are set each time, naming this page as the source
        // screen.
        if (!addressFragment.isVisible()) {
            Bundle bundle = new Bundle();
            bundle.putString("source_screen", "user_profile_page_35");
            addressFragment.setArguments(bundle);
            // Shown through the activity's support fragment manager, so the dialog belongs to the
            // activity rather than to this fragment.
            addressFragment.show(activity.getSupportFragmentManager(), addressFragment.getTag());
        }
    }

    /**
     * Tracks an event whose name is the second argument, with the first argument stored under the
     * source-screen macro key. Failures are sent to ErrorReportTask instead of being thrown.
     */
    private void logEvent(String string, String source_keybank_icon) {
        try {
            LinkedHashMap<String, Object> productParams = new LinkedHashMap<>();
            productParams.put(getString(R.string.tag_analytics_macro_source_screen), string);
            appHelper.trackEvent(source_keybank_icon, productParams);
        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorTags.CATEGORY, ErrorTags.TYPE, getClass()
                    .getSimpleName()).execute();
        }
    }

    /**
     * Sends the same event twice, as a Bundle through trackBundleEvent and as a map through
     * trackEvent, with the first argument under "source" in both.
     */
    private void logFeatureEvent(String string, String source_keybank_icon) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("source", string);
            appHelper.trackBundleEvent(source_keybank_icon, bundle);
            Map<String, Object> productParams = new HashMap<>();
            productParams.put("source", string);
            appHelper.trackEvent(source_keybank_icon, productParams);
        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorTags.CATEGORY, ErrorTags.TYPE, getClass()
                    .getSimpleName()).execute();
        }
    }

    // receives the results of the requests sent through sendToActivity
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Routes each message by its code to the matching handler. Any code without a case is
            // ignored.
            switch (msg.what) {
                case 49:
                    handleCustomerDetails(msg);
                    break;
                // Code 48 is the code handleLoginUpdate uses when it asks for the order list.
                case 48:
                    handleOrderHistory(msg);
                    break;
                case 23:
                    handleLoginStatus(msg);
                    break;
                // Code 8 is the code requestLoginStatus sends, and handleLoginUpdate checks that
                // the TAG matches the login-status tag that request carries.
                case 8:
                    handleLoginUpdate(msg);
                    break;
                // A code 9 message is turned into a local cart_update_broadcast. requestClearCart
                // sends its request with the same code.
                case 9:
                    Intent i = new Intent("cart_update_broadcast");
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(i);
                    break;
                // Code 62 is the code onDeleteAccountConfirmed sends.
                case 62:
                    handleDataCleared(msg);
                    break;
            }

        }
    }


    /**
     * Handles results for request 201 (login, started from the login button or the bridge's
     * redirectTo) and 301 (the in-app page opened by openURLNew). Any exception is reported
     * through ErrorReportTask.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            AnalyticsLogger.log("ProPg-onActivityResult-requestCode-" + requestCode);
            switch (requestCode) {
                case 201:
                    if (data != null) {
                        // The login extra defaults to 0 when it is missing. Only the value 10
                        // switches the screen to the logged-in labels, redraws the integrations
                        // and asks for a fresh login status.
                        int status = data.getIntExtra("login", 0);
                        if (status == 10) {
                            loginButton.setText(getString(R.string.logout));
                            deleteAccountView.setEnabled(true);
                            refreshIntegrations();
                            requestLoginStatus();
                        }

                        // When the result says the phone number was updated but AnalyticsTracker
                        // reports it unverified, the edit-profile screen opens so the user can
                        // finish it. Any failure in that step is ignored.
                        if (data.hasExtra("phone_number")) {
                            boolean isPhonenumberUpdated = data.getBooleanExtra("phone_number", false);
                            try {
                                if (isPhonenumberUpdated) {
                                    if (!AnalyticsTracker.ImageLoader.isPhoneNumberVerified(activity)) {
                                        JSONObject containerObj = new JSONObject();
                                        containerObj.put("feature_name", getString(R.string.edit_profile));
                                        containerObj.put("container_id", "edit_profile_info");
                                        Intent intent = new Intent(activity, MainActivityContainer.class);
                                        intent.putExtra("feature_details", containerObj.toString());
                                        startActivity(intent);
                                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                    }

                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                    break;
                // Coming back from an in-app integration page redraws the integrations, because
                // the page may have changed what they show.
                case 301:
                    refreshIntegrations();
                    break;

            }
        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorTags.CATEGORY, ErrorTags.TYPE, getClass()
                    .getSimpleName()).execute();
        }
    }

    /**
     * Rebuilds the integration area from scratch: it clears it, inflates a WebView for each
     * "webview" integration and starts a request that fills that WebView with server HTML.
     */
    public void refreshIntegrations() {
        topIntegrationsLayout.removeAllViews();
        try {
            // While integrations is still null, before the first config arrives, size() throws
            // inside this try. The catch at the end swallows it and the area stays empty.
            for (int i = 0; i < integrations.size(); i++) {
                IntegrationsModel model = integrations.get(i);
                String modelType = model.getType();
                View integView = null;
                // Only the "webview" type builds a view. Any other type leaves integView null and
                // is skipped at the check below.
                switch (modelType) {
                    case "webview":
                        integView = inflater.inflate(R.layout.webview_integrations, null);
                        DotProgressBar progressBar = integView.findViewById(R.id.webview_1_progressBar);
                        // Sets 20 raw pixels of top padding on the whole container, not
                        // density-scaled, as soon as any webview integration exists.
                        topIntegrationsLayout.setPadding(0, 20, 0, 0);
                        WebView webView = integView.findViewById(R.id.webview_1_webview);
                        webView.setWebViewClient(new WebViewClient());
                        webView.getSettings().setJavaScriptEnabled(true);
                        // Exposes a WebAppBridge to the page's JavaScript under the name
                        // AndroidBridge, which JavaScript must be enabled for, as the line above
                        // does.
                        webView.addJavascriptInterface(new WebAppBridge(getContext()), "AndroidBridge");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                        }
                        webView.getSettings().setDomStorageEnabled(true);
                        // The request body has the form {"json_data": {...request params, shop,
                        // integration, info, get_customer_details: 1}}. shop is the store domain
                        // from AppConfig, integration is the model label and info is its id.
                        JSONObject report = new JSONObject();
                        JSONObject jsonObject = appInfo.getRequestParams(activity, null);
                        jsonObject.put("shop", AppConfig.appDetails.getMyshopify_domain());
                        jsonObject.put("integration", model.getLabel());
                        jsonObject.put("info", model.getId());
                        jsonObject.put("get_customer_details", 1);
                        report.put("json_data", jsonObject);
                        JSONObject headerParams = new JSONObject();
                        try {
                            headerParams.put("Version-No", String.valueOf(92L));
                        } catch (Exception e) {
                        }
                        // The request runs on a new thread and its results are observed on the
                        // main thread, so showHtml and onError may change views directly.
                        new IntegrationHandler.Request(model.getValue(), report, headerParams)
                                .getObservable()
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.newThread())
                                .subscribe(new DisposableObserver() {
                                    @Override
                                    public void onNext(Object o) {
                                        showHtml((String) o);
                                    }

                                    public void showHtml(String html) {
                                        // An empty or null reply changes nothing, so the progress
                                        // bar stays as it was and the WebView is not shown.
                                        if (!TextUtils.isEmpty(html)) {
                                            progressBar.setVisibility(View.GONE);
                                            webView.setVisibility(View.VISIBLE);
                                            // The integration URL serves as base URL, so relative
                                            // links and assets in the returned HTML resolve
                                            // against it.
                                            webView.loadDataWithBaseURL(model.getValue(), html, "text/html; charset=UTF-8", null, null);
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable throwable) {
                                        progressBar.setVisibility(View.GONE);
                                        webView.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                        break;
                }
                // Each view is tagged with its model, but only views whose position is
                // "below_profile" are added. Views for any other position are built and their
                // requests run, but they never appear.
                if (integView != null) {
                    integView.setTag(model);
                    switch (model.getPosition()) {
                        case "below_profile":
                            topIntegrationsLayout.addView(integView);
                            break;
                    }
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }

    }

    /**
     * Shows the logout confirmation. When alert is false, the session-expired case, the dialog has
     * only an OK button and cannot be dismissed with back.
     */
    private void showLogoutDialog(String msg, boolean alert) {

        // Raised before the dialog appears and lowered by either button, so the access-denied
        // handlers skip showing a second copy.
        isLogoutDialogShowing = true;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Returns at once when the fragment is detached, because getString below needs an
                // attached fragment and would otherwise throw IllegalStateException.
                if (!isAdded()) {
                    return;
                } else {
                    isLogoutDialogShowing = false;
                    AnalyticsLogger.log("ProPg-logout-setOnClickListener");
                    Bundle bundle = new Bundle();
                    bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_value_my_profile));
                    // Sends the logout request with code 23. The answer is routed to
                    // handleLoginStatus, which redraws the logged-out state.
                    sendToActivity(23, bundle);

                    // When the first splash feature is the login screen and this is not a preview
                    // app, the current activity is closed and the splash restarts, so the user
                    // lands on the login gate again.
                    if (AppConfig.splashFeatures.size() > 0 &&
                            AppConfig.splashFeatures.get(0).getId().equals("loginscreen")
                            && !AppConfig.appDetails.is_preview_app()
                    ) {
                        activity.finish();
                        Intent intent = new Intent(activity, SplashActivity.class);
                        startActivity(intent);
                    }
                    dialog.dismiss();
                }

            }

        });
        // Only the user-initiated logout gets a cancel button, and that button also clears
        // isLogoutDialogShowing.
        if (alert) {
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    isLogoutDialogShowing = false;
                    dialog.dismiss();
                }

            });
        }

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Handles code 23 messages. It hides the loader that onDeleteAccountConfirmed shows and, on
     * success, tells the host and switches to the logged-out look when the reply says the user is
     * no longer logged in.
     */
    private void handleLoginStatus(Message msg) {
        try {
            loaderContainer.setVisibility(View.INVISIBLE);
            Bundle bundle = msg.getData();
            boolean success = bundle.getBoolean("REQUEST_STATUS");

            if (success) {
                host.onLogoutCompleted();
                boolean isUserLoggedIn = true;
                // When the reply lacks the login key, the user is treated as still logged in, so
                // only the label changes and the views are not reset.
                if (bundle.containsKey(getString(R.string.is_user_loged_in)))
                    isUserLoggedIn = bundle.getBoolean(getString(R.string.is_user_loged_in));

                if (!isUserLoggedIn) {
                    // Preview apps skip Intercom. Otherwise the Intercom user is logged out and
                    // replaced by an unidentified one.
                    if (!AppConfig.appDetails.is_preview_app()) {
                        Intercom.client().logout();
                        Intercom.client().registerUnidentifiedUser();
                    }
                    loginButton.setVisibility(View.VISIBLE);
                    loginButton.setText(getString(R.string.title_login));
                    deleteAccountView.setEnabled(false);
                    // Alpha 0.3 plus disabling and clearing clickable keeps the orders and address
                    // rows visible but unusable until the next login.
                    myOrdersLayout.setAlpha(0.3f);
                    myOrdersLayout.setEnabled(false);
                    myOrdersLayout.setClickable(false);
                    addressLayout.setAlpha(0.3f);
                    addressLayout.setEnabled(false);
                    addressLayout.setClickable(false);
                    userEmailView.setVisibility(View.VISIBLE);
                    userEmailView.setText(getString(R.string.myprofile_login));
                    userNameView.setVisibility(View.GONE);
                    editProfileLayout.setVisibility(View.GONE);
                    // Redraws the integrations so any customer-specific HTML is fetched again for
                    // the logged-out state.
                    refreshIntegrations();
                } else {
                    loginButton.setText(getString(R.string.logout));
                    deleteAccountView.setEnabled(true);
                }
            }
        } catch (Exception e) {
            if (isAdded()) {
                new ErrorReportTask(activity, e, ErrorTags.CATEGORY, ErrorTags.TYPE, getClass()
                        .getSimpleName()).execute();
            }
        }

    }

    /**
     * Asks the activity whether the user is logged in, tagging the request so handleLoginUpdate
     * recognises the answer. The isAdded guard matters because getString needs an attached
     * fragment, and any exception is swallowed.
     */
    public void requestLoginStatus() {
        try {
            if (isAdded()) {
                Bundle bundle = new Bundle();
                bundle.putString("TAG", getString(R.string.is_user_loged_in));
                sendToActivity(8, bundle);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Login status is asked for on every resume, so the screen follows logins or logouts made
     * elsewhere. The update check runs after super.onResume.
     */
    @Override
    public void onResume() {
        AnalyticsLogger.log("ProPg-onResume");
        requestLoginStatus();
        super.onResume();
        showInAppUpdate();
    }

    /**
     * Handles code 62, the account-deletion reply. It asks the activity to clear the cart (code 9)
     * and the list (code 10), wipes local app storage and shows the server's message.
     */
    private void handleDataCleared(Message msg) {
        String message = msg.getData().getString("message");
        requestClearCart();
        requestClearList();
        AppDataHandler.getStorage(activity).clearAll();
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * handleMessage has no case for code 10, so any message that comes back with that code is
     * ignored.
     */
    private void requestClearList() {
        Bundle bundle = new Bundle();
        bundle.putString("TAG", getString(R.string.clear_list));
        sendToActivity(10, bundle);
    }

    /**
     * The buy-now flag is sent as false, and the message code 9 matches the case in handleMessage
     * that sends cart_update_broadcast.
     */
    private void requestClearCart() {
        Bundle bundle = new Bundle();
        bundle.putString("TAG", getString(R.string.clear_list));
        bundle.putBoolean(getString(R.string.tag_is_from_buy_now), false);
        sendToActivity(9, bundle);
    }


    /**
     * Handles code 49 replies. On success it parses the customer JSON and fills the name and
     * email. On failure an access-denied message opens the non-cancelable session-expired dialog.
     */
    private void handleCustomerDetails(Message msg) {
        Bundle data = msg.getData();
        boolean isSuccess = data
                .getBoolean("REQUEST_STATUS");
        if (isAdded()) {
            if (isSuccess) {
                // A reply without a TAG is ignored even when it reports success.
                if (data.containsKey("TAG")) {
                    Gson gson = new Gson();
                    String customerStringJson = data.getString(getString(R.string.customer_details));
                    if (customerStringJson != null) {
                        customer = gson.fromJson(customerStringJson, CustomerDetails.class);
                        // Name rules: first name only shows "First", last name only shows "Last",
                        // both show "First Last", and when both are empty the earlier text is
                        // kept.
                        if (!TextUtils.isEmpty(customer.firstName)) {
                            userNameView.setText(customer.firstName);
                        }

                        if (!TextUtils.isEmpty(customer.lastName)) {
                            if (!TextUtils.isEmpty(customer.firstName)) {
                                userNameView.setText(customer.firstName + " " + customer.lastName);
                            } else {
                                userNameView.setText(customer.lastName);
                            }
                        }


                        if (!TextUtils.isEmpty(customer.email)) {
                            String cust_email = customer.email;
                            // Emails that contain the store's own domain are shortened to the
                            // local part. For example "abc@" followed by the domain loses the
                            // domain and then every "@", leaving "abc". Other emails are shown as
                            // they are.
                            if (cust_email.contains(AppConfig.appDetails.getMyshopify_domain())) {
                                cust_email = cust_email.replace(AppConfig.appDetails.getMyshopify_domain(), "").replace("@", "");
                            }
                            userEmailView.setText(cust_email);
                        } else {
                            // With no email, the email line is hidden. It is shown again only by
                            // the logged-out branches, which set it VISIBLE with the login prompt.
                            userEmailView.setVisibility(View.GONE);
                        }
                        // Integrations are redrawn once the customer is known, because their
                        // requests include the current request parameters.
                        refreshIntegrations();

                    }

                }
            } else {
                String errorMessage = data.getString(getString(R.string.message));
                if (!TextUtils.isEmpty(errorMessage)) {
                    // Compared without case against the access-denied tag. Any other error text is
                    // ignored.
                    if (errorMessage.equalsIgnoreCase(getString(R.string.tag_access_denied))) {
                        if (!isLogoutDialogShowing) {
                            showLogoutDialog(getString(R.string.session_expire), false);
                        }

                    }
                }
            }
        }


    }

    /**
     * Handles code 48 replies. The success branch reads the order list from the bundle, and a
     * failure with access denied shows the session-expired dialog once, the same way
     * handleCustomerDetails does.
     */
    private void handleOrderHistory(Message msg) {
        try {
            Bundle data = msg.getData();
            boolean isSuccess = data
                    .getBoolean("REQUEST_STATUS");
            if (isAdded()) {
                if (isSuccess) {
                    if (data.containsKey("TAG")) {
                        ArrayList orders = (ArrayList) data.getSerializable(getResources().getString(R.string.order_history));

                    }


                } else {
                    String errorMessage = data.getString(getString(R.string.message));
                    if (!TextUtils.isEmpty(errorMessage)) {
                        if (errorMessage.equalsIgnoreCase(getString(R.string.tag_access_denied))) {
                            if (!isLogoutDialogShowing) {
                                showLogoutDialog(getString(R.string.session_expire), false);
                            }

                        }
                    }
                }
            }
        } catch (Exception e) {
            // Errors are reported only while attached, since ErrorReportTask gets getActivity(),
            // which is null after detach.
            if (isAdded()) {
                new ErrorReportTask(getActivity(), e, ErrorTags.CATEGORY,
                        ErrorTags.TYPE,
                        getClass().getSimpleName()).execute();
            }


        }
    }

    /**
     * Handles code 8 replies. When the TAG matches the login-status request, it switches the
     * screen between the logged-in look, filled at first from cached customer data, and the
     * logged-out look.
     */
    private void handleLoginUpdate(Message msg) {
        try {
            Bundle bundle = msg.getData();
            boolean isSuccess = bundle.getBoolean("REQUEST_STATUS");
            if (bundle.containsKey("TAG")) {
                if (bundle.getString("TAG").equalsIgnoreCase(getString(R.string.is_user_loged_in))) {
                    if (bundle.getBoolean(getString(R.string.is_user_loged_in))) {
                        userNameView.setVisibility(View.VISIBLE);
                        editProfileLayout.setVisibility(View.VISIBLE);
                        myOrdersLayout.setAlpha(1);
                        myOrdersLayout.setEnabled(true);
                        myOrdersLayout.setClickable(true);
                        addressLayout.setAlpha(1);
                        addressLayout.setEnabled(true);
                        addressLayout.setClickable(true);
                        loginButton.setText(getString(R.string.logout));
                        deleteAccountView.setEnabled(true);
                        Utility.getInstance(getContext());
                        // Reads cached customer JSON from the private "user_new_basic_details"
                        // preferences (mode 0 is Context.MODE_PRIVATE) under CUSTOMERNEWOBJECT, so
                        // a name and email show at once before the fresh details arrive.
                        String customerStringJson = getActivity().getSharedPreferences("user_new_basic_details", 0)
                                .getString("CUSTOMERNEWOBJECT", "");
                        if (!TextUtils.isEmpty(customerStringJson)) {
                            Gson gson = new Gson();
                            CustomerDetails customer = gson.fromJson(customerStringJson, CustomerDetails.class);
                            if (!TextUtils.isEmpty(customer.firstName)) {
                                userNameView.setText(customer.firstName);
                            }

                            if (!TextUtils.isEmpty(customer.lastName)) {
                                if (!TextUtils.isEmpty(customer.firstName)) {
                                    userNameView.setText(customer.firstName + " " + customer.lastName);
                                } else {
                                    userNameView.setText(customer.lastName);
                                }
                            }


                            // Same email shortening as in handleCustomerDetails: a store-domain
                            // email keeps only the part before the removed domain, with every "@"
                            // dropped.
                            if (!TextUtils.isEmpty(customer.email)) {
                                String cust_email = customer.email;
                                if (cust_email.contains(AppConfig.appDetails.getMyshopify_domain())) {
                                    cust_email = cust_email.replace(AppConfig.appDetails.getMyshopify_domain(), "").replace("@", "");
                                }
                                userEmailView.setText(cust_email);
                            } else {
                                userEmailView.setVisibility(View.GONE);
                            }


                        }
                        // Asks for fresh customer details (code 49) and the order list (code 48).
                        // Their replies, in handleCustomerDetails and handleOrderHistory,
                        // overwrite the cached display or raise the session-expired dialog.
                        Bundle request = new Bundle();
                        request.putString("TAG", getString(R.string.customer_details));
                        sendToActivity(49, request);
                        Bundle orderHistoryRequest = new Bundle();
                        orderHistoryRequest.putString("TAG", getString(R.string.order_list));
                        sendToActivity(48, orderHistoryRequest);
                    } else {
                        // The logged-out look: dimmed, disabled rows, the login prompt in place of
                        // the email, the name and edit-profile area hidden, the login label back
                        // on the button and delete disabled.
                        myOrdersLayout.setAlpha(0.3f);
                        myOrdersLayout.setEnabled(false);
                        myOrdersLayout.setClickable(false);
                        addressLayout.setAlpha(0.3f);
                        addressLayout.setEnabled(false);
                        addressLayout.setClickable(false);
                        userEmailView.setVisibility(View.VISIBLE);
                        userEmailView.setText(getString(R.string.myprofile_login));
                        loginButton.setVisibility(View.VISIBLE);
                        userNameView.setVisibility(View.GONE);
                        editProfileLayout.setVisibility(View.GONE);
                        loginButton.setText(getString(R.string.title_login));
                        deleteAccountView.setEnabled(false);
                    }

                }
            }
        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorTags.CATEGORY, ErrorTags.TYPE,
                    getClass().getSimpleName()).execute();
        }

    }

    /**
     * Forwards a request to BaseActivity.sendRequest with this fragment's messenger. When the
     * fragment has no activity the request is dropped without any message.
     */
    public void sendToActivity(int messageType, Bundle bundle) {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).sendRequest(messageType, bundle, messenger);
        }
    }

    /**
     * Fetches the "account" config with an empty JSON body. Its result replaces integrations and
     * the feature rows and then asks for the login status.
     */
    private void loadAccountConfig() {
        GetConfigHandler getConfigHandler = new GetConfigHandler(activity.getApplicationContext(),
                "account",
                new JSONObject());
        getConfigHandler
                .sendRequest()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new DisposableObserver() {

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // A failed fetch shows a check-internet message, but only while attached,
                        // because getString needs an attached fragment.
                        if (isAdded()) {
                            showMessage(getString(R.string.check_internet));
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        handleConfig((ConfigModel) o);
                    }

                    // Ignores results that arrive after the fragment is detached. Any exception in
                    // processing is swallowed, which also skips the login-status request at the
                    // end.
                    public void handleConfig(ConfigModel configModel) {
                        try {
                            if (isAdded()) {
                                if (configModel.object1 != null) {
                                    // object1 is cast unchecked to the integration list and
                                    // replaces the old one, and the WebViews are rebuilt from it.
                                    integrations = (ArrayList<IntegrationsModel>) configModel.object1;
                                    refreshIntegrations();
                                }
                                if (configModel.object3 != null) {
                                    // object3 holds the JSON array of feature headers that
                                    // renderFeatures turns into rows.
                                    JSONArray headers = ((JSONArray) configModel.object3);
                                    renderFeatures(headers);
                                }
                                // The login status is asked for after every config load, so the
                                // rows' enabled state is set again after they are rebuilt.
                                requestLoginStatus();
                            }
                        } catch (Exception exception) {

                        }
                    }
                });
    }

    /**
     * Rebuilds the feature rows from the header array. Each entry with show true becomes a row,
     * and entries that resolve to a feature link also get an icon, a badge, a tag and a click
     * target.
     */
    public void renderFeatures(JSONArray headers) {
        try {
            // Declared outside the loop, so an entry without a title carries the previous entry's
            // title into its click listener and analytics, even though its own title view stays
            // empty.
            String featureTitle = "";
            featuresLayout.removeAllViews();
            // The layout is made visible when there are entries but is not hidden here when the
            // array is empty.
            if (headers.length() > 0) {
                featuresLayout.setVisibility(View.VISIBLE);
            }
            for (int i = 0; i < headers.length(); i++) {
                JSONObject json = headers.getJSONObject(i);
                // Inflated with no parent, so the row gets no layout params from XML. They are set
                // explicitly before it is added.
                View lineItemView = inflater.inflate(R.layout.user_profile35_line_item, null);
                TextView titleView = lineItemView.findViewById(R.id.profile_35_line_item_title_textview);
                // Entries missing "show", or with show false, are skipped and no row is added.
                if (json.has("show") && json.getBoolean("show")) {

                    if (json.has("title")) {
                        featureTitle = json.getString("title");
                        titleView.setText(json.getString("title"));
                    }
                    // "id" is required. A missing id throws JSONException, and the catch at the
                    // end stops the loop, so later entries get no rows.
                    String featureId = json.getString("id");
                    // An empty link response still adds the row with its title, but with no icon,
                    // tag or click listener.
                    String featureLinkStringResponse = appHelper.getFeatureLink(featureId);
                    String appFeatureId;
                    String layoutId;
                    String iconUrl;
                    if (!TextUtils.isEmpty(featureLinkStringResponse)) {
                        JSONObject featurelinkJson = new JSONObject(featureLinkStringResponse);
                        iconUrl = appHelper.getIconUrl(featurelinkJson);
                        appFeatureId = featurelinkJson.getString("app_feature_id");
                        String featureNodeId = featurelinkJson.getString("feature_id");
                        layoutId = featurelinkJson.getString("layout_id");
                        // Only rows whose linked feature_id is "31" show a count badge, and the
                        // code reads that count from one of three sources.
                        if (featureNodeId.equals("31")) {
                            TextView messageCountView = lineItemView.findViewById(R.id.profile_35_line_item_badge_count);
                            // The CleverTap inbox layout takes its count from AppDataHandler's
                            // unread count. Below 1 the badge is hidden, otherwise the number
                            // shows on a coloured circle.
                            if (!TextUtils.isEmpty(layoutId) && layoutId.equals(getString(R.string.layout_id_ct_notification_app_inbox))) {
                                int countInt = AppDataHandler.getInstance(activity).getUnreadCount();
                                if (countInt < 1) {
                                    messageCountView.setVisibility(View.GONE);
                                } else {
                                    messageCountView.setText(String.valueOf(countInt));
                                    messageCountView.setVisibility(View.VISIBLE);
                                    messageCountView.setTextColor(appHelper.getBadgeTextColor(featureNodeId));
                                    messageCountView.setBackground(badgeBackground(featureNodeId));
                                }

                            } else {
                                // The other app-inbox layout uses the same unread count and the
                                // same badge styling.
                                if (!TextUtils.isEmpty(layoutId) && layoutId.equals(getString(R.string.layout_id_notification_app_inbox))) {
                                    int countInt = AppDataHandler.getInstance(activity).getUnreadCount();
                                    if (countInt < 1) {
                                        messageCountView.setVisibility(View.GONE);
                                    } else {
                                        messageCountView.setText(String.valueOf(countInt));
                                        messageCountView.setVisibility(View.VISIBLE);
                                        Drawable indicatorDrawable = getResources().getDrawable(R.drawable.circle_background);
                                        int color = appHelper.getBadgeColor(featureNodeId);
                                        indicatorDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                                        messageCountView.setTextColor(appHelper.getBadgeTextColor(featureNodeId));
                                        messageCountView.setBackground(badgeBackground(featureNodeId));
                                    }

                                } else {
                                    // Any other layout on this feature uses
                                    // AppConfig.notificationCount, the same value badgeReceiver
                                    // reads when it refreshes these badges.
                                    int countInt = AppConfig.notificationCount;
                                    if (countInt < 1) {
                                        messageCountView.setVisibility(View.GONE);
                                    } else {
                                        messageCountView.setText(String.valueOf(countInt));
                                        messageCountView.setVisibility(View.VISIBLE);

                                        Drawable indicatorDrawable = getResources().getDrawable(R.drawable.circle_background);
                                        int color = appHelper.getBadgeColor(featureNodeId);
                                        indicatorDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                                        messageCountView.setTextColor(appHelper.getBadgeTextColor(featureNodeId));
                                        messageCountView.setBackground(badgeBackground(featureNodeId));

                                    }
                                }
                            }


                        }


                        if (!TextUtils.isEmpty(iconUrl)) {
                            ImageView itemImageView = lineItemView.findViewById(R.id.profile_35_line_item_imageView);
                            ImageLoaderFactory.with(activity).load(iconUrl).fit().centerCrop().into(itemImageView);
                        }
                        // The tag is a string copy of the link JSON made before any click, so
                        // badgeReceiver later parses the unchanged feature_id and layout_id even
                        // after the click handler adds container_id to the live object.
                        lineItemView.setTag(featurelinkJson.toString());
                        // Final copies for the anonymous listener. finalJson is the same object as
                        // featurelinkJson, so each click's container_id write stays on it for
                        // later clicks.
                        JSONObject finalJson = featurelinkJson;
                        String finalAppFeatureTitle = featureTitle;
                        String finalLayoutId = layoutId;
                        String finalAppFeatureId = appFeatureId;
                        lineItemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // The CleverTap inbox layout opens container "0" directly. The
                                    // other inbox layout goes through openNotificationInbox with
                                    // the row's title.
                                    if (!TextUtils.isEmpty(finalLayoutId)
                                            && finalLayoutId.equals(getString(R.string.layout_id_ct_notification_app_inbox))) {
                                        finalJson.put("container_id", "0");
                                        Bundle containerArgs = new Bundle();
                                        containerArgs.putString("app_details", appInfo.getAppDetails(activity).toString());
                                        containerArgs.putString("feature_details", finalJson.toString());
                                        containerArgs.putString("app_feature_id", finalAppFeatureId);
                                        Intent intent = new Intent(activity, MainActivityContainer.class);
                                        intent.putExtra("feature_details", finalJson.toString());
                                        activity.startActivity(intent);
                                    } else if (!TextUtils.isEmpty(finalLayoutId)
                                            && finalLayoutId.equals(getString(R.string.layout_id_notification_app_inbox))) {
                                        AnalyticsTracker.ImageLoader.openNotificationInbox(activity, finalAppFeatureTitle);
                                    }
                                    else {
                                        // Tab features with a non-empty app feature id get a
                                        // container_id mapped from their feature id and open
                                        // directly in MainActivityContainer. The others go through
                                        // openFeature, which may navigate inside the host instead.
                                        if (appHelper.isTabFeature(finalAppFeatureId)) {
                                            if (!TextUtils.isEmpty(finalAppFeatureId)) {
                                                // Mapping: more becomes "7", profile "5", cart "2",
                                                // categories CONTAINER_CATEGORY, home "8", image
                                                // gallery CONTAINER_IMAGES_GRID, "31" stays "31",
                                                // and "32" becomes CONTAINER_SEARCH. Any other id
                                                // leaves container_id as it was.
                                                if (getString(R.string.config_shop_more).equalsIgnoreCase(featureNodeId)) {
                                                    finalJson.put("container_id", "7");
                                                } else if (getString(R.string.config_shop_profile).equalsIgnoreCase(featureNodeId)) {
                                                    finalJson.put("container_id", "5");
                                                } else if (getString(R.string.config_shop_cart).equalsIgnoreCase(featureNodeId)) {
                                                    finalJson.put("container_id", "2");
                                                } else if (getString(R.string.config_shop_categories).equalsIgnoreCase(featureNodeId)) {
                                                    finalJson.put("container_id", "CONTAINER_CATEGORY");
                                                } else if (getString(R.string.config_shop_home).equalsIgnoreCase(featureNodeId)) {
                                                    finalJson.put("container_id", "8");
                                                } else if (getString(R.string.config_shop_image_gallery).equalsIgnoreCase(featureNodeId)) {
                                                    finalJson.put("container_id", "CONTAINER_IMAGES_GRID");
                                                }else if ("31".equalsIgnoreCase(featureNodeId)) {
                                                    finalJson.put("container_id", "31");
                                                }else if ("32".equalsIgnoreCase(featureNodeId)) {
                                                    finalJson.put("container_id", "CONTAINER_SEARCH");
                                                }
                                                Bundle containerArgs = new Bundle();
                                                containerArgs.putString("app_details", appInfo.getAppDetails(activity).toString());
                                                containerArgs.putString("feature_details", finalJson.toString());
                                                containerArgs.putString("app_feature_id", finalAppFeatureId);
                                                Intent intent = new Intent(activity, MainActivityContainer.class);
                                                intent.putExtra("feature_details", finalJson.toString());
                                                activity.startActivity(intent);
                                                eventLogger.sendFeatureLinkedEvent(activity,
                                                        finalAppFeatureId,
                                                        finalAppFeatureTitle,
                                                        getString(R.string.source_screen_account));
                                            } else {
                                                openFeature(finalJson, featureNodeId, finalAppFeatureId);
                                                eventLogger.sendFeatureLinkedEvent(activity,
                                                        finalAppFeatureId,
                                                        finalAppFeatureTitle,
                                                        getString(R.string.source_screen_account));
                                            }
                                        } else {
                                            openFeature(finalJson, featureNodeId, finalAppFeatureId);
                                            eventLogger.sendFeatureLinkedEvent(activity,
                                                    finalAppFeatureId,
                                                    finalAppFeatureTitle,
                                                    getString(R.string.source_screen_account));
                                        }
                                    }
                                    // The feature id is passed as the "source" value and the
                                    // feature title as the event name.
                                    logFeatureEvent(finalAppFeatureId, finalAppFeatureTitle);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    LinearLayout.LayoutParams layoutParams;
                    // Both dimensions are MATCH_PARENT, and the top margin comes from the
                    // top_margin_10 dimension resource, converted to whole pixels by the int cast.
                    layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    float dpi = getResources().getDimension(R.dimen.top_margin_10);
                    layoutParams.topMargin = (int) dpi;
                    lineItemView.setLayoutParams(layoutParams);
                    featuresLayout.addView(lineItemView);

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets container_id from the feature id using the same mapping as the tab branch, except that
     * "32" has no case here. It then opens the feature as a new container activity or through the
     * host. Exceptions are swallowed.
     */
    public void openFeature(JSONObject jsonObject, String featureNodeId, String finalAppFeatureId) {
        try {
            if (getString(R.string.config_shop_more).equalsIgnoreCase(featureNodeId)) {
                jsonObject.put("container_id", "7");
            } else if (getString(R.string.config_shop_profile).equalsIgnoreCase(featureNodeId)) {
                jsonObject.put("container_id", "5");
            } else if (getString(R.string.config_shop_cart).equalsIgnoreCase(featureNodeId)) {
                jsonObject.put("container_id", "2");
            } else if (getString(R.string.config_shop_categories).equalsIgnoreCase(featureNodeId)) {
                jsonObject.put("container_id", "CONTAINER_CATEGORY");
            } else if (getString(R.string.config_shop_home).equalsIgnoreCase(featureNodeId)) {
                jsonObject.put("container_id", "8");
            } else if (getString(R.string.config_shop_image_gallery).equalsIgnoreCase(featureNodeId)) {
                jsonObject.put("container_id", "CONTAINER_IMAGES_GRID");
            }else if ("31".equalsIgnoreCase(featureNodeId)) {
                jsonObject.put("container_id", "31");
            }

            // Inside MainActivityContainer a new container activity is stacked. Otherwise the host
            // CartHost navigates to the feature itself, with "more_page" and an empty ConfigModel.
            if (isInMainContainer) {
                Bundle containerArgs = new Bundle();
                containerArgs.putString("app_details", appInfo.getAppDetails(activity).toString());
                containerArgs.putString("feature_details", jsonObject.toString());
                containerArgs.putString("app_feature_id", finalAppFeatureId);
                Intent intent = new Intent(activity, MainActivityContainer.class);
                intent.putExtra("feature_details", jsonObject.toString());
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            } else {
                ConfigModel model = new ConfigModel();
                host.navigateToFeature(finalAppFeatureId, "more_page", model);
            }
        } catch (Exception e) {

        }
    }

    /**
     * On pull_notifications_update_broadcast it updates the badge counts on the existing feature
     * rows without rebuilding them. Nothing happens when AppConfig.isBadgeCountEnabled is false.
     */
    private BroadcastReceiver badgeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppConfig.isBadgeCountEnabled) {
                try {
                    if (featuresLayout != null && featuresLayout.getChildCount() > 0) {
                        for (int i = 0; i < featuresLayout.getChildCount(); i++) {
                            View featuresLineItemView = featuresLayout.getChildAt(i);
                            // Rows without a tag, those whose feature link was empty, are skipped.
                            // Tagged rows are parsed back from the link JSON string set in
                            // renderFeatures.
                            if (featuresLineItemView.getTag() != null) {
                                JSONObject features = new JSONObject(featuresLineItemView.getTag().toString());
                                String featureNodeId = features.getString("feature_id");
                                String layoutId = features.getString("layout_id");
                                if (featureNodeId.equals("31")) {
                                    TextView messageCountView = featuresLineItemView.findViewById(R.id.profile_35_line_item_badge_count);
                                    // Only two count sources are checked here: the app-inbox
                                    // layout uses the unread count and every other layout uses
                                    // AppConfig.notificationCount. A count below 1 hides the
                                    // badge.
                                    if (!TextUtils.isEmpty(layoutId) && layoutId.equals(getString(R.string.layout_id_notification_app_inbox))) {
                                        int countInt = AppDataHandler.getInstance(activity).getUnreadCount();
                                        if (countInt < 1) {
                                            messageCountView.setVisibility(View.GONE);
                                        } else {
                                            messageCountView.setText(String.valueOf(countInt));
                                            messageCountView.setVisibility(View.VISIBLE);
                                            Drawable indicatorDrawable = getResources().getDrawable(R.drawable.circle_background);
                                            int color = appHelper.getBadgeColor(featureNodeId);
                                            indicatorDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                                            messageCountView.setTextColor(appHelper.getBadgeTextColor(featureNodeId));
                                            messageCountView.setBackground(badgeBackground(featureNodeId));
                                        }

                                    } else {
                                        int countInt = AppConfig.notificationCount;
                                        if (countInt < 1) {
                                            messageCountView.setVisibility(View.GONE);
                                        } else {
                                            messageCountView.setText(String.valueOf(countInt));
                                            messageCountView.setVisibility(View.VISIBLE);

                                            Drawable indicatorDrawable = getResources().getDrawable(R.drawable.circle_background);
                                            int color = appHelper.getBadgeColor(featureNodeId);
                                            indicatorDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                                            messageCountView.setTextColor(appHelper.getBadgeTextColor(featureNodeId));
                                            messageCountView.setBackground(badgeBackground(featureNodeId));

                                        }
                                    }

                                }

                            }
                        }

                    }
                } catch (Exception e) {

                }

            }

        }
    };

    /**
     * Unregisters the three receivers registered in onCreateView before the view goes away,
     * because their handlers update views of this layout.
     */
    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(badgeReceiver);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(configReceiver);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(userUpdateReceiver);
        super.onDestroyView();
    }

    /**
     * Unregisters the same three receivers again when the fragment itself is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(badgeReceiver);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(configReceiver);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(userUpdateReceiver);
    }

    /**
     * Reloads the whole account config, integrations and feature rows, when
     * profile_page_content_update_broadcast arrives.
     */
    BroadcastReceiver configReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadAccountConfig();
        }
    };

    /**
     * Asks for the login status again when user_update_broadcast arrives, so the labels and
     * enabled rows follow the new state.
     */
    private BroadcastReceiver userUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            requestLoginStatus();
        }
    };


    public class WebAppBridge extends BaseWebBridge {
        private Context context;

        public WebAppBridge(Context c) {
            super(c);
            context = c;
        }

        /**
         * openURLNew handles two kinds of request. A "type" of "in_app" opens container "4" for
         * result 301, and anything else posts to the given "url" and shows the returned HTML in a
         * dialog, but only when isIntegrationUrl accepts that URL.
         */
        @JavascriptInterface
        public void openURLNew(String dataJson) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(dataJson);
                // A missing "type" counts as an empty string, so the request falls through to the
                // URL path.
                String type = jsonObject.has("type") ? jsonObject.getString("type") : "";
                if (type.equals("in_app")) {
                    AppDetailsHelper appDetailsHelper = new AppDetailsHelper();
                    final JSONObject newContainerArgs = new JSONObject();
                    // getString throws when "title" is missing. The catch below then returns, so
                    // an in_app request without a title does nothing.
                    String name = jsonObject.getString("title");
                    if (!TextUtils.isEmpty(name))
                        newContainerArgs.put("feature_name", name);
                    else
                        newContainerArgs.put("feature_name", "");
                    newContainerArgs.put("container_id", "4");
                    newContainerArgs.put("app_details", appDetailsHelper.getAppDetails(activity));
                    JSONObject params = appDetailsHelper.getRequestParams(activity, null);
                    Iterator<String> iterator = params.keys();
                    while (iterator.hasNext()) {

                        try {
                            String key = iterator.next();
                            // The app's request parameters are merged into the page's JSON and
                            // overwrite any keys with the same name. Keys that fail are skipped
                            // one by one.
                            jsonObject.put(key, params.get(key));
                        } catch (Exception e) {
                        }
                    }
                    newContainerArgs.put("elements_json", jsonObject);
                    Intent intent = new Intent(activity, MainActivityContainer.class);
                    intent.putExtra("feature_details", newContainerArgs.toString());
                    // Request code 301 makes onActivityResult redraw the integrations when the
                    // in-app page closes.
                    startActivityForResult(intent, 301);
                    return;
                }


            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            try {
                // A missing "url" throws and the empty catch ends the call quietly.
                String api_url = jsonObject.getString("url");
                if (!isIntegrationUrl(api_url)) {
                    return;
                }
                // Request parameters are merged into the page JSON the same way as in the in_app
                // branch, overwriting keys with the same name.
                JSONObject params = AppDetailsHelper.getInstance().getRequestParams(activity, null);
                Iterator<String> iterator = params.keys();
                while (iterator.hasNext()) {

                    try {
                        String key = iterator.next();
                        jsonObject.put(key, params.get(key));
                    } catch (Exception e) {
                    }
                }

                JSONObject headerParams = new JSONObject();
                try {
                    headerParams.put("Version-No", String.valueOf(92L));
                } catch (Exception e) {
                }

                // The request runs on a new thread and results come back on the main thread, so
                // showHtmlDialog can build a Dialog there even though this method was called from
                // a WebView thread.
                new IntegrationHandler.Request(api_url, jsonObject, headerParams)
                        .getObservable()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.newThread())
                        .subscribe(new DisposableObserver() {
                            @Override
                            public void onNext(Object o) {
                                showHtml((String) o);
                            }

                            public void showHtml(String html) {
                                if (!TextUtils.isEmpty(html)) {
                                    showHtmlDialog(html);
                                }
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                // A failed request hides the whole top integration area, not only
                                // the dialog content.
                                topIntegrationsLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            } catch (Exception e) {

            }
        }

        /**
         * Accepts a URL only when its host and scheme both equal, ignoring case, the host and
         * scheme of some integration's value. Path, query and port are not compared, and an
         * integration with a null value is skipped.
         */
        private boolean isIntegrationUrl(String url) {
            if (integrations == null || url == null) {
                return false;
            }
            Uri target = Uri.parse(url);
            String targetHost = target.getHost();
            // URLs with no host or scheme, such as relative paths, are rejected before the loop.
            if (targetHost == null || target.getScheme() == null) {
                return false;
            }
            for (IntegrationsModel model : integrations) {
                String value = model.getValue();
                if (value == null) {
                    continue;
                }
                Uri allowed = Uri.parse(value);
                if (targetHost.equalsIgnoreCase(allowed.getHost())
                        && target.getScheme().equalsIgnoreCase(allowed.getScheme())) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Shows the returned HTML in a title-less, cancelable dialog. It is loaded with loadData
         * and no base URL, so relative links in it do not resolve against the integration's
         * address.
         */
        private void showHtmlDialog(String response) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.webview_integrations);
            dialog.setCancelable(true);
            WebView webView = dialog.findViewById(R.id.webview_1_webview);
            DotProgressBar progressBar = dialog.findViewById(R.id.webview_1_progressBar);
            progressBar.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.setWebViewClient(new WebViewClient());
            webView.loadData(response.toString(), "text/html; charset=UTF-8", null);
            webView.getSettings().setJavaScriptEnabled(true);
            // A new bridge is attached, so pages inside the dialog can call the same AndroidBridge
            // methods, including another openURLNew.
            webView.addJavascriptInterface(new WebAppBridge(activity), "AndroidBridge");
            dialog.show();
        }

        /**
         * Opens the login or the register screen when the page names "loginscreen" or
         * "registerscreen" as app_feature_id. A missing key becomes an empty string, which matches
         * no case, and errors are swallowed.
         */
        @JavascriptInterface
        public void redirectTo(String dataJson) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                String type = "";
                JSONObject jsonObject = new JSONObject(dataJson);
                if (jsonObject.has("app_feature_id")) {
                    type = jsonObject.getString("app_feature_id");
                }
                switch (type) {
                    case "loginscreen":
                        // Same login flow as the login button: the application's custom login
                        // first, otherwise LoginActivity for result 201.
                        if (!MyApplication.getInstance().launchCustomLogin(requireActivity())) {
                            Intent intent = new Intent(activity, LoginActivity.class);
                            intent.putExtra("is_guest_login", false);
                            intent.putExtra("isFromPlaceOrder",true);
                            intent.putExtra(getString(R.string.tag_analytics_macro_source_screen),getString(R.string.tag_source_screen_my_profile));
                            startActivityForResult(intent, 201);
                            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }

                        break;
                    case "registerscreen":
                        Intent registerIntent = new Intent(activity, LoginRegisterActivity.class);
                        // FLAG_ACTIVITY_CLEAR_TOP makes an existing LoginRegisterActivity in the
                        // task come to the front, and the activities above it are closed.
                        registerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(registerIntent, 202);
                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        break;

                }
            } catch (Exception e) {

            }

        }

        /**
         * Opens the system share sheet with the page's text as plain text, titled with the app
         * name. Errors are swallowed.
         */
        @Override
        @JavascriptInterface
        public void shareData(String text) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(share, "Sharing via " + getString(R.string.app_name)));
            } catch (Exception e) {

            }
        }
    }

    /**
     * Tracks the event named by the first argument, with this page as source screen and the
     * outcome message under the reset_password key.
     */
    private void logPasswordEvent(String string, String passwordUpdated) {
        try {
            LinkedHashMap<String, Object> productParams = new LinkedHashMap<>();
            productParams.put(getString(R.string.tag_analytics_macro_source_screen), activity.getString(R.string.tag_source_screen_my_profile));
            productParams.put(getString(R.string.reset_password), passwordUpdated);
            appHelper.trackEvent(string, productParams);

        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorTags.CATEGORY, ErrorTags.TYPE, getClass()
                    .getSimpleName()).execute();
        }
    }

    /**
     * Builds and shows the change-password bottom sheet. It checks both fields on confirm and,
     * when they are valid and the device is online, calls updatePassword with the confirmed value.
     */
    public void showChangePasswordDialog() {
        passwordDialog = new BottomSheetDialog(activity);
        passwordDialog.getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
        View view = getLayoutInflater().inflate(R.layout.item_change_password, null);
        final EditText passwordField = view.findViewById(R.id.editText_password);
        final EditText confirmPasswordField = view.findViewById(R.id.editText_confirm_password);
        final TextView confirmButton = view.findViewById(R.id.btnEdit_profile);
        TextView titleView = view.findViewById(R.id.title_textView);
        TextView password = view.findViewById(R.id.txt_password);
        TextView confirmPassword = view.findViewById(R.id.confirm_password);
        TextInputLayout confirmPasswordTextInputLayout = view.findViewById(R.id.confirm_password_TextInputLayout);
        TextInputLayout passwordTextInputLayout = view.findViewById(R.id.password_TextInputLayout);
        ImageView passwordImageView = view.findViewById(R.id.password_imageView);
        // The visibility toggle starts hidden and is shown on the first confirm tap.
        passwordImageView.setVisibility(View.GONE);
        DotProgressBar dotProgressBar = view.findViewById(R.id.btnEdit_profile_progressBar);
        // The toggle works only when the field has text. A null transformation means plain text is
        // showing, so it switches to masked, and the reverse. The cursor is moved back to the end
        // each time, because changing the transformation resets it.
        passwordImageView.setOnClickListener(view1 -> {
            String cPassword = passwordField.getText().toString().trim();
            if (!TextUtils.isEmpty(cPassword)) {
                if (passwordField.getTransformationMethod() == null) {
                    passwordField.setTransformationMethod(new PasswordTransformationMethod());
                    passwordField.setSelection(passwordField.getText().length());
                    passwordImageView.setImageDrawable(getResources().getDrawable(R.drawable.eye_invisiable));
                } else {
                    passwordField.setTransformationMethod(null);
                    passwordField.setSelection(passwordField.getText().length());
                    passwordImageView.setImageDrawable(getResources().getDrawable(R.drawable.eye_visable));
                }
            } else {
                showMessage(getString(R.string.please_enter_password));
            }

        });
        passwordDialog.setContentView(view);
        passwordDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // 3 is BottomSheetBehavior.STATE_EXPANDED, so the sheet opens fully instead of at
                // its peek height.
                BottomSheetBehavior.from(((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet)).setState(3);
            }
        });


        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean shouldProceed = false;
                passwordImageView.setVisibility(View.VISIBLE);
                String cPassword = passwordField.getText().toString();
                String confirmPassword = confirmPasswordField.getText().toString();
                // An empty password shows a styled error on its own field. setError("") comes
                // first so the spanned error replaces any earlier text.
                if (TextUtils.isEmpty(cPassword)) {
                    passwordTextInputLayout.setError("");
                    passwordTextInputLayout.requestFocus();
                    String errorString = getString(R.string.please_enter_password);
                    SpannableString error = new SpannableString(errorString);
                    error.setSpan(errorSpan, 0, error.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    passwordTextInputLayout.setError(error);
                    passwordTextInputLayout.setErrorEnabled(true);
                } else {
                    // Fewer than 5 characters only shows a message and blocks the update. For
                    // example "abcd" is refused and "abcde" passes this check.
                    if (cPassword.length() < 5) {
                        showMessage(getString(R.string.short_password_msg));
                    } else {
                        shouldProceed = true;
                    }
                    passwordTextInputLayout.setErrorEnabled(false);
                }
                // The confirm field is checked for emptiness only after the password passed. When
                // the password failed, the else branch runs instead.
                if (shouldProceed && TextUtils.isEmpty(confirmPassword)) {
                    shouldProceed = false;
                    confirmPasswordTextInputLayout.setError("");
                    confirmPasswordTextInputLayout.requestFocus();
                    String errorString = getString(R.string.please_enter_confirm_password);
                    SpannableString error = new SpannableString(errorString);
                    error.setSpan(errorSpan, 0, error.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    confirmPasswordTextInputLayout.setError(error);
                    confirmPasswordTextInputLayout.setErrorEnabled(true);
                } else {
                    // With a password present, a confirmation shorter than 5 or one that differs
                    // blocks the update. For example "abcde" and "abcdf" give the mismatch
                    // message.
                    if (!TextUtils.isEmpty(cPassword)) {
                        if (confirmPassword.length() < 5) {
                            showMessage(getString(R.string.short_password_msg));
                            shouldProceed = false;
                        } else if (!cPassword.equals(confirmPassword)) {
                            showMessage(getString(R.string.unmatch_password_msg));
                            shouldProceed = false;
                        }
                    }
                    confirmPasswordTextInputLayout.setErrorEnabled(false);
                }
                if (shouldProceed) {
                    // Also refuses to start while a previous update is still running.
                    if (networkUtil.isConnected() && !isPasswordUpdating) {
                        updatePassword(confirmPassword, dotProgressBar, confirmButton);
                    } else {
                        showMessage(getString(R.string.internet_unavailble));
                    }
                }
            }


        });
        passwordDialog.show();
    }

    /**
     * Sends the new password through UpdateCustomerHandler. While it runs, the progress dots
     * replace the confirm button and isPasswordUpdating blocks a second submit.
     */
    public void updatePassword(String pQuestion, DotProgressBar dotProgressBar, TextView confirmButton) {
        dotProgressBar.setVisibility(View.VISIBLE);
        confirmButton.setVisibility(View.GONE);
        isPasswordUpdating = true;
        new UpdateCustomerHandler(-1, null, activity, "", "", "", "", pQuestion, new TaskCallback() {
            @Override
            public void onTaskCompleted(Object result) {
                isPasswordUpdating = false;
                if (passwordDialog != null && passwordDialog.isShowing()) {
                    passwordDialog.dismiss();
                }
                // On success the sheet closes, the button comes back and the user is told to log
                // in again.
                showMessage(getString(R.string.password_successfully_updated));
                dotProgressBar.setVisibility(View.GONE);
                confirmButton.setVisibility(View.VISIBLE);
                // Sent with activity.sendBroadcast, a system-wide broadcast rather than
                // LocalBroadcastManager, so only receivers registered with the Context receive it.
                Intent i = new Intent("logout_broadcast");
                activity.sendBroadcast(i);
                // The session-expired alert's positive action sends the same logout request (code
                // 23) as the logout dialog and can restart the splash under the same conditions.
                showAlert(getString(R.string.session_expire), false, new AlertCallback() {
                    @Override
                    public void onPositiveClick() {
                        AnalyticsLogger.log("Base-logout-setOnClickListener");
                        Bundle bundle2 = new Bundle();
                        bundle2.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_my_profile));
                        sendToActivity(23, bundle2);
                        if (AppConfig.splashFeatures.size() > 0 &&
                                AppConfig.splashFeatures.get(0).getId().equals("loginscreen")
                                && !AppConfig.appDetails.is_preview_app()
                        ) {
                            activity.finish();
                            Intent intent = new Intent(activity, SplashActivity.class);
                            startActivity(intent);
                        }
                    }
                });
                logPasswordEvent("Password Updated", getString(R.string.password_successfully_updated));

            }

            @Override
            public void onTaskFailed(Object result) {
                // On failure only the button state is restored. The sheet stays open so the user
                // can try again.
                isPasswordUpdating = false;
                dotProgressBar.setVisibility(View.GONE);
                confirmButton.setVisibility(View.VISIBLE);
                showMessage(getString(R.string.password_updated_failed));
                logPasswordEvent("Password Updated", getString(R.string.password_updated_failed));
            }
        }).start();
    }

    /**
     * Called by DeleteAccountDialog once deletion is confirmed. When offline it shows a
     * check-internet toast, otherwise it shows a transparent loading overlay and sends code 62.
     */
    @Override
    public void onDeleteAccountConfirmed() {
        if (!NetworkConnectivity.getInstance(activity).isConnected()) {
            String error = activity.getResources().getString(R.string.check_internet);
            Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
        } else {
            Bundle bundle = new Bundle();
            bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_value_my_profile));
            // The overlay is made transparent, so only the loader shows over the profile while the
            // deletion runs.
            loaderContainer.findViewById(R.id.product_details_transparent_view)
                    .setBackgroundColor(ContextCompat.getColor(activity, R.color.transparent));
            loaderContainer.setVisibility(View.VISIBLE);
            sendToActivity(62, bundle);
        }
    }

    /**
     * Required by CTInboxListener. Nothing happens here when the inbox is ready.
     */
    @Override
    public void inboxDidInitialize() {

    }

    /**
     * Required by CTInboxListener. Badge counts on this screen are updated only by renderFeatures
     * and badgeReceiver, not here.
     */
    @Override
    public void inboxMessagesDidUpdate() {

    }

    /**
     * Builds the circular badge background tinted with the feature's badge colour using SRC_ATOP.
     * A white colour is swapped for black, so a Color.WHITE setting gives a black circle.
     */
    private Drawable badgeBackground(String featureNodeId) {
        final Drawable background = getResources().getDrawable(R.drawable.circle_background);
        int fillColor = appHelper.getBadgeColor(featureNodeId);
        if (fillColor == Color.WHITE) {
            fillColor = Color.BLACK;
        }
        background.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(fillColor,
                BlendModeCompat.SRC_ATOP));
        return background;
    }
}
