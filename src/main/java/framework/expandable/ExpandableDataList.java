/*
 * Stores groups and their child lists in two lists kept parallel by index, and derives a flat
 * sequence in which each group row is followed by its child rows. Mutators edit groups or
 * childLists and then call rebuildItems, which walks the groups in order and writes one ListItem
 * per group and per child into items. The flat-position queries read only items, so they reflect
 * the last rebuild; clear empties all three lists directly instead of rebuilding. Lookups by group
 * object use List.indexOf, so they act on the first group equal to the key.
 */
package framework.expandable;

import java.util.ArrayList;
import java.util.List;

/**
 * List backed {@link ExpandableDataSource}; keeps a flat item list rebuilt after every change.
 */

public class ExpandableDataList<Group,Child> implements ExpandableDataSource<Group,Child> {

    @Override
    public int getFlatItemCount() {
        return items.size();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildCount(int groupIdx) {
        // Out-of-range indexes give -1, while a group whose stored child list is null counts as
        // having 0 children.
        if (groupIdx >= childLists.size() || groupIdx < 0) {
            return -1;
        }
        final List<? extends Child> childList =  childLists.get(groupIdx);
        return childList==null?0:childList.size();
    }

    @Override
    public int getGroupIndexAt(int flatPos) {
        if (!isValidFlatPosition(flatPos)) {
            return -1;
        }
        // Child rows also report their owning group's index here, not only group rows.
        return getListItem(flatPos).groupIndex;
    }

    @Override
    public int getGroupFlatPosition(int flatPos) {
        if (!isValidFlatPosition(flatPos)) {
            return -1;
        }
        // For a child row this is the flat position of its group's header row; e.g. groups with 2
        // and 1 children give rows 0,1,2 and 3,4, so flat 4 maps to 3.
        return getListItem(flatPos).flatGroupPosition;
    }

    @Override
    public Position getPositionAt(int flatPos) {
        if (!isValidFlatPosition(flatPos)) {
            return null;
        }
        final ListItem li = getListItem(flatPos);

        // childIndex is -1 when the row is a group, as set by the group ListItem constructor.
        return new Position(li.groupIndex, li.childIndex);
    }

    @Override
    public boolean isGroupAt(int flatPos) {
        if (!isValidFlatPosition(flatPos)) {
            return false;
        }
        return getListItem(flatPos).isGroup;
    }

    @Override
    public void setData(List<? extends Group> groups, List<List<Child>> children) {
        // Clearing first means the new data replaces all groups and children rather than adding to
        // them.
        clear();
        if (groups != null) {
            this.groups.addAll(groups);
        }
        if (children != null) {
            // Child lists pair with groups by index; rebuildItems adds empty lists for groups that
            // have none, and entries past the group count are kept but produce no rows.
            this.childLists.addAll(children);
        }
        rebuildItems();
    }

    @Override
    public void addGroup(Group group, List<? extends Child> newChildren) {
        this.groups.add(group);
        // The list object passed in is stored itself, so later child edits on this group write
        // into that same list.
        this.childLists.add(newChildren);
        rebuildItems();
    }

    @Override
    public void insertGroup(int groupPosition,Group group, List<? extends Child> newChildren) {
        // Both lists shift together so each group stays paired with its child list; List.add
        // throws IndexOutOfBoundsException for a position outside 0..size.
        this.groups.add(groupPosition,group);
        this.childLists.add(groupPosition,newChildren);
        rebuildItems();
    }

    @Override
    public void addChildren(Group groupKey, List<? extends Child> newChildren) {
        // indexOf compares with equals, so the first equal group receives the children, and an
        // unknown key changes nothing.
        final int groupIdx = this.groups.indexOf(groupKey);
        if (groupIdx == -1) {
            return;
        }
        addChildren(groupIdx, newChildren);
    }

    @Override
    public void addChildren(int groupIdx, List<? extends Child> newChildren) {
        if (groupIdx < 0 || groupIdx >= this.groups.size()) {
            return;
        }
        // A null or empty list returns before rebuilding, because the flat rows would not change.
        if (newChildren == null || newChildren.isEmpty()) {
            return;
        }
        // The cast lets the stored wildcard list accept new children; a null entry is replaced by
        // a fresh list that is stored for the group.
        List<Child> childList = (List<Child>) childLists.get(groupIdx);
        if (childList == null) {
            childList = new ArrayList<>();
            childLists.set(groupIdx,childList);
        }
        childList.addAll(newChildren);
        rebuildItems();
    }

    @Override
    public void replaceChildren(int groupIdx, List<? extends Child> newChildren) {
        if (groupIdx >= this.groups.size()) {
            return;
        }
        // The stored list is cleared and refilled in place, so a list handed in earlier by a
        // caller is emptied too; a null entry gets a new list, stored by the set below.
        List<Child> childList = (List<Child>) childLists.get(groupIdx);
        if (childList == null) {
            childList = new ArrayList<>();
        }
        childList.clear();
        if (newChildren != null) {
            childList.addAll(newChildren);
        }
        childLists.set(groupIdx,childList);
        rebuildItems();
    }

    @Override
    public void setChildren(Group groupKey, List<? extends Child> newChildren) {
        final int groupIdx = this.groups.indexOf(groupKey);
        if (groupIdx == -1) {
            return;
        }
        replaceChildren(groupIdx, newChildren);
    }

    @Override
    public void addChild(Group groupKey, Child newChild) {
        final int groupIdx = groups.indexOf(groupKey);
        if (groupIdx == -1) {
            return;
        }
        addChild(groupIdx, newChild);
    }

    @Override
    public void addChild(int groupIdx, Child newChild) {
        if (groupIdx >= this.groups.size()) {
            return;
        }
        List<Child> childList = (List<Child>) childLists.get(groupIdx);
        if (childList == null) {
            childList = new ArrayList<>();
            childLists.set(groupIdx,childList);
        }
        childList.add(newChild);
        rebuildItems();
    }

    @Override
    public int indexOfGroup(Group group) {
        return groups.indexOf(group);
    }

    @Override
    public Group getGroup(int groupIdx) {
        if (groupIdx >= groups.size()) {
            return null;
        }
        return groups.get(groupIdx);
    }

    @Override
    public List<Group> getGroups() {
        // Returns a copy, so changes to the result neither touch the stored groups nor need a
        // rebuild.
        return new ArrayList<>(groups);
    }

    @Override
    public Child getChild(int groupIdx, int childIdx) {
        if (groupIdx >= childLists.size()) {
            return null;
        }
        List<? extends Child> childList = childLists.get(groupIdx);
        // A missing group, a null child list or a child index past the end all yield null.
        if(childList==null|| childIdx >= childList.size()) {
            return null;
        }
        return childLists.get(groupIdx).get(childIdx);
    }

    @Override
    public List<Child> getChildren(int groupIdx) {
        if (groupIdx >= childLists.size()) {
            return null;
        }
        List<Child> children = (List<Child>) childLists.get(groupIdx);
        if(children==null){
            return null;
        }
        // The children are copied; a null stored list yields null rather than an empty list.
        return new ArrayList<>(children);
    }

    @Override
    public void removeGroup(int groupIdx) {
        if (groupIdx >= this.groups.size()) {
            return;
        }
        this.groups.remove(groupIdx);
        // The child list is removed at the same index so later groups stay aligned with their
        // children.
        this.childLists.remove(groupIdx);
        rebuildItems();
    }

    @Override
    public void removeChild(int groupIdx, int childIdx) {
        if (groupIdx >= groups.size()) {
            return;
        }
        List<Child> childList = (List<Child>) childLists.get(groupIdx);
        if(childList==null|| childIdx >= childList.size()) {
            return;
        }
        // childIdx is an int, so List.remove(int) removes by position, not by value.
        childList.remove(childIdx);
        rebuildItems();
    }

    @Override
    public void clear() {
        // No rebuild is needed because the flat rows are emptied along with the data they were
        // built from.
        this.items.clear();
        this.groups.clear();
        this.childLists.clear();
    }

    @Override
    public void clearChildren(int groupIdx) {
        if (childLists.size() <= groupIdx) {
            return;
        }
        // The list is emptied in place, so the group keeps an empty child list and still yields a
        // group row.
        List<Child> childs = (List<Child>) childLists.get(groupIdx);
        if (childs != null) {
            childs.clear();
        }
        rebuildItems();
    }

    @Override
    public boolean isEmpty() {
        // Tests the flat rows, so this is true only when no groups exist after the last rebuild or
        // clear; a group with no children still adds a row.
        return this.items.isEmpty();
    }

    @Override
    public boolean isChildrenEmpty(int groupIdx) {
        if (groupIdx >= childLists.size()) {
            return true;
        }
        List<Child> childList = (List<Child>) childLists.get(groupIdx);
        if(childList == null || childList.isEmpty()) {
            return true;
        }
        return false;
    }


    /**
     * items holds the flat rows in display order; groups and childLists are parallel by index.
     */
    private List<ListItem> items = new ArrayList<>();
    private List <Group> groups = new ArrayList<>();
    private List<List<? extends Child>> childLists = new ArrayList<>();

    private boolean isValidFlatPosition(int flatPos) {
        return flatPos < items.size();
    }
    private ListItem getListItem(int flatPos) {
        return items.get(flatPos);
    }
    /**
     * Example: group A with 2 children and group B with none give rows A(group 0, pos 0), child 0,
     * child 1, then B(group 1, pos 3), because pos advances by 1 + childCount per group.
     */
    private void rebuildItems() {
        items.clear();
        int pos = 0;
        for (int groupIdx = 0; groupIdx < groups.size(); groupIdx++) {
            // A null child list is replaced in place by an empty list. A missing entry is appended,
            // so childLists has an entry for every group.
            List<? extends Child> childList  = childLists!=null&& !childLists.isEmpty()&& childLists.size()>groupIdx ? childLists.get(groupIdx):null;
            if (childList == null) {
                childList = new ArrayList<>();
                if (groupIdx < childLists.size()) {
                    childLists.set(groupIdx,childList);
                } else {
                    childLists.add(childList);
                }
            }
            final ListItem group = new ListItem(groupIdx, pos);
            items.add(group);

            int childCount = childList.size();
            for (int childIdx = 0; childIdx < childCount; childIdx++) {
                final ListItem child = new ListItem(groupIdx, pos, childIdx);
                items.add(child);
            }
            pos += 1 + childCount;
        }
    }

    /**
     * One flat row; groupIndex and flatGroupPosition are set for both kinds of row, and childIndex
     * is -1 for group rows.
     */
    class ListItem {
        final int groupIndex;
        final int childIndex;
        final int flatGroupPosition;
        final boolean isGroup;

        // Group Position
        ListItem(int groupIndex, int flatGroupPosition) {
            this.groupIndex = groupIndex;
            this.flatGroupPosition = flatGroupPosition;
            this.isGroup = true;
            this.childIndex = -1;
        }

        // Child Position
        ListItem(int groupIndex, int flatGroupPosition, int childIndex) {
            this.groupIndex = groupIndex;
            this.flatGroupPosition = flatGroupPosition;
            this.isGroup = false;
            this.childIndex = childIndex;
        }
    }
}
