package framework.util2;

import java.util.List;

/**
 * Null-safe list helpers.
 */
public final class ListUtils {

    private ListUtils() {
    }

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static int size(List<?> list) {
        return list == null ? 0 : list.size();
    }

    public static boolean contains(List<?> list, Object item) {
        return list != null && list.contains(item);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static boolean add(List list, Object item) {
        if (list == null) {
            return false;
        }
        return list.add(item);
    }

    public static boolean remove(List<?> list, Object item) {
        return list != null && list.remove(item);
    }

    public static <T> T get(List<T> list, int index) {
        if (list == null || index < 0 || index >= list.size()) {
            return null;
        }
        return list.get(index);
    }
}
