/*
 * Builds the home page's timed announcement banners, loads product lists into collection sections,
 * loads images with one fallback retry, and refreshes every registered section adapter. Messages
 * sent to the fragment's Messenger arrive in MessageHandler and are routed by their what code to
 * handler methods. populateBanners reads each LayoutModel's banners, its extra_details JSON and
 * each banner's start and end epoch times to pick a view, size it and attach a countdown: reaching
 * a start time rebuilds the whole strip, reaching an end time removes that banner. loadProducts
 * runs ProductListTask, writes the result into the LayoutModel and the holder's adapter, then asks
 * AppDetailsHelper for further details. Every failure path clears the model's request flags, moves
 * firstVisibleIndex past that section and hides the section. imageWidth drives all banner sizes,
 * and adapterHolders is what refreshAdapters walks.
 */
package com.brivadex.cart;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.shopify.buy3.Storefront;

import com.brivadex.R;
import com.brivadex.logging.AnalyticsLogger;
import com.brivadex.logging.AppDetailsHelper;
import com.brivadex.logging.CartHost;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import ecommerce.plobalapps.shopify.api.products.ProductListTask;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import org.json.JSONObject;
import plobalapps.android.baselib.ImageLoaderFactory;
import plobalapps.android.baselib.ImageTransformation;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.ErrorTags;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.BannerModel;
import plobalapps.android.baselib.model.LayoutModel;
import plobalapps.android.baselib.model.ProductModel;

/**
 * Callbacks in this class check isAdded() before retrying loads or resetting section state,
 * because image and network results can arrive after the fragment has been detached.
 */
public class HomeFragment2 extends BaseFragment {

    /**
     * Prefix for AnalyticsLogger event names; for example loadProducts logs
     * "HomPgNew-_handleProductResponse".
     */
    private String logPrefix = "HomPgNew-";

    /**
     * Used after a product list arrives to fetch further details for those products; each
     * completed fetch triggers notifyDataSetChanged on the section's adapter.
     */
    private AppDetailsHelper productLoader;
    /**
     * When non-null and non-empty, loadProducts fetches details with these identifiers and skips
     * the price-enabled fetch entirely.
     */
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    /**
     * A LinkedHashMap keeps insertion order, so refreshAdapters notifies the section adapters in
     * the order they were registered.
     */
    private LinkedHashMap<String, LayoutAdapter.CollectionViewHolder> adapterHolders;

    /**
     * Loader used by loadImage; populateBanners gets its own loader from ImageLoaderFactory and a
     * local variable there shadows this field.
     */
    private Picasso picasso;
    /**
     * Base size for banner sizing: half of it becomes the image height (displayHeight) and the
     * full value is the default container height.
     */
    private int imageWidth;
    /**
     * Gates the loadProductPrices call after a section's products have loaded.
     */
    private boolean shouldLoadImages;
    /**
     * Anything sent through this Messenger is delivered to MessageHandler.handleMessage; the
     * no-argument Handler constructor binds it to the looper of the thread that constructs the
     * fragment.
     */
    private final Messenger messenger = new Messenger(new MessageHandler());

    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Codes 9, 10, 55 and 59 each go to their own handler method; any other code falls
            // through to Handler's default handleMessage, which does nothing.
            switch (msg.what) {
                case 9: {
                    handleProductMessage(msg);
                    break;
                }
                case 10: {
                    handleWishlistMessage(msg);
                    break;
                }
                case 55:
                    handleStatusMessage(msg);
                    break;
                case 59:
                    handleSearchMessage(msg);
                    break;
                default: {
                    super.handleMessage(msg);
                }
            }
        }
    }

}
