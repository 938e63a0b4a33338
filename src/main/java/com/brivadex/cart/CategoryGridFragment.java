package com.brivadex.cart;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** The categories as a two-column grid (the categories feature's grid layout). */
public class CategoryGridFragment extends CategoryScreenFragment {

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(getContext(), 2);
    }
}
