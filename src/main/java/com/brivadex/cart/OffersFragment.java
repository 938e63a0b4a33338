package com.brivadex.cart;

import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * The page that a more page entry opens in the app (container "3"): the entry, in the
 * feature_details argument's elements_json, is an information page or a policy of the shop. Its
 * url is shown in the WebView, or else its body_html (or body) as the page.
 */
public class OffersFragment extends WebPageFragment {

    private JSONObject entry() {
        Bundle args = getArguments();
        try {
            JSONObject entry = new JSONObject(args.getString("feature_details")).optJSONObject("elements_json");
            return entry == null ? new JSONObject() : entry;
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    @Override
    protected String pageUrl() {
        JSONObject entry = entry();
        if (!TextUtils.isEmpty(entry.optString("url"))) {
            return entry.optString("url");
        }
        String html = entry.optString("body_html", entry.optString("body"));
        webView.loadDataWithBaseURL(null, html, "text/html; charset=UTF-8", "UTF-8", null);
        return null;
    }
}
