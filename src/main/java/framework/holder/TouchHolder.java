/*
 * Base holder for a flat list adapter. It reads its item from the adapter by the current item
 * position and passes it to bindData, the click hooks and item events. Clicks go to the
 * adapter-level callback first and reach onItemClick or onItemLongClick only when not consumed.
 * attachDragTouch lets a child view start a drag on touch down through the adapter's
 * ItemTouchHelper, so a handle can start a drag without a long press. The base unbind and
 * selection hooks are sealed and throw.
 */
package framework.holder;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import framework.adapter.SlimListAdapter;

public abstract class TouchHolder<Data> extends BaseHolder {

    public TouchHolder(Context context, RecyclerView parent) {
        super(context, parent);
    }

    protected TouchHolder(Context context, RecyclerView parent, int resId) {
        super(context, parent, resId);
    }

    protected TouchHolder(Context context, RecyclerView parent, View view) {
        super(context, parent, view);
    }

    /**
     * should not override
     */
    @Override
    public final void bindItem(int position) {
        // The item is read from the adapter at bind time using getItemPosition, not the position
        // argument.
        bindData(position, getItem());
    }

    private Data getItem() {
        // The type argument lets the adapter be used as SlimListAdapter<Data>, so the item comes
        // back typed as Data without a cast.
        return this.<SlimListAdapter<Data>>getAdapter(SlimListAdapter.class).getItem(getItemPosition());
    }

    protected final List<Data> getItems() {
        return this.<SlimListAdapter<Data>>getAdapter(SlimListAdapter.class).getItems();
    }

    /**
     * 该方法由适配器自动调用，作用是将 Clicks 事件触发，Holder 只需实现 onItemClick
     * 方法即可
     */
    public final void dispatchClick(SlimListAdapter.ClickCallback<Data> clickListener) {
        int adapterPosition = getItemPosition();
        // Read once and shared by the listener and the fallback hook, so both get the same object
        // even if the listener changes the list.
        Data data = getItem();
        if (clickListener != null) {
            boolean handle = clickListener.onItemClick(adapterPosition, data);
            if (handle) {
                //Clicks 被消耗，中断事件传递
                return;
            }
        }
        onItemClick(adapterPosition, data);
    }

    /**
     * 该方法由适配器自动调用，作用是将 Long Clicks 事件触发，Holder 只需实现 onItemLongClick
     * 方法即可
     */
    public final boolean dispatchLongClick(SlimListAdapter.LongClickCallback<Data> longClickListener) {
        int adapterPosition = getItemPosition();
        Data data = getItem();
        if (longClickListener != null) {
            boolean handle = longClickListener.onItemLongClick(adapterPosition, data);
            if (handle) {
                //Clicks 被消耗，中断事件传递
                return true;
            }
        }
        // Returns the holder's own answer when no listener is set or the listener declines.
        return onItemLongClick(adapterPosition, data);
    }

    /**
     * should not override
     */
    @Deprecated
    @Override
    public final void onItemUnbound(int position) {
        throw new RuntimeException("不用这个了");
    }

    /**
     * should not override
     */
    @Deprecated
    @Override
    public final boolean isItemSelectable(int position) {
        throw new RuntimeException("不用这个了");
    }

    /**
     * 触发不带载体的 Holder 事件
     *
     * @param message 事件信息字符串
     */
    public final void showMessage(String message) {
        sendMessage(message, null);
    }

    /**
     * 触发 Holder 事件
     *
     * @param message 事件信息字符串
     * @param payload 事件内容的载体
     */
    public final void sendMessage(String message, Bundle payload) {
        // The event carries the adapter position and the current item with the optional payload.
        getAdapter(SlimListAdapter.class).dispatchItemEvent(
                message,
                getItemPosition(),
                getItem(),
                payload
        );
    }

    /**
     * 这是最终调用的方法，可在这个方法里对 Item view 中的 subview 做数据绑定
     *
     * @param position 当前位置
     * @param data     item 数据
     */
    protected abstract void bindData(int position, Data data);

    /**
     * Item 的点击回调
     *
     * @param position 当前 Item 的位置
     * @param data     item 数据
     */
    protected void onItemClick(int position, Data data) {
    }

    protected boolean onItemLongClick(int position, Data data) {
        return false;
    }

    /**
     * Created once per holder and reused, so calling attachDragTouch on several views or on every
     * bind makes no new listeners.
     */
    private View.OnTouchListener touchListener;

    // 按下拖拽把手时开始拖动
    protected final void attachDragTouch(View drag) {
        if (touchListener == null) {
            touchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only a touch down starts the drag. Returning false leaves the event to the
                    // view's other handling, such as clicks.
                    if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                        startDragFromTouch();
                    }
                    return false;
                }
            };
        }
        drag.setOnTouchListener(touchListener);
    }

    protected final void startDragFromTouch() {
        SlimListAdapter adapter = getAdapter(SlimListAdapter.class);
        // Nothing happens when the adapter has no touch helper. If that helper is an
        // ItemDragHelper with dragging switched off, its startDrag ignores the call.
        if (adapter.getItemTouchHelper() != null) {
            adapter.getItemTouchHelper().startDrag(this);
        }
    }
}
