// Stand-in for MediaPipe (com.google.mediapipe): shares the app's EGL context with the graphs; with no native graph, the handle is the context's own.
package com.google.mediapipe.glutil;

import android.opengl.EGLContext;

public class EglManager {
    private final EGLContext parentContext;

    public EglManager(EGLContext parentContext) {
        this.parentContext = parentContext;
    }

    public long getNativeContext() {
        return parentContext.getNativeHandle();
    }

    public void release() {
    }
}
