/*
 * Lays out a section as a two-column grid of cells on a white background, each with an avatar, a
 * title and a subtitle. computeLayoutSizes fixes the column width, padding and background.
 * renderSection clears the children and rebuilds the rows from the section on every call. When the
 * item count is odd, the last cell spans both columns.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.FindItem;
import com.fenvolin.qualator.buyer.model.FindSection;
import com.fenvolin.qualator.buyer.util.AppUtil;

/**
 * 服务成员
 */
public class FindServiceView extends FindBaseView {

    private int itemSpacing;
    private int itemWidth;

    public FindServiceView(Context context) {
        super(context);
    }

    @Override
    protected void computeLayoutSizes() {
        itemSpacing = getResources().getDimensionPixelSize(R.dimen.margin_medium);
        // Example: width 1080, padding 30 and gap 20 give (1080 - 60 - 20) / 2 = 500.
        itemWidth = (AppUtil.getScreenWidth(getContext()) - horizontalPadding * 2 - itemSpacing * 1) / 2;
        this.setPadding(horizontalPadding, horizontalPadding, horizontalPadding, 0);
        setBackgroundColor(getResources().getColor(R.color.white));
    }

    @Override
    protected void renderSection(FindSection section) {
        if(this.getChildCount() > 0) {
            this.removeAllViews();
        }

        int itemCount = section.items.size();
        // Ceiling of itemCount / 2: 5 items give 3 rows, and 0 give none.
        int rowCount = (itemCount % 2 == 0) ? itemCount / 2 : itemCount / 2 + 1;
        for (int i = 0; i < rowCount; i++) {
            LinearLayout lineLayout = new LinearLayout(getContext());
            lineLayout.setOrientation(LinearLayout.HORIZONTAL);
            int startIndex = i * 2;
            int endIndex = Math.min(itemCount, (i + 1) * 2);
            for (int j = startIndex; j < endIndex; j++) {
                final FindItem item = (FindItem) section.items.get(j);
                View cellView = LayoutInflater.from(getContext()).inflate(R.layout.cell_find_service, null);
                SimpleDraweeView avatar = cellView.findViewById(R.id.avatar);
                TextView titleView = cellView.findViewById(2131296786);
                TextView subtitleView = cellView.findViewById(2131296787);
                ImageFetcher.load(avatar, item.imageUrl);
                titleView.setText(item.title);
                subtitleView.setText(item.subtitle);
                cellView.setOnClickListener(new ServiceItemClickListener(this, item));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT);
                // The last item of an odd count sits alone in its row and is widened to two
                // columns plus the gap, e.g. 500 * 2 + 20 = 1020, the full inner width.
                if (j == itemCount - 1 && (itemCount % 2 != 0)) {
                    params.width = itemWidth * 2 + itemSpacing;
                }

                params.gravity = Gravity.CENTER;
                // Only the second cell of a row gets a left gap, so a widened last cell starts
                // flush.
                if (j != i * 2) {
                    params.leftMargin = itemSpacing;
                } else {
                    params.leftMargin = 0;
                }
                lineLayout.addView(cellView, params);
            }
            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Rows after the first are spaced by itemSpacing as a top margin.
            if (i != 0) {
                lineParams.topMargin = itemSpacing;
            } else {
                lineParams.topMargin = 0;
            }
            this.addView(lineLayout, lineParams);
        }
    }

}
