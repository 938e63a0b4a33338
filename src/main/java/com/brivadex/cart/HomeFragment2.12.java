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
import androidx.viewpager.widget.ViewPager;
import com.brivadex.R;
import com.brivadex.activities.ProductActivity;
import com.brivadex.logging.AppDetailsHelper;
import com.brivadex.logging.CartHost;
import com.kcode.autoscrollviewpager.view.AutoScrollViewPager;
import com.kcode.autoscrollviewpager.view.BaseViewPagerAdapter;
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
    public boolean hasNewUpdates = false, isFirstLoad = false;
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
    /**
     * Adapter position of the first section that is actually shown. A section bound with a limit
     * of 0 while sitting at this value pushes it forward by one, so the leading margin lands on
     * the next section. Example: sections 0 and 1 have limit 0 and bind in order, so the value
     * becomes 2 and section 2 gets the top margin. It only ever grows in this code, so the result
     * depends on hidden sections binding before the ones after them.
     */
    private int firstVisibleIndex = 0;
    /**
     * Gap in pixels placed under most sections. At its default of 0 those sections sit flush
     * against the next one.
     */
    int bottomMargin = 0;
    /**
     * One listener instance shared by every banner adapter. Its callback forwards the tapped
     * banner and its position to handleBannerClick, tagged with the banner type string resource.
     */
    private BaseViewPagerAdapter.OnAutoViewPagerItemClickListener<BannerModel> bannerListener = new BaseViewPagerAdapter.OnAutoViewPagerItemClickListener<BannerModel>() {
        @Override
        public void onItemClick(int itemPosition, BannerModel imageModels2) {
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

    /**
     * Routes replies by msg.what: 9, 10, 55 and 59 go to their own handlers, and any other code
     * goes to Handler's default. The no-argument Handler binds to the Looper of the thread that
     * builds this fragment, so messages are handled there.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 9:
                    handleSearchMessage(msg);
                    break;

                case 10:
                    handleProductMessage(msg);
                    break;

                case 55:
                    handleWishlistMessage(msg);
                    break;

                case 59:
                    handleStatusMessage(msg);
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    // Binds each home screen section to its view holder by view type.
    public class LayoutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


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


    }

}
