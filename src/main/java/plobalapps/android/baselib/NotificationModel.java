/*
 * Holds one notification's seven string fields. They are filled from the backend's JSON by
 * fromJson, or rebuilt from a Parcel when the model is passed between components. writeToParcel
 * and the Parcel constructor must handle the fields in the same order, so a new field has to go at
 * the same position in both. The accessors are plain get and set pairs without checks.
 */
package plobalapps.android.baselib;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A pull notification from the app-config backend's notifications list: its id, title, message,
 * image and what a tap opens (type: collections, products, external_webview or feature_link, and
 * the id of that target).
 */
public class NotificationModel implements Parcelable {
    private String notificationId;
    private String title;
    private String message;
    private String imageUrl;
    private String type;
    /**
     * Read from the "id" key; this is not the notification's own id, which is notificationId.
     */
    private String id;
    /**
     * Kept as the raw string from the JSON and never parsed.
     */
    private String createdAt;

    public NotificationModel() {
    }

    /**
     * optString gives "" for a missing key, so fields set here are non-null, unlike a model from
     * the no-argument constructor, whose fields all start null.
     */
    public static NotificationModel fromJson(JSONObject json) {
        NotificationModel model = new NotificationModel();
        model.notificationId = json.optString("notification_id");
        model.title = json.optString("title");
        model.message = json.optString("message");
        model.imageUrl = json.optString("image_url");
        model.type = json.optString("type");
        model.id = json.optString("id");
        model.createdAt = json.optString("created_at");
        return model;
    }

    /**
     * Reads in exactly the order writeToParcel writes; any mismatch would shift values into the
     * wrong fields.
     */
    protected NotificationModel(Parcel in) {
        notificationId = in.readString();
        title = in.readString();
        message = in.readString();
        imageUrl = in.readString();
        type = in.readString();
        id = in.readString();
        createdAt = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The same field order as the Parcel constructor; change both together.
        dest.writeString(notificationId);
        dest.writeString(title);
        dest.writeString(message);
        dest.writeString(imageUrl);
        dest.writeString(type);
        dest.writeString(id);
        dest.writeString(createdAt);
    }

    @Override
    public int describeContents() {
        // 0 because the parcel carries only strings and no file descriptors.
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances and arrays of them from a
     * Parcel.
     */
    public static final Creator<NotificationModel> CREATOR = new Creator<NotificationModel>() {
        @Override
        public NotificationModel createFromParcel(Parcel in) {
            return new NotificationModel(in);
        }

        @Override
        public NotificationModel[] newArray(int size) {
            return new NotificationModel[size];
        }
    };

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
}
