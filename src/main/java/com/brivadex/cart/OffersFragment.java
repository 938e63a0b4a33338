package com.brivadex.cart;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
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

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The offers feature (container "3"): the offers its elements_json lists (title, description and
 * the discount code). A tap copies the offer's code for the cart's discount field.
 */
public class OffersFragment extends BaseFragment {

    private final ArrayList<JSONObject> offers = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_simple_list, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.simple_list_recyclerView);
        TextView emptyView = view.findViewById(R.id.simple_list_empty_textView);
        offers.clear();
        offers.addAll(FeatureElements.objects(featureDetails()));
        emptyView.setText(R.string.screens_no_offers);
        emptyView.setVisibility(offers.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new OffersAdapter());
        return view;
    }

    /** The feature of the app_feature_id argument, else the feature_details argument. */
    private JSONObject featureDetails() {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        JSONObject feature = null;
        try {
            if (!TextUtils.isEmpty(args.getString("app_feature_id"))) {
                feature = cartAnalytics.getFeatureById(args.getString("app_feature_id"));
            }
            if ((feature == null || !feature.has("elements_json")) && !TextUtils.isEmpty(args.getString("feature_details"))) {
                feature = new JSONObject(args.getString("feature_details"));
            }
        } catch (Exception e) {
            feature = null;
        }
        return feature;
    }

    private void copyCode(String code) {
        if (TextUtils.isEmpty(code) || getContext() == null) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("code", code));
        }
        showMessage(getString(R.string.screens_code_copied, code));
    }

    private class OffersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.screens_two_line_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final JSONObject offer = offers.get(position);
            String title = offer.optString("title", offer.optString("name"));
            String description = offer.optString("description", offer.optString("sub_title"));
            final String code = offer.optString("code", offer.optString("discount_code"));
            ((TextView) holder.itemView.findViewById(R.id.two_line_title_textView)).setText(Html.fromHtml(title));
            ((TextView) holder.itemView.findViewById(R.id.two_line_subtitle_textView)).setText(Html.fromHtml(description));
            ((TextView) holder.itemView.findViewById(R.id.two_line_detail_textView)).setText(code);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    copyCode(code);
                }
            });
        }

        @Override
        public int getItemCount() {
            return offers.size();
        }
    }
}
