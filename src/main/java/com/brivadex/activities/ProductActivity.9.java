package com.brivadex.activities;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brivadex.R;
import com.brivadex.logging.AnalyticsLogger;
import com.brivadex.logging.AnalyticsTracker;
import com.brivadex.logging.AppDetailsHelper;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;

import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppDataHandler;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.ErrorTags;
import plobalapps.android.baselib.callbacks.ActivityCallback;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.customView.FlowLayout;
import plobalapps.android.baselib.model.ProductModel;

public class ProductActivity extends BaseActivity implements ActivityCallback {


    TextView titleView = null;
    TextView subtitleView = null;
    SortClickListener sortClickListener = null;
    AlertDialog loadingDialog2 = null;
    private DotProgressBar progressBar;
    FilterClickListener filterClickListener = null;

    private ArrayList<ProductModel> products = null;
    private boolean gridMode = true;
    public AppDetailsHelper productHelper;
    private String sortValue = "";
    private AppDataHandler cartManager;
    private boolean transparentBackground = false;
    private int clickedPosition = -1;
    private String layoutType = "1";
    private int defaultImageWidth;

    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int footerViewType;
        private int headerCount = 0;
        private int footerCount = 0;
        private final Context context;
        private String analyticsScreen;


        private String getFirstVariantId(ProductModel product) {
            // "0" is returned when the product has no variants, so callers always get a non-null
            // id string unless the first variant's own id is null.
            String variantId = "0";
            if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                variantId = product.getVariantList().get(0).getVariants_Id();
            }
            return variantId;
        }

        @Override
        public int getItemCount() {
            // An empty or null list still reports one row, so the trailing row shows even when
            // there are no products.
            int count = 1;
            if (products != null && products.size() > 0) {
                // With a non-empty list the count is products plus one trailing row plus header
                // and footer rows; e.g. 10 products, 1 header, 0 footers gives 12.
                count = products.size() + 1 + headerCount + footerCount;
            }
            return count;
        }


        public void addToWishList(ProductModel model, ImageView wishListBtn) {
            AnalyticsLogger.log("PLPg-product_action_LinearLayout-WishListClickListener-id-" + model.getProduct_id());

            // The account wishlist needs a connection and a logged-in customer; otherwise the local one is used
            if (AppConfig.Features.wishlistSyncEnabled) {

                if (connectivityChecker.isConnected()) {

                    if (Utility.getInstance(context).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                        Bundle data = new Bundle();
                        data.putString("TAG", getString(R.string.add));
                        data.putParcelable(getString(R.string.wish_list), model);
                        // This reads the first variant directly and throws if the variant list is
                        // null or empty; getFirstVariantId handles those cases.
                        data.putString("VARIANT", model.getVariantList().get(0).getVariants_Id());
                        data.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                        // What 10 means to sendRequest is decided by code outside this class; the
                        // same value is used by both wishlist paths.
                        sendRequest(10, data);

                        // The tag holds the button's current state as "like" or "unlike"; the icon
                        // and tag are flipped locally right after the request is sent, so the
                        // button changes without waiting for the result.
                        if (wishListBtn.getTag().toString().equalsIgnoreCase("unlike")) {
                            wishListBtn.setTag("like");
                            wishListBtn.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.like_icon_hover));
                            showMessage(getResources().getString(R.string.adding_to_wishlist));
                        } else {
                            wishListBtn.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.like_icon));
                            wishListBtn.setTag("unlike");
                            showMessage(getResources().getString(R.string.remove_from_wishlist));
                        }
                    } else {
                        Intent login_intent = new Intent(ProductActivity.this, LoginActivity.class);
                        login_intent.putExtra("is_guest_login", false);
                        login_intent.putExtra("isFromPlaceOrder", true);
                        login_intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_productlisting));
                        // Request code 201 marks the login screen's result as coming from this
                        // wishlist flow; onActivityResult has to use the same code.
                        startActivityForResult(login_intent, 201);
                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }
                } else {
                    showMessage(getString(R.string.internet_unavailble));
                }
            } else {
                // Without sync the message depends on whether cartManager already holds the
                // product: present means this tap removes it, absent means it adds it. The same
                // "add" request is sent either way.
                boolean alreadyExist = cartManager.indexOf(model) != -1;
                if (alreadyExist) {
                    showMessage(getResources().getString(R.string.remove_from_wishlist));
                } else {
                    showMessage(getResources().getString(R.string.adding_to_wishlist));
                }

                Bundle data = new Bundle();
                data.putString("TAG", getString(R.string.add));
                data.putParcelable(getString(R.string.wish_list), model);
                data.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                sendRequest(10, data);
            }
        }


        /**
         * Grid Items
         **/
        public class GridItemViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            TextView priceDiscountedView;
            TextView priceMrpView;
            LinearLayout ratingLayout;
            LinearLayout additionalLabelLayout;
            TextView titleView;
            ImageView productImage;
            ImageView wishIcon;
            LinearLayout stickerLayout;
            ImageView stickerImage;
            TextView stickerTitle;
            DotProgressBar imageProgress;
            DotProgressBar stickerProgress;
            RatingBar ratingBar;
            TextView reviewText;
            TextView outOfStockText;
            LinearLayout actionLayout;
            ImageView shareIcon;


            int itemIndex;
            Button addToCartButton;
            TextView discountPercentText;
            ImageView videoPlayIcon;

            DotProgressBar promoBannerProgress;
            DotProgressBar shopTheLookProgress;
            RelativeLayout promoBannerLayout;
            RelativeLayout shopTheLookLayout;
            ImageView shopTheLookImage;
            ImageView promoBannerImage;
            TextView shopTheLookButton;
            LinearLayout gridItemLayout;

            LinearLayout topLeftLayout;
            LinearLayout topRightLayout;
            LinearLayout bottomLeftLayout;
            LinearLayout bottomRightLayout;

            /**
             * widthOfTheImage and controllerHeight use -1 to mean "not given". With no width, the
             * product and shop-the-look images fall back to defaultImageWidth.
             */
            public GridItemViewHolder(View itemView, int widthOfTheImage, int controllerHeight) {
                super(itemView);
                this.itemView = itemView;
                priceDiscountedView = itemView.findViewById(R.id.txt_price_discounted);
                priceMrpView = itemView.findViewById(R.id.txt_price_mrp);
                ratingLayout = itemView.findViewById(R.id.product_review_ratingbar_LinearLayout);
                additionalLabelLayout = itemView.findViewById(R.id.layout_addtional_lable);


                // Grid and list rows use different layouts and view ids, so each branch looks up
                // its own title, image and wish-icon views; fields for the other mode stay null.
                if (gridMode) {
                    promoBannerProgress = itemView.findViewById(R.id.product_grid_item_image_promo_banner_progressBar);
                    shopTheLookProgress = itemView.findViewById(R.id.product_grid_item_image_shop_the_look_progressBar);
                    promoBannerLayout = itemView.findViewById(R.id.product_grid_item_promo_banner_LinearLayout);
                    shopTheLookLayout = itemView.findViewById(R.id.product_grid_item_shop_the_look_LinearLayout);
                    shopTheLookImage = itemView.findViewById(R.id.imageview_product_shop_the_look);
                    promoBannerImage = itemView.findViewById(R.id.imageview_product_promo_banner);
                    if (transparentBackground) {
                        shopTheLookImage.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                        promoBannerImage.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                    }
                    shopTheLookButton = itemView.findViewById(R.id.btn_shopthelook);
                    gridItemLayout = itemView.findViewById(R.id.product_grid_item_LinearLayout);
                    wishIcon = itemView.findViewById(R.id.imageview_wish_icon);

                    titleView = itemView.findViewById(R.id.txt_product_title);
                    productImage = itemView.findViewById(R.id.imageview_product);
                    if (transparentBackground) {
                        productImage.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                    }

                    // In grid mode a given width sizes only the banner and shop-the-look images
                    // here; the product image gets that width further down, after both branches.
                    if (widthOfTheImage != -1) {
                        promoBannerImage.getLayoutParams().width = widthOfTheImage;
                        shopTheLookImage.getLayoutParams().width = widthOfTheImage;
                    } else {
                        productImage.getLayoutParams().width = defaultImageWidth;
                        shopTheLookImage.getLayoutParams().width = defaultImageWidth;
                    }
                    if (controllerHeight != -1) {
                        shopTheLookImage.getLayoutParams().height = controllerHeight;
                        shopTheLookProgress.getLayoutParams().height = controllerHeight;

                        // The promo banner image, its layout and its progress bar are all given
                        // the same height, controllerHeight plus the top_margin_60 dimension, so
                        // the banner stays aligned with its progress bar. For example,
                        // controllerHeight 400 and a 60-pixel dimen give 460.
                        promoBannerImage.getLayoutParams().height = controllerHeight + (int) getResources().getDimension(R.dimen.top_margin_60);
                        promoBannerLayout.getLayoutParams().height = controllerHeight + (int) getResources().getDimension(R.dimen.top_margin_60);
                        promoBannerProgress.getLayoutParams().height = controllerHeight + (int) getResources().getDimension(R.dimen.top_margin_60);
                    }


                    // Only layout type "2" has the corner action layouts and the price flow
                    // layout. These lookups would return null for other layouts.
                    if (layoutType.equals("2")) {
                        topLeftLayout = itemView.findViewById(R.id.product_action_top_left_linearLayout);
                        topRightLayout = itemView.findViewById(R.id.product_action_top_right_linearLayout);
                        bottomLeftLayout = itemView.findViewById(R.id.product_action_bottom_left_linearLayout);
                        bottomRightLayout = itemView.findViewById(R.id.product_action_bottom_right_linearLayout);
                        FlowLayout flowLayout = itemView.findViewById(R.id.flow_layout_price);

                        // analyticsScreen must be set before a holder is built, or equals throws
                        // here. Any value other than "center" left-aligns the title, price and
                        // labels.
                        if (!analyticsScreen.equals("center")) {
                            LinearLayout title_LinearLayout = itemView.findViewById(R.id.linear_layout_product_title);
                            LinearLayout priceLinearLayout = itemView.findViewById(R.id.linear_layout_price);
                            title_LinearLayout.setGravity(GravityCompat.START);
                            priceLinearLayout.setGravity(GravityCompat.START);
                            priceLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                            flowLayout.setGravity(GravityCompat.START);

                            // The layout params are read and set back unchanged; the cast requires
                            // priceMrpView's parent to be a FlowLayout.
                            FlowLayout.LayoutParams params = (FlowLayout.LayoutParams) priceMrpView.getLayoutParams();
                            priceMrpView.setLayoutParams(params);

                            if (additionalLabelLayout != null) {
                                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                additionalLabelLayout.setLayoutParams(params2);
                                additionalLabelLayout.setGravity(GravityCompat.START);
                            }

                        } else {
                            flowLayout.setGravity(Gravity.CENTER);
                        }

                        CardView cardView = itemView.findViewById(R.id.product_grid_item_cardview);
                        cardView.setBackgroundColor(getResources().getColor(transparentBackground ? R.color.grid_item_background_color_transparent : R.color.grid_item_background_color));

                        gridItemLayout.setBackgroundColor(getResources().getColor(transparentBackground ? R.color.grid_item_background_color_transparent : R.color.grid_item_background_color));

                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins((int) getResources().getDimension(R.dimen.top_margin_1), (int) getResources().getDimension(R.dimen.top_margin_1),
                                (int) getResources().getDimension(R.dimen.top_margin_1), (int) getResources().getDimension(R.dimen.top_margin_1));

                        cardView.setLayoutParams(params);
                        ratingLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                    }

                } else {
                    titleView = itemView.findViewById(R.id.txtView_product_name);
                    productImage = itemView.findViewById(R.id.imgView_product_image);
                    if (transparentBackground) {
                        productImage.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                    }
                    wishIcon = itemView.findViewById(R.id.imgView_remove_product);
                    addToCartButton = itemView.findViewById(R.id.btn_add_to_cart);
                }
                stickerLayout = itemView.findViewById(R.id.layout_sticker);
                stickerImage = itemView.findViewById(R.id.pdp_image_sticker);
                stickerTitle = itemView.findViewById(R.id.txt_sticker_title);


                // A given width also sets the product image height to controllerHeight, even when
                // that height is -1.
                if (widthOfTheImage != -1) {
                    productImage.getLayoutParams().width = widthOfTheImage;
                    productImage.getLayoutParams().height = controllerHeight;
                }

                imageProgress = itemView.findViewById(R.id.product_grid_item_image_progressBar);
                stickerProgress = itemView.findViewById(R.id.progressbar_pdp_image_sticker);
                ratingBar = itemView.findViewById(R.id.product_review_ratingbar);
                reviewText = itemView.findViewById(R.id.product_review_TextView);
                outOfStockText = itemView.findViewById(R.id.out_of_stock);
                actionLayout = itemView.findViewById(R.id.product_action_linearLayout);

                shareIcon = itemView.findViewById(R.id.imageview_share_icon);

                videoPlayIcon = itemView.findViewById(R.id.imageView_video_play);

                discountPercentText = itemView.findViewById(R.id.txt_discount_percent);

                // The image progress indicator is bound once, when the holder is created, not each
                // time a row is bound.
                AnalyticsTracker.ImageLoader.bindImageProgress(context, productImage, imageProgress);
            }
        }

        public class CollectionsViewHolder extends RecyclerView.ViewHolder {
            LinearLayout collectionsLayout;

            public CollectionsViewHolder(View itemView) {
                super(itemView);
                collectionsLayout = itemView.findViewById(R.id.home_screen_collections_LinearLayout);
            }
        }

        /**
         * Footer item
         **/
        public class FooterViewHolder extends RecyclerView.ViewHolder {
            public FooterViewHolder(View inflate) {
                super(inflate);
            }
        }

        /**
         * Dummy Bottom
         **/

        public class DummyViewHolder extends RecyclerView.ViewHolder {
            public DummyViewHolder(View inflatedView) {
                super(inflatedView);
                RelativeLayout dummy_layout = inflatedView.findViewById(R.id.home_dummy_layout);
                // The spacer row has a fixed height of top_margin_60, leaving empty space below
                // the last product.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.top_margin_60));
                dummy_layout.setLayoutParams(layoutParams);
            }
        }

        class WishListClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                // The clicked view's tag must hold the product's adapter position as an Integer,
                // or the cast throws; the position is also kept in clickedPosition for use once
                // the reply arrives.
                clickedPosition = (int) v.getTag();
                // The tag is used as an index into products with no header offset, so the binder
                // must store the product index, not the adapter position.
                final ProductModel model = products.get(clickedPosition);
                AnalyticsLogger.log("PLPg-product_action_LinearLayout-WishListClickListener-id-" + model.getProduct_id());
                // Unlike addToWishList, this listener sends no variant id and changes no icon, and
                // with sync off it shows no message.
                if (AppConfig.Features.wishlistSyncEnabled) {
                    if (connectivityChecker.isConnected()) {
                        if (Utility.getInstance(context).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                            Bundle data = new Bundle();
                            data.putString("TAG", getString(R.string.add));
                            data.putParcelable(getString(R.string.wish_list), model);
                            data.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                            sendRequest(10, data);
                        } else {
                            Intent login_intent = new Intent(ProductActivity.this, LoginActivity.class);
                            login_intent.putExtra("is_guest_login", false);
                            login_intent.putExtra("isFromPlaceOrder", true);
                            login_intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_productlisting));
                            startActivityForResult(login_intent, 201);
                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                    } else {
                        showMessage(getString(R.string.internet_unavailble));
                    }
                } else {
                    Bundle data = new Bundle();
                    data.putString("TAG", getString(R.string.add));
                    data.putParcelable(getString(R.string.wish_list), model);
                    data.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                    sendRequest(10, data);
                }
            }
        }

        private class ShareClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                int position;
                ProductModel model;
                try {
                    // Any failure here, including a missing tag or a stale index, is caught and
                    // reported through ErrorReportTask, so a share tap never crashes the screen.
                    position = (int) v.getTag();
                    model = products.get(position);
                    AnalyticsLogger.log("PLPg-product_action_LinearLayout-ShareProductClickListener-id-" + model.getProduct_id());
                    AnalyticsTracker.ImageLoader.shareProduct(ProductActivity.this, model, getString(R.string.tag_analytics_productlisting));
                } catch (Exception e) {
                    new ErrorReportTask(ProductActivity.this, e, ErrorTags.TAG_SOURCE, ErrorTags.TAG_CATEGORY, this.getClass().getSimpleName()).execute().execute();
                }
            }
        }
    }


    /**
     * Message codes match the request codes used with sendRequest. For example, 10 is the wishlist
     * reply, and codes not listed go to the base Handler.
     */
    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 9: {
                    refreshPromoItem(msg);
                    break;
                }
                case 10: {
                    handleRequestMessage(msg);
                    break;
                }
                case 12: {
                    handleProductResponse(msg);
                    break;
                }
                case 33: {
                    handleSortOptions(msg);
                    break;
                }
                case 34: {
                    handleFilterResponse(msg);
                    break;
                }
                case 59: {
                    handleFilterFlags(msg);
                    break;
                }
                default:
                    super.handleMessage(msg);
            }
        }

    }

}
