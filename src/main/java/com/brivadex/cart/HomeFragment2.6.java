/*
 * Shows a home page as a RecyclerView of layout sections that come from a "home_page" config
 * request, and reacts to cart, wishlist and product replies that arrive as Messages.
 * loadHomeConfig runs GetConfigHandler off the main thread and handles the resulting ConfigModel
 * on it: it sets the toolbar title, shows or hides the search bar, stores the section list in
 * layoutModels2 through populateRecyclerView and reads review metafield settings. Sections of type
 * data_source_api are later fetched by loadDynamicLayout, which replaces or removes their entry in
 * layoutModels2 and redraws the shared adapter. Requests go out through the host BaseActivity with
 * this fragment's messenger as the reply address. MessageHandler routes each reply by its what
 * code, and the handlers refresh the cart and redraw the matching row found in adapterHolders.
 */
package com.brivadex.cart;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.brivadex.R;
import com.brivadex.activities.BaseActivity;
import com.brivadex.activities.MainActivityContainer;
import com.brivadex.logging.AppDetailsHelper;
import com.brivadex.logging.CartHost;
import com.brivadex.helpers.CrashLogger;
import com.brivadex.helpers.ProductHelper;
import com.brivadex.vision.barcode.BarcodeCaptureActivity;
import com.shopify.buy3.Storefront;
import com.squareup.picasso.Callback;

import ecommerce.plobalapps.shopify.common.DynamicLayoutUtility;
import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.core.ShopifyHelper;
import ecommerce.plobalapps.shopify.network.DataSourceApiRequest;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import plobalapps.android.baselib.ImageLoaderFactory;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.customView.PAGridLayoutManager;
import plobalapps.android.baselib.listeners.TaskListener;
import plobalapps.android.baselib.model.BannerModel;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.LayoutModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.Variant;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppLog;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.ErrorTags;
import plobalapps.android.baselib.utils.WishlistHandler;

public class HomeFragment2 extends BaseFragment {

    private Utility utility;
    /**
     * Read from preferences by readShowVideoSetting.
     */
    private boolean showVideo;
    private boolean isFromMainContainer;
    /**
     * Assigned only on a tap-to-refresh load whose payload reports new updates; it holds the
     * pending list from object3, while layoutModels2 is the list the other methods edit before
     * notifying the adapter.
     */
    private ArrayList<LayoutModel> layoutModels;
    public ArrayList<LayoutModel> layoutModels2;
    private LayoutAdapter adapter;
    private RecyclerView recyclerView;
    private TextView newUpdatesView;

    private RelativeLayout searchContainer;

    /**
     * The "reviews" object from the config's object2; it is only overwritten when a later config
     * carries that key, so an earlier value survives reloads.
     */
    private JSONObject gridConfigJson;
    /**
     * Built from gridConfigJson as a one-element config list.
     */
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    private CartHost cartHelper;
    private AppDetailsHelper appDetailsHelper;
    private WishlistHandler wishlistHandler;
    private View emptyView;

    private String logPrefix = "HomPgNew-";
    /**
     * While true, sendRequest drops request 2 and sends nothing.
     */
    private boolean isPaused = false;
    /**
     * Set from is_new_updates_available; when true after a config load, newUpdatesView is shown.
     */
    public boolean hasNewUpdates = false;
    /**
     * Set from the payload's tap_to_refresh flag; it keeps its previous value when the payload
     * lacks that key.
     */
    public boolean isFirstLoad = false;
    /**
     * Keyed by String.valueOf of an adapter position, as the reply handlers build the key from the
     * "adapter_position" int; a missing key returns null.
     */
    private LinkedHashMap<String, LayoutAdapter.CollectionViewHolder> adapterHolders;
    /**
     * While true, handleWishlistMessage shows no message but still redraws the row.
     */
    private boolean isReloading = false;

    boolean isRefreshing = false;
    private ProgressDialog progressDialog = null;
    private AlertDialog alertDialog;
    int bottomMargin = 0;

    /**
     * Forwards each banner tap, with its position and model, to handleBannerClick tagged as a
     * banner.
     */
    private com.kcode.autoscrollviewpager.view.b_2.a_2 bannerListener = new com.kcode.autoscrollviewpager.view.b_2.a_2() {
        @Override
        public void a(int position,BannerModel bannerModel) {
            handleBannerClick(getString(R.string.tag_type_banner),bannerModel,position);
        }
    };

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
                        cartHelper.refreshCart();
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
                    cartHelper.refreshCart();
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
                    cartHelper.refreshCart();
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
            layoutModels2 = arrayList;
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
     * Created in a field initializer with the no-argument Handler constructor, so it runs on the
     * looper of the thread that builds the fragment.
     */
    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Reply codes 9, 10, 55 and 59 go to the status, wishlist, product and result
            // handlers; any other code falls through to the base Handler.
            switch (msg.what) {
                case 9:
                    handleStatusMessage(msg);
                    break;
                case 10:
                    handleWishlistMessage(msg);
                    break;
                case 55:
                    handleProductMessage(msg);
                    break;
                case 59:
                    handleResultMessage(msg);
                    break;
                default:
                    super.handleMessage(msg);
            }

        }

    }

    /**
     * Passed with every sendRequest so replies arrive in MessageHandler.
     */
    private final Messenger messenger = new Messenger(new MessageHandler());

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
                            JSONObject jsonObject = priceUtil.getFeatureDetails("24");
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
    private void showBannerGrid(LayoutAdapter.SectionViewHolder holder, LayoutModel layoutModel) {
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
                holder.sectionLayout.removeAllViews();
                View view = getLayoutInflater().inflate(R.layout.recyclerview, null);
                RecyclerView bannerRecyclerView = (RecyclerView) view.findViewById(R.id.product_recyclerview);
                bannerRecyclerView.setLayoutManager(new PAGridLayoutManager(activity, 2));
                bannerRecyclerView.setHasFixedSize(true);
                bannerRecyclerView.setAdapter(new BannerGridAdapter(layoutModel));
                holder.sectionLayout.addView(view);
            }
        } catch (Exception e) {
            holder.sectionLayout.setVisibility(View.GONE);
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
    private void loadDynamicLayout(String queryString, int layoutPosition, LayoutAdapter.SectionViewHolder holder) {
        if (!TextUtils.isEmpty(queryString) && networkUtil.isConnected()) {
            // The section stays visible while the fetch runs and is hidden once a non-empty
            // response arrives.
            holder.sectionLayout.setVisibility(View.VISIBLE);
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
                                    holder.sectionLayout.setVisibility(View.GONE);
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
                                    holder.sectionLayout.setVisibility(View.GONE);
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
                holder.sectionLayout.removeAllViews();
                holder.sectionLayout.setVisibility(View.GONE);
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

}
