package com.brivadex.cart;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.brivadex.R;

import java.util.List;

import ecommerce.plobalapps.shopify.common.SDKUtility;

/**
 * The web checkout (container "1"): the checkout page of the feature's elements_json.webview_url,
 * else of the current cart. When the page reaches the order's thank-you page, the screen closes
 * with RESULT_OK and the extras orderId, url, the payment model and the buy-now flag, which the
 * cart screens take to the order confirmation. Leaving earlier asks first (the container does).
 */
public class EditFormFragment extends WebPageFragment {

    private boolean completed;

    @Override
    protected String pageUrl() {
        String url = featureWebUrl();
        if (url == null) {
            try {
                url = SDKUtility.getInstance(requireContext()).getCart().webUrl;
            } catch (Exception e) {
                url = null;
            }
        }
        return url;
    }

    @Override
    protected void onPageUrl(String url) {
        String orderId = orderIdFromUrl(url);
        if (completed || orderId == null || getActivity() == null) {
            return;
        }
        completed = true;
        Intent result = new Intent();
        result.putExtra("orderId", orderId);
        result.putExtra("url", url);
        Bundle args = getArguments();
        if (args != null) {
            Parcelable payment = args.getParcelable(getString(R.string.tag_payment_model));
            if (payment != null) {
                result.putExtra(getString(R.string.tag_payment_model), payment);
            }
            result.putExtra(getString(R.string.tag_is_from_buy_now), args.getBoolean(getString(R.string.tag_is_from_buy_now), false));
        }
        getActivity().setResult(Activity.RESULT_OK, result);
        getActivity().finish();
    }

    /**
     * The order of a checkout page's address once the order is placed: the segment after
     * "orders/", else the order_id parameter, else the checkout token before "thank_you"; null for
     * any page before the thank-you page.
     */
    public static String orderIdFromUrl(String url) {
        if (TextUtils.isEmpty(url) || !(url.contains("thank_you") || url.contains("/orders/"))) {
            return null;
        }
        Uri uri = Uri.parse(url);
        List<String> segments = uri.getPathSegments();
        int orders = segments.indexOf("orders");
        if (orders >= 0 && orders + 1 < segments.size()) {
            return segments.get(orders + 1);
        }
        String param = uri.getQueryParameter("order_id");
        if (!TextUtils.isEmpty(param)) {
            return param;
        }
        int thankYou = segments.indexOf("thank_you");
        if (thankYou > 0) {
            return segments.get(thankYou - 1);
        }
        return null;
    }
}
