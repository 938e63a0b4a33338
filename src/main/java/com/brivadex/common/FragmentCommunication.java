package com.brivadex.common;

import plobalapps.android.baselib.model.ConfigModel;

/**
 * What a fragment asks of its host screen: switch to the tab of a feature type, or open a feature.
 * Every screen of the app (BaseActivity) answers it.
 */
public interface FragmentCommunication {

    /** Switches to the tab of the feature type featureId (roundFeatureId: the switch's purpose). */
    void navigateTo(String featureId, String roundFeatureId);

    /** Opens the feature with that app_feature_id (source: the asking screen). */
    void navigateTo(String appFeatureId, String source, ConfigModel configModel);
}
