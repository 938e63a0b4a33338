package com.brivadex.services;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivadex.logging.AnalyticsLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import ecommerce.plobalapps.shopify.api.notifications.NotificationsRequest;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import plobalapps.android.baselib.NotificationModel;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppDataHandler;

/**
 * Counts the pull notifications not seen yet: those of the backend's pages (asked one after another
 * until an empty one) created after the notifications screen was last seen (the preference
 * last_visited_notification_id, in seconds, that the screen writes when it marks all seen). The
 * count goes to AppDataHandler (and AppConfig's unread count), and
 * "pull_notifications_update_broadcast" tells the screens that show the badge.
 */
public final class NotificationCountTask {

    static final String LAST_VISITED = "last_visited_notification_id";

    private NotificationCountTask() {
    }

    /** Counts in the background when the app has pull notifications. */
    public static void start(Context context) {
        if (!AppConfig.pullNotificationsEnabled) {
            return;
        }
        final Context app = context.getApplicationContext();
        final long lastVisit = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getLong(LAST_VISITED, 0);
        final NotificationsRequest request = new NotificationsRequest(app, "");
        Observable.fromCallable(() -> {
                    int count = 0;
                    String last = "";
                    List<NotificationModel> page;
                    while (!(page = request.getNotifications(last).blockingFirst()).isEmpty()) {
                        count += count(page, lastVisit);
                        last = page.get(page.size() - 1).getNotificationId();
                    }
                    return count;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(count -> {
                    AppDataHandler.getInstance(app).setUnreadCount(count);
                    LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("pull_notifications_update_broadcast"));
                }, error -> AnalyticsLogger.log("NotificationCountTask-failed-" + error.getMessage()));
    }

    /** The notifications created after lastVisit (epoch seconds); one without a readable time is not counted. */
    static int count(List<NotificationModel> notifications, long lastVisit) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        int count = 0;
        for (NotificationModel notification : notifications) {
            if (TextUtils.isEmpty(notification.getCreatedAt())) {
                continue;
            }
            try {
                if (format.parse(notification.getCreatedAt()).getTime() / 1000 > lastVisit) {
                    count++;
                }
            } catch (ParseException e) {
                AnalyticsLogger.log("NotificationCountTask-unreadable-time-" + notification.getCreatedAt());
            }
        }
        return count;
    }
}
