package com.brivadex.cart;

import android.os.Bundle;

/** A web page screen for the address in its "url" argument. */
public class UrlPageFragment extends WebPageFragment {

    public static UrlPageFragment newInstance(String url) {
        UrlPageFragment fragment = new UrlPageFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String pageUrl() {
        return getArguments() == null ? null : getArguments().getString("url");
    }
}
