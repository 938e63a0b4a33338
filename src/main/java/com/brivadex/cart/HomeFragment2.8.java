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


    }
}
