package melrelor.provider;

import com.fenvolin.lib.design.adapter.recycler.holders.ChildViewHolder;
import com.fenvolin.lib.design.adapter.recycler.holders.GroupViewHolder;

/**
 * Tells AbsAdapterGroup the view types of group and child rows and the holder class of each type.
 */
public interface GroupViewTypeProvider<G, C> {

    int getGroupViewType(int position, int groupPosition, G group);

    int getChildViewType(int position, int groupPosition, int childPosition, C child);

    Class<? extends GroupViewHolder<G, C>> getGroupViewHolderClass(int viewType);

    Class<? extends ChildViewHolder<G, C>> getChildViewHolderClass(int viewType);
}
