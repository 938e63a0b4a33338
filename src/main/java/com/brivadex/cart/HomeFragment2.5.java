/*
 * Runs a home screen built from stacked sections described by LayoutModel entries. It turns
 * banner, tab-banner and staggered sections into tap handlers, and it sends product, collection
 * and Limespot requests through sendServiceRequest. Replies arrive as Message objects at the
 * Messenger's handler, which dispatches them by what; each handler finds the section's view holder
 * in adapterHolders by layout position, fills or hides it, then calls finishArrangementIfReady.
 * Two flags on each LayoutModel coordinate this: is_request_sent marks a request in flight and is
 * cleared on every reply, while is_api_request_sent stays set after a success so cached sections
 * are not fetched again, and is cleared on failure so they can be retried. Limespot requests wait
 * in deferredLayouts until a shared setup load finishes.
 */
package com.brivadex.cart;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.brivadex.R;
import com.brivadex.logging.AnalyticsLogger;
import com.brivadex.logging.AppDetailsHelper;
import com.kcode.autoscrollviewpager.view.AutoScrollViewPager;
import com.shopify.buy3.Storefront;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import ecommerce.plobalapps.shopify.api.limespot.LimespotLoader;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import plobalapps.android.baselib.ImageTransformation;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.model.BannerModel;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.LayoutModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ProductOptions;
import plobalapps.android.baselib.model.Variant;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppLog;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.ErrorTags;

/**
 * State is kept per fragment, except the Limespot key, expiry-driven setup and fetching flag,
 * which live in AppConfig and are shared by every instance.
 */
public class HomeFragment2 extends BaseFragment {

    /**
     * Every section of the page; finishArrangementIfReady walks the whole list, and a null list
     * means there is nothing to check.
     */
    public ArrayList<LayoutModel> homeLayoutModels;
    boolean isRefreshing = false;

    private String logPrefix = "HomPgNew-";

    public boolean hasNewUpdates = false;

    public boolean isFirstLoad = false;


    /**
     * View holders of product sections keyed by the decimal string of LayoutModel.getPosition(),
     * so position 3 is stored under "3". Reply handlers must find the holder here, or the lookup
     * yields null and handling of that reply fails inside its try.
     */
    private LinkedHashMap<String, LayoutAdapter.CollectionViewHolder> adapterHolders;
    /**
     * Position of the first section expected to show content. It moves forward by one only when
     * the section at exactly this position turns out empty or fails, so with sections 0 and 1 both
     * empty it reaches 2 only if 0 is reported before 1.
     */
    private int firstVisibleIndex = 0;
    private String appFeatureId;
    private ProgressDialog progressDialog = null;
    /**
     * When non-empty, serialized by buildMetafieldsJson into every outgoing request and used to
     * load metafields for Limespot results.
     */
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    private AppDetailsHelper productLoader;



    /**
     * Layouts waiting for Limespot setup; drained and cleared only by the load's result handler,
     * and only while the fragment is added.
     */
    private List<LayoutModel> deferredLayouts = new ArrayList<>();
    private View emptyView;
    int bottomMargin = 0;

    /**
     * The override forwards the tapped position and banner to handleBannerClick, tagged with the
     * banner type string; the same instance is handed to every tab-banner page adapter built in
     * bindTabBanner.
     */
    private com.kcode.autoscrollviewpager.view.b_2.a_2 bannerListener = new com.kcode.autoscrollviewpager.view.b_2.a_2() {

        @Override
        public void a(int position, BannerModel item) {

            handleBannerClick(getString(R.string.tag_type_banner), item, position);
        }
    };

    /**
     * Created in a field initializer through the no-argument Handler constructor, so it runs on
     * the looper of the thread that constructs the fragment. Messages whose what matches none of
     * the four cases fall through to the default Handler handling.
     */
    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message message) {

            // 55 and 59 are also the codes passed to sendServiceRequest by
            // requestCollectionProducts and sendLimespotRequest.
            switch (message.what) {
                case 9:
                    handleProductMessage(message);
                    break;
                case 55:
                    handleStatusMessage(message);
                    break;
                case 10:
                    handleWishlistMessage(message);
                    break;
                case 59:
                    handleSearchMessage(message);
                    break;
                default:
                    super.handleMessage(message);
            }
        }
    }

    /**
     * Wraps the handler so that messages sent through this Messenger are delivered to
     * MessageHandler.handleMessage.
     */
    private final Messenger messenger = new Messenger(new MessageHandler());

    /**
     * Rebuilds a tab-banner section: a title, one tab per child LayoutModel, one shared pager, and
     * start and end arrows. Each tab view's tag holds its own index, and the pager's tag holds the
     * index of the selected tab; tab taps and page changes use these to find the current child
     * layout. On an exception the collections layout stays empty, because it is cleared first and
     * the inflated view is added last, and the error is reported through ErrorReportTask.
     */
    private void bindTabBanner(final LayoutAdapter.TabBannerViewHolder holder, LayoutModel item) {

        try {
            final ArrayList<LayoutModel> layoutModels = item.getLayoutModels();
            // Cleared first so that rebinding a recycled holder does not stack a second copy of
            // the section.
            holder.collectionsLayout.removeAllViews();
            LayoutInflater vi = getLayoutInflater();
            View tabBannerLayout = vi.inflate(R.layout.viewtype_tab_banner, null);
            TextView tabBannerItemTitle = (TextView) tabBannerLayout.findViewById(R.id.tab_banner_title_textView);
            final TextView tabBannerSelectedItemTitle = (TextView) tabBannerLayout.findViewById(R.id.tab_banner_selected_banner_title_textView);
            final LinearLayout tabBannerItemLayout = (LinearLayout) tabBannerLayout.findViewById(R.id.tab_banner_item_title_linearLayout);
            final AutoScrollViewPager tabBannerViewPager = (AutoScrollViewPager) tabBannerLayout.findViewById(R.id.tab_banner_item_viewPager);
            // Makes the pager as tall as the screen is wide.
            tabBannerViewPager.getLayoutParams().height = CartAnalytics.getScreenWidth();
            final ImageView tabBannerItemStartImageView = (ImageView) tabBannerLayout.findViewById(R.id.tab_banner_item_start_imageView);
            final ImageView tabBannerItemEndImageView = (ImageView) tabBannerLayout.findViewById(R.id.tab_banner_item_end_imageView);
            // Raises both arrows above their siblings so the pager does not cover them.
            tabBannerItemStartImageView.bringToFront();
            tabBannerItemEndImageView.bringToFront();
            tabBannerItemTitle.setText(item.getName());
            // Each tab title gets an equal share of the width
            int maxWidth = (int) (CartAnalytics.getScreenWidth() / layoutModels.size() - getResources().getDimension(R.dimen.top_margin_12));
            for (int i = 0; i < layoutModels.size(); i++) {

                final LayoutModel collectionItem = layoutModels.get(i);
                View tabItem = vi.inflate(R.layout.text_title, null);
                RelativeLayout mainLayout = tabItem.findViewById(R.id.text_title_RelativeLayout);
                TextView titleItemTextView = (TextView) tabItem.findViewById(R.id.text_title_textView);
                // With a screen width of 1080, four tabs and a 12 px dimension, each title is
                // capped at 1080 / 4 − 12 = 258 px.
                titleItemTextView.setMaxWidth(maxWidth);
                TextView titleSelectorTextView = (TextView) tabItem.findViewById(R.id.text_title_selector_textView);
                titleItemTextView.setText(collectionItem.getName());
                // The tab's index is stored here and copied onto the pager's tag when the tab is
                // selected.
                tabItem.setTag(i);
                tabItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new page adapter is created on every tap, from the tapped child layout
                        // and bannerListener.
                        com.kcode.autoscrollviewpager.view.b_2 tabBannerItemAdapter = new com.kcode.autoscrollviewpager.view.b_2(context, collectionItem, bannerListener) {
                            @Override
                            public void a(ImageView itemImageView, int pos, BannerModel bannerModel) {

                            }
                        };

                        try {
                            // Hides the selector of the previously selected tab, found through the
                            // index on the pager's tag. The bounds check and the empty catch keep
                            // a stale or missing index from stopping the switch.
                            if (tabBannerViewPager.getTag() != null) {
                                int currentIndex = ((int) tabBannerViewPager.getTag());
                                if (currentIndex < tabBannerItemLayout.getChildCount()) {
                                    tabBannerItemLayout.getChildAt(currentIndex)
                                            .findViewById(R.id.text_title_selector_textView).setVisibility(View.INVISIBLE);
                                }
                            }
                        } catch (Exception e) {
                        }

                        tabBannerViewPager.a(tabBannerItemAdapter, 0);
                        titleSelectorTextView.setVisibility(View.VISIBLE);
                        tabBannerItemAdapter.a();
                        tabBannerViewPager.setTag(tabItem.getTag());
                        // The heading shows the name of the first banner of the tapped layout.
                        tabBannerSelectedItemTitle.setText(((BannerModel) collectionItem.getList().get(0)).getBanner_name());
                    }
                });
                // The first tab is selected while binding, using the same steps a tap performs.
                // Because the pager begins on its first page, the start arrow is dimmed to 30% and
                // disabled.
                if (i == 0) {
                    com.kcode.autoscrollviewpager.view.b_2 tabBannerItemAdapter = new com.kcode.autoscrollviewpager.view.b_2(context, collectionItem, bannerListener) {
                        @Override
                        public void a(ImageView itemImageView, int pos, BannerModel bannerModel) {

                        }
                    };

                    tabBannerViewPager.a(tabBannerItemAdapter, 0);
                    titleSelectorTextView.setVisibility(View.VISIBLE);
                    tabBannerItemAdapter.a();
                    tabBannerViewPager.setTag(tabItem.getTag());
                    tabBannerItemStartImageView.setAlpha(0.30f);
                    tabBannerItemStartImageView.setEnabled(false);
                    tabBannerSelectedItemTitle.setText(((BannerModel) collectionItem.getList().get(0)).getBanner_name());
                }
                tabBannerItemLayout.addView(tabItem);
            }
            final AutoScrollViewPager finalBannerViewPager = tabBannerViewPager;
            // On each page change the start arrow is enabled only away from page 0, and the
            // heading follows the banner of the current page within the selected tab's layout. The
            // end arrow is never disabled here.
            tabBannerViewPager.getViewPager().addOnPageChangeListener(new com.viewpagerindicator.a_2() {

                @Override
                public void onPageScrollStateChanged(int i) {

                }

                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int position) {
                    try {
                        if (finalBannerViewPager.getTag() != null) {
                            int currentIndex = ((int) finalBannerViewPager.getTag());
                            if (currentIndex < layoutModels.size()) {
                                LayoutModel currentLayoutModel = layoutModels.get(currentIndex);
                                if (position == 0) {
                                    tabBannerItemStartImageView.setAlpha(0.30f);
                                    tabBannerItemStartImageView.setEnabled(false);
                                } else {
                                    tabBannerItemStartImageView.setAlpha(1f);
                                    tabBannerItemStartImageView.setEnabled(true);
                                }
                                // Maps pager positions back into the banner list by the layout's
                                // limit: with a limit of 3, position 7 gives page 1 and the second
                                // banner's name. A limit of zero throws, and the catch leaves the
                                // heading unchanged.
                                int currentPage = position % currentLayoutModel.getLimit();
                                tabBannerSelectedItemTitle.setText(((BannerModel) currentLayoutModel.getList().get(currentPage)).getBanner_name());
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });

            tabBannerItemStartImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Moves one page back with a smooth scroll; on page 0 this arrow is already
                    // disabled by the listener above.
                    finalBannerViewPager.getViewPager().setCurrentItem(finalBannerViewPager.getViewPager().getCurrentItem() - 1, true);
                }
            });
            tabBannerItemEndImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Moves one page forward with a smooth scroll; no upper bound is checked here,
                    // which leaves that to the ViewPager.
                    finalBannerViewPager.getViewPager().setCurrentItem(finalBannerViewPager.getViewPager().getCurrentItem() + 1, true);
                }
            });
            holder.collectionsLayout.addView(tabBannerLayout);
        } catch (Exception e) {
            ErrorReportTask task = new ErrorReportTask(context, e, ErrorTags.PRIMARY_TAG,
                    ErrorTags.SECONDARY_TAG, getClass().getSimpleName());
            task.execute();
        }
    }

    /**
     * Taps on a staggered tile go to the same handleBannerClick as banners, tagged with the
     * staggered type string and the tile's position.
     */
    private void setStaggeredClickListener(final ImageView imageView, final BannerModel banner, final int currentPosition) {

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBannerClick(getString(R.string.tag_type_staggered), banner, currentPosition);
            }
        });
    }

    /**
     * Sends a product-list request with code 56 when caching is off for the section or no request
     * has been sent yet. Cached sections that already got a successful reply are skipped, because
     * is_api_request_sent stays set after success. Both flags are raised before sending, so a
     * second call while the first is in flight is skipped unless caching is disabled.
     */
    private void requestProducts(LayoutModel layoutModel) {

        boolean createRequest = false;
        if (layoutModel.isCache_disabled()) {
            createRequest = true;
        } else if (!layoutModel.isIs_api_request_sent()) {
            createRequest = true;
        }
        if (createRequest) {
            Bundle productIdsRequestbundle = new Bundle();
            productIdsRequestbundle.putParcelable("layout_model", layoutModel);
            layoutModel.setIs_request_sent(true);
            layoutModel.setIs_api_request_sent(true);
            if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                productIdsRequestbundle.putString("metafields", buildMetafieldsJson(metafieldIdentifiers).toString());
            }
            sendServiceRequest(56, productIdsRequestbundle);
            AppLog.log(logPrefix, "sendProductsIdsRequest : " + layoutModel.getId());
        }
    }

    private void requestCollectionProducts(LayoutModel layoutModel) {

        boolean createRequest = false;
        if (layoutModel.isCache_disabled()) {
            createRequest = true;
        } else if (!layoutModel.isIs_api_request_sent()) {
            createRequest = true;
        }
        if (createRequest) {
            Bundle productIdsRequestbundle = new Bundle();
            // Uses the same gating as requestProducts, adds a TAG of "0", and sends with code 55,
            // the code MessageHandler routes to handleStatusMessage.
            productIdsRequestbundle.putString("TAG", "0");
            productIdsRequestbundle.putParcelable("layout_model", layoutModel);
            if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                productIdsRequestbundle.putString("metafields", buildMetafieldsJson(metafieldIdentifiers).toString());
            }
            layoutModel.setIs_request_sent(true);
            layoutModel.setIs_api_request_sent(true);
            sendServiceRequest(55, productIdsRequestbundle);
            AppLog.log(logPrefix, "sendCollectionProductsRequest : " + layoutModel.getId());
        }
    }

    /**
     * Does nothing unless Limespot is enabled. Otherwise it either sends the request at once or
     * queues the layout behind a setup load.
     */
    private void queueLimespotRequest(LayoutModel layoutModel) {

        if (AppConfig.Limespot.enabled) {
            boolean isLimespotInitRequired = false;
            long currentTimestamp = System.currentTimeMillis();
            // The stored expiry defaults to 0, so when no value is saved the current time is
            // always past it and setup runs.
            long expireTimestamp = prefs.getLong("LIMESPOTEXPIRE_DATE", 0);
            // Limespot has to be set up again when no key is present or the stored one has expired
            if (TextUtils.isEmpty(AppConfig.Limespot.apiKey) || (currentTimestamp >= expireTimestamp)) {
                isLimespotInitRequired = true;
            }

            if (isLimespotInitRequired) {
                // The layout is queued whether or not a load is already running.
                // AppConfig.Limespot.fetching is shared, so only the first caller starts a
                // LimespotLoader.
                deferredLayouts.add(layoutModel);

                if (!AppConfig.Limespot.fetching) {
                    AppConfig.Limespot.fetching = true;
                    LimespotLoader limespotLoader = new LimespotLoader(this.context.getApplicationContext());
                    limespotLoader
                            .load()
                            .a(AndroidSchedulers.mainThread())
                            .b(Schedulers.c())
                            .a(new Observer() {

                                @Override
                                public void onSubscribe(Disposable d) {
                                }

                                @Override
                                public void onNext(Object o) {
                                    // The emitted item is cast to Bundle, but the handler does not
                                    // read its contents.
                                    handleLimespotResult((Bundle) o);
                                }

                                public void handleLimespotResult(Bundle bundle) {

                                    // When the fragment is no longer added, both the flag and the
                                    // queue are left as they are.
                                    if (isAdded()) {
                                        AppConfig.Limespot.fetching = false;
                                        // Each deferred layout goes through sendLimespotRequest,
                                        // so the usual cache gating still applies. The list is
                                        // then cleared, and an Intent with action
                                        // limespot_apicall_broadcast is handed to
                                        // LocalBroadcastManager.
                                        for (int i = 0; i < deferredLayouts.size(); i++) {
                                            LayoutModel deferredModel = deferredLayouts.get(i);
                                            sendLimespotRequest(deferredModel);
                                        }

                                        deferredLayouts.clear();
                                        Intent intent = new Intent("limespot_apicall_broadcast");
                                        LocalBroadcastManager.getInstance(context).a(intent);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {

                                    // Only the flag is reset on error; deferredLayouts keeps its
                                    // entries until a later load succeeds.
                                    AppConfig.Limespot.fetching = false;
                                }

                                @Override
                                public void onComplete() {
                                }
                            });
                }
            } else {
                sendLimespotRequest(layoutModel);
            }
        }
    }

    /**
     * Builds a Limespot request with TAG "LIMESPOT", the layout id, the extra details as the type
     * when not empty, optional metafields and the home screen as source. It is sent with code 59
     * under the same cache gating as requestProducts, and handleSearchMessage later switches on a
     * type entry stored under the same key.
     */
    private void sendLimespotRequest(LayoutModel layoutModel) {

        boolean createRequest = false;

        if (layoutModel.isCache_disabled()) {
            createRequest = true;
        } else if (!layoutModel.isIs_api_request_sent()) {
            createRequest = true;
        }
        if (createRequest) {
            Bundle productIdsRequestbundle = new Bundle();
            productIdsRequestbundle.putString("TAG", "LIMESPOT");
            if (!TextUtils.isEmpty(layoutModel.getExtra_details())) {
                productIdsRequestbundle.putString(getString(R.string.type), layoutModel.getExtra_details());
            }
            productIdsRequestbundle.putString("ID", layoutModel.getId());
            if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                productIdsRequestbundle.putString("metafields", buildMetafieldsJson(metafieldIdentifiers).toString());
            }
            productIdsRequestbundle.putParcelable("layout_model", layoutModel);
            layoutModel.setIs_request_sent(true);
            layoutModel.setIs_api_request_sent(true);
            productIdsRequestbundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.source_screen_home));
            sendServiceRequest(59, productIdsRequestbundle);
        }
    }

    /**
     * Produces one JSON object per identifier, mapping namespace to key: namespace custom with key
     * color gives [{"custom":"color"}]. The array keeps the list's order and any duplicates. If
     * put fails, the object is still appended, empty.
     */
    private JSONArray buildMetafieldsJson(ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers) {

        JSONArray jsonArray = new JSONArray();
        for (Storefront.HasMetafieldsIdentifier field : metafieldIdentifiers) {
            JSONObject object = new JSONObject();
            try {
                object.put(field.getNamespace(), field.getKey());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d("pdpexception7", object.toString());
            jsonArray.put(object);
        }
        return jsonArray;

    }

    /**
     * Pairs product option names with the variant's option values by index, each entry preceded by
     * a newline: options Size and Color with variant values M and Red give "\nSize : M\nColor :
     * Red". It returns an empty string when either list is null or empty. It expects the product
     * to have at least as many options as the variant, in the same order.
     */
    private String buildVariantOptionsText(ProductModel productModel, Variant variant) {


        ArrayList<ProductOptions> optionList = productModel.getOptionList();
        ArrayList<ProductOptions> variantOptionList = variant.getOptionList();
        String selectedVarinatOptionsText = "";
        if (variantOptionList != null && optionList != null
                && variantOptionList.size() > 0 && optionList.size() > 0) {
            for (int i = 0; i < variantOptionList.size(); i++) {
                selectedVarinatOptionsText = selectedVarinatOptionsText + "\n" + optionList.get(i).getName() + " : " + variantOptionList.get(i).getName();
            }
        }
        return selectedVarinatOptionsText;
    }

    /**
     * Reads variant_options_display_type from AppConfig.productDetailSettings. It returns true
     * when the settings are absent, the type is unknown, or reading throws, for example because
     * the key is missing.
     */
    private boolean shouldShowVariantOptions(ProductModel currentProduct) {

        boolean shouldShowOptions = true;
        if (AppConfig.productDetailSettings != null) {
            try {
                switch (AppConfig.productDetailSettings.getString("variant_options_display_type")) {

                    case "hide_single_variant":
                        // Options show only for two or more variants; a null or single-variant
                        // list hides them.
                        if (currentProduct.getVariantList() != null && currentProduct.getVariantList().size() >= 2) {
                            shouldShowOptions = true;
                        } else {
                            shouldShowOptions = false;
                        }
                        break;
                    case "hide_listed_options":
                        // A null or empty option_list leaves the options shown.
                        if (AppConfig.productDetailSettings.isNull("option_list")) {
                            return true;
                        }
                        JSONArray optionsList = AppConfig.productDetailSettings.getJSONArray("option_list");
                        if (optionsList.length() > 0) {

                            // Options are hidden only when every product option name appears in
                            // option_list. With option_list ["Title"], a product whose only option
                            // is Title hides them, while one with Title and Size shows them. A
                            // product with no options keeps hideOptions true and is hidden.
                            boolean hideOptions = true;
                            ArrayList<ProductOptions> optionList = currentProduct.getOptionList();
                            if (optionList != null && optionList.size() > 0) {
                                for (int i = 0; i < optionList.size(); i++) {
                                    boolean hideCurrentOption = false;
                                    for (int j = 0; j < optionsList.length(); j++) {
                                        if (optionsList.getString(j).equals(optionList.get(i).getName())) {
                                            hideCurrentOption = true;
                                            break;
                                        }
                                    }
                                    if (!hideCurrentOption) {
                                        hideOptions = false;
                                        break;
                                    }

                                }
                            }
                            if (hideOptions) {
                                shouldShowOptions = false;
                            } else {
                                shouldShowOptions = true;
                            }

                        } else {
                            shouldShowOptions = true;
                        }
                        break;
                    case "hide":
                        shouldShowOptions = false;
                        break;
                }
            } catch (Exception e) {

            }
        }
        return shouldShowOptions;
    }


    /**
     * Loads the image with an ImageTransformation sized from the home_page_item_height dimension
     * and hides progressBar on success. On failure, and only while the fragment is still added, it
     * retries once with just the ImageTransformation applied. If the retry also fails, or image is
     * null, the no-image icon is shown, with a gray background unless placeholderFlag is "1".
     * placeholderFlag is compared with equals and so must not be null.
     */
    private void loadImage(final Picasso loader, final ImageView imageView, final DotProgressBar progressBar, final ImageInfo image, final String placeholderFlag) {

        if (image != null) {
            int radius = (int) context.getResources().getDimension(R.dimen.home_page_item_height);


            final int finalRadius = radius;
            loader.load(image.getSrc()).a(finalRadius, finalRadius).transform(new ImageTransformation(context.getApplicationContext(), finalRadius, radius)).c().into(imageView, new Callback() {
                @Override
                public void onSuccess() {

                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {

                    if (isAdded()) {
                        loader.load(image.getSrc()).transform(new ImageTransformation(context.getApplicationContext(), finalRadius, finalRadius)).into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {

                                progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {

                                progressBar.setVisibility(View.GONE);
                                imageView.setImageResource(R.drawable.icon_product_no_image);
                                if (!placeholderFlag.equals("1")) {
                                    imageView.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                                }
                            }
                        });
                    }
                }
            });
        } else {
            if (!placeholderFlag.equals("1")) {
                imageView.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
            }
            imageView.setImageResource(R.drawable.icon_product_no_image);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {

        // Receivers are unregistered before the superclass teardown. Any exception from logging or
        // unregistering is ignored, so super.onDestroy always runs.
        try {
            AnalyticsLogger.log(logPrefix + "onDestroy");
            LocalBroadcastManager.getInstance(context).unregisterReceiver(homeInitReceiver);
            LocalBroadcastManager.getInstance(context).unregisterReceiver(apiCallReceiver);
        } catch (Exception e) {
        }

        super.onDestroy();
    }


    /**
     * Handles replies routed by code 59. Only the NewArrival, YouMayLike and Popular types update
     * a section; any other type goes straight to finishArrangementIfReady.
     */
    private void handleSearchMessage(Message msg) {

        try {
            Bundle bundle = msg.getData();
            boolean didReceiveProductList = bundle.getBoolean("REQUEST_STATUS");
            String productType = bundle.getString(getString(R.string.type));
            switch (productType) {
                case "NewArrival":
                case "YouMayLike":
                case "Popular":
                    LayoutModel currentLayout = bundle.getParcelable("layout_model");
                    final LayoutAdapter.CollectionViewHolder holder = adapterHolders.get(String.valueOf(currentLayout.getPosition()));
                    if (didReceiveProductList) {
                        AnalyticsLogger.log(logPrefix + "_handleProductResponse");
                        AppLog.log(logPrefix, "Name : " + currentLayout.getName());
                        AppLog.log(logPrefix, "Size : " + currentLayout.getProductModel().size());
                        // The adapter is given the layout from the reply, which carries the
                        // received products.
                        holder.adapter.setLayoutModel(currentLayout);
                        holder.adapter.notifyDataSetChanged();
                        if (currentLayout.getProductModel() != null && currentLayout.getProductModel().size() > 0) {
                            holder.progressBar.setVisibility(View.GONE);

                            // When metafield identifiers are configured, metafields are loaded for
                            // the received products and the adapter is refreshed once they arrive;
                            // a failed load changes nothing.
                            if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                productLoader.loadMetafields(context.getApplicationContext(), currentLayout.getProductModel(), null, true, false, metafieldIdentifiers, new TaskCallback() {
                                    @Override
                                    public void onTaskCompleted(Object o) {

                                        if (holder.adapter != null) {
                                            holder.adapter.notifyDataSetChanged();
                                        }
                                    }

                                    @Override
                                    public void onTaskFailed(Object o) {

                                    }
                                });
                            }
                        } else {
                            // An empty result hides the section. If it was the first expected
                            // visible one, firstVisibleIndex moves to the next position.
                            if (currentLayout.getPosition() == firstVisibleIndex) {
                                firstVisibleIndex++;
                            }
                            holder.contentLayout.setVisibility(View.GONE);
                        }
                        // Only the in-flight flag is cleared on success, so a cached section is
                        // not requested again.
                        currentLayout.setIs_request_sent(false);
                    } else {
                        // On failure both flags are cleared, so the next request call for this
                        // section sends again.
                        currentLayout.setIs_request_sent(false);
                        currentLayout.setIs_api_request_sent(false);
                        if (currentLayout.getPosition() == firstVisibleIndex) {
                            firstVisibleIndex++;
                        }
                        holder.contentLayout.setVisibility(View.GONE);
                    }
                    break;
            }
            // Runs after the section's flags were updated, so the count sees the cleared in-flight
            // flag.
            finishArrangementIfReady(true);
        } catch (Exception e) {

        }

    }

    /**
     * Handles replies routed by code 55 the same way handleSearchMessage does, with three
     * differences: there is no type switch and no metafield loading, it only runs while the
     * fragment is added, and exceptions are reported through ErrorReportTask instead of ignored.
     */
    private void handleStatusMessage(Message msg) {

        AppLog.log(logPrefix, "_handleProductResponse");
        if (isAdded()) {
            try {
                Bundle bundle = msg.getData();
                LayoutModel currentLayout = bundle.getParcelable("layout_model");
                final LayoutAdapter.CollectionViewHolder holder = adapterHolders.get(String.valueOf(currentLayout.getPosition()));
                boolean didReceiveProductList = bundle.getBoolean("REQUEST_STATUS");
                AppLog.log(logPrefix, "didReceiveProductList : " + didReceiveProductList);
                if (didReceiveProductList) {
                    AnalyticsLogger.log(logPrefix + "_handleProductResponse");
                    AppLog.log(logPrefix, "Name : " + currentLayout.getName());
                    AppLog.log(logPrefix, "Size : " + currentLayout.getProductModel().size());
                    holder.adapter.setLayoutModel(currentLayout);
                    holder.adapter.notifyDataSetChanged();
                    if (currentLayout.getProductModel() != null && currentLayout.getProductModel().size() > 0) {
                        holder.progressBar.setVisibility(View.GONE);
                    } else {
                        if (currentLayout.getPosition() == firstVisibleIndex) {
                            firstVisibleIndex++;
                        }
                        holder.contentLayout.setVisibility(View.GONE);
                    }
                    currentLayout.setIs_request_sent(false);
                } else {
                    currentLayout.setIs_request_sent(false);
                    currentLayout.setIs_api_request_sent(false);
                    if (currentLayout.getPosition() == firstVisibleIndex) {
                        firstVisibleIndex++;
                    }
                    holder.contentLayout.setVisibility(View.GONE);
                }
                finishArrangementIfReady(true);
            } catch (Exception e) {
                ErrorReportTask task = new ErrorReportTask(context, e, ErrorTags.PRIMARY_TAG,
                        ErrorTags.SECONDARY_TAG, getClass().getSimpleName());
                task.execute();
            }
        }
    }

    // Counts the sections that have nothing to show; when every section is counted the arrangement is handled as a whole
    private void finishArrangementIfReady(boolean didSyncSucceed) {

        // Dummy search bars always count. Banner, promo, staggered and shelf types count only when
        // their limit is 0. Other sections count when their limit is 0, or, when didSyncSucceed is
        // true, when their product list is null or empty and no request is in flight.
        if (homeLayoutModels != null) {
            boolean dataSynced;
            int syncedItemsCount = 0;
            int layoutsSize = homeLayoutModels.size();
            for (int i = 0; i < layoutsSize; i++) {
                LayoutModel currentLayoutModel = homeLayoutModels.get(i);
                if (currentLayoutModel.getType().equalsIgnoreCase("HOME_DUMMY_SEARCH_BAR")) {
                    syncedItemsCount++;
                } else if (currentLayoutModel.getType().equalsIgnoreCase("card_banner")
                        || currentLayoutModel.getType().equalsIgnoreCase("banner")
                        || currentLayoutModel.getType().equalsIgnoreCase("promo")
                        || currentLayoutModel.getType().equalsIgnoreCase("announcement_promo")
                        || currentLayoutModel.getType().equalsIgnoreCase("staggered")
                        || currentLayoutModel.getType().equalsIgnoreCase("dynamic_shelf")
                        || currentLayoutModel.getType().equalsIgnoreCase("banner_dynamic_shelf")) {
                    if (currentLayoutModel.getLimit() == 0) {
                        syncedItemsCount++;
                    }
                } else {
                    dataSynced = false;
                    // Example: a search bar, a banner with limit 5 and an empty, idle product
                    // section give a count of 2 out of 3, so the arrangement is not finished.
                    if (currentLayoutModel.getLimit() == 0) {
                        dataSynced = true;
                    }
                    if (!dataSynced && didSyncSucceed) {
                        if (currentLayoutModel.getProductModel() == null
                                && !currentLayoutModel.isIs_request_sent()) {
                            dataSynced = true;
                        } else if (currentLayoutModel.getProductModel().size() == 0
                                && !currentLayoutModel.isIs_request_sent()) {
                            dataSynced = true;
                        }
                    }
                    if (dataSynced) {
                        syncedItemsCount++;
                    }
                }
            }
            // When every section is counted, showError receives a caching key built from
            // appFeatureId, so an id of "12" gives "home_arrangement12", and handleProductList
            // receives null.
            if (syncedItemsCount == layoutsSize) {
                showError("caching", "home_arrangement" + appFeatureId, "");
                final ArrayList<ProductModel> productsModelList = null;
                handleProductList(productsModelList);
            }
        }
    }

    /**
     * Passes the data of a code 9 reply to handleResult; any exception is swallowed.
     */
    private void handleProductMessage(Message msg) {
        try {
            Bundle bundle = msg.getData();
            handleResult(bundle);
        } catch (Exception e) {

        }
    }

}
