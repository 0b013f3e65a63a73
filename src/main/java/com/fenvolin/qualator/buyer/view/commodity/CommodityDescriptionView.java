/*
 * A product description block that folds long text to seven lines behind a tap-to-toggle label.
 * onLayout makes the decision, because that is the first point where the TextView knows its line
 * count. More than seven lines collapses the text and shows the label, and anything shorter hides
 * it. A tap on the label flips between expand and collapse and sets ignoreLayout, so the layout
 * pass that follows does not undo the user's choice.
 */
package com.fenvolin.qualator.buyer.view.commodity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;

public class CommodityDescriptionView extends LinearLayout implements View.OnClickListener{
    enum STATE {
        COLLAPSE, EXPAND,
    };
    /**
     * Starts as EXPAND so that the first layout with more than seven lines passes the state check
     * and runs collapse.
     */
    private STATE state = STATE.EXPAND;

    private TextView contentText;
    private TextView loadMoreText;
    private boolean ignoreLayout = false;

    public CommodityDescriptionView(Context context, AttributeSet attr) {
        super(context, attr);
        initView();
    }

    private void initView(){
        setOrientation(LinearLayout.VERTICAL);
        inflate(getContext(), R.layout.wdb_commodity_description_layout, this);
        contentText = findViewById(R.id.wdb_commodity_description_text);
        loadMoreText = findViewById(R.id.wdb_load_more_description_text);
        loadMoreText.setOnClickListener(this);
    }

    /** The description shown; the next layout folds it again when it is long. */
    public void setText(CharSequence text) {
        contentText.setText(text);
    }

    public void expand() {
        contentText.setMaxLines(Integer.MAX_VALUE);
        loadMoreText.setText(getResources().getText(R.string.wdb_shrink_all));
        state = STATE.EXPAND;
    }

    public void collapse() {
        contentText.setMaxLines(7);
        loadMoreText.setText(getResources().getText(R.string.wdb_expand_all));
        state = STATE.COLLAPSE;
    }

    private void toggle() {
        if (state == STATE.COLLAPSE) {
            expand();
        } else if (state == STATE.EXPAND) {
            collapse();
        }
        // Without this flag, the layout triggered by expand would see more than seven lines in
        // EXPAND state and fold the text straight back.
        ignoreLayout = true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // 初始加载由TextView判断
        if (ignoreLayout == false) {
            if (contentText.getLineCount() > 7) {
                // 显示展开按钮
                if (state != STATE.COLLAPSE) {
                    collapse();
                }
                loadMoreText.setVisibility(View.VISIBLE);
            } else {
                // 行数没那么多， 不予显示展开按钮
                state = STATE.EXPAND;
                loadMoreText.setVisibility(View.GONE);
            }
        }// 点击事件不由TextView判断
        else
            ignoreLayout = false;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.wdb_load_more_description_text:
                toggle();
                break;
        }

    }
}
