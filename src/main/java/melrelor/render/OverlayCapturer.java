package melrelor.render;

import android.content.Context;
import android.opengl.GLES20;

import melrelor.gfx.GlUtils;

/**
 * Draws a ModelOverlay's screen rectangle as a thin white outline over the finished frame, on the
 * window's framebuffer. Construction needs no GL context; the program is built on the first
 * capture.
 */
public class OverlayCapturer {
    private static final String VERTEX_SHADER = "" +
            "attribute vec2 position;\n" +
            "void main() {\n" +
            "    gl_Position = vec4(position, 0.0, 1.0);\n" +
            "}\n";
    private static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "uniform vec4 color;\n" +
            "void main() {\n" +
            "    gl_FragColor = color;\n" +
            "}\n";
    private static final float LINE_WIDTH_DP = 1.5f;

    private final float lineWidth;
    private int program;
    private int buffer;
    private int width;
    private int height;
    private final float[] outline = new float[8];

    public OverlayCapturer(Context context) {
        lineWidth = LINE_WIDTH_DP * context.getResources().getDisplayMetrics().density;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void capture(ModelOverlay overlay) {
        float[] rect = overlay.getScreenRect();
        if (rect == null) {
            return;
        }
        if (program == 0 || !GLES20.glIsProgram(program)) {
            program = GlUtils.linkProgram(VERTEX_SHADER, FRAGMENT_SHADER);
            buffer = GlUtils.createBuffer();
        }
        outline[0] = rect[0];
        outline[1] = rect[1];
        outline[2] = rect[2];
        outline[3] = rect[1];
        outline[4] = rect[2];
        outline[5] = rect[3];
        outline[6] = rect[0];
        outline[7] = rect[3];
        GlUtils.uploadFloats(buffer, outline);
        GLES20.glViewport(0, 0, width, height);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glUseProgram(program);
        GLES20.glUniform4f(GLES20.glGetUniformLocation(program, "color"), 1f, 1f, 1f, 1f);
        int position = GLES20.glGetAttribLocation(program, "position");
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffer);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glLineWidth(lineWidth);
        GLES20.glDrawArrays(GLES20.GL_LINE_LOOP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glUseProgram(0);
    }
}
