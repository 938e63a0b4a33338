/*
 * Holds a home-screen fragment with a list of LayoutModel entries and a RecyclerView adapter whose
 * item count follows that list. Its view holders each look up one set of child views by id. A
 * Handler subclass routes incoming Messages by their what code to per-kind handler methods on the
 * fragment. The public fields layoutModels2, hasNewUpdates and isFirstLoad can be set from
 * outside, and the adapter reads layoutModels2 again each time it reports its size.
 */
package com.brivadex.cart;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.brivadex.R;
import com.brivadex.logging.CartHost;
import com.kcode.autoscrollviewpager.view.AutoScrollViewPager;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import java.util.ArrayList;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.LayoutModel;

public class HomeFragment2 extends BaseFragment{
    /**
     * Read on every getItemCount call, so replacing or changing this list changes the adapter's
     * count; null is counted the same as empty.
     */
    public ArrayList<LayoutModel> layoutModels2;

    /**
     * Uses the no-argument Handler constructor, so it binds to the Looper of the thread that
     * creates it, and messages are handled on that thread.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Only the four listed what codes are handled; any other code goes to Handler's own
            // handleMessage, which does nothing.
            switch (msg.what) {
                case 9:
                    handleBannerMessage(msg);
                    break;
                case 10:
                    handleCollectionMessage(msg);
                    break;
                case 55:
                    handleProductMessage(msg);
                    break;
                case 59:
                    handleAttachFragmentMessage(msg);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    public class LayoutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * An offset added to the list size in getItemCount; it starts at 0, so by default the
         * count equals the list size.
         */
        private int currentIndex = 0;
        /**
         * Wraps its item view without looking up any child views.
         */
        public class EmptyViewHolder extends RecyclerView.ViewHolder {
            public EmptyViewHolder(View itemView) {
                super(itemView);
            }
        }

        public class HorizontalViewHolder extends RecyclerView.ViewHolder {
            LinearLayout horizontalLayout;

            public HorizontalViewHolder(View itemView) {
                super(itemView);
                horizontalLayout = (LinearLayout) itemView.findViewById(R.id.home_staggered_view_horizontal_LinearLayout);
            }
        }

        /**
         * This holder and BannerViewHolder both look up the ids indicator and
         * banner_main_relative_layout, so their item layouts share those ids.
         */
        public class CollectionsViewHolder extends RecyclerView.ViewHolder {
            LinearLayout collectionsLayout, indicatorLayout;
            RelativeLayout viewAllLayout, bannerLayout;
            TextView viewAllText;

            public CollectionsViewHolder(View itemView) {
                super(itemView);
                collectionsLayout = (LinearLayout) itemView.findViewById(R.id.home_screen_collections_LinearLayout);
                indicatorLayout = (LinearLayout) itemView.findViewById(R.id.indicator);
                viewAllLayout  = (RelativeLayout) itemView.findViewById(R.id.view_all_layout);
                viewAllText  = (TextView) itemView.findViewById(R.id.txt_view_all);
                bannerLayout=(RelativeLayout)itemView.findViewById(R.id.banner_main_relative_layout);
            }
        }

        public class BannerViewHolder extends RecyclerView.ViewHolder {
            View bannerView;
            AutoScrollViewPager bannerPager;
            RelativeLayout bannerLayout;
            LinearLayout indicatorLayout;

            public BannerViewHolder(View itemView) {
                super(itemView);
                // Keeps the root item view alongside the pager, banner layout and indicator row
                // found inside it.
                bannerView = itemView;
                bannerPager = itemView.findViewById(R.id.pager);
                bannerLayout = (RelativeLayout) itemView.findViewById(R.id.banner_main_relative_layout);
                indicatorLayout = (LinearLayout) itemView.findViewById(R.id.indicator);
            }
        }
    }
}
