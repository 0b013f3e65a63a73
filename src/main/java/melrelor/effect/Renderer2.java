/*
 * Declares the contract for a drawable effect. It has setters for shader paths, textures, source
 * and background files, size and the transform matrices, and lifecycle callbacks from onInit and
 * onCreate through onDraw to destroy. It also has queries for texture ids, frame count and screen
 * size. The interface fixes no call order and holds no state; implementations decide both.
 */
package melrelor.effect;

import android.content.Context;

import java.io.File;

public interface Renderer2 {
    boolean isVisible();

    Context getContext();

    void setMvpMatrix(float[] m);

    void setVertexShaderPath(String src);

    void setFragmentShaderPath(String src);

    void setAssetPath(String assetPath);

    void setTexturePath(String texturePath);

    void setSourceFile(File file);

    void setBackgroundFile(File file);

    void setSize(int width, int height);

    void setTextureId(int id);

    void onInit();

    void onCreate();

    void onSizeChanged(int width, int height);

    void onDraw();

    void update();

    void onPause();

    void onStop();

    void reset();

    void destroy();

    int getTextureId();

    void bindTexture();

    int getTextureIndex(int position);

    int getFrameCount();

    /**
     * Queues a task; the thread it runs on is up to the implementation.
     */
    void post(Runnable runnable);

    void setTexMatrix(float[] m);

    void setScaleMatrix(float[] m);

    void setColorMatrix(float[] m);

    void setRotationMatrix(float[] m);

    void setModelMatrix(float[] m);

    int getScreenWidth();

    int getScreenHeight();
}
