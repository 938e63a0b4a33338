/*
 * Shows a home page as a RecyclerView of layout sections that come from a "home_page" config
 * request, and reacts to cart, wishlist and product replies that arrive as Messages.
 * loadHomeConfig runs GetConfigHandler off the main thread and handles the resulting ConfigModel
 * on it: it sets the toolbar title, shows or hides the search bar, stores the section list in
 * layoutModels2 through populateRecyclerView and reads review metafield settings. Sections of type
 * data_source_api are later fetched by loadDynamicLayout, which replaces or removes their entry in
 * layoutModels2 and redraws the shared adapter. Requests go out through the host BaseActivity with
 * this fragment's messenger as the reply address. MessageHandler routes each reply by its what
 * code, and the handlers refresh the cart and redraw the matching row found in adapterHolders.
 */
package com.brivadex.cart;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.brivadex.R;
import com.brivadex.activities.BaseActivity;
import com.brivadex.activities.MainActivityContainer;
import com.brivadex.logging.AppDetailsHelper;
import com.brivadex.logging.CartHost;
import com.brivadex.helpers.CrashLogger;
import com.brivadex.helpers.ProductHelper;
import com.brivadex.vision.barcode.BarcodeCaptureActivity;
import com.kcode.autoscrollviewpager.view.BaseViewPagerAdapter;
import com.shopify.buy3.Storefront;
import com.squareup.picasso.Callback;

import ecommerce.plobalapps.shopify.common.DynamicLayoutUtility;
import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.core.ShopifyHelper;
import ecommerce.plobalapps.shopify.network.DataSourceApiRequest;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import plobalapps.android.baselib.ImageLoaderFactory;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.customView.PAGridLayoutManager;
import plobalapps.android.baselib.listeners.TaskListener;
import plobalapps.android.baselib.model.BannerModel;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.LayoutModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.Variant;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppLog;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.ErrorTags;
import plobalapps.android.baselib.utils.WishlistHandler;

public class HomeFragment2 extends BaseFragment {
    /**
     * Assigned only on a tap-to-refresh load whose payload reports new updates; it holds the
     * pending list from object3, while layoutModels2 is the list the other methods edit before
     * notifying the adapter.
     */
    private ArrayList<LayoutModel> layoutModels;

    /**
     * The "reviews" object from the config's object2; it is only overwritten when a later config
     * carries that key, so an earlier value survives reloads.
     */
    private JSONObject gridConfigJson;
    /**
     * Built from gridConfigJson as a one-element config list.
     */
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    private CartHost cartHelper;
    /**
     * Set from is_new_updates_available; when true after a config load, newUpdatesView is shown.
     */
    public boolean hasNewUpdates = false;
    /**
     * Set from the payload's tap_to_refresh flag; it keeps its previous value when the payload
     * lacks that key.
     */
    public boolean isFirstLoad = false;
    /**
     * Keyed by String.valueOf of an adapter position, as the reply handlers build the key from the
     * "adapter_position" int; a missing key returns null.
     */
    private LinkedHashMap<String, LayoutAdapter.CollectionViewHolder> adapterHolders;
    /**
     * While true, handleWishlistMessage shows no message but still redraws the row.
     */
    private boolean isReloading = false;

    boolean isRefreshing = false;

    /**
     * Forwards each banner tap, with its position and model, to handleBannerClick tagged as a
     * banner.
     */
    private BaseViewPagerAdapter.OnAutoViewPagerItemClickListener<BannerModel> bannerListener = new BaseViewPagerAdapter.OnAutoViewPagerItemClickListener<BannerModel>() {
        @Override
        public void onItemClick(int position,BannerModel bannerModel) {
            handleBannerClick(getString(R.string.tag_type_banner),bannerModel,position);
        }
    };

    /**
     * Created in a field initializer with the no-argument Handler constructor, so it runs on the
     * looper of the thread that builds the fragment.
     */
    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Reply codes 9, 10, 55 and 59 go to the status, wishlist, product and result
            // handlers; any other code falls through to the base Handler.
            switch (msg.what) {
                case 9:
                    handleStatusMessage(msg);
                    break;
                case 10:
                    handleWishlistMessage(msg);
                    break;
                case 55:
                    handleProductMessage(msg);
                    break;
                case 59:
                    handleResultMessage(msg);
                    break;
                default:
                    super.handleMessage(msg);
            }

        }

    }

    /**
     * Passed with every sendRequest so replies arrive in MessageHandler.
     */
    private final Messenger messenger = new Messenger(new MessageHandler());

}
