/*
 * Keeps the screen's state in three fields, filters, sortItems and sortOrder, and rebuilds the
 * views from them. onCreate first draws the state it was given, then asks the request service for
 * the sort orders and, when there is a category, for the shop's filters. The handler writes each
 * reply into those fields and redraws. The check boxes, Remove and Clear all change the same
 * fields, and Apply returns them.
 */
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brivadex.R;

import java.util.ArrayList;

import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.model.FilterModel;
import plobalapps.android.baselib.model.FilterValueModel;
import plobalapps.android.baselib.model.SortItems;

/**
 * The sort and filter screen of a product list (request code 101). Extras: the filters in use
 * (R.string.list), sort_order, and the list's context (integrations, category, SOURCE PAGE). It
 * offers the sort orders the app knows (request 12) and, for a category, the filters the shop
 * offers for it (request 33) with their values to tick; the filters given keep their selections.
 * "Remove" and "Clear all" drop the selections (a filter that offers no values goes with them).
 * "Apply" returns the filters under R.string.list and the chosen sort under sort_order (none
 * chosen: empty, so that the list drops its sort).
 */
public class FilterActivity3 extends BaseActivity {

    /**
     * The service replies with the same what, which is how the handler tells the two replies
     * apart.
     */
    private static final int REQUEST_SORT = 12;
    private static final int REQUEST_FILTERS = 33;

    /**
     * The working list. It starts as the given extra, is merged with the shop's offer, is changed
     * in place by the check boxes and Remove, and is returned as it is by Apply.
     */
    private ArrayList<FilterModel> filters = new ArrayList<>();
    private ArrayList<SortItems> sortItems = new ArrayList<>();
    /**
     * The sort_by of the chosen item, or empty for none. If no offered item matches the incoming
     * value, no button is checked and the value stays, so Apply returns it unchanged until the
     * user picks a sort or clears all.
     */
    private String sortOrder = "";

    private RadioGroup sortGroup;
    private LinearLayout filtersLayout;
    private TextView noFiltersText;

    /**
     * Replies come on the main looper, so the handler can touch views directly. isFinishing drops
     * a reply that arrives after Apply or Back.
     */
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                return;
            }
            Bundle data = msg.getData();
            if (msg.what == REQUEST_SORT) {
                Object items = data.getSerializable(getString(R.string.avail_soting_type_list));
                // A failed or malformed reply keeps the current list, but the options are redrawn
                // anyway.
                if (data.getBoolean("REQUEST_STATUS") && items instanceof ArrayList) {
                    sortItems = (ArrayList<SortItems>) items;
                }
                showSortOptions();
            } else if (msg.what == REQUEST_FILTERS) {
                ArrayList<FilterModel> offered = data.getParcelableArrayList(getString(R.string.list));
                if (data.getBoolean("REQUEST_STATUS") && offered != null) {
                    // Example: given [Color with Red selected, Size] and offered [Color, Brand]
                    // merge to [Color with Red selected, Brand, Size]. A failed reply redraws
                    // nothing and keeps the given filters.
                    filters = merge(offered, filters);
                    showFilters();
                }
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
        // Without the extra, the list stays empty.
        ArrayList<FilterModel> given = intent.getParcelableArrayListExtra(getString(R.string.list));
        if (given != null) {
            filters = given;
        }
        // Only an extra that is present replaces the empty default.
        if (intent.hasExtra("sort_order")) {
            sortOrder = intent.getStringExtra("sort_order");
        }
        // Drawn at once from the given state, so the screen is not blank while the requests run.
        // The replies redraw it.
        showFilters();
        showSortOptions();
        // Sent whether or not there is a category. The request needs no parameters.
        sendRequest(REQUEST_SORT, new Bundle(), messenger);
        CategoryModel category = intent.getParcelableExtra(getString(R.string.categorymodel));
        // Without a category there is no filter request, and only the given filters show.
        if (category != null) {
            Bundle request = new Bundle();
            // The category id identifies the category; the handle is used when the id is empty.
            request.putString("ID", TextUtils.isEmpty(category.getCategory_id()) ? category.getHandle() : category.getCategory_id());
            sendRequest(REQUEST_FILTERS, request, messenger);
        }

        findViewById(R.id.filter_clear_all_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Iterates a copy because clearSelection may remove from filters, and removing
                // from the list being iterated would throw ConcurrentModificationException.
                for (FilterModel filter : new ArrayList<>(filters)) {
                    clearSelection(filter);
                }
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
                // Called right after finish, so it sets the animation for closing this screen.
                overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
            }
        });
    }

    /** The filters left and the chosen sort, as the list screens read them. */
    Intent resultIntent() {
        Intent result = new Intent();
        result.putParcelableArrayListExtra(getString(R.string.list), filters);
        result.putExtra("sort_order", sortOrder);
        return result;
    }

    /** The offered filters, each with the selection of the given filter of its name; then the given ones the shop doesn't offer. */
    static ArrayList<FilterModel> merge(ArrayList<FilterModel> offered, ArrayList<FilterModel> given) {
        ArrayList<FilterModel> merged = new ArrayList<>();
        // Starts as a copy of the given filters; each one matched by name is taken out, which
        // leaves the ones the shop does not offer.
        ArrayList<FilterModel> rest = new ArrayList<>(given);
        for (FilterModel filter : offered) {
            for (FilterModel old : given) {
                if (TextUtils.equals(old.getName(), filter.getName())) {
                    // If two given filters share a name, the later one's selection wins, because
                    // the inner loop keeps going after a match.
                    filter.setSelectedValues(old.getSelectedValues());
                    rest.remove(old);
                }
            }
            merged.add(filter);
        }
        merged.addAll(rest);
        return merged;
    }

    /** Drops the filter's selection; a filter that offers no values to choose goes too. */
    private void clearSelection(FilterModel filter) {
        // A filter with null or no values has no check boxes to re-select from, so it is removed
        // instead of emptied.
        if (filter.getValues() == null || filter.getValues().isEmpty()) {
            filters.remove(filter);
        } else {
            filter.setSelectedValues(new ArrayList<FilterValueModel>());
        }
    }

    private void showSortOptions() {
        // Detached first, so checking the saved item during the rebuild does not call the previous
        // listener.
        sortGroup.setOnCheckedChangeListener(null);
        sortGroup.removeAllViews();
        findViewById(R.id.filter_sort_title_textView).setVisibility(sortItems.isEmpty() ? View.GONE : View.VISIBLE);
        for (int i = 0; i < sortItems.size(); i++) {
            SortItems item = sortItems.get(i);
            RadioButton button = new RadioButton(this);
            // RadioGroup tracks the checked button by id, and the listener's
            // findViewById(checkedId) needs a distinct id for each button.
            button.setId(View.generateViewId());
            button.setText(item.getName());
            // The listener reads the sort_by value back from the tag.
            button.setTag(item.getSort_by());
            sortGroup.addView(button);
            // An empty sortOrder checks no button.
            if (!TextUtils.isEmpty(sortOrder) && sortOrder.equals(item.getSort_by())) {
                button.setChecked(true);
            }
        }
        sortGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View checked = group.findViewById(checkedId);
                // When the check is cleared, checkedId is -1, the lookup finds nothing, and the
                // sort becomes empty.
                sortOrder = checked == null || checked.getTag() == null ? "" : String.valueOf(checked.getTag());
            }
        });
    }

    /** A block per filter: its name, its selection and "Remove", then a check box per value it offers. */
    private void showFilters() {
        filtersLayout.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        for (final FilterModel filter : new ArrayList<>(filters)) {
            LinearLayout block = new LinearLayout(this);
            block.setOrientation(LinearLayout.VERTICAL);
            // Inflated with block as parent but not attached, so the row gets the block's layout
            // params before addView.
            View row = inflater.inflate(R.layout.screens_two_line_item, block, false);
            ((TextView) row.findViewById(R.id.two_line_title_textView)).setText(filter.getName());
            final TextView selection = row.findViewById(R.id.two_line_subtitle_textView);
            selection.setText(selectedValues(filter));
            TextView remove = row.findViewById(R.id.two_line_detail_textView);
            remove.setText(R.string.screens_remove);
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Redraws the whole list, because the filter may have just been removed.
                    clearSelection(filter);
                    showFilters();
                }
            });
            block.addView(row);
            if (filter.getValues() != null) {
                for (final FilterValueModel value : filter.getValues()) {
                    CheckBox box = new CheckBox(this);
                    box.setText(value.getValue());
                    // Set before the listener is attached, so the starting state does not call
                    // select.
                    box.setChecked(isSelected(filter, value.getValue()));
                    box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton button, boolean checked) {
                            select(filter, value.getValue(), checked);
                            // Only the subtitle is updated, with no redraw, so the tapped check
                            // box keeps its view and state.
                            selection.setText(selectedValues(filter));
                        }
                    });
                    block.addView(box);
                }
            }
            filtersLayout.addView(block);
        }
        noFiltersText.setVisibility(filters.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private static boolean isSelected(FilterModel filter, String value) {
        if (filter.getSelectedValues() != null) {
            for (FilterValueModel selected : filter.getSelectedValues()) {
                // Matched by value text; null entries are skipped.
                if (selected != null && TextUtils.equals(selected.getValue(), value)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Adds the value to the filter's selection, or takes it out. */
    static void select(FilterModel filter, String value, boolean selected) {
        // Builds a new list: every entry with this value is dropped, duplicates included, then the
        // value is added at the end when selected. Example: [Red, Blue] minus Red gives [Blue];
        // adding Green then gives [Blue, Green]; re-ticking Blue moves it to the end.
        ArrayList<FilterValueModel> values = new ArrayList<>();
        if (filter.getSelectedValues() != null) {
            for (FilterValueModel old : filter.getSelectedValues()) {
                if (old != null && !TextUtils.equals(old.getValue(), value)) {
                    values.add(old);
                }
            }
        }
        if (selected) {
            values.add(new FilterValueModel(value));
        }
        filter.setSelectedValues(values);
    }

    /**
     * Joins the selected values with ", ", skipping null and empty ones. For example [Red, "",
     * Blue] gives "Red, Blue"; with no selection it gives "".
     */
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
