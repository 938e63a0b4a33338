/*
 * Holds final references to the pull notifications screen's views: the main layout, a recycler
 * view, a progress bar, and an error panel with an image, two texts and a continue shopping
 * button. A subclass supplies all of them once through the constructor, and no data is bound.
 */
package com.brivadex.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import plobalapps.android.baselib.customView.DotProgressBar;

public abstract class PullNotificationsBase extends ViewDataBinding {

    // views
    public final Button continueShoppingButton;
    public final ImageView errorImageView;
    public final ConstraintLayout errorLayout;
    public final TextView errorSubTextView;
    public final TextView errorTitleTextView;
    public final ConstraintLayout mainLayout;
    public final DotProgressBar progressBar;
    public final RecyclerView notificationsRecyclerView;

    /**
     * Several parameters share a type (two ConstraintLayouts, two TextViews), so callers must keep
     * this exact order. Swapping them still compiles but wires the wrong view to a field.
     */
    protected PullNotificationsBase(Object bindingComponent, View root,int localFieldCount
        , ConstraintLayout mainLayout
        , Button continueShoppingButton
        , ImageView errorImageView
        , ConstraintLayout errorLayout
        , TextView errorTitleTextView
        , TextView errorSubTextView
        , DotProgressBar progressBar
        , RecyclerView notificationsRecyclerView
        ) {
        super(bindingComponent, root, localFieldCount);
        this.mainLayout = mainLayout;
        this.continueShoppingButton = continueShoppingButton;
        this.errorImageView = errorImageView;
        this.errorLayout = errorLayout;
        this.errorTitleTextView = errorTitleTextView;
        this.errorSubTextView = errorSubTextView;
        this.progressBar = progressBar;
        this.notificationsRecyclerView = notificationsRecyclerView;
    }

}
