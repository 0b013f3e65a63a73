/*
 * Drives ItemTouchHelper drag and swipe for a RecyclerView and forwards the results to listeners.
 * getMovementFlags picks directions from the layout manager: four-way drag with no swipe for grids
 * and staggered grids, and for linear lists drag along the axis with swipe across it. onMove and
 * onSwiped reject header and footer rows of a BaseQuickAdapter, and OnDragInvalidListener can veto
 * dragging per position. Positions are converted to data positions by subtracting the header
 * count. Each callback that receives the RecyclerView stores it in contentView, which the helpers
 * read, so those helpers rely on such a callback having run first.
 */
package com.jalnelix.lib.pulltorefresh.recyclerview.itemTouch;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;

public class DefaultItemTouchCallBack extends ItemTouchHelper.Callback {
    /**
     * 监听器
     */
    private OnItemTouchCallBackListener onItemTouchCallBackListener;
    /**
     * 是否可以进行拖拽操作，默认是不可以进行拖动
     */
    private boolean isCanDrag;
    /**
     * 是否可以进行滑动操作，默认是不可以进行滑动
     */
    private boolean isCanSwap;
    /**
     * 拖拽或侧滑时的绘制监听
     */
    private OnItemDragSwapDrawListener onItemDragSwapDrawListener;

    /**
     * Last RecyclerView passed to a callback. getViewHolderPosition and isHeaderOrFoot read its
     * adapter.
     */
    private RecyclerView contentView;

    private OnDragInvalidListener onDragInvalidListener;

    /**
     * Drag and swipe both start disabled until setDragEnable or setSwapEnable is called.
     */
    public DefaultItemTouchCallBack(OnItemTouchCallBackListener onItemTouchCallBackListener) {
        this.onItemTouchCallBackListener = onItemTouchCallBackListener;
    }

    public boolean isCanSwap() {
        return isCanSwap;
    }

    /**
     * 设置侧滑是否可用
     */
    public void setSwapEnable(boolean isCanSwap) {
        this.isCanSwap = isCanSwap;
    }

    /**
     * 设置长按拖拽是否可用
     */
    public void setDragEnable(boolean enable) {
        isCanDrag = enable;
    }

    public void setOnItemTouchCallBackListener(OnItemTouchCallBackListener onItemTouchCallBackListener) {
        this.onItemTouchCallBackListener = onItemTouchCallBackListener;
    }

    public void setOnItemDragSwapDrawListener(OnItemDragSwapDrawListener onItemDragSwapDrawListener) {
        this.onItemDragSwapDrawListener = onItemDragSwapDrawListener;
    }

    public OnDragInvalidListener getOnDragInvalidListener() {
        return onDragInvalidListener;
    }

    public void setOnDragInvalidListener(OnDragInvalidListener listener) {
        onDragInvalidListener = listener;
    }

    /**
     * Callback 默认是绑定好长按拖拽事件的
     */
    @Override
    public boolean isLongPressDragEnabled() {
        return isCanDrag;
    }

    /**
     * Callback 默认是关闭左右滑动事件的
     */
    @Override
    public boolean isItemViewSwipeEnabled() {
        return isCanSwap;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder holder, RecyclerView.ViewHolder target) {
        // Stored before the header check because isHeaderOrFoot reads contentView.
        contentView = recyclerView;

        if (isHeaderOrFoot(holder) || isHeaderOrFoot(target)) {
            return false;
        }
        // The veto is asked about the target row, using its header-adjusted position, so dropping
        // onto an unsupported row is refused.
        if (onDragInvalidListener != null && !onDragInvalidListener.supportDrag(getViewHolderPosition(target))) {
            return false;
        }
        if (onItemTouchCallBackListener != null) {
            // Raw adapter positions are passed here, unlike the header-adjusted positions given to
            // OnDragInvalidListener and onSwipedDismiss. The listener's return value tells
            // ItemTouchHelper whether the move took place.
            return onItemTouchCallBackListener.onSwapedMove(holder.getAdapterPosition(),
                    target.getAdapterPosition());
        }
        return false;
    }

    /**
     * 返回时可以拖动的方向 如果LayoutManager 是 grid 或 瀑布 只可以拖动(上下左右)四个方向 如果是LinearLayout 如果是水平
     * 只可以拖动(左右)两个方向 如果是垂直 只可以拖动(上下)两个方向
     */

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
        this.contentView = recyclerView;
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        int dragFlag = 0;
        int swipFlag = 0;
        //1.判断 LayoutManager 是 grid 或 瀑布 只可以拖动(上下左右)四个方向
        if (manager instanceof GridLayoutManager || manager instanceof StaggeredGridLayoutManager) {
            final int dragFlags = ItemTouchHelper.UP
                    | ItemTouchHelper.DOWN
                    | ItemTouchHelper.LEFT
                    | ItemTouchHelper.RIGHT;
            // Grid layouts never swipe, whatever setSwapEnable says; isItemViewSwipeEnabled alone
            // cannot turn it on here.
            swipFlag = 0;
            if (onDragInvalidListener != null
                    && !onDragInvalidListener.supportDrag(getViewHolderPosition(holder))) {
                dragFlag = 0;
            } else {
                dragFlag = dragFlags;
            }
            // For a draggable grid item, the result packs UP|DOWN|LEFT|RIGHT into the drag bits
            // and nothing into the swipe bits.
            return makeMovementFlags(dragFlag, swipFlag);
        }
        //2.判断 LayoutManager 是 LinearLayoutManager
        else if (manager instanceof LinearLayoutManager) {
            int orientation = ((LinearLayoutManager) manager).getOrientation();
            //2.1 如果orientation 是水平方向
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                dragFlag = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                // In a horizontal list, drag follows the scroll axis and swipe is vertical. The
                // vertical branch below is the mirror image.
                swipFlag = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            }
            //2.2 如果orientation 是垂直方向
            else if (orientation == LinearLayoutManager.VERTICAL) {
                dragFlag = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                swipFlag = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            } else {
                dragFlag = 0;
                swipFlag = 0;
            }

            // The veto clears only the drag flags; swipe flags survive, so a row that cannot be
            // dragged can still be swiped when swipe is enabled.
            if (onDragInvalidListener != null && !onDragInvalidListener.supportDrag(getViewHolderPosition(holder))) {
                dragFlag = 0;
            }

            return makeMovementFlags(dragFlag, swipFlag);
        }
        //3.其它的manger不做处理
        else {
            // Zero flags means no drag or swipe for any other layout manager, including a missing
            // one.
            return 0;
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
        if (isHeaderOrFoot(holder)) {
            return;
        }
        if (onItemTouchCallBackListener != null) {
            // The swipe direction is dropped; the listener receives only the header-adjusted
            // position.
            onItemTouchCallBackListener.onSwipedDismiss(getViewHolderPosition(holder));
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        contentView = recyclerView;

        // Header and footer rows skip both the listener and the default translation, so they stay
        // drawn in place.
        if (isHeaderOrFoot(viewHolder)) {
            return;
        }
        if (onItemDragSwapDrawListener != null) {
            onItemDragSwapDrawListener.onChildDragOrSwapDraw(c, recyclerView, viewHolder,
                    dX, dY, actionState, isCurrentlyActive);
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState,
                isCurrentlyActive);
    }

    private int getViewHolderPosition(RecyclerView.ViewHolder holder) {
        if (holder == null) {
            // A null holder maps to position 0.
            return 0;
        }
        RecyclerView.Adapter adapter = contentView.getAdapter();
        int headerCount;
        if (adapter instanceof BaseQuickAdapter) {
            headerCount = ((BaseQuickAdapter)adapter).getHeaderLayoutCount();
        } else {
            headerCount = 0;
        }
        // With 2 header views, adapter position 5 becomes 3. A holder that is no longer bound
        // reports -1, which gives -3 here.
        return holder.getAdapterPosition() - headerCount;
    }

    private boolean isHeaderOrFoot(RecyclerView.ViewHolder holder) {
        RecyclerView.Adapter adapter = contentView.getAdapter();
        if (adapter == null) {
            return false;
        }
        if (!(adapter instanceof BaseQuickAdapter)) {
            return false;
        }
        BaseQuickAdapter baseQuickAdapter = (BaseQuickAdapter) adapter;
        // 273: header view type
        if (baseQuickAdapter.getHeaderLayoutCount() > 0 &&
                (holder.getAdapterPosition() == 0 || baseQuickAdapter.getItemViewType(holder.getAdapterPosition()) == 273)){
            return true;
        }
        // 819: footer view type
        if (baseQuickAdapter.getFooterLayoutCount() > 0 &&
                (holder.getAdapterPosition() == baseQuickAdapter.getItemCount() - 1 ||
                        baseQuickAdapter.getItemViewType(holder.getAdapterPosition()) == 819)) {
            return true;
        }
        return false;
    }
}
