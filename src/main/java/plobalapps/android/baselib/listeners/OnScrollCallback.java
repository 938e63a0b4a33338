package plobalapps.android.baselib.listeners;

import androidx.recyclerview.widget.RecyclerView;

/** Scroll events passed on by a RecyclerView scroll listener. */
public interface OnScrollCallback {
    void onScrolled(RecyclerView recyclerView, int dx, int dy);

    default void onShow() {
    }

    default void onHide() {
    }
}
