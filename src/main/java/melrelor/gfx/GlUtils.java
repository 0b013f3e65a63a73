/*
 * Wraps OpenGL ES 2.0/3.0 calls for creating, filling, binding and deleting shaders, programs,
 * textures, buffers, framebuffers and renderbuffers, plus a few float-array and matrix helpers.
 * Object ids come from single-element arrays passed to the glGen calls. Create methods that
 * configure an object bind it only for that step and then unbind, leaving binding 0 for their
 * target. Delete helpers ignore ids of 0 or below, so they accept the -1 that compileShader
 * returns on failure. The GL methods need a current GL context on the calling thread.
 */
package melrelor.gfx;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class GlUtils {
    private static final int SHORT_SIZE = 2;
    private static final int FLOAT_SIZE = 4;

    public GlUtils() {
    }

    public static int compileVertexShader(String source) {
        return compileShader(35633, source);
    }

    public static int compileFragmentShader(String source) {
        return compileShader(35632, source);
    }

    // Returns -1 when compilation fails.
    private static int compileShader(int type, String source) {
        // glCreateShader returns 0 on failure; that 0 is returned as is and compilation is
        // skipped.
        int shader = GLES20.glCreateShader(type);
        if(shader != 0) {
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] status = new int[1];
            // 35713 = GL_COMPILE_STATUS
            GLES20.glGetShaderiv(shader, 35713, status, 0);
            if(status[0] == 0) {
                Log.e("ShaderLog", "compile shader fail " + GLES20.glGetShaderInfoLog(shader));
                GLES20.glDeleteShader(shader);
                // Because the shader is already deleted, -1 keeps deleteShader's > 0 check from
                // deleting it again.
                shader = -1;
            }
        }

        return shader;
    }

    public static int createProgram() {
        return GLES20.glCreateProgram();
    }

    public static int linkProgram(String vertexSource, String fragmentSource) {
        int program = createProgram();
        int vertexShader = compileVertexShader(vertexSource);
        int fragmentShader = compileFragmentShader(fragmentSource);
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        // Deleting right after linking only flags the shaders; they stay attached, and GL frees
        // them once the program is deleted.
        deleteShader(vertexShader);
        deleteShader(fragmentShader);
        return program;
    }

    public static void deleteProgram(int program) {
        if(program > 0) {
            GLES20.glDeleteProgram(program);
        }

    }

    public static void deleteShader(int shader) {
        if(shader > 0) {
            GLES20.glDeleteShader(shader);
        }

    }

    public static int createTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(3553, textures[0]);
        // Four texture parameters are set on every texture made here, including those from
        // createEmptyTexture and createTextureFromBitmap, before it is unbound.
        GLES20.glTexParameterf(3553, 10241, 9729.0F);
        GLES20.glTexParameterf(3553, 10240, 9729.0F);
        GLES20.glTexParameterf(3553, 10242, 33071.0F);
        GLES20.glTexParameterf(3553, 10243, 33071.0F);
        GLES20.glBindTexture(3553, 0);
        return textures[0];
    }

    public static int createEmptyTexture(int width, int height) {
        int texture = createTexture();
        GLES20.glBindTexture(3553, texture);
        // Null pixels allocate width x height storage without uploading any data.
        GLES20.glTexImage2D(3553, 0, 6408, width, height, 0, 6408, 5121, (Buffer)null);
        GLES20.glBindTexture(3553, 0);
        return texture;
    }

    public static int createTextureFromBitmap(Bitmap bitmap) {
        int texture = createTexture();
        GLES20.glBindTexture(3553, texture);
        // GLUtils.texImage2D takes the format and size from the bitmap itself.
        GLUtils.texImage2D(3553, 0, bitmap, 0);
        GLES20.glBindTexture(3553, 0);
        return texture;
    }

    // 36197 = GL_TEXTURE_EXTERNAL_OES
    public static int createExternalTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(36197, textures[0]);
        GLES20.glTexParameterf(36197, 10241, 9729.0F);
        GLES20.glTexParameterf(36197, 10240, 9729.0F);
        GLES20.glTexParameteri(36197, 10242, 33071);
        GLES20.glTexParameteri(36197, 10243, 33071);
        GLES20.glBindTexture(36197, 0);
        return textures[0];
    }

    public static void deleteTexture(int texture) {
        if(texture > 0) {
            int[] textures = new int[]{texture};
            GLES20.glDeleteTextures(1, textures, 0);
        }

    }

    public static void bindTexture(int textureUnit, int texture) {
        // textureUnit goes straight to glActiveTexture, so it must be the unit enum (base unit
        // plus index), not a plain index. The texture stays bound on that unit afterwards.
        GLES30.glActiveTexture(textureUnit);
        GLES30.glBindTexture(3553, texture);
    }

    public static void unbindTexture() {
        // Switches the active unit to a fixed one before unbinding, so only that unit's texture is
        // cleared, not the unit used by the last bindTexture.
        GLES30.glActiveTexture(33984);
        GLES30.glBindTexture(3553, 0);
    }

    // 3314 = GL_UNPACK_ROW_LENGTH
    public static void uploadTexture(int rowLength, int width, int height, int internalFormat, int format, Buffer pixels) {
        // This uploads to whatever texture is currently bound, so the caller must bind it first. A
        // rowLength above width uploads from wider rows, e.g. width 1000 with rowLength 1024 skips
        // 24 pixels at each row end. Resetting to 0 afterwards restores tight packing for later
        // uploads.
        GLES30.glPixelStorei(3314, rowLength);
        GLES30.glTexImage2D(3553, 0, internalFormat, width, height, 0, format, 5121, pixels);
        GLES30.glPixelStorei(3314, 0);
        // The texture is unbound afterwards, so callers rebind before further use.
        GLES30.glBindTexture(3553, 0);
    }

    public static int createBuffer() {
        int[] buffers = new int[]{0};
        GLES20.glGenBuffers(1, buffers, 0);
        return buffers[0];
    }

    public static void releaseShader(int shader) {
        if(shader > 0) {
            GLES20.glDeleteShader(shader);
        }

    }

    public static void uploadFloats(int buffer, float[] data) {
        // FloatBuffer.wrap starts at position 0 with the whole array remaining, so every element
        // is uploaded.
        bufferFloatData(buffer, FloatBuffer.wrap(data));
    }

    public static void bufferFloatData(int buffer, FloatBuffer data) {
        GLES30.glBindBuffer(34962, buffer);
        // The size is in bytes, four per float counted from the current position, so 12 remaining
        // floats upload 48 bytes.
        GLES30.glBufferData(34962, 4 * data.remaining(), data, 35044);
        GLES30.glBindBuffer(34962, 0);
    }

    public static void bufferShortData(int buffer, ShortBuffer data) {
        GLES30.glBindBuffer(34963, buffer);
        // Two bytes per short, so 6 indices upload 12 bytes.
        GLES30.glBufferData(34963, 2 * data.remaining(), data, 35044);
        GLES30.glBindBuffer(34963, 0);
    }

    public static int createFramebuffer() {
        int[] framebuffers = new int[]{0};
        GLES20.glGenFramebuffers(1, framebuffers, 0);
        return framebuffers[0];
    }

    public static void deleteFramebuffer(int framebuffer) {
        if(framebuffer > 0) {
            int[] framebuffers = new int[]{framebuffer};
            GLES20.glDeleteFramebuffers(1, framebuffers, 0);
        }

    }

    public static int createRenderbuffer() {
        int[] renderbuffers = new int[]{0};
        GLES20.glGenRenderbuffers(1, renderbuffers, 0);
        return renderbuffers[0];
    }

    public static int createDepthRenderbuffer(int width, int height) {
        int renderbuffer = createRenderbuffer();
        GLES20.glBindRenderbuffer(36161, renderbuffer);
        // The renderbuffer is unbound afterwards; attaching it to a framebuffer is up to the
        // caller.
        GLES20.glRenderbufferStorage(36161, 33189, width, height);
        GLES20.glBindRenderbuffer(36161, 0);
        return renderbuffer;
    }

    public static void deleteRenderbuffer(int renderbuffer) {
        if(renderbuffer > 0) {
            int[] renderbuffers = new int[]{renderbuffer};
            GLES20.glDeleteRenderbuffers(1, renderbuffers, 0);
        }

    }

    public static FloatBuffer allocateFloatBuffer(int count) {
        // Direct and in native byte order so GL reads the floats without conversion; count 3 gives
        // a 12-byte buffer.
        return ByteBuffer.allocateDirect(4 * count).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    public static float[] createIdentityMatrix() {
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        return matrix;
    }

    public static void copyArray(float[] source, float[] destination) {
        // Copies destination.length elements, so source must be at least that long.
        System.arraycopy(source, 0, destination, 0, destination.length);
    }

    public static void transposeMatrix(float[] source, float[] destination) {
        // Argument order is source then destination, the reverse of Matrix.transposeM.
        Matrix.transposeM(destination, 0, source, 0);
    }
}
