/*
 * Product search screen. Edits to the search box are debounced by 600 ms, then performSearch sends
 * the text and a paging cursor to the configured search integration, or to the GraphQL client when
 * none is set. Replies arrive on the main thread at handleSearchResult or handleSearchError, and
 * both ignore text no longer in the box. handleSearchResult appends pages to the shared products
 * list and updates nextPageTag, productsEnd and isLoading. ProductAdapter shows suggestion
 * sections, a title, products offset by headerCount and a footer, and scrolling near the end
 * fetches the next page. An empty box shows the category fragment chosen once the config loads.
 */
package com.brivadex.activities;

import android.Manifest;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivadex.R;
import com.brivadex.cart.CartAdapter;
import com.brivadex.cart.CategoryGridFragment;
import com.brivadex.cart.DefaultCategoryFragment;
import com.brivadex.logging.AnalyticsLogger;
import com.brivadex.logging.AnalyticsTracker;
import com.brivadex.logging.AppDetailsHelper;
import com.brivadex.logging.CartHost;
import com.brivadex.vision.barcode.BarcodeCaptureActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import ecommerce.plobalapps.shopify.api.graph.GraphQueryUtil;
import ecommerce.plobalapps.shopify.api.klevu.KlevuSearch;
import ecommerce.plobalapps.shopify.api.liquid.LiquidSearch;
import ecommerce.plobalapps.shopify.api.search.InstantSearchKeywords;
import ecommerce.plobalapps.shopify.api.search.InstantSearchProducts;
import ecommerce.plobalapps.shopify.api.search.SearchaniseSearch;
import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.common.PAEventLogger;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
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
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppDataHandler;
import plobalapps.android.baselib.utils.AppLog;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.ErrorTags;
import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.ImageConfigModel;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.Variant;

/**
 * The adapters below are inner classes, so they read the activity's shared state directly: the
 * products list, headerCount, the price display switches, showVideo, imageConfig and the header
 * and footer views built in onCreate.
 */
public class SearchProductNewActivity extends BaseActivity implements CartHost {

    /**
     * Request code that handleRequestStatus sends back to the service when a status reply reports
     * that app data was neither ready nor loaded.
     */
    private static final int REQUEST_CODE = 39;
    /**
     * Products of the current query across all loaded pages. handleSearchResult appends each
     * accepted page, and the text watcher clears the list when non-empty text changes.
     * ProductAdapter indexes it directly, shifted by headerCount.
     */
    private ArrayList<ProductModel> products;
    /**
     * Replaced as a whole by showKeywordSuggestions from each first-page reply that carries
     * keywords; the keyword SuggestionAdapter is built on this same list.
     */
    private ArrayList<String> keywords;
    private ArrayList<CategoryModel> categories;

    /**
     * Limits the offline message to one per approach to the list end. The scroll listener sets it
     * after showing the message and resets it once the last visible row moves back out of the
     * loading window.
     */
    boolean internetErrorShown = false;
    private ProductAdapter productAdapter;
    protected SharedPreferences preferences;
    /**
     * default is true, showing out of stock products.
     */
    private boolean showOutOfStock = true;
    private ImageConfigModel imageConfig;
    private int halfWidth;
    private int lastPosition = -1;
    private TextView footerEndText;
    private View footerView;
    private DotProgressBar footerProgress;
    private RecyclerView productList;
    private EditText searchEditText;
    final private String logTag = "SrhPg-";
    private ImageView backArrowView;
    private TextView titleText;
    private ImageView searchIconView;
    private ImageView closeIconView;
    private ProgressDialog progressDialog = null;
    /**
     * Posted to debounceHandler with a delay by the text watcher. Any pending copy is removed on
     * every keystroke, so only the last edit in a burst of typing starts a search.
     */
    private Runnable searchRunnable = null;
    private Handler debounceHandler = null;
    private LinearLayoutManager layoutManager;
    /**
     * Taken from the products_end value of the latest reply accepted for the current text. While
     * it is true, the scroll listener requests no further pages.
     */
    private boolean productsEnd = false;
    /**
     * Set when a search is dispatched and cleared when a reply for the current text is accepted,
     * by handleSearchResult or handleSearchError, or when a search finds no connection. It keeps
     * the scroll listener from sending overlapping page requests.
     */
    private boolean isLoading = false;
    /**
     * Paging cursor sent with each search. An empty value means the first page: the text watcher
     * resets it, and the integration callbacks show keyword and category suggestions only when the
     * tag they captured was empty.
     */
    private String nextPageTag = "";
    private DotProgressBar searchProgress;
    private Messenger messenger;
    private AppDataHandler appSession;
    private AppDetailsHelper configHelper;
    private PAEventLogger analyticsTracker2;
    /**
     * When false, product rows are still created but onBindViewHolder returns before filling them.
     */
    private boolean bindProducts = true;
    /**
     * Search integration from the config reply. When it is null, performSearch takes the GraphQL
     * branch; this includes any search started before loadSearchConfig delivers.
     */
    private IntegrationsModel integrationsModel;
    private RecyclerView keywordsList, categoriesList;
    /**
     * Rebuilt from each first-page reply by the suggestion methods and set to null by the text
     * watcher when the query changes.
     */
    private SuggestionAdapter keywordsAdapter;
    private SuggestionAdapter categoriesAdapter;

    /**
     * Single views that ProductAdapter uses as its rows at positions 0 and 1.
     * showKeywordSuggestions and showCategorySuggestions fill their inner titles and lists
     * directly; onBindViewHolder does not.
     */
    private View keywordSectionView;
    private View categorySectionView;
    private AlertDialog waitDialog;
    /**
     * Number of adapter rows before the first product: keywords row (0), categories row (1) and
     * title row (2). Product row p maps to products[p - headerCount], and the footer follows the
     * last product. It is reset to 3 on every new search, lowered once when keywords are
     * returned without products, and set to 1 when categories come back without products.
     */
    private int headerCount = 3;
    /**
     * Shown while a query is pending or has failed. It is hidden once a page with products
     * arrives.
     */
    private RelativeLayout noRecentSearchLayout;
    private TextView keywordsTitleText;
    private TextView categoriesTitleText;
    private TextView productsTitleText;
    private View productTitleView;

    private FrameLayout categoryFragmentContainer;
    /**
     * Registered in onResume and unregistered in onPause, so it receives the category_broadcast
     * action only while this screen is in the foreground.
     */
    private BaseActivity.CategoryBroadcastReceiver categoryReceiver;
    /**
     * Read from object3 of the config reply and passed to GraphQueryUtil when no integration is
     * configured.
     */
    private boolean graphSearchEnabled;
    /**
     * Price display switches. They start true, and each new ProductAdapter overwrites them from
     * the display config when that config has a non-null show value.
     */
    private boolean showPrice = true;
    private boolean showOriginalPrice = true;
    private boolean showPercentageOff = true;
    /**
     * Loaded from preferences by loadVideoSetting at the end of onCreate. It gates the video-tag
     * scan when product rows are bound.
     */
    private boolean showVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // None of the listeners set here run before the user acts. For that reason views they use,
        // such as productList, searchProgress and the footer, can be looked up further down this
        // method.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_new_product);
        AnalyticsLogger.log(logTag + "onCreate");
        categoryFragmentContainer = (FrameLayout) findViewById(R.id.load_category_fragment);
        categoryReceiver = new BaseActivity.CategoryBroadcastReceiver();
        // Preferences file named after the package. It holds the scanner and camera-permission
        // flags read here, the video switch read by loadVideoSetting and the sticker JSON read by
        // applyProductSticker.
        preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        products = new ArrayList<>();
        keywords = new ArrayList<>();
        categories = new ArrayList<>();
        configHelper = AppDetailsHelper.getInstance();
        analyticsTracker2 = PAEventLogger.getInstance(getApplicationContext());
        // Defaults to 240 and is replaced only by a positive half-width from the image config, so
        // a missing or zero value keeps 240. imageConfig is also kept, because onCreateViewHolder
        // uses it to choose the product row layout.
        halfWidth = 240;
        if (AppConfig.appInfo.getImageConfigModel() != null) {
            imageConfig = AppConfig.appInfo.getImageConfigModel();
            if (imageConfig.getHalf_width_px() > 0) {
                halfWidth = imageConfig.getHalf_width_px();
            }
        }
        // Whether search requests include out-of-stock products. It is passed to the integration
        // requests in performSearch.
        showOutOfStock = Utility.getInstance(getApplicationContext()).showOutOfStockProducts(getString(R.string.show_out_of_stock_products_search));
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        titleText = (TextView) findViewById(R.id.search_top_title_TextView);
        if (waitDialog == null)
            waitDialog = AnalyticsTracker.Companion.createProgressDialog(SearchProductNewActivity.this, getString(R.string.please_wait), getLayoutInflater());
        appSession = AppDataHandler.getInstance(this);
        // Replies from the bound service reach MessageHandler through this messenger, which
        // requestData passes along with each request.
        messenger = new Messenger(new MessageHandler());
        backArrowView = (ImageView) findViewById(R.id.search_product_backarrow_imageview);
        backArrowView.setColorFilter(getResources().getColor(R.color.button_search_back));
        // The keyword, category and title views are inflated once here and handed to
        // ProductAdapter as its fixed rows at positions 0, 1 and 2.
        keywordSectionView = inflater.inflate(R.layout.list_item_search, productList, false);
        keywordsTitleText = (TextView) keywordSectionView.findViewById(R.id.search_top_title);
        keywordsList = (RecyclerView) keywordSectionView.findViewById(R.id.search_listview);
        categorySectionView = inflater.inflate(R.layout.list_item_search, productList, false);
        categoriesTitleText = (TextView) categorySectionView.findViewById(R.id.search_top_title);
        categoriesList = (RecyclerView) categorySectionView.findViewById(R.id.search_listview);
        noRecentSearchLayout = (RelativeLayout) findViewById(R.id.search_product_no_recent_search_relativelayout);
        productTitleView = inflater.inflate(R.layout.list_item_title_product, productList, false);
        productsTitleText = (TextView) productTitleView.findViewById(R.id.search_top_title);
        searchRunnable = new Runnable() {
            @Override
            public void run() {
                // Drops in-flight subscriptions before starting, so a slower earlier request
                // cannot deliver after this one.
                cancelPendingSearch();
                searchProducts();
            }
        };

        // The enable-camera prompt appears only when the scanner is enabled and a previous denial
        // stored false. The permission flag defaults to true, so the prompt stays hidden until a
        // denial has been recorded.
        boolean showScannerUI = preferences.getBoolean(getString(R.string.barcode_scanner), false);
        if (showScannerUI) {
            boolean haveCameraPermission = preferences.getBoolean(getString(R.string.has_camera_permission), true);
            if (!haveCameraPermission) {
                RelativeLayout enablePermissionRelativeLayout = (RelativeLayout) findViewById(R.id.search_enable_permission_relativeLayout);
                enablePermissionRelativeLayout.setVisibility(View.VISIBLE);
                TextView permissionTextView = (TextView) findViewById(R.id.search_enable_permission_clickhere_TextView);
                permissionTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String[] perm = {Manifest.permission.CAMERA};
                        // Request code 2 is the only one onRequestPermissionsResult handles
                        // itself; any other code goes to the superclass.
                        ActivityCompat.requestPermissions(SearchProductNewActivity.this, perm, 2);
                    }
                });
            }
        }
        backArrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same slide-out transition as onBackPressed.
                finish();
                overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
            }
        });

        searchIconView = (ImageView) findViewById(R.id.search_product_searchicon_imageview);
        searchIconView.setColorFilter(getResources().getColor(R.color.button_search_back));
        closeIconView = (ImageView) findViewById(R.id.search_product_closeicon_imageview);
        closeIconView.setColorFilter(getResources().getColor(R.color.button_search_back));

        closeIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels first, then clears the text. The cleared text runs the watcher's empty
                // branch, which hides the product list and shows the category container. The lines
                // below also hide both suggestion titles and lists.
                cancelPendingSearch();
                searchEditText.setText("");
                closeIconView.setVisibility(View.GONE);
                searchIconView.setVisibility(View.VISIBLE);
                categoriesTitleText.setVisibility(View.GONE);
                keywordsTitleText.setVisibility(View.GONE);
                categoriesList.setVisibility(View.GONE);
                keywordsList.setVisibility(View.GONE);
            }
        });
        progressDialog = new ProgressDialog(SearchProductNewActivity.this);
        progressDialog.setCancelable(false);
        searchEditText = (EditText) findViewById(R.id.search_product_search_edittext);
        // Created on the main thread, so the debounced runnable also runs there and may touch
        // views.
        debounceHandler = new Handler();
        searchEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchEditText.setCursorVisible(true);
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Dropping the adapters makes showProductList build a fresh ProductAdapter for the
                // new text instead of refreshing the old one. The suggestion adapters are rebuilt
                // when the next first-page reply arrives.
                productAdapter = null;
                keywordsAdapter = null;
                categoriesAdapter = null;
                categoryFragmentContainer.setVisibility(View.INVISIBLE);
                // Empty text sends the screen back to category browsing and resets headerCount to
                // 3. The products list is left as it is; the next non-empty edit clears it.
                if (count <= 0 && s.length() <= 0) {
                    if (searchProgress.getVisibility() == View.VISIBLE) {
                        searchProgress.setVisibility(View.GONE);
                    }
                    closeIconView.setVisibility(View.GONE);
                    searchIconView.setVisibility(View.VISIBLE);
                    titleText.setText(getResources().getString(R.string.select_from_category));
                    productList.setVisibility(View.GONE);
                    categoryFragmentContainer.setVisibility(View.VISIBLE);
                    headerCount = 3;
                    return;
                }
                // A new query starts from scratch: products are cleared, the cursor is reset to
                // the first page and a new adapter is attached. The list is then hidden until a
                // reply makes it visible again.
                products.clear();
                closeIconView.setVisibility(View.VISIBLE);
                searchIconView.setVisibility(View.GONE);
                noRecentSearchLayout.setVisibility(View.VISIBLE);
                titleText.setText(getString(R.string.search_product_searching_product_message) + " \"" + searchEditText.getText().toString().trim() + "\"");
                // Removes the runnable posted for the previous keystroke. For example, typing four
                // letters within 600 ms posts four times, but only the last post survives, so one
                // search runs 600 ms after the final letter.
                debounceHandler.removeCallbacks(searchRunnable);
                searchProgress.setVisibility(View.VISIBLE);
                nextPageTag = "";
                showProductList();
                // wait for typing to pause before searching
                debounceHandler.postDelayed(searchRunnable, 600L);
                productList.setVisibility(View.GONE);
                categoryFragmentContainer.setVisibility(View.INVISIBLE);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isHandled = false;
                // Only the keyboard search action is consumed. With text and loaded products, the
                // list is shown again; with empty text, the category container returns. In both
                // cases the keyboard is hidden. Other actions return false and get the default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (searchEditText.getText().length() != 0) {
                        if (products != null && products.size() > 0) {
                            showProductList();
                        }
                    } else {
                        categoryFragmentContainer.setVisibility(View.VISIBLE);
                    }
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    isHandled = true;
                }
                return isHandled;
            }

        });
        // Footer row shown after the last product. Its progress dots mark a page load, and its
        // text shows the end-of-list error when the device is offline.
        footerView = inflater.inflate(R.layout.home_page_footer, productList, false);
        footerProgress = (DotProgressBar) footerView.findViewById(R.id.home_screen_collections_popular_product_progress);
        footerEndText = (TextView) footerView.findViewById(R.id.home_screen_collections_popular_product_ends_textview);
        productList = (RecyclerView) findViewById(R.id.search_product_productlist_listview);
        layoutManager = new LinearLayoutManager(this);
        productList.setLayoutManager(layoutManager);
        keywordsList.setHasFixedSize(false);
        keywordsList.setLayoutManager(new LinearLayoutManager(this));
        categoriesList.setHasFixedSize(false);
        categoriesList.setLayoutManager(new LinearLayoutManager(this));
        // The suggestion lists are sized to their contents, which change with each reply. The
        // product list's own bounds stay fixed as its adapter changes.
        productList.setHasFixedSize(true);
        searchProgress = (DotProgressBar) findViewById(R.id.search_product_progressbar);
        productList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Loads the next page once the last visible adapter position plus headerCount
                // reaches the product count. Example: 20 products with headerCount 3 give product
                // rows 3 to 22 and the footer at 23. The load starts when position 17 becomes
                // visible, six products before the end.
                int lastVisibleItemIndex = ((LinearLayoutManager) productList.getLayoutManager()).findLastVisibleItemPosition();
                if (lastVisibleItemIndex + headerCount >= products.size()) {
                    try {
                        // Skipped while a page is in flight or after the last page. Online, the
                        // footer progress shows and a search goes out with the current
                        // nextPageTag. Offline, the footer shows the end-error text and the
                        // message is shown once.
                        if (!productsEnd && !isLoading) {
                            if (footerEndText.getVisibility() == View.VISIBLE) {
                                footerEndText.setVisibility(View.GONE);
                            }
                            if (connectivityChecker.isConnected()) {
                                footerProgress.setVisibility(View.VISIBLE);
                                if (footerEndText.getVisibility() == View.VISIBLE) {
                                    footerEndText.setVisibility(View.GONE);
                                }
                                cancelPendingSearch();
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

                    } catch (Exception e) {
                        // Any exception in the paging check is reported instead of being thrown
                        // out of the scroll callback.
                        new ErrorReportTask(SearchProductNewActivity.this, e, ErrorTags.appId,
                                ErrorTags.userId, this.getClass().getSimpleName()).execute();
                    }
                } else {
                    // Away from the end, the offline flag resets so the message can show again on
                    // the next approach, and the footer progress is hidden.
                    internetErrorShown = false;
                    footerProgress.setVisibility(View.GONE);
                }
            }
        });
        loadVideoSetting();
    }

    /**
     * Picks the category view shown for an empty query from layout_id in config. It uses the
     * feature's JSON when appFeatureId is given, otherwise page config 25. A feature JSON that
     * fails to parse leaves jsonObject null, so the page config decides. Any later failure keeps
     * the default layout id 28.
     */
    private void loadCategoryFragment(String appFeatureId) {
        String layoutId = "28";
        try {
            JSONObject jsonObject = null;
            if (!TextUtils.isEmpty(appFeatureId)) {
                try {
                    String configStr = utility.getFeatureJson(appFeatureId);
                    if (!TextUtils.isEmpty(appFeatureId)) {
                        jsonObject = new JSONObject(configStr);
                    }
                } catch (Exception e) {
                }
            }
            if (jsonObject == null) {
                jsonObject = utility.getPageConfig("25");
            }
            // isNull is also true for a missing key, so config without layout_id keeps the
            // default.
            if (!jsonObject.isNull("layout_id")) {
                layoutId = jsonObject.getString("layout_id");
            }
        } catch (Exception e) {
        }

        // Category layout 4 gets CategoryGridFragment, and layouts 2, 3 and 5 get a CartAdapter
        // fragment; both receive app_feature_id only when it is non-empty. Any other id gets
        // DefaultCategoryFragment. The fragment is added into the container, not swapped for an
        // existing one.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (layoutId.equals(getString(R.string.layout_id_category_4))) {
            CategoryGridFragment categoryGridFragment = new CategoryGridFragment();
            if (!TextUtils.isEmpty(appFeatureId)) {
                Bundle arguments = new Bundle();
                arguments.putString("app_feature_id", appFeatureId);
                categoryGridFragment.setArguments(arguments);
            }
            fragmentTransaction.add(R.id.load_category_fragment, categoryGridFragment, "");
        } else if (layoutId.equals(getString(R.string.layout_id_category_2)) ||
                layoutId.equals(getString(R.string.layout_id_category_3)) ||
                layoutId.equals(getString(R.string.layout_id_category_5))) {
            CartAdapter cartFragment = new CartAdapter();
            if (!TextUtils.isEmpty(appFeatureId)) {
                Bundle arguments = new Bundle();
                arguments.putString("app_feature_id", appFeatureId);
                cartFragment.setArguments(arguments);
            }
            fragmentTransaction.add(R.id.load_category_fragment, cartFragment, "");
        } else {
            fragmentTransaction.add(R.id.load_category_fragment, new DefaultCategoryFragment(), "");
        }
        fragmentTransaction.commit();
    }

    /**
     * The toolbar home item finishes the screen and is still passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds the visible product rows when the screen returns to the foreground.
        if (productAdapter != null) {
            productAdapter.notifyDataSetChanged();
        }
        sendScreenView();
        // Paired with unregisterReceiver in onPause.
        registerReceiver(categoryReceiver, new IntentFilter("category_broadcast"));
    }

    /**
     * Sends one screen-view analytics event per resume. The attributes name the search feature and
     * the screens action, and the values carry the platform macro. Failures are reported, not
     * thrown.
     */
    private void sendScreenView() {
        try {
            JSONObject attributes = new JSONObject();
            String featureName = getString(R.string.tag_analytics_search);
            attributes.put(getString(R.string.tag_analytics_feature_name), featureName);
            attributes.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> values = new HashMap<>();
            String tag = getString(R.string.tag_analytics_macro_platform);
            values.put(tag, getString(R.string.tag_analytics_macro_value_platform));
            utility.sendAnalyticsEvent(values, attributes);
        } catch (Exception e) {
            new ErrorReportTask(this, e, AppConfig.appInfo.getApp_id(), "",
                    getClass().getSimpleName()).execute();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(categoryReceiver);
    }

    @Override
    public void requestData(int code, Bundle params) {
        // Replies come back through messenger to MessageHandler and from there to
        // handleRequestStatus.
        sendServiceRequest(code, params, messenger);
    }

    /**
     * Handles the service's status reply, message what 4. When app data is ready or the request
     * succeeded, nothing more happens. Otherwise the request is repeated with REQUEST_CODE while
     * online, and offline the title shows the internet-unavailable text. The progress dots are
     * hidden first and shown again only for a retry.
     */
    private void handleRequestStatus(Message msg) {
        searchProgress.setVisibility(View.GONE);
        try {
            Bundle dataBundle = msg.getData();
            if (dataBundle != null) {
                boolean requestStatus = dataBundle.getBoolean("REQUEST_STATUS");
                if (appSession.isDataReady() || requestStatus) {
                    return;
                } else {
                    if (connectivityChecker.isConnected()) {
                        searchProgress.setVisibility(View.VISIBLE);
                        requestData(REQUEST_CODE, null);
                    } else {
                        titleText.setText(getString(R.string.internet_unavailble));
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorTags.appId, ErrorTags.userId,
                    this.getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }

    /**
     * Runs one search for the current text and nextPageTag. headerCount resets to 3 before every
     * request, first page or later, and the suggestion handlers may lower it when the reply
     * arrives.
     */
    private void searchProducts() {
        try {
            headerCount = 3;
            // Offline, the loading state and footer are cleared so paging can try again later. The
            // title reads select-from-category for empty text and the internet message otherwise.
            if (!connectivityChecker.isConnected()) {
                showMessage(getString(R.string.check_internet));
                isLoading = false;
                footerProgress.setVisibility(View.GONE);
                footerEndText.setVisibility(View.GONE);
                if (searchEditText.getText().toString().length() == 0) {
                    titleText.setText(getString(R.string.select_from_category));
                } else {
                    titleText.setText(getString(R.string.check_internet));
                }
                searchProgress.setVisibility(View.GONE);
                return;
            }
            if (searchEditText.getText().toString().length() != 0) {
                // The centre progress shows only when nothing is loaded yet. Later pages rely on
                // the footer progress set by the scroll listener.
                if (products != null && products.size() > 0) {
                    searchProgress.setVisibility(View.GONE);
                } else {
                    searchProgress.setVisibility(View.VISIBLE);
                }
                AnalyticsLogger.log(logTag + getResources().getString(R.string.keywords) + "-" + searchEditText.getText().toString());
                /**
                 * Search Query
                 */
                performSearch();
                // Set after dispatch. Replies are observed on the main thread, so they are handled
                // after this line even when the request finishes quickly. Empty text leaves
                // isLoading unchanged.
                isLoading = true;
            }
        } catch (Exception e) {
            new ErrorReportTask(SearchProductNewActivity.this, e, ErrorTags.appId,
                    ErrorTags.userId, this.getClass().getSimpleName()).execute();
        }
    }

    @Override
    protected void onServiceConnected(ComponentName name, IBinder iBinder) {
        // Search config is fetched only after the service connects. Until it arrives,
        // performSearch uses the GraphQL branch.
        loadSearchConfig();
    }

    private void loadSearchConfig() {
        // The config request runs on an io thread and the reply is handled on the main thread.
        // There it sets integrationsModel, the feature id and graphSearchEnabled before loading
        // the category fragment.
        new GetConfigHandler(this, getString(R.string.search), new JSONObject()).sendRequest()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new DisposableObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleConfig(o instanceof ConfigModel ? (ConfigModel) o : new ConfigModel());
                    }

                    public void handleConfig(ConfigModel configModel) {
                        String appFeatureId = "";
                        // The fields are read in order, each guarded only by a null check. A
                        // failed cast skips the remaining fields, but the category fragment is
                        // still loaded below with whatever feature id was read.
                        try {
                            if (configModel.object1 != null) {
                                integrationsModel = (IntegrationsModel) configModel.object1;
                            }
                            if (configModel.object2 != null) {
                                appFeatureId = (String) configModel.object2;
                            }
                            if (configModel.object3 != null) {
                                graphSearchEnabled = (Boolean) configModel.object3;
                            }
                        } catch (Exception e) {
                        }
                        try {
                            loadCategoryFragment(appFeatureId);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed config request still loads a category fragment, from an empty
                        // model: no integration and no feature id.
                        handleConfig(new ConfigModel());
                    }
                });

    }

    /**
     * Loads a product image into a row. The first attempt resizes to a square of the
     * home_page_item_height dimension with centre crop. If that fails, a second attempt loads the
     * same source with only the transformation, and a second failure shows the no-image drawable.
     * Every outcome hides the row's progress dots.
     */
    private void loadProductImage(Picasso loader, final ImageView imageView,
                                  final DotProgressBar progressBar, final ImageInfo imageInfo) {
        if (imageInfo != null) {
            int requiredWidth = (int) getResources().getDimension(
                    R.dimen.home_page_item_height);
            loader.load(imageInfo.getSrc()).resize(requiredWidth, requiredWidth)
                    .transform(new ImageTransformation(this, requiredWidth, requiredWidth))
                    .centerCrop().into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    loader.load(imageInfo.getSrc())
                            .transform(new ImageTransformation(SearchProductNewActivity.this, requiredWidth, requiredWidth))
                            .into(imageView, new Callback() {
                                @Override
                                public void onSuccess() {
                                    progressBar.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError() {
                                    progressBar.setVisibility(View.GONE);
                                    imageView.setImageResource(R.drawable.icon_product_no_image);
                                }
                            });
                }
            });

        } else {
            // With no image info, any earlier request on this recycled view is cancelled so it
            // cannot overwrite the placeholder.
            loader.cancelRequest(imageView);
            imageView.setImageResource(R.drawable.icon_product_no_image);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Creates and attaches the adapter on first use and refreshes it on later calls. Because the
     * text watcher nulls productAdapter, each new query gets a new adapter.
     */
    private void showProductList() {
        if (productAdapter == null) {
            productAdapter = new ProductAdapter(footerView, this);
            productList.setAdapter(productAdapter);
        } else
            productAdapter.notifyDataSetChanged();
        productList.setVisibility(View.VISIBLE);
        categoryFragmentContainer.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 2) {
            AppLog.warn(logTag, "Got unexpected permission result: " + requestCode);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent bc1 = new Intent(this, BarcodeCaptureActivity.class);
            bc1.putExtra("AutoFocus", true);
            bc1.putExtra("UseFlash", false);
            savePreference(getString(R.string.has_camera_permission), true);
            finish();
            startActivity(bc1);
            return;
        }
        // A denial, or an empty result array, shows a dialog. Pressing OK stores false, which
        // makes onCreate show the enable-permission prompt on the next visit.
        AppLog.error(logTag, "Permission not granted: results len = " + grantResults.length + " Result code = " + (grantResults.length > 0 ? grantResults[0] : "(empty)"));
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                savePreference(getString(R.string.has_camera_permission), false);
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder
                .setTitle(getString(R.string.app_name))
                .setMessage(R.string.no_camera_permission)
                .setPositiveButton("Ok", listener)
                .show();
    }

    /**
     * Created on the main thread in onCreate, so status replies are handled there. Only what 4 is
     * handled; other messages go to the superclass.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    try {
                        handleRequestStatus(msg);
                    } catch (Exception e) {
                        new ErrorReportTask(SearchProductNewActivity.this, e, ErrorTags.appId,
                                ErrorTags.userId, SearchProductNewActivity.this.getClass().getSimpleName()).execute();
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }

    }


    /**
     * Holders for the shared header rows. Each wraps a single view built in onCreate, and
     * onBindViewHolder does not bind them.
     */
    public class CategoryListViewHolder extends RecyclerView.ViewHolder {

        public CategoryListViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class KeywordListViewHolder extends RecyclerView.ViewHolder {

        public KeywordListViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class TitleViewHolder extends RecyclerView.ViewHolder {


        public TitleViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Single-column adapter over the outer products list. The rows are three fixed sections at
     * positions 0 to 2, the products starting at headerCount, then one footer. Only product rows
     * are bound; the activity changes the header and footer views directly.
     */
    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int spanCount = 1;
        private final Context context;
        private final View footerView;
        private Picasso imageLoader;
        private Bitmap likeIcon = null;
        private Bitmap likeIconHover = null;

        /**
         * Gets the image loader and decodes the like icons. It then copies each show value from
         * the display config into the outer price switches; a missing or null show entry, or a
         * parse error, keeps the previous value.
         */
        public ProductAdapter(View footerView, Context ctx) {
            this.context = ctx;
            this.footerView = footerView;
            imageLoader = ImageLoaderFactory.get(ctx);
            likeIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.like_icon);
            likeIconHover = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.like_icon_hover);

            if (AppConfig.displayConfig != null) {
                if (AppConfig.displayConfig.percentageConfigJsonObject != null && !AppConfig.displayConfig.percentageConfigJsonObject.isNull("show")) {
                    try {
                        showPercentageOff = AppConfig.displayConfig.percentageConfigJsonObject.getBoolean("show");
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

        /**
         * With products, the footer sits right after the last product. Example: 20 products and
         * headerCount 3 put the footer at 23, the last of the 24 rows getItemCount reports. With
         * no products it tests position 0, which getItemViewType already treats as the keyword
         * row.
         */
        public boolean isFooterPosition(int position) {
            boolean hasItems = false;
            if (products != null && products.size() > 0) {
                hasItems = true;
            }
            if (hasItems) {
                return position == products.size() + headerCount;
            } else {
                return position == 0;
            }
        }


        // view types: 1 keywords, 2 categories, 3 title, 4 product, 5 footer
        @Override
        public int getItemViewType(int position) {
            // Positions 0 to 2 always map to the keyword, category and title rows, whatever
            // headerCount is. headerCount only changes how many rows exist and where products
            // start.
            if (isKeywordsHeaderPosition(position)) {
                return 1;
            }
            if (isCategoriesHeaderPosition(position)) {
                return 2;
            }
            if (isTitlePosition(position)) {
                return 3;
            }
            if (isFooterPosition(position)) {
                return 5;
            }
            return 4;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            switch (viewType) {
                // The product row layout comes from imageConfig. Square and vertical use
                // product_list_item_1 with a square image of product_listitem_width, since
                // vertical multiplies the width by 1. Any other type, or no config, uses
                // product_list_item with sizes of -1, which ProductViewHolder takes as keeping the
                // layout's size.
                case 4: {
                    int requiredHeight = -1;
                    int requiredWidth = -1;
                    View listItemHolder;
                    if (imageConfig != null) {
                        switch (imageConfig.getImage_view_type()) {
                            case "square":
                                requiredWidth = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                requiredHeight = requiredWidth;
                                listItemHolder = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item_1, null, false);
                                break;
                            case "vertical":
                                requiredWidth = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                requiredHeight = (int) (requiredWidth * 1);
                                listItemHolder = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item_1, null, false);
                                break;
                            default:
                                listItemHolder = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item, null, false);
                                break;
                        }
                    } else {
                        listItemHolder = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item, null, false);
                    }
                    return new ProductViewHolder(listItemHolder, requiredWidth, requiredHeight);
                }

                // The header and footer holders wrap the views created once in onCreate, not new
                // inflations.
                case 3:
                    return new TitleViewHolder(productTitleView);
                case 5:
                    return new FooterViewHolder(footerView);
                case 2:
                    return new CategoryListViewHolder(categorySectionView);
                case 1:
                    return new KeywordListViewHolder(keywordSectionView);

                default:
                    return null;
            }
        }


        public boolean isKeywordsHeaderPosition(int position) {
            boolean headerPositionStatus = true;
            if (position != 0) {
                headerPositionStatus = false;
            }
            return headerPositionStatus;
        }


        public boolean isCategoriesHeaderPosition(int position) {
            boolean headerPositionStatus = true;
            if (position != 1) {
                headerPositionStatus = false;
            }
            return headerPositionStatus;
        }

        public boolean isTitlePosition(int position) {
            boolean headerPositionStatus = true;
            if (position != 2) {
                headerPositionStatus = false;
            }
            return headerPositionStatus;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (holder.getItemViewType()) {
                case 4: {
                    try {
                        // The adapter position becomes a products index. Example: position 5 with
                        // headerCount 3 reads products[2].
                        position = position - headerCount;
                        if (!bindProducts) {
                            return;
                        }
                        final ProductViewHolder listItemHolder = (ProductViewHolder) holder;
                        final ProductModel listProduct = products.get(position);
                        // Each visual state is set in both directions because holders are recycled
                        // between products.
                        if (listProduct.isOutOfStock()) {
                            listItemHolder.productImage.setAlpha(0.5f);
                            listItemHolder.outOfStockText.setVisibility(View.VISIBLE);
                        } else {
                            listItemHolder.productImage.setAlpha(1f);
                            listItemHolder.outOfStockText.setVisibility(View.GONE);
                        }
                        if (!TextUtils.isEmpty(listProduct.getTitle())) {
                            listItemHolder.titleText.setText(Html.fromHtml(listProduct.getTitle()));
                        } else {
                            listItemHolder.titleText.setText("");
                        }

                        utility.styleProductTitle(listProduct, listItemHolder.titleText);

                        listItemHolder.removeIcon.bringToFront();

                        boolean hasVideo = false;
                        // A product has a video when one of its comma-separated tags has exactly
                        // four pipe-separated parts and the first part is video or youtube.
                        // Example: video|a|b|c matches; video|a|b has three parts and is skipped.
                        if (showVideo && !TextUtils.isEmpty(listProduct.getTags())) {
                            String[] tags = listProduct.getTags().split(",");
                            for (int i = 0; i < tags.length; i++) {
                                String tag = tags[i];
                                if (tag.contains("|")) {
                                    String[] items = tag.split("\\|");
                                    if (items.length == 4) {
                                        try {
                                            String type = items[0];
                                            if (type.equals("video") || type.equals("youtube")) {
                                                hasVideo = true;
                                                break;
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            }
                        }
                        if (hasVideo) {
                            listItemHolder.videoIcon.setVisibility(View.VISIBLE);
                        } else {
                            listItemHolder.videoIcon.setVisibility(View.GONE);
                        }

                        loadProductImage(imageLoader, listItemHolder.productImage, listItemHolder.imageProgress, listProduct.getImageInfo());
                        // The strike-through is OR'ed into the paint flags on every bind; adding a
                        // flag that is already set changes nothing.
                        listItemHolder.mrpText.setPaintFlags(listItemHolder.mrpText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        try {
                            // Prices and stickers come from the first variant only.
                            if (listProduct.getVariantList() != null
                                    && listProduct.getVariantList().size() > 0) {
                                Variant variant = (Variant) listProduct.getVariantList().get(0);
                                float price = variant.getPrice();
                                applyProductSticker(listItemHolder.stickerLayout, listItemHolder.stickerImage,
                                        listItemHolder.stickerTitle, variant, listProduct, listItemHolder.productImage, listItemHolder.stickerProgress);
                                if (showPrice) {
                                    listItemHolder.discountedPriceText.setText(utility.formatPrice(String.valueOf(price),
                                            "product.price"));
                                } else {
                                    listItemHolder.discountedPriceText.setVisibility(View.GONE);
                                }
                                // A positive total discount shows the percent label when that
                                // switch is on, and the struck-through original price when its
                                // switch is on and the price is positive. No discount hides the
                                // original price and makes the percent label invisible, which
                                // keeps its space.
                                float discountPercent = variant.getTotal_discount();
                                if (discountPercent > 0) {
                                    if (showPercentageOff) {
                                        String percentText = utility.formatDiscount(String.valueOf(discountPercent));
                                        listItemHolder.discountPercentText.setVisibility(View.VISIBLE);
                                        listItemHolder.discountPercentText.setText(String.format(getString(R.string.msg_percentage_off), percentText));
                                    }
                                    float mrp = variant.getOriginal_price();
                                    if (showOriginalPrice) {
                                        if (mrp > 0) {
                                            listItemHolder.mrpText.setVisibility(View.VISIBLE);
                                            listItemHolder.mrpText.setText(utility.formatPrice(String.valueOf(mrp),
                                                    "product.compare_at_price"));
                                        } else {
                                            listItemHolder.mrpText.setVisibility(View.GONE);
                                        }
                                    } else {
                                        listItemHolder.mrpText.setVisibility(View.GONE);
                                    }
                                } else {
                                    listItemHolder.mrpText.setVisibility(View.GONE);
                                    listItemHolder.discountPercentText.setVisibility(View.INVISIBLE);
                                }
                            }
                        } catch (Exception e) {
                            new ErrorReportTask(SearchProductNewActivity.this, e, ErrorTags.appId,
                                    ErrorTags.userId, this.getClass().getSimpleName()).execute();
                        }
                        // Opens the product page with the product under TAG and ID 0, scaling up
                        // from the tapped row's bounds.
                        listItemHolder.itemView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                AnalyticsLogger.log(logTag + "listItemHolder-setOnClickListener-id-" + listProduct.getProduct_id());
                                Intent intent = new Intent(context, ProductDetailsActivity.class);
                                intent.putExtra("TAG", listProduct);
                                intent.putExtra("ID", 0);
                                ActivityOptions opts = ActivityOptions.makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight());
                                Bundle b = opts.toBundle();
                                context.startActivity(intent, b);
                            }
                        });
                        // Stores the products index, not the adapter position.
                        listItemHolder.position = position;
                        listItemHolder.itemView.setTag(listItemHolder);

                    } catch (Exception e) {
                    }
                    break;
                }
            }
        }

        @Override
        public int getItemCount() {
            // One footer plus headerCount rows plus the products. Examples: 20 products with
            // headerCount 3 give 24 rows; no products with headerCount 1 give 2 rows, just the
            // keyword and category sections.
            if (products != null && products.size() > 0) {
                return 1 + products.size() + headerCount;
            } else
                return 1 + headerCount;
        }

        public class ProductViewHolder extends RecyclerView.ViewHolder {
            int position;
            TextView titleText;
            ImageView productImage;
            ImageView removeIcon;
            Button addToCartButton;
            DotProgressBar imageProgress;
            TextView outOfStockText;
            View itemView;
            LinearLayout actionLayout;
            ImageView shareIcon;
            ImageView videoIcon;
            TextView discountedPriceText;
            TextView mrpText;
            TextView discountPercentText;
            LinearLayout stickerLayout;
            ImageView stickerImage;
            TextView stickerTitle;
            DotProgressBar stickerProgress;


            /**
             * Add-to-cart is hidden on every search row. The image size is overridden only when
             * onCreateViewHolder computed one; -1 keeps the layout's size.
             */
            public ProductViewHolder(View itemView, int requiredWidth, int requiredHeight) {
                super(itemView);
                this.itemView = itemView;
                titleText = (TextView) itemView.findViewById(R.id.txtView_product_name);
                productImage = (ImageView) itemView.findViewById(R.id.imgView_product_image);
                removeIcon = (ImageView) itemView.findViewById(R.id.imgView_remove_product);
                addToCartButton = (Button) itemView.findViewById(R.id.btn_add_to_cart);
                addToCartButton.setVisibility(View.GONE);
                if (requiredWidth != -1) {
                    productImage.getLayoutParams().width = requiredWidth;
                    productImage.getLayoutParams().height = requiredHeight;
                }
                imageProgress = (DotProgressBar) itemView.findViewById(R.id.product_grid_item_image_progressBar);
                outOfStockText = (TextView) itemView.findViewById(R.id.out_of_stock);
                actionLayout = (LinearLayout) itemView.findViewById(R.id.product_action_linearLayout);
                shareIcon = (ImageView) itemView.findViewById(R.id.imageview_share_icon);
                videoIcon = (ImageView) itemView.findViewById(R.id.imageView_video_play);
                discountedPriceText = (TextView) itemView.findViewById(R.id.txt_price_discounted);
                mrpText = (TextView) itemView.findViewById(R.id.txt_price_mrp);
                discountPercentText = (TextView) itemView.findViewById(R.id.txt_discount_percent);
                stickerLayout = (LinearLayout) itemView.findViewById(R.id.layout_sticker);
                stickerImage = (ImageView) itemView.findViewById(R.id.pdp_image_sticker);
                stickerTitle = (TextView) itemView.findViewById(R.id.txt_sticker_title);
                stickerProgress = (DotProgressBar) itemView.findViewById(R.id.progressbar_pdp_image_sticker);
            }
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {
            public FooterViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * One adapter class serves both suggestion lists. A listType of keywords uses the string list
     * and the keyword layout; any other value uses the category list and layout. Callers pass null
     * for the unused list, so only the list matching listType is read.
     */
    public class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.SuggestionViewHolder> {
        private List<String> keywordItems;
        private List<CategoryModel> categoryItems;
        private LayoutInflater inflater;
        private String listType = "";

        SuggestionAdapter(Context context, List<String> data, String type, List<CategoryModel> categoryData) {
            inflater = LayoutInflater.from(context);
            keywordItems = data;
            listType = type;
            categoryItems = categoryData;
        }

        @Override
        public SuggestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (listType.equals("keywords")) {
                View view = inflater.inflate(R.layout.list_item_keyword, parent, false);
                return new SuggestionViewHolder(view);
            } else {
                View view = inflater.inflate(R.layout.list_item_category, parent, false);
                return new SuggestionViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(SuggestionViewHolder holder, int position) {
            if (listType.equals("keywords")) {
                final String keyword = keywordItems.get(position);
                holder.titleText.setText(Html.fromHtml(keyword));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Tapping the keyword already in the box does nothing. Otherwise
                            // setText runs the text watcher first, which clears products and
                            // resets nextPageTag, and then this handler searches at once instead
                            // of waiting for the debounce.
                            if (!searchEditText.getText().toString().equalsIgnoreCase(keyword)) {
                                searchEditText.setText(keyword);
                                AnalyticsLogger.log(logTag + "Keyword-setOnClickListener" + keyword);
                                if (connectivityChecker.isConnected()) {
                                    // Puts the cursor after the inserted keyword.
                                    searchEditText.setSelection(searchEditText.getText().length());
                                    cancelPendingSearch();
                                    searchProducts();
                                } else {
                                    showMessage(getString(R.string.check_internet));
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            } else {
                // Category rows show an arrow. A tap sends category analytics and opens
                // ProductActivity with the category's id, name and model; offline, only the
                // message is shown.
                final CategoryModel category = categoryItems.get(position);
                holder.titleText.setText(category.getCategory_name());
                holder.arrowIcon.setVisibility(View.VISIBLE);
                // Dividers go on every category row except the last. Recycled rows are set back
                // to hidden.
                if (categoryItems.size() - 1 > position) {
                    holder.dividerView.setVisibility(View.VISIBLE);
                } else {
                    holder.dividerView.setVisibility(View.GONE);
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (connectivityChecker.isConnected()) {
                            AnalyticsLogger.log(logTag + "Category-setOnClickListener" + category.getCategory_name());
                            analyticsTracker2.sendCategoryAnalytics(getApplicationContext(), category, null);
                            Intent intent = new Intent(getApplicationContext(), ProductActivity.class);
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
            if (listType.equals("keywords")) {
                return keywordItems.size();
            } else {
                return categoryItems.size();
            }
        }

        public class SuggestionViewHolder extends RecyclerView.ViewHolder {
            TextView titleText;
            ImageView arrowIcon;
            View dividerView;

            SuggestionViewHolder(View itemView) {
                super(itemView);
                titleText = (TextView) itemView.findViewById(R.id.txtListItem);
                arrowIcon = (ImageView) itemView.findViewById(R.id.ic_arrow);
                dividerView = (View) itemView.findViewById(R.id.list_divder);
            }
        }
    }

    /**
     * Defaults to false when the preference is absent.
     */
    private void loadVideoSetting() {
        showVideo = preferences.getBoolean(getString(R.string.show_video), false);
    }

    /**
     * Searches through the configured search integration, or through the GraphQL client when none is configured.
     */
    private void performSearch() {
        // The text and cursor are captured once here. Later, handleSearchResult and
        // handleSearchError compare the reply's text with the box, and an empty captured tag marks
        // a first page that may show suggestions.
        String searchText = searchEditText.getText().toString();
        String tag = nextPageTag;
        if (integrationsModel != null) {
            // Each integration subscribes on an io thread and handles replies on the main thread,
            // and its subscription goes into disposables so cancelPendingSearch can drop it.
            // Observers with onSubscribe add their Disposable there; DisposableObserver
            // subscriptions are added from the subscribeWith return value.
            switch (integrationsModel.getType()) {
                case "searchanise":
                    new SearchaniseSearch(this, integrationsModel, searchText, tag, "",
                            getString(R.string.source_screen_search)).search("")
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribeWith(new Observer() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                    disposables.add(d);
                                }

                                @Override
                                public void onNext(Object o) {
                                    // This branch passes the reply to handleSearchResult and, on a
                                    // first page, to both suggestion methods in that order. The
                                    // suggestion handlers can therefore still lower the
                                    // headerCount left by the result handler.
                                    handleSearchaniseResult((ConfigModel) o);
                                }

                                public void handleSearchaniseResult(ConfigModel configModel) {
                                    try {
                                        handleSearchResult(configModel);
                                        if (TextUtils.isEmpty(tag)) {
                                            showKeywordSuggestions(configModel);
                                        }
                                        if (TextUtils.isEmpty(tag)) {
                                            showCategorySuggestions(configModel);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Each error path in this method builds the same object, the
                                // captured text under keywords and status no_api_call, and passes
                                // it to handleSearchError.
                                @Override
                                public void onError(Throwable e) {
                                    try {
                                        JSONObject object = new JSONObject();
                                        object.put(getString(R.string.keywords), searchText);
                                        object.put(getString(R.string.status), "no_api_call");
                                        handleSearchError(object);
                                    } catch (Exception ex) {
                                    }
                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                    break;

                case "shopify_liquid":
                    // This branch searches products only; it shows no keyword or category
                    // suggestions.
                    disposables.add(new LiquidSearch(this, integrationsModel,
                            searchText, tag, logTag, showOutOfStock).search()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribeWith(new DisposableObserver() {
                                @Override
                                public void onNext(Object o) {
                                    handleLiquidResult((ConfigModel) o);
                                }

                                public void handleLiquidResult(ConfigModel configModel) {
                                    try {
                                        handleSearchResult(configModel);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    try {
                                        JSONObject object = new JSONObject();
                                        object.put(getString(R.string.keywords), searchText);
                                        object.put(getString(R.string.status), "no_api_call");
                                        handleSearchError(object);
                                    } catch (Exception ex) {
                                    }
                                }

                                @Override
                                public void onComplete() {

                                }
                            }));
                    break;

                case "klevu":
                    new KlevuSearch(this,
                            integrationsModel, searchText, tag, getString(R.string.source_screen_search)).search()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribeWith(new Observer() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                    disposables.add(d);
                                }

                                @Override
                                public void onNext(Object o) {
                                    handleKlevuResult((ConfigModel) o);
                                }

                                public void handleKlevuResult(ConfigModel configModel) {
                                    try {
                                        // Same sequence as the first branch, except that a failure
                                        // while handling the reply goes to the error handler
                                        // instead of only being printed.
                                        handleSearchResult(configModel);
                                        if (TextUtils.isEmpty(tag)) {
                                            showKeywordSuggestions(configModel);
                                        }
                                        if (TextUtils.isEmpty(tag)) {
                                            showCategorySuggestions(configModel);
                                        }
                                    } catch (Exception e) {
                                        try {
                                            JSONObject object = new JSONObject();
                                            object.put(getString(R.string.keywords), searchText);
                                            object.put(getString(R.string.status), "no_api_call");
                                            handleSearchError(object);
                                        } catch (Exception ex) {
                                        }
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    try {
                                        JSONObject object = new JSONObject();
                                        object.put(getString(R.string.keywords), searchText);
                                        object.put(getString(R.string.status), "no_api_call");
                                        handleSearchError(object);
                                    } catch (Exception ex) {
                                    }
                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                    break;
                case "instantsearchplus":
                    // When the details object is enabled, each enabled entry of showing_sections
                    // starts its own request, in array order. When it is not enabled, including
                    // when the enabled key is absent, only a products request is sent, without
                    // categories.
                    if (integrationsModel.getDetailsObject() != null) {
                        try {
                            JSONObject detailsObject = (JSONObject) integrationsModel.getDetailsObject();
                            if (detailsObject != null && detailsObject.has("enabled") && detailsObject.getBoolean("enabled")) {
                                if (detailsObject != null && detailsObject.has("showing_sections")) {
                                    JSONArray jsonArray = detailsObject.getJSONArray("showing_sections");
                                    // hasCategory is read when the products entry is reached, so a
                                    // categories entry affects that request only if it comes
                                    // earlier in the array and the search is a first page.
                                    // Example: categories then products sends true; products then
                                    // categories sends false.
                                    boolean hasCategory = false;
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        if (jsonArray.getJSONObject(i).getBoolean("enabled")) {
                                            String type = jsonArray.getJSONObject(i).getString("type");
                                            String url = jsonArray.getJSONObject(i).getString("url");
                                            switch (type) {
                                                case "categories":
                                                    if (TextUtils.isEmpty(tag)) {
                                                        hasCategory = true;
                                                    }
                                                    break;
                                                case "keywords":
                                                    if (TextUtils.isEmpty(tag)) {
                                                        // Keywords have their own request, made only on
                                                        // first pages. A reply without keywords hides the
                                                        // keyword section and the centre progress.
                                                        new InstantSearchKeywords(this,
                                                                url, searchText, tag, showOutOfStock).search()
                                                                .observeOn(AndroidSchedulers.mainThread())
                                                                .subscribeOn(Schedulers.io())
                                                                .subscribeWith(new Observer() {
                                                                    @Override
                                                                    public void onSubscribe(Disposable d) {
                                                                        disposables.add(d);
                                                                    }

                                                                    @Override
                                                                    public void onNext(Object o) {
                                                                        handleKeywordsResult((ConfigModel) o);
                                                                    }

                                                                    public void handleKeywordsResult(ConfigModel configModel) {
                                                                        try {
                                                                            if (configModel.object4 != null) {
                                                                                showKeywordSuggestions(configModel);
                                                                            } else {
                                                                                searchProgress.setVisibility(View.GONE);
                                                                                keywordsTitleText.setVisibility(View.GONE);
                                                                                keywordsList.setVisibility(View.GONE);
                                                                            }
                                                                        } catch (Exception e) {
                                                                            searchProgress.setVisibility(View.GONE);
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onError(Throwable e) {
                                                                        try {
                                                                            if (jsonArray.length() == 0) {
                                                                                JSONObject object = new JSONObject();
                                                                                object.put(getString(R.string.keywords), searchText);
                                                                                object.put(getString(R.string.status), "no_api_call");
                                                                                handleSearchError(object);
                                                                            }
                                                                        } catch (Exception ex) {
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onComplete() {

                                                                    }
                                                                });
                                                    }
                                                    break;
                                                case "products":
                                                    // The products request uses the integration's URL,
                                                    // not this section's url, and passes hasCategory.
                                                    // Its reply goes to handleSearchResult and, on a
                                                    // first page, to showCategorySuggestions.
                                                    new InstantSearchProducts(this,
                                                            integrationsModel.getUrl(), searchText,
                                                            tag, showOutOfStock, hasCategory).search()
                                                            .observeOn(AndroidSchedulers.mainThread())
                                                            .subscribeOn(Schedulers.io())
                                                            .subscribeWith(new Observer() {
                                                                @Override
                                                                public void onSubscribe(Disposable d) {
                                                                    disposables.add(d);
                                                                }

                                                                @Override
                                                                public void onNext(Object o) {
                                                                    handleProductsResult((ConfigModel) o);
                                                                }

                                                                public void handleProductsResult(ConfigModel configModel) {
                                                                    try {
                                                                        handleSearchResult(configModel);
                                                                        if (TextUtils.isEmpty(tag)) {
                                                                            showCategorySuggestions(configModel);
                                                                        }
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }

                                                                @Override
                                                                public void onError(Throwable e) {
                                                                    try {
                                                                        JSONObject object = new JSONObject();
                                                                        object.put(getString(R.string.keywords), searchText);
                                                                        object.put(getString(R.string.status), "no_api_call");
                                                                        handleSearchError(object);
                                                                    } catch (Exception ex) {
                                                                    }
                                                                }

                                                                @Override
                                                                public void onComplete() {

                                                                }
                                                            });
                                                    break;
                                            }

                                        }
                                    }
                                }
                            } else {
                                // Products only, without categories.
                                new InstantSearchProducts(this,
                                        integrationsModel.getUrl(), searchText,
                                        tag, showOutOfStock, false).search()
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribeOn(Schedulers.io())
                                        .subscribeWith(new Observer() {
                                            @Override
                                            public void onSubscribe(Disposable d) {
                                                disposables.add(d);
                                            }

                                            @Override
                                            public void onNext(Object o) {
                                                handleProductsOnlyResult((ConfigModel) o);
                                            }

                                            public void handleProductsOnlyResult(ConfigModel configModel) {
                                                try {
                                                    handleSearchResult(configModel);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                try {
                                                    JSONObject object = new JSONObject();
                                                    object.put(getString(R.string.keywords), searchText);
                                                    object.put(getString(R.string.status), "no_api_call");
                                                    handleSearchError(object);
                                                } catch (Exception ex) {
                                                }
                                            }

                                            @Override
                                            public void onComplete() {

                                            }
                                        });
                            }
                        } catch (Exception e) {
                        }
                    }
                    break;
            }
        } else {
            // With no integration configured, GraphQueryUtil searches using graphSearchEnabled.
            // Its result is turned into an observable so it takes the same observer type and joins
            // disposables like the other branches.
            disposables.add(new GraphQueryUtil(SDKUtility.graphClient(), getApplicationContext(), graphSearchEnabled)
                    .search(searchText, null, tag).toObservable()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver() {
                        @Override
                        public void onNext(Object o) {
                            handleGraphResult((ConfigModel) o);
                        }

                        // Repackages the GraphQL reply into the shape handleSearchResult reads.
                        // object2 becomes a JSONObject holding the text, products_end as the
                        // inverse of hasNextPage, TAG as the after cursor and REQUEST_STATUS true.
                        // Example: hasNextPage false gives products_end true, so paging stops.
                        // Clearing object3 and object4 means this branch shows no suggestions, and
                        // an empty page takes the no-categories path.
                        public void handleGraphResult(ConfigModel configModel) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                String after = (String) configModel.object3;
                                Boolean hasNextPage = (Boolean) configModel.object2;
                                jsonObject.put(getString(R.string.keywords), searchText);
                                if (!hasNextPage) {
                                    jsonObject.put("products_end", true);
                                } else {
                                    jsonObject.put("products_end", false);
                                }
                                jsonObject.put("TAG", after);
                                jsonObject.put("REQUEST_STATUS", true);
                                configModel.object2 = jsonObject;
                                configModel.object3 = null;
                                configModel.object4 = null;
                                handleSearchResult(configModel);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            try {
                                JSONObject object = new JSONObject();
                                object.put(getString(R.string.keywords), searchText);
                                object.put(getString(R.string.status), "no_api_call");
                                handleSearchError(object);
                            } catch (Exception ex) {
                            }
                        }
                    }));
        }
    }

    /**
     * Shows keyword suggestions from object4. When keywords come with no products (object1 null),
     * headerCount drops by one, from 3 to 2, which leaves no footer row. A later
     * showCategorySuggestions call on the same reply may then set it to 1.
     */
    private void showKeywordSuggestions(ConfigModel configModel) {
        searchProgress.setVisibility(View.GONE);
        if (configModel.object4 != null) {
            keywords = (ArrayList) configModel.object4;
            if (keywords.size() > 0) {
                if (configModel.object1 == null) {
                    productList.setVisibility(View.VISIBLE);
                    headerCount = headerCount - 1;
                }
                productList.setVisibility(View.VISIBLE);
                keywordsTitleText.setVisibility(View.VISIBLE);
                keywordsList.setVisibility(View.VISIBLE);
                keywordsTitleText.setText(getString(R.string.product_keyword));
                // A new adapter is built on every call, bound to the list just read.
                keywordsAdapter = new SuggestionAdapter(this, keywords, "keywords", null);
                keywordsList.setAdapter(keywordsAdapter);
            } else {
                keywordsTitleText.setVisibility(View.GONE);
                keywordsList.setVisibility(View.GONE);
            }
        } else {
            keywordsTitleText.setVisibility(View.GONE);
            keywordsList.setVisibility(View.GONE);
        }
    }

    /**
     * object3 holds the category list. Returning categories without products sets headerCount
     * to 1.
     */
    private void showCategorySuggestions(ConfigModel configModel) {
        searchProgress.setVisibility(View.GONE);
        if (configModel.object3 != null) {
            // The adapter is rebuilt on each call, and the section is hidden when the list is
            // empty or absent.
            categories = (ArrayList) configModel.object3;
            if (categories.size() > 0) {
                if (configModel.object1 == null) {
                    productList.setVisibility(View.VISIBLE);
                    headerCount = 1;
                }
                categoriesTitleText.setVisibility(View.VISIBLE);
                categoriesList.setVisibility(View.VISIBLE);
                categoriesTitleText.setText(getString(R.string.product_category));
                categoriesAdapter = new SuggestionAdapter(this, null, "categories", categories);
                categoriesList.setAdapter(categoriesAdapter);
            } else {
                categoriesTitleText.setVisibility(View.GONE);
                categoriesList.setVisibility(View.GONE);
            }
        } else {
            categoriesList.setVisibility(View.GONE);
            categoriesTitleText.setVisibility(View.GONE);
        }
    }

    /**
     * Central reply handler for every search path. It expects object2 to be a JSONObject with
     * REQUEST_STATUS and optionally keywords, products_end and TAG. object1 is the page of
     * products, and a non-null object3 marks a reply with categories. A missing or empty object2,
     * or a false status, goes to handleSearchError.
     */
    private void handleSearchResult(ConfigModel configModel) {
        try {
            searchProgress.setVisibility(View.GONE);
            JSONObject object = new JSONObject();
            if (configModel.object2 != null) {
                object = (JSONObject) configModel.object2;
            }
            if (object != null && object.length() > 0) {
                // getBoolean throws when REQUEST_STATUS is absent; the outer catch then only
                // prints the trace.
                boolean searchS = object.getBoolean("REQUEST_STATUS");
                String sText = "";
                if (object.has(getString(R.string.keywords))) {
                    sText = object.getString(getString(R.string.keywords));
                }
                if (searchS) {
                    footerProgress.setVisibility(View.GONE);
                    productList.setVisibility(View.VISIBLE);
                    // This local holds the page's products and shadows the RecyclerView field,
                    // which the code below reaches as this.productList.
                    ArrayList<ProductModel> productList = null;
                    if (configModel.object1 != null) {
                        productList = (ArrayList<ProductModel>) configModel.object1;
                        productsTitleText.setText(getString(R.string.suggested_products));
                        productsTitleText.setVisibility(View.VISIBLE);
                    }
                    // A reply whose text no longer matches the box, ignoring case, is dropped
                    // after the visibility changes above. Example: a reply for sho that arrives
                    // after the user typed shoe leaves products, the cursor and isLoading
                    // untouched.
                    if (sText.equalsIgnoreCase(searchEditText.getText().toString())) {
                        if (object.has("products_end")) {
                            productsEnd = object.getBoolean("products_end");
                        }
                        if (object.has("TAG")) {
                            nextPageTag = object.getString("TAG");
                        }
                        footerProgress.setVisibility(View.GONE);
                        isLoading = false;
                        searchProgress.setVisibility(View.GONE);
                        // A page with products advances the cursor, shows the text in the title,
                        // appends the page and refreshes the list. Search analytics are sent only
                        // when the new cursor is non-empty.
                        if (productList != null && productList.size() > 0) {
                            noRecentSearchLayout.setVisibility(View.GONE);
                            nextPageTag = object.getString("TAG");
                            try {
                                if (!TextUtils.isEmpty(nextPageTag)) {
                                    analyticsTracker2.sendSearchAnalytics(getApplicationContext(), searchEditText.getText().toString());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            titleText.setText(String.format("%s \"%s\"", getString(R.string.search_result), sText.trim()));
                            products.addAll(productList);
                            if (productsEnd) {
                                this.productList.setVisibility(View.VISIBLE);
                                footerEndText.setVisibility(View.GONE);
                            }
                            showProductList();
                            if (products.size() == 0) {
                                productsTitleText.setVisibility(View.GONE);
                            }

                        } else if (configModel.object3 == null) {
                            if (products.size() < 1) {
                                if (productsEnd) {
                                    this.productList.setVisibility(View.GONE);
                                    footerEndText.setVisibility(View.GONE);
                                    titleText.setText(getString(R.string.no_search_result) + " \"" + sText + "\"");
                                    titleText.setVisibility(View.VISIBLE);
                                } else {
                                    this.productList.setVisibility(View.VISIBLE);
                                    footerEndText.setVisibility(View.GONE);
                                    cancelPendingSearch();
                                    searchProducts();
                                }
                                // Analytics are sent in both empty first-page cases, whether or
                                // not more pages follow.
                                analyticsTracker2.sendSearchAnalytics(getApplicationContext(), searchEditText.getText().toString());
                            } else if (productsEnd) {
                                this.productList.setVisibility(View.VISIBLE);
                                footerEndText.setVisibility(View.GONE);
                                showProductList();
                            } else {
                                footerProgress.setVisibility(View.VISIBLE);
                                cancelPendingSearch();
                                searchProducts();
                            }
                        } else {
                            // An empty page that has categories leaves only the keyword and
                            // category rows (headerCount 1). The no-result title is shown when
                            // nothing was loaded before.
                            headerCount = 1;
                            if (products.size() < 1) {
                                titleText.setText(getString(R.string.no_search_result) + " \"" + sText + "\"");
                                titleText.setVisibility(View.VISIBLE);
                                footerEndText.setVisibility(View.GONE);
                            }
                            this.productList.setVisibility(View.VISIBLE);
                            showProductList();
                        }
                    }
                } else {
                    try {
                        this.productList.setVisibility(View.GONE);
                        productsTitleText.setVisibility(View.GONE);
                        JSONObject searchObject = new JSONObject();
                        searchObject.put(getString(R.string.keywords), sText);
                        searchObject.put(getString(R.string.status), "no_api_call");
                        handleSearchError(searchObject);
                    } catch (Exception e) {
                    }
                }
            } else {
                try {
                    JSONObject searchObject = new JSONObject();
                    searchObject.put(getString(R.string.keywords), searchEditText.getText().toString().trim());
                    searchObject.put(getString(R.string.status), "no_api_call");
                    handleSearchError(searchObject);
                } catch (Exception e) {
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Applies an error only when its text is still in the box, ignoring case. It clears both
     * progress indicators and isLoading, then sets the title: select-from-category when the
     * category container is showing, otherwise no-result for the trimmed text. Exceptions other
     * than JSONException reach the caller.
     */
    private void handleSearchError(JSONObject errorObject) {
        try {
            String sText = errorObject.getString(getString(R.string.keywords));
            if (sText.equalsIgnoreCase(searchEditText.getText().toString())) {
                if (searchProgress.getVisibility() == View.VISIBLE) {
                    searchProgress.setVisibility(View.GONE);
                }
                noRecentSearchLayout.setVisibility(View.VISIBLE);
                footerProgress.setVisibility(View.GONE);
                footerEndText.setVisibility(View.GONE);
                titleText.setText(String.format("%s \"%s\"", getString(R.string.no_search_result), searchEditText.getText().toString().trim()));
                footerProgress.setVisibility(View.GONE);
                isLoading = false;
                if (categoryFragmentContainer.getVisibility() == View.VISIBLE) {
                    titleText.setText(getString(R.string.select_from_category));
                } else if (products.size() == 0) {
                    titleText.setText(String.format("%s \"%s\"", getString(R.string.no_search_result), searchEditText.getText().toString().trim()));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the disposables that performSearch adds each subscription to, so callbacks of
     * requests still in flight stop arriving before the next search starts.
     */
    private void cancelPendingSearch() {
        disposables.clear();
    }

    /**
     * Uses the first sticker from the product_image_sticker preference whose show flag is true and
     * whose conditions, non-empty, match the variant and product. A match shows the sticker layout
     * and hides its text. It loads an image sticker from its url when the type is image and places
     * the sticker by its position value.
     */
    public void applyProductSticker(LinearLayout stickerLayout, ImageView imageView, TextView
            stickerText, Variant selectedVariant, ProductModel product, ImageView
                                            productImage, DotProgressBar progressBar) {
        try {
            String stickerObjString = preferences.getString("product_image_sticker", "");
            if (!TextUtils.isEmpty(stickerObjString)) {
                JSONArray stickerObjects = new JSONArray(stickerObjString);
                if (stickerObjects != null) {
                    for (int i = 0; i < stickerObjects.length(); i++) {
                        JSONObject stickerObj = stickerObjects.getJSONObject(i);
                        boolean showSticker = stickerObj.has("show") && stickerObj.getBoolean("show");
                        if (showSticker && !stickerObj.isNull("conditions")) {
                            JSONArray conditions = stickerObj.getJSONArray("conditions");
                            if (conditions.length() > 0) {
                                // matchesConditions receives the variant as object1 and the
                                // product as object2.
                                AppDetailsHelper detailsHelper = new AppDetailsHelper();
                                ConfigModel configModel = new ConfigModel();
                                configModel.object1 = selectedVariant;
                                configModel.object2 = product;
                                boolean conditionMatchStatus = detailsHelper.matchesConditions(conditions, configModel);
                                if (conditionMatchStatus) {
                                    stickerLayout.setVisibility(View.VISIBLE);
                                    stickerText.setVisibility(View.GONE);
                                    stickerLayout.bringToFront();
                                    if (stickerObj.has("type")) {
                                        String type = stickerObj.getString("type");
                                        if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("image")) {
                                            String stickerUrl = stickerObj.getString("url");
                                            if (!TextUtils.isEmpty(stickerUrl)) {
                                                progressBar.setVisibility(View.VISIBLE);
                                                ImageLoaderFactory.get(getApplicationContext()).load(stickerUrl)
                                                        .into(imageView, new Callback() {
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

                                    if (stickerObj.has("position")) {
                                        String position = stickerObj.getString("position");
                                        AnalyticsTracker.Companion.setStickerPosition(stickerLayout, position, productImage);
                                    }
                                    // Set Image Sticker Layout Params; the first matching sticker ends the loop
                                    try {
                                        if (!stickerObj.has("image_layout")) {
                                            return;
                                        }
                                        JSONObject imageLayout = stickerObj.getJSONObject("image_layout");
                                        // Both sticker dimensions scale from the product image
                                        // width. Example: width 300 with width_multiplier 0.25 and
                                        // height_multiplier 0.2 gives a sticker 75 wide and 60
                                        // high.
                                        double w = productImage.getLayoutParams().width;
                                        if (imageLayout.has("width_multiplier")) {
                                            int width = (int) (w * imageLayout.getDouble("width_multiplier"));
                                            imageView.getLayoutParams().width = width;
                                        }
                                        if (imageLayout.has("height_multiplier")) {
                                            int height = (int) (w * imageLayout.getDouble("height_multiplier"));
                                            imageView.getLayoutParams().height = height;
                                        }
                                        return;
                                    } catch (Exception e) {
                                        // If reading image_layout throws, the loop goes on to
                                        // later stickers.
                                        e.printStackTrace();
                                    }

                                } else {
                                    // A sticker whose conditions do not match hides the layout; a
                                    // later match in the same loop shows it again.
                                    stickerLayout.setVisibility(View.GONE);
                                }
                            }
                        }
                    }

                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * These callbacks do nothing on this screen.
     */
    @Override
    public void onMessage(String message, String title) {

    }

    @Override
    public void notifyStarted() {

    }

    @Override
    public void onMessageWithConfig(String title, String message, ConfigModel configModel) {

    }

    @Override
    public void onEvent(String message, Bundle configModel) {

    }

    @Override
    public void notifyCompleted() {

    }

}
