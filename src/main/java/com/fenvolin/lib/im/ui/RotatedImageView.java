/*
 * An image view that rotates a bitmap before showing it, when its tag is a path to an existing
 * file. The rotation comes from that file through UrlRatioUtils.
 */
package com.fenvolin.lib.im.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fenvolin.lib.im.util.others.UrlRatioUtils;

import java.io.File;

public class RotatedImageView extends ImageView {
    public RotatedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotatedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        Bitmap bm = bitmap;
        Object tag = getTag();
        // With no String tag, a missing file, or a null bitmap, the bitmap is shown unchanged.
        if (tag != null && tag instanceof String){
            File f = new File((String) tag);
            if (bitmap != null && f.exists()){
                int orientation = UrlRatioUtils.getImageRotation((String) tag);
                bm = UrlRatioUtils.rotateBitmap(bitmap, bitmap.getWidth(), orientation, false);
            }
        }
        super.setImageBitmap(bm);
    }


}
