/*
 * Binds a shopping cart item's views into ShoppingCartItemBindingBase. mapBindings returns a
 * 26-slot array, and the private constructor casts each slot and passes it to the superclass in
 * that class's parameter order. The only binding state is a dirty flag guarded by the object's
 * lock. setVariable and onFieldChange accept nothing.
 */
package com.brivadex.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.brivadex.R;

public class ShoppingCartItemBinding extends ShoppingCartItemBindingBase {
    private static final ViewDataBinding.IncludedLayouts includes = null;
    // view ids mapped to their index in the bindings array
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slots 1–25 are listed by id. Slot 0 is left out, and the constructor still passes
        // bindings[0] to the superclass as a RelativeLayout.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.layout_user_image, 1);
        sViewsWithIds.put(R.id.imgView_product_image, 2);
        sViewsWithIds.put(R.id.txt_qty, 3);
        sViewsWithIds.put(R.id.imgView_product_image_pb, 4);
        sViewsWithIds.put(R.id.txtview_product_name, 5);
        sViewsWithIds.put(R.id.linear_size_qty, 6);
        sViewsWithIds.put(R.id.txtview_name, 7);
        sViewsWithIds.put(R.id.txtview_no, 8);
        sViewsWithIds.put(R.id.txt_price_discounted_new, 9);
        sViewsWithIds.put(R.id.shopping_cart_item_variant_option_1, 10);
        sViewsWithIds.put(R.id.shopping_cart_item_variant_option_2, 11);
        sViewsWithIds.put(R.id.shopping_cart_item_variant_option_3, 12);
        sViewsWithIds.put(R.id.txt_item_qty_value, 13);
        sViewsWithIds.put(R.id.linear_layout_price, 14);
        sViewsWithIds.put(R.id.flow_layout_price, 15);
        sViewsWithIds.put(R.id.txt_price_discounted, 16);
        sViewsWithIds.put(R.id.txt_price_mrp, 17);
        sViewsWithIds.put(R.id.txt_discount_percent, 18);
        sViewsWithIds.put(R.id.tvSubscriptionString, 19);
        sViewsWithIds.put(R.id.shipping_charges_shopping_cart_relative_layout, 20);
        sViewsWithIds.put(R.id.shipping_charges_shopping_cart_name_textview, 21);
        sViewsWithIds.put(R.id.shipping_charges_shopping_cart_value_textview, 22);
        sViewsWithIds.put(R.id.item_availability_textview, 23);
        sViewsWithIds.put(R.id.item_discount_lable_textview, 24);
        sViewsWithIds.put(R.id.shopping_cart_border_view, 25);
    }

    public ShoppingCartItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 26 is the highest listed slot (25, shopping_cart_border_view) plus one.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 26, includes, sViewsWithIds));
    }
    private ShoppingCartItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // All 26 slots go to the superclass, with slot 0 as the ninth argument; unlike
        // CheckoutPageBinding, no slot is kept in a field of this class. Casts are checked only at
        // runtime: the view with id flow_layout_price must be a FlowLayout, and
        // imgView_product_image_pb must be a DotProgressBar.
        super(bindingComponent, root, 0
            , (plobalapps.android.baselib.customView.FlowLayout) bindings[15]
            , (android.widget.ImageView) bindings[2]
            , (plobalapps.android.baselib.customView.DotProgressBar) bindings[4]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[24]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[14]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.TextView) bindings[21]
            , (android.widget.RelativeLayout) bindings[20]
            , (android.widget.TextView) bindings[22]
            , (android.view.View) bindings[25]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[5]
            );
        // rootLayout is not declared in this class, so it is inherited from the superclass. Its
        // tag is cleared before setRootTag attaches this binding to root.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Runs last, so the flag goes from all ones to 0x1 only after every view is stored, and a
        // first rebind is requested.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until executeBindings clears the flag, and again after each
            // invalidateAll.
            return dirtyFlags != 0;
        }
    }


    @Override
    protected void executeBindings(){
        synchronized(this) {
            this.dirtyFlags = 0;
        }
    }

    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for every variableId; no variable is stored.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (count 0 in the super call), so this returns false
        // and nothing here triggers a rebind.
        return false;
    }
}
