/*
 * Gets the gallery's image URLs from ImageGridFragment's helper, using this fragment's arguments,
 * and shows them with ImageGridFragment's list layout manager and image adapter.
 */
package com.brivadex.cart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.brivadex.R;

import java.util.ArrayList;

/**
 * The gallery's images at full width, one below the other, scrolled to the image at the
 * "position" argument (the one tapped in the grid).
 */
public class ImageListFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_list, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.image_list_recyclerView);
        TextView emptyView = view.findViewById(R.id.image_list_empty_textView);
        ArrayList<String> images = ImageGridFragment.galleryImages(requireContext(), getArguments());
        // An empty gallery shows the empty text above a list with no rows.
        emptyView.setVisibility(images.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerView.setLayoutManager(ImageGridFragment.listManager(getContext()));
        recyclerView.setAdapter(new ImageGridFragment.ImagesAdapter(images, false, null));
        int position = getArguments() == null ? 0 : getArguments().getInt("position", 0);
        // A position of 0, a negative one, or one past the end (such as 5 with 3 images) leaves
        // the list at its top.
        if (position > 0 && position < images.size()) {
            recyclerView.scrollToPosition(position);
        }
        return view;
    }
}
