/*
 * Shows one electronic ticket as an ordinal, a code and a status text. bindTicket fills them from
 * an Encode and picks colors from the numeric status. It adds strike-through only for the void
 * status and resets the view's layout params on each bind.
 */
package com.jalnelix.android.wdb.order.ui.orderdetail;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.order.R;
import com.jalnelix.android.wdb.order.model.response.detail.Encode;

/**
 * Package: com.jalnelix.android.wdb.order.ui.orderdetail
 * Description: 展示电子券信息
 */
public class TicketView extends LinearLayout {

    public static final int COLOR_DARK = 0xFF444444;
    public static final int COLOR_MEDIUM = 0xFFCCCED4;
    public static final int COLOR_LIGHT = 0xFFCB8426;
    public TextView orderText;
    public TextView codeText;
    public TextView statusText;

    /**
     * Only STATUS_UNUSED, STATUS_ACTIVE, STATUS_REDEEMED and STATUS_VOID have their own switch
     * cases. STATUS_PENDING, STATUS_EXPIRING and any unknown value take the default branch.
     */
    private final int STATUS_UNUSED = 0;
    private final int STATUS_ACTIVE = 10;
    private final int STATUS_REDEEMED = 20;
    private final int STATUS_PENDING = 30;
    private final int STATUS_EXPIRING = 40;
    private final int STATUS_VOID = 50;

    public TicketView(Context context) {
        super(context);
        initViews();
    }

    public TicketView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TicketView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_order_view_ticket, this);
        orderText = findViewById(R.id.tv_order);
        codeText = findViewById(R.id.tv_num);
        statusText = findViewById(R.id.tv_status);
    }

    /**
     * index is zero-based; for example, index 0 shows "券1".
     */
    public void bindTicket(int index, Encode encode) {
        orderText.setText("券" + (index + 1));//序号
        codeText.setText(encode.code);
        statusText.setText(encode.statusDesc);
        // The strike-through flag is cleared on every bind, so that a view bound earlier to a void
        // ticket does not keep the line when bound to another status.
        codeText.getPaint().setFlags(codeText.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

        // For example, status 20 gives a dark code with a COLOR_LIGHT status, 50 gives grey text
        // with the code struck through, and 30 falls to the default grey without a strike-through.
        switch (encode.status) {
            case STATUS_ACTIVE:
            case STATUS_UNUSED:
                codeText.setTextColor(COLOR_DARK);
                statusText.setTextColor(COLOR_DARK);
                break;
            case STATUS_REDEEMED:
                codeText.setTextColor(COLOR_DARK);
                statusText.setTextColor(COLOR_LIGHT);
                break;
            case STATUS_VOID:
                codeText.setTextColor(COLOR_MEDIUM);
                statusText.setTextColor(COLOR_MEDIUM);
                // Adds strike-through while keeping the paint's other flags.
                codeText.getPaint().setFlags(codeText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                break;
            default://容错
                codeText.setTextColor(COLOR_MEDIUM);
                statusText.setTextColor(COLOR_MEDIUM);
                break;
        }
        // Each bind sets full width and a 10dp bottom margin, converted to pixels, as
        // LinearLayout.LayoutParams.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, AppUtil.DensityUtil.dip2px(getContext(), 10));
        setLayoutParams(layoutParams);
    }
}
