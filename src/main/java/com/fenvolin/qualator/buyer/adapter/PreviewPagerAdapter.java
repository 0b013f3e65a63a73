package com.fenvolin.qualator.buyer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * The pages of the image preview: one ready-made image view per page, in list order; a long press
 * on a page goes to the listener set here.
 */
public class PreviewPagerAdapter extends PagerAdapter {
    private final List<? extends View> pages;
    private View.OnLongClickListener longClickListener;

    public PreviewPagerAdapter(List<? extends View> pages, Context context) {
        this.pages = pages;
    }

    public void setOnItemLongClickListener(View.OnLongClickListener listener) {
        this.longClickListener = listener;
        for (View page : pages) {
            page.setOnLongClickListener(listener);
        }
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        if (page.getParent() instanceof ViewGroup) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        page.setOnLongClickListener(longClickListener);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
