package plobalapps.android.baselib.customView;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import plobalapps.android.baselib.listeners.OnScrollCallback;

/** Helpers for RecyclerViews. */
public final class RecyclerViewUtils {

    private RecyclerViewUtils() {
    }

    /**
     * Slides a bar (a toolbar, a search box) out of sight while the list scrolls down and back when
     * it scrolls up or reaches the top, and passes every scroll on to the callback (if any).
     */
    public static class ShowHideToolbarOnScrollingListener extends RecyclerView.OnScrollListener {
        /** The scroll distance that hides or shows the bar. */
        private static final int THRESHOLD_PX = 20;
        private final View toolbar;
        private final OnScrollCallback callback;
        private boolean visible = true;
        private int scrolled;

        public ShowHideToolbarOnScrollingListener(View toolbar, OnScrollCallback callback) {
            this.toolbar = toolbar;
            this.callback = callback;
        }

        public boolean isToolbarVisible() {
            return visible;
        }

        /** Back to the list's start: the bar shows again and the scroll count restarts. */
        public void reset() {
            scrolled = 0;
            show();
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (callback != null) {
                callback.onScrolled(recyclerView, dx, dy);
            }
            if (!recyclerView.canScrollVertically(-1)) {
                show();
                scrolled = 0;
                return;
            }
            if ((visible && dy > 0) || (!visible && dy < 0)) {
                scrolled += dy;
            }
            if (visible && scrolled > THRESHOLD_PX) {
                hide();
                scrolled = 0;
            } else if (!visible && scrolled < -THRESHOLD_PX) {
                show();
                scrolled = 0;
            }
        }

        private void hide() {
            if (!visible) {
                return;
            }
            visible = false;
            if (toolbar != null) {
                toolbar.animate().translationY(-toolbar.getHeight()).setDuration(200).start();
            }
            if (callback != null) {
                callback.onHide();
            }
        }

        private void show() {
            if (visible) {
                return;
            }
            visible = true;
            if (toolbar != null) {
                toolbar.animate().translationY(0).setDuration(200).start();
            }
            if (callback != null) {
                callback.onShow();
            }
        }
    }
}
