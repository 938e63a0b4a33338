package com.brivadex.activities;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.brivadex.R;

import plobalapps.android.baselib.listeners.ServiceResultListener;
import plobalapps.android.baselib.model.ImageConfigModel;

public class ProductActivity extends BaseActivity implements ServiceResultListener {

    private ImageConfigModel imageConfig;
    private int defaultImageWidth;
    private int bannerWidth;
    private LinearLayout sortLayout = null;
    TextView subtitleView = null;
    /**
     * Chooses grid or list item layouts when holders are created. Existing holders keep their
     * layout until they are recreated.
     */
    private boolean gridMode = true;
    private String searchText = "";
    /**
     * Compared as a string, and only "2" is treated specially.
     */
    private String layoutType = "1";

    /**
     * Routes result messages by their what code. Unknown codes fall through to the base Handler.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 9:
                    ProductActivity.this.handleProductsMessage(message);
                    break;
                case 10:
                    ProductActivity.this.handleErrorMessage(message);
                    break;
                case 12:
                    ProductActivity.this.handleCollectionsMessage(message);
                    break;
                case 59:
                    ProductActivity.this.handleCurrencyMessage(message);
                    break;
                case 33:
                    ProductActivity.this.handleWishlistAddMessage(message);
                    break;
                case 34:
                    ProductActivity.this.handleWishlistRemoveMessage(message);
                    break;
                default:
                    super.handleMessage(message);
            }
        }
    }

    /**
     * The item view type selects the holder: 0 is the top spacer, 2 the footer, 4 the collections
     * banner, and 1 or 3 a product item.
     */
    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int columnCount;
        private final View dummyView;

        public class CollectionsViewHolder extends RecyclerView.ViewHolder {
            LinearLayout collectionsLayout;

            public CollectionsViewHolder(View itemView) {
                super(itemView);
                collectionsLayout = (LinearLayout) itemView.findViewById(R.id.home_screen_collections_LinearLayout);
            }
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {
            public FooterViewHolder(View itemView) {
                super(itemView);
            }
        }

        public class DummyViewHolder extends RecyclerView.ViewHolder {
            public DummyViewHolder(View itemView) {
                super(itemView);
                RelativeLayout layout = (RelativeLayout) itemView.findViewById(R.id.home_dummy_layout);
                // The inflated layout's params are replaced so the spacer spans the width with a
                // fixed height.
                layout.setLayoutParams(new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) (getResources().getDimension(R.dimen.top_margin_60))));
            }
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // An unknown viewType leaves this null. RecyclerView requires a non-null holder, so
            // any new type needs its own case.
            RecyclerView.ViewHolder viewHolder = null;
            switch (viewType) {
                case 0:
                    // Type 0 is a spacer whose height is forced to top_margin_60 in
                    // DummyViewHolder.
                    View dummyiew = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_dummy_search_layout, null);
                    viewHolder = new DummyViewHolder(dummyiew);
                    break;
                case 2:
                    // Every footer holder shares the single dummyView instance held by the
                    // adapter.
                    viewHolder = new FooterViewHolder(dummyView);
                    break;
                case 4:
                    View bannerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
                    viewHolder = new CollectionsViewHolder(bannerView);
                    break;
                case 1:
                case 3:
                    // items of type 3 are sized to the banner width, the others to the default image width
                    if (gridMode) {
                        int w ,h ;
                        View view;
                        // A null imageConfig goes to the default branch, so grid items then use
                        // either the original-height layout or match-parent sizing.
                        switch (imageConfig==null? "" : imageConfig.getImage_view_type()){
                            case "square" : {
                                w = viewType == 3 ? bannerWidth : defaultImageWidth;
                                // Square type 3 items are w by w. Other items lose 2.5 item
                                // margins of height, e.g. width 300 with an 8 px margin gives 300
                                // - 20 = 280.
                                h = viewType == 3 ? w : w - (int) (getResources().getDimension(R.dimen.item_margin)*2.5);

                                // Layout type "2" selects the second grid item layout, and every
                                // other value uses the first.
                                view = layoutType.equals("2")
                                        ? LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null)
                                        : LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_1, null);
                            }
                            break;
                            case "vertical" : {
                                w = viewType == 3 ? bannerWidth : defaultImageWidth;
                                // Vertical items are 1.5 times as tall as wide. Type 3 uses the
                                // full 1.5 ratio, while others also lose 2.5 item margins, e.g.
                                // 300 wide with an 8 px margin gives 450 - 20 = 430.
                                h = viewType == 3 ? (int)(bannerWidth*1.5) : (int) (defaultImageWidth * 1.5)- (int) (getResources().getDimension(R.dimen.item_margin)*2.5);

                                view = layoutType.equals("2")
                                        ? LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null)
                                        : LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_1, null);
                            }
                            break;

                            default: {
                                if (layoutType.equals("2")) {
                                    w = defaultImageWidth;
                                    h = (int) getResources().getDimension(R.dimen.item_grid_original_height);

                                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                                } else {
                                    // MATCH_PARENT is passed as both sizes, so the holder receives
                                    // a negative constant rather than a pixel size.
                                    w = h = FrameLayout.LayoutParams.MATCH_PARENT;

                                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, null);
                                }
                            }
                        }

                        viewHolder = new GridItemViewHolder(view, w,h);
                    } else {

                        int w , h ;
                        View view;
                        if(imageConfig!=null){
                            // Unlike the grid branch, this switch is reached only when imageConfig
                            // is non-null. A null image view type string would throw here.
                            switch (imageConfig.getImage_view_type()){
                                case "square" : {
                                    w = h = (int) getResources().getDimension(R.dimen.product_listitem_width);

                                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item_1, null);
                                }
                                break;
                                case "vertical" : {
                                    w = (int) getResources().getDimension(R.dimen.product_listitem_width);;
                                    // Vertical list items keep a 2:3 ratio, e.g. 100 px wide gives
                                    // 150 px tall.
                                    h = (int) (w * 1.5);

                                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item_1, null);
                                }
                                break;
                                default: {
                                    w = h = FrameLayout.LayoutParams.MATCH_PARENT;

                                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item, null);
                                }
                            }

                        }else{
                            w = h = FrameLayout.LayoutParams.MATCH_PARENT;
                            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item, null);
                        }
                        viewHolder = new GridItemViewHolder(view, w , h  );
                    }
                    break;
            }
            return viewHolder;
        }
    }

}
