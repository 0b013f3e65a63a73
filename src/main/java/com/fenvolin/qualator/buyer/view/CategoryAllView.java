/*
 * Renders a category as an optional title followed by rows of two inflated cards, each with an
 * image, title and subtitle and its own click listener. The base class constructor calls
 * computeLayoutSizes once to fix the card width from the screen width. setCategory calls
 * renderCategory, which rebuilds every child from scratch.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.CategoryItem;
import com.fenvolin.qualator.buyer.model.MaskClickListener;
import com.fenvolin.qualator.buyer.util.AppUtil;

/**
 * 所有分类视图，每行两项
 */
public class CategoryAllView extends CategoryBaseView {

    /**
     * Set from the superclass constructor before this class's field initializers run, so these
     * fields must stay without initializers or the computed values would be reset to zero.
     */
    private int itemWidth;
    private int itemSpacing;

    public CategoryAllView(Context context) {
        super(context);
    }

    @Override
    protected void computeLayoutSizes() {
        itemSpacing = getResources().getDimensionPixelSize(2131099686);
        // Two cards and one gap fill the width inside the side padding, e.g. a 1080 px screen with
        // 30 px padding and a 20 px gap gives (1080 - 60 - 20) / 2 = 500 px; any remainder is
        // dropped by integer division.
        itemWidth = (AppUtil.getScreenWidth(getContext()) - horizontalPadding * 2 - 1 * itemSpacing) / 2;
    }

    @Override
    protected void renderCategory(MaskClickListener category) {
        // Cleared first because the same view is reused when a different category arrives.
        if (getChildCount() > 0) removeAllViews();

        if (!TextUtils.isEmpty(category.title)) {
            setPadding(horizontalPadding, 0, horizontalPadding, 0);
            View titleView = LayoutInflater.from(getContext()).inflate(2130903286, null);
            TextView categoryTitleView = (TextView) titleView.findViewById(2131297086);
            categoryTitleView.setText(category.title);
            LinearLayout.LayoutParams llp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            llp.topMargin = getResources().getDimensionPixelSize(2131099699);
            llp.bottomMargin = getResources().getDimensionPixelSize(2131099694);
            addView(titleView, llp);
        } else {
            // Without a title, the top padding takes the value the title would have used as its
            // bottom margin.
            setPadding(horizontalPadding,
                    getResources().getDimensionPixelSize(2131099694), horizontalPadding, 0);
        }

        final int size = category.items.size();
        // Rounds up so an odd count gets a last row with one card, e.g. 5 items give 3 rows.
        int rows = size % 2 == 0 ? size / 2 : size / 2 + 1;
        for (int i = 0; i < rows; i++) {
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            int max = Math.min(size, (i + 1) * 2);
            for (int j = i * 2; j < max; j++) {
                CategoryItem m = (CategoryItem) category.items.get(j);
                View itemView = LayoutInflater.from(getContext()).inflate(2130903124, null);
                SimpleDraweeView imageView = (SimpleDraweeView) itemView.findViewById(2131296597);
                TextView categoryTitleView = (TextView) itemView.findViewById(2131296598);
                TextView subtitle = (TextView) itemView.findViewById(R.id.category_subtitle);
                ImageFetcher.load(imageView, m.imageUrl);
                categoryTitleView.setText(m.title);
                subtitle.setText(m.subtitle);
                itemView.setOnClickListener(new CancelListener(this, m));

                LinearLayout.LayoutParams lp = new LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER;
                // Only the second card in a row gets the left gap, matching the single gap in the
                // width formula.
                if (j != i * 2) {
                    lp.leftMargin = itemSpacing;
                } else {
                    lp.leftMargin = 0;
                }
                linearLayout.addView(itemView, lp);
            }
            LinearLayout.LayoutParams lllp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lllp.bottomMargin = itemSpacing;
            addView(linearLayout, lllp);
        }
    }
}
