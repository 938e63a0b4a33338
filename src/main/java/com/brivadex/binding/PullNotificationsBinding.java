/*
 * Binds the pull notifications layout's eight views to PullNotificationsBase without binding data.
 * Unlike the payment bindings, it keeps no separate root field: slot 0 is passed to the base as
 * mainLayout. Each pass only resets mDirtyFlags, so hasPendingBindings just tracks whether a
 * requested pass has run.
 */
package com.brivadex.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.brivadex.R;

import plobalapps.android.baselib.customView.DotProgressBar;

public class PullNotificationsBinding extends PullNotificationsBase  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Seven ids fill slots 1 to 7 and the root takes slot 0, which gives the eight-slot array the
     * constructor asks mapBindings for.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.pull_notifications_recylerview, 1);
        sViewsWithIds.put(R.id.pull_notifications_main_progressBar, 2);
        sViewsWithIds.put(R.id.pull_notifications_error_screen_main_layout, 3);
        sViewsWithIds.put(R.id.pull_notifications_error_screen_imageView, 4);
        sViewsWithIds.put(R.id.pull_notifications_error_screen_main_textView, 5);
        sViewsWithIds.put(R.id.pull_notifications_error_screen_sub_textView, 6);
        sViewsWithIds.put(R.id.pull_notifications_error_screen_continue_shopping, 7);
    }
    private long mDirtyFlags = -1L;

    public PullNotificationsBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private PullNotificationsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0, the root, becomes mainLayout. The ConstraintLayout and TextView arguments must
        // keep this order because a swap would still compile: slot 3 is the error layout, slot 5
        // the error title and slot 6 the subtitle.
        super(bindingComponent, root, 0
            , (ConstraintLayout) bindings[0]
            , (Button) bindings[7]
            , (ImageView) bindings[4]
            , (ConstraintLayout) bindings[3]
            , (TextView) bindings[5]
            , (TextView) bindings[6]
            , (DotProgressBar) bindings[2]
            , (RecyclerView) bindings[1]
        );
        // mainLayout is the root here, so this clears the root tag that mapBindings used before
        // setRootTag attaches the binding.
        this.mainLayout.setTag(null);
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
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
