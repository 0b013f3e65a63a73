/*
 * Runs a shader pair read from files and feeds it uniforms described by a parameter list: "value"
 * parameters become float uniforms, and "texture" parameters become samplers backed by images
 * under a base directory. The constructor seeds floatValues with each value parameter's default,
 * and the setters overwrite entries by key. init resolves iResolution, decodes images, queues
 * their uploads to the GL thread and records uniform locations by key. draw then uploads the
 * resolution, every value and every bound texture. The textures map is filled in two stages: init
 * stores a placeholder id of -1, and the queued upload replaces it with the real id.
 */
package framework.effect;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.text.TextUtils;
import android.util.Pair;

import com.jalnelix.android.lib.media.mediakit.core.render.ValueParameter;

import framework.gles.GlUtil;
import framework.util2.BitmapUtils;
import framework.util2.GlUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShaderParamFilter extends BaseFilter {
    private int resolutionLocation;
    private List<ValueParameter> parameters;
    /**
     * Keyed by parameter key and filled only by init; draw sets only those uniforms whose key has
     * an entry here.
     */
    private HashMap<String, Integer> uniformLocations = new HashMap<>();
    private HashMap<String, Float> floatValues = new HashMap<>();
    private String basePath;
    /**
     * Maps a parameter key to (texture id, (GL_TEXTUREn unit enum, source bitmap)); the id is -1
     * until the queued upload has run.
     */
    private HashMap<String, Pair<Integer, Pair<Integer, Bitmap>>> textures = new HashMap<>();

    public ShaderParamFilter(String vertexShaderPath, String fragmentShaderPath, String basePath, List<ValueParameter> parameters) {
        if (!TextUtils.isEmpty(vertexShaderPath)) {
            setVertexShaderFile(new File(vertexShaderPath));
        }
        if (!TextUtils.isEmpty(fragmentShaderPath)) {
            setFragmentShaderFile(new File(fragmentShaderPath));
        }
        this.basePath = basePath;
        this.parameters = parameters;
        // Only "value" parameters get an entry here, and each entry starts at that parameter's
        // default until a setter replaces it.
        if (parameters != null) {
            floatValues = new HashMap<>();
            for (ValueParameter parameter : parameters) {
                if (TextUtils.equals(parameter.getType(), "value")) {
                    floatValues.put(parameter.getKey(), parameter.getDefaultValue());
                }
            }
        }
    }

    public void setFloatValue(Pair<String, Float> floatValue) {
        if (floatValues != null) {
            // Keys not in the parameter list are stored too but never reach the shader, since draw
            // only looks up the keys of value parameters.
            floatValues.put(floatValue.first, floatValue.second);
        }
    }

    public void setFloatValues(HashMap<String, Float> floatValues) {
        if (this.floatValues != null) {
            this.floatValues.putAll(floatValues);
        }
    }

    @Override
    public void draw() {
        super.draw();
        GLES20.glUniform2f(resolutionLocation, getWidth(), getHeight());
        if (parameters != null && parameters.size() >= 1) {
            for (ValueParameter parameter : parameters) {
                if (TextUtils.equals(parameter.getType(), "value")) {
                    Integer uniformLocation = uniformLocations.get(parameter.getKey());
                    if (uniformLocation != null) {
                        // Falls back to the parameter's own default when no value is stored under
                        // its key.
                        float defaultValue = parameter.getDefaultValue();
                        Float newValue = floatValues.get(parameter.getKey());
                        if (newValue != null) {
                            defaultValue = newValue;
                        }
                        GLES20.glUniform1f(uniformLocation, defaultValue);
                    }
                } else if (TextUtils.equals(parameter.getType(), "texture")) {
                    Pair<Integer, Pair<Integer, Bitmap>> info = textures.get(parameter.getKey());
                    // Skipped until init has decoded an image for this key.
                    if (info == null || info.second == null || info.second.second == null) {
                        continue;
                    }
                    Integer uniformLocation = uniformLocations.get(parameter.getKey());
                    if (uniformLocation != null) {
                        Pair<Integer, Pair<Integer, Bitmap>> textureInfo = textures.get(parameter.getKey());
                        if (textureInfo != null) {
                            GLES20.glActiveTexture(textureInfo.second.first);
                            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureInfo.first);
                            // The stored unit is an enum such as GL_TEXTURE0 + 4, so subtracting
                            // GL_TEXTURE0 gives the sampler index 4 that the uniform expects.
                            GLES20.glUniform1i(uniformLocation, textureInfo.second.first - GLES20.GL_TEXTURE0);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void init(int program) {
        super.init(program);
        resolutionLocation = GLES20.glGetUniformLocation(program, "iResolution");
        if (parameters != null && parameters.size() >= 1) {
            // texture units below 4 are left to the base filter
            int textureUnit = 4;
            for (ValueParameter parameter : parameters) {
                if (TextUtils.isEmpty(parameter.getKey())) {
                    continue;
                }
                if (TextUtils.equals(parameter.getType(), "texture")) {
                    if (!TextUtils.isEmpty(parameter.getPath())) {
                        // Paths are resolved against basePath; a missing file or a failed decode
                        // leaves the key out of textures.
                        String path = basePath + "/" + parameter.getPath();
                        if (new File(path).exists()) {
                            Bitmap bitmap = BitmapUtils.decodeFile(path);
                            if (bitmap != null) {
                                // Each decoded image takes the next unit, so the first gets
                                // GL_TEXTURE0 + 4, the second GL_TEXTURE0 + 5, and so on; images
                                // that fail to decode do not use up a unit.
                                Pair<Integer, Bitmap> second = new Pair<>(GLES20.GL_TEXTURE0 + textureUnit, bitmap);
                                Pair<Integer, Pair<Integer, Bitmap>> third = new Pair<>(-1, second);
                                textures.put(parameter.getKey(), third);
                                // Passing -1 as the id makes loadTexture queue an upload, and on
                                // the GL thread the real id replaces this placeholder entry.
                                loadTexture(parameter.getKey(), third.first, textureUnit, third.second.second);
                                textureUnit++;
                            }
                        }
                    }
                    Pair<Integer, Pair<Integer, Bitmap>> info = textures.get(parameter.getKey());
                    // Texture parameters without a decoded image get no uniform location, which
                    // also keeps draw from touching them.
                    if (info == null || info.second == null || info.second.second == null) {
                        continue;
                    }
                    int location = GLES20.glGetUniformLocation(program, parameter.getKey());
                    uniformLocations.put(parameter.getKey(), location);
                } else if (TextUtils.equals(parameter.getType(), "value")) {
                    // The location is recorded even when the lookup returns -1; GL ignores uniform
                    // calls made with location -1.
                    int location = GLES20.glGetUniformLocation(program, parameter.getKey());
                    uniformLocations.put(parameter.getKey(), location);
                }
            }
        }
    }

    public void loadTexture(final String key, final int textureId, final int textureUnit, final Bitmap bitmap) {
        // Null or recycled bitmaps are ignored, and nothing is queued for them.
        if (bitmap != null && bitmap.isRecycled()) {
            return;
        }
        if (bitmap == null) {
            return;
        }
        runOnGlThread(new Runnable() {
            @Override
            public void run() {
                // Only the -1 placeholder id leads to an upload; any other id leaves the map
                // unchanged.
                if (textureId == -1) {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureUnit);
                        int texture = GlUtil.loadTexture(bitmap, -1, false);
                        Pair<Integer, Bitmap> textureInfo = new Pair<>(GLES20.GL_TEXTURE0 + textureUnit, bitmap);
                        Pair<Integer, Pair<Integer, Bitmap>> pair = new Pair<>(texture, textureInfo);
                        // Overwrites the placeholder entry with the real texture id and keeps the
                        // same unit and bitmap.
                        textures.put(key, pair);
                    }
                }
            }
        });

    }

    @Override
    public void release() {
        super.release();
        if (textures != null & textures.size() > 0) {
            for (Map.Entry<String, Pair<Integer, Pair<Integer, Bitmap>>> textureEntry : textures.entrySet()) {
                if (textureEntry != null && textureEntry.getValue() != null) {
                    // For each entry, its GL texture is deleted and its bitmap is recycled.
                    GlUtils.deleteTexture(textureEntry.getValue().first);
                    if (textureEntry.getValue().second != null) {
                        Bitmap bitmap = textureEntry.getValue().second.second;
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                    }
                }
            }
        }
    }
}
