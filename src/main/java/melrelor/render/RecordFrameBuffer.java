package melrelor.render;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import melrelor.gfx.GlUtils;

/**
 * The target used while recording: the frame is drawn into a texture, which unbind() then copies
 * to the screen and hands to the listener as the next video frame. All calls run on the GL
 * thread.
 */
public class RecordFrameBuffer {

    /** Told after each recorded frame: the texture holding it and its size. */
    public interface TrackListener {
        void onVideoSizeChanged(int textureId, int width, int height);
    }

    private static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec2 texCoord;\n" +
            "varying vec2 uv;\n" +
            "void main() {\n" +
            "    gl_Position = position;\n" +
            "    uv = texCoord;\n" +
            "}\n";
    private static final String FRAGMENT_2D = "" +
            "precision mediump float;\n" +
            "uniform sampler2D tex;\n" +
            "varying vec2 uv;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(tex, uv);\n" +
            "}\n";
    private static final String FRAGMENT_EXTERNAL = "" +
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "uniform samplerExternalOES tex;\n" +
            "varying vec2 uv;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(tex, uv);\n" +
            "}\n";
    private static final float[] QUAD = {-1f, -1f, 1f, -1f, 1f, 1f, -1f, 1f};
    private static final float[] QUAD_UV = {0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f};

    private TrackListener listener;
    private boolean started;
    private int width;
    private int height;
    private int framebuffer;
    private int colorTexture;
    private int depthBuffer;
    private int allocatedWidth;
    private int allocatedHeight;

    public void setTrackListener(TrackListener listener) {
        this.listener = listener;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void start() {
        started = true;
    }

    /** Frames go back to the screen target; the buffers are freed. */
    public void stop() {
        started = false;
        releaseBuffers();
    }

    public boolean isBound() {
        return started;
    }

    public void bind() {
        if (framebuffer == 0 || allocatedWidth != width || allocatedHeight != height) {
            releaseBuffers();
            framebuffer = GlUtils.createFramebuffer();
            colorTexture = GlUtils.createEmptyTexture(width, height);
            depthBuffer = GlUtils.createDepthRenderbuffer(width, height);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, colorTexture, 0);
            GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT,
                    GLES20.GL_RENDERBUFFER, depthBuffer);
            allocatedWidth = width;
            allocatedHeight = height;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }

    public void unbind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, width, height);
        drawTexture(GLES20.GL_TEXTURE_2D, colorTexture, false);
        if (listener != null) {
            listener.onVideoSizeChanged(colorTexture, width, height);
        }
    }

    private void releaseBuffers() {
        GlUtils.deleteFramebuffer(framebuffer);
        GlUtils.deleteTexture(colorTexture);
        GlUtils.deleteRenderbuffer(depthBuffer);
        framebuffer = 0;
        colorTexture = 0;
        depthBuffer = 0;
    }

    private static int program2d;
    private static int programExternal;
    private static int quadBuffer;
    private static int uvBuffer;

    /**
     * Draws a 2D or external texture over the whole viewport of the current framebuffer, blended
     * over what is there when blend is set. Programs are built on first use in the current context.
     */
    static void drawTexture(int target, int texture, boolean blend) {
        boolean external = target == GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        int program = external ? programExternal : program2d;
        if (program == 0 || !GLES20.glIsProgram(program)) {
            program = GlUtils.linkProgram(VERTEX_SHADER, external ? FRAGMENT_EXTERNAL : FRAGMENT_2D);
            if (external) {
                programExternal = program;
            } else {
                program2d = program;
            }
        }
        if (quadBuffer == 0 || !GLES20.glIsBuffer(quadBuffer)) {
            quadBuffer = GlUtils.createBuffer();
            uvBuffer = GlUtils.createBuffer();
            GlUtils.uploadFloats(quadBuffer, QUAD);
            GlUtils.uploadFloats(uvBuffer, QUAD_UV);
        }
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        if (blend) {
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        } else {
            GLES20.glDisable(GLES20.GL_BLEND);
        }
        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "position");
        int texCoord = GLES20.glGetAttribLocation(program, "texCoord");
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, quadBuffer);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, uvBuffer);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target, texture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "tex"), 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glBindTexture(target, 0);
        GLES20.glUseProgram(0);
        GLES20.glDisable(GLES20.GL_BLEND);
    }
}
