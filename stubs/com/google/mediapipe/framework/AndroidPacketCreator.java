// Stand-in for MediaPipe (com.google.mediapipe): makes packets that hold the given values.
package com.google.mediapipe.framework;

public class AndroidPacketCreator {
    public Packet createInt32(int value) {
        return new Packet(value);
    }
}
