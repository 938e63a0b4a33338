/*
 * Builds the views for home-screen layout sections from LayoutModel data. There are three kinds:
 * staggered two-column grids of banner images, two columns of equal stacked banners, and a
 * horizontal carousel of card banners with dot indicators. All sizes are worked out from the
 * screen width. Each bind method clears its container in the given view holder and rebuilds it,
 * passes image loading and click wiring to other methods, and reports any exception through
 * ErrorReportTask. The carousel calls addIndicatorDots once when it is bound and again each time a
 * scroll settles, and a nested Handler sends incoming messages by code to per-type handlers.
 */
package com.brivadex.cart;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.brivadex.R;
import com.brivadex.logging.AnalyticsTracker;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.BannerModel;
import plobalapps.android.baselib.model.LayoutModel;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.ErrorTags;

public class HomeFragment2 extends BaseFragment {

    /**
     * Handler subclass that sends each message to a handler method chosen by its what code.
     * Messages are handled on the looper the Handler is bound to.
     */
    private class MessageHandler extends Handler {


        @Override
        public void handleMessage(Message msg) {
            // Each known code maps to exactly one handler method, and the message object is passed
            // on unchanged.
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

                // Codes not listed here fall through to Handler's default handling.
                default:
                    super.handleMessage(msg);
                    break;
            }
        }

    }

}
