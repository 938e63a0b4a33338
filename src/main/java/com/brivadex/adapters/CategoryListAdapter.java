/*
 * Binds a list of collection chips and keeps the id of the highlighted one in a single field
 * shared with every holder. Each bind compares that id with the chip's collection id, ignoring
 * case, and sets bold text and the accent colour on a match. A tap in a ChipHolder writes the
 * tapped collection's id into that field and redraws every chip so the highlight moves. Only after
 * that is the position passed to the listener, which can then read the new getSelectedId.
 */
package com.brivadex.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivadex.R;

import java.util.ArrayList;

import plobalapps.android.baselib.listeners.ItemClickListener;
import plobalapps.android.baselib.model.CategoryModel;

/**
 * The horizontal bar of sibling collections above a product list: one chip per collection, the
 * current one highlighted. A tap selects the chip and tells the listener the position.
 */
public class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.ChipHolder> {

    private final ArrayList<CategoryModel> categories;
    private final ItemClickListener listener;
    private final boolean transparentBackground;
    private final int accentColor;
    private String selectedId;

    public CategoryListAdapter(Context context, ArrayList<CategoryModel> categories, String selectedCategoryId,
                               ItemClickListener listener, boolean transparentBackground) {
        // A null list becomes an empty one, so the item count is zero and nothing is bound from
        // null.
        this.categories = categories == null ? new ArrayList<CategoryModel>() : categories;
        this.selectedId = selectedCategoryId;
        this.listener = listener;
        this.transparentBackground = transparentBackground;
        TypedValue value = new TypedValue();
        // The selected chip's text uses the theme's colorAccent when that attribute resolves, else
        // a fixed opaque colour.
        accentColor = context.getTheme().resolveAttribute(R.attr.colorAccent, value, true) ? value.data : 0xFF333333;
    }

    /** The id of the highlighted collection. */
    public String getSelectedId() {
        return selectedId;
    }

    @NonNull
    @Override
    public ChipHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChipHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.category_list_chip, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ChipHolder holder, int position) {
        CategoryModel category = categories.get(position);
        String name = category.getCategory_name();
        holder.name.setText(TextUtils.isEmpty(name) ? "" : Html.fromHtml(name));
        // An empty or null selected id highlights no chip; for example, a selected id of "abc"
        // matches a category id of "ABC".
        boolean selected = !TextUtils.isEmpty(selectedId) && selectedId.equalsIgnoreCase(category.getCategory_id());
        holder.name.setSelected(selected);
        holder.name.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        holder.name.setTextColor(selected ? accentColor : 0xFF555555);
        if (transparentBackground) {
            // The background is only cleared here and never set back, so with the flag off the
            // chip keeps the layout's own background.
            holder.name.setBackgroundColor(0);
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    class ChipHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView name;

        ChipHolder(View view) {
            super(view);
            name = view.findViewById(R.id.category_chip_textView);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // A holder that is being removed or is not yet laid out has no position; ignoring its
            // tap keeps categories.get from failing.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            selectedId = categories.get(position).getCategory_id();
            // The whole list is redrawn because the position of the previously selected chip is
            // not stored, and that chip must also lose its highlight.
            notifyDataSetChanged();
            if (listener != null) {
                listener.onClicked(v, position);
            }
        }
    }
}
