package com.brivadex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.brivadex.logging.AnalyticsLogger;
import com.clevertap.android.sdk.CleverTapAPI;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.ProductModel;

/** Loads pictures into views, opens the notification inbox, and shares products (ShareHelper). */
public final class ImageLoader {

    public static final ImageLoader INSTANCE = new ImageLoader();

    /** The container screen's id for the app's own notification list. */
    static final String NOTIFICATIONS_CONTAINER = "31";
    static final String CONTAINER_SCREEN = "com.brivadex.activities.MainActivityContainer";

    private ImageLoader() {
    }

    /** Loads the picture at url into the view; the progress indicator (may be null) shows until it is there. */
    public static void loadImage(Context context, ImageView image, String url, final DotProgressBar progress) {
        if (image == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            if (progress != null) {
                progress.setVisibility(View.GONE);
            }
            return;
        }
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
        Picasso.with(context).load(url).into(image, new Callback() {
            @Override
            public void onSuccess() {
                if (progress != null) {
                    progress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError() {
                if (progress != null) {
                    progress.setVisibility(View.GONE);
                }
            }
        });
    }

    public static void loadImage(Context context, ImageView image, String url) {
        loadImage(context, image, url, null);
    }

    /**
     * Opens the notification inbox: the analytics service's app inbox when it is set up, otherwise
     * the app's own notification list.
     */
    public static void openNotificationInbox(Context context, String title) {
        CleverTapAPI cleverTap = null;
        try {
            cleverTap = CleverTapAPI.getDefaultInstance(context);
        } catch (RuntimeException e) {
            AnalyticsLogger.log("ImageLoader-no-app-inbox");
        }
        if (cleverTap != null) {
            cleverTap.showAppInbox();
            return;
        }
        JSONObject details = new JSONObject();
        try {
            details.put("container_id", NOTIFICATIONS_CONTAINER);
            details.put("feature_name", title == null ? "" : title);
        } catch (JSONException ignored) {
            // plain strings
        }
        Intent intent = new Intent().setClassName(context, CONTAINER_SCREEN);
        intent.putExtra("feature_details", details.toString());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void shareProduct(Activity activity, ProductModel product, String sourceScreen) {
        ShareHelper.instance.shareProduct(activity, product, sourceScreen);
    }
}
