package framework.render;

import java.nio.FloatBuffer;

import framework.filter.GlFilter;
import framework.filter.GlProgram;
import melrelor.interpolator.GlUtil;

/**
 * 渲染管线：负责将相机纹理帧经过矩阵变换 + 滤镜处理后渲染到目标 Surface。
 * <p>
 * 内部包含两个阶段：
 * <ul>
 *   <li><b>第1阶段（GlProgram）</b>：应用纹理变换矩阵，将相机 OES 纹理绘制为中间纹理</li>
 *   <li><b>第2阶段（GlFilter）</b>：将中间纹理绘制到当前输出 Surface</li>
 * </ul>
 */
public final class RenderPipeline {

    /** 第1阶段：应用纹理变换矩阵的 OES 纹理程序 */
    private GlProgram program;
    /** 第2阶段：输出滤镜 */
    private GlFilter filter;


    /** 第2阶段使用的顶点坐标 */
    private FloatBuffer defaultVertexBuffer;
    /** 第2阶段使用的纹理坐标 */
    private FloatBuffer defaultTexCoordBuffer;
    /** 当前顶点缓冲区，指向 defaultVertexBuffer（用于 program 的首阶段绘制） */
    private FloatBuffer vertexBuffer;
    /** 当前纹理坐标缓冲区，指向 defaultTexCoordBuffer（用于 program 的首阶段绘制） */
    private FloatBuffer texCoordBuffer;
    /** 输入纹理的宽高（= 相机预览帧尺寸） */
    private int inputWidth;
    private int inputHeight;
    /** 输出目标的宽高 */
    private int outputWidth;
    private int outputHeight;
    /** 输入尺寸中的高度历史最大值 */
    private int maxInputHeight;

    public RenderPipeline() {
    }

    /**
     * 初始化 GL 资源（在 GL 线程中调用）。
     * 创建顶点/纹理坐标 Buffer，并初始化 GlProgram 和 GlFilter。
     */
    public void init() {
        createBuffers();
        createFilters();
    }

    /**
     * 释放所有 GL 资源（在 GL 线程中调用）。
     */
    public void release() {
        clearBuffers();
        releaseFilters();
    }

    private void releaseFilters() {
        if (program != null) {
            program.release();
            program = null;
        }
        if (filter != null) {
            filter.release();
            filter = null;
        }
    }

    private void clearBuffers() {
        if (vertexBuffer != null) {
            vertexBuffer.clear();
            vertexBuffer = null;
        }
        if (texCoordBuffer != null) {
            texCoordBuffer.clear();
            texCoordBuffer = null;
        }
        if (defaultVertexBuffer != null) {
            defaultVertexBuffer.clear();
            defaultVertexBuffer = null;
        }
        if (defaultTexCoordBuffer != null) {
            defaultTexCoordBuffer.clear();
            defaultTexCoordBuffer = null;
        }
    }

    /**
     * 创建坐标缓冲区：两个阶段共用同一组顶点坐标与纹理坐标。
     */
    private void createBuffers() {
        // Anything left from an earlier init is released first, so init can run again for each new
        // EGL setup.
        clearBuffers();
        defaultVertexBuffer = GlUtil.createFloatBuffer(GlUtil.VERTEX_COORDS);
        defaultTexCoordBuffer = GlUtil.createFloatBuffer(GlUtil.CAMERA_TEXTURE_COORDS);
        // The working buffers alias the defaults, so both stages use the same coordinates.
        vertexBuffer = defaultVertexBuffer;
        texCoordBuffer = defaultTexCoordBuffer;
    }

    private void createFilters() {
        releaseFilters();
        program = new GlProgram();
        filter = new GlFilter();
    }

    /**
     * 执行完整渲染管线处理。
     * <p>
     * 流程：<br>
     * 1. 将 OES 纹理作为输入，通过 GlProgram 绘制为中间纹理（应用 STMatrix）<br>
     * 2. 可选地交由 listener 处理中间纹理<br>
     * 3. 将结果纹理通过 GlFilter 输出到目标 Surface
     * </p>
     *
     * @param oesTex   相机 OES 纹理 ID
     * @param texMatrix SurfaceTexture 变换矩阵（STMatrix）
     * @param listener FrameListener，用于注入自定义 GL 处理（可为 null）
     * @return 最终输出纹理 ID；未初始化时返回 oesTex
     */
    public int process(int oesTex, float[] texMatrix, CameraRenderer.FrameListener listener) {
        // Before init or after release, the OES texture is returned unchanged and nothing is
        // drawn.
        if (program == null || filter == null) {
            return oesTex;
        }
        program.setTransformMatrix(texMatrix);
        int midTex = program.drawToTexture(oesTex, vertexBuffer, texCoordBuffer);
        if (listener != null) {
            // The listener receives the output size, not the input size. It may return a different
            // texture, and stage 2 draws that one.
            midTex = listener.processFrame(midTex, outputWidth, outputHeight);
        }
        filter.draw(midTex, defaultVertexBuffer, defaultTexCoordBuffer);
        // The stage-2 input texture is returned, not the surface contents. CameraRenderer passes
        // this to onFrameProcessed.
        return midTex;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    /**
     * 设置输入尺寸（来自相机预览帧的宽高），同时更新最大高度。
     */
    public void setInputSize(int w, int h) {
        inputWidth = w;
        inputHeight = h;
        // maxInputHeight only grows. A smaller preview does not reduce it.
        maxInputHeight = Math.max(h, maxInputHeight);
        // Sizes are pushed only when both input and output are non-zero, so the two setters may
        // arrive in either order.
        if (outputWidth != 0 && outputHeight != 0) {
            applySize();
        }
    }

    /**
     * 设置输出尺寸，输入尺寸已知时下发给所有程序/滤镜。
     */
    public void setOutputSize(int w, int h) {
        outputWidth = w;
        outputHeight = h;
        if (inputWidth != 0 && inputHeight != 0) {
            applySize();
        }
    }

    /**
     * 将输入/输出尺寸统一下发给所有 GL 组件。
     */
    private void applySize() {
        // Components created later by init do not receive these sizes until a setter runs again.
        if (program != null) {
            program.setOutputSize(outputWidth, outputHeight);
            // The program's framebuffer takes the output size, not the input size.
            program.setFrameBufferSize(outputWidth, outputHeight);
            program.setInputSize(inputWidth, inputHeight);
        }
        if (filter != null) {
            filter.setOutputSize(outputWidth, outputHeight);
            filter.setInputSize(inputWidth, inputHeight);
        }
    }
}
