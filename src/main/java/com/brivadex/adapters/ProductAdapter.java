package com.brivadex.adapters;

import android.content.Context;
import android.view.View;

import com.brivadex.logging.AnalyticsLogger;

import org.json.JSONObject;

import java.util.ArrayList;

import plobalapps.android.baselib.model.ProductModel;

/**
 * The product strip of a recommendation or related-products integration (on the cart screens):
 * product cards of one integration type. A tap is logged with the integration type and the
 * screen's analytics details, then opens the product.
 */
public class ProductAdapter extends ProductListAdapter {

    private final String integrationType;
    private final JSONObject analyticsDetails;

    public ProductAdapter(Context context, ArrayList<ProductModel> products, String integrationType,
                          String sourceScreen, JSONObject analyticsDetails, boolean fullWidth) {
        super(context, products, sourceScreen, fullWidth);
        this.integrationType = integrationType;
        this.analyticsDetails = analyticsDetails;
    }

    public String getIntegrationType() {
        return integrationType;
    }

    @Override
    protected void onProductClicked(View view, ProductModel product, int position) {
        AnalyticsLogger.log("ProductStrip-" + integrationType + "-" + sourceScreen + "-" + position
                + (analyticsDetails == null ? "" : "-" + analyticsDetails.optString("name", "")));
        super.onProductClicked(view, product, position);
    }
}
