package com.brivadex;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.brivadex.logging.AnalyticsLogger;
import com.brivadex.logging.AppHelper;
import com.brivadex.utils.BrowserHelper;

import org.json.JSONException;
import org.json.JSONObject;

import ecommerce.plobalapps.shopify.common.AppBackend;
import plobalapps.android.baselib.utils.AppConfig;

/**
 * The app's Application (the manifest's application class). It gives static helpers the app's
 * context, restores the app details that an earlier process cached, and decides whether a login
 * request is handled by the shop's own (web) login instead of the app's login screen.
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppBackend.init(this);
        // a new process starts with the app details cached by an earlier one, as loaded ones are kept
        String cached = getSharedPreferences(getPackageName(), MODE_PRIVATE).getString(getString(R.string.review_client_details), "");
        if (!TextUtils.isEmpty(cached)) {
            try {
                AppConfig.loadAppDetails(this, new JSONObject(cached));
            } catch (JSONException e) {
                AnalyticsLogger.log("MyApplication-cached-details-unreadable");
            }
        }
    }

    /**
     * When the app's configuration names a custom login page, opens it and returns true; false means
     * the caller opens the app's login screen.
     */
    public boolean isLoginHandled(Activity activity) {
        String url = AppHelper.getInstance(activity).getCustomLoginUrl();
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        BrowserHelper.INSTANCE.openUrl(activity, url);
        return true;
    }

    public boolean handleCustomLogin(Activity activity) {
        return isLoginHandled(activity);
    }

    public boolean launchCustomLogin(Activity activity) {
        return isLoginHandled(activity);
    }

    public boolean openCustomLogin(Activity activity) {
        return isLoginHandled(activity);
    }

    public boolean handleLoginRedirect(Activity activity) {
        return isLoginHandled(activity);
    }

    public boolean shouldSkipLogin(Activity activity) {
        return isLoginHandled(activity);
    }

    public boolean isLoggedIn(Activity activity) {
        return isLoginHandled(activity);
    }
}
