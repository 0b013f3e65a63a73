/*
 * Supplies a background frame for a render node. When the node has a solid colour, it fills a
 * reused frame sized to the surface. Otherwise it decodes the media file at the node's source
 * path, looping over that file's duration. MediaFile objects are cached by path, and their
 * decoders come from VideoFrameRenderer.getSourceRenderer, so the renderer owns and stops them.
 * release clears the path cache and recycles the reused frame.
 */
package com.jalnelix.android.lib.media.mediakit.core.render;

import android.text.TextUtils;

import com.jalnelix.android.lib.media.mediakit.core.opengl.GlTexture;

import java.util.HashMap;
import java.util.Map;

import melrelor.decode2.FrameProcessor2;
import melrelor.decode2.PooledFrame;
import melrelor.media2.MediaFile;

class TextSourceProvider {
  private Map<String, MediaFile> textSources = new HashMap();
  private final Timeline2 surface;
  private VideoFrameRenderer renderer;
  /**
   * This single pooled frame is returned for every solid-colour request. It never goes through
   * VideoFrameRenderer.obtainFrame, so that renderer's releaseFrame leaves it alone.
   */
  private PooledFrame blankFrame;

  public TextSourceProvider(Timeline2 surface, VideoFrameRenderer renderer) {
    this.surface = surface;
    this.renderer = renderer;
    this.blankFrame = PooledFrame.obtain();
  }

  public final PooledFrame render(int time, RenderNode node) {
    return node == null ? null : this.renderNode(time, node);
  }

  PooledFrame renderNode(int time, RenderNode node) {
    if (node.getSolidColor() != null) {
      GlTexture texture = this.blankFrame.getGlFrame();
      // The texture is sized to the surface again on every call, so it follows surface size
      // changes.
      texture.allocate(this.surface.getWidth(), this.surface.getHeight());
      texture.clear(node.getSolidColor().intValue());
      this.blankFrame.setSeconds(time);
      return this.blankFrame;
    } else {
      if (!TextUtils.isEmpty(node.getSourcePath())) {
        // Keeping one MediaFile per path means the renderer's source cache is always queried with
        // the same key object for a given path.
        MediaFile textSource = (MediaFile)this.textSources.get(node.getSourcePath());
        if (textSource == null) {
          textSource = new MediaFile(node.getSourcePath());
          this.textSources.put(node.getSourcePath(), textSource);
        }

        FrameProcessor2 renderer = this.renderer.getSourceRenderer(textSource);
        if (renderer != null && renderer.isActive()) {
          renderer.setTargetWidth(this.surface.getWidth());
          renderer.setTargetHeight(this.surface.getHeight());
          int duration = textSource.getDuration();
          // For example, with a file duration of 3000, time 7500 seeks to 1500. A duration of zero
          // or less always seeks to 0.
          int frameTime = duration <= 0 ? 0 : time % duration;
          renderer.seekTo(frameTime);
          return (PooledFrame)renderer.nextFrame();
        }
      }

      // Returns null when there is no colour, the path is empty, or the decoder is missing or
      // inactive.
      return null;
    }
  }

  public void release() {
    this.textSources.clear();
    this.blankFrame.recycle();
  }
}
