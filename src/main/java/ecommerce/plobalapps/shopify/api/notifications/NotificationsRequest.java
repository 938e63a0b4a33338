package ecommerce.plobalapps.shopify.api.notifications;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.common.AppBackend;
import io.reactivex.Observable;
import plobalapps.android.baselib.NotificationModel;

/**
 * The app's pull notifications, a page at a time, newest first:
 * GET /apps/{app_id}/notifications?last_id= (the id of the last one shown, "" for the first page).
 */
public class NotificationsRequest {
    private final Context context;
    private final String appId;

    /** appId: another app's id, or "" for this app's. */
    public NotificationsRequest(Context context, String appId) {
        AppBackend.init(context);
        this.context = AppBackend.context();
        this.appId = appId;
    }

    public Observable<ArrayList<NotificationModel>> getNotifications(String lastId) {
        return Observable.fromCallable(() -> {
            String id = TextUtils.isEmpty(appId) ? AppBackend.appId(context) : appId;
            JSONObject reply = AppBackend.get(AppBackend.BASE + "/apps/" + AppBackend.encode(id) + "/notifications?last_id="
                    + AppBackend.encode(lastId == null ? "" : lastId));
            ArrayList<NotificationModel> list = new ArrayList<>();
            JSONArray items = reply.optJSONArray("notifications");
            for (int i = 0; items != null && i < items.length(); i++) {
                list.add(NotificationModel.fromJson(items.getJSONObject(i)));
            }
            return list;
        });
    }
}
