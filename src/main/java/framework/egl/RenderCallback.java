/*
 * Hooks called by EglSurfaceBase: onStart once before the first onDraw, and onStop at release if
 * onStart ran.
 */
package framework.egl;

public interface RenderCallback {
    void onStart();

    void onDraw();

    void onStop();
}
