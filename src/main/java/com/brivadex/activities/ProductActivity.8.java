package com.brivadex.activities;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.brivadex.R;
import com.brivadex.logging.AnalyticsLogger;
import com.brivadex.logging.AnalyticsTracker;
import com.brivadex.logging.AppDetailsHelper;
import com.f.b.t;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.interfaces.RequestCallback;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.LayoutModel;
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

public class ProductActivity extends BaseActivity implements RequestCallback {
    private AppDataHandler cartManager;
    public AppDetailsHelper productHelper;
    private boolean hasCategoryList;
    private HashMap<Integer, JSONObject> collectionJsonMap;
    private JSONObject configJsonObject;
    private int defaultImageWidth;
    private LayoutModel layoutModel;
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
    private String searchText = "";
    private int clickedPosition = -1;
    private String layoutType2 = "";
    String sourcePage = "";
    private String layoutType = "1";
    private boolean showPrice = true;
    private boolean isFirstPageEnabled = true;
    private boolean isSortEnabled = true;

    /**
     * Reload the configuration before refreshing settings, since the refresh reads the reloaded
     * values.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ProductActivity.this.loadConfiguration();
            refreshSettings();
        }
    };

    private class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            // Dispatch on the service reply code; unknown codes go to the default Handler.
            switch (message.what) {
                case 9:
                    handleRequestMessage(message);
                    break;
                case 10:
                    refreshPromoItem(message);
                    break;
                case 12:
                    handleSortOptions(message);
                    break;
                case 33:
                    handleFilterResponse(message);
                    break;
                case 34:
                    handleFilterFlags(message);
                    break;
                case 59:
                    handleProductResponse(message);
                    break;
                default:
                    super.handleMessage(message);
                    break;
            }
        }
    }

    /**
     * Binds product rows (types 1 and 3) and collection rows (type 4) for the listing. Products
     * are indexed after the optional category row and the header rows.
     */
    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context context;
        private final int headerViewType;
        private final View dummyView;
        private int footerCount;
        private int headerCount;

        private AddToCartClickListener addToCartListener;
        private SortClickListener sortListener;
        private ShareClickListener shareListener;
        private Bitmap likeIcon, likeBitmap;
        private String analyticsScreen;

        private String actionsJson;
        private t imageLoader;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int viewType = holder.getItemViewType();

            switch (viewType) {

                case 1:
                case 3:

                    // Convert the adapter position into an index into products. A category list
                    // row and the header rows come before the products, so both are subtracted.
                    // For example, with hasCategoryList true, headerCount 1 and adapter position
                    // 5, the index is 5 - 1 - 1 = 3. Every tag and captured position below holds
                    // this products index, not the adapter position.
                    if (hasCategoryList) {
                        position = position - 1;
                    }

                    position = position - headerCount;

                    if (holder instanceof GridItemViewHolder) {
                        GridItemViewHolder gridItemHolder = ((GridItemViewHolder) holder);
                        final ProductModel model = products.get(position);
                        AppLog.log("Product list size..", String.valueOf(products.size()));
                        boolean isFreeEvent = false;

                        if (gridMode) {
                            final ConfigModel returnConfigModel = productHelper.getActionConfig(ProductActivity.this, model);

                            if (returnConfigModel.object1 != null) {
                                // With an action config but no type, the unified action layout
                                // replaces the default one.
                                if (returnConfigModel.object4 == null) {
                                    gridItemHolder.defaultActionLayout.setVisibility(View.GONE);
                                    gridItemHolder.unifiedActionLayout.setVisibility(View.VISIBLE);
                                    productHelper.bindUnifiedActions(ProductActivity.this, returnConfigModel, model, gridItemHolder.unifiedActionLayout, gridItemHolder.boughtTogetherImage, gridItemHolder.boughtTogetherGrid, defaultImageWidth, imageLoader);
                                } else {
                                    if (returnConfigModel.object4.toString().equalsIgnoreCase("shop_the_look")) {
                                        gridItemHolder.defaultActionLayout.setVisibility(View.GONE);
                                        gridItemHolder.actionLayout.setVisibility(View.VISIBLE);

                                        if ((gridItemHolder.shopTheLookLayout != null)) {
                                            gridItemHolder.shopTheLookLayout.setVisibility(View.VISIBLE);
                                        }

                                        productHelper.bindShopTheLook(ProductActivity.this, returnConfigModel, model, gridItemHolder.actionLayout, gridItemHolder.boughtTogetherLayout, gridItemHolder.boughtTogetherList, defaultImageWidth, imageLoader);

                                    } else {
                                        isFreeEvent = true;
                                    }
                                }

                            } else {
                                isFreeEvent = true;
                            }
                        } else {
                            isFreeEvent = true;
                        }

                        // The plain product layout is used when grid mode is off, when there is no
                        // action config, or when the config names a type other than
                        // "shop_the_look".
                        if (isFreeEvent) {
                            try {
                                if (gridItemHolder.shopTheLookLayout != null)
                                    gridItemHolder.shopTheLookLayout.setVisibility(View.GONE);
                                gridItemHolder.unifiedActionLayout.setVisibility(View.GONE);
                                gridItemHolder.actionLayout.setVisibility(View.GONE);
                                gridItemHolder.defaultActionLayout.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                            }
                            if (gridItemHolder.outOfStockText != null) {
                                gridItemHolder.outOfStockText.setVisibility(View.GONE);
                            }
                            productHelper.bindProductLayout(ProductActivity.this, getString(R.string.tag_analytics_plp), gridItemHolder.imageLayout, null, model, layoutType, analyticsScreen);
                            //Out of stock code
                            if (model.isOutOfStock()) {
                                gridItemHolder.productImage.setAlpha(0.5f);
                                gridItemHolder.outOfStockLayout.setVisibility(View.VISIBLE);
                            } else {
                                gridItemHolder.productImage.setAlpha(1f);
                                if (gridMode) {
                                    // Grid mode keeps the out-of-stock row's space (INVISIBLE) so
                                    // cells stay the same height. List mode collapses it (GONE).
                                    gridItemHolder.outOfStockLayout.setVisibility(View.INVISIBLE);
                                } else {
                                    gridItemHolder.outOfStockLayout.setVisibility(View.GONE);
                                }

                            }
                            if (!TextUtils.isEmpty(model.getTitle())) {
                                gridItemHolder.nameView.setText(Html.fromHtml(model.getTitle()));
                            } else {
                                gridItemHolder.nameView.setText("");
                            }

                            if (gridItemHolder.shadowView != null)
                                gridItemHolder.shadowView.bringToFront();
                            if (configJsonObject != null) {
                                try {
                                    gridItemHolder.wishlistLayout.setTag(model.getProduct_id());
                                    ConfigModel configModel = new ConfigModel();
                                    configModel.object3 = gridItemHolder.wishlistLayout;
                                    configModel.object4 = gridItemHolder.wishlistImage;
                                    productHelper.bindWishlistView(getApplicationContext(), model, configJsonObject, configModel);
                                } catch (Exception e) {

                                }

                            }
                            priceHelper.applyTitleStyle(model, gridItemHolder.nameView);
                            // View type 3 loads its image through the custom loader; every other
                            // product type uses the standard one.
                            if (holder.getItemViewType() != 3) {

                                loadProductImage(imageLoader, gridItemHolder.productImage, gridItemHolder.progressBar, model.getImageInfo(), gridMode);
                            } else {
                                loadCustomProductImage(imageLoader, gridItemHolder.productImage, gridItemHolder.progressBar, model.getImageInfo(), gridMode);
                            }
                            // OR-ing the flag keeps any paint flags already set while adding the
                            // strikethrough.
                            gridItemHolder.compareAtPriceView.setPaintFlags(gridItemHolder.compareAtPriceView.getPaintFlags()
                                    | Paint.STRIKE_THRU_FLAG);
                            try {

                                if (gridItemHolder.bottomLeftBadge != null) {
                                    // Holders are recycled, so badges left from a previously bound
                                    // product must be removed before new ones are added.
                                    gridItemHolder.bottomLeftBadge.removeAllViews();
                                    gridItemHolder.bottomRightBadge.removeAllViews();
                                    gridItemHolder.topRightBadge.removeAllViews();
                                    gridItemHolder.topLeftBadge.removeAllViews();
                                }

                                if (model.getVariantList() != null && model.getVariantList().size() > 0) {
                                    final Variant model2 = model.getVariantList().get(0);
                                    float variant_price = model2.getPrice();
                                    if (model2 != null) {
                                        applyStickers(gridItemHolder.cartOverlay, gridItemHolder.cartLayout, gridItemHolder.cartCountImage, model2, model, gridItemHolder.productImage, gridItemHolder.cartAnimationImage);
                                    }
                                    if (showPrice) {
                                        productHelper.bindPrice(ProductActivity.this, gridItemHolder.priceView, model2, model);

                                        gridItemHolder.priceView.setText(priceHelper.formatPrice(String.valueOf(variant_price), "product.price"));

                                    } else {
                                        gridItemHolder.priceView.setVisibility(View.GONE);
                                    }

                                    float totalDiscount = model2.getTotal_discount();

                                    if (totalDiscount > 0) {
                                        // A local copy shadows the field. Forcing "1" in list mode
                                        // therefore changes only this bind and never the
                                        // activity-wide layoutType.
                                        String layoutType = ProductActivity.this.layoutType;
                                        float orignalPrice = 0;
                                        orignalPrice = model2.getOriginal_price();
                                        // The struck-through compare price needs both
                                        // isFirstPageEnabled and a positive original price;
                                        // without either it is hidden.
                                        if (!isFirstPageEnabled || orignalPrice <= 0) {
                                            gridItemHolder.compareAtPriceView.setVisibility(View.GONE);
                                        } else {
                                            gridItemHolder.compareAtPriceView.setVisibility(View.VISIBLE);
                                            gridItemHolder.compareAtPriceView.setText(priceHelper.formatPrice(String.valueOf(orignalPrice), "product.compare_at_price"));

                                        }
                                        if (!gridMode) {
                                            layoutType = "1";
                                        }
                                        // The inline discount text is shown only when the
                                        // effective layout is not "2". Grid layout "2" instead
                                        // places a badge whose corner comes from the theme's
                                        // discount_percentage config.
                                        if (isSortEnabled && (!(layoutType.equals("2")) && gridItemHolder.discountView != null)) {

                                            String discountString = priceHelper.formatPercentage(String.valueOf(totalDiscount));
                                            gridItemHolder.discountView.setVisibility(View.VISIBLE);
                                            gridItemHolder.discountView.setText(String.format(context.getString(R.string.msg_percentage_off), discountString));
                                        } else {
                                            if (gridMode && layoutType.equals("2") && isSortEnabled && AppConfig.themeConfig.gridConfigJsonObject.has("discount_percentage")) {
                                                JSONObject jsonObject = AppConfig.themeConfig.gridConfigJsonObject.getJSONObject("discount_percentage");
                                                if (jsonObject.has("position")) {
                                                    View discountView = LayoutInflater.from(context).inflate(R.layout.discount_textview, null);
                                                    TextView offerText = discountView.findViewById(R.id.txt_discount_percent);
                                                    String discountString = priceHelper.formatPercentage(String.valueOf(totalDiscount));
                                                    offerText.setText(String.format(context.getString(R.string.msg_percentage_off), discountString));
                                                    String position1 = jsonObject.getString("position");
                                                    int discountIndex = -1;
                                                    // Map the configured corner name to a badge slot: 0
                                                    // is bottom-left, 1 bottom-right, 2 top-left and 3
                                                    // top-right. An unknown name leaves -1, so no badge
                                                    // is added.
                                                    switch (position1) {
                                                        case "top-right":
                                                            discountIndex = 3;
                                                            break;
                                                        case "top-left":
                                                            discountIndex = 2;
                                                            break;
                                                        case "bottom-right":
                                                            discountIndex = 1;
                                                            break;
                                                        case "bottom-left":
                                                            discountIndex = 0;
                                                            break;
                                                    }
                                                    switch (discountIndex) {
                                                        case 0:
                                                            if (gridItemHolder.bottomLeftBadge != null) {
                                                                gridItemHolder.bottomLeftBadge.addView(discountView);

                                                            }
                                                            break;
                                                        case 1:
                                                            if (gridItemHolder.bottomRightBadge != null) {
                                                                gridItemHolder.bottomRightBadge.addView(discountView);

                                                            }
                                                            break;
                                                        case 2:
                                                            if (gridItemHolder.topLeftBadge != null) {
                                                                gridItemHolder.topLeftBadge.addView(discountView);

                                                            }
                                                            break;
                                                        case 3:
                                                            if (gridItemHolder.topRightBadge != null) {
                                                                gridItemHolder.topRightBadge.addView(discountView);

                                                            }
                                                            break;
                                                    }

                                                }
                                            }

                                        }
                                    } else {
                                        gridItemHolder.compareAtPriceView.setVisibility(View.GONE);
                                        if (gridItemHolder.discountView != null)
                                            gridItemHolder.discountView.setVisibility(View.INVISIBLE);
                                    }
                                }

                            } catch (Exception e) {
                                new ErrorReportTask(ProductActivity.this, e, ErrorTags.ERROR_TYPE, ErrorTags.ERROR_SOURCE,
                                        this.getClass().getSimpleName()).execute(new String[0]);
                            }

                            try {
                                gridItemHolder.actionsLayout.removeAllViews();
                                if (!TextUtils.isEmpty(actionsJson)) {
                                    int layoutIndex = 0;
                                    // Grid mode with layout "2" uses the compact icon layout.
                                    // Those icons are then placed in corner badges rather than in
                                    // the action row.
                                    if (layoutType.equals("2") && gridMode) {
                                        layoutIndex = 1;
                                    }
                                    JSONArray actionArray = new JSONArray(actionsJson);

                                    LayoutInflater inflater = ProductActivity.this.getLayoutInflater();
                                    for (int j = 0; j < actionArray.length(); j++) {
                                        boolean add = false;
                                        JSONObject actionObject = actionArray.getJSONObject(j);
                                        View view;
                                        ImageView imgView;
                                        String actionType = actionObject.getString("type");
                                        String layoutId = actionObject.getString("layout_id");

                                        if (!layoutId.equals("1")) {
                                            gridItemHolder.actionsLayout.setVisibility(View.VISIBLE);
                                            // The container is cleared on every pass that reaches
                                            // this branch. So when several actions have a
                                            // layout_id other than "1", only the last of them
                                            // stays visible in actionsLayout.
                                            gridItemHolder.actionsLayout.removeAllViews();
                                            gridItemHolder.actionsLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                                            if (layoutId.equals("2")) {
                                                // plus / minus quantity controls inside the item
                                                final int cartQuantity = cartManager.getCartQuantity(model, 0);
                                                View cartView = inflater.inflate(R.layout.product_action_grid_addtocart_layout_2, null);
                                                if (!gridMode) {
                                                    cartView = inflater.inflate(R.layout.product_action_addtocart_layout_2, null);
                                                }
                                                ImageView plusView = cartView.findViewById(R.id.product_item_addtocart_plus);
                                                ImageView minusView = cartView.findViewById(R.id.product_item_addtocart_minus);
                                                final TextView quantityView = cartView.findViewById(R.id.product_item_addtocart_total_quantity);
                                                plusView.setTag(position);
                                                minusView.setTag(position);
                                                quantityView.setText(String.valueOf(cartQuantity));
                                                AddToCartClickListener plusListener = new AddToCartClickListener(false);
                                                plusView.setOnClickListener(plusListener);
                                                plusListener.setQuantity(cartQuantity);
                                                // swallow taps on the container itself
                                                gridItemHolder.actionsLayout.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                    }
                                                });
                                                // A final copy of the products index is needed
                                                // because the inner listeners capture it after
                                                // position has been reassigned.
                                                final int itemPosition = position;
                                                quantityView.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        try {
                                                            final Dialog dialog = new Dialog(context);
                                                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                            dialog.setContentView(R.layout.dialog_edit_qty);
                                                            dialog.setCancelable(true);
                                                            final EditText qtyText = dialog.findViewById(R.id.editText_qty);
                                                            TextView submitButton = dialog.findViewById(R.id.qty_dialog_button_submit);
                                                            qtyText.setText(quantityView.getText().toString());
                                                            submitButton.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    // An empty entry shows a notice and leaves the
                                                                    // dialog open.
                                                                    if (!TextUtils.isEmpty(qtyText.getText().toString())) {
                                                                        Integer productPosition = itemPosition;
                                                                        if (productPosition != null) {
                                                                            if (connectionManager.isConnected()) {
                                                                                int newQuantity = Integer.parseInt(qtyText.getText().toString());
                                                                                dialog.dismiss();
                                                                                // The cart request is sent only while the product
                                                                                // list is non-empty.
                                                                                if (products != null && products.size() > 0) {
                                                                                    ProductModel cartModel = products.get(productPosition);
                                                                                    ShoppingCartItem lineItem = new ShoppingCartItem();
                                                                                    lineItem.setProduct(cartModel);
                                                                                    lineItem.setQuantity(newQuantity);
                                                                                    lineItem.setAvailableForSale(true);
                                                                                    lineItem.setSelling_plan_id("");
                                                                                    lineItem.setVariantIndex(0);
                                                                                    lineItem.setVariant_id(cartModel.getVariantList().get(0).getVariants_Id());
                                                                                    Bundle bundle = new Bundle();
                                                                                    int cartIndex = cartManager.findCartItem(lineItem);
                                                                                    // The line is not in the cart, but a positive
                                                                                    // quantity was entered. If the bound quantity is
                                                                                    // already above 0, this is sent as an update: the
                                                                                    // item carries the old quantity and "ID" carries the
                                                                                    // new one. Otherwise it is sent as a plain add of
                                                                                    // newQuantity.
                                                                                    if (cartIndex == -1 && newQuantity > 0) {
                                                                                        if (cartQuantity > 0) {
                                                                                            lineItem.setQuantity(cartQuantity);
                                                                                            bundle.putString("TAG", getString(R.string.tag_update));
                                                                                            bundle.putInt("ID", newQuantity);
                                                                                        } else {
                                                                                            bundle.putString("TAG", getString(R.string.add));
                                                                                        }
                                                                                        bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                                                                                        bundle.putParcelable(getString(R.string.cart_item), lineItem);
                                                                                        if (TextUtils.isEmpty(sourcePage)) {
                                                                                            bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_category));
                                                                                        } else {
                                                                                            bundle.putString("SOURCE PAGE", sourcePage);
                                                                                        }
                                                                                        if (layoutModel != null && layoutModel.getType().equals("limespot") && !TextUtils.isEmpty(layoutModel.getExtra_details())) {
                                                                                            bundle.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                                                                                        }
                                                                                        bundle.putInt("product_position", productPosition);
                                                                                        sendRequest(9, bundle);
                                                                                    } else {
                                                                                        // The line was found in the cart, or the entered
                                                                                        // quantity is 0 or less. A positive quantity becomes
                                                                                        // an update to "ID". Anything else becomes a delete
                                                                                        // that carries the quantity currently in the cart.
                                                                                        if (newQuantity > 0) {
                                                                                            lineItem.setQuantity(cartQuantity);
                                                                                            bundle.putString("TAG", getString(R.string.tag_update));
                                                                                            bundle.putInt("ID", newQuantity);
                                                                                        } else {
                                                                                            bundle.putString("TAG", getString(R.string.delete));
                                                                                            lineItem.setQuantity(cartManager.getCartQuantity(cartModel, 0));
                                                                                        }
                                                                                        if (TextUtils.isEmpty(sourcePage)) {
                                                                                            bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_category));
                                                                                        } else {
                                                                                            bundle.putString("SOURCE PAGE", sourcePage);
                                                                                        }
                                                                                        if (layoutModel != null && layoutModel.getType().equals("limespot") && !TextUtils.isEmpty(layoutModel.getExtra_details())) {
                                                                                            bundle.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                                                                                        }
                                                                                        bundle.putInt("product_position", productPosition);
                                                                                        bundle.putInt("ID", newQuantity);
                                                                                        bundle.putBoolean("send_order_details", true);
                                                                                        bundle.putParcelable(getString(R.string.cart_item), lineItem);
                                                                                        sendRequest(9, bundle);
                                                                                    }
                                                                                }
                                                                            } else {
                                                                                showNotice(getResources().getString(R.string.internet_unavailble));
                                                                            }
                                                                        }
                                                                    } else {
                                                                        showNotice(getString(R.string.cart_edit_quantity_empty));
                                                                    }
                                                                }
                                                            });
                                                            dialog.show();
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                });
                                                minusView.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        AnalyticsLogger.log("PLPg-product_action_LinearLayout-removeCartLayout");
                                                        try {
                                                            // At "0" the minus tap does nothing, so the quantity
                                                            // is never driven below zero.
                                                            if (!quantityView.getText().toString().equals("0")) {
                                                                Integer tag = (Integer) v.getTag();
                                                                if (tag != null) {
                                                                    if (connectionManager.isConnected()) {
                                                                        int currentQuantity = Integer.parseInt(quantityView.getText().toString());
                                                                        // One tap lowers the quantity by one. For example, 3
                                                                        // becomes an update to 2, while 1 becomes 0 and is
                                                                        // sent as a delete instead.
                                                                        int newQuantity = currentQuantity - 1;
                                                                        if (products != null && products.size() > 0) {
                                                                            ProductModel cartModel = products.get(tag);
                                                                            ShoppingCartItem lineItem = new ShoppingCartItem();
                                                                            lineItem.setProduct(cartModel);
                                                                            lineItem.setAvailableForSale(true);
                                                                            lineItem.setSelling_plan_id("");
                                                                            lineItem.setQuantity(currentQuantity);
                                                                            lineItem.setVariantIndex(0);
                                                                            lineItem.setVariant_id(cartModel.getVariantList().get(0).getVariants_Id());
                                                                            Bundle bundle = new Bundle();
                                                                            if (newQuantity > 0) {
                                                                                bundle.putString("TAG", getString(R.string.tag_update));
                                                                                bundle.putInt("ID", newQuantity);
                                                                            } else {
                                                                                bundle.putString("TAG", getString(R.string.delete));
                                                                            }
                                                                            bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                                                                            bundle.putParcelable(getString(R.string.cart_item), lineItem);
                                                                            bundle.putInt("product_position", tag);
                                                                            sendRequest(9, bundle);
                                                                        }
                                                                    } else {
                                                                        showNotice(getResources().getString(R.string.internet_unavailble));
                                                                    }
                                                                }
                                                            }
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                });
                                                gridItemHolder.actionsLayout.addView(cartView);
                                                // Skip the icon-building code below; the quantity
                                                // control is complete on its own.
                                                continue;
                                            }
                                            View buttonView = inflater.inflate(R.layout.product_action_grid_addtocart_button_layout, null);
                                            if (actionObject.has("theme")) {
                                                JSONObject theme = actionObject.getJSONObject("theme");
                                                RelativeLayout buttonLayout = buttonView.findViewById(R.id.product_item_main_relative_layout);
                                                TextView buttonText = buttonView.findViewById(R.id.product_item_addtocart_textView);
                                                buttonLayout.setBackgroundColor(Color.parseColor(theme.getString("bg_color")));
                                                buttonText.setTextColor(Color.parseColor(theme.getString("title_color")));
                                            }
                                            buttonView.setTag(position);
                                            buttonView.setOnClickListener(addToCartListener);
                                            gridItemHolder.actionsLayout.addView(buttonView);
                                            continue;
                                        }

                                        view = inflater.inflate(R.layout.product_action_item, null);
                                        if (layoutIndex != 0) {
                                            view = inflater.inflate(R.layout.product_action_item_2, null);
                                        }
                                        imgView = view.findViewById(R.id.product_action_item_imgView);
                                        if (actionType.equals(getString(R.string.product_action_fav))) {
                                            imgView.setTag("unlike");
                                            add = true;
                                            for (int j2 = 0; j2 < model.getOptionList().size(); j2++) {
                                                ProductOptions option = model.getOptionList().get(j2);
                                                if (option.getName().equalsIgnoreCase("Color")) {

                                                    option = model.getVariantList().get(0).getOptionList().get(j2);
                                                    String optionValue = option.getName();

                                                    break;
                                                }
                                            }

                                            //checking product wish list
                                            int pos;
                                            // For account wishlists the state is looked up only
                                            // when a customer is logged in. Otherwise pos stays -1
                                            // and the icon shows "unlike".
                                            if (AppConfig.WishlistConfig.isAccountWishlist) {
                                                if (Utility.getInstance(getApplicationContext()).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                                                    pos = cartManager.getWishListIndex(model, model.getVariantList().get(0).getVariants_Id());
                                                } else {
                                                    pos = -1;
                                                }
                                            } else {
                                                pos = cartManager.findWishListIndex(model);
                                            }

                                            //setting fav icon according to wish list
                                            Bitmap bitmap = null;
                                            if (pos != -1) {
                                                bitmap = likeBitmap;
                                                imgView.setTag("like");
                                            } else {
                                                bitmap = likeIcon;
                                                imgView.setTag("unlike");
                                            }

                                            // If no bitmap was supplied, fall back to the default
                                            // fav drawable in the "unlike" state.
                                            if (bitmap != null)
                                                imgView.setImageBitmap(bitmap);
                                            else {
                                                imgView.setImageResource(R.drawable.fav);
                                                imgView.setTag("unlike");
                                            }
                                            final int finalJ = position;
                                            view.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    clickedPosition = finalJ;
                                                    addToWishList(products.get(finalJ), imgView);
                                                }
                                            });
                                        } else {
                                            if (actionType.equals(getString(R.string.product_action_share))) {
                                                add = true;
                                                imgView.setImageResource(R.drawable.share);
                                                view.setOnClickListener(shareListener);

                                            } else if (actionType.equals(getString(R.string.product_action_addtocart))) {
                                                add = true;
                                                imgView.setImageResource(R.drawable.add_to_cart_icon_listing);
                                                view.setOnClickListener(addToCartListener);
                                            }
                                        }

                                        // The last action in the array hides its trailing divider.
                                        if ((actionArray.length() - 1) == j) {
                                            TextView textView = view.findViewById(R.id.product_action_item_divider);
                                            textView.setVisibility(View.GONE);
                                        }

                                        // The tag holds the products index; the share and
                                        // add-to-cart listeners read it back with getTag.
                                        view.setTag(position);
                                        if (add) {
                                            if (layoutIndex == 0) {
                                                gridItemHolder.actionsLayout.addView(view);
                                            } else {
                                                TextView divider = view.findViewById(R.id.product_action_item_divider);
                                                divider.setVisibility(View.GONE);
                                                // In the compact layout each icon is resized to the
                                                // small wishlist size and given a uniform margin. It
                                                // is added only if its "position" names a known
                                                // corner.
                                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.wish_icon_small_size), (int) getResources().getDimension(R.dimen.wish_icon_small_size));
                                                params.setMargins((int) getResources().getDimension(R.dimen.top_margin_3), (int) getResources().getDimension(R.dimen.top_margin_3), (int) getResources().getDimension(R.dimen.top_margin_3), (int) getResources().getDimension(R.dimen.top_margin_3));
                                                imgView.setLayoutParams(params);
                                                if (actionObject.has("position")) {
                                                    String position1 = actionObject.getString("position");
                                                    int discountIndex = -1;
                                                    switch (position1) {
                                                        case "top-right":
                                                            discountIndex = 3;
                                                            break;
                                                        case "top-left":
                                                            discountIndex = 2;
                                                            break;
                                                        case "bottom-right":
                                                            discountIndex = 1;
                                                            break;
                                                        case "bottom-left":
                                                            discountIndex = 0;
                                                            break;
                                                    }
                                                    switch (discountIndex) {
                                                        case 0:

                                                            if (gridItemHolder.bottomLeftBadge != null) {
                                                                gridItemHolder.bottomLeftBadge.addView(view);
                                                            }
                                                            break;
                                                        case 1:
                                                            if (gridItemHolder.bottomRightBadge != null) {
                                                                gridItemHolder.bottomRightBadge.addView(view);

                                                            }
                                                            break;
                                                        case 2:
                                                            if (gridItemHolder.topLeftBadge != null) {
                                                                gridItemHolder.topLeftBadge.addView(view);

                                                            }
                                                            break;
                                                        case 3:
                                                            if (gridItemHolder.topRightBadge != null) {
                                                                gridItemHolder.topRightBadge.addView(view);

                                                            }
                                                            break;
                                                    }
                                                }

                                            }
                                        }
                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            gridItemHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    AnalyticsLogger.log("PLPg-gridItemHolder-setOnClickListener-id-" + model.getProduct_id());
                                    Intent intent = new Intent(context, ProductDetailsActivity.class);
                                    intent.putExtra("TAG", model);
                                    if (!TextUtils.isEmpty(layoutType2)) {
                                        if (layoutModel != null && layoutModel.getType().equals("limespot") && !TextUtils.isEmpty(layoutModel.getExtra_details())) {
                                            intent.putExtra("TYPE", String.valueOf(layoutModel.getExtra_details()));
                                        }
                                    }

                                    // The details screen is opened with the first variant's id as
                                    // its selected variant.
                                    String variantId = getFirstVariantId(model);
                                    intent.putExtra("ID", variantId);
                                    intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_productlisting));

                                    Bundle extras = ActivityOptions.makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight()).toBundle();
                                    context.startActivity(intent, extras);
                                }
                            });
                            gridItemHolder.itemPosition = position;
                            gridItemHolder.rootLayout.setTag(gridItemHolder);

                        }
                    }

                    break;
                case 4:
                    CollectionsViewHolder collectionsViewHolder = (CollectionsViewHolder) holder;
                    // Collection rows are looked up by the raw adapter position, not by a products
                    // index.
                    addMetaFieldView(collectionsViewHolder.collectionsLayout, collectionJsonMap.get(position));
                    break;
            }
        }


        public class DummyViewHolder extends RecyclerView.ViewHolder {

            public DummyViewHolder(View view) {
                super(view);

                RelativeLayout dummyRl = view.findViewById(R.id.home_dummy_layout);
                dummyRl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.top_margin_60)));

            }
        }


        public class CollectionsViewHolder extends RecyclerView.ViewHolder {

            LinearLayout collectionsLayout;

            public CollectionsViewHolder(View view) {
                super(view);
                collectionsLayout = view.findViewById(R.id.home_screen_collections_LinearLayout);

            }
        }

        private class ShareClickListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                try {
                    // The tag is the products index set when the action view was bound.
                    int position = (int) view.getTag();
                    ProductModel model = products.get(position);
                    AnalyticsLogger.log("PLPg-product_action_LinearLayout-ShareProductClickListener-id-" + model.getProduct_id());
                    AnalyticsTracker.INSTANCE.shareProduct(ProductActivity.this, model, getString(R.string.tag_analytics_productlisting));
                } catch (Exception e) {
                    new ErrorReportTask(ProductActivity.this, e, ErrorTags.ERROR_TYPE, ErrorTags.ERROR_SOURCE, this.getClass().getSimpleName()).execute(new String[0]).execute(new String[0]);
                }

            }
        }

    }

}
