/*
 * Holds a pair of staged shader sources, each given as text or a Uri, and the GL program last
 * linked from them. Setters only stage input. linkProgram, on the GL thread, reads Uri text
 * through a per-instance cache, compiles and links, and on success swaps in the new program and
 * deletes the old one. useProgram binds the current program, and release deletes everything and
 * forgets all staged and active sources.
 */
package melrelor.filter2;

import android.net.Uri;
import android.opengl.GLES20;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import melrelor.image.FileUtils2;
import melrelor.image.GlUtils;

class ShaderProgram {

    private String pendingVertexSource;
    private String pendingFragmentSource;
    private Uri pendingVertexUri;
    private Uri pendingFragmentUri;

    private String vertexSource;
    private String fragmentSource;
    private Uri vertexUri;
    private Uri fragmentUri;

    private Map<Uri, String> uriCache = new HashMap<>();

    private int vertexShaderId = -1;
    private int fragmentShaderId = -1;
    private int programId = -1;

    public void setPendingFragmentSource(String pendingFragmentSource) {
        // Empty text, or text equal to the active program's source, is ignored, so re-setting the
        // linked shader causes no relink; a later call overwrites an earlier staged one.
        if (!TextUtils.isEmpty(pendingFragmentSource) && !Objects.equals(this.fragmentSource, pendingFragmentSource)) {
            this.pendingFragmentSource = pendingFragmentSource;
        }
    }

    public void setPendingVertexSource(String pendingVertexSource) {
        if (!TextUtils.isEmpty(pendingVertexSource) && !Objects.equals(this.vertexSource, pendingVertexSource)) {
            this.pendingVertexSource = pendingVertexSource;
        }
    }

    public void setPendingFragmentUri(Uri pendingFragmentUri) {
        if (pendingFragmentUri != null && !Objects.equals(this.fragmentUri, pendingFragmentUri)) {
            this.pendingFragmentUri = pendingFragmentUri;
        }
    }

    public void setPendingVertexUri(Uri pendingVertexUri) {
        if (pendingVertexUri != null && !Objects.equals(this.vertexUri, pendingVertexUri)) {
            this.pendingVertexUri = pendingVertexUri;
        }
    }

    public boolean linkProgram() {
        String vertexShaderSource = this.pendingVertexSource;
        String fragmentShaderSource = pendingFragmentSource;
        Uri pendingVertexUri = this.pendingVertexUri;
        Uri pendingFragmentUri = this.pendingFragmentUri;
        // A staged Uri wins over staged text for the same stage. Both stages must end up
        // non-empty, so a call with only one stage staged returns false and leaves it staged.
        if (pendingVertexUri != null) {
            vertexShaderSource = loadUriSource(pendingVertexUri);
        }
        if (this.pendingFragmentUri != null) {
            fragmentShaderSource = loadUriSource(this.pendingFragmentUri);
        }
        if (TextUtils.isEmpty(vertexShaderSource) || TextUtils.isEmpty(fragmentShaderSource)) {
            return false;
        }
        // Staging is cleared before compiling, so a source that fails to compile or link is not
        // retried on later frames, while the previously linked program stays in use.
        this.pendingVertexSource = null;
        this.pendingVertexUri = null;
        this.pendingFragmentSource = null;
        this.pendingFragmentUri = null;
        int programId = GLES20.glCreateProgram();
        int vertexShaderId = GlUtils.compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderSource);
        int fragmentShaderId = GlUtils.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderSource);
        if (programId <= 0 || vertexShaderId <= 0 || fragmentShaderId <= 0) {
            GlUtils.deleteProgram(programId);
            GlUtils.deleteShader(vertexShaderId);
            GlUtils.deleteShader(fragmentShaderId);
            return false;
        }
        GLES20.glAttachShader(programId, vertexShaderId);
        GLES20.glAttachShader(programId, fragmentShaderId);
        GLES20.glLinkProgram(programId);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] != GLES20.GL_TRUE) {
            GlUtils.deleteProgram(programId);
            GlUtils.deleteShader(vertexShaderId);
            GlUtils.deleteShader(fragmentShaderId);
            return false;
        }
        // 释放旧的程序和着色器
        GlUtils.deleteProgram(this.programId);
        GlUtils.deleteShader(this.vertexShaderId);
        GlUtils.deleteShader(this.fragmentShaderId);
        this.vertexSource = vertexShaderSource;
        this.fragmentSource = fragmentShaderSource;
        this.vertexUri = pendingVertexUri;
        this.fragmentUri = pendingFragmentUri;
        this.programId = programId;
        this.vertexShaderId = vertexShaderId;
        this.fragmentShaderId = fragmentShaderId;
        return true;
    }

    public boolean useProgram() {
        // Stays false until a link has succeeded, and again after release.
        if (programId <= 0) {
            return false;
        }
        GLES20.glUseProgram(programId);
        return true;
    }

    public int getProgramId() {
        return programId;
    }

    public void release() {
        GlUtils.deleteProgram(programId);
        GlUtils.deleteShader(vertexShaderId);
        GlUtils.deleteShader(fragmentShaderId);
        vertexSource = null;
        fragmentSource = null;
        vertexUri = null;
        fragmentUri = null;
        pendingVertexSource = null;
        pendingFragmentSource = null;
        pendingVertexUri = null;
        pendingFragmentUri = null;
        programId = -1;
        vertexShaderId = -1;
        fragmentShaderId = -1;
        uriCache.clear();
    }

    /**
     * Only non-empty text is cached, so an unreadable Uri is read again on the next link.
     */
    private String loadUriSource(Uri uri) {
        String dataSource = uriCache.get(uri);
        if (TextUtils.isEmpty(dataSource)) {
            dataSource = FileUtils2.readUriAsText(uri);
            if (!TextUtils.isEmpty(dataSource)) {
                uriCache.put(uri, dataSource);
            }
        }
        return dataSource;
    }
}
