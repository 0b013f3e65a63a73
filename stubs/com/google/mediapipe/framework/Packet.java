// Stand-in for MediaPipe (com.google.mediapipe, a graph engine with native calculators that no registry serves): a packet holds the one value put into it.
package com.google.mediapipe.framework;

public class Packet {
    private final Object value;

    public Packet(Object value) {
        this.value = value;
    }

    Object getValue() {
        return value;
    }
}
