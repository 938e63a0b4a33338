package plobalapps.android.baselib.utils;

import org.json.JSONObject;

/** One feature of the app (a tab, a drawer entry or a page) from the app details' "features". */
public class AppFeature {
    private final JSONObject json;

    public AppFeature(JSONObject json) {
        this.json = json == null ? new JSONObject() : json;
    }

    /** The app_feature_id that links and the start feature name. */
    public String getId() {
        return json.optString("app_feature_id", json.optString("feature_id"));
    }

    public String getFeatureId() {
        return json.optString("feature_id");
    }

    public String getName() {
        return json.optString("feature_name");
    }

    public String getLayoutId() {
        return json.optString("layout_id");
    }

    public JSONObject getJson() {
        return json;
    }
}
