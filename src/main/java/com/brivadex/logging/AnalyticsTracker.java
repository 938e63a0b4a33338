/*
 * Routes the screens' analytics calls, price formatting and small view jobs to the classes that do
 * the work. Most calls go to the app helper, which is looked up for the application context on
 * every call. Images go to the utils ImageLoader, dialogs, stickers and metafields to ViewHelper,
 * and sharing to ShareHelper. The class keeps one piece of state of its own: the per-screen start
 * times of startScreenTimer. The nested ImageLoader, UiHelper and Companion classes and the
 * INSTANCE object offer the same jobs under several names, so callers written in a static or an
 * instance style reach the same code.
 */
package com.brivadex.logging;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brivadex.MyApplication;
import com.brivadex.logging.views.ViewHelper;
import com.brivadex.utils.ShareHelper;
import com.shopify.buy3.Storefront;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.FilterModel;
import plobalapps.android.baselib.model.FilterValueModel;
import plobalapps.android.baselib.model.ProductModel;

/**
 * Static entry points for the screens' analytics and small view jobs: the app's helper object
 * (AppHelper) for events, prices and the screen timer, and the grouped helpers below for
 * pictures, dialogs, sharing and filters. Every call goes to the one place that does the job.
 */
public final class AnalyticsTracker {

    /** For callers that reach the shared product action through an instance. */
    public static final AnalyticsTracker INSTANCE = new AnalyticsTracker();
    /**
     * The object on which Companion's methods are called. Those methods are instance methods, so
     * callers need this object to reach them.
     */
    public static final Companion Companion = new Companion();

    /**
     * Maps a screen name to its last start time in milliseconds. It is read and replaced under its
     * own lock in startScreenTimer. No entry is ever removed, so each later call for the same name
     * measures from the previous call for that name.
     */
    private static final HashMap<String, Long> screenStarts = new HashMap<>();

    private AnalyticsTracker() {
    }

    /**
     * Uses the application context, so static callers without a screen of their own can still
     * reach the app helper.
     */
    private static AppHelper helper() {
        return AppHelper.getInstance(MyApplication.getInstance());
    }

    public static String formatPrice(String amount) {
        return helper().formatPrice(amount);
    }

    /**
     * Makes the same formatPrice call as formatPrice above, so both names give the same text for
     * the same amount.
     */
    public static String formatPriceWithCurrency(String amount) {
        return helper().formatPrice(amount);
    }

    public static String maskNumber(String number) {
        return helper().maskCardNumber(number);
    }

    /** Text to hand to Html.fromHtml (null becomes ""). */
    public static String prepareHtml(String text) {
        // Only the surrounding whitespace is trimmed; any markup is left for Html.fromHtml to
        // read.
        return text == null ? "" : text.trim();
    }

    public static void loadImage(Context context, ImageView image, String url, DotProgressBar progress) {
        com.brivadex.utils.ImageLoader.loadImage(context, image, url, progress);
    }

    public static void trackScreen(String screenName, Context screen) {
        helper().trackScreen(screenName, screen);
    }

    /** Starts timing the screen; the time spent is recorded when the same screen is timed again or tracked. */
    public static void startScreenTimer(String screenName, Context screen) {
        Long started;
        synchronized (screenStarts) {
            // put returns the previous start for the name, so the swap of old and new start
            // happens in one step under the lock.
            started = screenStarts.put(screenName, System.currentTimeMillis());
        }
        // The first call for a name has no previous start and records nothing. Example: a second
        // "Home" call 90500 ms later records "Home 90s", because integer division by 1000 drops
        // the remaining 500 ms.
        if (started != null) {
            helper().recordEvent("screen_time", screenName + " " + (System.currentTimeMillis() - started) / 1000 + "s");
        }
        // The screen view is tracked on every call, whether or not a time was recorded.
        helper().trackScreen(screenName, screen);
    }

    public static void logScreenView(Map<?, ?> macros, JSONObject attributes) {
        // Both this method and logEvent hand the macros and attributes to the same trackEvent
        // call.
        helper().trackEvent(macros, attributes);
    }

    public static void logEvent(Map<?, ?> macros, JSONObject attributes) {
        helper().trackEvent(macros, attributes);
    }

    public void shareProduct(Activity activity, ProductModel product, String sourceScreen) {
        // This is an instance method, so it is reached through INSTANCE. It does the same as the
        // static shareProduct methods of the nested classes.
        ShareHelper.instance.shareProduct(activity, product, sourceScreen);
    }

    /** Picture, dialog, sharing, filter and account helpers of the screens. */
    public static final class ImageLoader {

        private ImageLoader() {
        }

        public static void openAppInbox(Context context, String title) {
            // Both inbox names open the same notification inbox with the given title.
            com.brivadex.utils.ImageLoader.openNotificationInbox(context, title);
        }

        public static void openNotificationInbox(Context context, String title) {
            com.brivadex.utils.ImageLoader.openNotificationInbox(context, title);
        }

        public static void loadIcon(Context context, ImageView image, String url) {
            // Passes no progress bar, so the icon loads without a progress indicator being wired
            // in.
            com.brivadex.utils.ImageLoader.loadImage(context, image, url, null);
        }

        /** The layout id, or the fallback when it is empty. */
        public static String resolveLayoutId(String layoutId, String fallbackLayoutId) {
            // The literal text "null", in any case, counts as empty, since a missing JSON value
            // can arrive as that text. Example: ("null", "grid_2") gives "grid_2", ("grid_1", x)
            // gives "grid_1", and (null, null) gives "".
            if (!TextUtils.isEmpty(layoutId) && !"null".equalsIgnoreCase(layoutId)) {
                return layoutId;
            }
            return fallbackLayoutId == null ? "" : fallbackLayoutId;
        }

        /** Before the login screen opens: the keyboard is closed and the prompt recorded. */
        public static void prepareLogin(Activity activity) {
            // Closing the keyboard needs the window token of the focused view. With nothing
            // focused there is no keyboard to close, and the step is skipped.
            View focus = activity.getCurrentFocus();
            if (focus != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                }
            }
            // The event's value is the simple class name of the activity, so the record shows
            // which screen asked for login.
            AppHelper.getInstance(activity).recordEvent("login_prompted", activity.getClass().getSimpleName());
        }

        /** Whether the signed-in customer has both a first and a last name. */
        public static boolean isProfileComplete(Activity activity) {
            // No signed-in customer counts as incomplete. A name that is null or "" also fails the
            // check.
            var customer = SDKUtility.getCustomer();
            return customer != null && !TextUtils.isEmpty(customer.firstName) && !TextUtils.isEmpty(customer.lastName);
        }

        /** Whether the customer's phone number has been verified in the app. */
        public static boolean isPhoneNumberVerified(Activity activity) {
            return AppHelper.getInstance(activity).isPhoneNumberVerified();
        }

        /**
         * The filter query of the selected values: values of one filter joined by OR, filters by AND,
         * e.g. (vendor:"A" OR vendor:"B") AND (size:"M"); "" when nothing is selected.
         */
        public static String buildFilterQuery(ArrayList<FilterModel> filters) {
            StringBuilder query = new StringBuilder();
            if (filters != null) {
                for (FilterModel filter : filters) {
                    ArrayList<FilterValueModel> values = filter.getSelectedValues();
                    // A filter with no selected values adds nothing, so no empty "()" group and no
                    // dangling AND appear.
                    if (values == null || values.isEmpty()) {
                        continue;
                    }
                    StringBuilder group = new StringBuilder();
                    for (FilterValueModel value : values) {
                        // OR goes only between values, never before the first value of a group.
                        if (group.length() > 0) {
                            group.append(" OR ");
                        }
                        // Each term is the filter's name, a colon and the value in double quotes,
                        // for example vendor:"A". The value is inserted exactly as given.
                        group.append(filter.getName()).append(":\"").append(value.getValue()).append('"');
                    }
                    // AND is added only before the second and later groups. Example: two filters
                    // with values give (vendor:"A") AND (size:"M").
                    if (query.length() > 0) {
                        query.append(" AND ");
                    }
                    query.append('(').append(group).append(')');
                }
            }
            return query.toString();
        }

        public static ArrayList<Storefront.HasMetafieldsIdentifier> toMetafields(ArrayList<JSONObject> configs) {
            return ViewHelper.buildMetafieldIdentifiers(configs);
        }

        public static void positionSticker(LinearLayout layout, String position, ImageView sticker) {
            ViewHelper.positionSticker(layout, position, sticker);
        }

        public static void shareProduct(Activity activity, ProductModel product, String sourceScreen) {
            ShareHelper.instance.shareProduct(activity, product, sourceScreen);
        }

        /**
         * createProgressDialog, createWaitDialog and createDialog all return the same kind of
         * dialog from ViewHelper.
         */
        public static AlertDialog createProgressDialog(Context context, String message, LayoutInflater inflater) {
            return ViewHelper.createProgressDialog(context, message, inflater);
        }

        public static AlertDialog createWaitDialog(Context context, String message, LayoutInflater inflater) {
            return ViewHelper.createProgressDialog(context, message, inflater);
        }

        public static AlertDialog createDialog(Context context, String message, LayoutInflater inflater) {
            return ViewHelper.createProgressDialog(context, message, inflater);
        }

        /**
         * The five names from here to setupProductImage all make the same ViewHelper call to tie
         * the progress bar to the image.
         */
        public static void attach(Context context, ImageView image, DotProgressBar progress) {
            ViewHelper.attachImageProgress(context, image, progress);
        }

        public static void bind(Context context, ImageView image, DotProgressBar progress) {
            ViewHelper.attachImageProgress(context, image, progress);
        }

        public static void bindImageProgress(Context context, ImageView image, DotProgressBar progress) {
            ViewHelper.attachImageProgress(context, image, progress);
        }

        public static void setUpImageView(Context context, ImageView image, DotProgressBar progress) {
            ViewHelper.attachImageProgress(context, image, progress);
        }

        public static void setupProductImage(Context context, ImageView image, DotProgressBar progress) {
            ViewHelper.attachImageProgress(context, image, progress);
        }
    }

    /** The wait dialog and sharing (the same jobs as ImageLoader's). */
    public static final class UiHelper {

        private UiHelper() {
        }

        /**
         * Makes the same dialog call as ImageLoader's dialog methods.
         */
        public static AlertDialog createLoadingDialog(Context context, String message, LayoutInflater inflater) {
            return ViewHelper.createProgressDialog(context, message, inflater);
        }

        public static void shareProduct(Activity activity, ProductModel product, String sourceScreen) {
            ShareHelper.instance.shareProduct(activity, product, sourceScreen);
        }
    }

    /** The same helpers for callers that reach them through Companion. */
    public static final class Companion {

        private Companion() {
        }

        /**
         * Makes the same ViewHelper call as ImageLoader's createProgressDialog, through the
         * Companion object.
         */
        public AlertDialog createProgressDialog(Context context, String message, LayoutInflater inflater) {
            return ViewHelper.createProgressDialog(context, message, inflater);
        }

        public ArrayList<Storefront.HasMetafieldsIdentifier> getMetafieldIdentifiers(ArrayList<JSONObject> configs) {
            return ViewHelper.buildMetafieldIdentifiers(configs);
        }

        public ArrayList<Storefront.HasMetafieldsIdentifier> getUniqueIdentifiers(ArrayList<Storefront.HasMetafieldsIdentifier> identifiers) {
            // Removes repeated identifiers with ViewHelper's uniqueIdentifiers, for lists built
            // from several configurations.
            return ViewHelper.uniqueIdentifiers(identifiers);
        }

        public void setStickerPosition(LinearLayout layout, String position, ImageView sticker) {
            ViewHelper.positionSticker(layout, position, sticker);
        }
    }
}
