package com.fenvolin.lib.im.ui.costomview.recycler.holders.creator;

import com.fenvolin.lib.im.ui.costomview.recycler.holders.ItemViewHolder;

/**
 * 告诉 AbsAdapter 每一项用哪种 view type，以及每种 type 由哪个 ItemViewHolder 画。
 * holder 类要有 (Context, RecyclerView) 的公开构造方法
 */
public interface ViewHolderCreator<T> {

    int getItemViewType(int dataPosition, T data);

    Class<? extends ItemViewHolder<T>> getItemViewHolder(int viewType);
}
