/*
 * Runs the product search screen: 600 ms after typing pauses, performSearch sends the text to the
 * backend named by the configured search integration, or to the Shopify storefront search when
 * none is set. Every backend's observer ends in showSearchResults, which drops replies for stale
 * text, appends to the products list, updates the paging cursor searchTag and the productsEnd and
 * searching flags, and refreshes ProductAdapter; scrolling near the end fetches the next page.
 * Cart, wishlist and sort requests go to the host BaseActivity through sendToActivity, and replies
 * come back through SearchMessageHandler. Loaded configuration picks the integration, filter
 * support and the category fragment shown while the box is empty, and FilterActivity3 results
 * restart the search.
 */
package com.brivadex.cart;

import android.Manifest;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivadex.R;
import com.brivadex.activities.BaseActivity;
import com.brivadex.activities.FilterActivity3;
import com.brivadex.activities.LoginActivity;
import com.brivadex.activities.ProductActivity;
import com.brivadex.activities.ProductDetailsActivity;
import com.brivadex.logging.AnalyticsLogger;
import com.brivadex.logging.AppDetailsHelper;
import com.brivadex.logging.CartHost;
import com.brivadex.logging.callbacks.CallbackRegistry;
import com.brivadex.logging.callbacks.SearchCallback;
import com.brivadex.logging.views.ViewHelper;
import com.brivadex.vision.barcode.BarcodeCaptureActivity;
import com.shopify.buy3.Storefront;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.common.PAEventLogger;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.services.algolia.AlgoliaService;
import ecommerce.plobalapps.shopify.services.filters.FacetsRequest;
import ecommerce.plobalapps.shopify.services.klevu.KlevuSearchService;
import ecommerce.plobalapps.shopify.services.liquid.LiquidSearchService;
import ecommerce.plobalapps.shopify.services.search.BoostService;
import ecommerce.plobalapps.shopify.services.search.InstantSearchKeywordsService;
import ecommerce.plobalapps.shopify.services.search.InstantSearchProductsService;
import ecommerce.plobalapps.shopify.services.search.SearchSpringService;
import ecommerce.plobalapps.shopify.services.search.SearchaniseService;
import ecommerce.plobalapps.shopify.services.storefront.ShopifySearchService;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plobalapps.android.baselib.ImageLoaderFactory;
import plobalapps.android.baselib.ImageTransformation;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.customView.FlowLayout;
import plobalapps.android.baselib.customView.PAGridLayoutManager;
import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.FilterModel;
import plobalapps.android.baselib.model.FilterValueModel;
import plobalapps.android.baselib.model.ImageConfigModel;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ProductOptions;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.SortItems;
import plobalapps.android.baselib.model.Variant;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppDataHandler;
import plobalapps.android.baselib.utils.AppLog;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.ErrorTags;

/**
 * Implements SearchCallback so that CallbackRegistry, registered at the end of onCreateView, can
 * report through onCustomFiltersReady that custom filters are available. Every CartHost method
 * near the end of the class has an empty body. Cart changes therefore reach this screen only
 * through messenger replies (what 9) and the adapter refresh in onResume.
 */
public class SearchFragment extends BaseFragment implements SearchCallback, CartHost {

    /**
     * Reply address handed over with every sendToActivity request. It wraps a SearchMessageHandler
     * built on the main thread in onCreateView, so the host's answers are handled on the main
     * thread and are dispatched on the message's what code (4, 9, 10 or 12).
     */
    private Messenger messenger;
    private EditText searchEdit;
    private ImageView backArrow;
    private ImageView searchIcon;
    private ImageView closeIcon;


    private FrameLayout loadCategoryContainer;
    /**
     * Holds every result of the current search in page order. showSearchResults appends each page,
     * and clearProducts empties the list when the text or the filters change. ProductAdapter reads
     * it directly: adapter position p maps to index p in the grid and to index p - extraItems in
     * the search_v1.1 list.
     */
    private ArrayList<ProductModel> products;
    /**
     * Both suggestion lists are replaced as a whole by showKeywordSuggestions and
     * showCategorySuggestions, and only the search_v1.1 layout shows them.
     */
    private ArrayList<String> keywordSuggestions;
    private ArrayList<CategoryModel> categorySuggestions;
    /**
     * Read at bind time for wishlist membership (heart icon) and cart quantities (stepper count),
     * and read in handleNetworkResult for whether the wishlist has synced.
     */
    private AppDataHandler wishListHelper;

    private RecyclerView productList;


    private DotProgressBar searchProgress;
    private View footerView;
    private TextView footerEndText;
    /**
     * Set from the products_end value of each reply. While it is true, the scroll listener stops
     * asking for more pages, and showSearchResults stops re-requesting after an empty page.
     */
    private boolean productsEnd = false;
    /**
     * Keeps the offline toast to one showing each time the user reaches the end of the list while
     * offline. It is cleared as soon as the last visible row is back above the paging threshold.
     */
    boolean internetErrorShown = false;


    private TextView productTitle, keywordTitle, categoryTitle;
    private View titleView, keywordView, categoryView;
    private RecyclerView keywordList;
    private RecyclerView categoryList;

    /**
     * Set to null on every text change so that showProducts builds a fresh ProductAdapter. The
     * suggestion adapters are rebuilt by their show methods.
     */
    private SuggestionAdapter keywordAdapter, categoryAdapter;
    /**
     * True while a page request is in flight. The scroll listener will not start another page
     * while it is set. It is cleared when a matching reply arrives (unless metafields are still
     * loading), when a search fails, or when appendProducts finishes.
     */
    private boolean searching;
    private RelativeLayout noRecentSearch;
    private TextView resultTitle;
    private PAEventLogger eventLogger;
    private AppDetailsHelper productHelper;
    /**
     * Taken from the app's out-of-stock setting for search. It is passed to most search services
     * and to the variant chooser.
     */
    private boolean showOutOfStock = true;
    private int selectedPosition = -1;
    /**
     * Created on the main thread, so the debounced searchRunnable also runs on the UI thread.
     */
    private Handler searchHandler = null;
    private ImageConfigModel imageConfig;
    String logTag = "SrhPg-";
    ProgressDialog progressDialog = null;
    /**
     * The debounced search action. onTextChanged posts it, and onDestroyView removes it so it
     * cannot run after the views are gone.
     */
    private Runnable searchRunnable = null;
    private PAGridLayoutManager gridLayoutManager;
    /**
     * When false, onBindViewHolder leaves product rows unbound. It starts out true.
     */
    private boolean bindEnabled = true;
    private boolean keywordSearch = false;
    /**
     * Paging cursor returned by the backend under TAG and sent as filterTag with the next request.
     * An empty value means the next request is for the first page, and only then are keyword and
     * category suggestions requested or shown.
     */
    private String searchTag = "";
    /**
     * Width in pixels used for grid product images, promo banners and shop-the-look images. The
     * default of 240 is replaced by a positive half_width_px from the image config.
     */
    private int halfWidthPx;
    public AppDetailsHelper helper;
    private boolean showVideo;
    protected SharedPreferences prefs;
    /**
     * Number of rows the search_v1.1 list puts before the products. It is 3 by default (keyword
     * header, category header and title), drops by one for each suggestion block that arrives
     * without products, and is 0 in the grid. The scroll listener also uses it as look-ahead when
     * deciding whether to fetch the next page.
     */
    private int extraItems = 3;
    private View rootView = null;
    /**
     * Value "2" selects the product_grid_item_2 layout, where action icons and the discount badge
     * are placed in the image corners. Any other value uses the standard grid item.
     */
    private String gridLayoutId = "1";
    /**
     * Any value other than "center" left-aligns the title, price and labels in product_grid_item_2
     * cards (see ProductViewHolder).
     */
    private String contentAlignment = "center";
    private boolean showPrice = true, showOriginalPrice = true, showPercentage = true;
    /**
     * When searchLayoutId equals "search_v1.1", ignoring case, the screen uses a one-column list
     * with header rows; any other value gives the two-column grid. sortOrder holds the sort key
     * returned by FilterActivity3, and an empty value means no sort is chosen.
     */
    private String searchLayoutId = "", sortOrder = "";
    private ImageView sortIcon;
    private boolean showCurrency;
    private AlertDialog waitDialog;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Set from the is_deeplink argument. When a search_key came with it, loadConfig types that
     * keyword in instead of loading the category fragment.
     */
    private boolean deepLink = false;
    private String deepLinkKeyword = "";

    /**
     * Kept so that onDestroy can cancel the Algolia search. The other two only hold the singletons
     * used to build their filter queries.
     */
    private AlgoliaService algoliaService = null;
    private SearchSpringService searchSpringService = null;
    private BoostService boostService = null;

    /**
     * Tracks the search subscriptions. cancelSearchRequests calls clear(), which disposes them and
     * leaves the container usable; onDestroyView calls dispose(), after which anything added is
     * disposed at once.
     */
    private CompositeDisposable disposables;
    /**
     * reviews is the review settings object from the config reply. metafields is built from
     * reviews, and when it is non-empty, each result page is routed through appendProducts to load
     * metafields.
     */
    private JSONObject reviews;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafields;

    /**
     * Sort options from the host's request 12 reply. sortIndex is the position of the entry whose
     * sort_by equals the current sortOrder, and it stays -1 when no entry matches.
     */
    private ArrayList<SortItems> sortItems = null;
    private int sortIndex = -1;
    /**
     * Facets for the sort and filter screen. Each reply's object5 replaces this list unless the
     * user has applied filters, and FilterActivity3 returns it with the user's selections.
     */
    private ArrayList<FilterModel> filters;
    /**
     * searchIntegration picks the backend in performSearch, and null means Shopify storefront
     * search. filterIntegration is read only when the config enables filtering, and it is passed
     * to FilterActivity3.
     */
    private IntegrationsModel searchIntegration, filterIntegration;

    /**
     * True when at least one returned filter has selected values. While it is true, backend facets
     * do not overwrite the user's selections, and the searchspring and boost_commerce branches
     * keep the filters instead of clearing them. Every debounced text search resets it.
     */
    private boolean filtersApplied = false;
    private RelativeLayout searchLayout;
    /**
     * Set once a filtered-facets response has been handed to AlgoliaService, so that
     * onCustomFiltersReady does not fetch the facets again.
     */
    private boolean customFiltersLoaded = false;
    /**
     * Set to "shopify" when the storefront search is used. The grid price code branches on it.
     */
    private String platform = "";
    private boolean filtersAppending;
    private RelativeLayout headerLayout;

    /**
     * filterEnabled comes from the config's filter flag and governs the sort icon and the filter
     * reset on empty text. productsLoading is true while appendProducts loads metafields for a
     * page, and during that time a matching reply does not clear searching.
     */
    private boolean filterEnabled, productsLoading;
    /**
     * Comes from the config reply. It is passed to the Shopify search service and to the metafield
     * loads.
     */
    private boolean showDefaultVariantOnly;


    /**
     * Builds every view and listener and reads layout and price settings from preferences and
     * AppConfig. It then registers for config broadcasts, asks the host for sort options (request
     * 12), registers with CallbackRegistry and starts loadConfig, whose reply decides what the
     * empty screen shows. The text and scroll listeners touch searchProgress and productList,
     * which are looked up later in this method; this is fine because the listeners only fire after
     * the method returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_search_new_product, null);

        AnalyticsLogger.log(logTag + "onCreate");
        loadCategoryContainer = rootView.findViewById(R.id.load_category_fragment);
        helper = AppDetailsHelper.getInstance();


        // Arguments are required here, because containsKey is called on them without a null check.
        // search_key is read only when is_deeplink is true, and it is typed into the box once the
        // config reply arrives.
        Bundle bundle = getArguments();
        productHelper = AppDetailsHelper.getInstance();
        if (bundle.containsKey("is_deeplink"))
            deepLink = bundle.getBoolean("is_deeplink");

        if (deepLink) {
            if (bundle.containsKey("search_key"))
                deepLinkKeyword = bundle.getString("search_key");
        }
        // The preferences file is named after the package. showCurrency decides whether each
        // result page also goes through appendProductsWithImages.
        prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        showCurrency = prefs.getBoolean(getString(R.string.tag_shopify_currency), false);
        products = new ArrayList<>();
        keywordSuggestions = new ArrayList<>();
        categorySuggestions = new ArrayList<>();
        halfWidthPx = 240;
        disposables = new CompositeDisposable();
        if (AppConfig.config.getImageConfigModel() != null) {
            imageConfig = AppConfig.config.getImageConfigModel();
            if (imageConfig.getHalf_width_px() > 0) {
                halfWidthPx = imageConfig.getHalf_width_px();
            }

        }
        eventLogger = PAEventLogger.getInstance(activity.getApplicationContext());
        showOutOfStock = Utility.getInstance(activity.getApplicationContext()).showOutOfStockProducts(getString(R.string.show_out_of_stock_products_search));
        // Created only once. It is dismissed by the product-detail fetch callbacks in
        // AddToCartClickListener.
        if (waitDialog == null)
            waitDialog = ViewHelper.createProgressDialog(activity, getString(R.string.please_wait), getLayoutInflater());


        resultTitle = rootView.findViewById(R.id.search_top_title_TextView);
        // The key is the integrations string, then the search string, then "layout_id". Its value
        // switches the whole screen between the search_v1.1 list and the grid.
        searchLayoutId = prefs.getString(getString(R.string.integrations) + getString(R.string.search) + "layout_id", "");
        sortItems = new ArrayList<>();

        wishListHelper = AppDataHandler.getInstance(activity);
        productHelper = AppDetailsHelper.getInstance();
        // One Messenger serves for the life of the view. Every request sent to the host carries it
        // as its reply target.
        messenger = new Messenger(new SearchFragment.SearchMessageHandler());
        productHelper = AppDetailsHelper.getInstance();
        backArrow = rootView.findViewById(R.id.search_product_backarrow_imageview);
        // Hidden by default. It appears only when the is_MainActivityContainer argument is true
        // (see the check near the end of this method).
        backArrow.setColorFilter(priceUtil.getIconColor());
        backArrow.setVisibility(View.GONE);
        // The keyword, category and title header views are built once here and reused by
        // ProductAdapter as its three header rows in the search_v1.1 list. Each holds a title and
        // a RecyclerView filled by the suggestion methods.
        keywordView = inflater.inflate(R.layout.list_item_search, productList, false);
        keywordTitle = keywordView.findViewById(R.id.search_top_title);
        keywordList = keywordView.findViewById(R.id.search_listview);


        categoryView = inflater.inflate(R.layout.list_item_search, productList, false);
        categoryTitle = categoryView.findViewById(R.id.search_top_title);
        categoryList = categoryView.findViewById(R.id.search_listview);
        noRecentSearch = rootView.findViewById(R.id.search_product_no_recent_search_relativelayout);
        titleView = inflater.inflate(R.layout.list_item_title_product, productList, false);
        productTitle = titleView.findViewById(R.id.search_top_title);

        // Runs once typing pauses. Resetting filtersApplied lets the next reply's facets replace
        // old selections, and the icon is recolored to match. Pending requests are cancelled
        // before the new search, so that a late reply for the old text cannot append its products.
        searchRunnable = new Runnable() {
            @Override
            public void run() {
                filtersApplied = false;
                updateSortIconColor();
                cancelSearchRequests();
                searchProducts();
            }
        };

        // The permission banner is shown only when the barcode scanner is enabled and a camera
        // permission refusal was recorded; the preference defaults to true, which means no refusal
        // yet.
        if (prefs.getBoolean(getString(R.string.barcode_scanner), false)) {
            boolean hasCameraPermission = prefs.getBoolean(getString(R.string.has_camera_permission), true);
            if (!hasCameraPermission) {
                RelativeLayout permissionLayout = rootView.findViewById(R.id.search_enable_permission_relativeLayout);
                permissionLayout.setVisibility(View.VISIBLE);
                TextView clickHereTextView = rootView.findViewById(R.id.search_enable_permission_clickhere_TextView);
                clickHereTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Request code 2 is the only code onRequestPermissionsResult acts on. Any
                        // other code goes to the superclass.
                        final String[] permissions = new String[]{Manifest.permission.CAMERA};
                        requestPermissions(permissions, 2);

                    }
                });
            }
        }

        // Finishes the host activity with a slide-out animation rather than popping this fragment.
        backArrow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activity.finish();
                activity.overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
            }
        });
        searchIcon = rootView.findViewById(R.id.search_product_searchicon_imageview);
        searchIcon.setColorFilter(getResources().getColor(R.color.black));

        closeIcon = rootView.findViewById(R.id.search_product_closeicon_imageview);
        closeIcon.setColorFilter(getResources().getColor(R.color.black));

        headerLayout = rootView.findViewById(R.id.search_product_header);
        sortIcon = rootView.findViewById(R.id.textView_sort);
        searchLayout = rootView.findViewById(R.id.search_layoutView);
        headerLayout.setBackgroundColor(priceUtil.getHeaderColor());

        // Opens FilterActivity3 with the current facets, the filter integration, the search text
        // and any sort order. The result comes back to onActivityResult under request code 101.
        sortIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ensures the list extra is never null, even before any reply has supplied facets.
                if (filters == null) {
                    filters = new ArrayList<>();
                }
                try {
                    prefs.getString("filter_version", "");

                    Intent intent = (new Intent(activity, FilterActivity3.class));
                    intent.putExtra(getString(R.string.list), filters);
                    if (filterIntegration != null)
                        intent.putExtra(getString(R.string.integrations), filterIntegration);
                    intent.putExtra(getString(R.string.keywords), searchEdit.getText().toString());
                    intent.putExtra(getString(R.string.search), searchEdit.getText().toString());
                    intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_search));
                    if (!TextUtils.isEmpty(sortOrder))
                        intent.putExtra("sort_order", sortOrder);
                    startActivityForResult(intent, 101);
                    activity.overridePendingTransition
                            (R.anim.shopify_right_in, R.anim.shopify_left_out);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });

        // Cancels requests before clearing the text. The empty text then runs the else branch of
        // onTextChanged, which shows the category container and resets the filters. The suggestion
        // blocks and the sort icon are hidden here because that branch does not touch them.
        closeIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                cancelSearchRequests();

                searchEdit.setText("");
                closeIcon.setVisibility(View.GONE);
                searchIcon.setVisibility(View.VISIBLE);

                keywordTitle.setVisibility(View.GONE);
                categoryTitle.setVisibility(View.GONE);
                categoryList.setVisibility(View.GONE);
                keywordList.setVisibility(View.GONE);

                sortIcon.setVisibility(View.GONE);
            }
        });


        // Non-cancelable so that a cart request cannot be backed out of. handleRequestResult
        // dismisses it when the host replies.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);

        searchEdit = rootView.findViewById(R.id.search_product_search_edittext);
        final InputMethodManager inputMethodManager = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        searchHandler = new Handler();

        searchEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchEdit.setCursorVisible(true);
            }
        });


        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            // Runs on every edit, including setText calls made by code (deep link, keyword tap,
            // close icon). Nulling the adapters means the next showProducts attaches a fresh
            // ProductAdapter. Non-empty text clears results and restarts the 600 ms wait; empty
            // text shows the category container and resets the filter and sort state.
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                productAdapter = null;
                keywordAdapter = null;
                categoryAdapter = null;
                loadCategoryContainer.setVisibility(View.INVISIBLE);
                // i2 is the number of characters just inserted. Either a new insertion or any
                // remaining text counts as a search.
                if (i2 > 0 || charSequence.length() > 0) {
                    clearProducts();
                    closeIcon.setVisibility(View.VISIBLE);
                    searchIcon.setVisibility(View.VISIBLE);
                    sortIcon.setVisibility(View.GONE);

                    noRecentSearch.setVisibility(View.VISIBLE);
                    // Shows a "searching" title with the trimmed text in quotes while the
                    // debounced search waits.
                    resultTitle.setText(getString(R.string.search_product_searching_product_message) + " \"" + searchEdit.getText().toString().trim() + "\"");
                    // Removing the pending runnable before posting it again makes every keystroke
                    // restart the wait. For example, typing "shoe" quickly posts and removes the
                    // runnable three times, and only one search runs, 600 ms after the final "e".
                    searchHandler.removeCallbacks(searchRunnable);
                    searchProgress.setVisibility(View.VISIBLE);
                    searchTag = "";
                    deepLinkKeyword = "";
                    // showProducts attaches the fresh empty adapter and makes the list visible;
                    // the lines below hide it again, so only the centre progress shows until
                    // results arrive.
                    showProducts();
                    // the search itself starts once typing pauses
                    searchHandler.postDelayed(searchRunnable, 600);

                    productList.setVisibility(View.GONE);
                    loadCategoryContainer.setVisibility(View.INVISIBLE);
                } else {
                    if (searchProgress.getVisibility() == View.VISIBLE)
                        searchProgress.setVisibility(View.GONE);
                    closeIcon.setVisibility(View.GONE);
                    // With filtering enabled, clearing the box drops facet selections and sort
                    // order, so the next search starts unfiltered.
                    if (filterEnabled) {
                        if (filters != null) {
                            filters.clear();
                        }
                        filtersApplied = false;
                        sortOrder = "";
                        updateSortIconColor();
                        sortIcon.setVisibility(View.GONE);
                    }
                    searchIcon.setVisibility(View.VISIBLE);
                    noRecentSearch.setVisibility(View.GONE);
                    resultTitle.setText(getResources().getString(R.string.select_from_category));
                    deepLinkKeyword = "";
                    productList.setVisibility(View.GONE);
                    loadCategoryContainer.setVisibility(View.VISIBLE);

                    // Restores the three header slots that suggestion replies may have taken away,
                    // ready for the next search_v1.1 query.
                    if (!TextUtils.isEmpty(searchLayoutId) && searchLayoutId.equalsIgnoreCase("search_v1.1"))
                        extraItems = 3;
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });


        // The keyboard's search key does not start a search, because the debounced runnable
        // already does that. It only redisplays existing results, or the category container for
        // empty text, and hides the keyboard. Returning true marks the action as handled.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (searchEdit.getText().length() != 0) {
                        if (products != null && products.size() > 0) {
                            showProducts();
                        }
                    } else {
                        loadCategoryContainer.setVisibility(View.VISIBLE);
                    }
                    inputMethodManager.hideSoftInputFromWindow(
                            searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    return true;


                }
                return false;
            }
        });

        // The footer holds the paging progress and the end or offline message. ProductAdapter
        // wraps it in a FooterViewHolder as the last row.
        footerView = inflater.inflate(R.layout.home_page_footer, productList, false);
        footerProgress = footerView.findViewById(R.id.home_screen_collections_popular_product_progress);
        footerEndText = footerView.findViewById(R.id.home_screen_collections_popular_product_ends_textview);

        productList = rootView.findViewById(R.id.search_product_productlist_listview);


        // search_v1.1 uses a plain vertical list with header rows. Every other layout id uses a
        // two-column grid with extraItems set to 0.
        if (!TextUtils.isEmpty(searchLayoutId) && searchLayoutId.equalsIgnoreCase("search_v1.1")) {
            linearLayoutManager = new LinearLayoutManager(activity);
            productList.setLayoutManager(linearLayoutManager);
        } else {
            extraItems = 0;

            gridLayoutManager = new PAGridLayoutManager(activity, 2);
            // Only the footer spans both grid columns. For example, with 5 products and extraItems
            // 0, position 5 is the footer and gets span 2, and positions 0 to 4 get span 1.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    boolean isFullSpan = false;
                    if (productAdapter != null) {
                        isFullSpan = productAdapter.isFullSpanPosition(position);
                    }
                    return isFullSpan ? gridLayoutManager.getSpanCount() : 1;
                }
            });
            productList.setLayoutManager(gridLayoutManager);
            // Each grid setting is read on its own and guarded, so a missing or malformed key
            // keeps its default: layout "1", centred content, and prices, original prices and
            // percentages shown.
            if (AppConfig.configModel != null) {
                if (AppConfig.configModel.gridConfigJsonObject != null && !AppConfig.configModel.gridConfigJsonObject.isNull("layout_id")) {
                    try {
                        gridLayoutId = AppConfig.configModel.gridConfigJsonObject.getString("layout_id");
                    } catch (Exception ignored) {

                    }
                }
                if (AppConfig.configModel.gridConfigJsonObject != null && !AppConfig.configModel.gridConfigJsonObject.isNull("content_alignment")) {
                    try {
                        contentAlignment = AppConfig.configModel.gridConfigJsonObject.getString("content_alignment");
                    } catch (Exception ignored) {

                    }
                }
                if (AppConfig.configModel.percentageConfigJsonObject != null && !AppConfig.configModel.percentageConfigJsonObject.isNull("show")) {
                    try {
                        showPercentage = AppConfig.configModel.percentageConfigJsonObject.getBoolean("show");
                    } catch (Exception ignored) {

                    }
                }
                if (AppConfig.configModel.originalPriceConfigJsonObject != null && !AppConfig.configModel.originalPriceConfigJsonObject.isNull("show")) {
                    try {
                        showOriginalPrice = AppConfig.configModel.originalPriceConfigJsonObject.getBoolean("show");
                    } catch (Exception ignored) {

                    }
                }
                if (AppConfig.configModel.priceConfigJsonObject != null && !AppConfig.configModel.priceConfigJsonObject.isNull("show")) {
                    try {
                        showPrice = AppConfig.configModel.priceConfigJsonObject.getBoolean("show");
                    } catch (Exception ignored) {

                    }
                }
            }

        }

        keywordList.setHasFixedSize(false);
        keywordList.setLayoutManager(new LinearLayoutManager(activity));
        categoryList.setHasFixedSize(false);
        categoryList.setLayoutManager(new LinearLayoutManager(activity));


        // Declares that adapter changes do not resize the RecyclerView itself. Its size comes from
        // the layout, not from the item count.
        productList.setHasFixedSize(true);


        searchProgress = rootView.findViewById(R.id.search_product_progressbar);


        productList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Starting a drag hides the keyboard, except on a deep-link launch.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && !deepLink && inputMethodManager.isAcceptingText()) {
                    inputMethodManager.hideSoftInputFromWindow(
                            searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }


            // Pages on scroll: once the last visible position plus extraItems reaches the product
            // count, the next page is requested. For example, in the grid with 20 products, the
            // product at position 19 gives 19, which is less than 20, so nothing happens; the
            // footer at position 20 gives 20, so the next page loads. In search_v1.1 with 20
            // products, position 17 gives 17 + 3 = 20, which also triggers.
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleSpanPosition;
                if (!TextUtils.isEmpty(searchLayoutId) && searchLayoutId.equalsIgnoreCase("search_v1.1")) {
                    LinearLayoutManager manager = (LinearLayoutManager) productList.getLayoutManager();
                    lastVisibleSpanPosition = manager.findLastVisibleItemPosition();
                } else {
                    lastVisibleSpanPosition = gridLayoutManager.findLastVisibleItemPosition();
                }
                int limit = lastVisibleSpanPosition + extraItems;

                if (limit >= products.size()) {
                    try {
                        // check for the product end
                        if (!productsEnd && !searching) {

                            // Any earlier end or offline message is cleared before deciding
                            // whether a request can be made.
                            if (footerEndText.getVisibility() == View.VISIBLE) {
                                footerEndText.setVisibility(View.GONE);
                            }

                            // Cancelling first drops any overlapping request, so that only the new
                            // page's reply can append. searchProducts then sends searchTag as the
                            // cursor.
                            if (networkUtil.isConnected()) {
                                footerProgress.setVisibility(View.VISIBLE);
                                if (footerEndText.getVisibility() == View.VISIBLE) {
                                    footerEndText.setVisibility(View.GONE);
                                }
                                cancelSearchRequests();
                                searchProducts();
                            } else {
                                if (footerEndText.getVisibility() == View.GONE) {
                                    footerEndText.setText(R.string.popular_product_end_error);
                                    footerEndText.setVisibility(View.VISIBLE);
                                }
                                if (!internetErrorShown) {
                                    showMessage(getString(R.string.check_internet));
                                    footerProgress.setVisibility(View.GONE);
                                    internetErrorShown = true;
                                }
                            }
                        }
                    } catch (Exception ignored) {

                    }
                } else {
                    // Above the threshold the footer spinner is hidden, and the offline toast may
                    // show again on the next reach.
                    internetErrorShown = false;
                    footerProgress.setVisibility(View.GONE);
                }
            }


        });


        // Hosted inside the main container, the back arrow is shown and colored to finish the host
        // activity.
        if (bundle != null) {
            if (bundle.containsKey("is_MainActivityContainer") && bundle.getBoolean("is_MainActivityContainer")) {

                backArrow.setVisibility(View.VISIBLE);

                backArrow.setColorFilter(priceUtil.getIconColor());
            }

        }
        // Any config refresh broadcast runs loadConfig again. The receiver is removed in
        // onDestroyView.
        LocalBroadcastManager.getInstance(activity).registerReceiver(initUpdateReceiver, new IntentFilter("init_update_broadcast"));
        loadShowVideoPref();
        loadConfig();
        priceUtil.logScreen(getString(R.string.tag_analytics_search), getActivity());
        // Request 12 asks the host for the available sort types. Its reply is handled by
        // handleSortResult.
        sendToActivity(12, new Bundle());
        CallbackRegistry.INSTANCE.register(getActivity(), this);
        return rootView;
    }

    /**
     * Fills the load_category_fragment container with the category screen that matches the layout
     * id of the feature config, or of layout config "25" when there is no feature id. Clearing the
     * text first runs the empty-text branch of onTextChanged, so the container is shown and the
     * filters are reset.
     */
    private void loadCategoryFragment(String featureId) {
        searchEdit.setText("");
        loadCategoryContainer.setVisibility(View.VISIBLE);
        // Used when no layout id can be read from either config, including when parsing throws.
        String layoutID = "28";
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

        try {
            JSONObject jsonObject;
            String jsonVal = "";
            // A non-empty feature id uses that feature's JSON. If getting or parsing it throws,
            // layout config "25" is used instead.
            if (!TextUtils.isEmpty(featureId)) {
                try {
                    jsonVal = priceUtil.getFeatureJson(featureId);

                    if (!TextUtils.isEmpty(featureId)) {
                        jsonObject = new JSONObject(jsonVal);
                    } else {
                        jsonObject = priceUtil.getLayoutConfig("25");
                    }
                } catch (Exception ignored) {
                    jsonObject = priceUtil.getLayoutConfig("25");
                }
            } else {
                jsonObject = priceUtil.getLayoutConfig("25");
            }
            if (!jsonObject.isNull("layout_id"))
                layoutID = jsonObject.getString("layout_id");

        } catch (Exception ignored) {
        }

        // Category layout 4 gets CategoryGridFragment; layouts 2, 3 and 5 get CartAdapter;
        // anything else, including the fallback "28" unless it matches one of these ids, gets
        // DefaultCategoryFragment. The feature id is passed on as app_feature_id only when it is
        // non-empty.
        if (layoutID.equals(getString(R.string.layout_id_category_4))) {
            CategoryGridFragment categoryGridFragment = new CategoryGridFragment();

            if (!TextUtils.isEmpty(featureId)) {
                Bundle bundle1 = new Bundle();
                bundle1.putString("app_feature_id", featureId);
                categoryGridFragment.setArguments(bundle1);

            }

            ft.replace(R.id.load_category_fragment, categoryGridFragment, "");
        } else if (layoutID.equals(getString(R.string.layout_id_category_2)) || layoutID.equals(getString(R.string.layout_id_category_3)) ||
                layoutID.equals(getString(R.string.layout_id_category_5))) {
            CartAdapter cartAdapter = new CartAdapter();

            if (!TextUtils.isEmpty(featureId)) {
                Bundle bundle1 = new Bundle();
                bundle1.putString("app_feature_id", featureId);
                cartAdapter.setArguments(bundle1);

            }
            ft.replace(R.id.load_category_fragment, cartAdapter, "");
        } else {
            ft.replace(R.id.load_category_fragment, new DefaultCategoryFragment(), "");
        }

        ft.commit();


    }

    /**
     * The toolbar home button finishes the host activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                activity.finish();
                break;
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    private ProductAdapter productAdapter;
    private DotProgressBar footerProgress;

    /**
     * Rebinding on return picks up wishlist and cart changes made on other screens, because each
     * row reads them at bind time.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (productAdapter != null)
            productAdapter.notifyDataSetChanged();
        sendScreenAnalytics();
    }

    /**
     * Sends a screen-view event with the search feature name and a platform macro. Any failure is
     * swallowed, so analytics can never break the screen.
     */
    private void sendScreenAnalytics() {
        try {
            JSONObject payload = new JSONObject();
            String currentScreen = getString(R.string.tag_analytics_search);
            payload.put(getString(R.string.tag_analytics_feature_name), currentScreen);
            payload.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> macroMap = new HashMap<>();
            String platform = getString(R.string.tag_analytics_macro_platform);
            String platformValue = getString(R.string.tag_analytics_macro_value_platform);
            macroMap.put(platform, platformValue);
            priceUtil.sendAnalytics(macroMap, payload);
        } catch (Exception e) {
        }

    }

    @Override
    public void onPause() {
        super.onPause();

    }


    /**
     * Forwards a numbered request to the host, which must be a BaseActivity. Codes used here: 9
     * for cart changes, 10 for wishlist, 12 for sort types and 39 for a retry from
     * handleNetworkResult. Nothing is sent while the fragment is detached.
     */
    public void sendToActivity(int what, Bundle data) {

        if (getActivity() != null) {
            ((BaseActivity) getActivity()).sendRequest(what, data, messenger);
        }
    }

    private void handleBundleMessage(Message message) {
        try {
            Bundle data = message.getData();
            handleRequestResult(data);


        } catch (Exception e) {
        }
    }

    /**
     * Handles cart replies (message what 9). It dismisses the progress dialog, and on success for
     * the add, update or delete tags it rebinds all rows, so quantity steppers show the new
     * counts. For add, the host's message text is also shown. Exceptions are reported through
     * ErrorReportTask.
     */
    public void handleRequestResult(Bundle data) {
        try {
            if (progressDialog != null || progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            boolean status = data.getBoolean("REQUEST_STATUS");

            if (data.containsKey("TAG")) {
                String tag = data.getString("TAG");

                if (tag.equalsIgnoreCase(getString(R.string.add))) {
                    if (status) {
                        productAdapter.notifyDataSetChanged();
                    }
                    if (data.containsKey(getString(R.string.add))) {
                        showMessage(data.getString(getString(R.string.add)));
                    }
                    if (data.containsKey("REQUEST_STATUS")) {
                        data.getBoolean("REQUEST_STATUS");
                    }
                } else if (tag.equalsIgnoreCase(getString(R.string.tag_update))) {
                    if (status) {
                        productAdapter.notifyDataSetChanged();
                    }

                } else if (tag.equalsIgnoreCase(getString(R.string.delete))) {
                    if (status) {
                        productAdapter.notifyDataSetChanged();
                    }
                }
            }


        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorTags.SOURCE_APP,
                    ErrorTags.ERROR_TYPE, this.getClass().getSimpleName()).execute(new String[]{});
        }
    }

    /**
     * Message what 4. Only when the wishlist is not yet synced and the request failed: if online,
     * it retries with request 39 and shows the progress; if offline, it puts the no-internet text
     * in the title.
     */
    private void handleNetworkResult(Message message) {
        searchProgress.setVisibility(View.GONE);
        try {
            boolean status = message.getData().getBoolean("REQUEST_STATUS");
            if (!wishListHelper.isWishListSynced()) {
                if (!status) {
                    if (networkUtil.isConnected()) {
                        searchProgress.setVisibility(View.VISIBLE);
                        sendToActivity(39, null);
                    } else {
                        resultTitle.setText(getString(R.string.internet_unavailble));
                    }
                }
            }
        } catch (Exception e) {

        }


    }

    /**
     * Message what 10. A successful wishlist change rebinds the rows so the heart icons switch
     * state.
     */
    private void handleWishlistResult(Message message) {
        try {
            Bundle data = message.getData();
            boolean status = data.getBoolean("REQUEST_STATUS");
            if (status) {
                productAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {

        }


    }

    /**
     * Reloads the search config whenever the init_update_broadcast local broadcast arrives.
     */
    BroadcastReceiver initUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SearchFragment.this.loadConfig();
        }
    };

    /**
     * Cleanup runs before the views go: the receiver is removed, the pending debounce is removed,
     * and every tracked search subscription is disposed so no callback touches dead views.
     */
    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(initUpdateReceiver);
        if (searchHandler != null)
            searchHandler.removeCallbacks(searchRunnable);
        if (disposables != null)
            disposables.dispose();
        super.onDestroyView();
    }

    /**
     * Also cancels the Algolia service when that branch was used.
     */
    @Override
    public void onDestroy() {
        AppLog.d(logTag, "ON DESTROY VIEW 1");
        if (algoliaService != null) {
            AppLog.d(logTag, "ON DESTROY VIEW 2");
            algoliaService.cancel();
        }
        super.onDestroy();
    }

    /**
     * Starts a search only when online and the box is not empty. The centre progress shows only
     * for the first page; later pages rely on the footer spinner. searching is set after
     * performSearch returns, which blocks overlapping page loads from the scroll listener.
     */
    private void searchProducts() {
        try {
            if (!TextUtils.isEmpty(searchLayoutId) && searchLayoutId.equalsIgnoreCase("search_v1.1"))
                extraItems = 3;
            if (networkUtil.isConnected()) {
                if (searchEdit.getText().toString().length() != 0) {
                    if (products != null && products.size() > 0) {
                        searchProgress.setVisibility(View.GONE);
                    } else
                        searchProgress.setVisibility(View.VISIBLE);
                    AnalyticsLogger.log(logTag + getResources().getString(R.string.keywords) + "-" + searchEdit.getText().toString());
                    performSearch();
                    searching = true;

                }
            } else {
                // Offline: the search state is reset and the title explains why, showing the
                // category prompt when the box is empty and the connection message otherwise.
                showMessage(getString(R.string.check_internet));
                searching = false;
                footerProgress.setVisibility(View.GONE);
                footerEndText.setVisibility(View.GONE);
                sortIcon.setVisibility(View.GONE);
                if (searchEdit.getText().toString().length() == 0) {
                    resultTitle.setText(getString(R.string.select_from_category));

                } else {
                    resultTitle.setText(getString(R.string.check_internet));
                }
                searchProgress.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the search screen config on an IO thread and handles it on the main thread. A
     * failure falls back to the default category fragment with no feature id. The subscription is
     * not added to disposables.
     */
    private void loadConfig() {

        GetConfigHandler configHandler = new GetConfigHandler(activity, activity.getString(R.string.search), new JSONObject());
        configHandler.sendRequest()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(new DisposableObserver() {
            @Override
            public void onNext(Object o) {
                handleConfig((ConfigModel) o);

            }

            @Override
            public void onError(Throwable e) {
                try {
                    loadCategoryFragment("");
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onComplete() {

            }


            // Reads the reply: object1 is the search integration, object2 is a JSON of screen
            // settings (app_feature_id, show_default_variant_only, filter), object3 is the filter
            // integration (read only when filtering is on), and object4 holds review settings. An
            // integration that has disappeared since the last load is cleared, and
            // loadCustomFilters is called again.
            public void handleConfig(ConfigModel configModel) {
                try {
                    String appFeatureId = "";
                    if (configModel.object1 != null) {
                        searchIntegration = (IntegrationsModel) configModel.object1;
                        loadCustomFilters();
                    } else if (searchIntegration != null) {
                        searchIntegration = null;
                        loadCustomFilters();
                    }
                    if (configModel.object2 != null) {
                        if (configModel.object2 instanceof JSONObject) {
                            JSONObject jsonObject = (JSONObject) configModel.object2;
                            if (jsonObject.has("app_feature_id"))
                                appFeatureId = jsonObject.getString("app_feature_id");
                            if (jsonObject.has("show_default_variant_only"))
                                showDefaultVariantOnly = jsonObject.getBoolean("show_default_variant_only");
                            if (jsonObject.has(getString(R.string.filter)))
                                filterEnabled = jsonObject.getBoolean(getString(R.string.filter));

                            if (filterEnabled) {
                                if (configModel.object3 != null) {
                                    if (configModel.object3 instanceof IntegrationsModel) {
                                        filterIntegration = (IntegrationsModel) configModel.object3;
                                    }
                                }
                            }
                        }
                    }
                    // A deep link with a keyword types it in, which also schedules the debounced
                    // search through the text watcher, and searches right away. Otherwise the
                    // category fragment for the feature id is loaded.
                    if (deepLink) {
                        if (!TextUtils.isEmpty(deepLinkKeyword)) {
                            searchEdit.setText(deepLinkKeyword);
                            searchProducts();
                        } else {
                            loadCategoryFragment(appFeatureId);
                        }
                    } else {
                        loadCategoryFragment(appFeatureId);
                    }

                    // When review settings are present, they are wrapped in a one-element list so
                    // ViewHelper can turn them into metafield identifiers. From then on, every
                    // result page is routed through appendProducts.
                    if (configModel.object4 != null) {
                        JSONObject reviewJson = (JSONObject) configModel.object4;
                        if (!reviewJson.isNull("reviews")) {
                            reviews = reviewJson.getJSONObject("reviews");
                        }
                        if (reviews != null) {
                            ArrayList<JSONObject> reviewList = new ArrayList<>();
                            reviewList.add(reviews);
                            metafields = ViewHelper.buildMetafieldIdentifiers(reviewList);
                        }
                    }


                } catch (Exception ex) {
                }

            }
        });

    }

    /**
     * Loads a product image resized to a square of the home_page_item_height dimension and
     * centre-cropped. If that fails, it retries without resize or crop, and a second failure shows
     * the no-image placeholder.
     */
    private void loadImage(Picasso loader, ImageView imageView, DotProgressBar productProgress, ImageInfo imageInfo) {
        if (imageInfo != null) {

            int height = (int) getResources().getDimension(R.dimen.home_page_item_height);
            int width = height;
            loader.load(imageInfo.getSrc()).resize(width, height).transform(new ImageTransformation(activity, width, height)).centerCrop().into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    productProgress.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                }

                // The retry keeps the same transformation but drops resize and centre crop.
                @Override
                public void onError() {
                    loader.load(imageInfo.getSrc()).transform(new ImageTransformation(activity, width, height)).into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            productProgress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            productProgress.setVisibility(View.GONE);
                            imageView.setVisibility(View.VISIBLE);
                            imageView.setImageResource(R.drawable.icon_product_no_image);
                        }
                    });


                }
            });
        } else {
            // With no image info, any pending load for this recycled view is cancelled first, so
            // an earlier product's image cannot arrive later and overwrite the placeholder.
            loader.cancelRequest(imageView);
            imageView.setImageResource(R.drawable.icon_product_no_image);
            productProgress.setVisibility(View.GONE);
        }


    }


    /**
     * Builds the adapter once after each text change, because onTextChanged nulls it. Later pages
     * only notify the existing adapter, so the scroll position is kept. Either way the list
     * replaces the category container.
     */
    private void showProducts() {

        if (productAdapter == null) {
            productAdapter = new ProductAdapter(footerView, activity);
            productList.setAdapter(productAdapter);
        } else {
            productAdapter.notifyDataSetChanged();
        }
        productList.setVisibility(View.VISIBLE);
        loadCategoryContainer.setVisibility(View.INVISIBLE);

    }

    /**
     * Handles the camera permission asked for by the banner link with request code 2.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 2) {
            AppLog.i(logTag, "Got unexpected permission result: " + requestCode);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // When granted, the flag is stored so the banner stays hidden. The host activity is
        // finished, and the barcode scanner opens with autofocus on and flash off.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(activity, BarcodeCaptureActivity.class);
            intent.putExtra("AutoFocus", true);
            intent.putExtra("UseFlash", false);
            prefsPut(getString(R.string.has_camera_permission), true);
            activity.finish();
            startActivity(intent);
            return;
        }

        // The first result is reported as -1 when the array is empty, for example when the request
        // was interrupted.
        int numResults = grantResults.length;
        int firstResult = numResults > 0 ? grantResults[0] : -1;
        AppLog.e(logTag, "Permission not granted: results len = " + grantResults.length +
                " Result code = " + (numResults > 0 ? firstResult : "(empty)"));

        // Tapping OK records the refusal, so the permission banner appears the next time this view
        // is created.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                prefsPut(getString(R.string.has_camera_permission), false);
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.app_name))
                .setMessage(R.string.no_camera_permission)
                .setPositiveButton("Ok", listener)
                .show();
    }

    private void loadShowVideoPref() {
        showVideo = prefs.getBoolean(getString(R.string.show_video), false);
    }

    /**
     * Sends the current text to the backend named by searchIntegration.getType(), or to the
     * Shopify storefront search when no integration is set. A type not listed in the switch starts
     * no request. Every observer hands its reply to showSearchResults; most also add metafield,
     * metafield-filter and currency loading, and suggestions for the first page.
     */
    private void performSearch() {
        // Both values are captured when the request starts. Replies carry the keywords back, so
        // showSearchResults and showSearchFailure can ignore answers for text the user has since
        // changed.
        String keywords = searchEdit.getText().toString();
        String filterTag = searchTag;
        if (searchIntegration != null) {
            switch (searchIntegration.getType()) {
                // instantsearchplus: without a details object, no request is made. When details
                // are present but not enabled, only products are fetched from the integration URL.
                // When enabled, each enabled entry of showing_sections makes its own request to
                // its own URL.
                case "instantsearchplus":

                    if (searchIntegration.getDetailsObject() != null) {
                        try {
                            String jsonString = String.valueOf(searchIntegration.getDetailsObject());
                            JSONObject jsonObject = new JSONObject(jsonString);
                            boolean enabled = false;
                            if (jsonObject.has("enabled"))
                                enabled = jsonObject.getBoolean("enabled");
                            if (enabled) {
                                if (jsonObject.has("showing_sections")) {
                                    boolean categoryFetch = false;
                                    JSONArray jsonArray = jsonObject.getJSONArray("showing_sections");
                                    // Sections are handled in array order. A categories entry only
                                    // sets categoryFetch for products entries that come after it,
                                    // so a products entry listed first is sent without categories.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        if (jsonArray.getJSONObject(i).getBoolean("enabled")) {
                                            String type = jsonArray.getJSONObject(i).getString("type");
                                            String url = jsonArray.getJSONObject(i).getString("url");
                                            switch (type) {
                                                // Keyword suggestions are requested only for the
                                                // first page, when filterTag is empty. Their reply
                                                // carries the keywords in object4.
                                                case "keywords":
                                                    if (TextUtils.isEmpty(filterTag)) {
                                                        new InstantSearchKeywordsService(activity, url,
                                                                keywords, filterTag, showOutOfStock).search().observeOn(AndroidSchedulers.mainThread())
                                                                .subscribeOn(Schedulers.io())
                                                                .subscribeWith(new Observer() {
                                                                    @Override
                                                                    public void onSubscribe(Disposable d) {
                                                                        disposables.add(d);
                                                                    }

                                                                    @Override
                                                                    public void onNext(Object o) {
                                                                        handleConfig((ConfigModel) o);

                                                                    }

                                                                    @Override
                                                                    public void onError(Throwable e) {
                                                                        try {
                                                                            if (jsonArray.length() == 0) {
                                                                                JSONObject jsonObject1 = new JSONObject();
                                                                                jsonObject1.put(getString(R.string.keywords), keywords);
                                                                                jsonObject1.put(getString(R.string.status), "no_api_call");
                                                                                showSearchFailure(jsonObject1);
                                                                            }

                                                                        } catch (Exception ex) {

                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onComplete() {

                                                                    }


                                                                    // A reply without keywords hides the keyword block
                                                                    // and the centre progress. Any exception also hides
                                                                    // the progress, so the spinner does not stay up.
                                                                    public void handleConfig(ConfigModel configModel) {
                                                                        try {
                                                                            if (configModel.object4 != null) {
                                                                                showKeywordSuggestions(configModel, searchIntegration.getType());
                                                                            } else {
                                                                                searchProgress.setVisibility(View.GONE);
                                                                                keywordTitle.setVisibility(View.GONE);
                                                                                keywordList.setVisibility(View.GONE);
                                                                            }

                                                                        } catch (Exception ex) {
                                                                            searchProgress.setVisibility(View.GONE);
                                                                        }


                                                                    }
                                                                });
                                                    }
                                                    break;
                                                // Categories come back inside the products response,
                                                // so this entry only sets the flag that is passed to
                                                // it.
                                                case "categories":
                                                    if (TextUtils.isEmpty(filterTag)) {
                                                        categoryFetch = true;
                                                    }
                                                    break;
                                                // Products are fetched for every page. A failure is
                                                // reported as a no_api_call failure for the captured
                                                // keywords.
                                                case "products":
                                                    new InstantSearchProductsService(activity, url,
                                                            keywords, filterTag, showOutOfStock, categoryFetch).search().observeOn(AndroidSchedulers.mainThread())
                                                            .subscribeOn(Schedulers.io())
                                                            .subscribeWith(new Observer() {
                                                                @Override
                                                                public void onSubscribe(Disposable d) {
                                                                    disposables.add(d);
                                                                }

                                                                @Override
                                                                public void onNext(Object o) {
                                                                    handleConfig((ConfigModel) o);

                                                                }

                                                                @Override
                                                                public void onError(Throwable e) {
                                                                    try {
                                                                        JSONObject jsonObject1 = new JSONObject();
                                                                        jsonObject1.put(getString(R.string.keywords), keywords);
                                                                        jsonObject1.put(getString(R.string.status), "no_api_call");
                                                                        showSearchFailure(jsonObject1);

                                                                    } catch (Exception ex) {

                                                                    }
                                                                }

                                                                @Override
                                                                public void onComplete() {

                                                                }


                                                                public void handleConfig(ConfigModel configModel) {
                                                                    try {
                                                                        // Metafield, metafield-filter and currency loading
                                                                        // run before showSearchResults, each in the
                                                                        // background, and each refreshes the adapter when it
                                                                        // finishes. appendProducts also sets
                                                                        // productsLoading, so showSearchResults leaves
                                                                        // searching set until the metafields arrive, which
                                                                        // blocks another page load in the meantime.
                                                                        if (metafields != null && metafields.size() > 0) {
                                                                            if (configModel.object1 != null) {
                                                                                ArrayList<ProductModel> products = (ArrayList<ProductModel>) configModel.object1;
                                                                                appendProducts(products);
                                                                            }
                                                                        }
                                                                        if (priceUtil.isMetafieldsEnabled()) {
                                                                            ArrayList<ProductModel> products = (ArrayList<ProductModel>) configModel.object1;
                                                                            appendFilteredProducts(products);
                                                                        }
                                                                        if (showCurrency) {
                                                                            ArrayList<ProductModel> products = (ArrayList<ProductModel>) configModel.object1;
                                                                            appendProductsWithImages(products);
                                                                        }
                                                                        showSearchResults(configModel);
                                                                        if (TextUtils.isEmpty(filterTag))
                                                                            showCategorySuggestions(configModel);
                                                                    } catch (Exception ex) {
                                                                        ex.printStackTrace();
                                                                    }


                                                                }
                                                            });
                                                    break;

                                                default:
                                                    break;
                                            }


                                        }
                                    }
                                }
                            } else {
                                new InstantSearchProductsService(activity, searchIntegration.getUrl(),
                                        keywords, filterTag, showOutOfStock, false).search().observeOn(AndroidSchedulers.mainThread())
                                        .subscribeOn(Schedulers.io())
                                        .subscribeWith(new Observer() {
                                            @Override
                                            public void onSubscribe(Disposable d) {
                                                disposables.add(d);
                                            }

                                            @Override
                                            public void onNext(Object o) {
                                                handleConfig((ConfigModel) o);

                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                try {
                                                    JSONObject jsonObject = new JSONObject();
                                                    jsonObject.put(getString(R.string.keywords), keywords);
                                                    jsonObject.put(getString(R.string.status), "no_api_call");
                                                    showSearchFailure(jsonObject);

                                                } catch (Exception ex) {

                                                }
                                            }

                                            @Override
                                            public void onComplete() {

                                            }


                                            // Disabled-details path: results are shown as they
                                            // arrive, without metafields or suggestions.
                                            public void handleConfig(ConfigModel configModel) {
                                                try {
                                                    showSearchResults(configModel);
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }


                                            }
                                        });
                            }
                        } catch (Exception ex) {

                        }
                    }
                    break;
                // Algolia: the query combines the text with the filter string from
                // buildAlgoliaFilters. The singleton is kept in algoliaService so onDestroy can
                // cancel it. Category suggestions are shown for the first page only.
                case "algolia":
                    String filterQuery = buildAlgoliaFilters();
                    algoliaService = AlgoliaService.getInstance();
                    algoliaService.search(activity, keywords, searchIntegration, filterTag, getString(R.string.source_screen_search), filterQuery)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribeWith(new Observer() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                    disposables.add(d);
                                }

                                @Override
                                public void onNext(Object o) {
                                    handleConfig((ConfigModel) o);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    try {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put(getString(R.string.keywords), keywords);
                                        jsonObject.put(getString(R.string.status), "no_api_call");
                                        showSearchFailure(jsonObject);

                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }

                                @Override
                                public void onComplete() {

                                }

                                public void handleConfig(ConfigModel configModel) {

                                    try {
                                        if (metafields != null && metafields.size() > 0) {
                                            if (configModel.object1 != null) {
                                                ArrayList<ProductModel> products = (ArrayList<ProductModel>) configModel.object1;
                                                appendProducts(products);
                                            }
                                        }
                                        showSearchResults(configModel);
                                        if (TextUtils.isEmpty(filterTag))
                                            showCategorySuggestions(configModel);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }


                                }
                            });
                    break;
                // Searchanise: the sort order and a filter query built from the current facets are
                // sent with the text. The first page also shows keyword and category suggestions.
                case "searchanise":
                    new SearchaniseService(activity, searchIntegration, keywords, filterTag, sortOrder,
                            getString(R.string.source_screen_search)).search(SearchaniseService.instance.buildFilterQuery(filters)).observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribeWith(new Observer() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                    disposables.add(d);
                                }

                                @Override
                                public void onNext(Object o) {
                                    handleConfig((ConfigModel) o);

                                }

                                @Override
                                public void onError(Throwable e) {
                                    try {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put(getString(R.string.keywords), keywords);
                                        jsonObject.put(getString(R.string.status), "no_api_call");
                                        showSearchFailure(jsonObject);

                                    } catch (Exception ex) {

                                    }
                                }

                                @Override
                                public void onComplete() {

                                }


                                public void handleConfig(ConfigModel configModel) {
                                    try {
                                        if (metafields != null && metafields.size() > 0) {
                                            if (configModel.object1 != null) {
                                                ArrayList<ProductModel> products = (ArrayList<ProductModel>) configModel.object1;
                                                appendProducts(products);
                                            }
                                        }
                                        if (priceUtil.isMetafieldsEnabled()) {
                                            ArrayList<ProductModel> products = (ArrayList<ProductModel>) configModel.object1;
                                            appendFilteredProducts(products);
                                        }
                                        if (showCurrency) {
                                            ArrayList<ProductModel> products = (ArrayList<ProductModel>) configModel.object1;
                                            appendProductsWithImages(products);
                                        }
                                        showSearchResults(configModel);
                                        if (TextUtils.isEmpty(filterTag))
                                            showKeywordSuggestions(configModel, searchIntegration.getType());
                                        if (TextUtils.isEmpty(filterTag))
                                            showCategorySuggestions(configModel);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }


                                }
                            });
                    break;
                // Klevu: like Searchanise, but without sort or filters. An exception while
                // handling the reply is reported as a failure for the captured keywords.
                case "klevu":
                    new KlevuSearchService(activity, searchIntegration,
                            keywords, filterTag, getString(R.string.source_screen_search)).search().observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribeWith(new Observer() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                    disposables.add(d);
                                }

                                @Override
                                public void onNext(Object o) {
                                    handleConfig((ConfigModel) o);

                                }

                                @Override
                                public void onError(Throwable e) {
                                    try {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put(getString(R.string.keywords), keywords);
                                        jsonObject.put(getString(R.string.status), "no_api_call");
                                        showSearchFailure(jsonObject);

                                    } catch (Exception ex) {

                                    }
                                }

                                @Override
                                public void onComplete() {

                                }


                                public void handleConfig(ConfigModel configModel) {
                                    try {
                                        if (metafields != null && metafields.size() > 0) {
                                            if (configModel.object1 != null) {
                                                ArrayList<ProductModel> products = (ArrayList<ProductModel>) configModel.object1;
                                                appendProducts(products);
                                            }
                                        }
                                        if (priceUtil.isMetafieldsEnabled()) {
                                            ArrayList<ProductModel> products = (ArrayList<ProductModel>) configModel.object1;
                                            appendFilteredProducts(products);
                                        }
                                        if (showCurrency) {
                                            ArrayList<ProductModel> products = (ArrayList<ProductModel>) configModel.object1;
                                            appendProductsWithImages(products);
                                        }
                                        showSearchResults(configModel);
                                        if (TextUtils.isEmpty(filterTag))
                                            showKeywordSuggestions(configModel, searchIntegration.getType());
                                        if (TextUtils.isEmpty(filterTag))
                                            showCategorySuggestions(configModel);
                                    } catch (Exception ex) {
                                        try {
                                            JSONObject jsonObject = new JSONObject();
                                            jsonObject.put(getString(R.string.keywords), keywords);
                                            jsonObject.put(getString(R.string.status), "no_api_call");
                                            showSearchFailure(jsonObject);

                                        } catch (Exception ex2) {

                                        }
                                    }


                                }
                            });
                    break;
                // SearchSpring: unless the user applied filters, the facet list is emptied first,
                // so facets left over from an earlier reply are not sent as selections.
                case "searchspring":
                    searchSpringService = SearchSpringService.getInstance();
                    if (!filtersApplied)
                        if (filters != null)
                            filters.clear();

                    String filterQueryFormat = searchSpringService.buildFilterQuery(filters);
                    searchSpringService.search(getContext(), searchIntegration, keywords, filterTag, filterQueryFormat, showOutOfStock, getString(R.string.source_screen_search))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribeWith(new Observer() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                    disposables.add(d);
                                }

                                @Override
                                public void onNext(Object o) {
                                    handleConfig((ConfigModel) o);
                                }

                                @Override
                                public void onError(Throwable e) {
                                }

                                @Override
                                public void onComplete() {

                                }

                                public void handleConfig(ConfigModel configModel) {

                                    AppLog.d("SearchSpring", configModel + "...");
                                    if (metafields != null && metafields.size() > 0) {
                                        if (configModel.object1 != null) {
                                            ArrayList<ProductModel> products = (ArrayList<ProductModel>) configModel.object1;
                                            appendProducts(products);
                                        }
                                    }
                                    if (priceUtil.isMetafieldsEnabled()) {
                                        ArrayList<ProductModel> products = (ArrayList<ProductModel>) configModel.object1;
                                        appendFilteredProducts(products);
                                    }
                                    if (showCurrency) {
                                        ArrayList<ProductModel> products = (ArrayList<ProductModel>) configModel.object1;
                                        appendProductsWithImages(products);
                                    }
                                    showSearchResults(configModel);
                                }
                            });
                    break;
                // Shopify liquid search: the observer itself is added to disposables, so
                // cancelSearchRequests disposes it like the others.
                case "shopify_liquid":
                    disposables.add(new LiquidSearchService(activity, searchIntegration,
                            keywords, filterTag, logTag, showOutOfStock).search().observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribeWith(new DisposableObserver() {
                                @Override
                                public void onNext(Object o) {
                                    handleConfig((ConfigModel) o);

                                }

                                @Override
                                public void onError(Throwable e) {
                                    try {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put(getString(R.string.keywords), keywords);
                                        jsonObject.put(getString(R.string.status), "no_api_call");
                                        showSearchFailure(jsonObject);

                                    } catch (Exception ex) {

                                    }
                                }

                                @Override
                                public void onComplete() {

                                }


                                public void handleConfig(ConfigModel configModel) {
                                    try {
                                        if (metafields != null && metafields.size() > 0) {
                                            if (configModel.object1 != null) {
                                                ArrayList<ProductModel> products = (ArrayList<ProductModel>) configModel.object1;
                                                appendProducts(products);
                                            }
                                        }
                                        showSearchResults(configModel);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                }
                            }));
                    break;

                // Boost Commerce follows the same filter rule and the same reply handling as
                // SearchSpring.
                case "boost_commerce":
                    boostService = BoostService.getInstance();
                    if (!filtersApplied)
                        if (filters != null)
                            filters.clear();

                    String filterQueryFormat2 = boostService.buildFilterQuery(filters);
                    boostService.search(getContext(), searchIntegration, keywords, filterTag, filterQueryFormat2, showOutOfStock, getString(R.string.source_screen_search))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribeWith(new Observer() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                    disposables.add(d);
                                }

                                @Override
                                public void onNext(Object o) {
                                    handleConfig((ConfigModel) o);
                                }

                                @Override
                                public void onError(Throwable e) {
                                }

                                @Override
                                public void onComplete() {

                                }

                                public void handleConfig(ConfigModel configModel) {
                                    AppLog.d("BoostCommerce", configModel + "...");
                                    if (metafields != null && metafields.size() > 0) {
                                        if (configModel.object1 != null) {
                                            ArrayList<ProductModel> products = (ArrayList<ProductModel>) configModel.object1;
                                            appendProducts(products);
                                        }
                                    }
                                    if (priceUtil.isMetafieldsEnabled()) {
                                        ArrayList<ProductModel> products = (ArrayList<ProductModel>) configModel.object1;
                                        appendFilteredProducts(products);
                                    }
                                    if (showCurrency) {
                                        ArrayList<ProductModel> products = (ArrayList<ProductModel>) configModel.object1;
                                        appendProductsWithImages(products);
                                    }
                                    showSearchResults(configModel);
                                }
                            });
                    break;

            }
        } else {
            TextUtils.isEmpty(sortOrder);
            // Storefront search marks the platform for the price code. The metafield identifiers
            // travel to the service in object1 of a request ConfigModel.
            platform = "shopify";
            ConfigModel configModel = new ConfigModel();
            configModel.object1 = metafields;
            disposables.add(new ShopifySearchService(SDKUtility.graphClient(), activity.getApplicationContext(), showDefaultVariantOnly)
                    .prepare(keywords, configModel, filterTag).execute()
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver() {
                @Override
                public void onNext(Object o) {
                    handleConfig((ConfigModel) o);

                }

                @Override
                public void onError(Throwable e) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put(getString(R.string.keywords), keywords);
                        jsonObject.put(getString(R.string.status), "no_api_call");
                        showSearchFailure(jsonObject);
                        keywordSearch = false;
                    } catch (Exception ex) {

                    }
                }

                @Override
                public void onComplete() {

                }


                // The storefront service answers in its own shape. Here it is rebuilt into what
                // showSearchResults expects: products_end is the inverse of the object2 Boolean,
                // the object3 string becomes the TAG cursor, and REQUEST_STATUS is true. object3
                // and object4 are then cleared, so they are not mistaken for category or keyword
                // suggestions.
                public void handleConfig(ConfigModel configModel) {
                    try {

                        JSONObject jsonObject = new JSONObject();
                        String tag = (String) configModel.object3;
                        Boolean showNext = (Boolean) configModel.object2;
                        if (!showNext) {
                            jsonObject.put("products_end", true);
                        } else {
                            jsonObject.put("products_end", false);
                        }
                        jsonObject.put(getString(R.string.keywords), keywords);

                        jsonObject.put("TAG", tag);
                        jsonObject.put("REQUEST_STATUS", true);
                        configModel.object2 = jsonObject;
                        configModel.object3 = null;
                        configModel.object4 = null;
                        showSearchResults(configModel);


                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }));
        }
    }

    /**
     * Only the search_v1.1 layout shows keyword suggestions. A reply that has keywords but no
     * products, and is not from instantsearchplus, takes one header slot off extraItems, never
     * going below 0.
     */
    private void showKeywordSuggestions(ConfigModel configModel, String type) {
        searchProgress.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(searchLayoutId) && searchLayoutId.equalsIgnoreCase("search_v1.1")) {

            if (configModel.object4 != null) {
                keywordSuggestions = (ArrayList<String>) configModel.object4;
                if (keywordSuggestions.size() > 0) {
                    if (configModel.object1 == null && !type.equals("instantsearchplus")) {

                        productList.setVisibility(View.VISIBLE);

                        if (extraItems > 0) {
                            extraItems--;
                        }
                    }
                    productList.setVisibility(View.VISIBLE);
                    keywordTitle.setVisibility(View.VISIBLE);
                    keywordList.setVisibility(View.VISIBLE);
                    keywordTitle.setText(getString(R.string.product_keyword));
                    keywordAdapter = new SuggestionAdapter(activity, keywordSuggestions, "keywords", null);
                    keywordList.setAdapter(keywordAdapter);
                } else {
                    keywordTitle.setVisibility(View.GONE);
                    keywordList.setVisibility(View.GONE);
                }
            } else {
                keywordTitle.setVisibility(View.GONE);
                keywordList.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same rules for category suggestions: a non-empty object3 list is shown in the category
     * block, and without products it takes one slot off extraItems, never going below 0.
     */
    private void showCategorySuggestions(ConfigModel configModel) {
        searchProgress.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(searchLayoutId) && searchLayoutId.equalsIgnoreCase("search_v1.1")) {
            if (configModel.object3 != null) {
                categorySuggestions = (ArrayList<CategoryModel>) configModel.object3;
                if (categorySuggestions.size() > 0) {
                    if (configModel.object1 == null) {
                        productList.setVisibility(View.VISIBLE);
                        if (extraItems > 0) {
                            extraItems--;
                        }
                    }
                    categoryTitle.setVisibility(View.VISIBLE);
                    categoryList.setVisibility(View.VISIBLE);
                    categoryTitle.setText(getString(R.string.product_category));
                    categoryAdapter = new SuggestionAdapter(activity, null, "categories", categorySuggestions);
                    categoryList.setAdapter(categoryAdapter);
                } else {
                    categoryTitle.setVisibility(View.GONE);
                    categoryList.setVisibility(View.GONE);
                }
            } else {
                categoryList.setVisibility(View.GONE);
                categoryTitle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Central handler for every search reply. Expected shape: object1 is the product list, object2
     * is the status JSON (REQUEST_STATUS, keywords, products_end, TAG), object3 holds categories
     * and object5 holds facets. A missing or empty status JSON, or a false status, is shown as a
     * failure. Only replies whose keywords match the current text change the list and paging
     * state.
     */
    private void showSearchResults(ConfigModel configModel) {
        try {
            searchProgress.setVisibility(View.GONE);
            JSONObject jsonObject = new JSONObject();
            if (configModel.object2 != null) {
                jsonObject = (JSONObject) configModel.object2;
            }


            if (jsonObject != null && jsonObject.length() > 0) {
                boolean status = jsonObject.getBoolean("REQUEST_STATUS");
                String keywords = "";
                if (jsonObject.has(getString(R.string.keywords))) {
                    keywords = jsonObject.getString(getString(R.string.keywords));
                }
                if (status) {

                    footerProgress.setVisibility(View.GONE);
                    productList.setVisibility(View.VISIBLE);

                    ArrayList<ProductModel> newProducts = null;
                    if (configModel.object1 != null) {
                        newProducts = (ArrayList<ProductModel>) configModel.object1;
                        productTitle.setText(getString(R.string.suggested_products));
                        productTitle.setVisibility(View.VISIBLE);
                    }

                    // Stale replies are dropped here. For example, a request for "sho" that
                    // returns after the user typed "shoe" has keywords "sho", which does not match
                    // "shoe", so nothing is appended. The comparison ignores case.
                    if (keywords.equalsIgnoreCase(searchEdit.getText().toString())) {
                        if (jsonObject.has("products_end")) {
                            productsEnd = jsonObject.getBoolean("products_end");
                        }
                        if (jsonObject.has("TAG")) {
                            searchTag = jsonObject.getString("TAG");
                        }
                        footerProgress.setVisibility(View.GONE);
                        // When appendProducts has just started loading metafields, searching stays
                        // true until that finishes.
                        if (!productsLoading)
                            searching = false;

                        searchProgress.setVisibility(View.GONE);

                        if (newProducts != null && newProducts.size() > 0) {

                            if (filterEnabled) {
                                sortIcon.setVisibility(View.VISIBLE);
                            }
                            // getString throws when the reply has products but no TAG. The outer
                            // catch then skips the rest of this method, including the facet
                            // update.
                            searchTag = jsonObject.getString("TAG");

                            try {
                                // Search analytics are sent only when a cursor came back.
                                if (!TextUtils.isEmpty(searchTag)) {
                                    eventLogger.sendSearchAnalytics(activity.getApplicationContext(), searchEdit.getText().toString());
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            resultTitle.setText(String.format("%s \"%s\"", getString(R.string.search_result), " " + keywords.trim()));
                            resultTitle.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(searchLayoutId) && searchLayoutId.equalsIgnoreCase("search_v1.1"))
                                noRecentSearch.setVisibility(View.GONE);


                            // Pages are appended in arrival order, so each earlier page stays
                            // above the later ones.
                            products.addAll(newProducts);
                            if (productsEnd) {
                                productList.setVisibility(View.VISIBLE);

                                footerEndText.setVisibility(View.GONE);
                            }
                            showProducts();

                            if (products.size() == 0) {
                                productTitle.setVisibility(View.GONE);
                            }

                        } else if (configModel.object3 != null) {
                            // A reply with categories but no products leaves one header slot in
                            // the search_v1.1 layout, and the "no results" title is shown only if
                            // no earlier page had products.
                            if (!TextUtils.isEmpty(searchLayoutId) && searchLayoutId.equalsIgnoreCase("search_v1.1"))
                                extraItems = 1;
                            if (products.size() < 1) {
                                resultTitle.setText(getString(R.string.no_search_result) + " \"" + keywords + "\"");
                                resultTitle.setVisibility(View.VISIBLE);
                                footerEndText.setVisibility(View.GONE);

                            }
                            productList.setVisibility(View.VISIBLE);
                            showProducts();

                        } else {

                            // A page without products or categories: with nothing collected and no
                            // more pages, "no results" is shown. With more pages to come, the next
                            // page is requested at once, so runs of empty pages are skipped
                            // automatically until products arrive or productsEnd is reached.
                            if (products.size() < 1) {
                                if (productsEnd) {
                                    productList.setVisibility(View.GONE);
                                    if (!filtersApplied)
                                        sortIcon.setVisibility(View.GONE);
                                    footerEndText.setVisibility(View.GONE);
                                    resultTitle.setText(getString(R.string.no_search_result) + " \"" + keywords + "\"");
                                    resultTitle.setVisibility(View.VISIBLE);
                                } else {
                                    productList.setVisibility(View.VISIBLE);
                                    footerEndText.setVisibility(View.GONE);
                                    cancelSearchRequests();
                                    searchProducts();
                                }

                                eventLogger.sendSearchAnalytics(activity.getApplicationContext(), searchEdit.getText().toString());
                            } else if (productsEnd) {
                                productList.setVisibility(View.VISIBLE);
                                footerEndText.setVisibility(View.GONE);

                                showProducts();
                            } else {
                                // Products already shown and more pages available: the footer
                                // spinner stays up while the next page is fetched straight away.
                                footerProgress.setVisibility(View.VISIBLE);
                                cancelSearchRequests();
                                searchProducts();
                            }


                        }

                    }
                } else {
                    // A false status hides the list and reports a failure for the reply's
                    // keywords.
                    try {
                        productList.setVisibility(View.GONE);
                        productTitle.setVisibility(View.GONE);
                        JSONObject jsonObject1 = new JSONObject();
                        jsonObject1.put(getString(R.string.keywords), keywords);
                        jsonObject1.put(getString(R.string.status), "no_api_call");
                        showSearchFailure(jsonObject1);
                    } catch (Exception e) {

                    }
                }
            } else {
                // A missing status JSON is reported against the current text, so the failure is
                // always shown.
                try {
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put(getString(R.string.keywords), searchEdit.getText().toString().trim());
                    jsonObject1.put(getString(R.string.status), "no_api_call");
                    showSearchFailure(jsonObject1);
                } catch (Exception e) {

                }
            }


            // Backend facets replace the list only while the user has no applied filters. A
            // non-empty list reveals the sort icon.
            if (configModel.object5 != null && !filtersApplied) {
                filters = (ArrayList<FilterModel>) configModel.object5;
                if (filters != null) {
                    if (filters.size() > 0) {
                        sortIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Reports a failed search only if its keywords still match the box. It stops all spinners and
     * clears searching, so scrolling can retry. When the category container is showing, the
     * category prompt replaces the "no results" text.
     */
    private void showSearchFailure(JSONObject jsonObject) {
        try {
            String keywords = jsonObject.getString(getString(R.string.keywords));

            if (keywords.equalsIgnoreCase(searchEdit.getText().toString())) {
                if (searchProgress.getVisibility() == View.VISIBLE)
                    searchProgress.setVisibility(View.GONE);
                noRecentSearch.setVisibility(View.VISIBLE);
                footerProgress.setVisibility(View.GONE);
                footerEndText.setVisibility(View.GONE);
                resultTitle.setText(String.format("%s \"%s\"", getString(R.string.no_search_result), searchEdit.getText().toString().trim()));

                footerProgress.setVisibility(View.GONE);
                searching = false;


                if (loadCategoryContainer.getVisibility() == View.VISIBLE) {
                    noRecentSearch.setVisibility(View.GONE);
                    resultTitle.setText(getString(R.string.select_from_category));
                } else {
                    if (products.size() == 0) {
                        resultTitle.setText(String.format("%s \"%s\"", getString(R.string.no_search_result), searchEdit.getText().toString().trim()));

                    }
                }

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Disposes every tracked search subscription while keeping the container usable for the next
     * request.
     */
    private void cancelSearchRequests() {
        disposables.clear();

    }


    /**
     * Resetting the cursor makes the next request start again from the first page.
     */
    private void clearProducts() {
        products.clear();
        searchTag = "";
    }

    /**
     * Reads the subscription setting stored under the PDP analytics tag string followed by
     * "subscription". A missing, empty or unparsable value, or one without a show key, counts as
     * false.
     */
    private boolean hasSubscription() {
        String subscription = prefs.getString(getString(R.string.tag_analytics_pdp) + "subscription", "");
        if (!TextUtils.isEmpty(subscription)) {
            try {
                JSONObject jsonObject = new JSONObject(subscription);
                if (jsonObject.has("show"))
                    return jsonObject.getBoolean("show");
            } catch (Exception ex) {

            }
        }
        return false;
    }

    /**
     * Message what 12. It stores the sort options and finds the entry for the current sortOrder. A
     * failed request hides the sort icon.
     */
    private void handleSortResult(Message message) {

        try {
            Bundle data = message.getData();
            boolean status = data.getBoolean("REQUEST_STATUS");
            if (status) {
                sortItems = (ArrayList<SortItems>) data.getSerializable(getResources().getString(R.string.avail_soting_type_list));
                if (!TextUtils.isEmpty(sortOrder)) {
                    // The loop stops at the first entry whose sort_by matches, but sortIndex is
                    // set only if that entry also has a sort_order. For example, sortOrder "price"
                    // with entries [title, price] gives index 1.
                    for (int i = 0; i < sortItems.size(); i++) {
                        SortItems sortItems = this.sortItems.get(i);
                        if (!TextUtils.isEmpty(sortItems.getSort_by())) {
                            if (sortOrder.equals(sortItems.getSort_by())) {
                                if (!TextUtils.isEmpty(sortItems.getSort_by()) && !TextUtils.isEmpty(sortItems.getSort_order())) {
                                    sortIndex = i;
                                }
                                break;
                            }
                        }
                    }
                }
            } else {
                sortIcon.setVisibility(View.GONE);
            }
        } catch (Exception ex) {

        }

    }

    /**
     * Applies the result of FilterActivity3, request code 101. A returned filter list always
     * restarts the search from the first page. Without a list, the search restarts only when a
     * previously set sort order was removed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AnalyticsLogger.log(logTag + "onActivityResult-requestCode-" + requestCode);

        if (requestCode == 101 && data != null) {
            boolean sortTriggered = false;
            // A missing sort_order extra means the sort was cleared. sortTriggered records whether
            // there had been one to clear.
            if (data.hasExtra("sort_order")) {
                sortOrder = data.getStringExtra("sort_order");
            } else {
                if (!TextUtils.isEmpty(sortOrder)) {
                    sortTriggered = true;
                }
                sortOrder = "";
            }

            if (data.hasExtra(getString(R.string.list))) {
                filters = data.getParcelableArrayListExtra(getString(R.string.list));
                if (filters != null && filters.size() > 0) {
                    boolean filterApplied = false;
                    // Filters count as applied when any facet has at least one selected value. For
                    // example, [color with 0 selected, size with 2 selected] gives true, and
                    // [color with 0] gives false.
                    for (int i = 0; i < filters.size(); i++) {
                        if (filters.get(i).getValues_selected_count() > 0) {
                            filterApplied = true;
                            break;
                        }
                    }
                    filtersApplied = filterApplied;
                } else {
                    filtersApplied = false;
                }
                // The restart clears the products and cursor, cancels in-flight requests and
                // searches with the new facets. While filtersApplied is true, the reply's facets
                // will not overwrite these choices.
                searchProgress.setVisibility(View.VISIBLE);
                productList.setVisibility(View.GONE);
                loadCategoryContainer.setVisibility(View.INVISIBLE);
                clearProducts();
                cancelSearchRequests();
                searchProducts();
                footerEndText.setVisibility(View.GONE);
                updateSortIconColor();
            } else {
                // No filter list came back: with no facets left, the filter state is reset.
                if (filters == null || filters.size() == 0) {
                    filtersApplied = false;
                    updateSortIconColor();
                }
                if (sortTriggered) {
                    searchProgress.setVisibility(View.VISIBLE);
                    productList.setVisibility(View.GONE);
                    loadCategoryContainer.setVisibility(View.INVISIBLE);
                    clearProducts();
                    cancelSearchRequests();
                    searchProducts();
                    footerEndText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The sort icon takes the selected color while a sort order or applied filters are active, and
     * the normal icon color otherwise.
     */
    private void updateSortIconColor() {
        try {
            boolean isSet = false;
            if (!TextUtils.isEmpty(sortOrder) || filtersApplied) {
                isSet = true;
            }
            if (isSet) {
                sortIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.sort_filter_selected_text_color));
            } else {
                sortIcon.setColorFilter(priceUtil.getIconColor());
            }
        } catch (Exception ex) {

        }
    }

    /**
     * These CartHost callbacks have empty bodies; cart updates reach the list through the what 9
     * replies handled in handleRequestResult.
     */
    @Override
    public void onCartMessage(String message, String cartItemCount) {

    }

    @Override
    public void onCartAction(String objectAction, String objectSubType, ConfigModel configModel) {

    }

    @Override
    public void onCartEvent(String objectAction, Bundle bundle) {

    }

    @Override
    public void onCartRefresh() {

    }

    @Override
    public void onCartClosed() {

    }

    /**
     * Click handler for add-to-cart icons, buttons and stepper plus buttons. The product position
     * comes from the clicked view's tag. Products with only the default option are added directly
     * (request 9). Products with real options are first fetched in full and then shown in
     * VariantChooserFragment.
     */
    class AddToCartClickListener implements View.OnClickListener {
        /**
         * The cart quantity captured when the stepper was bound. It is used only when checkOptions
         * is false.
         */
        private int quantity;
        /**
         * True for plain add-to-cart controls, which look at the options. False for the stepper's
         * plus button, which always takes the direct path.
         */
        boolean checkOptions;


        public AddToCartClickListener(boolean checkOptions) {
            this.checkOptions = checkOptions;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }

        @Override
        public void onClick(View v) {
            Integer position = (Integer) v.getTag();
            if (position != null) {
                if (networkUtil.isConnected()) {
                    if (products != null) {
                        if (products.size() > 0) {
                            final ProductModel product = products.get(position);

                            AnalyticsLogger.log(logTag + "product_action_LinearLayout-AddToCartClickListener-id-" + product.getProduct_id());


                            // Builds one "name : value" line for each option of the first variant,
                            // pairing product option j with variant option j. When the label
                            // contains the default title value, the product is treated as having
                            // no real options.
                            String optionLabel = "";

                            if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                                Variant variant = (Variant) product.getVariantList().get(0);

                                ArrayList<ProductOptions> productOptions = product.getOptionList();
                                ArrayList<ProductOptions> variantOptions = variant.getOptionList();

                                if (variantOptions != null && productOptions != null) {
                                    if (variantOptions.size() > 0 && productOptions.size() > 0) {
                                        for (int j = 0; j < variantOptions.size(); j++) {
                                            optionLabel += "\n" + productOptions.get(j).getName() + " : " + variantOptions.get(j).getName();
                                        }
                                    }
                                }

                            }

                            // The stepper skips the option check by forcing the default label.
                            if (!checkOptions) {
                                optionLabel = getResources().getString(R.string.default_title_value);
                            }

                            if (optionLabel.contains(getResources().getString(R.string.default_title_value))) {

                                // With subscriptions enabled, a single in-stock variant with a
                                // selling plan opens the variant chooser so a plan can be picked,
                                // instead of adding to the cart directly.
                                if (hasSubscription() && product.getVariantList().size() == 1 && !product.isOutOfStock
                                        && ((Variant) product.getVariantList().get(0)).getVariantSubscriptionPlanModel() != null) {
                                    VariantChooserFragment variantChooserFragment = new VariantChooserFragment();
                                    Bundle bdl = new Bundle();
                                    bdl.putParcelable("TAG", product);
                                    bdl.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                                    variantChooserFragment.setArguments(bdl);
                                    variantChooserFragment.show(getActivity().getSupportFragmentManager(), variantChooserFragment.getTag());

                                } else {
                                    // The progress dialog stays up until handleRequestResult
                                    // receives the host's reply.
                                    progressDialog.setMessage(getResources().getString(R.string.please_wait));
                                    progressDialog.show();

                                    int quantity = 1;

                                    ShoppingCartItem shoppingItem = new ShoppingCartItem();
                                    shoppingItem.setAvailableForSale(true);
                                    shoppingItem.setProduct(product);
                                    shoppingItem.setQuantity(quantity);
                                    shoppingItem.setVariantIndex(0);
                                    shoppingItem.setVariant_id(((Variant) product.getVariantList().get(0)).getVariants_Id());
                                    Bundle data = new Bundle();

                                    data.putString("TAG", getString(R.string.add));

                                    // From the stepper with items already in the cart, the request
                                    // becomes an update with ID set to the current quantity plus
                                    // one. For example, with 2 in the cart, tapping plus sends ID
                                    // 3 with item quantity 2.
                                    if (!checkOptions) {
                                        if (this.quantity > 0) {
                                            quantity = this.quantity;
                                            shoppingItem.setQuantity(quantity);
                                            data.putString("TAG", getString(R.string.tag_update));
                                            data.putInt("ID", quantity + 1);
                                        }
                                    }

                                    data.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_search));
                                    data.putParcelable(getString(R.string.cart_item), shoppingItem);
                                    data.putInt("product_position", position);


                                    // Request 9 is a cart change. The host replies with what 9,
                                    // and handleRequestResult refreshes the rows.
                                    sendToActivity(9, data);
                                }

                            } else {

                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                // Out-of-stock products with options only get a message and no
                                // detail fetch.
                                if (product.isOutOfStock) {
                                    showMessage(getString(R.string.no_quantity));
                                } else {
                                    // The full product, including its options, is fetched with the
                                    // metafield identifiers. If options come back, the fetched
                                    // model replaces the list entry at the same position before
                                    // the chooser opens, so later binds use the complete model.
                                    ConfigModel configModel = new ConfigModel();
                                    configModel.object1 = metafields;
                                    productHelper.fetchProductDetails(activity.getApplicationContext(), product, configModel, getString(R.string.tag_analytics_plp), new TaskCallback() {
                                        @Override
                                        public void onTaskCompleted(Object arg) {

                                            if (waitDialog != null || waitDialog.isShowing()) {
                                                waitDialog.dismiss();
                                            }
                                            if (arg != null && arg instanceof ProductModel) {
                                                ProductModel finalProductModel = (ProductModel) arg;
                                                finalProductModel.setIsAllDetailsAvailable(true);
                                                if (finalProductModel.getOptionList() != null && finalProductModel.getOptionList().size() > 0) {
                                                    products.remove(product);
                                                    products.add(position, finalProductModel);
                                                    VariantChooserFragment variantChooserFragment = new VariantChooserFragment();
                                                    Bundle bdl = new Bundle();
                                                    bdl.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                                                    bdl.putParcelable("TAG", finalProductModel);
                                                    bdl.putString("SOURCE PAGE", getString(R.string.tag_analytics_search));
                                                    variantChooserFragment.setArguments(bdl);
                                                    variantChooserFragment.show(activity.getSupportFragmentManager(), variantChooserFragment.getTag());
                                                }
                                            }
                                        }

                                        @Override
                                        public void onTaskFailed(Object arg0) {
                                            if (waitDialog != null || waitDialog.isShowing()) {
                                                waitDialog.dismiss();
                                            }
                                        }
                                    });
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
     * Adapter for one suggestion block. When type is "keywords" it reads the keyword list; any
     * other type reads the category list, and the unused list may be null. Keyword rows search for
     * the tapped keyword, and category rows open that category's product list.
     */
    public class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.SuggestionViewHolder> {
        private List<String> keywords;
        private List<CategoryModel> categories;
        private LayoutInflater inflater;

        private String type = "";

        SuggestionAdapter(Context context, List<String> keywords, String type, List<CategoryModel> categories) {
            inflater = LayoutInflater.from(context);
            this.keywords = keywords;
            this.type = type;
            this.categories = categories;
        }


        @Override
        public SuggestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (type.equals("keywords")) {
                view = inflater.inflate(R.layout.list_item_keyword, parent, false);
                SuggestionViewHolder goodWaterViewHolder = new SuggestionViewHolder(view);
                return goodWaterViewHolder;
            } else {
                view = inflater.inflate(R.layout.list_item_category, parent, false);
                SuggestionViewHolder goodWaterViewHolder = new SuggestionViewHolder(view);
                return goodWaterViewHolder;
            }
        }

        @Override
        public void onBindViewHolder(SuggestionViewHolder holder, int position) {
            // Keywords are rendered as HTML text.
            if (type.equals("keywords")) {
                final String keyword = keywords.get(position);
                holder.title.setText(Html.fromHtml(keyword));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Tapping the keyword already in the box does nothing. Otherwise
                            // setText runs the text watcher, which clears results and schedules
                            // the debounced search, and the search is also started right away
                            // after cancelling pending requests.
                            if (!searchEdit.getText().toString().equalsIgnoreCase(keyword)) {
                                searchEdit.setText(keyword);
                                AnalyticsLogger.log(logTag + "Keyword-setOnClickListener" + keyword);
                                if (networkUtil.isConnected()) {
                                    searchEdit.setSelection(searchEdit.getText().length());
                                    cancelSearchRequests();
                                    keywordSearch = true;
                                    searchProducts();
                                } else {
                                    showMessage(getString(R.string.check_internet));
                                }
                            }
                        } catch (Exception e) {
                            keywordSearch = false;
                        }
                    }
                });
            } else {
                final CategoryModel category = categories.get(position);
                holder.title.setText(category.getCategory_name());
                holder.arrow.setVisibility(View.VISIBLE);
                // Every row but the last shows a divider.
                if (categories.size() - 1 > position) {
                    holder.divider.setVisibility(View.VISIBLE);
                } else {
                    holder.divider.setVisibility(View.GONE);
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens ProductActivity for the category, passing its id, name and model,
                        // and sends category analytics first.
                        if (networkUtil.isConnected()) {
                            AnalyticsLogger.log(logTag + "Category-setOnClickListener" + category.getCategory_name());

                            eventLogger.sendCategoryAnalytics(activity.getApplicationContext(), category, null);
                            Intent intent = new Intent(activity.getApplicationContext(), ProductActivity.class);
                            intent.putExtra("ID", category.getCategory_id());
                            intent.putExtra(getString(R.string.title), category.getCategory_name());
                            intent.putExtra(getString(R.string.categorymodel), category);
                            startActivity(intent);
                        } else {
                            showMessage(getString(R.string.check_internet));
                        }

                    }
                });
            }

        }

        @Override
        public int getItemCount() {
            if (type.equals("keywords")) {
                return keywords.size();
            } else {
                return categories.size();
            }
        }

        public class SuggestionViewHolder extends RecyclerView.ViewHolder {
            TextView title;
            ImageView arrow;
            View divider;

            SuggestionViewHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.txtListItem);
                arrow = itemView.findViewById(R.id.ic_arrow);
                divider = itemView.findViewById(R.id.list_divder);
            }
        }
    }


    /**
     * Header rows in the search_v1.1 list. They only wrap the prebuilt keyword, category and title
     * views from onCreateView.
     */
    public class TitleViewHolder extends RecyclerView.ViewHolder {
        public TitleViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class CategoryHeaderViewHolder extends RecyclerView.ViewHolder {
        public CategoryHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class KeywordHeaderViewHolder extends RecyclerView.ViewHolder {
        public KeywordHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * Builds the result rows. In the search_v1.1 list, positions 0 to 2 are the keyword, category
     * and title headers, then come the products offset by extraItems, then the footer. In the
     * grid, products start at 0 and the footer spans both columns. Row contents depend on
     * gridLayoutId, the image config and the product_actions_search setting.
     */
    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context context;
        private final View footerContainer;
        private final int spanSize = 1;
        private String productActions;
        private Picasso imageLoader;


        private Bitmap likeBitmap, likeHoverBitmap;

        public ProductAdapter(View footerContainer, Context context) {
            likeBitmap = null;
            likeHoverBitmap = null;
            this.context = context;
            this.footerContainer = footerContainer;
            imageLoader = ImageLoaderFactory.get(context);
            likeBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon);
            likeHoverBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon_hover);
            // A JSON array of action entries (type, layout_id, and optionally position and theme),
            // read once per adapter. It is parsed again on every bind.
            productActions = prefs.getString(getString(R.string.product_actions_search), "");
        }


        /**
         * The footer sits right after the products and header slots. For example, 10 products with
         * extraItems 3 put the footer at 13. With no products, position 0 is treated as full span.
         */
        public boolean isFullSpanPosition(int position) {
            if (products != null && products.size() > 0) {
                return position == (products.size() + extraItems);
            } else {
                return position == 0;
            }
        }


        public boolean isHeaderPosition(int position) {
            return position == 0;
        }

        public boolean isBannerPosition(int position) {
            return position == 1;
        }

        public boolean isCategoryPosition(int position) {
            return position == 2;
        }

        /**
         * View types: 1, 2 and 3 are the keyword, category and title headers (search_v1.1 only,
         * checked first); 5 is the footer; 4 is a product.
         */
        @Override
        public int getItemViewType(int position) {
            if (!TextUtils.isEmpty(searchLayoutId) && searchLayoutId.equalsIgnoreCase("search_v1.1")) {
                if (isHeaderPosition(position)) {
                    return 1;
                } else if (isBannerPosition(position)) {
                    return 2;
                } else if (isCategoryPosition(position)) {
                    return 3;
                }
            }
            if (isFullSpanPosition(position)) {
                return 5;
            } else {
                return 4;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case 5:
                    return new ProductAdapter.FooterViewHolder(footerContainer);
                case 4:
                    View itemView;
                    int width = -1, height = -1;
                    // The grid picks the item layout and image size from the image config's view
                    // type, and gridLayoutId "2" always gets product_grid_item_2. Width and height
                    // stay -1 for other view types, which keeps the XML sizes.
                    if (TextUtils.isEmpty(searchLayoutId) || !searchLayoutId.equalsIgnoreCase("search_v1.1")) {
                        if (imageConfig != null) {
                            String viewType1 = imageConfig.getImage_view_type();
                            switch (viewType1) {
                                case "square":
                                    // Square images are halfWidthPx wide and 2.5 item margins
                                    // shorter. For example, 240 px wide with an 8 px margin gives
                                    // 240 × 220.
                                    width = halfWidthPx;
                                    height = width - (int) (getResources().getDimension(R.dimen.item_margin) * 2.5);
                                    if (gridLayoutId.equals("2")) {
                                        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);

                                    } else {
                                        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_1, null);
                                    }
                                    break;
                                case "vertical":
                                    width = halfWidthPx;
                                    // Vertical images are one and a half times the width, less 2.5
                                    // margins. For example, a width of 240 and an 8 px margin give
                                    // 360 − 20 = 340 px.
                                    height = (int) (halfWidthPx * 1.5) - (int) (getResources().getDimension(R.dimen.item_margin) * 2.5);
                                    if (gridLayoutId.equals("2")) {
                                        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);

                                    } else {
                                        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_1, null);
                                    }
                                    break;
                                default:
                                    if (gridLayoutId.equals("2")) {
                                        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);

                                    } else {
                                        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, null);
                                    }
                                    break;
                            }
                        } else {

                            if (gridLayoutId.equals("2")) {
                                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);

                            } else {
                                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, null);
                            }
                        }
                    } else {
                        // In the search_v1.1 list, both square and vertical images use a square of
                        // the product_listitem_width dimension.
                        if (imageConfig != null) {
                            String viewType1 = imageConfig.getImage_view_type();
                            switch (viewType1) {
                                case "square":
                                    width = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                    height = width;
                                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item_1, null, false);
                                    break;
                                case "vertical":
                                    width = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                    height = width * 1;
                                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item_1, null, false);
                                    break;
                                default:
                                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item, null, false);
                                    break;
                            }
                        } else {
                            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item, null, false);
                        }
                    }

                    ProductAdapter.ProductViewHolder listItemHolder = new ProductAdapter.ProductViewHolder(itemView, width, height);

                    return listItemHolder;
                case 2:
                    return new CategoryHeaderViewHolder(categoryView);
                case 1:
                    return new KeywordHeaderViewHolder(keywordView);
                case 3:
                    return new TitleViewHolder(titleView);

            }

            return null;

        }

        /**
         * Binds product rows only; the header and footer rows are prebuilt views. The labelled
         * blocks let a row stop early without leaving the try, for example when binding is off, or
         * after a banner, or after price in the search_v1.1 list.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder absHolder, int position) {
            int viewType = absHolder.getItemViewType();

            switch (viewType) {

                case 4:
                    actualBindView:
                    try {
                        if (!TextUtils.isEmpty(searchLayoutId) && searchLayoutId.equalsIgnoreCase("search_v1.1")) {
                            // Shifts past the header rows. For example, with extraItems 3,
                            // position 3 binds products[0].
                            position = position - extraItems;
                        }
                        if (!bindEnabled)
                            break actualBindView;
                        final ProductAdapter.ProductViewHolder holder = (ProductAdapter.ProductViewHolder) absHolder;
                        final ProductModel product = products.get(position);
                        boolean addCart = false;
                        // Promo banners and shop-the-look cards apply only to the grid with a
                        // layout id set. getProductBanner's object1 marks a banner; a null object4
                        // means a promo banner, shop_the_look means a look card, and any other
                        // value falls back to the normal card.
                        if (TextUtils.isEmpty(searchLayoutId) || searchLayoutId.equalsIgnoreCase("search_v1.1")) {
                            addCart = true;
                        } else {
                            ConfigModel configModel = helper.getProductBanner(activity, product);
                            if (configModel.object1 != null) {

                                if (configModel.object4 == null) {
                                    holder.gridItemLayout.setVisibility(View.GONE);
                                    holder.promoBannerLayout.setVisibility(View.VISIBLE);
                                    if (holder.shopTheLookButton != null) {
                                        holder.shopTheLookButton.setVisibility(View.GONE);
                                    }
                                    helper.loadPromoBanner(activity, configModel, product, holder.promoBannerLayout, holder.promoBannerImage, holder.promoBannerProgress, halfWidthPx, imageLoader);
                                } else if (configModel.object4.toString().equalsIgnoreCase("shop_the_look")) {
                                    holder.gridItemLayout.setVisibility(View.GONE);
                                    holder.shopTheLookLayout.setVisibility(View.VISIBLE);
                                    if (holder.shopTheLookButton != null) {
                                        holder.shopTheLookButton.setVisibility(View.VISIBLE);
                                    }
                                    helper.loadShopTheLook(activity, configModel, product, holder.shopTheLookLayout, holder.shopTheLookImage, holder.shopTheLookProgress, halfWidthPx, imageLoader);

                                } else {
                                    addCart = true;
                                }

                            } else {
                                addCart = true;
                            }

                        }
                        // a promo banner or shop-the-look card replaces the product card
                        if (!addCart)
                            break actualBindView;
                        // Holders are recycled, so a row that showed a banner earlier must be
                        // switched back to the product card.
                        try {
                            if (holder.shopTheLookButton != null) {
                                holder.shopTheLookButton.setVisibility(View.VISIBLE);
                            }
                            holder.gridItemLayout.setVisibility(View.VISIBLE);

                            holder.shopTheLookLayout.setVisibility(View.GONE);
                            holder.promoBannerLayout.setVisibility(View.GONE);
                        } catch (Exception ex) {

                        }

                        // Out-of-stock products get a faded image and the out-of-stock label. Both
                        // are reset otherwise, because holders are reused.
                        if (product.isOutOfStock()) {
                            holder.productImage.setAlpha(0.5f);
                            holder.outOfStockText.setVisibility(View.VISIBLE);
                        } else {
                            holder.productImage.setAlpha(1.0f);
                            holder.outOfStockText.setVisibility(View.GONE);
                        }
                        if (!TextUtils.isEmpty(product.getTitle())) {
                            holder.titleText.setText(Html.fromHtml(product.getTitle()));
                        } else {
                            holder.titleText.setText("");
                        }
                        priceUtil.applyTitleStyle(product, holder.titleText);

                        // The review views are passed to loadReviews inside a ConfigModel, with
                        // the product id set as the review text's tag beforehand.
                        if (reviews != null) {
                            try {
                                holder.reviewText.setTag(product.getProduct_id());
                                ConfigModel configModel = new ConfigModel();
                                configModel.object3 = holder.reviewText;
                                configModel.object4 = holder.ratingBar;
                                productHelper.loadReviews(activity.getApplicationContext(), product, reviews, configModel);
                            } catch (Exception ex) {

                            }
                        }


                        productHelper.showAdditionalLabels(context, getString(R.string.tag_analytics_search), holder.additionalLabelLayout, null, product, gridLayoutId, contentAlignment);
                        loadImage(imageLoader, holder.productImage, holder.imageProgress, product.getImageInfo());
                        // Strike-through is added to the compare-at price text on every bind;
                        // OR-ing in the flag keeps the existing paint flags.
                        holder.mrpText.setPaintFlags(holder.mrpText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                        applyToProduct:
                        try {
                            // Corner containers exist only in product_grid_item_2. They are
                            // emptied first because addView below would otherwise pile up views on
                            // reused holders.
                            if (holder.bottomLeftLayout != null) {
                                holder.bottomLeftLayout.removeAllViews();
                                holder.bottomRightLayout.removeAllViews();
                                holder.topRightLayout.removeAllViews();
                                holder.topLeftLayout.removeAllViews();

                            }
                            // Prices, discounts and stickers come from the first variant only.
                            if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                                Variant variant = (Variant) product.getVariantList().get(0);
                                try {
                                    applyStickers(holder.stickerLayout, holder.stickerImage, holder.stickerTitle, variant, product, holder.productImage, holder.stickerProgress);
                                } catch (Exception ignored) {

                                }

                                float price = variant.getPrice();

                                if (TextUtils.isEmpty(searchLayoutId) || !searchLayoutId.equalsIgnoreCase("search_v1.1")) {
                                    if (showPrice) {
                                        if (!TextUtils.isEmpty(platform)) {
                                            if (platform.equals("shopify")) {
                                                holder.priceText.setText(priceUtil.formatPrice(String.valueOf(price), "product.price"));
                                            } else {
                                                holder.priceText.setText(priceUtil.formatPrice(String.valueOf(price), "product.price"));
                                            }
                                        } else {
                                            holder.priceText.setText(priceUtil.formatPrice(String.valueOf(price), "product.price"));
                                        }

                                    } else {
                                        holder.priceText.setVisibility(View.GONE);
                                    }
                                } else {
                                    holder.priceText.setText(priceUtil.formatPrice(String.valueOf(price), "product.price"));
                                }


                                // A positive total discount shows the percentage, the discounted
                                // price and the compare-at price. The percentage setting is read
                                // again from AppConfig at each bind.
                                float totalDiscount = variant.getTotal_discount();
                                if (totalDiscount > 0) {
                                    if (AppConfig.configModel.percentageConfigJsonObject != null && !AppConfig.configModel.percentageConfigJsonObject.isNull("show"))
                                        showPercentage = AppConfig.configModel.percentageConfigJsonObject.getBoolean("show");
                                    if (!TextUtils.isEmpty(searchLayoutId) && searchLayoutId.equalsIgnoreCase("search_v1.1")) {
                                        holder.priceText.setText(priceUtil.formatPrice(String.valueOf(price), "product.price"));
                                    } else {
                                        if (showPrice) {
                                            holder.priceText.setText(priceUtil.formatPrice(String.valueOf(price), "product.price"));
                                        } else {
                                            holder.priceText.setVisibility(View.GONE);
                                        }
                                    }

                                    // In the search_v1.1 list, the percentage text is always
                                    // shown, with the original price shown only when it is
                                    // positive.
                                    if ((showPercentage) && (!TextUtils.isEmpty(searchLayoutId) && searchLayoutId.equalsIgnoreCase("search_v1.1"))) {
                                        productHelper.setDiscountedPrice(activity, holder.priceText, variant, product);
                                        String percentage = priceUtil.formatPercentage(String.valueOf(totalDiscount));
                                        holder.discountPercentText.setVisibility(View.VISIBLE);
                                        holder.discountPercentText.setText(String.format(getString(R.string.msg_percentage_off), percentage));
                                        float originalPrice = variant.getOriginal_price();
                                        if (originalPrice > 0) {
                                            productHelper.setDiscountedPrice(activity, holder.priceText, variant, product);
                                            holder.mrpText.setVisibility(View.VISIBLE);
                                            holder.mrpText.setText(priceUtil.formatPrice(String.valueOf(originalPrice), "product.compare_at_price"));
                                        } else {

                                            holder.mrpText.setVisibility(View.GONE);
                                        }
                                    } else {
                                        // Grid layout "1" uses the card's own percentage text.
                                        // Layout "2" instead inflates a badge into the corner
                                        // named by discount_percentage.position in the grid
                                        // config; an unknown position adds no badge.
                                        if ((showPercentage) && (!gridLayoutId.equals("2") && holder.discountPercentText != null)) {
                                            String percentage = priceUtil.formatPercentage(String.valueOf(totalDiscount));
                                            holder.discountPercentText.setVisibility(View.VISIBLE);
                                            holder.discountPercentText.setText(String.format(context.getString(R.string.msg_percentage_off), percentage));
                                        } else if (gridLayoutId.equals("2") && (showPercentage && AppConfig.configModel.gridConfigJsonObject.has("discount_percentage"))) {
                                            JSONObject discountPercentageObject = AppConfig.configModel.gridConfigJsonObject.getJSONObject("discount_percentage");
                                            if (discountPercentageObject.has("position")) {
                                                View discountView = LayoutInflater.from(context).inflate(R.layout.discount_textview, null);
                                                TextView discountText = discountView.findViewById(R.id.txt_discount_percent);
                                                String percentage = priceUtil.formatPercentage(String.valueOf(totalDiscount));
                                                discountText.setText(String.format(context.getString(R.string.msg_percentage_off), percentage));
                                                String discountPosition = discountPercentageObject.getString("position");
                                                switch (discountPosition) {
                                                    case "bottom-right":
                                                        if (holder.bottomRightLayout != null) {
                                                            holder.bottomRightLayout.addView(discountView);
                                                        }
                                                        break;
                                                    case "bottom-left":
                                                        if (holder.bottomLeftLayout != null) {
                                                            holder.bottomLeftLayout.addView(discountView);
                                                        }
                                                        break;

                                                    case "top-left":
                                                        if (holder.topLeftLayout != null) {
                                                            holder.topLeftLayout.addView(discountView);
                                                        }
                                                        break;
                                                    case "top-right":
                                                        if (holder.topRightLayout != null) {
                                                            holder.topRightLayout.addView(discountView);
                                                        }
                                                        break;

                                                }
                                            }

                                        }
                                        // The compare-at price needs both the showOriginalPrice
                                        // setting and a positive original price.
                                        float originalPrice = variant.getOriginal_price();
                                        if (showOriginalPrice) {
                                            if (originalPrice > 0) {
                                                productHelper.setDiscountedPrice(activity, holder.priceText, variant, product);

                                                holder.mrpText.setVisibility(View.VISIBLE);
                                                holder.mrpText.setText(priceUtil.formatPrice(String.valueOf(originalPrice), "product.compare_at_price"));
                                            } else {
                                                holder.mrpText.setVisibility(View.GONE);
                                            }

                                        } else {
                                            holder.mrpText.setVisibility(View.GONE);
                                        }


                                    }
                                } else {
                                    // Without a discount, the percentage text is INVISIBLE rather
                                    // than GONE, so it keeps its space in the card.
                                    holder.mrpText.setVisibility(View.GONE);
                                    if (holder.discountPercentText != null)
                                        holder.discountPercentText.setVisibility(View.INVISIBLE);
                                }
                            }

                            // Action controls exist only in the grid. The search_v1.1 list stops
                            // binding after prices.
                            if (!TextUtils.isEmpty(searchLayoutId) && searchLayoutId.equalsIgnoreCase("search_v1.1")) {
                                break applyToProduct;
                            }
                            try {
                                holder.actionLayout.removeAllViews();

                                if (!TextUtils.isEmpty(productActions)) {
                                    boolean gridLayoutId3 = gridLayoutId.equals("2");

                                    JSONArray actionArray = new JSONArray(productActions);
                                    LayoutInflater inflater = getLayoutInflater();
                                    for (int index = 0; index < actionArray.length(); index++) {
                                        JSONObject actionObject = actionArray.getJSONObject(index);
                                        String type = actionObject.getString("type");
                                        boolean showAction = false;
                                        String layoutId = actionObject.getString("layout_id");
                                        // layout_id "1" adds one icon per entry: favourite, share
                                        // or add to cart. Unknown types still inflate a view but
                                        // do not add it.
                                        if (layoutId.equals("1")) {
                                            View itemView = inflater.inflate(R.layout.product_action_item, null);
                                            if (gridLayoutId3) {
                                                itemView = inflater.inflate(R.layout.product_action_item_2, null);
                                            }
                                            ImageView actionIcon = itemView.findViewById(R.id.product_action_item_imgView);
                                            // The heart state comes from the wishlist index at
                                            // bind time: -1 means not in the wishlist, and any
                                            // other value shows the filled heart. If the decoded
                                            // bitmaps are missing, a drawable is used instead.
                                            if (type.equals(getString(R.string.product_action_fav))) {
                                                int position2 = wishListHelper.getWishListIndex(product);
                                                Bitmap iconResource;

                                                if (position2 != -1) {
                                                    iconResource = likeHoverBitmap;
                                                } else {
                                                    iconResource = likeBitmap;
                                                }
                                                if (iconResource != null) {
                                                    actionIcon.setImageBitmap(iconResource);
                                                } else {
                                                    actionIcon.setImageResource(R.drawable.fav);
                                                }

                                                // Both branches send request 10 with the product and
                                                // its first variant id; the reply comes back as what
                                                // 10. When login is required and the user or
                                                // customer is missing, LoginActivity opens instead
                                                // with request code 900.
                                                itemView.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        if (((AppConfig.WishlistSettings) null).loginRequired) {

                                                            if (networkUtil.isConnected()) {

                                                                if (Utility.getInstance(context).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                                                                    if (position2 != -1) {
                                                                        showMessage(getResources().getString(R.string.remove_from_wishlist));
                                                                    } else {
                                                                        showMessage(getResources().getString(R.string.adding_to_wishlist));
                                                                    }
                                                                    Bundle data = new Bundle();
                                                                    data.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_search));
                                                                    data.putString("TAG", getString(R.string.add));
                                                                    data.putParcelable(getString(R.string.wish_list), product);
                                                                    try {
                                                                        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                                                                            data.putString("VARIANT", ((Variant) product.getVariantList().get(0)).getVariants_Id());
                                                                        }
                                                                    } catch (Exception e) {

                                                                    }
                                                                    sendToActivity(10, data);
                                                                } else {
                                                                    Intent intentLogin = new Intent(getActivity(), LoginActivity.class);
                                                                    intentLogin.putExtra("is_guest_login", false);
                                                                    intentLogin.putExtra("isFromPlaceOrder", true);
                                                                    intentLogin.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_pdp));
                                                                    startActivityForResult(intentLogin, 900);
                                                                    getActivity().overridePendingTransition
                                                                            (R.anim.shopify_right_in, R.anim.shopify_left_out);
                                                                }
                                                            } else {
                                                                showMessage(getString(R.string.internet_unavailble));

                                                            }
                                                        } else {

                                                            AnalyticsLogger.log(logTag + "product_action_LinearLayout-WishListClickListener-id-" + product.getProduct_id());
                                                            int position2 = wishListHelper.getWishListIndex(product);
                                                            if (position2 != -1) {
                                                                showMessage(getResources().getString(R.string.remove_from_wishlist));
                                                            } else {
                                                                showMessage(getResources().getString(R.string.adding_to_wishlist));
                                                            }
                                                            Bundle data = new Bundle();
                                                            data.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_search));
                                                            data.putString("TAG", getString(R.string.add));
                                                            data.putParcelable(getString(R.string.wish_list), product);
                                                            try {
                                                                if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                                                                    data.putString("VARIANT", ((Variant) product.getVariantList().get(0)).getVariants_Id());
                                                                }
                                                            } catch (Exception e) {

                                                            }
                                                            sendToActivity(10, data);
                                                        }
                                                    }
                                                });
                                                showAction = true;
                                            } else if (type.equals(getString(R.string.product_action_share))) {
                                                actionIcon.setImageResource(R.drawable.share);


                                                // Shares the title (the selected-language title when
                                                // multi-language is on) with a link. The link is the
                                                // deep-link host plus the product path and id when
                                                // deep linking is enabled, and the product URL
                                                // otherwise.
                                                itemView.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        AnalyticsLogger.log(logTag + "product_action_LinearLayout-ShareProductClickListener-id-" + product.getProduct_id());
                                                        String title = product.getTitle();
                                                        if (priceUtil.isMultiLanguageEnabled()) {
                                                            if (!TextUtils.isEmpty(product.product_selected_lang_title))
                                                                title = product.product_selected_lang_title;
                                                        }
                                                        Spanned subject;
                                                        subject = (TextUtils.isEmpty(title) ? Html.fromHtml(" ") : Html.fromHtml(title));

                                                        String messageShare;
                                                        if (AppConfig.config != null && AppConfig.config.is_deep_linking_enable()) {

                                                            messageShare = String.format(getString(R.string.product_share_message1), getString(R.string.app_name), subject)
                                                                    + getString(R.string.nextline) +
                                                                    getString(R.string.nextline) +
                                                                    getString(R.string.nextline) +
                                                                    getString(R.string.nextline) +
                                                                    getString(R.string.deep_link_host) +
                                                                    getString(R.string.deep_link_product_suburl) + product.getProduct_id();

                                                        } else {

                                                            messageShare = String.format(getString(R.string.product_share_message1), getString(R.string.app_name), subject)
                                                                    + getString(R.string.nextline) +
                                                                    getString(R.string.nextline) +
                                                                    getString(R.string.nextline) +
                                                                    getString(R.string.nextline) +
                                                                    product.getProductURL();

                                                        }


                                                        Intent share = new Intent(Intent.ACTION_SEND);
                                                        share.setType("text/plain");
                                                        share.putExtra(Intent.EXTRA_TEXT, messageShare);
                                                        startActivity(Intent.createChooser(share, "Sharing " + subject + " via " + getString(R.string.app_name)));
                                                        eventLogger.logProductShareAnalytics(activity, product, getString(R.string.tag_analytics_search));
                                                    }
                                                });
                                                showAction = true;
                                            } else if (type.equals(getString(R.string.product_action_addtocart))) {
                                                actionIcon.setImageResource(R.drawable.add_to_cart_icon_listing);


                                                itemView.setOnClickListener(new AddToCartClickListener(true));
                                                showAction = true;
                                            }
                                            // The last entry hides its divider, so no separator
                                            // trails the row.
                                            if (actionArray.length() - 1 == index) {
                                                TextView addToCartTextView = itemView.findViewById(R.id.product_action_item_divider);
                                                addToCartTextView.setVisibility(View.GONE);
                                            }
                                            // The position tag is what AddToCartClickListener
                                            // reads to find the product.
                                            itemView.setTag(position);
                                            if (showAction) {
                                                // Layout "2" puts small icons into the corner named
                                                // by the entry's position; with no position or an
                                                // unknown one, the icon is not added.
                                                if (!gridLayoutId3) {
                                                    holder.actionLayout.addView(itemView);
                                                } else {
                                                    TextView addToCartTextView = itemView.findViewById(R.id.product_action_item_divider);
                                                    addToCartTextView.setVisibility(View.GONE);

                                                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.wish_icon_small_size), (int) getResources().getDimension(R.dimen.wish_icon_small_size));
                                                    layoutParams.setMargins((int) getResources().getDimension(R.dimen.top_margin_3), (int) getResources().getDimension(R.dimen.top_margin_3), (int) getResources().getDimension(R.dimen.top_margin_3), (int) getResources().getDimension(R.dimen.top_margin_3));
                                                    actionIcon.setLayoutParams(layoutParams);
                                                    if (actionObject.has("position")) {
                                                        String position1 = actionObject.getString("position");
                                                        switch (position1) {
                                                            case "bottom-right":
                                                                if (holder.bottomRightLayout != null)
                                                                    holder.bottomRightLayout.addView(itemView);
                                                                break;
                                                            case "bottom-left":
                                                                if (holder.bottomLeftLayout != null)
                                                                    holder.bottomLeftLayout.addView(itemView);
                                                                break;

                                                            case "top-left":
                                                                if (holder.topLeftLayout != null) {
                                                                    holder.topLeftLayout.addView(itemView);
                                                                }
                                                                break;
                                                            case "top-right":
                                                                if (holder.topRightLayout != null)
                                                                    holder.topRightLayout.addView(itemView);
                                                                break;

                                                        }
                                                    }
                                                }
                                            }


                                        } else {
                                            // Any layout_id other than "1" clears the action row
                                            // first, so such an entry replaces whatever earlier
                                            // entries added to it.
                                            holder.actionLayout.removeAllViews();
                                            holder.actionLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                                            if (layoutId.equals("2")) {
                                                // layout_id "2" is a quantity stepper showing the
                                                // cart quantity of the first variant. The plus
                                                // button adds through AddToCartClickListener with
                                                // the current quantity, the count opens an edit
                                                // dialog, and the minus button lowers the count by
                                                // one.
                                                final int quantity = wishListHelper.getCartQuantity(product, 0);
                                                View qView = inflater.inflate(R.layout.product_action_grid_addtocart_layout_2, null);
                                                ImageView plusView = qView.findViewById(R.id.product_item_addtocart_plus);
                                                ImageView minusView = qView.findViewById(R.id.product_item_addtocart_minus);
                                                final TextView quantityView = qView.findViewById(R.id.product_item_addtocart_total_quantity);
                                                plusView.setTag(position);
                                                minusView.setTag(position);
                                                quantityView.setText(String.valueOf(quantity));

                                                AddToCartClickListener addToCartClickListener = new AddToCartClickListener(false);
                                                plusView.setOnClickListener(addToCartClickListener);
                                                addToCartClickListener.setQuantity(quantity);
                                                // The position is copied into a final local so the
                                                // dialog's click handler can use it.
                                                final int capturedPosition = position;
                                                quantityView.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        try {
                                                            final Dialog dialog = new Dialog(context);
                                                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                            dialog.setContentView(R.layout.dialog_edit_qty);
                                                            dialog.setCancelable(true);
                                                            final EditText updateQuantity = dialog.findViewById(R.id.editText_qty);
                                                            TextView qtyButton = dialog.findViewById(R.id.qty_dialog_button_submit);
                                                            dialog.show();
                                                            updateQuantity.setText(quantityView.getText().toString());
                                                            qtyButton.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    // An empty entry only shows a message. Any other
                                                                    // text is parsed as an integer, and a non-numeric
                                                                    // entry throws out of this click.
                                                                    if (!TextUtils.isEmpty(updateQuantity.getText().toString())) {
                                                                        Integer productPosition = capturedPosition;
                                                                        if (productPosition != null) {


                                                                            if (networkUtil.isConnected()) {
                                                                                final int newQuantity = Integer.parseInt(updateQuantity.getText().toString());

                                                                                dialog.dismiss();

                                                                                if (products != null) {
                                                                                    if (products.size() > 0) {
                                                                                        ProductModel product = products.get(productPosition);
                                                                                        ShoppingCartItem shoppingItem = new ShoppingCartItem();
                                                                                        shoppingItem.setProduct(product);
                                                                                        shoppingItem.setQuantity(newQuantity);
                                                                                        shoppingItem.setAvailableForSale(true);
                                                                                        shoppingItem.setSelling_plan_id("");
                                                                                        shoppingItem.setVariantIndex(0);
                                                                                        shoppingItem.setVariant_id(((Variant) product.getVariantList().get(0)).getVariants_Id());

                                                                                        Bundle data = new Bundle();

                                                                                        int variantIndex = wishListHelper.getCartItemIndex(shoppingItem);

                                                                                        // An index of -1 means the item is not in the cart
                                                                                        // yet, so it is sent as an add; when the bound
                                                                                        // quantity was already positive it is sent as an
                                                                                        // update instead. Note that the SOURCE PAGE extra
                                                                                        // here is the home analytics tag.
                                                                                        if (variantIndex == -1) {
                                                                                            if (quantity > 0) {
                                                                                                shoppingItem.setQuantity(quantity);
                                                                                                data.putString("TAG", getString(R.string.tag_update));
                                                                                                data.putInt("ID", newQuantity);
                                                                                            } else {
                                                                                                data.putString("TAG", getString(R.string.add));
                                                                                            }
                                                                                            data.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                                                                                            data.putParcelable(getString(R.string.cart_item), shoppingItem);
                                                                                            data.putString("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                                                                            data.putInt("product_position", productPosition);
                                                                                            sendToActivity(9, data);
                                                                                        } else {
                                                                                            // For an item already in the cart, a positive number
                                                                                            // is an update with ID set to the new quantity, and
                                                                                            // 0 is a delete for the current cart quantity. For
                                                                                            // example, with 3 in the cart: entering 5 sends
                                                                                            // update, quantity 3, ID 5; entering 0 sends delete,
                                                                                            // quantity 3.
                                                                                            if (newQuantity > 0) {
                                                                                                shoppingItem.setQuantity(quantity);
                                                                                                data.putString("TAG", getString(R.string.tag_update));
                                                                                                data.putInt("ID", newQuantity);
                                                                                            } else {
                                                                                                data.putString("TAG", getString(R.string.delete));
                                                                                                shoppingItem.setQuantity(wishListHelper.getCartQuantity(product, 0));
                                                                                            }
                                                                                            data.putInt("ID", newQuantity);

                                                                                            data.putBoolean("send_order_details", true);
                                                                                            data.putInt("product_position", productPosition);
                                                                                            data.putParcelable(getString(R.string.cart_item), shoppingItem);
                                                                                            sendToActivity(9, data);

                                                                                        }
                                                                                    }
                                                                                }


                                                                            } else {
                                                                                showMessage(getResources().getString(R.string.internet_unavailble));

                                                                            }

                                                                        }
                                                                    } else {
                                                                        showMessage(getString(R.string.cart_edit_quantity_empty));
                                                                    }

                                                                }
                                                            });
                                                        } catch (Exception e) {
                                                            e.getMessage();
                                                        }

                                                    }
                                                });

                                                minusView.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        try {
                                                            AnalyticsLogger.log(logTag + "product_action_LinearLayout-removeCartLayout");

                                                            // The minus button does nothing at 0. Otherwise it
                                                            // sends one less: with 4 shown it sends update ID 3
                                                            // and quantity 4, and with 1 shown it sends delete
                                                            // for the current cart quantity.
                                                            if (!quantityView.getText().toString().equals("0")) {
                                                                Integer position3 = (Integer) v.getTag();
                                                                if (position3 != null) {
                                                                    if (networkUtil.isConnected()) {
                                                                        int qty = Integer.parseInt(quantityView.getText().toString());
                                                                        int newQty = qty - 1;
                                                                        if (products != null) {
                                                                            if (products.size() > 0) {
                                                                                ProductModel product = products.get(position3);
                                                                                progressDialog.setMessage(getResources().getString(R.string.please_wait));
                                                                                progressDialog.show();

                                                                                ShoppingCartItem shoppingItem = new ShoppingCartItem();
                                                                                shoppingItem.setProduct(product);
                                                                                shoppingItem.setQuantity(qty);
                                                                                shoppingItem.setAvailableForSale(true);
                                                                                shoppingItem.setSelling_plan_id("");
                                                                                shoppingItem.setVariantIndex(0);
                                                                                shoppingItem.setVariant_id(((Variant) product.getVariantList().get(0)).getVariants_Id());


                                                                                Bundle data = new Bundle();


                                                                                if (newQty > 0) {
                                                                                    data.putString("TAG", getString(R.string.tag_update));
                                                                                    data.putInt("ID", newQty);
                                                                                } else {
                                                                                    data.putString("TAG", getString(R.string.delete));
                                                                                    shoppingItem.setQuantity(wishListHelper.getCartQuantity(product, 0));
                                                                                }

                                                                                data.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_search));
                                                                                data.putParcelable(getString(R.string.cart_item), shoppingItem);
                                                                                data.putInt("product_position", position3);
                                                                                sendToActivity(9, data);
                                                                            }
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


                                                holder.actionLayout.addView(qView);
                                            } else {
                                                // Other layout ids get an add-to-cart button,
                                                // optionally colored from the entry's theme.
                                                // Color.parseColor throws on a bad color; the catch
                                                // then ends action binding for this row.
                                                View qView = inflater.inflate(R.layout.product_action_grid_addtocart_button_layout, null);
                                                if (actionObject.has("theme")) {
                                                    JSONObject theme = actionObject.getJSONObject("theme");
                                                    RelativeLayout relativeLayout = qView.findViewById(R.id.product_item_main_relative_layout);
                                                    TextView addToCartView = qView.findViewById(R.id.product_item_addtocart_textView);
                                                    relativeLayout.setBackgroundColor(Color.parseColor(theme.getString("bg_color")));
                                                    addToCartView.setTextColor(Color.parseColor(theme.getString("title_color")));
                                                }
                                                qView.setTag(position);
                                                qView.setOnClickListener(new AddToCartClickListener(true));
                                                holder.actionLayout.addView(qView);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception ignored) {

                        }

                        // Tapping a row opens ProductDetailsActivity with the product and its
                        // first variant id, scaling up from the tapped view.
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AnalyticsLogger.log(logTag + "listItemHolder-setOnClickListener-id-" + product.getProduct_id());

                                Intent i = new Intent(context, ProductDetailsActivity.class);
                                i.putExtra("TAG", (Parcelable) product);
                                i.putExtra("ID", ((Variant) product.getVariantList().get(0)).getVariants_Id());
                                Bundle bndlanimation =
                                        ActivityOptions.makeScaleUpAnimation(v, 0,
                                                0, v.getWidth(),
                                                v.getHeight()).toBundle();
                                context.startActivity(i, bndlanimation);
                            }
                        });

                        // The holder is stored as the row's tag along with the bound product
                        // position.
                        holder.position = position;
                        holder.itemView.setTag(holder);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


            }
        }

        /**
         * Products plus the footer plus the header slots. For example, 10 products with extraItems
         * 3 give 14 rows, and an empty list gives 1 + extraItems.
         */
        @Override
        public int getItemCount() {
            if (products != null && products.size() > 0) {
                return products.size() + 1 + extraItems;
            } else {
                return 0 + 1 + extraItems;
            }
        }

        /**
         * Holds every view a product row may use. Fields for views missing from the chosen layout
         * stay null, which is why the bind code checks the corner layouts and discount text before
         * using them.
         */
        public class ProductViewHolder extends RecyclerView.ViewHolder {
            TextView priceText, mrpText, outOfStockText;
            Button addToCartButton;
            TextView titleText;
            ImageView productImage, videoPlayIcon, stickerImage;

            DotProgressBar imageProgress, stickerProgress;
            RatingBar ratingBar;
            LinearLayout gridItemLayout, topLeftLayout, topRightLayout, bottomLeftLayout, bottomRightLayout, stickerLayout, ratingLayout, additionalLabelLayout;

            int position;
            TextView discountPercentText, stickerTitle;
            View itemView;
            LinearLayout actionLayout;
            ImageView shareIcon;
            TextView reviewText;
            RelativeLayout promoBannerLayout;
            RelativeLayout shopTheLookLayout;
            TextView shopTheLookButton;
            ImageView promoBannerImage;
            ImageView shopTheLookImage;
            DotProgressBar promoBannerProgress;
            DotProgressBar shopTheLookProgress;


            /**
             * width and height are the image size from onCreateViewHolder, where -1 keeps the XML
             * sizes.
             */
            public ProductViewHolder(View itemView, int width, int height) {
                super(itemView);
                this.itemView = itemView;
                priceText = itemView.findViewById(R.id.txt_price_discounted);
                mrpText = itemView.findViewById(R.id.txt_price_mrp);


                ratingLayout = itemView.findViewById(R.id.product_review_ratingbar_LinearLayout);
                additionalLabelLayout = itemView.findViewById(R.id.layout_addtional_lable);

                // Grid cards find their banner and shop-the-look views here. List rows hide the
                // add-to-cart button and use their own title and image ids.
                if (TextUtils.isEmpty(searchLayoutId) || !searchLayoutId.equalsIgnoreCase("search_v1.1")) {
                    titleText = itemView.findViewById(R.id.txt_product_title);
                    productImage = itemView.findViewById(R.id.imageview_product);
                    shopTheLookLayout = itemView.findViewById(R.id.product_grid_item_shop_the_look_LinearLayout);
                    promoBannerLayout = itemView.findViewById(R.id.product_grid_item_promo_banner_LinearLayout);
                    shopTheLookButton = itemView.findViewById(R.id.btn_shopthelook);
                    promoBannerImage = itemView.findViewById(R.id.imageview_product_promo_banner);
                    shopTheLookImage = itemView.findViewById(R.id.imageview_product_shop_the_look);
                    promoBannerProgress = itemView.findViewById(R.id.product_grid_item_image_promo_banner_progressBar);
                    shopTheLookProgress = itemView.findViewById(R.id.product_grid_item_image_shop_the_look_progressBar);
                    gridItemLayout = itemView.findViewById(R.id.product_grid_item_LinearLayout);
                    if (gridLayoutId.equals("2")) {
                        topLeftLayout = itemView.findViewById(R.id.product_action_top_left_linearLayout);
                        topRightLayout = itemView.findViewById(R.id.product_action_top_right_linearLayout);
                        bottomLeftLayout = itemView.findViewById(R.id.product_action_bottom_left_linearLayout);
                        bottomRightLayout = itemView.findViewById(R.id.product_action_bottom_right_linearLayout);
                        FlowLayout flowLayout = itemView.findViewById(R.id.flow_layout_price);
                        // Any alignment other than "center" left-aligns the title, price and label
                        // rows and lays the price row out horizontally.
                        if (!contentAlignment.equals("center")) {


                            LinearLayout productNameLayout = itemView.findViewById(R.id.linear_layout_product_title);
                            LinearLayout productPriceLayout = itemView.findViewById(R.id.linear_layout_price);
                            productNameLayout.setGravity(Gravity.START);
                            productPriceLayout.setGravity(Gravity.START);
                            productPriceLayout.setOrientation(LinearLayout.HORIZONTAL);
                            flowLayout.setGravity(Gravity.START);
                            FlowLayout.LayoutParams layoutParams = (FlowLayout.LayoutParams) mrpText.getLayoutParams();
                            mrpText.setLayoutParams(layoutParams);

                            if (additionalLabelLayout != null) {
                                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                additionalLabelLayout.setLayoutParams(layoutParams2);
                                additionalLabelLayout.setGravity(Gravity.START);
                            }

                        } else {
                            flowLayout.setGravity(Gravity.CENTER);
                        }

                        // Layout "2" cards get an even top_margin_1 margin on all sides.
                        CardView linearLayout = itemView.findViewById(R.id.product_grid_item_cardview);
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins((int) getResources().getDimension(R.dimen.top_margin_1), (int) getResources().getDimension(R.dimen.top_margin_1), (int) getResources().getDimension(R.dimen.top_margin_1), (int) getResources().getDimension(R.dimen.top_margin_1));
                        linearLayout.setLayoutParams(layoutParams);

                        ratingLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                    }

                    // With a known image height, the look image and progress match it, and the
                    // promo banner image and layout are taller by the top_margin_80 and
                    // top_margin_60 dimensions.
                    if (height != -1) {
                        shopTheLookImage.getLayoutParams().height = height;
                        shopTheLookProgress.getLayoutParams().height = height;
                        promoBannerImage.getLayoutParams().height = height + (int) getResources().getDimension(R.dimen.top_margin_80);
                        promoBannerLayout.getLayoutParams().height = height + (int) getResources().getDimension(R.dimen.top_margin_60);
                    }

                } else {
                    addToCartButton = itemView.findViewById(R.id.btn_add_to_cart);
                    addToCartButton.setVisibility(View.GONE);
                    titleText = itemView.findViewById(R.id.txtView_product_name);
                    productImage = itemView.findViewById(R.id.imgView_product_image);

                }
                if (width != -1) {

                    productImage.getLayoutParams().width = width;
                    productImage.getLayoutParams().height = height;
                }


                imageProgress = itemView.findViewById(R.id.product_grid_item_image_progressBar);
                outOfStockText = itemView.findViewById(R.id.out_of_stock);

                actionLayout = itemView.findViewById(R.id.product_action_linearLayout);
                shareIcon = itemView.findViewById(R.id.imageview_share_icon);
                videoPlayIcon = itemView.findViewById(R.id.imageView_video_play);

                discountPercentText = itemView.findViewById(R.id.txt_discount_percent);
                ViewHelper.attachImageProgress(activity, productImage, imageProgress);

                stickerLayout = itemView.findViewById(R.id.layout_sticker);
                stickerImage = itemView.findViewById(R.id.pdp_image_sticker);
                stickerTitle = itemView.findViewById(R.id.txt_sticker_title);
                stickerProgress = itemView.findViewById(R.id.progressbar_pdp_image_sticker);
                reviewText = itemView.findViewById(R.id.product_review_TextView);
                ratingBar = itemView.findViewById(R.id.product_review_ratingbar);
            }
        }


        public class FooterViewHolder extends RecyclerView.ViewHolder {

            public FooterViewHolder(View itemView) {
                super(itemView);

            }
        }

    }


    /**
     * Routes host replies by message what: 4 is the network and wishlist sync result, 9 a cart
     * change, 10 a wishlist change and 12 the sort types. Anything else goes to the default
     * Handler.
     */
    private class SearchMessageHandler extends Handler {
        private SearchMessageHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    try {

                        handleNetworkResult(msg);
                        return;
                    } catch (Exception ignored) {
                        return;
                    }
                case 9:
                    SearchFragment.this.handleBundleMessage(msg);
                    return;
                case 10:
                    SearchFragment.this.handleWishlistResult(msg);
                    return;
                case 12:
                    SearchFragment.this.handleSortResult(msg);
                    return;

                default:
                    super.handleMessage(msg);
                    return;
            }
        }
    }

    /**
     * Reads the sticker list from the product_image_sticker preference and checks each shown
     * sticker's conditions against the product and variant through
     * productHelper.matchesConditions. A match shows the sticker layout, loads an image sticker if
     * there is one, then positions and sizes it. Invalid JSON returns before any positioning.
     */
    public void applyStickers(LinearLayout layout, ImageView imageView, TextView titleText, Variant variant, ProductModel product, ImageView productImageView, DotProgressBar progressBar) {
        // the first sticker whose conditions match the product is shown
        JSONObject matchedSticker = null;
        try {
            String stickerString = prefs.getString("product_image_sticker", "");
            if (!TextUtils.isEmpty(stickerString)) {
                JSONArray stickerArray = new JSONArray(stickerString);
                for (int i = 0; i < stickerArray.length(); i++) {
                    JSONObject jsonObject = stickerArray.getJSONObject(i);
                    if (jsonObject.has("show") && jsonObject.getBoolean("show")) {
                        if (!jsonObject.isNull("conditions")) {
                            JSONArray conditionsArray = jsonObject.getJSONArray("conditions");
                            // Stickers without conditions, or while no variant is given, are
                            // skipped and leave the layout as it was.
                            if (conditionsArray.length() > 0) {
                                if (variant != null) {
                                    ConfigModel configModel = new ConfigModel();
                                    configModel.object1 = variant;
                                    configModel.object2 = product;
                                    boolean showSticker = productHelper.matchesConditions(conditionsArray, configModel);
                                    if (showSticker) {
                                        layout.setVisibility(View.VISIBLE);
                                        titleText.setVisibility(View.GONE);
                                        layout.bringToFront();
                                        if (jsonObject.has("type")) {
                                            String type = jsonObject.getString("type");
                                            if (!TextUtils.isEmpty(type)) {
                                                if (type.equalsIgnoreCase("image")) {
                                                    String stickerUrl = jsonObject.getString("url");
                                                    if (!TextUtils.isEmpty(stickerUrl)) {
                                                        progressBar.setVisibility(View.VISIBLE);
                                                        ImageLoaderFactory.get(activity).load(stickerUrl).into(imageView, new Callback() {
                                                            @Override
                                                            public void onSuccess() {
                                                                imageView.setVisibility(View.VISIBLE);
                                                                progressBar.setVisibility(View.GONE);
                                                            }

                                                            @Override
                                                            public void onError() {
                                                                progressBar.setVisibility(View.GONE);
                                                            }
                                                        });


                                                    }
                                                }
                                            }
                                        }
                                        matchedSticker = jsonObject;
                                        break;


                                    } else {
                                        // A non-matching sticker hides the layout; a later
                                        // matching sticker shows it again.
                                        layout.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            return;
        }

        if (matchedSticker == null) {
            return;
        }

        // Position and size come from the matched sticker only, and a failure in either step is
        // contained.
        if (matchedSticker.has("position")) {
            try {
                String position = matchedSticker.getString("position");
                ViewHelper.positionSticker(layout, position, productImageView);
            } catch (Exception ex) {

            }
        }
        try {
            if (matchedSticker.has("image_layout")) {
                JSONObject msgLayout = matchedSticker.getJSONObject("image_layout");
                // Both sizes scale the product image width. For example, a width of 240 with
                // width_multiplier 0.3 gives 72 px, and height_multiplier 0.2 gives 48 px.
                double width = productImageView.getLayoutParams().width;
                if (msgLayout.has("width_multiplier")) {
                    double multiplier = msgLayout.getDouble("width_multiplier");
                    int widthPx = (int) (multiplier * width);
                    imageView.getLayoutParams().width = widthPx;
                }
                if (msgLayout.has("height_multiplier")) {
                    double multiplier = msgLayout.getDouble("height_multiplier");
                    int heightPx = (int) (width * multiplier);
                    imageView.getLayoutParams().height = heightPx;
                }
            }

        } catch (Exception ex) {
            AppLog.e("error", ex.getMessage());
        }

    }

    /**
     * Loads metafields for a page through productHelper, passing disposables. productsLoading
     * stays true until the load ends, so showSearchResults leaves searching set and paging waits.
     * On success the rows are rebound.
     */
    public void appendProducts(ArrayList<ProductModel> productList) {
        productsLoading = true;

        productHelper.loadMetafields(activity.getApplicationContext(), productList, disposables,
                showDefaultVariantOnly, false, metafields, new TaskCallback() {
                    @Override
                    public void onTaskCompleted(Object arg) {
                        if (productAdapter != null)
                            productAdapter.notifyDataSetChanged();
                        productsLoading = false;
                        searching = false;


                    }

                    @Override
                    public void onTaskFailed(Object arg0) {
                        productsLoading = false;
                        searching = false;


                    }
                });
    }


    /**
     * Same metafield load with the filtered flag passed as true. filtersAppending is cleared only
     * on success.
     */
    public void appendFilteredProducts(ArrayList<ProductModel> productList) {
        filtersAppending = true;
        productHelper.loadMetafields(activity.getApplicationContext(), productList, disposables,
                showDefaultVariantOnly, true, metafields, new TaskCallback() {
                    @Override
                    public void onTaskCompleted(Object arg) {
                        if (productAdapter != null)
                            productAdapter.notifyDataSetChanged();
                        filtersAppending = false;
                        filtersAppending = false;


                    }

                    @Override
                    public void onTaskFailed(Object arg0) {


                    }
                });
    }

    /**
     * Loads currency prices for the page and rebinds the rows when done. A failure leaves the rows
     * as they were.
     */
    private void appendProductsWithImages(ArrayList<ProductModel> productList) {
        helper.loadCurrencyPrices(activity.getApplicationContext(), productList, "", null, true, true, new TaskCallback() {

            @Override
            public void onTaskCompleted(Object arg) {
                if (productAdapter != null)
                    productAdapter.notifyDataSetChanged();
            }

            @Override
            public void onTaskFailed(Object arg0) {

            }
        });
    }

    /**
     * Builds the Algolia filter string: the selected values of one facet are joined with OR and
     * wrapped in parentheses, and facets are joined with AND. For example, red and blue colors
     * with price "10,50" give ("color":"red" OR "color":"blue") AND price:10 TO 50. No selections
     * give an empty string.
     */
    private String buildAlgoliaFilters() {
        StringBuilder filterQuery1 = new StringBuilder();
        if (filters != null && filters.size() > 0) {
            for (FilterModel filter : filters) {
                if (filter.getSelectedValues().size() > 0) {
                    String filterQuery2 = "";
                    List<FilterValueModel> selectedValues = filter.getSelectedValues();
                    for (FilterValueModel value : selectedValues) {
                        String filterQueryValues;
                        // A price facet, whatever its case, becomes a numeric range; every other
                        // facet becomes a quoted name and value pair.
                        if ("price".equalsIgnoreCase(filter.getName())) {
                            String priceRange = value.getValue();
                            // The range is split at the last comma, so "10,50" gives 10 and 50.
                            int hyphenIndex = priceRange.lastIndexOf(",");
                            String minPrice = priceRange.substring(0, hyphenIndex);
                            String maxPrice = priceRange.substring(hyphenIndex + 1, priceRange.length());
                            filterQueryValues = filter.getName() + ":" + minPrice + " TO " + maxPrice;
                        } else {
                            filterQueryValues = "\"" + filter.getName() + "\":\"" + value.getValue() + "\"";
                        }
                        if (TextUtils.isEmpty(filterQuery2)) {
                            filterQuery2 = filterQueryValues;
                        } else {
                            filterQuery2 = filterQuery2 + " OR " + filterQueryValues;
                        }
                    }
                    // Parentheses are added only when the joined values contain OR, so a single
                    // value is not wrapped.
                    if (filterQuery2.contains("OR"))
                        filterQuery2 = "(" + filterQuery2 + ")";
                    if (TextUtils.isEmpty(filterQuery1))
                        filterQuery1.append(filterQuery2);
                    else {
                        filterQuery1.append(" AND ").append(filterQuery2);
                    }
                }
            }
        }
        AppLog.i(logTag, "getAlgoliaFilters string >>> " + filterQuery1.toString());
        return filterQuery1.toString();

    }

    /**
     * Fetches custom facets when the search integration's details carry a filters object. A
     * missing enabled key counts as enabled, and a missing or empty filtered_facets_url fetches
     * nothing.
     */
    private void loadCustomFilters() {
        try {
            if (searchIntegration != null)
                if (searchIntegration.getDetailsObject() instanceof JSONObject) {
                    JSONObject integrationDetails = (JSONObject) searchIntegration.getDetailsObject();
                    if (integrationDetails != null) {
                        JSONObject customFilterObject = integrationDetails.optJSONObject("filters");
                        if (customFilterObject != null) {
                            if (customFilterObject.optBoolean("enabled", true)) {
                                String url = customFilterObject.optString("filtered_facets_url", "");
                                fetchFilteredFacets(url);
                            } else {
                                AppLog.i(logTag, "checkCustomFilter: is disabled");
                            }
                        }
                    }
                }
        } catch (Exception ex) {

        }
    }

    private void fetchFilteredFacets(String url) {
        if (!TextUtils.isEmpty(url)) {

            // The facets request runs on a new thread and is not added to disposables. A non-empty
            // response marks the filters as loaded and is passed as JSON to the AlgoliaService
            // singleton.
            new FacetsRequest(url, getActivity())
                    .execute().observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(new Observer() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Object o) {
                            handleResponse((String) o);
                        }

                        public void handleResponse(String response) {
                            AppLog.i(logTag, "onNext: response >> " + response);
                            if (!TextUtils.isEmpty(response)) {
                                try {
                                    customFiltersLoaded = true;
                                    JSONObject jsonObject = new JSONObject(response);
                                    AlgoliaService.getInstance().setCustomFilters(jsonObject);

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * Called through CallbackRegistry. Custom filters are fetched at most once after a successful
     * response, and only when the caller reports them as enabled.
     */
    @Override
    public void onCustomFiltersReady(boolean isCustomFilterEnabled) {
        if (isCustomFilterEnabled) {
            if (!customFiltersLoaded) {
                loadCustomFilters();
            }
        }
    }
}
