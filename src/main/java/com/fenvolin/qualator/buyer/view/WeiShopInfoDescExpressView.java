/*
 * A shop description that folds to a limited number of lines, with a hint to expand it. After each
 * draw, until measured is set, dispatchDraw compares the description's line count with maxLines,
 * which defaults to 5. More lines collapse the text, show the hint and make the view clickable;
 * otherwise the hint hides and clicks are removed. A click expands the text, hides the hint and
 * sets measured, which ends the checks.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.jalnelix.android.lib.ut.WDUT;

public class WeiShopInfoDescExpressView extends RelativeLayout implements View.OnClickListener {
    enum STATE {
        COLLAPSE, EXPAND;
    }

    private STATE state = STATE.EXPAND;
    private TextView expressView;
    private TextView descriptionView;
    private LinearLayout hideArea;
    /**
     * Stays false until the first expanding click, so every draw re-checks the line count until
     * then.
     */
    private boolean measured = false;
    private int maxLines = 5;

    public WeiShopInfoDescExpressView(Context context) {
        super(context);
        init();
    }

    public WeiShopInfoDescExpressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setText(CharSequence text){
        this.descriptionView.setText(text);
    }

    private void init() {
        View.inflate(getContext(), R.layout.wdb_shop_info_description, this);
        expressView = findViewById(R.id.wdb_shop_info_express);
        descriptionView = findViewById(R.id.wdb_shop_info_description);
        hideArea = findViewById(R.id.shop_info_hide);
        setOnClickListener(this);
    }

    public void setMaxLines(int maxLines){
        // Values of zero or less are ignored and keep the previous limit.
        if (maxLines > 0){
            this.maxLines = maxLines;
        }
    }

    public void expand() {
        descriptionView.setMaxLines(Integer.MAX_VALUE);
        expressView.setSelected(true);
        state = STATE.EXPAND;
    }

    public void collapse() {
        // setLines fixes the height at maxLines lines as well as capping the line count.
        descriptionView.setLines(maxLines);
        descriptionView.setMaxLines(maxLines);
        expressView.setSelected(false);
        state = STATE.COLLAPSE;
    }

    private void expandAndHideHint() {
        // Only a collapsed description expands; in either case measured is set, so later draws
        // leave the layout alone.
        if (state == STATE.COLLAPSE) {
            expand();
            expressView.setVisibility(GONE);
            hideArea.setVisibility(GONE);
        }
        measured = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The listener is set on this view, so the id matches only when this view carries it;
            // the case then falls through to the expand below.
            case R.id.wdb_notice_content:
                WDUT.commitClickEvent("shop_more");
                // no break
            default:
                expandAndHideHint();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!measured) {
            if (this.descriptionView.getLineCount() > maxLines) { //超过最大行数
                if (this.state != STATE.COLLAPSE){
                    collapse();
                }
                // Re-registers the click, so a description that grows after being short becomes
                // clickable again.
                setOnClickListener(this);
                expressView.setVisibility(VISIBLE);
                hideArea.setVisibility(VISIBLE);
            } else { //小于等于最大行数
                // Short text is treated as expanded, and the view stops taking clicks.
                this.state = STATE.EXPAND;
                expressView.setVisibility(GONE);
                hideArea.setVisibility(GONE);
                setOnClickListener(null);
            }
        }
    }

}
