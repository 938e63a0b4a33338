/*
 * Shows the shopping cart as a RecyclerView list with three kinds of rows: one row per cart item,
 * an order-details row and a bottom message row. The adapter reads the shared `cartItems` list by
 * adapter position, so item rows must come first and follow the list's order. Each item row is
 * built from the cart item and its product, from flags stored in `sharedPreferences`, from the
 * per-variant `itemMessages` map and from the price display flags. Row actions such as changing
 * quantity, removing an item or moving it to favorites call the fragment's `deleteCartItem`,
 * `updateCartItem`, `onPlusClick`, `onMinusClick` and `navigate`, after first checking the
 * network. A failure while binding an item row is reported through `ErrorReportTask` and the row
 * stays partly bound.
 */
package com.brivadex.cart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.brivadex.R;
import com.brivadex.activities.ProductDetailsActivity;
import com.brivadex.logging.AnalyticsLogger;
import com.brivadex.logging.CartHost;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import plobalapps.android.baselib.ImageTransformation;
import plobalapps.android.baselib.callbacks.DataCallback;
import plobalapps.android.baselib.customView.PicassoImageLoadedCallback;
import plobalapps.android.baselib.utils.AppDataHandler;
import plobalapps.android.baselib.utils.CartDataHelper;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.ErrorTags;
import plobalapps.android.baselib.helpers.NumberUtils;
import plobalapps.android.baselib.model.CartLineDetailsModel;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ProductOptions;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;

/**
 * Holds the cart state that the inner adapter reads on every bind. Every field here is shared with
 * `CartAdapter` and its listeners, so a change to one of them shows up only on the next bind of
 * the affected rows.
 */
public class CartFragment extends BaseFragment implements
        DataCallback {

    /**
     * Cleared during binding whenever a bound item reports an available quantity of -1, so its
     * value depends on which rows have been bound so far.
     */
    private boolean fromPlaceOrder;
    /**
     * Its `addToFavorites` result decides the flow in the "move to favorites" handlers: a return
     * of -1 makes the handler call `navigate(10, ...)` with a bundle that holds the product under
     * the wish-list key.
     */
    private AppDataHandler cartHelper;
    private CartHost cartHost;
    /**
     * Text for the extra-message row (view type 4). When it is null or empty, that row's text is
     * cleared.
     */
    private String bottomMessage;
    /**
     * Colour string passed to `Color.parseColor` for the extra-message row. If it can't be parsed,
     * the error is swallowed and the text keeps whatever colour the view already had.
     */
    private String bottomMessageColor;
    private LinearLayout bottomLayout;
    /**
     * Keyed by variant id. Each value is a JSON string with a "message" field and an optional
     * "color" field, and it is shown in an item row's `variantOption2` when the row's variant id
     * is a key.
     */
    private HashMap<String, String> itemMessages;

    private int lastPosition = -1;

    /**
     * Adapter positions of item rows are used directly as indexes into this list, so the list must
     * be set before any item row is bound.
     */
    private ArrayList<ShoppingCartItem> cartItems = null;
    float subtotal, paymentAmount, discountAmount;
    /**
     * Control what the price area of a row shows. `showOriginalPrice` allows the struck-through
     * compare-at price. `showPercentage` allows the "% off" label, but only when the variant has a
     * discount above zero.
     */
    private boolean showOriginalPrice, showPercentage;
    CartDataHelper cartHe;
    TextView totalTextView;
    boolean needToRegisterReceiver, isLoading;
    BroadcastReceiver cartReceiver;
    /**
     * Attached to the favorite view when a `FavoriteHeaderHolder` is created, so it must already
     * be assigned at that time or that header gets no click handler.
     */
    View.OnClickListener addFavoriteListener;
    long lastActionTime;

    /**
     * Opens a `CartItemDialog` for the item whose adapter position is stored as the clicked view's
     * tag.
     */
    class TagClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The tag must be an `Integer`, because the cast throws for any other type. A null tag
            // or a negative tag does nothing.
            Integer position = (Integer) v.getTag();
            if (position != null && position >= 0) {

                CartItemDialog dialog = new CartItemDialog(CartFragment.this, position);
                dialog.show();

            }

        }
    }

    /**
     * Picks how to bind each row from the holder's view type: 1 for a cart item, 2 for order
     * details, 4 for the extra message. No other type is bound in `onBindViewHolder`.
     */
    private class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private int footerCount = 2;
        /**
         * Used twice for each item row: once for the first image request and once for the retry
         * inside that request's `onError` callback.
         */
        private com.f.b.t imageLoader;

        /**
         * Holds no child views and has no case in `onBindViewHolder`, so its view stays as it was
         * inflated.
         */
        public class BlankHolder extends RecyclerView.ViewHolder {

            public BlankHolder(View view) {
                super(view);
            }
        }

        /**
         * Finds the message `TextView` once at creation, so binding for view type 4 only has to
         * set its text and colour.
         */
        public class ExtraMessageHolder extends RecyclerView.ViewHolder {
            TextView extraMessageText;

            public ExtraMessageHolder(View view) {
                super(view);
                extraMessageText = (TextView) view.findViewById(R.id.shopping_cart_extra_message_textview);
            }
        }

        /**
         * Writes its views into `favoriteView` and `itemsContainer`, which are fields of the
         * enclosing classes and not of the holder. Those fields therefore point at the views of
         * the most recently created header.
         */
        public class FavoriteHeaderHolder extends RecyclerView.ViewHolder {
            public FavoriteHeaderHolder(View view) {
                super(view);
                favoriteView = (RelativeLayout) view.findViewById(R.id.shopping_cart_faviorite_view);
                favoriteView.setOnClickListener(addFavoriteListener);
                itemsContainer = (LinearLayout) view.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);
            }
        }

        /**
         * All item-row listeners set up here capture `position` as it was when the row was bound.
         * The rows must be bound again after `cartItems` changes, or a later click will act on
         * whatever item now sits at that index.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            // Dispatches on the holder's own view type and not on the position, so each holder is
            // only cast to the class that matches its type.
            int type = holder.getItemViewType();
            // 1: cart item, 2: order details, 4: extra message
            switch (type) {
                // The whole item-row bind is inside one try. Any exception, such as a missing JSON
                // key or a null field, stops binding at that point and is reported, and the views
                // bound later keep their values from earlier use of the holder.
                case 1:
                    try {
                        final ItemHolder itemHolder = (ItemHolder) holder;

                        // Item rows occupy positions 0 to size-1, so this index reaches the
                        // matching cart item only while footer rows come after all items.
                        final ShoppingCartItem shoppingCartItem = cartItems
                                .get(position);

                        // Decides how items with a selling plan are treated. When it is false, an
                        // item with a selling plan id is shown as not available and gets only the
                        // sold-out controls, both here and again further down.
                        boolean refreshPageOrder = false;
                        // The preference key is the `tag_analytics_pdp` string followed by
                        // "subscription". If the key is missing, the result is the empty string
                        // and the flag stays false.
                        String jsonString = sharedPreferences.getString(getString(R.string.tag_analytics_pdp) + "subscription", "");
                        if (!TextUtils.isEmpty(jsonString)) {
                            try {
                                JSONObject jsonObject = new JSONObject(jsonString);
                                // The flag becomes true only for JSON such as {"show":true}. If
                                // the "show" key is missing, or the stored text isn't valid JSON,
                                // the flag is false.
                                if (jsonObject.has("show")) {
                                    refreshPageOrder = jsonObject.getBoolean("show");
                                } else {
                                    refreshPageOrder = false;
                                }
                            } catch (Exception e) {
                                refreshPageOrder = false;
                            }
                        }

                        // There are three outcomes: plan items are hidden when the flag is off;
                        // the plan is shown when a subscription string exists; otherwise the
                        // subscription line is cleared and hidden.
                        if (!refreshPageOrder && !TextUtils.isEmpty(shoppingCartItem.getSelling_plan_id())) {
                            itemHolder.subscriptionText.setVisibility(View.GONE);
                            itemHolder.subscriptionText.setText("");
                        } else if (!TextUtils.isEmpty(shoppingCartItem.getSubscriptionString())) {
                            itemHolder.subscriptionText.setVisibility(View.VISIBLE);
                            itemHolder.subscriptionText.setTextColor(Color.BLACK);
                            String itemSubscription = shoppingCartItem.getSubscriptionString();
                            JSONObject itemSubscritionObj = new JSONObject(itemSubscription);
                            String productSpinnerPlaneName = itemSubscritionObj.getString("planName");
                            String productSpinnerPrice = itemSubscritionObj.getString("price");
                            itemSubscritionObj.getString("currencyStr");
                            String productSpinnerDiscount = itemSubscritionObj.getString("discountStr");
                            String planText = shoppingCartItem.getSelling_plan_name();
                            // Removes "$" and "USD" so that only the bare amount goes to the
                            // formatter. For example, "$5.00" becomes "5.00" and "3USD" becomes
                            // "3".
                            productSpinnerDiscount = productSpinnerDiscount.replace("$", "").replace("USD", "");


                            String subcriptionType = sharedPreferences.getString(getString(R.string.tag_analytics_pdp) + "SubscriptionType", "native");
                            // Is 1 only when the stored type equals "native", ignoring case, which
                            // is also the default when nothing is stored. Any other stored value
                            // gives 0.
                            int native_subscription = 0;
                            if (subcriptionType.equalsIgnoreCase("recharge")) {
                                native_subscription = 0;

                            } else if (subcriptionType.equalsIgnoreCase("native")) {
                                native_subscription = 1;
                            } else {
                                native_subscription = 0;
                            }

                            // The selling-plan name is printed only for the native type and only
                            // when it differs from the spinner plan name. This avoids printing the
                            // same name twice.
                            if (productSpinnerPlaneName.equalsIgnoreCase(planText) || native_subscription == 0) {
                                planText = "";
                            }

                            // A percentage such as "10%" is shown as it is. A bare amount such as
                            // "5.00" is passed through `formatPrice` with the "product.price" key.
                            if (!productSpinnerDiscount.contains("%")) {
                                productSpinnerDiscount = priceFormatter.formatPrice(String.valueOf(productSpinnerDiscount), "product.price");
                            }

                            // A price of "0" is replaced by the price of the variant at the item's
                            // variant index. That index must exist in the variant list, or the get
                            // throws into the outer catch.
                            if (productSpinnerPrice.equalsIgnoreCase("0")) {
                                productSpinnerPrice = String.valueOf(shoppingCartItem.getProduct().getVariantList().get(shoppingCartItem.getVariantIndex()).getPrice());
                            }
                            productSpinnerPrice = priceFormatter.formatPrice(productSpinnerPrice, "product.price");
                            // For example, plan "Monthly", an empty plan text, discount "10%" and
                            // a formatted price P give "Monthly  (10% Off) : P". The double space
                            // comes from the empty plan text.
                            String subscription = productSpinnerPlaneName + " " + planText + " (" + productSpinnerDiscount + " Off) : " + productSpinnerPrice;
                            // When the discount text is "0%" or "$0", ignoring case, the "(… Off)"
                            // part is dropped, giving for example "Monthly  :  P".
                            if (productSpinnerDiscount.equalsIgnoreCase("0%") || productSpinnerDiscount.equalsIgnoreCase("$0")) {
                                subscription = productSpinnerPlaneName + " " + planText + " :  " + productSpinnerPrice;
                            }
                            // Passed through `Html.fromHtml`, so any markup in the plan name or
                            // price is rendered and not shown as raw tags.
                            itemHolder.subscriptionText.setText(Html.fromHtml(subscription));

                        } else {
                            itemHolder.subscriptionText.setText("");
                            itemHolder.subscriptionText.setVisibility(View.GONE);
                        }
                        // This is the cart line's variant id. It is compared ignoring case against
                        // each variant's id, both to find the variant image and to find the
                        // selected variant below.
                        String isKnowVariantSelected = shoppingCartItem.getVariant_id();
                        final ProductModel product = shoppingCartItem.getProduct();

                        ArrayList<Variant> variant_List = null;
                        // Image lookup happens only when the product has at least one image.
                        // Otherwise the placeholder branch at the end of this block is used.
                        if (product.getImageInfoList() != null && product.getImageInfoList().size() > 0) {
                            ImageInfo inof_object = null;

                            String knownImageid = "";
                            ImageInfo variant_image_obj = null;
                            if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                                variant_List = product.getVariantList();
                                ArrayList<ImageInfo> image_info_list_for_variant = null;
                                // The loop has no break, so when several variants match, the last
                                // one with images decides `knownImageid` and `variant_image_obj`.
                                // Only the first image of that variant is used.
                                for (int k = 0; k < variant_List.size(); k++) {
                                    if (!TextUtils.isEmpty(variant_List.get(k).getVariants_Id()) && !TextUtils.isEmpty(isKnowVariantSelected) && isKnowVariantSelected.equalsIgnoreCase(variant_List.get(k).getVariants_Id()) && variant_List.get(k).getImageInfoArrayList() != null && variant_List.get(k).getImageInfoArrayList().size() > 0) {
                                        image_info_list_for_variant = variant_List.get(k).getImageInfoArrayList();
                                        if (image_info_list_for_variant.size() > 0) {
                                            knownImageid = image_info_list_for_variant.get(0).getImageId();
                                            variant_image_obj = image_info_list_for_variant.get(0);
                                        }
                                    }
                                }

                            }
                            // This call is reached only for products that have at least one image,
                            // because it sits inside the image-list check.
                            applyHideCtaRules(product, itemHolder);

                            // With a variant image id, the product's image list is searched for
                            // the same id, ignoring case. With no variant image, the product's
                            // first image is used directly.
                            if (!TextUtils.isEmpty(knownImageid)) {
                                ArrayList<ImageInfo> image_info_list = product.getImageInfoList();
                                for (int i = 0; i < image_info_list.size(); i++) {
                                    String imageid = image_info_list.get(i).getImageId();
                                    if (!TextUtils.isEmpty(imageid) && imageid.equalsIgnoreCase(knownImageid)) {
                                        inof_object = product.getImageInfoList().get(i);
                                        break;
                                    }
                                }
                            } else {
                                inof_object = product.getImageInfoList().get(0);
                            }
                            // fall back to matching the variant image by file name
                            if (inof_object == null && variant_image_obj != null) {
                                try {
                                    String variant_src = variant_image_obj.getSrc();
                                    ArrayList<ImageInfo> image_info_list = product.getImageInfoList();
                                    android.net.Uri uri = Uri.parse(variant_src);
                                    String segment = uri.getLastPathSegment();
                                    if (!TextUtils.isEmpty(segment)) {
                                        for (int i = 0; i < image_info_list.size(); i++) {
                                            ImageInfo imageInfo = image_info_list.get(i);
                                            // Only product images whose type is null take part in
                                            // the file-name match. Any exception in this fallback
                                            // is swallowed and leaves `inof_object` null, which
                                            // leads to the placeholder.
                                            if (imageInfo.getType() == null) {
                                                String after_segment = Uri.parse(imageInfo.getSrc()).getLastPathSegment();
                                                if (segment.equalsIgnoreCase(after_segment)) {
                                                    inof_object = imageInfo;
                                                    break;
                                                }
                                            }

                                        }
                                    }
                                } catch (Exception exception) {

                                }
                            }
                            // An image request is started only for a non-empty source. A matched
                            // image with an empty source also gets the gray placeholder.
                            if (inof_object != null && !TextUtils.isEmpty(inof_object.getSrc())) {
                                try {
                                    String image_src = inof_object.getSrc();
                                    // Both sizes are read from dimension resources. `newHeight`
                                    // comes from the same dimension as `height`, so the first
                                    // request is sized to the list-item width and height.
                                    int width = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                    int height = (int) getResources().getDimension(R.dimen.product_listitem_height);
                                    final int newHeight = (int) getResources().getDimension(R.dimen.product_listitem_height);
                                    // The first request resizes to width × newHeight and applies
                                    // `ImageTransformation`. The callback wraps the row's progress
                                    // view, and the `onError` below retries once without the
                                    // resize step.
                                    imageLoader.a(image_src)
                                            .a(width, newHeight)
                                            .a(new ImageTransformation(hostActivity, width, height))
                                            .c().a(itemHolder.productImage, new PicassoImageLoadedCallback(itemHolder.productImageProgress) {

                                        @Override
                                        public void onSuccess() {

                                            // `isAdded` is checked because image callbacks can
                                            // arrive after the fragment has left its activity,
                                            // when touching resources would throw.
                                            if (isAdded() && progressBar != null) {
                                                progressBar.setVisibility(View.GONE);
                                            }
                                        }

                                        @Override
                                        public void onError() {
                                            // On the first failure the progress view is hidden and
                                            // the same source is requested again with only the
                                            // transformation, into the same image view.
                                            if (isAdded()) {
                                                if (progressBar != null) {
                                                    progressBar.setVisibility(View.GONE);
                                                }
                                                imageLoader.a(image_src)
                                                        .a(new ImageTransformation(hostActivity, width, height))
                                                        .a(itemHolder.productImage,
                                                                new PicassoImageLoadedCallback(
                                                                        itemHolder.productImageProgress) {
                                                                    @Override
                                                                    public void onError() {
                                                                        // When the retry also fails, the row shows the gray
                                                                        // background and the no-image icon, but only while
                                                                        // the fragment is still added.
                                                                        if (isAdded()) {
                                                                            itemHolder.productImage
                                                                                    .setBackgroundColor(getResources()
                                                                                            .getColor(R.color.image_background_gray));
                                                                            itemHolder.productImage
                                                                                    .setImageResource(R.drawable.icon_product_no_image);

                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onSuccess() {

                                                                    }
                                                                });
                                            }
                                        }
                                    });
                                } catch (Exception exception) {

                                    // An error while setting up the request is printed and
                                    // reported. The image view keeps whatever it showed from the
                                    // holder's earlier use.
                                    exception.printStackTrace();
                                    ErrorReportTask errorReportTask = new ErrorReportTask(getActivity(), exception, ErrorTags.PRIMARY_TAG, ErrorTags.SECONDARY_TAG, this.getClass().getSimpleName());
                                    errorReportTask.execute();
                                }
                            } else {
                                // A missing or empty image source gives the gray no-image
                                // placeholder and hides the progress view, so no spinner is left
                                // running.
                                itemHolder.productImage.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                                itemHolder.productImageProgress.setVisibility(View.GONE);
                                itemHolder.productImage.setImageResource(R.drawable.icon_product_no_image);
                            }

                        } else {
                            // A product with no images gets the same placeholder as a missing
                            // source.
                            itemHolder.productImage.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                            itemHolder.productImage.setImageResource(R.drawable.icon_product_no_image);
                            itemHolder.productImageProgress.setVisibility(View.GONE);
                        }

                        // This is the last variant whose id equals the cart line's variant id,
                        // ignoring case. If none matches, it stays null: the item is then shown as
                        // not available, and prices, options and shipping are not bound.
                        Variant selectedVariant = null;
                        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                            variant_List = product.getVariantList();
                            for (int k = 0; k < variant_List.size(); k++) {
                                if (!TextUtils.isEmpty(variant_List.get(k).getVariants_Id()) && !TextUtils.isEmpty(isKnowVariantSelected) && isKnowVariantSelected.equalsIgnoreCase(variant_List.get(k).getVariants_Id())) {
                                    selectedVariant = variant_List.get(k);
                                }
                            }
                        }
                        // The title is rendered as HTML. An empty or null title clears the view,
                        // so recycled rows don't show an earlier product's name.
                        if (!TextUtils.isEmpty(product.getTitle())) {

                            itemHolder.productName.setText(Html.fromHtml(product.getTitle()));
                        } else {
                            itemHolder.productName.setText("");
                        }
                        // `variantOption1` is also passed here. When a selected variant is found,
                        // its visibility and text are set again further down, after this call.
                        priceFormatter.applyProductLabels(product, itemHolder.productName, selectedVariant, itemHolder.variantOption1);

                        boolean availabilityFromQuantity;
                        // An available quantity of -1 means there is no stock count. Availability
                        // then depends only on `isAvailableForSale` and the selected variant, and
                        // `fromPlaceOrder` is cleared.
                        if (shoppingCartItem.getAvailQuantity() == -1) {
                            fromPlaceOrder = false;
                            availabilityFromQuantity = false;
                        } else {
                            availabilityFromQuantity = true;
                        }

                        // There are four states. For sale with a stock count of 0 means out of
                        // stock. For sale with a count above 0 shows "only N available". For sale
                        // with no count shows plain quantity. Not for sale, or no matching
                        // variant, shows "not available on store".
                        if (shoppingCartItem.isAvailableForSale() && selectedVariant != null) {
                            if (availabilityFromQuantity) {
                                if (shoppingCartItem.getAvailQuantity() == 0) {
                                    itemHolder.quantityValue.setText(String.format(getString(R.string.msg_quantity), String.valueOf(shoppingCartItem.getQuantity())));
                                    int flag = itemHolder.mrpPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG;
                                    itemHolder.quantityValue.setPaintFlags(flag);
                                    itemHolder.availabilityText.setVisibility(View.VISIBLE);
                                    itemHolder.availabilityText.setText(R.string.outOfStock);
                                    // This marks the cart model itself as out of stock during
                                    // binding. In this code it is only ever set to true, never
                                    // back to false.
                                    shoppingCartItem.setIsOutOfStock(true);
                                    itemHolder.availabilityText.setTextColor(getResources().getColor(R.color.product_discount_color));
                                } else {
                                    itemHolder.quantityValue.setText(String.format(hostActivity.getString(R.string.msg_quantity), String.valueOf(shoppingCartItem.getQuantity())));
                                    int flag = itemHolder.mrpPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG;
                                    itemHolder.quantityValue.setPaintFlags(flag);
                                    itemHolder.availabilityText.setVisibility(View.VISIBLE);
                                    // With an available quantity of 3, for example, the
                                    // `msg_only_product_available` format is filled with 3 and the
                                    // text is shown in orange.
                                    itemHolder.availabilityText.setText(String.format(hostActivity.getString(R.string.msg_only_product_available), shoppingCartItem.getAvailQuantity()));
                                    itemHolder.availabilityText.setTextColor(getResources().getColor(R.color.orange_color));
                                }

                            } else {

                                itemHolder.quantityValue.setText(String.format(getString(R.string.msg_quantity), String.valueOf(shoppingCartItem.getQuantity())));
                                itemHolder.availabilityText.setVisibility(View.GONE);
                                // Clears the strike-through flag, because a recycled holder may
                                // still carry it from an earlier out-of-stock binding.
                                int flag = itemHolder.quantityValue.getPaintFlags();
                                itemHolder.quantityValue.setPaintFlags(flag & (~Paint.STRIKE_THRU_TEXT_FLAG));
                            }
                        } else {
                            itemHolder.quantityValue.setText(String.format(getString(R.string.msg_quantity), String.valueOf(shoppingCartItem.getQuantity())));
                            int flag = itemHolder.mrpPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG;
                            itemHolder.quantityValue.setPaintFlags(flag);
                            itemHolder.availabilityText.setVisibility(View.VISIBLE);
                            itemHolder.availabilityText.setText(R.string.product_not_available_onstore);
                            itemHolder.availabilityText.setTextColor(getResources().getColor(R.color.product_discount_color));
                        }

                        // Only a stock count of exactly 0, or not being for sale, switches to the
                        // sold-out controls. A count of -1 keeps the quantity editor.
                        if (shoppingCartItem.getAvailQuantity() == 0 || !shoppingCartItem.isAvailableForSale()) {
                            itemHolder.addToCartLayout.setVisibility(View.GONE);
                            itemHolder.soldOutLayout.setVisibility(View.VISIBLE);
                            itemHolder.soldOutRemoveText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Without a network the item is not deleted, and a message is
                                    // shown.
                                    if (networkChecker.isNetworkAvailable()) {
                                        deleteCartItem(position, itemHolder.availabilityText);
                                    } else {
                                        showMessage(getString(R.string.internet_unavailble));
                                    }
                                }
                            });
                            itemHolder.soldOutFavText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // To move the item to favorites, the handler deletes the cart
                                    // line, marks the product's first variant as selected, then
                                    // adds the product to favorites. A result of -1 leads to
                                    // `navigate(10, ...)` with the product under the wish-list
                                    // key.
                                    if (networkChecker.isNetworkAvailable()) {
                                        deleteCartItem(position, itemHolder.availabilityText);
                                        String variants_id = "";
                                        try {
                                            // If the variant list is empty or null, the exception
                                            // is printed and `variants_id` stays empty, so no
                                            // "VARIANT" entry goes into the bundle.
                                            if (!TextUtils.isEmpty(shoppingCartItem.getProduct().getVariantList().get(0).getVariants_Id())) {
                                                variants_id = shoppingCartItem.getProduct().getVariantList().get(0).getVariants_Id();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // The first variant is used here, not the cart line's
                                        // variant, so the favorite may point at a different
                                        // variant than the one in the cart.
                                        shoppingCartItem.getProduct().selectedVariantId = variants_id;
                                        int entriesAdded = cartHelper.addToFavorites(shoppingCartItem.getProduct());
                                        if (entriesAdded == -1) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("TAG", getString(R.string.add));
                                            try {
                                                if (!TextUtils.isEmpty(variants_id)) {
                                                    bundle.putString("VARIANT", variants_id);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            bundle.putParcelable(getString(R.string.wish_list), shoppingCartItem.getProduct());
                                            navigate(10, bundle);
                                        }
                                    } else {
                                        showMessage(getString(R.string.internet_unavailble));
                                    }
                                }
                            });
                        } else {

                            // This is the in-stock path: the sold-out controls are hidden and the
                            // quantity editor shows the current quantity, with the cursor placed
                            // after the last character.
                            itemHolder.soldOutLayout.setVisibility(View.GONE);
                            itemHolder.quantityInput.setText(NumberUtils.formatNumber(String.valueOf(shoppingCartItem.getQuantity())));
                            itemHolder.quantityInput.setSelection(itemHolder.quantityInput.getText().length());
                            itemHolder.quantityInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                                @Override
                                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                    // Only the IME "done" action is handled, and it is consumed by
                                    // returning true. Other actions return false so the default
                                    // handling still runs.
                                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                                        if (networkChecker.isNetworkAvailable()) {

                                            if (!TextUtils.isEmpty(itemHolder.quantityInput.getText().toString())) {
                                                int quantity = Integer.parseInt(itemHolder.quantityInput
                                                        .getText().toString());
                                                AnalyticsLogger.log("CarPg-plus_ImageView-setOnClickListener-quantity-" + quantity);
                                                // A quantity below 1, such as 0, deletes the line. A
                                                // quantity equal to the stored one changes nothing.
                                                // Any other value is sent as an update tagged
                                                // "FROM_USER_ACTION".
                                                if (quantity < 1) {
                                                    deleteCartItem(position, itemHolder.availabilityText);
                                                } else {
                                                    if (quantity != cartItems.get(position).getQuantity()) {
                                                        updateCartItem(position, quantity, "FROM_USER_ACTION");
                                                    }

                                                }
                                                // After valid input the keyboard is hidden using the
                                                // window token of the activity's focused view.
                                                InputMethodManager inputManager = (InputMethodManager)
                                                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);

                                            } else {
                                                // Empty text is rejected with a message, and no
                                                // update or delete is made.
                                                showMessage(getString(R.string.cart_edit_quantity_empty));
                                            }
                                        } else {
                                            showMessage(getString(R.string.internet_unavailble));
                                        }

                                        return true;
                                    }

                                    return false;
                                }
                            });
                            // The plus and minus buttons pass the holder, the bound position and
                            // the clicked view to the fragment, which handles the quantity change
                            // there.
                            itemHolder.plusButton
                                    .setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            onPlusClick(itemHolder, position, v);
                                        }
                                    });
                            itemHolder.minusButton
                                    .setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            onMinusClick(itemHolder, position, v);

                                        }
                                    });
                        }
                        // This check runs after the availability branches above, so for plan items
                        // it overrides them. The row is shown as not available with sold-out
                        // controls, even when the item is in stock.
                        if (!refreshPageOrder && !TextUtils.isEmpty(shoppingCartItem.getSelling_plan_id())) {
                            itemHolder.availabilityText.setVisibility(View.VISIBLE);
                            itemHolder.availabilityText.setText(R.string.product_not_available_onstore);
                            itemHolder.availabilityText.setTextColor(getResources().getColor(R.color.product_discount_color));
                            itemHolder.soldOutLayout.setVisibility(View.VISIBLE);
                            itemHolder.addToCartLayout.setVisibility(View.GONE);
                            itemHolder.soldOutRemoveText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (networkChecker.isNetworkAvailable()) {
                                        deleteCartItem(position, itemHolder.availabilityText);
                                    } else {
                                        showMessage(getString(R.string.internet_unavailble));
                                    }
                                }
                            });
                            itemHolder.soldOutFavText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (networkChecker.isNetworkAvailable()) {
                                        deleteCartItem(position, itemHolder.availabilityText);
                                        String variants_id = "";
                                        try {
                                            if (!TextUtils.isEmpty(shoppingCartItem.getProduct().getVariantList().get(0).getVariants_Id())) {
                                                variants_id = shoppingCartItem.getProduct().getVariantList().get(0).getVariants_Id();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        shoppingCartItem.getProduct().selectedVariantId = variants_id;
                                        int entriesAdded = cartHelper.addToFavorites(shoppingCartItem.getProduct());
                                        if (entriesAdded == -1) {
                                            Bundle sendBundle = new Bundle();
                                            sendBundle.putString("TAG", getString(R.string.add));
                                            try {
                                                if (!TextUtils.isEmpty(variants_id)) {
                                                    sendBundle.putString("VARIANT", variants_id);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            sendBundle.putParcelable(getString(R.string.wish_list), shoppingCartItem.getProduct());

                                            navigate(10, sendBundle);


                                        }
                                    } else {
                                        showMessage(getString(R.string.internet_unavailble));
                                    }
                                }
                            });
                        } else if (TextUtils.isEmpty(shoppingCartItem.getSelling_plan_id())) {
                            // Only the exact string "1" marks a subscription-only product. Such an
                            // item can only be removed or moved to favorites from the cart.
                            if (shoppingCartItem.getSubscriptionOnly().equals("1")) {
                                itemHolder.availabilityText.setVisibility(View.VISIBLE);
                                itemHolder.availabilityText.setText(R.string.product_not_available_onstore_subscription_only);
                                itemHolder.availabilityText.setTextColor(getResources().getColor(R.color.product_discount_color));
                                itemHolder.soldOutLayout.setVisibility(View.VISIBLE);
                                itemHolder.addToCartLayout.setVisibility(View.GONE);
                                itemHolder.soldOutRemoveText.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (networkChecker.isNetworkAvailable()) {
                                            deleteCartItem(position, itemHolder.availabilityText);
                                        } else {
                                            showMessage(getString(R.string.internet_unavailble));
                                        }
                                    }
                                });
                                itemHolder.soldOutFavText.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (networkChecker.isNetworkAvailable()) {
                                            deleteCartItem(position, itemHolder.availabilityText);
                                            // Unlike the other favorites handlers, this one sets
                                            // no selected variant id before `addToFavorites`, and
                                            // the bundle it builds has no "VARIANT" entry.
                                            int entriesAdded = cartHelper.addToFavorites(shoppingCartItem.getProduct());
                                            if (entriesAdded == -1) {
                                                Bundle sendBundle = new Bundle();
                                                sendBundle.putString("TAG", getString(R.string.add));
                                                sendBundle.putParcelable(getString(R.string.wish_list), shoppingCartItem.getProduct());
                                                navigate(10, sendBundle);


                                            }
                                        } else {
                                            showMessage(getString(R.string.internet_unavailble));
                                        }
                                    }
                                });
                            }
                        }
                        // Options, custom attributes, item messages, prices and shipping are bound
                        // only when the cart line's variant was found.
                        if (selectedVariant != null) {

                            ArrayList<ProductOptions> options = selectedVariant.getOptionList();

                            String selectedVariantsString = "";
                            if (options != null) {
                                // Option names are joined with " / ", and any name that contains
                                // the `default_title_value` string is skipped. For example,
                                // options "Red" and "Large" give "Red / Large".
                                for (int j = 0; j < options.size(); j++) {
                                    final String value = options.get(j)
                                            .getName();
                                    if (!value.contains(getResources().getString(R.string.default_title_value))) {
                                        if (j == options.size() - 1) {
                                            selectedVariantsString += value;
                                        } else {
                                            selectedVariantsString += value
                                                    + " / ";
                                        }
                                    }
                                }
                            }
                            String customAttrString = "";
                            // Each custom attribute becomes a bold black "key :" line followed by
                            // its value, rendered as HTML.
                            if (shoppingCartItem.getCustomAttributes() != null && shoppingCartItem.getCustomAttributes().size() > 0) {
                                Iterator hmIterator = null;
                                Map.Entry mapElement = null;
                                String key = null, value = null;
                                HashMap<String, String> custom_list = shoppingCartItem.getCustomAttributes();
                                ArrayList arrayList = new ArrayList();
                                // keys listed under "hide_from_display" are not shown
                                if (custom_list.containsKey("hide_from_display")) {
                                    String str = (String) custom_list.get("hide_from_display");
                                    JSONArray jsonArray = new JSONArray(str);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        arrayList.add(jsonArray.getString(i));
                                    }
                                }
                                hmIterator = custom_list.entrySet().iterator();
                                while (hmIterator.hasNext()) {
                                    mapElement = (Map.Entry) hmIterator.next();
                                    key = (String) mapElement.getKey();
                                    // The "pa_linked_products" and "hide_from_display" keys are
                                    // never shown, and neither is any listed key. For example,
                                    // {"Engraving":"Hi","hide_from_display":"[\"_id\"]","_id":"7"}
                                    // shows only Engraving. `HashMap` iteration order is not
                                    // defined, so the order of attribute lines can vary.
                                    if (!key.equals("pa_linked_products") && !key.equals("hide_from_display") && !arrayList.contains(key)) {
                                        value = (String) mapElement.getValue();
                                        customAttrString = customAttrString + "<font color='#000000'><strong>" + key + " : </strong></font><br/>" + value + "<br/>";

                                    }

                                }

                            }

                            // The option line is hidden only when there is neither option text nor
                            // attribute text. Otherwise both parts are shown, joined by a line
                            // break.
                            if (TextUtils.isEmpty(selectedVariantsString) && TextUtils.isEmpty(customAttrString)) {
                                itemHolder.variantOption1.setVisibility(View.GONE);
                            } else {
                                itemHolder.variantOption1.setVisibility(View.VISIBLE);
                                itemHolder.variantOption1.setText(Html.fromHtml(selectedVariantsString + "<br/>" + customAttrString));
                            }

                            // The per-variant message is shown only when `itemMessages` has an
                            // entry for this variant id. JSON with a null or missing "message"
                            // hides the line.
                            if (!TextUtils.isEmpty(shoppingCartItem.getVariant_id()) && itemMessages.containsKey(shoppingCartItem.getVariant_id())) {
                                try {
                                    String content = itemMessages.get(shoppingCartItem.getVariant_id());


                                    JSONObject jsonObject = new JSONObject(content);
                                    if (!jsonObject.isNull("message")) {
                                        String message = jsonObject.getString("message");
                                        if (!jsonObject.isNull("color")) {
                                            String colorCode = jsonObject.getString("color");
                                            // A colour string that `parseColor` rejects throws
                                            // before the visibility and text are set. The catch
                                            // then leaves `variantOption2` as it was from the
                                            // holder's earlier use.
                                            int color = Color.parseColor(colorCode);
                                            itemHolder.variantOption2.setTextColor(color);
                                        }
                                        itemHolder.variantOption2.setVisibility(View.VISIBLE);
                                        itemHolder.variantOption2.setText(Html.fromHtml(message));
                                    } else {
                                        itemHolder.variantOption2.setVisibility(View.GONE);
                                    }
                                } catch (Exception e) {

                                }
                            } else {
                                itemHolder.variantOption2.setVisibility(View.GONE);
                            }

                            // `real_price` is the variant's original (compare-at) price and
                            // `discounted_price` is its selling price. Both are formatted through
                            // `priceFormatter`, each with its own key.
                            float real_price = selectedVariant.getOriginal_price();
                            float discounted_price = selectedVariant.getPrice();


                            // Each cart-line discount becomes one line in the form "title
                            // (-amount)". The title is URL-decoded first, so "SUMMER%2010" is
                            // shown as "SUMMER 10".
                            if (shoppingCartItem.getCartLineDetailsModel() != null && shoppingCartItem.getCartLineDetailsModel().size() > 0) {
                                String discount_label_text = "";
                                for (int i = 0; i < shoppingCartItem.getCartLineDetailsModel().size(); i++) {
                                    CartLineDetailsModel cartLineDetailsModel = shoppingCartItem.getCartLineDetailsModel().get(i);
                                    itemHolder.discountLabelText.setVisibility(View.VISIBLE);
                                    discount_label_text += URLDecoder.decode(cartLineDetailsModel.getDiscountTile()) + " " + "(-" + priceFormatter.formatPrice(String.valueOf(cartLineDetailsModel.getDiscountedAmount()), "product.compare_at_price") + ")";
                                    if (i != shoppingCartItem.getCartLineDetailsModel().size() - 1) {
                                        discount_label_text += "\n";
                                    }
                                }
                                itemHolder.discountLabelText.setText(discount_label_text);
                                itemHolder.discountLabelText.setTextColor(getResources().getColor(R.color.dark_green));
                            }

                            // The struck-through original price appears only when
                            // `showOriginalPrice` is set and the original price is above zero. It
                            // is then hidden again below if there is no discount.
                            if (showOriginalPrice && real_price > 0) {
                                itemHolder.mrpPrice.setVisibility(View.VISIBLE);
                                itemHolder.mrpPrice.setText(priceFormatter.formatPrice(String.valueOf(real_price), "product.compare_at_price"));
                            } else {
                                itemHolder.mrpPrice.setVisibility(View.GONE);
                            }

                            itemHolder.discountedPrice.setText(priceFormatter.formatPrice(String.valueOf(discounted_price), "product.price"));

                            // The discount percentage is read from the variant only when there is
                            // an original price. With `real_price` at 0, the discount stays 0.
                            float discountPercentage = 0;
                            if (real_price != 0) {
                                discountPercentage = selectedVariant.getTotal_discount();
                            }
                            // A discount above zero shows the "% off" label only when
                            // `showPercentage` is set. No discount hides both the original price
                            // and the percentage, whatever `showOriginalPrice` says.
                            if (discountPercentage > 0) {
                                if (showPercentage) {
                                    String percentage = priceFormatter.formatPercentage(String.valueOf(discountPercentage));
                                    itemHolder.discountPercent.setVisibility(View.VISIBLE);
                                    itemHolder.discountPercent.setText(String.format(getString(R.string.msg_percentage_off), percentage));
                                } else {
                                    itemHolder.discountPercent.setVisibility(View.GONE);
                                }
                            } else {
                                itemHolder.mrpPrice.setVisibility(View.GONE);
                                itemHolder.discountPercent.setVisibility(View.GONE);
                            }

                            // The strike-through flag is always applied to the original price
                            // view, whether or not that view is visible.
                            int flag = itemHolder.mrpPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG;
                            itemHolder.mrpPrice.setPaintFlags(flag);

                            // For variants that need shipping, a charge above 0 is formatted with
                            // the "display_price_type_shipping_rate" key. A charge of 0 or less
                            // shows the "shipping applicable" text.
                            if (selectedVariant.isShippingRequires()) {
                                itemHolder.shippingChargesLayout.setVisibility(View.VISIBLE);
                                if(selectedVariant.getShippingCharges()>0.0){
                                    itemHolder.shippingChargesValue.setText(priceFormatter.formatPrice(String.valueOf(selectedVariant.getShippingCharges()), "display_price_type_shipping_rate"));

                                }else{
                                    itemHolder.shippingChargesValue.setText(getResources().getString(R.string.shipping_applicable));

                                }
                            } else {
                                itemHolder.shippingChargesLayout.setVisibility(View.GONE);
                            }

                        } else {
                            // With no matching variant, only the shipping row is hidden. The price
                            // and option views keep whatever they showed from the holder's earlier
                            // use.
                            itemHolder.shippingChargesLayout.setVisibility(View.GONE);
                        }

                        // Tapping the image area opens `ProductDetailsActivity`. It passes a new
                        // `ProductModel` holding only the product id and title under "TAG", and
                        // the cart line's variant id under "ID".
                        itemHolder.userImageLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AnalyticsLogger.log("CarPg-cartViewHolder-mainRelativeLayout-setOnClickListener" + "-id-" + product.getProduct_id());
                                Intent detailsIntent = new Intent(getActivity(), ProductDetailsActivity.class);


                                ProductModel prodd = new ProductModel();
                                prodd.setProduct_id(product.getProduct_id());
                                prodd.setTitle(product.getTitle());


                                detailsIntent.putExtra("TAG", prodd);
                                detailsIntent.putExtra("ID", shoppingCartItem.getVariant_id());
                                startActivity(detailsIntent);
                                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }
                        });
                    } catch (Exception e) {
                        // `this` here is the `CartAdapter`, so the error report is tagged with
                        // "CartAdapter" and not the fragment's class name.
                        ErrorReportTask errorReportTask = new ErrorReportTask(getActivity(), e, ErrorTags.PRIMARY_TAG, ErrorTags.SECONDARY_TAG, this.getClass().getSimpleName());
                        errorReportTask.execute();
                    }

                    break;
                case 2:
                    // The order-details row ignores its holder: `displayOrderDetails` fills the
                    // details itself.
                    displayOrderDetails();
                    break;
                case 4:

                    ExtraMessageHolder extraMessageHolder = (ExtraMessageHolder) holder;

                    // An empty bottom message clears the text but leaves the text colour from the
                    // last binding.
                    if (!TextUtils.isEmpty(bottomMessage)) {

                        if (!TextUtils.isEmpty(bottomMessageColor)) {
                            try {
                                // A colour that `Color.parseColor` rejects is ignored, and the
                                // message is still shown in the view's existing colour.
                                int bottomColour = Color.parseColor(bottomMessageColor);
                                extraMessageHolder.extraMessageText.setTextColor(bottomColour);
                            } catch (Exception e) {

                            }
                        }
                        extraMessageHolder.extraMessageText.setText(bottomMessage);


                    } else {
                        extraMessageHolder.extraMessageText.setText("");
                    }


                    break;
            }
        }

    }
}
