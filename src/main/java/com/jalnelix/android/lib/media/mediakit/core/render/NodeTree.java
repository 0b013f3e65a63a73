package com.jalnelix.android.lib.media.mediakit.core.render;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * The root group of a Timeline2; its ranges are the transitions between its children.
 */
public class NodeTree extends CompositeNode {

    final List<Range> ranges = new ArrayList<>();

    /**
     * A span of time, in the tree's time, over which a transition runs.
     */
    public static class Range {
        private int startTime;
        private int endTime;
        // The image each side of the transition starts and ends on: a file path, else a bitmap.
        private String startPath;
        private Bitmap startValue;
        private String endPath;
        private Bitmap endValue;

        public String getStartPath() {
            return startPath;
        }

        public Bitmap getStartValue() {
            return startValue;
        }

        public String getEndPath() {
            return endPath;
        }

        public Bitmap getEndValue() {
            return endValue;
        }

        public int getStartTime() {
            return startTime;
        }

        public void setStartTime(int startTime) {
            this.startTime = startTime;
        }

        public int getEndTime() {
            return endTime;
        }

        public void setEndTime(int endTime) {
            this.endTime = endTime;
        }
    }

    /**
     * A transition drawn with its own fragment shader file.
     */
    public static class Transition extends Range {
        private String fragmentShaderPath;

        public String getFragmentShaderPath() {
            return fragmentShaderPath;
        }

        public void setFragmentShaderPath(String fragmentShaderPath) {
            this.fragmentShaderPath = fragmentShaderPath;
        }
    }

    public synchronized void addTransition(Transition transition) {
        ranges.add(transition);
    }

    /**
     * Drops the transitions, so a rebuild can add them again.
     */
    public synchronized void clear() {
        ranges.clear();
    }
}
