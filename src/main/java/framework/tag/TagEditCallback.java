/*
 * Reports when a tag edit starts, and whether it ended or was cancelled.
 */
package framework.tag;

public interface TagEditCallback {

    void onEditStart();

    void onEditEnd();

    void onEditCancel();

}
