package com.brivadex.cart;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.brivadex.activities.BaseActivity;
import com.brivadex.logging.AnalyticsLogger;
import com.brivadex.logging.AppDetailsHelper;
import com.brivadex.logging.AppHelper;

import ecommerce.plobalapps.shopify.common.PAEventLogger;
import plobalapps.android.baselib.callbacks.AlertCallback;
import plobalapps.android.baselib.utils.AppSettings;

/**
 * Base of the app's fragments (a DialogFragment, so a fragment can also be shown as a sheet). When
 * attached it holds the host activity, the app's preferences and the helper objects the fragments
 * share, and it sends the fragments' requests through the host's request service.
 */
public class BaseFragment extends DialogFragment {

    /** Once the in-app update offer is dismissed it is not offered again in this run of the app. */
    public static boolean skipInAppUpdate;

    /** The host activity; the names below are the same object. */
    public AppCompatActivity activity;
    public AppCompatActivity hostActivity;
    public AppCompatActivity fragmentActivity;

    /** The host as a Context; the names below are the same object. */
    public Context context;
    public Context hostContext;
    public Context appContext;

    /** The app's preferences (the file named after the package); the names below are the same object. */
    public SharedPreferences prefs;
    public SharedPreferences preferences;
    public SharedPreferences sharedPreferences;
    public SharedPreferences sharedPrefs;
    public SharedPreferences.Editor prefsEditor;

    /** The app's helper object (configuration, theme, formatting, analytics); the names below are the same object. */
    public AppHelper cartAnalytics;
    public AppHelper priceUtil;
    public AppHelper priceHelper;
    public AppHelper priceFormatter;
    public AppHelper commonUtils;
    public AppHelper appHelper;
    public AppHelper configHelper;
    public AppHelper analytics;
    public AppHelper appUtils;
    public AppHelper appConfig;
    public AppHelper paymentHelper;

    /** Product and app-details helper. */
    public AppDetailsHelper productHelper;

    /** The app's look settings (the theme's primary colour). */
    public AppSettings appSession;

    /** The library's event logger; the names below are the same object. */
    public PAEventLogger eventLogger;
    public PAEventLogger eventTracker;

    /** The connectivity check; the names below are the same object. */
    public NetworkUtils.Checker networkUtils;
    public NetworkUtils.Checker networkUtil;
    public NetworkUtils.Checker networkHelper;
    public NetworkUtils.Checker networkChecker;
    public NetworkUtils.Checker networkMonitor;
    public NetworkUtils.Checker connectionChecker;

    /** The tap feedback run on retry and action buttons; the names below are the same object. */
    public Animation animation;
    public Animation retryAnimation;
    public Animation clickAnimation;

    @Override
    public void onAttach(Context host) {
        super.onAttach(host);
        activity = (AppCompatActivity) host;
        hostActivity = activity;
        fragmentActivity = activity;
        context = host;
        hostContext = host;
        appContext = host.getApplicationContext();

        prefs = host.getSharedPreferences(host.getPackageName(), Context.MODE_PRIVATE);
        preferences = prefs;
        sharedPreferences = prefs;
        sharedPrefs = prefs;
        prefsEditor = prefs.edit();

        cartAnalytics = AppHelper.getInstance(host);
        priceUtil = cartAnalytics;
        priceHelper = cartAnalytics;
        priceFormatter = cartAnalytics;
        commonUtils = cartAnalytics;
        appHelper = cartAnalytics;
        configHelper = cartAnalytics;
        analytics = cartAnalytics;
        appUtils = cartAnalytics;
        appConfig = cartAnalytics;
        paymentHelper = cartAnalytics;

        productHelper = AppDetailsHelper.getInstance();
        appSession = AppSettings.getInstance(host);

        eventLogger = PAEventLogger.getInstance(host);
        eventTracker = eventLogger;

        networkUtils = new NetworkUtils.Checker(host);
        networkUtil = networkUtils;
        networkHelper = networkUtils;
        networkChecker = networkUtils;
        networkMonitor = networkUtils;
        connectionChecker = networkUtils;

        animation = new ScaleAnimation(0.9f, 1f, 0.9f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(150);
        retryAnimation = animation;
        clickAnimation = animation;
    }

    /** Sends request `code` through the host's request service; the reply comes to replyTo. */
    public void sendRequest(int code, Bundle data, Messenger replyTo) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).sendRequest(code, data, replyTo);
        } else {
            AnalyticsLogger.log("BaseFragment-sendRequest-no-host-" + code);
        }
    }

    // ---- messages ----

    public void showMessage(String message) {
        if (!TextUtils.isEmpty(message) && getContext() != null) {
            Toast.makeText(getContext().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    public void showToast(String message) {
        showMessage(message);
    }

    public void showErrorMessage(String message) {
        showMessage(message);
    }

    public void showCartMessage(String message) {
        showMessage(message);
    }

    public void showInternetAlert(String message) {
        showMessage(message);
    }

    /** An alert with one OK button; with finishOnOk the host closes after OK; the callback (may be null) hears the OK. */
    public void showAlert(String message, final boolean finishOnOk, final AlertCallback callback) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                    if (callback != null) {
                        callback.onPositiveClick();
                    }
                    if (finishOnOk && getActivity() != null) {
                        getActivity().finish();
                    }
                })
                .show();
    }

    // ---- preferences ----

    public String getStringPref(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void setStringPref(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void saveStringPref(String key, String value) {
        setStringPref(key, value);
    }

    public boolean getBooleanPref(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void setBooleanPref(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void prefsPut(String key, boolean value) {
        setBooleanPref(key, value);
    }

    public void savePermissionState(String key, boolean value) {
        setBooleanPref(key, value);
    }
}
