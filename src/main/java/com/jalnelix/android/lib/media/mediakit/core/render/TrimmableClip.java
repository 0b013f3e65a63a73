/*
 * A clip node holding a media source, trim points, playback settings and an effect intensity, all
 * read and written under the object's lock. The trimmed length is derived from the source's
 * duration. The intensity is pushed into keyframe items both when it changes and when an effect is
 * added.
 */
package com.jalnelix.android.lib.media.mediakit.core.render;

import melrelor.media2.BitmapSource;
import melrelor.media2.MediaFile;
import melrelor.media2.SourceItem;

/**
 * 可裁剪的片段
 *
 */
public class TrimmableClip extends RenderNode {

    private SourceItem source;

    private int startTrim;
    /**
     * -1 means up to the source's end. It exists only as the initial value, because the setter
     * ignores negative numbers.
     */
    private int endTrim = -1;

    private boolean enabled = true;
    private boolean muted = false;

    /**
     * null lets isAnimated decide from the source. Once set through setForcedAnimated, it cannot
     * be cleared back to null.
     */
    private Boolean forcedAnimated;
    private float speed = 1;
    private int playMode;
    private float intensity = 1f;
    private float aspectRatio;

    public TrimmableClip() {
    }

    public TrimmableClip(SourceItem source) {
        this.source = source;
    }

    public synchronized SourceItem getSource() {
        return source;
    }

    public synchronized void setSource(SourceItem source) {
        this.source = source;
    }

    public synchronized boolean isMuted() {
        return muted;
    }

    public synchronized void setMuted(boolean muted) {
        this.muted = muted;
    }

    public synchronized boolean isEnabled() {
        return enabled;
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 获取裁剪起始时间点
     */
    public synchronized int getStartTrim() {
        return startTrim;
    }

    /**
     * 设置裁剪起始时间点，负数忽略
     */
    public synchronized void setStartTrim(int startTrim) {
        if (startTrim < 0) {
            return;
        }
        this.startTrim = startTrim;
    }

    /**
     * 获取裁剪结束时间点
     * -1表示“结尾”
     */
    public synchronized int getEndTrim() {
        return endTrim;
    }

    /**
     * 设置裁剪结束时间点，负数忽略
     * -1表示“结尾”
     */
    public synchronized void setEndTrim(int endTrim) {
        if (endTrim < 0) {
            return;
        }
        this.endTrim = endTrim;
    }

    /**
     * Returns true for MediaFile images, animated MediaFiles and any BitmapSource. Every other
     * source, null included, gives false.
     */
    public synchronized boolean isAnimated() {
        if(forcedAnimated != null) {
            return forcedAnimated;
        }

        if(source instanceof MediaFile) {
            MediaFile file = (MediaFile) source;

            if(file.isImage()) {
                return true;
            } else if(file.isAnimated()) {
                return true;
            }
        } else if(source instanceof BitmapSource) {
            return true;
        }

        return false;
    }

    public synchronized Boolean getForcedAnimated() {
        return forcedAnimated;
    }

    /**
     * 强制指定isAnimated的返回值
     */
    public synchronized void setForcedAnimated(boolean animated) {
        this.forcedAnimated = animated;
    }

    /**
     * 设置播放速度
     * >1 加速
     * <1 减速
     */
    public synchronized void setSpeed(float speed) {
        // Stored as given, with no range check.
        this.speed = speed;
    }

    /**
     * 获取播放速度
     */
    public synchronized float getSpeed()
    {
        return speed;
    }

    /**
     * Both trim points are clamped to the source duration. Example: duration 10000, start 2000 and
     * end -1 give 8000. A start of 12000 clamps to 10000 and gives 0, and an end before the start
     * also gives 0. A source that is not a MediaFile gives 0.
     */
    public synchronized int getTrimmedLength() {
        if (!(source instanceof MediaFile)) {
            return 0;
        }

        int srcDuration = ((MediaFile) source).getDuration();

        int start = Math.min(startTrim, srcDuration);

        int end = endTrim != -1 ? Math.min(endTrim, srcDuration) : srcDuration;

        return Math.max(end - start, 0);
    }

    public synchronized int getPlayMode() {
        return playMode;
    }

    public synchronized void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    public synchronized float getAspectRatio() {
        return aspectRatio;
    }

    public synchronized void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    /**
     * The intensity of every effect on this clip, and of effects added later.
     */
    public synchronized void setIntensity(float intensity) {
        this.intensity = intensity;
        // Updates every keyframe item present now; effects added later through addEffect receive
        // the stored value.
        for (int i = 0; i < getKeyframeCount(); i++) {
            RenderData item = getKeyframe(i).getItem();
            if (item != null) {
                item.setIntensity(intensity);
            }
        }
    }

    /**
     * Adds an effect keyframe, which takes the clip's intensity.
     */
    public synchronized void addEffect(Keyframe2 effect) {
        RenderData item = effect.getItem();
        if (item != null) {
            item.setIntensity(intensity);
        }
        addKeyframe(effect);
    }
}
