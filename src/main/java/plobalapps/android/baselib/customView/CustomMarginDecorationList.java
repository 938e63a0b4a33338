package plobalapps.android.baselib.customView;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Gaps in a list: the same space (8dp by default) before the first item, between items and after
 * the last one, along the list's direction, and on both sides across it.
 */
public class CustomMarginDecorationList extends RecyclerView.ItemDecoration {
    private final int space;

    public CustomMarginDecorationList(Context context) {
        this(context, 8);
    }

    public CustomMarginDecorationList(Context context, int spaceDp) {
        space = Math.round(spaceDp * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        boolean horizontal = parent.getLayoutManager() instanceof LinearLayoutManager
                && ((LinearLayoutManager) parent.getLayoutManager()).getOrientation() == RecyclerView.HORIZONTAL;
        int first = position == 0 ? space : 0;
        if (horizontal) {
            outRect.set(first, space, space, space);
        } else {
            outRect.set(space, first, space, space);
        }
    }
}
