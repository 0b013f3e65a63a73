/*
 * Runs a shader loaded from file paths and feeds it parameters described by a ValueParameter list:
 * "value" entries become float uniforms and "texture" entries become sampler uniforms backed by
 * bitmaps read from basePath. The constructor seeds valueOverrides with each float's default, and
 * putValue or setValues replace them. onInit looks up uniform locations, decodes texture bitmaps
 * and queues their GL upload; onDraw sets iResolution to the screen size, then each float and each
 * bound texture. onRestore deletes the uploaded textures and recycles their bitmaps.
 */
package melrelor.effect;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.text.TextUtils;
import android.util.Pair;

import com.jalnelix.android.lib.media.mediakit.core.render.ValueParameter;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.interpolator.GlUtil;
import melrelor.image.BitmapUtils;
import melrelor.image.GlUtils;

public class ShaderParamFilter extends BaseFilter {
    private List<ValueParameter> parameters; // 参数
    private int resolutionLocation; // 分辨率
    /**
     * Filled in onInit; texture keys appear only when their bitmap decoded.
     */
    private HashMap<String, Integer> uniformLocations = new HashMap<>();// 参数的 uniform 位置
    private HashMap<String, Float> valueOverrides = new HashMap<>(); // 需要覆盖的浮点参数
    /**
     * The texture id is -1 until uploadTexture's GL-thread task replaces the entry with the loaded
     * id.
     */
    private HashMap<String, Pair<Integer, Pair<Integer, Bitmap>>> textureMap = new HashMap<>(); // key -> 纹理id, {纹理单元, 位图}
    private String basePath;

    public ShaderParamFilter(String vertexPath,
                             String fragmentPath,
                             String basePath,
                             List<ValueParameter> params) {
        if (!TextUtils.isEmpty(vertexPath)) {
            setVertexFile(new File(vertexPath));
        }
        if (!TextUtils.isEmpty(fragmentPath)) {
            setFragmentFile(new File(fragmentPath));
        }
        this.basePath = basePath;
        parameters = params;
        if (params != null) {
            // Each float parameter starts with its default, so onDraw finds an override for every
            // float key listed at construction.
            valueOverrides = new HashMap<>();
            for (ValueParameter param : params) {
                if (TextUtils.equals(param.getType(), "value")) {
                    valueOverrides.put(param.getKey(), param.getDefaultValue());
                }
            }
        }
    }

    public void putValue(Pair<String, Float> value) {
        if (valueOverrides != null) {
            valueOverrides.put(value.first, value.second);
        }
    }

    public void setValues(HashMap<String, Float> values) {
        if (valueOverrides != null) {
            valueOverrides.putAll(values);
        }
    }

    @Override
    public void onDraw() {
        super.onDraw();
        // 设置屏幕尺寸到着色器
        GLES20.glUniform2f(resolutionLocation, getScreenWidth(), getScreenHeight());
        // 设置浮点数
        if (parameters != null && parameters.size() >= 1) {
            for (ValueParameter param : parameters) {
                if (TextUtils.equals(param.getType(), "value")) {
                    Integer location = uniformLocations.get(param.getKey());
                    if (location == null) continue;
                    // The override wins over the default; since the constructor seeds every float
                    // key, the default is used only if an override was put with a null value.
                    float val = param.getDefaultValue();
                    Float override = valueOverrides.get(param.getKey());
                    if (override != null) val = override;
                    GLES20.glUniform1f(location, val);
                } else if (TextUtils.equals(param.getType(), "texture")) { // 设置纹理
                    Pair<Integer, Pair<Integer, Bitmap>> texCache = textureMap.get(param.getKey());
                    if (texCache == null || texCache.second == null || texCache.second.second == null) {
                        continue;
                    }

                    Integer position = uniformLocations.get(param.getKey());
                    if (position == null) continue;

                    Pair<Integer, Pair<Integer, Bitmap>> value = textureMap.get(param.getKey());
                    if (value != null) {
                        GLES20.glActiveTexture(value.second.first);
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, value.first);
                        // The sampler takes a unit index, not the GL_TEXTURE enum, so GL_TEXTURE0
                        // + 4 becomes 4.
                        GLES20.glUniform1i(position, value.second.first - GLES20.GL_TEXTURE0);
                    }
                }
            }
        }
    }

    @Override
    public void onInit(int programHandle) {
        super.onInit(programHandle);

        resolutionLocation = GLES20.glGetUniformLocation(programHandle, "iResolution");

        if (parameters != null && parameters.size() >= 1) {
            // Texture units are handed out from 4 upward, one per successfully decoded bitmap; a
            // missing file or failed decode does not use up a unit. Example: texture params A
            // (decodes), B (no file) and C (decodes) get units 4 and 5.
            int index = 4;
            for (ValueParameter param : parameters) {
                if (TextUtils.isEmpty(param.getKey())) continue;
                if (TextUtils.equals(param.getType(), "texture")) {
                    if (!TextUtils.isEmpty(param.getPath())) {
                        // The path is resolved relative to basePath, joined with a slash.
                        String file = basePath + "/" + param.getPath();
                        if (new File(file).exists()) {
                            Bitmap bmp = BitmapUtils.decodeBitmap(file);
                            if (bmp != null) {
                                Pair<Integer, Bitmap> val = new Pair<>(GLES20.GL_TEXTURE0 + index, bmp);
                                textureMap.put(param.getKey(), new Pair<>(-1, val));
                                uploadTexture(param.getKey(), -1, index, bmp);
                                index += 1;
                            }
                        }
                    }
                    Pair<Integer, Pair<Integer, Bitmap>> texCache = textureMap.get(param.getKey());
                    if (texCache == null || texCache.second == null || texCache.second.second == null) {
                        continue;
                    }
                    int param1 = GLES20.glGetUniformLocation(programHandle, param.getKey());
                    uniformLocations.put(param.getKey(), param1);
                } else if (TextUtils.equals(param.getType(), "value")) {
                    // Float locations are stored even when the shader lacks the uniform;
                    // glGetUniformLocation then returns -1, which glUniform1f ignores.
                    int param1 = GLES20.glGetUniformLocation(programHandle, param.getKey());
                    uniformLocations.put(param.getKey(), param1);
                }
            }
        }
    }

    /**
     * 上传纹理到GPU
     *
     * @param key       键
     * @param textureId 虚拟ID
     * @param position  纹理位置
     * @param bmp       位图
     */
    public void uploadTexture(final String key,
                              final int textureId,
                              final int position,
                              final Bitmap bmp) {
        // Returns without queuing work when there is no bitmap or it is recycled; the bitmap is
        // checked again on the GL thread since it may be recycled in between.
        if (bmp != null && bmp.isRecycled()) return; // 回收时跳过处理

        if (bmp == null) return;

        runOnGlThread(new Runnable() {
            @Override
            public void run() {
                // Only the -1 id, meaning not yet uploaded, is handled; GL_TEXTURE0 + position is
                // made active during the load, and the same unit is stored for onDraw to bind.
                if (textureId == -1 && bmp != null && !bmp.isRecycled()) {
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + position);
                    int texture = GlUtil.loadBitmapTexture(bmp, -1, false);
                    Pair<Integer, Bitmap> value = new Pair<>(GLES20.GL_TEXTURE0 + position, bmp);
                    textureMap.put(key, new Pair<>(texture, value));
                }
            }
        });
    }

    @Override
    public void onRestore() {
        super.onRestore();
        // Each cached texture id is deleted and its bitmap recycled.
        if (textureMap != null & textureMap.size() > 0) {
            for (Map.Entry<String, Pair<Integer, Pair<Integer, Bitmap>>> cache : textureMap.entrySet()) {
                if (cache != null && cache.getValue() != null) {
                    GlUtils.deleteTexture(cache.getValue().first);
                    if (cache.getValue().second != null) {
                        Bitmap obj = cache.getValue().second.second;
                        if (obj != null) obj.recycle();
                    }
                }
            }
        }
    }

}
