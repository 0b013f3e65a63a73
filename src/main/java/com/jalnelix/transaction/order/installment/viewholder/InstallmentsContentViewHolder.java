package com.jalnelix.transaction.order.installment.viewholder;

import android.view.View;

import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.jalnelix.transaction.vap.cart.model.GetPayListResponse;

import melrelor.holder4.InstallmentViewHolder;

/**
 * A plan row of the installment dialog; the row is drawn by InstallmentViewHolder over the same
 * view.
 */
public class InstallmentsContentViewHolder extends BaseViewHolder {

    private final InstallmentViewHolder row;

    public InstallmentsContentViewHolder(View itemView) {
        super(itemView);
        row = new InstallmentViewHolder(itemView);
    }

    public void bindViewHolder(GetPayListResponse.InstalPreCalResp item, int position) {
        row.bind(item, position);
    }
}
