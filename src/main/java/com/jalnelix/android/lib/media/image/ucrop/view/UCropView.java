package com.jalnelix.android.lib.media.image.ucrop.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalnelix.android.lib.media.image.ucrop.model.SavedCropInfo;
import com.jalnelix.android.lib.media.imagebox.R;

import melrelor.crop.job;

/**
 * The crop area: the gesture picture with the crop frame over it. The frame is laid out from the
 * picture's target ratio and stays inside the picture's bounds; the picture follows the frame.
 */
public class UCropView extends FrameLayout {

    private final GestureCropImageView cropImageView;
    private final OverlayView overlayView;

    public UCropView(Context context) {
        this(context, null);
    }

    public UCropView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UCropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        cropImageView = new GestureCropImageView(context);
        overlayView = new OverlayView(context);
        addView(cropImageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(overlayView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ucrop_UCropView);
        overlayView.applyStyledAttributes(a);
        a.recycle();

        cropImageView.setCropBoundsChangeListener(overlayView::setTargetAspectRatio);
        overlayView.setOverlayViewChangeListener(new job() {
            @Override
            public void onCropRectUpdated(RectF cropRect, boolean reset) {
                cropImageView.setCropRect(cropRect);
            }

            @Override
            public void onCropRectAnimationEnd() {
                cropImageView.setImageToWrapCropBounds();
            }
        });
        overlayView.setCropViewDelegate(cropImageView::getImageBounds);
    }

    public GestureCropImageView getCropImageView() {
        return cropImageView;
    }

    public OverlayView getOverlayView() {
        return overlayView;
    }

    /**
     * Puts the picture back at the saved scale and offset.
     */
    public void applyCropInfo(SavedCropInfo cropInfo) {
        if (cropInfo != null) {
            cropImageView.applyTransform(cropInfo.getImageScaleSize(), cropInfo.getTranslateX(), cropInfo.getTranslateY());
        }
    }

    public void restoreCropInfo(SavedCropInfo cropInfo) {
        applyCropInfo(cropInfo);
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }
}
