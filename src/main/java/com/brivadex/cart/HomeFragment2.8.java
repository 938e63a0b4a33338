/*
 * Builds RecyclerView item views for the fragment's product lists, picking a layout resource and
 * an image pixel size from the view type, the adapter's layout id, its display mode and the image
 * view type in the fragment's image config. onCreateViewHolder reads imageConfig and imageWidth
 * from the enclosing HomeFragment2 each time a holder is made, so those fields must hold their
 * values before the list starts creating views. Product rows go into a ProductViewHolder; the
 * footer card goes into an ArrowViewHolder, which sizes its own grid layout.
 */
package com.brivadex.cart;
import android.app.ProgressDialog;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.brivadex.R;
import com.brivadex.logging.CartHost;
import plobalapps.android.baselib.model.ImageConfigModel;
import plobalapps.android.baselib.model.LayoutModel;

public class HomeFragment2 extends BaseFragment {

    /**
     * Null means no image shape is set; every branch below then falls back to the plain item
     * layouts and to MATCH_PARENT or square sizing.
     */
    private ImageConfigModel imageConfig;

    /**
     * Base width for layout id "1" items; onCreateViewHolder has a local of the same name, so it
     * reaches this field through HomeFragment2.this.
     */
    private int imageWidth;

    private ProgressDialog progressDialog = null;

    private CartHost apiHelper;

    /**
     * Created once with the fragment and final, so every use shares the same MessageHandler
     * instance.
     */
    private final Messenger messenger = new Messenger(new MessageHandler());

    /**
     * Inner (non-static) class, so it can read the fragment's imageConfig, imageWidth and
     * resources while inflating items.
     */
    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Must be set before any view type 1 holder is created, because getLayout_id is called on
         * it with no null check.
         */
        private LayoutModel layoutModel=null;

        /**
         * Compared with equals against "2" to pick the product_grid_item_2 layout; any other value
         * keeps the layout for the current case.
         */
        private String displayMode ="1";

        public class ArrowViewHolder extends RecyclerView.ViewHolder {

            /**
             * The footer case passes the computed image width as pos and the image height as
             * calCulatedDeferredCount.
             */
            public ArrowViewHolder(View v, int pos, int calCulatedDeferredCount) {
                super(v);

                arrowImage = (ImageView) v.findViewById(R.id.home_viewtype_collectionproduct_arrow_imageView);
                arrowImage.setColorFilter(ContextCompat.getColor(activity.getApplicationContext(), R.color.register_button_color));


                gridItemLayout=(RelativeLayout)v.findViewById(R.id.product_grid_item_LinearLayout);

                // deferredCount takes the passed height only while it is below 1, so the first
                // footer built fixes the height and later values are ignored.
                if (deferredCount < 1) {
                    deferredCount = calCulatedDeferredCount;

                }

                // Width is pos+1, so a 300 px width gives 301 px; the height is the kept
                // deferredCount.
                FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(pos+1, deferredCount);
                gridItemLayout.setLayoutParams(param);
            }

            RelativeLayout gridItemLayout;
            ImageView arrowImage;

        }



        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Both sizes start as MATCH_PARENT and keep that value in every branch that does not
            // set them.
            int imageHeight= ViewGroup.LayoutParams.MATCH_PARENT;
            int imageWidth = ViewGroup.LayoutParams.MATCH_PARENT;
            View itemView=null;
            // View type 1 is a product item; view type 2 is the footer card.
            switch (i) {

                // product item, shaped by the layout id
                case 1:

                    // Layout id "1" is a grid item, "2" a list row, and the three horizontal ids
                    // share one card sizing.
                    switch (layoutModel.getLayout_id()){
                        case "1":
                            if(imageConfig!=null) {
                    /* Setting image size here */
                                switch (imageConfig.getImage_view_type()) {
                                    case "square":
                                        // Width is the fragment width minus a margin dimension:
                                        // with 360 px and a 16 px margin this gives 344.
                                        imageWidth = HomeFragment2.this.imageWidth - (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
                                        // Height removes 2.5 item margins, truncated to int: with
                                        // an 8 px margin, 344 - 20 = 324.
                                        imageHeight = imageWidth - (int) (getResources().getDimension(R.dimen.item_margin) * 2.5);

                                        if(displayMode.equals("2")) {
                                            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_grid_item_2, null);
                                        }else {
                                            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_grid_item_1, null);
                                        }
                                        break;

                                    case "vertical":
                                        imageWidth = HomeFragment2.this.imageWidth - (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);

                                        // Vertical images are 1.5 times taller than wide before
                                        // the margin is removed: with a width of 344, (int)516 -
                                        // 20 = 496.
                                        imageHeight = (int) (imageWidth * 1.5) - (int) (getResources().getDimension(R.dimen.item_margin) * 2.5);

                                        if(displayMode.equals("2")) {
                                            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_grid_item_2, null);
                                        }else{
                                            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_grid_item_1, null);
                                        }
                                        break;
                                    // Any other image view type keeps MATCH_PARENT for both sizes
                                    // and, outside display mode "2", uses the plain
                                    // product_grid_item.
                                    default:
                                        if(displayMode.equals("2")) {
                                            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_grid_item_2, null);
                                        }else{
                                            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_grid_item, null);
                                        }
                                        break;
                                }
                            }
                            else {
                                if(displayMode.equals("2")) {
                                    itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_grid_item_2, null);
                                }else{
                                    itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_grid_item, null);
                                }
                            }

                            break;
                        case "2":
                            if (imageConfig != null) {
                        /* Setting image size here */
                                switch (imageConfig.getImage_view_type()) {
                                    case "square":
                                        // List rows use a fixed square from the
                                        // product_listitem_width dimension instead of the fragment
                                        // width.
                                        imageHeight = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                        imageWidth = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                        itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_list_item_1, null);
                                        break;
                                    case "vertical":
                                        imageWidth = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                        // With a 100 px row width, the vertical height is (int)150
                                        // = 150, and no margin is removed here.
                                        imageHeight = (int) (imageWidth*1.5);
                                        itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_list_item_1, null);
                                        break;
                                    default:
                                        // An unknown image type keeps both sizes at MATCH_PARENT
                                        // and uses the plain list layout.
                                        itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_list_item, null);
                                        break;
                                }
                            } else {
                                // Reassigns the same MATCH_PARENT values the method starts with,
                                // so a missing config gives full-size list images.
                                imageHeight = ViewGroup.LayoutParams.MATCH_PARENT;
                                imageWidth = ViewGroup.LayoutParams.MATCH_PARENT;
                                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_list_item, null);
                            }
                            break;
                        // The three horizontal ids fall through to one branch, so they share
                        // width, height and layout.
                        case "horizontal_grid":
                        case "horizontal_scroll":
                        case "horizontal_carousel":
                            // The width comes from the item_grid_original_height dimension, so
                            // these cards have a fixed width whatever the fragment's imageWidth
                            // is.
                            imageWidth = (int) getResources().getDimension(R.dimen.item_grid_original_height);

                            if (imageConfig != null) {
                        /* Setting image size here */
                                switch (imageConfig.getImage_view_type()) {
                                    case "vertical":
                                        imageHeight = (int) (imageWidth*1.5) - (int) (activity.getResources().getDimension(R.dimen.item_margin) * 2.5);
                                        break;
                                    case "square":
                                        imageHeight = imageWidth - (int) (activity.getResources().getDimension(R.dimen.item_margin) * 2.5);
                                        break;
                                    default:
                                        // Unknown types and a missing config both give a square
                                        // the size of the width, with no margin removed.
                                        imageHeight = imageWidth;
                                        break;
                                }
                            } else {
                                imageHeight = imageWidth;
                            }
                            // Display mode "2" uses the same grid item as the other cases;
                            // otherwise these items get the card layout.
                            if(displayMode.equals("2")) {
                                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_grid_item_2, null);
                            }else{
                                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_grid_card_item, null);
                            }
                            break;
                        default:
                            break;
                    }
                    break;

                // footer card with the arrow
                case 2:
                    // The footer repeats the horizontal card sizing so its arrow card matches the
                    // neighbouring product cards: with 200 px and an 8 px margin, the vertical
                    // height is 300 - 20 = 280.
                    imageWidth = (int) getResources().getDimension(R.dimen.item_grid_original_height);

                    if (imageConfig != null) {
                        /* Setting image size here */
                        switch (imageConfig.getImage_view_type()) {
                            case "vertical":
                                imageHeight = (int) (imageWidth*1.5) - (int) (activity.getResources().getDimension(R.dimen.item_margin) * 2.5);
                                break;
                            case "square":
                                imageHeight = imageWidth - (int) (activity.getResources().getDimension(R.dimen.item_margin) * 2.5);
                                break;
                            default:
                                imageHeight = imageWidth;
                                break;
                        }
                    } else {
                        imageHeight = imageWidth;
                    }
                    itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_grid_footer_card_item, null);

                    // Returns right away with the footer holder, so it never reaches the
                    // ProductViewHolder at the end.
                    return new ArrowViewHolder(itemView, imageWidth,imageHeight);

                default:
                    return null;
            }
            // Only view type 1 gets here; the width and height chosen above are passed on so the
            // holder can size its image.
            return new ProductViewHolder(itemView,imageWidth,imageHeight);
        }


    }
}
