package com.brivadex.cart;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The categories screen of the categories feature's second and third layouts (the callers name
 * this category screen CartAdapter): a list whose rows the adapter draws per layout id, with
 * header rows for the third layout.
 */
public class CartAdapter extends CategoryScreenFragment {

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }
}
