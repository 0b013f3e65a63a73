/*
 * Composites several input surfaces into one texture of the track's size using a FilterGroup. Each
 * call first makes the list of filters match the number of inputs, removing from the front or
 * adding new BaseFilter instances. Each filter is then configured from the input at the same
 * index: texture, size, depth and vertex coordinates. The group is rendered into a viewport of the
 * track's width and height. One output surface is reused and returned with the rendered texture
 * id, the track size and the position as its timestamp.
 */
package melrelor.render3;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import melrelor.filter2.BaseFilter;
import melrelor.filter2.Filter;
import melrelor.filter2.FilterGroup;
import melrelor.media4.SimpleSurface;
import melrelor.media4.Surface2;
import melrelor.media4.Timestamped;

public class VideoOverlayRender extends VideoTrackRender {
    private Surface2 outputFrame;
    private FilterGroup overlayRenderer;
    private List<Filter> overlays = new ArrayList<>();



    @Override
    protected Timestamped mixFrames(long position, List list) {
        return composite(position, list);
    }

    @Override
    protected void onPrepare() {
        // The parent creates the EGL context here, before the output surface and filter group are
        // set up.
        super.onPrepare();

        this.outputFrame = new SimpleSurface();
        this.overlayRenderer = new FilterGroup();
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Called from VideoTrackRender's isPrepared before the EGL context is released, so the
        // group is destroyed while the context still exists.
        this.overlayRenderer.destroy();
        this.overlays.clear();
        this.outputFrame = null;
        this.overlayRenderer = null;

    }

    @Override
    protected Surface2 setPtsOffset(long position) {
        Surface2 surface = super.setPtsOffset(position);
        if (surface == null) {
            return null;
        }
        return (Surface2) surface;
    }

    @Override
    protected Timestamped setDurationOverride(long position) {
        // This reaches VideoTrackRender's setPtsOffset, which calls MediaRender's
        // setDurationOverride directly, so the two overrides do not recurse into each other.
        return setPtsOffset(position);
    }

    protected Surface2 composite(long position, List<Surface2> readers) {
        // With 3 filters and 1 input, diff is 2 and the first two filters are removed; with 1
        // filter and 3 inputs, diff is -2 and two filters are added.
        int diff = this.overlays.size() - readers.size();
        int i;
        if (diff > 0) {
            for (i = 0; i < diff; i++) {
                // Removed filters are destroyed and taken out of the group.
                Filter filter = this.overlays.remove(0);
                filter.destroy();
                this.overlayRenderer.removeFilter(filter);
            }
        } else if (diff < 0) {
            diff = -diff;
            for (i = 0; i < diff; i++) {
                this.overlays.add(new BaseFilter());
            }
        }

        Filter filter;
        Surface2 reader;
        // With no inputs, the group is still rendered with only the background settings.
        if (!this.overlays.isEmpty()) {
            this.overlayRenderer.adjustTextureCoords();
            Iterator iterator = this.overlays.iterator();

            while (iterator.hasNext()) {
                filter = (Filter) iterator.next();
                // Filter i is paired with input i.
                reader = (Surface2) readers.get(this.overlays.indexOf(filter));
                filter.setInputTextureId(reader.getTextureId());
                // getSource returns the track's enabled flag, which is passed here.
                filter.setKeepAspectRatio(this.getSource());
                filter.setSize(reader.getWidth(), reader.getHeight());
                // getTimeOffset and detach return the track width and height.
                filter.setViewport(0, 0, this.getTimeOffset(), this.detach());
                filter.setTextureMatrix(reader.getDepth());
                filter.setVertexCoords(reader.getCoords());
                this.overlayRenderer.addFilter(filter);
            }
        }
        this.overlayRenderer.setViewport(0, 0, this.getTimeOffset(), this.detach());
        // getRotation supplies both the background value here and the output depth below.
        this.overlayRenderer.setBackgroundColor(this.getRotation());
        // render returns the texture id the group drew into.
        int id = this.overlayRenderer.render();
        this.outputFrame.setTextureId(id);
        this.outputFrame.setSize(this.getTimeOffset(), this.detach());
        this.outputFrame.setTimestamp(position);
        this.outputFrame.setDepth(this.getRotation());
        return this.outputFrame;
    }

    @Override
    protected void onEnd() {

    }
}
