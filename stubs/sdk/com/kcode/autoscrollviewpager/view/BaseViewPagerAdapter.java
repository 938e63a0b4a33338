// Stand-in for AutoScrollViewPager's BaseViewPagerAdapter (com.kcode.autoscrollviewpager.view), which
// is not served here: one image page per item; a tap reports the item. Items are a List or the
// banners of a LayoutModel; a BannerModel's image is loaded with the app's Picasso before loadImage is called.
package com.kcode.autoscrollviewpager.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;


import java.util.ArrayList;
import java.util.List;

import plobalapps.android.baselib.ImageLoaderFactory;
import plobalapps.android.baselib.model.BannerModel;
import plobalapps.android.baselib.model.LayoutModel;

/**
 * Takes either a List or a LayoutModel's banner list, and loads each BannerModel's image through
 * the app's own image loader before loadImage runs, which the library's adapter cannot do because
 * it has no access to these app types.
 */
public abstract class BaseViewPagerAdapter<T> extends PagerAdapter {
    private final Context context;
    private final List<T> items = new ArrayList<>();
    private final OnAutoViewPagerItemClickListener<T> listener;
    private AutoScrollViewPager pager;
    /** The pager that shows these pages (set by AutoScrollViewPager.setAdapter). */
    public ViewPager mViewPager;

    @SuppressWarnings("unchecked")
    public BaseViewPagerAdapter(Context context, Object data, OnAutoViewPagerItemClickListener<T> listener) {
        this.context = context;
        this.listener = listener;
        if (data instanceof List) {
            items.addAll((List<T>) data);
        } else if (data instanceof LayoutModel && ((LayoutModel) data).getList() != null) {
            items.addAll((List<T>) ((LayoutModel) data).getList());
        }
    }

    public abstract void loadImage(ImageView imageView, int position, T item);

    void attach(AutoScrollViewPager pager) {
        this.pager = pager;
        this.mViewPager = pager.getViewPager();
    }

    /** Shows the first page and starts the pager's automatic scrolling. */
    public void init() {
        notifyDataSetChanged();
        if (pager != null) {
            pager.getViewPager().setCurrentItem(0, false);
            pager.start();
        }
    }

    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        final T item = items.get(position);
        if (item instanceof BannerModel && ((BannerModel) item).getImageInfo() != null
                && ((BannerModel) item).getImageInfo().getSrc() != null) {
            ImageLoaderFactory.get(context).load(((BannerModel) item).getImageInfo().getSrc()).into(imageView);
        }
        loadImage(imageView, position, item);
        imageView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(position, item);
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public interface OnAutoViewPagerItemClickListener<T> {
        void onItemClick(int position, T item);
    }
}
