/*
 * Reports camera failures through onCameraError. Each nested unchecked exception type carries a
 * fixed message for one kind of failure, so a handler can tell them apart with instanceof instead
 * of parsing text.
 */
package com.jalnelix.android.wdb.ar.sence;

public interface CameraCallBack {

    void onCameraError(Exception exception);

    class CameraUnavailableException extends RuntimeException {
        public CameraUnavailableException() {
            super("Camera  is unavailable");
        }
    }

    class CameraStartException extends RuntimeException {
        public CameraStartException() {
            super("Camera start fail");
        }
    }

    class SurfaceTrackUnavailableException extends RuntimeException {
        public SurfaceTrackUnavailableException() {
            super("SurfaceTrack is  unavailable");
        }
    }

    class SurfaceTrackStartException extends RuntimeException {
        public SurfaceTrackStartException() {
            super("SurfaceTrack start fail");
        }
    }

    class KeyInitException extends RuntimeException {
        public KeyInitException() {
            super("Key init fail");
        }
    }

}
