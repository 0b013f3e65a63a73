/*
 * Backs a RecyclerView with a list of items and keeps list indexes apart from adapter positions,
 * because the attached ByRecyclerView may place header views above the data. Every notify call
 * adds getCustomTopItemViewCount() to the data index. When an insert leaves the list holding only
 * the inserted items, a full refresh is issued as well. addAll, clear and replaceData change the
 * list without notifying, so callers must notify themselves.
 */
package com.fenvolin.lib.im.ui.wechatmsg;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import me.jingbin.library.ByRecyclerView;

/**
 * Description : recyclerView通用插入数据
 */
public abstract class BaseIMByRecyclerViewAdapter<T, K extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<K> {

    private ByRecyclerView mRecyclerView;
    /**
     * Volatile covers only the reference, which replaceData and setNewData swap.
     */
    private volatile List<T> mData = new ArrayList<>();

    protected BaseIMByRecyclerViewAdapter() {
    }

    protected BaseIMByRecyclerViewAdapter(List<T> data) {
        this.mData = data == null ? new ArrayList<T>() : data;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void addAll(List<T> data) {
        mData.addAll(data);
    }

    public void clear() {
        mData.clear();
    }

    public void replaceData(List<T> data) {
        // 如果传进来的data就是mData，直接调用clear，会把mData clear 掉
        this.mData = data == null ? new ArrayList<T>() : new ArrayList<>(data);
    }

    public List<T> getData() {
        return mData;
    }

    public T getItemData(final int position) {
        return mData == null || mData.isEmpty() || position >= mData.size() ? null : mData.get(position);
    }

    public void setRecyclerView(ByRecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    /**
     * 插入一条数据
     * @param position position
     * @param data     data
     */
    public void addData(int position, T data) {
        this.mData.add(position, data);
        // With two headers, inserting at data index 3 notifies adapter position 5.
        notifyItemRangeInserted(position + getCustomTopItemViewCount(), 1);
        compatibilityDataSizeChanged(1);
    }

    public void addData(T data) {
        int position = this.mData.size();
        this.mData.add(data);
        notifyItemRangeInserted(position + getCustomTopItemViewCount(), 1);
        compatibilityDataSizeChanged(1);
    }


    public void addData(List<T> newData) {
        int position = this.mData.size();
        this.mData.addAll(newData);
        notifyItemRangeInserted(position + getCustomTopItemViewCount(), newData.size());
        compatibilityDataSizeChanged(newData.size());
    }

    public void addData(int position, List<T> newData) {
        this.mData.addAll(position, newData);
        notifyItemRangeInserted(position + getCustomTopItemViewCount(), newData.size());
        compatibilityDataSizeChanged(newData.size());
    }

    /**
     * Keeps the caller's list rather than copying it, stops the refresh indicator, and redraws
     * everything.
     */
    public void setNewData(List<T> newData) {
        this.mData = newData == null ? new ArrayList<T>() : newData;
        if (mRecyclerView != null) {
            mRecyclerView.setRefreshing(false);
        }
        notifyDataSetChanged();
    }

    /**
     * 移除一条数据
     */
    public void removeData(int position) {
        this.mData.remove(position);
        int internalPosition = position + getCustomTopItemViewCount();
        notifyItemRemoved(internalPosition);
        // Items after the removed one shift up, so their bound positions are refreshed: with 5
        // items, removing index 1 leaves 4 and refreshes 3 items starting at adapter position 1
        // plus the header count.
        if (position != mData.size()) {
            notifyItemRangeChanged(internalPosition, mData.size() - position);
        }
    }

    public int getCustomTopItemViewCount() {
        // Without an attached recycler view no offset is applied.
        return mRecyclerView != null ? mRecyclerView.getCustomTopItemViewCount() : 0;
    }

    /**
     * Takes a data index and converts it to an adapter position.
     */
    public final void refreshNotifyItemChanged(int position) {
        notifyItemChanged(position + getCustomTopItemViewCount());
    }

    public final void refreshNotifyItemRemoved(int position) {
        notifyItemRemoved(position + getCustomTopItemViewCount());
    }

    public final void refreshNotifyItemMoved(int fromPosition, int toPosition) {
        notifyItemMoved(fromPosition + getCustomTopItemViewCount(),
                toPosition + getCustomTopItemViewCount());
    }

    /**
     * Only true when the list was empty before the insert: adding 4 items to an empty list gives
     * size 4, which matches, so the whole data set is redrawn.
     */
    private void compatibilityDataSizeChanged(int size) {
        int dataSize = mData == null ? 0 : mData.size();
        if (dataSize == size) {
            notifyDataSetChanged();
        }
    }

    public ByRecyclerView getRecyclerView() {
        return mRecyclerView;
    }

}
