/*
 * Shows one of two stacked remote images as a pager tab. The selected image shows while its page
 * is selected and the common image otherwise, and only their visibility is swapped. The
 * constructor stores both URLs before inflating, because initViews reads them to size and load the
 * views. Through the MeasurablePagerItem getters the view reports a content box: a fixed 21dp-high
 * area centered in the view, whose width follows the common image's ratio.
 */
package com.jalnelix.android.wdb.homepage.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.WDBImageRadioUtils;
import com.jalnelix.android.wdb.homepage.R;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class SimplePagerImageView extends FrameLayout implements MeasurablePagerItem {

    private WdImageView selectedImageView;
    private WdImageView commonImageView;
    private String selectedImageUrl;
    private String commonImageUrl;
    private int contentWidth;
    private int contentHeight;

    public SimplePagerImageView(@NonNull Context context, String selectedImageUrl, String commonImageUrl) {
        super(context);
        this.selectedImageUrl = selectedImageUrl;
        this.commonImageUrl = commonImageUrl;
        initViews(context);
    }

    private void initViews(@NonNull Context context) {
        View.inflate(context, R.layout.wdb_homepage_image_indicator, this);
        selectedImageView = findViewById(R.id.img_selected);
        commonImageView = findViewById(R.id.img_common);

        contentHeight = AppUtil.DensityUtil.dip2px(context, 21.0f);
        // The helper's ratio is inverted before use, so a returned 0.5 makes the content twice as
        // wide as it is tall: 42px wide for a 21px height. The value 0.31f is passed through as
        // the helper's second argument.
        float imageRatio = 1.0f / WDBImageRadioUtils.getImageRatio(commonImageUrl, 0.31f);
        contentWidth = (int) (contentHeight * imageRatio);

        selectedImageView.setAspectRatio(1.0f / WDBImageRadioUtils.getImageRatio(selectedImageUrl, 0.31f));
        selectedImageView.load(selectedImageUrl);

        commonImageView.setAspectRatio(imageRatio);
        commonImageView.load(commonImageUrl);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        // INVISIBLE rather than GONE keeps the hidden image laid out, so the frame's size does not
        // change when the two swap.
        selectedImageView.setVisibility(VISIBLE);
        commonImageView.setVisibility(INVISIBLE);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        commonImageView.setVisibility(VISIBLE);
        selectedImageView.setVisibility(INVISIBLE);
    }

    /**
     * Left empty: the images switch only on select and deselect, not while a scroll is in
     * progress.
     */
    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {

    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {

    }

    @Override
    public int getContentLeft() {
        // Left and right add getLeft(), so they are in the parent's coordinates, while top and
        // bottom are relative to this view. Example: left 100, width 80 and content width 40 give
        // 120 to 160.
        return getLeft() + getWidth() / 2 - contentWidth / 2;
    }

    @Override
    public int getContentTop() {
        return getHeight() / 2 - contentHeight / 2;
    }

    @Override
    public int getContentRight() {
        return getLeft() + getWidth() / 2 + contentWidth / 2;
    }

    @Override
    public int getContentBottom() {
        return getHeight() / 2 + contentHeight / 2;
    }
}
