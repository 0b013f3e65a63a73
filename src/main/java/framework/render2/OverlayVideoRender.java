/*
 * Composites the textures of several pinned video inputs into one output texture through a filter
 * pipeline holding one overlay filter per pin. composeFrames first grows or shrinks the overlay
 * list to the pin count. It then rebuilds the pipeline from the pins' textures, sizes and
 * coordinates and returns one reused quad carrying the pipeline's output texture. onPrepare must
 * run before composing, since it creates that quad and pipeline, and onReset releases the
 * pipeline.
 */
package framework.render2;

import java.util.ArrayList;
import java.util.List;

import framework.filter.FilterPipeline;
import framework.filter.Overlay;
import framework.filter.OverlayFilter;
import framework.frame.BasicQuad;
import framework.frame.Quad;
import framework.frame.Timestamped;

/*
 * the render is a mixer for pinpped renders
 */
public class OverlayVideoRender extends VideoTrackRender {

    private List<Overlay> overlays;
    private Quad compositor;
    private FilterPipeline overlayCanvas;

    public OverlayVideoRender() {
        overlays = new ArrayList<>();
    }

    @Override
    protected Timestamped mixFrames(long baseTimeUs, List pins) {
        return composeFrames(baseTimeUs, (List<Quad>) pins);
    }

    @Override
    protected Timestamped composeFrame(long baseTimeUs) {
        return getFrameAt(baseTimeUs);
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        compositor = new BasicQuad();
        overlayCanvas = new FilterPipeline();
    }

    @Override
    protected Quad getFrameAt(long baseTimeUs) {
        Quad frame = super.getFrameAt(baseTimeUs);
        return frame == null ? null : (Quad) frame;
    }

    @Override
    protected void onReset() {
        super.onReset();
        overlayCanvas.release();
        overlays.clear();

        compositor = null;
        overlayCanvas = null;
    }

    protected Quad composeFrames(long baseTimeUs, List<Quad> pins) {
        // Surplus overlays are removed from the front, released and taken out of the pipeline;
        // missing ones are added as new filters. E.g. 3 overlays and 1 pin leave only the last
        // overlay, reused for pin 0.
        int delta = overlays.size() - pins.size();
        if (delta > 0) {
            for (int i = 0; i < delta; i++) {
                Overlay overlay = overlays.remove(0);
                overlay.release();
                overlayCanvas.remove(overlay);
            }
        } else if (delta < 0) {
            for (int i = 0; i < -delta; i++) {
                overlays.add(new OverlayFilter());
            }
        }

        // rebuild the pipeline only when there are overlays
        if (!overlays.isEmpty()) {
            // Each overlay is matched to the pin at its own list position and re-added to the
            // freshly begun pipeline.
            overlayCanvas.begin();
            for (Overlay overlay : overlays) {
                Quad quad = pins.get(overlays.indexOf(overlay));
                overlay.setTextureId(quad.getTextureId());
                overlay.setActive(isActive());
                overlay.setSize(quad.getHeight(),quad.getDepth());
                overlay.setViewport(0, 0, getWidth(), getHeight());
                overlay.setCoords(quad.getCoords());
                overlay.setWidth(quad.getWidth());
                overlayCanvas.add(overlay);
            }
        }
        // Viewport and frame index are set on every call, whether or not the pipeline was rebuilt.
        overlayCanvas.setViewport(0, 0, getWidth(), getHeight());
        overlayCanvas.setFrameIndex(getFrameIndex());
        int textureId = overlayCanvas.getOutputTexture();
        compositor.setTextureId(textureId);
        compositor.setSize(getWidth(), getHeight());
        compositor.setTimestamp(baseTimeUs);
        // The quad's width field carries the frame index, not a pixel width.
        compositor.setWidth(getFrameIndex());
        return compositor;
    }

    @Override
    protected void onReachEnd() {

    }


}
