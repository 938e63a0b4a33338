package com.brivadex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brivadex.R;

import java.util.ArrayList;

import plobalapps.android.baselib.model.FilterModel;
import plobalapps.android.baselib.model.FilterValueModel;
import plobalapps.android.baselib.model.SortItems;

/**
 * The sort and filter screen of a product list (request code 101). Extras: the filters in use
 * (R.string.list), sort_order, and the list's context (integrations, category, SOURCE PAGE). It
 * offers the sort orders the app knows (request 12) and the filters in use, each of which can be
 * removed. "Apply" returns the remaining filters under R.string.list and the chosen sort under
 * sort_order (none chosen: no sort_order extra).
 */
public class FilterActivity3 extends BaseActivity {

    private static final int REQUEST_SORT = 12;

    private ArrayList<FilterModel> filters = new ArrayList<>();
    private ArrayList<SortItems> sortItems = new ArrayList<>();
    private String sortOrder = "";

    private RadioGroup sortGroup;
    private LinearLayout filtersLayout;
    private TextView noFiltersText;

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            if (msg.what == REQUEST_SORT && !isFinishing()) {
                Bundle data = msg.getData();
                Object items = data.getSerializable(getString(R.string.avail_soting_type_list));
                if (data.getBoolean("REQUEST_STATUS") && items instanceof ArrayList) {
                    sortItems = (ArrayList<SortItems>) items;
                }
                showSortOptions();
            }
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        setScreenTitle(getString(R.string.screens_sort_and_filter));
        sortGroup = findViewById(R.id.filter_sort_radioGroup);
        filtersLayout = findViewById(R.id.filter_filters_layout);
        noFiltersText = findViewById(R.id.filter_no_filters_textView);

        Intent intent = getIntent();
        ArrayList<FilterModel> given = intent.getParcelableArrayListExtra(getString(R.string.list));
        if (given != null) {
            filters = given;
        }
        if (intent.hasExtra("sort_order")) {
            sortOrder = intent.getStringExtra("sort_order");
        }
        showFilters();
        showSortOptions();
        sendRequest(REQUEST_SORT, new Bundle(), messenger);

        findViewById(R.id.filter_clear_all_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filters.clear();
                sortOrder = "";
                showFilters();
                showSortOptions();
            }
        });
        findViewById(R.id.filter_apply_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, resultIntent());
                finish();
                overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
            }
        });
    }

    /** The filters left and the chosen sort, as the list screens read them. */
    Intent resultIntent() {
        Intent result = new Intent();
        result.putParcelableArrayListExtra(getString(R.string.list), filters);
        if (!TextUtils.isEmpty(sortOrder)) {
            result.putExtra("sort_order", sortOrder);
        }
        return result;
    }

    private void showSortOptions() {
        sortGroup.setOnCheckedChangeListener(null);
        sortGroup.removeAllViews();
        findViewById(R.id.filter_sort_title_textView).setVisibility(sortItems.isEmpty() ? View.GONE : View.VISIBLE);
        for (int i = 0; i < sortItems.size(); i++) {
            SortItems item = sortItems.get(i);
            RadioButton button = new RadioButton(this);
            button.setId(View.generateViewId());
            button.setText(item.getName());
            button.setTag(item.getSort_by());
            sortGroup.addView(button);
            if (!TextUtils.isEmpty(sortOrder) && sortOrder.equals(item.getSort_by())) {
                button.setChecked(true);
            }
        }
        sortGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View checked = group.findViewById(checkedId);
                sortOrder = checked == null || checked.getTag() == null ? "" : String.valueOf(checked.getTag());
            }
        });
    }

    private void showFilters() {
        filtersLayout.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        for (final FilterModel filter : new ArrayList<>(filters)) {
            View row = inflater.inflate(R.layout.screens_two_line_item, filtersLayout, false);
            ((TextView) row.findViewById(R.id.two_line_title_textView)).setText(filter.getName());
            ((TextView) row.findViewById(R.id.two_line_subtitle_textView)).setText(selectedValues(filter));
            TextView remove = row.findViewById(R.id.two_line_detail_textView);
            remove.setText(R.string.screens_remove);
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filters.remove(filter);
                    showFilters();
                }
            });
            filtersLayout.addView(row);
        }
        noFiltersText.setVisibility(filters.isEmpty() ? View.VISIBLE : View.GONE);
    }

    static String selectedValues(FilterModel filter) {
        StringBuilder text = new StringBuilder();
        if (filter.getSelectedValues() != null) {
            for (FilterValueModel value : filter.getSelectedValues()) {
                if (value != null && !TextUtils.isEmpty(value.getValue())) {
                    text.append(text.length() == 0 ? "" : ", ").append(value.getValue());
                }
            }
        }
        return text.toString();
    }
}
