/*
 * Receives notice when a tag view is attached, detached or updated.
 */
package melrelor.dialog2;

import melrelor.tag2.TagView2;

public interface TagListener {

    void onTagDetached(TagView2 tag);
    void onTagAttached(TagView2 tag);
    void onTagUpdated(TagView2 tag);

}
