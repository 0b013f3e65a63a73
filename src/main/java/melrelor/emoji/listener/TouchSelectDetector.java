/*
 * Maps touch events on a RecyclerView to the child under the finger while selection mode is on,
 * and reports them through SelectCallback. When selection is off, handleTouchEvent does nothing
 * and returns false. Otherwise it finds the child at the touch point and its position, calls back,
 * and returns true to claim the event. setSelectionEnabled also flips the static scrollable flag,
 * which all instances share, so isScrollable reflects whichever detector changed it last.
 */
package melrelor.emoji.listener;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class TouchSelectDetector {

    /**
     * 选择模式关闭时为true
     */
    private static boolean scrollable = true;

    private boolean selectionEnabled = false;

    private SelectCallback callback;

    public boolean handleTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent event) {

        if (!selectionEnabled) {
            return false;
        }

        // A touch with no child under it is reported as not selectable, with a null view and -1.
        View view = recyclerView.findChildViewUnder(event.getX(), event.getY());
        if (view == null) {
            if (callback != null) {
                callback.onTouchSelect(false, null, -1, event);
                return true;
            }
        }

        // This is the layout position, which can differ from the adapter position while adapter
        // updates are pending.
        int adapterPosition = recyclerView.getChildLayoutPosition(view);

        if (adapterPosition < 0) {
            if (callback != null) {
                callback.onTouchSelect(false, null, -1, event);
                return true;
            }
        }

        // Down/move and up/cancel both report true; the receiver tells them apart by the event's
        // action. Any other action returns false.
        if (event.getAction() == MotionEvent.ACTION_DOWN
                || event.getAction() == MotionEvent.ACTION_MOVE) {
            if (callback != null) {
                callback.onTouchSelect(true, view, adapterPosition, event);
                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {

            if (callback != null) {
                callback.onTouchSelect(true, view, adapterPosition, event);
                return true;
            }
        }

        return false;
    }

    public void setSelectionEnabled(boolean enabled) {
        selectionEnabled = enabled;
        scrollable = !enabled;

    }

    public boolean isSelectionEnabled() {
        return selectionEnabled;
    }

    /**
     * 选择模式关闭时返回true
     */
    public static boolean isScrollable() {
        return scrollable;
    }

    public static boolean isDownOrMove(MotionEvent event) {
        return event.getAction() == MotionEvent.ACTION_DOWN
                || event.getAction() == MotionEvent.ACTION_MOVE;
    }
    
    public static boolean isUpEvent(MotionEvent event) {
        return event.getAction() == MotionEvent.ACTION_UP;
    }

    public interface SelectCallback {
        /**
         * @param selectionEnabled 手指是否触摸在可以选择item的区域内
         * @param view             触摸对应的item
         * @param adapterPosition  触摸item在layout中的位置
         * @param event            触摸事件
         */
        void onTouchSelect(boolean selectionEnabled, View view, int adapterPosition, MotionEvent event);
    }

    /**
     * Without a callback, handleTouchEvent never claims an event.
     */
    public void setCallback(SelectCallback callback) {
        this.callback = callback;
    }
}
