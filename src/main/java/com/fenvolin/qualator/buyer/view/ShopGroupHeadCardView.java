/*
 * Once the card knows its own height, it resizes its parent and a space view inside that parent.
 * The parent gets the full screen width and a height of that width times heightRatio, plus half
 * the card's height. The space view is set to that same half height. The spaceAdjusted flag stops
 * this from running again after it succeeds.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.util.AppUtil;

public class ShopGroupHeadCardView extends LinearLayout {

    private float heightRatio = 0.5f;
    public boolean spaceAdjusted = false;

    public ShopGroupHeadCardView(Context context) {
        super(context);
    }

    public ShopGroupHeadCardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ShopGroupHeadCardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (!spaceAdjusted) {
            View root = (View) getParent();
            // Example: a screen width of 1080 and a ratio of 0.5 give (int)(540 + 0.5) = 540. A
            // card 200 high adds 100, so the parent becomes 1080 by 640.
            LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(AppUtil.getScreenWidth(getContext()),
                    (int) ((AppUtil.getScreenWidth(getContext()) * heightRatio) + 0.5));
            rootParams.height += h/2;
            root.setLayoutParams(rootParams);

            View space = root.findViewById(R.id.space);
            if(space != null) {
                // The cast assumes the space view sits in a RelativeLayout. When it has no params
                // yet, new ones pin it to the parent's bottom.
                RelativeLayout.LayoutParams spaceLp = (RelativeLayout.LayoutParams)space.getLayoutParams();
                if(spaceLp == null) {
                    spaceLp = new RelativeLayout.LayoutParams(rootParams.width, h / 2);
                    spaceLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                } else {
                    spaceLp.height = h / 2;
                }

                space.setLayoutParams(spaceLp);
                space.setVisibility(VISIBLE);
                // The flag is set only when the space view is found, so without one the parent is
                // resized again on each size change. Because the flag is public, callers can clear
                // it to force another pass.
                spaceAdjusted = true;
            }
        }
    }
}
