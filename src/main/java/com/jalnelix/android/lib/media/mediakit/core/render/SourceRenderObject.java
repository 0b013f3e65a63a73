/*
 * Bundles a media source with per-object settings: a start/end window, enabled, flipped, scale and
 * a dynamic flag. Every accessor is synchronized on the instance. isDynamic infers its answer from
 * the source type unless an override has been set. getLength clips the window to a file source's
 * duration.
 */
package com.jalnelix.android.lib.media.mediakit.core.render;

import framework.media.BitmapSource;
import framework.media.FileDataSource;
import framework.media.MediaNode;

public class SourceRenderObject extends RenderObject {
    private int start;
    /**
     * -1 means the window runs to the source's duration. Both setStart and setEnd silently ignore
     * negative values.
     */
    private int end = -1;
    private MediaNode source;
    private boolean enabled = true;
    /**
     * Null means no override. The shown methods can set it but never reset it to null.
     */
    private Boolean dynamicOverride;
    private float scale = 1.0f;
    private boolean flipped = false;

    public SourceRenderObject() {}

    public SourceRenderObject(MediaNode source) {
        this.source = source;
    }

    public synchronized MediaNode getSource() {
        return source;
    }

    public synchronized void setSource(MediaNode source) {
        this.source = source;
    }

    public synchronized boolean isFlipped() {
        return flipped;
    }

    public synchronized void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    public synchronized boolean isEnabled() {
        return enabled;
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public synchronized int getStart() {
        return start;
    }

    public synchronized void setStart(int start) {
        if (start < 0) return;
        this.start = start;
    }

    public synchronized int getEnd() {
        return end;
    }

    public synchronized void setEnd(int end) {
        if (end < 0) return;
        this.end = end;
    }

    /**
     * Video or animated file sources, and any BitmapSource, count as dynamic. Any other source,
     * including null, does not.
     */
    public synchronized boolean isDynamic() {
        if (dynamicOverride == null) {
            if (source instanceof FileDataSource) {
                FileDataSource fileSource = (FileDataSource) source;
                if (fileSource.isVideo()) {
                    return true;
                }
                if (fileSource.isAnimated()) {
                    return true;
                }
            } else if (source instanceof BitmapSource) {
                return true;
            }
            return false;
        } else {
            return dynamicOverride;
        }
    }

    public synchronized void setDynamicOverride(boolean dynamic) {
        this.dynamicOverride = dynamic;
    }

    public synchronized void setScale(float scale) {
        this.scale = scale;
    }

    public synchronized float getScale() {
        return scale;
    }

    /**
     * With a duration of 10000, start 2000 and end -1, the length is 8000. A start of 12000 clamps
     * s and e both to 10000 and gives 0. Sources that are not FileDataSource always give 0.
     */
    public synchronized int getLength() {
        if (source instanceof FileDataSource) {
            FileDataSource fileDataSource = (FileDataSource) source;
            int duration = fileDataSource.getDuration();
            int s = Math.min(start, duration);
            int e = end != -1 ? Math.min(end, duration) : duration;
            return Math.max(e - s, 0);
        }
        return 0;
    }
}
