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

public class ProductActivity extends BaseActivity implements ActivityCallback {

    /**
     * Static state is shared across instances. The newest activity to run onCreate or
     * refreshSettings sets both fields.
     */
    public static boolean isActivityActive;
    public static ProductActivity currentInstance;
    private AppDataHandler cartManager;
    private PAGridLayoutManager gridLayoutManager;
    private PAGridLayoutManager listLayoutManager;
    private RecyclerView productRecyclerView;
    private DotProgressBar footerProgressBar;
    private TextView emptyStateView;
    private TextView cartCountView;
    private String title;
    private View footerView;
    private LinearLayout bottomLayout;
    public AppDetailsHelper productHelper;
    private com.google.android.material.bottomsheet.a_2 bottomSheetDialog;
    private AlertDialog loadingDialog;
    private RecyclerView categoryRecyclerView;
    private RelativeLayout categoryLayout;
    private boolean hasCategoryList;
    private HashMap<Integer, JSONObject> collectionJsonMap;
    private JSONObject layoutJson;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    private ArrayList<MetaFieldModel> metaFields;
    private IntegrationsModel primaryIntegration;
    private IntegrationsModel secondaryIntegration;
    private LayoutInflater inflater;
    private boolean fetchMetafields;
    private LinearLayout contentContainer;
    private LinearLayout bottomSortLayout;
    private LinearLayout topLayout;
    private RelativeLayout buttonsLayout;
    private CategoryModel category;
    private ArrayList<FilterModel> filters;
    private ImageView filterImage;
    private ImageView filterIcon;
    private RelativeLayout bottomBar;
    private TextView emptyTitleView;
    private TextView emptyMessageView;
    private Button retryButton;
    private boolean isSortLoaded;
    private boolean isFilterLoaded;
    private ImageConfigModel imageConfig;
    private int defaultImageWidth;
    private int bannerWidth;
    private View buttonsDivider;
    private LayoutModel layoutModel;
    private boolean isLayoutLoaded;
    Utility utility;
    private Messenger messenger;
    private DotProgressBar progressBar;
    private LinearLayout sortLayout = null;
    private LinearLayout filterBar = null;
    TextView titleView = null;
    TextView subtitleView = null;
    SortClickListener sortClickListener = null;
    AlertDialog loadingDialog2 = null;
    FilterClickListener filterClickListener = null;
    private int selectedSortIndex = -1;
    private ArrayList<ProductModel> products = null;
    private ArrayList<SortItems> sortItems = null;
    private boolean gridMode = true;
    private ProductListAdapter productAdapter = null;
    private String lastCursor = "";
    private boolean isLoading = false;
    private boolean isLastPageLoaded = false;
    private String categoryId = "";
    private String sortBy = "";
    private boolean showOutOfStock = true;
    private boolean transparentBackground = false;
    private boolean isSearchFiltered = false;
    private int selectedFilterIndex = -1;
    private boolean filtersApplied = false;
    boolean hasShownNetworkError = false;
    private long lastClickTime = 0L;
    private String layoutType2 = "";
    String sourceScreen = "";
    private String page = "1";
    private int fullSpanEvery = -1;
    private boolean canLoadMore = true;
    private boolean showSortButton = true;
    private boolean showFilterButton = true;
    private int spanOffset = 0;
    private boolean isFirstLoad = true;
    private ArrayList<CategoryModel> categories = new ArrayList<>();
    private int selectedCategoryPosition = 0;
    private boolean isCategoryFiltered = false;
    private String layoutId = "version_1";
    private ArrayList<Storefront.ProductFilter> productFilters = null;
    /**
     * The receiver reloads configuration before re-reading settings, the same order onCreate uses.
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
     * isActivityActive is cleared, but currentInstance still points to this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActivityActive = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        AnalyticsLogger.log("PLPg-onCreate");

        products = new ArrayList<>();
        title = getTitle().toString();
        cartManager = AppDataHandler.getInstance(this);
        // 240 px is the product image width used when the image config gives no positive half
        // width.
        defaultImageWidth = 240;
        if (loadingDialog == null) {
            loadingDialog = DialogHelper.INSTANCE.createLoadingDialog(this, getString(R.string.please_wait), getLayoutInflater());
        }
        currentInstance = this;
        isActivityActive = true;
        if (AppConfig.settings.getImageConfigModel() != null) {
            imageConfig = AppConfig.settings.getImageConfigModel();
            int width = imageConfig.getHalf_width_px();
            // A zero or negative configured width keeps the 240 px default.
            if (width > 0)
                defaultImageWidth = imageConfig.getHalf_width_px();
        }
        Intent data = getIntent();
        if (data.hasExtra(getString(R.string.horizontal_category_list))) {
            categories = data.getParcelableArrayListExtra(getString(R.string.horizontal_category_list));
        }
        // The preference key is the analytics PLP tag with "is_transparent_bg" appended. It must
        // match the key used in refreshSettings.
        transparentBackground = appPreferences.getBoolean(getString(R.string.tag_analytics_plp)+"is_transparent_bg", false);
            bannerWidth = analyticsTracker.getDisplayWidth();

        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(R.layout.home_page_footer, productRecyclerView, false);
        footerProgressBar = (DotProgressBar) footerView.findViewById(R.id.home_screen_collections_popular_product_progress);
        emptyStateView = (TextView) footerView.findViewById(R.id.home_screen_collections_popular_product_ends_textview);


        categoryRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_category_list);
        categoryLayout = (RelativeLayout) findViewById(R.id.relative_layout_category_list);
        categoryLayout.bringToFront();
        // The horizontal category bar appears only when there are at least two categories to
        // switch between. One or none leaves it hidden and hasCategoryList false, which also
        // affects span counting.
        if (categories != null && categories.size() > 1) {
            categoryLayout.setVisibility(View.VISIBLE);
            hasCategoryList = true;
            setupCategoryList();
        }
        productRecyclerView = (RecyclerView) findViewById(R.id.product_recyclerview);
        // The grid uses 2 columns, which is why full-span items return 2 in getSpanSize. The list
        // manager uses 1 column.
        gridLayoutManager = new PAGridLayoutManager(this, 2);
        // Header and footer rows always take the full span count so they stretch across the grid.
        // Other positions defer to the activity's own span rules. The lookup reads productAdapter,
        // so it must not run before the adapter is set.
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
        productRecyclerView.setHasFixedSize(true);
        utility = Utility.getInstance(getApplicationContext());
        RelativeLayout rlLoaderContainer = (RelativeLayout) footerView.findViewById(R.id.rlLoaderContainer);
        if (transparentBackground) {
            rlLoaderContainer.setBackgroundColor(getResources().getColor(R.color.pdp_background_color_transparent));
            categoryLayout.setBackgroundColor(getResources().getColor(R.color.plp_background_color));
                   }
        // This registration is paired with the unregister in onDestroy. A broadcast with this
        // action reloads configuration and settings while the activity is alive.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver,new IntentFilter("init_update_broadcast"));
        productRecyclerView.a(new RecyclerViewUtils.ShowHideToolbarOnScrollingListener(categoryLayout, new OnScrollCallback() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                int lastVisibleItem = 0;

                // The +3 starts the next page request while the last three items are still off
                // screen. The check uses whichever layout manager matches the current grid or list
                // mode.
                if (gridMode)
                    lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition() + 3;
                else
                    lastVisibleItem = listLayoutManager.findLastVisibleItemPosition() + 3;

                // Load the next page when the end of the list comes near
                if (lastVisibleItem >= products.size()) {
                    try {
                        // isLoading stops overlapping page requests while scrolling fires
                        // repeatedly. isLastPageLoaded stops any requests after the final page.
                        if (!isLoading && !isLastPageLoaded) {
                            if (emptyStateView.getVisibility() == View.VISIBLE) {
                                emptyStateView.setVisibility(View.GONE);
                            }
                            if (connectionChecker.isConnected()) {
                                // The footer spinner shows only when some products are already
                                // listed. On the first load the full-screen progress bar covers
                                // this.
                                if (products.size() > 0)
                                    footerProgressBar.setVisibility(View.VISIBLE);
                                if (emptyStateView.getVisibility() == View.VISIBLE) {
                                    emptyStateView.setVisibility(View.GONE);
                                }
                                loadProducts();
                            } else {
                                footerProgressBar.setVisibility(View.GONE);
                                emptyStateView.setText(R.string.popular_product_end_error);
                                emptyStateView.setVisibility(View.VISIBLE);
                                // The connectivity message shows once per approach to the list
                                // end. Scrolling back away from the end clears the flag, so the
                                // message can appear again.
                                if (!hasShownNetworkError) {
                                    showMessage(getString(R.string.check_internet));
                                    hasShownNetworkError = true;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        new ErrorReportTask(ProductActivity.this, e, ErrorTags.ERROR_TYPE, ErrorTags.ERROR_LEVEL, getClass().getSimpleName()).execute();
                    }

                } else {
                    // Away from the end of the list the footer spinner is hidden and the one-shot
                    // network message is re-armed.
                    hasShownNetworkError = false;
                    footerProgressBar.setVisibility(View.GONE);
                }

            }

        }));
        progressBar = (DotProgressBar) findViewById(R.id.product_image_progressBar);
        messenger = new Messenger(new MessageHandler());
        sortItems = new ArrayList<>();

        sortLayout = (LinearLayout) findViewById(R.id.linear_layout_sort);
        filterBar = (LinearLayout) findViewById(R.id.linear_layout_filter);
        titleView = (TextView) findViewById(R.id.textView_sort);
        subtitleView = (TextView) findViewById(R.id.textView_filter);
        filterImage = (ImageView) findViewById(R.id.imageview_filter_img);
        filterIcon = (ImageView) findViewById(R.id.imageview_sort_img);
        sortLayout.setOnClickListener(sortClickListener = new SortClickListener());
        titleView.setOnClickListener(sortClickListener);
        filterBar.setOnClickListener(filterClickListener = new FilterClickListener());
        subtitleView.setOnClickListener(filterClickListener);
        productHelper = AppDetailsHelper.getInstance();
        bottomBar = (RelativeLayout) findViewById(R.id.error_screen_view);
        emptyTitleView = (TextView) findViewById(R.id.error_screen_title);
        emptyMessageView = (TextView) findViewById(R.id.error_screen_description);
        retryButton = (Button) findViewById(R.id.error_screen_retry_btn);
        bottomSortLayout = (LinearLayout) findViewById(R.id.line_layout_transparent);
        topLayout = (LinearLayout) findViewById(R.id.line_layout_top);
        contentContainer = (LinearLayout) findViewById(R.id.layout_products);
        bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
        buttonsLayout = (RelativeLayout) findViewById(R.id.linear_layout_buttons);
        buttonsDivider = findViewById(R.id.linear_layout_buttons_divider);
        fetchMetafields = appPreferences.getBoolean(getString(R.string.tag_shopify_currency), false);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.log("PLPg-error_screen_retry_btn");
                bottomBar.setVisibility(View.GONE);
                productRecyclerView.setVisibility(View.INVISIBLE);
                if (connectionChecker.isConnected()) {
                    progressBar.setVisibility(View.VISIBLE);
                    // Retry repeats the request that filled the screen. The "LIMESPOT" layout
                    // sends request 59 with its id and optional extra details. Every other layout
                    // sends request 12 with an empty bundle.
                    if (layoutType2.equals("LIMESPOT")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("TAG", "LIMESPOT");
                        // The type entry is sent only when extra details are non-empty, so the
                        // receiver sees no empty string for it.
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
                    showError(getString(R.string.check_internet));
                }
                v.startAnimation(clickAnimation);

            }

        });
        // The stored layout id falls back to "version_1", the same default as the field, when
        // nothing is saved.
        layoutId = appPreferences.getString("layout_id", "version_1");
        loadConfiguration();
        applyLayoutMargins();
        categoryRecyclerView.bringToFront();

    }

    private void refreshSettings() {
        currentInstance = this;
        isActivityActive = true;
        if (AppConfig.settings.getImageConfigModel() != null) {
            imageConfig = AppConfig.settings.getImageConfigModel();
            int width = imageConfig.getHalf_width_px();
            if (width > 0)
                defaultImageWidth = imageConfig.getHalf_width_px();
        }
        updateLayoutStyle();
        layoutId = appPreferences.getString("layout_id", "version_1");
        transparentBackground = appPreferences.getBoolean(getString(R.string.tag_analytics_plp)+"is_transparent_bg", false);
        showOutOfStock = Utility.getInstance(getApplicationContext())
                .showOutOfStockProducts(getString(R.string.show_out_of_stock_products_plp));

    }

    private void setupCategoryList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        categoryRecyclerView.setLayoutManager(linearLayoutManager);

        Intent intent = getIntent();
        if (intent.hasExtra("ID")) {
            categoryId = intent.getStringExtra("ID");
        }

        CategoryListAdapter adapter = new CategoryListAdapter(this, categories, categoryId, new ItemClickListener() {
            @Override
            public void onClicked(View view, int position) {
                String str_category_id = categories.get(position).getCategory_id();
                boolean check = true;
                // Tapping the category that is already selected does nothing, so no duplicate
                // reload runs.
                if (!TextUtils.isEmpty(categoryId) && categoryId.equals(str_category_id)) {
                    check = false;
                }
                if (check) {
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
                    // The existing list is cleared only if an adapter exists. On the first
                    // selection there is nothing to reset.
                    if (productAdapter != null)
                        resetProductList();
                    if (connectionChecker.isConnected()) {
                        emptyStateView.setVisibility(View.GONE);
                        bottomBar.setVisibility(View.GONE);
                        loadProducts();
                        categoryRecyclerView.e(position);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        showError(getString(R.string.check_internet));
                    }
                }
            }
        }, transparentBackground);

        LinearLayoutManager horizontalLayoutManagaer =
                new LinearLayoutManager(ProductActivity.this, LinearLayoutManager.HORIZONTAL, false);
        categoryRecyclerView.setLayoutManager(horizontalLayoutManagaer);
        categoryRecyclerView.setAdapter(adapter);
        // If several categories match the id, the last match wins. If none match, the selection
        // stays at position 0. The comparison ignores case, unlike the tap check above.
        for (int i = 0; i < categories.size(); i++) {
            if (categoryId.equalsIgnoreCase(categories.get(i).getCategory_id())) {
                    selectedCategoryPosition = i;
            }
        }
        categoryRecyclerView.e(selectedCategoryPosition);
    }

    /**
     * Decides how many of the grid's 2 columns an item takes. With fullSpanEvery at -1, only
     * collection positions go full width. Otherwise every (fullSpanEvery + 1)-th counted item
     * spans both columns.
     */
    private int getSpanSize(int position) {
        int spanSize = -1;
        if (fullSpanEvery == -1) {
            spanSize = getItemSpan(position);
        } else {
            // Counting is 1-based. With fullSpanEvery = 3 and no category list or collections,
            // positions 3 and 7 give index 4 and 8, and 4 % 4 == 0, so those items span 2. With
            // fullSpanEvery = 0 the modulus is 1, so every item spans 2.
            int index = position + 1;
            // With a category list present, the count shifts back by one so the pattern starts one
            // item later.
            if (hasCategoryList) index--;
            // Non-collection positions subtract the number of collection entries, so entries in
            // collectionJsonMap don't advance the full-span pattern. A collection position keeps
            // its raw index.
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
     * Positions keyed in collectionJsonMap always fill both columns. Every other item takes one
     * column.
     */
    private int getItemSpan(int position) {
        if (collectionJsonMap != null && collectionJsonMap.containsKey(position)) {
            return 2;
        } else {
            return 1;
        }
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItemGridListView = menu.findItem(R.id.action_product_grid_list_view);
        MenuItem menuItemCart = menu.findItem(R.id.action_cart);
        // The grid/list toggle is always hidden on this screen. The cart item is always shown.
        menuItemGridListView.setVisible(false);
        menuItemCart.setVisible(true);
        View myCartView = menuItemCart.getActionView();
        cartCountView = (TextView) myCartView.findViewById(R.id.cart_custom_menu_textView);
        // The badge view comes from the cart item's action view, so the count can only be written
        // once the menu is prepared. Before that, updateCartCount does nothing.
        updateCartCount();
        myCartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AnalyticsLogger.log("PLPg-cart_custom_menu_textView-setOnClickListener");
                    JSONObject extraParams = new JSONObject();
                    extraParams.put("feature_name", analyticsTracker.getFeatureName(getString(R.string.config_shop_cart)));
                    // The container is opened on the cart feature, chosen by feature name and
                    // container id "2".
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

    private void updateCartCount() {
        if (cartCountView != null) {
            ArrayList<ShoppingCartItem> itemList = getCartItems();
            // A null or empty cart shows a blank badge rather than "0".
            if (itemList != null && itemList.size() > 0) {
                cartCountView.setText(String.format(getString(R.string.product_activity_cart_count), itemList.size()));
            } else {
                cartCountView.setText("");
            }
        }
    }


    // Dispatches service replies by their request code
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // These cases must match the request codes passed to sendServiceRequest, such as 12
            // for collection products and 59 for the "LIMESPOT" layout. Unknown codes fall through
            // to the default Handler.
            switch (msg.what) {
                case 9:
                    handleRequestMessage(msg);
                    break;
                case 10:
                    handleProductResponse(msg);
                    break;
                case 12:
                    handleCollectionProducts(msg);
                    break;
                case 59:
                    handleLimespotProducts(msg);
                    break;
                case 33:
                    handleFilterResponse(msg);
                    break;
                case 34:
                    handleFilterFlags(msg);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

}
