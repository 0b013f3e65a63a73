/*
 * Reads the list element at absolutePosition minus base, e.g. 7 minus 5 reads index 2; negative
 * input, a null list or an out-of-range index returns null.
 */
package melrelor.admin;

import java.util.List;

public final class ListItemAccessor {
    private ListItemAccessor() {
    }

    public static <T> T itemAt(List<T> list, int absolutePosition, int base) {
        if (absolutePosition < 0 || base < 0 || list == null) {
            return null;
        }

        int relativeIndex = absolutePosition - base;
        if (relativeIndex < 0 || relativeIndex >= list.size()) {
            return null;
        }

        return list.get(relativeIndex);
    }
}
