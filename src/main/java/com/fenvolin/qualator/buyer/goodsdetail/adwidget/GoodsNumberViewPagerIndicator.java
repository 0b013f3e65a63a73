/*
 * Shows the pager position as a 1-based current number beside a separator and total, such as "3"
 * and "/5". setViewPager reads the total from the adapter once and resets the current number to 1.
 * After that, onPageSelected updates only the current number, and the total is not refreshed if
 * the adapter's count changes.
 */
package com.fenvolin.qualator.buyer.goodsdetail.adwidget;

import android.content.Context;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.widget.adwidget.PageIndicator;

public class GoodsNumberViewPagerIndicator extends RelativeLayout implements PageIndicator{

    private int currentPosition = 0;

    private ViewPager viewPager;

    private TextView currentPositionView;
    private TextView maxPositionView;

    private String separator;

    public GoodsNumberViewPagerIndicator(Context context) {
        super(context);
        initView(context,null);
    }

    public GoodsNumberViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.wdb_goodsdetail_view_number_indicator, this);
        currentPositionView = findViewById(R.id.current_position);
        maxPositionView = findViewById(R.id.max_position);
        // The separator field has no other assignment, so it is always "/" once this runs.
        if(TextUtils.isEmpty(separator))
            separator = "/";
    }
    /**
     * Puts the separator before the count, so 5 shows as "/5".
     */
    public void setMaxSize(int maxSize){
        maxPositionView.setText(separator + maxSize);
    }

    @Override
    public void setViewPager(ViewPager view) {
        viewPager = view;
        if(viewPager != null){
            PagerAdapter pagerAdapter = viewPager.getAdapter();
            int count = 0;
            if(pagerAdapter != null){
                count = pagerAdapter.getCount();
            }
                setMaxSize(count);
            currentPositionView.setText(String.valueOf(1));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        currentPositionView.setText(String.valueOf(currentPosition + 1));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
