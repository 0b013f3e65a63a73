/*
 * Lays out a tree of render nodes in time, giving every node under this layout, starting with its
 * NodeTree root child, a length from two passes. computeDuration walks bottom-up and records a
 * natural length per node in the durations map; assignTimes then walks top-down and gives each
 * node either that length or its parent's. setOffset only moves the start, so lengths change only
 * when computeLayout runs again.
 */
package com.jalnelix.android.lib.media.mediakit.core.render;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Class to represent a layout.
 */
public class Timeline2 extends CompositeNode {

  private int width;
  private int height;

  private final NodeTree rootNode = new NodeTree();

  private final Map<RenderNode, Integer> durations = new ConcurrentHashMap<>();

  public Timeline2(int width, int height) {
    this.setWidth(width);
    this.setHeight(height);
    addChild(rootNode);
  }

  /**
   * Computes the length of every node in the layout tree and assigns it to the node.
   */
  public synchronized void computeLayout() {
    durations.clear();
    // assignTimes reads the map this pass fills, so the order of these calls matters.
    computeDuration(this);
    assignTimes(this);
  }

  /**
   * Fixes the layout's length to duration from its start, then lays the tree out again.
   */
  public synchronized void computeDuration(int duration) {
    setEndTime(getStart() + duration);
    computeLayout();
  }

  /**
   * Retrieve the root node of the layout.
   *
   * @return Root node of the layout.
   */
  public NodeTree getRootNode() {
    return rootNode;
  }

  private synchronized void computeDuration(RenderNode element) {

    int maxEnd = 0;

    if (element instanceof CompositeNode) {
      CompositeNode composite = (CompositeNode) element;
      for (int i = 0; i < composite.getChildCount(); i++) {
        RenderNode e = composite.getChildAt(i);
        computeDuration(e);
        // A composite's natural length is its latest child end, e.g. children starting at 0 and
        // 1000 with lengths 3000 and 2500 give 3500.
        int end = (durations.get(e) == null ? 0 : durations.get(e)) + e.getStart();
        maxEnd = Math.max(maxEnd, end);
      }
    } else if (element instanceof TrimmableClip) {
      TrimmableClip clip = (TrimmableClip) element;
      maxEnd = clip.getTrimmedLength();
      if (clip.isAnimated() || maxEnd <= 0) {
        maxEnd = 0;
      }
    } else if (element instanceof Sequence) {
      Sequence sequence = (Sequence) element;
      if (!sequence.isEnabled()) {
        // Only a disabled sequence has a natural length, one duration per item; an enabled one is
        // 0 here and is stretched in assignTimes.
        maxEnd = sequence.getDuration() * sequence.size();
      } else {
        maxEnd = 0;
      }
    }
    // An explicit end overrides the computed length; -1 means no end is set.
    maxEnd = element.getEnd() != -1 ? element.getEnd() - element.getStart() : maxEnd;
    maxEnd = Math.max(maxEnd, 0);
    durations.put(element, maxEnd);
  }

  private synchronized void assignTimes(RenderNode element) {
    RenderNode parent = element.getParent();
    // Holds the parent's already assigned length, or for a parentless node this layout's own
    // computed duration.
    int parentStart = parent == null ? (durations.get(this) == null ? 0 : durations.get(this))
        : parent.getLength();
    // Nodes without an end fill their parent: animated or untrimmed clips, enabled sequences and
    // all other nodes take its length, e.g. 5000 under a 5000 root, while a clip trimmed to 2000
    // keeps 2000.
    if (element.getEnd() == -1) {
      if (element instanceof TrimmableClip) {
        TrimmableClip clip = (TrimmableClip) element;
        if (clip.isAnimated() || clip.getTrimmedLength() <= 0) {
          element.setLength(parentStart);
          durations.put(element, parentStart);
        } else {
          element.setLength(durations.get(element)==null?0:durations.get(element));
        }
      } else if (element instanceof Sequence) {
        Sequence sequence = (Sequence) element;
        if (sequence.isEnabled()) {
          element.setLength(parentStart);
          durations.put(element, parentStart);
        } else {
          element.setLength(durations.get(element)==null?0:durations.get(element));
        }
      } else {
        element.setLength(parentStart);
        durations.put(element, parentStart);
      }
    } else {
      element.setLength(durations.get(element)==null?0:durations.get(element));
    }
    if (element instanceof CompositeNode) {
      CompositeNode composite = (CompositeNode) element;
      for (int i = 0; i < composite.getChildCount(); i++) {
        RenderNode e = composite.getChildAt(i);
        assignTimes(e);
      }
    }
  }

  public synchronized void setHeight(int height) {
    this.height = height;
  }

  public synchronized void setWidth(int width) {
    this.width = width;
  }

  public synchronized int getWidth() {
    return width;
  }

  public synchronized int getHeight() {
    return height;
  }

  /**
   * The layout's start on the output: 0 plays it from its beginning.
   */
  public synchronized void setOffset(int offset) {
    setStartTime(offset);
  }

  /**
   * Fixes the layout's length, like computeDuration.
   */
  public synchronized void setDuration(int duration) {
    computeDuration(duration);
  }
}
