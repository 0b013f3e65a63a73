package com.jalnelix.android.lib.media.mediakit.core.render;

import java.util.ArrayList;
import java.util.List;

/**
 * 渲染树中的节点: its place in time (start, end, length), its keyframes and its default look.
 * Timeline2 assigns the length at layout; the renderers read start and length as startTime and duration.
 */
public class RenderNode {

    private RenderNode parent;
    private int start;
    /**
     * -1 means open: the node ends with its parent.
     */
    private int end = -1;
    private int length;

    /**
     * Scale the layer's transform starts from before keyframes apply.
     */
    public float size = 1f;
    /**
     * The layer's main filter when no RenderParams2 keyframe replaces it.
     */
    public RenderParams2 defaultParams;

    private final List<Keyframe2> keyframes = new ArrayList<>();

    private int rotation;
    private float scaleFactor;
    private int scaleMode;
    private int defaultFitMode = -1;
    private int defaultMirrorType = -1;
    private boolean staticNode = true;
    private boolean blurred;
    private float blurRadius;
    /** Background of a non-static node: a solid colour (ARGB), else the file at sourcePath. */
    private Integer solidColor;
    private String sourcePath;

    public synchronized RenderNode getParent() {
        return parent;
    }

    synchronized void setParent(RenderNode parent) {
        this.parent = parent;
    }

    public synchronized int getStart() {
        return start;
    }

    public synchronized int getStartTime() {
        return start;
    }

    public synchronized void setStartTime(int start) {
        this.start = start;
    }

    public synchronized int getEnd() {
        return end;
    }

    public synchronized void setEndTime(int end) {
        this.end = end;
    }

    public synchronized int getLength() {
        return length;
    }

    public synchronized int getDuration() {
        return length;
    }

    public synchronized void setLength(int length) {
        this.length = length;
    }

    public synchronized void addKeyframe(Keyframe2 keyframe) {
        keyframes.add(keyframe);
    }

    public synchronized int getKeyframeCount() {
        return keyframes.size();
    }

    public synchronized Keyframe2 getKeyframe(int index) {
        return keyframes.get(index);
    }

    public synchronized int getRotation() {
        return rotation;
    }

    public synchronized float getScaleFactor() {
        return scaleFactor;
    }

    public synchronized int getScaleMode() {
        return scaleMode;
    }

    public synchronized int getDefaultFitMode() {
        return defaultFitMode;
    }

    public synchronized int getDefaultMirrorType() {
        return defaultMirrorType;
    }

    public synchronized boolean isStatic() {
        return staticNode;
    }

    public synchronized boolean isBlurred() {
        return blurred;
    }

    public synchronized float getBlurRadius() {
        return blurRadius;
    }

    public synchronized Integer getSolidColor() {
        return solidColor;
    }

    public synchronized void setSolidColor(Integer solidColor) {
        this.solidColor = solidColor;
    }

    public synchronized String getSourcePath() {
        return sourcePath;
    }

    public synchronized void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }
}
