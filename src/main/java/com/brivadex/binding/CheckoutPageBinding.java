/*
 * Builds the checkout screen's binding. It maps 77 view ids to array slots, asks mapBindings to
 * collect the views under the given root into a 78-slot array, hands slots 1–77 to
 * CheckoutPageBaseBinding and keeps slot 0 as its own root RelativeLayout. The layout declares no
 * variables or observed fields, so the binding cycle reduces to one dirty flag. invalidateAll sets
 * the flag and requests a rebind, executeBindings clears it, and hasPendingBindings reports
 * whether it is set. Every read and write of the flag holds the object's own lock.
 */
package com.brivadex.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.brivadex.R;

public class CheckoutPageBinding extends CheckoutPageBaseBinding {
    /**
     * There are no included sub-layouts, so mapBindings gets null in place of their layout table.
     */
    private static final ViewDataBinding.IncludedLayouts includes = null;
    // view ids mapped to their index in the bindings array
    private static final SparseIntArray sViewsWithIds;
    static {
        // Keys are view ids and values are slots 1–77 in the array from mapBindings. Slot 0 is not
        // listed; the constructor reads it as the root. Adding a view needs a new entry here, a
        // larger size in the public constructor and a matching argument in the super call.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar_onepage, 1);
        sViewsWithIds.put(R.id.checkout_header_divider, 2);
        sViewsWithIds.put(R.id.single_page_checkout_statusbar_price_relativeLayout, 3);
        sViewsWithIds.put(R.id.single_checkout_statusbar_item_count_textview, 4);
        sViewsWithIds.put(R.id.single_checkout_statusbar_total_textview, 5);
        sViewsWithIds.put(R.id.btn_myprofile_login, 6);
        sViewsWithIds.put(R.id.textViewProfile_login, 7);
        sViewsWithIds.put(R.id.layout_shopping_cart_RelativeLayout, 8);
        sViewsWithIds.put(R.id.address_shipping_selected_address_relativeLayout, 9);
        sViewsWithIds.put(R.id.layout_address, 10);
        sViewsWithIds.put(R.id.address_shipping_selected_address_title_relative, 11);
        sViewsWithIds.put(R.id.place_imageView, 12);
        sViewsWithIds.put(R.id.address_shipping_selected_address_title_textview, 13);
        sViewsWithIds.put(R.id.address_shipping_selected_address_edit_imageView, 14);
        sViewsWithIds.put(R.id.address_shipping_selected_address_add_imageView, 15);
        sViewsWithIds.put(R.id.address_shipping_selected_address_textview_name, 16);
        sViewsWithIds.put(R.id.address_shipping_selected_address_textview, 17);
        sViewsWithIds.put(R.id.divder_payment, 18);
        sViewsWithIds.put(R.id.layout_payment_view, 19);
        sViewsWithIds.put(R.id.payment_title_relative, 20);
        sViewsWithIds.put(R.id.card_imageView, 21);
        sViewsWithIds.put(R.id.payment_title_textview, 22);
        sViewsWithIds.put(R.id.payment_card_edit_imageView, 23);
        sViewsWithIds.put(R.id.payment_add_imageView, 24);
        sViewsWithIds.put(R.id.payment_textview_name, 25);
        sViewsWithIds.put(R.id.credit_card_billing_same_shipping_RelativeLayout, 26);
        sViewsWithIds.put(R.id.credit_card_billing_same_shipping_TextView, 27);
        sViewsWithIds.put(R.id.credit_card_billing_same_shipping_image, 28);
        sViewsWithIds.put(R.id.billing_address, 29);
        sViewsWithIds.put(R.id.address_billing_selected_address_title_relative, 30);
        sViewsWithIds.put(R.id.icon_address_selected, 31);
        sViewsWithIds.put(R.id.address_billing_selected_address_textview_name, 32);
        sViewsWithIds.put(R.id.address_billing_selected_address_edit_imageView, 33);
        sViewsWithIds.put(R.id.address_billing_selected_address_textview, 34);
        sViewsWithIds.put(R.id.free_order_rate_relativeLayout, 35);
        sViewsWithIds.put(R.id.free_order_rate_txtview, 36);
        sViewsWithIds.put(R.id.layout_order_summary, 37);
        sViewsWithIds.put(R.id.address_shipping_selected_rate_relativeLayout, 38);
        sViewsWithIds.put(R.id.address_shipping_selected_rate_title_relative, 39);
        sViewsWithIds.put(R.id.address_shipping_selected_rate_title_textview, 40);
        sViewsWithIds.put(R.id.address_shipping_selected_rate_edit_imageView, 41);
        sViewsWithIds.put(R.id.address_shipping_selected_rate_textview, 42);
        sViewsWithIds.put(R.id.address_shipping_selected_rate_value_textview, 43);
        sViewsWithIds.put(R.id.address_shipping_selected_rate_progressBar, 44);
        sViewsWithIds.put(R.id.layout_shipping_rate, 45);
        sViewsWithIds.put(R.id.shipping_rates_list_recylerView, 46);
        sViewsWithIds.put(R.id.view_empty, 47);
        sViewsWithIds.put(R.id.summary_discount_relativeLayout, 48);
        sViewsWithIds.put(R.id.summary_discount_title_textview, 49);
        sViewsWithIds.put(R.id.layout_coupon_code, 50);
        sViewsWithIds.put(R.id.img_coupancode, 51);
        sViewsWithIds.put(R.id.txtview_couponcode, 52);
        sViewsWithIds.put(R.id.shopping_cart_applied_coupon_view, 53);
        sViewsWithIds.put(R.id.shopping_cart_applied_coupon_code_tv, 54);
        sViewsWithIds.put(R.id.img_coupon_select, 55);
        sViewsWithIds.put(R.id.shopping_cart_applied_coupon_code_success_status_tv, 56);
        sViewsWithIds.put(R.id.shopping_cart_applied_coupon_code_title_tv, 57);
        sViewsWithIds.put(R.id.offers_divider, 58);
        sViewsWithIds.put(R.id.layout_gift_card, 59);
        sViewsWithIds.put(R.id.img_giftcard, 60);
        sViewsWithIds.put(R.id.txtview_giftcard, 61);
        sViewsWithIds.put(R.id.img_giftcard_select, 62);
        sViewsWithIds.put(R.id.payment_options_gift_card_flow_layout, 63);
        sViewsWithIds.put(R.id.summary_line_item_relativeLayout, 64);
        sViewsWithIds.put(R.id.summary_line_item_title_textview, 65);
        sViewsWithIds.put(R.id.summary_line_item_recyclerview, 66);
        sViewsWithIds.put(R.id.summary_order_details_relativeLayout, 67);
        sViewsWithIds.put(R.id.summary_order_details_title_relative, 68);
        sViewsWithIds.put(R.id.summary_order_details_title_textview, 69);
        sViewsWithIds.put(R.id.summary_order_details_items_LinearLayout, 70);
        sViewsWithIds.put(R.id.line_1, 71);
        sViewsWithIds.put(R.id.summary_order_details_total_relativeLayout, 72);
        sViewsWithIds.put(R.id.summary_order_details_total_TextView, 73);
        sViewsWithIds.put(R.id.summary_order_details_total_value_TextView, 74);
        sViewsWithIds.put(R.id.checkout_confirm_button, 75);
        sViewsWithIds.put(R.id.checkout_confirm_button_progrssBar, 76);
        sViewsWithIds.put(R.id.progressBar_main, 77);
    }
    // views
    private final android.widget.RelativeLayout rootLayout;

    public CheckoutPageBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 78 is one more than the highest slot, 77 (progressBar_main), so every index listed above
        // fits in the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 78, includes, sViewsWithIds));
    }
    /**
     * Private: callers go through the public constructor, which builds the array from the id map.
     */
    private CheckoutPageBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow CheckoutPageBaseBinding's parameter order, and each slot 1–77 is passed
        // exactly once. Each cast must match the view type in the layout, or construction fails
        // with ClassCastException. For example, slot 3 goes to constraintRoot as a
        // ConstraintLayout, and slot 77 goes to layoutFifteen as a RelativeLayout.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[33]
            , (android.widget.TextView) bindings[34]
            , (android.widget.TextView) bindings[32]
            , (android.widget.RelativeLayout) bindings[30]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.RelativeLayout) bindings[9]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[16]
            , (android.widget.RelativeLayout) bindings[11]
            , (android.widget.TextView) bindings[13]
            , (android.widget.ImageView) bindings[41]
            , (plobalapps.android.baselib.customView.DotProgressBar) bindings[44]
            , (android.widget.RelativeLayout) bindings[38]
            , (android.widget.TextView) bindings[42]
            , (android.widget.RelativeLayout) bindings[39]
            , (android.widget.TextView) bindings[40]
            , (android.widget.TextView) bindings[43]
            , (android.widget.LinearLayout) bindings[29]
            , (android.widget.TextView) bindings[6]
            , (android.widget.ImageView) bindings[21]
            , (android.widget.Button) bindings[75]
            , (plobalapps.android.baselib.customView.DotProgressBar) bindings[76]
            , (android.view.View) bindings[2]
            , (android.widget.ImageView) bindings[28]
            , (android.widget.RelativeLayout) bindings[26]
            , (android.widget.TextView) bindings[27]
            , (android.widget.TextView) bindings[18]
            , (android.widget.RelativeLayout) bindings[35]
            , (android.widget.TextView) bindings[36]
            , (android.widget.ImageView) bindings[31]
            , (android.widget.ImageView) bindings[51]
            , (android.widget.ImageView) bindings[55]
            , (android.widget.ImageView) bindings[60]
            , (android.widget.ImageView) bindings[62]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.RelativeLayout) bindings[50]
            , (android.widget.RelativeLayout) bindings[59]
            , (android.widget.RelativeLayout) bindings[37]
            , (android.widget.LinearLayout) bindings[19]
            , (android.widget.RelativeLayout) bindings[45]
            , (android.widget.RelativeLayout) bindings[8]
            , (android.widget.RelativeLayout) bindings[71]
            , (android.widget.TextView) bindings[58]
            , (android.widget.ImageView) bindings[24]
            , (android.widget.ImageView) bindings[23]
            , (plobalapps.android.baselib.customView.FlowLayout) bindings[63]
            , (android.widget.TextView) bindings[25]
            , (android.widget.RelativeLayout) bindings[20]
            , (android.widget.TextView) bindings[22]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.RelativeLayout) bindings[77]
            , (androidx.recyclerview.widget.RecyclerView) bindings[46]
            , (android.widget.TextView) bindings[56]
            , (android.widget.TextView) bindings[57]
            , (android.widget.TextView) bindings[54]
            , (android.widget.RelativeLayout) bindings[53]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (android.widget.RelativeLayout) bindings[48]
            , (android.widget.TextView) bindings[49]
            , (androidx.recyclerview.widget.RecyclerView) bindings[66]
            , (android.widget.RelativeLayout) bindings[64]
            , (android.widget.TextView) bindings[65]
            , (android.widget.LinearLayout) bindings[70]
            , (android.widget.RelativeLayout) bindings[67]
            , (android.widget.RelativeLayout) bindings[68]
            , (android.widget.TextView) bindings[69]
            , (android.widget.RelativeLayout) bindings[72]
            , (android.widget.TextView) bindings[73]
            , (android.widget.TextView) bindings[74]
            , (android.widget.TextView) bindings[7]
            , (android.view.View) bindings[1]
            , (android.widget.TextView) bindings[52]
            , (android.widget.TextView) bindings[61]
            , (android.widget.LinearLayout) bindings[47]
            );
        // Slot 0 is the only slot not passed to the superclass; it is kept here as the root
        // RelativeLayout.
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        // Order matters: the tag is cleared before setRootTag attaches this binding to root, and
        // invalidateAll runs last, once every field is set.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // The field initialiser set dirtyFlags to all ones after super returned. invalidateAll
        // replaces that with 0x1 and schedules the first rebind, so hasPendingBindings stays true
        // until that rebind runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any invalidation collapses to the single bit 0x1, since there are no
                // per-variable bits to mark.
                dirtyFlags = 0x1L;
        }
        // Called after the lock is released; ViewDataBinding schedules a pass that ends in
        // executeBindings.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Example: 0x1 after construction gives true; 0 after executeBindings gives false.
            return dirtyFlags != 0;
        }
    }


    @Override
    protected void executeBindings(){
        synchronized(this) {
            // With no binding expressions there is nothing to write to views. Clearing the flag
            // under the lock marks the binding as up to date.
            this.dirtyFlags = 0;
        }
    }

    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for every variableId. This layout declares no variables, so none is
        // accepted or stored.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed fields exist (local field count 0), so every change report is ignored.
        // Returning false tells ViewDataBinding that no rebind is needed.
        return false;
    }
}
