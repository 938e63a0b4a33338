package com.brivadex.cart;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivadex.R;
import com.brivadex.activities.TrackOrderActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The logged-in customer's orders (container CONTAINER_MY_ORDERS). It asks the app for them with
 * request 48 (TAG "list"); the reply carries REQUEST_STATUS and, under "orders", a JSON array of
 * the shop's orders (name, processedAt, totalPrice {amount, currencyCode}, financialStatus,
 * fulfillmentStatus, statusUrl). A tap opens the order's status page.
 */
public class OrdersFragment extends BaseFragment {

    public static final int REQUEST_ORDERS = 48;

    private RecyclerView recyclerView;
    private TextView emptyView;
    private View progressBar;
    private final ArrayList<JSONObject> orders = new ArrayList<>();

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == REQUEST_ORDERS && isAdded()) {
                onOrders(msg.getData());
            }
        }
    });

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_simple_list, container, false);
        recyclerView = view.findViewById(R.id.simple_list_recyclerView);
        emptyView = view.findViewById(R.id.simple_list_empty_textView);
        progressBar = view.findViewById(R.id.simple_list_progressBar);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new OrdersAdapter());
        loadOrders();
        return view;
    }

    public void loadOrders() {
        progressBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        Bundle bundle = new Bundle();
        bundle.putString("TAG", getString(R.string.list));
        sendRequest(REQUEST_ORDERS, bundle, messenger);
    }

    void onOrders(Bundle reply) {
        progressBar.setVisibility(View.GONE);
        orders.clear();
        if (reply.getBoolean("REQUEST_STATUS")) {
            orders.addAll(parseOrders(reply.getString("orders")));
        }
        recyclerView.getAdapter().notifyDataSetChanged();
        emptyView.setText(reply.getBoolean("REQUEST_STATUS") ? getString(R.string.screens_no_orders)
                : firstNonEmpty(reply.getString("message"), getString(R.string.screens_orders_not_loaded)));
        emptyView.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
    }

    static ArrayList<JSONObject> parseOrders(String json) {
        ArrayList<JSONObject> list = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject order = array.optJSONObject(i);
                if (order != null) {
                    list.add(order);
                }
            }
        } catch (Exception ignored) {
        }
        return list;
    }

    private static String firstNonEmpty(String a, String b) {
        return TextUtils.isEmpty(a) ? b : a;
    }

    private class OrdersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.screens_two_line_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
            final JSONObject order = orders.get(position);
            ((TextView) holder.itemView.findViewById(R.id.two_line_title_textView)).setText(order.optString("name"));
            String date = order.optString("processedAt");
            String status = order.optString("fulfillmentStatus", order.optString("financialStatus"));
            ((TextView) holder.itemView.findViewById(R.id.two_line_subtitle_textView)).setText(
                    (date.length() >= 10 ? date.substring(0, 10) : date) + (TextUtils.isEmpty(status) ? "" : " · " + status));
            JSONObject total = order.optJSONObject("totalPrice") == null ? new JSONObject() : order.optJSONObject("totalPrice");
            ((TextView) holder.itemView.findViewById(R.id.two_line_detail_textView)).setText(
                    (total.optString("currencyCode") + " " + total.optString("amount")).trim());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = order.optString("statusUrl");
                    if (!TextUtils.isEmpty(url)) {
                        Intent intent = new Intent(v.getContext(), TrackOrderActivity.class);
                        intent.putExtra("webview_url", url);
                        startActivity(intent);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return orders.size();
        }
    }
}
