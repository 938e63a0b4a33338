/*
 * Scroll events on real, laid-out RecyclerViews drive a PaginationListener subclass that counts
 * its loadMoreItems calls. The test switches the listener's loading and last-page answers between
 * calls. A ten-row list with eight rows visible triggers one load, and repeating the scroll while
 * loading or on the last page adds none. A hundred-row list scrolled by the same amount loads
 * nothing.
 */
package com.brivadex.common;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The next page is asked for near the end of the list, and not while loading or after the last page. */
@RunWith(RobolectricTestRunner.class)
public class PaginationListenerTest {

    /**
     * Counts loads instead of fetching anything, and exposes loading and lastPage as plain fields
     * for the test to toggle.
     */
    static class Counting extends PaginationListener {
        int loads;
        boolean loading;
        boolean lastPage;

        Counting(LinearLayoutManager manager) {
            super(manager);
        }

        @Override
        protected void loadMoreItems() {
            loads++;
        }

        @Override
        public boolean isLastPage() {
            return lastPage;
        }

        @Override
        public boolean isLoading() {
            return loading;
        }
    }

    /**
     * Builds a list of empty rows with a fixed height and lays it out at 480 by 800 pixels, so the
     * layout manager knows its visible positions before onScrolled runs.
     */
    private static RecyclerView list(int items) {
        RecyclerView recyclerView = new RecyclerView(RuntimeEnvironment.getApplication());
        recyclerView.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                TextView view = new TextView(parent.getContext());
                // Each row is 100 pixels tall, so rows 0 to 7 fill the 800-pixel height.
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return items;
            }
        });
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // Without measure and layout there would be no child views and no known visible positions
        // for the listener to read.
        recyclerView.layout(0, 0, 480, 800);
        return recyclerView;
    }

    @Test
    public void asksNearTheEndOnlyWhenIdleAndNotLast() {
        RecyclerView shortList = list(10);
        Counting listener = new Counting((LinearLayoutManager) shortList.getLayoutManager());
        // onScrolled is called directly with a downward dy of 10; with 8 of 10 rows shown the end
        // is near, so one load is requested.
        listener.onScrolled(shortList, 0, 10);
        assertEquals(1, listener.loads);

        listener.loading = true;
        // While loading, and then on the last page, no further load is requested, so the count
        // stays at 1.
        listener.onScrolled(shortList, 0, 10);
        listener.loading = false;
        listener.lastPage = true;
        listener.onScrolled(shortList, 0, 10);
        assertEquals(1, listener.loads);

        RecyclerView longList = list(100);
        Counting far = new Counting((LinearLayoutManager) longList.getLayoutManager());
        // Only 8 of 100 rows are shown, so the end is far off and nothing loads.
        far.onScrolled(longList, 0, 10);
        assertEquals(0, far.loads);
    }
}
