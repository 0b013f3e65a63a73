package melrelor.filter;

import framework.filter.GlFilter;

/**
 * Draws the camera pipeline's finished frame onto the display surface, stretched over the display
 * size.
 */
public class FrameRenderer extends GlFilter {

    public void setFrameSize(int width, int height) {
        setInputSize(width, height);
    }

    public void setDisplaySize(int width, int height) {
        setOutputSize(width, height);
    }
}
