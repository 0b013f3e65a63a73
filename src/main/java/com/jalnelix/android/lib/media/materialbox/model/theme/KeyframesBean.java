/*
 * Groups keyframe entries by the kind of item they belong to: videos, pasters, effects and
 * filters. All four lists hold the same KeyframesResBean type, so an entry in any group can carry
 * a transform, an effect or a filter.
 */
package com.jalnelix.android.lib.media.materialbox.model.theme;

import java.io.Serializable;
import java.util.List;

/**
 * 关键帧
 *
 */
public class KeyframesBean implements Serializable {
    /**
     * Each list stays null until its setter runs, and each setter stores the caller's list
     * reference itself, so later changes to that list show through this object.
     */
    private List<KeyframesResBean> videos;
    private List<KeyframesResBean> pasters;
    private List<KeyframesResBean> fxs;
    private List<KeyframesResBean> filters;


    public List<KeyframesResBean> getVideos() {
        return videos;
    }

    public void setVideos(List<KeyframesResBean> videos) {
        this.videos = videos;
    }

    public List<KeyframesResBean> getPasters() {
        return pasters;
    }

    public void setPasters(List<KeyframesResBean> pasters) {
        this.pasters = pasters;
    }

    public List<KeyframesResBean> getFxs() {
        return fxs;
    }

    public void setFxs(List<KeyframesResBean> fxs) {
        this.fxs = fxs;
    }

    public List<KeyframesResBean> getFilters() {
        return filters;
    }

    public void setFilters(List<KeyframesResBean> filters) {
        this.filters = filters;
    }
}
