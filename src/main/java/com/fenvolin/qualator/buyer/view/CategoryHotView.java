/*
 * Renders a category as rows of four plain text cells, each centered, single-line with end
 * ellipsis, and clickable. Unlike the other category views it shows no title and keeps the padding
 * set by the base class. Every row, the first included, gets the same top margin.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.model.CategoryItem;
import com.fenvolin.qualator.buyer.model.MaskClickListener;
import com.fenvolin.qualator.buyer.util.AppUtil;

/**
 * 热门分类视图，每行四项
 */
public class CategoryHotView extends CategoryBaseView {

    private int itemWidth;
    private int itemSpacing;

    public CategoryHotView(Context context) {
        super(context);
    }

    @Override
    protected void computeLayoutSizes() {
        itemSpacing = getResources().getDimensionPixelSize(2131099688);
        // Four cells and three gaps fill the width inside the side padding, e.g. (1080 - 60 - 3 *
        // 20) / 4 = 240 px for a 1080 px screen with 30 px padding and 20 px gaps.
        itemWidth = (AppUtil.getScreenWidth(getContext()) - horizontalPadding * 2 - 3 * itemSpacing) / 4;
    }

    @Override
    protected void renderCategory(MaskClickListener category) {
        if (getChildCount() > 0) removeAllViews();

        int size = category.items.size();
        // Ceiling division: 9 items give 3 rows, the last holding one cell.
        int rows = size % 4 == 0 ? size / 4 : size / 4 + 1;
        for (int i = 0; i < rows; i++) {
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            int max = Math.min(size, (i + 1) * 4);
            for (int j = i * 4; j < max; j++) {
                CategoryItem m = (CategoryItem) category.items.get(j);
                TextView mTextView = new TextView(getContext());
                mTextView.setGravity(Gravity.CENTER);
                mTextView.setSingleLine();
                mTextView.setEllipsize(TextUtils.TruncateAt.END);
                mTextView.setTextSize(14);
                mTextView.setTextColor(getResources().getColor(2131230737));
                // A highlight value of 1 replaces the default text color; any other value keeps
                // it.
                if (m.highlight == 1) {
                    mTextView.setTextColor(getResources().getColor(2131230768));
                }
                mTextView.setBackgroundResource(2130837625);
                int padding = getResources().getDimensionPixelSize(2131099688);
                mTextView.setPadding(padding / 2, padding, padding / 2, padding);
                mTextView.setText(m.title);
                mTextView.setOnClickListener(new FlyAnimationListener(this, m));

                LinearLayout.LayoutParams lp = new LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER;
                // Only cells after the first in a row get the left gap, matching the three gaps in
                // the width formula.
                if (j != i * 4) {
                    lp.leftMargin = itemSpacing;
                } else {
                    lp.leftMargin = 0;
                }
                linearLayout.addView(mTextView, lp);
            }
            LinearLayout.LayoutParams lllp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lllp.topMargin = getResources().getDimensionPixelSize(2131099691);
            addView(linearLayout, lllp);
        }
    }
}
