package com.jalnelix.transaction.order.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.transaction.order.model.ConfirmOrderViewModel;
import com.jalnelix.transaction.vap.buy.model.ConfirmOrderRespProxyDTO;
import com.jalnelix.transaction.vap.buy.model.PayOption;

/**
 * The pay type row of the order page. Its installment view follows the selected pay option
 * through the page's view model, so binding hands that option over.
 */
public class ViewHolderPayType extends RecyclerView.ViewHolder {

    public ViewHolderPayType(View itemView) {
        super(itemView);
    }

    /**
     * Hands the selected option (selected == 1) to the view model when it is new or the pay type
     * was changed.
     */
    public void bind(ConfirmOrderRespProxyDTO data, boolean payTypeChanged) {
        if (data == null || data.pay_options == null) {
            return;
        }
        ConfirmOrderViewModel model = ConfirmOrderViewModel.obtain(itemView.getContext());
        if (model == null) {
            return;
        }
        for (PayOption option : data.pay_options) {
            if (option != null && option.selected == 1) {
                if (payTypeChanged || model.getPayOption().getValue() == null) {
                    model.getPayOption().setValue(option);
                }
                return;
            }
        }
    }
}
