package melrelor.crop;

import android.graphics.RectF;

/**
 * Told when the crop frame moves: its new rect (reset tells a frame laid out anew from the aspect
 * ratio) and the end of a frame animation.
 */
public interface job {
    void onCropRectUpdated(RectF cropRect, boolean reset);

    void onCropRectAnimationEnd();
}
