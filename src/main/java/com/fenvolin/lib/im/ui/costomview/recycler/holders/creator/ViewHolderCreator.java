package com.fenvolin.lib.im.ui.costomview.recycler.holders.creator;

import com.fenvolin.lib.im.ui.costomview.recycler.holders.ItemViewHolder;

/**
 * Tells an AbsAdapter the view type of each item and the holder class that shows that type.
 */
public interface ViewHolderCreator<T> {

    Class<? extends ItemViewHolder<T>> getItemViewHolder(int viewType);

    int getItemViewType(int position, T data);
}
