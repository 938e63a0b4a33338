/*
 * Routes messages posted to a Handler to the enclosing product activity's response methods,
 * choosing the method by the message's integer what code. The codes lead to product, filter, sort
 * and promo handling. Any code not listed falls back to Handler's own handling.
 */
package com.brivadex.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.brivadex.R;
import com.brivadex.logging.AnalyticsLogger;
import com.brivadex.logging.AnalyticsTracker;
import com.brivadex.logging.AppDetailsHelper;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.common.GetConfigHandlerNew;
import ecommerce.plobalapps.shopify.common.ImageQueryGenerator;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.core.utils.NetworkUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

import plobalapps.android.baselib.ImageTransformation;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.listeners.ResultListener;
import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.FilterModel;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.SortItems;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.ErrorTags;

/**
 * Class responsible for showing list of products
 */
public class ProductActivity extends BaseActivity implements ResultListener {

    /**
     * Inner non-static class, so each instance holds the enclosing activity and calls its methods
     * directly. It declares no constructor, so the default Handler constructor binds it to the
     * Looper of whichever thread creates it, and handleMessage runs on that thread.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Each case ends in break, so exactly one method runs per message and the order of the
            // cases has no effect.
            switch (msg.what) {
                case 9:
                    // The whole Message is handed over, leaving each called method to read its own
                    // payload from it.
                    handleResponse(msg);
                    break;
                case 34:
                    handleFilterFlags(msg);
                    break;
                case 33:
                    handleFilterResponse(msg);
                    break;
                case 12:
                    handleSortOptions(msg);
                    break;
                case 59:
                    handleProductResponse(msg);
                    break;
            case 10:
                refreshPromoItem(msg);
                break;
                // Codes not matched above reach Handler's base handleMessage, which does nothing
                // by default, so such messages are dropped without error.
                default:
                    super.handleMessage(msg);
            }
        }
    }
}
