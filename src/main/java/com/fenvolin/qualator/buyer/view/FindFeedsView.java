/*
 * Lays out a section's items as a two-column grid of images, optionally headed by a title block.
 * computeLayoutSizes derives the gap and the column width from the screen width. renderSection
 * uses those values each time it rebuilds all children from a FindSection, so the sizes must be
 * computed before any render. Each image's height follows its item's image ratio, so rows can
 * differ in height.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.FindItem;
import com.fenvolin.qualator.buyer.model.FindSection;
import com.fenvolin.qualator.buyer.util.AppUtil;

/**
 * 发现页动态区域
 *
 */
public class FindFeedsView extends FindBaseView {

    /**
     * Gap in pixels between the two columns and between rows.
     */
    private int itemSpacing;
    /**
     * Width of one column: the screen width minus both side paddings and one gap, halved with
     * integer division. Example: width 1080, padding 30 and gap 20 give (1080 - 60 - 20) / 2 =
     * 500.
     */
    private int itemWidth;

    public FindFeedsView(Context context) {
        super(context);
    }

    @Override
    protected void computeLayoutSizes() {
        itemSpacing = getResources().getDimensionPixelSize(2131099685);
        itemWidth = (AppUtil.getScreenWidth(getContext()) - horizontalPadding * 2 - itemSpacing * 1) / 2;
    }

    @Override
    protected void renderSection(FindSection section) {
        // Rebuilding from scratch keeps a repeated render from stacking new rows under the old
        // ones.
        if(this.getChildCount() > 0) {
            this.removeAllViews();
        }
        // With a title, the top padding is zero because the title block brings its own top margin.
        // Without one, margin_large is used as the top padding instead.
        if(!TextUtils.isEmpty(section.title)) {
            this.setPadding(horizontalPadding, 0, horizontalPadding, 0);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_common_section_title, null);
            TextView title = view.findViewById(2131297086);
            title.setText(section.title);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.topMargin = getResources().getDimensionPixelSize(R.dimen.margin_super_large);
            params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.margin_large);
            this.addView(view, params);
        } else {
            this.setPadding(horizontalPadding,
                    getResources().getDimensionPixelSize(R.dimen.margin_large), horizontalPadding, 0);
        }
        int itemCount = section.items.size();
        // Ceiling of itemCount / 2: 5 items give 3 rows, 4 give 2, and an empty list gives none.
        int rowCount = (itemCount % 2 == 0) ? itemCount / 2 : itemCount / 2 + 1;
        for (int i = 0; i < rowCount; i++) {
            LinearLayout lineLayout = new LinearLayout(getContext());
            lineLayout.setOrientation(LinearLayout.HORIZONTAL);
            int startIndex = i * 2;
            // The end index is clamped to itemCount, so an odd count leaves a single item in the
            // last row.
            int endIndex = Math.min(itemCount, (i + 1) * 2);
            for (int j = startIndex; j < endIndex; j++) {
                final FindItem findItem = (FindItem) section.items.get(j);
                Drawable placeholderDrawable = getResources().getDrawable(R.drawable.default_image_bg);
                // Loading and failure both show the same placeholder stretched to fill the cell,
                // while the real image is center-cropped.
                GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                        .setPlaceholderImage(placeholderDrawable, ScalingUtils.ScaleType.FIT_XY)
                        .setFailureImage(placeholderDrawable, ScalingUtils.ScaleType.FIT_XY)
                        .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP).build();
                SimpleDraweeView imageView = new SimpleDraweeView(getContext(), hierarchy);
                final int index = j;
                imageView.setOnClickListener(new FeedItemClickListener(this, findItem, index));

                // A ratio of zero is replaced by 0.6 and written back into the item, so later
                // reads of that item also see 0.6.
                if(findItem.imageRatio == 0) {
                    findItem.imageRatio = 0.6f;
                }
                // Height is width times ratio, rounded to the nearest pixel: 500 * 0.6 + 0.5 =
                // 300.5, truncated to 300.
                int imgHeight = (int) (itemWidth * findItem.imageRatio + 0.5f);
                LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(itemWidth, imgHeight);
                // Only the second cell of a row gets a left gap; the first sits flush with the
                // padding.
                if (j != i * 2) {
                    itemParams.leftMargin = itemSpacing;
                } else {
                    itemParams.leftMargin = 0;
                }
                lineLayout.addView(imageView, itemParams);
                // The loader gets the same ratio that sized the view.
                ImageFetcher.load(imageView, findItem.imageUrl, findItem.imageRatio);
            }
            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Rows after the first are separated by itemSpacing as a top margin.
            if (i != 0) {
                lineParams.topMargin = itemSpacing;
            } else {
                lineParams.topMargin = 0;
            }
            this.addView(lineLayout, lineParams);
        }
    }

}
