/*
 * Maps the address form's inflated views onto the fields of AddressFormBaseBinding and runs the
 * data-binding lifecycle for a layout with no variables or expressions. The static id table tells
 * mapBindings which array slot each view goes into. The private constructor then passes those
 * slots to the base class in order. The only state is the dirty flag: it is set on creation or
 * invalidation and cleared by executeBindings, and nothing else is updated.
 */
package com.brivadex.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.brivadex.R;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Binding of the address form (layout address_form), the concrete AddressFormBaseBinding: title,
 * name and email fields, the container of the address fields (layoutFour) and the button row
 * (layoutFive with labelThree = cancel, labelFour = save). Views only; nothing is bound.
 */
public class AddressFormBinding extends AddressFormBaseBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Each id's number is its slot in the bindings array, and slot 0 is the root. The numbers
        // must match the casts in the private constructor, or views land in the wrong fields or
        // fail to cast.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.address_form_title_textView, 1);
        sViewsWithIds.put(R.id.address_form_subtitle_textView, 2);
        sViewsWithIds.put(R.id.address_form_hint_textView, 3);
        sViewsWithIds.put(R.id.address_form_first_name_editText, 4);
        sViewsWithIds.put(R.id.address_form_last_name_editText, 5);
        sViewsWithIds.put(R.id.address_form_email_editText, 6);
        sViewsWithIds.put(R.id.address_form_name_layout, 7);
        sViewsWithIds.put(R.id.address_form_first_name_inputLayout, 8);
        sViewsWithIds.put(R.id.address_form_last_name_layout, 9);
        sViewsWithIds.put(R.id.address_form_last_name_inputLayout, 10);
        sViewsWithIds.put(R.id.address_form_close_imageView, 11);
        sViewsWithIds.put(R.id.address_form_email_layout, 12);
        sViewsWithIds.put(R.id.address_form_email_inputLayout, 13);
        sViewsWithIds.put(R.id.address_form_fields_layout, 14);
        sViewsWithIds.put(R.id.address_form_buttons_layout, 15);
        sViewsWithIds.put(R.id.address_form_divider, 16);
        sViewsWithIds.put(R.id.address_form_contact_label, 17);
        sViewsWithIds.put(R.id.address_form_address_label, 18);
        sViewsWithIds.put(R.id.address_form_cancel_textView, 19);
        sViewsWithIds.put(R.id.address_form_save_textView, 20);
    }

    private final LinearLayout mboundView0;
    private long mDirtyFlags = -1L;

    public AddressFormBinding(DataBindingComponent bindingComponent, View root) {
        // 21 is the size of the array: the root plus the 20 ids listed above. A new view needs
        // both a new entry in the table and a larger count.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }

    private AddressFormBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (TextView) bindings[1]
            , (TextView) bindings[2]
            , (TextView) bindings[3]
            , (EditText) bindings[4]
            , (EditText) bindings[5]
            , (EditText) bindings[6]
            , (LinearLayout) bindings[7]
            , (TextInputLayout) bindings[8]
            , (LinearLayout) bindings[9]
            , (TextInputLayout) bindings[10]
            , (ImageView) bindings[11]
            , (LinearLayout) bindings[12]
            , (TextInputLayout) bindings[13]
            , (LinearLayout) bindings[14]
            , (LinearLayout) bindings[15]
            , (View) bindings[16]
            , (TextView) bindings[17]
            , (TextView) bindings[18]
            , (TextView) bindings[19]
            , (TextView) bindings[20]
            );
        // The root LinearLayout has no field in the base class, so it is kept here. Its view tag
        // is cleared, then setRootTag stores this binding on the root view.
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Any nonzero value means a rebind is pending. requestRebind then schedules a pass
            // that calls executeBindings.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // With no variables, the binding pass only clears the flag, after which
            // hasPendingBindings returns false.
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // false tells the caller that the layout declares no variable with this id.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count passed to the base is 0, so there are no observed fields whose
        // changes need handling.
        return false;
    }
}
