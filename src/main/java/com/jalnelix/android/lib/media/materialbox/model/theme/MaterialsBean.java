/*
 * Holds the materials of a theme grouped by kind: pasters, captions, filters, effects,
 * transitions, videos, canvas, animations, masks and audios. Segments and keyframes in this
 * package carry long material ids rather than object references. Every list stays null until set,
 * and each setter keeps the caller's list reference itself.
 */
package com.jalnelix.android.lib.media.materialbox.model.theme;

import java.io.Serializable;
import java.util.List;

/**
 * 素材
 *
 */
public class MaterialsBean implements Serializable {
    private List<PasterBean> pasters;
    /**
     * captions and masks are List<?>, so their element type is unknown here: elements can only be
     * read as Object, and nothing but null can be added through this reference.
     */
    private List<?> captions;
    /**
     * filters, fxs, transitions and animations share MaterialShaderBean, and videos, canvas and
     * audios share MediaBean, so a list's kind comes from which field holds it, not from the
     * element type.
     */
    private List<MaterialShaderBean> filters;
    private List<MaterialShaderBean> fxs;
    private List<MaterialShaderBean> transitions;
    private List<MediaBean> videos;
    private List<MediaBean> canvas;
    private List<MaterialShaderBean> animations;
    private List<?> masks;
    private List<MediaBean> audios;

    public List<PasterBean> getPasters() {
        return pasters;
    }

    public void setPasters(List<PasterBean> pasters) {
        this.pasters = pasters;
    }

    public List<?> getCaptions() {
        return captions;
    }

    public void setCaptions(List<?> captions) {
        this.captions = captions;
    }

    public List<MaterialShaderBean> getFilters() {
        return filters;
    }

    public void setFilters(List<MaterialShaderBean> filters) {
        this.filters = filters;
    }

    public List<MaterialShaderBean> getFxs() {
        return fxs;
    }

    public void setFxs(List<MaterialShaderBean> fxs) {
        this.fxs = fxs;
    }

    public List<MaterialShaderBean> getTransitions() {
        return transitions;
    }

    public void setTransitions(List<MaterialShaderBean> transitions) {
        this.transitions = transitions;
    }

    public List<MaterialShaderBean> getAnimations() {
        return animations;
    }

    public void setAnimations(List<MaterialShaderBean> animations) {
        this.animations = animations;
    }

    public List<?> getMasks() {
        return masks;
    }

    public void setMasks(List<?> masks) {
        this.masks = masks;
    }

    public List<MediaBean> getAudios() {
        return audios;
    }

    public void setAudios(List<MediaBean> audios) {
        this.audios = audios;
    }

    public List<MediaBean> getVideos() {
        return videos;
    }

    public void setVideos(List<MediaBean> videos) {
        this.videos = videos;
    }

    public List<MediaBean> getCanvas() {
        return canvas;
    }

    public void setCanvas(List<MediaBean> canvas) {
        this.canvas = canvas;
    }
}
