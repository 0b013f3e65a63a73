/*
 * A keyed entry exposing display fields, stock, an enabled flag and a settable count.
 */
package melrelor.model2;

/** 带计数的条目模型 */
public interface Item {

    String getKey();

    void setCount(int count);

    String getName();

    String getPrice();

    String getImageUrl();

    String getDesc();

    int getCount();

    int getStock();

    boolean isEnabled();
}
