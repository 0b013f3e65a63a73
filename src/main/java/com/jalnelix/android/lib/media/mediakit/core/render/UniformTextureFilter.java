/*
 * Drives a shader from the layer's parameter list. onInit loads an image for each "texture"
 * parameter, resolved against the layer's base path, and assigns texture units from GL_TEXTURE4
 * upward. onProgramLinked looks up iOrientations and a uniform for every keyed parameter. onDraw
 * uploads the orientation, a float for each "value" parameter, and binds each loaded texture. The
 * parameters field is set only in onInit, before super.onInit, and onProgramLinked reads it, so a
 * link that runs before that assignment finds no parameters. onDestroy releases the textures.
 */
package com.jalnelix.android.lib.media.mediakit.core.render;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.text.TextUtils;
import android.util.Pair;

import com.jalnelix.android.lib.media.mediakit.core.opengl.GLTexture;
import framework.util2.BitmapUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class UniformTextureFilter extends LayerRenderer<RenderParams> {

    /**
     * Stores the location for every keyed parameter, including -1 when the shader lacks the
     * uniform; GL ignores glUniform calls at location -1.
     */
    private HashMap<String, Integer> uniformLocations = new HashMap<>();
    /**
     * Maps each parameter key to its texture unit enum and the loaded texture.
     */
    private HashMap<String, Pair<Integer, GLTexture>> textures = new HashMap<>();
    private int orientationLocation;
    private List<ValueParameter> parameters;
    private String basePath;

    public UniformTextureFilter() {}

    @Override
    protected void onDraw(RenderParams layer, int frameWidth, int frameHeight, int width, int height) {
        super.onDraw(layer, frameWidth, frameHeight, width, height);
        float rotateX = layer.getOrientationX();
        float rotateY = layer.getOrientationY();
        float rotateZ = layer.getOrientationZ();
        GLES20.glUniform3f(orientationLocation, rotateX, rotateY, rotateZ);
        // The uniform values come from getLayer(), not from the layer argument, which supplies
        // only the orientation.
        RenderParams bl = getLayer();
        if (bl != null) {
            List<ValueParameter> params = bl.getParameters();
            if (params != null && params.size() >= 1) {
                for (ValueParameter cplist : params) {
                    if (TextUtils.equals(cplist.getType(), "value")) {
                        Integer uniform = uniformLocations.get(cplist.getKey());
                        if (uniform != null) {
                            // Re-sent on every draw, because the uniform state belongs to the
                            // program and other filters may use it between frames.
                            GLES20.glUniform1f(uniform, cplist.getDefaultValue());
                        }
                    }
                    if (TextUtils.equals(cplist.getType(), "texture")) {
                        Integer uniform = uniformLocations.get(cplist.getKey());
                        if (uniform != null) {
                            Pair<Integer, GLTexture> texturePair = textures.get(cplist.getKey());
                            if (texturePair != null) {
                                GLES20.glActiveTexture(texturePair.first);
                                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texturePair.second.getTextureId());
                                // Sampler uniforms take a unit index, not the enum, so GL_TEXTURE5
                                // becomes 5.
                                GLES20.glUniform1i(uniform, texturePair.first - GLES20.GL_TEXTURE0);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onProgramLinked(int program) {
        super.onProgramLinked(program);
        orientationLocation = GLES20.glGetUniformLocation(program, "iOrientations");
        if (parameters != null && parameters.size() >= 1) {
            for (ValueParameter param : parameters) {
                if (TextUtils.isEmpty(param.getKey())) {
                    continue;
                }
                int uniform = GLES20.glGetUniformLocation(program, param.getKey());
                uniformLocations.put(param.getKey(), uniform);
            }
        }
    }

    @Override
    public void setLayer(RenderParams layer) {
        super.setLayer(layer);
    }

    @Override
    protected void onInit() {
        RenderParams layer = getLayer();
        if (layer != null) {
            parameters = layer.getParameters();
            if (parameters != null) {
                basePath = layer.getBasePath();
                // The unit index advances only when a texture loads, so missing files leave no
                // gaps. With three textures and the second file missing, units 4 and 5 are used.
                int textureIndex = 4;
                for (ValueParameter param : parameters) {
                    if (TextUtils.equals(param.getType(), "texture") && !TextUtils.isEmpty(param.getPath())) {
                        String filePath = basePath + "/" + param.getPath();
                        if (new File(filePath).exists()) {
                            GLTexture texture = loadTexture(param.getKey(), filePath);
                            if (texture != null) {
                                Pair<Integer, GLTexture> pair = new Pair<>(textureIndex + GLES20.GL_TEXTURE0, texture);
                                textures.put(param.getKey(), pair);
                                textureIndex++;
                            }
                        }
                    }
                }
            }
        }
        super.onInit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each texture is released and the map is cleared, so the next onInit loads fresh
        // textures.
        for(Map.Entry<String, Pair<Integer, GLTexture>> kv:textures.entrySet()){
            if(kv != null && kv.getValue() != null && kv.getValue().second != null){
                kv.getValue().second.release();
            }
        }
        textures.clear();
    }

    private GLTexture loadTexture(String key, String filePath) {
        // A key already in the map reuses its texture. A repeated key in the list replaces the
        // pair with the next unit while keeping the same texture.
        if(textures.get(key) != null && textures.get(key).second != null){
            return textures.get(key).second;
        }
        Bitmap img = BitmapUtils.decodeFile(filePath);
        if (img != null && !img.isRecycled()) {
            GLTexture texture = GLTexture.create();
            texture.setBitmap(img);
            // The bitmap is recycled right after setBitmap, so GLTexture must not keep relying on
            // it.
            BitmapUtils.recycle(img);
            return texture;
        }
        return null;
    }

}
