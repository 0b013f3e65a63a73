package melrelor.data;

import framework.expandable.ExpandableDataList;

/**
 * GroupDataManager over an ExpandableDataList.
 */
public class SimpleGroupDataManager<G, C> extends ExpandableDataList<G, C> implements GroupDataManager<G, C> {

    @Override
    public int getCount() {
        return getFlatItemCount();
    }

    @Override
    public boolean isGroup(int position) {
        return isGroupAt(position);
    }

    @Override
    public int getGroupIndex(int position) {
        return getGroupIndexAt(position);
    }

    @Override
    public ChildPosition getChildPosition(int position) {
        Position p = getPositionAt(position);
        if (p == null) {
            return null;
        }
        return new ChildPosition(p.groupIndex, p.childIndex);
    }

    @Override
    public int getGroupHeaderPosition(int position) {
        return getGroupFlatPosition(position);
    }
}
