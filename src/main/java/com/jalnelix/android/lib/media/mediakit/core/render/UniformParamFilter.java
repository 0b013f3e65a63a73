/*
 * Draws with a shader whose extra uniforms are described by the input's parameter list. Numeric
 * parameters are uploaded as floats. Texture parameters are loaded from image files under the
 * input's base path and bound to units from GL_TEXTURE4 upward. drawFrame loads textures and
 * records the list, onProgramLinked caches a uniform location per named parameter, and
 * prepareInput uploads orientation, values and texture bindings. Loaded textures are cached by
 * parameter key and recycled in release.
 */
package com.jalnelix.android.lib.media.mediakit.core.render;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.text.TextUtils;
import android.util.Pair;

import com.jalnelix.android.lib.media.mediakit.core.opengl.GlTexture;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.image.BitmapUtils;

/**
 * 自定义uniform参数模板渲染
 * 所有渲染参数由外部指定，并且没有Transform参数
 *
 */
class UniformParamFilter extends FilterRenderer<FilterParams> {

    /**
     * Location of the iOrientations vec3 uniform, set in onProgramLinked.
     */
    private int orientationLocation;
    /**
     * uniform参数列表
     */
    private List<ValueParameter> valueParams;
    /**
     * lut路径
     */
    private String basePath;
    /**
     * uniform 参数位置
     */
    private HashMap<String, Integer> uniformLocations = new HashMap<>();
    /**
     * lut纹理
     */
    private HashMap<String, Pair<Integer, GlTexture>> loadedTextures = new HashMap<>();

    public UniformParamFilter() {
    }

    @Override
    protected void prepareInput(FilterParams params, int frameWidth, int frameHeight, int viewWidth, int viewHeight) {
        super.prepareInput(params, frameWidth, frameHeight, viewWidth, viewHeight);

        // orientation
        GLES20.glUniform3f(orientationLocation,
                params.getOrientationX(),
                params.getOrientationY(),
                params.getOrientationZ());

        // The parameter list comes from getInput() rather than the params argument, while the
        // orientation above uses the argument.
        FilterParams inParams = getInput();
        if (inParams != null) {
            List<ValueParameter> parameters = inParams.getParameters();
            if (parameters == null || parameters.size() < 1) {
                return;
            }

            for (ValueParameter parameter : parameters) {
                // 关键帧参数填充
                if (TextUtils.equals(parameter.getType(), "value")) {
                    // Keys with no cached location are skipped. A -1 cached for a name the shader
                    // lacks is passed to GL, which ignores uploads to location -1.
                    Integer location = uniformLocations.get(parameter.getKey());
                    if (location == null) {
                        continue;
                    }
                    // Only the default value is uploaded, again on every frame.
                    GLES20.glUniform1f(location, parameter.getDefaultValue());
                }
                // lut参数填充
                if (TextUtils.equals(parameter.getType(), "texture")) {
                    Integer location = uniformLocations.get(parameter.getKey());
                    if (location == null) {
                        continue;
                    }
                    Pair<Integer, GlTexture> glTexturePair = loadedTextures.get(parameter.getKey());
                    if (glTexturePair != null) {
                        // Example: the first loaded texture uses GL_TEXTURE4, so the sampler gets
                        // GL_TEXTURE4 - GL_TEXTURE0 = 4.
                        GLES20.glActiveTexture(glTexturePair.first);
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, glTexturePair.second.getTextureId());
                        GLES20.glUniform1i(location, glTexturePair.first - GLES20.GL_TEXTURE0);
                    }
                }
            }
        }
    }

    @Override
    protected void onProgramLinked(int program) {
        super.onProgramLinked(program);
        // orientation
        orientationLocation = GLES20.glGetUniformLocation(program, "iOrientations");

        // 获取uniform中动态定义的参数
        if (valueParams == null || valueParams.size() < 1) {
            return;
        }
        // valueParams is only assigned in drawFrame, so locations exist only for parameters seen
        // there before linking. Parameters with an empty key are skipped.
        for (ValueParameter valueParam : valueParams) {
            if (TextUtils.isEmpty(valueParam.getKey())) {
                continue;
            }
            int location = GLES20.glGetUniformLocation(program, valueParam.getKey());
            uniformLocations.put(valueParam.getKey(), location);
        }
    }

    /**
     * 准备uniform参数
     */
    @Override
    public void setInput(FilterParams params) {
        super.setInput(params);
    }

    @Override
    protected void drawFrame() {
        FilterParams input = getInput();
        // Runs every frame and reassigns valueParams and basePath from the current input. An input
        // without a parameter list leaves both as they were.
        if (input != null && (valueParams = input.getParameters()) != null) {
            basePath = input.getBasePath();
            // 初始化lut参数
            int textureIndex = 4;
            for (ValueParameter param : valueParams) {
                // 有lut，则创建lut
                if (!TextUtils.equals(param.getType(), "texture")) {
                    continue;
                }
                if (TextUtils.isEmpty(param.getPath())) {
                    continue;
                }
                String lutPath = basePath + "/" + param.getPath();
                // A missing file skips the parameter, and any entry stored earlier for that key
                // stays in loadedTextures.
                if (!new File(lutPath).exists()) {
                    continue;
                }
                GlTexture lutTexture = loadTexture(param.getKey(), lutPath);
                if (lutTexture != null) {
                    loadedTextures.put(param.getKey(), new Pair<>(GLES20.GL_TEXTURE0 + textureIndex++, lutTexture));
                }
            }
        }

        super.drawFrame();
    }

    @Override
    protected void release() {
        super.release();
        // Recycles each cached texture once, skipping null pairs, then empties the map so a later
        // draw loads from disk again.
        for (Map.Entry<String, Pair<Integer, GlTexture>> entry : loadedTextures.entrySet()) {
            if (entry == null || entry.getValue() == null || entry.getValue().second == null) {
                continue;
            }
            entry.getValue().second.recycle();
        }
        loadedTextures.clear();
    }

    /**
     * 加载纹理
     *
     * @param key  参数名
     * @param path 纹理路径
     */
    private GlTexture loadTexture(String key, String path) {
        // A texture already cached for the key is returned without reading the file, so a changed
        // file under the same key is not reloaded.
        if (loadedTextures.get(key) != null &&
                loadedTextures.get(key).second != null) {
            // 复用已加载的纹理
            return loadedTextures.get(key).second;
        }
        Bitmap filterBitmap = BitmapUtils.decodeBitmap(path);
        if (filterBitmap == null || filterBitmap.isRecycled()) {
            return null;
        }
        GlTexture texture = GlTexture.obtainTexture2D();
        texture.uploadBitmap(filterBitmap);
        // The bitmap is recycled after upload, and only the GL texture is kept.
        BitmapUtils.recycleSafely(filterBitmap);
        return texture;
    }
}
