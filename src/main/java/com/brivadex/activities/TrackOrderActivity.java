package com.brivadex.activities;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.brivadex.R;
import com.brivadex.cart.UrlPageFragment;
import com.brivadex.cart.WebPageFragment;

import ecommerce.plobalapps.shopify.common.Utility;

/**
 * The customer's orders on the shop's web pages: the page of the extra webview_url (an order link
 * of the shop), else the shop's account orders page.
 */
public class TrackOrderActivity extends ScreenHostActivity {

    @Override
    protected Fragment createScreen() {
        String url = getIntent().getStringExtra("webview_url");
        if (TextUtils.isEmpty(url)) {
            url = WebPageFragment.shopUrl(Utility.getInstance(this).getShop_url(), "/account/orders");
        }
        return UrlPageFragment.newInstance(url);
    }

    @Override
    protected String screenTitle() {
        return getString(R.string.my_orders);
    }
}
