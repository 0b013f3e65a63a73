/*
 * Pairs a layout node with the Player2 that renders it and creates timed resources for it on
 * request. start runs onStart at most once, and getChild creates a resource only for times from 0
 * to the node's length inclusive, returning null otherwise.
 */
package com.jalnelix.android.lib.media.mediakit.core.render;

import melrelor.decode2.TimedResource;

abstract class TrackNode<T extends RenderNode, F extends TimedResource, R extends Player2<F>> {

  private boolean started = false;
  /**
   * Node instance from the layout tree.
   */
  protected final T item;
  protected final R processor;
  protected final Timeline2 renderer;

  public TrackNode(Timeline2 renderer,T item, R processor) {
    this.renderer = renderer;
    this.item = item;
    this.processor = processor;
  }

  public final F getChild(int time) {
    if (time >= 0 && time <= item.getLength()) {
      return createChild(time);
    }
    return null;
  }

  public final void start() {
    if (started) {
      return;
    }
    started = true;
    onStart();
  }


  public boolean isStarted() {
    return started;
  }

  abstract protected F createChild(int time);

  abstract protected void onStart();

}
