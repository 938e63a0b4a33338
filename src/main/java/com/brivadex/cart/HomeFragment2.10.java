/*
 * Builds the home screen's product list and handles its add-to-cart, wishlist and share taps,
 * sending each request through sendRequest with a numeric code and taking replies on a Messenger.
 * The adapter keeps the product list, and its listeners read a product's list index from the
 * tapped view's tag. Cart taps with code 9 add or update an item directly, or first load full
 * product details and then open a variant chooser. Wishlist taps with code 10 go to a server
 * wishlist for logged-in users, or to the local AppDataHandler list. Progress and alert dialogs,
 * lastPosition and isReloading are fragment fields shared by all listeners.
 */
package com.brivadex.cart;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.brivadex.R;
import com.brivadex.activities.LoginActivity;
import com.brivadex.logging.AnalyticsLogger;
import com.brivadex.logging.AnalyticsTracker;
import com.brivadex.logging.AppDetailsHelper;
import com.brivadex.logging.CartHost;
import com.shopify.buy3.Storefront;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import java.util.ArrayList;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.utils.AppDataHandler;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.ErrorTags;
import plobalapps.android.baselib.helpers.store.StoreDetails;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.LayoutModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;

public class HomeFragment2 extends BaseFragment {

    /**
     * Holds the product index of the latest wishlist tap and starts at -1; every wishlist request
     * also sends this value as product_position.
     */
    private int lastPosition = -1;
    boolean isLoaded = false;
    /**
     * Put in front of every AnalyticsLogger entry this fragment writes, so its taps can be told
     * apart in the log.
     */
    private String logPrefix = "HomPgNew-";
    /**
     * Passed to every VariantChooserFragment under json_key_show_out_of_stock_products; it stays
     * true unless code elsewhere changes it.
     */
    private boolean showOutOfStock = true;
    /**
     * Set to true every time a wishlist request is sent, whichever wishlist branch runs.
     */
    private boolean isReloading = false;

    /**
     * The Handler is built with no Looper argument, so it binds to the Looper of the thread that
     * constructs the fragment, and replies run there.
     */
    private final Messenger messenger = new Messenger(new MessageHandler());

    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message incomingMessage) {
            // Codes 9 and 10 are the same codes the cart and wishlist taps pass to sendRequest; 59
            // and 55 are routed the same way to their own handlers.
            switch (incomingMessage.what) {
                case 59: {
                    handleSearchMessage(incomingMessage);
                    break;
                }
                case 55: {

                    handleStatusMessage(incomingMessage);
                    break;
                }
                case 9: {
                    handleProductMessage(incomingMessage);
                    break;
                }
                case 10: {
                    handleWishlistMessage(incomingMessage);
                    break;
                }
                // Codes with no case go to the base Handler, so they are ignored rather than
                // mishandled.
                default:
                    super.handleMessage(incomingMessage);
                    break;
            }
        }
    }

    /**
     * Shows home page products and owns the click listeners, which all read the adapter's products
     * list by index.
     */
    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Bitmap likeBitmap = null;
        private Bitmap likeIcon = null;
        /**
         * Added to the layout limit in getItemCount; with 0 the row count equals the limit.
         */
        private int offset = 0;
        private String alignment = "center";
        //adapter class for home page
        private ArrayList<ProductModel> products;
    }
}
