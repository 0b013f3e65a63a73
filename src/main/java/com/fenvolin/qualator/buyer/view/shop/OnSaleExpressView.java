/*
 * Shows up to two messages as rows that fold behind a summary row when both are present.
 * setExpressInfo sets the texts and the two presence flags, then calls collapse or expand. expand
 * and collapse swap which rows are visible and flip the arrow's selected state, and toggle
 * switches between them on taps. The flags must be set before expand runs, since it reads them to
 * decide which rows to show.
 */
package com.fenvolin.qualator.buyer.view.shop;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;

public class OnSaleExpressView extends RelativeLayout {
    private LinearLayout firstLayout;//非上架时间和上架日期
    private LinearLayout secondLayout;
    private LinearLayout thirdLayout;
    private TextView secondText;
    private TextView thirdText;
    private ImageView arrowView;//箭头
    private STATE state = STATE.EXPAND;//展开状态
    private boolean hasFirstText = false;//是否有上架时间和上架日期
    private boolean hasSecondText = false;//是否有非上架时间

    enum STATE {
        COLLAPSE, EXPAND
    }

    public OnSaleExpressView(Context context) {
        super(context);
        initViews();
    }

    public OnSaleExpressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }


    /**
     * message1 fills the second row and message2 the third; each also shows or hides its matching
     * view_one_btn view.
     */
    public void setExpressInfo(String message1, String message2) {
        if (!TextUtils.isEmpty(message1)) {
            secondText.setText(message1);
            hasFirstText = true;
            findViewById(R.id.view_one_btn1).setVisibility(View.VISIBLE);
        } else {
            hasFirstText = false;
            findViewById(R.id.view_one_btn1).setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(message2)) {
            thirdText.setText(message2);
            hasSecondText = true;
            findViewById(R.id.view_one_btn2).setVisibility(View.VISIBLE);
        } else {
            hasSecondText = false;
            findViewById(R.id.view_one_btn2).setVisibility(View.GONE);
        }

        // Only with both messages is there something to fold: the view starts collapsed with the
        // arrow and a toggle listener. Otherwise it stays expanded, the arrow is hidden and any
        // earlier listener is cleared.
        if (hasSecondText && hasFirstText) {
            collapse();
            arrowView.setVisibility(View.VISIBLE);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle();
                }
            });
        } else {
            expand();
            arrowView.setVisibility(View.GONE);
            setOnClickListener(null);
        }

    }

    private void initViews() {
        inflate(getContext(), R.layout.wdb_onsale_express_view, this);
        firstLayout = findViewById(R.id.view_one);
        secondLayout = findViewById(R.id.view_two);
        thirdLayout = findViewById(R.id.view_three);
        secondText = findViewById(R.id.view_two_txt);
        thirdText = findViewById(R.id.view_three_txt);
        arrowView = findViewById(R.id.arrow);
    }

    /**
     * Before setExpressInfo both flags are false, so calling expand then hides every row.
     */
    public void expand() {
        arrowView.setSelected(true);
        firstLayout.setVisibility(View.GONE);
        // Expand shows the rows that have a message and hides the others.
        secondLayout.setVisibility(hasFirstText ? View.VISIBLE : View.GONE);
        thirdLayout.setVisibility(hasSecondText ? View.VISIBLE : View.GONE);
        state = STATE.EXPAND;
    }

    /**
     * Collapse ignores the flags and always shows the summary row with both detail rows hidden.
     */
    public void collapse() {
        firstLayout.setVisibility(View.VISIBLE);
        if (secondLayout.getVisibility() != View.GONE)
            secondLayout.setVisibility(View.GONE);
        if (thirdLayout.getVisibility() != View.GONE)
            thirdLayout.setVisibility(View.GONE);
        arrowView.setSelected(false);
        state = STATE.COLLAPSE;
    }

    /**
     * Called only from the click listener set when both messages exist, so the state alternates
     * with each tap.
     */
    private void toggle() {
        if (state == STATE.COLLAPSE) {
            expand();
        } else {
            collapse();
        }
    }
}
