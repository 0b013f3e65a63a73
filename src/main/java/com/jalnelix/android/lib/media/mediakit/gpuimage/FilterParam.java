/*
 * Holds the numeric parameters for one step of an effect and builds lists of them from a JSON
 * object. parseParams reads the shared values (type, fps, frame number, render mode) once from the
 * top-level object. It copies them into a new instance for each object in the "params" array and
 * reads the other fields per entry. compareTo orders instances from largest number to smallest,
 * and equals compares eleven float fields.
 */
package com.jalnelix.android.lib.media.mediakit.gpuimage;

import framework.util2.JsonUtils;
import framework.util2.Logger2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 效果参数数据类，可由JSON解析
 */
public class FilterParam implements Comparable {

    /**
     * Frame rate an instance keeps when no positive fps is supplied, because setFps ignores values
     * of zero or below.
     */
    private static final int DEFAULT_FPS = 20;

    private float type = 0;
    private float angle;
    private float angle2;
    private float scale;
    private float offsetX;
    private float offsetY;
    private float number;
    private float intensity;
    private float intensity2;
    /**
     * An instance holds -1 and 1 until they are assigned, and parseParams always overwrites both
     * with the top-level values. frameNumber has no setter, so only parseParams changes it.
     */
    private int frameNumber = -1;
    private int renderMode = 1;
    private float fps = DEFAULT_FPS;
    private float angle3;

    /**
     * This is the raw Comparable, so a non-FilterParam argument fails the cast with a
     * ClassCastException. Sorting with it puts larger numbers first.
     */
    @Override
    public int compareTo(Object o) {
        return compareByNumber((FilterParam) o);
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public float getAngle2() {
        return angle2;
    }

    public void setAngle2(float angle2) {
        this.angle2 = angle2;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public float getNumber() {
        return number;
    }

    public int getFrameNumber() {
        return frameNumber;
    }

    public void setNumber(float number) {
        this.number = number;
    }

    public float getIntensity() {
        return intensity;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public float getIntensity2() {
        return intensity2;
    }

    public void setIntensity2(float intensity2) {
        this.intensity2 = intensity2;
    }

    public float getType() {
        return type;
    }

    public void setType(float type) {
        this.type = type;
    }

    public float getFps() {
        return fps;
    }

    public void setFps(float fps) {
        // Zero and negative rates are dropped, not stored, so the previous rate stays (20 on a new
        // instance).
        if (fps <= 0) {
            return;
        }
        this.fps = fps;
    }

    public float getAngle3() {
        return angle3;
    }

    public void setAngle3(float angle3) {
        this.angle3 = angle3;
    }

    /**
     * Returns an empty list when the top-level object has no "params" array, and skips array
     * entries that are not objects. Any exception, such as malformed JSON, is logged and the list
     * built so far is returned, so callers get a possibly partial list and never an exception.
     */
    public static List<FilterParam> parseParams(String json) {
        List<FilterParam> params = new ArrayList<>();
        try {
            final JSONObject jsonObject = new JSONObject(json);
            final JSONArray jsonArray = jsonObject.optJSONArray("params");
            if (jsonArray != null) {
                // These four values are read once and shared by every parsed entry. The int casts
                // truncate frame_number and renderMode toward zero, so 2.9 becomes 2.
                final float type = JsonUtils.getFloat(jsonObject, "type");
                final float fps = JsonUtils.getFloat(jsonObject, "fps");
                final int frameNumber = (int) JsonUtils.getFloat(jsonObject, "frame_number");
                final int renderMode = (int) JsonUtils.getFloat(jsonObject, "renderMode");
                for (int index = 0; index < jsonArray.length(); ++index) {
                    final JSONObject item = jsonArray.optJSONObject(index);
                    if (item != null) {
                        final FilterParam param = new FilterParam();
                        param.type = type;
                        param.frameNumber = frameNumber;
                        param.renderMode = renderMode;
                        param.number = JsonUtils.getFloat(item, "number");
                        param.angle = JsonUtils.getFloat(item, "angle");
                        param.angle2 = JsonUtils.getFloat(item, "angle2");
                        param.angle3 = JsonUtils.getFloat(item, "angle3");
                        param.scale = JsonUtils.getFloat(item, "scale");
                        param.offsetX = JsonUtils.getFloat(item, "offset_x");
                        param.offsetY = JsonUtils.getFloat(item, "offset_y");
                        param.intensity = JsonUtils.getFloat(item, "intensity");
                        param.intensity2 = JsonUtils.getFloat(item, "intensity2");
                        // This goes through setFps, so a top-level fps of zero or less leaves the
                        // default of 20 in place.
                        param.setFps(fps);
                        params.add(param);
                    }
                }
            }
        } catch (Exception e) {
            Logger2.error(e);
        }
        return params;
    }

    public int compareByNumber(FilterParam o) {
        // Only the sign of the float difference is used. For numbers 3 and 5, 3 - 5 = -2 gives 1,
        // which puts 5 first. A gap such as 0.1 still orders correctly, where casting the
        // difference to int would give 0.
        final float compare = this.getNumber() - o.getNumber();
        return compare > 0 ? -1 : (compare < 0 ? 1 : 0);
    }

    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    public int getRenderMode() {
        return renderMode;
    }

    @Override
    public boolean equals(Object o) {
        // frameNumber and renderMode are not compared, so params that differ only in those two are
        // equal.
        if (this == o) {
            return true;
        }
        // getClass is used instead of instanceof, so a subclass instance never equals a plain
        // FilterParam.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final FilterParam param = (FilterParam) o;
        return Float.compare(param.angle, angle) == 0 && Float.compare(param.angle2, angle2) == 0
                && Float.compare(param.angle3, angle3) == 0 && Float.compare(param.scale, scale) == 0
                && Float.compare(param.offsetX, offsetX) == 0 && Float.compare(param.offsetY, offsetY) == 0
                && Float.compare(param.intensity, intensity) == 0 && Float.compare(param.intensity2, intensity2) == 0
                && Float.compare(param.number, number) == 0 && Float.compare(param.type, type) == 0
                && Float.compare(param.fps, fps) == 0;
    }

    /**
     * Uses the same fields as equals.
     */
    @Override
    public int hashCode() {
        // Arrays.hashCode hashes floats by their bit patterns. This agrees with Float.compare in
        // equals: 0.0f and -0.0f differ in both, and NaN equals NaN in both.
        return Arrays.hashCode(new float[] {angle, angle2, angle3, scale, offsetX, offsetY, intensity,
                intensity2, number, type, fps});
    }
}
