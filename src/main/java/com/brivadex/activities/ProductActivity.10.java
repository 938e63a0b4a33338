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

/**
 * Product listing screen that routes handler messages to response callbacks and opens the filter
 * and sort pickers built from the loaded filters and sort options.
 */
public class ProductActivity extends BaseActivity implements ResultListener {

    public AppDetailsHelper productHelper;

    private IntegrationsModel integrations;
    private CategoryModel category;
    TextView titleView = null;
    TextView subtitleView = null;
    AlertDialog loadingDialog2 = null;
    private ArrayList<ProductModel> products = null;
    private ArrayList<FilterModel> filters;
    private ArrayList<SortItems> sortItems = null;

    private String currentText = "";
    private String sortBy = "";
    private BottomSheetDialog bottomSheetDialog;
    private LayoutInflater layoutInflater;

    // Dispatches responses to their handlers by message code
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Message codes not listed here go to the base Handler, which does nothing with them.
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
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }


    private class FilterClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AnalyticsLogger.logEvent("PLPg-FilterOnClickListener-onClick");
            if (networkChecker.isConnected()) {
                try {
                    // Filter screens always get a list, empty when no filters have arrived, so the
                    // extra is never null.
                    if (filters == null) {
                        filters = new ArrayList<FilterModel>();
                    }
                    Intent intent = null;
                    try {
                        String filterVersion = preferences.getString("filter_version", "");
                        // Only the exact value "filter_v1.0", in any letter case, opens
                        // FilterActivity2; a missing, empty or other value opens FilterActivity3.
                        if (!TextUtils.isEmpty(filterVersion) && filterVersion.equalsIgnoreCase("filter_v1.0")) {
                            intent = new Intent(v.getContext(), FilterActivity2.class);
                        } else {
                            intent = new Intent(v.getContext(), FilterActivity3.class);
                        }
                        intent.putExtra(getString(R.string.list), filters);
                        if (integrations != null) {
                            intent.putExtra(getString(R.string.integrations), integrations);
                        }
                        intent.putExtra(getString(R.string.categorymodel), category);
                        intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_plp));
                        // The current sort order is passed only once one is chosen, so the filter
                        // screen can carry it along with the filters.
                        if (!TextUtils.isEmpty(sortBy)) {
                            intent.putExtra("sort_order", sortBy);
                        }
                        // Request code 101 identifies the filter screen's result when it returns
                        // to this activity.
                        startActivityForResult(intent, 101);
                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    } catch (Exception e) {
                        // A failure while building or starting the filter intent is reported and
                        // the click is dropped, leaving the screen as it was.
                        new ErrorReportTask(ProductActivity.this, e, ErrorTags.MAIN_TAG, ErrorTags.SUB_TAG, getClass().getSimpleName()).execute();
                    }
                } catch (Exception e) {
                    new ErrorReportTask(ProductActivity.this, e, ErrorTags.MAIN_TAG, ErrorTags.SUB_TAG, getClass().getSimpleName()).execute();
                }
            } else {
                showInternetMessage(getString(R.string.internet_unavailble));
            }
        }
    }


    private class SortClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AnalyticsLogger.logEvent("PLPg-SortOnClickListener-onClick");
            // Sorting is offered only when sort options and at least one product exist. sortItems
            // must already be set here, since a null list throws before the other checks run.
            if (sortItems.size() <= 0 || products == null || products.size() <= 0) {
                return;
            }
            String sortingLayoutId = preferences.getString("sorting_layout_id", "");
            // Only "version_1", in any letter case, uses the dialog picker; any other or missing
            // value uses the bottom sheet.
            if (!TextUtils.isEmpty(sortingLayoutId) && sortingLayoutId.equalsIgnoreCase("version_1")) {
                showSortDialog();
            } else {
                // A new sheet is built on every click, replacing the reference to the previous
                // one.
                bottomSheetDialog = new BottomSheetDialog(ProductActivity.this);
                bottomSheetDialog.getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
                View sheetView = layoutInflater.inflate(R.layout.item_recyclerview_view, null);
                RecyclerView optionListView = sheetView.findViewById(R.id.option_listview);
                bottomSheetDialog.setContentView(sheetView);
                // The sheet is forced fully expanded on show, so a long option list opens at full
                // height instead of half open.
                bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        BottomSheetDialog d = (BottomSheetDialog) dialog;
                        View bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                        BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                });
                // The adapter receives only the display names, in the same order as sortItems, so
                // a row position maps back to its SortItems entry.
                ArrayList sortOptionsName = new ArrayList();
                for (int i = 0; i < sortItems.size(); i++) {
                    sortOptionsName.add(sortItems.get(i).getName());
                }
                LinearLayoutManager layoutManager = new LinearLayoutManager(ProductActivity.this, LinearLayoutManager.VERTICAL, false);
                optionListView.setLayoutManager(layoutManager);
                optionListView.setHasFixedSize(true);
                SortAdapter adapter = new SortAdapter(sortOptionsName);
                optionListView.setAdapter(adapter);
                bottomSheetDialog.show();

            }
        }
    }
}
