/*
 * Builds a JSON error report from a throwable, two tags and a screen name, and posts it with
 * Http.post on RxJava's io scheduler. execute resolves the app id and builds the body on the
 * calling thread, so only the network call runs in the background. The app id comes from the
 * loaded app details, else from a string resource. When an app key is found it is sent as an
 * X-App-Key header. Any failure while building or sending is logged through AppLog.warn and the
 * report is dropped, so nothing reaches the caller.
 */
package plobalapps.android.baselib.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import plobalapps.android.baselib.network.Http;

/**
 * Sends an error report to the app-config backend (POST /apps/{app_id}/errors) off the main
 * thread: the two tags, the screen, the exception and its stack trace, and the app and device.
 * A report that can't be sent is dropped (logged only).
 */
public class ErrorReportTask {
    public static final String BASE_URL = "https://appconfig.example/api/v1";
    private static final String LOG_TAG = "ErrorReportTask";

    private final Context context;
    private final Throwable error;
    private final String primaryTag;
    private final String secondaryTag;
    private final String screen;

    public ErrorReportTask(Context context, Throwable error, String primaryTag, String secondaryTag, String screen) {
        // A null context falls back to AppConfig.appContext; otherwise the application context is
        // kept, so the background send holds no activity.
        this.context = context == null ? AppConfig.appContext : context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.error = error;
        this.primaryTag = primaryTag;
        this.secondaryTag = secondaryTag;
        this.screen = screen;
    }

    /** Sends the report in the background. */
    public void execute() {
        // These are final so the lambda below can capture them; each early return in the try
        // leaves them unassigned without using them.
        final String url;
        final JSONObject body;
        try {
            String appId = appId(context);
            // A null or "" id drops the report before any background work starts.
            if (TextUtils.isEmpty(appId)) {
                AppLog.warn(LOG_TAG, "no app id, report dropped");
                return;
            }
            url = BASE_URL + "/apps/" + appId + "/errors";
            body = buildReport(appId);
        } catch (Exception e) {
            AppLog.warn(LOG_TAG, "report not built: " + e);
            return;
        }
        // The empty success consumer and the error consumer mean a failed post is only logged on
        // the io thread.
        Completable.fromAction(() -> send(url, body))
                .subscribeOn(Schedulers.io())
                .subscribe(() -> {
                }, e -> AppLog.warn(LOG_TAG, "report not sent: " + e));
    }

    /** The same as {@link #execute()}; the arguments are not used. */
    public void execute(String... params) {
        // The arguments are ignored, so any call through this overload sends the same report.
        execute();
    }

    private void send(String url, JSONObject body) throws Exception {
        Map<String, String> headers = new HashMap<>();
        // The key is looked up here on the io thread, not when execute is called.
        String appKey = appKey(context);
        if (!TextUtils.isEmpty(appKey)) {
            headers.put("X-App-Key", appKey);
        }
        Http.post(url, body.toString(), headers);
    }

    /**
     * Null tags, screen or error become "", so every key except "package" is present. "package" is
     * left out only when the context is null, which happens when AppConfig.appContext was null
     * too.
     */
    JSONObject buildReport(String appId) throws Exception {
        JSONObject report = new JSONObject();
        report.put("app_id", appId);
        report.put("primary_tag", primaryTag == null ? "" : primaryTag);
        report.put("secondary_tag", secondaryTag == null ? "" : secondaryTag);
        report.put("screen", screen == null ? "" : screen);
        report.put("exception", error == null ? "" : error.getClass().getName());
        report.put("message", error == null || error.getMessage() == null ? "" : error.getMessage());
        report.put("stack_trace", stackTrace(error));
        report.put("platform", "android");
        // The API level as a string, for example "33" rather than 33.
        report.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
        report.put("device", Build.MANUFACTURER + " " + Build.MODEL);
        if (context != null) {
            report.put("package", context.getPackageName());
        }
        report.put("time", System.currentTimeMillis());
        return report;
    }

    private static String stackTrace(Throwable error) {
        if (error == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        // printStackTrace also writes each chained cause, so the text covers the whole cause
        // chain.
        error.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /** The app-config app id: the loaded app details' one, else the string resource app_id. */
    static String appId(Context context) {
        String id = AppConfig.appDetails.getApp_id();
        return TextUtils.isEmpty(id) ? stringResource(context, "app_id") : id;
    }

    static String appKey(Context context) {
        String key = AppConfig.appDetails.getApp_key();
        return TextUtils.isEmpty(key) ? stringResource(context, "app_key") : key;
    }

    private static String stringResource(Context context, String name) {
        if (context == null) {
            return "";
        }
        // getIdentifier returns 0 when no string resource has that name, which gives "" here.
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }
}
