/*
 * Receives a tag view each time that tag is selected, moved or deleted.
 */
package framework.callback;

import framework.tag.TagView;

public interface TagActionListener {

    void onTagSelected(TagView tagView);

    void onTagMoved(TagView tagView);

    void onTagDeleted(TagView tagView);
}
