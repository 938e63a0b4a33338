/*
 * Opens an edit dialog for the cart item whose position is stored as the clicked view's tag.
 */
package com.brivadex.cart;
import android.view.View;

import plobalapps.android.baselib.customView.DotProgressBar;

public class ShoppingCartFragment extends BaseFragment {
    private DotProgressBar progressBar;

    class CartItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            // A tag of any other type throws ClassCastException here.
            Integer position = (Integer) view.getTag();
            // Views with no tag or a negative position are ignored.
            if (position != null && position >= 0) {
                new EditItemDialog(ShoppingCartFragment.this, position).show();
            }
        }
    }

}
