/*
 * Extends the payment options view set with a DotProgressBar. It keeps five final view references,
 * set once by the subclass constructor, and no data fields.
 */
package com.brivadex.binding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import plobalapps.android.baselib.customView.DotProgressBar;

public abstract class PaymentOptionsProgressBase extends ViewDataBinding {

    // views
    public final RecyclerView itemRecyclerView;
    public final DotProgressBar progressBar;
    public final RelativeLayout relativeLayout;
    public final RelativeLayout titleRelativeLayout;
    public final TextView titleTextView;

    /**
     * Arguments must already be cast to the declared types. localFieldCount goes to
     * ViewDataBinding as the number of observable slots, and the subclass shown passes 0.
     */
    protected PaymentOptionsProgressBase(Object bindingComponent, View root,int localFieldCount
        , RecyclerView itemRecyclerView
        , DotProgressBar progressBar
        , RelativeLayout relativeLayout
        , RelativeLayout titleRelativeLayout
        , TextView titleTextView
        ) {
        super(bindingComponent, root, localFieldCount);
        this.itemRecyclerView = itemRecyclerView;
        this.progressBar = progressBar;
        this.relativeLayout = relativeLayout;
        this.titleRelativeLayout = titleRelativeLayout;
        this.titleTextView = titleTextView;
    }

}
