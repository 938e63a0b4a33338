/*
 * Shows a paged grid or list of products for one collection or search result, with sort, filter,
 * cart and wishlist actions on each item. Pages arrive by two routes: replies from a bound
 * service, sent through sendRequest with this activity's Messenger and dispatched by
 * IncomingHandler on their message code, and Rx or callback queries that fetchFilteredProducts
 * picks from the filter state and the configured integration type; pages from both routes are
 * appended to the shared products list in handleProductResponse or showProducts. Loading starts in
 * onServiceConnected, and later pages are requested from the scroll listener through loadProducts,
 * guarded by isLoading and isLastPageLoaded. Sort, filter and category changes empty the list with
 * resetProductList and load again from the first page. ProductAdapter turns adapter positions into
 * products indexes using hasCategoryList (a header row) and collectionJsonMap (promo rows), so
 * both must agree with the adapter's own counts.
 */
package com.brivadex.activities;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import com.brivadex.R;
import com.brivadex.adapters.CategoryListAdapter;
import com.brivadex.logging.AnalyticsLogger;
import com.brivadex.logging.AppDetailsHelper;
import com.brivadex.utils.DialogHelper;
import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.customView.PAGridLayoutManager;
import plobalapps.android.baselib.customView.RecyclerViewUtils;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppDataHandler;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.ErrorTags;
import plobalapps.android.baselib.callbacks.ActivityCallback;
import plobalapps.android.baselib.listeners.ItemClickListener;
import plobalapps.android.baselib.listeners.OnScrollCallback;
import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.model.FilterModel;
import plobalapps.android.baselib.model.ImageConfigModel;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.LayoutModel;
import plobalapps.android.baselib.model.MetaFieldModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.SortItems;

import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.GravityCompat;
import com.brivadex.cart.VariantChooserFragment;
import com.brivadex.logging.AnalyticsTracker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import ecommerce.plobalapps.shopify.api.callbacks.ShopifyCallbacks;
import ecommerce.plobalapps.shopify.api.config.StoreConfig;
import ecommerce.plobalapps.shopify.api.queries.CollectionByHandleQuery;
import ecommerce.plobalapps.shopify.api.queries.CollectionLookupQuery;
import ecommerce.plobalapps.shopify.api.queries.CollectionProductsQuery;
import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.common.GetConfigHandlerNew;
import ecommerce.plobalapps.shopify.common.ImageQueryGenerator;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.core.utils.NetworkUtil;
import ecommerce.plobalapps.shopify.services.ProductSearchService;
import ecommerce.plobalapps.shopify.services.filters.ShopifyFilterBuilder;
import ecommerce.plobalapps.shopify.services.search.BoostCommerceService;
import ecommerce.plobalapps.shopify.services.search.SearchaniseService;
import ecommerce.plobalapps.shopify.services.search.SearchspringService;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import org.json.JSONArray;
import plobalapps.android.baselib.ImageLoaderFactory;
import plobalapps.android.baselib.ImageTransformation;
import plobalapps.android.baselib.b.ErrorReporter;
import plobalapps.android.baselib.c.ServiceConnectionListener;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.callbacks.DataCallback;
import plobalapps.android.baselib.customView.FlowLayout;
import plobalapps.android.baselib.interfaces.RequestCallback;
import plobalapps.android.baselib.interfaces.TimerOnCreate;
import plobalapps.android.baselib.listeners.ResultListener;
import plobalapps.android.baselib.listeners.ServiceResultListener;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.ProductOptions;
import plobalapps.android.baselib.model.Variant;
import plobalapps.android.baselib.utils.AppLog;

public class ProductActivity extends BaseActivity implements ActivityCallback, TimerOnCreate, ResultListener, ServiceConnectionListener, ServiceResultListener, RequestCallback, DataCallback {

    /**
     * Static, so every instance shares one value and it can be read without an instance; set true
     * in onCreate and refreshSettings, false in onDestroy.
     */
    public static boolean isActivityActive;
    /**
     * Static handle returned by getInstance. It is set in onCreate and refreshSettings and cleared
     * in onDestroy only while it still points to the activity being destroyed, so destroying an
     * older listing does not clear a newer one.
     */
    public static ProductActivity currentInstance;
    /**
     * Singleton consulted during binding and clicks for cart quantities (getCartQuantity), cart
     * line lookup (findCartItem) and wishlist indexes.
     */
    private AppDataHandler cartManager;
    /**
     * Two-column grid installed on the RecyclerView; its span lookup gives header, footer, promo
     * and full-width rows both columns.
     */
    private PAGridLayoutManager gridLayoutManager;
    /**
     * One-column manager; onScrolled reads its last visible position instead of the grid's when
     * gridMode is false.
     */
    private PAGridLayoutManager listLayoutManager;
    /**
     * Kept so resetProductList can call reset() on it whenever the list is emptied for a new sort,
     * filter or category.
     */
    private RecyclerViewUtils.ShowHideToolbarOnScrollingListener paginationListener;
    private RecyclerView productRecyclerView;
    /**
     * Spinner inside the shared footer row, shown while a later page loads; the first page uses
     * progressBar instead.
     */
    private DotProgressBar footerProgressBar;
    /**
     * Text in the footer row; hidden while loading and set to the end-of-list error text when a
     * page fails or the device is offline.
     */
    private TextView emptyStateView;
    private TextView cartCountView;
    /**
     * Screen title; starts as the activity title and can be replaced by the intent, a reply bundle
     * or a collection query.
     */
    private String title;
    private View footerView;
    private LinearLayout bottomLayout;
    public AppDetailsHelper productHelper;
    /**
     * Sort sheet opened by SortClickListener; SortAdapter closes it after a sort is applied
     * online.
     */
    private BottomSheetDialog bottomSheetDialog;
    /**
     * Blocking "please wait" dialog shown while the add-to-cart flow fetches full product details.
     */
    private AlertDialog loadingDialog;
    private RecyclerView categoryRecyclerView;
    private RelativeLayout categoryLayout;
    /**
     * True when the category strip is shown; the adapter then adds a header row at position 0, so
     * every products index is at least one less than its adapter position.
     */
    private boolean hasCategoryList;
    /**
     * Maps an adapter position to the promo JSON shown there. loadConfiguration builds it with at
     * most one entry, at key 1 when the strip is shown and 0 otherwise; its size becomes the
     * adapter's footerCount and is subtracted when positions are mapped to products.
     */
    private HashMap<Integer, JSONObject> collectionJsonMap;
    private JSONObject layoutJson;
    /**
     * Metafield identifiers gathered from the reviews config and the promo config, deduplicated
     * after each merge; when non-empty, each loaded page gets its metafields through
     * refreshProducts or the equivalent call.
     */
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    /**
     * Metafields returned by the collection queries as object3 and read by addMetaFieldView when a
     * promo row is bound; set to null when a reply carries none.
     */
    private ArrayList<MetaFieldModel> metaFields;
    private IntegrationsModel primaryIntegration;
    private IntegrationsModel secondaryIntegration;
    private LayoutInflater inflater;
    /**
     * When true, the search-service routes also call loadProductDetails on each page they receive.
     */
    private boolean fetchMetafields;
    /**
     * Holder of the list; its margins leave room for the sort/filter bar on the side named by the
     * stored position.
     */
    private LinearLayout contentContainer;
    /**
     * Bottom copy of the sort/filter bar; updateBottomLayoutVisibility shows only one of this and
     * topLayout.
     */
    private LinearLayout bottomSortLayout;
    private LinearLayout topLayout;
    private RelativeLayout buttonsLayout, emptyLayout;
    /**
     * The category being listed; taken from the intent or the tapped strip item, and read by every
     * query in fetchFilteredProducts for its id, handle, tags and sort order.
     */
    private CategoryModel category;
    /**
     * Filter definitions shown on the filter screen and returned from it; values_selected_count on
     * any entry decides filtersApplied.
     */
    private ArrayList<FilterModel> filters;
    private ImageView filterImage;
    private ImageView filterIcon;
    /**
     * The error screen view, also held as emptyLayout.
     */
    private RelativeLayout bottomBar;
    private TextView emptyTitleView;
    private TextView emptyMessageView;
    private Button retryButton;
    private Animation clickAnimation;
    private boolean isSortLoaded;
    private boolean isFilterLoaded;
    /**
     * Image settings from the app config; its view type ("square", "vertical" or other) picks item
     * sizes, and a positive half width replaces defaultImageWidth.
     */
    private ImageConfigModel imageConfig;
    /**
     * Width in pixels for ordinary product images and grid cells; 240 unless the image config
     * gives a positive half width.
     */
    private int defaultImageWidth;
    /**
     * Display width, used for full-width (type 3) rows and the size of their image requests.
     */
    private int bannerWidth;
    private View buttonsDivider;
    /**
     * Set only for the "LIMESPOT" tag in onServiceConnected; its id and extra details go into
     * requests and analytics bundles.
     */
    private LayoutModel layoutModel;
    private boolean isLayoutLoaded;
    Utility utility;
    /**
     * Reply target passed with every service request; replies are delivered to IncomingHandler.
     */
    private Messenger messenger;
    /**
     * Central spinner shown until the first page arrives; the footer spinner covers later pages.
     */
    private DotProgressBar progressBar;
    private LinearLayout sortLayout = null;
    private LinearLayout filterBar = null;
    TextView titleView = null;
    TextView subtitleView = null;
    SortClickListener sortClickListener = null;
    /**
     * The sort dialog, kept so its choice handler can dismiss it.
     */
    AlertDialog loadingDialog2 = null;
    FilterClickListener filterClickListener = null;
    /**
     * Index into sortItems of the active sort, or -1 when none is chosen; the sort dialog and
     * sheet use it to mark the checked entry.
     */
    private int selectedSortIndex = -1;
    /**
     * Products shown so far, across all loaded pages; adapter rows map onto it after subtracting
     * the header and promo rows.
     */
    private ArrayList<ProductModel> products = null;
    /**
     * Sort options from the code 12 reply; empty until that reply arrives, and SortClickListener
     * ignores taps while it is empty.
     */
    private ArrayList<SortItems> sortItems = null;
    /**
     * Chooses grid or list item layouts, image sizes and which layout manager onScrolled reads.
     */
    private boolean gridMode = true;
    private ProductAdapter productAdapter = null;
    private String lastCursor = "";
    /**
     * True from loadProducts until a reply reaches showProducts or handleProductResponse; the
     * scroll listener and handleSortOptions skip new requests while it is set.
     */
    private boolean isLoading = false;
    /**
     * Set from each reply's end flag; once true the scroll listener stops asking for pages until a
     * later reply clears it.
     */
    private boolean isLastPageLoaded = false;
    /**
     * Id of the listed collection; compared with reply ids to drop results for another category,
     * and sent in analytics bundles.
     */
    private String categoryId = "";
    /**
     * Sort key passed to every product query; empty means the collection's default order.
     */
    private String sortBy = "";
    /**
     * Whether out-of-stock products are listed; refreshed from config and from product replies,
     * and passed on to the variant chooser.
     */
    private boolean showOutOfStock = true;
    /**
     * From preferences; switches several backgrounds to their transparent colour variants.
     */
    private boolean transparentBackground = false;
    private boolean isSearchFiltered = false;
    private int selectedFilterIndex = -1;
    /**
     * True when at least one filter value is selected; keeps the sort/filter bar visible and picks
     * the no-results text.
     */
    private boolean filtersApplied = false;
    /**
     * Stops the offline toast from repeating on every scroll event near the end of the list;
     * cleared when the user scrolls back.
     */
    boolean hasShownNetworkError = false;
    private long lastClickTime = 0L;
    /**
     * The "TAG" extra from the opening intent; "LIMESPOT" routes loading and retry through message
     * code 59 instead of the sort-options request.
     */
    private String layoutType2 = "";
    String sourceScreen = "";
    private String page = "1";
    /**
     * Full-width rhythm from the stored grid setting "after"; -1 keeps every product row in one
     * column.
     */
    private int fullSpanEvery = -1;
    private boolean canLoadMore = true;
    private boolean showSortButton = true;
    private boolean showFilterButton = true;
    private int spanOffset = 0;
    /**
     * Read from the "show_default_variant_only" key and passed to the collection queries and to
     * metafield loading.
     */
    private boolean isFirstLoad;
    /**
     * Categories for the horizontal strip, taken from the intent; the strip appears only when
     * there are two or more.
     */
    private ArrayList<CategoryModel> categories = new ArrayList<>();
    private int selectedCategoryPosition = 0;
    private boolean isCategoryFiltered = false;
    /**
     * Styling variant for the sort and filter bar: "version_1" tints the active control,
     * "version_2" makes its label bold.
     */
    private String layoutId = "version_1";
    /**
     * Storefront filters for the "shopify_filters" integration; rebuilt on every fetch.
     */
    private ArrayList<Storefront.ProductFilter> productFilters = null;
    /**
     * Reloads configuration and settings when "init_update_broadcast" is sent locally; registered
     * in onCreate and unregistered in onDestroy.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadConfiguration();
            refreshSettings();
        }
    };

    /**
     * The receiver is unregistered here so the activity is not held after it is destroyed.
     * isActivityActive is cleared, and currentInstance is cleared if it still points to this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActivityActive = false;
        if (currentInstance == this)
            currentInstance = null;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    }

    /**
     * Sets up views, layout managers, listeners and the reply handler but does not request
     * products; loading begins in onServiceConnected. Later steps depend on the order here: the
     * strip and hasCategoryList are set before loadConfiguration, which places the promo row after
     * the header, and layoutId is read before applyLayoutMargins, which branches on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        AnalyticsLogger.log("PLPg-onCreate");

        // Created before the scroll listener, which compares positions against products.size().
        products = new ArrayList<>();
        title = getTitle().toString();
        cartManager = AppDataHandler.getInstance(this);
        // Default cell width in pixels. With a half width of 0 in the image config the 240 stays;
        // with 180 every ordinary image is requested and laid out at 180 by 180.
        defaultImageWidth = 240;
        // Created once and reused by the add-to-cart flow while full product details are fetched.
        if (loadingDialog == null) {
            loadingDialog = DialogHelper.INSTANCE.createLoadingDialog(this, getString(R.string.please_wait), getLayoutInflater());
        }
        currentInstance = this;
        isActivityActive = true;
        if (AppConfig.settings.getImageConfigModel() != null) {
            imageConfig = AppConfig.settings.getImageConfigModel();
            int width = imageConfig.getHalf_width_px();
            if (width > 0)
                defaultImageWidth = imageConfig.getHalf_width_px();
        }
        Intent data = getIntent();
        // The strip is shown only when this list is non-null with at least two entries, which the
        // check below enforces.
        if (data.hasExtra(getString(R.string.horizontal_category_list))) {
            categories = data.getParcelableArrayListExtra(getString(R.string.horizontal_category_list));
        }
        // Preference key is the listing tag followed by "is_transparent_bg"; false when unset.
        transparentBackground = appPreferences.getBoolean(getString(R.string.tag_analytics_plp)+"is_transparent_bg", false);
            // Width for full-width rows; loadCustomProductImage requests images at this size.
            bannerWidth = analyticsTracker.getDisplayWidth();

        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // One footer view for the whole list; ProductAdapter wraps it in its only
        // FooterViewHolder, and the pagination code drives its spinner and text.
        footerView = inflater.inflate(R.layout.home_page_footer, productRecyclerView, false);
        footerProgressBar = (DotProgressBar) footerView.findViewById(R.id.home_screen_collections_popular_product_progress);
        emptyStateView = (TextView) footerView.findViewById(R.id.home_screen_collections_popular_product_ends_textview);


        categoryRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_category_list);
        categoryLayout = (RelativeLayout) findViewById(R.id.relative_layout_category_list);
        // Drawn above its siblings so the list does not cover the strip.
        categoryLayout.bringToFront();
        // A single category offers nothing to switch to, so the strip appears only for two or
        // more; the header row and the position shift follow from hasCategoryList.
        if (categories != null && categories.size() > 1) {
            categoryLayout.setVisibility(View.VISIBLE);
            hasCategoryList = true;
            setupCategoryList();
        }
        productRecyclerView = (RecyclerView) findViewById(R.id.product_recyclerview);
        gridLayoutManager = new PAGridLayoutManager(this, 2);
        // Header and footer rows span both columns; other rows go through getSpanSize, which
        // follows the same rhythm as getItemViewType so that type 3 rows get both spans.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (productAdapter.isHeaderPosition(position) || productAdapter.isFooterPosition(position))
                    return gridLayoutManager.getSpanCount();
                else {
                    return ProductActivity.this.getSpanSize(position);
                }

            }
        });
        listLayoutManager = new PAGridLayoutManager(this, 1);
        productRecyclerView.setLayoutManager(gridLayoutManager);
        // Row changes do not resize the RecyclerView itself.
        productRecyclerView.setHasFixedSize(true);
        utility = Utility.getInstance(getApplicationContext());
        RelativeLayout rlLoaderContainer = (RelativeLayout) footerView.findViewById(R.id.rlLoaderContainer);
        // Transparent theme: the footer loader and the category strip get solid listing colours so
        // they stay readable.
        if (transparentBackground) {
            rlLoaderContainer.setBackgroundColor(getResources().getColor(R.color.pdp_background_color_transparent));
            categoryLayout.setBackgroundColor(getResources().getColor(R.color.plp_background_color));
                   }
        // Local broadcast, so only senders inside this app reach refreshReceiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver,new IntentFilter("init_update_broadcast"));
        // The listener shows or hides categoryLayout as the list scrolls and forwards each scroll
        // to this callback, which handles pagination; it is kept in paginationListener so its
        // state can be reset.
        productRecyclerView.addOnScrollListener(paginationListener = new RecyclerViewUtils.ShowHideToolbarOnScrollingListener(categoryLayout, new OnScrollCallback() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                int lastVisibleItem = 0;

                // Lookahead of three rows. With 20 products, a last visible position of 17 gives
                // 20, which meets products.size() and asks for the next page. Adapter positions
                // include header and promo rows while products.size() does not, so those rows make
                // the request come a little earlier.
                if (gridMode)
                    lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition() + 3;
                else
                    lastVisibleItem = listLayoutManager.findLastVisibleItemPosition() + 3;

                // Load the next page when the end of the list comes near
                if (lastVisibleItem >= products.size()) {
                    try {
                        // Only one page request at a time, and none after the end flag; both flags
                        // are set back by the replies.
                        if (!isLoading && !isLastPageLoaded) {
                            if (emptyStateView.getVisibility() == View.VISIBLE) {
                                emptyStateView.setVisibility(View.GONE);
                            }
                            if (connectivityChecker.isConnected()) {
                                // On the first page loadProducts shows the central progressBar, so
                                // the footer spinner is used only when products are already on
                                // screen.
                                if (products.size() > 0)
                                    footerProgressBar.setVisibility(View.VISIBLE);
                                if (emptyStateView.getVisibility() == View.VISIBLE) {
                                    emptyStateView.setVisibility(View.GONE);
                                }
                                loadProducts();
                            } else {
                                // Offline: no request is sent; the footer shows the error text and
                                // the toast appears once until the user scrolls away from the end.
                                footerProgressBar.setVisibility(View.GONE);
                                emptyStateView.setText(R.string.popular_product_end_error);
                                emptyStateView.setVisibility(View.VISIBLE);
                                if (!hasShownNetworkError) {
                                    showMessage(getString(R.string.check_internet));
                                    hasShownNetworkError = true;
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Reported and otherwise ignored so a scroll event does not end the
                        // screen.
                        e.printStackTrace();
                        new ErrorReportTask(ProductActivity.this, e, ErrorTags.ERROR_TYPE, ErrorTags.ERROR_LEVEL, getClass().getSimpleName()).execute();
                    }

                } else {
                    // Re-arms the offline toast for the next time the end of the list comes into
                    // view.
                    hasShownNetworkError = false;
                    footerProgressBar.setVisibility(View.GONE);
                }

            }

        }));
        progressBar = (DotProgressBar) findViewById(R.id.product_image_progressBar);
        // The handler is created on the main thread in onCreate, so service replies are processed
        // there and may touch views.
        messenger = new Messenger(new IncomingHandler());
        sortItems = new ArrayList<>();

        sortLayout = (LinearLayout) findViewById(R.id.linear_layout_sort);
        filterBar = (LinearLayout) findViewById(R.id.linear_layout_filter);
        titleView = (TextView) findViewById(R.id.textView_sort);
        subtitleView = (TextView) findViewById(R.id.textView_filter);
        filterImage = (ImageView) findViewById(R.id.imageview_filter_img);
        filterIcon = (ImageView) findViewById(R.id.imageview_sort_img);
        // One listener instance on both the layout and its label, so either tap opens the sort
        // choices.
        sortLayout.setOnClickListener(sortClickListener = new SortClickListener());
        titleView.setOnClickListener(sortClickListener);
        // Same pairing for the filter control.
        filterBar.setOnClickListener(filterClickListener = new FilterClickListener());
        subtitleView.setOnClickListener(filterClickListener);
        productHelper = AppDetailsHelper.getInstance();
        bottomBar = (RelativeLayout) findViewById(R.id.error_screen_view);
        // The error screen view is held under two names; showing or hiding either affects the same
        // view.
        emptyLayout = bottomBar;
        emptyTitleView = (TextView) findViewById(R.id.error_screen_title);
        emptyMessageView = (TextView) findViewById(R.id.error_screen_description);
        retryButton = (Button) findViewById(R.id.error_screen_retry_btn);
        // Bounce played on the retry button after each tap.
        clickAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce);
        bottomSortLayout = (LinearLayout) findViewById(R.id.line_layout_transparent);
        topLayout = (LinearLayout) findViewById(R.id.line_layout_top);
        contentContainer = (LinearLayout) findViewById(R.id.layout_products);
        bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
        buttonsLayout = (RelativeLayout) findViewById(R.id.linear_layout_buttons);
        buttonsDivider = findViewById(R.id.linear_layout_buttons_divider);
        // When true, search-integration pages also fetch full product details through
        // loadProductDetails.
        fetchMetafields = appPreferences.getBoolean(getString(R.string.tag_shopify_currency), false);

        // Retry repeats the request that starts the screen: for the "LIMESPOT" tag a code 59
        // request with the layout model's id and details, a code that IncomingHandler routes to
        // handleProductResponse; otherwise a code 12 request, routed to handleSortOptions, which
        // then loads products. Offline, the error screen stays with the connection message.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.log("PLPg-error_screen_retry_btn");
                bottomBar.setVisibility(View.GONE);
                productRecyclerView.setVisibility(View.INVISIBLE);
                if (connectivityChecker.isConnected()) {
                    progressBar.setVisibility(View.VISIBLE);
                    // layoutModel is assigned in onServiceConnected for this tag, so this branch
                    // relies on that having run.
                    if (layoutType2.equals("LIMESPOT")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("TAG", "LIMESPOT");
                        if (!TextUtils.isEmpty(layoutModel.getExtra_details()))
                            bundle.putString(getString(R.string.type), layoutModel.getExtra_details());
                        bundle.putString("ID", layoutModel.getId());
                        bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.source_screen_plp));
                        sendServiceRequest(59, bundle);
                    } else {
                        Bundle bundle = new Bundle();
                        sendServiceRequest(12, bundle);
                    }
                }else {
                    progressBar.setVisibility(View.GONE);
                    showErrorMessage(getString(R.string.check_internet));
                }
                v.startAnimation(clickAnimation);

            }

        });
        // Read before applyLayoutMargins, which branches on it.
        layoutId = appPreferences.getString("layout_id", "version_1");
        // loadConfiguration reads hasCategoryList, set above, to place the promo row.
        loadConfiguration();
        applyLayoutMargins();
        categoryRecyclerView.bringToFront();

    }

    /**
     * Run by the refresh broadcast after loadConfiguration. Rereads the image width, layout id,
     * transparency and out-of-stock rule, and reclaims the static instance for this activity.
     */
    private void refreshSettings() {
        currentInstance = this;
        isActivityActive = true;
        if (AppConfig.settings.getImageConfigModel() != null) {
            imageConfig = AppConfig.settings.getImageConfigModel();
            int width = imageConfig.getHalf_width_px();
            if (width > 0)
                defaultImageWidth = imageConfig.getHalf_width_px();
        }
        applyLayoutMargins();
        layoutId = appPreferences.getString("layout_id", "version_1");
        transparentBackground = appPreferences.getBoolean(getString(R.string.tag_analytics_plp)+"is_transparent_bg", false);
        // Out-of-stock rule read through Utility with the listing key.
        showOutOfStock = Utility.getInstance(getApplicationContext())
                .showOutOfStockProducts(getString(R.string.show_out_of_stock_products_plp));

    }

    /**
     * Builds the horizontal category strip. The adapter gets the current categoryId to mark the
     * active item, and a tap on another item switches the whole screen to that category.
     */
    private void setupCategoryList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        categoryRecyclerView.setLayoutManager(linearLayoutManager);

        Intent intent = getIntent();
        // The id is read here as well because the strip is built in onCreate, before
        // onServiceConnected reads the same extra.
        if (intent.hasExtra("ID")) {
            categoryId = intent.getStringExtra("ID");
        }

        CategoryListAdapter adapter = new CategoryListAdapter(this, categories, categoryId, new ItemClickListener() {
            @Override
            public void onClicked(View view, int position) {
                String str_category_id = categories.get(position).getCategory_id();
                boolean check = true;
                // Tapping the category that is already listed does nothing.
                if (!TextUtils.isEmpty(categoryId) && categoryId.equals(str_category_id)) {
                    check = false;
                }
                if (check) {
                    // Switching category: the tapped model becomes category so
                    // fetchFilteredProducts queries it, and filters and sort are cleared because
                    // they belonged to the previous collection.
                    category = categories.get(position);
                    ProductActivity.this.setToolbarTitle(Html.fromHtml(category.getCategory_name()));
                    categoryId = categories.get(position).getCategory_id();
                    isCategoryFiltered = false;
                    //Clearing filters
                    if (filters != null)
                        filters.clear();
                    filtersApplied = false;
                    sortBy = "";
                    selectedSortIndex = -1;
                    updateFilterStyle();
                    updateSortStyle();
                    // Resetting needs an adapter to notify; before the first page arrives there is
                    // nothing to clear.
                    if (productAdapter != null)
                        resetProductList();
                    if (connectivityChecker.isConnected()) {
                        emptyStateView.setVisibility(View.GONE);
                        bottomBar.setVisibility(View.GONE);
                        loadProducts();
                        // Keeps the tapped item in view after the switch.
                        categoryRecyclerView.scrollToPosition(position);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        showErrorMessage(getString(R.string.check_internet));
                    }
                }
            }
        }, transparentBackground);

        LinearLayoutManager horizontalLayoutManagaer =
                new LinearLayoutManager(ProductActivity.this, LinearLayoutManager.HORIZONTAL, false);
        categoryRecyclerView.setLayoutManager(horizontalLayoutManagaer);
        categoryRecyclerView.setAdapter(adapter);
        // Finds the strip index of the current category, ignoring case; with no break the last
        // match wins, and 0 stays when none matches.
        for (int i = 0; i < categories.size(); i++) {
            if (categoryId.equalsIgnoreCase(categories.get(i).getCategory_id())) {
                    selectedCategoryPosition = i;
            }
        }
        // Brings the active category into view when the screen opens.
        categoryRecyclerView.scrollToPosition(selectedCategoryPosition);
    }

    /**
     * Returns the column span for a product or promo row. With fullSpanEvery at -1 only promo rows
     * take two columns. Otherwise index starts at position + 1, drops one for the header and, for
     * non-promo rows, the number of promo rows; a multiple of fullSpanEvery + 1 spans two.
     * Example: fullSpanEvery 4, header, promo at 1: position 5 gives 6 - 1 - 1 = 4, one column;
     * position 6 gives 5 and spans two.
     */
    private int getSpanSize(int position) {
        int spanSize = -1;
        if (fullSpanEvery == -1) {
            spanSize = getItemSpan(position);
        } else {
            int index = position + 1;
            if (hasCategoryList) index--;
            if (collectionJsonMap != null && collectionJsonMap.size() > 0) {
                if (!collectionJsonMap.containsKey(position))
                    index = index - collectionJsonMap.size();
            }
            if (index % (fullSpanEvery + 1) == 0) {
                spanSize = 2;
            } else {
                spanSize = getItemSpan(position);
            }
        }
        return spanSize;
    }

    /**
     * Promo positions fill the row; product rows take one of the two columns.
     */
    private int getItemSpan(int position) {
        if (collectionJsonMap != null && collectionJsonMap.containsKey(position)) {
            return 2;
        } else {
            return 1;
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Hides the grid/list toggle and shows the cart with its live count. The cart view comes from
     * the menu item's action view, so cartCountView exists only after the menu has been prepared,
     * and updateCartCount checks for that.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItemGridListView = menu.findItem(R.id.action_product_grid_list_view);
        MenuItem menuItemCart = menu.findItem(R.id.action_cart);
        menuItemGridListView.setVisible(false);
        menuItemCart.setVisible(true);
        View myCartView = menuItemCart.getActionView();
        cartCountView = (TextView) myCartView.findViewById(R.id.cart_custom_menu_textView);
        updateCartCount();
        // Opens the cart feature inside MainActivityContainer; the feature name comes from the
        // analytics config and "container_id" is passed as "2".
        myCartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AnalyticsLogger.log("PLPg-cart_custom_menu_textView-setOnClickListener");
                    JSONObject extraParams = new JSONObject();
                    extraParams.put("feature_name", analyticsTracker.getFeatureName(getString(R.string.config_shop_cart)));
                    extraParams.put("container_id", "2");
                    Intent mainIntent = new Intent(getApplicationContext(), MainActivityContainer.class);
                    mainIntent.putExtra("feature_details", extraParams.toString());
                    startActivity(mainIntent);
                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                } catch (Exception e) {
                    new ErrorReportTask(ProductActivity.this, e, ErrorTags.ERROR_TYPE, ErrorTags.ERROR_LEVEL, getClass().getSimpleName()).execute();
                }
            }
        });
        return true;
    }

    /**
     * Counts cart lines, not units: two lines with three units each show 2. A null or empty cart
     * clears the text. Called after each successful cart reply.
     */
    private void updateCartCount() {
        if (cartCountView != null) {
            ArrayList<ShoppingCartItem> itemList = getCartItems();
            if (itemList != null && itemList.size() > 0) {
                cartCountView.setText(String.format(getString(R.string.product_activity_cart_count), itemList.size()));
            } else {
                cartCountView.setText("");
            }
        }
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        com.brivadex.logging.AnalyticsLogger.log("PLPg-onActivityResult-requestCode-" + requestCode);
        // Request 101 is the filter screen started by FilterClickListener. A returned "sort_order"
        // replaces sortBy even when no filter list comes back.
        if (requestCode == 101) {
            if (data != null) {
                if (data.hasExtra("sort_order")) {
                    sortBy = data.getStringExtra("sort_order");
                }
                // A returned list means filters were applied or changed: filtersApplied becomes
                // true when any filter has a selected value. Example: counts 0, 2, 0 stop at the
                // second entry with true; all zeros give false. The list is then emptied and page
                // one requested with the new filters.
                if (data.hasExtra(getString(R.string.list))) {
                    filters = data.getParcelableArrayListExtra(getString(R.string.list));
                    if (filters != null && filters.size() > 0) {
                        final int length = filters.size();
                        int count = 0;
                        boolean list = false;
                        for (int i = 0; i < length; i++) {
                            count = filters.get(i).getValues_selected_count();
                            if (count > 0) {
                                list = true;
                                break;
                            }
                        }
                        filtersApplied = list;
                    } else {
                        filtersApplied = false;
                    }
                    resetProductList();
                    loadProducts();
                    footerProgressBar.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.GONE);
                    emptyStateView.setVisibility(View.GONE);
                    updateFilterStyle();
                } else {
                    // Without a returned list the flag is cleared only when no filters are held;
                    // existing filters keep their state.
                    if (filters != null && filters.size() != 0)
                        ;
                    else {
                        filtersApplied = false;
                        updateFilterStyle();
                    }
                }
            }

        }
        // Request 201 is the login that a wishlist tap asked for: once it returns with a
        // logged-in customer, the tapped product is added through message 10, tagged with the
        // listing screen, and its row is refreshed when the reply comes.
        if (requestCode == 201 && Utility.getInstance(getApplicationContext()).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
            // clickedPosition is the products index stored by the wishlist tap. The code 10 reply
            // goes to refreshPromoItem, which turns that index into an adapter position and
            // redraws only that row.
            final Bundle bundle = new Bundle();
            bundle.putString("TAG", getString(R.string.add));
            bundle.putParcelable(getString(R.string.wish_list), products.get(clickedPosition));
            bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
            sendServiceMessage(10, bundle);
        }

    }

    /**
     * Emptied by resetProductList and logged with each page request.
     */
    private String pageNumber = "";
    /**
     * Debug builds time each visit: set in onResume, read in onPause.
     */
    private long lastRefreshTime = 0L;

    /**
     * When true, the toolbar subtitle shows how many products are loaded.
     */
    private boolean showItemCount = false;

    /**
     * Shows whether a sort is active. "version_1" tints the label and icon with the selected
     * colour, "version_2" bolds the label; other layout ids leave the control unchanged. Called
     * after every sort change, so it must follow the update to selectedSortIndex.
     */
    private void updateSortStyle() {
        try {
            if (!TextUtils.isEmpty(layoutId)) {
                if (layoutId.equalsIgnoreCase("version_1")) {
                    if (selectedSortIndex != -1) {
                        titleView.setTextColor(getResources().getColor(R.color.sort_filter_selected_text_color));
                        filterIcon.setColorFilter(getResources()
                                .getColor(R.color.sort_filter_selected_text_color));

                    } else {
                        titleView.setTextColor(getResources().getColor(R.color.sort_filter_text_color));
                        filterIcon.setColorFilter(getResources()
                                .getColor(R.color.sort_filter_text_color));
                    }
                }
                if (layoutId
                        .equalsIgnoreCase("version_2")) {
                    if (selectedSortIndex != -1) {
                        titleView.setTypeface(AppConfig.typeface, Typeface.BOLD);
                    } else {
                        titleView.setTypeface(AppConfig.typeface, Typeface.NORMAL);

                    }
                }
            }

        } catch (final Exception e) {
            new ErrorReportTask(ProductActivity.this, e, ErrorTags.primary,
                    ErrorTags.secondary, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Same styling rule for the filter control, driven by filtersApplied instead of the sort
     * index.
     */
    private void updateFilterStyle() {
        try {
            if (!TextUtils.isEmpty(layoutId)) {
                if (layoutId.equalsIgnoreCase("version_1")) {
                    if (filtersApplied) {
                        subtitleView.setTextColor(getResources().getColor(R.color.sort_filter_selected_text_color));
                        filterImage.setColorFilter(getResources()
                                .getColor(R.color.sort_filter_selected_text_color));

                    } else {
                        subtitleView.setTextColor(getResources().getColor(R.color.sort_filter_text_color));
                        filterImage.setColorFilter(getResources()
                                .getColor(R.color.sort_filter_text_color));
                    }

                }
                if (layoutId
                        .equalsIgnoreCase("version_2")) {
                    if (filtersApplied) {
                        subtitleView.setTypeface(AppConfig.typeface, Typeface.BOLD);
                    } else {
                        subtitleView.setTypeface(AppConfig.typeface, Typeface.NORMAL);
                    }
                }
            }

        } catch (final Exception e) {
            new ErrorReportTask(ProductActivity.this, e, ErrorTags.primary,
                    ErrorTags.secondary, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Redraws all rows so cart and wishlist changes made on other screens appear here.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (productAdapter != null) {
            productAdapter.notifyDataSetChanged();
        }
        com.brivadex.logging.AnalyticsLogger.log("PLPg-onResume");
        if (AppConfig.Debug.enabled)
            lastRefreshTime = System.currentTimeMillis();
        sendScreenAnalytics();
    }


    /**
     * In debug builds, reports time spent on the listing with a code 59 request. Only the seconds
     * within the current minute are kept: 65 s gives 5, which is not above 5 and is skipped; 70 s
     * gives 10 and is reported.
     */
    @Override
    protected void onPause() {
        super.onPause();
        long sec = 0;
        if (AppConfig.Debug.enabled) {
            final long mills = (System.currentTimeMillis() - lastRefreshTime);
            sec = (mills / 1000) % 60;
            if (sec > 5) {

                final Bundle bundle = new Bundle();
                // The bundle carries the collection id, the source page (the category tag when
                // none was passed) and, for layouts of that type, their extra details.
                bundle.putString("TAG", "LIMESPOT");
                bundle.putString(getString(R.string.type), "ACTIVTY_LOG");
                bundle.putString("ID", categoryId);
                bundle.putString("CollectionTimeSpend", String.valueOf(sec));
                if (TextUtils.isEmpty(sourcePage)) {
                    bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_category));
                } else
                    bundle.putString("SOURCE PAGE", sourcePage);

                if (layoutModel != null
                        && layoutModel.getType().equals("limespot")) {
                    if (!TextUtils.isEmpty(layoutModel.getExtra_details())) {
                        bundle.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                    }
                }
                bundle.putString("ACTIVTY_LOG", "CollectionTimeSpend");
                sendServiceMessage(59, bundle);
            }
        }
    }

    // screen analytics
    private void sendScreenAnalytics() {
        try {
            // Screen-view event naming the listing feature and the "screens" action, with the
            // platform macro.
            final JSONObject jsonObject = new JSONObject();
            final String screenName = getString(R.string.tag_analytics_productlisting);
            jsonObject.put(getString(R.string.tag_analytics_feature_name), screenName);
            jsonObject.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            final HashMap<String, Object> macrosMap = new HashMap<String, Object>();
            macrosMap.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            AnalyticsTracker.logScreenView(macrosMap, jsonObject);
        } catch (final Exception e) {
            new ErrorReportTask(ProductActivity.this, e, AppConfig.appDetails.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Single-choice dialog of sort names, used when the sorting layout id is "version_1". The
     * current selectedSortIndex is pre-checked, and -1 checks nothing.
     */
    private void showSortDialog() {
        final ArrayList<String> lst = new ArrayList<String>();
        for (int i = 0; i < sortItems.size(); i++) {
            lst.add(sortItems.get(i).getName());
        }
        final CharSequence[] cs = lst.toArray(new CharSequence[lst.size()]);
        AlertDialog.Builder alertDialogBuilder;
        // Material light alert theme on Lollipop and later; the default builder theme before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialogBuilder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            alertDialogBuilder = new AlertDialog.Builder(this);
        }


        alertDialogBuilder.setTitle(getString(R.string.sort));
        alertDialogBuilder.setSingleChoiceItems(cs, selectedSortIndex,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog,
                                        final int itemPosition) {
                        com.brivadex.logging.AnalyticsLogger.log("PLPg-createSortOptionDialog-setSingleChoiceItems-itemPosition-" + itemPosition);
                        if (connectivityChecker.isConnected()) {
                            // selectedSortId holds the previous choice's id. When it equals the
                            // new choice's sort_by the sort is turned off: sortBy becomes empty
                            // and the index -1. Picking again therefore clears the sort only where
                            // an item's id and sort_by are the same string.
                            String selectedSortId = "";
                            if (selectedSortIndex != -1) {
                                selectedSortId = sortItems.get(selectedSortIndex).getId().toString();
                                selectedSortIndex = itemPosition;
                            } else {
                                selectedSortIndex = itemPosition;
                            }
                            sortBy = sortItems.get(selectedSortIndex)
                                    .getSort_by();
                            if (!TextUtils.isEmpty(selectedSortId)
                                    && selectedSortId
                                    .equalsIgnoreCase(sortBy)) {
                                sortBy = "";
                                selectedSortIndex = -1;
                            }
                            // Hide the list, show the central spinner, then empty and load page
                            // one; resetProductList must run first so the new order is not
                            // appended to the old one.
                            progressBar.setVisibility(View.VISIBLE);
                            productRecyclerView.setVisibility(View.GONE);
                            footerProgressBar.setVisibility(View.GONE);
                            resetProductList();
                            loadProducts();
                            if (!TextUtils.isEmpty(sortBy)) {
                                showMessage(getString(R.string.sort_select_message)
                                        + "  "
                                        + sortItems.get(selectedSortIndex).getName());
                            }
                            // Analytics records the tapped label even when the tap cleared the
                            // sort.
                            sendSortAnalytics(cs[itemPosition].toString());

                        } else {
                            showMessage(getString(R.string.internet_unavailble));
                        }
                        // Dismissed whether or not the device was online.
                        loadingDialog2.dismiss();
                        updateSortStyle();
                    }
                });

        loadingDialog2 = alertDialogBuilder.create();
        // Animation applied to the dialog window before it is shown.
        loadingDialog2.getWindow().getAttributes().windowAnimations = R.style.sortDialogAnimation;
        loadingDialog2.show();
    }


    /**
     * Empties the list ahead of a new first page. stopScroll keeps a running fling from driving
     * pagination on the emptied list. isLastPageLoaded is not touched here; the next reply sets
     * it. Exceptions are swallowed.
     */
    private void resetProductList() {
        try {
            if (productRecyclerView != null)
                productRecyclerView.stopScroll();
            paginationListener.reset();
            products.clear();
            pageNumber = "";
            if (productAdapter != null) {
                productAdapter.notifyDataSetChanged();
            }

        } catch (final Exception e) {

        }

    }

    // sort analytics
    private void sendSortAnalytics(final String sortOption) {
        try {
            final JSONObject jsonObject = new JSONObject();
            // Event for a sort choice; the macros carry the chosen label, the platform names and a
            // send_nothing value of "1".
            jsonObject.put(getString(R.string.tag_analytics_feature_name),
                    getString(R.string.tag_analytics_productlisting));
            jsonObject.put(getString(R.string.tag_analytics_action),
                    getString(R.string.action_product_sort));
            final HashMap<String, Object> macrosMap = new HashMap<String, Object>();
            macrosMap.put(getString(R.string.tag_analytics_macro_send_nothing), String.valueOf(1));
            macrosMap
                    .put(getString(R.string.tag_analytics_macro_platform),
                            getString(R.string.tag_analytics_macro_value_platform));
            macrosMap.put(getString(R.string.tag_analytics_macro_ecom_platform),
                    getString(R.string.tag_analytics_macro_value_ecom_platform));
            macrosMap.put(
                    getString(R.string.tag_analytics_macro_sorting_option),
                    sortOption);
            AnalyticsTracker.logEvent(macrosMap, jsonObject);
        } catch (final Exception e) {

            new ErrorReportTask(ProductActivity.this, e,
                    ErrorTags.primary, ErrorTags.secondary,
                    getClass().getSimpleName()).execute();
        }

    }

    /**
     * Shows products delivered with a search intent. The list in the extras replaces products
     * instead of being appended; an absent or empty list closes the screen with the back
     * transition.
     */
    private void handleSearchIntent(final Intent intent) {
        try {
            if (intent.hasExtra(getString(R.string.title))) {
                title = intent.getStringExtra(getString(R.string.title));

            }
            // The title falls back to the activity title read in onCreate when the intent has
            // none.
            setScreenTitle(title);
            final Bundle extras = intent.getExtras();
            // The product list is read from the extras under the product_list key.
            products = extras.getParcelableArrayList(getResources().getString(R.string.product_list));
            if (products != null && products.size() > 0) {
                // Creates the adapter on first use, otherwise notifies it.
                invalidateProductList(false);


                if (products.size() > 0) {
                    if (showItemCount) {
                        toolbar.setSubtitle(products.size() + " items");
                    }
                    productAdapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            } else {
                finish();
                overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
            }

        } catch (final Exception e) {
            new ErrorReportTask(ProductActivity.this, e, ErrorTags.primary,
                    ErrorTags.secondary, getClass().getSimpleName()).execute();
        }

    }


    /**
     * Plays the reverse slide of the one used when this screen was opened.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);

    }

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        com.brivadex.logging.AnalyticsLogger.log("PLPg-onNewIntent");
        // Only search intents are handled; any other new intent leaves the current listing as it
        // is.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            handleSearchIntent(intent);
        }
    }

    /**
     * Source screen passed by the caller; when empty, bundles use the category tag instead.
     */
    String sourcePage = "";

    /**
     * Starts loading once the service is bound, because requests go through it. Search intents
     * show their products directly. Otherwise the category, title, source and tag come from the
     * intent; the "LIMESPOT" tag sends one code 59 request, and other tags send code 34 (filter
     * flags, to handleFilterFlags) and code 12 (sort options, to handleSortOptions, which then
     * loads the first page).
     */
    @Override
    protected void onServiceConnected(final ComponentName componentName,
                                      final IBinder service) {
        final Intent intent = getIntent();
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            handleSearchIntent(intent);
        } else {
            categoryId = intent.getStringExtra("ID");
            if (intent.hasExtra(getString(R.string.categorymodel))) {
                category = intent.getParcelableExtra(getString(R.string.categorymodel));
                // A category with an id loses its handle, so fetchFilteredProducts takes the
                // id-based route; where a handle is needed it is looked up by id and stored back.
                if (!TextUtils.isEmpty(category.getCategory_id())) {
                    category.setHandle("");
                }
            }
            if (intent.hasExtra(getString(R.string.title))) {
                title = intent.getStringExtra(getString(R.string.title));
            }
            if (intent.hasExtra("SOURCE PAGE")) {
                sourcePage = intent.getStringExtra("SOURCE PAGE");
            }
            // Titles may contain HTML entities, so they are parsed before display.
            if (!TextUtils.isEmpty(title)) {
                showTitle(Html.fromHtml(title));
            } else {
                setTitle("");
            }
            if (intent.hasExtra("TAG")) {
                layoutType2 = intent.getStringExtra("TAG");
            }
            // Central spinner until the first reply; handleProductResponse or showProducts hides
            // it.
            progressBar.setVisibility(View.VISIBLE);
            if (layoutType2.equals("LIMESPOT")) {
                layoutModel = intent.getParcelableExtra("LIMESPOT");
                final Bundle bundle = new Bundle();
                bundle.putString("TAG", "LIMESPOT");
                if (!TextUtils.isEmpty(layoutModel.getExtra_details())) {
                    bundle.putString(getString(R.string.type), layoutModel.getExtra_details());
                }
                bundle.putString("ID", layoutModel.getId());
                bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.source_screen_plp));
                sendServiceMessage(59, bundle);
            } else {
                final Bundle bundle = new Bundle();
                bundle.putString("TAG", getString(R.string.product));
                sendServiceMessage(34, bundle);
                // Config is loaded again here as well as in onCreate.
                loadConfiguration();
                sendServiceMessage(12, new Bundle());

            }
            // Debug-only "CollectionView" event with the same keys as the onPause report.
            if (AppConfig.Debug.enabled) {
                final Bundle bundle = new Bundle();
                bundle.putString("TAG", "LIMESPOT");
                bundle.putString(getString(R.string.type), "ACTIVTY_LOG");
                bundle.putString("ID", categoryId);
                if (TextUtils.isEmpty(sourcePage)) {
                    bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_category));
                } else
                    bundle.putString("SOURCE PAGE", sourcePage);
                if (layoutModel != null
                        && layoutModel.getType().equals("limespot")) {
                    if (!TextUtils.isEmpty(layoutModel.getExtra_details())) {
                        bundle.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                    }
                }
                bundle.putString("ACTIVTY_LOG", "CollectionView");
                sendServiceMessage(59, bundle);
            }
        }
        AnalyticsTracker.startScreenTimer(getString(R.string.tag_analytics_plp), this);
    }

    /**
     * Single entry point for a page request: marks isLoading, shows the central spinner when
     * nothing is listed yet and calls fetchFilteredProducts. It does not test isLoading itself;
     * callers do. Offline it clears isLoading so a later scroll can try again.
     */
    private void loadProducts() {
        try {
            if (connectivityChecker.isConnected()) {
                com.brivadex.logging.AnalyticsLogger.log("PLPg-callProductList-popular_products_page_number-" + pageNumber);
                isLoading = true;
                if (products == null || products.size() <= 0) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                fetchFilteredProducts();
            } else {
                showMessage(getString(R.string.check_internet));
                isLoading = false;
                footerProgressBar.setVisibility(View.GONE);
                emptyStateView.setVisibility(View.GONE);
            }
        } catch (final Exception e) {
            new ErrorReportTask(ProductActivity.this, e, ErrorTags.primary,
                    ErrorTags.secondary, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Every request carries this activity's Messenger so its reply is delivered to
     * IncomingHandler.
     */
    @Override
    public void sendServiceMessage(final int messageId, final Bundle bundle) {
        sendRequest(messageId, bundle, this.messenger);
    }

    /**
     * RequestCallback entry that delegates to sendServiceMessage.
     */
    @Override
    public void sendRequest(int code, Bundle data) {
        sendServiceMessage(code, data);
    }

    /**
     * Cart replies (code 9); failures while reading the message are dropped.
     */
    private void handleRequestMessage(final Message message) {
        try {
            handleRequestResult(message.getData());
        } catch (final Exception e) {
        }
    }

    /**
     * Handles cart replies, from code 9 messages and onResult bundles, chosen by "TAG": add,
     * update or delete. "product_position" becomes an adapter position: plus one for the header,
     * plus one more if that lands on the promo key. Example: index 0 with the strip and a promo at
     * 1 becomes 1, then 2. Only whether a position exists matters, since a full
     * notifyDataSetChanged follows.
     */
    private void handleRequestResult(final Bundle data) {
        try {
            final boolean status = data.getBoolean("REQUEST_STATUS");
            if (data.containsKey("TAG")) {
                final String requestObjectTag = data
                        .getString("TAG");
                int productPosition = -1;
                if (data.containsKey("product_position")) {
                    productPosition = data.getInt("product_position");
                    if (hasCategoryList)
                        productPosition++;
                    if (collectionJsonMap != null
                            && collectionJsonMap.size() > 0) {
                        if (collectionJsonMap.containsKey(productPosition)) {
                            productPosition++;
                        }
                    }
                }

                // Add: on success the cart count and rows are refreshed; any message in the bundle
                // is shown whether the add succeeded or not.
                if (requestObjectTag
                        .equalsIgnoreCase(getString(R.string.add))) {
                    if (status) {
                        updateCartCount();
                        if (productPosition != -1) {
                            productAdapter.notifyDataSetChanged();
                        }
                    }
                    if (data.containsKey(getString(R.string.add))) {
                        showMessage(data.getString(getString(R.string.add)));
                    }
                    if (data.containsKey("REQUEST_STATUS")) {
                        final boolean requestStatus = data.getBoolean("REQUEST_STATUS");
                    }
                } else if (requestObjectTag
                        .equalsIgnoreCase(getString(R.string.tag_update))) {
                    if (status) {
                        updateCartCount();
                        if (productPosition != -1) {
                            productAdapter.notifyDataSetChanged();
                        }
                    } else {
                        if (data.containsKey(getString(R.string.tag_update))) {
                            showMessage(data.getString(getString(R.string.tag_update)));
                        }
                    }
                } else if (requestObjectTag
                        .equalsIgnoreCase(getString(R.string.delete))) {
                    if (status) {
                        updateCartCount();
                        if (productPosition != -1) {
                            productAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        } catch (final Exception e) {
            new ErrorReportTask(ProductActivity.this, e, ErrorTags.primary, ErrorTags.secondary, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Tag of the last code 59 product reply.
     */
    private String currentTag = "";
    /**
     * Products index of the last wishlist tap; read after login (request 201) and by
     * refreshPromoItem.
     */
    private int clickedPosition = -1;
    /**
     * Reviews config; when set, wishlist views are bound on each item and its metafield
     * identifiers are merged into metafieldIdentifiers.
     */
    private JSONObject configJsonObject;
    private boolean isGridEnabled;
    private View rootView;
    /**
     * Filter flag from the listing config or the code 34 reply; refreshLayout uses it to show the
     * filter control and the footer row.
     */
    private boolean isRefreshing;
    /**
     * Main search or filter integration from the listing config; its type picks the branch in
     * fetchFilteredProducts, and it is passed to the filter screen.
     */
    private IntegrationsModel integrations;
    /**
     * Second integration from the same config; its type decides how unfiltered collections are
     * fetched.
     */
    private IntegrationsModel fallbackIntegration;

    /**
     * Code 10 reply (wishlist). On success only the tapped row is redrawn: clickedPosition plus
     * one for the header and one when a promo row exists. Example: index 2 with both becomes
     * adapter position 4.
     */
    private void refreshPromoItem(Message msg) {
        try {
            Bundle mBundle = msg.getData();
            if (mBundle.getBoolean("REQUEST_STATUS")) {
                int position = clickedPosition;
                if (hasCategoryList) {
                    position++;
                }
                if (collectionJsonMap != null && collectionJsonMap.size() > 0) {
                    position = position + 1;
                }
                productAdapter.notifyItemChanged(position);
            }
        } catch (Exception e) {
            new ErrorReportTask(ProductActivity.this, e, ErrorTags.LOG_TAG, ErrorTags.EVENT_TAG, this.getClass().getSimpleName()).execute();
        }
    }


    /**
     * Code 12 reply. Stores the sort options, maps the category's own sort order onto one of them,
     * then requests the first page when no load is running. A failed reply hides the sort control.
     * category must already be set, so this relies on the intent or the strip having supplied it.
     */
    private void handleSortOptions(Message msg) {
        try {
            // get data
            Bundle mBundle = msg.getData();
            if (mBundle.getBoolean("REQUEST_STATUS")) {
                //Sort options received
                sortItems = (ArrayList<SortItems>) mBundle.getSerializable(getResources().getString(R.string.avail_soting_type_list));
                // sortBy is always overwritten here, even when the label is empty. A label such as
                // the price-descending string is then matched against each option's sort_by to
                // find the index to check.
                if(!TextUtils.isEmpty(sortBy = getSortLabel(category.getSortOrder()))) {
                    for (int i = 0; i < sortItems.size(); i++) {
                        SortItems item = sortItems.get(i);
                        if (!TextUtils.isEmpty(item.getSort_by()) && sortBy.equals(item.getSort_by())) {
                            //found the sort item
                            selectedSortIndex = i;
                            break;
                        }
                    }
                }
                // Offline at this point, the error screen shows the connection message instead of
                // loading.
                if (!isLoading && NetworkUtil.isConnected()) {
                    loadProducts();
                    isLoading = true;
                } else {
                    progressBar.setVisibility(View.GONE);
                    showErrorMessage(getString(R.string.check_internet));
                }
                // Tints or bolds the sort control when a default sort was matched.
                updateSortStyle();
            } else {
                // Without sort options there is nothing to choose, so the control is hidden.
                sortLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            new ErrorReportTask(ProductActivity.this, e, ErrorTags.LOG_TAG, ErrorTags.EVENT_TAG, this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Turns a collection sort order into the label used as a sort key. Matching is by substring
     * and the first hit wins, so "created-desc" is tested before "created"; otherwise
     * "created-desc" would select the ascending label. "alpha-asc" and "title-ascending" map to
     * the same label. An unmatched order is returned unchanged from the category.
     */
    private String getSortLabel(String sortOrder){
        AnalyticsLogger.log("PLPg-getSortOrder-sortOrder-"+sortOrder);
        if(!TextUtils.isEmpty(sortOrder)){
            if (sortOrder.contains("price-desc")) {
                return getString(R.string.price_desc);
            } else if (sortOrder.contains("price-asc")) {
                return getString(R.string.price_asc);
            }else if (sortOrder.contains("alpha-desc") || sortOrder.contains("title-descending")) {
                return getString(R.string.title_desc);
            } else if (sortOrder.contains("alpha-asc") || sortOrder.contains("title-ascending")) {
                return getString(R.string.title_asc);
            } else if (sortOrder.contains("created-desc")) {
                return getString(R.string.created_desc);
            } else if (sortOrder.contains("created")) {
                return getString(R.string.created_asc);
            } else if (sortOrder.contains("manual")) {
                return getString(R.string.manual_asc);
            } else if (sortOrder.contains("best-selling")) {
                return getString(R.string.best_selling_desc);
            }
        }
        return category.getSortOrder();
    }

    /**
     * Decides whether the sort/filter bar is visible and frees or reserves room for it. A fully
     * loaded short result, under six products with the end reached and no filters, hides the bar.
     * Otherwise the sort control needs options and a connection, and the filter control and footer
     * follow isRefreshing. Any applied filter forces the bar back on at the end so filters can be
     * changed even on an empty result.
     */
    private void refreshLayout(){
        boolean show = true;
        // Zero bottom margin, used to give back the room reserved for the bar whenever it is
        // hidden.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = 0;
        if(products!=null && products.size()>0){
            if(isLastPageLoaded && products.size()<6 && !filtersApplied){
                show = false;
            }
            else{
                //Layout product list and filter layout
                if (sortItems.size() > 0 && NetworkUtil.isConnected()) {
                    sortLayout.setVisibility(View.VISIBLE);
                    show = true;
                } else {
                    sortLayout.setVisibility(View.GONE);
                    show = false;
                }
                if(isRefreshing){
                    footerView.setVisibility(View.VISIBLE);
                    filterBar.setVisibility(View.VISIBLE);
                    if (NetworkUtil.isConnected())
                        show = true;
                }
                else{
                    footerView.setVisibility(View.GONE);
                    filterBar.setVisibility(View.GONE);
                    contentContainer.setLayoutParams(params);
                }
            }

            if(show) {
                buttonsLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                // Bar shown: pick the top or bottom copy and recompute the margins for it.
                updateBottomLayoutVisibility();
                applyLayoutMargins();
            }
            else{
                buttonsLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                contentContainer.setLayoutParams(params);

            }

        }else {
            buttonsLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            contentContainer.setLayoutParams(params);
        }
        if(filtersApplied) {
            buttonsLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            updateBottomLayoutVisibility();
        }
    }


    /**
     * Code 33 reply with the filter definitions. They replace filters only while none are applied,
     * so a reply does not wipe the current selection. An empty list hides the filter control.
     */
    private void handleFilterResponse(Message msg) {
        try {
            AnalyticsLogger.log("PLPg-_handleFilterResponse");
            Bundle mBundle = msg.getData();
            if (mBundle.getString("TAG").equalsIgnoreCase(getString(R.string.list))){
                if(!filtersApplied) {
                    filters = mBundle.getParcelableArrayList(getString(R.string.list));
                    if(filters != null && filters.size() == 0){
                        filterBar.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(ProductActivity.this, e, ErrorTags.LOG_TAG, ErrorTags.EVENT_TAG, this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Code 34 reply: the filter flag and the default-variant flag, read only when the request
     * succeeded.
     */
    private void handleFilterFlags(Message msg) {
        try {

            Bundle mBundle = msg.getData();
            if (mBundle.getBoolean("REQUEST_STATUS")) {
                isRefreshing = mBundle.getBoolean(getString(R.string.filter));
                isFirstLoad = mBundle.getBoolean("show_default_variant_only");
            }
        } catch (Exception e) {
            new ErrorReportTask(ProductActivity.this, e, ErrorTags.LOG_TAG, ErrorTags.EVENT_TAG, this.getClass().getSimpleName()).execute();
        }
    }


    /**
     * Code 59 reply with a page of products. isLoading is cleared before the status is read so a
     * failed page does not block later requests. On success the page is appended; an empty page
     * that is not the last triggers another request, so empty pages are skipped. On failure a
     * filled list keeps its products and shows the end-row error, while an empty list shows the
     * error or no-results screen with retry. refreshLayout runs after the try, even when an
     * exception was reported.
     */
    private void handleProductResponse(Message msg) {
        progressBar.setVisibility(View.GONE);
        productRecyclerView.setVisibility(View.VISIBLE);
        try {
            Bundle mBundle = msg.getData();
            boolean status = mBundle.getBoolean("REQUEST_STATUS");
            // Defaults to true when the reply omits it.
            showOutOfStock =  mBundle.getBoolean(getString(R.string.json_key_show_out_of_stock_products), true);
            isLoading = false;
            footerProgressBar.setVisibility(View.GONE);
            if (status) {

                ArrayList<ProductModel> proList = mBundle.getParcelableArrayList(getResources().getString(R.string.product_list));
                isLastPageLoaded = mBundle.getBoolean("products_end");
                currentTag = mBundle.getString("TAG");

                // title is assigned from the bundle before the emptiness test, so an empty value
                // replaces it too; only a non-empty one is shown.
                if(mBundle.containsKey(getString(R.string.title)) && !TextUtils.isEmpty(title = mBundle.getString(getString(R.string.title)))){
                    setScreenTitle(Html.fromHtml(title));
                }

                if (proList != null && proList.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                    products.addAll(proList);
                    invalidateProductList(false);
                    if (isLastPageLoaded) {
                        emptyStateView.setVisibility(View.GONE);
                    }
                } else {
                    // Nothing listed and the end reached: the no-results text depends on whether
                    // filters are applied, retry is hidden because the same query gives the same
                    // result, and the sort/filter bar is hidden.
                    if (products == null || products.size() < 1) {
                        if(isLastPageLoaded){
                            if(filtersApplied)
                                showEmptyMessage(getString(R.string.no_prod_for_filter));
                            else
                                showEmptyMessage(getString(R.string.no_prod_for_category));
                            retryButton.setVisibility(View.GONE);

                            //hide outer layout
                            buttonsLayout.setVisibility(View.GONE);
                            bottomLayout.setVisibility(View.GONE);
                        }else {
                            loadProducts();
                            footerProgressBar.setVisibility(View.GONE);
                        }
                    } else {
                        if (isLastPageLoaded) {
                            emptyStateView.setVisibility(View.GONE);
                        } else {
                            loadProducts();
                            footerProgressBar.setVisibility(View.VISIBLE);
                        }
                    }
                }

            } else {
                if (mBundle.containsKey(getString(R.string.message))) {
                    String msgStr = mBundle.getString(getString(R.string.message));
                    if (products != null && products.size() >= 1) {
                        footerProgressBar.setVisibility(View.GONE);
                        emptyStateView.setVisibility(View.VISIBLE);
                        emptyStateView.setText(R.string.popular_product_end_error);
                    } else {
                        if(filtersApplied)
                            showEmptyMessage(msgStr);
                        else
                        showErrorMessage(msgStr);
                        retryButton.setVisibility(View.VISIBLE);
                    }
                }
            }
            // The reply may state whether filters are in effect; the filter control is restyled to
            // match.
            if(mBundle.containsKey(getString(R.string.filter))){
                filtersApplied = mBundle.getBoolean(getString(R.string.filter));
                updateFilterStyle();
            }
        } catch (Exception e) {
            new ErrorReportTask(ProductActivity.this, e, ErrorTags.LOG_TAG, ErrorTags.EVENT_TAG, this.getClass().getSimpleName()).execute();
        }
        refreshLayout();
    }

    /**
     * Installs the adapter the first time products exist, or rebuilds it when skipChange is true;
     * otherwise notifies it. A rebuild is needed after hasCategoryList or collectionJsonMap
     * change, because ProductAdapter reads them into headerCount and footerCount only in its
     * constructor. An empty list hides the RecyclerView.
     */
    private void invalidateProductList(boolean skipChange) {
        AnalyticsLogger.log("PLPg-invalidateProductList");
        if (products != null && products.size() > 0) {
            if (productAdapter == null || skipChange) {
                productAdapter = new ProductAdapter(footerView, ProductActivity.this);
                productRecyclerView.setAdapter(productAdapter);
            } else
                productAdapter.notifyDataSetChanged();

            productRecyclerView.setVisibility(View.VISIBLE);
            if (showItemCount)
                toolbar.setSubtitle(products.size() + " items");

        } else {
            productRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * No-results state. Keeps the sort/filter bar so filters can be changed; a null or empty
     * message keeps the previous text.
     */
    private void showEmptyMessage(String message) {
        emptyLayout.setVisibility(View.VISIBLE);
        emptyTitleView.setVisibility(View.GONE);
        emptyMessageView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(message))
            emptyMessageView.setText(message);
    }

    /**
     * Error state. Same view as showEmptyMessage, but the sort/filter bar is hidden as well; an
     * empty message keeps the previous text.
     */
    private void showErrorMessage(String message) {
        emptyLayout.setVisibility(View.VISIBLE);
        emptyTitleView.setVisibility(View.GONE);
        emptyMessageView.setVisibility(View.VISIBLE);

        buttonsLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(message))
            emptyMessageView.setText(message);
    }

    /**
     * Loads a product image at the default width as a centre-cropped square. On failure it retries
     * the same URL without resize and crop; a second failure shows the no-image drawable. Callers
     * pass gridMode as appearanceDisabled, so the gray or transparent background is applied only
     * in list mode. A null ImageInfo cancels any pending request for the view first, so a recycled
     * row does not later receive another product's image.
     */
    private void loadProductImage(final Picasso imageLoader, final ImageView productImageView, final DotProgressBar prog, ImageInfo imageInfo, boolean appearanceDisabled) {
        if (imageInfo != null) {
            final int imageSize = defaultImageWidth;
            imageLoader.load(imageInfo.getSrc()).resize(imageSize, imageSize).transform(new ImageTransformation(this, imageSize, imageSize)).centerCrop().into(productImageView, new Callback() {
                @Override
                public void onSuccess() {
                    if (prog != null)
                        prog.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    imageLoader.load(imageInfo.getSrc()).transform(new ImageTransformation(ProductActivity.this, imageSize, imageSize)).into(productImageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            prog.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            if (!appearanceDisabled) {
                                if(transparentBackground)
                                    productImageView.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                                else
                                    productImageView.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                            }
                            if (prog != null)
                                prog.setVisibility(View.GONE);
                            productImageView.setImageResource(R.drawable.icon_product_no_image);
                        }
                    });
                }
            });
        } else {
            imageLoader.cancelRequest(productImageView);
            if (!appearanceDisabled) {
                if(transparentBackground)
                    productImageView.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                else
                    productImageView.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
            }
            productImageView.setImageResource(R.drawable.icon_product_no_image);
            if (prog != null)
                prog.setVisibility(View.GONE);
        }
    }

    /**
     * Image loader for full-width rows: the URL is rebuilt from the original source at
     * bannerWidth; on failure the plain source is tried, and a missing original source goes
     * straight to the placeholder.
     */
    private void loadCustomProductImage(final Picasso imageLoader, final ImageView productImageView, final DotProgressBar prog, final ImageInfo imageInfo, boolean appearanceDisabled) {
        if (imageInfo != null && !TextUtils.isEmpty(imageInfo.getOriginalSrc())) {
            final int imageSize = bannerWidth;
            String src = ImageQueryGenerator.INSTANCE.getCustomImageURL(getApplicationContext(), imageInfo.getOriginalSrc(), imageSize);
            imageLoader.load(src).resize(imageSize, imageSize).transform(new ImageTransformation(this, imageSize, imageSize)).centerCrop().into(productImageView, new Callback() {
                @Override
                public void onSuccess() {
                    prog.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    imageLoader.load(imageInfo.getSrc()).transform(new ImageTransformation(ProductActivity.this, imageSize, imageSize)).into(productImageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            prog.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            if (!appearanceDisabled) {
                                if(transparentBackground)
                                    productImageView.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                                else
                                    productImageView.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                            }
                            prog.setVisibility(View.GONE);
                            productImageView.setImageResource(R.drawable.icon_product_no_image);
                        }
                    });
                }
            });
        } else {
            imageLoader.cancelRequest(productImageView);
            if (!appearanceDisabled) {
                if(transparentBackground)
                    productImageView.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                else
                    productImageView.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
            }
            productImageView.setImageResource(R.drawable.icon_product_no_image);
            prog.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the subscription display setting stored as JSON under the product-detail tag plus
     * "subscription"; an absent key, malformed JSON or a missing "show" give false.
     */
    private boolean readSubscriptionFlag() {
        String data = appPreferences.getString(getString(R.string.tag_analytics_pdp) + "subscription", "");
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject object = new JSONObject(data);
                if (object.has("show"))
                    return object.getBoolean("show");
            } catch (Exception e) {

            }
        }
        return false;
    }

    /**
     * Loads listing settings two ways. Stored preferences are read at once: the grid rhythm
     * ("grid.after") and the promo row. Two config requests run on IO and deliver on the main
     * thread: the listing config (filter flag, default-variant flag, reviews) and the integrations
     * config. Called from onCreate, onServiceConnected and the refresh broadcast, each call adding
     * new subscriptions to disposables.
     */
    private void loadConfiguration() {
        isGridEnabled = appPreferences.getBoolean(getString(R.string.show_video), false);
        String data = appPreferences.getString(getString(R.string.tag_analytics_plp) +
                "settings", "");
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject object = new JSONObject(data);
                if (object.has("grid")) {
                    JSONObject grid = object.getJSONObject("grid");
                    // Example: an "after" of 4 sets fullSpanEvery to 4, so every fifth product row
                    // spans both columns.
                    if (grid.has("after"))
                        fullSpanEvery = grid.getInt("after");
                }
            } catch (Exception e) {

            }
        }
        // The result is delivered through the scheduler passed to observeOn(). Errors and completion are
        // ignored.
        disposables.add(new GetConfigHandler(getApplicationContext(), getString(R.string.product), new JSONObject()).sendRequest().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribeWith(new DisposableObserver<ConfigModel>() {
            @Override
            public void onNext(ConfigModel model) {
                handleConfig(model);
            }

            public void handleConfig(ConfigModel model) {
                // The out-of-stock rule is read again on each config delivery.
                showOutOfStock = utility.showOutOfStockProducts(getString(R.string.show_out_of_stock_products_plp));
                if (model.object1 != null) {
                    try {
                        JSONObject config = (JSONObject) model.object1;
                        // JSONObject.getBoolean throws when the key is missing, which skips the
                        // rest of this block, reviews included; the exception is swallowed.
                        isRefreshing = config.getBoolean(getString(R.string.filter));
                        isFirstLoad = config.getBoolean("show_default_variant_only");
                        if(!config.isNull("reviews")){
                            configJsonObject = config.getJSONObject("reviews");
                        }
                        // configJsonObject can still hold a value from an earlier call, in which
                        // case its identifiers are merged again; getUniqueIdentifiers removes the
                        // repeats.
                        if(configJsonObject!=null) {
                            ArrayList<JSONObject> jsons = new ArrayList<>();
                            jsons.add(configJsonObject);
                            if(metafieldIdentifiers==null)
                                metafieldIdentifiers = new ArrayList<>();
                            metafieldIdentifiers.addAll(AnalyticsTracker.Companion.getMetafieldIdentifiers(jsons));
                            metafieldIdentifiers = AnalyticsTracker.Companion.getUniqueIdentifiers(metafieldIdentifiers);
                        }
                    } catch (Exception e) {

                    }
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        }));

        data = appPreferences.getString(getString(R.string.tag_analytics_plp) +
                "promo", "");
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject object = new JSONObject(data);
                if (object.has("data")) {
                    // Only the first entry of the promo "data" array is used.
                    JSONObject promo = object.getJSONArray("data").getJSONObject(0);
                    boolean show = promo.getBoolean("show");
                    if(show){
                        // Recreated on each call, so there is at most one promo row; it sits right
                        // after the header when the strip is shown (key 1) or first (key 0).
                        collectionJsonMap = new HashMap<>();
                        collectionJsonMap.put(hasCategoryList?1:0, promo);
                        if(metafieldIdentifiers==null)
                            metafieldIdentifiers = new ArrayList<>();
                        ArrayList<JSONObject> jsonObjects = new ArrayList<>();
                        // The promo's "api" object supplies metafield identifiers so loaded
                        // products carry what the promo view reads.
                        jsonObjects.add(promo.getJSONObject("api"));
                        metafieldIdentifiers.addAll(AnalyticsTracker.Companion.getMetafieldIdentifiers(jsonObjects));
                        metafieldIdentifiers = AnalyticsTracker.Companion.getUniqueIdentifiers(metafieldIdentifiers);
                    }

                }
            } catch (Exception e) {

            }
        }

        // Integrations config: object1 becomes the main integration and object2 the fallback; a
        // value that is not an IntegrationsModel leaves its field as it was.
        disposables.add(GetConfigHandlerNew.INSTANCE.getPLPConfig(getApplicationContext()).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribeWith(new DisposableObserver<ConfigModel>() {
            @Override
            public void onNext(ConfigModel model) {
                handleConfig(model);
            }

            public void handleConfig(ConfigModel model) {
                try {
                    if (model.object1 != null && model.object1 instanceof IntegrationsModel)
                        integrations = (IntegrationsModel) model.object1;
                    if (model.object2 != null && model.object2 instanceof IntegrationsModel)
                        fallbackIntegration = (IntegrationsModel) model.object2;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        }));
    }

    private String searchTerm = "";

    /**
     * Chooses a fetch route from the filter state and the integrations and sends one page request.
     * A non-empty filter query goes to a search service; Storefront filters go to a filtered
     * collection query; otherwise the collection is fetched unfiltered, by handle when the
     * category has no id, else by id. Each route ends in showProducts, which clears isLoading and
     * appends. categoryId, sortBy and category are copied first so callbacks use this request's
     * values.
     */
    private void fetchFilteredProducts() {
        String filterQuery = "";
        String category_id = categoryId;
        String sort = sortBy != null ? sortBy : "";
        String searchTerm = this.searchTerm;
        CategoryModel category = this.category;

        // Reset on every call so filters from an earlier request are not reused.
        productFilters = new ArrayList<>();

        // Filters become a query string through the builder for the integration type; a null
        // integration and the "instantsearchplus" and "searchtap" types use the generic builder. A
        // type not listed leaves both outputs empty, and the request falls through to the
        // unfiltered collection route.
        if (filtersApplied && filters != null) {
            if (integrations != null && !integrations.getType().equalsIgnoreCase("instantsearchplus") && !integrations.getType().equalsIgnoreCase("searchtap")) {
                switch (integrations.getType()) {
                    case "algolia":
                        filterQuery = AnalyticsTracker.ImageLoader.buildFilterQuery(filters);
                        break;
                    case "shopify_filters":
                        // Storefront filters are objects, not a query string, so this type
                        // continues in the productFilters branch below.
                        productFilters = new ShopifyFilterBuilder().buildProductFilters(filters);
                        break;
                    case "searchspring":
                        filterQuery = SearchspringService.getInstance().buildFilterQuery(filters);
                        break;
                    case "searchanise":
                        filterQuery = SearchaniseService.instance.buildFilterQuery(filters);
                        break;
                    case "boost_commerce":
                        filterQuery = BoostCommerceService.getInstance().buildFilterQuery(filters);
                        break;
                }
            } else
                filterQuery = AnalyticsTracker.ImageLoader.buildFilterQuery(filters);
        }
        if (!TextUtils.isEmpty(filterQuery)) {
            try {
                // Types "searchspring" and "boost_commerce" call their own service with the query;
                // a null integration and "algolia", "instantsearchplus", "searchtap" and
                // "searchanise" go through ProductSearchService with a collection clause added.
                if (integrations != null && !integrations.getType().equals("algolia") && !integrations.getType().equals("instantsearchplus") && !integrations.getType().equals("searchtap") && !integrations.getType().equals("searchanise")) {
                    switch (integrations.getType()) {
                        case "searchspring":
                            SearchspringService.getInstance().getProducts(getApplicationContext(), integrations, category, searchTerm, filterQuery, sort, showOutOfStock, getApplicationContext().getString(R.string.source_screen_plp))
                                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer() {
                                @Override
                                public void onSubscribe(Disposable disposable) {
                                    // Added to disposables together with the config subscriptions.
                                    disposables.add(disposable);
                                }

                                @Override
                                public void onNext(Object o) {
                                    handleConfig((ConfigModel) o);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    try {
                                        showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                }

                                @Override
                                public void onComplete() {

                                }

                                // object1 is the page and object2 its metadata JSON. With a true
                                // REQUEST_STATUS, metafields are loaded (refreshProducts when
                                // identifiers exist, else appendProducts when the price helper
                                // enables metafields), full details are fetched when
                                // fetchMetafields is set, and the end flag and "TAG" are read;
                                // "TAG" defaults to "1". Metadata without REQUEST_STATUS throws
                                // JSONException and is shown as no products.
                                public void handleConfig(ConfigModel config) {
                                    String avail = "1";
                                    if (config.object1 != null) {
                                        try {
                                            ArrayList<ProductModel> list = (ArrayList<ProductModel>) config.object1;
                                            JSONObject metadata = new JSONObject();
                                            if (config.object2 != null) {
                                                metadata = ((JSONObject) config.object2);
                                                if (metadata != null && metadata.length() > 0) {
                                                    if (metadata.getBoolean("REQUEST_STATUS")) {
                                                        if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                                            refreshProducts(list);
                                                        } else if (priceHelper.isMetafieldsEnabled()) {
                                                            appendProducts(list);
                                                        }
                                                        if (fetchMetafields) {
                                                            loadProductDetails(list);
                                                        }
                                                        if (metadata.has("products_end"))
                                                            isLastPageLoaded = metadata.getBoolean("products_end");
                                                        if (metadata.has("TAG"))
                                                            avail = metadata.getString("TAG");

                                                    }
                                                }
                                            }
                                            // An empty but non-null list is treated as the last
                                            // page, so the no-products message can appear.
                                            if (list != null && list.size() > 0)
                                                showProducts(true, "", list, isLastPageLoaded, avail);
                                            else if (list != null)
                                                showProducts(true, "", list, true, avail);
                                        } catch (org.json.JSONException ex) {
                                            ex.printStackTrace();
                                            try {
                                                showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                            } catch (Exception ex1) {
                                                ex1.printStackTrace();
                                            }
                                        }
                                    } else {
                                        try {
                                            showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                        } catch (Exception ex1) {
                                            ex1.printStackTrace();
                                        }
                                    }

                                }
                            });
                            break;
                        case "boost_commerce":
                            // Same handling as the branch above, for the other search service.
                            BoostCommerceService.getInstance().getProducts(getApplicationContext(), integrations, category, searchTerm, filterQuery, sort, showOutOfStock, getApplicationContext().getString(R.string.source_screen_plp))
                                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer() {
                                @Override
                                public void onSubscribe(Disposable disposable) {
                                    disposables.add(disposable);
                                }

                                @Override
                                public void onNext(Object o) {
                                    handleConfig((ConfigModel) o);
                                }

                                public void handleConfig(ConfigModel config) {
                                    String avail = "1";
                                    if (config.object1 != null) {
                                        try {
                                            ArrayList<ProductModel> list = (ArrayList<ProductModel>) config.object1;
                                            JSONObject metadata = new JSONObject();
                                            if (config.object2 != null) {
                                                metadata = ((JSONObject) config.object2);
                                                if (metadata != null && metadata.length() > 0) {
                                                    if (metadata.getBoolean("REQUEST_STATUS")) {
                                                        if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                                            refreshProducts(list);
                                                        } else if (priceHelper.isMetafieldsEnabled()) {
                                                            appendProducts(list);
                                                        }
                                                        if (fetchMetafields) {
                                                            loadProductDetails(list);
                                                        }
                                                        if (metadata.has("products_end"))
                                                            isLastPageLoaded = metadata.getBoolean("products_end");
                                                        if (metadata.has("TAG"))
                                                            avail = metadata.getString("TAG");

                                                    }
                                                }
                                            }
                                            if (list != null && list.size() > 0)
                                                showProducts(true, "", list, isLastPageLoaded, avail);
                                            else if (list != null)
                                                showProducts(true, "", list, true, avail);
                                        } catch (org.json.JSONException ex) {
                                            ex.printStackTrace();
                                            try {
                                                showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                            } catch (Exception ex1) {
                                                ex1.printStackTrace();
                                            }
                                        }
                                    } else {
                                        try {
                                            showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                        } catch (Exception ex1) {
                                            ex1.printStackTrace();
                                        }
                                    }

                                }

                                @Override
                                public void onError(Throwable e) {
                                    try {
                                        showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                    } catch (Exception ex1) {
                                        ex1.printStackTrace();
                                    }
                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                            break;
                    }
                } else {
                    // The collection clause uses a field name stored in preferences. Example:
                    // field k and category id 42 append " AND (k ==42)" to the filter query.
                    String collectionFilterKey = preferences.getString(getString(R.string.filters_collection_key), "");
                    // Restrict the query to the current collection, except for searchtap
                    if (integrations == null)
                        filterQuery += " AND (" + collectionFilterKey + " ==" + category.getCategory_id() + ")";
                    else if (!integrations.getType().equals("searchtap"))
                        filterQuery += " AND (" + collectionFilterKey + " ==" + category.getCategory_id() + ")";

                    // The app details are handed to the search service as JSON.
                    String jsonString = productHelper.getAppDetails(this).toString();
                    JSONObject jsonObject = new JSONObject(jsonString);

                    new ProductSearchService(getApplicationContext(), jsonObject, getString(R.string.source_screen_plp), searchTerm, sort, filterQuery, category, integrations).search()
                            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                            disposables.add(disposable);
                        }

                        @Override
                        public void onNext(Object o) {
                            handleBundle((Bundle) o);
                        }

                        @Override
                        public void onError(Throwable e) {
                            try {
                                showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                            } catch (Exception ex1) {
                                ex1.printStackTrace();
                            }
                        }

                        @Override
                        public void onComplete() {

                        }

                        // A successful bundle carries the page, "products_end" and "TAG", and
                        // metafields are loaded when identifiers exist; a failed one shows the
                        // no-products message.
                        public void handleBundle(Bundle bundle) {
                            try {
                                if (bundle.getBoolean("REQUEST_STATUS")) {
                                    ArrayList<ProductModel> list = bundle.getParcelableArrayList(getResources().getString(R.string.product_list));
                                    if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0)
                                        refreshProducts(list);
                                    showProducts(true, "", list, bundle.getBoolean("products_end"), bundle.getString("TAG"));
                                } else {
                                    showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (productFilters != null && productFilters.size() > 0) {
            // Only the Storefront filter integration builds productFilters, so this query serves
            // that type alone.
            if (integrations != null && integrations.getType().equalsIgnoreCase("shopify_filters")) {

                ConfigModel configInput = new ConfigModel();
                // object1 carries the metafield identifiers into the query.
                configInput.object1 = metafieldIdentifiers;
                new CollectionProductsQuery(StoreConfig.getInstance(), SDKUtility.graphClient(), getApplicationContext(), getString(R.string.source_screen_plp), isFirstLoad).fetchFilteredProducts(productFilters, category_id, configInput, searchTerm, sort, category.getTagsForCategory(), new ShopifyCallbacks.MultiResponseCallback() {
                    @Override
                    public void onResponse(Object response1, Object response2, Object response3, Object response4) {
                        handleProducts((ArrayList<ProductModel>) response1, (String) response2, (Boolean) response3, (ConfigModel) response4);
                    }

                    @Override
                    public void onError(Throwable error) {
                        try {
                            showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                        } catch (Exception ex1) {
                            ex1.printStackTrace();
                        }
                    }

                    // Shared shape of the collection query callbacks. The third value is negated
                    // before use, so true from the query keeps pagination going. pid_check drops a
                    // page whose collection id differs from the current categoryId, such as a late
                    // reply for a category left through the strip. A blank title is replaced by
                    // the collection title in object2, an empty handle by object4, and metaFields
                    // follows object3.
                    public void handleProducts(ArrayList<ProductModel> products, String availability, Boolean is_last_page, ConfigModel input) {
                        try {
                            boolean products_end = !is_last_page;
                            boolean pid_check = true;
                            String temp_title = "";
                            if (title != null && TextUtils.isEmpty(title.trim()) && input.object2 != null) {
                                title = String.valueOf(input.object2);
                                temp_title = title;
                            }
                            if (input.object1 != null && !String.valueOf(input.object1).equals(categoryId))
                                pid_check = false;
                            if (input != null && input.object4 != null) {
                                if (TextUtils.isEmpty(category.getHandle())) {
                                    category.setHandle(String.valueOf(input.object4));
                                }
                            }
                            if (input.object3 != null) {
                                metaFields = (ArrayList<MetaFieldModel>) input.object3;
                            } else {
                                metaFields = null;
                            }
                            if (pid_check) {
                                showProducts(true, temp_title, products, products_end, availability);
                            }
                        } catch (Exception e) {
                            try {
                                e.printStackTrace();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                    }


                });
            }

        } else {
            // Empty when no fallback integration is configured, which selects the default cases
            // below.
            String fallbackIntegrationType = fallbackIntegration != null ? fallbackIntegration.getType() : "";
            ConfigModel configInput = new ConfigModel();
            configInput.object1 = metafieldIdentifiers;
            // Category known only by its handle.
            if (category != null && TextUtils.isEmpty(category.getCategory_id()) && !TextUtils.isEmpty(category.getHandle())) {
                switch (fallbackIntegrationType) {
                    case "algolia":
                        if (TextUtils.isEmpty(category.getCategory_id())) {
                            // Resolves the collection from its handle, stores the handle and
                            // metafields from the reply, then fetches the page through
                            // ProductRepository with the fallback integration.
                            new CollectionLookupQuery(StoreConfig.getInstance(), SDKUtility.graphClient(), getApplicationContext()).fetchByHandle(category.getHandle(), configInput, new ShopifyCallbacks.ResponseCallback() {
                                @Override
                                public void onResponse(Object response) {
                                    handleConfigResponse((ConfigModel) response);
                                }

                                // A failed lookup shows the no-products message and
                                // fetchProducts is not called.
                                @Override
                                public void onError(Throwable error) {
                                    try {
                                        showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                    } catch (Exception ex1) {
                                        ex1.printStackTrace();
                                    }
                                }

                                public void handleConfigResponse(ConfigModel input) {
                                    try {

                                        if (input.object4 != null) {
                                            category.setHandle(String.valueOf(input.object4));
                                        }

                                        if (input.object3 != null) {
                                            metaFields = (ArrayList<MetaFieldModel>) input.object3;
                                        } else {
                                            metaFields = null;
                                        }

                                        fetchProducts(category, searchTerm);

                                    } catch (Exception ex) {

                                    }
                                }
                            });
                        } else {
                            fetchProducts(category, searchTerm);
                        }
                        break;
                    default:
                        // Fetch by handle through the Storefront query. The reply's collection id
                        // is written into categoryId and the category, so later pages and filters
                        // can use the id route.
                        new CollectionByHandleQuery(StoreConfig.getInstance(), SDKUtility.graphClient(), getApplicationContext(), getString(R.string.source_screen_plp), isFirstLoad).fetchProducts(category.getHandle(), configInput, searchTerm, new ShopifyCallbacks.MultiResponseCallback() {
                            @Override
                            public void onResponse(Object response1, Object response2, Object response3, Object response4) {
                                handleProducts((ArrayList<ProductModel>) response1, (String) response2, (Boolean) response3, (ConfigModel) response4);
                            }

                            @Override
                            public void onError(Throwable error) {
                                try {
                                    showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                } catch (Exception ex1) {
                                    ex1.printStackTrace();
                                }
                            }

                            // Here the second value goes to showProducts as the tag, and object2
                            // becomes the screen title.
                            public void handleProducts(ArrayList<ProductModel> products, String productCount, Boolean is_last_page, ConfigModel input) {

                                try {
                                    boolean products_end = !is_last_page;
                                    if (input.object1 != null) {
                                        categoryId = String.valueOf(input.object1);
                                        category.setCategory_id(categoryId);
                                    }
                                    if (input.object3 != null) {
                                        metaFields = (ArrayList<MetaFieldModel>) input.object3;
                                    } else {
                                        metaFields = null;
                                    }
                                    showProducts(true, String.valueOf(input.object2), products, products_end, productCount);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                        });

                }
            } else {
                // Category with an id, or with neither id nor handle.
                switch (fallbackIntegrationType) {
                    case "algolia":
                        // This route needs a handle; when it is missing it is looked up by id
                        // first.
                        if (TextUtils.isEmpty(category.getHandle())) {
                            new CollectionLookupQuery(StoreConfig.getInstance(), SDKUtility.graphClient(), getApplicationContext()).fetchById(category_id, configInput, new ShopifyCallbacks.ResponseCallback() {
                                @Override
                                public void onResponse(Object response) {
                                    handleConfigResponse((ConfigModel) response);
                                }

                                @Override
                                public void onError(Throwable error) {
                                    try {
                                        showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                    } catch (Exception ex1) {
                                        ex1.printStackTrace();
                                    }
                                }

                                public void handleConfigResponse(ConfigModel input) {
                                    try {

                                        if (input.object4 != null)
                                            category.setHandle(String.valueOf(input.object4));

                                        if (input.object3 != null)
                                            metaFields = (ArrayList<MetaFieldModel>) input.object3;
                                        else
                                            metaFields = null;

                                        fetchProducts(category, searchTerm);

                                    } catch (Exception ex) {

                                    }
                                }
                            });
                        } else
                            fetchProducts(category, searchTerm);
                        break;
                    default:
                        // Default: fetch by collection id with the current sort and the category's
                        // tags through the Storefront query.
                        new CollectionProductsQuery(StoreConfig.getInstance(), SDKUtility.graphClient(), getApplicationContext(), getString(R.string.source_screen_plp), isFirstLoad).fetchProducts(category_id, configInput, searchTerm, sort, category.getTagsForCategory(), new ShopifyCallbacks.MultiResponseCallback() {
                            @Override
                            public void onResponse(Object response1, Object response2, Object response3, Object response4) {
                                handleProducts((ArrayList<ProductModel>) response1, (String) response2, (Boolean) response3, (ConfigModel) response4);
                            }

                            @Override
                            public void onError(Throwable error) {
                                try {
                                    showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                } catch (Exception ex1) {
                                    ex1.printStackTrace();
                                }
                            }

                            // Same handling as the filtered query above: negated end flag,
                            // stale-collection check, then title, handle and metaFields from the
                            // reply.
                            public void handleProducts(ArrayList<ProductModel> products, String productCount, Boolean is_last_page, ConfigModel input) {

                                try {
                                    boolean products_end = !is_last_page;
                                    boolean pid_check = true;
                                    String temp_title = "";
                                    if (title != null && TextUtils.isEmpty(title.trim()) && input.object2 != null) {
                                        title = String.valueOf(input.object2);
                                        temp_title = title;
                                    }
                                    if (input.object1 != null && !String.valueOf(input.object1).equals(categoryId))
                                        pid_check = false;
                                    if (input != null && input.object4 != null) {
                                        if (TextUtils.isEmpty(category.getHandle())) {
                                            category.setHandle(String.valueOf(input.object4));
                                        }
                                    }
                                    if (input.object3 != null) {
                                        metaFields = (ArrayList<MetaFieldModel>) input.object3;
                                    } else {
                                        metaFields = null;
                                    }

                                    if (pid_check)
                                        showProducts(true, temp_title, products, products_end, productCount);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                        });
                }
            }
        }
    }

    private static final int SUB_ID = 6;
    /**
     * Tag of the last successful page passed to showProducts.
     */
    private String tag = "";
    private ArrayList<MetaFieldModel> metafields;

    /**
     * Lays out the sort/filter bar from layoutId and the stored "position". "version_1" uses the
     * top_margin_45 height for the bar and its divider, shows both icons and sets white
     * backgrounds; other ids keep the layout's sizes and a top_margin_60 offset. "top" pins the
     * bar to the top, pushes the content down by that offset and places the error view below the
     * bar; "bottom" pins it to the bottom with the offset underneath. Other position values change
     * nothing.
     */
    public void applyLayoutMargins() {
        int top_margin = (int)getResources().getDimension(R.dimen.top_margin_60);

        int button_divider_width=(int)getResources().getDimension(R.dimen.top_margin_1);
        if(!TextUtils.isEmpty(layoutId) && layoutId.equalsIgnoreCase("version_1")) {

            top_margin = (int)getResources().getDimension(R.dimen.top_margin_45);
            filterImage.setVisibility(View.VISIBLE);
            filterIcon.setVisibility(View.VISIBLE);
            buttonsLayout.setPadding(0,0,0,0);

            ViewGroup.LayoutParams view_params = buttonsDivider.getLayoutParams();
            view_params.width=button_divider_width;
            view_params.height=top_margin;
            buttonsDivider.setLayoutParams(view_params);

            buttonsLayout.getLayoutParams().height=top_margin;

            RelativeLayout.LayoutParams bottom_layout_params= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            bottom_layout_params.height=top_margin;
            bottomLayout.setLayoutParams(bottom_layout_params);

            buttonsDivider.setBackgroundColor(getResources().getColor(R.color.underline_grey));
            sortLayout.setBackgroundColor(getResources().getColor(R.color.white));
            filterBar.setBackgroundColor(getResources().getColor(R.color.white));
        }

        // "bottom" when no position is stored.
        switch (AppPreferences.getString("position","bottom")) {

            case "top": RelativeLayout.LayoutParams bottomlayout_params =
                    (RelativeLayout.LayoutParams)bottomLayout.getLayoutParams();
                bottomlayout_params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                bottomlayout_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                bottomLayout.setLayoutParams(bottomlayout_params);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.topMargin = top_margin;
                contentContainer.setLayoutParams(params);

                RelativeLayout.LayoutParams params_bottomBar = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params_bottomBar.addRule(RelativeLayout.BELOW, R.id.bottomLayout);

                bottomBar.setLayoutParams(params_bottomBar);

                break;

            case "bottom":

               RelativeLayout.LayoutParams bottomlayout_params_bottom =
                        (RelativeLayout.LayoutParams)bottomLayout.getLayoutParams();
               bottomlayout_params_bottom.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
               bottomlayout_params_bottom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                bottomLayout.setLayoutParams(bottomlayout_params_bottom);
                RelativeLayout.LayoutParams params_bottom = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params_bottom.bottomMargin = top_margin;
                contentContainer.setLayoutParams(params_bottom);

                break;


        }

    }

    /**
     * Shows only the bar copy for the stored position: the top layout for "top", the bottom layout
     * for "bottom"; other values change nothing.
     */
    public void updateBottomLayoutVisibility()
    {
        switch (AppPreferences.getString("position","bottom")) {

            case "top":
                topLayout.setVisibility(View.VISIBLE);
                bottomSortLayout.setVisibility(View.GONE);

                break;

            case "bottom":
                bottomSortLayout.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.GONE);
                break;

                }

    }

    /**
     * Null before any listing has been created and after the current one is destroyed.
     */
    public static ProductActivity getInstance(){
        return currentInstance;
    }

    /**
     * Loads metafields for a page through productHelper with the current identifiers and redraws
     * the list when done; failures are ignored. It differs from appendProducts only in the boolean
     * passed before the identifiers.
     */
    public void refreshProducts(ArrayList<ProductModel> products){
            productHelper.loadMetafields(getApplicationContext(),products,disposables, isFirstLoad,false, metafieldIdentifiers, new TaskCallback() {
                @Override
                public void onTaskCompleted(Object messageObj) {
                   if(productAdapter!=null)
                    productAdapter.notifyDataSetChanged();
                }

                @Override
                public void onTaskFailed(Object messageObj) {

                }
            });

    }


    /**
     * Fetches full details for a page and redraws the list when they arrive; failures are ignored.
     */
    private void loadProductDetails(ArrayList<ProductModel> productList){
        productHelper.fetchProductDetails(ProductActivity.this,productList,"",disposables,true,true,new TaskCallback() {
            @Override
            public void onTaskCompleted(Object messageObj) {
              if(productAdapter!=null)
                productAdapter.notifyDataSetChanged();
            }

            @Override
            public void onTaskFailed(Object messageObj) {

            }
        });
    }

    public void appendProducts(ArrayList<ProductModel> products){

        productHelper.loadMetafields(getApplicationContext(),products,disposables, isFirstLoad,true, metafieldIdentifiers, new TaskCallback() {
            @Override
            public void onTaskCompleted(Object messageObj) {
                if(productAdapter!=null)
                productAdapter.notifyDataSetChanged();
            }

            @Override
            public void onTaskFailed(Object messageObj) {

            }
        });

    }

    /**
     * Fetches a page through ProductRepository with the category id and handle, the current sortBy
     * and the fallback integration, then shows it. Only a reply whose object2 JSON has a true
     * REQUEST_STATUS reaches showProducts, with the end flag and tag from that JSON. Exceptions
     * inside onNext are swallowed, while an Rx error shows the no-products message.
     */
    private void fetchProducts(CategoryModel category, String onlineQuery) {
        ecommerce.plobalapps.shopify.data.product.repository.ProductRepository.getInstance()
                .getProducts(getApplicationContext(),category.getCategory_id(),category.getHandle(),sortBy,fallbackIntegration,onlineQuery,getString(R.string.source_screen_search),SUB_ID)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new Observer<ConfigModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(ConfigModel response) {
                        try {
                            JSONObject json = null;

                            if (response.object2 != null)
                                json = (JSONObject)response.object2;
                            if (json != null && json.length() > 0) {
                                boolean status = json.getBoolean("REQUEST_STATUS");
                                if (json.has(getString(R.string.keywords)))
                                    json.getString(getString(R.string.keywords));
                                if (status) {
                                    if(json.has("products_end")){
                                        isLastPageLoaded =json.getBoolean("products_end");
                                    }
                                    ArrayList<ProductModel> products = null;

                                    if (response.object1 != null)
                                        products = (ArrayList<ProductModel>) response.object1;

                                    String tag = "";

                                    if (json.has("TAG"))
                                        tag = json.getString("TAG");


                                    if(metafieldIdentifiers!=null && metafieldIdentifiers.size()>0){
                                        productHelper.loadMetafields(getApplicationContext(),products,disposables, isFirstLoad,false, metafieldIdentifiers, new TaskCallback() {
                                            @Override
                                            public void onTaskCompleted(Object messageObj) {
                                                if(productAdapter!=null)
                                                    productAdapter.notifyDataSetChanged();
                                            }

                                            @Override
                                            public void onTaskFailed(Object messageObj) {

                                            }
                                        });
                                    }

                                    // The current title is passed as the message, so showProducts
                                    // sets it again as the screen title.
                                    showProducts(true,title,products,isLastPageLoaded,tag);

                                }
                            }
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        try {
                            showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                        } catch (Exception ex1) {
                            ex1.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                });
        }




    /**
     * Common end point of the Rx and callback routes; clears isLoading and the spinners. Success:
     * a non-empty page is appended; an empty page with products listed either ends the list or
     * requests the next page; with nothing listed it shows no-results at the end, or requests the
     * next page otherwise. Failure: a filled list keeps its products and shows the end-row error;
     * an empty one shows the error or no-results screen with retry. refreshLayout also runs after
     * the try, so the bar is updated even when an exception is reported.
     */
    private void showProducts(boolean isSuccess, String message, ArrayList<ProductModel> productList, boolean isEndPage, String tag) {
        progressBar.setVisibility(View.GONE);
        productRecyclerView.setVisibility(View.VISIBLE);
        try {
            isLoading = false;
            footerProgressBar.setVisibility(View.GONE);
            if (isSuccess) {
                // The end flag comes from this call; while it is true the scroll listener requests
                // no more pages.
                isLastPageLoaded = isEndPage;
                this.tag = tag;
                if (!TextUtils.isEmpty(message)) {
                    setScreenTitle(Html.fromHtml(message));
                }
                if (productList != null && productList.size() > 0) {
                    bottomBar.setVisibility(View.GONE);
                    products.addAll(productList);
                    invalidateProductList(false);
                    if (isLastPageLoaded) {
                        emptyStateView.setVisibility(View.GONE);
                    }
                } else if (products != null && products.size() >= 1) {
                    if (isLastPageLoaded) {
                        emptyStateView.setVisibility(View.GONE);
                    } else {
                        loadProducts();
                        footerProgressBar.setVisibility(View.VISIBLE);
                    }
                } else if (isLastPageLoaded) {
                    showEmptyMessage(filtersApplied ? getString(R.string.no_prod_for_filter)
                            : getString(R.string.no_prod_for_category));
                    retryButton.setVisibility(View.GONE);
                    buttonsLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                } else {
                    loadProducts();
                    footerProgressBar.setVisibility(View.GONE);
                }
            } else {
                if (products != null && products.size() >= 1) {
                    footerProgressBar.setVisibility(View.GONE);
                    emptyStateView.setVisibility(View.VISIBLE);
                    emptyStateView.setText(R.string.popular_product_end_error);
                } else {
                    if (filtersApplied) {
                        showEmptyMessage(message);
                    } else {
                        showErrorMessage(message);
                    }
                    retryButton.setVisibility(View.VISIBLE);
                }
            }
            refreshLayout();
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorTags.APP_ID, ErrorTags.APP_NAME, getClass().getSimpleName()).execute(new String[0]);
        }
        refreshLayout();
    }




    /**
     * Shows a sticker over a product image when its conditions match. Definitions are a JSON array
     * in preferences; entries with "show" true and at least one condition are tested against the
     * variant (the first one when none is given) and the product. A match shows the sticker, hides
     * its title, loads an image for "image" types and positions it; a mismatch hides the
     * container. A later mismatching entry therefore hides a sticker shown by an earlier one,
     * unless that one ended the loop through its image_layout. Errors are ignored.
     */
    public void addStickers(LinearLayout linearLayout, ImageView imageView, TextView productimagetext, Variant variant, ProductModel product, ImageView selectedImageView, DotProgressBar dotProgressBar){

        JSONArray array = null;
        try{
            String gridStickers = AppPreferences.getString("product_image_sticker","");
            if(!TextUtils.isEmpty(gridStickers)) {
                array = new JSONArray(gridStickers);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject gridSticker = array.getJSONObject(i);
                    if (gridSticker.has("show") && gridSticker.getBoolean("show") && !gridSticker.isNull("conditions")) {
                        JSONArray conditions = gridSticker.getJSONArray("conditions");
                        if (conditions.length() > 0) {
                            if (variant == null) {
                                // Needs at least one variant; an empty list throws and the outer
                                // catch leaves the views as they are.
                                variant = (Variant) product.getVariantList().get(0);
                            }
                            ConfigModel response = new ConfigModel();
                            response.object1 = variant;
                            response.object2 = product;
                            if (productHelper.matchesConditions(conditions,response)) {
                                linearLayout.setVisibility(View.VISIBLE);
                                productimagetext.setVisibility(View.GONE);
                                linearLayout.bringToFront();
                                if (gridSticker.has("type")) {
                                    String type = gridSticker.getString("type");
                                    if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("image")) {
                                        String imageUrl = gridSticker.getString("url");
                                        if (!TextUtils.isEmpty(imageUrl)) {
                                            dotProgressBar.setVisibility(View.VISIBLE);
                                            ImageLoaderFactory.get(getApplicationContext()).load(imageUrl).into(imageView, new Callback() {
                                                @Override
                                                public void onSuccess() {
                                                    imageView.setVisibility(View.VISIBLE);
                                                    dotProgressBar.setVisibility(View.GONE);
                                                }

                                                @Override
                                                public void onError() {
                                                    dotProgressBar.setVisibility(View.GONE);
                                                }
                                            });
                                        }
                                    }
                                }
                                if (gridSticker.has("position"))
                                {
                                    String position = gridSticker.getString("position");
                                    AnalyticsTracker.ImageLoader.positionSticker(linearLayout,position,selectedImageView);
                                }


                                try{
                                    if(gridSticker.has("image_layout")){
                                        JSONObject imageLayout = gridSticker.getJSONObject("image_layout");
                                        // Sizes come from the product image's layout width: with
                                        // 240, a width_multiplier of 0.3 gives 72 and a
                                        // height_multiplier of 0.2 gives 48; both multiply the
                                        // width.
                                        double width = selectedImageView.getLayoutParams().width;
                                        if(imageLayout.has("width_multiplier")){
                                            double width_multiplier = imageLayout.getDouble("width_multiplier");
                                            double productImageWidth = width;
                                            int new_width = (int) (productImageWidth*width_multiplier);
                                            imageView.getLayoutParams().width = new_width;

                                        }

                                        if(imageLayout.has("height_multiplier")){
                                            double height_multiplier = imageLayout.getDouble("height_multiplier");
                                            double productImageWidth = width;
                                            int new_height = (int) (productImageWidth*height_multiplier);
                                            imageView.getLayoutParams().height = new_height;
                                        }
                                        // Stickers after the first sized one are not processed
                                        return;
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }


                            }
                            else linearLayout.setVisibility(View.GONE);

                        }
                    }
                }
            }


        }catch (final Exception e){

        }


    }

    /**
     * Cart results delivered as a bundle take the same path as code 9 messages.
     */
    @Override
    public void onResult(Bundle resultData) {
        handleRequestResult(resultData);
    }


    /**
     * Replaces the promo row's content with a view built from the promo JSON and the latest
     * metaFields.
     */
    private void addMetaFieldView(LinearLayout myview, JSONObject jsonObject) {
        myview.setVisibility(View.VISIBLE);
        myview.removeAllViews();
        myview.addView(productHelper.createMetaFieldView(ProductActivity.this, jsonObject, metaFields));
    }


    /**
     * Sort options for the bottom sheet. Each row shows a label with a check icon on the selected
     * index, and a tap applies the sort the same way the dialog does, then closes the sheet.
     */
    private class SortAdapter extends RecyclerView.Adapter<SortAdapter.SortViewHolder> {

        private ArrayList<String> sortLabels;

        public SortAdapter(ArrayList<String> sortLabels){
            this.sortLabels = sortLabels;
        }

        @Override
        public int getItemCount() {
            return sortLabels.size();
        }

        @Override
        public SortViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.list_item_text,null);
            return new SortViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SortViewHolder holder, int position) {
            holder.labelView.setText(sortLabels.get(position));
            // The check is hidden first because rows are recycled.
            holder.checkIcon.setVisibility(View.GONE);
            if (selectedSortIndex != -1) {
                if (selectedSortIndex == position) {
                    holder.checkIcon.setVisibility(View.VISIBLE);
                    holder.checkIcon.setColorFilter(getResources().getColor(R.color.sort_filter_selected_text_color));
                }
            }
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        if (connectivityChecker.isConnected()) {
                            // currentSort is the previous choice's id; if it equals the new
                            // sort_by the sort is cleared below.
                            String currentSort = "";
                            if(selectedSortIndex!=-1) {
                                currentSort = sortItems.get(selectedSortIndex).getId().toString();
                                selectedSortIndex = position;
                            }
                            else
                                selectedSortIndex = position;

                            sortBy = sortItems.get(selectedSortIndex).getSort_by();

                            // Selecting the active sort again clears it
                            if(!TextUtils.isEmpty(currentSort) && currentSort.equalsIgnoreCase(sortBy)) {
                                sortBy = "";
                                selectedSortIndex=-1;
                            }
                            progressBar.setVisibility(View.VISIBLE);
                            productRecyclerView.setVisibility(View.GONE);
                            footerProgressBar.setVisibility(View.GONE);
                            // Emptied before loading so the new order starts from page one.
                            resetProductList();
                            loadProducts();

                            if (!TextUtils.isEmpty(sortBy)) {
                                showMessage(getString(R.string.sort_select_message) + "  " + sortItems.get(selectedSortIndex).getName());
                            }
                            sendSortAnalytics(sortLabels.get(position).toString());
                            // The sheet closes only after an online change; offline it stays open
                            // with a message.
                            if (bottomSheetDialog != null) {
                                if (bottomSheetDialog.isShowing()) {
                                    bottomSheetDialog.dismiss();
                                }
                            }
                        } else {
                            showMessage(getString(R.string.internet_unavailble));
                        }
                        // Runs after either outcome so the control matches selectedSortIndex.
                        updateSortStyle();
                    }catch (Exception e){

                            }
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        public class SortViewHolder extends RecyclerView.ViewHolder{
            TextView labelView;
            ImageView checkIcon;
            ConstraintLayout itemLayout;
            public SortViewHolder(View itemView) {
                super(itemView);
                itemLayout = (ConstraintLayout) itemView.findViewById(R.id.sort_list_item_main);
                labelView = (TextView) itemView.findViewById(R.id.txtListItem);
                checkIcon = (ImageView) itemView.findViewById(R.id.imgview_selected);
            }
        }
    }

    TextView titleTextView = null;
    TextView subtitleTextView = null;
    private String currentFilter = "";
    /**
     * Item layout variant from the grid config "layout_id"; "2" selects the grid item with corner
     * badges.
     */
    private String layoutType = "1";
    /**
     * From the price config "show"; false hides the price.
     */
    private boolean showPrice = true;
    /**
     * From the original-price config "show"; false hides the compare-at price.
     */
    private boolean isFirstPageEnabled =true;
    /**
     * From the percentage config "show"; false hides the discount label.
     */
    private boolean isSortEnabled = true;

    /**
     * Adapter over products with extra rows: a header spacer at 0 when the strip is shown (type
     * 0), promo rows at their collectionJsonMap keys (type 4), products (type 1, or 3 for
     * full-width rows) and one footer last (type 2). With 10 products, the strip and one promo row
     * there are 13 rows: header 0, promo 1, products 2 to 11, footer 12.
     */
    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Shares the product whose products index is stored in the view's tag.
         */
        private class ShareClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                try {
                    int position = (Integer) v.getTag();
                    ProductModel product = products.get(position);
                    AnalyticsLogger.log("PLPg-product_action_LinearLayout-ShareProductClickListener-id-" + product.getProduct_id());
                    AnalyticsTracker.INSTANCE.shareProduct(ProductActivity.this, product, getString(R.string.tag_analytics_productlisting));
                } catch (Exception e) {
                    new ErrorReporter(ProductActivity.this, e, ErrorTags.APP_ID, ErrorTags.APP_NAME, getClass().getSimpleName()).execute(new String[0]);
                }
            }
        }

        /**
         * Wraps the single shared footerView; only one footer row exists.
         */
        public class FooterViewHolder extends RecyclerView.ViewHolder {
            public FooterViewHolder(View view) {
                super(view);
            }
        }

        /**
         * Spacer row with a fixed height from the top_margin_60 dimension.
         */
        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            public HeaderViewHolder(View view) {
                super(view);
                ((RelativeLayout) view.findViewById(R.id.home_dummy_layout)).setLayoutParams(new RelativeLayout.LayoutParams(-1, (int) getResources().getDimension(R.dimen.top_margin_60)));
            }
        }

        private final int headerViewType = 1;
        private final View dummyView;
        private final Context context;
        private int headerCount = 0,footerCount=0;

        /**
         * Decoded once per adapter: the empty and filled wishlist icons.
         */
        private Bitmap likeIcon = null, likeBitmap = null;


        private Picasso imageLoader;

        private AddToCartClickListener addToCartListener = null;

        private SortClickListener adapterHelper = null;

        private ShareClickListener shareListener = null;

        /**
         * Product actions config as JSON text; parsed again on each bind.
         */
        private String actionsJson;

        /**
         * Holds the grid config "content_alignment"; any value other than "center" start-aligns
         * layout "2" items.
         */
        private String analyticsScreen = "center";
        /**
         * Reads the product list config into the activity's layout fields, then fixes headerCount
         * and footerCount. Those counts are read only here, so a new adapter is needed when the
         * strip or promo state changes. Each config read is guarded so a bad value keeps its
         * default.
         */
        public ProductAdapter(View dummyView, Context appContext) {

            this.context = appContext;
            this.dummyView = dummyView;

            this.imageLoader = ImageLoaderFactory.getInstance(appContext);
            this.likeIcon = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.like_icon);
            this.likeBitmap = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.like_icon_hover);

            this.adapterHelper = new SortClickListener();

            this.addToCartListener = new AddToCartClickListener(true);
            this.shareListener = new ShareClickListener();

            actionsJson = sharedPreferences.getString(getString(R.string.product_actions_plp), "");

            if(AppConfig.productListConfig != null){
                if(AppConfig.productListConfig.gridConfigJsonObject != null && !AppConfig.productListConfig.gridConfigJsonObject.isNull("layout_id") ){
                    try{
                        layoutType = AppConfig.productListConfig.gridConfigJsonObject.getString("layout_id");
                    }catch (Exception e){

                    }
                }
                if(AppConfig.productListConfig.gridConfigJsonObject != null && !AppConfig.productListConfig.gridConfigJsonObject.isNull("content_alignment") ){
                    try{
                        analyticsScreen = AppConfig.productListConfig.gridConfigJsonObject.getString("content_alignment");
                    }catch (Exception e){

                    }
                }
                if(AppConfig.productListConfig.percentageConfigJsonObject != null && !AppConfig.productListConfig.percentageConfigJsonObject.isNull("show") ){
                    try{
                        isSortEnabled = AppConfig.productListConfig.percentageConfigJsonObject.getBoolean("show");
                    }catch (Exception e){

                    }
                }
                if(AppConfig.productListConfig.originalPriceConfigJsonObject != null && !AppConfig.productListConfig.originalPriceConfigJsonObject.isNull("show") ){
                    try{
                        isFirstPageEnabled = AppConfig.productListConfig.originalPriceConfigJsonObject.getBoolean("show");
                    }catch (Exception e){

                    }
                }
                if(AppConfig.productListConfig.priceConfigJsonObject != null && !AppConfig.productListConfig.priceConfigJsonObject.isNull("show") ){
                    try{
                        showPrice = AppConfig.productListConfig.priceConfigJsonObject.getBoolean("show");
                    }catch (Exception e){

                    }
                }
            }

            // One header row when the strip is shown.
            if(hasCategoryList) {
                headerCount = 1;
            }
            // footerCount counts the promo rows; positions are reduced by it before products are
            // indexed.
            if(collectionJsonMap !=null && collectionJsonMap.size()>0){
                footerCount = collectionJsonMap.size();
            }
        }

        public boolean isHeaderPosition(int position) {
            return hasCategoryList && position ==0;
        }

        /**
         * The footer is always the last row: with products it sits at products.size() +
         * headerCount + footerCount. With none the adapter has one row, at 0; getItemViewType
         * tests for the header first.
         */
        public boolean isFooterPosition(int position) {

            if(products!= null && products.size() > 0){
                return position == products.size()+headerCount+footerCount;
            }else{

                return position == 0;
            }
        }

        /**
         * Picks the row type: header and footer first, then the full-width rhythm, which must
         * match getSpanSize. Example: fullSpanEvery 3, strip shown, promo at 1: position 5 gives
         * pos 5, minus one promo row is 4, and 4 % 4 == 0 makes it type 3.
         */
        @Override
        public int getItemViewType(int position) {
            if(isHeaderPosition(position)) {
                return 0;
            }else if(isFooterPosition(position)) {
                return 2;
            } else {
                if (fullSpanEvery ==-1){
                    return getSpecialViewType(position);
                }
                // every (fullSpanEvery + 1)th item spans the full width
                int pos=position+1;
                if(hasCategoryList){
                    pos =position;
                }
                // Non-collection rows are shifted back by footerCount so that collection rows
                // don't move the full-span rhythm. A collection position always stays type 4.
                if(collectionJsonMap !=null && collectionJsonMap.size()>0 ){
                    if(collectionJsonMap.containsKey(position)){
                        return 4;
                    }
                    if(!collectionJsonMap.containsKey(position)){
                        pos = pos - footerCount;
                    }
                }
                if((pos%(fullSpanEvery+1)) == 0){
                    return 3;
                }else{
                    return getSpecialViewType(position);
                }
            }
        }

        /**
         * Promo rows keep type 4; all other rows are ordinary products.
         */
        private int getSpecialViewType(int position){
            if (collectionJsonMap !=null && collectionJsonMap.containsKey(position)){
                return 4;
            }else {
                return 1;
            }
        }

        private int columnCount;

        /**
         * Holds a promo row's container.
         */
        public class CollectionsViewHolder extends RecyclerView.ViewHolder {
            LinearLayout collectionsLayout;

            public CollectionsViewHolder(View itemView) {
                super(itemView);
                collectionsLayout = (LinearLayout) itemView.findViewById(R.id.home_screen_collections_LinearLayout);
            }
        }

        /**
         * Header spacer used whenever the strip is shown; its height is set in code from the
         * top_margin_60 dimension.
         */
        public class DummyViewHolder extends RecyclerView.ViewHolder {
            public DummyViewHolder(View itemView) {
                super(itemView);
                RelativeLayout layout = (RelativeLayout) itemView.findViewById(R.id.home_dummy_layout);
                layout.setLayoutParams(new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) (getResources().getDimension(R.dimen.top_margin_60))));
            }
        }

        /**
         * Builds a holder for each type. The footer reuses the shared footerView, so only one
         * footer holder exists. Product rows get a layout and image size from gridMode, the image
         * view type and layoutType; -1 (MATCH_PARENT) tells GridItemViewHolder not to force a
         * size.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder viewHolder = null;
            switch (viewType) {
                case 0:
                    View dummyiew = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_dummy_search_layout, null);
                    viewHolder = new DummyViewHolder(dummyiew);
                    break;
                case 2:
                    viewHolder = new FooterViewHolder(dummyView);
                    break;
                case 4:
                    View bannerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
                    viewHolder = new CollectionsViewHolder(bannerView);
                    break;
                case 1:
                case 3:
                    // items of type 3 are sized to the banner width, the others to the default image width
                    if (gridMode) {
                        int w ,h ;
                        View view;
                        // Without an image config the default case is used.
                        switch (imageConfig==null? "" : imageConfig.getImage_view_type()){
                            case "square" : {
                                // Square: full-width rows use the banner width for both sides;
                                // ordinary rows lose 2.5 item margins in height. Example: width
                                // 240 and an 8 px margin give 240 - 20 = 220.
                                w = viewType == 3 ? bannerWidth : defaultImageWidth;
                                h = viewType == 3 ? w : w - (int) (getResources().getDimension(R.dimen.item_margin)*2.5);

                                view = layoutType.equals("2")
                                        ? LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null)
                                        : LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_1, null);
                            }
                            break;
                            case "vertical" : {
                                w = viewType == 3 ? bannerWidth : defaultImageWidth;
                                // Vertical: heights are 1.5 times the width. Example: 240 gives
                                // 360 - 20 = 340 for ordinary rows; a 1080 banner gives 1620 for
                                // full-width ones.
                                h = viewType == 3 ? (int)(bannerWidth*1.5) : (int) (defaultImageWidth * 1.5)- (int) (getResources().getDimension(R.dimen.item_margin)*2.5);

                                view = layoutType.equals("2")
                                        ? LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null)
                                        : LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_1, null);
                            }
                            break;

                            default: {
                                // Layout "2" keeps the default width with a fixed height
                                // dimension; other layouts size the image from their XML.
                                if (layoutType.equals("2")) {
                                    w = defaultImageWidth;
                                    h = (int) getResources().getDimension(R.dimen.item_grid_original_height);

                                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                                } else {
                                    w = h = FrameLayout.LayoutParams.MATCH_PARENT;

                                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, null);
                                }
                            }
                        }

                        viewHolder = new GridItemViewHolder(view, w,h);
                    } else {

                        // List rows: square and vertical use the list item width, vertical at 1.5
                        // times that height; others size from XML.
                        int w , h ;
                        View view;
                        if(imageConfig!=null){
                            switch (imageConfig.getImage_view_type()){
                                case "square" : {
                                    w = h = (int) getResources().getDimension(R.dimen.product_listitem_width);

                                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item_1, null);
                                }
                                break;
                                case "vertical" : {
                                    w = (int) getResources().getDimension(R.dimen.product_listitem_width);;
                                    h = (int) (w * 1.5);

                                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item_1, null);
                                }
                                break;
                                default: {
                                    w = h = FrameLayout.LayoutParams.MATCH_PARENT;

                                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item, null);
                                }
                            }

                        }else{
                            w = h = FrameLayout.LayoutParams.MATCH_PARENT;
                            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item, null);
                        }
                        viewHolder = new GridItemViewHolder(view, w , h  );
                    }
                    break;
            }
            return viewHolder;
        }

        private SortClickListener sortListener;

        /**
         * Binds a row by its type. Product rows map the adapter position to a products index,
         * choose an action area from productHelper.getActionConfig, then bind title, image,
         * prices, discounts, stickers, actions and the click that opens product details. Promo
         * rows bind the promo view at their own position.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int viewType = holder.getItemViewType();

            switch (viewType) {

                case 1:
                case 3:

                    // Convert the adapter position into an index into products. A category list
                    // row and the promo rows come before the products, so both are subtracted.
                    // For example, with hasCategoryList true, one promo row and adapter position
                    // 5, the index is 5 - 1 - 1 = 3. Every tag and captured position below holds
                    // this products index, not the adapter position.
                    if (hasCategoryList) {
                        position = position - 1;
                    }

                    position = position - footerCount;

                    if (holder instanceof GridItemViewHolder) {
                        GridItemViewHolder gridItemHolder = ((GridItemViewHolder) holder);
                        final ProductModel model = products.get(position);
                        AppLog.log("Product list size..", String.valueOf(products.size()));
                        boolean isFreeEvent = false;

                        if (gridMode) {
                            // object1 set with no object4 selects unified actions; object4
                            // "shop_the_look" selects that layout; anything else, and every list
                            // row, uses the default layout.
                            final ConfigModel returnConfigModel = productHelper.getActionConfig(ProductActivity.this, model);

                            if (returnConfigModel.object1 != null) {
                                if (returnConfigModel.object4 == null) {
                                    gridItemHolder.defaultActionLayout.setVisibility(View.GONE);
                                    gridItemHolder.unifiedActionLayout.setVisibility(View.VISIBLE);
                                    productHelper.bindUnifiedActions(ProductActivity.this, returnConfigModel, model, gridItemHolder.unifiedActionLayout, gridItemHolder.boughtTogetherImage, gridItemHolder.boughtTogetherGrid, defaultImageWidth, imageLoader);
                                } else {
                                    if (returnConfigModel.object4.toString().equalsIgnoreCase("shop_the_look")) {
                                        gridItemHolder.defaultActionLayout.setVisibility(View.GONE);
                                        gridItemHolder.actionLayout.setVisibility(View.VISIBLE);

                                        if ((gridItemHolder.shopTheLookLayout != null)) {
                                            gridItemHolder.shopTheLookLayout.setVisibility(View.VISIBLE);
                                        }

                                        productHelper.bindShopTheLook(ProductActivity.this, returnConfigModel, model, gridItemHolder.actionLayout, gridItemHolder.boughtTogetherLayout, gridItemHolder.boughtTogetherList, defaultImageWidth, imageLoader);

                                    } else {
                                        isFreeEvent = true;
                                    }
                                }

                            } else {
                                isFreeEvent = true;
                            }
                        } else {
                            isFreeEvent = true;
                        }

                        // Default layout: the other action areas are hidden. In list mode some of
                        // those views are null, so the hiding sits inside a try.
                        if (isFreeEvent) {
                            try {
                                if (gridItemHolder.shopTheLookLayout != null)
                                    gridItemHolder.shopTheLookLayout.setVisibility(View.GONE);
                                gridItemHolder.unifiedActionLayout.setVisibility(View.GONE);
                                gridItemHolder.actionLayout.setVisibility(View.GONE);
                                gridItemHolder.defaultActionLayout.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                            }
                            if (gridItemHolder.outOfStockText != null) {
                                gridItemHolder.outOfStockText.setVisibility(View.GONE);
                            }
                            productHelper.bindProductLayout(ProductActivity.this, getString(R.string.tag_analytics_plp), gridItemHolder.imageLayout, null, model, layoutType, analyticsScreen);
                            //Out of stock code
                            if (model.isOutOfStock()) {
                                gridItemHolder.productImage.setAlpha(0.5f);
                                gridItemHolder.outOfStockLayout.setVisibility(View.VISIBLE);
                            } else {
                                gridItemHolder.productImage.setAlpha(1f);
                                if (gridMode) {
                                    gridItemHolder.outOfStockLayout.setVisibility(View.INVISIBLE);
                                } else {
                                    gridItemHolder.outOfStockLayout.setVisibility(View.GONE);
                                }

                            }
                            if (!TextUtils.isEmpty(model.getTitle())) {
                                gridItemHolder.nameView.setText(Html.fromHtml(model.getTitle()));
                            } else {
                                gridItemHolder.nameView.setText("");
                            }

                            if (gridItemHolder.shadowView != null)
                                gridItemHolder.shadowView.bringToFront();
                            // Wishlist state is bound only when a reviews config exists; the
                            // view's tag carries the product id.
                            if (configJsonObject != null) {
                                try {
                                    gridItemHolder.wishlistLayout.setTag(model.getProduct_id());
                                    ConfigModel configModel = new ConfigModel();
                                    configModel.object3 = gridItemHolder.wishlistLayout;
                                    configModel.object4 = gridItemHolder.wishlistImage;
                                    productHelper.bindWishlistView(getApplicationContext(), model, configJsonObject, configModel);
                                } catch (Exception e) {

                                }

                            }
                            priceHelper.applyTitleStyle(model, gridItemHolder.nameView);
                            // Full-width rows use the banner-sized image loader.
                            if (holder.getItemViewType() != 3) {

                                loadProductImage(imageLoader, gridItemHolder.productImage, gridItemHolder.progressBar, model.getImageInfo(), gridMode);
                            } else {
                                loadCustomProductImage(imageLoader, gridItemHolder.productImage, gridItemHolder.progressBar, model.getImageInfo(), gridMode);
                            }
                            // OR-ing the flag keeps the other paint flags and changes nothing when
                            // repeated on a recycled row.
                            gridItemHolder.compareAtPriceView.setPaintFlags(gridItemHolder.compareAtPriceView.getPaintFlags()
                                    | Paint.STRIKE_THRU_TEXT_FLAG);
                            try {

                                // The four corner containers exist only in layout "2" grid items
                                // and are found together; they are emptied before badges are added
                                // again.
                                if (gridItemHolder.bottomLeftBadge != null) {
                                    gridItemHolder.bottomLeftBadge.removeAllViews();
                                    gridItemHolder.bottomRightBadge.removeAllViews();
                                    gridItemHolder.topRightBadge.removeAllViews();
                                    gridItemHolder.topLeftBadge.removeAllViews();
                                }

                                // The first variant drives stickers, price and discount.
                                if (model.getVariantList() != null && model.getVariantList().size() > 0) {
                                    final Variant model2 = model.getVariantList().get(0);
                                    float variant_price = model2.getPrice();
                                    if (model2 != null) {
                                        addStickers(gridItemHolder.cartOverlay, gridItemHolder.cartLayout, gridItemHolder.cartCountImage, model2, model, gridItemHolder.productImage, gridItemHolder.cartAnimationImage);
                                    }
                                    if (showPrice) {
                                        // After bindPrice the text is set again from the first
                                        // variant's price.
                                        productHelper.bindPrice(ProductActivity.this, gridItemHolder.priceView, model2, model);

                                        gridItemHolder.priceView.setText(priceHelper.formatPrice(String.valueOf(variant_price), "product.price"));

                                    } else {
                                        gridItemHolder.priceView.setVisibility(View.GONE);
                                    }

                                    float totalDiscount = model2.getTotal_discount();

                                    // A discount shows the compare-at price when the original
                                    // price is positive and the config allows it. The percent
                                    // label uses discountView, except in grid layout "2", where a
                                    // badge is inflated into the corner named by the theme's
                                    // discount_percentage position. In list mode layoutType is
                                    // forced to "1" locally, so the discountView path is used.
                                    if (totalDiscount > 0) {
                                        String layoutType = ProductActivity.this.layoutType;
                                        float orignalPrice = 0;
                                        orignalPrice = model2.getOriginal_price();
                                        if (!isFirstPageEnabled || orignalPrice <= 0) {
                                            gridItemHolder.compareAtPriceView.setVisibility(View.GONE);
                                        } else {
                                            gridItemHolder.compareAtPriceView.setVisibility(View.VISIBLE);
                                            gridItemHolder.compareAtPriceView.setText(priceHelper.formatPrice(String.valueOf(orignalPrice), "product.compare_at_price"));

                                        }
                                        if (!gridMode) {
                                            layoutType = "1";
                                        }
                                        if (isSortEnabled && (!(layoutType.equals("2")) && gridItemHolder.discountView != null)) {

                                            String discountString = priceHelper.formatPercentage(String.valueOf(totalDiscount));
                                            gridItemHolder.discountView.setVisibility(View.VISIBLE);
                                            gridItemHolder.discountView.setText(String.format(context.getString(R.string.msg_percentage_off), discountString));
                                        } else {
                                            if (gridMode && layoutType.equals("2") && isSortEnabled && AppConfig.themeConfig.gridConfigJsonObject.has("discount_percentage")) {
                                                JSONObject jsonObject = AppConfig.themeConfig.gridConfigJsonObject.getJSONObject("discount_percentage");
                                                if (jsonObject.has("position")) {
                                                    View discountView = LayoutInflater.from(context).inflate(R.layout.discount_textview, null);
                                                    TextView offerText = discountView.findViewById(R.id.txt_discount_percent);
                                                    String discountString = priceHelper.formatPercentage(String.valueOf(totalDiscount));
                                                    offerText.setText(String.format(context.getString(R.string.msg_percentage_off), discountString));
                                                    String position1 = jsonObject.getString("position");
                                                    // Corner codes: bottom-left 0, bottom-right 1,
                                                    // top-left 2, top-right 3; an unknown value gives -1
                                                    // and no badge.
                                                    int discountIndex = -1;
                                                    switch (position1) {
                                                        case "top-right":
                                                            discountIndex = 3;
                                                            break;
                                                        case "top-left":
                                                            discountIndex = 2;
                                                            break;
                                                        case "bottom-right":
                                                            discountIndex = 1;
                                                            break;
                                                        case "bottom-left":
                                                            discountIndex = 0;
                                                            break;
                                                    }
                                                    switch (discountIndex) {
                                                        case 0:
                                                            if (gridItemHolder.bottomLeftBadge != null) {
                                                                gridItemHolder.bottomLeftBadge.addView(discountView);

                                                            }
                                                            break;
                                                        case 1:
                                                            if (gridItemHolder.bottomRightBadge != null) {
                                                                gridItemHolder.bottomRightBadge.addView(discountView);

                                                            }
                                                            break;
                                                        case 2:
                                                            if (gridItemHolder.topLeftBadge != null) {
                                                                gridItemHolder.topLeftBadge.addView(discountView);

                                                            }
                                                            break;
                                                        case 3:
                                                            if (gridItemHolder.topRightBadge != null) {
                                                                gridItemHolder.topRightBadge.addView(discountView);

                                                            }
                                                            break;
                                                    }

                                                }
                                            }

                                        }
                                    } else {
                                        // No discount: the compare-at price is hidden and the
                                        // label made invisible, keeping its space.
                                        gridItemHolder.compareAtPriceView.setVisibility(View.GONE);
                                        if (gridItemHolder.discountView != null)
                                            gridItemHolder.discountView.setVisibility(View.INVISIBLE);
                                    }
                                }

                            } catch (Exception e) {
                                // Reported; the rest of the bind continues.
                                new ErrorReportTask(ProductActivity.this, e, ErrorTags.ERROR_TYPE, ErrorTags.ERROR_SOURCE,
                                        this.getClass().getSimpleName()).execute(new String[0]);
                            }

                            try {
                                // Emptied on every bind so recycled rows do not collect duplicate
                                // actions.
                                gridItemHolder.actionsLayout.removeAllViews();
                                if (!TextUtils.isEmpty(actionsJson)) {
                                    int layoutIndex = 0;
                                    // Grid layout "2" places small action icons in the image
                                    // corners instead of a row.
                                    if (layoutType.equals("2") && gridMode) {
                                        layoutIndex = 1;
                                    }
                                    JSONArray actionArray = new JSONArray(actionsJson);

                                    LayoutInflater inflater = ProductActivity.this.getLayoutInflater();
                                    for (int j = 0; j < actionArray.length(); j++) {
                                        boolean add = false;
                                        JSONObject actionObject = actionArray.getJSONObject(j);
                                        View view;
                                        ImageView imgView;
                                        String actionType = actionObject.getString("type");
                                        String layoutId = actionObject.getString("layout_id");

                                        // An action whose layout_id is not "1" replaces everything
                                        // already in actionsLayout: "2" adds a quantity stepper,
                                        // any other value a themed add-to-cart button. Icon
                                        // actions later in the array are still added after it.
                                        if (!layoutId.equals("1")) {
                                            gridItemHolder.actionsLayout.setVisibility(View.VISIBLE);
                                            gridItemHolder.actionsLayout.removeAllViews();
                                            gridItemHolder.actionsLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                                            if (layoutId.equals("2")) {
                                                // plus / minus quantity controls inside the item
                                                final int cartQuantity = cartManager.getCartQuantity(model, 0);
                                                View cartView = inflater.inflate(R.layout.product_action_grid_addtocart_layout_2, null);
                                                if (!gridMode) {
                                                    cartView = inflater.inflate(R.layout.product_action_addtocart_layout_2, null);
                                                }
                                                ImageView plusView = cartView.findViewById(R.id.product_item_addtocart_plus);
                                                ImageView minusView = cartView.findViewById(R.id.product_item_addtocart_minus);
                                                final TextView quantityView = cartView.findViewById(R.id.product_item_addtocart_total_quantity);
                                                plusView.setTag(position);
                                                minusView.setTag(position);
                                                quantityView.setText(String.valueOf(cartQuantity));
                                                // Plus uses a listener with isAddToCart false and
                                                // the current quantity, which sends an update to one
                                                // more unit when the item is in the cart and an add
                                                // otherwise.
                                                AddToCartClickListener plusListener = new AddToCartClickListener(false);
                                                plusView.setOnClickListener(plusListener);
                                                plusListener.setQuantity(cartQuantity);
                                                // swallow taps on the container itself
                                                gridItemHolder.actionsLayout.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                    }
                                                });
                                                // Products index captured for the quantity dialog.
                                                final int itemPosition = position;
                                                // Tapping the number opens a dialog for typing a
                                                // quantity.
                                                quantityView.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        try {
                                                            final Dialog dialog = new Dialog(context);
                                                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                            dialog.setContentView(R.layout.dialog_edit_qty);
                                                            dialog.setCancelable(true);
                                                            final EditText qtyText = dialog.findViewById(R.id.editText_qty);
                                                            TextView submitButton = dialog.findViewById(R.id.qty_dialog_button_submit);
                                                            qtyText.setText(quantityView.getText().toString());
                                                            submitButton.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    if (!TextUtils.isEmpty(qtyText.getText().toString())) {
                                                                        Integer productPosition = itemPosition;
                                                                        if (productPosition != null) {
                                                                            if (connectivityChecker.isConnected()) {
                                                                                int newQuantity = Integer.parseInt(qtyText.getText().toString());
                                                                                dialog.dismiss();
                                                                                if (products != null && products.size() > 0) {
                                                                                    ProductModel cartModel = products.get(productPosition);
                                                                                    ShoppingCartItem lineItem = new ShoppingCartItem();
                                                                                    lineItem.setProduct(cartModel);
                                                                                    lineItem.setQuantity(newQuantity);
                                                                                    lineItem.setAvailableForSale(true);
                                                                                    lineItem.setSelling_plan_id("");
                                                                                    lineItem.setVariantIndex(0);
                                                                                    lineItem.setVariant_id(cartModel.getVariantList().get(0).getVariants_Id());
                                                                                    Bundle bundle = new Bundle();
                                                                                    // cartIndex -1 means findCartItem found no matching
                                                                                    // line. A positive quantity with no line sends
                                                                                    // update when the bound snapshot is positive, add
                                                                                    // otherwise. Every other case, quantity 0 included,
                                                                                    // sends update or delete with send_order_details.
                                                                                    // The item carries the old quantity and "ID" the new
                                                                                    // one: cart 2 and entry 5 give update with item 2
                                                                                    // and ID 5; entry 0 gives delete.
                                                                                    int cartIndex = cartManager.findCartItem(lineItem);
                                                                                    if (cartIndex == -1 && newQuantity > 0) {
                                                                                        if (cartQuantity > 0) {
                                                                                            lineItem.setQuantity(cartQuantity);
                                                                                            bundle.putString("TAG", getString(R.string.tag_update));
                                                                                            bundle.putInt("ID", newQuantity);
                                                                                        } else {
                                                                                            bundle.putString("TAG", getString(R.string.add));
                                                                                        }
                                                                                        bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                                                                                        bundle.putParcelable(getString(R.string.cart_item), lineItem);
                                                                                        if (TextUtils.isEmpty(sourcePage)) {
                                                                                            bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_category));
                                                                                        } else {
                                                                                            bundle.putString("SOURCE PAGE", sourcePage);
                                                                                        }
                                                                                        if (layoutModel != null && layoutModel.getType().equals("limespot") && !TextUtils.isEmpty(layoutModel.getExtra_details())) {
                                                                                            bundle.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                                                                                        }
                                                                                        // The reply handler maps this index to an adapter
                                                                                        // position.
                                                                                        bundle.putInt("product_position", productPosition);
                                                                                        // Code 9 replies reach handleRequestMessage.
                                                                                        sendRequest(9, bundle);
                                                                                    } else {
                                                                                        if (newQuantity > 0) {
                                                                                            lineItem.setQuantity(cartQuantity);
                                                                                            bundle.putString("TAG", getString(R.string.tag_update));
                                                                                            bundle.putInt("ID", newQuantity);
                                                                                        } else {
                                                                                            bundle.putString("TAG", getString(R.string.delete));
                                                                                            lineItem.setQuantity(cartManager.getCartQuantity(cartModel, 0));
                                                                                        }
                                                                                        if (TextUtils.isEmpty(sourcePage)) {
                                                                                            bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_category));
                                                                                        } else {
                                                                                            bundle.putString("SOURCE PAGE", sourcePage);
                                                                                        }
                                                                                        if (layoutModel != null && layoutModel.getType().equals("limespot") && !TextUtils.isEmpty(layoutModel.getExtra_details())) {
                                                                                            bundle.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                                                                                        }
                                                                                        bundle.putInt("product_position", productPosition);
                                                                                        bundle.putInt("ID", newQuantity);
                                                                                        bundle.putBoolean("send_order_details", true);
                                                                                        bundle.putParcelable(getString(R.string.cart_item), lineItem);
                                                                                        sendRequest(9, bundle);
                                                                                    }
                                                                                }
                                                                            } else {
                                                                                showNotice(getResources().getString(R.string.internet_unavailble));
                                                                            }
                                                                        }
                                                                    } else {
                                                                        showNotice(getString(R.string.cart_edit_quantity_empty));
                                                                    }
                                                                }
                                                            });
                                                            dialog.show();
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                });
                                                // Minus does nothing at "0". It sends update with
                                                // the new quantity, or delete when the count would
                                                // reach 0: 3 becomes an update to 2, 1 becomes a
                                                // delete. The count is read from the displayed text.
                                                minusView.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        AnalyticsLogger.log("PLPg-product_action_LinearLayout-removeCartLayout");
                                                        try {
                                                            if (!quantityView.getText().toString().equals("0")) {
                                                                Integer tag = (Integer) v.getTag();
                                                                if (tag != null) {
                                                                    if (connectivityChecker.isConnected()) {
                                                                        int currentQuantity = Integer.parseInt(quantityView.getText().toString());
                                                                        int newQuantity = currentQuantity - 1;
                                                                        if (products != null && products.size() > 0) {
                                                                            ProductModel cartModel = products.get(tag);
                                                                            ShoppingCartItem lineItem = new ShoppingCartItem();
                                                                            lineItem.setProduct(cartModel);
                                                                            lineItem.setAvailableForSale(true);
                                                                            lineItem.setSelling_plan_id("");
                                                                            lineItem.setQuantity(currentQuantity);
                                                                            lineItem.setVariantIndex(0);
                                                                            lineItem.setVariant_id(cartModel.getVariantList().get(0).getVariants_Id());
                                                                            Bundle bundle = new Bundle();
                                                                            if (newQuantity > 0) {
                                                                                bundle.putString("TAG", getString(R.string.tag_update));
                                                                                bundle.putInt("ID", newQuantity);
                                                                            } else {
                                                                                bundle.putString("TAG", getString(R.string.delete));
                                                                            }
                                                                            bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                                                                            bundle.putParcelable(getString(R.string.cart_item), lineItem);
                                                                            bundle.putInt("product_position", tag);
                                                                            sendRequest(9, bundle);
                                                                        }
                                                                    } else {
                                                                        showNotice(getResources().getString(R.string.internet_unavailble));
                                                                    }
                                                                }
                                                            }
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                });
                                                // Stepper added; the loop moves on to the next
                                                // action.
                                                gridItemHolder.actionsLayout.addView(cartView);
                                                continue;
                                            }
                                            // Themed button: colours come from the action's theme;
                                            // an unparseable colour throws and the catch below
                                            // ends action binding for this row.
                                            View buttonView = inflater.inflate(R.layout.product_action_grid_addtocart_button_layout, null);
                                            if (actionObject.has("theme")) {
                                                JSONObject theme = actionObject.getJSONObject("theme");
                                                RelativeLayout buttonLayout = buttonView.findViewById(R.id.product_item_main_relative_layout);
                                                TextView buttonText = buttonView.findViewById(R.id.product_item_addtocart_textView);
                                                buttonLayout.setBackgroundColor(Color.parseColor(theme.getString("bg_color")));
                                                buttonText.setTextColor(Color.parseColor(theme.getString("title_color")));
                                            }
                                            buttonView.setTag(position);
                                            buttonView.setOnClickListener(addToCartListener);
                                            gridItemHolder.actionsLayout.addView(buttonView);
                                            continue;
                                        }

                                        // Icon actions: favourite, share and add to cart; other
                                        // types are not added.
                                        view = inflater.inflate(R.layout.product_action_item, null);
                                        if (layoutIndex != 0) {
                                            view = inflater.inflate(R.layout.product_action_item_2, null);
                                        }
                                        imgView = view.findViewById(R.id.product_action_item_imgView);
                                        if (actionType.equals(getString(R.string.product_action_fav))) {
                                            imgView.setTag("unlike");
                                            add = true;
                                            for (int j2 = 0; j2 < model.getOptionList().size(); j2++) {
                                                ProductOptions option = model.getOptionList().get(j2);
                                                if (option.getName().equalsIgnoreCase("Color")) {

                                                    option = model.getVariantList().get(0).getOptionList().get(j2);
                                                    String optionValue = option.getName();

                                                    break;
                                                }
                                            }

                                            //checking product wish list
                                            int pos;
                                            // Account wishlists need a logged-in customer and
                                            // match by first variant id; otherwise the local
                                            // wishlist is searched. -1 means the product is not
                                            // listed.
                                            if (AppConfig.WishlistConfig.isAccountWishlist) {
                                                if (Utility.getInstance(getApplicationContext()).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                                                    pos = cartManager.getWishListIndex(model, model.getVariantList().get(0).getVariants_Id());
                                                } else {
                                                    pos = -1;
                                                }
                                            } else {
                                                pos = cartManager.findWishListIndex(model);
                                            }

                                            //setting fav icon according to wish list
                                            Bitmap bitmap = null;
                                            if (pos != -1) {
                                                bitmap = likeBitmap;
                                                imgView.setTag("like");
                                            } else {
                                                bitmap = likeIcon;
                                                imgView.setTag("unlike");
                                            }

                                            // If the bitmaps did not decode, the plain favourite
                                            // drawable is shown in the not-liked state.
                                            if (bitmap != null)
                                                imgView.setImageBitmap(bitmap);
                                            else {
                                                imgView.setImageResource(R.drawable.fav);
                                                imgView.setTag("unlike");
                                            }
                                            // The products index goes into clickedPosition so the
                                            // login return (request 201) and the code 10 reply can
                                            // find the row.
                                            final int finalJ = position;
                                            view.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    clickedPosition = finalJ;
                                                    addToWishList(products.get(finalJ), imgView);
                                                }
                                            });
                                        } else {
                                            if (actionType.equals(getString(R.string.product_action_share))) {
                                                add = true;
                                                imgView.setImageResource(R.drawable.share);
                                                view.setOnClickListener(shareListener);

                                            } else if (actionType.equals(getString(R.string.product_action_addtocart))) {
                                                add = true;
                                                imgView.setImageResource(R.drawable.add_to_cart_icon_listing);
                                                view.setOnClickListener(addToCartListener);
                                            }
                                        }

                                        // The last action has no divider after it.
                                        if ((actionArray.length() - 1) == j) {
                                            TextView textView = view.findViewById(R.id.product_action_item_divider);
                                            textView.setVisibility(View.GONE);
                                        }

                                        // Share and add-to-cart listeners read the products index
                                        // from this tag.
                                        view.setTag(position);
                                        if (add) {
                                            // layoutIndex 0 appends the icon to the row; otherwise
                                            // it is shrunk and placed in the corner named by
                                            // "position", using the same codes as the discount
                                            // badge. An icon without a position is not placed.
                                            if (layoutIndex == 0) {
                                                gridItemHolder.actionsLayout.addView(view);
                                            } else {
                                                TextView divider = view.findViewById(R.id.product_action_item_divider);
                                                divider.setVisibility(View.GONE);
                                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.wish_icon_small_size), (int) getResources().getDimension(R.dimen.wish_icon_small_size));
                                                params.setMargins((int) getResources().getDimension(R.dimen.top_margin_3), (int) getResources().getDimension(R.dimen.top_margin_3), (int) getResources().getDimension(R.dimen.top_margin_3), (int) getResources().getDimension(R.dimen.top_margin_3));
                                                imgView.setLayoutParams(params);
                                                if (actionObject.has("position")) {
                                                    String position1 = actionObject.getString("position");
                                                    int discountIndex = -1;
                                                    switch (position1) {
                                                        case "top-right":
                                                            discountIndex = 3;
                                                            break;
                                                        case "top-left":
                                                            discountIndex = 2;
                                                            break;
                                                        case "bottom-right":
                                                            discountIndex = 1;
                                                            break;
                                                        case "bottom-left":
                                                            discountIndex = 0;
                                                            break;
                                                    }
                                                    switch (discountIndex) {
                                                        case 0:

                                                            if (gridItemHolder.bottomLeftBadge != null) {
                                                                gridItemHolder.bottomLeftBadge.addView(view);
                                                            }
                                                            break;
                                                        case 1:
                                                            if (gridItemHolder.bottomRightBadge != null) {
                                                                gridItemHolder.bottomRightBadge.addView(view);

                                                            }
                                                            break;
                                                        case 2:
                                                            if (gridItemHolder.topLeftBadge != null) {
                                                                gridItemHolder.topLeftBadge.addView(view);

                                                            }
                                                            break;
                                                        case 3:
                                                            if (gridItemHolder.topRightBadge != null) {
                                                                gridItemHolder.topRightBadge.addView(view);

                                                            }
                                                            break;
                                                    }
                                                }

                                            }
                                        }
                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Opens product details with the model, first variant id and listing
                            // source, using a scale-up animation from the tapped row; for layouts
                            // of the tagged type with extra details those go as "TYPE".
                            gridItemHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    AnalyticsLogger.log("PLPg-gridItemHolder-setOnClickListener-id-" + model.getProduct_id());
                                    Intent intent = new Intent(context, ProductDetailsActivity.class);
                                    intent.putExtra("TAG", model);
                                    if (!TextUtils.isEmpty(layoutType2)) {
                                        if (layoutModel != null && layoutModel.getType().equals("limespot") && !TextUtils.isEmpty(layoutModel.getExtra_details())) {
                                            intent.putExtra("TYPE", String.valueOf(layoutModel.getExtra_details()));
                                        }
                                    }

                                    String variantId = getFirstVariantId(model);
                                    intent.putExtra("ID", variantId);
                                    intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_productlisting));

                                    Bundle extras = ActivityOptions.makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight()).toBundle();
                                    context.startActivity(intent, extras);
                                }
                            });
                            // The holder records its products index and is stored as the root
                            // view's tag.
                            gridItemHolder.itemPosition = position;
                            gridItemHolder.rootLayout.setTag(gridItemHolder);

                        }
                    }

                    break;
                case 4:
                    CollectionsViewHolder collectionsViewHolder = (CollectionsViewHolder) holder;
                    // Promo keys are adapter positions, so the raw position finds the JSON.
                    addMetaFieldView(collectionsViewHolder.collectionsLayout, collectionJsonMap.get(position));
                    break;
            }
        }

        private int footerViewType;


        /**
         * "0" when the product has no variants.
         */
        private String getFirstVariantId(ProductModel product) {
            String variantId = "0";
            if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                variantId = product.getVariantList().get(0).getVariants_Id();
            }
            return variantId;
        }

        /**
         * One row for the footer plus header, promo and product rows; an empty list still yields
         * the footer alone.
         */
        @Override
        public int getItemCount() {
            int count = 1;
            if (products != null && products.size() > 0) {
                count = products.size() + 1 + headerCount + footerCount;
            }
            return count;
        }


        /**
         * Wishlist tap. With sync on, a logged-in customer gets a code 10 request with the first
         * variant id and an immediate icon toggle; a guest is sent to login with request 201,
         * after which onActivityResult sends the request; offline shows a message. Without sync,
         * the message depends on whether the product is already listed, and the same "add" request
         * is sent either way.
         */
        public void addToWishList(ProductModel model, ImageView wishListBtn) {
            AnalyticsLogger.log("PLPg-product_action_LinearLayout-WishListClickListener-id-" + model.getProduct_id());

            // The account wishlist needs a connection and a logged-in customer; otherwise the local one is used
            if (AppConfig.Features.wishlistSyncEnabled) {

                if (connectivityChecker.isConnected()) {

                    if (Utility.getInstance(context).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                        Bundle data = new Bundle();
                        data.putString("TAG", getString(R.string.add));
                        data.putParcelable(getString(R.string.wish_list), model);
                        data.putString("VARIANT", model.getVariantList().get(0).getVariants_Id());
                        data.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                        sendRequest(10, data);

                        // The icon flips before the reply arrives.
                        if (wishListBtn.getTag().toString().equalsIgnoreCase("unlike")) {
                            wishListBtn.setTag("like");
                            wishListBtn.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.like_icon_hover));
                            showMessage(getResources().getString(R.string.adding_to_wishlist));
                        } else {
                            wishListBtn.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.like_icon));
                            wishListBtn.setTag("unlike");
                            showMessage(getResources().getString(R.string.remove_from_wishlist));
                        }
                    } else {
                        Intent login_intent = new Intent(ProductActivity.this, LoginActivity.class);
                        login_intent.putExtra("is_guest_login", false);
                        login_intent.putExtra("isFromPlaceOrder", true);
                        login_intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_productlisting));
                        startActivityForResult(login_intent, 201);
                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }
                } else {
                    showMessage(getString(R.string.internet_unavailble));
                }
            } else {
                boolean alreadyExist = cartManager.indexOf(model) != -1;
                if (alreadyExist) {
                    showMessage(getResources().getString(R.string.remove_from_wishlist));
                } else {
                    showMessage(getResources().getString(R.string.adding_to_wishlist));
                }

                Bundle data = new Bundle();
                data.putString("TAG", getString(R.string.add));
                data.putParcelable(getString(R.string.wish_list), model);
                data.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                sendRequest(10, data);
            }
        }


        /**
         * Grid Items
         **/
        public class GridItemViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            TextView priceDiscountedView;
            TextView priceMrpView;
            LinearLayout ratingLayout;
            LinearLayout additionalLabelLayout;
            TextView titleView;
            ImageView productImage;
            ImageView wishIcon;
            LinearLayout stickerLayout;
            ImageView stickerImage;
            TextView stickerTitle;
            DotProgressBar imageProgress;
            DotProgressBar stickerProgress;
            RatingBar ratingBar;
            TextView reviewText;
            TextView outOfStockText;
            LinearLayout actionLayout;
            ImageView shareIcon;


            int itemIndex;
            Button addToCartButton;
            TextView discountPercentText;
            ImageView videoPlayIcon;

            DotProgressBar promoBannerProgress;
            DotProgressBar shopTheLookProgress;
            RelativeLayout promoBannerLayout;
            RelativeLayout shopTheLookLayout;
            ImageView shopTheLookImage;
            ImageView promoBannerImage;
            TextView shopTheLookButton;
            LinearLayout gridItemLayout;

            LinearLayout topLeftLayout;
            LinearLayout topRightLayout;
            LinearLayout bottomLeftLayout;
            LinearLayout bottomRightLayout;
            TextView nameView, priceView, compareAtPriceView, discountView, cartCountImage;
            ImageView wishlistImage, cartLayout;
            LinearLayout actionsLayout, cartOverlay, topLeftBadge, topRightBadge, bottomLeftBadge, bottomRightBadge;
            DotProgressBar progressBar, cartAnimationImage;
            View rootLayout, imageLayout, outOfStockLayout, shadowView, wishlistLayout, defaultActionLayout, unifiedActionLayout, boughtTogetherImage, boughtTogetherGrid, boughtTogetherLayout, boughtTogetherList;
            /**
             * Products index of the bound product, set in onBindViewHolder.
             */
            int itemPosition;

            /**
             * Finds views for grid or list items and sizes the image. A width and height of -1
             * mean the layout decides, except that grid product images then take
             * defaultImageWidth.
             */
            public GridItemViewHolder(View itemView, int widthOfTheImage, int controllerHeight) {
                super(itemView);
                this.itemView = itemView;
                priceDiscountedView = itemView.findViewById(R.id.txt_price_discounted);
                priceMrpView = itemView.findViewById(R.id.txt_price_mrp);
                ratingLayout = itemView.findViewById(R.id.product_review_ratingbar_LinearLayout);
                additionalLabelLayout = itemView.findViewById(R.id.layout_addtional_lable);


                if (gridMode) {
                    promoBannerProgress = itemView.findViewById(R.id.product_grid_item_image_promo_banner_progressBar);
                    shopTheLookProgress = itemView.findViewById(R.id.product_grid_item_image_shop_the_look_progressBar);
                    promoBannerLayout = itemView.findViewById(R.id.product_grid_item_promo_banner_LinearLayout);
                    shopTheLookLayout = itemView.findViewById(R.id.product_grid_item_shop_the_look_LinearLayout);
                    shopTheLookImage = itemView.findViewById(R.id.imageview_product_shop_the_look);
                    promoBannerImage = itemView.findViewById(R.id.imageview_product_promo_banner);
                    if (transparentBackground) {
                        shopTheLookImage.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                        promoBannerImage.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                    }
                    shopTheLookButton = itemView.findViewById(R.id.btn_shopthelook);
                    gridItemLayout = itemView.findViewById(R.id.product_grid_item_LinearLayout);
                    wishIcon = itemView.findViewById(R.id.imageview_wish_icon);

                    titleView = itemView.findViewById(R.id.txt_product_title);
                    productImage = itemView.findViewById(R.id.imageview_product);
                    if (transparentBackground) {
                        productImage.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                    }

                    // Grid: an explicit width goes to the promo and shop-the-look images; with -1
                    // the product and shop-the-look images take defaultImageWidth.
                    if (widthOfTheImage != -1) {
                        promoBannerImage.getLayoutParams().width = widthOfTheImage;
                        shopTheLookImage.getLayoutParams().width = widthOfTheImage;
                    } else {
                        productImage.getLayoutParams().width = defaultImageWidth;
                        shopTheLookImage.getLayoutParams().width = defaultImageWidth;
                    }
                    // The promo image, its layout and its progress bar are taller than the
                    // shop-the-look image by the top_margin_60 dimension.
                    if (controllerHeight != -1) {
                        shopTheLookImage.getLayoutParams().height = controllerHeight;
                        shopTheLookProgress.getLayoutParams().height = controllerHeight;

                        promoBannerImage.getLayoutParams().height = controllerHeight + (int) getResources().getDimension(R.dimen.top_margin_60);
                        promoBannerLayout.getLayoutParams().height = controllerHeight + (int) getResources().getDimension(R.dimen.top_margin_60);
                        promoBannerProgress.getLayoutParams().height = controllerHeight + (int) getResources().getDimension(R.dimen.top_margin_60);
                    }


                    // Layout "2": corner containers, price flow layout, alignment, card background
                    // and a one-unit card margin.
                    if (layoutType.equals("2")) {
                        topLeftLayout = itemView.findViewById(R.id.product_action_top_left_linearLayout);
                        topRightLayout = itemView.findViewById(R.id.product_action_top_right_linearLayout);
                        bottomLeftLayout = itemView.findViewById(R.id.product_action_bottom_left_linearLayout);
                        bottomRightLayout = itemView.findViewById(R.id.product_action_bottom_right_linearLayout);
                        FlowLayout flowLayout = itemView.findViewById(R.id.flow_layout_price);

                        // Non-centre alignment: title, price and extra labels are start-aligned,
                        // with prices in one horizontal line.
                        if (!analyticsScreen.equals("center")) {
                            LinearLayout title_LinearLayout = itemView.findViewById(R.id.linear_layout_product_title);
                            LinearLayout priceLinearLayout = itemView.findViewById(R.id.linear_layout_price);
                            title_LinearLayout.setGravity(GravityCompat.START);
                            priceLinearLayout.setGravity(GravityCompat.START);
                            priceLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                            flowLayout.setGravity(GravityCompat.START);

                            FlowLayout.LayoutParams params = (FlowLayout.LayoutParams) priceMrpView.getLayoutParams();
                            priceMrpView.setLayoutParams(params);

                            if (additionalLabelLayout != null) {
                                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                additionalLabelLayout.setLayoutParams(params2);
                                additionalLabelLayout.setGravity(GravityCompat.START);
                            }

                        } else {
                            flowLayout.setGravity(Gravity.CENTER);
                        }

                        CardView cardView = itemView.findViewById(R.id.product_grid_item_cardview);
                        cardView.setBackgroundColor(getResources().getColor(transparentBackground ? R.color.grid_item_background_color_transparent : R.color.grid_item_background_color));

                        gridItemLayout.setBackgroundColor(getResources().getColor(transparentBackground ? R.color.grid_item_background_color_transparent : R.color.grid_item_background_color));

                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins((int) getResources().getDimension(R.dimen.top_margin_1), (int) getResources().getDimension(R.dimen.top_margin_1),
                                (int) getResources().getDimension(R.dimen.top_margin_1), (int) getResources().getDimension(R.dimen.top_margin_1));

                        cardView.setLayoutParams(params);
                        ratingLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                    }

                } else {
                    // List items use other view ids and carry their own add-to-cart button.
                    titleView = itemView.findViewById(R.id.txtView_product_name);
                    productImage = itemView.findViewById(R.id.imgView_product_image);
                    if (transparentBackground) {
                        productImage.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                    }
                    wishIcon = itemView.findViewById(R.id.imgView_remove_product);
                    addToCartButton = itemView.findViewById(R.id.btn_add_to_cart);
                }
                stickerLayout = itemView.findViewById(R.id.layout_sticker);
                stickerImage = itemView.findViewById(R.id.pdp_image_sticker);
                stickerTitle = itemView.findViewById(R.id.txt_sticker_title);


                // Explicit sizes from onCreateViewHolder override the XML for the product image.
                if (widthOfTheImage != -1) {
                    productImage.getLayoutParams().width = widthOfTheImage;
                    productImage.getLayoutParams().height = controllerHeight;
                }

                imageProgress = itemView.findViewById(R.id.product_grid_item_image_progressBar);
                stickerProgress = itemView.findViewById(R.id.progressbar_pdp_image_sticker);
                ratingBar = itemView.findViewById(R.id.product_review_ratingbar);
                reviewText = itemView.findViewById(R.id.product_review_TextView);
                outOfStockText = itemView.findViewById(R.id.out_of_stock);
                actionLayout = itemView.findViewById(R.id.product_action_linearLayout);

                shareIcon = itemView.findViewById(R.id.imageview_share_icon);

                videoPlayIcon = itemView.findViewById(R.id.imageView_video_play);

                discountPercentText = itemView.findViewById(R.id.txt_discount_percent);

                // The names that onBindViewHolder reads: their own views, then the views looked up above.
                actionsLayout = itemView.findViewById(R.id.product_grid_item_actions_LinearLayout);
                imageLayout = itemView.findViewById(R.id.product_grid_item_image_layout);
                wishlistLayout = itemView.findViewById(R.id.product_grid_item_wish_layout);
                shadowView = itemView.findViewById(R.id.textview_shadow);
                rootLayout = itemView;
                nameView = titleView;
                priceView = priceDiscountedView;
                compareAtPriceView = priceMrpView;
                discountView = discountPercentText;
                progressBar = imageProgress;
                wishlistImage = wishIcon;
                outOfStockLayout = outOfStockText;
                cartOverlay = stickerLayout;
                cartLayout = stickerImage;
                cartCountImage = stickerTitle;
                cartAnimationImage = stickerProgress;
                // In list mode the grid-only views are null, so these corner aliases and the
                // action-area aliases below are null too; onBindViewHolder tests the badges before
                // use and hides the rest inside a try.
                topLeftBadge = topLeftLayout;
                topRightBadge = topRightLayout;
                bottomLeftBadge = bottomLeftLayout;
                bottomRightBadge = bottomRightLayout;
                defaultActionLayout = gridItemLayout;
                unifiedActionLayout = promoBannerLayout;
                boughtTogetherImage = promoBannerImage;
                boughtTogetherGrid = promoBannerProgress;
                boughtTogetherLayout = shopTheLookImage;
                boughtTogetherList = shopTheLookProgress;

                // Links the product image to its progress bar through the tracker helper.
                AnalyticsTracker.ImageLoader.bindImageProgress(context, productImage, imageProgress);
            }
        }

        /**
         * Wishlist click keyed by the products index in the view's tag, with the same sync, login
         * and offline rules as addToWishList but without changing any icon.
         */
        class WishListClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                clickedPosition = (int) v.getTag();
                final ProductModel model = products.get(clickedPosition);
                AnalyticsLogger.log("PLPg-product_action_LinearLayout-WishListClickListener-id-" + model.getProduct_id());
                if (AppConfig.Features.wishlistSyncEnabled) {
                    if (connectivityChecker.isConnected()) {
                        if (Utility.getInstance(context).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                            Bundle data = new Bundle();
                            data.putString("TAG", getString(R.string.add));
                            data.putParcelable(getString(R.string.wish_list), model);
                            data.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                            sendRequest(10, data);
                        } else {
                            Intent login_intent = new Intent(ProductActivity.this, LoginActivity.class);
                            login_intent.putExtra("is_guest_login", false);
                            login_intent.putExtra("isFromPlaceOrder", true);
                            login_intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_productlisting));
                            startActivityForResult(login_intent, 201);
                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                    } else {
                        showMessage(getString(R.string.internet_unavailble));
                    }
                } else {
                    Bundle data = new Bundle();
                    data.putString("TAG", getString(R.string.add));
                    data.putParcelable(getString(R.string.wish_list), model);
                    data.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                    sendRequest(10, data);
                }
            }
        }
    }


    /**
     * Add-to-cart for buttons, icons and the stepper's plus. A product whose options need choosing
     * opens the variant chooser, after fetching full details when only a partial model is loaded;
     * otherwise the first variant goes to the cart with code 9.
     */
    class AddToCartClickListener implements View.OnClickListener {

        /**
         * True for plain buttons and icons; false for the stepper's plus, which always goes
         * straight to the cart.
         */
        boolean isAddToCart = true;
        private int quantity;

        public AddToCartClickListener(boolean isAddToCart) {
            this.isAddToCart = isAddToCart;
        }

        public void setQuantity(int qty){

            quantity = qty;
        }


        @Override
        public void onClick(View v) {

            // The tag holds the products index; a view without one is ignored.
            Integer position = (Integer) v.getTag();

            if(position != null){

                // no internet connection
                if (!connectionDetector.isConnected()) {
                    showMessage(getResources().getString(R.string.internet_unavailble));
                    return;
                }

                if (products != null && products.size() > 0) {

                    final ProductModel product = products.get(position.intValue());
                    AnalyticsLogger.log("PLPg-product_action_LinearLayout-AddToCartClickListener-id-" + product.getProduct_id());


                    // Describes the first variant's options as "\nName : Value" lines. Example:
                    // options Size and Color with a variant of M and Red give "\nSize : M\nColor :
                    // Red". When this text contains the default title value, no chooser is used.
                    String selections = "";

                    if (product.getVariantList() != null && product.getVariantList().size() > 0) {

                        Variant tempVariant = product.getVariantList().get(0);

                        ArrayList<ProductOptions> optionList = product.getOptionList();//complete option list
                        ArrayList<ProductOptions> variantOptionList = tempVariant.getOptionList();// option list of this variant

                        if (variantOptionList != null && optionList != null) {

                            if (variantOptionList.size() > 0 && optionList.size() > 0) {

                                for (int p = 0; p < variantOptionList.size(); p++) {

                                    selections = selections + "\n" + optionList.get(p).getName() + " : " + variantOptionList.get(p).getName();
                                }
                            }
                        }
                    }

                    // The plus button skips the chooser by forcing the default title value.
                    if (!isAddToCart) {
                        selections = getResources().getString(R.string.default_title_value);
                    }


                    boolean priceAvailable = false;

                    boolean canSellSingleVariant = true;

                    // The display config decides whether options must be chosen:
                    // "hide_single_variant" allows the chooser only with two or more variants,
                    // "hide" never, and "hide_listed_options" only when a product option is
                    // missing from option_list. Example: option_list [Size] with options Size and
                    // Color misses Color, so the chooser opens; with both listed the item goes
                    // straight to the cart. No config, no list or an error allow it.
                    if (AppConfig.variantOptionsConfig != null) {
                        try {
                            String variantDisplayOptions = AppConfig.variantOptionsConfig.getString("variant_options_display_type");

                            switch (variantDisplayOptions) {

                                case "hide_single_variant":
                                    canSellSingleVariant = (product.getVariantList() != null && product.getVariantList().size() >= 2);
                                    break;
                                case "hide":
                                    canSellSingleVariant = false;
                                    break;
                                case "hide_listed_options":

                                    if (!AppConfig.variantOptionsConfig.isNull("option_list")) {


                                        JSONArray optionArray = AppConfig.variantOptionsConfig.getJSONArray("option_list");

                                        if (optionArray.length() > 0) {

                                            ArrayList<ProductOptions> productOptions = product.getOptionList();

                                            boolean foundopt = true;

                                            if (productOptions != null && productOptions.size() > 0) {

                                                for (int p = 0; p < productOptions.size(); p++) {
                                                    foundopt = false;

                                                    for (int k = 0; k < optionArray.length(); k++) {

                                                        String str = optionArray.getString(k);

                                                        if (str.equals(productOptions.get(p).getName())) {
                                                            foundopt = true;
                                                            break;
                                                        }
                                                    }

                                                    if (!foundopt) {
                                                        break;
                                                    }
                                                }
                                            }

                                            canSellSingleVariant = !foundopt;
                                        } else {
                                            canSellSingleVariant = true;
                                        }
                                    } else {
                                        canSellSingleVariant = true;
                                    }

                                    break;

                            }

                        } catch (Exception e) {
                            canSellSingleVariant = true;
                        }

                    } else {

                        canSellSingleVariant = true;
                    }

                    // The chooser path is taken when the options are not just the default title
                    // and the config allows it.
                    if (!selections.contains(getResources().getString(R.string.default_title_value)) && canSellSingleVariant) {

                        priceAvailable = true;
                        // this means price available.

                    }

                    if (priceAvailable) {
                        //  price available.

                        if (product.isOutOfStock) {
                            //out of stock


                            showMessage(getString(R.string.no_quantity));

                        } else {
                            // price available

                            if (!product.isAllDetailsAvailable()) {

                                // product details are not available at client ;
                                // we are fetching from server
                                // partial productmodel -- not full details
                                loadingDialog.show();

                                // Partial model: the dialog shows while full details are fetched;
                                // on success the full copy replaces the partial one at the same
                                // index and the chooser opens with it. The check further down is
                                // false for the partial model, so the chooser opens once, from
                                // this callback.
                                ConfigModel configModel = new ConfigModel();
                                configModel.object1 = metafieldIdentifiers;

                                productHelper.fetchProductDetails(getApplicationContext(), product, configModel, getString(R.string.tag_analytics_plp), new TaskCallback() {

                                            @Override
                                            public void onTaskCompleted(Object result) {
                                                if (loadingDialog != null || loadingDialog.isShowing()) {
                                                    loadingDialog.dismiss();
                                                }

                                                if (result != null && result instanceof ProductModel) {

                                                    ProductModel tempProduct = (ProductModel) result;
                                                    tempProduct.setIsAllDetailsAvailable(true);

                                                    if (tempProduct.getOptionList() != null && tempProduct.getOptionList().size() > 0) {

                                                        // Replacing the entry keeps later taps and binds on
                                                        // the full copy.
                                                        products.remove(product);
                                                        products.add(position.intValue(), tempProduct);

                                                        VariantChooserFragment variantChooserFragment = new VariantChooserFragment();
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("SOURCE PAGE",getString(R.string.tag_analytics_plp));
                                                        bundle.putParcelable("TAG", tempProduct);
                                                        bundle.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                                                        variantChooserFragment.setArguments(bundle);
                                                        variantChooserFragment.show(getSupportFragmentManager(), variantChooserFragment.getTag());
                                                    }
                                                }


                                            }

                                            @Override
                                            public void onTaskFailed(Object errorMsg) {

                                                if (loadingDialog != null || loadingDialog.isShowing()) {
                                                    loadingDialog.dismiss();
                                                }
                                            }
                                        }
                                );
                            } else {

                                product.setIsAllDetailsAvailable(true);
                            }

                            // Full details already present: the chooser opens at once.
                            if (product != null && product.isAllDetailsAvailable() && product.getOptionList() != null &&product.getOptionList().size() > 0) {

                                VariantChooserFragment variantChooserFragment = new VariantChooserFragment();
                                Bundle bundle = new Bundle();
                                bundle.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                                bundle.putParcelable("TAG", product);
                                bundle.putString("SOURCE PAGE",getString(R.string.tag_analytics_plp));
                                variantChooserFragment.setArguments(bundle);
                                variantChooserFragment.show(getSupportFragmentManager(), variantChooserFragment.getTag());
                            }

                        }
                    } else {

                        // With subscriptions shown, a single in-stock variant that has a
                        // subscription plan still opens the chooser so a plan can be picked.
                        if (readSubscriptionFlag()){

                            Variant variant;
                            if (product.getVariantList().size() == 1) {
                                variant = product.getVariantList().get(0);
                                if (!product.isOutOfStock) {
                                    if (variant.getVariantSubscriptionPlanModel() != null) {
                                        VariantChooserFragment variantChooserFragment = new VariantChooserFragment();
                                        Bundle bundle = new Bundle();
                                        bundle.putParcelable("TAG", product);
                                        bundle.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                                        variantChooserFragment.setArguments(bundle);
                                        variantChooserFragment.show(getSupportFragmentManager(), variantChooserFragment.getTag());
                                        return;
                                    }
                                }
                            }
                        }

                        //  price not available




                        ShoppingCartItem cartProductItem = new ShoppingCartItem();
                        // Direct add of one unit of the first variant.
                        cartProductItem.setProduct(product);
                        cartProductItem.setSelling_plan_id("");
                        cartProductItem.setAvailableForSale(true);
                        cartProductItem.setQuantity(1);
                        cartProductItem.setVariantIndex(0);
                        cartProductItem.setVariant_id(product.getVariantList().get(0).getVariants_Id());

                        Bundle bundle = new Bundle();
                        bundle.putString("TAG", getString(R.string.add));

                        // Stepper plus with units already in the cart: update from the current
                        // quantity to one more. Example: 2 in the cart sends update with "ID" 3.
                        if(!isAddToCart){
                            if(quantity > 0) {

                                cartProductItem.setQuantity(quantity);

                                bundle.putString("TAG", getString(R.string.tag_update));

                                bundle.putInt("ID", (quantity+1));
                            }
                        }

                        bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));

                        bundle.putParcelable(getString(R.string.cart_item), cartProductItem);


                        if(TextUtils.isEmpty(sourcePage)){
                            bundle.putString("SOURCE PAGE",getString(R.string.tag_analytics_category));
                        }else{
                            bundle.putString("SOURCE PAGE",sourcePage);
                        }

                        if(layoutModel != null) {
                            if (layoutModel.getType().equals("limespot") && !TextUtils.isEmpty(layoutModel.getExtra_details())) {
                                bundle.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                            }
                        }

                        // Lets the reply handler redraw the row.
                        bundle.putInt("product_position", position);

                        sendServiceMessage(9, bundle);
                    }

                }

            }


        }
    }

    private String searchText = "";

    /**
     * Routes service replies by message code: 9 cart results, 10 wishlist, 12 sort options, 33
     * filter definitions, 34 filter flags, 59 product pages. Other codes go to the base Handler.
     */
    private class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 9:
                    handleRequestMessage(message);
                    break;
                case 10:
                    refreshPromoItem(message);
                    break;
                case 12:
                    handleSortOptions(message);
                    break;
                case 33:
                    handleFilterResponse(message);
                    break;
                case 34:
                    handleFilterFlags(message);
                    break;
                case 59:
                    handleProductResponse(message);
                    break;
                default:
                    super.handleMessage(message);
                    break;
            }
        }
    }

    private String sortValue = "";

    private String currentText = "";
    private LayoutInflater layoutInflater;


    /**
     * Opens the filter screen with the current filters, integration, category and sort. The
     * "filter_v1.0" version picks the first screen class and anything else the second. The result
     * comes back as request 101 to onActivityResult.
     */
    private class FilterClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AnalyticsLogger.logEvent("PLPg-FilterOnClickListener-onClick");
            if (networkChecker.isConnected()) {
                try {
                    // An empty list is sent rather than null on the first open.
                    if (filters == null) {
                        filters = new ArrayList<FilterModel>();
                    }
                    Intent intent = null;
                    try {
                        String filterVersion = preferences.getString("filter_version", "");
                        if (!TextUtils.isEmpty(filterVersion) && filterVersion.equalsIgnoreCase("filter_v1.0")) {
                            intent = new Intent(v.getContext(), FilterActivity2.class);
                        } else {
                            intent = new Intent(v.getContext(), FilterActivity3.class);
                        }
                        intent.putExtra(getString(R.string.list), filters);
                        if (integrations != null) {
                            intent.putExtra(getString(R.string.integrations), integrations);
                        }
                        intent.putExtra(getString(R.string.categorymodel), category);
                        intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_plp));
                        if (!TextUtils.isEmpty(sortBy)) {
                            intent.putExtra("sort_order", sortBy);
                        }
                        startActivityForResult(intent, 101);
                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    } catch (Exception e) {
                        new ErrorReportTask(ProductActivity.this, e, ErrorTags.MAIN_TAG, ErrorTags.SUB_TAG, getClass().getSimpleName()).execute();
                    }
                } catch (Exception e) {
                    new ErrorReportTask(ProductActivity.this, e, ErrorTags.MAIN_TAG, ErrorTags.SUB_TAG, getClass().getSimpleName()).execute();
                }
            } else {
                showInternetMessage(getString(R.string.internet_unavailble));
            }
        }
    }


    /**
     * Opens the sort choices once options and at least one product exist; earlier taps are
     * ignored. Sorting layout "version_1" uses the dialog; anything else shows an expanded bottom
     * sheet listing the option names through SortAdapter.
     */
    private class SortClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AnalyticsLogger.logEvent("PLPg-SortOnClickListener-onClick");
            if (sortItems.size() <= 0 || products == null || products.size() <= 0) {
                return;
            }
            String sortingLayoutId = preferences.getString("sorting_layout_id", "");
            if (!TextUtils.isEmpty(sortingLayoutId) && sortingLayoutId.equalsIgnoreCase("version_1")) {
                showSortDialog();
            } else {
                bottomSheetDialog = new BottomSheetDialog(ProductActivity.this);
                bottomSheetDialog.getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
                View sheetView = inflater.inflate(R.layout.item_recyclerview_view, null);
                RecyclerView optionListView = sheetView.findViewById(R.id.option_listview);
                bottomSheetDialog.setContentView(sheetView);
                bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        BottomSheetDialog d = (BottomSheetDialog) dialog;
                        View bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                        // Expanded on show so every option is visible without dragging.
                        BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                });
                ArrayList sortOptionsName = new ArrayList();
                for (int i = 0; i < sortItems.size(); i++) {
                    sortOptionsName.add(sortItems.get(i).getName());
                }
                LinearLayoutManager layoutManager = new LinearLayoutManager(ProductActivity.this, LinearLayoutManager.VERTICAL, false);
                optionListView.setLayoutManager(layoutManager);
                optionListView.setHasFixedSize(true);
                SortAdapter adapter = new SortAdapter(sortOptionsName);
                optionListView.setAdapter(adapter);
                bottomSheetDialog.show();

            }
        }
    }

}
