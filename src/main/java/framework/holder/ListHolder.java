/*
 * Base holder for a row that stands for a whole group in a sectioned adapter. It maps the adapter
 * position to a group index and hands subclasses the group data with that group's full child list.
 * setPosition must run before bindItem, clicks or messages, because all of them read the cached
 * group index. Clicks and long clicks go first to the adapter-level listener and reach the
 * subclass hooks only when it does not consume them. The base unbind and selection hooks are
 * sealed and throw.
 */
package framework.holder;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import framework.adapter.SlimSectionAdapter;
import framework.expandable.ExpandableDataSource;

public abstract class ListHolder<G, C> extends BaseHolder {

    //当前位置的 group 的 index
    private int position;

    public ListHolder(Context context, RecyclerView parent) {
        super(context, parent);
    }

    protected ListHolder(Context context, RecyclerView parent, int resId) {
        super(context, parent, resId);
    }

    protected ListHolder(Context context, RecyclerView parent, View view) {
        super(context, parent, view);
    }

    @Override
    protected void setPosition(int position) {
        super.setPosition(position);
        // The field called position holds the group index from the data source; the adapter
        // position stays in the base class. Every getter below reads this field.
        this.position = getDataSource().getGroupIndexAt(position);
    }

    @Override
    public final void bindItem(int position) {
        // The first argument is the adapter position passed in, the second the cached group index.
        bindData(position, this.position, getGroupData(), getItems());
    }

    /**
     * 该方法由适配器自动调用，作用是将 Clicks 事件触发，Holder 只需实现 onChildClick
     * 方法即可
     */
    public final void dispatchClick(SlimSectionAdapter.ListClickListener clickListener) {
        int adapterPosition = getItemPosition();
        if (clickListener != null) {
            // A true result consumes the click and onChildClick is skipped; a null listener or
            // false falls through to the holder's own hook.
            boolean handle = clickListener.onListClick(
                    adapterPosition,
                    this.position,
                    getGroupData(),
                    getItems());
            if (handle) {
                //Clicks 被消耗，中断事件传递
                return;
            }
        }
        onChildClick(
                adapterPosition,
                this.position,
                getGroupData(),
                getItems());
    }

    /**
     * 该方法由适配器自动调用，作用是将 Long Clicks 事件触发，Holder 只需实现 onChildLongClick
     * 方法即可
     */
    public final boolean dispatchLongClick(SlimSectionAdapter.ListLongClickListener longClickListener) {
        int adapterPosition = getItemPosition();
        if (longClickListener != null) {
            // Unlike clicks, the result is returned so the caller can report whether the long
            // press was handled; true from the listener wins without asking the holder.
            boolean handle = longClickListener.onListLongClick(
                    adapterPosition,
                    this.position,
                    getGroupData(),
                    getItems());
            if (handle) {
                return true;
            }
        }
        return onChildLongClick(
                adapterPosition,
                this.position,
                getGroupData(),
                getItems());
    }

    /**
     * should not override
     */
    @Override
    public final void onItemUnbound(int position) {
        // Final and throwing, so subclasses work through bindData and the click hooks instead.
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
     * Gives subclasses the cached group index, valid only after setPosition.
     */
    protected final int getGroupIndex() {
        return position;
    }

    private ExpandableDataSource<G, C> getDataSource() {
        // The store is fetched from the adapter on each call rather than kept in the holder.
        return getAdapter(SlimSectionAdapter.class).getItemStore();
    }

    private G getGroupData() {
        return getDataSource().getGroup(position);
    }

    private List<C> getItems() {
        // Returns the group's child list as the data source gives it; bindData, listeners and
        // messages receive that list.
        return getDataSource().getChildren(position);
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
        // The message carries adapter position, group index, group data and child list, so
        // receivers need no lookup of their own.
        getAdapter(SlimSectionAdapter.class).dispatchListEvent(
                message,
                getItemPosition(),
                this.position,
                getGroupData(),
                getItems(),
                payload
        );
    }

    //for sub class

    /**
     * 绑定数据，这是最终调用的方法
     *
     * @param position   当前位置
     * @param groupIndex group index
     * @param groupData  group 数据
     * @param items      组内 item 列表
     */
    protected abstract void bindData(int position, int groupIndex, G groupData, List<C> items);

    /**
     * 组内子 item 点击回调
     *
     * @param position   当前 Item 的位置
     * @param groupIndex group index
     * @param groupData  group 数据
     * @param items      组内 item 列表
     */
    protected void onChildClick(int position, int groupIndex, G groupData, List<C> items) {
    }

    /**
     * Public, unlike onChildClick. Returning true reports the long press as handled through
     * dispatchLongClick.
     */
    public boolean onChildLongClick(int position, int groupIndex, G groupData, List<C> items) {
        return false;
    }

}
