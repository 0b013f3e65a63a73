/*
 * Shows subcategories as a four-column grid of inflated tiles with an image and a name, under an
 * optional title row taken from the category name. The base constructor calls initDimensions to
 * fix the tile width before any rendering. setCategory calls renderCategories only for a new
 * non-empty category. That call discards the old children and rebuilds everything as horizontal
 * rows of up to four tiles.
 */
package com.fenvolin.qualator.buyer.view.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.CategoryBean;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class CategoryLocalView extends CategoryBaseView {

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public CategoryLocalView(Context context) {
        super(context);
    }

    /**
     * These fields have no initializer, because initDimensions assigns them during the superclass
     * constructor and an initializer would run later and reset them.
     */
    private int spacing;
    private int itemWidth;

    @Override
    protected void initDimensions() {
        spacing = getResources().getDimensionPixelSize(R.dimen.wdb_dp03);
        // Four tiles and three gaps fill the width inside both paddings. For example, screen 1080,
        // padding 12 and spacing 6 give (1080 - 24 - 18) / 4 = 259, with the remainder dropped.
        itemWidth = (AppUtil.getScreenWidth(getContext()) - 2 * padding - 3 * spacing) / 4;
    }

    @Override
    protected void renderCategories(CategoryBean categoryBean) {
        // remove previous views
        if (getChildCount() > 0) {
            removeAllViews();
        }

        // With a name, the title's top margin gives the space above the grid and the top padding
        // is zero; otherwise a top padding gives that space.
        if (!TextUtils.isEmpty(categoryBean.name)) {
            setPadding(padding, 0, padding, 0);
            // category parent name
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // A null parent means the layout's root layout attributes are ignored, so the params
            // passed to addView decide the title's size.
            View titleLayout = inflater.inflate(R.layout.wdb_split_title, null);
            TextView tvTitle = (TextView) titleLayout.findViewById(R.id.split_title);
            tvTitle.setText(categoryBean.name);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.wdb_dp11);
            layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.wdb_dp06);

            addView(titleLayout, layoutParams);
        } else {
            setPadding(padding, getResources().getDimensionPixelSize(R.dimen.wdb_dp06), padding, 0);
        }

        int count = categoryBean.subCategories.size();
        // This is the ceiling of count / 4, so 6 items give 2 rows; count is at least 1 because
        // setCategory filters out empty lists.
        int rows = count % 4 == 0 ? count / 4 : count / 4 + 1;
        for (int i = 0; i < rows; i++) {
            LinearLayout rowLayout = new LinearLayout(getContext());
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            // Row i takes indexes 4i up to min(count, 4i + 4), so with 6 items the second row
            // holds indexes 4 and 5 and stays left-aligned.
            int maxPerRow = Math.min(count, (i + 1) * 4);
            for (int j = i * 4; j < maxPerRow; j++) {

                final CategoryBean.ItemBean itemBean = categoryBean.subCategories.get(j);

                LayoutInflater inflater = LayoutInflater.from(getContext());
                View childItemLayout = inflater.inflate(R.layout.wdb_category_local_item, null);
                WdImageView icon = (WdImageView) childItemLayout.findViewById(R.id.cate_local_item_image);
                TextView tvName = (TextView) childItemLayout.findViewById(R.id.cate_local_item_name);

                ImageFetcher.load(icon, itemBean.pic);
                tvName.setText(itemBean.name);
                childItemLayout.setOnClickListener(new LocalItemClickListener(this, itemBean));

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                // Only tiles after the first in a row get the left gap, so a full row's width
                // matches the calculation in initDimensions.
                if (j != i * 4) {
                    layoutParams.leftMargin = spacing;
                } else {
                    layoutParams.leftMargin = 0;
                }

                rowLayout.addView(childItemLayout, layoutParams);
            }

            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The first row sits directly under the title margin or the top padding, so only later
            // rows add a gap.
            if (i != 0) {
                rowParams.topMargin = getResources().getDimensionPixelSize(R.dimen.wdb_dp06);
            } else {
                rowParams.topMargin = 0;
            }

            addView(rowLayout, rowParams);
        }
    }
}
