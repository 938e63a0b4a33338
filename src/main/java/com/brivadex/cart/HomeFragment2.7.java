package com.brivadex.cart;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.brivadex.R;
import com.brivadex.activities.LoginActivity;
import com.brivadex.activities.LoginRegisterActivity;
import com.brivadex.activities.MainActivityContainer;
import com.brivadex.logging.AnalyticsLogger;
import com.brivadex.logging.AppDetailsHelper;
import com.brivadex.logging.BaseWebBridge;
import com.brivadex.logging.CartHost;
import com.brivadex.utils.ShareHelper;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.data.products.remote.ProductListRequest;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.ErrorTags;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.AddressModel;
import plobalapps.android.baselib.model.BannerModel;
import plobalapps.android.baselib.model.LayoutModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;

public class HomeFragment2 extends BaseFragment {

    public ArrayList<LayoutModel> layoutModels2;

    // Image loader for banner images
    private com.f.b.t picasso;
    private AppDetailsHelper productLoader;
    private Utility utility;
    private CartHost apiHelper;
    boolean isRefreshing2 = false;
    public boolean hasNewUpdates = false;

    public boolean isFirstLoad = false;
    private ProgressDialog progressDialog = null;
    int bottomMargin = 0;
    private final Messenger messenger = new Messenger(new MessageHandler());

    /**
     * Handles the messages sent to this fragment's messenger.
     */
    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 9:
                    handleProductMessage(msg);
                    break;
                case 10:
                    handleStatusMessage(msg);
                    break;
                case 55:
                    handleSearchMessage(msg);
                    break;
                case 59:
                    handleWishlistMessage(msg);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * This is the custom adapter class to inflate grid item view.
     */

    private class BannerGridAdapter extends RecyclerView.Adapter<BannerGridAdapter.GridBannerViewHolder> {

        private ArrayList<BannerModel> bannerList;
        private LayoutModel layoutModel;

        public BannerGridAdapter(LayoutModel layoutModel) {
            this.bannerList = layoutModel.getList();
            this.layoutModel = layoutModel;
        }

        @Override
        public void onBindViewHolder(GridBannerViewHolder holder, int position) {
            bindBanner(holder, position);
        }

        @Override
        public GridBannerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createGridViewHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return bannerList.size();
        }

        public GridBannerViewHolder createGridViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_pager_grid_item, null);
            return new GridBannerViewHolder(view);
        }

        public void bindBanner(final GridBannerViewHolder holder, int position) {
            final BannerModel model = bannerList.get(position);
            if (layoutModel.isDisplay_title() && !TextUtils.isEmpty(model.getBanner_name())) {
                holder.titleView.setVisibility(View.VISIBLE);
                holder.titleView.setText(model.getBanner_name());
            } else {
                holder.titleView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(model.getBanner_url())) {
                picasso.a(model.getBanner_url()).a(holder.imageView, new com.f.b.e_2() {
                    @Override
                    public void onSuccess() {
                        holder.progressBar.setVisibility(View.GONE);
                        holder.imageView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        if (isAdded()) {
                            holder.progressBar.setVisibility(View.GONE);
                            holder.imageView.setVisibility(View.VISIBLE);
                            holder.imageView.setImageResource(R.drawable.icon_product_no_image);
                        }

                    }
                });
            } else {
                holder.progressBar.setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleBannerClick(getString(R.string.tag_grid_banner), model, position);
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        public class GridBannerViewHolder extends RecyclerView.ViewHolder {

            private ImageView imageView;
            private TextView titleView;
            private DotProgressBar progressBar;
            private RelativeLayout progressLayout;

            public GridBannerViewHolder(View view) {
                super(view);
                imageView = (ImageView) view.findViewById(R.id.pager_item_imageView);
                titleView = (TextView) view.findViewById(R.id.pager_item_textView);
                progressBar = (DotProgressBar) view.findViewById(R.id.pager_item_progressBar);
                progressLayout = (RelativeLayout) view.findViewById(R.id.layout_item_progressBar);
                progressLayout.getLayoutParams().height = (configHelper.getScreenWidth() / 2);
                progressLayout.getLayoutParams().width = (configHelper.getScreenWidth() / 2);
                imageView.getLayoutParams().height = (configHelper.getScreenWidth() / 2);
                imageView.getLayoutParams().width = (configHelper.getScreenWidth() / 2);

            }
        }

    }

    private class CardBannerAdapter extends RecyclerView.Adapter<CardBannerAdapter.CardBannerViewHolder> {

        private ArrayList<BannerModel> bannerList;

        int imageWidth;
        int imageHeight;
        private String imageUrl;

        public CardBannerAdapter(ArrayList<BannerModel> bannerList, String cornerStyle, int imageHeight, int imageWidth) {
            this.bannerList = bannerList;
            this.imageUrl = cornerStyle;
            this.imageHeight = imageHeight;
            this.imageWidth = imageWidth;
        }

        @Override
        public void onBindViewHolder(CardBannerViewHolder holder, int position) {
            bindBanner(holder, position);
        }

        @Override
        public CardBannerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCardViewHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return bannerList.size();
        }

        // creates and initializes a new ViewHolder for a recyclerview element
        public CardBannerViewHolder createCardViewHolder(ViewGroup parent, int index) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_card_banner_image, null);
            return new CardBannerViewHolder(view);
        }

        // binds the data found at the specified index in the arraylist to the given viewholder
        public void bindBanner(final CardBannerViewHolder holder, int index) {
            final BannerModel model = bannerList.get(index);
            if (!TextUtils.isEmpty(model.getBanner_url())) {
                picasso.a(model.getBanner_url()).a(imageWidth, imageHeight).a(holder.imageView, new com.f.b.e_2() {
                    @Override
                    public void onSuccess() {
                        holder.progressBar.setVisibility(View.GONE);
                        holder.imageView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        if (isAdded()) {
                            holder.progressBar.setVisibility(View.GONE);
                            holder.imageView.setVisibility(View.VISIBLE);
                            holder.imageView.setImageResource(R.drawable.icon_product_no_image);
                        }

                    }
                });
            } else {
                holder.progressBar.setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleBannerClick(getString(R.string.tag_type_card_banner), model, index);
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        public class CardBannerViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            private DotProgressBar progressBar;
            private CardView cardView;

            public CardBannerViewHolder(View itemView) {
                super(itemView);

                imageView = (ImageView) itemView.findViewById(R.id.imgView_selected_category);
                progressBar = (DotProgressBar) itemView.findViewById(R.id.products_progressbar);
                cardView = (CardView) itemView.findViewById(R.id.cardView_product);

                if (!TextUtils.isEmpty(imageUrl) && imageUrl
                        .equalsIgnoreCase("rounded")) {
                    float radius = getResources().getDimensionPixelSize(R.dimen.top_margin_10);
                    cardView.setRadius(radius);

                    GradientDrawable shape = new GradientDrawable();

                    shape.setCornerRadius(radius);
                    imageView.setBackground(shape);
                }
                progressBar.getLayoutParams().width = imageWidth;
                imageView.getLayoutParams().width = imageWidth;
                imageView.getLayoutParams().height = imageHeight;
            }
        }
    }

    /**
     * JavaScript interface through which the home page web content opens screens,
     * adds products to the cart and opens links.
     */
    public class ItemClickListener extends BaseWebBridge {

        private Context context;

        public ItemClickListener(Context context) {
            super(context);
            this.context = context;
        }

        @JavascriptInterface
        public void redirectTo(String data) throws NoSuchFieldException, IllegalArgumentException,
                IllegalAccessException {
            try {
                String feature_id = "";
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.has("app_feature_id")) {
                    feature_id = jsonObject.getString("app_feature_id");
                }
                switch (feature_id) {
                    case "loginscreen":

                        Intent i = new Intent(activity, LoginActivity.class);
                        i.putExtra("is_guest_login", false);
                        i.putExtra("isFromPlaceOrder", true);
                        i.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_my_profile));
                        startActivityForResult(i, 201);
                        activity.overridePendingTransition(R.anim.shopify_right_in,
                                R.anim.shopify_left_out);
                        break;
                    case "registerscreen":

                        Intent createAcc = new Intent(activity, LoginRegisterActivity.class);
                        createAcc.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(createAcc, 202);
                        activity.overridePendingTransition(R.anim.shopify_right_in,
                                R.anim.shopify_left_out);
                        break;
                }
            } catch (Exception e) {
            }

        }

        // Add to Cart
        @JavascriptInterface
        public void addToCart(String data) throws NoSuchFieldException, IllegalArgumentException,
                IllegalAccessException {
            try {
                new ProductListRequest(SDKUtility.graphClient(), activity.getApplicationContext())
                        .withData(data)
                        .toObservable()
                        .b(io.a.i.a_2.b())
                        .a(io.a.a.b.a_2.a())
                        .c(new io.a.f.a_2<ArrayList<ProductModel>>() {
                            @Override
                            public void onError(Throwable t) {
                            }

                            @Override
                            public void onComplete() {
                            }

                            @Override
                            public void onNext(ArrayList<ProductModel> response) {
                                addProductsToCart(response);
                            }

                            public void addProductsToCart(ArrayList<ProductModel> response) {
                                try {
                                    for (int i = 0; i < response.size(); i++) {
                                        try {
                                            ProductModel model = response.get(i);
                                            ShoppingCartItem cartitem = new ShoppingCartItem();
                                            cartitem.setProduct(model);
                                            cartitem.setQuantity(1);
                                            cartitem.setVariantIndex(0);
                                            cartitem.setVariant_id(((Variant) model.getVariantList().get(0)).getVariants_Id());
                                            Bundle bundle = new Bundle();
                                            bundle.putString("TAG", getString(R.string.add));
                                            bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_cart));
                                            bundle.putParcelable(getString(R.string.cart_item), cartitem);
                                            sendRequest4(9, bundle);
                                        } catch (Exception e) {
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            } catch (Exception e) {
            }

        }

        @JavascriptInterface
        public void openCart() throws NoSuchFieldException, IllegalArgumentException,
                IllegalAccessException {
            try {
                JSONObject container = new JSONObject();


                container.put("feature_name", configHelper.getFeatureName(getString(R.string.config_shop_cart)));
                container.put("container_id", "2");

                Intent in = new Intent(activity.getApplicationContext(), MainActivityContainer.class);

                in.putExtra("feature_details", container.toString());
                startActivity(in);
                activity.overridePendingTransition(R.anim.shopify_right_in,
                        R.anim.shopify_left_out);
            } catch (Exception e1) {
            }

        }

        /* openURLNew

          type dialog/browser/in_app
          request_method POST/GET
          url
          title
        * */
        @JavascriptInterface
        public void openURLNew(String data) throws NoSuchFieldException, IllegalArgumentException,
                IllegalAccessException {
            try {
                JSONObject jsonObject = new JSONObject(data);

                String redirect_type = "";

                if (jsonObject.has("type")) {
                    redirect_type = jsonObject.getString("type");
                }

                String webViewUrl = "";

                if (jsonObject.has("url")) {
                    webViewUrl = jsonObject.getString("url");
                }
                if (!TextUtils.isEmpty(webViewUrl)) {
                    switch (redirect_type) {
                        case "dialog":

                            break;
                        case "browser":
                            Uri uri = Uri.parse(webViewUrl);
                            androidx.browser.a.c_2.a_2 builder = new androidx.browser.a.c_2.a_2();
                            builder.a((configHelper.getThemeColor()));
                            builder.a(true);
                            builder.a(BitmapFactory.decodeResource(getResources(),
                                    R.drawable.back_arrow));
                            builder.a();
                            builder.b().a(activity, uri);
                            activity.overridePendingTransition(R.anim.shopify_right_in,
                                    R.anim.shopify_left_out);
                            break;
                        case "in_app":

                            JSONObject obj = new JSONObject();
                            try {
                                String feature_name = "";

                                if (!jsonObject.isNull("title")) {
                                    feature_name = jsonObject.getString("title");
                                }
                                String request_method = "";

                                if (jsonObject.has("request_method")) {
                                    request_method = jsonObject.getString("request_method");
                                }
                                if (!TextUtils.isEmpty(feature_name)) {
                                    obj.put("feature_name", feature_name);
                                } else {
                                    obj.put("feature_name", "");
                                }
                                obj.put("container_id", "4");
                                obj.put("app_details", productLoader.getAppDetails(activity));
                                JSONObject objElements = new JSONObject();
                                if (!TextUtils.isEmpty(request_method) && request_method
                                        .equalsIgnoreCase("POST")) {
                                    objElements = productLoader
                                            .getRequestJson(activity.getApplicationContext(), (AddressModel) null);
                                    try {
                                        objElements.put("x-plobal-shop-url",
                                                AppConfig.shopInfo.getMyshopify_domain());
                                        objElements.put("screen", "home_page");
                                        objElements.put("request_method", request_method);
                                    } catch (Exception e) {
                                    }
                                }
                                objElements.put("webview_url", webViewUrl);
                                objElements.put("url", webViewUrl);
                                obj.put("elements_json", objElements);

                                Intent in = new Intent(activity, MainActivityContainer.class);

                                in.putExtra("feature_details", obj.toString());
                                startActivity(in);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Bitmap likeBitmap = null, likeIcon = null;
        private ProductClickListener messageHandler = null;
        private AddToCartClickListener addToCartListener = null;
        private ShareClickListener shareClickListener = null;
        private ArrayList<ProductModel> products;
        private LayoutModel layoutModel;
        private String actionsJson, displayMode;
        private int offset = 0;
        private boolean showPrice;
        private boolean showOriginalPrice;
        private boolean showDiscount;
        private String alignment;

        private class ShareClickListener implements View.OnClickListener {

            @Override
            public void onClick(View view) {

                try {
                    int position = (int) view.getTag();
                    ProductModel productModel =
                            products.get(position);
                    AnalyticsLogger.log(
                            logPrefix + "product_action_LinearLayout-ShareProductClickListener-id-"
                                    + productModel.getProduct_id());
                    ShareHelper.instance.shareProduct(activity, productModel, getString(R.string.tag_analytics_home));
                } catch (Exception e) {

                    ErrorReportTask task =
                            new ErrorReportTask(activity, e,
                                    ErrorTags.PRIMARY, ErrorTags.SECONDARY,
                                    this.getClass().getSimpleName());
                    task.execute(new String[0]);
                }

            }

        }




        public ProductAdapter(LayoutModel layoutModel) {
            products = layoutModel.getProductModel();
            this.layoutModel = layoutModel;
            likeBitmap = BitmapFactory
                    .decodeResource(activity.getResources(), R.drawable.like_icon);
            likeIcon = BitmapFactory
                    .decodeResource(activity.getResources(), R.drawable.like_icon_hover);
            messageHandler = new ProductClickListener(layoutModel.getPosition());
            addToCartListener = new AddToCartClickListener(layoutModel, true);
            shareClickListener = new ShareClickListener();
            actionsJson = preferences.getString(getString(R.string.product_actions_home), "");
            displayMode = "1";
            alignment = "center";
            showDiscount = showOriginalPrice = showPrice = true;
            if (AppConfig.displayConfig != null) {
                if (!layoutModel.getLayout_id().equals("2")) {
                    if (AppConfig.displayConfig.gridConfigJsonObject != null && !AppConfig.displayConfig.gridConfigJsonObject.isNull("layout_id")) {
                        try {
                            displayMode = AppConfig.displayConfig.gridConfigJsonObject.getString("layout_id");
                        } catch (Exception e) {
                        }
                    }
                    if (AppConfig.displayConfig.gridConfigJsonObject != null && !AppConfig.displayConfig.gridConfigJsonObject.isNull("content_alignment")) {
                        try {
                            alignment = AppConfig.displayConfig.gridConfigJsonObject.getString("content_alignment");
                        } catch (Exception e) {
                        }
                    }
                }

                if (AppConfig.displayConfig.percentageConfigJsonObject != null && !AppConfig.displayConfig.percentageConfigJsonObject.isNull("show")) {
                    try {

                        showDiscount = AppConfig.displayConfig.percentageConfigJsonObject.getBoolean("show");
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

        public ProductAdapter(LayoutModel layoutModel, int offset) {
            this(layoutModel);
            this.offset = offset;
        }

        public boolean isLimitReached(int position) {
            return layoutModel.getLimit() > 0 && position == layoutModel.getLimit();
        }

        @Override
        public int getItemViewType(int position) {
            if (isLimitReached(position)) {
                return 2;
            }
            return 1;
        }
    }
}
