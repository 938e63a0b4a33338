package com.brivadex.cart;

import android.os.Bundle;

import com.brivadex.R;

/**
 * The "more" tab of the main screen: the more page, which the main screen refreshes (info pages
 * with request 11, the login row with request 8) when the login or the configuration changed.
 */
public class MoreFragment extends MorePageFragment {

    public void refreshMore() {
        if (!isAdded()) {
            return;
        }
        sendToActivity(11, null);
        Bundle bundle = new Bundle();
        bundle.putString("TAG", getString(R.string.is_user_loged_in));
        sendToActivity(8, bundle);
    }
}
