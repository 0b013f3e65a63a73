/*
 * Indexed source of values with a size and reverse lookup by value.
 */
package melrelor.datasource;

/**
 * 数据源定义
 */
public interface DataSource<T> {
    /**
     * 获取指定位置的数据
     */
    T get(int position);

    int size();

    int indexOf(T value);
}
