/*
 * Activity that takes service results and routes handler messages to per-topic methods on itself
 * by each message's what code. The topics are products, errors, collections, currency, and
 * wishlist add and remove. A nested adapter defines a footer row holder.
 */
package com.brivadex.activities;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.brivadex.R;

import plobalapps.android.baselib.listeners.ServiceResultListener;
import plobalapps.android.baselib.model.ImageConfigModel;

public class ProductActivity extends BaseActivity implements ServiceResultListener {

    /**
     * Built with the implicit no-argument Handler constructor, so it binds to the looper of the
     * thread that creates it and delivers messages there.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            // Each matched code calls one method on the enclosing activity and then breaks, so no
            // message reaches two handlers.
            switch (message.what) {
                case 9:
                    ProductActivity.this.handleProductsMessage(message);
                    break;
                case 10:
                    ProductActivity.this.handleErrorMessage(message);
                    break;
                case 12:
                    ProductActivity.this.handleCollectionsMessage(message);
                    break;
                case 59:
                    ProductActivity.this.handleCurrencyMessage(message);
                    break;
                case 33:
                    ProductActivity.this.handleWishlistAddMessage(message);
                    break;
                case 34:
                    ProductActivity.this.handleWishlistRemoveMessage(message);
                    break;
                // Unmatched codes go to Handler's base method, which does nothing.
                default:
                    super.handleMessage(message);
            }
        }
    }

    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Wraps a footer row's view without caching any child views.
         */
        public class FooterViewHolder extends RecyclerView.ViewHolder {
            public FooterViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

}
