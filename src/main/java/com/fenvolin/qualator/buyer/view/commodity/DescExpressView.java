/*
 * A description panel that folds to three lines with an ellipsis and an expand hint when its text
 * is longer, and opens fully once tapped. dispatchDraw runs the check because the line count
 * exists only after layout, and it stops checking once the user has tapped. The whole panel is its
 * own click listener, and that listener is removed when the text turns out to be short.
 */
package com.fenvolin.qualator.buyer.view.commodity;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;

public class DescExpressView extends RelativeLayout implements View.OnClickListener {
    enum STATE {
        COLLAPSE, EXPAND,
    }

    private STATE state = STATE.EXPAND;// 初始可折叠

    private TextView descriptionText;
    private ImageView expressIcon;
    private LinearLayout hideArea;

    public DescExpressView(Context context, AttributeSet attr) {
        super(context, attr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.wdb_adviser_info_description, this);
        expressIcon = findViewById(R.id.wdb_shop_info_express);
        descriptionText = findViewById(R.id.wdb_shop_info_description);
        hideArea = findViewById(R.id.shop_info_hide);
        setOnClickListener(this);
    }

    public void expand() {
        descriptionText.setMaxLines(Integer.MAX_VALUE);
        expressIcon.setSelected(true);
        state = STATE.EXPAND;
    }

    public void collapse() {
        // 显示行数
        descriptionText.setLines(collapsedLines);
        // setLines fixes the height at exactly collapsedLines. Together with setMaxLines and END
        // ellipsize, the cut-off text ends in an ellipsis.
        descriptionText.setEllipsize(TextUtils.TruncateAt.END);
        descriptionText.setMaxLines(collapsedLines);
        // 显示折叠提示
        expressIcon.setSelected(false);
        // 更新状态
        state = STATE.COLLAPSE;
    }

    private boolean userToggled = false;
    /**
     * Cleared the first time the text is collapsed, so a later draw that reports few lines cannot
     * remove the click listener from a folded panel.
     */
    private boolean autoCollapse = true;
    private int collapsedLines = 3;

    /**
     * Only a tap from COLLAPSE expands and hides the hint views. userToggled then stops
     * dispatchDraw from folding the text again, so later taps change nothing.
     */
    private void toggle() {
        if (state == STATE.COLLAPSE) {
            expand();
            expressIcon.setVisibility(View.GONE);
            hideArea.setVisibility(View.GONE);
        }
        userToggled = true;
    }

    @Override
    public void onClick(View v) {
        toggle();
    }

    /**
     * 超过3行时折叠并显示展开提示，不超过3行时隐藏提示且不响应点击
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!userToggled) {
            // For example, a five-line text folds to three lines and shows the hint. A two-line
            // text keeps all its lines, and the panel stops reacting to taps.
            if (descriptionText.getLineCount() > collapsedLines) {
                // 显示展开按钮
                if (state != STATE.COLLAPSE) {
                    collapse();
                }
                expressIcon.setVisibility(View.VISIBLE);
                hideArea.setVisibility(View.VISIBLE);
                autoCollapse = false;
            } else if (autoCollapse) {
                // 行数没那么多， 不予显示展开按钮
                state = STATE.EXPAND;
                expressIcon.setVisibility(View.GONE);
                hideArea.setVisibility(View.GONE);
                setOnClickListener(null);
            }
        }
    }
}
