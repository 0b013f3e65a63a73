/*
 * Declares a data source for an expandable list in which each group owns a list of children and
 * every group and child also occupies a flat row position. Queries turn a flat position back into
 * a group index and, for child rows, a child index; mutators take either a group index or a group
 * object used as a key.
 */
package framework.expandable;

import java.util.List;

/**
 * Data source of an expandable list: groups with their children, addressed by flat positions.
 */

public interface ExpandableDataSource<Group,Child>{
    /**
     * Immutable pair returned for a flat position; ExpandableDataList sets childIndex to -1 for
     * group rows.
     */
    class Position {
        public final int groupIndex;
        public final int childIndex;
        public Position(int groupIndex, int childIndex){
            this.groupIndex = groupIndex;
            this.childIndex = childIndex;
        }
    }

    int getFlatItemCount();
    int getGroupCount();
    int getGroupIndexAt(int flatPos);
    /**
     * Returns the flat position of the group row that owns the given row.
     */
    int getGroupFlatPosition(int flatPos);
    Position getPositionAt(int flatPos);
    boolean isGroupAt(int flatPos);

    void setData(List<? extends Group> groups, List<List<Child>> children);

    void addGroup(final Group group, List<? extends Child> newChildren);
    void insertGroup(int  groupPosition, Group group, List<? extends Child> children);

    void addChildren(Group groupKey, List<? extends Child> newChildren);

    void addChildren(int groupIdx, List<? extends Child> newChildren);

    void replaceChildren(int groupIdx, List<? extends Child> newChildren);

    void setChildren(Group groupKey, List<? extends Child> newChildren);

    int indexOfGroup(Group group);
    Group getGroup(int groupIdx);
    List<Group> getGroups();

    int getChildCount(int groupIdx);

    Child getChild(int groupIdx, int childIdx);
    List<Child> getChildren(int groupIdx);

    void addChild(Group groupKey, Child newChild);

    void addChild(int groupIdx, Child newChild);

    void removeChild(int groupIdx, int childIdx);

    void removeGroup(int groupIdx);

    void clear();

    void clearChildren(int groupIdx);

    boolean isEmpty();

    boolean isChildrenEmpty(int groupIdx);
}
