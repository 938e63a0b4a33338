/*
 * Message codes sent to this activity are routed by an inner Handler to one handler method each:
 * 9, 10, 12, 59, 33 and 34 have their own branch, and any other code goes to the base Handler. The
 * whole Message is passed on, so each method reads its own payload.
 */
package com.brivadex.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivadex.R;
import com.brivadex.logging.AnalyticsLogger;
import com.brivadex.logging.AppDetailsHelper;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;

import plobalapps.android.baselib.listeners.ResultListener;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.ErrorTags;
import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.model.FilterModel;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.SortItems;

public class ProductActivity extends BaseActivity implements ResultListener {

    // Dispatches responses to their handlers by message code
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Each branch ends in break, so a code such as 10 runs only its own method and never
            // falls into the next case.
            switch (msg.what) {
                case 9:
                    handleRequestMessage(msg);
                    break;
                case 10:
                    handleFilterResponse(msg);
                    break;

                case 12:
                    handleFilterFlags(msg);
                    break;
                case 59:
                    handleProductResponse(msg);
                    break;
                case 33:
                    refreshPromoItem(msg);
                    break;
                case 34:
                    handleSortOptions(msg);
                    break;
                // An unmatched code, for example 11, reaches Handler.handleMessage, which does
                // nothing by default, so unknown messages are silently dropped.
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }
}
