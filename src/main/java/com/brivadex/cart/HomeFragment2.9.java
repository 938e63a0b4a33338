/*
 * Builds the home screen as a list of sections, and binds the product cells shown inside each
 * section. Each section's LayoutModel decides how its products look, through its layout_id, type
 * and position, together with the adapter's displayMode, actionsJson and price flags. For each
 * product, binding chooses one of three views: a promo banner, a shop-the-look tile, or a normal
 * product card with prices, labels, stickers, wishlist state and action buttons. Cart changes from
 * the quantity stepper and the quantity dialog are packed into a Bundle and passed to sendRequest4
 * with code 9. The Bundle carries adapter_position and product_position, which identify the
 * section and the item that need refreshing.
 */
package com.brivadex.cart;

import android.app.ActivityOptions;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.brivadex.R;
import com.brivadex.activities.ProductActivity;
import com.brivadex.activities.ProductDetailsActivity;
import com.brivadex.logging.AnalyticsLogger;
import com.brivadex.logging.CartHost;
import com.brivadex.utils.GridProductsLoader;
import com.brivadex.utils.ImageLoader;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.LayoutModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppDataHandler;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.ErrorTags;

public class HomeFragment2 extends BaseFragment {

    int bottomMargin = 0;

    /**
     * Messenger that wraps a MessageHandler, so that replies can be delivered to this fragment as
     * Android Message objects.
     */
    private final Messenger messenger = new Messenger(new MessageHandler());

    public ArrayList<LayoutModel> layoutModels2;
    public boolean hasNewUpdates = false;
    public boolean isFirstLoad = false;
    /**
     * Prefix added to every AnalyticsLogger string this fragment sends, so its events can be
     * grouped under one tag.
     */
    private String logPrefix = "HomPgNew-";
    private RecyclerView recyclerView;
    private LayoutAdapter adapter;
    /**
     * Starts as null; the cart minus handler calls setMessage and show on it, so it must be
     * assigned before any cart stepper is tapped.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Shared helper that works out promo configs and labels, and applies grid config and price
     * styling to every product cell the adapter binds.
     */
    private GridProductsLoader productLoader;
    private com.f.b.t picasso;

    private CartHost apiHelper;
    private AppDataHandler cartHelper;
    private boolean isPaused = false;
    private Utility utility;

    /**
     * When true, every product bind also calls loadProductPrices for that one product, passing the
     * cell's price views.
     */
    private boolean shouldLoadImages;
    private View errorView;
    private TextView errorDescriptionView;
    /**
     * Width passed to the promo-banner and shop-the-look loaders so their images are sized to the
     * cell.
     */
    private int imageWidth;
    /**
     * When non-null, each product bind tags the wishlist icon with the product id and applies this
     * grid config to it; when null, that step is skipped.
     */
    private JSONObject gridConfigJson;
    private Button footerButton;
    private boolean hasLoadedOnce = false;
    private int lastPosition = -1;

    boolean isRefreshing2 = false;

    /**
     * Adapter for the products of one home section (layoutModel); view type 1 is a product cell
     * and view type 2 is the arrow cell that opens the full category.
     */
    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Icon used when the product is not in the shortlist; likeIcon is used when it is; if the
         * chosen bitmap is null, the fav drawable is shown and the icon is tagged "unlike".
         */
        private Bitmap likeBitmap = null;
        private Bitmap likeIcon = null;
        private ArrayList<ProductModel> products;
        private MessageHandler messageHandler = null;
        /**
         * Shared listener for the add-to-cart icon action and the add-to-cart button layout; the
         * views it is set on carry the item position as their tag.
         */
        private AddToCartClickListener addToCartListener = null;
        private ShareClickListener shareClickListener = null;
        private int offset = 0;
        /**
         * "1" is the default card mode; "2" is the compact mode, which moves the discount badge
         * and icon actions into corner overlays and, in carousels, shrinks label text.
         */
        private String displayMode = "1";
        private LayoutModel layoutModel;
        /**
         * These three flags switch the selling price, the struck-through original price and the
         * discount percent on or off for every card in this section.
         */
        private boolean showPrice = true;
        private boolean showOriginalPrice = true;
        private boolean showDiscount = true;
        /**
         * Text alignment passed to addAdditionalLabels for the extra labels under each product.
         */
        private String alignment = "center";
        /**
         * JSON array text of action objects; each needs "type" and "layout_id", and may have
         * "position" (a corner name) and "theme" (bg_color and title_color).
         */
        private String actionsJson;

        /**
         * Shares the product whose list position is stored as the clicked view's tag; bind sets
         * that tag with mainView.setTag(position).
         */
        private class ShareClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                try {
                    // The cast needs an Integer tag; a missing or differently typed tag throws,
                    // and the catch below reports it through ErrorReportTask.
                    int position = (Integer) v.getTag();
                    ProductModel product = products.get(position);
                    AnalyticsLogger.log(logPrefix + "product_action_LinearLayout-ShareProductClickListener-id-" +
                            product.getProduct_id());
                    ImageLoader.INSTANCE.shareProduct(activity, product, getString(R.string.tag_analytics_home));
                } catch (Exception e) {
                    new ErrorReportTask(activity, e, ErrorTags.ERROR_CATEGORY,
                            ErrorTags.ERROR_ACTION,
                            this.getClass().getSimpleName()).execute();
                }
            }
        }

        /**
         * Holder for the trailing arrow cell of a section; its click handler is attached in
         * onBindViewHolder under view type 2.
         */
        public class ArrowViewHolder extends RecyclerView.ViewHolder {

            RelativeLayout gridItemLayout;
            ImageView arrowImage;

            public ArrowViewHolder(View view, int width, int trialHeight) {
                super(view);
                arrowImage = view.findViewById(R.id.home_viewtype_collectionproduct_arrow_imageView);
                arrowImage.setColorFilter(ContextCompat.getColor(activity
                        .getApplicationContext(), R.color.register_button_color));
                gridItemLayout = view.findViewById(R.id.product_grid_item_LinearLayout);
                // deferredCount is shared by all arrow holders; the first holder built while it is
                // below 1 fixes the height, e.g. trialHeight 300 sets it to 300, and a later
                // holder with trialHeight 280 still gets 300, so every arrow cell has the same
                // height.
                if (deferredCount < 1) {
                    deferredCount = trialHeight;
                }
                // The cell is given one pixel more than the width passed in, with the shared fixed
                // height.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width + 1, deferredCount);
                gridItemLayout.setLayoutParams(params);
            }
        }

        /**
         * Holders are recycled, so each bind must reset every visibility, text, alpha and child
         * view a previous product may have set; any exception abandons the rest of the bind, and
         * the cell may be left partly filled.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            try {
                // Type 1 is a product cell and type 2 is the arrow cell; any other type binds
                // nothing.
                int type = holder.getItemViewType();
                switch (type) {
                    case 1:
                        final ProductViewHolder gridItemHolder = (ProductViewHolder) holder;
                        final ProductModel product = products.get(position);
                        boolean showProductLayout = true;
                        // Promo banners and shop-the-look tiles are considered only for sections
                        // whose layout_id is "1" (case-insensitive) or one of the three horizontal
                        // layouts.
                        if (layoutModel.getLayout_id().equalsIgnoreCase("1") || layoutModel.getLayout_id().equals("horizontal_scroll") || layoutModel.getLayout_id().equals("horizontal_grid") || layoutModel.getLayout_id().equals("horizontal_carousel")) {
                            ConfigModel configModel = productLoader.getPromoConfig(activity, product);
                            // A non-null object1 means the product's slot has a promo config: a
                            // null object4 shows a plain banner, "shop_the_look" shows the look
                            // tile, and any other object4 value falls through to the normal card.
                            if (configModel.object1 != null) {
                                if (configModel.object4 == null) {
                                    gridItemHolder.gridItem.setVisibility(View.GONE);
                                    gridItemHolder.promoBannerLayout.setVisibility(View.VISIBLE);
                                    // The banner replaces the card completely, and
                                    // showProductLayout=false skips all the card binding below.
                                    productLoader.showPromoBanner(activity, configModel, product, gridItemHolder.promoBannerLayout, gridItemHolder.promoBannerImage,
                                            gridItemHolder.promoBannerProgress, imageWidth, picasso);
                                    showProductLayout = false;
                                } else {
                                    if (configModel.object4.toString().equalsIgnoreCase("shop_the_look")) {
                                        gridItemHolder.gridItem.setVisibility(View.GONE);
                                        gridItemHolder.shopTheLookLayout.setVisibility(View.VISIBLE);
                                        // The shop-the-look button is optional in the cell layout,
                                        // so it is shown only when the holder found it.
                                        if (gridItemHolder.shopTheLookButton != null) {
                                            gridItemHolder.shopTheLookButton.setVisibility(View.VISIBLE);
                                        }
                                        gridItemHolder.shopTheLookProgress.setVisibility(View.VISIBLE);
                                        productLoader.showShopTheLook(activity, configModel, product, gridItemHolder.shopTheLookLayout, gridItemHolder.shopTheLookImage,
                                                gridItemHolder.shopTheLookProgress, imageWidth, picasso);
                                        showProductLayout = false;
                                    }
                                }
                            }
                        }

                        // Normal card path; the resets below undo a banner or look tile left by a
                        // recycled holder that last showed a promo.
                        if (showProductLayout) {

                            try {
                                gridItemHolder.shopTheLookLayout.setVisibility(View.GONE);
                                gridItemHolder.promoBannerLayout.setVisibility(View.GONE);
                                gridItemHolder.gridItem.setVisibility(View.VISIBLE);
                                if (gridItemHolder.shopTheLookButton != null) {
                                    gridItemHolder.shopTheLookButton.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {

                            }
                            // The old add-to-cart button is always hidden; cart controls come from
                            // actionsJson into actionLayout further down.
                            if (gridItemHolder.addToCartButton != null) {
                                gridItemHolder.addToCartButton.setVisibility(View.GONE);
                            }

                            //find additional labels if any
                            productLoader.addAdditionalLabels(activity, getString(R.string.tag_analytics_home), gridItemHolder.additionalLabels,
                                    null, product, displayMode, alignment);
                            // In carousel mode "2", every extra label's discount text is limited
                            // to 3 lines at 9sp so it fits the narrow card.
                            if(layoutModel.getLayout_id().equals("horizontal_carousel") && displayMode.equals("2")){
                                int size = gridItemHolder.additionalLabels.getChildCount();
                                for(int i = 0; i < size; i++){
                                    TextView tv = gridItemHolder.additionalLabels.getChildAt(i).findViewById(R.id.txt_discount_message);
                                    tv.setLines(3);
                                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
                                }
                            }
                            // Out-of-stock products get a half-transparent image and the badge;
                            // the else branch restores full alpha because the holder may be
                            // reused.
                            if (product.isOutOfStock()) {
                                gridItemHolder.productImage.setAlpha(0.5f);
                                gridItemHolder.outOfStock.setVisibility(View.VISIBLE);
                            } else {
                                gridItemHolder.productImage.setAlpha(1.0f);
                                gridItemHolder.outOfStock.setVisibility(View.GONE);
                            }

                            // Titles may contain HTML markup; an empty title clears the text so
                            // the previous product's name does not remain.
                            if (!TextUtils.isEmpty(product.getTitle())) {
                                gridItemHolder.productName.setText(Html.fromHtml(product.getTitle()));
                            } else {
                                gridItemHolder.productName.setText("");
                            }

                            // loadProductPrices takes a list, so the single product is wrapped in
                            // a new one-item list for this cell.
                            if (shouldLoadImages) {
                                ArrayList<ProductModel> models = new ArrayList<>();
                                models.add(product);
                                loadProductPrices(models, this, false, gridItemHolder.discountedPrice, gridItemHolder.mrpPrice);
                            }

                            // Called after the plain setText above, so its formatting of the title
                            // is the one that shows.
                            priceHelper.applyProductTitle(product, gridItemHolder.productName);

                            if (gridConfigJson != null) {
                                try {
                                    // The product id tag on the wish icon, plus the icon and its
                                    // progress view in object3 and object4, give applyGridConfig
                                    // what it needs to show wishlist state for this product.
                                    gridItemHolder.wishIcon.setTag(product.getProduct_id());
                                    ConfigModel configModel = new ConfigModel();
                                    configModel.object3 = gridItemHolder.wishIcon;
                                    configModel.object4 = gridItemHolder.wishProgress;
                                    productLoader.applyGridConfig(activity.getApplicationContext(), product, gridConfigJson,
                                            configModel);
                                } catch (Exception e) {

                                }
                            }

                            // Keeps the overlay (corner actions and badges) drawn above the
                            // product image.
                            if (gridItemHolder.overlayLayout != null) {
                                gridItemHolder.overlayLayout.bringToFront();
                            }
                            loadImage(picasso, gridItemHolder.productImage,
                                    gridItemHolder.imageProgress, product.getImageInfo(), layoutModel.getLayout_id());
                            // The strike-through flag is ORed into the existing paint flags, so
                            // other flags on the view are kept.
                            gridItemHolder.mrpPrice.setPaintFlags(
                                    gridItemHolder.mrpPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                            // The four corner containers are cleared on every bind because compact
                            // mode adds discount and action views to them; the null check on
                            // bottomLeftActions stands for all four.
                            if (gridItemHolder.bottomLeftActions != null) {
                                gridItemHolder.bottomLeftActions.removeAllViews();
                                gridItemHolder.bottomRightActions.removeAllViews();
                                gridItemHolder.topRightActions.removeAllViews();
                                gridItemHolder.topLeftActions.removeAllViews();
                            }

                            try {
                                // Stickers and prices come from the first variant alone; a product
                                // with no variants skips this whole block.
                                if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                                    Variant variant = product.getVariantList().get(0);
                                    try {
                                        applyProductSticker(gridItemHolder.stickerLayout, gridItemHolder.stickerImage, gridItemHolder.stickerTitle,
                                                variant, product, gridItemHolder.productImage, gridItemHolder.stickerProgress);
                                    } catch (Exception e) {

                                    }
                                    try {
                                        float originalPrice = variant.getOriginal_price();
                                        float discountedPrice = variant.getPrice();
                                        float discount_percent = variant.getTotal_discount();
                                        // The original price shows only when enabled and above
                                        // zero; e.g. 0.0 hides it.
                                        if (showOriginalPrice && originalPrice > 0) {
                                            gridItemHolder.mrpPrice.setVisibility(View.VISIBLE);
                                            gridItemHolder.mrpPrice.setText(priceHelper.formatOriginalPrice(String.valueOf(originalPrice)));
                                        } else {
                                            gridItemHolder.mrpPrice.setVisibility(View.GONE);
                                        }
                                        // The price text is the variant price, formatted by
                                        // formatPrice under the "product.price" key after
                                        // applyPriceStyle has styled the view.
                                        if (showPrice) {
                                            productLoader.applyPriceStyle(activity, gridItemHolder.discountedPrice, variant, product);
                                            gridItemHolder.discountedPrice.setText(priceHelper.formatPrice(String.valueOf(discountedPrice), "product.price"));
                                        } else {
                                            gridItemHolder.discountedPrice.setVisibility(View.GONE);
                                        }
                                        // Normal mode with a percent view: e.g. a total discount
                                        // of 25.0 is formatted by formatDiscountPercent and
                                        // inserted into msg_percentage_off; with no discount, the
                                        // original price is hidden and the percent view goes
                                        // INVISIBLE, so the row keeps its space.
                                        if (showDiscount && !displayMode.equals("2") && gridItemHolder.discountPercent != null) {
                                            if (discount_percent > 0) {
                                                String percent = priceHelper.formatDiscountPercent(String.valueOf(discount_percent));
                                                gridItemHolder.discountPercent.setVisibility(View.VISIBLE);
                                                gridItemHolder.discountPercent.setText(String.format(getString(R.string.msg_percentage_off), percent));
                                            } else {
                                                gridItemHolder.mrpPrice.setVisibility(View.GONE);
                                                gridItemHolder.discountPercent.setVisibility(View.INVISIBLE);
                                            }
                                        } else if (displayMode.equals("2")) {
                                            if (discount_percent > 0) {
                                                // The badge appears only if the global grid config
                                                // has a discount_percentage object with a
                                                // "position"; without one, no badge is added in
                                                // compact mode.
                                                if (showDiscount && AppConfig.GridSettings.gridConfigJsonObject.has("discount_percentage")) {
                                                    JSONObject obj = AppConfig.GridSettings.gridConfigJsonObject.getJSONObject("discount_percentage");
                                                    if (obj.has("position")) {
                                                        LayoutInflater inflater = activity.getLayoutInflater();
                                                        View discountView = inflater.inflate(R.layout.discount_textview, null);
                                                        TextView percentagePrice = discountView.findViewById(R.id.txt_discount_percent);
                                                        String percent = priceHelper.formatDiscountPercent(String.valueOf(discount_percent));
                                                        percentagePrice.setText(String.format(getString(R.string.msg_percentage_off), percent));
                                                        // Put the discount badge into the corner named by the grid config
                                                        String discountPosition = obj.getString("position");
                                                        // Only the four corner names below are handled; any
                                                        // other position value adds nothing, and a missing
                                                        // corner container is skipped.
                                                        switch (discountPosition) {
                                                            case "top-right":
                                                                if (gridItemHolder.topRightActions != null) {
                                                                    gridItemHolder.topRightActions.addView(discountView);
                                                                }
                                                                break;
                                                            case "top-left":
                                                                if (gridItemHolder.topLeftActions != null) {
                                                                    gridItemHolder.topLeftActions.addView(discountView);
                                                                }
                                                                break;
                                                            case "bottom-right":
                                                                if (gridItemHolder.bottomRightActions != null) {
                                                                    gridItemHolder.bottomRightActions.addView(discountView);
                                                                }
                                                                break;
                                                            case "bottom-left":
                                                                if (gridItemHolder.bottomLeftActions != null) {
                                                                    gridItemHolder.bottomLeftActions.addView(discountView);
                                                                }
                                                                break;
                                                        }
                                                    }
                                                }

                                            } else {
                                                // With no discount in compact mode, the original
                                                // price view stays INVISIBLE when it is enabled,
                                                // keeping the price row's height, or GONE when it is
                                                // disabled.
                                                if (showOriginalPrice) {
                                                    gridItemHolder.mrpPrice.setVisibility(View.INVISIBLE);
                                                } else {
                                                    gridItemHolder.mrpPrice.setVisibility(View.GONE);
                                                }
                                            }
                                        }
                                    } catch (Exception e) {

                                    }
                                }
                            } catch (Exception e) {

                            }


                            // Action buttons are rebuilt from actionsJson on every bind;
                            // actionLayout is cleared first so a recycled holder does not stack
                            // old actions.
                            if (!TextUtils.isEmpty(actionsJson)) {

                                try {
                                    gridItemHolder.actionLayout.removeAllViews();
                                    if (!TextUtils.isEmpty(actionsJson)) {
                                        JSONArray actionsArray = new JSONArray(actionsJson);
                                        LayoutInflater layoutInflater = activity.getLayoutInflater();
                                        // hideLabel picks the icon-only action item for compact
                                        // mode on layout "1" and the horizontal sections; those
                                        // icons go into corner overlays instead of the action row.
                                        boolean hideLabel = displayMode.equals("2") && (layoutModel.getLayout_id().equals("1")
                                                || layoutModel.getLayout_id().equals("horizontal_scroll") || layoutModel.getLayout_id().equals("horizontal_grid")
                                                || layoutModel.getLayout_id().equals("horizontal_carousel"));
                                        for (int i = 0; i < actionsArray.length(); i++) {
                                            JSONObject actionObject = actionsArray.getJSONObject(i);
                                            String actionType = actionObject.getString("type");
                                            String actionLayoutId = actionObject.getString("layout_id");
                                            boolean showAction = false;
                                            // Action layout_id "1" adds icon actions (favourite,
                                            // share, add to cart) to the row; any other layout_id
                                            // replaces the whole row with a quantity stepper ("2")
                                            // or an add-to-cart button.
                                            if (actionLayoutId.equals("1")) {
                                                View mainView = layoutInflater.inflate(R.layout.product_action_item, null);
                                                if (hideLabel) {
                                                    // In compact mode, the labelled item inflated above
                                                    // is replaced by the small icon-only item.
                                                    mainView = layoutInflater.inflate(R.layout.product_action_item_2, null);
                                                }
                                                final ImageView actionIcon = mainView.findViewById(R.id.product_action_item_imgView);
                                                if (actionType.equals(getString(R.string.product_action_fav))) {
                                                    // -1 means "not in shortlist". With the Shopify APIs
                                                    // enabled, the lookup runs only for a logged-in user
                                                    // with a customer object, matched on the first
                                                    // variant id; otherwise the index stays -1 and the
                                                    // icon shows as not liked.
                                                    int isItemInShortlist = -1;
                                                    if (AppConfig.Features.USE_SHOPIFY_APIS) {
                                                        if (Utility.getInstance(activity).IsUserLoggedIn() && SDKUtility.getCustomer() != null)
                                                            isItemInShortlist = cartHelper.getShortlistIndex(product, product.getVariantList().get(0).getVariants_Id());
                                                    } else {
                                                        isItemInShortlist = cartHelper.getShortlistIndex(product);
                                                    }
                                                    Bitmap icon;
                                                    if (isItemInShortlist != -1) {
                                                        icon = likeIcon;
                                                        // The "like"/"unlike" tag records the icon state on
                                                        // the view for the wishlist click handler.
                                                        actionIcon.setTag("like");
                                                    } else {
                                                        icon = likeBitmap;
                                                        actionIcon.setTag("unlike");
                                                    }

                                                    if (icon != null) {
                                                        actionIcon.setImageBitmap(icon);
                                                    } else {
                                                        actionIcon.setImageResource(R.drawable.fav);
                                                        actionIcon.setTag("unlike");
                                                    }

                                                    mainView.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            // position is the product index in this section, and
                                                            // layoutModel.getPosition() is the section index;
                                                            // onWishListClick also gets the icon so it can
                                                            // update it.
                                                            onWishListClick(position, layoutModel.getPosition(), actionIcon);
                                                        }
                                                    });
                                                    showAction = true;

                                                } else if (actionType.equals(getString(R.string.product_action_share))) {
                                                    actionIcon.setImageResource(R.drawable.share);
                                                    mainView.setOnClickListener(shareClickListener);
                                                    showAction = true;
                                                } else if (actionType.equals(getString(R.string.product_action_addtocart))) {
                                                    actionIcon.setImageResource(R.drawable.add_to_cart_icon_listing);
                                                    mainView.setOnClickListener(addToCartListener);
                                                    showAction = true;
                                                }
                                                // The divider after the last action in the array is
                                                // hidden; earlier items keep theirs.
                                                if (actionsArray.length() - 1 == i) {
                                                    TextView dividerView = mainView.findViewById(R.id.product_action_item_divider);
                                                    dividerView.setVisibility(View.GONE);
                                                }
                                                // The row view carries the product position so the
                                                // shared share and add-to-cart listeners can find
                                                // the product.
                                                mainView.setTag(position);
                                                // Action types other than favourite, share and add
                                                // to cart leave showAction false and are not added.
                                                if (showAction) {
                                                    if (!hideLabel) {
                                                        gridItemHolder.actionLayout.addView(mainView);
                                                    } else {
                                                        TextView dividerView = mainView.findViewById(R.id.product_action_item_divider);
                                                        dividerView.setVisibility(View.GONE);
                                                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                                                (int) activity.getResources().getDimension(R.dimen.wish_icon_small_size),
                                                                (int) activity.getResources().getDimension(R.dimen.wish_icon_small_size));
                                                        params.setMargins((int) activity.getResources().getDimension(R.dimen.top_margin_3),
                                                                (int) activity.getResources().getDimension(R.dimen.top_margin_3),
                                                                (int) activity.getResources().getDimension(R.dimen.top_margin_3),
                                                                (int) activity.getResources().getDimension(R.dimen.top_margin_3));
                                                        actionIcon.setLayoutParams(params);
                                                        // In compact mode, an icon action without a
                                                        // "position" key is not placed anywhere.
                                                        if (actionObject.has("position")) {
                                                            String wishlistPosition = actionObject.getString("position");
                                                            switch (wishlistPosition) {
                                                                case "top-right":
                                                                    if (gridItemHolder.topRightActions != null) {
                                                                        gridItemHolder.topRightActions.addView(mainView);
                                                                    }
                                                                    break;
                                                                case "top-left":
                                                                    if (gridItemHolder.topLeftActions != null) {
                                                                        gridItemHolder.topLeftActions.addView(mainView);
                                                                    }
                                                                    break;
                                                                case "bottom-right":
                                                                    if (gridItemHolder.bottomRightActions != null) {
                                                                        gridItemHolder.bottomRightActions.addView(mainView);
                                                                    }
                                                                    break;
                                                                case "bottom-left":
                                                                    if (gridItemHolder.bottomLeftActions != null) {
                                                                        gridItemHolder.bottomLeftActions.addView(mainView);
                                                                    }
                                                                    break;
                                                            }
                                                        }
                                                    }
                                                }


                                            } else {
                                                // Each non-"1" entry clears actionLayout first, so
                                                // when several such entries exist, only the last
                                                // one's view remains.
                                                gridItemHolder.actionLayout.setVisibility(View.VISIBLE);
                                                gridItemHolder.actionLayout.removeAllViews();
                                                // Forced left-to-right so the minus, quantity, plus
                                                // order stays the same in right-to-left locales.
                                                gridItemHolder.actionLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                                                if (actionLayoutId.equals("2")) {
                                                    // Current cart quantity for this product's variant
                                                    // index 0; this is the starting number in the
                                                    // stepper and the listener.
                                                    int productQuantity = cartHelper.getCartQuantity(product, 0);
                                                    {
                                                        View mainView = layoutInflater.inflate(R.layout.product_action_grid_addtocart_layout_2, null);
                                                        // Sections with layout_id "2" use the wider stepper
                                                        // layout instead of the grid one.
                                                        if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                                                            mainView = layoutInflater.inflate(R.layout.product_action_addtocart_layout_2, null);
                                                        }
                                                        final ImageView plus = mainView.findViewById(R.id.product_item_addtocart_plus);
                                                        final ImageView minus = mainView.findViewById(R.id.product_item_addtocart_minus);
                                                        final TextView quantity = mainView.findViewById(R.id.product_item_addtocart_total_quantity);
                                                        // Sections other than "1" and "2" widen the quantity
                                                        // text to the top_margin_40 dimension.
                                                        if (!layoutModel.getLayout_id().equals("1") && !layoutModel.getLayout_id().equals("2")) {
                                                            quantity.getLayoutParams().width = (int) getResources().getDimension(R.dimen.top_margin_40);
                                                        }
                                                        // The plus and minus tags hold the product position;
                                                        // the minus handler reads it back from the view.
                                                        plus.setTag(position);
                                                        minus.setTag(position);
                                                        quantity.setText(productQuantity + "");
                                                        // The plus button gets its own listener for this
                                                        // section, seeded with the current cart quantity.
                                                        AddToCartClickListener addToCartClickListener = new AddToCartClickListener(layoutModel, false);
                                                        plus.setOnClickListener(addToCartClickListener);
                                                        addToCartClickListener.setQuantity(productQuantity);
                                                        // An empty click listener makes the stepper row
                                                        // clickable, so taps between its buttons are
                                                        // consumed there and do not open the product page.
                                                        gridItemHolder.actionLayout.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                //Not implemented
                                                            }
                                                        });
                                                        // Tapping the number opens a dialog where the user
                                                        // types a new quantity directly, pre-filled with the
                                                        // number shown.
                                                        quantity.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                try {
                                                                    final Dialog dialog = new Dialog(activity);

                                                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                                    dialog.setContentView(R.layout.dialog_edit_qty);
                                                                    dialog.setCancelable(true);
                                                                    final EditText text = (EditText) dialog.findViewById(R.id.editText_qty);
                                                                    TextView submit = (TextView) dialog.findViewById(R.id.qty_dialog_button_submit);

                                                                    text.setText(quantity.getText().toString());

                                                                    submit.setOnClickListener(new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View v) {
                                                                            // An empty entry shows cart_edit_quantity_empty and
                                                                            // sends nothing; the dialog stays open.
                                                                            if (!TextUtils.isEmpty(text.getText().toString())) {
                                                                                final Integer tag = position;
                                                                                if (tag != null) {
                                                                                    if (networkHelper.isConnected()) {
                                                                                        final int quantity = Integer.parseInt(text.getText().toString());
                                                                                        dialog.dismiss();
                                                                                        if (products != null && products.size() > 0) {
                                                                                            ProductModel model = products.get(tag);
                                                                                            ShoppingCartItem cartItem = new ShoppingCartItem();
                                                                                            cartItem.setProduct(model);
                                                                                            cartItem.setQuantity(quantity);
                                                                                            cartItem.setVariantIndex(0);
                                                                                            cartItem.setVariant_id(model.getVariantList().get(0).getVariants_Id());
                                                                                            Bundle bBundle = new Bundle();
                                                                                            // -1 means the chosen variant is not yet a cart
                                                                                            // line, so a positive quantity becomes an add (or an
                                                                                            // update if the stepper already showed a quantity);
                                                                                            // otherwise it is an update or a delete.
                                                                                            int cartItemId = cartHelper.getCartItemIndex(cartItem);
                                                                                            // E.g. nothing in the cart, productQuantity 0 and
                                                                                            // the user types 3: the TAG is add, with the cart
                                                                                            // item quantity set to 3.
                                                                                            if (cartItemId == -1 && quantity > 0) {
                                                                                                if (productQuantity > 0) {
                                                                                                    cartItem.setQuantity(productQuantity);
                                                                                                    bBundle.putString("TAG",
                                                                                                            getString(R.string.tag_update));
                                                                                                    bBundle.putInt("ID", quantity);
                                                                                                } else {
                                                                                                    bBundle.putString("TAG", getString(R.string.add
                                                                                                    ));
                                                                                                }
                                                                                                bBundle.putString(getString(R.string.tag_analytics_feature_name),
                                                                                                        getString(R.string.tag_analytics_home));
                                                                                                bBundle.putParcelable(getString(R.string.cart_item),
                                                                                                        cartItem);
                                                                                                bBundle.putString("SOURCE PAGE",
                                                                                                        getString(R.string.tag_analytics_home));
                                                                                                // For limespot sections, the extra details are
                                                                                                // passed on as SOURCE for the request.
                                                                                                if (layoutModel != null && layoutModel.getType().equals("limespot")
                                                                                                        && !TextUtils.isEmpty(layoutModel.getExtra_details())) {
                                                                                                    bBundle.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                                                                                                }
                                                                                                // The section and product positions travel with the
                                                                                                // request so that the reply can refresh the right
                                                                                                // cell.
                                                                                                bBundle.putInt("adapter_position", layoutModel.getPosition());
                                                                                                bBundle.putInt("product_position", tag);
                                                                                                sendRequest4(9, bBundle);
                                                                                            } else {
                                                                                                // Existing cart line: a positive value is an update
                                                                                                // with ID set to the new quantity; 0 is a delete of
                                                                                                // the full current cart quantity, e.g. 2 in the cart
                                                                                                // and the user types 0 gives a delete with quantity
                                                                                                // 2.
                                                                                                if (quantity > 0) {
                                                                                                    cartItem.setQuantity(productQuantity);
                                                                                                    bBundle.putString("TAG",
                                                                                                            getString(R.string.tag_update));
                                                                                                    bBundle.putInt("ID", quantity);
                                                                                                } else {
                                                                                                    bBundle.putString("TAG", getString(R.string.delete
                                                                                                    ));
                                                                                                    cartItem.setQuantity(cartHelper.getCartQuantity(model, 0));
                                                                                                }
                                                                                                bBundle.putInt("ID", quantity);
                                                                                                // Only requests from the existing-line path carry
                                                                                                // send_order_details.
                                                                                                bBundle.putBoolean("send_order_details", true);
                                                                                                bBundle.putParcelable(getString(R.string.cart_item),
                                                                                                        cartItem);
                                                                                                bBundle.putInt("product_position", tag);
                                                                                                bBundle.putInt("adapter_position", layoutModel.getPosition());
                                                                                                sendRequest4(9, bBundle);
                                                                                            }
                                                                                        }
                                                                                    } else {
                                                                                        showMessage(getResources().getString(R.string.internet_unavailble));
                                                                                    }
                                                                                }

                                                                            } else
                                                                                showMessage(getString(R.string.cart_edit_quantity_empty));
                                                                        }
                                                                    });
                                                                    dialog.show();
                                                                } catch (Exception e) {

                                                                }
                                                            }
                                                        });
                                                        minus.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                try {
                                                                    AnalyticsLogger.log(logPrefix + "product_action_LinearLayout-removeCartLayout");
                                                                    String currentQuantityString = quantity.getText().toString();
                                                                    // A shown quantity of "0" leaves nothing to remove,
                                                                    // so the tap does nothing.
                                                                    if (!currentQuantityString.equals("0")) {
                                                                        final Integer tag = (Integer) v.getTag();
                                                                        if (tag != null) {
                                                                            if (networkHelper.isConnected()) {
                                                                                int currentQuantity = Integer.parseInt(quantity.getText().toString());
                                                                                // E.g. a shown 3 gives newQuantity 2 and an update
                                                                                // with ID 2; a shown 1 gives 0, and the TAG becomes
                                                                                // delete instead.
                                                                                int newQuantity = currentQuantity - 1;
                                                                                if (products != null && products.size() > 0) {
                                                                                    ProductModel model = products.get(tag);
                                                                                    // The wait dialog is shown before the request is
                                                                                    // sent; the offline branch and the catch both call
                                                                                    // dismissDialogs.
                                                                                    progressDialog.setMessage(getResources().getString(R.string.please_wait));
                                                                                    progressDialog.show();
                                                                                    ShoppingCartItem cartItem = new ShoppingCartItem();
                                                                                    cartItem.setProduct(model);
                                                                                    // The decrement always targets the first variant
                                                                                    // with no selling plan, marked available for sale,
                                                                                    // and carries the quantity shown before the change.
                                                                                    cartItem.setSelling_plan_id("");
                                                                                    cartItem.setAvailableForSale(true);
                                                                                    cartItem.setQuantity(currentQuantity);
                                                                                    cartItem.setVariantIndex(0);
                                                                                    cartItem.setVariant_id(model.getVariantList().get(0).getVariants_Id());
                                                                                    Bundle bBundle = new Bundle();
                                                                                    if (newQuantity > 0) {
                                                                                        bBundle.putString("TAG",
                                                                                                getString(R.string.tag_update));
                                                                                        bBundle.putInt("ID", newQuantity);
                                                                                    } else {
                                                                                        bBundle.putString("TAG", getString(R.string.delete
                                                                                        ));
                                                                                    }
                                                                                    bBundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                                                                                    bBundle.putParcelable(getString(R.string.cart_item), cartItem);
                                                                                    bBundle.putInt("adapter_position", layoutModel.getPosition());
                                                                                    bBundle.putInt("product_position", tag);
                                                                                    sendRequest4(9, bBundle);
                                                                                }
                                                                            } else {
                                                                                // With no network, the wait dialog is dismissed and
                                                                                // a message is shown instead of sending.
                                                                                dismissDialogs();
                                                                                showMessage(getResources().getString(R.string.internet_unavailble));
                                                                            }
                                                                        }

                                                                    }
                                                                } catch (Exception e) {
                                                                    dismissDialogs();
                                                                }
                                                            }
                                                        });

                                                        gridItemHolder.actionLayout.addView(mainView);
                                                    }
                                                } else {
                                                    //button layout
                                                    {
                                                        // Any other action layout_id gives a single
                                                        // add-to-cart button; a "theme" recolours it, and
                                                        // Color.parseColor throws on a bad colour string,
                                                        // which ends the action loop through the catch
                                                        // below.
                                                        View mainView = layoutInflater.inflate(R.layout.product_action_grid_addtocart_button_layout, null);
                                                        if (actionObject.has("theme")) {
                                                            JSONObject themeObject = actionObject.getJSONObject("theme");
                                                            RelativeLayout relativeLayout = mainView.findViewById(R.id.product_item_main_relative_layout);
                                                            TextView title = mainView.findViewById(R.id.product_item_addtocart_textView);
                                                            relativeLayout.setBackgroundColor(Color.parseColor(themeObject.getString("bg_color")));
                                                            title.setTextColor(Color.parseColor(themeObject.getString("title_color")));
                                                        }
                                                        mainView.setTag(position);
                                                        mainView.setOnClickListener(addToCartListener);
                                                        gridItemHolder.actionLayout.addView(mainView);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // Tapping the card opens product details with a scale-up animation
                            // that starts from the tapped card's bounds.
                            gridItemHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AnalyticsLogger.log(logPrefix + "gridItemHolder-setOnClickListener-id-" +
                                            product.getProduct_id());
                                    Intent intent = new Intent(activity.getApplicationContext(),
                                            ProductDetailsActivity.class);
                                    intent.putExtra("TAG", product);
                                    // For limespot sections, the extra details go in as TYPE, and
                                    // the home analytics tag goes in as SOURCE PAGE.
                                    if (layoutModel.getType().equals("limespot")) {
                                        if (!TextUtils.isEmpty(layoutModel.getExtra_details()))
                                            intent.putExtra("TYPE", String.valueOf(layoutModel.getExtra_details()));
                                        intent.putExtra("SOURCE PAGE",
                                                getString(R.string.tag_analytics_home));
                                    }
                                    intent.putExtra("ID", 0);
                                    Bundle sceneAnimation = ActivityOptions.makeScaleUpAnimation(v, 0, 0,
                                            v.getWidth(), v.getHeight()).toBundle();
                                    activity.startActivity(intent, sceneAnimation);
                                }
                            });

                            // The holder records its bound position and is stored as the card's
                            // tag, so code holding the card view can get the holder back.
                            gridItemHolder.position = position;
                            gridItemHolder.itemLayout.setTag(gridItemHolder);
                        }
                        break;

                    // The arrow cell opens the product list for this section's category, passing
                    // its category model, name and id.
                    case 2:
                        ArrowViewHolder viewHolder = (ArrowViewHolder) holder;
                        viewHolder.gridItemLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(activity, ProductActivity.class);
                                intent.putExtra(getString(R.string.categorymodel), layoutModel.getCategoryModel());
                                intent.putExtra(getString(R.string.title), layoutModel.getName());
                                intent.putExtra("ID", layoutModel.getId());
                                // For limespot sections, the needed LayoutModel fields are copied
                                // into a new model that travels in the intent as LIMESPOT.
                                if (layoutModel.getType().equals("limespot")) {
                                    intent.putExtra("TAG", "LIMESPOT");
                                    LayoutModel limspotModel = new LayoutModel();
                                    limspotModel.setLimit(layoutModel.getLimit());
                                    limspotModel.setType(layoutModel.getType());
                                    limspotModel.setOriginalLimit(layoutModel.getOriginalLimit());
                                    limspotModel.setId(layoutModel.getId());
                                    limspotModel.setLayout_id(layoutModel.getLayout_id());
                                    limspotModel.setName(layoutModel.getName());
                                    limspotModel.setExtra_details(layoutModel.getExtra_details());
                                    limspotModel.setCategoryModel(layoutModel.getCategoryModel());
                                    limspotModel.setPosition(layoutModel.getPosition());
                                    limspotModel.setTimer(layoutModel.getTimer());
                                    intent.putExtra("LIMESPOT", limspotModel);
                                    intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                }
                                startActivity(intent);
                                // The slide transition is applied right after startActivity, so it
                                // affects this launch.
                                getActivity().overridePendingTransition
                                        (R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }
                        });
                        break;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
