/*
 * Tag holder over TagData that adds editable, alignment and locked state; locked is read-only
 * here.
 */
package framework.tag;

import com.jalnelix.android.lib.media.base.tag.TagData;

public interface TagView<D extends TagData> extends TagHolder<D> {

    boolean isEditable();

    void setEditable(boolean editable);

    int getAlignment();

    void setAlignment(int alignment);

    boolean isLocked();

}
