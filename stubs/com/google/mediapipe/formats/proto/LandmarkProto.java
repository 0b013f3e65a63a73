// Stand-in for MediaPipe (com.google.mediapipe): landmark messages as plain data holders; a parser takes a message a packet holds.
package com.google.mediapipe.formats.proto;

import java.util.Collections;
import java.util.List;

public final class LandmarkProto {
    private LandmarkProto() {
    }

    public interface Parser<T> {
        T parseFrom(Object value);
    }

    public static final class NormalizedLandmark {
        private final float x;
        private final float y;

        public NormalizedLandmark(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

    public static final class NormalizedLandmarkList {
        private final List<NormalizedLandmark> landmarks;

        public NormalizedLandmarkList(List<NormalizedLandmark> landmarks) {
            this.landmarks = Collections.unmodifiableList(landmarks);
        }

        public List<NormalizedLandmark> getLandmarkList() {
            return landmarks;
        }

        public int getLandmarkCount() {
            return landmarks.size();
        }

        public static Parser<NormalizedLandmarkList> parser() {
            return value -> (NormalizedLandmarkList) value;
        }
    }
}
