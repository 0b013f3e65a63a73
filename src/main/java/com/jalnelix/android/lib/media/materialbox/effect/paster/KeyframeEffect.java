/*
 * Describes a keyframe paster. PasterParser fills its count, period, keyframe and frame item paths
 * from JSON, getType reports the keyframe constant, and isDynamic reports false.
 */
package com.jalnelix.android.lib.media.materialbox.effect.paster;

import java.util.List;

/**
 * 贴纸类型：keyframe
 */
public class KeyframeEffect extends PasterEffect {

    private int count;
    private int period;
    private int keyframe;
    /**
     * PasterParser stores each item as the effect directory joined with the name from JSON.
     */
    private List<String> items;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public int getKeyframe() {
        return keyframe;
    }

    public void setKeyframe(int keyframe) {
        this.keyframe = keyframe;
    }

    public List<String> getItems() {
        return items;
    }

    public void setItems(List<String> items) {
        this.items = items;
    }

    @Override
    public int getType() {
        return TYPE_KEYFRAME;
    }

    @Override
    public boolean isDynamic() {
        return false;
    }
}
