package com.fenvolin.qualator.buyer;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextureView;

/**
 * Stand-in for the phone's GPU behind a TextureView. Robolectric draws no hardware layer, so a shown TextureView never
 * has a frame to read back; here it has the frame the GPU would have composed, a plain dark-grey placeholder of the
 * size asked for.
 */
@Implements(TextureView.class)
public class GpuTextureView extends ShadowTextureView {

    @Implementation
    protected Bitmap getBitmap(int width, int height) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.DKGRAY);
        return frame;
    }
}
