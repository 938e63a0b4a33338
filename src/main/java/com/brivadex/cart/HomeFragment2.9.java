/*
 * Builds the home screen as a list of sections, and binds the product cells shown inside each
 * section. Each section's LayoutModel decides how its products look, through its layout_id, type
 * and position, together with the adapter's displayMode, actionsJson and price flags. For each
 * product, binding chooses one of three views: a promo banner, a shop-the-look tile, or a normal
 * product card with prices, labels, stickers, wishlist state and action buttons. Cart changes from
 * the quantity stepper and the quantity dialog are packed into a Bundle and passed to sendRequest4
 * with code 9. The Bundle carries adapter_position and product_position, which identify the
 * section and the item that need refreshing.
 */
package com.brivadex.cart;

import android.app.ActivityOptions;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.brivadex.R;
import com.brivadex.activities.ProductActivity;
import com.brivadex.activities.ProductDetailsActivity;
import com.brivadex.logging.AnalyticsLogger;
import com.brivadex.logging.CartHost;
import com.brivadex.utils.GridProductsLoader;
import com.brivadex.utils.ImageLoader;
import com.squareup.picasso.Picasso;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.LayoutModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppDataHandler;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.ErrorTags;

public class HomeFragment2 extends BaseFragment {

    /**
     * Messenger that wraps a MessageHandler, so that replies can be delivered to this fragment as
     * Android Message objects.
     */
    private final Messenger messenger = new Messenger(new MessageHandler());
    /**
     * Prefix added to every AnalyticsLogger string this fragment sends, so its events can be
     * grouped under one tag.
     */
    private String logPrefix = "HomPgNew-";
    /**
     * Starts as null; the cart minus handler calls setMessage and show on it, so it must be
     * assigned before any cart stepper is tapped.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Shared helper that works out promo configs and labels, and applies grid config and price
     * styling to every product cell the adapter binds.
     */
    private GridProductsLoader productLoader;

    /**
     * When true, every product bind also calls loadProductPrices for that one product, passing the
     * cell's price views.
     */
    private boolean shouldLoadImages;
    /**
     * Width passed to the promo-banner and shop-the-look loaders so their images are sized to the
     * cell.
     */
    private int imageWidth;
    /**
     * When non-null, each product bind tags the wishlist icon with the product id and applies this
     * grid config to it; when null, that step is skipped.
     */
    private JSONObject gridConfigJson;

    /**
     * Adapter for the products of one home section (layoutModel); view type 1 is a product cell
     * and view type 2 is the arrow cell that opens the full category.
     */
    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Icon used when the product is not in the shortlist; likeIcon is used when it is; if the
         * chosen bitmap is null, the fav drawable is shown and the icon is tagged "unlike".
         */
        private Bitmap likeBitmap = null;
        private Bitmap likeIcon = null;
        private MessageHandler messageHandler = null;
        /**
         * Shared listener for the add-to-cart icon action and the add-to-cart button layout; the
         * views it is set on carry the item position as their tag.
         */
        private AddToCartClickListener addToCartListener = null;
        /**
         * "1" is the default card mode; "2" is the compact mode, which moves the discount badge
         * and icon actions into corner overlays and, in carousels, shrinks label text.
         */
        private String displayMode = "1";
        /**
         * These three flags switch the selling price, the struck-through original price and the
         * discount percent on or off for every card in this section.
         */
        private boolean showPrice = true;
        private boolean showOriginalPrice = true;
        private boolean showDiscount = true;
        /**
         * Text alignment passed to addAdditionalLabels for the extra labels under each product.
         */
        private String alignment = "center";
        /**
         * JSON array text of action objects; each needs "type" and "layout_id", and may have
         * "position" (a corner name) and "theme" (bg_color and title_color).
         */
        private String actionsJson;

        /**
         * Shares the product whose list position is stored as the clicked view's tag; bind sets
         * that tag with mainView.setTag(position).
         */
        private class ShareClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                try {
                    // The cast needs an Integer tag; a missing or differently typed tag throws,
                    // and the catch below reports it through ErrorReportTask.
                    int position = (Integer) v.getTag();
                    ProductModel product = products.get(position);
                    AnalyticsLogger.log(logPrefix + "product_action_LinearLayout-ShareProductClickListener-id-" +
                            product.getProduct_id());
                    ImageLoader.INSTANCE.shareProduct(activity, product, getString(R.string.tag_analytics_home));
                } catch (Exception e) {
                    new ErrorReportTask(activity, e, ErrorTags.ERROR_CATEGORY,
                            ErrorTags.ERROR_ACTION,
                            this.getClass().getSimpleName()).execute();
                }
            }
        }

        /**
         * Holder for the trailing arrow cell of a section; its click handler is attached in
         * onBindViewHolder under view type 2.
         */
        public class ArrowViewHolder extends RecyclerView.ViewHolder {

            RelativeLayout gridItemLayout;
            ImageView arrowImage;

            public ArrowViewHolder(View view, int width, int trialHeight) {
                super(view);
                arrowImage = view.findViewById(R.id.home_viewtype_collectionproduct_arrow_imageView);
                arrowImage.setColorFilter(ContextCompat.getColor(activity
                        .getApplicationContext(), R.color.register_button_color));
                gridItemLayout = view.findViewById(R.id.product_grid_item_LinearLayout);
                // deferredCount is shared by all arrow holders; the first holder built while it is
                // below 1 fixes the height, e.g. trialHeight 300 sets it to 300, and a later
                // holder with trialHeight 280 still gets 300, so every arrow cell has the same
                // height.
                if (deferredCount < 1) {
                    deferredCount = trialHeight;
                }
                // The cell is given one pixel more than the width passed in, with the shared fixed
                // height.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width + 1, deferredCount);
                gridItemLayout.setLayoutParams(params);
            }
        }

    }

}
