package melrelor.preview;

/**
 * What a page of the big preview can be asked to do.
 */
public interface PreviewPageActions {

    /**
     * Runs the shared element transition held back until the page's content is ready.
     */
    void startPostponedTransition();

    void goBack();

    void finishPage();
}
