/*
 * A selectable row for one installment option that shows "currency + amount x N期" and an optional
 * promotion label. bind stores the info object and renders it, and a click on the row calls toggle
 * with the opposite of the current selection. toggle writes the new state back into that same info
 * object, mirrors it onto the child views and notifies the listener. bind sets the selection
 * without notifying, so only user-driven changes reach the listener.
 */
package com.jalnelix.transaction.order.installment;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.transaction.R;
import com.jalnelix.transaction.util.TransactionUtil;
import com.jalnelix.transaction.vap.buy.model.ConfirmOrderRespInstallmentInfo;

/**
 * 分期支付子Item
 */
public class InstallmentSubItem extends LinearLayout {
    private ViewGroup contentLayout;
    private TextView installmentText;
    private TextView promotionText;

    private ConfirmOrderRespInstallmentInfo installmentInfo;

    private OnInstallmentChangeListener listener;

    public InstallmentSubItem(Context context) {
        super(context);
        init();
    }

    public InstallmentSubItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InstallmentSubItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.lib_transaction_installment_sub_item, this, true);
        contentLayout = rootView.findViewById(R.id.content_installment);
        installmentText = rootView.findViewById(R.id.installment_txt);
        promotionText = rootView.findViewById(R.id.installment_promotion);

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The content layout's selected flag is kept in step with info.selected by
                // setViewSelected, so reading it gives the current state to invert.
                toggle(!contentLayout.isSelected());
            }
        });
    }

    /**
     * 绑定数据
     *
     * @param info           数据
     * @param index          Item排序
     * @param selectedEnable 是否可用
     * @param paymentFees    订单待支付总金额(用于计算每期手续费)
     */
    public void bind(ConfirmOrderRespInstallmentInfo info, int index, boolean selectedEnable, int paymentFees) {
        // A missing info or empty installmentId hides the whole row and leaves the rest of the row
        // untouched.
        if (info == null || TextUtils.isEmpty(info.installmentId)) {
            setVisibility(GONE);
            return;
        }
        installmentInfo = info;
        setInstallmentEnabled(selectedEnable);

        /** 设置选中状态 */
        if (info.selected == 1) {
            setViewSelected(true);
        } else {
            setViewSelected(false);
        }

        // instalmentAmount is multiplied by paymentFees rather than shown directly, e.g.
        // paymentFees 1000 and "0.25" give 250.0 before doublePrecision formats it. Unparsable
        // text leaves the factor at 0.
        double perFees = 0.0;
        try {
            perFees = Double.parseDouble(info.instalmentAmount);
        } catch (Exception e) {
            // unparsable amount is shown as 0
        }
        installmentText.setText(getResources().getString(R.string.lib_transaction_yuan)
                + TransactionUtil.doublePrecision("" + (paymentFees * perFees)) + " x " + info.installmentNum + "期");
        if (!TextUtils.isEmpty(info.promotion_label)) {
            promotionText.setVisibility(View.VISIBLE);
            promotionText.setText(info.promotion_label);
        } else {
            promotionText.setVisibility(View.GONE);
        }
        setVisibility(View.VISIBLE);

    }

    /**
     * 设置选中值
     *
     * @param isChecked true:为选中 false:为未选中
     */
    public void toggle(boolean isChecked) {
        // Before the first successful bind there is nothing to update, so clicks are ignored.
        if (installmentInfo == null) {
            return;
        }

        // Asking for the state already held is a no-op, so the listener fires only on an actual
        // change.
        if (isChecked == (installmentInfo.selected == 1)) {
            return;
        }
        // The change is written into the shared info object, so any caller holding the same
        // instance sees the new value.
        installmentInfo.selected = isChecked ? 1 : 0;
        setViewSelected(isChecked);
        if (listener != null) {
            listener.onChanged(installmentInfo);
        }
    }

    private void setViewSelected(boolean select) {
        installmentText.setSelected(select);
        promotionText.setSelected(select);
        contentLayout.setSelected(select);
    }

    public void setInstallmentEnabled(boolean installmentEnabled) {
        // Only the amount text's enabled state changes; the row's click handling is not affected.
        installmentText.setEnabled(installmentEnabled);
    }


    public void setListener(OnInstallmentChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 选中状态变更事件监听
     */
    public interface OnInstallmentChangeListener {
        void onChanged(ConfirmOrderRespInstallmentInfo item);
    }
}
