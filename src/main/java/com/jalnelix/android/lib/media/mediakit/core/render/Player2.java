/*
 * Tracks a playback position over a Timeline2's length in fixed steps and passes it to subclasses
 * on each render call. start must run first: seekTo, advance and render have no effect on the
 * position before it and after release. advance moves by getStepSize until the position reaches
 * the timeline length and then marks the player finished, which seekTo clears. A property map
 * carries arbitrary per-player values and is emptied on release.
 */
package com.jalnelix.android.lib.media.mediakit.core.render;

import java.util.HashMap;
import java.util.Map;

import melrelor.decode2.TimedResource;
import melrelor.image.MathUtils2;

abstract class Player2<T extends TimedResource> {

  private boolean started;
  private boolean finished;
  private boolean released;
  private int position;
  private final Map<Object, Object> properties = new HashMap<>();

  protected final Timeline2 renderer;


  public Player2(Timeline2 renderer) {
    this.renderer = renderer;
  }

  public final void start() {
    if (started) {
      return;
    }
    started = true;
    onStart();
  }

  public final void seekTo(int position) {
    if (!started || released) {
      return;
    }
    // Clamps to the timeline length and rounds down to a step multiple, e.g. 130 with step 40
    // becomes 120.
    this.position = MathUtils2.clamp(position, 0, renderer.getLength()) / getStepSize()
        * getStepSize();
    finished = false;
  }

  public final void advance() {
    if (!started || released) {
      return;
    }
    if (!finished) {
      position += getStepSize();
    }
    // The position can pass the length: with length 100 and step 40 it goes 0, 40, 80, 120 and
    // only then finishes.
    if (position >= renderer.getLength()) {
      finished = true;
    }
  }

  public final boolean isFinished() {
    return finished;
  }

  public final void render(T t) {
    if (released || !started) {
      // While inactive the resource gets -1 instead of a position and onRender is skipped.
      t.setMillis(-1);
      return;
    }
    t.setMillis(position);
    // The resource and onRender both get the position, which is relative to the renderer's start.
    onRender(position, t);
  }

  public final void release() {
    if (released) {
      return;
    }
    released = true;
    if (started) {
      onStop();
    }
    properties.clear();
  }

  public final int getPosition() {
    return position;
  }

  public final int getDuration() {
    return renderer.getLength();
  }

  public final boolean isReleased() {
    return released;
  }

  public final Timeline2 getRenderer() {
    return renderer;
  }

  public abstract int getStepSize();

  protected void onStart() {

  }

  protected void onStop() {

  }

  public void putProperty(Object identifier, Object value) {
    properties.put(identifier, value);
  }

  public void removeProperty(Object identifier) {
    properties.remove(identifier);
  }

  public boolean hasProperty(Object identifier) {
    return properties.containsKey(identifier);
  }

  public Object getProperty(Object identifier) {
    return properties.get(identifier);
  }

  public Map<Object, Object> getProperties() {
    return properties;
  }

  protected abstract void onRender(int time, T t);
}
