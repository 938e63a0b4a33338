/*
 * Keeps a growing list of notifications plus a flag for a loading footer that, when shown, sits
 * one row past the last notification at index items.size(). Callers show the footer while a page
 * loads and then pass the page to addItems. addItems removes the footer before appending, so the
 * removal is reported at the old end and the new rows follow straight after the existing ones.
 * clear empties both the list and the flag at once. The view type comes from the position alone:
 * any index below the list size is a notification and anything else is the footer. Taps go to the
 * Kotlin callback with the row's view and adapter position.
 */
package com.brivadex.adapters;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivadex.R;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import plobalapps.android.baselib.NotificationModel;

/**
 * The rows of the notifications screen: one row per notification (title and message), and while the next
 * page loads a progress footer. A tap hands the row's view and position to the click callback.
 */
public class NotificationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    private final Context context;
    private final Function2<? super View, ? super Integer, Unit> onItemClick;
    private final ArrayList<NotificationModel> items = new ArrayList<>();
    /**
     * True while the footer row is counted in getItemCount; the show and remove methods change it
     * only when it differs, so repeated calls never report a row twice.
     */
    private boolean footerShown;

    public NotificationsAdapter(Context context, Function2<? super View, ? super Integer, Unit> onItemClick) {
        this.context = context;
        this.onItemClick = onItemClick;
    }

    /** The notification at a position, or null for the footer or a position outside the list. */
    public NotificationModel getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /** Appends a page of notifications; the loading footer goes away. */
    public void addItems(ArrayList<NotificationModel> notifications) {
        // This must run before addAll: the removal is reported at items.size(), which after
        // appending would point inside the new rows.
        removeFooter();
        if (notifications == null || notifications.isEmpty()) {
            return;
        }
        int start = items.size();
        items.addAll(notifications);
        // For example, with 10 rows and a page of 5, rows 10 to 14 are reported as inserted.
        notifyItemRangeInserted(start, notifications.size());
    }

    public void clear() {
        items.clear();
        footerShown = false;
        notifyDataSetChanged();
    }

    /** Shows the loading row under the list. */
    public void showFooter() {
        if (!footerShown) {
            footerShown = true;
            // Before the flag is set, items.size() is one past the last notification, which is
            // exactly where the footer appears.
            notifyItemInserted(items.size());
        }
    }

    public void removeFooter() {
        if (footerShown) {
            footerShown = false;
            notifyItemRemoved(items.size());
        }
    }

    @Override
    public int getItemCount() {
        // For example, 10 notifications with the footer shown give 11 rows, and the footer is row
        // 10.
        return items.size() + (footerShown ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < items.size() ? TYPE_ITEM : TYPE_FOOTER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_FOOTER) {
            // The footer has no data to bind, so a plain anonymous holder is enough.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.list_footer_progress, parent, false)) {
            };
        }
        return new ItemHolder(inflater.inflate(R.layout.notification_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Footer holders are skipped here, which keeps items.get from being called with the
        // footer's index.
        if (!(holder instanceof ItemHolder)) {
            return;
        }
        NotificationModel model = items.get(position);
        ItemHolder itemHolder = (ItemHolder) holder;
        String title = model.getTitle();
        itemHolder.title.setText(TextUtils.isEmpty(title) ? "" : Html.fromHtml(title));
        String message = model.getMessage();
        // An empty message collapses its line, so a notification with a title only takes a single
        // line.
        itemHolder.message.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        itemHolder.message.setText(TextUtils.isEmpty(message) ? "" : Html.fromHtml(message));
    }

    private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView title;
        final TextView message;

        ItemHolder(View view) {
            super(view);
            title = view.findViewById(R.id.notification_title_textView);
            message = view.findViewById(R.id.notification_message_textView);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // A tap during a layout change can have no adapter position, and such taps are
            // dropped.
            if (onItemClick != null && position != RecyclerView.NO_POSITION) {
                onItemClick.invoke(v, position);
            }
        }
    }
}
