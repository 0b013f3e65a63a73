/*
 * Holds an ordered list of sized media items plus an enabled flag and a per-item duration, which
 * default to true and 40. The list is copy-on-write so it can be read while items are added or
 * removed, while the scalar settings are guarded by the object's lock. Out-of-range indices for
 * insert and remove are ignored without error.
 */
package com.jalnelix.android.lib.media.mediakit.core.render;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import melrelor.media2.MediaMetadata;
import melrelor.media2.SizedMedia;
import melrelor.media2.SourceItem;

public class Sequence extends RenderNode {

  private List<SizedMedia> items = new CopyOnWriteArrayList<>();

  private int duration = 40;

  private boolean enabled = true;

  public void addItem(SizedMedia sourceItem) {
    if (sourceItem == null) {
      return;
    }
    items.add(sourceItem);
  }

  public void insertItem(int position, SizedMedia sourceItem) {
    if (position < 0 || position > items.size()) {
      return;
    }
    items.add(position, sourceItem);
  }

  public void removeItem(SizedMedia sourceItem) {
    if (items == null) {
      return;
    }
    items.remove(sourceItem);
  }

  public void removeItemAt(int position) {
    if (position < 0 || position >= items.size()) {
      return;
    }
    items.remove(position);
  }

  public boolean containsItem(MediaMetadata sourceItem) {
    return items.contains(sourceItem);
  }

  public int size() {
    return items.size();
  }

  public SizedMedia getItem(int position) {
    return items.get(position);
  }

  public int indexOf(SourceItem sourceItem) {
    return items.indexOf(sourceItem);
  }

  public synchronized boolean isEnabled() {
    return enabled;
  }

  public synchronized void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public synchronized int getDuration() {
    return duration;
  }

  /**
   * Non-positive values keep the previous duration; Timeline2 uses duration times size as a
   * disabled sequence's length.
   */
  public synchronized void setDuration(int duration) {
    if (duration <= 0) {
      return;
    }
    this.duration = duration;
  }
}
