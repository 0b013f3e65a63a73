/*
 * Renders the audio for one step of a timeline. onRender walks the render tree from the root,
 * turning parent time into child time. For each clip in range it gets that clip's AudioSourceNode,
 * asks it for a frame at the local time, and hands the frame and the clip speed to the shared
 * mixer. A single mix call then writes the combined result into the target frame. The per-clip
 * nodes live in nodeCache. The decoding ImageTask objects are stored as properties of this
 * renderer by AudioSourceNode, and onStop stops each of them.
 */
package com.jalnelix.android.lib.media.mediakit.core.render;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import melrelor.decode2.RenderParams;
import melrelor.decode2.BezierPointEvaluator;
import melrelor.decode2.ImageTask;
import melrelor.decode2.AudioFrame;

public class AudioFrameRenderer extends Player2<AudioFrame> {
  private final BezierPointEvaluator audioMixer;
  private final RenderParams audioFormat;
  /**
   * Holds one AudioSourceNode per clip. Entries are added lazily by getAudioNode and are not
   * removed anywhere in this class.
   */
  private final Map<RenderNode, AudioSourceNode> nodeCache = new HashMap();

  public AudioFrameRenderer(Timeline2 surface, RenderParams format) {
    super(surface);
    this.audioFormat = format;
    this.audioMixer = new BezierPointEvaluator();
  }

  @Override
  protected void onRender(int time, AudioFrame target) {
    // Time is already relative to the timeline start. Each clip is handed to the mixer first, then
    // a single mix writes the result into target.
    this.submitNode(time, this.renderer);
    this.audioMixer.mix(target, this.audioFormat.getFormat());
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Calls start() on every per-clip node created during playback.
    Iterator iterator = this.nodeCache.values().iterator();

    while(iterator.hasNext()) {
      AudioSourceNode object = (AudioSourceNode)iterator.next();
      object.start();
    }

    // The properties map holds the ImageTask decoders that AudioSourceNode.getOrCreateSource
    // stored, keyed by source. Only values of that type are stopped.
    iterator = this.getProperties().values().iterator();

    while(iterator.hasNext()) {
      Object processor = iterator.next();
      if (processor instanceof ImageTask) {
        ((ImageTask)processor).stop();
      }
    }

  }

  /**
   * The time is local to the node. A node whose time falls outside 0..duration contributes
   * nothing, and neither do its children. For example, time 5000 on a node lasting 4000 is
   * skipped. Nodes that are neither groups nor clips are ignored.
   */
  private void submitNode(int time, RenderNode node) {
    if (time >= 0 && time <= node.getDuration()) {
      if (node instanceof CompositeNode) {
        this.submitGroup(time, (CompositeNode)node);
      } else if (node instanceof TrimmableClip) {
        TrimmableClip clip = (TrimmableClip)node;
        // Returns the cached node for this clip, or creates it the first time the clip is reached.
        AudioSourceNode nodeObj = this.getAudioNode(clip);
        if (nodeObj != null) {
          AudioFrame source = (AudioFrame)nodeObj.getChild(time);
          // Each clip's frame is queued with its speed here. Nothing is mixed into the target
          // until onRender calls the two-argument mix.
          this.audioMixer.mix(clip.getSpeed(), source);
        }
      }

    }
  }

  /**
   * Children are visited in index order, and each one receives the group time minus its own start
   * time. For example, group time 3000 on a child starting at 1000 becomes 2000. A null child is
   * skipped, and an empty group does nothing.
   */
  private void submitGroup(int time, CompositeNode composite) {
    int clipCount = composite.size();
    if (clipCount != 0) {
      for(int childIndex = 0; childIndex < clipCount; ++childIndex) {
        RenderNode child = composite.getChild(childIndex);
        if (child != null) {
          int childStartTime = child.getStartTime();
          this.submitNode(time - childStartTime, child);
        }
      }

    }
  }

  /**
   * Only TrimmableClip nodes get an AudioSourceNode, and only those are cached. Any other type
   * returns null without being stored.
   */
  private AudioSourceNode getAudioNode(RenderNode node) {
    AudioSourceNode result = (AudioSourceNode)this.nodeCache.get(node);
    if (result != null) {
      return result;
    } else {
      if (node instanceof TrimmableClip) {
        result = new AudioSourceNode(this.renderer, (TrimmableClip)node, this);
        this.nodeCache.put(node, result);
      }

      return result;
    }
  }

  @Override
  public int getStepSize() {
    // The step size comes from the audio render params rather than from the timeline.
    return this.audioFormat.getStepSize();
  }

  public RenderParams getAudioSink() {
    return this.audioFormat;
  }
}
