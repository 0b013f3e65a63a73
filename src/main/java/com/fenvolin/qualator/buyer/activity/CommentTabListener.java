package com.fenvolin.qualator.buyer.activity;

import android.widget.RadioGroup;

/**
 * A manicurist's comment tab checked: the pager shows that tab's page.
 */
class CommentTabListener implements RadioGroup.OnCheckedChangeListener {

    private final ManicuristEvaluationActivity page;

    CommentTabListener(ManicuristEvaluationActivity page) {
        this.page = page;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int index = group.indexOfChild(group.findViewById(checkedId));
        if (index >= 0) {
            page.viewPager.setCurrentItem(index);
        }
    }
}
