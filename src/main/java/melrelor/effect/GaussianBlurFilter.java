/*
 * Runs a separable two-pass Gaussian blur on the GPU and must be called on a thread with a current
 * GL context. applyBlur first renders the source texture into textures[0] with horizontal sample
 * offsets. It then renders textures[0] into textures[1] with vertical offsets through the same
 * framebuffer and returns textures[1]. The program, both textures and the framebuffer are created
 * lazily on the first useful applyBlur. Texture storage is reallocated when setWidth or setHeight
 * changes the size, and the weights are recomputed when setRadius changes the radius. The
 * previously bound framebuffer is restored afterwards.
 */
package melrelor.effect;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import melrelor.image.GlUtils;

import static android.opengl.GLES20.*;
import static java.lang.Math.PI;

/**
 * 高斯模糊
 */
public class GaussianBlurFilter {

    /**
     * Passes the full-screen quad's clip-space positions and texture coordinates through
     * unchanged.
     */
    private final static String VERTEX_SHADER = ""
            + "precision highp float;\n"
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "\n"
            + "void main()\n"
            + "{\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}";

    /**
     * Blends the center texel and blurRadius texels on each side along directionOffset, each
     * symmetric pair sharing weights[i]. The output alpha is forced to 1. Radius 0 copies the
     * input as it is. The weights array length matches kernelSize.
     */
    private final static String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "varying  vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform  float weights[101];\n" +
            "uniform  vec2 directionOffset;\n" +
            "uniform  int blurRadius;\n" +
            "void main() {\n" +
            "    if (blurRadius == 0){\n" +
            "        gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    } else {\n" +
            "        vec3 sum = texture2D(inputImageTexture, textureCoordinate).rgb*weights[0];\n" +
            "        for (int i = 1; i <= blurRadius; i++) {\n" +
            "            sum += texture2D(inputImageTexture, textureCoordinate+directionOffset*vec2(i, i)).rgb*weights[i];\n" +
            "            sum += texture2D(inputImageTexture, textureCoordinate-directionOffset*vec2(i, i)).rgb*weights[i];\n" +
            "        }\n" +
            "        gl_FragColor = vec4(sum, 1.0);\n" +
            "    }\n" +
            "}";

    private final static int VERTEX_COUNT = 4;
    private final static int COORDS_PER_VERTEX = 2;
    /**
     * Four vertices of two floats each gives 8 floats per buffer.
     */
    private final static int COORD_BUFFER_SIZE = COORDS_PER_VERTEX * VERTEX_COUNT;

    /**
     * Triangle-strip order covers clip space in the order bottom-left, bottom-right, top-left,
     * top-right.
     */
    private static final float[] POSITION_COORDS = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    /**
     * Texture coordinates pair one-to-one with the positions, so the quad samples the whole input
     * without flipping.
     */
    private final static float[] TEXTURE_COORDS = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };

    // 固定长度
    private final int kernelSize = 101;

    /**
     * sampleWeights holds the unnormalized one-sided weights for indices 0..radius, and
     * floatWeights holds them normalized. weightBuffer is a direct native-order copy (101 floats,
     * 404 bytes) for glUniform1fv.
     */
    private final double[] sampleWeights = new double[kernelSize];
    private final float[] floatWeights = new float[kernelSize];
    private final FloatBuffer weightBuffer = ByteBuffer.allocateDirect(kernelSize * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();

    private final ShaderProgram shaderProgram = new ShaderProgram();
    private final FloatBuffer textureCoordBuffer;
    private final FloatBuffer positionBuffer;

    /**
     * The radius is capped at 100 by setRadius, which is the last index of the shader's
     * weights[101]. A value of 0 or less disables the blur.
     */
    private volatile int radius = 0;    // 模糊半径
    /**
     * textures[0] receives the horizontal pass and textures[1] the final vertical pass.
     */
    private int[] textures = new int[2];
    private int framebuffer;
    private int positionLocation = -1;
    private int texCoordLocation = -1;
    private int inputTextureLocation = -1;
    private int directionOffsetLocation;
    private int blurRadiusLocation;
    private int weightsLocation;

    /**
     * The size stays 0 until set, and applyBlur returns its input while either dimension is 0 or
     * less.
     */
    private int width = 0;
    private int height = 0;

    private boolean programReady = false;
    /**
     * sizeChanged is set by setWidth or setHeight and consumed by the next applyBlur, which
     * reallocates storage for both textures.
     */
    private boolean sizeChanged = false;
    private volatile boolean radiusChanged = false;
    private boolean released = false;

    private final String vertexShaderSource;
    private final String fragmentShaderSource;

    public GaussianBlurFilter() {
        textureCoordBuffer = GlUtils.createFloatBuffer(COORD_BUFFER_SIZE);
        positionBuffer = GlUtils.createFloatBuffer(COORD_BUFFER_SIZE);

        // put leaves each buffer's position at 8. applyBlur calls clear() before handing the
        // buffers to GL so reading starts at vertex 0.
        positionBuffer.put(POSITION_COORDS);
        textureCoordBuffer.put(TEXTURE_COORDS);

        vertexShaderSource = VERTEX_SHADER;
        fragmentShaderSource = FRAGMENT_SHADER;
    }

    // 设置模糊半径
    public void setRadius(int r) {
        // The comparison uses the stored, possibly capped value. For example, setRadius(150)
        // stores 100.
        if (radius != r) {
            radius = Math.min(r, kernelSize - 1);
            radiusChanged = true;
        }
    }

    // 应用模糊
    public int applyBlur(int sourceTexture) {
        // These cases return the input texture without doing any GL work.
        if (released || radius <= 0 || width <= 0 || height <= 0) {
            return sourceTexture;
        }

        prepareProgram();
        // A failed build leaves programReady false, so each later call retries the build and
        // passes the source through.
        if (!programReady) {
            return sourceTexture;
        }

        int w = width;
        int h = height;

        // Storage is reallocated as RGBA bytes with no initial data. Contents are undefined until
        // a pass draws into them.
        if (sizeChanged) {
            sizeChanged = false;
            for (int texture : textures) {
                glBindTexture(GL_TEXTURE_2D, texture);
                glTexImage2D(GL_TEXTURE_2D, 0 , GL_RGBA , w , h ,
                        0, GL_RGBA, GL_UNSIGNED_BYTE, null);
            }
            glBindTexture(GL_TEXTURE_2D, 0);
        }

        // 记录当前buffer
        int[] oldFBO = new int[1];
        // Saves the caller's framebuffer binding so the caller's render target is left as it was
        // at the end.
        glGetIntegerv(GL_FRAMEBUFFER_BINDING, oldFBO, 0);

        // Weights are recomputed only after a radius change, so repeated frames reuse
        // weightBuffer.
        if (radiusChanged) {
            radiusChanged = false;
            computeWeights(radius);
        }

        /* 水平方向模糊 */
        shaderProgram.use();
        // Resets the position to 0 so the attribute pointers read from the first vertex.
        positionBuffer.clear();
        textureCoordBuffer.clear();

        // 将纹理绑定到 FBO 上, 同时FBO也会自动绑定到当前GLES的操作目标
        glBindFramebuffer(GL_FRAMEBUFFER, framebuffer);
        glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, textures[0], 0);
        glViewport(0, 0, w, h);
        glClearColor(0, 0, 0, 1);
        // Clears the pass target to opaque black before drawing over it.
        glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);

        // 记录顶点坐标和纹理坐标
        glEnableVertexAttribArray(positionLocation);
        glEnableVertexAttribArray(texCoordLocation);
        glVertexAttribPointer(positionLocation, COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, 0, positionBuffer);
        glVertexAttribPointer(texCoordLocation, COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, 0, textureCoordBuffer);

        // 设置模糊半径和权重
        weightBuffer.position(0);
        // Only indices 0..radius are uploaded. For example, radius 3 sends 4 floats, and stale
        // entries from an earlier larger radius are never read.
        weightBuffer.limit(radius + 1);
        glUniform1fv(weightsLocation, radius + 1, weightBuffer);
        glUniform1i(blurRadiusLocation, radius);
        // convert the output frame buffer into the intermediate frame buffer by drawing
        glActiveTexture(GLES20.GL_TEXTURE0);
        glBindTexture(GL_TEXTURE_2D, sourceTexture);
        glUniform1i(inputTextureLocation, 0);
        // Offsets by one texel horizontally; with w = 720 the step is 1/720, so sample i reads i
        // texels to the left and right.
        glUniform2f(directionOffsetLocation, (float) (1.0 / w), 0f);
        glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, VERTEX_COUNT);

        // Unbinds the framebuffer and texture between passes so the second pass starts from a
        // known binding.
        glBindFramebuffer(GL_FRAMEBUFFER, 0);
        glBindTexture(GL_TEXTURE_2D, 0);
        glDisableVertexAttribArray(positionLocation);
        glDisableVertexAttribArray(texCoordLocation);
        // unuse program
        glUseProgram(0);

        /* 垂直方向模糊 */
        shaderProgram.use();
        positionBuffer.clear();
        textureCoordBuffer.clear();

        glBindFramebuffer(GL_FRAMEBUFFER, framebuffer);
        // The second pass writes textures[1] while reading textures[0], so a single texture is
        // never both the render target and the sampled input.
        glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, textures[1], 0);
        glViewport(0, 0, w, h);
        glClearColor(0, 0, 0, 1);
        glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);

        // 记录顶点坐标和纹理坐标
        glEnableVertexAttribArray(positionLocation);
        glEnableVertexAttribArray(texCoordLocation);
        glVertexAttribPointer(positionLocation, COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, 0, positionBuffer);
        glVertexAttribPointer(texCoordLocation, COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, 0, textureCoordBuffer);

        // 设置模糊半径和权重
        weightBuffer.position(0);
        weightBuffer.limit(radius + 1);
        glUniform1fv(weightsLocation, radius + 1, weightBuffer);
        glUniform1i(blurRadiusLocation, radius);
        // convert the output frame buffer into the intermediate frame buffer by drawing
        glActiveTexture(GLES20.GL_TEXTURE0);
        glBindTexture(GL_TEXTURE_2D, textures[0]);
        glUniform1i(inputTextureLocation, 0);
        // Offsets by one texel vertically, completing the two-dimensional blur as a product of two
        // one-dimensional ones.
        glUniform2f(directionOffsetLocation, 0f, (float) (1.0 / h));
        glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, VERTEX_COUNT);

        glDisableVertexAttribArray(positionLocation);
        glDisableVertexAttribArray(texCoordLocation);
        // unuse program
        glUseProgram(0);

        // restore buffer
        glBindFramebuffer(GL_FRAMEBUFFER, oldFBO[0]);
        glBindTexture(GL_TEXTURE_2D, 0);

        // The returned texture belongs to this filter. The next applyBlur overwrites it and
        // release deletes it.
        return textures[1];
    }

    /**
     * Builds one side of a normalized kernel. Sigma is 0.8 + (r-1)*0.3, and weight_i =
     * exp(-i²/(2σ²))/(σ√(2π)) for i = 0..r. Dividing by s = 2*sum - w0 counts every side weight
     * twice and the center once, so w0 + 2*Σw_i = 1. For r = 1: σ = 0.8, raw w0 = 0.4987, w1 =
     * 0.2283, s = 0.9553, normalized 0.5220 and 0.2390.
     */
    private void computeWeights(int r) {
        // Radius 0 leaves the weights untouched. applyBlur already returns early for any radius of
        // 0 or less.
        if (r == 0) {
            return;
        }

        // 计算标准化高斯权重值
        // 核函数是这样产生的：
        // 因为高斯模糊是二维的，那就意味着在横向和纵向都有权重分布
        // 在计算时，一次只考虑横向或者纵向(显然，二维结果可以认为是横向+纵向的结果，毕竟又不是三维或者N维)
        // 中间数是0，然后方向只考虑左和上(说左其实是上，只是因为对称，这里就不讨论具体符号了)，这样就去除了中间
        // 这里就归结为一维了，只要算出了单侧的权重，另一侧的就自然算出来了
        int comPoints = r + 1;
        double sum = 0;
        double sigma = 0.8f + (r - 1) * 0.3f;

        // 求单侧方向的每个权重
        for (int i = 0; i < comPoints; i++) {
            double base = 1 / Math.sqrt(PI * 2);
            double exp = Math.exp(-Math.pow(i, 2) / (2 * Math.pow(sigma, 2)));
            sampleWeights[i] = base / sigma * exp;
            sum += sampleWeights[i];
        }

        // 两侧权重值单位化
        double s = sum * 2 - sampleWeights[0];
        for (int i = 0; i < comPoints; i++) {
            floatWeights[i] = (float) (sampleWeights[i] / s);
        }

        // All 101 floats are written, which leaves the position at 101. applyBlur resets the
        // position and limit before each upload.
        weightBuffer.clear();
        weightBuffer.put(floatWeights);
    }

    public void setWidth(int newWidth) {
        if (newWidth != width) {
            // Storage is flagged for reallocation only on a real change. The new size takes effect
            // on the next applyBlur.
            sizeChanged = true;
        }

        width = newWidth;
    }

    public void setHeight(int newHeight) {
        if (newHeight != height) {
            sizeChanged = true;
        }
        height = newHeight;
    }

    public void release() {
        // A second call does nothing. After release, applyBlur returns its input unchanged.
        if (released) {
            return;
        }

        released = true;

        GlUtils.deleteTextures(textures);
        GlUtils.deleteFramebuffer(framebuffer);
    }

    private void prepareProgram() {
        // The program is built once. A program id of 0 or less counts as a failed build and leaves
        // the object unready.
        if (programReady) {
            return;
        }

        shaderProgram.build(vertexShaderSource, fragmentShaderSource);
        int programId = shaderProgram.getProgramId();

        if (programId <= 0) {
            return;
        }

        programReady = true;
        // 获取更新的变量
        fetchLocations(programId);
        // 生成纹理+帧缓冲
        createTextures();
    }

    /**
     * Creates the framebuffer and both textures with linear filtering and clamp-to-edge wrapping,
     * so offsets past the border repeat edge texels. Storage is allocated later in applyBlur when
     * sizeChanged is set.
     */
    private void createTextures() {
        // 记录当前buffer
        int[] oldFBO = new int[1];
        glGetIntegerv(GL_FRAMEBUFFER_BINDING, oldFBO, 0);

        framebuffer = GlUtils.createFramebuffer();
        glBindFramebuffer(GL_FRAMEBUFFER, framebuffer);

        // 生成模糊过程中需要读写的两个纹理
        glGenTextures(textures.length, textures, 0);
        for (int texture : textures) {
            glBindTexture(GL_TEXTURE_2D, texture);
            glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
            glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
            glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        glBindTexture(GL_TEXTURE_2D, 0);

        // restore buffer
        glBindFramebuffer(GL_FRAMEBUFFER, oldFBO[0]);
    }

    /**
     * The names must match the shader sources above. GL returns -1 for a name it cannot find.
     */
    private void fetchLocations(int programId) {
        positionLocation = glGetAttribLocation(programId, "position");
        texCoordLocation = glGetAttribLocation(programId, "inputTextureCoordinate");
        inputTextureLocation = glGetUniformLocation(programId, "inputImageTexture");
        directionOffsetLocation = glGetUniformLocation(programId, "directionOffset");
        weightsLocation = glGetUniformLocation(programId, "weights");
        blurRadiusLocation = glGetUniformLocation(programId, "blurRadius");
    }
}
