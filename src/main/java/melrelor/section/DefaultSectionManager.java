package melrelor.section;

import framework.expandable.ExpandableDataList;

/**
 * SectionManager over an ExpandableDataList.
 */
public class DefaultSectionManager<G, C> extends ExpandableDataList<G, C> implements SectionManager<G, C> {

    @Override
    public int getCount() {
        return getFlatItemCount();
    }

    @Override
    public boolean isGroupHeader(int position) {
        return isGroupAt(position);
    }

    @Override
    public int getGroupIndex(int position) {
        return getGroupIndexAt(position);
    }

    @Override
    public SectionInfo getSectionInfo(int position) {
        Position p = getPositionAt(position);
        if (p == null) {
            return null;
        }
        return new SectionInfo(p.groupIndex, p.childIndex);
    }

    @Override
    public int getSpanStart(int position) {
        return getGroupFlatPosition(position);
    }
}
