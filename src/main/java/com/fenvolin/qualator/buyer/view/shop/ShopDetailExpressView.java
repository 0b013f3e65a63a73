/*
 * A vertical container holding a text view and an arrow, which folds the text to maxLines (1
 * unless changed) when it runs longer. On each draw, dispatchDraw compares the laid-out line count
 * against maxLines. The first time the text is too long, it collapses the text and installs a
 * click listener that toggles between expanded and collapsed. Once toggleState has run, the check
 * stops, until setContent loads new text.
 */
package com.fenvolin.qualator.buyer.view.shop;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;

/**
 * 可折叠的文本展示
 */
public class ShopDetailExpressView extends LinearLayout {

    public ShopDetailExpressView(Context context) {
        super(context);
        initView();
    }

    public ShopDetailExpressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Only content is used. Whatever is passed as isExpanded, the view shows the text expanded
     * until the next draw decides.
     */
    public void setContent(CharSequence content, boolean isExpanded) {
        contentView.setText(content);
        // The fold check runs again for the new text on the next draw, from the expanded state a
        // new view starts in.
        expand();
        laidOut = false;
    }

    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
        inflate(getContext(), R.layout.wdb_shop_express_view, this);
        contentView = findViewById(R.id.express_content);
        arrowView = findViewById(R.id.arrow);
    }

    /**
     * Zero or negative values are ignored. A new value takes effect the next time collapse runs.
     */
    public void setMaxLines(int maxLines) {
        if (maxLines > 0) {
            this.maxLines = maxLines;
        }
    }

    public void expand() {
        // Integer.MAX_VALUE removes the line limit. The arrow's selected state marks the view as
        // expanded.
        contentView.setMaxLines(Integer.MAX_VALUE);
        arrowView.setSelected(true);
        state = STATE.EXPAND;
    }

    public void collapse() {
        contentView.setMaxLines(maxLines);
        arrowView.setSelected(false);
        state = STATE.COLLAPSE;
    }

    private void toggleState() {
        if (state == STATE.COLLAPSE) {
            expand();
        } else {
            collapse();
        }
        laidOut = true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The line count is read after children have been drawn, when the TextView has laid out
        // the current text.
        super.dispatchDraw(canvas);

        // laidOut becomes true only through toggleState(), and setContent() clears it. While the
        // text fits, this check repeats on every draw.
        if (!laidOut) {
            // For example, with maxLines 1 and text that wraps to 3 lines, an expanded view
            // collapses to 1 line and becomes tappable. A view already collapsed only gets its
            // arrow shown.
            if (contentView.getLineCount() > maxLines) {
                if (state != STATE.COLLAPSE) {
                    toggleState();
                    setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toggleState();
                        }
                    });
                }

                arrowView.setVisibility(VISIBLE);
            } else {
                // Text that fits is left expanded with no arrow and no tap handling.
                state = STATE.EXPAND;
                setOnClickListener(null);
                arrowView.setVisibility(GONE);
                setOnClickListener(null);
            }
        }
    }


    private TextView contentView;
    private ImageView arrowView;
    private int maxLines = 1;
    private boolean laidOut = false;
    private STATE state = STATE.EXPAND;
    enum STATE {
        COLLAPSE, EXPAND
    }
}
