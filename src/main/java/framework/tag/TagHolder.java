/*
 * Exposes a tag's size and its typed, replaceable tag data.
 */
package framework.tag;

public interface TagHolder<T> {

    int getWidth();

    int getHeight();

    T getTagData();

    void setTagData(T tagData);

}
