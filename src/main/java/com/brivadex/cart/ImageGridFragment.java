/*
 * Shows a gallery feature's image URLs as a three-column grid and opens the container screen at a
 * tapped position. onCreateView sets the grid and calls refreshImages. refreshImages gets URLs
 * from galleryImages, which resolves the feature through AppHelper and extracts them with
 * FeatureElements.imageUrls. ImagesAdapter draws either square grid cells or full-width list rows.
 * listManager supplies the linear manager for the list form.
 */
package com.brivadex.cart;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivadex.R;
import com.brivadex.activities.Screens;
import com.brivadex.logging.AppHelper;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The image gallery feature: its images (from the feature's elements_json) in a three-column
 * grid. A tap opens the images one below the other, from the tapped one (ImageListFragment in the
 * container screen).
 */
public class ImageGridFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private TextView emptyView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_list, container, false);
        recyclerView = view.findViewById(R.id.image_list_recyclerView);
        emptyView = view.findViewById(R.id.image_list_empty_textView);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        refreshImages();
        return view;
    }

    /** Reads the gallery's images again and shows them. */
    public void refreshImages() {
        // Does nothing before onCreateView or once detached; onCreateView calls it again after
        // binding.
        if (recyclerView == null || getContext() == null) {
            return;
        }
        ArrayList<String> images = galleryImages(getContext(), getArguments());
        emptyView.setVisibility(images.isEmpty() ? View.VISIBLE : View.GONE);
        // A new adapter is set on each refresh, replacing the old list entirely.
        recyclerView.setAdapter(new ImagesAdapter(images, true, new ImageClick() {
            @Override
            public void onImageClicked(int position) {
                openImageList(position);
            }
        }));
    }

    private void openImageList(int position) {
        try {
            JSONObject feature = new JSONObject();
            // Names the container the container screen should show; the feature is built here
            // rather than read from configuration.
            feature.put("container_id", "CONTAINER_IMAGES_LIST");
            String featureName = "";
            Bundle args = getArguments();
            if (args != null && args.containsKey("feature_details")) {
                // feature_details is a JSON string. If it is malformed the outer catch swallows
                // the exception and nothing opens.
                featureName = new JSONObject(args.getString("feature_details", "{}")).optString("feature_name", "");
            }
            feature.put("feature_name", featureName);
            if (args != null && !TextUtils.isEmpty(args.getString("app_feature_id"))) {
                feature.put("app_feature_id", args.getString("app_feature_id"));
            }
            Intent intent = Screens.intent(requireContext(), Screens.CONTAINER);
            intent.putExtra("feature_details", feature.toString());
            // The tapped index, so the list can start from that image.
            intent.putExtra("position", position);
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * The image URLs of the gallery feature (the app_feature_id argument's feature, else the
     * shop's gallery feature): every image named in the arrays of its elements_json, in order.
     */
    static ArrayList<String> galleryImages(Context context, Bundle args) {
        ArrayList<String> images = new ArrayList<>();
        JSONObject feature = null;
        try {
            AppHelper helper = AppHelper.getInstance(context);
            String appFeatureId = args == null ? "" : args.getString("app_feature_id", "");
            if (!TextUtils.isEmpty(appFeatureId)) {
                feature = helper.getFeatureById(appFeatureId);
            }
            // Falls back to the shop's gallery feature when no id was given, the id matched
            // nothing, or the match has no elements_json.
            if (feature == null || !feature.has("elements_json")) {
                feature = helper.getFeatureByKey(context.getString(R.string.config_shop_image_gallery));
            }
        } catch (Exception e) {
            // Any lookup failure yields null, for which imageUrls returns an empty list and the
            // empty view shows.
            feature = null;
        }
        images.addAll(FeatureElements.imageUrls(feature));
        return images;
    }

    interface ImageClick {
        void onImageClicked(int position);
    }

    /** Square cells of a grid, or full-width rows of a list. */
    static class ImagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final ArrayList<String> images;
        /**
         * True gives cropped square cells; false gives full-width rows that keep the image's
         * aspect ratio.
         */
        private final boolean grid;
        private final ImageClick click;

        ImagesAdapter(ArrayList<String> images, boolean grid, ImageClick click) {
            this.images = images;
            this.grid = grid;
            this.click = click;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView image = new ImageView(parent.getContext());
            image.setScaleType(grid ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
            image.setAdjustViewBounds(!grid);
            // A third of the parent width makes a square cell, e.g. 1080 px gives 360 px. Before
            // layout the width is 0, so the height falls back to WRAP_CONTENT.
            int size = grid ? parent.getWidth() / 3 : ViewGroup.LayoutParams.WRAP_CONTENT;
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, grid && size > 0 ? size : ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins are in pixels, not dp.
            params.setMargins(2, 2, 2, 2);
            image.setLayoutParams(params);
            if (grid && size <= 0) {
                // Keeps unmeasured grid cells visible: 110 dp, e.g. 330 px at density 3.
                image.setMinimumHeight((int) (110 * parent.getResources().getDisplayMetrics().density));
            }
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the
            // ImageView.
            return new RecyclerView.ViewHolder(image) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
            ImageView image = (ImageView) holder.itemView;
            // Loads asynchronously into the cell; a recycled cell is loaded again with its new
            // URL.
            Picasso.with(image.getContext()).load(images.get(position)).into(image);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time rather than captured at bind time, so a moved item
                    // reports its current index. A removed one yields NO_POSITION and is ignored.
                    int at = holder.getAdapterPosition();
                    if (click != null && at != RecyclerView.NO_POSITION) {
                        click.onImageClicked(at);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return images.size();
        }
    }

    /**
     * The manager for the list form of ImagesAdapter (grid false).
     */
    static RecyclerView.LayoutManager listManager(Context context) {
        return new LinearLayoutManager(context);
    }
}
