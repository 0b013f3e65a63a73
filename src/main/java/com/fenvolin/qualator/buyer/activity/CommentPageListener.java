package com.fenvolin.qualator.buyer.activity;

import android.widget.RadioButton;

import androidx.viewpager.widget.ViewPager;

/**
 * A manicurist's comment pager turned to a page: the tab of that page is checked.
 */
class CommentPageListener extends ViewPager.SimpleOnPageChangeListener {

    private final ManicuristEvaluationActivity page;

    CommentPageListener(ManicuristEvaluationActivity page) {
        this.page = page;
    }

    @Override
    public void onPageSelected(int position) {
        ((RadioButton) page.rgComment.getChildAt(position)).setChecked(true);
    }
}
