/*
 * Wraps one OpenGL ES shader object compiled from a source string. create picks the stage from the
 * text, compiles the source and throws on failure. After that, attachTo and detachFrom link the
 * shader into programs, and release deletes it.
 */
package com.jalnelix.android.lib.media.mediakit.core.opengl;

import android.opengl.GLES20;

import melrelor.image.GlUtils;
import melrelor.image.MediaLog;

/**
 * GlShader wrapper
 */
class GlShader extends EglSurfaceBase {
    private final String source;
    private int shaderId;

    public GlShader(String source) {
        this.source = source;
    }

    public int getShaderId() {
        return shaderId;
    }

    public String getSource() {
        return source;
    }

    @Override
    protected void create() {
        // The stage is inferred from the text. Any source containing gl_Position, even inside a
        // comment, is compiled as a vertex shader; everything else is compiled as a fragment
        // shader.
        if (source.contains("gl_Position")) {
            shaderId = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
        } else {
            shaderId = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
        }
        EglCore.checkGlError();
        // glCreateShader returns 0 on failure.
        if (shaderId <= 0) {
            throw new IllegalStateException("shaderId create fail");
        }
        GLES20.glShaderSource(shaderId, source);
        GLES20.glCompileShader(shaderId);

        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shaderId, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // On a compile failure the shader is deleted, the id is reset to 0 and an exception is
        // thrown.
        if (compiled[0] == 0) {
            String infoLog = GLES20.glGetShaderInfoLog(shaderId);
            MediaLog.errorMessage("Shader Compile error: " + infoLog);
            GLES20.glDeleteShader(shaderId);
            shaderId = 0;
            throw new IllegalStateException("Shader Compile error: " + infoLog);
        }
    }


    public void attachTo(int programId) {
        ensureContext();
        // A shader that failed to compile has id 0, so attaching it is silently skipped, and so is
        // attaching to a program id of 0.
        if (programId > 0 && shaderId > 0) {
            GLES20.glAttachShader(programId, shaderId);
            EglCore.checkGlError();
        }
    }

    public void detachFrom(int programId) {
        ensureContext();
        if (programId > 0 && shaderId > 0) {
            GLES20.glDetachShader(programId, shaderId);
            EglCore.checkGlError();
        }
    }

    @Override
    protected void release() {
        // Deletion is skipped when create never ran or when a compile failure reset the id to 0.
        if (shaderId > 0) {
            GlUtils.deleteShader(shaderId);
            EglCore.checkGlError();
        }
    }
}
