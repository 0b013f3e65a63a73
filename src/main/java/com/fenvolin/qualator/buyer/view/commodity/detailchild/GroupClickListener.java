package com.fenvolin.qualator.buyer.view.commodity.detailchild;

import android.view.View;

import com.fenvolin.qualator.buyer.goodsdetail.bean.description.DescriptionGroupBean;
import com.fenvolin.qualator.buyer.hybrid.HybridRouter;

/**
 * A tap on the group-buy part of a goods description opens the group-buy page.
 */
class GroupClickListener implements View.OnClickListener {
    private final DescriptionGroupView view;
    private final DescriptionGroupBean bean;

    GroupClickListener(DescriptionGroupView view, DescriptionGroupBean bean) {
        this.view = view;
        this.bean = bean;
    }

    @Override
    public void onClick(View v) {
        HybridRouter.openUrl(view.getContext(), bean.grouponItemH5Url);
    }
}
