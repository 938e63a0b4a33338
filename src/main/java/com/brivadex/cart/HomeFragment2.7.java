/*
 * Builds a home-screen fragment that receives messages through a Handler and shows products in a
 * RecyclerView adapter. The handler sorts each message by its `what` code and passes it to the
 * matching product, status, search or wishlist handler method. In the adapter, a share click
 * listener reads the row position from the clicked view's tag and looks up that product in
 * `products`. It then logs the share and opens sharing through `ShareHelper`. Any failure in that
 * path is sent to `ErrorReportTask` rather than crashing the click.
 */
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

import androidx.browser.customtabs.CustomTabsIntent;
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
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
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

    // Image loader for banner images
    private Picasso picasso;

    /**
     * Handles the messages sent to this fragment's messenger.
     */
    private class MessageHandler extends Handler {

        /**
         * Runs on the looper this handler is bound to, so the handler methods called here run on
         * that thread.
         */
        @Override
        public void handleMessage(Message msg) {
            // Only codes 9, 10, 55 and 59 are routed; any other code falls to Handler's default,
            // which does nothing.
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

    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * One listener can serve every row, because the position comes from each view's tag and
         * not from a field.
         */
        private class ShareClickListener implements View.OnClickListener {

            @Override
            public void onClick(View view) {

                try {
                    // The tag must be an Integer set when the row was bound. A missing tag, a
                    // non-Integer tag or a stale position such as 5 with four products throws, and
                    // the catch below handles it.
                    int position = (int) view.getTag();
                    ProductModel productModel =
                            products.get(position);
                    // The event name ends with the product id, so a product with id 42 logs as
                    // `logPrefix` followed by "...-id-42".
                    AnalyticsLogger.log(
                            logPrefix + "product_action_LinearLayout-ShareProductClickListener-id-"
                                    + productModel.getProduct_id());
                    ShareHelper.instance.shareProduct(activity, productModel, getString(R.string.tag_analytics_home));
                } catch (Exception e) {

                    // `this` is the listener, so the report is labelled "ShareClickListener"
                    // rather than with the fragment's name.
                    ErrorReportTask task =
                            new ErrorReportTask(activity, e,
                                    ErrorTags.PRIMARY, ErrorTags.SECONDARY,
                                    this.getClass().getSimpleName());
                    task.execute(new String[0]);
                }

            }

        }
    }
}
