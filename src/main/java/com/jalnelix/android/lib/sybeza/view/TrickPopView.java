/*
 * Lays out the trick icon as a small corner badge: a 70 dp square picture anchored to the
 * bottom-right of the parent, with a 21 dp close button stacked above it on the right edge.
 * Everything happens in onInitView, which the base constructor calls, so the constructors only
 * pass their arguments on.
 */
package com.jalnelix.android.lib.sybeza.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalnelix.android.lib.sybeza.R;
import com.jalnelix.android.wdb.business.tool.AppUtil;

/**
 * pop窗口显示
 */
public class TrickPopView extends TrickImageView {
    public TrickPopView(Context context) {
        super(context);
    }

    public TrickPopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrickPopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TrickPopView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onInitView() {
        // Each dimension comes from AppUtil.DensityUtil.dip2px applied to a dp value.
        LayoutParams imageLayoutParams = new LayoutParams(AppUtil.DensityUtil.dip2px(getContext(), 70f), AppUtil.DensityUtil.dip2px(getContext(), 70f));
        LayoutParams closeLayoutParams = new LayoutParams(AppUtil.DensityUtil.dip2px(getContext(), 21f), AppUtil.DensityUtil.dip2px(getContext(), 21f));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The id must be set before the close button's ABOVE rule reads it through getId;
        // otherwise getId returns View.NO_ID and the close button has no anchor.
        imageView.setId(R.id.wdb_sybeza_pop_window);

        imageLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        imageLayoutParams.addRule(ALIGN_PARENT_RIGHT);
        // 12 dp from the right edge and 60 dp above the bottom edge.
        imageLayoutParams.setMargins(0, 0, AppUtil.DensityUtil.dip2px(getContext(), 12f), AppUtil.DensityUtil.dip2px(getContext(), 60f));

        closeLayoutParams.addRule(ABOVE, imageView.getId());
        closeLayoutParams.addRule(ALIGN_PARENT_RIGHT);
        // The right margin matches the picture's 12 dp so both line up, and the 16 dp bottom
        // margin is the gap above the picture.
        closeLayoutParams.setMargins(0, 0, AppUtil.DensityUtil.dip2px(getContext(), 12f), AppUtil.DensityUtil.dip2px(getContext(), 16f));

        // Adding the picture first puts the close button later in drawing order, so the close
        // button draws on top if the two overlap.
        addView(imageView, imageLayoutParams);
        addView(closeView, closeLayoutParams);
    }
}
