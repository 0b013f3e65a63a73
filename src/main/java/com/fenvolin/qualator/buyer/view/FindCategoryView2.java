/*
 * Renders a section as rows of four inflated image-and-title cells, each with a click listener.
 * The cell width is fixed once at construction from the screen width. Each renderSection removes
 * the old rows and builds new ones, spacing rows with padding rather than margins.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.FindItem;
import com.fenvolin.qualator.buyer.model.FindSection;
import com.fenvolin.qualator.buyer.util.AppUtil;

/**
 * 发现页分类：图片+标题版视图
 */
public class FindCategoryView2 extends FindBaseView {

    /**
     * Computed from the superclass constructor, so these fields must not get initializers, which
     * would run later and reset them.
     */
    private int itemWidth;
    private int itemSpacing;

    public FindCategoryView2(Context context) {
        super(context);
    }

    @Override
    protected void computeLayoutSizes() {
        itemSpacing = getResources().getDimensionPixelSize(2131099687);
        // Four cells and three gaps fill the width inside the side padding, e.g. (1080 - 2 * 30 -
        // 3 * 20) / 4 = 240 px.
        itemWidth = (AppUtil.getScreenWidth(getContext()) - horizontalPadding * 2 - 3 * itemSpacing) / 4;
    }

    @Override
    protected void renderSection(FindSection section) {
        if (getChildCount() > 0) removeAllViews();

        final int size = section.items.size();
        // Rounds up: 10 items give 3 rows, the last with two cells.
        int rows = size % 4 == 0 ? size / 4 : size / 4 + 1;
        for (int i = 0; i < rows; i++) {
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            int max = Math.min(size, (i + 1) * 4);
            for (int j = i * 4; j < max; j++) {
                FindItem m = (FindItem) section.items.get(j);
                View itemView = LayoutInflater.from(getContext()).inflate(2130903179, null);
                SimpleDraweeView mImageView = itemView.findViewById(2131296759);
                TextView mTextView = itemView.findViewById(2131296760);
                ImageFetcher.load(mImageView, m.imageUrl);
                mTextView.setText(m.title);
                itemView.setOnClickListener(new FindItemTapListener(this, m,section));

                LinearLayout.LayoutParams lp = new LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER;
                if (j != i * 4) {
                    lp.leftMargin = itemSpacing;
                } else {
                    lp.leftMargin = 0;
                }
                linearLayout.addView(itemView, lp);
            }
            // The first row takes its top space from a dimension resource and later rows from
            // horizontalPadding; only the last row gets bottom padding, and a single row takes
            // both the first-row top and the last-row bottom.
            if (i == 0 && i == rows - 1) {
                linearLayout.setPadding(0, getResources().getDimensionPixelSize(2131099694), 0,
                        horizontalPadding);
            } else if (i == 0) {
                linearLayout.setPadding(0, getResources().getDimensionPixelSize(2131099694), 0, 0);
            } else if (i == rows - 1) {
                linearLayout.setPadding(0, horizontalPadding, 0, horizontalPadding);
            } else {
                linearLayout.setPadding(0, horizontalPadding, 0, 0);
            }
            addView(linearLayout);

        }
    }
}
