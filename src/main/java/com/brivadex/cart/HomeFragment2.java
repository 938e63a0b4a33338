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
    private com.f.b.t picasso;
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
            if (hasPendingUpdate) {
                // Reset before updateLayouts so the new layouts are laid out from page 0 and not
                // from the old page position.
                paginationIndex = 0;
                updateLayouts(pendingLayouts);
                showLoading(false);
                // Cleared only after updateLayouts has used the list, so a second tap cannot apply
                // the same layouts again.
                pendingLayouts = null;
                hasPendingUpdate = false;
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
        appDataHandler = AppDataHandler.getInstance(hostContext);
        appDetailsHelper = AppDetailsHelper.getInstance();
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

    /**
     * Routes replies by msg.what: 9, 10, 55 and 59 go to their own handlers, and any other code
     * goes to Handler's default. The no-argument Handler binds to the Looper of the thread that
     * builds this fragment, so messages are handled there.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 9:
                    handleSearchMessage(msg);
                    break;

                case 10:
                    handleProductMessage(msg);
                    break;

                case 55:
                    handleWishlistMessage(msg);
                    break;

                case 59:
                    handleStatusMessage(msg);
                    break;

                default:
                    super.handleMessage(msg);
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
    private com.kcode.autoscrollviewpager.view.b_2.a_2 bannerListener = new com.kcode.autoscrollviewpager.view.b_2.a_2() {
        @Override
        public void a(int position, BannerModel model) {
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
                    intentBuilder.a(priceUtil.getToolbarColor());
                    intentBuilder.a(true);
                    intentBuilder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow));
                    intentBuilder.a();
                    CustomTabsIntent customTabsIntent = intentBuilder.b();
                    customTabsIntent.launchUrl(getActivity(), url);
                    hostContext.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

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


}
