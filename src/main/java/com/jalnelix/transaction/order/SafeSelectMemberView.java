/*
 * Shows the member-store offer card on order confirmation: title, time description, price and a
 * checkbox, plus a help icon that opens a dialog with the member description. setData hides the
 * whole card when given null, and in both cases records the page property "fangxinTag" as "0" or
 * "1". The checkbox starts from member.isOpen; each tap flips it, notifies the SelectionListener
 * and sends a click event with the new state. setListener must be called before the first checkbox
 * tap, since the tap handler calls the listener without a null check.
 */
package com.jalnelix.transaction.order;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.util.PriceUtil;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.util.ui.CommonDialog;
import com.jalnelix.transaction.vap.buy.model.ConfirmOrderRespShopMember;

import java.util.HashMap;
import java.util.Map;

/**
 * 放心选会员店的选择视图
 */
public class SafeSelectMemberView extends ConstraintLayout {

    private TextView helperView;
    private ImageView checkBox;
    private TextView titleView;
    private TextView contentView;
    private TextView priceView;

    SelectionListener listener;
    /**
     * Last non-null data passed to setData, read by the help handler at click time; a later null
     * call hides the view but leaves this field set.
     */
    ConfirmOrderRespShopMember member;
    public SafeSelectMemberView(Context context) {
        super(context);
        initViews();
    }

    public SafeSelectMemberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SafeSelectMemberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.lib_transaction_order_safe_select_member_layout,
                this, true);
        helperView = view.findViewById(R.id.helper);
        checkBox = view.findViewById(R.id.checkbox);
        titleView = view.findViewById(R.id.safe_select_title_txt);
        contentView = view.findViewById(R.id.safe_select_content_txt);
        priceView = view.findViewById(R.id.safe_select_price_txt);

        helperView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens only when member data with a non-empty desc exists; otherwise
                // the tap does nothing.
                if (member == null || TextUtils.isEmpty(member.desc))
                    return;

                CommonDialog.newInstance()
                .setBodyGravity(Gravity.LEFT)
                .setTitleText("仅限微店官方指定店铺\n放心选会员店")
                .setBodyText(member.desc)
                .setCommonButtonTextById(view.getContext(), R.string.lib_transaction_installment_description)
                .setCommonListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .showDialog(view.getContext());
            }
        });
    }

    public void setData(ConfirmOrderRespShopMember member) {
        // Sized for the single property it holds.
        Map<String, String> properties = new HashMap<>(1);
        if (member == null) {
            properties.put("fangxinTag", "0");
            WDUT.updatePageProperties(properties);
            setVisibility(GONE);
            return;
        }

        // The page property is updated before the card is filled, so it reflects presence of data
        // even if a later field is empty.
        properties.put("fangxinTag", "1");
        WDUT.updatePageProperties(properties);

        this.member = member;

        setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(member.title)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(member.title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(member.timeDesc)) {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(member.timeDesc);
        } else {
            contentView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(member.price)) {
            priceView.setVisibility(View.VISIBLE);
            // The price is prefixed with the yuan string resource and formatted by PriceUtil.
            priceView.setText(getContext().getString(R.string.lib_transaction_yuan)
                    + PriceUtil.getPriceString(member.price));
        } else {
            priceView.setVisibility(View.GONE);
        }

        // Recreated on each setData. The flip happens before the listener call, so both the
        // listener and the event see the new state. Example: unselected, tap gives selected true,
        // onSelectedChanged(true), clickType "1".
        checkBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                checkBox.setSelected(!checkBox.isSelected());
                listener.onSelectedChanged(checkBox.isSelected());
                Map<String, String> args = new HashMap<>(1);
                args.put("clickType", checkBox.isSelected() ? "1" : "0");
                WDUT.commitClickEvent("fangxin_member", args);
            }
        });

        // setSelected does not run the click handler, so the listener is not told about this
        // initial state from the data.
        if (member.isOpen == 1) {
            checkBox.setSelected(true);
        } else {
            checkBox.setSelected(false);
        }

    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public interface SelectionListener {
        void onSelectedChanged(boolean isSelected);
    }

}
