// Stands in for the Filament renderer: keeps entities, transforms and scenes, draws nothing.
package com.google.android.filament;

public class Renderer {
    public static class ClearOptions {
        public float[] clearColor = new float[4];
        public boolean clear;
        public boolean discard = true;
    }

    private ClearOptions clearOptions = new ClearOptions();
    private SwapChain current;
    private long frameCount;

    public void setClearOptions(ClearOptions options) {
        this.clearOptions = options;
    }

    /** Starts a frame on the swap chain; false while another frame is still open. */
    public boolean beginFrame(SwapChain swapChain, long frameTimeNanos) {
        if (current != null || swapChain == null) {
            return false;
        }
        current = swapChain;
        return true;
    }

    public void render(View view) {
        if (current == null) {
            throw new IllegalStateException("render() outside beginFrame/endFrame");
        }
    }

    public void endFrame() {
        if (current != null) {
            frameCount++;
        }
        current = null;
    }

    public long getFrameCount() {
        return frameCount;
    }
}
