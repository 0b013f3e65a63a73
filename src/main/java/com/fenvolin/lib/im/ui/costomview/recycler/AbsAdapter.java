package com.fenvolin.lib.im.ui.costomview.recycler;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.im.ui.costomview.recycler.holders.ItemViewHolder;
import com.fenvolin.lib.im.ui.costomview.recycler.holders.creator.ViewHolderCreator;

import java.lang.reflect.Constructor;
import java.util.List;

/**
 * 按 ViewHolderCreator 建 holder 的列表 adapter。数据列表按引用保存，调用方改了列表后自己 notify；
 * 点击项交给 OnItemClickListener，项里的操作交给 MessageHandler
 */
public class AbsAdapter<T> extends RecyclerView.Adapter<ItemViewHolder<T>> {

    public interface MessageHandler<T> {
        void handlerMessage(String key, int position, T data, Bundle addition);
    }

    public interface OnItemClickListener<T> {
        boolean onItemClick(int position, T data);
    }

    private final Context mContext;
    private final ViewHolderCreator<T> mCreator;
    private final List<T> mDataList;
    private OnItemClickListener<T> mOnItemClickListener;
    protected MessageHandler<T> mMessageHandler;

    public AbsAdapter(Context context, ViewHolderCreator<T> creator, List<T> dataList) {
        mContext = context;
        mCreator = creator;
        mDataList = dataList;
    }

    public Context getContext() {
        return mContext;
    }

    public List<T> getDataList() {
        return mDataList;
    }

    /** 数据条数 */
    public int getDataCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        mOnItemClickListener = listener;
    }

    public void dispatchMessage(String key, int position, T data, Bundle addition) {
        if (mMessageHandler != null) {
            mMessageHandler.handlerMessage(key, position, data, addition);
        }
    }

    @Override
    public int getItemCount() {
        return getDataCount();
    }

    @Override
    public int getItemViewType(int position) {
        return mCreator.getItemViewType(position, mDataList.get(position));
    }

    @Override
    public ItemViewHolder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        Class<? extends ItemViewHolder<T>> holderClass = mCreator.getItemViewHolder(viewType);
        try {
            Constructor<? extends ItemViewHolder<T>> constructor =
                    holderClass.getConstructor(Context.class, RecyclerView.class);
            return constructor.newInstance(mContext != null ? mContext : parent.getContext(), (RecyclerView) parent);
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + holderClass, e);
        }
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder<T> holder, int position) {
        final T data = mDataList.get(position);
        holder.bind(this, position, data);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (mOnItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(pos, mDataList.get(pos));
                }
            }
        });
    }
}
