package com.brivadex.activities;

import android.app.AlertDialog;
import android.os.Bundle;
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.brivadex.R;
import com.brivadex.logging.AnalyticsTracker;
import com.brivadex.logging.AppDetailsHelper;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.shopify.buy3.Storefront;
import com.squareup.picasso.Callback;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import plobalapps.android.baselib.ImageLoaderFactory;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.listeners.ResultListener;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.MetaFieldModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.SortItems;
import plobalapps.android.baselib.model.Variant;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.ErrorTags;

public class ProductActivity extends BaseActivity implements ResultListener {

    private static final int SUB_ID = 6;
    private ArrayList<ProductModel> products = null;
    private ProductAdapter productAdapter = null;
    private LinearLayout contentContainer;
    private LinearLayout bottomLayout;
    private LinearLayout bottomSortLayout;
    private LinearLayout topLayout;
    private RelativeLayout bottomBar;
    public static ProductActivity currentInstance;

    private RecyclerView productRecyclerView;
    private LinearLayout sortLayout = null;
    private LinearLayout filterBar = null;
    private DotProgressBar footerProgressBar;
    private DotProgressBar progressBar;
    TextView titleView = null;
    TextView subtitleView = null;
    private TextView emptyStateView;
    AlertDialog loadingDialog2 = null;
    ProductActivity.FilterClickListener filterClickListener = null;
    private Button retryButton;
    private String title;
    private BottomSheetDialog bottomSheetDialog;
    private ArrayList<SortItems> sortItems= null;
    private int selectedSortIndex = -1;
    private String tag = "";
    private boolean isLoading = false;
    public AppDetailsHelper productHelper;
    private boolean isLastPageLoaded =false;
    private boolean isFirstLoad;
    private String sortBy = "";
    private boolean filtersApplied = false;
    private ImageView filterImage;
    private View buttonsDivider;
    private RelativeLayout buttonsLayout;
    private ImageView filterIcon;
    private String layoutId = "version_1";
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    private ArrayList<MetaFieldModel> metafields;

    private IntegrationsModel fallbackIntegration;

    public void applyLayoutMargins() {
        int top_margin = (int)getResources().getDimension(R.dimen.top_margin_60);

        int button_divider_width=(int)getResources().getDimension(R.dimen.top_margin_1);
        // The version_1 layout uses the shorter 45 dimension. That value then also becomes the
        // content margin applied in the switch below.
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

            // New params are created here, so any rules set on bottomLayout in XML are dropped.
            // The switch below then re-adds the parent alignment.
            RelativeLayout.LayoutParams bottom_layout_params= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            bottom_layout_params.height=top_margin;
            bottomLayout.setLayoutParams(bottom_layout_params);

            buttonsDivider.setBackgroundColor(getResources().getColor(R.color.underline_grey));
            sortLayout.setBackgroundColor(getResources().getColor(R.color.white));
            filterBar.setBackgroundColor(getResources().getColor(R.color.white));
        }

        // The "position" preference decides whether the sort/filter bar sits above or below the
        // list. The content container gets a margin of the bar's height on the opposite side so
        // the bar does not cover it. Values other than "top" or "bottom" leave the layout
        // unchanged.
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
                // In the top position the bottom bar fills the space under the sort/filter bar.
                // Its id must stay R.id.bottomLayout.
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

    public void updateBottomLayoutVisibility()
    {
        // Must use the same preference key and default as applyLayoutMargins, or the visible bar
        // and the margins would disagree.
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

    public static ProductActivity getInstance(){
        return currentInstance;
    }

    public void refreshProducts(ArrayList<ProductModel> products){
            // Passes false for the append flag, unlike appendProducts. Metafields are loaded for
            // the given list, and the adapter is refreshed only once they arrive.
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


    private void loadProductDetails(ArrayList<ProductModel> productList){
        // Details are fetched for the given list in place. The adapter is redrawn on completion,
        // and failures are ignored.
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
     * Pages are requested with the current sortBy. Results are observed on the main thread because
     * showProducts touches views. The subscription is added to disposables so it can be cancelled
     * with the screen.
     */
    private void fetchProducts(CategoryModel category, String onlineQuery) {
        ecommerce.plobalapps.shopify.data.repository.ProductRepository.getInstance()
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

                            // The response carries the product list in object1 and a JSON status
                            // object in object2. A missing or empty JSON object drops the result
                            // silently, with no call to showProducts.
                            if (response.object2 != null)
                                json = (JSONObject)response.object2;
                            if (json != null && json.length() > 0) {
                                boolean status = json.getBoolean("REQUEST_STATUS");
                                if (json.has(getString(R.string.keywords)))
                                    json.getString(getString(R.string.keywords));
                                if (status) {
                                    // When "products_end" is absent, the previous last-page value
                                    // is kept.
                                    if(json.has("products_end")){
                                        isLastPageLoaded =json.getBoolean("products_end");
                                    }
                                    ArrayList<ProductModel> products = null;

                                    if (response.object1 != null)
                                        products = (ArrayList<ProductModel>) response.object1;

                                    String tag = "";

                                    if (json.has("TAG"))
                                        tag = json.getString("TAG");


                                    // Metafields are only requested when identifiers are
                                    // configured. The products are shown right away, and the
                                    // adapter is refreshed again when the metafields come back.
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

                                    // The screen title, not a server message, is passed as the
                                    // message on success.
                                    showProducts(true,title,products,isLastPageLoaded,tag);

                                }
                            }
                        } catch (Exception e) {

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




    /**
     * Single place where a page result lands, on success or failure. It always hides both progress
     * bars and clears isLoading, so the next page can be requested, and it ends with
     * onLoadFinished even when an exception is reported.
     */
    private void showProducts(boolean isSuccess, String message, ArrayList<ProductModel> productList, boolean isEndPage, String tag) {
        progressBar.setVisibility(View.GONE);
        productRecyclerView.setVisibility(View.VISIBLE);
        try {
            isLoading = false;
            footerProgressBar.setVisibility(View.GONE);
            if (isSuccess) {
                // The end-of-page flag from this result replaces any earlier value, so a later
                // page can mark the list as finished.
                isLastPageLoaded = isEndPage;
                this.tag = tag;
                if (!TextUtils.isEmpty(message)) {
                    setScreenTitle(Html.fromHtml(message));
                }
                // New items are appended to the existing list rather than replacing it, which is
                // what keeps paging cumulative. A reset before a new sort has to empty products
                // first.
                if (productList != null && productList.size() > 0) {
                    bottomBar.setVisibility(View.GONE);
                    products.addAll(productList);
                    updateProductList(false);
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
                // On failure with items already listed, the list is kept and only a text notice is
                // shown under it. With no items, filtered lists show the message as an empty state
                // and unfiltered ones as an error.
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
                    retryButton.setVisibility(View.GONE);
                }
            }
            refreshListState();
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorTags.APP_ID, ErrorTags.APP_NAME, getClass().getSimpleName()).execute(new String[0]);
        }
        onLoadFinished();
    }




    /**
     * Shows at most the sticker set up by the "product_image_sticker" preference, a JSON array.
     * Each entry needs "show" true and a non-empty "conditions" array to be evaluated. Any parse
     * failure leaves the views as they are.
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
                            // Conditions are matched against one variant. Without one, the
                            // product's first variant is used, which assumes the product has at
                            // least one.
                            if (variant == null) {
                                variant = (Variant) product.getVariantList().get(0);
                            }
                            ConfigModel response = new ConfigModel();
                            response.object1 = variant;
                            response.object2 = product;
                            // The variant goes in object1 and the product in object2. This is the
                            // shape matchesConditions receives here.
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
                                        // Both the sticker's width and its height are scaled from
                                        // the product image width. For example, width 300 with
                                        // width_multiplier 0.5 and height_multiplier 0.25 gives a
                                        // 150 x 75 sticker. A width of MATCH_PARENT or
                                        // WRAP_CONTENT here is a negative constant, so the result
                                        // is not a pixel size.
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

    @Override
    public void onResult(Bundle resultData) {
        handleRequestResult(resultData);
    }


    private void addMetaFieldView(LinearLayout myview, JSONObject jsonObject) {
        myview.setVisibility(View.VISIBLE);
        myview.removeAllViews();
        myview.addView(productHelper.createMetaFieldView(ProductActivity.this, jsonObject, metafields));
    }


    /**
     * Lists sort labels by position. sortLabels and sortItems are expected to share indexes, since
     * a click on a label reads sortItems at the same position.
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
            // -1 means no sort is selected, so no row shows the check icon.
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
                        // Offline taps change nothing except the sort style refresh below.
                        if (connectivity.isConnected()) {
                            String currentSort = "";
                            // The id of the previous selection is captured before the index moves,
                            // so a repeat tap can be detected.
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
                            // The list is hidden and emptied before reloading, so results from the
                            // new sort are not appended after items from the old one.
                            progressBar.setVisibility(View.VISIBLE);
                            productRecyclerView.setVisibility(View.GONE);
                            footerProgressBar.setVisibility(View.GONE);
                            resetProductList();
                            loadProducts();

                            // No confirmation is shown when the sort was cleared.
                            if (!TextUtils.isEmpty(sortBy)) {
                                showMessage(getString(R.string.sort_select_message) + "  " + sortItems.get(selectedSortIndex).getName());
                            }
                            sendSortAnalytics(sortLabels.get(position).toString());
                            if (bottomSheetDialog != null) {
                                if (bottomSheetDialog.isShowing()) {
                                    bottomSheetDialog.dismiss();
                                }
                            }
                        } else {
                            showMessage(getString(R.string.internet_unavailble));
                        }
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

}
