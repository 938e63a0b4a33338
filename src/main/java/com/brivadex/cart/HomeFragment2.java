/*
 * Builds and drives the shop's home screen. onCreateView wires a RecyclerView to a LayoutAdapter,
 * then calls loadHomeConfig 500 ms later with a params object holding the feature id and a
 * send_list flag. Two local broadcasts act on it afterwards: one reloads the config with the full
 * list, the other flushes layouts queued in deferredLayouts through sendLimespotRequest. Replies
 * from requests arrive as Messages that MessageHandler routes by their what code. Banner taps go
 * through handleBannerClick, which opens a screen, web page or feature based on the banner type
 * and records analytics unless the source is "no_event".
 */
package com.brivadex.cart;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import com.brivadex.R;
import com.brivadex.activities.MainActivityContainer;
import com.brivadex.activities.ProductActivity;
import com.brivadex.activities.ProductDetailsActivity;
import com.brivadex.logging.AnalyticsLogger;
import com.brivadex.logging.AnalyticsTracker;
import com.brivadex.logging.AppDetailsHelper;
import com.brivadex.logging.CartHost;
import com.brivadex.logging.browser.BrowserLauncher;
import com.google.gson.Gson;
import com.kcode.autoscrollviewpager.view.BaseViewPagerAdapter;
import com.squareup.picasso.Picasso;
import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.common.DynamicLayoutUtility;
import ecommerce.plobalapps.shopify.common.PAEventLogger;
import ecommerce.plobalapps.shopify.common.Utility;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import plobalapps.android.baselib.ImageLoaderFactory;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppDataHandler;
import plobalapps.android.baselib.utils.AppLog;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.ErrorTags;
import plobalapps.android.baselib.helpers.FeatureManager;
import plobalapps.android.baselib.customView.CustomMarginDecorationGrid;
import plobalapps.android.baselib.customView.CustomMarginDecorationList;
import plobalapps.android.baselib.customView.PALinearLayoutManager;
import plobalapps.android.baselib.customView.RecyclerViewUtils;
import plobalapps.android.baselib.model.BannerModel;
import plobalapps.android.baselib.model.CategoryConfigModel;
import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.ImageConfigModel;
import plobalapps.android.baselib.model.LayoutModel;
import android.os.Build;
import android.util.DisplayMetrics;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.squareup.picasso.Callback;
import ecommerce.plobalapps.shopify.api.request.PostRequest;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import plobalapps.android.baselib.ImageTransformation;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.AddressModel;
import android.os.CountDownTimer;
import androidx.core.content.ContextCompat;
import ecommerce.plobalapps.shopify.api.products.ProductListTask;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.model.ProductModel;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import androidx.recyclerview.widget.LinearLayoutManager;
import org.json.JSONException;
import android.util.Log;
import androidx.viewpager.widget.ViewPager;
import com.kcode.autoscrollviewpager.view.AutoScrollViewPager;
import ecommerce.plobalapps.shopify.api.limespot.LimespotLoader;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.ProductOptions;
import plobalapps.android.baselib.model.Variant;
import android.Manifest;
import android.content.pm.PackageManager;
import com.brivadex.activities.BaseActivity;
import com.brivadex.helpers.CrashLogger;
import com.brivadex.helpers.ProductHelper;
import com.brivadex.vision.barcode.BarcodeCaptureActivity;
import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.core.ShopifyHelper;
import ecommerce.plobalapps.shopify.network.DataSourceApiRequest;
import plobalapps.android.baselib.customView.PAGridLayoutManager;
import plobalapps.android.baselib.listeners.TaskListener;
import plobalapps.android.baselib.utils.WishlistHandler;
import android.graphics.Bitmap;
import android.webkit.JavascriptInterface;
import androidx.cardview.widget.CardView;
import com.brivadex.activities.LoginActivity;
import com.brivadex.activities.LoginRegisterActivity;
import com.brivadex.logging.BaseWebBridge;
import com.brivadex.utils.ShareHelper;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.data.products.remote.ProductListRequest;
import plobalapps.android.baselib.model.ShoppingCartItem;
import android.widget.FrameLayout;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.graphics.Paint;
import android.text.Html;
import android.util.TypedValue;
import android.view.Window;
import android.widget.EditText;
import com.brivadex.utils.GridProductsLoader;
import com.brivadex.utils.ImageLoader;
import plobalapps.android.baselib.helpers.store.StoreDetails;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.RatingBar;
import com.brivadex.logging.image.GlideImageLoader;
import plobalapps.android.baselib.customView.FlowLayout;
import android.graphics.Typeface;
import androidx.recyclerview.widget.GridLayoutManager;
import com.yarolegovich.discretescrollview.DSVOrientation;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

public class HomeFragment2 extends BaseFragment  {

    /**
     * Gate for newUpdatesClickListener: a tap applies pendingLayouts only while this is true, and
     * the listener resets it to false afterwards.
     */
    public boolean hasPendingUpdate = false;
    public boolean isProductFromScan = false;
    private String appFeatureId;
    private boolean showOutOfStock = true;
    /**
     * LinkedHashMap keeps holders in insertion order. onCreateView replaces it, so every new view
     * starts with an empty map.
     */
    private LinkedHashMap<String, LayoutAdapter.CollectionViewHolder> adapterHolders;
    private Gson gson = new Gson();
    private ProgressDialog progressDialog = null;
    private CartHost cartHost;
    private View emptyView;
    private Button footerButton;
    private TextView errorDescriptionView;
    private TextView newUpdatesView;
    private LayoutAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Read from a dimension resource in onCreateView; the int cast drops any fraction, so 12.75 px
     * becomes 12.
     */
    int bottomMargin = 0;
    private CustomMarginDecorationGrid gridDecoration;
    private CustomMarginDecorationList listDecoration;
    private Utility utility;
    private JSONObject gridConfigJson;
    private AppDetailsHelper appDetailsHelper;
    private AppDataHandler appDataHandler;
    private Picasso picasso;
    private boolean hasLoadedOnce = false;
    private PAEventLogger eventLogger;
    /**
     * Set back to 0 when pending layouts are applied, so paging starts again from the first page
     * of the new list.
     */
    private int paginationIndex = 0;
    /**
     * Put in front of every AnalyticsLogger and AppLog entry from this class so its entries can be
     * found together.
     */
    private String logPrefix = "HomPgNew-";
    private boolean shouldLoadImages;
    /**
     * Half the physical screen width in pixels, from getHalfScreenWidth.
     */
    private int imageWidth;
    private RelativeLayout searchContainer;
    private ImageConfigModel imageConfig;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    private boolean isLoaded;
    private boolean isFromMainContainer;
    private AlertDialog alertDialog;

    // Layouts received in the background, applied when the user taps "new updates available"
    private ArrayList<LayoutModel> pendingLayouts;

    public ArrayList<LayoutModel> layoutModels;
    private boolean isRefreshing = false;


    /**
     * Layouts waiting for the "limespot_apicall_broadcast" broadcast. apiCallReceiver sends one
     * request per entry and then empties the list. It starts non-null, so the receiver's size
     * check never sees null here.
     */
    private List<LayoutModel> deferredLayouts = new ArrayList<>();
    private int deferredCount = 0;

    private boolean isReloading = false;

    /**
     * Applies the saved layouts only when an update is pending. The notice is hidden on every tap,
     * even when nothing was pending.
     */
    private View.OnClickListener newUpdatesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AnalyticsLogger.log(logPrefix + "new_updates_available_click-setOnClickListener");
            if (hasNewUpdates) {
                GetConfigHandler.homePageApplied(view.getContext());
                // Reset before updateLayouts so the new layouts are laid out from page 0 and not
                // from the old page position.
                paginationIndex = 0;
                populateRecyclerView(layoutModels);
                dismissDialogs();
                // Cleared only after updateLayouts has used the list, so a second tap cannot apply
                // the same layouts again.
                pendingLayouts = null;
                hasNewUpdates = false;
            }
            newUpdatesView.setVisibility(View.GONE);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout attributes are not resolved against
        // container.
        final View view = inflater.inflate(R.layout.home_screen_new, null);
        AnalyticsLogger.log(this.logPrefix + "onCreateView");
        imageWidth = getHalfScreenWidth();
        AppLog.log(logPrefix, "Half Screen Width : " + imageWidth);
        adapter = new LayoutAdapter();
        eventLogger = PAEventLogger.getInstance(hostContext);
        picasso = ImageLoaderFactory.get(hostContext);
        cartHelper = AppDataHandler.getInstance(hostContext);
        appDetailsHelper = productLoader = AppDetailsHelper.getInstance();
        emptyView = view.findViewById(R.id.error_HomeScreen);
        footerButton = view.findViewById(R.id.error_screen_retry_btn);
        errorDescriptionView = view.findViewById(R.id.error_screen_description);
        searchContainer = (RelativeLayout) view.findViewById(R.id.home_screen_collections_popular_product_searchView_relativeLayout);
        newUpdatesView = view.findViewById(R.id.home_new_updates_available);
        newUpdatesView.setOnClickListener(newUpdatesClickListener);

        // A plain cast, so hostContext must implement CartHost or a ClassCastException is thrown
        // here.
        cartHost = (CartHost) hostContext;
        recyclerView = view.findViewById(R.id.home_screen_collections_popular_product_gridview);
        PALinearLayoutManager layoutManager = new PALinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        gridDecoration = new CustomMarginDecorationGrid(hostContext);
        listDecoration = new CustomMarginDecorationList(hostContext);
        // Reads the boolean stored under the tag_shopify_currency key and defaults to false when
        // it is absent.
        shouldLoadImages = prefs.getBoolean(getString(R.string.tag_shopify_currency), false);
        bottomMargin = (int) hostContext.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
        // The field outlives the view, so the dialog is built once per fragment instance and
        // reused when the view is recreated.
        if (alertDialog == null) {
            alertDialog = AnalyticsTracker.ImageLoader.createDialog(hostContext, getString(R.string.please_wait), getLayoutInflater());
        }

        // && binds tighter than ||, so the search bar is wired when the theme asks for search on
        // top, or when the menu type is "7" even if there is no theme model at all.
        if (AppConfig.config.getMenuThemeModel() != null && AppConfig.config.getMenuThemeModel().isShow_search_on_top()
                || (!TextUtils.isEmpty(AppConfig.config.getMenu_type()) && AppConfig.config.getMenu_type().equalsIgnoreCase("7"))) {
            ImageView searchView = (ImageView) view.findViewById(R.id.home_screen_collections_popular_product_searchView_imageView);
            // Switches the icon to the barcode drawable only when the barcode_scanner preference
            // is true; otherwise the layout's own icon stays.
            boolean isAllowedByCurrency = prefs.getBoolean(getString(R.string.barcode_scanner), false);
            if(isAllowedByCurrency) {
                searchView.setImageResource(R.drawable.barcode_search);
            }
            searchView.setColorFilter(getResources().getColor(R.color.button_search_back));
            searchContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openSearch();
                }
            });

            // Added only in this branch, so the scroll-driven show and hide of searchContainer
            // happens only when the search bar is enabled.
            recyclerView.addOnScrollListener(new RecyclerViewUtils.ShowHideToolbarOnScrollingListener(searchContainer, null));

        }

        adapterHolders = new LinkedHashMap<>();
        progressDialog = new ProgressDialog(hostContext);
        progressDialog.setCancelable(false);
        // Final, so the delayed first load and the retry button share one params object. Both
        // therefore send the same send_list value, which is fixed here when the view is created.
        final JSONObject params = new JSONObject();
        try {
            Bundle bundle = getArguments();
            if(bundle!=null){
                // With no key the id is null, and org.json's put with a null value removes the
                // mapping, so params then has no app_feature_id.
                appFeatureId = bundle.containsKey("app_feature_id") ? bundle.getString("app_feature_id") : null;
                params.put("app_feature_id",appFeatureId );
            }
            // send_list is true only when layoutModels is null or empty. For example, the first
            // creation asks for the full list, and a view recreated with layouts already held asks
            // for false.
            if (layoutModels != null && layoutModels.size() > 0) {
                params.put("send_list", false);
            } else {
                params.put("send_list", true);
            }

        } catch (Exception ignore) {

        }
        // The adapter is attached before the delayed load, so results from loadHomeConfig have a
        // target to fill.
        recyclerView.setAdapter(adapter);

        // Runs on the UI thread at least 500 ms later, after onCreateView has returned the view.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadHomeConfig(params);
            }
        },500);

        // Two requests with codes 11 and 38 and no payload go out at once, independent of the
        // delayed config load.
        sendRequest(11, null);
        sendRequest(38, null);

        // Retry reloads only when connected: it hides the error view, shows the list again and
        // reuses the original params. Offline it only updates the error text. The click animation
        // runs in both cases because it sits outside the try.
        footerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View buttonView) {
                try {
                    AnalyticsLogger.log(logPrefix + "mBtnRetry-setOnClickListener");
                    if (networkChecker.isConnected()) {
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        loadHomeConfig(params);
                    } else {
                        showError(getString(R.string.check_internet));
                    }
                } catch (Exception e) {

                }
                buttonView.startAnimation(clickAnimation);
            }
        });
        // Both receivers listen only on the app-local broadcast bus, for the two action strings
        // given.
        LocalBroadcastManager.getInstance(hostContext).registerReceiver(homeInitReceiver,
                new IntentFilter("home_init_update_broadcast"));
        LocalBroadcastManager.getInstance(hostContext).registerReceiver(apiCallReceiver,
                new IntentFilter("limespot_apicall_broadcast"));

        utility = Utility.getInstance(hostContext);
        // Decides, through the shared Utility, whether out-of-stock products appear on the home
        // screen.
        showOutOfStock = utility.showOutOfStockProducts(getString(R.string.show_out_of_stock_products_home));

        if (AppConfig.config.getImageConfigModel() != null) {
            imageConfig = AppConfig.config.getImageConfigModel();
        }
        Bundle bundle = getArguments();
        // isFromMainContainer keeps its false default when the argument is missing.
        if (bundle != null && bundle.containsKey("is_MainActivityContainer")) {
            isFromMainContainer = bundle.getBoolean("is_MainActivityContainer", false);
        }

        readShowVideoSetting();

        String screenName = getString(R.string.tag_analytics_home);
        FragmentActivity activity = getActivity();
        // Throws a NullPointerException when the fragment has no activity, before the screen is
        // tracked.
        Objects.requireNonNull(activity);
        priceUtil.trackScreen(screenName, (Context) activity);

        return view;
    }

    // Half of the device's screen width in pixels
    private int getHalfScreenWidth() {
        // Uses system display metrics, not this window's. Integer division floors the result: 1080
        // gives 540, and 1081 also gives 540.
        return Resources.getSystem().getDisplayMetrics().widthPixels / 2;
    }

    /**
     * Shows the error panel and its text but leaves the list visible; the retry handler is what
     * hides the panel and shows the list again.
     */
    private void showError(String error) {
        emptyView.setVisibility(View.VISIBLE);
        errorDescriptionView.setText(error);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds fresh params each time with send_list always true, unlike the first load. The feature
     * id is added only when it is non-empty, so each broadcast asks for the full home
     * configuration.
     */
    private BroadcastReceiver homeInitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                JSONObject params = new JSONObject();
                if (!TextUtils.isEmpty(appFeatureId))
                    params.put("app_feature_id", appFeatureId);
                params.put("send_list", true);
                loadHomeConfig(params);
            } catch (Exception ignored) {

            }
        }
    };

    private int lastPosition = -1;
    boolean isRefreshingLayouts = false;
    /**
     * Sends one request per deferred layout in list order, then clears the list, so each queued
     * layout goes out once per broadcast. An empty list makes the broadcast a no-op.
     */
    private BroadcastReceiver apiCallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (deferredLayouts != null && deferredLayouts.size() > 0) {
                for (int i = 0; i < deferredLayouts.size(); i++) {
                    LayoutModel item = deferredLayouts.get(i);
                    sendLimespotRequest(item);
                }
                deferredLayouts.clear();
            }
        }
    };

    // Routes incoming messages to the fragment by their what code.
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message pMessage) {
            // Dispatch uses only the what field. Codes 9, 10, 55/56 and 59 each go to their own
            // handler method, and every other code falls through to Handler's default, which
            // ignores it.
            switch (pMessage.what) {
                case 9:
                    handleProductMessage(pMessage);
                    break;
                case 10:
                    handleWishlistMessage(pMessage);
                    break;

                case 56:
                case 55:
                    handleStatusMessage(pMessage);
                    break;

                case 59:
                    handleSearchMessage(pMessage);
                    break;
                default:
                    super.handleMessage(pMessage);
                    break;
            }
        }
    }

    /**
     * Wraps MessageHandler so it can travel inside a Message or Intent; messages sent through it
     * end up in handleMessage.
     */
    private final Messenger messenger = new Messenger(new MessageHandler());

    /**
     * Forwards each banner tap with the banner tag as the event source, so these taps are always
     * recorded as banner analytics.
     */
    private BaseViewPagerAdapter.OnAutoViewPagerItemClickListener<BannerModel> bannerListener = new BaseViewPagerAdapter.OnAutoViewPagerItemClickListener<BannerModel>() {
        @Override
        public void onItemClick(int position, BannerModel model) {
            handleBannerClick(getString(R.string.tag_type_banner), model, position);
        }
    };

    /**
     * Picks the action by comparing the banner type, ignoring case, against each known type in
     * order. All branches share one outer try, and any exception is handed to ErrorReportTask. A
     * type that matches nothing opens nothing but is still recorded unless the source is
     * "no_event".
     */
    private void handleBannerClick(String eventSource, BannerModel model, int position) {
        try {

            if (model.getType_of_banner().equalsIgnoreCase(getString(R.string.webview))) {
                // A web URL equal to the literal text "null" counts as missing, the same as an
                // empty one.
                if (!TextUtils.isEmpty(model.getWeb_url()) && !model.getWeb_url().equalsIgnoreCase("null")) {
                    // Builds feature_details for MainActivityContainer: a name (a single space
                    // when blank), a fixed container id, app details, and the URL under
                    // elements_json.webview_url.
                    JSONObject data = new JSONObject();
                    if (!TextUtils.isEmpty(model.getBanner_name())) {
                        data.put("feature_name", model.getBanner_name());
                    } else {
                        data.put("feature_name", " ");
                    }
                    data.put("container_id", "4");
                    data.put("app_details", appDetailsHelper.getAppDetails(hostContext));
                    JSONObject elements_json = new JSONObject();
                    elements_json.put("webview_url", model.getWeb_url());
                    data.put("elements_json", elements_json);
                    Intent intent = new Intent(hostContext, MainActivityContainer.class);
                    intent.putExtra("feature_details", data.toString());
                    startActivity(intent);

                }

            } else if (model.getType_of_banner().equalsIgnoreCase(getString(R.string.external_webview))) {

                if (!TextUtils.isEmpty(model.getWeb_url()) && !model.getWeb_url().equalsIgnoreCase("null")) {

                    // The external page opens in a Custom Tab given the toolbar colour from
                    // priceUtil and a back-arrow close icon, followed by a slide transition.
                    Uri url = Uri.parse(model.getWeb_url());
                    CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
                    intentBuilder.setToolbarColor(priceUtil.getToolbarColor());
                    intentBuilder.setShowTitle(true);
                    intentBuilder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow));
                    intentBuilder.addDefaultShareMenuItem();
                    CustomTabsIntent customTabsIntent = intentBuilder.build();
                    customTabsIntent.launchUrl(getActivity(), url);
                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                }
            } else if (model.getType_of_banner().equalsIgnoreCase(getString(R.string.product))) {
                // Product banners pass the product bundle under "TAG" with ID 0.
                Intent intent = new Intent(hostContext, ProductDetailsActivity.class);
                intent.putExtra("TAG", appDetailsHelper.getProductBundle(model));
                intent.putExtra("ID", 0);
                startActivity(intent);

            } else if (model.getType_of_banner().equalsIgnoreCase(getString(R.string.category))) {
                // Category banners get the same extras as sub-category and all-products banners,
                // but without the slide transition that branch adds.
                Intent intent2 = new Intent(hostContext, ProductActivity.class);
                intent2.putExtra("ID", model.getBanner_id());
                intent2.putExtra(getString(R.string.title), model.getBanner_name());
                intent2.putExtra(getString(R.string.categorymodel), model.getCategoryModel());
                startActivity(intent2);

            } else if (model.getType_of_banner().equalsIgnoreCase(getString(R.string.sub_categories))
                    || model.getType_of_banner().equalsIgnoreCase(getString(R.string.all_products))) {
                Intent intent2 = new Intent(hostContext, ProductActivity.class);
                intent2.putExtra("ID", model.getBanner_id());
                intent2.putExtra(getString(R.string.title), model.getBanner_name());
                intent2.putExtra(getString(R.string.categorymodel), model.getCategoryModel());
                startActivity(intent2);
                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

            } else if (model.getType_of_banner().equalsIgnoreCase("app_feature")) {


                // The local variable shadows the appDataHandler field. The banner id is a path
                // split on '/': the first segment names the feature, and the rest walks into its
                // elements_json.
                FeatureManager appDataHandler = FeatureManager.getInstance(hostContext.getApplicationContext());
                String bannerids[] = model.getBanner_id().split("/");
                String catFeatureDetails = appDataHandler.getFeatureDetails(bannerids[0]);
                if (!TextUtils.isEmpty(catFeatureDetails)) {
                    JSONObject objs = new JSONObject(catFeatureDetails);
                    String layoutId = "";
                    // layoutId stays empty unless the feature's layout_id equals
                    // layout_id_category_3.
                    if (objs.has("layout_id")) {
                        String tempLayid = objs.getString("layout_id");
                        if (tempLayid.equalsIgnoreCase(hostContext.getString(R.string.layout_id_category_3))) {
                            layoutId = tempLayid;
                        }
                    }
                    DynamicLayoutUtility dynamicLayoutUtility = DynamicLayoutUtility.getInstance();
                    try {
                        JSONObject elements_json;
                        elements_json = objs.getJSONObject("elements_json");
                        String feature_id = objs.getString("feature_id");

                        CategoryConfigModel config = null;
                        Object object = elements_json;
                        // type defaults to "local" and is replaced only by
                        // elements_json.configuration.type when present.
                        String type = "local";
                        if (elements_json.has("configuration")) {
                            JSONObject configuration = elements_json.getJSONObject("configuration");
                            if (configuration.has("type")) {
                                type = configuration.getString("type");
                            }
                        }
                        // Walk the banner id path down the category tree, collecting theme configuration on the way
                        for (int i = 1; i < bannerids.length; i++) {
                            if (feature_id.equals(getString(R.string.config_shop_categories))) {
                                if (i == 1 && !(elements_json.isNull(bannerids[i])) && elements_json.get(bannerids[i]) instanceof JSONObject) {
                                    config = dynamicLayoutUtility.getCategoryThemeConfig(elements_json.getJSONObject(bannerids[1]), null);
                                }
                                if (object instanceof JSONObject) {
                                    JSONObject parent = (JSONObject) object;
                                    object = parent.get(bannerids[i]);
                                    if (!parent.isNull("configuration")) {
                                        JSONObject configuration = parent.getJSONObject("configuration");
                                        config = dynamicLayoutUtility.getCategoryThemeConfig(configuration, config);
                                    }

                                } else if (object instanceof JSONArray) {
                                    JSONArray subcatarray = (JSONArray) object;
                                    if (bannerids[i].matches("[0-9]+") && subcatarray != null && subcatarray.length() > 0) {
                                        object = subcatarray.get(Integer.parseInt(bannerids[i]));
                                    }
                                }
                            }
                        }


                        CategoryModel category = null;

                        // A final object becomes a category directly. A final array yields the
                        // category of its first element. Anything else leaves category null.
                        if (object instanceof JSONObject) {
                            category = dynamicLayoutUtility.getCategoryType(hostContext.getApplicationContext(), 0, (JSONObject) object, "-1");
                        } else if (object instanceof JSONArray) {
                            JSONArray subcatarray = (JSONArray) object;
                            if (subcatarray != null && subcatarray.length() > 0) {
                                ArrayList<LayoutModel> catModels = dynamicLayoutUtility.getCategoryElementsList(hostContext, subcatarray, "-1");
                                category = catModels.get(0).getCategoryModel();
                            }
                        }
                        // For API-driven category features the model is forced to sub_category,
                        // and an empty model is created first when the walk produced none.
                        if (feature_id.equals(getString(R.string.config_shop_categories)) && type.equals("api")) {
                            if (category == null)
                                category = new CategoryModel();
                            category.setCategoryType("sub_category");

                        }
                        // The full banner path, not only its first segment, goes to openCategory.
                        appDetailsHelper.openCategory(hostContext, category, config, layoutId, model.getBanner_id(), "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
            else if (model.getType_of_banner().equalsIgnoreCase("feature_link")) {

                try {
                    String bannerid = model.getBanner_id();
                    // Only the part before the first '/' is used for the feature lookup: "8/a/b"
                    // looks up "8".
                    if (!TextUtils.isEmpty(bannerid) && bannerid.contains("/")) {
                        bannerid = bannerid.split("/")[0];
                    }
                    String featuredata = priceUtil.getFeatureDetails(bannerid);
                    if (!TextUtils.isEmpty(featuredata)) {
                        JSONObject featureObj = new JSONObject(featuredata);

                        String data_app_feature_id = featureObj.getString("app_feature_id");
                        String feature_id = featureObj.getString("feature_id");
                        // Features that pass hasFeature open in MainActivityContainer with a
                        // container id chosen by feature_id. Unknown feature ids get no
                        // container_id. An empty app feature id falls back to openFeature with a
                        // blank ConfigModel.
                        if (priceUtil.hasFeature(data_app_feature_id)) {
                            if (!TextUtils.isEmpty(data_app_feature_id)) {
                                Bundle tagBundle = new Bundle();
                                if (getString(R.string.config_shop_more).equalsIgnoreCase(feature_id)) {
                                    featureObj.put("container_id", "7");
                                } else if (getString(R.string.config_shop_profile).equalsIgnoreCase(feature_id)) {
                                    featureObj.put("container_id", "5");
                                } else if (getString(R.string.config_shop_cart).equalsIgnoreCase(feature_id)) {
                                    featureObj.put("container_id", "2");
                                } else if(getString(R.string.config_shop_categories).equalsIgnoreCase(feature_id)){
                                    featureObj.put("container_id", "CONTAINER_CATEGORY");
                                } else if (getString(R.string.config_shop_home).equalsIgnoreCase(feature_id)) {
                                    featureObj.put("container_id", "8");

                                    if (featureObj.has("layout_id")){
                                        String layoutId = featureObj.getString("layout_id");
                                        if (!TextUtils.isEmpty(layoutId) && layoutId.contains(getString(R.string.layout_id_home_3))){
                                            String bannerid2 = model.getBanner_id();
                                            if (!TextUtils.isEmpty(bannerid2) && bannerid2.contains("/")){
                                                String featureIds[] = bannerid2.split("/");
                                                // Only the last path segment can be stored, and only
                                                // when it is not "configuration" or "arrangement":
                                                // "8/home/xyz" stores "xyz", while
                                                // "8/xyz/configuration" stores nothing.
                                                for (int i = 1; i < featureIds.length; i++) {
                                                    String subid = featureIds[i];
                                                    if (!subid.equals("configuration") && !subid.equals("arrangement")) {
                                                        if (i == featureIds.length - 1) {
                                                            tagBundle.putString("_selectedapp_feature_id",subid);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else if(getString(R.string.config_shop_image_gallery).equalsIgnoreCase(feature_id)){
                                    featureObj.put("container_id", "CONTAINER_IMAGES_GRID");
                                } else if("32".equalsIgnoreCase(feature_id)){
                                    featureObj.put("container_id", "CONTAINER_SEARCH");
                                }
                                // The same feature JSON is sent twice, as the feature_details
                                // extra and inside the TAG bundle together with app details and
                                // the app feature id.
                                tagBundle.putString("app_details", appDetailsHelper.getAppDetails(hostContext).toString());
                                tagBundle.putString("feature_details", featureObj.toString());
                                tagBundle.putString("app_feature_id", data_app_feature_id);
                                Intent networkIntent = new Intent(hostContext, MainActivityContainer.class);
                                networkIntent.putExtra("feature_details", featureObj.toString());
                                networkIntent.putExtra("TAG", tagBundle);
                                hostContext.startActivity(networkIntent);
                                // This feature-linked event is in addition to the banner promo
                                // event sent after the branches, so one tap can record both.
                                if (!eventSource.equals("no_event")) {
                                    eventLogger.sendFeatureLinkedEvent(hostContext, data_app_feature_id, model.getBanner_name(),
                                            getString(R.string.source_screen_home));
                                }
                            } else {
                                openFeature(featureObj, feature_id, data_app_feature_id, new ConfigModel());
                                if (!eventSource.equals("no_event")) {
                                    eventLogger.sendFeatureLinkedEvent(hostContext, data_app_feature_id, model.getBanner_name(),
                                            getString(R.string.source_screen_home));
                                }
                            }
                        } else {
                            // For features outside hasFeature, a home feature with a layout_id
                            // containing layout_id_home_3 passes the selected sub-feature and app
                            // feature id to openFeature through configModel.object1. Every other
                            // feature gets an empty ConfigModel.
                            ConfigModel configModel = new ConfigModel();
                            if (getString(R.string.config_shop_home).equalsIgnoreCase(feature_id)) {
                                featureObj.put("container_id", "8");

                                if (featureObj.has("layout_id")){
                                    String layoutId = featureObj.getString("layout_id");
                                    if (!TextUtils.isEmpty(layoutId) && layoutId.contains(getString(R.string.layout_id_home_3))){
                                        String bannerid2 = model.getBanner_id();
                                        if (!TextUtils.isEmpty(bannerid2) && bannerid2.contains("/")){
                                            String featureIds[] = bannerid2.split("/");
                                            for (int i = 1; i < featureIds.length; i++) {
                                                String subid = featureIds[i];
                                                if (!subid.equals("configuration") && !subid.equals("arrangement")){
                                                    if (i == featureIds.length-1){
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("_selectedapp_feature_id",subid);
                                                        bundle.putString("app_feature_id", data_app_feature_id);
                                                        configModel.object1 = bundle;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            openFeature(featureObj, feature_id, data_app_feature_id, configModel);
                            if (!eventSource.equals("no_event")) {
                                eventLogger.sendFeatureLinkedEvent(hostContext, data_app_feature_id, model.getBanner_name(),
                                        getString(R.string.source_screen_home));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (model.getType_of_banner().equalsIgnoreCase(getString(R.string.browser))) {
                // Browser banners hand the raw web URL to BrowserLauncher; this branch has no
                // empty or "null" check.
                BrowserLauncher.open(getActivity(), model.getWeb_url());

            }
            // Runs after whichever branch matched, including none, so every tap not marked
            // "no_event" is counted once as a banner promo.
            if (!eventSource.equals("no_event")) {
                eventLogger.sendBannerPromoAnalytics(hostContext, eventSource, model, position);
            }
        } catch (Exception e) {
            // Reports carry the fixed error tags and this class's simple name.
            new ErrorReportTask(hostContext, e, ErrorTags.primaryTag, ErrorTags.secondaryTag, getClass().getSimpleName()).execute();
        }
    }

    public ArrayList<LayoutModel> layoutModels2;
    boolean isRefreshing2 = false;
    public boolean hasNewUpdates = false;
    private AppDetailsHelper productLoader;
    private CartHost apiHelper;


    public void openFeature(JSONObject feature, String featureType, String featureID, ConfigModel other) {
        try {
            if (this.getString(R.string.config_shop_more).equalsIgnoreCase(featureType)) {
                feature.put("container_id", "7");
            } else if (this.getString(R.string.config_shop_profile).equalsIgnoreCase(featureType)) {
                feature.put("container_id", "5");
            } else if (this.getString(R.string.config_shop_cart).equalsIgnoreCase(featureType)) {
                feature.put("container_id", "2");
            } else if (this.getString(R.string.config_shop_categories).equalsIgnoreCase(featureType)) {
                feature.put("container_id", "CONTAINER_CATEGORY");
            } else if (this.getString(R.string.config_shop_home).equalsIgnoreCase(featureType)) {
                feature.put("container_id", "8");
            } else if (this.getString(R.string.config_shop_image_gallery).equalsIgnoreCase(featureType)) {
                feature.put("container_id", "CONTAINER_IMAGES_GRID");
            } else if ("32".equalsIgnoreCase(featureType)) {
                feature.put("container_id", "CONTAINER_SEARCH");
            }

            if (this.isFromMainContainer) {
                Bundle bundle;
                if(other==null||other.object1==null){
                    bundle = new Bundle();
                }else{
                    bundle=(Bundle)other.object1;
                }
                bundle.putString("app_details", productLoader.getAppDetails(context).toString());
                bundle.putString("feature_details", feature.toString());
                bundle.putString("app_feature_id", featureID);
                Intent intent=new Intent(context, MainActivityContainer.class);
                intent.putExtra("feature_details", feature.toString());
                context.startActivity(intent);
            } else {
                this.cartHost.openFeature(featureID, "home_page", other);
            }
        } catch (Exception ex) {

        }
    }



    @Override
    public void onStart() {
        super.onStart();
    }

    private void addWebViewLayout(LinearLayout mainLayout, LayoutModel layoutModel,boolean boolea) {
        mainLayout.setVisibility(View.VISIBLE);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        final int screenWidth = displaymetrics.widthPixels;

        if (!TextUtils.isEmpty(layoutModel.getUrl())) {

            final View v = inflater.inflate(R.layout.webview_1_layout, null);

            final WebView webView = (WebView) v.findViewById(R.id.webview_1_webview);
            final DotProgressBar progressBar = (DotProgressBar) v.findViewById(R.id.webview_1_progressBar);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            webView.setLayoutParams(params);

            String newUA = webView.getSettings().getUserAgentString() + " " + getString(R.string.native_useragent);
            webView.getSettings().setUserAgentString(newUA);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            }
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setJavaScriptEnabled(true);
            v.setVisibility(View.VISIBLE);

            webView.addJavascriptInterface(new ItemClickListener(context), "AndroidBridge");
            final JSONObject shopAppDetails = this.productLoader.getShopDetails(context.getApplicationContext(), (AddressModel) null);
            JSONObject jsonObject = new JSONObject();

            try {
                shopAppDetails.put("x-plobal-shop-url", AppConfig.shopDetails.getMyshopify_domain());
                shopAppDetails.put("screen", "home_page");
                jsonObject.put("json_data", shopAppDetails);
            } catch (Exception err) {
            }

            String extraData = "POST";
            if (!TextUtils.isEmpty(layoutModel.getExtra_details())) {
                extraData = layoutModel.getExtra_details();
            }

            switch (extraData) {
                case "GET":
                    webView.loadUrl(layoutModel.getUrl());
                    break;

                case "POST":
                    JSONObject headers = new JSONObject();

                    try {
                        headers.put("Version-No", String.valueOf(92L));
                    } catch (Exception err) {
                    }

                    new PostRequest(layoutModel.getUrl(), jsonObject, headers)
                            .getObservable()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(new DisposableObserver() {
                                @Override
                                public void onNext(Object obj) {
                                    loadHtml((String) obj);
                                }

                                public void loadHtml(String response) {
                                    if (!TextUtils.isEmpty(response)) {
                                        webView.loadDataWithBaseURL(layoutModel.getUrl(), response, "text/html; charset=UTF-8", null, null);
                                    }
                                }

                                @Override
                                public void onError(Throwable t) {
                                    progressBar.setVisibility(View.GONE);
                                    webView.setVisibility(View.GONE);
                                }

                                @Override
                                public void onComplete() {
                                }
                            });
                    break;
            }
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(final WebView view, final String url) {
                        progressBar.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
                    progressBar.setVisibility(View.GONE);
                    v.setVisibility(View.GONE);
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    progressBar.setVisibility(View.GONE);
                    v.setVisibility(View.GONE);
                }

                @Override
                public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                    if (isSameHost(url, layoutModel.getUrl())) {
                        return false;
                    }
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(intent);
                    } catch (Exception ex) {
                    }
                    return true;
                }
            });
            mainLayout.addView(v);
        }


    }

    private static boolean isSameHost(String url, String baseUrl) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(baseUrl)) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(baseUrl);
        String scheme = target.getScheme();
        String host = target.getHost();
        return host != null && host.equalsIgnoreCase(base.getHost())
                && ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme));
    }

    private void addBannerRow(LinearLayout mainLayout, LayoutModel layoutModel,boolean mainLayoutAdded) {
        mainLayout.setVisibility(View.VISIBLE);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        final int screenWidth = displaymetrics.widthPixels;

        final Picasso imageLoader = ImageLoaderFactory.getImageLoader(getContext());

        if (layoutModel.getLayoutModels() != null && layoutModel.getLayoutModels().size() > 0) {
            for (int j = 0; j < layoutModel.getLayoutModels().size(); j++) {
                addBannerRow(mainLayout, layoutModel.getLayoutModels().get(j),false);
            }

        } else {

            int imageHeight = imageWidth / 4;
            if (layoutModel.getLimit() > 0) {
                imageHeight = layoutModel.getLimit() * imageHeight;
            }

            LinearLayout temp = new LinearLayout(context);
            temp.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            temp.setOrientation(LinearLayout.HORIZONTAL);

            ArrayList<BannerModel> bannerModels = layoutModel.getList();
            if (bannerModels != null && bannerModels.size() > 0) {

                temp.setWeightSum(bannerModels.size());

                for (int i = 0; i < bannerModels.size(); i++) {

                    BannerModel model = bannerModels.get(i);
                    String imageURL = model.getBanner_url();

                    if (!TextUtils.isEmpty(imageURL)) {

                        View v = inflater.inflate(R.layout.shelf_image_layout, null);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp.weight=1.0f;
                        v.setLayoutParams(lp);

                        final ImageView imageView = (ImageView) v.findViewById(R.id.popular_offer_1);

                        v.setTag(i);


                        imageView.getLayoutParams().height = imageHeight;


                        if(!TextUtils.isEmpty(model.getImage_type()) &&  model.getImage_type().equals("gif")){
                            Glide.with(HomeFragment2.this)
                                    .load(imageURL)
                                    .timeout(30000)
                                    .error(R.drawable.icon_product_no_image)
                                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                    .into(imageView);
                        }else {
                            final int finalImageHeight = imageHeight;
                            imageLoader
                                    .load(imageURL)
                                    .resize(0, imageHeight)
                                    .into(imageView, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                        }

                                        @Override
                                        public void onError() {
                                            // Retry with a transformation sized to the screen before showing the fallback image
                                            if(isAdded())
                                                imageLoader
                                                        .load(imageURL)
                                                        .transform(new ImageTransformation(context, screenWidth, finalImageHeight))
                                                        .into(imageView, new Callback() {
                                                            @Override
                                                            public void onSuccess() {

                                                            }

                                                            @Override
                                                            public void onError() {
                                                                imageView.setImageResource(R.drawable.icon_product_no_image);
                                                            }
                                                        });
                                        }
                                    });
                        }
                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                int position = 0;
                                try {
                                    position = Integer.parseInt(view.getTag().toString());
                                } catch (Exception ex) {
                                }
                                handleBannerClick(getString(R.string.tag_type_promo), model, position);
                            }
                        });

                        if(mainLayoutAdded){
                            mainLayout.addView(v);
                        }else{
                            temp.addView(v);
                        }
                    }
                }
                if(!mainLayoutAdded){
                    mainLayout.addView(temp);
                }
            } else {
                mainLayout.setVisibility(View.GONE);
            }
        }
    }

    private void addCollectionImages(LinearLayout mainLayout, LayoutModel layoutModel) {
        ArrayList<BannerModel> bannerModels = layoutModel.getList();
        if (bannerModels != null && bannerModels.size() > 0) {
            mainLayout.setVisibility(View.VISIBLE);
            mainLayout.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
            final int screenWidth = displaymetrics.widthPixels;

            final Picasso imageLoader = ImageLoaderFactory.getImageLoader(getContext());

            float weight = 0.0f;
            if (layoutModel.getLimit() > 0) {
                weight =1.0f/layoutModel.getLimit();
            }

            for (int i = 0; i < layoutModel.getLimit(); i++) {

                BannerModel model = bannerModels.get(i);
                String imageURL = model.getBanner_url();

                if (!TextUtils.isEmpty(imageURL)) {

                    View v;
                    if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                        v = inflater.inflate(R.layout.home_page_new_collection_image_layout_for_circle, null);
                        TextView textView = (TextView) v.findViewById(R.id.home_page_collection_image_layout_textView);
                        textView.setText(model.getBanner_name());
                        textView.setVisibility(View.VISIBLE);
                    } else {
                        v = inflater.inflate(R.layout.home_page_new_collection_image_layout, null);
                    }

                    final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.weight=weight;
                    v.setLayoutParams(lp);

                    final ImageView imageView = (ImageView) v.findViewById(R.id.popular_offer_1);

                    v.setTag(i);

                    int heightDip = imageWidth - (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);

                    if (layoutModel.getLayout_id().equalsIgnoreCase("1")) {
                        imageView.getLayoutParams().height = heightDip;
                    } else if (layoutModel.getLayout_id().equalsIgnoreCase("square")) {
                        heightDip = screenWidth - (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom) - (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
                        imageView.getLayoutParams().height = heightDip;
                    }

                    if(!TextUtils.isEmpty(model.getImage_type()) &&  model.getImage_type().equals("gif")){
                        Glide.with(HomeFragment2.this)
                                .load(imageURL)
                                .timeout(30000)
                                .error(R.drawable.icon_product_no_image)
                                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                .into(imageView);
                    }else {
                        final int finalHeightDip = heightDip;
                        imageLoader
                                .load(imageURL)
                                .resize(0, heightDip)
                                .into(imageView, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                    }

                                    @Override
                                    public void onError() {
                                        // Retry with a transformation sized to the screen before showing the fallback image
                                        if(isAdded())
                                            imageLoader
                                                    .load(imageURL)
                                                    .transform(new ImageTransformation(context, screenWidth, finalHeightDip))
                                                    .into(imageView, new Callback() {
                                                        @Override
                                                        public void onSuccess() {

                                                        }

                                                        @Override
                                                        public void onError() {
                                                            imageView.setImageResource(R.drawable.icon_product_no_image);
                                                        }
                                                    });
                                    }
                                });
                    }
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int position = 0;
                            try {
                                position = Integer.parseInt(view.getTag().toString());
                            } catch (Exception ex) {
                            }
                            handleBannerClick(getString(R.string.tag_type_promo), model, position);
                        }
                    });
                    mainLayout.addView(v);
                }
            }
        } else {
            mainLayout.setVisibility(View.GONE);
        }
    }

    public boolean isFirstLoad = false;

    /**
     * Index of the first section considered visible; each time the section at this position fails
     * or comes back empty it moves up by one, e.g. 0 becomes 1 when the section at position 0 is
     * hidden.
     */
    private int firstVisibleIndex = 0;
    int loadCounter = 0;

    /**
     * The null and isShowing checks let this be called at any moment, even if neither dialog was
     * ever created or both are already closed; the price-fetch failure callback in loadProducts
     * relies on that.
     */
    final void dismissDialogs() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Fills the given strip with one view per banner of the model, sized from imageWidth, weighted
     * equally, and given a countdown when the banner has start and end times. It may be called
     * again on the same strip, for example by a countdown's onFinish.
     */
    private void populateBanners(final LinearLayout layout, LayoutModel model) {
        ArrayList<BannerModel> items = model.getList();
        int displayWidth;
        int displayHeight;
        // A null or empty banner list hides the strip entirely instead of leaving old children in
        // place.
        if (items != null && items.size() > 0) {
            layout.setVisibility(View.VISIBLE);
            // Clearing first means a re-run rebuilds the strip rather than appending duplicate
            // banners.
            layout.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            displayWidth = dm.widthPixels;
            // Height is derived from imageWidth, not the screen: with imageWidth 1000 the image
            // height is 500, while displayWidth is only used for the retry transformation.
            displayHeight = imageWidth / 2;
            Picasso picassoBuilder = ImageLoaderFactory.getImageLoader(getContext());
            float itemWeight = 0;
            // Each banner gets an equal share of the row: a limit of 3 gives weight 0.333 each; a
            // limit of 0 leaves the weight at 0 and the loop below does not run.
            if(model.getLimit() > 0){
                itemWeight = 1f/model.getLimit();
            }

            for (int i = 0; i < model.getLimit(); i++) {
                BannerModel item = items.get(i);
                final String url = item.getBanner_url();

                // A banner with an empty URL produces no view but still uses up index i, so the
                // tag set below can differ from the child's position in the strip.
                if (!TextUtils.isEmpty(url)) {


                    final View child;
                    // Layout id "2" selects the announcement_2 view; every other value, including
                    // "1", gets announcement_1. The casts further down depend on this choice: in
                    // the "2" view the inner container's params are LinearLayout params and the
                    // announcement layout is a LinearLayout, in the other view both are
                    // RelativeLayout-based, so changing either XML's container types makes those
                    // casts throw ClassCastException.
                    if(model.getLayout_id().equalsIgnoreCase("2")){
                         child= inflater
                                .inflate(R.layout.home_page_announcement_2_layout, null);
                    }else {
                         child = inflater
                                .inflate(R.layout.home_page_announcement_1_layout, null);
                    }

                    // Defaults to an empty string, so a missing key, empty extra_details or
                    // unparsable JSON all lead to the non-fit sizing path.
                    String layoutAlignmentType="";
                    LinearLayout.LayoutParams surface1LayoutParams;
                    RelativeLayout.LayoutParams iperrelative;

                    final ImageView imageView = (ImageView) child.findViewById(R.id.popular_offer_1);
                    final TextView tv_inner_day_1 = (TextView) child.findViewById(R.id.home_page_announcement_inner_day_1_textView);
                    final TextView tv_inner_day_2 = (TextView) child.findViewById(R.id.home_page_announcement_inner_day_2_textView);
                    final TextView inner_hr_1 = (TextView) child.findViewById(R.id.home_page_announcement_inner_hr_1_textView);
                    final TextView inner_hr_2 = (TextView) child.findViewById(R.id.home_page_announcement_inner_hr_2_textView);
                    final TextView inner_min_1 = (TextView) child.findViewById(R.id.home_page_announcement_inner_min_1_textView);
                    final TextView inner_min_2 = (TextView) child.findViewById(R.id.home_page_announcement_inner_min_2_textView);
                    final TextView inner_sec_1 = (TextView) child.findViewById(R.id.home_page_announcement_inner_sec_1_textView);
                    final TextView inner_sec_2 = (TextView) child.findViewById(R.id.home_page_announcement_inner_sec_2_textView);
                    final TextView inner_ends_indate = child.findViewById(R.id.home_page_announcement_inner_title_textView);

                    // Any JSON error is ignored on purpose; the banner is still built with the
                    // default alignment.
                    try {
                        if(!TextUtils.isEmpty(model.getExtra_details())){
                            JSONObject jao=new JSONObject(model.getExtra_details());
                            if(jao.has("layout_alignment_type")){
                                layoutAlignmentType=jao.getString("layout_alignment_type");
                            }
                        }
                    } catch (Exception ignored) {
                    }


                    // The density test is checked first, so on screens with density 2 or lower the
                    // 5-unit insets apply even when alignment is "fit", and the 12-unit insets
                    // below never do.
                    if(dm.density<=2){
                        RelativeLayout inner=(RelativeLayout)child.findViewById(R.id.home_page_announcement_inner_layout_RelativeLayout);
                        if(model.getLayout_id().equalsIgnoreCase("2")){
                            surface1LayoutParams = (LinearLayout.LayoutParams) inner.getLayoutParams();
                            surface1LayoutParams.setMargins((int) getResources().getDimension(R.dimen.top_margin_5), (int) getResources().getDimension(R.dimen.top_margin_5), (int) getResources().getDimension(R.dimen.top_margin_5), (int) getResources().getDimension(R.dimen.top_margin_5));
                            inner.setLayoutParams(surface1LayoutParams);
                        }
                        else {
                            // For the "1" view the title text is also lifted off the bottom edge
                            // by top_margin_5 before the inner container gets its insets.
                            iperrelative = (RelativeLayout.LayoutParams) inner_ends_indate.getLayoutParams();
                            iperrelative.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.top_margin_5));
                            inner_ends_indate.setLayoutParams(iperrelative);
                            iperrelative = (RelativeLayout.LayoutParams) inner.getLayoutParams();
                            iperrelative.setMargins((int) getResources().getDimension(R.dimen.top_margin_5), (int) getResources().getDimension(R.dimen.top_margin_5), (int) getResources().getDimension(R.dimen.top_margin_5), (int) getResources().getDimension(R.dimen.top_margin_5));
                            inner.setLayoutParams(iperrelative);
                        }
                    }else if(layoutAlignmentType.equals("fit") && model.getLayout_id().equalsIgnoreCase("1")){
                        RelativeLayout inner=(RelativeLayout)child.findViewById(R.id.home_page_announcement_inner_layout_RelativeLayout);
                        iperrelative = (RelativeLayout.LayoutParams) inner.getLayoutParams();
                        iperrelative.setMargins((int) getResources().getDimension(R.dimen.top_margin_12), (int) getResources().getDimension(R.dimen.top_margin_12), (int) getResources().getDimension(R.dimen.top_margin_12), (int) getResources().getDimension(R.dimen.top_margin_12));
                        inner.setLayoutParams(iperrelative);
                    }

                    // The banner's index in the model's list is stored on the view so the click
                    // listener can read it back.
                    child.setTag(i);
                    // Starts as the full imageWidth; the non-fit path reduces it, and the result
                    // is also the height requested from the image loader and used by the retry
                    // transformation.
                    int layoutHeight = imageWidth;
                    LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    // Width comes from the weight rather than WRAP_CONTENT, so all banners in the
                    // row split the strip's width equally.
                    childParams.weight = itemWeight;

                    // The fit path paints the announcement container white and gives it a
                    // top_margin_9 bottom margin before sizing.
                    if(layoutAlignmentType.equals("fit")){
                        if(model.getLayout_id().equalsIgnoreCase("2")){

                            LinearLayout tIperHomeAnnouncementLayout = (LinearLayout) child.findViewById(R.id.home_page_announcement_layout);
                            tIperHomeAnnouncementLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));

                            iperrelative = (RelativeLayout.LayoutParams) tIperHomeAnnouncementLayout.getLayoutParams();
                            iperrelative.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.top_margin_9));
                            tIperHomeAnnouncementLayout.setLayoutParams(iperrelative);
                            // For the "2" view in fit mode both the container and the image are
                            // exactly half of imageWidth.
                            tIperHomeAnnouncementLayout.getLayoutParams().height = displayHeight;
                            imageView.getLayoutParams().height=displayHeight;
                        }
                        else {
                            // For the "1" view in fit mode the image is half of imageWidth while
                            // its container keeps the full imageWidth height.
                            imageView.getLayoutParams().height=displayHeight;

                            RelativeLayout tIperHomeAnnouncementLayout = (RelativeLayout) child.findViewById(R.id.home_page_announcement_layout);
                            tIperHomeAnnouncementLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));

                            iperrelative = (RelativeLayout.LayoutParams) tIperHomeAnnouncementLayout.getLayoutParams();
                            iperrelative.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.top_margin_9));
                            tIperHomeAnnouncementLayout.setLayoutParams(iperrelative);
                            tIperHomeAnnouncementLayout.getLayoutParams().height = layoutHeight;
                        }
                    }
                    else {

                        // Non-fit sizing subtracts margins: with imageWidth 1000, top_margin_2 of
                        // 4px and home_layout_2_margin_bottom of 20px, imageHeight is 500 - 4 =
                        // 496 and layoutHeight is 1000 - 20 = 980.
                        int imageHeight=displayHeight-(int)context.getResources().getDimension(R.dimen.top_margin_2);
                        layoutHeight=layoutHeight-(int)context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);

                        if(model.getLayout_id().equalsIgnoreCase("2")){

                            // The "2" view subtracts top_margin_2 a second time and gives that
                            // value to both container and image; with the numbers above that is
                            // 496 - 4 = 492.
                            int homeLinearMainLayoutImageViewInnerWidth=imageHeight-(int) context.getResources().getDimension(R.dimen.top_margin_2);

                            LinearLayout tIperHomeAnnouncementLayout = (LinearLayout) child.findViewById(R.id.home_page_announcement_layout);
                            tIperHomeAnnouncementLayout.getLayoutParams().height = homeLinearMainLayoutImageViewInnerWidth;

                            imageView.getLayoutParams().height=homeLinearMainLayoutImageViewInnerWidth;

                        }
                        else {
                            imageView.getLayoutParams().height=imageHeight;

                            RelativeLayout tIperHomeAnnouncementLayout = (RelativeLayout) child.findViewById(R.id.home_page_announcement_layout);
                            tIperHomeAnnouncementLayout.getLayoutParams().height = layoutHeight;

                        }

                    }

                    child.setLayoutParams(childParams);
                    // This local shadows the picasso field, so the callbacks below retry with the
                    // loader from ImageLoaderFactory, not the field's loader.
                    Picasso picasso = picassoBuilder;
                    // Copies are needed because layoutHeight is reassigned above and an anonymous
                    // class may only capture effectively final locals.
                    final int finalLayoutHeight = layoutHeight;
                    final int finalDisplayWidth = displayWidth;
                    final ImageView finalImageView = imageView;
                    // First attempt loads the banner URL into the image; success needs no extra
                    // work.
                    picasso
                            .load(url)
                            .resize(0, layoutHeight).into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            // The retry runs only while the fragment is attached and goes through
                            // an ImageTransformation sized displayWidth by layoutHeight; if that
                            // also fails the no-image placeholder is shown.
                            if (isAdded()) {
                                picasso.load(url).transform(new ImageTransformation(
                                        context,
                                        finalDisplayWidth, finalLayoutHeight)).into(finalImageView, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                    }

                                    @Override
                                    public void onError() {

                                        finalImageView.setImageResource(R.drawable.icon_product_no_image);
                                    }
                                });
                            }
                        }
                    });

                    /**
                     *
                     * Code to setup the timer start
                     */


                    try {
                        // A countdown is set up only when both times are present; otherwise the
                        // banner is always shown with no timer.
                        if (!TextUtils.isEmpty(item.getStart_time()) && !TextUtils.isEmpty(item.getEnd_time())) {

                            // Each time is an epoch-millisecond number that is formatted in GMT to
                            // whole seconds and parsed back, which drops the milliseconds: "5500"
                            // becomes 5000. A non-numeric value throws, the catch below swallows
                            // it, and the banner is still added without a timer.
                            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                            TimeZone tz = TimeZone.getTimeZone("GMT");
                            sdf.setTimeZone(tz);


                            Date dateStart = sdf.parse(sdf.format(Long.valueOf(Long.parseLong(item.getStart_time()))));

                            Date dateEnd = sdf.parse(sdf.format(Long.valueOf(Long.parseLong(item.getEnd_time()))));

                            // Date holds an instant, so the GMT time zone here does not change the
                            // comparison with the parsed start and end times.
                            Calendar calender = Calendar.getInstance(tz);
                            Date cureentDate = calender.getTime();

                            // An expired banner skips the click listener and addView, so it never
                            // appears in the strip.
                            if (cureentDate.after(dateEnd)) {
                                // expired banners are not shown
                                continue;
                            } else if (dateStart.after(cureentDate)) {
                                // A banner that has not started yet counts down to its start time,
                                // ticking once per second.
                                new CountDownTimer(dateStart.getTime() - cureentDate.getTime(), 1000) {
                                    @Override
                                    public void onTick(long millis) {
                                        // The remaining time is split into days, hours, minutes
                                        // and seconds: 90061000 ms is 86400000 + 3600000 + 60000 +
                                        // 1000, giving 1 day, 1 hour, 1 minute and 1 second.
                                        long days = millis / (1000 * 60 * 60 * 24);
                                        long hrs = ((millis % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60));
                                        long min = (((millis % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60)) / (1000 * 60));
                                        long sec = ((((millis % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60)) % (1000 * 60)) / 1000);

                                        // Each unit is shown as two single-character views: 12
                                        // shows "1" and "2", 7 shows "0" and "7", and 0 sets only
                                        // the second view to "0", leaving the first as it was.
                                        if (days != 0) {
                                            String digits = String.valueOf(days);
                                            if (digits.length() > 1) {
                                                tv_inner_day_1.setText(String.valueOf(digits.charAt(0)));
                                                tv_inner_day_2.setText(String.valueOf(digits.charAt(1)));
                                            } else {
                                                tv_inner_day_1.setText("0");
                                                tv_inner_day_2.setText((digits));
                                            }
                                        } else {
                                            tv_inner_day_2.setText("0");
                                        }
                                        if (hrs != 0) {
                                            String digits = String.valueOf(hrs);
                                            if (digits.length() > 1) {
                                                inner_hr_1.setText(String.valueOf(digits.charAt(0)));
                                                inner_hr_2.setText(String.valueOf(digits.charAt(1)));
                                            } else {
                                                inner_hr_1.setText("0");
                                                inner_hr_2.setText((digits));
                                            }
                                        } else {
                                            inner_hr_2.setText("0");
                                        }
                                        if (min != 0) {
                                            String digits = String.valueOf(min);
                                            if (digits.length() > 1) {
                                                inner_min_1.setText(String.valueOf(digits.charAt(0)));
                                                inner_min_2.setText(String.valueOf(digits.charAt(1)));
                                            } else {
                                                inner_min_1.setText("0");
                                                inner_min_2.setText((digits));
                                            }
                                        } else {
                                            inner_min_2.setText("0");
                                        }
                                        if (sec != 0) {
                                            String digits = String.valueOf(sec);
                                            if (digits.length() > 1) {
                                                inner_sec_1.setText(String.valueOf(digits.charAt(0)));
                                                inner_sec_2.setText(String.valueOf(digits.charAt(1)));
                                            } else {
                                                inner_sec_1.setText("0");
                                                inner_sec_2.setText((digits));
                                            }
                                        } else {
                                            inner_sec_2.setText("0");
                                        }


                                    }

                                    @Override
                                    public void onFinish() {
                                        // Reaching the start time rebuilds the whole strip, so
                                        // this banner is evaluated again as running and gets the
                                        // "ends in" countdown.
                                        populateBanners(layout,model);
                                    }
                                }.start();
                            } else if (dateEnd.after(cureentDate)) {

                                // A running banner gets the "sale ends in" title before its
                                // countdown to the end time starts.
                                inner_ends_indate.setText(getString(R.string.sale_ends_in));

                                new CountDownTimer(dateEnd.getTime() - cureentDate.getTime(), 1000) {
                                    @Override
                                    public void onTick(long millis) {
                                        // Same day, hour, minute and second split as the start
                                        // countdown, applied to the time left until the end.
                                        long days = millis / (1000 * 60 * 60 * 24);
                                        long hrs = ((millis % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60));
                                        long min = (((millis % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60)) / (1000 * 60));
                                        long sec = ((((millis % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60)) % (1000 * 60)) / 1000);


                                        if (days != 0) {
                                            String digits = String.valueOf(days);
                                            if (digits.length() > 1) {
                                                tv_inner_day_1.setText(String.valueOf(digits.charAt(0)));
                                                tv_inner_day_2.setText(String.valueOf(digits.charAt(1)));
                                            } else {
                                                tv_inner_day_1.setText("0");
                                                tv_inner_day_2.setText((digits));
                                            }
                                        } else {
                                            tv_inner_day_2.setText("0");
                                        }
                                        if (hrs != 0) {
                                            String digits = String.valueOf(hrs);
                                            if (digits.length() > 1) {
                                                inner_hr_1.setText(String.valueOf(digits.charAt(0)));
                                                inner_hr_2.setText(String.valueOf(digits.charAt(1)));
                                            } else {
                                                inner_hr_1.setText("0");
                                                inner_hr_2.setText((digits));
                                            }
                                        } else {
                                            inner_hr_2.setText("0");
                                        }
                                        if (min != 0) {
                                            String digits = String.valueOf(min);
                                            if (digits.length() > 1) {
                                                inner_min_1.setText(String.valueOf(digits.charAt(0)));
                                                inner_min_2.setText(String.valueOf(digits.charAt(1)));
                                            } else {
                                                inner_min_1.setText("0");
                                                inner_min_2.setText((digits));
                                            }
                                        } else {
                                            inner_min_2.setText("0");
                                        }
                                        if (sec != 0) {
                                            String digits = String.valueOf(sec);
                                            if (digits.length() > 1) {
                                                inner_sec_1.setText(String.valueOf(digits.charAt(0)));
                                                inner_sec_2.setText(String.valueOf(digits.charAt(1)));
                                            } else {
                                                inner_sec_1.setText("0");
                                                inner_sec_2.setText((digits));
                                            }
                                        } else {
                                            inner_sec_2.setText("0");
                                        }
                                    }

                                    @Override
                                    public void onFinish() {
                                        // Reaching the end time removes only this banner's view;
                                        // the other banners and their timers are left as they are.
                                        layout.removeView(child);

                                    }
                                }.start();
                            }
                        }


                    }catch (Exception e){
                        // Any parsing or timer setup error is swallowed, so the banner is still
                        // added, just without a countdown.
                        e.getMessage();
                    }

                    /**
                     *
                     * Code to setup the timer end
                     */

                    final BannerModel clickBanner = item;
                    // The banner model is captured directly, while the index is read back from the
                    // view's tag; if the tag is missing or not a number, index 0 is passed.
                    child.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int clickedIndex = 0;
                            try {
                                String tag = v.getTag().toString();
                                clickedIndex = Integer.parseInt(tag);
                            }catch (Exception ignored){}
                            // Banner clicks from this strip are reported with the announcement tag
                            // type.
                            handleBannerClick(getString(R.string.tag_type_announcement),clickBanner,clickedIndex);
                        }
                    });
                    layout.addView(child);
                }
            }

        } else {
            // A strip with no banners is removed from the layout flow rather than just made
            // invisible.
            layout.setVisibility(View.GONE);
        }
    }






    /**
     * Requests up to getLimit() products for one collection section and fills that section's
     * holder. Success updates the model and adapter, then starts a detail fetch; every failure
     * (offline, error, empty list or exception) clears the request flags, advances
     * firstVisibleIndex if this section held it, and hides the section.
     */
    @SuppressWarnings("unchecked")
    private void loadProducts(final LayoutModel model, final LayoutAdapter.CollectionViewHolder holder) {
        // Without a network the request is never made and the section is treated as failed
        // immediately.
        if (networkUtils.isNetworkAvailable()) {
            // The model's id and its limit, converted to a string, select the collection and the
            // number of products to request; the two empty strings are passed as they stand.
            new ProductListTask(context, new Bundle(), "", "", model.getId(), String.valueOf(model.getLimit()))
                    .buildObservable()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(Object o) {
                            // The emitted object is cast straight to a product list without
                            // checking its type, hence the unchecked warning suppressed on this
                            // method.
                            handleProducts((ArrayList<ProductModel>) o);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Errors are acted on only while the fragment is attached; both
                            // request flags are cleared so the section can be requested again.
                            if (isAdded()) {
                                model.setIs_request_sent(false);
                                model.setIs_api_request_sent(false);
                                // Moving firstVisibleIndex on means that a failed section at that
                                // position no longer counts as the first visible one.
                                if (model.getPosition() == firstVisibleIndex) {
                                    firstVisibleIndex++;
                                }
                                holder.contentLayout.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onComplete() {

                        }

                        // Applies a product list to the section; every outcome, including an
                        // exception thrown while updating the adapter, ends either with the
                        // section populated or hidden.
                        public void handleProducts(final ArrayList<ProductModel> items) {
                            try {
                                if (items.size() > 0) {

                                    AnalyticsLogger.log(
                                            logPrefix + "_handleProductResponse"
                                    );

                                    // tempModel is the same object as model, so the updates below
                                    // are also what the later getProductModel() check reads.
                                    LayoutModel tempModel = model;
                                    tempModel.setProductModel(items);
                                    // The limit shrinks to the number actually returned:
                                    // requesting 10 and receiving 4 sets the limit to 4.
                                    tempModel.setLimit(items.size());
                                    holder.adapter.setProducts(tempModel);
                                    holder.adapter.notifyDataSetChanged();

                                    if (model.getProductModel() != null && model.getProductModel().size() > 0) {
                                        holder.progressBar.setVisibility(View.GONE);

                                        // At most one detail fetch runs: the metafield fetch when
                                        // identifiers exist, otherwise the price fetch if prices
                                        // are enabled; with no identifiers and prices disabled,
                                        // neither runs.
                                        boolean callNormal = true;
                                        if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                            productLoader.fetchProductDetails(
                                                    context.getApplicationContext(),
                                                    items,
                                                    null,
                                                    true,
                                                    false,
                                                    metafieldIdentifiers,
                                                    new TaskCallback() {
                                                        @Override
                                                        public void onTaskCompleted(Object result) {
                                                            // Details arrive asynchronously, so the adapter is
                                                            // null-checked before being refreshed.
                                                            if (holder.adapter != null) {
                                                                holder.adapter.notifyDataSetChanged();
                                                            }
                                                        }

                                                        @Override
                                                        public void onTaskFailed(Object error) {

                                                        }
                                                    }
                                            );
                                            callNormal = false;
                                        }
                                        if (callNormal && appConfig.isPriceEnabled()) {
                                            productLoader.fetchProductDetails(context.getApplicationContext(),
                                                    items,
                                                    null,
                                                    true, true, metafieldIdentifiers, new TaskCallback() {
                                                        @Override
                                                        public void onTaskCompleted(Object result) {
                                                            if (holder.adapter != null) {
                                                                holder.adapter.notifyDataSetChanged();
                                                            }
                                                        }

                                                        @Override
                                                        public void onTaskFailed(Object error) {

                                                            // Only a failure of the price fetch closes open
                                                            // dialogs; a failure of the metafield fetch is
                                                            // ignored.
                                                            dismissDialogs();
                                                        }
                                                    });
                                        }

                                        // Runs whether or not a detail fetch was started, passing
                                        // the section's adapter.
                                        if (shouldLoadImages) {
                                            loadProductPrices(items, holder.adapter, true, null, null);
                                        }
                                    } else {
                                        if (model.getPosition() == firstVisibleIndex) {
                                            firstVisibleIndex++;
                                        }
                                        holder.contentLayout.setVisibility(View.GONE);

                                    }
                                    // Success clears only is_request_sent; is_api_request_sent
                                    // keeps its value, unlike every failure path, which clears
                                    // both.
                                    model.setIs_request_sent(false);


                                } else {
                                    // An empty list is handled the same way as a failed request.
                                    model.setIs_request_sent(false);
                                    model.setIs_api_request_sent(false);
                                    if (model.getPosition() == firstVisibleIndex) {
                                        firstVisibleIndex++;
                                    }
                                    holder.contentLayout.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                // Any exception while applying the results is treated as a failed
                                // request and hides the section.
                                model.setIs_request_sent(false);
                                model.setIs_api_request_sent(false);
                                if (model.getPosition() == firstVisibleIndex) {
                                    firstVisibleIndex++;
                                }
                                holder.contentLayout.setVisibility(View.GONE);
                            }
                        }
                    });
        } else {
            // Offline handling matches the failure paths inside the subscriber.
            model.setIs_request_sent(false);
            model.setIs_api_request_sent(false);
            if (model.getPosition() == firstVisibleIndex) {
                firstVisibleIndex++;
            }
            holder.contentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Loads a URL into an image view with the picasso field's loader, requesting defaultSize as
     * the height. On failure it retries once with an ImageTransformation sized size by
     * defaultSize, and if that fails too it shows the no-image placeholder. The progress bar is
     * hidden in every final outcome, except that it stays visible if the fragment was detached
     * when the first attempt failed, since no retry is made then.
     */
    public void loadImage(final String url, final ImageView imageView, final DotProgressBar progressBar, final int size, final int defaultSize) {
        picasso
                .load(url)
                .resize(0, defaultSize).into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onError() {
                if (isAdded()) {
                    picasso.load(url).transform(new ImageTransformation(
                            context,
                            size, defaultSize)).into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onError() {
                            progressBar.setVisibility(View.INVISIBLE);
                            imageView.setImageResource(R.drawable.icon_product_no_image);
                        }
                    });
                }
            }
        });
    }

    /**
     * Re-renders every registered section by notifying each adapter in insertion order, and only
     * then calls finishArrangementIfReady(true).
     */
    public void refreshAdapters(){
        try {
            Iterator it = adapterHolders.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry)it.next();
                LayoutAdapter.CollectionViewHolder tempHolder;
                tempHolder = (LayoutAdapter.CollectionViewHolder) pair.getValue();
                tempHolder.adapter.notifyDataSetChanged();
            }
            finishArrangementIfReady(true);
        }catch (Exception e){
            // Any exception, such as a NullPointerException when adapterHolders was never set or a
            // holder has no adapter, stops the refresh and is reported through ErrorReportTask
            // tagged with this class's simple name.
            new ErrorReportTask(context,e, ErrorTags.CATEGORY,ErrorTags.ACTION,
                    this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Redraws a row of count oval dots in indicatorlayout, filling the dot at index position with
     * the accent color and the rest with gray. For example, count 4 and position 2 gives gray,
     * gray, accent, gray. A position outside 0..count-1, such as -1, matches no index, so every
     * dot is gray, and a count of zero leaves the layout empty.
     */
    public void addIndicatorDots(LinearLayout indicatorlayout,int count,int position){
        int  indicatorSize;
        int  paddingMargin;
        // Every call rebuilds the dots from scratch, so calling again after each scroll replaces
        // the old row instead of adding to it.
        indicatorlayout.removeAllViews();
        for(int i=0;i<count;i++){
            ImageView dot = new ImageView(activity.getApplicationContext());
            // Each dot is a square whose side comes from a dimension resource, so the oval
            // drawable shows as a circle.
            indicatorSize = (int)activity.getResources().getDimension(R.dimen.banner_circular_indicator);
            LinearLayout.LayoutParams dotLayout = new LinearLayout.LayoutParams(indicatorSize,indicatorSize);
            // Layout margins are in raw pixels, so the gap between dots does not scale with screen
            // density.
            paddingMargin = 12;
            dotLayout.leftMargin = paddingMargin;
            dot.setLayoutParams(dotLayout);

            // The highlighted dot and the plain dots differ only in fill color; both get a new
            // oval GradientDrawable.
            if(i==position){
                int accent = PriceUtil.getAccentColor();
                GradientDrawable background = new GradientDrawable();
                background.setColor(accent);
                background.setShape(GradientDrawable.OVAL);
                dot.setBackground(background);
            }else{
                int gray =  Color.parseColor("#FFBBBBBB");
                GradientDrawable background = new GradientDrawable();
                background.setColor(gray);
                background.setShape(GradientDrawable.OVAL);
                dot.setBackground(background);
            }
            indicatorlayout.addView(dot);
        }
    }

    /**
     * Fills the holder's staggeredContainer with one vertical column per child LayoutModel. Each
     * column stacks that child's banners, sized by view_type against the full device width. Rows
     * of "normal" or "vertical_large" banners take two banners when the next one has the same
     * type. The loop index is moved forward by hand to consume the paired banner. Any exception
     * stops the build wherever it has reached and is reported instead of being thrown.
     */
    private void bindStaggeredLayout(final LayoutAdapter.HorizontalViewHolder hv, LayoutModel productlayoutmodel) {

        try {
            // These system display metrics describe the whole device screen, not this fragment's
            // view, so every size below is a fraction of the full screen width.
            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

            int width = metrics.widthPixels;

            ArrayList<LayoutModel> staggredgroup = productlayoutmodel.getLayoutModels();
            // The container is cleared first so a recycled holder does not keep an earlier
            // section's columns. The weight sum of 2 with weight 1 per column lets two groups
            // share the row equally.
            hv.horizontalLayout.removeAllViews();
            hv.horizontalLayout.setWeightSum(2);

            for (int j = 0; j < staggredgroup.size(); j++) {
                ArrayList<BannerModel> staggeredlist = staggredgroup.get(j).getList();

                LinearLayout verticalLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.home_staggred_view_vertical, null);
                // The column is half the screen wide and one half-width plus an adjustment
                // dimension tall. That matches the height of a single "full" banner, so a column
                // holding other banner mixes can overflow or leave a gap.
                LinearLayout.LayoutParams verticalParams = new LinearLayout.LayoutParams(width / 2, (int) ((width / 2) + getContext().getResources().getDimension(R.dimen.home_staggered_adjust_full)));
                verticalParams.weight = 1;
                verticalLayout.setLayoutParams(verticalParams);
                // The index i can advance twice per pass when a pairing branch consumes the
                // following banner, so the loop condition is the only bound on it.
                for (int i = 0; i < staggeredlist.size(); i++) {

                    BannerModel productdata = staggeredlist.get(i);
                    String view_type = productdata.getView_type();
                    // view_type is compared case-insensitively. A type that matches no branch adds
                    // nothing and is skipped, and a null view_type throws, which ends the whole
                    // build in the catch below.
                    if (view_type.equalsIgnoreCase("full")) {
                        // A "full" banner fills its column. With a 1080-pixel-wide screen that is
                        // 540 wide by 540 plus the adjustment dimension tall.
                        int desiredWidth = width / 2;
                        int desiredHeight = (int) ((width / 2) + getContext().getResources().getDimension(R.dimen.home_staggered_adjust_full));
                        RelativeLayout.LayoutParams layparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        layparam.width = desiredWidth;
                        layparam.height = desiredHeight;
                        View relativeLayout = activity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);
                        DotProgressBar progressbar = (DotProgressBar) relativeLayout.findViewById(R.id.home_staggered_normal_ProgressBar);
                        ImageView staggredimage = (ImageView) relativeLayout.findViewById(R.id.home_staggered_normal_ImageView);
                        staggredimage.setLayoutParams(layparam);
                        setStaggeredClickListener(staggredimage, productdata, i);
                        AnalyticsTracker.ImageLoader.bind(activity, staggredimage, progressbar);
                        loadImage(productdata.getBanner_url(), staggredimage, progressbar, desiredWidth, desiredHeight);
                        verticalLayout.addView(relativeLayout);

                    } else if (view_type.equalsIgnoreCase("horizantal_large")) {

                        // The "horizantal_large" spelling must match the data exactly, apart from
                        // case. This banner spans the column width at half that height: 540 by 270
                        // on a 1080-pixel screen.
                        int desiredWidth = width / 2;
                        int desiredHeight = width / 4;
                        RelativeLayout.LayoutParams layparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        layparam.width = desiredWidth;
                        layparam.height = desiredHeight;
                        View relativeLayout = activity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);
                        DotProgressBar progressbar = (DotProgressBar) relativeLayout.findViewById(R.id.home_staggered_normal_ProgressBar);
                        ImageView staggredimage = (ImageView) relativeLayout.findViewById(R.id.home_staggered_normal_ImageView);
                        staggredimage.setLayoutParams(layparam);
                        setStaggeredClickListener(staggredimage, productdata, i);
                        AnalyticsTracker.ImageLoader.bind(activity, staggredimage, progressbar);
                        loadImage(productdata.getBanner_url(), staggredimage, progressbar, desiredWidth, desiredHeight);
                        verticalLayout.addView(relativeLayout);

                    } else if (view_type.equalsIgnoreCase("normal")) {

                        // A "normal" banner is a quarter-width square, 270 by 270 on a 1080-pixel
                        // screen. It goes into a horizontal row of weight sum 2 so that two such
                        // squares sit side by side across the column.
                        LinearLayout horizontalLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.home_staggred_view_horizontal, null);
                        horizontalLayout.setWeightSum(2);

                        int desiredWidth = width / 4;
                        int desiredHeight = width / 4;
                        RelativeLayout.LayoutParams layparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        layparam.width = desiredWidth;
                        layparam.height = desiredHeight;
                        View relativeLayout = activity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);
                        DotProgressBar progressbar = (DotProgressBar) relativeLayout.findViewById(R.id.home_staggered_normal_ProgressBar);
                        ImageView staggredimage = (ImageView) relativeLayout.findViewById(R.id.home_staggered_normal_ImageView);
                        staggredimage.setLayoutParams(layparam);
                        LinearLayout.LayoutParams relativeparam = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        relativeparam.weight = 1;
                        // Weight 1 inside the row's weight sum of 2 gives each square half the
                        // row, even when only one square ends up in it.
                        relativeLayout.setLayoutParams(relativeparam);
                        setStaggeredClickListener(staggredimage, productdata, i);
                        AnalyticsTracker.ImageLoader.bind(activity, staggredimage, progressbar);
                        loadImage(productdata.getBanner_url(), staggredimage, progressbar, desiredWidth, desiredHeight);
                        horizontalLayout.addView(relativeLayout);
                        // pair the next banner into the same row when it is also "normal"
                        if (i + 1 < staggeredlist.size() && staggeredlist.get(i + 1).getView_type().equalsIgnoreCase("normal")) {
                            BannerModel bannerlist = staggeredlist.get(i + 1);
                            int desiredWidth1 = width / 4;
                            int desiredHeight1 = width / 4;
                            RelativeLayout.LayoutParams layparam1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            layparam1.width = desiredWidth1;
                            layparam1.height = desiredHeight1;
                            View relativeLayout1 = activity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);
                            DotProgressBar progressbar1 = (DotProgressBar) relativeLayout1.findViewById(R.id.home_staggered_normal_ProgressBar);
                            ImageView staggredimage1 = (ImageView) relativeLayout1.findViewById(R.id.home_staggered_normal_ImageView);
                            staggredimage1.setLayoutParams(layparam1);
                            LinearLayout.LayoutParams relativeparam1 = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            relativeparam1.weight = 1;
                            relativeLayout1.setLayoutParams(relativeparam1);
                            setStaggeredClickListener(staggredimage1, bannerlist, i);
                            AnalyticsTracker.ImageLoader.bind(activity, staggredimage1, progressbar1);
                            loadImage(bannerlist.getBanner_url(), staggredimage1, progressbar1, desiredWidth1, desiredHeight1);
                            horizontalLayout.addView(relativeLayout1);
                            // This skips the banner just placed. For the list normal, normal,
                            // full: i=0 places both squares, this sets i to 1, the loop increment
                            // makes it 2, and the "full" banner is handled next. A single "normal"
                            // followed by another type leaves a row with one square.
                            i = i + 1;
                        }

                        verticalLayout.addView(horizontalLayout);
                    } else if (view_type.equalsIgnoreCase("vertical_large")) {

                        // Tall "vertical_large" banners reuse the horizontal row layout so that
                        // two of them, each a quarter width by half width (270 by 540 on a
                        // 1080-pixel screen), can stand side by side.
                        LinearLayout vertiicalLayoutInsideSubLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.home_staggred_view_horizontal, null);

                        int desiredWidth2 = width / 4;
                        int desiredHeight2 = width / 2;
                        RelativeLayout.LayoutParams layparam2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        layparam2.width = desiredWidth2;
                        layparam2.height = desiredHeight2;
                        View relativeLayout2 = activity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);
                        DotProgressBar progressbar2 = (DotProgressBar) relativeLayout2.findViewById(R.id.home_staggered_normal_ProgressBar);
                        ImageView staggredimage2 = (ImageView) relativeLayout2.findViewById(R.id.home_staggered_normal_ImageView);
                        staggredimage2.setLayoutParams(layparam2);
                        setStaggeredClickListener(staggredimage2, productdata, i);
                        AnalyticsTracker.ImageLoader.bind(activity, staggredimage2, progressbar2);
                        loadImage(productdata.getBanner_url(), staggredimage2, progressbar2, desiredWidth2, desiredHeight2);
                        vertiicalLayoutInsideSubLayout.addView(relativeLayout2);
                        // pair the next banner into the same row when it is also "vertical_large"
                        if (i + 1 < staggeredlist.size() && staggeredlist.get(i + 1).getView_type().equalsIgnoreCase("vertical_large")) {
                            BannerModel bannerlist = staggeredlist.get(i + 1);
                            int desiredWidth3 = width / 4;
                            int desiredHeight3 = width / 2;
                            RelativeLayout.LayoutParams layparam3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            layparam3.width = desiredWidth3;
                            layparam3.height = desiredHeight3;
                            View relativeLayout3 = activity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);
                            DotProgressBar progressbar3 = (DotProgressBar) relativeLayout3.findViewById(R.id.home_staggered_normal_ProgressBar);
                            ImageView staggredimage3 = (ImageView) relativeLayout3.findViewById(R.id.home_staggered_normal_ImageView);
                            staggredimage3.setLayoutParams(layparam3);
                            setStaggeredClickListener(staggredimage3, bannerlist, i);
                            AnalyticsTracker.ImageLoader.bind(activity, staggredimage3, progressbar3);
                            loadImage(bannerlist.getBanner_url(), staggredimage3, progressbar3, desiredWidth3, desiredHeight3);
                            vertiicalLayoutInsideSubLayout.addView(relativeLayout3);
                            // As in the "normal" branch, this consumes the paired banner so the
                            // loop does not place it a second time.
                            i = i + 1;
                        }

                        verticalLayout.addView(vertiicalLayoutInsideSubLayout);
                    }
                }
                // The column is added even when its banner list is empty or holds only types with
                // no branch, so every group takes up one weighted slot.
                hv.horizontalLayout.addView(verticalLayout);

            }

        } catch (Exception v1) {
            // The exception goes to ErrorReportTask and is not rethrown. Columns added before the
            // failure stay on screen, and later groups are not built.
            new ErrorReportTask(activity, v1, ErrorTags.ERROR_SOURCE, ErrorTags.ERROR_TYPE, this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Like bindStaggeredLayout, but view_type is ignored and every banner in a group is stacked as
     * a half-width, quarter-width-tall strip. Each group still becomes one weight-1 column in the
     * two-column container.
     */
    private void bindVerticalStack(LayoutAdapter.HorizontalViewHolder hv, LayoutModel productlayoutmodel) {

        try {
            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

            int width = metrics.widthPixels;

            ArrayList<LayoutModel> staggredgroup = productlayoutmodel.getLayoutModels();
            hv.horizontalLayout.removeAllViews();
            hv.horizontalLayout.setWeightSum(2);

            for (int j = 0; j < staggredgroup.size(); j++) {
                ArrayList<BannerModel> staggeredlist = staggredgroup.get(j).getList();

                LinearLayout verticalLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.home_staggred_view_vertical, null);
                // The column height grows with its banner count. With a 1080-pixel width and 3
                // banners it is 270 × 3 = 810 pixels plus the adjustment dimension, so the strips
                // fit without the fixed-height mismatch of the staggered layout.
                LinearLayout.LayoutParams verticalParams = new LinearLayout.LayoutParams(width / 2, (int) (((float) (width / 4) * staggeredlist.size()) + getContext().getResources().getDimension(R.dimen.home_staggered_adjust_full)));
                verticalParams.weight = 1;
                verticalLayout.setLayoutParams(verticalParams);
                for (int i = 0; i < staggeredlist.size(); i++) {

                    BannerModel productdata = staggeredlist.get(i);
                    productdata.getView_type();

                    // Every strip has the same size: 540 by 270 on a 1080-pixel screen.
                    int desiredWidth = width / 2;
                    int desiredHeight = width / 4;
                    RelativeLayout.LayoutParams layparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layparam.width = desiredWidth;
                    layparam.height = desiredHeight;
                    View relativeLayout = activity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);
                    DotProgressBar progressbar = (DotProgressBar) relativeLayout.findViewById(R.id.home_staggered_normal_ProgressBar);
                    ImageView staggredimage = (ImageView) relativeLayout.findViewById(R.id.home_staggered_normal_ImageView);
                    staggredimage.setLayoutParams(layparam);
                    // The click listener receives the banner's position within its own group, not
                    // across the whole section.
                    setStaggeredClickListener(staggredimage, productdata, i);
                    AnalyticsTracker.ImageLoader.bind(activity, staggredimage, progressbar);
                    loadImage(productdata.getBanner_url(), staggredimage, progressbar, desiredWidth, desiredHeight);
                    verticalLayout.addView(relativeLayout);

                }
                hv.horizontalLayout.addView(verticalLayout);

            }

        } catch (Exception v1) {
            // On failure, the columns already added stay in place and the error is reported.
            new ErrorReportTask(activity, v1, ErrorTags.ERROR_SOURCE, ErrorTags.ERROR_TYPE, this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Builds a horizontal carousel of card banners in the section holder. It caps the banner list
     * at the model's limit, reads indicator and view-all settings from the extra-details JSON, and
     * sizes the cards from the configuration ratio. It optionally shows dot indicators that follow
     * the scroll position. Any exception outside the inner catches hides the carousel and its
     * indicators and reports the error.
     */
    private void bindBannerSection(final LayoutAdapter.CollectionsViewHolder svh, LayoutModel productlayoutmodel) {
        try {
            ArrayList<BannerModel> list = productlayoutmodel.getList();
            int size = list.size();
            int limit = productlayoutmodel.getLimit();
            // Only the first limit banners are kept. A list of 8 with limit 5 keeps indexes 0 to
            // 4. A limit of zero or less yields an empty list, so size becomes 0 and nothing below
            // runs.
            if (size > limit) {
                ArrayList<BannerModel> temp = new ArrayList<>();
                for (int i = 0; i < productlayoutmodel.getLimit(); i++) {
                    temp.add(list.get(i));
                }
                list = temp;
                size = list.size();
            }

            String indicator_position ="";
            // An empty list leaves the holder exactly as it was, without clearing earlier views.
            if (size > 0) {

                if (!TextUtils.isEmpty(productlayoutmodel.getExtra_details())) {

                    try {
                        // Malformed extra details are caught just below. In that case
                        // indicator_position stays empty and the view-all click listener is not
                        // set.
                        final JSONObject details = new JSONObject(productlayoutmodel.getExtra_details());
                        if(details.has("indicator_position")){
                            indicator_position = details.getString("indicator_position");
                        }

                        //To bind view all link on category
                        svh.viewAllLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The final details object is captured so the link is read at
                                // click time. When a non-empty "feature_link" is present, the
                                // click is sent as a banner whose id is that link and whose type
                                // is "feature_link".
                                if(details.has("feature_link")){
                                    String featureLink = null;
                                    try {
                                        featureLink = details.getString("feature_link");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if(!TextUtils.isEmpty(featureLink)){
                                        BannerModel model = new BannerModel();
                                        model.setBanner_id(featureLink);
                                        model.setType_of_banner("feature_link");
                                        // The "no_event" label and index 0 are passed because this
                                        // click does not come from a banner in the list.
                                        handleBannerClick("no_event",model,0);
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        // malformed extra details are ignored
                    }

                }


                String corner_type = "";
                String banner_area_ratio = "";
                // The configuration may supply "corner" (passed on to the card adapter), "ratio"
                // (card proportions) and "view_all_show". Missing keys fall back to empty strings
                // and false.
                if (productlayoutmodel.getConfigurationBanner() != null) {

                    JSONObject configurationBanner = productlayoutmodel.getConfigurationBanner();
                    if (configurationBanner != null) {

                        corner_type = configurationBanner.has("corner") ? configurationBanner.getString("corner") : "";
                        banner_area_ratio = configurationBanner.has("ratio") ? configurationBanner.getString("ratio") : "";

                        //If view all showing ,
                        boolean view_all_show = configurationBanner.has("view_all_show") ? configurationBanner.getBoolean("view_all_show") : false;
                        // A "view_all_show" value that getBoolean cannot read throws
                        // JSONException. The outer catch then hides the whole carousel.
                        if(view_all_show){
                            svh.viewAllText.setVisibility(View.VISIBLE);
                        }else{
                            svh.viewAllText.setVisibility(View.GONE);
                        }



                    } else {
                        corner_type = "";
                        banner_area_ratio = "";
                    }
                }

                svh.collectionsLayout.removeAllViews();
                // The base card width is half the value from PriceUtil.getScreenWidth, less a
                // margin dimension. The ratio below multiplies this base.
                int screenW = PriceUtil.getScreenWidth() / 2 - (int) getResources().getDimension(R.dimen.top_margin_9);
                int screenH = 0;
                int margin_offset = (int) getResources().getDimension(R.dimen.top_margin_100);
                // The ratio is read as "h:v", and both parts scale the same base width. With base
                // 500 and "3:2", the height is 500 × 2 = 1000 and the width is 500 × 3 = 1500. Any
                // part that fails to parse keeps its factor of 1.
                if (!TextUtils.isEmpty(banner_area_ratio)) {
                    float h_ratio = 1, v_ratio = 1;
                    try {
                        String[] temp_ratio = banner_area_ratio.split(":");
                        h_ratio = Float.parseFloat(temp_ratio[0]);
                        v_ratio = Float.parseFloat(temp_ratio[1]);
                        // Only the exact string "2:1" shrinks the base to three quarters and uses
                        // a smaller start offset. With base 500, the width becomes 375 × 2 = 750
                        // and the height 375.
                        if (banner_area_ratio.equals("2:1")) {
                            screenW = (int) (screenW * 0.75);
                            try {
                                margin_offset = (int) getResources().getDimension(R.dimen.top_margin_50);
                            } catch (Exception e) {
                            }
                        }
                    } catch (Exception e) {
                        // ratios that fail to parse stay at 1
                    }
                    // The height is computed first because screenW is overwritten on the next
                    // line. Reversing the two steps would make the height use the already-scaled
                    // width.
                    screenH = (int) (screenW * v_ratio);
                    screenW = (int) (screenW * h_ratio);

                } else {
                    //default square
                    screenH = screenW;
                }


                // This sets the height on the container's existing layout params; the width stays
                // as it is. Without a ratio the container is as tall as the base width, giving
                // square cards.
                svh.collectionsLayout.getLayoutParams().height = screenH;
                LayoutInflater inflater = getLayoutInflater();
                View v = inflater.inflate(R.layout.recyclerview_1, null);
                RecyclerView rv = (RecyclerView) v.findViewById(R.id.product_recyclerview);
                LinearLayoutManager linearlayoutmanager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                // LinearLayoutManager keeps this pending position and applies it at the next
                // layout. The carousel therefore opens on the second card, offset from the start
                // edge by margin_offset pixels.
                linearlayoutmanager.scrollToPositionWithOffset(1, margin_offset);
                rv.setLayoutManager(linearlayoutmanager);
                rv.setHasFixedSize(true);
                // Cards are 30 pixels shorter than the container, leaving room inside the fixed
                // container height.
                int itemHeight = screenH - 30;
                int itemWidth = screenW;
                // The capped count is copied into a final local so the scroll listener below can
                // use it.
                final int totalItems = size;
                CardBannerAdapter adapter = new CardBannerAdapter(list,corner_type,itemHeight,itemWidth);
                rv.setAdapter(adapter);
                svh.collectionsLayout.addView(v);
                // Any non-empty indicator_position also resets indicatorContainer to full width
                // with zero margins, even when the value matches neither case.
                if (!TextUtils.isEmpty(indicator_position)) {

                    switch (indicator_position) {
                        case "bottom":
                            svh.indicatorLayout.setVisibility(View.VISIBLE);
                            // At bind time, the dot at index 1 is highlighted to match the
                            // carousel's starting position of the second card.
                            addIndicatorDots(svh.indicatorLayout, size, 1);
                            svh.indicatorLayout.bringToFront();
                            break;
                        case "bottom_overlap":
                            svh.indicatorLayout.setVisibility(View.VISIBLE);
                            // "bottom_overlap" replaces the indicator's layout params so that the
                            // dots sit over the bottom edge of bannerContainer. They are centered
                            // horizontally and raised by a margin dimension.
                            RelativeLayout.LayoutParams dotrelative_lp = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT);
                            dotrelative_lp.removeRule(RelativeLayout.BELOW);
                            dotrelative_lp.bottomMargin = (int) activity.getResources().getDimension(R.dimen.top_margin_10);
                            dotrelative_lp.addRule(RelativeLayout.ALIGN_BOTTOM, svh.collectionsLayout.getId());
                            dotrelative_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            svh.indicatorLayout.setLayoutParams(dotrelative_lp);
                            addIndicatorDots(svh.indicatorLayout, size, 1);
                            break;
                    }

                    RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    indicatorParams.setMargins(0, 0, 0, 0);
                    svh.bannerLayout.setLayoutParams(indicatorParams);
                }

                // The scroll listener is added only when the indicator is visible at bind time. A
                // value other than the two handled cases leaves the dots static.
                if (svh.indicatorLayout.getVisibility() == View.VISIBLE) {
                    rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                        }

                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                // Once scrolling stops, the last fully visible card is
                                // highlighted. When no card is fully visible, this returns
                                // RecyclerView.NO_POSITION (-1), which matches no dot, so all dots
                                // turn gray.
                                int lastposition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                                addIndicatorDots(svh.indicatorLayout, totalItems, lastposition);
                            }
                        }
                    });
                }


            }


        } catch (Exception v1) {
            // A failure anywhere in the build hides both the carousel and its dots, so a
            // half-built section is not left showing.
            svh.collectionsLayout.setVisibility(View.GONE);
            svh.indicatorLayout.setVisibility(View.GONE);
            new ErrorReportTask(activity, v1, ErrorTags.ERROR_SOURCE, ErrorTags.ERROR_TYPE, this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Every section of the page; finishArrangementIfReady walks the whole list, and a null list
     * means there is nothing to check.
     */
    public ArrayList<LayoutModel> homeLayoutModels;

    /**
     * Rebuilds a tab-banner section: a title, one tab per child LayoutModel, one shared pager, and
     * start and end arrows. Each tab view's tag holds its own index, and the pager's tag holds the
     * index of the selected tab; tab taps and page changes use these to find the current child
     * layout. On an exception the collections layout stays empty, because it is cleared first and
     * the inflated view is added last, and the error is reported through ErrorReportTask.
     */
    private void bindTabBanner(final LayoutAdapter.CollectionsViewHolder holder, LayoutModel item) {

        try {
            final ArrayList<LayoutModel> layoutModels = item.getLayoutModels();
            // Cleared first so that rebinding a recycled holder does not stack a second copy of
            // the section.
            holder.collectionsLayout.removeAllViews();
            LayoutInflater vi = getLayoutInflater();
            View tabBannerLayout = vi.inflate(R.layout.viewtype_tab_banner, null);
            TextView tabBannerItemTitle = (TextView) tabBannerLayout.findViewById(R.id.tab_banner_title_textView);
            final TextView tabBannerSelectedItemTitle = (TextView) tabBannerLayout.findViewById(R.id.tab_banner_selected_banner_title_textView);
            final LinearLayout tabBannerItemLayout = (LinearLayout) tabBannerLayout.findViewById(R.id.tab_banner_item_title_linearLayout);
            final AutoScrollViewPager tabBannerViewPager = (AutoScrollViewPager) tabBannerLayout.findViewById(R.id.tab_banner_item_viewPager);
            // Makes the pager as tall as the screen is wide.
            tabBannerViewPager.getLayoutParams().height = CartAnalytics.getScreenWidth();
            final ImageView tabBannerItemStartImageView = (ImageView) tabBannerLayout.findViewById(R.id.tab_banner_item_start_imageView);
            final ImageView tabBannerItemEndImageView = (ImageView) tabBannerLayout.findViewById(R.id.tab_banner_item_end_imageView);
            // Raises both arrows above their siblings so the pager does not cover them.
            tabBannerItemStartImageView.bringToFront();
            tabBannerItemEndImageView.bringToFront();
            tabBannerItemTitle.setText(item.getName());
            // Each tab title gets an equal share of the width
            int maxWidth = (int) (CartAnalytics.getScreenWidth() / layoutModels.size() - getResources().getDimension(R.dimen.top_margin_12));
            for (int i = 0; i < layoutModels.size(); i++) {

                final LayoutModel collectionItem = layoutModels.get(i);
                View tabItem = vi.inflate(R.layout.text_title, null);
                RelativeLayout mainLayout = tabItem.findViewById(R.id.text_title_RelativeLayout);
                TextView titleItemTextView = (TextView) tabItem.findViewById(R.id.text_title_textView);
                // With a screen width of 1080, four tabs and a 12 px dimension, each title is
                // capped at 1080 / 4 − 12 = 258 px.
                titleItemTextView.setMaxWidth(maxWidth);
                TextView titleSelectorTextView = (TextView) tabItem.findViewById(R.id.text_title_selector_textView);
                titleItemTextView.setText(collectionItem.getName());
                // The tab's index is stored here and copied onto the pager's tag when the tab is
                // selected.
                tabItem.setTag(i);
                tabItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new page adapter is created on every tap, from the tapped child layout
                        // and bannerListener.
                        BaseViewPagerAdapter<BannerModel> tabBannerItemAdapter = new BaseViewPagerAdapter<BannerModel>(context, collectionItem, bannerListener) {
                            @Override
                            public void loadImage(ImageView itemImageView, int pos, BannerModel bannerModel) {

                            }
                        };

                        try {
                            // Hides the selector of the previously selected tab, found through the
                            // index on the pager's tag. The bounds check and the empty catch keep
                            // a stale or missing index from stopping the switch.
                            if (tabBannerViewPager.getTag() != null) {
                                int currentIndex = ((int) tabBannerViewPager.getTag());
                                if (currentIndex < tabBannerItemLayout.getChildCount()) {
                                    tabBannerItemLayout.getChildAt(currentIndex)
                                            .findViewById(R.id.text_title_selector_textView).setVisibility(View.INVISIBLE);
                                }
                            }
                        } catch (Exception e) {
                        }

                        tabBannerViewPager.setAdapter(tabBannerItemAdapter, 0);
                        titleSelectorTextView.setVisibility(View.VISIBLE);
                        tabBannerItemAdapter.init();
                        tabBannerViewPager.setTag(tabItem.getTag());
                        // The heading shows the name of the first banner of the tapped layout.
                        tabBannerSelectedItemTitle.setText(((BannerModel) collectionItem.getList().get(0)).getBanner_name());
                    }
                });
                // The first tab is selected while binding, using the same steps a tap performs.
                // Because the pager begins on its first page, the start arrow is dimmed to 30% and
                // disabled.
                if (i == 0) {
                    BaseViewPagerAdapter<BannerModel> tabBannerItemAdapter = new BaseViewPagerAdapter<BannerModel>(context, collectionItem, bannerListener) {
                        @Override
                        public void loadImage(ImageView itemImageView, int pos, BannerModel bannerModel) {

                        }
                    };

                    tabBannerViewPager.setAdapter(tabBannerItemAdapter, 0);
                    titleSelectorTextView.setVisibility(View.VISIBLE);
                    tabBannerItemAdapter.init();
                    tabBannerViewPager.setTag(tabItem.getTag());
                    tabBannerItemStartImageView.setAlpha(0.30f);
                    tabBannerItemStartImageView.setEnabled(false);
                    tabBannerSelectedItemTitle.setText(((BannerModel) collectionItem.getList().get(0)).getBanner_name());
                }
                tabBannerItemLayout.addView(tabItem);
            }
            final AutoScrollViewPager finalBannerViewPager = tabBannerViewPager;
            // On each page change the start arrow is enabled only away from page 0, and the
            // heading follows the banner of the current page within the selected tab's layout. The
            // end arrow is never disabled here.
            tabBannerViewPager.getViewPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int i) {

                }

                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int position) {
                    try {
                        if (finalBannerViewPager.getTag() != null) {
                            int currentIndex = ((int) finalBannerViewPager.getTag());
                            if (currentIndex < layoutModels.size()) {
                                LayoutModel currentLayoutModel = layoutModels.get(currentIndex);
                                if (position == 0) {
                                    tabBannerItemStartImageView.setAlpha(0.30f);
                                    tabBannerItemStartImageView.setEnabled(false);
                                } else {
                                    tabBannerItemStartImageView.setAlpha(1f);
                                    tabBannerItemStartImageView.setEnabled(true);
                                }
                                // Maps pager positions back into the banner list by the layout's
                                // limit: with a limit of 3, position 7 gives page 1 and the second
                                // banner's name. A limit of zero throws, and the catch leaves the
                                // heading unchanged.
                                int currentPage = position % currentLayoutModel.getLimit();
                                tabBannerSelectedItemTitle.setText(((BannerModel) currentLayoutModel.getList().get(currentPage)).getBanner_name());
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });

            tabBannerItemStartImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Moves one page back with a smooth scroll; on page 0 this arrow is already
                    // disabled by the listener above.
                    finalBannerViewPager.getViewPager().setCurrentItem(finalBannerViewPager.getViewPager().getCurrentItem() - 1, true);
                }
            });
            tabBannerItemEndImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Moves one page forward with a smooth scroll; no upper bound is checked here,
                    // which leaves that to the ViewPager.
                    finalBannerViewPager.getViewPager().setCurrentItem(finalBannerViewPager.getViewPager().getCurrentItem() + 1, true);
                }
            });
            holder.collectionsLayout.addView(tabBannerLayout);
        } catch (Exception e) {
            ErrorReportTask task = new ErrorReportTask(context, e, ErrorTags.PRIMARY_TAG,
                    ErrorTags.SECONDARY_TAG, getClass().getSimpleName());
            task.execute();
        }
    }

    /**
     * Taps on a staggered tile go to the same handleBannerClick as banners, tagged with the
     * staggered type string and the tile's position.
     */
    private void setStaggeredClickListener(final ImageView imageView, final BannerModel banner, final int currentPosition) {

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBannerClick(getString(R.string.tag_type_staggered), banner, currentPosition);
            }
        });
    }

    /**
     * Sends a product-list request with code 56 when caching is off for the section or no request
     * has been sent yet. Cached sections that already got a successful reply are skipped, because
     * is_api_request_sent stays set after success. Both flags are raised before sending, so a
     * second call while the first is in flight is skipped unless caching is disabled.
     */
    private void requestProducts(LayoutModel layoutModel) {

        boolean createRequest = false;
        if (layoutModel.isCache_disabled()) {
            createRequest = true;
        } else if (!layoutModel.isIs_api_request_sent()) {
            createRequest = true;
        }
        if (createRequest) {
            Bundle productIdsRequestbundle = new Bundle();
            productIdsRequestbundle.putParcelable("layout_model", layoutModel);
            layoutModel.setIs_request_sent(true);
            layoutModel.setIs_api_request_sent(true);
            if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                productIdsRequestbundle.putString("metafields", buildMetafieldsJson(metafieldIdentifiers).toString());
            }
            sendRequest(56, productIdsRequestbundle);
            AppLog.log(logPrefix, "sendProductsIdsRequest : " + layoutModel.getId());
        }
    }

    private void requestCollectionProducts(LayoutModel layoutModel) {

        boolean createRequest = false;
        if (layoutModel.isCache_disabled()) {
            createRequest = true;
        } else if (!layoutModel.isIs_api_request_sent()) {
            createRequest = true;
        }
        if (createRequest) {
            Bundle productIdsRequestbundle = new Bundle();
            // Uses the same gating as requestProducts, adds a TAG of "0", and sends with code 55,
            // the code MessageHandler routes to handleStatusMessage.
            productIdsRequestbundle.putString("TAG", "0");
            productIdsRequestbundle.putParcelable("layout_model", layoutModel);
            if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                productIdsRequestbundle.putString("metafields", buildMetafieldsJson(metafieldIdentifiers).toString());
            }
            layoutModel.setIs_request_sent(true);
            layoutModel.setIs_api_request_sent(true);
            sendRequest(55, productIdsRequestbundle);
            AppLog.log(logPrefix, "sendCollectionProductsRequest : " + layoutModel.getId());
        }
    }

    /**
     * Does nothing unless Limespot is enabled. Otherwise it either sends the request at once or
     * queues the layout behind a setup load.
     */
    private void queueLimespotRequest(LayoutModel layoutModel) {

        if (AppConfig.Limespot.enabled) {
            boolean isLimespotInitRequired = false;
            long currentTimestamp = System.currentTimeMillis();
            // The stored expiry defaults to 0, so when no value is saved the current time is
            // always past it and setup runs.
            long expireTimestamp = prefs.getLong("LIMESPOTEXPIRE_DATE", 0);
            // Limespot has to be set up again when no key is present or the stored one has expired
            if (TextUtils.isEmpty(AppConfig.Limespot.apiKey) || (currentTimestamp >= expireTimestamp)) {
                isLimespotInitRequired = true;
            }

            if (isLimespotInitRequired) {
                // The layout is queued whether or not a load is already running.
                // AppConfig.Limespot.fetching is shared, so only the first caller starts a
                // LimespotLoader.
                deferredLayouts.add(layoutModel);

                if (!AppConfig.Limespot.fetching) {
                    AppConfig.Limespot.fetching = true;
                    LimespotLoader limespotLoader = new LimespotLoader(this.context.getApplicationContext());
                    limespotLoader
                            .load()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(new Observer() {

                                @Override
                                public void onSubscribe(Disposable d) {
                                }

                                @Override
                                public void onNext(Object o) {
                                    // The emitted item is cast to Bundle, but the handler does not
                                    // read its contents.
                                    handleLimespotResult((Bundle) o);
                                }

                                public void handleLimespotResult(Bundle bundle) {

                                    // When the fragment is no longer added, both the flag and the
                                    // queue are left as they are.
                                    if (isAdded()) {
                                        AppConfig.Limespot.fetching = false;
                                        // Each deferred layout goes through sendLimespotRequest,
                                        // so the usual cache gating still applies. The list is
                                        // then cleared, and an Intent with action
                                        // limespot_apicall_broadcast is handed to
                                        // LocalBroadcastManager.
                                        for (int i = 0; i < deferredLayouts.size(); i++) {
                                            LayoutModel deferredModel = deferredLayouts.get(i);
                                            sendLimespotRequest(deferredModel);
                                        }

                                        deferredLayouts.clear();
                                        Intent intent = new Intent("limespot_apicall_broadcast");
                                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {

                                    // Only the flag is reset on error; deferredLayouts keeps its
                                    // entries until a later load succeeds.
                                    AppConfig.Limespot.fetching = false;
                                }

                                @Override
                                public void onComplete() {
                                }
                            });
                }
            } else {
                sendLimespotRequest(layoutModel);
            }
        }
    }

    /**
     * Builds a Limespot request with TAG "LIMESPOT", the layout id, the extra details as the type
     * when not empty, optional metafields and the home screen as source. It is sent with code 59
     * under the same cache gating as requestProducts, and handleSearchMessage later switches on a
     * type entry stored under the same key.
     */
    private void sendLimespotRequest(LayoutModel layoutModel) {

        boolean createRequest = false;

        if (layoutModel.isCache_disabled()) {
            createRequest = true;
        } else if (!layoutModel.isIs_api_request_sent()) {
            createRequest = true;
        }
        if (createRequest) {
            Bundle productIdsRequestbundle = new Bundle();
            productIdsRequestbundle.putString("TAG", "LIMESPOT");
            if (!TextUtils.isEmpty(layoutModel.getExtra_details())) {
                productIdsRequestbundle.putString(getString(R.string.type), layoutModel.getExtra_details());
            }
            productIdsRequestbundle.putString("ID", layoutModel.getId());
            if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                productIdsRequestbundle.putString("metafields", buildMetafieldsJson(metafieldIdentifiers).toString());
            }
            productIdsRequestbundle.putParcelable("layout_model", layoutModel);
            layoutModel.setIs_request_sent(true);
            layoutModel.setIs_api_request_sent(true);
            productIdsRequestbundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.source_screen_home));
            sendRequest(59, productIdsRequestbundle);
        }
    }

    /**
     * Produces one JSON object per identifier, mapping namespace to key: namespace custom with key
     * color gives [{"custom":"color"}]. The array keeps the list's order and any duplicates. If
     * put fails, the object is still appended, empty.
     */
    private JSONArray buildMetafieldsJson(ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers) {

        JSONArray jsonArray = new JSONArray();
        for (Storefront.HasMetafieldsIdentifier field : metafieldIdentifiers) {
            JSONObject object = new JSONObject();
            try {
                object.put(field.getNamespace(), field.getKey());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d("pdpexception7", object.toString());
            jsonArray.put(object);
        }
        return jsonArray;

    }

    /**
     * Pairs product option names with the variant's option values by index, each entry preceded by
     * a newline: options Size and Color with variant values M and Red give "\nSize : M\nColor :
     * Red". It returns an empty string when either list is null or empty. It expects the product
     * to have at least as many options as the variant, in the same order.
     */
    private String buildVariantOptionsText(ProductModel productModel, Variant variant) {


        ArrayList<ProductOptions> optionList = productModel.getOptionList();
        ArrayList<ProductOptions> variantOptionList = variant.getOptionList();
        String selectedVarinatOptionsText = "";
        if (variantOptionList != null && optionList != null
                && variantOptionList.size() > 0 && optionList.size() > 0) {
            for (int i = 0; i < variantOptionList.size(); i++) {
                selectedVarinatOptionsText = selectedVarinatOptionsText + "\n" + optionList.get(i).getName() + " : " + variantOptionList.get(i).getName();
            }
        }
        return selectedVarinatOptionsText;
    }

    /**
     * Reads variant_options_display_type from AppConfig.productDetailSettings. It returns true
     * when the settings are absent, the type is unknown, or reading throws, for example because
     * the key is missing.
     */
    private boolean shouldShowVariantOptions(ProductModel currentProduct) {

        boolean shouldShowOptions = true;
        if (AppConfig.productDetailSettings != null) {
            try {
                switch (AppConfig.productDetailSettings.getString("variant_options_display_type")) {

                    case "hide_single_variant":
                        // Options show only for two or more variants; a null or single-variant
                        // list hides them.
                        if (currentProduct.getVariantList() != null && currentProduct.getVariantList().size() >= 2) {
                            shouldShowOptions = true;
                        } else {
                            shouldShowOptions = false;
                        }
                        break;
                    case "hide_listed_options":
                        // A null or empty option_list leaves the options shown.
                        if (AppConfig.productDetailSettings.isNull("option_list")) {
                            return true;
                        }
                        JSONArray optionsList = AppConfig.productDetailSettings.getJSONArray("option_list");
                        if (optionsList.length() > 0) {

                            // Options are hidden only when every product option name appears in
                            // option_list. With option_list ["Title"], a product whose only option
                            // is Title hides them, while one with Title and Size shows them. A
                            // product with no options keeps hideOptions true and is hidden.
                            boolean hideOptions = true;
                            ArrayList<ProductOptions> optionList = currentProduct.getOptionList();
                            if (optionList != null && optionList.size() > 0) {
                                for (int i = 0; i < optionList.size(); i++) {
                                    boolean hideCurrentOption = false;
                                    for (int j = 0; j < optionsList.length(); j++) {
                                        if (optionsList.getString(j).equals(optionList.get(i).getName())) {
                                            hideCurrentOption = true;
                                            break;
                                        }
                                    }
                                    if (!hideCurrentOption) {
                                        hideOptions = false;
                                        break;
                                    }

                                }
                            }
                            if (hideOptions) {
                                shouldShowOptions = false;
                            } else {
                                shouldShowOptions = true;
                            }

                        } else {
                            shouldShowOptions = true;
                        }
                        break;
                    case "hide":
                        shouldShowOptions = false;
                        break;
                }
            } catch (Exception e) {

            }
        }
        return shouldShowOptions;
    }


    /**
     * Loads the image with an ImageTransformation sized from the home_page_item_height dimension
     * and hides progressBar on success. On failure, and only while the fragment is still added, it
     * retries once with just the ImageTransformation applied. If the retry also fails, or image is
     * null, the no-image icon is shown, with a gray background unless placeholderFlag is "1".
     * placeholderFlag is compared with equals and so must not be null.
     */
    private void loadImage(final Picasso loader, final ImageView imageView, final DotProgressBar progressBar, final ImageInfo image, final String placeholderFlag) {

        if (image != null) {
            int radius = (int) context.getResources().getDimension(R.dimen.home_page_item_height);


            final int finalRadius = radius;
            loader.load(image.getSrc()).resize(finalRadius, finalRadius).transform(new ImageTransformation(context.getApplicationContext(), finalRadius, radius)).centerCrop().into(imageView, new Callback() {
                @Override
                public void onSuccess() {

                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {

                    if (isAdded()) {
                        loader.load(image.getSrc()).transform(new ImageTransformation(context.getApplicationContext(), finalRadius, finalRadius)).into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {

                                progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {

                                progressBar.setVisibility(View.GONE);
                                imageView.setImageResource(R.drawable.icon_product_no_image);
                                if (!placeholderFlag.equals("1")) {
                                    imageView.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                                }
                            }
                        });
                    }
                }
            });
        } else {
            loader.cancelRequest(imageView);
            if (!placeholderFlag.equals("1")) {
                imageView.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
            }
            imageView.setImageResource(R.drawable.icon_product_no_image);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(hostContext).unregisterReceiver(homeInitReceiver);
        LocalBroadcastManager.getInstance(hostContext).unregisterReceiver(apiCallReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {

        // Receivers are unregistered before the superclass teardown. Any exception from logging or
        // unregistering is ignored, so super.onDestroy always runs.
        try {
            AnalyticsLogger.log(logPrefix + "onDestroy");
            LocalBroadcastManager.getInstance(context).unregisterReceiver(homeInitReceiver);
            LocalBroadcastManager.getInstance(context).unregisterReceiver(apiCallReceiver);
        } catch (Exception e) {
        }

        super.onDestroy();
    }


    /**
     * Handles replies routed by code 59. Only the NewArrival, YouMayLike and Popular types update
     * a section; any other type goes straight to finishArrangementIfReady.
     */
    private void handleSearchMessage(Message msg) {

        try {
            Bundle bundle = msg.getData();
            boolean didReceiveProductList = bundle.getBoolean("REQUEST_STATUS");
            String productType = bundle.getString(getString(R.string.type));
            switch (productType) {
                case "NewArrival":
                case "YouMayLike":
                case "Popular":
                    LayoutModel currentLayout = bundle.getParcelable("layout_model");
                    final LayoutAdapter.CollectionViewHolder holder = adapterHolders.get(String.valueOf(currentLayout.getPosition()));
                    if (didReceiveProductList) {
                        AnalyticsLogger.log(logPrefix + "_handleProductResponse");
                        AppLog.log(logPrefix, "Name : " + currentLayout.getName());
                        AppLog.log(logPrefix, "Size : " + currentLayout.getProductModel().size());
                        // The adapter is given the layout from the reply, which carries the
                        // received products.
                        holder.adapter.setProducts(currentLayout);
                        holder.adapter.notifyDataSetChanged();
                        if (currentLayout.getProductModel() != null && currentLayout.getProductModel().size() > 0) {
                            holder.progressBar.setVisibility(View.GONE);

                            // When metafield identifiers are configured, metafields are loaded for
                            // the received products and the adapter is refreshed once they arrive;
                            // a failed load changes nothing.
                            if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                productLoader.loadMetafields(context.getApplicationContext(), currentLayout.getProductModel(), null, true, false, metafieldIdentifiers, new TaskCallback() {
                                    @Override
                                    public void onTaskCompleted(Object o) {

                                        if (holder.adapter != null) {
                                            holder.adapter.notifyDataSetChanged();
                                        }
                                    }

                                    @Override
                                    public void onTaskFailed(Object o) {

                                    }
                                });
                            }
                        } else {
                            // An empty result hides the section. If it was the first expected
                            // visible one, firstVisibleIndex moves to the next position.
                            if (currentLayout.getPosition() == firstVisibleIndex) {
                                firstVisibleIndex++;
                            }
                            holder.contentLayout.setVisibility(View.GONE);
                        }
                        // Only the in-flight flag is cleared on success, so a cached section is
                        // not requested again.
                        currentLayout.setIs_request_sent(false);
                    } else {
                        // On failure both flags are cleared, so the next request call for this
                        // section sends again.
                        currentLayout.setIs_request_sent(false);
                        currentLayout.setIs_api_request_sent(false);
                        if (currentLayout.getPosition() == firstVisibleIndex) {
                            firstVisibleIndex++;
                        }
                        holder.contentLayout.setVisibility(View.GONE);
                    }
                    break;
            }
            // Runs after the section's flags were updated, so the count sees the cleared in-flight
            // flag.
            finishArrangementIfReady(true);
        } catch (Exception e) {

        }

    }

    /**
     * Handles replies routed by code 55 the same way handleSearchMessage does, with three
     * differences: there is no type switch and no metafield loading, it only runs while the
     * fragment is added, and exceptions are reported through ErrorReportTask instead of ignored.
     */
    private void handleStatusMessage(Message msg) {

        AppLog.log(logPrefix, "_handleProductResponse");
        if (isAdded()) {
            try {
                Bundle bundle = msg.getData();
                LayoutModel currentLayout = bundle.getParcelable("layout_model");
                final LayoutAdapter.CollectionViewHolder holder = adapterHolders.get(String.valueOf(currentLayout.getPosition()));
                boolean didReceiveProductList = bundle.getBoolean("REQUEST_STATUS");
                AppLog.log(logPrefix, "didReceiveProductList : " + didReceiveProductList);
                if (didReceiveProductList) {
                    AnalyticsLogger.log(logPrefix + "_handleProductResponse");
                    AppLog.log(logPrefix, "Name : " + currentLayout.getName());
                    AppLog.log(logPrefix, "Size : " + currentLayout.getProductModel().size());
                    holder.adapter.setProducts(currentLayout);
                    holder.adapter.notifyDataSetChanged();
                    if (currentLayout.getProductModel() != null && currentLayout.getProductModel().size() > 0) {
                        holder.progressBar.setVisibility(View.GONE);
                    } else {
                        if (currentLayout.getPosition() == firstVisibleIndex) {
                            firstVisibleIndex++;
                        }
                        holder.contentLayout.setVisibility(View.GONE);
                    }
                    currentLayout.setIs_request_sent(false);
                } else {
                    currentLayout.setIs_request_sent(false);
                    currentLayout.setIs_api_request_sent(false);
                    if (currentLayout.getPosition() == firstVisibleIndex) {
                        firstVisibleIndex++;
                    }
                    holder.contentLayout.setVisibility(View.GONE);
                }
                finishArrangementIfReady(true);
            } catch (Exception e) {
                ErrorReportTask task = new ErrorReportTask(context, e, ErrorTags.PRIMARY_TAG,
                        ErrorTags.SECONDARY_TAG, getClass().getSimpleName());
                task.execute();
            }
        }
    }

    // Counts the sections that have nothing to show; when every section is counted the arrangement is handled as a whole
    private void finishArrangementIfReady(boolean didSyncSucceed) {

        // Dummy search bars always count. Banner, promo, staggered and shelf types count only when
        // their limit is 0. Other sections count when their limit is 0, or, when didSyncSucceed is
        // true, when their product list is null or empty and no request is in flight.
        if (homeLayoutModels != null) {
            boolean dataSynced;
            int syncedItemsCount = 0;
            int layoutsSize = homeLayoutModels.size();
            for (int i = 0; i < layoutsSize; i++) {
                LayoutModel currentLayoutModel = homeLayoutModels.get(i);
                if (currentLayoutModel.getType().equalsIgnoreCase("HOME_DUMMY_SEARCH_BAR")) {
                    syncedItemsCount++;
                } else if (currentLayoutModel.getType().equalsIgnoreCase("card_banner")
                        || currentLayoutModel.getType().equalsIgnoreCase("banner")
                        || currentLayoutModel.getType().equalsIgnoreCase("promo")
                        || currentLayoutModel.getType().equalsIgnoreCase("announcement_promo")
                        || currentLayoutModel.getType().equalsIgnoreCase("staggered")
                        || currentLayoutModel.getType().equalsIgnoreCase("dynamic_shelf")
                        || currentLayoutModel.getType().equalsIgnoreCase("banner_dynamic_shelf")) {
                    if (currentLayoutModel.getLimit() == 0) {
                        syncedItemsCount++;
                    }
                } else {
                    dataSynced = false;
                    // Example: a search bar, a banner with limit 5 and an empty, idle product
                    // section give a count of 2 out of 3, so the arrangement is not finished.
                    if (currentLayoutModel.getLimit() == 0) {
                        dataSynced = true;
                    }
                    if (!dataSynced && didSyncSucceed) {
                        if (currentLayoutModel.getProductModel() == null
                                && !currentLayoutModel.isIs_request_sent()) {
                            dataSynced = true;
                        } else if (currentLayoutModel.getProductModel().size() == 0
                                && !currentLayoutModel.isIs_request_sent()) {
                            dataSynced = true;
                        }
                    }
                    if (dataSynced) {
                        syncedItemsCount++;
                    }
                }
            }
            // When every section is counted, the page has nothing to show, so the error panel is
            // shown.
            if (syncedItemsCount == layoutsSize) {
                showError(getString(R.string.error_msg));
            }
        }
    }

    /**
     * Passes the data of a code 9 reply to handleResult; any exception is swallowed.
     */
    private void handleProductMessage(Message msg) {
        try {
            Bundle bundle = msg.getData();
            handleResult(bundle);
        } catch (Exception e) {

        }
    }
    /**
     * Read from preferences by readShowVideoSetting.
     */
    private boolean showVideo;
    private WishlistHandler wishlistHandler;
    /**
     * While true, sendRequest drops request 2 and sends nothing.
     */
    private boolean isPaused = false;

    /**
     * Dialogs are dismissed before anything else, so they close even when the bundle has no TAG
     * and the method returns early. TAG is compared without case against the add, update and
     * delete string resources.
     */
    public void handleResult(Bundle b) {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }

            // Bundle.getBoolean yields false when the key is absent, so a reply without a status
            // counts as failed.
            boolean resultStatus = b.getBoolean("REQUEST_STATUS");
            if(!b.containsKey("TAG")){
                return;
            }
            String tag = b.getString("TAG");
            // For add, the message under the add key is shown whether or not the request
            // succeeded; the cart refresh and row redraw happen only on success.
            if (tag.equalsIgnoreCase(getString(R.string.add))) {
                if (resultStatus) {
                    try {
                        cartHost.refreshCart();
                        // Example: adapter_position 3 and product_position 5 redraw item 5 in the
                        // holder stored under "3". A missing holder throws here and the inner
                        // catch swallows it, so the message below still shows.
                        adapterHolders.get(String.valueOf(b.getInt("adapter_position"))).adapter.notifyItemChanged(b.getInt("product_position"));
                    } catch (Exception ignored) {
                        // A failed item refresh still lets the message below be shown
                    }
                }
                if(b.containsKey(getString(R.string.add))){
                showMessage(b.getString(getString(R.string.add)));}
                if(b.containsKey("REQUEST_STATUS")){
                boolean resultStatus1 = b.getBoolean("REQUEST_STATUS");}
            }
            else if (tag.equalsIgnoreCase(getString(R.string.tag_update))) {
                // For update, a message is shown only on failure. There is no inner catch here, so
                // a missing holder drops to the outer catch, which reports the error.
                if (resultStatus) {
                    cartHost.refreshCart();
                    adapterHolders.get(String.valueOf(b.getInt("adapter_position"))).adapter.notifyItemChanged(b.getInt("product_position"));
                } else {
                    if(b.containsKey(getString(R.string.tag_update))){
                        showMessage(b.getString(getString(R.string.tag_update)));
                    }
                }
            }
            else if (tag.equalsIgnoreCase(getString(R.string.delete))) {
                // Delete shows no message in either case; success only refreshes the cart and
                // redraws the row.
                if (resultStatus) {
                    cartHost.refreshCart();
                    adapterHolders.get(String.valueOf(b.getInt("adapter_position"))).adapter.notifyItemChanged(b.getInt("product_position"));
                }
            }
        } catch (Exception e) {
            // Any failure closes the dialogs again and sends an error report.
            dismissDialogs();
            new ErrorReportTask(activity, e, ErrorTags.CATEGORY,
                    ErrorTags.SUBCATEGORY, this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * A null list keeps the current layoutModels2 and always takes the error branch. onResume and
     * handleHomeConfig pass null when hasDataSourceLayout holds, that is, while offline, so the
     * list is normally replaced by the check-internet error. An empty non-null list replaces
     * layoutModels2 and then shows the generic or offline error.
     */
    private void populateRecyclerView(ArrayList<LayoutModel> arrayList) {
        if (arrayList != null) {
            layoutModels2 = homeLayoutModels = arrayList;
        }
        if (arrayList != null && arrayList.size() > 0) {
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            CrashLogger.log(logPrefix + "populateRecyclerView-arrayList-size-0");
            recyclerView.setVisibility(View.GONE);
            // The error text depends on connectivity at this moment: the generic error when
            // connected, the check-internet text when not.
            if (networkUtil.isConnected()) {
                showError(getString(R.string.error_msg));
            } else {
                showError(getString(R.string.check_internet));
            }
        }
    }

    /**
     * Success shows a removed or added message from the returned ID, then redraws the product row;
     * failure does nothing. A missing holder or any other error is printed and reported.
     */
    private void handleWishlistMessage(Message msg) {
        try {
            Bundle data = msg.getData();
            boolean resultStatus = data.getBoolean("REQUEST_STATUS");
            // The message is shown only while isReloading is false; the row is redrawn in either
            // case.
            if (resultStatus) {
                if(!isReloading) {
                    int id = data.getInt("ID");
                    // -1 means the product is not in the wishlist
                    if (id != -1) {
                        showMessage(getResources().getString(R.string.remove_from_wishlist));
                    } else {
                        showMessage(getResources().getString(R.string.adding_to_wishlist));
                    }
                    isReloading = false;
                }
                adapterHolders.get(String.valueOf(data.getInt("adapter_position"))).adapter.notifyItemChanged(data.getInt("product_position"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReportTask(activity, e, ErrorTags.CATEGORY,
                    ErrorTags.SUBCATEGORY, this.getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // While offline with a data_source_api section, the list is swapped for the error view;
        // otherwise every row is rebound.
        if (hasDataSourceLayout()) {
            populateRecyclerView(null);
        } else {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * The request code maps to a tag only for the debug log; unknown codes log "NOT FOUND".
     * Request 2, logged as TOP_BANNER_DATA, is skipped while isPaused.
     */
    public void sendRequest(int request, Bundle b) {
        if (request == 2 && isPaused) {
            return;
        }
        String tag = "";
        if (request == 11)
            tag = "MORE_PAGE_INFO_REQUEST";
        else if (request == 38)
            tag = "MORE_PAGE_MORE_REQUEST";
        else if (request == 29)
            tag = "PRODUCT_TITLE_REQUEST";
        else if (request == 2)
            tag = "TOP_BANNER_DATA";
        else if (request == 10)
            tag = "WISHLIST_REQUEST";
        else if (request == 18)
            tag = "HOME_FEATURED_PRODUCT_REQUEST";
        else
            tag = "NOT FOUND";
        AppLog.debug(logPrefix, "sendRequest : " + tag);

        // With no attached activity the request is dropped silently; the host must be a
        // BaseActivity or the cast throws.
        if(getActivity() != null) {
            ((BaseActivity) getActivity()).sendRequest(request, b, messenger);
        }
    }

    /**
     * With the barcode scanner on, opens the scanner when the stored camera flag allows it, and
     * otherwise opens the search container; with the scanner off it always opens the search
     * container.
     */
    private void openSearch() {

        boolean isBarcodeScannerEnabled = prefs.getBoolean(getString(R.string.barcode_scanner), false);
        String searchViewType = prefs.getString(getString(R.string.integrations) + getString(R.string.search) + "layout_id", "");

        if (isBarcodeScannerEnabled) {

            int permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);

            // The stored flag is brought in line with the live permission only when a value is
            // already stored. Example: stored false and permission granted stores true, so the
            // scanner opens; stored true and permission denied stores false, so search opens.
            if (prefs.contains(getString(R.string.has_camera_permission))) {
                // If PERMISSION_GRANTED then saved value will be true
                if (!prefs.getBoolean(getString(R.string.has_camera_permission), true) && permission == PackageManager.PERMISSION_GRANTED) {
                    savePermissionState(getString(R.string.has_camera_permission), true);
                }
                // If PERMISSION_DENIED and saves value is "true" then update it to false
                else if (prefs.getBoolean(getString(R.string.has_camera_permission), true) && permission == PackageManager.PERMISSION_DENIED) {
                    savePermissionState(getString(R.string.has_camera_permission), false);
                }
            }

            // With no stored value the default is true, so the first use tries the scanner.
            if (prefs.getBoolean(getString(R.string.has_camera_permission), true)) {
                Intent intent = new Intent(activity, BarcodeCaptureActivity.class);
                intent.putExtra("AutoFocus", true);
                intent.putExtra("UseFlash", false);
                startActivity(intent);
            } else {
                try {
                    // The search screen is chosen by a feature_details JSON with container_id
                    // CONTAINER_SEARCH; a JSON failure is swallowed and no screen opens.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("container_id", "CONTAINER_SEARCH");
                    jsonObject.put("feature_name", getString(R.string.search));
                    Intent containerIntent = new Intent(activity, MainActivityContainer.class);
                    containerIntent.putExtra("feature_details", jsonObject.toString());
                    startActivity(containerIntent);
                    activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                } catch (Exception ex) {

                }
                activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

            }


        } else {

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("container_id", "CONTAINER_SEARCH");
                jsonObject.put("feature_name", getString(R.string.search));
                Intent containerIntent = new Intent(activity, MainActivityContainer.class);
                containerIntent.putExtra("feature_details", jsonObject.toString());
                startActivity(containerIntent);
                activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            } catch (Exception ex) {

            }
            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

        }
    }

    private void readShowVideoSetting() {
        // Defaults to false when the preference was never written.
        showVideo = prefs.getBoolean(getString(R.string.show_video), false);
    }

    /**
     * subscribeOn applies to the upstream request regardless of where it sits in the chain, so the
     * config fetch runs on the io scheduler while every callback below runs on the main thread.
     */
    private void loadHomeConfig(JSONObject requestPayload) {
        GetConfigHandler getConfigHandler = new GetConfigHandler(activity.getApplicationContext(),
                "home_page", requestPayload);

        getConfigHandler.sendRequest().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new DisposableObserver() {


            @Override
            public void onNext(Object model) {
                handleHomeConfig((ConfigModel) model);
            }

            @Override
            public void onError(Throwable e) {
                // On a failed config load, the search bar is still shown in the theme colour when
                // search-on-top is set or the menu type is "7"; unlike showSearchBar, no click
                // listener is attached here.
                if (AppConfig.appDetails.getMenuThemeModel() != null && AppConfig.appDetails.getMenuThemeModel().isShow_search_on_top()
                        || !TextUtils.isEmpty(AppConfig.appDetails.getMenu_type()) && AppConfig.appDetails.getMenu_type().equalsIgnoreCase("7")) {
                    searchContainer.setVisibility(View.VISIBLE);
                    searchContainer.setBackgroundColor(priceUtil.getThemeColor());
                    searchContainer.bringToFront();
                }

            }

            @Override
            public void onComplete() {

            }

            // Shows the search bar in the theme colour above other views and makes a tap call
            // openSearch.
            private void showSearchBar() {
                searchContainer.setVisibility(View.VISIBLE);
                searchContainer.setBackgroundColor(priceUtil.getThemeColor());
                searchContainer.bringToFront();
                searchContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openSearch();
                    }
                });
            }


            // Does nothing once the fragment is detached. All steps share one try whose catch is
            // empty, so an exception in any step skips every later step.
            public void handleHomeConfig(ConfigModel configModel) {

                try {
                    if (isAdded()) {

                        String tag;
                        // When not opened from the main container, the toolbar title comes from
                        // the feature_name of feature "24".
                        if (!isFromMainContainer) {
                            JSONObject jsonObject = new JSONObject(priceUtil.getFeatureDetails("24"));
                            tag = jsonObject.getString("feature_name");
                            ((BaseActivity) activity).setToolbarTitle(tag);
                        }

                        if (AppConfig.appDetails.getMenuThemeModel() != null && AppConfig.appDetails.getMenuThemeModel().isShow_search_on_top()) {
                            // The bar is shown 200 ms later through the view's own message queue.
                            searchContainer.postDelayed(() -> showSearchBar(), 200);
                        } else {
                            searchContainer.setVisibility(View.GONE);
                        }

                        JSONObject homePayload = null;

                        // object4, when it is a JSONObject, is the home payload that carries the
                        // tap_to_refresh and update flags.
                        if (configModel.object4 != null) {

                            if (configModel.object4 instanceof JSONObject) {
                                homePayload = (JSONObject) configModel.object4;
                                if (!homePayload.isNull("tap_to_refresh")) {
                                    isFirstLoad = homePayload.getBoolean("tap_to_refresh");
                                }
                            }


                        }

                        // Both branches render object1. The tap-to-refresh branch also reads
                        // is_new_updates_available and, when it is true, keeps object3 in
                        // layoutModels, so hasNewUpdates only changes on such loads.
                        if (isFirstLoad) {

                            if (homePayload != null && !homePayload.isNull("is_new_updates_available")) {
                                hasNewUpdates = homePayload.getBoolean("is_new_updates_available");
                                if (hasNewUpdates && configModel.object3 != null) {
                                    layoutModels = (ArrayList<LayoutModel>) configModel.object3;
                                }
                            }
                            if (configModel.object1 != null) {
                                ArrayList<LayoutModel> arrayList = (ArrayList<LayoutModel>) configModel.object1;
                                populateRecyclerView(arrayList);
                                finishArrangementIfReady(false);
                            }

                        } else {

                            if (configModel.object1 != null) {
                                ArrayList<LayoutModel> arrayList = (ArrayList<LayoutModel>) configModel.object1;
                                populateRecyclerView(arrayList);
                                finishArrangementIfReady(false);
                            }

                        }

                        // object2 must be a JSONObject; a failed cast or read is swallowed and
                        // leaves the earlier metafield settings in place.
                        if (configModel.object2 != null) {
                            try {
                                JSONObject metaFieldsJsonObject = (JSONObject) configModel.object2;
                                if (!metaFieldsJsonObject.isNull("reviews")) {
                                    gridConfigJson = metaFieldsJsonObject.getJSONObject("reviews");
                                }

                                if (gridConfigJson != null) {
                                    ArrayList<JSONObject> metaFieldsConfigsJson = new ArrayList<>();
                                    metaFieldsConfigsJson.add(gridConfigJson);
                                    // The reviews config is wrapped in a one-element list because
                                    // ProductHelper takes a list of configs.
                                    metafieldIdentifiers = ProductHelper.INSTANCE.getMetafieldIdentifiers(metaFieldsConfigsJson);
                                }
                            } catch (Exception ex) {

                            }
                        }

                        if (hasNewUpdates) {
                            newUpdatesView.setVisibility(View.VISIBLE);
                            newUpdatesView.bringToFront();

                        }


                        // Run last so that, while offline with a data_source_api section, the
                        // error view replaces what was just rendered.
                        if (hasDataSourceLayout()) {
                            populateRecyclerView(null);
                        }
                    }
                } catch (Exception ex) {

                }
            }
        });
    }


    /**
     * Walks the "product_image_sticker" array in preferences and shows at most one sticker. A
     * config is tried only when show is true, conditions is present and non-empty, and variant is
     * non-null. Example: config 1 fails its conditions and hides the layout, config 2 passes and
     * shows it, and the loop stops. If no config is tried, the layout's visibility is left as it
     * was.
     */
    public void applyProductSticker(LinearLayout layout, ImageView imageView, TextView textView, Variant variant, ProductModel product, ImageView productImageView, DotProgressBar progressBar) {

        JSONArray productImageSticker;
        JSONObject productImageStickerConfig;
        JSONArray conditions;

        try {
            String productImageStickerPrefs = prefs.getString("product_image_sticker", "");
            if (!TextUtils.isEmpty(productImageStickerPrefs)) {
                productImageSticker = new JSONArray(productImageStickerPrefs);
                for (int i = 0; i < productImageSticker.length(); i++) {
                    productImageStickerConfig = productImageSticker.getJSONObject(i);
                    if (productImageStickerConfig.has("show") && productImageStickerConfig.getBoolean("show") && !productImageStickerConfig.isNull("conditions")) {
                        conditions = productImageStickerConfig.getJSONArray("conditions");
                        if (conditions.length() > 0 && variant != null) {

                            // The condition checker receives the variant as object1 and the
                            // product as object2.
                            ConfigModel configModel = new ConfigModel();
                            configModel.object1 = variant;
                            configModel.object2 = product;
                            boolean stickerApplicable = appDetailsHelper.isStickerApplicable(conditions, configModel);

                            if (!stickerApplicable) {
                                layout.setVisibility(View.GONE);
                            } else {

                                layout.setVisibility(View.VISIBLE);
                                // The text label is hidden whenever a sticker applies; only the
                                // image path is drawn here.
                                textView.setVisibility(View.GONE);
                                layout.bringToFront();

                                if (productImageStickerConfig.has("type")) {
                                    String type = productImageStickerConfig.getString("type");

                                    // Only type "image" with a non-empty url loads anything; the
                                    // progress bar shows until the loader reports back.
                                    if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("image")) {
                                        String url = productImageStickerConfig.getString("url");
                                        if (!TextUtils.isEmpty(url)) {
                                            progressBar.setVisibility(View.VISIBLE);

                                            // The callbacks touch views only while the fragment is
                                            // attached, and the image view becomes visible only
                                            // after a successful load.
                                            ImageLoaderFactory.getInstance(activity).load(url).into(imageView, new Callback() {
                                                @Override
                                                public void onSuccess() {
                                                    if (isAdded()) {
                                                        imageView.setVisibility(View.VISIBLE);
                                                        progressBar.setVisibility(View.GONE);
                                                    }
                                                }

                                                @Override
                                                public void onError() {

                                                    if (isAdded()) {
                                                        progressBar.setVisibility(View.GONE);
                                                    }

                                                }
                                            });
                                        }
                                    }
                                }
                                if (productImageStickerConfig.has("position")) {
                                    try {
                                        String position = productImageStickerConfig.getString("position");
                                        ProductHelper.INSTANCE.setStickerPosition(layout, position, productImageView);
                                    } catch (Exception ex) {

                                    }
                                }

                                try{
                                if(productImageStickerConfig.has("image_layout")){
                                    JSONObject imageLayoutConfigJsonObject =productImageStickerConfig.getJSONObject("image_layout");
                                    // Both multipliers scale the product image width, so the
                                    // sticker height also follows that width. Example: width 300
                                    // with width_multiplier 0.3 gives 90, and height_multiplier
                                    // 0.2 gives 60; a multiplier of 0 gives 0.
                                    int width = productImageView.getLayoutParams().width;

                                    if(imageLayoutConfigJsonObject.has("width_multiplier")){
                                        int widthMultiplier = imageLayoutConfigJsonObject.getDouble("width_multiplier") != 0 ? (int) (width * imageLayoutConfigJsonObject.getDouble("width_multiplier")) : 0;
                                        imageView.getLayoutParams().width = widthMultiplier;
                                    }

                                    if(imageLayoutConfigJsonObject.has("height_multiplier")){
                                        int heightMultiplier = imageLayoutConfigJsonObject.getDouble("height_multiplier") != 0 ? (int) (width * imageLayoutConfigJsonObject.getDouble("height_multiplier")) : 0;
                                        imageView.getLayoutParams().height = heightMultiplier;
                                    }
                                }
                                } catch (Exception ex){
                                    AppLog.error("error",ex.getMessage());
                                }

                                // Only the first applicable sticker is shown
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Builds a two-column banner grid inside the section. A failure hides the section and sends an
     * error report.
     */
    private void showBannerGrid(LayoutAdapter.CollectionsViewHolder holder, LayoutModel layoutModel) {
        try {
            ArrayList<BannerModel> banners = layoutModel.getList();
            int size = banners.size();
            // The count used for the emptiness check is capped at the limit. Example: 7 banners
            // with limit 4 give 4; limit 0 gives 0, and nothing is drawn.
            if (size > layoutModel.getLimit()) {
                ArrayList<BannerModel> limitedBanners = new ArrayList<>();
                for (int i = 0; i < layoutModel.getLimit(); i++) {
                    limitedBanners.add(banners.get(i));
                }
                size = limitedBanners.size();
            }
            if (size > 0) {
                // Earlier views are removed so that rebinding does not stack grids.
                holder.collectionsLayout.removeAllViews();
                View view = getLayoutInflater().inflate(R.layout.recyclerview, null);
                RecyclerView bannerRecyclerView = (RecyclerView) view.findViewById(R.id.product_recyclerview);
                bannerRecyclerView.setLayoutManager(new PAGridLayoutManager(activity, 2));
                bannerRecyclerView.setHasFixedSize(true);
                bannerRecyclerView.setAdapter(new BannerGridAdapter(layoutModel));
                holder.collectionsLayout.addView(view);
            }
        } catch (Exception e) {
            holder.collectionsLayout.setVisibility(View.GONE);
            new ErrorReportTask(activity, e, ErrorTags.CATEGORY,
                    ErrorTags.SUBCATEGORY, this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Fills the data_source_api entry at layoutPosition. With a query and a connection it fetches
     * the data, builds a LayoutModel and puts it in that slot, or removes the slot when nothing
     * can be built; otherwise it removes the slot at once. Each removal shifts later entries in
     * layoutModels2 down by one index.
     */
    private void loadDynamicLayout(String queryString, int layoutPosition, LayoutAdapter.CollectionsViewHolder holder) {
        if (!TextUtils.isEmpty(queryString) && networkUtil.isConnected()) {
            // The section stays visible while the fetch runs and is hidden once a non-empty
            // response arrives.
            holder.collectionsLayout.setVisibility(View.VISIBLE);
            new DataSourceApiRequest().fetch(queryString).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Object response) {
                            String responseJson = (String) response;
                            // An empty response changes nothing, so the entry and the visible
                            // section stay as they were.
                            if (!TextUtils.isEmpty(responseJson)) {
                                try {
                                    holder.collectionsLayout.setVisibility(View.GONE);
                                    JSONObject jsonObject = new JSONObject(responseJson);
                                    DynamicLayoutUtility dynamicLayoutUtility = DynamicLayoutUtility.getInstance();
                                    // A fresh ShopifyHelper shadows the field of the same name
                                    // within this callback.
                                    ShopifyHelper priceUtil = new ShopifyHelper(activity.getApplicationContext());
                                    LayoutModel dataSourcelayoutModel = new LayoutModel();
                                    // The placeholder model carries the slot position into the
                                    // layout builder.
                                    dataSourcelayoutModel.setPosition(layoutPosition);

                                    LayoutModel layoutModel = dynamicLayoutUtility.getHomeLayoutModel(activity, dataSourcelayoutModel, jsonObject, priceUtil);
                                    if (layoutModel != null) {
                                        layoutModels2.remove(layoutPosition);
                                        if (!TextUtils.isEmpty(AppConfig.appDetails.getMenu_type()) && AppConfig.appDetails.getMenu_type().equalsIgnoreCase("7")) {
                                            layoutModels2.add(layoutPosition, layoutModel);
                                        } else {
                                            layoutModels2.add(layoutPosition, layoutModel);
                                        }
                                    } else {
                                        layoutModels2.remove(layoutPosition);
                                    }
                                    adapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                    layoutModels2.remove(layoutPosition);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Views are touched only while the fragment is attached; failures
                            // during the removal are swallowed.
                            if (isAdded()) {
                                try {
                                    layoutModels2.remove(layoutPosition);
                                    adapter.notifyDataSetChanged();
                                    holder.collectionsLayout.setVisibility(View.GONE);
                                } catch (Exception ex) {

                                }
                            }

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } else {
            // With an empty query or no connection, the slot is dropped and the section cleared
            // without any request.
            try {
                layoutModels2.remove(layoutPosition);
                adapter.notifyDataSetChanged();
                holder.collectionsLayout.removeAllViews();
                holder.collectionsLayout.setVisibility(View.GONE);
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Returns true only while offline with at least one data_source_api section; online it is
     * always false. Example: offline with [banner, data_source_api] gives true.
     */
    private boolean hasDataSourceLayout() {
        if (!networkUtil.isConnected() && layoutModels2 != null && layoutModels2.size() > 0) {
            for (int i = 0; i < layoutModels2.size(); i++) {
                if (layoutModels2.get(i).getType().equalsIgnoreCase("data_source_api")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Starts an asynchronous price fetch and returns the adapter's list at once, before prices
     * arrive. The callback either redraws the whole adapter, or, when there is no adapter or no
     * waiting was asked for, writes the first variant of the first fetched product into the two
     * price views.
     */
    private ArrayList<ProductModel> loadProductPrices(ArrayList<ProductModel> dataSourceProducts, ProductAdapter finalProductsAdapter,
                                                      boolean waitForPriceFetch, TextView actualPrice, TextView strikedPrice) {

        appDetailsHelper.fetchProductPrices(activity.getApplicationContext(), dataSourceProducts, "", null, true, true, new TaskListener() {

            @Override
            public void onTaskCompleted(Object result) {
                if (finalProductsAdapter != null && waitForPriceFetch) {
                    finalProductsAdapter.notifyDataSetChanged();
                } else {
                    ArrayList<ProductModel> fetchedProducts = (ArrayList<ProductModel>) result;
                    // Example: original price 20.0 and price 15.0 become "20.0" and "15.0" through
                    // String.valueOf before formatPrice formats them.
                    strikedPrice.setText(priceUtil.formatPrice(String.valueOf(fetchedProducts.get(0).getVariantList().get(0).getOriginal_price())));
                    actualPrice.setText(priceUtil.formatPrice(String.valueOf(fetchedProducts.get(0).getVariantList().get(0).getPrice())));
                }
            }

            @Override
            public void onTaskFailed(Object result) {

            }
        });
        return finalProductsAdapter.products;
    }

    /**
     * This is the custom adapter class to inflate grid item view.
     */

    private class BannerGridAdapter extends RecyclerView.Adapter<BannerGridAdapter.GridBannerViewHolder> {

        private ArrayList<BannerModel> bannerList;
        private LayoutModel layoutModel;

        public BannerGridAdapter(LayoutModel layoutModel) {
            this.bannerList = layoutModel.getList();
            this.layoutModel = layoutModel;
        }

        @Override
        public void onBindViewHolder(GridBannerViewHolder holder, int position) {
            bindBanner(holder, position);
        }

        @Override
        public GridBannerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createGridViewHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return bannerList.size();
        }

        public GridBannerViewHolder createGridViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_pager_grid_item, null);
            return new GridBannerViewHolder(view);
        }

        public void bindBanner(final GridBannerViewHolder holder, int position) {
            final BannerModel model = bannerList.get(position);
            if (layoutModel.isDisplay_title() && !TextUtils.isEmpty(model.getBanner_name())) {
                holder.titleView.setVisibility(View.VISIBLE);
                holder.titleView.setText(model.getBanner_name());
            } else {
                holder.titleView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(model.getBanner_url())) {
                picasso.load(model.getBanner_url()).into(holder.imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.progressBar.setVisibility(View.GONE);
                        holder.imageView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        if (isAdded()) {
                            holder.progressBar.setVisibility(View.GONE);
                            holder.imageView.setVisibility(View.VISIBLE);
                            holder.imageView.setImageResource(R.drawable.icon_product_no_image);
                        }

                    }
                });
            } else {
                holder.progressBar.setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleBannerClick(getString(R.string.tag_grid_banner), model, position);
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        public class GridBannerViewHolder extends RecyclerView.ViewHolder {

            private ImageView imageView;
            private TextView titleView;
            private DotProgressBar progressBar;
            private RelativeLayout progressLayout;

            public GridBannerViewHolder(View view) {
                super(view);
                imageView = (ImageView) view.findViewById(R.id.pager_item_imageView);
                titleView = (TextView) view.findViewById(R.id.pager_item_textView);
                progressBar = (DotProgressBar) view.findViewById(R.id.pager_item_progressBar);
                progressLayout = (RelativeLayout) view.findViewById(R.id.layout_item_progressBar);
                progressLayout.getLayoutParams().height = (configHelper.getScreenWidth() / 2);
                progressLayout.getLayoutParams().width = (configHelper.getScreenWidth() / 2);
                imageView.getLayoutParams().height = (configHelper.getScreenWidth() / 2);
                imageView.getLayoutParams().width = (configHelper.getScreenWidth() / 2);

            }
        }

    }

    private class CardBannerAdapter extends RecyclerView.Adapter<CardBannerAdapter.CardBannerViewHolder> {

        private ArrayList<BannerModel> bannerList;

        int imageWidth;
        int imageHeight;
        private String imageUrl;

        public CardBannerAdapter(ArrayList<BannerModel> bannerList, String cornerStyle, int imageHeight, int imageWidth) {
            this.bannerList = bannerList;
            this.imageUrl = cornerStyle;
            this.imageHeight = imageHeight;
            this.imageWidth = imageWidth;
        }

        @Override
        public void onBindViewHolder(CardBannerViewHolder holder, int position) {
            bindBanner(holder, position);
        }

        @Override
        public CardBannerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCardViewHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return bannerList.size();
        }

        // creates and initializes a new ViewHolder for a recyclerview element
        public CardBannerViewHolder createCardViewHolder(ViewGroup parent, int index) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_card_banner_image, null);
            return new CardBannerViewHolder(view);
        }

        // binds the data found at the specified index in the arraylist to the given viewholder
        public void bindBanner(final CardBannerViewHolder holder, int index) {
            final BannerModel model = bannerList.get(index);
            if (!TextUtils.isEmpty(model.getBanner_url())) {
                picasso.load(model.getBanner_url()).resize(imageWidth, imageHeight).into(holder.imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.progressBar.setVisibility(View.GONE);
                        holder.imageView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        if (isAdded()) {
                            holder.progressBar.setVisibility(View.GONE);
                            holder.imageView.setVisibility(View.VISIBLE);
                            holder.imageView.setImageResource(R.drawable.icon_product_no_image);
                        }

                    }
                });
            } else {
                holder.progressBar.setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleBannerClick(getString(R.string.tag_type_card_banner), model, index);
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        public class CardBannerViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            private DotProgressBar progressBar;
            private CardView cardView;

            public CardBannerViewHolder(View itemView) {
                super(itemView);

                imageView = (ImageView) itemView.findViewById(R.id.imgView_selected_category);
                progressBar = (DotProgressBar) itemView.findViewById(R.id.products_progressbar);
                cardView = (CardView) itemView.findViewById(R.id.cardView_product);

                if (!TextUtils.isEmpty(imageUrl) && imageUrl
                        .equalsIgnoreCase("rounded")) {
                    float radius = getResources().getDimensionPixelSize(R.dimen.top_margin_10);
                    cardView.setRadius(radius);

                    GradientDrawable shape = new GradientDrawable();

                    shape.setCornerRadius(radius);
                    imageView.setBackground(shape);
                }
                progressBar.getLayoutParams().width = imageWidth;
                imageView.getLayoutParams().width = imageWidth;
                imageView.getLayoutParams().height = imageHeight;
            }
        }
    }

    /**
     * JavaScript interface through which the home page web content opens screens,
     * adds products to the cart and opens links.
     */
    public class ItemClickListener extends BaseWebBridge {

        private Context context;

        public ItemClickListener(Context context) {
            super(context);
            this.context = context;
        }

        @JavascriptInterface
        public void redirectTo(String data) throws NoSuchFieldException, IllegalArgumentException,
                IllegalAccessException {
            try {
                String feature_id = "";
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.has("app_feature_id")) {
                    feature_id = jsonObject.getString("app_feature_id");
                }
                switch (feature_id) {
                    case "loginscreen":

                        Intent i = new Intent(activity, LoginActivity.class);
                        i.putExtra("is_guest_login", false);
                        i.putExtra("isFromPlaceOrder", true);
                        i.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_my_profile));
                        startActivityForResult(i, 201);
                        activity.overridePendingTransition(R.anim.shopify_right_in,
                                R.anim.shopify_left_out);
                        break;
                    case "registerscreen":

                        Intent createAcc = new Intent(activity, LoginRegisterActivity.class);
                        createAcc.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(createAcc, 202);
                        activity.overridePendingTransition(R.anim.shopify_right_in,
                                R.anim.shopify_left_out);
                        break;
                }
            } catch (Exception e) {
            }

        }

        // Add to Cart
        @JavascriptInterface
        public void addToCart(String data) throws NoSuchFieldException, IllegalArgumentException,
                IllegalAccessException {
            try {
                new ProductListRequest(SDKUtility.graphClient(), activity.getApplicationContext())
                        .withData(data)
                        .toObservable()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<ArrayList<ProductModel>>() {
                            @Override
                            public void onError(Throwable t) {
                            }

                            @Override
                            public void onComplete() {
                            }

                            @Override
                            public void onNext(ArrayList<ProductModel> response) {
                                addProductsToCart(response);
                            }

                            public void addProductsToCart(ArrayList<ProductModel> response) {
                                try {
                                    for (int i = 0; i < response.size(); i++) {
                                        try {
                                            ProductModel model = response.get(i);
                                            ShoppingCartItem cartitem = new ShoppingCartItem();
                                            cartitem.setProduct(model);
                                            cartitem.setQuantity(1);
                                            cartitem.setVariantIndex(0);
                                            cartitem.setVariant_id(((Variant) model.getVariantList().get(0)).getVariants_Id());
                                            Bundle bundle = new Bundle();
                                            bundle.putString("TAG", getString(R.string.add));
                                            bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_cart));
                                            bundle.putParcelable(getString(R.string.cart_item), cartitem);
                                            sendRequest(9, bundle);
                                        } catch (Exception e) {
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            } catch (Exception e) {
            }

        }

        @JavascriptInterface
        public void openCart() throws NoSuchFieldException, IllegalArgumentException,
                IllegalAccessException {
            try {
                JSONObject container = new JSONObject();


                container.put("feature_name", configHelper.getFeatureName(getString(R.string.config_shop_cart)));
                container.put("container_id", "2");

                Intent in = new Intent(activity.getApplicationContext(), MainActivityContainer.class);

                in.putExtra("feature_details", container.toString());
                startActivity(in);
                activity.overridePendingTransition(R.anim.shopify_right_in,
                        R.anim.shopify_left_out);
            } catch (Exception e1) {
            }

        }

        /* openURLNew

          type dialog/browser/in_app
          request_method POST/GET
          url
          title
        * */
        @JavascriptInterface
        public void openURLNew(String data) throws NoSuchFieldException, IllegalArgumentException,
                IllegalAccessException {
            try {
                JSONObject jsonObject = new JSONObject(data);

                String redirect_type = "";

                if (jsonObject.has("type")) {
                    redirect_type = jsonObject.getString("type");
                }

                String webViewUrl = "";

                if (jsonObject.has("url")) {
                    webViewUrl = jsonObject.getString("url");
                }
                if (!TextUtils.isEmpty(webViewUrl)) {
                    switch (redirect_type) {
                        case "dialog":

                            break;
                        case "browser":
                            Uri uri = Uri.parse(webViewUrl);
                            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                            builder.setToolbarColor((configHelper.getThemeColor()));
                            builder.setShowTitle(true);
                            builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(),
                                    R.drawable.back_arrow));
                            builder.addDefaultShareMenuItem();
                            builder.build().launchUrl(activity, uri);
                            activity.overridePendingTransition(R.anim.shopify_right_in,
                                    R.anim.shopify_left_out);
                            break;
                        case "in_app":

                            JSONObject obj = new JSONObject();
                            try {
                                String feature_name = "";

                                if (!jsonObject.isNull("title")) {
                                    feature_name = jsonObject.getString("title");
                                }
                                String request_method = "";

                                if (jsonObject.has("request_method")) {
                                    request_method = jsonObject.getString("request_method");
                                }
                                if (!TextUtils.isEmpty(feature_name)) {
                                    obj.put("feature_name", feature_name);
                                } else {
                                    obj.put("feature_name", "");
                                }
                                obj.put("container_id", "4");
                                obj.put("app_details", productLoader.getAppDetails(activity));
                                JSONObject objElements = new JSONObject();
                                if (!TextUtils.isEmpty(request_method) && request_method
                                        .equalsIgnoreCase("POST")) {
                                    objElements = productLoader
                                            .getRequestJson(activity.getApplicationContext(), (AddressModel) null);
                                    try {
                                        objElements.put("x-plobal-shop-url",
                                                AppConfig.shopInfo.getMyshopify_domain());
                                        objElements.put("screen", "home_page");
                                        objElements.put("request_method", request_method);
                                    } catch (Exception e) {
                                    }
                                }
                                objElements.put("webview_url", webViewUrl);
                                objElements.put("url", webViewUrl);
                                obj.put("elements_json", objElements);

                                Intent in = new Intent(activity, MainActivityContainer.class);

                                in.putExtra("feature_details", obj.toString());
                                startActivity(in);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Bitmap likeBitmap = null, likeIcon = null;
        private WishListClickListener messageHandler = null;
        private AddToCartClickListener addToCartListener = null;
        private ShareClickListener shareClickListener = null;
        private ArrayList<ProductModel> products;
        private LayoutModel layoutModel;
        private String actionsJson, displayMode;
        private int offset = 0;
        private boolean showPrice;
        private boolean showOriginalPrice;
        private boolean showDiscount;
        private String alignment;




        public ProductAdapter(LayoutModel layoutModel) {
            products = layoutModel.getProductModel();
            this.layoutModel = layoutModel;
            likeBitmap = BitmapFactory
                    .decodeResource(activity.getResources(), R.drawable.like_icon);
            likeIcon = BitmapFactory
                    .decodeResource(activity.getResources(), R.drawable.like_icon_hover);
            messageHandler = new WishListClickListener(layoutModel.getPosition());
            addToCartListener = new AddToCartClickListener(layoutModel, true);
            shareClickListener = new ShareClickListener();
            actionsJson = preferences.getString(getString(R.string.product_actions_home), "");
            displayMode = "1";
            alignment = "center";
            showDiscount = showOriginalPrice = showPrice = true;
            if (AppConfig.displayConfig != null) {
                if (!layoutModel.getLayout_id().equals("2")) {
                    if (AppConfig.displayConfig.gridConfigJsonObject != null && !AppConfig.displayConfig.gridConfigJsonObject.isNull("layout_id")) {
                        try {
                            displayMode = AppConfig.displayConfig.gridConfigJsonObject.getString("layout_id");
                        } catch (Exception e) {
                        }
                    }
                    if (AppConfig.displayConfig.gridConfigJsonObject != null && !AppConfig.displayConfig.gridConfigJsonObject.isNull("content_alignment")) {
                        try {
                            alignment = AppConfig.displayConfig.gridConfigJsonObject.getString("content_alignment");
                        } catch (Exception e) {
                        }
                    }
                }

                if (AppConfig.displayConfig.percentageConfigJsonObject != null && !AppConfig.displayConfig.percentageConfigJsonObject.isNull("show")) {
                    try {

                        showDiscount = AppConfig.displayConfig.percentageConfigJsonObject.getBoolean("show");
                    } catch (Exception e) {

                    }
                }
                if (AppConfig.displayConfig.originalPriceConfigJsonObject != null && !AppConfig.displayConfig.originalPriceConfigJsonObject.isNull("show")) {
                    try {

                        showOriginalPrice = AppConfig.displayConfig.originalPriceConfigJsonObject.getBoolean("show");
                    } catch (Exception e) {

                    }
                }
                if (AppConfig.displayConfig.priceConfigJsonObject != null && !AppConfig.displayConfig.priceConfigJsonObject.isNull("show")) {
                    try {

                        showPrice = AppConfig.displayConfig.priceConfigJsonObject.getBoolean("show");
                    } catch (Exception e) {

                    }
                }
            }
        }

        public ProductAdapter(LayoutModel layoutModel, int offset) {
            this(layoutModel);
            this.offset = offset;
        }

        public boolean isLimitReached(int position) {
            return layoutModel.getLimit() > 0 && position == layoutModel.getLimit();
        }

        @Override
        public int getItemViewType(int position) {
            if (isLimitReached(position)) {
                return 2;
            }
            return 1;
        }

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

        /**
         * Holders are recycled, so each bind must reset every visibility, text, alpha and child
         * view a previous product may have set; any exception abandons the rest of the bind, and
         * the cell may be left partly filled.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            try {
                // Type 1 is a product cell and type 2 is the arrow cell; any other type binds
                // nothing.
                int type = holder.getItemViewType();
                switch (type) {
                    case 1:
                        final ProductViewHolder gridItemHolder = (ProductViewHolder) holder;
                        final ProductModel product = products.get(position);
                        boolean showProductLayout = true;
                        // Promo banners and shop-the-look tiles are considered only for sections
                        // whose layout_id is "1" (case-insensitive) or one of the three horizontal
                        // layouts.
                        if (layoutModel.getLayout_id().equalsIgnoreCase("1") || layoutModel.getLayout_id().equals("horizontal_scroll") || layoutModel.getLayout_id().equals("horizontal_grid") || layoutModel.getLayout_id().equals("horizontal_carousel")) {
                            ConfigModel configModel = productLoader.getPromoConfig(activity, product);
                            // A non-null object1 means the product's slot has a promo config: a
                            // null object4 shows a plain banner, "shop_the_look" shows the look
                            // tile, and any other object4 value falls through to the normal card.
                            if (configModel.object1 != null) {
                                if (configModel.object4 == null) {
                                    gridItemHolder.gridItem.setVisibility(View.GONE);
                                    gridItemHolder.promoBannerLayout.setVisibility(View.VISIBLE);
                                    // The banner replaces the card completely, and
                                    // showProductLayout=false skips all the card binding below.
                                    productLoader.showPromoBanner(activity, configModel, product, gridItemHolder.promoBannerLayout, gridItemHolder.promoBannerImage,
                                            gridItemHolder.promoBannerProgress, imageWidth, picasso);
                                    showProductLayout = false;
                                } else {
                                    if (configModel.object4.toString().equalsIgnoreCase("shop_the_look")) {
                                        gridItemHolder.gridItem.setVisibility(View.GONE);
                                        gridItemHolder.shopTheLookLayout.setVisibility(View.VISIBLE);
                                        // The shop-the-look button is optional in the cell layout,
                                        // so it is shown only when the holder found it.
                                        if (gridItemHolder.shopTheLookButton != null) {
                                            gridItemHolder.shopTheLookButton.setVisibility(View.VISIBLE);
                                        }
                                        gridItemHolder.shopTheLookProgress.setVisibility(View.VISIBLE);
                                        productLoader.showShopTheLook(activity, configModel, product, gridItemHolder.shopTheLookLayout, gridItemHolder.shopTheLookImage,
                                                gridItemHolder.shopTheLookProgress, imageWidth, picasso);
                                        showProductLayout = false;
                                    }
                                }
                            }
                        }

                        // Normal card path; the resets below undo a banner or look tile left by a
                        // recycled holder that last showed a promo.
                        if (showProductLayout) {

                            try {
                                gridItemHolder.shopTheLookLayout.setVisibility(View.GONE);
                                gridItemHolder.promoBannerLayout.setVisibility(View.GONE);
                                gridItemHolder.gridItem.setVisibility(View.VISIBLE);
                                if (gridItemHolder.shopTheLookButton != null) {
                                    gridItemHolder.shopTheLookButton.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {

                            }
                            // The old add-to-cart button is always hidden; cart controls come from
                            // actionsJson into actionLayout further down.
                            if (gridItemHolder.addToCartButton != null) {
                                gridItemHolder.addToCartButton.setVisibility(View.GONE);
                            }

                            //find additional labels if any
                            productLoader.addAdditionalLabels(activity, getString(R.string.tag_analytics_home), gridItemHolder.additionalLabels,
                                    null, product, displayMode, alignment);
                            // In carousel mode "2", every extra label's discount text is limited
                            // to 3 lines at 9sp so it fits the narrow card.
                            if(layoutModel.getLayout_id().equals("horizontal_carousel") && displayMode.equals("2")){
                                int size = gridItemHolder.additionalLabels.getChildCount();
                                for(int i = 0; i < size; i++){
                                    TextView tv = gridItemHolder.additionalLabels.getChildAt(i).findViewById(R.id.txt_discount_message);
                                    tv.setLines(3);
                                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
                                }
                            }
                            // Out-of-stock products get a half-transparent image and the badge;
                            // the else branch restores full alpha because the holder may be
                            // reused.
                            if (product.isOutOfStock()) {
                                gridItemHolder.productImage.setAlpha(0.5f);
                                gridItemHolder.outOfStock.setVisibility(View.VISIBLE);
                            } else {
                                gridItemHolder.productImage.setAlpha(1.0f);
                                gridItemHolder.outOfStock.setVisibility(View.GONE);
                            }

                            // Titles may contain HTML markup; an empty title clears the text so
                            // the previous product's name does not remain.
                            if (!TextUtils.isEmpty(product.getTitle())) {
                                gridItemHolder.productName.setText(Html.fromHtml(product.getTitle()));
                            } else {
                                gridItemHolder.productName.setText("");
                            }

                            // loadProductPrices takes a list, so the single product is wrapped in
                            // a new one-item list for this cell.
                            if (shouldLoadImages) {
                                ArrayList<ProductModel> models = new ArrayList<>();
                                models.add(product);
                                loadProductPrices(models, this, false, gridItemHolder.discountedPrice, gridItemHolder.mrpPrice);
                            }

                            // Called after the plain setText above, so its formatting of the title
                            // is the one that shows.
                            priceHelper.applyProductTitle(product, gridItemHolder.productName);

                            if (gridConfigJson != null) {
                                try {
                                    // The product id tag on the wish icon, plus the icon and its
                                    // progress view in object3 and object4, give applyGridConfig
                                    // what it needs to show wishlist state for this product.
                                    gridItemHolder.wishIcon.setTag(product.getProduct_id());
                                    ConfigModel configModel = new ConfigModel();
                                    configModel.object3 = gridItemHolder.wishIcon;
                                    configModel.object4 = gridItemHolder.wishProgress;
                                    productLoader.applyGridConfig(activity.getApplicationContext(), product, gridConfigJson,
                                            configModel);
                                } catch (Exception e) {

                                }
                            }

                            // Keeps the overlay (corner actions and badges) drawn above the
                            // product image.
                            if (gridItemHolder.overlayLayout != null) {
                                gridItemHolder.overlayLayout.bringToFront();
                            }
                            loadImage(picasso, gridItemHolder.productImage,
                                    gridItemHolder.imageProgress, product.getImageInfo(), layoutModel.getLayout_id());
                            // The strike-through flag is ORed into the existing paint flags, so
                            // other flags on the view are kept.
                            gridItemHolder.mrpPrice.setPaintFlags(
                                    gridItemHolder.mrpPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                            // The four corner containers are cleared on every bind because compact
                            // mode adds discount and action views to them; the null check on
                            // bottomLeftActions stands for all four.
                            if (gridItemHolder.bottomLeftActions != null) {
                                gridItemHolder.bottomLeftActions.removeAllViews();
                                gridItemHolder.bottomRightActions.removeAllViews();
                                gridItemHolder.topRightActions.removeAllViews();
                                gridItemHolder.topLeftActions.removeAllViews();
                            }

                            try {
                                // Stickers and prices come from the first variant alone; a product
                                // with no variants skips this whole block.
                                if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                                    Variant variant = product.getVariantList().get(0);
                                    try {
                                        applyProductSticker(gridItemHolder.stickerLayout, gridItemHolder.stickerImage, gridItemHolder.stickerTitle,
                                                variant, product, gridItemHolder.productImage, gridItemHolder.stickerProgress);
                                    } catch (Exception e) {

                                    }
                                    try {
                                        float originalPrice = variant.getOriginal_price();
                                        float discountedPrice = variant.getPrice();
                                        float discount_percent = variant.getTotal_discount();
                                        // The original price shows only when enabled and above
                                        // zero; e.g. 0.0 hides it.
                                        if (showOriginalPrice && originalPrice > 0) {
                                            gridItemHolder.mrpPrice.setVisibility(View.VISIBLE);
                                            gridItemHolder.mrpPrice.setText(priceHelper.formatOriginalPrice(String.valueOf(originalPrice)));
                                        } else {
                                            gridItemHolder.mrpPrice.setVisibility(View.GONE);
                                        }
                                        // The price text is the variant price, formatted by
                                        // formatPrice under the "product.price" key after
                                        // applyPriceStyle has styled the view.
                                        if (showPrice) {
                                            productLoader.applyPriceStyle(activity, gridItemHolder.discountedPrice, variant, product);
                                            gridItemHolder.discountedPrice.setText(priceHelper.formatPrice(String.valueOf(discountedPrice), "product.price"));
                                        } else {
                                            gridItemHolder.discountedPrice.setVisibility(View.GONE);
                                        }
                                        // Normal mode with a percent view: e.g. a total discount
                                        // of 25.0 is formatted by formatDiscountPercent and
                                        // inserted into msg_percentage_off; with no discount, the
                                        // original price is hidden and the percent view goes
                                        // INVISIBLE, so the row keeps its space.
                                        if (showDiscount && !displayMode.equals("2") && gridItemHolder.discountPercent != null) {
                                            if (discount_percent > 0) {
                                                String percent = priceHelper.formatDiscountPercent(String.valueOf(discount_percent));
                                                gridItemHolder.discountPercent.setVisibility(View.VISIBLE);
                                                gridItemHolder.discountPercent.setText(String.format(getString(R.string.msg_percentage_off), percent));
                                            } else {
                                                gridItemHolder.mrpPrice.setVisibility(View.GONE);
                                                gridItemHolder.discountPercent.setVisibility(View.INVISIBLE);
                                            }
                                        } else if (displayMode.equals("2")) {
                                            if (discount_percent > 0) {
                                                // The badge appears only if the global grid config
                                                // has a discount_percentage object with a
                                                // "position"; without one, no badge is added in
                                                // compact mode.
                                                if (showDiscount && AppConfig.GridSettings.gridConfigJsonObject.has("discount_percentage")) {
                                                    JSONObject obj = AppConfig.GridSettings.gridConfigJsonObject.getJSONObject("discount_percentage");
                                                    if (obj.has("position")) {
                                                        LayoutInflater inflater = activity.getLayoutInflater();
                                                        View discountView = inflater.inflate(R.layout.discount_textview, null);
                                                        TextView percentagePrice = discountView.findViewById(R.id.txt_discount_percent);
                                                        String percent = priceHelper.formatDiscountPercent(String.valueOf(discount_percent));
                                                        percentagePrice.setText(String.format(getString(R.string.msg_percentage_off), percent));
                                                        // Put the discount badge into the corner named by the grid config
                                                        String discountPosition = obj.getString("position");
                                                        // Only the four corner names below are handled; any
                                                        // other position value adds nothing, and a missing
                                                        // corner container is skipped.
                                                        switch (discountPosition) {
                                                            case "top-right":
                                                                if (gridItemHolder.topRightActions != null) {
                                                                    gridItemHolder.topRightActions.addView(discountView);
                                                                }
                                                                break;
                                                            case "top-left":
                                                                if (gridItemHolder.topLeftActions != null) {
                                                                    gridItemHolder.topLeftActions.addView(discountView);
                                                                }
                                                                break;
                                                            case "bottom-right":
                                                                if (gridItemHolder.bottomRightActions != null) {
                                                                    gridItemHolder.bottomRightActions.addView(discountView);
                                                                }
                                                                break;
                                                            case "bottom-left":
                                                                if (gridItemHolder.bottomLeftActions != null) {
                                                                    gridItemHolder.bottomLeftActions.addView(discountView);
                                                                }
                                                                break;
                                                        }
                                                    }
                                                }

                                            } else {
                                                // With no discount in compact mode, the original
                                                // price view stays INVISIBLE when it is enabled,
                                                // keeping the price row's height, or GONE when it is
                                                // disabled.
                                                if (showOriginalPrice) {
                                                    gridItemHolder.mrpPrice.setVisibility(View.INVISIBLE);
                                                } else {
                                                    gridItemHolder.mrpPrice.setVisibility(View.GONE);
                                                }
                                            }
                                        }
                                    } catch (Exception e) {

                                    }
                                }
                            } catch (Exception e) {

                            }


                            // Action buttons are rebuilt from actionsJson on every bind;
                            // actionLayout is cleared first so a recycled holder does not stack
                            // old actions.
                            if (!TextUtils.isEmpty(actionsJson)) {

                                try {
                                    gridItemHolder.actionLayout.removeAllViews();
                                    if (!TextUtils.isEmpty(actionsJson)) {
                                        JSONArray actionsArray = new JSONArray(actionsJson);
                                        LayoutInflater layoutInflater = activity.getLayoutInflater();
                                        // hideLabel picks the icon-only action item for compact
                                        // mode on layout "1" and the horizontal sections; those
                                        // icons go into corner overlays instead of the action row.
                                        boolean hideLabel = displayMode.equals("2") && (layoutModel.getLayout_id().equals("1")
                                                || layoutModel.getLayout_id().equals("horizontal_scroll") || layoutModel.getLayout_id().equals("horizontal_grid")
                                                || layoutModel.getLayout_id().equals("horizontal_carousel"));
                                        for (int i = 0; i < actionsArray.length(); i++) {
                                            JSONObject actionObject = actionsArray.getJSONObject(i);
                                            String actionType = actionObject.getString("type");
                                            String actionLayoutId = actionObject.getString("layout_id");
                                            boolean showAction = false;
                                            // Action layout_id "1" adds icon actions (favourite,
                                            // share, add to cart) to the row; any other layout_id
                                            // replaces the whole row with a quantity stepper ("2")
                                            // or an add-to-cart button.
                                            if (actionLayoutId.equals("1")) {
                                                View mainView = layoutInflater.inflate(R.layout.product_action_item, null);
                                                if (hideLabel) {
                                                    // In compact mode, the labelled item inflated above
                                                    // is replaced by the small icon-only item.
                                                    mainView = layoutInflater.inflate(R.layout.product_action_item_2, null);
                                                }
                                                final ImageView actionIcon = mainView.findViewById(R.id.product_action_item_imgView);
                                                if (actionType.equals(getString(R.string.product_action_fav))) {
                                                    // -1 means "not in shortlist". With the Shopify APIs
                                                    // enabled, the lookup runs only for a logged-in user
                                                    // with a customer object, matched on the first
                                                    // variant id; otherwise the index stays -1 and the
                                                    // icon shows as not liked.
                                                    int isItemInShortlist = -1;
                                                    if (AppConfig.Features.USE_SHOPIFY_APIS) {
                                                        if (Utility.getInstance(activity).IsUserLoggedIn() && SDKUtility.getCustomer() != null)
                                                            isItemInShortlist = cartHelper.getShortlistIndex(product, product.getVariantList().get(0).getVariants_Id());
                                                    } else {
                                                        isItemInShortlist = cartHelper.getShortlistIndex(product);
                                                    }
                                                    Bitmap icon;
                                                    if (isItemInShortlist != -1) {
                                                        icon = likeIcon;
                                                        // The "like"/"unlike" tag records the icon state on
                                                        // the view for the wishlist click handler.
                                                        actionIcon.setTag("like");
                                                    } else {
                                                        icon = likeBitmap;
                                                        actionIcon.setTag("unlike");
                                                    }

                                                    if (icon != null) {
                                                        actionIcon.setImageBitmap(icon);
                                                    } else {
                                                        actionIcon.setImageResource(R.drawable.fav);
                                                        actionIcon.setTag("unlike");
                                                    }

                                                    mainView.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            // position is the product index in this section, and
                                                            // layoutModel.getPosition() is the section index;
                                                            // onWishListClick also gets the icon so it can
                                                            // update it.
                                                            toggleWishlist(position, layoutModel.getPosition(), actionIcon);
                                                        }
                                                    });
                                                    showAction = true;

                                                } else if (actionType.equals(getString(R.string.product_action_share))) {
                                                    actionIcon.setImageResource(R.drawable.share);
                                                    mainView.setOnClickListener(shareClickListener);
                                                    showAction = true;
                                                } else if (actionType.equals(getString(R.string.product_action_addtocart))) {
                                                    actionIcon.setImageResource(R.drawable.add_to_cart_icon_listing);
                                                    mainView.setOnClickListener(addToCartListener);
                                                    showAction = true;
                                                }
                                                // The divider after the last action in the array is
                                                // hidden; earlier items keep theirs.
                                                if (actionsArray.length() - 1 == i) {
                                                    TextView dividerView = mainView.findViewById(R.id.product_action_item_divider);
                                                    dividerView.setVisibility(View.GONE);
                                                }
                                                // The row view carries the product position so the
                                                // shared share and add-to-cart listeners can find
                                                // the product.
                                                mainView.setTag(position);
                                                // Action types other than favourite, share and add
                                                // to cart leave showAction false and are not added.
                                                if (showAction) {
                                                    if (!hideLabel) {
                                                        gridItemHolder.actionLayout.addView(mainView);
                                                    } else {
                                                        TextView dividerView = mainView.findViewById(R.id.product_action_item_divider);
                                                        dividerView.setVisibility(View.GONE);
                                                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                                                (int) activity.getResources().getDimension(R.dimen.wish_icon_small_size),
                                                                (int) activity.getResources().getDimension(R.dimen.wish_icon_small_size));
                                                        params.setMargins((int) activity.getResources().getDimension(R.dimen.top_margin_3),
                                                                (int) activity.getResources().getDimension(R.dimen.top_margin_3),
                                                                (int) activity.getResources().getDimension(R.dimen.top_margin_3),
                                                                (int) activity.getResources().getDimension(R.dimen.top_margin_3));
                                                        actionIcon.setLayoutParams(params);
                                                        // In compact mode, an icon action without a
                                                        // "position" key is not placed anywhere.
                                                        if (actionObject.has("position")) {
                                                            String wishlistPosition = actionObject.getString("position");
                                                            switch (wishlistPosition) {
                                                                case "top-right":
                                                                    if (gridItemHolder.topRightActions != null) {
                                                                        gridItemHolder.topRightActions.addView(mainView);
                                                                    }
                                                                    break;
                                                                case "top-left":
                                                                    if (gridItemHolder.topLeftActions != null) {
                                                                        gridItemHolder.topLeftActions.addView(mainView);
                                                                    }
                                                                    break;
                                                                case "bottom-right":
                                                                    if (gridItemHolder.bottomRightActions != null) {
                                                                        gridItemHolder.bottomRightActions.addView(mainView);
                                                                    }
                                                                    break;
                                                                case "bottom-left":
                                                                    if (gridItemHolder.bottomLeftActions != null) {
                                                                        gridItemHolder.bottomLeftActions.addView(mainView);
                                                                    }
                                                                    break;
                                                            }
                                                        }
                                                    }
                                                }


                                            } else {
                                                // Each non-"1" entry clears actionLayout first, so
                                                // when several such entries exist, only the last
                                                // one's view remains.
                                                gridItemHolder.actionLayout.setVisibility(View.VISIBLE);
                                                gridItemHolder.actionLayout.removeAllViews();
                                                // Forced left-to-right so the minus, quantity, plus
                                                // order stays the same in right-to-left locales.
                                                gridItemHolder.actionLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                                                if (actionLayoutId.equals("2")) {
                                                    // Current cart quantity for this product's variant
                                                    // index 0; this is the starting number in the
                                                    // stepper and the listener.
                                                    int productQuantity = cartHelper.getCartQuantity(product, 0);
                                                    {
                                                        View mainView = layoutInflater.inflate(R.layout.product_action_grid_addtocart_layout_2, null);
                                                        // Sections with layout_id "2" use the wider stepper
                                                        // layout instead of the grid one.
                                                        if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                                                            mainView = layoutInflater.inflate(R.layout.product_action_addtocart_layout_2, null);
                                                        }
                                                        final ImageView plus = mainView.findViewById(R.id.product_item_addtocart_plus);
                                                        final ImageView minus = mainView.findViewById(R.id.product_item_addtocart_minus);
                                                        final TextView quantity = mainView.findViewById(R.id.product_item_addtocart_total_quantity);
                                                        // Sections other than "1" and "2" widen the quantity
                                                        // text to the top_margin_40 dimension.
                                                        if (!layoutModel.getLayout_id().equals("1") && !layoutModel.getLayout_id().equals("2")) {
                                                            quantity.getLayoutParams().width = (int) getResources().getDimension(R.dimen.top_margin_40);
                                                        }
                                                        // The plus and minus tags hold the product position;
                                                        // the minus handler reads it back from the view.
                                                        plus.setTag(position);
                                                        minus.setTag(position);
                                                        quantity.setText(productQuantity + "");
                                                        // The plus button gets its own listener for this
                                                        // section, seeded with the current cart quantity.
                                                        AddToCartClickListener addToCartClickListener = new AddToCartClickListener(layoutModel, false);
                                                        plus.setOnClickListener(addToCartClickListener);
                                                        addToCartClickListener.setQuantity(productQuantity);
                                                        // An empty click listener makes the stepper row
                                                        // clickable, so taps between its buttons are
                                                        // consumed there and do not open the product page.
                                                        gridItemHolder.actionLayout.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                //Not implemented
                                                            }
                                                        });
                                                        // Tapping the number opens a dialog where the user
                                                        // types a new quantity directly, pre-filled with the
                                                        // number shown.
                                                        quantity.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                try {
                                                                    final Dialog dialog = new Dialog(activity);

                                                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                                    dialog.setContentView(R.layout.dialog_edit_qty);
                                                                    dialog.setCancelable(true);
                                                                    final EditText text = (EditText) dialog.findViewById(R.id.editText_qty);
                                                                    TextView submit = (TextView) dialog.findViewById(R.id.qty_dialog_button_submit);

                                                                    text.setText(quantity.getText().toString());

                                                                    submit.setOnClickListener(new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View v) {
                                                                            // An empty entry shows cart_edit_quantity_empty and
                                                                            // sends nothing; the dialog stays open.
                                                                            if (!TextUtils.isEmpty(text.getText().toString())) {
                                                                                final Integer tag = position;
                                                                                if (tag != null) {
                                                                                    if (networkHelper.isConnected()) {
                                                                                        final int quantity = Integer.parseInt(text.getText().toString());
                                                                                        dialog.dismiss();
                                                                                        if (products != null && products.size() > 0) {
                                                                                            ProductModel model = products.get(tag);
                                                                                            ShoppingCartItem cartItem = new ShoppingCartItem();
                                                                                            cartItem.setProduct(model);
                                                                                            cartItem.setQuantity(quantity);
                                                                                            cartItem.setVariantIndex(0);
                                                                                            cartItem.setVariant_id(model.getVariantList().get(0).getVariants_Id());
                                                                                            Bundle bBundle = new Bundle();
                                                                                            // -1 means the chosen variant is not yet a cart
                                                                                            // line, so a positive quantity becomes an add (or an
                                                                                            // update if the stepper already showed a quantity);
                                                                                            // otherwise it is an update or a delete.
                                                                                            int cartItemId = cartHelper.getCartItemIndex(cartItem);
                                                                                            // E.g. nothing in the cart, productQuantity 0 and
                                                                                            // the user types 3: the TAG is add, with the cart
                                                                                            // item quantity set to 3.
                                                                                            if (cartItemId == -1 && quantity > 0) {
                                                                                                if (productQuantity > 0) {
                                                                                                    cartItem.setQuantity(productQuantity);
                                                                                                    bBundle.putString("TAG",
                                                                                                            getString(R.string.tag_update));
                                                                                                    bBundle.putInt("ID", quantity);
                                                                                                } else {
                                                                                                    bBundle.putString("TAG", getString(R.string.add
                                                                                                    ));
                                                                                                }
                                                                                                bBundle.putString(getString(R.string.tag_analytics_feature_name),
                                                                                                        getString(R.string.tag_analytics_home));
                                                                                                bBundle.putParcelable(getString(R.string.cart_item),
                                                                                                        cartItem);
                                                                                                bBundle.putString("SOURCE PAGE",
                                                                                                        getString(R.string.tag_analytics_home));
                                                                                                // For limespot sections, the extra details are
                                                                                                // passed on as SOURCE for the request.
                                                                                                if (layoutModel != null && layoutModel.getType().equals("limespot")
                                                                                                        && !TextUtils.isEmpty(layoutModel.getExtra_details())) {
                                                                                                    bBundle.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                                                                                                }
                                                                                                // The section and product positions travel with the
                                                                                                // request so that the reply can refresh the right
                                                                                                // cell.
                                                                                                bBundle.putInt("adapter_position", layoutModel.getPosition());
                                                                                                bBundle.putInt("product_position", tag);
                                                                                                sendRequest(9, bBundle);
                                                                                            } else {
                                                                                                // Existing cart line: a positive value is an update
                                                                                                // with ID set to the new quantity; 0 is a delete of
                                                                                                // the full current cart quantity, e.g. 2 in the cart
                                                                                                // and the user types 0 gives a delete with quantity
                                                                                                // 2.
                                                                                                if (quantity > 0) {
                                                                                                    cartItem.setQuantity(productQuantity);
                                                                                                    bBundle.putString("TAG",
                                                                                                            getString(R.string.tag_update));
                                                                                                    bBundle.putInt("ID", quantity);
                                                                                                } else {
                                                                                                    bBundle.putString("TAG", getString(R.string.delete
                                                                                                    ));
                                                                                                    cartItem.setQuantity(cartHelper.getCartQuantity(model, 0));
                                                                                                }
                                                                                                bBundle.putInt("ID", quantity);
                                                                                                // Only requests from the existing-line path carry
                                                                                                // send_order_details.
                                                                                                bBundle.putBoolean("send_order_details", true);
                                                                                                bBundle.putParcelable(getString(R.string.cart_item),
                                                                                                        cartItem);
                                                                                                bBundle.putInt("product_position", tag);
                                                                                                bBundle.putInt("adapter_position", layoutModel.getPosition());
                                                                                                sendRequest(9, bBundle);
                                                                                            }
                                                                                        }
                                                                                    } else {
                                                                                        showMessage(getResources().getString(R.string.internet_unavailble));
                                                                                    }
                                                                                }

                                                                            } else
                                                                                showMessage(getString(R.string.cart_edit_quantity_empty));
                                                                        }
                                                                    });
                                                                    dialog.show();
                                                                } catch (Exception e) {

                                                                }
                                                            }
                                                        });
                                                        minus.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                try {
                                                                    AnalyticsLogger.log(logPrefix + "product_action_LinearLayout-removeCartLayout");
                                                                    String currentQuantityString = quantity.getText().toString();
                                                                    // A shown quantity of "0" leaves nothing to remove,
                                                                    // so the tap does nothing.
                                                                    if (!currentQuantityString.equals("0")) {
                                                                        final Integer tag = (Integer) v.getTag();
                                                                        if (tag != null) {
                                                                            if (networkHelper.isConnected()) {
                                                                                int currentQuantity = Integer.parseInt(quantity.getText().toString());
                                                                                // E.g. a shown 3 gives newQuantity 2 and an update
                                                                                // with ID 2; a shown 1 gives 0, and the TAG becomes
                                                                                // delete instead.
                                                                                int newQuantity = currentQuantity - 1;
                                                                                if (products != null && products.size() > 0) {
                                                                                    ProductModel model = products.get(tag);
                                                                                    // The wait dialog is shown before the request is
                                                                                    // sent; the offline branch and the catch both call
                                                                                    // dismissDialogs.
                                                                                    progressDialog.setMessage(getResources().getString(R.string.please_wait));
                                                                                    progressDialog.show();
                                                                                    ShoppingCartItem cartItem = new ShoppingCartItem();
                                                                                    cartItem.setProduct(model);
                                                                                    // The decrement always targets the first variant
                                                                                    // with no selling plan, marked available for sale,
                                                                                    // and carries the quantity shown before the change.
                                                                                    cartItem.setSelling_plan_id("");
                                                                                    cartItem.setAvailableForSale(true);
                                                                                    cartItem.setQuantity(currentQuantity);
                                                                                    cartItem.setVariantIndex(0);
                                                                                    cartItem.setVariant_id(model.getVariantList().get(0).getVariants_Id());
                                                                                    Bundle bBundle = new Bundle();
                                                                                    if (newQuantity > 0) {
                                                                                        bBundle.putString("TAG",
                                                                                                getString(R.string.tag_update));
                                                                                        bBundle.putInt("ID", newQuantity);
                                                                                    } else {
                                                                                        bBundle.putString("TAG", getString(R.string.delete
                                                                                        ));
                                                                                    }
                                                                                    bBundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                                                                                    bBundle.putParcelable(getString(R.string.cart_item), cartItem);
                                                                                    bBundle.putInt("adapter_position", layoutModel.getPosition());
                                                                                    bBundle.putInt("product_position", tag);
                                                                                    sendRequest(9, bBundle);
                                                                                }
                                                                            } else {
                                                                                // With no network, the wait dialog is dismissed and
                                                                                // a message is shown instead of sending.
                                                                                dismissDialogs();
                                                                                showMessage(getResources().getString(R.string.internet_unavailble));
                                                                            }
                                                                        }

                                                                    }
                                                                } catch (Exception e) {
                                                                    dismissDialogs();
                                                                }
                                                            }
                                                        });

                                                        gridItemHolder.actionLayout.addView(mainView);
                                                    }
                                                } else {
                                                    //button layout
                                                    {
                                                        // Any other action layout_id gives a single
                                                        // add-to-cart button; a "theme" recolours it, and
                                                        // Color.parseColor throws on a bad colour string,
                                                        // which ends the action loop through the catch
                                                        // below.
                                                        View mainView = layoutInflater.inflate(R.layout.product_action_grid_addtocart_button_layout, null);
                                                        if (actionObject.has("theme")) {
                                                            JSONObject themeObject = actionObject.getJSONObject("theme");
                                                            RelativeLayout relativeLayout = mainView.findViewById(R.id.product_item_main_relative_layout);
                                                            TextView title = mainView.findViewById(R.id.product_item_addtocart_textView);
                                                            relativeLayout.setBackgroundColor(Color.parseColor(themeObject.getString("bg_color")));
                                                            title.setTextColor(Color.parseColor(themeObject.getString("title_color")));
                                                        }
                                                        mainView.setTag(position);
                                                        mainView.setOnClickListener(addToCartListener);
                                                        gridItemHolder.actionLayout.addView(mainView);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // Tapping the card opens product details with a scale-up animation
                            // that starts from the tapped card's bounds.
                            gridItemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AnalyticsLogger.log(logPrefix + "gridItemHolder-setOnClickListener-id-" +
                                            product.getProduct_id());
                                    Intent intent = new Intent(activity.getApplicationContext(),
                                            ProductDetailsActivity.class);
                                    intent.putExtra("TAG", product);
                                    // For limespot sections, the extra details go in as TYPE, and
                                    // the home analytics tag goes in as SOURCE PAGE.
                                    if (layoutModel.getType().equals("limespot")) {
                                        if (!TextUtils.isEmpty(layoutModel.getExtra_details()))
                                            intent.putExtra("TYPE", String.valueOf(layoutModel.getExtra_details()));
                                        intent.putExtra("SOURCE PAGE",
                                                getString(R.string.tag_analytics_home));
                                    }
                                    intent.putExtra("ID", 0);
                                    Bundle sceneAnimation = ActivityOptions.makeScaleUpAnimation(v, 0, 0,
                                            v.getWidth(), v.getHeight()).toBundle();
                                    activity.startActivity(intent, sceneAnimation);
                                }
                            });

                            // The holder records its bound position and is stored as the card's
                            // tag, so code holding the card view can get the holder back.
                            gridItemHolder.position = position;
                            gridItemHolder.itemView.setTag(gridItemHolder);
                        }
                        break;

                    // The arrow cell opens the product list for this section's category, passing
                    // its category model, name and id.
                    case 2:
                        ArrowViewHolder viewHolder = (ArrowViewHolder) holder;
                        viewHolder.gridItemLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(activity, ProductActivity.class);
                                intent.putExtra(getString(R.string.categorymodel), layoutModel.getCategoryModel());
                                intent.putExtra(getString(R.string.title), layoutModel.getName());
                                intent.putExtra("ID", layoutModel.getId());
                                // For limespot sections, the needed LayoutModel fields are copied
                                // into a new model that travels in the intent as LIMESPOT.
                                if (layoutModel.getType().equals("limespot")) {
                                    intent.putExtra("TAG", "LIMESPOT");
                                    LayoutModel limspotModel = new LayoutModel();
                                    limspotModel.setLimit(layoutModel.getLimit());
                                    limspotModel.setType(layoutModel.getType());
                                    limspotModel.setOriginalLimit(layoutModel.getOriginalLimit());
                                    limspotModel.setId(layoutModel.getId());
                                    limspotModel.setLayout_id(layoutModel.getLayout_id());
                                    limspotModel.setName(layoutModel.getName());
                                    limspotModel.setExtra_details(layoutModel.getExtra_details());
                                    limspotModel.setCategoryModel(layoutModel.getCategoryModel());
                                    limspotModel.setPosition(layoutModel.getPosition());
                                    limspotModel.setTimer(layoutModel.getTimer());
                                    intent.putExtra("LIMESPOT", limspotModel);
                                    intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                }
                                startActivity(intent);
                                // The slide transition is applied right after startActivity, so it
                                // affects this launch.
                                getActivity().overridePendingTransition
                                        (R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }
                        });
                        break;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Takes only the product list from the layout; the layoutModel field that getItemCount
         * reads for the limit is left as it is.
         */
        public void setProducts(LayoutModel layoutModel) {
            this.products = layoutModel.getProductModel();
        }

        @Override
        public int getItemCount() {
            // A null or empty product list gives zero rows, whatever the limit is. With products
            // present, a limit of 8 and offset 0 give 8 rows.
            if (products == null || products.size() == 0) {
                return 0;
            }
            return layoutModel.getLimit() + offset;
        }

        /**
         * Does the same work as WishListClickListener, but takes both positions as arguments and,
         * on the server path, also flips the heart icon and shows a message right after sending.
         */
        public void toggleWishlist(int productPosition, int adapterPosition, ImageView view) {
            Bundle reqBundle;
            // Writes to the fragment-wide field, so this tap's index replaces any earlier one.
            lastPosition = productPosition;
            ProductModel productModel = products.get(lastPosition);
            AnalyticsLogger.log(logPrefix + "product_action_LinearLayout-WishListClickListener-id-" + productModel.getProduct_id());

            // The server wishlist needs a network connection and a logged-in user who also has an
            // SDK customer object; otherwise the user is sent to log in or shown an offline
            // message.
            if (((StoreDetails) null).serverWishlist) {
                if (networkHelper.isConnected()) {
                    if (Utility.getInstance(activity).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                        reqBundle = new Bundle();
                        reqBundle.putString("TAG", getString(R.string.add));
                        reqBundle.putInt("adapter_position", adapterPosition);
                        reqBundle.putInt("product_position", lastPosition);
                        reqBundle.putParcelable(getString(R.string.wish_list), productModel);
                        reqBundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                        // Sends the first variant's id, so the product must have at least one
                        // variant or this line throws.
                        reqBundle.putString("VARIANT", productModel.getVariantList().get(0).getVariants_Id());
                        sendRequest(10, reqBundle);
                        // The view's tag stores the shown state. "unlike" turns into "like" with
                        // the hover icon, and any other tag turns into "unlike" with the plain
                        // icon, without waiting for the reply.
                        if (view.getTag().toString().equalsIgnoreCase("unlike")) {
                            view.setTag("like");
                            view.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.like_icon_hover));
                            showMessage(getResources().getString(R.string.adding_to_wishlist));
                            isReloading = true;
                        } else {
                            view.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.like_icon));
                            view.setTag("unlike");
                            showMessage(getResources().getString(R.string.remove_from_wishlist));
                            isReloading = true;
                        }
                    } else {
                        // Opens login with request code 201 and a slide-in animation; no wishlist
                        // request is sent on this path.
                        Intent u = new Intent(activity, LoginActivity.class);
                        u.putExtra("is_guest_login", false);
                        u.putExtra("isFromPlaceOrder", true);
                        u.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_home));
                        startActivityForResult(u, 201);
                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }
                } else {
                    showMessage(getString(R.string.internet_unavailble));
                }

            } else {
                // An index of -1 means the product is not on the local wishlist. Only the message
                // differs between the two cases, since both send the same TAG "add" request, with
                // no VARIANT key.
                int item = cartHelper.findWishlistIndex(productModel);
                if (item != -1) {
                    showMessage(getResources().getString(R.string.remove_from_wishlist));
                    isReloading = true;
                } else {
                    showMessage(getResources().getString(R.string.adding_to_wishlist));
                    isReloading = true;
                }
                reqBundle = new Bundle();
                reqBundle.putString("TAG", getString(R.string.add));
                reqBundle.putInt("adapter_position", adapterPosition);
                reqBundle.putInt("product_position", lastPosition);
                reqBundle.putParcelable(getString(R.string.wish_list), productModel);
                reqBundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                sendRequest(10, reqBundle);
            }
        }

        /**
         * Adds a product to the cart straight away when its variant needs no choosing. Otherwise
         * it makes sure full details are loaded and then opens VariantChooserFragment.
         */
        class AddToCartClickListener implements View.OnClickListener {

            private LayoutModel layout;
            int adapterPosition;
            private int quantity;
            boolean useDefaultTitle;


            public AddToCartClickListener(LayoutModel layout, boolean useDefault) {
                // The adapter position is fixed from the layout when the listener is built, while
                // the product position comes from each tapped view's tag.
                adapterPosition = layout.getPosition();
                this.layout = layout;
                this.useDefaultTitle = useDefault;
            }

            /**
             * Only used when useDefaultTitle is false; a value above 0 turns the add into an
             * update.
             */
            public void setQuantity(int quantity) {
                this.quantity = quantity;
            }

            @Override
            public void onClick(View v) {
                // A view with no Integer tag does nothing; a tag of another type would make the
                // cast throw.
                Integer position = (Integer) v.getTag();
                if (position != null) {
                    if (networkHelper.isConnected()) {
                        if (products != null && products.size() > 0) {

                            ProductModel product = products.get(position);
                            AnalyticsLogger.log(logPrefix + "product_action_LinearLayout-AddToCartClickListener-id-" + product.getProduct_id());
                            String title = "";
                            String variantId="";
                            // Without variants, variantId and title stay empty, so only a false
                            // shouldShowVariantOptions can still lead to a direct add.
                            if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                                Variant variant = product.getVariantList().get(0);
                                if (variant.getVariants_Id() != null)
                                    variantId = variant.getVariants_Id();
                                 title = buildVariantOptionsText(product, variant);
                            }

                            // When useDefaultTitle is false, the title becomes the default title
                            // text, so the direct-add test below passes whenever the first variant
                            // has an id.
                            if (!useDefaultTitle) {
                                title = getResources().getString(R.string.default_title_value);
                            }
                            boolean showVariantOptions = shouldShowVariantOptions(product);
                            // Adds directly when the first variant has an id and its title
                            // contains the default title text, meaning there is nothing to choose,
                            // or when variant options should not be shown at all. Otherwise the
                            // chooser path runs.
                            if ((!TextUtils.isEmpty(variantId)&&title
                                    .contains(getResources().getString(R.string.default_title_value)))
                                    || (!showVariantOptions)) {
                                // progressDialog starts as null in this class, so it must be
                                // assigned before a tap reaches here.
                                progressDialog.setMessage(getResources().getString(R.string.please_wait));
                                progressDialog.show();
                                ShoppingCartItem cartItem = new ShoppingCartItem();
                                cartItem.setProduct(product);
                                cartItem.setQuantity(1);
                                cartItem.setAvailableForSale(true);
                                cartItem.setSelling_plan_id("");
                                cartItem.setVariantIndex(0);
                                // The item always uses the first variant with quantity 1 and no
                                // selling plan; this line also needs a non-empty variant list.
                                cartItem.setVariant_id(product.getVariantList().get(0).getVariants_Id());

                                Bundle bundle = new Bundle();
                                bundle.putString("TAG", getString(R.string.add));
                                // With useDefaultTitle false and quantity 3, the item's quantity
                                // becomes 3, TAG becomes the update string and ID is 4.
                                if (!useDefaultTitle) {
                                    if (quantity > 0) {
                                        cartItem.setQuantity(quantity);
                                        bundle.putString("TAG", getString(R.string.tag_update));
                                        bundle.putInt("ID", quantity + 1);
                                    }
                                }
                                bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                                bundle.putParcelable(getString(R.string.cart_item), cartItem);
                                bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                // Only "limespot" layouts with non-empty extra details forward
                                // those details as SOURCE.
                                if (layout != null && layout.getType().equals("limespot") && !TextUtils.isEmpty(layout.getExtra_details())) {
                                    bundle.putString("SOURCE", String.valueOf(layout.getExtra_details()));
                                }
                                bundle.putInt("adapter_position", adapterPosition);
                                bundle.putInt("product_position", position);
                                sendRequest(9, bundle);
                            } else {
                                 // Out-of-stock products only get a message and never reach the
                                 // chooser.
                                 if (product.isOutOfStock) {
                                    showMessage(getString(R.string.no_quantity));
                                } else {
                                     // When details are incomplete, alertDialog is shown as a
                                     // loading indicator unless the activity is finishing, and the
                                     // full product is loaded with the metafield identifiers
                                     // passed in ConfigModel.object1.
                                     if (!product.isAllDetailsAvailable()) {
                                         if(!requireActivity().isFinishing()) {
                                             try {
                                                 alertDialog.show();
                                             } catch (Exception e) {
                                                 e.printStackTrace();
                                             }
                                         }
                                         ConfigModel configModel = new ConfigModel();
                                         configModel.object1 = metafieldIdentifiers;
                                         productLoader.loadProductDetails(activity, product, configModel, getString(R.string.tag_analytics_home), new TaskCallback() {
                                             @Override
                                             public void onTaskCompleted(Object o) {
                                                 if (alertDialog != null || alertDialog.isShowing()) {
                                                     alertDialog.dismiss();
                                                 }
                                                 if (progressDialog != null || progressDialog.isShowing()) {
                                                     progressDialog.dismiss();
                                                 }
                                                 // Only a ProductModel result is used. It is marked
                                                 // complete, and the chooser opens only when it has
                                                 // options.
                                                 if (o != null && o instanceof ProductModel) {
                                                     ProductModel p = (ProductModel) o;
                                                     p.setIsAllDetailsAvailable(true);
                                                     if (p.getOptionList() != null && p.getOptionList().size() > 0) {
                                                         // Removing the old object and inserting the loaded
                                                         // one at the same index keeps the list size and
                                                         // order. With position 2, the loaded product takes
                                                         // index 2.
                                                         products.remove(product);
                                                         products.add(position, p);
                                                         if (alertDialog != null || alertDialog.isShowing()) {
                                                             alertDialog.dismiss();
                                                         }

                                                         if (p.getOptionList() != null && p.getOptionList().size() > 0) {
                                                             VariantChooserFragment dialog = new VariantChooserFragment();
                                                             Bundle bundle = new Bundle();
                                                             bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                                             bundle.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                                                             bundle.putParcelable("TAG", p);
                                                             dialog.setArguments(bundle);
                                                             dialog.show(activity.getSupportFragmentManager(), dialog.getTag());
                                                         }
                                                     }
                                                 }
                                             }

                                             @Override
                                             public void onTaskFailed(Object o) {
                                                 // On failure the dialogs are closed and no chooser
                                                 // is shown.
                                                 dismissDialogs();
                                             }
                                         });


                                     } else {
                                         product.setIsAllDetailsAvailable(true);
                                     }
                                 }
                                // When the product already reports complete details at this point,
                                // the dialogs are closed and the chooser opens at once if there
                                // are options. Products still loading are handled in the callback
                                // above.
                                if (product != null && product.isAllDetailsAvailable()) {
                                    dismissDialogs();
                                    if (product.getOptionList() != null && product.getOptionList().size() > 0) {
                                        VariantChooserFragment dialog = new VariantChooserFragment();
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                                        bundle.putParcelable("TAG", product);
                                        bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                        dialog.setArguments(bundle);
                                        dialog.show(activity.getSupportFragmentManager(), dialog.getTag());
                                    }
                                }
                            }
                        }

                    } else {
                        // Offline taps close any open dialogs and only show a message.
                        dismissDialogs();
                        showMessage(getResources().getString(R.string.internet_unavailble));
                    }
                }
            }
        }

        /**
         * Shares the tapped product; its index comes from the view tag.
         */
        private class ShareClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                // A missing tag, a bad index or a failure while sharing is sent to ErrorReportTask
                // instead of crashing the tap.
                try {
                    int position = (Integer) v.getTag();
                    ProductModel productModel = products.get(position);
                    AnalyticsLogger.log(logPrefix + "product_action_LinearLayout-ShareProductClickListener-id-" + productModel.getProduct_id());
                    AnalyticsTracker.ImageLoader.shareProduct(activity, productModel, getString(R.string.tag_analytics_home));
                } catch (Exception e) {
                    new ErrorReportTask(activity, e, ErrorTags.PRIMARY_TAG, ErrorTags.SECONDARY_TAG, getClass().getSimpleName()).execute();
                }
            }
        }

        /**
         * The position given to the constructor is sent as adapter_position, while the view tag
         * supplies the product index.
         */
        class WishListClickListener implements View.OnClickListener {
            int position;
            public WishListClickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                Bundle reqBundle;
                // Like toggleWishlist, this stores the tapped index in the shared lastPosition
                // before looking up the product.
                lastPosition = (Integer) v.getTag();
                ProductModel productModel = products.get(lastPosition);
                AnalyticsLogger.log(logPrefix + "product_action_LinearLayout-WishListClickListener-id-" + productModel.getProduct_id());

                // Same checks as toggleWishlist, but on the server path the icon and tag are left
                // unchanged, no message is shown and isReloading is not set.
                if (((StoreDetails) null).serverWishlist) {
                    if (networkHelper.isConnected()) {
                        if(Utility.getInstance(activity).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                            reqBundle = new Bundle();
                            reqBundle.putString("TAG", getString(R.string.add));
                            reqBundle.putInt("adapter_position", position);
                            reqBundle.putInt("product_position", lastPosition);
                            reqBundle.putParcelable(getString(R.string.wish_list), productModel);
                            reqBundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                            // Needs at least one variant, as the server request always carries the
                            // first variant's id.
                            reqBundle.putString("VARIANT", productModel.getVariantList().get(0).getVariants_Id());
                            sendRequest(10, reqBundle);
                        }
                        else {
                            // Users who are not logged in or have no SDK customer are sent to
                            // login with request code 201 instead of sending a request.
                            Intent u = new Intent(activity, LoginActivity.class);
                            u.putExtra("is_guest_login", false);
                            u.putExtra("isFromPlaceOrder", true);
                            u.putExtra(getString(R.string.tag_analytics_macro_source_screen),getString(R.string.tag_analytics_home));
                            startActivityForResult(u, 201);
                            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                    } else {
                        showMessage(getString(R.string.internet_unavailble));
                    }

                } else {
                    // Any index other than -1 means the product is already on the local wishlist,
                    // which only changes the message shown before the same request is sent.
                    int item = cartHelper.findWishlistIndex(productModel);
                    if (item != -1) {
                        showMessage(getResources().getString(R.string.remove_from_wishlist));
                        isReloading =true;
                    } else {
                        showMessage(getResources().getString(R.string.adding_to_wishlist));
                        isReloading =true;
                    }
                    reqBundle = new Bundle();
                    reqBundle.putString("TAG", getString(R.string.add));
                    reqBundle.putInt("adapter_position", position);
                    reqBundle.putInt("product_position", lastPosition);
                    reqBundle.putParcelable(getString(R.string.wish_list), productModel);
                    reqBundle.putString(getString(R.string.tag_analytics_feature_name),getString(R.string.tag_analytics_home));
                    sendRequest(10, reqBundle);
                }
            }
        }

        public class ProductViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            int position;
            TextView productName;
            ImageView productImage;
            TextView discountedPrice;
            TextView mrpPrice;
            TextView discountPercent;
            ImageView wishIcon;
            LinearLayout additionalLabels;
            LinearLayout actionLayout;
            RatingBar ratingBar;
            TextView reviewCount;
            LinearLayout ratingLayout;
            ImageView videoPlayIcon;
            Button addToCartButton;
            LinearLayout gridItem;
            LinearLayout topRightActions;
            LinearLayout topLeftActions;
            LinearLayout bottomRightActions;
            LinearLayout bottomLeftActions;

            RelativeLayout promoBannerLayout;
            RelativeLayout shopTheLookLayout;
            ImageView promoBannerImage;
            ImageView shopTheLookImage;
            DotProgressBar promoBannerProgress;
            DotProgressBar shopTheLookProgress;
            TextView shopTheLookButton;
            DotProgressBar imageProgress;
            DotProgressBar stickerProgress;

            LinearLayout stickerLayout;
            ImageView stickerImage;
            TextView stickerTitle;
            TextView outOfStock;
            DotProgressBar wishProgress;
            LinearLayout overlayLayout;

            /**
             * width and height are in pixels. -1 means "not supplied": the banner sizes are left
             * as in the XML, and the image falls back to imageWidth.
             */
            public ProductViewHolder(View view, int width, int height) {
                super(view);

                itemView = view;
                imageProgress = (DotProgressBar) view.findViewById(R.id.product_grid_item_image_progressBar);
                discountedPrice = (TextView) view.findViewById(R.id.txt_price_discounted);
                mrpPrice = (TextView) view.findViewById(R.id.txt_price_mrp);
                ratingLayout = (LinearLayout) view.findViewById(R.id.product_review_ratingbar_LinearLayout);
                additionalLabels = (LinearLayout) view.findViewById(R.id.layout_addtional_lable);
                // These four layout_ids use the card layout's ids (txt_product_title,
                // imageview_product). Every other id uses the list layout's ids in the else
                // branch. "1" is matched ignoring case, while the horizontal ids must match
                // exactly.
                if (layoutModel.getLayout_id().equalsIgnoreCase("1")
                        || layoutModel.getLayout_id().equals("horizontal_scroll") ||
                        layoutModel.getLayout_id().equals("horizontal_grid") || layoutModel.getLayout_id().equals("horizontal_carousel")) {

                    productName = (TextView) view.findViewById(R.id.txt_product_title);
                    productImage = (ImageView) view.findViewById(R.id.imageview_product);
                    wishIcon = (ImageView) view.findViewById(R.id.imageview_wish_icon);

                    gridItem = (LinearLayout) view.findViewById(R.id.product_grid_item_LinearLayout);
                    // In display mode "2", a layout_id "1" card also gets corner action
                    // containers, even margins and explicit alignment of its title, price and
                    // rating rows.
                    if (displayMode.equals("2") && layoutModel.getLayout_id().equalsIgnoreCase("1")) {
                        topLeftActions = (LinearLayout) view.findViewById(R.id.product_action_top_left_linearLayout);
                        topRightActions = (LinearLayout) view.findViewById(R.id.product_action_top_right_linearLayout);
                        bottomLeftActions = (LinearLayout) view.findViewById(R.id.product_action_bottom_left_linearLayout);
                        bottomRightActions = (LinearLayout) view.findViewById(R.id.product_action_bottom_right_linearLayout);
                        if (layoutModel.getLayout_id().equalsIgnoreCase("1")) {
                            CardView productCardView = (CardView) view.findViewById(R.id.product_grid_item_cardview);
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            // getDimension returns pixels as a float, and the cast truncates the
                            // value. The same top_margin_1 value is applied on all four sides of
                            // the card.
                            params.setMargins((int) context.getResources().getDimension(R.dimen.top_margin_1),
                                    (int) context.getResources().getDimension(R.dimen.top_margin_1),
                                    (int) context.getResources().getDimension(R.dimen.top_margin_1),
                                    (int) context.getResources().getDimension(R.dimen.top_margin_1));
                            productCardView.setLayoutParams(params);
                        }
                        FlowLayout flowLayout = (FlowLayout) view.findViewById(R.id.flow_layout_price);

                        // With any alignment other than "center", the title and price rows switch
                        // to start gravity, and the price row lays out horizontally.
                        if (!alignment.equals("center")) {
                            LinearLayout productTitleLayout = (LinearLayout) view.findViewById(R.id.linear_layout_product_title);
                            LinearLayout priceLayout = (LinearLayout) view.findViewById(R.id.linear_layout_price);
                            productTitleLayout.setGravity(Gravity.START);
                            priceLayout.setGravity(Gravity.START);
                            priceLayout.setOrientation(LinearLayout.HORIZONTAL);
                            flowLayout.setGravity(Gravity.START);

                            FlowLayout.LayoutParams mrpParam = (FlowLayout.LayoutParams) mrpPrice.getLayoutParams();
                            mrpPrice.setLayoutParams(mrpParam);
                            // The label container may be missing from the inflated layout. The
                            // null check lets the layout omit it.
                            if (additionalLabels != null) {
                                LinearLayout.LayoutParams labelParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                additionalLabels.setLayoutParams(labelParam);
                                additionalLabels.setGravity(Gravity.START);
                            }
                        } else {
                            flowLayout.setGravity(Gravity.CENTER);
                        }
                        // The rating row is centred horizontally whichever alignment is set.
                        ratingLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                    }

                    promoBannerLayout = (RelativeLayout) view.findViewById(R.id.product_grid_item_promo_banner_LinearLayout);
                    shopTheLookLayout = (RelativeLayout) view.findViewById(R.id.product_grid_item_shop_the_look_LinearLayout);
                    promoBannerImage = (ImageView) view.findViewById(R.id.imageview_product_promo_banner);
                    shopTheLookImage = (ImageView) view.findViewById(R.id.imageview_product_shop_the_look);
                    shopTheLookButton = (TextView) view.findViewById(R.id.btn_shopthelook);
                    promoBannerProgress = (DotProgressBar) view.findViewById(R.id.product_grid_item_image_promo_banner_progressBar);
                    shopTheLookProgress = (DotProgressBar) view.findViewById(R.id.product_grid_item_image_shop_the_look_progressBar);

                    // For layout_id "1" in mode "2" this repeats the lookups above and finds the
                    // same views. For the horizontal ids, it is the only place the corner
                    // containers are found.
                    if (displayMode.equals("2")) {
                        topLeftActions = (LinearLayout) view.findViewById(R.id.product_action_top_left_linearLayout);
                        topRightActions = (LinearLayout) view.findViewById(R.id.product_action_top_right_linearLayout);
                        bottomLeftActions = (LinearLayout) view.findViewById(R.id.product_action_bottom_left_linearLayout);
                        bottomRightActions = (LinearLayout) view.findViewById(R.id.product_action_bottom_right_linearLayout);
                    }
                    // The promo banner is made taller than the product image by top_margin_50. For
                    // example, height 300 with that dimension at 60 px gives a banner 360 px tall,
                    // while the shop-the-look image and progress bar use exactly 300.
                    if (height != -1) {

                        promoBannerImage.getLayoutParams().height = ((int) (getResources().getDimension(R.dimen.top_margin_50))) + height;
                        promoBannerLayout.getLayoutParams().height = ((int) (getResources().getDimension(R.dimen.top_margin_50))) + height;
                        shopTheLookProgress.getLayoutParams().height = height;
                        shopTheLookImage.getLayoutParams().height = height;
                    }

                    // Only the banner and shop-the-look containers take the explicit width. Their
                    // heights are handled separately above.
                    if (width != -1) {
                        promoBannerImage.getLayoutParams().width = width;
                        promoBannerLayout.getLayoutParams().width = width;
                        shopTheLookLayout.getLayoutParams().width = width;
                    }
                } else {
                    productName = (TextView) view.findViewById(R.id.txtView_product_name);
                    productImage = (ImageView) view.findViewById(R.id.imgView_product_image);
                    wishIcon = (ImageView) view.findViewById(R.id.imgView_remove_product);
                }

                // The sticker, stock, action, rating and price views are looked up for every
                // layout_id. Each one is null when the inflated layout lacks its id.
                stickerLayout = (LinearLayout) view.findViewById(R.id.layout_sticker);
                stickerImage = (ImageView) view.findViewById(R.id.pdp_image_sticker);
                stickerTitle = (TextView) view.findViewById(R.id.txt_sticker_title);
                stickerProgress = (DotProgressBar) view.findViewById(R.id.progressbar_pdp_image_sticker);
                outOfStock = (TextView) view.findViewById(R.id.out_of_stock);

                actionLayout = (LinearLayout) view.findViewById(R.id.product_action_linearLayout);
                ratingBar = (RatingBar) view.findViewById(R.id.product_review_ratingbar);
                reviewCount = (TextView) view.findViewById(R.id.product_review_TextView);
                videoPlayIcon = (ImageView) view.findViewById(R.id.imageView_video_play);
                discountPercent = (TextView) view.findViewById(R.id.txt_discount_percent);
                addToCartButton = (Button) view.findViewById(R.id.btn_add_to_cart);
                // With an explicit width, the image gets both width and height. Otherwise only its
                // width is set, to imageWidth, and its height stays as the XML gives it. An
                // exception thrown here, for example from a missing image view, is caught and the
                // sizes are left as they are.
                try {
                    if (width != -1) {
                        productImage.getLayoutParams().width = width;
                        productImage.getLayoutParams().height = height;
                    } else {
                        productImage.getLayoutParams().width = imageWidth;
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
                // horizontal_scroll cards take width + 1 and fill the parent's height. The
                // listener below then records their real measured height for the arrow item.
                if (layoutModel.getLayout_id().equals("horizontal_scroll")) {
                    FrameLayout.LayoutParams linearParams = new FrameLayout.LayoutParams(width + 1, FrameLayout.LayoutParams.MATCH_PARENT);
                    gridItem.setLayoutParams(linearParams);

                    // Remember the measured item height so the trailing arrow item can match it
                    gridItem.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself on its first call, so it records the
                            // height once per holder. Without the removal, every later layout pass
                            // would overwrite deferredCount again.
                            gridItem.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            gridItem.getMeasuredWidth();
                            // When several cards finish layout, the last one to report wins. Only
                            // ArrowViewHolders constructed after this point see the value.
                            deferredCount = gridItem.getMeasuredHeight();

                        }
                    });
                    // Mode "2" shrinks the title and discounted price to 12sp and the MRP price to
                    // 10sp. additionalLabels is dereferenced here without a check, so this layout
                    // must contain it.
                    if (displayMode.equals("2")) {
                        productName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        mrpPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                        discountedPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        // Only the label rows already present at construction are restyled: 3
                        // lines at 9sp. Each child must contain a txt_discount_message TextView,
                        // or the cast result is null and setLines throws.
                        int tempDisCountMessageCount = additionalLabels.getChildCount();
                        for (int discountIndex = 0; discountIndex < tempDisCountMessageCount; discountIndex++) {
                            TextView discountedLabel = (TextView) additionalLabels.getChildAt(discountIndex).findViewById(R.id.txt_discount_message);
                            discountedLabel.setLines(3);
                            discountedLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
                        }
                    }
                } else if (layoutModel.getLayout_id().equalsIgnoreCase("1")) {


                    // In mode "2", a layout_id "1" card fills its parent in both directions.
                    // Otherwise it takes the full width and wraps its height.
                    if (displayMode.equals("2")) {
                        FrameLayout.LayoutParams linearParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT);
                        gridItem.setLayoutParams(linearParams);

                    } else {
                        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        gridItem.setLayoutParams(linearParams);
                    }
                } else if (layoutModel.getLayout_id().equals("horizontal_carousel") || layoutModel.getLayout_id().equals("horizontal_grid")) {
                    // On tablets the label row gets the fixed height top_margin_26. On other
                    // devices its XML height is kept.
                    if (configHelper.isTablet()) {
                        if (additionalLabels != null)
                            additionalLabels.getLayoutParams().height = (int) getResources().getDimension(R.dimen.top_margin_26);
                    }

                    // The rating row always gets the fixed height top_margin_20 here when it
                    // exists, whatever the device.
                    if (ratingLayout != null)
                        ratingLayout.getLayoutParams().height = (int) getResources().getDimension(R.dimen.top_margin_20);

                    // Carousel and grid cards are sized like horizontal_scroll cards, at width + 1
                    // and full height, but they do not register the height listener.
                    FrameLayout.LayoutParams linearParams = new FrameLayout.LayoutParams(width + 1, FrameLayout.LayoutParams.MATCH_PARENT);
                    gridItem.setLayoutParams(linearParams);
                    if (displayMode.equals("2")) {
                        productName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        mrpPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                        discountedPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        int tempDisCountMessageCount = additionalLabels.getChildCount();
                        for (int discountIndex = 0; discountIndex < tempDisCountMessageCount; discountIndex++) {
                            TextView discountedLabel = (TextView) additionalLabels.getChildAt(discountIndex).findViewById(R.id.txt_discount_message);
                            discountedLabel.setLines(3);
                            discountedLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
                        }
                    }

                    // The shop-the-look button text is set to 7sp. Any exception from this step is
                    // ignored, so styling failures never stop holder construction.
                    try {
                        if (shopTheLookButton != null) {
                            shopTheLookButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7);
                        }
                    } catch (Exception e) {
                    }
                }

                // Runs for every layout_id as the last step. It passes the product image and its
                // progress indicator, which may be null when the layout lacks that id, to
                // GlideImageLoader.attachProgress.
                GlideImageLoader.attachProgress(context, productImage, imageProgress);
            }
        }
    }
    private AppDataHandler cartHelper;
    private View errorView;
    private View rootView;

    /**
     * Maps each LayoutModel row to a view type and inflates that row's layout. Several view types
     * share a layout and holder class, but they keep separate type ids, so RecyclerView pools and
     * recycles them separately.
     */
    public class LayoutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * The view type ids that getItemViewType returns and onCreateViewHolder switches on. Their
         * values must stay distinct. They do not follow the order of the cases: 8 and 19 sit apart
         * from the other collection types, and 15 and 17 are unused. A new type needs a constant,
         * a case in getItemViewType and a case in onCreateViewHolder.
         */
        private static final int STANDARD_ROW_VIEW_TYPE = 0;
        private static final int TOP_FIX_ROW_VIEW_TYPE = 1;

        private final static int COLLECTION_VIEW_TYPE = 2;
        private static final int COLLECTION_PRODUCT_VIEW_TYPE = 3;
        private static final int COLLECTION_PRODUCT_HORIZONTAL_SCROLL_VERTICAL_VIEW_TYPE = 5;

        private static final int PRODUCT_VIEW_TYPE = 4;
        private static final int ANNOUNCEMENT_VIEW_TYPE = 6;
        private static final int ANIMATED_BANNER_VIEW_TYPE = 7;
        private static final int DUMMY_SEARCH_VIEW_TYPE = 9;
        private static final int DYNAMIC_SHELF_TYPE_VIEW_TYPE = 10;
        private static final int SALES_TIMER_VIEW_TYPE = 11;
        private static final int TIMER_BANNER_VIEW_TYPE = 12;
        private static final int TABBED_BANNER_VIEW_TYPE = 13;
        private static final int COLLECTION_RECOMMENDER_VIEW_TYPE = 8;
        private static final int COLLECTION_NOSTO_VIEW_TYPE = 19;
        private static final int CARD_BANNER_VIEW_TYPE = 14;
        private static final int CAROUSEL_BANNER_VIEW_TYPE = 16;
        private static final int DATA_SOURCE_API_TYPE = 18;
        private int currentIndex = 0;

        /**
         * Holder for every row that is inflated from a promo-banner layout. Several layouts share
         * this class. findViewById returns null for any id a given layout lacks, so any of these
         * fields can be null depending on the row type.
         */
        public class CollectionsViewHolder extends RecyclerView.ViewHolder {
            LinearLayout collectionsLayout;
            LinearLayout indicatorLayout;
            RelativeLayout viewAllLayout;
            TextView viewAllText;
            RelativeLayout bannerLayout;

            public CollectionsViewHolder(View itemView) {
                super(itemView);

                collectionsLayout = (LinearLayout) itemView.findViewById(R.id.home_screen_collections_LinearLayout);
                indicatorLayout = (LinearLayout) itemView.findViewById(R.id.indicator);
                viewAllLayout = (RelativeLayout) itemView.findViewById(R.id.view_all_layout);
                viewAllText = (TextView) itemView.findViewById(R.id.txt_view_all);
                bannerLayout = (RelativeLayout) itemView.findViewById(R.id.banner_main_relative_layout);
            }
        }

        /**
         * Holder for "staggered" rows. It keeps only the horizontal container that the row's
         * content goes into.
         */
        public class HorizontalViewHolder extends RecyclerView.ViewHolder {
            LinearLayout horizontalLayout;

            public HorizontalViewHolder(View view) {
                super(view);

                horizontalLayout = (LinearLayout) view.findViewById(R.id.home_staggered_view_horizontal_LinearLayout);
            }
        }

        /**
         * Holder for banner-style rows. bannerView keeps the inflated root, alongside the pager,
         * its container and its indicator strip.
         */
        public class BannerViewHolder extends RecyclerView.ViewHolder {
            View bannerView;
            AutoScrollViewPager bannerPager;
            RelativeLayout bannerLayout;
            LinearLayout indicatorLayout;

            public BannerViewHolder(View itemView) {
                super(itemView);

                bannerView = itemView;
                bannerPager = (AutoScrollViewPager) itemView.findViewById(R.id.pager);
                bannerLayout = (RelativeLayout) itemView.findViewById(R.id.banner_main_relative_layout);
                indicatorLayout = (LinearLayout) itemView.findViewById(R.id.indicator);
            }
        }

        /**
         * Holder for the search bar row. It keeps no view references, since the inflated layout is
         * shown as it is.
         */
        public class EmptyViewHolder extends RecyclerView.ViewHolder {

            public EmptyViewHolder(View itemView) {
                super(itemView);

            }
        }


      /**
       * Switching on a String compares with equals, so the type match is case-sensitive. A null
       * type throws NullPointerException. For example, type "promo" with layout_id "Square"
       * returns STANDARD_ROW_VIEW_TYPE (0), and "promo" with layout_id "2" returns
       * TOP_FIX_ROW_VIEW_TYPE (1).
       */
      @Override
        public int getItemViewType(int position) {

            // List.get throws IndexOutOfBoundsException when position is past the end of
            // layoutModels2.
            LayoutModel layoutModel = layoutModels2.get(position);
            switch (layoutModel.getType()) {
                case "promo":
                    // The layout_id checks ignore case. Only "1" and "square" get the standard
                    // promo row, and every other id, including an empty one, gets the circle
                    // variant. A null layout_id throws here.
                    if (layoutModel.getLayout_id().equalsIgnoreCase("1")) {
                        return STANDARD_ROW_VIEW_TYPE;
                    } else if (layoutModel.getLayout_id().equalsIgnoreCase("square")) {
                        return STANDARD_ROW_VIEW_TYPE;
                    }else {
                        return TOP_FIX_ROW_VIEW_TYPE;
                    }
                // The constant names do not always match the type strings. For example, "banner"
                // maps to COLLECTION_VIEW_TYPE and "webview" maps to SALES_TIMER_VIEW_TYPE. What a
                // row actually gets is decided by the holder that onCreateViewHolder builds for
                // that id.
                case "banner":
                    return COLLECTION_VIEW_TYPE;
                case "productcollection":
                    return COLLECTION_PRODUCT_VIEW_TYPE;
                case "products":
                    return PRODUCT_VIEW_TYPE;

                case "staggered":
                    return COLLECTION_PRODUCT_HORIZONTAL_SCROLL_VERTICAL_VIEW_TYPE;
                case "limespot":
                    return COLLECTION_RECOMMENDER_VIEW_TYPE;
                case "nosto":
                    return COLLECTION_NOSTO_VIEW_TYPE;
                case "announcement_promo":
                    return ANNOUNCEMENT_VIEW_TYPE;

                case "animated_promo":
                    return ANIMATED_BANNER_VIEW_TYPE;

                case "HOME_DUMMY_SEARCH_BAR":
                    return DUMMY_SEARCH_VIEW_TYPE;


                case "dynamic_shelf":
                    return DYNAMIC_SHELF_TYPE_VIEW_TYPE;

                case "webview":
                    return SALES_TIMER_VIEW_TYPE;

                case "data_source_api":
                    return DATA_SOURCE_API_TYPE;
                case "banner_dynamic_shelf":
                    return TIMER_BANNER_VIEW_TYPE;

                case "tab_banner":
                    return TABBED_BANNER_VIEW_TYPE;
                case "card_banner":
                    return CARD_BANNER_VIEW_TYPE;
                case "banner_grid":
                    return CAROUSEL_BANNER_VIEW_TYPE;


                // Any type string not listed, including an empty one, is drawn as a standard promo
                // row instead of failing.
                default:
                    return STANDARD_ROW_VIEW_TYPE;
            }
        }


        /**
         * Builds a holder from the view type alone. The row's data is not consulted here, so two
         * rows with the same view type always share a layout and holder class.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Every value that getItemViewType can return has a case below, so null is returned
            // only for ints outside that set.
            RecyclerView.ViewHolder viewHolder = null;

            switch (viewType) {
                case STANDARD_ROW_VIEW_TYPE: {
                    // Inflating with a null parent drops the layout params declared on the XML
                    // root. RecyclerView's layout manager supplies default params when the view is
                    // attached.
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
                    viewHolder = new CollectionsViewHolder(itemView);
                    break;
                }
                case TOP_FIX_ROW_VIEW_TYPE: {
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner_circle, null);
                    viewHolder = new CollectionsViewHolder(itemView);
                    break;
                }

                case ANNOUNCEMENT_VIEW_TYPE: {
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
                    viewHolder = new CollectionsViewHolder(itemView);
                    break;
                }

                case ANIMATED_BANNER_VIEW_TYPE: {
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
                    viewHolder = new CollectionsViewHolder(itemView);
                    break;
                }

                // "banner" rows get the pager-based layout and BannerViewHolder rather than a
                // CollectionsViewHolder.
                case COLLECTION_VIEW_TYPE: {
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_banner, null);
                    viewHolder = new BannerViewHolder(itemView);
                    break;
                }
                // The search bar row needs no view lookups, so it gets the holder that stores
                // nothing.
                case DUMMY_SEARCH_VIEW_TYPE: {
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_dummy_search_layout, null);
                    viewHolder = new EmptyViewHolder(itemView);
                    break;
                }

                // These four view types share the collection-products layout and the
                // CollectionViewHolder class, which is the same holder type that adapterHolders
                // stores.
                case PRODUCT_VIEW_TYPE:
                case COLLECTION_PRODUCT_VIEW_TYPE:
                case COLLECTION_NOSTO_VIEW_TYPE:
                case COLLECTION_RECOMMENDER_VIEW_TYPE: {
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_collectionproducts, null);
                    viewHolder = new CollectionViewHolder(itemView);
                    break;
                }
                // "staggered" rows get the horizontal container layout, which only
                // HorizontalViewHolder uses.
                case COLLECTION_PRODUCT_HORIZONTAL_SCROLL_VERTICAL_VIEW_TYPE: {
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_staggred_view_horizontal_main, null);
                    viewHolder = new HorizontalViewHolder(itemView);
                    break;
                }

                case DYNAMIC_SHELF_TYPE_VIEW_TYPE: {
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
                    viewHolder = new CollectionsViewHolder(itemView);
                    break;
                }

                case SALES_TIMER_VIEW_TYPE: {
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
                    viewHolder = new CollectionsViewHolder(itemView);
                    break;
                }

                // "banner_dynamic_shelf" rows reuse the same banner layout and holder as "banner"
                // rows.
                case TIMER_BANNER_VIEW_TYPE: {
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_banner, null);
                    viewHolder = new BannerViewHolder(itemView);
                    break;
                }
                case TABBED_BANNER_VIEW_TYPE: {
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
                    viewHolder = new CollectionsViewHolder(itemView);
                    break;
                }
                case CARD_BANNER_VIEW_TYPE: {
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
                    viewHolder = new CollectionsViewHolder(itemView);
                    break;
                }
                case CAROUSEL_BANNER_VIEW_TYPE: {
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
                    viewHolder = new CollectionsViewHolder(itemView);
                    break;
                }

                case DATA_SOURCE_API_TYPE: {
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
                    viewHolder = new CollectionsViewHolder(itemView);
                    break;
                }


            }

            return viewHolder;
        }

        /**
         * Chooses the binding by holder.getItemViewType(), not by any field of the model. The
         * holder created for each view type must therefore be the class cast in its case, or the
         * cast throws ClassCastException. Most cases first handle a limit of 0 by hiding the
         * section and advancing firstVisibleIndex, then apply first-section margins, then delegate
         * to a filler method. The early returns simply leave the method, since nothing follows the
         * switch.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // Anonymous click listeners below capture this final model, so except where a listener
            // looks up the position again, a tap uses the model that was bound at that moment.
            final LayoutModel layoutModel = layoutModels2.get(position);
            switch (holder.getItemViewType()) {
                case 0:
                case 1:
                // Image collection sections. A limit of 0 hides them; otherwise layout id "2" lays
                // children side by side, any other id stacks them vertically, and
                // addCollectionImages fills the row.
                case 7: {
                    CollectionsViewHolder collectionsHolder = (CollectionsViewHolder) holder;
                    // The color string must be in a form Color.parseColor accepts, such as
                    // "#FF0000". A null or empty value leaves whatever background the view already
                    // had.
                    if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                        collectionsHolder.collectionsLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                    }
                    if (layoutModel.getLimit() == 0) {
                        collectionsHolder.collectionsLayout.setVisibility(View.GONE);
                        // Compares the model's own position field with firstVisibleIndex, while
                        // the margin check below compares the adapter position. The two numberings
                        // are expected to match for a skipped section to pass the margin on.
                        if (layoutModel.getPosition() == firstVisibleIndex) {
                            firstVisibleIndex += 1;
                        }
                        return;
                    }

                    // Only the first shown section gets leading margins. Layout "2" uses
                    // home_layout_2_margin_bottom on all four sides, and other layouts use it on
                    // top only. The params object is the one already on the view and is edited in
                    // place before being set back.
                    if (position == firstVisibleIndex) {
                        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) (collectionsHolder.collectionsLayout.getLayoutParams());
                        if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                            contentParams.setMargins((int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom),
                                    (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom),
                                    (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom),
                                    (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));
                        } else {
                            contentParams.setMargins(0, (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, 0);
                        }
                        collectionsHolder.collectionsLayout.setLayoutParams(contentParams);
                    }

                    // Orientation is set before addCollectionImages runs, so the children it adds
                    // follow it. The comparison ignores case, so "2" is the only value that means
                    // horizontal.
                    if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                        collectionsHolder.collectionsLayout.setOrientation(LinearLayout.HORIZONTAL);
                    } else {
                        collectionsHolder.collectionsLayout.setOrientation(LinearLayout.VERTICAL);
                    }

                    addCollectionImages(collectionsHolder.collectionsLayout, layoutModel);
                }
                break;
                case 2:
                // Banner pager sections for view types 2 and 12.
                case 12: {
                    final BannerViewHolder bannerHolder = (BannerViewHolder) holder;
                    // Marks the holder non-recyclable, so RecyclerView never rebinds it to another
                    // position. Each banner keeps the pager, adapter and page listener created for
                    // it.
                    bannerHolder.setIsRecyclable(false);

                    // Banners fall back to white when no color is given, while collection sections
                    // above keep their previous background.
                    if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                        bannerHolder.bannerLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                    } else {
                        bannerHolder.bannerLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white_color));
                    }

                    // A limit of 0 hides only the pager and the dots. The container stays in
                    // place, and the holder is still tagged at the end.
                    if (layoutModel.getLimit() == 0) {
                        bannerHolder.bannerPager.setVisibility(View.GONE);
                        bannerHolder.indicatorLayout.setVisibility(View.GONE);
                        if (layoutModel.getPosition() == firstVisibleIndex) {
                            firstVisibleIndex += 1;
                        }
                    } else {
                        // Dynamic shelves size the pager from a quarter of imageWidth. With
                        // imageWidth 1080 and a shelf multiplier of 2, dynamicWidth is 270 and the
                        // height is 540. A limit of 0 never reaches here, so a positive limit
                        // applies the multiplier and a negative one leaves the height at 270.
                        if (layoutModel.getType().equals("banner_dynamic_shelf")) {
                            int dynamicWidth = (imageWidth / 4);
                            int dynamicHeight = dynamicWidth;
                            if (layoutModel.getLimit() > 0)
                                dynamicHeight = dynamicWidth * layoutModel.getShelf_multiplier();

                            bannerHolder.bannerPager.getLayoutParams().height = dynamicHeight;
                        } else {
                            // Square banners take the screen width in pixels as their height, so
                            // on a 1080-pixel-wide screen the pager is 1080 by 1080. Other banners
                            // use imageWidth.
                            if (layoutModel.getLayout_id().equalsIgnoreCase("square")) {
                                int squareWidth = getResources().getDisplayMetrics().widthPixels;
                                bannerHolder.bannerPager.getLayoutParams().height = squareWidth;
                            } else
                                bannerHolder.bannerPager.getLayoutParams().height = imageWidth;
                        }

                        // extra_details is parsed as a JSON string, and only its
                        // indicator_position key is read. "bottom_overlap" lays the dots over the
                        // bottom edge of the pager, centered and lifted by top_margin_2. "none"
                        // hides them. Any other value, a missing or null key, or unparsable JSON
                        // keeps the indicator where the layout places it, because the exception is
                        // caught and ignored.
                        if (!TextUtils.isEmpty(layoutModel.getExtra_details())) {

                            try {
                                JSONObject jsonObject = new JSONObject(layoutModel.getExtra_details());
                                String indicatorPosition;
                                if (!jsonObject.isNull("indicator_position")) {
                                    indicatorPosition = jsonObject.getString("indicator_position");
                                    switch (indicatorPosition) {
                                        case "bottom_overlap": {
                                            // Fresh params replace the ones from the layout file,
                                            // so any rule or margin the XML gave the indicator is
                                            // dropped. ALIGN_BOTTOM is tied to the pager's id,
                                            // which the layout must define for the rule to take
                                            // hold.
                                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                                    RelativeLayout.LayoutParams.WRAP_CONTENT);

                                            layoutParams.removeRule(RelativeLayout.BELOW);
                                            layoutParams.bottomMargin = (int) context.getResources().getDimension(R.dimen.top_margin_2);
                                            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, bannerHolder.bannerPager.getId());
                                            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                            bannerHolder.indicatorLayout.setLayoutParams(layoutParams);
                                        }
                                        break;
                                        case "none": {
                                            bannerHolder.indicatorLayout.setVisibility(View.GONE);
                                        }
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }

                        // Parses the timer string as an integer. "5" gives 5, while an empty value
                        // or text that is not an integer, such as "2.5", gives 0.
                        int timer;
                        if (!TextUtils.isEmpty(layoutModel.getTimer())) {
                            try {
                                timer = Integer.parseInt(layoutModel.getTimer());
                            } catch (Exception e) {
                                e.getMessage();
                                timer = 0;
                            }
                        } else {
                            timer = 0;
                        }


                        // Gives the container fresh full-width params with only bottomMargin
                        // beneath, replacing any margins from the layout file.
                        RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        bannerParams.setMargins(0, 0, 0, bottomMargin);
                        bannerHolder.bannerLayout.setLayoutParams(bannerParams);

                        // Builds the banner adapter from the section and the shared
                        // bannerListener. Its per-image callback is overridden with an empty body,
                        // so nothing extra is done to each image there.
                        BaseViewPagerAdapter<BannerModel> mAdapter = new BaseViewPagerAdapter<BannerModel>(context, layoutModel, bannerListener) {
                            @Override
                            public void loadImage(ImageView img, int itemPosition, BannerModel item) {

                            }

                        };

                        // The timer is passed multiplied by 1000, so "5" goes in as 5000 and an
                        // unparsed timer as 0.
                        bannerHolder.bannerPager.setAdapter(mAdapter, timer * 1000);
                        mAdapter.init();

                        // Draws the first set of dots with index 0 selected. A limit of 0 never
                        // reaches this line.
                        if (layoutModel.getLimit() > 0)
                            addIndicatorDots(bannerHolder.indicatorLayout, layoutModel.getLimit(), 0);

                        // Redraws the dots on every page change.
                        mAdapter.mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int i, float v, int i2) {
                            }

                            @Override
                            public void onPageSelected(int i) {
                                // The page index is reduced modulo the limit, so an index past the
                                // banner count still maps onto a dot. With a limit of 3, page 7
                                // selects dot 1. This divides by the limit, which is nonzero on
                                // this branch.
                                int currentPosition = i % layoutModel.getLimit();
                                addIndicatorDots(bannerHolder.indicatorLayout, layoutModel.getLimit(), currentPosition);
                            }

                            @Override
                            public void onPageScrollStateChanged(int i) {

                            }
                        });

                    }

                    // Tags the root view with its holder, so code that has only the view can reach
                    // the pager and indicator. This also happens when the limit is 0.
                    bannerHolder.bannerView.setTag(bannerHolder);
                }
                break;
                // Horizontal sections. Unlike the other types, a limit of 0 advances
                // firstVisibleIndex but neither hides the row nor returns, so the row is still
                // bound.
                case 5: {
                    if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                        ((HorizontalViewHolder) holder).horizontalLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                    }

                    if (layoutModel.getLimit() == 0 && layoutModel.getPosition() == firstVisibleIndex) {
                        firstVisibleIndex += 1;
                    }
                    // The match is exact and case-sensitive. Only the id spelled
                    // "horizantal_large" goes to bindVerticalStack; every other id, including
                    // "horizontal_large", goes to bindStaggeredLayout.
                    if (layoutModel.getLayout_id().equals("horizantal_large")) {
                        bindVerticalStack((HorizontalViewHolder) holder, layoutModel);
                    } else {
                        bindStaggeredLayout((HorizontalViewHolder) holder, layoutModel);
                    }
                }
                break;
                case 3:
                case 8:
                // Product shelves for view types 3, 8 and 19 share the header, margin and
                // layout-manager setup. They differ only in the extras a tap adds for type 8 and
                // in which loader runs at the end.
                case 19: {
                    final CollectionViewHolder collectionHolder = (CollectionViewHolder) holder;
                    if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                        collectionHolder.contentLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                    }

                    // A limit of 0 hides the whole content block and skips every loader call
                    // below.
                    if (layoutModel.getLimit() == 0) {
                        collectionHolder.contentLayout.setVisibility(View.GONE);
                        if (layoutModel.getPosition() == firstVisibleIndex) {
                            firstVisibleIndex += 1;
                        }
                        return;
                    }

                    // An empty name hides the title text but not yet its row. The row is hidden
                    // further down only when the view-all text is also gone.
                    if (!TextUtils.isEmpty(layoutModel.getName())) {
                        collectionHolder.titleText.setVisibility(View.VISIBLE);
                        collectionHolder.titleText.setText(layoutModel.getName());

                    } else {
                        collectionHolder.titleText.setVisibility(View.GONE);
                    }

                    // Label rule: a non-empty "lable" value is shown as the view-all text, an
                    // empty one hides it, and a missing key leaves its visibility unchanged. A
                    // null extras object shows the view-all text with whatever text it already
                    // holds. A JSON error is caught and ignored.
                    if (layoutModel.getExtra_details_object() != null) {
                        try {
                            JSONObject extraObject = layoutModel.getExtra_details_object();
                            if (extraObject.has("lable")) {
                                if (!TextUtils.isEmpty(extraObject.getString("lable"))) {
                                    collectionHolder.viewAllText.setVisibility(View.VISIBLE);
                                    collectionHolder.viewAllText.setText(extraObject.getString("lable"));

                                } else {
                                    collectionHolder.viewAllText.setVisibility(View.GONE);
                                }

                            }
                        } catch (Exception ignored) {
                        }
                    } else {
                        collectionHolder.viewAllText.setVisibility(View.VISIBLE);
                    }

                    // Runs after the label rule, so it reads the view-all visibility just decided.
                    // The title row is hidden only when both the name and the label are empty.
                    if (TextUtils.isEmpty(layoutModel.getName())) {
                        if (collectionHolder.viewAllText.getVisibility() == View.GONE)
                            collectionHolder.titleLayout.setVisibility(View.GONE);
                    }

                    // Leading margins for the first shown section: the home margin on the top and
                    // sides, and bottomMargin at the bottom. Branches "1", "horizontal_scroll",
                    // "horizontal_grid" and "horizontal_carousel" replace contentLayout's params
                    // further down, so this margin lasts only for layout "2" and unknown ids.
                    if (position == firstVisibleIndex) {
                        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) (collectionHolder.contentLayout.getLayoutParams());
                        int margin = (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
                        contentParams.setMargins(margin, margin, margin, bottomMargin);
                        collectionHolder.contentLayout.setLayoutParams(contentParams);
                    }

                    // The view-more row opens ProductActivity for this section, passing its
                    // category model, its name as the title, and its id under "ID".
                    collectionHolder.viewMoreLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, ProductActivity.class);
                            intent.putExtra(getString(R.string.categorymodel), layoutModel.getCategoryModel());
                            intent.putExtra(getString(R.string.title), layoutModel.getName());
                            intent.putExtra("ID", layoutModel.getId());

                            // The view type is read when the tap happens. Type 8 adds a TAG extra
                            // and a fresh LayoutModel holding only the copied fields, so products,
                            // colors and other section data are not put into the intent. The
                            // source page extra is added only on this path.
                            if (holder.getItemViewType() == 8) {
                                intent.putExtra("TAG", "LIMESPOT");
                                LayoutModel limespotModel = new LayoutModel();
                                limespotModel.setLimit(layoutModel.getLimit());
                                limespotModel.setType(layoutModel.getType());
                                limespotModel.setOriginalLimit(layoutModel.getOriginalLimit());
                                limespotModel.setId(layoutModel.getId());
                                limespotModel.setLayout_id(layoutModel.getLayout_id());
                                limespotModel.setName(layoutModel.getName());
                                limespotModel.setExtra_details(layoutModel.getExtra_details());
                                limespotModel.setCategoryModel(layoutModel.getCategoryModel());
                                limespotModel.setPosition(layoutModel.getPosition());
                                limespotModel.setTimer(layoutModel.getTimer());
                                intent.putExtra("LIMESPOT", limespotModel);
                                intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_home));
                            }
                            startActivity(intent);
                            // Called right after startActivity so the slide transition applies to
                            // this launch rather than the default one.
                            getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                    });

                    // With caching disabled, products from an earlier load are dropped. This sends
                    // the loading-state check below into its null branch.
                    if (layoutModel.isCache_disabled()) {
                        layoutModel.setProductModel(null);
                    }

                    // The layout id picks the product list style. The match is exact and
                    // case-sensitive, and an unknown id leaves both recyclers as the holder last
                    // had them.
                    switch (layoutModel.getLayout_id()) {
                        case "1": {
                            ProductAdapter verticalAdapter = new ProductAdapter(layoutModel);
                            // Two-column vertical grid.
                            GridLayoutManager verticalLayoutManager = new GridLayoutManager(getActivity(), 2);

                            collectionHolder.collectionRecycler.setLayoutManager(verticalLayoutManager);

                            // Tells RecyclerView that adapter changes won't change the recycler's
                            // own size, so it can skip a full relayout when items change.
                            collectionHolder.collectionRecycler.setHasFixedSize(true);

                            // Follows the locale's text direction only once a language has been
                            // chosen, so right-to-left languages mirror the grid. The horizontal
                            // layouts below force left-to-right instead.
                            if (AppConfig.settings.getSelectedLanguage() != null) {
                                collectionHolder.collectionRecycler.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
                            }

                            collectionHolder.collectionRecycler.setAdapter(verticalAdapter);
                            collectionHolder.centerZoomRecycler.setVisibility(View.GONE);
                            collectionHolder.collectionRecycler.setVisibility(View.VISIBLE);
                            // Hidden first, then shown again only if the label check below finds a
                            // non-empty "lable". This branch also toggles the whole view-more row,
                            // which the header rule above leaves alone.
                            collectionHolder.viewAllText.setVisibility(View.GONE);
                            collectionHolder.topSeparator.setVisibility(View.VISIBLE);

                            if (layoutModel.getExtra_details_object() != null) {
                                try {
                                    JSONObject extraObject = layoutModel.getExtra_details_object();
                                    if (extraObject.has("lable")) {
                                        if (!TextUtils.isEmpty(extraObject.getString("lable"))) {
                                            collectionHolder.viewAllText.setVisibility(View.VISIBLE);
                                            collectionHolder.viewMoreLayout.setVisibility(View.VISIBLE);
                                            collectionHolder.viewAllText.setText(extraObject.getString("lable"));
                                        } else {
                                            collectionHolder.viewMoreLayout.setVisibility(View.GONE);
                                            collectionHolder.viewAllText.setVisibility(View.GONE);
                                        }
                                    }
                                } catch (Exception ignored) {
                                }
                            } else {
                                collectionHolder.viewMoreLayout.setVisibility(View.VISIBLE);
                            }

                            // Requests the NORMAL style on the title's current typeface. The
                            // horizontal grid and carousel branches request BOLD on the same view.
                            collectionHolder.titleText.setTypeface(collectionHolder.titleText.getTypeface(), Typeface.NORMAL);

                            // Fresh full-width params replace any margins the recycler had from
                            // earlier binds. The content block then gets side margins plus
                            // bottomMargin, which drops the first-section top margin set above.
                            RelativeLayout.LayoutParams recyclerViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            collectionHolder.collectionRecycler.setLayoutParams(recyclerViewLayoutParams);

                            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            relativeParams.setMargins((int) getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, (int) getResources().getDimension(R.dimen.home_layout_2_margin_bottom), bottomMargin);
                            collectionHolder.contentLayout.setLayoutParams(relativeParams);

                            // Keeps the adapter on the holder and records the holder under its
                            // position, so it can be found by position later.
                            collectionHolder.adapter = verticalAdapter;

                            adapterHolders.put(String.valueOf(position), collectionHolder);
                        }
                        break;
                        // Single-column grid. Unlike layout "1", it leaves the margins, separator
                        // and view-more row as they were.
                        case "2": {
                            collectionHolder.centerZoomRecycler.setVisibility(View.GONE);
                            collectionHolder.collectionRecycler.setVisibility(View.VISIBLE);
                            ProductAdapter verticalAdapter = new ProductAdapter(layoutModel);
                            GridLayoutManager verticalLayoutManager = new GridLayoutManager(getActivity(), 1);

                            collectionHolder.collectionRecycler.setLayoutManager(verticalLayoutManager);
                            collectionHolder.collectionRecycler.setHasFixedSize(true);
                            if (AppConfig.settings.getSelectedLanguage() != null) {
                                collectionHolder.collectionRecycler.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
                            }
                            collectionHolder.viewAllText.setVisibility(View.GONE);
                            collectionHolder.collectionRecycler.setAdapter(verticalAdapter);
                            collectionHolder.adapter = verticalAdapter;
                            collectionHolder.titleText.setTypeface(collectionHolder.titleText.getTypeface(), Typeface.NORMAL);

                            adapterHolders.put(String.valueOf(position), collectionHolder);

                        }
                        break;
                        case "horizontal_scroll": {
                            collectionHolder.centerZoomRecycler.setVisibility(View.GONE);
                            collectionHolder.collectionRecycler.setVisibility(View.VISIBLE);
                            // The only shelf built with the two-argument ProductAdapter
                            // constructor, passing 1.
                            ProductAdapter verticalAdapter = new ProductAdapter(layoutModel, 1);
                            LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

                            collectionHolder.collectionRecycler.setLayoutManager(verticalLayoutManager);
                            collectionHolder.collectionRecycler.setHasFixedSize(true);
                            // Forces left-to-right even when a language is selected, so the row
                            // fills from the left edge in every locale.
                            collectionHolder.collectionRecycler.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                            collectionHolder.collectionRecycler.setAdapter(verticalAdapter);
                            collectionHolder.titleText.setTypeface(collectionHolder.titleText.getTypeface(), Typeface.NORMAL);
                            collectionHolder.viewAllText.setVisibility(View.GONE);

                            // Wrap-content recycler with top_margin_10 on the left and bottom,
                            // top_margin_5 on the right, and no top margin.
                            RelativeLayout.LayoutParams recyclerViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            recyclerViewLayoutParams.setMargins((int) context.getResources().getDimension(R.dimen.top_margin_10), 0, (int) context.getResources().getDimension(R.dimen.top_margin_5), (int) context.getResources().getDimension(R.dimen.top_margin_10));
                            collectionHolder.collectionRecycler.setLayoutParams(recyclerViewLayoutParams);
                            collectionHolder.adapter = verticalAdapter;
                            collectionHolder.topSeparator.setVisibility(View.GONE);
                            collectionHolder.viewMoreLayout.setVisibility(View.GONE);

                            // Content params are reset to a bottom gap only, replacing the
                            // first-section margins set above.
                            RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            contentParams.setMargins(0, 0, 0, bottomMargin);
                            collectionHolder.contentLayout.setLayoutParams(contentParams);

                            // The background is applied again here with a white fallback, so a
                            // recycled holder never keeps an earlier section's color on this
                            // layout.
                            if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                                collectionHolder.contentLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                            } else {
                                collectionHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white_color));
                            }

                            adapterHolders.put(String.valueOf(position), collectionHolder);

                        }
                        break;
                        // Horizontal grid whose row count comes from the model.
                        case "horizontal_grid": {
                            collectionHolder.centerZoomRecycler.setVisibility(View.GONE);
                            collectionHolder.collectionRecycler.setVisibility(View.VISIBLE);

                            ProductAdapter verticalAdapter = new ProductAdapter(layoutModel);
                            int spanCount = layoutModel.getRowCount();

                            // A count of 3 gives three rows scrolling sideways. A count of 0, 1 or
                            // any negative number gives a single row.
                            if (spanCount <= 1)
                                spanCount = 1;

                            GridLayoutManager verticalLayoutManager = new GridLayoutManager(context, spanCount, LinearLayoutManager.HORIZONTAL, false);

                            collectionHolder.collectionRecycler.setLayoutManager(verticalLayoutManager);

                            collectionHolder.collectionRecycler.setHasFixedSize(true);

                            collectionHolder.collectionRecycler.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

                            collectionHolder.collectionRecycler.setAdapter(verticalAdapter);

                            RelativeLayout.LayoutParams recyclerViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);

                            recyclerViewLayoutParams.setMargins((int) context.getResources().getDimension(R.dimen.top_margin_10), 0, (int) context.getResources().getDimension(R.dimen.top_margin_5), (int) context.getResources().getDimension(R.dimen.top_margin_10));
                            collectionHolder.collectionRecycler.setLayoutParams(recyclerViewLayoutParams);

                            collectionHolder.titleText.setTypeface(collectionHolder.titleText.getTypeface(), Typeface.BOLD);

                            collectionHolder.adapter = verticalAdapter;
                            collectionHolder.topSeparator.setVisibility(View.GONE);
                            collectionHolder.viewMoreLayout.setVisibility(View.GONE);

                            RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            contentParams.setMargins(0, 0, 0, bottomMargin);
                            collectionHolder.contentLayout.setLayoutParams(contentParams);
                            if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                                collectionHolder.contentLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                            } else {
                                collectionHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white_color));
                            }

                            // Here the title row, not the view-more row, opens the product screen.
                            collectionHolder.titleLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Looks up the model at the holder's current binding position
                                    // when tapped, so it follows whichever section is shown there
                                    // now rather than the one captured at bind time.
                                    LayoutModel layoutModel1 = layoutModels2.get(holder.getBindingAdapterPosition());

                                    Intent intent = new Intent(context, ProductActivity.class);
                                    intent.putExtra(getString(R.string.categorymodel), layoutModel1.getCategoryModel());
                                    intent.putExtra(getString(R.string.title), layoutModel1.getName());
                                    intent.putExtra("ID", layoutModel1.getId());

                                    if (holder.getItemViewType() == 8) {
                                        intent.putExtra("TAG", "LIMESPOT");
                                        LayoutModel limespotModel = new LayoutModel();
                                        limespotModel.setLimit(layoutModel1.getLimit());
                                        limespotModel.setType(layoutModel1.getType());
                                        limespotModel.setOriginalLimit(layoutModel1.getOriginalLimit());
                                        limespotModel.setId(layoutModel1.getId());
                                        limespotModel.setLayout_id(layoutModel1.getLayout_id());
                                        limespotModel.setName(layoutModel1.getName());
                                        limespotModel.setExtra_details(layoutModel1.getExtra_details());
                                        limespotModel.setCategoryModel(layoutModel1.getCategoryModel());
                                        limespotModel.setPosition(layoutModel1.getPosition());
                                        limespotModel.setTimer(layoutModel1.getTimer());
                                        intent.putExtra("LIMESPOT", limespotModel);
                                        intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                    }
                                    startActivity(intent);
                                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                                }
                            });

                            adapterHolders.put(String.valueOf(position), collectionHolder);
                        }
                        break;
                        // The carousel shows the center-zoom recycler and hides the plain one.
                        // Items transition in 150 ms, and the scale transformer is built with a
                        // 0.8f argument.
                        case "horizontal_carousel": {
                            ProductAdapter carouselAdapter = new ProductAdapter(layoutModel);
                            collectionHolder.collectionRecycler.setVisibility(View.GONE);
                            collectionHolder.centerZoomRecycler.setVisibility(View.VISIBLE);

                            collectionHolder.titleText.setTypeface(collectionHolder.titleText.getTypeface(), Typeface.BOLD);
                            collectionHolder.centerZoomRecycler.setOrientation(DSVOrientation.HORIZONTAL);
                            collectionHolder.centerZoomRecycler.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                            collectionHolder.centerZoomRecycler.setAdapter(carouselAdapter);
                            collectionHolder.centerZoomRecycler.setItemTransitionTimeMillis(150);
                            collectionHolder.centerZoomRecycler.setItemTransformer(new ScaleTransformer.Builder()
                                    .setMinScale(0.8f)
                                    .build());

                            // Passes the model's stored selected position to the carousel on every
                            // bind.
                            collectionHolder.centerZoomRecycler.scrollToPosition(layoutModel.getSelected_postion());


                            RelativeLayout.LayoutParams recyclerViewLayoutParamsCarousel = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            collectionHolder.collectionRecycler.setLayoutParams(recyclerViewLayoutParamsCarousel);

                            collectionHolder.adapter = carouselAdapter;
                            collectionHolder.topSeparator.setVisibility(View.GONE);
                            collectionHolder.viewMoreLayout.setVisibility(View.GONE);

                            // As in the other horizontal branches, only bottomMargin is kept under
                            // the content, and the background falls back to white.
                            RelativeLayout.LayoutParams carouselContentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            carouselContentParams.setMargins(0, 0, 0, bottomMargin);
                            collectionHolder.contentLayout.setLayoutParams(carouselContentParams);
                            if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                                collectionHolder.contentLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                            } else {
                                collectionHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white_color));
                            }

                            // Unlike the grid's listener, this one uses the model captured at bind
                            // time.
                            collectionHolder.titleLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(context, ProductActivity.class);
                                    intent.putExtra(getString(R.string.categorymodel), layoutModel.getCategoryModel());
                                    intent.putExtra(getString(R.string.title), layoutModel.getName());
                                    intent.putExtra("ID", layoutModel.getId());

                                    if (holder.getItemViewType() == 8) {
                                        intent.putExtra("TAG", "LIMESPOT");
                                        LayoutModel limespotModel = new LayoutModel();
                                        limespotModel.setLimit(layoutModel.getLimit());
                                        limespotModel.setType(layoutModel.getType());
                                        limespotModel.setOriginalLimit(layoutModel.getOriginalLimit());
                                        limespotModel.setId(layoutModel.getId());
                                        limespotModel.setLayout_id(layoutModel.getLayout_id());
                                        limespotModel.setName(layoutModel.getName());
                                        limespotModel.setExtra_details(layoutModel.getExtra_details());
                                        limespotModel.setCategoryModel(layoutModel.getCategoryModel());
                                        limespotModel.setPosition(layoutModel.getPosition());
                                        limespotModel.setTimer(layoutModel.getTimer());
                                        intent.putExtra("LIMESPOT", limespotModel);
                                        intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                    }
                                    startActivity(intent);
                                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                }
                            });

                            adapterHolders.put(String.valueOf(position), collectionHolder);
                        }
                        break;
                        default:
                            break;
                    }

                    // Loading state. An empty product list shows the progress view. A non-empty
                    // list hides progress and shows the content. A null list shows both only when
                    // caching is disabled; with caching on, it leaves both as they were.
                    if (layoutModel.getProductModel() != null) {
                        if (layoutModel.getProductModel().size() == 0) {
                            collectionHolder.progressBar.setVisibility(View.VISIBLE);
                        } else {

                            collectionHolder.progressBar.setVisibility(View.GONE);
                            collectionHolder.contentLayout.setVisibility(View.VISIBLE);

                        }
                    } else {
                        if (layoutModel.isCache_disabled()) {
                            collectionHolder.progressBar.setVisibility(View.VISIBLE);
                            collectionHolder.contentLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    // Every bind starts a fetch. Type 8 queues its own request, type 19 loads
                    // products straight into this holder and hides view-more, and type 3 requests
                    // collection products. Scrolling a shelf away and back binds it again and
                    // repeats the call.
                    if (holder.getItemViewType() == 8) {
                        queueLimespotRequest(layoutModel);
                    } else {
                        if (holder.getItemViewType() == 19) {
                            loadProducts(layoutModel, collectionHolder);
                            collectionHolder.viewMoreLayout.setVisibility(View.GONE);
                        } else
                            requestCollectionProducts(layoutModel);
                    }
                }
                break;
                // Type 4 shelves follow the same layout branches as type 3 but skip the top-level
                // background color, the label rule and locale direction. They hide view-more,
                // always set the title even when it is empty, and finish with requestProducts.
                case 4: {
                    final CollectionViewHolder collectionHolder = (CollectionViewHolder) holder;
                    if (layoutModel.getLimit() == 0) {
                        collectionHolder.contentLayout.setVisibility(View.GONE);
                        if (layoutModel.getPosition() == firstVisibleIndex) {
                            firstVisibleIndex += 1;
                        }
                        return;
                    }
                    if (position == firstVisibleIndex) {
                        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) (collectionHolder.contentLayout.getLayoutParams());
                        int margin = (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
                        contentParams.setMargins(margin, margin, margin, bottomMargin);
                        collectionHolder.contentLayout.setLayoutParams(contentParams);
                    }

                    collectionHolder.titleText.setText(layoutModel.getName());
                    collectionHolder.viewMoreLayout.setVisibility(View.GONE);
                    // One adapter is built before the switch and used by every branch except
                    // horizontal_grid and horizontal_carousel, which create their own.
                    ProductAdapter verticalAdapter = new ProductAdapter(layoutModel);
                    switch (layoutModel.getLayout_id()) {
                        case "1": {
                            GridLayoutManager verticalLayoutManager = new GridLayoutManager(getActivity(), 2);
                            collectionHolder.collectionRecycler.setLayoutManager(verticalLayoutManager);
                            collectionHolder.collectionRecycler.setHasFixedSize(true);

                            collectionHolder.centerZoomRecycler.setVisibility(View.GONE);
                            collectionHolder.collectionRecycler.setVisibility(View.VISIBLE);
                            collectionHolder.viewAllText.setVisibility(View.GONE);
                            collectionHolder.topSeparator.setVisibility(View.VISIBLE);

                            RelativeLayout.LayoutParams recyclerViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            collectionHolder.collectionRecycler.setLayoutParams(recyclerViewLayoutParams);

                            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            relativeParams.setMargins((int) getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, (int) getResources().getDimension(R.dimen.home_layout_2_margin_bottom), bottomMargin);
                            collectionHolder.contentLayout.setLayoutParams(relativeParams);

                            // Marks the model as decorated before attaching the adapter. Every
                            // layout branch except horizontal_grid and horizontal_carousel does
                            // this.
                            layoutModel.setIs_item_decorated(true);
                            collectionHolder.collectionRecycler.setAdapter(verticalAdapter);
                            collectionHolder.adapter = verticalAdapter;
                            adapterHolders.put(String.valueOf(position), collectionHolder);

                        }
                        break;
                        case "2": {
                            GridLayoutManager verticalLayoutManager = new GridLayoutManager(getActivity(), 1);
                            collectionHolder.centerZoomRecycler.setVisibility(View.GONE);
                            collectionHolder.collectionRecycler.setVisibility(View.VISIBLE);
                            collectionHolder.viewAllText.setVisibility(View.GONE);
                            collectionHolder.collectionRecycler.setLayoutManager(verticalLayoutManager);
                            collectionHolder.collectionRecycler.setHasFixedSize(true);

                            layoutModel.setIs_item_decorated(true);

                            collectionHolder.collectionRecycler.setAdapter(verticalAdapter);
                            collectionHolder.adapter = verticalAdapter;
                            adapterHolders.put(String.valueOf(position), collectionHolder);

                        }
                        break;
                        case "horizontal_scroll": {
                            collectionHolder.centerZoomRecycler.setVisibility(View.GONE);
                            collectionHolder.collectionRecycler.setVisibility(View.VISIBLE);
                            // Same horizontal setup as type 3: forced left-to-right, wrap-content
                            // recycler margins, a bottom-only content gap, and a white background
                            // fallback.
                            LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                            collectionHolder.collectionRecycler.setLayoutManager(verticalLayoutManager);
                            collectionHolder.collectionRecycler.setHasFixedSize(true);
                            collectionHolder.collectionRecycler.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                            collectionHolder.viewAllText.setVisibility(View.GONE);
                            layoutModel.setIs_item_decorated(true);
                            RelativeLayout.LayoutParams recyclerViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            recyclerViewLayoutParams.setMargins((int) context.getResources().getDimension(R.dimen.top_margin_10), 0, (int) context.getResources().getDimension(R.dimen.top_margin_5), (int) context.getResources().getDimension(R.dimen.top_margin_10));
                            collectionHolder.collectionRecycler.setLayoutParams(recyclerViewLayoutParams);

                            collectionHolder.collectionRecycler.setAdapter(verticalAdapter);
                            collectionHolder.adapter = verticalAdapter;

                            collectionHolder.topSeparator.setVisibility(View.GONE);
                            RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            contentParams.setMargins(0, 0, 0, bottomMargin);
                            collectionHolder.contentLayout.setLayoutParams(contentParams);
                            if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                                collectionHolder.contentLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                            } else {
                                collectionHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white_color));
                            }

                            adapterHolders.put(String.valueOf(position), collectionHolder);

                        }
                        break;
                        case "horizontal_grid": {
                            collectionHolder.centerZoomRecycler.setVisibility(View.GONE);
                            collectionHolder.collectionRecycler.setVisibility(View.VISIBLE);
                            ProductAdapter horizontalAdapter = new ProductAdapter(layoutModel);
                            // A row count of 1 or less gives one horizontal row; larger counts
                            // give that many rows.
                            int spanCount = layoutModel.getRowCount();

                            if (spanCount <= 1)
                                spanCount = 1;

                            GridLayoutManager verticalLayoutManager = new GridLayoutManager(context, spanCount, LinearLayoutManager.HORIZONTAL, false);
                            collectionHolder.collectionRecycler.setLayoutManager(verticalLayoutManager);
                            collectionHolder.collectionRecycler.setHasFixedSize(true);
                            collectionHolder.collectionRecycler.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                            collectionHolder.collectionRecycler.setAdapter(horizontalAdapter);
                            collectionHolder.viewAllText.setVisibility(View.GONE);
                            RelativeLayout.LayoutParams recyclerViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            recyclerViewLayoutParams.setMargins((int) context.getResources().getDimension(R.dimen.top_margin_10), 0, (int) context.getResources().getDimension(R.dimen.top_margin_5), (int) context.getResources().getDimension(R.dimen.top_margin_10));
                            collectionHolder.collectionRecycler.setLayoutParams(recyclerViewLayoutParams);
                            collectionHolder.titleText.setTypeface(collectionHolder.titleText.getTypeface(), Typeface.BOLD);
                            collectionHolder.adapter = horizontalAdapter;
                            collectionHolder.topSeparator.setVisibility(View.GONE);

                            collectionHolder.viewMoreLayout.setVisibility(View.GONE);

                            RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            contentParams.setMargins(0, 0, 0, bottomMargin);
                            collectionHolder.contentLayout.setLayoutParams(contentParams);
                            if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                                collectionHolder.contentLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                            } else {
                                collectionHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white_color));
                            }

                            adapterHolders.put(String.valueOf(position), collectionHolder);
                        }
                        break;
                        case "horizontal_carousel": {
                            // Carousel setup matches type 3, except the selected position is not
                            // passed and the recycler margins use the top_margin values.
                            ProductAdapter horizontalAdapter = new ProductAdapter(layoutModel);

                            collectionHolder.collectionRecycler.setVisibility(View.GONE);
                            collectionHolder.centerZoomRecycler.setVisibility(View.VISIBLE);
                            collectionHolder.viewAllText.setVisibility(View.GONE);
                            collectionHolder.centerZoomRecycler.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                            collectionHolder.titleText.setTypeface(collectionHolder.titleText.getTypeface(), Typeface.BOLD);
                            collectionHolder.centerZoomRecycler.setOrientation(DSVOrientation.HORIZONTAL);
                            collectionHolder.centerZoomRecycler.setAdapter(horizontalAdapter);
                            collectionHolder.centerZoomRecycler.setItemTransitionTimeMillis(150);
                            collectionHolder.centerZoomRecycler.setItemTransformer(new ScaleTransformer.Builder()
                                    .setMinScale(0.8f)
                                    .build());

                            RelativeLayout.LayoutParams recyclerViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            recyclerViewLayoutParams.setMargins((int) context.getResources().getDimension(R.dimen.top_margin_10), 0, (int) context.getResources().getDimension(R.dimen.top_margin_5), (int) context.getResources().getDimension(R.dimen.top_margin_10));
                            collectionHolder.collectionRecycler.setLayoutParams(recyclerViewLayoutParams);

                            collectionHolder.adapter = horizontalAdapter;
                            collectionHolder.topSeparator.setVisibility(View.GONE);

                            collectionHolder.viewMoreLayout.setVisibility(View.GONE);
                            RelativeLayout.LayoutParams carouselContentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            carouselContentParams.setMargins(0, 0, 0, bottomMargin);
                            collectionHolder.contentLayout.setLayoutParams(carouselContentParams);
                            if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                                collectionHolder.contentLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                            } else {
                                collectionHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white_color));
                            }

                            adapterHolders.put(String.valueOf(position), collectionHolder);

                        }
                        break;
                        default:
                            break;
                    }

                    // Same loading-state rule as above without the cache-disabled branch, so a
                    // null list leaves progress and content as they were.
                    if (layoutModel.getProductModel() != null) {
                        if (layoutModel.getProductModel().size() == 0) {
                            collectionHolder.progressBar.setVisibility(View.VISIBLE);
                        } else {
                            collectionHolder.progressBar.setVisibility(View.GONE);
                            collectionHolder.contentLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    requestProducts(layoutModel);
                }
                break;
                // Banner collections. A limit of 0 hides the row; otherwise populateBanners fills
                // it.
                case 6: {
                    CollectionsViewHolder collectionsHolder = (CollectionsViewHolder) holder;
                    if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                        collectionsHolder.collectionsLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                    }
                    if (layoutModel.getLimit() == 0) {
                        collectionsHolder.collectionsLayout.setVisibility(View.GONE);
                        if (layoutModel.getPosition() == firstVisibleIndex) {
                            firstVisibleIndex += 1;
                        }
                        return;
                    }
                    if (position == firstVisibleIndex) {
                        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) (collectionsHolder.collectionsLayout.getLayoutParams());
                        // On the first shown section, layout "2" gets only a top margin, while
                        // other layouts also get bottomMargin underneath.
                        if (layoutModel.getLayout_id().equalsIgnoreCase("2"))
                            contentParams.setMargins(0, (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, 0);
                        else
                            contentParams.setMargins(0, (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, bottomMargin);

                        collectionsHolder.collectionsLayout.setLayoutParams(contentParams);
                    }
                    populateBanners(collectionsHolder.collectionsLayout, layoutModel);
                }
                break;
                // Banner rows set their margins on every bind, not only on the first section. The
                // first shown section gets the home margin on top and bottom; later ones get only
                // bottomMargin.
                case 10: {
                    CollectionsViewHolder collectionsHolder = (CollectionsViewHolder) holder;
                    if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                        collectionsHolder.collectionsLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                    }
                    if (layoutModel.getLimit() == 0) {
                        collectionsHolder.collectionsLayout.setVisibility(View.GONE);
                        if (layoutModel.getPosition() == firstVisibleIndex) {
                            firstVisibleIndex += 1;
                        }
                        return;
                    }
                    RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) (collectionsHolder.collectionsLayout.getLayoutParams());
                    if (position == firstVisibleIndex) {
                        contentParams.setMargins(0, (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));
                    } else
                        contentParams.setMargins(0, 0, 0, bottomMargin);

                    collectionsHolder.collectionsLayout.setLayoutParams(contentParams);
                    collectionsHolder.collectionsLayout.setOrientation(LinearLayout.VERTICAL);
                    // Clears children from an earlier bind before addBannerRow adds them again;
                    // otherwise rebinding would stack duplicate rows.
                    collectionsHolder.collectionsLayout.removeAllViews();
                    addBannerRow(collectionsHolder.collectionsLayout, layoutModel, true);
                    break;
                }
                // Web view sections take no background color. Any exception during the bind,
                // including a failed cast, is caught so the rest of the bind call returns
                // normally.
                case 11: {
                    try {
                        CollectionsViewHolder collectionsHolder1 = (CollectionsViewHolder) holder;

                        if (layoutModel.getLimit() == 0) {
                            collectionsHolder1.collectionsLayout.setVisibility(View.GONE);
                            if (layoutModel.getPosition() == firstVisibleIndex) {
                                firstVisibleIndex += 1;
                            }
                            return;
                        }
                        // Margin rule: a top home margin plus bottomMargin for the first shown
                        // section, and only bottomMargin otherwise.
                        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) (collectionsHolder1.collectionsLayout.getLayoutParams());
                        if (position == firstVisibleIndex)
                            contentParams.setMargins(0, (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, bottomMargin);
                        else
                            contentParams.setMargins(0, 0, 0, bottomMargin);
                        collectionsHolder1.collectionsLayout.setLayoutParams(contentParams);
                        collectionsHolder1.collectionsLayout.setOrientation(LinearLayout.VERTICAL);
                        // Children are cleared before addWebViewLayout runs, for the same reason
                        // as the banner rows above.
                        collectionsHolder1.collectionsLayout.removeAllViews();
                        addWebViewLayout(collectionsHolder1.collectionsLayout, layoutModel, false);

                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
                break;
                // Tab banners keep binding when the limit is 0: the row is not hidden and
                // bindTabBanner still runs.
                case 13: {
                    CollectionsViewHolder collectionsHolder2 = (CollectionsViewHolder) holder;
                    if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                        collectionsHolder2.collectionsLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                    }
                    if (layoutModel.getLimit() == 0) {
                        if (layoutModel.getPosition() == firstVisibleIndex) {
                            firstVisibleIndex += 1;
                        }
                    } else {
                        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) (collectionsHolder2.collectionsLayout.getLayoutParams());
                        // The margin rule here is the reverse of the other types: the first shown
                        // section gets no top margin and later ones do, with bottomMargin in both
                        // cases. The params object from getLayoutParams is edited in place and not
                        // set back on the view.
                        if (position == firstVisibleIndex)
                            contentParams.setMargins(0, 0, 0, bottomMargin);
                        else
                            contentParams.setMargins(0, (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, bottomMargin);
                    }
                    bindTabBanner(collectionsHolder2, layoutModel);
                }
                break;
                // Banner sections with a separate container background. A limit of 0 hides the row
                // and returns.
                case 14: {
                    CollectionsViewHolder collectionsHolder = (CollectionsViewHolder) holder;
                    if (layoutModel.getLimit() == 0) {
                        collectionsHolder.collectionsLayout.setVisibility(View.GONE);
                        if (layoutModel.getPosition() == firstVisibleIndex) {
                            firstVisibleIndex += 1;
                        }
                        return;
                    }
                    if (position == firstVisibleIndex) {
                        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) (collectionsHolder.collectionsLayout.getLayoutParams());
                        // Mirrors types 0, 1 and 7 for layout "2". Other layouts get the home
                        // margin on both top and bottom instead of top only.
                        if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                            contentParams.setMargins((int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom),
                                    (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom),
                                    (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom),
                                    (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));
                        } else
                            contentParams.setMargins(0, (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));

                        collectionsHolder.collectionsLayout.setLayoutParams(contentParams);
                    }

                    if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                        collectionsHolder.collectionsLayout.setOrientation(LinearLayout.HORIZONTAL);
                    } else {
                        collectionsHolder.collectionsLayout.setOrientation(LinearLayout.VERTICAL);
                    }

                    // The container behind the banners gets the section color with a white
                    // fallback before bindBannerSection fills the row.
                    if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                        collectionsHolder.bannerLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                    } else {
                        collectionsHolder.bannerLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white_color));
                    }


                    bindBannerSection(collectionsHolder, layoutModel);
                }
                break;
                // Every shown collection section gets the home margin at the bottom only, whatever
                // its position, before bindCollectionsLayout fills it.
                case 16: {
                    CollectionsViewHolder collectionsHolder = (CollectionsViewHolder) holder;
                    if (layoutModel.getLimit() == 0) {
                        collectionsHolder.collectionsLayout.setVisibility(View.GONE);
                        if (layoutModel.getPosition() == firstVisibleIndex) {
                            firstVisibleIndex += 1;
                        }
                        return;
                    }
                    RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) (collectionsHolder.collectionsLayout.getLayoutParams());
                    contentParams.setMargins(0, 0, 0, (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));
                    collectionsHolder.collectionsLayout.setLayoutParams(contentParams);
                    showBannerGrid(collectionsHolder, layoutModel);
                }
                break;
                // Dynamic sections load from the model's url, passing the adapter position and
                // holder, only when networkHelper reports a connection. Offline,
                // populateRecyclerView is called with null instead. Exceptions are caught and
                // ignored.
                case 18:
                    try {
                        CollectionsViewHolder collectionsHolder = (CollectionsViewHolder) holder;
                        if (networkHelper.isNetworkAvailable()) {
                            loadDynamicLayout(layoutModel.getUrl(), position, collectionsHolder);
                        } else
                            populateRecyclerView(null);

                    } catch (Exception e) {
                    }
                    break;
                // View types not listed here bind nothing.
                default:
                    break;
            }
        }
        @Override
        public int getItemCount() {
            // For example, with currentIndex 0 and three layout models the count is 3, while a
            // null or empty list gives just currentIndex, which is 0 at start.
            if (layoutModels2 != null && layoutModels2.size() > 0) {
                return currentIndex + layoutModels2.size();
            }
            return currentIndex;
        }

        public class CollectionViewHolder extends RecyclerView.ViewHolder {
            DiscreteScrollView centerZoomRecycler;
            DotProgressBar progressBar;
            RecyclerView collectionRecycler;
            TextView topSeparator;
            TextView titleText, viewAllText;
            RelativeLayout titleLayout;
            RelativeLayout viewMoreLayout;
            RelativeLayout contentLayout;
            ProductAdapter adapter;
            ImageView arrowImage;
            /**
             * Resolves every child view once per holder, so binding can reuse them without
             * repeated lookups. The arrow tint and title color are set here from resources, so
             * they stay fixed for the holder's lifetime. Both activity and getContext() are used,
             * so the fragment must be attached when holders are created.
             */
            public CollectionViewHolder(View itemView) {
                super(itemView);
                collectionRecycler = (RecyclerView) itemView.findViewById(R.id.home_viewtype_collectionproduct_recylerview);
                centerZoomRecycler = itemView.findViewById(R.id.home_viewtype_collectionproduct_center_zoom_recylerview);
                titleText = (TextView) itemView.findViewById(R.id.home_viewtype_collectionproduct_title_text);
                viewAllText = (TextView) itemView.findViewById(R.id.home_viewtype_collectionproduct_view_all_text);
                viewMoreLayout = (RelativeLayout) itemView.findViewById(R.id.thome_viewtype_collectionproduct_viewmore_RelativeLayout);
                titleLayout = (RelativeLayout) itemView.findViewById(R.id.home_viewtype_collectionproduct_title_relativelayout);
                progressBar = (DotProgressBar) itemView.findViewById(R.id.home_viewtype_collectionproduct_pb);
                contentLayout = (RelativeLayout) itemView.findViewById(R.id.home_viewtype_collectionproduct_relativelayout);
                arrowImage=(ImageView)itemView.findViewById(R.id.home_viewtype_collectionproduct_arrow_imageView);
                arrowImage.setColorFilter(ContextCompat.getColor(activity.getApplicationContext(), R.color.register_button_color));
                topSeparator=(TextView) itemView.findViewById(R.id.view_top_seperator);
                titleText.setTextColor(getContext().getColor(R.color.collection_color));
                // Any exception during the layout-param change is caught and ignored, so the
                // holder is still built and the content view keeps the params it had.
                try {
                    RelativeLayout contentView = (RelativeLayout) itemView.findViewById(R.id.home_content_view);
                    // A new params object gives full width and wrap-content height, and it drops
                    // any RelativeLayout rules or margins the content view had before.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    contentView.setLayoutParams(layoutParams);
                } catch (Exception e) {
                }
            }
        }
    }


}
