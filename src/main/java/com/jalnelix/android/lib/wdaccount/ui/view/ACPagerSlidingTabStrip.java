package com.jalnelix.android.lib.wdaccount.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * The page indicator under a ViewPager: one icon per page, the current page's icon selected.
 * The icons come from the pager's adapter when it is a PageIconProvider.
 */
public class ACPagerSlidingTabStrip extends LinearLayout {

    public interface PageIconProvider {
        int getPageIconResId(int position);
    }

    private ViewPager pager;

    public ACPagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public ACPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateSelection(position);
            }
        });
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int margin = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            ImageView icon = new ImageView(getContext());
            if (adapter instanceof PageIconProvider) {
                icon.setImageResource(((PageIconProvider) adapter).getPageIconResId(i));
            }
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            final int position = i;
            icon.setOnClickListener(v -> pager.setCurrentItem(position));
            addView(icon, params);
        }
        updateSelection(pager.getCurrentItem());
    }

    private void updateSelection(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }
}
