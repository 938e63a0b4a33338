/*
 * Checks the tab strip that SlidingTabLayout builds from a CustomViewPager, and that
 * CustomViewPager drops touch events once paging is turned off. Both tests build an activity with
 * Robolectric and give the pager the three-page adapter Pages, whose page titles become the tab
 * labels.
 */
package com.brivadex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.brivadex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabBarTest {

    /** Three plain pages titled A, B, C. */
    static class Pages extends PagerAdapter {
        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Comparing by identity works because instantiateItem returns the page view itself as
            // the key object.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View page = new View(container.getContext());
            // PagerAdapter expects instantiateItem to add its own view to the container, and
            // destroyItem removes that same view again.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Adds the position to 'A', so positions 0, 1 and 2 give A, B and C, and the test
            // expects tab 1 to read B.
            return String.valueOf((char) ('A' + position));
        }
    }

    @Test
    public void theTabBarShowsOneTabWithABadgePerPageAndATapSelectsThePage() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        CustomViewPager pager = new CustomViewPager(activity);
        pager.setId(View.generateViewId());
        pager.setAdapter(new Pages());
        SlidingTabLayout tabs = new SlidingTabLayout(activity);
        tabs.setViewPager(pager);

        assertEquals(3, tabs.getTabStripView().getChildCount());
        View second = tabs.getTabStripView().getChildAt(1);
        assertEquals("B", ((TextView) second.findViewById(R.id.tab_title_textView)).getText().toString());
        // Each tab also carries the cart-count view from its layout, and the test only requires
        // that this view exists.
        assertNotNull(second.findViewById(R.id.txt_cart_count));

        // A click on tab 1 must move the pager to page 1 and pass the selected state from tab 0 to
        // tab 1.
        second.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(second.isSelected());
        assertFalse(tabs.getTabStripView().getChildAt(0).isSelected());
    }

    @Test
    public void aPagerWithPagingDisabledIgnoresSwipes() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CustomViewPager pager = new CustomViewPager(activity);
        pager.setAdapter(new Pages());
        MotionEvent down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0);
        // Paging is turned off after the adapter is set and before any event arrives, and then
        // both the intercept handler and the touch handler must return false for a down event at
        // (10, 10).
        pager.setPagingEnabled(false);
        assertFalse(pager.onInterceptTouchEvent(down));
        assertFalse(pager.onTouchEvent(down));
    }
}
