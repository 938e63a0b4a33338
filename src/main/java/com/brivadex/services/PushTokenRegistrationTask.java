package com.brivadex.services;

import android.content.Context;
import android.text.TextUtils;

import com.brivadex.logging.AnalyticsLogger;
import com.brivadex.logging.AppHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import plobalapps.android.baselib.network.Http;

/**
 * Registers this device's push token with the app-config backend
 * (POST /apps/{app_id}/push-tokens with the token, device id and platform), off the main thread.
 */
public class PushTokenRegistrationTask {

    private final Context context;
    private final String token;
    private final String deviceId;

    public PushTokenRegistrationTask(Context context, String token, String deviceId) {
        this.context = context.getApplicationContext();
        this.token = token;
        this.deviceId = deviceId;
    }

    /** The request body. */
    JSONObject body() throws JSONException {
        JSONObject body = new JSONObject();
        body.put("token", token);
        body.put("device_id", deviceId);
        body.put("platform", "android");
        body.put("app_key", appKey());
        return body;
    }

    private String appKey() {
        int id = context.getResources().getIdentifier("app_key", "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    /** Sends the registration now (blocking); true when the backend accepted it. A missing token sends nothing. */
    public boolean register() {
        if (TextUtils.isEmpty(token)) {
            return false;
        }
        try {
            String url = AppHelper.getInstance(context).getBaseUrl(context) + "push-tokens";
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            Http.post(url, body().toString(), headers);
            AppHelper.getInstance(context).setPushToken(token);
            return true;
        } catch (Exception e) {
            AnalyticsLogger.log("PushTokenRegistrationTask-failed-" + e.getMessage());
            return false;
        }
    }

    /** Sends the registration on a background thread. */
    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                register();
            }
        }, "push-token-registration").start();
    }
}
