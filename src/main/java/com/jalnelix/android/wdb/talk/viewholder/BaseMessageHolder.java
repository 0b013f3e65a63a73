package com.jalnelix.android.wdb.talk.viewholder;

import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

/**
 * A chat row: MessageHolderHelper creates it from its item view and hands it the list's
 * IMessageListener; the adapter binds each message through bindData.
 */
public abstract class BaseMessageHolder<T> extends BaseViewHolder {

    protected IMessageListener mIMessageListener;
    protected int mPosition = -1;
    protected T mData;

    public BaseMessageHolder(View itemView) {
        super(itemView);
    }

    public void setIMessageListener(IMessageListener listener) {
        mIMessageListener = listener;
    }

    public void bindData(int position, View view, ViewGroup parent, T data) {
        mPosition = position;
        mData = data;
    }
}
