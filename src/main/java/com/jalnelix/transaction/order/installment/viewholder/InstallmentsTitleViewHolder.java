package com.jalnelix.transaction.order.installment.viewholder;

import android.view.View;

import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.jalnelix.transaction.vap.buy.model.PayOption;

import melrelor.holder4.PayOptionViewHolder;

/**
 * A pay option row of the installment dialog; the row is drawn by PayOptionViewHolder over the
 * same view.
 */
public class InstallmentsTitleViewHolder extends BaseViewHolder {

    private final PayOptionViewHolder row;

    public InstallmentsTitleViewHolder(View itemView) {
        super(itemView);
        row = new PayOptionViewHolder(itemView);
    }

    public void bindViewHolder(PayOption.PayOptionItem item, int position) {
        row.bind(item, position);
    }
}
