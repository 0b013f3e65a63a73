/*
 * Stacks a zoomable image view and a border overlay, both filling this layout, and forwards calls
 * to them. The border view is added second, so it is drawn on top of the image. setImage passes
 * one aspect ratio to both children, so the drawn frame and the cropped region use the same shape.
 * lock and unlock change the overlay's mask colour and call the image view's matching method
 * together, and cropping itself is done by CropZoomableImageView.
 */
package com.fenvolin.qualator.buyer.image.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class CropImageLayout extends RelativeLayout {

    public final static int DEFAULT_OUTPUT_WIDTH = 960;

    /**
     * Used by setImage in place of any ratio of zero or less.
     */
    public final static float DEFAULT_ASPECT_RATIO = 0.75f;

    private CropZoomableImageView zoomableImageView;
    private CropImageBorderView borderView;

    public CropImageLayout(Context context) {
        this(context, null);
    }

    public CropImageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // 设置图片显示和裁剪边框
        zoomableImageView = new CropZoomableImageView(context);
        borderView = new CropImageBorderView(context);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(zoomableImageView, layoutParams);
        // Draw order follows insertion order, so this overlay paints above the image.
        addView(borderView, layoutParams);
    }

    public void setOnChangeBackgroundListener(CropZoomableImageView.OnChangeBackgroundListener onChangeBackgroundListener) {
        this.zoomableImageView.setOnChangeBackgroundListener(onChangeBackgroundListener);
    }

    /**
     * 锁定选框
     */
    public void lock() {
        borderView.lockMask();
        zoomableImageView.lock();
    }

    /**
     * 解锁选框
     */
    public void unlock() {
        borderView.unlockMask();
        zoomableImageView.unlock();
    }

    /**
     * 获取裁剪后的图片
     *
     * @return 裁剪后的图片
     */
    public Bitmap getCroppedBitmap() {
        // Returns the image view's result unchanged.
        return zoomableImageView.getCroppedBitmap();
    }

    /**
     * 设置图片
     * @param bm 图片
     * @param aspectRatio 宽高比
     * @param outputWidth 输出宽度
     */
    public void setImage(Bitmap bm, float aspectRatio, int outputWidth){
        // A ratio of zero or less would give a frame with no height or a negative height. It is
        // replaced before it reaches either child, so both still agree on the shape.
        if(aspectRatio <= 0)
            aspectRatio = DEFAULT_ASPECT_RATIO;
        borderView.setAspectRatio(aspectRatio);
        zoomableImageView.setImage(bm, aspectRatio, outputWidth);
    }
}
