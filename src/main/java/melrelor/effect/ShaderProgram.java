/*
 * Compiles a vertex and a fragment shader from source strings, links them into one GL program, and
 * deletes all three GL objects on request. build calls release first, so rebuilding does not leave
 * the previous objects behind. use binds the program only when one exists. Every call goes to
 * GLES20 and needs a current GL context on the calling thread.
 */
package melrelor.effect;

import android.opengl.GLES20;

import melrelor.image.GlUtils;

public class ShaderProgram {
    /**
     * -1 means no GL object; release resets all three ids to it, and release and use act only on
     * positive ids.
     */
    private int programId = -1;
    private int vertexShaderId = -1;
    private int fragmentShaderId = -1;

    private String vertexSource;
    private String fragmentSource;

    public ShaderProgram() {
    }

    public void build(String vertex, String fragment) {
        // Frees any program from an earlier build before creating the new one.
        release();
        programId = GLES20.glCreateProgram();

        vertexSource = vertex;
        fragmentSource = fragment;
        vertexShaderId = GlUtils.compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        fragmentShaderId = GlUtils.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);

        GLES20.glAttachShader(programId, vertexShaderId);
        GLES20.glAttachShader(programId, fragmentShaderId);
        GLES20.glLinkProgram(programId);
    }

    public int getProgramId() {
        return programId;
    }

    public void release() {
        if (vertexShaderId > 0) GLES20.glDeleteShader(vertexShaderId);
        if (fragmentShaderId > 0) GLES20.glDeleteShader(fragmentShaderId);
        if (programId > 0) GLES20.glDeleteProgram(programId);

        vertexShaderId = -1;
        fragmentShaderId = -1;
        programId = -1;
    }

    /**
     * Returns false without touching GL state when nothing has been built or after release.
     */
    public boolean use() {
        if (programId > 0) {
            GLES20.glUseProgram(programId);
            return true;
        }
        return false;
    }
}
