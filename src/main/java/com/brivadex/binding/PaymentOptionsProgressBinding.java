/*
 * Binds a payment options layout that adds a progress bar, using the same ids as
 * PaymentOptionsBinding plus one for the bar. mapBindings fills a six-slot array. The private
 * constructor casts slots 1 to 5 into PaymentOptionsProgressBase, keeps slot 0 as the root layout
 * and requests a pass. Because there are no variables or observables, that pass only clears
 * mDirtyFlags.
 */
package com.brivadex.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.brivadex.R;

import plobalapps.android.baselib.customView.DotProgressBar;

public class PaymentOptionsProgressBinding extends PaymentOptionsProgressBase  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.payment_options_relativeLayout, 1);
        sViewsWithIds.put(R.id.payment_options_title_relative, 2);
        sViewsWithIds.put(R.id.payment_options_title_textview, 3);
        sViewsWithIds.put(R.id.payment_options_item_recyclerview, 4);
        // The extra progress bar takes slot 5, so the array size passed to mapBindings is 6.
        sViewsWithIds.put(R.id.payment_options_item_recyclerview_progressBar, 5);
    }
    /**
     * All bits are set at creation, so hasPendingBindings is true before the first pass;
     * invalidateAll then narrows the value to 0x1.
     */
    private long mDirtyFlags = -1L;
    // views
    private final RelativeLayout mboundView0;

    public PaymentOptionsProgressBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private PaymentOptionsProgressBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (RecyclerView) bindings[4]
            , (DotProgressBar) bindings[5]
            , (RelativeLayout) bindings[1]
            , (RelativeLayout) bindings[2]
            , (TextView) bindings[3]
        );
        this.mboundView0 = (RelativeLayout) bindings[0];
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
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variable ids are accepted.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
