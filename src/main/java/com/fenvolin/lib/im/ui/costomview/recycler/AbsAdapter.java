package com.fenvolin.lib.im.ui.costomview.recycler;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.im.ui.costomview.recycler.holders.ItemViewHolder;
import com.fenvolin.lib.im.ui.costomview.recycler.holders.creator.ViewHolderCreator;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items: the creator names each item's view type and holder
 * class, and the holder is built from its (Context, RecyclerView) constructor. The list is the
 * caller's own, so changes to it show after a notify.
 */
public class AbsAdapter<T> extends RecyclerView.Adapter<ItemViewHolder<T>> {

    /** Clicks on a row; the return value tells whether the click was handled. */
    public interface OnItemClickListener<T> {
        boolean onItemClick(int position, T data);
    }

    /** Keys a row sends, such as its buttons' actions. */
    public interface MessageHandler<T> {
        void handlerMessage(String key, int position, T data, Bundle addition);
    }

    protected Context mContext;
    protected ViewHolderCreator<T> mViewHolderCreator;
    protected List<T> mDataSet;
    protected MessageHandler<T> mMessageHandler;
    protected OnItemClickListener<T> mOnItemClickListener;

    public AbsAdapter(Context context, ViewHolderCreator<T> creator, List<T> dataSet) {
        mContext = context;
        mViewHolderCreator = creator;
        mDataSet = dataSet != null ? dataSet : new ArrayList<T>();
    }

    public List<T> getDataSet() {
        return mDataSet;
    }

    public int getDataCount() {
        return mDataSet.size();
    }

    public T getItem(int position) {
        return position >= 0 && position < mDataSet.size() ? mDataSet.get(position) : null;
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        mOnItemClickListener = listener;
    }

    public void setMessageHandler(MessageHandler<T> handler) {
        mMessageHandler = handler;
    }

    public boolean onItemClick(int position, T data) {
        return mOnItemClickListener != null && mOnItemClickListener.onItemClick(position, data);
    }

    public void onHolderMessage(String key, int position, T data, Bundle addition) {
        if (mMessageHandler != null) {
            mMessageHandler.handlerMessage(key, position, data, addition);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mViewHolderCreator.getItemViewType(position, mDataSet.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    @NonNull
    @Override
    public ItemViewHolder<T> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Class<? extends ItemViewHolder<T>> holderClass = mViewHolderCreator.getItemViewHolder(viewType);
        Context context = mContext != null ? mContext : parent.getContext();
        try {
            for (Constructor<?> constructor : holderClass.getDeclaredConstructors()) {
                Class<?>[] types = constructor.getParameterTypes();
                if (types.length == 2 && types[0].isAssignableFrom(context.getClass())
                        && types[1].isAssignableFrom(parent.getClass())) {
                    constructor.setAccessible(true);
                    @SuppressWarnings("unchecked")
                    ItemViewHolder<T> holder = (ItemViewHolder<T>) constructor.newInstance(context, parent);
                    return holder;
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("can't create " + holderClass.getName(), e);
        }
        throw new IllegalStateException(holderClass.getName() + " has no (Context, RecyclerView) constructor");
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder<T> holder, int position) {
        holder.bind(this, position, mDataSet.get(position));
    }
}
