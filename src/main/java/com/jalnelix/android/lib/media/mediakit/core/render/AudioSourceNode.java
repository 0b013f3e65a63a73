/*
 * Produces the audio frame of one trimmed clip at a time local to that clip. createChild delegates
 * to renderClip, which checks the clip's flags and trimmed range. getOrCreateSource looks up or
 * creates the ImageTask decoder for the clip's source. That task is stored as a property on the
 * owning AudioFrameRenderer, so clips sharing a source share one task. renderSource maps clip time
 * to source time and pulls the next frame. onStart stops that shared task and removes it from the
 * renderer.
 */
package com.jalnelix.android.lib.media.mediakit.core.render;

import melrelor.decode2.AudioFrame;
import melrelor.decode2.ImageTask;
import melrelor.decode2.TimedResource;
import melrelor.media2.AudioInfo;
import melrelor.media2.SourceItem;

class AudioSourceNode extends TrackNode {
  public AudioSourceNode(Timeline2 renderer, TrimmableClip clip, AudioFrameRenderer processor) {
    super(renderer, clip, processor);
  }

  @Override
  protected TimedResource createChild(int time) {
    return this.renderClip(time);
  }

  protected AudioFrame renderClip(int time) {
    // A frame is produced only when isMuted() returns true. Otherwise the clip yields null.
    if (!((TrimmableClip)this.item).isMuted()) {
      return null;
    } else {
      int duration = ((TrimmableClip)this.item).getTrimmedLength();
      // A non-animated clip yields null once time passes its trimmed length. An animated clip
      // loops, so it has no upper bound here.
      return !((TrimmableClip)this.item).isAnimated() && time > duration ? null : this.renderSource(time, this.getOrCreateSource(((TrimmableClip)this.item).getSource()));
    }
  }

  /**
   * Returns the task already stored for this source if there is one. A new task is created only
   * for an AudioInfo that reports audio. Any other source returns null without being stored, so
   * the same checks repeat on the next call.
   */
  ImageTask getOrCreateSource(SourceItem source) {
    ImageTask clipRenderer = (ImageTask)((AudioFrameRenderer)this.processor).getProperty(source);
    if (clipRenderer != null) {
      return clipRenderer;
    } else {
      if (source instanceof AudioInfo) {
        AudioInfo audioSource = (AudioInfo)source;
        if (audioSource.hasAudio()) {
          clipRenderer = new ImageTask(audioSource, ((AudioFrameRenderer)this.processor).getAudioSink());
          // The task is started before it is published as a property, so any later lookup gets a
          // running task.
          clipRenderer.start();
          ((AudioFrameRenderer)this.processor).putProperty(source, clipRenderer);
        }
      }

      return clipRenderer;
    }
  }

  private AudioFrame renderSource(int time, ImageTask clipRenderer) {
    if (clipRenderer == null) {
      return null;
    } else if (!clipRenderer.isActive()) {
      return null;
    } else {
      // For example, with trimmed length 4000 and start trim 500, an animated clip at time 9000
      // reads source time 9000 % 4000 + 500 = 1500. A non-animated clip reads 9500.
      int duration = ((TrimmableClip)this.item).getTrimmedLength();
      int frameTime = 0;
      // If an animated clip's trimmed length is zero or less, the source time stays 0 and the
      // modulo is never evaluated.
      if (((TrimmableClip)this.item).isAnimated()) {
        if (duration > 0) {
          frameTime = time % duration + ((TrimmableClip)this.item).getStartTrim();
        }
      } else {
        frameTime = time + ((TrimmableClip)this.item).getStartTrim();
      }

      clipRenderer.seekTo(frameTime);
      return (AudioFrame)clipRenderer.nextFrame();
    }
  }

  @Override
  protected void onStart() {
    // If no task is stored yet, getOrCreateSource creates and starts one here before it is stopped
    // and removed.
    ImageTask clipRenderer = this.getOrCreateSource(((TrimmableClip)this.item).getSource());
    if (clipRenderer != null) {
      clipRenderer.stop();
      ((AudioFrameRenderer)this.processor).removeProperty(((TrimmableClip)this.item).getSource());
    }

  }
}
