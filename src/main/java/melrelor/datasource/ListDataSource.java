/*
 * DataSource backed by a List. For an index outside 0..size-1, get returns an empty string instead
 * of throwing. indexOf uses the list's own equality.
 */
package melrelor.datasource;

import java.util.List;

public class ListDataSource<T> implements DataSource {
    public static final int DEFAULT_SIZE = 4;

    private List<T> items;
    private int pageSize;

    public ListDataSource(List<T> items, int pageSize) {
        this.items = items;
        this.pageSize = pageSize;
    }

    public ListDataSource(List<T> items) {
        this(items, DEFAULT_SIZE);
    }

    @Override
    public Object get(int index) {
        if (index < 0 || index >= items.size()) {
            return "";
        }
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public int indexOf(Object value) {
        return items.indexOf(value);
    }
}
