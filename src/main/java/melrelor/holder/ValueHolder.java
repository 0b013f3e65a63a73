package melrelor.holder;

/**
 * 值容器接口
 *
 * @param <T> 值的类型
 */
public interface ValueHolder<T> {

    /**
     * Both implementations shown return null until a value is set.
     */
    T getValue();

    void setValue(T value);
}
