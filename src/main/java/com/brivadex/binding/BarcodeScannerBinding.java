/*
 * Binds the views of a barcode scanning screen into the fields of BarcodeScannerBindingBase and
 * keeps a single dirty flag for the binding cycle. The public constructor asks mapBindings for a
 * 12-slot view array, and the private one casts each slot to its view type and passes it to the
 * superclass in that class's parameter order. The layout has no variables or observed fields, so
 * setVariable, onFieldChange and executeBindings do no view work and only the dirty flag changes.
 */
package com.brivadex.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.brivadex.R;

public class BarcodeScannerBinding extends BarcodeScannerBindingBase {
    private static final ViewDataBinding.IncludedLayouts includes = null;
    // view ids mapped to their index in the bindings array
    private static final SparseIntArray sViewsWithIds;
    static {
        // Maps ids to slots 1–11. Slot 0 is not listed, yet the constructor passes bindings[0] to
        // the superclass as its last, RelativeLayout-typed argument.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.barcode_textsearch_relativeLayout, 1);
        sViewsWithIds.put(R.id.barcode_backarrow_imageview, 2);
        sViewsWithIds.put(R.id.barcode_search_textView, 3);
        sViewsWithIds.put(R.id.barcode_searchbox_relativeLayout, 4);
        sViewsWithIds.put(R.id.barcode_search_editText, 5);
        sViewsWithIds.put(R.id.barcode_search_imageView, 6);
        sViewsWithIds.put(R.id.barcode_or_textView, 7);
        sViewsWithIds.put(R.id.barcode_overlay_imageView, 8);
        sViewsWithIds.put(R.id.barcode_scan_textView, 9);
        sViewsWithIds.put(R.id.barcode_preview, 10);
        sViewsWithIds.put(R.id.barcode_graphicOverlay, 11);
    }

    public BarcodeScannerBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, includes, sViewsWithIds));
    }
    private BarcodeScannerBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each index 0–11 is used once. Slot 5, barcode_search_editText, is cast to TextView,
        // which holds because EditText extends TextView.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (com.brivadex.view.camera.GraphicOverlay) bindings[11]
            , (android.widget.TextView) bindings[7]
            , (android.widget.ImageView) bindings[8]
            , (com.brivadex.view.camera.CameraSourcePreview) bindings[10]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[5]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.TextView) bindings[3]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.RelativeLayout) bindings[0]
            );
        // rootLayout is inherited, not declared here; its tag is cleared before setRootTag
        // attaches this binding to the root view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Replaces the all-ones starting value of dirtyFlags with 0x1 and schedules the first
        // rebind.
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
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
