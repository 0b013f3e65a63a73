package melrelor.effect;

import android.content.Context;
import android.opengl.GLES20;
import android.os.AsyncTask;
import android.util.Log;

import com.jalnelix.android.lib.media.mediakit.MediaKit;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;

import melrelor.image.GlUtils;

/**
 * GL filter step: draws the input texture with its shader program into the bound target.
 * Subclasses set uniforms in onInit / onPreDraw / onDraw and free their GL objects in onRestore.
 */
public class BaseFilter {
    private static final String TAG = "BaseFilter";

    private static final String DEFAULT_VERTEX_SHADER = "" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "uniform mat4 uTexMatrix;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main() {\n" +
            "    gl_Position = aPosition;\n" +
            "    textureCoordinate = (uTexMatrix * aTextureCoord).xy;\n" +
            "}";

    private static final String DEFAULT_FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] TEXTURE_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private final LinkedList<Runnable> glTasks = new LinkedList<>();
    private String vertexShader = DEFAULT_VERTEX_SHADER;
    private String fragmentShader = DEFAULT_FRAGMENT_SHADER;
    private int program;
    private int positionLocation;
    private int textureCoordLocation;
    private int textureLocation;
    private int texMatrixLocation = -1;
    private float[] texMatrix = {1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f};
    private int screenWidth;
    private int screenHeight;
    private boolean enabled = true;
    private final FloatBuffer vertexBuffer = toBuffer(VERTICES);
    private final FloatBuffer textureBuffer = toBuffer(TEXTURE_COORDS);

    public Context getContext() {
        return MediaKit.getContext();
    }

    public void setVertexShader(String source) {
        vertexShader = source;
        deleteProgram();
    }

    public void setFragmentShader(String source) {
        fragmentShader = source;
        deleteProgram();
    }

    public void setVertexFile(File file) {
        String source = readFile(file);
        if (source != null) {
            setVertexShader(source);
        }
    }

    public void setFragmentFile(File file) {
        String source = readFile(file);
        if (source != null) {
            setFragmentShader(source);
        }
    }

    /** A path under the app's assets. */
    public void setVertexShaderPath(String assetPath) {
        String source = readAsset(assetPath);
        if (source != null) {
            setVertexShader(source);
        }
    }

    /** A path under the app's assets. */
    public void setFragmentShaderPath(String assetPath) {
        String source = readAsset(assetPath);
        if (source != null) {
            setFragmentShader(source);
        }
    }

    /** Transform of the texture coordinates (for a shader that declares uTexMatrix). */
    public void setTexMatrix(float[] matrix) {
        texMatrix = matrix;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSize(int width, int height) {
        if (width != screenWidth || height != screenHeight) {
            onSizeChanged(width, height);
        }
    }

    public void onSizeChanged(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    /** Builds the program on first use (and after onRestore), then runs the queued GL tasks. */
    protected void prepareProgram() {
        if (program == 0) {
            int vs = GlUtils.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
            int fs = GlUtils.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
            int p = GLES20.glCreateProgram();
            GLES20.glAttachShader(p, vs);
            GLES20.glAttachShader(p, fs);
            GLES20.glLinkProgram(p);
            GlUtils.deleteShader(vs);
            GlUtils.deleteShader(fs);
            int[] status = new int[1];
            GLES20.glGetProgramiv(p, GLES20.GL_LINK_STATUS, status, 0);
            if (status[0] == 0) {
                Log.e(TAG, "program link failed: " + GLES20.glGetProgramInfoLog(p));
                GLES20.glDeleteProgram(p);
                return;
            }
            program = p;
            GLES20.glUseProgram(program);
            onInit(program);
        }
        GLES20.glUseProgram(program);
        synchronized (glTasks) {
            while (!glTasks.isEmpty()) {
                glTasks.removeFirst().run();
            }
        }
    }

    /** Draws texture into the bound framebuffer; returns the texture the caller reads next. */
    public int applyFilter(int texture) {
        if (!enabled) {
            return texture;
        }
        prepareProgram();
        if (program == 0) {
            return texture;
        }
        GLES20.glViewport(0, 0, screenWidth, screenHeight);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(textureLocation, 0);
        if (texMatrixLocation >= 0) {
            GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, texMatrix, 0);
        }
        onPreDraw();
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(textureCoordLocation, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(textureCoordLocation);
        onDraw();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(textureCoordLocation);
        return texture;
    }

    public void onInit(int programHandle) {
        positionLocation = GLES20.glGetAttribLocation(programHandle, "aPosition");
        textureCoordLocation = GLES20.glGetAttribLocation(programHandle, "aTextureCoord");
        textureLocation = GLES20.glGetUniformLocation(programHandle, "inputImageTexture");
        texMatrixLocation = GLES20.glGetUniformLocation(programHandle, "uTexMatrix");
    }

    public void onPreDraw() {
    }

    public void onDraw() {
    }

    /** Frees the program, so the next apply builds it again (after a GL context loss or a shader change). */
    public void onRestore() {
        deleteProgram();
    }

    private void deleteProgram() {
        if (program != 0) {
            GlUtils.deleteProgram(program);
            program = 0;
        }
    }

    public void onDestroy() {
        onRestore();
        synchronized (glTasks) {
            glTasks.clear();
        }
    }

    /** Runs the queued GL tasks now, on the calling GL thread. */
    protected void runPendingTasks() {
        synchronized (glTasks) {
            while (!glTasks.isEmpty()) {
                glTasks.removeFirst().run();
            }
        }
    }

    /** Runs on the GL thread before the next draw. */
    public void runOnGlThread(Runnable task) {
        synchronized (glTasks) {
            glTasks.addLast(task);
        }
    }

    /** Runs off the GL thread. */
    public void runAsync(Runnable task) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
    }

    private String readAsset(String path) {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        try (InputStream in = context.getAssets().open(path)) {
            return readAll(in);
        } catch (IOException e) {
            Log.e(TAG, "shader asset " + path, e);
            return null;
        }
    }

    private static String readFile(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return readAll(in);
        } catch (IOException e) {
            Log.e(TAG, "shader file " + file, e);
            return null;
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static FloatBuffer toBuffer(float[] values) {
        FloatBuffer fb = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        fb.put(values).position(0);
        return fb;
    }
}
