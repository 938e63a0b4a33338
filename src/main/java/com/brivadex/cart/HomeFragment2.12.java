/*
 * Renders a configurable home screen from a list of LayoutModel sections. An inner RecyclerView
 * adapter picks a binding by each item's view type and fills banner pagers, image collections,
 * product shelves, tab banners and web or dynamic layouts into the matching view holder. Each bind
 * reads the section's limit, layout id, background color, timer and JSON extras to choose
 * visibility, orientation, margins and layout manager, then calls other methods that add views or
 * request products. The shared field firstVisibleIndex decides which section gets the leading
 * margin and moves forward past sections hidden by a limit of 0. A Messenger-backed handler routes
 * numbered messages, and banner taps reach handleBannerClick through one shared listener.
 */
package com.brivadex.cart;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.brivadex.R;
import com.brivadex.activities.ProductActivity;
import com.brivadex.logging.AppDetailsHelper;
import com.brivadex.logging.CartHost;
import com.kcode.autoscrollviewpager.view.AutoScrollViewPager;
import com.yarolegovich.discretescrollview.DSVOrientation;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import org.json.JSONObject;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.model.BannerModel;
import plobalapps.android.baselib.model.LayoutModel;

/**
 * Fragment whose fields are shared by the inner adapter and the message handler. layoutModels2
 * supplies every bound section, and firstVisibleIndex and adapterHolders persist across binds
 * rather than being reset per item.
 */
public class HomeFragment2 extends BaseFragment {

    /**
     * Pixel width used as the pager height for non-square banners and divided by four for dynamic
     * shelves. It defaults to 0, so a banner bound while it is still 0 gets a zero-height pager.
     */
    private int imageWidth;
    boolean isRefreshing2 = false;
    public boolean hasNewUpdates = false, isFirstLoad = false;
    private CartHost apiHelper;
    /**
     * Section list the adapter indexes by adapter position. onBindViewHolder reads it directly, so
     * it must hold an entry for every position the adapter reports.
     */
    public ArrayList<LayoutModel> layoutModels2;
    /**
     * Maps an adapter position, written as a decimal string such as "3", to the
     * CollectionViewHolder last bound there. Insertion order is kept, and rebinding the same
     * position replaces the value without moving its key.
     */
    private LinkedHashMap<String, LayoutAdapter.CollectionViewHolder> adapterHolders;
    private AppDetailsHelper productLoader;
    /**
     * Adapter position of the first section that is actually shown. A section bound with a limit
     * of 0 while sitting at this value pushes it forward by one, so the leading margin lands on
     * the next section. Example: sections 0 and 1 have limit 0 and bind in order, so the value
     * becomes 2 and section 2 gets the top margin. It only ever grows in this code, so the result
     * depends on hidden sections binding before the ones after them.
     */
    private int firstVisibleIndex = 0;
    private ProgressDialog progressDialog = null;
    /**
     * Gap in pixels placed under most sections. At its default of 0 those sections sit flush
     * against the next one.
     */
    int bottomMargin = 0;
    /**
     * One listener instance shared by every banner adapter. Its callback forwards the tapped
     * banner and its position to handleBannerClick, tagged with the banner type string resource.
     */
    private com.kcode.autoscrollviewpager.view.b_2.a_2 bannerListener = new com.kcode.autoscrollviewpager.view.b_2.a_2() {
        @Override
        public void a(int itemPosition, BannerModel imageModels2) {
            // getString needs the fragment to be attached, so this runs correctly only while the
            // fragment is attached.
            handleBannerClick(getString(R.string.tag_type_banner), imageModels2, itemPosition);
        }
    };
    /**
     * Wraps MessageHandler so that messages sent through this Messenger reach handleMessage. The
     * handler is built without an explicit Looper, so it takes the looper of the thread that
     * creates the fragment.
     */
    private final Messenger messenger = new Messenger(new MessageHandler());

    // Routes incoming messages to the fragment by their what code.
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message pMessage) {
            // Dispatch uses only the what field. Codes 9, 10, 55 and 59 each go to their own
            // handler method, and every other code falls through to Handler's default, which
            // ignores it.
            switch (pMessage.what) {
                case 9:
                    handleProductMessage(pMessage);
                    break;
                case 10:
                    handleWishlistMessage(pMessage);
                    break;

                case 55:
                    handleStatusMessage(pMessage);
                    break;

                case 59:
                    handleSearchMessage(pMessage);
                    break;
                default:
                    super.handleMessage(pMessage);
                    break;
            }
        }
    }

    // Binds each home screen section to its view holder by view type.
    public class LayoutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private int currentIndex = 0;


        /**
         * Keeps no child view references, so nothing is bound into it.
         */
        public class EmptyViewHolder extends RecyclerView.ViewHolder {
            public EmptyViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Looks up the pager, indicator row and banner container once per inflated view, so each
         * bind reuses them. bannerView is kept so the bind can tag the root view with this holder.
         */
        public class BannerViewHolder extends RecyclerView.ViewHolder {
            AutoScrollViewPager bannerPager;
            LinearLayout indicatorLayout;
            RelativeLayout bannerLayout;
            View bannerView;

            public BannerViewHolder(View bannerView) {
                super(bannerView);
                this.bannerView = bannerView;
                bannerPager = (AutoScrollViewPager) bannerView.findViewById(R.id.pager);
                bannerLayout = (RelativeLayout) bannerView.findViewById(R.id.banner_main_relative_layout);
                indicatorLayout = (LinearLayout) bannerView.findViewById(R.id.indicator);
            }
        }

        /**
         * Holder for view types 0, 1, 6, 7, 10, 11, 13, 14, 16 and 18. Every bind uses
         * collectionsLayout, and only type 14 touches bannerLayout. findViewById leaves a field
         * null when the inflated layout has no view with that id, so a layout used for type 14
         * must contain banner_main_relative_layout.
         */
        public class CollectionsViewHolder extends RecyclerView.ViewHolder {
            LinearLayout collectionsLayout;
            RelativeLayout viewAllLayout, bannerLayout;
            TextView viewAllText;
            LinearLayout indicatorLayout;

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
         * Holds the single row that view type 5 fills with either the vertical stack or the
         * staggered layout.
         */
        public class HorizontalViewHolder extends RecyclerView.ViewHolder {
            LinearLayout horizontalLayout;

            public HorizontalViewHolder(View itemView) {
                super(itemView);
                horizontalLayout = (LinearLayout) itemView.findViewById(R.id.home_staggered_view_horizontal_LinearLayout);
            }
        }

        /**
         * Chooses the binding by holder.getItemViewType(), not by any field of the model. The
         * holder created for each view type must therefore be the class cast in its case, or the
         * cast throws ClassCastException. Most cases first handle a limit of 0 by hiding the
         * section and advancing firstVisibleIndex, then apply first-section margins, then delegate
         * to a filler method. The early returns simply leave the method, since nothing follows the
         * switch.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // Anonymous click listeners below capture this final model, so except where a listener
            // looks up the position again, a tap uses the model that was bound at that moment.
            final LayoutModel layoutModel = layoutModels2.get(position);
            switch (holder.getItemViewType()) {
                case 0:
                case 1:
                // Image collection sections. A limit of 0 hides them; otherwise layout id "2" lays
                // children side by side, any other id stacks them vertically, and
                // addCollectionImages fills the row.
                case 7: {
                    CollectionsViewHolder collectionsHolder = (CollectionsViewHolder) holder;
                    // The color string must be in a form Color.parseColor accepts, such as
                    // "#FF0000". A null or empty value leaves whatever background the view already
                    // had.
                    if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                        collectionsHolder.collectionsLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                    }
                    if (layoutModel.getLimit() == 0) {
                        collectionsHolder.collectionsLayout.setVisibility(View.GONE);
                        // Compares the model's own position field with firstVisibleIndex, while
                        // the margin check below compares the adapter position. The two numberings
                        // are expected to match for a skipped section to pass the margin on.
                        if (layoutModel.getPosition() == firstVisibleIndex) {
                            firstVisibleIndex += 1;
                        }
                        return;
                    }

                    // Only the first shown section gets leading margins. Layout "2" uses
                    // home_layout_2_margin_bottom on all four sides, and other layouts use it on
                    // top only. The params object is the one already on the view and is edited in
                    // place before being set back.
                    if (position == firstVisibleIndex) {
                        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) (collectionsHolder.collectionsLayout.getLayoutParams());
                        if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                            contentParams.setMargins((int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom),
                                    (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom),
                                    (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom),
                                    (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));
                        } else {
                            contentParams.setMargins(0, (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, 0);
                        }
                        collectionsHolder.collectionsLayout.setLayoutParams(contentParams);
                    }

                    // Orientation is set before addCollectionImages runs, so the children it adds
                    // follow it. The comparison ignores case, so "2" is the only value that means
                    // horizontal.
                    if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                        collectionsHolder.collectionsLayout.setOrientation(LinearLayout.HORIZONTAL);
                    } else {
                        collectionsHolder.collectionsLayout.setOrientation(LinearLayout.VERTICAL);
                    }

                    addCollectionImages(collectionsHolder.collectionsLayout, layoutModel);
                }
                break;
                case 2:
                // Banner pager sections for view types 2 and 12.
                case 12: {
                    final BannerViewHolder bannerHolder = (BannerViewHolder) holder;
                    // Marks the holder non-recyclable, so RecyclerView never rebinds it to another
                    // position. Each banner keeps the pager, adapter and page listener created for
                    // it.
                    bannerHolder.setIsRecyclable(false);

                    // Banners fall back to white when no color is given, while collection sections
                    // above keep their previous background.
                    if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                        bannerHolder.bannerLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                    } else {
                        bannerHolder.bannerLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white_color));
                    }

                    // A limit of 0 hides only the pager and the dots. The container stays in
                    // place, and the holder is still tagged at the end.
                    if (layoutModel.getLimit() == 0) {
                        bannerHolder.bannerPager.setVisibility(View.GONE);
                        bannerHolder.indicatorLayout.setVisibility(View.GONE);
                        if (layoutModel.getPosition() == firstVisibleIndex) {
                            firstVisibleIndex += 1;
                        }
                    } else {
                        // Dynamic shelves size the pager from a quarter of imageWidth. With
                        // imageWidth 1080 and a shelf multiplier of 2, dynamicWidth is 270 and the
                        // height is 540. A limit of 0 never reaches here, so a positive limit
                        // applies the multiplier and a negative one leaves the height at 270.
                        if (layoutModel.getType().equals("banner_dynamic_shelf")) {
                            int dynamicWidth = (imageWidth / 4);
                            int dynamicHeight = dynamicWidth;
                            if (layoutModel.getLimit() > 0)
                                dynamicHeight = dynamicWidth * layoutModel.getShelf_multiplier();

                            bannerHolder.bannerPager.getLayoutParams().height = dynamicHeight;
                        } else {
                            // Square banners take the screen width in pixels as their height, so
                            // on a 1080-pixel-wide screen the pager is 1080 by 1080. Other banners
                            // use imageWidth.
                            if (layoutModel.getLayout_id().equalsIgnoreCase("square")) {
                                int squareWidth = getResources().getDisplayMetrics().widthPixels;
                                bannerHolder.bannerPager.getLayoutParams().height = squareWidth;
                            } else
                                bannerHolder.bannerPager.getLayoutParams().height = imageWidth;
                        }

                        // extra_details is parsed as a JSON string, and only its
                        // indicator_position key is read. "bottom_overlap" lays the dots over the
                        // bottom edge of the pager, centered and lifted by top_margin_2. "none"
                        // hides them. Any other value, a missing or null key, or unparsable JSON
                        // keeps the indicator where the layout places it, because the exception is
                        // caught and ignored.
                        if (!TextUtils.isEmpty(layoutModel.getExtra_details())) {

                            try {
                                JSONObject jsonObject = new JSONObject(layoutModel.getExtra_details());
                                String indicatorPosition;
                                if (!jsonObject.isNull("indicator_position")) {
                                    indicatorPosition = jsonObject.getString("indicator_position");
                                    switch (indicatorPosition) {
                                        case "bottom_overlap": {
                                            // Fresh params replace the ones from the layout file,
                                            // so any rule or margin the XML gave the indicator is
                                            // dropped. ALIGN_BOTTOM is tied to the pager's id,
                                            // which the layout must define for the rule to take
                                            // hold.
                                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                                    RelativeLayout.LayoutParams.WRAP_CONTENT);

                                            layoutParams.removeRule(RelativeLayout.BELOW);
                                            layoutParams.bottomMargin = (int) context.getResources().getDimension(R.dimen.top_margin_2);
                                            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, bannerHolder.bannerPager.getId());
                                            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                            bannerHolder.indicatorLayout.setLayoutParams(layoutParams);
                                        }
                                        break;
                                        case "none": {
                                            bannerHolder.indicatorLayout.setVisibility(View.GONE);
                                        }
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }

                        // Parses the timer string as an integer. "5" gives 5, while an empty value
                        // or text that is not an integer, such as "2.5", gives 0.
                        int timer;
                        if (!TextUtils.isEmpty(layoutModel.getTimer())) {
                            try {
                                timer = Integer.parseInt(layoutModel.getTimer());
                            } catch (Exception e) {
                                e.getMessage();
                                timer = 0;
                            }
                        } else {
                            timer = 0;
                        }


                        // Gives the container fresh full-width params with only bottomMargin
                        // beneath, replacing any margins from the layout file.
                        RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        bannerParams.setMargins(0, 0, 0, bottomMargin);
                        bannerHolder.bannerLayout.setLayoutParams(bannerParams);

                        // Builds the banner adapter from the section and the shared
                        // bannerListener. Its per-image callback is overridden with an empty body,
                        // so nothing extra is done to each image there.
                        com.kcode.autoscrollviewpager.view.b_2 mAdapter = new com.kcode.autoscrollviewpager.view.b_2(context, layoutModel, bannerListener) {
                            @Override
                            public void a(ImageView img, int itemPosition, BannerModel item) {

                            }

                        };

                        // The timer is passed multiplied by 1000, so "5" goes in as 5000 and an
                        // unparsed timer as 0.
                        bannerHolder.bannerPager.a(mAdapter, timer * 1000);
                        mAdapter.a();

                        // Draws the first set of dots with index 0 selected. A limit of 0 never
                        // reaches this line.
                        if (layoutModel.getLimit() > 0)
                            addIndicatorDots(bannerHolder.indicatorLayout, layoutModel.getLimit(), 0);

                        // Redraws the dots on every page change.
                        mAdapter.b.addOnPageChangeListener(new com.viewpagerindicator.a_2() {
                            @Override
                            public void onPageScrolled(int i, float v, int i2) {
                            }

                            @Override
                            public void onPageSelected(int i) {
                                // The page index is reduced modulo the limit, so an index past the
                                // banner count still maps onto a dot. With a limit of 3, page 7
                                // selects dot 1. This divides by the limit, which is nonzero on
                                // this branch.
                                int currentPosition = i % layoutModel.getLimit();
                                addIndicatorDots(bannerHolder.indicatorLayout, layoutModel.getLimit(), currentPosition);
                            }

                            @Override
                            public void onPageScrollStateChanged(int i) {

                            }
                        });

                    }

                    // Tags the root view with its holder, so code that has only the view can reach
                    // the pager and indicator. This also happens when the limit is 0.
                    bannerHolder.bannerView.setTag(bannerHolder);
                }
                break;
                // Horizontal sections. Unlike the other types, a limit of 0 advances
                // firstVisibleIndex but neither hides the row nor returns, so the row is still
                // bound.
                case 5: {
                    if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                        ((HorizontalViewHolder) holder).horizontalLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                    }

                    if (layoutModel.getLimit() == 0 && layoutModel.getPosition() == firstVisibleIndex) {
                        firstVisibleIndex += 1;
                    }
                    // The match is exact and case-sensitive. Only the id spelled
                    // "horizantal_large" goes to bindVerticalStack; every other id, including
                    // "horizontal_large", goes to bindStaggeredLayout.
                    if (layoutModel.getLayout_id().equals("horizantal_large")) {
                        bindVerticalStack((HorizontalViewHolder) holder, layoutModel);
                    } else {
                        bindStaggeredLayout((HorizontalViewHolder) holder, layoutModel);
                    }
                }
                break;
                case 3:
                case 8:
                // Product shelves for view types 3, 8 and 19 share the header, margin and
                // layout-manager setup. They differ only in the extras a tap adds for type 8 and
                // in which loader runs at the end.
                case 19: {
                    final CollectionViewHolder collectionHolder = (CollectionViewHolder) holder;
                    if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                        collectionHolder.contentLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                    }

                    // A limit of 0 hides the whole content block and skips every loader call
                    // below.
                    if (layoutModel.getLimit() == 0) {
                        collectionHolder.contentLayout.setVisibility(View.GONE);
                        if (layoutModel.getPosition() == firstVisibleIndex) {
                            firstVisibleIndex += 1;
                        }
                        return;
                    }

                    // An empty name hides the title text but not yet its row. The row is hidden
                    // further down only when the view-all text is also gone.
                    if (!TextUtils.isEmpty(layoutModel.getName())) {
                        collectionHolder.titleText.setVisibility(View.VISIBLE);
                        collectionHolder.titleText.setText(layoutModel.getName());

                    } else {
                        collectionHolder.titleText.setVisibility(View.GONE);
                    }

                    // Label rule: a non-empty "lable" value is shown as the view-all text, an
                    // empty one hides it, and a missing key leaves its visibility unchanged. A
                    // null extras object shows the view-all text with whatever text it already
                    // holds. A JSON error is caught and ignored.
                    if (layoutModel.getExtra_details_object() != null) {
                        try {
                            JSONObject extraObject = layoutModel.getExtra_details_object();
                            if (extraObject.has("lable")) {
                                if (!TextUtils.isEmpty(extraObject.getString("lable"))) {
                                    collectionHolder.viewAllText.setVisibility(View.VISIBLE);
                                    collectionHolder.viewAllText.setText(extraObject.getString("lable"));

                                } else {
                                    collectionHolder.viewAllText.setVisibility(View.GONE);
                                }

                            }
                        } catch (Exception ignored) {
                        }
                    } else {
                        collectionHolder.viewAllText.setVisibility(View.VISIBLE);
                    }

                    // Runs after the label rule, so it reads the view-all visibility just decided.
                    // The title row is hidden only when both the name and the label are empty.
                    if (TextUtils.isEmpty(layoutModel.getName())) {
                        if (collectionHolder.viewAllText.getVisibility() == View.GONE)
                            collectionHolder.titleLayout.setVisibility(View.GONE);
                    }

                    // Leading margins for the first shown section: the home margin on the top and
                    // sides, and bottomMargin at the bottom. Branches "1", "horizontal_scroll",
                    // "horizontal_grid" and "horizontal_carousel" replace contentLayout's params
                    // further down, so this margin lasts only for layout "2" and unknown ids.
                    if (position == firstVisibleIndex) {
                        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) (collectionHolder.contentLayout.getLayoutParams());
                        int margin = (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
                        contentParams.setMargins(margin, margin, margin, bottomMargin);
                        collectionHolder.contentLayout.setLayoutParams(contentParams);
                    }

                    // The view-more row opens ProductActivity for this section, passing its
                    // category model, its name as the title, and its id under "ID".
                    collectionHolder.viewMoreLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, ProductActivity.class);
                            intent.putExtra(getString(R.string.categorymodel), layoutModel.getCategoryModel());
                            intent.putExtra(getString(R.string.title), layoutModel.getName());
                            intent.putExtra("ID", layoutModel.getId());

                            // The view type is read when the tap happens. Type 8 adds a TAG extra
                            // and a fresh LayoutModel holding only the copied fields, so products,
                            // colors and other section data are not put into the intent. The
                            // source page extra is added only on this path.
                            if (holder.getItemViewType() == 8) {
                                intent.putExtra("TAG", "LIMESPOT");
                                LayoutModel limespotModel = new LayoutModel();
                                limespotModel.setLimit(layoutModel.getLimit());
                                limespotModel.setType(layoutModel.getType());
                                limespotModel.setOriginalLimit(layoutModel.getOriginalLimit());
                                limespotModel.setId(layoutModel.getId());
                                limespotModel.setLayout_id(layoutModel.getLayout_id());
                                limespotModel.setName(layoutModel.getName());
                                limespotModel.setExtra_details(layoutModel.getExtra_details());
                                limespotModel.setCategoryModel(layoutModel.getCategoryModel());
                                limespotModel.setPosition(layoutModel.getPosition());
                                limespotModel.setTimer(layoutModel.getTimer());
                                intent.putExtra("LIMESPOT", limespotModel);
                                intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_home));
                            }
                            startActivity(intent);
                            // Called right after startActivity so the slide transition applies to
                            // this launch rather than the default one.
                            getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                    });

                    // With caching disabled, products from an earlier load are dropped. This sends
                    // the loading-state check below into its null branch.
                    if (layoutModel.isCache_disabled()) {
                        layoutModel.setProductModel(null);
                    }

                    // The layout id picks the product list style. The match is exact and
                    // case-sensitive, and an unknown id leaves both recyclers as the holder last
                    // had them.
                    switch (layoutModel.getLayout_id()) {
                        case "1": {
                            ProductAdapter verticalAdapter = new ProductAdapter(layoutModel);
                            // Two-column vertical grid.
                            GridLayoutManager verticalLayoutManager = new GridLayoutManager(getActivity(), 2);

                            collectionHolder.collectionRecycler.setLayoutManager(verticalLayoutManager);

                            // Tells RecyclerView that adapter changes won't change the recycler's
                            // own size, so it can skip a full relayout when items change.
                            collectionHolder.collectionRecycler.setHasFixedSize(true);

                            // Follows the locale's text direction only once a language has been
                            // chosen, so right-to-left languages mirror the grid. The horizontal
                            // layouts below force left-to-right instead.
                            if (AppConfig.settings.getSelectedLanguage() != null) {
                                collectionHolder.collectionRecycler.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
                            }

                            collectionHolder.collectionRecycler.setAdapter(verticalAdapter);
                            collectionHolder.centerZoomRecycler.setVisibility(View.GONE);
                            collectionHolder.collectionRecycler.setVisibility(View.VISIBLE);
                            // Hidden first, then shown again only if the label check below finds a
                            // non-empty "lable". This branch also toggles the whole view-more row,
                            // which the header rule above leaves alone.
                            collectionHolder.viewAllText.setVisibility(View.GONE);
                            collectionHolder.topSeparator.setVisibility(View.VISIBLE);

                            if (layoutModel.getExtra_details_object() != null) {
                                try {
                                    JSONObject extraObject = layoutModel.getExtra_details_object();
                                    if (extraObject.has("lable")) {
                                        if (!TextUtils.isEmpty(extraObject.getString("lable"))) {
                                            collectionHolder.viewAllText.setVisibility(View.VISIBLE);
                                            collectionHolder.viewMoreLayout.setVisibility(View.VISIBLE);
                                            collectionHolder.viewAllText.setText(extraObject.getString("lable"));
                                        } else {
                                            collectionHolder.viewMoreLayout.setVisibility(View.GONE);
                                            collectionHolder.viewAllText.setVisibility(View.GONE);
                                        }
                                    }
                                } catch (Exception ignored) {
                                }
                            } else {
                                collectionHolder.viewMoreLayout.setVisibility(View.VISIBLE);
                            }

                            // Requests the NORMAL style on the title's current typeface. The
                            // horizontal grid and carousel branches request BOLD on the same view.
                            collectionHolder.titleText.setTypeface(collectionHolder.titleText.getTypeface(), Typeface.NORMAL);

                            // Fresh full-width params replace any margins the recycler had from
                            // earlier binds. The content block then gets side margins plus
                            // bottomMargin, which drops the first-section top margin set above.
                            RelativeLayout.LayoutParams recyclerViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            collectionHolder.collectionRecycler.setLayoutParams(recyclerViewLayoutParams);

                            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            relativeParams.setMargins((int) getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, (int) getResources().getDimension(R.dimen.home_layout_2_margin_bottom), bottomMargin);
                            collectionHolder.contentLayout.setLayoutParams(relativeParams);

                            // Keeps the adapter on the holder and records the holder under its
                            // position, so it can be found by position later.
                            collectionHolder.adapter = verticalAdapter;

                            adapterHolders.put(String.valueOf(position), collectionHolder);
                        }
                        break;
                        // Single-column grid. Unlike layout "1", it leaves the margins, separator
                        // and view-more row as they were.
                        case "2": {
                            collectionHolder.centerZoomRecycler.setVisibility(View.GONE);
                            collectionHolder.collectionRecycler.setVisibility(View.VISIBLE);
                            ProductAdapter verticalAdapter = new ProductAdapter(layoutModel);
                            GridLayoutManager verticalLayoutManager = new GridLayoutManager(getActivity(), 1);

                            collectionHolder.collectionRecycler.setLayoutManager(verticalLayoutManager);
                            collectionHolder.collectionRecycler.setHasFixedSize(true);
                            if (AppConfig.settings.getSelectedLanguage() != null) {
                                collectionHolder.collectionRecycler.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
                            }
                            collectionHolder.viewAllText.setVisibility(View.GONE);
                            collectionHolder.collectionRecycler.setAdapter(verticalAdapter);
                            collectionHolder.adapter = verticalAdapter;
                            collectionHolder.titleText.setTypeface(collectionHolder.titleText.getTypeface(), Typeface.NORMAL);

                            adapterHolders.put(String.valueOf(position), collectionHolder);

                        }
                        break;
                        case "horizontal_scroll": {
                            collectionHolder.centerZoomRecycler.setVisibility(View.GONE);
                            collectionHolder.collectionRecycler.setVisibility(View.VISIBLE);
                            // The only shelf built with the two-argument ProductAdapter
                            // constructor, passing 1.
                            ProductAdapter verticalAdapter = new ProductAdapter(layoutModel, 1);
                            LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

                            collectionHolder.collectionRecycler.setLayoutManager(verticalLayoutManager);
                            collectionHolder.collectionRecycler.setHasFixedSize(true);
                            // Forces left-to-right even when a language is selected, so the row
                            // fills from the left edge in every locale.
                            collectionHolder.collectionRecycler.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                            collectionHolder.collectionRecycler.setAdapter(verticalAdapter);
                            collectionHolder.titleText.setTypeface(collectionHolder.titleText.getTypeface(), Typeface.NORMAL);
                            collectionHolder.viewAllText.setVisibility(View.GONE);

                            // Wrap-content recycler with top_margin_10 on the left and bottom,
                            // top_margin_5 on the right, and no top margin.
                            RelativeLayout.LayoutParams recyclerViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            recyclerViewLayoutParams.setMargins((int) context.getResources().getDimension(R.dimen.top_margin_10), 0, (int) context.getResources().getDimension(R.dimen.top_margin_5), (int) context.getResources().getDimension(R.dimen.top_margin_10));
                            collectionHolder.collectionRecycler.setLayoutParams(recyclerViewLayoutParams);
                            collectionHolder.adapter = verticalAdapter;
                            collectionHolder.topSeparator.setVisibility(View.GONE);
                            collectionHolder.viewMoreLayout.setVisibility(View.GONE);

                            // Content params are reset to a bottom gap only, replacing the
                            // first-section margins set above.
                            RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            contentParams.setMargins(0, 0, 0, bottomMargin);
                            collectionHolder.contentLayout.setLayoutParams(contentParams);

                            // The background is applied again here with a white fallback, so a
                            // recycled holder never keeps an earlier section's color on this
                            // layout.
                            if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                                collectionHolder.contentLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                            } else {
                                collectionHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white_color));
                            }

                            adapterHolders.put(String.valueOf(position), collectionHolder);

                        }
                        break;
                        // Horizontal grid whose row count comes from the model.
                        case "horizontal_grid": {
                            collectionHolder.centerZoomRecycler.setVisibility(View.GONE);
                            collectionHolder.collectionRecycler.setVisibility(View.VISIBLE);

                            ProductAdapter verticalAdapter = new ProductAdapter(layoutModel);
                            int spanCount = layoutModel.getRowCount();

                            // A count of 3 gives three rows scrolling sideways. A count of 0, 1 or
                            // any negative number gives a single row.
                            if (spanCount <= 1)
                                spanCount = 1;

                            GridLayoutManager verticalLayoutManager = new GridLayoutManager(context, spanCount, LinearLayoutManager.HORIZONTAL, false);

                            collectionHolder.collectionRecycler.setLayoutManager(verticalLayoutManager);

                            collectionHolder.collectionRecycler.setHasFixedSize(true);

                            collectionHolder.collectionRecycler.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

                            collectionHolder.collectionRecycler.setAdapter(verticalAdapter);

                            RelativeLayout.LayoutParams recyclerViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);

                            recyclerViewLayoutParams.setMargins((int) context.getResources().getDimension(R.dimen.top_margin_10), 0, (int) context.getResources().getDimension(R.dimen.top_margin_5), (int) context.getResources().getDimension(R.dimen.top_margin_10));
                            collectionHolder.collectionRecycler.setLayoutParams(recyclerViewLayoutParams);

                            collectionHolder.titleText.setTypeface(collectionHolder.titleText.getTypeface(), Typeface.BOLD);

                            collectionHolder.adapter = verticalAdapter;
                            collectionHolder.topSeparator.setVisibility(View.GONE);
                            collectionHolder.viewMoreLayout.setVisibility(View.GONE);

                            RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            contentParams.setMargins(0, 0, 0, bottomMargin);
                            collectionHolder.contentLayout.setLayoutParams(contentParams);
                            if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                                collectionHolder.contentLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                            } else {
                                collectionHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white_color));
                            }

                            // Here the title row, not the view-more row, opens the product screen.
                            collectionHolder.titleLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Looks up the model at the holder's current binding position
                                    // when tapped, so it follows whichever section is shown there
                                    // now rather than the one captured at bind time.
                                    LayoutModel layoutModel1 = layoutModels2.get(holder.getBindingAdapterPosition());

                                    Intent intent = new Intent(context, ProductActivity.class);
                                    intent.putExtra(getString(R.string.categorymodel), layoutModel1.getCategoryModel());
                                    intent.putExtra(getString(R.string.title), layoutModel1.getName());
                                    intent.putExtra("ID", layoutModel1.getId());

                                    if (holder.getItemViewType() == 8) {
                                        intent.putExtra("TAG", "LIMESPOT");
                                        LayoutModel limespotModel = new LayoutModel();
                                        limespotModel.setLimit(layoutModel1.getLimit());
                                        limespotModel.setType(layoutModel1.getType());
                                        limespotModel.setOriginalLimit(layoutModel1.getOriginalLimit());
                                        limespotModel.setId(layoutModel1.getId());
                                        limespotModel.setLayout_id(layoutModel1.getLayout_id());
                                        limespotModel.setName(layoutModel1.getName());
                                        limespotModel.setExtra_details(layoutModel1.getExtra_details());
                                        limespotModel.setCategoryModel(layoutModel1.getCategoryModel());
                                        limespotModel.setPosition(layoutModel1.getPosition());
                                        limespotModel.setTimer(layoutModel1.getTimer());
                                        intent.putExtra("LIMESPOT", limespotModel);
                                        intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                    }
                                    startActivity(intent);
                                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                                }
                            });

                            adapterHolders.put(String.valueOf(position), collectionHolder);
                        }
                        break;
                        // The carousel shows the center-zoom recycler and hides the plain one.
                        // Items transition in 150 ms, and the scale transformer is built with a
                        // 0.8f argument.
                        case "horizontal_carousel": {
                            ProductAdapter carouselAdapter = new ProductAdapter(layoutModel);
                            collectionHolder.collectionRecycler.setVisibility(View.GONE);
                            collectionHolder.centerZoomRecycler.setVisibility(View.VISIBLE);

                            collectionHolder.titleText.setTypeface(collectionHolder.titleText.getTypeface(), Typeface.BOLD);
                            collectionHolder.centerZoomRecycler.setOrientation(DSVOrientation.HORIZONTAL);
                            collectionHolder.centerZoomRecycler.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                            collectionHolder.centerZoomRecycler.setAdapter(carouselAdapter);
                            collectionHolder.centerZoomRecycler.setItemTransitionTimeMillis(150);
                            collectionHolder.centerZoomRecycler.setItemTransformer(new ScaleTransformer.Builder()
                                    .a(0.8f)
                                    .build());

                            // Passes the model's stored selected position to the carousel on every
                            // bind.
                            collectionHolder.centerZoomRecycler.c(layoutModel.getSelected_postion());


                            RelativeLayout.LayoutParams recyclerViewLayoutParamsCarousel = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            collectionHolder.collectionRecycler.setLayoutParams(recyclerViewLayoutParamsCarousel);

                            collectionHolder.adapter = carouselAdapter;
                            collectionHolder.topSeparator.setVisibility(View.GONE);
                            collectionHolder.viewMoreLayout.setVisibility(View.GONE);

                            // As in the other horizontal branches, only bottomMargin is kept under
                            // the content, and the background falls back to white.
                            RelativeLayout.LayoutParams carouselContentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            carouselContentParams.setMargins(0, 0, 0, bottomMargin);
                            collectionHolder.contentLayout.setLayoutParams(carouselContentParams);
                            if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                                collectionHolder.contentLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                            } else {
                                collectionHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white_color));
                            }

                            // Unlike the grid's listener, this one uses the model captured at bind
                            // time.
                            collectionHolder.titleLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(context, ProductActivity.class);
                                    intent.putExtra(getString(R.string.categorymodel), layoutModel.getCategoryModel());
                                    intent.putExtra(getString(R.string.title), layoutModel.getName());
                                    intent.putExtra("ID", layoutModel.getId());

                                    if (holder.getItemViewType() == 8) {
                                        intent.putExtra("TAG", "LIMESPOT");
                                        LayoutModel limespotModel = new LayoutModel();
                                        limespotModel.setLimit(layoutModel.getLimit());
                                        limespotModel.setType(layoutModel.getType());
                                        limespotModel.setOriginalLimit(layoutModel.getOriginalLimit());
                                        limespotModel.setId(layoutModel.getId());
                                        limespotModel.setLayout_id(layoutModel.getLayout_id());
                                        limespotModel.setName(layoutModel.getName());
                                        limespotModel.setExtra_details(layoutModel.getExtra_details());
                                        limespotModel.setCategoryModel(layoutModel.getCategoryModel());
                                        limespotModel.setPosition(layoutModel.getPosition());
                                        limespotModel.setTimer(layoutModel.getTimer());
                                        intent.putExtra("LIMESPOT", limespotModel);
                                        intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                    }
                                    startActivity(intent);
                                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                }
                            });

                            adapterHolders.put(String.valueOf(position), collectionHolder);
                        }
                        break;
                        default:
                            break;
                    }

                    // Loading state. An empty product list shows the progress view. A non-empty
                    // list hides progress and shows the content. A null list shows both only when
                    // caching is disabled; with caching on, it leaves both as they were.
                    if (layoutModel.getProductModel() != null) {
                        if (layoutModel.getProductModel().size() == 0) {
                            collectionHolder.progressLayout.setVisibility(View.VISIBLE);
                        } else {

                            collectionHolder.progressLayout.setVisibility(View.GONE);
                            collectionHolder.contentLayout.setVisibility(View.VISIBLE);

                        }
                    } else {
                        if (layoutModel.isCache_disabled()) {
                            collectionHolder.progressLayout.setVisibility(View.VISIBLE);
                            collectionHolder.contentLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    // Every bind starts a fetch. Type 8 queues its own request, type 19 loads
                    // products straight into this holder and hides view-more, and type 3 requests
                    // collection products. Scrolling a shelf away and back binds it again and
                    // repeats the call.
                    if (holder.getItemViewType() == 8) {
                        queueLimespotRequest(layoutModel);
                    } else {
                        if (holder.getItemViewType() == 19) {
                            loadProducts(layoutModel, collectionHolder);
                            collectionHolder.viewMoreLayout.setVisibility(View.GONE);
                        } else
                            requestCollectionProducts(layoutModel);
                    }
                }
                break;
                // Type 4 shelves follow the same layout branches as type 3 but skip the top-level
                // background color, the label rule and locale direction. They hide view-more,
                // always set the title even when it is empty, and finish with requestProducts.
                case 4: {
                    final CollectionViewHolder collectionHolder = (CollectionViewHolder) holder;
                    if (layoutModel.getLimit() == 0) {
                        collectionHolder.contentLayout.setVisibility(View.GONE);
                        if (layoutModel.getPosition() == firstVisibleIndex) {
                            firstVisibleIndex += 1;
                        }
                        return;
                    }
                    if (position == firstVisibleIndex) {
                        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) (collectionHolder.contentLayout.getLayoutParams());
                        int margin = (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
                        contentParams.setMargins(margin, margin, margin, bottomMargin);
                        collectionHolder.contentLayout.setLayoutParams(contentParams);
                    }

                    collectionHolder.titleText.setText(layoutModel.getName());
                    collectionHolder.viewMoreLayout.setVisibility(View.GONE);
                    // One adapter is built before the switch and used by every branch except
                    // horizontal_grid and horizontal_carousel, which create their own.
                    ProductAdapter verticalAdapter = new ProductAdapter(layoutModel);
                    switch (layoutModel.getLayout_id()) {
                        case "1": {
                            GridLayoutManager verticalLayoutManager = new GridLayoutManager(getActivity(), 2);
                            collectionHolder.collectionRecycler.setLayoutManager(verticalLayoutManager);
                            collectionHolder.collectionRecycler.setHasFixedSize(true);

                            collectionHolder.centerZoomRecycler.setVisibility(View.GONE);
                            collectionHolder.collectionRecycler.setVisibility(View.VISIBLE);
                            collectionHolder.viewAllText.setVisibility(View.GONE);
                            collectionHolder.topSeparator.setVisibility(View.VISIBLE);

                            RelativeLayout.LayoutParams recyclerViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            collectionHolder.collectionRecycler.setLayoutParams(recyclerViewLayoutParams);

                            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            relativeParams.setMargins((int) getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, (int) getResources().getDimension(R.dimen.home_layout_2_margin_bottom), bottomMargin);
                            collectionHolder.contentLayout.setLayoutParams(relativeParams);

                            // Marks the model as decorated before attaching the adapter. Every
                            // layout branch except horizontal_grid and horizontal_carousel does
                            // this.
                            layoutModel.setIs_item_decorated(true);
                            collectionHolder.collectionRecycler.setAdapter(verticalAdapter);
                            collectionHolder.adapter = verticalAdapter;
                            adapterHolders.put(String.valueOf(position), collectionHolder);

                        }
                        break;
                        case "2": {
                            GridLayoutManager verticalLayoutManager = new GridLayoutManager(getActivity(), 1);
                            collectionHolder.centerZoomRecycler.setVisibility(View.GONE);
                            collectionHolder.collectionRecycler.setVisibility(View.VISIBLE);
                            collectionHolder.viewAllText.setVisibility(View.GONE);
                            collectionHolder.collectionRecycler.setLayoutManager(verticalLayoutManager);
                            collectionHolder.collectionRecycler.setHasFixedSize(true);

                            layoutModel.setIs_item_decorated(true);

                            collectionHolder.collectionRecycler.setAdapter(verticalAdapter);
                            collectionHolder.adapter = verticalAdapter;
                            adapterHolders.put(String.valueOf(position), collectionHolder);

                        }
                        break;
                        case "horizontal_scroll": {
                            collectionHolder.centerZoomRecycler.setVisibility(View.GONE);
                            collectionHolder.collectionRecycler.setVisibility(View.VISIBLE);
                            // Same horizontal setup as type 3: forced left-to-right, wrap-content
                            // recycler margins, a bottom-only content gap, and a white background
                            // fallback.
                            LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                            collectionHolder.collectionRecycler.setLayoutManager(verticalLayoutManager);
                            collectionHolder.collectionRecycler.setHasFixedSize(true);
                            collectionHolder.collectionRecycler.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                            collectionHolder.viewAllText.setVisibility(View.GONE);
                            layoutModel.setIs_item_decorated(true);
                            RelativeLayout.LayoutParams recyclerViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            recyclerViewLayoutParams.setMargins((int) context.getResources().getDimension(R.dimen.top_margin_10), 0, (int) context.getResources().getDimension(R.dimen.top_margin_5), (int) context.getResources().getDimension(R.dimen.top_margin_10));
                            collectionHolder.collectionRecycler.setLayoutParams(recyclerViewLayoutParams);

                            collectionHolder.collectionRecycler.setAdapter(verticalAdapter);
                            collectionHolder.adapter = verticalAdapter;

                            collectionHolder.topSeparator.setVisibility(View.GONE);
                            RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            contentParams.setMargins(0, 0, 0, bottomMargin);
                            collectionHolder.contentLayout.setLayoutParams(contentParams);
                            if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                                collectionHolder.contentLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                            } else {
                                collectionHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white_color));
                            }

                            adapterHolders.put(String.valueOf(position), collectionHolder);

                        }
                        break;
                        case "horizontal_grid": {
                            collectionHolder.centerZoomRecycler.setVisibility(View.GONE);
                            collectionHolder.collectionRecycler.setVisibility(View.VISIBLE);
                            ProductAdapter horizontalAdapter = new ProductAdapter(layoutModel);
                            // A row count of 1 or less gives one horizontal row; larger counts
                            // give that many rows.
                            int spanCount = layoutModel.getRowCount();

                            if (spanCount <= 1)
                                spanCount = 1;

                            GridLayoutManager verticalLayoutManager = new GridLayoutManager(context, spanCount, LinearLayoutManager.HORIZONTAL, false);
                            collectionHolder.collectionRecycler.setLayoutManager(verticalLayoutManager);
                            collectionHolder.collectionRecycler.setHasFixedSize(true);
                            collectionHolder.collectionRecycler.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                            collectionHolder.collectionRecycler.setAdapter(horizontalAdapter);
                            collectionHolder.viewAllText.setVisibility(View.GONE);
                            RelativeLayout.LayoutParams recyclerViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            recyclerViewLayoutParams.setMargins((int) context.getResources().getDimension(R.dimen.top_margin_10), 0, (int) context.getResources().getDimension(R.dimen.top_margin_5), (int) context.getResources().getDimension(R.dimen.top_margin_10));
                            collectionHolder.collectionRecycler.setLayoutParams(recyclerViewLayoutParams);
                            collectionHolder.titleText.setTypeface(collectionHolder.titleText.getTypeface(), Typeface.BOLD);
                            collectionHolder.adapter = horizontalAdapter;
                            collectionHolder.topSeparator.setVisibility(View.GONE);

                            collectionHolder.viewMoreLayout.setVisibility(View.GONE);

                            RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            contentParams.setMargins(0, 0, 0, bottomMargin);
                            collectionHolder.contentLayout.setLayoutParams(contentParams);
                            if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                                collectionHolder.contentLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                            } else {
                                collectionHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white_color));
                            }

                            adapterHolders.put(String.valueOf(position), collectionHolder);
                        }
                        break;
                        case "horizontal_carousel": {
                            // Carousel setup matches type 3, except the selected position is not
                            // passed and the recycler margins use the top_margin values.
                            ProductAdapter horizontalAdapter = new ProductAdapter(layoutModel);

                            collectionHolder.collectionRecycler.setVisibility(View.GONE);
                            collectionHolder.centerZoomRecycler.setVisibility(View.VISIBLE);
                            collectionHolder.viewAllText.setVisibility(View.GONE);
                            collectionHolder.centerZoomRecycler.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                            collectionHolder.titleText.setTypeface(collectionHolder.titleText.getTypeface(), Typeface.BOLD);
                            collectionHolder.centerZoomRecycler.setOrientation(DSVOrientation.HORIZONTAL);
                            collectionHolder.centerZoomRecycler.setAdapter(horizontalAdapter);
                            collectionHolder.centerZoomRecycler.setItemTransitionTimeMillis(150);
                            collectionHolder.centerZoomRecycler.setItemTransformer(new ScaleTransformer.Builder()
                                    .a(0.8f)
                                    .build());

                            RelativeLayout.LayoutParams recyclerViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            recyclerViewLayoutParams.setMargins((int) context.getResources().getDimension(R.dimen.top_margin_10), 0, (int) context.getResources().getDimension(R.dimen.top_margin_5), (int) context.getResources().getDimension(R.dimen.top_margin_10));
                            collectionHolder.collectionRecycler.setLayoutParams(recyclerViewLayoutParams);

                            collectionHolder.adapter = horizontalAdapter;
                            collectionHolder.topSeparator.setVisibility(View.GONE);

                            collectionHolder.viewMoreLayout.setVisibility(View.GONE);
                            RelativeLayout.LayoutParams carouselContentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            carouselContentParams.setMargins(0, 0, 0, bottomMargin);
                            collectionHolder.contentLayout.setLayoutParams(carouselContentParams);
                            if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                                collectionHolder.contentLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                            } else {
                                collectionHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white_color));
                            }

                            adapterHolders.put(String.valueOf(position), collectionHolder);

                        }
                        break;
                        default:
                            break;
                    }

                    // Same loading-state rule as above without the cache-disabled branch, so a
                    // null list leaves progress and content as they were.
                    if (layoutModel.getProductModel() != null) {
                        if (layoutModel.getProductModel().size() == 0) {
                            collectionHolder.progressLayout.setVisibility(View.VISIBLE);
                        } else {
                            collectionHolder.progressLayout.setVisibility(View.GONE);
                            collectionHolder.contentLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    requestProducts(layoutModel);
                }
                break;
                // Banner collections. A limit of 0 hides the row; otherwise populateBanners fills
                // it.
                case 6: {
                    CollectionsViewHolder collectionsHolder = (CollectionsViewHolder) holder;
                    if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                        collectionsHolder.collectionsLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                    }
                    if (layoutModel.getLimit() == 0) {
                        collectionsHolder.collectionsLayout.setVisibility(View.GONE);
                        if (layoutModel.getPosition() == firstVisibleIndex) {
                            firstVisibleIndex += 1;
                        }
                        return;
                    }
                    if (position == firstVisibleIndex) {
                        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) (collectionsHolder.collectionsLayout.getLayoutParams());
                        // On the first shown section, layout "2" gets only a top margin, while
                        // other layouts also get bottomMargin underneath.
                        if (layoutModel.getLayout_id().equalsIgnoreCase("2"))
                            contentParams.setMargins(0, (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, 0);
                        else
                            contentParams.setMargins(0, (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, bottomMargin);

                        collectionsHolder.collectionsLayout.setLayoutParams(contentParams);
                    }
                    populateBanners(collectionsHolder.collectionsLayout, layoutModel);
                }
                break;
                // Banner rows set their margins on every bind, not only on the first section. The
                // first shown section gets the home margin on top and bottom; later ones get only
                // bottomMargin.
                case 10: {
                    CollectionsViewHolder collectionsHolder = (CollectionsViewHolder) holder;
                    if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                        collectionsHolder.collectionsLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                    }
                    if (layoutModel.getLimit() == 0) {
                        collectionsHolder.collectionsLayout.setVisibility(View.GONE);
                        if (layoutModel.getPosition() == firstVisibleIndex) {
                            firstVisibleIndex += 1;
                        }
                        return;
                    }
                    RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) (collectionsHolder.collectionsLayout.getLayoutParams());
                    if (position == firstVisibleIndex) {
                        contentParams.setMargins(0, (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));
                    } else
                        contentParams.setMargins(0, 0, 0, bottomMargin);

                    collectionsHolder.collectionsLayout.setLayoutParams(contentParams);
                    collectionsHolder.collectionsLayout.setOrientation(LinearLayout.VERTICAL);
                    // Clears children from an earlier bind before addBannerRow adds them again;
                    // otherwise rebinding would stack duplicate rows.
                    collectionsHolder.collectionsLayout.removeAllViews();
                    addBannerRow(collectionsHolder.collectionsLayout, layoutModel, true);
                    break;
                }
                // Web view sections take no background color. Any exception during the bind,
                // including a failed cast, is caught so the rest of the bind call returns
                // normally.
                case 11: {
                    try {
                        CollectionsViewHolder collectionsHolder1 = (CollectionsViewHolder) holder;

                        if (layoutModel.getLimit() == 0) {
                            collectionsHolder1.collectionsLayout.setVisibility(View.GONE);
                            if (layoutModel.getPosition() == firstVisibleIndex) {
                                firstVisibleIndex += 1;
                            }
                            return;
                        }
                        // Margin rule: a top home margin plus bottomMargin for the first shown
                        // section, and only bottomMargin otherwise.
                        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) (collectionsHolder1.collectionsLayout.getLayoutParams());
                        if (position == firstVisibleIndex)
                            contentParams.setMargins(0, (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, bottomMargin);
                        else
                            contentParams.setMargins(0, 0, 0, bottomMargin);
                        collectionsHolder1.collectionsLayout.setLayoutParams(contentParams);
                        collectionsHolder1.collectionsLayout.setOrientation(LinearLayout.VERTICAL);
                        // Children are cleared before addWebViewLayout runs, for the same reason
                        // as the banner rows above.
                        collectionsHolder1.collectionsLayout.removeAllViews();
                        addWebViewLayout(collectionsHolder1.collectionsLayout, layoutModel, false);

                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
                break;
                // Tab banners keep binding when the limit is 0: the row is not hidden and
                // bindTabBanner still runs.
                case 13: {
                    CollectionsViewHolder collectionsHolder2 = (CollectionsViewHolder) holder;
                    if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                        collectionsHolder2.collectionsLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                    }
                    if (layoutModel.getLimit() == 0) {
                        if (layoutModel.getPosition() == firstVisibleIndex) {
                            firstVisibleIndex += 1;
                        }
                    } else {
                        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) (collectionsHolder2.collectionsLayout.getLayoutParams());
                        // The margin rule here is the reverse of the other types: the first shown
                        // section gets no top margin and later ones do, with bottomMargin in both
                        // cases. The params object from getLayoutParams is edited in place and not
                        // set back on the view.
                        if (position == firstVisibleIndex)
                            contentParams.setMargins(0, 0, 0, bottomMargin);
                        else
                            contentParams.setMargins(0, (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, bottomMargin);
                    }
                    bindTabBanner(collectionsHolder2, layoutModel);
                }
                break;
                // Banner sections with a separate container background. A limit of 0 hides the row
                // and returns.
                case 14: {
                    CollectionsViewHolder collectionsHolder = (CollectionsViewHolder) holder;
                    if (layoutModel.getLimit() == 0) {
                        collectionsHolder.collectionsLayout.setVisibility(View.GONE);
                        if (layoutModel.getPosition() == firstVisibleIndex) {
                            firstVisibleIndex += 1;
                        }
                        return;
                    }
                    if (position == firstVisibleIndex) {
                        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) (collectionsHolder.collectionsLayout.getLayoutParams());
                        // Mirrors types 0, 1 and 7 for layout "2". Other layouts get the home
                        // margin on both top and bottom instead of top only.
                        if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                            contentParams.setMargins((int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom),
                                    (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom),
                                    (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom),
                                    (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));
                        } else
                            contentParams.setMargins(0, (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));

                        collectionsHolder.collectionsLayout.setLayoutParams(contentParams);
                    }

                    if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                        collectionsHolder.collectionsLayout.setOrientation(LinearLayout.HORIZONTAL);
                    } else {
                        collectionsHolder.collectionsLayout.setOrientation(LinearLayout.VERTICAL);
                    }

                    // The container behind the banners gets the section color with a white
                    // fallback before bindBannerSection fills the row.
                    if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                        collectionsHolder.bannerLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                    } else {
                        collectionsHolder.bannerLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white_color));
                    }


                    bindBannerSection(collectionsHolder, layoutModel);
                }
                break;
                // Every shown collection section gets the home margin at the bottom only, whatever
                // its position, before bindCollectionsLayout fills it.
                case 16: {
                    CollectionsViewHolder collectionsHolder = (CollectionsViewHolder) holder;
                    if (layoutModel.getLimit() == 0) {
                        collectionsHolder.collectionsLayout.setVisibility(View.GONE);
                        if (layoutModel.getPosition() == firstVisibleIndex) {
                            firstVisibleIndex += 1;
                        }
                        return;
                    }
                    RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) (collectionsHolder.collectionsLayout.getLayoutParams());
                    contentParams.setMargins(0, 0, 0, (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));
                    collectionsHolder.collectionsLayout.setLayoutParams(contentParams);
                    bindCollectionsLayout(collectionsHolder, layoutModel);
                }
                break;
                // Dynamic sections load from the model's url, passing the adapter position and
                // holder, only when networkHelper reports a connection. Offline,
                // populateRecyclerView is called with null instead. Exceptions are caught and
                // ignored.
                case 18:
                    try {
                        CollectionsViewHolder collectionsHolder = (CollectionsViewHolder) holder;
                        if (networkHelper.isNetworkAvailable()) {
                            loadDynamicLayout(layoutModel.getUrl(), position, collectionsHolder);
                        } else
                            populateRecyclerView(null);

                    } catch (Exception e) {
                    }
                    break;
                // View types not listed here bind nothing.
                default:
                    break;
            }
        }


    }

}
