// Stand-in for the Spine runtime for Android (com.esotericsoftware.spine, on libGDX utils), a renderer not rebuilt here; names are the ones the app calls.
package com.esotericsoftware.spine.android.exceptions;

/** An atlas page image could not be loaded. */
public class ImageLoadException extends Exception {

    public enum Reason {
        FILE_NOT_FOUND, READ_FAILED
    }

    private final String imagePath;
    private final Reason reason;

    public ImageLoadException(String imagePath, Reason reason, String message) {
        super(message);
        this.imagePath = imagePath;
        this.reason = reason;
    }

    public String getImagePath() {
        return imagePath;
    }

    public Reason getReason() {
        return reason;
    }
}
