/*
 * Supplies the ItemTouchHelper callback that sets which directions rows may be dragged or swiped,
 * reports moves and swipes to a DragListener, and fades swiped rows by distance. The three flags
 * are plain state read by the touch helper. The master drag switch is not checked here; it is
 * exposed through isDragEnabled for the owning helper. Selection start and clearing are forwarded
 * to holders that implement DragViewHolder, and clearView restores full alpha after a swipe fade.
 */
package framework.drag;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

class DragCallback extends ItemTouchHelper.Callback {

    /**
     * Receives move and swipe positions. It may be null, in which case onMove still returns true
     * and onSwiped does nothing.
     */
    private DragListener listener;
    /**
     * Read only through isDragEnabled; getMovementFlags ignores it.
     */
    private boolean dragEnabled = true;  //是否开启拖动的总开关
    private boolean longPressDragEnabled = false;  //是否开启长按拖动
    private boolean swipeEnabled = false;  //是否开启滑动删除

    public static final float FULL_ALPHA = 1.0f;

    public DragCallback() {
    }

    public void setListener(DragListener listener) {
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

    public void setLongPressDragEnabled(boolean longPressDragEnabled) {
        this.longPressDragEnabled = longPressDragEnabled;
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {  //设置拖动和滑动的方向
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT,
                    0);
        } else {
            return makeMovementFlags(ItemTouchHelper.DOWN | ItemTouchHelper.UP,
                    ItemTouchHelper.START | ItemTouchHelper.END);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {  //如果view type 相同，可以拖拽
        // Returning false means the helper records no move, so rows only swap with rows of the
        // same view type.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        if (listener != null) {
            // The listener's boolean result is ignored; the move is reported as accepted whether
            // or not the data changed.
            listener.onItemMove(
                    source.getAdapterPosition(),
                    target.getAdapterPosition());
        }
        return true;
    }

    @Override
    public RecyclerView.ViewHolder chooseDropTarget(RecyclerView.ViewHolder selected, List<RecyclerView.ViewHolder> dropTargets, int curX, int curY) {
        // Delegates unchanged to the helper's default choice of target.
        return super.chooseDropTarget(selected, dropTargets, curX, curY);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
        if (listener != null) {
            listener.onItemSwiped(holder.getAdapterPosition());
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView,
                            RecyclerView.ViewHolder holder, float dX, float dY,
                            int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {  //滑动删除时随距离淡出
            // Alpha falls linearly with swipe distance. On a 400 px row, dX = -100 gives 1 -
            // 100/400 = 0.75, and a full-width swipe reaches 0. Math.abs makes left and right
            // swipes fade alike.
            final float alpha = FULL_ALPHA - Math.abs(dX) / (float) holder.itemView.getWidth();
            holder.itemView.setAlpha(alpha);
            // Translation is set here because the super call that would move the view is skipped
            // in this branch.
            holder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(c, recyclerView, holder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    // Called when the {@link RecyclerView.ViewHolder} is changed

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder holder, int actionState) {
        // Only the start of a drag or swipe reaches onItemSelected; the matching end is signalled
        // through clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (holder instanceof DragViewHolder) {
                ((DragViewHolder) holder).onItemSelected();
            }
        }
        super.onSelectedChanged(holder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
        super.clearView(recyclerView, holder);
        // Undoes the swipe fade so a reused view does not keep a partial alpha.
        holder.itemView.setAlpha(FULL_ALPHA);
        if (holder instanceof DragViewHolder) {
            ((DragViewHolder) holder).onItemCleared();
        }
    }


    /**
     * Implemented by ItemDragHelper, which edits the adapter's list at these positions.
     */
    public interface DragListener {
        void onItemSwiped(int position);

        boolean onItemMove(int fromPosition, int toPosition);
    }
}
