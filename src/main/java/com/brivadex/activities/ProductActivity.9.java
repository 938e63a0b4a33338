/*
 * Shows a product listing screen: an inner RecyclerView adapter supplies the row view holders and
 * a share-click listener, and a Handler passes incoming messages to the activity's handler
 * methods. The share listener reads the row position from the clicked view's tag, finds that
 * product in the activity's products list, logs the click and starts sharing. Any failure is sent
 * to ErrorReportTask. The handler picks its target method by the message's what code and passes
 * the message along unchanged.
 */
package com.brivadex.activities;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brivadex.R;
import com.brivadex.logging.AnalyticsLogger;
import com.brivadex.logging.AnalyticsTracker;
import com.brivadex.logging.AppDetailsHelper;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;

import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppDataHandler;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.ErrorTags;
import plobalapps.android.baselib.callbacks.ActivityCallback;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.customView.FlowLayout;
import plobalapps.android.baselib.model.ProductModel;

public class ProductActivity extends BaseActivity implements ActivityCallback {

    /**
     * Declared as a non-static inner class so its view holders and listener can use the activity's
     * resources, strings and products list directly.
     */
    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private String analyticsScreen;

        public class CollectionsViewHolder extends RecyclerView.ViewHolder {
            LinearLayout collectionsLayout;

            public CollectionsViewHolder(View itemView) {
                super(itemView);
                // Keeps a reference to the collections container so bind code can fill it without
                // looking it up again.
                collectionsLayout = itemView.findViewById(R.id.home_screen_collections_LinearLayout);
            }
        }

        /**
         * Footer item
         **/
        public class FooterViewHolder extends RecyclerView.ViewHolder {
            public FooterViewHolder(View inflate) {
                super(inflate);
            }
        }

        /**
         * Dummy Bottom
         **/

        public class DummyViewHolder extends RecyclerView.ViewHolder {
            public DummyViewHolder(View inflatedView) {
                super(inflatedView);
                RelativeLayout dummy_layout = inflatedView.findViewById(R.id.home_dummy_layout);
                // Gives the spacer full width and a fixed height from top_margin_60; the cast
                // drops any fraction, so 60.75 pixels becomes 60.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.top_margin_60));
                // This replaces whatever layout params the inflated view came with.
                dummy_layout.setLayoutParams(layoutParams);
            }
        }

        private class ShareClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                int position;
                ProductModel model;
                try {
                    // The tag must hold an Integer position set when the row was bound; a missing
                    // or non-Integer tag, or a position outside the list, throws and is handled by
                    // the catch.
                    position = (int) v.getTag();
                    model = products.get(position);
                    AnalyticsLogger.log("PLPg-product_action_LinearLayout-ShareProductClickListener-id-" + model.getProduct_id());
                    AnalyticsTracker.ImageLoader.shareProduct(ProductActivity.this, model, getString(R.string.tag_analytics_productlisting));
                } catch (Exception e) {
                    // Reports the failure instead of letting the click crash the screen; the
                    // simple name recorded is the listener's own class name.
                    new ErrorReportTask(ProductActivity.this, e, ErrorTags.TAG_SOURCE, ErrorTags.TAG_CATEGORY, this.getClass().getSimpleName()).execute();
                }
            }
        }
    }

    /**
     * The no-argument Handler constructor ties this handler to the Looper of the thread that
     * creates it.
     */
    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 9: {
                    refreshPromoItem(msg);
                    break;
                }
                case 10: {
                    handleRequestMessage(msg);
                    break;
                }
                case 12: {
                    handleProductResponse(msg);
                    break;
                }
                case 33: {
                    handleSortOptions(msg);
                    break;
                }
                case 34: {
                    handleFilterResponse(msg);
                    break;
                }
                case 59: {
                    handleFilterFlags(msg);
                    break;
                }
                default:
                    // Unmatched codes go to the base Handler, whose default handleMessage does
                    // nothing.
                    super.handleMessage(msg);
            }
        }

    }

}
