package com.jalnelix.android.lib.vdynamic.card.extension.img;

import android.content.Context;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tmall.wireless.vaf.virtualview.core.IView;

/**
 * The Fresco view a WDVVNativeImage draws into: it loads the image, takes the scale type and the
 * rounding of the virtual view, and measures and lays out as the virtual layout asks.
 */
public class WDVVNativeImageImpl extends SimpleDraweeView implements IView {

    public WDVVNativeImageImpl(Context context) {
        super(context);
    }

    public void setActualImageScaleType(ScalingUtils.ScaleType scaleType) {
        getHierarchy().setActualImageScaleType(scaleType);
    }

    /** One radius for all four corners. */
    public void setCornersRadius(float radius) {
        setRounding(RoundingParams.fromCornersRadius(radius));
    }

    /** Corner radii in the order top left, top right, bottom right, bottom left. */
    public void setCornersRadius(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        setRounding(RoundingParams.fromCornersRadii(topLeft, topRight, bottomRight, bottomLeft));
    }

    /** Draws the image as a circle with a border of that colour and width. */
    public void setRoundAsCircle(int borderColor, float borderWidth) {
        RoundingParams params = RoundingParams.asCircle();
        params.setBorder(borderColor, borderWidth);
        setRounding(params);
    }

    private void setRounding(RoundingParams params) {
        getHierarchy().setRoundingParams(params);
    }

    @Override
    public void measureComponent(int widthMeasureSpec, int heightMeasureSpec) {
        measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void comLayout(int l, int t, int r, int b) {
        layout(l, t, r, b);
    }

    @Override
    public void onComMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onComLayout(boolean changed, int l, int t, int r, int b) {
        onLayout(changed, l, t, r, b);
    }

    @Override
    public int getComMeasuredWidth() {
        return getMeasuredWidth();
    }

    @Override
    public int getComMeasuredHeight() {
        return getMeasuredHeight();
    }
}
