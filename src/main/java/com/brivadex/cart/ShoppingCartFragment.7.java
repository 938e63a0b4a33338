/*
 * Cart screen fragment whose nested click listener reads a cart item index from the clicked view's
 * tag and opens an edit dialog for that item.
 */
package com.brivadex.cart;

import android.view.View;

public class ShoppingCartFragment extends BaseFragment {

    private String cartExtraMessage, cartExtraMessageColor;

    class CartItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The tag must be an Integer or null; any other type makes this cast throw
            // ClassCastException.
            Integer itemIndex = (Integer) v.getTag();
            if (itemIndex == null) {
                return;
            }
            // Negative indexes such as -1 open no dialog.
            if (itemIndex >= 0) {
                ShoppingCartFragment.EditItemDialog editdialog = new ShoppingCartFragment.EditItemDialog(ShoppingCartFragment.this, itemIndex);
                editdialog.show();
            }
        }
    }
}
