/*
 * Shopping-cart screen: an adapter renders cart lines with plus and minus quantity controls, along
 * with header, message and blank rows, and the listeners turn taps into quantity changes, item
 * dialogs or a place-order attempt. The cartItems list is shared by all of them, and adapter
 * positions index straight into it. Placing an order runs these checks in order: a one-second
 * debounce, network, attributes, the receiver flag, stock and required integration fields. Only
 * then does it raise a cta_click integration event, whose callback sends analytics and the
 * validate request. A Handler routes asynchronous results to per-result methods by message code.
 */
package com.brivadex.cart;

import android.content.BroadcastReceiver;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.brivadex.R;
import com.brivadex.logging.AnalyticsLogger;
import com.brivadex.logging.AnalyticsTracker;
import com.brivadex.logging.AppDetailsHelper;
import com.brivadex.logging.CartHost;

import plobalapps.android.baselib.callbacks.DataCallback;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.utils.CartHelper;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ShoppingCartItem;

public class CartFragment extends BaseFragment implements DataCallback {

    private CartHost cartHost;

    boolean isdefault;
    boolean cart_empty;
    private AppDetailsHelper appPreferences;
    CartHelper cartHelper2;
    BroadcastReceiver cartReceiver;
    /**
     * While true, the place-order listener refuses to continue and shows the validation-failed
     * popup, whatever the stock state.
     */
    private boolean isReceiverRegistered;
    private int lastPosition = -1;
    /**
     * Both quantity handlers reset this to 0 before any other step, even when the network check
     * then fails.
     */
    private int cartItemCount = 0;
    /**
     * Null until loaded; adapter positions and the place-order scroll target are computed from its
     * size.
     */
    private ArrayList<ShoppingCartItem> cartItems = null;
    /**
     * Required-field validation before placing an order runs only when this list is non-null and
     * non-empty.
     */
    private ArrayList<IntegrationsModel> integrations;
    private CartAdapter adapter = null;
    private RecyclerView recyclerView = null;
    private RelativeLayout loadingLayout;
    private DotProgressBar progressBar;
    private RelativeLayout favoriteView;
    private LinearLayout itemsContainer;
    private LinearLayout bottomLayout;
    TextView totalText;
    float subtotal;
    float paymentAmount;
    float discountAmount;
    View.OnClickListener addFavoriteListener;
    /**
     * SystemClock.elapsedRealtime() of the last place-order tap that passed the debounce; it
     * starts at 0.
     */
    long lastClickTime;

    private class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private int footerCount = 2;
        private com.f.b.t imageLoader;

        /**
         * Takes the current quantity from the text field rather than from the model, adds one, and
         * requests an update only if the result differs from the stored quantity. For example, a
         * field showing 3 with a stored 3 gives 4, so updateCartItem runs. An empty field or no
         * network only shows a message.
         */
        private void onPlusClick(ItemHolder itemHolder, int position, View v) {
            cartItemCount = 0;
            if (networkHelper.isNetworkAvailable()) {
                if (!TextUtils.isEmpty(itemHolder.quantityInput.getText().toString())) {
                    int quantity = Integer.parseInt(itemHolder.quantityInput.getText().toString());
                    quantity = quantity + 1;

                    AnalyticsLogger.log("CarPg-plus_ImageView-setOnClickListener-" + "quantity-" + quantity);

                    // If the field shows 2 but the item stores 3, then 2 + 1 equals the stored
                    // value and no update is sent.
                    if (quantity != cartItems.get(position).getQuantity())
                        updateCartItem(position, quantity, "FROM_USER_ACTION");
                } else {
                    showMessage(getString(R.string.cart_edit_quantity_empty));
                }
            } else {
                showMessage(getString(R.string.internet_unavailble));
            }
        }

        /**
         * Mirrors onPlusClick, but it logs the quantity before decrementing. A result below 1
         * deletes the line instead of updating it: a field showing 1 gives 0, which calls
         * deleteCartItem with this row's availability text view.
         */
        private void onMinusClick(ItemHolder itemHolder, int position, View v) {
            cartItemCount = 0;
            if (networkHelper.isNetworkAvailable()) {
                if (!TextUtils.isEmpty(itemHolder.quantityInput.getText().toString())) {
                    int quantity = Integer.parseInt(itemHolder.quantityInput.getText().toString());
                    AnalyticsLogger.log("CarPg-minus_ImageView-setOnClickListener-" + "quantity-" + quantity);
                    quantity = quantity - 1;
                    if (quantity < 1) {
                        deleteCartItem(position, itemHolder.availabilityText);
                    } else {
                        if (quantity != cartItems.get(position).getQuantity())
                            updateCartItem(position, quantity, "FROM_USER_ACTION");
                    }
                } else {
                    showMessage(getString(R.string.cart_edit_quantity_empty));
                }
            } else {
                showMessage(getString(R.string.internet_unavailble));
            }
        }

        /**
         * Reads a JSON rule from the shared preference hide_lineitem_cta. The visibility of the
         * quantity controls changes only when hide_quantity_selector is true, conditions is a
         * non-empty array and the product is non-null. In that case the product is wrapped as
         * object2 of a ConfigModel and checked with appPreferences.matchesConditions. A match
         * hides the controls and, when hide_pdp_action is true, disables the image layout; no
         * match shows the controls. Every other path, including malformed JSON, whose exception is
         * swallowed, leaves the views as they are.
         */
        private void applyHideCtaRules(ProductModel modelItem, ItemHolder itemHolder) {
            try {
                String hideWishlistCta = sharedPrefs.getString("hide_lineitem_cta", "");
                if (!TextUtils.isEmpty(hideWishlistCta)) {
                    JSONObject jsonObject = new JSONObject(hideWishlistCta);
                    if (jsonObject.has("hide_quantity_selector") && jsonObject.getBoolean("hide_quantity_selector")) {
                        if (!jsonObject.isNull("conditions")) {
                            JSONArray cond = jsonObject.getJSONArray("conditions");
                            if (cond.length() > 0) {
                                if (modelItem != null) {
                                    ConfigModel modelConfig = new ConfigModel();
                                    modelConfig.object2 = modelItem;
                                    boolean isValid = appPreferences.matchesConditions(cond, modelConfig);
                                    if (isValid) {
                                        itemHolder.addToCartLayout.setVisibility(View.GONE);
                                        if (jsonObject.has("hide_pdp_action") && jsonObject.getBoolean("hide_pdp_action")) {
                                            itemHolder.userImageLayout.setEnabled(false);
                                        }
                                    } else {
                                        itemHolder.addToCartLayout.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }

        /**
         * Ids equal adapter positions, so an item's id changes whenever rows before it are
         * inserted or removed.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Assigns the fragment's favoriteView and itemsContainer fields, so the fragment always
         * refers to the most recently created header. The click listener is whatever
         * addFavoriteListener held at construction; reassigning that field later does not affect
         * existing headers.
         */
        public class FavoriteHeaderHolder extends RecyclerView.ViewHolder {
            public FavoriteHeaderHolder(View v) {
                super(v);
                favoriteView = (RelativeLayout) v.findViewById(R.id.shopping_cart_faviorite_view);
                favoriteView.setOnClickListener(addFavoriteListener);
                itemsContainer = (LinearLayout) v.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);


            }

        }

        public class ExtraMessageHolder extends RecyclerView.ViewHolder {
            TextView extraMessageText;

            public ExtraMessageHolder(View v) {
                super(v);
                extraMessageText = (TextView) v.findViewById(R.id.shopping_cart_extra_message_textview);
            }

        }

        /**
         * Carries no bound views; used for rows that need only an empty layout.
         */
        public class BlankHolder extends RecyclerView.ViewHolder {
            public BlankHolder(View v) {
                super(v);
            }
        }

        public class ItemHolder extends RecyclerView.ViewHolder {
            RelativeLayout userImageLayout;
            RelativeLayout shippingChargesLayout;
            ImageView productImage;
            TextView productName;
            TextView subscriptionText;
            DotProgressBar productImageProgress;
            TextView shippingChargesValue;
            EditText quantityInput;
            ImageView minusButton;
            ImageView plusButton;
            TextView quantityValue;
            TextView discountedPrice;
            TextView mrpPrice;
            TextView discountPercent;
            RelativeLayout soldOutLayout;
            RelativeLayout addToCartLayout;
            TextView soldOutFavText;
            TextView soldOutRemoveText;
            TextView variantOption1;
            TextView variantOption2;
            TextView variantOption3;
            TextView availabilityText;
            TextView discountLabelText;

            /**
             * An imageWidth of -1 keeps the layout's own image size. Any other value overrides
             * both width and height, even though only the width is tested.
             */
            public ItemHolder(View v, int imageWidth, int imageHeight) {
                super(v);
                userImageLayout = (RelativeLayout) v.findViewById(R.id.layout_user_image);
                shippingChargesLayout = (RelativeLayout) v.findViewById(R.id.shipping_charges_shopping_cart_relative_layout);
                productImage = (ImageView) v.findViewById(R.id.imgView_product_image);
                productName = (TextView) v.findViewById(R.id.txtview_product_name);
                subscriptionText = (TextView) v.findViewById(R.id.tvSubscriptionString);
                productImageProgress = (DotProgressBar) v.findViewById(R.id.imgView_product_image_pb);
                shippingChargesValue = (TextView) v.findViewById(R.id.shipping_charges_shopping_cart_value_textview);
                quantityInput = (EditText) v.findViewById(R.id.product_item_addtocart_total_quantity);
                soldOutLayout = (RelativeLayout) v.findViewById(R.id.shopping_cart_item_sold_out_RelativeLayout);
                addToCartLayout = (RelativeLayout) v.findViewById(R.id.product_item_addtocart_RelativeLayout);
                minusButton = (ImageView) v.findViewById(R.id.product_item_addtocart_minus);
                plusButton = (ImageView) v.findViewById(R.id.product_item_addtocart_plus);
                soldOutFavText = (TextView) v.findViewById(R.id.shopping_cart_item_sold_out_fav_TextView);
                soldOutRemoveText = (TextView) v.findViewById(R.id.shopping_cart_item_sold_out_remove_TextView);
                variantOption1 = (TextView) v.findViewById(R.id.shopping_cart_item_variant_option_1);
                variantOption2 = (TextView) v.findViewById(R.id.shopping_cart_item_variant_option_2);
                variantOption3 = (TextView) v.findViewById(R.id.shopping_cart_item_variant_option_3);
                quantityValue = (TextView) v.findViewById(R.id.txt_item_qty_value);
                discountedPrice = (TextView) v.findViewById(R.id.txt_price_discounted);
                mrpPrice = (TextView) v.findViewById(R.id.txt_price_mrp);
                discountPercent = (TextView) v.findViewById(R.id.txt_discount_percent);
                availabilityText = (TextView) v.findViewById(R.id.item_availability_textview);
                discountLabelText = (TextView) v.findViewById(R.id.item_discount_lable_textview);
                if (imageWidth != -1) {
                    productImage.getLayoutParams().width = imageWidth;
                    productImage.getLayoutParams().height = imageHeight;
                }
                // Binds the product image to its progress indicator through the analytics
                // tracker's image loader.
                AnalyticsTracker.ImageLoader.attach(activity, productImage, productImageProgress);
            }

        }

    }

    /**
     * Drives the place-order button; each guard that fails stops the flow with a popup, or
     * silently when validateAttributes returns false.
     */
    class CartButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AnalyticsLogger.log("CarPg-PlaceOrderClickListener-onClick");
            //To prevent double clicking.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            // The timestamp moves only on accepted taps, so the window is measured from the last
            // accepted one. For example, an accepted tap at 5000 ms causes a tap at 5800 to be
            // ignored, while a tap at 6000 passes because 1000 is not below 1000.
            lastClickTime = SystemClock.elapsedRealtime();
            if (networkHelper.isNetworkAvailable()) {
                if (validateAttributes()) {
                    // Computed before the receiver check but used only when no receiver is
                    // registered.
                    boolean hasOutOfStockItems = hasOutOfStockItems();
                    if (isReceiverRegistered) {
                        showValidationFailedPopup(getString(R.string.cart_fail_validation_message));
                    } else if (!hasOutOfStockItems) {
                        boolean valid = true;
                        if (integrations != null && integrations.size() > 0) {
                            valid = validateRequiredFields();
                            if (!valid) {
                                // When a required field fails, recyclerView.c is called with
                                // cartItems.size() + 1, a position past the last item row.
                                recyclerView.c(cartItems.size() + 1);
                            }
                        }
                        if (valid) {
                            try {
                                // The overlay is shown with a transparent background (color 0)
                                // before the asynchronous integration event is dispatched.
                                progressBar.setVisibility(View.VISIBLE);
                                loadingLayout.setVisibility(View.VISIBLE);
                                loadingLayout.setBackgroundColor(0);
                                JSONObject ctaObj = new JSONObject();
                                ctaObj.put("type", "place_order");
                                // The callback branches on the result type. A ShoppingCartItem is
                                // passed to sendValidateRequest; null or any other non-JSONObject
                                // sends a null item. A JSONObject takes neither branch, so nothing
                                // further happens here. Analytics are always sent before the
                                // validate request.
                                dispatchIntegrationEvent("cta_click", ctaObj, new TaskCallback() {
                                    @Override
                                    public void onTaskCompleted(Object object) {
                                        if (object != null && object instanceof ShoppingCartItem) {
                                            ShoppingCartItem item = (ShoppingCartItem) object;
                                            sendCartAnalytics();
                                            sendValidateRequest(item);
                                        } else if (object == null || !(object instanceof JSONObject)) {
                                            sendCartAnalytics();
                                            sendValidateRequest((ShoppingCartItem) null);
                                        }
                                    }

                                    @Override
                                    public void onTaskFailed(Object object) {
                                        // On failure only the loading layout is hidden before the
                                        // retry popup is offered.
                                        loadingLayout.setVisibility(View.GONE);
                                        showValidationRetryPopup(getString(R.string.cart_valiaton_failed));
                                    }
                                });
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        // Reached when out-of-stock items exist and no receiver is registered.
                        showValidationFailedPopup(getString(R.string.cart_fail_validation_message));
                    }
                }
            } else {
                // Going offline shows the retry popup rather than the validation-failed one.
                showValidationRetryPopup(getString(R.string.internet_unavailble));
            }
        }
    }

    /**
     * Expects the clicked view's tag to be the item's adapter position as an Integer. A null or
     * negative tag is ignored; otherwise a CartItemDialog opens for that position.
     */
    class TagClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Integer posTag = (Integer) v.getTag();
            if (posTag != null && posTag >= 0) {
                new CartItemDialog(CartFragment.this, posTag).show();
            }
        }
    }

    /**
     * Dispatches on msg.what to the matching result method; unknown codes are ignored.
     */
    private class CartMessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 8:
                    handleWishlistResult(msg);
                    break;
                case 9:
                    // The saved scroll state is restored before the cart data is applied; code 27
                    // does the same for the list message.
                    restoreRecyclerState();
                    handleCartMessage(msg);
                    break;
                case 10:
                    handleLoginResult(msg);
                    break;
                case 16:
                    handleValidateResponse(msg);
                    break;
                case 31:
                    handlePaymentMessage(msg);
                    break;
                case 35:
                    handleCouponResult(msg);
                    // Unlike the other codes, the coupon result saves recycler state after it is
                    // handled, so a later code 9 or 27 message can restore it.
                    saveRecyclerState();
                    break;
                case 34:
                    handleCheckoutLoginMessage(msg);
                    break;
                case 27:
                    restoreRecyclerState();
                    handleListMessage(msg);
                    break;
                case 43:
                    handleOrderDetailsResult(msg);
                    break;
                case 59:
                    handleRecommendations(msg);
                    break;
                default:
                    break;
            }
        }

    }
}
