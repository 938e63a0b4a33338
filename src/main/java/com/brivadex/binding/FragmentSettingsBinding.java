/*
 * Binds the settings layout's root, label and switch into public fields and runs an empty
 * data-binding cycle, since the layout has no variables. The dirty flag is set on creation and
 * cleared by executeBindings.
 */
package com.brivadex.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.brivadex.R;

/**
 * Binding of the settings screen (layout fragment_settings): the push-notification switch and its
 * label. Views only; nothing is bound.
 */
public class FragmentSettingsBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // The numbers are slots in the bindings array, with 0 as the root. They must match the
        // casts in the private constructor.
        sViewsWithIds.put(R.id.settings_notification_textView, 1);
        sViewsWithIds.put(R.id.settings_notification_switch, 2);
    }

    public final LinearLayout settingsLayout;
    public final TextView notificationText;
    public final SwitchCompat notificationSwitch;

    private long mDirtyFlags = -1L;

    public FragmentSettingsBinding(DataBindingComponent bindingComponent, View root) {
        // 3 is the root plus the two ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private FragmentSettingsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.settingsLayout = (LinearLayout) bindings[0];
        this.notificationText = (TextView) bindings[1];
        this.notificationSwitch = (SwitchCompat) bindings[2];
        // The root is kept in settingsLayout. Its view tag is cleared before setRootTag stores
        // this binding on the root.
        this.settingsLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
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
        // Clearing the flag is the whole binding pass, and hasPendingBindings then returns false.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The layout declares no variables, so every id is refused.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
