package framework.rect;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;

/**
 * Rectangles of the template editor, in the coordinates of the view's parent (like
 * {@link View#getHitRect}).
 */
public final class RectUtil {

    private RectUtil() {
    }

    public static RectF convertRect(Rect rect) {
        if (rect == null) {
            return new RectF();
        }
        return new RectF(rect.left, rect.top, rect.right, rect.bottom);
    }

    /**
     * Where the bitmap shows inside the view: scaled to fit the view, kept in proportion, and
     * placed by the view's scale type (FIT_START top-left, FIT_END bottom-right, otherwise
     * centred). With no bitmap (or an empty one or view) the view's own rectangle is returned.
     */
    public static RectF convertRect(Bitmap bitmap, View view) {
        Rect hit = new Rect();
        view.getHitRect(hit);
        RectF viewRect = convertRect(hit);
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0
                || viewRect.width() <= 0 || viewRect.height() <= 0) {
            return viewRect;
        }
        float scale = Math.min(viewRect.width() / bitmap.getWidth(), viewRect.height() / bitmap.getHeight());
        float width = bitmap.getWidth() * scale;
        float height = bitmap.getHeight() * scale;
        float left;
        float top;
        ImageView.ScaleType type = view instanceof ImageView ? ((ImageView) view).getScaleType() : null;
        if (type == ImageView.ScaleType.FIT_START) {
            left = viewRect.left;
            top = viewRect.top;
        } else if (type == ImageView.ScaleType.FIT_END) {
            left = viewRect.right - width;
            top = viewRect.bottom - height;
        } else {
            left = viewRect.left + (viewRect.width() - width) / 2f;
            top = viewRect.top + (viewRect.height() - height) / 2f;
        }
        return new RectF(left, top, left + width, top + height);
    }
}
