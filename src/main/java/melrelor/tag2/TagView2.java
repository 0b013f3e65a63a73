/*
 * Adds selection and lock queries plus alignment and editability setters to a TagHolder of
 * TagData.
 */
package melrelor.tag2;

import com.jalnelix.android.lib.media.base.tag.TagData;

public interface TagView2<D extends TagData> extends TagHolder<D> {

    boolean isSelected();

    boolean isLocked();

    int getAlignment();

    void setAlignment(int align);

    void setEditable(boolean editable);

}
