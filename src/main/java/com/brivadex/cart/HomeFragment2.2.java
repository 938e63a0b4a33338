package com.brivadex.cart;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.brivadex.R;
import com.brivadex.activities.MainActivityContainer;
import com.brivadex.logging.AppDetailsHelper;
import com.brivadex.logging.CartHost;
import ecommerce.plobalapps.shopify.api.request.PostRequest;
import java.util.ArrayList;
import org.json.JSONObject;
import plobalapps.android.baselib.ImageLoaderFactory;
import plobalapps.android.baselib.ImageTransformation;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.AddressModel;
import plobalapps.android.baselib.model.BannerModel;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.LayoutModel;

public class HomeFragment2 extends BaseFragment {

    public ArrayList<LayoutModel> layoutModels2;
    boolean isRefreshing2 = false;
    public boolean hasNewUpdates = false;
    public boolean isFirstLoad=false;
    private AppDetailsHelper productLoader;
    private CartHost apiHelper;
    private boolean isFromMainContainer;
    private int imageWidth;
    private ProgressDialog progressDialog = null;
    int bottomMargin=0;
    private final Messenger messenger = new Messenger(new MessageHandler());

    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 9:
                    handleProductMessage(msg);
                    break;

                case 10:
                    handleWishlistMessage(msg);
                    break;

                case 55:
                    handleStatusMessage(msg);
                    break;

                case 59:
                    handleSearchMessage(msg);
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }

        }
    }


    public void openFeature(JSONObject feature, String featureType, String featureID, ConfigModel other) {
        try {
            if (this.getString(R.string.config_shop_more).equalsIgnoreCase(featureType)) {
                feature.put("container_id", "7");
            } else if (this.getString(R.string.config_shop_profile).equalsIgnoreCase(featureType)) {
                feature.put("container_id", "5");
            } else if (this.getString(R.string.config_shop_cart).equalsIgnoreCase(featureType)) {
                feature.put("container_id", "2");
            } else if (this.getString(R.string.config_shop_categories).equalsIgnoreCase(featureType)) {
                feature.put("container_id", "CONTAINER_CATEGORY");
            } else if (this.getString(R.string.config_shop_home).equalsIgnoreCase(featureType)) {
                feature.put("container_id", "8");
            } else if (this.getString(R.string.config_shop_image_gallery).equalsIgnoreCase(featureType)) {
                feature.put("container_id", "CONTAINER_IMAGES_GRID");
            } else if ("32".equalsIgnoreCase(featureType)) {
                feature.put("container_id", "CONTAINER_SEARCH");
            }

            if (this.isFromMainContainer) {
                Bundle bundle;
                if(other==null||other.object1==null){
                    bundle = new Bundle();
                }else{
                    bundle=(Bundle)other.object1;
                }
                bundle.putString("app_details", productLoader.getAppDetails(context).toString());
                bundle.putString("feature_details", feature.toString());
                bundle.putString("app_feature_id", featureID);
                Intent intent=new Intent(context, MainActivityContainer.class);
                intent.putExtra("feature_details", feature.toString());
                context.startActivity(intent);
            } else {
                this.apiHelper.openFeature(featureID, "home_page", other);
            }
        } catch (Exception ex) {

        }
    }



    @Override
    public void onStart() {
        super.onStart();
    }

    private void addWebViewLayout(LinearLayout mainLayout, LayoutModel layoutModel,boolean boolea) {
        mainLayout.setVisibility(View.VISIBLE);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        final int screenWidth = displaymetrics.widthPixels;

        if (!TextUtils.isEmpty(layoutModel.getUrl())) {

            final View v = inflater.inflate(R.layout.webview_1_layout, null);

            final WebView webView = (WebView) v.findViewById(R.id.webview_1_webview);
            final DotProgressBar progressBar = (DotProgressBar) v.findViewById(R.id.webview_1_progressBar);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            webView.setLayoutParams(params);

            String newUA = webView.getSettings().getUserAgentString() + " " + getString(R.string.native_useragent);
            webView.getSettings().setUserAgentString(newUA);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            }
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setJavaScriptEnabled(true);
            v.setVisibility(View.VISIBLE);

            webView.addJavascriptInterface(new ItemClickListener(context), "AndroidBridge");
            final JSONObject shopAppDetails = this.productLoader.getShopDetails(context.getApplicationContext(), (AddressModel) null);
            JSONObject jsonObject = new JSONObject();

            try {
                shopAppDetails.put("x-plobal-shop-url", AppConfig.shopDetails.getMyshopify_domain());
                shopAppDetails.put("screen", "home_page");
                jsonObject.put("json_data", shopAppDetails);
            } catch (Exception err) {
            }

            String extraData = "POST";
            if (!TextUtils.isEmpty(layoutModel.getExtra_details())) {
                extraData = layoutModel.getExtra_details();
            }

            switch (extraData) {
                case "GET":
                    webView.loadUrl(layoutModel.getUrl());
                    break;

                case "POST":
                    JSONObject headers = new JSONObject();

                    try {
                        headers.put("Version-No", String.valueOf(92L));
                    } catch (Exception err) {
                    }

                    new PostRequest(layoutModel.getUrl(), jsonObject, headers)
                            .getObservable()
                            .a(io.a.a.b.a_2.a())
                            .b(io.a.i.a_2.c())
                            .a(new io.a.f.a_2() {
                                @Override
                                public void onNext(Object obj) {
                                    loadHtml((String) obj);
                                }

                                public void loadHtml(String response) {
                                    if (!TextUtils.isEmpty(response)) {
                                        webView.loadDataWithBaseURL(layoutModel.getUrl(), response, "text/html; charset=UTF-8", null, null);
                                    }
                                }

                                @Override
                                public void onError(Throwable t) {
                                    progressBar.setVisibility(View.GONE);
                                    webView.setVisibility(View.GONE);
                                }

                                @Override
                                public void onComplete() {
                                }
                            });
                    break;
            }
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(final WebView view, final String url) {
                        progressBar.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
                    progressBar.setVisibility(View.GONE);
                    v.setVisibility(View.GONE);
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    progressBar.setVisibility(View.GONE);
                    v.setVisibility(View.GONE);
                }

                @Override
                public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                    if (isSameHost(url, layoutModel.getUrl())) {
                        return false;
                    }
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(intent);
                    } catch (Exception ex) {
                    }
                    return true;
                }
            });
            mainLayout.addView(v);
        }


    }

    private static boolean isSameHost(String url, String baseUrl) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(baseUrl)) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(baseUrl);
        String scheme = target.getScheme();
        String host = target.getHost();
        return host != null && host.equalsIgnoreCase(base.getHost())
                && ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme));
    }

    private void addBannerRow(LinearLayout mainLayout, LayoutModel layoutModel,boolean mainLayoutAdded) {
        mainLayout.setVisibility(View.VISIBLE);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        final int screenWidth = displaymetrics.widthPixels;

        final com.f.b.t imageLoader = ImageLoaderFactory.getImageLoader(getContext());

        if (layoutModel.getLayoutModels() != null && layoutModel.getLayoutModels().size() > 0) {
            for (int j = 0; j < layoutModel.getLayoutModels().size(); j++) {
                addBannerRow(mainLayout, layoutModel.getLayoutModels().get(j),false);
            }

        } else {

            int imageHeight = imageWidth / 4;
            if (layoutModel.getLimit() > 0) {
                imageHeight = layoutModel.getLimit() * imageHeight;
            }

            LinearLayout temp = new LinearLayout(context);
            temp.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            temp.setOrientation(LinearLayout.HORIZONTAL);

            ArrayList<BannerModel> bannerModels = layoutModel.getList();
            if (bannerModels != null && bannerModels.size() > 0) {

                temp.setWeightSum(bannerModels.size());

                for (int i = 0; i < bannerModels.size(); i++) {

                    BannerModel model = bannerModels.get(i);
                    String imageURL = model.getBanner_url();

                    if (!TextUtils.isEmpty(imageURL)) {

                        View v = inflater.inflate(R.layout.shelf_image_layout, null);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp.weight=1.0f;
                        v.setLayoutParams(lp);

                        final ImageView imageView = (ImageView) v.findViewById(R.id.popular_offer_1);

                        v.setTag(i);


                        imageView.getLayoutParams().height = imageHeight;


                        if(!TextUtils.isEmpty(model.getImage_type()) &&  model.getImage_type().equals("gif")){
                            com.bumptech.glide.b_2.a(HomeFragment2.this)
                                    .a(imageURL)
                                    .c(30000)
                                    .b(R.drawable.icon_product_no_image)
                                    .a(com.bumptech.glide.load.b.j.e)
                                    .a(imageView);
                        }else {
                            final int finalImageHeight = imageHeight;
                            imageLoader
                                    .a(imageURL)
                                    .a(0, imageHeight)
                                    .a(imageView, new com.f.b.e_2() {
                                        @Override
                                        public void onSuccess() {
                                        }

                                        @Override
                                        public void onError() {
                                            // Retry with a transformation sized to the screen before showing the fallback image
                                            if(isAdded())
                                                imageLoader
                                                        .a(imageURL)
                                                        .a(new ImageTransformation(context, screenWidth, finalImageHeight))
                                                        .a(imageView, new com.f.b.e_2() {
                                                            @Override
                                                            public void onSuccess() {

                                                            }

                                                            @Override
                                                            public void onError() {
                                                                imageView.setImageResource(R.drawable.icon_product_no_image);
                                                            }
                                                        });
                                        }
                                    });
                        }
                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                int position = 0;
                                try {
                                    position = Integer.parseInt(view.getTag().toString());
                                } catch (Exception ex) {
                                }
                                handleBannerClick(getString(R.string.tag_type_promo), model, position);
                            }
                        });

                        if(mainLayoutAdded){
                            mainLayout.addView(v);
                        }else{
                            temp.addView(v);
                        }
                    }
                }
                if(!mainLayoutAdded){
                    mainLayout.addView(temp);
                }
            } else {
                mainLayout.setVisibility(View.GONE);
            }
        }
    }

    private void addCollectionImages(LinearLayout mainLayout, LayoutModel layoutModel) {
        ArrayList<BannerModel> bannerModels = layoutModel.getList();
        if (bannerModels != null && bannerModels.size() > 0) {
            mainLayout.setVisibility(View.VISIBLE);
            mainLayout.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
            final int screenWidth = displaymetrics.widthPixels;

            final com.f.b.t imageLoader = ImageLoaderFactory.getImageLoader(getContext());

            float weight = 0.0f;
            if (layoutModel.getLimit() > 0) {
                weight =1.0f/layoutModel.getLimit();
            }

            for (int i = 0; i < layoutModel.getLimit(); i++) {

                BannerModel model = bannerModels.get(i);
                String imageURL = model.getBanner_url();

                if (!TextUtils.isEmpty(imageURL)) {

                    View v;
                    if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                        v = inflater.inflate(R.layout.home_page_new_collection_image_layout_for_circle, null);
                        TextView textView = (TextView) v.findViewById(R.id.home_page_collection_image_layout_textView);
                        textView.setText(model.getBanner_name());
                        textView.setVisibility(View.VISIBLE);
                    } else {
                        v = inflater.inflate(R.layout.home_page_new_collection_image_layout, null);
                    }

                    final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.weight=weight;
                    v.setLayoutParams(lp);

                    final ImageView imageView = (ImageView) v.findViewById(R.id.popular_offer_1);

                    v.setTag(i);

                    int heightDip = imageWidth - (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);

                    if (layoutModel.getLayout_id().equalsIgnoreCase("1")) {
                        imageView.getLayoutParams().height = heightDip;
                    } else if (layoutModel.getLayout_id().equalsIgnoreCase("square")) {
                        heightDip = screenWidth - (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom) - (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
                        imageView.getLayoutParams().height = heightDip;
                    }

                    if(!TextUtils.isEmpty(model.getImage_type()) &&  model.getImage_type().equals("gif")){
                        com.bumptech.glide.b_2.a(HomeFragment2.this)
                                .a(imageURL)
                                .c(30000)
                                .b(R.drawable.icon_product_no_image)
                                .a(com.bumptech.glide.load.b.j.e)
                                .a(imageView);
                    }else {
                        final int finalHeightDip = heightDip;
                        imageLoader
                                .a(imageURL)
                                .a(0, heightDip)
                                .a(imageView, new com.f.b.e_2() {
                                    @Override
                                    public void onSuccess() {
                                    }

                                    @Override
                                    public void onError() {
                                        // Retry with a transformation sized to the screen before showing the fallback image
                                        if(isAdded())
                                            imageLoader
                                                    .a(imageURL)
                                                    .a(new ImageTransformation(context, screenWidth, finalHeightDip))
                                                    .a(imageView, new com.f.b.e_2() {
                                                        @Override
                                                        public void onSuccess() {

                                                        }

                                                        @Override
                                                        public void onError() {
                                                            imageView.setImageResource(R.drawable.icon_product_no_image);
                                                        }
                                                    });
                                    }
                                });
                    }
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int position = 0;
                            try {
                                position = Integer.parseInt(view.getTag().toString());
                            } catch (Exception ex) {
                            }
                            handleBannerClick(getString(R.string.tag_type_promo), model, position);
                        }
                    });
                    mainLayout.addView(v);
                }
            }
        } else {
            mainLayout.setVisibility(View.GONE);
        }
    }

}
