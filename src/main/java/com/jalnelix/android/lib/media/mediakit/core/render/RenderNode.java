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
    private boolean blurVisible;
    /**
     * The layer's own placement (translation, scale, rotation, opacity); keyframes animate from it.
     */
    private final RenderParams transform = new RenderParams();
    private float aspectRatio;
    private int blendMode;
    /**
     * Drawing order among siblings; a higher index draws over a lower one.
     */
    private int renderIndex;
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

    public synchronized void setFitMode(int fitMode) {
        this.defaultFitMode = fitMode;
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

    /**
     * Where the node ends on its parent's time: its explicit end, else its start plus its laid-out length.
     */
    public synchronized int getEndTime() {
        return end != -1 ? end : start + length;
    }

    public synchronized void setTimelineStart(int start) {
        setStartTime(start);
    }

    public synchronized void setTimelineEnd(int end) {
        setEndTime(end);
    }

    public synchronized int getTimelineEnd() {
        return getEndTime();
    }

    public synchronized void removeKeyframe(Keyframe2 keyframe) {
        keyframes.remove(keyframe);
    }

    public synchronized void addTrack(Keyframe2 keyframe) {
        addKeyframe(keyframe);
    }

    public synchronized void removeTrack(Keyframe2 keyframe) {
        removeKeyframe(keyframe);
    }

    public synchronized void addEffect(Keyframe2 effect) {
        addKeyframe(effect);
    }

    /**
     * Drops the node's keyframes, so a rebuild can add them again without doubling.
     */
    public synchronized void reset() {
        keyframes.clear();
    }

    /**
     * The node is done with: its keyframes go.
     */
    public synchronized void release() {
        keyframes.clear();
    }

    public synchronized void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * 2 fits centred, 1 stretches, any other value crops centred.
     */
    public synchronized void setMode(int scaleMode) {
        this.scaleMode = scaleMode;
    }

    public synchronized void setLayoutMode(int scaleMode) {
        this.scaleMode = scaleMode;
    }

    public synchronized float getAspectRatio() {
        return aspectRatio;
    }

    public synchronized void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public synchronized void setAspect(float aspectRatio) {
        setAspectRatio(aspectRatio);
    }

    public synchronized int getBlendMode() {
        return blendMode;
    }

    public synchronized void setBlendMode(int blendMode) {
        this.blendMode = blendMode;
    }

    public synchronized int getRenderIndex() {
        return renderIndex;
    }

    public synchronized void setRenderIndex(int renderIndex) {
        this.renderIndex = renderIndex;
    }

    public synchronized void setLayer(int renderIndex) {
        setRenderIndex(renderIndex);
    }

    public synchronized void setMirrorType(int mirrorType) {
        this.defaultMirrorType = mirrorType;
    }

    public synchronized void setBlurEnabled(boolean blurred) {
        this.blurred = blurred;
    }

    public synchronized void setBlurVisible(boolean blurVisible) {
        this.blurVisible = blurVisible;
    }

    public synchronized boolean isBlurVisible() {
        return blurVisible;
    }

    public synchronized void setBlurRadius(float blurRadius) {
        this.blurRadius = blurRadius;
    }

    /**
     * Background colour the node fills with when it has no media.
     */
    public synchronized int getColor() {
        return solidColor == null ? 0 : solidColor;
    }

    public synchronized void setColor(int color) {
        this.solidColor = color;
    }

    /**
     * Background image the node shows when it has no media.
     */
    public synchronized String getPath() {
        return sourcePath;
    }

    public synchronized void setPath(String path) {
        this.sourcePath = path;
    }

    public synchronized RenderParams getTransform() {
        return transform;
    }

    public synchronized void setScaleX(float scaleX) {
        transform.setScaleX(scaleX);
    }

    public synchronized void setScaleY(float scaleY) {
        transform.setScaleY(scaleY);
    }

    public synchronized void setScaleZ(float scaleZ) {
        transform.setScaleZ(scaleZ);
    }

    public synchronized void setRotationX(float rotationX) {
        transform.setRotationX(rotationX);
    }

    public synchronized void setRotationY(float rotationY) {
        transform.setRotationY(rotationY);
    }

    public synchronized void setRotationZ(float rotationZ) {
        transform.setRotationZ(rotationZ);
    }

    public synchronized void setTranslationX(float translateX) {
        transform.setTranslateX(translateX);
    }

    public synchronized void setTranslationY(float translateY) {
        transform.setTranslateY(translateY);
    }

    public synchronized void setTranslationZ(float translateZ) {
        transform.setTranslateZ(translateZ);
    }

    public synchronized void setTranslateX(float translateX) {
        transform.setTranslateX(translateX);
    }

    public synchronized void setTranslateY(float translateY) {
        transform.setTranslateY(translateY);
    }

    /**
     * Offsets are in the canvas' normalised units, like translations.
     */
    public synchronized void setOffsetX(float offsetX) {
        transform.setTranslateX(offsetX);
    }

    public synchronized void setOffsetY(float offsetY) {
        transform.setTranslateY(offsetY);
    }

    public synchronized void setAlpha(float alpha) {
        transform.setOpacity(alpha);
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
