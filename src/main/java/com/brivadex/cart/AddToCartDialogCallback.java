/*
 * Forwards a ShoppingCartItem produced by a finished task to the wish-list screen's host as a
 * code-9 add-to-cart request, tagged with the favourites analytics feature name. On failure it
 * only closes the fragment's loading dialog, and only when that dialog is showing.
 */
package com.brivadex.cart;

import android.os.Bundle;

import com.brivadex.R;

import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.model.ShoppingCartItem;

class AddToCartDialogCallback implements TaskCallback {
    final WishListFragment fragment;

    AddToCartDialogCallback(WishListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTaskCompleted(Object o) {
        // A null result or any other type is ignored, so no request is sent and the loading dialog
        // is left as it is.
        if (o != null && o instanceof ShoppingCartItem) {
            ShoppingCartItem shoppingCartItem = (ShoppingCartItem) o;
            Bundle bundle = new Bundle();
            bundle.putString("TAG", fragment.getString(R.string.add));
            bundle.putString(fragment.getString(R.string.tag_analytics_feature_name), fragment.getString(R.string.tag_analytics_favorite));
            bundle.putParcelable(fragment.getString(R.string.cart_item), shoppingCartItem);
            fragment.sendToActivity(9, bundle);
        }


    }

    @Override
    public void onTaskFailed(Object o) {
        if ((fragment.loadingDialog != null && fragment.loadingDialog.isShowing())) {
            fragment.loadingDialog.dismiss();
        }

    }
}
