/*
 * Records analytics events in memory and in the debug log. Each public method turns its arguments
 * into alternating key and value strings and passes them to log. log adds the event name and the
 * current time, then appends the event to a synchronized list held by a lazily created singleton.
 * Nothing here removes entries, and getEvents hands out a copy.
 */
package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import plobalapps.android.baselib.model.BannerModel;
import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.model.ProductModel;

/**
 * The shop's own analytics events (banner promotions, feature links, searches, categories,
 * shares, notification consent): each becomes a JSON event, kept in order for the session and
 * written to the log.
 */
public class PAEventLogger {
    private static final String TAG = "PAEventLogger";
    /**
     * Created by the first getInstance call and reused after that.
     */
    private static PAEventLogger instance;
    private final Context context;
    /**
     * The synchronized wrapper keeps appends from several threads from interleaving.
     */
    private final List<JSONObject> events = Collections.synchronizedList(new ArrayList<>());

    private PAEventLogger(Context context) {
        this.context = context;
    }

    /**
     * Synchronized, so two first calls still create only one instance.
     */
    public static synchronized PAEventLogger getInstance(Context context) {
        AppBackend.init(context);
        if (instance == null) {
            instance = new PAEventLogger(AppBackend.context());
        }
        return instance;
    }

    /** The events logged so far. */
    public List<JSONObject> getEvents() {
        // The copy is made under the list's lock, so callers can iterate it while events keep
        // arriving.
        return new ArrayList<>(events);
    }

    /**
     * The context parameters of these methods are not read. A null banner logs an empty id and
     * name, and position 3 is logged as the string "3".
     */
    public void sendBannerPromoAnalytics(Object context, String source, BannerModel banner, int position) {
        log("promotion_click", "source", source, "banner_id", banner == null ? "" : banner.getBanner_id(),
                "banner_name", banner == null ? "" : banner.getBanner_name(), "position", String.valueOf(position));
    }

    public void sendFeatureLinkedEvent(Object context, String appFeatureId, String featureName, Object source) {
        // String.valueOf turns a null source into the text "null", not "".
        log("feature_link", "app_feature_id", appFeatureId, "feature_name", featureName, "source", String.valueOf(source));
    }

    public void logProductShareAnalytics(Object context, ProductModel product, Object source) {
        log("product_share", "product_id", product == null ? "" : product.getProduct_id(),
                "title", product == null ? "" : product.getTitle(), "source", String.valueOf(source));
    }

    public void sendSearchAnalytics(Context context, String keywords) {
        log("search", "keywords", keywords);
    }

    public void sendCategoryAnalytics(Context context, CategoryModel category, Object source) {
        log("category_view", "category_id", category == null ? "" : category.getCategory_id(),
                "category_name", category == null ? "" : category.getCategory_name(), "source", String.valueOf(source));
    }

    public void setUsersNotification(Context context, boolean enabled) {
        log("notification_consent", "enabled", String.valueOf(enabled));
    }

    /**
     * pairs alternates key and value. A trailing key without a value is dropped because the loop
     * needs i + 1 in range, so three strings log only the first pair. Null values are stored as
     * "".
     */
    private void log(String name, String... pairs) {
        JSONObject event = new JSONObject();
        try {
            event.put("event", name);
            event.put("time", System.currentTimeMillis());
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                event.put(pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]);
            }
        } catch (JSONException ignored) {
        }
        // If a put throws, the event is still added with the keys written before the failure.
        events.add(event);
        Log.d(TAG, event.toString());
    }
}
