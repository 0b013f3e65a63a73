/*
 * Turns a long press followed by a drag over a RecyclerView into a series of selected positions. A
 * GestureDetectorCompat watches intercepted events, and on a long press it switches the
 * TouchSelectDetector into selection mode and replays the event. From then on the detector claims
 * the touch stream and calls onTouchSelect. That method reports each newly reached position once
 * to the EmotionSelectListener. On any event other than down or move, such as up or cancel, it
 * resets the state and reports that the selection was cleared.
 */
package melrelor.emoji.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView返回选择事件的TouchListener实现
 */
public class SelectTouchListener extends RecyclerView.SimpleOnItemTouchListener implements TouchSelectDetector.SelectCallback {

    /**
     * 是否处于长按选择状态
     */
    private boolean longPressed;

    /**
     * 条目选择事件监听器
     */
    private EmotionSelectListener selectListener;

    /**
     * 手势探测器,用于判断长按事件
     */
    private GestureDetectorCompat gestureDetector;

    /**
     * RecyclerView触摸事件判断器
     */
    private TouchSelectDetector touchDetector;

    /**
     * 已选择位置
     */
    private int selectedPosition = -1;


    /**
     * 设置选择事件处理器
     */
    public SelectTouchListener(final RecyclerView recyclerView, EmotionSelectListener listener) {

        // The detector's callback is set before any event can arrive, so the first claimed event
        // already reaches onTouchSelect.
        touchDetector = new TouchSelectDetector();
        touchDetector.setCallback(this);
        selectListener = listener;
        gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                // Replaying the long-press event selects the cell under the finger at once,
                // without waiting for the finger to move.
                longPressed = true;
                touchDetector.setSelectionEnabled(longPressed);
                onTouchEvent(recyclerView, e);
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        //长按处理
        gestureDetector.onTouchEvent(e);
        // The flag may have just been set by onLongPress; a true result intercepts the gesture, so
        // RecyclerView sends the rest of it to onTouchEvent.
        touchDetector.setSelectionEnabled(longPressed);
        return touchDetector.handleTouchEvent(rv, e);
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        touchDetector.setSelectionEnabled(touchDetector.isSelectionEnabled());
        touchDetector.handleTouchEvent(rv, e);
    }

    @Override
    public void onTouchSelect(boolean selectionEnabled, View view, int adapterPosition, MotionEvent event) {

        if (TouchSelectDetector.isDownOrMove(event)) {
            if (selectionEnabled) {
                // A new position is reported only when it differs from the last one, so dragging
                // inside cell 5 reports it once.
                if (selectedPosition != adapterPosition) {
                    selectedPosition = adapterPosition;
                    if (selectListener != null) {
                        selectListener.onItemSelected(view, adapterPosition);
                    }
                }
            }
        } else {
            // Reached on up, cancel or any other non-down/move action, even outside a cell; a move
            // outside any cell arrives with selectionEnabled false and changes nothing.
            selectedPosition = -1;
            longPressed = false;
            touchDetector.setSelectionEnabled(longPressed);
            if (selectListener != null) {
                selectListener.onSelectionCleared();
            }
        }

    }
}
