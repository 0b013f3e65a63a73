/*
 * Image view that sizes itself to the loaded image. onMeasure records the width and height measure
 * modes of the latest measure pass. showImgWithUri attaches a listener that calls resizeToImage on
 * both intermediate and final image sets. resizeToImage uses the recorded modes to pick which
 * sides may change. A side that is not exact takes the image's pixel size or becomes wrap-content
 * with the image's aspect ratio.
 */
package com.qualator.wdimage.imagelib.view;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * A {@link WdImageView} that resizes itself by the loaded image's size.
 */
@Deprecated
public class AutoResizeImageView extends WdImageView {
    /**
     * Before the first measure both are 0, which equals MeasureSpec.UNSPECIFIED and counts as not
     * exact.
     */
    private int widthMode;
    private int heightMode;

    public AutoResizeImageView(Context context) {
        super(context);
    }

    public AutoResizeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoResizeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void showImgWithUri(Uri uri, int width, int height) {
        // Both intermediate and final images trigger a resize, so a progressive load can resize
        // the view more than once.
        showImgWithUri(uri, "", width, height, null, new BaseControllerListener() {
            @Override
            public void onIntermediateImageSet(String id, Object imageInfo) {
                onImageInfo(id, (ImageInfo) imageInfo);
            }

            @Override
            public void onFinalImageSet(
                    String id,
                    Object imageInfo,
                    Animatable animatable) {
                onFinalImageInfo(id, (ImageInfo)imageInfo, animatable);
            }

            public void onImageInfo(String id, ImageInfo imageInfo) {
                AutoResizeImageView.this.resizeToImage(imageInfo);
            }

            public void onFinalImageInfo(String id, ImageInfo imageInfo, Animatable animatable) {
                AutoResizeImageView.this.resizeToImage(imageInfo);
            }
        });
    }

    void resizeToImage(ImageInfo info) {
        if (info != null) {
            // Neither side exact: the layout params take the image's pixel size, for example 800
            // by 400, and a layout pass is requested. When both sides are exact, none of the
            // branches runs and nothing changes.
            if (widthMode != MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
                getLayoutParams().width = info.getWidth();
                getLayoutParams().height = info.getHeight();
                requestLayout();
            } else if (widthMode != MeasureSpec.EXACTLY) {
                getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                setAspectRatio((float)info.getWidth()/info.getHeight());
            } else if (heightMode != MeasureSpec.EXACTLY) {
                getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                setAspectRatio((float)info.getWidth()/info.getHeight());
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The modes are stored before super.onMeasure, so the next resizeToImage sees this pass's
        // constraints.
        widthMode = MeasureSpec.getMode(widthMeasureSpec);
        heightMode = MeasureSpec.getMode(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
