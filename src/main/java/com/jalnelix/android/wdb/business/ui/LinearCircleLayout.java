/*
 * Shows a horizontal row of circular image icons loaded from URLs, each sliding over the one
 * before it, and can end the row with a fixed "more" icon. The settings (size, border, overlap,
 * icon cap, more flag) are only read when setData rebuilds the children, so they must be set
 * before calling it.
 */
package com.jalnelix.android.wdb.business.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.jalnelix.android.wdb.business.ui.util.ScreenUtils;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.List;

public class LinearCircleLayout extends LinearLayout {

    /**
     * Icon cap, replaced for this and every later call by the two-argument setData.
     */
    private int MAX_ICON = 6;
    /**
     * In dp; converted to px for each icon when setData builds its layout params.
     */
    private int iconSize = 18;
    private int borderColor = Color.parseColor("#EEEEEE");
    private int borderWidth = 1;
    /** How far, in px, each icon slides over the one before it. */
    private int overlaySize = 7;
    private boolean showMoreIcon = true;

    public LinearCircleLayout(Context context) {
        this(context, null);
    }

    public LinearCircleLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinearCircleLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public int getIconSize() {
        return iconSize;
    }

    public void setIconSize(int iconSize) {
        this.iconSize = iconSize;
    }

    public void setBorder(int color, int width) {
        this.borderColor = color;
        this.borderWidth = width;
    }

    public void setOverlaySize(int overlaySize) {
        this.overlaySize = overlaySize;
    }

    /** Without the "more" icon a full row shows MAX_ICON plain icons. */
    public void setShowMoreIcon(boolean showMoreIcon) {
        this.showMoreIcon = showMoreIcon;
    }

    public void setData(List<String> iconUrl, int maxIcon) {
        MAX_ICON = maxIcon;
        setData(iconUrl);
    }

    /**
     * A null list leaves the current icons and visibility untouched; an empty one clears the row
     * and hides it.
     */
    public void setData(List<String> iconUrl) {
        if (iconUrl != null) {
            if (iconUrl.size() <= 0) {
                setVisibility(GONE);
            } else {
                setVisibility(VISIBLE);
            }
            // Every call rebuilds the row from scratch, so earlier icons do not linger.
            removeAllViews();
            int currentCount = Math.min(iconUrl.size(), MAX_ICON);
            // With the cap at 6 and showMoreIcon set, six or more URLs give five URL icons plus
            // the "more" icon in the last slot, while five URLs give five plain icons; a cap of 1
            // with any URL shows only the "more" icon.
            boolean needMore = showMoreIcon && iconUrl.size() >= MAX_ICON;
            for (int i = 0; i < currentCount; i++) {
                WdImageView imageView = new WdImageView(getContext());
                if (needMore && i == currentCount - 1) {
                    imageView.load(R.drawable.wdb_ui_linear_circle_more);
                } else {
                    imageView.load(iconUrl.get(i));
                }
                // The border is applied to the "more" icon as well.
                imageView.setRoundAsCircle(borderColor, borderWidth);
                LayoutParams layoutParams = new LayoutParams(ScreenUtils.dp2px(getContext(), iconSize), ScreenUtils.dp2px(getContext(), iconSize));
                if (i == 0) {
                    layoutParams.setMargins(0,0,0,0);
                } else if (i == currentCount-1){
                    // The negative left margin (7px unless set) overlaps the previous icon, and only the last icon gets
                    // an 18px right margin.
                    layoutParams.setMargins(-overlaySize,0,18,0);
                }else{
                    layoutParams.setMargins(-overlaySize,0,0,0);
                }
                imageView.setLayoutParams(layoutParams);
                addView(imageView);
            }
            invalidate();
        }
    }
}
