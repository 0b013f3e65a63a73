/*
 * Holds one set of float effect settings (angles, scale, offsets, intensities, an ordering number)
 * and builds lists of them from a JSON string. parseList copies the top-level type, fps,
 * frame_number and renderMode into every entry of the "params" array, then reads the per-entry
 * values, so all entries of one list share those four settings. compareTo orders entries by
 * number, highest first. equals and hashCode cover only the float settings.
 */
package com.jalnelix.android.lib.media.mediakit.gpuimage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import melrelor.image.JsonNumbers;
import melrelor.image.MediaLog;

public class EffectParam implements Comparable {


    /**
     * Fallback frame rate. setFps refuses non-positive values, so a param keeps 20 unless it is
     * given a positive rate.
     */
    private static final int DEFAULT_FPS = 20;
    private float angle;
    private float angle2;

    private float scale;
    private float angle3;


    private float offsetX;
    private float offsetY;

    private float intensity;
    private float intensity2;

    private float number;
    private float type = 0;


    private float fps = DEFAULT_FPS;

    /**
     * Stays -1 until parseList copies a frame_number, because no setter changes it.
     */
    private int frameNumber = -1;
    /**
     * Default render mode for params built directly. parseList overwrites it with the value read
     * for renderMode.
     */
    private int renderMode = 1;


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

    public float getAngle3() {
        return angle3;
    }

    public void setAngle3(float angle3) {
        this.angle3 = angle3;
    }

    public float getFps() {
        return fps;
    }

    public void setFps(float fps) {
        // A zero or negative rate is ignored rather than stored, so the previous value stays:
        // setFps(0) after setFps(30) leaves 30.
        if (fps <= 0) {
            return;
        }
        this.fps = fps;
    }

    /**
     * Returns an empty list when the JSON has no "params" array. On a parse error or any other
     * exception it logs the error and returns the entries built before the failure, so the result
     * is never null.
     */
    public static List<EffectParam> parseList(String json) {
        List<EffectParam> effectParams = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.optJSONArray("params");
            if (jsonArray == null) {
                return effectParams;
            }
            float type   = JsonNumbers.optFloat(jsonObject, "type");
            float fps =JsonNumbers.optFloat(jsonObject, "fps");
            // frame_number and renderMode are read as floats and truncated toward zero, so 2.9
            // becomes 2.
            int frameNumber   = (int) JsonNumbers.optFloat(jsonObject, "frame_number");
            int renderMode   = (int)JsonNumbers.optFloat(jsonObject, "renderMode");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.optJSONObject(i);
                // Array elements that are not JSON objects are skipped, so the list can be shorter
                // than the array.
                if (obj == null) {
                    continue;
                }
                EffectParam param = new EffectParam();
                param.type=(type);
                param.frameNumber=(frameNumber);
                param.renderMode=(renderMode);

                param.number=(JsonNumbers.optFloat(obj, "number"));

                param.angle=(JsonNumbers.optFloat(obj, "angle"));
                param.angle2=(JsonNumbers.optFloat(obj, "angle2"));
                param.angle3=(JsonNumbers.optFloat(obj, "angle3"));

                param.scale=(JsonNumbers.optFloat(obj, "scale"));

                param.offsetX=(JsonNumbers.optFloat(obj, "offset_x"));
                param.offsetY=(JsonNumbers.optFloat(obj, "offset_y"));

                param.intensity=(JsonNumbers.optFloat(obj, "intensity"));
                param.intensity2=(JsonNumbers.optFloat(obj, "intensity2"));
                // Goes through setFps, so a non-positive top-level fps leaves each param at the
                // default of 20.
                param.setFps( fps);
                effectParams.add(param);
            }
        } catch (Exception e) {
            MediaLog.error(e);
        }
        return effectParams;
    }

    @Override
    public int compareTo(Object o) {

        // The cast means that comparing against anything other than an EffectParam throws
        // ClassCastException.
        return compareByNumber((EffectParam) o);
    }

    /**
     * Sorts by number in descending order: with this.number 3 and another 1 the difference is 2,
     * so it returns -1 and the larger number comes first. A NaN difference passes neither test and
     * compares as equal.
     */
    public int compareByNumber(EffectParam another) {
        float compare = this.getNumber() - another.getNumber();
        if (compare > 0) {
            return -1;
        }
        if (compare < 0) {
            return 1;
        }
        return 0;
    }

    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    public int getRenderMode() {
        return renderMode;
    }


    /**
     * frameNumber and renderMode take no part, so two params that differ only there are equal.
     * Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;
        EffectParam param = (EffectParam) object;
        if (Float.compare(param.angle, angle) != 0) return false;
        if (Float.compare(param.angle2, angle2) != 0) return false;
        if (Float.compare(param.angle3, angle3) != 0) return false;
        if (Float.compare(param.scale, scale) != 0) return false;
        if (Float.compare(param.offsetX, offsetX) != 0) return false;
        if (Float.compare(param.offsetY, offsetY) != 0) return false;
        if (Float.compare(param.intensity, intensity) != 0) return false;
        if (Float.compare(param.intensity2, intensity2) != 0) return false;
        if (Float.compare(param.number, number) != 0) return false;
        if (Float.compare(param.type, type) != 0) return false;
        return Float.compare(param.fps, fps) == 0;
    }

    /**
     * Hashes the same eleven fields that equals compares, so equal objects get equal hashes.
     */
    @Override
    public int hashCode() {
        return Arrays.hashCode(new float[]{angle, angle2, angle3, scale, offsetX, offsetY,
                intensity, intensity2, number, type, fps});
    }
}
