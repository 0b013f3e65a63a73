/*
 * Shows a seller rule's text in a bottom-sheet dialog sized to 70% of the window height. Every
 * constructor ends in initViews, which inflates the layout and fills the public child fields. The
 * static show method depends on those fields: it builds the dialog around a new instance, shows
 * it, then sets the rule text, makes the close icon dismiss the dialog and applies the height and
 * bottom gravity.
 */
package com.jalnelix.android.wdb.goods.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.jalnelix.android.lib.vicon.VIcon;
import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.goods.bean.response.ItemInfoResponse;
import com.jalnelix.transaction.util.TransactionUtil;

/**
 * Description: 商品团购规则TIPS
 */
public class SaleGroupRuleTipView extends FrameLayout {

    /**
     * 展示责任及规则的ITEM
     */
    public TextView ruleContent;

    /**
     * Found in initViews but given no text by show, so it keeps whatever text the layout defines.
     */
    public TextView titleView;

    /**
     * 关闭ICON
     */
    public VIcon closeIcon;

    public SaleGroupRuleTipView(@NonNull Context context) {
        this(context, null);
    }

    public SaleGroupRuleTipView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SaleGroupRuleTipView(@NonNull Context context, @Nullable AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Passing this as the root attaches the inflated views as children, so the findViewById
        // calls below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_goods_salegroup_tips_layout, this);
        ruleContent = findViewById(R.id.tv_rule_content);
        closeIcon = findViewById(R.id.btn_close);
        closeIcon.setIconData("&#xe738;");
        titleView = findViewById(R.id.tv_title);
    }

    /**
     * 弹出商品团购规则提示
     *
     * @param context 所在Activity
     * @param rule    售卖规则
     */
    public static void show(Context context, ItemInfoResponse.SellerRule rule) {
        final BottomSheetDialog dialog = new BottomSheetDialog(context,
                R.style.wdb_goods_bottom_sheet_dialog);
        final SaleGroupRuleTipView view = new SaleGroupRuleTipView(context);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        // rule must be non-null, and only its waCrowdfunding field is read; the text is set after
        // the dialog is already showing.
        view.ruleContent.setText(rule.waCrowdfunding);
        view.closeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Multiplying before dividing keeps integer precision: a 2000-pixel window gives 70 * 2000
        // / 100 = 1400. The cast throws unless context is an Activity.
        int height = 70 * TransactionUtil.getWindowHeight((Activity) context) / 100;
        FrameLayout.LayoutParams parames = (LayoutParams) view.getLayoutParams();
        // With no layout params the height and gravity are skipped, and the view keeps its default
        // size.
        if (parames != null) {
            parames.height = height;
            parames.gravity = Gravity.BOTTOM;
            view.setLayoutParams(parames);
        }
    }

}
