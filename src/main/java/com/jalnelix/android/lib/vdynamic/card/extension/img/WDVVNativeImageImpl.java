package com.jalnelix.android.lib.vdynamic.card.extension.img;

import android.content.Context;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tmall.wireless.vaf.virtualview.core.IView;

/**
 * The native Fresco view behind a WDVVNativeImage: it measures and lays itself out as the
 * virtual-view tree asks, and carries the corner and circle rounding.
 */
public class WDVVNativeImageImpl extends SimpleDraweeView implements IView {

    public WDVVNativeImageImpl(Context context) {
        super(context);
    }

    public void setCornersRadius(float radius) {
        setRounding(RoundingParams.fromCornersRadius(radius));
    }

    public void setCornersRadius(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        setRounding(RoundingParams.fromCornersRadii(topLeft, topRight, bottomRight, bottomLeft));
    }

    public void setRoundAsCircle(int borderColor, int borderWidth) {
        RoundingParams params = RoundingParams.asCircle();
        if (borderWidth > 0) {
            params.setBorder(borderColor, borderWidth);
        }
        setRounding(params);
    }

    public void setActualImageScaleType(ScalingUtils.ScaleType scaleType) {
        getHierarchy().setActualImageScaleType(scaleType);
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
