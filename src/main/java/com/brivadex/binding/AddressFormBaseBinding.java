/*
 * Holds final references to the 20 views of a form for name and email entry: seven TextViews,
 * three EditTexts each paired with a Material TextInputLayout, five LinearLayouts, one ImageView
 * and one plain View. The protected constructor is the only place these fields are set. It hands
 * the binding component, root view and local field count to ViewDataBinding, then copies each view
 * argument into the field of the same name. The class is abstract and has no binding logic of its
 * own, so a concrete subclass must construct it and supply every view.
 */
package com.brivadex.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class AddressFormBaseBinding extends ViewDataBinding {
    /**
     * No field is checked for null, so a subclass that passes null leaves that field null for the
     * life of the binding.
     */
    public final android.widget.TextView titleText;
    public final android.widget.TextView subtitleText;
    public final android.widget.TextView hintText;
    public final android.widget.EditText firstNameEdit;
    public final android.widget.EditText lastNameEdit;
    public final android.widget.EditText emailEdit;
    public final android.widget.LinearLayout nameLayout;
    public final com.google.android.material.textfield.TextInputLayout firstNameLayout;
    public final android.widget.LinearLayout layoutTwo;
    public final com.google.android.material.textfield.TextInputLayout lastNameLayout;
    public final android.widget.ImageView iconImage;
    public final android.widget.LinearLayout layoutThree;
    public final com.google.android.material.textfield.TextInputLayout emailLayout;
    public final android.widget.LinearLayout layoutFour;
    public final android.widget.LinearLayout layoutFive;
    public final android.view.View dividerView;
    public final android.widget.TextView labelOne;
    public final android.widget.TextView labelTwo;
    public final android.widget.TextView labelThree;
    public final android.widget.TextView labelFour;


    /**
     * Arguments are matched by position, not by name. With seven TextView and five LinearLayout
     * parameters, swapping two of the same type still compiles but stores views in the wrong
     * fields.
     */
    protected AddressFormBaseBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.TextView titleText
        , android.widget.TextView subtitleText
        , android.widget.TextView hintText
        , android.widget.EditText firstNameEdit
        , android.widget.EditText lastNameEdit
        , android.widget.EditText emailEdit
        , android.widget.LinearLayout nameLayout
        , com.google.android.material.textfield.TextInputLayout firstNameLayout
        , android.widget.LinearLayout layoutTwo
        , com.google.android.material.textfield.TextInputLayout lastNameLayout
        , android.widget.ImageView iconImage
        , android.widget.LinearLayout layoutThree
        , com.google.android.material.textfield.TextInputLayout emailLayout
        , android.widget.LinearLayout layoutFour
        , android.widget.LinearLayout layoutFive
        , android.view.View dividerView
        , android.widget.TextView labelOne
        , android.widget.TextView labelTwo
        , android.widget.TextView labelThree
        , android.widget.TextView labelFour
        ) {
        // ViewDataBinding must be initialised before any field is assigned; _localFieldCount is
        // the number of observable local fields it will track for this binding.
        super(_bindingComponent, _root, _localFieldCount);
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.hintText = hintText;
        this.firstNameEdit = firstNameEdit;
        this.lastNameEdit = lastNameEdit;
        this.emailEdit = emailEdit;
        this.nameLayout = nameLayout;
        this.firstNameLayout = firstNameLayout;
        this.layoutTwo = layoutTwo;
        this.lastNameLayout = lastNameLayout;
        this.iconImage = iconImage;
        this.layoutThree = layoutThree;
        this.emailLayout = emailLayout;
        this.layoutFour = layoutFour;
        this.layoutFive = layoutFive;
        this.dividerView = dividerView;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.labelThree = labelThree;
        this.labelFour = labelFour;
    }
}
