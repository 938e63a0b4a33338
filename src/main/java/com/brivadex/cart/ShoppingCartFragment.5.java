/*
 * Declares the state of a fragment subclass: three float values, a dot progress bar, three views
 * and a string.
 */
package com.brivadex.cart;

import android.view.View;

import plobalapps.android.baselib.customView.DotProgressBar;

public class ShoppingCartFragment extends BaseFragment {
    float subtotal;
    float paymentAmount;
    float gestureLastY;
    private DotProgressBar progressBar;
    /**
     * All three view references start as null.
     */
    private View footerView = null, rootView = null, footerView2 = null;
    private String cartValidText;
}
