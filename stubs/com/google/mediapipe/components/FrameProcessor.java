// Stand-in for MediaPipe (com.google.mediapipe): takes the frames of its input stream and releases them at once; it runs no graph, so its
// output streams report no textures and no landmarks to their packet callbacks.
package com.google.mediapipe.components;

import android.content.Context;

import com.google.mediapipe.framework.AndroidPacketCreator;
import com.google.mediapipe.framework.Graph;
import com.google.mediapipe.framework.Packet;
import com.google.mediapipe.framework.PacketCallback;
import com.google.mediapipe.framework.TextureFrame;

import java.util.Map;

public class FrameProcessor {
    private final Graph graph = new Graph();
    private final AndroidPacketCreator packetCreator = new AndroidPacketCreator();
    private String inputStream;
    private boolean closed;

    public FrameProcessor(Context context, String graphName) {
    }

    public void addVideoStreams(long parentNativeContext, String inputStream, String outputStream) {
        this.inputStream = inputStream;
    }

    public Graph getGraph() {
        return graph;
    }

    public AndroidPacketCreator getPacketCreator() {
        return packetCreator;
    }

    public void setInputSidePackets(Map<String, Packet> packets) {
        graph.setInputSidePackets(packets);
    }

    public void addPacketCallback(String streamName, PacketCallback callback) {
        graph.addPacketCallback(streamName, callback);
    }

    public void onNewFrame(TextureFrame frame) {
        frame.release();
    }

    public void close() {
        if (!closed) {
            closed = true;
            graph.tearDown();
        }
    }
}
