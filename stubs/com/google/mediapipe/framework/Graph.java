// Stand-in for MediaPipe (com.google.mediapipe): holds the callbacks of the output streams; with no calculators to run, no stream ever sends a packet.
package com.google.mediapipe.framework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Graph {
    private final Map<String, List<PacketCallback>> callbacks = new HashMap<>();
    private final Map<String, Packet> inputSidePackets = new HashMap<>();

    public synchronized void addPacketCallback(String streamName, PacketCallback callback) {
        List<PacketCallback> list = callbacks.get(streamName);
        if (list == null) {
            list = new ArrayList<>();
            callbacks.put(streamName, list);
        }
        list.add(callback);
    }

    public synchronized void setInputSidePackets(Map<String, Packet> packets) {
        inputSidePackets.putAll(packets);
    }

    public synchronized void tearDown() {
        callbacks.clear();
        inputSidePackets.clear();
    }
}
