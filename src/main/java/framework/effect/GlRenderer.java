/*
 * Contract for a GL drawing stage. It groups lifecycle calls (initialize, prepare, pause, resume,
 * reset, clear, release) and shader setup from a path or from source. It also covers texture
 * binding and lookup, position, size and the matrices applied when drawing. Content loading comes
 * from a path or a File, in blocking and async forms, and post hands a Runnable to the renderer.
 */
package framework.effect;

import android.content.Context;

import java.io.File;

public interface GlRenderer {
    void pause();
    void resume();
    void initialize();
    void prepare();
    void setShaderPath(String shaderPath);
    void setPosition(int x, int y);
    void draw();
    void reset();
    void clear();
    void release();
    boolean isReady();
    void setBackground(int color);
    int getProgramId();
    void setShaderSource(String fragmentShaderSource);
    void setMvpMatrix(float[] mvpMatrix);
    void setTexMatrix(float[] texMatrix);
    void setSize(int width, int height);
    void setMatrix(float[] matrix);
    void post(Runnable runnable);
    int getTexture(int id);
    int getTextureId();
    void bindTexture();
    Context getContext();
    void loadFromPath(String fromPath);
    void loadFromPathAsync(String path);
    void loadFromFileAsync(File file);
    void loadFromFile(File file);
    void setModelMatrix(float[] modelMatrix);
    void setProjection(float[] projection);
    void setTransform(float[] transform);
    int getWidth();
    int getHeight();
}
