package com.jalnelix.live.pull.widget.viewpager;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/**
 * A pager adapter that loops: with more than one real page it offers many rounds of them plus one
 * page at each end, and AutoScrollViewPager starts in the middle; page p shows real page
 * (p - 1) mod getRealCount().
 */
public abstract class BasePagerAdapter extends PagerAdapter {

    private static final int ROUNDS = 1000;

    public abstract int getRealCount();

    public abstract View createItemView(int position, View convertView, ViewGroup container);

    @Override
    public int getCount() {
        int real = getRealCount();
        return real > 1 ? real * ROUNDS + 2 : real;
    }

    public int getRealPosition(int position) {
        int real = getRealCount();
        return real > 1 ? ((position - 1) % real + real) % real : position;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = createItemView(getRealPosition(position), null, container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
