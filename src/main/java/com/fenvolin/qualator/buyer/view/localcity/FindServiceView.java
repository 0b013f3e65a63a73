/*
 * Lays the panel's services out as a two-column grid of cards, each with image, name and
 * description. setupViews computes a fixed card width and sets the grey background and padding on
 * three sides. bindPanel rebuilds the grid each call, one horizontal row per pair, with a gap
 * between the two cards of a row and between rows.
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

public class FindServiceView extends FindBaseView {
    private int itemWidth;
    private int spacing;

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public FindServiceView(Context context) {
        super(context);
    }

    @Override
    protected void setupViews() {
        // Card width is the screen minus both side paddings and the single gap, halved; the base
        // padding is already set because initView runs before setupViews.
        spacing = getResources().getDimensionPixelSize(R.dimen.wdb_dp02);
        // two items per line
        itemWidth = (AppUtil.getScreenWidth(getContext()) - padding * 2 - spacing * 1) / 2;
        // Adds top padding here; the bottom stays 0.
        setPadding(padding, padding, padding, 0);
        setBackgroundColor(getResources().getColor(R.color.wdb_background));

    }

    @Override
    protected void bindPanel(Panel panel) {
        if (getChildCount() > 0) {
            removeAllViews();
        }
        int size = panel.getList().size();
        // Rounds up: 5 items give 3 rows, 4 give 2.
        int lineCount = size % 2 == 0 ? (size / 2) : (size / 2 + 1);
        for (int line = 0; line < lineCount; line++) {

            LinearLayout lineLayout = new LinearLayout(getContext());

            lineLayout.setOrientation(LinearLayout.HORIZONTAL);
            // End index for the row, capped at size; for 5 items row 2 holds only index 4.
            int maxCount = (line + 1) * 2 < size ? (line + 1) * 2 : size;
            for (int i = line * 2; i < maxCount; i++) {
                Atom atom = panel.getList().get(i);
                View service = LayoutInflater.from(getContext()).inflate(R.layout.wdb_find_service_item, null);
                WdImageView imageView = service.findViewById(R.id.find_service_item_image);
                TextView nameView = service.findViewById(R.id.find_service_item_name);
                TextView descTextView = service.findViewById(R.id.find_service_item_desc);
                ImageFetcher.load(imageView, atom.getBackgroundPic());
                nameView.setText(atom.getName());
                descTextView.setText(atom.getDescription());
                service.setOnClickListener(new ServiceClickListener(this, atom));

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT);
                // a lone last item spans the whole line
                if (i == size - 1 && size % 2 != 0) {
                    // Two widths plus the gap fill the row exactly, so an odd last card lines up
                    // with both columns above; for 5 items this applies to index 4 only.
                    params.width = itemWidth * 2 + spacing;
                }
                params.gravity = Gravity.CENTER;
                if (i != line * 2) {
                    params.leftMargin = spacing;
                } else {
                    params.leftMargin = 0;
                }
                lineLayout.addView(service, params);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // The first row gets no top margin because the view's top padding already separates
            // it.
            if (line != 0) {
                layoutParams.topMargin = spacing;
            } else {
                layoutParams.topMargin = 0;
            }
            addView(lineLayout, layoutParams);
        }

    }
}
