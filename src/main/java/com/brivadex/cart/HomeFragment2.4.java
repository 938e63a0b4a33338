/*
 * Builds the views for home-screen layout sections from LayoutModel data. There are three kinds:
 * staggered two-column grids of banner images, two columns of equal stacked banners, and a
 * horizontal carousel of card banners with dot indicators. All sizes are worked out from the
 * screen width. Each bind method clears its container in the given view holder and rebuilds it,
 * passes image loading and click wiring to other methods, and reports any exception through
 * ErrorReportTask. The carousel calls addIndicatorDots once when it is bound and again each time a
 * scroll settles, and a nested Handler sends incoming messages by code to per-type handlers.
 */
package com.brivadex.cart;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.brivadex.R;
import com.brivadex.logging.AnalyticsTracker;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.BannerModel;
import plobalapps.android.baselib.model.LayoutModel;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.ErrorTags;

public class HomeFragment2 extends BaseFragment {
    boolean isRefreshing2 = false;
    public boolean hasNewUpdates = false;
    public boolean isFirstLoad = false;
    public ArrayList<LayoutModel> layoutModels2;
    private ProgressDialog progressDialog = null;
    int bottomMargin = 0;

    /**
     * Redraws a row of count oval dots in indicatorlayout, filling the dot at index position with
     * the accent color and the rest with gray. For example, count 4 and position 2 gives gray,
     * gray, accent, gray. A position outside 0..count-1, such as -1, matches no index, so every
     * dot is gray, and a count of zero leaves the layout empty.
     */
    public void addIndicatorDots(LinearLayout indicatorlayout,int count,int position){
        int  indicatorSize;
        int  paddingMargin;
        // Every call rebuilds the dots from scratch, so calling again after each scroll replaces
        // the old row instead of adding to it.
        indicatorlayout.removeAllViews();
        for(int i=0;i<count;i++){
            ImageView dot = new ImageView(activity.getApplicationContext());
            // Each dot is a square whose side comes from a dimension resource, so the oval
            // drawable shows as a circle.
            indicatorSize = (int)activity.getResources().getDimension(R.dimen.banner_circular_indicator);
            LinearLayout.LayoutParams dotLayout = new LinearLayout.LayoutParams(indicatorSize,indicatorSize);
            // Layout margins are in raw pixels, so the gap between dots does not scale with screen
            // density.
            paddingMargin = 12;
            dotLayout.leftMargin = paddingMargin;
            dot.setLayoutParams(dotLayout);

            // The highlighted dot and the plain dots differ only in fill color; both get a new
            // oval GradientDrawable.
            if(i==position){
                int accent = PriceUtil.getAccentColor();
                GradientDrawable background = new GradientDrawable();
                background.setColor(accent);
                background.setShape(GradientDrawable.OVAL);
                dot.setBackground(background);
            }else{
                int gray =  Color.parseColor("#FFBBBBBB");
                GradientDrawable background = new GradientDrawable();
                background.setColor(gray);
                background.setShape(GradientDrawable.OVAL);
                dot.setBackground(background);
            }
            indicatorlayout.addView(dot);
        }
    }

    /**
     * Fills the holder's staggeredContainer with one vertical column per child LayoutModel. Each
     * column stacks that child's banners, sized by view_type against the full device width. Rows
     * of "normal" or "vertical_large" banners take two banners when the next one has the same
     * type. The loop index is moved forward by hand to consume the paired banner. Any exception
     * stops the build wherever it has reached and is reported instead of being thrown.
     */
    private void bindStaggeredLayout(final LayoutAdapter.HorizontalViewHolder hv, LayoutModel productlayoutmodel) {

        try {
            // These system display metrics describe the whole device screen, not this fragment's
            // view, so every size below is a fraction of the full screen width.
            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

            int width = metrics.widthPixels;

            ArrayList<LayoutModel> staggredgroup = productlayoutmodel.getLayoutModels();
            // The container is cleared first so a recycled holder does not keep an earlier
            // section's columns. The weight sum of 2 with weight 1 per column lets two groups
            // share the row equally.
            hv.staggeredContainer.removeAllViews();
            hv.staggeredContainer.setWeightSum(2);

            for (int j = 0; j < staggredgroup.size(); j++) {
                ArrayList<BannerModel> staggeredlist = staggredgroup.get(j).getList();

                LinearLayout verticalLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.home_staggred_view_vertical, null);
                // The column is half the screen wide and one half-width plus an adjustment
                // dimension tall. That matches the height of a single "full" banner, so a column
                // holding other banner mixes can overflow or leave a gap.
                LinearLayout.LayoutParams verticalParams = new LinearLayout.LayoutParams(width / 2, (int) ((width / 2) + getContext().getResources().getDimension(R.dimen.home_staggered_adjust_full)));
                verticalParams.weight = 1;
                verticalLayout.setLayoutParams(verticalParams);
                // The index i can advance twice per pass when a pairing branch consumes the
                // following banner, so the loop condition is the only bound on it.
                for (int i = 0; i < staggeredlist.size(); i++) {

                    BannerModel productdata = staggeredlist.get(i);
                    String view_type = productdata.getView_type();
                    // view_type is compared case-insensitively. A type that matches no branch adds
                    // nothing and is skipped, and a null view_type throws, which ends the whole
                    // build in the catch below.
                    if (view_type.equalsIgnoreCase("full")) {
                        // A "full" banner fills its column. With a 1080-pixel-wide screen that is
                        // 540 wide by 540 plus the adjustment dimension tall.
                        int desiredWidth = width / 2;
                        int desiredHeight = (int) ((width / 2) + getContext().getResources().getDimension(R.dimen.home_staggered_adjust_full));
                        RelativeLayout.LayoutParams layparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        layparam.width = desiredWidth;
                        layparam.height = desiredHeight;
                        View relativeLayout = activity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);
                        DotProgressBar progressbar = (DotProgressBar) relativeLayout.findViewById(R.id.home_staggered_normal_ProgressBar);
                        ImageView staggredimage = (ImageView) relativeLayout.findViewById(R.id.home_staggered_normal_ImageView);
                        staggredimage.setLayoutParams(layparam);
                        setStaggeredClickListener(staggredimage, productdata, i);
                        AnalyticsTracker.ImageLoader.bind(activity, staggredimage, progressbar);
                        loadImage(productdata.getBanner_url(), staggredimage, progressbar, desiredWidth, desiredHeight);
                        verticalLayout.addView(relativeLayout);

                    } else if (view_type.equalsIgnoreCase("horizantal_large")) {

                        // The "horizantal_large" spelling must match the data exactly, apart from
                        // case. This banner spans the column width at half that height: 540 by 270
                        // on a 1080-pixel screen.
                        int desiredWidth = width / 2;
                        int desiredHeight = width / 4;
                        RelativeLayout.LayoutParams layparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        layparam.width = desiredWidth;
                        layparam.height = desiredHeight;
                        View relativeLayout = activity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);
                        DotProgressBar progressbar = (DotProgressBar) relativeLayout.findViewById(R.id.home_staggered_normal_ProgressBar);
                        ImageView staggredimage = (ImageView) relativeLayout.findViewById(R.id.home_staggered_normal_ImageView);
                        staggredimage.setLayoutParams(layparam);
                        setStaggeredClickListener(staggredimage, productdata, i);
                        AnalyticsTracker.ImageLoader.bind(activity, staggredimage, progressbar);
                        loadImage(productdata.getBanner_url(), staggredimage, progressbar, desiredWidth, desiredHeight);
                        verticalLayout.addView(relativeLayout);

                    } else if (view_type.equalsIgnoreCase("normal")) {

                        // A "normal" banner is a quarter-width square, 270 by 270 on a 1080-pixel
                        // screen. It goes into a horizontal row of weight sum 2 so that two such
                        // squares sit side by side across the column.
                        LinearLayout horizontalLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.home_staggred_view_horizontal, null);
                        horizontalLayout.setWeightSum(2);

                        int desiredWidth = width / 4;
                        int desiredHeight = width / 4;
                        RelativeLayout.LayoutParams layparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        layparam.width = desiredWidth;
                        layparam.height = desiredHeight;
                        View relativeLayout = activity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);
                        DotProgressBar progressbar = (DotProgressBar) relativeLayout.findViewById(R.id.home_staggered_normal_ProgressBar);
                        ImageView staggredimage = (ImageView) relativeLayout.findViewById(R.id.home_staggered_normal_ImageView);
                        staggredimage.setLayoutParams(layparam);
                        LinearLayout.LayoutParams relativeparam = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        relativeparam.weight = 1;
                        // Weight 1 inside the row's weight sum of 2 gives each square half the
                        // row, even when only one square ends up in it.
                        relativeLayout.setLayoutParams(relativeparam);
                        setStaggeredClickListener(staggredimage, productdata, i);
                        AnalyticsTracker.ImageLoader.bind(activity, staggredimage, progressbar);
                        loadImage(productdata.getBanner_url(), staggredimage, progressbar, desiredWidth, desiredHeight);
                        horizontalLayout.addView(relativeLayout);
                        // pair the next banner into the same row when it is also "normal"
                        if (i + 1 < staggeredlist.size() && staggeredlist.get(i + 1).getView_type().equalsIgnoreCase("normal")) {
                            BannerModel bannerlist = staggeredlist.get(i + 1);
                            int desiredWidth1 = width / 4;
                            int desiredHeight1 = width / 4;
                            RelativeLayout.LayoutParams layparam1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            layparam1.width = desiredWidth1;
                            layparam1.height = desiredHeight1;
                            View relativeLayout1 = activity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);
                            DotProgressBar progressbar1 = (DotProgressBar) relativeLayout1.findViewById(R.id.home_staggered_normal_ProgressBar);
                            ImageView staggredimage1 = (ImageView) relativeLayout1.findViewById(R.id.home_staggered_normal_ImageView);
                            staggredimage1.setLayoutParams(layparam1);
                            LinearLayout.LayoutParams relativeparam1 = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            relativeparam1.weight = 1;
                            relativeLayout1.setLayoutParams(relativeparam1);
                            setStaggeredClickListener(staggredimage1, bannerlist, i);
                            AnalyticsTracker.ImageLoader.bind(activity, staggredimage1, progressbar1);
                            loadImage(bannerlist.getBanner_url(), staggredimage1, progressbar1, desiredWidth1, desiredHeight1);
                            horizontalLayout.addView(relativeLayout1);
                            // This skips the banner just placed. For the list normal, normal,
                            // full: i=0 places both squares, this sets i to 1, the loop increment
                            // makes it 2, and the "full" banner is handled next. A single "normal"
                            // followed by another type leaves a row with one square.
                            i = i + 1;
                        }

                        verticalLayout.addView(horizontalLayout);
                    } else if (view_type.equalsIgnoreCase("vertical_large")) {

                        // Tall "vertical_large" banners reuse the horizontal row layout so that
                        // two of them, each a quarter width by half width (270 by 540 on a
                        // 1080-pixel screen), can stand side by side.
                        LinearLayout vertiicalLayoutInsideSubLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.home_staggred_view_horizontal, null);

                        int desiredWidth2 = width / 4;
                        int desiredHeight2 = width / 2;
                        RelativeLayout.LayoutParams layparam2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        layparam2.width = desiredWidth2;
                        layparam2.height = desiredHeight2;
                        View relativeLayout2 = activity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);
                        DotProgressBar progressbar2 = (DotProgressBar) relativeLayout2.findViewById(R.id.home_staggered_normal_ProgressBar);
                        ImageView staggredimage2 = (ImageView) relativeLayout2.findViewById(R.id.home_staggered_normal_ImageView);
                        staggredimage2.setLayoutParams(layparam2);
                        setStaggeredClickListener(staggredimage2, productdata, i);
                        AnalyticsTracker.ImageLoader.bind(activity, staggredimage2, progressbar2);
                        loadImage(productdata.getBanner_url(), staggredimage2, progressbar2, desiredWidth2, desiredHeight2);
                        vertiicalLayoutInsideSubLayout.addView(relativeLayout2);
                        // pair the next banner into the same row when it is also "vertical_large"
                        if (i + 1 < staggeredlist.size() && staggeredlist.get(i + 1).getView_type().equalsIgnoreCase("vertical_large")) {
                            BannerModel bannerlist = staggeredlist.get(i + 1);
                            int desiredWidth3 = width / 4;
                            int desiredHeight3 = width / 2;
                            RelativeLayout.LayoutParams layparam3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            layparam3.width = desiredWidth3;
                            layparam3.height = desiredHeight3;
                            View relativeLayout3 = activity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);
                            DotProgressBar progressbar3 = (DotProgressBar) relativeLayout3.findViewById(R.id.home_staggered_normal_ProgressBar);
                            ImageView staggredimage3 = (ImageView) relativeLayout3.findViewById(R.id.home_staggered_normal_ImageView);
                            staggredimage3.setLayoutParams(layparam3);
                            setStaggeredClickListener(staggredimage3, bannerlist, i);
                            AnalyticsTracker.ImageLoader.bind(activity, staggredimage3, progressbar3);
                            loadImage(bannerlist.getBanner_url(), staggredimage3, progressbar3, desiredWidth3, desiredHeight3);
                            vertiicalLayoutInsideSubLayout.addView(relativeLayout3);
                            // As in the "normal" branch, this consumes the paired banner so the
                            // loop does not place it a second time.
                            i = i + 1;
                        }

                        verticalLayout.addView(vertiicalLayoutInsideSubLayout);
                    }
                }
                // The column is added even when its banner list is empty or holds only types with
                // no branch, so every group takes up one weighted slot.
                hv.staggeredContainer.addView(verticalLayout);

            }

        } catch (Exception v1) {
            // The exception goes to ErrorReportTask and is not rethrown. Columns added before the
            // failure stay on screen, and later groups are not built.
            new ErrorReportTask(activity, v1, ErrorTags.ERROR_SOURCE, ErrorTags.ERROR_TYPE, this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Like bindStaggeredLayout, but view_type is ignored and every banner in a group is stacked as
     * a half-width, quarter-width-tall strip. Each group still becomes one weight-1 column in the
     * two-column container.
     */
    private void bindVerticalStack(LayoutAdapter.HorizontalViewHolder hv, LayoutModel productlayoutmodel) {

        try {
            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

            int width = metrics.widthPixels;

            ArrayList<LayoutModel> staggredgroup = productlayoutmodel.getLayoutModels();
            hv.staggeredContainer.removeAllViews();
            hv.staggeredContainer.setWeightSum(2);

            for (int j = 0; j < staggredgroup.size(); j++) {
                ArrayList<BannerModel> staggeredlist = staggredgroup.get(j).getList();

                LinearLayout verticalLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.home_staggred_view_vertical, null);
                // The column height grows with its banner count. With a 1080-pixel width and 3
                // banners it is 270 × 3 = 810 pixels plus the adjustment dimension, so the strips
                // fit without the fixed-height mismatch of the staggered layout.
                LinearLayout.LayoutParams verticalParams = new LinearLayout.LayoutParams(width / 2, (int) (((float) (width / 4) * staggeredlist.size()) + getContext().getResources().getDimension(R.dimen.home_staggered_adjust_full)));
                verticalParams.weight = 1;
                verticalLayout.setLayoutParams(verticalParams);
                for (int i = 0; i < staggeredlist.size(); i++) {

                    BannerModel productdata = staggeredlist.get(i);
                    productdata.getView_type();

                    // Every strip has the same size: 540 by 270 on a 1080-pixel screen.
                    int desiredWidth = width / 2;
                    int desiredHeight = width / 4;
                    RelativeLayout.LayoutParams layparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layparam.width = desiredWidth;
                    layparam.height = desiredHeight;
                    View relativeLayout = activity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);
                    DotProgressBar progressbar = (DotProgressBar) relativeLayout.findViewById(R.id.home_staggered_normal_ProgressBar);
                    ImageView staggredimage = (ImageView) relativeLayout.findViewById(R.id.home_staggered_normal_ImageView);
                    staggredimage.setLayoutParams(layparam);
                    // The click listener receives the banner's position within its own group, not
                    // across the whole section.
                    setStaggeredClickListener(staggredimage, productdata, i);
                    AnalyticsTracker.ImageLoader.bind(activity, staggredimage, progressbar);
                    loadImage(productdata.getBanner_url(), staggredimage, progressbar, desiredWidth, desiredHeight);
                    verticalLayout.addView(relativeLayout);

                }
                hv.staggeredContainer.addView(verticalLayout);

            }

        } catch (Exception v1) {
            // On failure, the columns already added stay in place and the error is reported.
            new ErrorReportTask(activity, v1, ErrorTags.ERROR_SOURCE, ErrorTags.ERROR_TYPE, this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Builds a horizontal carousel of card banners in the section holder. It caps the banner list
     * at the model's limit, reads indicator and view-all settings from the extra-details JSON, and
     * sizes the cards from the configuration ratio. It optionally shows dot indicators that follow
     * the scroll position. Any exception outside the inner catches hides the carousel and its
     * indicators and reports the error.
     */
    private void bindBannerSection(final LayoutAdapter.SectionViewHolder svh, LayoutModel productlayoutmodel) {
        try {
            ArrayList<BannerModel> list = productlayoutmodel.getList();
            int size = list.size();
            int limit = productlayoutmodel.getLimit();
            // Only the first limit banners are kept. A list of 8 with limit 5 keeps indexes 0 to
            // 4. A limit of zero or less yields an empty list, so size becomes 0 and nothing below
            // runs.
            if (size > limit) {
                ArrayList<BannerModel> temp = new ArrayList<>();
                for (int i = 0; i < productlayoutmodel.getLimit(); i++) {
                    temp.add(list.get(i));
                }
                list = temp;
                size = list.size();
            }

            String indicator_position ="";
            // An empty list leaves the holder exactly as it was, without clearing earlier views.
            if (size > 0) {

                if (!TextUtils.isEmpty(productlayoutmodel.getExtra_details())) {

                    try {
                        // Malformed extra details are caught just below. In that case
                        // indicator_position stays empty and the view-all click listener is not
                        // set.
                        final JSONObject details = new JSONObject(productlayoutmodel.getExtra_details());
                        if(details.has("indicator_position")){
                            indicator_position = details.getString("indicator_position");
                        }

                        //To bind view all link on category
                        svh.viewAllLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The final details object is captured so the link is read at
                                // click time. When a non-empty "feature_link" is present, the
                                // click is sent as a banner whose id is that link and whose type
                                // is "feature_link".
                                if(details.has("feature_link")){
                                    String featureLink = null;
                                    try {
                                        featureLink = details.getString("feature_link");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if(!TextUtils.isEmpty(featureLink)){
                                        BannerModel model = new BannerModel();
                                        model.setBanner_id(featureLink);
                                        model.setType_of_banner("feature_link");
                                        // The "no_event" label and index 0 are passed because this
                                        // click does not come from a banner in the list.
                                        handleBannerClick("no_event",model,0);
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        // malformed extra details are ignored
                    }

                }


                String corner_type = "";
                String banner_area_ratio = "";
                // The configuration may supply "corner" (passed on to the card adapter), "ratio"
                // (card proportions) and "view_all_show". Missing keys fall back to empty strings
                // and false.
                if (productlayoutmodel.getConfigurationBanner() != null) {

                    JSONObject configurationBanner = productlayoutmodel.getConfigurationBanner();
                    if (configurationBanner != null) {

                        corner_type = configurationBanner.has("corner") ? configurationBanner.getString("corner") : "";
                        banner_area_ratio = configurationBanner.has("ratio") ? configurationBanner.getString("ratio") : "";

                        //If view all showing ,
                        boolean view_all_show = configurationBanner.has("view_all_show") ? configurationBanner.getBoolean("view_all_show") : false;
                        // A "view_all_show" value that getBoolean cannot read throws
                        // JSONException. The outer catch then hides the whole carousel.
                        if(view_all_show){
                            svh.viewAllText.setVisibility(View.VISIBLE);
                        }else{
                            svh.viewAllText.setVisibility(View.GONE);
                        }



                    } else {
                        corner_type = "";
                        banner_area_ratio = "";
                    }
                }

                svh.bannerContainer.removeAllViews();
                // The base card width is half the value from PriceUtil.getScreenWidth, less a
                // margin dimension. The ratio below multiplies this base.
                int screenW = PriceUtil.getScreenWidth() / 2 - (int) getResources().getDimension(R.dimen.top_margin_9);
                int screenH = 0;
                int margin_offset = (int) getResources().getDimension(R.dimen.top_margin_100);
                // The ratio is read as "h:v", and both parts scale the same base width. With base
                // 500 and "3:2", the height is 500 × 2 = 1000 and the width is 500 × 3 = 1500. Any
                // part that fails to parse keeps its factor of 1.
                if (!TextUtils.isEmpty(banner_area_ratio)) {
                    float h_ratio = 1, v_ratio = 1;
                    try {
                        String[] temp_ratio = banner_area_ratio.split(":");
                        h_ratio = Float.parseFloat(temp_ratio[0]);
                        v_ratio = Float.parseFloat(temp_ratio[1]);
                        // Only the exact string "2:1" shrinks the base to three quarters and uses
                        // a smaller start offset. With base 500, the width becomes 375 × 2 = 750
                        // and the height 375.
                        if (banner_area_ratio.equals("2:1")) {
                            screenW = (int) (screenW * 0.75);
                            try {
                                margin_offset = (int) getResources().getDimension(R.dimen.top_margin_50);
                            } catch (Exception e) {
                            }
                        }
                    } catch (Exception e) {
                        // ratios that fail to parse stay at 1
                    }
                    // The height is computed first because screenW is overwritten on the next
                    // line. Reversing the two steps would make the height use the already-scaled
                    // width.
                    screenH = (int) (screenW * v_ratio);
                    screenW = (int) (screenW * h_ratio);

                } else {
                    //default square
                    screenH = screenW;
                }


                // This sets the height on the container's existing layout params; the width stays
                // as it is. Without a ratio the container is as tall as the base width, giving
                // square cards.
                svh.bannerContainer.getLayoutParams().height = screenH;
                LayoutInflater inflater = getLayoutInflater();
                View v = inflater.inflate(R.layout.recyclerview_1, null);
                RecyclerView rv = (RecyclerView) v.findViewById(R.id.product_recyclerview);
                LinearLayoutManager linearlayoutmanager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                // LinearLayoutManager keeps this pending position and applies it at the next
                // layout. The carousel therefore opens on the second card, offset from the start
                // edge by margin_offset pixels.
                linearlayoutmanager.scrollToPositionWithOffset(1, margin_offset);
                rv.setLayoutManager(linearlayoutmanager);
                rv.setHasFixedSize(true);
                // Cards are 30 pixels shorter than the container, leaving room inside the fixed
                // container height.
                int itemHeight = screenH - 30;
                int itemWidth = screenW;
                // The capped count is copied into a final local so the scroll listener below can
                // use it.
                final int totalItems = size;
                CardBannerAdapter adapter = new CardBannerAdapter(list,corner_type,itemHeight,itemWidth);
                rv.setAdapter(adapter);
                svh.bannerContainer.addView(v);
                // Any non-empty indicator_position also resets indicatorContainer to full width
                // with zero margins, even when the value matches neither case.
                if (!TextUtils.isEmpty(indicator_position)) {

                    switch (indicator_position) {
                        case "bottom":
                            svh.indicatorLayout.setVisibility(View.VISIBLE);
                            // At bind time, the dot at index 1 is highlighted to match the
                            // carousel's starting position of the second card.
                            addIndicatorDots(svh.indicatorLayout, size, 1);
                            svh.indicatorLayout.bringToFront();
                            break;
                        case "bottom_overlap":
                            svh.indicatorLayout.setVisibility(View.VISIBLE);
                            // "bottom_overlap" replaces the indicator's layout params so that the
                            // dots sit over the bottom edge of bannerContainer. They are centered
                            // horizontally and raised by a margin dimension.
                            RelativeLayout.LayoutParams dotrelative_lp = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT);
                            dotrelative_lp.removeRule(RelativeLayout.BELOW);
                            dotrelative_lp.bottomMargin = (int) activity.getResources().getDimension(R.dimen.top_margin_10);
                            dotrelative_lp.addRule(RelativeLayout.ALIGN_BOTTOM, svh.bannerContainer.getId());
                            dotrelative_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            svh.indicatorLayout.setLayoutParams(dotrelative_lp);
                            addIndicatorDots(svh.indicatorLayout, size, 1);
                            break;
                    }

                    RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    indicatorParams.setMargins(0, 0, 0, 0);
                    svh.indicatorContainer.setLayoutParams(indicatorParams);
                }

                // The scroll listener is added only when the indicator is visible at bind time. A
                // value other than the two handled cases leaves the dots static.
                if (svh.indicatorLayout.getVisibility() == View.VISIBLE) {
                    rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                        }

                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                // Once scrolling stops, the last fully visible card is
                                // highlighted. When no card is fully visible, this returns
                                // RecyclerView.NO_POSITION (-1), which matches no dot, so all dots
                                // turn gray.
                                int lastposition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                                addIndicatorDots(svh.indicatorLayout, totalItems, lastposition);
                            }
                        }
                    });
                }


            }


        } catch (Exception v1) {
            // A failure anywhere in the build hides both the carousel and its dots, so a
            // half-built section is not left showing.
            svh.bannerContainer.setVisibility(View.GONE);
            svh.indicatorLayout.setVisibility(View.GONE);
            new ErrorReportTask(activity, v1, ErrorTags.ERROR_SOURCE, ErrorTags.ERROR_TYPE, this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Handler subclass that sends each message to a handler method chosen by its what code.
     * Messages are handled on the looper the Handler is bound to.
     */
    private class MessageHandler extends Handler {


        @Override
        public void handleMessage(Message msg) {
            // Each known code maps to exactly one handler method, and the message object is passed
            // on unchanged.
            switch (msg.what) {
                case 9:
                    handleWishlistMessage(msg);
                    break;

                case 10:
                    handleProductMessage(msg);
                    break;

                case 55:
                    handleStatusMessage(msg);
                    break;

                case 59:
                    handleSearchMessage(msg);
                    break;

                // Codes not listed here fall through to Handler's default handling.
                default:
                    super.handleMessage(msg);
                    break;
            }
        }

    }

}
