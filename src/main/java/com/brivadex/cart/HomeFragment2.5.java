/*
 * Runs a home screen built from stacked sections described by LayoutModel entries. It turns
 * banner, tab-banner and staggered sections into tap handlers, and it sends product, collection
 * and Limespot requests through sendServiceRequest. Replies arrive as Message objects at the
 * Messenger's handler, which dispatches them by what; each handler finds the section's view holder
 * in adapterHolders by layout position, fills or hides it, then calls finishArrangementIfReady.
 * Two flags on each LayoutModel coordinate this: is_request_sent marks a request in flight and is
 * cleared on every reply, while is_api_request_sent stays set after a success so cached sections
 * are not fetched again, and is cleared on failure so they can be retried. Limespot requests wait
 * in deferredLayouts until a shared setup load finishes.
 */
package com.brivadex.cart;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;
import com.brivadex.R;
import com.brivadex.logging.AnalyticsLogger;
import com.brivadex.logging.AppDetailsHelper;
import com.kcode.autoscrollviewpager.view.AutoScrollViewPager;
import com.kcode.autoscrollviewpager.view.BaseViewPagerAdapter;
import com.shopify.buy3.Storefront;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import ecommerce.plobalapps.shopify.api.limespot.LimespotLoader;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import plobalapps.android.baselib.ImageTransformation;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.model.BannerModel;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.LayoutModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ProductOptions;
import plobalapps.android.baselib.model.Variant;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppLog;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.ErrorTags;

/**
 * State is kept per fragment, except the Limespot key, expiry-driven setup and fetching flag,
 * which live in AppConfig and are shared by every instance.
 */
public class HomeFragment2 extends BaseFragment {
    boolean isRefreshing = false;


    /**
     * View holders of product sections keyed by the decimal string of LayoutModel.getPosition(),
     * so position 3 is stored under "3". Reply handlers must find the holder here, or the lookup
     * yields null and handling of that reply fails inside its try.
     */
    private LinkedHashMap<String, LayoutAdapter.CollectionViewHolder> adapterHolders;
    /**
     * Position of the first section expected to show content. It moves forward by one only when
     * the section at exactly this position turns out empty or fails, so with sections 0 and 1 both
     * empty it reaches 2 only if 0 is reported before 1.
     */
    private int firstVisibleIndex = 0;
    /**
     * When non-empty, serialized by buildMetafieldsJson into every outgoing request and used to
     * load metafields for Limespot results.
     */
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;



    /**
     * Layouts waiting for Limespot setup; drained and cleared only by the load's result handler,
     * and only while the fragment is added.
     */
    private List<LayoutModel> deferredLayouts = new ArrayList<>();

    /**
     * The override forwards the tapped position and banner to handleBannerClick, tagged with the
     * banner type string; the same instance is handed to every tab-banner page adapter built in
     * bindTabBanner.
     */
    private BaseViewPagerAdapter.OnAutoViewPagerItemClickListener<BannerModel> bannerListener = new BaseViewPagerAdapter.OnAutoViewPagerItemClickListener<BannerModel>() {

        @Override
        public void onItemClick(int position, BannerModel item) {

            handleBannerClick(getString(R.string.tag_type_banner), item, position);
        }
    };

    /**
     * Created in a field initializer through the no-argument Handler constructor, so it runs on
     * the looper of the thread that constructs the fragment. Messages whose what matches none of
     * the four cases fall through to the default Handler handling.
     */
    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message message) {

            // 55 and 59 are also the codes passed to sendServiceRequest by
            // requestCollectionProducts and sendLimespotRequest.
            switch (message.what) {
                case 9:
                    handleProductMessage(message);
                    break;
                case 55:
                    handleStatusMessage(message);
                    break;
                case 10:
                    handleWishlistMessage(message);
                    break;
                case 59:
                    handleSearchMessage(message);
                    break;
                default:
                    super.handleMessage(message);
            }
        }
    }

    /**
     * Wraps the handler so that messages sent through this Messenger are delivered to
     * MessageHandler.handleMessage.
     */
    private final Messenger messenger = new Messenger(new MessageHandler());

}
