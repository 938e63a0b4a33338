/*
 * Declares 77 final view references for a checkout screen, plus a protected constructor that fills
 * them in one pass. The constructor first hands the binding component, root view and
 * observed-field count to ViewDataBinding, then stores each argument in the field of the same
 * name, in declaration order. CheckoutPageBinding is the concrete class in this document. It
 * passes slots 1–77 of its mapBindings array, each exactly once, so the view a field holds is
 * fixed by that argument list and not by the field's name. The class itself reads none of its
 * fields.
 */
package com.brivadex.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class CheckoutPageBaseBinding extends ViewDataBinding {
    /**
     * CheckoutPageBinding fills this with slot 33, the view with id
     * address_billing_selected_address_edit_imageView. The next three fields take slots 34, 32 and
     * 30 from the same billing address block.
     */
    public final android.widget.ImageView itemImage;
    public final android.widget.TextView titleText;
    public final android.widget.TextView subtitleText;
    public final android.widget.RelativeLayout containerLayout;
    /**
     * iconImageOne and iconImageTwo take slots 15 and 14, in that order:
     * address_shipping_selected_address_add_imageView and
     * address_shipping_selected_address_edit_imageView.
     */
    public final android.widget.ImageView iconImageOne;
    public final android.widget.ImageView iconImageTwo;
    public final android.widget.RelativeLayout layoutTwo;
    public final android.widget.TextView labelOne;
    public final android.widget.TextView labelTwo;
    public final android.widget.RelativeLayout layoutThree;
    public final android.widget.TextView labelThree;
    public final android.widget.ImageView iconImageThree;
    /**
     * Receives slot 44, address_shipping_selected_rate_progressBar, cast to the DotProgressBar
     * type from the plobalapps base library.
     */
    public final plobalapps.android.baselib.customView.DotProgressBar progressBar;
    public final android.widget.RelativeLayout layoutFour;
    public final android.widget.TextView valueText;
    public final android.widget.RelativeLayout layoutFive;
    public final android.widget.TextView captionText;
    public final android.widget.TextView detailText;
    public final android.widget.LinearLayout linearLayoutOne;
    /**
     * Although typed TextView, this receives slot 6, id btn_myprofile_login. The layout's view
     * must therefore be a TextView or a subclass such as Button, or the cast in
     * CheckoutPageBinding throws ClassCastException.
     */
    public final android.widget.TextView summaryText;
    public final android.widget.ImageView arrowIcon;
    /**
     * actionButton and spinnerProgress take slots 75 and 76: checkout_confirm_button and
     * checkout_confirm_button_progrssBar.
     */
    public final android.widget.Button actionButton;
    public final plobalapps.android.baselib.customView.DotProgressBar spinnerProgress;
    /**
     * Slot 2, checkout_header_divider, held as a plain View.
     */
    public final android.view.View dividerView;
    public final android.widget.ImageView iconImageFour;
    public final android.widget.RelativeLayout layoutSix;
    /**
     * textSeven and textEight take slots 27 and 18: credit_card_billing_same_shipping_TextView and
     * divder_payment.
     */
    public final android.widget.TextView textSeven;
    public final android.widget.TextView textEight;
    public final android.widget.RelativeLayout layoutSeven;
    public final android.widget.TextView textNine;
    /**
     * iconTen through iconFourteen take slots 31, 51, 55, 60 and 62, in that order.
     */
    public final android.widget.ImageView iconTen;
    public final android.widget.ImageView iconEleven;
    public final android.widget.ImageView iconTwelve;
    public final android.widget.ImageView iconThirteen;
    public final android.widget.ImageView iconFourteen;
    public final android.widget.LinearLayout linearLayoutTwo;
    public final android.widget.RelativeLayout layoutEight;
    public final android.widget.RelativeLayout layoutNine;
    public final android.widget.RelativeLayout layoutTen;
    public final android.widget.LinearLayout linearLayoutThree;
    public final android.widget.RelativeLayout layoutEleven;
    public final android.widget.RelativeLayout layoutTwelve;
    /**
     * Slot 71, id line_1, is typed RelativeLayout. textTen below takes slot 58, offers_divider,
     * typed TextView.
     */
    public final android.widget.RelativeLayout layoutThirteen;
    public final android.widget.TextView textTen;
    public final android.widget.ImageView iconFifteen;
    public final android.widget.ImageView iconSixteen;
    /**
     * Slot 63, payment_options_gift_card_flow_layout.
     */
    public final plobalapps.android.baselib.customView.FlowLayout flowLayoutPrice;
    public final android.widget.TextView textEleven;
    public final android.widget.RelativeLayout layoutFourteen;
    public final android.widget.TextView textTwelve;
    public final android.widget.ImageView iconSeventeen;
    /**
     * Holds slot 77, progressBar_main, as a RelativeLayout; 77 is the highest slot in
     * CheckoutPageBinding's 78-slot array.
     */
    public final android.widget.RelativeLayout layoutFifteen;
    /**
     * Slot 46, shipping_rates_list_recylerView. recyclerViewTwo further down takes slot 66,
     * summary_line_item_recyclerview.
     */
    public final androidx.recyclerview.widget.RecyclerView recyclerViewOne;
    public final android.widget.TextView textThirteen;
    public final android.widget.TextView textFourteen;
    public final android.widget.TextView textFifteen;
    public final android.widget.RelativeLayout layoutSixteen;
    /**
     * textSixteen and textSeventeen take slots 4 and 5, the status bar item count and total text
     * views.
     */
    public final android.widget.TextView textSixteen;
    public final android.widget.TextView textSeventeen;
    /**
     * Slot 3, single_page_checkout_statusbar_price_relativeLayout, is cast to ConstraintLayout.
     * The view with that id must be a ConstraintLayout or a subclass, or construction fails.
     */
    public final androidx.constraintlayout.widget.ConstraintLayout constraintRoot;
    public final android.widget.RelativeLayout layoutSeventeen;
    public final android.widget.TextView textEighteen;
    public final androidx.recyclerview.widget.RecyclerView recyclerViewTwo;
    public final android.widget.RelativeLayout layoutEighteen;
    public final android.widget.TextView textNineteen;
    public final android.widget.LinearLayout linearLayoutFour;
    public final android.widget.RelativeLayout layoutNineteen;
    public final android.widget.RelativeLayout layoutTwenty;
    public final android.widget.TextView textTwenty;
    public final android.widget.RelativeLayout layoutTwentyOne;
    /**
     * textTwentyOne and textTwentyTwo take slots 73 and 74, summary_order_details_total_TextView
     * and summary_order_details_total_value_TextView. textTwentyThree takes slot 7,
     * textViewProfile_login.
     */
    public final android.widget.TextView textTwentyOne;
    public final android.widget.TextView textTwentyTwo;
    public final android.widget.TextView textTwentyThree;
    /**
     * Slot 1, toolbar_onepage, held only as a View.
     */
    public final android.view.View dividerLine;
    public final android.widget.TextView textTwentyFour;
    public final android.widget.TextView textTwentyFive;
    /**
     * Slot 47, view_empty, the last argument in CheckoutPageBinding's list.
     */
    public final android.widget.LinearLayout linearLayoutFive;


    /**
     * There are 77 positional parameters and many share a type. Any reordering here must be
     * matched in CheckoutPageBinding's argument list, or views land in the wrong fields with no
     * compile error.
     */
    protected CheckoutPageBaseBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.ImageView itemImage
        , android.widget.TextView titleText
        , android.widget.TextView subtitleText
        , android.widget.RelativeLayout containerLayout
        , android.widget.ImageView iconImageOne
        , android.widget.ImageView iconImageTwo
        , android.widget.RelativeLayout layoutTwo
        , android.widget.TextView labelOne
        , android.widget.TextView labelTwo
        , android.widget.RelativeLayout layoutThree
        , android.widget.TextView labelThree
        , android.widget.ImageView iconImageThree
        , plobalapps.android.baselib.customView.DotProgressBar progressBar
        , android.widget.RelativeLayout layoutFour
        , android.widget.TextView valueText
        , android.widget.RelativeLayout layoutFive
        , android.widget.TextView captionText
        , android.widget.TextView detailText
        , android.widget.LinearLayout linearLayoutOne
        , android.widget.TextView summaryText
        , android.widget.ImageView arrowIcon
        , android.widget.Button actionButton
        , plobalapps.android.baselib.customView.DotProgressBar spinnerProgress
        , android.view.View dividerView
        , android.widget.ImageView iconImageFour
        , android.widget.RelativeLayout layoutSix
        , android.widget.TextView textSeven
        , android.widget.TextView textEight
        , android.widget.RelativeLayout layoutSeven
        , android.widget.TextView textNine
        , android.widget.ImageView iconTen
        , android.widget.ImageView iconEleven
        , android.widget.ImageView iconTwelve
        , android.widget.ImageView iconThirteen
        , android.widget.ImageView iconFourteen
        , android.widget.LinearLayout linearLayoutTwo
        , android.widget.RelativeLayout layoutEight
        , android.widget.RelativeLayout layoutNine
        , android.widget.RelativeLayout layoutTen
        , android.widget.LinearLayout linearLayoutThree
        , android.widget.RelativeLayout layoutEleven
        , android.widget.RelativeLayout layoutTwelve
        , android.widget.RelativeLayout layoutThirteen
        , android.widget.TextView textTen
        , android.widget.ImageView iconFifteen
        , android.widget.ImageView iconSixteen
        , plobalapps.android.baselib.customView.FlowLayout flowLayoutPrice
        , android.widget.TextView textEleven
        , android.widget.RelativeLayout layoutFourteen
        , android.widget.TextView textTwelve
        , android.widget.ImageView iconSeventeen
        , android.widget.RelativeLayout layoutFifteen
        , androidx.recyclerview.widget.RecyclerView recyclerViewOne
        , android.widget.TextView textThirteen
        , android.widget.TextView textFourteen
        , android.widget.TextView textFifteen
        , android.widget.RelativeLayout layoutSixteen
        , android.widget.TextView textSixteen
        , android.widget.TextView textSeventeen
        , androidx.constraintlayout.widget.ConstraintLayout constraintRoot
        , android.widget.RelativeLayout layoutSeventeen
        , android.widget.TextView textEighteen
        , androidx.recyclerview.widget.RecyclerView recyclerViewTwo
        , android.widget.RelativeLayout layoutEighteen
        , android.widget.TextView textNineteen
        , android.widget.LinearLayout linearLayoutFour
        , android.widget.RelativeLayout layoutNineteen
        , android.widget.RelativeLayout layoutTwenty
        , android.widget.TextView textTwenty
        , android.widget.RelativeLayout layoutTwentyOne
        , android.widget.TextView textTwentyOne
        , android.widget.TextView textTwentyTwo
        , android.widget.TextView textTwentyThree
        , android.view.View dividerLine
        , android.widget.TextView textTwentyFour
        , android.widget.TextView textTwentyFive
        , android.widget.LinearLayout linearLayoutFive
        ) {
        // ViewDataBinding is set up before any field is stored. CheckoutPageBinding passes 0 here,
        // so no observed fields are tracked.
        super(_bindingComponent, _root, _localFieldCount);
        this.itemImage = itemImage;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.containerLayout = containerLayout;
        this.iconImageOne = iconImageOne;
        this.iconImageTwo = iconImageTwo;
        this.layoutTwo = layoutTwo;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.layoutThree = layoutThree;
        this.labelThree = labelThree;
        this.iconImageThree = iconImageThree;
        this.progressBar = progressBar;
        this.layoutFour = layoutFour;
        this.valueText = valueText;
        this.layoutFive = layoutFive;
        this.captionText = captionText;
        this.detailText = detailText;
        this.linearLayoutOne = linearLayoutOne;
        this.summaryText = summaryText;
        this.arrowIcon = arrowIcon;
        this.actionButton = actionButton;
        this.spinnerProgress = spinnerProgress;
        this.dividerView = dividerView;
        this.iconImageFour = iconImageFour;
        this.layoutSix = layoutSix;
        this.textSeven = textSeven;
        this.textEight = textEight;
        this.layoutSeven = layoutSeven;
        this.textNine = textNine;
        this.iconTen = iconTen;
        this.iconEleven = iconEleven;
        this.iconTwelve = iconTwelve;
        this.iconThirteen = iconThirteen;
        this.iconFourteen = iconFourteen;
        this.linearLayoutTwo = linearLayoutTwo;
        this.layoutEight = layoutEight;
        this.layoutNine = layoutNine;
        this.layoutTen = layoutTen;
        this.linearLayoutThree = linearLayoutThree;
        this.layoutEleven = layoutEleven;
        this.layoutTwelve = layoutTwelve;
        this.layoutThirteen = layoutThirteen;
        this.textTen = textTen;
        this.iconFifteen = iconFifteen;
        this.iconSixteen = iconSixteen;
        this.flowLayoutPrice = flowLayoutPrice;
        this.textEleven = textEleven;
        this.layoutFourteen = layoutFourteen;
        this.textTwelve = textTwelve;
        this.iconSeventeen = iconSeventeen;
        this.layoutFifteen = layoutFifteen;
        this.recyclerViewOne = recyclerViewOne;
        this.textThirteen = textThirteen;
        this.textFourteen = textFourteen;
        this.textFifteen = textFifteen;
        this.layoutSixteen = layoutSixteen;
        this.textSixteen = textSixteen;
        this.textSeventeen = textSeventeen;
        this.constraintRoot = constraintRoot;
        this.layoutSeventeen = layoutSeventeen;
        this.textEighteen = textEighteen;
        this.recyclerViewTwo = recyclerViewTwo;
        this.layoutEighteen = layoutEighteen;
        this.textNineteen = textNineteen;
        this.linearLayoutFour = linearLayoutFour;
        this.layoutNineteen = layoutNineteen;
        this.layoutTwenty = layoutTwenty;
        this.textTwenty = textTwenty;
        this.layoutTwentyOne = layoutTwentyOne;
        this.textTwentyOne = textTwentyOne;
        this.textTwentyTwo = textTwentyTwo;
        this.textTwentyThree = textTwentyThree;
        this.dividerLine = dividerLine;
        this.textTwentyFour = textTwentyFour;
        this.textTwentyFive = textTwentyFive;
        // Assigned last, matching the last parameter. From here on every field is set, and because
        // all are final, none can change.
        this.linearLayoutFive = linearLayoutFive;
    }
}
