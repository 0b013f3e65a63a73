package melrelor.section;

import framework.expandable.ExpandableDataSource;

/**
 * Groups and children of GridSectionAdapter, addressed by data positions: each group takes one
 * header row followed by one row per child.
 */
public interface SectionManager<G, C> extends ExpandableDataSource<G, C> {

    /**
     * Group and child index of a child row.
     */
    class SectionInfo extends ExpandableDataSource.Position {
        public SectionInfo(int groupIndex, int childIndex) {
            super(groupIndex, childIndex);
        }
    }

    /**
     * Rows of all groups and children.
     */
    int getCount();

    boolean isGroupHeader(int position);

    int getGroupIndex(int position);

    SectionInfo getSectionInfo(int position);

    /**
     * Data position of the header row of the section that holds position.
     */
    int getSpanStart(int position);
}
