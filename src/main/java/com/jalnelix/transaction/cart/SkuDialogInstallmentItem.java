/*
 * A selectable row that shows one installment option, toggles its own highlight when tapped,
 * writes the new state into the bound model and reports it to a listener. bindData fills the row
 * from a GetItemInfoInstallmentInfo and keeps a reference to it, so taps change the caller's own
 * object. bindData reads the type flag, so setType has to be called before bindData. Taps do
 * nothing to the model until data has been bound.
 */
package com.jalnelix.transaction.cart;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.transaction.R;
import com.jalnelix.transaction.util.TransactionUtil;
import com.jalnelix.transaction.vap.commonserver.model.GetItemInfoInstallmentInfo;

/**
 * 分期单项
 */
public class SkuDialogInstallmentItem extends LinearLayout{

    /**
     * 分期名称
     */
    private TextView termText;

    /**
     * 分期描述
     */
    private TextView descText;

    /**
     * Tappable container for the row; its selected state is kept in step with the two text views
     * by setItemSelectState.
     */
    private LinearLayout clickLayout;

    private TextView labelText;

    /**
     * The model bound last by bindData; updateSelect writes isSelect into this same object, so the
     * parent sees the change in its own list.
     */
    GetItemInfoInstallmentInfo installmentInfo;
    /**
     * Chooses between the detailed text (fee description and label) and the plain price line; it
     * is read only inside bindData.
     */
    private boolean type;

    public SkuDialogInstallmentItem(Context context) {
        super(context);
        initView();
    }

    public SkuDialogInstallmentItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SkuDialogInstallmentItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View view = layoutInflater.inflate(R.layout.lib_transaction_sku_dialog_installment_item, this, true);

        // The layout is inflated with attachToRoot true, so these lookups search the whole row.
        termText = view.findViewById(R.id.installment_txt);
        descText = view.findViewById(R.id.installment_desc);
        clickLayout = view.findViewById(R.id.installment_ll);
        clickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // termText's selected state is the source of truth: the highlight is flipped
                // first, then read back and passed to updateSelect.
                setItemSelectState(!termText.isSelected());
                updateSelect(termText.isSelected());
            }
        });

        labelText = view.findViewById(R.id.label_tv);
    }

    /**
     * @param type 是否展示带息费描述和标签的分期文案
     */
    public void setType(boolean type) {
        this.type = type;
    }

    /**
     * 绑定数据
     */
    public void bindData(GetItemInfoInstallmentInfo instalment, int pos, boolean enabled, int quantity) {
        // A missing or empty id hides the row and returns, leaving any previously bound model and
        // text in place.
        if (instalment == null || TextUtils.isEmpty(instalment.instalmentId)) {
            setVisibility(GONE);
            return ;
        }
        installmentInfo = instalment;
        // Disabling clickLayout means Android does not deliver its clicks, so a disabled row
        // cannot change its selection.
        applyEnabled(enabled);

        //分期的选中状态
        if (instalment.isSelect){
            setItemSelectState(true);
        } else {
            setItemSelectState(false);
        }

        if (type){
            StringBuilder descBuilder = new StringBuilder("");//分期服务费等描述,不一定存在


            String termString ="";//分期期和钱
            // A zero amount shows a fixed no-installment label instead of a price line.
            if (instalment.instalmentAmount==0){
                termString="不分期";
            } else {
                // The amount is scaled by quantity and divided by 100.0, e.g. quantity 2, amount
                // 1550, 3 periods: 2*1550/100.0 = 31.0, formatted by doublePrecision and shown as
                // currency + result + " x 3" + the period suffix.
                termString=getResources().getString(R.string.lib_transaction_yuan) + TransactionUtil.doublePrecision(quantity * instalment.instalmentAmount / 100.0 + "") + " x " + instalment.instalmentNum + "期";
            }

            // A null fee leaves descBuilder empty, which hides descText below; a zero fee gives
            // the fee-free label; any other fee is multiplied by quantity, divided by 100.0 and
            // shown per period.
            if (instalment.serviceFee!=null){
                if (instalment.serviceFee.doubleValue()==0){
                    descBuilder.append("免息费");
                } else {
                    descBuilder.append("含息费").append(getResources().getString(R.string.lib_transaction_yuan)).append(TransactionUtil.doublePrecision(quantity * instalment.serviceFee.doubleValue() / 100.0 + "")).append("/期");
                }
            } else {
                descBuilder.append("");
            }

            // Both assignments above give non-empty text, so in this branch the term text is
            // always shown.
            if (!TextUtils.isEmpty(termString)) {
                termText.setVisibility(VISIBLE);
                termText.setText(termString);
            } else {
                termText.setVisibility(GONE);
            }

            if (!TextUtils.isEmpty(descBuilder)) {
                descText.setVisibility(VISIBLE);
                descText.setText(descBuilder);
            } else {
                descText.setVisibility(GONE);
            }

            if (!TextUtils.isEmpty(instalment.promotionLabel)){
                labelText.setText(instalment.promotionLabel);
                labelText.setVisibility(VISIBLE);
            } else {
                labelText.setVisibility(GONE);
            }
        } else {
            // The plain mode always builds a price line, even for a zero amount, and hides the
            // description and label.
            termText.setVisibility(VISIBLE);
            termText.setText(getResources().getString(R.string.lib_transaction_yuan) +TransactionUtil.doublePrecision(quantity * instalment.instalmentAmount / 100.0 + "") + " x " + instalment.instalmentNum + "期");
            descText.setVisibility(GONE);
            labelText.setVisibility(GONE);
        }
        // Visibility is set at the end so that a row hidden by an earlier invalid bind shows
        // again.
        setVisibility(VISIBLE);
    }

    /**
     * Changes only the view highlight; the model flag is left for the caller to update.
     */
    private void setItemSelectState(boolean b) {
        termText.setSelected(b);
        descText.setSelected(b);
        clickLayout.setSelected(b);
    }

    /**
     * Does nothing before bindData has stored a model; otherwise it sets the flag and hands the
     * same object to the listener.
     */
    public void updateSelect(boolean isSelect) {
        if (installmentInfo == null) return;
        installmentInfo.isSelect = isSelect;
        if (listener != null) {
            listener.onInstallmentSelected(installmentInfo);
        }
    }

    /**
     * The label is disabled as well, so its enabled-state styling follows the row.
     */
    public void applyEnabled(boolean enable) {
        termText.setEnabled(enable);
        clickLayout.setEnabled(enable);
        descText.setEnabled(enable);
        labelText.setEnabled(enable);
    }

    /**
     * Holds a single receiver, replaced by each setListener call; when it is null, taps still
     * update the highlight and the model.
     */
    OnInstallmentSelectListener listener;
    public void setListener(OnInstallmentSelectListener listener) {
        this.listener = listener;
    }

    public interface OnInstallmentSelectListener{
        void onInstallmentSelected(GetItemInfoInstallmentInfo info);
    }
}
