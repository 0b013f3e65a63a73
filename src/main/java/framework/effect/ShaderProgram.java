/*
 * Owns one GL program and its two shaders. link first releases any previous program, then compiles
 * both sources through GlUtils.loadShader, attaches them and links. release deletes only handles
 * above zero and resets all three to -1. useProgram activates the program only when one exists.
 * Every call issues GL commands, so it must run on the thread with the current GL context.
 */
package framework.effect;

import android.opengl.GLES20;

import framework.util2.GlUtils;

public class ShaderProgram {

    /**
     * -1 means no program; release and useProgram treat any value at or below zero as absent.
     */
    private int programId = -1;
    private int vertexShader = -1;
    private int fragmentShader = -1;
    private String vertexSource;
    private String fragmentSource;

    public void link(String vertexSource, String fragmentSource) {
        release();
        programId = GLES20.glCreateProgram();
        this.vertexSource = vertexSource;
        this.fragmentSource = fragmentSource;
        vertexShader = GlUtils.loadShader(GLES20.GL_VERTEX_SHADER, this.vertexSource);
        fragmentShader = GlUtils.loadShader(GLES20.GL_FRAGMENT_SHADER, this.fragmentSource);
        GLES20.glAttachShader(programId, vertexShader);
        GLES20.glAttachShader(programId, fragmentShader);
        GLES20.glLinkProgram(programId);
    }

    public int getProgramId() {
        return programId;
    }

    public void release() {
        if (vertexShader > 0) {
            GLES20.glDeleteShader(vertexShader);
        }
        if (fragmentShader > 0) {
            GLES20.glDeleteShader(fragmentShader);
        }
        if (programId > 0) {
            GLES20.glDeleteProgram(programId);
        }
        // Resetting to -1 makes a second release, or a release before any link, a no-op.
        programId = vertexShader = fragmentShader = -1;
    }

    public boolean useProgram() {
        if (programId > 0) {
            GLES20.glUseProgram(programId);
            return true;
        }
        return false;
    }
}
