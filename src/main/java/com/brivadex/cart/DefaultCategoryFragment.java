package com.brivadex.cart;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** The categories as a list (the categories feature's default layout). */
public class DefaultCategoryFragment extends CategoryScreenFragment {

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }
}
