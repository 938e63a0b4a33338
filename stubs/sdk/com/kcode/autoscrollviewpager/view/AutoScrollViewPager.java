// Stand-in for AutoScrollViewPager (com.kcode.autoscrollviewpager.view), which is not served here: a
// ViewPager in a RelativeLayout that moves to the next page every interval while attached.
package com.kcode.autoscrollviewpager.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

public class AutoScrollViewPager extends RelativeLayout {
    private final ViewPager viewPager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int intervalMs;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (viewPager.getAdapter() != null && viewPager.getAdapter().getCount() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % viewPager.getAdapter().getCount(), true);
            }
            schedule();
        }
    };

    public AutoScrollViewPager(Context context) {
        this(context, null);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /** Sets the pages and the automatic scroll interval (0: no automatic scrolling). */
    public void setAdapter(BaseViewPagerAdapter<?> adapter, int intervalMs) {
        this.intervalMs = intervalMs;
        adapter.attach(this);
        viewPager.setAdapter(adapter);
    }

    public void start() {
        handler.removeCallbacks(next);
        schedule();
    }

    public void stop() {
        handler.removeCallbacks(next);
    }

    private void schedule() {
        if (intervalMs > 0 && isAttachedToWindow()) {
            handler.postDelayed(next, intervalMs);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        start();
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }
}
