package com.fenvolin.lib.im.ui.costomview.recycler.holders;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.im.ui.costomview.recycler.AbsAdapter;

/**
 * AbsAdapter 的一项：构造时按布局建出 view 并交给 onViewCreated 找控件，绑定时拿到位置和数据；
 * 项里的操作用 sendMessage 交给 adapter 的 MessageHandler
 */
public abstract class ItemViewHolder<T> extends RecyclerView.ViewHolder {

    private AbsAdapter<T> mAdapter;
    private int mDataPosition = RecyclerView.NO_POSITION;
    private T mData;

    public ItemViewHolder(Context context, RecyclerView parent, int layout) {
        super(LayoutInflater.from(context).inflate(layout, parent, false));
        onViewCreated(itemView);
    }

    /** 找控件 */
    protected void onViewCreated(View itemView) {
    }

    protected abstract void onBindViewHolder(int position, T data);

    public final void bind(AbsAdapter<T> adapter, int position, T data) {
        mAdapter = adapter;
        mDataPosition = position;
        mData = data;
        onBindViewHolder(position, data);
    }

    public T getData() {
        return mData;
    }

    public int getDataPosition() {
        return mDataPosition;
    }

    /** 把这一项上的操作（key 与附带参数）交给 adapter 的 MessageHandler；没有 handler 时不做事 */
    protected void sendMessage(String key, Bundle addition) {
        if (mAdapter != null) {
            mAdapter.dispatchMessage(key, mDataPosition, mData, addition);
        }
    }
}
