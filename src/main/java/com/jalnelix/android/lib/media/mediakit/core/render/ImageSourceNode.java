/*
 * Renders one item of an image Sequence at a time local to that sequence. Each item occupies a
 * slot of getDuration() in length, and the slot index chooses the item, wrapping around when the
 * sequence is enabled. The item's decoder comes from VideoFrameRenderer's source cache. It is
 * asked for a square frame twice the surface's shorter side, always at position 0.
 */
package com.jalnelix.android.lib.media.mediakit.core.render;

import melrelor.decode2.PooledFrame;
import melrelor.decode2.TimedResource;
import melrelor.decode2.FrameProcessor2;
import melrelor.media2.SizedMedia;

class ImageSourceNode extends TrackNode {
  public ImageSourceNode(Timeline2 renderer, Sequence clip, VideoFrameRenderer processor) {
    super(renderer, clip, processor);
  }

  @Override
  protected TimedResource createChild(int time) {
    return this.renderImage(time);
  }

  protected PooledFrame renderImage(int time) {
    int count = ((Sequence)this.item).size();
    if (count <= 0) {
      return null;
    } else {
      // For example, with a slot length of 2000 and 2 items, time 5000 gives index 2. When enabled
      // this wraps to 0. Otherwise it falls outside the item range and yields null.
      int index = time / ((Sequence)this.item).getDuration();
      if (((Sequence)this.item).isEnabled()) {
        index %= count;
      }

      if (index >= 0 && index < count) {
        SizedMedia source = ((Sequence)this.item).getItem(index);
        FrameProcessor2 imageRenderer = ((VideoFrameRenderer)this.processor).getSourceRenderer(source);
        if (imageRenderer == null) {
          return null;
        } else if (!imageRenderer.isActive()) {
          return null;
        } else {
          // The requested size is twice the shorter surface side, for example 2160 for a 1080x1920
          // surface.
          int maxSize = Math.min(this.renderer.getWidth(), this.renderer.getHeight()) * 2;
          imageRenderer.setTargetWidth(maxSize);
          imageRenderer.setTargetHeight(maxSize);
          // Images are stills, so the decoder is always read from position 0.
          imageRenderer.seekTo(0);
          return (PooledFrame)imageRenderer.nextFrame();
        }
      } else {
        return null;
      }
    }
  }

  @Override
  protected void onStart() {
  }
}
