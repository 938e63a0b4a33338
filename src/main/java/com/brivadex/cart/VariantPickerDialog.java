package com.brivadex.cart;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import java.util.ArrayList;

import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;

/**
 * Lets the user pick one of a product's variants before it goes to the cart. The choice comes back
 * to the callback as a ShoppingCartItem of quantity 1; cancelling reports a failure with null.
 */
public class VariantPickerDialog {

    private final Activity activity;
    private final String sourceScreen;
    private final boolean showOutOfStock;
    private final ProductModel product;
    private final int position;
    private final int adapterPosition;
    private final TaskCallback callback;

    public VariantPickerDialog(Activity activity, String sourceScreen, boolean showOutOfStock, ProductModel product,
                               int position, int adapterPosition, TaskCallback callback) {
        this.activity = activity;
        this.sourceScreen = sourceScreen;
        this.showOutOfStock = showOutOfStock;
        this.product = product;
        this.position = position;
        this.adapterPosition = adapterPosition;
        this.callback = callback;
    }

    /** A variant is out of stock when its quantity is tracked and none is left. */
    static boolean isOutOfStock(Variant variant) {
        return variant.isQuantityCheck() && variant.getQuantity() <= 0;
    }

    /** The indexes (in the product's variant list) that the dialog offers. */
    ArrayList<Integer> offeredVariants() {
        ArrayList<Integer> offered = new ArrayList<>();
        ArrayList<Variant> variants = product.getVariantList();
        if (variants != null) {
            for (int i = 0; i < variants.size(); i++) {
                if (showOutOfStock || !isOutOfStock(variants.get(i))) {
                    offered.add(i);
                }
            }
        }
        return offered;
    }

    /** The cart item for the variant at that index of the product's variant list. */
    ShoppingCartItem cartItem(int variantIndex) {
        Variant variant = product.getVariantList().get(variantIndex);
        ShoppingCartItem item = new ShoppingCartItem();
        item.setProduct(product);
        item.setVariant_id(variant.getVariants_Id());
        item.setVariantIndex(variantIndex);
        item.setQuantity(1);
        item.setAvailQuantity(variant.getQuantity());
        item.setAvailableForSale(!isOutOfStock(variant));
        return item;
    }

    public void show() {
        final ArrayList<Integer> offered = offeredVariants();
        if (offered.isEmpty()) {
            callback.onTaskFailed(null);
            return;
        }
        String[] titles = new String[offered.size()];
        for (int i = 0; i < offered.size(); i++) {
            Variant variant = product.getVariantList().get(offered.get(i));
            String title = variant.getTitle();
            titles[i] = TextUtils.isEmpty(title) ? product.getTitle() : title;
        }
        new AlertDialog.Builder(activity)
                .setTitle(product.getTitle())
                .setItems(titles, (dialog, which) -> {
                    dialog.dismiss();
                    callback.onTaskCompleted(cartItem(offered.get(which)));
                })
                .setOnCancelListener(dialog -> callback.onTaskFailed(null))
                .show();
    }
}
