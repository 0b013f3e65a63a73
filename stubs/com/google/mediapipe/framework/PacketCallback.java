// Stand-in for MediaPipe (com.google.mediapipe): receives the packets of one output stream.
package com.google.mediapipe.framework;

public interface PacketCallback {
    void process(Packet packet);
}
