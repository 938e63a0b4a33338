/*
 * Builds the home screen's RecyclerView content from a list of LayoutModel entries and receives
 * messages for the screen through a Messenger. LayoutAdapter turns each entry's type string, and
 * for "promo" its layout_id, into a view type, then inflates one of a few row layouts with a
 * matching holder. ProductAdapter's holders find and size the views of one product card, steered
 * by the adapter's layoutModel, displayMode and alignment, which must be set before any holder is
 * created. The fragment field deferredCount links the product holders: a horizontal_scroll card
 * writes its measured height there after layout, and ArrowViewHolder reads it for its own height.
 * MessageHandler passes each incoming Message to a handler method chosen by its what code.
 */
package com.brivadex.cart;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.brivadex.R;
import com.brivadex.logging.CartHost;
import com.brivadex.logging.image.GlideImageLoader;
import com.kcode.autoscrollviewpager.view.AutoScrollViewPager;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.customView.FlowLayout;
import plobalapps.android.baselib.model.LayoutModel;

/**
 * The fields below are shared with the inner adapters and holders, which read them directly rather
 * than receiving them as arguments.
 */
public class HomeFragment2 extends BaseFragment {
   
    
    boolean isRefreshing2 = false;
    public boolean hasNewUpdates = false;
    public boolean isFirstLoad = false;
    private CartHost apiHelper;
    /**
     * Fallback width for the product image, used when a ProductViewHolder is built with width -1.
     */
    private int imageWidth;
    private LinkedHashMap<String, LayoutAdapter.CollectionViewHolder> adapterHolders;
    /**
     * Rows shown by LayoutAdapter, in screen order. getItemViewType indexes this list directly, so
     * it must be non-null and hold at least as many entries as the adapter reports.
     */
    public ArrayList<LayoutModel> layoutModels2;
    private ProgressDialog progressDialog = null;
    /**
     * Height in pixels shared by the product holders. A value below 1 means no card height is
     * known yet. A horizontal_scroll card overwrites it after its first layout pass, and
     * ArrowViewHolder reads it when it is constructed.
     */
    private int deferredCount = 0;

    /**
     * Created in the field initializer, so the Handler binds to the Looper of the thread that
     * constructs the fragment. Whoever holds this Messenger can send Messages that MessageHandler
     * then handles on that thread.
     */
    private final Messenger messenger = new Messenger(new MessageHandler());

    /**
     * Dispatches incoming Messages by their what code. Each code goes to its own handler method,
     * and the whole Message is passed on unchanged.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Only what values 9, 10, 55 and 59 are handled here. Any other code goes to Handler's
            // default handleMessage, which does nothing.
            switch (msg.what) {
                case 9: {
                    handleProductMessage(msg);
                    break;
                }
                case 10: {
                    handleStatusMessage(msg);
                    break;
                }
                case 55: {
                    handleWishlistMessage(msg);
                    break;
                }
                case 59: {
                    handleSearchMessage(msg);
                    break;
                }
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Maps each LayoutModel row to a view type and inflates that row's layout. Several view types
     * share a layout and holder class, but they keep separate type ids, so RecyclerView pools and
     * recycles them separately.
     */
    public class LayoutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * The view type ids that getItemViewType returns and onCreateViewHolder switches on. Their
         * values must stay distinct. They do not follow the order of the cases: 8 and 19 sit apart
         * from the other collection types, and 15 and 17 are unused. A new type needs a constant,
         * a case in getItemViewType and a case in onCreateViewHolder.
         */
        private static final int STANDARD_ROW_VIEW_TYPE = 0;
        private static final int TOP_FIX_ROW_VIEW_TYPE = 1;

        private final static int COLLECTION_VIEW_TYPE = 2;
        private static final int COLLECTION_PRODUCT_VIEW_TYPE = 3;
        private static final int COLLECTION_PRODUCT_HORIZONTAL_SCROLL_VERTICAL_VIEW_TYPE = 5;

        private static final int PRODUCT_VIEW_TYPE = 4;
        private static final int ANNOUNCEMENT_VIEW_TYPE = 6;
        private static final int ANIMATED_BANNER_VIEW_TYPE = 7;
        private static final int DUMMY_SEARCH_VIEW_TYPE = 9;
        private static final int DYNAMIC_SHELF_TYPE_VIEW_TYPE = 10;
        private static final int SALES_TIMER_VIEW_TYPE = 11;
        private static final int TIMER_BANNER_VIEW_TYPE = 12;
        private static final int TABBED_BANNER_VIEW_TYPE = 13;
        private static final int COLLECTION_RECOMMENDER_VIEW_TYPE = 8;
        private static final int COLLECTION_NOSTO_VIEW_TYPE = 19;
        private static final int CARD_BANNER_VIEW_TYPE = 14;
        private static final int CAROUSEL_BANNER_VIEW_TYPE = 16;
        private static final int DATA_SOURCE_API_TYPE = 18;
        private int currentIndex = 0;

        /**
         * Holder for every row that is inflated from a promo-banner layout. Several layouts share
         * this class. findViewById returns null for any id a given layout lacks, so any of these
         * fields can be null depending on the row type.
         */
        public class CollectionsViewHolder extends RecyclerView.ViewHolder {
            LinearLayout collectionsLayout;
            LinearLayout indicatorLayout;
            RelativeLayout viewAllLayout;
            TextView viewAllText;
            RelativeLayout bannerLayout;

            public CollectionsViewHolder(View itemView) {
                super(itemView);

                collectionsLayout = (LinearLayout) itemView.findViewById(R.id.home_screen_collections_LinearLayout);
                indicatorLayout = (LinearLayout) itemView.findViewById(R.id.indicator);
                viewAllLayout = (RelativeLayout) itemView.findViewById(R.id.view_all_layout);
                viewAllText = (TextView) itemView.findViewById(R.id.txt_view_all);
                bannerLayout = (RelativeLayout) itemView.findViewById(R.id.banner_main_relative_layout);
            }
        }

        /**
         * Holder for "staggered" rows. It keeps only the horizontal container that the row's
         * content goes into.
         */
        public class HorizontalViewHolder extends RecyclerView.ViewHolder {
            LinearLayout horizontalLayout;

            public HorizontalViewHolder(View view) {
                super(view);

                horizontalLayout = (LinearLayout) view.findViewById(R.id.home_staggered_view_horizontal_LinearLayout);
            }
        }

        /**
         * Holder for banner-style rows. bannerView keeps the inflated root, alongside the pager,
         * its container and its indicator strip.
         */
        public class BannerViewHolder extends RecyclerView.ViewHolder {
            View bannerView;
            AutoScrollViewPager bannerPager;
            RelativeLayout bannerLayout;
            LinearLayout indicatorLayout;

            public BannerViewHolder(View itemView) {
                super(itemView);

                bannerView = itemView;
                bannerPager = (AutoScrollViewPager) itemView.findViewById(R.id.pager);
                bannerLayout = (RelativeLayout) itemView.findViewById(R.id.banner_main_relative_layout);
                indicatorLayout = (LinearLayout) itemView.findViewById(R.id.indicator);
            }
        }

        /**
         * Holder for the search bar row. It keeps no view references, since the inflated layout is
         * shown as it is.
         */
        public class EmptyViewHolder extends RecyclerView.ViewHolder {

            public EmptyViewHolder(View itemView) {
                super(itemView);

            }
        }


      /**
       * Switching on a String compares with equals, so the type match is case-sensitive. A null
       * type throws NullPointerException. For example, type "promo" with layout_id "Square"
       * returns STANDARD_ROW_VIEW_TYPE (0), and "promo" with layout_id "2" returns
       * TOP_FIX_ROW_VIEW_TYPE (1).
       */
      @Override
        public int getItemViewType(int position) {

            // List.get throws IndexOutOfBoundsException when position is past the end of
            // layoutModels2.
            LayoutModel layoutModel = layoutModels2.get(position);
            switch (layoutModel.getType()) {
                case "promo":
                    // The layout_id checks ignore case. Only "1" and "square" get the standard
                    // promo row, and every other id, including an empty one, gets the circle
                    // variant. A null layout_id throws here.
                    if (layoutModel.getLayout_id().equalsIgnoreCase("1")) {
                        return STANDARD_ROW_VIEW_TYPE;
                    } else if (layoutModel.getLayout_id().equalsIgnoreCase("square")) {
                        return STANDARD_ROW_VIEW_TYPE;
                    }else {
                        return TOP_FIX_ROW_VIEW_TYPE;
                    }
                // The constant names do not always match the type strings. For example, "banner"
                // maps to COLLECTION_VIEW_TYPE and "webview" maps to SALES_TIMER_VIEW_TYPE. What a
                // row actually gets is decided by the holder that onCreateViewHolder builds for
                // that id.
                case "banner":
                    return COLLECTION_VIEW_TYPE;
                case "productcollection":
                    return COLLECTION_PRODUCT_VIEW_TYPE;
                case "products":
                    return PRODUCT_VIEW_TYPE;

                case "staggered":
                    return COLLECTION_PRODUCT_HORIZONTAL_SCROLL_VERTICAL_VIEW_TYPE;
                case "limespot":
                    return COLLECTION_RECOMMENDER_VIEW_TYPE;
                case "nosto":
                    return COLLECTION_NOSTO_VIEW_TYPE;
                case "announcement_promo":
                    return ANNOUNCEMENT_VIEW_TYPE;

                case "animated_promo":
                    return ANIMATED_BANNER_VIEW_TYPE;

                case "HOME_DUMMY_SEARCH_BAR":
                    return DUMMY_SEARCH_VIEW_TYPE;


                case "dynamic_shelf":
                    return DYNAMIC_SHELF_TYPE_VIEW_TYPE;

                case "webview":
                    return SALES_TIMER_VIEW_TYPE;

                case "data_source_api":
                    return DATA_SOURCE_API_TYPE;
                case "banner_dynamic_shelf":
                    return TIMER_BANNER_VIEW_TYPE;

                case "tab_banner":
                    return TABBED_BANNER_VIEW_TYPE;
                case "card_banner":
                    return CARD_BANNER_VIEW_TYPE;
                case "banner_grid":
                    return CAROUSEL_BANNER_VIEW_TYPE;


                // Any type string not listed, including an empty one, is drawn as a standard promo
                // row instead of failing.
                default:
                    return STANDARD_ROW_VIEW_TYPE;
            }
        }


        /**
         * Builds a holder from the view type alone. The row's data is not consulted here, so two
         * rows with the same view type always share a layout and holder class.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Every value that getItemViewType can return has a case below, so null is returned
            // only for ints outside that set.
            RecyclerView.ViewHolder viewHolder = null;

            switch (viewType) {
                case STANDARD_ROW_VIEW_TYPE: {
                    // Inflating with a null parent drops the layout params declared on the XML
                    // root. RecyclerView's layout manager supplies default params when the view is
                    // attached.
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
                    viewHolder = new CollectionsViewHolder(itemView);
                    break;
                }
                case TOP_FIX_ROW_VIEW_TYPE: {
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner_circle, null);
                    viewHolder = new CollectionsViewHolder(itemView);
                    break;
                }

                case ANNOUNCEMENT_VIEW_TYPE: {
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
                    viewHolder = new CollectionsViewHolder(itemView);
                    break;
                }

                case ANIMATED_BANNER_VIEW_TYPE: {
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
                    viewHolder = new CollectionsViewHolder(itemView);
                    break;
                }

                // "banner" rows get the pager-based layout and BannerViewHolder rather than a
                // CollectionsViewHolder.
                case COLLECTION_VIEW_TYPE: {
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_banner, null);
                    viewHolder = new BannerViewHolder(itemView);
                    break;
                }
                // The search bar row needs no view lookups, so it gets the holder that stores
                // nothing.
                case DUMMY_SEARCH_VIEW_TYPE: {
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_dummy_search_layout, null);
                    viewHolder = new EmptyViewHolder(itemView);
                    break;
                }

                // These four view types share the collection-products layout and the
                // CollectionViewHolder class, which is the same holder type that adapterHolders
                // stores.
                case PRODUCT_VIEW_TYPE:
                case COLLECTION_PRODUCT_VIEW_TYPE:
                case COLLECTION_NOSTO_VIEW_TYPE:
                case COLLECTION_RECOMMENDER_VIEW_TYPE: {
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_collectionproducts, null);
                    viewHolder = new CollectionViewHolder(itemView);
                    break;
                }
                // "staggered" rows get the horizontal container layout, which only
                // HorizontalViewHolder uses.
                case COLLECTION_PRODUCT_HORIZONTAL_SCROLL_VERTICAL_VIEW_TYPE: {
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_staggred_view_horizontal_main, null);
                    viewHolder = new HorizontalViewHolder(itemView);
                    break;
                }

                case DYNAMIC_SHELF_TYPE_VIEW_TYPE: {
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
                    viewHolder = new CollectionsViewHolder(itemView);
                    break;
                }

                case SALES_TIMER_VIEW_TYPE: {
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
                    viewHolder = new CollectionsViewHolder(itemView);
                    break;
                }

                // "banner_dynamic_shelf" rows reuse the same banner layout and holder as "banner"
                // rows.
                case TIMER_BANNER_VIEW_TYPE: {
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_banner, null);
                    viewHolder = new BannerViewHolder(itemView);
                    break;
                }
                case TABBED_BANNER_VIEW_TYPE: {
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
                    viewHolder = new CollectionsViewHolder(itemView);
                    break;
                }
                case CARD_BANNER_VIEW_TYPE: {
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
                    viewHolder = new CollectionsViewHolder(itemView);
                    break;
                }
                case CAROUSEL_BANNER_VIEW_TYPE: {
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
                    viewHolder = new CollectionsViewHolder(itemView);
                    break;
                }

                case DATA_SOURCE_API_TYPE: {
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
                    viewHolder = new CollectionsViewHolder(itemView);
                    break;
                }


            }

            return viewHolder;
        }
    }

    /**
     * Supplies product cards for one LayoutModel. Its holders read layoutModel, displayMode and
     * alignment in their constructors, so changing these fields later does not restyle holders
     * that already exist.
     */
    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Must be set before the first ProductViewHolder is created, because the constructor reads
         * getLayout_id immediately. Its layout_id picks which view ids are looked up and how the
         * card is sized.
         */
        private LayoutModel layoutModel;

        private Bitmap likeBitmap = null;
        private Bitmap likeIcon = null;
        /**
         * "2" turns on the four corner action containers and the smaller text sizes. Any other
         * value keeps the layout's defaults.
         */
        private String displayMode = "1";
        private boolean showPrice = true;
        /**
         * Any value other than "center" left-aligns the title, price and label rows. It is
         * consulted only in display mode "2" with layout_id "1".
         */
        private String alignment = "center";

        /**
         * Holder for the trailing arrow item. It is sized to line up with the product cards beside
         * it.
         */
        public class ArrowViewHolder extends RecyclerView.ViewHolder {
            ImageView arrowImage;
            RelativeLayout gridItemLayout;

            public ArrowViewHolder(View view, int width, int height) {
                super(view);

                arrowImage = (ImageView) view.findViewById(R.id.home_viewtype_collectionproduct_arrow_imageView);
                // Tints the arrow with the register_button_color resource, resolved through the
                // application context.
                arrowImage.setColorFilter(ContextCompat.getColor(context.getApplicationContext(), R.color.register_button_color));

                gridItemLayout = (RelativeLayout) view.findViewById(R.id.product_grid_item_LinearLayout);

                // While no card height is known (deferredCount below 1), the height argument is
                // used and stored, so later arrow holders reuse it. For example, deferredCount 0
                // and height 300 store 300. If a card later measures 420, only arrow holders
                // created after that get 420. An existing arrow keeps 300.
                if (deferredCount < 1)
                    deferredCount = height;

                // width + 1 matches the width that horizontal_scroll, horizontal_grid and
                // horizontal_carousel cards give themselves, so the arrow lines up with them.
                FrameLayout.LayoutParams linearParams = new FrameLayout.LayoutParams(width + 1, deferredCount);
                gridItemLayout.setLayoutParams(linearParams);
            }
        }

        public class ProductViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            int position;
            TextView productName;
            ImageView productImage;
            TextView discountedPrice;
            TextView mrpPrice;
            TextView discountPercent;
            ImageView wishIcon;
            LinearLayout additionalLabels;
            LinearLayout actionLayout;
            RatingBar ratingBar;
            TextView reviewCount;
            LinearLayout ratingLayout;
            ImageView videoPlayIcon;
            Button addToCartButton;
            LinearLayout gridItem;
            LinearLayout topRightActions;
            LinearLayout topLeftActions;
            LinearLayout bottomRightActions;
            LinearLayout bottomLeftActions;

            RelativeLayout promoBannerLayout;
            RelativeLayout shopTheLookLayout;
            ImageView promoBannerImage;
            ImageView shopTheLookImage;
            DotProgressBar promoBannerProgress;
            DotProgressBar shopTheLookProgress;
            TextView shopTheLookButton;
            DotProgressBar imageProgress;
            DotProgressBar stickerProgress;

            LinearLayout stickerLayout;
            ImageView stickerImage;
            TextView stickerTitle;
            TextView outOfStock;

            /**
             * width and height are in pixels. -1 means "not supplied": the banner sizes are left
             * as in the XML, and the image falls back to imageWidth.
             */
            public ProductViewHolder(View view, int width, int height) {
                super(view);

                itemView = view;
                imageProgress = (DotProgressBar) view.findViewById(R.id.product_grid_item_image_progressBar);
                discountedPrice = (TextView) view.findViewById(R.id.txt_price_discounted);
                mrpPrice = (TextView) view.findViewById(R.id.txt_price_mrp);
                ratingLayout = (LinearLayout) view.findViewById(R.id.product_review_ratingbar_LinearLayout);
                additionalLabels = (LinearLayout) view.findViewById(R.id.layout_addtional_lable);
                // These four layout_ids use the card layout's ids (txt_product_title,
                // imageview_product). Every other id uses the list layout's ids in the else
                // branch. "1" is matched ignoring case, while the horizontal ids must match
                // exactly.
                if (layoutModel.getLayout_id().equalsIgnoreCase("1")
                        || layoutModel.getLayout_id().equals("horizontal_scroll") ||
                        layoutModel.getLayout_id().equals("horizontal_grid") || layoutModel.getLayout_id().equals("horizontal_carousel")) {

                    productName = (TextView) view.findViewById(R.id.txt_product_title);
                    productImage = (ImageView) view.findViewById(R.id.imageview_product);
                    wishIcon = (ImageView) view.findViewById(R.id.imageview_wish_icon);

                    gridItem = (LinearLayout) view.findViewById(R.id.product_grid_item_LinearLayout);
                    // In display mode "2", a layout_id "1" card also gets corner action
                    // containers, even margins and explicit alignment of its title, price and
                    // rating rows.
                    if (displayMode.equals("2") && layoutModel.getLayout_id().equalsIgnoreCase("1")) {
                        topLeftActions = (LinearLayout) view.findViewById(R.id.product_action_top_left_linearLayout);
                        topRightActions = (LinearLayout) view.findViewById(R.id.product_action_top_right_linearLayout);
                        bottomLeftActions = (LinearLayout) view.findViewById(R.id.product_action_bottom_left_linearLayout);
                        bottomRightActions = (LinearLayout) view.findViewById(R.id.product_action_bottom_right_linearLayout);
                        if (layoutModel.getLayout_id().equalsIgnoreCase("1")) {
                            CardView productCardView = (CardView) view.findViewById(R.id.product_grid_item_cardview);
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            // getDimension returns pixels as a float, and the cast truncates the
                            // value. The same top_margin_1 value is applied on all four sides of
                            // the card.
                            params.setMargins((int) context.getResources().getDimension(R.dimen.top_margin_1),
                                    (int) context.getResources().getDimension(R.dimen.top_margin_1),
                                    (int) context.getResources().getDimension(R.dimen.top_margin_1),
                                    (int) context.getResources().getDimension(R.dimen.top_margin_1));
                            productCardView.setLayoutParams(params);
                        }
                        FlowLayout flowLayout = (FlowLayout) view.findViewById(R.id.flow_layout_price);

                        // With any alignment other than "center", the title and price rows switch
                        // to start gravity, and the price row lays out horizontally.
                        if (!alignment.equals("center")) {
                            LinearLayout productTitleLayout = (LinearLayout) view.findViewById(R.id.linear_layout_product_title);
                            LinearLayout priceLayout = (LinearLayout) view.findViewById(R.id.linear_layout_price);
                            productTitleLayout.setGravity(Gravity.START);
                            priceLayout.setGravity(Gravity.START);
                            priceLayout.setOrientation(LinearLayout.HORIZONTAL);
                            flowLayout.setGravity(Gravity.START);

                            FlowLayout.LayoutParams mrpParam = (FlowLayout.LayoutParams) mrpPrice.getLayoutParams();
                            mrpPrice.setLayoutParams(mrpParam);
                            // The label container may be missing from the inflated layout. The
                            // null check lets the layout omit it.
                            if (additionalLabels != null) {
                                LinearLayout.LayoutParams labelParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                additionalLabels.setLayoutParams(labelParam);
                                additionalLabels.setGravity(Gravity.START);
                            }
                        } else {
                            flowLayout.setGravity(Gravity.CENTER);
                        }
                        // The rating row is centred horizontally whichever alignment is set.
                        ratingLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                    }

                    promoBannerLayout = (RelativeLayout) view.findViewById(R.id.product_grid_item_promo_banner_LinearLayout);
                    shopTheLookLayout = (RelativeLayout) view.findViewById(R.id.product_grid_item_shop_the_look_LinearLayout);
                    promoBannerImage = (ImageView) view.findViewById(R.id.imageview_product_promo_banner);
                    shopTheLookImage = (ImageView) view.findViewById(R.id.imageview_product_shop_the_look);
                    shopTheLookButton = (TextView) view.findViewById(R.id.btn_shopthelook);
                    promoBannerProgress = (DotProgressBar) view.findViewById(R.id.product_grid_item_image_promo_banner_progressBar);
                    shopTheLookProgress = (DotProgressBar) view.findViewById(R.id.product_grid_item_image_shop_the_look_progressBar);

                    // For layout_id "1" in mode "2" this repeats the lookups above and finds the
                    // same views. For the horizontal ids, it is the only place the corner
                    // containers are found.
                    if (displayMode.equals("2")) {
                        topLeftActions = (LinearLayout) view.findViewById(R.id.product_action_top_left_linearLayout);
                        topRightActions = (LinearLayout) view.findViewById(R.id.product_action_top_right_linearLayout);
                        bottomLeftActions = (LinearLayout) view.findViewById(R.id.product_action_bottom_left_linearLayout);
                        bottomRightActions = (LinearLayout) view.findViewById(R.id.product_action_bottom_right_linearLayout);
                    }
                    // The promo banner is made taller than the product image by top_margin_50. For
                    // example, height 300 with that dimension at 60 px gives a banner 360 px tall,
                    // while the shop-the-look image and progress bar use exactly 300.
                    if (height != -1) {

                        promoBannerImage.getLayoutParams().height = ((int) (getResources().getDimension(R.dimen.top_margin_50))) + height;
                        promoBannerLayout.getLayoutParams().height = ((int) (getResources().getDimension(R.dimen.top_margin_50))) + height;
                        shopTheLookProgress.getLayoutParams().height = height;
                        shopTheLookImage.getLayoutParams().height = height;
                    }

                    // Only the banner and shop-the-look containers take the explicit width. Their
                    // heights are handled separately above.
                    if (width != -1) {
                        promoBannerImage.getLayoutParams().width = width;
                        promoBannerLayout.getLayoutParams().width = width;
                        shopTheLookLayout.getLayoutParams().width = width;
                    }
                } else {
                    productName = (TextView) view.findViewById(R.id.txtView_product_name);
                    productImage = (ImageView) view.findViewById(R.id.imgView_product_image);
                    wishIcon = (ImageView) view.findViewById(R.id.imgView_remove_product);
                }

                // The sticker, stock, action, rating and price views are looked up for every
                // layout_id. Each one is null when the inflated layout lacks its id.
                stickerLayout = (LinearLayout) view.findViewById(R.id.layout_sticker);
                stickerImage = (ImageView) view.findViewById(R.id.pdp_image_sticker);
                stickerTitle = (TextView) view.findViewById(R.id.txt_sticker_title);
                stickerProgress = (DotProgressBar) view.findViewById(R.id.progressbar_pdp_image_sticker);
                outOfStock = (TextView) view.findViewById(R.id.out_of_stock);

                actionLayout = (LinearLayout) view.findViewById(R.id.product_action_linearLayout);
                ratingBar = (RatingBar) view.findViewById(R.id.product_review_ratingbar);
                reviewCount = (TextView) view.findViewById(R.id.product_review_TextView);
                videoPlayIcon = (ImageView) view.findViewById(R.id.imageView_video_play);
                discountPercent = (TextView) view.findViewById(R.id.txt_discount_percent);
                addToCartButton = (Button) view.findViewById(R.id.btn_add_to_cart);
                // With an explicit width, the image gets both width and height. Otherwise only its
                // width is set, to imageWidth, and its height stays as the XML gives it. An
                // exception thrown here, for example from a missing image view, is caught and the
                // sizes are left as they are.
                try {
                    if (width != -1) {
                        productImage.getLayoutParams().width = width;
                        productImage.getLayoutParams().height = height;
                    } else {
                        productImage.getLayoutParams().width = imageWidth;
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
                // horizontal_scroll cards take width + 1 and fill the parent's height. The
                // listener below then records their real measured height for the arrow item.
                if (layoutModel.getLayout_id().equals("horizontal_scroll")) {
                    FrameLayout.LayoutParams linearParams = new FrameLayout.LayoutParams(width + 1, FrameLayout.LayoutParams.MATCH_PARENT);
                    gridItem.setLayoutParams(linearParams);

                    // Remember the measured item height so the trailing arrow item can match it
                    gridItem.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself on its first call, so it records the
                            // height once per holder. Without the removal, every later layout pass
                            // would overwrite deferredCount again.
                            gridItem.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            gridItem.getMeasuredWidth();
                            // When several cards finish layout, the last one to report wins. Only
                            // ArrowViewHolders constructed after this point see the value.
                            deferredCount = gridItem.getMeasuredHeight();

                        }
                    });
                    // Mode "2" shrinks the title and discounted price to 12sp and the MRP price to
                    // 10sp. additionalLabels is dereferenced here without a check, so this layout
                    // must contain it.
                    if (displayMode.equals("2")) {
                        productName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        mrpPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                        discountedPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        // Only the label rows already present at construction are restyled: 3
                        // lines at 9sp. Each child must contain a txt_discount_message TextView,
                        // or the cast result is null and setLines throws.
                        int tempDisCountMessageCount = additionalLabels.getChildCount();
                        for (int discountIndex = 0; discountIndex < tempDisCountMessageCount; discountIndex++) {
                            TextView discountedLabel = (TextView) additionalLabels.getChildAt(discountIndex).findViewById(R.id.txt_discount_message);
                            discountedLabel.setLines(3);
                            discountedLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
                        }
                    }
                } else if (layoutModel.getLayout_id().equalsIgnoreCase("1")) {


                    // In mode "2", a layout_id "1" card fills its parent in both directions.
                    // Otherwise it takes the full width and wraps its height.
                    if (displayMode.equals("2")) {
                        FrameLayout.LayoutParams linearParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT);
                        gridItem.setLayoutParams(linearParams);

                    } else {
                        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        gridItem.setLayoutParams(linearParams);
                    }
                } else if (layoutModel.getLayout_id().equals("horizontal_carousel") || layoutModel.getLayout_id().equals("horizontal_grid")) {
                    // On tablets the label row gets the fixed height top_margin_26. On other
                    // devices its XML height is kept.
                    if (configHelper.isTablet()) {
                        if (additionalLabels != null)
                            additionalLabels.getLayoutParams().height = (int) getResources().getDimension(R.dimen.top_margin_26);
                    }

                    // The rating row always gets the fixed height top_margin_20 here when it
                    // exists, whatever the device.
                    if (ratingLayout != null)
                        ratingLayout.getLayoutParams().height = (int) getResources().getDimension(R.dimen.top_margin_20);

                    // Carousel and grid cards are sized like horizontal_scroll cards, at width + 1
                    // and full height, but they do not register the height listener.
                    FrameLayout.LayoutParams linearParams = new FrameLayout.LayoutParams(width + 1, FrameLayout.LayoutParams.MATCH_PARENT);
                    gridItem.setLayoutParams(linearParams);
                    if (displayMode.equals("2")) {
                        productName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        mrpPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                        discountedPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        int tempDisCountMessageCount = additionalLabels.getChildCount();
                        for (int discountIndex = 0; discountIndex < tempDisCountMessageCount; discountIndex++) {
                            TextView discountedLabel = (TextView) additionalLabels.getChildAt(discountIndex).findViewById(R.id.txt_discount_message);
                            discountedLabel.setLines(3);
                            discountedLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
                        }
                    }

                    // The shop-the-look button text is set to 7sp. Any exception from this step is
                    // ignored, so styling failures never stop holder construction.
                    try {
                        if (shopTheLookButton != null) {
                            shopTheLookButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7);
                        }
                    } catch (Exception e) {
                    }
                }

                // Runs for every layout_id as the last step. It passes the product image and its
                // progress indicator, which may be null when the layout lacks that id, to
                // GlideImageLoader.attachProgress.
                GlideImageLoader.attachProgress(context, productImage, imageProgress);
            }
        }

    }

}
