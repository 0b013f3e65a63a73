package com.jalnelix.android.lib.media.image.ui.widget.pic_template;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.jalnelix.android.lib.media.materialbox.model.ImageInfo;

/**
 * A user picture view that the user moves, scales and rotates with touches.
 */
public interface TransformablePic {

    void setPicInfo(ImageInfo image);

    void setImage(Bitmap bitmap, boolean scalable);

    void resetTransform();

    boolean interceptTouch(MotionEvent event);

    void saveTranslation();

    boolean isTranslated();

    void setLastRotation(float lastRotation);
}
