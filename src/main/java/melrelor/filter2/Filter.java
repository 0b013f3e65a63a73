/*
 * Contract for one drawing stage: callers configure it through setters, then call drawFrame on the
 * GL thread once per frame, which returns an int (in BaseFilter the input texture id, or -1 when
 * nothing could be drawn). runOnDraw queues work to run inside a later drawFrame, and destroy
 * releases the stage's GL resources.
 */
package melrelor.filter2;

import android.net.Uri;

public interface Filter {

    /**
     * 设置顶点着色器代码
     */
    void setVertexShader(String source);

    /**
     * 设置顶点着色器
     */
    void setVertexShaderUri(Uri uri);

    /**
     * 设置片段着色器代码
     */
    void setFragmentShader(String source);

    /**
     * 设置片段着色器
     */
    void setFragmentShaderUri(Uri uri);

    /**
     * 设置纹理坐标变换矩阵
     */
    void setTextureMatrix(float[] matrix);

    /**
     * 获取最后设置好的纹理坐标变换矩阵
     */
    void getTextureMatrix(float[] matrix);

    /**
     * 设置输入纹理尺寸
     */
    void setSize(int width, int height);

    /**
     * 设置顶点坐标
     */
    void setVertexCoords(float[] coords);

    /**
     * 设置清屏背景色
     */
    void setBackgroundColor(int color);

    /**
     * 获取背景色
     */
    int getBackgroundColor();

    /**
     * 设置渲染输入纹理
     */
    void setInputTextureId(int textureID);

    /**
     * 设置渲染视口位置和尺寸
     */
    void setViewport(int x, int y, int width, int height);

    /**
     * 设置视图变换矩阵
     */
    void setMvpMatrix(float[] matrix);

    /**
     * 是否保持渲染内容的宽高比
     */
    void setKeepAspectRatio(boolean keep);

    /**
     * 绘制帧
     */
    int drawFrame();

    /**
     * 运行
     */
    void runOnDraw(Runnable runnable);

    /**
     * 销毁
     */
    void destroy();
}
