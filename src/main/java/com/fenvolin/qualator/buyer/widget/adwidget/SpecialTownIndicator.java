/*
 * A four-tab strip that follows a ViewPager's current page, drives it when tapped, and logs each
 * tab change as a click event. A tap reports type "0", raises suppressReport, then moves the
 * pager. The pager's page-selected callback updates the highlight and clears the flag. A swipe,
 * with the flag down, reports type "1". Both paths compare against currentIndex, so reselecting
 * the current tab does nothing. Taps have no effect until bindViewPager has been called, and the
 * window attach and detach callbacks re-register and remove the pager listener.
 */
package com.fenvolin.qualator.buyer.widget.adwidget;

import android.content.Context;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.jalnelix.android.lib.ut.WDUT;

import java.util.HashMap;
import java.util.Map;

public class SpecialTownIndicator extends ConstraintLayout {

    /**
     * Entry i of both id arrays belongs to the same tab, and i is also the ViewPager page that tab
     * selects.
     */
    private final int[] tabTextIds = {R.id.private_kitchen, R.id.new_farmer, R.id.global_buy, R.id.artisans};
    private final int[] tabViewIds = {R.id.private_kitchen_viwe, R.id.new_farmer_view, R.id.global_buy_view,
            R.id.artisans_view};
    private TextView[] tabTexts;
    private View[] tabViews;
    private ViewPager viewPager;
    private PageChangeListener pageChangeListener;
    private int limit = 4;
    private int currentIndex = 0;
    private boolean suppressReport = false;

    public SpecialTownIndicator(Context context) {
        super(context);
        initViews();
    }

    public SpecialTownIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.wdb_special_town_indicator, this);
        // Sized four to match both id arrays; each lookup assumes the inflated layout contains
        // every listed id.
        tabTexts = new TextView[4];
        tabViews = new View[4];
        for (int i = 0; i < 4; i++) {
            tabTexts[i] = (TextView) findViewById(tabTextIds[i]);
            tabViews[i] = findViewById(tabViewIds[i]);
            final int tabIndex = i;
            tabViews[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores taps made before a pager is bound and taps on the tab already
                    // selected, so tapping it again sends no event.
                    if (viewPager != null && tabIndex != currentIndex) {
                        reportTabClick(tabIndex, "0");
                        // Raised after reporting so the onPageSelected that follows skips a
                        // second, swipe-type report. With currentIndex 0, tapping tab 2 reports
                        // "0", raises the flag, and setCurrentItem(2) leads to onPageSelected(2),
                        // which skips the report, highlights tab 2 and lowers the flag.
                        suppressReport = true;
                        viewPager.setCurrentItem(tabIndex);
                    }
                }
            });
        }
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void bindViewPager(ViewPager viewPager, int position) {
        this.viewPager = viewPager;
        if (viewPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        // Creates and adds the listener only on the first bind; later binds reuse it and only move
        // the highlight.
        if (pageChangeListener == null && viewPager != null) {
            pageChangeListener = new PageChangeListener();
            viewPager.addOnPageChangeListener(pageChangeListener);
        }
        // position must be 0 to 3; the highlight is set here without sending any report.
        updateSelection(position);
    }

    private void updateSelection(int position) {
        currentIndex = position;
        for (int i = 0; i < 4; i++) {
            if (i == position) {
                tabTexts[i].setSelected(true);
                tabViews[i].setSelected(true);
            } else {
                tabTexts[i].setSelected(false);
                tabViews[i].setSelected(false);
            }
        }
    }

    private void reportTabClick(int index, String type) {
        Map<String, String> params = new HashMap<>();
        // Logs the tab's visible label as it reads when the event is sent.
        params.put("townName", tabTexts[index].getText().toString());
        params.put("type", type);
        WDUT.commitClickEvent("home_town_tab", params);
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Selecting the page already current does nothing, so suppressReport keeps its value.
            if (position != currentIndex) {
                // 非点击切换tab引起的，需上报
                if (!suppressReport) {
                    reportTabClick(position, "1");
                }
                updateSelection(position);
                // Lowered here, not in the click handler, because the page change arrives after
                // setCurrentItem.
                suppressReport = false;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        //here unregister viewpager listener
        if (viewPager != null) {
            // Removes every listener on the pager, not just this one.
            viewPager.clearOnPageChangeListeners();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager != null && pageChangeListener != null) {
            //这里需要对ViewPager的OnPageChangeListener列表进行reset
            viewPager.clearOnPageChangeListeners();
            viewPager.addOnPageChangeListener(pageChangeListener);
        }
    }
}
