/*
 * Each call creates a new editor: the primary role gets VideoEditorPresenter and the secondary
 * gets VideoEditor3.
 */
package melrelor.editor;

public class EditorFactory {

    public VideoEditor createPrimaryEditor() {
        return new VideoEditorPresenter();
    }

    public VideoEditor createSecondaryEditor() {
        return new VideoEditor3();
    }
}
