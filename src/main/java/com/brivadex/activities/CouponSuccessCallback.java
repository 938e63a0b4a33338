package com.brivadex.activities;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import plobalapps.android.baselib.callbacks.DataCallback;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.customView.DotProgressBar;

/**
 * The end of applying a coupon to the checkout: the progress stops; on success the error line is
 * cleared and the host hears "coupon_applied" with the checkout's discounted total, on failure the
 * message shows in the error line.
 */
public class CouponSuccessCallback implements TaskCallback {

    private final DotProgressBar progress;
    private final TextView errorText;
    private final Object checkoutTotal;
    private final DataCallback host;

    public CouponSuccessCallback(DotProgressBar progress, TextView errorText, Object checkoutTotal, DataCallback host) {
        this.progress = progress;
        this.errorText = errorText;
        this.checkoutTotal = checkoutTotal;
        this.host = host;
    }

    @Override
    public void onTaskCompleted(Object result) {
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
        if (errorText != null) {
            errorText.setText("");
            errorText.setVisibility(View.GONE);
        }
        host.onDataReceived("coupon_applied", checkoutTotal);
    }

    @Override
    public void onTaskFailed(Object error) {
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
        String message = error == null ? "" : error.toString();
        if (errorText != null && !TextUtils.isEmpty(message)) {
            errorText.setText(message);
            errorText.setVisibility(View.VISIBLE);
        }
    }
}
