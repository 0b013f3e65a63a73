// Stand-in for MediaPipe (com.google.mediapipe): a GL texture handed to or out of a graph.
package com.google.mediapipe.framework;

public interface TextureFrame {
    int getTextureName();

    int getWidth();

    int getHeight();

    long getTimestamp();

    void release();
}
