/*
 * Lays the panel's categories out as a grid of image tiles, four to a row. setupViews computes a
 * fixed tile width from the screen width once. bindPanel rebuilds the grid on each call, adding
 * one horizontal LinearLayout per row, with every tile the same width and a gap before each tile
 * but the first.
 */
package com.fenvolin.qualator.buyer.view.localcity;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.citypage.Atom;
import com.fenvolin.qualator.buyer.model.citypage.Panel;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class FindCategoryView2 extends FindBaseView {
    private int itemWidth;
    private int itemSpacing;

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public FindCategoryView2(Context context) {
        super(context);
    }

    @Override
    protected void setupViews() {
        // Tile width is the screen minus the base side padding on both sides and three gaps,
        // divided by four; a 1080 px screen with padding 24 and spacing 12 gives (1080 - 48 - 36)
        // / 4 = 249.
        itemSpacing = getResources().getDimensionPixelSize(R.dimen.wdb_dp02);
        // four items per line
        itemWidth = (AppUtil.getScreenWidth(getContext()) - padding * 2 - itemSpacing * 3) / 4;
    }

    @Override
    protected void bindPanel(Panel panel) {
        if (this.getChildCount() > 0) {
            this.removeAllViews();
        }
        int size = panel.getList().size();
        // Rounds up: 6 items give 2 rows, 8 give 2, 9 give 3.
        int lineCount = size % 4 == 0 ? size / 4 : (size / 4 + 1);
        for (int line = 0; line < lineCount; line++) {
            LinearLayout lineLayout = new LinearLayout(getContext());
            lineLayout.setOrientation(HORIZONTAL);
            // End index of this row, capped at the list size; for 6 items row 1 covers indexes 4
            // and 5.
            int maxCount = (line + 1) * 4 < size ? (line + 1) * 4 : size;
            for (int i = line * 4; i < maxCount; i++) {
                Atom atom = panel.getList().get(i);
                View category = LayoutInflater.from(getContext()).inflate(R.layout.wdb_find_cate_image_item, null);
                WdImageView imageView = category.findViewById(R.id.find_cate_image_item_image);
                TextView nameTextView = category.findViewById(R.id.find_cate_image_item_name);
                ImageFetcher.load(imageView, atom.getBackgroundPic());
                nameTextView.setText(atom.getName());
                category.setOnClickListener(new CategoryImageClickListener(this, atom));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth,
                        LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                // Only the first tile of a row has no left margin, so n tiles use n-1 gaps,
                // matching the width calculation.
                if (i != line * 4) {
                    params.leftMargin = itemSpacing;
                } else {
                    params.leftMargin = 0;
                }
                lineLayout.addView(category, params);
            }
            // The first row gets wdb_dp06 above it, the last row padding below, and rows after the
            // first padding above; a single row gets both the dp06 top and the bottom padding.
            if (line == 0 && line == lineCount - 1) {
                lineLayout.setPadding(0, getResources().getDimensionPixelSize(R.dimen.wdb_dp06), 0, padding);
            } else if (line == 0) {
                lineLayout.setPadding(0, getResources().getDimensionPixelSize(R.dimen.wdb_dp06), 0, 0);
            } else if (line == lineCount - 1) {
                lineLayout.setPadding(0, padding, 0, padding);
            } else {
                lineLayout.setPadding(0, padding, 0, 0);
            }
            addView(lineLayout);
        }

    }
}
