package melrelor.adapter;

import com.fenvolin.lib.design.adapter.recycler.holders.ItemViewHolder;

import melrelor.provider.ViewTypeProvider;

/**
 * The item types and holder classes of a selector list, handed to AbsAdapter as its
 * ViewTypeProvider.
 */
public abstract class ItemHolderFactory<T> implements ViewTypeProvider<T> {

    public abstract Class<? extends ItemViewHolder<? extends T>> getHolderClass(int viewType);

    public abstract int getItemType(int position, T data);

    @Override
    public final int getViewType(int position, T data) {
        return getItemType(position, data);
    }

    @Override
    public final Class<? extends ItemViewHolder<? extends T>> getViewHolderClass(int viewType) {
        return getHolderClass(viewType);
    }
}
