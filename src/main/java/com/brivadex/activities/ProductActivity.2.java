/*
 * An activity screen that refreshes itself on two triggers. A broadcast makes it reload its
 * configuration and then its data. Messages arriving at an inner Handler are sent, by their
 * integer code, to one handler method each.
 */
package com.brivadex.activities;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.brivadex.R;
import com.brivadex.logging.AppDetailsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.interfaces.TimerOnCreate;
import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.model.FilterModel;
import plobalapps.android.baselib.model.LayoutModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.SortItems;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.ErrorTags;

public class ProductActivity extends BaseActivity implements TimerOnCreate {

    /**
     * Any broadcast delivered here causes a full refresh, whatever the intent's action or extras.
     * Configuration is reloaded first, so the data reload runs after it.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadConfiguration();
            reloadData();
        }
    };

    // Routes the service's replies by message type
    private class MessageHandler extends Handler {
        /**
         * Each case ends in break, so exactly one handler method runs per message. Each handler
         * receives the whole Message and reads its own fields from it.
         */
        @Override
        public void handleMessage(final Message message) {
            // Dispatch looks at message.what alone, so the listing order of the cases has no
            // effect.
            switch (message.what) {
                case 9:
                    handleRequestMessage(message);
                    break;
                case 10:
                    handleProductDetailsUpdate(message);
                    break;
                case 12:
                    handleSortOptions(message);
                    break;
                case 59:
                    handleLimespotResponse(message);
                    break;
                case 33:
                    handleFilterResponse(message);
                    break;

                case 34:
                    handleProductResponse(message);
                    break;

                // Codes not listed reach Handler's own handleMessage, which does nothing. Such
                // messages are dropped silently.
                default:
                    super.handleMessage(message);
                    break;
            }
        }
    }

}
