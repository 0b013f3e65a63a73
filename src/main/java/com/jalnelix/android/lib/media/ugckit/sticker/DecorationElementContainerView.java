package com.jalnelix.android.lib.media.ugckit.sticker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * A sticker container that edits its stickers by touch: a tap selects (or clicks the selected
 * one), one finger moves, two fingers or the frame's scale button scale and rotate, the frame's
 * delete button removes. Listeners hear of each step.
 */
public class DecorationElementContainerView extends ElementContainerView {

    /** What a page hears of the stickers' editing. */
    public interface OnElementListener {
        void onElementTouch(StickerElement element, MotionEvent event);

        void onElementClick(StickerElement element);

        void onElementDelete(StickerElement element);

        void onElementUnselect(StickerElement element);

        void onElementUpdate(StickerElement element);

        void onGestureStart(ElementGesture gesture);

        void onGestureMove(ElementGesture gesture);

        void onGestureEnd(ElementGesture gesture);

        void onSingleFingerMoveStart(StickerElement element);

        void onSingleFingerMoveEnd(StickerElement element);

        void onMultiFingerMoveStart(StickerElement element);

        void onMultiFingerMoveEnd(StickerElement element);
    }

    /** A listener that ignores every event; pages override the ones they need. */
    public static class ElementListener implements OnElementListener {
        @Override
        public void onElementTouch(StickerElement element, MotionEvent event) {
        }

        @Override
        public void onElementClick(StickerElement element) {
        }

        @Override
        public void onElementDelete(StickerElement element) {
        }

        @Override
        public void onElementUnselect(StickerElement element) {
        }

        @Override
        public void onElementUpdate(StickerElement element) {
        }

        @Override
        public void onGestureStart(ElementGesture gesture) {
        }

        @Override
        public void onGestureMove(ElementGesture gesture) {
        }

        @Override
        public void onGestureEnd(ElementGesture gesture) {
        }

        @Override
        public void onSingleFingerMoveStart(StickerElement element) {
        }

        @Override
        public void onSingleFingerMoveEnd(StickerElement element) {
        }

        @Override
        public void onMultiFingerMoveStart(StickerElement element) {
        }

        @Override
        public void onMultiFingerMoveEnd(StickerElement element) {
        }
    }

    private static final int MODE_NONE = 0;
    private static final int MODE_MOVE = 1;
    private static final int MODE_SCALE_BUTTON = 2;
    private static final int MODE_MULTI = 3;

    private final List<OnElementListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private boolean enableTouch = true;
    private boolean needAutoUnSelect = true;
    private boolean disableBlankAction;

    private int mode = MODE_NONE;
    private StickerElement touchedElement;
    private ElementGesture gesture;
    private boolean moved;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private float lastDistance;
    private float lastAngle;

    public DecorationElementContainerView(Context context) {
        this(context, null);
    }

    public DecorationElementContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addElementListener(OnElementListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeElementListener(OnElementListener listener) {
        listeners.remove(listener);
        if (mutedListeners != null) {
            mutedListeners.remove(listener);
        }
    }

    /** Makes the listener the only one. */
    public void setElementListener(OnElementListener listener) {
        listeners.clear();
        addElementListener(listener);
    }

    private List<OnElementListener> mutedListeners;

    /**
     * While disabled no listener hears element events, e.g. while stickers are rebuilt;
     * enabling hands the same listeners back.
     */
    public void setCallbackEnable(boolean enable) {
        if (!enable && mutedListeners == null) {
            mutedListeners = new ArrayList<>(listeners);
            listeners.clear();
        } else if (enable && mutedListeners != null) {
            for (OnElementListener l : mutedListeners) {
                addElementListener(l);
            }
            mutedListeners = null;
        }
    }

    public boolean getEnableTouch() {
        return enableTouch;
    }

    public boolean getNeedAutoUnSelect() {
        return needAutoUnSelect;
    }

    public void setEnableTouch(boolean enableTouch) {
        this.enableTouch = enableTouch;
    }

    /** Whether a touch beside every sticker is kept from the listeners. */
    public void setDisableBlankAction(boolean disableBlankAction) {
        this.disableBlankAction = disableBlankAction;
    }

    /** Whether a touch beside every sticker deselects the selected one. */
    public void setNeedAutoUnSelect(boolean needAutoUnSelect) {
        this.needAutoUnSelect = needAutoUnSelect;
    }

    @Override
    public void removeElement(StickerElement element) {
        boolean had = elements.contains(element);
        super.removeElement(element);
        if (had) {
            for (OnElementListener l : new ArrayList<>(listeners)) {
                l.onElementDelete(element);
            }
        }
    }

    /** Lays a sticker out again after its content changed, and tells the listeners. */
    public void updateElement(StickerElement element) {
        if (element == null || !elements.contains(element)) {
            return;
        }
        element.updateLayout();
        for (OnElementListener l : new ArrayList<>(listeners)) {
            l.onElementUpdate(element);
        }
    }

    @Override
    protected void onElementUnselected(StickerElement element) {
        for (OnElementListener l : new ArrayList<>(listeners)) {
            l.onElementUnselect(element);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return enableTouch;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableTouch) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(event, x, y);
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (touchedElement != null && event.getPointerCount() == 2) {
                    endGesture();
                    if (mode == MODE_MOVE && moved) {
                        for (OnElementListener l : new ArrayList<>(listeners)) {
                            l.onSingleFingerMoveEnd(touchedElement);
                        }
                    }
                    mode = MODE_MULTI;
                    lastDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    lastAngle = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    startGesture(ElementGesture.TYPE_SCALE_ROTATE);
                    for (OnElementListener l : new ArrayList<>(listeners)) {
                        l.onMultiFingerMoveStart(touchedElement);
                    }
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                onMove(event, x, y);
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                if (mode == MODE_MULTI) {
                    finishMulti();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onUp();
                return true;
            default:
                return true;
        }
    }

    private void onDown(MotionEvent event, float x, float y) {
        downX = lastX = x;
        downY = lastY = y;
        moved = false;
        mode = MODE_NONE;
        StickerElement selected = selectedElement;
        if (selected != null && selected.hitDelete(x, y)) {
            touchedElement = null;
            removeElement(selected);
            for (ElementActionListener l : new ArrayList<>(actionListeners)) {
                l.onDecorationDelete(selected);
            }
            return;
        }
        if (selected != null && selected.hitEditButton(x, y)) {
            touchedElement = null;
            selected.onEditButtonClick();
            for (ElementActionListener l : new ArrayList<>(actionListeners)) {
                l.onDecorationEdit(selected);
            }
            return;
        }
        if (selected != null && selected.hitScale(x, y)) {
            touchedElement = selected;
            mode = MODE_SCALE_BUTTON;
            lastDistance = distance(selected.posX, selected.posY, x, y);
            lastAngle = angle(selected.posX, selected.posY, x, y);
            startGesture(ElementGesture.TYPE_SCALE_ROTATE);
            return;
        }
        touchedElement = findElementAt(x, y);
        for (OnElementListener l : new ArrayList<>(listeners)) {
            if (touchedElement != null || !disableBlankAction) {
                l.onElementTouch(touchedElement, event);
            }
        }
        for (ElementActionListener l : new ArrayList<>(actionListeners)) {
            l.onElementTouched(touchedElement, event);
        }
        if (touchedElement != null && touchedElement.isMovable()) {
            mode = MODE_MOVE;
        } else if (needAutoUnSelect) {
            unselectAll();
        }
    }

    private void onMove(MotionEvent event, float x, float y) {
        StickerElement element = touchedElement;
        if (element == null) {
            return;
        }
        if (!element.isMovable()) {
            return;
        }
        if (mode == MODE_MOVE) {
            if (!moved) {
                if (Math.abs(x - downX) <= touchSlop && Math.abs(y - downY) <= touchSlop) {
                    return;
                }
                moved = true;
                if (selectedElement != element) {
                    selectElement(element);
                }
                startGesture(ElementGesture.TYPE_MOVE);
                for (OnElementListener l : new ArrayList<>(listeners)) {
                    l.onSingleFingerMoveStart(element);
                }
            }
            gesture.deltaX = x - lastX;
            gesture.deltaY = y - lastY;
            element.posX += gesture.deltaX;
            element.posY += gesture.deltaY;
            keepInEditArea(element);
            element.updateLayout();
            notifyGestureMove();
        } else if (mode == MODE_SCALE_BUTTON) {
            moved = true;
            float distance = distance(element.posX, element.posY, x, y);
            float angle = angle(element.posX, element.posY, x, y);
            applyScaleRotate(element, distance, angle);
        } else if (mode == MODE_MULTI && event.getPointerCount() >= 2) {
            moved = true;
            float distance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
            float angle = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
            applyScaleRotate(element, distance, angle);
        }
        lastX = x;
        lastY = y;
    }

    private void applyScaleRotate(StickerElement element, float distance, float angle) {
        if (lastDistance > 0 && distance > 0) {
            gesture.deltaScale = distance / lastDistance;
            element.scale *= gesture.deltaScale;
        }
        gesture.deltaRotation = angle - lastAngle;
        element.rotation = (element.rotation + gesture.deltaRotation) % 360f;
        lastDistance = distance;
        lastAngle = angle;
        element.updateLayout();
        notifyGestureMove();
    }

    private void onUp() {
        StickerElement element = touchedElement;
        if (element != null) {
            if (mode == MODE_MOVE && !moved) {
                if (selectedElement == element) {
                    for (OnElementListener l : new ArrayList<>(listeners)) {
                        l.onElementClick(element);
                    }
                    if (callback != null) {
                        callback.onElementClicked(element);
                    }
                    for (ElementActionListener l : new ArrayList<>(actionListeners)) {
                        l.onElementClicked(element);
                    }
                } else {
                    selectElement(element);
                }
            } else if (mode == MODE_MOVE) {
                endGesture();
                for (OnElementListener l : new ArrayList<>(listeners)) {
                    l.onSingleFingerMoveEnd(element);
                }
            } else if (mode == MODE_MULTI) {
                finishMulti();
            } else {
                endGesture();
            }
            if (moved) {
                for (OnElementListener l : new ArrayList<>(listeners)) {
                    l.onElementUpdate(element);
                }
                if (callback != null) {
                    callback.onElementChanged(element);
                }
            }
        }
        if (element != null) {
            for (ElementActionListener l : new ArrayList<>(actionListeners)) {
                l.onElementReleased(element);
            }
        }
        mode = MODE_NONE;
        touchedElement = null;
    }

    private void finishMulti() {
        endGesture();
        mode = MODE_NONE;
        for (OnElementListener l : new ArrayList<>(listeners)) {
            l.onMultiFingerMoveEnd(touchedElement);
        }
    }

    private void startGesture(int type) {
        gesture = new ElementGesture(touchedElement, type);
        for (OnElementListener l : new ArrayList<>(listeners)) {
            l.onGestureStart(gesture);
        }
    }

    private void notifyGestureMove() {
        for (OnElementListener l : new ArrayList<>(listeners)) {
            l.onGestureMove(gesture);
        }
    }

    private void endGesture() {
        if (gesture == null) {
            return;
        }
        ElementGesture ended = gesture;
        gesture = null;
        for (OnElementListener l : new ArrayList<>(listeners)) {
            l.onGestureEnd(ended);
        }
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    private static float angle(float x1, float y1, float x2, float y2) {
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }
}
