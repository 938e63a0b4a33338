package com.brivadex.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brivadex.MainMenuTypeSeven;
import com.brivadex.MainMenuTypeThree;
import com.brivadex.R;
import com.brivadex.logging.AnalyticsLogger;
import com.brivadex.logging.AppDetailsHelper;

import org.json.JSONObject;

/**
 * The shop app's start. Once the request service is bound it asks for the app's details (request
 * 1); a good reply is kept as the app's cached details, and the main menu opens (MainMenuTypeSeven
 * for menu type "7", else MainMenuTypeThree) with the start feature as feature_json. Without an
 * answer the cached details, if any, are used; with none, the screen shows why and a retry button,
 * which asks again.
 */
public class SplashActivity extends BaseActivity {

    public static final int REQUEST_APP_DETAILS = 1;

    public static boolean isActive;
    private static SplashActivity instance;

    private final Messenger replies = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == REQUEST_APP_DETAILS) {
                handleAppDetails(msg.getData());
            }
        }
    });

    public static SplashActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        isActive = true;
        setContentView(R.layout.activity_splash);
        findViewById(R.id.splash_retry_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestAppDetails();
            }
        });
    }

    @Override
    protected void onDestroy() {
        isActive = false;
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onServiceConnected(ComponentName name, IBinder service) {
        requestAppDetails();
    }

    /** Asks the request service for the app's details (request 1), showing the progress wheel. */
    void requestAppDetails() {
        showError(null);
        Bundle request = new Bundle();
        request.putString("app_details", AppDetailsHelper.getInstance().getAppDetails(this).toString());
        sendRequest(REQUEST_APP_DETAILS, request, replies);
    }

    /** The reply to request 1: REQUEST_STATUS and RESPONSE (the app-details JSON). */
    void handleAppDetails(Bundle reply) {
        String response = reply.getString("RESPONSE", "");
        int status = 0;
        int error = 1;
        String message = "";
        try {
            JSONObject json = new JSONObject(response);
            status = json.optInt("status");
            error = json.optInt("error", 1);
            message = json.optString("message");
        } catch (Exception e) {
            AnalyticsLogger.log("Splash-app-details-unreadable");
        }
        String cacheKey = getString(R.string.review_client_details);
        if (reply.getBoolean("REQUEST_STATUS") && status == 200 && error == 0) {
            appPreferences.edit().putString(cacheKey, response).apply();
            openMainMenu();
        } else if (status == 426) {
            showForceUpdateDialog(message);
        } else if (!TextUtils.isEmpty(appPreferences.getString(cacheKey, ""))) {
            openMainMenu();
        } else {
            showError(TextUtils.isEmpty(message) ? getString(R.string.base_url_failure) : message);
        }
    }

    /** Shows the error message with the retry button, or (null) the progress wheel. */
    private void showError(String message) {
        findViewById(R.id.splash_progress).setVisibility(message == null ? View.VISIBLE : View.GONE);
        findViewById(R.id.splash_error_layout).setVisibility(message == null ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.splash_error_message)).setText(message);
    }

    /**
     * Opens the main menu of the app's menu type with the start feature (and the link the app was
     * opened with, if any), and closes the splash.
     */
    void openMainMenu() {
        JSONObject app = baseHelper.getApp();
        Class<?> menu = "7".equals(app.optString("menu_type")) ? MainMenuTypeSeven.class : MainMenuTypeThree.class;
        Intent intent = new Intent(this, menu);
        intent.putExtra("feature_json", baseHelper.getFeatureJson(app.optString("start_feature")));
        intent.setData(getIntent().getData());
        startActivity(intent);
        overridePendingTransition(R.anim.shopify_fade_in, R.anim.shopify_fade_out);
        finish();
    }
}
