package plobalapps.android.baselib.utils;

import org.json.JSONObject;

import plobalapps.android.baselib.model.ImageConfigModel;

/**
 * How product lists show a product: the grid layout and whether price, original price and
 * discount percentage are shown (the app details' dependency_json.ecomm.product_display).
 * {@link AppConfig#displayConfig} holds the one instance. Its app-settings getters lead to
 * {@link AppConfig#appDetails}, for the callers that reach the app settings under this name.
 */
public class DisplaySettings {
    public JSONObject gridConfigJsonObject;
    public JSONObject priceConfigJsonObject;
    public JSONObject originalPriceConfigJsonObject;
    public JSONObject percentageConfigJsonObject;

    /** Fills the four parts from a product_display object; absent parts become null. */
    public void update(JSONObject productDisplay) {
        gridConfigJsonObject = productDisplay == null ? null : productDisplay.optJSONObject("grid");
        priceConfigJsonObject = productDisplay == null ? null : productDisplay.optJSONObject("price");
        originalPriceConfigJsonObject = productDisplay == null ? null : productDisplay.optJSONObject("original_price");
        percentageConfigJsonObject = productDisplay == null ? null : productDisplay.optJSONObject("percentage");
    }

    public String getApp_id() {
        return AppConfig.appDetails.getApp_id();
    }

    public ImageConfigModel getImageConfigModel() {
        return AppConfig.appDetails.getImageConfigModel();
    }

    public String getPlatform() {
        return AppConfig.appDetails.getPlatform();
    }
}
