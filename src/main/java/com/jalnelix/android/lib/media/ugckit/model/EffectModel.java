/*
 * Holds one timed video effect, named either by a preset id or by shader file paths, with an
 * optional vertex shader path, parameter JSON path and download path. EffectBuilder gathers these
 * values, and build copies all of them into a new model. buildWithShaderPath keeps only the shader
 * path and the time range. For parceling, the id and shader path are written as plain values after
 * the base fields. The other three paths are packed into one JSON string, which readFromJSON
 * unpacks in the same order. isDynamicEffect reports whether the vertex shader or parameter path
 * is set.
 */
package com.jalnelix.android.lib.media.ugckit.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.jalnelix.android.lib.media.base.BaseModel;

public class EffectModel extends BaseModel {
    private static final String TAG = "StoryModel";
    private static final long serialVersionUID = 3745064270617523636L;
    public static final int FREE_EFFECT_ID = 0;

    @Deprecated
    private long effectId = -1;

    //effect shader 的完整路径
    private String effectShaderPath = null;

    //effect的json文件的完整路径，描述的是动态滤镜参数配置
    private String parametersPath = null;

    //effect顶点 shader 的完整路径，描述的是动态滤镜的顶点变化
    private String effectVShaderPath = null;

    private String downloadPath = null;


    //标准builder
    public static class EffectBuilder {
        /**
         * If the setters are never called, build passes -1 as both times.
         */
        private long start = -1;
        private long end = -1;
        private long effectId = -1;
        private String effectShaderPath = null;
        private String effectVShaderPath = null;
        private String parametersPath = null;
        private String downloadPath = null;

        public EffectBuilder(long effectId) {
            this.effectId = effectId;
        }

        @Deprecated
        public EffectBuilder(String effectPath) {
            this.effectShaderPath = effectPath;
        }

        public EffectBuilder setEffectShaderPath(String effectPath) {
            this.effectShaderPath = effectPath;
            return this;
        }

        public EffectBuilder setEffectVShaderPath(String effectPath) {
            this.effectVShaderPath = effectPath;
            return this;
        }

        public EffectBuilder setParametersPath(String paramsPath) {
            this.parametersPath = paramsPath;
            return this;
        }

        public EffectBuilder setDownloadPath(String downloadPath) {
            this.downloadPath = downloadPath;
            return this;
        }

        public EffectBuilder setStart(long value) {
            this.start = value;
            return this;
        }

        public EffectBuilder setEnd(long value) {
            this.end = value;
            return this;

        }

        /**
         * Paths that were never set are copied across as null.
         */
        public EffectModel build() {
            EffectModel model = new EffectModel(effectId, start, end);
            model.effectShaderPath = effectShaderPath;
            model.effectVShaderPath = effectVShaderPath;
            model.parametersPath = parametersPath;
            model.downloadPath = downloadPath;
            return model;
        }

        /**
         * The vertex shader, parameter and download paths are dropped, and effectId keeps its
         * field default of -1.
         */
        public EffectModel buildWithShaderPath() {
            return new EffectModel(effectShaderPath, start, end);
        }
    }

    /**
     * 有通过Shader加载
     *
     * @param shaderPath
     * @param start
     * @param end
     */
    public EffectModel(String shaderPath, long start, long end) {
        this.startTime = start;
        this.endTime = end;
        this.effectShaderPath = shaderPath;
    }

    /**
     * 用于预制滤镜
     *
     * @param effectId
     * @param start
     * @param end
     */
    public EffectModel(long effectId, long start, long end) {
        this.startTime = start;
        this.endTime = end;
        this.effectId = effectId;
    }

    @Deprecated
    public void setEffectId(int effectId) {
        this.effectId = effectId;
    }

    @Deprecated
    public long getEffectId() {
        return effectId;
    }

    @Override
    public String toString() {
        String value = "effectId:" + effectId;
        value += " start: " + startTime;
        value += " end: " + endTime;
        return value;
    }

    /**
     * Reads in exactly the order writeToParcel writes: base fields, id, shader path, then the JSON
     * string.
     */
    protected EffectModel(Parcel in) {
        super(in);
        effectId = in.readLong();
        effectShaderPath = in.readString();
        readFromJSON(in);
    }

    public static final Parcelable.Creator<EffectModel> CREATOR = new Parcelable.Creator<EffectModel>() {
        @Override
        public EffectModel createFromParcel(Parcel source) {
            return new EffectModel(source);
        }

        @Override
        public EffectModel[] newArray(int size) {
            return new EffectModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(effectId);
        dest.writeString(effectShaderPath);
        // The key names must match those in readFromJSON. A renamed key reads back as a null path.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("vshPath",effectVShaderPath);
        jsonObject.put("downLoadPath",downloadPath);
        jsonObject.put("paramsJsonPath",parametersPath);
        dest.writeString(jsonObject.toJSONString());
    }

    @Override
    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        effectId = source.readLong();
        effectShaderPath = source.readString();
        readFromJSON(source);
    }

    private void readFromJSON(Parcel source) {
        // The position is saved so a failed parse can rewind to the start of the JSON string. The
        // three extra paths then keep their previous values.
        int position = source.dataPosition();
        try {
            String json = source.readString();
            JSONObject jsonObject = JSONObject.parseObject(json);
            this.effectVShaderPath = jsonObject.getString("vshPath");
            this.downloadPath = jsonObject.getString("downLoadPath");
            this.parametersPath = jsonObject.getString("paramsJsonPath");
        } catch (Exception e) {
            e.printStackTrace();
            source.setDataPosition(position);
        }

    }

    public String getEffectShaderPath() {
        return effectShaderPath;
    }

    public String getEffectVShaderPath() {
        return effectVShaderPath;
    }

    public String getParametersPath() {
        return parametersPath;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    /**
     * 判断是否是动态滤镜
     */
    public boolean isDynamicEffect() {
        // A model with only effectShaderPath set returns false. Adding just a parameters path such
        // as "p.json" makes it true.
        return !TextUtils.isEmpty(effectVShaderPath) || !TextUtils.isEmpty(parametersPath);
    }
}
