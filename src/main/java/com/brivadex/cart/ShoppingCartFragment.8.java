package com.brivadex.cart;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.brivadex.R;
import com.brivadex.activities.ProductDetailsActivity;
import com.brivadex.logging.AnalyticsLogger;
import com.brivadex.logging.AnalyticsTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import plobalapps.android.baselib.ImageTransformation;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.customView.PicassoImageLoadedCallback;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ProductOptions;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;
import plobalapps.android.baselib.utils.AppDataHandler;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.ErrorTags;

public class ShoppingCartFragment extends BaseFragment {

    /**
     * Static, so these arguments outlive any single fragment instance and are shared by all of
     * them.
     */
    private static Bundle sharedArgs;
    private DotProgressBar progressBar;
    private RelativeLayout progressOverlay;
    private RelativeLayout favoriteView;
    private LinearLayout orderDetailsContainer;
    private HashMap<String, String> lineItemMessages;
    private boolean applyHidden;
    private boolean inStock;
    /**
     * -1 means no item is selected.
     */
    private int selectedPosition = -1;
    private ArrayList<ShoppingCartItem> cartItems = null;
    private CartAdapter cartAdapter = null;
    private RecyclerView cartRecyclerView = null;
    private View footerView2 = null;
    float subtotal, paymentAmount, gestureLastY;
    private boolean allowOutOfStock;

    private Messenger messenger;
    private ArrayList<IntegrationsModel> integrations;
    private String cartId, cartExtraMessage, cartExtraMessageColor;
    private AppDataHandler cartItemRemover;
    View.OnClickListener placeOrderClickListener;

    class CartItemClickListener implements View.OnClickListener {


        @Override
        public void onClick(View v) {
            // The view tag must be an Integer position; a tag of any other type throws here. A
            // null or negative position opens no dialog.
            Integer position = (Integer) v.getTag();
            if (position != null && position >= 0) {
                new EditItemDialog(ShoppingCartFragment.this, position).show();
            }
        }
    }

    class PlaceOrderClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            AnalyticsLogger.log("CarPg-PlaceOrderClickListener-onClick");

            boolean isCartValid = true;
            // Integrations are checked only when the list is non-empty. On failure, c is called
            // with cartItems.size() + 1, for example 4 for a cart of 3 items.
            if (integrations != null && integrations.size() > 0) {
                isCartValid = areIntegrationsValid();
                if (!isCartValid) {
                    cartRecyclerView.c(cartItems.size() + 1);
                }
            }

            if (isCartValid) {
                boolean hasOutOfStockItems = hasOutOfStockItems();

                // Validation runs only when the integrations pass and no item is out of stock. The
                // progress overlay is shown transparent before validateCart, and its response
                // arrives as message 31.
                if (!hasOutOfStockItems) {
                    reportCartAnalytics();
                    progressBar.setVisibility(View.VISIBLE);
                    progressOverlay.setVisibility(View.VISIBLE);
                    progressOverlay.setBackgroundColor(Color.TRANSPARENT);
                    validateCart();
                } else {
                    showValidationFailedPopup(getString(R.string.cart_valiaton_failed));
                }
            }
        }
    }

    private class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private com.f.b.t imageLoader;
        private int baseItemCount = 2;

        public class CartItemViewHolder extends RecyclerView.ViewHolder {

            RelativeLayout imageContainer;
            ImageView productImage;
            TextView titleText, shippingChargesText, soldOutFavText,
                    soldOutRemoveText, optionOneText,
                    optionTwoText, optionThreeText, quantityText, priceText, availabilityText;
            DotProgressBar imageProgress;
            RelativeLayout soldOutLayout;
            Button removeButton;

            public CartItemViewHolder(View itemView, int viewType, int viewWidthType) {
                super(itemView);

                imageContainer = itemView.findViewById(R.id.layout_user_image);
                productImage = itemView.findViewById(R.id.imgView_product_image);
                titleText = itemView.findViewById(R.id.txtview_product_name);
                imageProgress = itemView.findViewById(R.id.imgView_product_image_pb);
                shippingChargesText = itemView.findViewById(R.id.shipping_charges_shopping_cart_value_textview);
                soldOutLayout = itemView.findViewById(R.id.shopping_cart_item_sold_out_RelativeLayout);
                soldOutFavText = itemView.findViewById(R.id.shopping_cart_item_sold_out_fav_TextView);
                removeButton = itemView.findViewById(R.id.shopping_cart_item_remove_button);
                soldOutRemoveText = itemView.findViewById(R.id.shopping_cart_item_sold_out_remove_TextView);
                optionOneText = itemView.findViewById(R.id.shopping_cart_item_variant_option_1);
                optionTwoText = itemView.findViewById(R.id.shopping_cart_item_variant_option_2);
                optionThreeText = itemView.findViewById(R.id.shopping_cart_item_variant_option_3);
                quantityText = itemView.findViewById(R.id.txt_item_qty_value);
                priceText = itemView.findViewById(R.id.txt_price_discounted);
                availabilityText = itemView.findViewById(R.id.item_availability_textview);

                AnalyticsTracker.ImageLoader.setUpImageView(hostActivity, productImage, imageProgress);
            }

        }

        public class DetailsHolder extends RecyclerView.ViewHolder {

            public DetailsHolder(View itemView) {
                super(itemView);

                // These assign fragment fields, so whichever DetailsHolder was created last owns
                // favoriteView and orderDetailsContainer.
                favoriteView = itemView.findViewById(R.id.shopping_cart_faviorite_view);
                favoriteView.setVisibility(View.GONE);

                orderDetailsContainer = itemView.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);
            }
        }

        public class EmptyViewHolder extends RecyclerView.ViewHolder {

            public EmptyViewHolder(View itemView) {
                super(itemView);
            }
        }

        public class ExtraMessageViewHolder extends RecyclerView.ViewHolder {

            TextView messageText;

            public ExtraMessageViewHolder(View view) {
                super(view);
                messageText = (TextView) view.findViewById(R.id.shopping_cart_extra_message_textview);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            switch (holder.getItemViewType()) {

                // View type 4 is the extra message row. An unparsable colour is ignored and the
                // previous text colour stays. An empty message clears the text.
                case 4: {

                    ExtraMessageViewHolder viewHolder = (ExtraMessageViewHolder) holder;

                    if(!TextUtils.isEmpty(cartExtraMessage)) {

                        if(!TextUtils.isEmpty(cartExtraMessageColor)) {

                            try {
                                int color = Color.parseColor(cartExtraMessageColor);
                                viewHolder.messageText.setTextColor(color);
                            }
                            catch(Exception e) {
                            }
                        }

                        viewHolder.messageText.setText(cartExtraMessage);
                    }
                    else {
                        viewHolder.messageText.setText("");
                    }

                    break;
                }

                // View type 2 is the order details row; binding it redraws the order details each
                // time it is bound.
                case 2: {

                    displayOrderDetails();

                    break;
                }

                case 1: {

                    try {

                        final CartItemViewHolder viewHolder = (CartItemViewHolder) holder;
                        // View type 1 rows index cartItems directly by adapter position, so item
                        // rows must come first in the adapter, before the details and message
                        // rows.
                        final ShoppingCartItem cartInfo = (ShoppingCartItem) cartItems.get(position);

                        final String variantId = cartInfo.getVariant_id();

                        final ProductModel model = cartInfo.getProduct();

                        if (applyHidden)
                            viewHolder.removeButton.setVisibility(View.VISIBLE);
                        else
                            viewHolder.removeButton.setVisibility(View.GONE);

                        // Listeners capture the bind-time position. If items move without a
                        // rebind, a click acts on that stale index.
                        viewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmRemoveItem(position, viewHolder.availabilityText);
                            }
                        });

                        // Load the product image
                        if (model.getImageInfoList() != null && model.getImageInfoList().size() > 0) {

                            ImageInfo imageInfo = null;
                            String sizeImage1="";
                            //check for variant image
                            if (model.getVariantList() != null && model.getVariantList().size() > 0) {

                                ArrayList<Variant> totalVariants = model.getVariantList();
                                for (int i = 0; i < totalVariants.size(); i++) {

                                    //extract variant image
                                    if (!TextUtils.isEmpty(totalVariants.get(i).getVariants_Id()) && !TextUtils.isEmpty(variantId) && (variantId.equalsIgnoreCase(totalVariants.get(i).getVariants_Id()))) {

                                        if (totalVariants.get(i).getImageInfoArrayList() != null && totalVariants.get(i).getImageInfoArrayList().size() > 0) {

                                            ArrayList<ImageInfo> imagesInfo = totalVariants.get(i).getImageInfoArrayList();
                                            if (imagesInfo.size() > 0) {
                                                sizeImage1 = imagesInfo.get(0).getImageId();
                                                imageInfo = imagesInfo.get(0);
                                            }
                                        }
                                    }
                                }
                            }

                            // When applyHidden is set, the image is hidden entirely and the remove
                            // button is shown instead.
                            if (!applyHidden) {

                                ImageInfo imageInfo1 = null;
                                // If the variant supplied an image id, the product image with that
                                // id is used. Otherwise the product's first image is used.
                                if (!TextUtils.isEmpty(sizeImage1)) {
                                    ArrayList<ImageInfo> modelImageInfoList = model.getImageInfoList();
                                    for (int index = 0; index < modelImageInfoList.size(); index++) {
                                        String productImageId = modelImageInfoList.get(index).getImageId();
                                        if (!TextUtils.isEmpty(productImageId) && (productImageId.equalsIgnoreCase(sizeImage1))) {
                                            imageInfo1 = (ImageInfo) model.getImageInfoList().get(index);
                                            break;
                                        }
                                    }
                                } else {

                                    imageInfo1 = (ImageInfo) model.getImageInfoList().get(0);
                                }

                                // If no product image shares the variant image's id, images are
                                // matched by the last path segment of their src. Only product
                                // images whose type is null are considered, and the first match
                                // wins. Any parse error just leaves the image unresolved.
                                if (imageInfo1 == null && imageInfo != null) {

                                    try {
                                        String variantSrc = imageInfo.getSrc();
                                        ArrayList<ImageInfo> modelImageInfoList = model.getImageInfoList();
                                        Uri uri = Uri.parse(variantSrc);
                                        String imageUri = uri.getLastPathSegment();
                                        if (!TextUtils.isEmpty(imageUri)) {
                                            for (int index = 0; index < modelImageInfoList.size(); index++) {

                                                if (modelImageInfoList.get(index).getType() == null) {
                                                    Uri uri1 = Uri.parse(modelImageInfoList.get(index).getSrc());
                                                    String imageUri1 = uri1.getLastPathSegment();

                                                    if (imageUri.equalsIgnoreCase(imageUri1)) {
                                                        imageInfo1 = (ImageInfo) model.getImageInfoList().get(index);
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                }

                                viewHolder.productImage.setVisibility(View.VISIBLE);

                                // When no usable src is found, a gray background and the no-image
                                // drawable are shown, and the row's progress indicator is hidden.
                                if (imageInfo1 != null && !TextUtils.isEmpty(imageInfo1.getSrc())) {

                                    try {

                                        final String sizeImage = imageInfo1.getSrc();
                                        final int imageWidth = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                        final int imageHeight = (int) getResources().getDimension(R.dimen.product_listitem_height);

                                        FragmentActivity activity = hostActivity;
                                        // The image is loaded at the product list item dimensions
                                        // and passed through ImageTransformation at that size.
                                        // Success or failure hides the fragment-level progress
                                        // bar.
                                        imageLoader.a(sizeImage).a(imageWidth, (int) getResources().getDimension(R.dimen.product_listitem_height)).a(new ImageTransformation(activity, imageWidth, imageHeight)).c().a(viewHolder.productImage, new PicassoImageLoadedCallback(viewHolder.imageProgress) {

                                            @Override
                                            public void onSuccess() {
                                                if (progressBar != null) {
                                                    progressBar.setVisibility(View.GONE);
                                                }
                                            }

                                            @Override
                                            public void onError() {

                                                if (progressBar != null) {
                                                    progressBar.setVisibility(View.GONE);
                                                }

                                                // Retry without the size constraints
                                                imageLoader.a(sizeImage).a(new ImageTransformation(hostActivity, imageWidth, imageHeight))
                                                        .a(viewHolder.productImage, new PicassoImageLoadedCallback(viewHolder.imageProgress) {
                                                            @Override
                                                            public void onError() {

                                                                // If both attempts fail, the row falls back to the
                                                                // no-image drawable on a gray background.
                                                                viewHolder.productImage.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                                                                viewHolder.productImage.setImageResource(R.drawable.icon_product_no_image);
                                                            }

                                                            @Override
                                                            public void onSuccess() {
                                                            }
                                                        });
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        new ErrorReportTask(getActivity(), e,
                                                ErrorTags.primaryTag,
                                                ErrorTags.secondaryTag,
                                                getClass().getSimpleName()).execute();
                                    }
                                } else {
                                    viewHolder.productImage.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                                    viewHolder.imageProgress.setVisibility(View.GONE);
                                    viewHolder.productImage.setImageResource(R.drawable.icon_product_no_image);
                                }
                            } else {
                                viewHolder.imageProgress.setVisibility(View.GONE);
                                viewHolder.productImage.setVisibility(View.GONE);
                            }
                        } else {

                            if (!applyHidden) {
                                viewHolder.productImage.setVisibility(View.VISIBLE);
                                viewHolder.productImage.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                                viewHolder.imageProgress.setVisibility(View.GONE);
                                viewHolder.productImage.setImageResource(R.drawable.icon_product_no_image);
                            } else {
                                viewHolder.imageProgress.setVisibility(View.GONE);
                                viewHolder.productImage.setVisibility(View.GONE);
                            }
                        }

                        Variant variant = null;

                        if (model.getVariantList() != null && model.getVariantList().size() > 0) {

                            ArrayList<Variant> totalVariants = model.getVariantList();
                            for (int i = 0; i < totalVariants.size(); i++) {

                                if (!TextUtils.isEmpty(totalVariants.get(i).getVariants_Id()) && !TextUtils.isEmpty(variantId) && (variantId.equalsIgnoreCase(totalVariants.get(i).getVariants_Id())))
                                    variant = totalVariants.get(i);
                            }
                        }

                        // Set title
                        if (!TextUtils.isEmpty(model.getTitle())) {
                            viewHolder.titleText.setText(Html.fromHtml(model.getTitle()));
                        } else {
                            viewHolder.titleText.setText("");
                        }

                        productHelper.showProductInfo(model, viewHolder.titleText, variant, viewHolder.optionOneText);

                        // showOutOfStock is false only when a matching variant was found, its
                        // quantity check is off and out-of-stock purchase is not allowed. In that
                        // one case the fragment-wide inStock flag is cleared, and nothing in this
                        // method sets it back to true.
                        boolean showOutOfStock = !(variant != null && !variant.isQuantityCheck() && !allowOutOfStock);
                        if (!showOutOfStock)
                            ShoppingCartFragment.this.inStock = false;

                        // A row is shown as available only when the item is for sale and a variant
                        // matched. Otherwise it gets the "not available on store" label, and
                        // cartInfo's out-of-stock flag is left as it was.
                        if (cartInfo.isAvailableForSale() && variant != null) {

                            // When showOutOfStock is true the row is labelled out of stock and the
                            // cart item is flagged with setIsOutOfStock(true). That flag stays set
                            // on later binds.
                            if (showOutOfStock) {
                                viewHolder.quantityText.setText(String.format(getString(R.string.msg_quantity), String.valueOf(cartInfo.getQuantity())));
                                viewHolder.availabilityText.setVisibility(View.VISIBLE);
                                viewHolder.availabilityText.setText(R.string.outOfStock);
                                cartInfo.setIsOutOfStock(true);
                                viewHolder.availabilityText.setTextColor(getResources().getColor(R.color.product_discount_color));
                            } else {
                                viewHolder.quantityText.setText(String.format(getString(R.string.msg_quantity), String.valueOf(cartInfo.getQuantity())));
                                viewHolder.availabilityText.setVisibility(View.GONE);
                                viewHolder.quantityText.setPaintFlags(viewHolder.quantityText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                            }

                        } else {

                            viewHolder.quantityText.setText(String.format(getString(R.string.msg_quantity), String.valueOf(cartInfo.getQuantity())));
                            viewHolder.availabilityText.setVisibility(View.VISIBLE);
                            viewHolder.availabilityText.setText(R.string.product_not_available_onstore);
                            viewHolder.availabilityText.setTextColor(getResources().getColor(R.color.product_discount_color));
                        }

                        // The sold-out layout follows the availability label. If the label is
                        // visible for either reason above, the sold-out actions are shown; if it
                        // is gone, they are hidden.
                        if (viewHolder.availabilityText.getVisibility() == View.GONE) {
                            viewHolder.soldOutLayout.setVisibility(View.GONE);
                        } else {
                            viewHolder.soldOutLayout.setVisibility(View.VISIBLE);
                            viewHolder.soldOutRemoveText.setVisibility(View.GONE);
                            viewHolder.soldOutRemoveText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmRemoveItem(position, viewHolder.availabilityText);
                                }
                            });
                            // The favourite action deletes the item first. It then sends message
                            // 10 with an "add" tag to put the product on the wish list, but only
                            // if cartItemRemover.indexOf reports it absent (-1).
                            viewHolder.soldOutFavText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    deleteItem(position, viewHolder.availabilityText);
                                    int index = cartItemRemover.indexOf(cartInfo.getProduct());
                                    if (index == -1) {
                                        Bundle args = new Bundle();
                                        args.putString("TAG", getString(R.string.add));
                                        args.putParcelable(getString(R.string.wish_list), cartInfo.getProduct());
                                        sendMessageToActivity(10, args);
                                    }
                                }
                            });
                        }

                        // Set custom option selection
                        if (variant != null) {

                            ArrayList<ProductOptions> options = variant.getOptionList();
                            String message = "";
                            if (options != null) {

                                // Whether " / " is appended depends on the option's index in the
                                // full list, not on whether a later option is shown. An option
                                // whose name contains the default title is skipped entirely.
                                for (int i = 0; i < options.size(); i++) {
                                    String option = options.get(i).getName();

                                    if (!option.contains(getResources().getString(R.string.default_title_value))) {
                                        message += option;
                                        if (i < options.size() - 1)
                                            message += " / ";
                                    }
                                }
                            }

                            String finalMessage = "";
                            // Custom attributes are shown as HTML, one bold "key : " heading per
                            // entry. HashMap iteration order decides the order of the entries, so
                            // it is not stable across runs.
                            if (cartInfo.getCustomAttributes() != null && cartInfo.getCustomAttributes().size() > 0) {

                                HashMap<String, String> map = cartInfo.getCustomAttributes();
                                ArrayList<String> hideKeys = new ArrayList<>();
                                // "hide_from_display" must hold a JSON array of key names. If it
                                // cannot be parsed, the exception reaches the outer catch. The
                                // rest of this row is then not bound, including the price and the
                                // image click listener.
                                if(map.containsKey("hide_from_display")) {
                                    String json = map.get("hide_from_display");
                                    JSONArray keyList = new JSONArray(json);
                                    for(int index=0; index<keyList.length(); index++) {
                                        hideKeys.add(keyList.getString(index));
                                    }
                                }

                                for (Map.Entry<String, String> entry : map.entrySet()) {
                                    String key = entry.getKey();
                                    // "pa_linked_products", "hide_from_display" itself and every
                                    // listed hidden key are never displayed.
                                    if((!key.equals("pa_linked_products")) && (!key.equals("hide_from_display") && (!hideKeys.contains(key)))){
                                        finalMessage += ("<font color='#000000'><strong>" + key + " : </strong></font><br/>" + entry.getValue());
                                    }
                                }
                            }


                            if (!(TextUtils.isEmpty(message) && TextUtils.isEmpty(finalMessage))) {

                                viewHolder.optionOneText.setVisibility(View.VISIBLE);

                                if (!TextUtils.isEmpty(finalMessage))
                                    message += ("<br/>" + finalMessage);

                                viewHolder.optionOneText.setText(Html.fromHtml(message));
                            } else {
                                viewHolder.optionOneText.setVisibility(View.GONE);
                            }
                            // A line item message must be JSON with a "message" field and an
                            // optional "color" field. A missing or null "message" hides the second
                            // option line. A parse or colour error is swallowed, and the view
                            // keeps whatever state it had from its previous bind.
                            if(!TextUtils.isEmpty(cartInfo.getLine_item_unique_id())  && lineItemMessages.containsKey(cartInfo.getLine_item_unique_id())) {
                                try {
                                    String messageLine = lineItemMessages.get(cartInfo.getLine_item_unique_id());
                                    JSONObject messageJson = new JSONObject(messageLine);
                                    if(!messageJson.isNull("message")) {
                                        String text = messageJson.getString("message");
                                        if(!messageJson.isNull("color")) {
                                            String colorString = messageJson.getString("color");
                                            int colorInt = Color.parseColor(colorString);
                                            viewHolder.optionTwoText.setTextColor(colorInt);
                                        }

                                        viewHolder.optionTwoText.setVisibility(View.VISIBLE);
                                        viewHolder.optionTwoText.setText(Html.fromHtml(text));
                                    } else {
                                        viewHolder.optionTwoText.setVisibility(View.GONE);
                                    }
                                } catch (Exception e) {
                                    // Ignore malformed message data
                                }
                            } else {
                                viewHolder.optionTwoText.setVisibility(View.GONE);
                            }

                            // Only the variant's current price is shown; the original price is
                            // read but not used.
                            variant.getOriginal_price();
                            float price = variant.getPrice();

                            viewHolder.priceText.setText(productHelper.formatPrice(String.valueOf(price)));
                        }

                        // The details screen gets a ProductModel holding only the id and title,
                        // plus the cart item's variant id under "ID".
                        viewHolder.imageContainer.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                AnalyticsLogger.log("CarPg-cartViewHolder-mainRelativeLayout-setOnClickListener-id-" + model.getProduct_id());
                                Intent intent = new Intent(getActivity(), ProductDetailsActivity.class);
                                ProductModel pdpModel = new ProductModel();
                                pdpModel.setProduct_id(model.getProduct_id());
                                pdpModel.setTitle(model.getTitle());
                                intent.putExtra("TAG", pdpModel);
                                intent.putExtra("ID", cartInfo.getVariant_id());
                                startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }
                        });

                    } catch (Exception e) {
                        new ErrorReportTask(getActivity(), e,
                                ErrorTags.primaryTag,
                                ErrorTags.secondaryTag,
                                getClass().getSimpleName()).execute();
                    }

                    break;
                }
            }
        }

        @Override
        public long getItemId(int position) {

            // Item ids are positions, so ids change whenever items are inserted or removed.
            return position;
        }
    }

    /**
     * Dispatches replies by message code. Cart (9) and cart item (27) responses save the list
     * state before updating. The coupon response (35) restores it afterwards. Unknown codes are
     * ignored.
     */
    private class CartHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 10: {

                    handleRequestResult(msg);
                    break;
                }

                case 43: {

                    onCheckoutResponse(msg);
                    break;
                }

                case 16: {

                    onPlaceOrderResponse(msg);
                    break;
                }

                case 8: {

                    handleLoginResponse(msg);
                    break;
                }

                case 9: {

                    saveRecyclerState();
                    onCartResponse(msg);
                    break;
                }

                case 27: {

                    saveRecyclerState();
                    onCartItemsResponse(msg);
                    break;
                }

                case 31: {

                    onValidateResponse(msg);
                    break;
                }

                case 59: {

                    handleRelatedProductsResponse(msg);
                    break;
                }

                case 35: {

                    handleCouponResponse(msg);
                    restoreRecyclerState();

                    break;
                }

                case 34: {

                    handleOrderDetailsResponse(msg);
                    break;
                }

                default: {
                    break;
                }
            }
        }
    }
}
