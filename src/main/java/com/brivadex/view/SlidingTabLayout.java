/*
 * Keeps the tab strip in step with a ViewPager both ways. setViewPager builds one tab per adapter
 * page and registers pageListener, so each page change reaches selectTab. A tapped tab sets the
 * pager's current item, which fires that listener in turn. selectTab stores the chosen index in
 * TabStrip.selected, which onDraw reads to paint the indicator, and scrolls the row to centre that
 * tab. Colours set on this view are stored on the strip and take effect on its next draw.
 */
package com.brivadex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brivadex.R;
import com.brivadex.b.MenuHost;

/**
 * The tab bar of the main screen. It shows one tab per page of a ViewPager (title from the
 * adapter's page title, icon from the adapter when it is a {@link TabIconProvider}), marks the
 * selected tab with an indicator and selects the page of a tapped tab (and tells a menu screen, a
 * {@link MenuHost}, so that Back walks the tab history). Each tab is a
 * RelativeLayout (layout main_tab_item) holding its title, icon and the badge txt_cart_count.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /** Gives the icon of a tab. */
    public interface TabIconProvider {
        void loadTabIcon(int position, ImageView iconView);
    }

    /**
     * Created in the constructor as the scroll view's only child, it holds the tab views in page
     * order, so a child's index equals its page position.
     */
    private final TabStrip tabStrip;
    private ViewPager viewPager;
    /**
     * Held in one field so that setViewPager can remove this same listener from the previous
     * pager.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }
    };

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Lets the strip stretch to the full view width when the tabs alone are narrower, so the
        // weighted tabs share that width.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /** The strip holding the tab views, one child per page. */
    public LinearLayout getTabStripView() {
        return tabStrip;
    }

    public void setDividerColors(int... colors) {
        // Only the first colour is used; calling with none makes the dividers transparent.
        tabStrip.dividerColor = colors.length > 0 ? colors[0] : Color.TRANSPARENT;
        tabStrip.invalidate();
    }

    public void setSelectedIndicatorColors(int... colors) {
        // Calling with no colours keeps the current indicator colour, whereas setDividerColors
        // resets to transparent.
        if (colors.length > 0) {
            tabStrip.indicatorColor = colors[0];
            tabStrip.invalidate();
        }
    }

    public void setViewPager(ViewPager pager) {
        // Detach from the old pager first, otherwise its page changes would still move this bar's
        // selection.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        // Old tabs are removed even when the new pager is null or has no adapter, which leaves an
        // empty strip.
        tabStrip.removeAllViews();
        if (pager == null || pager.getAdapter() == null) {
            return;
        }
        pager.addOnPageChangeListener(pageListener);
        populateTabs(pager.getAdapter());
        // Selects the current page directly, because the listener only hears later changes.
        selectTab(pager.getCurrentItem());
    }

    private void populateTabs(PagerAdapter adapter) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = inflater.inflate(R.layout.main_tab_item, tabStrip, false);
            TextView title = tab.findViewById(R.id.tab_title_textView);
            CharSequence text = adapter.getPageTitle(i);
            title.setText(text == null ? "" : text);
            ImageView icon = tab.findViewById(R.id.tab_icon_imageView);
            if (adapter instanceof TabIconProvider) {
                ((TabIconProvider) adapter).loadTabIcon(i, icon);
            } else {
                icon.setVisibility(View.GONE);
            }
            // A width of 0 with weight 1 gives every tab an equal share of the strip's width.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            // Copied into a final local so that each click listener keeps its own page index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewPager != null) {
                        // When the page changes, pageListener calls selectTab; the click itself
                        // does not update the tabs.
                        viewPager.setCurrentItem(position);
                    }
                    // A tap is pushed even when it lands on the tab already selected.
                    if (getContext() instanceof MenuHost) {
                        ((MenuHost) getContext()).pushTabHistory(position);
                    }
                }
            });
            tabStrip.addView(tab, params);
        }
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tab = tabStrip.getChildAt(i);
            tab.setSelected(i == position);
            // Tabs that are not selected are dimmed to 60% opacity.
            tab.setAlpha(i == position ? 1f : 0.6f);
        }
        tabStrip.selected = position;
        tabStrip.invalidate();
        // For a position outside the tabs, such as -1, getChildAt gives null, so there is no
        // scroll, and onDraw draws no indicator.
        View tab = tabStrip.getChildAt(position);
        if (tab != null) {
            // Centres the tab. For example, a view 400 wide and a tab at left 500 that is 100 wide
            // give 500 - 150 = 350, which puts the tab at 150 to 250 on screen.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    /** The row of tabs; draws the selected tab's indicator and the dividers between tabs. */
    private static class TabStrip extends LinearLayout {
        private final Paint paint = new Paint();
        private final int indicatorHeight;
        int indicatorColor;
        int dividerColor = Color.TRANSPARENT;
        int selected;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; without this call the indicator and dividers
            // would never be drawn.
            setWillNotDraw(false);
            setOrientation(HORIZONTAL);
            // 2 dp converted to pixels, for example 6 px at a density of 3.
            indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                    context.getResources().getDisplayMetrics());
            TypedValue value = new TypedValue();
            // Falls back to dark grey when the theme does not resolve colorAccent.
            indicatorColor = context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                    ? value.data : Color.DKGRAY;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int height = getHeight();
            paint.setColor(dividerColor);
            // The loop stops one short so that no divider follows the last tab. Each divider is a
            // 1-pixel line at a tab's right edge, spanning the middle half of the height.
            for (int i = 0; i < getChildCount() - 1; i++) {
                View child = getChildAt(i);
                canvas.drawRect(child.getRight() - 1, height / 4f, child.getRight(), height * 3 / 4f, paint);
            }
            // Drawn after super.onDraw and the dividers, so it lies on top along the bottom edge.
            View tab = getChildAt(selected);
            if (tab != null) {
                paint.setColor(indicatorColor);
                canvas.drawRect(tab.getLeft(), height - indicatorHeight, tab.getRight(), height, paint);
            }
        }
    }
}
