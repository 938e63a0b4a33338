package plobalapps.android.baselib.customView;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A GridLayoutManager that survives an adapter changed without a notify call: the layout pass
 * that then finds a stale position is dropped (logged) instead of crashing the screen, and the
 * next notify lays the list out again. Predictive animations are off for the same reason.
 */
public class PAGridLayoutManager extends GridLayoutManager {

    public PAGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public PAGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.w("PAGridLayoutManager", "layout skipped: " + e.getMessage());
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
