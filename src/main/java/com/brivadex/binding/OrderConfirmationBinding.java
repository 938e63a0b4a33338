/*
 * Gives typed access to the order confirmation layout's views without binding any data.
 * mapBindings uses the static id table to place each listed view in an array slot. The private
 * constructor casts those slots into OrderConfirmationBindingBase, keeps the root scroll view and
 * requests a first pass. With no variables or observed fields, every pass only clears mDirtyFlags,
 * so the flag methods just report whether a requested pass has run.
 */
package com.brivadex.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.brivadex.R;

import plobalapps.android.baselib.customView.DotProgressBar;

public class OrderConfirmationBinding extends OrderConfirmationBindingBase  {

    /**
     * Null because the layout has no included binding layouts, so mapBindings has no included
     * slots to fill.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to array slots. Slot 0 is the root and is not listed, so the ids fill slots 1
     * to 38 and the array passed to mapBindings needs 39 entries.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.progressBar, 1);
        sViewsWithIds.put(R.id.lnr_main, 2);
        sViewsWithIds.put(R.id.txt_hide_show, 3);
        sViewsWithIds.put(R.id.expand_arrow, 4);
        sViewsWithIds.put(R.id.header_subtotal, 5);
        sViewsWithIds.put(R.id.header_subtotal1, 6);
        sViewsWithIds.put(R.id.lnr_orderhistory, 7);
        sViewsWithIds.put(R.id.recy_order_item, 8);
        sViewsWithIds.put(R.id.sub_total, 9);
        sViewsWithIds.put(R.id.rel_disc, 10);
        sViewsWithIds.put(R.id.discount, 11);
        sViewsWithIds.put(R.id.frame_gift, 12);
        sViewsWithIds.put(R.id.rel_shipping, 13);
        sViewsWithIds.put(R.id.txt_shipping, 14);
        sViewsWithIds.put(R.id.tax_lay, 15);
        sViewsWithIds.put(R.id.txt_tax, 16);
        sViewsWithIds.put(R.id.txt_total, 17);
        sViewsWithIds.put(R.id.img_right, 18);
        sViewsWithIds.put(R.id.txt_order, 19);
        sViewsWithIds.put(R.id.txt_thank_you, 20);
        sViewsWithIds.put(R.id.txt_order_confirm, 21);
        sViewsWithIds.put(R.id.llCustomerDetails, 22);
        sViewsWithIds.put(R.id.txt_contact_info, 23);
        sViewsWithIds.put(R.id.lblShippingAddress, 24);
        sViewsWithIds.put(R.id.txt_shipping_address, 25);
        sViewsWithIds.put(R.id.lblShippingMethod, 26);
        sViewsWithIds.put(R.id.txt_shipping_method, 27);
        sViewsWithIds.put(R.id.txt_pay_method, 28);
        sViewsWithIds.put(R.id.img_card, 29);
        sViewsWithIds.put(R.id.txt_card, 30);
        sViewsWithIds.put(R.id.txt_total_amnt_deduction, 31);
        sViewsWithIds.put(R.id.lblBillingAddress, 32);
        sViewsWithIds.put(R.id.txt_billing_address, 33);
        sViewsWithIds.put(R.id.btn_continue_shopping, 34);
        sViewsWithIds.put(R.id.btn_order, 35);
        sViewsWithIds.put(R.id.txt_need_help, 36);
        sViewsWithIds.put(R.id.txt_contact_us, 37);
        sViewsWithIds.put(R.id.lnr_recommendation, 38);
    }
    /**
     * Starts with every bit set, so the binding counts as pending from creation. Afterwards only
     * bit 0x1 is ever set, and 0 means no pass is outstanding.
     */
    private long mDirtyFlags = -1L;
    // views
    private final NestedScrollView mboundView0;

    public OrderConfirmationBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 39, sIncludes, sViewsWithIds));
    }
    private OrderConfirmationBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each argument casts one slot to the type the base expects; for example, the view with id
        // btn_order is slot 35 and goes in as the second Button. A view of another type in a slot
        // throws ClassCastException, so the table, the casts and the layout must change together.
        // The 0 tells ViewDataBinding there are no observable fields.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[34]
            , (android.widget.Button) bindings[35]
            , (android.widget.TextView) bindings[11]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.ImageView) bindings[29]
            , (android.widget.ImageView) bindings[18]
            , (android.widget.TextView) bindings[32]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[26]
            , (android.widget.LinearLayout) bindings[22]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[38]
            , (DotProgressBar) bindings[1]
            , (RecyclerView) bindings[8]
            , (android.widget.RelativeLayout) bindings[10]
            , (android.widget.RelativeLayout) bindings[13]
            , (android.widget.TextView) bindings[9]
            , (android.widget.RelativeLayout) bindings[15]
            , (android.widget.TextView) bindings[33]
            , (android.widget.TextView) bindings[30]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[37]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[36]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[28]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[27]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[31]
        );
        this.mboundView0 = (NestedScrollView) bindings[0];
        // Clears the root view's tag now that mapBindings has used it. setRootTag then attaches
        // this binding to the root so it can be found from that view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true from construction or invalidateAll until executeBindings resets the
            // flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // There is nothing to bind, so a pass only records that no work is pending.
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Accepts no variable and returns false for every id, which tells the caller the id is
        // unknown to this binding.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
