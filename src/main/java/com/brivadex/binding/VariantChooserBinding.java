/*
 * Binds the variant chooser layout's views into public fields and runs an empty data-binding
 * cycle, since the layout has no variables. The dirty flag starts set, is set again by
 * invalidateAll and is cleared by executeBindings. Views are placed by slot: the static table
 * gives each id its array index, and the private constructor casts each index to its field's type.
 */
package com.brivadex.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.brivadex.R;

import plobalapps.android.baselib.customView.DotProgressBar;

/**
 * Binding of the variant chooser sheet (layout fragment_variant_chooser): the product's image,
 * title, prices, the option rows container and the add-to-cart button. Views only; nothing is
 * bound.
 */
public class VariantChooserBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Slot numbers must match the casts below. A view of the wrong type at a slot fails with
        // ClassCastException when the binding is built.
        sViewsWithIds.put(R.id.variant_chooser_product_imageView, 1);
        sViewsWithIds.put(R.id.variant_chooser_image_progressBar, 2);
        sViewsWithIds.put(R.id.variant_chooser_title_textView, 3);
        sViewsWithIds.put(R.id.variant_chooser_variant_title_textView, 4);
        sViewsWithIds.put(R.id.variant_chooser_price_textView, 5);
        sViewsWithIds.put(R.id.variant_chooser_compare_price_textView, 6);
        sViewsWithIds.put(R.id.variant_chooser_discount_textView, 7);
        sViewsWithIds.put(R.id.variant_chooser_view_details_textView, 8);
        sViewsWithIds.put(R.id.variant_chooser_options_container, 9);
        sViewsWithIds.put(R.id.variant_chooser_add_to_cart_button, 10);
    }

    public final LinearLayout rootLayout;
    public final ImageView productImageView;
    public final DotProgressBar imageProgressBar;
    public final TextView titleText;
    public final TextView variantTitleText;
    public final TextView priceText;
    public final TextView compareAtPriceText;
    public final TextView discountText;
    public final TextView viewDetailsText;
    public final LinearLayout optionsContainer;
    public final Button addToCartButton;

    /**
     * Starts with all bits set, so the binding counts as pending even before the constructor calls
     * invalidateAll.
     */
    private long mDirtyFlags = -1L;

    public VariantChooserBinding(DataBindingComponent bindingComponent, View root) {
        // 11 is the root plus the ten ids above. Adding a view means raising this count as well.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    private VariantChooserBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        // Slot 0 is the root view, kept as rootLayout. Its tag is cleared, then setRootTag stores
        // this binding on the root.
        this.rootLayout = (LinearLayout) bindings[0];
        this.productImageView = (ImageView) bindings[1];
        this.imageProgressBar = (DotProgressBar) bindings[2];
        this.titleText = (TextView) bindings[3];
        this.variantTitleText = (TextView) bindings[4];
        this.priceText = (TextView) bindings[5];
        this.compareAtPriceText = (TextView) bindings[6];
        this.discountText = (TextView) bindings[7];
        this.viewDetailsText = (TextView) bindings[8];
        this.optionsContainer = (LinearLayout) bindings[9];
        this.addToCartButton = (Button) bindings[10];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and schedules a rebind. Here the rebind only clears the flag.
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
            // Returns true until the first executeBindings after creation or after invalidateAll.
            return mDirtyFlags != 0;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for every id, since the layout declares no variables.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
