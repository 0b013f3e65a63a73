/*
 * Renders a section as a three-column grid of cells, each inflated from cell_find_like with an
 * image and a title, optionally preceded by a section title. computeLayoutSizes fixes the column
 * width from the screen width, and renderSection uses it while discarding and rebuilding all
 * children on each call. Cell heights wrap their content. Every row, the last included, ends with
 * a bottom margin.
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
import com.fenvolin.qualator.buyer.model.FindItem;
import com.fenvolin.qualator.buyer.model.FindSection;
import com.fenvolin.qualator.buyer.util.AppUtil;

/**
 * 猜你喜欢分格布局等比例成员
 */
public class FindLikeView extends FindBaseView {

    private int itemSpacing;
    private int itemWidth;

    protected FindLikeView(Context context) {
        super(context);
    }

    @Override
    protected void computeLayoutSizes() {
        itemSpacing = getResources().getDimensionPixelSize(R.dimen.margin_medium);
        // Three columns share two gaps. Example: width 1080, padding 30 and gap 15 give (1080 - 60
        // - 30) / 3 = 330, and any remainder pixels are left unused.
        itemWidth = (AppUtil.getScreenWidth(getContext()) - horizontalPadding * 2 - itemSpacing * 2) / 3;
    }

    @Override
    protected void renderSection(FindSection section) {
        if(this.getChildCount() > 0) {
            this.removeAllViews();
        }
        // A title block supplies its own top margin, so the top padding is zero; without a title,
        // margin_large becomes the top padding.
        if(!TextUtils.isEmpty(section.title)) {
            this.setPadding(horizontalPadding, 0, horizontalPadding, 0);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_common_section_title, null);
            TextView title = view.findViewById(2131297086);
            title.setText(section.title);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.topMargin = getResources().getDimensionPixelSize(R.dimen.margin_super_large);
            params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.margin_large);
            this.addView(view, params);
        }else{
            this.setPadding(horizontalPadding,
                    getResources().getDimensionPixelSize(R.dimen.margin_large), horizontalPadding, 0);
        }

        int itemCount = section.items.size();
        // Ceiling of itemCount / 3: 7 items give 3 rows with one item in the last; 0 items give no
        // rows.
        int rowCount = (itemCount % 3 == 0) ? itemCount / 3 : itemCount / 3 + 1;
        for (int i = 0; i < rowCount; i++) {
            LinearLayout lineLayout = new LinearLayout(getContext());
            lineLayout.setOrientation(LinearLayout.HORIZONTAL);
            int startIndex = i * 3;
            int endIndex = Math.min(itemCount, (i + 1) * 3);
            for (int j = startIndex; j < endIndex; j++) {
                final FindItem findItem = (FindItem) section.items.get(j);
                View item = LayoutInflater.from(getContext()).inflate(R.layout.cell_find_like, null);
                SimpleDraweeView imageView = item.findViewById(2131296773);
                TextView titleView = item.findViewById(2131296774);
                // No ratio is passed here, so the image's size is left to the inflated cell
                // layout.
                ImageFetcher.load(imageView, findItem.imageUrl);
                titleView.setText(findItem.title);
                item.setOnClickListener(new LikeItemClickListener(this, findItem));
                // Fixed column width with wrapped height, centred vertically within the row.
                LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT);
                itemParams.gravity = Gravity.CENTER;
                // Only the second and third cells of a row get a left gap.
                if (j != i * 3) {
                    itemParams.leftMargin = itemSpacing;
                } else {
                    itemParams.leftMargin = 0;
                }
                lineLayout.addView(item, itemParams);
            }
            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Row spacing is a bottom margin on each row, so the last row also gets it.
            lineParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.margin_large);
            this.addView(lineLayout, lineParams);
        }
    }

}
