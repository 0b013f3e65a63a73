/*
 * One segment: its own id, a material_id, a source and a target time range, lists of further
 * material ids and keyframe ids, and optional transform, track, render index, speed and volume.
 * Links to materials and keyframes are by long id, while the track is held as an object. The boxed
 * fields use null for a value that was never set.
 */
package com.jalnelix.android.lib.media.materialbox.model.theme;

import java.io.Serializable;
import java.util.List;

/**
 * 分段素材
 *
 */
public class SegmentsBean implements Serializable {
    private long id;
    /**
     * Primitive long, so it reads 0 until set.
     */
    private long material_id;
    /**
     * The source and target ranges are separate objects; nothing here ties one to the other, so
     * their lengths may differ.
     */
    private TimeRangeBean source_timerange;
    private TimeRangeBean target_timerange;
    /**
     * Both ref lists hold boxed Long ids; comparing elements with == compares references and fails
     * for values outside -128 to 127, so compare with equals or longValue.
     */
    private List<Long> materials_ref;
    private List<Long> keyframe_ref;
    private TransformBean transform;
    /**
     * Held as an object rather than an id, so default serialization of a segment also writes the
     * track it points to.
     */
    private TracksBean track;
    /**
     * render_index, speed and volume are wrappers, so null means unset and differs from 0;
     * unboxing a null value throws a NullPointerException.
     */
    private Integer render_index;
    private Float speed;
    private Float volume;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getMaterial_id() {
        return material_id;
    }

    public void setMaterial_id(long material_id) {
        this.material_id = material_id;
    }

    public TimeRangeBean getSource_timerange() {
        return source_timerange;
    }

    public void setSource_timerange(TimeRangeBean source_timerange) {
        this.source_timerange = source_timerange;
    }

    public TimeRangeBean getTarget_timerange() {
        return target_timerange;
    }

    public void setTarget_timerange(TimeRangeBean target_timerange) {
        this.target_timerange = target_timerange;
    }

    public List<Long> getMaterials_ref() {
        return materials_ref;
    }

    public void setMaterials_ref(List<Long> materials_ref) {
        this.materials_ref = materials_ref;
    }

    public List<Long> getKeyframe_ref() {
        return keyframe_ref;
    }

    public void setKeyframe_ref(List<Long> keyframe_ref) {
        this.keyframe_ref = keyframe_ref;
    }

    public TransformBean getTransform() {
        return transform;
    }

    public void setTransform(TransformBean transform) {
        this.transform = transform;
    }

    public TracksBean getTrack() {
        return track;
    }

    public void setTrack(TracksBean track) {
        this.track = track;
    }

    public Integer getRender_index() {
        return render_index;
    }

    public void setRender_index(Integer render_index) {
        this.render_index = render_index;
    }

    public Float getSpeed() {
        return speed;
    }

    public void setSpeed(Float speed) {
        this.speed = speed;
    }

    public Float getVolume() {
        return volume;
    }

    public void setVolume(Float volume) {
        this.volume = volume;
    }
}
