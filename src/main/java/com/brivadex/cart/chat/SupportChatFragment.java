package com.brivadex.cart.chat;

import com.brivadex.cart.WebPageFragment;

/**
 * The container's web screen (container "4"): the page given in the feature's
 * elements_json.webview_url, else the shop's contact page, where the customer reaches the shop.
 * Back goes back in the page's history before it closes the screen.
 */
public class SupportChatFragment extends WebPageFragment {

    @Override
    protected String pageUrl() {
        String url = featureWebUrl();
        return url != null ? url : shopUrl("/pages/contact");
    }
}
