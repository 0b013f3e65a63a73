package com.fenvolin.qualator.buyer.widget.viewPagerIndicator;

import java.util.List;

/**
 * The position of a tab by index; an index past either end gets a tab of the same size beside the
 * first or last one, so an indicator can move off the edge smoothly.
 */
public class TabPositionHelper {

    private TabPositionHelper() {
    }

    /**
     * @param out filled and returned for an index outside the list; inside, the list's own item is returned
     */
    public static TabPosition getPosition(List<TabPosition> positions, int index, TabPosition out) {
        if (index >= 0 && index < positions.size()) {
            return positions.get(index);
        }
        TabPosition result = out == null ? new TabPosition() : out;
        TabPosition reference = index < 0 ? positions.get(0) : positions.get(positions.size() - 1);
        int offset = index < 0 ? index : index - positions.size() + 1;
        result.set(reference);
        int shift = offset * reference.width();
        result.left += shift;
        result.right += shift;
        result.contentLeft += shift;
        result.contentRight += shift;
        return result;
    }
}
