package com.brivadex.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.brivadex.MyApplication;
import com.brivadex.b.MenuHost;
import com.brivadex.cart.NetworkUtils;
import com.brivadex.common.FragmentCommunication;
import com.brivadex.logging.CartHost;
import com.brivadex.logging.AnalyticsLogger;
import com.brivadex.logging.AppHelper;

import org.json.JSONObject;

import java.util.ArrayList;

import io.reactivex.disposables.CompositeDisposable;
import plobalapps.android.baselib.callbacks.AlertCallback;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.service.RequestService;
import plobalapps.android.baselib.utils.AppDataHandler;

/**
 * Base of the app's activities. It binds the app's request service and sends it the screens'
 * requests (a Message with what = request code, the request Bundle and the Messenger that gets the
 * reply), sets up the common toolbar views, and holds the helper objects, preferences and dialogs
 * that the screens share.
 */
public class BaseActivity extends AppCompatActivity implements FragmentCommunication {

    /** The app's helper object (configuration, theme, formatting, analytics); the names below are the same object. */
    public AppHelper baseHelper;
    public AppHelper analyticsTracker;
    public AppHelper priceHelper;
    public AppHelper utility;
    public AppHelper checkoutTracker;
    public AppHelper trackingHelper;
    public AppHelper analyticsHelper;

    /** The connectivity check; the names below are the same object. */
    public NetworkUtils.Checker connectivityChecker;
    public NetworkUtils.Checker connectionDetector;
    public NetworkUtils.Checker networkChecker;
    public NetworkUtils.Checker networkHelper;
    public NetworkUtils.Checker internetHelper;

    /** The app's preferences (the file named after the package); the names below are the same object. */
    public SharedPreferences appPreferences;
    public SharedPreferences preferences;
    public SharedPreferences sharedPreferences;
    public SharedPreferences mainSharedPreferences;

    /** Subscriptions that end with the screen. */
    public CompositeDisposable disposables = new CompositeDisposable();

    /** Common views of the screen's layout, found by id name when the content is set (null when absent). */
    public Toolbar toolbar;
    public View toolbarContainer;
    public ImageView backArrow;
    public View headerCartView;
    public TextView headerCartCount;
    public TextView cartCountView;
    protected TextView toolbarTitleView;
    protected View supportChatButton;

    private Messenger serviceMessenger;
    private boolean serviceBound;
    private boolean bindRequested;
    private final ArrayList<Message> pendingMessages = new ArrayList<>();

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceMessenger = new Messenger(service);
            serviceBound = true;
            ArrayList<Message> queued = new ArrayList<>(pendingMessages);
            pendingMessages.clear();
            for (Message message : queued) {
                deliver(message);
            }
            BaseActivity.this.onServiceConnected(name, service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceMessenger = null;
            serviceBound = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseHelper = AppHelper.getInstance(this);
        analyticsTracker = baseHelper;
        priceHelper = baseHelper;
        utility = baseHelper;
        checkoutTracker = baseHelper;
        trackingHelper = baseHelper;
        analyticsHelper = baseHelper;
        connectivityChecker = new NetworkUtils.Checker(this);
        connectionDetector = connectivityChecker;
        networkChecker = connectivityChecker;
        networkHelper = connectivityChecker;
        internetHelper = connectivityChecker;
        appPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        preferences = appPreferences;
        sharedPreferences = appPreferences;
        mainSharedPreferences = appPreferences;
        bindRequested = bindService(new Intent(this, RequestService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /** The preview's free-trial refusal (PreviewActivity broadcasts it): the screen shows its message. */
    private final BroadcastReceiver freeTrialReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showAlertDialog(intent.getStringExtra("message"), false, null);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter freeTrial = new IntentFilter("custom.intent.action.FreeTrial");
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(freeTrialReceiver, freeTrial, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(freeTrialReceiver, freeTrial);
        }
    }

    @Override
    protected void onPause() {
        unregisterReceiver(freeTrialReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        if (bindRequested) {
            unbindService(serviceConnection);
            bindRequested = false;
            serviceBound = false;
        }
        serviceMessenger = null;
        super.onDestroy();
    }

    // ---- the request service ----

    /**
     * Sends request `code` with `data` to the request service; the reply comes to `replyTo` with the
     * same what. Requests sent before the service is bound are queued and sent once it is.
     */
    public void sendRequest(int code, Bundle data, Messenger replyTo) {
        Message message = Message.obtain(null, code);
        message.setData(data != null ? data : new Bundle());
        message.replyTo = replyTo;
        if (serviceMessenger == null) {
            pendingMessages.add(message);
        } else {
            deliver(message);
        }
    }

    public void sendToService(int code, Bundle data, Messenger replyTo) {
        sendRequest(code, data, replyTo);
    }

    public void sendMessage(int code, Bundle data, Messenger replyTo) {
        sendRequest(code, data, replyTo);
    }

    public void sendServiceRequest(int code, Bundle data, Messenger replyTo) {
        sendRequest(code, data, replyTo);
    }

    public void dispatchRequest(int code, Bundle data, Messenger replyTo) {
        sendRequest(code, data, replyTo);
    }

    public void handleFragmentMessage(int code, Bundle data, Messenger replyTo) {
        sendRequest(code, data, replyTo);
    }

    /** A request whose reply goes to the screen's own handler; screens with a handler override this (or one of the names below). */
    public void sendRequest(int code, Bundle data) {
        sendRequest(code, data, null);
    }

    public void sendToService(int code, Bundle data) {
        sendRequest(code, data);
    }

    public void sendServiceMessage(int code, Bundle data) {
        sendRequest(code, data);
    }

    public void sendServiceRequest(int code, Bundle data) {
        sendRequest(code, data);
    }

    /** Whether the request service is bound. */
    public boolean isServiceBound() {
        return serviceBound;
    }

    /**
     * Called once the request service is bound (queued requests have been sent). Screens override
     * this hook, or one of the two names it calls.
     */
    protected void onServiceConnected(ComponentName name, IBinder service) {
        onServiceBound(name, service);
        onBackgroundServiceConnected(name, service);
    }

    protected void onServiceBound(ComponentName name, IBinder service) {
    }

    protected void onBackgroundServiceConnected(ComponentName name, IBinder service) {
    }

    private void deliver(Message message) {
        try {
            serviceMessenger.send(message);
        } catch (RemoteException e) {
            AnalyticsLogger.log("BaseActivity-sendRequest-failed-" + message.what);
        }
    }

    // ---- toolbar and title ----

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        bindCommonViews();
    }

    private void bindCommonViews() {
        View found = findViewByName("toolbar");
        if (found instanceof Toolbar) {
            toolbar = (Toolbar) found;
            if (getSupportActionBar() == null) {
                try {
                    setSupportActionBar(toolbar);
                } catch (IllegalStateException e) {
                    // the theme already gives the window an action bar
                }
            }
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onToolbarActionClicked();
                }
            });
        }
        toolbarContainer = findViewByName("toolbar_container");
        if (toolbarContainer == null) {
            toolbarContainer = toolbar;
        }
        View back = findViewByName("toolbar_back_arrow");
        if (back instanceof ImageView) {
            backArrow = (ImageView) back;
            backArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onToolbarActionClicked();
                }
            });
        }
        View title = findViewByName("toolbar_title");
        if (title instanceof TextView) {
            toolbarTitleView = (TextView) title;
        }
        headerCartView = findViewByName("header_cart_layout");
        if (headerCartView != null) {
            headerCartView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onHeaderActionClicked();
                }
            });
        }
        View count = findViewByName("header_cart_count");
        if (count instanceof TextView) {
            headerCartCount = (TextView) count;
        }
        supportChatButton = findViewByName("support_chat_button");
        if (supportChatButton != null) {
            supportChatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSupportChat();
                }
            });
        }
    }

    /** The view with the id of that name in the current content, or null. */
    protected View findViewByName(String idName) {
        int id = getResources().getIdentifier(idName, "id", getPackageName());
        return id == 0 ? null : findViewById(id);
    }

    /** The toolbar's navigation (or back arrow) was tapped; the menu screens override this. */
    protected void onToolbarActionClicked() {
        handleToolbarAction();
    }

    /** The default toolbar action: a menu screen opens its drawer, any other screen goes back. */
    public void handleToolbarAction() {
        if (this instanceof MenuHost) {
            ((MenuHost) this).toggleDrawer(true);
        } else {
            onBackPressed();
        }
    }

    /** The header's cart was tapped. */
    public void onHeaderActionClicked() {
        handleHeaderAction();
    }

    /** The default header action: a menu screen switches to its cart feature. */
    public void handleHeaderAction() {
        if (this instanceof MenuHost) {
            ((MenuHost) this).switchToFeature(getString(com.brivadex.R.string.config_shop_cart), "");
        }
    }

    public void setScreenTitle(CharSequence title) {
        CharSequence text = title == null ? "" : title;
        if (toolbarTitleView != null) {
            toolbarTitleView.setText(text);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
        } else if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(text);
        } else if (toolbar != null) {
            toolbar.setTitle(text);
        } else {
            super.setTitle(text);
        }
    }

    public void setToolbarTitle(CharSequence title) {
        setScreenTitle(title);
    }

    public void showTitle(CharSequence title) {
        setScreenTitle(title);
    }

    // ---- requests of the fragments to their host ----

    /** Switches to the tab of that feature type (a cart host's menu), or else closes this screen. */
    @Override
    public void navigateTo(String featureId, String roundFeatureId) {
        if (this instanceof CartHost) {
            ((CartHost) this).openTab(featureId, roundFeatureId);
        } else {
            finish();
        }
    }

    /** Opens the feature with that app_feature_id (through the cart host's openFeature). */
    @Override
    public void navigateTo(String appFeatureId, String source, ConfigModel configModel) {
        if (this instanceof CartHost) {
            ((CartHost) this).openFeature(appFeatureId, source, configModel);
        } else {
            JSONObject feature = baseHelper.findFeature(appFeatureId);
            if (feature != null) {
                Intent intent = new Intent().setClassName(this, CartHost.CONTAINER_SCREEN);
                intent.putExtra("feature_details", feature.toString());
                startActivity(intent);
            }
        }
    }

    // ---- support chat button ----

    public void showSupportChatButton() {
        if (supportChatButton != null) {
            supportChatButton.setVisibility(View.VISIBLE);
        }
    }

    public void hideSupportChatButton() {
        if (supportChatButton != null) {
            supportChatButton.setVisibility(View.GONE);
        }
    }

    /** Opens the support chat; screens that have one override this. */
    public void showSupportChat() {
    }

    protected void hideSupportChat() {
    }

    // ---- messages and dialogs ----

    public void showMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    public void showInternetMessage(String message) {
        showMessage(message);
    }

    public void showToast(String message) {
        showMessage(message);
    }

    public void showAlertMessage(String message) {
        showMessage(message);
    }

    public void showServerMessage(String message) {
        showMessage(message);
    }

    /**
     * An alert with one OK button. With finishOnOk the screen closes after OK; the callback (may be
     * null) hears the OK.
     */
    public void showAlertDialog(String message, final boolean finishOnOk, final AlertCallback callback) {
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (callback != null) {
                            callback.onPositiveClick();
                        }
                        if (finishOnOk) {
                            finish();
                        }
                    }
                })
                .show();
    }

    public void showNotice(String message, boolean finishOnOk, AlertCallback callback) {
        showAlertDialog(message, finishOnOk, callback);
    }

    public void showNotice(String message) {
        showAlertDialog(message, false, null);
    }

    /** Asks the user to update the app; the only way on is the store page. */
    public void showForceUpdateDialog(String message) {
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + getPackageName()));
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                        }
                    }
                })
                .show();
    }

    // ---- preferences, events, cart ----

    public void savePreference(String key, String value) {
        appPreferences.edit().putString(key, value).apply();
    }

    public void savePreference(String key, boolean value) {
        appPreferences.edit().putBoolean(key, value).apply();
    }

    public void logEvent(String name, String value) {
        baseHelper.logEvent(name, value);
    }

    /** Whether the shop's prices include tax. */
    public boolean isTaxIncluded() {
        return baseHelper.isTaxIncluded();
    }

    /** The cart's items as kept on the device. */
    public ArrayList<ShoppingCartItem> getCartItems() {
        ArrayList<ShoppingCartItem> items = AppDataHandler.getInstance(this).getCartItems();
        return items != null ? items : new ArrayList<ShoppingCartItem>();
    }

    /** The app's preferences for screens that read them statically (the same file as appPreferences). */
    public static final class AppPreferences {
        private AppPreferences() {
        }

        private static SharedPreferences prefs() {
            MyApplication app = MyApplication.getInstance();
            return app.getSharedPreferences(app.getPackageName(), MODE_PRIVATE);
        }

        public static String getString(String key, String defaultValue) {
            return prefs().getString(key, defaultValue);
        }

        public static long getLong(String key, long defaultValue) {
            return prefs().getLong(key, defaultValue);
        }

        public static boolean getBoolean(String key, boolean defaultValue) {
            return prefs().getBoolean(key, defaultValue);
        }
    }

    /** The connectivity check for screens that call it statically (NetworkUtils, as connectivityChecker). */
    public static final class ConnectivityChecker {
        private ConnectivityChecker() {
        }

        public static boolean isConnected() {
            return NetworkUtils.isConnected();
        }
    }

    /**
     * Receives "category_broadcast": the category a screen has chosen elsewhere, kept for the
     * screens that read it on resume.
     */
    public static class CategoryBroadcastReceiver extends BroadcastReceiver {
        public static Bundle lastCategory;

        @Override
        public void onReceive(Context context, Intent intent) {
            lastCategory = intent.getExtras();
            AnalyticsLogger.log("category_broadcast-received");
        }
    }
}
