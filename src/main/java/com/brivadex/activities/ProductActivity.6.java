package com.brivadex.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.brivadex.R;
import com.brivadex.logging.AnalyticsLogger;
import com.brivadex.logging.AnalyticsTracker;
import com.brivadex.logging.AppDetailsHelper;
import com.brivadex.cart.VariantChooserFragment;
import com.f.b.t;
import com.shopify.buy3.Storefront;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import plobalapps.android.baselib.ImageLoaderFactory;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.b.ErrorReporter;
import plobalapps.android.baselib.utils.ErrorTags;
import plobalapps.android.baselib.c.ServiceConnectionListener;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.ImageConfigModel;
import plobalapps.android.baselib.model.LayoutModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ProductOptions;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;

/**
 * Product listing screen. The adapter's layout and price flags are read from
 * AppConfig.productListConfig when the adapter is built. Add-to-cart taps either open
 * VariantChooserFragment or send a cart message to the service.
 */
public class ProductActivity extends BaseActivity implements ServiceConnectionListener {

    private LinearLayout sortLayout = null;
    TextView titleTextView = null;
    TextView subtitleTextView = null;
    SortClickListener sortClickListener = null;
    AlertDialog loadingDialog2 = null;
    private DotProgressBar progressBar;
    private String currentFilter = "";
    private ImageConfigModel imageConfig;
    private boolean showOutOfStock = true;
    private LayoutModel layoutModel;
    private String layoutType = "1";
    /**
     * -1 turns off full-width rows. Any other value N makes every (N+1)th product row span the
     * full width (see getItemViewType).
     */
    private int fullSpanEvery =-1;
    private boolean showPrice = true;
    private boolean isFirstPageEnabled =true;
    private boolean isSortEnabled = true;
    /**
     * View types: 0 header, 1 normal product, 2 footer, 3 full-width product, 4 collection entry
     * from collectionJsonMap. The header and footer checks run first, so they win over the other
     * types.
     */
    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private class ShareClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                try {
                    // The view's tag must hold the product's adapter position as an Integer. A
                    // missing or wrong tag throws here and goes to ErrorReporter.
                    int position = (Integer) v.getTag();
                    ProductModel product = products.get(position);
                    AnalyticsLogger.log("PLPg-product_action_LinearLayout-ShareProductClickListener-id-" + product.getProduct_id());
                    AnalyticsTracker.INSTANCE.shareProduct(ProductActivity.this, product, getString(R.string.tag_analytics_productlisting));
                } catch (Exception e) {
                    // Failures are reported rather than rethrown, so a bad tap never crashes the
                    // list.
                    new ErrorReporter(ProductActivity.this, e, ErrorTags.APP_ID, ErrorTags.APP_NAME, getClass().getSimpleName()).execute(new String[0]);
                }
            }
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {
            public FooterViewHolder(View view) {
                super(view);
            }
        }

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

        private Bitmap likeIcon = null, likeBitmap = null;


        private t imageLoader;

        private AddToCartClickListener addToCartListener = null;

        private SortClickListener adapterHelper = null;

        private ShareClickListener shareListener = null;

        private String actionsJson;

        private String analyticsScreen = "center";
        /**
         * The image loader and both like bitmaps are created once per adapter, not per row.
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

            // An empty string means no product actions are configured for the listing page.
            actionsJson = sharedPreferences.getString(getString(R.string.product_actions_plp), "");

            // Each config key is optional. A missing or null key, or a getString/getBoolean
            // failure, leaves the field's default ("1", "center", true) in place.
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

            // A category list adds exactly one header row at position 0.
            if(hasCategoryList) {
                headerCount = 1;
            }
            // Each collectionJsonMap entry counts as one extra row in footerCount. Example: 2
            // entries give footerCount 2.
            if(collectionJsonMap !=null && collectionJsonMap.size()>0){
                footerCount = collectionJsonMap.size();
            }
        }

        public boolean isHeaderPosition(int position) {
            return hasCategoryList && position ==0;
        }

        /**
         * With products present, the footer sits after every other row. Example: 10 products,
         * headerCount 1 and footerCount 2 put the footer at position 13. With a null or empty
         * list, position 0 is the footer, unless a category header already claims it
         * (isHeaderPosition is checked first).
         */
        public boolean isFooterPosition(int position) {

            if(products!= null && products.size() > 0){
                return position == products.size()+headerCount+footerCount;
            }else{

                return position == 0;
            }
        }

        @Override
        public int getItemViewType(int position) {
            if(isHeaderPosition(position)) {
                return 0;
            }else if(isFooterPosition(position)) {
                return 2;
            } else {
                // Example with fullSpanEvery 2, no category list and no collections: pos =
                // position + 1, so positions 2, 5 and 8 give pos 3, 6 and 9 and are full width.
                if (fullSpanEvery ==-1){
                    return getSpecialViewType(position);
                }
                // every (fullSpanEvery + 1)th item spans the full width
                int pos=position+1;
                // With a header row, position is already one-based for the products, so the +1 is
                // dropped.
                if(hasCategoryList){
                    pos =position;
                }
                // Non-collection rows are shifted back by footerCount so that collection rows
                // don't move the full-span rhythm. A collection position keeps pos unchanged and
                // can still become type 3.
                if(collectionJsonMap !=null && collectionJsonMap.size()>0 ){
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
         * Collection positions are keys of collectionJsonMap in adapter-position terms. Every
         * other row is a normal product.
         */
        private int getSpecialViewType(int position){
            if (collectionJsonMap !=null && collectionJsonMap.containsKey(position)){
                return 4;
            }else {
                return 1;
            }
        }

    }


    ProductActivity.FilterClickListener filterClickListener = null;
    private HashMap<Integer, JSONObject> collectionJsonMap;

    /**
     * Configuration is reloaded before refreshSettings so that the settings read the new values.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            loadConfiguration();
            refreshSettings();
        }
    };


    class AddToCartClickListener implements View.OnClickListener {

        /**
         * false means the tap changes an existing quantity. selections is then forced to the
         * default title, so the tap always takes the direct cart path below.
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

            // The tag holds the adapter position. A null tag makes the tap do nothing.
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


                    String selections = "";

                    // Only the first variant is described. Its p-th option is paired by index with
                    // the product's p-th option, so the product option list must be at least as
                    // long as the variant's.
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

                    if (!isAddToCart) {
                        selections = getResources().getString(R.string.default_title_value);
                    }


                    // priceAvailable true means the user must choose a variant in
                    // VariantChooserFragment. false means the first variant goes straight to the
                    // cart.
                    boolean priceAvailable = false;

                    // Any config read failure, or a missing variantOptionsConfig, falls back to
                    // allowing the chooser.
                    boolean canSellSingleVariant = true;

                    if (AppConfig.variantOptionsConfig != null) {
                        try {
                            String variantDisplayOptions = AppConfig.variantOptionsConfig.getString("variant_options_display_type");

                            switch (variantDisplayOptions) {

                                case "hide_single_variant":
                                    // A product with fewer than two variants skips the chooser.
                                    canSellSingleVariant = (product.getVariantList() != null && product.getVariantList().size() >= 2);
                                    break;
                                case "hide":
                                    canSellSingleVariant = false;
                                    break;
                                // The chooser is hidden only when every product option name
                                // appears in option_list. The loop stops at the first name that is
                                // not listed. A product with no options leaves foundopt true, so
                                // it also skips the chooser. Example: options [Size, Color] with
                                // option_list [Size] give foundopt false, so the chooser is shown.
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

                    // A variant whose selections text contains the default title means the product
                    // has no real options, so it never opens the chooser.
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

                                // The metafield identifiers go in object1 so that the fetched
                                // details include them.
                                ConfigModel configModel = new ConfigModel();
                                configModel.object1 = metafieldIdentifiers;

                                // When details are fetched, the chooser is shown from this
                                // callback. The check after this call then still sees the partial
                                // product and shows nothing.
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

                                                        // The fetched product replaces the partial one at
                                                        // the same position, so later taps find full details
                                                        // and skip the fetch.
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

                                // Reached only when the flag is already true, so the chooser below
                                // opens at once.
                                product.setIsAllDetailsAvailable(true);
                            }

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

                        // A single in-stock variant with a subscription plan opens the chooser so
                        // that the user can pick a plan instead of adding directly.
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
                        // The default cart entry is one unit of the first variant with no selling
                        // plan.
                        cartProductItem.setProduct(product);
                        cartProductItem.setSelling_plan_id("");
                        cartProductItem.setAvailableForSale(true);
                        cartProductItem.setQuantity(1);
                        cartProductItem.setVariantIndex(0);
                        cartProductItem.setVariant_id(product.getVariantList().get(0).getVariants_Id());

                        Bundle bundle = new Bundle();
                        bundle.putString("TAG", getString(R.string.add));

                        // In update mode with a positive quantity, the message carries the
                        // tag_update tag, the given quantity, and quantity + 1 under "ID".
                        if(!isAddToCart){
                            if(quantity > 0) {

                                cartProductItem.setQuantity(quantity);

                                bundle.putString("TAG", getString(R.string.tag_update));

                                bundle.putInt("ID", (quantity+1));
                            }
                        }

                        bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));

                        bundle.putParcelable(getString(R.string.cart_item), cartProductItem);


                        // An empty sourcePage falls back to the category analytics tag.
                        if(TextUtils.isEmpty(sourcePage)){
                            bundle.putString("SOURCE PAGE",getString(R.string.tag_analytics_category));
                        }else{
                            bundle.putString("SOURCE PAGE",sourcePage);
                        }

                        if(layoutModel != null) {
                            // The "SOURCE" extra is added only for "limespot" layouts that have
                            // non-empty extra details.
                            if (layoutModel.getType().equals("limespot") && !TextUtils.isEmpty(layoutModel.getExtra_details())) {
                                bundle.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                            }
                        }

                        // The adapter position goes with the message so that the reply can be
                        // matched to the row.
                        bundle.putInt("product_position", position);

                        // The cart request is sent to the service with what = 9 and this bundle.
                        sendServiceMessage(9, bundle);
                    }

                }

            }


        }
    }

    private AlertDialog loadingDialog;

    private ArrayList<ProductModel> products = null;

    private Messenger messenger;

    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;

    String sourcePage = "";

    public AppDetailsHelper productHelper;

    private boolean hasCategoryList;

    /**
     * Replies from the service are routed by message.what. Unknown codes go to the default Handler
     * handling.
     */
    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message message) {

            switch (message.what) {

                case 9:

                    handleFilterResponse(message);
                    break;

                case 10:

                    handleProductResponse(message);
                    break;

                case 12:
                    handleRequestMessage(message);
                    break;

                case 33:

                    handleFilterFlags(message);
                    break;

                case 34:

                    handleSortOptions(message);
                    break;

                case 59:

                    refreshPromoItem(message);
                    break;

                default:
                    super.handleMessage(message);

            }
        }
    }

}
