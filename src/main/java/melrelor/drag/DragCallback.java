/*
 * Supplies ItemTouchHelper with drag and swipe rules: drag directions depend on the layout
 * manager, and moves or swipes go to a DragCallbackListener, which SwipeDragHelper registers as
 * itself. Long-press drag and swipe stay off until enabled, and SwipeDragHelper.startDrag reads
 * the drag flag. While a row is swiped it fades with its offset, and clearView restores full
 * opacity. Rows implementing ItemTouchViewHolder are told when they are picked up and when they
 * are released.
 */
package melrelor.drag;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * 拖拽的回调类
 */
class DragCallback extends ItemTouchHelper.Callback {
    private DragCallbackListener listener;
    private boolean dragEnabled = true;
    private boolean longPressDragEnabled = false;
    private boolean swipeEnabled = false;

    public DragCallback() {

    }

    public void setListener(DragCallbackListener listener) {
        this.listener = listener;
    }
    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setLongPressDragEnabled(boolean enabled) {
        longPressDragEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Grid items can be dragged in all four directions and have no swipe. Other layouts drag
        // vertically and swipe toward start or end, which takes effect only when swipe is enabled.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        } else {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Rows of different view types are never swapped. A move between same-type rows is
        // reported as accepted even when no listener is set.
        if(source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        if(listener != null) {
            listener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        }
        return true;
    }

    @Override
    public RecyclerView.ViewHolder chooseDropTarget(RecyclerView.ViewHolder selected, List<RecyclerView.ViewHolder> dropTargets, int curX, int curY) {
        return super.chooseDropTarget(selected, dropTargets, curX, curY);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        if(listener != null) {
            listener.onItemSwiped(viewHolder.getAdapterPosition());
        }
    }

    public static final float FULL_ALPHA = 1f;

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Example: a 400 px wide row swiped by dX = -100 gets alpha 1 - 100/400 = 0.75, and at a
        // full width the alpha reaches 0. Other states use the default drawing.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Fade out the view as it is swiped out of the parent's bounds
            final float alpha = FULL_ALPHA - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Skipped for the idle state, when no selected holder is passed.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if ((viewHolder instanceof ItemTouchViewHolder)) {
                ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
                itemViewHolder.onItemSelected();
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // Resets the alpha that onChildDraw lowered, so a row that is reused or returns to place
        // is opaque again.
        viewHolder.itemView.setAlpha(FULL_ALPHA);

        if (viewHolder instanceof ItemTouchViewHolder) {
            ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
            itemViewHolder.onItemClear();
        }
    }

    public interface DragCallbackListener {
        boolean onItemMove(int source, int target);
        void onItemSwiped(int position);
    }

}
