/*
 * Extends the GPU lookup filter with metadata for one filter (id, name, position, intensity,
 * source path, effect id) and with optional extra shader parameters described by a JSON params
 * file. setParamsJsonPath parses that file into filterParams and default float values. onInit
 * compiles the program, decodes texture parameters from downLoadPath and records uniform locations
 * in shaderLocationKeys. onInitialized then pushes the float values, onDrawArraysPre binds the
 * extra textures on each draw, and onDestroy frees them. For parceling, the superclass state comes
 * first, then the fixed fields, then one JSON string carrying the shader paths, parameter values
 * and effect id, and every reader must follow that order.
 */
package com.jalnelix.android.lib.media.image.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.jalnelix.android.lib.media.base.IFilterContext;
import com.jalnelix.android.lib.media.base.util.FileUtils2;
import com.jalnelix.android.lib.media.image.filter.DynFilterInfo;
import com.jalnelix.android.lib.media.image.gpuimage.filter.internal.GPUImageLookupFilter;
import com.jalnelix.android.lib.media.materialbox.model.FilterValueParameter;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import melrelor.interpolator.GLHelper;

public class FilterContext extends GPUImageLookupFilter implements IFilterContext {

    /**
     * Stays -1 until setPosition or a parcel read assigns a value.
     */
    int position = -1;
    String id;
    float intensity;
    String name;

    private String path;

    /**
     * 是否是图文的滤镜
     */
    boolean fromPictureTemplate;

    /**滤镜id */
    private long effectId;

    private DynFilterInfo dynFilterInfo;

    /**
     * 属于filterParams中key和value
     */
    private HashMap<String, Float> paramsValues = new HashMap<>();

    /**
     * Parameter descriptors from the JSON file. Entries of type "value" feed float uniforms, and
     * entries of type "texture" name image files under downLoadPath. Stays null until
     * setParamsJsonPath parses an existing file.
     */
    private java.util.List<FilterValueParameter> filterParams;
    /**
     * Maps a parameter key to the uniform location found in onInit. onDrawArraysPre and
     * onInitialized only touch keys present here.
     */
    private final HashMap<String, Integer> shaderLocationKeys = new HashMap<>();
    /**
     * Maps a texture key to (GL texture id, (texture unit constant, bitmap)). The id stays -1
     * until the Runnable from setTextureBitmap uploads the bitmap and replaces the entry.
     */
    private final HashMap<String, Pair<Integer, Pair<Integer, Bitmap>>> textureBitmaps = new HashMap<>();

    /**滤镜fsh文件地址 */
    private String fshPath;

    /**滤镜vsh文件地址 */
    private String vshPath;

    /**滤镜下载文件地址 */
    private String downLoadPath;

    /**滤镜参数Json文件地址 */
    private String paramsJsonPath;

    public FilterContext() {
        super();
    }

    /**
     * Reads in the order writeToParcel writes, after the superclass has consumed its own part.
     */
    protected FilterContext(Parcel in) {
        super(in);
        id = in.readString();
        position = in.readInt();
        name = in.readString();
        intensity = in.readFloat();
        path = in.readString();
        fromPictureTemplate = in.readInt() == 1;

        // If dynFilterInfo cannot be read, the parcel is rewound so readFromJSON starts at the
        // same position.
        int p = in.dataPosition();
        try {
            dynFilterInfo = in.readParcelable(DynFilterInfo.class.getClassLoader());
        } catch (Exception e) {
            e.printStackTrace();
            in.setDataPosition(p);
        }

        readFromJSON(in);
    }

    public FilterContext(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    @Override
    public String getIdentifer() {
        return id;
    }

    @Override
    public void setIdentifer(String identifer) {
        this.id = identifer;
    }

    public long getEffectId() {
        return effectId;
    }

    public void setEffectId(long effectId) {
        this.effectId = effectId;
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public float getIntensity() {
        return intensity;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Forwards the value to the superclass so the shader sees it, and keeps a copy for
     * getIntensity and parceling.
     */
    @Override
    public void setIntensity(float intensity) {
        super.setIntensity(intensity);
        this.intensity = intensity;
    }

    /**
     * Replaces a null map with an empty one. A null map can come from setExtraValues(null) or from
     * a parcel whose stored values parse to null.
     */
    @Override public HashMap<String, Float> getExtraValues() {
        if (paramsValues == null) {
            paramsValues = new HashMap<>();
        }

        return paramsValues;
    }

    @Override public void setExtraValues(HashMap<String, Float> params) {
        this.paramsValues = params;
    }

    /**
     * Behaves the same as setExtraValues: the map passed in is kept, not copied, so later changes
     * by the caller show up here.
     */
    public void putExtraValues(HashMap<String, Float> params) {
        this.paramsValues = params;
    }

    public boolean isFromPictureTemplate() {
        return fromPictureTemplate;
    }

    public void setFromPictureTemplate(boolean fromPictureTemplate) {
        this.fromPictureTemplate = fromPictureTemplate;
    }


    public DynFilterInfo getDynFilterInfo() {
        return dynFilterInfo;
    }

    public void setDynFilterInfo(DynFilterInfo dynFilterInfo) {
        this.dynFilterInfo = dynFilterInfo;
    }

    public String getFshPath() {
        return fshPath;
    }

    public void setFshPath(String fshPath) {
        this.fshPath = fshPath;
    }

    public String getVshPath() {
        return vshPath;
    }

    public void setVshPath(String vshPath) {
        this.vshPath = vshPath;
    }

    public String getDownLoadPath() {
        return downLoadPath;
    }

    public void setDownLoadPath(String downLoadPath) {
        this.downLoadPath = downLoadPath;
    }

    public String getParamsJsonPath() {
        return paramsJsonPath;
    }

    /**
     * Parses only when the path is non-empty and the file exists. In that case paramsValues is
     * rebuilt from scratch with the defaults of the "value" entries, dropping any earlier values.
     * For entries blur (value, default 0.5) and mask (texture), the map becomes {blur=0.5}. A
     * missing file leaves filterParams and paramsValues unchanged.
     */
    public void setParamsJsonPath(String paramsJsonPath) {
        this.paramsJsonPath = paramsJsonPath;
        if (!TextUtils.isEmpty(paramsJsonPath) && new File(paramsJsonPath).exists()) {
            String paramsJsonString = FileUtils2.readFileToString(paramsJsonPath);
            this.filterParams = JSON.parseArray(paramsJsonString, FilterValueParameter.class);
            if (filterParams != null) {
                paramsValues = new HashMap<>();
                for (FilterValueParameter filterValueParameter : filterParams) {
                    if (TextUtils.equals(filterValueParameter.getType(), "value")) {
                        paramsValues.put(filterValueParameter.getKey(), filterValueParameter.getDefaultValue());
                    }
                }
            }
        }
    }

    /**
     * Returns false only when the program built here fails to load. Otherwise it returns the
     * superclass result or true, after setting up the extra parameters.
     */
    @Override
    public boolean onInit() {
        boolean fragInitd;
        // When the inherited bitmap is set, the superclass does the setup. Otherwise the program
        // is compiled here from mVertexShader and mFragmentShader, and the standard position,
        // texture, coordinate and resolution locations are looked up.
        if (this.bitmap != null) {
            fragInitd = super.onInit();
        } else {
            mGLProgId = GLHelper.loadProgram(mVertexShader, mFragmentShader);
            if (mGLProgId == 0) {
                return false;
            }
            fragInitd = true;
            mGLAttribPosition = GLES20.glGetAttribLocation(mGLProgId, getGLPositionLocationName());
            mGLUniformTexture = GLES20.glGetUniformLocation(mGLProgId, getGLTextureLocationName());
            mGLAttribTextureCoordinate = GLES20.glGetAttribLocation(mGLProgId, getGLCoordinateLocationName());
            mGLResolutionLocation = GLES20.glGetUniformLocation(mGLProgId, getGLResolutionName());

        }

        if (fragInitd) {
            if (filterParams != null) {
                // Extra textures take units from GL_TEXTURE0 + 4 upward, one per bitmap that
                // decodes. With two decodable texture entries and one missing file, the two
                // decodable textures get units 4 and 5.
                int textureId = 4;
                for (FilterValueParameter filterValueParameter : filterParams) {
                    if (TextUtils.equals(filterValueParameter.getType(), "texture")) {
                        if (!TextUtils.isEmpty(filterValueParameter.getPath())) {
                            // The parameter path is relative to the download folder. For example,
                            // downLoadPath "/d/f1" with path "noise.png" gives "/d/f1/noise.png".
                            String filePath = downLoadPath + "/" + filterValueParameter.getPath();
                            if (new File(filePath).exists()) {
                                Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                                if (bitmap != null) {
                                    Pair<Integer, Bitmap> pair = new Pair<>(GLES20.GL_TEXTURE0 + textureId, bitmap);
                                    // -1 marks a texture that has not been uploaded yet;
                                    // setTextureBitmap later swaps in the real id.
                                    Pair<Integer, Pair<Integer, Bitmap>> p = new Pair<>(-1, pair);
                                    textureBitmaps.put(filterValueParameter.getKey(), p);
                                    setTextureBitmap(filterValueParameter.getKey(), -1, textureId, bitmap);
                                    textureId++;
                                }
                            }
                        }
                        // A texture parameter gets a uniform location only if its bitmap was
                        // decoded, so files that failed are skipped at draw time.
                        Pair<Integer, Pair<Integer, Bitmap>> p = textureBitmaps.get(filterValueParameter.getKey());
                        if (p != null && p.second != null && p.second.second != null) {
                            int location = GLES20.glGetUniformLocation(getProgram(), filterValueParameter.getKey());
                            shaderLocationKeys.put(filterValueParameter.getKey(), location);
                        }
                    } else {
                        // Every non-texture parameter gets a location, which glGetUniformLocation
                        // returns as -1 when the shader has no uniform of that name.
                        int location = GLES20.glGetUniformLocation(getProgram(), filterValueParameter.getKey());
                        shaderLocationKeys.put(filterValueParameter.getKey(), location);
                    }
                }
            }
        }

        return fragInitd;
    }

    @Override
    protected void onDrawArraysPre() {
        // The superclass binding runs only when the inherited bitmap exists, matching the branch
        // in onInit.
        if (bitmap != null) {
            super.onDrawArraysPre();
        }
        if (textureBitmaps != null) {
            for (Map.Entry<String, Pair<Integer, Pair<Integer, Bitmap>>> entry : textureBitmaps.entrySet()) {
                String key = entry.getKey();
                Integer location = shaderLocationKeys.get(key);
                if (location != null) {
                    Pair<Integer, Pair<Integer, Bitmap>> value = entry.getValue();
                    if (value != null) {
                        GLES20.glActiveTexture(value.second.first);
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, value.first);
                        // The sampler uniform takes the unit index, not the enum: GL_TEXTURE0 + 4
                        // becomes 4.
                        GLES20.glUniform1i(location, value.second.first - GLES20.GL_TEXTURE0);
                    }
                }

            }
        }
    }

    /**
     * Sets each "value" parameter that has a location. It uses the stored extra value when one is
     * present and the file default otherwise: a default of 0.5 with extra values {blur=0.8} sends
     * 0.8.
     */
    @Override
    public void onInitialized() {
        super.onInitialized();
        if (filterParams != null) {
            for (FilterValueParameter filterValueParameter : filterParams) {
                if (TextUtils.equals(filterValueParameter.getType(), "value")) {
                    Integer location = shaderLocationKeys.get(filterValueParameter.getKey());
                    if (location != null) {
                        float defaultValue = filterValueParameter.getDefaultValue();

                        Float value = getExtraValues().get(filterValueParameter.getKey());
                        if (value != null) {
                            defaultValue = value;
                        }

                        setFloat(location, defaultValue);
                        continue;
                    }
                    if (TextUtils.equals(filterValueParameter.getType(), "texture")) {
                        String key = filterValueParameter.getKey();
                        Pair<Integer, Pair<Integer, Bitmap>> p = textureBitmaps.get(key);
                        if (p != null && p.second != null && p.second.second != null) {
                            setTextureBitmap(key, p.first, p.second.first, p.second.second);
                        }
                    }
                }
            }
        }
    }

    /**
     * Deletes uploaded textures, recycles bitmaps not yet recycled and empties both maps, so a
     * later onInit rebuilds them from filterParams.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        for (Pair<Integer, Pair<Integer, Bitmap>> value : textureBitmaps.values()) {
            if (value == null) {
                continue;
            }
            // An id of -1 means the texture never reached the GPU, so there is nothing to delete.
            if (value.first != null && value.first != -1) {
                GLES20.glDeleteTextures(1, new int[]{value.first}, 0);
            }
            if (value.second != null && value.second.second != null && !value.second.second.isRecycled()) {
                value.second.second.recycle();
            }
        }
        textureBitmaps.clear();
        shaderLocationKeys.clear();
    }

    /**
     * Does nothing for a null or recycled bitmap. Otherwise it wraps the upload in a Runnable
     * passed to runOnDraw, so the GL calls happen when that Runnable runs rather than during this
     * call.
     */
    public void setTextureBitmap(final String key, final int textureId, final int gl_index,
            final Bitmap bitmap) {
        if (bitmap != null && bitmap.isRecycled()) {
            return;
        }

        if (bitmap == null) {
            return;
        }

        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // Only placeholder entries (-1) are uploaded. The bitmap is loaded while unit
                // gl_index is active, and the entry is replaced with the new texture id. The
                // bitmap is kept in the entry so onDestroy can recycle it.
                if (textureId == -1) {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + gl_index);
                        int dbtexid = GLHelper.loadTexture(bitmap, -1, false);
                        Pair<Integer, Bitmap> p1 = new Pair<>(GLES20.GL_TEXTURE0 + gl_index, bitmap);
                        Pair<Integer, Pair<Integer, Bitmap>> p = new Pair<>(dbtexid, p1);
                        textureBitmaps.put(key, p);
                    }
                }
            }
        });
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * The order here must match the Parcel constructor and readFromParcel: superclass state, id,
     * position, name, intensity, path, template flag, dynFilterInfo, then the JSON string.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.id);
        dest.writeInt(this.position);
        dest.writeString(this.name);
        dest.writeFloat(this.intensity);
        dest.writeString(this.path);
        dest.writeInt(fromPictureTemplate ? 1 : 0);
        dest.writeParcelable(this.dynFilterInfo, flags);

        // The remaining fields travel in one JSON string, so a failed parse in readFromJSON
        // affects them together and rewinds to one known position.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("fshPath", fshPath);
        jsonObject.put("vshPath", vshPath);
        jsonObject.put("downLoadPath", downLoadPath);
        jsonObject.put("paramsJsonPath", paramsJsonPath);
        // paramsValues is stored as a nested JSON string and parsed back with a TypeReference into
        // a HashMap of floats.
        jsonObject.put("paramsValues", JSON.toJSONString(paramsValues));
        jsonObject.put("effectId", effectId);
        dest.writeString(jsonObject.toJSONString());
    }

    /**
     * Mirrors the Parcel constructor for an existing instance, with the same rewind around
     * dynFilterInfo.
     */
    @Override public void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        this.id = source.readString();
        this.position = source.readInt();
        this.name = source.readString();
        this.intensity = source.readFloat();
        this.path = source.readString();
        fromPictureTemplate = source.readInt() == 1;

        int p = source.dataPosition();
        try {
            this.dynFilterInfo = source.readParcelable(DynFilterInfo.class.getClassLoader());
        } catch (Exception e) {
            e.printStackTrace();
            source.setDataPosition(p);
        }
        readFromJSON(source);
    }

    /**
     * On any exception the parcel is rewound to before the JSON string, and the fields keep
     * whatever was already assigned.
     */
    private void readFromJSON(Parcel source) {
        int p = source.dataPosition();
        try {
            JSONObject data =  JSONObject.parseObject(source.readString());
            this.fshPath = data.getString("fshPath");
            this.vshPath = data.getString("vshPath");
            this.downLoadPath = data.getString("downLoadPath");
            // Goes through setParamsJsonPath so filterParams is reparsed from the file. The
            // paramsValues read next then replace the file defaults that call installed.
            setParamsJsonPath(data.getString("paramsJsonPath"));
            this.paramsValues = JSON.parseObject(data.getString("paramsValues"), new TypeReference<HashMap<String, Float>>() {
            });
            // When the JSON has no effectId, the filter id is parsed as a number instead. For
            // example, id "1024" gives 1024, while a non-numeric or null id gives 0.
            if (data.getLong("effectId") != null) {
                this.effectId = data.getLong("effectId");
            } else {
                try {
                    effectId = Long.parseLong(id);
                } catch (Exception e) {
                    e.printStackTrace();
                    effectId = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            source.setDataPosition(p);
        }
    }

    @Override public String toString() {
        return "FilterContext{" +
                "id='" + id + '\'' +
                ", position=" + position +
                ", name='" + name + '\'' +
                ", intensity=" + intensity +
                ", path='" + path + '\'' +
                ", fromPictureTemplate=" + fromPictureTemplate +
                ", dynFilterInfo="+ dynFilterInfo +
                '}';
    }

    public static final Parcelable.Creator<FilterContext> CREATOR = new Parcelable.Creator<FilterContext>() {
        @Override public FilterContext createFromParcel(Parcel source) {
            return new FilterContext(source);
        }

        @Override public FilterContext[] newArray(int size) {
            return new FilterContext[size];
        }
    };
}
