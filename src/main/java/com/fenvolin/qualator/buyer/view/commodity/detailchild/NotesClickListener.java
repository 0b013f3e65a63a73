package com.fenvolin.qualator.buyer.view.commodity.detailchild;

import android.view.View;

import com.fenvolin.qualator.buyer.goodsdetail.bean.description.DescriptionNotesBean;
import com.fenvolin.qualator.buyer.hybrid.HybridRouter;

/**
 * A tap on the buyer's note in a goods description opens the note.
 */
class NotesClickListener implements View.OnClickListener {
    private final DescriptionNotesView view;
    private final DescriptionNotesBean bean;

    NotesClickListener(DescriptionNotesView view, DescriptionNotesBean bean) {
        this.view = view;
        this.bean = bean;
    }

    @Override
    public void onClick(View v) {
        HybridRouter.openUrl(view.getContext(), bean.diaryUrl);
    }
}
