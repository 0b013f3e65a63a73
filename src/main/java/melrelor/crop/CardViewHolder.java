package melrelor.crop;

import android.graphics.RectF;

/**
 * Hands the crop frame the rect it must stay inside: the picture's bounds on screen.
 */
public interface CardViewHolder {
    RectF getBounds();
}
