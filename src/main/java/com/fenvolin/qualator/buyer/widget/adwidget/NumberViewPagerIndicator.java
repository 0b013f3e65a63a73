/*
 * Shows the pager position as two text views, inflated from number_indicator_layout: the current
 * page number, and the separator followed by the page count. initViews styles both views from the
 * wdb_NumberViewPagerIndicator attributes. setViewPager writes the count and resets the current
 * number to 1. onPageSelected keeps the current number in step with the pager after that. Page
 * numbers are shown 1-based.
 */
package com.fenvolin.qualator.buyer.widget.adwidget;

import android.content.Context;
import android.content.res.TypedArray;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;

/**
 * <p>数字指示器</p>
 */
public class NumberViewPagerIndicator extends RelativeLayout implements PageIndicator {
    private TextView currentPositionView, maxPositionView;
    private int currentPage = 0;
    private ViewPager viewPager;

    private int currentColor;
    private float currentTextSize;
    private int maxColor;
    private float maxTextSize;
    private String separator;//当前索引与最大索引的分隔符

    public NumberViewPagerIndicator(Context context) {
        super(context);
        initViews(context, null);
    }

    public NumberViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        View.inflate(context, R.layout.number_indicator_layout, this);
        currentPositionView = (TextView) findViewById(R.id.current_position);
        maxPositionView = (TextView) findViewById(R.id.max_position);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.wdb_NumberViewPagerIndicator);

        currentColor = a.getColor(0, getResources().getColor(R.color.wdb_white));
        // Text sizes are read as floats and passed to setTextSize(float), which takes sp; the
        // defaults are 18 for the current number and 12 for the count.
        currentTextSize = a.getFloat(1, 18);

        maxColor = a.getColor(2, getResources().getColor(R.color.wdb_white));
        maxTextSize = a.getFloat(3, 12);

        separator = a.getString(4);
        // A missing or empty separator falls back to "/", so the count reads like "/5".
        if (TextUtils.isEmpty(separator)) {
            separator = "/";
        }

        currentPositionView.setTextSize(currentTextSize);
        currentPositionView.setTextColor(currentColor);
        maxPositionView.setTextSize(maxTextSize);
        maxPositionView.setTextColor(maxColor);
        a.recycle();
    }

    public void setMaxSize(int max_length) {
        // The separator goes before the count, so 5 pages show "/5".
        maxPositionView.setText(separator + max_length);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Scroll progress is ignored; the number changes only when a page is selected.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        // Pager index 0 displays as 1.
        currentPositionView.setText(String.valueOf(currentPage + 1));
    }

    @Override
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;

        // A null pager leaves both texts unchanged.
        if (this.viewPager != null) {
            final PagerAdapter adapter = this.viewPager.getAdapter();
            int count = 0;
            if (adapter != null) {
                count = adapter.getCount();
            }
            setMaxSize(count);
            // Always shows 1, whatever item the pager is on at that moment.
            currentPositionView.setText(String.valueOf(1));
        }
    }
}
