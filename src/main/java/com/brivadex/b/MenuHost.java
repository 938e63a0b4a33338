package com.brivadex.b;

import android.os.Bundle;

import plobalapps.android.baselib.model.ConfigModel;

/**
 * A menu screen: the app's shell with tabs and a side drawer. BaseActivity's toolbar action opens
 * its drawer and the header's cart switches it to the cart feature. (Its requests, user and feature
 * events and data come through RequestCallback, ActionCallback and DataCallback.)
 */
public interface MenuHost {

    /** Opens (true) or closes (false) the side drawer. */
    void toggleDrawer(boolean open);

    /** Shows the feature (tab or screen) with that id; roundFeatureId is the feature's type. */
    void switchToFeature(String featureId, String roundFeatureId);

    void switchToFeatureWithConfig(String featureId, String roundFeatureId, ConfigModel configModel);

    /** Opens the feature with that app_feature_id: its tab, or its own screen. */
    void openFeature(String appFeatureId, Bundle bundle);

    void updateCartBadge();

    void pushTabHistory(int position);

    void refreshMoreFragment();

    void onRefresh();
}
