/*
 * Shows a category's subcategories as a two-column grid of inflated cards, each with an image, a
 * name and a description. The base constructor calls initDimensions once to fix the card width.
 * setCategory calls renderCategories only for a new non-empty category. Each render discards the
 * old children and adds an optional title row, then one horizontal row per pair of cards.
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

public class CategoryAllView extends CategoryBaseView {

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public CategoryAllView(Context context) {
        super(context);
    }

    /**
     * These fields have no initializer, and that matters: initDimensions assigns them from inside
     * the superclass constructor, and any initializer here would run afterwards and overwrite the
     * values.
     */
    private int spacing;
    private int itemWidth;

    @Override
    protected void initDimensions() {
        spacing = getResources().getDimensionPixelSize(R.dimen.wdb_dp01_2);
        // Two columns share the width left after both side paddings and one gap. For example,
        // screen 1080, padding 12 and spacing 6 give (1080 - 24 - 6) / 2 = 525, and integer
        // division can leave a pixel unused. This relies on padding having been set by the base
        // init first.
        itemWidth = (AppUtil.getScreenWidth(getContext()) - 2 * padding - 1 * spacing) / 2;
    }

    @Override
    protected void renderCategories(CategoryBean categoryBean) {
        // remove previous views
        if (getChildCount() > 0) {
            removeAllViews();
        }

        // With a name, the title's top margin provides the space above the grid, so the top
        // padding is zero; without a name, a top padding replaces it.
        if (!TextUtils.isEmpty(categoryBean.name)) {
            setPadding(padding, 0, padding, 0);
            // category parent name
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflating with a null parent ignores the layout's root layout attributes, so
            // explicit params are passed to addView.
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
        // This is the ceiling of count / 2, so 5 items give 3 rows; setCategory only calls this
        // with at least one item.
        int rows = count % 2 == 0 ? count / 2 : count / 2 + 1;
        for (int i = 0; i < rows; i++) {
            LinearLayout rowLayout = new LinearLayout(getContext());
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            // Row i covers indexes from 2i up to, but excluding, min(count, 2i + 2), so with 5
            // items the last row holds only index 4.
            int maxPerRow = Math.min(count, (i + 1) * 2);
            for (int j = i * 2; j < maxPerRow; j++) {

                final CategoryBean.ItemBean itemBean = categoryBean.subCategories.get(j);

                LayoutInflater inflater = LayoutInflater.from(getContext());
                View childItemLayout = inflater.inflate(R.layout.wdb_category_all_item, null);
                WdImageView icon = (WdImageView) childItemLayout.findViewById(R.id.cate_all_item_image);
                TextView tvName = (TextView) childItemLayout.findViewById(R.id.cate_all_item_name);
                TextView tvDesc = (TextView) childItemLayout.findViewById(R.id.cate_all_item_desc);

                ImageFetcher.load(icon, itemBean.pic);
                tvName.setText(itemBean.name);
                tvDesc.setText(itemBean.desc);
                childItemLayout.setOnClickListener(new AllItemClickListener(this, itemBean));

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                // Only the second card in a row gets a left gap, so two cards plus one spacing
                // fill the width computed in initDimensions.
                if (j != i * 2) {
                    layoutParams.leftMargin = spacing;
                } else {
                    layoutParams.leftMargin = 0;
                }

                rowLayout.addView(childItemLayout, layoutParams);
            }

            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Every row, the last included, gets a bottom gap equal to the column spacing.
            rowParams.bottomMargin = spacing;

            addView(rowLayout, rowParams);
        }
    }
}
