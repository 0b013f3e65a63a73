package com.jalnelix.android.lib.media.mediakit.core.render;

import android.animation.TimeInterpolator;

import melrelor.media2.SourceItem;

/**
 * One keyframe of a layer: the render data it applies, from startTime to endTime (-1: to the layer's end)
 * in the layer's local time. The data stays constant over the keyframe. T is left open because
 * callers also type it as Any; the item is always render data. As a clip's source it stands for its item.
 */
public class Keyframe2<T> implements SourceItem {

    private T item;
    /**
     * The value the keyframe ends on; null holds the start value.
     */
    private T endItem;
    private int type;
    private String name;
    private int startTime;
    private int endTime = -1;
    private int duration;
    private TimeInterpolator interpolator;
    private Transition2<T> transition;

    public synchronized RenderData getItem() {
        return (RenderData) item;
    }

    @Override
    public synchronized boolean isValid() {
        return item != null;
    }

    @Override
    public synchronized Object getSource() {
        return item;
    }

    public synchronized void setRenderData(T item) {
        this.item = item;
    }

    public synchronized void setNode(T item) {
        this.item = item;
    }

    public synchronized void setShaderEffect(T item) {
        this.item = item;
    }

    public synchronized void setFilterParams(T item) {
        this.item = item;
    }

    public synchronized T getStartValue() {
        return item;
    }

    public synchronized T getEndValue() {
        return endItem != null ? endItem : item;
    }

    public synchronized int getStartTime() {
        return startTime;
    }

    public synchronized void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public synchronized void setStart(int startTime) {
        this.startTime = startTime;
    }

    public synchronized int getEndTime() {
        return endTime;
    }

    public synchronized void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public synchronized void setEnd(int endTime) {
        this.endTime = endTime;
    }

    public synchronized int getDuration() {
        return duration;
    }

    public synchronized int getLocalDuration() {
        return duration;
    }

    public synchronized void setDuration(int duration) {
        this.duration = duration;
    }

    public synchronized TimeInterpolator getInterpolator() {
        return interpolator;
    }

    public synchronized Transition2<T> getTransition() {
        return transition;
    }

    /**
     * Called before each frame reads the keyframe; a keyframe with one constant value keeps no per-frame state.
     */
    public void reset() {
    }

    public synchronized void setStartData(T item) {
        this.item = item;
    }

    public synchronized void setEndData(T endItem) {
        this.endItem = endItem;
    }

    public synchronized T getNode() {
        return item;
    }

    public synchronized void addEffect(T item) {
        this.item = item;
    }

    public synchronized void setEffect(T item) {
        this.item = item;
    }

    public synchronized T getEffect() {
        return item;
    }

    public synchronized void setParams(T item) {
        this.item = item;
    }

    public synchronized T getParams() {
        return item;
    }

    public synchronized int getType() {
        return type;
    }

    public synchronized void setType(int type) {
        this.type = type;
    }

    public synchronized String getName() {
        return name;
    }

    public synchronized void setName(String name) {
        this.name = name;
    }

    public synchronized Transition2<T> getTrack() {
        return transition;
    }

    public synchronized void setTrack(Transition2<T> transition) {
        this.transition = transition;
    }

    public synchronized int getStart() {
        return startTime;
    }

    public synchronized int getEnd() {
        return endTime;
    }

    /**
     * In and out points are the keyframe's span on the source clip.
     */
    public synchronized int getInPoint() {
        return startTime;
    }

    public synchronized int getOutPoint() {
        return endTime;
    }
}
