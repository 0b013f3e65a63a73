/*
 * Plays an animated GIF as GL frames. onPrepare opens the file and builds a decoder, onStart sizes
 * a texture to the GIF and sets up a renderer, and seeks map the position to a GIF frame index.
 * drawFrame uploads the decoder's current frame into the texture and renders it at the scaled size
 * into the target; onFinish releases decoder, renderer and texture.
 */
package melrelor.decode2;

import android.opengl.GLES20;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

import com.jalnelix.android.lib.media.mediakit.core.opengl.EglCore;
import com.jalnelix.android.lib.media.mediakit.core.opengl.GlTexture;
import com.jalnelix.android.lib.media.mediakit.core.opengl.GlTextureRenderer;
import melrelor.image.FileUtils2;
import melrelor.media2.AnimatedImageInfo;

public class GifTask extends FrameProcessor2<AnimatedImageInfo> {
  private pl.droidsonroids.gif.GifTexImage2D gifDecoder;
  private GlTextureRenderer shaderProgram;
  private GlTexture glTexture;
  private int frameCount;

  /**
   * Index of the current GIF frame, compared with frameCount to report end of stream.
   */
  private int currentTime = 0;

  public GifTask(AnimatedImageInfo gifFile, FrameRateConfig messageReporter) {
    super(gifFile, messageReporter);
  }

  @Override
  protected void drawFrame(PooledFrame target) {
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, glTexture.getTextureId());
    EglCore.checkGlError();
    // Writes the decoder's current frame into the texture bound just above; binding 0 afterwards
    // leaves no texture bound for later GL code.
    gifDecoder.glTexImage2D(GLES20.GL_TEXTURE_2D, 0);
    EglCore.checkGlError();

    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    EglCore.checkGlError();

    shaderProgram.setWidth(getScaledWidth());
    shaderProgram.setHeight(getScaledHeight());
    target.getGlFrame().drawFrom(shaderProgram);
  }

  @Override
  protected boolean isEndOfStream() {
    return currentTime >= frameCount;
  }

  @Override
  protected void onShift(int delta, int pos) {
    final AnimatedImageInfo source = getSource();
    final int frameRate = source.getGifFrameRate();
    if (frameRate <= 0) {
      currentTime = 0;
    } else {
      // With pos 2000 and a rate of 15 this selects frame 30; a rate of zero or less selects frame
      // 0.
      currentTime = pos * frameRate / 1000;
    }

    gifDecoder.seekToFrame(currentTime);
  }

  @Override
  protected void onScaleChanged(int scaledWidth, int scaledHeight) {
  }

  @Override
  protected void onSeekFrame(int seekTo) {
    // Steps are handled as a seek to the new position.
    seekTo(seekTo);
  }

  @Override
  protected void onFinish() {
    super.onFinish();
    gifDecoder.recycle();
    shaderProgram.releaseSurface();
    glTexture.recycle();
  }

  @Override
  protected boolean onPrepare() {
    if (!super.onPrepare()) {
      return false;
    }

    ParcelFileDescriptor target = null;
    try {
      target = FileUtils2.openFileDescriptor2(getSource().getFile().getAbsolutePath());
      gifDecoder = new pl.droidsonroids.gif.GifTexImage2D(
          new pl.droidsonroids.gif.InputSource.FileDescriptorSource(target.getFileDescriptor()),
          new pl.droidsonroids.gif.GifOptions());
    } catch (IOException e) {
      gifDecoder = null;
    } finally {
      // The descriptor is closed whether or not the decoder was built; a close failure is only
      // printed.
      try {
        if (target != null) {
          target.close();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // A false result keeps the lifecycle from calling onStart.
    return gifDecoder != null;
  }

  @Override
  protected void onStart() {
    frameCount = gifDecoder.getNumberOfFrames();
    glTexture = GlTexture.obtainTexture2D();

    shaderProgram = new GlTextureRenderer();
    shaderProgram.setVertexResName(VERTEX_SHADER_1);
    shaderProgram.setTexture(glTexture);
    glTexture.allocate(gifDecoder.getWidth(), gifDecoder.getHeight());
    // Called last, so frameCount, the texture and the renderer exist before the base start runs.
    super.onStart();
  }

  /**
   * Applies pMatrix to positions and tMatrix to texture coordinates, then flips y as 1.0 - y.
   */
  private static final String VERTEX_SHADER_1
      = "precision highp float;\n"
      + "attribute vec4 position;\n"
      + "attribute vec4 inputTextureCoordinate;\n"
      + "uniform mat4 pMatrix;\n"
      + "uniform mat4 tMatrix;\n"
      + "\n"
      + "varying vec2 textureCoordinate;\n"
      + "\n"
      + "void main()\n"
      + "{\n"
      + "    gl_Position = pMatrix*position;\n"
      + "    textureCoordinate = (tMatrix * inputTextureCoordinate).xy;\n"
      + "    textureCoordinate.y = 1.0-textureCoordinate.y;\n"
      + "}";
}
