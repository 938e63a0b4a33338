/*
 * Defines a product-screen activity that takes results as android.os.Message objects and routes
 * each one by its integer code to a method on the activity. The nested MessageHandler keeps no
 * state of its own. As an inner class, it calls the enclosing activity's methods directly, so each
 * routed message is handled against that activity's state.
 */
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
import com.squareup.picasso.Picasso;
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

public class ProductActivity extends BaseActivity implements ServiceConnectionListener {

    /**
     * Non-static, so each instance is tied to one ProductActivity and can call its methods without
     * a reference being passed in.
     */
    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message message) {

            // Each case passes the whole Message on, so the target method reads its payload
            // itself.
            switch (message.what) {

                case 9:

                    handleFilterResponse(message);
                    break;

                case 10:

                    handleProductResponse(message);
                    break;

                // Only codes 9, 10, 12, 33, 34 and 59 are routed. For example, a message with what
                // 11 matches no case.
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

                // Unrouted codes go to Handler.handleMessage, which does nothing by default, so
                // they are dropped silently.
                default:
                    super.handleMessage(message);

            }
        }
    }

}
