/*
 * Shopping-cart screen logic that keeps the cart's totals, id and message and reacts to taps. A
 * tap on a row opens an item dialog for the index stored in that view's tag. Placing an order runs
 * integration checks first, then the general validation check, and only then shows the progress
 * overlay and calls placeOrder. The adapter's holders bind an order-details row and an empty row.
 */
package com.brivadex.cart;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.brivadex.R;
import com.brivadex.logging.AnalyticsLogger;

import plobalapps.android.baselib.customView.DotProgressBar;

public class ShoppingCartFragment extends BaseFragment {
    private DotProgressBar progressBar;
    float subtotal, paymentAmount, gestureLastY;
    private String cartId, cartExtraMessage, cartExtraMessageColor;

    class CartItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The tag holds the row's item index; a missing or negative tag means the view is not
            // an item, so no dialog opens.
            Integer tag = (Integer) view.getTag();
            if (tag != null && tag.intValue() >= 0) {
                new CartItemDialog(ShoppingCartFragment.this, tag).show();
            }
        }
    }

    class PlaceOrderClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            AnalyticsLogger.log("CarPg-PlaceOrderClickListener-onClick");
            boolean isValid = true;
            // With no integrations, isValid stays true and only hasValidationErrors decides.
            if (integrations != null && integrations.size() > 0) {
                isValid = validateIntegrations();
                if (!isValid) {
                    // Scrolls past the item rows, for example to position 4 with 3 items.
                    cartRecyclerView.scrollToPosition(cartItems.size() + 1);
                }
            }
            if (isValid) {
                if (!hasValidationErrors()) {
                    prepareCheckout();
                    progressBar.setVisibility(View.VISIBLE);
                    progressOverlay.setVisibility(View.VISIBLE);
                    // A color int of 0 is fully transparent, so the overlay blocks touches without
                    // dimming.
                    progressOverlay.setBackgroundColor(0);
                    placeOrder();
                } else {
                    showErrorMessage(getString(R.string.cart_valiaton_failed));
                }
            }
        }
    }

    private class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public class DetailsHolder extends RecyclerView.ViewHolder {

            public DetailsHolder(View itemView) {
                super(itemView);

                favoriteView = itemView.findViewById(R.id.shopping_cart_faviorite_view);
                // The favorite control is always hidden in this cart row.
                favoriteView.setVisibility(View.GONE);

                orderDetailsContainer = itemView.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);
            }
        }

        public class EmptyViewHolder extends RecyclerView.ViewHolder {

            public EmptyViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
