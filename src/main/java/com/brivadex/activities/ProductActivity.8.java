/*
 * Hosts a product listing screen. An inner RecyclerView adapter supplies view holders for a spacer
 * row and a collections row, plus a click listener that shares a listed product. A Handler
 * subclass routes incoming messages by their numeric what code to separate response handlers. The
 * share listener reads the product position from the clicked view's tag, so whoever binds those
 * views must first set that tag to the row's Integer position.
 */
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
import com.squareup.picasso.Picasso;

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

    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int headerViewType = 1;
        private String analyticsScreen;

        public class DummyViewHolder extends RecyclerView.ViewHolder {

            public DummyViewHolder(View view) {
                super(view);

                RelativeLayout dummyRl = view.findViewById(R.id.home_dummy_layout);
                // Fixes the spacer's height to the top_margin_60 dimension in pixels while its
                // width matches the parent; getDimension returns a float, so the cast truncates,
                // turning 60.75 into 60.
                dummyRl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.top_margin_60)));

            }
        }

        public class CollectionsViewHolder extends RecyclerView.ViewHolder {

            LinearLayout collectionsLayout;

            public CollectionsViewHolder(View view) {
                super(view);
                // The holder only looks up the container; it adds no collection views to it.
                collectionsLayout = view.findViewById(R.id.home_screen_collections_LinearLayout);

            }
        }

        private class ShareClickListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                try {
                    // The tag must be a boxed Integer. A null tag, a tag of another type, or a
                    // position outside products each throws, and the catch below turns any of
                    // these into an error report instead of a crash.
                    int position = (int) view.getTag();
                    ProductModel model = products.get(position);
                    // Logs the click with the product id appended, then passes the model and the
                    // product-listing label to the tracker's share call, with the activity as
                    // context.
                    AnalyticsLogger.log("PLPg-product_action_LinearLayout-ShareProductClickListener-id-" + model.getProduct_id());
                    AnalyticsTracker.INSTANCE.shareProduct(ProductActivity.this, model, getString(R.string.tag_analytics_productlisting));
                } catch (Exception e) {
                    // The listener's simple class name is reported as the source, and an empty
                    // String array satisfies the varargs execute call.
                    new ErrorReportTask(ProductActivity.this, e, ErrorTags.ERROR_TYPE, ErrorTags.ERROR_SOURCE, this.getClass().getSimpleName()).execute(new String[0]);
                }

            }
        }

    }

    // ProductActivity.java's own copies, which lost to the ones merged into ProductActivity
    private RelativeLayout buttonsLayout;
    private ProductListAdapter productAdapter = null;
    private boolean isFirstLoad = true;

    /**
     * Each of the codes 9, 10, 12, 59, 33 and 34 maps to exactly one handler method, and the break
     * after each call keeps a message from reaching a second handler.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 9:
                    handleRequestMessage(msg);
                    break;
                case 10:
                    handleProductResponse(msg);
                    break;
                case 12:
                    handleCollectionProducts(msg);
                    break;
                case 59:
                    handleLimespotProducts(msg);
                    break;
                case 33:
                    handleFilterResponse(msg);
                    break;
                case 34:
                    handleFilterFlags(msg);
                    break;
                // Unrecognized codes fall back to Handler's own handleMessage, which does nothing
                // unless overridden, so such messages are dropped without any effect.
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }
}
