package com.brivadex.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.brivadex.R;
import com.brivadex.logging.AnalyticsLogger;
import com.brivadex.logging.AnalyticsTracker;
import com.brivadex.logging.AppDetailsHelper;
import com.f.b.e_2;
import com.f.b.t;
import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.common.GetConfigHandlerNew;
import ecommerce.plobalapps.shopify.common.ImageQueryGenerator;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.core.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

import plobalapps.android.baselib.ImageTransformation;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.listeners.ResultListener;
import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.FilterModel;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.SortItems;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.ErrorTags;

/**
 * Class responsible for showing list of products
 */
public class ProductActivity extends BaseActivity implements ResultListener {

    Utility utility;
    private DotProgressBar progressBar;
    private boolean filtersApplied = false;

    private int defaultImageWidth;
    private View footerView;
    private RecyclerView productRecyclerView;
    private LinearLayout contentContainer;
    private ProductAdapter productAdapter = null;
    private String currentTag = "";
    private boolean isLoading = false;
    private boolean isLastPageLoaded = false;
    private DotProgressBar footerProgressBar;
    private int bannerWidth;
    private String sortBy = "";
    private boolean showOutOfStock = true;
    private String title;
    private boolean transparentBackground = false;
    private TextView emptyStateView;
    private boolean showItemCount = false;
    public AppDetailsHelper productHelper;
    private boolean hasCategoryList;
    private HashMap<Integer, JSONObject> collectionJsonMap;
    private int clickedPosition = -1;
    private RelativeLayout buttonsLayout, emptyLayout;
    private LinearLayout bottomLayout;
    private TextView emptyTitleView, emptyMessageView;
    private Button retryButton;
    private ArrayList<FilterModel> filters;
    private JSONObject configJsonObject;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    private int fullSpanEvery = -1;
    private boolean isGridEnabled;
    private View rootView;
    private CategoryModel category;
    private boolean isRefreshing;
    private boolean isFirstLoad;
    private IntegrationsModel integrations;
    private IntegrationsModel fallbackIntegration;
    private int selectedSortIndex = -1;
    private ArrayList<ProductModel> products = null;
    private ArrayList<SortItems> sortItems = null;

    /**
     * Called after a promo row reports success, so the adapter row next to the last clicked
     * product is redrawn.
     */
    private void refreshPromoItem(Message msg) {
        try {
            Bundle mBundle = msg.getData();
            if (mBundle.getBoolean("REQUEST_STATUS")) {
                // clickedPosition counts products only; adapter rows sit after optional header
                // rows. For example, a click on product 3 with both a category list and a promo
                // present refreshes adapter row 5.
                int position = clickedPosition;
                // The category list takes one adapter row ahead of the products.
                if (hasCategoryList) {
                    position++;
                }
                // Any promo entry adds one more leading row, however many entries the map holds.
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
     * Routes worker results by msg.what; codes not listed here fall through to the base Handler.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 9:
                    handleResponse(msg);
                    break;
                case 34:
                    handleFilterFlags(msg);
                    break;
                case 33:
                    handleFilterResponse(msg);
                    break;
                case 12:
                    handleSortOptions(msg);
                    break;
                case 59:
                    handleProductResponse(msg);
                    break;
            case 10:
                refreshPromoItem(msg);
                break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    private LinearLayout sortLayout = null;
    private LinearLayout filterBar = null;
    TextView titleView = null,
            subtitleView = null;
    SortClickListener sortClickListener = null;
    AlertDialog loadingDialog2 = null;
    FilterClickListener filterClickListener = null;


    private void handleSortOptions(Message msg) {
        try {
            // get data
            Bundle mBundle = msg.getData();
            // Products are only requested after sort options arrive, so the first page is fetched
            // with the chosen sort already known.
            if (mBundle.getBoolean("REQUEST_STATUS")) {
                //Sort options received
                sortItems = (ArrayList<SortItems>) mBundle.getSerializable(getResources().getString(R.string.avail_soting_type_list));
                // sortBy is assigned inside the condition. selectedSortIndex stays -1 when the
                // label is empty or matches no option.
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
                // isLoading guards against a second request while one is in flight.
                // handleProductResponse clears it.
                if (!isLoading && NetworkUtil.isConnected()) {
                    loadProducts();
                    isLoading = true;
                } else {
                    progressBar.setVisibility(View.GONE);
                    showErrorMessage(getString(R.string.check_internet));
                }
                // The sort style is refreshed whether or not loading could start.
                updateSortStyle();
            } else {
                // A failed sort request hides the whole sort bar.
                sortLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            new ErrorReportTask(ProductActivity.this, e, ErrorTags.LOG_TAG, ErrorTags.EVENT_TAG, this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Maps a sort order string to a display label that can be matched against
     * SortItems.getSort_by(). If no keyword matches, or the input is empty, the category's raw
     * sort order is returned unchanged.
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
     * Decides whether the sort, filter and bottom bars show, based on the list size, pagination
     * state, connectivity and filter state.
     */
    private void refreshLayout(){
        boolean show = true;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = 0;
        if(products!=null && products.size()>0){
            // A short, complete, unfiltered list (last page loaded and fewer than 6 items) gets no
            // bottom controls.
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
                // isRefreshing also controls whether the footer and filter bar are visible.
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
        // When filters are applied, the bars are forced visible even for an empty result,
        // overriding every branch above.
        if(filtersApplied) {
            buttonsLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            updateBottomLayoutVisibility();
        }
    }


    /**
     * Handles the list of filter options.
     */
    private void handleFilterResponse(Message msg) {
        try {
            AnalyticsLogger.log("PLPg-_handleFilterResponse");
            Bundle mBundle = msg.getData();
            if (mBundle.getString("TAG").equalsIgnoreCase(getString(R.string.list))){
                // The filter list is stored only while no filter is applied, so the list obtained
                // before any filtering is kept.
                if(!filtersApplied) {
                    filters = mBundle.getParcelableArrayList(getString(R.string.list));
                    // An empty option list hides the filter bar. A null list leaves it as it was.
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
     * Copies two config flags from a successful response. A failed response leaves the previous
     * values.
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
     * Handles one page of products. Pages are appended to products, and the bars are recomputed at
     * the end.
     */
    private void handleProductResponse(Message msg) {
        // The spinner and list are updated before the try block, so they change even if parsing
        // below throws.
        progressBar.setVisibility(View.GONE);
        productRecyclerView.setVisibility(View.VISIBLE);
        try {
            Bundle mBundle = msg.getData();
            boolean status = mBundle.getBoolean("REQUEST_STATUS");
            showOutOfStock =  mBundle.getBoolean(getString(R.string.json_key_show_out_of_stock_products), true);
            // Clearing isLoading lets loadProducts run again for the next page.
            isLoading = false;
            footerProgressBar.setVisibility(View.GONE);
            if (status) {

                ArrayList<ProductModel> proList = mBundle.getParcelableArrayList(getResources().getString(R.string.product_list));
                isLastPageLoaded = mBundle.getBoolean("products_end");
                currentTag = mBundle.getString("TAG");

                // The title is assigned inside the condition. An empty title leaves the current
                // screen title in place.
                if(mBundle.containsKey(getString(R.string.title)) && !TextUtils.isEmpty(title = mBundle.getString(getString(R.string.title)))){
                    setScreenTitle(Html.fromHtml(title));
                }

                if (proList != null && proList.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                    // Appends the page to the existing list. products must already be a list here.
                    products.addAll(proList);
                    // Passing false reuses the existing adapter when there is one.
                    invalidateProductList(false);
                    if (isLastPageLoaded) {
                        emptyStateView.setVisibility(View.GONE);
                    }
                } else {
                    if (products == null || products.size() < 1) {
                        // The empty state is shown only when nothing has loaded and no more pages
                        // remain. The message depends on whether filters caused the empty result.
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
                            // An empty page that is not the last one triggers an immediate request
                            // for the next page.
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
                    // When earlier pages are already shown, the error goes in the footer text and
                    // the loaded items stay visible.
                    if (products != null && products.size() >= 1) {
                        footerProgressBar.setVisibility(View.GONE);
                        emptyStateView.setVisibility(View.VISIBLE);
                        emptyStateView.setText(R.string.popular_product_end_error);
                    } else {
                        if(filtersApplied)
                            showEmptyMessage(msgStr);
                        else
                        showErrorMessage(msgStr);
                        retryButton.setVisibility(View.GONE);
                    }
                }
            }
            // Updates the filter flag from the response so refreshLayout below sees the current
            // state.
            if(mBundle.containsKey(getString(R.string.filter))){
                filtersApplied = mBundle.getBoolean(getString(R.string.filter));
                updateFilterStyle();
            }
        } catch (Exception e) {
            new ErrorReportTask(ProductActivity.this, e, ErrorTags.LOG_TAG, ErrorTags.EVENT_TAG, this.getClass().getSimpleName()).execute();
        }
        // Runs outside the try block, so the layout is recomputed even after an exception.
        refreshLayout();
    }

    /**
     * Shows products or hides the list when it is empty. skipChange forces a new adapter instead
     * of notifying the existing one.
     */
    private void invalidateProductList(boolean skipChange) {
        AnalyticsLogger.log("PLPg-invalidateProductList");
        if (products != null && products.size() > 0) {
            if (productAdapter == null || skipChange) {
                productAdapter = new ProductAdapter(rootView, ProductActivity.this);
                productRecyclerView.setAdapter(productAdapter);
            } else
                productAdapter.notifyDataSetChanged();

            productRecyclerView.setVisibility(View.VISIBLE);
            // The subtitle shows the running total across all loaded pages, not the size of the
            // latest page.
            if (showItemCount)
                toolbar.setSubtitle(products.size() + " items");

        } else {
            productRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the message without hiding the bottom bars. showErrorMessage does the same but also
     * hides them. An empty message keeps the previous text.
     */
    private void showEmptyMessage(String message) {
        emptyLayout.setVisibility(View.VISIBLE);
        emptyTitleView.setVisibility(View.GONE);
        emptyMessageView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(message))
            emptyMessageView.setText(message);
    }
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
     * Loads a square image of defaultImageWidth on each side. If that fails, it retries without
     * the resize step. If the retry also fails, it shows the no-image icon. A null imageInfo goes
     * straight to the placeholder.
     */
    private void loadProductImage(final t imageLoader, final ImageView productImageView, final DotProgressBar prog, ImageInfo imageInfo, boolean appearanceDisabled) {
        if (imageInfo != null) {
            final int imageSize = defaultImageWidth;
            imageLoader.a(imageInfo.getSrc()).a(imageSize, imageSize).a(new ImageTransformation(this, imageSize, imageSize)).c().a(productImageView, new e_2() {
                @Override
                public void onSuccess() {
                    if (prog != null)
                        prog.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    // The retry uses the same source without the size call.
                    imageLoader.a(imageInfo.getSrc()).a(new ImageTransformation(ProductActivity.this, imageSize, imageSize)).a(productImageView, new e_2() {
                        @Override
                        public void onSuccess() {
                            prog.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            // The background tint is skipped when appearanceDisabled is set.
                            // Otherwise it depends on transparentBackground.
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
     * Same retry pattern as loadProductImage, but the first attempt uses a URL built from the
     * original source at bannerWidth, and the retry falls back to getSrc(). Here prog must not be
     * null, since it is used without a check.
     */
    private void loadCustomProductImage(final t imageLoader, final ImageView productImageView, final DotProgressBar prog, final ImageInfo imageInfo, boolean appearanceDisabled) {
        if (imageInfo != null && !TextUtils.isEmpty(imageInfo.getOriginalSrc())) {
            final int imageSize = bannerWidth;
            // A missing or empty original source skips the custom URL and shows the placeholder.
            String src = ImageQueryGenerator.INSTANCE.getCustomImageURL(getApplicationContext(), imageInfo.getOriginalSrc(), imageSize);
            imageLoader.a(src).a(imageSize, imageSize).a(new ImageTransformation(this, imageSize, imageSize)).c().a(productImageView, new e_2() {
                @Override
                public void onSuccess() {
                    prog.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    imageLoader.a(imageInfo.getSrc()).a(new ImageTransformation(ProductActivity.this, imageSize, imageSize)).a(productImageView, new e_2() {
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
     * Returns the stored "show" flag. Missing data, unparsable JSON or a missing key all give
     * false.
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
     * Reads cached layout, config and promo settings. The two config requests are asynchronous, so
     * the fields they set are filled in after this method returns.
     */
    private void loadConfiguration() {
        // The grid flag is read from the preference keyed by R.string.show_video.
        isGridEnabled = appPreferences.getBoolean(getString(R.string.show_video), false);
        String data = appPreferences.getString(getString(R.string.tag_analytics_plp) +
                "settings", "");
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject object = new JSONObject(data);
                if (object.has("grid")) {
                    JSONObject grid = object.getJSONObject("grid");
                    // fullSpanEvery stays -1 unless the grid settings give an "after" value.
                    if (grid.has("after"))
                        fullSpanEvery = grid.getInt("after");
                }
            } catch (Exception e) {

            }
        }
        // The result is delivered through the scheduler passed to a(). Errors and completion are
        // ignored.
        disposables.a(new GetConfigHandler(getApplicationContext(), getString(R.string.product), new JSONObject()).sendRequest().a(io.a.a.b.a_2.a()).b(io.a.i.a_2.b()).c(new io.a.f.a_2<ConfigModel>() {
            @Override
            public void onNext(ConfigModel model) {
                handleConfig(model);
            }

            public void handleConfig(ConfigModel model) {
                showOutOfStock = utility.showOutOfStockProducts(getString(R.string.show_out_of_stock_products_plp));
                if (model.object1 != null) {
                    try {
                        JSONObject config = (JSONObject) model.object1;
                        // getBoolean throws when either key is missing. The catch below then also
                        // skips the reviews setup.
                        isRefreshing = config.getBoolean(getString(R.string.filter));
                        isFirstLoad = config.getBoolean("show_default_variant_only");
                        if(!config.isNull("reviews")){
                            configJsonObject = config.getJSONObject("reviews");
                        }
                        if(configJsonObject!=null) {
                            ArrayList<JSONObject> jsons = new ArrayList<>();
                            jsons.add(configJsonObject);
                            // Identifiers from reviews and promo settings go into one list, which
                            // is deduplicated after each addition.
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
                    // Only the first entry of "data" is used. An empty array throws and is
                    // swallowed.
                    JSONObject promo = object.getJSONArray("data").getJSONObject(0);
                    boolean show = promo.getBoolean("show");
                    if(show){
                        collectionJsonMap = new HashMap<>();
                        // The promo is keyed at 1 when a category list is present, else 0, so
                        // hasCategoryList must be set before this runs.
                        collectionJsonMap.put(hasCategoryList?1:0, promo);
                        if(metafieldIdentifiers==null)
                            metafieldIdentifiers = new ArrayList<>();
                        ArrayList<JSONObject> jsonObjects = new ArrayList<>();
                        // The promo's "api" object is required. Without it the whole promo setup
                        // is abandoned by the catch, though collectionJsonMap is already created.
                        jsonObjects.add(promo.getJSONObject("api"));
                        metafieldIdentifiers.addAll(AnalyticsTracker.Companion.getMetafieldIdentifiers(jsonObjects));
                        metafieldIdentifiers = AnalyticsTracker.Companion.getUniqueIdentifiers(metafieldIdentifiers);
                    }

                }
            } catch (Exception e) {

            }
        }

        // Stores the primary and fallback integrations only when each has the expected type.
        // Either may stay null.
        GetConfigHandlerNew.INSTANCE.getPLPConfig(getApplicationContext()).a(io.a.a.b.a_2.a()).b(io.a.i.a_2.b()).a(new io.a.f.a_2<ConfigModel>() {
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
        });
    }
}
