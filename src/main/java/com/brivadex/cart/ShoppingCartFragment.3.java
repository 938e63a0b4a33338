/*
 * Opens an edit dialog for a cart item when a view tagged with that item's position is clicked.
 */
package com.brivadex.cart;

import android.view.View;

public class ShoppingCartFragment extends BaseFragment {


    class CartItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // A tag of another type throws ClassCastException; a missing tag or negative position
            // opens nothing.
            Integer position = (Integer) v.getTag();
            if (position != null && position >= 0) {
                EditItemDialog editItemDialog = new EditItemDialog(ShoppingCartFragment.this, position);
                editItemDialog.show();
            }
        }

    }


}
