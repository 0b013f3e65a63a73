package melrelor.crop;

import android.graphics.RectF;

/**
 * A view that shows the crop frame: the frame's rect in view coordinates.
 */
public interface pendingFrame {
    RectF getCropViewRect();
}
