package com.brivadex.cart;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.brivadex.R;

/**
 * The customer's account page (container "0"): asks the app for the account page (request 15),
 * whose reply gives its address under TAG, and shows that page.
 */
public class AccountFragment extends WebPageFragment {

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 15 && isAdded()) {
                Bundle data = msg.getData();
                String url = data.getString("TAG");
                if (data.getBoolean("REQUEST_STATUS") && !TextUtils.isEmpty(url)) {
                    loadUrl(url);
                } else {
                    showMessage(getString(R.string.screens_page_not_loaded));
                }
            }
        }
    });

    @Override
    protected String pageUrl() {
        sendRequest(15, new Bundle(), messenger);
        return null;
    }
}
