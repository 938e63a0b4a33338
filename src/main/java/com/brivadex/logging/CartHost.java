package com.brivadex.logging;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brivadex.b.MenuHost;

import org.json.JSONObject;

import plobalapps.android.baselib.callbacks.DataCallback;
import plobalapps.android.baselib.model.ConfigModel;

/**
 * The screen that hosts the cart, search and account fragments. The fragments tell it that the cart
 * or the login changed, ask it to open a feature or switch tabs, and hear its cart events. Each job
 * has one method here whose default does it through the host's menu (MenuHost) or the host's own
 * screen; the other names of a job call that one. Data handed to the host (an address, a card ...)
 * comes through DataCallback's onDataReceived.
 */
public interface CartHost extends DataCallback {

    String CONTAINER_SCREEN = "com.brivadex.activities.MainActivityContainer";

    /** The cart changed: the host shows the new item count. */
    default void refreshCart() {
        if (this instanceof MenuHost) {
            ((MenuHost) this).updateCartBadge();
        } else if (this instanceof Activity) {
            ((Activity) this).invalidateOptionsMenu();
        }
    }

    default void refreshCartCount() {
        refreshCart();
    }

    default void onCartChanged() {
        refreshCart();
    }

    default void onCartUpdated() {
        refreshCart();
    }

    default void onCartRefresh() {
        refreshCart();
    }

    /**
     * Opens the feature with that app_feature_id (source: the screen asking): through the host's menu,
     * or else in its own container screen.
     */
    default void openFeature(String appFeatureId, String source, ConfigModel configModel) {
        if (this instanceof MenuHost) {
            Bundle bundle = new Bundle();
            bundle.putString("source_screen", source);
            ((MenuHost) this).openFeature(appFeatureId, bundle);
        } else if (this instanceof Activity) {
            Activity activity = (Activity) this;
            JSONObject feature = AppHelper.getInstance(activity).findFeature(appFeatureId);
            if (feature != null) {
                Intent intent = new Intent().setClassName(activity, CONTAINER_SCREEN);
                intent.putExtra("feature_details", feature.toString());
                activity.startActivity(intent);
            }
        }
    }

    default void navigateToFeature(String appFeatureId, String source, ConfigModel configModel) {
        openFeature(appFeatureId, source, configModel);
    }

    /** Switches the host's menu to the tab of that feature type (roundFeatureId: the switch's purpose). */
    default void openTab(String featureId, String roundFeatureId) {
        if (this instanceof MenuHost) {
            ((MenuHost) this).switchToFeature(featureId, roundFeatureId);
        } else if (this instanceof Activity) {
            ((Activity) this).finish();
        }
    }

    default void navigateTo(String featureId, String roundFeatureId) {
        openTab(featureId, roundFeatureId);
    }

    default void changeTab(String featureId, String roundFeatureId) {
        openTab(featureId, roundFeatureId);
    }

    /** The customer logged in or out: the screens that show the login state refresh it. */
    default void refreshLoginState() {
        if (this instanceof Context) {
            AppHelper.getInstance((Context) this).notifyUserUpdated((Context) this);
        }
    }

    default void onLogoutCompleted() {
        refreshLoginState();
    }

    /** Hides the host's progress indicator. */
    default void hideProgress() {
    }

    /** Whether the host loads product details for a whole list at once. */
    default boolean isBulkLoadingEnabled() {
        return true;
    }

    // ---- events the hosts may handle ----

    default void onCartMessage(String message, String cartItemCount) {
    }

    default void onCartAction(String action, String subType, ConfigModel configModel) {
    }

    default void onCartEvent(String action, Bundle bundle) {
    }

    default void onCartClosed() {
    }

    default void requestData(int code, Bundle params) {
    }

    default void onMessage(String message, String title) {
    }

    default void onMessageWithConfig(String title, String message, ConfigModel configModel) {
    }

    default void onEvent(String message, Bundle bundle) {
    }

    default void notifyStarted() {
    }

    default void notifyCompleted() {
    }

    default void updateTitle(String key, String title) {
    }

    default void onPaymentStatusUpdated() {
    }

    default void onActionCompleted() {
    }

    default void onFeatureInput(String featureId, String message) {
    }

    default void onLoadStarted() {
    }

    default void onLoadFinished() {
    }

    default void onCallbackResult(String id, Bundle bundle) {
    }

    default void onConfigReceived(String appFeatureId, String message, ConfigModel configModel) {
    }
}
