package melrelor.provider;

import com.fenvolin.lib.design.adapter.recycler.holders.ItemViewHolder;

/**
 * Tells AbsAdapter the view type of each item and the holder class of each view type.
 */
public interface ViewTypeProvider<Data> {

    int getViewType(int position, Data data);

    Class<? extends ItemViewHolder<? extends Data>> getViewHolderClass(int viewType);
}
