/*
 * Receives notice when a tag is shown, hidden or removed.
 */
package melrelor.tag2;

public interface TagStateCallback {
    void onTagShown();

    void onTagHidden();

    void onTagRemoved();
}
