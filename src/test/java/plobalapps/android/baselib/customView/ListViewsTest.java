/*
 * Lays out a RecyclerView of forty fixed-height rows in a plain activity and checks the library's
 * list helpers on it. CustomMarginDecorationGrid gives grid spacing, CustomMarginDecorationList
 * gives list spacing, and ShowHideToolbarOnScrollingListener hides and shows a bar. Each test sets
 * a layout manager and decorations before calling layOut, because the rows exist only after
 * layout. offsets then asks one decoration directly for a row's insets.
 */
package plobalapps.android.baselib.customView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import plobalapps.android.baselib.listeners.OnScrollCallback;

/** The list helpers at work in a laid-out RecyclerView: grid gaps, list gaps, and the bar that hides on scroll. */
@RunWith(RobolectricTestRunner.class)
public class ListViewsTest {

    private Activity activity;
    private RecyclerView list;

    /**
     * Forty rows of 300 px make 12000 px of content in a 1500 px list, so there is room to scroll
     * either way.
     */
    private static class Items extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = new View(parent.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return 40;
        }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(activity);
        list.setAdapter(new Items());
    }

    /**
     * Measures and lays out the list at exactly 1000x1500 so that rows exist for
     * findViewByPosition.
     */
    private void layOut() {
        FrameLayout root = new FrameLayout(activity);
        root.addView(list, new FrameLayout.LayoutParams(1000, 1500));
        activity.setContentView(root);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1500);
    }

    private Rect offsets(RecyclerView.ItemDecoration decoration, int position) {
        Rect rect = new Rect();
        View child = list.getLayoutManager().findViewByPosition(position);
        // getItemOffsets writes into a fresh Rect, so only this decoration's insets are read, not
        // the sum of all decorations on the list.
        decoration.getItemOffsets(rect, child, list, new RecyclerView.State());
        return rect;
    }

    @Test
    public void gridGapsAreEvenBetweenAndAroundTheColumns() {
        PAGridLayoutManager grid = new PAGridLayoutManager(activity, 2);
        list.setLayoutManager(grid);
        CustomMarginDecorationGrid decoration = new CustomMarginDecorationGrid(activity, 8);
        list.addItemDecoration(decoration);
        layOut();
        // The 8 dp gap in pixels: 8 at density 1.0, 16 at density 2.0.
        int space = Math.round(8 * activity.getResources().getDisplayMetrics().density);

        Rect left = offsets(decoration, 0);
        Rect right = offsets(decoration, 1);
        Rect secondRow = offsets(decoration, 2);
        assertEquals(space, left.left);
        // The middle gap is split between the two cells, so the left cell's right plus the right
        // cell's left equals one full gap, like each outer edge.
        assertEquals(space, left.right + right.left);
        assertEquals(space, right.right);
        assertEquals(space, left.top);
        // Only the first row gets a top gap; later rows are spaced by the bottom gap of the row
        // above.
        assertEquals(0, secondRow.top);
        assertEquals(space, secondRow.bottom);
        assertEquals(2, grid.getSpanCount());
        assertTrue(grid.findLastVisibleItemPosition() > 0);
    }

    @Test
    public void listGapsStartBeforeTheFirstItem() {
        list.setLayoutManager(new PALinearLayoutManager(activity));
        CustomMarginDecorationList decoration = new CustomMarginDecorationList(activity, 8);
        list.addItemDecoration(decoration);
        // MarginDecoration is added too, but offsets reads only CustomMarginDecorationList, so the
        // asserted values are its own.
        list.addItemDecoration(new MarginDecoration(activity));
        layOut();
        int space = Math.round(8 * activity.getResources().getDisplayMetrics().density);

        // Only position 0 gets a top gap, and each row gets a bottom gap, so the list starts and
        // ends rows with one gap.
        assertEquals(space, offsets(decoration, 0).top);
        assertEquals(0, offsets(decoration, 1).top);
        assertEquals(space, offsets(decoration, 1).bottom);
    }

    @Test
    public void theBarHidesWhileScrollingDownAndComesBackScrollingUp() {
        list.setLayoutManager(new PALinearLayoutManager(activity));
        layOut();
        View bar = new View(activity);
        // A one-element array lets the anonymous callback count its calls.
        final int[] scrolls = new int[1];
        RecyclerViewUtils.ShowHideToolbarOnScrollingListener listener =
                new RecyclerViewUtils.ShowHideToolbarOnScrollingListener(bar, new OnScrollCallback() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        scrolls[0]++;
                    }
                });
        list.addOnScrollListener(listener);

        // Scrolling down 600 px must hide the bar.
        list.scrollBy(0, 600);
        assertFalse(listener.isToolbarVisible());
        // Scrolling back up by only 100 px must show it again.
        list.scrollBy(0, -100);
        assertTrue(listener.isToolbarVisible());
        // The callback must run once per scrollBy, so the listener passes each scroll through.
        assertEquals(2, scrolls[0]);
    }
}
