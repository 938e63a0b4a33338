/*
 * Holds typed, read-only references to the payment options screen's list, its two relative layouts
 * and its title text, all set once by a subclass constructor.
 */
package com.brivadex.binding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class PaymentOptionsBase extends ViewDataBinding {

    // views
    public final RecyclerView itemRecyclerView;
    public final RelativeLayout relativeLayout;
    public final RelativeLayout titleRelativeLayout;
    public final TextView titleTextView;

    /**
     * The views arrive already cast and must be assigned here because the fields are final.
     * localFieldCount goes to ViewDataBinding as its number of observable slots.
     */
    protected PaymentOptionsBase(Object bindingComponent, View root,int localFieldCount
        , RecyclerView itemRecyclerView
        , RelativeLayout relativeLayout
        , RelativeLayout titleRelativeLayout
        , TextView titleTextView
        ) {
        super(bindingComponent, root, localFieldCount);
        this.itemRecyclerView = itemRecyclerView;
        this.relativeLayout = relativeLayout;
        this.titleRelativeLayout = titleRelativeLayout;
        this.titleTextView = titleTextView;
    }

}
