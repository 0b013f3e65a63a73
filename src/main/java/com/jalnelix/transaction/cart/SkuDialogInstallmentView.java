/*
 * A section of the SKU selection dialog that shows credit installment plans: a master checkbox
 * that shows or hides a horizontal row of plan items, a title, a help dialog, promotion icons and
 * an interest-notes entry. bindInstallment sets up the checkbox, rows, title and icons from a
 * GetItemInfoInstallment. refresh rebuilds only the rows, using the current quantity, enabled flag
 * and hint. A tap on a row goes to setInstallmentChangeOrder or setInstallmentChange. Both keep at
 * most one entry of the shared list selected and then call refresh. The chosen entry is kept in
 * selectedItem and reported to InstallmentChangeListener together with the model's sku and item
 * ids.
 */
package com.jalnelix.transaction.cart;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.lib.utils.CollectionUtil;
import com.jalnelix.android.lib.vicon.VIcon;
import com.jalnelix.android.wdb.business.common.util.UTUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.FlowLayout;
import com.jalnelix.android.wdb.business.ui.MyHorizontalScrollView;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;
import com.jalnelix.login.WdLogin;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.order.OrderConfirmActivity;
import com.jalnelix.transaction.util.ui.IconViewFactory;
import com.jalnelix.transaction.vap.buy.model.IconData;
import com.jalnelix.transaction.vap.commonserver.model.GetItemInfoInstallment;
import com.jalnelix.transaction.vap.commonserver.model.GetItemInfoInstallmentInfo;

import java.util.HashMap;

import melrelor.ps.StateListener;

/**
 * sku选择窗口 分期展示view
 */
public class SkuDialogInstallmentView extends LinearLayout implements StateListener {

    /**
     * 分期说明入口
     */
    private ImageView helperIcon;

    /**
     * Master switch: its selected state decides whether the plan row is visible and is required by
     * isInstallmentSelected.
     */
    private ImageView checkIcon;

    private TextView hintText;

    private TextView titleText;

    /**
     * 分期标签
     */
    private FlowLayout iconFlow;

    private MyHorizontalScrollView installmentScroll;

    private LinearLayout installmentLayout;

    /**
     * 分期加息说明
     */
    private LinearLayout interestLayout;
    private TextView interestText;
    /**
     * Title and description are kept in fields so the click handler reads the latest values at
     * click time.
     */
    private String interestTitle;
    private String interestDesc;
    private VIcon interestIcon;


    /**
     * The bound model; the selection handlers change the isSelect flags of its list entries in
     * place.
     */
    private GetItemInfoInstallment installment;
    /**
     * The entry currently reported as chosen; it changes through setSelectedItem, which notifies
     * the listener.
     */
    GetItemInfoInstallmentInfo selectedItem;
    /**
     * Passed to each row when it is created, so a change affects only rows built afterwards.
     */
    private boolean type;
    /**
     * Remembered so that setInstallmentChange can rebuild the rows with the last hint.
     */
    private String hint;

    public SkuDialogInstallmentView(Context context) {
        super(context);
        initView();
    }

    public SkuDialogInstallmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SkuDialogInstallmentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View view = layoutInflater.inflate(R.layout.lib_transaction_sku_dialog_installment_layout, this, true);

        helperIcon = view.findViewById(R.id.helper);
        checkIcon =view.findViewById(R.id.checkbox);
        hintText = view.findViewById(R.id.installment_tv);
        installmentScroll = view.findViewById(R.id.installment_scrollView);
        installmentLayout = view.findViewById(R.id.installment_layout);
        titleText = view.findViewById(R.id.installment_title_txt);
        iconFlow = view.findViewById(R.id.flow_layout);
        iconFlow.setHorSpace(AppUtil.DensityUtil.dip2px(getContext(), 2.0F));
        // Promotion icons are spaced by 2dp and limited to a single line.
        iconFlow.setMaxLineNum(1);
        helperIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help button does nothing until a model with a non-empty description has been
                // bound.
                if (null == installment || TextUtils.isEmpty(installment.instalmentDescription))
                    return;
                CommonDialog dialog = CommonDialog.newInstance().setBodyText(installment.instalmentDescription).setCommonButtonTextById(v.getContext(), R.string.lib_transaction_installment_description);
                dialog.setCommonListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).showDialog(v.getContext());
            }
        });
        // The first visibility depends on login state, but bindInstallment sets it visible once a
        // non-empty list is bound.
        if (!WdLogin.getInstance().isLogin()) {
            helperIcon.setVisibility(VISIBLE);
        } else {
            helperIcon.setVisibility(GONE);
        }
        iconFlow.setVisibility(GONE);

        interestLayout = view.findViewById(R.id.interest_instructions_ll);
        interestText = view.findViewById(R.id.interest_instructions_tv);
        interestIcon = view.findViewById(R.id.interest_instructions_icon);
        interestIcon.setIconData("&#xe771;");

    }

    /**
     * Multiplier for the per-period amounts shown in the rows; it stays 1 until refresh is called
     * with another value.
     */
    int quantity = 1;

    public void bindInstallment(Context context, final GetItemInfoInstallment instalment) {
        // The model is stored before the null check, so a null model also clears the reference
        // used by the help and selection handlers.
        installment = instalment;
        if (instalment == null) {
            setVisibility(GONE);
            return ;
        }
        setVisibility(VISIBLE);

        //检测分期权限
        if (instalment.canOpen == 1){
            checkIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkIcon.setSelected(!checkIcon.isSelected());
                    if (checkIcon.isSelected()){
                        installmentScroll.setVisibility(VISIBLE);
                    } else {
                        installmentScroll.setVisibility(GONE);
                    }
                    if (listener != null){
                        listener.onCheckStateChanged(checkIcon.isSelected());
                    }
                }
            });

            //检测分期默认选中不
            if (instalment.ispen == 1){
                installmentScroll.setVisibility(VISIBLE);
                checkIcon.setSelected(true);

            } else {
                installmentScroll.setVisibility(GONE);
                checkIcon.setSelected(false);
            }

            if (listener != null){
                listener.onCheckStateChanged(checkIcon.isSelected());
            }
        } else {
            // When the plan cannot be opened, the checkbox stays unselected and a tap shows
            // closeReason through the host, which must be an OrderConfirmActivity for the cast to
            // work.
            installmentScroll.setVisibility(GONE);
            checkIcon.setSelected(false);
            checkIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkIcon.setSelected(false);
                    ((OrderConfirmActivity)getContext()).showToast(instalment.closeReason);
                }
            });
        }

        // An empty list returns here, so rows, title, help visibility and icons from an earlier
        // binding stay as they were.
        if (CollectionUtil.isEmpty(instalment.instalmentList)) return;
        installmentLayout.removeAllViews();
        // selectedItem is cleared directly, without a notification; then each flagged entry is
        // passed to setSelectedItem, so if several are flagged the last one wins and the listener
        // is called for each.
        selectedItem = null;
        for (int i = 0; i < instalment.instalmentList.size(); i++) {
            if (instalment.instalmentList.get(i) != null && instalment.instalmentList.get(i).isSelect) {
                setSelectedItem(instalment.instalmentList.get(i));
            }
            if (instalment.instalmentList.get(i) != null) {
                // Rows built here are always enabled and send their taps to
                // setInstallmentChangeOrder.
                SkuDialogInstallmentItem item = createItemView(instalment.instalmentList.get(i), i, context);
                installmentLayout.addView(item);
            }
        }

        // A shop-level plan gets the title without the optional suffix.
        if (instalment.instalmentShop) {
            titleText.setText("放心花信用付");
        } else {
            titleText.setText("放心花信用付(可选)");
        }

        helperIcon.setVisibility(VISIBLE);
        if (CollectionUtil.isEmpty(instalment.iconList)) {
            iconFlow.setVisibility(GONE);
        } else {
            iconFlow.setVisibility(VISIBLE);
            iconFlow.removeAllViews();
            // For each icon, an image URL takes priority over text; entries with neither are
            // skipped.
            for (IconData data : instalment.iconList) {
                if (!TextUtils.isEmpty(data.url)) {
                    iconFlow.addView(IconViewFactory.createImageIcon(getContext(), data.url));
                } else if (!TextUtils.isEmpty(data.text)) {
                    iconFlow.addView(IconViewFactory.createTextIcon(getContext(), data.text));
                }
            }
        }
    }

    private SkuDialogInstallmentItem createItemView(GetItemInfoInstallmentInfo item, int pos, Context context) {
        final SkuDialogInstallmentItem view = new SkuDialogInstallmentItem(context);
        if (item == null) return null;
        view.setType(type);
        view.bindData(item, pos, true, quantity);
        view.setListener(new SkuDialogInstallmentItem.OnInstallmentSelectListener() {
            @Override
            public void onInstallmentSelected(GetItemInfoInstallmentInfo info) {
                if (info==null){
                    return;
                }
                setInstallmentChangeOrder(info);
            }
        });
        return view;
    }

    /**
     * Keeps single selection: every entry whose id differs from the tapped one is cleared, and the
     * matching entry is cleared only on deselection. For example, with entries A, B and C where A
     * is selected, a tap on B leaves only B flagged and makes B the selectedItem. The rows are
     * then rebuilt enabled and with a null hint, which hides the hint text.
     */
    public void setInstallmentChangeOrder(GetItemInfoInstallmentInfo instalment) {
        if (installment == null || CollectionUtil.isEmpty(installment.instalmentList)) return;
        if (instalment.isSelect) {
            setSelectedItem(instalment);
        } else {
            setSelectedItem(null);
        }
        for (int i = 0; i < installment.instalmentList.size(); i++) {
            if (installment.instalmentList.get(i) == null) continue;
            if (!TextUtils.equals(installment.instalmentList.get(i).instalmentId, instalment.instalmentId)) {
                installment.instalmentList.get(i).isSelect = false;
            } else if (!instalment.isSelect) {

                installment.instalmentList.get(i).isSelect = false;
            }
        }
        refresh(installmentLayout.getContext(), installment, true, quantity, null);
    }

    public boolean isInstallmentSelected() {
        // All four conditions must hold, so a selected zero-amount (no-installment) entry does not
        // count as an installment.
        return checkIcon.isSelected() && selectedItem != null && selectedItem.isSelect && selectedItem.instalmentAmount > 0;
    }

    /**
     * 设置分期加息描述
     */
    public void setInterestInstructions(String interestTitle, String interestDesc) {
        this.interestTitle = interestTitle;
        this.interestDesc = interestDesc;

        // An empty title hides the entry; otherwise a tap opens a dialog only while a description
        // is stored.
        if (!TextUtils.isEmpty(interestTitle)) {
            interestLayout.setVisibility(VISIBLE);
            interestText.setText(this.interestTitle);
            interestLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(SkuDialogInstallmentView.this.interestDesc))
                        return;
                    CommonDialog dialog = CommonDialog.newInstance()
                            .setTitleText(SkuDialogInstallmentView.this.interestTitle)
                            .setBodyText(SkuDialogInstallmentView.this.interestDesc)
                            .setBodyGravity(Gravity.LEFT)
                            .setCommonButtonTextColor(Color.parseColor("#2B7CDB"))
                            .setCommonButtonTextById(v.getContext(), R.string.lib_transaction_installment_description);
                    dialog.setCommonListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).showDialog(v.getContext());
                }
            });
        } else {
            interestLayout.setVisibility(GONE);
        }
    }

    public void refresh(Context context, GetItemInfoInstallment installment, boolean enabled,int quantity, String hint) {
        // Quantity, model and hint are stored before the empty check, so they are kept even when
        // no rows are rebuilt.
        this.quantity = quantity;
        this.installment = installment;
        this.hint = hint;
        if (installment == null || CollectionUtil.isEmpty(installment.instalmentList)) return;
        // Only the rows, title and hint are rebuilt; the checkbox, icons and current selectedItem
        // are not reset here.
        installmentLayout.removeAllViews();


        if (installment.instalmentShop) {
            titleText.setText("放心花信用付");
        } else {
            titleText.setText("放心花信用付(可选)");
        }
        if (!TextUtils.isEmpty(this.hint)) {
            hintText.setVisibility(VISIBLE);
            hintText.setText(hint);
        } else {
            hintText.setVisibility(GONE);
        }

        for (int i = 0; i < installment.instalmentList.size(); i++) {
            // Every refresh, including the one after each tap, notifies the listener again for
            // each flagged entry.
            if (installment.instalmentList.get(i) != null && installment.instalmentList.get(i).isSelect) {
                setSelectedItem(installment.instalmentList.get(i));
            }
            if (installment.instalmentList.get(i) != null) {
                SkuDialogInstallmentItem item = createItemViewFlagged(installment.instalmentList.get(i), i, context, enabled);
                installmentLayout.addView(item);
            }
        }
    }

    /**
     * Same as createItemView except that the enabled flag is passed on, and taps go to
     * setInstallmentChange, which keeps the stored hint.
     */
    private SkuDialogInstallmentItem createItemViewFlagged(GetItemInfoInstallmentInfo item, int pos, Context context, boolean enabled) {
        final SkuDialogInstallmentItem view = new SkuDialogInstallmentItem(context);
        if (item == null) return null;
        view.setType(type);
        view.bindData(item, pos, enabled, quantity);
        view.setListener(new SkuDialogInstallmentItem.OnInstallmentSelectListener() {
            @Override
            public void onInstallmentSelected(GetItemInfoInstallmentInfo info) {
                if (info==null){
                    return;
                }
                setInstallmentChange(info);
            }
        });
        return view;
    }

    private void reportExposure(GetItemInfoInstallment installment,String groupID,int  positionIndex) {
        if (installment.instalmentList == null) return;
        HashMap map = new HashMap<>();
        StringBuilder recGroupId = new StringBuilder("");
        // Joins all plan ids with underscores, e.g. ids A, B and C give "A_B_C".
        for (int i = 0; i < installment.instalmentList.size(); i++) {
            if (installment.instalmentList==null){
                continue;
            }
            if (i == installment.instalmentList.size() - 1) {
                recGroupId.append(installment.instalmentList.get(i).instalmentId);
            } else {
                recGroupId.append(installment.instalmentList.get(i).instalmentId).append("_");
            }
        }
        map.put("groupId", groupID);
        map.put("type", "0");
        map.put("recGroupId", recGroupId.toString());
        map.put("positionIndex", "" + positionIndex);

        UTUtil.commitItemExposure(2201, map);
    }

    /**
     * In the detailed mode (true) the master checkbox is hidden; otherwise it is shown.
     */
    public void setType(boolean type) {
        this.type = type;
        if (type) {
            checkIcon.setVisibility(GONE);
        } else {
            checkIcon.setVisibility(VISIBLE);
        }
    }

    /**
     * Same single-selection rule as setInstallmentChangeOrder, but the rebuild keeps the last hint
     * instead of clearing it.
     */
    public void setInstallmentChange(GetItemInfoInstallmentInfo instalment) {
        if (installment == null || CollectionUtil.isEmpty(installment.instalmentList)) return;
        if (instalment.isSelect) {
            setSelectedItem(instalment);
        } else {
            setSelectedItem(null);
        }
        for (int i = 0; i < installment.instalmentList.size(); i++) {
            if (installment.instalmentList.get(i) == null) continue;
            if (!TextUtils.equals(installment.instalmentList.get(i).instalmentId, instalment.instalmentId)) {
                installment.instalmentList.get(i).isSelect = false;
            } else if (!instalment.isSelect) {

                installment.instalmentList.get(i).isSelect = false;
            }
        }
        refresh(installmentLayout.getContext(), installment, true,quantity, hint);
    }

    public GetItemInfoInstallmentInfo getSelectedItem() {
        return selectedItem;
    }

    /**
     * The listener is called before the field changes, so getSelectedItem inside the callback
     * still returns the previous entry. The model's ids are read here, so installment must be set
     * first, as all callers do.
     */
    private void setSelectedItem(GetItemInfoInstallmentInfo selectedItem) {
        if(listener!=null){
            listener.onInstallmentChanged(selectedItem,installment.itemSkuId,installment.itemId);
        }
        this.selectedItem = selectedItem;
    }

    /**
     * Receives selection changes (null on deselection) and checkbox state changes; it is replaced
     * by each setListener call.
     */
    InstallmentChangeListener listener;
    public void setListener(InstallmentChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStateChanged(boolean b) {

    }

    public interface InstallmentChangeListener{
        void onInstallmentChanged(GetItemInfoInstallmentInfo data,String itemSkuId,String itemId);
        void onCheckStateChanged(boolean isChecked);
    }
}
