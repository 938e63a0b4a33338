package com.brivadex.cart;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivadex.R;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.common.Utility;

/**
 * A screen that shows a web page of the shop (or another address) in a WebView. Back goes back in
 * the page's history first. The subclasses give the address and may watch where the page goes.
 */
public abstract class WebPageFragment extends BaseFragment {

    protected WebView webView;
    private View progressBar;

    /** The address to show, or null when it is not known yet. */
    protected abstract String pageUrl();

    /** The page started loading this address. */
    protected void onPageUrl(String url) {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_page, container, false);
        webView = view.findViewById(R.id.web_page_webView);
        progressBar = view.findViewById(R.id.web_page_progressBar);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                onPageUrl(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        String url = pageUrl();
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        }
        return view;
    }

    protected void loadUrl(String url) {
        if (webView != null && !TextUtils.isEmpty(url)) {
            progressBar.setVisibility(View.VISIBLE);
            webView.loadUrl(url);
        }
    }

    /** Goes back in the page's history; false when there is none (the host then closes). */
    public boolean handleBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /** elements_json.webview_url of the feature_details argument, or null. */
    protected String featureWebUrl() {
        Bundle args = getArguments();
        if (args == null || TextUtils.isEmpty(args.getString("feature_details"))) {
            return null;
        }
        try {
            JSONObject elements = new JSONObject(args.getString("feature_details")).optJSONObject("elements_json");
            String url = elements == null ? "" : elements.optString("webview_url", "");
            return TextUtils.isEmpty(url) ? null : url;
        } catch (Exception e) {
            return null;
        }
    }

    /** The shop's address followed by the given path, e.g. /pages/contact. */
    protected String shopUrl(String path) {
        return shopUrl(Utility.getInstance(requireContext()).getShop_url(), path);
    }

    /** The address of a path on the shop, whether the shop URL comes with a scheme or not. */
    public static String shopUrl(String shop, String path) {
        String base = shop == null ? "" : shop.trim();
        if (!base.startsWith("http")) {
            base = "https://" + base;
        }
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + path;
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.stopLoading();
        }
        super.onDestroyView();
    }
}
