// Stand-in for MediaPipe (com.google.mediapipe): reads the value a packet holds, a texture frame, a message or a list of messages.
package com.google.mediapipe.framework;

import com.google.mediapipe.formats.proto.LandmarkProto;

import java.util.ArrayList;
import java.util.List;

public final class PacketGetter {
    private PacketGetter() {
    }

    public static TextureFrame getTextureFrame(Packet packet) {
        return (TextureFrame) packet.getValue();
    }

    public static <T> T getProto(Packet packet, LandmarkProto.Parser<T> parser) {
        return parser.parseFrom(packet.getValue());
    }

    public static <T> List<T> getProtoVector(Packet packet, LandmarkProto.Parser<T> parser) {
        List<T> messages = new ArrayList<>();
        for (Object value : (List<?>) packet.getValue()) {
            messages.add(parser.parseFrom(value));
        }
        return messages;
    }
}
