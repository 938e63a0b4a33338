/*
 * Holds the views of one cart row as public final fields that whoever fills the row reads
 * directly. The row covers the image and its loading indicator, the name, variant options,
 * quantity, prices, discount, availability and shipping charge. A subclass finds the views and
 * calls the single constructor. That constructor passes the binding component, root and
 * observable-field count to ViewDataBinding, then stores each argument in the field of the same
 * name.
 */
package com.brivadex.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Holds the views of ShoppingCartItemBinding's layout (R.layout.shopping_cart_item), given by the subclass in this
 * parameter order (the fields sorted by name).
 */
public abstract class ShoppingCartItemBindingBase extends ViewDataBinding {
    /**
     * Three fields use types that are not android.widget views: the price FlowLayout and the
     * image's DotProgressBar come from baselib, and the border is a plain View.
     */
    public final plobalapps.android.baselib.customView.FlowLayout flowLayoutPrice;
    public final android.widget.ImageView imgViewProductImage;
    public final plobalapps.android.baselib.customView.DotProgressBar imgViewProductImagePb;
    public final android.widget.TextView itemAvailabilityTextview;
    public final android.widget.TextView itemDiscountLableTextview;
    public final android.widget.RelativeLayout layoutUserImage;
    public final android.widget.LinearLayout linearLayoutPrice;
    public final android.widget.LinearLayout linearSizeQty;
    public final android.widget.RelativeLayout rootLayout;
    public final android.widget.TextView shippingChargesShoppingCartNameTextview;
    public final android.widget.RelativeLayout shippingChargesShoppingCartRelativeLayout;
    public final android.widget.TextView shippingChargesShoppingCartValueTextview;
    public final android.view.View shoppingCartBorderView;
    /**
     * There are exactly three variant-option fields, one per slot. Code that fills them handles
     * each slot by name, and there is no field for a fourth option.
     */
    public final android.widget.TextView shoppingCartItemVariantOption1;
    public final android.widget.TextView shoppingCartItemVariantOption2;
    public final android.widget.TextView shoppingCartItemVariantOption3;
    public final android.widget.TextView tvSubscriptionString;
    public final android.widget.TextView txtDiscountPercent;
    public final android.widget.TextView txtItemQtyValue;
    public final android.widget.TextView txtPriceDiscounted;
    public final android.widget.TextView txtPriceDiscountedNew;
    public final android.widget.TextView txtPriceMrp;
    public final android.widget.TextView txtQty;
    public final android.widget.TextView txtviewName;
    public final android.widget.TextView txtviewNo;
    public final android.widget.TextView txtviewProductName;

    /**
     * The parameters are positional, and 17 of the 26 are TextViews. A subclass that swaps two of
     * them still compiles and puts text such as prices or quantities in the wrong view, so keep
     * the argument order equal to the field order.
     */
    protected ShoppingCartItemBindingBase(Object bindingComponent, View root, int localFieldCount
        , plobalapps.android.baselib.customView.FlowLayout flowLayoutPrice
        , android.widget.ImageView imgViewProductImage
        , plobalapps.android.baselib.customView.DotProgressBar imgViewProductImagePb
        , android.widget.TextView itemAvailabilityTextview
        , android.widget.TextView itemDiscountLableTextview
        , android.widget.RelativeLayout layoutUserImage
        , android.widget.LinearLayout linearLayoutPrice
        , android.widget.LinearLayout linearSizeQty
        , android.widget.RelativeLayout rootLayout
        , android.widget.TextView shippingChargesShoppingCartNameTextview
        , android.widget.RelativeLayout shippingChargesShoppingCartRelativeLayout
        , android.widget.TextView shippingChargesShoppingCartValueTextview
        , android.view.View shoppingCartBorderView
        , android.widget.TextView shoppingCartItemVariantOption1
        , android.widget.TextView shoppingCartItemVariantOption2
        , android.widget.TextView shoppingCartItemVariantOption3
        , android.widget.TextView tvSubscriptionString
        , android.widget.TextView txtDiscountPercent
        , android.widget.TextView txtItemQtyValue
        , android.widget.TextView txtPriceDiscounted
        , android.widget.TextView txtPriceDiscountedNew
        , android.widget.TextView txtPriceMrp
        , android.widget.TextView txtQty
        , android.widget.TextView txtviewName
        , android.widget.TextView txtviewNo
        , android.widget.TextView txtviewProductName
        ) {
        // localFieldCount is the number of observable fields ViewDataBinding tracks. The row views
        // stored below are plain references, not tracked fields.
        super(bindingComponent, root, localFieldCount);
        // Only references are stored. Nothing is set on the views, so text, visibility and images
        // stay as the layout declares them until the row is filled.
        this.flowLayoutPrice = flowLayoutPrice;
        this.imgViewProductImage = imgViewProductImage;
        this.imgViewProductImagePb = imgViewProductImagePb;
        this.itemAvailabilityTextview = itemAvailabilityTextview;
        this.itemDiscountLableTextview = itemDiscountLableTextview;
        this.layoutUserImage = layoutUserImage;
        this.linearLayoutPrice = linearLayoutPrice;
        this.linearSizeQty = linearSizeQty;
        this.rootLayout = rootLayout;
        this.shippingChargesShoppingCartNameTextview = shippingChargesShoppingCartNameTextview;
        this.shippingChargesShoppingCartRelativeLayout = shippingChargesShoppingCartRelativeLayout;
        this.shippingChargesShoppingCartValueTextview = shippingChargesShoppingCartValueTextview;
        this.shoppingCartBorderView = shoppingCartBorderView;
        this.shoppingCartItemVariantOption1 = shoppingCartItemVariantOption1;
        this.shoppingCartItemVariantOption2 = shoppingCartItemVariantOption2;
        this.shoppingCartItemVariantOption3 = shoppingCartItemVariantOption3;
        this.tvSubscriptionString = tvSubscriptionString;
        this.txtDiscountPercent = txtDiscountPercent;
        this.txtItemQtyValue = txtItemQtyValue;
        this.txtPriceDiscounted = txtPriceDiscounted;
        this.txtPriceDiscountedNew = txtPriceDiscountedNew;
        this.txtPriceMrp = txtPriceMrp;
        this.txtQty = txtQty;
        this.txtviewName = txtviewName;
        this.txtviewNo = txtviewNo;
        this.txtviewProductName = txtviewProductName;
    }
}
