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
    /**
     * Fallback width for the product image, used when a ProductViewHolder is built with width -1.
     */
    private int imageWidth;
    /**
     * Rows shown by LayoutAdapter, in screen order. getItemViewType indexes this list directly, so
     * it must be non-null and hold at least as many entries as the adapter reports.
     */
    public ArrayList<LayoutModel> layoutModels2;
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
                    handleWishlistMessage(msg);
                    break;
                }
                case 55: {
                    handleStatusMessage(msg);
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

    }

}
