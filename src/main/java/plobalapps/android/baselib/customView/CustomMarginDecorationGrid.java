package plobalapps.android.baselib.customView;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps in a grid: the same space (8dp by default) between columns and between rows, and on
 * the grid's outer edges. Items that span the whole row get only the outer edges.
 */
public class CustomMarginDecorationGrid extends RecyclerView.ItemDecoration {
    private final int space;

    public CustomMarginDecorationGrid(Context context) {
        this(context, 8);
    }

    public CustomMarginDecorationGrid(Context context, int spaceDp) {
        space = Math.round(spaceDp * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int spanCount = 1;
        int spanIndex = 0;
        int spanSize = 1;
        int groupIndex = position;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager manager = (GridLayoutManager) parent.getLayoutManager();
            spanCount = manager.getSpanCount();
            GridLayoutManager.SpanSizeLookup lookup = manager.getSpanSizeLookup();
            spanIndex = lookup.getSpanIndex(position, spanCount);
            spanSize = lookup.getSpanSize(position);
            groupIndex = lookup.getSpanGroupIndex(position, spanCount);
        }
        // each column gets an equal share of the (spanCount + 1) gaps of a row
        outRect.left = space - spanIndex * space / spanCount;
        outRect.right = (spanIndex + spanSize) * space / spanCount;
        outRect.top = groupIndex == 0 ? space : 0;
        outRect.bottom = space;
    }
}
