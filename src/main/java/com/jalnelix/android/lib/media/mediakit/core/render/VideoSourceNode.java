/*
 * Decodes the frame of one trimmed video clip at a time local to that clip. renderFrame checks the
 * clip's enabled flag and trimmed range, then gets the decoder for the clip's source from
 * VideoFrameRenderer, which shares it among clips with the same source. renderVideoFrame maps clip
 * time to source time, applying the start trim and looping for animated clips. It requests a frame
 * bounded by twice the surface's longer side.
 */
package com.jalnelix.android.lib.media.mediakit.core.render;

import melrelor.decode2.FrameProcessor2;
import melrelor.decode2.PooledFrame;
import melrelor.decode2.TimedResource;

class VideoSourceNode extends TrackNode {
  public VideoSourceNode(Timeline2 renderer, TrimmableClip clip, VideoFrameRenderer processor) {
    super(renderer, clip, processor);
  }

  @Override
  protected TimedResource createChild(int time) {
    return this.renderFrame(time);
  }

  private PooledFrame renderVideoFrame(int time, FrameProcessor2 videoRenderer) {
    if (videoRenderer == null) {
      return null;
    } else if (!videoRenderer.isActive()) {
      return null;
    } else {
      int duration = ((TrimmableClip)this.item).getTrimmedLength();
      int frameTime = 0;
      // For example, with trimmed length 4000 and start trim 500, an animated clip at time 9000
      // reads 1500. A non-animated clip reads 9500. An animated clip with no length reads 0.
      if (((TrimmableClip)this.item).isAnimated()) {
        if (duration > 0) {
          frameTime = time % duration + ((TrimmableClip)this.item).getStartTrim();
        }
      } else {
        frameTime = time + ((TrimmableClip)this.item).getStartTrim();
      }

      // The bound is twice the longer surface side, for example 3840 for a 1080x1920 surface.
      int maxSize = Math.max(this.renderer.getWidth(), this.renderer.getHeight()) * 2;
      videoRenderer.setTargetWidth(maxSize);
      videoRenderer.setTargetHeight(maxSize);
      videoRenderer.seekTo(frameTime);
      return (PooledFrame)videoRenderer.nextFrame();
    }
  }

  protected PooledFrame renderFrame(int time) {
    if (!((TrimmableClip)this.item).isEnabled()) {
      return null;
    } else {
      int duration = ((TrimmableClip)this.item).getTrimmedLength();
      // A non-animated clip yields null past its trimmed length. Disabled clips yield null at any
      // time.
      return !((TrimmableClip)this.item).isAnimated() && time > duration ? null : this.renderVideoFrame(time, ((VideoFrameRenderer)this.processor).getSourceRenderer(((TrimmableClip)this.item).getSource()));
    }
  }

  /**
   * The decoder belongs to VideoFrameRenderer's source cache, which stops it, so there is nothing
   * to release here.
   */
  @Override
  protected void onStart() {
  }
}
