package com.brivadex.activities;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.brivadex.R;
import com.brivadex.logging.AppDetailsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.interfaces.TimerOnCreate;
import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.model.FilterModel;
import plobalapps.android.baselib.model.LayoutModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.SortItems;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.ErrorTags;

public class ProductActivity extends BaseActivity implements TimerOnCreate {


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        com.brivadex.logging.AnalyticsLogger.log("PLPg-onActivityResult-requestCode-" + requestCode);
        // Request 101 returns the sort and filter choices. A missing intent means nothing was
        // chosen, so the current state is kept.
        if (requestCode == 101) {
            if (data != null) {
                if (data.hasExtra("sort_order")) {
                    sortBy = data.getStringExtra("sort_order");
                }
                // A returned filter list replaces the old one. The product list is then reloaded
                // from the first page.
                if (data.hasExtra(getString(R.string.list))) {
                    filters = data.getParcelableArrayListExtra(getString(R.string.list));
                    // filtersApplied is true only when at least one filter has a selected value.
                    // For example, counts [0, 2, 0] give true and [0, 0] give false. A null or
                    // empty list also gives false.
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
                    // The reset comes before loadProducts, so the new sort or filter replaces the
                    // old results instead of being added to them.
                    resetProductList();
                    loadProducts();
                    footerProgressBar.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.GONE);
                    emptyStateView.setVisibility(View.GONE);
                    updateFilterStyle();
                } else {
                    if (filters != null && filters.size() != 0)
                        ;
                    else {
                        filtersApplied = false;
                        updateFilterStyle();
                    }
                }
            }

        }
        // Request 201 asks the service for message 10, tagged with the listing screen, so product
        // details can be refreshed after returning.
        if (requestCode == 201) {
            final Bundle bundle = new Bundle();
            bundle.putString("TAG", getString(R.string.list));
            bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
            sendServiceMessage(10, bundle);
        }

    }

    /**
     * Sort and filter state. selectedSortIndex is -1 when no sort option is chosen.
     */
    public AppDetailsHelper productHelper;
    // Views
    private ImageView filterIcon, filterImage;
    TextView titleView = null;
    TextView subtitleView = null;
    private RelativeLayout bottomBar;
    //filter
    private boolean filtersApplied = false;
    private ArrayList<FilterModel> filters;
    FilterClickListener filterClickListener = null;
    //sort
    private ArrayList<SortItems> sortItems = null;
    AlertDialog loadingDialog2 = null;
    SortClickListener sortClickListener = null;
    private int selectedSortIndex = -1;

    private DotProgressBar progressBar;
    private DotProgressBar footerProgressBar;
    private RecyclerView productRecyclerView;
    private TextView emptyStateView;

    private ArrayList<ProductModel> products = null;
    private ProductAdapter productAdapter = null;
    private String pageNumber = "";
    private boolean isLoading = false;
    private long lastRefreshTime = 0L;

    private String categoryId = "";

    /**
     * Reloads configuration and data whenever the registered broadcast arrives.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadConfiguration();
            reloadData();
        }
    };

    // Routes the service's replies by message type
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(final Message message) {
            switch (message.what) {
                case 9:
                    handleRequestMessage(message);
                    break;
                case 10:
                    handleProductDetailsUpdate(message);
                    break;
                case 12:
                    handleSortOptions(message);
                    break;
                case 59:
                    handleLimespotResponse(message);
                    break;
                case 33:
                    handleFilterResponse(message);
                    break;

                case 34:
                    handleProductResponse(message);
                    break;

                default:
                    super.handleMessage(message);
                    break;
            }
        }
    }

    private boolean showItemCount = false;

    /**
     * Marks the sort control as active when a sort is selected. version_1 changes the colour and
     * version_2 changes the weight. Any other layoutId leaves the view untouched.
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
     * Same as updateSortStyle, but for the filter control, and driven by filtersApplied.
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

    @Override
    public void onResume() {
        super.onResume();
        if (productAdapter != null) {
            productAdapter.notifyDataSetChanged();
        }
        com.brivadex.logging.AnalyticsLogger.log("PLPg-onResume");
        // lastRefreshTime is only set while debug is enabled. onPause reads it under the same
        // condition, so the two must stay paired.
        if (AppConfig.Debug.enabled)
            lastRefreshTime = System.currentTimeMillis();
        sendScreenAnalytics();
    }


    /**
     * Reports time spent on the collection through message 59, only in debug mode and only when
     * the computed seconds exceed 5.
     */
    @Override
    protected void onPause() {
        super.onPause();
        long sec = 0;
        if (AppConfig.Debug.enabled) {
            final long mills = (System.currentTimeMillis() - lastRefreshTime);
            // Only the seconds part within the current minute is kept. For example, 75000 ms gives
            // 75 s, which becomes 15 and is sent. 61000 ms gives 1 and is not sent.
            sec = (mills / 1000) % 60;
            if (sec > 5) {

                final Bundle bundle = new Bundle();
                bundle.putString("TAG", "LIMESPOT");
                bundle.putString(getString(R.string.type), "ACTIVTY_LOG");
                bundle.putString("ID", categoryId);
                bundle.putString("CollectionTimeSpend", String.valueOf(sec));
                // The source page defaults to the category tag when the launching intent gave
                // none.
                if (TextUtils.isEmpty(sourcePage)) {
                    bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_category));
                } else
                    bundle.putString("SOURCE PAGE", sourcePage);

                // The extra source detail is added only for layouts of type "limespot" that carry
                // extra details.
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

    private boolean hasCategoryList;

    /**
     * Builds a single-choice dialog from sortItems. Entry order must match sortItems, because the
     * tapped position indexes back into that list. selectedSortIndex -1 shows no item as checked.
     */
    private void showSortDialog() {
        final ArrayList<String> lst = new ArrayList<String>();
        for (int i = 0; i < sortItems.size(); i++) {
            lst.add(sortItems.get(i).getName());
        }
        final CharSequence[] cs = lst.toArray(new CharSequence[lst.size()]);
        AlertDialog.Builder alertDialogBuilder;
        // The Material light alert theme is used only on Lollipop and newer. Older devices get the
        // default dialog theme.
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
                        // Changes are applied only while online. The dialog is dismissed and the
                        // style refreshed either way.
                        if (connectivityChecker.isConnected()) {
                            String selectedSortId = "";
                            // The previous option's id is captured before selectedSortIndex moves
                            // to the tapped position, so a repeat tap can be detected.
                            if (selectedSortIndex != -1) {
                                selectedSortId = sortItems.get(selectedSortIndex).getId().toString();
                                selectedSortIndex = itemPosition;
                            } else {
                                selectedSortIndex = itemPosition;
                            }
                            sortBy = sortItems.get(selectedSortIndex)
                                    .getSort_by();
                            // Tapping the option already in effect clears the sort. For example,
                            // if the previous id equals the new sort_by value, sortBy becomes ""
                            // and the index becomes -1.
                            if (!TextUtils.isEmpty(selectedSortId)
                                    && selectedSortId
                                    .equalsIgnoreCase(sortBy)) {
                                sortBy = "";
                                selectedSortIndex = -1;
                            }
                            // The list is hidden and reset before loading, so results from the old
                            // order never mix with the new one.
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
                            // The tapped label is logged even when the tap cleared the sort.
                            sendSortAnalytics(cs[itemPosition].toString());

                        } else {
                            showMessage(getString(R.string.internet_unavailble));
                        }
                        loadingDialog2.dismiss();
                        updateSortStyle();
                    }
                });

        loadingDialog2 = alertDialogBuilder.create();
        loadingDialog2.getWindow().getAttributes().windowAnimations = R.style.sortDialogAnimation;
        loadingDialog2.show();
    }


    /**
     * Returns paging to the first page: the listener is reset, products are cleared and pageNumber
     * is set to "". Any exception here is swallowed.
     */
    private void resetProductList() {
        try {
            if (productRecyclerView != null)
                productRecyclerView.f();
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
     * Shows products passed in a search intent. With no products, the activity closes using the
     * back transition animation.
     */
    private void handleSearchIntent(final Intent intent) {
        try {
            if (intent.hasExtra(getString(R.string.title))) {
                title = intent.getStringExtra(getString(R.string.title));

            }
            updateTitle(title);
            final Bundle extras = intent.getExtras();
            // The product list is read from the extras under the product_list key and cast to a
            // list.
            products = (ArrayList) extras.getParcelable(getResources().getString(R.string.product_list));
            if (products != null && products.size() > 0) {
                invalidateProductList(false);


                if (products.size() > 0) {
                    // The item count goes to the subtitle only when showItemCount is set.
                    if (showItemCount) {
                        PriceUtil.setSubtitle(products.size() + " items");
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


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The same exit animation is used as when a search returns no results.
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);

    }

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        com.brivadex.logging.AnalyticsLogger.log("PLPg-onNewIntent");
        // Only search intents are handled. Other new intents are ignored.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            handleSearchIntent(intent);
        }
    }

    private CategoryModel category;
    private String sortBy = "";

    String sourcePage = "";

    /**
     * Requests are sent only once the service is bound, because sendServiceMessage needs the
     * connection.
     */
    @Override
    protected void onServiceConnected(final ComponentName componentName,
                                      final IBinder service) {
        final Intent intent = getIntent();
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            handleSearchIntent(intent);
        } else {
            // The category ID is also reported in the debug activity logs.
            categoryId = intent.getStringExtra("ID");
            if (intent.hasExtra(getString(R.string.categorymodel))) {
                category = intent.getParcelableExtra(getString(R.string.categorymodel));
                // When a category id is present, the handle is cleared so the id is used on its
                // own.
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
            // The title may contain HTML and is rendered through Html.fromHtml. With no title, the
            // title is set to "".
            if (!TextUtils.isEmpty(title)) {
                showTitle(Html.fromHtml(title));
            } else {
                setTitle("");
            }
            if (intent.hasExtra("TAG")) {
                layoutType2 = intent.getStringExtra("TAG");
            }
            progressBar.setVisibility(View.VISIBLE);
            // layoutType2 defaults to "", so this equals call cannot fail on a missing TAG. The
            // LIMESPOT path asks for message 59 instead of the normal product, config and sort
            // requests.
            if (layoutType2.equals("LIMESPOT")) {
                layoutModel = intent.getParcelableExtra("LIMESPOT");
                final Bundle bundle = new Bundle();
                bundle.putString("TAG", "LIMESPOT");
                // The type is sent only when the layout carries extra details.
                if (!TextUtils.isEmpty(layoutModel.getExtra_details())) {
                    bundle.putString(getString(R.string.type), layoutModel.getExtra_details());
                }
                bundle.putString("ID", layoutModel.getId());
                bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.source_screen_plp));
                sendServiceMessage(59, bundle);
            } else {
                // The normal path requests products (34), loads configuration, then requests sort
                // options (12).
                final Bundle bundle = new Bundle();
                bundle.putString("TAG", getString(R.string.product));
                sendServiceMessage(34, bundle);
                loadConfiguration();
                sendServiceMessage(12, new Bundle());

            }
            // In debug mode, a collection-view event goes out through message 59, built the same
            // way as the time-spent event in onPause.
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
     * isLoading is set before fetching, which keeps paging from starting a second load. The
     * full-screen progress bar is shown only for an empty list, so later pages keep the current
     * items visible.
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

    private Messenger messenger = null;
    private String layoutType2 = "";

    @Override
    public void sendServiceMessage(final int messageId, final Bundle bundle) {
        sendRequest(messageId, bundle, this.messenger);
    }

    /**
     * Exceptions from the result handling are dropped here.
     */
    private void handleRequestMessage(final Message message) {
        try {
            handleRequestResult(message.getData());
        } catch (final Exception e) {
        }
    }

    /**
     * Handles add, update and delete replies. On success the cart count is refreshed. The list is
     * redrawn only when a product position was given.
     */
    private void handleRequestResult(final Bundle data) {
        try {
            final boolean status = data.getBoolean("REQUEST_STATUS");
            if (data.containsKey("TAG")) {
                final String requestObjectTag = data
                        .getString("TAG");
                // The position is -1 when the reply carries no product_position.
                int productPosition = -1;
                if (data.containsKey("product_position")) {
                    productPosition = data.getInt("product_position");
                    // The service's position is shifted to adapter rows. One is added when a
                    // category list row leads the list. One more is added if a collection row sits
                    // at the shifted index. For example, position 3 with a category list becomes
                    // 4, and becomes 5 if collectionJsonMap has key 4.
                    if (hasCategoryList)
                        productPosition++;
                    if (collectionJsonMap != null
                            && collectionJsonMap.size() > 0) {
                        if (collectionJsonMap.containsKey(productPosition)) {
                            productPosition++;
                        }
                    }
                }

                if (requestObjectTag
                        .equalsIgnoreCase(getString(R.string.add))) {
                    if (status) {
                        updateCartCount();
                        if (productPosition != -1) {
                            productAdapter.notifyDataSetChanged();
                        }
                    }
                    // Add replies show their message whether or not the request succeeded. Update
                    // replies show theirs only on failure.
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

    private LayoutModel layoutModel;
    private String title;
    /**
     * Only "version_1" and "version_2" change the sort and filter styling.
     */
    private String layoutId = "version_1";

    private HashMap<Integer, JSONObject> collectionJsonMap;


}
