/*
 * Exposes a tag's width, height and typed tag data for reading and replacing.
 */
package melrelor.tag2;

public interface TagHolder<T> {

    int getWidth();

    int getHeight();

    T getTagData();

    void setTagData(T tagData);
}
