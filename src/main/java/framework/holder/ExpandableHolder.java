package framework.holder;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import framework.adapter.SlimSectionAdapter;
import framework.expandable.ExpandableDataSource;

/**
 * Holder for one child item of a group. The group and child are resolved from the adapter's
 * ExpandableDataSource by adapter position.
 */
public abstract class ExpandableHolder<G, C> extends BaseHolder {

    //当前位置的 group 和 item 的 index
    private ExpandableDataSource.Position currentItem;

    public ExpandableHolder(Context context, RecyclerView parent) {
        super(context, parent);
    }

    protected ExpandableHolder(Context context, RecyclerView parent, int resId) {
        super(context, parent, resId);
    }

    protected ExpandableHolder(Context context, RecyclerView parent, View view) {
        super(context, parent, view);
    }

    /**
     * Caches the group and child indices whenever the position changes, so later lookups reuse
     * them instead of resolving the position again.
     */
    @Override
    protected void setPosition(int position) {
        super.setPosition(position);
        currentItem = getDataSource().getPositionAt(position);
    }

    /**
     * Depends on setPosition having run for this position. Until then currentItem is null and this
     * line throws.
     */
    @Override
    public final void bindItem(int position) {
        bindData(position, currentItem.groupIndex, getGroupData(), currentItem.childIndex, getChildData());
    }

    /**
     * 该方法由适配器自动调用，作用是将 Clicks 事件触发，Holder 只需实现 onChildClick
     * 方法即可
     */
    public final void dispatchClick(SlimSectionAdapter.ItemClickListener clickListener) {
        // The adapter-level listener runs first. If it returns true, onChildClick is skipped.
        int adapterPosition = getItemPosition();
        if (clickListener != null) {
            boolean handle = clickListener.onItemClick(
                    adapterPosition,
                    currentItem.groupIndex,
                    getGroupData(),
                    currentItem.childIndex,
                    getChildData());
            if (handle) {
                //Clicks 被消耗，中断事件传递
                return;
            }
        }
        onChildClick(
                adapterPosition,
                currentItem.groupIndex,
                getGroupData(),
                currentItem.childIndex,
                getChildData());
    }

    /**
     * 该方法由适配器自动调用，作用是将 Long Clicks 事件触发，Holder 只需实现 onChildLongClick
     * 方法即可
     */
    public final boolean dispatchLongClick(SlimSectionAdapter.ItemLongClickListener longClickListener) {
        // Uses the same order as a click. The holder's own result is returned only when no
        // listener consumed the event.
        int adapterPosition = getItemPosition();
        if (longClickListener != null) {
            boolean handle = longClickListener.onItemLongClick(
                    adapterPosition,
                    currentItem.groupIndex,
                    getGroupData(),
                    currentItem.childIndex,
                    getChildData());
            if (handle) {
                return true;
            }
        }
        return onChildLongClick(
                adapterPosition,
                currentItem.groupIndex,
                getGroupData(),
                currentItem.childIndex,
                getChildData());
    }

    /**
     * should not override
     */
    @Override
    public final void onItemUnbound(int position) {
        // Final and always throwing, so subclasses react through bindData and the child callbacks
        // instead.
        throw new RuntimeException("不用这个了");
    }

    /**
     * should not override
     */
    @Override
    public final boolean isItemSelectable(int position) {
        throw new RuntimeException("不用这个了");
    }

    /**
     * Requires the holder's adapter to be a SlimSectionAdapter.
     */
    private ExpandableDataSource<G, C> getDataSource() {
        return getAdapter(SlimSectionAdapter.class).getItemStore();
    }

    /**
     * Data is looked up on every call, so it reflects the store at call time rather than at bind
     * time.
     */
    private G getGroupData() {
        return getDataSource().getGroup(currentItem.groupIndex);
    }

    private C getChildData() {
        return getDataSource().getChild(currentItem.groupIndex, currentItem.childIndex);
    }

    /**
     * 触发不带载体的 Holder 事件
     *
     * @param message 事件信息字符串
     */
    public void showMessage(String message) {
        sendMessage(message, null);
    }

    /**
     * 触发 Holder 事件
     *
     * @param message 事件信息字符串
     * @param payload 事件内容的载体
     */
    public void sendMessage(String message, Bundle payload) {
        // The event carries the adapter position, both indices and the current group and child
        // data.
        getAdapter(SlimSectionAdapter.class).dispatchItemEvent(
                message,
                getItemPosition(),
                currentItem.groupIndex,
                getGroupData(),
                currentItem.childIndex,
                getChildData(),
                payload
        );
    }

    /**
     * 判断当前 index 是否属于组内 item 的最后一个
     *
     * @param groupIndex group index
     * @param childIndex item index
     * @return true 为最后一个
     */
    public boolean isLastChild(int groupIndex, int childIndex) {
        // For an empty group count - 1 is -1, so no index counts as last.
        int count = getDataSource().getChildren(groupIndex).size();
        return childIndex == count - 1;
    }

    /**
     * 判断当前 index 是否属于组内 item 的第一个
     *
     * @param childIndex item index
     * @return true 为第一个
     */
    public boolean isFirstChild(int groupIndex, int childIndex) {
        // groupIndex is ignored, since the first child of any group has index 0.
        return childIndex == 0;
    }

    //for sub class

    /**
     * 绑定数据，这是最终调用的方法
     *
     * @param position   当前位置
     * @param groupIndex group index
     * @param groupData  group 数据
     * @param childIndex 组内 item index
     * @param childData  item 数据
     */
    protected abstract void bindData(int position, int groupIndex, G groupData, int childIndex, C childData);

    /**
     * 组内子 item 点击回调
     *
     * @param position   当前 Item 的位置
     * @param groupIndex group index
     * @param groupData  group 数据
     * @param childIndex 组内 item index
     * @param childData  item 数据
     */
    protected void onChildClick(int position, int groupIndex, G groupData, int childIndex, C childData) {
    }

    protected boolean onChildLongClick(int position, int groupIndex, G groupData, int childIndex, C childData) {
        return false;
    }
}
