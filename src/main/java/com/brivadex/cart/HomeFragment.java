/*
 * Runs the home screen: a swipeable carousel of smart banners, a strip of custom banner images and
 * a two-column product grid that loads more pages as the user scrolls. List, banner, cart and
 * wishlist requests go through sendRequest to the hosting BaseActivity together with a Messenger,
 * and MessageHandler routes each reply by message code to a handle... method. The product and
 * banner lists, the page cursor and the cache flags are static, and the AppDataHandler flags are
 * shared too, so state outlives one view of the screen; onCreateView redraws from JSON saved in
 * preferences before it asks for fresh data. Each fresh reply is serialized with Gson and compared
 * with the saved JSON: equal data is kept and paging goes on, while different data is saved and
 * only announced through a new-updates prompt, whose click listener swaps the saved data in.
 * ProductGridAdapter lays out a header holding the banners, the products and a footer that shows
 * paging progress, end or error text.
 */
package com.brivadex.cart;

import android.Manifest;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brivadex.R;
import com.brivadex.activities.BaseActivity;
import com.brivadex.activities.LoginActivity;
import com.brivadex.activities.MainActivityContainer;
import com.brivadex.activities.ProductActivity;
import com.brivadex.activities.ProductDetailsActivity;
import com.brivadex.logging.AnalyticsLogger;
import com.brivadex.logging.AnalyticsTracker;
import com.brivadex.logging.AppDetailsHelper;
import com.brivadex.logging.CartHost;
import com.brivadex.vision.barcode.BarcodeCaptureActivity;
import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import ecommerce.plobalapps.shopify.common.PAEventLogger;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.parser.ProductParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import plobalapps.android.baselib.ImageLoaderFactory;
import plobalapps.android.baselib.ImageTransformation;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.model.BannerModel;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.ImageConfigModel;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ProductOptions;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppDataHandler;
import plobalapps.android.baselib.utils.AppLog;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.ErrorTags;

/**
 * Home screen fragment; onCreateView builds every view and listener and starts the loads, and the
 * handle... methods react to replies. Most methods touch views found in onCreateView, so they need
 * that to have run first.
 */
public class HomeFragment extends BaseFragment {
    /**
     * Product list shared by every instance and by the grid adapter, which maps grid position p to
     * products[p - 1]. Pages are appended to it; it is cleared when updates are applied or before
     * a cached list is loaded.
     */
    public static ArrayList<ProductModel> products;
    /**
     * Paging cursor: the TAG returned with the last product page, sent back as TAG in the next
     * request. While it is empty, callProductList asks for SIZE 0.
     */
    public static String currentPageTag = "";
    /**
     * Custom banners shown as image rows in the grid header; each row's view tag is its index
     * here, which bannerClickListener reads back.
     */
    public static ArrayList<BannerModel> customBanners;
    /**
     * Smart banners backing BannerPagerAdapter, which reads this static field on every call, so a
     * replaced list object is seen once showCollectionViews sets the adapter again.
     */
    public static ArrayList<BannerModel> smartBanners;
    /**
     * Set once the first non-empty live product page arrives in this process; until then
     * handleProductListResponse neither saves the cache nor compares against it.
     */
    public static boolean productsLoaded;
    /**
     * True once a received page has been written to the preference cache; displayCachedResponse
     * resets it so the next live page is compared with the cache again.
     */
    public static boolean cacheSaved;
    private AppDetailsHelper productHelper;
    private ProductParser productParser;
    private AppDataHandler dataStore;
    private TextView newUpdatesText;
    private PAEventLogger eventLogger;
    private RelativeLayout popularProductsLayout;
    private TextView popularProductsText;
    private RecyclerView productGrid;
    private GridLayoutManager gridLayoutManager;
    private ProductGridAdapter productAdapter;
    private TextView footerText;
    private DotProgressBar footerProgress;
    private RelativeLayout searchLayout;
    private Button retryButton;
    private View errorLayout;
    private TextView errorText;
    private View footerDivider;
    private CartHost parentListener;
    /**
     * Image sizing from the app config; used by onCreateViewHolder to choose the square or
     * vertical product layout.
     */
    private ImageConfigModel imageConfig;
    /**
     * Defaults to 240 below and is replaced only by a positive configured value; it is the product
     * image width for the square and vertical grid types.
     */
    private int halfWidthPx;
    /**
     * Index into products of the last wishlist tap; handleWishListResponse redraws adapter
     * position wishlistPosition + 1.
     */
    private int wishlistPosition = -1;
    /**
     * Limits the offline message to once per approach to the list end; it is reset whenever the
     * scroll leaves the trigger zone or the list is empty.
     */
    boolean internetWarningShown = false;
    /**
     * True while products hold the list restored from preferences rather than a live page;
     * callProductList then asks for SIZE 0 so the first page is fetched again. Cleared when the
     * first non-empty live page arrives.
     */
    private boolean cachedListShown = false;
    /**
     * Set right after the first TOP_BANNER_DATA request and cleared only in
     * handleCustomCollectionResponse; while set, sendRequest drops further requests with id 2 and
     * showErrorScreenIfRequired holds back the error page when custom banners are empty.
     */
    private boolean topBannerRequested = false;
    private ViewPager bannerPager;
    private CirclePageIndicator pageIndicator;
    private BannerPagerAdapter bannerPagerAdapter;
    private LinearLayout customBannerLayout;
    private DotProgressBar loadingIndicator;
    private Gson gson = new Gson();
    /**
     * Passed to VariantPickerDialog; true until onCreateView reads the home screen setting through
     * Utility.
     */
    private boolean showOutOfStock = true;
    private Utility utility;
    /**
     * Applies updates that earlier replies only saved: reloads the product list and both banner
     * lists from the JSON now in preferences, redraws them and clears the matching shared flags.
     */
    View.OnClickListener newUpdatesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AnalyticsLogger.log("HomPg-new_updates_available_click");
            newUpdatesText.setVisibility(View.GONE);
            // The product list is rebuilt only if a product or featured change was recorded; a
            // missing or empty cache gives a null list, which leaves products empty.
            if (AppDataHandler.productsUpdated || AppDataHandler.featuredChanged) {
                String activeList = getStringPref(getString(R.string.home_product_cached_list_json), "");
                ArrayList<ProductModel> newProductList = null;
                if (!TextUtils.isEmpty(activeList)) {
                    newProductList = productParser.parseProducts(activeList, getString(R.string.source_screen_home));
                }
                AppDataHandler.productsEnded = false;
                // Clearing comes first because displayProducts appends; without it the new list
                // would follow the old one.
                products.clear();
                // The update flags are still set during this call, so any callProductList it
                // triggers while online shows the new-updates footer instead of sending a request.
                displayProducts(true, newProductList, "", currentPageTag);
                // With nothing parsed, the title section and footer text are hidden so no empty
                // section is left on screen.
                if (products.size() == 0) {
                    popularProductsLayout.setVisibility(View.GONE);
                    footerText.setVisibility(View.GONE);
                }
                AppDataHandler.productsUpdated = false;
                AppDataHandler.featuredChanged = false;
            }
            // Smart banners are refilled in place with clear and addAll, keeping the list object
            // the pager reads; an empty stored response empties them.
            if (AppDataHandler.smartBannersUpdated) {
                String smartBannerJson = getStringPref(getString(R.string.smart_banner_response), "");
                if (!TextUtils.isEmpty(smartBannerJson)) {
                    ArrayList<BannerModel> list = productParser.parseBanners(smartBannerJson);
                    smartBanners.clear();
                    smartBanners.addAll(list);
                } else {
                    smartBanners.clear();
                }
                // With an empty list, showSmartBanners hides the pager and also wipes the stored
                // JSON and the data store copy.
                showSmartBanners(true);
                AppDataHandler.smartBannersUpdated = false;
            }
            // Custom banners follow the same refill rules as the smart banners above.
            if (AppDataHandler.customBannersUpdated) {
                String customBannerJson = getStringPref(getString(R.string.custom_banner_response), "");
                if (!TextUtils.isEmpty(customBannerJson)) {
                    ArrayList<BannerModel> list = productParser.parseBanners(customBannerJson);
                    customBanners.clear();
                    customBanners.addAll(list);
                } else {
                    customBanners.clear();
                }
                showCustomBanners(true);
                AppDataHandler.customBannersUpdated = false;
            }
            // Runs last so the error page reflects all three lists after their refresh.
            showErrorScreenIfRequired();
        }
    };
    /**
     * Custom banner tap: the view tag is the banner's index in customBanners and the banner type
     * picks the screen to open; a type matching none of the branches does nothing.
     */
    private final View.OnClickListener bannerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent;
            AnalyticsLogger.log("HomPg-imageClickListener");
            // The tag is parsed back from its string form; -1 means no banner and is ignored.
            int id = Integer.parseInt(view.getTag().toString());
            if (id != -1) {
                if (customBanners != null) {
                    BannerModel item = customBanners.get(id);
                    // Category and sub-category banners both open the product list screen with the
                    // banner id, name and category model, then slide in.
                    if (item.getType_of_banner().equalsIgnoreCase(getString(R.string.category))) {
                        intent = new Intent(view.getContext(), ProductActivity.class);
                        intent.putExtra("ID", customBanners.get(id).getBanner_id());
                        intent.putExtra(getString(R.string.title), customBanners.get(id).getBanner_name());
                        intent.putExtra(getString(R.string.categorymodel), item.getCategoryModel());
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    } else if (item.getType_of_banner().equalsIgnoreCase(getString(R.string.sub_categories))) {
                        intent = new Intent(view.getContext(), ProductActivity.class);
                        intent.putExtra("ID", customBanners.get(id).getBanner_id());
                        intent.putExtra(getString(R.string.title), customBanners.get(id).getBanner_name());
                        intent.putExtra(getString(R.string.categorymodel), item.getCategoryModel());
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    } else if (item.getType_of_banner().equalsIgnoreCase(getString(R.string.product))) {
                        try {
                            // The helper turns the banner into a product; any exception from that
                            // or from launching is sent to ErrorReportTask instead of crashing the
                            // tap.
                            intent = new Intent(activity, ProductDetailsActivity.class);
                            intent.putExtra("TAG", productHelper.getProductFromBanner(item));
                            intent.putExtra("ID", 0);
                            startActivity(intent);
                        } catch (Exception e) {
                            new ErrorReportTask(activity,
                                    e, ErrorTags.appId,
                                    ErrorTags.extraInfo,
                                    getClass().getSimpleName()).execute();
                        }
                    } else if (item.getType_of_banner().equalsIgnoreCase(getString(R.string.webview))) {
                        try {
                            // The web screen opens only for a non-empty URL that is not the
                            // literal text null; otherwise the tap does nothing.
                            if (!TextUtils.isEmpty(item.getBanner_url()) && !item.getBanner_url().equalsIgnoreCase("null")) {
                                JSONObject featureDetailsObject = new JSONObject();
                                // A blank banner name becomes a single space so feature_name is
                                // never empty.
                                if (!TextUtils.isEmpty(item.getBanner_name())) {
                                    featureDetailsObject.put("feature_name", item.getBanner_name());
                                } else {
                                    featureDetailsObject.put("feature_name", " ");
                                }
                                // The container screen reads feature_details as JSON holding
                                // container_id, the app details and an elements_json object with
                                // webview_url.
                                featureDetailsObject.put("container_id", "4");
                                featureDetailsObject.put("app_details", productHelper.getAppDetails(activity));
                                JSONObject elements = new JSONObject();
                                elements.put("webview_url", item.getBanner_url());
                                featureDetailsObject.put("elements_json", elements);

                                intent = new Intent(activity, MainActivityContainer.class);
                                intent.putExtra("feature_details", featureDetailsObject.toString());
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            new ErrorReportTask(getActivity(),
                                    e, ErrorTags.appId,
                                    ErrorTags.extraInfo,
                                    getClass().getSimpleName()).execute();
                        }

                    } else if (item.getType_of_banner().equalsIgnoreCase(getString(R.string.all_products))) {
                        // All-products banners open the list screen like categories, but without
                        // the slide animation.
                        intent = new Intent(activity, ProductActivity.class);
                        intent.putExtra("ID", item.getBanner_id());
                        intent.putExtra(getString(R.string.title), item.getBanner_name());
                        intent.putExtra(getString(R.string.categorymodel), item.getCategoryModel());
                        startActivity(intent);
                    }
                }
            }
        }
    };
    /**
     * Passed with every sendRequest call so replies are delivered to MessageHandler on the looper
     * of the thread that constructed this fragment.
     */
    private final Messenger messenger = new Messenger(new MessageHandler());
    /**
     * Shown while full product details are fetched before a variant picker; created once per
     * fragment instance in onCreateView.
     */
    private AlertDialog waitDialog;
    /**
     * Non-cancelable dialog shown during direct cart requests and dismissed in handleCartResponse.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Public entry for the host to record the screen view again; it reloads no data.
     */
    public void reload() {
        trackScreen();
    }

    /**
     * Sends a screen event made of the home feature name, the screens action and the platform
     * macro; any failure goes to ErrorReportTask.
     */
    private void trackScreen() {
        try {
            JSONObject jsonObject = new JSONObject();
            String categoryTitle = getString(R.string.tag_analytics_home);
            jsonObject.put(getString(R.string.tag_analytics_feature_name), categoryTitle);
            jsonObject.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> macroInfo = new HashMap<>();
            macroInfo.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            cartAnalytics.trackEvent(macroInfo, jsonObject);
        } catch (Exception e) {
            new ErrorReportTask(getActivity(),
                    e, AppConfig.config.getApp_id(),
                    "",
                    getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        AnalyticsLogger.log("HomPg-onCreateView");
        getArguments();
        View inflate = inflater.inflate(R.layout.home_screen_page, null);

        // The lists are static and are created only when missing, so items from an earlier view of
        // this screen are kept, redrawn and paged on from.
        if (products == null) {
            products = new ArrayList<>();
        }
        if (customBanners == null) {
            customBanners = new ArrayList<>();
        }

        if (smartBanners == null) {
            smartBanners = new ArrayList<>();
        }

        newUpdatesText = inflate.findViewById(R.id.home_new_updates_available);
        newUpdatesText.setOnClickListener(newUpdatesClickListener);
        eventLogger = PAEventLogger.getInstance(activity);
        // Created once and reused when the same instance builds its view again.
        if (waitDialog == null) {
            waitDialog = AnalyticsTracker.ImageLoader.createWaitDialog(activity, getString(R.string.please_wait), getLayoutInflater());
        }
        // The footer holds the paging spinner, the end or error text and a divider; it becomes the
        // adapter's last item.
        final View footerView = inflater.inflate(R.layout.home_page_footer, productGrid, false);
        footerProgress = footerView
                .findViewById(R.id.home_screen_collections_popular_product_progress);
        footerText = footerView
                .findViewById(R.id.home_screen_collections_popular_product_ends_textview);
        footerDivider = footerView.findViewById(R.id.no_more_product_divider);

        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        // The host activity must implement CartHost or this cast throws; it is used to refresh the
        // cart after cart replies.
        parentListener = (CartHost) activity;
        productGrid = inflate
                .findViewById(R.id.home_screen_collections_popular_product_gridview);
        // Two columns; the span lookup set below makes the header and footer fill both.
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        productGrid.setLayoutManager(gridLayoutManager);
        productGrid.setHasFixedSize(true);

        productParser = new ProductParser(activity);
        halfWidthPx = 240;
        if (AppConfig.config.getImageConfigModel() != null) {
            imageConfig = AppConfig.config.getImageConfigModel();
            if (imageConfig.getHalf_width_px() > 0) {
                halfWidthPx = imageConfig.getHalf_width_px();
            }
        }

        // The search bar appears only when the configured menu type is "7"; it takes the theme
        // color and opens openSearch on tap.
        if (!TextUtils.isEmpty(AppConfig.config.getMenu_type()) &&
                AppConfig.config.getMenu_type().equalsIgnoreCase("7")) {
            searchLayout = inflate.findViewById(R.id.home_screen_collections_popular_product_searchView_relativeLayout);
            searchLayout.setVisibility(View.VISIBLE);
            searchLayout.setBackgroundColor(cartAnalytics.getThemeColor());
            searchLayout.bringToFront();
            ImageView imageView = inflate.findViewById(R.id.home_screen_collections_popular_product_searchView_imageView);
            // With the barcode scanner enabled the search icon becomes the barcode one, matching
            // openSearch, which then opens the scanner.
            if (prefs.getBoolean(getString(R.string.barcode_scanner), false)) {
                imageView.setImageResource(R.drawable.barcode_search);
            }
            imageView.setColorFilter(getResources().getColor(R.color.button_search_back));
            searchLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openSearch();
                }
            });

        }

        // Endless scroll: every scroll event checks whether the last visible row is near the end
        // and, if so, asks callProductList for the next page; otherwise it refreshes the footer
        // text.
        productGrid.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // This is an adapter position, so the header counts as position 0.
                int lastInScreen = gridLayoutManager.findLastVisibleItemPosition();
                if (!products.isEmpty()) {
                    // Trigger zone example: with 20 products, once adapter position 17 is visible,
                    // 17 + 3 = 20 >= 20 and the next page is requested.
                    if ((lastInScreen + 3) >= products.size()) {
                        try {
                            // Both flags are shared and static, so a request in flight or an
                            // exhausted list stops the stream of scroll events from sending
                            // duplicates.
                            if (!AppDataHandler.productRequestPending) {
                                if (!AppDataHandler.productsEnded) {
                                    if (networkUtils.isConnected()) {
                                        callProductList();
                                    } else {
                                        footerProgress.setVisibility(View.GONE);
                                        // The offline message is shown only once while the user
                                        // stays in the trigger zone.
                                        if (!internetWarningShown) {
                                            showMessage(getString(R.string.check_internet));
                                            internetWarningShown = true;
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            new ErrorReportTask(activity,
                                    e, ErrorTags.appId,
                                    ErrorTags.extraInfo,
                                    getClass().getSimpleName()).execute();
                        }
                    } else {
                        // Leaving the trigger zone re-arms the offline message. Offline, the
                        // end-error text appears only if no footer text is visible yet; online
                        // with an exhausted list, the end-of-list text is shown.
                        internetWarningShown = false;
                        // not scrolling and not last item
                        if (!networkUtils.isConnected()) {
                            footerProgress.setVisibility(View.GONE);
                            if (footerText.getVisibility() == View.GONE) {
                                setFooterText(R.string.popular_product_end_error);
                            }
                        } else {
                            if (AppDataHandler.productsEnded) {
                                setFooterText(R.string.product_list_end);
                            }
                        }
                    }
                } else {
                    // With no products the same footer rules apply, but scrolling never requests a
                    // page.
                    internetWarningShown = false;
                    // not scrolling and not last item
                    if (!networkUtils.isConnected()) {
                        footerProgress.setVisibility(View.GONE);
                        if (footerText.getVisibility() == View.GONE) {
                            setFooterText(R.string.popular_product_end_error);
                        }
                    } else {
                        if (AppDataHandler.productsEnded) {
                            setFooterText(R.string.product_list_end);
                        }
                    }
                }
            }
        });

        // The header holds the banner pager, its indicator, the custom banner strip and the title
        // section, so those are looked up on it and not on the page layout.
        final View headerView = inflater.inflate(R.layout.home_page_header, productGrid, false);
        // hasHeader true makes every ProductViewHolder look up its views.
        productAdapter = new ProductGridAdapter(headerView, footerView, activity, true);
        productGrid.setAdapter(productAdapter);

        popularProductsText = headerView.findViewById(R.id.home_screen_collections_popular_product_textview);
        bannerPager = headerView.findViewById(R.id.pager);
        bannerPager.setVisibility(View.GONE);
        customBannerLayout = headerView.findViewById(R.id.home_screen_collections_LinearLayout);
        customBannerLayout.setVisibility(View.GONE);
        popularProductsLayout = headerView.findViewById(R.id.home_screen_popularproducts_view);

        bannerPagerAdapter = new BannerPagerAdapter(getActivity());
        productHelper = AppDetailsHelper.getInstance();
        dataStore = AppDataHandler.getInstance(activity);

        pageIndicator = headerView.findViewById(R.id.indicator);
        pageIndicator.setVisibility(View.GONE);
        // Header and footer take both columns; each product takes one.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                boolean isHeader = productAdapter.isHeaderPosition(position);
                boolean isFooter = productAdapter.isFooterPosition(position);
                return isHeader || isFooter ? gridLayoutManager.getSpanCount() : 1;
            }
        });

        // The indicator snaps between pages and uses the theme color for the current dot.
        pageIndicator.setSnap(true);
        pageIndicator.setFillColor(cartAnalytics.getThemeColor());
        pageIndicator.setRadius(getResources().getDimension(R.dimen.top_margin_4));
        loadingIndicator = inflate.findViewById(R.id.home_screen_progressBar);
        errorLayout = inflate.findViewById(R.id.error_HomeScreen);
        retryButton = inflate.findViewById(R.id.error_screen_retry_btn);
        errorText = inflate.findViewById(R.id.error_screen_description);
        // These two requests go out on every view creation, before any cached data is drawn.
        sendRequest(11, null);
        sendRequest(38, null);
        // Retry: online, it shows the spinner if nothing is on screen, asks for top banners
        // (dropped while topBannerRequested is still set) and asks for the first product page with
        // an empty TAG and SIZE 0. Offline, it keeps the error page and asks the user to check the
        // connection.
        retryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnalyticsLogger.log("HomPg-mBtnRetry-setOnClickListener");
                if (networkUtils.isConnected()) {
                    showProgressIfEmpty();
                    errorLayout.setVisibility(View.GONE);
                    sendRequest(2, null);
                    dataStore.setDataLoaded(false);
                    Bundle bundle = new Bundle();
                    // Unlike callProductList, this request does not set productRequestPending, so
                    // scrolling can still send a page request while it is outstanding.
                    bundle.putString("TAG", "");
                    bundle.putInt("SIZE", 0);
                    sendRequest(18, bundle);
                } else {
                    errorLayout.setVisibility(View.VISIBLE);
                    errorText.setText(getResources().getString(R.string.check_internet));
                }

                // The animation plays on every tap, online or not.
                v.startAnimation(retryAnimation);
            }
        });
        // A product list kept from before gets its title requested at once; the reply is handled
        // by handleConfigResponse.
        if (products != null) {
            if (products.size() > 0) {
                Bundle titleBundle = new Bundle();
                titleBundle.putBoolean(getString(R.string.get_featured_title), getBooleanPref(getString(R.string.home_product_cached_list_is_featured), false));
                sendRequest(29, titleBundle);
            }
        }


        // Updates noticed while away are not applied here. The prompt is shown and the old data is
        // redrawn, with no new requests. The early return also skips the screen tracking below.
        if (isNewUpdatesAvailable()) {
            newUpdatesText.setVisibility(View.VISIBLE);
            utility = Utility.getInstance(activity);
            showOutOfStock = utility
                    .showOutOfStockProducts(getString(R.string.show_out_of_stock_products_home));
            showSmartBanners(true);
            showCustomBanners(true);
            productAdapter.notifyDataSetChanged();
            productGrid.setVisibility(View.VISIBLE);
            return inflate;
        } else {
            // Order: restore from preferences, then apply the shared flags to the spinner, footer
            // and banners, then request fresh data.
            displayCachedResponse();
            displayCurrentState();

            // Offline, nothing is requested and the restored content stays as drawn.
            if (networkUtils.isConnected()) {
                sendRequest(2, null);
                // Set after the call because sendRequest drops id 2 once this flag is true.
                topBannerRequested = true;
                callProductList();
            }
        }
        // Reached only on the non-update path; the update path reads the same setting before its
        // early return.
        utility = Utility.getInstance(activity);
        showOutOfStock = utility
                .showOutOfStockProducts(getString(R.string.show_out_of_stock_products_home));

        cartAnalytics.trackScreenView(getString(R.string.tag_analytics_home),
                getActivity());
        return inflate;
    }

    /**
     * True if any of the four shared update flags is set; the reply handlers raise them when fresh
     * data differs from the saved JSON, and newUpdatesClickListener clears them.
     */
    private boolean isNewUpdatesAvailable() {
        AnalyticsLogger.log("HomPg-isNewUpdatesAvailable");
        return AppDataHandler.productsUpdated || AppDataHandler.featuredChanged
                || AppDataHandler.smartBannersUpdated || AppDataHandler.customBannersUpdated;
    }

    /**
     * Shows a footer message together with its divider; used for end-of-list and offline texts.
     */
    private void setFooterText(int textRes) {
        footerText.setText(textRes);
        footerText.setVisibility(View.VISIBLE);
        footerDivider.setVisibility(View.VISIBLE);
    }

    /**
     * Brings the views in line with the shared flags after the view is built: an exhausted list
     * may show the error page, a pending request shows the spinner while nothing is loaded, and
     * the footer text is refreshed only when no request is pending.
     */
    private void displayCurrentState() {
        AppLog.log("HomPg-", "displayCurrentState");
        AnalyticsLogger.log("HomPg-displayTextOnFooter");
        if (AppDataHandler.productsEnded) {
            showErrorScreenIfRequired();
        }

        else if (AppDataHandler.productRequestPending) {
            // Request for product loading is sent already.
            showProgressIfEmpty();
        }

        AppLog.log("HomPg-", "displayAppropriateTextOnFooter");
        if (!AppDataHandler.productRequestPending) {
            displayFooterText();
        }
        // A list kept from before is redrawn, since the adapter was just created.
        if (products != null && products.size() > 0) {
            productAdapter.notifyDataSetChanged();
            productGrid.setVisibility(View.VISIBLE);
        }

        // Called with true, so each banner section shows if it has items; an empty list also
        // clears its stored JSON and data store copy.
        showCustomBanners(true);
        showSmartBanners(true);
    }

    /**
     * Fills each empty list from the JSON saved in preferences; lists that already hold items from
     * an earlier view are left alone.
     */
    private void displayCachedResponse() {
        AnalyticsLogger.log("HomPg-displayCachedResponse");
        AppLog.log("HomPg-", "displayCachedResponse");
        if (products.size() == 0) {
            String activeList = getStringPref(getString(R.string.home_product_cached_list_json), "");
            if (!TextUtils.isEmpty(activeList)) {
                products.clear();
                // cacheSaved is reset so the first live page is compared with this JSON, and
                // cachedListShown makes that request start again at SIZE 0.
                cacheSaved = false;
                cachedListShown = true;
                ArrayList<ProductModel> newProductList = productParser.parseProducts(activeList, getString(R.string.source_screen_home));
                // The end flag is cleared so displayProducts and paging treat the restored list as
                // possibly incomplete.
                AppDataHandler.productsEnded = false;
                displayProducts(true, newProductList, "", "");

            }
        }
        if (smartBanners.size() == 0) {
            String smartBannerJson = getStringPref(getString(R.string.smart_banner_response), "");
            if (!TextUtils.isEmpty(smartBannerJson)) {
                // Assigns a new list object rather than filling the old one; the pager sees it
                // once its adapter is set again.
                smartBanners = productParser.parseBanners(smartBannerJson);
            } else {
                // Without stored JSON, falls back to the data store's smart collections, keeping
                // only those with a usable image source.
                smartBanners = filterBannersWithImage(dataStore.getSmartCollections());
            }
            if (smartBanners.size() > 0) {
                showSmartBanners(true);
            }
        }
        if (customBanners.size() == 0) {
            String customBannerJson = getStringPref(getString(R.string.custom_banner_response), "");
            if (!TextUtils.isEmpty(customBannerJson)) {
                customBanners = productParser.parseBanners(customBannerJson);
                // Custom banners are drawn here only when restored from JSON; the data store
                // fallback is drawn later by displayCurrentState.
                showCustomBanners(true);
            } else {
                customBanners = filterBannersWithImage(dataStore.getCustomCollections());
            }
        }
    }

    /**
     * Requests the next product page. It needs a connection, no pending request, no unapplied
     * product or featured update and no end of list; when blocked by updates it shows the
     * new-updates footer, and offline it runs the error page check.
     */
    private void callProductList() {
        try {
            AnalyticsLogger.log("HomPg-callProductList");
            if (networkUtils.isConnected()) {
                // productRequestPending is set before sending and cleared first thing in
                // handleProductListResponse, so this method keeps only one page request in flight.
                if (!AppDataHandler.productRequestPending && !AppDataHandler.featuredChanged
                        && !AppDataHandler.productsUpdated && !AppDataHandler.productsEnded) {
                    // Mark the product request as sent.
                    AppDataHandler.productRequestPending = true;
                    try {
                        Bundle activeListBundle = new Bundle();
                        activeListBundle.putString("TAG",
                                currentPageTag);
                        // SIZE is the count already held: 0 with nothing loaded, with a restored
                        // list (fetched again from the start) and while the cursor is empty;
                        // otherwise the current product count.
                        if (products != null && products.size() > 0) {
                            footerProgress.setVisibility(View.VISIBLE);
                            if (cachedListShown) {
                                activeListBundle.putInt("SIZE",
                                        0);
                            } else {
                                if (TextUtils.isEmpty(currentPageTag)) {
                                    // First Page.
                                    activeListBundle.putInt(
                                            "SIZE", 0);

                                } else {
                                    // Example: 24 products loaded and a non-empty page tag send
                                    // SIZE 24 with that tag.
                                    activeListBundle.putInt(
                                            "SIZE",
                                            products.size());
                                }
                            }
                        } else {
                            activeListBundle
                                    .putInt("SIZE", 0);
                        }
                        if (products != null && products.size() > 0) {
                            activeListBundle.putSerializable(getString(R.string.list), products);
                        }
                        AppLog.log("HomPg-", "Get Products : " + currentPageTag);
                        // The reply arrives as message 18 and goes to handleProductListResponse.
                        sendRequest(18, activeListBundle);

                        // Footer text is hidden while the request runs; the footer spinner shows
                        // only when products already exist, and the full-page spinner only when
                        // nothing at all is loaded.
                        hideFooterText();
                        showProgressIfEmpty();
                    } catch (Exception e) {
                        new ErrorReportTask(activity,
                                e, ErrorTags.appId,
                                ErrorTags.extraInfo,
                                getClass().getSimpleName()).execute();
                    }
                } else {
                    // A request held back by unapplied updates tells the user in the footer
                    // instead of loading more.
                    if (AppDataHandler.productsUpdated || AppDataHandler.featuredChanged) {
                        footerText.setText(getString(R.string.msg_new_updates_available));
                        footerProgress.setVisibility(View.GONE);
                        footerText.setVisibility(View.VISIBLE);
                    }
                }

            } else {
                // Offline with nothing on screen this shows the error page; otherwise it only
                // makes sure the grid is visible.
                showErrorScreenIfRequired();
            }
        } catch (Exception e) {
            new ErrorReportTask(activity,
                    e, ErrorTags.appId,
                    ErrorTags.extraInfo,
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * Hides the footer text and divider; the footer spinner is left as it is.
     */
    private void hideFooterText() {
        AnalyticsLogger.log("HomPg-hideTextInFooter");
        footerText.setVisibility(View.GONE);
        footerDivider.setVisibility(View.GONE);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Sets footer visibility from the list state: an exhausted list shows whatever text the footer
     * already holds; otherwise online hides the text and offline shows a connection message.
     * Online with an empty, unfinished list leaves the footer unchanged.
     */
    private void displayFooterText() {

        AnalyticsLogger.log("HomPg-displayAppropriateTextOnFooter");
        if (products != null && products.size() > 0) {
            if (AppDataHandler.productsEnded) {
                // In Last Page
                footerText.setVisibility(View.VISIBLE);
                footerDivider.setVisibility(View.VISIBLE);
                footerProgress.setVisibility(View.GONE);
            } else {
                if (networkUtils.isConnected()) {
                    footerText.setVisibility(View.GONE);
                    footerDivider.setVisibility(View.GONE);
                } else {
                    footerText.setText(getString(R.string.popular_product_end_error));
                    footerText.setVisibility(View.VISIBLE);
                    footerDivider.setVisibility(View.VISIBLE);
                }

            }
        } else {
            if (AppDataHandler.productsEnded) {
                // In Last Page
                footerText.setVisibility(View.VISIBLE);
                footerDivider.setVisibility(View.VISIBLE);
                footerProgress.setVisibility(View.GONE);
            } else {
                if (!networkUtils.isConnected()) {
                    footerText.setText(getString(R.string.internet_unavailble));
                    footerText.setVisibility(View.VISIBLE);
                    footerDivider.setVisibility(View.VISIBLE);
                }
            }

        }

    }

    /**
     * Shows the grid, pager and indicator, and sets the pager adapter again each time so it reads
     * the current smart banner list.
     */
    private void showCollectionViews() {
        productGrid.setVisibility(View.VISIBLE);
        bannerPager.setVisibility(View.VISIBLE);
        bannerPager.setAdapter(bannerPagerAdapter);

        pageIndicator.setVisibility(View.VISIBLE);
        pageIndicator.setViewPager(bannerPager);
    }

    /**
     * Rebuilds the custom banner strip: one full-width image row per banner with a non-empty image
     * source, tagged with its index in the given list. The strip is hidden when the list is empty
     * or null.
     */
    private void populateCustomBanners(
            ArrayList<BannerModel> customBanners) {
        getResources().getColor(R.color.home_green_color);
        getResources().getColor(R.color.home_blue_color);
        getResources().getColor(R.color.home_red_color);
        getResources().getColor(R.color.home_yellow_color);
        if (customBanners != null && customBanners.size() > 0) {
            customBannerLayout.setVisibility(View.VISIBLE);
            productGrid.setVisibility(View.VISIBLE);
            // Old rows are removed first so repeated calls do not stack duplicates.
            customBannerLayout.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            Picasso i = ImageLoaderFactory.get(getContext());
            int colorCount = 0;
            for (int index = 0; index < customBanners.size(); index++) {
                BannerModel model = customBanners.get(index);
                ImageInfo info = model.getImageInfo();
                if (info != null) {
                    String uri = info.getSrc();
                    colorCount = index % 4;
                    if (!TextUtils.isEmpty(uri)) {
                        View view = inflater.inflate(R.layout.home_page_collection_image_layout, null);
                        final ImageView imageView = view.findViewById(R.id.popular_offer_1);
                        RelativeLayout mLayout = view.findViewById(R.id.home_page_collection_image_layout);
                        // Each row gets the fixed item height, the same height its image is
                        // resized to.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                (int) getResources().getDimension(R.dimen.home_page_item_height));
                        mLayout.setLayoutParams(params);
                        // Banners without an image are skipped, but the tag stays the banner's
                        // index in the full list, so taps still find the right entry.
                        view.setTag(index);
                        // First attempt is resized and center-cropped to screen width by item
                        // height; onError retries once with ImageTransformation only while the
                        // fragment is attached, and a second failure shows the no-image
                        // placeholder.
                        i.load(uri).resize(screenWidth, (int) getResources().getDimension(R.dimen.home_page_item_height)).centerCrop().into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {
                                if (isAdded()) {
                                    i.load(uri).transform(new ImageTransformation(activity, screenWidth, (int)
                                            getResources().getDimension(R.dimen.home_page_item_height))).into(imageView, new Callback() {
                                        @Override
                                        public void onSuccess() {

                                        }

                                        @Override
                                        public void onError() {
                                            imageView.setImageResource(R.drawable.icon_product_no_image);

                                        }
                                    });
                                }
                            }
                        });
                        // One shared listener serves every row and tells them apart by the tag set
                        // above.
                        view.setOnClickListener(bannerClickListener);
                        customBannerLayout.addView(view);
                    }
                }
            }
        } else {
            customBannerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Loads one square image, width and height both the item height, with one transform-only retry
     * and the placeholder on final failure; the grid uses it for product images.
     */
    private void loadBannerImage(final Picasso imageLoader, final ImageView imageView, final DotProgressBar mProgressBar, final ImageInfo imageInfoCollection) {
        if (imageInfoCollection != null) {
            int height = (int) activity.getResources().getDimension(R.dimen.home_page_item_height);
            int width = height;

            imageLoader.load(imageInfoCollection.getSrc()).resize(width, height).transform(new ImageTransformation(activity, width, height)).centerCrop().into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    mProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    // The retry uses the activity and resources, so it runs only while the
                    // fragment is added.
                    if (isAdded()) {
                        imageLoader.load(imageInfoCollection.getSrc()).transform(new ImageTransformation(activity, width, height)).into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                mProgressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                mProgressBar.setVisibility(View.GONE);
                                imageView.setImageResource(R.drawable.icon_product_no_image);
                            }
                        });
                    }
                }
            });
        } else {
            // With no image info, any earlier load still bound to this recycled ImageView is
            // cancelled so it cannot overwrite the placeholder.
            imageLoader.cancelRequest(imageView);
            imageView.setImageResource(R.drawable.icon_product_no_image);
            mProgressBar.setVisibility(View.GONE);
        }

    }

    /**
     * Only logs the request code; the result of the login screen started with 201 causes no action
     * here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            AnalyticsLogger.log("HomPg-onActivityResult-requestCode" + requestCode);
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Wishlist tap keyed by the product index stored in the view tag; it follows the same login
     * rules as onWishlistClick but changes no icon.
     */
    class WishListListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            wishlistPosition = (Integer) v.getTag();
            ProductModel product = products.get(wishlistPosition);
            AnalyticsLogger.log("HomPg-product_action_LinearLayout-WishListClickListener-id-" + product.getProduct_id());
            // Without required login the item is sent at once; with it, the user must be online
            // and signed in, or the login screen opens.
            if (!AppConfig.WishlistSettings.requiresLogin) {
                Bundle bundle = new Bundle();
                bundle.putString("TAG", getString(R.string.add));
                bundle.putParcelable(getString(R.string.wish_list), product);
                bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                // Finds the product option named Color in any case and takes the first variant's
                // value at the same index. Example: options [Size, Color] with variant values [M,
                // Red] put Color = Red.
                for (int i = 0; i < product.getOptionList().size(); i++) {
                    if (product.getOptionList()
                            .get(i)
                            .getName()
                            .equalsIgnoreCase(
                                    "Color")) {
                        String color = product
                                .getVariantList().get(0)
                                .getOptionList()
                                .get(i).getName();
                        if (!TextUtils.isEmpty(color)) {
                            bundle.putString("Color",
                                    color);
                        }
                        break;
                    }
                }
                // The wishlist entry always names the first variant.
                bundle.putString("id", product.getVariantList().get(0).getVariants_Id());
                sendRequest(10, bundle);
            } else {
                if (networkUtils.isConnected()) {
                    if (Utility.getInstance(activity).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("TAG", getString(R.string.add));
                        bundle.putParcelable(getString(R.string.wish_list), product);
                        bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                        for (int i = 0; i < product.getOptionList().size(); i++) {
                            if (product.getOptionList()
                                    .get(i)
                                    .getName()
                                    .equalsIgnoreCase(
                                            "Color")) {
                                String color = product
                                        .getVariantList().get(0)
                                        .getOptionList()
                                        .get(i).getName();
                                if (!TextUtils.isEmpty(color)) {
                                    bundle.putString("Color",
                                            color);
                                }
                                break;
                            }
                        }
                        bundle.putString("id", product.getVariantList().get(0).getVariants_Id());
                        sendRequest(10, bundle);
                    } else {
                        // Signed out: login opens with request code 201 and nothing is sent.
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.putExtra("is_guest_login", false);
                        intent.putExtra("isFromPlaceOrder", true);
                        intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_home));
                        startActivityForResult(intent, 201);
                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }
                } else {
                    showMessage(getString(R.string.internet_unavailble));
                }

            }
        }
    }

    /**
     * Handles message 10: on success it shows a removed message when the reply's ID is not -1 and
     * an adding message otherwise, then redraws the tapped product row.
     */
    private void handleWishListResponse(Message message) {
        try {
            Bundle bundle = message.getData();
            boolean status = bundle.getBoolean("REQUEST_STATUS");
            if (status && productAdapter != null) {
                int wishListId = bundle.getInt("ID");
                if (wishListId != -1) {
                    showMessage(getResources().getString(
                            R.string.remove_from_wishlist));
                } else {
                    showMessage(getResources().getString(R.string.adding_to_wishlist));
                }
                if (productAdapter.getItemViewType(0) == 0) {
                    // With the header at position 0 the product item sits one position further
                    productAdapter.notifyItemChanged(wishlistPosition + 1);
                } else {
                    productAdapter.isHeaderPosition(wishlistPosition);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReportTask(activity,
                    e, ErrorTags.appId,
                    ErrorTags.extraInfo,
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * Handles message 29, the reply to PRODUCT_TITLE_REQUEST: the config string holds JSON whose
     * message field becomes the section title, and an empty message hides the section.
     */
    private void handleConfigResponse(Message message) {
        try {
            if (isAdded()) {
                Bundle bundle = message.getData();

                if (bundle.getBoolean("REQUEST_STATUS")) {

                    String preValue = bundle.getString(getString(R.string.config));
                    JSONObject jsonObject = new JSONObject(preValue);
                    // getString throws when message is missing; the exception is reported and the
                    // title left as it was.
                    String message1 = jsonObject.getString(getString(R.string.message));
                    if (TextUtils.isEmpty(message1)) {
                        popularProductsLayout.setVisibility(View.GONE);
                    } else {
                        popularProductsLayout.setVisibility(View.VISIBLE);
                        popularProductsText.setText(message1);
                    }

                }
            }
        } catch (Exception e) {

            new ErrorReportTask(getActivity(),
                    e, ErrorTags.appId,
                    ErrorTags.extraInfo,
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * Puts the pager back on the indicator's current page and redraws the grid so rows read cart
     * quantities and wishlist state from the data store again.
     */
    @Override
    public void onResume() {
        super.onResume();
        AnalyticsLogger.log("HomPg-onResume");
        bannerPager.setCurrentItem(pageIndicator.mCurrentPage);
        if (productAdapter != null) {
            productAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles message 18, a product page. On the first non-empty page after a restore it compares
     * the page with the saved JSON: equal data means the restored first page is right and the next
     * page is requested, different data is saved and only announced. Otherwise the page is passed
     * to displayProducts.
     */
    private void handleProductListResponse(Message message) {
        try {
            // Cleared before anything else so even a failed or throwing reply lets paging send
            // again.
            AppDataHandler.productRequestPending = false;
            Bundle bundle = message.getData();
            String tag;
            final boolean result = bundle.getBoolean("REQUEST_STATUS");
            AppLog.log("HomPg-", "_handleProductListResponse Page/Product_ID : " + currentPageTag + "\n Status :" + result);
            if (result) {
                ArrayList<ProductModel> productList = bundle
                        .getParcelableArrayList(getString(R.string.product_list));
                if (productList != null) {
                    AppLog.log("HomPg-", "List Size : " + productList.size());
                } else {
                    AppLog.log("HomPg-", "List Not Received");
                }
                boolean isFeaturedProducts = false;
                if (bundle.containsKey("is_featured_product")) {
                    isFeaturedProducts = bundle
                            .getBoolean("is_featured_product");
                }
                AppLog.log("HomPg-", "Is featured products : " + isFeaturedProducts);
                // products_end overwrites the shared end flag on every reply.
                AppDataHandler.productsEnded = bundle.getBoolean("products_end");
                AppLog.log("HomPg-", "is_products_ends : " + AppDataHandler.productsEnded);
                tag = bundle.getString("TAG");
                // The first non-empty live page ends the restored-list mode, so later requests
                // page by size.
                if (!productsLoaded && productList != null && productList.size() > 0) {
                    cachedListShown = false;
                    productsLoaded = true;
                }
                if (productsLoaded && !cacheSaved) {
                    AppLog.log("HomPg-", "Storing product json");
                    cacheSaved = true;
                    // Read before overwriting so the old and new JSON can be compared.
                    String activeList = getStringPref(getString(R.string.home_product_cached_list_json), "");
                    String updatedList = gson.toJson(productList);
                    // The fresh page replaces the cache at once, whether or not the user later
                    // applies it.
                    setStringPref(getString(R.string.home_product_cached_list_json), updatedList);
                    boolean persistedBefore = getBooleanPref(getString(R.string.home_product_cached_list_is_featured), false);
                    setBooleanPref(getString(R.string.home_product_cached_list_is_featured), isFeaturedProducts);
                    // No earlier cache means a first run: fall through and display the page.
                    if (!TextUtils.isEmpty(activeList)) {
                        // The cursor moves to the new page's TAG even though the page is not
                        // appended, so the next request continues after it.
                        currentPageTag = bundle.getString("TAG");
                        boolean isSame = activeList.equals(updatedList);
                        if (!isSame) {
                            // featuredChanged is set only when the featured flag differs from the
                            // one saved before. Example: a cache saved with featured false and a
                            // reply with featured true set it.
                            AppDataHandler.featuredChanged = persistedBefore != isFeaturedProducts;
                            AppDataHandler.productsUpdated = true;
                            newUpdatesText.setVisibility(View.VISIBLE);
                            AppLog.log("HomPg-", "Some thing is changed in json");
                            // Returns without drawing; the restored list stays on screen until the
                            // prompt is tapped.
                            return;
                        }
                        // Same JSON: the restored list already equals this page, so only the next
                        // page is fetched.
                        AppDataHandler.productsUpdated = false;
                        callProductList();
                        AppLog.log("HomPg-", "Already added calling next page");
                        return;

                    }
                    AppLog.log("HomPg-", "This is first time");
                }

                // No cache saved yet means no non-empty page has come in. If the list is also
                // exhausted, an existing cache is stale, so it is emptied and the prompt shown;
                // with no cache either, the error page is checked.
                if (!cacheSaved) {
                    if (AppDataHandler.productsEnded) {
                        String activeList = getStringPref(getString(R.string.home_product_cached_list_json), "");
                        if (!TextUtils.isEmpty(activeList)) {
                            setStringPref(getString(R.string.home_product_cached_list_json), "");
                            AppDataHandler.productsUpdated = true;
                            newUpdatesText.setVisibility(View.VISIBLE);
                            AppLog.log("HomPg-", "Some thing is changed in json");
                            return;
                        } else {
                            showErrorScreenIfRequired();
                        }
                    }
                }
                // Status defaults to empty; displayProducts reads it only on failure.
                displayProducts(result, productList, bundle.containsKey(getString(R.string.status)) ? bundle.getString(getString(R.string.status))
                        : "", tag);
            } else {
                showErrorScreenIfRequired();
            }

            // The full-page spinner goes away once any list has content.
            hideProgressIfData();
        } catch (Exception e) {
            // Exceptions here are only printed, unlike the other handlers.
            e.printStackTrace();
        }
    }

    /**
     * Applies a product reply to the grid. Success with items appends them and asks for the
     * section title; success with none either stops (list exhausted) or asks for the next page;
     * failure shows end-error text, except with status no_api_call and an empty list.
     */
    private void displayProducts(boolean result, ArrayList<ProductModel> productList, String status, String tag) {
        try {
            AppLog.log("HomPg-", "Displaying products");
            if (isAdded()) {
                if (result) {
                    // An empty tag keeps the current cursor.
                    if (!TextUtils.isEmpty(tag)) {
                        currentPageTag = tag;
                    }
                    if (productList != null && productList.size() > 0) {
                        footerProgress.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.GONE);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean(getString(R.string.get_featured_title), getBooleanPref(getString(R.string.home_product_cached_list_is_featured), false));
                        // The title request carries the featured flag saved with the cached list.
                        sendRequest(29, bundle);
                        products.addAll(productList);
                        productAdapter.notifyDataSetChanged();
                        productGrid.setVisibility(View.VISIBLE);
                        popularProductsText.setVisibility(View.VISIBLE);
                    } else {
                        if (products == null || products.size() == 0) {
                            productAdapter.notifyDataSetChanged();
                            // Empty and exhausted: the title section and footer text are hidden,
                            // leaving an empty grid.
                            if (AppDataHandler.productsEnded) {
                                footerText.setVisibility(View.GONE);
                                popularProductsLayout.setVisibility(View.GONE);
                                popularProductsText.setVisibility(View.GONE);
                            } else {
                                productGrid.setVisibility(View.VISIBLE);
                                popularProductsLayout.setVisibility(View.VISIBLE);
                                popularProductsText.setVisibility(View.VISIBLE);
                                // Empty but not finished: the next page is requested at once.
                                callProductList();
                            }

                        } else {
                            // Items already shown and the list exhausted: the footer says the list
                            // has ended.
                            if (AppDataHandler.productsEnded) {
                                footerText.setVisibility(View.VISIBLE);
                                footerDivider.setVisibility(View.VISIBLE);
                                footerText.setText(getString(R.string.product_list_end));
                                footerProgress.setVisibility(View.GONE);
                            } else {

                                callProductList();
                            }
                        }
                    }
                } else {
                    // Failure with nothing loaded hides the title section and shows the divider;
                    // the footer text stays hidden when status is no_api_call.
                    if (products == null || products.size() == 0) {
                        popularProductsLayout.setVisibility(View.GONE);
                        popularProductsText.setVisibility(View.GONE);
                        footerDivider.setVisibility(View.VISIBLE);
                        footerProgress.setVisibility(View.GONE);
                        if (status.equalsIgnoreCase("no_api_call")) {
                            footerText.setVisibility(View.GONE);
                        } else {
                            footerText.setText(getString(R.string.popular_product_end_error));
                            footerText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Failure with items already shown keeps them and puts the end-error text
                        // in the footer.
                        footerProgress.setVisibility(View.GONE);
                        footerText.setText(getString(R.string.popular_product_end_error));
                        footerText.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorTags.appId, ErrorTags.extraInfo, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Handles message 2, smart banners. The fresh list comes from the data store, filtered to
     * entries with an image, and is compared with the JSON in preferences as products are: a
     * difference is saved and announced, equality refills the static list, and the section is then
     * drawn.
     */
    void handleSmartCollectionResponse(Message message) {
        hideProgressIfData();
        AppLog.log("HomPg-", "_handleSmartCollectionResponse");
        Bundle bundle = message.getData();
        boolean result = bundle.getBoolean("REQUEST_STATUS");
        // The reply may carry SHOW; without it the section is shown, and false makes
        // showSmartBanners hide it and clear its stored copies.
        boolean selected = true;
        if (bundle.containsKey("SHOW")) {
            selected = bundle.getBoolean("SHOW");
        }
        try {
            if (isAdded()) {
                // Offline replies are ignored entirely, keeping whatever is on screen.
                if (!networkUtils.isConnected()) {
                    return;
                }
                if (result) {
                    // This local list shadows the static field, which is why the static one is
                    // named through HomeFragment below.
                    ArrayList<BannerModel> smartBanners = filterBannersWithImage(dataStore.getSmartCollections());
                    String activeList = getStringPref(getString(R.string.smart_banner_response), "");
                    if (smartBanners.size() > 0) {
                        // The new JSON is stored before comparing, so the prompt and later
                        // restores use it.
                        String updatedList = gson.toJson(smartBanners);
                        setStringPref(getString(R.string.smart_banner_response), updatedList);
                        if (!TextUtils.isEmpty(activeList)) {
                            boolean isSame = activeList.equals(updatedList);
                            if (!isSame) {
                                AppDataHandler.smartBannersUpdated = true;
                                newUpdatesText.setVisibility(View.VISIBLE);
                                AppLog.log("HomPg-", "Smart collections new updates available");
                                return;
                            }
                            AppDataHandler.smartBannersUpdated = false;
                            HomeFragment.smartBanners.clear();
                            HomeFragment.smartBanners.addAll(smartBanners);
                            AppLog.log("HomPg-", "Smart collections received are same");

                        } else {
                            // The first-launch value reads as its own key text when never stored,
                            // and showErrorScreenIfRequired writes that same text; with it, the
                            // received banners are taken as a first load.
                            String isFirstLaunch = getStringPref("is_first_launch", "is_first_launch");
                            if (!isFirstLaunch.equals("is_first_launch") && !TextUtils.isEmpty(activeList)) {
                                AppDataHandler.smartBannersUpdated = true;
                                newUpdatesText.setVisibility(View.VISIBLE);
                                AppLog.log("HomPg-", "Smart collections new updates available");
                                return;
                            } else {
                                AppLog.log("HomPg-", "Smart collections received first time");
                                HomeFragment.smartBanners.clear();
                                HomeFragment.smartBanners.addAll(smartBanners);
                            }
                        }
                    } else {
                        AppLog.log("HomPg-", "Smart collections list size 0");
                        // An empty fresh list with a stored one means every banner was removed:
                        // the stored JSON is cleared and the change announced.
                        if (!TextUtils.isEmpty(activeList)) {
                            AppLog.log("HomPg-", "Smart collections all hided");
                            setStringPref(getString(R.string.smart_banner_response), "");
                            AppDataHandler.smartBannersUpdated = true;
                            newUpdatesText.setVisibility(View.VISIBLE);
                            return;
                        }
                    }
                } else {
                    // A failed reply while banners are held also clears the stored JSON and
                    // announces an update, so applying it empties the section.
                    if (HomeFragment.smartBanners.size() > 0) {
                        AppLog.log("HomPg-", "Smart collections all hided");
                        setStringPref(getString(R.string.smart_banner_response), "");
                        AppDataHandler.smartBannersUpdated = true;
                        newUpdatesText.setVisibility(View.VISIBLE);
                        return;
                    }
                }
                // Reached on a first load, on equal data, or on an empty list with nothing stored.
                showSmartBanners(selected);
                hideProgressIfData();
            }

        } catch (Exception e) {
            new ErrorReportTask(getActivity(),
                    e, ErrorTags.appId,
                    ErrorTags.extraInfo,
                    getClass().getSimpleName()).execute();
        }

    }

    /**
     * Shows the pager when asked and the list has items; otherwise hides it and empties the list,
     * the data store copy and the stored JSON, so both an empty list and a false SHOW erase the
     * cache.
     */
    private void showSmartBanners(boolean selected) {
        if (selected) {
            if (HomeFragment.smartBanners.size() > 0) {
                showCollectionViews();
            } else {
                selected = false;
            }
        }
        if (!selected) {
            pageIndicator.setVisibility(View.GONE);
            bannerPager.setVisibility(View.GONE);
            HomeFragment.smartBanners.clear();
            // The now empty static list is what the data store receives.
            dataStore.setSmartCollections(smartBanners);
            setStringPref(getString(R.string.smart_banner_response), "");
        }
    }

    /**
     * Returns a new list of the banners whose image source is non-empty and not the literal text
     * null, keeping order and leaving the input untouched. Example: three banners, one without
     * image info and one with src null, give a list of one.
     */
    private ArrayList<BannerModel> filterBannersWithImage(ArrayList<BannerModel> banners) {
        ArrayList<BannerModel> list = new ArrayList<>();
        for (int index = 0; index < banners.size(); index++) {
            BannerModel model = banners.get(index);
            ImageInfo info = model.getImageInfo();
            if (info != null) {
                String uri = info.getSrc();
                // equalsIgnoreCase also rejects NULL or Null spellings of the literal.
                if (!TextUtils.isEmpty(uri) && !uri.equalsIgnoreCase("null")) {
                    list.add(model);
                }
            }
        }
        return list;
    }

    /**
     * Handles message 9, cart replies. The TAG sent with the request (add, update or delete) comes
     * back in the bundle; on success the host cart is refreshed and the row at product_position,
     * an adapter position, is redrawn.
     */
    private void handleCartResponse(Message message) {
        try {
            if (progressDialog != null || progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            Bundle bundle = message.getData();
            boolean status = bundle.getBoolean("REQUEST_STATUS");
            // Replies without TAG are ignored once the dialog is dismissed.
            if (!bundle.containsKey("TAG")) {
                return;
            }
            String tag = bundle.getString("TAG");

            if (tag.equalsIgnoreCase(getString(R.string.add))) {
                try {
                    if (!status) return;
                    parentListener.refreshCart();
                    productAdapter.notifyItemChanged(bundle.getInt("product_position"));
                } catch (Exception ignored) {

                } finally {
                    // For add, a message carried in the reply is shown even when the request
                    // failed, because it runs in finally.
                    if (bundle.containsKey(getString(R.string.add))) {
                        String msg = bundle.getString(getString(R.string.add));
                        showMessage(msg);
                    }
                    if (bundle.containsKey("REQUEST_STATUS")) {
                        bundle.getBoolean("REQUEST_STATUS");
                    }
                }
            } else if (tag.equalsIgnoreCase(getString(R.string.tag_update))) {
                // Update and delete replies refresh only on success and show no message.
                if (status) {
                    parentListener.refreshCart();
                    productAdapter.notifyItemChanged(bundle.getInt("product_position"));
                }
            } else if (tag.equalsIgnoreCase(getString(R.string.delete))) {
                if (status) {
                    parentListener.refreshCart();
                    productAdapter.notifyItemChanged(bundle.getInt("product_position"));
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(activity,
                    e, ErrorTags.appId,
                    ErrorTags.extraInfo,
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * Handles message 3, custom banners, with the same compare-and-announce rules as smart
     * banners. It also clears topBannerRequested, which lets TOP_BANNER_DATA be sent again and
     * lets the error page appear when nothing loads.
     */
    private void handleCustomCollectionResponse(Message message) {
        try {
            hideProgressIfData();
            topBannerRequested = false;
            AppLog.log("HomPg-", "_handleCustomCollectionResponse");
            if (isAdded()) {
                // Offline replies are dropped, though topBannerRequested is already cleared above.
                if (!networkUtils.isConnected()) {
                    return;
                }
                Bundle bundle = message.getData();
                boolean result = bundle.getBoolean("REQUEST_STATUS");
                boolean selected = true;
                if (bundle.containsKey("SHOW")) {
                    selected = bundle.getBoolean("SHOW");
                }
                if (result) {
                    // Only banners with a usable image source take part in the comparison.
                    ArrayList<BannerModel> bannerCollections = filterBannersWithImage(dataStore.getCustomCollections());

                    String activeList = getStringPref(getString(R.string.custom_banner_response), "");
                    if (bannerCollections.size() > 0) {
                        String updatedList = gson.toJson(bannerCollections);
                        setStringPref(getString(R.string.custom_banner_response), updatedList);
                        // Stored JSON present: unequal data is announced and kept off screen;
                        // equal data refills the list in place.
                        if (!TextUtils.isEmpty(activeList)) {
                            boolean isSame = activeList.equals(updatedList);
                            if (!isSame) {
                                AppDataHandler.customBannersUpdated = true;
                                newUpdatesText.setVisibility(View.VISIBLE);
                                AppLog.log("HomPg-", "Custom collections new updates available");
                                return;
                            }
                            AppDataHandler.customBannersUpdated = false;
                            customBanners.clear();
                            customBanners.addAll(bannerCollections);
                            AppLog.log("HomPg-", "Custom collections received are same");

                        } else {
                            String isFirstLaunch = getStringPref("is_first_launch", "is_first_launch");
                            // With no stored JSON, a first-launch value other than the default
                            // text announces the banners as an update instead of drawing them.
                            if (!isFirstLaunch.equals("is_first_launch")) {
                                AppDataHandler.customBannersUpdated = true;
                                newUpdatesText.setVisibility(View.VISIBLE);
                                AppLog.log("HomPg-", "Custom collections new updates available");
                                return;
                            } else {
                                AppLog.log("HomPg-", "Custom collections received first time");
                                customBanners.clear();
                                customBanners.addAll(bannerCollections);
                            }
                        }
                    } else {
                        AppLog.log("HomPg-", "Custom collections list size 0");
                        // An empty fresh list with a stored one means all custom banners were
                        // removed: the stored JSON is cleared and the change announced.
                        if (!TextUtils.isEmpty(activeList)) {
                            AppLog.log("HomPg-", "Custom collections all hided");
                            setStringPref(getString(R.string.custom_banner_response), "");
                            AppDataHandler.customBannersUpdated = true;
                            newUpdatesText.setVisibility(View.VISIBLE);
                            return;
                        }
                    }
                } else {
                    // A failed reply while banners are held clears the stored JSON and announces
                    // an update.
                    if (customBanners.size() > 0) {
                        AppLog.log("HomPg-", "Custom collections all hided");
                        setStringPref(getString(R.string.custom_banner_response), "");
                        AppDataHandler.customBannersUpdated = true;
                        newUpdatesText.setVisibility(View.VISIBLE);
                        return;
                    }
                }
                // Draws the strip with the refilled list, or hides and wipes it when SHOW is false
                // or the list is empty.
                showCustomBanners(selected);
                hideProgressIfData();
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(),
                    e, ErrorTags.appId,
                    ErrorTags.extraInfo,
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * Draws the custom banner strip when asked and non-empty; otherwise hides it, removes its rows
     * and empties the list, the data store copy and the stored JSON.
     */
    private void showCustomBanners(boolean selected) {
        if (selected) {
            if (customBanners.size() > 0) {
                populateCustomBanners(customBanners);
            } else {
                selected = false;
            }
        }
        if (!selected) {
            customBannerLayout.setVisibility(View.GONE);
            customBannerLayout.removeAllViews();
            customBanners.clear();
            dataStore.setCustomCollections(customBanners);
            setStringPref(getString(R.string.custom_banner_response), "");
        }
    }

    /**
     * The full-page spinner appears only while every list is empty or missing.
     */
    private void showProgressIfEmpty() {
        if ((smartBanners == null || smartBanners.size() == 0) &&
                (customBanners == null || customBanners.size() == 0) &&
                (products == null || products.size() == 0)) {
            loadingIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the full-page spinner as soon as any one list has items; it never shows it.
     */
    private void hideProgressIfData() {
        if ((smartBanners != null && smartBanners.size() > 0) ||
                (customBanners != null && customBanners.size() > 0) ||
                (products != null && products.size() > 0)) {
            loadingIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Forwards a request to the host BaseActivity with this fragment's messenger; replies come
     * back through MessageHandler. Calls made while detached are dropped.
     */
    public void sendRequest(int requestId, Bundle bundle) {
        // A further TOP_BANNER_DATA request is dropped while one is outstanding.
        if (requestId == 2 && topBannerRequested) {
            return;
        }
        // The names built here are used only for the log line.
        String className = "sendRequest : ";
        if (requestId == 11) {
            className = className + "MORE_PAGE_INFO_REQUEST";
        } else if (requestId == 38) {
            className = className + "MORE_PAGE_MORE_REQUEST";
        } else if (requestId == 29) {
            className = className + "PRODUCT_TITLE_REQUEST";
        } else if (requestId == 2) {
            className = className + "TOP_BANNER_DATA";
        } else if (requestId == 10) {
            className = className + "WISHLIST_REQUEST";
        } else if (requestId == 18) {
            className = className + "HOME_FEATURED_PRODUCT_REQUEST";
        } else {
            className = className + "NOT FOUND";
        }
        AppLog.log("HomPg-", className);
        // The host activity must be a BaseActivity, or this cast throws.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).sendRequest(requestId, bundle, messenger);
        }
    }

    /**
     * Shows the error page only when there are no smart banners, no products, and custom banners
     * are missing, or empty with no top banner request outstanding; in every other case it hides
     * the error page and shows the grid.
     */
    private void showErrorScreenIfRequired() {
        AnalyticsLogger.log("HomPg-showErrorScreenIfRequired");
        if (smartBanners == null || smartBanners.size() == 0) {
            if (customBanners == null || customBanners.size() == 0 && !topBannerRequested) {
                if (products == null || products.size() == 0) {
                    if (!networkUtils.isConnected()) {
                        errorText.setText(getString(R.string.check_internet));
                    } else {
                        errorText.setText(getString(R.string.error_msg));
                        // An online error resets the first-launch value, so the banner handlers
                        // treat the next reply with banners as a first load when nothing is
                        // stored.
                        setStringPref("is_first_launch", "is_first_launch");
                    }
                    errorLayout.setVisibility(View.VISIBLE);
                    loadingIndicator.setVisibility(View.GONE);
                    productGrid.setVisibility(View.GONE);
                    return;
                }
            }
        }
        // Reached whenever anything is loaded, so this also re-shows a grid hidden by an earlier
        // error.
        errorLayout.setVisibility(View.GONE);
        productGrid.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the barcode scanner when barcode search is enabled and the stored camera flag allows
     * it; otherwise opens the search screen container.
     */
    private void openSearch() {
        boolean is_barcode_enabled = prefs.getBoolean(getString(R.string.barcode_scanner), false);
        prefs.getString(getString(R.string.integrations) + getString(R.string.search) + "layout_id", "");
        if (is_barcode_enabled) {
            int rc = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
            // Syncs the stored camera flag with the real permission, but only once the flag has
            // been stored: stored false and granted becomes true, stored true and denied becomes
            // false.
            if (prefs.contains(getString(R.string.has_camera_permission))) {
                if (!prefs.getBoolean(getString(R.string.has_camera_permission), true) && rc == PackageManager.PERMISSION_GRANTED) {
                    setBooleanPref(getString(R.string.has_camera_permission), true);
                } else if (prefs.getBoolean(getString(R.string.has_camera_permission), true) && rc == PackageManager.PERMISSION_DENIED) {
                    setBooleanPref(getString(R.string.has_camera_permission), false);
                }
            }


            // A never-stored flag reads as true here, so the scanner is opened.
            if (prefs.getBoolean(getString(R.string.has_camera_permission), true)) {
                Intent intent = new Intent(activity, BarcodeCaptureActivity.class);
                intent.putExtra("AutoFocus", true);
                intent.putExtra("UseFlash", false);
                startActivity(intent);
            } else {
                // Exceptions while building the JSON or starting the screen are swallowed and the
                // tap does nothing.
                try {
                    JSONObject featureContainer = new JSONObject();
                    featureContainer.put("container_id", "CONTAINER_SEARCH");
                    featureContainer.put("feature_name", getString(R.string.search));


                    Intent intent = new Intent(activity, MainActivityContainer.class);
                    intent.putExtra("feature_details", featureContainer.toString());
                    startActivity(intent);
                    activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                } catch (Exception e) {
                }

            }
        } else {
            // With barcode search off the tap always goes to the search screen container.
            try {
                JSONObject featureContainer = new JSONObject();
                featureContainer.put("container_id", "CONTAINER_SEARCH");
                featureContainer.put("feature_name", getString(R.string.search));


                Intent intent = new Intent(activity, MainActivityContainer.class);
                intent.putExtra("feature_details", featureContainer.toString());
                startActivity(intent);
                activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            } catch (Exception e) {
            }
            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
        }
    }

    /**
     * Shows the first product sticker whose conditions match the first variant. Stickers come as a
     * JSON array from preferences; a disabled one or one with null or empty conditions is skipped,
     * a non-match hides the sticker layout, and a match shows, loads, positions and sizes the
     * sticker, then returns unless sizing throws.
     */
    public void applyProductStickers(LinearLayout stickerLayout, ImageView stickerImage, TextView stickerTitle,
                                     Variant variant, ProductModel product, ImageView productImage,
                                     DotProgressBar stickerProgress) {
        try {
            // No stored stickers means the layout is left as it was.
            String stickersJson = prefs.getString("product_image_sticker", "");
            if (!TextUtils.isEmpty(stickersJson)) {
                JSONArray stickers = new JSONArray(stickersJson);
                for (int index = 0; index < stickers.length(); index++) {
                    JSONObject sticker = stickers.getJSONObject(index);
                    if (sticker.has("show") && sticker.getBoolean("show") && !sticker.isNull("conditions")) {
                        JSONArray conditions = sticker.getJSONArray("conditions");
                        // The matcher receives the variant as object1 and the product as object2.
                        if (conditions.length() > 0 && variant != null) {
                            AppDetailsHelper conditionChecker = new AppDetailsHelper();
                            ConfigModel configModel = new ConfigModel();
                            configModel.object1 = variant;
                            configModel.object2 = product;
                            if (conditionChecker.matchesConditions(conditions, configModel)) {
                                stickerLayout.setVisibility(View.VISIBLE);
                                stickerTitle.setVisibility(View.GONE);
                                stickerLayout.bringToFront();
                                if (sticker.has("type")) {
                                    String type = sticker.getString("type");
                                    // Only image stickers load a picture, and the image view
                                    // becomes visible only after a successful load; the title view
                                    // stays hidden for every match.
                                    if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("image")) {
                                        String url = sticker.getString("url");
                                        if (!TextUtils.isEmpty(url)) {
                                            stickerProgress.setVisibility(View.VISIBLE);
                                            ImageLoaderFactory.get(activity).load(url).into(stickerImage, new Callback() {
                                                @Override
                                                public void onSuccess() {
                                                    stickerImage.setVisibility(View.VISIBLE);
                                                    stickerProgress.setVisibility(View.GONE);
                                                }

                                                @Override
                                                public void onError() {
                                                    stickerProgress.setVisibility(View.GONE);
                                                }
                                            });
                                        }
                                    }
                                }
                                // Positioning is done relative to the product image by the helper.
                                if (sticker.has("position")) {
                                    String position = sticker.getString("position");
                                    AnalyticsTracker.ImageLoader.positionSticker(stickerLayout, position, productImage);
                                }
                                try {
                                    // A match without image_layout ends the method here, so later
                                    // stickers are never checked.
                                    if (!sticker.has("image_layout")) {
                                        return;
                                    }
                                    JSONObject imageLayout = sticker.getJSONObject("image_layout");
                                    // Both multipliers are applied to the product image width
                                    double imageWidth = productImage.getLayoutParams().width;
                                    // Example: a product image 300 px wide with multipliers 0.4
                                    // and 0.2 gives a sticker 120 by 60 px.
                                    if (imageLayout.has("width_multiplier")) {
                                        stickerImage.getLayoutParams().width = (int) (imageWidth * imageLayout.getDouble("width_multiplier"));
                                    }
                                    if (imageLayout.has("height_multiplier")) {
                                        stickerImage.getLayoutParams().height = (int) (imageWidth * imageLayout.getDouble("height_multiplier"));
                                    }
                                    return;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // A later sticker can still match and show the layout again.
                                stickerLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Pages of the smart banner carousel; the page count and each page read the static
     * smartBanners list when called.
     */
    public class BannerPagerAdapter extends PagerAdapter {
        Context context;
        LayoutInflater inflater;
        private Picasso imageLoader;

        public BannerPagerAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            imageLoader = ImageLoaderFactory.get(this.context);
        }

        @Override
        public int getCount() {
            return smartBanners.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (View) object;
        }

        /**
         * Builds one page: loads the banner image at screen width by item height with one retry
         * and a placeholder fallback, tags the image with its position and handles taps by banner
         * type like the custom strip.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = inflater.inflate(R.layout.home_pager_item, container,
                    false);
            ImageView imageView = view.findViewById(R.id.pager_item_imageView);
            DotProgressBar mProgressBar = view
                    .findViewById(R.id.pager_item_progressBar);

            ImageInfo imageInfoCollection = smartBanners.get(position)
                    .getImageInfo();
            if (imageInfoCollection != null) {
                // Resources need an attached fragment; while detached the image is left empty.
                if (isAdded()) {
                    if (!TextUtils.isEmpty(imageInfoCollection.getSrc())) {
                        final int screenWidth = getResources().getDisplayMetrics().widthPixels;
                        imageLoader.load(imageInfoCollection.getSrc()).resize(screenWidth, (int) getResources().getDimension(R.dimen.home_page_item_height)).centerCrop().into(imageView, new Callback() {

                            @Override
                            public void onSuccess() {
                                mProgressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                // The retry uses ImageTransformation without resize or crop, and a
                                // second failure shows the placeholder.
                                if (isAdded()) {
                                    imageLoader.load(imageInfoCollection.getSrc()).transform(new ImageTransformation(context, screenWidth, (int) getResources().getDimension(R.dimen.home_page_item_height))).into(imageView, new Callback() {

                                        @Override
                                        public void onSuccess() {
                                            mProgressBar.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onError() {
                                            mProgressBar.setVisibility(View.GONE);
                                            imageView.setImageResource(R.drawable.icon_product_no_image);

                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        imageView
                                .setImageResource(R.drawable.icon_product_no_image);
                    }
                }
            }
            // The position tag is what the tap handler parses back into a list index.
            imageView.setTag(position);
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    int id = Integer.parseInt(view.getTag().toString());
                    if (id != -1) {
                        if (smartBanners != null) {
                            BannerModel item = smartBanners.get(id);
                            AnalyticsLogger.log("HomPg-ViewPagerAdapter-imageView-setOnClickListener-id-" + item.getBanner_id());
                            item.getType_of_banner();
                            Intent intent;
                            // Category and sub-category banners open the product list screen with
                            // id, title and category model, without a slide animation.
                            if (item.getType_of_banner()
                                    .equalsIgnoreCase(getString(R.string.category))) {
                                intent = new Intent(view.getContext(), ProductActivity.class);
                                intent.putExtra("ID", item.getBanner_id());
                                intent.putExtra(getString(R.string.title), item.getBanner_name());
                                intent.putExtra(getString(R.string.categorymodel), item.getCategoryModel());
                                startActivity(intent);
                            } else if (item.getType_of_banner()
                                    .equalsIgnoreCase(getString(R.string.sub_categories))) {
                                intent = new Intent(view.getContext(), ProductActivity.class);
                                intent.putExtra("ID", item.getBanner_id());
                                intent.putExtra(getString(R.string.title), item.getBanner_name());
                                intent.putExtra(getString(R.string.categorymodel), item.getCategoryModel());
                                startActivity(intent);
                            } else if (item.getType_of_banner().equalsIgnoreCase(getString(R.string.product))) {
                                try {
                                    intent = new Intent(activity, ProductDetailsActivity.class);
                                    intent.putExtra("TAG", productHelper.getProductFromBanner(item));
                                    intent.putExtra("ID", 0);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    new ErrorReportTask(activity, e, ErrorTags.appId, ErrorTags.extraInfo, getClass().getSimpleName()).execute();
                                }
                            } else if (item.getType_of_banner().equalsIgnoreCase(getString(R.string.webview))) {
                                try {
                                    if (!TextUtils.isEmpty(item.getBanner_url()) && !item.getBanner_url().equalsIgnoreCase("null")) {
                                        JSONObject featureDetailsObject = new JSONObject();
                                        if (!TextUtils.isEmpty(item.getBanner_name())) {
                                            featureDetailsObject.put("feature_name", item.getBanner_name());
                                        } else {
                                            featureDetailsObject.put("feature_name", " ");
                                        }
                                        featureDetailsObject.put("container_id", "4");
                                        featureDetailsObject.put("app_details", productHelper.getAppDetails(activity));
                                        JSONObject elements = new JSONObject();
                                        elements.put("webview_url", item.getBanner_url());
                                        featureDetailsObject.put("elements_json", elements);

                                        intent = new Intent(activity, MainActivityContainer.class);
                                        intent.putExtra("feature_details", featureDetailsObject.toString());
                                        startActivity(intent);
                                    }
                                } catch (Exception e) {
                                    new ErrorReportTask(getActivity(),
                                            e, ErrorTags.appId,
                                            ErrorTags.extraInfo,
                                            getClass().getSimpleName()).execute();
                                }

                            } else if (item.getType_of_banner().equalsIgnoreCase(getString(R.string.all_products))) {
                                intent = new Intent(view.getContext(), ProductActivity.class);
                                intent.putExtra("ID", item.getBanner_id());
                                intent.putExtra(getString(R.string.title), item.getBanner_name());
                                intent.putExtra(getString(R.string.categorymodel), item.getCategoryModel());
                                startActivity(intent);
                            }

                        }
                    }
                }
            });
            // The page is added to the container and returned as its own key, which
            // isViewFromObject checks by identity.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Grid adapter over the static products list plus one header and one footer. Position 0 is the
     * header, 1 to n are products[0] to products[n - 1], and n + 1 is the footer; with no products
     * the footer is at 1.
     */
    public class ProductGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int headerCount = 1;
        private final int footerCount = 1;
        private final Context context;
        private final View headerView;
        private final View footerView;
        private Picasso imageLoader;
        /**
         * Both wishlist icons are decoded once and reused by every row.
         */
        private Bitmap likeBitmap = null;
        private Bitmap likedBitmap = null;
        /**
         * Product action configuration read from preferences once; later changes take effect only
         * with a new adapter.
         */
        private String actionsJson;
        private AddToCartListener addToCartListener = null;
        private WishListListener wishListListener = null;
        private ShareListener shareListener = null;
        private boolean hasHeader = true;

        /**
         * A null header throws; the footer is not checked.
         */
        public ProductGridAdapter(final View headerView, final View footerView, Context activity, boolean hasHeader) {
            this.context = activity;
            if (headerView == null) {
                throw new IllegalArgumentException("header may not be null");
            }
            this.headerView = headerView;
            this.footerView = footerView;
            this.hasHeader = hasHeader;
            imageLoader = ImageLoaderFactory.get(activity);
            likeBitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.like_icon);
            likedBitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.like_icon_hover);
            wishListListener = new WishListListener();
            addToCartListener = new AddToCartListener(true);
            shareListener = new ShareListener();
            actionsJson = prefs.getString(getString(R.string.product_actions_home),
                    "");
        }

        /**
         * Example: with 10 products the footer is at 11; with none it is at 1, right after the
         * header.
         */
        public boolean isFooterPosition(int position) {
            if (products != null && products.size() > 0) {
                int lastPosition = products.size();
                return position == lastPosition + 1;
            } else {
                return position == 1;
            }
        }

        /**
         * View types: 0 header, 1 product, 2 footer; onCreateViewHolder and onBindViewHolder
         * depend on these numbers.
         */
        @Override
        public int getItemViewType(int position) {
            if (isHeaderPosition(position)) {
                return 0;
            } else if (isFooterPosition(position)) {
                return 2;
            } else {
                return 1;
            }

        }

        @Override
        public RecyclerView.ViewHolder
        onCreateViewHolder(
                ViewGroup viewGroup, int viewType) {

            switch (viewType) {
                case 0:
                    return new HeaderViewHolder(headerView);

                case 1:
                    // -1 keeps the image size from the layout; only the square and vertical types
                    // set it.
                    int listImageWidth = -1;
                    int listImageHeight = -1;
                    View view;
                    if (imageConfig != null) {
                        switch (imageConfig.getImage_view_type()) {
                            case "square":
                                listImageWidth = halfWidthPx;
                                // Square: height is halfWidthPx minus 2.5 item margins. Example:
                                // 240 px and an 8 px margin give 240 - 20 = 220.
                                listImageHeight = (int) (halfWidthPx) - (int) (getResources().getDimension(R.dimen.item_margin) * 2.5);
                                view = LayoutInflater.from(viewGroup.getContext())
                                        .inflate(R.layout.product_grid_item_1, null);
                                break;
                            case "vertical":
                                listImageWidth = halfWidthPx;
                                // Vertical: one and a half times as tall. Example: 240 px and an 8
                                // px margin give 360 - 20 = 340.
                                listImageHeight = (int) (halfWidthPx * 1.5) - (int) (getResources().getDimension(R.dimen.item_margin) * 2.5);
                                view = LayoutInflater.from(viewGroup.getContext())
                                        .inflate(R.layout.product_grid_item_1, null);
                                break;
                            // Any other image view type uses the default item layout at its own
                            // size.
                            default:
                                view = LayoutInflater.from(viewGroup.getContext()).
                                        inflate(R.layout.product_grid_item, null);
                                break;
                        }
                    } else {
                        view = LayoutInflater.from(viewGroup.getContext()).
                                inflate(R.layout.product_grid_item, null);
                    }

                    return new ProductViewHolder(view, listImageWidth, listImageHeight);
                case 2:
                    // Header and footer holders wrap the single views given to the constructor, so
                    // each appears once.
                    return new FooterViewHolder(footerView);
            }
            return null;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
            // Only product rows are bound; header and footer content is set by the fragment
            // directly.
            int viewType = viewHolder.getItemViewType();
            if (viewType == 1) {
                // The header takes position 0, so position 1 is products[0].
                final int productIndex = position - 1;
                final ProductViewHolder holder = (ProductViewHolder) viewHolder;
                final ProductModel product = products.get(productIndex);
                // Out-of-stock products are dimmed to half opacity with their label; the else
                // branch restores both because rows are recycled.
                if (product.isOutOfStock()) {
                    holder.productImage.setAlpha(0.5f);
                    holder.outOfStockText.setVisibility(View.VISIBLE);
                } else {
                    holder.productImage.setAlpha(1.0f);
                    holder.outOfStockText.setVisibility(View.GONE);
                }
                // Titles are rendered as HTML; an empty title is cleared explicitly for recycled
                // rows.
                if (!TextUtils.isEmpty(product.getTitle())) {
                    holder.titleText.setText(Html.fromHtml(product.getTitle()));
                } else {
                    holder.titleText.setText("");
                }
                holder.wishIcon.bringToFront();
                // Product images go through the square loader with its retry and placeholder
                // fallback.
                loadBannerImage(imageLoader, holder.productImage, holder.progressBar, product.getImageInfo());
                try {
                    // Action views are rebuilt on every bind. A JSON error ends the loop, keeping
                    // the actions already added.
                    holder.actionsLayout.removeAllViews();
                    if (!TextUtils.isEmpty(actionsJson)) {
                        JSONArray actionsArray = new JSONArray(actionsJson);
                        LayoutInflater layoutInflater = getLayoutInflater();
                        for (int index = 0; index < actionsArray.length(); index++) {
                            JSONObject actionObject = actionsArray.getJSONObject(index);
                            String key = actionObject.getString("type");
                            boolean addAction = false;
                            View view = null;
                            ImageView imageView;
                            String layoutId = actionObject.getString("layout_id");
                            // Layout 1 adds one icon per action (wishlist, share or add to cart)
                            // and drops unknown action types; any other layout id replaces all
                            // actions with a quantity stepper.
                            if (layoutId.equals("1")) {
                                view = layoutInflater.inflate(R.layout.product_action_item, null);
                                imageView = view.findViewById(R.id.product_action_item_imgView);
                                addAction = true;
                                if (key.equals(getString(R.string.product_action_fav))) {
                                    imageView.setTag("unlike");
                                    // With login required: online and signed in shows the current
                                    // wishlist state; online and signed out makes the tap open
                                    // login; offline the tap goes to onWishlistClick, which
                                    // reports no connection.
                                    if (AppConfig.WishlistSettings.requiresLogin) {
                                        if (networkUtils.isConnected()) {
                                            if (Utility.getInstance(context).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                                                Bitmap payLoad = null;
                                                // A product found in the stored wishlist shows the
                                                // filled icon and tag like; otherwise the empty icon
                                                // and tag unlike. onWishlistClick flips the icon
                                                // from this tag.
                                                int wishListIndex = dataStore.getWishlistIndex(product);
                                                if (wishListIndex != -1) {
                                                    payLoad = likedBitmap;
                                                    imageView.setTag("like");
                                                } else {
                                                    payLoad = likeBitmap;
                                                    imageView.setTag("unlike");
                                                }
                                                // The fallback icon is used only when the bitmap was
                                                // not decoded.
                                                if (payLoad != null) {
                                                    imageView.setImageBitmap(payLoad);
                                                } else {
                                                    imageView
                                                            .setImageResource(R.drawable.fav);
                                                    imageView.setTag("unlike");
                                                }
                                                view.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        onWishlistClick(productIndex, imageView);
                                                    }
                                                });
                                            } else {
                                                view.setOnClickListener(v -> {
                                                Intent loginIntent = new Intent(activity, LoginActivity.class);
                                                loginIntent.putExtra("is_guest_login", false);
                                                loginIntent.putExtra("isFromPlaceOrder", true);
                                                loginIntent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_my_profile));
                                                startActivityForResult(loginIntent, 201);
                                                activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                                });
                                            }
                                        } else {
                                            view.setOnClickListener(v -> onWishlistClick(productIndex, imageView));
                                        }
                                    } else {
                                        Bitmap payLoad = null;
                                        int wishListIndex = dataStore.getWishlistIndex(product);
                                        if (wishListIndex != -1) {
                                            payLoad = likedBitmap;
                                            imageView.setTag("like");
                                        } else {
                                            payLoad = likeBitmap;
                                            imageView.setTag("unlike");
                                        }
                                        if (payLoad != null) {
                                            imageView.setImageBitmap(payLoad);
                                        } else {
                                            imageView
                                                    .setImageResource(R.drawable.fav);
                                            imageView.setTag("unlike");
                                        }
                                        view.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                onWishlistClick(productIndex, imageView);
                                            }
                                        });
                                    }
                                } else if (key.equals(getString(R.string.product_action_share))) {
                                    imageView.setImageResource(R.drawable.share);
                                    view.setOnClickListener(shareListener);
                                } else if (key.equals(getString(R.string.product_action_addtocart))) {
                                    imageView
                                            .setImageResource(R.drawable.add_to_cart_icon_listing);
                                    view.setOnClickListener(addToCartListener);
                                } else {
                                    addAction = false;
                                }
                                // The last entry of the action array hides its divider, even when
                                // it is an unknown type that is then dropped.
                                if (actionsArray.length() - 1 == index) {
                                    TextView dividerView = view.findViewById(R.id.product_action_item_divider);
                                    dividerView.setVisibility(View.GONE);
                                }
                                // The product index, not the adapter position, is what
                                // ShareListener and AddToCartListener read back.
                                view.setTag(productIndex);
                            } else {
                                // The stepper clears any icons added by earlier entries and is
                                // added right here; addAction stays false so it is not added a
                                // second time below.
                                holder.actionsLayout.removeAllViews();
                                int quantity = dataStore.getCartQuantity(product,
                                        0);
                                view = layoutInflater.inflate(R.layout.product_action_grid_addtocart_layout_2, null);
                                ImageView plusLayout = view.findViewById(R.id.product_item_addtocart_plus);
                                ImageView minusLayout = view.findViewById(R.id.product_item_addtocart_minus);
                                final TextView totalQuantityText = view.findViewById(R.id.product_item_addtocart_total_quantity);

                                plusLayout.setTag(productIndex);
                                minusLayout.setTag(productIndex);
                                totalQuantityText.setText(String.valueOf(quantity));
                                // The plus button uses AddToCartListener without options, which
                                // always adds one unit of the first variant.
                                plusLayout.setOnClickListener(new AddToCartListener(false));
                                holder.actionsLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {


                                    }
                                });
                                minusLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AnalyticsLogger.log("HomPg-product_action_LinearLayout-removeCartLayout");
                                        try {

                                            // At zero the minus button does nothing.
                                            if (!totalQuantityText.getText().toString().equals("0")) {
                                                Integer position = (Integer) v.getTag();
                                                if (position != null) {
                                                    if (networkUtils.isConnected()) {
                                                        // Example: a display of 3 sends an update to 2; a
                                                        // display of 1 drops to 0 and sends a delete with
                                                        // the quantity the data store holds.
                                                        int quantity = Integer.parseInt(totalQuantityText
                                                                .getText().toString()) - 1;

                                                        if (products != null && products.size() > 0) {
                                                            ProductModel productModel = products
                                                                    .get(position);
                                                            progressDialog.setMessage(getResources()
                                                                    .getString(R.string.please_wait));
                                                            progressDialog.show();
                                                            Bundle bundle = new Bundle();
                                                            ShoppingCartItem cartProd = new ShoppingCartItem();
                                                            cartProd.setProduct(productModel);
                                                            cartProd.setQuantity(quantity);
                                                            cartProd.setVariantIndex(0);
                                                            cartProd.setVariant_id(productModel.getVariantList()
                                                                    .get(0).getVariants_Id());
                                                            if (quantity > 0) {
                                                                bundle.putString("TAG", getString(R.string.tag_update));
                                                                bundle.putInt("ID", quantity);
                                                            } else {
                                                                bundle.putString("TAG",
                                                                        getString(R.string.delete));
                                                                quantity = dataStore
                                                                        .getCartQuantity(
                                                                                productModel,
                                                                                0);
                                                                cartProd.setQuantity(quantity);

                                                            }
                                                            bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                                                            bundle.putParcelable(getString(R.string.cart_item), cartProd);
                                                            // The adapter position is the product index plus
                                                            // one, which handleCartResponse redraws.
                                                            bundle.putInt("product_position", position.intValue() + 1);
                                                            sendRequest(9, bundle);
                                                        }
                                                    } else {
                                                        showMessage(getResources().getString(R.string.internet_unavailble));
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                                holder.actionsLayout.addView(view);
                            }

                            // Unknown icon types and the stepper are not added here.
                            if (!addAction) {
                                view = null;
                            }
                            if (view != null) {
                                holder.actionsLayout.addView(view);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The original price is struck through by adding the flag to the existing paint
                // flags.
                holder.mrpText.setPaintFlags(holder.mrpText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                //apply discount
                try {
                    if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                        final Variant variant = product.getVariantList().get(0);
                        applyProductStickers(holder.stickerLayout, holder.stickerImage, holder.stickerTitle, variant, product,
                                holder.productImage, holder.stickerProgress);
                        float mrp = variant.getOriginal_price();
                        float salePrice = variant.getPrice();
                        // Prices come from the first variant. The original price shows when above
                        // zero, but the no-discount branch below hides it again, so it is visible
                        // only alongside a discount.
                        if (mrp > 0) {
                            holder.mrpText.setVisibility(View.VISIBLE);
                            holder.mrpText.setText(cartAnalytics.formatPrice(String.valueOf(mrp), "product.compare_at_price"));
                        } else {
                            holder.mrpText.setVisibility(View.GONE);
                        }
                        holder.priceText.setText(cartAnalytics.formatPrice(String.valueOf(salePrice), "product.price"));
                        // Example: a total discount of 20 is formatted and placed into the
                        // percentage-off text.
                        float discountPercent = variant.getTotal_discount();
                        if (discountPercent > 0) {
                            String discountPercentText = cartAnalytics.formatDiscount(String.valueOf(discountPercent));
                            holder.discountText.setVisibility(View.VISIBLE);
                            holder.discountText.setText(String.format(getString(R.string.msg_percentage_off), discountPercentText));
                        } else {
                            // No discount: the discount text is INVISIBLE rather than GONE,
                            // keeping its space in the row.
                            holder.mrpText.setVisibility(View.GONE);
                            holder.discountText.setVisibility(View.INVISIBLE);
                        }
                    }
                } catch (Exception e) {
                    new ErrorReportTask(activity,
                            e, ErrorTags.appId,
                            ErrorTags.extraInfo,
                            getClass().getSimpleName()).execute();
                }

                // Tapping the row opens the details screen for this product, scaled up from the
                // tapped view.
                holder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        AnalyticsLogger.log("HomPg-gridItemHolder-setOnClickListener-id-" + product.getProduct_id());
                        Intent intent = new Intent(context, ProductDetailsActivity.class);
                        intent.putExtra("TAG", product);
                        intent.putExtra("ID", 0);
                        Bundle bundle = ActivityOptions.makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight()).toBundle();
                        context.startActivity(intent, bundle);
                    }
                });
                // Stored on the holder, and the holder put in the row's tag, for code that reads
                // it back from the view.
                holder.position = productIndex;
                holder.itemView.setTag(holder);
            }
        }

        /**
         * Always at least two items, so the header and footer show even with no products.
         */
        @Override
        public int getItemCount() {
            if (products != null && products.size() > 0) {
                return products.size() + headerCount + footerCount;
            } else {
                return headerCount + footerCount;
            }
        }

        public boolean isHeaderPosition(int position) {
            return position == 0;
        }

        /**
         * Wishlist tap from a product row, keyed by product index. Without required login it sends
         * the first variant with its Color value and flips the icon at once.
         */
        public void onWishlistClick(final int indexImage,final ImageView iv) {
            wishlistPosition = indexImage;
            ProductModel product = products.get(wishlistPosition);
            AnalyticsLogger.log("HomPg-product_action_LinearLayout-WishListClickListener-id-" + product.getProduct_id());
            if (!AppConfig.WishlistSettings.requiresLogin) {
                Bundle bundle = new Bundle();
                bundle.putString("TAG", getString(R.string.add));
                bundle.putParcelable(getString(R.string.wish_list), product);
                bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                for (int i = 0; i < product.getOptionList().size(); i++) {
                    if (product.getOptionList()
                            .get(i)
                            .getName()
                            .equalsIgnoreCase(
                                    "Color")) {
                        String color = product
                                .getVariantList().get(0)
                                .getOptionList()
                                .get(i).getName();
                        if (!TextUtils.isEmpty(color)) {
                            bundle.putString("Color",
                                    color);
                        }
                        break;
                    }
                }
                bundle.putString("id", product.getVariantList().get(0).getVariants_Id());
                sendRequest(10, bundle);
                // The icon flips from its tag alone, before any reply: unlike becomes like with
                // the filled icon and an adding message, and like becomes unlike with a removed
                // message.
                if (iv.getTag().toString().equalsIgnoreCase("unlike")) {
                    iv.setTag("like");
                    iv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon_hover));
                    showMessage(getResources().getString(R.string.adding_to_wishlist));
                } else {
                    iv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon));
                    iv.setTag("unlike");
                    showMessage(getResources().getString(R.string.remove_from_wishlist));
                }
            } else {
                // With login required, only an online signed-in user sends the request and sees
                // the icon flip; signed out opens login with code 201, and offline shows a
                // message.
                if (networkUtils.isConnected()) {
                    if (Utility.getInstance(activity).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("TAG", getString(R.string.add));
                        bundle.putParcelable(getString(R.string.wish_list), product);
                        bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                        for (int i = 0; i < product.getOptionList().size(); i++) {
                            if (product.getOptionList()
                                    .get(i)
                                    .getName()
                                    .equalsIgnoreCase(
                                            "Color")) {
                                String color = product
                                        .getVariantList().get(0)
                                        .getOptionList()
                                        .get(i).getName();
                                if (!TextUtils.isEmpty(color)) {
                                    bundle.putString("Color",
                                            color);
                                }
                                break;
                            }
                        }
                        sendRequest(10, bundle);
                        if (iv.getTag().toString().equalsIgnoreCase("unlike")) {
                            iv.setTag("like");
                            iv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon_hover));
                            showMessage(getResources().getString(R.string.adding_to_wishlist));
                        } else {
                            iv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon));
                            iv.setTag("unlike");
                            showMessage(getResources().getString(R.string.remove_from_wishlist));
                        }
                    } else {
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.putExtra("is_guest_login", false);
                        intent.putExtra("isFromPlaceOrder", true);
                        intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_home));
                        startActivityForResult(intent, 201);
                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }
                } else {
                    showMessage(getString(R.string.internet_unavailble));
                }
            }
        }

        /**
         * Add-to-cart tap keyed by product index. Products whose variant title holds the default
         * title text, and every tap with withOptions false, add one unit of the first variant
         * directly; otherwise details are fetched if needed and a VariantPickerDialog collects the
         * choice before request 9 is sent.
         */
        private class AddToCartListener implements View.OnClickListener {
            boolean withOptions;

            public AddToCartListener(boolean withOptions) {
                this.withOptions = withOptions;
            }

            @Override
            public void onClick(View v) {
                // Tags are product indexes set in onBindViewHolder; a view without one is ignored.
                Integer position = (Integer) v.getTag();
                if (position != null) {
                    if (networkUtils.isConnected()) {
                        if (products != null && products.size() > 0) {
                            final ProductModel product;
                            product = products.get(position);
                            AnalyticsLogger.log("HomPg-product_action_LinearLayout-AddToCartClickListener-id-" + product.getProduct_id());
                            String variant_title = "";

                            // Builds one line per option, pairing the product option name with the
                            // first variant's value at the same index. Example: Size and Color
                            // with values M and Red give "\nSize : M\nColor : Red". The product
                            // needs at least as many options as the variant.
                            if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                                Variant variant = product.getVariantList().get(0);
                                ArrayList<ProductOptions> productOptions = product.getOptionList();
                                ArrayList<ProductOptions> variantOptions = variant.getOptionList();
                                if (variantOptions != null && productOptions != null && variantOptions.size() > 0 && productOptions.size() > 0) {
                                    for (int i = 0; i < variantOptions.size(); i++) {
                                        variant_title = variant_title + "\n" + productOptions.get(i).getName() + " : " + variantOptions.get(i).getName();
                                    }
                                }

                            }
                            // withOptions false forces the default title so the direct-add path is
                            // taken.
                            if (!withOptions) {
                                variant_title = getResources()
                                        .getString(R.string.default_title_value);
                            }

                            // A title containing the default title text is treated as having
                            // nothing to choose, so the item is added directly.
                            if (variant_title
                                    .contains((getResources()
                                            .getString(R.string.default_title_value)))) {
                                progressDialog.setMessage(getResources()
                                        .getString(R.string.please_wait));
                                progressDialog.show();

                                ShoppingCartItem cartProd = new ShoppingCartItem();
                                cartProd.setProduct(product);
                                cartProd.setQuantity(1);
                                cartProd.setVariantIndex(0);
                                cartProd.setVariant_id(product.getVariantList()
                                        .get(0).getVariants_Id());
                                Bundle bundle = new Bundle();
                                bundle.putString("TAG", getString(R.string.add));
                                bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                                bundle.putParcelable(getString(R.string.cart_item), cartProd);
                                // product_position is the adapter position, so the reply redraws
                                // the right row.
                                bundle.putInt("product_position", position.intValue() + 1);
                                sendRequest(9, bundle);

                            } else {
                                // Products without full details are fetched first; the callback
                                // swaps the detailed model into products at the same index and
                                // opens the picker if it has options.
                                if (product.isAllDetailsAvailable() == false) {
                                    waitDialog.show();
                                    ConfigModel configModel = new ConfigModel();
                                    configModel.object1 = null;
                                    // The wait dialog covers the fetch and is dismissed on both
                                    // success and failure.
                                    productHelper.fetchProductDetails(activity, product, configModel, getString(R.string.tag_analytics_home), new TaskCallback() {
                                        @Override
                                        public void onTaskCompleted(Object object) {
                                            if (waitDialog != null || waitDialog.isShowing()) {
                                                waitDialog.dismiss();
                                            }
                                            if (object != null && object instanceof ProductModel) {
                                                ProductModel productModel = (ProductModel) object;
                                                productModel.setIsAllDetailsAvailable(true);
                                                if (productModel.getOptionList() != null && productModel.getOptionList().size() > 0) {
                                                    // Replacing the entry means later taps on this row
                                                    // find full details and skip the fetch.
                                                    products.remove(product);
                                                    products.add(position, productModel);
                                                    if (waitDialog.isShowing()) {
                                                        waitDialog.dismiss();
                                                    }
                                                    if (productModel.getOptionList() != null &&
                                                            productModel.getOptionList().size() > 0) {
                                                        // The picker gets both the product index and the
                                                        // adapter position; its ShoppingCartItem result is
                                                        // sent as an add.
                                                        new VariantPickerDialog(activity, getString(R.string.tag_analytics_home),
                                                                showOutOfStock,
                                                                productModel, position, position + 1, new TaskCallback() {
                                                            @Override
                                                            public void onTaskCompleted(Object object) {

                                                                if (object != null && object instanceof ShoppingCartItem) {
                                                                    ShoppingCartItem shoppingCartItem = (ShoppingCartItem) object;
                                                                    Bundle bundle = new Bundle();
                                                                    bundle.putString("TAG", getString(R.string.add));
                                                                    bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                                                                    bundle.putParcelable(getString(R.string.cart_item), shoppingCartItem);
                                                                    bundle.putInt("product_position", position + 1);
                                                                    sendRequest(9, bundle);
                                                                }
                                                            }

                                                            @Override
                                                            public void onTaskFailed(Object object) {

                                                            }
                                                        }).show();
                                                    }
                                                }

                                            }

                                        }

                                        @Override
                                        public void onTaskFailed(Object object) {
                                            if (waitDialog != null || waitDialog.isShowing()) {
                                                waitDialog.dismiss();
                                            }

                                        }
                                    });

                                } else {
                                    product.setIsAllDetailsAvailable(true);
                                }
                                // This block opens the picker directly for products already marked
                                // as fully detailed; the fetch path opens its own from the
                                // callback.
                                if (product != null) {
                                    if (product.isAllDetailsAvailable()) {
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }

                                        if (product.getOptionList() != null &&
                                                product.getOptionList().size() > 0) {
                                            new VariantPickerDialog(activity, getString(R.string.tag_analytics_home),
                                                    showOutOfStock,
                                                    product, position,
                                                    position + 1, new TaskCallback() {
                                                @Override
                                                public void onTaskCompleted(Object object) {
                                                    if (object != null && object instanceof ShoppingCartItem) {
                                                        ShoppingCartItem shoppingCartItem = (ShoppingCartItem) object;
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("TAG", getString(R.string.add));
                                                        bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                                                        bundle.putParcelable(getString(R.string.cart_item), shoppingCartItem);
                                                        bundle.putInt("product_position", position + 1);
                                                        sendRequest(9, bundle);
                                                    }
                                                }

                                                @Override
                                                public void onTaskFailed(Object object) {

                                                }
                                            }).show();

                                        }

                                    }
                                }
                            }
                        }
                    } else {
                        showMessage(getResources().getString(R.string.internet_unavailble));
                    }
                }
            }
        }

        /**
         * Share tap: the tag is the product index; failures such as a missing tag are reported
         * rather than thrown.
         */
        private class ShareListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                try {
                    int position = (Integer) v.getTag();
                    ProductModel product = products.get(position);
                    AnalyticsLogger.log("HomPg-product_action_LinearLayout-ShareProductClickListener-id-" + product.getProduct_id());
                    AnalyticsTracker.ImageLoader.shareProduct(activity, product, getString(R.string.tag_analytics_home));
                } catch (Exception e) {
                    new ErrorReportTask(activity,
                            e, ErrorTags.appId,
                            ErrorTags.extraInfo,
                            getClass().getSimpleName()).execute();
                }
            }
        }

        /**
         * Holds one product row's views; they are looked up only when the adapter has a header,
         * which the fragment always passes as true.
         */
        public class ProductViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            int position;
            TextView titleText;
            ImageView productImage;
            DotProgressBar progressBar;
            ImageView wishIcon;
            ImageView shareIcon;
            TextView discountText;
            TextView mrpText;
            TextView priceText;
            TextView outOfStockText;
            LinearLayout additionalLabelLayout;
            LinearLayout actionsLayout;
            LinearLayout stickerLayout;
            ImageView stickerImage;
            TextView stickerTitle;
            DotProgressBar stickerProgress;

            public ProductViewHolder(View view, final int listImageWidth, final int listImageHeight) {
                super(view);
                itemView = view;
                if (hasHeader) {
                    progressBar = view
                            .findViewById(R.id.product_grid_item_image_progressBar);

                    titleText = view
                            .findViewById(R.id.txt_product_title);

                    productImage = view
                            .findViewById(R.id.imageview_product);

                    wishIcon = view
                            .findViewById(R.id.imageview_wish_icon);

                    outOfStockText = view.findViewById(R.id.out_of_stock);
                    actionsLayout = (LinearLayout) view.findViewById(R.id.product_action_linearLayout);
                    shareIcon = view.findViewById(R.id.imageview_share_icon);
                    priceText = view
                            .findViewById(R.id.txt_price_discounted);

                    mrpText = view.findViewById(R.id.txt_price_mrp);

                    discountText = view.findViewById(R.id.txt_discount_percent);

                    additionalLabelLayout = view
                            .findViewById(R.id.layout_addtional_lable);

                    // Square and vertical image types fix the image size; other types keep the
                    // layout's size.
                    if (listImageWidth != -1) {
                        productImage.getLayoutParams().width = listImageWidth;
                        productImage.getLayoutParams().height = listImageHeight;
                    }
                    stickerLayout = view
                            .findViewById(R.id.layout_sticker);

                    stickerImage = view
                            .findViewById(R.id.pdp_image_sticker);

                    stickerTitle = view
                            .findViewById(R.id.txt_sticker_title);

                    stickerProgress = view
                            .findViewById(R.id.progressbar_pdp_image_sticker);

                    AnalyticsTracker.ImageLoader.setupProductImage(activity, productImage,
                            progressBar);

                }
            }
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            public HeaderViewHolder(View view) {
                super(view);
            }
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {
            public FooterViewHolder(View view) {
                super(view);
            }
        }
    }

    /**
     * Routes replies by message code: 9 cart, 10 wishlist, 18 product page, 29 section title, 3
     * custom banners and 2 smart banners; other codes go to the default Handler.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 9:
                    handleCartResponse(message);
                    break;
                case 10:
                    handleWishListResponse(message);
                    break;
                case 18:
                    handleProductListResponse(message);
                    break;
                case 29:
                    handleConfigResponse(message);
                    break;
                case 3:
                    handleCustomCollectionResponse(message);
                    break;
                case 2:
                    handleSmartCollectionResponse(message);
                    break;
                default:
                    super.handleMessage(message);

            }
        }
    }
}
