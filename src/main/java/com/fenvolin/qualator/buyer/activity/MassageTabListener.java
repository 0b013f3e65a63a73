package com.fenvolin.qualator.buyer.activity;

import android.widget.RadioGroup;

/**
 * A massage tab checked: the pager shows that tab's page.
 */
final class MassageTabListener implements RadioGroup.OnCheckedChangeListener {
    private final MassageActivity page;

    MassageTabListener(MassageActivity page) {
        this.page = page;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        for (int i = 0; i < page.tabIds.length; i++) {
            if (page.tabIds[i] == checkedId) {
                page.viewPager.setCurrentItem(i);
            }
        }
    }
}
