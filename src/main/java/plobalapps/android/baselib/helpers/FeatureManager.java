package plobalapps.android.baselib.helpers;

import android.content.Context;

import org.json.JSONObject;

import plobalapps.android.baselib.utils.AppConfig;

/** The app's features as the app details list them. */
public class FeatureManager {
    private static FeatureManager instance;

    private FeatureManager() {
    }

    public static synchronized FeatureManager getInstance(Context context) {
        if (instance == null) {
            instance = new FeatureManager();
        }
        return instance;
    }

    /** The JSON (as text) of the feature with that app_feature_id or feature_id, or "" when unknown. */
    public String getFeatureDetails(String id) {
        JSONObject feature = AppConfig.getFeature(id);
        return feature == null ? "" : feature.toString();
    }
}
