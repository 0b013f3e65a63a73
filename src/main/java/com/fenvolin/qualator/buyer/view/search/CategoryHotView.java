/*
 * Shows subcategories as a four-column grid of single-line text labels built in code, with no
 * title row. initDimensions, run from the base constructor, fixes the label width.
 * renderCategories, called by setCategory for each new non-empty category, replaces all children
 * with rows of up to four labels.
 */
package com.fenvolin.qualator.buyer.view.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.CategoryBean;
import com.fenvolin.qualator.buyer.util.AppUtil;

public class CategoryHotView extends CategoryBaseView {

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public CategoryHotView(Context context) {
        super(context);
    }

    /**
     * These fields have no initializer because the superclass constructor fills them through
     * initDimensions, and an initializer would reset them.
     */
    private int spacing;
    private int itemWidth;

    @Override
    protected void initDimensions() {
        spacing = getResources().getDimensionPixelSize(R.dimen.wdb_dp03);
        // Four columns share the width left after both paddings and three gaps. For example,
        // screen 1080, padding 12 and spacing 6 give (1080 - 24 - 18) / 4 = 259 after integer
        // division.
        itemWidth = (AppUtil.getScreenWidth(getContext()) - 2 * padding - 3 * spacing) / 4;
    }

    @Override
    protected void renderCategories(CategoryBean categoryBean) {
        // remove previous views
        if (getChildCount() > 0) {
            removeAllViews();
        }

        int count = categoryBean.subCategories.size();
        // This is the ceiling of count / 4, so 9 items give 3 rows, with the last row holding only
        // index 8.
        int rows = count % 4 == 0 ? count / 4 : count / 4 + 1;
        for (int i = 0; i < rows; i++) {
            LinearLayout rowLayout = new LinearLayout(getContext());
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            int maxPerRow = Math.min(count, (i + 1) * 4);
            for (int j = i * 4; j < maxPerRow; j++) {
                final CategoryBean.ItemBean itemBean = categoryBean.subCategories.get(j);
                TextView item = new TextView(getContext());
                item.setGravity(Gravity.CENTER);
                item.setSingleLine();
                item.setEllipsize(TextUtils.TruncateAt.END);
                item.setTextSize(14);
                item.setTextColor(getResources().getColor(R.color.wdb_gray00));
                // Style 1 replaces the default gray text with red; any other value keeps gray.
                if (itemBean.style == 1) {
                    item.setTextColor(getResources().getColor(R.color.wdb_red00));
                }
                item.setBackgroundResource(R.drawable.wdb_cate_hot_normal_bg);
                int pa = getResources().getDimensionPixelSize(R.dimen.wdb_dp03);
                // The horizontal padding is half the vertical padding, which leaves more width for
                // the ellipsized single line.
                item.setPadding(pa / 2, pa, pa / 2, pa);
                item.setText(itemBean.name);
                item.setOnClickListener(new HotItemClickListener(this, itemBean));

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                // Only labels after the first in a row get a left gap, matching the three gaps
                // subtracted in initDimensions.
                if (j != i * 4) {
                    layoutParams.leftMargin = spacing;
                } else {
                    layoutParams.leftMargin = 0;
                }

                rowLayout.addView(item, layoutParams);
            }

            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Unlike the Local and Market views, this view gives the first row the top margin as
            // well, and that margin is the only space above the grid.
            rowParams.topMargin = getResources().getDimensionPixelSize(R.dimen.wdb_dp05);

            addView(rowLayout, rowParams);
        }
    }
}
