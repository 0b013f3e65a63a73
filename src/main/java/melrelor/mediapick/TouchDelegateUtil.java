/*
 * Enlarges a view's touch area by giving its parent a TouchDelegate whose rectangle is the view's
 * hit rectangle grown by the given margins.
 */
package melrelor.mediapick;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

public class TouchDelegateUtil {

    public static void expandTouchArea(final View item, final int top, final int bottom, final int left, final int right) {

        View parent = (View) item.getParent();
        // Posting defers the measurement to a later message on the parent's queue, so the hit
        // rectangle reflects any layout done before then.
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                item.setEnabled(true);
                item.getHitRect(rect);
                // A top margin of 10 moves the top edge 10 px up; the parent holds one delegate,
                // so a later call replaces this one.
                rect.top -= top;
                rect.bottom += bottom;
                rect.left -= left;
                rect.right += right;
                TouchDelegate touchDelegate = new TouchDelegate(rect, item);
                if (View.class.isInstance(item.getParent())) {
                    ((View) item.getParent()).setTouchDelegate(touchDelegate);
                }

            }
        });
    }

}
