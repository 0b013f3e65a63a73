package melrelor.preview;

/**
 * The page hosting a big preview; dragging the preview away closes it.
 */
public interface Finishable {
    void finish();
}
