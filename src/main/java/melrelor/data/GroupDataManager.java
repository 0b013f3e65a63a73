package melrelor.data;

import framework.expandable.ExpandableDataSource;

/**
 * Groups and children of AbsAdapterGroup, addressed by data positions: each group takes one row
 * followed by one row per child.
 */
public interface GroupDataManager<G, C> extends ExpandableDataSource<G, C> {

    /**
     * Group and child index of a child row.
     */
    class ChildPosition extends ExpandableDataSource.Position {
        public ChildPosition(int groupIndex, int childIndex) {
            super(groupIndex, childIndex);
        }
    }

    /**
     * Rows of all groups and children.
     */
    int getCount();

    boolean isGroup(int position);

    int getGroupIndex(int position);

    ChildPosition getChildPosition(int position);

    /**
     * Data position of the row of the group that holds position.
     */
    int getGroupHeaderPosition(int position);
}
