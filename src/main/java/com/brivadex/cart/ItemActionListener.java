package com.brivadex.cart;

import android.view.View;

import com.brivadex.logging.AnalyticsLogger;

/** Records taps on a cart row's action views (the view's id) in the breadcrumb log. */
public class ItemActionListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        Object position = view.getTag();
        AnalyticsLogger.log("CarPg-item-action-" + view.getId() + (position != null ? "-" + position : ""));
    }
}
