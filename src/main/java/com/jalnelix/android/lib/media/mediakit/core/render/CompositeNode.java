package com.jalnelix.android.lib.media.mediakit.core.render;

import java.util.ArrayList;
import java.util.List;

/**
 * A node that holds child nodes in order; children's times are relative to its start.
 */
public class CompositeNode extends RenderNode {

    private final List<RenderNode> children = new ArrayList<>();

    public synchronized void addChild(RenderNode child) {
        if (child == null || children.contains(child)) {
            return;
        }
        children.add(child);
        child.setParent(this);
    }

    public synchronized void removeChild(RenderNode child) {
        if (children.remove(child)) {
            child.setParent(null);
        }
    }

    public synchronized int getChildCount() {
        return children.size();
    }

    public synchronized int size() {
        return children.size();
    }

    public synchronized RenderNode getChild(int index) {
        return children.get(index);
    }

    public synchronized RenderNode getChildAt(int index) {
        return children.get(index);
    }

    public synchronized void addClip(RenderNode child) {
        addChild(child);
    }

    public synchronized void removeClip(RenderNode child) {
        removeChild(child);
    }

    public synchronized void addNode(RenderNode child) {
        addChild(child);
    }

    public synchronized void removeNode(RenderNode child) {
        removeChild(child);
    }

    public synchronized void addTrack(RenderNode child) {
        addChild(child);
    }
}
