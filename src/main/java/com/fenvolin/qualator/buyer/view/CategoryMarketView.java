/*
 * Lays out a category like the local view: an optional title, then rows of four inflated
 * image-and-title cards, each with a click listener. computeLayoutSizes fixes the card width once
 * during construction. renderCategory, reached through setCategory, rebuilds all children for each
 * new category.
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
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.CategoryItem;
import com.fenvolin.qualator.buyer.model.MaskClickListener;
import com.fenvolin.qualator.buyer.util.AppUtil;

/**
 * 市场分类视图，每行四项
 */
public class CategoryMarketView extends CategoryBaseView {

    /**
     * Filled in by computeLayoutSizes from the superclass constructor; an initializer here would
     * run afterwards and reset it.
     */
    private int itemWidth;
    private int itemSpacing;

    public CategoryMarketView(Context context) {
        super(context);
    }

    @Override
    protected void computeLayoutSizes() {
        itemSpacing = getResources().getDimensionPixelSize(2131099688);
        // Width left for each of four cards after the two side paddings and three gaps, e.g. (720
        // - 2 * 24 - 3 * 16) / 4 = 156 px.
        itemWidth = (AppUtil.getScreenWidth(getContext()) - horizontalPadding * 2 - 3 * itemSpacing) / 4;
    }

    @Override
    protected void renderCategory(MaskClickListener category) {
        // The same view may show several categories in turn, so old rows are removed before new
        // ones are added.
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
            // No title: the first row still gets a top gap taken from the same dimension the title
            // uses as its bottom margin.
            setPadding(horizontalPadding,
                    getResources().getDimensionPixelSize(2131099694), horizontalPadding, 0);
        }

        final int size = category.items.size();
        // Ceiling of size / 4, e.g. 4 items give 1 row and 5 give 2.
        int rows = size % 4 == 0 ? size / 4 : size / 4 + 1;
        for (int i = 0; i < rows; i++) {
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            int max = Math.min(size, (i + 1) * 4);
            for (int j = i * 4; j < max; j++) {
                CategoryItem m = (CategoryItem) category.items.get(j);
                View itemView = LayoutInflater.from(getContext()).inflate(2130903129, null);
                SimpleDraweeView imageView = (SimpleDraweeView) itemView.findViewById(2131296611);
                TextView categoryTitleView = (TextView) itemView.findViewById(2131296612);
                ImageFetcher.load(imageView, m.imageUrl);
                categoryTitleView.setText(m.title);
                itemView.setOnClickListener(new ItemClickListener(this,m));

                LinearLayout.LayoutParams lp = new LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER;
                // The first card of each row sits flush left; the others are spaced by
                // itemSpacing.
                if (j != i * 4) {
                    lp.leftMargin = itemSpacing;
                } else {
                    lp.leftMargin = 0;
                }
                linearLayout.addView(itemView, lp);
            }
            LinearLayout.LayoutParams lllp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Rows after the first get a top margin from the same dimension used below the title.
            if (i != 0) {
                lllp.topMargin = getResources().getDimensionPixelSize(2131099694);
            } else {
                lllp.topMargin = 0;
            }
            addView(linearLayout, lllp);

        }
    }
}
