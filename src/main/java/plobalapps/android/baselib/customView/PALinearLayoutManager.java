/*
 * Runs LinearLayoutManager's layout pass but catches an IndexOutOfBoundsException, logs it as a
 * warning and ends the pass without rethrowing. Any other exception still propagates.
 */
package plobalapps.android.baselib.customView;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager that survives an adapter changed without a notify call, as
 * {@link PAGridLayoutManager} does.
 */
public class PALinearLayoutManager extends LinearLayoutManager {

    public PALinearLayoutManager(Context context) {
        super(context);
    }

    public PALinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.w("PALinearLayoutManager", "layout skipped: " + e.getMessage());
        }
    }

    /**
     * Returning false means RecyclerView runs no pre-layout pass for predictive animations.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
