/*
 * Null-tolerant helpers over java.util.List: a null list reads as empty with size 0, and the add,
 * contains and remove helpers refuse a null list or item by returning false without touching the
 * list.
 */
package melrelor.image;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ListUtils {
    public static <T> boolean isEmpty(List<T> list) {
        return list == null || list.size() == 0;
    }

    public static <T> T getOrNull(List<T> list, int index) {
        // Returns null for a null list or for any index outside 0 to size minus 1, so a caller
        // cannot tell an out-of-range index from a stored null.
        return (list == null || list.size() == 0 || index < 0 || index >= list.size()) ? null : list.get(index);
    }

    public static <T> boolean containsItem(List<T> list, T t) {
        return list != null && t != null && list.contains(t);
    }

    public static <T> boolean isNotEmpty(List<T> list) {
        return !isEmpty(list);
    }

    public static <T> int sizeOf(List<T> list) {
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    /**
     * The check uses contains, so each insert scans the whole list, and duplicates are judged by
     * the items' equals method.
     */
    public static <T> boolean addIfAbsent(List<T> list, T t) {
        if (list == null || t == null || list.contains(t)) {
            return false;
        }
        list.add(t);
        return true;
    }

    public static <T> void addAllIfAbsent(List<T> list, List<T> items) {
        if (list != null) {
            // Only the target list is null-checked before items is iterated; duplicates within
            // items are added once because each add is checked against the growing list.
            for (T item : items) {
                addIfAbsent(list, item);
            }
        }
    }

    public static <T> boolean removeItem(List<T> list, T t) {
        if (list == null || t == null || !list.contains(t)) {
            return false;
        }
        // remove(Object) drops only the first equal element, so later duplicates stay in the list.
        list.remove(t);
        return true;
    }

    public static <T> void sortList(List<T> list, Comparator<? super T> comparator) {
        if (!isEmpty(list) && comparator != null) {
            // Collections.sort is stable and sorts in place; an empty or null list, or a null
            // comparator, leaves the list as it is.
            Collections.sort(list, comparator);
        }
    }
}
