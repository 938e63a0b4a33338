package plobalapps.android.baselib.b;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;

import plobalapps.android.baselib.helpers.FeatureManager;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppLog;
import plobalapps.android.baselib.utils.AppSettings;

/**
 * Helpers of the menu screen: feature JSON, theme colours, web links and analytics events. The
 * events go to the sink that the app registers ({@link #setEventSink}), and to the log.
 */
public class BaseHelper {
    private static BaseHelper instance;
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private static EventSink eventSink;
    private final Context context;

    /** Receives the analytics events. */
    public interface EventSink {
        void onEvent(String name, LinkedHashMap<String, Object> params);
    }

    private BaseHelper(Context context) {
        this.context = context;
    }

    public static synchronized BaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new BaseHelper(context == null ? null : context.getApplicationContext());
        }
        return instance;
    }

    /** Remembers the application context and the menu activity now shown. */
    public static void init(Context context, Activity activity) {
        getInstance(context);
        currentActivity = new WeakReference<>(activity);
        if (AppConfig.appContext == null && context != null) {
            AppConfig.appContext = context.getApplicationContext();
        }
    }

    /** The activity given to {@link #init}, while it lives. */
    public static Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public static void setEventSink(EventSink sink) {
        eventSink = sink;
    }

    /** Display text of a configured label: HTML entities and tags resolved. */
    public static CharSequence formatText(String text) {
        return TextUtils.isEmpty(text) ? "" : Html.fromHtml(text);
    }

    /** The JSON (as text) of the feature with that app_feature_id, or "" (FeatureManager.getFeatureDetails). */
    public String getFeatureJson(String featureId) {
        return FeatureManager.getInstance(context).getFeatureDetails(featureId);
    }

    /** The text colour of a badge (the theme's badge_text_color; white when none). */
    public int getBadgeTextColor(String featureId) {
        return AppSettings.themeColor("badge_text_color", Color.WHITE);
    }

    /** The colour of a web page's toolbar: the theme's primary colour. */
    public int getToolbarColor() {
        return AppSettings.themeColor("primary_color", Color.DKGRAY);
    }

    /** An absolute URL for a configured link: a path is taken as a page of the shop's site. */
    public String buildUrl(String url) {
        if (TextUtils.isEmpty(url) || url.contains("://")) {
            return url;
        }
        String domain = AppConfig.appDetails.getMyshopify_domain();
        return "https://" + domain + (url.startsWith("/") ? url : "/" + url);
    }

    /** Records an analytics event. logMapEvent and logBundleEvent lead here. */
    public void logEvent(String name, LinkedHashMap<String, Object> params) {
        AppLog.log("event", name + " " + params);
        if (eventSink != null) {
            eventSink.onEvent(name, params == null ? new LinkedHashMap<String, Object>() : params);
        }
    }

    public void logMapEvent(String name, LinkedHashMap<String, Object> params) {
        logEvent(name, params);
    }

    public void logBundleEvent(String name, Bundle bundle) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                params.put(key, bundle.get(key));
            }
        }
        logEvent(name, params);
    }
}
