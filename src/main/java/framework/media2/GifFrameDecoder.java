/*
 * Plays an animated GIF as timed frames. onPrepare opens the file and builds the GifTexImage2D
 * decoder. onStart fills totalFrames, creates a GL texture sized from the decoder and a renderer
 * with a custom vertex shader, and only then lets the base class seek to 0. Each seek or advance
 * maps milliseconds to a frame number through the source frame rate. drawFrame binds the texture
 * for a decoder call and renders it at output size into the frame's texture. GL calls need a
 * current GL context on the calling thread.
 */
package framework.media2;

import android.opengl.GLES20;
import android.os.ParcelFileDescriptor;

import com.jalnelix.android.lib.media.mediakit.core.opengl.GLRenderer;
import com.jalnelix.android.lib.media.mediakit.core.opengl.GLTexture;
import com.jalnelix.android.lib.media.mediakit.core.opengl.GLUtil;
import framework.source.GifSource;
import framework.util2.FileUtils;
import pl.droidsonroids.gif.GifOptions;
import pl.droidsonroids.gif.GifTexImage2D;
import pl.droidsonroids.gif.InputSource;

import java.io.IOException;

public class GifFrameDecoder extends ScaledFrameSource<GifSource> {
    private GifTexImage2D gifDecoder;
    private int currentFrame = 0;
    private int totalFrames;//总帧数
    private GLTexture texture;
    private GLRenderer renderer;

    public GifFrameDecoder(GifSource source, DecoderConfig config) {
        super(source, config);
    }

    @Override
    protected void drawFrame(TextureFrame frame) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getTextureId());
        GLUtil.checkGlError();
        gifDecoder.b(GLES20.GL_TEXTURE_2D, 0);
        GLUtil.checkGlError();
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLUtil.checkGlError();
        // The renderer is resized on every draw, because the output size can change between
        // frames.
        renderer.setWidth(getOutputWidth());
        renderer.setHeight(getOutputHeight());
        frame.getTexture().draw(renderer);
    }

    @Override
    protected void onAdvance(int diffMillis, int newPositionMillis) {
        int scale = getSource().getFrameRate();
        // Integer arithmetic truncates: at 10 frames per second, 2550 ms gives frame 25. A rate of
        // zero or below pins playback to frame 0.
        currentFrame = scale <= 0 ? 0 : (newPositionMillis * scale / 1000);
        gifDecoder.b(currentFrame);
    }

    @Override
    protected void onSeek(int positionMillis) {
        // Goes back through seekTo, which calls onAdvance with the new position when it moves by
        // at least one interval.
        seekTo(positionMillis);
    }

    @Override
    protected boolean isSourceEnded() {
        return currentFrame >= totalFrames;
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifDecoder.e();
        renderer.release();
        texture.release();
    }

    @Override
    protected void onSizeChanged(int width, int height) {
    }

    @Override
    protected boolean onPrepare() {
        if (!super.onPrepare()) {
            return false;
        }
        // The descriptor is closed in finally on success and on failure; an IOException leaves
        // gifDecoder null, so prepare fails.
        ParcelFileDescriptor fd = null;
        try {
            fd = FileUtils.openFileDescriptor(getSource().getFile().getAbsolutePath());
            gifDecoder = new GifTexImage2D(new InputSource.FileDescriptorSource(fd.getFileDescriptor()), new GifOptions());
        } catch (IOException e) {
            gifDecoder = null;
        } finally {
            try {
                if (fd != null)
                    fd.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return gifDecoder != null;
    }

    /**
     * Positions vertices by pMatrix and texture coordinates by tMatrix, then flips y with 1.0 - y.
     */
    private static final String VERTEX_SHADER_SOURCE =
            "precision highp float;\n" +
                    "attribute vec4 position;\n" +
                    "attribute vec4 inputTextureCoordinate;\n" +
                    "uniform mat4 pMatrix;\n" +
                    "uniform mat4 tMatrix;\n" +
                    "\n" +
                    "varying vec2 textureCoordinate;\n" +
                    "\n" +
                    "void main()\n" +
                    "{\n" +
                    "    gl_Position = pMatrix*position;\n" +
                    "    textureCoordinate = (tMatrix * inputTextureCoordinate).xy;\n" +
                    "    textureCoordinate.y = 1.0-textureCoordinate.y;\n" +
                    "}";

    @Override
    protected void onStart() {
        // Decoder-derived state and GL objects must exist before super.onStart, because its seek
        // to 0 calls onAdvance right away.
        totalFrames = gifDecoder.a();
        texture = GLTexture.obtain();
        renderer = new GLRenderer();
        renderer.setVertexShader(VERTEX_SHADER_SOURCE);
        renderer.setInputTexture(texture);
        texture.setSize(gifDecoder.f(), gifDecoder.g());
        super.onStart();
    }
}
