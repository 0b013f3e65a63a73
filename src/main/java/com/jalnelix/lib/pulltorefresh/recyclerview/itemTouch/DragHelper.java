/*
 * Builds an ItemTouchHelper around a DefaultItemTouchCallBack set up with the given drag and swipe
 * flags, attaches it to a RecyclerView and returns it. startDrag keeps one helper per RecyclerView
 * in a weak map. It detaches the earlier helper, attaches a new one with both gestures off and
 * starts the drag by hand.
 */
package com.jalnelix.lib.pulltorefresh.recyclerview.itemTouch;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * <p>
 * Item拖动助手
 *
 * </p>
 */

public class DragHelper {
    /**
     * Keys are weak, so an entry can go once its RecyclerView is no longer referenced, and values
     * are weak references, so this map alone does not keep a helper reachable.
     */
    private static final Map<RecyclerView, WeakReference<BaseItemTouchHelper>> DRAG_HELPERS = new WeakHashMap<>();

    /**
     * 触发拖动或滑动
     */
    public static BaseItemTouchHelper setForDragAndSwipe(boolean drag, boolean swipe, OnItemTouchCallBackListener callBackListener, RecyclerView recyclerView) {
        return setForDragAndSwipe(drag, swipe, callBackListener, null, recyclerView);
    }

    /**
     * 触发拖动或滑动
     */
    public static BaseItemTouchHelper setForDragAndSwipe(boolean drag, boolean swipe, OnItemTouchCallBackListener callBackListener, OnDragInvalidListener onDragInvalidListener, RecyclerView recyclerView) {
        DefaultItemTouchCallBack defaultItemTouchCallBack = new DefaultItemTouchCallBack(callBackListener);
        defaultItemTouchCallBack.setOnItemTouchCallBackListener(callBackListener);
        if (null != onDragInvalidListener) {
            defaultItemTouchCallBack.setOnDragInvalidListener(onDragInvalidListener);
        }
        defaultItemTouchCallBack.setDragEnable(drag);
        defaultItemTouchCallBack.setSwapEnable(swipe);
        BaseItemTouchHelper baseItemTouchHelper = new BaseItemTouchHelper(defaultItemTouchCallBack);
        // This points the replaceable callback at the same object as the attached one, so
        // setChildDrawListener sets the listener only once.
        baseItemTouchHelper.setmCallback(defaultItemTouchCallBack);
        baseItemTouchHelper.attachToRecyclerView(recyclerView);
        return baseItemTouchHelper;
    }

    /**
     * 开始拖动
     */
    public static BaseItemTouchHelper startDrag(RecyclerView.ViewHolder viewHolder, OnDragInvalidListener onDragInvalidListener, OnItemTouchCallBackListener onItemTouchCallBackListener, RecyclerView recyclerView) {
        // Both flags are off, so long-press drag and swipe stay disabled and dragging starts only
        // from the explicit call below. Each call replaces the helper attached by the previous call.
        WeakReference<BaseItemTouchHelper> previousRef = DRAG_HELPERS.get(recyclerView);
        BaseItemTouchHelper previous = previousRef == null ? null : previousRef.get();
        if (previous != null) {
            // Attaching to null takes the old helper off the view, so only one helper handles its
            // touches.
            previous.attachToRecyclerView(null);
        }
        BaseItemTouchHelper dragHelper = setForDragAndSwipe(false, false, onItemTouchCallBackListener, recyclerView);
        DRAG_HELPERS.put(recyclerView, new WeakReference<>(dragHelper));
        dragHelper.startDrag(viewHolder);
        // The three-flag path passes a null listener, so the position check is set here, on the
        // new callback, after the drag has started.
        dragHelper.getCallback().setOnDragInvalidListener(onDragInvalidListener);
        return dragHelper;
    }
}
