/*
 * Defines a fragment whose nested Handler receives Message objects and routes each one, by its
 * integer what code, to one of four fragment methods, passing the whole message along. Codes
 * outside those four go to the base Handler implementation.
 */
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import ecommerce.plobalapps.shopify.api.request.PostRequest;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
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
    /**
     * Public and starts false, so code outside the class can read or set it directly.
     */
    public boolean isFirstLoad=false;
    /**
     * Package-private and starts at zero.
     */
    int bottomMargin=0;

    /**
     * Because this is a non-static inner class, each instance holds a reference to its enclosing
     * fragment, so it can call the fragment's handle methods directly.
     */
    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Every case ends in break, so each message reaches exactly one handler and never
            // falls through to the next case.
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

                // Android's base Handler.handleMessage has an empty body, so unmatched codes are
                // effectively ignored.
                default:
                    super.handleMessage(msg);
                    break;
            }

        }
    }

}
