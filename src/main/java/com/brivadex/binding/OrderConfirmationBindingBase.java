/*
 * Holds the order confirmation layout's views as public final fields that callers read and update
 * directly; the class itself has no binding expressions. A subclass looks up the views and calls
 * the single constructor. That constructor hands the binding component, root and observable-field
 * count to ViewDataBinding, then copies each argument into the field of the same name. The fields
 * are sorted by name, not by their place on screen, so neighbours in this list need not be
 * neighbours in the layout.
 */
package com.brivadex.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import androidx.recyclerview.widget.RecyclerView;

import plobalapps.android.baselib.customView.DotProgressBar;

/**
 * Holds the views of OrderConfirmationBinding's layout (R.layout.order_confirmation), given by the subclass in this
 * parameter order (the fields sorted by name).
 */
public abstract class OrderConfirmationBindingBase extends ViewDataBinding {
    /**
     * Each field is final and set once in the constructor, so it keeps pointing at the view it was
     * given even if the hierarchy later swaps that view out.
     */
    public final android.widget.Button btnContinueShopping;
    public final android.widget.Button btnOrder;
    public final android.widget.TextView discount;
    public final android.widget.ImageView expandArrow;
    public final android.widget.LinearLayout frameGift;
    public final android.widget.TextView headerSubtotal;
    public final android.widget.TextView headerSubtotal1;
    public final android.widget.ImageView imgCard;
    public final android.widget.ImageView imgRight;
    public final android.widget.TextView lblBillingAddress;
    public final android.widget.TextView lblShippingAddress;
    public final android.widget.TextView lblShippingMethod;
    public final android.widget.LinearLayout llCustomerDetails;
    public final android.widget.LinearLayout lnrMain;
    public final android.widget.LinearLayout lnrOrderhistory;
    public final android.widget.LinearLayout lnrRecommendation;
    /**
     * The progress bar and the order-item list are the only fields whose types are not
     * android.widget views: one is baselib's DotProgressBar and the other is an AndroidX
     * RecyclerView.
     */
    public final DotProgressBar progressBar;
    /**
     * A RecyclerView shows no items until it has a layout manager and an adapter, and this class
     * sets neither.
     */
    public final RecyclerView recyOrderItem;
    public final android.widget.RelativeLayout relDisc;
    public final android.widget.RelativeLayout relShipping;
    public final android.widget.TextView subTotal;
    public final android.widget.RelativeLayout taxLay;
    public final android.widget.TextView txtBillingAddress;
    public final android.widget.TextView txtCard;
    public final android.widget.TextView txtContactInfo;
    public final android.widget.TextView txtContactUs;
    public final android.widget.TextView txtHideShow;
    public final android.widget.TextView txtNeedHelp;
    public final android.widget.TextView txtOrder;
    public final android.widget.TextView txtOrderConfirm;
    public final android.widget.TextView txtPayMethod;
    public final android.widget.TextView txtShipping;
    public final android.widget.TextView txtShippingAddress;
    public final android.widget.TextView txtShippingMethod;
    public final android.widget.TextView txtTax;
    public final android.widget.TextView txtThankYou;
    public final android.widget.TextView txtTotal;
    public final android.widget.TextView txtTotalAmntDeduction;

    /**
     * The arguments are positional, and 23 of the 38 are TextViews. Swapping two of them in a
     * subclass still compiles and silently shows text in the wrong view, so keep the argument
     * order equal to the field order.
     */
    protected OrderConfirmationBindingBase(Object bindingComponent, View root, int localFieldCount
        , android.widget.Button btnContinueShopping
        , android.widget.Button btnOrder
        , android.widget.TextView discount
        , android.widget.ImageView expandArrow
        , android.widget.LinearLayout frameGift
        , android.widget.TextView headerSubtotal
        , android.widget.TextView headerSubtotal1
        , android.widget.ImageView imgCard
        , android.widget.ImageView imgRight
        , android.widget.TextView lblBillingAddress
        , android.widget.TextView lblShippingAddress
        , android.widget.TextView lblShippingMethod
        , android.widget.LinearLayout llCustomerDetails
        , android.widget.LinearLayout lnrMain
        , android.widget.LinearLayout lnrOrderhistory
        , android.widget.LinearLayout lnrRecommendation
        , DotProgressBar progressBar
        , RecyclerView recyOrderItem
        , android.widget.RelativeLayout relDisc
        , android.widget.RelativeLayout relShipping
        , android.widget.TextView subTotal
        , android.widget.RelativeLayout taxLay
        , android.widget.TextView txtBillingAddress
        , android.widget.TextView txtCard
        , android.widget.TextView txtContactInfo
        , android.widget.TextView txtContactUs
        , android.widget.TextView txtHideShow
        , android.widget.TextView txtNeedHelp
        , android.widget.TextView txtOrder
        , android.widget.TextView txtOrderConfirm
        , android.widget.TextView txtPayMethod
        , android.widget.TextView txtShipping
        , android.widget.TextView txtShippingAddress
        , android.widget.TextView txtShippingMethod
        , android.widget.TextView txtTax
        , android.widget.TextView txtThankYou
        , android.widget.TextView txtTotal
        , android.widget.TextView txtTotalAmntDeduction
        ) {
        // localFieldCount is the number of observable fields ViewDataBinding tracks for this
        // binding. The views stored below are not among them.
        super(bindingComponent, root, localFieldCount);
        // The assignments only store references. No text, listener or visibility is set here, so
        // each view starts as the layout declares it.
        this.btnContinueShopping = btnContinueShopping;
        this.btnOrder = btnOrder;
        this.discount = discount;
        this.expandArrow = expandArrow;
        this.frameGift = frameGift;
        this.headerSubtotal = headerSubtotal;
        this.headerSubtotal1 = headerSubtotal1;
        this.imgCard = imgCard;
        this.imgRight = imgRight;
        this.lblBillingAddress = lblBillingAddress;
        this.lblShippingAddress = lblShippingAddress;
        this.lblShippingMethod = lblShippingMethod;
        this.llCustomerDetails = llCustomerDetails;
        this.lnrMain = lnrMain;
        this.lnrOrderhistory = lnrOrderhistory;
        this.lnrRecommendation = lnrRecommendation;
        this.progressBar = progressBar;
        this.recyOrderItem = recyOrderItem;
        this.relDisc = relDisc;
        this.relShipping = relShipping;
        this.subTotal = subTotal;
        this.taxLay = taxLay;
        this.txtBillingAddress = txtBillingAddress;
        this.txtCard = txtCard;
        this.txtContactInfo = txtContactInfo;
        this.txtContactUs = txtContactUs;
        this.txtHideShow = txtHideShow;
        this.txtNeedHelp = txtNeedHelp;
        this.txtOrder = txtOrder;
        this.txtOrderConfirm = txtOrderConfirm;
        this.txtPayMethod = txtPayMethod;
        this.txtShipping = txtShipping;
        this.txtShippingAddress = txtShippingAddress;
        this.txtShippingMethod = txtShippingMethod;
        this.txtTax = txtTax;
        this.txtThankYou = txtThankYou;
        this.txtTotal = txtTotal;
        this.txtTotalAmntDeduction = txtTotalAmntDeduction;
    }
}
