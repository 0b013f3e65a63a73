package melrelor.preview;

/**
 * A zoomable view of the big preview; the drag-to-close helper lets the drag through only while
 * the view is at its smallest scale and touched by one finger.
 */
public interface ScalableView {

    int getVisibility();

    float getScale();

    float getMinimumScale();

    int getMaxTouchCount();
}
