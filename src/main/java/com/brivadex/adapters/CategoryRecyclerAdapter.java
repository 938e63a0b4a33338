/*
 * Shows a category screen as a RecyclerView built from a list of LayoutModel rows, and maps each
 * row to one of four view types: 0 for a category row, 1 for a promo banner strip, 2 for a header
 * row and 3 for a compact category row. getItemViewType picks the type from the row's type and
 * layout id and from the adapter-wide layoutId, onCreateViewHolder inflates the matching layout,
 * and onBindViewHolder fills it. Binding styles rows from the shared CategoryConfigModel, loads
 * thumbnails through Glide and loads banners through Glide or Picasso. Category and header clicks
 * go through an OnItemClickListener that bind sets on the holder and open the category via
 * AppDetailsHelper, while banner clicks go to openBanner, which picks a destination by banner type
 * and then logs analytics. Exceptions thrown while binding or opening a banner are caught and
 * reported through ErrorReportTask instead of being thrown further.
 */
package com.brivadex.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.brivadex.R;
import com.brivadex.activities.MainActivityContainer;
import com.brivadex.activities.ProductActivity;
import com.brivadex.activities.ProductDetailsActivity;
import com.brivadex.logging.AnalyticsLogger;
import com.brivadex.logging.AppDetailsHelper;
import com.brivadex.utils.BrowserHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import ecommerce.plobalapps.shopify.common.PAEventLogger;

import java.util.ArrayList;

import org.json.JSONObject;

import plobalapps.android.baselib.ImageTransformation;
import plobalapps.android.baselib.ImageLoaderFactory;
import plobalapps.android.baselib.model.BannerModel;
import plobalapps.android.baselib.model.CategoryConfigModel;
import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.LayoutModel;
import plobalapps.android.baselib.model.ThemeModel;
import plobalapps.android.baselib.utils.AppSettings;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.ErrorTags;


/**
 * The constructor stores the row list by reference without copying it, so a caller that changes
 * that list afterwards has to notify the adapter before RecyclerView asks for counts or positions
 * again.
 */
public class CategoryRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows in display order; the adapter position indexes straight into this list, and click
     * handling also scans the whole list.
     */
    private ArrayList<LayoutModel> layoutModels;
    private Context context;
    private CategoryConfigModel categoryConfig;
    /**
     * Selects which config flag controls thumbnails (show on root or show on children) and which
     * pair of fixed thumbnail dimensions list rows use.
     */
    private boolean rootLevel;
    /**
     * Adapter-wide layout id, compared case-insensitively against the layout_id_category_3 and
     * layout_id_category_4 string resources; when it is empty, category rows use view type 0.
     */
    private String layoutId;
    /**
     * Passed through unchanged to every AppDetailsHelper open call.
     */
    private String sourceName;

    private AppSettings appSettings;
    /**
     * Used only for banner images that are not gifs.
     */
    private Picasso picasso;


    /**
     * Half the screen width from AppSettings, computed once in the constructor with integer
     * division, so a 1081 px screen gives 540. It sizes grid thumbnails and promo banner heights.
     */
    private int itemWidth;
    private PAEventLogger eventLogger;
    /**
     * Starts as "square" and is replaced by the config's thumbnail type when that is non-empty;
     * only the value "circle" changes how thumbnails are drawn.
     */
    private String thumbnailShape = "square";


    /**
     * categoryConfig is dereferenced right away, so it must be non-null. The event logger, image
     * loader and AppSettings are fetched once here and reused for every bind.
     */
    public CategoryRecyclerAdapter(Context context1, ArrayList<LayoutModel> layoutModels, boolean rootLevel, CategoryConfigModel categoryConfig, String layoutId, String sourceName) {
        this.context = context1;
        this.layoutModels = layoutModels;
        this.categoryConfig = categoryConfig;
        this.rootLevel = rootLevel;
        this.layoutId = layoutId;
        this.sourceName = sourceName;
        eventLogger = PAEventLogger.getInstance(context1);
        picasso = ImageLoaderFactory.getImageLoader(context);

        if (!TextUtils.isEmpty(categoryConfig.getThumbnail_type())) {
            thumbnailShape = categoryConfig.getThumbnail_type();
        }
        appSettings = AppSettings.getInstance(context.getApplicationContext());
        // Read once, so a later change of screen width is not reflected until a new adapter is
        // built.
        itemWidth = appSettings.getScreenWidth() / 2;
    }

    /**
     * The view type comes from getItemViewType. Types 1, 2 and 3 each have one fixed layout. Type
     * 0 uses the grid item when the theme's layout_type is "grid", and otherwise the list layout,
     * in its no_padding variant when thumbnail_view_type is "no_padding".
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
                return new PromoBannerViewHolder(view);

            case 2:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_group_recycle, null);
                return new HeaderViewHolder(view);
            case 3:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.category_viewtype_item_44, viewGroup, false);
                return new CategoryViewHolder(view);
            default:
                // The theme model and its layout_type must be non-null here, because equals is
                // called on them directly.
                if (categoryConfig.getTheme_model().getLayout_type().equals("grid")) {
                    view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.category_grid_item, viewGroup, false);
                } else {
                    if (!TextUtils.isEmpty(categoryConfig.getThumbnail_view_type()) && categoryConfig.getThumbnail_view_type().equals("no_padding")) {
                        view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.category_viewtype_category_no_padding_image, viewGroup, false);
                    } else {
                        view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.category_viewtype_category, viewGroup, false);
                    }
                }
                return new CategoryViewHolder(view);
        }
    }

    /**
     * A "promo" row with layout id "1", "2" or "square" becomes type 1. Any other promo row is
     * classified like a category row. For category rows, an empty layoutId gives 0, a match with
     * layout_id_category_3 gives 2, a match with layout_id_category_4 gives 3, and anything else
     * gives 0. Rows of other types also give 0. For example, a "category" row in an adapter whose
     * layoutId equals the layout_id_category_4 string becomes type 3.
     */
    @Override
    public int getItemViewType(int position) {
        LayoutModel layoutModel = layoutModels.get(position);
        switch (layoutModel.getType()) {
            case "promo":
                if (layoutModel.getLayout_id().equalsIgnoreCase("1") || layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                    return 1;
                } else if (layoutModel.getLayout_id().equalsIgnoreCase("square")) {
                    return 1;
                }
                // other promo layouts are typed like categories
            case "category":
                if (TextUtils.isEmpty(layoutId)) {
                    return 0;
                }
                if (!TextUtils.isEmpty(layoutId) && layoutId.equalsIgnoreCase(context.getString(R.string.layout_id_category_3))) {
                    return 2;
                } else if (!TextUtils.isEmpty(layoutId) && layoutId.equalsIgnoreCase(context.getString(R.string.layout_id_category_4))) {
                    return 3;
                } else {
                    return 0;
                }
        }
        return 0;
    }

    /**
     * Dispatches on the holder's own view type, which RecyclerView set when the holder was
     * created, so each cast below matches the holder built in onCreateViewHolder. Any exception is
     * reported and leaves the row only partly bound.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        try {

            final LayoutModel layoutModel = layoutModels.get(position);
            // Header and category rows read their text and click target from this model, while
            // banner rows use the LayoutModel itself.
            final CategoryModel categoryModel = layoutModel.getCategoryModel();


            switch (viewHolder.getItemViewType()) {
                case 0:
                case 3:
                    final String title = categoryModel.getCategory_name();
                    String imageUrl = "";
                    categoryModel.getParent_id();

                    final AppDetailsHelper appDetailsHelper = AppDetailsHelper.getInstance();

                    CategoryViewHolder categoryViewHolder = (CategoryViewHolder) viewHolder;


                    // Both hidden branches set GONE explicitly because a recycled holder may still
                    // show a subtitle from an earlier row.
                    if (categoryConfig.isShow_sub_title()) {
                        if (!TextUtils.isEmpty(categoryModel.getSub_title())) {
                            categoryViewHolder.subtitleView.setVisibility(View.VISIBLE);
                            categoryViewHolder.subtitleView.setText(categoryModel.getSub_title());
                        } else {
                            categoryViewHolder.subtitleView.setVisibility(View.GONE);
                        }
                    } else {
                        categoryViewHolder.subtitleView.setVisibility(View.GONE);
                    }




                    if (categoryConfig!=null) {
                        // Color.parseColor throws on a malformed string, and the single catch ends
                        // the whole block. For example, an unparsable bg_color also skips the
                        // text, secondary and icon colors that follow it.
                        try {
                            ThemeModel themeModel = categoryConfig.getTheme_model();
                            if (!TextUtils.isEmpty(themeModel.getBg_color())) {
                                int bg_color = Color.parseColor(themeModel.getBg_color());
                                categoryViewHolder.mainLayout.setBackgroundColor(bg_color);
                            }
                            if (!TextUtils.isEmpty(themeModel.getText_color())) {
                                int text_color = Color.parseColor(themeModel.getText_color());
                                categoryViewHolder.titleView.setTextColor(text_color);
                            }

                            if (!TextUtils.isEmpty(themeModel.getSecondary_text_color())) {
                                int secondary_color = Color.parseColor(themeModel.getSecondary_text_color());
                                categoryViewHolder.subtitleView.setTextColor(secondary_color);
                            }
                            if (!TextUtils.isEmpty(themeModel.getIcon_color())) {
                                int icon_color = Color.parseColor(themeModel.getIcon_color());
                                categoryViewHolder.titleIcon.setColorFilter(icon_color);
                            }

                        } catch (Exception ex) {

                        }
                    }


                    int imageSize;
                    boolean isImageShow;

                    // List layouts and the compact type 3 use fixed dimension resources: the 60 or
                    // 80 pair at root level and the 50 or 70 pair below it, with the larger value
                    // of each pair used for "no_padding". Grid rows instead size the image from
                    // itemWidth and always show it.
                    if (!categoryConfig.getTheme_model().getLayout_type().equals("grid") || viewHolder.getItemViewType() == 3) {
                        imageSize = (int) context.getResources().getDimension(R.dimen.top_margin_60);
                        if (!TextUtils.isEmpty(categoryConfig.getThumbnail_view_type()) && categoryConfig.getThumbnail_view_type().equals("no_padding")) {
                            imageSize = (int) context.getResources().getDimension(R.dimen.top_margin_80);
                        }
                        if (rootLevel) {
                            isImageShow = categoryConfig.isShow_thumbnail_on_root();
                        } else {
                            isImageShow = categoryConfig.isShow_thumbnail_on_children();
                            imageSize = (int) context.getResources().getDimension(R.dimen.top_margin_50);
                            if (!TextUtils.isEmpty(categoryConfig.getThumbnail_view_type()) && categoryConfig.getThumbnail_view_type().equals("no_padding")) {
                                imageSize = (int) context.getResources().getDimension(R.dimen.top_margin_70);
                            }
                        }
                    } else {
                        // Grid thumbnail size is half the screen minus one margin. For example,
                        // with itemWidth 540 and top_margin_15 resolving to 45 px, the image is
                        // 495 px square.
                        imageSize = itemWidth - (int) context.getResources().getDimension(R.dimen.top_margin_15);
                        isImageShow = true;
                        // (position + 1) % 2 == 0 holds for positions 1, 3, 5 and so on. Those
                        // rows get a left margin of 5 and a right margin of 10, while positions 0,
                        // 2, 4 get 10 on the left and 5 on the right, so neighbouring items mirror
                        // each other.
                        if ((position + 1) % 2 == 0) {
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                            );
                            lp.setMargins((int) context.getResources().getDimension(R.dimen.top_margin_5), (int) context.getResources().getDimension(R.dimen.top_margin_5),
                                    (int) context.getResources().getDimension(R.dimen.top_margin_10), (int) context.getResources().getDimension(R.dimen.top_margin_5));
                            categoryViewHolder.mainLayout.setLayoutParams(lp);

                        } else {
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                            );
                            lp.setMargins((int) context.getResources().getDimension(R.dimen.top_margin_10), (int) context.getResources().getDimension(R.dimen.top_margin_5),
                                    (int) context.getResources().getDimension(R.dimen.top_margin_5), (int) context.getResources().getDimension(R.dimen.top_margin_5));
                            categoryViewHolder.mainLayout.setLayoutParams(lp);
                        }
                        // The line count is forced only when the config asks for more than one
                        // line; otherwise the layout's own setting stays.
                        if (categoryConfig.getTitle_max_line_count() > 1) {
                            categoryViewHolder.titleView.setLines(categoryConfig.getTitle_max_line_count());
                        }
                    }


                    // The compact type always drops the subtitle and thumbnail, overriding
                    // whatever the config decided above.
                    if (viewHolder.getItemViewType() == 3) {
                        categoryViewHolder.subtitleView.setVisibility(View.GONE);
                        isImageShow = false;
                    }

                    // Cancels any Glide load still pending for this recycled holder, so a bitmap
                    // fetched for an earlier row cannot land in this row's ImageView.
                    if (categoryViewHolder.thumbnailTarget != null) {
                        Glide.with(context).clear(categoryViewHolder.thumbnailTarget);
                        categoryViewHolder.thumbnailTarget = null;
                    }
                    if (isImageShow) {
                        // Width and height are in pixels, taken from the dimension resources or
                        // from itemWidth above.
                        categoryViewHolder.thumbnailView.getLayoutParams().width = imageSize;
                        categoryViewHolder.thumbnailView.getLayoutParams().height = imageSize;

                        ImageInfo imageInfo = categoryModel.getImageInfo();
                        if (imageInfo != null && !TextUtils.isEmpty(imageInfo.getSrc())) {
                            imageUrl = imageInfo.getSrc();
                        }

                        if (!TextUtils.isEmpty(imageUrl)) {
                            // The returned target is kept on the holder so that the next bind of
                            // this holder can clear it. The placeholder shows until the bitmap
                            // arrives.
                            categoryViewHolder.thumbnailTarget = Glide.with(context)
                                    .asBitmap()
                                    .load(imageUrl)
                                    .placeholder(R.drawable.new_no_img).into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {

                                    // For "circle", the bitmap is wrapped in a circular
                                    // RoundedBitmapDrawable; any other shape shows the raw bitmap.
                                    if (thumbnailShape.equals("circle")) {
                                        RoundedBitmapDrawable roundedBitmapDrawable =
                                                RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                                        roundedBitmapDrawable.setCircular(true);
                                        categoryViewHolder.thumbnailView.setImageDrawable(roundedBitmapDrawable);
                                    } else {
                                        categoryViewHolder.thumbnailView.setImageBitmap(bitmap);

                                    }

                                }

                                @Override
                                public void onLoadCleared(Drawable placeholder) {
                                    // Glide calls this when it releases the bitmap, so the view
                                    // switches back to the placeholder and stops holding a bitmap
                                    // that Glide may reuse.
                                    categoryViewHolder.thumbnailView.setImageDrawable(placeholder);
                                }

                                @Override
                                public void onLoadFailed(Drawable errorDrawable) {
                                    // On failure the no-image drawable is shown instead, made
                                    // circular when the shape is "circle" so it matches loaded
                                    // thumbnails.
                                    super.onLoadFailed(errorDrawable);
                                    if (thumbnailShape.equals("circle")) {
                                        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.new_no_img);
                                        RoundedBitmapDrawable roundedBitmapDrawable =
                                                RoundedBitmapDrawableFactory.create(context.getResources(), bm);
                                        roundedBitmapDrawable.setCircular(true);

                                        categoryViewHolder.thumbnailView.setImageDrawable(roundedBitmapDrawable);
                                    } else {
                                        categoryViewHolder.thumbnailView.setImageResource(R.drawable.new_no_img);

                                    }
                                }
                            });
                        } else {
                            // When there is no image URL, the same fallback drawable is shown
                            // without any network request.
                            if (thumbnailShape.equals("circle")) {
                                Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.new_no_img);
                                RoundedBitmapDrawable roundedBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(context.getResources(), bm);
                                roundedBitmapDrawable.setCircular(true);

                                categoryViewHolder.thumbnailView.setImageDrawable(roundedBitmapDrawable);
                            } else {
                                categoryViewHolder.thumbnailView.setImageResource(R.drawable.new_no_img);

                            }
                        }
                    } else {
                        categoryViewHolder.thumbnailView.setVisibility(View.GONE);
                    }

                    if (categoryConfig.isShow_title()) {
                        // Html.fromHtml renders entities and markup in category names as formatted
                        // text rather than raw tags.
                        categoryViewHolder.titleView.setText(Html.fromHtml(title));
                    } else {
                        categoryViewHolder.titleView.setVisibility(View.GONE);
                    }

                    // Runs after the config-wide text color, so a per-category text color wins
                    // over the theme's color.
                    ThemeModel themeModel = categoryModel.getTheme_model();
                    if (themeModel != null) {
                        if (!TextUtils.isEmpty(themeModel.getText_color())) {
                            try {
                                int color = Color.parseColor(themeModel.getText_color());
                                categoryViewHolder.titleView.setTextColor(color);
                            } catch (Exception ex) {
                            }
                        }
                    }

                    // Set again on every bind so the listener captures this row's categoryModel.
                    // The position argument is ignored, and the captured model decides what opens.
                    categoryViewHolder.setClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(View caller, int position, boolean isLongClick) {
                            AnalyticsLogger.log("CtgPg-RecyclerviewAdapterCategory-setClickListener-name-" + categoryModel.getCategory_name());
                            // When subcategories are shown on the product list page, every
                            // "category" row in the whole adapter list whose categoryType equals
                            // the category string resource is collected, the clicked one included,
                            // and handed over as the sibling list. Promo rows are skipped.
                            if (categoryConfig.isIs_Subcategories_on_plp()) {
                                ArrayList<CategoryModel> list = new ArrayList<>();
                                for (int i = 0; i < layoutModels.size(); i++) {
                                    LayoutModel layoutModel = layoutModels.get(i);
                                    switch (layoutModel.getType()) {
                                        case "category":
                                            if (layoutModel.getCategoryModel().getCategoryType().equalsIgnoreCase(context.getString(R.string.category))) {
                                                list.add(layoutModel.getCategoryModel());
                                            }
                                            break;
                                    }

                                }
                                appDetailsHelper.openCategoryWithSubcategories(context, categoryModel, categoryConfig, layoutId, "", sourceName, list);
                            } else {
                                appDetailsHelper.openCategory(context, categoryModel, categoryConfig, layoutId, "", sourceName);
                            }

                        }
                    });

                    break;

                case 1:
                    PromoBannerViewHolder promoBannerViewHolder = (PromoBannerViewHolder) viewHolder;

                    // A limit of 0 hides the strip and returns before any banner view is built.
                    if (layoutModel.getLimit() == 0) {
                        promoBannerViewHolder.container.setVisibility(View.GONE);
                        return;
                    }
                    // Layout id "2" lays banners side by side; every other promo layout stacks
                    // them vertically.
                    if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                        promoBannerViewHolder.container.setOrientation(LinearLayout.HORIZONTAL);
                    } else {
                        promoBannerViewHolder.container.setOrientation(LinearLayout.VERTICAL);
                    }
                    populatePromoLayout(promoBannerViewHolder.container, layoutModel);
                    break;
                case 2:
                    HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
                    // Header rows have only a name and a click action; the click opens the
                    // category with the adapter-wide layoutId and no subcategory list.
                    String header = categoryModel.getCategory_name();
                    final AppDetailsHelper appDetailsHelperHeader = AppDetailsHelper.getInstance();
                    headerViewHolder.headerView.setText(Html.fromHtml(header));
                    headerViewHolder.setClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(View caller, int position, boolean isLongClick) {
                            AnalyticsLogger.log("CtgPg-RecyclerviewAdapterCategory-setClickListener-name-" + categoryModel.getCategory_name());
                            appDetailsHelperHeader.openCategory(context, categoryModel, categoryConfig, CategoryRecyclerAdapter.this.layoutId, "", sourceName);
                        }
                    });
                    break;

            }


        } catch (Exception ex) {
            // Errors are reported in the background rather than crashing, so RecyclerView keeps
            // the partly bound row on screen.
            new ErrorReportTask(context, ex, ErrorTags.PRIMARY_TAG,
                    ErrorTags.SECONDARY_TAG, getClass().getSimpleName()).execute(new String[0]);
        }
    }

    @Override
    public int getItemCount() {
        return layoutModels.size();

    }

    /**
     * Its container is a LinearLayout that populatePromoLayout empties and refills on each bind.
     */
    public class PromoBannerViewHolder extends RecyclerView.ViewHolder {

        LinearLayout container;


        public PromoBannerViewHolder(View view) {
            super(view);

            container = (LinearLayout) view.findViewById(R.id.home_screen_collections_LinearLayout);
        }
    }

    /**
     * Builds one child view per banner inside the container. A null or empty banner list hides the
     * container. The loop reads the first getLimit() banners, so the list must hold at least that
     * many; a shorter list throws, and the exception reaches the handler in onBindViewHolder.
     */
    private void populatePromoLayout(LinearLayout container, LayoutModel layoutModel) {
        ArrayList<BannerModel> list = layoutModel.getList();

        if (list != null && list.size() > 0) {
            container.setVisibility(View.VISIBLE);
            // A recycled container still holds the banner views of an earlier row, so they are
            // removed before new ones are added.
            container.removeAllViews();


            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;

            float itemWeight = 0;
            if (layoutModel.getLimit() > 0) {
                // Each banner gets an equal weight share, for example limit 4 gives 0.25 each. A
                // limit of 0 or less leaves the weight at 0 and the loop does not run.
                itemWeight = (float) 1 / (float) layoutModel.getLimit();
            }

            for (int i = 0; i < layoutModel.getLimit(); i++) {
                final BannerModel bannerModel = list.get(i);

                final String bannerUrl = bannerModel.getBanner_url();
                // Banners with an empty URL get no view at all, so fewer children than the limit
                // can be added.
                if (!TextUtils.isEmpty(bannerUrl)) {
                    View view;
                    if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                        // Layout "2" uses the circle layout and shows the banner name under the
                        // image; other layouts show the image alone.
                        view = inflater.inflate(R.layout.home_page_new_collection_image_layout_for_circle, null);
                        final TextView titleTextView = (TextView) view.findViewById(R.id.home_page_collection_image_layout_textView);
                        if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                            titleTextView.setText(bannerModel.getBanner_name());
                            titleTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        view = inflater.inflate(R.layout.home_page_new_collection_image_layout, null);
                    }
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    param.weight = itemWeight;
                    view.setLayoutParams(param);
                    final ImageView gridImageView = (ImageView) view.findViewById(R.id.popular_offer_1);
                    // The loop index is stored as the tag so the click handler can report the
                    // banner's position to analytics.
                    view.setTag(i);
                    // The default image height is half the screen minus the bottom margin
                    // dimension.
                    int height = itemWidth - (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);

                    // In the layout_id_category_4 variant the tile gets a white background and a
                    // bottom margin, and the height becomes the full itemWidth.
                    if (!TextUtils.isEmpty(layoutId) && layoutId.equalsIgnoreCase(context.getString(R.string.layout_id_category_4))) {
                        final RelativeLayout outerRelativeLayout = (RelativeLayout) view.findViewById(R.id.home_page_collection_image_RelativeLayout);
                        outerRelativeLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) outerRelativeLayout.getLayoutParams();
                        layoutParams.setMargins(0, 0, 0, (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));
                        height = itemWidth;
                    }

                    // Only layouts "1" and "square" force the image height. The "square" height is
                    // the screen width minus twice the margin, for example 1080 - 2 × 30 = 1020 px
                    // when the margin resolves to 30 px. Layout "2" keeps the height from its XML.
                    if (layoutModel.getLayout_id().equalsIgnoreCase("1")) {
                        gridImageView.getLayoutParams().height = height;
                    } else if (layoutModel.getLayout_id().equalsIgnoreCase("square")) {
                        height = screenWidth - ((int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom) + (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));
                        gridImageView.getLayoutParams().height = height;
                    }

                    // Final copy so that the Picasso callbacks below can use the computed height.
                    final int imageSize = height;

                    // Gif banners go through Glide, which plays animated GIFs while Picasso does
                    // not. The timeout is 30000 ms, and a failed load shows icon_product_no_image.
                    if (!TextUtils.isEmpty(bannerModel.getImage_type()) && bannerModel.getImage_type().equals("gif")) {
                        Glide.with(context)
                                .load(bannerUrl).timeout(30000)
                                .error(R.drawable.icon_product_no_image)
                                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(gridImageView);
                    } else {
                        // A width of 0 tells Picasso to keep the aspect ratio while scaling to the
                        // target height.
                        picasso.load(bannerUrl).resize(0, imageSize).
                                into(gridImageView, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                    }

                                    @Override
                                    public void onError() {
                                        // retry with a transformation sized to the screen
                                        try {
                                            // If the retry also fails, the no-image icon is shown.
                                            // Exceptions thrown while starting the retry are
                                            // swallowed and leave the view as it is.
                                            picasso.load(bannerUrl).transform(new ImageTransformation(context,
                                                    screenWidth, imageSize)).
                                                    into(gridImageView, new Callback() {
                                                        @Override
                                                        public void onSuccess() {
                                                        }

                                                        @Override
                                                        public void onError() {
                                                            gridImageView.setImageResource(R.drawable.icon_product_no_image);
                                                        }

                                                    });
                                        } catch (Exception ex) {
                                        }
                                    }
                                });
                    }


                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Falls back to index 0 if the tag is missing or not a number, so
                            // opening the banner still goes ahead.
                            int index = 0;
                            try {
                                index = Integer.parseInt(view.getTag().toString());
                            } catch (Exception ex) {
                            }

                            openBanner(context.getString(R.string.tag_type_promo), bannerModel, index);
                        }
                    });
                    container.addView(view);
                }
            }
        } else {
            container.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the destination by comparing type_of_banner case-insensitively with string resources.
     * Webview opens an in-app container screen, external_webview opens a Custom Tab, product opens
     * product details, category, sub_categories and all_products open the product list, and
     * browser goes through BrowserHelper. Analytics is sent after any branch that did not throw,
     * even when nothing opened, for example a webview banner whose URL is empty.
     */
    private void openBanner(String tag, BannerModel bannerModel, int position) {
        try {
            AppDetailsHelper appDetailsHelper = AppDetailsHelper.getInstance();
            if (bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(R.string.webview))) {
                // An empty URL and the literal string "null" are both treated as having no URL.
                if (!TextUtils.isEmpty(bannerModel.getWeb_url()) && !bannerModel.getWeb_url().equalsIgnoreCase("null")) {
                    // The payload is passed as the "feature_details" string extra. It holds the
                    // banner name, or a single space when there is none, as feature_name, plus the
                    // container id, the app details, and the URL nested under elements_json as
                    // webview_url.
                    JSONObject object = new JSONObject();
                    if (!TextUtils.isEmpty(bannerModel.getBanner_name())) {
                        object.put("feature_name", bannerModel.getBanner_name());

                    } else {
                        object.put("feature_name", " ");
                    }
                    object.put("container_id", "4");
                    object.put("app_details", appDetailsHelper.getAppDetails(context));
                    JSONObject sliderJsonObject = new JSONObject();
                    sliderJsonObject.put("webview_url", bannerModel.getWeb_url());
                    object.put("elements_json", sliderJsonObject);

                    Intent intent = new Intent(context, MainActivityContainer.class);
                    intent.putExtra("feature_details", object.toString());
                    context.startActivity(intent);
                }

            } else if (bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(R.string.external_webview))) {
                if (!TextUtils.isEmpty(bannerModel.getWeb_url()) && !bannerModel.getWeb_url().equalsIgnoreCase("null")) {
                    Uri uri = Uri.parse(bannerModel.getWeb_url());
                    // The Custom Tab uses the app's primary color for its toolbar, shows the page
                    // title, uses a back-arrow close icon and adds the default share item.
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(appSettings.getPrimaryColor());
                    builder.setShowTitle(true);
                    builder.setCloseButtonIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.back_arrow));
                    builder.addDefaultShareMenuItem();
                    CustomTabsIntent customTabsIntent = builder.build();
                    customTabsIntent.launchUrl(context, uri);
                }
            } else if (bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(R.string.product))) {
                Intent intent = new Intent(context, ProductDetailsActivity.class);
                // The product is identified through the TAG extra built by AppDetailsHelper, with
                // ID fixed at 0.
                intent.putExtra("TAG", appDetailsHelper.getProductTag(bannerModel));
                intent.putExtra("ID", 0);
                context.startActivity(intent);

            } else if (bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(R.string.category))) {

                // The category, sub_categories and all_products branches build identical intents
                // that carry the banner id, its name as title, and its CategoryModel.
                Intent intent = new Intent(context, ProductActivity.class);
                intent.putExtra("ID", bannerModel.getBanner_id());
                intent.putExtra(context.getString(R.string.title), bannerModel.getBanner_name());
                intent.putExtra(context.getString(R.string.categorymodel), bannerModel.getCategoryModel());
                context.startActivity(intent);

            } else if (bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(R.string.sub_categories)) ||
                    bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(R.string.all_products))) {

                Intent intent = new Intent(context, ProductActivity.class);
                intent.putExtra("ID", bannerModel.getBanner_id());
                intent.putExtra(context.getString(R.string.title), bannerModel.getBanner_name());
                intent.putExtra(context.getString(R.string.categorymodel), bannerModel.getCategoryModel());
                context.startActivity(intent);

            } else if (bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(R.string.browser))) {
                // The browser branch passes the URL through without the empty or "null" check used
                // by the webview branches.
                BrowserHelper.INSTANCE.openUrl(context, bannerModel.getWeb_url());
            }
            // Position is the banner's index from its view tag, together with the promo tag passed
            // in by the click handler.
            eventLogger.sendBannerPromoAnalytics(context, tag, bannerModel, position);
        } catch (Exception ex) {
            new ErrorReportTask(context, ex, ErrorTags.PRIMARY_TAG,
                    ErrorTags.SECONDARY_TAG, getClass().getSimpleName()).execute(new String[0]);
        }
    }

    /**
     * Looks up its views by id once, and acts as the item view's own click listener, forwarding
     * each tap to the listener that onBindViewHolder installs.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        private TextView titleView;
        private TextView subtitleView;
        private ConstraintLayout mainLayout;
        private ImageView thumbnailView;
        private ImageView titleIcon;
        /**
         * Holds the pending Glide target for the thumbnail. It is null when no load was started or
         * after the last one was cleared.
         */
        private CustomTarget<Bitmap> thumbnailTarget;

        private OnItemClickListener clickListener;

        public CategoryViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.viewtype_category_title_textview);
            subtitleView = (TextView) itemView.findViewById(R.id.viewtype_category_sub_title_textview);
            mainLayout = (ConstraintLayout) itemView.findViewById(R.id.viewtype_category_main_relativeLayout);
            titleIcon = (ImageView) itemView.findViewById(R.id.viewtype_category_title_group_imageView);

            thumbnailView = (ImageView) itemView.findViewById(R.id.viewtype_category_imageView);

            itemView.setOnClickListener(this);
        }

        public void setClickListener(OnItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        @Override
        public void onClick(View v) {
            // Taps before any bind are ignored because the listener is still null. isLongClick is
            // always false, since only plain clicks are registered.
            if (clickListener != null) clickListener.onItemClick(v, getPosition(), false);
        }


    }

    // View holder for list header
    public class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView headerView;
        private TextView shadowView;
        private OnItemClickListener clickListener;


        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerView = (TextView) itemView.findViewById(R.id.txtListHeader);
            shadowView = (TextView) itemView.findViewById(R.id.textview_shadow);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Same forwarding as the category holder: a null listener ignores the tap, and
            // isLongClick is always false.
            if (clickListener != null) clickListener.onItemClick(v, getPosition(), false);
        }

        public void setClickListener(OnItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }


    }

    /**
     * Receives the clicked view, the holder's position and a long-click flag. Both holders here
     * always pass false for the flag, and the listeners set in bind ignore the position.
     */
    public interface OnItemClickListener {
        public void onItemClick(View caller, int position, boolean isLongClick);
    }


}
