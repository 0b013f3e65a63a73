/*
 * Maps group and child rows of a sectioned list to view type numbers, then each view type to a
 * ListHolder or ExpandableHolder class.
 */
package framework.typeresolve;

import framework.holder.ExpandableHolder;
import framework.holder.ListHolder;

public interface GroupTypeResolver<G, C> {
    int getGroupViewType(int position, int groupIndex, G data);

    int getChildViewType(int position, int groupIndex, int childIndex, C data);

    Class<? extends ListHolder<? extends G, ? extends C>> getGroupHolderClass(int viewType);

    Class<? extends ExpandableHolder<? extends G, ? extends C>> getChildHolderClass(int viewType);
}
